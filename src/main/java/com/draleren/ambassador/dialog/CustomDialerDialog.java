/*
 * Shows a dialog that places a call for a location through a server request, choosing what to
 * offer from the location's two phone values. When both are non-zero it offers them as primary and
 * secondary numbers. When only the first is set, it asks yes or no before calling the first. A
 * successful call request shows the server message and, one second later, asks the server whether
 * another call may be made, reporting the answer to the listener. Only the constructor taking an
 * Activity, a location and a listener sets the fields the call path needs.
 */
package com.draleren.ambassador.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.google.gson.Gson;
import com.draleren.ambassador.R;
import com.draleren.ambassador.activity.BaseTaskActivity;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.BaseModel;
import com.draleren.ambassador.datamodels.Locations;
import com.draleren.ambassador.listeners.CallConfirmedListener;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.utils.UtilityMethods;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomDialerDialog extends Dialog implements
        View.OnClickListener {

    private TextView tv_msg;
    private Button bt_positive;
    private Button bt_negative;
    /**
     * Selects the button labels in onCreate and decides whether the negative button calls the
     * second phone.
     */
    enum DIALERDIALOG{
        CONFIRM,
        CALL
    }
    private Activity activity;
    /**
     * Null until setType or onCreate decides it.
     */
    private DIALERDIALOG type;
    /**
     * Shown in onCreate, but replaced by fixed text whenever a type is in effect.
     */
    private String message = "";
    private Locations locations;
    private CallConfirmedListener callConfirmedListener;

    public CustomDialerDialog(Context context) {
        super(context);
    }
    public CustomDialerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The activity must be a BaseTaskActivity, since the request callbacks cast it to hide its
     * progress bar.
     */
    public CustomDialerDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, Activity activity, Locations locations, CallConfirmedListener callConfirmedListener) {
        super(context, cancelable, cancelListener);
        this.locations = locations;
        this.activity = activity;
        this.callConfirmedListener = callConfirmedListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_custom_dialer_dialog);
        Window window = this.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        tv_msg.setText(message);
        bt_positive = (Button) findViewById(R.id.bt_positive);
        bt_negative = (Button) findViewById(R.id.bt_negative);
        bt_positive.setOnClickListener(this);
        bt_negative.setOnClickListener(this);
        // The location overrides any setType value: phones 5 and 0 give CONFIRM, 5 and 7 give
        // CALL. When the location is null or its first phone is 0, the value from setType stays. A
        // null type keeps the layout's default labels and the message.
        if(locations!=null && locations.getPhone1()!=0 && locations.getPhone2()!=0)
        {
            type = DIALERDIALOG.CALL;
        }else if(locations!=null && locations.getPhone1()!=0){
            type = DIALERDIALOG.CONFIRM;
        }

        ((ImageView) findViewById(R.id.iv_close)).setOnClickListener(this);
        // Needed because switching on a null enum throws a NullPointerException.
        if (type != null)
        switch (type)
        {
            case CALL:{
                tv_msg.setText("Please Select the number you would like to make call to.");
                bt_positive.setText(R.string.primary_no);
                bt_negative.setText(R.string.secondary_no);
            }
            break;
            case CONFIRM:{
                tv_msg.setText("Are you sure you want to proceed with the call?");
                bt_positive.setText(R.string.yes_lbl);
                bt_negative.setText(R.string.no_lbl);
            }
            break;
        }
    }
    /**
     * May be called before onCreate; the stored text is applied when the view is built.
     */
    public void setMessage(String message)
    {
        this.message = message;
        if(tv_msg!=null)
            tv_msg.setText(message);
    }

    /**
     * Labels follow the type only when it is set before onCreate, though a later call still
     * changes what the negative button does.
     */
    public void setType(DIALERDIALOG type)
    {
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_positive:
            {
                // Calls the first phone in both modes, as primary in CALL or as the confirmed
                // number in CONFIRM; without a first phone the dialog stays open.
                if(locations!=null && locations.getPhone1()!=0)
                {
                    placeCall(locations.getPhone1(),locations.getSequence());
                    this.dismiss();
                }
            }
            break;
            case R.id.bt_negative:
            {
                // Only CALL mode dials the second phone; in CONFIRM mode this button means no and
                // just closes.
                if(type == DIALERDIALOG.CALL && locations!=null && locations.getPhone2()!=0)
                    placeCall(locations.getPhone2(),locations.getSequence());
                this.dismiss();
            }
            break;
            case R.id.iv_close:
                this.dismiss();
                break;
        }
    }
    /**
     * Sends the ambassador id and the given phone value as the call type. The sequence is added
     * only when positive, so a sequence of 0 is left out of the body.
     */
    private void placeCall(int phone, int sequence) {
        JSONObject mmObject = new JSONObject();
        try {
            mmObject.put("amb_id",SessionManager.INSTANCE.getAmbassadorId());
            mmObject.put("exotel_call_type",phone);
            if(sequence>0)
                mmObject.put("sequence",sequence);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AmbassadorApp.getInstance().httpJsonRequest(activity, Urls.REQUEST_EXOTEL_CALL, mmObject.toString(),
                new OnHttpRequestCompleted() {
                    @Override
                    public void onSuccess(String responseMsg, String extraMsg) {
                        ((BaseTaskActivity)activity).hideProgressBar();
                        if(UtilityMethods.checkNotNull(responseMsg))
                        {
                            try
                            {
                                Gson gson = new Gson();
                                BaseModel baseModel = gson.fromJson(responseMsg, BaseModel.class);
                                if(baseModel.getSuccess())
                                {
                                    UtilityMethods.showToast(activity,baseModel.getMsg());
                                    // Waits 1000 ms on the current thread's looper, then rechecks
                                    // with allowedtoCall true so the customer dialog is not shown,
                                    // position 0 and no adapter opening.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            canMakeCallConfirm(callConfirmedListener,activity,true,0,false);
                                        }
                                    },1000);
                                }else{
                                    UtilityMethods.showToast(activity,"Call Not Placed");
                                }
                            }catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String error, String errorCode) {
                        ((BaseTaskActivity)activity).hideProgressBar();
                        UtilityMethods.showToast(activity,error);
                    }
                },2);
    }

    /**
     * Asks the server whether a call may be placed now. If not, stores the last call time and
     * passes the remaining wait to the listener; otherwise lets the listener place the call.
     *
     * @param allowedtoCall false shows the customer dialog when a call is not allowed yet
     */
    public static void canMakeCallConfirm(CallConfirmedListener mCallConfirmedListener,Activity context,boolean allowedtoCall,int position, boolean openCallAdapter) {

        // Without a network nothing is sent and the listener is never called.
        if (UtilityMethods.isNetworkAvailable(context)) {
            String urll = String.format(Urls.CAN_CALL_CONFIRMATION_URL, SessionManager.INSTANCE.getAmbassadorId());

            AmbassadorApp.getInstance().httpJsonRequest(urll, null, new OnHttpRequestCompleted() {
                @Override
                public void onSuccess(final String responseMsg, String extraMsg) {
                    // Parsing and listener calls run on the UI thread, so listeners may update
                    // views directly.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject object = new JSONObject(responseMsg);
                                boolean isSuccess = object.getBoolean("success");
                                // A response whose success is false, or one that fails to parse,
                                // ends without calling the listener.
                                if (isSuccess) {
                                    boolean canCall = object.getJSONObject("data").getBoolean("can_make_call");
                                    if (!canCall) {
                                        if(!allowedtoCall)
                                            UtilityMethods.callCustomerDialog(context);
                                        // time_diff is taken as minutes since the last call. With
                                        // 0.5, the stored last call time is now minus 30000 ms and
                                        // the listener gets (2 − 0.5) × 60000 = 90000 ms. A
                                        // time_diff above 2 gives a negative wait, and the int
                                        // cast drops any fraction of a millisecond.
                                        double minLeft = object.getJSONObject("data").getDouble("time_diff");
                                        SessionManager.INSTANCE.setKeyLastCallTime(((long) (System.currentTimeMillis() - (minLeft * 60 * 1000))));
                                        double dif = (2 - minLeft) * 60 * 1000;
                                        mCallConfirmedListener.onCallConfirmed((int) dif);
                                    } else {
                                        // Passes the caller's position and adapter flag through
                                        // unchanged.
                                        mCallConfirmedListener.allowToPlaceCall(position, openCallAdapter);

                                    }
                                } else {
                                    object.getString("msg");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });


                }

                @Override
                public void onFailure(String error, String errorCode) {

                }
            });

        }
    }
}
