/*
 * Shows the follow-up history of one lead, using the enquiry id kept in SessionManager. onCreate
 * calls initialize, which copies session values into static fields, titles the toolbar from the
 * stored activity name, wires the floating button to a bottom sheet and binds the RecyclerView to
 * a list. If a network is available, prepareData posts a "leaddetails" request. Its handler turns
 * each JSON row into an EnquiryDetailDAO, adds it to the same list and refreshes the adapter. Back
 * and up navigation reopen a list screen chosen by the stored activity name, then finish the
 * activity stack.
 */
package com.evrerex.does.speedearning.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.evrerex.does.speedearning.Adapter.EnquiryDetailAdapter;
import com.evrerex.does.speedearning.Custom.CheckConnection;
import com.evrerex.does.speedearning.Dao.EnquiryDetailDAO;
import com.evrerex.does.speedearning.Fragment.CustomBottomSheetDialogFragment;
import com.evrerex.does.speedearning.R;
import com.evrerex.does.speedearning.Server.Server;
import com.evrerex.does.speedearning.Session.SessionManager;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnquiryDetailActivity extends AppCompatActivity {

    SessionManager sessionManager;
    /**
     * Static, so other classes can read them without a reference to this activity. They start
     * empty, and a session value replaces them only when it is non-null; otherwise the earlier
     * value stays.
     */
    public static String Enqid = "", Empid = "", Empname = "";

    private Toolbar mToolbar;

    private RecyclerView rv;
    private EnquiryDetailAdapter mAdapter;
    /**
     * This list object is given to the adapter once. The response handler adds rows to it in place
     * and then calls notifyDataSetChanged, so the list must be changed in place rather than
     * replaced.
     */
    private List<EnquiryDetailDAO> enquiryDetailDAOList = new ArrayList<EnquiryDetailDAO>();

    /**
     * Reused as the current row while parsing; each loop pass creates a new instance before
     * filling it and adding it.
     */
    EnquiryDetailDAO enquiryDetailDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enquiry_detail);
        // Keeps the soft keyboard from opening when the screen first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initialize();
    }

    public void initialize() {
        sessionManager = new SessionManager(EnquiryDetailActivity.this);

        mToolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The title is built from the stored activity name; for example "Enquiry" gives "Enquiry
        // Followups".
        getSupportActionBar().setTitle(sessionManager.getActivityName()+" Followups");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (sessionManager != null) {
            String empid = sessionManager.getEmpid();
            String empname = sessionManager.getEmpname();
            String enquiryid = sessionManager.getEnquiryid();
            if(empid!=null) {
               Empid = empid;
            }
            if(empname != null) {
                Empname = empname;
            }
            if(enquiryid!=null) {
                Enqid = enquiryid;
            }
        }

        FloatingActionButton fab =  findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new sheet instance is created and shown on each click.
                BottomSheetDialogFragment bottomSheetDialogFragment = new CustomBottomSheetDialogFragment();
                bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
            }
        });

        rv = (RecyclerView) findViewById(R.id.enqRv);
        mAdapter = new EnquiryDetailAdapter(EnquiryDetailActivity.this, enquiryDetailDAOList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(EnquiryDetailActivity.this);
        rv.setLayoutManager(mLayoutManager);
        rv.setAdapter(mAdapter);
        // Without a connection no request is sent; the list stays empty and a toast says so, with
        // no retry.
        if (CheckConnection.haveNetworkConnection(EnquiryDetailActivity.this)) {
            // Empties the list and refreshes before loading, so no earlier rows stay on screen.
            enquiryDetailDAOList.clear();
            mAdapter.notifyDataSetChanged();
            prepareData();
        } else {
            Toast.makeText(EnquiryDetailActivity.this, "Network is not available", Toast.LENGTH_LONG).show();
        }
    }

    private void prepareData(){
        // Not cancelable, so the user cannot close it during the load; the success, error and
        // failure paths each dismiss it.
        final ProgressDialog progressDialog = new ProgressDialog(EnquiryDetailActivity.this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        // The server takes the lead id from Enqid, which is whatever initialize last copied from
        // the session, or the empty string.
        RequestParams rp = new RequestParams();
        rp.put("action","leaddetails");
        rp.put("leadid", Enqid);

        Log.e("EnqDetail_para",rp.toString());
        Server.post(rp, new Server.ResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Shown only if not already visible, so a second start does not open it again.
                if(!progressDialog.isShowing()){
                    progressDialog.show();
                }
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d("EnqDetail_response",response.toString());
                try{
                    // The status check ignores case, so "success" or "SUCCESS" also count; any
                    // other status goes to the msg branch.
                    if(response.has("status") && response.getString("status").equalsIgnoreCase("Success")){
                        progressDialog.dismiss();
                            JSONArray followUps = response.getJSONArray("data");
                            // An empty data array leaves the list unchanged and shows "Data Not
                            // Found".
                            if(followUps.length()>0){
                                for (int i = 0; i < followUps.length(); i++) {
                                    JSONObject followUp = followUps.getJSONObject(i);
                                    enquiryDetailDAO = new EnquiryDetailDAO();

                                    // Each field uses the same rule: the empty text and the text
                                    // "null" are both stored as "". Android's getString returns a
                                    // JSON null as "null". A missing key throws JSONException,
                                    // which ends parsing with the generic error toast. Rows added
                                    // before that stay in the list, but the adapter is not
                                    // refreshed.
                                    if(!followUp.getString("leadid").equalsIgnoreCase("") && !followUp.getString("leadid").equalsIgnoreCase("null")
                                            && followUp.getString("leadid")!=null ) {
                                        enquiryDetailDAO.setLeadid(followUp.getString("leadid"));
                                    } else {
                                        enquiryDetailDAO.setLeadid("");
                                    }

                                    // Stage name goes into the stage slot.
                                    if(!followUp.getString("lstagename").equalsIgnoreCase("") && !followUp.getString("lstagename").equalsIgnoreCase("null")
                                            && followUp.getString("lstagename")!=null ) {
                                        enquiryDetailDAO.seteStage(followUp.getString("lstagename"));
                                    } else {
                                        enquiryDetailDAO.seteStage("");
                                    }

                                    // Status id and status name below are stored as separate
                                    // fields.
                                    if(!followUp.getString("lstatusid").equalsIgnoreCase("") && !followUp.getString("lstatusid").equalsIgnoreCase("null")
                                            && followUp.getString("lstatusid")!=null ) {
                                        enquiryDetailDAO.seteStatusid(followUp.getString("lstatusid"));
                                    } else {
                                        enquiryDetailDAO.seteStatusid("");
                                    }

                                    if(!followUp.getString("lstatusname").equalsIgnoreCase("") && !followUp.getString("lstatusname").equalsIgnoreCase("null")
                                            && followUp.getString("lstatusname")!=null ) {
                                        enquiryDetailDAO.seteStatus(followUp.getString("lstatusname"));
                                    } else {
                                        enquiryDetailDAO.seteStatus("");
                                    }

                                    if(!followUp.getString("remark").equalsIgnoreCase("") && !followUp.getString("remark").equalsIgnoreCase("null")
                                            && followUp.getString("remark")!=null ) {
                                        enquiryDetailDAO.seteRemark(followUp.getString("remark"));
                                    } else {
                                        enquiryDetailDAO.seteRemark("");
                                    }

                                    // The date text is stored exactly as sent.
                                    if(!followUp.getString("ladd_date").equalsIgnoreCase("") && !followUp.getString("ladd_date").equalsIgnoreCase("null")
                                            && followUp.getString("ladd_date")!=null ) {
                                        enquiryDetailDAO.seteDate(followUp.getString("ladd_date"));
                                    } else {
                                        enquiryDetailDAO.seteDate("");
                                    }

                                    // Login id and login name of whoever added the follow-up; the
                                    // name is shown as "action by".
                                    if(!followUp.getString("add_sysloginid").equalsIgnoreCase("") && !followUp.getString("add_sysloginid").equalsIgnoreCase("null")
                                            && followUp.getString("add_sysloginid")!=null ) {
                                        enquiryDetailDAO.setSyslogin_id(followUp.getString("add_sysloginid"));
                                    } else {
                                        enquiryDetailDAO.setSyslogin_id("");
                                    }

                                    if(!followUp.getString("sysloginname").equalsIgnoreCase("") && !followUp.getString("sysloginname").equalsIgnoreCase("null")
                                            && followUp.getString("sysloginname")!=null ) {
                                        enquiryDetailDAO.seteActionby(followUp.getString("sysloginname"));
                                    } else {
                                        enquiryDetailDAO.seteActionby("");
                                    }

                                    if(!followUp.getString("dtime").equalsIgnoreCase("") && !followUp.getString("dtime").equalsIgnoreCase("null")
                                            && followUp.getString("dtime")!=null ) {

                                        // Convert the 24-hour time to a 12-hour time with AM/PM
                                        String dtime = followUp.getString("dtime");
                                        // Parses 24-hour text that must include seconds:
                                        // "14:05:00" becomes "02:05 PM". Text like "14:05" throws
                                        // ParseException and is caught below. The AM/PM marker
                                        // follows the device's default locale.
                                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                                        Date date = sdf.parse(dtime);
                                        SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm a");
                                        String formattedTime = sdf2.format(date);
                                        enquiryDetailDAO.seteTime(formattedTime);

                                    } else {
                                        enquiryDetailDAO.seteTime("");
                                    }

                                    // Rows keep the order the server sent them in.
                                    enquiryDetailDAOList.add(enquiryDetailDAO);
                                }
                                // One refresh after all rows are added, rather than one per row.
                                mAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(EnquiryDetailActivity.this,"Data Not Found",Toast.LENGTH_LONG).show();
                            }
                    }else{
                        progressDialog.dismiss();
                        // When the status is not a success, the server's "msg" is shown. If msg is
                        // missing, getString throws, and the generic error toast appears instead.
                        Toast.makeText(EnquiryDetailActivity.this,response.getString("msg"),Toast.LENGTH_LONG).show();
                    }
                }catch (JSONException| ParseException e){
                    progressDialog.dismiss();
                    Toast.makeText(EnquiryDetailActivity.this,"Error occured",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                // Called for HTTP or connection failures; the list stays as it was before the
                // request.
                progressDialog.dismiss();
                Toast.makeText(EnquiryDetailActivity.this,"Error occured",Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Chooses the screen to return to from the name stored in the session. "New Lead" and
        // "Finalized Lead" are checked in one chain, and "Enquiry", "Closed Lead" and "Service To"
        // in a second. A name matching none starts nothing, and the stack is simply finished.
        if(sessionManager.getActivityName().equalsIgnoreCase("New Lead")){
            startActivity(new Intent(this, NewLeadListActivity.class));
        } else if(sessionManager.getActivityName().equalsIgnoreCase("Finalized Lead")){
            startActivity(new Intent(this, FinalizeActivity.class));
        }
        if(sessionManager.getActivityName().equalsIgnoreCase("Enquiry")){
            startActivity(new Intent(this, EnquiryListActivity.class));
        } else if(sessionManager.getActivityName().equalsIgnoreCase("Closed Lead")){
            startActivity(new Intent(this, ClosedLeadActivity.class));
        } else if(sessionManager.getActivityName().equalsIgnoreCase("Service To")){
            startActivity(new Intent(this, FinalizeServiceActivity.class));
        }
        // Finishes this activity and the ones under it in the task that share its affinity, so
        // back from the reopened list does not return here.
        ActivityCompat.finishAffinity(EnquiryDetailActivity.this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow uses the same return logic as the back button.
        onBackPressed();
        return false;
    }
}
