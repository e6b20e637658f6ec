/*
 * Text view that applies the bold font bundled in the app assets in every constructor, so text
 * made in code and text inflated from layouts look the same.
 */
package com.pelnenix.PADController;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MyTextView extends AppCompatTextView {

    public MyTextView(Context context)
    {
        super(context);

        // function call to apply the typeface
        setTypeface(Typeface.createFromAsset(context.getAssets(), "font/VAGRoundedStd Bold.ttf"));
    }

    /**
     * Layout inflation uses this constructor; the font is set after super, so it replaces any
     * typeface given in attrs. Each constructor loads the asset again.
     */
    public MyTextView(Context context, AttributeSet attrs)
    {
        super(context,attrs);

        setTypeface(Typeface.createFromAsset(context.getAssets(), "font/VAGRoundedStd Bold.ttf"));
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context,attrs,defStyle);

        setTypeface(Typeface.createFromAsset(context.getAssets(), "font/VAGRoundedStd Bold.ttf"));
    }

}
