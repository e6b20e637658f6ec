/*
 * Runs the customer OTP step of an active task, driven by an Ambassador JSON string passed in the
 * "data" intent extra. Both onCreate and onNewIntent hand that string to setData, which parses it.
 * If the task has no queue id, setData returns to MainActivity. If the screen id is not 15, it
 * forwards to another activity. Otherwise it fills the base task screen, builds a pager holding an
 * optional QR page followed by the OTP page, and mirrors the queue id and state into
 * SessionManager. The OTP fragment is created in onCreate before setData runs, and setupPager
 * reuses that instance.
 */
package com.draleren.ambassador.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;
import com.draleren.ambassador.R;
import com.draleren.ambassador.adapters.QrOtpAdapter;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.ActiveTask;
import com.draleren.ambassador.datamodels.Ambassador;
import com.draleren.ambassador.datamodels.Locations;
import com.draleren.ambassador.datamodels.Ticket;
import com.draleren.ambassador.fragment.OTPFragmentCust;
import com.draleren.ambassador.fragment.QRcodeFragment;
import com.draleren.ambassador.listeners.CallConfirmedListener;
import com.draleren.ambassador.receivers.ConnectivityReceiver;
import com.draleren.ambassador.services.SocketService;
import com.draleren.ambassador.utils.UtilityMethods;

import java.util.ArrayList;
import java.util.List;

public class SwipeScreenCustOTP extends BaseTaskActivity implements SwipeScreenListener {

    private int mQueueId, mQueueState, mTicketTime, mTicketId, mOtpTicketId;

    private ConnectivityReceiver mConnectivityReceiver;
    private RelativeLayout mTicketTransparentLayout;
    private Button mConfirmOtpBtn, mRaiseTicketBtn;
    private String mServiceType;
    private TextView mMobileTv, mTicketInfoTv, mTimerText, mResendOtpTv;
    private EditText mOtp1Etv, mOtp2Etv, mOtp3Etv, mOtp4Etv;
    private String mOtp;
    private CountDownTimer mCountDownTimer;
    private boolean mOtpConfirmed = false;
    private boolean isSQSPushApiCalled = false;

    private SwipeScreenListener swipeScreenListener;
    ViewPager2 viewPager;
    /**
     * Created once in onCreate and reused by every setupPager call, so each new intent gives this
     * same instance fresh arguments.
     */
    OTPFragmentCust otpFrag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen layout is inflated straight into the base activity's content container
        // (attachToRoot is true) instead of replacing it with setContentView.
        getLayoutInflater().inflate(R.layout.activity_swipe_screen, getContentView(), true);

        otpFrag = new OTPFragmentCust();
        otpFrag.setActivity(this);

        setActionToolbarMenuIcon();
        setTitleTextColorAccent();

        AmbassadorApp.getInstance().bindFileService(0);
        mConnectivityReceiver = new ConnectivityReceiver();
        // Hidden until setData accepts a screen-15 task, which makes it visible again.
        findViewById(R.id.info_layout).setVisibility(View.GONE);

        Intent intent = getIntent();
        if (intent != null) {
            String jsonData = intent.getStringExtra("data");
            if (UtilityMethods.checkNotNull(jsonData)) {
                setData(jsonData);
            }
        }
        UtilityMethods.checkMockLocation(this);


        startEndShiftTimer(this);
        startNextDayAttendanceTimer(this);
    }


    @Override
    public void setData(String jsonData) {

        // Logs the milliseconds since the stored OTP sent time; for example, a current time of
        // 10000 and a sent time of 4000 log a difference of 6000.
        Log.d("Customer OTP Ac","the current time" + System.currentTimeMillis()+ " and  otp sent time "+ SessionManager.INSTANCE.getOtpSentTime()+" and the OTP sent diff " +(System.currentTimeMillis() - SessionManager.INSTANCE.getOtpSentTime()));

        try {
            Ambassador ambassador = new Gson().fromJson(jsonData, Ambassador.class);
            if (ambassador != null) {
                    Ambassador.Data data = ambassador.getData();
                    ActiveTask activeTask = ambassador.getData().getTask();
                    // A missing task or a queue id of 0 counts as no active task and falls to the
                    // MainActivity branch.
                    if (activeTask != null && activeTask.getQueueId() != 0) {

                        int ScreenId =activeTask.getScreenId();

                        // Screen 15 is the OTP verification screen; any other screen id moves to its own activity
                        if( ScreenId != 15)
                        {
                            // When UtilityMethods has no intent for this screen id, nothing
                            // happens and this activity stays open.
                            Intent intent = UtilityMethods.getIntent(this, ScreenId);
                            if (intent != null) {
                                intent.putExtra("data", jsonData);
                                // The stored OTP sent time is cleared before handing the same JSON
                                // to the next screen.
                                SessionManager.INSTANCE.setOtpSentTime(0L);
                                startActivity(intent);
                                resetOTPVariables();
                                finish();
                            }

                        }
                        else {
                            // Passes the parsed Data to the base class overload, which is not this
                            // String version.
                            super.setData(ambassador.getData());
                            showCallButtonsLayout(true);
                            findViewById(R.id.info_layout).setVisibility(View.VISIBLE);

                            // The pager is only built while the activity is not finishing.
                            if (!isFinishing()) {
                                setupPager(activeTask,jsonData);
                            }

                            mQueueId = activeTask.getQueueId();
                            mQueueState = activeTask.getQueueState();

                            SessionManager.INSTANCE.setQueueState(mQueueState);
                            SessionManager.INSTANCE.setQueueId(mQueueId);

                            mServiceType = activeTask.getServiceMainType();

                            SessionManager.INSTANCE.setHasCustomerVehicle(false);

                            String mobileNumber = activeTask.getCustomerMobile();
                            // Each digit followed by at least two more digits becomes '*', so only
                            // the last two stay; "9876543210" becomes "********10".
                            mobileNumber = mobileNumber.replaceAll("\\d(?=\\d{2})", "*");


                            setToolbarTitle(getString(R.string.service_name, activeTask.getServiceMainType(), activeTask.getServiceSubType()));

                            mTicketId = activeTask.getTicketId();
                            // The OTP ticket id comes from the first ticket, cast to Ticket. If
                            // the list is null or empty, it keeps its previous value.
                            if (data.getTask().getTicketsList() != null && data.getTask().getTicketsList().size() > 0) {
                                mOtpTicketId = ((Ticket) data.getTask().getTicketsList().get(0)).getId();
                            }
                        }
                    } else {
                        // Sets the SocketService flag before MainActivity is opened and this
                        // screen finishes.
                        SocketService.mSendSessionData = true;
                        startActivity(new Intent(this, MainActivity.class));
                        resetOTPVariables();
                        finish();
                    }
            }
        } catch (Exception e) {
            UtilityMethods.showToast(this, getString(R.string.json_data_error, e.getMessage()));
        }
    }


    /**
     * Builds one or two pages: a QR page first when the task has a QR string, then the OTP page.
     * Both pages receive the same Bundle object, so the OTP page also sees "name" and "qr" when a
     * QR page exists.
     */
    private void setupPager(ActiveTask activeTask,String jsonData) {


        // A null QR name becomes an empty string. A null QR code instead means no QR page is
        // added.
        String QRName = activeTask.getOtpQRName() != null ? activeTask.getOtpQRName() : "";
        String QRCode = activeTask.getOtpQR();

        // Instantiate a ViewPager and a PagerAdapter.
        viewPager = findViewById(R.id.viewpager);
        List<Fragment> mFragmentList = new ArrayList<>();

        Bundle bundle = new Bundle();
        bundle.putString("message", jsonData);

        if (QRCode != null) {

            QRcodeFragment fragment = new QRcodeFragment();
            bundle.putString("name", QRName);
            bundle.putString("qr", QRCode);
            fragment.setArguments(bundle);
            mFragmentList.add(fragment);
        }

        otpFrag.setArguments(bundle);
        mFragmentList.add(otpFrag);

        QrOtpAdapter adapter = new QrOtpAdapter(this, mFragmentList);
        viewPager.setAdapter(adapter);

        // With clipping off and 110 px of side padding, neighbouring pages show at the edges of
        // the current one.
        viewPager.setClipChildren(false);
        viewPager.setClipToPadding(false);
        viewPager.setPadding(110, 0, 110, 0);

        // A limit of 2 keeps both possible pages alive, and the transformer puts a 20 px gap
        // between them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageTransformer(new MarginPageTransformer(20));


    }


    @Override
    public void callButtonClicked(Locations location, CallConfirmedListener callConfirmedListener) {
        // Only delegates to the base class.
        super.callButtonClicked(location, callConfirmedListener);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return this newest data, then takes
        // the same setData path as onCreate.
        setIntent(intent);
        if (intent != null) {
            String jsonData = intent.getStringExtra("data");
            if (UtilityMethods.checkNotNull(jsonData)) {
                setData(jsonData);
            }
        }
    }
}
