package com.pelnenix.PADController;

import static org.junit.Assert.assertEquals;

import com.pelnenix.PADController.stubs.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/* Job: billing requests over TCP 8082, carried to the terminal and back. */
@RunWith(RobolectricTestRunner.class)
public class PadBillingTest extends PadLink {

    @Test
    public void cardReadReturnsTheSwipedTrack() throws Exception {
        start(2);
        terminal.keypad.add("4111111111111111=2512101");
        assertEquals("1,4111111111111111=2512101", BillingClient.request(1, "10000,4001"));
    }
}
