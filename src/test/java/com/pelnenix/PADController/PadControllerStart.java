package com.pelnenix.PADController;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.UsbManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.PADController.stubs.BillingClient;
import com.pelnenix.PADController.stubs.PadUsbCable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/*
 * Starts the PAD controller (launcher activity and its service on TCP 8082) in Bluetooth mode (or
 * USB with -Dpad.mode=1) with the terminal stand-in on the link, prints its main screen, then lets
 * the example billing app ask for a card read and the sales of -Dpad.sales (CSVs split by ';'),
 * and the terminal print its POS test page.
 */
@RunWith(RobolectricTestRunner.class)
public class PadControllerStart extends PadLink {

    @Test
    @Config(shadows = PadUsbCable.class)
    public void start() throws Exception {
        int mode = Integer.getInteger("pad.mode", 2); // 1 USB, 2 Bluetooth
        if (mode == 1) {
            shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(PadUsbCable.device(), true);
            terminal = PadUsbCable.terminal();
        } else {
            shadowOf(socket).blockConnect();
        }
        start(mode);
        System.out.println("PAD controller main screen, linked to the terminal:");
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
        terminal.keypad.add("4111111111111111=2512101");
        BillingClient.request(1, "10000,4001");
        for (String sale : System.getProperty("pad.sales", "INV-1,4001,10000;INV-2,4001,2500").split(";")) {
            BillingClient.request(0x0997, sale); // one right after another
        }
        terminal.send(0x17, new byte[0], true); // the terminal's POS test print
        for (int i = 0; i < 200 && !terminal.paper.toString().contains("PRINTER OK"); i++) Thread.sleep(100);
        System.out.println("Terminal's paper:\n" + terminal.paper);
    }

    @Override
    void launched() {
        System.out.println("PAD controller main screen (connecting to the terminal):");
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
        if (terminal == null) shadowOf(socket).unblockConnect();
    }

    static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
