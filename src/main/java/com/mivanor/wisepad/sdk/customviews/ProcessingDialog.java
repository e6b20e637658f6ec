/*
 * Non-cancelable dialog that shows a title, a message and the animated step indicator. The message
 * is the processing string resource unless one is passed in. onCreate fills both labels and sizes
 * the window to full width, show starts the indicator, and dismiss and hide stop it.
 */
package com.mivanor.wisepad.sdk.customviews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.mivanor.wisepad.sdk.R;

public class ProcessingDialog extends Dialog {
    private CustomSDKProgressAnimView progressView;
    private TextView titleView;
    String message;
    String title = "";

    public ProcessingDialog(Context context, String title) {
        super(context, R.style.StyleCustomProgressDlg_white);
        this.title = title;
        message = context.getResources().getString(R.string.processing);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public ProcessingDialog(Context context, String title, String message) {
        super(context, R.style.StyleCustomProgressDlg_white);
        this.title = title;
        this.message = message;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_dialog_processing);
        progressView = findViewById(R.id.progess_dlg_CPA_processing);
        titleView = findViewById(R.id.progess_dlg_TXT_title);
        ((TextView) findViewById(R.id.progess_dlg_LBL_processing)).setText(message);
        titleView.setText(title);
        // Back presses cannot close it, so code must call dismiss or hide.
        this.setCancelable(false);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Keeping the text in message lets onCreate apply it if the label cannot be found yet.
     */
    public void setMessage(String msg) {
        message = msg;
        TextView lbl = (TextView) findViewById(R.id.progess_dlg_LBL_processing);
        if (lbl != null) lbl.setText(msg);
    }

    @Override
    public void show() {
        // On the first show, super.show runs onCreate, so progressView is assigned before start2
        // is called.
        super.show();
        progressView.start2();
    }

    @Override
    public void dismiss() {
        // The null check covers a dismiss before the first show, when onCreate has not yet
        // assigned progressView.
        if (progressView != null) progressView.stop();
        super.dismiss();
    }

    @Override
    public void hide() {
        if (progressView != null) progressView.stop();
        super.hide();
    }
}
