/*
 * Shows a list of lead cards fetched from the server and lets the user act on each lead or on a
 * group of them. On create it posts a list request, inflates one card per returned lead and wires
 * call, SMS, WhatsApp, detail and service buttons on each card. Two comma-prefixed id lists kept
 * in SessionManager carry state between steps: every loaded id goes into one, and ticked cards go
 * into the other. The notify button reads one of the lists, chosen by the options menu, and opens
 * a popup that posts a message for those ids. The service popup loads a service list into a
 * spinner, works out an end date from the chosen start date and the service's duration in days,
 * and posts the choice. After a successful post the activity starts a new copy of itself, so the
 * list loads again.
 */
package com.evrerex.does.speedearning.Activity;

import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.READ_CALL_LOG;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.evrerex.does.speedearning.Adapter.ServiceSpinnerAdapter;
import com.evrerex.does.speedearning.Custom.CallRecord;
import com.evrerex.does.speedearning.Custom.CheckConnection;
import com.evrerex.does.speedearning.Dao.ServiceSpinnerDAO;
import com.evrerex.does.speedearning.R;
import com.evrerex.does.speedearning.Server.Server;
import com.evrerex.does.speedearning.Session.SessionManager;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the notify button through onClick. Every other control gets its own anonymous listener,
 * either while cards are built or while a popup is set up.
 */
public class FinalizeActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout notiLayout;
    private LinearLayout leadCardsLayout,attendaceLayout;
    private TextView notiTotalTv,notiCheckTv,dateTv;
    private Button notiButton;
    private Toolbar mToolbar;
    /**
     * Number of cards built from the last successful list response. It fills notiTotalTv, and in
     * all-leads mode it also fills the checked count.
     */
    private int totalCount = 0;
    /**
     * Count of currently ticked card checkboxes. Only the checkbox listener changes it, adding one
     * on tick and taking one away on untick.
     */
    private int checkCount = 0;
    /**
     * Selects which id list the notify button sends. 1 means every loaded lead (menu_all) and 0
     * means only ticked leads (menu_some). It starts at 0.
     */
    private int checkNoti = 0;
    /**
     * Empid is filled from the session in initialize and is sent as empid with a service choice.
     * It stays "" when the session returns null.
     */
    String Empid = "",deviceId="";
    /**
     * Set by onClick just before notificationPopup opens, and read later by sendNotificationData
     * as the leadids parameter.
     */
    private String NotiIds = "";
    EditText messageEt;
    View promptView;
    private AlertDialog alertDialog;
    SessionManager sessionManager;

    /**
     * Set by the spinner listener in servicePopup. An id of "0" or "" blocks sending, and duration
     * is later parsed as a whole number of days.
     */
    String service_id="",service_name="",duration="";
    ServiceSpinnerDAO serviceSpinnerDAO;
    Spinner serviceSpinner;
    /**
     * Rebuilt empty on each servicePopup and then filled by getServiceData. The spinner adapter is
     * built from this same list, so a spinner position indexes straight into it.
     */
    ArrayList<ServiceSpinnerDAO> serviceSpinnerDAOS;
    ServiceSpinnerAdapter serviceSpinnerAdapter;
    /**
     * A fresh recorder is built on every call tap, replacing the previous one in this field.
     */
    public CallRecord callRecord;
    /**
     * Today's year, month and day, captured on each date-field tap and used as the picker's
     * starting date.
     */
    int mYear, mMonth, mDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initialize runs, because every findViewById there looks up
        // views in it.
        setContentView(R.layout.activity_finalize);
        initialize();
    }

    public void initialize() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar has to be installed as the action bar first, otherwise getSupportActionBar
        // would have no bar to return.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Finalized Leads");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sessionManager = new SessionManager(this);
        if (sessionManager != null) {
            String id = sessionManager.getEmpid();
            if (id != null) {
                Empid = id;
            }}
        dateTv = (TextView) findViewById(R.id.dateTv);
        attendaceLayout= (LinearLayout) findViewById(R.id.attendaceLayout);
        notiTotalTv = (TextView) findViewById(R.id.notiTotalTv);
        notiCheckTv = (TextView) findViewById(R.id.notiCheckTv);
        notiLayout= (LinearLayout)findViewById(R.id.notiLayout);
        notiButton= (Button) findViewById(R.id.notiButton);
        Date c = Calendar.getInstance().getTime();
        // The header date uses day, short month name and four-digit year, in the device's default
        // locale.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        String formattedDate = df.format(c);
        dateTv.setText( formattedDate);

        notiButton.setOnClickListener(this);
        // The lead list is requested only when a connection is reported. Otherwise the card area
        // stays empty and a toast is shown.
        if (CheckConnection.haveNetworkConnection(this /* Activity context */)) {
            getLeadData();
        } else {
            Toast.makeText(this, "Network is not available", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the list request and, on success, builds one card per lead inside myStdLayout and
     * records every lead id in the session. In this class it is called only from initialize, so
     * the cards are added once per activity instance and existing children are never removed.
     */
    public void getLeadData() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        // Cancelable, so the user can dismiss the spinner with back while the request is still
        // running.
        progressDialog.setCancelable(true);
        RequestParams params = new RequestParams();
        params.put("action","finaliseleadlist");
        // Asks for leads at stage 2 only. Each card also shows its own lstageid, and the call
        // button stores that value.
        params.put("lstageid","2");
        Log.e("para", params.toString());
        Server.post(params,new Server.ResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d("success_student_res ", response.toString());
                try {
                    JSONArray jsonArray;
                    // The status match ignores case. Any other status, or no status at all, goes
                    // to the else branch, which shows the server's msg text.
                    if (response.has("status") && response.getString("status").equalsIgnoreCase("Success")) {
                        jsonArray = response.getJSONArray("data");
                        // Both id lists are cleared before the cards are rebuilt, so they hold
                        // only ids from this response, and none after an empty one.
                        sessionManager.setLeadIds("");
                        sessionManager.setLeadIdsAll("");
                        if (jsonArray.length() >0) {
                            // Taken before the loop, so the total is set even if a later card
                            // fails and stops the loop.
                            totalCount = jsonArray.length();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                sessionManager.setActivityName("Finalized Lead");
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Looked up again on each pass. The same view is returned every
                                // time, and it is also kept in the field for the options menu.
                                leadCardsLayout = (LinearLayout) findViewById(R.id.myStdLayout);
                                // Inflated with no parent, so the root gets no layout params from
                                // a container. The next line sets full width and wrapped height
                                // explicitly.
                                final LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.lead_card_row, null);
                                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                final TextView leadIdTv= (TextView) linearLayout.findViewById(R.id.leadIdTv);
                                final TextView lstageIdTv= (TextView) linearLayout.findViewById(R.id.lstateIdTv);
                                final TextView nameTv= (TextView) linearLayout.findViewById(R.id.name);
                                final TextView contactTv= (TextView) linearLayout.findViewById(R.id.contact);
                                final TextView emailTv= (TextView) linearLayout.findViewById(R.id.email);
                                final TextView descTv= (TextView) linearLayout.findViewById(R.id.desc);
                                final TextView followTv= (TextView) linearLayout.findViewById(R.id.follow);
                                final TextView appoinDateTv= (TextView) linearLayout.findViewById(R.id.appoin_date);
                                final TextView appoinTimeTv= (TextView) linearLayout.findViewById(R.id.appoin_time);
                                final ImageView callIv= (ImageView) linearLayout.findViewById(R.id.call);
                                final ImageView message= (ImageView) linearLayout.findViewById(R.id.message);
                                final ImageView info= (ImageView) linearLayout.findViewById(R.id.info);
                                final ImageView mail= (ImageView) linearLayout.findViewById(R.id.mail);
                                final ImageView whatsup= (ImageView) linearLayout.findViewById(R.id.whatsup);

                                CheckBox checkbox=(CheckBox) linearLayout.findViewById(R.id.checkbox);
                                LinearLayout lay_card=(LinearLayout) linearLayout.findViewById(R.id.lay_card);

                                // Every field follows the same pattern: show the value unless it
                                // is empty or the text "null". Android's JSONObject.getString
                                // returns "null" for a JSON null, so such fields show blank. A
                                // missing key throws JSONException, which ends the whole loop in
                                // the catch below.
                                if (!jsonObject.getString("leadid").equalsIgnoreCase("") && !jsonObject.getString("leadid").equalsIgnoreCase("null") && jsonObject.getString("leadid") != null) {
                                    leadIdTv.setText(jsonObject.getString("leadid"));
                                    String someIds = "";
                                    // Each id is appended after a comma, so the list always starts
                                    // with one. For example, ids 5 and then 9 give ",5,9". onClick
                                    // later removes the first comma.
                                    someIds = sessionManager.getLeadIdsAll() + "," +jsonObject.getString("leadid");
                                    sessionManager.setLeadIdsAll(someIds);
                                } else {
                                    leadIdTv.setText("");
                                }
                                if (!jsonObject.getString("leadname").equalsIgnoreCase("") && !jsonObject.getString("leadname").equalsIgnoreCase("null") && jsonObject.getString("leadname") != null) {
                                    nameTv.setText(jsonObject.getString("leadname"));
                                }
                                else
                                {
                                    nameTv.setText("");
                                }
                                if (!jsonObject.getString("phone").equalsIgnoreCase("") && !jsonObject.getString("phone").equalsIgnoreCase("null") && jsonObject.getString("phone") != null) {
                                    contactTv.setText(jsonObject.getString("phone"));
                                }
                                else
                                {
                                    contactTv.setText("");
                                }
                                if (!jsonObject.getString("email").equalsIgnoreCase("") && !jsonObject.getString("email").equalsIgnoreCase("null") && jsonObject.getString("email") != null) {
                                    emailTv.setText(jsonObject.getString("email"));
                                }
                                else
                                {
                                    emailTv.setText("");
                                }
                                if (!jsonObject.getString("message").equalsIgnoreCase("") && !jsonObject.getString("message").equalsIgnoreCase("null") && jsonObject.getString("message") != null) {
                                    descTv.setText(jsonObject.getString("message"));
                                }
                                else
                                {
                                    descTv.setText("");
                                }
                                if (!jsonObject.getString("ladd_date").equalsIgnoreCase("") && !jsonObject.getString("ladd_date").equalsIgnoreCase("null") && jsonObject.getString("ladd_date") != null) {
                                    appoinDateTv.setText(jsonObject.getString("ladd_date"));
                                }
                                else
                                {
                                    appoinDateTv.setText("");
                                }
                                if (!jsonObject.getString("followup").equalsIgnoreCase("") && !jsonObject.getString("followup").equalsIgnoreCase("null") && jsonObject.getString("followup") != null) {
                                    followTv.setText(jsonObject.getString("followup"));
                                }
                                else
                                {
                                    followTv.setText("");
                                }
                                // Converts a 24-hour time into 12-hour form with a marker, so
                                // "14:30:00" shows as "02:30 PM". The marker text depends on the
                                // locale. Text that does not fit HH:mm:ss throws ParseException,
                                // which ends the loop.
                                if (!jsonObject.getString("dtime").equalsIgnoreCase("") && !jsonObject.getString("dtime").equalsIgnoreCase("null") && jsonObject.getString("dtime") != null) {
                                    String _24HourTime = jsonObject.getString("dtime");
                                    SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm:ss");
                                    SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");
                                    Date _24HourDt = _24HourSDF.parse(_24HourTime);
                                    appoinTimeTv.setText(_12HourSDF.format(_24HourDt));
                                }
                                else
                                {
                                    appoinTimeTv.setText("");
                                }
                                if (!jsonObject.getString("lstageid").equalsIgnoreCase("") && !jsonObject.getString("lstageid").equalsIgnoreCase("null") && jsonObject.getString("lstageid") != null) {
                                    lstageIdTv.setText(jsonObject.getString("lstageid"));
                                }
                                else
                                {
                                    lstageIdTv.setText("");
                                }
                                // The id is read from the card's text view at tap time, stored as
                                // the enquiry id in the session, and then the detail screen is
                                // opened. A card with no lead id stores "".
                                lay_card.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent=new Intent(FinalizeActivity.this,EnquiryDetailActivity.class);
                                        String enqid = leadIdTv.getText().toString();
                                        sessionManager.setEnquiryid(enqid);
                                        startActivity(intent);
                                    }
                                });
                                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        CheckBox cb = (CheckBox) buttonView;
                                        // A tick appends ",id" to the selected list. For example,
                                        // ticking 7 and then 3 on an empty list gives ",7,3". The
                                        // visible count is refreshed at the same time.
                                        if (cb.isChecked()) {
                                            String someIds = "";
                                            someIds = sessionManager.getLeadIds() + "," + leadIdTv.getText().toString();
                                            sessionManager.setLeadIds(someIds);
                                            checkCount++;
                                            notiCheckTv.setText(String.valueOf(checkCount));
                                        } else {
                                            String someIds = "";
                                            // Unchecking removes the whole entry ",<id>" from the
                                            // stored list. For example, ",1,12" with card 1
                                            // unchecked becomes ",12". checkCount drops by one to
                                            // stay in step with the ticked boxes.
                                            someIds = (sessionManager.getLeadIds() + ",").replace("," + leadIdTv.getText().toString() + ",", ",");
                                            someIds = someIds.substring(0, someIds.length() - 1);
                                            sessionManager.setLeadIds(someIds);
                                            checkCount--;
                                            notiCheckTv.setText(String.valueOf(checkCount));
                                        }
                                    }
                                });
                                callIv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // If any of the seven permissions is missing, the tap only
                                        // asks for them all. The call itself starts on a later
                                        // tap, once every permission is granted.
                                        if(!checkIfAlreadyhavePermission()){
                                            requestForSpecificPermission();
                                        }else {

                                            String enqid = leadIdTv.getText().toString();
                                            String lstageid = lstageIdTv.getText().toString();
                                            // The lead id and stage are stored in the session
                                            // before dialing, so they are available once the call
                                            // starts.
                                            sessionManager.setCallEnquiryid(enqid);
                                            sessionManager.setLstage(lstageid);
                                            String contactNo = contactTv.getText().toString();
                                            // ACTION_CALL dials straight away without a
                                            // confirmation screen, which is why CALL_PHONE is
                                            // among the checked permissions.
                                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                                            callIntent.setData(Uri.parse("tel:" + contactNo));
                                            // A new recorder is built for each call, using a fixed
                                            // file name, a fixed directory name and the
                                            // voice-communication audio source. Its receiver is
                                            // started before the dial intent, so it is already
                                            // running when the call begins.
                                            callRecord = new CallRecord.Builder(FinalizeActivity.this)
                                                    .setRecordFileName("SpeedReco")
                                                    .setRecordDirName("SpeedEarnRecording")
                                                    .setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION)
                                                    .setShowSeed(true)
                                                    .build();
                                            Log.e("record..", "..");
                                            callRecord.startCallReceiver();
                                            startActivity(callIntent);
                                        }
                                    }
                                });
                                message.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Goes through the same seven-permission check as the call
                                        // button before opening the SMS app.
                                        if(!checkIfAlreadyhavePermission()){
                                            requestForSpecificPermission();
                                        }else {
                                            String contact_no = contactTv.getText().toString();
                                            // Opens the messaging app addressed to the card's
                                            // number, with an empty body extra.
                                            Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + contact_no));
                                            smsIntent.putExtra("sms_body", "");
                                            startActivity(smsIntent);
                                        }
                                    }
                                });
                                mail.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Passes this card's lead id into the service popup, which
                                        // sends it as leadid.
                                        servicePopup(leadIdTv.getText().toString());
                                    }
                                });
                                whatsup.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try{
                                            // Prefixes "91" to the stored number inside a WhatsApp
                                            // link, so a stored "12345" becomes "9112345" in the
                                            // path. Any exception, such as no app to open the
                                            // link, is caught and only printed.
                                            Uri mUri = Uri.parse("https://wa.me/91"+contactTv.getText().toString());
                                            Intent sendIntent = new Intent(Intent.ACTION_VIEW, mUri);
                                            startActivity(sendIntent);
                                        }
                                        catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                info.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });
                                // The card is added only after all its listeners are wired, and it
                                // goes at the end of myStdLayout in response order.
                                leadCardsLayout.addView(linearLayout);
                            }
                            notiTotalTv.setText(String.valueOf(totalCount));
                        } else {
                            // An empty data array leaves no cards and the total unchanged, and
                            // shows a toast.
                            leadCardsLayout = (LinearLayout) findViewById(R.id.myStdLayout);
                            Toast.makeText(FinalizeActivity.this, "Data Not Found", Toast.LENGTH_LONG).show();
                        }
                        // The progress dialog is dismissed only after every card is built.
                        progressDialog.dismiss();
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(FinalizeActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (ParseException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    Toast.makeText(FinalizeActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                // Transport or HTTP failure closes the dialog and leaves the list empty.
                progressDialog.dismiss();
                Toast.makeText(FinalizeActivity.this, "Error occured", Toast.LENGTH_LONG).show();
            }
        });
    }


    private static final int REQUEST_MULTIPLE_PERMISSION = 101;
    /**
     * Asks for all seven permissions in one request, tagged with REQUEST_MULTIPLE_PERMISSION,
     * whichever ones are actually missing.
     */
    private void requestForSpecificPermission() {
        ActivityCompat.requestPermissions(this, new String[]{ READ_EXTERNAL_STORAGE,WRITE_EXTERNAL_STORAGE,
                READ_PHONE_STATE,READ_CALL_LOG,CALL_PHONE, Manifest.permission.RECORD_AUDIO, Manifest.permission.GET_ACCOUNTS
        }, REQUEST_MULTIPLE_PERMISSION);
    }

    /**
     * Returns false at the first permission that is not granted, checked in a fixed order. It
     * returns true only when all seven are granted. The call and SMS buttons both depend on this
     * result.
     */
    private boolean checkIfAlreadyhavePermission() {
        int result1 = ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
        int result3 = ContextCompat.checkSelfPermission(this, READ_PHONE_STATE);
        int result4 = ContextCompat.checkSelfPermission(this, READ_CALL_LOG);
        int result5 = ContextCompat.checkSelfPermission(this, CALL_PHONE);
        int result6 = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        int result7 = ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS);
        if (result1 != PackageManager.PERMISSION_GRANTED) {
            Log.e("permission2","coarse");
            return false;
        } else if (result2 != PackageManager.PERMISSION_GRANTED) {
            Log.e("permission2","coarse");
            return false;
        } else if (result3 != PackageManager.PERMISSION_GRANTED) {
            Log.e("permission2","coarse");
            return false;
        } else if (result4 != PackageManager.PERMISSION_GRANTED) {
            Log.e("permission2","coarse");
            return false;
        } else if (result5 != PackageManager.PERMISSION_GRANTED) {
            Log.e("permission2","coarse");
            return false;
        } else if (result6 != PackageManager.PERMISSION_GRANTED) {
            Log.e("permission2","coarse");
            return false;
        } else if (result7 != PackageManager.PERMISSION_GRANTED) {
            Log.e("permission2","coarse");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // Only the notify button is registered with this listener.
        if (view.getId() == R.id.notiButton) {
            if (checkNoti == 1) {
                // All-leads mode sends every loaded id. replaceFirst removes the leading comma, so
                // ",5,9" becomes "5,9".
                NotiIds = sessionManager.getLeadIdsAll().replaceFirst(",","");
            } else if (checkNoti == 0) {
                // Selected mode sends the ticked ids with the leading comma removed the same way.
                // If every box was unticked again, the stored list is "" and the check below stops
                // the send.
                NotiIds = sessionManager.getLeadIds().replaceFirst(",","");
            }
            // Opens the popup only when at least one id is left. Otherwise a toast asks the user
            // to pick leads first.
            if (!NotiIds.equals("") && !NotiIds.equals(",")){
                notificationPopup();
            } else {
                Toast.makeText(this, "Please Select Some Leads First!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks for the notification text and posts it with the ids already set in NotiIds by onClick.
     * This popup shares promptView and alertDialog with servicePopup, and whichever opens last
     * holds them.
     */
    public  void notificationPopup(){

        // The layout is inflated fresh each time, so the popup never shows text left over from a
        // previous message.
        promptView = LayoutInflater.from(this).inflate(R.layout.notification_popup2, null);
        RelativeLayout notificationLayout=(RelativeLayout)promptView.findViewById(R.id.notificationLayout);
        messageEt=(EditText)promptView.findViewById(R.id.messageEt);
        Button sendButton=(Button)promptView.findViewById(R.id.sendButton);
        ImageView cancelIv=(ImageView)promptView.findViewById(R.id.cancelIv);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(promptView);
        alertDialog = builder.create();
        // Touching outside does not close the dialog. Only the cancel icon or a successful send
        // closes it.
        alertDialog.setCanceledOnTouchOutside(false);
        cancelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty message puts an error on the field and keeps the dialog open.
                if (messageEt.getText().toString().length() == 0) {
                    messageEt.requestFocus();
                    messageEt.setError("Enter some message first!");
                }
                else {
                    // The request is started and the dialog closed straight away, without waiting
                    // for the server's answer.
                    sendNotificationData();
                    alertDialog.dismiss();
                }
            }

            // Posts the typed message together with the comma-separated ids from NotiIds. It reads
            // messageEt at the moment of sending, and that field always refers to the field of the
            // most recently built popup.
            public void sendNotificationData() {
                final ProgressDialog progressDialog = new ProgressDialog(FinalizeActivity.this);
                progressDialog.setMessage("Loading.....");
                progressDialog.setCancelable(true);
                RequestParams params = new RequestParams();
                params.put("msg",messageEt.getText().toString());
                params.put("leadids",NotiIds);
                params.put("action","notifistudent");
                Log.e("noti_para", params.toString());
                Server.post(params, new Server.ResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (!progressDialog.isShowing()){
                            progressDialog.show();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Log.d("notifi_res ", response.toString());
                        try {
                            // On success it shows the server's message and starts a new
                            // FinalizeActivity, which fetches the list again. This instance is not
                            // finished here.
                            if (response.has("status") && response.getString("status").equalsIgnoreCase("Success")) {
                                progressDialog.dismiss();
                                Toast.makeText(FinalizeActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                                Intent intent=new Intent(FinalizeActivity.this, FinalizeActivity.class);
                                startActivity(intent);
                            } else {
                                progressDialog.dismiss();
                                Toast.makeText(FinalizeActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            progressDialog.dismiss();
                            Toast.makeText(FinalizeActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                        super.onFailure(statusCode, headers, res, t);
                        progressDialog.dismiss();
                        Log.e("Erroe..is.",".."+res);
                        Toast.makeText(FinalizeActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        alertDialog.show();

    }
    /**
     * Builds the dialog for assigning a service to one lead. The start date defaults to today, the
     * service list loads in the background into the spinner, and Send turns the start date plus
     * the service duration into a from/to date pair for addServiceData.
     */
    public void servicePopup(final String led_id){
        promptView = LayoutInflater.from(this).inflate(R.layout.service_popup, null);
        RelativeLayout notificationLayout=(RelativeLayout)promptView.findViewById(R.id.notificationLayout);
        serviceSpinner = (Spinner) promptView.findViewById(R.id.serviceSpinner);
        Button sendButton=(Button)promptView.findViewById(R.id.sendButton);
        ImageView cancelIv=(ImageView)promptView.findViewById(R.id.cancelIv);
        LinearLayout lay_cal_app=(LinearLayout) promptView.findViewById(R.id.lay_cal_app);
        final TextView set_cal=(TextView) promptView.findViewById(R.id.set_cal);
        final TextView duration_Tv=(TextView) promptView.findViewById(R.id.duration);
        // The list is reset before getServiceData fills it, so entries from a previous popup do
        // not shift the spinner positions.
        serviceSpinnerDAOS = new ArrayList<>();
        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        String formattedDate = df.format(c);
        // The default start date uses the same dd-MMM-yyyy pattern that Send parses back later.
        set_cal.setText(formattedDate);

        lay_cal_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker always opens on today, not on the date chosen earlier.
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(FinalizeActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // DatePicker months are zero-based, so the picker's 2 becomes the
                                // third month. The built "d-M-yyyy" text is then parsed with
                                // dd-MM-yyyy and shown again as dd-MMM-yyyy, matching what Send
                                // parses.
                                monthOfYear = monthOfYear + 1;
                                String date = dayOfMonth + "-" + (monthOfYear) + "-" + year;
                                String yyyyMMdd = year + "-" + (monthOfYear) + "-" + dayOfMonth;
                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                                try {
                                    Date date1 = sdf.parse(date);
                                    SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy");
                                    set_cal.setText(sdf1.format(date1));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, mYear, mMonth, mDay);
                // The minimum date is set to the present moment, so days before today cannot be
                // picked.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
            }
        });
        serviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                service_name=serviceSpinnerDAOS.get(i).getServicename();
                service_id=serviceSpinnerDAOS.get(i).getServiceid();
                duration=serviceSpinnerDAOS.get(i).getDuration();
                duration_Tv.setText(duration);
                Log.d("Serviceid..hai",".."+service_id+"..Duration.."+duration);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Without a connection the dialog still opens, but the spinner gets no adapter.
        if (CheckConnection.haveNetworkConnection(this /* Activity context */)) {
            getServiceData();
        } else {
            Toast.makeText(this, "Network is not available", Toast.LENGTH_LONG).show();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(promptView);
        alertDialog = builder.create();
        // Touching outside does not close the dialog. Only cancel or a completed Send closes it.
        alertDialog.setCanceledOnTouchOutside(false);
        cancelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rejects the placeholder entry ("0") and the case where no selection has been
                // recorded ("").
                if (service_id.equalsIgnoreCase("0") || service_id.equalsIgnoreCase("")) {
                    Toast.makeText(FinalizeActivity.this, "Please Choose Your Service", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        // Turns the displayed dd-MMM-yyyy text back into a Date and writes it as
                        // yyyy-MM-dd, the form sent as fromdate.
                        String fromDate = new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("dd-MMM-yyyy").parse(set_cal.getText().toString()));

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Calendar c = Calendar.getInstance();
                        try {
                            // Parses the yyyy-MM-dd text just produced, to get a Calendar
                            // positioned on the start date.
                            Date d = sdf.parse(fromDate);
                            c.setTime(d);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Adds the service duration in days, and Calendar rolls the month and year
                        // over as needed. For example, a start on the 25th with duration "10" ends
                        // on the 5th of the following month. duration must hold a whole number for
                        // Integer.valueOf.
                        c.add(Calendar.DATE, Integer.valueOf(duration));
                        String todate = sdf.format(c.getTime());
                        // The request is started and the dialog closed without waiting for the
                        // answer. A ParseException above skips both, so the dialog stays open.
                        addServiceData(led_id,service_id,fromDate,todate);
                        alertDialog.dismiss();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Posts the employee id, the lead id, the service id and both dates with the
            // servicechoose action. Its parameters hide the outer led_id and the service_id field
            // within this method.
            public void addServiceData(String led_id, String service_id, String fromDate, String todate) {
                final ProgressDialog progressDialog = new ProgressDialog(FinalizeActivity.this);
                progressDialog.setMessage("Loading.....");
                progressDialog.setCancelable(true);
                RequestParams params = new RequestParams();
                params.put("empid", Empid);
                params.put("leadid", led_id);
                params.put("serviceid", service_id);
                params.put("fromdate", fromDate);
                params.put("todate", todate);
                params.put("action","servicechoose");
                Log.e("service_para", params.toString());
                Server.post(params, new Server.ResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (!progressDialog.isShowing()){
                            progressDialog.show();
                        }
                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Log.d("notifi_res ", response.toString());
                        try {
                            // On success it shows the server's message and starts a new
                            // FinalizeActivity, as the notification send does.
                            if (response.has("status") && response.getString("status").equalsIgnoreCase("Success")) {
                                progressDialog.dismiss();
                                Toast.makeText(FinalizeActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                                Intent intent=new Intent(FinalizeActivity.this, FinalizeActivity.class);
                                startActivity(intent);
                            } else {
                                progressDialog.dismiss();
                                Toast.makeText(FinalizeActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            progressDialog.dismiss();
                            Toast.makeText(FinalizeActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                        super.onFailure(statusCode, headers, res, t);
                        progressDialog.dismiss();
                        Log.e("Erroe..is.",".."+res);
                        Toast.makeText(FinalizeActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * Loads the service list into serviceSpinnerDAOS and attaches a new adapter to the spinner of
     * the current popup. It expects servicePopup to have just emptied the list and looked up
     * serviceSpinner. The progress dialog cannot be cancelled, so it blocks until the response or
     * the failure arrives.
     */
    public void getServiceData() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        RequestParams params = new RequestParams();
        params.put("action","service_list");
        Log.e("para", params.toString());
        Server.post(params,new Server.ResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response){
                super.onSuccess(statusCode, headers, response);
                Log.d("success",response.toString());
                try {
                    JSONArray jsonArray;
                    if (response.has("status") && response.getString("status").equalsIgnoreCase("Success")) {
                        progressDialog.dismiss();
                        jsonArray = response.getJSONArray("data");
                        if(jsonArray.length() != 0){

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // The placeholder is added once, on the first pass, so it only
                                // appears when the server returns at least one service. For
                                // example, three services give four entries, with the services at
                                // positions 1 to 3.
                                if (i==0){
                                    serviceSpinnerDAO=new ServiceSpinnerDAO();
                                    serviceSpinnerDAO.setServiceid("0");
                                    serviceSpinnerDAO.setServicename("Select Service");
                                    serviceSpinnerDAO.setDuration("0");
                                    serviceSpinnerDAOS.add(serviceSpinnerDAO);
                                }
                                serviceSpinnerDAO=new ServiceSpinnerDAO();
                                serviceSpinnerDAO.setServiceid(jsonObject.getString("serviceid"));
                                serviceSpinnerDAO.setServicename(jsonObject.getString("servicename"));
                                serviceSpinnerDAO.setDuration(jsonObject.getString("duration"));
                                serviceSpinnerDAOS.add(serviceSpinnerDAO);
                            }

                            // The adapter is built from the same list the selection listener
                            // indexes into, which keeps positions and entries aligned.
                            serviceSpinnerAdapter=new ServiceSpinnerAdapter(FinalizeActivity.this,serviceSpinnerDAOS);
                            serviceSpinner.setAdapter(serviceSpinnerAdapter);
                        }else {
                            // The progress dialog was already dismissed above. With no services,
                            // the spinner gets no adapter.
                            Toast.makeText(FinalizeActivity.this, "Data Not found", Toast.LENGTH_LONG).show();
                        }
                    }else {
                        progressDialog.dismiss();
                        Toast.makeText(FinalizeActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A bad entry stops the fill partway through. No adapter is set in that case,
                    // so the spinner stays empty.
                    progressDialog.dismiss();
                    Toast.makeText(FinalizeActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                progressDialog.dismiss();
                Toast.makeText(FinalizeActivity.this, "Error occured", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // All-leads mode hides every checkbox, keeping its space, and shows the total as the
        // checked count. The ticked state and the selected-id list are left as they are.
        if (id == R.id.menu_all) {
            checkNoti = 1;
            notiTotalTv.setText(String.valueOf(totalCount));
            notiCheckTv.setText(String.valueOf(totalCount));
            leadCardsLayout = (LinearLayout) findViewById(R.id.myStdLayout);
            // Each child is cast to LinearLayout. This holds because getLeadData only adds
            // lead_card_row roots, which it casts the same way.
            for (int index = 0, n = leadCardsLayout.getChildCount(); index < n; index++) {
                LinearLayout item1 = (LinearLayout) leadCardsLayout.getChildAt(index);
                CheckBox cb = (CheckBox) item1.findViewById(R.id.checkbox);
                cb.setVisibility(View.INVISIBLE);
            }
        }
        // Selected mode shows the checkboxes again and restores the count of boxes actually
        // ticked.
        if (id == R.id.menu_some) {
            checkNoti = 0;
            notiCheckTv.setText(String.valueOf(checkCount));
            leadCardsLayout = (LinearLayout) findViewById(R.id.myStdLayout);
            for (int index = 0, n = leadCardsLayout.getChildCount(); index < n; index++) {
                LinearLayout item2 = (LinearLayout) leadCardsLayout.getChildAt(index);
                CheckBox cb = (CheckBox) item2.findViewById(R.id.checkbox);
                cb.setVisibility(View.VISIBLE);
            }
        }
        // The menu selection is still passed to the superclass after this class's own handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu_main menu supplies the menu_all and menu_some items handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    @Override
    public void onBackPressed() {
        // Opens HomeActivity and then closes this activity, together with the activities below it
        // in the task that share its affinity. This also clears the extra copies started after
        // successful posts.
        startActivity(new Intent(this, HomeActivity.class));
        ActivityCompat.finishAffinity(this);
    }
    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow takes the same route as back.
        onBackPressed();
        return false;
    }
}
