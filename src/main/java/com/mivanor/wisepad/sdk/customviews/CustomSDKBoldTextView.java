/*
 * TextView that sets the robotoBold typeface from AppConfig.getInstance() in each of its
 * constructors.
 */
package com.mivanor.wisepad.sdk.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mivanor.wisepad.sdk.data.AppConfig;

public class CustomSDKBoldTextView extends TextView {

    AppConfig fonts;

    /**
     * Used when inflated from XML, and setTypeface runs after super, so it replaces any typeface
     * set by the layout attributes.
     */
    public CustomSDKBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fonts = AppConfig.getInstance();
        setTypeface(fonts.robotoBold);
    }

    public CustomSDKBoldTextView(Context context) {
        super(context);
        fonts = AppConfig.getInstance();
        setTypeface(fonts.robotoBold);
    }
}
