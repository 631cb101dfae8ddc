/*
 * Shows a paged list of services fetched from a server with a POST request, ten entries per page,
 * and lets the user scroll for more or open a screen to add a service. init wires up the toolbar,
 * the add button and the RecyclerView, then starts the first page. The adapter's load-more
 * callback appends a null placeholder row and starts each later page. LoadPageTask enqueues a
 * Volley request whose response turns JSON entries into ServiceListDAO rows in the shared list,
 * and pageFailed ends a request that produced no page. The fields index, end and count carry
 * paging state between these callbacks.
 */
package com.evrerex.does.speedearning.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evrerex.does.speedearning.Adapter.ServiceListAdapter;
import com.evrerex.does.speedearning.Adapter.VolleyHelper;
import com.evrerex.does.speedearning.Custom.CheckConnection;
import com.evrerex.does.speedearning.Dao.ServiceListDAO;
import com.evrerex.does.speedearning.Interface.OnLoadMoreListener;
import com.evrerex.does.speedearning.R;
import com.evrerex.does.speedearning.utility.CommonUtility;
import com.evrerex.does.speedearning.Server.Server;
import com.evrerex.does.speedearning.Session.SessionManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceListActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    /**
     * Shared with the adapter, which gets this same list object in init; a null entry stands for
     * the loading row while a later page is pending.
     */
    private List<ServiceListDAO> serviceListDAOS = new ArrayList<>();
    /**
     * Reused across JSON entries as they are parsed; each pass assigns a fresh object before
     * filling it.
     */
    ServiceListDAO serviceListDAO;
    private ServiceListAdapter mAdapter;
    private RecyclerView rv;
    /**
     * List size when the current page was requested, counting the placeholder row; 0 marks the
     * first page, and the response handler uses it to decide whether a placeholder must be
     * removed.
     */
    private int index = 0;
    /**
     * index plus 10 for the page being fetched; it keeps its start value of 10 only until the
     * first load-more, since index is then at least 1.
     */
    private int end = 10;
    /**
     * Server offset sent as the from parameter: 0 for the first page, raised by 10 for each
     * load-more and lowered by 10 when pageFailed's helper reports a failed page. For example,
     * after one full page the next request sends from=10.
     */
    private  int count = 0;

    ProgressDialog progressDialog;
    SessionManager sessionManager;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_list);
        init();
    }

    /**
     * Must run after setContentView, since every view here is looked up in that layout.
     */
    public void init() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Services");
        int titleColor = Color.parseColor("#FFFFFF");
        mToolbar.setTitleTextColor(titleColor);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        FloatingActionButton fab_add = (FloatingActionButton) findViewById(R.id.fab);
        fab_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ServiceListActivity.this, AddServiceActivity.class);
                startActivity(i);
            }
        });
        // Not cancelable, so the user cannot dismiss it; only the response paths dismiss it, and
        // only the first load shows it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);
        sessionManager = new SessionManager(this);
        rv = (RecyclerView) findViewById(R.id.recycler_appointment);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv.setLayoutManager(layoutManager);
        // The adapter receives the RecyclerView and the shared list, so rows added to
        // serviceListDAOS appear after the matching notify call.
        mAdapter = new ServiceListAdapter(rv, serviceListDAOS, ServiceListActivity.this);
        rv.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The null row is the loading indicator; the success path removes it from the end
                // of the list before adding the new entries.
                serviceListDAOS.add(null);
                mAdapter.notifyItemInserted(serviceListDAOS.size() - 1);

                //Load more data for reyclerview
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs as a posted message, after the placeholder insertion above. index
                        // is taken from the size including the placeholder, so after one page of
                        // ten it is 11 and end is 21, while count moves from 0 to 10.
                        index = serviceListDAOS.size();
                        end = index + 10;
                        count=count+10;
                        // Without a network no request is sent, and pageFailed closes out the page
                        // that was just counted.
                        if (CheckConnection.haveNetworkConnection(ServiceListActivity.this)) {
                            new LoadPageTask().execute();
                        } else {
                            Toast.makeText(ServiceListActivity.this, "Network is not available", Toast.LENGTH_LONG).show();
                            pageFailed();
                        }
                    }
                });

            }
        });
        // The first page starts from a cleared list and offset 0 and shows the blocking dialog;
        // when offline nothing is requested and the list stays empty.
        if (CheckConnection.haveNetworkConnection(ServiceListActivity.this)) {
            index = 0;
            count=0;
            serviceListDAOS.clear();
            mAdapter.notifyDataSetChanged();
            progressDialog.show();
            new LoadPageTask().execute();
        } else {
            Toast.makeText(ServiceListActivity.this, "Network is not available", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * doInBackground only builds and enqueues the request; the response and error listeners run
     * later through the Volley queue, not inside this task.
     */
    public class LoadPageTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // The body is the form parameters from getParams, posted to the address Server
            // supplies.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Server.getUrl(),
                    new Response.Listener<String>() {
                        JSONObject jsonObject1;
                        @Override
                        public void onResponse(String response) {
                            try {
                                System.out.println("Service_RESS :"+response.toString());
                                jsonObject1 = new JSONObject(response.toString());
                                // Only a status of Success, in any letter case, counts as a page;
                                // anything else, including a missing status, goes to pageFailed.
                                if(jsonObject1.has("status")&&jsonObject1.getString("status").equalsIgnoreCase("Success"))
                                {

                                    JSONArray jsonArray = jsonObject1.getJSONArray("data");

                                    // drop the loading placeholder added by onLoadMore
                                    if(index!=0)
                                    {
                                        // Removes the placeholder added by onLoadMore;
                                        // notifyItemRemoved is given the new size, which is the
                                        // old position of that last row.
                                        serviceListDAOS.remove(serviceListDAOS.size() - 1);
                                        mAdapter.notifyItemRemoved(serviceListDAOS.size());
                                    }
                                    progressDialog.dismiss();
                                    // An empty data array adds nothing and ends with the More Data
                                    // not Found message.
                                    if(jsonArray.length()>0) {
                                        for(int i=0;i<jsonArray.length();i++){
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            serviceListDAO = new ServiceListDAO();

                                            // Each text field becomes an empty string when the
                                            // server sends it empty or as the text null in any
                                            // case; the same rule repeats for the fields below.
                                            if (!(jsonObject.getString("serviceid").equalsIgnoreCase(""))
                                                    && !(jsonObject.getString("serviceid").equalsIgnoreCase("null"))
                                                    && jsonObject.getString("serviceid") != null) {
                                                serviceListDAO.setServiceid(jsonObject.getString("serviceid"));
                                            } else {
                                                serviceListDAO.setServiceid("");
                                            }

                                            if (!(jsonObject.getString("servicename").equalsIgnoreCase(""))
                                                    && !(jsonObject.getString("servicename").equalsIgnoreCase("null"))
                                                    && jsonObject.getString("servicename") != null) {
                                                serviceListDAO.setServicename(jsonObject.getString("servicename"));
                                            } else {
                                                serviceListDAO.setServicename("");
                                            }

                                            if (!(jsonObject.getString("duration").equalsIgnoreCase(""))
                                                    && !(jsonObject.getString("duration").equalsIgnoreCase("null"))
                                                    && jsonObject.getString("duration") != null) {
                                                serviceListDAO.setDuration(jsonObject.getString("duration"));
                                            } else {
                                                serviceListDAO.setDuration("");
                                            }

                                            if (!(jsonObject.getString("remark").equalsIgnoreCase(""))
                                                    && !(jsonObject.getString("remark").equalsIgnoreCase("null"))
                                                    && jsonObject.getString("remark") != null) {
                                                serviceListDAO.setRemark(jsonObject.getString("remark"));
                                            } else {
                                                serviceListDAO.setRemark("");
                                            }

                                            if (!(jsonObject.getString("add_sysloginid").equalsIgnoreCase(""))
                                                    && !(jsonObject.getString("add_sysloginid").equalsIgnoreCase("null"))
                                                    && jsonObject.getString("add_sysloginid") != null) {
                                                serviceListDAO.setAdd_sysloginid(jsonObject.getString("add_sysloginid"));
                                            } else {
                                                serviceListDAO.setAdd_sysloginid("");
                                            }

                                            if (!(jsonObject.getString("add_date").equalsIgnoreCase(""))
                                                    && !(jsonObject.getString("add_date").equalsIgnoreCase("null"))
                                                    && jsonObject.getString("add_date") != null) {
                                                String addDate = jsonObject.getString("add_date");
                                                // Reformats the date from numeric year-month-day to
                                                // day, short month name and year; text that does not
                                                // parse throws ParseException, which goes to
                                                // pageFailed while entries added earlier in this
                                                // loop stay in the list.
                                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                                                SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
                                                Date date = sdf.parse(addDate);
                                                String newDateStr = formatter.format(date);

                                                serviceListDAO.setAdd_date(newDateStr);
                                            } else {
                                                serviceListDAO.setAdd_date("");
                                            }

                                            serviceListDAOS.add(serviceListDAO);
                                        }

                                        // Only the first page re-attaches the adapter. Later pages
                                        // notify the one already attached.
                                        if (index == 0 && end == 10)
                                            rv.setAdapter(mAdapter);
                                        else
                                            Log.e("index and end", index + "," + end);
                                        // notifyDataSetChanged redraws every row, which covers
                                        // both the first page and appended pages.
                                        mAdapter.notifyDataSetChanged();
                                        mAdapter.setLoaded();
                                    }else {
                                        progressDialog.dismiss();
                                        mAdapter.notifyDataSetChanged();
                                        Toast.makeText(ServiceListActivity.this, "More Data not Found", Toast.LENGTH_LONG).show();
                                    }
                                }else {
                                    pageFailed();
                                    Toast.makeText(ServiceListActivity.this, "Error occured", Toast.LENGTH_LONG).show();

                                }
                            } catch (ParseException e) {
                                // A malformed date or JSON anywhere in the response is handled
                                // like a failed page.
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
                            // Network errors and timeouts land here once the retry policy set
                            // below has run out.
                            pageFailed();
                            Toast.makeText(ServiceListActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();
                    params.put("action", "serviceviewlist");
                    params.put("from", String.valueOf(count));
                    params.put("to", "10");
                    Log.e("detail_para", params.toString());
                    return params;
                }
            };
            // 30000 ms per attempt, with Volley's default retry count and backoff multiplier.
            int socketTimeout = 30000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            stringRequest.setRetryPolicy(policy);
            // VolleyHelper supplies the shared queue this request is added to.
            VolleyHelper.getInstance(ServiceListActivity.this).addToRequestQueue(stringRequest);
            return null;
        }
    }

    /** Ends a request that brought no page; the offset goes back to a page that did not come. */
    private void pageFailed() {
        // The callback passed in resets the adapter's loading state; count is rolled back only
        // when the helper returns true, so that the next load-more asks for the same offset again.
        if (CommonUtility.endFailedPage(progressDialog, serviceListDAOS, mAdapter, rv, new Runnable() {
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
        // Back always goes to HomeActivity, and finishAffinity closes this activity along with
        // those below it in the task rather than returning to the screen that opened this one.
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        ActivityCompat.finishAffinity(this);
    }
    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow acts like back; false is returned after onBackPressed has already
        // finished this activity.
        onBackPressed();
        return false;
    }
}
