/*
 * Shows an ordered list of Locations as route rows and labels each row by its bound position. Row
 * 0 puts the location name in the title field and is not clickable. Row 1 is labelled pickup or
 * inspection, depending on the service type of the ActiveTask record. Row 2 is labelled drop, and
 * every row after row 0 opens navigation to its coordinates through viewLocation when tapped. When
 * built for an active task, rows also get marker icons and connector bars, and row 1 gets the ETA
 * and distance from the shared ActiveTask record.
 */
package com.draleren.ambassador.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.datamodels.ActiveTask;
import com.draleren.ambassador.datamodels.Locations;
import com.draleren.ambassador.utils.UtilityMethods;

import java.util.ArrayList;

public class AcceptTaskLocationAdapter extends RecyclerView.Adapter {

    private Handler mHandler = new Handler();
    private Activity mActivity;
    private int mTimeDiffInMilliSecs;
    private boolean mAllowedToCallCustomer = true;
    private final ArrayList<Locations> mLocationsList;
    private final boolean mActiveTask;
    private ActiveTask activeTaskRecord;
    /**
     * The list is held by reference, not copied, so the caller's list and getmLocationsList are
     * the same object the rows are read from.
     */
    public AcceptTaskLocationAdapter(Activity context, ArrayList<Locations> locationsList, boolean activeTask, ActiveTask activeTaskRecord) {
        mActivity = context;
        mLocationsList = locationsList;
        mActiveTask = activeTask;
        this.activeTaskRecord= activeTaskRecord;
    }

    public ArrayList<Locations> getmLocationsList() {
        return mLocationsList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.accepttask_location_item_layout, parent, false);
        return new CustomerSvcInfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CustomerSvcInfoViewHolder customHolder = (CustomerSvcInfoViewHolder) holder;
        // The data comes from the holder's current adapter position, while the label and last-row
        // checks below use the bound position.
        final Locations locations = mLocationsList.get(customHolder.getAdapterPosition());
        if (position==1) {
            // service type 9 shows the inspection label
            if (activeTaskRecord.getServiceType() == 9) {
                customHolder.nameTv.setText(mActivity.getString(R.string.inspection_location_detail_lbl));
            } else {
                customHolder.nameTv.setText(mActivity.getString(R.string.pickup_location_detail_lbl));
            }
        }
        else if (position==2){ customHolder.nameTv.setText(mActivity.getString(R.string.drop_location_detail_lbl));

        }


        // Row 0 is the starting point, so its name replaces the label in nameTv and it gets no
        // navigation click. Other rows keep their label in nameTv and show the location name in
        // typeTv.
        if (position != 0) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewLocation(locations.getLatitude(), locations.getLongitude());
                }
            });
            customHolder.typeTv.setText(locations.getName());
        } else customHolder.nameTv.setText(locations.getName());

        final String address = locations.getAddress();
        if (address != null) {
            SpannableString content = new SpannableString(address);
            // The underline spans the whole address, from 0 to its length. A null address leaves
            // addressTv untouched.
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            customHolder.addressTv.setText(content);
        }


        new RelativeLayout.LayoutParams(80, 80);

        if (mActiveTask) {

            // Locations flagged to show a map get a blinking marker, and tapping the marker also
            // starts navigation.
            if (locations.getShowMap()) {
                customHolder.circleIv.setBackgroundResource(R.drawable.ic_location2);
                Animation blink = AnimationUtils.loadAnimation(mActivity, R.anim.blink);
                customHolder.circleIv.setAnimation(blink);

                customHolder.circleIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                            viewLocation(locations.getLatitude(), locations.getLongitude());

                    }
                });

                customHolder.circleIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            viewLocation(locations.getLatitude(), locations.getLongitude());

                    }
                });
            } else {
                // Without the map flag, a done location shows the current-location icon and a
                // pending one shows the plain location icon.
                if (locations.isDone()) {
                    customHolder.circleIv.setBackgroundResource(R.drawable.ic_current_location);
                } else {
                    customHolder.circleIv.setBackgroundResource(R.drawable.ic_location2);
                }
            }

            // This runs after the icon choice above, so row 0 always ends with the
            // current-location icon and its address hidden, whatever its flags say.
            if (customHolder.getAdapterPosition() == 0) {
                customHolder.typeTv.setVisibility(View.VISIBLE);
                customHolder.addressTv.setVisibility(View.GONE);
                customHolder.bar2Iv.setVisibility(View.VISIBLE);
                customHolder.circleIv.setBackgroundResource(R.drawable.ic_current_location);

            } else {
                customHolder.typeTv.setVisibility(View.VISIBLE);
                customHolder.addressTv.setVisibility(View.VISIBLE);
                // The last row hides its connector bar so no line trails past the final stop. For
                // example, with three locations the row at position 2 hides it.
                if (mLocationsList.size() - 1 == position) {
                    customHolder.bar2Iv.setVisibility(View.GONE);
                } else {
                    customHolder.bar2Iv.setVisibility(View.VISIBLE);
                }
            }

            // Only row 1 shows the ETA and distance block; every other row hides it.
            if (customHolder.getAdapterPosition() == 1) {
                customHolder.ll_eta_distance.setVisibility(View.VISIBLE);
            } else {
                customHolder.ll_eta_distance.setVisibility(View.GONE);
            }


            if(activeTaskRecord!=null){
                // A missing ETA is written back as "0" into the shared record, so later binds and
                // other readers of that record see "0" rather than null.
                if(activeTaskRecord.getEta()==null){
                    activeTaskRecord.setEta("0");
                }
                customHolder.tv_eta.setText(UtilityMethods.addSecondsinCurrentTime(activeTaskRecord.getEta()));
                // The distance is divided by 1000 and printed with no decimal places, using the
                // default locale. For example, 2500 becomes 2.5 and prints as "3" because the
                // formatter rounds half up.
                customHolder.tv_distance.setText(String.format("%.00f",(activeTaskRecord.getDistance()/1000f)));
            }

        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        return mLocationsList != null ? mLocationsList.size() : 0;
    }

    public void setCallAllowedData(boolean allowed, int timeDiffMilliSecs) {
        mAllowedToCallCustomer = allowed;
        mTimeDiffInMilliSecs = timeDiffMilliSecs;
    }

    /**
     * Builds a navigation URI of the form q=lat,lng and limits the intent to one maps package. If
     * no installed app can handle it, the resolveActivity check makes this do nothing instead of
     * letting startActivity throw.
     */
    private void viewLocation(Double latitude, Double longitude) {
        Uri gmmIntentUri = Uri.parse("google.navigation:q=" +
                String.valueOf(latitude) + "," + String.valueOf(longitude));
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        if (mapIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(mapIntent);
        }
    }

    /**
     * Looks up each row's views once, when the row is created, so binding does not repeat the
     * findViewById calls.
     */
    public static class CustomerSvcInfoViewHolder extends RecyclerView.ViewHolder {

        TextView nameTv, typeTv, addressTv, tv_distance, tv_eta;
        ImageView bar2Iv, circleIv;
        RelativeLayout customerSvcRl;
        LinearLayout ll_eta_distance;

        CustomerSvcInfoViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.customer_svc_name_tv);
            typeTv = (TextView) itemView.findViewById(R.id.customer_svc_type_tv);
            addressTv = (TextView) itemView.findViewById(R.id.customer_svc_address_tv);
            bar2Iv = (ImageView) itemView.findViewById(R.id.customer_svc_bar_2_iv);
            circleIv = (ImageView) itemView.findViewById(R.id.customer_svc_circle_iv);
            customerSvcRl = (RelativeLayout) itemView.findViewById(R.id.customer_svc_navigate_rl);

            ll_eta_distance=(LinearLayout)itemView.findViewById(R.id.ll_eta_distance);
            tv_distance=(TextView)itemView.findViewById(R.id.tv_distance);
            tv_eta=(TextView)itemView.findViewById(R.id.tv_eta);
        }
    }
}
