/*
 * Builds a SOAP request for cash transaction history, posts it, then parses the reply in two
 * stages and hands a result object to a listener on the main thread. requestCashHistory encrypts
 * an inner mt3 block and wraps it in escaped de, mt1 and mt2 elements inside the envelope.
 * onResult runs parseWm34Result to pull out and decrypt the wm34Result text, then parseCashHistory
 * turns each mt1 record into a data element. getErrorMessage then decides success from what
 * parsing left in the shared state: parsedValues, resultXml and recordCount.
 */
package com.mivanor.wisepad.sdk.manager.transaction2;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Xml;

import com.mivanor.sdk.network.HttpTask;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.data.AppConfig;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.CashHistoryDetailsResponseData;
import com.mivanor.wisepad.sdk.dialog.WisepadUtils;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class CashHistoryRequest extends HttpTask
{

	/**
	 * Holds keys written by the parsers ("TxMessage", "de", "ErrMsg"); onResult clears it before
	 * each parse stage.
	 */
	public HashMap<String, String> parsedValues = new HashMap<String, String>();

	private MSWisepadControllerResponseListener responseListener = null;
	/**
	 * Incremented once per closed mt1 record; getErrorMessage treats zero as failure when no
	 * ErrMsg was sent.
	 */
	int recordCount = 0;
	/**
	 * Collects data elements; getErrorMessage wraps it in de on success, and onResult then wraps
	 * that in ResultElement.
	 */
	String resultXml = "";
	Context context= null;
	public CashHistoryRequest(Context context, MSWisepadControllerResponseListener responseListener)
	{
		super(context);
		this.context = context;
		this.responseListener = responseListener;
		url=AppPreferences.getWsServiceUrl();

	}
	
	/**
	 * The invoice must be non-null because its length is read; an empty invoice leaves t5 out of
	 * mt3. The terminal id is stored globally first because the mt1 block reads it back from
	 * AppConfig.
	 */
	public void requestCashHistory(String userId, String invoice, String terminalId, MSWisepadController.NETWORK_SOURCE requestSource) throws Exception
	{
		WisepadUtils.setNetworkSource(context, requestSource);
		AppConfig.terminalId=terminalId;
		this.doPost = true;

		String mt3 = "<mt3><t1>" + AppConfig.merchantId + "</t1>";
		
		mt3 = mt3 + "<t2></t2>";
		mt3 = mt3 + "<t3></t3>";
		mt3 = mt3 + "<t4>Cash</t4>";
		if(invoice.length() > 0)
			mt3 = mt3+"<t5>"+TextUtils.htmlEncode(invoice)+"</t5>";
		mt3 = mt3 + "</mt3>";

		StringBuffer xmlRequest = new StringBuffer(""); 
		xmlRequest.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
		xmlRequest.append("<soap12:Body><wm34 xmlns=\"MSWIPEGATEWAY\"><p1>");


		// The inner document is written with &lt; and &gt; so it travels as text inside p1, not as
		// child elements of the envelope.
		xmlRequest.append("&lt;de&gt;");

		xmlRequest.append("&lt;mt1&gt;").append("&lt;t1&gt;" + WisepadUtils.encodeValue(userId) + "&lt;/t1&gt;");
		xmlRequest.append("&lt;t2&gt;" + WisepadUtils.encodeValue(AppPreferences.getSessionToken()) + "&lt;/t2&gt;");
		xmlRequest.append("&lt;t3&gt;" + WisepadUtils.encodeValue(AppConfig.terminalId) + "&lt;/t3&gt;&lt;/mt1&gt;");

		// The whole mt3 string, including the fixed "Cash" type, is encrypted and sent as the text
		// of mt2 t1.
		xmlRequest.append("&lt;mt2&gt;&lt;t1&gt;" + WisepadUtils.encryptRequest(mt3,context) + "&lt;/t1&gt;&lt;/mt2&gt;");

		xmlRequest.append("&lt;/de&gt;");

		xmlRequest.append("</p1></wm34></soap12:Body></soap12:Envelope>");


		// start() comes last, after the body and both request flags are set.
		this.useTypedContent = true;
		this.requestBody = xmlRequest.toString();
		this.start();
	}

	@Override
	public void onResult(String response, String errorMessage, String errorCode)
	{
		try
		{
			// A non-empty message here is a transport error and skips both parse stages; each
			// later stage runs only if the one before it returned no error.
			if (errorMessage.length() == 0)
			{
				parsedValues.clear();
				errorMessage = parseWm34Result(response);
				if (errorMessage.length() == 0)
				{
					String xmlString = parsedValues.get("TxMessage");

					// TxMessage is absent when no wm34Result element was found or its text began
					// with "false".
					if (xmlString == null)
						errorMessage = WisepadUtils.getErrorMessage(context,20005);
					else
					{
						parsedValues.clear();
						errorMessage = parseCashHistory(xmlString);
						// parseCashHistory returns an empty string, so getErrorMessage decides the
						// outcome from the stored values.
						if(errorMessage.length() ==0)
							errorMessage=getErrorMessage(null);

					}


				}

			}
		}
		catch(Exception ex)
		{
			// Any exception, including those rethrown by either parser, becomes error 20033.
			errorMessage = WisepadUtils.getErrorMessage(context, 20033);
			ex.printStackTrace();
		}

		final CashHistoryDetailsResponseData cashHistoryDetailsResponseData = new CashHistoryDetailsResponseData();
		if(errorMessage.length() > 0)
		{
			cashHistoryDetailsResponseData.setResponseStatus(false);
			cashHistoryDetailsResponseData.setResponseFailureReason(errorMessage);

		}
		else
		{
			cashHistoryDetailsResponseData.setResponseStatus(true);
			cashHistoryDetailsResponseData.setCashHistoryResultData("<ResultElement>"+resultXml+"</ResultElement>");
		}

		// The listener runs on the main looper, and the global request flags are reset there too,
		// only after the response object is built.
		Handler uiHandler = new Handler(context.getMainLooper());
		uiHandler.post(new Runnable() {
			@Override
			public void run() {

				AppConfig.requestInProgress = false;
				AppConfig.lastRequestTime = System.currentTimeMillis();

				responseListener.onReponseData(cashHistoryDetailsResponseData);
			}
		});

	}

	/**
	 * Checks in order. With no de element the result is 20005. If ErrMsg is present, empty text
	 * gives 20005, "record not found" in any case gives 20036, and other text is returned as is.
	 * With no ErrMsg and zero records the result is 20033. Otherwise resultXml is wrapped in de
	 * and an empty string means success.
	 */
	public String getErrorMessage(StringBuffer errorMessage)
	{
		String errorMessageStr = "";

		if(parsedValues.get("de") == null)
		{
			errorMessageStr = WisepadUtils.getErrorMessage(context,20005);

		}
		else
		{
			errorMessageStr = parsedValues.get("ErrMsg");
			if(errorMessageStr != null)
			{

				if(errorMessageStr.length()==0)
					errorMessageStr = WisepadUtils.getErrorMessage(context,20005);
				else if(errorMessageStr.equalsIgnoreCase("record not found"))
				{
					errorMessageStr = WisepadUtils.getErrorMessage(context, 20036);
				}

			}
			else if(recordCount==0)
				errorMessageStr = WisepadUtils.getErrorMessage(context,20033);
			else
			{
				resultXml = "<de>"+resultXml+"</de>";
				errorMessageStr = "";
			}

		}
		return errorMessageStr;

	}

	
	/**
	 * Stops at the first wm34Result start tag, matched case-insensitively. If its text starts with
	 * "false", the text from index 6 on is returned as the error. For example, "false,Invalid
	 * session" gives "Invalid session". Any other text is decrypted and stored as TxMessage.
	 */
	public String parseWm34Result(String response) throws Exception
	{
		String retVal = "";
		int eventType = -5;
		String nodeText = "";
		boolean stopFlag = false;

		XmlPullParser xmlPullParser = Xml.newPullParser();

		try
		{
			xmlPullParser.setInput(new StringReader(response));
			eventType = xmlPullParser.getEventType();

			while (!stopFlag)
			{
				if (eventType == XmlPullParser.END_DOCUMENT)
					stopFlag = true;
				else if (eventType == XmlPullParser.START_TAG)
				{
					if ("wm34Result".equalsIgnoreCase(xmlPullParser.getName().trim()))
					{
						eventType = xmlPullParser.next();
						if (eventType == XmlPullParser.TEXT)
							nodeText = xmlPullParser.getText();

						// a reply starting with "false" carries the server's error message
						StringBuffer errorBuffer = new StringBuffer("");
						// The first five characters are copied only when the text has at least
						// five; shorter text leaves the buffer empty and goes to decryption.
						for (int i = 0; i < 5; i++)
						{
							if (nodeText.length() >= 5)
								errorBuffer.append(nodeText.charAt(i));
						}

						if (errorBuffer.toString().equalsIgnoreCase("false"))
						{
							retVal = nodeText.substring(6);
						}
						else
						{
							try
							{
								nodeText = WisepadUtils.decryptWithContext(nodeText,context);

								// A null decryption result is stored as "", so TxMessage still
								// exists and the second stage parses an empty string.
								parsedValues.put("TxMessage", ((nodeText == null) ? "" : nodeText));

							}
							catch (Exception e)
							{
								// A decryption failure is reported as 20003 instead of letting the
								// exception reach onResult.
								retVal = WisepadUtils.getErrorMessage(context,20003);
							}
						}

						stopFlag = true;

					}

				}

				// This guard keeps next() from being called once END_DOCUMENT has been reached.
				if (eventType != XmlPullParser.END_DOCUMENT)
					eventType = xmlPullParser.next();
			}

		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		return retVal;
	}
	
	/**
	 * Record children must appear in the order t1 to t7. A tag that does not match the expected
	 * name is skipped without moving the index, so if t2 is missing, t3 and the tags after it in
	 * that record are dropped. Only t1 to t5 produce output, as TrxDate, TrxAmount, TrxType,
	 * MerchantInvoice and VoucherNo; t6 and t7 only move the index.
	 */
	public String parseCashHistory(String xmlString) throws Exception
	{
		String retVal = "";
		resultXml = "";
		XmlPullParser xmlPullParser = Xml.newPullParser();
		resultXml = "";
		String resultXmlString = "";
		// The loop is seeded with START_TAG so it enters, and the first next() reads the real
		// first event.
		int eventType = XmlPullParser.START_TAG;
		String tags[] = {"t1", "t2", "t3", "t4", "t5", "t6", "t7"};
		int currentIndex = 0;
		boolean elementProcessed0 = false, elementProcessed1 = false;
		boolean inRecord = false;

		try
		{
			xmlPullParser.setInput(new StringReader(xmlString));

			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				eventType = xmlPullParser.next();

				if(eventType == XmlPullParser.START_TAG )
				{
					if("de".equalsIgnoreCase(xmlPullParser.getName().trim()))
					{
						parsedValues.put("de", "");
						elementProcessed0 = true;
					}
					else if("ErrMsg".equalsIgnoreCase(xmlPullParser.getName().trim()))
					{
						String entryName = xmlPullParser.getName().toString(), tempString = "";

						eventType = xmlPullParser.next();
						if(eventType == XmlPullParser.TEXT)
						{
							tempString = xmlPullParser.getText();

							parsedValues.put(entryName, ((tempString == null) ? "" : tempString));

						}
						else if(eventType == XmlPullParser.END_TAG)
						{
							parsedValues.put(entryName, "");
						}

						// Once ErrMsg is seen, both field capture and record counting stop for the
						// rest of the document.
						elementProcessed1 = true;
					}
					else if("mt1".equalsIgnoreCase(xmlPullParser.getName().trim()))
					{
						resultXmlString = "";
						inRecord = true;
					}
					else if(elementProcessed0 && inRecord && elementProcessed1 == false)
					{
						String nodeName = xmlPullParser.getName().toString();

						if(currentIndex < tags.length)
						{
							if(tags[currentIndex].equals(nodeName))
							{
								String fieldValue = "";

								eventType = xmlPullParser.next();
								if(eventType == XmlPullParser.TEXT)
									fieldValue = xmlPullParser.getText();
								// Field values are HTML-encoded because they are pasted into the
								// result markup.
								fieldValue = TextUtils.htmlEncode(fieldValue);

								if(currentIndex == 0)
									resultXmlString = resultXmlString + "<TrxDate>"+fieldValue+"</TrxDate>";
								else if(currentIndex == 1)
									resultXmlString = resultXmlString + "<TrxAmount>"+fieldValue+"</TrxAmount>";
								else if(currentIndex == 2)
									resultXmlString = resultXmlString + "<TrxType>"+fieldValue+"</TrxType>";
								else if(currentIndex == 3)
									resultXmlString = resultXmlString + "<MerchantInvoice>"+fieldValue+"</MerchantInvoice>";
								else if(currentIndex == 4)
									resultXmlString = resultXmlString + "<VoucherNo>"+fieldValue+"</VoucherNo>";

								currentIndex = currentIndex + 1;
							}
						}
					}
				}
				else if(eventType == XmlPullParser.END_TAG )
				{
					if(inRecord && elementProcessed1==false)
					{
						if("mt1".equalsIgnoreCase(xmlPullParser.getName().trim()))
						{
							// A record is counted and appended only when its closing mt1 arrives
							// and no ErrMsg has been seen.
							recordCount++;

							resultXml = resultXml + "<data>" + resultXmlString + "</data>";

							inRecord = false;
							// The index goes back to 0 so the next record starts matching at t1
							// again.
							currentIndex = 0;
						}
					}
				}
			}

		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}

		return retVal;
	}
}
