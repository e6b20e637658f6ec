/*
 * Runs a task screen where an ambassador enters the name and mobile number of the person taking a
 * vehicle, sends that person a one-time code, checks the four typed digits with the server, and
 * then moves the task to its next stage. Task JSON arrives as the "data" extra in onCreate or
 * onNewIntent and goes to setData, which either hands off to another screen or loads queue and
 * ticket values into fields. requestOtp, confirm_otp, raise_ticket and submitData each post
 * through AmbassadorApp and update the views in their callbacks. A successful next-stage reply is
 * fed back into setData. The recipient's name and number are saved in SessionManager so onCreate
 * can refill them.
 */
package com.draleren.ambassador.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.draleren.ambassador.R;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.ActiveTask;
import com.draleren.ambassador.datamodels.Ambassador;
import com.draleren.ambassador.datamodels.BaseModel;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.receivers.ConnectivityReceiver;
import com.draleren.ambassador.services.SocketService;
import com.draleren.ambassador.utils.UtilityMethods;

import org.json.JSONException;
import org.json.JSONObject;

public class SvcOtpActivity extends BaseTaskActivity {
    private TextView mTicketInfoTv;
    private TextView mMobileTv, mResendOtpTv;
    private EditText mMobileNoEtv;
    private EditText mNameEtv;
    private EditText mOtp1Etv, mOtp2Etv, mOtp3Etv, mOtp4Etv;
    private Button mRaiseTicketBtn, mConfirmOtpBtn;
    /**
     * Holds the ticket count-up timer so showTicketInfo and setData can cancel it before starting
     * a new one or when the ticket closes.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Copied from the active task in setData; mQueueId is sent with every request this screen
     * makes.
     */
    private int mQueueId, mQueueState, mTicketId;
    /**
     * mOtpTicketId is the id of the first entry in the task's ticket list and is sent as
     * ticket_type; mTicketTime is the ticket's elapsed seconds, where the count-up display starts.
     */
    private int mOtpTicketId, mTicketTime;
    private RelativeLayout mTicketTransparentLayout;
    private ConnectivityReceiver mConnectivityReceiver;
    /**
     * Set by a successful raise_ticket; setData calls submitData when it is true and the task data
     * shows no open ticket, and clears it while a ticket is open.
     */
    private boolean mOtpConfirmed;
    private static boolean mOtpGenerated;
    private String mVehicleRegNo;
    private TextView mTimerText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates into the base activity's content view instead of calling setContentView, so the
        // layout supplied by BaseTaskActivity stays in place.
        getLayoutInflater().inflate(R.layout.activity_svc_otp, getContentView(), true);
        setActionToolbarMenuIcon();
        setTitleTextColorAccent();
        AmbassadorApp.getInstance().bindFileService(0);
        mConnectivityReceiver = new ConnectivityReceiver();
        // Must run before setData, because setData writes to the views that setViews looks up.
        setViews();
        Intent intent = getIntent();
        if (intent != null) {
            String data = intent.getStringExtra("data");
            // The task JSON is parsed only when the extra is present.
            if (UtilityMethods.checkNotNull(data)) {
                setData(data);
            }
        }
        UtilityMethods.checkMockLocation(this);
        startEndShiftTimer(this);
        startNextDayAttendanceTimer(this);
        showbirthdayDialog(this);

        // Restore the recipient entered earlier in this session
        if (!SessionManager.INSTANCE.getOtpRecipientName().equals(""))
        {
            // These values are saved by requestOtp after the server accepts a send, so the form
            // comes back filled after the activity is re-created.
            mNameEtv.setText(SessionManager.INSTANCE.getOtpRecipientName());
            mMobileNoEtv.setText(SessionManager.INSTANCE.getOtpRecipientNumber());

            canSendOtpAgain();
        }



    }

    private void setViews() {
        mTicketTransparentLayout = (RelativeLayout) findViewById(R.id.activity_otp_ticket_info_layout);
        mTicketInfoTv = (TextView) findViewById(R.id.activity_otp_ticket_info_tv);
        // The base layout's info section is not used on this screen.
        findViewById(R.id.info_layout).setVisibility(View.GONE);
        mMobileNoEtv = (EditText) findViewById(R.id.activity_svc_otp_mobile_etv);
        mMobileTv = (TextView) findViewById(R.id.activity_otp_mobile_tv);
        mNameEtv = findViewById(R.id.activity_svc_otp_name_etv);
        mOtp1Etv = (EditText) findViewById(R.id.activity_otp_number_1_etv);
        mOtp2Etv = (EditText) findViewById(R.id.activity_otp_number_2_etv);
        mOtp3Etv = (EditText) findViewById(R.id.activity_otp_number_3_etv);
        mOtp4Etv = (EditText) findViewById(R.id.activity_otp_number_4_etv);
        mRaiseTicketBtn = (Button) findViewById(R.id.activity_otp_raise_ticket_btn);
        mConfirmOtpBtn = (Button) findViewById(R.id.activity_otp_confirm_btn);
        mResendOtpTv = (TextView) findViewById(R.id.activity_otp_resend_tv);
        mTimerText=(TextView)findViewById(R.id.resend_otp_timer_tv);

        findViewById(R.id.activity_svc_otp_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The first send uses the plain OTP url; resendOtp uses the resend url, and only a
                // reply for that url starts the 30-second cooldown.
                requestOtp(Urls.REQUEST_OTP_SVC);
            }
        });
        // Each OTP digit field moves focus on to the next one
        mOtp1Etv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Focus moves on any change to the field, including a deletion, and is requested
                // both here and in afterTextChanged; the fourth field has no watcher, so focus
                // stays there.
                mOtp2Etv.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {
                mOtp2Etv.requestFocus();
            }
        });
        mOtp2Etv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mOtp3Etv.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {
                mOtp3Etv.requestFocus();
            }
        });
        mOtp3Etv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mOtp4Etv.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {
                mOtp4Etv.requestFocus();
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter fil = new IntentFilter();
        fil.addAction("com.draleren.ambassador.main");
        // Registered only while the activity is in the foreground; onPause must unregister it,
        // since the two calls have to stay paired.
        registerReceiver(mConnectivityReceiver, fil);


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // depends on the registration in onResume.
        unregisterReceiver(mConnectivityReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls return the new task data rather
        // than the launch intent.
        setIntent(intent);
        if (intent != null) {
            Intent intent1 = getIntent();
            String str = intent1.getStringExtra("data");
            if (UtilityMethods.checkNotNull(str)) {
                setData(str);
            }
        }
    }

    private void setData(String str) {
        try {
            Gson gson = new Gson();
            // Every step below is inside the try, so a malformed reply or missing nested object
            // ends in the JSON error toast, not a crash.
            Ambassador detail = gson.fromJson(str, Ambassador.class);
            if (detail != null) {
                Ambassador.Data data = detail.getData();
                ActiveTask activeTask = data.getTask();
                // No task or a zero queue id means nothing is active: MainActivity is opened, the
                // OTP state is reset and this activity closes.
                if (activeTask == null || activeTask.getQueueId() == 0) {
                    SocketService.mSendSessionData = true;
                    startActivity(new Intent(this, MainActivity.class));
                    resetOTPVariables();
                    finish();
                    return;
                }
                int activityId = data.getTask().getScreenId();
                Log.d("ScreenID",String.valueOf(activityId));
                // Screen 16 is this SVC OTP screen; any other screen id is handed off
                if (activityId != 16) {
                    Intent intent;
                    if ((intent = UtilityMethods.getIntent(this, activityId)) != null) {
                        intent.putExtra("data", str);
                        startActivity(intent);
                        resetOTPVariables();
                        finish();
                    }
                    return;
                }
                // Lets the base activity keep its shared task state before the fields specific to
                // this screen are filled.
                super.setData(data);
                setToolbarTitle(getString(R.string.service_name, activeTask.getServiceMainType(), activeTask.getServiceSubType()));
                mQueueId = activeTask.getQueueId();
                mTicketId = activeTask.getTicketId();
                mQueueState = activeTask.getQueueState();
                mVehicleRegNo = activeTask.getVehicleRegNo();
                SessionManager.INSTANCE.setHasCustomerVehicle(false);

                mTicketId = activeTask.getTicketId();
                // Only the first listed ticket's id is used; an empty or missing list leaves
                // mOtpTicketId at its previous value.
                if(data.getTask().getTicketsList() != null && data.getTask().getTicketsList().size() >0) {
                    mOtpTicketId = data.getTask().getTicketsList().get(0).getId();
                }
                // A ticket id of 0 means no ticket is open: controls are re-enabled, the overlay
                // is hidden and the timer is stopped; if this activity raised a ticket earlier,
                // its closing triggers submitData.
                if (mTicketId == 0) {
                    mRaiseTicketBtn.setEnabled(true);
                    mConfirmOtpBtn.setEnabled(true);
                    mResendOtpTv.setEnabled(true);
                    if (mOtpConfirmed) {
                        submitData();
                    }
                    mTicketTransparentLayout.setVisibility(View.GONE);
                    if (mCountDownTimer != null)
                        mCountDownTimer.cancel();
                    mTicketTime = 0;
                } else {
                    // An open ticket locks the OTP controls, shows the code entry section instead
                    // of the send form, and starts the elapsed-time display from the ticket's
                    // time.
                    mRaiseTicketBtn.setEnabled(false);
                    mConfirmOtpBtn.setEnabled(false);
                    mResendOtpTv.setEnabled(false);
                    findViewById(R.id.activity_svc_otp_generate_cl).setVisibility(View.GONE);
                    findViewById(R.id.activity_svc_otp_fl).setVisibility(View.VISIBLE);
                    mOtpConfirmed = false;
                    mTicketTime = (int) activeTask.getTicketTime();
                    showTicketInfo();
                }
            }
        } catch (Exception e) {
            UtilityMethods.showToast(this, getString(R.string.json_data_error, e.getMessage()));
        }
    }

    private void showTicketInfo() {
        mTicketTransparentLayout.setVisibility(View.VISIBLE);
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
        // Counts up from the ticket's elapsed time, shown as minutes and seconds
        mCountDownTimer = new CountDownTimer(500000, 1000) {
            // Splits elapsed seconds into minutes and seconds, e.g. a ticket time of 125 starts at
            // 2 minutes 5 seconds.
            int countUpTimerSecs = (mTicketTime == 0) ? 0 : (mTicketTime % 60);
            int countUpTimerMins = (mTicketTime != 0) ? (mTicketTime / 60) : 0;

            @Override
            public void onTick(long millisUntilFinished) {
                // Rolls over before the display, so after 2:59 the seconds counter reaches 60,
                // minutes become 3 and seconds 0, showing 3:0 rather than 2:60.
                if (countUpTimerSecs != 0 && (countUpTimerSecs % 60) == 0) {
                    countUpTimerMins++;
                    countUpTimerSecs = 0;
                }
                mTicketInfoTv.setText(getString(R.string.ticket_generated_text, String.valueOf(countUpTimerMins), String.valueOf(countUpTimerSecs)));
                countUpTimerSecs++;
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    private void submitData() {
        // A zero latitude or longitude is treated as having no fix; in that case nothing is sent
        // on this call and a location update is requested.
        if (AmbassadorApp.mLatitude != 0 && AmbassadorApp.mLongitude != 0) {
            try {
                // The base next-move body from getNextMoveJson gets the handover recipient's name,
                // mobile number and the session country code added to it.
                JSONObject jsonObject = UtilityMethods.getNextMoveJson(mQueueId, AmbassadorApp.mLatitude, AmbassadorApp.mLongitude, mQueueState);
                jsonObject.put("vehicle_handover_name", mNameEtv.getText().toString());
                jsonObject.put("vehicle_handover_mobile", mMobileNoEtv.getText().toString());
                jsonObject.put("country_code", SessionManager.INSTANCE.getCountryCode());
                showProgressDialog(getResources().getString(R.string.nextmove_dialog_message));
                AmbassadorApp.getInstance().httpJsonRequest(this, Urls.REQUEST_NEXT_STAGE, jsonObject.toString(), new OnHttpRequestCompleted() {
                    @Override
                    public void onFailure(String error, String url) {
                        UtilityMethods.showToast(SvcOtpActivity.this, error);
                        hideProgressDialog();
                    }

                    @Override
                    public void onSuccess(String jsonObject, String redirectUrl) {
                        hideProgressDialog();
                        Gson gson = new Gson();
                        BaseModel baseModel = gson.fromJson(jsonObject, BaseModel.class);
                        // A successful reply carries the next task's JSON, so setData decides
                        // whether this screen stays open or hands off to another one.
                        if (baseModel.getSuccess()) {
                            setData(jsonObject);
                        } else {
                            UtilityMethods.showToast(SvcOtpActivity.this, baseModel.getMsg());
                        }
                    }

                }, 2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            AmbassadorApp.getInstance().getCurrentLocation();
        }
    }

    public void requestOtp(final String url) {
        // Mobile number is checked before name, and each empty field shows its own toast; nothing
        // is sent unless both are filled.
        if (!UtilityMethods.checkNotNull(mMobileNoEtv.getText().toString())) {
            UtilityMethods.showToast(this, getString(R.string.mobile_hint));
        } else if(!UtilityMethods.checkNotNull(mNameEtv.getText().toString())) {
            UtilityMethods.showToast(this, getString(R.string.name_error_msg));
        } else
        {
            JSONObject jsonObject = new JSONObject();
            try {
                // The recipient name is not sent with the code request; only the queue id, vehicle
                // number and recipient number are.
                jsonObject.put("queue_id", mQueueId);
                jsonObject.put("vehicle_number", mVehicleRegNo);
                jsonObject.put("vehicle_recipient_number", mMobileNoEtv.getText().toString());

                showProgressBar();
                AmbassadorApp.getInstance().httpJsonRequest(this, url, jsonObject.toString(), new OnHttpRequestCompleted() {
                    @Override
                    public void onFailure(String error, String url) {
                        UtilityMethods.showToast(SvcOtpActivity.this, error);
                        hideProgressBar();
                    }

                    @Override
                    public void onSuccess(String jsonObject, String redirectUrl) {
                        hideProgressBar();
                        Gson gson = new Gson();
                        BaseModel baseModel = gson.fromJson(jsonObject, BaseModel.class);
                        // The server message is shown whether or not the request succeeded.
                        UtilityMethods.showToast(SvcOtpActivity.this, baseModel.getMsg());
                        if (baseModel.getSuccess()) {
                            // After a send, the form is swapped for the code entry section and the
                            // recipient is saved for onCreate to restore.
                            mMobileTv.setText(getString(R.string.sms_sent_to_lbl, mMobileNoEtv.getText().toString()));
                            findViewById(R.id.activity_svc_otp_generate_cl).setVisibility(View.GONE);
                            findViewById(R.id.activity_svc_otp_fl).setVisibility(View.VISIBLE);
                            SessionManager.INSTANCE.setKeyOtpRecipientName(mNameEtv.getText().toString());
                            SessionManager.INSTANCE.setKeyOtpRecipientNumber(mMobileNoEtv.getText().toString());

                            // The sent time and 30-second cooldown are recorded only when the
                            // reply's url matches the resend url.
                            if(redirectUrl == Urls.REQUEST_RESEND_OTP_SVC) {
                                SessionManager.INSTANCE.setOtpSent(true);
                                SessionManager.INSTANCE.setOtpSentTime(System.currentTimeMillis());
                                startTimer(30000);
                            }



                        }
                    }
                }, 2);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    private boolean canSendOtpAgain() {
        // Uses wall-clock time against the saved send time, e.g. a code sent 30001 ms ago gives
        // true and one sent 29000 ms ago gives false.
        long elapsedTime =  (System.currentTimeMillis() - SessionManager.INSTANCE.getOtpSentTime());
        return  (elapsedTime > 30000);
    }

    // Disables resend and ticket raising while the resend countdown runs
    private void startTimer(long duration)
    {
        // Each tick shows the remaining seconds, e.g. 5400 ms left formats as 00:05, and disables
        // resend and ticket raising again; onFinish clears the sent flag and re-enables both.
        new CountDownTimer(duration, 1000) {

            public void onTick(long millisUntilFinished) {
                mTimerText.setVisibility(View.VISIBLE);
                String v = String.format("00:%02d", millisUntilFinished / 1000);
                mTimerText.setText(v);
                mResendOtpTv.setAlpha(0.5f);
                mResendOtpTv.setEnabled(false);
                mRaiseTicketBtn.setEnabled(false);
            }

            public void onFinish() {
                SessionManager.INSTANCE.setOtpSent(false);
                mTimerText.setVisibility(View.GONE);
                mResendOtpTv.setEnabled(true);
                mResendOtpTv.setAlpha(1.0f);
                mRaiseTicketBtn.setEnabled(true);
            }
        }.start();
    }

    public void raise_ticket(View view) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("amb_id", SessionManager.INSTANCE.getAmbassadorId());
            jsonObject.put("queue_id", mQueueId);
            // ticket_type carries the id taken from the first entry of the task's ticket list in
            // setData.
            jsonObject.put("ticket_type", mOtpTicketId);

            // Disabled before the request so a second tap cannot raise a duplicate ticket; it is
            // re-enabled only on failure or an unsuccessful reply.
            mRaiseTicketBtn.setEnabled(false);

            AmbassadorApp.getInstance().httpJsonRequest(this, Urls.REQUEST_GENERATE_NEW_TICKET, jsonObject.toString(), new OnHttpRequestCompleted() {
                @Override
                public void onSuccess(String jsonObject, String redirectUrl) {
                    Log.i("Ticket Api", jsonObject);
                    Gson gson = new Gson();
                    BaseModel baseModel = gson.fromJson(jsonObject, BaseModel.class);
                    if (baseModel.getSuccess()) {

                        // On success, mOtpConfirmed lets a later setData with no open ticket call
                        // submitData, and the elapsed timer starts from the current mTicketTime.
                        mOtpConfirmed = true;
                        mTicketId = mOtpTicketId;
                        showTicketInfo();
                        mConfirmOtpBtn.setEnabled(false);
                        mResendOtpTv.setEnabled(false);
                        mRaiseTicketBtn.setEnabled(false);
                    } else {
                        mRaiseTicketBtn.setEnabled(true);
                        UtilityMethods.showToast(SvcOtpActivity.this, getString(R.string.gen_ticket_error_text));
                    }
                }

                @Override
                public void onFailure(String error, String redirectUrl) {
                    mRaiseTicketBtn.setEnabled(true);
                    UtilityMethods.showToast(SvcOtpActivity.this, getString(R.string.gen_ticket_error_text));

                }
            }, 2);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void confirm_otp(View view) {

        try {
            // The four fields are joined in order, e.g. "1", "2", "3" and "4" give "1234", which
            // is put into the confirm url with the queue id.
            String otpNumber = mOtp1Etv.getText().toString() +
                    mOtp2Etv.getText().toString() +
                    mOtp3Etv.getText().toString() +
                    mOtp4Etv.getText().toString();
            String url = String.format(Urls.REQUEST_CONFIRM_OTP, mQueueId, otpNumber);

            // Disabled up front and re-enabled in every outcome below, so only one confirm request
            // runs at a time.
            mConfirmOtpBtn.setEnabled(false);
            if (UtilityMethods.checkNotNull(mOtp1Etv.getText().toString()) &&
                    UtilityMethods.checkNotNull(mOtp2Etv.getText().toString()) &&
                    UtilityMethods.checkNotNull(mOtp3Etv.getText().toString()) &&
                    UtilityMethods.checkNotNull(mOtp4Etv.getText().toString())) {
                // The code travels in the url, so the request has no body.
                AmbassadorApp.getInstance().httpJsonRequest(this, url, null, new OnHttpRequestCompleted() {
                    @Override
                    public void onFailure(String error, String url) {
                        mConfirmOtpBtn.setEnabled(true);
                        UtilityMethods.showToast(SvcOtpActivity.this, error);
                        hideProgressBar();
                    }

                    @Override
                    public void onSuccess(String jsonObject, String redirectUrl) {
                        hideProgressBar();
                        mConfirmOtpBtn.setEnabled(true);
                        Gson gson = new Gson();
                        BaseModel baseModel = gson.fromJson(jsonObject, BaseModel.class);
                        // Only an accepted code advances the task; the server message is shown
                        // either way.
                        if (baseModel.getSuccess()) {
                            submitData();
                        }
                        UtilityMethods.showToast(SvcOtpActivity.this, baseModel.getMsg());
                    }
                }, 1);
            } else {
                UtilityMethods.showToast(SvcOtpActivity.this, getString(R.string.please_entered_otp_text));
                mConfirmOtpBtn.setEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resendOtp(View view) {

        // Sends the same request as the first send, but through the resend url, the only path that
        // starts the cooldown timer.
        requestOtp(Urls.REQUEST_RESEND_OTP_SVC);

    }




}
