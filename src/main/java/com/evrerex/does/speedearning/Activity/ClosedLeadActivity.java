/*
 * Shows closed leads for a chosen date range as a paged list that grows on scroll. At start it
 * reads the saved from and to dates from the session, shows them in two labels and requests the
 * first page. Picking a date in either dialog checks that from is not after to, saves the date,
 * clears the list and reloads from offset 0. Scrolling appends a null loading row and requests the
 * next 10 rows from offset count; LoadPageTask's listener removes that row, maps each JSON item to
 * a NewLeadListDAO and notifies the adapter. Failed pages go through pageFailed, and all of this
 * shares the list, the paging counters and the date fields.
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

public class ClosedLeadActivity extends AppCompatActivity {
   Toolbar mToolbar;
    private RecyclerView rv;
    /**
     * Backing list shared with the adapter; while a next page is being fetched, its last element
     * is a null loading row.
     */
    private List<NewLeadListDAO> newLeadListDAOs = new ArrayList<>();
    private FinalisedExpiredAdapter mAdapter;
    NewLeadListDAO newLeadListDAO;
    ProgressDialog progressDialog;
    SessionManager sessionManager;
    /**
     * List size when load-more fired, counting the loading row; a nonzero value tells the response
     * handler to drop that row first.
     */
    private int index = 0;
    /**
     * Always index + 10 after a load-more; together with index == 0 it marks the first page, the
     * only time the adapter is attached.
     */
    private int end = 10;
    /**
     * Offset sent as the "from" parameter: reset to 0 on reload, plus 10 per load-more, minus 10
     * when pageFailed rolls back.
     */
    private int count = 0;
    private String Id="";
    private String From_Date="";
    private String To_Date="";
    /**
     * Values sent as fromdate/todate: yyyy-MM-dd from the first load, or unpadded year-month-day
     * after a picker change.
     */
    String datefrom="", dateto="";
    SimpleDateFormat sdf, sdf2;
    /**
     * Parsed range bounds used only by the pickers to enforce from <= to.
     */
    Date d1 = null, d2 = null;
    private String formattedDate, formattedDate2;
    private TextView set_cal, set_cal2, totalLead;
    LinearLayout lay_cal_app, lay_cal_app2;
    private int mYear, mMonth, mDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_closed_lead);
        // Keeps the soft keyboard hidden on entry, since the screen's inputs are date dialogs.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        init();
    }

    public void init() {

        // Shown before any loading and not cancelable; the success path, a label parse failure or
        // a missing network dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);
        progressDialog.show();

        sessionManager = new SessionManager(this);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        lay_cal_app = (LinearLayout) findViewById(R.id.lay_cal_app);
        lay_cal_app2 = (LinearLayout) findViewById(R.id.lay_cal_app2);
        set_cal = (TextView) findViewById(R.id.set_cal);
        set_cal2 = (TextView) findViewById(R.id.set_cal2);
        totalLead = (TextView) findViewById(R.id.totalLead);

        sessionManager = new SessionManager(ClosedLeadActivity.this);
        String fdate ="";
        String tdate="";
        // Saved dates are kept only when non-null, so a missing value leaves the field empty.
        if (sessionManager != null) {
            fdate=sessionManager.getFromDate();
            tdate=sessionManager.getToDate();

            if(fdate!=null){
                From_Date =fdate;
            }

            if(tdate!=null){
                To_Date ="" +tdate;
            }

        }



        // Session dates are day-month-year numbers; they are reparsed with sdf2 and shown with a
        // month abbreviation, so a saved month 3 appears as "Mar".
        try {
            sdf= new SimpleDateFormat("dd-MMM-yyyy");
            sdf2=new SimpleDateFormat("dd-MM-yyyy");
            java.util.Date mydate1;
            mydate1= sdf2.parse(From_Date);
            java.util.Date mydate2= sdf2.parse(To_Date);
            formattedDate =sdf.format(mydate1);
            formattedDate2=sdf.format(mydate2);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // If the saved dates failed to parse, both formatted values are still null and the labels
        // end up empty.
        set_cal.setText(formattedDate);
        set_cal2.setText(formattedDate2);

        // These same bounds are read by both date pickers, so they must be set before either
        // dialog can open.
        try {
            d2=sdf2.parse(To_Date);
            d1=sdf2.parse(From_Date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        lay_cal_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setCalendar();

            }
        });

        lay_cal_app2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setCalendar2();

            }
        });

        // Title is drawn in white, and the up arrow routes to onSupportNavigateUp.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Closed Leads");
        int color = Color.parseColor("#FFFFFF");
        mToolbar.setTitleTextColor(color);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        rv = (RecyclerView) findViewById(R.id.recycler_appointment);
        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(manager);
        // The adapter is built over the shared list here but only attached to the RecyclerView
        // when the first page arrives.
        mAdapter = new FinalisedExpiredAdapter(rv, newLeadListDAOs, this);
        mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // null entry acts as the loading row until the next page arrives
                newLeadListDAOs.add(null);
                mAdapter.notifyItemInserted(newLeadListDAOs.size() - 1);
                // Posting defers the page request until after the loading-row insertion has been
                // handled.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {

                        // With 10 rows plus the loading row, index becomes 11, end 21, and count
                        // goes from 0 to 10.
                        index = newLeadListDAOs.size();
                        end = index + 10;
                        count = count + 10;
                        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
                            new LoadPageTask().execute();
                        }else {
                            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                            // Without a network the offset just raised is handed to pageFailed to
                            // roll back.
                            pageFailed();
                        }

                    }
                });
            }
        });

        // Dates make a round trip through the labels: the dd-MMM-yyyy text is reparsed and sent as
        // yyyy-MM-dd.
        if (CheckConnection.haveNetworkConnection(ClosedLeadActivity.this)) {
            try {
                java.text.SimpleDateFormat outputFormat = new java.text.SimpleDateFormat("yyyy-MM-dd");
                java.text.SimpleDateFormat inputFormat = new java.text.SimpleDateFormat("dd-MMM-yyyy");
                Date date = inputFormat.parse(set_cal.getText().toString());
                Date date2 = inputFormat.parse(set_cal2.getText().toString());
                String formatted = outputFormat.format(date);
                String formatted2=outputFormat.format(date2);
                // Paging is reset before the first request so the response handler sees index 0
                // and removes no loading row.
                index = 0;
                count = 0;
                newLeadListDAOs.clear();
                mAdapter.notifyDataSetChanged();
                datefrom=formatted;
                dateto=formatted2;
                new LoadPageTask().execute();
            } catch (ParseException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }

        } else {
            Toast.makeText(this, "Network is not available", Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
        }



    }




    /**
     * Opens a picker on today's date for the start of the range and reloads from offset 0 on a
     * valid choice.
     */
    public void setCalendar() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dateDialog = new DatePickerDialog(ClosedLeadActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // The picker's month is zero-based, so a picked month 2 becomes 3 in both strings.
                int selectedMonth = monthOfYear + 1;
                // Neither string is zero-padded: the first is day-month-year for parsing and the
                // session, the second year-month-day for the request.
                String date = dayOfMonth + "-" + selectedMonth + "-" + year;
                String date2 = year + "-" + selectedMonth + "-" + dayOfMonth;
                try {
                    SimpleDateFormat date_input = new SimpleDateFormat("dd-MM-yyyy");
                    SimpleDateFormat date_output = new SimpleDateFormat("dd-MMM-yyyy");
                    Date date1 = date_input.parse(date);
                    String outputText = date_output.format(date1);

                    // The old start is kept so that a rejected choice can restore it.
                    Date before = d1;
                    try {
                        d1=sdf2.parse(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Only a start strictly after the end is rejected; equal dates pass.
                    if (d1.after(d2)){
                        d1 = before;
                        Toast.makeText(ClosedLeadActivity.this, "Select date is not valid", Toast.LENGTH_LONG).show();

                    } else {

                        set_cal.setText(outputText);
                        index = 0;
                        count = 0;
                        newLeadListDAOs.clear();
                        mAdapter.notifyDataSetChanged();
                        datefrom = date2;
                        // The session stores the unpadded day-month-year string, which init
                        // reparses with sdf2 on the next visit.
                        sessionManager.setFromDate(date);
                        progressDialog.show();
                        // Pages still in flight for the old range carry this activity as their
                        // tag, so they are cancelled before the new range loads.
                        VolleyHelper.getInstance(ClosedLeadActivity.this).cancelAll(ClosedLeadActivity.this);
                        new LoadPageTask().execute();

                    }


                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, mYear, mMonth, mDay);
        dateDialog.show();
    }

    /**
     * Mirrors setCalendar for the end of the range, checking the new end against the current
     * start.
     */
    public void setCalendar2() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dateDialog = new DatePickerDialog(ClosedLeadActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                int selectedMonth = monthOfYear + 1;
                String date = dayOfMonth + "-" + selectedMonth + "-" + year;
                String date2 = year + "-" + selectedMonth + "-" + dayOfMonth;
                try {
                    SimpleDateFormat date_input = new SimpleDateFormat("dd-MM-yyyy");
                    SimpleDateFormat date_output = new SimpleDateFormat("dd-MMM-yyyy");
                    Date date1 = date_input.parse(date);
                    String outputText = date_output.format(date1);

                    Date before = d2;
                    try {
                        d2=sdf2.parse(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Log.e("date..is2",".."+d2+".."+d1);
                    // Same rule as the start picker: the end may equal the start but not come
                    // before it.
                    if (d1.after(d2)){
                        d2 = before;
                        Toast.makeText(ClosedLeadActivity.this, "Select date is not valid", Toast.LENGTH_LONG).show();

                    } else {

                        set_cal2.setText(outputText);
                        index = 0;
                        count = 0;
                        newLeadListDAOs.clear();
                        mAdapter.notifyDataSetChanged();
                        dateto=date2;
                        sessionManager.setToDate(date);
                        progressDialog.show();
                        VolleyHelper.getInstance(ClosedLeadActivity.this).cancelAll(ClosedLeadActivity.this);
                        new LoadPageTask().execute();

                    }


                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, mYear, mMonth, mDay);
        dateDialog.show();
    }

    /** Ends a request that brought no page; the offset goes back to a page that did not come. */
    private void pageFailed() {
        // endFailedPage gets the dialog, list, adapter, view and a callback that marks the adapter
        // loaded; only its true result triggers the rollback.
        if (CommonUtility.endFailedPage(progressDialog, newLeadListDAOs, mAdapter, rv, new Runnable() {
            @Override
            public void run() {
                mAdapter.setLoaded();
            }
        })) {
            // Undoes the +10 from onLoadMore, so a retry asks for the same offset: 10 becomes 20,
            // fails, goes back to 10.
            count = count - 10;
        }
    }

    /**
     * Back always goes to HomeActivity, and finishAffinity closes this activity and those beneath
     * it in the task.
     */
    @Override
    public void onBackPressed() {
        Intent i=new Intent(ClosedLeadActivity.this,HomeActivity.class);
        startActivity(i);
        ActivityCompat.finishAffinity(ClosedLeadActivity.this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // Up navigation is handled entirely by onBackPressed.
        return false;
    }

    /**
     * Only builds and queues a Volley request; Volley does the network work, and its listeners run
     * on the main thread, where they touch the views.
     */
    public class LoadPageTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    Server.getUrl(),
                    new Response.Listener<String>() {
                        JSONObject jsonObject1;
                        @Override

                        public void onResponse(String response) {
                            try {
                                System.out.println("FEEDBACK_RESS :" + response);
                                jsonObject1 = new JSONObject(response);
                                // Only a "status" of "Success", in any letter case, is read as a
                                // page; anything else goes to pageFailed.
                                if (jsonObject1.has("status") && jsonObject1.getString("status").equalsIgnoreCase("Success")) {
                                    JSONArray jsonArray = jsonObject1.getJSONArray("data");
                                    // A nonzero index means this page came from load-more, so the
                                    // trailing null loading row is removed before new rows are
                                    // added.
                                    if (index != 0) {
                                        newLeadListDAOs.remove(newLeadListDAOs.size() - 1);
                                        mAdapter.notifyItemRemoved(newLeadListDAOs.size());
                                    }
                                    progressDialog.dismiss();
                                    JSONObject jsonObject;

                                    if (jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            jsonObject = jsonArray.getJSONObject(i);
                                            sessionManager.setActivityName("Closed Lead");
                                            newLeadListDAO = new NewLeadListDAO();

                                            // org.json's getString returns the text "null" for a
                                            // JSON null and throws on a missing key, so absent
                                            // keys end in the JSONException handler.
                                            if(!jsonObject.getString("leadid").equalsIgnoreCase("") && !jsonObject.getString("leadid").equalsIgnoreCase("null") && jsonObject.getString("leadid")!= null){
                                                newLeadListDAO.setLeadid(jsonObject.getString("leadid"));
                                            } else {
                                                newLeadListDAO.setLeadid("");
                                            }

                                            if(!jsonObject.getString("leadname").equalsIgnoreCase("") && !jsonObject.getString("leadname").equalsIgnoreCase("null") && jsonObject.getString("leadname") != null){
                                                newLeadListDAO.setLeadname(jsonObject.getString("leadname"));
                                            } else {
                                                newLeadListDAO.setLeadname("");
                                            }

                                            if(!jsonObject.getString("phone").equalsIgnoreCase("") && !jsonObject.getString("phone").equalsIgnoreCase("null") && jsonObject.getString("phone")!= null){
                                                newLeadListDAO.setMobileNum(jsonObject.getString("phone"));
                                            } else {
                                                newLeadListDAO.setMobileNum("");
                                            }

                                            if(!jsonObject.getString("email").equalsIgnoreCase("") && !jsonObject.getString("email").equalsIgnoreCase("null") && jsonObject.getString("email")!= null){
                                                newLeadListDAO.setEmail(jsonObject.getString("email"));
                                            } else {
                                                newLeadListDAO.setEmail("");
                                            }

                                            if(!jsonObject.getString("message").equalsIgnoreCase("") && !jsonObject.getString("message").equalsIgnoreCase("null") && jsonObject.getString("message")!= null){
                                                newLeadListDAO.setMessage(jsonObject.getString("message"));
                                            } else {
                                                newLeadListDAO.setMessage("");
                                            }



                                            if(!jsonObject.getString("ladd_date").equalsIgnoreCase("") && !jsonObject.getString("ladd_date").equalsIgnoreCase("null") && jsonObject.getString("ladd_date")!= null){
                                                newLeadListDAO.setLadddate(jsonObject.getString("ladd_date"));
                                            } else {
                                                newLeadListDAO.setLadddate("");
                                            }

                                            if(!jsonObject.getString("followup").equalsIgnoreCase("") && !jsonObject.getString("followup").equalsIgnoreCase("null") && jsonObject.getString("followup")!= null){
                                                newLeadListDAO.setFollowups(jsonObject.getString("followup"));
                                            } else {
                                                newLeadListDAO.setFollowups("");
                                            }

                                            // Server time is 24-hour and shown as 12-hour, so
                                            // "14:30:00" becomes "02:30 PM" with the default
                                            // locale's markers.
                                            if(!jsonObject.getString("dtime").equalsIgnoreCase("") && !jsonObject.getString("dtime").equalsIgnoreCase("null") && jsonObject.getString("dtime")!= null){
                                                String timee=jsonObject.getString("dtime");
                                                SimpleDateFormat readFormat = new SimpleDateFormat("HH:mm:ss");
                                                SimpleDateFormat writeFormat = new SimpleDateFormat("hh:mm a");
                                                String dt = writeFormat.format(readFormat.parse(timee));
                                                newLeadListDAO.setLtime(dt);
                                            } else {
                                                newLeadListDAO.setLtime("");
                                            }

                                            if(!jsonObject.getString("lstageid").equalsIgnoreCase("") && !jsonObject.getString("lstageid").equalsIgnoreCase("null") && jsonObject.getString("lstageid")!= null){
                                                newLeadListDAO.setLstageid(jsonObject.getString("lstageid"));
                                            } else {
                                                newLeadListDAO.setLstageid("");
                                            }

                                            // If a later item fails to parse, the rows already
                                            // added from this page stay in the list.
                                            newLeadListDAOs.add(newLeadListDAO);
                                        }

                                        // The adapter is attached only on the first page of the
                                        // first load, before any load-more has changed end.
                                        if (index == 0 && end == 10) {
                                            rv.setAdapter(mAdapter);
                                        } else {
                                            Log.e("index and end", index + "," + end);
                                        }
                                        mAdapter.notifyDataSetChanged();
                                        // Clears the adapter's loading state so the next scroll
                                        // can trigger another load-more.
                                        mAdapter.setLoaded();
                                    } else {
                                        // An empty page has already had its loading row removed
                                        // and the dialog dismissed.
                                        mAdapter.notifyDataSetChanged();
                                        Toast.makeText(ClosedLeadActivity.this, "More Data not Found", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    pageFailed();
                                    Toast.makeText(ClosedLeadActivity.this, "Error occured", Toast.LENGTH_LONG).show();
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
                            // Network or server errors also roll back the page offset.
                            pageFailed();
                            Toast.makeText(ClosedLeadActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "enquiryalllist");
                    // A fixed stage id is sent on every request.
                    params.put("lstageid","3");
                    params.put("fromdate", datefrom);
                    params.put("todate", dateto);
                    // Offset of the first row wanted; pages are 10 rows apart.
                    params.put("from", String.valueOf(count));
                    return params;
                }
            };
            // Each attempt waits up to 30 seconds, with Volley's default retry count and backoff.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Tagging with the activity lets the date pickers cancel this request through
            // cancelAll.
            stringRequest.setTag(ClosedLeadActivity.this);
            VolleyHelper.getInstance(ClosedLeadActivity.this).addToRequestQueue(stringRequest);

            return null;

        }
    }



}
