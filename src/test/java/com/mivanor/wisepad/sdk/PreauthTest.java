package com.mivanor.wisepad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivanor.standin.GatewayStandIn;
import com.mivanor.wisepad.sdk.data.LoginResponseData;
import com.mivanor.wisepad.sdk.data.PreauthTransactionDetailsResponsedata;

import org.junit.Test;

public class PreauthTest extends GatewayJobTest {

    @Test public void preauthSales() throws Exception {
        gateway.sales.add(GatewayStandIn.map("type", "PreAuth", "amount", "500.00", "last4", "1111", "stan", "90", "voucher", "30",
                "auth", "A90", "rrn", "634590", "date", GatewayStandIn.now("yyyy-MM-dd HH:mm:ss"), "merchant", "9876543210"));
        Result login = new Result();
        controller().authenticateMerchant("9876543210", "123456", login);
        LoginResponseData session = login.await();

        Result preauth = new Result();
        String today = GatewayStandIn.now("yyyy-MM-dd");
        controller().getPreauthSaleTrxDetails(session.getReferenceId(), session.getSessionTokeniser(), today, today, "9000000001", preauth);
        PreauthTransactionDetailsResponsedata data = preauth.await();
        assertTrue(data.getResponseFailureReason(), data.getResponseStatus());
        assertEquals(1, data.getPreauthTxtResultData().size());
        assertEquals("500.00", data.getPreauthTxtResultData().get(0).trxAmount);
    }
}
