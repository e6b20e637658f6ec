/*
 * Sends a change-password request as a SOAP 1.2 POST and turns the reply into a
 * ChangePasswordResponseData for the caller's listener. requestChangePassword validates its input,
 * stores the new password in AppConfig, builds an envelope whose p1 text is an escaped de/mt1/mt2
 * document with encrypted fields, and calls start(). onResult runs parseResponse to pull and
 * decrypt the wm5Result text, and parseFields to fill parsedValues from it. getResultMessage then
 * decides success or failure, and the listener is called on the main looper after AppConfig's
 * request flags are reset.
 */
package com.mivanor.wisepad.sdk.manager.login;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import com.mivanor.sdk.network.HttpTask;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.exception.LoginException;
import com.mivanor.wisepad.sdk.exception.ValidationException;
import com.mivanor.wisepad.sdk.exception.WisepadTransactionException;
import com.mivanor.wisepad.sdk.data.AppConfig;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.ChangePasswordResponseData;
import com.mivanor.wisepad.sdk.dialog.WisepadUtils;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class ChangePasswordRequest extends HttpTask {

	private MSWisepadControllerResponseListener listener = null;
	private Context context = null;
	/**
	 * Shared by all three parsing methods and cleared before each parsing pass, so values from one
	 * stage do not leak into the next; the success branch of onResult reads its fields from here.
	 */
	private HashMap<String, String> parsedValues = new HashMap<String, String>();

	public ChangePasswordRequest(Context context, MSWisepadControllerResponseListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		// Read once at construction, so a later change to the stored service URL does not affect
		// this instance.
		this.url = AppPreferences.getWsServiceUrl();
	}

	@Override
	public void onResult(final String result, final String errorMessage, String errorCode) {
		String resultFailureReason = "";
		String errorCodeResult = "";

		// Set whenever a transport error code is present, but only copied into the response on the
		// failure branch.
		if ((errorCode != null) && (errorCode.length() > 0)) {
			errorCodeResult = WisepadUtils.getErrorMessage(context, 20037);
		}

		// A non-empty errorMessage means the transport failed, so parsing is skipped and that
		// message becomes the failure reason.
		if (errorMessage.length() == 0) {
			try {
				parsedValues.clear();
				// Two stages: the outer SOAP parse returns either a failure text or an empty
				// string, and on empty it leaves the decrypted payload under TxMessage.
				String preliminryMsg = parseResponse(result);
				if (preliminryMsg.length() == 0) {
					String resultMessge = parsedValues.get("TxMessage");
					if (resultMessge == null)
						resultFailureReason = WisepadUtils.getErrorMessage(context, 20005);
					else {
						// Removes TxMessage so that getResultMessage's size check counts only the
						// fields of the inner document.
						parsedValues.clear();
						String msg = parseFields(resultMessge);
						if (msg.length() == 0) {
							resultFailureReason = getResultMessage();
						} else
							resultFailureReason = msg;
					}
				} else {
					resultFailureReason = preliminryMsg;
				}
			} catch (Exception ex) {
				// Any parse or decryption exception is reported as the generic message 20011
				// rather than propagated.
				resultFailureReason = WisepadUtils.getErrorMessage(context, 20011);
			}
		} else
			resultFailureReason = errorMessage;

		// Posting to the main looper makes the listener run on the UI thread, whatever thread
		// onResult was called on.
		final Handler handler = new Handler(context.getMainLooper());

		final ChangePasswordResponseData response = new ChangePasswordResponseData();

		// A non-empty reason is the single test for failure; for example, t1="false" with
		// t2="Wrong password" gives a failed response with that text.
		if (resultFailureReason.length() > 0) {
			response.setResponseStatus(false);
			response.setResponseFailureReason(resultFailureReason);
			if ((errorCode != null) && (errorCode.length() > 0)) {
				// Assumes a non-empty errorCode is numeric; parseInt throws on anything else.
				int errNo = Integer.parseInt(errorCode);
				response.setErrorNo(errNo);
			}

			response.setErrorCode(errorCodeResult);
		} else {
			response.setResponseStatus(true);
			// Missing keys become empty strings, so the listener never receives null for these
			// fields.
			response.setResponseSuccessMessage(parsedValues.get("t2") == null ? "" : parsedValues.get("t2"));

			response.setSessionTokeniser(parsedValues.get("t3") == null ? "" : parsedValues.get("t3"));

			String logintypedetail = parsedValues.get("t4");

			// The rate and limit fields are copied only when a t4 element was present; its value
			// itself is not used.
			if (logintypedetail != null) {
				response.setIntlMDRRate(parsedValues.get("IntlMDRRate") == null ? "" : parsedValues.get("IntlMDRRate"));
				response.setCreditPremium(parsedValues.get("CreditPremium") == null ? "" : parsedValues.get("CreditPremium"));
				response.setCreditNormal(parsedValues.get("CreditNormal") == null ? "" : parsedValues.get("CreditNormal"));
				response.setCustNetDL2(parsedValues.get("Cust_Net_DL2") == null ? "" : parsedValues.get("Cust_Net_DL2"));
				response.setCustNetDG2(parsedValues.get("Cust_Net_DG2") == null ? "" : parsedValues.get("Cust_Net_DG2"));

				response.setDLCorporate(parsedValues.get("DL2000_Corporate") == null ? "" : parsedValues.get("DL2000_Corporate"));
				response.setDGCorporate(parsedValues.get("DG2000_Corporate") == null ? "" : parsedValues.get("DG2000_Corporate"));
				response.setDLPremium(parsedValues.get("DL2000_Premium") == null ? "" : parsedValues.get("DL2000_Premium"));
				response.setDGPremium(parsedValues.get("DG2000_Premium") == null ? "" : parsedValues.get("DG2000_Premium"));
				response.setAmexMDRPer(parsedValues.get("Amex_MDR_Per") == null ? "" : parsedValues.get("Amex_MDR_Per"));
				response.setAdvanceRent(parsedValues.get("AdvanceRent") == null ? "" : parsedValues.get("AdvanceRent"));
				response.setServiceCharge(parsedValues.get("ServiceCharge") == null ? "" : parsedValues.get("ServiceCharge"));
				response.setBillingDate(parsedValues.get("BillingDate") == null ? "" : parsedValues.get("BillingDate"));
				response.setAmexActivated(parsedValues.get("AmexActivated") == null ? "" : parsedValues.get("AmexActivated"));
				response.setMaxValPerTxn(parsedValues.get("MaxValPerTxn") == null ? "" : parsedValues.get("MaxValPerTxn"));
				response.setTxnCountLimit(parsedValues.get("TxnCountLimit") == null ? "" : parsedValues.get("TxnCountLimit"));
				response.setMaxValPerDayTxn(parsedValues.get("MaxValPerDayTxn") == null ? "" : parsedValues.get("MaxValPerDayTxn"));
			}
		}

		handler.post(new Runnable() {
			public void run() {
				// The flags are reset on the main thread just before the callback, so the listener
				// already sees no request in progress.
				AppConfig.requestInProgress = false;
				AppConfig.lastResponseTime = System.currentTimeMillis();
				listener.onReponseData(response);
			}
		});
	}

	protected String getResultMessage() {
		String resultMessage = "";
		// Requires the "de" marker that parseFields adds, plus at least one other field. For {de,
		// t1=true}, size is 2 and t1 is not "false", so the result is empty, meaning success.
		String checkPoint = parsedValues.get("de");

		if (checkPoint == null || parsedValues.size() <= 1) {
			resultMessage = WisepadUtils.getErrorMessage(context, 20005);
		} else {
			checkPoint = parsedValues.get("t1");
			if (checkPoint != null && checkPoint.length() > 0) {
				// Only "false", in any case, fails; "true" or any other non-empty value counts as
				// success.
				if (checkPoint.equalsIgnoreCase("false")) {
					checkPoint = parsedValues.get("t2");
					if (checkPoint != null && checkPoint.length() > 0) {
						resultMessage = checkPoint;
					} else
						resultMessage = WisepadUtils.getErrorMessage(context, 20005);
				}
			} else
				resultMessage = WisepadUtils.getErrorMessage(context, 20005);
		}
		return resultMessage;
	}

	protected String parseResponse(String response) throws Exception {

		XmlPullParser parser = Xml.newPullParser();

		String msgResult = "";

		try {
			parser.setInput(new StringReader(response));
			int eventType = parser.getEventType();
			boolean done = false;

			// Stops at the first wm5Result tag or at the end of the document; without wm5Result it
			// returns empty and sets no TxMessage, which onResult reports as 20005.
			while (done == false) {
				String name = null;

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:

					name = parser.getName();
					String resultString = "";

					if (name.trim().equalsIgnoreCase("wm5Result")) {

						// Advances to the element's text; an empty element leaves resultString
						// empty, which then goes to decryption.
						eventType = parser.next();
						if (eventType == XmlPullParser.TEXT) {
							resultString = parser.getText();
						}

						// a result starting with "false" carries the error message after the prefix
						StringBuffer checkResult = new StringBuffer();
						// Copies the first five characters only when there are at least five. For
						// "false:Bad login", the prefix matches and substring(6) drops it and one
						// more character, giving "Bad login".
						for (int i = 0; (i < 5 && resultString.length() >= 5); i++) {
							checkResult.append(resultString.charAt(i));
						}

						if (checkResult.toString().equalsIgnoreCase("false")) {
							msgResult = resultString.substring(6);
						} else {
							try {
								// A null decryption result is stored as an empty string; a
								// decryption exception becomes message 20003 instead.
								String decryptedVal = WisepadUtils.decryptWithContext(resultString, context);

								parsedValues.put("TxMessage", (decryptedVal == null ? "" : decryptedVal));
							} catch (Exception ex) {
								msgResult = WisepadUtils.getErrorMessage(context, 20003);
							}
						}

						done = true;
					}

					break;
				case XmlPullParser.END_TAG:
					break;
				}
				// Runs after the switch, so after wm5Result's text was read, the next event is
				// fetched from there.
				if (eventType == XmlPullParser.END_DOCUMENT)
					done = true;
				else
					eventType = parser.next();
			}

		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}

		catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}

		return msgResult;
	}

	protected String parseFields(String response) throws Exception {

		XmlPullParser parser = Xml.newPullParser();

		try {
			// nesting depth of <de> elements; values are taken only directly inside the outermost one
			int deIndents = 0;
			parser.setInput(new StringReader(response));
			// Starts as START_TAG only to enter the loop; the first next() reads the real first
			// event.
			int eventType = XmlPullParser.START_TAG;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				eventType = parser.next();

				String name = null;

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName().toString();
					// Stores a direct child of the outermost de by name, with its text, or an
					// empty string when the element closes at once.
					if (deIndents == 1) {
						eventType = parser.next();
						if (eventType == XmlPullParser.TEXT) {

							String token = parser.getText();

							parsedValues.put(name, token == null ? "" : token);

						} else if (eventType == XmlPullParser.END_TAG) {

							parsedValues.put(name, "");
						}
					}

					// This check comes before the depth-zero check; in the other order, the
					// outermost de would be counted twice and its children skipped.
					if (deIndents > 0 && name.trim().equalsIgnoreCase("de")) {
						deIndents++;
					}

					if (deIndents == 0 && name.trim().equalsIgnoreCase("de")) {
						deIndents++;
						// Marker key that tells getResultMessage an outer de element was found.
						parsedValues.put("de", "");
					}

					break;
				case XmlPullParser.END_TAG:
					name = parser.getName().toString();

					if (deIndents == 1 && name.trim().equalsIgnoreCase("de")) {
						// After the outermost de closes, -1 matches none of the depth tests, so
						// any later elements, including another de, are ignored.
						deIndents = -1;
					}

					if (deIndents > 1 && name.trim().equalsIgnoreCase("de")) {
						deIndents--;
					}

					break;

				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}

		catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}

		// Returns empty on every normal exit; errors leave as exceptions, which onResult turns
		// into message 20011.
		return "";
	}

	public void requestChangePassword(String currentPassword, String newPassword, String sessionTokeniser, String licenseKey, MSWisepadController.NETWORK_SOURCE networkMode) throws LoginException, Exception {

		// Checked in order: new password (106), current password (107), then listener (101); these
		// throw before the try block, so they are not wrapped.
		if (newPassword.length() == 0) {
			Exception ex = new ValidationException(WisepadUtils.getErrorMessage(context, 20007), 106, WisepadUtils.getErrorMessage(context, 20001));
			throw ex;
		} else if (currentPassword.length() == 0) {
			Exception ex = new ValidationException(WisepadUtils.getErrorMessage(context, 20014), 107, WisepadUtils.getErrorMessage(context, 20001));
			throw ex;
		} else if (this.listener == null) {
			Exception ex = new ValidationException(WisepadUtils.getErrorMessage(context, 20002), 101, WisepadUtils.getErrorMessage(context, 20001));
			throw ex;
		}
		
		// Called before any state changes, so if it throws, AppConfig.userPassword is left
		// unchanged.
		WisepadUtils.verifyNetworkSource(context, networkMode);

		String _customParameters = "";

		try {
			// Stored before sending and read back for t3 below; nothing here restores it if the
			// request later fails.
			AppConfig.userPassword = newPassword;

			this.useTypedContent = true;

			// The mt3 fragment (user id, license key, session token) is built unescaped and then
			// encrypted as one string into mt2/t1.
			_customParameters = _customParameters + "<mt3>" + "<t1>" + AppConfig.userId + "</t1>";
			_customParameters = _customParameters + "<t2>" + licenseKey + "</t2>";
			_customParameters = _customParameters + "<t3>" + sessionTokeniser + "</t3></mt3>";

			StringBuffer _message = new StringBuffer();

			_message.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			_message.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
			_message.append("<soap12:Body>");
			_message.append("<wm5 xmlns=\"MSWIPEGATEWAY\">");
			// The inner de document is written with &lt; and &gt; escapes so that it travels as
			// the text of p1; t1 holds the current password, t2 the app version and t3 the new
			// password, each encrypted separately.
			_message.append("<p1>&lt;de&gt;");
			_message.append("&lt;mt1&gt;");
			_message.append("&lt;t1&gt;" + WisepadUtils.encrypt(currentPassword) + "&lt;/t1&gt;");
			_message.append("&lt;t2&gt;" + WisepadUtils.encrypt(AppPreferences.getVersion()) + "&lt;/t2&gt;");
			_message.append("&lt;t3&gt;" + WisepadUtils.encrypt(AppConfig.userPassword) + "&lt;/t3&gt;");

			_message.append("&lt;/mt1&gt;&lt;mt2&gt;");
			_message.append("&lt;t1&gt;" + WisepadUtils.encryptWithContext(_customParameters, context) + "&lt;/t1&gt;&lt;/mt2&gt;");
			_message.append("&lt;/de&gt;");
			_message.append("</p1></wm5></soap12:Body></soap12:Envelope>");

			doPost = true;

			this.requestBody = _message.toString();

			// Called last, once url, doPost and requestBody are all set.
			this.start();
		}

		catch (Exception ex) {
			// Any failure while building or encrypting is rethrown as a
			// WisepadTransactionException, code 104, with the stack trace text attached as error
			// details.
			ex.printStackTrace();

			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			WisepadTransactionException ex2 = new WisepadTransactionException(WisepadUtils.getErrorMessage(context, 20004), 104, WisepadUtils.getErrorMessage(context, 20001));
			ex2.setErrorDetails(errors.toString());
			throw ex2;

		}
	}

}
