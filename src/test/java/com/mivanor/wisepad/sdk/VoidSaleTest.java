package com.mivanor.wisepad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mivanor.standin.GatewayStandIn;
import com.mivanor.wisepad.sdk.data.CashSaleData;
import com.mivanor.wisepad.sdk.data.CashSaleTrxDetailsResponseData;
import com.mivanor.wisepad.sdk.data.LoginResponseData;
import com.mivanor.wisepad.sdk.data.OTPResponseData;
import com.mivanor.wisepad.sdk.data.TransactionDetailsResponseData;
import com.mivanor.wisepad.sdk.data.VoidTransactionResponseData;

import java.util.Map;

import org.junit.Test;

public class VoidSaleTest extends GatewayJobTest {

    @Test public void voidCardSale() throws Exception {
        Map<String, String> sale = cardSale("99.00");
        Intent result = runAction(new Intent("mswipe.wisepad.sdk.VoidSaleAction").putExtra("username", "9876543210").putExtra("password", "123456")
                .putExtra("Amount", "99.00").putExtra("Last4digits", "1111"));
        assertTrue(result.getStringExtra("errorMsg"), result.getBooleanExtra("status", false));
        assertEquals("true", sale.get("voided"));
    }

    /** A cash sale made through the SDK, found by its day (getCashSaleTrxDetails) and voided (processCashVoidTransaction). */
    @Test public void voidCashSale() throws Exception {
        runAction(new Intent("mswipe.wisepad.sdk.CashSaleAction").putExtra("username", "9876543210").putExtra("password", "123456")
                .putExtra("Amount", "150.00").putExtra("MobileNumber", "9000000001"));
        Result r = new Result();
        controller().authenticateMerchant("9876543210", "123456", r);
        LoginResponseData session = r.await();
        String ref = session.getReferenceId(), token = session.getSessionTokeniser(), today = GatewayStandIn.now("yyyy-MM-dd");
        controller().getCashSaleTrxDetails(ref, token, "", today, today, r = new Result());
        CashSaleTrxDetailsResponseData found = r.await();
        assertTrue(found.getResponseFailureReason(), found.getResponseStatus());
        CashSaleData cash = found.getCashSaleData().get(0);
        assertEquals("150.00", cash.trxAmount);

        controller().processCashVoidTransaction(ref, token, cash.trxDate, cash.invoiceNo, cash.trxAmount, r = new Result());
        VoidTransactionResponseData v = r.await();
        assertTrue(v.getResponseFailureReason(), v.getResponseStatus());
        controller().getCashSaleTrxDetails(ref, token, "", today, today, r = new Result());
        assertEquals("Transaction not found", r.<CashSaleTrxDetailsResponseData>await().getResponseFailureReason());
    }

    private VoidTransactionResponseData voidWithOtp(String ref, String token, TransactionDetailsResponseData trx, String otp) throws Exception {
        Result r = new Result();
        controller().processVoidTransactionWithOTP(ref, token, trx.getTrxDate(), trx.getTrxAmount(), trx.getCardLastFourDigits(), trx.getStanNo(),
                trx.getVoucherNo(), "", otp, r);
        return r.await();
    }

    /** Void with OTP through the controller: lookup, OTP sent, a wrong OTP refused, the right one voids. */
    @Test public void voidWithOtp() throws Exception {
        Map<String, String> sale = cardSale("99.00");
        Result r = new Result();
        controller().authenticateMerchant("9876543210", "123456", r);
        LoginResponseData session = r.await();
        String ref = session.getReferenceId(), token = session.getSessionTokeniser();
        controller().getCardSaleTrxDetailsForOTP(ref, token, GatewayStandIn.now("yyyy-M-d"), "99.00", "1111", r = new Result());
        TransactionDetailsResponseData trx = r.await();
        assertTrue(trx.getResponseFailureReason(), trx.getResponseStatus());
        controller().initiateVoidTransactionWithOTP(ref, token, r = new Result());
        assertTrue(r.<OTPResponseData>await().getResponseStatus());

        assertEquals("Invalid OTP", voidWithOtp(ref, token, trx, "000000").getResponseFailureReason());
        assertNull(sale.get("voided"));
        VoidTransactionResponseData v = voidWithOtp(ref, token, trx, gateway.otp);
        assertTrue(v.getResponseFailureReason(), v.getResponseStatus());
        assertEquals("true", sale.get("voided"));
    }
}
