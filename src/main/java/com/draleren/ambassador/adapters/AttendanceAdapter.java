/*
 * Shows attendance rows with one item's login date and time each. Every row also shows heading
 * text taken from a single shared title item, so the same labels repeat on each row.
 */
package com.draleren.ambassador.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.datamodels.Attendance;

import java.util.ArrayList;

public class AttendanceAdapter extends RecyclerView.Adapter {

    private ArrayList<Attendance.AttendanceItem> mAttendanceList;
    /**
     * A single title item supplies the heading labels for every row; its date and time fields are
     * used as label text, not as data.
     */
    private final Attendance.AttendanceItem mAttendanceTitle;

    public AttendanceAdapter(Context context, ArrayList<Attendance.AttendanceItem> attendanceList, Attendance.AttendanceItem attendanceTitle) {
        mAttendanceList = attendanceList;
        mAttendanceTitle = attendanceTitle;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.attendance_item_layout, parent, false);
        return new AttendanceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AttendanceViewHolder attendanceViewHolder = (AttendanceViewHolder) holder;
        // The row's own data comes from the item at the bound position, while the titles come from
        // mAttendanceTitle whatever the position.
        Attendance.AttendanceItem attendanceItem = mAttendanceList.get(position);
        attendanceViewHolder.dateTv.setText(attendanceItem.getLoginDate());
        attendanceViewHolder.timeTv.setText(attendanceItem.getLoginTime());

        attendanceViewHolder.dateTitleTv.setText(mAttendanceTitle.getLoginDate());
        attendanceViewHolder.timeTitleTv.setText(mAttendanceTitle.getLoginTime());
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return mAttendanceList != null ? mAttendanceList.size() : 0;
    }

    /**
     * Holds the two value fields and the two title fields of one row, found once when the row is
     * created.
     */
    public class AttendanceViewHolder extends RecyclerView.ViewHolder {

        TextView dateTv, timeTv, dateTitleTv, timeTitleTv;

        AttendanceViewHolder(View itemView) {
            super(itemView);
            dateTv = (TextView) itemView.findViewById(R.id.date_tv);
            timeTv = (TextView) itemView.findViewById(R.id.time_tv);
            dateTitleTv = (TextView) itemView.findViewById(R.id.date_title_tv);
            timeTitleTv = (TextView) itemView.findViewById(R.id.time_title_tv);
        }
    }

}
