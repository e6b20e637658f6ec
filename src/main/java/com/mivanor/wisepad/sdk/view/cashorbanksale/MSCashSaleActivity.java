/*
 * Launch point for a cash or bank sale: copies the sale fields from the launching Intent into
 * saleDetails, with missing strings turned into empty strings. The "mIsBankSale" extra decides
 * whether the bank or the cash request is sent from onCreate. The parent class's listener delivers
 * the outcome, and the back key ends the activity as cancelled.
 */
package com.mivanor.wisepad.sdk.view.cashorbanksale;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.mivanor.wisepad.sdk.R;
import com.mivanor.wisepad.sdk.data.TransactionData2;

public class MSCashSaleActivity extends CashOrBankSaleActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Call super, which shows the progress dialog
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which has already shown the progress dialog.
        setContentView(R.layout.ms_layout_apkkit_dummy);

        // This value is overwritten a few lines below by the "mIsBankSale" extra.
        isBankSale = getIntent().getBooleanExtra("isBankSale", false);

        // A fresh object on each create, read by the parent's submit methods and by its success
        // result.
        saleDetails = new TransactionData2();

        // Because this assignment comes last, "mIsBankSale" alone picks the branch and the success
        // title.
        isBankSale = getIntent().getBooleanExtra("mIsBankSale", false);

        if(isBankSale){
            // Extras are mapped to fields by key as they stand, for example "mailId" into
            // invoiceNumber; a null string becomes "", so none of these fields is passed as null.
            saleDetails.amount              = getIntent().getStringExtra("amount") == null ? "" : getIntent().getStringExtra("amount");
            saleDetails.totalAmount         = getIntent().getStringExtra("amount") == null ? "" : getIntent().getStringExtra("amount");
            saleDetails.invoiceNumber       = getIntent().getStringExtra("mailId") == null ? "" : getIntent().getStringExtra("mailId");
            saleDetails.referenceNumber     = getIntent().getStringExtra("mobileNumber") == null ? "" : getIntent().getStringExtra("mobileNumber");
            saleDetails.merchantId          = getIntent().getStringExtra("notes") == null ? "" : getIntent().getStringExtra("notes");
            saleDetails.authCode            = getIntent().getStringExtra("reciept") == null ? "" : getIntent().getStringExtra("reciept");
            // Only the bank branch fills retrievalReferenceNumber and maskedCardNumber, which only
            // submitBankSale sends.
            saleDetails.retrievalReferenceNumber = getIntent().getStringExtra("cheque") == null ? "" : getIntent().getStringExtra("cheque");
            saleDetails.maskedCardNumber    = getIntent().getStringExtra("formatedDate") == null ? "" : getIntent().getStringExtra("formatedDate");
            // Set in both branches, but neither submit call passes voided to the controller.
            saleDetails.voided              = getIntent().getBooleanExtra("isSignatureRequired", false);

            // The request goes out during onCreate; the activity then waits for the listener to
            // finish it.
            submitBankSale();

        } else {
            saleDetails.amount              = getIntent().getStringExtra("amount") == null ? "" : getIntent().getStringExtra("amount");
            saleDetails.totalAmount         = getIntent().getStringExtra("amount") == null ? "" : getIntent().getStringExtra("amount");
            saleDetails.invoiceNumber       = getIntent().getStringExtra("mailId") == null ? "" : getIntent().getStringExtra("mailId");
            saleDetails.referenceNumber     = getIntent().getStringExtra("mobileNumber") == null ? "" : getIntent().getStringExtra("mobileNumber");
            saleDetails.merchantId          = getIntent().getStringExtra("notes") == null ? "" : getIntent().getStringExtra("notes");
            saleDetails.authCode            = getIntent().getStringExtra("reciept") == null ? "" : getIntent().getStringExtra("reciept");
            saleDetails.voided              = getIntent().getBooleanExtra("isSignatureRequired", false);

            submitCashSale();
        }
    }

    /**
     * Back ends the activity with RESULT_CANCELED and the transaction_cancel text without waiting
     * for a pending reply; other keys get default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back Key Was pressed 
        if( keyCode == KeyEvent.KEYCODE_BACK ) {

            // Notify the caller of the cancellation
            Intent returnIntent = new Intent();

            returnIntent.putExtra("status", false);
            returnIntent.putExtra("errMsg",  getString(R.string.transaction_cancel));
            returnIntent.putExtra("statusMessage",  getString(R.string.transaction_cancel));

            setResult(RESULT_CANCELED, returnIntent);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
