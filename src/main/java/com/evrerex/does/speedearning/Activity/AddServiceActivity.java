package com.evrerex.does.speedearning.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.evrerex.does.speedearning.R;
import com.evrerex.does.speedearning.Server.Server;
import com.evrerex.does.speedearning.Session.SessionManager;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen for adding and editing a service. The mode depends only on whether the launching
 * intent carries extras.
 */
public class AddServiceActivity extends AppCompatActivity implements View.OnClickListener{

    LinearLayout btn_sub,btn_update,lay_submit,lay_update;
    Bundle bundle;
    EditText servicenameEt,durationEt,remarkEt;
    Toolbar mToolbar;
    SessionManager sessionManager;
    String Empid="",Service_ID="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_service);
        // Clears the id so the add flow never carries one into a request.
        Service_ID="";
        initialize();
    }

    public void initialize(){
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        servicenameEt=findViewById(R.id.servicenameEt);
        durationEt=findViewById(R.id.durationEt);
        remarkEt=findViewById(R.id.remarkEt);
        btn_sub=findViewById(R.id.btn_sub);
        btn_update=findViewById(R.id.btn_update);
        lay_update=findViewById(R.id.lay_update);
        lay_submit=findViewById(R.id.lay_submit);

        btn_sub.setOnClickListener(this);
        btn_update.setOnClickListener(this);

        sessionManager=new SessionManager(this);
        if(sessionManager!=null){
            if(sessionManager.getEmpid()!=null){
                Empid=sessionManager.getEmpid();
            }
        }

        bundle=getIntent().getExtras();
        // Any extras at all select update mode. Expected keys are ser_id, ser_name, ser_duration
        // and ser_remark. A missing ser_id leaves Service_ID null for the update request.
        if (bundle!=null){
            // Only one button row is visible at a time, so only one of btn_sub or btn_update can
            // be tapped.
            lay_update.setVisibility(View.VISIBLE);
            lay_submit.setVisibility(View.GONE);
            getSupportActionBar().setTitle("Update Service");
            Service_ID=bundle.getString("ser_id");
            servicenameEt.setText(bundle.getString("ser_name"));
            durationEt.setText(bundle.getString("ser_duration"));
            remarkEt.setText(bundle.getString("ser_remark"));
        }else{
            getSupportActionBar().setTitle("Add Service");
            lay_update.setVisibility(View.GONE);
            lay_submit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Add and update share the same rules: name and duration are required, and remark is
        // optional. Duration is only checked for being non-empty, not for being a number.
        if(v==btn_sub){
            if (!servicenameEt.getText().toString().trim().equals("") && (servicenameEt.getText().toString().trim()!= null)){
                if (!durationEt.getText().toString().trim().equals("") && (durationEt.getText().toString().trim()!= null)){
                    sendDetail();
                }else{
                    durationEt.setError("Enter Duration");
                }
            }else{
                servicenameEt.setError("Enter Name");
            }
        }
        if(v==btn_update){
            if (!servicenameEt.getText().toString().trim().equals("") && (servicenameEt.getText().toString().trim()!= null)){
                if (!durationEt.getText().toString().trim().equals("") && (durationEt.getText().toString().trim()!= null)){
                    sendUpdateDetail();
                }else{
                    durationEt.setError("Enter Duration");
                }
            }else{
                servicenameEt.setError("Enter Name");
            }
        }
    }

    /**
     * Posts a new service with action "serviceadd". All values are trimmed before sending.
     */
    public void sendDetail(){
        final ProgressDialog pd;
        pd = new ProgressDialog(this);
        pd.setMessage("Loading.....");
        // Cancelling the dialog does not stop the request, so the toast and navigation below can
        // still happen.
        pd.setCancelable(true);
        RequestParams parms = new RequestParams();
        parms.put("action", "serviceadd");
        parms.put("empid",Empid);
        parms.put("servicename",servicenameEt.getText().toString().trim());
        parms.put("duration",durationEt.getText().toString().trim());
        parms.put("remark",remarkEt.getText().toString().trim());
        Log.e("detail_para", parms.toString());
        Server.post(parms, new Server.ResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                if (!pd.isShowing()) {
                    pd.show();
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d("Add_response.", response.toString());
                try {
                    // Only status "Success" (any case) counts as success. If "msg" is absent, a
                    // JSONException routes to the generic error toast.
                    if (response.has("status") && response.getString("status").equalsIgnoreCase("Success")) {
                        pd.dismiss();
                        Toast.makeText(AddServiceActivity.this,response.getString("msg"), Toast.LENGTH_LONG).show();
                        // Reopens this screen without extras, so it comes back in add mode with
                        // empty fields. The current instance is not finished.
                        Intent intent = new Intent(AddServiceActivity.this,AddServiceActivity.class);
                        startActivity(intent);
                    } else {
                        pd.dismiss();
                        Toast.makeText(AddServiceActivity.this,response.getString("msg"),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    pd.dismiss();
                    Toast.makeText(AddServiceActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                pd.dismiss();
                Log.e("error..is", ".." + responseString.toString());
                Toast.makeText(AddServiceActivity.this, "Error occured", Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Same payload as sendDetail plus serviceid, which comes from the extras that opened this
     * screen.
     */
    public void sendUpdateDetail(){
        final ProgressDialog pd;
        pd = new ProgressDialog(this);
        pd.setMessage("Loading.....");
        pd.setCancelable(true);
        RequestParams parms = new RequestParams();
        parms.put("action","serviceupdate");
        parms.put("empid",Empid);
        parms.put("servicename",servicenameEt.getText().toString().trim());
        parms.put("duration",durationEt.getText().toString().trim());
        parms.put("remark",remarkEt.getText().toString().trim());
        parms.put("serviceid",Service_ID);
        Log.e("detail_para", parms.toString());

        Server.post(parms, new Server.ResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                if (!pd.isShowing()) {
                    pd.show();
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d("Add_response.", response.toString());
                try {
                    if (response.has("status") && response.getString("status").equalsIgnoreCase("Success")) {
                        pd.dismiss();
                        Toast.makeText(AddServiceActivity.this,response.getString("msg"), Toast.LENGTH_LONG).show();
                        // After an update the user goes to the service list instead of staying on
                        // the form.
                        Intent intent = new Intent(AddServiceActivity.this,ServiceListActivity.class);
                        startActivity(intent);
                    } else {
                        pd.dismiss();
                        Toast.makeText(AddServiceActivity.this,response.getString("msg"),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    pd.dismiss();
                    Toast.makeText(AddServiceActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                pd.dismiss();
                Log.e("error..is", ".." + responseString.toString());
                Toast.makeText(AddServiceActivity.this, "Error occured", Toast.LENGTH_LONG).show();

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back and Up both lead to the service list. finishAffinity closes this activity and those
        // below it in the task, so returning here needs a new launch.
        Intent intent = new Intent(AddServiceActivity.this, ServiceListActivity.class);
        startActivity(intent);
        ActivityCompat.finishAffinity(AddServiceActivity.this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Delegates to onBackPressed so Up and Back navigate the same way.
        onBackPressed();
        return false;
    }
}
