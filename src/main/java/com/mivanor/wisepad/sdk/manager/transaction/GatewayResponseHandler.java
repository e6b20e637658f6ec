/*
 * Turns a gateway reply into one error string and sends it to an Android Handler. handleResult
 * drops the connection, then runs decodeResponse, parseResponseXml and sendTimeout in turn. Each
 * stage writes into or reads from the shared fields map. The outcome is posted under the
 * "httperror" key, where an empty string means no stage found an error. parseResponseXml keeps
 * values only for a fixed set of tag names that appear after a "zz" element.
 */
package com.mivanor.wisepad.sdk.manager.transaction;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.mivanor.sdk.network.GatewayConnection;
import com.mivanor.sdk.network.GatewaySender;
import com.mivanor.wisepad.sdk.dialog.WisepadUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class GatewayResponseHandler extends GatewaySender {

    com.mivanor.wisepad.sdk.data.AppConfig transactionData;
    /**
     * Must be assigned before handleResult runs, because the outcome is always sent through it
     * with what set to 0.
     */
    Handler handler;
    Context context;
    /**
     * Public so callers can read the parsed values after handleResult. handleResult clears it
     * before each stage, so it holds only what the latest reply produced.
     */
    public HashMap<String, String> fields;

    @Override
    public void handleResult(String message, String error, String errorNo) {

        // Starts as the transport error. When that is non-empty, the parsing below is skipped and
        // this text is reported unchanged.
        String error_message = error;
        GatewayConnection.disconnect();

        Message msg = new Message();
        Bundle data = new Bundle();


        if (error.length() == 0) {

            try {
                fields.clear();
                String result = decodeResponse(message);

                if (result.length() == 0) {

                    String xmlRes = fields.get("TxMessage");
                    if (xmlRes == null) {
                        result = WisepadUtils.getString(context, 20005);
                    } else {
                        // TxMessage is read before clearing, so afterwards the map holds only what
                        // parseResponseXml collects from the decrypted XML.
                        fields.clear();
                        result = parseResponseXml(xmlRes);

                        if (result.length() == 0) {
                            // parseResponseXml either throws or returns an empty string, so the
                            // final verdict comes from sendTimeout's check of the collected
                            // fields.
                            result = sendTimeout();
                        }
                    }
                }

                error_message = result;
            } catch (Exception e) {
                // Any failure while decoding or parsing, including a parser error, is reported as
                // one fixed message instead of being rethrown.
                error_message = WisepadUtils.getString(context, 20041);
            }
        }

        msg.what = 0;
        data.putString("httperror", error_message);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Judges the fields collected by parseResponseXml. No zz element gives a fixed message, and a
     * zz element with no ErrMsg gives success (an empty string). An empty ErrMsg gives the fixed
     * message, and any other ErrMsg text is returned as the error.
     */
    public String sendTimeout() {

        String zz = fields.get("zz");
        if (zz == null) {
            return WisepadUtils.getString(context, 20005);
        }

        zz = fields.get("ErrMsg");
        if (zz == null) {
            return "";
        }

        return (zz.length() == 0) ? WisepadUtils.getString(context, 20005) : zz;
    }

    public String decodeResponse(String responseMessage) throws Exception {

        try {

            String xmlResponse = responseMessage;

            StringBuffer err = new StringBuffer();

            // Takes the first five characters only when there are at least five, so shorter
            // replies never match the prefix test. For example, "False:timeout" yields "False" and
            // returns "timeout".
            for (int i = 0; i < 5 && xmlResponse.length() >= 5; i++)
                err.append(xmlResponse.charAt(i));

            // a response starting with "false" carries the error text after the prefix
            if (err.toString().equalsIgnoreCase("false")) {
                return xmlResponse.substring(6);
            }

            try {
                String xmlAppInstaller = responseMessage;
                // Any other reply is treated as the encrypted payload. A decryption failure is
                // returned as a fixed message rather than thrown. A null result is stored as
                // empty, so TxMessage is present whenever decryption does not throw.
                String xmlWisePad = WisepadUtils.decrypt(xmlAppInstaller, context);

                if (xmlWisePad == null)
                    xmlWisePad = "";
                fields.put("TxMessage", xmlWisePad);

            } catch (Exception e) {
                return WisepadUtils.getString(context, 20003);
            }

            return "";
        } catch (Exception err1) {
            err1.printStackTrace();
            throw err1;
        }
    }

    public String parseResponseXml(String response) throws Exception {

        XmlPullParser parser = Xml.newPullParser();
        // These names are matched case-sensitively, while zz is matched ignoring case.
        String[] xmlTags = {"ErrMsg", "a", "b", "c", "d", "e", "f", "g", "h", "i", "j"};

        int status = 2;
        boolean found = false;
        try {
            parser.setInput(new StringReader(response));

            while (status != XmlPullParser.END_DOCUMENT) {
                status = parser.next();
                switch (status) {
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName().toString();

                        // only tags after the "zz" element are collected
                        if ("zz".equalsIgnoreCase(tagName.trim())) {
                            found = true;
                            fields.put("zz", "");
                        } else {
                            // found is never reset, so every listed tag after the first zz is
                            // kept, including ones outside that element.
                            if (found && (tagName = parser.getName().toString()) != null) {
                                for (int i = 0; i < xmlTags.length; i++) {

                                    if (xmlTags[i].equals(tagName)) {

                                        // Reads one event ahead for the value. Text becomes the
                                        // value, an immediate end tag (as in <ErrMsg/>) stores an
                                        // empty string, and any other event stores nothing.
                                        status = parser.next();
                                        if (status == XmlPullParser.TEXT) {
                                            tagName = parser.getText();
                                            fields.put(xmlTags[i], (tagName == null) ? "" : tagName);
                                        } else if (status == XmlPullParser.END_TAG) {
                                            fields.put(xmlTags[i], "");
                                        }

                                        break;
                                    }
                                }
                            }
                        }
                        break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return "";
    }

    /**
     * Passes null to the GatewaySender constructor; context and handler are not set here.
     */
    protected GatewayResponseHandler() {
        super(null);
    }
}
