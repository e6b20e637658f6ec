/*
 * Builds and posts a SOAP 1.2 request for cheque transaction history, then turns the reply into a
 * listener callback. sendHistoryRequest assembles the envelope, puts the XML-escaped inner payload
 * inside p1 with its fields encrypted, and calls start(); the inherited HttpTask then hands the
 * reply to onResult. onResult runs three steps in a fixed order over the shared elements map.
 * parseResponse pulls the decrypted inner message out of wm34Result, parseHistory turns its mt1
 * records into resultXml, and resolveError picks a failure text or wraps the records. The outcome
 * goes to the listener on the main looper, where the global request-in-progress flag is also
 * cleared.
 */
package com.mivanor.wisepad.sdk.manager.transaction2;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Xml;

import com.mivanor.sdk.network.HttpTask;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.data.AppConfig;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.BankHistoryDetailsResponseData;
import com.mivanor.wisepad.sdk.dialog.WisepadUtils;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class BankHistoryDetailsRequest extends HttpTask {

    /**
     * Flat key/value store shared by the parse steps; onResult clears it before each step, so the
     * TxMessage entry from parseResponse is gone by the time parseHistory and resolveError use the
     * map.
     */
    public HashMap<String, String> elements = new HashMap<String, String>();
    private MSWisepadControllerResponseListener listener = null;
    /**
     * Incremented by parseHistory once per closed mt1 record; resolveError treats zero, when there
     * is no ErrMsg, as "no records found".
     */
    int recordCount = 0;
    /**
     * Accumulated <data> records; on success resolveError wraps them in <de> and onResult wraps
     * that again in <ResultElement>.
     */
    String resultXml = "";
    Context context = null;
    Handler handler = null;

    public BankHistoryDetailsRequest(Context context, MSWisepadControllerResponseListener listener) {
        super(context);

        this.context = context;
        this.listener = listener;
        // The endpoint is read once at construction, so every send from this instance posts to the
        // URL stored at that moment.
        this.url = AppPreferences.getWsServiceUrl();
    }

    /**
     * amount must not be null; an empty amount leaves t5 out of the inner message.
     */
    public void sendHistoryRequest(String deviceId, String macAddress, String amount, MSWisepadController.NETWORK_SOURCE source) throws Exception {

        WisepadUtils.verifyNetworkSource(this.context, source);

        // Writes a global that other requests also read; the value is read back below for the
        // encrypted t3 field of mt1.
        AppConfig.accountNumber = macAddress;

        this.doPost = true;

        // The inner message carries the merchant id, two empty fields, the fixed type "Cheque" and
        // the optional amount; it is encrypted as one block below, so it stays plain XML here.
        String mt3_xml = "<mt3>" +
                "<t1>" + AppConfig.merchantId + "</t1>";

        String de_xml;

        mt3_xml += "<t2>" +"</t2>";
        mt3_xml += "<t3>" +"</t3>";
        mt3_xml += "<t4>Cheque</t4>";

        if(amount.length()>0) {
            mt3_xml += "<t5>" + amount + "</t5>";
        }

        mt3_xml += "</mt3>";


        StringBuffer request = new StringBuffer();
        request.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        request.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
        request.append("<soap12:Body>");
        request.append("<wm34 xmlns=\"MSWIPEGATEWAY\">");
        // The de payload is written with &lt; and &gt; because it travels as text inside p1, not
        // as child elements of the envelope.
        request.append("<p1>&lt;de&gt;");

        request.append("&lt;mt1&gt;");
        // Each mt1 field is encrypted on its own, while mt2 carries the whole mt3 block encrypted
        // by the context-based routine.
        request.append("&lt;t1&gt;" + WisepadUtils.encrypt(deviceId) + "&lt;/t1&gt;");
        request.append("&lt;t2&gt;" + WisepadUtils.encrypt(AppPreferences.getVersion()) + "&lt;/t2&gt;");
        request.append("&lt;t3&gt;" + WisepadUtils.encrypt(AppConfig.accountNumber) + "&lt;/t3&gt;");
        request.append("&lt;/mt1&gt;");

        de_xml = "&lt;mt2&gt;&lt;t1&gt;" + WisepadUtils.encryptWithContext(mt3_xml, this.context) + "&lt;/t1&gt;&lt;/mt2&gt;";
        request.append(de_xml);
        request.append("&lt;/de&gt;</p1>");
        request.append("</wm34>");
        request.append("</soap12:Body>");
        request.append("</soap12:Envelope>");

        // All request settings (doPost, typed content, body) are in place before start() is
        // called.
        this.useTypedContent = true;

        this.requestBody = request.toString();

        start();
    }

    @Override
    public void onResult(String obj, String error, String responseCode) {

        // A non-empty transport error skips all parsing and becomes the failure reason as it
        // stands.
        String failureReason = error;

        if (error.length() == 0) {

            try
            {
                this.elements.clear();
                failureReason = parseResponse(obj);
                if(failureReason.length() == 0) {

                    // TxMessage is absent only when no wm34Result element was found, since a fault
                    // or a decryption failure already sets a failure text; that case is reported
                    // as error 20033.
                    String innerXML = this.elements.get("TxMessage");
                    if(innerXML == null)
                    {
                        failureReason = WisepadUtils.getErrorMessage(this.context, 20033);
                    }
                    else
                    {
                        // Cleared so that resolveError judges only the de and ErrMsg keys that
                        // parseHistory stores.
                        this.elements.clear();
                        failureReason = parseHistory(innerXML);
                        if(failureReason.length() == 0)
                        {
                            // Must run after parseHistory, because it reads the de and ErrMsg keys
                            // and the recordCount that parseHistory filled in.
                            failureReason = resolveError(null);
                        }
                    }
                }
            } catch(Exception e) {
                // Any exception rethrown by either parse step, from the parser or from substring,
                // ends as error 20033.
                failureReason = WisepadUtils.getErrorMessage(this.context, 20033);
                e.printStackTrace();
            }
        }

        final BankHistoryDetailsResponseData result = new BankHistoryDetailsResponseData();

        if(failureReason.length() > 0)
        {
            result.setResponseStatus(false);
            result.setResponseFailureReason(failureReason);
        }
        else
        {
            result.setResponseStatus(true);
            // For example, two records give
            // <ResultElement><de><data>…</data><data>…</data></de></ResultElement>, with the <de>
            // wrapper coming from resolveError.
            result.setBankHistoryResultData("<ResultElement>" + this.resultXml + "</ResultElement>");
        }

        // The result is fully built first; the flag reset, the timestamp and the listener call
        // then run together on the main looper.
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
     * Picks the final outcome from what parseHistory left. A missing de gives 20005. An ErrMsg
     * that is empty gives 20005, one reading "record not found" in any case gives 20033, and any
     * other text is returned as it stands. With no ErrMsg, zero records give 20033. Otherwise
     * resultXml gets its <de> wrapper and "" signals success.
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
                    return WisepadUtils.getErrorMessage(this.context, 20033);
                }
                else {
                    return err;
                }
            }
        } else if (this.recordCount == 0) {
            return WisepadUtils.getErrorMessage(this.context, 20033);

        } else {
            this.resultXml = "<de>" + resultXml + "</de>";
        }

        return "";
    }

    /**
     * Scans the SOAP reply for the first wm34Result element, matching the name without case, and
     * reads its text. It returns "" when that text was decrypted into TxMessage or when no such
     * element exists, and a failure text otherwise.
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
                        && "wm34Result".equalsIgnoreCase(parser.getName().trim())) {

                    //get the response text
                    String txt = "";
                    event = parser.next();
                    if (event == XmlPullParser.TEXT)
                    {
                        txt = parser.getText();
                    }

                    StringBuffer sBuffer = new StringBuffer();

                    // The first five characters are collected only when the text has at least
                    // five; shorter text leaves the buffer empty, so it is never taken for a
                    // fault.
                    for (int tt = 0; tt < 5; tt++)
                    {
                        if (txt.length() >= 5) {
                            sBuffer.append(txt.charAt(tt));
                        }
                    }

                    if (sBuffer.toString().equalsIgnoreCase("false"))  // got fault
                    {
                        // Keeps what follows the five letters and one more character; a text of
                        // exactly "false" makes substring(6) throw, and onResult reports that as
                        // error 20033.
                        response = txt.substring(6);

                    } else  // otherwise the text carries the encoded inner message
                    {
                        try
                        {
                            txt = WisepadUtils.decryptWithContext(txt, context);
                            elements.put("TxMessage", txt != null ? txt : "");
                        } catch (Exception ex1) {
                            // A decryption failure becomes error 20003 and leaves TxMessage unset.
                            response = WisepadUtils.getErrorMessage(context, 20003);
                        }
                    }
                    // Stops at the first matching element, so any later wm34Result is ignored.
                    completed = true;
                }

                // At END_DOCUMENT next() is not called again and the loop exits on the completed
                // flag.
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
     * Rebuilds resultXml from the decrypted history, turning each mt1 seen after a de into one
     * <data> record. Child tags are matched strictly by position against t1…t7. A missing or
     * out-of-order tag therefore stops matching for the rest of that record: t1 followed by t3
     * keeps only TrxDate, because t3 never equals the expected t2. Always returns ""; failures
     * surface as exceptions or later through resolveError.
     */
    public String parseHistory(String xml) throws Exception
    {
        this.resultXml = "";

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
        boolean errorMessageFound = false;
        boolean deFound = false;
        boolean mt1Found = false;
        String dataElement = "";
        int event = XmlPullParser.START_DOCUMENT;
        int dataElementPosition = 0;

        this.resultXml = "";
        String[] tagsName = new String[] { "t1","t2","t3","t4","t5","t6","t7" };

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
                    } else if ("ErrMsg".equalsIgnoreCase(parser.getName().trim())) {
                        String key = parser.getName().toString();
                        String value = "";
                        event = parser.next();
                        if (event == XmlPullParser.TEXT) {
                            value = parser.getText();
                            elements.put(key, value != null ? value : "");
                        } else if (event == XmlPullParser.END_TAG) {
                            elements.put(key, "");
                        }
                        errorMessageFound = true;
                    } else if ("mt1".equalsIgnoreCase(parser.getName().trim())) {
                        // mt1 is noticed even before de, but its children are recorded only once
                        // de has been seen.
                        mt1Found = true;
                        dataElement = "";
                    } else if (deFound && mt1Found && !errorMessageFound) {
                        String key = parser.getName().toString();
                        String value = "";
                        int index = dataElementPosition;
                        // child tags are taken only in the expected order
                        if (index < tagsName.length) {
                            if (tagsName[index].equals(key)) {
                                event = parser.next();
                                if (event == XmlPullParser.TEXT) {
                                    value = parser.getText();
                                }
                                // htmlEncode keeps a value like "A&B" (becoming "A&amp;B") from
                                // breaking the XML handed to the listener; a tag with no text
                                // gives an empty element.
                                value = TextUtils.htmlEncode(value);
                                if (index == 0) {
                                    dataElement += "<TrxDate>" + value + "</TrxDate>";
                                } else if (index == 1) {
                                    dataElement += "<TrxAmount>" + value + "</TrxAmount>";
                                } else if (index == 2) {
                                    dataElement += "<TrxType>" + value + "</TrxType>";
                                } else if (index == 3) {
                                    dataElement += "<MerchantInvoice>" + value + "</MerchantInvoice>";
                                } else if (index == 4) {
                                    dataElement += "<VoucherNo>" + value + "</VoucherNo>";
                                }  else if (index == 6) {
                                    dataElement += "<ChequeNo>" + value + "</ChequeNo>";
                                }
                                dataElementPosition += 1;
                            }
                        }
                    }

                } else if (event == XmlPullParser.END_TAG && mt1Found && !errorMessageFound) {
                    if ("mt1".equalsIgnoreCase(parser.getName().trim())) {
                        mt1Found = false;
                        // Each closed mt1 adds exactly one record, even when none of its tags
                        // matched, which gives an empty <data></data>.
                        recordCount += 1;
                        dataElementPosition = 0;
                        resultXml = resultXml + "<data>" + dataElement + "</data>";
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
