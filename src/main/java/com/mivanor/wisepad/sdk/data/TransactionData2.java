/*
 * Holds the outcome of one card transaction (amounts, card, response and receipt details) as 27
 * public strings and 2 booleans, and moves it across Android process or component boundaries as a
 * Parcelable. writeToParcel writes all 29 fields in declaration order, and CREATOR's
 * readFromParcel reads them back in exactly that order into a new instance. The two sides share no
 * state, so the field order they both hard-code is the only contract between them. A field added
 * to or moved in one method but not the other shifts every later value into the wrong field.
 */
package com.mivanor.wisepad.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TransactionData2 implements Parcelable {
    /**
     * Amount-like fields start as the text "0.00" and the others as empty strings, but only on
     * instances built with the constructor; after unparcelling, each field holds whatever was
     * written, including null if a null string was parcelled.
     */
    public String amount = "0.00";
    public String cashbackAmount = "0.00";
    public String tipAmount = "0.00";
    public String totalAmount = "0.00";
    public String authCode = "";
    public String referenceNumber = "";
    public String invoiceNumber = "";
    public String merchantId = "";
    /**
     * Kept as a boolean in memory but parcelled as an int, like voided.
     */
    public boolean signatureCaptured = false;
    public String terminalId = "";
    public String currencyCode = "";
    public String description = "";
    public String surchargeAmount = "0.00";
    public String balanceAmount = "0.00";
    public String transactionNote = "";
    public String discountAmount = "0.00";
    public String cardHolderName = "";
    public String maskedCardNumber = "";
    public String expiryDate = "";
    public String cardType = "";
    public String responseCode = "";
    public String responseMessage = "";
    public String batchNumber = "";
    public String stanNumber = "";
    public String retrievalReferenceNumber = "";
    public boolean voided = false;
    public String accountType = "";
    public String dateTime = "";
    public String receiptFooter = "";

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the wire format: readFromParcel must read the same 29 values in this same
        // sequence.
        dest.writeString(amount);
        dest.writeString(cashbackAmount);
        dest.writeString(tipAmount);
        dest.writeString(totalAmount);
        dest.writeString(authCode);
        dest.writeString(referenceNumber);
        dest.writeString(invoiceNumber);
        dest.writeString(merchantId);
        // Encoded as 1 for true and 0 for false; the reader treats any nonzero int as true.
        dest.writeInt(signatureCaptured ? 1 : 0);
        dest.writeString(terminalId);
        dest.writeString(currencyCode);
        dest.writeString(description);
        dest.writeString(surchargeAmount);
        dest.writeString(balanceAmount);
        dest.writeString(transactionNote);
        dest.writeString(discountAmount);
        dest.writeString(cardHolderName);
        dest.writeString(maskedCardNumber);
        dest.writeString(expiryDate);
        dest.writeString(cardType);
        dest.writeString(responseCode);
        dest.writeString(responseMessage);
        dest.writeString(batchNumber);
        dest.writeString(stanNumber);
        dest.writeString(retrievalReferenceNumber);
        dest.writeInt(voided ? 1 : 0);
        dest.writeString(accountType);
        dest.writeString(dateTime);
        dest.writeString(receiptFooter);
    }

    /**
     * Android locates this static field by the name CREATOR when rebuilding a TransactionData2
     * from a Parcel; both overrides just delegate to the helper methods below.
     */
    public static final Creator<TransactionData2> CREATOR = new Creator<TransactionData2>() {
        @Override
        public TransactionData2 createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public TransactionData2[] newArray(int size) {
            return createArray(size);
        }

        // Starts from a default-constructed object, then overwrites every field, so none of the
        // field initialisers survive an unparcel. Each read must mirror the matching write; for
        // example, amount is read first because writeToParcel wrote it first.
        public TransactionData2 readFromParcel(Parcel in) {
            TransactionData2 transactionData = new TransactionData2();
            transactionData.amount = in.readString();
            transactionData.cashbackAmount = in.readString();
            transactionData.tipAmount = in.readString();
            transactionData.totalAmount = in.readString();
            transactionData.authCode = in.readString();
            transactionData.referenceNumber = in.readString();
            transactionData.invoiceNumber = in.readString();
            transactionData.merchantId = in.readString();
            // Any nonzero int reads as true, so a written 1 round-trips to true and 0 to false.
            transactionData.signatureCaptured = in.readInt() != 0;
            transactionData.terminalId = in.readString();
            transactionData.currencyCode = in.readString();
            transactionData.description = in.readString();
            transactionData.surchargeAmount = in.readString();
            transactionData.balanceAmount = in.readString();
            transactionData.transactionNote = in.readString();
            transactionData.discountAmount = in.readString();
            transactionData.cardHolderName = in.readString();
            transactionData.maskedCardNumber = in.readString();
            transactionData.expiryDate = in.readString();
            transactionData.cardType = in.readString();
            transactionData.responseCode = in.readString();
            transactionData.responseMessage = in.readString();
            transactionData.batchNumber = in.readString();
            transactionData.stanNumber = in.readString();
            transactionData.retrievalReferenceNumber = in.readString();
            transactionData.voided = in.readInt() != 0;
            transactionData.accountType = in.readString();
            transactionData.dateTime = in.readString();
            transactionData.receiptFooter = in.readString();
            return transactionData;
        }

        // The returned array holds size null slots; Android fills them itself when unparcelling
        // arrays.
        public TransactionData2[] createArray(int size) {
            return new TransactionData2[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor or other special Parcel content.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
