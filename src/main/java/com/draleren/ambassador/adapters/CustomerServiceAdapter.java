/*
 * Shows the stops of a task as a vertical timeline, one row per location, and handles navigation
 * and customer calls from those rows. Rows are only laid out when the adapter is built for an
 * active task; otherwise the call button and navigation area are hidden. A single call-allowed
 * flag, set through setCallAllowedData and shared by every row, decides whether tapping call asks
 * the confirm listener to place a call or shows a dialog. A delayed task on the adapter's Handler
 * turns that flag back on. Binding an unfinished stop that is shown on the map also stores its
 * coordinates in SessionManager as the destination.
 */
package com.draleren.ambassador.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.Locations;
import com.draleren.ambassador.listeners.CallConfirmedListener;
import com.draleren.ambassador.utils.UtilityMethods;

import java.util.ArrayList;

public class CustomerServiceAdapter extends RecyclerView.Adapter  {
    private final ArrayList<Locations> mLocationsList;
    private final boolean mActiveTask;
    private CallListener mListener;
    /**
     * Starts true and is shared by all rows. setCallAllowedData can turn it off, and the delayed
     * task in onBindViewHolder turns it back on.
     */
    private boolean mAllowedToCallCustomer = true;
    private Activity mActivity;
    /**
     * The delay in milliseconds before a blocked call button is re-enabled. It stays zero until
     * setCallAllowedData sets it.
     */
    private long mTimeDiffInMilliSecs;
    private CallConfirmedListener mCallConfirmedListener;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the adapter.
     */
    private Handler mHandler = new Handler();

    public CustomerServiceAdapter(Activity mActivity, ArrayList<Locations> locations, boolean activeTask, CallListener mListener, CallConfirmedListener callConfirmedListener) {
        this.mActivity = mActivity;
        mLocationsList = locations;
        mActiveTask = activeTask;
        this.mListener = mListener;
        this.mCallConfirmedListener = callConfirmedListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.customer_svc_info_item_layout, parent, false);
        return new CustomerSvcInfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final CustomerSvcInfoViewHolder serviceHolder = (CustomerSvcInfoViewHolder)holder;

        final Locations location = mLocationsList.get(serviceHolder.getAdapterPosition());
        serviceHolder.nameTv.setText(location.getName());
        serviceHolder.typeTv.setText(location.getTag());
        serviceHolder.addressTv.setText(location.getAddress());

        // The circle size is given as 80 by 80 raw pixels, because RelativeLayout.LayoutParams
        // takes pixel values. A fresh params object is made per bind, so alignment rules from an
        // earlier bind do not carry over.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(80, 80);

        if (mActiveTask) {
            // While calls are blocked, each bound row whose tag passes checkNotNull greys its call
            // icon and posts its own restore. Several visible rows each post a runnable with the
            // same delay, and any one of them re-enables calls for the whole adapter.
            if (!mAllowedToCallCustomer) {
                if (UtilityMethods.checkNotNull(location.getTag())) {
                    serviceHolder.contactNoIv.setBackgroundResource(R.drawable.ic_call_grey_24dp);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            serviceHolder.contactNoIv.setBackgroundResource(R.drawable.ic_call_black_24dp);
                            mAllowedToCallCustomer = true;
                        }
                    }, mTimeDiffInMilliSecs);
                }
            }

            // The animation and click listener are cleared first, because the holder may be
            // recycled from a row that was the navigation target.
            serviceHolder.circleIv.clearAnimation();
            serviceHolder.circleIv.setOnClickListener(null);
            // Only a stop that is not done and is shown on the map gets the blinking navigation
            // icon and becomes the SessionManager destination. If several rows qualify, the one
            // bound last wins.
            if (!location.isDone() && location.getShowMap()) {
                SessionManager.INSTANCE.setDestinationLat(location.getLatitude().toString());
                SessionManager.INSTANCE.setDestinationLong(location.getLongitude().toString());
                serviceHolder.circleIv.setBackgroundResource(R.drawable.ic_navigation);
                Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.blink);
                serviceHolder.circleIv.setAnimation(animation);
                serviceHolder.circleIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewLocation(location.getLatitude(), location.getLongitude());
                    }
                });

            } else if (location.isDone()) {
                serviceHolder.circleIv.setBackgroundResource(R.drawable.ic_tick);
            } else {
                serviceHolder.circleIv.setBackgroundResource(R.drawable.ic_circle_24px);
            }
            // The first row is drawn as the starting point. Its tick overrides the icon chosen
            // above, it has no call button, address or upper bar, and its circle sits at the top.
            if (serviceHolder.getAdapterPosition() == 0 ) {
                serviceHolder.contactNoIv.setVisibility(View.GONE);
                serviceHolder.typeTv.setVisibility(View.VISIBLE);
                serviceHolder.addressTv.setVisibility(View.GONE);
                serviceHolder.bar1Iv.setVisibility(View.GONE);
                serviceHolder.bar2Iv.setVisibility(View.VISIBLE);
                serviceHolder.circleIv.setBackgroundResource(R.drawable.ic_tick);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                serviceHolder.circleIv.setLayoutParams(params);

            } else {
                serviceHolder.typeTv.setVisibility(View.VISIBLE);
                serviceHolder.addressTv.setVisibility(View.VISIBLE);
                serviceHolder.contactNoIv.setVisibility(View.VISIBLE);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                serviceHolder.circleIv.setLayoutParams(params);
                // The flag is read at click time, so a row bound while calls were blocked can
                // still place a call once the delay has passed. The bind position is what gets
                // passed to the confirm listener.
                serviceHolder.contactNoIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAllowedToCallCustomer) {
                            mCallConfirmedListener.allowToPlaceCall(position, true);
                        } else {
                           UtilityMethods.callCustomerDialog(mActivity);
                        }
                    }
                });
                serviceHolder.bar1Iv.setVisibility(View.VISIBLE);
                // The last row hides its lower bar, so the timeline line ends at the final stop.
                if (mLocationsList.size() - 1 == position) {
                    serviceHolder.bar2Iv.setVisibility(View.GONE);
                } else {
                    serviceHolder.bar2Iv.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // When the task is not active, rows keep only the name, tag and address, with the call
            // button and navigation area hidden.
            serviceHolder.contactNoIv.setVisibility(View.GONE);
            serviceHolder.customerSvcRl.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return (mLocationsList != null ? mLocationsList.size() : 0);
    }

    public static class CustomerSvcInfoViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv;
        TextView typeTv;
        Button contactNoIv;
        TextView addressTv;
        ImageView bar1Iv;
        ImageView bar2Iv;
        ImageView circleIv;
        RelativeLayout customerSvcRl;


        CustomerSvcInfoViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.customer_svc_name_tv);
            typeTv  = itemView.findViewById(R.id.customer_svc_type_tv);
            contactNoIv = itemView.findViewById(R.id.customer_svc_contact_no_iv);
            addressTv = itemView.findViewById(R.id.customer_svc_address_tv);
            bar1Iv = itemView.findViewById(R.id.customer_svc_bar_1_iv);
            bar2Iv = itemView.findViewById(R.id.customer_svc_bar_2_iv);
            circleIv = itemView.findViewById(R.id.customer_svc_circle_iv);
            customerSvcRl = itemView.findViewById(R.id.customer_svc_navigate_rl);
        }
    }

    /**
     * Stores both values without rebinding, so rows already on screen only pick them up at their
     * next bind.
     */
    public void setCallAllowedData(boolean allowToCall,  long mTimeDiffInMilliSecs) {
        this.mAllowedToCallCustomer = allowToCall;
        this.mTimeDiffInMilliSecs = mTimeDiffInMilliSecs;
    }

    public interface CallListener {
        void onCallButtonClicked(int customerNo);
    }

    /**
     * Builds a google.navigation URI from the coordinates, for example q=12.5,77.6, and limits the
     * intent to the Google Maps package. If no activity can handle it, resolveActivity returns
     * null and nothing happens.
     */
    private void viewLocation(Double lat, Double lng) {
        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + lat +"," + lng);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        if (mapIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(mapIntent);
        }
    }
}
