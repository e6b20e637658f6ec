/*
 * Asks the gateway to resend a receipt and reports success or failure to a listener on the main
 * thread. sendRequest validates its inputs, then wraps an escaped XML block in the p1 parameter of
 * a SOAP 1.2 call to wm39. That block carries the encrypted client code, version and invoice
 * number, plus an encrypted inner mt3 block. On reply, onResult chains three parsers through the
 * shared requestParams map. parseResult decrypts the wm39Result text into TxMessage,
 * parseErrorFields reads de, ErrMsg and t1 out of that message, and getErrorMessage turns those
 * keys into a pass or an exception. requestParams is cleared before each parsing stage.
 */
package com.mivanor.wisepad.sdk.manager.transaction;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import com.mivanor.sdk.network.HttpTask;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.data.AppConfig;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.ResendReceiptResponsedata;
import com.mivanor.wisepad.sdk.dialog.WisepadUtils;
import com.mivanor.wisepad.sdk.exception.LoginException;
import com.mivanor.wisepad.sdk.exception.ResponseException;
import com.mivanor.wisepad.sdk.exception.ValidationException;
import com.mivanor.wisepad.sdk.exception.WisepadTransactionException;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class ResendReceiptRequest extends HttpTask {

    private MSWisepadControllerResponseListener listener = null;
    private Context context = null;

    public ResendReceiptRequest(Context context, MSWisepadControllerResponseListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        // The URL is fixed when the object is built, so later changes to the stored service URL do
        // not reach an existing instance.
        this.url = AppPreferences.getWsServiceUrl();
    }

    /**
     * The checks run in a fixed order before anything is sent: an empty invoice gives code 106, an
     * empty client code 107 and a missing listener 101. The network-source check sits outside the
     * try, so whatever it throws reaches the caller unchanged.
     */
    public void sendRequest(String clientCode, String invoiceNo, String batchNo,
                            String cardLastDigits, String rrNo, MSWisepadController.NETWORK_SOURCE network_source) throws LoginException, Exception {

    	
    	//Validation 1 - Invoice number is not empty
    	if(invoiceNo.length() == 0) {
		   //Empty invoice number - Throw exception
		   ValidationException zce = new ValidationException(WisepadUtils.getErrorMessage(context,20007), 106, WisepadUtils.getErrorMessage(context, 20001));
		   throw zce;
		}
        
    	//Validation 2 - Client code is not empty
    	if(clientCode.length() == 0) {
		   //Empty client code - Throw exception
		   ValidationException zce = new ValidationException(WisepadUtils.getErrorMessage(context,20014), 107, WisepadUtils.getErrorMessage(context, 20001));
		   throw zce;
		}

    	//Validation 3 - Listener shuld be registered
    	if(listener == null) {
		   //No listener - Throw exception
		   ValidationException zce = new ValidationException(WisepadUtils.getErrorMessage(context,20002), 101, WisepadUtils.getErrorMessage(context, 20001));
		   throw zce;
		}
		
		//Validation 4 - Verify network source
		WisepadUtils.verifyNetworkSource(context, network_source);
        
		try {

			String invNo = invoiceNo;
			// The invoice number is stored globally because the mt1 block below reads it from
			// AppConfig.
			AppConfig.invoiceNo = invNo;
			
			doPost = true;
			
			String requestXMLData = "";
			
			// The inner mt3 block is assembled from raw values, with t1 taken from
			// AppConfig.transactionId, so that ID must already be set. For example, a batch number
			// of 12 becomes <t2>12</t2>.
			requestXMLData = "<mt3>";
			requestXMLData = requestXMLData +  "<t1>" + AppConfig.transactionId + "</t1>";
			requestXMLData = requestXMLData +  "<t2>" + batchNo + "</t2>";
			requestXMLData = requestXMLData +  "<t3>" + cardLastDigits + "</t3>";
			requestXMLData = requestXMLData +  "<t4>" + rrNo + "</t4>";
			requestXMLData = requestXMLData +  "</mt3>";
			
			
			
			StringBuffer str = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			str.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
			str.append("<soap12:Body>");
			str.append("<wm39 xmlns=\"MSWIPEGATEWAY\">");
			str.append("<p1>");
			
			String requestParametersStr = "";
			
			//Start de
			requestParametersStr = requestParametersStr + "&lt;de&gt;";
			//Section 1: Start <mt1>
			requestParametersStr = requestParametersStr + "&lt;mt1&gt;";
			requestParametersStr = requestParametersStr + "&lt;t1&gt;" + WisepadUtils.encrypt(clientCode) + "&lt;/t1&gt;";
			requestParametersStr = requestParametersStr + "&lt;t2&gt;" + WisepadUtils.encrypt(AppPreferences.getVersion()) + "&lt;/t2&gt;";
			requestParametersStr = requestParametersStr + "&lt;t3&gt;" + WisepadUtils.encrypt(AppConfig.invoiceNo) + "&lt;/t3&gt;";
			requestParametersStr = requestParametersStr + "&lt;/mt1&gt;";
			//End <mt1>

			//Section 2: Start <mt2>
			requestParametersStr = requestParametersStr + "&lt;mt2&gt;";
			// The whole mt3 string is encrypted as one value, using the context.
			requestParametersStr = requestParametersStr + "&lt;t1&gt;" + WisepadUtils.encryptWithContext(requestXMLData, context)  + "&lt;/t1&gt;";
			requestParametersStr = requestParametersStr + "&lt;/mt2&gt;";
			//End <mt2>

			requestParametersStr = requestParametersStr + "&lt;/de&gt;";
			//Finally append the above prepared request parameters string to "p1" parameter of "wm39" webmethod

			String dataStrTest = requestParametersStr;
			
			str.append(dataStrTest);

			str.append("</p1>");
			str.append("</wm39>");
			str.append("</soap12:Body>");
			str.append("</soap12:Envelope>");
			
			useTypedContent = true;
			requestBody = str.toString();
			start();

		} catch (Exception e) {
			// Any failure while building or starting the request is rethrown as
			// WisepadTransactionException code 104, with the full stack trace text attached.
			e.printStackTrace();
			StringWriter errors = new StringWriter();//Initialize a StringWriter
			e.printStackTrace(new PrintWriter(errors));//Put the stacktrace in StringWriter
			String finalErrorMessage = errors.toString();
			WisepadTransactionException ite = new WisepadTransactionException(WisepadUtils.getErrorMessage(context,20004), 104, WisepadUtils.getErrorMessage(context, 20001));
			ite.setStackTraceString(finalErrorMessage);
			throw ite;
		}

    }
    
	@Override
	public void onResult(final String result, String errorMessage, String errorNo) {

		if (errorNo != null && errorNo.length() > 0) {

			WisepadUtils.getErrorMessage(context,20037);
		}

		// The success status depends on every stage. A missing TxMessage gives message 20005.
		// Because parseErrorFields returns "" after a clean parse, getErrorMessage always runs
		// afterwards and returns "" only when de is present and ErrMsg is absent. Every
		// ResponseException or other exception raised along the way is caught below and replaced
		// by message 20040, including a server "false" reply.
		if (errorMessage.length() == 0) {
			try {

				requestParams.clear();
				String finalMessage = "";
				finalMessage = parseResult(result);
				
				if (finalMessage.length() == 0) {
					
					String message = requestParams.get("TxMessage");

                    if (message == null) {
                        finalMessage = WisepadUtils.getErrorMessage(context, 20005);
                    }else{
                        requestParams.clear();
                        finalMessage = parseErrorFields(message);

                        if (finalMessage.length() == 0) {
                            finalMessage = getErrorMessage();
                        }
                    }
				}
            
				errorMessage = finalMessage;

			} catch (Exception e) {
				errorMessage = WisepadUtils.getErrorMessage(context,20040);
			}
		}

        Handler mainHandler = new Handler(context.getMainLooper());

        // On success the reply text is the fixed message 20039.
        final ResendReceiptResponsedata response = new ResendReceiptResponsedata();

        if (errorMessage.length() > 0) {
            response.setResponseStatus(false);
            response.setResponseFailureReason(errorMessage);
        } else {
            response.setResponseStatus(true);
            response.setResponseSuccessMessage(WisepadUtils.getErrorMessage(context,20039));
        }

        // Delivery is posted to the main looper, and the request flags are cleared before the
        // listener is called.
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
            	AppConfig.requestInProgress = false;
            	AppConfig.lastResponseTime = System.currentTimeMillis();
                listener.onReponseData(response);

            }
        };
        mainHandler.post(mRunnable);




	}

	/**
	 * Walks the events until the wm39Result start tag and reads its text. If the first five
	 * characters equal "false", ignoring case, the rest after one more character becomes a
	 * ResponseException with code 100; for example, "false:Bad" yields "Bad". Any other text is
	 * decrypted into TxMessage, and a decrypt failure throws code 102. A document without the tag
	 * returns "" and leaves TxMessage unset.
	 */
	protected String parseResult(String response) throws Exception {

		XmlPullParser parser = Xml.newPullParser();
		int eventType;
		boolean done = false;
		eventType = -1;
		try {

			parser.setInput(new StringReader(response));
			eventType = parser.getEventType();
		} catch (Exception e) {

			e.printStackTrace();
			throw e;
		}
		while (true) {
			if (done) {

				return "";

			}
			try {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						if ("wm39Result".equalsIgnoreCase(parser.getName().trim())) {
							eventType = parser.next();
							String message;
							if (eventType == XmlPullParser.TEXT) {
								message = parser.getText();
							} else {

								message = "";
							}

							StringBuffer sb = new StringBuffer();
							// The loop copies nothing for texts shorter than five characters, so
							// short texts skip the prefix test and go to decryption.
							for (int i = 0; i < 5; i++) {
								if (message.length() < 5) {
									break;
								}
								sb.append(message.charAt(i));
							}
							// A result starting with "false" carries the failure reason after the prefix
							if (sb.toString().equalsIgnoreCase("false")) {

								message = message.substring(6);
								ResponseException se = new ResponseException(message, 100, WisepadUtils.getErrorMessage(context, 20001));
								throw se;
							} else {

								try {									
									final String decryptedString = WisepadUtils.decryptWithContext(message, context);
									requestParams.put("TxMessage",
											decryptedString == null ? "" : decryptedString);
								} catch (Exception exc) {

									exc.printStackTrace();
									StringWriter errors = new StringWriter();//Initialize a StringWriter
									exc.printStackTrace(new PrintWriter(errors));//Put the stacktrace in StringWriter
									String finalErrorMessage = errors.toString();
									WisepadTransactionException ite = new WisepadTransactionException(WisepadUtils.getErrorMessage(context,20003), 102, WisepadUtils.getErrorMessage(context, 20001));
									ite.setStackTraceString(finalErrorMessage);
									throw ite;
								}
							}
							done = true;
						}

						break;
					case XmlPullParser.END_DOCUMENT:
						done = true;
						break;
				}
				// The parser advances until the end of the document. Once done is set, the next
				// pass of the loop returns "".
				if (eventType != XmlPullParser.END_DOCUMENT) {
					eventType = parser.next();
				}
			} catch (ResponseException dce) {

				dce.printStackTrace();
				StringWriter errors = new StringWriter();//Initialize a StringWriter
				dce.printStackTrace(new PrintWriter(errors));//Put the stacktrace in StringWriter
				String finalErrorMessage = errors.toString();
				dce.setStackTraceString(finalErrorMessage);
				throw dce;
			} catch (Exception e) {

				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Results come back only through requestParams. Seeing a de element stores de as "" to mark
	 * that it exists. Only ErrMsg and t1 tags that appear after de are recorded, with "" for an
	 * empty element, and tags before de are ignored.
	 */
	public  String parseErrorFields(String response) throws Exception {

		XmlPullParser parser = Xml.newPullParser();
		String[] keyArray = {
				"ErrMsg"
				, "t1"
		};

		int keysLength = keyArray.length;
		boolean done = false;
		int eventType = XmlPullParser.START_TAG;
		boolean xmlDataStarted = false;
		try {

			parser.setInput(new StringReader(response));
			while (!done) {

				eventType = parser.next();
				switch (eventType) {
				case XmlPullParser.START_TAG:

					if ("de".equalsIgnoreCase(parser.getName().trim())) {
						xmlDataStarted = true;
						requestParams.put("de", "");
					} else {
						if (xmlDataStarted) {
							String key = parser.getName().toString();

							for (int i = 0; i < keysLength; i++) {

								if (keyArray[i].equals(key)) {
									eventType = parser.next();
									if (eventType == XmlPullParser.TEXT) {
										String text = parser.getText();
										requestParams.put(key, (text == null ? "" : text));

									} else {
										if (eventType == XmlPullParser.END_TAG) {
											requestParams.put(key, "");
										}
									}
									break;
								}
							}
						}
					}

					break;
				}
				if (eventType == XmlPullParser.END_DOCUMENT) {
					done = true;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return "";
	}						

    /**
     * Reads what parseErrorFields stored. A missing de, or an ErrMsg that is present but empty,
     * throws code 103 with message 20005. A non-empty ErrMsg throws code 100 carrying that text.
     * Only de present with no ErrMsg returns "".
     */
    protected String getErrorMessage() throws Exception {

		String de = requestParams.get("de");
		if (de == null) {
            ResponseException dce = new ResponseException(WisepadUtils.getErrorMessage(context,20005), 103, WisepadUtils.getErrorMessage(context, 20001));
            throw dce;
		} else {
			String errMsg = requestParams.get("ErrMsg");

			if (errMsg != null && errMsg.length() == 0) {

                ResponseException dce = new ResponseException(WisepadUtils.getErrorMessage(context,20005), 103, WisepadUtils.getErrorMessage(context, 20001));
                throw dce;

			} else if (errMsg != null && errMsg.length() > 0) {

                ResponseException dce = new ResponseException(errMsg, 100, WisepadUtils.getErrorMessage(context, 20001));
                throw dce;
			}
			if (errMsg != null) {
				return errMsg.length() == 0 ? WisepadUtils.getErrorMessage(context, 20005) : errMsg;
			}
		}

		return "";
	}

	/**
	 * Shared scratch map: parseResult fills TxMessage, and parseErrorFields fills de, ErrMsg and
	 * t1 for getErrorMessage.
	 */
	private HashMap<String, String> requestParams = new HashMap<String, String>();
}
