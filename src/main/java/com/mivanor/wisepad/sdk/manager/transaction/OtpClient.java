/*
 * Sends an OTP request for this device as a SOAP 1.2 POST to the web service URL from
 * AppPreferences, then turns the reply into an OTPResponseData for the caller's listener.
 * requestOtp builds the body and starts the inherited HttpTask. Its inner payload is escaped as
 * text, and its values are encrypted. onResult parses the reply in two stages that share
 * responseValues. parseResult decrypts the wm148Result text into a TxMessage entry, and
 * parseResponseFields then reads the first mt1 block of that text into the same map, which
 * getErrorMessage inspects. The outcome is posted to the main looper.
 */
package com.mivanor.wisepad.sdk.manager.transaction;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import com.mivanor.sdk.network.HttpTask;
import com.mivanor.wisepad.sdk.exception.WisepadTransactionException;
import com.mivanor.wisepad.sdk.data.AppConfig;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.OTPResponseData;
import com.mivanor.wisepad.sdk.dialog.WisepadUtils;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Class OtpClient provides request based http client functionality to
 * request an otp.
 */
public class OtpClient extends HttpTask {

	/** Map to carry the response values as key value pairs. */
	private HashMap<String, String> responseValues = new HashMap<String, String>();

	/** The context of the activity. */
	private Context context = null;

	/** The user defined callback to post processed output. */
	private MSWisepadControllerResponseListener listener = null;

	/**
	 * Instantiates a new otp client.
	 *
	 * @param c
	 *            the context of the running activity
	 * @param listener
	 *            the listener to map to callback
	 */
	public OtpClient(Context c, MSWisepadControllerResponseListener listener) {
		super(c);
		context = c;
		this.listener = listener;

		// The target URL is read once here, so it stays fixed for this instance even if the
		// preference changes later.
		url = AppPreferences.getWsServiceUrl();
	}

	/**
	 * Request otp.
	 *
	 * @param deviceId
	 *            the device id
	 * @param macId
	 *            the mac id
	 * @throws java.lang.Exception
	 *             the exception
	 */
	public void requestOtp(String deviceId, String macId) throws Exception {
		try {
			doPost = true;
			// f is plain inner XML holding the merchant account number; it is encrypted as a whole
			// with the context-aware routine further down, while t1 to t3 each use plain encrypt.
			String f = "<mt3><t1>" + AppConfig.merchantAccNo + "</t1>";
			f += "</mt3>";
			StringBuffer soap = new StringBuffer();

			soap.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			soap.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");

			soap.append("<soap12:Body>");
			soap.append("<wm148 xmlns=\"MSWIPEGATEWAY\">");
			soap.append("<p1>");
			// The inner de document is written with &lt; and &gt; so it travels as the text
			// content of p1 rather than as child elements of the SOAP body.
			soap.append("&lt;de&gt;");
			soap.append("&lt;mt1&gt;");
			soap.append("&lt;t1&gt;" + WisepadUtils.encrypt(deviceId) + "&lt;/t1&gt;");
			soap.append("&lt;t2&gt;"
					+ WisepadUtils.encrypt(AppPreferences.getVersion()) + "&lt;/t2&gt;");
			soap.append("&lt;t3&gt;" + WisepadUtils.encrypt(macId) + "&lt;/t3&gt;");

			soap.append("&lt;/mt1&gt;");
			soap.append("&lt;mt2&gt;&lt;t1&gt;" + WisepadUtils.encryptWithContext(f, context)
					+ "&lt;/t1&gt;&lt;/mt2&gt;");
			soap.append("&lt;/de&gt;");
			soap.append("</p1>");
			soap.append("</wm148>");
			soap.append("</soap12:Body>");
			soap.append("</soap12:Envelope>");

			// The inherited request settings are all assigned before start(), which is the last
			// step of a successful build.
			useTypedContent = true;
			requestBody = soap.toString();
			start();
		} catch (Exception ex) {
			// Any failure while building the body, including encryption, is rethrown as a
			// WisepadTransactionException with code 104, the messages for 20004 and 20001, and the
			// full stack trace text captured through a StringWriter.
			ex.printStackTrace();
			StringWriter ssw = new StringWriter();
			ex.printStackTrace(new PrintWriter(ssw));
			WisepadTransactionException ep = new WisepadTransactionException(
					WisepadUtils.getErrorMessage(context, 20004),
					104,
					WisepadUtils
							.getErrorMessage(context, 20001));
			ep.setExceptionStackTrace(ssw.toString());
			throw ep;
		}
	}

	/* (non-Javadoc)
	 * @see com.mivanor.sdk.network.HttpTask#onResult(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void onResult(String result, String error, String code) {
		// A non-empty transport error skips all parsing and becomes the failure reason as is.
		String msg = error;
		if (error.length() == 0) {
			try {
				// The map is shared by both parse stages, so it is cleared before each one; the
				// second clear drops TxMessage so only mt1 fields remain for getErrorMessage.
				responseValues.clear();
				msg = parseResult(result);
				if (msg.length() == 0) {
					String WebServiceResult = responseValues.get("TxMessage");
					// TxMessage is absent when the reply had no wm148Result element or its
					// decryption threw, and the message for 20005 is reported then.
					if (WebServiceResult == null) {
						msg = WisepadUtils.getErrorMessage(context, 20005);
					} else {
						responseValues.clear();
						msg = parseResponseFields(WebServiceResult);
						if (msg.length() == 0) {
							msg = getErrorMessage();
							if (msg.length() == 0) {
							}
						}

					}
				}
			} catch (Exception e) {
				// Any exception from the parse stages or getErrorMessage is reported as the
				// message for 20005.
				e.printStackTrace();
				msg = WisepadUtils.getErrorMessage(context, 20005);
			}
		}
		final String errMessage = msg;

		final Handler h = new Handler(context.getMainLooper());

		final OTPResponseData otpResData = new OTPResponseData();
		// An empty message means success; the success text comes from t2, or "" when the reply had
		// none.
		if (errMessage.length() > 0) {
			otpResData.setResponseStatus(false);
			otpResData.setResponseFailureReason(errMessage);

		} else {
			otpResData.setResponseStatus(true);
			otpResData
					.setResponseSuccessMessage(responseValues.get("t2") == null ? ""
							: responseValues.get("t2"));
		}

		Runnable rr = new Runnable() {
			public void run() {
				// The AppConfig request flags are reset inside the Runnable, so they change on the
				// main thread just before the listener runs.
				AppConfig.requestInProgress = false;
				AppConfig.lastRequestTime = System.currentTimeMillis();

				listener.onReponseData(otpResData);
			}
		};
		h.post(rr);
	}

	/**
	 * Gets the error message.
	 *
	 * @return the error message
	 */
	protected String getErrorMessage() {
		// No mt1 gives the 20005 message; t1 equal to "False" in any case gives t2 if non-empty,
		// else the 20005 message; any other t1 gives "", meaning success.
		if (responseValues.get("mt1") != null) {
			if (responseValues.get("t1").equalsIgnoreCase("False")) {
				String errMsg = responseValues.get("t2");
				if (errMsg != null) {
					if (errMsg.length() > 0) {
						return errMsg;
					} else {
						errMsg = WisepadUtils.getErrorMessage(context, 20005);
					}
				} else {
					errMsg = WisepadUtils.getErrorMessage(context, 20005);
				}
				return errMsg;
			} else {
				return "";
			}
		} else {
			return WisepadUtils.getErrorMessage(context, 20005);
		}
	}

	/**
	 * Parses the result.
	 *
	 * @param response
	 *            the response
	 * @return the string
	 * @throws java.lang.Exception
	 *             the exception
	 */
	public String parseResult(String response) throws Exception {
		XmlPullParser pullParser = Xml.newPullParser();

		String result = "";
		try {
			boolean done = false;
			int eventType = XmlPullParser.START_TAG;
			pullParser.setInput(new StringReader(response));
			// The initial START_TAG value is replaced here by the parser's real first event.
			eventType = pullParser.getEventType();
			while (!done) {
				if (eventType != (XmlPullParser.END_DOCUMENT)) {
					// Only the first wm148Result element is used; done is set right after it, so
					// any later ones are never read.
					if (eventType == (XmlPullParser.START_TAG)
							&& "wm148Result".equalsIgnoreCase(pullParser.getName()
									.trim())) {
						eventType = pullParser.next();
						String v = "";
						if (eventType == XmlPullParser.TEXT) {
							v = pullParser.getText();
						}
						StringBuffer sb = new StringBuffer();
						// The first five characters are copied only when the text has at least
						// five, so shorter text leaves d empty and goes to decryption. Example:
						// "FALSEXmsg" gives d "FALSE", and substring(6) yields "msg".
						for (int i = 0; i < 5; i++) {
							if (v.length() < 5)
								break;
							sb.append(v.charAt(i));
						}
						String d = sb.toString();
						if (d.equalsIgnoreCase("false")) {
							result = v.substring(6);
						} else {
							try {
								String decryptedData = WisepadUtils.decryptWithContext(v, context);
								responseValues.put("TxMessage",
										decryptedData == null ? "" : decryptedData);
							} catch (Exception ex) {
								// If decryption throws, the result becomes the 20003 message and
								// TxMessage stays unset.
								result = WisepadUtils.getErrorMessage(context, 20003);
							}
						}

						done = true;
					}
				} else {
					done = true;
				}
				// The parser is advanced only while not at the end, so the loop ends on the next
				// pass through done.
				if (eventType != (XmlPullParser.END_DOCUMENT))
					eventType = pullParser.next();
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return result;
	}

	/**
	 * Parses the response fields.
	 *
	 * @param response
	 *            the response
	 * @return the string
	 * @throws java.lang.Exception
	 *             the exception
	 */
	public String parseResponseFields(String response) throws Exception {
		XmlPullParser pullParser = Xml.newPullParser();

		String result = "";
		try {
			int eventType = XmlPullParser.START_TAG;
			// nesting depth of mt1 elements, -1 once the first one has closed
			int mt1TagMark = 0;
			pullParser.setInput(new StringReader(response));
			String tagName = "";
			while (eventType != (XmlPullParser.END_DOCUMENT)) {
				eventType = pullParser.next();
				if (eventType == (XmlPullParser.START_TAG)) {
					tagName = pullParser.getName().toString();
					// Only elements directly inside the first mt1 are stored, keyed by tag name
					// with their text; an empty element is stored as "", and a repeated tag
					// overwrites the earlier value.
					if (mt1TagMark == 1) {
						eventType = pullParser.next();
						if (eventType == XmlPullParser.TEXT) {
							String val = pullParser.getText();
							responseValues.put(tagName, val == null ? ""
									: val);
						} else if (eventType == XmlPullParser.END_TAG) {
							responseValues.put(tagName, "");
						}
					}

					// A nested mt1 raises the depth so its children are not stored until its end
					// tag brings the depth back to 1.
					if (mt1TagMark > 0
							&& tagName.trim().equalsIgnoreCase("mt1")) {
						mt1TagMark += 1;
					}
					// Storing an empty "mt1" entry is what getErrorMessage uses as proof that the
					// block was present.
					if (mt1TagMark == 0
							&& tagName.trim().equalsIgnoreCase("mt1")) {
						mt1TagMark += 1;
						responseValues.put("mt1", "");
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					String endTagName = pullParser.getName().toString();
					if (mt1TagMark == 1
							&& endTagName.trim().equalsIgnoreCase("mt1")) {
						// Setting -1 stops further capture, because -1 matches none of the later
						// depth tests, while the loop still reads to the end.
						mt1TagMark = -1;
					}
					if (mt1TagMark > 1
							&& endTagName.trim().equalsIgnoreCase("mt1")) {
						mt1TagMark -= 1;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		// result is never assigned, so a normal return is always ""; failures surface only as
		// exceptions.
		return result;

	}
}
