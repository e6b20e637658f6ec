/*
 * Shows ticket history as a vertical list. Each entry is a row made of a list of title/value
 * pairs. newInstance stores the rows as a Serializable argument under "ticket_list". onCreate
 * reads them back, and onCreateView gives that same list to a ReportAdapter.
 */
package com.draleren.ambassador.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.adapters.ReportAdapter;
import com.draleren.ambassador.datamodels.ReportModel;

import java.util.ArrayList;

/**
 * A fragment representing tickets history.
 */
public class TicketHistoryFragment extends Fragment {
    private ReportAdapter mTicketAdapter;
    /**
     * Outer list: one element per history row. Inner list: the title/value pairs shown for that
     * row.
     */
    private ArrayList<ArrayList<ReportModel.Data.TitleValue>> mTicketList=new ArrayList<>();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTicketList = new ArrayList<>();
        if (getArguments()!= null) {
            // The cast is unchecked. If the key is missing, getSerializable returns null and the
            // adapter receives null.
            mTicketList = (ArrayList<ArrayList<ReportModel.Data.TitleValue>>) getArguments().getSerializable("ticket_list");
        }
    }

    /**
     * creating new fragment instance for ticket history.
     *
     * @param list ticket info
     * @return the new fragment
     */
    public static TicketHistoryFragment newInstance(ArrayList<ArrayList<ReportModel.Data.TitleValue>> list) {

        TicketHistoryFragment f = new TicketHistoryFragment();

        Bundle args = new Bundle();
        // ArrayList is Serializable, so the rows can be put in the bundle and restored with the
        // fragment.
        args.putSerializable("ticket_list", list);
        f.setArguments(args);
        return f;
    }

    //setting recyclerview for showing list of history tickets.
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ticket_history, container, false);

        RecyclerView ticketHistoryRv = view.findViewById(R.id.ticket_history_rv);
        ticketHistoryRv.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter receives the list itself, not a copy.
        ticketHistoryRv.setAdapter(mTicketAdapter = new ReportAdapter(getActivity(), mTicketList));

        return view;
    }
}
