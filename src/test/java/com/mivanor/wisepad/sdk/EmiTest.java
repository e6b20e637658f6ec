package com.mivanor.wisepad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivanor.wisepad.sdk.data.EMITransactionDetailsResponseData;
import com.mivanor.wisepad.sdk.data.LoginResponseData;

import org.junit.Test;

public class EmiTest extends GatewayJobTest {

    @Test public void emiPlans() throws Exception {
        Result login = new Result();
        controller().authenticateMerchant("9876543210", "123456", login);
        LoginResponseData session = login.await();

        Result emi = new Result();
        controller().getEMISaleTrxDetails(session.getReferenceId(), session.getSessionTokeniser(), "HDFC", "12000.00", emi);
        EMITransactionDetailsResponseData plans = emi.await();
        assertTrue(plans.getResponseFailureReason(), plans.getResponseStatus());
        assertEquals(3, plans.getEmiTxtArrayListData().size());
        assertEquals("6", plans.getEmiTxtArrayListData().get(1).emiTenure);
        assertEquals("2130.00", plans.getEmiTxtArrayListData().get(1).emiAmt);
    }
}
