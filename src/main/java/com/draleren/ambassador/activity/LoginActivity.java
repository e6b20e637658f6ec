package com.draleren.ambassador.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.draleren.ambassador.R;
import com.draleren.ambassador.adapters.CountryCodeAdapter;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.Countries;
import com.draleren.ambassador.services.SocketService;
import com.draleren.ambassador.utils.UtilityMethods;
import com.draleren.ambassador.viewmodels.ConnectionStatusViewModel;
import com.draleren.ambassador.viewmodels.DataViewModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The launcher and every logout's target. Logged in: straight to home. Otherwise it takes the
 * mobile number with its country code and the password, stores them for SocketService (whose
 * websocket logs in with them) and waits: the server's "login" sets the connection and home
 * opens (or, while training_status is below 100, the training module that comes next); a refusal
 * closes the socket with the server's message, shown here. An account on another device is
 * logged in here with change_device once the user agrees.
 */
public class LoginActivity extends AppCompatActivity {

    private static final int FORGOT_PASSWORD = 1001;
    private final ArrayList<Countries.Country> mCountryCodeList = new ArrayList<>();
    private EditText mMobileEtv, mPasswordEtv;
    private Spinner mCountryCodeSp;
    private TextView mErrorTv;
    private View mProgressBar;
    private boolean mLoggingIn;
    private final ServiceConnection mSocketConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            getApplicationContext().unbindService(this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SessionManager.INSTANCE.isUserLoggedIn()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        mMobileEtv = findViewById(R.id.activity_login_mobile_etv);
        mPasswordEtv = findViewById(R.id.activity_login_password_etv);
        mCountryCodeSp = findViewById(R.id.activity_login_country_code_sp);
        mErrorTv = findViewById(R.id.activity_login_error_tv);
        mProgressBar = findViewById(R.id.activity_login_progress_bar);
        for (String code : getResources().getStringArray(R.array.country_codes)) {
            Countries.Country country = new Countries.Country();
            country.setCountryCode(code);
            mCountryCodeList.add(country);
        }
        mCountryCodeSp.setAdapter(new CountryCodeAdapter(this, mCountryCodeList));
        findViewById(R.id.activity_login_btn).setOnClickListener(v -> login());
        findViewById(R.id.activity_login_forgot_password_tv).setOnClickListener(v ->
                startActivityForResult(new Intent(this, ForgotPasswordActivity.class)
                        .putExtra("customer_mobile", mMobileEtv.getText().toString())
                        .putParcelableArrayListExtra("country_code", mCountryCodeList), FORGOT_PASSWORD));

        ConnectionStatusViewModel connectionStatusViewModel = ViewModelProviders.of(this).get(ConnectionStatusViewModel.class);
        connectionStatusViewModel.getConnectionStatus().observe(this, status -> {
            if (mLoggingIn && "set_connection".equals(status)) {
                mLoggingIn = false;
                startActivity(SessionManager.INSTANCE.getTrainingStatus() < 100 ? trainingModule(SessionManager.INSTANCE.getTrainingStatus()) : new Intent(this, MainActivity.class));
                finish();
            } else if (mLoggingIn && "change_device".equals(status)) {
                mLoggingIn = false;
                SessionManager.INSTANCE.setUserLoggedIn(false);
                mProgressBar.setVisibility(View.GONE);
                new AlertDialog.Builder(this).setTitle(R.string.other_device_msg).setMessage(R.string.change_device_msg).setCancelable(false)
                        .setPositiveButton(R.string.login_lbl, (d, w) -> changeDevice())
                        .setNegativeButton(R.string.cancel_lbl, (d, w) -> loginFailed(getString(R.string.other_device_msg))).show();
            }
        });
        ViewModelProviders.of(this).get(DataViewModel.class).getData().observe(this, error -> {
            if (mLoggingIn && UtilityMethods.checkNotNull(error))
                loginFailed(error);
        });
    }

    private void login() {
        String mobile = mMobileEtv.getText().toString().trim();
        String password = mPasswordEtv.getText().toString();
        if (!UtilityMethods.checkNotNull(mobile)) {
            mMobileEtv.setError(getString(R.string.user_mobile_error_msg));
            return;
        }
        if (!UtilityMethods.checkNotNull(password)) {
            mPasswordEtv.setError(getString(R.string.user_password_error_msg));
            return;
        }
        if (!UtilityMethods.checkNotNull(SessionManager.INSTANCE.getUuid())) {
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            SessionManager.INSTANCE.setUuid(deviceId != null ? deviceId : UUID.randomUUID().toString());
        }
        SessionManager.INSTANCE.setCountryCode(mCountryCodeList.get(mCountryCodeSp.getSelectedItemPosition()).getCountryCode());
        SessionManager.INSTANCE.setUserMobile(mobile);
        SessionManager.INSTANCE.setUserPassword(password);
        SessionManager.INSTANCE.setUserLoggedIn(true);
        mErrorTv.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mLoggingIn = true;
        AmbassadorApp.getInstance().startSocketService();
    }

    /** The login again on the open socket, with change_device: the server moves the account to this device. */
    private void changeDevice() {
        mProgressBar.setVisibility(View.VISIBLE);
        SessionManager.INSTANCE.setUserLoggedIn(true);
        mLoggingIn = true;
        try {
            String login = new JSONObject().put("action", "sendMessage").put("data", new JSONObject(UtilityMethods.getLoginJsonString(SessionManager.INSTANCE.getUserMobile(),
                    SessionManager.INSTANCE.getUserPassword(), SessionManager.INSTANCE.getCountryCode(), SessionManager.INSTANCE.getUuid(), true, SessionManager.INSTANCE.getLanguage()))).toString();
            getApplicationContext().bindService(new Intent(this, SocketService.class).putExtra("data", login), mSocketConnection, BIND_AUTO_CREATE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The module of the training run that comes next: WebPageActivity's JSBridge chains pick-up (33), drop-off (66), hamburger menu (100), home. */
    private Intent trainingModule(int status) {
        int next = Math.min(status / 33, 2);
        return new Intent(this, WebPageActivity.class).putExtra("training", true).putExtra("training_progress", next == 2 ? 100 : 33 * (next + 1))
                .putExtra("url", "https://ambassador-misc.s3-ap-southeast-1.amazonaws.com/AmbassadorTrainingModules/"
                        + new String[]{"Pickup_HTML5/Pickup.html", "Dropoff_HTML5/Dropoff.html", "Hamburger_HTML5/Hamburger.html"}[next]);
    }

    private void loginFailed(String message) {
        mLoggingIn = false;
        SessionManager.INSTANCE.setUserLoggedIn(false);
        AmbassadorApp.getInstance().stopSocketService();
        mProgressBar.setVisibility(View.GONE);
        mErrorTv.setText(message);
        mErrorTv.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FORGOT_PASSWORD && resultCode == RESULT_OK && data != null)
            mMobileEtv.setText(data.getStringExtra("customer_mobile"));
    }
}
