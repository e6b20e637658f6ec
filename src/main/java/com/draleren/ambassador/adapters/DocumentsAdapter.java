/*
 * Lists a vehicle's documents as one button-style row per document, labelled with its name.
 * Tapping a row opens a full-screen dialog that uses Picasso to load the document's URL as an
 * image, showing a placeholder icon until the image arrives.
 */
package com.draleren.ambassador.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.datamodels.ActiveTask;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DocumentsAdapter extends RecyclerView.Adapter {
    private Activity mActivity;
    private ArrayList<ActiveTask.VehicleDocument> mDocumentsList;

    public DocumentsAdapter(Activity activity, ArrayList<ActiveTask.VehicleDocument> documentsList) {
        this.mActivity = activity;
        this.mDocumentsList = documentsList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.black_button_item_layout, parent, false);
        return new BlackTextviewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BlackTextviewViewHolder mHolder = (BlackTextviewViewHolder) holder;

        // The click listener captures the item bound here, so the dialog opens this row's document
        // URL.
        final ActiveTask.VehicleDocument documents = mDocumentsList.get(position);
        mHolder.ticketTv.setText(documents.getName());
        mHolder.ticketTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog(documents.getUrl());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return (mDocumentsList != null ? mDocumentsList.size() : 0);
    }

     /**
      * A new dialog is built on every tap. It is not cancelable, so the back key and outside taps
      * do not close it; only its own back button does.
      */
     private void openDialog(String docUrl) {
        final Dialog mDocumentsDialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar);
        mDocumentsDialog.setCancelable(false);
        View v = LayoutInflater.from(mActivity).inflate(R.layout.show_documents_dialog_layout, null);
        mDocumentsDialog.setContentView(v);

        ImageView documentIv = v.findViewById(R.id.layout_documents_iv);
        // Picasso loads asynchronously into the image view, and the placeholder shows until the
        // image is set.
        Picasso.get()
                .load(docUrl)
                .placeholder(R.drawable.ic_image_white_24dp)
                .into(documentIv);

        v.findViewById(R.id.layout_documents_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses this dialog. Each tap builds a fresh one, so nothing is reused between
                // openings.
                mDocumentsDialog.cancel();
            }
        });

        mDocumentsDialog.show();
    }

}
