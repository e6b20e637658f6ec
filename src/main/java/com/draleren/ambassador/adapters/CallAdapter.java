/*
 * Lists call options, each shown as a button labelled with its name. A tap posts the ambassador id
 * and the option's phone value to the call-request endpoint, showing progress through
 * ProgressListener while it runs. On a successful response it shows the server message, then after
 * one second runs canMakeCallConfirm. That method asks the server whether another call is allowed
 * now and reports either the wait time or permission to the CallConfirmedListener.
 */
package com.draleren.ambassador.adapters;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.google.gson.Gson;
import com.draleren.ambassador.R;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.BaseModel;
import com.draleren.ambassador.datamodels.CallList;
import com.draleren.ambassador.listeners.CallConfirmedListener;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.listeners.ProgressListener;
import com.draleren.ambassador.utils.UtilityMethods;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CallAdapter extends RecyclerView.Adapter {

    private ArrayList<CallList> mCallList;
    private Activity mActivity;
    private ProgressListener mProgressListener;
    private CallConfirmedListener mCallConfirmedListener;

    public CallAdapter(Activity context, ArrayList<CallList> callList, CallConfirmedListener callConfirmedListener, ProgressListener progressListener) {
        mCallList = callList;
        mActivity = context;
        mProgressListener = progressListener;
        mCallConfirmedListener = callConfirmedListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.call_item_layout, parent, false);
        return new CallViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        CallViewHolder customHolder = (CallViewHolder) holder;
        CallList callList = mCallList.get(customHolder.getAdapterPosition());
        customHolder.callBtn.setText(callList.getName());

        customHolder.callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("amb_id", SessionManager.INSTANCE.getAmbassadorId());
                    // The position is read again at click time, so the value sent matches the row
                    // the holder shows now, even if items moved after binding.
                    jsonData.put("exotel_call_type", mCallList.get(holder.getAdapterPosition()).getPhone());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                AmbassadorApp.getInstance().httpJsonRequest(mActivity, Urls.REQUEST_EXOTEL_CALL, jsonData.toString(), new OnHttpRequestCompleted() {
                    @Override
                    public void onSuccess(String responseMsg, String message) {
                        // Progress is hidden before parsing, so the spinner goes away even when
                        // the body is empty or cannot be parsed.
                        mProgressListener.onHideProgress(responseMsg, message);
                        if (UtilityMethods.checkNotNull(responseMsg)) {
                            try {
                                BaseModel callResponseModel = new Gson().fromJson(responseMsg, BaseModel.class);
                                // If success is false, nothing further happens beyond hiding the
                                // progress.
                                if (callResponseModel.getSuccess()) {
                                    UtilityMethods.showToast(mActivity, callResponseModel.getMsg());
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // This passes allowedtoCall true, so no dialog is
                                            // shown, with position 0 and openCallAdapter false.
                                            canMakeCallConfirm(mCallConfirmedListener, mActivity, true, 0, false);
                                        }
                                    }, 1000);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String statusCode, String message) {
                        mProgressListener.onHideProgress(null, message);
                    }
                }, 2);
                // The progress indicator is shown after the request is issued; both callbacks
                // above hide it.
                mProgressListener.onShowProgress();
            }
        });
    }

    /**
     * Does nothing without a network connection, and a failed request is ignored. The response is
     * parsed on the UI thread so the dialog and listener calls can touch views.
     */
    public static void canMakeCallConfirm(final CallConfirmedListener callConfirmedListener, final Activity context,
            final boolean allowedtoCall, final int position, final boolean openCallAdapter) {

        if (UtilityMethods.isNetworkAvailable(context)) {
            String url = String.format(Urls.CAN_CALL_CONFIRMATION_URL, SessionManager.INSTANCE.getAmbassadorId());
            AmbassadorApp.getInstance().httpJsonRequest(url, null, new OnHttpRequestCompleted() {
                @Override
                public void onSuccess(final String responseMsg, String message) {

                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(responseMsg);
                                if (jsonObject.getBoolean("success")) {
                                    boolean canMakeCall = jsonObject.getJSONObject("data").getBoolean("can_make_call");
                                    if (!canMakeCall) {
                                       // The dialog appears only when the caller said calling was
                                       // not allowed; the wait is reported to the listener either
                                       // way.
                                       if (!allowedtoCall) {
                                           UtilityMethods.callCustomerDialog(context);
                                       }
                                        // time_diff is read as minutes since the last call. The
                                        // stored last-call time is now minus that span, and the
                                        // wait passed on is (2 minus time_diff) minutes in
                                        // milliseconds. For example, 0.5 gives a last-call time
                                        // 30000 ms ago and a wait of 90000 ms.
                                        double timeDiffMins = jsonObject.getJSONObject("data").getDouble("time_diff");
                                        SessionManager.INSTANCE.setKeyLastCallTime((long) (System.currentTimeMillis() - timeDiffMins * 60.0 * 1000.0));
                                        callConfirmedListener.onCallConfirmed((int) ((2 - timeDiffMins) * 60 * 1000));
                                    } else {
                                        // When the server allows a call, the caller's position and
                                        // openCallAdapter flag are passed through unchanged.
                                        callConfirmedListener.allowToPlaceCall(position, openCallAdapter);
                                    }
                                } else {
                                    jsonObject.getString("msg");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onFailure(String statusCode, String message) {
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return mCallList != null ? mCallList.size() : 0;
    }

    /**
     * Holds the single TextView that acts as both the label and the tap target of a call row.
     */
    private class CallViewHolder extends RecyclerView.ViewHolder {

        TextView callBtn;

        CallViewHolder(View itemView) {
            super(itemView);
            callBtn = (TextView) itemView.findViewById(R.id.call_button);
        }
    }

}
