/*
 * Drives a Bluetooth card reader through a bound device-controller service, either to take a card
 * payment or, in device-id mode, only to read the reader's id. onCreate reads the intent and gets
 * the shared gateway controller. onStart binds the service a second later, and the binding hands
 * the observer to the controller. On CONNECTED the observer asks for device info or logs the
 * merchant in. The token stored by the login lets an online-processing card result start the sale,
 * and a successful sale posts the next queue stage and opens the screen the reply names.
 */
package com.draleren.ambassador.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivanor.sdk.network.MSGatewayConnectionListener;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.data.CardData;
import com.mivanor.wisepad.sdk.data.CardSaleResponseData;
import com.mivanor.wisepad.sdk.data.LoginResponseData;
import com.mivanor.wisepad.sdk.data.MSDataStore;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceController;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener;
import com.mivanor.wisepad.sdk.device.WisePadConnection;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.draleren.ambassador.R;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.ActiveTask;
import com.draleren.ambassador.datamodels.Ambassador;
import com.draleren.ambassador.datamodels.BaseModel;
import com.draleren.ambassador.datamodels.CustomerSvcInfo;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.receivers.ConnectivityReceiver;
import com.draleren.ambassador.services.SocketService;
import com.draleren.ambassador.utils.UtilityMethods;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class MswipeActivity extends NavigationDrawerActivity implements MSGatewayConnectionListener {

    /**
     * Set only in onServiceConnected and cleared on unbind, so onStop unbinds only a service that
     * was actually bound.
     */
    private boolean mIsMSWisepasConnectionServiceBound;
    /**
     * Both flags default to true when the intent lacks them and are passed to
     * initMswipeWisepadDeviceController once the service connects.
     */
    private boolean mCallCheckCardAfterConnection = true;
    private boolean mAutoConnect = false;
    private boolean mReload;
    private static final String TAG = MswipeActivity.class.getSimpleName();
    private TextView amount_tv;
    /**
     * Static so that the static setInfo, called from the static login listener, can write to it;
     * it holds the view of the most recently created instance.
     */
    private static TextView mInfoTv;
    private Button mRetryBtn;
    private MSWisepadDeviceObserver mMSWisePadDeviceObserver = null;
    /**
     * Null until the service binds and again after it disconnects; every use outside the binding
     * callback either checks for null or runs only after a connection event from this controller.
     */
    public static MSWisepadDeviceController mMSWisePadDeviceController;
    private static MSWisepadController mSWisepadController;
    private ConnectivityReceiver mConnectivityReceiver;
    private int mQueueId;
    /**
     * The token and reference id come from a successful merchant login and are needed by
     * onlineTransaction; a failed login sets both to null.
     */
    static private String mSessionTokeniser, mCustomerMobile = "", mInvoiceNo = "", mNotes = "";
    static String mReferenceId;
    /**
     * Public and static, so it keeps the last amount across instances; "0" until customer info
     * supplies one.
     */
    public static String mTotalAmount = "0";
    /**
     * Compared against the string form of WisePadConnection to pick what happens after a
     * connection event.
     */
    private final static String

            WISEPAD_NO_PAIRED_DEVICES_FOUND = "WisePadConnection_NO_PAIRED_DEVICES_FOUND",
            WISEPAD_DEVICE_NOT_FOUND = "WisePadConnection_DEVICE_NOTFOUND",
            WISEPAD_FAIL_START_BT = "WisePadConnection_FAIL_TO_START_BT",
            WISEPAD_BLUETOOTH_DISABLED = "WisePadConnection_BLUETOOTH_DISABLED",
            WISEPAD_BLUETOOTH_SWITCHED_OFF = "WisePadConnection_BLUETOOTH_SWITCHEDOFF",
            WISEPAD_CONNECTED = "WisePadConnection_CONNECTED";
    /**
     * One-shot guard for connect(); the retry button is the only place that clears it.
     */
    protected static boolean
            isConnetCalled;
    /**
     * True for device-id mode, taken from the "connect_to_mswipe" extra; it decides between
     * reading device info and logging in, and whether back and retry are allowed.
     */
    private boolean mRetrieveDeviceId;
    private Handler handler = new Handler();
    /**
     * Sent as queue_stage in the next-stage request; set from the intent and updated from the next
     * task in setData.
     */
    private static int mQueueState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_mswipe, getContentView(), true);
        setActionToolbarHomeShow();
        setToolbarTitle(getString(R.string.payout_menu_lbl));
        mConnectivityReceiver = new ConnectivityReceiver();
        mInfoTv = findViewById(R.id.layout_mswipe_info);
        amount_tv = findViewById(R.id.activity_mswipe_amount_tv);
        mRetryBtn = findViewById(R.id.layout_mswipe_retry_btn);
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            mRetrieveDeviceId = getIntent().getBooleanExtra("connect_to_mswipe", false);
            if (mRetrieveDeviceId) {
                // Device-id mode hides the amount and company details and waits for the dialog's
                // OK before connecting.
                amount_tv.setText(getString(R.string.amount_string, SessionManager.INSTANCE.getCurrencySymbol(), mTotalAmount));
                findViewById(R.id.activity_mswipe_company_details_tv).setVisibility(View.GONE);
                amount_tv.setVisibility(View.GONE);
                setToolbarTitle(getString(R.string.connect_to_mswipe_lbl));
                showMswipeInfo();
            } else {
                CustomerSvcInfo customerSvcInfo = intent.getParcelableExtra("customer_info");
                mQueueState = intent.getIntExtra("queue_status", 0);
                if (customerSvcInfo != null) {
                    // Appends a literal "0" to the amount's string form, so an invoice amount of
                    // 12.5 becomes "12.50"; this string is what the screen shows and what the
                    // reader and the sale receive.
                    mTotalAmount = (customerSvcInfo.getInvoiceAmount()) + "0";
                    // Country code and number are joined with no separator.
                    mCustomerMobile = customerSvcInfo.getCountryCode() + customerSvcInfo.getContactNo();
                    mQueueId = customerSvcInfo.getQueueId();
                    mInvoiceNo = String.valueOf(customerSvcInfo.getQueueId());
                    mNotes = getString(R.string.payment_note, customerSvcInfo.getName(), String.valueOf(customerSvcInfo.getContactNo()));
                }
            }
        }

        mRetryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the guard lets initiateWisepadConnection call connect() again.
                isConnetCalled = false;
                reInit();
            }
        });

        amount_tv.setText(getString(R.string.amount_string, SessionManager.INSTANCE.getCurrencySymbol(), mTotalAmount));
        mAutoConnect = getIntent().getBooleanExtra("autoconnect", true);
        mCallCheckCardAfterConnection = getIntent().getBooleanExtra("checkcardAfterConnection", true);
        // Keeps the screen on while the reader and the sale are in progress.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Every status the observer reports reaches the info view through this callback.
        mMSWisePadDeviceObserver = new MSWisepadDeviceObserver(new OnPaymentCompleted() {
            @Override
            public void onFinished(String message) {
                setInfo(message);
            }
        });

        // Stored in a static field so the static loginMSwipe can use it; this activity receives
        // the gateway connection callbacks.
        mSWisepadController = MSWisepadController.getSharedMSWisepadController(getApplicationContext(),
                SessionManager.INSTANCE.getGatewayEnvironment(),
                SessionManager.INSTANCE.getNetworkSource(),
                this); //Implemented MSGateway connection listener
        // Payment mode connects at once; device-id mode connects only when the info dialog's OK is
        // pressed.
        if (!mRetrieveDeviceId)
            reInit();

        // Starts the drawer activity's shift and attendance timers and its birthday dialog.
        startEndShiftTimer(this);
        startNextDayAttendanceTimer(this);
        showbirthdayDialog(this);
    }

    private void showMswipeInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.mswipe_info_text));
        builder.setPositiveButton(getText(R.string.ok_lbl), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                reInit();
                dialog.cancel();
            }
        });
        builder.show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so unregisterReceiver only ever runs on a
        // receiver that is registered.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.draleren.ambassador.main");
        registerReceiver(mConnectivityReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mConnectivityReceiver);
    }

    private static void setInfo(String message) {
        mInfoTv.setText(message);
    }

    /**
     * Static entry point used by the retry button, the info dialog and onCreate.
     */
    public static void reInit() {
        initiateWisepadConnection();
    }


    public static void initiateWisepadConnection() {

        // connect() runs at most once until the flag is cleared, and only when the controller has
        // already been bound.
        if (!isConnetCalled) {
            if (mMSWisePadDeviceController != null)
                mMSWisePadDeviceController.connect();
            isConnetCalled = true;
        }
    }

    @Override
    protected void onStart() {
        // Binding is deferred by 1000 ms after start; any exception from bindService is printed
        // and ignored.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    doBindMswipeWisepadDeviceService();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 1000);
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            // Unbinds only if onServiceConnected has run; failures are printed and ignored.
            doUnbindMswipeWisepadDeviceService();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Receives every reader callback and forwards a readable status string through
     * OnPaymentCompleted; connection, amount, card-result and device-info events also trigger the
     * next step.
     */
    class MSWisepadDeviceObserver implements MSWisepadDeviceControllerResponseListener {

        private final OnPaymentCompleted mOnPaymentCompleted;

        MSWisepadDeviceObserver(OnPaymentCompleted mOnPaymentCompleted) {
            this.mOnPaymentCompleted = mOnPaymentCompleted;
        }

        private void setTextInWindow(String data) {
            // Underscores become spaces, so "WisePadConnection_CONNECTED" is shown as
            // "WisePadConnection CONNECTED".
            String res = data.replace("_", " ");
            mOnPaymentCompleted.onFinished(res);
        }

        @Override
        public void onReturnWisepadConnection(WisePadConnection wisePadConnection, BluetoothDevice bluetoothDevice) {
            System.out.println("Bluetooth");
            System.out.println(bluetoothDevice);
            setTextInWindow(wisePadConnection.toString());
            System.out.println("Connected:" + wisePadConnection.toString());
            if (wisePadConnection.toString().equals(WISEPAD_CONNECTED)) {
                // Device-id mode asks the reader for its info; payment mode logs the merchant in,
                // and the card check proceeds on the reader.
                if (mRetrieveDeviceId) {
                    if (mMSWisePadDeviceController != null) {
                        mMSWisePadDeviceController.getDeviceInfo();
                    }
                } else {
                    loginMSwipe();
                }
            } else if (wisePadConnection.toString().equals(WISEPAD_BLUETOOTH_DISABLED) || wisePadConnection.toString().equals
                    (WISEPAD_BLUETOOTH_SWITCHED_OFF) || wisePadConnection.toString().equals(WISEPAD_FAIL_START_BT) ||
                    wisePadConnection.toString().equals(WISEPAD_NO_PAIRED_DEVICES_FOUND)
                    || wisePadConnection.toString().equals(WISEPAD_DEVICE_NOT_FOUND)) {
                // Any Bluetooth or device-not-found failure shows the retry button, but only in
                // device-id mode.
                if (mRetrieveDeviceId) {
                    mRetryBtn.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onRequestWisePadCheckCardProcess(CheckCardProcess checkCardProcess, ArrayList<String> arrayList) {
            setTextInWindow(checkCardProcess.toString());
            // When the reader asks for the amount it is sent mTotalAmount, the string built in
            // onCreate.
            if (checkCardProcess.toString().equals("CheckCardProcess_SET_AMOUNT")) {
                mMSWisePadDeviceController.setAmount(mTotalAmount);
            }

        }

        @Override
        public void onReturnWisePadOfflineCardTransactionResults(CheckCardProcessResults results, Hashtable<String, Object> hashtable) {
            System.out.println("onReturnWisePadOfflineCardTransactionResults: " + results);
            setTextInWindow(results.toString());
            // Only this result starts the online sale; every other result is just displayed.
            if (results.toString().equals("ON_REQUEST_ONLINEPROCESS")) {
                CardData cardData = (CardData) hashtable.get("cardData");
                String lastFourDigit = cardData.getLast4Digits();
                String expiryDate = cardData.getExpiryDate();
                String month = expiryDate.substring(0, 2);
                String year = expiryDate.substring(2, expiryDate.length());

                onlineTransaction();
            }
        }

        @Override
        public void onError(Error error, String s) {
            setTextInWindow(error.toString());
            System.out.println("onError" + s);
        }

        @Override
        public void onRequestDisplayWispadStatusInfo(DisplayText displayText) {
            System.out.println("onRequestDisplayWispadStatusInfo" + displayText);
            setTextInWindow(displayText.toString());

        }

        @Override
        public void onReturnNfcDataExchangeResult(boolean b, Hashtable<String, String> hashtable) {

        }

        @Override
        public void onReturnNfcDetectCardResult(NfcDetectCardResult nfcDetectCardResult, Hashtable<String, Object> hashtable) {

        }

        @Override
        public void onReturnDeviceInfo(Hashtable<String, String> hashtable) {
            System.out.println("onReturnDeviceInfo: " + hashtable);
            // The id is the first 14 characters of emvKsn: a 20-character value is cut to 14, and
            // a shorter one is shown whole.
            if (hashtable.get("emvKsn") != null) {
                String deviceId = hashtable.get("emvKsn");
                if (deviceId.length() >= 14) {
                    deviceId = deviceId.substring(0, 14);
                }
                mOnPaymentCompleted.onFinished("Device id " + deviceId);
                String data = String.format("", deviceId);
            }


        }

        @Override
        public void onReturnWispadNetwrokSettingInfo(WispadNetwrokSetting wispadNetwrokSetting, boolean b, Hashtable<String, Object> hashtable) {
            System.out.println(hashtable);
            setTextInWindow(wispadNetwrokSetting.toString());
        }

    }

    /**
     * Static so the static loginMSwipe can pass it; it runs once per authenticateMerchant call.
     */
    static MSWisepadControllerResponseListener msWisepadControllerResponseListener = new MSWisepadControllerResponseListener() {
        @Override
        public void onReponseData(MSDataStore msDataStore) {
            // A null store or a status other than TRUE counts as failure, and clearing the token
            // makes onlineTransaction refuse to start a sale.
            if (msDataStore == null || !Boolean.TRUE.equals(msDataStore.getResponseStatus())) {
                mSessionTokeniser = null;
                mReferenceId = null;
                // Shows "code : reason" when a store came back, otherwise "Login Failed".
                setInfo(msDataStore != null ? msDataStore.getErrorCode() + " : " + msDataStore.getResponseFailureReason() : "Login Failed");
                return;
            }
            // On success the store is treated as a LoginResponseData.
            LoginResponseData loginResponseData = (LoginResponseData) msDataStore;
            mSessionTokeniser = loginResponseData.getSessionTokeniser();
            mReferenceId = loginResponseData.getReferenceId();
            setInfo("Login Done");
        }
    };

    public interface OnPaymentCompleted {
        void onFinished(String message);
    }

    /**
     * Routes after a successful next-stage reply. If a task comes back, the queue state is stored
     * and the screen for its screen id opens with the raw reply as "data". With no task the socket
     * service is told to send session data and the main screen opens. A reply from any other URL
     * just closes this activity, and parse errors are printed and ignored.
     */
    private void setData(String networkResponse, String apiUrl) {
        try {
            Ambassador ambassador = new Gson().fromJson(networkResponse, Ambassador.class);
            if (ambassador != null) {
                if (apiUrl.contains(Urls.REQUEST_NEXT_STAGE)) {
                    ActiveTask activeTask = ambassador.getData().getTask();
                    if (activeTask != null) {
                        mQueueState = activeTask.getQueueState();
                        Intent intent = UtilityMethods.getIntent(this, activeTask.getScreenId());
                        if (intent != null) {
                            intent.putExtra("data", networkResponse);
                            startActivity(intent);
                            // Finishes only when a screen matches the id; otherwise this activity
                            // stays open.
                            finish();
                        }
                    } else {
                        SocketService.mSendSessionData = true;
                        startActivity(new Intent(this, MainActivity.class));
                        finish();
                    }

                } else {
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs mSWisepadController, which onCreate sets, and it reports through
     * msWisepadControllerResponseListener.
     */
    public static void loginMSwipe() {
        mSWisepadController.authenticateMerchant(SessionManager.INSTANCE.getMSwipeId(),
                SessionManager.INSTANCE.getMswipePassword(), msWisepadControllerResponseListener);
    }

    public void onlineTransaction() {
        // A missing token, meaning no login yet or a failed one, stops the sale before any gateway
        // call.
        if (mSessionTokeniser == null) {
            setInfo("Login Failed");
            return;
        }
        // Sends the stored reference id, token, amount, phone, invoice number and notes; the reply
        // arrives in transactionResponseListener.
        mSWisepadController.processCardSaleOnline(
                mReferenceId,
                mSessionTokeniser,
                mTotalAmount,
                "0.00",
                mCustomerMobile,
                mInvoiceNo,
                "noreply@payments.example",
                mNotes,
                false,
                false,
                "",
                0.00,
                0.00,
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                transactionResponseListener
        );

    }

    /**
     * Handles the sale result: failure shows a toast and the error and closes the activity, while
     * success reports the auth code to the server as transaction_id and moves the queue to its
     * next stage.
     */
    MSWisepadControllerResponseListener transactionResponseListener = new MSWisepadControllerResponseListener() {
        @Override
        public void onReponseData(MSDataStore msDataStore) {
            if (msDataStore != null) {
                CardSaleResponseData saleResponseData = (CardSaleResponseData) msDataStore;
                Boolean status = msDataStore.getResponseStatus();
                // Failure shows the reason twice, once in a toast with the retry label and once as
                // "code : reason" in the info view, before finishing.
                if (status.equals(false)) {
                    String erroMsg = msDataStore.getErrorCode();
                    msDataStore.getErrorNo();
                    String responseErrorMsg = msDataStore.getResponseFailureReason();
                    UtilityMethods.showToast(AmbassadorApp.getInstance(), responseErrorMsg + AmbassadorApp.getInstance().getString(R.string.retry_btn_lbl));
                    setInfo(erroMsg + " : " + responseErrorMsg);
                    Log.i(TAG, "responseErrorMsg: " + responseErrorMsg);
                    MswipeActivity.this.finish();
                } else {
                    String cardHolderName = saleResponseData.getCardHolderName();
                    String mAuthCode = saleResponseData.getAuthCode();
                    saleResponseData.getDeviceId();
                    System.out.println("cardHolderName: " + cardHolderName);

                    // Both coordinates at zero are taken to mean there is no fix yet, so a new
                    // location is requested; the request body reads the fields as they stand.
                    if (AmbassadorApp.mLatitude == 0 && AmbassadorApp.mLongitude == 0) {
                        AmbassadorApp.getInstance().getCurrentLocation();
                    }
                    // A JSONException only prints, so the body is sent with whatever fields were
                    // added before it.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("amb_id", SessionManager.INSTANCE.getAmbassadorId());
                        jsonObject.put("queue_id", mQueueId);
                        jsonObject.put("latitude", AmbassadorApp.mLatitude);
                        jsonObject.put("longitude", AmbassadorApp.mLongitude);
                        jsonObject.put("move_stage", 1);
                        jsonObject.put("queue_stage", mQueueState);
                        jsonObject.put("transaction_id", mAuthCode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AmbassadorApp.getInstance().httpJsonRequest(MswipeActivity.this, Urls.REQUEST_NEXT_STAGE, jsonObject.toString(),
                            new OnHttpRequestCompleted() {
                                @Override
                                public void onFailure(String result, String apiUrl) {
                                    UtilityMethods.showToast(MswipeActivity.this, result);
                                    hideProgressBar();
                                }

                                @Override
                                public void onSuccess(String result, String apiUrl) {
                                    hideProgressBar();
                                    BaseModel baseModel = new Gson().fromJson(result, BaseModel.class);
                                    // Only a reply whose success flag is true reaches setData;
                                    // otherwise the server's message is shown and the activity
                                    // stays open.
                                    if (baseModel.getSuccess()) {
                                        setData(result, apiUrl);
                                    } else {
                                        UtilityMethods.showToast(MswipeActivity.this, baseModel.getMsg());
                                    }
                                }
                            }, 2);
                }
            }
        }
    };

    private ServiceConnection mMSWisepadDeviceControllerService = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                // Keeps the service instance and marks it bound so onStop knows to unbind.
                mMSWisePadDeviceController = ((MSWisepadDeviceController.LocalBinder) service).getService();
                mIsMSWisepasConnectionServiceBound = true;
                if (isConnetCalled) {
                    mAutoConnect = getIntent().getBooleanExtra("autoconnect", true);
                    mCallCheckCardAfterConnection = getIntent().getBooleanExtra("checkcardAfterConnection", true);
                }
                // The observer built in onCreate must exist before this runs; reading is set to
                // swipe-or-insert, and exceptions here are swallowed.
                mMSWisePadDeviceController.initMswipeWisepadDeviceController(mMSWisePadDeviceObserver, mAutoConnect, false, mCallCheckCardAfterConnection, false, MSWisepadDeviceController.WisepadCheckCardMode.SWIPE_OR_INSERT);
            } catch (Exception ignored) {
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // Dropping the controller makes initiateWisepadConnection skip connect() until the
            // service binds again.
            mMSWisePadDeviceController = null;
        }
    };

    void doBindMswipeWisepadDeviceService() {
        bindService(new Intent(this, MSWisepadDeviceController.class), mMSWisepadDeviceControllerService, Context.BIND_AUTO_CREATE);
    }

    public void doUnbindMswipeWisepadDeviceService() {
        if (mIsMSWisepasConnectionServiceBound) {
            unbindService(mMSWisepadDeviceControllerService);
            mIsMSWisepasConnectionServiceBound = false;
        }
    }

    @Override
    public void Connecting(String s) {
        Log.v("connecting", s);
    }

    @Override
    public void disConnect(String s) {

    }

    @Override
    public void Connected(String s) {
        Log.v("connected", s);

    }

    @Override
    public void onBackPressed() {
        // In device-id mode the back button does nothing.
        if (!mRetrieveDeviceId)
            super.onBackPressed();

    }
}
