/*
 * Requests a card sales summary from the gateway over SOAP and hands the outcome to a listener.
 * sendCardSummaryRequest builds an envelope whose p1 element carries an entity-escaped de
 * document, then starts the HttpTask. onResult unwraps the wm36Result text with parseResultXml,
 * which decrypts it into responseFields under TxMessage. It then reparses that text with
 * parseSummaryFields and checks it with getErrorMessage. responseFields is shared by these steps
 * and cleared between them, and the result is always posted on the main looper as a
 * CardSummaryDetailsResponseData.
 */
package com.mivanor.wisepad.sdk.manager.transaction;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.mivanor.sdk.network.HttpTask;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.data.AppConfig;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.CardSummaryDetailsResponseData;
import com.mivanor.wisepad.sdk.dialog.WisepadUtils;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class CardSummaryRequest extends HttpTask {
  private MSWisepadControllerResponseListener listener = null;
  /**
   * Holds the decrypted TxMessage first, then, after clearing, the de, ErrMsg and t1 to t7 values
   * that onResult and getErrorMessage read.
   */
  public HashMap<String, String> responseFields = new HashMap<String, String>();

  
  public CardSummaryRequest(Context context, MSWisepadControllerResponseListener listener) {
    super(context);

    this.context = context;
    this.listener = listener;

    url = AppPreferences.getWsServiceUrl();
  }

  /**
   * endDate must be non-null: an empty string leaves out the t3 end-date element. The inner block
   * takes its session from AppConfig.sessionId, while the outer mt1 block encrypts the sessionId
   * argument.
   */
  public void sendCardSummaryRequest(String sessionId, String lastFourDigits, String startDate, String endDate, MSWisepadController.NETWORK_SOURCE networkSource)
    throws Exception {
    
	WisepadUtils.verifyNetworkSource( context, networkSource);

    // Overwrites the shared account number with the last four digits, which are then encrypted as
    // the mt1 t3 value.
    AppConfig.accountNo = lastFourDigits;
    
	doPost = true;

    // Dates are inserted as given, with no escaping; startDate "S" and an empty endDate yield
    // <mt3><t1>session</t1><t2>S</t2></mt3>.
    String de = "<mt3><t1>" + AppConfig.sessionId + "</t1>";
    de += "<t2>" + startDate + "</t2>";
    
    if( endDate.length() > 0) {
      de += "<t3>" + endDate + "</t3>";
    }
    
    de += "</mt3>";
    
    StringBuffer requestBody = new StringBuffer();

    requestBody.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
    requestBody.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
    requestBody.append("<soap12:Body>");
    // The inner de document is written with &lt; and &gt; entities, so it travels as the text of
    // p1 rather than as child elements of the SOAP body.
    requestBody.append("<wm36 xmlns=\"MSWIPEGATEWAY\"><p1>&lt;de&gt;");
    requestBody.append("&lt;mt1&gt;");
    requestBody.append("&lt;t1&gt;"+WisepadUtils.encrypt(sessionId)+"&lt;/t1&gt;");
    requestBody.append("&lt;t2&gt;"+WisepadUtils.encrypt(AppPreferences.getVersion())+"&lt;/t2&gt;");
    requestBody.append("&lt;t3&gt;"+WisepadUtils.encrypt(AppConfig.accountNo)+"&lt;/t3&gt;");
    requestBody.append("&lt;/mt1&gt;");
    requestBody.append("&lt;mt2&gt;");
    requestBody.append("&lt;t1&gt;" + WisepadUtils.encryptWithContext(de,context) + "&lt;/t1&gt;");
    requestBody.append("&lt;/mt2&gt;");
    requestBody.append("&lt;/de&gt;</p1></wm36>");
    requestBody.append("</soap12:Body>");
    requestBody.append("</soap12:Envelope>");
	
	  useTypedContent = true;
    super.requestBody = requestBody.toString();
    
    start();
  }

  /**
   * error must be non-null, and a non-empty error becomes the failure reason as is. Otherwise the
   * first stage that yields a non-empty string sets the reason, and any exception while parsing
   * becomes 20005. An empty reason means success, and t2 to t7 are copied, with a missing tag
   * giving "".
   */
  @Override
  public void onResult(String result, String error, String extra) {
    Message msg = new Message();
    Bundle data = new Bundle();
    final CardSummaryDetailsResponseData cardSummaryDetailsResponse;
    String responseFailureReason = error;

    // Parse the top level
    if ( error.length() == 0 ) {
      try {
        responseFields.clear();

        String reponseXmlString = parseResultXml(result);
        if ( reponseXmlString.length() == 0 ) { // only parse the inner DE if the result check didn't return an error
          String reponseSummaryXmlString = responseFields.get("TxMessage");
          // TxMessage is absent only when no wm36Result start tag was reached.
          if (reponseSummaryXmlString == null){
            responseFailureReason = WisepadUtils.getErrorMessage( context, 20005);
          }
          else {
            responseFields.clear();
            responseFailureReason = parseSummaryFields(reponseSummaryXmlString);
            if (responseFailureReason.length() == 0) {
              // parseSummaryFields returns empty whenever it does not throw, so the ErrMsg check
              // decides the outcome here.
              reponseXmlString = getErrorMessage(null);
              if (reponseXmlString.length()>0){
                responseFailureReason = reponseXmlString;
              }
            }
          }
        }
        else {
          responseFailureReason = reponseXmlString;
        }
      }
      catch (Exception e) {
        responseFailureReason = WisepadUtils.getErrorMessage( context, 20005);
        e.printStackTrace();
      }
    }

    cardSummaryDetailsResponse = new CardSummaryDetailsResponseData();
    if( responseFailureReason.length() > 0) {
      cardSummaryDetailsResponse.setResponseStatus( false);
      cardSummaryDetailsResponse.setResponseFailureReason( responseFailureReason);
    }
    else {
      cardSummaryDetailsResponse.setResponseStatus( true);
      cardSummaryDetailsResponse.setCardSaleAmount( responseFields.get("t2")==null ? "" : responseFields.get("t2"));
      cardSummaryDetailsResponse.setCardSaleCount( responseFields.get("t3")==null ? "" : responseFields.get("t3"));
      cardSummaryDetailsResponse.setVoidSaleAmount( responseFields.get("t4")==null ? "" : responseFields.get("t4"));
      cardSummaryDetailsResponse.setVoidSaleCount( responseFields.get("t5")==null ? "" : responseFields.get("t5"));
      cardSummaryDetailsResponse.setTotalAmount( responseFields.get("t6")==null ? "" : responseFields.get("t6"));
      cardSummaryDetailsResponse.setTotalSwipesAndVoids( responseFields.get("t7")==null ? "" : responseFields.get("t7"));
    }

    // The listener is called on the main thread just after the shared request flags are reset
    // there, so it must be non-null.
    new Handler(context.getMainLooper()).post(new Runnable() {
      public void run() {
        AppConfig.requestInProgress = false;
        AppConfig.lastRequestTime = System.currentTimeMillis();
        listener.onReponseData(cardSummaryDetailsResponse);
      }
    });
  }

  /**
   * The argument is not read. Without a de entry the reply is treated as malformed (20005). With
   * one, a missing ErrMsg returns "", which onResult treats as success. An empty ErrMsg gives
   * 20005, "no data found" in any case gives 20035, and any other text is returned unchanged.
   */
  public String getErrorMessage(StringBuffer requestBody) {
    boolean responseCodeExists = true;

    Object obj = responseFields.get("de");
    String de = "";

    if(obj == null){
      responseCodeExists = false;
    }

    String msg = "";
    if(responseCodeExists){
      obj = responseFields.get("ErrMsg");
      de = "";

      if (obj != null) {
        de = (String) obj;
        if ( de.length() == 0 ) {
          de = WisepadUtils.getErrorMessage( context, 20005);
        }
        else if (de.equalsIgnoreCase("no data found")) {
          de = WisepadUtils.getErrorMessage( context, 20035);
        }
      }

      msg = de;

    }
    else {
      msg = WisepadUtils.getErrorMessage( context, 20005);
    }

    return msg;
  }

  /**
   * Scans to the first wm36Result start tag and reads the text right after it, using "" if there
   * is none. If its first five characters match "false" ignoring case, the text from the seventh
   * character on is the error, so "FALSE:denied" gives "denied"; a bare "false" makes substring
   * throw. Otherwise the text is decrypted into TxMessage, and a decrypt failure returns 20003.
   */
  public String parseResultXml(String dataAsXml) throws Exception {
    XmlPullParser xpp = Xml.newPullParser();
    String nameVal = "";
    String error = "";
    int event;
    boolean parsingDone = false;

    try {
      xpp.setInput(new StringReader(dataAsXml));

      for (event = xpp.getEventType(); parsingDone == false; ) {
        if ((event == XmlPullParser.START_TAG) && ("wm36Result".equalsIgnoreCase(xpp.getName().trim()))) {
          event = xpp.next();
          nameVal = (String) (event == XmlPullParser.TEXT ? xpp.getText() : "");
          StringBuffer temp = new StringBuffer();
          // Text shorter than five characters leaves temp empty and goes on to decryption.
          for (int index = 0; index < 5; index++) {
            if (nameVal.length() < 5) {
              break;
            }

            temp.append(nameVal.charAt(index));
          }

          if (temp.toString().equalsIgnoreCase("false")) {
            error = nameVal.substring(6);
          }
          else {
            try {

              String decrypted = WisepadUtils.decryptWithContext(nameVal,context);
              responseFields.put("TxMessage", decrypted == null ? "" : decrypted);
            }
            catch (Exception e) {
              error = WisepadUtils.getErrorMessage( context, 20003);
            }
          }
          parsingDone = true;
        }
        // Also ends the scan when the document runs out without a wm36Result tag, leaving error
        // empty.
        if (event == XmlPullParser.END_DOCUMENT) {
          parsingDone = true;
        }
        else {
          event = xpp.next();
        }
      }
    }
    catch (IOException e) {
      e.printStackTrace();
      throw e;
    }
    catch (Exception e) {
      e.printStackTrace();
      throw e;
    }

    return error;
  }

  /**
   * Nothing is captured until a de start tag (trimmed, case-insensitive) is seen, which also
   * records the de entry getErrorMessage needs. After that, each start tag named exactly ErrMsg or
   * t1 to t7 stores its text, or "" if it closes at once, and a repeated tag keeps the last value.
   */
  public String parseSummaryFields(String dataAsXml) throws Exception {
    int event;

    XmlPullParser xpp = Xml.newPullParser();
    boolean deTag = false; // top level tag
    String nameVal = "";

    String[] tags = new String[] {"ErrMsg",
            "t1", "t2", "t3", "t4",
            "t5", "t6", "t7"};

    try {
      xpp.setInput(new StringReader(dataAsXml));

      // Primed with START_TAG so the END_DOCUMENT check (1) cannot stop the loop before the first
      // next(); 2 below is START_TAG.
      event = XmlPullParser.START_TAG;
      for(; ; ) {
        if (event == 1) break;
        event = xpp.next();
        if (event == 2) {
          nameVal = "";
          String name = xpp.getName().trim();
          if ("de".equalsIgnoreCase(name)) {
            deTag = true;
            responseFields.put("de", "");
          }
          else if (deTag) {
            name = xpp.getName().toString();
            for (int i = 0; i < tags.length; i++) {
              if (tags[i].equals(name)) {
                // Consumes the event after the tag, so a tag whose first child is an element
                // stores nothing.
                event = xpp.next();
                if (event == XmlPullParser.TEXT) { //if there was text inside the tag.
                  nameVal = xpp.getText();
                  responseFields.put(name, nameVal == null ? "" : nameVal);
                }
                else if (event == XmlPullParser.END_TAG) { //empty tags.
                  responseFields.put(name, "");
                }

                break;
              }
            }
          }
        }

      }
    }
    catch (IOException e) {
      e.printStackTrace();
      throw e;
    }
    catch (Exception e){
      e.printStackTrace();
      throw e;
    }
    nameVal = "";
    return nameVal;
  }

  int counter =0;
  String text = "";
  Context context = null;
  Handler handler2 = null;
}
