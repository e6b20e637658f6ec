/*
 * Runs a customer feedback step: it parses a task JSON, shows that task's review questions one at
 * a time in a list the user cannot drag, and posts the answers to the next-stage endpoint. setData
 * either forwards the task to another screen or loads its questions. The adapter reports each
 * answer through onValueChanged, which updates progress, moves mPosition and scrolls, while the
 * arrow buttons move mPosition by hand. When the last answer arrives, or when feedback is to be
 * skipped, submitReview sends the answers with the queue data and feeds a successful response back
 * into setData. Service type 3 uses a branching three-question flow; other types walk the list in
 * order.
 */
package com.draleren.ambassador.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.draleren.ambassador.R;
import com.draleren.ambassador.adapters.ReviewAdapter;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.ActiveTask;
import com.draleren.ambassador.datamodels.Ambassador;
import com.draleren.ambassador.datamodels.BaseModel;
import com.draleren.ambassador.datamodels.Review;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.receivers.ConnectivityReceiver;
import com.draleren.ambassador.services.SocketService;
import com.draleren.ambassador.utils.UtilityMethods;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's answer listener; mPosition is the one cursor shared by the arrows, the
 * answer callback and every smooth scroll.
 */
public class ReviewActivity extends BaseTaskActivity implements ReviewAdapter.OnChoiceRatingChangeListener {

    private RecyclerView mReviewRv;
    private ArrayList<Review> mReviewList;
    /**
     * The arrows are greyed and disabled at the ends of the flow, and each move recolours both of
     * them.
     */
    private TextView mReviewCompletionTv, mUpArrowTv, mDownArrowTv;
    private ProgressBar mReviewPb;
    private ReviewAdapter mReviewAdapter;
    /**
     * Index of the question on screen; it starts at 0 and is the target of every smooth scroll.
     */
    private int mPosition = 0;
    /**
     * Copied from the active task and sent back unchanged in the next-move request.
     */
    private int mQueueId, mQueueState;
    private Button mSkipFeedbackBtn;
    /**
     * Set from the task; the value 3 selects the branching rating flow in both arrows and in
     * onValueChanged.
     */
    private int mServiceType;
    private ConnectivityReceiver mConnectivityReceiver;
    private static final String TAG = "ReviewActivity";
    /**
     * True when the task asks to bypass the questions, in which case setData submits at once.
     */
    private boolean mSkipFeedback;
    /**
     * Set by submitReview and cleared only by the skip button, so repeated setData calls with skip
     * feedback post once.
     */
    private boolean nextMoveCalled;
    private LinearLayout ll_reviewUS;
    /**
     * Inflates the review layout into the base content view, wires the views, then loads the task
     * passed in the data extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_review, getContentView(), true);
        setActionToolbarMenuIcon();
        setToolbarTitle(getString(R.string.feedback_lbl));
        AmbassadorApp.getInstance().bindFileService(0);
        // setView must run before setData, which writes to the skip button, the review layout and
        // the RecyclerView that setView looks up.
        setView();

        Intent intent = getIntent();
        if (intent != null) {
            String jsonData = intent.getStringExtra("data");
            if (UtilityMethods.checkNotNull(jsonData)) {
                setData(jsonData);
            }
        }

        UtilityMethods.checkMockLocation(ReviewActivity.this);
        startEndShiftTimer(ReviewActivity.this);
        startNextDayAttendanceTimer(ReviewActivity.this);
        showbirthdayDialog(ReviewActivity.this);
    }

    private void setView() {
        findViewById(R.id.info_layout).setVisibility(View.GONE);
        ll_reviewUS = findViewById(R.id.ll_reviewus);
        mConnectivityReceiver = new ConnectivityReceiver();
        mReviewCompletionTv = findViewById(R.id.activity_review_completion_tv);
        mReviewPb = findViewById(R.id.activity_review_progress_bar);
        // Shows the bar's starting progress followed by the completion label, e.g. 0 before any
        // answer.
        mReviewCompletionTv.setText(String.valueOf(mReviewPb.getProgress()) + getString(R.string.review_completed_text));
        mUpArrowTv = findViewById(R.id.activity_review_up_arrow_tv);
        mDownArrowTv = findViewById(R.id.activity_review_down_arrow_tv);
        AmbassadorApp.getInstance().setTypeface(mUpArrowTv, mDownArrowTv);
        findViewById(R.id.info_layout).setVisibility(View.GONE);
        mReviewRv = findViewById(R.id.activity_review_rv);
        // This layout manager refuses vertical scrolling except during smoothScrollToPosition, so
        // only the arrows and answers move between questions.
        NoScrollVerticalLayoutManager layoutManager = new NoScrollVerticalLayoutManager(this);
        mReviewRv.setLayoutManager(layoutManager);
        // The interceptor returns false for every event, so taps still reach the question views.
        mReviewRv.addOnItemTouchListener(layoutManager.getInterceptor());
        mSkipFeedbackBtn = findViewById(R.id.activity_review_skip_feedback_btn);

        mUpArrowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up does nothing on the first question.
                if (mPosition > 0) {
                    // In the branching flow both follow-up questions lead back to the rating
                    // question, so going up from 1 or 2 always lands on 0.
                    if (mServiceType == 3) {
                        if (mPosition == 1 || mPosition == 2) {
                            mPosition = 0;
                        }
                        mReviewRv.smoothScrollToPosition(mPosition);
                        if (mPosition == 0) {
                            mUpArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.arrow_grey));
                            mUpArrowTv.setEnabled(false);
                            mDownArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.black));
                            mDownArrowTv.setEnabled(true);
                        } else {
                            mUpArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.black));
                            mUpArrowTv.setEnabled(true);
                            mDownArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.arrow_grey));
                            mDownArrowTv.setEnabled(false);
                        }
                    } else {
                        // Linear flow steps back one and recolours: index 0 disables up, indexes
                        // below size-2 enable both, later ones disable down.
                        mPosition -= 1;
                        mReviewRv.smoothScrollToPosition(mPosition);
                        if (mPosition == 0) {
                            mUpArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.arrow_grey));
                            mUpArrowTv.setEnabled(false);
                            mDownArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.black));
                            mDownArrowTv.setEnabled(true);
                        } else if (mPosition < mReviewList.size() - 2) {
                            mUpArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.black));
                            mUpArrowTv.setEnabled(true);
                            mDownArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.black));
                            mDownArrowTv.setEnabled(true);
                        } else {
                            mUpArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.black));
                            mUpArrowTv.setEnabled(true);
                            mDownArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.arrow_grey));
                            mDownArrowTv.setEnabled(false);
                        }
                    }
                }
            }
        });

        mDownArrowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Down moves only while a later question exists and, in each branch, only after
                // the current question holds an answer id.
                if (mReviewList != null && mPosition < mReviewList.size() - 1) {
                    if (mServiceType == 3) {
                        if (mReviewList.get(mPosition).getId() != null) {
                            // The branching flow advances only from the rating question; from 1 or
                            // 2 the arrows are just recoloured.
                            if (mPosition == 0) {
                                // When the first id fails checkNotNull, the position is left
                                // unchanged and the review_error toast is shown.
                                if (UtilityMethods.checkNotNull(mReviewList.get(mPosition).getId()[0])) {
                                    String id = mReviewList.get(mPosition).getId()[0];
                                    if (id != null) {
                                        // Low ratings skip the next question
                                        if (Integer.parseInt(id) <= 3) {
                                            // Worked example: id "2" gives 0 + 2 = 2, so question
                                            // 1 is passed over; id "4" gives position 1.
                                            mPosition += 2;

                                        } else {
                                            mPosition += 1;

                                        }
                                    }
                                    mReviewRv.smoothScrollToPosition(mPosition);
                                } else {
                                    UtilityMethods.showToast(ReviewActivity.this, getString(R.string.review_error));
                                }
                            }
                        } else {
                            UtilityMethods.showToast(ReviewActivity.this, getString(R.string.review_error));
                        }

                        // After the jump the branching flow sits on its last question, so down is
                        // disabled whenever mPosition is not 0.
                        if (mPosition == 0) {
                            mUpArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.arrow_grey));
                            mUpArrowTv.setEnabled(false);
                            mDownArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.black));
                            mDownArrowTv.setEnabled(true);
                        } else {
                            mUpArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.black));
                            mUpArrowTv.setEnabled(true);
                            mDownArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.arrow_grey));
                            mDownArrowTv.setEnabled(false);
                        }


                    } else {
                        // Linear flow advances only once the current question holds an id array,
                        // which onValueChanged stores.
                        if (mReviewList.get(mPosition).getId() != null) {
                            mPosition += 1;
                            mReviewRv.smoothScrollToPosition(mPosition);
                        } else {
                            UtilityMethods.showToast(ReviewActivity.this, getString(R.string.review_error));
                        }

                        if (mPosition == 0) {
                            mUpArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.arrow_grey));
                            mUpArrowTv.setEnabled(false);
                            mDownArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.black));
                            mDownArrowTv.setEnabled(true);
                        } else if (mPosition < mReviewList.size() - 2) {
                            mUpArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.black));
                            mUpArrowTv.setEnabled(true);
                            mDownArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.black));
                            mDownArrowTv.setEnabled(true);
                        } else {
                            mUpArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.black));
                            mUpArrowTv.setEnabled(true);
                            mDownArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.arrow_grey));
                            mDownArrowTv.setEnabled(false);
                        }
                    }
                }
            }
        });

        mSkipFeedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextMoveCalled = false;
                submitReview();
            }
        });
    }

    /**
     * A new intent delivered to this running instance goes through the same parsing as onCreate,
     * so a fresh task replaces the questions.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String jsonData = intent.getStringExtra("data");
            if (UtilityMethods.checkNotNull(jsonData)) {
                setData(jsonData);
            }
        }
    }

    /**
     * Parses the whole response as Ambassador; any parse or runtime error is printed and the
     * screen is left as it was.
     */
    private void setData(String jsonData) {
        try {
            Ambassador ambassadorContentData = new Gson().fromJson(jsonData, Ambassador.class);
            if (ambassadorContentData != null) {
                if (ambassadorContentData.getData() != null) {
                    Ambassador.Data data = ambassadorContentData.getData();
                    ActiveTask activeTask = data.getTask();
                    if (activeTask != null) {
                        int screenId = activeTask.getScreenId();
                        // Any screen id other than 6 means the task belongs elsewhere: the same
                        // JSON goes to the activity UtilityMethods.getIntent returns and this one
                        // finishes; with no intent nothing happens.
                        if (screenId != 6) {
                            Intent intent = UtilityMethods.getIntent(ReviewActivity.this, screenId);
                            if (intent != null) {
                                intent.putExtra("data", jsonData);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // Screen 6 stays here; the parent class receives the task data before
                            // the fields below are read from it.
                            super.setData(data);
                            String imageUrl = activeTask.getBrandUrl();
                            mQueueId = activeTask.getQueueId();
                            mQueueState = activeTask.getQueueState();
                            // Clears the session's customer-vehicle flag each time review data is
                            // loaded here.
                            SessionManager.INSTANCE.setHasCustomerVehicle(false);
                            mServiceType = activeTask.getServiceType();
                            mSkipFeedback = activeTask.getSkipFeedback();
                            // With skip feedback set, the skip button and the review layout are
                            // hidden and the answers are posted at once.
                            if (mSkipFeedback) {
                                mSkipFeedbackBtn.setVisibility(View.GONE);
                                if (ll_reviewUS != null) {
                                    ll_reviewUS.setVisibility(View.GONE);
                                }
                                // submitReview's success calls setData again with the server
                                // result, and nextMoveCalled keeps that pass from submitting anew.
                                // This call runs before mReviewList is replaced below, so it posts
                                // whatever list was already held, and none on first load.
                                if (mSkipFeedback && !nextMoveCalled) {
                                    submitReview();

                                }

                            } else {
                                if (ll_reviewUS != null) {
                                    ll_reviewUS.setVisibility(View.VISIBLE);
                                }
                                mSkipFeedbackBtn.setVisibility(View.GONE);
                            }
                            // Replacing the list and adapter drops any answers recorded for the
                            // previous task.
                            mReviewList = activeTask.getReviewQuestions();
                            mReviewAdapter = new ReviewAdapter(this, mReviewList, imageUrl);
                            mReviewAdapter.setListener(this);
                            mReviewRv.setAdapter(mReviewAdapter);
                        }
                    } else {
                        // Without a task the socket service is flagged to send session data and
                        // the app returns to MainActivity.
                        SocketService.mSendSessionData = true;
                        Intent intent = new Intent(ReviewActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered here and unregistered in onPause, so the receiver is held only while the screen
     * is in front; the two calls must stay paired or unregisterReceiver throws.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.draleren.ambassador.main");
        registerReceiver(mConnectivityReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(mConnectivityReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Called by the adapter with the question index, its chosen ids and values, and whether that
     * question is complete. A non-null id overwrites the stored answer; only completed answers
     * move progress and position.
     */
    @Override
    public void onValueChanged(int position, String[] id, String[] value, boolean isFinished) {
        if (id != null) {
            mReviewList.get(position).setId(id);
            mReviewList.get(position).setValues(value);
        }
        if (isFinished) {
            // Branching flow: the rating at 0 reaches 50%, and either follow-up reaches 100% while
            // the other is given the value "0", so each question carries values when the review is
            // sent.
            if (mServiceType == 3) {
                switch (position) {
                    case 0:
                        mReviewPb.setProgress(50);
                        break;
                    case 1:
                        mReviewList.get(2).setValues(new String[]{"0"});
                        mReviewPb.setProgress(100);
                        break;
                    case 2:
                        mReviewList.get(1).setValues(new String[]{"0"});
                        mReviewPb.setProgress(100);
                        break;
                }
                mReviewCompletionTv.setText(mReviewPb.getProgress() + getString(R.string.review_completed_text));
                // Only an answer on the rating question jumps ahead; rating "3" sends mPosition to
                // 2, rating "5" to 1.
                if (mPosition == 0 && id != null) {
                    String rating = id[0];
                    if (rating != null) {
                        if (Integer.parseInt(rating) <= 3) {
                            mPosition = position + 2;

                        } else {
                            mPosition = position + 1;

                        }
                    }
                    mReviewRv.smoothScrollToPosition(mPosition);
                    mReviewAdapter.notifyDataSetChanged();
                }
                if (mPosition == 0) {
                    mUpArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.arrow_grey));
                    mUpArrowTv.setEnabled(false);
                    mDownArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.black));
                    mDownArrowTv.setEnabled(true);
                } else {
                    mUpArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.black));
                    mUpArrowTv.setEnabled(true);
                    mDownArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.arrow_grey));
                    mDownArrowTv.setEnabled(false);
                }
                // Reaching 100 means a follow-up was answered, which submits the review.
                if (mReviewPb.getProgress() == 100) {
                    submitReview();
                }
            } else {
                // Linear flow gives each question an equal integer share; with 3 questions that is
                // 33, so answers at 0 and 1 show 33 and 66, and the last forces 100 because 33 * 3
                // would stop at 99.
                int indexPosition = 100 / mReviewList.size();
                int progress;
                if (mReviewList.size() - 1 == position) {
                    progress = 100;
                } else {
                    progress = indexPosition * (position + 1);
                }
                mReviewPb.setProgress(progress);
                mReviewCompletionTv.setText(mReviewPb.getProgress() + getString(R.string.review_completed_text));
                // mPosition moves to the question after the one just answered; stepping past the
                // last question submits instead of scrolling.
                if (mPosition <= mReviewList.size() - 1) {
                    mPosition = position + 1;
                    if (mPosition == mReviewList.size()) {
                        submitReview();
                    } else {
                        if (mPosition == 0) {
                            mUpArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.arrow_grey));
                            mUpArrowTv.setEnabled(false);
                            mDownArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.black));
                            mDownArrowTv.setEnabled(true);
                        } else if (position <= mReviewList.size() - 2 && mReviewList.size() > 1) {
                            mUpArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.black));
                            mUpArrowTv.setEnabled(true);
                            mDownArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.black));
                            mDownArrowTv.setEnabled(true);
                        } else {
                            mUpArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.black));
                            mUpArrowTv.setEnabled(true);
                            mDownArrowTv.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.arrow_grey));
                            mDownArrowTv.setEnabled(false);
                        }
                        mReviewRv.smoothScrollToPosition(mPosition);
                        // Rebinding all rows lets the adapter pick up the ids and values stored
                        // above.
                        mReviewAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Builds the next-move request from the queue id, the app's current coordinates and the queue
     * state, adds the answers and posts it; nextMoveCalled is set first so setData will not
     * auto-submit again.
     */
    public void submitReview() {
        nextMoveCalled = true;
        JSONObject stageObj = UtilityMethods.getNextMoveJson(mQueueId,
                AmbassadorApp.mLatitude, AmbassadorApp.mLongitude, mQueueState);
        try {
            // The review array is added only when the first question has values; each question
            // becomes an object with question_id, its ids under value, its values under
            // ans_values, and its type, with empty arrays for missing or empty answers.
            if (mReviewList != null && mReviewList.size() > 0 && mReviewList.get(0).getValues() != null) {
                JSONArray reviewArray = new JSONArray();
                for (int i = 0; i < mReviewList.size(); i++) {
                    JSONObject reviewObj = new JSONObject();
                    reviewObj.put("question_id", mReviewList.get(i).getQuestionId());
                    JSONArray idArray = new JSONArray();
                    if (mReviewList.get(i).getId() != null && mReviewList.get(i).getId().length > 0) {
                        idArray = new JSONArray(Arrays.asList(mReviewList.get(i).getId()));
                    }
                    JSONArray valueArray = new JSONArray();
                    if (mReviewList.get(i).getValues() != null && mReviewList.get(i).getValues().length > 0) {
                        valueArray = new JSONArray(Arrays.asList(mReviewList.get(i).getValues()));
                    }
                    reviewObj.put("value", idArray);
                    reviewObj.put("ans_values", valueArray);
                    reviewObj.put("type", mReviewList.get(i).getType());
                    reviewArray.put(reviewObj);
                }
                stageObj.put("review", reviewArray);
            }
            // The progress bar shown here is hidden in both the success and the failure callback.
            showProgressBar();
            AmbassadorApp.getInstance().httpJsonRequest(this, Urls.REQUEST_NEXT_STAGE, stageObj.toString(), new OnHttpRequestCompleted() {
                @Override
                public void onSuccess(String result, String apiname) {
                    hideProgressBar();
                    try {
                        BaseModel mainModel = new Gson().fromJson(result, BaseModel.class);
                        // A successful response is itself task JSON, so it goes back through
                        // setData, which forwards it to another screen unless its screen id is 6.
                        if (mainModel.getSuccess()) {
                            setData(result);
                        } else {
                            // On a false success flag the server message is shown and the user
                            // stays on the questions.
                            UtilityMethods.showToast(ReviewActivity.this, mainModel.getMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String result, String apiname) {
                    UtilityMethods.showToast(ReviewActivity.this, result);
                    hideProgressBar();
                }
            }, 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Back never leaves this screen; it only shows a toast, so the review has to be submitted to
     * move on.
     */
    @Override
    public void onBackPressed() {
        UtilityMethods.showToast(this, getString(R.string.back_press_not_allowed));
    }

    /**
     * Its View parameter matches the layout click-handler signature; it hides the review layout
     * and shows the start-reviewing one.
     */
    public void changeToReview(View view) {
        findViewById(R.id.reviewLayout).setVisibility(View.GONE);
        findViewById(R.id.startReviewingLayout).setVisibility(View.VISIBLE);
    }

    // Vertical layout manager that only scrolls while a programmatic smooth scroll is running
    private class NoScrollVerticalLayoutManager extends LinearLayoutManager {

        /**
         * True only from a requested smooth scroll until the list settles back to idle.
         */
        boolean canScroll;
        ScrollingTouchInterceptor interceptor;

        NoScrollVerticalLayoutManager(Context context) {
            super(context, VERTICAL, false);

            interceptor = new ScrollingTouchInterceptor();
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            // Scrolling is enabled just before the animation starts; otherwise canScrollVertically
            // would return false and the smooth scroll would not move.
            canScroll = true;
            super.smoothScrollToPosition(recyclerView, state, position);
        }

        @Override
        public void onScrollStateChanged(int state) {
            super.onScrollStateChanged(state);
            // Locking again at idle stops the user from dragging once the animation ends.
            if (state == RecyclerView.SCROLL_STATE_IDLE) canScroll = false;
        }

        @Override
        public boolean canScrollVertically() {
            return canScroll;
        }

        RecyclerView.OnItemTouchListener getInterceptor() {
            return interceptor;
        }

        /**
         * Every callback is empty or returns false, so it receives touches without taking any.
         */
        class ScrollingTouchInterceptor implements RecyclerView.OnItemTouchListener {

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        }
    }

}
