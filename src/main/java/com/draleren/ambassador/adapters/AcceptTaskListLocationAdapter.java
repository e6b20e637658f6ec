/*
 * Lists the stops of one task as rows, each with a name, a role label, an underlined address and a
 * distance. Tapping a row opens Google Maps navigation to that stop. Row 0 is labelled as the
 * inspection stop or the pickup stop depending on the task's service type, and row 1 is labelled
 * as the drop. Row 0 takes its distance from the task record itself, and every later row shows the
 * distance computed from the stop just before it. The task record is shared with the caller and is
 * changed here when its ETA is missing.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.datamodels.ActiveTask;
import com.draleren.ambassador.datamodels.Locations;
import com.draleren.ambassador.utils.UtilityMethods;

import java.util.ArrayList;

public class AcceptTaskListLocationAdapter extends RecyclerView.Adapter {
    private final ArrayList<Locations> mLocationsList;
    private final boolean mActiveTask;
    private Activity mActivity;
    private boolean mAllowedToCallCustomer = true;
    private int mTimeDiffInMilliSecs;
    private Handler mHandler = new Handler();
    /**
     * The task this list belongs to; its service type, ETA and first-row distance are read while
     * binding.
     */
    private ActiveTask activeTaskRecord;

    public AcceptTaskListLocationAdapter(Activity activity, ArrayList<Locations> list, boolean status, ActiveTask activeTaskRecord) {
        this.mActivity = activity;
        this.mLocationsList = list;
        this.mActiveTask = status;
        this.activeTaskRecord = activeTaskRecord;
    }

    public ArrayList<Locations> getmLocationsList() {
        return mLocationsList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.accepttask_location_item_layout, parent, false);
        return new AcceptTaskListLocationAdapter.CustomerSvcInfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AcceptTaskListLocationAdapter.CustomerSvcInfoViewHolder svcHolder = (AcceptTaskListLocationAdapter.CustomerSvcInfoViewHolder) holder;
        final Locations locations = mLocationsList.get(svcHolder.getAdapterPosition());

        // Labels depend only on the row index, so rows from index 2 onward get no role label from
        // this branch.
        if (position == 0) {
            // Service type 9 is an inspection task
            if (activeTaskRecord.getServiceType() == 9) {
                svcHolder.nameTypeTv.setText("("+mActivity.getString(R.string.inspection_location_detail_lbl)+")");
            } else {
                svcHolder.nameTypeTv.setText("(Pickup)");
            }

        } else if (position == 1) {
            svcHolder.nameTypeTv.setText("(Drop)");
        }
        svcHolder.nameTv.setText(locations.getName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Coordinates are captured from this row's item at bind time, so the tap navigates
                // to the stop shown on that row.
                viewLocation(locations.getLatitude(), locations.getLongitude());
            }
        });

        svcHolder.typeTv.setText(locations.getName());
        String address = locations.getAddress();
        // A null address leaves the address text as it was; otherwise one underline span covers
        // the whole string, from 0 to its length.
        if (address != null) {
            SpannableString content = new SpannableString(address);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            svcHolder.addressTv.setText(content);
        }
        svcHolder.addressTv.setVisibility(View.VISIBLE);
        svcHolder.circleIv.setBackgroundResource(R.drawable.ic_location2);
        svcHolder.typeTv.setVisibility(View.VISIBLE);
        // The connector bar under a stop is hidden only on the last row; with three stops, rows 0
        // and 1 show it and row 2 hides it.
        if (mLocationsList.size() - 1 == position) {
            svcHolder.bar2Iv.setVisibility(View.GONE);
        } else {
            svcHolder.bar2Iv.setVisibility(View.VISIBLE);
        }
        svcHolder.ll_eta.setVisibility(View.GONE);

        if (activeTaskRecord != null) {
            // A missing ETA is written back as "0" into the shared task record, so it stays "0"
            // for later binds and for any other holder of the same record.
            if (activeTaskRecord.getEta() == null){
                activeTaskRecord.setEta("0");
            }
            svcHolder.tv_eta.setText(UtilityMethods.addSecondsinCurrentTime(activeTaskRecord.getEta()));
            if (position == 0) {
                // "%.00f" has a precision of zero, so the distance is rounded to a whole number
                // with no decimal point; for example, 12.6 prints as "13".
                svcHolder.tv_distance.setText(String.format("%.00f", activeTaskRecord.getDistance()));
            } else {

                // For row n, stop n-1 is the start point; with stops [pickup, drop], row 1 shows
                // the pickup-to-drop distance.
                Locations pickLocation = mLocationsList.get(position - 1);
                svcHolder.tv_distance.setText(String.format("%.00f", UtilityMethods.distanceBtwPoints(pickLocation.getLatitude(), pickLocation.getLongitude(), locations.getLatitude(),
                        locations.getLongitude())));
            }
        }

        // This GONE overrides the VISIBLE set earlier in the same bind, so the type text ends up
        // hidden on every row.
        svcHolder.typeTv.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return mLocationsList != null ? mLocationsList.size() : 0;
    }

    public static class CustomerSvcInfoViewHolder extends RecyclerView.ViewHolder {

        TextView nameTv, nameTypeTv, typeTv, addressTv, tv_eta, tv_distance;
        ImageView bar2Iv;
        ImageView circleIv;
        RelativeLayout customerSvcRl;
        LinearLayout ll_eta_distance, ll_eta;

        CustomerSvcInfoViewHolder(View view) {
            super(view);
            nameTv = view.findViewById(R.id.customer_svc_name_tv);
            nameTypeTv = view.findViewById(R.id.customer_svc_name_type_tv);
            typeTv = view.findViewById(R.id.customer_svc_type_tv);
            addressTv = view.findViewById(R.id.customer_svc_address_tv);
            bar2Iv = view.findViewById(R.id.customer_svc_bar_2_iv);
            circleIv = view.findViewById(R.id.customer_svc_circle_iv);
            customerSvcRl = view.findViewById(R.id.customer_svc_navigate_rl);
            ll_eta_distance = view.findViewById(R.id.ll_eta_distance);
            ll_eta = view.findViewById(R.id.ll_eta);
            tv_distance = view.findViewById(R.id.tv_distance);
            tv_eta = view.findViewById(R.id.tv_eta);
        }
    }

    /* To handle when call to customer is to be handled based on time differance*/
    public void setCallAllowedData(boolean allowed, int timeDifInMilli) {
        this.mAllowedToCallCustomer = allowed;
        this.mTimeDiffInMilliSecs = timeDifInMilli;
    }

    /*To show location in map*/
    private void viewLocation(Double lat, Double lng) {
        // The coordinates are joined as text, so lat 12.5 and lng 77.1 give
        // "google.navigation:q=12.5,77.1".
        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + lat + "," + lng);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Setting the package limits the intent to the Google Maps app.
        mapIntent.setPackage("com.google.android.apps.maps");
        // If no installed app can handle the intent, the tap does nothing instead of throwing
        // ActivityNotFoundException.
        if (mapIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(mapIntent);
        }
    }
}
