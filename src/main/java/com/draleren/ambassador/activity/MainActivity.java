package com.draleren.ambassador.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.draleren.ambassador.R;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.ActiveTask;
import com.draleren.ambassador.datamodels.Ambassador;
import com.draleren.ambassador.receivers.ConnectivityReceiver;
import com.draleren.ambassador.utils.UtilityMethods;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Home (screen 8: no task). Shows the ambassador and the shift, keeps the socket service running
 * and listens for pushed tasks; pushed data with a task goes to the task's screen. An ambassador
 * whose last check-in (stored at login) is not today, or whose pushed data says so, goes to the
 * daily check-in. "show_shift_dialog" asks to extend the shift.
 */
public class MainActivity extends BaseTaskActivity {

    private ConnectivityReceiver mConnectivityReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_main, getContentView(), true);
        setToolbarTitle(getString(R.string.app_name));
        mConnectivityReceiver = new ConnectivityReceiver();
        setShiftUpdateListener(this::showAmbassador);
        showAmbassador();
        startSocketService();
        // the day's check-in: the last one stored at login is not today's
        if (SessionManager.INSTANCE.getIsAmbassador() && SessionManager.INSTANCE.getAmbassadorId() > 0
                && !new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()).equals(SessionManager.INSTANCE.getLastLoginDate()))
            startActivity(new Intent(this, AmbassadorCheckInActivity.class));
        onNewIntent(getIntent());
        startEndShiftTimer(this);
        startNextDayAttendanceTimer(this);
        showbirthdayDialog(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.getBooleanExtra("show_shift_dialog", false))
            shiftDialog(this);
        String data = intent.getStringExtra("data");
        if (UtilityMethods.checkNotNull(data))
            setData(data);
    }

    private void showAmbassador() {
        ((TextView) findViewById(R.id.activity_main_name_tv)).setText(SessionManager.INSTANCE.getAmbassadorName());
        ((TextView) findViewById(R.id.activity_main_shift_tv)).setText(SessionManager.INSTANCE.getAmbOnShift() ? R.string.on_shift_lbl : R.string.off_shift_lbl);
    }

    private void setData(String dataString) {
        try {
            Ambassador ambassador = new Gson().fromJson(dataString, Ambassador.class);
            if (ambassador == null || ambassador.getData() == null)
                return;
            Ambassador.Data data = ambassador.getData();
            ActiveTask task = data.getTask();
            if (task != null && task.getScreenId() != 0 && task.getScreenId() != 8
                    && (task.getQueueId() != 0 || task.getTask_list() != null)) {
                Intent intent = UtilityMethods.getIntent(this, task.getScreenId());
                if (intent != null) {
                    startActivity(intent.putExtra("data", dataString));
                    finish();
                    return;
                }
            }
            if (data.getPreAssignTask() != null)
                AcceptTaskActivity.sPreAssignedData = dataString;
            super.setData(data);
            Ambassador.Data.AmbassadorDetails details = data.getAmbassadorDetails();
            if (details != null) {
                SessionManager.INSTANCE.setIsAmbassador(details.getIsAmbassador() == 1);
                SessionManager.INSTANCE.setIsAllowedLogout(details.getIsAllowedLogout());
                setNavigationView();
                showAmbassador();
                if (SessionManager.INSTANCE.getIsAmbassador() && !details.getDailyCheckInStatus())
                    startActivity(new Intent(this, AmbassadorCheckInActivity.class));
            }
        } catch (Exception e) {
            // not task data (e.g. "queue_cancel"): home stays
            e.printStackTrace();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() != R.id.nav_logout)
            return super.onNavigationItemSelected(item);
        SessionManager.INSTANCE.setUserLoggedIn(false);
        SessionManager.INSTANCE.clearSharedPreferences();
        UtilityMethods.showToast(this, getString(R.string.logged_out));
        startActivity(new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
        AmbassadorApp.getInstance().stopSocketService();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(mConnectivityReceiver, new IntentFilter("com.draleren.ambassador.main"), RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(mConnectivityReceiver, new IntentFilter("com.draleren.ambassador.main"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mConnectivityReceiver);
    }
}
