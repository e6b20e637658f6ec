/*
 * Shows the task detail rows of one day as an inner list: queue id, description, amount with the
 * session's currency symbol, distance, an optional reason, an on-time badge and a "see more info"
 * link. Tapping the link builds a map-history URL from the ambassador id, queue id and queue state
 * and sends it through the app's JSON request helper. If the parsed response reports success and
 * every inner point list is non-null, the map screen is started with the raw response string as
 * its "data" extra. The request callbacks cast the stored activity to TaskHistoryActivity to hide
 * its progress bar, so the adapter expects to be created from that screen.
 */
package com.draleren.ambassador.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.draleren.ambassador.R;
import com.draleren.ambassador.activity.TaskHistoryActivity;
import com.draleren.ambassador.activity.TaskHistoryMapView;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.BaseModel;
import com.draleren.ambassador.datamodels.OnTimePerformance;
import com.draleren.ambassador.datamodels.TaskhistoryMapModel;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.utils.UtilityMethods;

import java.util.ArrayList;

class TaskDetailsListAdapter extends RecyclerView.Adapter {

    /**
     * Rows for one day, read by position in onBindViewHolder and never modified here; a null list
     * yields zero rows.
     */
    private final ArrayList<OnTimePerformance.TaskData.TaskDetail.Detail> mTaskDetailArrayList;
    private final Activity mActivity;
    Context context;

    public TaskDetailsListAdapter(Activity mActivity, ArrayList<OnTimePerformance.TaskData.TaskDetail.Detail> mTaskDetailArrayList) {
        this.mActivity = mActivity;
        this.mTaskDetailArrayList = mTaskDetailArrayList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_history_details_item_layout, parent, false);
        return new TaskHistoryDetailsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TaskHistoryDetailsViewHolder viewHolder = (TaskHistoryDetailsViewHolder) holder;
        final OnTimePerformance.TaskData.TaskDetail.Detail taskDetails = mTaskDetailArrayList.get(position);
        viewHolder.queueIdTv.setText(taskDetails.getQueueId());
        viewHolder.taskDescTv.setText(taskDetails.getDescription());
        // Amount and distance are turned into strings and formatted through string resources, with
        // the amount prefixed by the currency symbol held in SessionManager.
        viewHolder.taskAmountTv.setText(mActivity.getString(R.string.rs_amount_int, SessionManager.INSTANCE.getCurrencySymbol(), String.valueOf(taskDetails.getAmount())));
        viewHolder.taskDistanceTv.setText(mActivity.getString(R.string.distance_km_text, String.valueOf(taskDetails.getDistanceTravelled())));
        if(mTaskDetailArrayList!=null && mTaskDetailArrayList.size()>0){
            String reasonText = taskDetails.getReason();
            // Both reason views are shown only for a non-empty reason; otherwise both are set to
            // GONE so a recycled holder does not keep a reason from another row.
            if(reasonText!=null && !reasonText.equals("") && reasonText.length()>0){
                SpannableString spannableString1= new SpannableString(mActivity.getString(R.string.reason_specify_text));
                spannableString1.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.grey_medium)),0,spannableString1.length(),0);

                SpannableString spannableString2= new SpannableString(taskDetails.getReason());
                spannableString2.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.black)),0,spannableString2.length(),0);
                // The grey label and the black reason text keep their own colour spans when joined
                // with a single space into one styled CharSequence.
                CharSequence reasonString = TextUtils.concat(spannableString1," ",spannableString2);
                viewHolder.reasonTv.setText(reasonString);
                viewHolder.reasonTv.setVisibility(View.VISIBLE);
                viewHolder.reason_valueTv.setVisibility(View.VISIBLE);
            }else{
                viewHolder.reasonTv.setVisibility(View.GONE);
                viewHolder.reason_valueTv.setVisibility(View.GONE);
            }
        }

        SpannableString spannableString3= new SpannableString(mActivity.getString(R.string.see_more_info_text));
        // An underline span over the whole text makes the label read as a link.
        spannableString3.setSpan(new UnderlineSpan(),0,spannableString3.length(),0);
        viewHolder.seemoreinfoTv.setText(spannableString3);
        viewHolder.seemoreinfoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("Task Details ", "Task Details  " + taskDetails.getQueueId() + taskDetails.getQueuestate());
                // The click handler captures this row's final taskDetails, so each link requests
                // the map data for its own queue id and state.
                getTaskHistoryMapData(taskDetails.getQueueId(), taskDetails.getQueuestate());
            }
        });

        // The badge text is compared case-insensitively with the on-time and missed strings: a
        // match with on-time gives a green border, a match with missed gives red, and any other
        // value gives yellow.
        if (UtilityMethods.checkNotNull(taskDetails.getOnTime())){
            if (taskDetails.getOnTime().equalsIgnoreCase(mActivity.getString(R.string.on_time_text))) {
                viewHolder.onTimeTaskTypeTv.setBackgroundResource(R.drawable.rect_round_white_10_green_border);
            } else if (taskDetails.getOnTime().equalsIgnoreCase(mActivity.getString(R.string.missed_text))) {
                viewHolder.onTimeTaskTypeTv.setBackgroundResource(R.drawable.rect_round_white_10_red_border);
            } else {
                viewHolder.onTimeTaskTypeTv.setBackgroundResource(R.drawable.rect_round_white_10_yellow_border);
            }
            viewHolder.onTimeTaskTypeTv.setText(taskDetails.getOnTime());
        }
    }

    @Override
    public int getItemCount() {
        // Guards against a null list so the RecyclerView gets a count of zero instead of an
        // exception.
        return (mTaskDetailArrayList != null)? mTaskDetailArrayList.size() : 0;
    }

    /**
     * Looks up each child view once per inflated item so that binding only sets values.
     */
    private static class TaskHistoryDetailsViewHolder extends RecyclerView.ViewHolder {
        TextView queueIdTv, taskDescTv, taskAmountTv, onTimeTaskTypeTv, taskDistanceTv, reasonTv, reason_valueTv, seemoreinfoTv;

        TaskHistoryDetailsViewHolder(View itemView) {
            super(itemView);
            queueIdTv = itemView.findViewById(R.id.queue_id_tv);
            taskDescTv = itemView.findViewById(R.id.desc_tv);
            taskAmountTv = itemView.findViewById(R.id.amount_tv);
            onTimeTaskTypeTv = itemView.findViewById(R.id.on_time_type_tv);
            taskDistanceTv = itemView.findViewById(R.id.distance_tv);
            reasonTv = itemView.findViewById(R.id.reason_tv);
            reason_valueTv = itemView.findViewById(R.id.reason_value);
            seemoreinfoTv = itemView.findViewById(R.id.see_more_details_tv);
        }
    }

    /**
     * Fetches the route data for one task and opens the map screen only when the response can be
     * used.
     */
    private void getTaskHistoryMapData(String queueId, int queueState) {
        // The URL template is filled in this order: ambassador id, queue id, queue state.
        String url = String.format(Urls.TASK_HISTORY_MAP_URL, SessionManager.INSTANCE.getAmbassadorId(), queueId, queueState);

        AmbassadorApp.getInstance().httpJsonRequest(mActivity, url, null, new OnHttpRequestCompleted() {
            @Override
            public void onSuccess(String response, String config) {
                try {
                    ((TaskHistoryActivity) mActivity).hideProgressBar();
                    Gson gson = new Gson();
                    // The response is parsed twice: first into BaseModel to read the success flag
                    // and message, then into the full map model only when success is true.
                    BaseModel baseModel = gson.fromJson(response, BaseModel.class);
                    if (baseModel.getSuccess()) {
                        TaskhistoryMapModel taskhistoryMapModel = gson.fromJson(response, TaskhistoryMapModel.class);
                        // If data or its task details are null, the callback ends without
                        // navigating and without a message.
                        if (taskhistoryMapModel.getData() != null && taskhistoryMapModel.getData().getTaskDetails() != null) {

                            boolean dataPointIsNull = false;
                            // Task details are a list of point lists; finding a single null inner
                            // list stops the loop and blocks navigation.
                            for (ArrayList<TaskhistoryMapModel.TaskDetail> dataPoints : taskhistoryMapModel.getData().getTaskDetails()) {
                                if (dataPoints == null) {
                                    dataPointIsNull = true;
                                    break;
                                }
                            }

                            if (!dataPointIsNull) {
                                Intent intent = new Intent(mActivity, TaskHistoryMapView.class);
                                // The unparsed JSON string is passed on, so the map screen must
                                // parse it again.
                                intent.putExtra("data", response);
                                mActivity.startActivity(intent);
                            } else {
                                UtilityMethods.showToast(mActivity, "No Task Map Data found!!");
                            }
                        }
                    } else {
                        UtilityMethods.showToast(mActivity, baseModel.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UtilityMethods.showToast(mActivity, e.getMessage());
                }
            }

            @Override
            public void onFailure(String error, String config) {
                // On failure the error text is shown and the progress bar is hidden.
                UtilityMethods.showToast(mActivity, error);
                ((TaskHistoryActivity) mActivity).hideProgressBar();
                UtilityMethods.showToast(mActivity, error);
            }
        }, 1);
    }
}
