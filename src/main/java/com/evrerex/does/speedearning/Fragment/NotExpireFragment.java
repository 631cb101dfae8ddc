/*
 * Shows a paged list of leads for one chosen service, loaded from a server ten rows at a time.
 * When the view is built, it requests the service list and fills a spinner with a "Select Service"
 * row followed by the services. Picking a real service clears the list and starts LoadPageTask for
 * the first page. When the adapter asks for more rows, a null loading row is appended and the next
 * page is requested, with the offset held in count. LoadPageTask queues one Volley POST; its
 * response turns each JSON row into a FinalisedNotExpDAO, and each failure path goes through
 * pageFailed, which may step the offset back.
 */
package com.evrerex.does.speedearning.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.loopj.android.http.RequestParams;
import com.evrerex.does.speedearning.Adapter.FinalisedNotExpiredAdapter;
import com.evrerex.does.speedearning.Adapter.StageSpinnerAdapter;
import com.evrerex.does.speedearning.Adapter.VolleyHelper;
import com.evrerex.does.speedearning.Custom.CheckConnection;
import com.evrerex.does.speedearning.Dao.FinalisedNotExpDAO;
import com.evrerex.does.speedearning.Dao.StageSpinnerDAO;
import com.evrerex.does.speedearning.Interface.OnLoadMoreListener;
import com.evrerex.does.speedearning.R;
import com.evrerex.does.speedearning.utility.CommonUtility;
import com.evrerex.does.speedearning.Server.Server;
import com.evrerex.does.speedearning.Session.SessionManager;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotExpireFragment extends Fragment {
    /**
     * Backing list of the recycler adapter. The adapter gets this same list object, so every add,
     * remove or clear here must be followed by a notify call on mAdapter for the screen to match.
     */
    private List<FinalisedNotExpDAO> newLeadListDAOs = new ArrayList<>();
    private FinalisedNotExpiredAdapter mAdapter;

    private RecyclerView rv;

    Context context;
    ProgressDialog progressDialog;
    SessionManager sessionManager;
    FinalisedNotExpDAO newLeadListDAO;
    StageSpinnerAdapter serviceSpinnerAdapter;
    StageSpinnerDAO serviceSpinnerDAO;
    ArrayList<StageSpinnerDAO> serviceSpinnerDAOS;
    Spinner serviceSpinner;

    /**
     * index is the list size when a page request began, counting the null loading row; it is 0 for
     * a first page. end is index plus 10 and is only compared in the response handler.
     */
    private int index = 0, end = 10;
    /**
     * Offset sent to the server as "from". It grows by 10 per load-more, is reset to 0 when a
     * service is picked, and drops by 10 when pageFailed reports a failed page.
     */
    private int count = 0;
    /**
     * Id and name of the service last picked in the spinner; service_id is read by the page
     * request's parameters.
     */
    String service_id = "", service_name = "";

    public NotExpireFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_not_expire, container, false);
        context = getActivity();
        // This field dialog belongs to page loads. It is shown when a service is picked and
        // dismissed by the page response or by the failure path.
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);
        sessionManager = new SessionManager(context);

        this.rv = (RecyclerView) view.findViewById(R.id.recycler_appointment);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        rv.setLayoutManager(mLayoutManager);

        serviceSpinner = (Spinner) view.findViewById(R.id.serviceSpinner);
        serviceSpinnerDAOS = new ArrayList<>();

        // The adapter takes the RecyclerView as well as the list, so it can detect scrolling near
        // the end and call the load-more listener below.
        mAdapter = new FinalisedNotExpiredAdapter(rv, newLeadListDAOs, context);
        rv.setAdapter(mAdapter);

        mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A null entry at the end stands for the row still loading. The response handler
                // removes it again, because for any page after the first, index is not 0.
                newLeadListDAOs.add(null);
                mAdapter.notifyItemInserted(newLeadListDAOs.size() - 1);

                //Load more data for reyclerview
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: with 10 rows loaded plus the null row, size is 11, so index
                        // becomes 11, end becomes 21, and count goes from 0 to 10. The next
                        // request then asks for from=10.
                        index = newLeadListDAOs.size();
                        end = index + 10;
                        count = count + 10;

                        if (CheckConnection.haveNetworkConnection(context)) {
                            new LoadPageTask().execute();
                        } else {
                            Toast.makeText(context, "Network is not available", Toast.LENGTH_LONG).show();
                            pageFailed();
                        }
                    }
                });
            }
        });

        serviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, int position, long id) {
                // Position 0 is the "Select Service" row added by getServiceData, whose id is "0".
                service_name = serviceSpinnerDAOS.get(position).getStagename();
                service_id = serviceSpinnerDAOS.get(position).getStageid();
                Log.d("Service hai", ".." + service_id);

                if (CheckConnection.haveNetworkConnection(context)) {
                    // The placeholder id "0" and an empty id start no request, so selecting the
                    // placeholder leaves the list as it is.
                    if (!service_id.equalsIgnoreCase("0") && !service_id.equalsIgnoreCase("")) {
                        // Restarts paging for the new service: offset 0, an empty list and index
                        // 0. Because index is 0, the response will not try to remove a loading
                        // row. end is left at its current value.
                        index = 0;
                        count = 0;
                        newLeadListDAOs.clear();
                        mAdapter.notifyDataSetChanged();

                        progressDialog.show();
                        new LoadPageTask().execute();
                    }
                } else {
                    Toast.makeText(context, "Network is not available", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The service list is requested each time the view is created. Without a network the
        // spinner gets no adapter, so no page can be loaded.
        if (CheckConnection.haveNetworkConnection(context)) {
            getServiceData();
        } else {
            Toast.makeText(context, "Network is not available", Toast.LENGTH_LONG).show();
        }
        return view;
    }

    /** Ends a request that brought no page; the offset goes back to a page that did not come. */
    private void pageFailed() {
        // The row cleanup is left to CommonUtility.endFailedPage, which is also handed a Runnable
        // that marks the adapter as loaded. The offset is stepped back only when that call returns
        // true.
        if (CommonUtility.endFailedPage(progressDialog, newLeadListDAOs, mAdapter, rv, new Runnable() {
            @Override
            public void run() {
                mAdapter.setLoaded();
            }
        })) {
            // Example: a load-more moved count from 10 to 20 and then failed, so count returns to
            // 10. The next load-more raises it to 20 again and asks for the same page once more.
            count = count - 10;
        }
    }

    /**
     * Requests the service list and builds the spinner entries from the "data" array. It appends
     * to serviceSpinnerDAOS, which onCreateView creates fresh before calling this.
     */
    public void getServiceData() {
        // This local dialog shadows the field. It serves only the service list request, and the
        // field dialog is left to LoadPageTask.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        RequestParams params = new RequestParams();
        params.put("action", "service_list");
        Log.e("para", params.toString());

        // The callbacks below show the local dialog on start, then dismiss it on each success,
        // error-status, parse-error and failure path.
        Server.post(params, new Server.ResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseObject) {
                super.onSuccess(statusCode, headers, responseObject);
                Log.d("success", responseObject.toString());
                try {
                    // Status is compared ignoring case. Any other status shows the server's "msg"
                    // text; if "msg" is missing, the JSONException branch shows the generic error
                    // instead.
                    if (responseObject.has("status") && responseObject.getString("status").equalsIgnoreCase("Success")) {
                        progressDialog.dismiss();
                        JSONArray mainArray = responseObject.getJSONArray("data");
                        if (mainArray.length() != 0) {
                            for (int i = 0; i < mainArray.length(); i++) {
                                JSONObject jsonObject = mainArray.getJSONObject(i);
                                // The placeholder is added only once, before the first service,
                                // and only when the array is not empty. So an empty list yields a
                                // toast and no spinner adapter.
                                if (i == 0) {
                                    serviceSpinnerDAO = new StageSpinnerDAO();
                                    serviceSpinnerDAO.setStageid("0");
                                    serviceSpinnerDAO.setStagename("Select Service");
                                    serviceSpinnerDAOS.add(serviceSpinnerDAO);
                                }
                                serviceSpinnerDAO = new StageSpinnerDAO();
                                // A service row without "serviceid" or "servicename" throws
                                // JSONException, which skips the adapter setup below and shows the
                                // error toast.
                                serviceSpinnerDAO.setStageid(jsonObject.getString("serviceid"));
                                serviceSpinnerDAO.setStagename(jsonObject.getString("servicename"));
                                serviceSpinnerDAOS.add(serviceSpinnerDAO);
                            }
                            serviceSpinnerAdapter = new StageSpinnerAdapter(context, serviceSpinnerDAOS);
                            serviceSpinner.setAdapter(serviceSpinnerAdapter);
                        } else {
                            Toast.makeText(context, "Data Not found", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(context, responseObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    Toast.makeText(context, "Error occured", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                progressDialog.dismiss();
                Toast.makeText(context, "Error occured", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * doInBackground only builds the request and adds it to the Volley queue, then returns at
     * once. The network call runs inside Volley, and the listeners run when Volley delivers the
     * result, which by default is on the main thread. Each execute requests exactly one page.
     */
    public class LoadPageTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            StringRequest postRequest = new StringRequest(com.android.volley.Request.Method.POST,
                    Server.getUrl(), new Response.Listener<String>() {
                // Parsed response, held as a field of the listener rather than a local; it is
                // replaced on each response.
                JSONObject jobj;

                @Override
                public void onResponse(String response) {
                    try {

                        System.out.println("NotExp_RESS :" + response);
                        jobj = new JSONObject(response);
                        if (jobj.has("status") && jobj.getString("status").equalsIgnoreCase("Success")) {

                            JSONArray dataArray = jobj.getJSONArray("data");
                            // For a load-more page, the last element is the null loading row added
                            // in onLoadMore. Once it is removed, the list size equals the position
                            // it held, which is why that size is passed to notifyItemRemoved.
                            if (index != 0) {
                                newLeadListDAOs.remove(newLeadListDAOs.size() - 1);
                                mAdapter.notifyItemRemoved(newLeadListDAOs.size());
                            }

                            progressDialog.dismiss();
                            if (dataArray.length() > 0) {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject dataObject = dataArray.getJSONObject(i);

                                    // The session's activity name is set to the same text once for
                                    // every row parsed.
                                    sessionManager.setActivityName("Service To");

                                    newLeadListDAO = new FinalisedNotExpDAO();
                                    // A JSON null value comes back from getString as the text
                                    // "null", so both that and an empty value are stored as "". A
                                    // missing key throws JSONException instead, which ends the
                                    // loop and goes to pageFailed. Rows already added from this
                                    // page stay in the list.
                                    if (!dataObject.getString("leadid").equalsIgnoreCase("") && !dataObject.getString("leadid").equalsIgnoreCase("null") && dataObject.getString("leadid") != null) {
                                        newLeadListDAO.setLeadid(dataObject.getString("leadid"));
                                    }
                                    else{
                                        newLeadListDAO.setLeadid("");
                                    }
                                    if (!dataObject.getString("leadname").equalsIgnoreCase("") && !dataObject.getString("leadname").equalsIgnoreCase("null") && dataObject.getString("leadname") != null) {
                                        newLeadListDAO.setLeadname(dataObject.getString("leadname"));
                                    }
                                    else{
                                        newLeadListDAO.setLeadname("");
                                    }
                                    if (!dataObject.getString("phone").equalsIgnoreCase("") && !dataObject.getString("phone").equalsIgnoreCase("null") && dataObject.getString("phone") != null) {
                                        newLeadListDAO.setMobileNum(dataObject.getString("phone"));
                                    }
                                    else{
                                        newLeadListDAO.setMobileNum("");
                                    }
                                    if (!dataObject.getString("email").equalsIgnoreCase("") && !dataObject.getString("email").equalsIgnoreCase("null") && dataObject.getString("email") != null) {
                                        newLeadListDAO.setEmail(dataObject.getString("email"));
                                    }
                                    else{
                                        newLeadListDAO.setEmail("");
                                    }
                                    if (!dataObject.getString("message").equalsIgnoreCase("") && !dataObject.getString("message").equalsIgnoreCase("null") && dataObject.getString("message") != null) {
                                        newLeadListDAO.setMessage(dataObject.getString("message"));
                                    }
                                    else{
                                        newLeadListDAO.setMessage("");
                                    }
                                    if (!dataObject.getString("ladd_date").equalsIgnoreCase("") && !dataObject.getString("ladd_date").equalsIgnoreCase("null") && dataObject.getString("ladd_date") != null) {
                                        newLeadListDAO.setLadddate(dataObject.getString("ladd_date"));
                                    }
                                    else{
                                        newLeadListDAO.setLadddate("");
                                    }
                                    if (!dataObject.getString("followup").equalsIgnoreCase("") && !dataObject.getString("followup").equalsIgnoreCase("null") && dataObject.getString("followup") != null) {
                                        newLeadListDAO.setFollowups(dataObject.getString("followup"));
                                    }
                                    else{
                                        newLeadListDAO.setFollowups("");
                                    }

                                    // Turns a 24-hour time into a 12-hour time with a marker. For
                                    // example, "14:05:00" becomes "02:05 PM" in an English locale.
                                    // Text that does not parse throws ParseException, which is
                                    // handled by pageFailed below.
                                    if (!dataObject.getString("dtime").equalsIgnoreCase("") && !dataObject.getString("dtime").equalsIgnoreCase("null") && dataObject.getString("dtime") != null) {
                                        String dTime = dataObject.getString("dtime");
                                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                                        SimpleDateFormat newSdf = new SimpleDateFormat("hh:mm a");
                                        dTime = newSdf.format(sdf.parse(dTime));
                                        newLeadListDAO.setLtime(dTime);
                                    }
                                    else{
                                        newLeadListDAO.setLtime("");
                                    }

                                    if (!dataObject.getString("lstageid").equalsIgnoreCase("") && !dataObject.getString("lstageid").equalsIgnoreCase("null") && dataObject.getString("lstageid") != null) {
                                        newLeadListDAO.setLstageid(dataObject.getString("lstageid"));
                                    }
                                    else{
                                        newLeadListDAO.setLstageid("");
                                    }

                                    if (!dataObject.getString("servicename").equalsIgnoreCase("") && !dataObject.getString("servicename").equalsIgnoreCase("null") && dataObject.getString("servicename") != null) {
                                        newLeadListDAO.setServicename(dataObject.getString("servicename"));
                                    }
                                    else{
                                        newLeadListDAO.setServicename("");
                                    }

                                    // Reformats a year-month-day date into day, short month name
                                    // and year, such as "07-Mar-" followed by the year. Both this
                                    // and todate use the device's default locale for the month
                                    // name.
                                    if (!dataObject.getString("fromdate").equalsIgnoreCase("") && !dataObject.getString("fromdate").equalsIgnoreCase("null") && dataObject.getString("fromdate") != null) {
                                        String fromdate = dataObject.getString("fromdate");
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                        SimpleDateFormat newSdf = new SimpleDateFormat("dd-MMM-" + "yyyy");
                                        fromdate = newSdf.format(sdf.parse(fromdate));
                                        newLeadListDAO.setStartdate(fromdate);
                                    }
                                    else{
                                        newLeadListDAO.setStartdate("");
                                    }

                                    if (!dataObject.getString("todate").equalsIgnoreCase("") && !dataObject.getString("todate").equalsIgnoreCase("null") && dataObject.getString("todate") != null) {
                                        String todate = dataObject.getString("todate");
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                        SimpleDateFormat newSdf = new SimpleDateFormat("dd-MMM-" + "yyyy");
                                        todate = newSdf.format(sdf.parse(todate));
                                        newLeadListDAO.setExpirydate(todate);
                                    }
                                    else{
                                        newLeadListDAO.setExpirydate("");
                                    }
                                    newLeadListDAOs.add(newLeadListDAO);
                                }

                                // The adapter is attached again only while index is 0 and end is
                                // still its starting value of 10. In every other case only the log
                                // line runs, and the notify call after this refreshes the list
                                // either way.
                                if (index == 0 && end == 10) {
                                    rv.setAdapter(mAdapter);
                                } else {
                                    Log.e("index and end", index + "," + end);
                                }
                                mAdapter.notifyDataSetChanged();
                                // Clears the adapter's loading state so that scrolling near the
                                // end can trigger the next load-more.
                                mAdapter.setLoaded();
                            } else {
                                progressDialog.dismiss();
                                mAdapter.notifyDataSetChanged();
                                Toast.makeText(context, "More Data not Found", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // A non-success status is treated like a network failure: the dialog,
                            // loading row and offset are handled by pageFailed.
                            pageFailed();
                            Toast.makeText(context, "Error occured", Toast.LENGTH_LONG).show();
                        }
                    } catch (ParseException e) {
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
                    pageFailed();
                    Toast.makeText(context, "Error occured", Toast.LENGTH_LONG).show();
                }
            }) {


                /** Passing parameters to request */
                @Override
                protected Map<String, String> getParams() {
                    // These values are read from the fields when Volley builds the body, so they
                    // use the count and service_id current at that moment. "to" is always 10, the
                    // same step by which count moves.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "finalisedserviceNotExp");
                    params.put("from", String.valueOf(count));
                    params.put("to", "10");
                    params.put("serviceid", service_id);
                    Log.e("detail_para", params.toString());
                    return params;
                }
            };

            // Allows 30000 milliseconds per attempt, with Volley's default number of retries and
            // backoff multiplier.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Queues the request on the queue returned by VolleyHelper for this context; the
            // listeners above handle whatever result it produces.
            VolleyHelper.getInstance(context).addToRequestQueue(postRequest);
            return null;
        }
    }
}
