/*
 * TextView that sets the robotoLight typeface from AppConfig.getInstance() in both of its
 * constructors.
 */
package com.mivanor.wisepad.sdk.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mivanor.wisepad.sdk.data.AppConfig;

public class CustomSDKTextView extends TextView {

    AppConfig fonts;

    /**
     * Used for XML inflation, and setTypeface is called after super, so it wins over any typeface
     * named in the layout attributes.
     */
    public CustomSDKTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fonts = AppConfig.getInstance();
        setTypeface(fonts.robotoLight);
    }

    public CustomSDKTextView(Context context) {
        super(context);
        fonts = AppConfig.getInstance();
        setTypeface(fonts.robotoLight);
    }
}
