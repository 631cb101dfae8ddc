/*
 * Shows the post-login dashboard: a grid of seven tiles and a navigation drawer that open the same
 * seven lead and service screens, plus a toolbar menu with logout. onCreate calls Init first,
 * which sets up the toolbar, stores today's date as both session date bounds and fills and wires
 * the grid. It then calls initNavigationDrawer, whose drawer toggle is given the toolbar that Init
 * assigned. Logout empties the stored "username" that LoginActivity checks on start, and the back
 * key asks for confirmation before finishing the activities of the task.
 */
package com.evrerex.does.speedearning.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.evrerex.does.speedearning.Adapter.HomeGridAdapter;
import com.evrerex.does.speedearning.Dao.HomeGridDAO;
import com.evrerex.does.speedearning.R;
import com.evrerex.does.speedearning.Session.SessionManager;
import com.evrerex.does.speedearning.utility.CommonUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class HomeActivity extends AppCompatActivity {
    Toolbar mToolbar;
     HomeGridAdapter homeGridAdapter;
     ArrayList<HomeGridDAO> homeGridDAOS;
     HomeGridDAO homeGridDAO;
     GridView gridview;
     private DrawerLayout drawerLayout;
    private String selectedItem;
    SimpleDateFormat sdf;
    private String formattedDate;
    private View promptView;
    SessionManager sessionManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Init must run first because the drawer toggle built in initNavigationDrawer is passed
        // mToolbar, which Init looks up from the layout.
        Init();
        initNavigationDrawer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the logout item acts. Setting "username" to an empty string makes LoginActivity
        // show its form instead of redirecting here. finishAffinity then closes this activity and
        // those below it in the task, so back cannot return to the dashboard.
        if(item.getItemId()==R.id.logout){
            CommonUtility.setGlobalString(HomeActivity.this,"username","");
            startActivity(new Intent(HomeActivity.this, LoginActivity.class));
            ActivityCompat.finishAffinity(HomeActivity.this);
        }

        // True is returned for every item, handled or not, so every selection counts as consumed.
        return true;
    }

    private void Init() {
        sessionManager = new SessionManager(HomeActivity.this);



        mToolbar=(Toolbar) findViewById(R.id.toolbar);
        gridview=(GridView)findViewById(R.id.gridview);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Dash Board");

        // The date is formatted as two-digit day, two-digit month and four-digit year joined by
        // hyphens. Both the from and to dates are set to it, so the session range is reset to the
        // current day each time the dashboard is created.
        final Calendar c = Calendar.getInstance();
        sdf = new SimpleDateFormat("dd-MM-yyyy");
        formattedDate= sdf.format(c.getTime());

        sessionManager.setFromDate(formattedDate);
        sessionManager.setToDate(formattedDate);




        // The order of the adds fixes each tile's grid position, and the click listener below maps
        // positions to screens. Reordering or inserting a tile here needs the same change to those
        // position checks.
        homeGridDAOS=new ArrayList<>();


        // The single homeGridDAO field is reused, but each block assigns a fresh instance before
        // filling it, so the seven list entries are separate objects.
        homeGridDAO=new HomeGridDAO();
        // The image is the drawable resource id converted to its decimal string, not a file name.
        homeGridDAO.setImage(String.valueOf(R.drawable.addleads));
        homeGridDAO.setEngName("Add Leads");
        homeGridDAO.setHindiName("लीड जोड़े");
        homeGridDAOS.add(homeGridDAO);

        homeGridDAO=new HomeGridDAO();
        homeGridDAO.setImage(String.valueOf(R.drawable.newleads));
        homeGridDAO.setEngName("New Leads");
        homeGridDAO.setHindiName("नई लीडस्");
        homeGridDAOS.add(homeGridDAO);

        homeGridDAO=new HomeGridDAO();
        homeGridDAO.setImage(String.valueOf(R.drawable.interation));
        homeGridDAO.setEngName("Enquiries");
        homeGridDAO.setHindiName("पूछ-ताछ");
        homeGridDAOS.add(homeGridDAO);

        homeGridDAO=new HomeGridDAO();
        homeGridDAO.setImage(String.valueOf(R.drawable.registration));
        homeGridDAO.setEngName("Finalized Leads");
        homeGridDAO.setHindiName("चयनित लीडस्");
        homeGridDAOS.add(homeGridDAO);

        homeGridDAO=new HomeGridDAO();
        homeGridDAO.setImage(String.valueOf(R.drawable.closed));
        homeGridDAO.setEngName("Closed Leads");
        homeGridDAO.setHindiName("सुप्त लीडस्");
        homeGridDAOS.add(homeGridDAO);

        homeGridDAO=new HomeGridDAO();
        // This tile reuses the registration icon and the next reuses the interation icon, so these
        // tiles are told apart only by their English and Hindi labels.
        homeGridDAO.setImage(String.valueOf(R.drawable.registration));
        homeGridDAO.setEngName("Service Given");
        homeGridDAO.setHindiName("दी गई सर्विस");
        homeGridDAOS.add(homeGridDAO);

        homeGridDAO=new HomeGridDAO();
        homeGridDAO.setImage(String.valueOf(R.drawable.interation));
        homeGridDAO.setEngName("Services");
        homeGridDAO.setHindiName("सर्विस");
        homeGridDAOS.add(homeGridDAO);


        homeGridAdapter=new HomeGridAdapter(HomeActivity.this,homeGridDAOS);
        gridview.setAdapter(homeGridAdapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
            {
                selectedItem=parent.getItemAtPosition(position).toString();
                // Positions follow the insertion order above. For example, tapping the fourth tile
                // (position 3, "Finalized Leads") opens FinalizeActivity. Any position outside 0
                // to 6 starts nothing.
                if (position==0){
                    Intent intent=new Intent(HomeActivity.this,AddLeadActivity.class);
                    startActivity(intent);
                }
                if (position==1){
                    Intent intent=new Intent(HomeActivity.this,NewLeadListActivity.class);
                    startActivity(intent);
                }
                if (position==2){
                    Intent intent=new Intent(HomeActivity.this,EnquiryListActivity.class);
                    startActivity(intent);
                }
                if (position==3){
                    Intent intent=new Intent(HomeActivity.this,FinalizeActivity.class);
                    startActivity(intent);
                }
                if (position==4){
                    Intent intent=new Intent(HomeActivity.this,ClosedLeadActivity.class);
                    startActivity(intent);
                }

                if (position==5){
                    Intent intent=new Intent(HomeActivity.this,FinalizeServiceActivity.class);
                    startActivity(intent);
                }

                if (position==6){
                    Intent intent=new Intent(HomeActivity.this,ServiceListActivity.class);
                    startActivity(intent);
                }

            }
        });
    }
    /**
     * Maps each drawer menu id to the same activity as the matching grid tile. It then attaches a
     * toggle that ties the toolbar's navigation icon to the drawer.
     */
    public void initNavigationDrawer(){
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener()
        {

            // This method will trigger on item Click of navigation menu
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                // Each case starts its screen and then closes the drawer, so the dashboard shows a
                // closed drawer on return. The listener uses drawerLayout, which is assigned
                // further down this method; it is only read when an item is tapped, after that
                // assignment.
                switch (menuItem.getItemId()) {
                    case R.id.addlead:
                        Intent intent=new Intent(HomeActivity.this,AddLeadActivity.class);
                        startActivity(intent);
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.newlead:
                        Intent intentnew=new Intent(HomeActivity.this,NewLeadListActivity.class);
                        startActivity(intentnew);
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.enq:
                        Intent intentenq
                                =new Intent(HomeActivity.this,EnquiryListActivity.class);
                        startActivity(intentenq);
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.finalize:
                        Intent intentfinal
                                =new Intent(HomeActivity.this,FinalizeActivity.class);
                        startActivity(intentfinal);
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.close:
                        Intent intentclose=new Intent(HomeActivity.this,ClosedLeadActivity.class);
                        startActivity(intentclose);
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.servicegiven:
                        Intent intentservicegiven=new Intent(HomeActivity.this,FinalizeServiceActivity.class);
                        startActivity(intentservicegiven);
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.services:
                        Intent serviceintent=new Intent(HomeActivity.this,ServiceListActivity.class);
                        startActivity(serviceintent);
                        drawerLayout.closeDrawers();
                        break;
                    // Unknown ids start nothing but still fall through to returning true.
                    default:

                }

                return true;
            }
        });
        TextView tvName=(TextView)navigationView.getHeaderView(0).findViewById(R.id.tv_name);
        // Initializing Drawer Layout and ActionBarToggle
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Passing mToolbar lets a tap on the toolbar's navigation icon open and close the drawer.
        // The two string resources are the open and close descriptions.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(HomeActivity.this, drawerLayout, mToolbar, R.string.drawer_open, R.string.drawer_close){

            @Override
            public void onDrawerClosed(View drawerView){
                // Code here will be triggered once the drawer closes as we don't want anything to happen so we leave this blank
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView){
                // Code here will be triggered once the drawer open as we don't want anything to happen so we leave this blank

                super.onDrawerOpened(drawerView);
            }
        };

        //Setting the actionbarToggle to drawer layout
        drawerLayout.addDrawerListener(actionBarDrawerToggle);

        // syncState sets the toolbar indicator to match the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();
    }
    @Override
    public void onBackPressed()
    {
        // super.onBackPressed is never called, so back never leaves the screen directly. It always
        // opens the confirmation popup instead.
        close_app();
        Log.e("sam ","back press");
    }
    /**
     * Builds a confirmation popup from close_app_popup each time back is pressed. Tapping outside
     * it does nothing, because setCanceledOnTouchOutside is false. Its yes button exits and its no
     * button only closes the popup.
     */
    private void close_app(){
        promptView = LayoutInflater.from(this).inflate(R.layout.close_app_popup, null);
        Button notButton = (Button) promptView.findViewById(R.id.notButton);
        Button yesButton = (Button) promptView.findViewById(R.id.yesButton);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptView);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        yesButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Finishes this activity and every activity below it in the task, then dismisses
                // the dialog.
                ActivityCompat.finishAffinity(HomeActivity.this);
                alertDialog.dismiss();

            }
        });
        notButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }
}
