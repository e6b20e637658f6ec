/*
 * Builds and sends an encrypted cash-sale receipt request through the inherited gateway sender,
 * then turns the server's reply into a CashSaleReceiptResponseData that reaches the listener on
 * the main thread. sendCashSaleReceipt checks its input, records the transaction id in AppConfig
 * and sends a two-part XML body. handleResult takes the raw reply through storeTxMessage
 * (false-prefix check and decryption), parseResponseXml (fields inside the zz element) and
 * sendTimeout (server error text). These three steps share the responseValues map, so on each
 * reply they must run in that order.
 */
package com.mivanor.wisepad.sdk.manager.transaction2;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import com.mivanor.sdk.network.GatewaySender;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.exception.ResponseException;
import com.mivanor.wisepad.sdk.exception.ValidationException;
import com.mivanor.wisepad.sdk.exception.WisepadTransactionException;
import com.mivanor.wisepad.sdk.data.AppConfig;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.CashSaleReceiptResponseData;
import com.mivanor.wisepad.sdk.dialog.WisepadUtils;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

import org.apache.commons.codec.binary.Base64;

public class CashSaleReceiptRequest extends GatewaySender
{
	private MSWisepadControllerResponseListener listener=null;
	private Context context=null;
	/**
	 * Shared scratch map for one reply: storeTxMessage puts the decrypted body under "TxMessage",
	 * then parseResponseXml fills it with the zz marker and field values that sendTimeout reads.
	 */
	private HashMap<String,String> responseValues=new HashMap<String,String>();
	
	
	public CashSaleReceiptRequest(Context c,MSWisepadControllerResponseListener l)
	{
		super(c);
		context=c;
		listener=l;
	}
	
	/**Method to send Cash Sale receipt request
	 * @param sKey key value for request
	 * @param encTid transaction id for request
	 * @param amt amount value for request
	 * @param receiptNumber receipt number value for request
	 * @param cardImage bytes encoded into the request
	 * @param source network source to verify
	 * @throws Exception
	 */
	public void sendCashSaleReceipt(String sKey,String encTid,String amt,String receiptNumber,byte[] cardImage,MSWisepadController.NETWORK_SOURCE source)throws Exception
	{
		// The checks run in this order, so an empty transaction id is reported before an empty key
		// or a missing listener. A null string fails here with a NullPointerException instead of a
		// ValidationException.
		if(encTid.length()==0)
		{
			throw new ValidationException(WisepadUtils.getErrorMessage(context,20007),106,WisepadUtils.getErrorMessage(context,20001));
		}
		if(sKey.length()==0)
		{
			throw new ValidationException(WisepadUtils.getErrorMessage(context,20014),107,WisepadUtils.getErrorMessage(context,20001));
		}
		if(listener==null)
		{
			throw new ValidationException(WisepadUtils.getErrorMessage(context,20002),101,WisepadUtils.getErrorMessage(context,20001));
		}
		// These checks run outside the try block below, so their exceptions reach the caller
		// unwrapped.
		WisepadUtils.verifyNetworkSource(context,source);
		try
		{
			// Stored globally before sending, so the transaction id set by this request stays in
			// AppConfig after the call returns.
			AppConfig.transactionId=encTid;
			
			// Inner payload of terminal id, amount and receipt number, concatenated without XML
			// escaping. It is encrypted as one string and placed in the second section of the
			// body.
			StringBuffer tempSb=new StringBuffer();
			tempSb.append("<zz>");
			tempSb.append("<a>"+AppConfig.terminalId+"</a>");
			tempSb.append("<b>"+amt+"</b>");
			tempSb.append("<c>"+receiptNumber+"</c>");
			tempSb.append("<d>True</d>");
			tempSb.append("<e></e>");
			tempSb.append("</zz>");
			
			StringBuffer content=new StringBuffer();
			content.append("<d act=\"wm45\">");
			content.append("<a>");
			content.append("<b>"+WisepadUtils.encrypt(sKey)+"</b>");
			content.append("<c>"+WisepadUtils.encrypt(AppPreferences.getVersion())+"</c>");
			content.append("<d>"+WisepadUtils.encrypt(encTid)+"</d>");
			// The card image goes as plain Base64 text, while the key, version and transaction id
			// are each encrypted separately.
			content.append("<e>"+new String(Base64.encodeBase64(cardImage),"UTF-8")+"</e>");
			content.append("</a>");
			content.append("<b>");
			content.append("<c>"+WisepadUtils.encryptWithContext(tempSb.toString(), context)+"</c>");
			content.append("</b>");
			content.append("</d>");
			send(content.toString());
		}
		catch(Exception e)
		{
			// Any failure while building or sending, including one thrown by send, is rethrown as
			// a WisepadTransactionException with number 104. The printed stack trace is attached
			// for diagnostics.
			e.printStackTrace();
			StringWriter sw = new StringWriter();
	        e.printStackTrace(new PrintWriter(sw));
			WisepadTransactionException we=new WisepadTransactionException(WisepadUtils.getErrorMessage(context,20004),104,WisepadUtils.getErrorMessage(context,20001));
			we.setStackTraceDetails(sw.toString());
			throw we;
		}
	}
	
	@Override
	public void handleResult(String data,String errMsg,String errNo) 
	{
		String responseFailureReason=errMsg;
		String errorNo=errNo;
		String errorCode;
		// A transport error number keeps its value and gets a generic error code. Without one, the
		// number becomes "0" and the code stays empty, so a server-reported failure later carries
		// error number 0.
		if(errorNo!=null && errorNo.length()>0)
		{
			errorCode=WisepadUtils.getErrorMessage(context,20037);
		}
		else
		{
			errorNo="0";
			errorCode="";
		}
		// The reply is parsed only when the transport gave no error message. Otherwise that
		// message becomes the failure reason unchanged.
		if(responseFailureReason.length()==0)
		{
			// process response.
			try 
			{
				responseFailureReason=storeTxMessage(data);
				if(responseFailureReason.length()==0)
				{
					
					String response=responseValues.get("TxMessage");
					if(response==null)
					{
						// Invalid response.
						responseFailureReason=WisepadUtils.getErrorMessage(context,20005);
						errorCode=WisepadUtils.getErrorMessage(context,20001);
						errorNo="102";
					}
					else
					{
						// Clearing drops the TxMessage entry, so the map then holds only what
						// parseResponseXml finds in the decrypted body.
						responseValues.clear();
						responseFailureReason=parseResponseXml(response);
						if(responseFailureReason.length()==0)
						{
							// Reached only after a successful parse. The result is the server's
							// ErrMsg text, a generic message, or empty for success.
							responseFailureReason=sendTimeout();
						}
					}
				}
			} 
			catch (ResponseException e1) 
			{
				// Typed exceptions carry their own number, code and message. Any other exception
				// falls to the generic 101 branch below.
				errorNo=""+e1.getErrorNo();
				errorCode=e1.getErrorCode();
				responseFailureReason=e1.getMessage();
			}
			catch (WisepadTransactionException e2)
			{
				errorNo=""+e2.getErrorNo();
				errorCode=e2.getErrorCode();
				responseFailureReason=e2.getMessage();
			}
			catch (Exception e1)
			{
				// This branch also catches runtime errors from parsing, such as a malformed XML
				// body.
				errorCode=WisepadUtils.getErrorMessage(context,20019);
				responseFailureReason=WisepadUtils.getErrorMessage(context,20020);
				errorNo="101";
			}			
		}
		
		Handler mainHandler=new Handler(context.getMainLooper());

		final CashSaleReceiptResponseData responseData=new CashSaleReceiptResponseData();
		
		if(responseFailureReason.length()>0)
		{//failure case
			responseData.setResponseStatus(false);
			responseData.setResponseFailureReason(responseFailureReason);
			// The number string is parsed as an int, e.g. "102" becomes 102. On the server-error
			// path it is "0".
			if(errorNo!=null && errorNo.length()>0)
			{
				responseData.setErrorNo(Integer.parseInt(errorNo));
			}
			responseData.setErrorCode(errorCode);
		}
		else
		{
			responseData.setResponseStatus(true);
			responseData.setResponseSuccessMessage(WisepadUtils.getErrorMessage(context,20021));
		}
		// Flags and the listener callback run on the main looper, so the listener is always
		// invoked on the UI thread, after handleResult has returned.
		mainHandler.post(new Runnable() {
			@Override
			public void run() 
			{
				AppConfig.requestInProgress=false;
				AppConfig.lastResponseTime=System.currentTimeMillis();
				listener.onReponseData(responseData);
			}
		});
	}

	/**Method to read the error message from the parsed response fields
	 * @return error message, empty when none
	 * @throws Exception
	 */
	protected String sendTimeout()throws Exception
	{
		// The "zz" key exists only if parseResponseXml met a zz element. For example,
		// <zz><ErrMsg>Declined</ErrMsg></zz> returns "Declined", and <zz><a>1</a></zz> returns ""
		// (success).
		String z=responseValues.get("zz");
		if(z==null)
		{
			return WisepadUtils.getErrorMessage(context,20005);
		}
		else
		{
			String e=responseValues.get("ErrMsg");
			if(e==null){return "";}
			if(e.length()==0)
			{
				return WisepadUtils.getErrorMessage(context,20005);
			}
			return e;
		}
	}
	
	/**Method to check the server response and store it under TxMessage
	 * @return empty string on success
	 * @throws Exception
	 */
	protected String storeTxMessage(String response)throws Exception
	{
		try
		{
			StringBuffer tagBuffer=new StringBuffer();
			// The first five characters are taken only when the reply has at least five; shorter
			// replies leave the buffer empty and go on to decryption.
			for(int i=0;i<5 && response.length()>=5;i++)
			{
				tagBuffer.append(response.charAt(i));
			}
			String firstFiveTag=tagBuffer.toString();
	        if(firstFiveTag.equalsIgnoreCase("false"))
	        {
	        	// substring(6) drops "false" and one separator character: "false:Bad key" yields
	        	// "Bad key". A reply of exactly "false" makes substring throw, which the generic
	        	// catch below rethrows, so handleResult reports error 101.
	        	String substr=response.substring(6);
	        	throw new ResponseException(substr,100,WisepadUtils.getErrorMessage(context,20001));
	        }
	        else
	        {
	        	try
	        	{
    				String encryptResponse = WisepadUtils.decryptWithContext(response,context);
        			// A null decryption result is stored as "", so handleResult sees a present
        			// TxMessage and parses an empty document.
        			responseValues.put("TxMessage", encryptResponse==null?"":encryptResponse);
        			return "";
        		}
	        	catch(Exception e)
	        	{
	        		e.printStackTrace();
	                StringWriter sw = new StringWriter();
	                e.printStackTrace(new PrintWriter(sw));
	        		WisepadTransactionException we=new WisepadTransactionException(WisepadUtils.getErrorMessage(context,20003),102,WisepadUtils.getErrorMessage(context,20001));
	        		we.setStackTraceDetails(sw.toString());
					throw we;
	        	}
	        }
		}
        catch(ResponseException t)
        {
	      	t.printStackTrace();
			StringWriter sw = new StringWriter();
			t.printStackTrace(new PrintWriter(sw));
			t.setStackTraceDetails(sw.toString());
        	throw t;
        }
		catch(Exception e)
    	{
    		e.printStackTrace();
    		throw e;
    	}
	}

	/**Method to parse the zz fields of the response into responseValues
	 * @param txMessage response xml
	 * @return empty string
	 * @throws Exception
	 */
	protected String parseResponseXml(String txMessage)throws Exception
    {
		// Reads the pulled document and records, for each element directly inside the first
		// top-level zz, its text, or "" when it has none. Later duplicates overwrite earlier ones.
		// It always returns "" on success.
		XmlPullParser xpp = Xml.newPullParser();		
    	try 
    	{
    		xpp.setInput( new StringReader(txMessage));     		    		
    		int eventType = 2;
    		// flag states: 0 before the first zz, 1 inside it (fields recorded), above 1 inside
    		// nested zz elements (nothing recorded), and -1 after the outer zz closes. From -1 no
    		// branch matches again, so later elements are ignored.
    		int flag = 0;
    		
    		do 
    		{
    			eventType = xpp.next();
    			
        		if(eventType==XmlPullParser.START_TAG)
        		{
        			String tagName = xpp.getName().toString();

        			// If the next event is a child start tag rather than text or an end tag, that
        			// child is consumed here and the loop's next() moves past it without recording
        			// it.
        			if(flag==1)
        			{
        				eventType = xpp.next();
        				if (eventType == XmlPullParser.TEXT) 
        				{
        					String value = xpp.getText();
        					responseValues.put(tagName, value==null?"":value);
        				}
        				else if(eventType == XmlPullParser.END_TAG)
        				{
        					responseValues.put(tagName, ""); // blank value.
        				}
        			}
        			if(flag>0)
    				{
    					if (tagName.trim().equalsIgnoreCase("zz")) 
    					{
    						flag = flag + 1;
    					}
    				}
    				// Placed after the flag==1 block so the opening zz tag itself is never stored
    				// as a field, only as the "zz" marker.
    				if(flag==0)
    				{
    					if (tagName.trim().equalsIgnoreCase("zz")) 
    					{
    						flag = flag + 1;
    						responseValues.put("zz", "");
    					}
    				}            			
        		}
        		else if(eventType==XmlPullParser.END_TAG)
        		{
        			String tagName = xpp.getName().toString();

        			if(flag==1)
        			{
        				if (tagName.trim().equalsIgnoreCase("zz")) 
    					{
        					flag = -1;
    					}
        			}
        			if(flag >1)
    				{
    					if (tagName.trim().equalsIgnoreCase("zz")) 
    					{
    						flag = flag - 1;
    					}
    				}
        		}
    		}while(eventType != XmlPullParser.END_DOCUMENT);
    	} 
    	catch (IOException e)
    	{
    		e.printStackTrace();
    		throw e;
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		throw e;
    	}
    	return "";
    }
}
