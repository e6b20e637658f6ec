/*
 * Checks a card sale by invoice number with a JSON POST and reports the outcome to a listener on
 * the main thread. submitVerification stores the invoice number and credentials, then starts the
 * request. The HttpTask base calls onResult with the raw reply, and parseVerificationData copies
 * each known key from it into the instance fields. onResult then builds an
 * InvoiceTransactionDetailsResponseData from those fields. The invoice number and listener set
 * before the call are what onResult reads, so submitVerification must run first.
 */
package com.mivanor.wisepad.sdk.manager.transaction;

import android.content.Context;
import android.os.Handler;

import com.mivanor.sdk.network.HttpTask;
import com.mivanor.wisepad.sdk.data.AppConfig;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.InvoiceTransactionDetailsResponseData;
import com.mivanor.wisepad.sdk.dialog.WisepadUtils;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.mivanor.wisepad.sdk.manager.transaction.CardTransactionManager.TransactionType;

import java.util.HashMap;

import org.json.JSONObject;

public class InvoiceVerificationRequest extends HttpTask {

	private MSWisepadControllerResponseListener listener = null;
	private String clientCode = "";
	private String userId = "";
	private String password = "";
	Context context = null;
	public HashMap<String, String> requestParams = new HashMap<String, String>();
	private TransactionType transactionType = TransactionType.NETWORK_INTERUPTED_TRX;


	private String invoiceNumber = "";
	private String amount = "";
	private String authCode = "";
	private String batchNo = "";
	/**
	 * These detail fields start empty and are only overwritten when the reply carries the matching
	 * key, so an absent key leaves the earlier value in place.
	 */
	private String cardLastDigits = "";

	private String cardHolder = "";
	private String cardHolderMobile = "";
	private String merchant = "";
	private String merchantMobile = "";
	private String referenceNo = "";
	private String rrNo = "";
	private String transactionNo = "";
	private String txnDate = "";


	/**
	 * A new object is built on each onResult, and the posted runnable reads this field.
	 */
	InvoiceTransactionDetailsResponseData responseData = null;
	public InvoiceVerificationRequest(Context context, MSWisepadControllerResponseListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
	}



	/**
	 * Builds a body such as {"client_code":"C1","mer_invoiceno":"INV9"}, while the user id and
	 * password travel as headers rather than in the body; start() sends it and the reply arrives
	 * in onResult.
	 */
	public void submitVerification(String clientCode, String userId, String password, String invoiceNumber) throws Exception{


		this.invoiceNumber = invoiceNumber;
		this.clientCode = clientCode;
		this.userId = userId;
		this.password = password;

		doPost = true;
		jsonBody = true;
		JSONObject json = new  JSONObject();
		json.put("client_code", this.clientCode);
		json.put("mer_invoiceno", invoiceNumber);
		

		headers.put("userId", this.userId);
		headers.put("password", this.password);
		
		requestBody = json.toString();
		// The endpoint name is appended directly with no separator, so the stored base URL must
		// supply any trailing slash.
		this.url = AppPreferences.getVerificationUrl() + "MswipeCardSaleVerificationApi";
	
		environment = HttpTask.ServerEnvironment.MSWIPEAPI;

		start();

	}

	@Override
	public void onResult(String result, String errorMessage, String errorNo) {

			
		// Parsing happens only when the transport reported no error; any exception while parsing
		// is replaced by message 20029.
		if (errorMessage.length() == 0) {
			try {
				requestParams.clear();
				errorMessage = parseVerificationData(result);
			
			}
			catch (Exception e) {
				errorMessage = WisepadUtils.getErrorMessage(context,20029);
			}
		}


		Handler mainHandler = new Handler(context.getMainLooper());

		responseData = new InvoiceTransactionDetailsResponseData();

		responseData.setInvoiceNO(invoiceNumber);

		// When present, the server error number is carried into the response whether the call
		// succeeded or failed.
		if (errorNo != null && errorNo.length() > 0) {

			responseData.setErrorNo(Integer.parseInt(errorNo));

		}

		 // A parse that reported no error still fails when no auth code came back. For example, a
		 // reply with VerificationData but no AuthCode ends with status false and "Invalid invoice
		 // or Ref. No.".
		 if (errorMessage.length() > 0) {
	            responseData.setResponseStatus(false);
			 responseData.setResponseFailureReason(errorMessage);
	        } else {
				responseData.setResponseStatus(true);
				responseData.setAmount(this.amount);
				responseData.setAuthCode(this.authCode);
				responseData.setBatchNo(this.batchNo);
				responseData.setCard_Last_Digits(this.cardLastDigits);

				responseData.setCardHolder(this.cardHolder);
				responseData.setCardHolderMobile(this.cardHolderMobile);
				responseData.setMerchant(this.merchant);
				responseData.setMerchantMobile(this.merchantMobile);
				responseData.setReferenceNo(this.referenceNo);
				responseData.setRRNO(this.rrNo);
				responseData.setTransactionNo(this.transactionNo);
				responseData.setTxnDate(this.txnDate);






				TransactionType type = TransactionType.NETWORK_INTERUPTED_TRX;

				if (responseData.getAuthCode().toString().length() == 0) {

					responseData.setResponseStatus(false);
					responseData.setResponseFailureReason("Invalid invoice or Ref. No.");
				}
				else {

					responseData.setResponseStatus(true);
					responseData.setResponseSuccessMessage("approved");

				}


			}


		// Delivery runs on the main looper, and the shared request flags are cleared before the
		// listener is called.
		Runnable mRunnable = new Runnable() {
			@Override
			public void run() {

				AppConfig.requestInProgress = false;
				AppConfig.lastResponseTime = System.currentTimeMillis();
				listener.onReponseData(responseData);

			}
		};
		mainHandler.post(mRunnable);

	}

	/**
	 * Returns "" on success or a failure message. It checks only whether the "status" key exists,
	 * never its value. A missing "status" gives the invalid-invoice text, "status" without
	 * "VerificationData" gives message 20005, and text that is not JSON throws for onResult to
	 * map.
	 */
	private String parseVerificationData(String response) throws Exception {

		JSONObject detailsObj = new JSONObject(response);

		boolean statusFlag = detailsObj.has("status");
		if(statusFlag) {

			boolean dataFlag = detailsObj.has("VerificationData");
			if(dataFlag) {

				JSONObject details = detailsObj.getJSONObject("VerificationData");

				if(details != null) {

					if(details.has("InvoiceNO")) {
						invoiceNumber = details.getString("InvoiceNO");
					}

					if(details.has("ReferenceNo")) {
						referenceNo = details.getString("ReferenceNo");
					}

					if(details.has("Amount")) {
						amount = details.getString("Amount");
					}

					if(details.has("TxnDate")) {
						txnDate = details.getString("TxnDate");
					}

					if(details.has("Merchant")) {
						merchant = details.getString("Merchant");
					}

					if(details.has("CardHolder")) {
						cardHolder = details.getString("CardHolder");
					}

					if(details.has("TransactionNo")) {
						transactionNo = details.getString("TransactionNo");
					}

					if(details.has("AuthCode")) {
						authCode = details.getString("AuthCode");
					}

					if(details.has("RRNO")) {
						rrNo = details.getString("RRNO");
					}

					if(details.has("CardHolderMobile")) {
						cardHolderMobile = details.getString("CardHolderMobile");
					}

					if(details.has("MerchantMobile")) {
						merchantMobile = details.getString("MerchantMobile");
					}

					// The batch number is read from the DummyBatchNo key.
					if(details.has("DummyBatchNo")) {
						batchNo = details.getString("DummyBatchNo");;
					}

					if(details.has("Card_Last_Digits")) {
						cardLastDigits = details.getString("Card_Last_Digits");;
					}

				}
			}
			else
			{
					return WisepadUtils.getErrorMessage(context,20005);
			}

		}
		else {

			return "Invalid invoice or Ref. No.";
		}
		return "";
	}
}
