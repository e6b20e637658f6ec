/*
 * Sends void, refund and pre-auth requests through GatewaySender and turns the reply into a
 * TransactionDetailsResponseData. Both send methods validate their inputs and build an inner zz
 * document with session, description, amount, last four digits and an optional duplicate flag.
 * They encrypt that document and wrap it in a d element whose act attribute picks the operation.
 * handleResult decrypts the raw reply with parseResultXml, reads the zz values with parseFields
 * and checks ErrMsg with getErrorMessage, all through the shared fields map. The transactionType
 * saved at send time picks the failure text if unpacking throws, and the result is always posted
 * to the listener on the main looper.
 */
package com.mivanor.wisepad.sdk.manager.transaction;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import com.mivanor.sdk.network.GatewaySender;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.exception.ValidationException;
import com.mivanor.wisepad.sdk.exception.WisepadTransactionException;
import com.mivanor.wisepad.sdk.data.AppConfig;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.TransactionDetailsResponseData;
import com.mivanor.wisepad.sdk.dialog.WisepadUtils;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class TransactionRequest extends GatewaySender {

  public static enum TransactionType {TRX_VOID,  TRX_REFUND, TRX_PREAUTH}
  /**
   * Saved by the send methods so handleResult can choose the failure message that matches the
   * operation.
   */
  private TransactionType transactionType;

  public boolean ready = true;
  public boolean retry = false;
  public boolean disabled = false;

  private MSWisepadControllerResponseListener listener = null;
  /**
   * Holds the decrypted TxMessage first, then is cleared and refilled with the tag values found
   * inside zz.
   */
  private HashMap<String, String> fields = new HashMap<String, String>();
  private Context context = null;

  public TransactionRequest(Context context, MSWisepadControllerResponseListener listener) {
    super(context);
    this.context = context;
    this.listener = listener;


  }
  
  
  /**
   * Checks run in order: empty accountNo (106), empty transactionReference (107), then a null
   * listener (101). Each throws ValidationException before anything is sent, and a null accountNo
   * or reference throws NullPointerException instead. Exceptions from verifyNetworkSource escape
   * unwrapped. Anything thrown while building or sending is wrapped as WisepadTransactionException
   * 104, with the stack trace as its details.
   */
  public void sendTransaction(String transactionReference, String accountNo, String lastFourDigits, String amt, String des, String allowDuplicate, MSWisepadController.NETWORK_SOURCE networkSource, TransactionType transactionType)
		    throws Exception {

		  if ( accountNo.length() == 0 ) {
		    throw new ValidationException(WisepadUtils.getErrorMessage( context, 20007), 106, WisepadUtils.getErrorMessage( context, 20001));
		  }
		  if ( transactionReference.length() == 0 ) {
		    throw new ValidationException(WisepadUtils.getErrorMessage( context, 20014), 107, WisepadUtils.getErrorMessage( context, 20001));
		  }
		  if ( listener == null) {
		    throw new ValidationException(WisepadUtils.getErrorMessage( context, 20002), 101, WisepadUtils.getErrorMessage( context, 20001));
		  }

		  this.transactionType = transactionType;

		  WisepadUtils.verifyNetworkSource( context, networkSource);
		  
		  try {
		    // Overwrites the shared account number, which is encrypted into the outer block below.
		    AppConfig.accountNo = accountNo;

		    // Values are concatenated without escaping; des "x", amt "10.00", lastFourDigits
		    // "1234" and no duplicate flag yield
		    // <zz><a>session</a><b>x</b><c>10.00</c><d>1234</d></zz>.
		    String de = "<zz><a>" + AppConfig.sessionId + "</a>";
		    de += "<b>" + des + "</b>";
		    de += "<c>" + amt + "</c>";
		    de += "<d>" + lastFourDigits + "</d>";

		    // A null or empty allowDuplicate leaves the e element out.
		    if ((allowDuplicate != null) && (allowDuplicate.length() > 0)) {
		      de += "<e>" + allowDuplicate + "</e>";
		    }

		    de += "</zz>";
		    StringBuffer sb = new StringBuffer();
		    // For a void, an SDK app sends wm17; otherwise the brand tested below sends wm146 and
		    // any other brand sends wm17. Pre-auth sends wm56 and refund sends wm59.
		    if (transactionType == TransactionType.TRX_VOID) {	
		    	if (AppConfig.appType == AppConfig.AppType.SDK) {
				      sb.append("<d act=\"wm17\">");
				    }
				    else {
				      if (AppConfig.brand == AppConfig.Brand.MSWIPE)
				        sb.append("<d act=\"wm146\">");
				      else {
				        sb.append("<d act=\"wm17\">");
				      }
				    }
			
		      sb.append("<a>");
		    }else if (transactionType == TransactionType.TRX_PREAUTH) {
		        sb.append("<d act=\"wm56\">");
		        sb.append("<a>");
			}else if (transactionType == TransactionType.TRX_REFUND) {
		        sb.append("<d act=\"wm59\">");
		        sb.append("<a>");
			}
		    

		    
		    sb.append("<b>" + WisepadUtils.encrypt(transactionReference) + "</b>");
		    sb.append("<c>" + WisepadUtils.encrypt(AppPreferences.getVersion()) + "</c>");
		    sb.append("<d>" + WisepadUtils.encrypt(AppConfig.accountNo) + "</d>");
		    sb.append("</a>");
		    
		    // Only the inner zz document goes through encryptWithContext; the outer values are
		    // each encrypted with encrypt.
		    sb.append("<b><c>" + WisepadUtils.encryptWithContext(de,context) + "</c></b>");
		    sb.append("</d>");

		    this.send( sb.toString());
		  }catch (Exception e) {
			e.printStackTrace();
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			WisepadTransactionException wte = new WisepadTransactionException(WisepadUtils.getErrorMessage( context, 20004), 104, WisepadUtils.getErrorMessage( context, 20001));
			wte.setErrorDetails(errors.toString());
			throw wte;
		}
		
  }
  
  /**
   * Identical to sendTransaction except for a void from an SDK app, which sends wm146 here instead
   * of wm17.
   */
  public void sendTransactionSdk(String transactionReference, String accountNo, String lastFourDigits, String amt, String des, String allowDuplicate, MSWisepadController.NETWORK_SOURCE networkSource, TransactionType transactionType)
		    throws Exception {

		  if ( accountNo.length() == 0 ) {
		    throw new ValidationException(WisepadUtils.getErrorMessage( context, 20007), 106, WisepadUtils.getErrorMessage( context, 20001));
		  }
		  if ( transactionReference.length() == 0 ) {
		    throw new ValidationException(WisepadUtils.getErrorMessage( context, 20014), 107, WisepadUtils.getErrorMessage( context, 20001));
		  }
		  if ( listener == null) {
		    throw new ValidationException(WisepadUtils.getErrorMessage( context, 20002), 101, WisepadUtils.getErrorMessage( context, 20001));
		  }

		  this.transactionType = transactionType;

		  WisepadUtils.verifyNetworkSource( context, networkSource);
		  
		  try {
		    AppConfig.accountNo = accountNo;

		    String de = "<zz><a>" + AppConfig.sessionId + "</a>";
		    de += "<b>" + des + "</b>";
		    de += "<c>" + amt + "</c>";
		    de += "<d>" + lastFourDigits + "</d>";

		    if ((allowDuplicate != null) && (allowDuplicate.length() > 0)) {
		      de += "<e>" + allowDuplicate + "</e>";
		    }

		    de += "</zz>";
		    StringBuffer sb = new StringBuffer();
		    if (transactionType == TransactionType.TRX_VOID) {	
		    	if (AppConfig.appType == AppConfig.AppType.SDK) {
				      sb.append("<d act=\"wm146\">");
				    }
				    else {
				      if (AppConfig.brand == AppConfig.Brand.MSWIPE)
				        sb.append("<d act=\"wm146\">");
				      else {
				        sb.append("<d act=\"wm17\">");
				      }
				    }
			
		      sb.append("<a>");
		    }else if (transactionType == TransactionType.TRX_PREAUTH) {
		        sb.append("<d act=\"wm56\">");
		        sb.append("<a>");
			}else if (transactionType == TransactionType.TRX_REFUND) {
		        sb.append("<d act=\"wm59\">");
		        sb.append("<a>");
			}
		    

		    
		    sb.append("<b>" + WisepadUtils.encrypt(transactionReference) + "</b>");
		    sb.append("<c>" + WisepadUtils.encrypt(AppPreferences.getVersion()) + "</c>");
		    sb.append("<d>" + WisepadUtils.encrypt(AppConfig.accountNo) + "</d>");
		    sb.append("</a>");
		    
		    sb.append("<b><c>" + WisepadUtils.encryptWithContext(de,context) + "</c></b>");
		    sb.append("</d>");

		    this.send( sb.toString());
		  }catch (Exception e) {
			e.printStackTrace();
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			WisepadTransactionException wte = new WisepadTransactionException(WisepadUtils.getErrorMessage( context, 20004), 104, WisepadUtils.getErrorMessage( context, 20001));
			wte.setErrorDetails(errors.toString());
			throw wte;
		}
		
  }

  /**
   * errorMessage must be non-null, and a non-empty one becomes the failure reason directly.
   * Otherwise the first stage that yields a non-empty string sets the reason: a "false" reply or
   * decrypt failure, a missing TxMessage (20005), or the ErrMsg check. An empty reason means
   * success, and a, b, c, f, g, h and i are copied, each defaulting to "" when absent.
   */
  @Override
  public void handleResult(String result, String errorMessage, String extra) {
    String responseFailureReason = "";
    if ( errorMessage.length() == 0 ) {
      try {
        fields.clear();

        String reponseXmlString = parseResultXml(result);
        if ( reponseXmlString.length() == 0 ) { // only parse the inner DE if the result check didn't return an error

          String reponseSummaryXmlString = fields.get("TxMessage");
          if (reponseSummaryXmlString == null){
            responseFailureReason = WisepadUtils.getErrorMessage( context, 20005);
          }
          else {
            fields.clear();
            responseFailureReason = parseFields(reponseSummaryXmlString);
            if (responseFailureReason.length() == 0) {
              // Empty only when zz was seen and no ErrMsg was present, so the result can stand as
              // the reason unchanged.
              reponseXmlString = getErrorMessage();
                responseFailureReason = reponseXmlString;
              
            }
          }
        }
        else {
          responseFailureReason = reponseXmlString;
        }
      }
      catch (Exception e) {
        // the gateway response could not be unpacked, report a failure for the transaction type
        if (transactionType == TransactionType.TRX_VOID) {
          responseFailureReason = WisepadUtils.getErrorMessage( context, 20023);
        }
        else if (transactionType == TransactionType.TRX_PREAUTH) {
          responseFailureReason = WisepadUtils.getErrorMessage( context, 20024);
        }
        else if (transactionType == TransactionType.TRX_REFUND) {
          responseFailureReason = WisepadUtils.getErrorMessage( context, 20025);
        }
      }
    }
    else {
      responseFailureReason = errorMessage;
    }

    Handler handler = new Handler(context.getMainLooper());

    final TransactionDetailsResponseData transactionDetailsResponse = new TransactionDetailsResponseData();
    if( responseFailureReason.length() > 0) {
      transactionDetailsResponse.setResponseStatus( false);
      transactionDetailsResponse.setResponseFailureReason( responseFailureReason);
    }
    else {
      transactionDetailsResponse.setResponseStatus( true);
      transactionDetailsResponse.setTrxDate( fields.get("a")==null ? "" : fields.get("a"));
      transactionDetailsResponse.setCardLastFourDigits( fields.get("b")==null ? "" : fields.get("b"));
      transactionDetailsResponse.setTrxAmount( fields.get("c")==null ? "" : fields.get("c"));
      transactionDetailsResponse.setStanNo( fields.get("f")==null ? "" : fields.get("f"));
      transactionDetailsResponse.setVoucherNo( fields.get("g")==null ? "" : fields.get("g"));
      transactionDetailsResponse.setAuthNo( fields.get("h")==null ? "" : fields.get("h"));
      transactionDetailsResponse.setRRNo( fields.get("i")==null ? "" : fields.get("i"));
    }

    // The listener is called on the main thread after the shared request flags are reset there.
    handler.post(new Runnable() {
      public void run() {
        AppConfig.requestInProgress = false;
        AppConfig.lastRequestTime = System.currentTimeMillis();
        listener.onReponseData(transactionDetailsResponse);
      }
    });
  }

  /**
   * A missing zz entry means the decrypted reply had no top-level block, reported as 20005. With
   * zz present, an absent ErrMsg returns "" (success), an empty ErrMsg gives 20005, and any other
   * ErrMsg text is returned as the failure reason.
   */
  protected String getErrorMessage() {
    boolean responseCodeExists = true;

    Object obj = fields.get("zz");
    String de = "";

    if (obj == null)
      responseCodeExists = false;

    String msg = "";
    if (responseCodeExists){
      obj = fields.get("ErrMsg");
      de = "";

      if (obj != null) {
        de = (String)obj;
        if ( de.length() == 0 ) {
          de = WisepadUtils.getErrorMessage( context, 20005);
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
   * The result is not parsed as XML; the whole string is the payload. If its first five characters
   * match "false" ignoring case, the text from the seventh character on is returned, so
   * "false:timeout" gives "timeout". A bare "false" makes substring throw, which handleResult
   * reports as a per-type failure. Otherwise the text is decrypted into TxMessage; a decrypt
   * failure returns 20003 and success returns "".
   */
  public String parseResultXml(String dataAsXml) throws Exception {
    String v;

    try
    {

      StringBuffer temp = new StringBuffer();
      for (int index = 0; index < 5; index++) {
        // Text shorter than five characters leaves temp empty and goes straight to decryption.
        if (dataAsXml.length() < 5) {
          break;
        }

        temp.append(dataAsXml.charAt(index));
      }

      if (temp.toString().equalsIgnoreCase("false")) {
        v = dataAsXml.substring(6);

        return v;
      }

      try {
        String decrypted = WisepadUtils.decryptWithContext(dataAsXml,context);
        fields.put("TxMessage", decrypted == null ? "" : decrypted);
      }
      catch (Exception e) {
        v = WisepadUtils.getErrorMessage( context, 20003);
        return v;
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
    return "";
  }

  /**
   * Captures tags only inside the first top-level zz element and always returns "", rethrowing
   * parse errors. deTag is 0 before zz, 1 inside it, above 1 inside nested zz elements, and -1
   * once the top-level zz closes.
   */
  public String parseFields(String dataAsXml)
    throws Exception
  {
    XmlPullParser xpp = Xml.newPullParser();
    int event;
    String nameVal = "";
    int deTag = 0;

    try
    {
      xpp.setInput(new StringReader(dataAsXml));

      event = xpp.next();
      while (event != XmlPullParser.END_DOCUMENT) {
    	  
          switch (event) {
          case 2: {// Start Tag
              nameVal = "";
              String name = xpp.getName().toString();

              // The event after the tag is consumed here: text is stored under the tag name, and
              // an immediate close stores "". If that event is a child start tag, nothing is
              // stored for either tag, because the switch never sees the consumed event.
              if (deTag == 1) {  //if event tag is inside top level tag get the info in next steps.

                event = xpp.next();
                if (event == XmlPullParser.TEXT) { //if there was text inside the tag.
                  nameVal = xpp.getText();
                  fields.put(name, nameVal==null ? "" : nameVal);
                }
                else if (event == XmlPullParser.END_TAG) { //empty tags.
                  fields.put(name, "");
                }

              }

              // Checked before the deTag == 0 case so that opening the top-level zz is not counted
              // twice.
              if ((deTag > 0) && (name.trim().equalsIgnoreCase("zz"))) { // a nested top level tag, track its depth.
                deTag += 1;
              }
              if ((deTag == 0) && (name.trim().equalsIgnoreCase("zz"))) { // if there is a tag with the name of top level tag turn it on.
                deTag += 1;
                // Marks that zz was found; getErrorMessage treats a missing key as a malformed
                // reply.
                fields.put("zz", "");
              }

            break;
          }
          case 3: {// Close tag
              String name = xpp.getName().toString();

              // Using -1 instead of 0 keeps a later zz element from starting capture again.
              if ((deTag == 1) && (name.trim().equalsIgnoreCase("zz"))) { // if the top level tag is closed, turn it off
                deTag = -1;
              }
              
              if ((deTag > 1) && (name.trim().equalsIgnoreCase("zz")))
                deTag -= 1;

              nameVal = "";

            break;
            }
          }
          if (event != XmlPullParser.END_DOCUMENT) {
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

    return "";
  }
}
