package com.pelnenix.PADController;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.PADController.stubs.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/*
 * Starts the PAD controller (launcher activity and its service on TCP 8082) in Bluetooth mode with
 * the terminal stand-in on the link, prints its main screen, then lets the example billing app
 * ask for a card read and a sale.
 */
@RunWith(RobolectricTestRunner.class)
public class PadControllerStart extends PadLink {

    @Test
    public void start() throws Exception {
        shadowOf(socket).blockConnect();
        start(2);
        System.out.println("PAD controller main screen, linked to the terminal:");
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
        terminal.keypad.add("4111111111111111=2512101");
        BillingClient.request(1, "10000,4001");
        BillingClient.request(0x0997, "INV-1,4001,10000");
    }

    @Override
    void launched() {
        System.out.println("PAD controller main screen (connecting to the terminal):");
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
        shadowOf(socket).unblockConnect();
    }

    static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
