/*
 * Draws a draggable bubble over other apps and shows a speed value that arrives by broadcast.
 * While the service is alive, it also keeps ConnectivityReceiver registered for
 * "com.draleren.ambassador.main" broadcasts. A tap, meaning a touch that moves less than 10 pixels
 * on both axes, sets SocketService.mSendSessionData, opens MainActivity and stops the service.
 * onDestroy then removes the bubble and unregisters both receivers, so screen routing from those
 * broadcasts only works while this service runs.
 */
package com.draleren.ambassador.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.draleren.ambassador.R;
import com.draleren.ambassador.activity.MainActivity;
import com.draleren.ambassador.receivers.ConnectivityReceiver;

public class FloatingViewService extends Service {
    private View mFloatingView;
    private WindowManager mWindowManager;
    private TextView mSpeedTv;
    /**
     * The receivers are kept in fields so onDestroy can unregister the same instances.
     */
    SpeedReceiver myReceiver;
    ConnectivityReceiver myConnectivityReceiver;


    @Override
    public void onCreate() {
        super.onCreate();
        myReceiver = new SpeedReceiver();
        IntentFilter intentFilter = new IntentFilter("com.draleren.ambassador.services.FloatingViewService");
        // On API 33 and above, RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from
        // within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(myReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(myReceiver, intentFilter);

        myConnectivityReceiver = new ConnectivityReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.draleren.ambassador.main");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(myConnectivityReceiver, filter, RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(myConnectivityReceiver, filter);
        // The view is inflated with no parent because it is attached to the WindowManager rather
        // than to an activity layout.
        mFloatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_widget, null);

        ImageView collapseIV = mFloatingView.findViewById(R.id.collapsed_iv);
        collapseIV.setImageResource(R.mipmap.ic_launcher);

        final int LAYOUT_FLAG;
        // Android O and later require TYPE_APPLICATION_OVERLAY for app overlays; earlier versions
        // use TYPE_SYSTEM_ERROR.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }


        // FLAG_NOT_FOCUSABLE lets key input keep going to whatever app is underneath the bubble.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );

        //Specify the view position
        params.gravity = Gravity.TOP | Gravity.START;

        //Initially view will be added to top-left corner
        params.x = 0;
        params.y = 100;

        //Add the view to the window
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (mWindowManager != null) {
            mWindowManager.addView(mFloatingView, params);
        }

        // The speed text is looked up inside root_container, which is also the view that takes the
        // touches.
        mSpeedTv = mFloatingView.findViewById(R.id.root_container).findViewById(R.id.speed_tv);
        mFloatingView.findViewById(R.id.root_container).setOnTouchListener(new View.OnTouchListener() {
            // These hold the window position and finger position at ACTION_DOWN, so each move is
            // measured from the start of the gesture.
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        // The touch is consumed here so this listener also receives the MOVE and
                        // UP events that follow.
                        return true;
                    case MotionEvent.ACTION_UP:
                        int Xdiff = (int) (event.getRawX() - initialTouchX);
                        int Ydiff = (int) (event.getRawY() - initialTouchY);

                        // Example: a finger that moves 6 pixels right and 4 up counts as a tap and
                        // opens the app. A move of 12 pixels on either axis counts as a drag and
                        // opens nothing.
                        if (Math.abs(Xdiff) < 10 && Math.abs(Ydiff) < 10) {
                            //Open the Application
                            SocketService.mSendSessionData = true;
                            Intent intent = new Intent(FloatingViewService.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            // Stopping the service triggers onDestroy, which removes the bubble
                            // once the app is open.
                            stopSelf();
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        //Calculate the X and Y coordinates of the view.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        // Example: starting at x 0, y 100, a drag of +30 and +20 pixels puts the
                        // bubble at x 30, y 120.
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);

                        mWindowManager.updateViewLayout(mFloatingView, params);
                        return true;
                }
                // Other actions, such as cancel, are not consumed.
                return false;
            }
        });
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFloatingView != null) {
            mWindowManager.removeView(mFloatingView);
        }
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
            myReceiver = null;
        }
        if (myConnectivityReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; that case is only logged.
                unregisterReceiver(myConnectivityReceiver);
                myConnectivityReceiver = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public class SpeedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a "speed" extra shows 0, which String.valueOf renders as "0.0".
            double val = intent.getDoubleExtra("speed", 0);
            mSpeedTv.setText(String.valueOf(val));
        }
    }
}
