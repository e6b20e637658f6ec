package com.pelnenix.PADController;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/* Starts the PAD controller's launcher activity under Robolectric and prints its main screen. */
@RunWith(RobolectricTestRunner.class)
public class PadControllerStart {

    @Test
    public void start() {
        PADControllerActivity activity = Robolectric.setupActivity(PADControllerActivity.class);
        System.out.println("PAD controller main screen:");
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
