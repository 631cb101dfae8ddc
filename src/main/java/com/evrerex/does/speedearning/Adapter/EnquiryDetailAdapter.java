package com.evrerex.does.speedearning.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrerex.does.speedearning.Dao.EnquiryDetailDAO;
import com.evrerex.does.speedearning.R;

import java.util.List;

/**
 * One row a follow-up of the lead: stage, status, remark, date, time and who added it. Reads the
 * caller's list, so rows the caller adds show after notifyDataSetChanged.
 */
public class EnquiryDetailAdapter extends RecyclerView.Adapter<EnquiryDetailAdapter.ViewHolder> {
    private Context context;
    private List<EnquiryDetailDAO> enquiryDetailDAOList;

    public EnquiryDetailAdapter(Context context, List<EnquiryDetailDAO> enquiryDetailDAOList) {
        this.context = context;
        this.enquiryDetailDAOList = enquiryDetailDAOList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.enquiry_detail_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        EnquiryDetailDAO current = enquiryDetailDAOList.get(position);
        holder.stageTv.setText(current.geteStage());
        holder.statusTv.setText(current.geteStatus());
        holder.remarkTv.setText(current.geteRemark());
        holder.dateTv.setText(current.geteDate());
        holder.timeTv.setText(current.geteTime());
        holder.actionByTv.setText(current.geteActionby());
    }

    @Override
    public int getItemCount() {
        return enquiryDetailDAOList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView stageTv, statusTv, remarkTv, dateTv, timeTv, actionByTv;

        ViewHolder(View view) {
            super(view);
            stageTv = view.findViewById(R.id.stageTv);
            statusTv = view.findViewById(R.id.statusTv);
            remarkTv = view.findViewById(R.id.remarkTv);
            dateTv = view.findViewById(R.id.dateTv);
            timeTv = view.findViewById(R.id.timeTv);
            actionByTv = view.findViewById(R.id.actionByTv);
        }
    }
}
