/*
 * Shows the ambassador's daily and weekly task goals. onCreate inflates the layout, binds views in
 * setViews, and requests the goals for the session's ambassador id. When the reply's base success
 * flag is true, setData parses it again as Goals. setData then sets the greeting, fills each
 * incentive's tier grid, computes its bar fill through getProgressValue and picks its medal colour
 * from the tier thresholds. The screen also watches location status for speed warnings, reacts to
 * mock locations, and keeps a broadcast receiver registered only while resumed.
 */
package com.draleren.ambassador.activity;

import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.draleren.ambassador.R;
import com.draleren.ambassador.adapters.GoalsConsistencyAdapter;
import com.draleren.ambassador.adapters.TaskIncentiveAdapter;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.BaseModel;
import com.draleren.ambassador.datamodels.Goals;
import com.draleren.ambassador.listeners.OnGoalItemSelected;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.listeners.OnMockLocationDetected;
import com.draleren.ambassador.receivers.ConnectivityReceiver;
import com.draleren.ambassador.utils.UtilityMethods;
import com.draleren.ambassador.viewmodels.ConnectionStatusViewModel;

import java.util.ArrayList;

public class GoalsActivity extends NavigationDrawerActivity implements NavigationView.OnNavigationItemSelectedListener, OnMockLocationDetected, OnGoalItemSelected {
    private static final String TAG = GoalsActivity.class.getSimpleName();
    private ImageView mStageOneMedalIv, mStageTwoMedalIv, mStageThreeMedalIv, mStageFourMedalIv;
    private TextView mDailyTaskMsgTv, mWeeklyTaskMsgTv, mConsistencyMsgTv;
    private RecyclerView mWeeksRv, mConsistencyRv;
    private ConnectivityReceiver mConnectivityReceiver;
    private TextView mWeeklyTasksCountTv, mWeeklyTasksProgressTv;
    private TextView mDailyTasksCountTv, mDailyTasksProgressTv;
    private RecyclerView mDailyIncentiveRv, mWeeklyIncentiveRv;
    /**
     * Both lists start empty in onCreate; OnSelected replaces the contents of mWeekConsistencyList
     * with the single selected week.
     */
    private ArrayList<Goals.Data.Weekly> mGoalsWeeksList, mWeekConsistencyList;
    private ImageView mStageFiveLockIv, mStageTwoLockIv, mStageThreeLockIv, mStageFourLockIv;
    private TextView mWeekOneIncentiveTv, mWeekTwoIncentiveTv, mWeekThreeIncentiveTv, mWeekFourIncentiveTv;
    private boolean mReload;
    private ProgressBar mDailyTasksPb, mWeeklyTasksPb, mConsistencyPb;
    /**
     * Values of the greeting state sent by the server; setData treats 0 as no greeting and sends
     * any other unlisted value to the morning image.
     */
    private static final int GOOD_MORNING = 1, GOOD_AFTERNOON = 2, GOOD_NIGHT = 3;
    private GoalsConsistencyAdapter mGoalsConsistencyAdapter;
    private TextView mWeekOneTv, mWeekTwoTv, mWeekThreeTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attaches the goals layout to the container returned by getContentView, so it sits inside
        // the base class's frame and toolbar.
        getLayoutInflater().inflate(R.layout.activity_goals, getContentView(), true);
        setToolbarTitle(getString(R.string.goals_menu_lbl));
        setActionToolbarHomeShow();
        mConnectivityReceiver = new ConnectivityReceiver();
        // The app holds this activity as its mock-location listener; onMockDetected below is the
        // callback it receives.
        AmbassadorApp.getInstance().setMockLocationListener(this);
        mGoalsWeeksList = new ArrayList<>();
        mWeekConsistencyList = new ArrayList<>();
        // Must come before the request below, because setData writes to the view fields assigned
        // here.
        setViews();

        // The goals endpoint is a format string whose placeholder takes the ambassador id from the
        // session.
        String url = String.format(Urls.REQUEST_GOALS, SessionManager.INSTANCE.getAmbassadorId());
        AmbassadorApp.getInstance().httpJsonRequest(this, url, null, new OnHttpRequestCompleted() {
            @Override
            public void onFailure(String message, String response) {
                UtilityMethods.showToast(GoalsActivity.this, message);
                hideProgressBar();
            }

            @Override
            public void onSuccess(String result, String response) {
                hideProgressBar();
                Gson gson = new Gson();
                BaseModel baseModel = gson.fromJson(result, BaseModel.class);
                if (baseModel.getSuccess()) {
                    setData(result);
                } else {
                    UtilityMethods.showToast(GoalsActivity.this, baseModel.getMsg());
                }
            }
        }, 1);

        // Both callbacks above hide this spinner, so success and failure each end with it hidden.
        showProgressBar();

        ConnectionStatusViewModel connectionStatusViewModel = ViewModelProviders
                .of(this)
                .get(ConnectionStatusViewModel.class);

        connectionStatusViewModel.getLocationStatus().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                // Only the exact value speed_overlimit acts. It always sounds the alarm, but shows
                // the speed dialog only while the app is in the foreground.
                if (null != s && s.equals("speed_overlimit")) {
                    UtilityMethods.startAlarm(GoalsActivity.this);
                    if (AmbassadorApp.getInstance().applicationInForeground(GoalsActivity.this)) {
                        UtilityMethods.showSpeedDialog(GoalsActivity.this);
                    }
                }
                // Runs on every delivery, including null and other values, clearing the status
                // held by the view model once it has been read.
                connectionStatusViewModel.setLocationStatus("");
            }
        });

        startEndShiftTimer(this);
        startNextDayAttendanceTimer(this);
        showbirthdayDialog(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The receiver listens only for the app's own main action. It is registered here and
        // unregistered in onPause; the two must stay paired, because unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.draleren.ambassador.main");
        registerReceiver(mConnectivityReceiver, intentFilter);

        // Resets the push-refresh flag from 1 to 0 for a logged-in user; nothing else on this
        // screen reads it.
        if (AmbassadorApp.getAppPushRefresh() == 1 && SessionManager.INSTANCE.isUserLoggedIn()) {
            AmbassadorApp.setAppPushRefresh(0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mConnectivityReceiver);
    }

    private void setData(String result) {
        // Any exception while parsing or binding is caught at the end and only printed, so a bad
        // reply leaves whatever part of the screen was already filled.
        Log.i(TAG, result);
        try {
            Gson gson = new Gson();
            Goals goals = gson.fromJson(result, Goals.class);
            if (goals != null) {
                Goals.Data data = goals.getData();
                if (data != null) {
                    TextView greetingTv = findViewById(R.id.greetings_tv);
                    ImageView greetingIv = findViewById(R.id.greetings_iv);
                    // State 0 leaves the greeting text and image as laid out. States 1, 2 and 3
                    // pick the morning, evening and night images, and any other non-zero state
                    // uses the morning image.
                    if (data.getGreetingState() != 0) {
                        greetingTv.setText(data.getGreetingMessage());
                        switch (data.getGreetingState()) {
                            case GOOD_MORNING:
                                greetingIv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.good_morning));
                                break;
                            case GOOD_AFTERNOON:
                                greetingIv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.good_evening));
                                break;
                            case GOOD_NIGHT:
                                greetingIv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.good_night));
                                break;
                            default:
                                greetingIv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.good_morning));
                                break;
                        }
                    }

                    float taskCount;
                    float taskNeeded;
                    // progressWidth feeds only the weekly bar, while the daily bar has its own
                    // dailyProgressWidth; each bar stays at 0 when its tier list is empty.
                    float progressWidth = 0.0f;

                    Goals.Data.DailyIncentive dailyIncentive = data.getDailyIncentive();
                    if (dailyIncentive != null) {
                        float dailyProgressWidth = 0.0f;
                        mDailyTaskMsgTv.setText(dailyIncentive.getTaskMessage());
                        taskCount = dailyIncentive.getTaskCount();
                        taskNeeded = dailyIncentive.getTaskNeeded();
                        // String.valueOf on a float prints a decimal, so a target of 10 reads as
                        // 10.0.
                        mDailyTasksCountTv.setText(String.valueOf(taskNeeded));
                        mDailyTasksProgressTv.setText(String.valueOf(dailyIncentive.getTaskCount()));

                        ArrayList<Goals.TaskGoal> taskGoals = new ArrayList<>();
                        // The tiers are copied for the adapter. A null tier list makes addAll
                        // throw, which ends setData in the catch below.
                        taskGoals.addAll(dailyIncentive.getTasksGoal());

                        // One grid column per tier keeps all tiers in a single row. The span is
                        // clamped to 1 because GridLayoutManager rejects a span count below 1.
                        GridLayoutManager goalsLayoutManager = new GridLayoutManager(GoalsActivity.this, Math.max(1, taskGoals.size()));
                        mDailyIncentiveRv.setLayoutManager(goalsLayoutManager);
                        TaskIncentiveAdapter goalsAdapter = new TaskIncentiveAdapter(GoalsActivity.this, taskGoals, dailyIncentive.getTaskCount());
                        mDailyIncentiveRv.setAdapter(goalsAdapter);

                        // maxCount is the last tier's target and serves as the top of the range.
                        if (dailyIncentive.getTasksGoal() != null && dailyIncentive.getTasksGoal().size() > 0) {
                            int maxCount;
                            if (dailyIncentive.getTasksGoal().size() == 0) {
                                maxCount = dailyIncentive.getTasksGoal().get(0).getTaskCount();
                            } else {
                                maxCount = dailyIncentive.getTasksGoal().get(dailyIncentive.getTasksGoal().size() - 1).getTaskCount();
                            }

                            // Example with tiers 5, 10 and 15 and 7 tasks: the first tier is full
                            // and gives 33, and 2 of the second tier's 5 give 13.33. The bar is
                            // set to 46 after the int cast.
                            dailyProgressWidth = getProgressValue(taskCount, maxCount, taskGoals);
                            // Gold when above the top tier or at least at the second tier's target
                            // (the only tier's target when there is one). Silver from the first
                            // tier's target up to that point, bronze below it. With tiers 5, 10
                            // and 15, counts 12, 7 and 3 give gold, silver and bronze.
                            if (taskCount > maxCount) {
                                // SRC_IN tints the bar's progress drawable; the target text gets
                                // the same colour.
                                mDailyTasksPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.gold), PorterDuff.Mode.SRC_IN);
                                mDailyTasksCountTv.setTextColor(ContextCompat.getColor(this, R.color.gold));
                            } else if (taskCount >= dailyIncentive.getTasksGoal().get(Math.min(1, dailyIncentive.getTasksGoal().size() - 1)).getTaskCount()) {
                                mDailyTasksPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.gold), PorterDuff.Mode.SRC_IN);
                                mDailyTasksCountTv.setTextColor(ContextCompat.getColor(this, R.color.gold));
                            } else if (taskCount < dailyIncentive.getTasksGoal().get(Math.min(1, dailyIncentive.getTasksGoal().size() - 1)).getTaskCount() && taskCount >= dailyIncentive.getTasksGoal().get(0).getTaskCount()) {
                                mDailyTasksPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.silver), PorterDuff.Mode.SRC_IN);
                                mDailyTasksCountTv.setTextColor(ContextCompat.getColor(this, R.color.silver));
                            } else {
                                mDailyTasksPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.bronze), PorterDuff.Mode.SRC_IN);
                                mDailyTasksCountTv.setTextColor(ContextCompat.getColor(this, R.color.bronze));
                            }
                        }
                        // The cast drops the fraction; a bar whose tier list was empty is set to
                        // 0.
                        mDailyTasksPb.setProgress((int) dailyProgressWidth);
                    }

                    Goals.Data.WeeklyIncentive weeklyIncentive = data.getWeeklyIncentive();
                    if (weeklyIncentive != null) {
                        taskCount = weeklyIncentive.getTaskCount();
                        mWeeklyTaskMsgTv.setText(weeklyIncentive.getTaskMessage());
                        taskNeeded = weeklyIncentive.getTaskNeeded();
                        mWeeklyTasksCountTv.setText(String.valueOf(taskNeeded));
                        mWeeklyTasksProgressTv.setText(String.valueOf(weeklyIncentive.getTaskCount()));

                        ArrayList<Goals.TaskGoal> taskGoals = new ArrayList<>();
                        taskGoals.addAll(weeklyIncentive.getTasksGoal());


                        GridLayoutManager goalsLayoutManager = new GridLayoutManager(GoalsActivity.this, Math.max(1, taskGoals.size()));
                        mWeeklyIncentiveRv.setLayoutManager(goalsLayoutManager);
                        TaskIncentiveAdapter goalsAdapter = new TaskIncentiveAdapter(GoalsActivity.this, taskGoals, weeklyIncentive.getTaskCount());
                        mWeeklyIncentiveRv.setAdapter(goalsAdapter);

                        if (weeklyIncentive.getTasksGoal() != null && weeklyIncentive.getTasksGoal().size() > 0) {

                            int maxCount;
                            // A single tier is both first and last, so either branch yields the
                            // same maxCount.
                            if (weeklyIncentive.getTasksGoal().size() == 1) {
                                maxCount = weeklyIncentive.getTasksGoal().get(0).getTaskCount();
                            } else {
                                maxCount = weeklyIncentive.getTasksGoal().get(weeklyIncentive.getTasksGoal().size() - 1).getTaskCount();
                            }
                            progressWidth = getProgressValue(taskCount, maxCount, taskGoals);

                            // The weekly bar uses only two colours: gold once the first tier's
                            // target is reached or the top is passed, silver below the first tier.
                            // With tiers 20 and 40, 25 tasks is gold and 15 is silver.
                            if (taskCount > maxCount) {
                                mWeeklyTasksPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.gold), PorterDuff.Mode.SRC_IN);
                                mWeeklyTasksCountTv.setTextColor(ContextCompat.getColor(this, R.color.gold));
                            } else if (taskCount >= weeklyIncentive.getTasksGoal().get(0).getTaskCount()) {
                                mWeeklyTasksPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.gold), PorterDuff.Mode.SRC_IN);
                                mWeeklyTasksCountTv.setTextColor(ContextCompat.getColor(this, R.color.gold));
                            } else {
                                mWeeklyTasksPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.silver), PorterDuff.Mode.SRC_IN);
                                mWeeklyTasksCountTv.setTextColor(ContextCompat.getColor(this, R.color.silver));
                            }
                        }

                        mWeeklyTasksPb.setProgress((int) progressWidth);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Spreads the task count over the goal tiers; every fully reached tier adds an equal share of 100.
    private float getProgressValue(float taskCount, int maxCount, ArrayList<Goals.TaskGoal> taskGoals) {
        // Each tier owns an equal share of 100 / tier count, computed in integer division, so
        // three tiers get 33 each; parentProgressWidthValue sums the shares earned.
        float parentProgressWidthValue = 0.0f;
        // taskCountValue holds the tasks still to place against the next tier, and remainingValue
        // gates the loop; both start at the full count.
        float taskCountValue = taskCount;
        float remainingValue = taskCount;
        try {
            for (int i = 0; i <= taskGoals.size() - 1; i++) {
                if (remainingValue > 0.0f) {
                    int currentValue, previousValue;
                    float batchCount;


                    if (i != 0) {
                        previousValue = taskGoals.get(i - 1).getTaskCount();
                    } else {
                        previousValue = 0;
                    }
                    currentValue = taskGoals.get(i).getTaskCount();

                    // batchCount is the tier's width minus the tasks still to place. Zero or less
                    // means this tier is filled, and the negated value is the surplus carried to
                    // the next tier.
                    batchCount = currentValue - previousValue - taskCountValue;
                    if (batchCount <= 0) {
                        // A filled tier adds its whole share. With tiers 5 and 10 and 7 tasks, the
                        // first tier adds 50 and carries 2 forward.
                        parentProgressWidthValue += 100 / taskGoals.size();
                        batchCount = batchCount * - 1;
                        taskCountValue = batchCount;
                        remainingValue = batchCount;
                    } else {
                        // A partly filled tier adds the filled fraction of its share: 2 of the
                        // second tier's 5 gives (2/5*100)/2 = 20, for a total of 70.
                        // remainingValue then drops to 0, so later tiers add nothing.
                        parentProgressWidthValue +=
                                ((remainingValue / (currentValue - previousValue)) * 100) / taskGoals.size();
                        remainingValue -= remainingValue;
                        batchCount = batchCount * -1;
                        taskCountValue = batchCount;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception in the loop, such as a null tier list, returns an empty bar.
            e.printStackTrace();
            return 0.0f;
        }
        // An exact hit on the top tier forces 100; without it, three filled tiers would sum to 99
        // from the integer shares. A count above the top just fills every share.
        if (taskCount == maxCount) {
            return 100.0f;
        }

        return parentProgressWidthValue;
    }

    /**
     * Only looks up views and sets up the fixed lists. The two tier grids get their layout
     * managers in setData, because their column count depends on the reply.
     */
    private void setViews() {
        mDailyTasksPb = findViewById(R.id.daily_tasks_pb);
        mWeeklyTasksPb = findViewById(R.id.weekly_tasks_pb);
        mConsistencyPb = findViewById(R.id.consistency_pb);

        mDailyTasksProgressTv = findViewById(R.id.daily_tasks_progress_tv);
        mWeeklyTasksProgressTv = findViewById(R.id.weekly_tasks_progress_tv);

        mDailyTasksCountTv = findViewById(R.id.daily_tasks_count_tv);
        mWeeklyTasksCountTv = findViewById(R.id.weekly_tasks_count_tv);

        mWeekOneIncentiveTv = findViewById(R.id.week_one_amount_tv);
        mWeekTwoIncentiveTv = findViewById(R.id.week_two_amount_tv);
        mWeekThreeIncentiveTv = findViewById(R.id.week_three_amount_tv);
        mWeekFourIncentiveTv = findViewById(R.id.week_four_amount_tv);

        mWeekOneTv = findViewById(R.id.week_one_tv);
        mWeekTwoTv = findViewById(R.id.week_two_tv);
        mWeekThreeTv = findViewById(R.id.week_three_tv);

        mDailyTaskMsgTv = findViewById(R.id.daily_tasks_msg_tv);
        mWeeklyTaskMsgTv = findViewById(R.id.weekly_tasks_msg_tv);
        mConsistencyMsgTv = findViewById(R.id.consistency_msg_tv);

        mWeeklyIncentiveRv = findViewById(R.id.weekly_incentive_rv);
        mDailyIncentiveRv = findViewById(R.id.daily_incentive_rv);

        mStageTwoLockIv = findViewById(R.id.stage_two_lock_iv);
        mStageThreeLockIv = findViewById(R.id.stage_three_lock_iv);
        mStageFourLockIv = findViewById(R.id.stage_four_lock_iv);
        mStageFiveLockIv = findViewById(R.id.stage_five_lock_iv);

        mStageOneMedalIv = findViewById(R.id.stage_one_medal_iv);
        mStageTwoMedalIv = findViewById(R.id.stage_two_medal_iv);
        mStageThreeMedalIv = findViewById(R.id.stage_three_medal_iv);
        mStageFourMedalIv = findViewById(R.id.stage_four_medal_iv);

        TextView dailyIncZeroAmountTv = findViewById(R.id.daily_incentive_zero_amount_tv);
        // Both zero-amount labels use the same string resource, filled with the session's currency
        // symbol.
        dailyIncZeroAmountTv.setText(getString(R.string.goals_min_amount, SessionManager.INSTANCE.getCurrencySymbol()));

        TextView weeklyIncZeroAmountTv = findViewById(R.id.weekly_incentive_zero_amount_tv);
        weeklyIncZeroAmountTv.setText(getString(R.string.goals_min_amount, SessionManager.INSTANCE.getCurrencySymbol()));

        mWeeksRv = findViewById(R.id.goals_stage_rv);
        // Week stages are laid out four per row; the consistency list below is a plain vertical
        // list.
        GridLayoutManager goalsLayoutManager = new GridLayoutManager(GoalsActivity.this, 4);
        mWeeksRv.setLayoutManager(goalsLayoutManager);

        mConsistencyRv = findViewById(R.id.goals_consistency_rv);
        LinearLayoutManager consistencyLayoutManager = new LinearLayoutManager(GoalsActivity.this);
        mConsistencyRv.setLayoutManager(consistencyLayoutManager);
    }

    @Override
    protected void onStop() {
        // Finishes the activity whenever it stops being visible, so coming back needs a fresh
        // launch and a new goals request.
        super.onStop();
        finish();
    }

    @Override
    public void onMockDetected() {
        // Server location updates stop first. The warning dialog is skipped when the activity is
        // already finishing, since its window is going away.
        AmbassadorApp.getInstance().stopServerLocationUpdates();
        if (!isFinishing()) {
            UtilityMethods.mockLocationsDialog(this);
        }
    }

    @Override
    public void OnSelected(Goals.Data.Weekly weekly) {
        // The consistency list then holds only the selected week; the adapter is refreshed only
        // when one has been set.
        mWeekConsistencyList.clear();
        mWeekConsistencyList.add(weekly);
        if (mGoalsConsistencyAdapter != null) {
            mGoalsConsistencyAdapter.notifyDataSetChanged();
        }
    }

}
