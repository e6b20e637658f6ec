package com.draleren.ambassador.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draleren.ambassador.R;
import com.draleren.ambassador.utils.UtilityMethods;
import com.draleren.ambassador.viewmodels.ConnectionStatusViewModel;

/** Registered by SocketService for connectivity and wifi changes: reports a lost network. */
public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!UtilityMethods.isNetworkAvailable(context)) {
            ConnectionStatusViewModel mConnectionStatusViewModel = new ConnectionStatusViewModel();
            mConnectionStatusViewModel.setConnectionStatus("inactive");
            mConnectionStatusViewModel.setStatusText(context.getString(R.string.network_disabled_error_msg));
        }
    }
}
