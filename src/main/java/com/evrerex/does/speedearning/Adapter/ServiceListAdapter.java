/*
 * Shows a scrolling list of services with a loading row at the end, and asks for more data as the
 * user nears the end. A null entry in the list stands for the loading row, which getItemViewType
 * maps to the progress layout. The scroll listener calls onLoadMore and sets isLoading, and no
 * further load starts until the caller calls setLoaded. Each service row has an edit icon that
 * opens AddServiceActivity filled in with that service.
 */
package com.evrerex.does.speedearning.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrerex.does.speedearning.Activity.AddServiceActivity;
import com.evrerex.does.speedearning.Dao.ServiceListDAO;
import com.evrerex.does.speedearning.Interface.OnLoadMoreListener;
import com.evrerex.does.speedearning.R;
import com.evrerex.does.speedearning.Session.SessionManager;

import java.util.List;

public class ServiceListAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    SessionManager sessionManager;
    /**
     * Entry most recently bound; overwritten on every item bind.
     */
    ServiceListDAO current;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private OnLoadMoreListener onLoadMoreListener;
    private List<ServiceListDAO> serviceListDAOS;
    private boolean isLoading;
    /**
     * How many rows before the end trigger a load.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;

    public ServiceListAdapter(RecyclerView recyclerView, List<ServiceListDAO> serviceListDAOS, Context context) {

        this.serviceListDAOS = serviceListDAOS;
        this.context = context;

        // The RecyclerView must already have a LinearLayoutManager; it is read once here, and any
        // other manager type fails the cast.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager
                        .findLastVisibleItemPosition();
                // Example: with 20 items and last visible position 15, 20 <= 15 + 5 holds, so a
                // load starts; at position 14 it does not.
                if (!isLoading
                        && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    // End has been reached
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is registered, so loads stay blocked until
                    // setLoaded is called.
                    isLoading = true;
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries are placeholders for the loading footer.
        return serviceListDAOS.get(position) == null ? VIEW_TYPE_LOADING
                : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {

        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.service_card_view, parent, false);

            return new ViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.item_loading, parent, false);

            return new LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 final int position) {

        if (holder instanceof ViewHolder) {

            current = serviceListDAOS.get(position);
            ViewHolder holder1 = (ViewHolder) holder;

            holder1.service.setText(current.getServicename());
            // Duration is shown with a unit suffix, so 30 becomes "30 (In Days)".
            holder1.duration.setText(current.getDuration()+ " (In Days)");
            holder1.remark.setText(current.getRemark());
            holder1.add_date.setText(current.getAdd_date());


            // Each bind installs a new listener that sends the fields at this position to
            // AddServiceActivity as the ser_id, ser_name, ser_duration and ser_remark extras.
            holder1.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, AddServiceActivity.class);
                    i.putExtra("ser_id",serviceListDAOS.get(position).getServiceid());
                    i.putExtra("ser_name",serviceListDAOS.get(position).getServicename());
                    i.putExtra("ser_duration",serviceListDAOS.get(position).getDuration());
                    i.putExtra("ser_remark",serviceListDAOS.get(position).getRemark());
                    context.startActivity(i);
                }
            });

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return serviceListDAOS == null ? 0 : serviceListDAOS.size();
    }

    /**
     * Clears the flag set by the scroll listener; call it once the requested page has been added.
     */
    public void setLoaded() {
        isLoading = false;
    }

    /**
     * Holds the views of one service card; it is an inner class so it can reach context, and each
     * new holder stores a new SessionManager in the adapter's field.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView service, duration, remark, add_date;
        public LinearLayout lay_card;
        public ImageView edit;


        public ViewHolder(View v) {
            super(v);
            service = (TextView) v.findViewById(R.id.service);
            duration = (TextView) v.findViewById(R.id.duration);
            remark = (TextView) v.findViewById(R.id.remark);
            add_date = (TextView) v.findViewById(R.id.add_date);
            edit = (ImageView) v.findViewById(R.id.edit);
            lay_card = (LinearLayout) v.findViewById(R.id.lay_card);
            sessionManager = new SessionManager(context);
        }
    }

    /**
     * Footer row showing an indeterminate progress bar while the next page loads.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }
    }
}
