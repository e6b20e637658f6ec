/*
 * Shows a list of offered tasks as cards, one per ActiveTask, and each card holds a nested list of
 * that task's locations built by AcceptTaskListLocationAdapter. The owning screen passes in the
 * task list and a listener. Tapping a card's accept button hands that card's task to the
 * listener's confirmation callback. The list and the accept-button flag are read only while
 * binding, so after setData or setAcceptTaskButtonDisableMode the caller must notify the adapter
 * before cards already on screen change.
 */
package com.draleren.ambassador.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.ActiveTask;
import com.draleren.ambassador.utils.UtilityMethods;

import java.util.ArrayList;

public class AcceptMultiTaskListAdapter extends RecyclerView.Adapter{

    private Activity mActivity;
    private AlertDialog acceptTaskconfDialog;
    private ArrayList<ActiveTask> mActiveTaskList;
    private AcceptTaskFromMultiTaskListener acceptTaskFromMultiTaskListener;
    /**
     * When true, the accept button on every bound card is disabled; one flag covers all rows.
     */
    private boolean disableAcceptButton;

    public AcceptMultiTaskListAdapter(Activity activity, ArrayList<ActiveTask> list,AcceptTaskFromMultiTaskListener acceptTaskLisner) {
        this.mActivity = activity;
        mActiveTaskList = list;
        this.acceptTaskFromMultiTaskListener = acceptTaskLisner;
    }

    public ArrayList<ActiveTask> getmActiveTaskList(){
        return mActiveTaskList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_multitask_item, parent, false);
        return new CustomerSvcInfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CustomerSvcInfoViewHolder svcHolder = (CustomerSvcInfoViewHolder) holder;
        // getAdapterPosition reads the holder's current position rather than the position argument
        // passed to this method.
        final ActiveTask activeTask = mActiveTaskList.get(svcHolder.getAdapterPosition());

        // Queue time is formatted only when it is present and an Activity is held; otherwise the
        // slot text is set to a fixed literal.
        if (UtilityMethods.checkNotNull(activeTask.getQueueTime()) && mActivity != null){
            String time = UtilityMethods.getTime(activeTask.getQueueTime());
            svcHolder.tv_slottime.setText(time);

        } else {
            svcHolder.tv_slottime.setText("12345");
        }
        // A fresh nested adapter is created on each bind, so a recycled card never keeps the
        // previous task's locations; the true flag and this task are passed through to the
        // location adapter.
        AcceptTaskListLocationAdapter taskLocationAdapter =
                new AcceptTaskListLocationAdapter(mActivity, activeTask.getLocationsList(), true,activeTask);

        svcHolder.rv_task_list.setAdapter(taskLocationAdapter);
        taskLocationAdapter.notifyDataSetChanged();
        svcHolder.tv_queue_id.setText(String.valueOf(activeTask.getQueueId()));
        // The service_name string resource is filled with the main type and then the sub type as
        // its two format arguments.
        svcHolder.tv_queue_type.setText(mActivity.getString(R.string.service_name, activeTask.getServiceMainType(), activeTask.getServiceSubType()));

        svcHolder.bt_accept_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (acceptTaskFromMultiTaskListener!=null){
                    // Only the confirmation callback is invoked here; nothing in this adapter
                    // calls onAcceptTaskClick.
                    acceptTaskFromMultiTaskListener.onAcceptTaskConfirmationDialog(activeTask);
                }
            }
        });
        // A null currency symbol becomes an empty string, so the amount keeps a leading space;
        // with symbol "$" and amount 150 the text is "$ 150".
        svcHolder.tv_task_amount.setText((SessionManager.INSTANCE.getCurrencySymbol() != null ? SessionManager.INSTANCE.getCurrencySymbol() : "") + " " + activeTask.getTaskAmount());
        // The flag is re-applied on every bind, so a recycled view picks up its current value.
        svcHolder.bt_accept_task.setEnabled(!disableAcceptButton);
        svcHolder.tv_task_lbl.setText("Task Money(Estimate) - ");


    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return mActiveTaskList!=null?mActiveTaskList.size():0;
    }



    public static class CustomerSvcInfoViewHolder extends RecyclerView.ViewHolder {

        TextView tv_slottime,tv_task_lbl,tv_queue_id,tv_queue_type,tv_task_amount;
        RecyclerView rv_task_list;
        Button bt_accept_task;
        AcceptTaskLocationAdapter taskLocationAdapter;

        CustomerSvcInfoViewHolder(View view) {
            super(view);
            tv_slottime = (TextView) view.findViewById(R.id.tv_slottime);
            tv_task_lbl = (TextView) view.findViewById(R.id.tv_task_money_label);
            tv_queue_id = (TextView) view.findViewById(R.id.tv_queue_id);
            tv_queue_type = (TextView) view.findViewById(R.id.tv_queue_type);
            tv_task_amount = (TextView) view.findViewById(R.id.tv_task_money);
            rv_task_list = (RecyclerView)view.findViewById(R.id.rv_task_list);
            bt_accept_task = (Button)view.findViewById(R.id.accept_task_btn);
            // Each card's inner list gets its own vertical layout manager once, when the holder is
            // created, and keeps it across rebinds.
            rv_task_list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        }
    }

    /**
     * Only the backing list reference is replaced, and no notify call follows, so the caller must
     * trigger the refresh.
     */
    public void setData(ArrayList<ActiveTask> activeTaskList){
        mActiveTaskList = activeTaskList;
    }

    public void setAcceptTaskButtonDisableMode(boolean disable){
        this.disableAcceptButton=disable;
    }
    public interface AcceptTaskFromMultiTaskListener{
        void onAcceptTaskConfirmationDialog(ActiveTask activeTask);
        void onAcceptTaskClick(ActiveTask activeTask);
    }
}
