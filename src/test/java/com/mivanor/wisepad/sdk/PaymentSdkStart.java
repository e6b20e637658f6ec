package com.mivanor.wisepad.sdk;

import android.content.Intent;
import android.widget.TextView;

import com.mivanor.wisepad.sdk.view.login.MSLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Start of the payment SDK: gateway stand-in on localhost, the SDK's login screen, then a login and a cash sale as another app asks for them. */
public class PaymentSdkStart extends GatewayJobTest {
    @Test public void start() throws Exception {
        MSLoginActivity login = Robolectric.buildActivity(MSLoginActivity.class).setup().get();
        System.out.println("Screen: " + ((TextView) login.findViewById(R.id.topbar_LBL_heading)).getText());
        System.out.println("Fields: merchant id, PIN; sign-in enabled=" + login.findViewById(R.id.login_BTN_signin).isEnabled());
        Intent r = runAction(new Intent("mswipe.wisepad.sdk.LoginAction").putExtra("username", "9876543210").putExtra("password", "123456"));
        System.out.println("Login: status=" + r.getBooleanExtra("status", false) + " reference=" + r.getStringExtra("Reference_Id"));
        Intent sale = runAction(new Intent("mswipe.wisepad.sdk.CashSaleAction").putExtra("username", "9876543210")
                .putExtra("password", "123456").putExtra("Amount", "100.00"));
        System.out.println("Cash sale: status=" + sale.getBooleanExtra("status", false) + " invoice=" + sale.getStringExtra("mInvoiceNo")
                + " voucher=" + sale.getStringExtra("mVoucherNo"));
    }
}
