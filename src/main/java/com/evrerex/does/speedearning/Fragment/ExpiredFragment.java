/*
 * Shows a paged list of expired finalised-service leads for a service chosen in a spinner, loaded
 * from the server. onCreateView wires the views and calls getServiceData, which fills the spinner.
 * Choosing a real service resets the paging state and runs LoadPageTask, and each load-more from
 * the adapter runs it again with a larger offset. LoadPageTask only queues a Volley POST; the
 * response handler turns each JSON row into a NewLeadListDAO and appends it to newLeadListDAOs,
 * the list the adapter displays. index, end and count are shared by the listeners and the request,
 * and failed page loads go through pageFailed.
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.loopj.android.http.RequestParams;
import com.evrerex.does.speedearning.Adapter.FinalisedExpiredAdapter;
import com.evrerex.does.speedearning.Adapter.ServiceSpinnerAdapter;
import com.evrerex.does.speedearning.Adapter.VolleyHelper;
import com.evrerex.does.speedearning.Custom.CheckConnection;
import com.evrerex.does.speedearning.Dao.NewLeadListDAO;
import com.evrerex.does.speedearning.Dao.ServiceSpinnerDAO;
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

public class ExpiredFragment extends Fragment{
    Context context;
    private FinalisedExpiredAdapter mAdapter;
    /**
     * Backing list shared with the adapter. It is only changed in place (cleared, appended to, a
     * null marker added and removed) and never reassigned, so the adapter always sees this same
     * list.
     */
    private List<NewLeadListDAO> newLeadListDAOs = new ArrayList<>();
    private RecyclerView rv;
    /**
     * Shown for a fresh first-page load and dismissed by the response handler; getServiceData uses
     * its own local dialog instead.
     */
    ProgressDialog progressDialog ;
    NewLeadListDAO newLeadListDAO;
    ArrayList<ServiceSpinnerDAO> serviceSpinnerDAOS;
    ServiceSpinnerAdapter serviceSpinnerAdapter;
    Spinner serviceSpinner;
    ServiceSpinnerDAO  serviceSpinnerDAO;
    SessionManager sessionManager;
    /**
     * index is the list size when a load-more started, or 0 for a fresh load, and tells the
     * response handler whether a trailing null marker must be removed. count is the row offset
     * sent as "from" and steps by 10 per page: 0, 10, 20. end is index plus 10 and is only read
     * when deciding whether to set the adapter again.
     */
    private int index=0, end=10, count=0;
    /**
     * service_id starts empty and is set from the spinner; getParams reads it when the request is
     * sent.
     */
    String service_id="", service_name="";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_expired, container, false);
        context=getActivity();
        // Not cancelable, so it stays up until the response handler dismisses it or it is passed
        // to CommonUtility.endFailedPage on failure.
        progressDialog=new ProgressDialog(context);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);
        sessionManager=new SessionManager(context);
        rv = (RecyclerView) rootView.findViewById(R.id.recycler_appointment);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        rv.setLayoutManager(llm);
        serviceSpinner= (Spinner) rootView.findViewById(R.id.serviceSpinner);
        serviceSpinnerDAOS = new ArrayList<ServiceSpinnerDAO>();
        // The adapter receives the RecyclerView and the shared list, and the load-more listener is
        // registered on it next.
        mAdapter = new FinalisedExpiredAdapter(rv, newLeadListDAOs, context);
        rv.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A null marker is appended and its insert is reported at its own position: with
                // 10 rows the marker sits at position 10.
                newLeadListDAOs.add(null);
                mAdapter.notifyItemInserted(newLeadListDAOs.size() - 1);
                // Posting defers the rest to a later message on the main looper, so the marker
                // insert is dispatched before the next page is requested.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {

                        // index counts the marker, so it is non-zero on every load-more. Trace: 10
                        // rows plus the marker gives index 11 and end 21, and count goes from 0 to
                        // 10, so the server is asked for rows starting at offset 10.
                        index = newLeadListDAOs.size();
                        end = index + 10;
                        count=count+10;
                        if(CheckConnection.haveNetworkConnection(context))
                        {
                            new LoadPageTask().execute();

                        }
                        else {
                            Toast.makeText(context, "Network is not available", Toast.LENGTH_LONG).show();
                            // With no network the page fails at once; if endFailedPage returns
                            // true, count falls back by 10 and the next attempt asks for the same
                            // offset.
                            pageFailed();
                        }
                    }

                });
            }
        });
        serviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // position indexes serviceSpinnerDAOS, the same list given to the spinner adapter,
                // so position 0 is the "Select Service" entry.
                service_name=serviceSpinnerDAOS.get(position).getServicename();
                service_id=serviceSpinnerDAOS.get(position).getServiceid();
                Log.d("Service hai",".."+service_id);
                if (CheckConnection.haveNetworkConnection(context)) {
                    // The placeholder id "0" and an empty id are skipped. That also covers the
                    // position-0 selection a Spinner reports once its adapter is set, so nothing
                    // loads until a real service is chosen, and the previous rows stay on screen.
                    if(!service_id.equalsIgnoreCase("0") && !service_id.equalsIgnoreCase("")) {
                        // index 0 tells the response handler there is no marker to remove, and
                        // count 0 restarts at the first row. The list is cleared before the dialog
                        // shows, so the old service's rows disappear.
                        index=0;
                        count=0;
                        newLeadListDAOs.clear();
                        mAdapter.notifyDataSetChanged();
                        progressDialog.show();
                        new LoadPageTask().execute();  //getting expired service data
                    }

                }
                else
                    Toast.makeText(context, "Network is not available", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The selection listener is already in place before getServiceData fills the spinner.
        if (CheckConnection.haveNetworkConnection(context))
            getServiceData(); //For getting Service id and name and Service name will fill in to spinner
        else
            Toast.makeText(context, "Network is not available", Toast.LENGTH_LONG).show();

        return rootView;


    }
    /**
     * doInBackground only builds and queues the request and returns null. The real work runs in
     * the Volley callbacks, which Volley delivers on the main thread, so they can touch the views
     * and the shared list.
     */
    public class LoadPageTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            StringRequest request=new StringRequest(Request.Method.POST, Server.getUrl(), new Response.Listener<String>()
            {
                JSONObject jsonResponse;
                @Override
                public void onResponse(String res) {
                    try {
                        System.out.println("Exp_RESS :" + res);
                        // A body that is not a JSON object throws JSONException, which leads to
                        // pageFailed.
                        jsonResponse=new JSONObject(res);

                        // A missing status or any value other than "Success" ends in pageFailed
                        // and an error toast.
                        if(jsonResponse.has("status") && jsonResponse.getString("status").equalsIgnoreCase("Success")) {

                            JSONArray array=jsonResponse.getJSONArray("data");

                            // After the removal, size equals the marker's old position, so
                            // notifyItemRemoved names it: size 11 drops to 10 and position 10 is
                            // removed.
                            if(index!=0) {
                                newLeadListDAOs.remove(newLeadListDAOs.size() - 1);
                                mAdapter.notifyItemRemoved(newLeadListDAOs.size());
                            }
                            progressDialog.dismiss();
                            // An empty page only dismisses the dialog, refreshes the list and
                            // shows a toast, and count keeps its advanced value.
                            if (array.length()>0) {
                                for (int i = 0; i <array.length(); i++) {
                                    JSONObject exp=array.getJSONObject(i);
                                    sessionManager.setActivityName("Service To");
                                    newLeadListDAO = new NewLeadListDAO();
                                    // On Android's org.json, getString throws JSONException for a
                                    // missing key and returns the text "null" for a JSON null.
                                    // Empty text and "null" both become "". A missing key ends the
                                    // whole page in pageFailed, and rows appended earlier in the
                                    // loop stay in the list.
                                    if (exp.getString("leadid") != null && !exp.getString("leadid").equalsIgnoreCase("") && !exp.getString("leadid").equalsIgnoreCase("null")) {
                                        newLeadListDAO.setLeadid(exp.getString("leadid"));
                                    } else {
                                        newLeadListDAO.setLeadid("");
                                    }
                                    if (exp.getString("leadname") != null && !exp.getString("leadname").equalsIgnoreCase("") && !exp.getString("leadname").equalsIgnoreCase("null")) {
                                        newLeadListDAO.setLeadname(exp.getString("leadname"));
                                    } else {
                                        newLeadListDAO.setLeadname("");
                                    }
                                    if (exp.getString("phone") != null && !exp.getString("phone").equalsIgnoreCase("") && !exp.getString("phone").equalsIgnoreCase("null")) {
                                        newLeadListDAO.setMobileNum(exp.getString("phone"));
                                    } else {
                                        newLeadListDAO.setMobileNum("");
                                    }
                                    if (exp.getString("email") != null && !exp.getString("email").equalsIgnoreCase("") && !exp.getString("email").equalsIgnoreCase("null")) {
                                        newLeadListDAO.setEmail(exp.getString("email"));
                                    } else {
                                        newLeadListDAO.setEmail("");
                                    }
                                    if (exp.getString("message") != null && !exp.getString("message").equalsIgnoreCase("") && !exp.getString("message").equalsIgnoreCase("null")) {
                                        newLeadListDAO.setMessage(exp.getString("message"));
                                    } else {
                                        newLeadListDAO.setMessage("");
                                    }
                                    if (exp.getString("ladd_date") != null && !exp.getString("ladd_date").equalsIgnoreCase("") && !exp.getString("ladd_date").equalsIgnoreCase("null")) {
                                        newLeadListDAO.setLadddate(exp.getString("ladd_date"));
                                    } else {
                                        newLeadListDAO.setLadddate("");
                                    }
                                    if (exp.getString("followup") != null && !exp.getString("followup").equalsIgnoreCase("") && !exp.getString("followup").equalsIgnoreCase("null")) {
                                        newLeadListDAO.setFollowups(exp.getString("followup"));
                                    } else {
                                        newLeadListDAO.setFollowups("");
                                    }
                                    if (exp.getString("dtime") != null && !exp.getString("dtime").equalsIgnoreCase("") && !exp.getString("dtime").equalsIgnoreCase("null")) {
                                        // dtime is changed from 24-hour to 12-hour form, for
                                        // example "14:30:00" becomes "02:30 PM". The formats use
                                        // the device's default locale, so the AM/PM text follows
                                        // it. Text that does not parse throws ParseException,
                                        // which leads to pageFailed.
                                        String time = exp.getString("dtime");
                                        SimpleDateFormat inFormat = new SimpleDateFormat("HH:mm:ss");
                                        SimpleDateFormat outFormat = new SimpleDateFormat("hh:mm a");
                                        java.util.Date date1 = inFormat.parse(time);
                                        String output = outFormat.format(date1);
                                        newLeadListDAO.setLtime(output);

                                    } else {
                                        newLeadListDAO.setLtime("");
                                    }
                                    if (exp.getString("lstageid") != null && !exp.getString("lstageid").equalsIgnoreCase("") && !exp.getString("lstageid").equalsIgnoreCase("null")) {
                                        newLeadListDAO.setLstageid(exp.getString("lstageid"));
                                    } else {
                                        newLeadListDAO.setLstageid("");
                                    }
                                    if (exp.getString("servicename") != null && !exp.getString("servicename").equalsIgnoreCase("") && !exp.getString("servicename").equalsIgnoreCase("null")) {
                                        newLeadListDAO.setServicename(exp.getString("servicename"));
                                    } else {
                                        newLeadListDAO.setServicename("");
                                    }
                                    if (exp.getString("fromdate") != null && !exp.getString("fromdate").equalsIgnoreCase("") && !exp.getString("fromdate").equalsIgnoreCase("null")) {
                                        // The date is rewritten from yyyy-MM-dd to day,
                                        // abbreviated month name and year joined by dashes. The
                                        // month name follows the default locale. todate below gets
                                        // the same treatment for the expiry date.
                                        String fromdate = exp.getString("fromdate");
                                        SimpleDateFormat inFormat1 = new SimpleDateFormat("yyyy-MM-dd");
                                        SimpleDateFormat outFormat1 = new SimpleDateFormat("dd-MMM-yyyy");
                                        java.util.Date date1 = inFormat1.parse(fromdate);
                                        String fromdates = outFormat1.format(date1);
                                        newLeadListDAO.setStartdate(fromdates);

                                    } else {
                                        newLeadListDAO.setStartdate("");
                                    }
                                    if (exp.getString("todate") != null && !exp.getString("todate").equalsIgnoreCase("") && !exp.getString("todate").equalsIgnoreCase("null")) {
                                        String todate = exp.getString("todate");
                                        SimpleDateFormat inFormat1 = new SimpleDateFormat("yyyy-MM-dd");
                                        SimpleDateFormat outFormat1 = new SimpleDateFormat("dd-MMM-yyyy");
                                        java.util.Date date1 = inFormat1.parse(todate);
                                        String todates = outFormat1.format(date1);
                                        newLeadListDAO.setExpirydate(todates);

                                    } else {
                                        newLeadListDAO.setExpirydate("");

                                    }
                                    newLeadListDAOs.add(newLeadListDAO);

                                }
                                // The adapter is set again only when index is 0 and end still
                                // holds 10. end is not reset by a spinner selection, so after any
                                // load-more, later fresh loads log the pair instead. In both cases
                                // notifyDataSetChanged refreshes the list.
                                if(index==0 && end==10)
                                    rv.setAdapter(mAdapter);

                                else
                                    Log.e("index and end", index +","+end);
                                mAdapter.notifyDataSetChanged();
                                mAdapter.setLoaded();
                            } else {
                                progressDialog.dismiss();
                                mAdapter.notifyDataSetChanged();
                                Toast.makeText(context, "More Data not Found", Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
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
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP errors end the page the same way as a bad response, and an
                    // error toast follows.
                    pageFailed();
                    Toast.makeText(context, "Error occured", Toast.LENGTH_LONG).show();
                }
            }){

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action" ,"finalisedserviceExp");
                    params.put("from",String.valueOf(count));
                    params.put("to","10");
                    params.put("serviceid",service_id);
                    Log.e("detail_para", params.toString());
                    return params;
                }
            };
            // Each attempt waits up to 30 seconds, with Volley's default retry count and backoff
            // multiplier.
            request.setRetryPolicy(new DefaultRetryPolicy(30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleyHelper.getInstance(context).addToRequestQueue(request);


            return null;
        }
    }
    /** Ends a request that brought no page; the offset goes back to a page that did not come. */
    private void pageFailed() {
        // The helper receives the dialog, the shared list, the adapter, the RecyclerView and a
        // callback that calls setLoaded. Only a true result rolls count back.
        if (CommonUtility.endFailedPage(progressDialog, newLeadListDAOs, mAdapter, rv, new Runnable() {
            @Override
            public void run() {
                mAdapter.setLoaded();
            }
        })) {
            count = count - 10;
        }
    }

    /**
     * Posts action "service_list" through Server.post. The local dialog hides the field of the
     * same name, so the page-load dialog is left alone.
     */
    public void getServiceData()
    {
        final ProgressDialog progressDialog=new ProgressDialog(context);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);


        RequestParams params=new RequestParams();
        params.put("action", "service_list");
        Log.e("para", params.toString());
        Server.post(params, new Server.ResponseHandler(){
            @Override
            public void onStart() {
                super.onStart();
                // Shown only if it is not already showing.
                if (!progressDialog.isShowing())
                    progressDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Log.d("success", response.toString());
                try {
                    if (response.has("status") && response.getString("status").equalsIgnoreCase("Success")) {


                        progressDialog.dismiss();
                        JSONArray array=response.getJSONArray("data");

                        if(array.length()!=0){
                            for(int i=0;i<array.length();i++) {
                                JSONObject object = array.getJSONObject(i);

                                // The "Select Service" placeholder with id "0" is added just
                                // before the first real row. It only appears when the array is
                                // non-empty, and it is what the selection listener skips.
                                if (i == 0) {
                                    serviceSpinnerDAO = new ServiceSpinnerDAO();
                                    serviceSpinnerDAO.setServiceid("0");
                                    serviceSpinnerDAO.setServicename("Select Service");
                                    serviceSpinnerDAO.setDuration("0");
                                    serviceSpinnerDAOS.add(serviceSpinnerDAO);
                                }
                                serviceSpinnerDAO = new ServiceSpinnerDAO();
                                serviceSpinnerDAO.setServiceid(object.getString("serviceid"));
                                serviceSpinnerDAO.setServicename(object.getString("servicename"));
                                serviceSpinnerDAO.setDuration(object.getString("duration"));
                                serviceSpinnerDAOS.add(serviceSpinnerDAO);
                            }

                            // The spinner adapter is built once, after every row including the
                            // placeholder is in serviceSpinnerDAOS.
                            serviceSpinnerAdapter = new ServiceSpinnerAdapter(context,serviceSpinnerDAOS);
                            serviceSpinner.setAdapter(serviceSpinnerAdapter);

                        }
                        else {
                            // With no services no adapter is set and the spinner stays empty. The
                            // dialog was already dismissed above.
                            Toast.makeText(context, "Data Not found", Toast.LENGTH_LONG).show();
                        }

                    }
                    else{
                        progressDialog.dismiss();
                        // Shows the server's "msg" text. If that key is missing, getString throws,
                        // and the catch below shows the generic error instead.
                        Toast.makeText(context, response.getString("msg"), Toast.LENGTH_LONG).show();

                    }

                } catch (JSONException e) {
                    progressDialog.dismiss();
                    Toast.makeText(context, "Error occured", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);

                // A failed request dismisses the local dialog and leaves the spinner without an
                // adapter.
                progressDialog.dismiss();
                Toast.makeText(context, "Error occured", Toast.LENGTH_LONG).show();

            }
        });

    }
}
