package com.draleren.ambassador.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draleren.ambassador.R;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.utils.UtilityMethods;
import com.draleren.ambassador.viewmodels.ConnectionStatusViewModel;

/** Registered by SocketService for PROVIDERS_CHANGED_ACTION: reports the location providers' state. */
public class GpsLocationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectionStatusViewModel mConnectionStatusViewModel = new ConnectionStatusViewModel();
        if (UtilityMethods.noLocationAccess(context)) {
            mConnectionStatusViewModel.setLocationStatus("inactive");
            mConnectionStatusViewModel.setStatusText(context.getString(R.string.gps_disabled_error_msg));
        } else {
            AmbassadorApp.getInstance().getCurrentLocation();
        }
    }
}
