/*
 * Shows a paged list of new leads for a date range, fetched from the server ten rows at a time.
 * init reads the saved range from SessionManager, fills both date labels, wires the two pickers
 * and the adapter's load-more hook, then starts the first LoadPageTask. Each task queues a Volley
 * POST whose offset comes from count; the response handler parses rows into newLeadListDAOs and
 * drops the loading placeholder when index is not zero. Picking a valid date resets index, count
 * and the list, cancels queued requests tagged with this activity and reloads from offset zero;
 * failed pages go through pageFailed.
 */
package com.evrerex.does.speedearning.Activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evrerex.does.speedearning.Adapter.FinalisedExpiredAdapter;
import com.evrerex.does.speedearning.Adapter.VolleyHelper;
import com.evrerex.does.speedearning.Custom.CheckConnection;
import com.evrerex.does.speedearning.Dao.NewLeadListDAO;
import com.evrerex.does.speedearning.Interface.OnLoadMoreListener;
import com.evrerex.does.speedearning.R;
import com.evrerex.does.speedearning.utility.CommonUtility;
import com.evrerex.does.speedearning.Server.Server;
import com.evrerex.does.speedearning.Session.SessionManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewLeadListActivity extends AppCompatActivity {

    Toolbar mToolbar;
    LinearLayout lay_cal_app,lay_cal_app2;
    private TextView set_cal,set_cal2;
    /**
     * Today's date, read again each time a picker opens and used as that picker's first selection.
     */
    private  int mYear, mMonth, mDay;
    ProgressDialog progressDialog;
    /**
     * Range bounds shown in the labels as dd-MMM-yyyy; they stay null when the saved dates cannot
     * be parsed, and the labels then show nothing.
     */
    private String formattedDate,formattedDate2;
    /**
     * sdf renders labels as dd-MMM-yyyy; sdf2 reads the dd-MM-yyyy form used by the session and by
     * picker results.
     */
    SimpleDateFormat sdf,sdf2;
    private  String Id="";
    private TextView totalLead;
    SessionManager sessionManager;
    /**
     * Saved range in dd-MM-yyyy; each stays empty when the session has no value, and every parse
     * of it below then fails.
     */
    private String From_Date="",To_Date="";
    /**
     * Range sent to the server as fromdate and todate, with the year first.
     */
    String datefrom="",dateto="";
    /**
     * Parsed range bounds; each picker checks its choice against the other so that the start never
     * falls after the end.
     */
    Date d1 = null;
    Date d2 = null;
    private RecyclerView rv;
    private FinalisedExpiredAdapter mAdapter;
    private List<NewLeadListDAO> newLeadListDAOs = new ArrayList<>();
    NewLeadListDAO newLeadListDAO;
    /**
     * List position where the next page begins; on load-more it is set to the list size,
     * placeholder included, and zero marks a first page.
     */
    private int index = 0;
    /**
     * After a load-more this is always index plus 10; the response only compares it with 10,
     * together with index zero, to decide whether to attach the adapter.
     */
    private int end = 10;
    /**
     * Server offset sent as the from parameter; it rises by 10 per load-more, resets to 0 when the
     * range changes, and pageFailed may take the 10 back.
     */
    private int count=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_lead_list);
        init();
    }

    public void init(){
        // The dialog is shown before any view is set up and cannot be cancelled by the user; it is
        // closed on a successful response or on the early exits at the end of init.
        progressDialog = new ProgressDialog(NewLeadListActivity.this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);
        progressDialog.show();

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        sessionManager = new SessionManager(NewLeadListActivity.this);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        lay_cal_app = (LinearLayout) findViewById(R.id.lay_cal_app);
        lay_cal_app2 = (LinearLayout) findViewById(R.id.lay_cal_app2);
        set_cal = (TextView) findViewById(R.id.set_cal);
        set_cal2  = (TextView) findViewById(R.id.set_cal2);
        totalLead = (TextView) findViewById(R.id.totalLead);
        sessionManager = new SessionManager(NewLeadListActivity.this);
        if(sessionManager !=null){
            String fDate = sessionManager.getFromDate();
            String tDate = sessionManager.getToDate();
            if(fDate!=null){
                From_Date = fDate;}
            if(tDate!=null){
                To_Date = tDate;}
        }
        // Reformats the saved dd-MM-yyyy strings for display; in an English locale 05-03-Y becomes
        // 05-Mar-Y. A ParseException, such as from an empty saved value, leaves both formatted
        // fields null.
        try{
            sdf = new SimpleDateFormat("dd-MMM-yyyy");
            sdf2 = new SimpleDateFormat("dd-MM-yyyy");
            Date date = sdf2.parse(From_Date);
            Date date2 = sdf2.parse(To_Date);
            formattedDate = sdf.format(date);
            formattedDate2 = sdf.format(date2);
        }catch (ParseException e){
            e.printStackTrace();
        }
        set_cal.setText(formattedDate);
        set_cal2.setText(formattedDate2);
        // d2 is parsed before d1, so when To_Date fails, d1 also stays null.
        try {
            d2 = sdf2.parse(To_Date);
            d1 = sdf2.parse(From_Date);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        lay_cal_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCalendar();
            }
        });
        lay_cal_app2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCalendar2();
            }
        });

        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("New Lead List");
        int color = Color.parseColor("#FFFFFF");
        mToolbar.setTitleTextColor(color);
        NewLeadListActivity.this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        NewLeadListActivity.this.getSupportActionBar().setDisplayShowHomeEnabled(true);

        rv = (RecyclerView)findViewById(R.id.recycler_appointment);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(llm);
        // The adapter is given newLeadListDAOs, and every add, remove or clear on that list in
        // this class is followed by a notify call on the adapter.
        mAdapter = new FinalisedExpiredAdapter(rv, newLeadListDAOs, NewLeadListActivity.this);
        mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //add null , so the adapter will check view_type and show progress bar at bottom
                newLeadListDAOs.add(null);
                mAdapter.notifyItemInserted(newLeadListDAOs.size() - 1);

                // The counters are updated and the request started in a Runnable posted to a
                // Handler made here, so that work runs after onLoadMore has returned.
                new Handler().post(new Runnable(){
                    @Override
                    public void run() {
                        // Example: with ten rows loaded, the placeholder makes the size 11, so
                        // index becomes 11, end 21 and count 10, and the server is asked for rows
                        // from offset 10.
                        index =newLeadListDAOs.size();
                        end = index + 10;
                        count = count+10;
                        if(CheckConnection.haveNetworkConnection(getApplicationContext())){
                            new LoadPageTask().execute();
                        }
                        else {
                            Toast.makeText(getApplicationContext(),"Network is not available", Toast.LENGTH_LONG).show();
                            // Without a network the request is skipped and pageFailed is left to
                            // deal with the placeholder row and the count raised just above.
                            pageFailed();
                        }
                    }
                });
            }
        });

        // The first request reads the dates back from the labels, not from the session, and turns
        // dd-MMM-yyyy into yyyy-MM-dd, so 05-Mar-Y becomes Y-03-05.
        if(CheckConnection.haveNetworkConnection(NewLeadListActivity.this)){
            try {
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                Date date= sdf.parse(set_cal.getText().toString());
                Date date2 = sdf.parse(set_cal2.getText().toString());
                String fromdate = dateFormat.format(date);
                String todate = dateFormat.format(date2);

                // Counters and list are reset here, as on a range change, so the first response is
                // handled as page one and no placeholder is removed.
                index=0;
                count = 0;
                newLeadListDAOs.clear();
                mAdapter.notifyDataSetChanged();
                datefrom=fromdate;
                dateto=todate;
                new LoadPageTask().execute();
            } catch (ParseException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }

        }else {
            Toast.makeText(NewLeadListActivity.this,"Network is not available", Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
        }

    }

    /**
     * Opens a date picker on today's date for the range start; a choice later than d2 is rejected
     * and d1 restored, otherwise the list is reloaded from offset zero for the new start.
     */
    public void setCalendar(){
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(NewLeadListActivity.this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based. Parts are joined without padding, so
                        // day 5 with monthOfYear 2 gives 5-3-Y for parsing and the session, and
                        // Y-3-5 for the request; SimpleDateFormat still parses single-digit fields
                        // because dashes separate them.
                        int month=monthOfYear+1;
                        String selectedDate = ""+dayOfMonth + "-" + month + "-" + year;
                        String selectedDate2 = "" + year + "-" + month + "-" + dayOfMonth;
                        try {
                            SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");
                            SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MMM-yyyy");
                            Date date1= inputFormat.parse(selectedDate);
                            String formatedDate = outputFormat.format(date1);
                            // The previous start is kept so that a rejected choice can be put
                            // back.
                            Date before = d1;
                            try {
                                d1 = sdf2.parse(selectedDate);
                            } catch (ParseException e1) {
                                e1.printStackTrace();
                            }
                            // A start equal to the end is accepted, since after is a strict
                            // comparison.
                            if (d1.after(d2)) {
                                d1 = before;
                                Toast.makeText(NewLeadListActivity.this,"Select date is not valid",Toast.LENGTH_LONG).show();
                            }
                            else {
                                set_cal.setText(formatedDate);
                                // Resetting paging before the reload makes the response treat it
                                // as a first page, so no placeholder row is removed.
                                index = 0;
                                count = 0;
                                newLeadListDAOs.clear();
                                mAdapter.notifyDataSetChanged();
                                datefrom = selectedDate2;
                                sessionManager.setFromDate(selectedDate);
                                progressDialog.show();
                                // Requests still queued with this activity as their tag are
                                // cancelled, so a page for the old range is not appended to the
                                // freshly cleared list.
                                VolleyHelper.getInstance(NewLeadListActivity.this).cancelAll(NewLeadListActivity.this);
                                new LoadPageTask().execute();
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    /**
     * Does the same job as setCalendar for the range end: the choice goes into d2, is rejected
     * when d1 would fall after it, and otherwise becomes dateto and the session's to-date before
     * the list is reloaded.
     */
    public void setCalendar2(){
        final Calendar c2 = Calendar.getInstance();
        mYear = c2.get(Calendar.YEAR);
        mMonth = c2.get(Calendar.MONTH);
        mDay = c2.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog2 = new DatePickerDialog(NewLeadListActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
                        int month=monthOfYear+1;
                        String selectedDate = ""+dayOfMonth + "-" + month + "-" + year;
                        String selectedDate2 = "" + year + "-" + month + "-" + dayOfMonth;
                        try {
                            SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");
                            SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MMM-yyyy");
                            Date date1= inputFormat.parse(selectedDate);
                            String formattedDate = outputFormat.format(date1);
                            // The previous end is kept so that a rejected choice can be put back.
                            Date before = d2;
                            try {
                                d2 = sdf2.parse(selectedDate);
                            } catch (ParseException e1) {
                                e1.printStackTrace();
                            }
                            Log.e("date..is2",".."+d2+".."+d1);
                            // This is the same ordering check as for the start, but here the new
                            // end is the value that moved.
                            if (d1.after(d2)) {
                                d2 = before;
                                Toast.makeText(NewLeadListActivity.this,"Select date is not valid",Toast.LENGTH_LONG).show();
                            }
                            else {
                                set_cal2.setText(formattedDate);
                                index = 0;
                                count = 0;
                                newLeadListDAOs.clear();
                                mAdapter.notifyDataSetChanged();
                                dateto = selectedDate2;
                                sessionManager.setToDate(selectedDate);
                                progressDialog.show();
                                VolleyHelper.getInstance(NewLeadListActivity.this).cancelAll(NewLeadListActivity.this);
                                new LoadPageTask().execute();
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog2.show();
    }

    /**
     * doInBackground only builds and queues a Volley request; Volley delivers the listener
     * callbacks on the main thread, so they can update views and the list directly.
     */
    public class LoadPageTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {

            StringRequest sr = new StringRequest(Request.Method.POST, Server.getUrl(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    JSONObject jo = null;
                    try {
                        Log.e("FEEDBACK_RESS :", ".." + response.toString());
                        jo = new JSONObject(response);
                        // Any status other than Success, compared without case, is treated as a
                        // failed page.
                        if (jo.has("status") && jo.getString("status").equalsIgnoreCase("Success")) {
                            progressDialog.dismiss();
                            JSONArray jsonArray = jo.getJSONArray("data");
                                // A non-zero index means this response answers a load-more, so the
                                // trailing null placeholder goes first; notifyItemRemoved gets the
                                // new size, which is the position the placeholder had.
                                if (index != 0) {
                                    newLeadListDAOs.remove(newLeadListDAOs.size() - 1);
                                    mAdapter.notifyItemRemoved(newLeadListDAOs.size());
                                }
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        // The activity name is written to the session once per
                                        // row, with the same value each time.
                                        sessionManager.setActivityName("New Lead");
                                        newLeadListDAO = new NewLeadListDAO();

                                        // Each field keeps its text unless it is empty or the
                                        // literal word null in any case, and then becomes empty; a
                                        // missing key makes getString throw JSONException, which
                                        // fails the whole page.
                                        if (!jsonObject.getString("leadid").equalsIgnoreCase("") && !jsonObject.getString("leadid").equalsIgnoreCase("null") && jsonObject.getString("leadid") != null) {
                                            newLeadListDAO.setLeadid(jsonObject.getString("leadid"));
                                        } else {
                                            newLeadListDAO.setLeadid("");
                                        }
                                        if (!jsonObject.getString("leadname").equalsIgnoreCase("") && !jsonObject.getString("leadname").equalsIgnoreCase("null") && jsonObject.getString("leadname") != null) {
                                            newLeadListDAO.setLeadname(jsonObject.getString("leadname"));
                                        } else {
                                            newLeadListDAO.setLeadname("");
                                        }
                                        if (!jsonObject.getString("phone").equalsIgnoreCase("") && !jsonObject.getString("phone").equalsIgnoreCase("null") && jsonObject.getString("phone") != null) {
                                            newLeadListDAO.setMobileNum(jsonObject.getString("phone"));
                                        } else {
                                            newLeadListDAO.setMobileNum("");
                                        }
                                        if (!jsonObject.getString("email").equalsIgnoreCase("") && !jsonObject.getString("email").equalsIgnoreCase("null") && jsonObject.getString("email") != null) {
                                            newLeadListDAO.setEmail(jsonObject.getString("email"));
                                        } else {
                                            newLeadListDAO.setEmail("");
                                        }
                                        if (!jsonObject.getString("message").equalsIgnoreCase("") && !jsonObject.getString("message").equalsIgnoreCase("null") && jsonObject.getString("message") != null) {
                                            newLeadListDAO.setMessage(jsonObject.getString("message"));
                                        } else {
                                            newLeadListDAO.setMessage("");
                                        }
                                        if (!jsonObject.getString("ladd_date").equalsIgnoreCase("") && !jsonObject.getString("ladd_date").equalsIgnoreCase("null") && jsonObject.getString("ladd_date") != null) {
                                            newLeadListDAO.setLadddate(jsonObject.getString("ladd_date"));
                                        } else {
                                            newLeadListDAO.setLadddate("");
                                        }
                                        if (!jsonObject.getString("followup").equalsIgnoreCase("") && !jsonObject.getString("followup").equalsIgnoreCase("null") && jsonObject.getString("followup") != null) {
                                            newLeadListDAO.setFollowups(jsonObject.getString("followup"));
                                        } else {
                                            newLeadListDAO.setFollowups("");
                                        }

                                        // dtime goes from 24-hour to 12-hour form, so 14:30:00
                                        // becomes 02:30 PM in an English locale; a value that does
                                        // not match HH:mm:ss throws ParseException, fails the page
                                        // and leaves rows already added in this loop in the list.
                                        if (!jsonObject.getString("dtime").equalsIgnoreCase("") && !jsonObject.getString("dtime").equalsIgnoreCase("null") && jsonObject.getString("dtime") != null) {
                                            String dtime = jsonObject.getString("dtime");
                                            SimpleDateFormat readFormat = new SimpleDateFormat("HH:mm:ss");
                                            SimpleDateFormat writeFormat = new SimpleDateFormat("hh:mm a");
                                            String myTime = writeFormat.format(readFormat.parse(dtime));
                                            newLeadListDAO.setLtime(myTime);
                                        } else {
                                            newLeadListDAO.setLtime("");
                                        }
                                        if (!jsonObject.getString("lstageid").equalsIgnoreCase("") && !jsonObject.getString("lstageid").equalsIgnoreCase("null") && jsonObject.getString("lstageid") != null) {
                                            newLeadListDAO.setLstageid(jsonObject.getString("lstageid"));
                                        } else {
                                            newLeadListDAO.setLstageid("");
                                        }
                                        newLeadListDAOs.add(newLeadListDAO);
                                    }
                                    // The adapter is attached only on a first page with end still
                                    // at 10; other pages just notify the adapter that is already
                                    // set.
                                    if (index == 0 && end == 10) {
                                        rv.setAdapter(mAdapter);
                                    } else {
                                        Log.e("index and end", index + "," + end);
                                    }
                                    mAdapter.notifyDataSetChanged();
                                    // setLoaded runs only after rows arrive; on an empty page the
                                    // adapter is notified without it.
                                    mAdapter.setLoaded();
                                } else {
                                    mAdapter.notifyDataSetChanged();
                                    Toast.makeText(NewLeadListActivity.this, "More Data not Found", Toast.LENGTH_LONG).show();
                                }
                        }
                        else {
                            pageFailed();
                            Toast.makeText(NewLeadListActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        pageFailed();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        pageFailed();
                    }
                }
            },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network errors, and timeouts once the retry is used up, end here.
                            pageFailed();
                            Toast.makeText(NewLeadListActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {

                    // from carries the running offset and to is always sent as 10, so successive
                    // requests step through the range in blocks of ten rows.
                    Map<String, String> params = new HashMap<String, String>();
                        params.put("action", "newold");
                        params.put("datatype", "New");
                        params.put("fromdate", datefrom);
                        params.put("todate", dateto);
                        params.put("from", String.valueOf(count));
                        params.put("to", "10");

                    Log.e("para", params.toString());
                    return params;
                }
            };
            // Each request has a 30-second first timeout, one retry and a backoff multiplier of
            // 1.0.
            sr.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            // The activity tag lets the pickers cancel every pending page request in one cancelAll
            // call.
            sr.setTag(NewLeadListActivity.this);
            VolleyHelper.getInstance(NewLeadListActivity.this).addToRequestQueue(sr);
            return null;
        }
    }

    /** Ends a request that brought no page; the offset goes back to a page that did not come. */
    private void pageFailed() {
        // The helper gets the dialog, the list, the adapter and the view, plus a Runnable that
        // calls setLoaded; count is lowered by 10 only when it returns true.
        if (CommonUtility.endFailedPage(progressDialog, newLeadListDAOs, mAdapter, rv, new Runnable() {
            @Override
            public void run() {
                mAdapter.setLoaded();
            }
        })) {
            count = count - 10;
        }
    }

    @Override
    public void onBackPressed() {
        // HomeActivity is started first; finishAffinity then closes this activity and any below it
        // in the task that share its affinity.
        Intent intent = new Intent(NewLeadListActivity.this, HomeActivity.class);
        startActivity(intent);
        ActivityCompat.finishAffinity(NewLeadListActivity.this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow takes the same route as the back key, and false is returned after
        // that navigation has been started.
        onBackPressed();
        return false;
    }
}
