package com.pelnenix.PADController;

import android.content.Context;
import android.util.AttributeSet;

public class CustomFontButton extends MyButton {

    public CustomFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
