/*
 * Three-dot progress indicator. The constructor inflates a layout holding three step views. start2
 * launches a background thread that sends an empty message to a Handler every 500 ms, and on each
 * tick the Handler paints one step blue and the other two light grey. The step counter goes 0, 1,
 * 2 and back to 0, so a full cycle takes about 1.5 s. stop only clears the animating flag, and the
 * thread sees it at its next loop check.
 */
package com.mivanor.wisepad.sdk.customviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mivanor.wisepad.sdk.R;

public class CustomSDKProgressAnimView extends LinearLayout {
    View stepOne, stepTwo, stepThree;
    boolean animating = false;
    /**
     * Index of the step the next tick highlights, read and advanced only inside handleMessage.
     */
    int step = 0;

    public CustomSDKProgressAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View v = LayoutInflater.from(context).inflate(R.layout.ms_creditsale_progress_animatin, null, false);
        bindSteps(v);
        addView(v);
    }

    private void bindSteps(View v) {
        stepOne = v.findViewById(R.id.prog_step1);
        stepTwo = v.findViewById(R.id.prog_step2);
        stepThree = v.findViewById(R.id.prog_step3);
    }


    // highlights one of the three steps per tick, cycling 0 -> 1 -> 2 -> 0
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (step) {
                case 0:
                    stepOne.setBackgroundResource(R.drawable.ms_roundcircleblue);
                    stepTwo.setBackgroundResource(R.drawable.ms_roundcirclelightgrey);
                    stepThree.setBackgroundResource(R.drawable.ms_roundcirclelightgrey);
                    break;
                case 1:
                    stepOne.setBackgroundResource(R.drawable.ms_roundcirclelightgrey);
                    stepTwo.setBackgroundResource(R.drawable.ms_roundcircleblue);
                    stepThree.setBackgroundResource(R.drawable.ms_roundcirclelightgrey);
                    break;
                case 2:
                    stepOne.setBackgroundResource(R.drawable.ms_roundcirclelightgrey);
                    stepTwo.setBackgroundResource(R.drawable.ms_roundcirclelightgrey);
                    stepThree.setBackgroundResource(R.drawable.ms_roundcircleblue);
                    break;
            }
            if (step != 2) step++;
            else step = 0;
        }
    };


    public void start2() {
        this.animating = true;
        new AnimThread().start();
    }

    public void stop() {
        this.animating = false;
    }

    private class AnimThread extends Thread {

        @Override
        public void run() {
            try {
                while (animating) {
                    Thread.sleep(500);
                    // If stop is called during the sleep, this send still happens once before the
                    // loop re-checks the flag, so one extra tick can follow stop.
                    handler.sendEmptyMessage(0);
                }

            } catch (Exception e) {
                // Any exception, such as an interrupt during the sleep, ends the loop after its
                // trace is printed.
                e.printStackTrace();
            }

        }
    }
}
