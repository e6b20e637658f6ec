/*
 * A FrameLayout that calls its listener on ACTION_DOWN and ACTION_UP for each touch passing
 * through it and then dispatches the event as usual, so child views still get it. A listener must
 * be set before the first touch, as it is called without a check.
 */
package com.draleren.ambassador.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout {

    private OnTouchListener onTouchListener;

    public TouchableWrapper(Context context) {
        super(context);
    }

    public void setTouchListener(OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchListener.onTouch();
                break;

            case MotionEvent.ACTION_UP:
                onTouchListener.onRelease();
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public interface OnTouchListener {
        void onTouch();

        void onRelease();
    }

}
