/*
 * Turns a list of stages into spinner rows, each showing the stage name in the shared
 * add_enquiry_spinner layout. The dropdown list uses the same rows because BaseAdapter's
 * getDropDownView falls back to getView. A ViewHolder stored as the row's tag saves repeated
 * lookups.
 */
package com.evrerex.does.speedearning.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrerex.does.speedearning.Dao.StageSpinnerDAO;
import com.evrerex.does.speedearning.R;

import java.util.ArrayList;

public class StageSpinnerAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private StageSpinnerDAO stageSpinnerDAO;
    private Context context;
    /**
     * Stages read by position and not copied, so changes made by the owner show after
     * notifyDataSetChanged.
     */
    ArrayList<StageSpinnerDAO> stageSpinnerDAOs;

    public StageSpinnerAdapter(Context context, ArrayList<StageSpinnerDAO> stageSpinnerDAOs) {

        this.context = context;
        this.stageSpinnerDAOs = stageSpinnerDAOs;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return stageSpinnerDAOs.size();
    }

    @Override
    public Object getItem(int position) {
        return stageSpinnerDAOs.get(position);
    }

    /**
     * The id equals the position for lists with no equal entries, since indexOf finds the first
     * match.
     */
    @Override
    public long getItemId(int position) {
        return stageSpinnerDAOs.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // New rows are inflated with no parent and given a holder; reused rows already carry one.
        if (convertView == null) {

            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.add_enquiry_spinner, null);

            holder = new ViewHolder();

            holder.name_text = (TextView) convertView.findViewById(R.id.class_text);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        try{

            stageSpinnerDAO = stageSpinnerDAOs.get(position);
            holder.name_text.setText(stageSpinnerDAOs.get(position).getStagename());
        }catch (Exception e){

        }

        return convertView;
    }

    private static class ViewHolder {
        private TextView id_text;
        private TextView name_text;
    }
}
