/*
 * Screen where the user enters a mobile number and a name for an OTP. Both fields are prefilled
 * from the SessionManager singleton. On send, the entered values go back to the session, and the
 * hosting SvcOtpActivity is asked to request the OTP. When the arguments carry a "message" JSON,
 * setData reads the active task from it; for one screen id it stores the queue values, clears the
 * customer-vehicle flag in the session and sets the activity's toolbar title. The progress-bar
 * helpers use the activity given to setActivity, so setActivity has to be called before them.
 */
package com.draleren.ambassador.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.draleren.ambassador.R;
import com.draleren.ambassador.activity.SvcOtpActivity;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.ActiveTask;
import com.draleren.ambassador.datamodels.Ambassador;
import com.draleren.ambassador.utils.UtilityMethods;

/**
 * A fragment representing the OTP fragment screen for the svc flow.
 */
public class OTPFragmentSvc extends Fragment {

    private int mQueueId;
    private int mTicketId;
    private String mVehicleRegNo;
    private int mQueueState;
    private int mOtpTicketId;
    private SvcOtpActivity swipeScreenSvcOTP;
    private EditText mMobileNoEtv;
    private EditText mNameEtv;

    public static OTPFragmentSvc newInstance() {
        return new OTPFragmentSvc();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Stores the activity that showProgressBar and hideProgressBar call.
     */
    public void setActivity(SvcOtpActivity swipeScreenSvcOTP) {
        this.swipeScreenSvcOTP = swipeScreenSvcOTP;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_otp_svc, container, false);
        setViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setViews(view);
        // Ticket data is parsed only when the "message" key is present; otherwise the fields keep
        // only their session values.
        if (getArguments().containsKey("message"))
            setData(getArguments().getString("message"));
    }

    /**
     * Shows the progress bar.
     */
    private void showProgressBar() {
        swipeScreenSvcOTP.showProgressBar();
    }

    /**
     * Hides the progress bar.
     */
    private void hideProgressBar() {
        swipeScreenSvcOTP.hideProgressBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * initializing ui components and listeners.
     *
     * @param view otp generate recipient mobile number,name
     */
    private void setViews(View view) {

        mMobileNoEtv = view.findViewById(R.id.activity_svc_otp_mobile_etv);
        mNameEtv = view.findViewById(R.id.activity_svc_otp_name_etv);

        // Prefill comes from the session, which the send button updates, so the next time the view
        // is built it shows the last values entered.
        mMobileNoEtv.setText(SessionManager.INSTANCE.getOtpRecipientNumber());
        mNameEtv.setText(SessionManager.INSTANCE.getOtpRecipientName());
        view.findViewById(R.id.activity_svc_otp_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The text of both fields is written to the session before requestOtp is called.
                SessionManager.INSTANCE.setKeyOtpRecipientNumber(mMobileNoEtv.getText().toString());
                SessionManager.INSTANCE.setKeyOtpRecipientName(mNameEtv.getText().toString());
                ((SvcOtpActivity) getActivity()).requestOtp(Urls.REQUEST_OTP_SVC);

            }
        });

    }

    /**
     * setting ticket info
     *
     * @param data ticket info
     */
    private void setData(String data) {

        // Any exception from parsing or from reading the nested data ends up in the catch below
        // and is shown as a toast; the fields keep their earlier values.
        try {

            Ambassador mResponse = new Gson().fromJson(data, Ambassador.class);
            if (mResponse != null) {
                Ambassador.Data mData = mResponse.getData();
                ActiveTask mActiveTask = mData.getTask();
                if (mActiveTask != null) {
                    int queueId = mActiveTask.getQueueId();
                    // A queue id of 0 counts as no queue, and the rest is skipped.
                    if (queueId != 0) {
                        // Queue state and title are applied only when the screen id equals 16.
                        if ( mActiveTask.getScreenId() == 16){
                            mQueueId = mActiveTask.getQueueId();
                             mQueueState = mActiveTask.getQueueState();
                            SessionManager mSessionManager = SessionManager.INSTANCE;
                            mSessionManager.setHasCustomerVehicle(false);
                            ((SvcOtpActivity) getActivity()).setToolbarTitle(getString(R.string.service_name, mActiveTask.getServiceMainType(), mActiveTask.getServiceSubType()));
                        }
                    }
                }
            }
        } catch (Exception e) {
            UtilityMethods.showToast(getContext(), getString(R.string.json_data_error, e.getMessage()));
        }
    }

}
