package com.mivanor.wisepad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivanor.standin.GatewayStandIn;
import com.mivanor.wisepad.sdk.data.CardSaleResponseData;
import com.mivanor.wisepad.sdk.data.LoginResponseData;
import com.mivanor.wisepad.sdk.data.PreAuthData;
import com.mivanor.wisepad.sdk.data.PreauthTransactionDetailsResponsedata;
import com.mivanor.wisepad.sdk.data.VoidTransactionResponseData;

import org.junit.Test;

public class PreauthTest extends GatewayJobTest {

    /** A pre-auth sale with the card reader, the pre-auth sales lookup, then the pre-auth void (processPreauthVoidTransaction). */
    @Test public void preauthSaleAndVoid() throws Exception {
        Result r = new Result();
        controller().authenticateMerchant("9876543210", "123456", r);
        LoginResponseData session = r.await();

        readCard("500.00");
        controller().processPreauthSaleOnline(session.getReferenceId(), session.getSessionTokeniser(), "500.00", "0.00", "9000000001", "", "", "", false, false, "",
                "", "", "", "", "", "", "", "", "", "", r = new Result());
        CardSaleResponseData sale = r.await();
        assertTrue(sale.getResponseFailureReason(), sale.getResponseStatus());

        String today = GatewayStandIn.now("yyyy-MM-dd");
        controller().getPreauthSaleTrxDetails(session.getReferenceId(), session.getSessionTokeniser(), today, today, "9000000001", r = new Result());
        PreauthTransactionDetailsResponsedata data = r.await();
        assertTrue(data.getResponseFailureReason(), data.getResponseStatus());
        assertEquals(1, data.getPreauthTxtResultData().size());
        PreAuthData found = data.getPreauthTxtResultData().get(0);
        assertEquals("500.00", found.trxAmount);

        // arguments in the order the void screen passes them (date, amount, last 4 digits, stan)
        controller().processPreauthVoidTransaction(session.getReferenceId(), session.getSessionTokeniser(), found.trxDate, found.trxAmount,
                found.cardLastFourDigits, found.stanNo, "", "", r = new Result());
        VoidTransactionResponseData v = r.await();
        assertTrue(v.getResponseFailureReason(), v.getResponseStatus());
        assertEquals("VISA", v.getCardType());

        // an app's own pre-auth (processCardSaleOnlineForApps, with the sale's data it made) goes out as a pre-auth, not as a sale
        controller().processCardSaleOnlineForApps(session.getReferenceId(), session.getSessionTokeniser(), "", false, "<zz><i>750.00</i></zz>", "750.00",
                false, false, true, r = new Result());
        r.await();
        assertEquals("wm55", gateway.requests.get(gateway.requests.size() - 1).get("act"));
    }
}
