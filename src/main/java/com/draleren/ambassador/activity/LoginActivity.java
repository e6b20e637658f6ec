package com.draleren.ambassador.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.draleren.ambassador.utils.UtilityMethods;
import com.draleren.ambassador.viewmodels.ConnectionStatusViewModel;
import com.draleren.ambassador.viewmodels.DataViewModel;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The launcher and every logout's target. Logged in: straight to home. Otherwise it takes the
 * mobile number with its country code and the password, stores them for SocketService (whose
 * websocket logs in with them) and waits: the server's "login" sets the connection and home
 * opens; a refusal closes the socket with the server's message, shown here.
 */
public class LoginActivity extends AppCompatActivity {

    private static final int FORGOT_PASSWORD = 1001;
    private final ArrayList<Countries.Country> mCountryCodeList = new ArrayList<>();
    private EditText mMobileEtv, mPasswordEtv;
    private Spinner mCountryCodeSp;
    private TextView mErrorTv;
    private View mProgressBar;
    private boolean mLoggingIn;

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
                startActivity(new Intent(this, MainActivity.class));
                finish();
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
