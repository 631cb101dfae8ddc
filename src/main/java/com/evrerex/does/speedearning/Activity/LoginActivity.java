/*
 * Signs a user in by email and password through a web API and then opens HomeActivity. onCreate
 * skips the form when a non-empty "username" is already stored; this class writes that value only
 * after a successful login. onClick validates the fields and starts CallDataInBackground. That
 * task reads the fields on the UI thread, posts them in the background, and on success saves the
 * returned id and name in SessionManager and the email as "username".
 */
package com.evrerex.does.speedearning.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evrerex.does.speedearning.R;
import com.evrerex.does.speedearning.Session.SessionManager;
import com.evrerex.does.speedearning.utility.CommonUtility;
import com.evrerex.does.speedearning.utility.WebAPICallingClass;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener{
    Button loginbtn;
    Toolbar mToolbar;
    EditText username,password;
    SessionManager sessionManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String loginid=CommonUtility.getGlobalString(LoginActivity.this,"username");
        // When this redirect runs, the layout is still set, but this activity is finished, so it
        // does not stay beneath HomeActivity.
        if ((loginid!=null) && !loginid.isEmpty()){
            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
            finish();

        }
        setContentView(R.layout.activity_login);


        mToolbar=(Toolbar) findViewById(R.id.toolbar);
        loginbtn=(Button) findViewById(R.id.btn_login);
        username=(EditText) findViewById(R.id.etusername);
        password=(EditText)findViewById(R.id.etpassword);
        sessionManager = new SessionManager(LoginActivity.this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Sign In");
        int titleColor = Color.parseColor("#FFFFFF");
        mToolbar.setTitleTextColor(titleColor);
        loginbtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_login:
                // The checks run in order and stop at the first failure: empty email, empty
                // password, then a password under six characters. For example, a five-character
                // password gets the length error. Only a non-empty email with a password of six or
                // more characters starts the request. The email's format is not checked.
                if (username.getText().toString().length() == 0) {
                    username.requestFocus();
                    username.setError("Enter email");
                    return;
                }
                else if (password.getText().toString().length() == 0) {
                    password.requestFocus();
                    password.setError("Enter Password");
                    return;
                }
                else  if(password.getText().toString().length()<6){
                    password.requestFocus();
                    password.setError("Password length  must be 6 Character");
                    return;

                }else{
                    // A new task object is created on each valid tap, since an AsyncTask instance
                    // can be executed only once.
                    new CallDataInBackground().execute();
                }
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }
    /**
     * Runs the login request. Fields set in onPreExecute on the UI thread are read by
     * doInBackground and onPostExecute.
     */
    class CallDataInBackground extends AsyncTask<String, Void, JSONObject> {
        WebAPICallingClass callApi;
        ProgressDialog dialog;
        HashMap<String, String> postDataParams;
        /**
         * The EditText values are read here, on the UI thread, before doInBackground runs on a
         * worker thread. The posted map carries action "login" plus the entered email and
         * password.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            callApi = new WebAPICallingClass();
            dialog = new ProgressDialog(LoginActivity.this);
            dialog.setMessage("Loading...");
            dialog.show();
            postDataParams = new HashMap<>();
            postDataParams.put("action", "login");
            postDataParams.put("email", username.getText().toString());
            postDataParams.put("password", password.getText().toString());
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // execute() is called with no arguments, so this logs 0.
            Log.i("samuel", String.valueOf(params.length));

            return callApi.performPOSTAPICallingForUser("", postDataParams);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // There are three outcomes. A null result shows "Fail to get response.". An object
            // without "status" shows no toast. An object with "status" has its status text shown
            // as a toast.
            if (result != null) {
                Log.i("samuel", result.toString());
                try {

                    if (result.has("status")) {

                        // Only the exact status "logged-in" counts as success. If sysloginid or
                        // sysloginname is missing, getString throws before the user is stored, and
                        // the catch below shows an error instead of the status.
                        if (result.getString("status").equals("logged-in") ) {
                            // The dialog is dismissed before HomeActivity starts. The isShowing
                            // check at the end prevents a second dismiss.
                            dialog.dismiss();
                            sessionManager.setEmpid(result.getString("sysloginid"));
                            sessionManager.setEmpname(result.getString("sysloginname"));
                            CommonUtility.setGlobalString(LoginActivity.this,"username",postDataParams.get("email"));
                            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        // This runs for every status, success included, so the user always sees
                        // the raw status text. On success it appears after HomeActivity has been
                        // started.
                        CommonUtility.toastAtCenterOfScreen(LoginActivity.this, result.getString("status"));

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtility.toastAtCenterOfScreen(LoginActivity.this, "Error occured");
                }

            } else {
                CommonUtility.toastAtCenterOfScreen(LoginActivity.this, "Fail to get response.");
            }
            // This closes the progress dialog on the null, missing-status, failed-status and JSON
            // error paths. On success it was already dismissed above.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
