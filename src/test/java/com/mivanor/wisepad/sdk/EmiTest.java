package com.mivanor.wisepad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mivanor.wisepad.sdk.data.CardSaleResponseData;
import com.mivanor.wisepad.sdk.data.EMITransactionDetailsResponseData;
import com.mivanor.wisepad.sdk.data.LoginResponseData;
import com.mivanor.wisepad.sdk.data.MSDataStore;

import org.junit.Test;

public class EmiTest extends GatewayJobTest {

    /** The EMI plans for an amount, then an EMI sale on one of them with the card reader. */
    @Test public void emiSale() throws Exception {
        Result r = new Result();
        controller().authenticateMerchant("9876543210", "123456", r);
        LoginResponseData session = r.await();

        controller().getEMISaleTrxDetails(session.getReferenceId(), session.getSessionTokeniser(), "HDFC", "12000.00", r = new Result());
        EMITransactionDetailsResponseData plans = r.await();
        assertTrue(plans.getResponseFailureReason(), plans.getResponseStatus());
        assertEquals(3, plans.getEmiTxtArrayListData().size());
        assertEquals("6", plans.getEmiTxtArrayListData().get(1).emiTenure);
        assertEquals("2130.00", plans.getEmiTxtArrayListData().get(1).emiAmt);

        // a sale refused before it goes out (no session) is answered once, even when a later sale ends
        java.util.List<MSDataStore> refusals = new java.util.ArrayList<MSDataStore>();
        controller().processEMISaleOnline(session.getReferenceId(), "", "12000.00", "0.00", "9000000001", "", "", "", false, false, "",
                "6", "", "", "", "", "", "", "", "", "", "", "", refusals::add);
        waitFor(() -> !refusals.isEmpty());
        assertFalse(refusals.get(0).getResponseStatus());

        readCard("12000.00");
        controller().processEMISaleOnline(session.getReferenceId(), session.getSessionTokeniser(), "12000.00", "0.00", "9000000001", "", "", "", false, false, "",
                plans.getEmiTxtArrayListData().get(1).emiTenure, "", "", "", "", "", "", "", "", "", "", "", r = new Result());
        CardSaleResponseData sale = r.await();
        assertTrue(sale.getResponseFailureReason(), sale.getResponseStatus());
        assertEquals("12000.00", gateway.sales.get(0).get("amount"));
        assertEquals("6", gateway.sales.get(0).get("emi"));
        assertEquals(1, refusals.size());
    }
}
