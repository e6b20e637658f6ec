/*
 * Runs the screen where an ambassador enters the customer's four-digit OTP, confirms it with the
 * server and, if needed, raises a ticket, then moves the queue to its next stage. Task JSON
 * arrives in the "data" intent extra and goes through setData, which keeps the screen only for
 * screen id 15 and otherwise hands the same JSON to the activity for another screen id or to
 * MainActivity. Fields filled by setData (queue id, queue state, ticket ids) are read later by
 * every request method. Confirming the OTP or clearing a raised ticket leads to callNextMoveApi,
 * whose success response re-enters setData. A shared OTP-sent time in SessionManager and a
 * 30-second countdown limit how often the OTP can be resent.
 */
package com.draleren.ambassador.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.draleren.ambassador.datamodels.Ticket;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.receivers.ConnectivityReceiver;
import com.draleren.ambassador.services.SocketService;
import com.draleren.ambassador.utils.UtilityMethods;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerOtpActivity extends BaseTaskActivity {

    /**
     * The four single-digit boxes whose texts are joined in box order to form the OTP in
     * confirm_otp.
     */
    private EditText mOtp1Etv, mOtp2Etv, mOtp3Etv, mOtp4Etv;
    private TextView mResendOtpTv, mTicketInfoTv, mMobileTv, mTimerText;
    private Button mRaiseTicketBtn, mConfirmOtpBtn;
    private ConnectivityReceiver mConnectivityReceiver;
    private String mServiceType;
    /**
     * Copied from the task in setData and sent in the OTP, next-stage, SQS and ticket requests;
     * mTicketId is nonzero while a ticket is open on this task.
     */
    private int mQueueId, mQueueState, mTicketId;
    /**
     * Id of the first entry in the task's ticket list; raise_ticket sends it as the ticket type
     * and copies it into mTicketId on success.
     */
    private int mOtpTicketId;
    /**
     * Set once a raised ticket is accepted; a later setData that reports no open ticket then
     * submits the stage automatically.
     */
    private boolean mOtpConfirmed = false;
    private boolean isSQSPushApiCalled = false;
    /**
     * Drives the count-up of how long the current ticket has been open; it is cancelled before
     * being replaced and when the ticket clears.
     */
    private CountDownTimer mCountDownTimer;
    private RelativeLayout mTicketTransparentLayout;
    /**
     * Seconds the ticket has already been open, taken from the task and used as the count-up's
     * starting point.
     */
    private int mTicketTime;
    /**
     * The OTP that was last sent to the confirm endpoint, reused by pushToSQS.
     */
    private String mOtp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the screen into the base activity's content container rather than calling
        // setContentView, so the base layout and toolbar stay in place.
        getLayoutInflater().inflate(R.layout.activity_customer_otp, getContentView(), true);
        setActionToolbarMenuIcon();
        setTitleTextColorAccent();
        // bind to file service
        AmbassadorApp.getInstance().bindFileService(0);

        // Registered in onResume and unregistered in onPause, so its registration follows the
        // visible lifecycle.
        mConnectivityReceiver = new ConnectivityReceiver();

        setViews();

        Intent mIntent = getIntent();
        // Runs before setData so that a resend cooldown still running from an earlier visit is
        // shown again with the time it has left.
        canSendOtpAgain();
        if (mIntent != null) {
            String data = mIntent.getStringExtra("data");
            if (UtilityMethods.checkNotNull(data)) {
                setData(data);
            }
        }

        // check if app running on mock location
        UtilityMethods.checkMockLocation(this);
        // start timer of shift end
        startEndShiftTimer(this);
        // start timer of next day attendance alert
        startNextDayAttendanceTimer(this);
        // show birth day dialog
        showbirthdayDialog(this);
    }

    private void setViews() {
        mTicketTransparentLayout = (RelativeLayout) findViewById(R.id.activity_otp_ticket_info_layout);
        mTicketInfoTv = (TextView) findViewById(R.id.activity_otp_ticket_info_tv);
        mMobileTv = (TextView) findViewById(R.id.activity_otp_mobile_tv);
        mRaiseTicketBtn = (Button) findViewById(R.id.activity_otp_raise_ticket_btn);
        mOtp1Etv = (EditText) findViewById(R.id.activity_otp_number_1_etv);
        mOtp2Etv = (EditText) findViewById(R.id.activity_otp_number_2_etv);
        mOtp3Etv = (EditText) findViewById(R.id.activity_otp_number_3_etv);
        mOtp4Etv = (EditText) findViewById(R.id.activity_otp_number_4_etv);
        findViewById(R.id.info_layout).setVisibility(View.GONE);
        mConfirmOtpBtn = (Button) findViewById(R.id.activity_otp_confirm_btn);
        mResendOtpTv = (TextView) findViewById(R.id.activity_otp_resend_tv);
        mTimerText = (TextView) findViewById(R.id.resend_otp_timer_tv);

        // Each box moves focus to the next one on any text change, including a deletion, so typing
        // one digit per box walks from box 1 to box 4; box 4 has no watcher and keeps focus.
        mOtp1Etv.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mOtp2Etv.requestFocus();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mOtp2Etv.requestFocus();
            }
        });
        mOtp2Etv.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mOtp3Etv.requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mOtp3Etv.requestFocus();
            }
        });
        mOtp3Etv.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mOtp4Etv.requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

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

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.draleren.ambassador.main");
        registerReceiver(mConnectivityReceiver, filter);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // stop listening to internet connection state change
        unregisterReceiver(mConnectivityReceiver);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // update the intent getIntent() returns
        setIntent(intent);
        if (intent != null) {
            // Reads from getIntent(), which already returns the new intent because of the
            // setIntent call above.
            String data = getIntent().getStringExtra("data");
            if (UtilityMethods.checkNotNull(data)) {
                setData(data);
            }
        }


    }

    /**
     * Parses the task JSON and chooses what the screen does: id 15 keeps this screen, another
     * screen id opens the matching activity with the same JSON, and no task or a zero queue id
     * returns to MainActivity. Any exception while parsing or binding ends up as a toast instead
     * of a crash.
     */
    private void setData(String response) {
        // get assignment data
        Log.d("Customer OTP Ac", "the current time" + System.currentTimeMillis() +
                " and  otp sent time " + SessionManager.INSTANCE.getOtpSentTime() + " and the OTP sent diff " + ((long) System.currentTimeMillis() - SessionManager.INSTANCE.getOtpSentTime()));
        try {
            Ambassador ambassador = new Gson().fromJson(response, Ambassador.class);
            if (ambassador != null) {
                Ambassador.Data data = ambassador.getData();
                // Read through ambassador.getData() again, so it is the same task that data holds.
                ActiveTask task = ambassador.getData().getTask();

                if (task != null && task.getQueueId() != 0) {
                    int screenId = task.getScreenId();
                    if (screenId == 15) {
                        // Passes the shared data to the base activity only when this screen is the
                        // one that stays open.
                        super.setData(data);
                        mQueueId = task.getQueueId();
                        mQueueState = task.getQueueState();
                        mServiceType = task.getServiceMainType();

                        // reset session variable
                        SessionManager.INSTANCE.setHasCustomerVehicle(false);

                        String number = task.getCustomerMobile();
                        // Masks every digit that has at least two more digits after it, so
                        // "9876543210" is shown as "********10" and only the last two digits stay
                        // readable.
                        String numberDisplay = number.replaceAll("\\d(?=\\d{2})", "*");
                        mMobileTv.setText(getString(R.string.sms_sent_to_lbl, numberDisplay));
                        setToolbarTitle(getString(R.string.service_name,
                                task.getServiceMainType(), task.getServiceSubType()));

                        mTicketId = task.getTicketId();

                        // Only the first ticket in the list is used as the ticket type for
                        // raise_ticket; an empty or missing list leaves mOtpTicketId at its
                        // earlier value.
                        if (data.getTask().getTicketsList() != null && data.getTask().getTicketsList().size() > 0)
                            mOtpTicketId = ((Ticket) data.getTask().getTicketsList().get(0)).getId();
                        // A zero ticket id means no ticket is open, so the OTP controls are
                        // enabled again; if a ticket had been raised and accepted before, the
                        // stage is submitted right away without asking for the OTP.
                        if (mTicketId == 0) {
                            mRaiseTicketBtn.setEnabled(true);
                            mConfirmOtpBtn.setEnabled(true);
                            mResendOtpTv.setEnabled(true);
                            if (mOtpConfirmed) {
                                submitData();
                            }
                            // hide ticket transparent layer
                            mTicketTransparentLayout.setVisibility(View.GONE);
                            if (mCountDownTimer != null) {
                                mCountDownTimer.cancel();
                            }
                            mTicketTime = 0;

                        } else {
                            // An open ticket locks the OTP controls and shows the count-up from
                            // the time the ticket has already been open.
                            mRaiseTicketBtn.setEnabled(false);
                            mConfirmOtpBtn.setEnabled(false);
                            mResendOtpTv.setEnabled(false);
                            mOtpConfirmed = false;
                            mTicketTime = (int) task.getTicketTime();

                            showTicketInfo();
                        }
                    } else {
                        // open activity based on the screen id
                        Intent intent = UtilityMethods.getIntent(this, screenId);
                        if (intent != null) {
                            intent.putExtra("data", response);
                            // reset the OTP time
                            SessionManager.INSTANCE.setOtpSentTime(0);
                            startActivity(intent);
                            resetOTPVariables();
                            finish();
                        }
                    }
                } else {
                    // open main screen
                    SocketService.mSendSessionData = true;
                    startActivity(new Intent(this, MainActivity.class));
                    resetOTPVariables();
                    finish();
                    return;
                }
            }

        } catch (Exception e) {
            UtilityMethods.showToast(this, getString(R.string.json_data_error, e.getMessage()));
        }
    }

    /**
     * Shows the ticket overlay and counts up from mTicketTime once a second. For example, 125
     * seconds starts at 2 minutes 5 seconds; when the seconds reach 60 the minutes go up and the
     * seconds reset to 0. The underlying CountDownTimer runs for 500000 ms, so the display stops
     * updating after about 500 ticks.
     */
    private void showTicketInfo() {
        mTicketTransparentLayout.setVisibility(View.VISIBLE);

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mCountDownTimer = new CountDownTimer(500000, 1000) {
            int countUpTimerSecs = mTicketTime == 0 ? 0 : mTicketTime % 60;
            int countUpTimerMins = mTicketTime == 0 ? 0 : (mTicketTime / 60);

            public void onTick(long millisUntilFinished) {
                // The check on zero stops the very first tick from rolling over when the start
                // time is an exact number of minutes, such as 120 giving 2 minutes and 0 seconds.
                if (countUpTimerSecs != 0 && (countUpTimerSecs % 60) == 0) {
                    // new minute
                    countUpTimerMins++;
                    countUpTimerSecs = 0;
                }

                mTicketInfoTv.setText(getString(R.string.ticket_generated_text,
                        String.valueOf(countUpTimerMins), String.valueOf(countUpTimerSecs)));

                countUpTimerSecs++;
            }

            public void onFinish() {
            }
        };
        mCountDownTimer.start();
    }

    /**
     * Allows a resend only after more than 30000 ms since the stored sent time; otherwise it
     * starts the cooldown for the rest of that time. For example, a send 12000 ms ago starts an
     * 18000 ms countdown and returns false.
     */
    private boolean canSendOtpAgain() {
        long lastOtpSentTime = SessionManager.INSTANCE.getOtpSentTime();
        long currentTime = System.currentTimeMillis();
        boolean canSendOtp = false;
        long diff = (currentTime - lastOtpSentTime);
        if (diff > 30000) {
            canSendOtp = true;
        } else {
            diff = 30000 - diff;
            startTimer(diff);
        }
        return canSendOtp;

    }


    // request to get otp
    private void requestOtp(String url) {
        Log.d("Customer OTP Ac", "Request OTP");
        JSONObject data = new JSONObject();
        try {
            // The resend endpoint is given the queue id and its current state.
            data.put("queue_id", mQueueId);
            data.put("queue_stage", mQueueState);

            showProgressBar();
            AmbassadorApp.getInstance().httpJsonRequest(this, url, data.toString(), new OnHttpRequestCompleted() {
                @Override
                public void onFailure(String message, String url) {
                    // show error message
                    UtilityMethods.showToast(CustomerOtpActivity.this, message);

                    hideProgressBar();
                }

                @Override
                public void onSuccess(String response, String url) {
                    hideProgressBar();
                    BaseModel baseModel = new Gson().fromJson(response, BaseModel.class);
                    if (baseModel.getSuccess()) {

                        // Only the resend URL records a new sent time and starts the 30-second
                        // cooldown; the server's message is shown as a toast whether or not the
                        // call succeeded.
                        if (url == Urls.REQUEST_RESEND_OTP_CUSTOMER) {
                            SessionManager.INSTANCE.setOtpSent(true);
                            Log.d("Timer set for otp", "true");
                            SessionManager.INSTANCE.setOtpSentTime(System.currentTimeMillis());
                            startTimer(30000);
                        }

                    }
                    UtilityMethods.showToast(CustomerOtpActivity.this, baseModel.getMsg());
                }
            }, 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the remaining seconds as "00:ss", so 18000 ms first shows "00:18" or just under. Each
     * tick keeps resend and raise-ticket disabled, and finishing clears the session's OTP-sent
     * flag and enables both again.
     */
    private void startTimer(long time) {

        CountDownTimer countDownTimer = new CountDownTimer(time, 1000) {

            public void onTick(long millisUntilFinished) {
                mTimerText.setVisibility(View.VISIBLE);
                String timeLeft = String.format("00:%02d", millisUntilFinished / 1000);
                mTimerText.setText(timeLeft);
                mResendOtpTv.setAlpha(0.5f);
                mResendOtpTv.setEnabled(false);
                mRaiseTicketBtn.setEnabled(false);
            }

            public void onFinish() {
                SessionManager.INSTANCE.setOtpSent(false);
                mTimerText.setVisibility(View.GONE);
                mResendOtpTv.setEnabled(true);
                mResendOtpTv.setAlpha(1f);
                mRaiseTicketBtn.setEnabled(true);
            }

        };
        countDownTimer.start();
    }

    private void submitData() {
        callNextMoveApi();
    }

    // call next move api
    private void callNextMoveApi() {
        // A zero latitude or longitude counts as no location yet; then no request is sent and only
        // a fresh location is asked for, so the caller has to trigger the move again later.
        if (AmbassadorApp.mLatitude != 0.0 && AmbassadorApp.mLongitude != 0.0) {
            JSONObject data = UtilityMethods.getNextMoveJson(mQueueId,
                    AmbassadorApp.mLatitude, AmbassadorApp.mLongitude, mQueueState);

            // show progress dialog
            showProgressDialog(getResources().getString(
                    R.string.nextmove_dialog_message));

            AmbassadorApp.getInstance().httpJsonRequest(this, Urls.REQUEST_NEXT_STAGE,
                    data.toString(),
                    new OnHttpRequestCompleted() {

                        @Override
                        public void onFailure(String message, String url) {
                            // show error message
                            UtilityMethods.showToast(CustomerOtpActivity.this, message);
                            hideProgressDialog();
                        }

                        @Override
                        public void onSuccess(String response, String url) {
                            hideProgressDialog();
                            BaseModel baseModel = new Gson().fromJson(response, BaseModel.class);
                            if (baseModel.getSuccess()) {
                                // The next-stage response has the same shape as the task JSON, so
                                // setData decides whether to stay here or open the screen for the
                                // new stage.
                                setData(response);
                            } else {
                                // show error message
                                UtilityMethods.showToast(CustomerOtpActivity.this, baseModel.getMsg());
                            }
                        }

                    }, 2);
        } else {
            AmbassadorApp.getInstance().getCurrentLocation();
        }
    }

    /**
     * Sends the queue, the ambassador's id, name and mobile, and the last confirmed OTP to the SQS
     * push endpoint; on success it marks the push as done and moves the queue to the next stage.
     */
    public void pushToSQS() {
        JSONObject data = new JSONObject();
        try {
            data.put("queueid", String.valueOf(mQueueId));
            data.put("ambid", String.valueOf(SessionManager.INSTANCE.getAmbassadorId()));
            data.put("otp", mOtp);
            data.put("amb_name", SessionManager.INSTANCE.getAmbassadorName());
            data.put("amb_mobile", SessionManager.INSTANCE.getUserMobile());

            showProgressBar();
            Log.d("Push SQS", "queue " + mQueueId);
            AmbassadorApp.getInstance().httpJsonRequest(this, Urls.INSPECTION_PUSH_TO_SQS,
                    data.toString(),
                    new OnHttpRequestCompleted() {
                        @Override
                        public void onFailure(String message, String url) {
                            Log.d("Push SQS", message);
                            // show error message
                            UtilityMethods.showToast(CustomerOtpActivity.this, message);
                            hideProgressBar();
                        }

                        @Override
                        public void onSuccess(String response, String url) {
                            hideProgressBar();
                            isSQSPushApiCalled = true;
                            Log.d("Push SQS", response);
                            callNextMoveApi();
                        }

                    }, 2);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("Push SQS", e.toString());
        }

    }

    /**
     * Raises a ticket of type mOtpTicketId for this queue. The button is disabled before the
     * request and enabled again only when the request fails or is refused; on success the ticket
     * overlay starts and the OTP controls stay locked until setData reports the ticket cleared.
     */
    public void raise_ticket(View view) {
        JSONObject data = new JSONObject();
        try {
            data.put("amb_id", SessionManager.INSTANCE.getAmbassadorId());
            data.put("queue_id", mQueueId);
            data.put("ticket_type", mOtpTicketId);
            mRaiseTicketBtn.setEnabled(false);
            AmbassadorApp.getInstance().httpJsonRequest(this, Urls.REQUEST_GENERATE_NEW_TICKET, data.toString(),
                    new OnHttpRequestCompleted() {
                        @Override
                        public void onSuccess(String response, String url) {
                            Log.i("Ticket api", response);
                            BaseModel baseModel = new Gson().fromJson(response, BaseModel.class);
                            if (baseModel.getSuccess()) {
                                mOtpConfirmed = true;
                                mTicketId = mOtpTicketId;

                                showTicketInfo();
                                mConfirmOtpBtn.setEnabled(false);
                                mResendOtpTv.setEnabled(false);
                                mRaiseTicketBtn.setEnabled(false);
                            } else {
                                mRaiseTicketBtn.setEnabled(true);
                                UtilityMethods.showToast(CustomerOtpActivity.this, getString(R.string.gen_ticket_error_text));
                            }

                        }

                        @Override
                        public void onFailure(String message, String url) {
                            mRaiseTicketBtn.setEnabled(true);
                            UtilityMethods.showToast(CustomerOtpActivity.this, getString(R.string.gen_ticket_error_text));
                        }
                    }, 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard, then sends the OTP only if all four boxes pass
     * UtilityMethods.checkNotNull; otherwise a toast asks for the OTP.
     */
    public void confirm_otp(View view) {
        try {

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            if (UtilityMethods.checkNotNull(mOtp1Etv.getText().toString()) &&
                    UtilityMethods.checkNotNull(mOtp2Etv.getText().toString()) &&
                    UtilityMethods.checkNotNull(mOtp3Etv.getText().toString()) &&
                    UtilityMethods.checkNotNull(mOtp4Etv.getText().toString())) {
                showProgressBar();
                // Joins the boxes in order, so "1", "2", "3", "4" give "1234".
                final String otp = mOtp1Etv.getText().toString()+mOtp2Etv.getText().toString()+mOtp3Etv.getText().toString()+mOtp4Etv.getText().toString();
                // format url
                final String url = String.format(Urls.REQUEST_CONFIRM_OTP, mQueueId, otp);
                mConfirmOtpBtn.setEnabled(false);
                AmbassadorApp.getInstance().httpJsonRequest(this, url,
                        null, new OnHttpRequestCompleted() {

                            @Override
                            public void onFailure(String message, String url) {
                                // When the activity is already finishing, no error dialog is
                                // shown; otherwise the progress bar is hidden when the dialog
                                // calls back.
                                mConfirmOtpBtn.setEnabled(true);
                                if (!isFinishing()) {
                                    UtilityMethods.errorDialog(CustomerOtpActivity.this, message,
                                            () -> hideProgressBar());

                                }
                            }

                            @Override
                            public void onSuccess(String response, String url) {
                                hideProgressBar();
                                mConfirmOtpBtn.setEnabled(true);
                                // Stored before the success flag is checked, so mOtp holds the
                                // last OTP the server answered for, even when it was rejected.
                                mOtp = otp;
                                BaseModel baseModel = new Gson().fromJson(response, BaseModel.class);
                                if (baseModel.getSuccess()) {
                                    // The stage is submitted only from the success dialog's
                                    // callback, so the next move starts after the dialog is
                                    // dismissed.
                                    UtilityMethods.successDialog(CustomerOtpActivity.this, baseModel.getMsg(), () -> {
                                        hideProgressBar();
                                        submitData();
                                    });
                                } else {
                                    UtilityMethods.showToast(CustomerOtpActivity.this, baseModel.getMsg());
                                }
                            }

                        }, 1);

            } else {
                // show error message
                UtilityMethods.showToast(this, getString(R.string.please_entered_otp_text));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linked to the resend text view; that view stays disabled while the 30-second cooldown runs.
     */
    public void resendOtp(View view) {
        requestOtp(Urls.REQUEST_RESEND_OTP_CUSTOMER);
    }


}
