package com.pelnenix.PADController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelnenix.PADController.stubs.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/* Job: billing requests over TCP 8082, carried to the terminal and back. */
@RunWith(RobolectricTestRunner.class)
public class PadBillingTest extends PadLink {

    @Test
    public void eachRequestIsAnsweredThroughTheTerminal() throws Exception {
        start(2);
        terminal.keypad.add("4111111111111111=2512101");
        assertEquals("1,4111111111111111=2512101", BillingClient.request(1, "10000,4001"));
        terminal.keypad.add("12500");
        assertEquals("1,12500", BillingClient.request(2, ""));
        terminal.keypad.add("2000");
        assertEquals("1,2000", BillingClient.request(8, ""));
        assertTrue(terminal.received.get(terminal.received.size() - 1).contains("Enter Cash Amt:"));
        terminal.keypad.add("INV-77");
        assertEquals("1,INV-77", BillingClient.request(3, "12500,4001"));
        assertEquals("1,", BillingClient.request(7, ""));
        assertEquals("1", BillingClient.request(4, new byte[]{0, 1, 0x12, 0, 0}));
        assertEquals("INV-77,APPROVED,12500,OFFLINE", BillingClient.request(0x0997, "INV-77,4001,12500"));
        assertTrue(terminal.received.contains("73 \0\u0012\0\u0011INV-77,4001,12500"));
        AppConsts.DEFAULT_TIMEOUT_CSV_RESPONSE = 20000; // a lost answer shows as the timeout's error
        try { // a sale right after a sale
            assertEquals("INV-78,APPROVED,300,OFFLINE", BillingClient.request(0x0997, "INV-78,4001,300"));
        } finally {
            AppConsts.DEFAULT_TIMEOUT_CSV_RESPONSE = 300000;
        }
    }

    @Test
    public void replyWithBadCrcGivesTheErrorAnswer() throws Exception {
        start(2);
        terminal.badCrc = true;
        terminal.keypad.add("4111111111111111=2512101");
        assertEquals("0,", BillingClient.request(1, "10000,4001"));
        AppConsts.DEFAULT_TIMEOUT_CSV_RESPONSE = 3000;
        try {
            assertEquals("INV-78,\"\",\"\",\"\",\"\",\"\",\"\",0,0,\"\",0,\"Failed To Process Transaction. Please Retry\"",
                    BillingClient.request(0x0997, "INV-78,4001,500"));
        } finally {
            AppConsts.DEFAULT_TIMEOUT_CSV_RESPONSE = 300000;
        }
    }
}
