/*
 * Builds an entity-escaped request inside a SOAP 1.2 envelope for a cash sale summary, posts it
 * through the inherited HttpTask, and turns the reply into a CashSummaryDetailsResponseData for
 * the listener on the main thread. sendCashSummaryRequest prepares and starts the request.
 * onResult then chains parseResultBody (extracting and decrypting the wm37Result text),
 * parseFields (picking whitelisted fields after a de element) and getErrorMessage. These stages
 * share the public responseFields map, which onResult clears between stages.
 */
package com.mivanor.wisepad.sdk.manager.transaction2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.mivanor.sdk.network.HttpTask;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.data.AppConfig;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.CashSummaryDetailsResponseData;
import com.mivanor.wisepad.sdk.dialog.WisepadUtils;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class CashSummaryDetailsRequest extends HttpTask
{
	private MSWisepadControllerResponseListener listener=null;
	public HashMap<String,String> responseFields=new HashMap<String,String>();
	int pendingCount=0;
	String rawResponse="";
	Context context=null;
	Handler handler=null;
	
	public CashSummaryDetailsRequest(Context c,MSWisepadControllerResponseListener l)
	{
		super(c);
		context=c;
		listener=l;
		// set url.
		url=AppPreferences.getWsServiceUrl();
	}
	
	/**Method to send request
	 * @param sKey key value for request
	 * @param encTid transaction id for request
	 * @param amt amount value for request
	 * @param receiptNo receipt number value for request
	 * @param source network source to verify
	 * @throws Exception
	 */
	public void sendCashSummaryRequest(String sKey,String encTid,String amt,String receiptNo,MSWisepadController.NETWORK_SOURCE source)throws Exception
	{
		WisepadUtils.verifyNetworkSource(context,source);
		
		// Stored globally before building the body, and the encrypted t3 below is read back from
		// AppConfig, not from the parameter.
		AppConfig.transactionId=encTid;
		doPost=true;
		
		String s="";
		StringBuffer g=new StringBuffer();
		s="<mt3>";
		s=s+"<t1>"+AppConfig.terminalId+"</t1>";
		s=s+"<t2>"+amt+"</t2>";
		s=s+"<t3>Cash</t3>";
		// The receipt number element is included only when the value is non-empty, so an empty
		// string requests a summary without one.
		if(receiptNo.length()>0)
		{
			s=s+"<t4>"+receiptNo+"</t4>";
		}
		s=s+"</mt3>";
		
		g.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		g.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
		g.append("<soap12:Body>");
		g.append("<wm37 xmlns=\"MSWIPEGATEWAY\">");
		g.append("<p1>");
		// The inner de document is written with &lt; and &gt; entities, so it travels as the text
		// content of p1 and not as child elements of the SOAP body.
		g.append("&lt;de&gt;");
		
		g.append("&lt;mt1&gt;");
		g.append("&lt;t1&gt;"+WisepadUtils.encrypt(sKey)+"&lt;/t1&gt;");
		g.append("&lt;t2&gt;"+WisepadUtils.encrypt(AppPreferences.getVersion())+"&lt;/t2&gt;");
		g.append("&lt;t3&gt;"+WisepadUtils.encrypt(AppConfig.transactionId)+"&lt;/t3&gt;");
		g.append("&lt;/mt1&gt;");
		
		g.append("&lt;mt2&gt;");
		g.append("&lt;t1&gt;"+WisepadUtils.encryptWithContext(s,context)+"&lt;/t1&gt;");
		g.append("&lt;/mt2&gt;");
		
		g.append("&lt;/de&gt;");
		g.append("</p1>");
		g.append("</wm37>");
		g.append("</soap12:Body>");
		g.append("</soap12:Envelope>");

		// requestBody and the typed-content flag must be set before start() so the inherited task
		// posts this body.
		useTypedContent=true;
		requestBody=g.toString();
		start();
	}

	
	/**Method to read the error message from the parsed response fields
	 * @return error message, empty when none
	 */
	public String getErrorMessage(StringBuffer response)
    {
		// The parameter is ignored; the result comes only from responseFields as filled by
		// parseFields. "de" is present only if the decrypted body contained a de element.
		String z=responseFields.get("de");
		if(z==null)
		{
			return WisepadUtils.getErrorMessage(context,20005);
		}
		else
		{
			String e=responseFields.get("ErrMsg");
			if(e==null){return "";}
			if(e.length()==0)
			{
				return WisepadUtils.getErrorMessage(context,20005);
			}
			else if(e.equalsIgnoreCase("record not found"))
			{
				return WisepadUtils.getErrorMessage(context,20035);
			}
			return e;
		}
    }
    
    /**Method to parse response
     * @param x string that hold response
     * @return error message, empty on success
     * @throws Exception
     */
    public String parseResultBody(String x)throws Exception
    {
    	// Walks the SOAP reply until the first wm37Result start tag. Without one it reaches the
    	// document end and returns "" with no TxMessage stored, which onResult treats as an
    	// invalid response.
    	XmlPullParser xpp = Xml.newPullParser();
    	try 
    	{
    		xpp.setInput( new StringReader(x)); 
    		int eventType;
    		eventType = xpp.getEventType();
           	String retStr="";
            boolean done = false;
            while (!done)
           	{ 
           		if (eventType == XmlPullParser.END_DOCUMENT) 
           		{
           			done = true;
           		} 
           		else if(eventType==XmlPullParser.START_TAG)
           		{
           			String n=xpp.getName().trim();
           			if("wm37Result".equalsIgnoreCase(n))
           			{
           				eventType = xpp.next();
	   					String retVal="";
	   					// getText returns the decoded text, so the entity-escaped payload arrives
	   					// here as ordinary characters.
	   					if (eventType == XmlPullParser.TEXT) 
	   					{
	   						retVal= xpp.getText();
	   					}
	   					StringBuffer f4=new StringBuffer();
	   					for(int i=0;i<5;i++)
	   					{
	   						if(retVal.length()>=5)
	   						{
	   							f4.append(retVal.charAt(i));
	   						}
	   						else
	   						{
	   							break;
	   						}
	   					}
	   					// For "false|No data" the method returns "No data". A value of exactly
	   					// "false" makes substring(6) throw, which surfaces in onResult as the
	   					// generic parse-failure message.
	   					if(f4.toString().equalsIgnoreCase("false"))
	   					{
	   						retVal=retVal.substring(6);
	   						retStr=retVal;
	   					}
	   					else
	   					{
		   					try
		   					{
		   						String encryptResponse = WisepadUtils.decryptWithContext(retVal,context);
		   						responseFields.put("TxMessage", encryptResponse==null?"":encryptResponse);
		   					}
		   					catch(Exception e)
		   					{
		   						// A decryption failure is returned as an error message rather than
		   						// thrown, so onResult reports it as the failure reason.
		   						retStr=WisepadUtils.getErrorMessage(context,20003);
		   					}
					    }
               			done=true;
           			}
           		}
           		if (eventType != XmlPullParser.END_DOCUMENT) 
           		{
					eventType = xpp.next();  					
    			}
           	}
           	return retStr;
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
    }

    /**Method to parse response fields
     * @param s string that hold response fields
     * @return empty string
     * @throws Exception
     */
    public String parseFields(String s)throws Exception
    {
    	XmlPullParser xpp = Xml.newPullParser();
    	// Only these names are captured, with an exact, case-sensitive match; any other element is
    	// skipped.
    	String []x={"ErrMsg","t1","t2","t3","t4","t5","t6","t7"};
    	try 
    	{
    		xpp.setInput( new StringReader(s)); 
    		int eventType;
           	String retStr="";
           	boolean found=false;
            do
           	{ 
            	eventType = xpp.next();
           		if(eventType==XmlPullParser.START_TAG)
           		{
           			String n=xpp.getName().trim();
           			
           			// The de match is case-insensitive. Once it is seen, found stays true for the
           			// rest of the document, so whitelisted tags after de closes are still
           			// recorded. A later duplicate overwrites an earlier value.
           			if("de".equalsIgnoreCase(n))
           			{
           				responseFields.put("de", "");
           				found=true;
           			}
           			else
           			{
           				if(found)
           				{
               				String tempStr=xpp.getName().toString();
	               			for(int i=0;i<x.length;i++)
	   						{	
	   							if((x[i]).equals(tempStr))
	   							{
	   								// As in parseResultBody, an element whose first child is
	   								// another tag is recorded as nothing, and that child start tag
	   								// is consumed here.
	   								eventType = xpp.next();
	   					       		if (eventType == XmlPullParser.TEXT) 
	   					       		{
	   					       			String value = xpp.getText();
	   									responseFields.put(tempStr, value==null?"":value);
	   					       		}
	   					       		else if(eventType == XmlPullParser.END_TAG)
	   					       		{
	   					       			responseFields.put(tempStr, ""); // blank value.
	   					       		}
	   					       		break;
	   							}
	   						}
           				}
           			}
           		}
           	}while(eventType != XmlPullParser.END_DOCUMENT);
           	return retStr;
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
    }

    @Override
	public void onResult(String data, String errMsg, String errNo) 
	{
		Message message=new Message();
		// A message from the transport skips parsing and is used directly as the failure reason.
		new Bundle();
		String e=errMsg;
		if(e.length()==0)
		{
			// process response.
			try 
			{
				// Clearing before each stage keeps values from an earlier reply, or from the outer
				// SOAP parse, out of the field lookup that follows.
				responseFields.clear();
				e=parseResultBody(data);
				if(e.length()==0)
				{
					String e1=responseFields.get("TxMessage");
					if(e1==null)
					{
						e=WisepadUtils.getErrorMessage(context,20005);
					}
					else
					{
						responseFields.clear();
						e=parseFields(e1);
						if(e.length()==0)
						{
							e=getErrorMessage(null);
						}
					}
				}
			} 
			catch (Exception e1)
			{
				// Any exception from the three stages collapses into one generic message, and the
				// original exception is only printed.
				e=WisepadUtils.getErrorMessage(context,20034);
				e1.printStackTrace();
			}		
		}

		final CashSummaryDetailsResponseData responseData=new CashSummaryDetailsResponseData();

		if(e.length()>0)
		{
			// failed response.
			responseData.setResponseStatus(false);
			// Failures carry only a status and a reason; unlike the receipt request, no error
			// number or code is set.
			responseData.setResponseFailureReason(e);
		}
		else
		{
			responseData.setResponseStatus(true);
			// Only t2, t3, t4 and t6 are copied, and a missing field becomes "" rather than null.
			responseData.setCashSaleAmount(responseFields.get("t2")==null?"":responseFields.get("t2"));
			responseData.setCashSaleCount(responseFields.get("t3")==null?"":responseFields.get("t3"));
			responseData.setVoidSaleAmount(responseFields.get("t4")==null?"":responseFields.get("t4"));
			responseData.setTotalAmount(responseFields.get("t6")==null?"":responseFields.get("t6"));
		}

		// Posted to the main looper, so the request flags are reset and the listener runs on the
		// UI thread after onResult returns.
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() 
			{
				AppConfig.requestInProgress=false;
				AppConfig.lastResponseTime=System.currentTimeMillis();
				listener.onReponseData(responseData);
			}
		});
	}
}
