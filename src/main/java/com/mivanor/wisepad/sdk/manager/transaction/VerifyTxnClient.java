/*
 * Looks up a transaction by reference number with a SOAP 1.2 VerifyTxnUsingRefNo call to the
 * verification URL, then reports the first matching record to the caller's listener as
 * InvoiceTrxData. verifyTransaction picks the header credentials by gateway environment, escapes
 * the reference number and starts the inherited HttpTask. onResult runs parseResponse, which fills
 * responseFields with status values and appends one InvoiceTrxData per ResponseData block to
 * trxList. getFailureReason then judges that status. The AppConfig request flags are reset before
 * the result is posted to the main looper.
 */
package com.mivanor.wisepad.sdk.manager.transaction;

import com.mivanor.wisepad.sdk.manager.transaction.CardTransactionManager.TransactionType;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Xml;

import com.mivanor.sdk.network.HttpTask;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.data.AppConfig;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.InvoiceTrxData;
import com.mivanor.wisepad.sdk.dialog.WisepadUtils;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Class VerifyTxnClient provides request based http client functionality
 * and methods for verification of transaction.
 */
public class VerifyTxnClient extends HttpTask {

	/** The response listener. */
	private MSWisepadControllerResponseListener responseListener = null;

	/** The client code. */
	private String clientCode = "";

	/** The user id. */
	private String userId = "";

	/** The password. */
	private String password = "";

	/** The context. */
	Context context = null;

	/** The response fields. */
	public HashMap<String, String> responseFields = new HashMap<String, String>();

	/** The trx type. */
	private TransactionType trxType = TransactionType.NETWORK_INTERUPTED_TRX;

	/** The trx list. */
	private ArrayList<InvoiceTrxData> trxList = new ArrayList<InvoiceTrxData>();

	/** The ref no. */
	private String refNo = "";

	/**
	 * Instantiates a new verify txn client.
	 *
	 * @param context
	 *            the context
	 * @param listener
	 *            the listener
	 * @param txnType
	 *            the txn type
	 */
	public VerifyTxnClient(Context context,
			MSWisepadControllerResponseListener listener, TransactionType txnType) {
		super(context);
		this.context = context;
		trxType = txnType;
		responseListener = listener;

		// The verification URL is read once at construction and stays fixed for this instance.
		url = AppPreferences.getVerificationUrl();
	}

	/**
	 * Verify transaction.
	 *
	 * @param refNo
	 *            the ref no
	 * @throws java.lang.Exception
	 *             the exception
	 */
	public void verifyTransaction(String refNo) throws Exception {
		// Stored so that onResult can echo it as the invoice number on both success and failure.
		this.refNo = refNo;

		// The header credentials are chosen by AppConfig.gatewayEnvironment and written into
		// MyHeader without escaping.
		if (AppConfig.gatewayEnvironment == MSWisepadController.GATEWAY_ENVIRONMENT.PRODUCTION) {
			clientCode = "YOUR_CLIENT_CODE";
			userId = "YOUR_USER_ID";
			password = "YOUR_PASSWORD";
		} else {
			clientCode = "YOUR_CLIENT_CODE";
			userId = "YOUR_USER_ID";
			password = "YOUR_PASSWORD";

		}
		doPost = true;
		StringBuffer soap = new StringBuffer();

		soap.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		soap.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");

		soap.append("<soap12:Header>");
		soap.append("<MyHeader xmlns=\"MSWIPEUTIL\">");
		soap.append("<Client_Code>" + clientCode + "</Client_Code>");
		soap.append("<UserId>" + userId + "</UserId>");
		soap.append("<UserPwd>" + password + "</UserPwd>");
		soap.append("</MyHeader>");
		soap.append("</soap12:Header>");

		soap.append("<soap12:Body>");
		soap.append("<VerifyTxnUsingRefNo xmlns=\"MSWIPEUTIL\">");
		// The reference number is HTML-escaped so characters such as & or < cannot break the
		// envelope; String.valueOf turns a null reference into the text "null".
		soap.append("<RefNo>" + TextUtils.htmlEncode(String.valueOf(refNo)) + "</RefNo>");
		soap.append("</VerifyTxnUsingRefNo>");

		soap.append("</soap12:Body>");
		soap.append("</soap12:Envelope>");

		// All inherited request settings are assigned before start(), which is the last step.
		useTypedContent = true;
		requestBody = soap.toString();
		start();

	}

	/* (non-Javadoc)
	 * @see com.mivanor.sdk.network.HttpTask#onResult(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void onResult(String result, String error, String code) {
		String msg = error;
		final InvoiceTrxData trxResponseData = new InvoiceTrxData();
		// A non-empty transport error skips parsing and becomes the failure reason.
		if (error.length() == 0) {
			try {
				// responseFields is cleared because parseResponse only adds entries and would
				// otherwise keep values from an earlier reply.
				responseFields.clear();
				msg = parseResponse(result);

				// getFailureReason runs only when parsing gave no message; the empty-list check
				// below then ensures that trxList has at least one record whenever msg stays
				// empty, which makes the get(0) calls below valid.
				if (msg.length() == 0) {
					msg = getFailureReason();
				}
				if (msg.length() == 0 && trxList.isEmpty()) {
					msg = "Invalid invoice or Ref. No.";
				}
			} catch (Exception e) {
				// Any parse or status exception is reported as the 20029 message.
				msg = WisepadUtils.getErrorMessage(context, 20029);
			}
		}

		trxResponseData.setInvoiceNO(refNo);

		// A non-empty code has to be numeric text, because Integer.parseInt throws on anything
		// else.
		if (code != null && code.length() > 0) {
			int errNo = Integer.parseInt(code);
			trxResponseData.setErrorNo(errNo);
		}
		if (msg.length() > 0) {
			trxResponseData.setResponseStatus(false);
			trxResponseData.setResponseFailureReason(msg);
		} else {
			trxResponseData.setResponseStatus(true);

			// Only the first parsed record is copied; any further ResponseData records are
			// ignored.
			trxResponseData.setAmount(trxList.get(0).getAmount());
			trxResponseData.setAuthCode(trxList.get(0).getAuthCode());
			trxResponseData.setBatchNo(trxList.get(0).getBatchNo());
			trxResponseData.setCard_Last_Digits(trxList.get(0)
					.getCard_Last_Digits());
			trxResponseData.setCardHolder(trxList.get(0).getCardHolder());
			trxResponseData.setCardHolderMobile(trxList.get(0)
					.getCardHolderMobile());
			trxResponseData.setMerchant(trxList.get(0).getMerchant());
			trxResponseData
					.setMerchantMobile(trxList.get(0).getMerchantMobile());
			trxResponseData.setReferenceNo(trxList.get(0).getReferenceNo());
			trxResponseData.setRRNO(trxList.get(0).getRRNO());
			trxResponseData
					.setTransactionNo(trxList.get(0).getTransactionNo());
			trxResponseData.setTxnDate(trxList.get(0).getTxnDate());
			if (trxType == TransactionType.NETWORK_INTERUPTED_TRX
					&& trxList.size() == 1) {
			}

			// Success also requires a non-empty auth code; otherwise the result is turned into a
			// failure with the same message as an empty record list.
			if (trxResponseData.getAuthCode().toString().length() == 0) {
				trxResponseData.setResponseStatus(false);
				trxResponseData.setResponseFailureReason("Invalid invoice or Ref. No.");
			} else {

				trxResponseData.setResponseStatus(true);
			}
		}

		// The flags are reset on the thread running onResult, before the listener call is posted,
		// so they already show idle when the listener runs.
		AppConfig.requestInProgress = false;
		AppConfig.lastRequestTime = System.currentTimeMillis();

		Handler h = new Handler(context.getMainLooper());
		h.post(new Runnable() {
			public void run() {
				responseListener.onReponseData(trxResponseData);
			}
		});
	}

	/**
	 * Gets the failure reason.
	 *
	 * @return the failure reason
	 */
	private String getFailureReason() {
		// zz is present only if VerifyTxnUsingRefNoResult was seen. Missing zz or a missing Status
		// gives the 20005 message; Status "false" gives Reason, or the 20005 message if there is
		// none; any other Status gives "", meaning success.
		String zzField = responseFields.get("zz");
		if (zzField == null) {
			return WisepadUtils.getErrorMessage(context, 20005);
		} else {
			String status = responseFields.get("Status");
			if (status != null) {
				if (status.trim().equalsIgnoreCase("false")) {
					String reason = responseFields.get("Reason");
					if (reason != null) {
						return reason;
					} else {
						return WisepadUtils.getErrorMessage(context, 20005);
					}
				} else {
					return "";
				}
			} else {
				return WisepadUtils.getErrorMessage(context, 20005);
			}
		}
	}

	/**
	 * Parses the response.
	 *
	 * @param response
	 *            the response
	 * @return the string
	 * @throws java.lang.Exception
	 *             the exception
	 */
	private String parseResponse(String response) throws Exception {
		XmlPullParser pullParser = Xml.newPullParser();

		String result = "";
		try {
			InvoiceTrxData trx = null;
			int eventType = -2;
			// nesting depth of VerifyTxnUsingRefNoResult and ResponseData elements
			int resultMark = 0;
			int subMark = 0;
			pullParser.setInput(new StringReader(response));
			// The -2 set above is replaced here by the parser's real first event.
			eventType = pullParser.getEventType();
			while (eventType != (XmlPullParser.END_DOCUMENT)) {
				eventType = pullParser.next();
				if (eventType == (XmlPullParser.START_TAG)) {

					// Inside the first result element and a first-level ResponseData, each known
					// child tag copies its text into the current record through nextText; null
					// becomes "" and unknown tags are ignored. This runs before the depth counters
					// update, so ResponseData's own start tag is not treated as a field.
					if (resultMark == 1 && subMark == 1) {
						String name = pullParser.getName().toString();
						String val = "";
						if (name.equalsIgnoreCase("InvoiceNO")) {
							val = pullParser.nextText();
							if (val == null) {
								val = "";
							}
							trx.setInvoiceNO(val);
						} else if (name.equalsIgnoreCase("ReferenceNo")) {
							val = pullParser.nextText();
							if (val == null) {
								val = "";
							}
							trx.setReferenceNo(val);
						} else if (name.equalsIgnoreCase("TxnDate")) {
							val = pullParser.nextText();
							if (val == null) {
								val = "";
							}
							trx.setTxnDate(val);
						} else if (name.equalsIgnoreCase("Amount")) {
							val = pullParser.nextText();
							if (val == null) {
								val = "";
							}
							trx.setAmount(val);
						} else if (name.equalsIgnoreCase("ResponseMsg")) {
							val = pullParser.nextText();
							if (val == null) {
								val = "";
							}
							trx.setResponseMsg(val);
						} else if (name.equalsIgnoreCase("Merchant")) {
							val = pullParser.nextText();
							if (val == null) {
								val = "";
							}
							trx.setMerchant(val);
						} else if (name.equalsIgnoreCase("CardHolder")) {
							val = pullParser.nextText();
							if (val == null) {
								val = "";
							}
							trx.setCardHolder(val);
						} else if (name.equalsIgnoreCase("TransactionNo")) {
							val = pullParser.nextText();
							if (val == null) {
								val = "";
							}
							trx.setTransactionNo(val);
						} else if (name.equalsIgnoreCase("AuthCode")) {
							val = pullParser.nextText();
							if (val == null) {
								val = "";
							}
							trx.setAuthCode(val);
						} else if (name.equalsIgnoreCase("RRNO")) {
							val = pullParser.nextText();
							if (val == null) {
								val = "";
							}
							trx.setRRNO(val);
						} else if (name.equalsIgnoreCase("CardHolderMobile")) {
							val = pullParser.nextText();
							if (val == null) {
								val = "";
							}
							trx.setCardHolderMobile(val);
						} else if (name.equalsIgnoreCase("MerchantMobile")) {
							val = pullParser.nextText();
							if (val == null) {
								val = "";
							}
							trx.setMerchantMobile(val);
						} else if (name.equalsIgnoreCase("DummyBatchNo")) {
							val = pullParser.nextText();
							if (val == null) {
								val = "";
							}
							trx.setBatchNo(val);
						} else if (name.equalsIgnoreCase("Card_Last_Digits")) {
							val = pullParser.nextText();
							if (val == null) {
								val = "";
							}
							trx.setCard_Last_Digits(val);

						}
					} else if (resultMark == 1) {
						String val = null;
						if (pullParser.getName().trim()
								.equalsIgnoreCase("Status")) {
							val = pullParser.nextText();
							if (val == null)
								val = "false";
							responseFields.put("Status", val);
						} else if (pullParser.getName().trim()
								.equalsIgnoreCase("Reason")) {
							val = pullParser.nextText();
							if (val == null)
								val = "false";
							responseFields.put("Reason", val);
						}
					}

					// A nested ResponseData raises the depth so its children are skipped; only a
					// top-level one creates a fresh record.
					if (subMark > 0
							&& pullParser.getName().trim()
									.equalsIgnoreCase("ResponseData")) {
						subMark += 1;
					}
					if (subMark == 0
							&& pullParser.getName().trim()
									.equalsIgnoreCase("ResponseData")) {
						subMark += 1;
						trx = new InvoiceTrxData();
					}
					if (resultMark > 0
							&& pullParser
									.getName()
									.trim()
									.equalsIgnoreCase("VerifyTxnUsingRefNoResult")) {
						resultMark += 1;
					}
					// Recording zz here is how getFailureReason knows that the result element
					// existed.
					if (resultMark == 0
							&& pullParser
									.getName()
									.trim()
									.equalsIgnoreCase("VerifyTxnUsingRefNoResult")) {
						resultMark += 1;
						responseFields.put("zz", "");
					}

				} else if (eventType == (XmlPullParser.END_TAG)) {
					// Closing a top-level ResponseData appends its record and resets the depth, so
					// a sibling block starts a new record. Example: two sibling blocks yield two
					// list entries, and onResult uses the first.
					if (subMark == 1
							&& pullParser.getName().trim()
									.equalsIgnoreCase("ResponseData")) {
						trxList.add(trx);
						subMark = 0;
					}
					if (subMark == 1
							&& pullParser.getName().trim()
									.equalsIgnoreCase("ResponseData")) {
						subMark -= 1;
					}
					if (resultMark == 1
							&& pullParser
									.getName()
									.trim()
									.equalsIgnoreCase("VerifyTxnUsingRefNoResult")) {
						// -1 after the outermost result closes blocks all later capture, because
						// -1 matches none of the depth tests.
						resultMark = -1;
					}
					if (resultMark > 1
							&& pullParser
									.getName()
									.trim()
									.equalsIgnoreCase("VerifyTxnUsingRefNoResult")) {
						resultMark -= 1;
					}
				}
			}
		} catch (IOException e) {
			// Errors are logged and rethrown; onResult maps them to the 20029 message.
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		// result is never assigned, so a normal return is always "", and the status is judged
		// afterwards by getFailureReason.
		return result;
	}
}
