/*
 * Shows a paged list of lead records in a RecyclerView, drawn on the same card layout as the
 * expired list but backed by FinalisedNotExpDAO items. A null list entry becomes a spinner row,
 * and every other entry becomes a card with tap actions. Scrolling within five rows of the end
 * calls the owner's OnLoadMoreListener once, then waits for setLoaded before it can fire again.
 * Card taps store the lead id in SessionManager before opening the detail screen or dialing. Calls
 * and SMS first require all seven checked permissions, and each permitted call also starts a
 * CallRecord receiver.
 */
package com.evrerex.does.speedearning.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrerex.does.speedearning.Activity.EnquiryDetailActivity;
import com.evrerex.does.speedearning.Custom.CallRecord;
import com.evrerex.does.speedearning.Dao.FinalisedNotExpDAO;
import com.evrerex.does.speedearning.Interface.OnLoadMoreListener;
import com.evrerex.does.speedearning.R;
import com.evrerex.does.speedearning.Session.SessionManager;

import java.util.List;

import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.GET_ACCOUNTS;
import static android.Manifest.permission.READ_CALL_LOG;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class FinalisedNotExpiredAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType returns VIEW_TYPE_LOADING for a null entry and VIEW_TYPE_ITEM otherwise;
     * onCreateViewHolder inflates a layout for each.
     */
    private final int VIEW_TYPE_ITEM = 0, VIEW_TYPE_LOADING = 1;
    /**
     * Last record bound by onBindViewHolder; the click handlers instead read the list at the
     * position captured when the card was bound.
     */
    FinalisedNotExpDAO current;
    Context context;
    private OnLoadMoreListener onLoadMoreListener;



    /**
     * Blocks repeat triggers: true from the moment a load-more fires until the owner calls
     * setLoaded.
     */
    private boolean isLoading;
    /**
     * With 30 items and last visible position 25, 30 <= 25 + 5 holds and a load starts; at
     * position 24 it does not.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * Kept by reference rather than copied, so the owner's changes, including a null spinner
     * entry, show after it notifies the adapter.
     */
    private List<FinalisedNotExpDAO> finalisedNotExpDAOs;

    /**
     * Rebuilt on every permitted call tap, each new recorder replacing the last.
     */
    public CallRecord callRecord;

    /**
     * Filled in by the ViewHolder constructor, so it exists before any card handler can run.
     */
    SessionManager sessionManager;


    /**
     * The RecyclerView's layout manager must be a LinearLayoutManager, or the cast throws
     * ClassCastException.
     */
    public FinalisedNotExpiredAdapter(RecyclerView recyclerView, List<FinalisedNotExpDAO> finalisedNotExpDAOs, Context context) {
        this.finalisedNotExpDAOs = finalisedNotExpDAOs;
        this.context = context;
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Item count and last visible position are refreshed on every scroll callback.
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    // Set whether or not a listener exists, so scrolling triggers nothing more
                    // until setLoaded.
                    isLoading = true;
                }
            }
        });
    }

    /**
     * A listener set after the first threshold crossing misses that load, because isLoading is
     * already true by then.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        return (finalisedNotExpDAOs.get(position) == null) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.finalise_service_card_view, parent, false);
            return new ViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
        // Only reached for a view type getItemViewType never returns.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            // Each record field is copied as is into the matching TextView of the card.
            current = finalisedNotExpDAOs.get(position);
            ((ViewHolder) holder).name.setText(current.getLeadname());
            ((ViewHolder) holder).contact.setText(current.getMobileNum());
            ((ViewHolder) holder).service.setText(current.getServicename());
            ((ViewHolder) holder).start.setText(current.getStartdate());
            ((ViewHolder) holder).expiry.setText(current.getExpirydate());
            ((ViewHolder) holder).email.setText(current.getEmail());
            ((ViewHolder) holder).appoin_date.setText(current.getLadddate());
            ((ViewHolder) holder).appoin_time.setText(current.getLtime());
            ((ViewHolder) holder).follow.setText(current.getFollowups());

            ((ViewHolder) holder).lay_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // EnquiryDetailActivity is started with no extras; the lead id travels through
                    // SessionManager instead.
                    Intent intent = new Intent(context, EnquiryDetailActivity.class);
                    String leadid =  finalisedNotExpDAOs.get(position).getLeadid();
                    sessionManager.setEnquiryid(leadid);
                    context.startActivity(intent);
                }
            });

            ((ViewHolder) holder).call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A missing permission turns the tap into a permission request only, so the
                    // call needs a second tap once the user has granted it.
                    if (!checkIfAlreadyhavePermission()) {
                        requestForSpecificPermission();
                    } else {


                        // The session holds the lead id and stage for the duration of the call.
                        String leadid =  finalisedNotExpDAOs.get(position).getLeadid();
                        String lstageid =  finalisedNotExpDAOs.get(position).getLstageid();
                        sessionManager.setCallEnquiryid(leadid);
                        sessionManager.setLstage(lstageid);

                        String Phone =  finalisedNotExpDAOs.get(position).getMobileNum();
                        // Starts the call directly with no dialer confirmation, which needs the
                        // CALL_PHONE permission among those checked.
                        Intent i = new Intent(Intent.ACTION_CALL);
                        i.setData(Uri.parse ("tel:" + Phone));
                        /* *************Start Call Recording************** */
                        callRecord = new CallRecord.Builder(context)
                                .setRecordFileName("SpeedReco")
                                .setRecordDirName("SpeedEarnRecording")
                                .setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION)
                                .setShowSeed(true).build();
                        Log.e("record..","..");
                        // The receiver is started before the call intent, so it is registered by
                        // the time dialing begins.
                        callRecord.startCallReceiver();
                        /* *************End Call Recording************** */
                        context.startActivity(i);
                    }
                }
            });


            ((ViewHolder) holder).message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!checkIfAlreadyhavePermission()) {
                        requestForSpecificPermission();
                    } else {
                        String phone =  finalisedNotExpDAOs.get(position).getMobileNum();
                        Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"+phone));
                        // An empty body leaves the SMS composer blank for the user to type.
                        smsIntent.putExtra("sms_body","");
                        context.startActivity(smsIntent);
                    }
                }
            });
            ((ViewHolder) holder).whatsup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Catches any error from opening the link, such as no app to handle it, and
                    // only prints it.
                    try {
                        // The number is appended to the fixed digits as stored, with no trimming
                        // or reformatting.
                        Uri uri = Uri.parse("https://wa.me/91" +  finalisedNotExpDAOs.get(position).getMobileNum());
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(sendIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            ((ViewHolder) holder).info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Returns zero when the list is null so the RecyclerView shows nothing instead of throwing.
     */
    @Override
    public int getItemCount() {        if(finalisedNotExpDAOs==null) {
        return 0;
    }
        return  finalisedNotExpDAOs.size();
    }

    /**
     * Looks up each card's views once per inflation; as an inner class it reads the outer context
     * and writes the outer sessionManager.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name,contact,email,service,start,expiry,follow,appoin_date,appoin_time;
        public ImageView call,whatsup,message,info;
        public LinearLayout lay_card;

        public ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            contact = view.findViewById(R.id.contact);
            email = view.findViewById(R.id.email);
            service = view.findViewById(R.id.service);
            start = view.findViewById(R.id.start);
            expiry = view.findViewById(R.id.expiry);
            follow = view.findViewById(R.id.follow);
            appoin_date = view.findViewById(R.id.appoin_date);
            appoin_time = view.findViewById(R.id.appoin_time);
            call = view.findViewById(R.id.call);
            whatsup = view.findViewById(R.id.whatsup);
            message = view.findViewById(R.id.message);
            info = view.findViewById(R.id.info);
            lay_card = view.findViewById(R.id.lay_card);
            // Every card holder creation assigns a new SessionManager on the adapter's context to
            // the shared field.
            sessionManager=new SessionManager(context);
        }
    }

    /**
     * Call this after the next page is in the list, and after removing any spinner entry, to
     * re-arm loading.
     */
    public void setLoaded() {
        isLoading = false;
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Checks the seven permissions in a fixed order, stops at the first one not granted with the
     * same log message for each, and returns true only if all are granted.
     */
    private boolean checkIfAlreadyhavePermission() {
        int result = ContextCompat.checkSelfPermission(context, READ_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(context, READ_PHONE_STATE);
        int result3 = ContextCompat.checkSelfPermission(context, READ_CALL_LOG);
        int result4 = ContextCompat.checkSelfPermission(context, CALL_PHONE);
        int result5 = ContextCompat.checkSelfPermission(context, RECORD_AUDIO);
        int result6 = ContextCompat.checkSelfPermission(context, GET_ACCOUNTS);

        if (result != PackageManager.PERMISSION_GRANTED) {
            Log.e("permission2", "coarse");

            return false;
        }
        if (result1 != PackageManager.PERMISSION_GRANTED) {
            Log.e("permission2", "coarse");

            return false;
        }
        if (result2 != PackageManager.PERMISSION_GRANTED) {
            Log.e("permission2", "coarse");

            return false;
        }
        if (result3 != PackageManager.PERMISSION_GRANTED) {
            Log.e("permission2", "coarse");

            return false;
        }
        if (result4 != PackageManager.PERMISSION_GRANTED) {
            Log.e("permission2", "coarse");

            return false;
        }
        if (result5 != PackageManager.PERMISSION_GRANTED) {
            Log.e("permission2", "coarse");

            return false;
        }
        if (result6 != PackageManager.PERMISSION_GRANTED) {
            Log.e("permission2", "coarse");
            return false;
        }
        return true;
    }

    private void requestForSpecificPermission() {
        // Casts the context to Activity, so the adapter must be built with an Activity; the
        // outcome arrives in that activity's permission callback under request code 101.
        ActivityCompat.requestPermissions((Activity) context, new String[]
                {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE, READ_CALL_LOG, CALL_PHONE, RECORD_AUDIO, GET_ACCOUNTS}, 101);
    }
}
