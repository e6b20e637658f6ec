/*
 * Fetches the last transaction's details from the gateway and delivers them to a listener on the
 * main thread. submitRequest or submitRequestWithData validates its inputs, builds a SOAP 1.2
 * request whose inner payload is escaped XML with an encrypted part, and starts the HTTP task.
 * onResult then passes the reply through parseWm32Result, parseResponseFields and throwIfError, in
 * that order, all sharing the fields map. Any stage can end the chain by throwing or by leaving no
 * TxMessage. onResult turns the outcome into a LastTransactionResponseData, either marked failed
 * or filled from the t fields, and posts it to the main looper.
 */
package com.mivanor.wisepad.sdk.manager.transaction;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import com.mivanor.sdk.network.HttpTask;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.data.AppConfig;
import com.mivanor.wisepad.sdk.data.LastTransactionResponseData;
import com.mivanor.wisepad.sdk.data.ServerConfig;
import com.mivanor.wisepad.sdk.exception.GatewayException;
import com.mivanor.wisepad.sdk.exception.InternalException;
import com.mivanor.wisepad.sdk.exception.SdkException;
import com.mivanor.wisepad.sdk.exception.ValidationException;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.mivanor.wisepad.sdk.dialog.WisepadUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class LastTransactionTask extends HttpTask {

	/**
	 * Holds the values from one reply at a time. onResult clears it before each parse stage, and
	 * the success branch reads it after parsing ends.
	 */
	private HashMap<String, String> fields = new HashMap<String, String>();
	private MSWisepadControllerResponseListener listener = null;
    private Context context = null;

	public LastTransactionTask(Context context, MSWisepadControllerResponseListener listener) {
		super(context);
          
		this.context = context;
		this.listener = listener;
		// The URL is fetched when the task is constructed, not when the request is sent.
		this.url = ServerConfig.getGatewayUrl();
		
	}

	/**
	 * Checks run in the order session id, key, listener, so an empty session id is reported first
	 * even if the key is also empty. These ValidationExceptions are thrown before the try block,
	 * so they reach the caller unwrapped.
	 */
	public void submitRequest(String aesKey, String sessionId, MSWisepadController.NETWORK_SOURCE networkSource)
			throws SdkException, Exception {

        if (sessionId.length() == 0)
            throw new ValidationException(WisepadUtils.getString(context, 20007), 106, WisepadUtils.getString(context, 20001));

		if (aesKey.length() == 0)
			throw new ValidationException(WisepadUtils.getString(context, 20014), 107, WisepadUtils.getString(context, 20001));

		if (this.listener == null) {
			throw new ValidationException(WisepadUtils.getString(context, 20002), 101, WisepadUtils.getString(context, 20001));
		}

		WisepadUtils.setNetworkSource(this.context, networkSource);

		InternalException err;

        try {

            // Stored in the static AppConfig field and read back from there for the t3 element
            // below.
            AppConfig.sessionId = sessionId;
            this.doPost = true;

            // The inner payload carries only the reference id from AppConfig. For example,
            // reference 42 gives <mt3><t1>42</t1></mt3>, which is encrypted as a whole and placed
            // in mt2.
            String requestParams = "<mt3><t1>" + AppConfig.referenceId + "</t1>";

            requestParams += "</mt3>";

            StringBuffer xmlData = new StringBuffer();
            xmlData.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

            // The de block is written with &lt; and &gt; entities because it travels as text
            // inside p1, not as child elements. Only the key, client id and session id are passed
            // through encode.
            xmlData.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">")
                    .append("<soap12:Body>")
                        .append("<wm32 xmlns=\"MSWIPEGATEWAY\"><p1>&lt;de&gt;")
                            .append("&lt;mt1&gt;")
                                .append("&lt;t1&gt;" + WisepadUtils.encode(aesKey) + "&lt;/t1&gt;")
                                .append("&lt;t2&gt;" + WisepadUtils.encode(ServerConfig.getClientId()) + "&lt;/t2&gt;")
                                .append("&lt;t3&gt;" + WisepadUtils.encode(AppConfig.sessionId) + "&lt;/t3&gt;")
                            .append("&lt;/mt1&gt;")
                            .append("&lt;mt2&gt;&lt;t1&gt;" + WisepadUtils.encrypt(requestParams, context) + "&lt;/t1&gt;&lt;/mt2&gt;")
                        .append("&lt;/de&gt;</p1></wm32>");
                    xmlData.append("</soap12:Body>");
            xmlData.append("</soap12:Envelope>");

            // Body and flags must be set before start() sends the request; the reply comes back
            // through onResult.
            useTypedContent = true;
			this.requestBody = xmlData.toString();

			start();
        }

		catch (Exception ex) {
            // Any failure while encoding, encrypting or starting is wrapped into an
            // InternalException with error number 104, carrying the printed stack trace as text.
            ex.printStackTrace();
            StringWriter stringWriter = new StringWriter();
            ex.printStackTrace(new PrintWriter(stringWriter));
            err = new InternalException(WisepadUtils.getString(context, 20004), 104, WisepadUtils.getString(context, 20001));
            err.setStackTraceInfo(stringWriter.toString());
            throw err;
        }
	}

    /**
     * Sends the same request as submitRequest, except that a non-empty data string is added to the
     * encrypted payload as t2. An empty string gives exactly the submitRequest payload.
     */
    public void submitRequestWithData(String aesKey, String sessionId, String data, MSWisepadController.NETWORK_SOURCE networkSource)
            throws SdkException, Exception {

        if (sessionId.length() == 0)
            throw new ValidationException(WisepadUtils.getString(context, 20007), 106, WisepadUtils.getString(context, 20001));

        if (aesKey.length() == 0)
            throw new ValidationException(WisepadUtils.getString(context, 20014), 107, WisepadUtils.getString(context, 20001));

        if (this.listener == null) {
            throw new ValidationException(WisepadUtils.getString(context, 20002), 101, WisepadUtils.getString(context, 20001));
        }

        WisepadUtils.setNetworkSource(this.context, networkSource);
        InternalException err;
        try {

            AppConfig.sessionId = sessionId;
            this.doPost = true;

            String requestParams = "<mt3><t1>" + AppConfig.referenceId + "</t1>";
            // For example, data "abc" gives <mt3><t1>ref</t1><t2>abc</t2></mt3>. The data is
            // inserted as is, without escaping.
            requestParams += (data.length() > 0) ? ("<t2>" + data + "</t2>") : "";

            requestParams += "</mt3>";

            StringBuffer xmlData = new StringBuffer();
            xmlData.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

            xmlData.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">")
                    .append("<soap12:Body>")
                    .append("<wm32 xmlns=\"MSWIPEGATEWAY\"><p1>&lt;de&gt;")
                    .append("&lt;mt1&gt;")
                    .append("&lt;t1&gt;" + WisepadUtils.encode(aesKey) + "&lt;/t1&gt;")
                    .append("&lt;t2&gt;" + WisepadUtils.encode(ServerConfig.getClientId()) + "&lt;/t2&gt;")
                    .append("&lt;t3&gt;" + WisepadUtils.encode(AppConfig.sessionId) + "&lt;/t3&gt;")
                    .append("&lt;/mt1&gt;")
                    .append("&lt;mt2&gt;&lt;t1&gt;" + WisepadUtils.encrypt(requestParams, context) + "&lt;/t1&gt;&lt;/mt2&gt;")
                    .append("&lt;/de&gt;</p1></wm32>");
            xmlData.append("</soap12:Body>");
            xmlData.append("</soap12:Envelope>");

            useTypedContent = true;
            this.requestBody = xmlData.toString();

            start();
        }

        catch (Exception ex) {
            ex.printStackTrace();
            StringWriter stringWriter = new StringWriter();
            ex.printStackTrace(new PrintWriter(stringWriter));
            err = new InternalException(WisepadUtils.getString(context, 20004), 104, WisepadUtils.getString(context, 20001));
            err.setStackTraceInfo(stringWriter.toString());
            throw err;
        }
    }

    @Override
	public void onResult(String data, String error, String errorNo) {
		
		// A supplied errorNo is paired with a fixed error code text. Otherwise errorNo defaults to
		// "0", so a transport failure without a number still parses as an integer below.
		String errorCode = "";

        if (errorNo != null && errorNo.length() > 0) {
            errorCode = WisepadUtils.getString(context, 20037);
        }
        else
            errorNo = "0";

		// The parse stages run only when there is no transport error. Otherwise that error text
		// goes straight to the failure branch.
		if (error.length() == 0) {
			
			try {
				
        		fields.clear();
            	// parseWm32Result either throws or returns empty. It leaves TxMessage in fields
            	// unless no wm32Result element was found.
            	String result = parseWm32Result(data);
            
            	if (result.length() == 0) {
                
                	String xmlRes = fields.get("TxMessage");
                
                	// No wm32Result element was found in the reply, so this is reported as error
                	// number 102.
                	if (xmlRes == null) {

						result = WisepadUtils.getString(context, 20005);
						errorCode = WisepadUtils.getString(context, 20001);
						errorNo = "102";
                	}
                	else {
                    
                    	// Cleared so that only the decrypted fields and the de marker remain for
                    	// throwIfError and the success branch.
                    	fields.clear();
                    	result = parseResponseFields(xmlRes);
                    	if (result.length() == 0) {
                        	// throwIfError returns empty only when a de element was seen without
                        	// an ErrMsg child. That leaves error empty and selects the success
                        	// branch.
                        	result = throwIfError();
                    	}
                	}
            	}
            
            	error = result;
			}

			catch (GatewayException err) {
            	
				errorNo = "" + err.getErrorNo();
                errorCode = err.getErrorCode();
                error = err.getMessage();
            	
        	}
			catch (InternalException err) {
            
				errorNo = "" + err.getErrorNo();
                errorCode = err.getErrorCode();
                error = err.getMessage();
            	
        	}
			catch (Exception ex) {
        	
				errorCode = WisepadUtils.getString(context, 20026);
            	error = WisepadUtils.getString(context, 20027);
            	errorNo = "101";
            }
		}

        // Every path ends by posting to the main looper, so the listener runs on the UI thread
        // whichever thread delivered the result.
        Handler mainHandler = new Handler(context.getMainLooper());

        // Declared final so the Runnable below can capture it.
        final LastTransactionResponseData lastTransactionResponseData = new LastTransactionResponseData();

        if (error.length() > 0) {
			
			lastTransactionResponseData.setResponseStatus(false);
			lastTransactionResponseData.setResponseFailureReason(error);
            lastTransactionResponseData.setErrorCode(errorCode);

            if (errorNo != null && errorNo.length() > 0)
                lastTransactionResponseData.setErrorNo(Integer.parseInt(errorNo));
        }

        else {

            // Each absent tag becomes an empty string. t18 is also trimmed, so " DEBIT " becomes
            // "DEBIT".
            lastTransactionResponseData.setResponseStatus(true);
            lastTransactionResponseData.setTrxDate((fields.get("t1") == null) ? "" : fields.get("t1"));
            lastTransactionResponseData.setCardHolderName((fields.get("t2") == null) ? "" : fields.get("t2"));
            lastTransactionResponseData.setCardLastFourDigits((fields.get("t3") == null) ? "" : fields.get("t3"));
            lastTransactionResponseData.setTrxAmount((fields.get("t4") == null) ? "" : fields.get("t4"));
            lastTransactionResponseData.setTrxType((fields.get("t5") == null) ? "" : fields.get("t5"));
            lastTransactionResponseData.setTrxNotes((fields.get("t6") == null) ? "" : fields.get("t6"));
            lastTransactionResponseData.setVoucherNo((fields.get("t7") == null) ? "" : fields.get("t7"));
            lastTransactionResponseData.setAuthNo((fields.get("t8") == null) ? "" : fields.get("t8"));
            lastTransactionResponseData.setRRNo((fields.get("t9") == null) ? "" : fields.get("t9"));
            lastTransactionResponseData.setStanNo((fields.get("t10") == null) ? "" : fields.get("t10"));
            lastTransactionResponseData.setTrxStatus((fields.get("t11") == null) ? "" : fields.get("t11"));
            lastTransactionResponseData.setTerminalMessage((fields.get("t12") == null) ? "" : fields.get("t12"));
            lastTransactionResponseData.setMID((fields.get("t13") == null) ? "" : fields.get("t13"));
            lastTransactionResponseData.setTID((fields.get("t14") == null) ? "" : fields.get("t14"));
            lastTransactionResponseData.setBatchNo((fields.get("t15") == null) ? "" : fields.get("t15"));
            lastTransactionResponseData.setReceiptNo((fields.get("t17") == null) ? "" : fields.get("t17"));
            lastTransactionResponseData.setCardType(((fields.get("t18") != null) ? fields.get("t18") : "").trim());
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The in-progress flag is cleared and the response time recorded on the main
                // thread just before the listener runs, so the listener sees the request as
                // finished.
                AppConfig.requestInProgress = false;
                AppConfig.lastResponseTime = System.currentTimeMillis();

                listener.onReponseData(lastTransactionResponseData);
            }
        });
	}

	/**
	 * Runs after parseResponseFields. A missing de marker means the decrypted text had no de
	 * element and yields number 103, and an empty ErrMsg also yields 103. A non-empty ErrMsg
	 * yields 100 with its own text, and no ErrMsg returns empty for success.
	 */
	protected String throwIfError() throws Exception {
		
		String errorData = fields.get("de");
    	if (errorData == null) {
        	
			throw new GatewayException(WisepadUtils.getString(context, 20005),
        			103, WisepadUtils.getString(context, 20001));
    	}
    
    	errorData = fields.get("ErrMsg");
    	if (errorData != null) {
        
        	if (errorData.length() == 0) {
        		throw new GatewayException(WisepadUtils.getString(context, 20005),
        			103, WisepadUtils.getString(context, 20001));
        	}
        	else {
            
        		throw new GatewayException(errorData,100, 
        			WisepadUtils.getString(context, 20001));
        	}
    	}
    
    	return "";
	}

	/**
	 * Scans events from the current one until the first wm32Result start tag or the end of the
	 * document. Only the text directly inside that tag is used. If the tag is never found, the
	 * method returns empty without setting TxMessage.
	 */
	protected String parseWm32Result(String response) throws Exception {

        XmlPullParser parser = Xml.newPullParser();

        int status = 2;
        boolean found = false;

        try {

            parser.setInput(new StringReader(response));

            status = parser.getEventType();
            while (found == false) {

                if (status == XmlPullParser.END_DOCUMENT) {
                    found = true;
                }

                if ((status == XmlPullParser.START_TAG) &&
                        ("wm32Result".equalsIgnoreCase(parser.getName().trim()))) {

                    status = parser.next();
                    String zz_message = "";

                    if (status == XmlPullParser.TEXT) {
                        zz_message = parser.getText();
                    }

                    StringBuffer mssg = new StringBuffer();
                    // Collects the first five characters only when there are at least five. For
                    // example, "FALSE|no record" matches ignoring case, and the text from index 6,
                    // "no record", becomes the GatewayException message with number 100.
                    for (int i = 0; i < 5 && zz_message.length() >= 5; i++)
                        mssg.append(zz_message.charAt(i));
                    
                    // a result starting with "false" carries the error text after the prefix
                    if (mssg.toString().equalsIgnoreCase("false")) {
                    	
                        zz_message = zz_message.substring(6);
                        throw new GatewayException(zz_message, 100, WisepadUtils.getString(context, 20001));
                    }

                    try {
                        String encTxMessage = zz_message;
                        // Any other text is the encrypted reply. A decryption failure becomes
                        // InternalException number 102 with the stack trace attached, and a null
                        // result is stored as empty.
                        String txMessage = WisepadUtils.decrypt(encTxMessage, context);
                        fields.put("TxMessage", (txMessage == null) ? "" : txMessage);
                    } catch (Exception err) {
                        err.printStackTrace();
                        StringWriter stringWriter = new StringWriter();
                        err.printStackTrace(new PrintWriter(stringWriter));
                        InternalException internalException = new InternalException(WisepadUtils.getString(context, 20003), 102, WisepadUtils.getString(context, 20001));
                        internalException.setStackTraceInfo(stringWriter.toString());
                        throw internalException;
                    }
                    // Ends the loop right after the first wm32Result, so later occurrences are
                    // ignored.
                    found = true;
                }

                // next() is not called once END_DOCUMENT is reached. found is already true then,
                // so the loop stops.
                if (status != XmlPullParser.END_DOCUMENT)
                    status = parser.next();
            }
        }

        catch (GatewayException err) {
            err.printStackTrace();
            StringWriter stringWriter = new StringWriter();
            err.printStackTrace(new PrintWriter(stringWriter));
            // The stack trace text is attached before rethrowing; onResult's GatewayException
            // handler then passes on its number and message.
            err.setStackTraceInfo(stringWriter.toString());
            throw err;
        }

        catch (Exception err) {
            err.printStackTrace();
            throw err;
        }

        return "";
    }

    /**
     * Records each direct child of the outermost de element as a tag name mapped to its text. For
     * example, <de><t4>100.00</t4><ErrMsg/></de> gives de="", t4="100.00" and ErrMsg="". The de
     * entry marks that the element was seen.
     */
    protected String parseResponseFields(String response) throws Exception {

        int depth = 0;
        XmlPullParser parser = Xml.newPullParser();

        int status = 2;

        try {

            parser.setInput(new StringReader(response));

            // depth 1 means inside the outermost "de" element, -1 means it was closed
            while (status != XmlPullParser.END_DOCUMENT) {

                status = parser.next();

                switch (status) {

                    case XmlPullParser.START_TAG:
                        String parsedTag = parser.getName().toString();

                        // For a child, the next event is consumed here. Text becomes the value and
                        // an immediate end tag gives an empty value. Anything else, such as a
                        // nested start tag, records nothing, and the switch never sees that
                        // consumed event.
                        if (depth == 1) {
                            status = parser.next();
                            if (status == XmlPullParser.TEXT) {
                                String parsedText = parser.getText();
                                fields.put(parsedTag, (parsedText == null) ? "" : parsedText);
                            } else if (status == XmlPullParser.END_TAG) {
                                fields.put(parsedTag, "");
                            }
                        }

                        // A de nested inside the outer one raises depth, so its children are not
                        // taken as direct children; its end tag lowers depth again.
                        if ((depth > 0) && (parsedTag.trim().equalsIgnoreCase("de")))
                            depth++;

                        // Opens the outer de once. depth is never 0 again after it closes, so a
                        // later de is not reopened.
                        if ((depth == 0) && (parsedTag.trim().equalsIgnoreCase("de"))) {
                            depth++;
                            fields.put("de", "");
                        }

                        break;

                    case XmlPullParser.END_TAG:
                        parsedTag = parser.getName().toString();

                        // Closing the outer de sets depth to -1, so any elements after it are
                        // ignored.
                        if ((depth == 1) && (parsedTag.trim().equalsIgnoreCase("de")))
                            depth = -1;

                        if ((depth > 1) && (parsedTag.trim().equalsIgnoreCase("de")))
                            depth--;

                        break;
                }

            }
        }

        catch (IOException err) {
            err.printStackTrace();
            throw err;
        }

        catch (Exception err) {
            err.printStackTrace();
            throw err;
        }

        return "";
    }
}
