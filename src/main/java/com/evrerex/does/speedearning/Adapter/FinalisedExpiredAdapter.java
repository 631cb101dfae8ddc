/*
 * Shows a paged list of lead records in a RecyclerView and wires each card's contact actions. A
 * null entry in the list becomes a spinner row, and every other entry becomes a card. A scroll
 * listener calls the owner's OnLoadMoreListener once the last visible row comes within five rows
 * of the end. It then blocks further triggers until the owner calls setLoaded. Card taps pass the
 * lead id through SessionManager to other screens, or start a call, an SMS or a wa.me link. Calls
 * and SMS run only when all seven checked permissions are granted, and each permitted call also
 * starts a CallRecord receiver.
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
import com.evrerex.does.speedearning.Dao.NewLeadListDAO;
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

public class FinalisedExpiredAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The two view types returned by getItemViewType; a null list entry maps to VIEW_TYPE_LOADING
     * and any other entry to VIEW_TYPE_ITEM.
     */
    private final int VIEW_TYPE_ITEM = 0, VIEW_TYPE_LOADING = 1;
    /**
     * Holds the record bound most recently in onBindViewHolder; the click handlers do not read it
     * and look up the list by their captured position instead.
     */
    NewLeadListDAO current;
    Context context;
    private OnLoadMoreListener onLoadMoreListener;



    /**
     * Set to true as soon as a load-more is triggered and cleared only by setLoaded, so scrolling
     * fires at most one load per page.
     */
    private boolean isLoading;
    /**
     * Distance from the end at which loading starts: with 20 items and last visible position 15,
     * 20 <= 15 + 5 holds and a load fires; at position 14 it does not.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * The list passed in is kept by reference, so rows the owner adds or removes, including the
     * null spinner entry, appear here once the adapter is notified.
     */
    private List<NewLeadListDAO> newLeadListDAOs;

    /**
     * A new recorder is built on each permitted call tap and replaces the previous one.
     */
    public CallRecord callRecord;

    /**
     * Assigned in each ViewHolder constructor, so it is set before any card can be tapped; the
     * click handlers use it to hand lead ids to other screens.
     */
    SessionManager sessionManager;


    /**
     * The RecyclerView must already have a LinearLayoutManager, or the cast throws
     * ClassCastException.
     */
    public FinalisedExpiredAdapter(RecyclerView recyclerView, List<NewLeadListDAO> newLeadListDAOs, Context context) {
        this.newLeadListDAOs = newLeadListDAOs;
        this.context = context;
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Both values are re-read on every scroll callback, whatever the direction.
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is registered, which stops further triggers until
                    // setLoaded is called.
                    isLoading = true;
                }
            }
        });
    }

    /**
     * Register this before the user can scroll near the end; otherwise the first threshold
     * crossing only sets isLoading and nothing loads.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        return (newLeadListDAOs.get(position) == null) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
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
        // Reached only for an unknown view type, which getItemViewType never produces.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
           // Copies each record field straight into its TextView, with no formatting of the dates,
           // time or follow-up count.
           current = newLeadListDAOs.get(position);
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
                    // The detail screen receives the lead id through the session, not through an
                    // Intent extra.
                    Intent intent = new Intent(context, EnquiryDetailActivity.class);
                    String leadid =  newLeadListDAOs.get(position).getLeadid();
                    sessionManager.setEnquiryid(leadid);
                    context.startActivity(intent);
                }
            });

            ((ViewHolder) holder).call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If any permission is missing, the tap only raises the system request, and
                    // the user must tap again after granting.
                    if (!checkIfAlreadyhavePermission()) {
                        requestForSpecificPermission();
                    } else {


                        // Lead id and stage are stored in the session before dialing, so they are
                        // available while the call runs.
                        String  leadid =newLeadListDAOs.get(position).getLeadid();
                        String lstageid =  newLeadListDAOs.get(position).getLstageid();
                        sessionManager.setCallEnquiryid(leadid);
                        sessionManager.setLstage(lstageid);

                        String Phone =  newLeadListDAOs.get(position).getMobileNum();
                        // ACTION_CALL dials at once without a confirmation screen, which needs
                        // CALL_PHONE, one of the permissions checked above.
                        Intent i = new Intent(Intent.ACTION_CALL);
                        i.setData(Uri.parse ("tel:" + Phone));
                        /* *************Start Call Recording************** */
                        callRecord = new CallRecord.Builder(context)
                                .setRecordFileName("SpeedReco")
                                .setRecordDirName("SpeedEarnRecording")
                                .setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION)
                                .setShowSeed(true).build();
                        Log.e("record..","..");
                        // Started before the call intent is fired, so the receiver is registered
                        // ahead of the dialing.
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
                        String phone =  newLeadListDAOs.get(position).getMobileNum();
                        Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"+phone));
                        // The empty body opens the SMS composer with no prefilled text.
                        smsIntent.putExtra("sms_body","");
                        context.startActivity(smsIntent);
                    }
                }
            });
            ((ViewHolder) holder).whatsup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any failure to open the link, such as no app to handle it, is printed
                    // instead of crashing the list.
                    try {
                        // The stored mobile number is appended unchanged after the fixed digits in
                        // the path.
                        Uri uri = Uri.parse("https://wa.me/91" +  newLeadListDAOs.get(position).getMobileNum());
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
     * A null list reports zero rows instead of throwing.
     */
    @Override
    public int getItemCount() {        if(newLeadListDAOs==null) {
        return 0;
    }
    return  newLeadListDAOs.size();
    }

    /**
     * Caches the card's views once per inflated row; as an inner class it reaches the adapter's
     * context and sessionManager.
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
            // Each new card holder replaces the adapter-wide sessionManager with a fresh instance
            // built on the same context.
            sessionManager=new SessionManager(context);
        }
    }

    /**
     * The owner calls this after appending a page, and after dealing with any spinner entry, to
     * re-arm the scroll trigger.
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
     * Checks the seven permissions in a fixed order and returns false at the first one not
     * granted, logging the same message for each; it returns true only when all are granted.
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
        // The context must be an Activity or the cast throws; the result goes to that activity's
        // permission callback with request code 101.
        ActivityCompat.requestPermissions((Activity) context, new String[]
                {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE, READ_CALL_LOG, CALL_PHONE, RECORD_AUDIO, GET_ACCOUNTS}, 101);
    }
}
