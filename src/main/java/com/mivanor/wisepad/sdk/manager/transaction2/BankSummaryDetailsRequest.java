/*
 * Sends a SOAP 1.2 request for the cheque sales summary and reports the total amount and count to
 * a listener. sendSummaryRequest builds the envelope around the escaped, encrypted inner payload
 * and calls start(). onResult then runs parseResponse to get the decrypted inner message from
 * wm37Result, parseSummary to copy its fields into the shared elements map, and resolveError to
 * choose a failure text. On success the t2 and t3 values become the sale amount and count. The
 * listener is called on the main looper, where the global request flag and last request time are
 * also updated.
 */
package com.mivanor.wisepad.sdk.manager.transaction2;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import com.mivanor.sdk.network.HttpTask;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.data.AppConfig;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.BankSummaryDetailsResponseData;
import com.mivanor.wisepad.sdk.dialog.WisepadUtils;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class BankSummaryDetailsRequest extends HttpTask {

    private MSWisepadControllerResponseListener listener = null;
    /**
     * Holds TxMessage after parseResponse, then de, ErrMsg, t1, t2 and t3 after parseSummary;
     * onResult clears it between the two steps.
     */
    public HashMap<String, String> elements = new HashMap<String, String>();
    Context context = null;

    public BankSummaryDetailsRequest(Context context, MSWisepadControllerResponseListener listener) {
        super(context);

        this.context = context;
        this.listener = listener;
        this.url = AppPreferences.getWsServiceUrl();

    }

    /**
     * chequeNo must not be null, and an empty one leaves out t4, whereas amount is always sent in
     * t2, even when empty.
     */
    public void sendSummaryRequest(String deviceId, String macAddress, String amount, String chequeNo, MSWisepadController.NETWORK_SOURCE source) throws Exception {

        WisepadUtils.verifyNetworkSource(this.context, source);

        // Writes a global that other requests also read; it is read back for the encrypted t3
        // field of mt1.
        AppConfig.accountNumber = macAddress;

        this.doPost = true;

        // The field layout differs from the history request: here the amount is t2 and the fixed
        // type "Cheque" is t3.
        String mt3_xml = "<mt3>" +
                "<t1>" + AppConfig.merchantId + "</t1>";

        String de_xml;

        mt3_xml += "<t2>" + amount + "</t2>";
        mt3_xml += "<t3>Cheque</t3>";

        if(chequeNo.length()>0) {
            mt3_xml += "<t4>" + chequeNo + "</t4>";
        }

        mt3_xml += "</mt3>";


        StringBuffer request = new StringBuffer();
        request.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        request.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
        request.append("<soap12:Body>");
        request.append("<wm37 xmlns=\"MSWIPEGATEWAY\">");
        // The de payload is escaped text inside p1; mt1 fields are encrypted one by one, and mt3
        // is encrypted as a whole.
        request.append("<p1>&lt;de&gt;");

        request.append("&lt;mt1&gt;");
        request.append("&lt;t1&gt;" + WisepadUtils.encrypt(deviceId) + "&lt;/t1&gt;");
        request.append("&lt;t2&gt;" + WisepadUtils.encrypt(AppPreferences.getVersion()) + "&lt;/t2&gt;");
        request.append("&lt;t3&gt;" + WisepadUtils.encrypt(AppConfig.accountNumber) + "&lt;/t3&gt;");
        request.append("&lt;/mt1&gt;");

        de_xml = "&lt;mt2&gt;&lt;t1&gt;" + WisepadUtils.encryptWithContext(mt3_xml, this.context) + "&lt;/t1&gt;&lt;/mt2&gt;";
        request.append(de_xml);
        request.append("&lt;/de&gt;</p1>");
        request.append("</wm37>");
        request.append("</soap12:Body>");
        request.append("</soap12:Envelope>");

        // All request settings are in place before start() is called.
        this.useTypedContent = true;

        this.requestBody = request.toString();

        start();
    }

    @Override
    public void onResult(String obj, String error, String responseCode) {
        String failureReason = error;

        // A transport error bypasses parsing and becomes the failure reason directly.
        if (error.length() == 0) {

            try
            {
                this.elements.clear();
                failureReason = parseResponse(obj);
                if(failureReason.length() == 0) {

                    String innerXML = this.elements.get("TxMessage");
                    // No TxMessage means no wm37Result element was found, which this request
                    // reports as 20005.
                    if(innerXML == null)
                    {
                        failureReason = WisepadUtils.getErrorMessage(this.context, 20005);
                    }
                    else
                    {
                        // Cleared so that only keys from the inner message are judged by
                        // resolveError and read into the result.
                        this.elements.clear();
                        failureReason = parseSummary(innerXML);
                        if(failureReason.length() == 0)
                        {
                            failureReason = resolveError(null);
                        }
                    }
                }
            } catch(Exception e) {
                // Any exception rethrown by either parse step ends as error 20034.
                failureReason = WisepadUtils.getErrorMessage(this.context, 20034);
                e.printStackTrace();
            }
        }

        final BankSummaryDetailsResponseData result = new BankSummaryDetailsResponseData();

        if(failureReason.length() > 0)
        {
            result.setResponseStatus(false);
            result.setResponseFailureReason(failureReason);
        }
        else
        {
            result.setResponseStatus(true);
            // A missing t2 or t3 yields an empty string rather than null, so success is still
            // reported when the summary held no amount or count.
            String v = this.elements.get("t2") == null ? "" : this.elements.get("t2");
            result.setBankSaleAmount(v);

            v = this.elements.get("t3") != null ? this.elements.get("t3") : "";

            result.setBankSaleCount(v);
        }

        // The result is built before posting; the flag reset, the timestamp and the listener call
        // all run together on the main thread.
        Handler h = new Handler(this.context.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                AppConfig.requestInProgress = false;
                AppConfig.lastRequestTime = System.currentTimeMillis();
                listener.onReponseData(result);
            }
        });
    }

    /**
     * Checks the keys parseSummary stored. A missing de gives 20005, an empty ErrMsg gives 20005,
     * and "record not found" in any case gives 20035. Any other ErrMsg text is returned as the
     * reason, and no ErrMsg gives "" for success. Unlike the history request, there is no
     * record-count check.
     */
    public String resolveError(StringBuffer errorMsg) {

        String temp =  this.elements.get("de");

        String err = "";
        if(temp == null)
        {
            return WisepadUtils.getErrorMessage(this.context, 20005);
        }
        else {
            err = this.elements.get("ErrMsg");
        }

        if(err != null) {
            if(err.length() == 0)
            {
                return WisepadUtils.getErrorMessage(this.context, 20005);
            }
            else {
                if(err.equalsIgnoreCase("record not found"))
                {
                    return WisepadUtils.getErrorMessage(this.context, 20035);
                }
                else {
                    return err;
                }
            }
        }

        return "";
    }

    /**
     * Finds the first wm37Result element, comparing the name without case. It returns "" after
     * storing the decrypted text as TxMessage, and also returns "" with no TxMessage when the
     * element is absent. It returns a failure text when the text starts with "false" or cannot be
     * decrypted.
     */
    public String parseResponse(String xml) throws Exception
    {
        String response = "";
        XmlPullParser parser = Xml.newPullParser();
        boolean completed = false;
        int event;

        try {
            parser.setInput(new StringReader(xml));
            event = parser.getEventType();
        } catch (org.xmlpull.v1.XmlPullParserException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }

        while (!completed) {
            try {
                if (event == XmlPullParser.END_DOCUMENT) {
                    completed = true;
                }

                if (event == XmlPullParser.START_TAG
                        && "wm37Result".equalsIgnoreCase(parser.getName().trim())) {

                    //get the response text
                    String txt = "";
                    event = parser.next();
                    if (event == XmlPullParser.TEXT)
                    {
                        txt = parser.getText();
                    }

                    StringBuffer sBuffer = new StringBuffer();

                    // Text shorter than five characters leaves the buffer empty and so is never
                    // treated as a fault.
                    for (int tt = 0; tt < 5; tt++)
                    {
                        if (txt.length() >= 5) {
                            sBuffer.append(txt.charAt(tt));
                        }
                    }

                    if (sBuffer.toString().equalsIgnoreCase("false"))  // got fault
                    {
                        // Keeps what follows "false" and one more character; a text of exactly
                        // "false" makes substring(6) throw, which onResult reports as 20034.
                        response = txt.substring(6);

                    } else  // otherwise the text carries the encoded inner message
                    {
                        try
                        {
                            txt = WisepadUtils.decryptWithContext(txt, context);

                            elements.put("TxMessage", txt != null ? txt : "");
                        } catch (Exception ex) {
                            // A decryption failure becomes error 20003 and TxMessage stays unset.
                            response = WisepadUtils.getErrorMessage(this.context, 20003);
                        }
                    }
                    // Only the first wm37Result is used; later ones are never reached.
                    completed = true;
                }

                if (event != XmlPullParser.END_DOCUMENT) {
                    event = parser.next();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            } catch (Exception ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
        return response;
    }

    /**
     * Copies fields of the decrypted summary into elements. After the first de start tag, any
     * start tag named exactly ErrMsg, t1, t2 or t3 stores its text. The match is case-sensitive,
     * unlike the de check. Because tags are found at any depth, a later tag with the same name
     * overwrites an earlier one. Always returns "".
     */
    public String parseSummary(String xml) throws Exception
    {
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(xml));
        } catch (org.xmlpull.v1.XmlPullParserException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }

        boolean completed = false;
        boolean deFound = false;

        int event = XmlPullParser.START_DOCUMENT;

        // Unlike the history parser, order does not matter here: each start tag is looked up by
        // name in this list.
        String[] tagsName = new String[] { "ErrMsg", "t1", "t2","t3"};

        while (!completed) {
            try {
                if (event == XmlPullParser.END_DOCUMENT) {
                    completed = true;
                    break;
                }
                event = parser.next();

                if (event == XmlPullParser.START_TAG) {
                    if ("de".equalsIgnoreCase(parser.getName().trim())) {
                        elements.put("de","");
                        deFound = true;
                    } else if(deFound){
                        //parse each child
                        String key = parser.getName().toString();
                        for (int i=0; i < tagsName.length ; i++) {
                            if (tagsName[i].equals(key)) {
                                String value = "";
                                // The text is read straight after the start tag, and a tag with no
                                // text stores "".
                                event = parser.next();
                                if (event == XmlPullParser.TEXT) {
                                    value = parser.getText();
                                    elements.put(key, value != null ? value : "");
                                } else if (event == XmlPullParser.END_TAG) {
                                    elements.put(key, "");
                                }
                                break;
                            }
                        }
                    }
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            } catch (Exception ex) {
                ex.printStackTrace();
                throw ex;
            }
        }

        return "";
    }
}
