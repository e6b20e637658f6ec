package com.mancj.materialsearchbar.adapter;

import android.view.View;

/** Replacement for MaterialSearchBar's suggestions adapter (not served): its click listener. */
public abstract class SuggestionsAdapter {

    public interface OnItemViewClickListener {
        void OnItemClickListener(int position, View v);

        void OnItemDeleteListener(int position, View v);
    }
}
