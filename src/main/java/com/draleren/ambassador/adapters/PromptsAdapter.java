/*
 * Shows an active task's prompts in a RecyclerView, building a text, map, button or checklist row
 * from each prompt's type code. Binding a row copies the task's ranges and its pickup, drop and
 * service-centre coordinates into fields. checkButtonStatus and the two navigation methods then
 * read those cached values. checkButtonStatus works on the button holder bound most recently: it
 * compares the device's current position with the stop that fits the queue state, then enables or
 * dims the task button. The navigation methods open turn-by-turn directions in Google Maps.
 */
package com.draleren.ambassador.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.datamodels.ActiveTask;
import com.draleren.ambassador.utils.UtilityMethods;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PromptsAdapter extends RecyclerView.Adapter {
    private ArrayList<ActiveTask.PromptsList> mPromptsLists;
    private Activity mActivity;
    private ActiveTask mActiveTask;
    private int mQueueId;
    /**
     * Read once in the constructor. It decides which stop the distance checks and navigation use.
     */
    private int mQueueState;
    /**
     * Set in onBindViewHolder, so these hold zero until a row has been bound.
     */
    private double mPickupLat;
    private double mPickupLong;
    private double mDropLat;
    private double mDropLong;
    private double mSvcLat;
    private double mSvcLong;
    /**
     * Only the most recently bound button holder is kept, and checkButtonStatus acts on that one
     * alone.
     */
    private ButtonViewHolder promptsViewHolder;
    /**
     * Ranges are in kilometres, as distanceBtwPoints compares them. Being static, they are shared
     * by every adapter instance, and each bind overwrites them.
     */
    private static double mCustomerRange;
    private static double mSvcRange;

    public PromptsAdapter(Activity activity, ActiveTask activeTask){
        this.mActiveTask = activeTask;
        this.mActivity = activity;
        mQueueState = activeTask.getQueueState();
        mPromptsLists = activeTask.getPromptsList();
    }
    @Override
    public int getItemViewType(int position) {

        // Type codes are 1 text, 2 map, 3 button and 4 checklist. onCreateViewHolder builds a text
        // row for any other code.
        return mPromptsLists.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // This inflation is used only when the view type matches none of the four codes.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_item_layout,parent,false);
        if(viewType == 1){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_item_layout,parent,false);
            return new TextViewHolder(view);
        }else if(viewType == 2){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.map_item_layout,parent,false);
            return  new MapViewHolder(view);
        }else if(viewType == 3){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.button_item_layout,parent,false);
            return  new ButtonViewHolder(view);
        }else if(viewType == 4){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.check_list_item_layout,parent,false);
            return  new CheckListViewHolder(view);
        }
        return  new TextViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position ) {
        if (holder instanceof ButtonViewHolder) {
            // Stored so that checkButtonStatus can update this button after binding is done.
            promptsViewHolder = (ButtonViewHolder) holder;
        }
        mCustomerRange = mActiveTask.getCustomerRange();
        mSvcRange = mActiveTask.getSvcRange();
        // Index 0 is taken as the pickup and index 1 as the drop, so the list needs at least two
        // entries or get throws IndexOutOfBoundsException.
        mPickupLat = mActiveTask.getLocationsList().get(0).getLatitude();
        mPickupLong = mActiveTask.getLocationsList().get(0).getLongitude();
        mDropLat = mActiveTask.getLocationsList().get(1).getLatitude();
        mDropLong = mActiveTask.getLocationsList().get(1).getLongitude();
        mSvcLat = mActiveTask.getSvcLat();
        mSvcLong = mActiveTask.getSvcLong();

    }

    /**
     * Returns whether the device is strictly within range kilometres of the point, and changes the
     * button text as a side effect. With range 0.2: 650 m gives 0.65 km, the text shows the
     * distance as 650 and the result is false; 1500 m gives the not-at-stop text and false; 150 m
     * leaves the text as it is and returns true.
     */
    private boolean distanceBtwPoints(ButtonViewHolder holder, double latitude, double longitude, double range){
        // A zero latitude or longitude counts as having no location fix. The user gets a toast and
        // the result is false.
        if((AmbassadorApp.mLatitude == 0) || (AmbassadorApp.mLongitude ==0)){
            UtilityMethods.showToast(mActivity,mActivity.getString(R.string.update_location_text));
        } else {
            Location a = new Location("Point A");
            a.setLatitude(AmbassadorApp.mLatitude);
            a.setLongitude(AmbassadorApp.mLongitude);
            Location b = new Location("Point B");
            b.setLatitude(latitude);
            b.setLongitude(longitude);
            double distance = a.distanceTo(b);
            double distanceInKm = distance / 1000;
            System.out.println("Locations A: " + a + " Locations B: "+ b + " Distance: "+ distanceInKm + " Range: "+ range);
            // At exactly range, neither branch changes the text and the strict comparison below
            // returns false.
            if(distanceInKm <= 1 && distanceInKm > range) {
                holder.mTaskBtn.setText(mActivity.getString(R.string.distance_from_svc_text, String.valueOf((int) distance)));
            }else if (distanceInKm > 1){
                holder.mTaskBtn.setText(R.string.not_at_svc_stop_task);
            }
            return distanceInKm < range;
        }
        return false;
    }
    /**
     * When the button is disabled its text stays whatever distanceBtwPoints last set.
     */
    private void changeButtonText(ButtonViewHolder holder,boolean showChatBtn){
        if(showChatBtn) {
            holder.mTaskBtn.setText(R.string.at_svc_stop_task);
            holder.mTaskBtn.setAlpha((float) 1);
            holder.mTaskBtn.setEnabled(true);
        }else {
            holder.mTaskBtn.setAlpha((float) 0.2);
            holder.mTaskBtn.setEnabled(false);

        }
    }

    public void sendChat(View view) {
        // With no location fix, this only asks the app for the current location, and the caller
        // must try again to get the confirmation dialog.
        if((AmbassadorApp.mLatitude ==0) || (AmbassadorApp.mLongitude == 0)){
            AmbassadorApp.getInstance().getCurrentLocation();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(R.string.confirm_text);
            builder.setPositiveButton(R.string.ok_lbl, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // On confirmation the current coordinates are put into a JSON object. put can
                    // throw JSONException, for example on a NaN value.
                    JSONObject params = new JSONObject();
                    try {
                        params.put("latitude", AmbassadorApp.mLatitude);
                        params.put("longitude", AmbassadorApp.mLongitude);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).setNegativeButton(R.string.cancel_lbl, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog messageDialog = builder.create();
            messageDialog.show();
        }
    }
    public void enableTaskButton(boolean showButton){

    }

    public void viewServiceCenterLocation(){
        // Navigation targets the cached service-centre coordinates. setPackage limits the intent
        // to Google Maps, and the resolveActivity check means nothing starts when Maps is missing.
        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + mSvcLat + "," + mSvcLong);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        if (mapIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(mapIntent);
        }
    }

    public void viewCustomerLocation(){
        Uri gmmIntentUri = null;
        // States below 500 navigate to the pickup and states above 500 to the drop.
        if(mQueueState < 500) {
            gmmIntentUri = Uri.parse("google.navigation:q=" + mPickupLat + "," + mPickupLong);
        }else if (mQueueState > 500){
            gmmIntentUri = Uri.parse("google.navigation:q=" + mDropLat + "," + mDropLong);
        }
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        if (mapIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(mapIntent);
        }
    }

    public void checkButtonStatus(){
        // Returns without doing anything until a button row has been bound.
        if (promptsViewHolder == null) {
            return;
        }
        // In these queue states the button is enabled only while the device is within the
        // service-centre range.
        if(mQueueState == 410 || mQueueState == 612 ||
                mQueueState == 613 || mQueueState == 7200 ||
                mQueueState == 3503 || mQueueState == 5300 ||
                mQueueState == 7300 || mQueueState == 7900) {
            if (distanceBtwPoints(promptsViewHolder, mSvcLat, mSvcLong, mSvcRange)) {
                changeButtonText(promptsViewHolder, true);
            } else {
                changeButtonText(promptsViewHolder, false);
            }
        }else if (mQueueState == 6300) {
            if (distanceBtwPoints(promptsViewHolder, mDropLat, mDropLong, mCustomerRange)) {
                promptsViewHolder.mTaskBtn.setAlpha((float) 1);
                promptsViewHolder.mTaskBtn.setEnabled(true);
            }
        } else {
            // Every other queue state gets a fully visible, enabled button with no distance check.
            promptsViewHolder.mTaskBtn.setAlpha((float) 1);
            promptsViewHolder.mTaskBtn.setEnabled(true);
        }
    }

    /**
     * Holds the task button that checkButtonStatus and distanceBtwPoints change.
     */
    public class ButtonViewHolder extends RecyclerView.ViewHolder {
        private Button mTaskBtn;
        ButtonViewHolder(@NonNull View itemView) {
            super(itemView);
            mTaskBtn =  itemView.findViewById(R.id.stage_btn);
        }
    }

    public class MapViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTv;
        private TextView nameTv;
        MapViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTv =  itemView.findViewById(R.id.title_tv);
            nameTv = itemView.findViewById(R.id.name_tv);
        }
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {
        private TextView headerTv;
        private TextView highLightTv;
        TextViewHolder(@NonNull View itemView) {
            super(itemView);
            headerTv =  itemView.findViewById(R.id.heading_tv);
            highLightTv = itemView.findViewById(R.id.high_light_tv);
        }
    }

    public class CheckListViewHolder extends RecyclerView.ViewHolder {
        private TextView headerTv;
        private Button submitBtn;
        CheckListViewHolder(@NonNull View itemView) {
            super(itemView);
            headerTv =  itemView.findViewById(R.id.heading_tv);
            submitBtn = itemView.findViewById(R.id.submit_btn);
        }
    }
}
