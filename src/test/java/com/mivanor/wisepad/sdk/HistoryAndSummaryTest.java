package com.mivanor.wisepad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivanor.standin.GatewayStandIn;
import com.mivanor.wisepad.sdk.data.CardHistoryDetailsResponseData;
import com.mivanor.wisepad.sdk.data.CardSummaryDetailsResponseData;
import com.mivanor.wisepad.sdk.data.LoginResponseData;

import org.junit.Test;

public class HistoryAndSummaryTest extends GatewayJobTest {

    @Test public void cardHistoryAndSummary() throws Exception {
        String today = GatewayStandIn.now("yyyy-MM-dd");
        gateway.sales.add(GatewayStandIn.map("type", "Card", "amount", "99.00", "last4", "1111", "stan", "77", "voucher", "12",
                "auth", "A77", "rrn", "634577", "date", today + " 10:00:00", "merchant", "9876543210"));
        gateway.sales.add(GatewayStandIn.map("type", "Card", "amount", "1.00", "last4", "4444", "stan", "78", "voucher", "13",
                "auth", "A78", "rrn", "634578", "date", today + " 11:00:00", "merchant", "9876543210", "voided", "true"));
        Result login = new Result();
        controller().authenticateMerchant("9876543210", "123456", login);
        LoginResponseData session = login.await();

        Result history = new Result();
        controller().getCardHistory(session.getReferenceId(), session.getSessionTokeniser(), history);
        CardHistoryDetailsResponseData h = history.await();
        assertTrue(h.getResponseFailureReason(), h.getResponseStatus());
        assertTrue(h.getCardHistoryResultData(), h.getCardHistoryResultData().contains("<TrxAmount>99.00</TrxAmount>"));

        Result summary = new Result();
        controller().getCardSummary(session.getReferenceId(), session.getSessionTokeniser(), today, summary);
        CardSummaryDetailsResponseData s = summary.await();
        assertTrue(s.getResponseFailureReason(), s.getResponseStatus());
        assertEquals("99.00", s.getCardSaleAmount());
        assertEquals("1", s.getVoidSaleCount());
    }
}
