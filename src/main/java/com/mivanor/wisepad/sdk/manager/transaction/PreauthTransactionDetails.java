/*
 * Fetches pre-authorisation records for a card within a given range by POSTing a SOAP 1.2 envelope
 * to the web-service URL, then turns the reply into PreAuthData objects. sendPreauthRequest builds
 * the envelope and starts the inherited HttpTask. The reply arrives in onResult, which runs in
 * order: parseStatus takes and decrypts the wm56Result text, parsePreauthList reads the records,
 * and resolveError picks the outcome. These share responseValues, preAuthList and preAuthCount.
 * The result is posted to the listener on the main looper, where the AppConfig request flags are
 * also updated.
 */
package com.mivanor.wisepad.sdk.manager.transaction;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import com.mivanor.sdk.network.HttpTask;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.data.AppConfig;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.PreAuthData;
import com.mivanor.wisepad.sdk.data.PreauthTransactionDetailsResponsedata;
import com.mivanor.wisepad.sdk.dialog.WisepadUtils;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class PreauthTransactionDetails extends HttpTask
{
	/**
	 * Holds "TxMessage" from parseStatus. After a clear it holds the "de" marker and any "ErrMsg"
	 * from parsePreauthList, which resolveError reads.
	 */
	private HashMap<String,String> responseValues = new HashMap<String,String>();
	private ArrayList<PreAuthData> preAuthList = new ArrayList<PreAuthData>();
	/**
	 * Counts the records completed by parsePreauthList; resolveError treats zero, when no ErrMsg
	 * is present, as having no records.
	 */
	private int preAuthCount = 0;
	private Context context = null;
	private MSWisepadControllerResponseListener listener;
	{
		listener = null;
	}
	
	public PreauthTransactionDetails(Context context, MSWisepadControllerResponseListener listener)
	{
		super(context);
		
		this.context = context;
		this.listener = listener;
		// The URL is read from preferences once, at construction; a later change to the preference
		// does not affect this instance.
		this.url = AppPreferences.getWsServiceUrl();
	}
	
	/**
	 * The request code, the type flag and the range go into the inner mt3 document, with rangeTo
	 * in t3 before rangeFro in t4. That document is encrypted as a whole with the context key,
	 * while card, version and reference are each encrypted separately. start() begins the HTTP
	 * task only after requestBody is fully built.
	 */
	public void sendPreauthRequest(String cardNo, String transactionRefNo, String rangeFro, String rangeTo, String fullPartialNResub, MSWisepadController.NETWORK_SOURCE source) throws Exception
	{
		String message2 = "";
		
		WisepadUtils.verifyNetworkSource(context, source);
		
		this.doPost = true;

		AppConfig.cardNo = cardNo;
		AppConfig.transactionRefNo = transactionRefNo;
		
		message2 += "<mt3>";
		message2 += "<t1>"+ AppConfig.requestCode  +  "</t1>";
		message2 += "<t2>"+ fullPartialNResub + "</t2>";
		message2 += "<t3>"+ rangeTo+ "</t3>";
		message2 += "<t4>"+ rangeFro+ "</t4>";
		message2 += "</mt3>";
		
		requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		requestBody += "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">";
		requestBody += "<soap12:Body>";
		// The inner de document is written with &lt; and &gt; entities, so it travels as the text
		// content of p1 rather than as SOAP child elements.
		requestBody += "<wm56 xmlns=\"MSWIPEGATEWAY\"><p1>&lt;de&gt;";
		requestBody += "&lt;mt1&gt;";
		requestBody += "&lt;t1&gt;" + WisepadUtils.encrypt(cardNo) + "&lt;/t1&gt;";
		requestBody += "&lt;t2&gt;" + WisepadUtils.encrypt(AppPreferences.getVersion()) + "&lt;/t2&gt;";
		requestBody += "&lt;t3&gt;" + WisepadUtils.encrypt(AppConfig.transactionRefNo) + "&lt;/t3&gt;";
		requestBody += "&lt;/mt1&gt;";
		requestBody += "&lt;mt2&gt;";
		requestBody += "&lt;t1&gt;" + WisepadUtils.encryptWithContext(message2,context) + "&lt;/t1&gt;";
		requestBody += "&lt;/mt2&gt;";
		requestBody += "&lt;/de&gt;";
		requestBody += "</p1></wm56>";
		requestBody += "</soap12:Body>";
		requestBody += "</soap12:Envelope>";
		
		this.doPost = true;
		
		start();
	}
	@Override
	protected void onResult(String result, String errorMsg,String resultBundle) 
	{
		String response = "";
		
		// The superclass handler runs first, whether or not the call failed.
		super.onResult(result, errorMsg, resultBundle);
		
		if(errorMsg.length() == 0 )
		{
			try
			{			
				responseValues.clear();
				
				response = parseStatus(result);
				
				if (response.length() == 0) // success
				{				
					String txMessage = responseValues.get("TxMessage");
					
					if (txMessage == null)
					{
						response = WisepadUtils.getErrorMessage(context, 20005);
					}
					else
					{
						responseValues.clear();
						response = parsePreauthList(txMessage);
						if (response.length() == 0) //success
						{
							response = resolveError(null);
						}
					}
				}	
			}
			catch(Exception ex)
			{
				// Any parsing exception becomes error 20024; unlike the send step, it is not
				// rethrown.
				response = WisepadUtils.getErrorMessage(context, 20024);
			}		
		}
		else
		{
			response = errorMsg;
		}
		
		Handler handler = new Handler(context.getMainLooper());
		
		final PreauthTransactionDetailsResponsedata responseMessage= new PreauthTransactionDetailsResponsedata();
		
		// A non-empty response always means failure; only success carries preAuthList.
		if(response.length()>0)
		 {
			 responseMessage.setResponseStatus(false);
			 responseMessage.setResponseFailureReason(response);
		 }
		 else
		 {
			 responseMessage.setResponseStatus(true);
			 responseMessage.setPreauthTxtResultData(preAuthList);
		 }

		 
		 // The listener and the AppConfig flags are updated on the main thread, after the response
		 // object is final.
		 handler.post(new Runnable()
		 {
			 @Override
			 public void run()
			 {
				 AppConfig.requestInProgress = false;
				 AppConfig.lastResponseTime = System.currentTimeMillis();
				 listener.onReponseData(responseMessage);
			 }
		 });
	}
	
	/**
	 * Has the same order of checks as in the EMI flow, but is keyed on the "de" marker. Both a
	 * "record not found" ErrMsg and the case of zero records map to error 20035 rather than to
	 * literal text.
	 */
	public String resolveError(StringBuffer data)
	{
		String errorMessage = "";
		
		if(responseValues.get("de") == null)
		{
			errorMessage = WisepadUtils.getErrorMessage(context, 20005);
		}
		else
		{
			errorMessage = responseValues.get("ErrMsg");
			
			if(errorMessage !=null)
			{
				if (errorMessage.length() == 0)
				{
					errorMessage = WisepadUtils.getErrorMessage(context, 20005);
				}
				else if(errorMessage.equalsIgnoreCase("record not found"))
				{
					errorMessage = WisepadUtils.getErrorMessage(context, 20035);
				}
			}
			else
			{
				if (preAuthCount == 0)
				{
					errorMessage = WisepadUtils.getErrorMessage(context, 20035);
				}
				else
				{
					errorMessage = "";
				}
			}
		}
		
		return errorMessage;
		
	}

	/**
	 * Walks the SOAP reply only up to the first wm56Result start tag and takes the text right
	 * after it. If that element is never found, the method returns "" without setting TxMessage,
	 * and onResult then reports error 20005.
	 */
	public String parseStatus(String xml) throws Exception
	{
	
		XmlPullParser xmlParser = Xml.newPullParser();
		// parsing stops once the first result element has been handled
		boolean isResultRead = false;
		String tmpString = "";
		String result = "";
		int currentEvent = 0;
		
		try 
		{
			xmlParser.setInput(new StringReader(xml));
			currentEvent = xmlParser.getEventType();
			
			while(true)
			{
				if (isResultRead)
					break;
				
				if (currentEvent == XmlPullParser.END_DOCUMENT)
					break;
				
				if(currentEvent == XmlPullParser.START_TAG)
				{
					if("wm56Result".equalsIgnoreCase(xmlParser.getName().trim()))
					{
						currentEvent = xmlParser.next();
						
						if (currentEvent == XmlPullParser.TEXT)
						{
							tmpString = xmlParser.getText();	
						}
						else
						{
							tmpString = "";
						}
		
						StringBuffer responseCheckBuffer = new StringBuffer();
						for(int i=0; i< 5 && tmpString.length() >= 5; i++)
						{
							responseCheckBuffer.append(tmpString.charAt(i));
						}
						
						// An element text starting with "false" in any case is an error message
						// beginning at index 6. Text shorter than five characters is treated as
						// encrypted data.
						if(responseCheckBuffer.toString().equalsIgnoreCase("false"))
						{
							result = tmpString.substring(6);
						}
						else
						{
							try
							{				
								String eventDecryptData = WisepadUtils.decryptWithContext(tmpString,context);
								responseValues.put("TxMessage", (eventDecryptData == null ? "" : eventDecryptData));
							}
							catch(Exception ex)
							{
								result = WisepadUtils.getErrorMessage(context, 20003);
							}
						}
						
						isResultRead = true;
					}
				}
				
				// The parser is advanced only before the end of the document, so the loop's
				// END_DOCUMENT check can end it.
				if (currentEvent != XmlPullParser.END_DOCUMENT)
					currentEvent = xmlParser.next();
			}
		} 
		catch (IOException ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		
		return result;
	}

	/**
	 * <de> sets the data marker and <mt1> starts a record. Tags t1 to t10, in any order and any
	 * case, fill the PreAuthData fields by position in proofRecordAttr. A closing </mt1> adds the
	 * record. A field is read only inside both de and mt1, and only if no ErrMsg has appeared.
	 */
	public String parsePreauthList(String xml) throws Exception
	{
	
		XmlPullParser xmlParser = Xml.newPullParser();
		boolean hasError = false, isInsideRecord = false, isInsideData = false;
		String currentTagName = "", tmpString = "";
		int currentEvent = 0;
		
		String proofRecordAttr[] = {"t1","t2","t3","t4","t5","t6","t7","t8","t9","t10"};
		PreAuthData proofRecordTemp = null;
		
		try 
		{
			xmlParser.setInput(new StringReader(xml));
			currentEvent = xmlParser.getEventType();
			
			while(true)
			{
				if (currentEvent == XmlPullParser.END_DOCUMENT)
					break;
				
				if(currentEvent == XmlPullParser.START_TAG)
				{
					currentTagName = xmlParser.getName().toString();
									
					if ("de".equalsIgnoreCase(xmlParser.getName().trim()))
					{
						responseValues.put("de", "");
						isInsideData = true;
					}
					else if("ErrMsg".equalsIgnoreCase(xmlParser.getName().trim()))
					{
						// The ErrMsg text is stored under the tag name as written. An empty
						// element is stored as "". Either way, hasError then stops any further
						// records from being read.
						currentEvent = xmlParser.next();
						
						if (currentEvent == XmlPullParser.TEXT)
						{
							tmpString = xmlParser.getText();	
							responseValues.put(currentTagName, tmpString != null ? tmpString : "");
						}
						else if (currentEvent == XmlPullParser.END_TAG)
						{
							responseValues.put(currentTagName, "");
						}
						
						hasError = true;
					}
					else if("mt1".equalsIgnoreCase(xmlParser.getName().trim()))
					{
						proofRecordTemp = new PreAuthData();
						isInsideRecord = true;
					}
					else
					{
						if (isInsideData && isInsideRecord && !hasError)
						{
							String currentTag = xmlParser.getName().toString();
							if(proofRecordAttr[0].equalsIgnoreCase(currentTag))
							{
								// nextText reads a text-only element and leaves the parser on its
								// end tag. The next() at the bottom of the loop then moves past
								// it.
								proofRecordTemp.trxDate = xmlParser.nextText();
							}
							else if(proofRecordAttr[1].equalsIgnoreCase(currentTag))
							{
								proofRecordTemp.cardLastFourDigits = xmlParser.nextText();
							}
							else if(proofRecordAttr[2].equalsIgnoreCase(currentTag))
							{
								proofRecordTemp.trxAmount = xmlParser.nextText();
							}
							else if(proofRecordAttr[3].equalsIgnoreCase(currentTag))
							{
								proofRecordTemp.trxNotes = xmlParser.nextText();
							}
							else if(proofRecordAttr[4].equalsIgnoreCase(currentTag))
							{
								proofRecordTemp.merchantInvoce = xmlParser.nextText();
							}
							else if(proofRecordAttr[5].equalsIgnoreCase(currentTag))
							{
								proofRecordTemp.stanNo = xmlParser.nextText();
							}
							else if(proofRecordAttr[6].equalsIgnoreCase(currentTag))
							{
								proofRecordTemp.voucherNo = xmlParser.nextText();
							}
							else if(proofRecordAttr[7].equalsIgnoreCase(currentTag))
							{
								proofRecordTemp.authNo = xmlParser.nextText();
							}
							else if(proofRecordAttr[8].equalsIgnoreCase(currentTag))
							{
								proofRecordTemp.rrNo = xmlParser.nextText();
							}
							else if(proofRecordAttr[9].equalsIgnoreCase(currentTag))
							{
								proofRecordTemp.prismInvoiceNo = xmlParser.nextText();
							}
						}
					}
				}
				else if(currentEvent == XmlPullParser.END_TAG)
				{
					// A record counts only when its closing mt1 arrives before any ErrMsg. The
					// record object is added as built, so a field that never appeared keeps the
					// PreAuthData default.
					if(!hasError && isInsideRecord && "mt1".equalsIgnoreCase(xmlParser.getName().trim()))
					{
						preAuthCount++;
						preAuthList.add(proofRecordTemp);
						isInsideRecord = false;
					}
				}		

				if (currentEvent != XmlPullParser.END_DOCUMENT)
					currentEvent = xmlParser.next();
			}
		} 
		catch (IOException ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		
		return "";
	}
}
