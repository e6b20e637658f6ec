/*
 * Fetches a merchant's card transaction history from the web service and delivers it to the
 * listener as XML. sendRequest builds an escaped SOAP wm33 request and starts the HTTP task, whose
 * reply is handled in onResult. onResult runs parseOuterResponse to pull and decrypt the
 * wm33Result text into parsedValues, parseHistoryXml to turn each mt1 record into a <data> element
 * in resultData, and buildResultMessage to choose between an error message and success.
 * parsedValues, resultData and recordCount are fields shared by these steps, so they depend on
 * that order.
 */
package com.mivanor.wisepad.sdk.manager.transaction;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;

import com.mivanor.sdk.network.HttpTask;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.data.AppConfig;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.CardHistoryDetailsResponseData;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.mivanor.wisepad.sdk.dialog.WisepadUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class CardHistoryManager extends HttpTask
{
	/**
	 * Holds TxMessage after the outer parse, then, after clearing, the de marker and any ErrMsg
	 * text from the history parse.
	 */
	public HashMap<String, String> parsedValues = new HashMap<String, String>();
	private MSWisepadControllerResponseListener listener = null;
	
	/**
	 * Incremented once per completed mt1 record in parseHistoryXml; nothing here resets it, so it
	 * totals records over every reply this instance handles.
	 */
	int recordCount = 0;
	/**
	 * Accumulated <data> records, wrapped in <de> by buildResultMessage on success and then in
	 * <ResultElement> by onResult.
	 */
	String resultData = "";
	Context context = null;
	
	public CardHistoryManager(Context context, MSWisepadControllerResponseListener listener) {
		
		super(context);
		this.context = context;
		this.listener = listener;
		this.url = AppPreferences.getWsServiceUrl();
	}
	
	/**
	 * t1 is sent encrypted as the first header field, and t2 replaces the global session token,
	 * which the header then carries. t4 is added to the record only when non-empty.
	 */
	public void sendRequest(String t1, String t2, String t4, MSWisepadController.NETWORK_SOURCE networkSource) throws Exception
	{
		 WisepadUtils.verifyNetworkSource(context, networkSource);
	     AppConfig.sessionToken = t2;       
		 doPost = true;
		 
		   String data = "<mt3>"+
		            "<t1>"+ AppConfig.merchantId +"</t1>" +
		              "<t2></t2>" +
		             "<t3></t3>";
		          if(t4.length()>0)
		          {         		  
		              data += "<t4>"+t4+"</t4>";
		          }
		          
		   data += "</mt3>";
		  
		  StringBuffer payload = new StringBuffer();
		  payload.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		  payload.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
		  payload.append("<soap12:Body>");
		  payload.append("<wm33 xmlns=\"MSWIPEGATEWAY\">");
		  // The inner de document is entity-escaped so it travels as the text of p1 rather than as
		  // child elements of the SOAP body.
		  payload.append("<p1>&lt;de&gt;");
		  payload.append("&lt;mt1&gt;");
		  payload.append("&lt;t1&gt;"+WisepadUtils.encrypt(t1)+"&lt;/t1&gt;");
		  payload.append("&lt;t2&gt;"+WisepadUtils.encrypt(AppPreferences.getVersion())+"&lt;/t2&gt;");
		  payload.append("&lt;t3&gt;"+WisepadUtils.encrypt(AppConfig.sessionToken)+"&lt;/t3&gt;");
		  payload.append("&lt;/mt1&gt;");
		  payload.append("&lt;mt2&gt;&lt;t1&gt;"+WisepadUtils.encryptWithContext(data, context)+"&lt;/t1&gt;&lt;/mt2&gt;");
		  payload.append("&lt;/de&gt;</p1>");
		  payload.append("</wm33>");
		  payload.append("</soap12:Body>");
		  payload.append("</soap12:Envelope>");
		  
		  // The request fields are set before start() so the task sends this body.
		  useTypedContent = true;
		  requestBody = payload.toString();
	      start();
	}
	
	/**
	 * A non-empty error skips parsing and becomes the failure reason. Otherwise each step must
	 * return an empty string for the next to run, and any exception in the chain is reported as
	 * message 20033 instead of its own text.
	 */
	@Override
	public void onResult(String result, String error, String receivedData) {
		CardHistoryDetailsResponseData reportOfLastResponseData;
		Message msg = new Message();
		
		Bundle bundle = new Bundle();
		
		String gatewayResult = "";
				
		gatewayResult = error;
		
		if (error.length() == 0) {
			
			 try {
				 parsedValues.clear();	
				 gatewayResult = parseOuterResponse(result);
		         if (gatewayResult.length() == 0){
		        	 result = parsedValues.get("TxMessage");
		             if (result == null) {	            	
		            	
		            	 gatewayResult = WisepadUtils.getErrorMessage(context, 20005);		            		                                	 	              		                
		             } else {
		                 // Cleared so TxMessage and earlier entries cannot be mistaken for de or
		                 // ErrMsg from this reply.
		                 parsedValues.clear();
		                 
		                 gatewayResult = parseHistoryXml(result);	                
		                 
		                 if (gatewayResult.length() == 0){ 
		                	 gatewayResult = buildResultMessage(null);
		                 }  
		             }
		                           
		         }
		      }
		      catch (Exception e){
		    	  gatewayResult = WisepadUtils.getErrorMessage(context, 20033);
		    	  e.printStackTrace();
		      }
		}	
		
		
		reportOfLastResponseData = new CardHistoryDetailsResponseData();
		
		// On success the result is <ResultElement><de><data>...</data></de></ResultElement>; on
		// failure only the reason text is set.
		if(gatewayResult.length() > 0)
		{
			reportOfLastResponseData.setResponseStatus(false);
		    reportOfLastResponseData.setResponseFailureReason(gatewayResult);
		}
		else
		{
			reportOfLastResponseData.setResponseStatus(true);
			
			StringBuffer xml = new StringBuffer();
			xml.append("<ResultElement>");
			xml.append(resultData);
			xml.append("</ResultElement>");
			
			reportOfLastResponseData.setCardHistoryResultData(xml.toString());
			
		}
		// The listener is called on the main thread through the context's main looper, and the
		// in-progress flag is cleared there just before the callback.
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				AppConfig.requestInProgress = false;
				AppConfig.lastResponseTime = System.currentTimeMillis();
				listener.onReponseData(reportOfLastResponseData);
			}
		});
		
	}
	
	/**
	 * No <de>, or an empty ErrMsg, gives message 20005. An ErrMsg of "record not found" in any
	 * case, or zero records, gives 20035, and any other ErrMsg is returned as is. Only when
	 * records exist does it wrap resultData in <de> and return an empty string, meaning success.
	 */
	public String buildResultMessage(StringBuffer data)
	{
			
        if (parsedValues.get("de") == null) {
        	return WisepadUtils.getErrorMessage(context, 20005);
        }

       String value = parsedValues.get("ErrMsg");
       if (value != null) {          	
       		if (value.length() == 0) {
            	return WisepadUtils.getErrorMessage(context, 20005);

       		} else {
       			// Have custom error message
	       		if (value.equalsIgnoreCase("record not found")) {
	                return WisepadUtils.getErrorMessage(context, 20035);
	            } else {
	                return value;
	            }
       		}
      }
       
       if(recordCount == 0) {
    	   return WisepadUtils.getErrorMessage(context, 20035);
       } else {
    	   // Original XML data to provide to calling object so it can decide how best to distribute this data
    	   resultData = "<de>" + resultData + "</de>";
       }
       
       return "";
	}
	

	
	/**
	 * Scans for the first wm33Result element and stops there. If none is found it returns an empty
	 * string with no TxMessage stored, which onResult reports as message 20005.
	 */
	public String parseOuterResponse(String value) throws Exception
	{
		String result = "";
		
		boolean breakLoop = false;
		
		// Parse the XML here. Extract the value for key 'wm33Result'
	 
		XmlPullParser myParser = Xml.newPullParser();	    
		try
		{
			
		    myParser.setInput(new StringReader(value));
			
		    int xmlEvent = myParser.getEventType();
		    
			while (!breakLoop)
			{
				if (xmlEvent == XmlPullParser.START_TAG)
				{
					String key = myParser.getName().toString();
					if(key.trim().equalsIgnoreCase("wm33Result")){
						xmlEvent = myParser.next();
						String val = "";
						if(xmlEvent == XmlPullParser.TEXT)
						{
							val = myParser.getText();
						}
						
						StringBuffer temp = new StringBuffer();
		                // A text starting with false (any case) carries its message from index 6,
		                // after one separator character; texts shorter than five characters skip
		                // this check.
		                for (int i = 0; i < 5; i++) {
		                    if (val.length() >= 5) {
		                        temp.append(val.charAt(i));
		                    } else {
		                        break;
		                    }
		                }
				
	
						if (temp.toString().equalsIgnoreCase("false")) {
	                		
	                		result = val.substring(6);
	
		                } else {	                	                	
		                		                	
		                	String encString;
		                	try {	                		
		                		encString = WisepadUtils.decryptWithContext(val, context);
	
		                		if (encString == null) {
		                			encString = "";
		                		}
		                		parsedValues.put("TxMessage", encString);
		                	} catch (Exception e) {
		                		// A decryption failure is returned as message 20003 rather than
		                		// thrown, so onResult reports it as the failure reason.
		                		result = WisepadUtils.getErrorMessage(context,
		    							20003);
		                	}
		                 }		                		                	                	              	 
	                
						breakLoop = true;
					}
					
					
				}
				 
				// Stops at the end of the document so a reply without wm33Result ends the loop.
				if(xmlEvent != XmlPullParser.END_DOCUMENT)
		            		     xmlEvent = myParser.next();
				else
					breakLoop = true;				
			}
		}
		catch(Exception e)
		{
			 e.printStackTrace();
  		  throw e;
		}
		return result;
	}
	
	/**
	 * Records are built only after a <de> tag and stop for good once an ErrMsg tag is seen. Each
	 * mt1 opens a record whose fields must appear as t1 to t12 in that order. Each matched field
	 * is HTML-encoded and renamed, and the closing mt1 appends the record as <data>. Outcomes are
	 * decided later by buildResultMessage.
	 */
	public String parseHistoryXml(String value) throws Exception{
		resultData = "";
		boolean readCommand = false;
		boolean readData = false;
		boolean readError = false;
		  
		XmlPullParser myParser = null;
		myParser = Xml.newPullParser();
		String data = "";
		resultData = "";
				
		// A tag's position in this array is its required order; currSegment points at the tag
		// expected next.
		String ipTags[] = {"t1","t2","t3","t4","t5","t6","t7","t8","t9","t10","t11","t12"};
	        
	    int currSegment = 0;
	    
	    try {
            myParser.setInput(new StringReader(value));
			int xmlEvent = myParser.getEventType();  
			
			while (xmlEvent != XmlPullParser.END_DOCUMENT)
			{
				{
					  if (xmlEvent == XmlPullParser.START_TAG){
						   if("de".equalsIgnoreCase(myParser.getName().trim())){
							   parsedValues.put("de", "");
							   readCommand = true;
							 
							 }else if("ErrMsg".equalsIgnoreCase(myParser.getName().trim())){
									String key = myParser.getName().toString();
						               xmlEvent = myParser.next();
						               String val = "";
						               if(xmlEvent == XmlPullParser.TEXT)
						               {
										   val = myParser.getText();
										   parsedValues.put(key, val!=null?val:"");
									   }
									   else if(xmlEvent == XmlPullParser.END_TAG)
									   {
										   val = "";
										   parsedValues.put(key, val);							    	   							   
									   }
								  
									   readError = true;
										
							 }else if("mt1".equalsIgnoreCase(myParser.getName().trim())){
								    data = "";
									
									readData = true;								 							 							 								 
							 }else if(readCommand && readData && !readError){
							       String key = myParser.getName().toString();
						               boolean found = false;
						               
								       // Each pass compares only ipTags[currSegment], so a tag
								       // matches only if it is the next expected one. Example: a
								       // record with t1, t2, t4 yields TrxDate and
								       // CardLastFourDigits, then t4 is compared with t3 and
								       // fails, and every later tag in that record is also
								       // compared with t3.
								       for(int i = 0;i < ipTags.length;i++)
								       {
								    	   if(currSegment < 12)
								    	   {
									    	   if(ipTags[currSegment].equals(key))
									    	   {
									    		   found = true;
									    		   currSegment++;
									    		   break;
									    	   }
								    	   }
								       }
								       
								       if(found)
								       {
									       xmlEvent = myParser.next();
									       String val = "";
									       if(xmlEvent == XmlPullParser.TEXT)
									       {
										   val = myParser.getText();
									       }
									       
									       // Escapes characters such as < and & so field text
									       // cannot break the XML being built.
									       val = TextUtils.htmlEncode(val);
									       // currSegment was already incremented, so 1 means t1
									       // was read, and the case picks the output tag name.
									       switch(currSegment)
									       {
									       case 1:
									    	   data += "<TrxDate>" + val + "</TrxDate>";
									    	   break;
									       case 2:
									    	   data += "<CardLastFourDigits>" + val +"</CardLastFourDigits>";
									    	   break;
									       case 3:
									    	   data += "<TrxAmount>" + val +"</TrxAmount>";
									    	   break;
									       case 4:
									    	   data += "<TrxType>" + val +"</TrxType>";
									    	   break;
									       case 5:
									    	   data += "<TrxNotes>" + val +"</TrxNotes>";
									    	   break;
									       case 6:
									    	   data += "<MerchantInvoice>" + val+"</MerchantInvoice>";
									    	   break;
									       case 7:
									    	   data += "<StanNo>" + val+"</StanNo>";
									    	   break;
									       case 8:
									    	   data += "<VoucherNo>" + val+"</VoucherNo>";
									    	   break;
									       case 9:
									    	   data += "<AuthNo>"  + val+"</AuthNo>";
									    	   break;
									       case 10:
									    	   data += "<RRNo>" + val+"</RRNo>";
									    	   break;
									       case 11:
									    	   data += "<TrxStatus>" + val +"</TrxStatus>";
									    	   break;
									       case 12:
									    	   data += "<TerminalMessage>" + val +"</TerminalMessage>";
									    	   break;
									    	   
									       default:
									    	   break;
									       }
									       
								       }
							 }
							 
					  }
					  
					  else if(xmlEvent == XmlPullParser.END_TAG)
					  {
					       // A record is kept only if no ErrMsg has been seen; resetting
					       // currSegment makes the next record start again at t1.
					       if(!readError && readData && "mt1".equalsIgnoreCase(myParser.getName().trim()))
					       { 
					    	   recordCount++;
					    	   resultData += "<data>" + data + "</data>";
					    	   currSegment = 0;
					    	   readData = false;
					    		
					       }
					  }
					  
					  xmlEvent = myParser.next();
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
}
