/*
 * Builds a "wm48" card sale receipt request, sends it through the inherited GatewaySender, and
 * turns the reply into a CardSaleReceiptResponseData for the listener. Each send method validates
 * its input and writes a value into the shared AppConfig.appTerminalId. It then wraps an escaped
 * <zz> body through WisepadUtils.encodePayload inside a <d act="wm48"> envelope, prefixes the
 * request id and a four-digit length, and appends the optional image bytes. handleResult runs
 * parseResponseText, parseResponseXml and sendTimeout in that order, all sharing the
 * responseFields map, and posts the outcome to the main thread.
 */
package com.mivanor.wisepad.sdk.manager.transaction;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Xml;

import com.mivanor.sdk.network.GatewaySender;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.exception.ResponseException;
import com.mivanor.wisepad.sdk.exception.ValidationException;
import com.mivanor.wisepad.sdk.exception.WisepadTransactionException;
import com.mivanor.wisepad.sdk.data.AppConfig;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.CardSaleReceiptResponseData;
import com.mivanor.wisepad.sdk.dialog.WisepadUtils;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class CardSaleReceiptSender extends GatewaySender {

    /**
     * Receives every result from handleResult, which calls it without a null check, so both send
     * methods refuse to build a request while it is null.
     */
    private MSWisepadControllerResponseListener listener = null;
    private Context context = null;
    /**
     * Holds fields parsed from the reply: parseResponseText stores the decoded body under
     * TxMessage, then handleResult clears the map and parseResponseXml fills it with the direct
     * children of <zz> plus a zz marker; entries stay on the instance until the next clear.
     */
    private HashMap<String, String> responseFields = new HashMap<>();

    public CardSaleReceiptSender(Context context, MSWisepadControllerResponseListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Sends the detailed variant, whose <zz> body carries refNumber, customerData, batchNumber,
     * stan, authCode and cardType through xmlText. Checks run before the try, so
     * ValidationException reaches the caller unwrapped: 106 for an empty invoiceNumber, then 107
     * for an empty terminalId, then 101 for a missing listener; a null invoiceNumber or terminalId
     * throws NullPointerException from length() instead.
     */
    public void sendCardSaleDetailed(String terminalId, String invoiceNumber, String refNumber, String customerData, String batchNumber, String stan,
                                     String authCode, String cardType, boolean sendPaymentImage, byte[] paymentImage, MSWisepadController.NETWORK_SOURCE networkSource) throws Exception {
        if(invoiceNumber.length() == 0) {
            throw new ValidationException(WisepadUtils.getString(context, 20007), 106,
                    WisepadUtils.getString(context, 20001));
        }
        if(terminalId.length() == 0) {
            throw new ValidationException(WisepadUtils.getString(context, 20014), 107,
                    WisepadUtils.getString(context, 20001));
        }
        if(listener == null) {
            throw new ValidationException(WisepadUtils.getString(context, 20002), 101,
                    WisepadUtils.getString(context, 20001));
        }

        // Sits outside the try, so whatever it throws propagates unwrapped too.
        WisepadUtils.verifyNetworkSource(context,networkSource);

        try {

            // Writes shared static state: the invoice number becomes AppConfig.appTerminalId,
            // which the header's <d> element reads back below and which stays set after this call.
            AppConfig.appTerminalId =  invoiceNumber;

            byte[] requestId = "wm48".getBytes();
            // Field values go through xmlText, while AppConfig.appMerchantId is inserted as it
            // stands; <e> is always empty and <f>, <j> are fixed literals.
            String zz = "<zz>";
            zz += "<a>" + AppConfig.appMerchantId + "</a>";
            zz += "<b>" + xmlText(refNumber) + "</b>";
            zz += "<c>" + xmlText(customerData) + "</c>";
            zz += "<d>" + xmlText(batchNumber) + "</d>";

            zz += "<e></e>";
            zz += "<f>True</f>";
            zz += "<g>" + xmlText(stan) + "</g>";
            zz += "<h>" + xmlText(authCode) + "</h>";
            zz += "<j>true</j>";
            zz += "<k>" + xmlText(cardType) + "</k>";

            zz += "</zz>";

            // <a> carries terminalId, the app version and AppConfig.appTerminalId, each through
            // WisepadUtils.encodeValue, plus the literal base64IMG marker; <b><c> carries the <zz>
            // body after WisepadUtils.encodePayload.
            StringBuffer requestPayload = new StringBuffer();
            requestPayload.append("<d act=\"wm48\">");
            requestPayload.append("<a>");
            requestPayload.append("<b>" + WisepadUtils.encodeValue(terminalId) + "</b>");
            requestPayload.append("<c>" + WisepadUtils.encodeValue(AppPreferences.getVersion()) + "</c>");
            requestPayload.append("<d>" + WisepadUtils.encodeValue(AppConfig.appTerminalId) + "</d>");
            requestPayload.append("<e>base64IMG</e>");
            requestPayload.append("</a>");
            requestPayload.append("<b>");
            requestPayload.append("<c>" + WisepadUtils.encodePayload(zz, context) + "</c>");
            requestPayload.append("</b>");
            requestPayload.append("</d>");

            // getBytes uses the platform default charset, so the length counted next is in bytes,
            // not characters.
            byte[] plaindata = requestPayload.toString().getBytes();
            // Zero-pads the decimal length to four digits, e.g. 312 bytes gives "0312"; 10000
            // bytes or more gives five or more digits, and the offsets below follow
            // dataLength.length rather than a fixed 4.
            byte[] dataLength = String.format("%04d", plaindata.length).getBytes();

            // request id, 4-digit payload length, payload, then the image bytes
            byte[] finalData = new byte[requestId.length + dataLength.length + plaindata.length + (paymentImage != null ? paymentImage.length : 0)];

            // Offsets are cumulative: with 4 id bytes and a 4-byte prefix, the payload starts at 8
            // and the image at 8 plus the payload length.
            System.arraycopy(requestId, 0, finalData, 0, requestId.length);
            System.arraycopy(dataLength, 0, finalData, requestId.length, dataLength.length);
            System.arraycopy(plaindata, 0, finalData, requestId.length + dataLength.length, plaindata.length);
            // A null image adds nothing, so the frame then ends with the payload.
            if(paymentImage != null) {
                System.arraycopy(paymentImage, 0, finalData, requestId.length + dataLength.length + plaindata.length, paymentImage.length);
            }

            send(finalData);

        } catch (Exception e) {
            // Any failure while building or sending is logged, its trace captured as text and
            // replaced by a WisepadTransactionException with error number 104; the original
            // exception type does not reach the caller.
            e.printStackTrace();
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);

            WisepadTransactionException wtex = new WisepadTransactionException(WisepadUtils.getString(context, 20004),  104, WisepadUtils.getString(context, 20001));
            wtex.setStackTraceText(sw.toString());
            throw wtex;
        }
    }

        /**
         * Short variant whose <zz> body holds only the merchant id, stan and authCode. Here
         * customerData is checked with error number 106 and becomes AppConfig.appTerminalId; the
         * other checks, the frame layout and the 104 wrapping match sendCardSaleDetailed.
         */
        public void sendCardSale(String terminalId, String customerData, String stan, String authCode, boolean sendPaymentImage, byte[] paymentImage, MSWisepadController.NETWORK_SOURCE networkSource) throws Exception {
            if(customerData.length() == 0) {
                throw new ValidationException(WisepadUtils.getString(context, 20007), 106,
                        WisepadUtils.getString(context, 20001));
            }
            if(terminalId.length() == 0) {
                throw new ValidationException(WisepadUtils.getString(context, 20014), 107,
                        WisepadUtils.getString(context, 20001));
            }
            if(listener == null) {
                throw new ValidationException(WisepadUtils.getString(context, 20002), 101,
                        WisepadUtils.getString(context, 20001));
            }

            WisepadUtils.verifyNetworkSource(context,networkSource);

            try {

                // Same shared static write as the detailed variant, so the header's <d> element
                // carries customerData.
                AppConfig.appTerminalId =  customerData;

                byte[] requestId = "wm48".getBytes();
                StringBuffer requestPayload = new StringBuffer();
                requestPayload.append("<d act=\"wm48\">");

                requestPayload.append("<a>");
                requestPayload.append("<b>" + WisepadUtils.encodeValue(terminalId) + "</b>");
                requestPayload.append("<c>" + WisepadUtils.encodeValue(AppPreferences.getVersion()) + "</c>");
                requestPayload.append("<d>" + WisepadUtils.encodeValue(AppConfig.appTerminalId) + "</d>");
                requestPayload.append("<e>base64IMG</e>");
                requestPayload.append("</a>");

                requestPayload.append("<b>");
                // Same escaping rule: stan and authCode pass through xmlText, the merchant id goes
                // in as it stands.
                requestPayload.append("<c>" + WisepadUtils.encodePayload("<zz><a>" + AppConfig.appMerchantId + "</a><g>" + xmlText(stan) + "</g><h>" + xmlText(authCode) + "</h></zz>", context) + "</c>");
                requestPayload.append("</b>");

                requestPayload.append("</d>");

                byte[] plaindata = requestPayload.toString().getBytes();
                byte[] dataLength = String.format("%04d", plaindata.length).getBytes();

                // request id, 4-digit payload length, payload, then the image bytes
                byte[] finalData = new byte[requestId.length + dataLength.length + plaindata.length + (paymentImage != null ? paymentImage.length : 0)];

                System.arraycopy(requestId, 0, finalData, 0, requestId.length);
                System.arraycopy(dataLength, 0, finalData, requestId.length, dataLength.length);
                System.arraycopy(plaindata, 0, finalData, requestId.length + dataLength.length, plaindata.length);
                if(paymentImage != null) {
                    System.arraycopy(paymentImage, 0, finalData, requestId.length + dataLength.length + plaindata.length, paymentImage.length);
                }

                send(finalData);

            } catch (Exception e) {
                e.printStackTrace();
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);

                WisepadTransactionException wtex = new WisepadTransactionException(WisepadUtils.getString(context, 20004),  104, WisepadUtils.getString(context, 20001));
                wtex.setStackTraceText(sw.toString());
                throw wtex;
            }
        }

    /**
     * Overrides the GatewaySender callback, using data as the reply body, err as an error message
     * and exceptionData as an error number. A non-empty exceptionData becomes errorNo, otherwise
     * it defaults to "0"; parsing runs only when err is empty, so a non-empty err is reported as
     * is.
     */
    @Override
    public void handleResult(String data, String err, String exceptionData) {
        String errorNo = exceptionData;
        String errorMessage = err;
        String errorContext = "";

        if(errorNo != null && errorNo.length() > 0) {
            errorContext = WisepadUtils.getString(context, 20037);
        } else {
            errorNo = "0";
        }

        // errorMessage is the only success signal: each parse step returns "" when nothing is
        // wrong, and any non-empty text marks a failure.
        if (errorMessage.length() == 0) {

            try {

                errorMessage = parseResponseText(data);

                // Empty here means the reply had no "false" status and its decoded body now sits
                // under TxMessage.
                if (errorMessage.length() == 0) {

                    String responseTxMessage = responseFields.get("TxMessage");

                    if (responseTxMessage == null) {
                        errorMessage = WisepadUtils.getString(context, 20005);
                        errorNo = "102";
                        errorContext = WisepadUtils.getString(context, 20001);
                    } else {

                        // Cleared so TxMessage and fields left from earlier replies are not read
                        // as children of this reply's <zz>.
                        responseFields.clear();
                        errorMessage = parseResponseXml(responseTxMessage);

                        if (errorMessage.length() == 0) {
                            // parseResponseXml returns "" or throws, so this always runs after a
                            // successful parse and judges the reply from the stored b and e
                            // fields.
                            errorMessage = sendTimeout();
                        }
                    }
                }

            } catch (ResponseException re) {
                // Both exception types carry their own number and code, which replace the
                // defaults; any other exception maps to error number 101.
                errorNo = "" + re.getErrorNo();
                errorContext = re.getErrorCode();
                errorMessage = re.getMessage();
            } catch (WisepadTransactionException wte) {
                errorNo = "" + wte.getErrorNo();
                errorContext = wte.getErrorCode();
                errorMessage = wte.getMessage();
            } catch(Exception e) {
                errorNo = "101";
                errorContext = WisepadUtils.getString(context, 20019);
                errorMessage = WisepadUtils.getString(context, 20020);
            }
        }

        // Posts to the main looper so the AppConfig updates and the listener callback run on the
        // UI thread.
        Handler handler = new Handler(context.getMainLooper());
        final CardSaleReceiptResponseData response = new CardSaleReceiptResponseData();

        if (errorMessage.length() > 0) {

            response.setResponseStatus(false);
            response.setResponseFailureReason(errorMessage);
            // errorNo must be decimal text here, either "0" or a value from exceptionData or an
            // exception; Integer.parseInt throws on anything else.
            if (errorNo != null && errorNo.length() > 0) {
                response.setErrorNo(Integer.parseInt(errorNo));
            }
            response.setErrorCode(errorContext);
        } else {
            response.setResponseStatus(true);
            response.setResponseSuccessMessage(WisepadUtils.getString(context, 20021));
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Frees the shared request flag and records the time before the listener sees the
                // result.
                AppConfig.requestInProgress = false;
                AppConfig.appBusyTime = System.currentTimeMillis();
                listener.onReponseData(response);
            }
        });

    }

    /**
     * Judges the reply from the fields parseResponseXml stored. A missing zz marker fails with
     * 103. A b equal to n after trimming, ignoring case, fails with e and 100, or with 103 when e
     * is empty; any other b returns "". With no b, a non-empty e fails with 100 and an empty one
     * with 103. Example: <zz><b> N </b><e>Declined</e></zz> throws ResponseException("Declined",
     * 100).
     */
    protected String sendTimeout() throws Exception {

        String b = null;
        String zz = null;
        String e = null;

        zz = responseFields.get("zz");
        if (zz == null) {
            throw new ResponseException(WisepadUtils.getString(context, 20005), 103, WisepadUtils.getString(context, 20001));
        }

        e = responseFields.get("e");
        if (e == null) {
            e = "";
        }

        b = responseFields.get("b");
        if (b != null) {
            if (b.trim().equalsIgnoreCase("n")) {
                if (e.length() == 0) {
                    throw new ResponseException(WisepadUtils.getString(context, 20022), 103, WisepadUtils.getString(context, 20019));
                } else {
                    throw new ResponseException(e, 100, WisepadUtils.getString(context, 20001));
                }
            }
        } else {
            if (e.length() > 0) {
                throw new ResponseException(e, 100, WisepadUtils.getString(context, 20001));
            } else {
                throw new ResponseException(WisepadUtils.getString(context, 20005), 103, WisepadUtils.getString(context, 20001));
            }
        }
        return "";
    }

    /**
     * Checks the raw reply for a "false" status; otherwise decodes it with
     * WisepadUtils.decodePayload and stores the text under TxMessage, a null result stored as "".
     * Returns "" on success.
     */
    protected String parseResponseText(String data) throws Exception {

        ResponseException ex;

        try {

            StringBuffer status = new StringBuffer();
            // Copies the first five characters only when data has at least five, so shorter
            // replies leave status empty and go to decoding; a null data fails on length() and
            // reaches handleResult's generic 101 branch.
            for (int i = 0, m = data.length(); i < 5 && m >= 5; i++) {
                status.append(data.charAt(i));
            }

            if (status.toString().equalsIgnoreCase("false")) {
                // Skips the five status letters and one separator, e.g. "FALSE:Bad terminal" gives
                // "Bad terminal"; a reply of exactly "false" makes substring(6) throw
                // StringIndexOutOfBoundsException, which the outer catch rethrows.
                String errorMessage = data.substring(6, data.length());
                ex = new ResponseException(errorMessage, 100, WisepadUtils.getString(context, 20001));
                throw ex;
            } else {
                try {
                    String txData = WisepadUtils.decodePayload(data, context);
                    if (txData == null) {
                        txData = "";
                    }
                    responseFields.put("TxMessage", txData);
                } catch(Exception aex) {
                    // Any decoding failure becomes a WisepadTransactionException with error number
                    // 102 carrying the trace text.
                    aex.printStackTrace();
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    aex.printStackTrace(pw);

                    WisepadTransactionException wtex = new WisepadTransactionException(WisepadUtils.getString(context, 20003), 102, WisepadUtils.getString(context, 20001));
                    wtex.setStackTraceText(sw.toString());
                    throw wtex;
                }
            }

        } catch (ResponseException rex) {
            // Attaches the trace text before rethrowing; other exceptions, including the 102
            // wrapper above, pass through unchanged.
            rex.printStackTrace();
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            rex.printStackTrace(pw);
            rex.setStackTraceText(sw.toString());
            throw rex;
        } catch (Exception wtex) {
            wtex.printStackTrace();
            throw wtex;
        }

        return "";
    }

    /**
     * Walks the decoded XML with an Android pull parser and copies each direct child of the first
     * top-level <zz> into responseFields as name to text, storing "" for empty elements and a zz
     * marker when that element opens. It always returns "" and reports problems only by throwing.
     */
    protected String parseResponseXml(String xmlData) throws Exception {

        XmlPullParser parser = Xml.newPullParser();
        // nesting depth of <zz>; only its direct children are stored
        int d = 0;

        try {
            parser.setInput(new StringReader(xmlData));
            // Seeded with START_TAG only so the loop condition passes on the first pass; the first
            // real event comes from next().
            int eventType = XmlPullParser.START_TAG;

            while (eventType != XmlPullParser.END_DOCUMENT) {

                eventType = parser.next();

                switch (eventType) {
                    case XmlPullParser.START_TAG:

                        String key = parser.getName().toString();
                        // Reads one event ahead: TEXT gives the value and END_TAG gives "", so
                        // <b>Y</b> stores b as Y. That event is consumed here and never reaches
                        // the switch.
                        if (d == 1) {

                            eventType = parser.next();
                            if (eventType == XmlPullParser.TEXT) {
                                String data = parser.getText();
                                if (data == null) {
                                    data = "";
                                }
                                responseFields.put(key, data);
                            } else if (eventType == XmlPullParser.END_TAG) {
                                responseFields.put(key, "");
                            }

                        }

                        // Runs before the d == 0 check so the <zz> that opens depth 1 is not
                        // counted twice; a nested <zz> raises d and stops its children being
                        // stored.
                        if (d > 0 && key.trim().equalsIgnoreCase("zz")) {
                            ++d;
                        }

                        if (d == 0 && key.trim().equalsIgnoreCase("zz")) {
                            ++d;
                            responseFields.put("zz", "");
                        }

                        break;

                    case XmlPullParser.END_TAG:
                        key = parser.getName().toString();

                        // Closing the outer <zz> sets d to -1, which matches none of the checks,
                        // so any later <zz> is ignored.
                        if (d == 1 && key.trim().equalsIgnoreCase("zz")) {
                            d = -1;
                        }

                        // Closing a nested <zz> steps d back toward 1 so storing direct children
                        // resumes.
                        if (d > 1 && key.trim().equalsIgnoreCase("zz")) {
                            --d;
                        }

                        break;
                }
            }

        } catch (IOException e) {
            // Both branches log and rethrow; handleResult maps anything other than
            // ResponseException and WisepadTransactionException to error number 101.
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return "";
    }

    /**
     * String.valueOf turns null into the text "null" before encoding; htmlEncode escapes
     * characters such as <, > and &, e.g. "A&B" becomes "A&amp;B".
     */
    private static String xmlText(String value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }


}
