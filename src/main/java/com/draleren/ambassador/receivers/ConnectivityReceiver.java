/*
 * Turns a broadcast that carries a "data" string and an "intent_type" code into the launch of one
 * screen, and hands the same data string to that screen. Each code picks a fixed activity, except
 * code 7, where the data is parsed as JSON with Gson to choose between the task list screen and
 * the single task screen. The launch uses new-task flags when the app is not in the foreground or
 * the sender set "outside_activity". If the first start throws, it is retried once with those
 * flags. FloatingViewService registers this receiver for the "com.draleren.ambassador.main" action
 * while it runs.
 */
package com.draleren.ambassador.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.draleren.ambassador.activity.AcceptTaskActivity;
import com.draleren.ambassador.activity.AcceptTaskListActivity;
import com.draleren.ambassador.activity.ActiveTaskActivity;
import com.draleren.ambassador.activity.CallAndConfirmActivity;
import com.draleren.ambassador.activity.CapturePhotosActivity;
import com.draleren.ambassador.activity.DigitalInventoryActivity;
import com.draleren.ambassador.activity.InspectionActivity;
import com.draleren.ambassador.activity.InspectionPhotographActivity;
import com.draleren.ambassador.activity.MainActivity;
import com.draleren.ambassador.activity.NumberPlateActivity;
import com.draleren.ambassador.activity.PaymentActivity;
import com.draleren.ambassador.activity.PickupConfirmationActivity;
import com.draleren.ambassador.activity.ReviewActivity;
import com.draleren.ambassador.activity.RosOnJobActivity;
import com.draleren.ambassador.activity.SafetyPhotographActivity;
import com.draleren.ambassador.activity.ServiceJobsActivity;
import com.draleren.ambassador.activity.DigitalSignatureActivity;
import com.draleren.ambassador.activity.SwipeScreenCustOTP;
import com.draleren.ambassador.activity.SvcOtpActivity;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.datamodels.ActiveTask;
import com.draleren.ambassador.datamodels.Ambassador;
import com.draleren.ambassador.utils.UtilityMethods;

/**
 * Holds no state of its own, so each broadcast is handled on its own from the extras it carries.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    private static final String TAG = ConnectivityReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        // A broadcast with no extras at all is dropped here, and nothing is launched.
        if (intent.getExtras() != null) {
            String data = intent.getStringExtra("data");
            // Stays false when the sender leaves out "outside_activity". In that case the app's
            // foreground state alone decides the flags below.
            boolean openOnTop = false;
            if (intent.hasExtra("outside_activity"))
                openOnTop = intent.getBooleanExtra("outside_activity", false);
            Intent notificationIntent;
            // Routing only happens when UtilityMethods.checkNotNull accepts the data string.
            // Otherwise the broadcast is ignored.
            if (UtilityMethods.checkNotNull(data)) {
                // A missing code reads as 0. Codes 0 and 13, and any value above 19, match no
                // branch, so notificationIntent stays null and no activity starts.
                int type = intent.getIntExtra("intent_type", 0);
                // Null here means "no target"; the check further down relies on it to skip the
                // launch.
                notificationIntent = null;
                if (type == 8) {
                    notificationIntent = new Intent(context, MainActivity.class);
                } else if (type == 5) {
                    notificationIntent = new Intent(context, ServiceJobsActivity.class);
                } else if (type == 1) {
                    notificationIntent = new Intent(context, ActiveTaskActivity.class);
                } else if (type == 4) {
                    notificationIntent = new Intent(context, PaymentActivity.class);
                } else if (type == 2) {
                    notificationIntent = new Intent(context, CapturePhotosActivity.class);
                } else if (type == 3) {
                    notificationIntent = new Intent(context, DigitalSignatureActivity.class);
                } else if (type == 6) {
                    notificationIntent = new Intent(context, ReviewActivity.class);
                } else if (type == 7) {
                    // Code 7 opens AcceptTaskListActivity only when the parsed task has a
                    // non-empty task_list. For example, a task with three list entries goes to the
                    // list screen. A null result, null data, null task, an empty list or a parse
                    // exception all fall back to AcceptTaskActivity.
                    try {
                        Ambassador ambassador = new Gson().fromJson(data, Ambassador.class);
                        if (ambassador != null) {
                            Ambassador.Data mainData = ambassador.getData();
                            if (mainData != null) {
                                ActiveTask activeTask = mainData.getTask();
                                if (activeTask != null && activeTask.getTask_list() != null && activeTask.getTask_list().size() > 0)
                                    notificationIntent = new Intent(context, AcceptTaskListActivity.class);
                                else
                                    notificationIntent = new Intent(context, AcceptTaskActivity.class);
                            } else {
                                notificationIntent = new Intent(context, AcceptTaskActivity.class);
                            }
                        } else {
                            notificationIntent = new Intent(context, AcceptTaskActivity.class);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        notificationIntent = new Intent(context, AcceptTaskActivity.class);
                    }
                } else if (type == 9) {
                    notificationIntent = new Intent(context, RosOnJobActivity.class);
                } else if (type == 10) {
                    notificationIntent = new Intent(context, NumberPlateActivity.class);
                } else if (type == 11) {
                    notificationIntent = new Intent(context, PickupConfirmationActivity.class);
                } else if (type == 14) {
                    notificationIntent = new Intent(context, DigitalInventoryActivity.class);
                } else if (type == 15) {
                    notificationIntent = new Intent(context, SwipeScreenCustOTP.class);
                } else if (type == 16) {
                    notificationIntent = new Intent(context, SvcOtpActivity.class);
                } else if (type == 17) {
                    notificationIntent = new Intent(context, SafetyPhotographActivity.class);
                } else if (type == 12) {
                    notificationIntent = new Intent(context, CallAndConfirmActivity.class);
                }else if (type == 18) {
                    notificationIntent = new Intent(context, InspectionActivity.class);
                } else if (type == 19) {
                    notificationIntent = new Intent(context, InspectionPhotographActivity.class);
                }


                if (notificationIntent != null) {
                    // The raw string is passed on unchanged under the same "data" key, so the
                    // target screen parses it itself.
                    notificationIntent.putExtra("data", data);
                    // setFlags replaces any flags already on the intent. When the app is in the
                    // foreground and openOnTop is false, no flags are set, and the catch below
                    // supplies them if the plain start throws.
                    if (!AmbassadorApp.getInstance().applicationInForeground() || openOnTop) {
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                    try {
                        context.startActivity(notificationIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // notificationIntent cannot be null at this point, because the enclosing
                        // block already checked it. The retry always uses the three flags, and an
                        // exception from this second start is not caught here.
                        if (notificationIntent != null) {
                            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(notificationIntent);
                        }
                    }

                }
            }
        }
    }
}
