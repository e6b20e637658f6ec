package com.pelnenix.PADController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.pelnenix.PADController.stubs.BillingClient;
import com.pelnenix.PADController.stubs.PadUsbCable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/* Job: printing (test print 0x08, formatted print 0x15, the terminal's print dump 0x16 and POS test print 0x17, over Bluetooth and USB). */
@RunWith(RobolectricTestRunner.class)
public class PadPrintTest extends PadLink {

    @Test
    public void printsReachTheTerminal() throws Exception {
        start(2);
        activity.findViewById(R.id.test_print).performClick();
        for (int i = 0; i < 100 && !ShadowToast.getTextOfLatestToast().startsWith("Test Printing"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Test Printing Successful", ShadowToast.getTextOfLatestToast());
        assertTrue(terminal.paper.toString().startsWith("PLUTUS CREDIT/DEBIT APP                         (c) PINE LABS"));

        assertEquals("1", BillingClient.request(6, "THANK YOU\nVISIT AGAIN\n"));
        assertTrue(terminal.paper.toString().endsWith("THANK YOU\nVISIT AGAIN\n"));

        String text = "SALE\nAMOUNT: 125.00\nAPPROVED\n";
        terminal.paper.setLength(0);
        terminal.send(0x16, printDump(text), true);
        waitFor("96 \u0001");
        assertEquals(text + "\n[cut]\n", terminal.paper.substring(terminal.paper.indexOf("SALE")));

        terminal.send(0x17, new byte[0], true);
        waitFor("97 \u0001");
        assertTrue(terminal.paper.toString().contains("* PRINTER OK *"));
    }

    @Test
    @Config(shadows = PadUsbCable.class)
    public void printsOverUsb() throws Exception {
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(PadUsbCable.device(), true);
        terminal = PadUsbCable.terminal();
        start(1);
        terminal.send(0x17, new byte[0], true);
        waitFor("97 \u0001");
        assertTrue(terminal.paper.toString().contains("* PRINTER OK *"));
    }

    /* A print dump: mode, 4 header bytes, tag 02 (text) holding sub-tag 01 (24 columns). */
    static byte[] printDump(String text) {
        int n = text.length();
        byte[] d = new byte[n + 11];
        d[0] = 1;
        d[1] = (byte) 0xA0;
        d[5] = 2;
        d[7] = (byte) (n + 3);
        d[8] = 1;
        d[10] = (byte) n;
        System.arraycopy(text.getBytes(), 0, d, 11, n);
        return d;
    }

    void waitFor(String frame) throws InterruptedException {
        for (int i = 0; i < 200 && !terminal.received.contains(frame); i++) Thread.sleep(100);
        assertTrue(terminal.received.toString(), terminal.received.contains(frame));
    }
}
