package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;

public class ReceiptData implements Serializable
{
	public String bankName = "", merchantName = "", merchantAdd = "", dateTime = "", mId = "", tId = "", batchNo = "",
			invoiceNo = "", refNo = "", saleType = "", cardNo = "", trxType = "", cardType = "", expDate = "",
			emvSigExpDate = "", cardHolderName = "", currency = "", cashAmount = "", baseAmount = "", tipAmount = "",
			totalAmount = "", authCode = "", rrNo = "", certif = "", appId = "", appName = "", tvr = "", tsi = "",
			appVersion = "", isPinVarifed = "", stan = "", cardIssuer = "", emiPerMonthAmount = "", total_Pay_Amount = "",
			noOfEmi = "", interestRate = "", billNo = "", firstDigitsOfCard = "", isConvenceFeeEnable = "",
			voucherNo = "", trxDate = "", trxImgDate = "", chequeNo = "", chequeDate = "";
}
