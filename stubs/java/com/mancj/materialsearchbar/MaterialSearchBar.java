package com.mancj.materialsearchbar;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.draleren.ambassador.R;
import com.mancj.materialsearchbar.adapter.SuggestionsAdapter;

import java.util.List;

/** Replacement for MaterialSearchBar (not served): a text field, its clear button (id mt_clear) and a suggestions list. */
public class MaterialSearchBar extends LinearLayout {

    private final EditText mSearchEdit;
    private final ListView mSuggestionsList;

    public MaterialSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mSearchEdit = new EditText(context);
        ImageView clear = new ImageView(context);
        clear.setId(R.id.mt_clear);
        mSuggestionsList = new ListView(context);
        mSuggestionsList.setVisibility(GONE);
        addView(mSearchEdit);
        addView(clear);
        addView(mSuggestionsList);
    }

    public void setText(String text) {
        mSearchEdit.setText(text);
    }

    public void addTextChangeListener(TextWatcher watcher) {
        mSearchEdit.addTextChangedListener(watcher);
    }

    public void setLastSuggestions(List suggestions) {
        mSuggestionsList.setAdapter(new ArrayAdapter<Object>(getContext(), android.R.layout.simple_list_item_1, suggestions));
    }

    public void setSuggestionsClickListener(final SuggestionsAdapter.OnItemViewClickListener listener) {
        mSuggestionsList.setOnItemClickListener((parent, view, position, id) -> listener.OnItemClickListener(position, view));
    }

    public void showSuggestionsList() {
        mSuggestionsList.setVisibility(VISIBLE);
    }

    public void hideSuggestionsList() {
        mSuggestionsList.setVisibility(GONE);
    }
}
