/*
 * Sends an auto-reversal request to the gateway and turns the gateway's reply into an
 * AutoReversalResponseData for the listener. sendReversal builds an inner <zz> record, encrypts it
 * with session fields into a wm52 payload and hands it to GatewaySender.send, and the reply
 * arrives through handleResult. handleResult runs a fixed chain: extractTxMessage decrypts the
 * reply into values under TxMessage, parseResponseXml refills values with the fields inside <zz>,
 * and sendTimeout checks them. The shared values map carries data between these steps, so they
 * only work in that order on one reply.
 */
package com.mivanor.wisepad.sdk.manager.transaction;

import android.content.Context;
import android.util.Xml;

import com.mivanor.sdk.network.GatewaySender;
import com.mivanor.wisepad.sdk.data.AppConfig;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.AutoReversalResponseData;
import com.mivanor.wisepad.sdk.exception.ProcessingException;
import com.mivanor.wisepad.sdk.exception.ResponseException;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.mivanor.wisepad.sdk.dialog.WisepadUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class AutoReversalManager extends GatewaySender {
	
	/**
	 * Holds the decrypted reply under TxMessage, then, after being cleared, the text of each
	 * element read inside the first <zz>, keyed by tag name, for sendTimeout to check.
	 */
	public HashMap<String, String> values = new HashMap<String, String>();
	private MSWisepadControllerResponseListener listener = null;
	private Context context = null;
	
	public AutoReversalManager(Context context, MSWisepadControllerResponseListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
	}

	/**
	 * t2 is a date in dd/MM/yy form, and t4 to t8 go into the record as given. t9 is sent only for
	 * the SDK build of the JET brand. Any failure while building or sending is rethrown as a
	 * ProcessingException with number 104 and the stack trace as details.
	 */
	public void sendReversal(String t2 , String t4 , String t5 , String t6 , String t7 , String t8 , String t9) throws Exception {
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
		Date testDate = null;
		String  newFormat = "";
		
		// The date is rewritten as yyyy-MM-dd with a four-digit year; a date that does not parse
		// is sent as an empty <b> element rather than stopping the request.
		try
		{
		  testDate = sdf.parse(t2);
		  SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		  newFormat = formatter.format(testDate);
		}
		catch(Exception e)
		{
			 e.printStackTrace();
		     newFormat = "";		     
		}
		
		
		try {
			String data = "<zz>" +
					"<a>" + AppConfig.merchantId + "</a>" +
					"<b>" + newFormat + "</b>" +
					"<c>" + t4 + "</c>" +
					"<d>" + t5 + "</d>" +
					"<e>" + t6 + "</e>" +
					"<f></f>" +
					"<g>" + t7 + "</g>" +					
					"<h>" + t8 + "</h>";

			if (AppConfig.appType == AppConfig.AppType.SDK && AppConfig.brand == AppConfig.Brand.JET)
				data += "<i>" + t9 + "</i>";		
			
			data += "</zz>";

			// Reference id, version and session token are each encrypted on their own, while the
			// whole <zz> record is encrypted with the context as one value in <b><c>.
			StringBuffer payload = new StringBuffer();
			payload.append("<d act=\"wm52\">");
			payload.append("<a>");
				payload.append("<b>"+WisepadUtils.encrypt(AppConfig.referenceId)+"</b>");
				payload.append("<c>"+WisepadUtils.encrypt(AppPreferences.getVersion())+"</c>");
				payload.append("<d>"+WisepadUtils.encrypt(AppConfig.sessionToken)+"</d>");
			payload.append("</a>");
			payload.append("<b>");
				payload.append("<c>" + WisepadUtils.encryptWithContext(data, context) + "</c>");
			payload.append("</b>");
			payload.append("</d>");
			
			send(payload.toString());
		} catch (Exception e) {
			e.printStackTrace();
			StringWriter writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			e.printStackTrace(printWriter);

			ProcessingException ex = new ProcessingException(
					WisepadUtils.getErrorMessage(context, 20004),
					104,
					WisepadUtils.getErrorMessage(context, 20012));
			ex.setDetails(writer.toString());
			throw ex;
		}
	}

	/**
	 * A non-empty errorMsg from the transport skips reply parsing and is the failure. An empty
	 * gatewayResult at the end means success. Each exception type maps to its own number and code,
	 * and any other exception becomes number 102.
	 */
	@Override
	public void handleResult(String result, String errorMsg, String errorCode) {
		
		
		String ECR = "";
		String gatewayResult = "";
		String errCode = "";
				
		gatewayResult = errorMsg;
		errCode = errorCode;
		
		if (errorCode != null && errorCode.length() > 0){
        	 
			ECR = WisepadUtils.getErrorMessage(context, 20037);
         }         
		 // The chain goes on only while gatewayResult stays empty; declines and malformed replies
		 // arrive as exceptions caught below.
		 if (gatewayResult.length() == 0){
	         try {
	        	 gatewayResult = extractTxMessage(result);
	        	 
	        	 if (gatewayResult.length() == 0) {
	        		 // parse the received XML
		             
	                 // Try and detect whether this is the transaction string we have been expecting
	                 result = values.get("TxMessage");
	                 if (result == null) {
	                	 gatewayResult = WisepadUtils.getErrorMessage(context, 20005);
	                 }else{
	                	 // Cleared before parsing so the stored TxMessage and entries from an
	                	 // earlier reply cannot be read as fields of this one.
	                	 values.clear();
		                 result = parseResponseXml(result);
		                 if (result.length() == 0){ 
		                	 // Parsed without error, go ahead and validate the values
		                     
		                	 gatewayResult = sendTimeout();
		                 }
		                 else
		                 {
		                	 gatewayResult = result;
		                 }
	                 }
	        	 }    	         
	         }catch (ResponseException jt) {
	           errCode = jt.getErrorNo()+"";
	           ECR   = jt.getErrorCode();
	           gatewayResult   = jt.getMessage();
	         }catch (ProcessingException et) {
	           errCode = et.getErrorNo()+"";
	           ECR   = et.getErrorCode();
	           gatewayResult   = et.getMessage();
	         }catch (Exception e){	        
	         ECR = WisepadUtils.getErrorMessage(context, 20012);
	         gatewayResult = WisepadUtils.getErrorMessage(context, 20016);
	         errCode = "102";
	   	     }
	   	  
	   }

		 // On failure only the error code and number are set on the response; the text in
		 // gatewayResult is not copied onto it.
		 AutoReversalResponseData reportOfLastResponseData = new AutoReversalResponseData();

		if(gatewayResult.length() > 0)
		{
			reportOfLastResponseData.setResponseStatus(false);
			reportOfLastResponseData.setErrorCode(ECR);
			if(errCode!=null && errCode.length()>0)
				reportOfLastResponseData.setErrorNo(Integer.parseInt(errCode));
		}
		else
		{
			reportOfLastResponseData.setResponseStatus(true);
		}
		
		// The global in-progress flag and response time are updated before notifying, on the
		// thread that called handleResult.
		AppConfig.requestInProgress = false;
		AppConfig.lastResponseTime = System.currentTimeMillis();
		listener.onReponseData(reportOfLastResponseData);
	}
	
	/**
	 * <zz> must have been seen, <a> must be true or false (ignoring case and surrounding spaces),
	 * and <c> must exist; any miss throws number 103. When <a> is false, the text of <c> becomes
	 * the message of a number 100 exception; otherwise it returns an empty string.
	 */
	protected String sendTimeout() throws Exception {       
		
		
		String value = values.get("zz");
        if (value == null) {
            throw new ResponseException(WisepadUtils
    				.getErrorMessage(context, 20005),
    				103,
    				WisepadUtils.getErrorMessage(context, 20001));
        }
		
		boolean result = true;

        value = values.get("a");
        if (value == null) {
        	 throw new ResponseException(WisepadUtils
     				.getErrorMessage(context, 20005),
     				103,
     				WisepadUtils.getErrorMessage(context, 20001));
           
        } else {
            value = value.trim();
            if (value.equalsIgnoreCase("false")) {
                result = false;
            } else if (value.equalsIgnoreCase("true")) {
                result = true;
            } else {
            	 throw new ResponseException(WisepadUtils
         				.getErrorMessage(context, 20005),
         				103,
         				WisepadUtils.getErrorMessage(context, 20001));
            }
        }

        
        value = values.get("c");
        if (value == null) {
           	 throw new ResponseException(WisepadUtils
     				.getErrorMessage(context, 20005),
     				103,
     				WisepadUtils.getErrorMessage(context, 20001));
        }

        if (!result) {
        	throw new ResponseException(value,
    				100,
    				WisepadUtils.getErrorMessage(context, 20001));
        }
        return "";
	}
	
	/**
	 * Returns an empty string or throws; its real output is the TxMessage entry it stores in
	 * values.
	 */
	protected String extractTxMessage(String response) throws Exception {
        String result = "";

        try {
            // First, check whether this is actually the transaction response
            // A declined response is "False" followed by one separator character and the message
            StringBuffer temp = new StringBuffer();

            // The prefix is taken only when the reply has at least five characters, so a shorter
            // reply is treated as encrypted data.
            for (int i = 0; i < 5; i++) {
                if (response.length() >= 5) {
                    temp.append(response.charAt(i));
                } else {
                    break;
                }
            }

            if (temp.toString().equalsIgnoreCase("false")) {
                temp = new StringBuffer();
                // The decline text starts after one separator character, e.g. "False|Bad session"
                // gives "Bad session".
                temp.append(response.substring(6));
                String errorMessage = temp.toString();
                
                throw new ResponseException(errorMessage,
        				100,
        				WisepadUtils.getErrorMessage(context, 20001));
            }
            
            String encString;
            try {
                encString = WisepadUtils.decryptWithContext(response, context);

                if (encString == null) {
                    encString = "";
                }
                values.put("TxMessage", encString);
            } catch (Exception e) {
                e.printStackTrace();
                StringWriter writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				e.printStackTrace(printWriter);

                ProcessingException ex = new ProcessingException(
        				WisepadUtils.getErrorMessage(context, 20003),
        				102,
        				WisepadUtils.getErrorMessage(context, 20001));
                ex.setDetails(writer.toString());
                throw ex;
            }
            
            // A received blob does not by itself mean that the transaction has been successful
        } catch (ResponseException e) {
            e.printStackTrace();
            StringWriter writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			e.printStackTrace(printWriter);
			e.setDetails(writer.toString());
			throw e;

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return result;
    }
    /**
     * Stores each start tag read inside the first <zz> with its following text, or an empty string
     * for an empty element. tagCounter is 0 before <zz>, 1 inside it, higher inside nested <zz>
     * tags whose children are not stored, and -1 once the first <zz> closes, so later ones are
     * ignored. It always returns an empty string unless parsing throws.
     */
    protected String parseResponseXml(String value) throws Exception{
    	
    	
    		String result = "";
	        XmlPullParser myParser = null;
	        myParser = Xml.newPullParser();
	        try {
		        myParser.setInput(new StringReader(value));
				int xmlEvent = myParser.getEventType();
				int tagCounter = 0;
				
				while (xmlEvent != XmlPullParser.END_DOCUMENT)
				{
					  if (xmlEvent == XmlPullParser.START_TAG){
					       
					       String key = myParser.getName().toString();				       				       		       				      
					       // This test runs before the <zz> increment so the opening <zz> tag
					       // itself is not read as a value.
					       if(tagCounter == 1)
					       {
						       // Reading ahead consumes the text event; the next() at the end of
						       // the loop then moves past it.
						       xmlEvent = myParser.next();
						       if(xmlEvent == XmlPullParser.TEXT)
						       {
						    	   String val = myParser.getText();
						    	   values.put(key, val!=null?val:"");
						       }
						       else if(xmlEvent == XmlPullParser.END_TAG)
						       {
						    	   String val = "";
						    	   values.put(key, val);
						       }
					       }
						   
					       if(tagCounter > 0 && key.trim().equalsIgnoreCase("zz"))
						   {
						       tagCounter++;
						   }
					       if(tagCounter == 0 && key.trim().equalsIgnoreCase("zz"))
					       {
					    	   tagCounter++;
					    	   // An empty zz entry marks that the wrapper element was present,
					    	   // which sendTimeout requires.
					    	   values.put("zz", "");
					       }
					       
					  }
					  
					  else if(xmlEvent == XmlPullParser.END_TAG)
					  {
					       String key = myParser.getName().toString();
					     
					       if(tagCounter == 1 && key.trim().equalsIgnoreCase("zz"))
					    	   tagCounter*=-1;
					       if(tagCounter > 1 && key.trim().equalsIgnoreCase("zz"))
					           tagCounter--;
					  }
					  
					  xmlEvent = myParser.next();
				 }	
		        
        	} catch (IOException e) {
				
				e.printStackTrace();
				throw e;
			} catch (Exception e) {
				
				e.printStackTrace();
				throw e;
			}
	        
			return result;
    }
}
