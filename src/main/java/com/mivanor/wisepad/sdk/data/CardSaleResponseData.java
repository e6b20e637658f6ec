/*
 * Result of a card sale. It extends CardData, so one object carries both the card fields and the
 * sale fields, such as auth code, reference, batch, voucher and amount. Every String starts empty
 * and the receipt object starts as a new ReceiptData, so no getter returns null unless a setter
 * was given null. No value is parsed or validated, so amounts and dates stay in whatever String
 * form the caller set.
 */
package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;

public class CardSaleResponseData extends CardData implements Serializable {

    private String cardSaleApprovedMessage = "", emvCardExpdate="", switchCardType="", standId = "";
    /**
     * rrno is read and written through getRRNO and setRRNO, and tid and mid through getTID,
     * setTID, getMID and setMID.
     */
    private String authCode = "", rrno = "", date = "", tid = "", mid = "";
    private String batchNo = "";
    private String voucherNo = "";
    private String cardType="";
    /**
     * receiptEnabledForAutoVoid is kept as a String, unlike the boolean isAutoVoid. The fo39Tag
     * field is reached through getFO39Tag and setFO39Tag.
     */
    private String  fo39Tag = "", receiptEnabledForAutoVoid= "", trxAmount="";
    /**
     * Both flags start false. Their accessors are spelled getIsAutoVoid/setISAutoVoid and
     * getIsPreAuthSale/setIsPreAuthSale, not in the usual isX form.
     */
    private boolean isAutoVoid = false, isPreAuthSale = false;
    /**
     * strReceiptData and the receiptData object are stored separately, and setting one does not
     * update the other.
     */
    private String strReceiptData = "", mCardTicketNo="", mCardBalanceAmount="";

	/**
	 * Created up front so getReceiptData is non-null on a new instance. setReceiptData replaces
	 * this reference rather than copying into it.
	 */
	private ReceiptData receiptData = new ReceiptData();

    public  String getFO39Tag() {
        return fo39Tag;
    }

    public  void setFO39Tag(String fo39tag) {
        this.fo39Tag = fo39tag;
    }

    public String getmCardTicketNo() {
        return mCardTicketNo;
    }

    public void setmCardTicketNo(String mCardTicketNo) {
        this.mCardTicketNo = mCardTicketNo;
    }

    public String getmCardBalanceAmount() {
        return mCardBalanceAmount;
    }

    public void setmCardBalanceAmount(String mCardBalanceAmount) {
        this.mCardBalanceAmount = mCardBalanceAmount;
    }

    public String getStrReceiptData() {
        return strReceiptData;
    }

    public void setStrReceiptData(String strReceiptData) {
        this.strReceiptData = strReceiptData;
    }

    public ReceiptData getReceiptData() {
        return receiptData;
    }

    public void setReceiptData(ReceiptData receiptData) {
        this.receiptData = receiptData;
    }

    public boolean getIsAutoVoid() {
        return isAutoVoid;
    }

    public void setISAutoVoid(boolean isAutoVoid) {
        this.isAutoVoid = isAutoVoid;
    }

    public boolean getIsPreAuthSale() {
        return isPreAuthSale;
    }

    public void setIsPreAuthSale(boolean isPreAuthSale) {
        this.isPreAuthSale = isPreAuthSale;
    }

    public String getTrxAmount() {
        return trxAmount;
    }

    public void setTrxAmount(String trxamt) {
        this.trxAmount = trxamt;
    }

    public String getCardSaleApprovedMessage() {
        return cardSaleApprovedMessage;
    }

    public void setCardSaleApprovedMessage(String cardSaleApprovedMessage) {
        this.cardSaleApprovedMessage = cardSaleApprovedMessage;
    }

    public String getTID() {
        return tid;
    }

    public void setTID(String tid) {
        this.tid = tid;
    }

    public String getMID() {
        return mid;
    }

    public void setMID(String mid) {
        this.mid = mid;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getVoucherNo() {
        return voucherNo;
    }

    public void setVoucherNo(String voucherNo) {
        this.voucherNo = voucherNo;
    }
    public String getReceiptEnabledForAutoVoid() {
        return receiptEnabledForAutoVoid;
    }

    public void setReceiptEnabledForAutoVoid(String receiptEnabledForAutoVoid) {
        this.receiptEnabledForAutoVoid = receiptEnabledForAutoVoid;
    }
    public String getEmvCardExpdate() {
        return emvCardExpdate;
    }

    public void setEmvCardExpdate(String emvCardExpdate) {
        this.emvCardExpdate = emvCardExpdate;
    }
    public String getSwitchCardType() {
        return switchCardType;
    }

    public void setSwitchCardType(String switchCardType) {
        this.switchCardType = switchCardType;
    }

    public String getStandId() {
        return standId;
    }

    public void setStandId(String standId) {
        this.standId = standId;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getRRNO() {
        return rrno;
    }

    public void setRRNO(String rrno) {
        this.rrno = rrno;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * cardType is separate from switchCardType and from the inherited scheme result, and each one
     * is set on its own.
     */
    public String getCardType() {
        return cardType;
    }
    public void setCardType(String cardType) {
        this.cardType = cardType;
    }
}
