package com.evrerex.does.speedearning.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.evrerex.does.speedearning.Activity.EnquiryDetailActivity;
import com.evrerex.does.speedearning.Adapter.StageSpinnerAdapter;
import com.evrerex.does.speedearning.Adapter.StatusSpinnerAdapter;
import com.evrerex.does.speedearning.Dao.StageSpinnerDAO;
import com.evrerex.does.speedearning.Dao.StatusSpinnerDAO;
import com.evrerex.does.speedearning.R;
import com.evrerex.does.speedearning.Server.Server;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "add follow-up" sheet for the lead EnquiryDetailActivity shows: a stage, a status and a
 * remark, posted with action "addfollowup". On success the history behind it reloads.
 */
public class CustomBottomSheetDialogFragment extends BottomSheetDialogFragment {
    Context context;
    Spinner stageSpinner, statusSpinner;
    EditText remarkEt;
    ArrayList<StageSpinnerDAO> stageSpinnerDAOS = new ArrayList<>();
    ArrayList<StatusSpinnerDAO> statusSpinnerDAOS = new ArrayList<>();
    String stage_id = "", status_id = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_followup, container, false);
        context = getActivity();
        stageSpinner = (Spinner) view.findViewById(R.id.stageSpinner);
        statusSpinner = (Spinner) view.findViewById(R.id.statusSpinner);
        remarkEt = (EditText) view.findViewById(R.id.remarkEt);
        Button submitButton = (Button) view.findViewById(R.id.submitButton);

        AdapterView.OnItemSelectedListener choice = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (adapterView == stageSpinner) {
                    stage_id = stageSpinnerDAOS.get(i).getStageid();
                } else {
                    status_id = statusSpinnerDAOS.get(i).getStatusid();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        };
        stageSpinner.setOnItemSelectedListener(choice);
        statusSpinner.setOnItemSelectedListener(choice);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "0" is the id of each spinner's "Select ..." entry; "" means nothing came yet.
                if (stage_id.equalsIgnoreCase("0") || stage_id.equalsIgnoreCase("")) {
                    Toast.makeText(context, "Please Choose Stage", Toast.LENGTH_LONG).show();
                } else if (status_id.equalsIgnoreCase("0") || status_id.equalsIgnoreCase("")) {
                    Toast.makeText(context, "Please Choose Status", Toast.LENGTH_LONG).show();
                } else {
                    addFollowup();
                }
            }
        });
        getSpinnerData("stage_list");
        getSpinnerData("status_list");
        return view;
    }

    /**
     * Fills the stage or the status spinner, each led by its "Select ..." entry with id "0".
     */
    public void getSpinnerData(final String action) {
        RequestParams params = new RequestParams();
        params.put("action", action);
        Server.post(params, new Server.ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d(action, response.toString());
                try {
                    if (response.has("status") && response.getString("status").equalsIgnoreCase("Success")) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        if (action.equals("stage_list")) {
                            stageSpinnerDAOS.add(stage("0", "Select Stage"));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                stageSpinnerDAOS.add(stage(jsonObject.getString("stageid"), jsonObject.getString("stagename")));
                            }
                            stageSpinner.setAdapter(new StageSpinnerAdapter(context, stageSpinnerDAOS));
                        } else {
                            statusSpinnerDAOS.add(status("0", "Select Status"));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                statusSpinnerDAOS.add(status(jsonObject.getString("statusid"), jsonObject.getString("statusname")));
                            }
                            statusSpinner.setAdapter(new StatusSpinnerAdapter(context, statusSpinnerDAOS));
                        }
                    } else {
                        Toast.makeText(context, response.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(context, "Error occured", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                Toast.makeText(context, "Error occured", Toast.LENGTH_LONG).show();
            }
        });
    }

    private static StageSpinnerDAO stage(String id, String name) {
        StageSpinnerDAO stageSpinnerDAO = new StageSpinnerDAO();
        stageSpinnerDAO.setStageid(id);
        stageSpinnerDAO.setStagename(name);
        return stageSpinnerDAO;
    }

    private static StatusSpinnerDAO status(String id, String name) {
        StatusSpinnerDAO statusSpinnerDAO = new StatusSpinnerDAO();
        statusSpinnerDAO.setStatusid(id);
        statusSpinnerDAO.setStatusname(name);
        return statusSpinnerDAO;
    }

    public void addFollowup() {
        RequestParams params = new RequestParams();
        params.put("action", "addfollowup");
        params.put("leadid", EnquiryDetailActivity.Enqid);
        params.put("empid", EnquiryDetailActivity.Empid);
        params.put("lstageid", stage_id);
        params.put("lstatusid", status_id);
        params.put("remark", remarkEt.getText().toString().trim());
        Log.e("followup_para", params.toString());
        Server.post(params, new Server.ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Toast.makeText(context, response.getString("msg"), Toast.LENGTH_LONG).show();
                    if (response.getString("status").equalsIgnoreCase("Success")) {
                        dismiss();
                        ((EnquiryDetailActivity) context).initialize();
                    }
                } catch (JSONException e) {
                    Toast.makeText(context, "Error occured", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                Toast.makeText(context, "Error occured", Toast.LENGTH_LONG).show();
            }
        });
    }
}
