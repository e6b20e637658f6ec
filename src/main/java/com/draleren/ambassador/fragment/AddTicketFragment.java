/*
 * Shows an active task's tickets in a two-column grid and, once a ticket has been generated, an
 * overlay that counts up the time since. The JSON string given to newInstance is kept in the
 * fragment arguments and parsed in onCreateView, after the views exist, because setData writes to
 * the RecyclerView and the overlay. showTicketInfo is reached from setData and from the adapter's
 * onTicketAdded callback. Each call cancels any running timer before starting a new one, and
 * onDestroyView cancels it so ticks stop touching views that are gone.
 */
package com.draleren.ambassador.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.draleren.ambassador.R;
import com.draleren.ambassador.adapters.TicketAdapter;
import com.draleren.ambassador.datamodels.ActiveTask;
import com.draleren.ambassador.datamodels.Ambassador;
import com.draleren.ambassador.datamodels.Ticket;
import com.draleren.ambassador.listeners.ProgressListener;

import java.util.ArrayList;

public class AddTicketFragment extends Fragment implements TicketAdapter.TicketGeneratedListener, ProgressListener {

    private CountDownTimer mCountDownTimer;
    /**
     * Seconds already elapsed when the task was loaded, used as the starting offset of the
     * count-up; set back to 0 when the task has no ticket.
     */
    private float mTicketTime;
    private TicketAdapter mTicketAdapter;
    private ArrayList<Ticket> mTicketList;
    private RecyclerView mTicketsRv;
    private TextView mTicketInfoTv;
    private RelativeLayout mTicketTransparentLayout;
    private TicketAdapter.TicketGeneratedListener mTicketGeneratedListener;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTicketList = new ArrayList<>();
        // The adapter gets this fragment as its listener, so a newly generated ticket comes back
        // through onTicketAdded.
        mTicketGeneratedListener = this;
    }

    public static AddTicketFragment newInstance(String data) {
        AddTicketFragment f = new AddTicketFragment();

        Bundle args = new Bundle();
        args.putString("data",data);
        f.setArguments(args);
        return f;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_ticket, container, false);

        mTicketsRv = view.findViewById(R.id.activity_take_photos_tickets_rv);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        mTicketsRv.setLayoutManager(mLayoutManager);

        mTicketInfoTv = view.findViewById(R.id.activity_take_photos_ticket_info_tv);
        mTicketTransparentLayout = view.findViewById(R.id.activity_take_photos_ticket_info_layout);

        if (getArguments() != null) {
            setData(getArguments().getString("data"));
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
        super.onDestroyView();
    }

    /**
     * Shows the time elapsed since the ticket was generated.
     *
     * @param mTicketTypeId id of the generated ticket, 0 if none
     */
    private void showTicketInfo(int mTicketTypeId ) {
        boolean mHasTicket = (mTicketTypeId != 0);
        if (mHasTicket) {
            mTicketTransparentLayout.setVisibility(View.VISIBLE);
            if (mCountDownTimer != null)
                mCountDownTimer.cancel();
            // The countdown serves only as a one-second tick source; 500000 ms gives about 500
            // ticks, after which onFinish does nothing and the text stops changing.
            mCountDownTimer = new CountDownTimer(500000, 1000) {
                // For example, a mTicketTime of 125 starts the display at 2 minutes and 5 seconds.
                int countUpTimerSecs = mTicketTime == 0 ? 0 : (int) (mTicketTime % (float) 60);
                int countUpTimerMins = mTicketTime == 0 ? 0 : (int) (mTicketTime / (float) 60);

                public void onTick(long millisUntilFinished) {
                    // The rollover is checked before the text is set, so after 59 is shown and the
                    // counter becomes 60, the next tick shows one more minute and 0 seconds; the
                    // non-zero guard keeps a fresh 0 from rolling over.
                    if (countUpTimerSecs != 0 && (countUpTimerSecs % 60 == 0)) {
                        countUpTimerMins += 1;
                        countUpTimerSecs = 0;
                    }
                    mTicketInfoTv.setText(getString(R.string.ticket_generated_text, String.valueOf(countUpTimerMins), String.valueOf(countUpTimerSecs)));
                    countUpTimerSecs++;
                }

                public void onFinish() {
                }
            }.start();
        }
    }

    /**
     * setting tickets info and showing in recyclerview
     *
     * @param data ticket info
     */
    private void setData(String data) {
        // A null parse result skips all work and leaves the grid as it was.
        Ambassador mResponse = new Gson().fromJson(data, Ambassador.class);
        boolean hasTicket = false;
        if (mResponse != null) {
            ActiveTask mActiveTask = mResponse.getData().getTask();
            // The list is cleared before refilling so a reload does not duplicate tickets.
            mTicketList.clear();
            if (mActiveTask != null && mResponse.getData().getTask().getTicketsList() != null && mResponse.getData().getTask().getTicketsList().size() > 0) {
                mTicketList.addAll(mResponse.getData().getTask().getTicketsList());
                if (mTicketList != null && mTicketList.size() > 0) {
                    int mTicketTypeId = mActiveTask.getTicketId();
                    int queueId = mActiveTask.getQueueId();
                    mTicketTime = mActiveTask.getTicketTime();
                    mTicketAdapter = new TicketAdapter(getActivity(), mTicketList, queueId, mActiveTask.getQueueState(), mTicketGeneratedListener, mTicketTypeId, this);
                    mTicketsRv.setAdapter(mTicketAdapter);
                    // A ticket id of 0 means none has been generated, so the overlay is hidden,
                    // the timer stopped and the elapsed time reset.
                    hasTicket = (mTicketTypeId != 0);
                    if (!hasTicket) {
                        mTicketTransparentLayout.setVisibility(View.GONE);
                        if (mCountDownTimer != null)
                            mCountDownTimer.cancel();
                        mTicketTime = 0;
                    } else showTicketInfo(mTicketTypeId);
                }

            }

        }
    }

    @Override
    public void onTicketAdded(int addedTicketId) {
        // The count-up starts from the last loaded mTicketTime, which is 0 if the loaded task had
        // no ticket.
        showTicketInfo(addedTicketId);
    }

    /**
     * ProgressListener callbacks are accepted here but do nothing.
     */
    @Override
    public void onImageUpload(String originalString) {

    }

    @Override
    public void onShowProgress() {

    }

    @Override
    public void onHideProgress(String message, String key) {

    }
}
