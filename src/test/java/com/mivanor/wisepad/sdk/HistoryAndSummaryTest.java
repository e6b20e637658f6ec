package com.mivanor.wisepad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mivanor.standin.GatewayStandIn;
import com.mivanor.wisepad.sdk.data.BankHistoryDetailsResponseData;
import com.mivanor.wisepad.sdk.data.BankSummaryDetailsResponseData;
import com.mivanor.wisepad.sdk.data.CardHistoryDetailsResponseData;
import com.mivanor.wisepad.sdk.data.CardSummaryDetailsResponseData;
import com.mivanor.wisepad.sdk.data.CashHistoryDetailsResponseData;
import com.mivanor.wisepad.sdk.data.CashSummaryDetailsResponseData;
import com.mivanor.wisepad.sdk.data.LoginResponseData;

import org.junit.Test;

public class HistoryAndSummaryTest extends GatewayJobTest {

    private LoginResponseData login() throws Exception {
        Result login = new Result();
        controller().authenticateMerchant("9876543210", "123456", login);
        return login.await();
    }

    @Test public void cardHistoryAndSummary() throws Exception {
        java.util.Map<String, String> sale = cardSale("99.00");
        String today = GatewayStandIn.now("yyyy-MM-dd");
        LoginResponseData session = login();

        Result history = new Result();
        controller().getCardHistory(session.getReferenceId(), session.getSessionTokeniser(), history);
        CardHistoryDetailsResponseData h = history.await();
        assertTrue(h.getResponseFailureReason(), h.getResponseStatus());
        assertTrue(h.getCardHistoryResultData(), h.getCardHistoryResultData().contains("<TrxAmount>99.00</TrxAmount><TrxType>VISA</TrxType><TrxNotes>order 7</TrxNotes>"
                + "<MerchantInvoice></MerchantInvoice><StanNo>" + sale.get("stan") + "</StanNo><VoucherNo>" + sale.get("voucher") + "</VoucherNo><AuthNo>"
                + sale.get("auth") + "</AuthNo><RRNo>" + sale.get("rrn") + "</RRNo><TrxStatus>Approved</TrxStatus>"));

        Result summary = new Result();
        controller().getCardSummary(session.getReferenceId(), session.getSessionTokeniser(), today, summary);
        CardSummaryDetailsResponseData s = summary.await();
        assertTrue(s.getResponseFailureReason(), s.getResponseStatus());
        assertEquals("99.00", s.getCardSaleAmount());
        assertEquals("1", s.getCardSaleCount());
        assertEquals("0", s.getVoidSaleCount());
    }

    /** A cash sale and a cheque sale made through the SDK show in the cash and in the bank history and summary. */
    @Test public void cashAndBankHistoryAndSummary() throws Exception {
        runAction(new Intent("mswipe.wisepad.sdk.CashSaleAction").putExtra("username", "9876543210").putExtra("password", "123456")
                .putExtra("Amount", "150.00").putExtra("MobileNumber", "9000000001"));
        runAction(new Intent("mswipe.wisepad.sdk.BankSaleAction").putExtra("username", "9876543210").putExtra("password", "123456")
                .putExtra("Amount", "80.00").putExtra("MobileNumber", "9000000001").putExtra("Cheque", "004512").putExtra("FormatedDate", "2026-12-10"));
        LoginResponseData session = login();
        String ref = session.getReferenceId(), token = session.getSessionTokeniser(), today = GatewayStandIn.now("yyyy-MM-dd");

        Result r = new Result();
        controller().getCashHistory(ref, token, r);
        String cash = r.<CashHistoryDetailsResponseData>await().getCashHistoryResultData();
        assertTrue(cash, cash.contains("<TrxAmount>150.00</TrxAmount><TrxType>Cash</TrxType>") && !cash.contains("80.00"));
        controller().getCashSummary(ref, token, today, r = new Result());
        assertEquals("150.00", r.<CashSummaryDetailsResponseData>await().getCashSaleAmount());

        controller().getBankHistory(ref, token, r = new Result());
        String bank = r.<BankHistoryDetailsResponseData>await().getBankHistoryResultData();
        assertTrue(bank, bank.contains("<TrxAmount>80.00</TrxAmount>") && bank.contains("<ChequeNo>004512</ChequeNo>") && !bank.contains("150.00"));
        controller().getBankSummary(ref, token, today, r = new Result());
        BankSummaryDetailsResponseData s = r.await();
        assertEquals("80.00", s.getBankSaleAmount());
        assertEquals("1", s.getBankSaleCount());
    }
}
