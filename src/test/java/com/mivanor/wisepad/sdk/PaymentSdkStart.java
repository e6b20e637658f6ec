package com.mivanor.wisepad.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.bbpos.bbdevice.BBDeviceController;
import com.mivanor.wisepad.sdk.view.lasttransaction.MSLastTransactionActivity;
import com.mivanor.wisepad.sdk.view.login.MSLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Start of the payment SDK: gateway stand-in on localhost, the SDK's login screen, then the actions another app asks
 * MSAPKHandlerActivity for (-Dsdk.actions, default LoginAction,CashSaleAction), each as merchant 9876543210 / 123456 for
 * 100.00 with the extras of -Dsdk.extras (name=value,...; true and false go as booleans), the reader holding the card
 * -Dsdk.card; prints what the calling app gets back.
 */
public class PaymentSdkStart extends GatewayJobTest {
    @Test public void start() throws Exception {
        MSLoginActivity login = Robolectric.buildActivity(MSLoginActivity.class).setup().get();
        System.out.println("Screen: " + ((TextView) login.findViewById(R.id.topbar_LBL_heading)).getText());
        System.out.println("Fields: merchant id, PIN; sign-in enabled=" + login.findViewById(R.id.login_BTN_signin).isEnabled());
        BBDeviceController.insertedCard = BBDeviceController.testCard(System.getProperty("sdk.card", "4111111111111111"));
        for (String action : System.getProperty("sdk.actions", "LoginAction,CashSaleAction").split(",")) {
            Intent ask = new Intent("mswipe.wisepad.sdk." + action).putExtra("username", "9876543210").putExtra("password", "123456").putExtra("Amount", "100.00");
            for (String extra : System.getProperty("sdk.extras", "").split(",")) {
                String[] kv = extra.split("=", 2);
                if (kv.length < 2) continue;
                if (kv[1].equals("true") || kv[1].equals("false")) ask.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
                else ask.putExtra(kv[0], kv[1]);
            }
            Bundle answer = runAction(ask).getExtras();
            StringBuilder text = new StringBuilder(action + ":");
            for (String key : answer == null ? new java.util.TreeSet<String>() : new java.util.TreeSet<String>(answer.keySet())) {
                text.append(' ').append(key).append('=').append(answer.get(key));
            }
            System.out.println(text);
        }
    }

    /** The cash receipt is signed and sent and a void's details taken with Next (as in the tests); the last transaction's screen is printed and closed with its Done. */
    @Override protected void onScreen(Activity screen) throws InterruptedException {
        super.onScreen(screen);
        if (!(screen instanceof MSLastTransactionActivity)) return;
        TextView amount = screen.findViewById(R.id.lasttxstatus_TXT_totalamount);
        waitFor(() -> amount.getText().length() > 0);
        System.out.println("Last transaction screen: amount " + amount.getText() + ", status " + ((TextView) screen.findViewById(R.id.lasttxstatus_TXT_status)).getText()
                + ", notes '" + ((TextView) screen.findViewById(R.id.lasttxstatus_TXT_notes)).getText() + "'");
        screen.findViewById(R.id.lasttxstatus_BTN_done).performClick();
    }
}
