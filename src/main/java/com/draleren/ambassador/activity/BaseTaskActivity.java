/*
 * Hosts the shared task screen inside the navigation drawer: it shows the current task's vehicle
 * and client details, call buttons for the task's locations, a bottom sheet listing pre-assigned
 * tasks, and a timed offer panel where a pre-assigned task is accepted or rejected. setData is the
 * entry point: it fills the active-task views, stores the location list the call-button handlers
 * read, and decides whether the pre-assigned offer flow runs. The offer flow binds one of two
 * layouts, chosen by the task's show_leg_detail flag. It then starts a countdown whose expiry
 * rejects the task through taskAcceptance, the same method the confirm dialog calls. The call
 * buttons share a two-minute lockout measured from the last call time kept in SessionManager.
 */
package com.draleren.ambassador.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.gson.Gson;
import com.draleren.ambassador.R;
import com.draleren.ambassador.adapters.AcceptTaskLocationAdapter;
import com.draleren.ambassador.constants.AppConstants;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.customclass.AcceptTaskListLayout;
import com.draleren.ambassador.datamodels.ActiveTask;
import com.draleren.ambassador.datamodels.Ambassador;
import com.draleren.ambassador.datamodels.BaseModel;
import com.draleren.ambassador.datamodels.Locations;
import com.draleren.ambassador.dialog.CustomDialerDialog;
import com.draleren.ambassador.listeners.CallConfirmedListener;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.utils.UtilityMethods;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

/**
 * Subclasses put their own task content into the container returned by getContentView, which this
 * class overrides to point at task_details_layout instead of the drawer's container.
 */
public class BaseTaskActivity extends NavigationDrawerActivity{

    //Call Buttons
    private Button call_advisor, call_customer, call_point_a, call_point_b;
    /**
     * Locations of the current active task, replaced on each setData call. The four call-button
     * handlers search it by tag, and showCallButtonsLayout hides the button row when it is null or
     * empty.
     */
    private List<Locations> locationsList;

    //Preassigned node
    private ImageView ll_preassign_task_list_iv_mode;
    private RelativeLayout ll_preassign_task_list;
    private View view_bottom_margin_preassign;
    /**
     * Controls the pre-assigned task sheet. Peek height and the drag lock are set once in
     * initPreassignTaskListLayout, so its state changes only through the top-bar tap or
     * bottomsheet_collapse_expand.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    private TextView tv_task_count_ll_preassign_task_list;
    private AcceptTaskListLayout ll_preassign_task_list_acceptTaskListLayout;
    private LinearLayout ll_preassign_task_list_ll_topbar;

    private ViewGroup mContentView;
    private CoordinatorLayout mParentLayout;
    private TextView mModelNameTv, mBrandTv, mClientNameTv, mNotesTv, mRegNoTv, mBrandLblTv, mModelLblTv;
    private ImageView mFlagIv;
    private CardView cvClientName;
    /**
     * At most one offer countdown runs: each setup cancels the previous timer before starting a
     * new one, and taskAcceptance and onDestroy cancel it so its onFinish cannot send an automatic
     * rejection afterwards.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Copied from the pre-assigned task. False selects the old offer layout (setViews) and true
     * the new one (setNewPreassignedViews); taskAcceptance also reads it to pick the label the
     * accept button is reset to.
     */
    private boolean show_leg_detail;

    private boolean mTicketRaised;

    private ConstraintLayout cl_call_butttons;
    /**
     * Last active task passed in by setData and exposed through getCurrActiveTask; it becomes null
     * when the snapshot had no task.
     */
    private ActiveTask curr_activeTask;

    /**
     * Set true once the two-minute call lockout has passed, and false right after a confirmed call
     * or when the lockout is still running at startup.
     */
    private boolean mAllowedToCallCustomer;
    private CallConfirmedListener callConfirmedListener;
    private Runnable calltimerRunnable;
    private Handler calltimerHandler;
    private CustomDialerDialog customDialerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The superclass container is used on purpose: the getContentView override below returns
        // mContentView, which is still null here and only exists after this layout is inflated.
        ViewGroup parent = super.getContentView();
        getLayoutInflater().inflate(R.layout.activity_base_task, parent, true);
        setActionToolbarMenuIcon();
        setTitleTextColorAccent();
        // Must run after the inflate, because it looks up the call buttons and the pre-assign
        // bottom sheet inside activity_base_task; it also starts the call lockout timer.
        setCallButtonsView();
        setNavigationView();
        mContentView = findViewById(R.id.task_details_layout);
        mParentLayout = findViewById(R.id.parent_layout);
        mModelNameTv = findViewById(R.id.model_name_tv);
        mBrandTv = findViewById(R.id.brand_name_tv);
        mBrandLblTv = findViewById(R.id.brand_lbl_tv);
        mModelLblTv = findViewById(R.id.model_lbl_tv);

        mRegNoTv = findViewById(R.id.registration_no_tv);
        mFlagIv = findViewById(R.id.plate_flag_iv);
        mClientNameTv = findViewById(R.id.client_name_tv);
        cvClientName = findViewById(R.id.cv_client);

    }

    /**
     * initialize And set call button view
     */
    private void setCallButtonsView() {
        cl_call_butttons = findViewById(R.id.cl_call_buttons);
        call_advisor = findViewById(R.id.call_advisor);
        call_customer = findViewById(R.id.call_customer);
        call_point_a = findViewById(R.id.call_point_a);
        call_point_b = findViewById(R.id.call_point_b);
        // Each handler scans the whole list and keeps the last location whose lowercased tag
        // contains its keyword, so with two matching tags the later one is dialled. With no match
        // temp stays null and callButtonClicked does nothing. The short keys "cust" and "serv" are
        // substrings of the "customer" and "service" keys setData uses to show these buttons, so
        // any location that made a button visible also matches here.
        call_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is null until setData runs, so taps before the first snapshot do
                // nothing.
                if (locationsList != null) {
                    Locations temp = null;
                    for (Locations location : locationsList) {
                        if (location.getTag().toLowerCase().contains("cust")) {
                            temp = location;
                        }
                    }
                    callButtonClicked(temp, callConfirmedListener);
                }
            }
        });
        call_advisor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locationsList != null) {
                    Locations temp = null;
                    for (Locations location : locationsList) {
                        if (location.getTag().toLowerCase().contains("serv")) {
                            temp = location;
                        }
                    }
                    callButtonClicked(temp, callConfirmedListener);
                }
            }
        });
        call_point_a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locationsList != null) {
                    Locations temp = null;
                    for (Locations location : locationsList) {
                        if (location.getTag().toLowerCase().contains("point 1")) {
                            temp = location;
                        }
                    }
                    callButtonClicked(temp, callConfirmedListener);
                }
            }
        });
        call_point_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locationsList != null) {
                    Locations temp = null;
                    for (Locations location : locationsList) {
                        if (location.getTag().toLowerCase().contains("point 2")) {
                            temp = location;
                        }
                    }
                    callButtonClicked(temp, callConfirmedListener);
                }
            }
        });


        // Starts the lockout that keeps the four buttons disabled until two minutes after the last
        // recorded call.
        initCallConfirmedListener();

        // The sheet is wired here, so it exists before setData can expand or hide it.
        initPreassignTaskListLayout();

    }

    /**
     * Writes the pending-task badge text and, on a later layout pass, squares the badge by copying
     * its larger side onto the smaller one. Does nothing before initPreassignTaskListLayout has
     * found the view.
     */
    public void setPreassignedTaskCount(String value) {
        if (tv_task_count_ll_preassign_task_list != null) {
            tv_task_count_ll_preassign_task_list.setText(value);
            tv_task_count_ll_preassign_task_list.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // For example, a badge measured at 40 by 24 px gets height 40, and one at 20
                    // by 30 px gets width 30.
                    if (tv_task_count_ll_preassign_task_list.getWidth() > tv_task_count_ll_preassign_task_list.getHeight()) {
                        tv_task_count_ll_preassign_task_list.setHeight(tv_task_count_ll_preassign_task_list.getWidth());
                    } else {
                        tv_task_count_ll_preassign_task_list.setWidth(tv_task_count_ll_preassign_task_list.getHeight());
                    }
                }
            });

        }
    }

    //Preassigned Task List
    private void initPreassignTaskListLayout() {
        ll_preassign_task_list = (RelativeLayout) findViewById(R.id.bottomsheet_multitask_preassigned_layout);
        tv_task_count_ll_preassign_task_list = ll_preassign_task_list.findViewById(R.id.tv_task_count);
        view_bottom_margin_preassign = (View) findViewById(R.id.view_bottom_margin);

        bottomSheetBehavior = BottomSheetBehavior.from(ll_preassign_task_list);
        ll_preassign_task_list_ll_topbar = findViewById(R.id.ll_topbar);
        ll_preassign_task_list_iv_mode = findViewById(R.id.iv_mode);
        // A 65dp peek height leaves only the top bar showing when collapsed. Dragging is turned
        // off, so the sheet moves only when the top bar is tapped or bottomsheet_collapse_expand
        // is called.
        bottomSheetBehavior.setPeekHeight(this.getResources().getDimensionPixelSize(R.dimen.dimen_65_dp));
        bottomSheetBehavior.setDraggable(false);
        ll_preassign_task_list_acceptTaskListLayout = findViewById(R.id.accept_task_list_layout);
        // Toggles the sheet and swaps the arrow icon to match. Any state other than collapsed,
        // including settling or hidden, counts as open and is collapsed.
        ll_preassign_task_list_ll_topbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    if (ll_preassign_task_list_iv_mode != null)
                        ll_preassign_task_list_iv_mode.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down_24, null));
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    if (ll_preassign_task_list_iv_mode != null)
                        ll_preassign_task_list_iv_mode.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_up_24, null));
                }
            }
        });
    }

    /**
     * Lets callers open or close the sheet. Unlike the top-bar tap it leaves the arrow icon
     * unchanged, and it does nothing before the sheet is bound.
     */
    public void bottomsheet_collapse_expand(boolean isExpand) {
        if (bottomSheetBehavior != null)
            if (isExpand) bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            else bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

    }

    // region ---------------------------------------Pre-assigned---------------------------------------------

    private Button mAcceptTaskBtn;
    private TextView mServiceTypeTv;
    private RecyclerView mPreassignedCustomerSvcInfoRv;
    private TextView mCountDownTv, mTasksCountTv, mTasksAmountTv, mTargetIncentivesTv, mPreassignedTasksCountTvNew, mPreassignedTasksAmountTvNew, mPreassignedTargetIncentivesTvNew;
    private ImageView mVehicleIv;
    private ProgressBar mTasksProgressBar;
    private PulsatorLayout mPulsator;
    private ConstraintLayout mTaskInfoLl;
    private LinearLayout mPreassigned_ll_new;

    private AcceptTaskLocationAdapter mPreassignedacceptTaskLocationAdapter;

    /**
     * Queue id, queue state and remaining seconds of the offered task, copied during setup.
     * taskAcceptance sends the first two. mCountdown is lowered by the timer, and on a successful
     * response a value of 0 means the panels are hidden without a result dialog.
     */
    private int mQueueId;
    private int mQueueState, mCountdown = 0;
    /**
     * Rows of the offer's route list: a synthetic current-location row followed by the task's own
     * locations. It is recreated each time the offer views are bound.
     */
    private ArrayList<Locations> mPreassignedCustomerSvcInfoList;

    //Pre-assign
    private TextView mPreAssignModelNameTv, mPreAssignBrandTv, mPreAssignClientNameTv, mPreAssignRegNoTv;
    private TextView mPreAssignBrandLblTv, mPreAssignModelLblTv;
    private CardView cvPreAssignClientName;
    private ImageView mPreAssignFlagIv;
    private LinearProgressIndicator mPreassignedProgressNew;

    /**
     * Binds the old offer layout and makes it visible. It also binds the task-info and ll_new
     * panels and the old count, amount and progress views; setNewPreassignedViews leaves those
     * fields as they were.
     */
    private void setViews() {
        findViewById(R.id.pre_assign_task_layout).setVisibility(View.VISIBLE);
        mPulsator = findViewById(R.id.task_pulsator);

        mCountDownTv = findViewById(R.id.task_count_down_v);
        mAcceptTaskBtn = findViewById(R.id.accept_task_btn);
        mTasksCountTv = findViewById(R.id.task_count_tv);
        mPreassignedTasksCountTvNew = findViewById(R.id.task_count_tv_new);
        mTasksAmountTv = findViewById(R.id.task_amount_tv);
        mPreassignedTasksAmountTvNew = findViewById(R.id.task_amount_tv_new);
        mPreassignedTargetIncentivesTvNew = findViewById(R.id.daily_target_amount_tv_new);
        mPreassignedProgressNew = findViewById(R.id.task_progress_bar_new);
        mTargetIncentivesTv = findViewById(R.id.daily_target_amount_tv);
        mTasksProgressBar = findViewById(R.id.task_progress_bar);
        mServiceTypeTv = findViewById(R.id.service_type_tv);
        // The vehicle image view comes from the drawer superclass rather than this layout;
        // setPreAssignedData shows and animates it.
        mVehicleIv = getVehicleImageView();
        mTaskInfoLl = findViewById(R.id.task_info_ll);
        mPreassigned_ll_new = findViewById(R.id.ll_new);

        //Pre-assign
        mPreAssignModelNameTv = findViewById(R.id.pre_assign_model_name_tv);
        mPreAssignClientNameTv = findViewById(R.id.pre_assign_client);
        cvPreAssignClientName = findViewById(R.id.pre_assign_cv_client);
        mPreAssignBrandTv = findViewById(R.id.pre_assign_brand_name_tv);
        mPreAssignBrandLblTv = findViewById(R.id.pre_assign_brand_lbl_tv);
        mPreAssignModelLblTv = findViewById(R.id.pre_assign_model_lbl_tv);
        mPreAssignRegNoTv = findViewById(R.id.pre_assign_registration_no_tv);
        mPreAssignFlagIv = findViewById(R.id.pre_assign_plate_flag_iv);

        mPreassignedCustomerSvcInfoRv = findViewById(R.id.task_cust_svc_info_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(BaseTaskActivity.this);
        mPreassignedCustomerSvcInfoRv.setLayoutManager(linearLayoutManager);
        mPreassignedCustomerSvcInfoList = new ArrayList<>();

        // Two-step accept. While the label reads view-and-confirm, the first tap only relabels the
        // button and reveals the details panel picked by show_leg_detail. A later tap asks for
        // confirmation, and both Yes and No go through taskAcceptance, with No sending a
        // rejection. The step is chosen by comparing the visible text with the string resource.
        mAcceptTaskBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (mAcceptTaskBtn.getText().equals(getString(R.string.view_and_confirm_btn_text))) {
                    mAcceptTaskBtn.setText(getString(R.string.accept_task_btn_lbl));
                    if (show_leg_detail) {
                        mTaskInfoLl.setVisibility(View.GONE);
                        mPreassigned_ll_new.setVisibility(View.VISIBLE);
                    } else {
                        mTaskInfoLl.setVisibility(View.VISIBLE);
                        mPreassigned_ll_new.setVisibility(View.GONE);
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BaseTaskActivity.this);
                    builder.setMessage(R.string.confirm_text);
                    builder.setTitle(R.string.confirmation_lbl);
                    // Set the alert dialog yes / no button click listeners
                    builder.setPositiveButton(R.string.yes_lbl, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            taskAcceptance(true);
                        }
                    }).setNegativeButton(R.string.no_lbl, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            taskAcceptance(false);
                        }
                    });

                    builder.show();
                }
            }
        });


    }

    /**
     * initialize the new pre-assigned task views
     */
    private void setNewPreassignedViews() {
        // Binds the new offer layout into the same fields setViews uses, so later code works with
        // whichever layout was bound last. The old-layout count, amount, progress, task-info and
        // vehicle views are not rebound.
        findViewById(R.id.new_pre_assign_task_layout).setVisibility(View.VISIBLE);
        mPulsator = findViewById(R.id.new_task_pulsator);

        mCountDownTv = findViewById(R.id.new_task_count_down_v);
        mAcceptTaskBtn = (Button) findViewById(R.id.new_accept_task_btn);
        mPreassignedTasksCountTvNew = findViewById(R.id.new_task_count_tv_new);
        mPreassignedTasksAmountTvNew = findViewById(R.id.new_task_amount_tv_new);
        mPreassignedTargetIncentivesTvNew = findViewById(R.id.new_daily_target_amount_tv_new);
        mPreassignedProgressNew = findViewById(R.id.new_task_progress_bar_new);
        mServiceTypeTv = findViewById(R.id.new_service_type_tv);

        mPreassignedCustomerSvcInfoRv = findViewById(R.id.new_task_cust_svc_info_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(BaseTaskActivity.this);
        mPreassignedCustomerSvcInfoRv.setLayoutManager(linearLayoutManager);
        mPreassignedCustomerSvcInfoList = new ArrayList<>();

        // Same two-step confirm as in setViews, except that the first tap only changes the label
        // and reveals no panel.
        mAcceptTaskBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAcceptTaskBtn.getText().equals(getString(R.string.view_and_confirm_btn_text))) {
                    mAcceptTaskBtn.setText(getString(R.string.accept_task_btn_lbl));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BaseTaskActivity.this);
                    builder.setMessage(R.string.confirm_text);
                    builder.setTitle(R.string.confirmation_lbl);
                    // Set the alert dialog yes / no button click listeners
                    builder.setPositiveButton(R.string.yes_lbl, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            taskAcceptance(true);
                        }
                    }).setNegativeButton(R.string.no_lbl, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            taskAcceptance(false);
                        }
                    });

                    builder.show();
                }
            }
        });


    }

    /**
     * Sends the accept or reject decision for the current offer as a next-stage request. It is
     * called from the confirm dialog and from the countdown's onFinish. The request goes out only
     * when both coordinates in AmbassadorApp are non-zero; otherwise nothing is sent and stopAlarm
     * is not called, but the button label and panels are still reset at the end.
     */
    private void taskAcceptance(boolean isTaskAccepted) {
        if (AmbassadorApp.mLatitude != 0.0 && AmbassadorApp.mLongitude != 0.0) {
            // Cancelled first, so the timer cannot fire an automatic rejection while this decision
            // is in flight.
            if (mCountDownTimer != null) mCountDownTimer.cancel();
            showProgressDialog(getResources().getString(R.string.nextmove_dialog_message));

            // Starts from the shared next-move payload built from the queue id, coordinates and
            // queue state, then adds the two pre-assign fields.
            JSONObject jsonObject = UtilityMethods.getNextMoveJson(mQueueId,
                    AmbassadorApp.mLatitude,
                    AmbassadorApp.mLongitude, mQueueState);
            try {
                jsonObject.put("pre_assigned", true);
                jsonObject.put("accept_task", isTaskAccepted);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Disabled to stop a second submission; in this method only the failure callback
            // enables it again.
            mAcceptTaskBtn.setEnabled(false);
            AmbassadorApp.getInstance().httpJsonRequest(this,
                    Urls.REQUEST_NEXT_STAGE,
                    jsonObject.toString(),
                    new OnHttpRequestCompleted() {


                        @Override
                        public void onFailure(String data, String errorDetail) {
                            // Shows the failure message as given and re-enables the button so the
                            // decision can be sent again.
                            UtilityMethods.showToast(BaseTaskActivity.this, data);
                            hideProgressDialog();
                            mAcceptTaskBtn.setEnabled(true);

                        }

                        @Override
                        public void onSuccess(String jsonStr, String tag) {
                            hideProgressDialog();
                            Gson gson = new Gson();
                            BaseModel baseModel = gson.fromJson(jsonStr, BaseModel.class);
                            // After a successful response, mCountdown picks the follow-up. A value
                            // of 0, which onFinish sets on timeout, hides both offer layouts at
                            // once. Any remaining seconds instead show the accepted or rejected
                            // dialog, whose OK button hides the layouts.
                            if (baseModel.getSuccess()) {
                                if (mCountdown == 0) {
                                    findViewById(R.id.pre_assign_task_layout).setVisibility(View.GONE);
                                    findViewById(R.id.new_pre_assign_task_layout).setVisibility(View.GONE);
                                } else {
                                    showTaskAcceptedDialog(isTaskAccepted);
                                }


                            }
                        }

                    }, 2);

            // Stops the offer alarm, only on the path where a request was sent.
            UtilityMethods.stopAlarm();
        }

        // Resets the button for the next offer: without leg details it returns to the
        // view-and-confirm first step, and with them it shows the accept label straight away. Both
        // detail panels are then hidden. The null checks cover the case where only the new layout
        // was bound and these fields were never set.
        if (!show_leg_detail)
            mAcceptTaskBtn.setText(getString(R.string.view_and_confirm_btn_text));
        else
            mAcceptTaskBtn.setText(getString(R.string.accept_task_btn_lbl));

        if (mTaskInfoLl != null)
            mTaskInfoLl.setVisibility(View.GONE);
        if (mPreassigned_ll_new != null)
            mPreassigned_ll_new.setVisibility(View.GONE);
    }

    /**
     * Shows a non-cancelable result dialog. The layout's own text is kept for an acceptance and
     * replaced with the rejected message otherwise.
     */
    private void showTaskAcceptedDialog(boolean isTaskAccepted) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View inflate = LayoutInflater.from(this).inflate(R.layout.task_accepted_layout, null);
        builder.setView(inflate);

        Button btnOk = inflate.findViewById(R.id.ok_btn);
        TextView tvTaskConfirmation = inflate.findViewById(R.id.task_confirmation_tv);
        if (!isTaskAccepted) {
            tvTaskConfirmation.setText(getString(R.string.new_task_rejected_lbl));
        }

        Dialog dialog = builder.create();
        // Skipped while the activity is finishing, because showing a window for a finishing
        // activity can throw; the OK listener is still attached.
        if (!isFinishing()) {
            dialog.setCancelable(false);
            dialog.show();
        }
        // OK is the only way out because the dialog is not cancelable. It hides both offer layouts
        // and shows the new-task button only when the task was accepted.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.pre_assign_task_layout).setVisibility(View.GONE);
                findViewById(R.id.new_pre_assign_task_layout).setVisibility(View.GONE);
                if (isTaskAccepted) {
                    changeNewTaskButtonVisibility(View.VISIBLE);
                } else {
                    changeNewTaskButtonVisibility(View.GONE);
                }
                dialog.cancel();
            }
        });
    }

    /**
     * Entry point for a fresh server snapshot; null input only shows a toast. In order, it
     * refreshes the active-task card and call buttons, the queue-cancelled banner, the
     * pre-assigned offer, and the shift flag.
     */
    protected void setData(Ambassador.Data ambassadorData) {
        if (ambassadorData != null) {


            curr_activeTask = ambassadorData.getTask();
            if (curr_activeTask != null)
            {

                // The client card is shown only for a non-null, non-empty name.
                if (curr_activeTask.getClientName() != null && !curr_activeTask.getClientName().equals(""))
                {
                    mClientNameTv.setText(curr_activeTask.getClientName());
                    cvClientName.setVisibility(View.VISIBLE);
                } else
                    cvClientName.setVisibility(View.GONE);
                mBrandTv.setText(curr_activeTask.getVehicleBrandName());
                mBrandLblTv.setText(getResources().getString(R.string.brand_lbl));
                mRegNoTv.setText(curr_activeTask.getVehicleRegNo());
                mModelNameTv.setText(curr_activeTask.getVehicleModel());
                mModelLblTv.setText(getResources().getString(R.string.model_lbl));
                String flagUrl = curr_activeTask.getFlagUrl();
                // Picasso loads the flag image asynchronously into the plate icon.
                Picasso.get().load(flagUrl).into(mFlagIv);


                // Stored for the call-button handlers and showCallButtonsLayout.
                locationsList = curr_activeTask.getLocationsList();
                //show the call buttons for the locations of the task
                if (locationsList != null) {
                    for (Locations location : locationsList) {
                        if (location.getTag().toLowerCase().contains("customer")) {
                            call_customer.setVisibility(View.VISIBLE);
                        }
                        if (location.getTag().toLowerCase().contains("service")) {
                            call_advisor.setVisibility(View.VISIBLE);
                        }
                        if (location.getTag().toLowerCase().contains("point 1")) {
                            call_point_a.setVisibility(View.VISIBLE);
                        }
                        if (location.getTag().toLowerCase().contains("point 2")) {
                            call_point_b.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            Ambassador.Data.AmbassadorDetails ambassador = ambassadorData.getAmbassadorDetails();
            if (ambassador != null) {
                String notification = ambassador.getNotification();
                // AppConstants.isQueueCancelled is a shared static flag, and the notification text
                // is passed through unchanged.
                showQueueCancelledLayout(AppConstants.isQueueCancelled, notification);
            }


            ActiveTask preassignedTask = ambassadorData.getPreAssignTask();
            // Three cases. If an offer is pending (non-zero queue id, not yet accepted) or a
            // pre-assign queue list exists, the offer flow runs and the sheet opens. If the
            // pre-assigned task was already accepted, only the new-task button shows. Otherwise
            // the button and all pre-assign panels are hidden. For example, queue id 57 with
            // accepted false takes the first branch even when the list is null.
            if ((preassignedTask != null && preassignedTask.getQueueId() != 0 && !preassignedTask.getAcceptedTask()) || ambassadorData.getPre_assign_queue_data_list() != null) {

                setPreAssignedData(ambassadorData);
                AmbassadorApp.getInstance().setmHandler_alarm_timer(10L);
                bottomsheet_collapse_expand(true);// expand bottom sheet for preassigned task
            } else if (preassignedTask != null && preassignedTask.getQueueId() != 0 && preassignedTask.getAcceptedTask()) {
                changeNewTaskButtonVisibility(View.VISIBLE);
                closemPreassigned_ll_new();
            } else {
                changeNewTaskButtonVisibility(View.GONE);
                closemPreassigned_ll_new();
            }
            if(ambassadorData.getAmbassadorDetails() != null)
            {
                SessionManager.INSTANCE.setAmbOnShift(ambassadorData.getAmbassadorDetails().getAmbOnShift());
                updateShiftButton();
            }

        } else {
            UtilityMethods.showToast(this, "ambassadorData is Blank!!");
        }
    }

    public ActiveTask getCurrActiveTask() {
        return curr_activeTask;
    }

    /**
     * Shows the call-button row only when asked to and when the current task has at least one
     * location. A null or empty list, or a false argument, hides it.
     */
    public void showCallButtonsLayout(boolean visibility) {
        if (visibility) {
            if (locationsList == null) {
                cl_call_butttons.setVisibility(View.GONE);
            } else if (locationsList.size() > 0) {
                cl_call_butttons.setVisibility(View.VISIBLE);
            } else
                cl_call_butttons.setVisibility(View.GONE);
        } else {
            cl_call_butttons.setVisibility(View.GONE);
        }
    }


    /**
     * Hides every pre-assign surface: the leg-details panel, the new offer layout, the bottom
     * sheet container and its spacer. Each view is null-checked because the offer layouts may
     * never have been bound.
     */
    protected void closemPreassigned_ll_new() {
        if (mPreassigned_ll_new != null)
            mPreassigned_ll_new.setVisibility(View.GONE);
        if (findViewById(R.id.new_pre_assign_task_layout) != null) {
            findViewById(R.id.new_pre_assign_task_layout).setVisibility(View.GONE);
        }
        if (ll_preassign_task_list != null) {
            ll_preassign_task_list.setVisibility(View.GONE);
        }

        if (view_bottom_margin_preassign != null) {
            view_bottom_margin_preassign.setVisibility(View.GONE);
        }


    }

    /**
     * Reverse of the last two steps of closemPreassigned_ll_new: shows the sheet container and its
     * spacer and leaves the offer panels alone.
     */
    public void view_bottom_margin_preassign_visible() {
        if (view_bottom_margin_preassign != null) {
            view_bottom_margin_preassign.setVisibility(View.VISIBLE);
        }

        if (ll_preassign_task_list != null) {
            ll_preassign_task_list.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Builds the offer UI for the pre-assigned task. It first hides all pre-assign surfaces and
     * refreshes the sheet's task list. Then it either fills the old layout and starts its
     * countdown here, or hands off to setNewPreAssignedData when the task asks for leg details.
     * Any exception is caught and printed, so a failure midway leaves the screen partly filled.
     */
    protected void setPreAssignedData(Ambassador.Data ambassadorData) {
        try {

            closemPreassigned_ll_new();

            // Runs even without a pre-assigned task, because setData also reaches this method when
            // only a queue data list is present.
            ll_preassign_task_list_acceptTaskListLayout.initLayout(this, ambassadorData, AcceptTaskListLayout.TASK_MODE.PREASSIGNED);
            final ActiveTask activeTask = ambassadorData.getPreAssignTask();
            // With no pre-assigned task, only the sheet list is refreshed and no countdown starts.
            if (activeTask != null) {
                show_leg_detail = activeTask.getShow_leg_detail();
                if (!show_leg_detail) {
                    setViews();


                    // The list starts with a synthetic current-location row marked done, followed
                    // by the task's locations; with two locations the adapter gets three rows.
                    mPreassignedCustomerSvcInfoList.clear();
                    Locations customerInfoItem = new Locations();
                    customerInfoItem.setName(getString(R.string.current_location_text).toUpperCase());
                    customerInfoItem.setDone(true);
                    mPreassignedCustomerSvcInfoList.add(customerInfoItem);

                    if (activeTask.getLocationsList() != null)
                        mPreassignedCustomerSvcInfoList.addAll(activeTask.getLocationsList());

                    mPreassignedacceptTaskLocationAdapter = new AcceptTaskLocationAdapter(BaseTaskActivity.this, mPreassignedCustomerSvcInfoList, true, activeTask);
                    mPreassignedCustomerSvcInfoRv.setAdapter(mPreassignedacceptTaskLocationAdapter);
                    if (activeTask.getShow_leg_detail()) {
                        mPreassignedCustomerSvcInfoRv.setVisibility(View.VISIBLE);
                    } else {
                        mPreassignedCustomerSvcInfoRv.setVisibility(View.GONE);
                    }

                    mPreAssignBrandTv.setText(activeTask.getVehicleBrandName());
                    mPreAssignBrandLblTv.setText(getResources().getString(R.string.brand_lbl));
                    mPreAssignModelLblTv.setText(getResources().getString(R.string.model_lbl));
                    mPreAssignRegNoTv.setText(activeTask.getVehicleRegNo());
                    mPreAssignModelNameTv.setText(activeTask.getVehicleModel());
                    String flagUrl = activeTask.getFlagUrl();
                    Picasso.get().load(flagUrl).into(mPreAssignFlagIv);

                    if (activeTask.getClientName() != null && !activeTask.getClientName().equals("")) {
                        cvPreAssignClientName.setVisibility(View.VISIBLE);
                        mPreAssignClientNameTv.setText(activeTask.getClientName());
                    } else {
                        cvPreAssignClientName.setVisibility(View.GONE);
                    }


                    int serviceType = activeTask.getServiceType();

                    mQueueState = activeTask.getQueueState();
                    mQueueId = activeTask.getQueueId();
                    mCountdown = activeTask.getTimeLeftAcceptTask();

                    mServiceTypeTv.setText(activeTask.getServiceSubType());
                    setToolbarTitle(getString(R.string.service_name, activeTask.getServiceMainType(), activeTask.getServiceSubType()));

                    // Service type 3 hides both detail panels and shows a link that opens the
                    // pickup address in a dialog. Other types fill the target, count, amount and
                    // progress views of both panels.
                    if (serviceType == 3) {
                        findViewById(R.id.task_info_ll).setVisibility(View.GONE);
                        findViewById(R.id.ll_new).setVisibility(View.GONE);
                        findViewById(R.id.activity_accept_task_view_address_tv).setVisibility(View.VISIBLE);
                        findViewById(R.id.activity_accept_task_view_address_tv).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The address is read when the link is tapped, not when it is
                                // bound, and the dialog is shown only while the activity is not
                                // finishing.
                                AlertDialog.Builder builder = new AlertDialog.Builder(BaseTaskActivity.this);
                                builder.setMessage(activeTask.getPickUpAddress());
                                builder.setPositiveButton(R.string.ok_lbl, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                AlertDialog alertDialog = builder.create();
                                if (!isFinishing()) {
                                    alertDialog.show();
                                }
                            }
                        });

                    } else {
                        mTargetIncentivesTv.setText(getString(R.string.money_symbol_amount, SessionManager.INSTANCE.getCurrencySymbol(), String.valueOf(activeTask.getDailyTargetIncentive())));
                        mPreassignedTargetIncentivesTvNew.setText(getString(R.string.money_symbol_amount, SessionManager.INSTANCE.getCurrencySymbol(), String.valueOf(activeTask.getDailyTargetIncentive())));

                        float completeTasks = activeTask.getTaskCount();
                        float remaining = (activeTask.getDailyTargetCount() - activeTask.getTaskCount());
                        int remainingTasks = (int) remaining;
                        // Progress is the share of the daily target already done: 3 tasks against
                        // a target of 10 gives 30 and 7 remaining, and since 3 < 7 both bars are
                        // tinted. A target of 0 makes the float division yield Infinity, or NaN
                        // when the count is also 0, which the int cast turns into
                        // Integer.MAX_VALUE or 0.
                        float progress = (completeTasks / activeTask.getDailyTargetCount()) * 100;
                        if (completeTasks < remainingTasks) {
                            mTasksProgressBar.getProgressDrawable().
                                    setColorFilter(ContextCompat.getColor(this, R.color.gold), PorterDuff.Mode.SRC_IN);
                            mPreassignedProgressNew.getProgressDrawable().
                                    setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                        }
                        mTasksCountTv.setText(String.valueOf(remainingTasks));
                        mPreassignedTasksCountTvNew.setText(String.valueOf(remainingTasks));
                        ((TextView) findViewById(R.id.tasksProgressTv)).setText(String.valueOf(activeTask.getTaskCount()));
                        ((TextView) findViewById(R.id.tasksProgressTv_new)).setText(String.valueOf(activeTask.getTaskCount()));
                        mTasksProgressBar.setProgress((int) progress);
                        mPreassignedProgressNew.setProgress((int) progress);
                        String amount = getString(R.string.money_symbol_amount, SessionManager.INSTANCE.getCurrencySymbol(), String.valueOf(activeTask.getTaskAmount()));
                        mTasksAmountTv.setText(getString(R.string.task_amount_text, amount));
                        mPreassignedTasksAmountTvNew.setText(amount);
                    }

                    mVehicleIv.setVisibility(View.VISIBLE);
                    int v_type = activeTask.getVehicleType();
                    // Vehicle type 2 shows the car image; any other value, including 0, shows the
                    // bike.
                    if (v_type == 2) {
                        mVehicleIv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.car));
                    } else {
                        mVehicleIv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bike));
                    }

                    Animation animMove = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide);
                    animMove.setRepeatCount(Animation.INFINITE);
                    mVehicleIv.startAnimation(animMove);

                    // Timer length is the offer's remaining seconds plus two: 30 s becomes 32000
                    // ms, with a tick each second. Each tick lowers mCountdown while it is above 0
                    // and keeps the accept button enabled, so the label reaches 0 before onFinish
                    // runs.
                    int totalTime = mCountdown * 1000;
                    totalTime += 2000;
                    if (mCountDownTimer != null) mCountDownTimer.cancel();
                    mCountDownTimer = new CountDownTimer(totalTime, 1000) {

                        public void onTick(long millisUntilFinished) {
                            if (mCountdown > 0) {
                                mCountdown--;
                                mCountDownTv.setTextColor(ContextCompat.getColor(BaseTaskActivity.this, R.color.white));
                                mCountDownTv.setText(String.valueOf(mCountdown));
                                mPulsator.start();
                                mAcceptTaskBtn.setEnabled(true);
                            }
                        }

                        // On expiry the offer is rejected automatically. mCountdown is set to 0
                        // first, so the success path in taskAcceptance hides the panels without a
                        // result dialog.
                        public void onFinish() {
                            mCountDownTv.setTextColor(ContextCompat.getColor(BaseTaskActivity.this, R.color.black));
                            mPulsator.stop();
                            mAcceptTaskBtn.setEnabled(false);
                            mCountdown = 0;
                            mCountDownTimer.cancel();

                            taskAcceptance(false);

                        }
                    }.start();
                } else {
                    setNewPreAssignedData(ambassadorData);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Fills the new offer layout and starts its countdown, following the old path but without the
     * vehicle image, the animation or the service-type-3 address link. Only the new-layout
     * progress views are updated, and exceptions are caught and printed as in setPreAssignedData.
     */
    protected void setNewPreAssignedData(Ambassador.Data ambassadorData)
    {
        try
        {
            // Views are bound before the null check, so the new offer layout becomes visible even
            // when the snapshot has no pre-assigned task.
            setNewPreassignedViews();
            if (ambassadorData != null) {
                final ActiveTask activeTask = ambassadorData.getPreAssignTask();

                if (activeTask != null) {
                    mPreassignedCustomerSvcInfoList.clear();
                    Locations customerInfoItem = new Locations();
                    customerInfoItem.setName(getString(R.string.current_location_text).toUpperCase());
                    customerInfoItem.setDone(true);
                    mPreassignedCustomerSvcInfoList.add(customerInfoItem);

                    if (activeTask.getLocationsList() != null)
                        mPreassignedCustomerSvcInfoList.addAll(activeTask.getLocationsList());
                    mPreassignedacceptTaskLocationAdapter = new AcceptTaskLocationAdapter(BaseTaskActivity.this, mPreassignedCustomerSvcInfoList, true, activeTask);
                    mPreassignedCustomerSvcInfoRv.setAdapter(mPreassignedacceptTaskLocationAdapter);
                    // Refreshed here too, because taskAcceptance reads it to reset the button
                    // label.
                    show_leg_detail = activeTask.getShow_leg_detail();
                    if (activeTask.getShow_leg_detail()) {
                        mPreassignedCustomerSvcInfoRv.setVisibility(View.VISIBLE);
                    } else {
                        mPreassignedCustomerSvcInfoRv.setVisibility(View.GONE);
                    }


                    int serviceType = activeTask.getServiceType();

                    mQueueState = activeTask.getQueueState();
                    mQueueId = activeTask.getQueueId();
                    mCountdown = activeTask.getTimeLeftAcceptTask();// in sec

                    mServiceTypeTv.setText(activeTask.getServiceSubType());
                    // Placeholder shown until the first tick writes the number.
                    mCountDownTv.setText("SEC");
                    setToolbarTitle(getString(R.string.service_name, activeTask.getServiceMainType(), activeTask.getServiceSubType()));

                    if (serviceType != 3) {
                        mPreassignedTargetIncentivesTvNew.setText(getString(R.string.money_symbol_amount, SessionManager.INSTANCE.getCurrencySymbol(), String.valueOf(activeTask.getDailyTargetIncentive())));

                        float completeTasks = activeTask.getTaskCount();
                        float remaining = (activeTask.getDailyTargetCount() - activeTask.getTaskCount());
                        int remainingTasks = (int) remaining;
                        float progress = (completeTasks / activeTask.getDailyTargetCount()) * 100;
                        if (completeTasks < remainingTasks) {
                            mPreassignedProgressNew.getProgressDrawable().
                                    setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                        }
                        mPreassignedTasksCountTvNew.setText(String.valueOf(remainingTasks));
                        ((TextView) findViewById(R.id.new_tasksProgressTv_new)).setText(String.valueOf(activeTask.getTaskCount()));
                        mPreassignedProgressNew.setProgress((int) progress);
                        String amount = getString(R.string.money_symbol_amount, SessionManager.INSTANCE.getCurrencySymbol(), String.valueOf(activeTask.getTaskAmount()));
                        mPreassignedTasksAmountTvNew.setText(amount);
                    }


                    int totalTime = mCountdown * 1000;
                    totalTime += 2000//to show 0 for 2 sec
                    ;
                    if (mCountDownTimer != null) mCountDownTimer.cancel();
                    // Same timing and expiry as the old-layout timer: ticks count mCountdown down,
                    // and onFinish sets it to 0 and sends a rejection.
                    mCountDownTimer = new CountDownTimer(totalTime, 1000) {

                        public void onTick(long millisUntilFinished) {
                            if (mCountdown > 0) {
                                mCountdown--;
                                mCountDownTv.setText("SEC");
                                mCountDownTv.setTextColor(ContextCompat.getColor(BaseTaskActivity.this, R.color.white));
                                mCountDownTv.setText(String.valueOf(mCountdown));
                                mPulsator.start();
                                mAcceptTaskBtn.setEnabled(true);
                            }
                        }

                        public void onFinish() {
                            mCountDownTv.setTextColor(ContextCompat.getColor(BaseTaskActivity.this, R.color.black));
                            mPulsator.stop();
                            mAcceptTaskBtn.setEnabled(false);
                            mCountdown = 0;
                            mCountDownTimer.cancel();
                            taskAcceptance(false);

                        }
                    }.start();
                }
            }


        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * check whether a ticket has been raised
     */
    public boolean isTicketRaised() {
        return mTicketRaised;


    }

    /**
     * Posts a report request for the logged-in ambassador id. The progress bar is shown after the
     * request call and hidden by either callback.
     */
    private void showTicketHistory() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("amb_id", SessionManager.INSTANCE.getAmbassadorId());
            jsonObject.put("report_type", 16);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AmbassadorApp.getInstance().httpJsonRequest(this,
                Urls.REQUEST_REPORT,
                jsonObject.toString(),
                new OnHttpRequestCompleted() {

                    @Override
                    public void onFailure(String data, String errorDetail) {
                        UtilityMethods.showToast(BaseTaskActivity.this, data);
                        hideProgressBar();
                    }

                    @Override
                    public void onSuccess(String jsonStr, String tag) {
                        hideProgressBar();
                        Gson gson = new Gson();
                        BaseModel baseModel = gson.fromJson(jsonStr, BaseModel.class);
                    }

                }, 2);

        showProgressBar();

    }

    /**
     * Back is blocked on task screens with a toast. onBackPressedForPreAssign below goes straight
     * to the superclass behaviour for subclasses that need real back navigation.
     */
    @Override
    public void onBackPressed() {
        UtilityMethods.showToast(BaseTaskActivity.this, getString(R.string.back_press_not_allowed));
    }

    protected void onBackPressedForPreAssign() {
        super.onBackPressed();
    }

    @Override
    public ViewGroup getContentView() {
        return mContentView;
    }



    public CoordinatorLayout getParentLayout() {
        return mParentLayout;
    }

    /**
     * Clears the OTP state kept in the session: the sent flag, the send time, and the recipient's
     * name and number.
     */
    public void resetOTPVariables() {
        SessionManager.INSTANCE.setOtpSent(false);
        SessionManager.INSTANCE.setOtpSentTime(0L);
        SessionManager.INSTANCE.setKeyOtpRecipientName("");
        SessionManager.INSTANCE.setKeyOtpRecipientNumber("");
    }

    /**
     * Keeps fragments and titles in two parallel lists. addFragment appends to both, so the same
     * position indexes a fragment and its title.
     */
    private class TicketsPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        TicketsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        private void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * A null location, which the handlers pass when no tag matched, shows nothing. The dialog is
     * kept in a field so onDestroy can dismiss it.
     */
    protected void callButtonClicked(Locations callLocation, CallConfirmedListener callConfirmedListener) {
        if (callLocation != null) {
            customDialerDialog = new CustomDialerDialog(BaseTaskActivity.this, false, null, BaseTaskActivity.this, callLocation, callConfirmedListener);
            customDialerDialog.show();
        }
    }
    /**
     * Disables all four call buttons now and, after the delay in milliseconds, re-enables them and
     * marks calls as allowed. A zero or negative delay makes the runnable run as soon as the
     * handler's looper reaches it.
     */
    private void setCallButtonEnableDelay(long delay) {
        call_advisor.setEnabled(false);
        call_customer.setEnabled(false);
        call_point_a.setEnabled(false);
        call_point_b.setEnabled(false);

        calltimerRunnable = new Runnable() {
            @Override
            public void run() {
                mAllowedToCallCustomer = true;
                call_advisor.setEnabled(true);
                call_customer.setEnabled(true);
                call_point_a.setEnabled(true);
                call_point_b.setEnabled(true);
            }
        };
        // The new Handler binds to the calling thread's looper. These fields are replaced on each
        // call, and onDestroy uses them to remove the pending re-enable.
        calltimerHandler = new Handler();
        calltimerHandler.postDelayed(calltimerRunnable, delay);
    }

    private void initCallConfirmedListener() {
        // calls are allowed again two minutes after the last one
        long remainingTime = System.currentTimeMillis() - SessionManager.INSTANCE.getLastCallTime();
        if (remainingTime >= 120000L) {
            mAllowedToCallCustomer = true;
        } else {
            mAllowedToCallCustomer = false;
        }
        setCallButtonEnableDelay(120000L - remainingTime);
        // Passed into each CustomDialerDialog. onCallConfirmed locks the buttons again, using its
        // startTime argument as the delay in milliseconds, and allowToPlaceCall has an empty body.
        callConfirmedListener = new CallConfirmedListener() {
            @Override
            public void onCallConfirmed(long startTime) {
                mAllowedToCallCustomer = false;
                setCallButtonEnableDelay(startTime);

            }

            @Override
            public void allowToPlaceCall(int call_count, boolean message_sent) {
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer keeps onFinish from sending a rejection for a destroyed screen. The
        // pending re-enable is also removed and an open dialer dismissed, so no window outlives
        // the activity.
        if (mCountDownTimer != null) mCountDownTimer.cancel();
        if (calltimerHandler != null && calltimerRunnable != null)
            calltimerHandler.removeCallbacks(calltimerRunnable);
        if(customDialerDialog!=null && customDialerDialog.isShowing())
            customDialerDialog.dismiss();
    }
}
