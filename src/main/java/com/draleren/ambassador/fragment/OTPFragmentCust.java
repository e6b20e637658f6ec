/*
 * Drives the customer OTP step of an active queue task. The host passes task JSON to setData,
 * which records the queue id and stage, masks and shows the customer's phone, and shows either the
 * OTP entry or a running ticket timer. One button first requests an OTP and then confirms the four
 * typed digits. A confirmed OTP, or a raised ticket that later clears, calls the next-stage API,
 * whose response goes back to the host's setData. The 30-second resend window uses the send time
 * stored in SessionManager, so it survives the fragment being recreated, and the host given
 * through setActivity must be set before setData or any next-move call.
 */
package com.draleren.ambassador.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.draleren.ambassador.R;
import com.draleren.ambassador.activity.DigitalSignatureActivity;
import com.draleren.ambassador.activity.MainActivity;
import com.draleren.ambassador.activity.SwipeScreenCustOTP;
import com.draleren.ambassador.activity.SwipeScreenListener;
import com.draleren.ambassador.activity.TicketHistoryActivity;
import com.draleren.ambassador.adapters.TicketAdapter;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.ActiveTask;
import com.draleren.ambassador.datamodels.Ambassador;
import com.draleren.ambassador.datamodels.BaseModel;
import com.draleren.ambassador.datamodels.ReportModel;
import com.draleren.ambassador.datamodels.Ticket;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.listeners.ProgressListener;
import com.draleren.ambassador.listeners.S3FileUploaded;
import com.draleren.ambassador.receivers.ConnectivityReceiver;
import com.draleren.ambassador.services.SocketService;
import com.draleren.ambassador.utils.UtilityMethods;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class OTPFragmentCust extends Fragment implements TicketAdapter.TicketGeneratedListener {


    private RecyclerView mTicketListRv;
    private TicketAdapter mTicketAdapter;
    /**
     * Backs the ticket grid; setData appends the task's tickets to it and hands the same list to a
     * new TicketAdapter.
     */
    private ArrayList<Ticket> mTicketList;
    private CardView mTicketCv, mTicketHistoryCv;

    /**
     * Four single-digit boxes whose texts are joined in order to form the OTP sent to the confirm
     * endpoint.
     */
    private EditText mOtp1Etv, mOtp2Etv, mOtp3Etv, mOtp4Etv;
    private Button mConfirmOtpBtn, mRaiseTicketBtn;
    private TextView mMobileTv;
    private TextView mResendOtpTv;
    private TextView mTicketInfoTv;

    /**
     * Id of the ticket open on this queue; a nonzero value disables the OTP actions and shows the
     * count-up overlay.
     */
    private int mTicketId;
    /**
     * Set to the joined digits once the confirm request returns, whatever the server's success
     * flag.
     */
    private String mOtp;
    /**
     * Set after a ticket is raised successfully, so that a later setData with no open ticket moves
     * the task on through submitData.
     */
    private boolean mOtpConfirmed = false;

    /**
     * Host screen supplied through setActivity; it shows and hides progress dialogs, sets the
     * toolbar title, receives next-stage responses and is finished when the task leaves this
     * screen.
     */
    private SwipeScreenCustOTP swipeScreenCustOTP;
    /**
     * Target file for the ticket image: chosen in onImageUpload, overwritten with the scaled JPEG
     * in onActivityResult and then uploaded.
     */
    private File mImageFile;

    private RelativeLayout mTicketTransparentLayout;
    /**
     * mCountDownTimer drives the ticket count-up overlay and mResendTimer the resend cooldown;
     * each is cancelled before it is replaced and both are cancelled in onDestroy.
     */
    private CountDownTimer mCountDownTimer, mResendTimer;
    /**
     * Seconds already elapsed on the open ticket, split into minutes and seconds when the overlay
     * timer is built.
     */
    private int mTicketTime;
    private boolean isSQSPushApiCalled = false;
    private String personName = "";
    private String mServiceType;
    private TextView mTimerText;
    /**
     * True while the confirm button still means send OTP; it is changed through setIs_first_otp so
     * the label and the resend link stay in step.
     */
    private boolean is_first_otp = true;

    /**
     * Queue id and stage of the active task, taken from setData and sent with the OTP, confirm,
     * ticket and next-stage requests.
     */
    private int mQueueId;
    private int mQueueState;
    /**
     * Id of the first ticket in the task's list, sent as ticket_type when raising a ticket.
     */
    private int mOtpTicketId;

    private Button bt_digital_signature;
    private LinearLayout ll_digital_signature;
    private ConnectivityReceiver mConnectivityReceiver;
    FrameLayout ticketLayout;

    ImageView ticketsArrowIv, documentsArrowIv;

    private SwipeScreenListener swipeScreenListener;
    
    /**
     * No arguments are attached here, yet onViewCreated reads getArguments(), so the caller must
     * set a Bundle before the fragment is shown.
     */
    public static OTPFragmentCust newInstance() {
        OTPFragmentCust fragment = new OTPFragmentCust();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * setData and callNextMoveApi call into this host directly, so it must be set before either
     * runs.
     */
    public void setActivity(SwipeScreenCustOTP swipeScreenCustOTP){
        this.swipeScreenCustOTP = swipeScreenCustOTP;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_otp_cust, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTicketList = new ArrayList<>();
        bt_digital_signature=view.findViewById(R.id.btn_digital_signature);
        ll_digital_signature=view.findViewById(R.id.ll_digital_signature);

        bt_digital_signature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               open_digital_signature();
            }
        });

        ticketLayout=view.findViewById(R.id.activity_active_task_ticket_layout);
        ticketsArrowIv=view.findViewById(R.id.activity_active_task_view_ticket_arrow_iv);

        documentsArrowIv=view.findViewById(R.id.activity_active_task_document_arrow_iv);
        mTicketCv = view.findViewById(R.id.activity_active_task_view_ticket_cv);
        mTicketHistoryCv = view.findViewById(R.id.activity_active_task_ticket_history_cv);
        mTicketListRv = view.findViewById(R.id.activity_active_task_ticket_list_rv);
        // Two-column grid of ticket tiles.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(requireActivity(), 2);
        mTicketListRv.setLayoutManager(mLayoutManager);

        // Requests the ticket history report for the signed-in ambassador and opens
        // TicketHistoryActivity when the reply carries data.
        mTicketHistoryCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject params = new JSONObject();
                try {
                    params.put("amb_id", SessionManager.INSTANCE.getAmbassadorId());
                    params.put("report_type", 16);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The progress dialog is shown after the request is queued; both callbacks hide
                // it.
                AmbassadorApp.getInstance().httpJsonRequest(requireActivity(), Urls.REQUEST_REPORT, params.toString(), new OnHttpRequestCompleted() {
                    @Override
                    public void onFailure(String errMessage, String errorType) {
                        UtilityMethods.showToast(requireActivity(), errMessage);
                        hideProgressBar();
                    }

                    @Override
                    public void onSuccess(String response, String bundleString) {
                        hideProgressBar();
                        BaseModel baseModel = new Gson().fromJson(response, BaseModel.class);
                        // BaseModel is parsed first for the success flag and message; only on
                        // success is the same JSON parsed again as ReportModel to check for data.
                        if (baseModel.getSuccess()) {
                            ReportModel reportModel = new Gson().fromJson(response, ReportModel.class);
                            if (reportModel != null && reportModel.getData() != null) {
                                // The whole response string is passed as the extra, not the parsed
                                // model.
                                startActivity(new Intent(requireActivity(), TicketHistoryActivity.class).putExtra("data", response));
                            }
                        } else {
                            UtilityMethods.showToast(requireActivity(), baseModel.getMsg());
                        }
                    }
                }, 2);
                showProgressBar();
            }
        });
       
        mTicketCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles the ticket panel and keeps the arrow icon in step: up when open, down
                // when collapsed.
                if(ticketLayout.getVisibility()==View.GONE)
                {
                    ticketLayout.setVisibility(View.VISIBLE);
                    ticketsArrowIv.setImageDrawable(requireActivity().getDrawable(R.drawable.ic_arrow_up_24));
                }
                else
                {
                    ticketLayout.setVisibility(View.GONE);
                    ticketsArrowIv.setImageDrawable( requireActivity().getDrawable(R.drawable.ic_arrow_down_24));
                }

            }
        });

        // Overlay shown while a ticket is open.
        mTicketTransparentLayout = view.findViewById(R.id.activity_otp_ticket_info_layout);
        mTicketInfoTv = view.findViewById(R.id.activity_otp_ticket_info_tv);
        mMobileTv = view.findViewById(R.id.activity_otp_mobile_tv);
        mRaiseTicketBtn = view.findViewById(R.id.activity_otp_raise_ticket_btn);
        mOtp1Etv = view.findViewById(R.id.activity_otp_number_1_etv);
        mOtp2Etv = view.findViewById(R.id.activity_otp_number_2_etv);
        mOtp3Etv = view.findViewById(R.id.activity_otp_number_3_etv);
        mOtp4Etv = view.findViewById(R.id.activity_otp_number_4_etv);
        mConfirmOtpBtn = view.findViewById(R.id.activity_otp_confirm_btn);
        mResendOtpTv = view.findViewById(R.id.activity_otp_resend_tv);
        mTimerText = view.findViewById(R.id.resend_otp_timer_tv);
        // Starts in send mode; this runs after the button and resend link are found, so both are
        // updated.
        setIs_first_otp(true);

        // Each box moves focus to the next one on any change, a deletion included, so the cursor
        // walks forward as digits are typed; the fourth box has no watcher and keeps focus.
        mOtp1Etv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mOtp2Etv.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                mOtp2Etv.requestFocus();
            }
        });

        mOtp2Etv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mOtp3Etv.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                mOtp3Etv.requestFocus();
            }
        });

        mOtp3Etv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mOtp4Etv.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                mOtp4Etv.requestFocus();
            }
        });

        // One button with two roles: in send mode it requests an OTP through the resend endpoint,
        // otherwise it confirms the typed digits.
        mConfirmOtpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (is_first_otp) {
                    resendOtp(view);
                } else {
                    confirm_otp(view);
                }
            }
        });

        mRaiseTicketBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                raise_ticket(view);
            }
        });

        mResendOtpTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resendOtp(view);
            }
        });
        // A 'message' entry holds the task JSON that fills the screen on first display.
        if (getArguments().containsKey("message")) {
            setData(getArguments().getString("message"));
        }
        // Restarts the resend countdown if an OTP went out within the last 30 seconds, even when
        // the fragment was rebuilt.
        canSendOtpAgain();
    }
    /**
     * Send mode shows the send label and hides the resend link; confirm mode shows the confirm
     * label and the link. Before the views exist only the flag changes.
     */
    private void setIs_first_otp(boolean val) {
        is_first_otp = val;
        if (mConfirmOtpBtn != null) {
            if (val) {
                mConfirmOtpBtn.setText(getString(R.string.send_otp_lbl));
                mResendOtpTv.setVisibility(View.GONE);
            } else {
                mConfirmOtpBtn.setText(getString(R.string.confirm_otp_btn_text));
                mResendOtpTv.setVisibility(View.VISIBLE);
            }
        }



    }
    /**
     * Posts the queue id and stage to the given URL. Any reply that reaches onSuccess switches the
     * button to confirm mode and toasts the server message, whatever its success flag.
     */
    private void requestOtp(String urlString) {

        Log.d("Customer OTP Ac","Request OTP");
        JSONObject params = new JSONObject();
        try {
            params.put("queue_id", mQueueId);
            params.put("queue_stage", mQueueState);
            showProgressBar();
            AmbassadorApp.getInstance().httpJsonRequest(getActivity(),
                    urlString,
                    params.toString(),
                    new OnHttpRequestCompleted() {
                        @Override
                        public void onFailure(String errMessage, String errorType) {
                            UtilityMethods.showToast(AmbassadorApp.getInstance().getApplicationContext(), errMessage);
                            hideProgressBar();
                        }

                        @Override
                        public void onSuccess(String response, String bundleString) {
                            hideProgressBar();
                            BaseModel baseModel = new Gson().fromJson(response, BaseModel.class);
                            // The session flag, send time and 30-second cooldown are set only when
                            // the server reports success and bundleString is the same object as
                            // Urls.REQUEST_RESEND_OTP_CUSTOMER.
                            if (baseModel.getSuccess() && bundleString == Urls.REQUEST_RESEND_OTP_CUSTOMER) {
                                //Resend otp success
                                SessionManager.INSTANCE.setOtpSent(true);
                                Log.d("Timer set for otp","true");

                                // Storing the send time lets canSendOtpAgain resume the cooldown
                                // after the fragment is rebuilt.
                                SessionManager.INSTANCE.setOtpSentTime(System.currentTimeMillis());
                                startTimer(30000);
                            }
                            setIs_first_otp(false);
                            if (mConfirmOtpBtn != null) {
                                mConfirmOtpBtn.setText(getString(R.string.confirm_otp_btn_text));
                            }
                            UtilityMethods.showToast(getContext(), baseModel.getMsg());
                        }
                    }, 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Replaces any running cooldown. While it ticks, the resend link is dimmed and disabled and
     * raising a ticket is blocked; on finish all three are restored and the session's OTP-sent
     * flag is cleared.
     */
    private void startTimer(long millis) {
        if (mResendTimer != null)
            mResendTimer.cancel();

        // A positive duration means an OTP is already out, so the button switches to confirm mode;
        // a zero or negative duration keeps the current mode.
        if(millis>0)
        setIs_first_otp(false);
        mResendTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long l) {
                mTimerText.setVisibility(View.VISIBLE);
                // Shows whole seconds left, e.g. 18,000 ms remaining gives 00:18; the fixed 00
                // minutes covers the cooldowns of at most 30 s started in this fragment.
                String time = String.format("00:%02d", l / 1000);
                mTimerText.setText(time);
                mResendOtpTv.setAlpha(0.5f);
                mResendOtpTv.setEnabled(false);
                mRaiseTicketBtn.setEnabled(false);
            }

            @Override
            public void onFinish() {
                SessionManager.INSTANCE.setOtpSent(false);
                mTimerText.setVisibility(View.GONE);
                mResendOtpTv.setEnabled(true);
                mResendOtpTv.setAlpha(1f);
                mRaiseTicketBtn.setEnabled(true);

            }
        }.start();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A context that does not implement SwipeScreenListener is caught here and leaves the
            // listener null.
            swipeScreenListener=(SwipeScreenListener) context;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        swipeScreenListener=null;
    }

    private void open_digital_signature() {
        Intent iSign = new Intent(requireActivity(), DigitalSignatureActivity.class);
        startActivity(iSign);
    }

    /**
     * Hides the keyboard, checks all four boxes, joins them into the OTP and sends it in the
     * confirm URL with the queue id; the button stays disabled until either callback runs.
     */
    public void confirm_otp(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // Any empty box stops here with a toast and no request.
            if (!UtilityMethods.checkNotNull(mOtp1Etv.getText().toString()) ||
                    !UtilityMethods.checkNotNull(mOtp2Etv.getText().toString()) ||
                    !UtilityMethods.checkNotNull(mOtp3Etv.getText().toString()) ||
                    !UtilityMethods.checkNotNull(mOtp4Etv.getText().toString())) {
                UtilityMethods.showToast(getContext(), getString(R.string.please_entered_otp_text));
                return;
            }

            showProgressBar();

            // Boxes holding 4, 0, 7 and 2 give the OTP string 4072.
            String otp = mOtp1Etv.getText().toString() +
                    mOtp2Etv.getText().toString() +
                    mOtp3Etv.getText().toString() +
                    mOtp4Etv.getText().toString();

            // The queue id and OTP go into the URL template; the request is sent with a null body.
            String url = String.format(Urls.REQUEST_CONFIRM_OTP, mQueueId, otp);

            mConfirmOtpBtn.setEnabled(false);
            AmbassadorApp.getInstance().httpJsonRequest(getActivity(), url, null, new OnHttpRequestCompleted() {
                @Override
                public void onFailure(String errMessage, String errorType) {
                    // Re-enabled so the user can try again.
                    mConfirmOtpBtn.setEnabled(true);
                    // No dialog appears while the fragment is being removed; otherwise the
                    // progress dialog is hidden only when the error dialog's callback runs.
                    if (!isRemoving()) {
                        String error = (errMessage == null) ? "OTP Confirmation failed!!" : errMessage;

                        UtilityMethods.errorDialog(getContext(), error, () -> {
                            hideProgressBar();
                        });
                    }
                }

                @Override
                public void onSuccess(String response, String bundleString) {
                    hideProgressBar();
                    mConfirmOtpBtn.setEnabled(true);
                    mOtp = otp;
                    BaseModel baseModel = new Gson().fromJson(response, BaseModel.class);
                    if (baseModel.getSuccess()) {
                        // The task moves on only from the success dialog's callback, which calls
                        // submitData.
                        UtilityMethods.successDialog(getContext(), baseModel.getMsg(), () -> {
                            hideProgressBar();
                            submitData();
                        });
                    } else {
                        UtilityMethods.showToast(getContext(), baseModel.getMsg());
                    }
                }
            }, 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public entry point for moving the task past this step.
     */
    public void submitData() {
        callNextMoveApi();
    }

    private void callNextMoveApi() {
        // With either coordinate exactly 0.0 it asks for the location and returns without sending;
        // the next-stage call goes out only when submitData runs again with a nonzero position.
        if (AmbassadorApp.mLatitude == 0.0 || AmbassadorApp.mLongitude == 0.0) {
            AmbassadorApp.getInstance().getCurrentLocation();
            return;
        }
        // Body built from the queue id, current coordinates and stage.
        JSONObject paramsParent = UtilityMethods.getNextMoveJson(mQueueId, AmbassadorApp.mLatitude,
                AmbassadorApp.mLongitude, mQueueState);

        showProgressBar();
        AmbassadorApp.getInstance().httpJsonRequest(getActivity(), Urls.REQUEST_NEXT_STAGE, paramsParent.toString(), new OnHttpRequestCompleted() {
            @Override
            public void onFailure(String errMessage, String errorType) {
                UtilityMethods.showToast(getContext(), errMessage);
                hideProgressBar();
            }

            @Override
            public void onSuccess(String response, String bundleString) {
                hideProgressBar();
                BaseModel baseModel = new Gson().fromJson(response, BaseModel.class);
                if (baseModel.getSuccess()) {
                    // The raw next-stage response goes to the host's setData.
                    swipeScreenCustOTP.setData(response);
                } else {
                    UtilityMethods.showToast(getContext(), baseModel.getMsg());

                }
            }
        }, 2);


    }

    /**
     * Shown only when the host is set; every request on this screen uses the same next-move
     * message.
     */
    private void showProgressBar(){
        if(swipeScreenCustOTP!=null){
            swipeScreenCustOTP.showProgressDialog(getResources().getString(R.string.nextmove_dialog_message));
        }
    }

    private void hideProgressBar(){
        swipeScreenCustOTP.hideProgressDialog();
    }


    /**
     * Asks the server for a new ticket of type mOtpTicketId on this queue. The button is disabled
     * during the request and stays so after success, when confirm and resend are disabled too.
     */
    public void raise_ticket(View view) {
        JSONObject params = new JSONObject();
        try {
            params.put("amb_id", SessionManager.INSTANCE.getAmbassadorId());
            params.put("queue_id", mQueueId);
            params.put("ticket_type", mOtpTicketId);
            mRaiseTicketBtn.setEnabled(false);
            AmbassadorApp.getInstance().httpJsonRequest(getActivity(),
                    Urls.REQUEST_GENERATE_NEW_TICKET,
                    params.toString(),
                    new OnHttpRequestCompleted() {
                        @Override
                        public void onFailure(String errMessage, String errorType) {
                            mRaiseTicketBtn.setEnabled(true);
                            UtilityMethods.showToast(getContext(),
                                    getString(R.string.gen_ticket_error_text));
                        }

                        @Override
                        public void onSuccess(String response, String bundleString) {
                            Log.i("Ticket api", response);

                            BaseModel baseModel = new Gson().fromJson(response, BaseModel.class);
                            if (baseModel.getSuccess()) {
                                // Marks the ticket as raised so that a later setData without an
                                // open ticket calls submitData; the overlay starts counting from
                                // the current mTicketTime.
                                mOtpConfirmed = true;
                                mTicketId = mOtpTicketId;
                                showTicketInfo();
                                mConfirmOtpBtn.setEnabled(false);
                                mResendOtpTv.setEnabled(false);
                                mRaiseTicketBtn.setEnabled(false);

                            } else {
                                mRaiseTicketBtn.setEnabled(true);
                                UtilityMethods.showToast(getContext(), getString(R.string.gen_ticket_error_text));
                            }
                        }
                    }, 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the overlay and restarts its count-up from mTicketTime seconds.
     */
    public void showTicketInfo() {
        mTicketTransparentLayout.setVisibility(View.VISIBLE);
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();

        // A 500,000 ms countdown that ticks every second serves as a count-up clock, so it updates
        // about 500 times and then stops, since onFinish does nothing.
        mCountDownTimer = new CountDownTimer(500000, 1000) {
            // These start values are read once, when the timer object is built: an mTicketTime of
            // 125 gives 2 minutes and 5 seconds.
            int countUpTimerSecs = (mTicketTime == 0) ? 0 : mTicketTime % 60,
                    countUpTimerMins = (mTicketTime == 0) ? 0 : mTicketTime / 60;

            @Override
            public void onTick(long l) {
                // Rolls 60 seconds into a minute before display, and the zero check stops a start
                // at 0 seconds from adding a minute; starting at 2:58, the ticks show 2:58, 2:59,
                // then 3:0.
                if ((countUpTimerSecs != 0) && (countUpTimerSecs % 60 == 0)) {
                    countUpTimerMins++;
                    countUpTimerSecs = 0;
                }
                mTicketInfoTv.setText(
                        getString(
                                R.string.ticket_generated_text,
                                String.valueOf(countUpTimerMins),
                                String.valueOf(countUpTimerSecs)
                        )
                );
                countUpTimerSecs++;
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }
    /**
     * The first send and all later resends go through the resend endpoint.
     */
    public void resendOtp(View view) {
        requestOtp(Urls.REQUEST_RESEND_OTP_CUSTOMER);
    }
    /**
     * Updates the screen only for a task with a queue id and screen id 15. A missing task or queue
     * id 0 ends this screen and opens MainActivity instead, and any exception, a payload without
     * data included, shows a JSON error toast.
     */
    public void setData(String data) {
        Log.d("Customer OTP Ac","the current time"+System.currentTimeMillis()+" and  otp sent time "+SessionManager.INSTANCE.getOtpSentTime()+" and the OTP sent diff "+(System.currentTimeMillis() - SessionManager.INSTANCE.getOtpSentTime()));

        try {
            Ambassador ambassador = (Ambassador) new Gson().fromJson(data, Ambassador.class);
            if (ambassador != null) {
                Ambassador.Data response = ambassador.getData();
                ActiveTask subData = ambassador.getData().getTask();
                if (subData != null && subData.getQueueId() != 0) {
                    // Other screen ids leave the fragment as it is.
                    if (subData.getScreenId() == 15) {
                        mQueueId = subData.getQueueId();
                        mQueueState = subData.getQueueState();

                        // This row is null before onViewCreated; it is shown only when the task
                        // requires a signature.
                        if(ll_digital_signature!=null) {
                            if (!subData.isSignRequired())
                                ll_digital_signature.setVisibility(View.GONE);
                            else
                                ll_digital_signature.setVisibility(View.VISIBLE);
                        }

                        mServiceType = subData.getServiceMainType();
                        SessionManager.INSTANCE.setHasCustomerVehicle(false);

                        String phone = subData.getCustomerMobile();
                        // Masks each digit that has two digits before it and four after it:
                        // 9876543210 becomes 98****3210.
                        String updatedPhone = phone.replaceAll("(?<=\\d{2})\\d(?=\\d{4})", "*");
                        // Takes the name from the arguments when present; otherwise the name kept
                        // from an earlier call is used, starting as empty.
                        if (getArguments().containsKey("name")) {
                            personName = getArguments().getString("name");
                        }
                        String msg = (personName + " (" + updatedPhone + ")");
                        mMobileTv.setText(getString(R.string.sms_sent_to_lbl, msg));
                        swipeScreenCustOTP.setToolbarTitle(getString(R.string.service_name,
                                subData.getServiceMainType(), subData.getServiceSubType()));
                        // Assigns and tests the open ticket id in one step; a nonzero id locks the
                        // OTP actions and resumes the count-up from the ticket's elapsed time.
                        if ((mTicketId = subData.getTicketId()) != 0) {
                            mRaiseTicketBtn.setEnabled(false);
                            mConfirmOtpBtn.setEnabled(false);
                            mResendOtpTv.setEnabled(false);
                            mOtpConfirmed = false;
                            mTicketTime = (int) subData.getTicketTime();

                            showTicketInfo();
                        } else {
                            mRaiseTicketBtn.setEnabled(true);
                            mConfirmOtpBtn.setEnabled(true);
                            mResendOtpTv.setEnabled(true);
                            // With no open ticket, a ticket raised earlier from this fragment
                            // moves the task on now; the overlay and count-up are cleared either
                            // way.
                            if (mOtpConfirmed) {
                                submitData();
                            }
                            mTicketTransparentLayout.setVisibility(View.GONE);
                            if (mCountDownTimer != null)
                                mCountDownTimer.cancel();
                            mTicketTime = 0;
                        }

                        // With tickets, both cards show and a new adapter is built over the list;
                        // without tickets only the history card shows.
                        if ((subData.getTicketsList() != null) && (subData.getTicketsList().size() > 0)) {
                            mTicketCv.setVisibility(View.VISIBLE);
                            mTicketHistoryCv.setVisibility(View.VISIBLE);

                            // Appends rather than replaces, so the list grows with each call that
                            // carries tickets.
                            mTicketList.addAll(response.getTask().getTicketsList());
                            // The first ticket's id becomes the type that raise_ticket sends.
                            mOtpTicketId = subData.getTicketsList().get(0).getId();
                            mTicketAdapter = new TicketAdapter(requireActivity(), mTicketList, mQueueId, mQueueState,
                                    OTPFragmentCust.this,
                                    mTicketId, null, new ProgressListener() {
                                @Override
                                public void onShowProgress() {
                                    showProgressBar();
                                }

                                // A non-empty successful response disables confirm, an empty
                                // response re-enables it, and a non-empty failed response leaves
                                // it unchanged.
                                @Override
                                public void onHideProgress(String response, String error) {
                                    hideProgressBar();
                                    try {
                                        if (UtilityMethods.checkNotNull(response)) {
                                            BaseModel baseModel = new Gson().fromJson(response, BaseModel.class);
                                            if (baseModel.getSuccess())
                                                mConfirmOtpBtn.setEnabled(false);
                                        } else {
                                            mConfirmOtpBtn.setEnabled(true);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            mTicketListRv.setAdapter(mTicketAdapter);
                            mTicketAdapter.notifyDataSetChanged();
                        } else {
                            mTicketCv.setVisibility(View.GONE);
                            mTicketHistoryCv.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Sets SocketService.mSendSessionData before opening MainActivity, then calls
                    // the host's resetOTPVariables and finishes it.
                    SocketService.mSendSessionData = true;
                    startActivity(new Intent(getContext(), MainActivity.class));
                    swipeScreenCustOTP.resetOTPVariables();
                    swipeScreenCustOTP.finish();
                }
            }
        } catch (Exception e) {
            UtilityMethods.showToast(getContext(), getString(R.string.json_data_error, e.getMessage()));
        }
    }

    private boolean canSendOtpAgain() {
        // if the last OTP went out less than 30 seconds ago, run the resend timer for the remaining time
        long millis = System.currentTimeMillis() - SessionManager.INSTANCE.getOtpSentTime();
        // A send 12,000 ms ago starts an 18,000 ms timer and returns false; more than 30,000 ms
        // returns true with no timer; exactly 30,000 ms calls startTimer(0), which keeps the mode
        // and finishes at once.
        if (millis > 30000) {
           return true;
        }else{
            startTimer(30000 - millis);
            return false;
        }


    }

    /**
     * Stops both timers so no tick touches the views after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
        if (mResendTimer != null) {
            mResendTimer.cancel();
        }
    }

    /**
     * Adapter callback: records the new ticket id and restarts the overlay from the current
     * mTicketTime.
     */
    @Override
    public void onTicketAdded(int ticketId) {
        mTicketId = ticketId;
        showTicketInfo();
    }
    @Override
    public void onImageUpload(String image_name) {
        // Replaces the process-wide VM policy with an empty one, so its checks no longer apply to
        // what follows.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // The adapter supplies the file name and the file goes in the upload directory; it is
        // recorded and permissions are requested only when that directory exists.
        File uploadFile = new File(UtilityMethods.getUploadDirectory(requireActivity()),
                image_name);
        File _directory = UtilityMethods.getUploadDirectory(requireActivity());
        if (_directory != null) {
            mImageFile = uploadFile;
            Log.i("image_path", mImageFile.getPath());
            UtilityMethods.requestCameraAndStoragePermission(requireActivity(), mImageFile, true);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with a chosen image file is handled: code 701 decodes the file
        // itself and code 702 reads the returned content URI.
        if (resultCode == Activity.RESULT_OK) {
            Bitmap bitmap = null;
            try {
                if (mImageFile != null) {
                    if (requestCode == 701)
                        bitmap = BitmapFactory.decodeFile(mImageFile.getPath());
                    else if (requestCode == 702)
                        bitmap = MediaStore.Images.Media.getBitmap(requireActivity().getApplicationContext().getContentResolver(), data.getData());
                    if (bitmap != null) {
                        // The image is rotated, scaled and written back over mImageFile as a JPEG
                        // at quality 90, so the upload sends the processed image.
                        Bitmap rotatedBitmap = UtilityMethods.rotateImage(bitmap, mImageFile.getPath());
                        if (rotatedBitmap != null) {
                            Bitmap scaledBitmap = UtilityMethods.scaleImage(rotatedBitmap, mImageFile.getPath());
                            if (scaledBitmap != null) {
                                FileOutputStream fOut = new FileOutputStream(mImageFile);
                                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                                fOut.flush();
                                fOut.close();
                                scaledBitmap.recycle();
                                // After the file is written, the bitmaps are recycled and the file
                                // goes to the queue-images bucket under its own name.
                                bitmap.recycle();
                                // upload the image to the S3 bucket

                                AmbassadorApp.getInstance().uploadFileToS3(
                                        "queue-images",
                                        "",
                                        mImageFile.getName(),
                                        mImageFile,
                                        new S3FileUploaded() {
                                            @Override
                                            public void success() {
                                                // Marks the adapter's image as stored;
                                                // mTicketAdapter exists only after setData has found
                                                // tickets.
                                                mTicketAdapter.setFileStatus(true);
                                            }

                                            @Override
                                            public void error() {
                                                // A recapture toast appears only when the local file
                                                // is empty; other upload errors pass silently.
                                                if (mImageFile.length() <= 0) {
                                                    UtilityMethods.showToast(requireActivity(), getString(R.string.recapture_image_text));
                                                }
                                            }

                                            @Override
                                            public void setProgress(int per) {

                                            }
                                        }, null);

                            }
                        }
                    }
                }


            } catch (IOException e) {
                // Decode, write and close failures are only logged.
                e.printStackTrace();
            }
        }
    }
}
