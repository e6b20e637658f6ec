/*
 * Binds a list of Review questions to RecyclerView rows. Each row gets one of several input
 * layouts, chosen by the review's numeric type, and answers are reported through
 * OnChoiceRatingChangeListener. onCreateViewHolder inflates one shared row layout that holds every
 * input group. onBindViewHolder hides the groups, shows the one matching the type, restores the
 * stored selection from the review's id or values array, and attaches fresh click, check or text
 * listeners. Each listener reports the row's current adapter position, parallel arrays of
 * placeholder ids and values, and a flag that is false for keystrokes and true for choices and
 * button presses.
 */
package com.draleren.ambassador.adapters;

import android.app.Activity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.datamodels.Review;
import com.draleren.ambassador.utils.UtilityMethods;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import static com.draleren.ambassador.utils.UtilityMethods.checkNotNull;

/**
 * Keeps no selection state of its own. On rebind, a restored selection comes only from the
 * Review's id and values arrays, so a choice that is reported but not written back into the Review
 * reverts to the default look once the row is recycled and bound again.
 */
public class ReviewAdapter extends RecyclerView.Adapter {

    /**
     * Activity used to resolve strings and colors and to show toasts, both during binding and
     * inside every listener created there.
     */
    private final Activity mContext;
    /**
     * Backing list read by adapter position in onBindViewHolder; it is the same list object passed
     * to the constructor.
     */
    private final ArrayList<Review> mReviewList;
    /**
     * Receiver of every answer; it stays null until setListener is called, and the callbacks use
     * it without a null check, so it must be set before the user can touch a row.
     */
    private OnChoiceRatingChangeListener mOnChoiceRatingChangeListener;
    /**
     * One logo URL shared by all rows and loaded into each row's brandLogoIv.
     */
    private String mBrandUrl;

    /**
     * No argument is checked here; a null reviewList makes getItemCount return 0, so RecyclerView
     * never asks to bind a row in that case.
     */
    public ReviewAdapter(Activity context, ArrayList<Review> reviewList, String brandUrl) {
        mContext = context;
        mReviewList = reviewList;
        mBrandUrl = brandUrl;
    }

    /**
     * Every view type gets the same layout with all input groups present; attachToRoot is false
     * because RecyclerView attaches the row itself.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.review_item_layout, parent, false);
        return new ReviewItemViewHolder(view);
    }

    /**
     * Binds a possibly recycled holder, so each branch first resets the views it uses and then
     * restores state from the Review. Click and check listeners are replaced by the set calls,
     * while text watchers, which accumulate, are removed and re-added explicitly.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only ReviewItemViewHolder.
        final ReviewItemViewHolder reviewItemViewHolder = (ReviewItemViewHolder) holder;
        String question = mReviewList.get(holder.getAdapterPosition()).getQuestion();
        final Review review = mReviewList.get(reviewItemViewHolder.getAdapterPosition());
        // Html.fromHtml renders the formatted string as HTML, and position + 1 numbers rows from
        // one, so the row at position 0 is shown as question 1.
        reviewItemViewHolder.questionTv.setText(Html.fromHtml(mContext.getString(R.string.review_question_format, String.valueOf(position + 1), question)));
        // The logo loads only when the URL passes checkNotNull; otherwise the ImageView keeps
        // whatever drawable it already holds. It is made visible either way.
        if (checkNotNull(mBrandUrl)) {
            Picasso.get().load(mBrandUrl).into(reviewItemViewHolder.brandLogoIv);
        }
        reviewItemViewHolder.brandLogoIv.setVisibility(View.VISIBLE);
        // Hides the four type-specific groups so that a recycled row shows only the group its own
        // type turns back on; textLayout is not part of this reset and is set inside the branches.
        reviewItemViewHolder.decisionLayout.setVisibility(View.GONE);
        reviewItemViewHolder.ratingLayout.setVisibility(View.GONE);
        reviewItemViewHolder.rsaRatingLayout.setVisibility(View.GONE);
        reviewItemViewHolder.rsaChoiceLayout.setVisibility(View.GONE);
        // Type 1 is a two-answer decision on buttons one and three. Placeholder 0 labels button
        // one and placeholder 1 labels button three; a missing placeholder leaves that button's
        // previous label in place.
        if (review.getType() == 1) {
            reviewItemViewHolder.decisionLayout.setVisibility(View.VISIBLE);
            reviewItemViewHolder.ratingLayout.setVisibility(View.GONE);
            reviewItemViewHolder.textLayout.setVisibility(View.GONE);
            final ArrayList<Review.PlaceHolderText> placeHolderText = review.getPlaceholder();
            if (placeHolderText.size() > 0) {
                reviewItemViewHolder.decisionOneBtn.setText(placeHolderText.get(0).getName());
            }
            if (placeHolderText.size() > 1) {
                reviewItemViewHolder.decisionThreeBtn.setText(placeHolderText.get(1).getName());
            }
            // Hidden here and shown again by type 3, since both types share the same three buttons
            // on a recycled holder.
            reviewItemViewHolder.decisionTwoBtn.setVisibility(View.GONE);
            int id;
            // The stored choice is the first entry of the review's id array, parsed as an int. A
            // null array or a null first entry gives 0, and a non-numeric entry makes parseInt
            // throw NumberFormatException.
            if (review.getId() != null && review.getId()!=null && review.getId()[0] != null) {
                id = Integer.parseInt(review.getId()[0]);
            } else {
                id = 0;
            }
            // 1 fills button one with the accent and 2 fills button three with red, each with
            // white text. Any other value, including the 0 default, outlines both with black text.
            // For example, an id array of {"2"} shows button three selected.
            switch (id) {
                case 1:
                    reviewItemViewHolder.decisionOneBtn.setBackgroundResource(R.drawable.rect_round_accent);
                    reviewItemViewHolder.decisionOneBtn.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    reviewItemViewHolder.decisionThreeBtn.setBackgroundResource(R.drawable.rect_round_white_red_border);
                    reviewItemViewHolder.decisionThreeBtn.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                    break;
                case 2:
                    reviewItemViewHolder.decisionOneBtn.setBackgroundResource(R.drawable.rect_round_white_accent_border);
                    reviewItemViewHolder.decisionOneBtn.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                    reviewItemViewHolder.decisionThreeBtn.setBackgroundResource(R.drawable.rect_round_red);
                    reviewItemViewHolder.decisionThreeBtn.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    break;
                default:
                    reviewItemViewHolder.decisionOneBtn.setBackgroundResource(R.drawable.rect_round_white_accent_border);
                    reviewItemViewHolder.decisionOneBtn.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                    reviewItemViewHolder.decisionThreeBtn.setBackgroundResource(R.drawable.rect_round_white_red_border);
                    reviewItemViewHolder.decisionThreeBtn.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            }

            // Clicking sets both buttons' styles outright rather than toggling, so repeated clicks
            // keep the same look and report again. The callback sends placeholder 1's id and the
            // button's current label with isSubmit true, and is skipped when there is no
            // placeholder 1.
            reviewItemViewHolder.decisionThreeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reviewItemViewHolder.decisionOneBtn.setBackgroundResource(R.drawable.rect_round_white_accent_border);
                    reviewItemViewHolder.decisionOneBtn.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                    reviewItemViewHolder.decisionThreeBtn.setBackgroundResource(R.drawable.rect_round_red);
                    reviewItemViewHolder.decisionThreeBtn.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    if (placeHolderText.size() > 1)
                        mOnChoiceRatingChangeListener.onValueChanged(reviewItemViewHolder.getAdapterPosition(), new String[]{String.valueOf(placeHolderText.get(1).getId())}, new String[]{reviewItemViewHolder.decisionThreeBtn.getText().toString()}, true);
                }
            });
            // Mirror of the handler above for the first answer: it fills button one, outlines
            // button three and reports placeholder 0 when it exists.
            reviewItemViewHolder.decisionOneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reviewItemViewHolder.decisionOneBtn.setBackgroundResource(R.drawable.rect_round_accent);
                    reviewItemViewHolder.decisionOneBtn.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    reviewItemViewHolder.decisionThreeBtn.setBackgroundResource(R.drawable.rect_round_white_red_border);
                    reviewItemViewHolder.decisionThreeBtn.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                    if (placeHolderText.size() > 0)
                        mOnChoiceRatingChangeListener.onValueChanged(reviewItemViewHolder.getAdapterPosition(), new String[]{String.valueOf(placeHolderText.get(0).getId())}, new String[]{reviewItemViewHolder.decisionOneBtn.getText().toString()}, true);
                }
            });
        } else if (review.getType() == 3) {
            // Type 3 is a three-answer decision on all three buttons, labelled from placeholders
            // 0, 1 and 2 in order; a missing placeholder leaves that button's earlier label.
            reviewItemViewHolder.decisionLayout.setVisibility(View.VISIBLE);
            reviewItemViewHolder.ratingLayout.setVisibility(View.GONE);
            reviewItemViewHolder.textLayout.setVisibility(View.GONE);
            final ArrayList<Review.PlaceHolderText> placeHolderText = review.getPlaceholder();
            if (placeHolderText.size() > 0) {
                reviewItemViewHolder.decisionOneBtn.setText(placeHolderText.get(0).getName());
            }
            if (placeHolderText.size() > 1) {
                reviewItemViewHolder.decisionTwoBtn.setText(placeHolderText.get(1).getName());
            }
            if (placeHolderText.size() > 2) {
                reviewItemViewHolder.decisionThreeBtn.setText(placeHolderText.get(2).getName());
            }
            // Button two is shown again because a type 1 bind on the same holder hides it.
            reviewItemViewHolder.decisionTwoBtn.setVisibility(View.VISIBLE);
            int id;
            // The id is parsed as in type 1, but here 1, 2 and 3 select buttons one, two and
            // three. 0 or any other number leaves all three outlined with black text.
            if (review.getId() != null && review.getId()!=null&& review.getId()[0] != null) {
                id = Integer.parseInt(review.getId()[0]);
            } else {
                id = 0;
            }
            switch (id) {
                case 1:
                    reviewItemViewHolder.decisionOneBtn.setBackgroundResource(R.drawable.rect_round_accent);
                    reviewItemViewHolder.decisionOneBtn.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    reviewItemViewHolder.decisionTwoBtn.setBackgroundResource(R.drawable.rect_round_white_yellow_border);
                    reviewItemViewHolder.decisionTwoBtn.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                    reviewItemViewHolder.decisionThreeBtn.setBackgroundResource(R.drawable.rect_round_white_red_border);
                    reviewItemViewHolder.decisionThreeBtn.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                    break;
                case 2:
                    reviewItemViewHolder.decisionOneBtn.setBackgroundResource(R.drawable.rect_round_white_accent_border);
                    reviewItemViewHolder.decisionOneBtn.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                    reviewItemViewHolder.decisionTwoBtn.setBackgroundResource(R.drawable.rect_round_yellow);
                    reviewItemViewHolder.decisionTwoBtn.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    reviewItemViewHolder.decisionThreeBtn.setBackgroundResource(R.drawable.rect_round_white_red_border);
                    reviewItemViewHolder.decisionThreeBtn.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                    break;
                case 3:
                    reviewItemViewHolder.decisionOneBtn.setBackgroundResource(R.drawable.rect_round_white_accent_border);
                    reviewItemViewHolder.decisionOneBtn.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                    reviewItemViewHolder.decisionTwoBtn.setBackgroundResource(R.drawable.rect_round_white_yellow_border);
                    reviewItemViewHolder.decisionTwoBtn.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                    reviewItemViewHolder.decisionThreeBtn.setBackgroundResource(R.drawable.rect_round_red);
                    reviewItemViewHolder.decisionThreeBtn.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    break;
                default:
                    reviewItemViewHolder.decisionOneBtn.setBackgroundResource(R.drawable.rect_round_white_accent_border);
                    reviewItemViewHolder.decisionOneBtn.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                    reviewItemViewHolder.decisionTwoBtn.setBackgroundResource(R.drawable.rect_round_white_yellow_border);
                    reviewItemViewHolder.decisionTwoBtn.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                    reviewItemViewHolder.decisionThreeBtn.setBackgroundResource(R.drawable.rect_round_white_red_border);
                    reviewItemViewHolder.decisionThreeBtn.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            }

            // Each of the three handlers fills its own button and outlines the other two. It then
            // reports the placeholder at the matching index (three to 2, two to 1, one to 0) with
            // isSubmit true, if that placeholder exists.
            reviewItemViewHolder.decisionThreeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reviewItemViewHolder.decisionOneBtn.setBackgroundResource(R.drawable.rect_round_white_accent_border);
                    reviewItemViewHolder.decisionOneBtn.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                    reviewItemViewHolder.decisionTwoBtn.setBackgroundResource(R.drawable.rect_round_white_yellow_border);
                    reviewItemViewHolder.decisionTwoBtn.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                    reviewItemViewHolder.decisionThreeBtn.setBackgroundResource(R.drawable.rect_round_red);
                    reviewItemViewHolder.decisionThreeBtn.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    if (placeHolderText.size() > 2)
                        mOnChoiceRatingChangeListener.onValueChanged(reviewItemViewHolder.getAdapterPosition(), new String[]{String.valueOf(placeHolderText.get(2).getId())}, new String[]{reviewItemViewHolder.decisionThreeBtn.getText().toString()}, true);
                }
            });
            // Middle answer: it fills button two with yellow and reports placeholder 1.
            reviewItemViewHolder.decisionTwoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reviewItemViewHolder.decisionOneBtn.setBackgroundResource(R.drawable.rect_round_white_accent_border);
                    reviewItemViewHolder.decisionOneBtn.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                    reviewItemViewHolder.decisionTwoBtn.setBackgroundResource(R.drawable.rect_round_yellow);
                    reviewItemViewHolder.decisionTwoBtn.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    reviewItemViewHolder.decisionThreeBtn.setBackgroundResource(R.drawable.rect_round_white_red_border);
                    reviewItemViewHolder.decisionThreeBtn.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                    if (placeHolderText.size() > 1)
                        mOnChoiceRatingChangeListener.onValueChanged(reviewItemViewHolder.getAdapterPosition(), new String[]{String.valueOf(placeHolderText.get(1).getId())}, new String[]{reviewItemViewHolder.decisionTwoBtn.getText().toString()}, true);
                }
            });
            // First answer: it fills button one with the accent and reports placeholder 0.
            reviewItemViewHolder.decisionOneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reviewItemViewHolder.decisionOneBtn.setBackgroundResource(R.drawable.rect_round_accent);
                    reviewItemViewHolder.decisionOneBtn.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    reviewItemViewHolder.decisionTwoBtn.setBackgroundResource(R.drawable.rect_round_white_yellow_border);
                    reviewItemViewHolder.decisionTwoBtn.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                    reviewItemViewHolder.decisionThreeBtn.setBackgroundResource(R.drawable.rect_round_white_red_border);
                    reviewItemViewHolder.decisionThreeBtn.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                    if (placeHolderText.size() > 0)
                        mOnChoiceRatingChangeListener.onValueChanged(reviewItemViewHolder.getAdapterPosition(), new String[]{String.valueOf(placeHolderText.get(0).getId())}, new String[]{reviewItemViewHolder.decisionOneBtn.getText().toString()}, true);
                }
            });
        } else if (review.getType() == 5 || review.getType() == 4) {
            // Types 4 and 5 are free-text answers in one or two fields. Placeholder names become
            // the hints, and the second field appears only when a second placeholder exists.
            reviewItemViewHolder.decisionLayout.setVisibility(View.GONE);
            reviewItemViewHolder.ratingLayout.setVisibility(View.GONE);
            reviewItemViewHolder.textLayout.setVisibility(View.VISIBLE);
            final ArrayList<Review.PlaceHolderText> placeHolderText = review.getPlaceholder();
            if (placeHolderText.size() > 0) {
                reviewItemViewHolder.value1Etv.setHint(placeHolderText.get(0).getName());
            }
            // Watchers from the previous bind are removed before any setText below. This keeps the
            // restore from firing callbacks, and stops a watcher that holds an earlier row's
            // placeholder list from reporting for this row.
            if (reviewItemViewHolder.value1Watcher != null) {
                reviewItemViewHolder.value1Etv.removeTextChangedListener(reviewItemViewHolder.value1Watcher);
            }
            if (reviewItemViewHolder.value2Watcher != null) {
                reviewItemViewHolder.value2Etv.removeTextChangedListener(reviewItemViewHolder.value2Watcher);
            }
            // Restores saved text, values[0] to the first field and values[1] to the second. When
            // the array exists but an entry is missing or fails checkNotNull, that field keeps the
            // text it already had.
            if (review.getValues() != null) {
                if (review.getValues().length > 0) {
                    String value0 = review.getValues()[0];
                    if (checkNotNull(value0)) {
                        reviewItemViewHolder.value1Etv.setText(value0);
                    }
                }
                if (review.getValues().length > 1) {
                    String value1 = review.getValues()[1];
                    if (checkNotNull(value1)) {
                        reviewItemViewHolder.value2Etv.setText(value1);
                    }
                }
            }
            if (placeHolderText.size() > 1) {
                reviewItemViewHolder.value2Etv.setVisibility(View.VISIBLE);
                reviewItemViewHolder.value2Etv.setHint(placeHolderText.get(1).getName());
            } else {
                reviewItemViewHolder.value2Etv.setVisibility(View.GONE);
            }
            // Only a null values array clears both fields; no watcher is attached at this point,
            // so the clearing reports nothing.
            if (review.getValues() == null) {
                reviewItemViewHolder.value1Etv.setText("");
                reviewItemViewHolder.value2Etv.setText("");
            }

            // Keystroke reports use isSubmit false and always carry the whole answer: with two
            // placeholders, both ids and both field texts; with one, only the first. For example,
            // placeholder ids 7 and 9 with texts "a" and "" send ids {"7","9"} and values
            // {"a",""}.
            reviewItemViewHolder.value1Watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (placeHolderText.size() > 1) {
                        mOnChoiceRatingChangeListener.onValueChanged(reviewItemViewHolder.getAdapterPosition(), new String[]{String.valueOf(placeHolderText.get(0).getId()), String.valueOf(placeHolderText.get(1).getId())}, new String[]{reviewItemViewHolder.value1Etv.getText().toString(), reviewItemViewHolder.value2Etv.getText().toString()}, false);
                    } else if (placeHolderText.size() > 0) {
                        mOnChoiceRatingChangeListener.onValueChanged(reviewItemViewHolder.getAdapterPosition(), new String[]{String.valueOf(placeHolderText.get(0).getId())}, new String[]{reviewItemViewHolder.value1Etv.getText().toString()}, false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            // Attached only after the text has been restored, for the same reason the old watcher
            // was removed first.
            reviewItemViewHolder.value1Etv.addTextChangedListener(reviewItemViewHolder.value1Watcher);
            reviewItemViewHolder.value2Watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The second field reports only when two placeholders exist; with a single
                    // placeholder the field is hidden and has nothing of its own to send.
                    if (placeHolderText.size() > 1) {
                        mOnChoiceRatingChangeListener.onValueChanged(reviewItemViewHolder.getAdapterPosition(), new String[]{String.valueOf(placeHolderText.get(0).getId()), String.valueOf(placeHolderText.get(1).getId())}, new String[]{reviewItemViewHolder.value1Etv.getText().toString(), reviewItemViewHolder.value2Etv.getText().toString()}, false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            reviewItemViewHolder.value2Etv.addTextChangedListener(reviewItemViewHolder.value2Watcher);
            // The button label comes from the Review, so each row can word its submit action
            // differently.
            reviewItemViewHolder.positiveBtn.setText(review.getPositiveButtonText());
            reviewItemViewHolder.positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When neither field's text passes checkNotNull, it shows the add_text_error
                    // toast and makes no callback. Otherwise it submits with isSubmit true, using
                    // the same one-or-two value layout as the watchers.
                    if (!checkNotNull(reviewItemViewHolder.value1Etv.getText().toString())&&!checkNotNull(reviewItemViewHolder.value2Etv.getText().toString())) {
                        UtilityMethods.showToast(mContext, mContext.getString(R.string.add_text_error));
                    } else if (placeHolderText.size() > 1) {
                        mOnChoiceRatingChangeListener.onValueChanged(reviewItemViewHolder.getAdapterPosition(), new String[]{String.valueOf(placeHolderText.get(0).getId()), String.valueOf(placeHolderText.get(1).getId())}, new String[]{reviewItemViewHolder.value1Etv.getText().toString(), reviewItemViewHolder.value2Etv.getText().toString()}, true);
                    } else if (placeHolderText.size() > 0) {
                        mOnChoiceRatingChangeListener.onValueChanged(reviewItemViewHolder.getAdapterPosition(), new String[]{String.valueOf(placeHolderText.get(0).getId())}, new String[]{reviewItemViewHolder.value1Etv.getText().toString()}, true);
                    }
                }
            });
            // An empty negative text hides the button. A non-empty text shows it with a handler
            // that submits the current field text the same way as the positive button, but without
            // the empty-input toast.
            if(review.getNegativeButtonText().isEmpty()) {
                reviewItemViewHolder.negativeBtn.setVisibility(View.GONE);
            } else {
                reviewItemViewHolder.negativeBtn.setVisibility(View.VISIBLE);
                reviewItemViewHolder.negativeBtn.setText(review.getNegativeButtonText());
                reviewItemViewHolder.negativeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (placeHolderText.size() > 1) {
                            mOnChoiceRatingChangeListener.onValueChanged(reviewItemViewHolder.getAdapterPosition(), new String[]{String.valueOf(placeHolderText.get(0).getId()), String.valueOf(placeHolderText.get(1).getId())}, new String[]{reviewItemViewHolder.value1Etv.getText().toString(), reviewItemViewHolder.value2Etv.getText().toString()}, true);
                        } else if (placeHolderText.size() > 0) {
                            mOnChoiceRatingChangeListener.onValueChanged(reviewItemViewHolder.getAdapterPosition(), new String[]{String.valueOf(placeHolderText.get(0).getId())}, new String[]{reviewItemViewHolder.value1Etv.getText().toString()}, true);
                        }
                    }
                });
            }
        } else if (review.getType() == 8 || review.getType() == 2) {
            // Types 2 and 8 are three rating buttons, plus a not-applicable button when the review
            // allows skipping.
            reviewItemViewHolder.decisionLayout.setVisibility(View.GONE);
            reviewItemViewHolder.ratingLayout.setVisibility(View.VISIBLE);
            reviewItemViewHolder.textLayout.setVisibility(View.GONE);
            final ArrayList<Review.PlaceHolderText> placeHolderText = review.getPlaceholder();
            int id;
            // The parsed first id restores the highlight through ratingsClick; 0 stands for a null
            // array or a null first entry and shows all three unselected.
            if (review.getId() != null && review.getId()!=null && review.getId()[0] != null) {
                id = Integer.parseInt(review.getId()[0]);
            } else {
                id = 0;
            }
            ratingsClick(reviewItemViewHolder.ratingOneBtn, reviewItemViewHolder.ratingTwoBtn, reviewItemViewHolder.ratingThreeBtn, id);

            // Each rating button gets a label and handler only when its placeholder exists;
            // otherwise its label is left as it was.
            if (placeHolderText.size() > 0) {
                reviewItemViewHolder.ratingOneBtn.setText(placeHolderText.get(0).getName());
                // Reports the placeholder's id and name, then highlights with the fixed index 1, 2
                // or 3 for the button's slot rather than with the placeholder's id.
                reviewItemViewHolder.ratingOneBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnChoiceRatingChangeListener.onValueChanged(reviewItemViewHolder.getAdapterPosition(), new String[]{String.valueOf(placeHolderText.get(0).getId())}, new String[]{placeHolderText.get(0).getName()}, true);
                        ratingsClick(reviewItemViewHolder.ratingOneBtn, reviewItemViewHolder.ratingTwoBtn, reviewItemViewHolder.ratingThreeBtn, 1);
                    }
                });
            }
            if (placeHolderText.size() > 1) {
                reviewItemViewHolder.ratingTwoBtn.setText(placeHolderText.get(1).getName());
                reviewItemViewHolder.ratingTwoBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnChoiceRatingChangeListener.onValueChanged(reviewItemViewHolder.getAdapterPosition(), new String[]{String.valueOf(placeHolderText.get(1).getId())}, new String[]{placeHolderText.get(1).getName()}, true);
                        ratingsClick(reviewItemViewHolder.ratingOneBtn, reviewItemViewHolder.ratingTwoBtn, reviewItemViewHolder.ratingThreeBtn, 2);
                    }
                });
            }
            if (placeHolderText.size() > 2) {
                reviewItemViewHolder.ratingThreeBtn.setText(placeHolderText.get(2).getName());
                reviewItemViewHolder.ratingThreeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnChoiceRatingChangeListener.onValueChanged(reviewItemViewHolder.getAdapterPosition(), new String[]{String.valueOf(placeHolderText.get(2).getId())}, new String[]{placeHolderText.get(2).getName()}, true);
                        ratingsClick(reviewItemViewHolder.ratingOneBtn, reviewItemViewHolder.ratingTwoBtn, reviewItemViewHolder.ratingThreeBtn, 3);
                    }
                });
            }
            // When getSkip is true, the not-applicable button shows the negative button text and
            // reports the id "0" with that text as its value; otherwise the button is hidden.
            if (review.getSkip()) {
                reviewItemViewHolder.ratingNotApplicableBtn.setText(review.getNegativeButtonText());
                reviewItemViewHolder.ratingNotApplicableBtn.setVisibility(View.VISIBLE);
                reviewItemViewHolder.ratingNotApplicableBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnChoiceRatingChangeListener.onValueChanged(reviewItemViewHolder.getAdapterPosition(), new String[]{"0"}, new String[]{review.getNegativeButtonText()}, true);
                    }
                });
            } else {
                reviewItemViewHolder.ratingNotApplicableBtn.setVisibility(View.GONE);
            }
        } else if (review.getType() == 6) {
            // Type 6 is a five-step scale of radio buttons. A parsed id of 1 to 5 checks poorCb
            // through excellentCb in that order; 0 or any other value leaves all five unchecked.
            int id;
            if (review.getId() != null && review.getId()!=null&& review.getId()[0] != null) {
                id = Integer.parseInt(review.getId()[0]);
            } else {
                id = 0;
            }
            reviewItemViewHolder.rsaChoiceLayout.setVisibility(View.GONE);
            reviewItemViewHolder.rsaRatingLayout.setVisibility(View.VISIBLE);
            reviewItemViewHolder.textLayout.setVisibility(View.GONE);
            final ArrayList<Review.PlaceHolderText> placeHolderText = review.getPlaceholder();
            // Listeners are cleared before the checked states are reset and restored because
            // setChecked fires OnCheckedChangeListener. Without this, restoring the saved choice
            // would report it again as a fresh submission, possibly through handlers created for a
            // previous row.
            reviewItemViewHolder.poorCb.setOnCheckedChangeListener(null);
            reviewItemViewHolder.badCb.setOnCheckedChangeListener(null);
            reviewItemViewHolder.goodCb.setOnCheckedChangeListener(null);
            reviewItemViewHolder.veryGoodCb.setOnCheckedChangeListener(null);
            reviewItemViewHolder.excellentCb.setOnCheckedChangeListener(null);
            // All five are unchecked first, so a recycled holder cannot keep a check from another
            // row.
            reviewItemViewHolder.poorCb.setChecked(false);
            reviewItemViewHolder.badCb.setChecked(false);
            reviewItemViewHolder.goodCb.setChecked(false);
            reviewItemViewHolder.veryGoodCb.setChecked(false);
            reviewItemViewHolder.excellentCb.setChecked(false);
            switch (id) {
                case 1:
                    reviewItemViewHolder.poorCb.setChecked(true);
                    break;
                case 2:
                    reviewItemViewHolder.badCb.setChecked(true);
                    break;
                case 3:
                    reviewItemViewHolder.goodCb.setChecked(true);
                    break;
                case 4:
                    reviewItemViewHolder.veryGoodCb.setChecked(true);
                    break;
                case 5:
                    reviewItemViewHolder.excellentCb.setChecked(true);
                    break;
            }
            // Each radio reports only when it becomes checked, sending the placeholder at its own
            // index (poor 0 through excellent 4) if that placeholder exists; unchecking is
            // ignored.
            reviewItemViewHolder.poorCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (placeHolderText.size() > 0) {
                            mOnChoiceRatingChangeListener.onValueChanged(reviewItemViewHolder.getAdapterPosition(), new String[]{String.valueOf(placeHolderText.get(0).getId())}, new String[]{placeHolderText.get(0).getName()}, true);
                        }
                    }
                }
            });
            reviewItemViewHolder.badCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (placeHolderText.size() > 1) {
                            mOnChoiceRatingChangeListener.onValueChanged(reviewItemViewHolder.getAdapterPosition(), new String[]{String.valueOf(placeHolderText.get(1).getId())}, new String[]{placeHolderText.get(1).getName()}, true);
                        }
                    }
                }
            });
            reviewItemViewHolder.goodCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (placeHolderText.size() > 2) {
                            mOnChoiceRatingChangeListener.onValueChanged(reviewItemViewHolder.getAdapterPosition(), new String[]{String.valueOf(placeHolderText.get(2).getId())}, new String[]{placeHolderText.get(2).getName()}, true);
                        }
                    }
                }
            });
            reviewItemViewHolder.veryGoodCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (placeHolderText.size() > 3) {
                            mOnChoiceRatingChangeListener.onValueChanged(reviewItemViewHolder.getAdapterPosition(), new String[]{String.valueOf(placeHolderText.get(3).getId())}, new String[]{placeHolderText.get(3).getName()}, true);
                        }
                    }
                }
            });
            reviewItemViewHolder.excellentCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (placeHolderText.size() > 4) {
                            mOnChoiceRatingChangeListener.onValueChanged(reviewItemViewHolder.getAdapterPosition(), new String[]{String.valueOf(placeHolderText.get(4).getId())}, new String[]{placeHolderText.get(4).getName()}, true);
                        }
                    }
                }
            });
        } else if (review.getType() == 7) {
            // Type 7 is a choice list: the first four choices report their placeholder directly,
            // and the fifth opens a text field with its own submit button.
            reviewItemViewHolder.textLayout.setVisibility(View.GONE);
            reviewItemViewHolder.rsaChoiceLayout.setVisibility(View.VISIBLE);
            reviewItemViewHolder.rsaRatingLayout.setVisibility(View.GONE);
            reviewItemViewHolder.questionTv.setText(Html.fromHtml(mContext.getString(R.string.review_question_format, String.valueOf(holder.getAdapterPosition()), question)));
            final ArrayList<Review.PlaceHolderText> placeHolderText = review.getPlaceholder();
            // choice1Cb to choice4Cb map to placeholders 0 to 3 and report id and name with
            // isSubmit true once checked, when the placeholder exists.
            reviewItemViewHolder.choice1Cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (placeHolderText.size() > 0) {
                            mOnChoiceRatingChangeListener.onValueChanged(reviewItemViewHolder.getAdapterPosition(), new String[]{String.valueOf(placeHolderText.get(0).getId())}, new String[]{placeHolderText.get(0).getName()}, true);
                        }
                    }
                }
            });
            reviewItemViewHolder.choice2Cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (placeHolderText.size() > 1) {
                            mOnChoiceRatingChangeListener.onValueChanged(reviewItemViewHolder.getAdapterPosition(), new String[]{String.valueOf(placeHolderText.get(1).getId())}, new String[]{placeHolderText.get(1).getName()}, true);
                        }
                    }
                }
            });
            reviewItemViewHolder.choice3Cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (placeHolderText.size() > 2) {
                            mOnChoiceRatingChangeListener.onValueChanged(reviewItemViewHolder.getAdapterPosition(), new String[]{String.valueOf(placeHolderText.get(2).getId())}, new String[]{placeHolderText.get(2).getName()}, true);
                        }
                    }
                }
            });
            reviewItemViewHolder.choice4Cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (placeHolderText.size() > 3) {
                            mOnChoiceRatingChangeListener.onValueChanged(reviewItemViewHolder.getAdapterPosition(), new String[]{String.valueOf(placeHolderText.get(3).getId())}, new String[]{placeHolderText.get(3).getName()}, true);
                        }
                    }
                }
            });
            // Checking the fifth choice only reveals addRsaEtv and the submit button; nothing is
            // reported until submit is clicked.
            reviewItemViewHolder.choice5Cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        reviewItemViewHolder.addRsaEtv.setVisibility(View.VISIBLE);
                        reviewItemViewHolder.choiceSubmitBtn.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Submit sends the typed text as the value under placeholder 4's id, if that
            // placeholder exists. Text that fails checkNotNull shows the enter_text_error toast
            // instead.
            reviewItemViewHolder.choiceSubmitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkNotNull(reviewItemViewHolder.addRsaEtv.getText().toString())) {
                        if (placeHolderText.size() > 4) {
                            mOnChoiceRatingChangeListener.onValueChanged(reviewItemViewHolder.getAdapterPosition(), new String[]{String.valueOf(placeHolderText.get(4).getId())}, new String[]{reviewItemViewHolder.addRsaEtv.getText().toString()}, true);
                        }
                    } else {
                        UtilityMethods.showToast(mContext, mContext.getString(R.string.enter_text_error));
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mReviewList != null ? mReviewList.size() : 0;
    }

    /**
     * Replaces any earlier listener. The handlers read this field when an event happens, not when
     * the row was bound, so a listener set after binding still receives later events.
     */
    public void setListener(OnChoiceRatingChangeListener listener) {
        mOnChoiceRatingChangeListener = listener;
    }

    /**
     * Highlights one of the three rating buttons. id 1 gives button one the filled accent
     * background, 2 gives button two the yellow-named background and 3 gives button three the
     * red-named one, each with white text, while the other two get white backgrounds and black
     * text; 0 outlines all three. Any other id returns without touching the buttons, leaving their
     * previous styling. Button two always uses the non-round drawables, unlike the outer two.
     */
    private void ratingsClick(Button buttonOne, Button buttonTwo, Button buttonThree, int id) {
        if (id == 0) {
            buttonOne.setBackgroundResource(R.drawable.rect_round_white_accent_border);
            buttonOne.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            buttonTwo.setBackgroundResource(R.drawable.rect_white_accent_border);
            buttonTwo.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            buttonThree.setBackgroundResource(R.drawable.rect_round_white_accent_border);
            buttonThree.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        } else if (id == 1) {
            buttonOne.setBackgroundResource(R.drawable.rect_round_accent);
            buttonOne.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            buttonTwo.setBackgroundResource(R.drawable.rect_white_accent_border);
            buttonTwo.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            buttonThree.setBackgroundResource(R.drawable.rect_round_white_accent_border);
            buttonThree.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        } else if (id == 2) {
            buttonOne.setBackgroundResource(R.drawable.rect_round_white_accent_border);
            buttonOne.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            buttonTwo.setBackgroundResource(R.drawable.rect_yellow_accent_border);
            buttonTwo.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            buttonThree.setBackgroundResource(R.drawable.rect_round_white_accent_border);
            buttonThree.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        } else if (id == 3) {
            buttonOne.setBackgroundResource(R.drawable.rect_round_white_accent_border);
            buttonOne.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            buttonTwo.setBackgroundResource(R.drawable.rect_white_accent_border);
            buttonTwo.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            buttonThree.setBackgroundResource(R.drawable.rect_round_red_accent_border);
            buttonThree.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        }
    }

    /**
     * A single callback serves every answer kind. id and value are parallel arrays of equal
     * length, with one entry per text field or one entry for a choice. isSubmit is true for
     * choices and button presses and false for keystroke updates.
     */
    public interface OnChoiceRatingChangeListener {
        void onValueChanged(int position, String[] id, String[] value, boolean isSubmit);
    }

    /**
     * Looks up every view of the shared row layout once, so a bind of any type can reach any group
     * without further searches.
     */
    private class ReviewItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout reviewLayout;
        TextView questionTv;
        LinearLayout ratingLayout, textLayout, decisionLayout;
        Button decisionOneBtn, decisionTwoBtn, decisionThreeBtn, ratingOneBtn, ratingTwoBtn, ratingThreeBtn, ratingNotApplicableBtn,positiveBtn,negativeBtn;
        EditText value1Etv, value2Etv;
        /**
         * Kept on the holder so the next bind can remove the exact watcher instances it added; an
         * EditText keeps several watchers at once, so without removal they would pile up on every
         * rebind.
         */
        TextWatcher value1Watcher, value2Watcher;
        ImageView brandLogoIv;
        LinearLayout rsaRatingLayout, rsaChoiceLayout;
        RadioButton poorCb, badCb, goodCb, veryGoodCb, excellentCb, choice1Cb, choice2Cb, choice3Cb, choice4Cb, choice5Cb;
        EditText addRsaEtv;
        Button choiceSubmitBtn;

        /**
         * Some ids differ in form from the field names, such as ratingOneBt and value_1_tv;
         * findViewById returns null for any id absent from the inflated layout.
         */
        ReviewItemViewHolder(@NonNull View itemView) {
            super(itemView);
            reviewLayout = itemView.findViewById(R.id.reviewLayout);
            questionTv = itemView.findViewById(R.id.questionTv);
            ratingLayout = itemView.findViewById(R.id.ratingLayout);
            textLayout = itemView.findViewById(R.id.textLayout);
            decisionLayout = itemView.findViewById(R.id.decisionLayout);
            decisionOneBtn = itemView.findViewById(R.id.decisionOneBtn);
            decisionTwoBtn = itemView.findViewById(R.id.decisionTwoBtn);
            decisionThreeBtn = itemView.findViewById(R.id.decisionThreeBtn);
            ratingOneBtn = itemView.findViewById(R.id.ratingOneBt);
            ratingTwoBtn = itemView.findViewById(R.id.ratingTwoBt);
            ratingThreeBtn = itemView.findViewById(R.id.ratingThreeBt);
            value1Etv = itemView.findViewById(R.id.value_1_tv);
            value2Etv = itemView.findViewById(R.id.value_2_tv);
            ratingNotApplicableBtn = itemView.findViewById(R.id.ratingNotApplicableBtn);
            negativeBtn = itemView.findViewById(R.id.negative_btn);
            positiveBtn = itemView.findViewById(R.id.positive_btn);
            brandLogoIv = itemView.findViewById(R.id.brandLogoIv);
            rsaRatingLayout = itemView.findViewById(R.id.rsa_rating_layout);
            rsaChoiceLayout = itemView.findViewById(R.id.rsa_choice_layout);
            poorCb = itemView.findViewById(R.id.poor_cb);
            badCb = itemView.findViewById(R.id.bad_cb);
            goodCb = itemView.findViewById(R.id.good_cb);
            veryGoodCb = itemView.findViewById(R.id.very_good_cb);
            excellentCb = itemView.findViewById(R.id.excellent_cb);
            choice1Cb = itemView.findViewById(R.id.choice1_cb);
            choice2Cb = itemView.findViewById(R.id.choice2_cb);
            choice3Cb = itemView.findViewById(R.id.choice3_cb);
            choice4Cb = itemView.findViewById(R.id.choice4_cb);
            choice5Cb = itemView.findViewById(R.id.choice5_cb);
            addRsaEtv = itemView.findViewById(R.id.add_rsa_etv);
            choiceSubmitBtn = itemView.findViewById(R.id.rsa_submit_btn);
        }
    }
}
