/*
 * EditText that applies the robotoRegular typeface from AppConfig.getInstance() whichever
 * constructor creates it.
 */
package com.mivanor.wisepad.sdk.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.mivanor.wisepad.sdk.data.AppConfig;

public class CustomSDKEditTextView extends EditText {
    AppConfig fonts;

    /**
     * Runs on XML inflation, and the typeface is set after super has read the attributes, so a
     * typeface given in the layout does not survive.
     */
    public CustomSDKEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fonts = AppConfig.getInstance();
        setTypeface(fonts.robotoRegular);
    }

    public CustomSDKEditTextView(Context context) {
        super(context);
        fonts = AppConfig.getInstance();
        setTypeface(fonts.robotoRegular);
    }
}
