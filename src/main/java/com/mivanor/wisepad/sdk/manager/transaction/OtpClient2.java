/*
 * Sends a one-shot request to the web-service URL stored in preferences and reports success or
 * failure to a listener as an OTPResponseData. sendRequest builds a SOAP 1.2 body with encrypted
 * fields and starts the inherited HttpTask. onResult then decodes the reply in stages: parseResult
 * decrypts the wm149Result text into responseValues, parseValues reads the direct children of the
 * first mt1 element from that text, and resolveError turns t1/t2 into a message. Each stage runs
 * only while the message is still empty, and an empty message means success.
 */
package com.mivanor.wisepad.sdk.manager.transaction;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import com.mivanor.sdk.network.HttpTask;
import com.mivanor.wisepad.sdk.data.AppConfig;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.OTPResponseData;
import com.mivanor.wisepad.sdk.dialog.WisepadUtils;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class OtpClient2 extends HttpTask {

	/**
	 * Shared by the parse stages: it first holds "TxMessage", then the values from the decrypted
	 * XML. onResult clears it before each stage so the stages do not mix.
	 */
	private HashMap<String, String> responseValues = new HashMap<String, String>();

	private Context context = null;

	private MSWisepadControllerResponseListener listener = null;

	public OtpClient2(Context context, MSWisepadControllerResponseListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		// The URL is read once here, so a later change to the stored URL does not reach an
		// existing instance.
		this.url = AppPreferences.getWsServiceUrl();
	}
	/**
	 * The caller's t1 and t2 are wrapped in mt3 and encrypted as one block inside mt2. mt1 carries
	 * t1, the stored version and the merchant address, each encrypted on its own.
	 */
	public void sendRequest(String t1, String t2) {

		try {
			this.doPost = true;

			/** Wrap the Service Call xml around the K500 request xml**/
			String k500RequestXml = "<mt3><t1>"+ t1 +"</t1>";
			k500RequestXml += "<t2>"+ t2 + "</t2>";
			k500RequestXml += "</mt3>";

			StringBuffer xmlBuffer = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			xmlBuffer.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
			xmlBuffer.append("<soap12:Body>");
			xmlBuffer.append("<wm149 xmlns=\"MSWIPEGATEWAY\">");
			// The de block is written with escaped angle brackets, so the whole block is character
			// data of p1 and not child elements of the SOAP body.
			xmlBuffer.append("<p1>&lt;de&gt;");
			xmlBuffer.append("&lt;mt1&gt;");				
			xmlBuffer.append("&lt;t1&gt;"+ WisepadUtils.encrypt(t1) + "&lt;/t1&gt;");
			xmlBuffer.append("&lt;t2&gt;"+ WisepadUtils.encrypt(AppPreferences.getVersion()) + "&lt;/t2&gt;");
			xmlBuffer.append("&lt;t3&gt;"+ WisepadUtils.encrypt(AppConfig.merchantAddress) + "&lt;/t3&gt;");
			xmlBuffer.append("&lt;/mt1&gt;");

			xmlBuffer.append("&lt;mt2&gt;&lt;t1&gt;"+ WisepadUtils.encryptWithContext(k500RequestXml,context) + "&lt;/t1&gt;&lt;/mt2&gt;");

			xmlBuffer.append("&lt;/de&gt;</p1>");
			xmlBuffer.append("</wm149>");
			xmlBuffer.append("</soap12:Body>");
			xmlBuffer.append("</soap12:Envelope>");

			this.useTypedContent = true;
			this.requestBody = xmlBuffer.toString();
			this.start();

		} catch (Exception ex) {
			// A failure while building the request is reported through onResult with a non-empty
			// message, so parsing is skipped and the listener still gets a failed response.
			this.onResult("", WisepadUtils.getErrorMessage(context, 20005), "");
		}
	}

	@Override
	public void onResult(String result, String exceptionMessage, String exceptionStackTrace) {

		if (exceptionMessage.length() == 0) {
			try {
				this.responseValues.clear();
				exceptionMessage = this.parseResult(result);
				if(exceptionMessage.length() == 0)
				{
					// This key is missing when the reply had no wm149Result element, or when
					// decryption threw.
					String k500Response = this.responseValues.get("TxMessage");
					if(k500Response != null)
					{
						// Cleared so that resolveError sees only the values parsed from the
						// decrypted XML.
						this.responseValues.clear();
						exceptionMessage = this.parseValues(k500Response);
						if(exceptionMessage.length() == 0)
						{
							exceptionMessage = this.resolveError();
							if(exceptionMessage.length() == 0)
							{

							}
						}
					}
					else
					{
						exceptionMessage = WisepadUtils.getErrorMessage(context, 20005);
					}
				}
			} catch (Exception ex) {
				exceptionMessage = WisepadUtils.getErrorMessage(context, 20005);
			}
		}
		Handler guiQueue = new Handler(context.getMainLooper());

		final OTPResponseData data = new OTPResponseData();

		if(exceptionMessage.length()> 0)
		{
			data.setResponseStatus(false);
			data.setResponseFailureReason(exceptionMessage);
		}
		else
		{
			data.setResponseStatus(true);
		}

        // These shared flags are updated on success and on failure alike, before the listener is
        // called.
        AppConfig.requestInProgress = false;
        AppConfig.lastResponseTime = System.currentTimeMillis();

		this.listener.onReponseData(data);
	}

	/**
	 * Reads the values left by parseValues. The "mt1" key exists only if an mt1 element was
	 * opened. If t1 equals "False" in any case, t2 is the message, with the 20005 message used
	 * when t2 is missing or empty. Any other t1 value returns "".
	 */
	protected String resolveError()
	{
		String errorMessage = "";

		if (this.responseValues.get("mt1") != null) {
			String temp = this.responseValues.get("t1");

			if (!temp.equalsIgnoreCase("False")) {

				// The return code is OK
				// Do nothing
			} else {

				errorMessage = this.responseValues.get("t2");
				if(errorMessage != null)
				{
					if(errorMessage.length() > 0)
					{
						// The error message is found
						// Do nothing
					}
					else
					{
						errorMessage = WisepadUtils.getErrorMessage(context,20005);
						// There is no error message
						// Set a general error message
					}
				}
				else
				{
					errorMessage = WisepadUtils.getErrorMessage(context,20005);
					// There is no error message
					// Set a general error message
				}
			}
		} else {
			errorMessage = WisepadUtils.getErrorMessage(context,20005);
			// No Response
			// Set general error message
		}

		return errorMessage;
	}
	/**
	 * Walks the parser events until the first wm149Result start tag or the end of the document.
	 * Only the text node that directly follows that tag is used.
	 */
	public String parseResult(String xml) throws Exception {
		boolean result = true;
		String errorMessage = "";

		XmlPullParser pullParser = Xml.newPullParser();

		try {
			pullParser.setInput(new StringReader(xml));

			int event = pullParser.getEventType();
			String tagName = "";

			while (result) {
				if (event == XmlPullParser.END_DOCUMENT) {
					result = false;
				}

				if (event == XmlPullParser.START_TAG) {
					tagName = pullParser.getName().trim();
					if (tagName.equalsIgnoreCase("wm149Result")) {
						event = pullParser.next();
						String soapMessage = "";
						if (event == XmlPullParser.TEXT) {
							soapMessage = pullParser.getText();
						}
						// The first five characters are copied only when the text has at least
						// five of them. Shorter text leaves check empty and goes to decryption.
						StringBuffer check = new StringBuffer();
						for (int i = 0; i < 5; i++) {
							if (soapMessage.length() >= 5) {
								char c = soapMessage.charAt(i);
								check.append(c);
							}
						}

						if (check.toString().equalsIgnoreCase(
								"false")) {
							// For example, "False,Card blocked" gives check "False", and the
							// message starts at index 6: "Card blocked".
							errorMessage = soapMessage.substring(6);
						} else {
							try {
								String decryptedRequest = WisepadUtils.decryptWithContext(soapMessage,context);

								if(decryptedRequest == null)
								{
									decryptedRequest = "";
								}

								responseValues.put("TxMessage",decryptedRequest);
							} catch (Exception e) {
								// When decryption throws, no TxMessage is stored and the 20003
								// message is returned instead.
								errorMessage = WisepadUtils.getErrorMessage(context,20003);
							}
						}

						result = false;
					}
				}

				// At END_DOCUMENT, result was already set false above, so the loop ends without
				// calling next() past the end.
				if (event != XmlPullParser.END_DOCUMENT) {
					event = pullParser.next();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return errorMessage;
	}

	/**
	 * Records the elements that open directly inside the first mt1. A TEXT event right after the
	 * start tag gives the value, an immediate END_TAG gives "", and nothing else records anything.
	 * For example, <mt1><t1>False</t1><t2>Bad</t2></mt1> yields mt1="", t1="False" and t2="Bad".
	 */
	public String parseValues(String xml) throws Exception {
		String errorMessage = "";

		XmlPullParser pullParser = Xml.newPullParser();

		try {
			pullParser.setInput(new StringReader(xml));

			// START_TAG is only a seed to enter the loop, because next() is called before the
			// first check.
			int event = XmlPullParser.START_TAG;
			String tagName = "";

			// 0: before mt1, 1: directly inside mt1, >1: inside nested mt1, -1: mt1 closed
			int tagLevel = 0;

			while (event != XmlPullParser.END_DOCUMENT) {
				event = pullParser.next();

				if (event == XmlPullParser.START_TAG) {
					tagName = pullParser.getName().toString();

					if (tagLevel == 1) {

						event = pullParser.next();
						if (event == XmlPullParser.TEXT) {
							String value = pullParser
									.getText();

							if (value == null) {
								value = "";
							}

							// Add value
							this.responseValues.put(tagName,value);
						}

						else if(event == XmlPullParser.END_TAG)
						{
							this.responseValues.put(tagName,"");
						}
					}

					// This check comes before the level-0 check, so the opening of the outer mt1
					// raises the level only once, from 0 to 1.
					if(tagLevel > 0)
                    {
                        if (tagName
                                .trim()
                                .equalsIgnoreCase(
                                        "mt1")) {
                            tagLevel++;
                        }

                    }

					if(tagLevel == 0)
                    {
                        if (tagName
                                .trim()
                                .equalsIgnoreCase(
                                        "mt1")) {
                            tagLevel++;
                            this.responseValues.put("mt1","");
                        }
                    }

				} else if (event == XmlPullParser.END_TAG) {
					tagName = pullParser.getName().toString();

					if(tagLevel == 1) {
						if (tagName
								.trim()
								.equalsIgnoreCase(
										"mt1")) {
							// A level of -1 matches none of the branches, so elements after the
							// first mt1 closes are ignored.
							tagLevel = -1;
						}
					}

					if (tagLevel > 1) {
						if (tagName
								.trim()
								.equalsIgnoreCase(
										"mt1")) {
							tagLevel--;
						}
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

		return errorMessage;
	}
}
