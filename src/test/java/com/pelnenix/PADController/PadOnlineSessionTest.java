package com.pelnenix.PADController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelnenix.PADController.stubs.BillingClient;
import com.pelnenix.PADController.stubs.PadHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;

/* Job: the online session the terminal opens through the PAD controller to its host. */
@RunWith(RobolectricTestRunner.class)
public class PadOnlineSessionTest extends PadLink {

    @Test
    public void terminalReachesItsHostForABillingRequest() throws Exception {
        PadHost host = new PadHost();
        host.start();
        start(2);
        terminal.hostIp = InetAddress.getLoopbackAddress().getHostAddress();
        terminal.hostPort = host.port();
        assertEquals("INV-9,APPROVED,700,AUTH 1 INV-9,4001,700", BillingClient.request(0x0997, "INV-9,4001,700"));
        assertTrue(terminal.received.toString(), terminal.received.get(1).startsWith("8C \0"));
        assertTrue(terminal.received.contains("8D \0"));
        host.server.close();
    }
}
