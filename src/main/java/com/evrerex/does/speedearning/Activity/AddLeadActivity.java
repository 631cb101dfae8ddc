package com.evrerex.does.speedearning.Activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.evrerex.does.speedearning.R;
import com.evrerex.does.speedearning.Server.Server;
import com.evrerex.does.speedearning.Session.SessionManager;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lead entry form. It checks the fields, posts them with action "addlead", and on success opens a
 * fresh copy of itself so the form starts blank.
 */
public class AddLeadActivity extends AppCompatActivity implements View.OnClickListener{

    EditText name,email,ldate,mobile,message;
    ImageView img_cal2;
    LinearLayout btn_sub,lay_submit;
    private int mYear;
    private int mMonth;
    private int mDay;
    String date_Send = "";
    SimpleDateFormat sdf;
    private String formattedDate,deviceid="";
    private Toolbar mToolbar;
    private String Empid="";
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_lead);
        init();
    }

    public void init(){
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Add Leads");
        int textColor = Color.parseColor("#FFFFFF");
        mToolbar.setTitleTextColor(textColor);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        btn_sub=findViewById(R.id.btn_sub);
        lay_submit=findViewById(R.id.lay_submit);
        name=findViewById(R.id.name);
        email=findViewById(R.id.email);
        ldate=findViewById(R.id.ldate);
        mobile=findViewById(R.id.mobile);
        message=findViewById(R.id.message);
        img_cal2=findViewById(R.id.img_cal2);
        // The date text field can't be edited, so a lead date can only come from the picker via
        // the calendar icon.
        ldate.setEnabled(false);
        img_cal2.setOnClickListener(this);
        btn_sub.setOnClickListener(this);
        Calendar calendar = Calendar.getInstance();
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formattedDate = sdf.format(calendar.getTime());
        sessionManager=new SessionManager(this);
        // Empid stays "" when the session holds no employee id, and is sent as is.
        if(sessionManager!=null){
            if(sessionManager.getEmpid()!=null){
                Empid=sessionManager.getEmpid();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v==img_cal2 || v==ldate){
            setCalendar();
        }
        if (v==btn_sub){
            // Fields are checked in this order: name, email, mobile, date. Only the first failing
            // field gets an error, and nothing is sent until all pass.
            if (!name.getText().toString().trim().equals("") && (name.getText().toString().trim()!= null)){
                // Email is optional: empty passes, otherwise it must match isValidEmail.
                if(email.getText().toString().trim().equalsIgnoreCase("")|| (!email.getText().toString().trim().equals("") && isValidEmail(email.getText().toString().trim()))){
                    if(!mobile.getText().toString().trim().equals("") && (mobile.getText().toString().trim()!= null)){
                        if(!ldate.getText().toString().trim().equals("") && (ldate.getText().toString().trim()!= null)){
                            sendDetail();
                        }else{
                            ldate.setError("Select Lead Date");
                        }
                    }else{
                        mobile.setError("Enter Mobile No.");
                    }
                }else{
                    email.setError("Invalid Email");
                }
            }else{
                name.setError("Enter Name");
            }
        }
    }

    private boolean isValidEmail(String email) {
        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public void setCalendar() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // DatePicker months are 0-based, hence the +1. The display text and the
                        // sent value differ in order and separators, and neither is zero-padded:
                        // month index 2, day 5 gives "5 / 3 / year" shown and "year-3-5" sent.
                        String date = dayOfMonth + " / " + (monthOfYear + 1) + " / " + year;
                        date_Send = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        ldate.setText(date);
                    }
                }, mYear, mMonth, mDay);
        // Capping at one second before now blocks future days while still allowing today.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();
    }

    /**
     * Field text is sent untrimmed, although validation trimmed it. The lead date sent is
     * date_Send, not the displayed text.
     */
    public void sendDetail() {
        final ProgressDialog pd;
        pd = new ProgressDialog(this);
        pd.setMessage("Loading.....");
        // Cancelling the dialog only hides it. The request keeps running and its callbacks still
        // fire.
        pd.setCancelable(true);
        RequestParams parms = new RequestParams();
        parms.put("action", "addlead");
        parms.put("empid",Empid);
        parms.put("deviceid",deviceid);
        parms.put("ldate", date_Send);
        parms.put("name",name.getText().toString());
        parms.put("email",email.getText().toString());
        parms.put("mobile",mobile.getText().toString());
        parms.put("message",message.getText().toString());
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
                Log.d("response.", response.toString());
                try {
                    // Success needs status equal to "Success", ignoring case. A missing "msg" key
                    // throws JSONException and ends in the generic error toast.
                    if (response.has("status") && response.getString("status").equalsIgnoreCase("Success")) {
                        pd.dismiss();
                        Toast.makeText(AddLeadActivity.this,response.getString("msg"), Toast.LENGTH_LONG).show();
                        // This instance is not finished, so it stays under the new blank form in
                        // the back stack.
                        Intent intent = new Intent(AddLeadActivity.this,AddLeadActivity.class);
                        startActivity(intent);
                    } else {
                        pd.dismiss();
                        Toast.makeText(AddLeadActivity.this,response.getString("msg"),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    pd.dismiss();
                    Toast.makeText(AddLeadActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                pd.dismiss();
                Log.e("error..is", ".." + responseString.toString());
                Toast.makeText(AddLeadActivity.this, "Error occured", Toast.LENGTH_LONG).show();

            }
        });
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and those below it in the task, leaving HomeActivity
        // as the screen to return to.
        Intent intent = new Intent(AddLeadActivity.this, HomeActivity.class);
        startActivity(intent);
        ActivityCompat.finishAffinity(AddLeadActivity.this);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation reuses the back behaviour, so both lead to the same screen.
        onBackPressed();
        return false;
    }
}
