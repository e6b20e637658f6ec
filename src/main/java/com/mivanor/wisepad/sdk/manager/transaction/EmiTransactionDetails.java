/*
 * Requests the EMI (instalment) options for a card and turns the encrypted reply into a list of
 * EMIData records plus an XML summary. sendEmiRequest stores the card and reference in AppConfig
 * and sends an encrypted request through the inherited send(). The reply comes back in
 * handleResult, which runs three steps in order: parseStatus decrypts the reply, parseEmiList
 * reads the records, and resolveError picks the failure reason or success. These steps pass data
 * through the shared responseValues map and the emiList, emiCount and resultXml fields. The
 * outcome is posted to the listener on the main looper.
 */
package com.mivanor.wisepad.sdk.manager.transaction;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.mivanor.sdk.network.GatewaySender;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.data.AppConfig;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.EMIData;
import com.mivanor.wisepad.sdk.data.EMITransactionDetailsResponseData;
import com.mivanor.wisepad.sdk.dialog.WisepadUtils;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class EmiTransactionDetails extends GatewaySender
{
	/**
	 * Shared by the parse steps. parseStatus fills it with "TxMessage". It is then cleared, and
	 * parseEmiList refills it with a "zz" marker and any "ErrMsg", which resolveError reads.
	 */
	public HashMap<String,String> responseValues = new HashMap<String,String>();
	
	ArrayList<EMIData> emiList = new ArrayList<EMIData>();
	/**
	 * Counts the records completed by parseEmiList; resolveError treats zero, when no ErrMsg is
	 * present, as "record not found".
	 */
	int emiCount = 0;
	/**
	 * Reset at the start of parseEmiList and filled with one <data> element per record.
	 * resolveError wraps it in <de> on success, and handleResult then wraps it in <ResultElement>.
	 */
	String resultXml="";
	
	Context context = null;
	private MSWisepadControllerResponseListener listener;
	{
		listener = null;
	}
	
	public EmiTransactionDetails(Context context, MSWisepadControllerResponseListener listener)	
	{
		super(context);
		
		this.context = context;
		this.listener = listener;
	}
	
	
	/**
	 * The network source is checked first and may throw before any state changes. The issuer,
	 * amount and request code are encrypted together as one inner document with the context key.
	 * Card number, version and reference are each encrypted on their own.
	 */
	public void sendEmiRequest(String cardNo, String transactionRefNo, String issuerId, String amount, MSWisepadController.NETWORK_SOURCE source) throws Exception
	{
		WisepadUtils.verifyNetworkSource(context, source);
		
		AppConfig.transactionRefNo = transactionRefNo;
		AppConfig.cardNo = cardNo;
		
		// A fresh list keeps the records of an earlier request out of this response.
		emiList = new ArrayList<EMIData>();
		
		String xmlEmitnno = "<zz>";
		xmlEmitnno += "<a>"+ AppConfig.requestCode + "</a>";
		xmlEmitnno += "<b>"+ issuerId + "</b>";
		xmlEmitnno += "<c>"+ amount + "</c>";
		xmlEmitnno += "</zz>";
		
		String xml2 = "<d act=\"wm77\"><a>";		
		xml2 += "<b>"+WisepadUtils.encrypt(cardNo)+"</b>";
		xml2 += "<c>"+WisepadUtils.encrypt(AppPreferences.getVersion())+"</c>";
		xml2 += "<d>"+WisepadUtils.encrypt(transactionRefNo)+"</d>";
		xml2 += "</a>";
		xml2 += "<b><c>"+WisepadUtils.encryptWithContext(xmlEmitnno,context)+"</c></b>";
		xml2 += "</d>";
		
		send(xml2);
	}
	@Override
	public void handleResult(String result, String errorMsg,String resultBundle) 
	{
		String response = "";
		
		// The superclass handler runs before any parsing, whether or not the call failed.
		super.handleResult(result, errorMsg, resultBundle);
		
		Message message = new Message();
		Bundle data = new Bundle();
		
		// An empty errorMsg means the exchange itself succeeded; otherwise that message is passed
		// to the listener unchanged.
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
						// Cleared so that the keys parseEmiList writes are not mixed with the
						// decrypted TxMessage.
						responseValues.clear();
						response = parseEmiList(txMessage);
						if (response.length() == 0) //success
						{
							response = resolveError(null);
						}
					}
				}	
			}
			catch(Exception ex)
			{
				// Any exception thrown while parsing is reported as error 20038 instead of
				// reaching the caller.
				response = WisepadUtils.getErrorMessage(context, 20038);
				ex.printStackTrace();
			}		
		}
		else
		{
			response = errorMsg;
		}
		
		Handler handler = new Handler(context.getMainLooper());
		 EMITransactionDetailsResponseData responseMessage= new EMITransactionDetailsResponseData();
		 
		 // A non-empty response string always means failure; only the empty string carries the
		 // record data.
		 if(response.length()>0)
		 {
			 responseMessage.setResponseStatus(false);
			 responseMessage.setResponseFailureReason(response);
		 }
		 else
		 {
			 String emiTxtResultData = "<ResultElement>" + resultXml +  "</ResultElement>";
			 
			 responseMessage.setResponseStatus(true);
			 responseMessage.setEmiTxtResultData(emiTxtResultData);
			 responseMessage.setEmiTxtArrayListData(emiList);
			
		 }

		 final EMITransactionDetailsResponseData responseMessage2 = responseMessage;
		 
		 // The AppConfig flags and the listener call run on the main thread, after the response
		 // object is fully built.
		 handler.post(new Runnable()
		 {
			 @Override
			 public void run()
			 {
				 AppConfig.requestInProgress = false;
				 AppConfig.lastResponseTime = System.currentTimeMillis();
				 listener.onReponseData(responseMessage2);
			 }
		 });
		

	}
	
	/**
	 * Checks in order: no "zz" marker gives error 20005. Otherwise an ErrMsg that is empty gives
	 * 20005, and "Record Not Found" in any case becomes the lowercase text. Any other ErrMsg text
	 * is returned as given. With no ErrMsg, zero records gives "record not found". Only the last
	 * branch wraps resultXml and returns success.
	 */
	public String resolveError(StringBuffer data)
	{
		String errorMessage = "";
		
		if (responseValues.get("zz") == null){
			errorMessage = WisepadUtils.getErrorMessage(context, 20005);
		} else{
			errorMessage = responseValues.get("ErrMsg");
			if (errorMessage != null) {
				if (errorMessage.length() == 0) {
					errorMessage = WisepadUtils.getErrorMessage(context, 20005);
				} else if (errorMessage.equalsIgnoreCase("record not found")) {
					errorMessage = "record not found";
				}
			} else if (emiCount == 0) {
				errorMessage = "record not found";
			} else {
				resultXml = "<de>" + resultXml +  "</de>";
				errorMessage = "";
			}
		}
		
		return errorMessage;
	}
	/**
	 * Checks the first five characters against "false", ignoring case. On a match, the text from
	 * index 6 onward is the error, so "false|Bad card" yields "Bad card". Input shorter than five
	 * characters is sent to decryption. A failed decryption gives error 20003, and a null result
	 * is stored as an empty TxMessage.
	 */
	public String parseStatus(String xml) throws Exception
	{
		String result = "";
		
		try 
		{
			StringBuffer responseCheckBuffer = new StringBuffer();
			for(int i=0; i< 5 && xml.length() >= 5; i++)
			{
				responseCheckBuffer.append(xml.charAt(i));
			}
			
			if(responseCheckBuffer.toString().equalsIgnoreCase("false"))
			{
				result = xml.substring(6);
			}
			else
			{
				try
				{				
					String eventDecryptSaleDetailsData = WisepadUtils.decryptWithContext(xml, context);
					eventDecryptSaleDetailsData = (eventDecryptSaleDetailsData != null ? eventDecryptSaleDetailsData :"" );
					responseValues.put("TxMessage", eventDecryptSaleDetailsData);
				}
				catch(Exception ex)
				{
					result = WisepadUtils.getErrorMessage(context, 20003);
				}
			}
			
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		
		return result;
	}
	
	
	/**
	 * Reads the records as a stream. Each <zz> starts a record, and its fields must appear in the
	 * order given by emiAttr. counter holds the index of the next field expected. A tag that does
	 * not match that field is skipped without advancing counter. So if EMI_Month comes before
	 * EMIBankCode, it is ignored, and once EMIBankCode matches, EMI_Rate is expected next.
	 */
	public String parseEmiList(String xml) throws Exception
	{
		XmlPullParser xmlParser = Xml.newPullParser();
		boolean hasError = false, isInsideRecord = false, isInsideData = false;
		String currentTagName = "", tmpString = "", recordXml = "";
		int currentEvent = 0;
		String emiAttr[] = {"EMIBankCode","EMI_Month","EMI_Rate","EMI_Amt","Cash_Back_Rate","Cash_Back_Amt"};
		// index of the next expected field within the current record
		int counter = 0;
		
		EMIData emiTemp = null;
		
		resultXml = "";
		
		try 
		{
			xmlParser.setInput(new StringReader(xml));
			currentEvent = XmlPullParser.START_TAG;
			
			while(true)
			{
				currentEvent = xmlParser.next();
				
				if(currentEvent == XmlPullParser.END_DOCUMENT)
				{
					break;
				}
				
				if(currentEvent == XmlPullParser.START_TAG)
				{
					// The "zz" marker records that at least one record tag was seen, which
					// resolveError needs before it can report success.
					if("zz".equalsIgnoreCase(xmlParser.getName().trim()))
					{
						responseValues.put("zz", "");
						isInsideRecord = true;
						isInsideData = true;
						emiTemp = new EMIData();
						
					}
					else if("ErrMsg".equalsIgnoreCase(xmlParser.getName().trim()))
					{
						currentTagName = xmlParser.getName().toString();
						currentEvent = xmlParser.next();
						
						if (currentEvent == XmlPullParser.TEXT)
						{
							tmpString = xmlParser.getText();
							responseValues.put(currentTagName, (tmpString == null ? "" :  tmpString));
						}
						else if (currentEvent == XmlPullParser.END_TAG)
						{
							responseValues.put(currentTagName, "");
						}
						// Once ErrMsg is seen, no later field is read and no later record is
						// added.
						hasError = true;
					}
					else
					{
						if (isInsideData && isInsideRecord && !hasError)
						{
							currentTagName = xmlParser.getName().toString();
							if(counter < 6 && emiAttr[counter].equals(currentTagName)){
							
								currentEvent = xmlParser.next();
								
								if (currentEvent == XmlPullParser.TEXT)
								{
									tmpString = xmlParser.getText();	
								}
								else
								{
									tmpString = "";
								}
								// EMI_Month is written to the summary XML under the name
								// EMI_TENURE; the other fields keep their names.
								if(counter == 0) recordXml +=  "<EMIBankCode>" + tmpString +  "</EMIBankCode>";
								else if(counter == 1) recordXml +=  "<EMI_TENURE>" + tmpString +  "</EMI_TENURE>";
								else if(counter == 2) recordXml +=  "<EMI_Rate>" + tmpString +  "</EMI_Rate>";
								else if(counter == 3) recordXml +=  "<EMI_Amt>" + tmpString +  "</EMI_Amt>";
								else if(counter == 4) recordXml +=  "<Cash_Back_Rate>" + tmpString +  "</Cash_Back_Rate>";
								else if(counter == 5) recordXml +=  "<Cash_Back_Amt>" + tmpString +  "</Cash_Back_Amt>";
								
								if(counter ==0) emiTemp.emiBankCode = tmpString;
								else if(counter ==1) emiTemp.emiTenure = tmpString;
								else if(counter ==2) emiTemp.emiRate = tmpString;
								else if(counter ==3) emiTemp.emiAmt = tmpString;
								else if(counter ==4) emiTemp.cashBackRate = tmpString;
								else if(counter ==5) emiTemp.cashBackAmt = tmpString;
								
								counter++;
							}															
						}
					}
				}
				else if (currentEvent == XmlPullParser.END_TAG)
				{
					// Completes the record: its XML goes into resultXml and its object into
					// emiList. counter and the record buffer are reset for the next <zz>.
					if(!hasError && isInsideRecord && "zz".equalsIgnoreCase(xmlParser.getName().trim()))
					{
						resultXml += "<data>" + recordXml +  "</data>";
						emiCount++;
						emiList.add(emiTemp);
						recordXml = "";
						isInsideRecord = false;
						counter = 0;
						emiTemp = null;
					}
				}
				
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
