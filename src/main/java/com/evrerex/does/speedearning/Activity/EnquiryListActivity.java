/*
 * Shows a paged list of enquiry leads fetched from the server for a from and to date range, with
 * the range kept in the session as dd-MM-yyyy strings. init reads the stored range into two labels
 * and into the bounds d1 and d2, wires the two date pickers and the adapter's load-more callback,
 * then starts the first page. Every fetch goes through LoadPageTask, which queues a Volley POST
 * carrying datefrom, dateto and the row offset count. Its response handler appends parsed rows to
 * newLeadListDAOs, the list the adapter shows. A picker change resets the offset and the list and
 * cancels requests tagged with this activity before fetching again, while a failed page is handed
 * to pageFailed.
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

/**
 * Paging and date-range state lives in fields shared by the picker callbacks, the load-more
 * runnable and the Volley listeners, all of which run on the main thread.
 */
public class EnquiryListActivity extends AppCompatActivity {
    /**
     * Label format; for example a session date of 05-03 plus the year is shown as 05-Mar plus the
     * year, with month names taken from the default locale.
     */
    SimpleDateFormat sdf;
    /**
     * Format of the session dates and of the strings the pickers build; SimpleDateFormat parses
     * leniently by default, so an unpadded day or month such as 5-3 is accepted.
     */
    SimpleDateFormat sdf2;
    /**
     * Label texts built in init; both stay null if either session date fails to parse, because
     * both parses share one try block.
     */
    private String formattedDate, formattedDate2;
    private RecyclerView rv;
    private FinalisedExpiredAdapter mAdapter;
    /**
     * Backing list of the adapter; while a load-more fetch is pending, its last element is a null
     * placeholder.
     */
    private List<NewLeadListDAO> newLeadListDAOs = new ArrayList<>();
    NewLeadListDAO newLeadListDAO;
    Toolbar mToolbar;
    LinearLayout lay_cal_app;
    LinearLayout lay_cal_app2;
    private String Id = "";
    /**
     * Session strings in dd-MM-yyyy form; they stay empty when nothing is stored, and then every
     * parse of them fails.
     */
    private String From_Date = "", To_Date = "";
    /**
     * Request dates sent as fromdate and todate: zero-padded yyyy-MM-dd after init, unpadded
     * year-month-day after a pick.
     */
    String datefrom = "", dateto = "";
    /**
     * Current bounds as Dates; each picker compares against them and puts the old value back on a
     * rejected pick.
     */
    Date d1 = null, d2 = null;
    /**
     * List size at the moment load-more fired, placeholder included; 0 marks a first page, and the
     * response handler only removes a placeholder when it is not 0.
     */
    private int index = 0;
    /**
     * Tested together with index only to decide whether the adapter is attached to the
     * RecyclerView.
     */
    private int end = 10;
    /**
     * Row offset sent as the from parameter, stepped by 10 per page.
     */
    private int count = 0;
    SessionManager sessionManager;
    /**
     * Starting values for both pickers, refilled with today's date each time a picker opens.
     */
    private int mYear, mMonth, mDay;
    /**
     * One dialog shared by init and both pickers; the success path dismisses it, and on failure it
     * is passed to CommonUtility.endFailedPage.
     */
    ProgressDialog progressDialog;
    private TextView set_cal, set_cal2,totalEnq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enquiry_list);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        init();
    }

    /**
     * The dialog is shown before anything else and is closed by the outcome of the first fetch.
     * The labels must be filled before that fetch, because the request dates are read back from
     * them.
     */
    public void init() {
        progressDialog=new ProgressDialog(this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);
        progressDialog.show();

        sessionManager = new SessionManager(this);
        mToolbar = findViewById(R.id.toolbar);
        lay_cal_app = findViewById(R.id.lay_cal_app);
        lay_cal_app2 = findViewById(R.id.lay_cal_app2);
        set_cal = findViewById(R.id.set_cal);
        set_cal2 = findViewById(R.id.set_cal2);
        totalEnq=findViewById(R.id.totalEnq);

        //get session data for from date and to dates
        sessionManager = new SessionManager(this);
        if (sessionManager != null) {
            String fromdate = sessionManager.getFromDate();
            String todate = sessionManager.getToDate();
            if (fromdate != null) {
                From_Date = fromdate;
            }

            if (todate != null) {
                To_Date = todate;
            }
        }

        // Session strings are parsed with sdf2 and reformatted with sdf for the labels.
        sdf = new SimpleDateFormat("dd-MMM-yyyy");
        sdf2 = new SimpleDateFormat("dd-MM-yyyy");
        try {
            Date date1 = sdf2.parse(From_Date);
            Date date2 = sdf2.parse(To_Date);
            formattedDate = sdf.format(date1);
            formattedDate2 = sdf.format(date2);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        set_cal.setText(formattedDate);
        set_cal2.setText(formattedDate2);

        // To_Date is parsed first, so if it fails d1 is not parsed either and both bounds stay
        // null.
        try {
            d2 = sdf2.parse(To_Date);
            d1 = sdf2.parse(From_Date);
        } catch (ParseException e) {
            e.printStackTrace();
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

        // After setSupportActionBar, getSupportActionBar returns this toolbar's action bar, which
        // gets the white title below.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Enquiry List");
        int actionBarTitleColor =  Color.parseColor("#FFFFFF");
        mToolbar.setTitleTextColor(actionBarTitleColor);

        // The up arrow is routed to onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        rv = findViewById(R.id.recycler_appointment);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(mLayoutManager);
        // The adapter is given the RecyclerView and the shared list; rv.setAdapter itself is only
        // called when a first page with rows arrives.
        mAdapter = new FinalisedExpiredAdapter(rv, newLeadListDAOs,EnquiryListActivity.this);
        // Load-more first shows a placeholder row, then asks for the next 10 rows.
        mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //add null , so the adapter will check view_type and show progress bar at bottom
                newLeadListDAOs.add(null);
                // The placeholder sits at the last position, which is size - 1 after the add.
                mAdapter.notifyItemInserted(newLeadListDAOs.size() - 1);

                // Posting runs the page setup after the current callback returns, so the
                // placeholder insert is dispatched first.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {

                        // Example: after a first page of 10 rows the placeholder makes the size
                        // 11, so index becomes 11, end 21 and count goes from 0 to 10, the offset
                        // the next request sends.
                        index = newLeadListDAOs.size();
                        end = index + 10;
                        count = count + 10;

                        // Offline, count has already been advanced; pageFailed decides whether it
                        // is stepped back.
                        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
                            new LoadPageTask().execute();
                        } else {
                            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                            pageFailed();
                        }
                    }
                });
            }
        });


        if (CheckConnection.haveNetworkConnection(EnquiryListActivity.this)) {
            try {

                // Example: a label of 05-Mar plus the year becomes the year followed by -03-05.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                DateFormat inputFormat = new SimpleDateFormat("dd-MMM-yyyy");
                // The request dates are read back from the displayed labels and sent as
                // yyyy-MM-dd. If a session date was missing or unparseable, this parse fails and
                // no request is sent and the dialog is closed.
                Date date1 = inputFormat.parse(set_cal.getText().toString());
                Date date2 = inputFormat.parse(set_cal2.getText().toString());

                //date formating
                String datetime = "" + df.format(date1);
                String datetime2 = "" + df.format(date2);

                // Paging state is reset for the first page; end keeps its initial 10, so this page
                // attaches the adapter.
                index = 0;
                count = 0;
                newLeadListDAOs.clear();
                mAdapter.notifyDataSetChanged();
                datefrom = datetime;
                dateto = datetime2;
                new LoadPageTask().execute();

            } catch (ParseException e1) {
                e1.printStackTrace();
                progressDialog.dismiss();
            }
        } else {
            Toast.makeText(this, "Network is not available", Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
        }

    }

    //calendar for select from date
    public void setCalendar() {
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        // The picker always opens on today's date, not on the current bound.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // DatePicker months are 0-based. Day 5 with month index 2 gives date as 5-3
                // followed by the year, the session form, and date2 as the year followed by -3-5,
                // the request form, neither of them zero-padded.
                month = month + 1;
                String date = day + "-" + month + "-" + year;
                String date2 = year + "-" + month + "-" + day;

                try {
                    SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");
                    SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MMM-yyyy");
                    // This parse only serves the label text.
                    Date date1 = inputFormat.parse(date);
                    String formattedDate = outputFormat.format(date1);

                    // The old bound is kept so that a rejected pick can restore it.
                    Date before = d1;
                    try {
                        d1 = sdf2.parse(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // The from date may equal the to date but not come after it. A rejected pick
                    // leaves the bound, label, session and list unchanged.
                    if (d1.after(d2)) {
                        d1 = before;
                        Toast.makeText(EnquiryListActivity.this, "Select date is not valid", Toast.LENGTH_LONG).show();

                    } else {
                        // Accepted: the label, paging state, request date and session are all
                        // updated before the new first page is fetched.
                        set_cal.setText(formattedDate);
                        index = 0;
                        count = 0;
                        newLeadListDAOs.clear();
                        mAdapter.notifyDataSetChanged();
                        datefrom = date2;
                        // Stored in the unpadded day-month-year form; init reads it back through
                        // the lenient sdf2 parse.
                        sessionManager.setFromDate(date);
                        // The dialog stays up until the new first page or a failure ends the
                        // request.
                        progressDialog.show();
                        // a page still coming for the old range would land in the new list
                        VolleyHelper.getInstance(EnquiryListActivity.this).cancelAll(EnquiryListActivity.this);
                        new LoadPageTask().execute();
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    //calendar for select end date
    public void setCalendar2() {
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // Same month shift and string forms as in the from-date picker.
                month = month + 1;
                String date = day + "-" + month + "-" + year;
                String date2 = year + "-" + month + "-" + day;
                try {
                    SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");
                    SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MMM-yyyy");
                    Date date1 = inputFormat.parse(date);
                    String formattedDate = outputFormat.format(date1);
                    Date before = d2;
                    try {
                        d2 = sdf2.parse(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Logs both bounds after the parse.
                    Log.e("date..is2", ".." + d2 + ".." + d1);

                    // d1 is compared with the picked d2. On rejection, d2 goes back to the bound
                    // the label shows.
                    if (d1.after(d2)) {
                        d2 = before;
                        Toast.makeText(EnquiryListActivity.this, "Select date is not valid", Toast.LENGTH_LONG).show();
                    } else {
                        // Accepted: this mirrors the from-date path, setting the to label, dateto
                        // and the session to date.
                        set_cal2.setText(formattedDate);
                        index = 0;
                        count = 0;
                        newLeadListDAOs.clear();
                        mAdapter.notifyDataSetChanged();
                        dateto = date2;
                        sessionManager.setToDate(date);
                        progressDialog.show();
                        // a page still coming for the old range would land in the new list
                        VolleyHelper.getInstance(EnquiryListActivity.this).cancelAll(EnquiryListActivity.this);
                        new LoadPageTask().execute();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    //leads api
    public class LoadPageTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            StringRequest stringRequest = new StringRequest(Request.Method.POST, Server.getUrl(), new Response.Listener<String>() {
                JSONObject jsonObject1;


                @Override
                public void onResponse(String response) {
                    try {
                        System.out.println("FEEDBACK_RESS :" + response);
                        jsonObject1 = new JSONObject(response);

                        // The status is compared ignoring case; a missing status takes the error
                        // branch.
                        if (jsonObject1.has("status") && jsonObject1.getString("status").equalsIgnoreCase("Success")) {
                            // A missing or non-array data field throws JSONException, which fails
                            // the whole page.
                            JSONArray array = jsonObject1.getJSONArray("data");
                            // index is non-zero only for a load-more page, whose last element is
                            // the placeholder. It is removed before appending, and
                            // notifyItemRemoved uses the new size, which is the old last position.
                            if (index != 0) {
                                newLeadListDAOs.remove(newLeadListDAOs.size() - 1);
                                mAdapter.notifyItemRemoved(newLeadListDAOs.size());
                            }
                            progressDialog.dismiss();
                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject leadObj = array.getJSONObject(i);

                                    // The same activity name is written to the session once per
                                    // row.
                                    sessionManager.setActivityName("Enquiry");
                                    newLeadListDAO = new NewLeadListDAO();

                                    // getString throws JSONException when a key is absent, failing
                                    // the whole page; a JSON null comes back as the text null. An
                                    // empty value or null, in any letter case, is stored as an
                                    // empty string, and each field below follows the same rule.
                                    if (!(leadObj.getString("leadid").equalsIgnoreCase("")) && !leadObj.getString("leadid").equalsIgnoreCase("null") && leadObj.getString("leadid") != null) {
                                        newLeadListDAO.setLeadid(leadObj.getString("leadid"));
                                    } else {
                                        newLeadListDAO.setLeadid("");
                                    }

                                    if (!(leadObj.getString("leadname").equalsIgnoreCase("")) && !leadObj.getString("leadname").equalsIgnoreCase("null") && leadObj.getString("leadname") != null) {
                                        newLeadListDAO.setLeadname(leadObj.getString("leadname"));
                                    } else {
                                        newLeadListDAO.setLeadname("");
                                    }

                                    if (!(leadObj.getString("phone").equalsIgnoreCase("")) && !leadObj.getString("phone").equalsIgnoreCase("null") && leadObj.getString("phone") != null) {
                                        newLeadListDAO.setMobileNum(leadObj.getString("phone"));
                                    } else {
                                        newLeadListDAO.setMobileNum("");
                                    }

                                    if (!(leadObj.getString("email").equalsIgnoreCase("")) && !leadObj.getString("email").equalsIgnoreCase("null") && leadObj.getString("email") != null) {
                                        newLeadListDAO.setEmail(leadObj.getString("email"));
                                    } else {
                                        newLeadListDAO.setEmail("");
                                    }

                                    if (!(leadObj.getString("message").equalsIgnoreCase("")) && !leadObj.getString("message").equalsIgnoreCase("null") && leadObj.getString("message") != null) {
                                        newLeadListDAO.setMessage(leadObj.getString("message"));
                                    } else {
                                        newLeadListDAO.setMessage("");
                                    }

                                    if (!(leadObj.getString("ladd_date").equalsIgnoreCase("")) && !leadObj.getString("ladd_date").equalsIgnoreCase("null") && leadObj.getString("ladd_date") != null) {
                                        newLeadListDAO.setLadddate(leadObj.getString("ladd_date"));
                                    } else {
                                        newLeadListDAO.setLadddate("");
                                    }

                                    if (!(leadObj.getString("followup").equalsIgnoreCase("")) && !leadObj.getString("followup").equalsIgnoreCase("null") && leadObj.getString("followup") != null) {
                                        newLeadListDAO.setFollowups(leadObj.getString("followup"));
                                    } else {
                                        newLeadListDAO.setFollowups("");
                                    }

                                    if (!(leadObj.getString("dtime").equalsIgnoreCase("")) && !leadObj.getString("dtime").equalsIgnoreCase("null") && leadObj.getString("dtime") != null) {
                                        // Example: 14:05:00 becomes 02:05 PM, with the AM/PM text
                                        // taken from the default locale; an unparseable time
                                        // throws ParseException and fails the page.
                                        String dtime = leadObj.getString("dtime");

                                        SimpleDateFormat readFormat = new SimpleDateFormat("HH:mm:ss");
                                        SimpleDateFormat writeFormat = new SimpleDateFormat("hh:mm a");
                                        String formattedDate = writeFormat.format(readFormat.parse(dtime));
                                        newLeadListDAO.setLtime(formattedDate);
                                    } else {
                                        newLeadListDAO.setLtime("");
                                    }

                                    if (!(leadObj.getString("lstageid").equalsIgnoreCase("")) && !leadObj.getString("lstageid").equalsIgnoreCase("null") && leadObj.getString("lstageid") != null) {
                                        newLeadListDAO.setLstageid(leadObj.getString("lstageid"));
                                    } else {
                                        newLeadListDAO.setLstageid("");
                                    }
                                    // Rows are appended after any earlier pages, so the list grows
                                    // page by page.
                                    newLeadListDAOs.add(newLeadListDAO);
                                }

                                // The adapter is attached only while index is 0 and end is still
                                // 10; later pages only notify it.
                                if (index == 0 && end == 10) {
                                    rv.setAdapter(mAdapter);
                                } else {
                                    Log.e("index and end", index + "," + end);
                                }
                                mAdapter.notifyDataSetChanged();
                                // setLoaded lets the adapter fire onLoadMore again.
                                mAdapter.setLoaded();

                            } else {
                                // With no rows, the dialog is already dismissed and any
                                // placeholder already removed; only the message is shown.
                                mAdapter.notifyDataSetChanged();
                                Toast.makeText(EnquiryListActivity.this, "More Data not Found", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            // A non-success status is treated like a page that did not come.
                            pageFailed();
                            Toast.makeText(EnquiryListActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                        }
                    } catch (ParseException e) {
                        // Rows parsed before the failure stay in the list.
                        e.printStackTrace();
                        pageFailed();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        pageFailed();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and timeout errors end the request as a page that did not come.
                    pageFailed();
                    Toast.makeText(EnquiryListActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // Fixed action and stage id 1; from carries count, so pages ask for offsets 0,
                    // 10, 20 and on.
                    params.put("action","enquiryalllist");
                    params.put("lstageid","1");
                    params.put("fromdate",datefrom);
                    params.put("todate",dateto);
                    params.put("from",String.valueOf(count));

                    return params;
                }
            };
            // 30 second timeout with one retry; a backoff multiplier of 1 keeps the retry at 30
            // seconds.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            // Tagging with this activity lets the pickers cancel a request for the old range via
            // cancelAll.
            stringRequest.setTag(EnquiryListActivity.this);
            VolleyHelper.getInstance(EnquiryListActivity.this).addToRequestQueue(stringRequest);
            return null;
        }

    }

    /** Ends a request that brought no page; the offset goes back to a page that did not come. */
    private void pageFailed() {
        // endFailedPage receives the dialog, list, adapter, view and a callback that calls
        // setLoaded so load-more can fire again. Only when it returns true is count stepped back,
        // for example from 20 to 10, so the next load-more asks for offset 20 again.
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
        startActivity(new Intent(this, HomeActivity.class));
        ActivityCompat.finishAffinity(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves exactly like back; false is returned after that handling.
        onBackPressed();
        return false;
    }
}
