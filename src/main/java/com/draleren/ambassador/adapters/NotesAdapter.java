/*
 * Displays the notes of an active task, one row per note showing its text and date, taken from the
 * list given at construction.
 */
package com.draleren.ambassador.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.datamodels.ActiveTask;

import java.util.ArrayList;

public class NotesAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private ArrayList<ActiveTask.Note> mNotesList;

    public NotesAdapter(Context context, ArrayList<ActiveTask.Note> list){
        mContext = context;
        mNotesList = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notes_item_layout, viewGroup, false);
        return new NotesViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        NotesViewHolder notesViewHolder = (NotesViewHolder) viewHolder;
        // The index comes from the holder's adapter position, which equals the bind position at
        // bind time.
        final ActiveTask.Note note = mNotesList.get(notesViewHolder.getAdapterPosition());
        notesViewHolder.noteTv.setText(note.getNote());
        notesViewHolder.dateTv.setText(note.getDate());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are drawn.
        return mNotesList != null ? mNotesList.size() : 0;
    }

    /**
     * Holder that looks up the note text and date views of notes_item_layout once per row.
     */
    private class NotesViewHolder extends RecyclerView.ViewHolder{

        TextView noteTv, dateTv;

        NotesViewHolder(@NonNull View itemView) {
            super(itemView);
            noteTv = itemView.findViewById(R.id.task_note_tv);
            dateTv = itemView.findViewById(R.id.task_note_date_tv);
        }
    }
}
