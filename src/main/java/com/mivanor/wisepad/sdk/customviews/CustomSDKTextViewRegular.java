/*
 * TextView that applies the robotoRegular typeface from AppConfig.getInstance() in each
 * constructor.
 */
package com.mivanor.wisepad.sdk.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mivanor.wisepad.sdk.data.AppConfig;

public class CustomSDKTextViewRegular extends TextView {

    AppConfig fonts;

    /**
     * Called when the view is inflated from XML; because setTypeface follows super, any typeface
     * from the layout attributes is overwritten.
     */
    public CustomSDKTextViewRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        fonts = AppConfig.getInstance();
        setTypeface(fonts.robotoRegular);
    }

    public CustomSDKTextViewRegular(Context context) {
        super(context);
        fonts = AppConfig.getInstance();
        setTypeface(fonts.robotoRegular);
    }
}
