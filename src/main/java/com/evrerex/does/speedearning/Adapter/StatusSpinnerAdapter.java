/*
 * Supplies spinner rows for a list of statuses, each showing its status name in the
 * add_enquiry_spinner layout. Because BaseAdapter's dropdown view defaults to getView, the opened
 * list shows the same rows. Views are reused by keeping a ViewHolder in each row's tag.
 */
package com.evrerex.does.speedearning.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrerex.does.speedearning.Dao.StatusSpinnerDAO;
import com.evrerex.does.speedearning.R;

import java.util.ArrayList;

public class StatusSpinnerAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private StatusSpinnerDAO statusSpinnerDAO;
    private Context context;
    /**
     * Statuses in spinner order, kept exactly as the caller passed them.
     */
    ArrayList<StatusSpinnerDAO> statusSpinnerDAOs;

    public StatusSpinnerAdapter(Context context, ArrayList<StatusSpinnerDAO> statusSpinnerDAOs) {

        this.context = context;
        this.statusSpinnerDAOs = statusSpinnerDAOs;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return statusSpinnerDAOs.size();
    }

    @Override
    public Object getItem(int position) {
        return statusSpinnerDAOs.get(position);
    }

    /**
     * The id is the index of the first equal status, which is the position when no two entries are
     * equal.
     */
    @Override
    public long getItemId(int position) {
        return statusSpinnerDAOs.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Only a row with no recycled view is inflated and given a holder; the others reuse the
        // cached text view.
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

            // The status drawn last stays in the field between calls.
            statusSpinnerDAO = statusSpinnerDAOs.get(position);
            holder.name_text.setText(statusSpinnerDAOs.get(position).getStatusname());
        }catch (Exception e){

        }

        return convertView;
    }

    private static class ViewHolder {
        private TextView id_text;
        private TextView name_text;
    }
}
