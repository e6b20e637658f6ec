/*
 * Builds a void, refund or pre-authorization request as nested XML and passes it to the inherited
 * send method. sendTransaction checks its inputs, records the transaction type, and wraps an
 * encrypted inner payload in a header. handleResult overrides the superclass callback that takes a
 * reply and its error text. It decrypts the reply with extractTxMessage, parses it with
 * parseFields or parseDetailFields (the second also fills receiptData through parseReceipt), and
 * gets a verdict from sendTimeout. The verdict goes into a response object that is posted to the
 * listener on the main thread. responseFields and transactionType are instance state shared by
 * these steps, so one instance should carry one request at a time.
 */
package com.mivanor.wisepad.sdk.manager.transaction;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.Xml;

import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.data.AppConfig;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.ReceiptData;
import com.mivanor.wisepad.sdk.data.VoidTransactionResponseData;
import com.mivanor.wisepad.sdk.exception.ValidationException;
import com.mivanor.wisepad.sdk.exception.WisepadTransactionException;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.mivanor.wisepad.sdk.dialog.WisepadUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Inherits send and the handleResult callback from the gateway sender, so the request-building
 * code and the reply-handling code meet only through this instance's fields.
 */
public class TransactionProcessor extends com.mivanor.sdk.network.GatewaySender
{
	public boolean enabled = true;
	public String message = "";
	
	AppConfig transactionData = null;
	private MSWisepadControllerResponseListener responseListener = null;
	
	/**
	 * Set only by parseReceipt, when a closing mt2 tag is reached. handleResult attaches it to a
	 * successful response whenever it is non-null.
	 */
	public ReceiptData receiptData = null;
	
	private Context context = null;
	/**
	 * Stored by sendTransaction and read again when the reply is handled. It picks the action
	 * attribute, which reserved field goes into j, which parser reads the reply, and which error
	 * text is used if parsing throws.
	 */
	private TransactionType transactionType;
	
	//0 is void
	//1 is refund
	//2 is preauth
	
	public static enum TransactionType
	{
		TRX_VOID
		
		,TRX_REFUND
		
		,TRX_PREAUTH
	}
	
	/**
	 * Holds the decrypted reply under TxMessage, a zz marker once the outer element is seen, and
	 * the text of each direct child of that element keyed by tag name. handleResult clears it
	 * before each use.
	 */
	private HashMap<String, String> responseFields = new HashMap<String, String>(); 
	
	//-----------------------------------------------------------------------------------------
	public TransactionProcessor(Context context, MSWisepadControllerResponseListener responseListener)
	//-----------------------------------------------------------------------------------------
	{
		super(context);
		
		this.context = context;
		this.responseListener = responseListener;
	}
	
	//-----------------------------------------------------------------------------------------
	public void sendTransaction(String finalEncryptedString, String pin, String amount, String invoice, String reservedField1,
			String reservedField2, String reservedField3, String reservedField4, String reservedField5,
			MSWisepadController.NETWORK_SOURCE networkSource, TransactionType transactionType)
			throws Exception
	//-----------------------------------------------------------------------------------------
	{
		
		// The checks run in a fixed order (pin, encrypted data, listener), and each throws its own
		// code: 106, 107 or 101. They sit outside the try block, so they reach the caller
		// unwrapped. A null pin or null encrypted string fails at length() instead.
		if(pin.length() == 0)
		{
			throw new ValidationException(WisepadUtils.getErrorMessage(context, 20007), 
										  106, 
										  WisepadUtils.getErrorMessage(context, 20001));
		}

		if(finalEncryptedString.length() == 0)
		{
			throw new ValidationException(WisepadUtils.getErrorMessage(context, 20014), 
										  107, 
										  WisepadUtils.getErrorMessage(context, 20001));
		}
		
		// The listener is required up front because handleResult calls it without a null check.
		if(responseListener == null)
		{
			throw new ValidationException(WisepadUtils.getErrorMessage(context, 20002), 
										  101, 
										  WisepadUtils.getErrorMessage(context, 20001));
		}
		
		// Must be set before send so the reply is later parsed and labelled for this same
		// transaction type.
		this.transactionType = transactionType;
			
		// Called outside the try block, so anything it throws propagates as is rather than
		// becoming the 104 transaction exception.
		WisepadUtils.verifyNetworkSource(context, networkSource);
				
		try
		{
			// The pin goes into a static config field, and the header then encrypts it from there,
			// so other code that reads the same field sees it too.
			AppConfig.userId = pin;
			
			// Values are joined in with no escaping, so any markup characters in amount, invoice
			// or the reserved fields become part of the payload as they are.
			String txData = "<zz><a>" + AppConfig.merchantId + "</a>";
			txData += "<b>" + amount + "</b>";
			txData += "<c>" + invoice + "</c>";
			txData += "<d>" + reservedField1 + "</d>";
			txData += "<e>" + reservedField2 + "</e>";
			txData += "<f>" + reservedField3 + "</f>";
			txData += "<g>none</g>";
			txData += "<h>none</h>";
			txData += "<i>1234567</i>";
			
			// For refund and pre-auth, j always carries reservedField4, even when it is empty,
			// which gives an empty j element. For void, j is added only when reservedField5 is
			// non-empty. A null reservedField5 on a void throws inside the try and surfaces as
			// error 104.
			if (transactionType == TransactionType.TRX_PREAUTH || transactionType == TransactionType.TRX_REFUND)
			{
				txData += "<j>" + reservedField4 + "</j>";
			}
			else
			{
				if (reservedField5.length() > 0)
					txData += "<j>" + reservedField5 + "</j>";
			}
			txData += "</zz>";
	
			// ---------------------- Header -------------------//

			StringBuffer sb = new StringBuffer();
			
			// The action attribute depends on the type. The a block carries the encrypted card
			// data, app version and user id. The b/c block carries the payload, which is encrypted
			// with the context.
			if (transactionType == TransactionType.TRX_VOID)
				sb.append("<d act=\"wm51\"><a>");
			else if (transactionType == TransactionType.TRX_PREAUTH)
				sb.append("<d act=\"wm57\"><a>");
			else if (transactionType == TransactionType.TRX_REFUND)
				sb.append("<d act=\"wm60\"><a>");
			
			sb.append("<b>" + WisepadUtils.encrypt(finalEncryptedString) + "</b>");
			sb.append("<c>" + WisepadUtils.encrypt(AppPreferences.getVersion()) + "</c>");	
			sb.append("<d>" + WisepadUtils.encrypt(AppConfig.userId) + "</d>");		
			sb.append("</a>");				
			sb.append("<b><c>" + WisepadUtils.encryptWithContext(txData, context) + "</c></b>");							
			sb.append("</d>");

			send(sb.toString());
			
		}
		catch (Exception e)
		{
			// Every failure while building or sending is turned into one
			// WisepadTransactionException with code 104. The full stack trace text is attached as
			// its error details.
			e.printStackTrace();
			
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			
			WisepadTransactionException wtEx = new WisepadTransactionException(WisepadUtils.getErrorMessage(context, 20004), 104, WisepadUtils.getErrorMessage(context, 20001));
			wtEx.setErrorDetails(errors.toString());
			
			throw wtEx;
		}
	}

	//-----------------------------------------------------------------------------------------
	@Override
	public void handleResult(String result, String errroMessage, String endofGateway)
	//-----------------------------------------------------------------------------------------
	{
		// Parsing runs only when no error text came in. Otherwise that text goes straight through
		// as the failure reason. extractTxMessage returns a non-empty string for a plain false
		// reply or a decryption failure, and that string becomes the error.
		if (errroMessage.length() == 0)
		{
			String txResult = "";

			try
			{
				responseFields.clear();
				txResult = extractTxMessage(result);

				if (txResult.length() == 0)
				{
					// TxMessage can be absent even when the returned text is empty. For example,
					// the 6-character reply "false:" yields substring(6) = "", which leads to
					// error 20005.
					String txMessage = responseFields.get("TxMessage");

					if (txMessage == null)
					{
						txResult = WisepadUtils.getErrorMessage(context, 20005);
					}
					else
					{
						// The map is cleared again so the TxMessage entry is not mixed in with the
						// parsed fields.
						responseFields.clear();

						if (this.transactionType == TransactionType.TRX_PREAUTH)
							txResult = parseDetailFields(txMessage);
						else
							txResult = parseFields(txMessage);

						// Both parsers return "" whenever they finish, so a parsed reply is always
						// judged by sendTimeout.
						if (txResult.length() == 0)
						{
							txResult = sendTimeout();
						}
					}
				}

				errroMessage = txResult;
			}
			catch (Exception e)
			{
				// Any exception from decryption or parsing is replaced by a type-specific gateway
				// error. If no type matches, the error stays as the text gathered so far.
				errroMessage = txResult;

				// the response could not be processed, report a gateway error for the transaction type
				if (this.transactionType == TransactionType.TRX_VOID)
				{
					errroMessage = WisepadUtils.getErrorMessage(this.context, 20023);
				}
				else if (this.transactionType == TransactionType.TRX_PREAUTH)
				{
					errroMessage = WisepadUtils.getErrorMessage(this.context, 20024);
				}
				else if (this.transactionType == TransactionType.TRX_REFUND)
				{
					errroMessage = WisepadUtils.getErrorMessage(this.context, 20025);
				}
			}
		}

		// Posting through a main-looper Handler means the listener always runs on the UI thread,
		// whichever thread delivered the result.
		Handler refresh = new Handler(context.getMainLooper());
		
		final VoidTransactionResponseData response = new VoidTransactionResponseData();
		
		// An empty error string is the only signal of success.
		if(errroMessage.length() > 0)
		{
			response.setResponseStatus(false);
			response.setResponseFailureReason(errroMessage);	
		}
		else
		{
			response.setResponseStatus(true);
			response.setResponseSuccessMessage("Approved");
			// Field names differ by type. Pre-auth takes the card type from h. The other types
			// take the date from g and the card type from i. A missing field becomes "" rather
			// than null.
			if(transactionType==TransactionType.TRX_PREAUTH)
			{
				response.setCardType(responseFields.get("h") != null ? responseFields.get("h") :"");
			}
			else
			{
				response.setTrxDate(responseFields.get("g") != null ? responseFields.get("g") :"");
				response.setCardType(responseFields.get("i") != null ? responseFields.get("i") :"");
			}
			// Only the pre-auth parse path calls parseReceipt, so other types attach a receipt
			// only if this field was already set.
			if(receiptData != null)
				response.setReceiptData(receiptData);
		}

		refresh.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs for both success and failure: it ends the session and stamps the activity
				// time just before notifying the listener.
				AppConfig.sessionValid = false;
				AppConfig.lastActivityTime = System.currentTimeMillis();
				responseListener.onReponseData(response);
			}
		});
	}

	//-----------------------------------------------------------------------------------------
	public String sendTimeout()
	//-----------------------------------------------------------------------------------------
	{
		
		// Turns the parsed fields into an error string, where "" means approved. Without the zz
		// marker the reply is treated as unreadable.
		if (responseFields.get("zz") == null)
			return WisepadUtils.getErrorMessage(this.context, 20005);

		// A present ErrMsg wins: non-empty text is returned as the error, and empty text gives
		// 20005.
		String stat = responseFields.get("ErrMsg");
		if (stat == null)
		{
			stat = responseFields.get("a");
			if (stat == null || stat.length() == 0)
				return WisepadUtils.getErrorMessage(this.context, 20005);

			// Without ErrMsg, a decides the outcome. For example, a="false" with c="x" returns
			// "x", and a="false" with c empty returns 20005. Any other non-empty a, such as
			// "true", returns "" and so means success.
			String reason = responseFields.get("c");

			// Check Transaction status whether it is Success or Fail.
			if (stat.equalsIgnoreCase("false"))
			{
				if (reason == null || reason.length() == 0)
					return WisepadUtils.getErrorMessage(this.context, 20005);

				return reason;
			}
			else
				return "";
		}
		else if (stat.length() == 0)
			return WisepadUtils.getErrorMessage(this.context, 20005);
		else
			return stat;
	}

	//-----------------------------------------------------------------------------------------
	public String extractTxMessage(String fullMessage) throws Exception
	//-----------------------------------------------------------------------------------------
	{
		// Stays empty, so the decrypt path signals success by returning "" and leaves its output
		// in responseFields.
		String msg = "";

		try
		{
			StringBuffer preFetch = new StringBuffer();

			// The prefix is built only when the reply has at least five characters, so shorter
			// replies go straight to decryption. For "false|x" the prefix matches
			// case-insensitively, and substring(6) returns "x", skipping the separator. A reply of
			// exactly "false" makes substring(6) throw, and handleResult reports that as the
			// type-specific error.
			for (int i = 0; i < 5 && fullMessage.length()>=5; i++)
			{
				preFetch.append(fullMessage.charAt(i));
			}

			String preFetchData = preFetch.toString();

			if (preFetchData.equalsIgnoreCase("false"))
				return fullMessage.substring(6);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}

		try
		{
			// A null result is stored as "", so TxMessage is always present after a decryption
			// that does not throw.
			String msgTemp = WisepadUtils.decryptWithContext(fullMessage, context);
			if(msgTemp==null)
				msgTemp="";
			responseFields.put("TxMessage", msgTemp);

			return msg;
		}
		catch (Exception e)
		{
			// A decryption failure becomes error text 20003, which handleResult uses as the
			// failure reason. Only a failure to look up that message is rethrown.
			try
			{
				return WisepadUtils.getErrorMessage(this.context, 20003);
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
				throw e1;
			}
		}
	}

	//-----------------------------------------------------------------------------------------
	public String parseFields(String xml) throws Exception
	//-----------------------------------------------------------------------------------------
	{
		XmlPullParser parser = Xml.newPullParser();

		try
		{
			parser.setInput(new StringReader(xml));
			// depth is 0 before the outer zz, 1 inside it, above 1 inside nested zz elements, and
			// -1 once the outer zz closes, so elements after it are ignored. For example,
			// <zz><a>true</a><c>x</c></zz> stores zz="", a="true" and c="x".
			int depth = 0;
			int eventType = XmlPullParser.START_DOCUMENT;
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				eventType = parser.next();
				switch (eventType)
				{
				case XmlPullParser.START_TAG:
				{

					String name = parser.getName().toString();

					if (depth == 1)
					{

						String s = null;

						// Reading the next event consumes the child's text. If that event is a
						// start tag instead, nothing is stored, and the switch never examines that
						// tag.
						eventType = parser.next();

						if (eventType == XmlPullParser.TEXT)
						{
							s = parser.getText();

							responseFields.put(name, (s != null) ? s : "");
						}
						else if (eventType == XmlPullParser.END_TAG)
						{
							responseFields.put(name, "");
						}
					}

					// These run after the depth==1 check, so the outer zz tag itself is not
					// recorded as a field. Only the zz marker is stored.
					if (depth > 0 && name.trim().equalsIgnoreCase("zz"))
						depth += 1;

					if (depth == 0 && name.trim().equalsIgnoreCase("zz"))
					{
						depth += 1;
						responseFields.put("zz", "");
					}

				}
					break;

				case XmlPullParser.END_TAG:

					String name = parser.getName().toString();

					if (depth == 1 && name.trim().equalsIgnoreCase("zz"))
						depth = -1;

					if (depth > 1 && name.trim().equalsIgnoreCase("zz"))
						depth -= 1;

					break;

				default:
					break;

				}
			}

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

	//-----------------------------------------------------------------------------------------
	public String parseDetailFields(String xml) throws Exception
	//-----------------------------------------------------------------------------------------
	{
		// Once an f or g child has been read at depth 1, later children are recorded only if they
		// are g or h. The child that sets the flag is stored as plain text. So only a g that comes
		// after it (for example, an f then a g) is also parsed as a receipt.
		int isDetailData = 0;

		XmlPullParser parser = Xml.newPullParser();

		try
		{
			parser.setInput(new StringReader(xml));
			int depth = 0;
			int eventType = XmlPullParser.START_DOCUMENT;
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				eventType = parser.next();
				switch (eventType)
				{
				case XmlPullParser.START_TAG:
				{

					String name = parser.getName().toString();

					if (depth == 1)
					{

						String s = null;

						if (isDetailData == 0)
						{
							if (name.equalsIgnoreCase("f")
									|| name.equalsIgnoreCase("g"))
							{
								isDetailData = 1;
							}

							eventType = parser.next();

							if (eventType == XmlPullParser.TEXT)
							{
								s = parser.getText();

								responseFields.put(name, (s != null) ? s : "");
							}
							else if (eventType == XmlPullParser.END_TAG)
							{
								responseFields.put(name, "");
							}
						}
						else
						{
							if (name.equalsIgnoreCase("g"))
							{
								eventType = parser.next();

								if (eventType == XmlPullParser.TEXT)
								{
									s = parser.getText();

									responseFields.put(name, (s != null) ? s : "");

									// detail Fields parsing
									parseReceipt(s);
								}
								else if (eventType == XmlPullParser.END_TAG)
								{
									responseFields.put(name, "");
								}
							}

							else if (name.equalsIgnoreCase("h"))
							{
								eventType = parser.next();

								if (eventType == XmlPullParser.TEXT)
								{
									s = parser.getText();

									responseFields.put(name, (s != null) ? s : "");
								}
								else if (eventType == XmlPullParser.END_TAG)
								{
									responseFields.put(name, "");
								}
							}
						}
					}

					if (depth > 0 && name.trim().equalsIgnoreCase("zz"))
						depth += 1;

					if (depth == 0 && name.trim().equalsIgnoreCase("zz"))
					{
						depth += 1;
						responseFields.put("zz", "");
					}

				}
					break;

				case XmlPullParser.END_TAG:

					String name = parser.getName().toString();

					if (depth == 1 && name.trim().equalsIgnoreCase("zz"))
						depth = -1;

					if (depth > 1 && name.trim().equalsIgnoreCase("zz"))
						depth -= 1;

					break;

				default:
					break;

				}
			}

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

	//-----------------------------------------------------------------------------------------
	public String parseReceipt(String xml) throws Exception
	//-----------------------------------------------------------------------------------------
	{
		try
		{
			XmlPullParser parser = Xml.newPullParser();

			parser.setInput(new StringReader(xml));

			// Starts from the current event and advances at the bottom of the loop, while the
			// other parsers advance at the top.
			int eventType = parser.getEventType();
			boolean done = false;

			ReceiptData data = null;
			boolean isReceiptData = false;

			while (!done && eventType != XmlPullParser.END_DOCUMENT)
			{
				String name = null;
				switch (eventType)
				{
				case XmlPullParser.START_TAG:
					name = parser.getName().toString();

					// Tags before mt2 are ignored. Names match without regard to case, and where
					// two tag names feed one field, the later one wins. nextText requires plain
					// text content, so a field element holding child elements throws.
					if (name.equalsIgnoreCase("mt2"))
					{
						data = new ReceiptData();
						isReceiptData = true;
					}
					else if (isReceiptData)
					{
						if (name.equalsIgnoreCase("BANKNAME"))
						{
							data.bankName = parser.nextText();
						}
						else if (name.equalsIgnoreCase("MERCHANTNAME"))
						{
							data.merchantName = parser.nextText();
						}
						else if (name.equalsIgnoreCase("MERCHANTADDRESS"))
						{
							// The merchant address is passed through Html.fromHtml so markup and
							// entities in it become plain text.
							data.merchantAdd = (Html.fromHtml(parser.nextText())).toString();
						}
						else if (name.equalsIgnoreCase("DATETIME") || name.equalsIgnoreCase("TrxDate"))
						{
							data.dateTime = parser.nextText();
						}
						else if (name.equalsIgnoreCase("MID"))
						{
							data.mId = parser.nextText();
						}
						else if (name.equalsIgnoreCase("TID"))
						{
							data.tId = parser.nextText();
						}
						else if (name.equalsIgnoreCase("BATCHNO"))
						{
							data.batchNo = parser.nextText();

						}
						else if (name.equalsIgnoreCase("INVOICENO") || name.equalsIgnoreCase("PrismInvoiceNo"))
						{
							data.invoiceNo = parser.nextText();

						}
						else if (name.equalsIgnoreCase("REFNO") || name.equalsIgnoreCase("MerInvoiceNo"))
						{
							data.refNo = parser.nextText();
						}
						else if (name.equalsIgnoreCase("SALETYPE"))
						{
							data.saleType = parser.nextText();

						}
						else if (name.equalsIgnoreCase("CARDNO"))
						{
							data.cardNo = parser.nextText();

						}
						else if (name.equalsIgnoreCase("TXTYPE"))
						{
							data.trxType = parser.nextText();

						}
						else if (name.equalsIgnoreCase("CARDTYPE"))
						{
							data.cardType = parser.nextText();
						}
						else if (name.equalsIgnoreCase("EXPDT") || name.equalsIgnoreCase("CardExpDt"))
						{
							data.expDate = parser.nextText();
						}
						else if (name.equalsIgnoreCase("EMVSIGEXPDT"))
						{
							data.emvSigExpDate = parser.nextText();

						}
						else if (name.equalsIgnoreCase("CARDHOLDERNAME"))
						{
							data.cardHolderName = parser.nextText();
						}
						else if (name.equalsIgnoreCase("CURRENCY"))
						{
							data.currency = parser.nextText();

						}
						else if (name.equalsIgnoreCase("CASHAMOUNT"))
						{
							data.cashAmount = parser.nextText();

						}
						else if (name.equalsIgnoreCase("BASEAMOUNT"))
						{
							data.baseAmount = parser.nextText();

						}
						else if (name.equalsIgnoreCase("TIPAMOUNT"))
						{
							data.tipAmount = parser.nextText();

						}
						else if (name.equalsIgnoreCase("TOTALAMOUNT"))
						{
							data.totalAmount = parser.nextText();

						}
						else if (name.equalsIgnoreCase("AUTHCODE"))
						{
							data.authCode = parser.nextText();
						}
						else if (name.equalsIgnoreCase("RRNO"))
						{
							data.rrNo = parser.nextText();

						}
						else if (name.equalsIgnoreCase("CERTIF"))
						{
							data.certif = parser.nextText();

						}
						else if (name.equalsIgnoreCase("APPLICATIONIDENTIFIER"))
						{
							data.appId = parser.nextText();

						}
						else if (name.equalsIgnoreCase("APPLICATIONNAME"))
						{
							data.appName = parser.nextText();

						}
						else if (name.equalsIgnoreCase("TVR"))
						{
							data.tvr = parser.nextText();

						}
						else if (name.equalsIgnoreCase("TSI"))
						{
							data.tsi = parser.nextText();

						}
						else if (name.equalsIgnoreCase("APPVERSION") || name.equalsIgnoreCase("VersionNo"))
						{
							data.appVersion = parser.nextText();

						}
						else if (name.equalsIgnoreCase("ISPINVERIFIED"))
						{
							data.isPinVarifed = parser.nextText();
						}
						else if (name.equalsIgnoreCase("STAN"))
						{
							data.stan = parser.nextText();
						}
						else if (name.equalsIgnoreCase("CardIssuuer"))
						{
							data.cardIssuer = parser.nextText();
						}
						else if (name.equalsIgnoreCase("EMI_PM_Amount"))
						{
							data.emiPerMonthAmount = parser.nextText();
						}
						else if (name.equalsIgnoreCase("Total_Pay_Amount"))
						{
							data.total_Pay_Amount = parser.nextText();
						}
						else if (name.equalsIgnoreCase("NoOfEMI"))
						{
							data.noOfEmi = parser.nextText();
						}
						else if (name.equalsIgnoreCase("ApplInttRate"))
						{
							data.interestRate = parser.nextText();
						}
						else if (name.equalsIgnoreCase("BillNo"))
						{
							data.billNo = parser.nextText();
						}
						else if (name.equalsIgnoreCase("FirstDigitsOfCard"))
						{
							data.firstDigitsOfCard = parser.nextText();
						}
					}

					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();

					// the receipt is published only once its closing tag is reached
					if (name.equalsIgnoreCase("mt2"))
					{
						// The receipt is published only when mt2 closes, and the done flag stops
						// the scan so later content is ignored. If mt2 never closes, receiptData
						// keeps its earlier value.
						receiptData = new ReceiptData();
						receiptData = data;
						data = null;
						done = true;
						isReceiptData = true;
					}

					break;
				default:
					break;
				}

				eventType = parser.next();
			}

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

		// Always returns "" when it completes. Its real output is the receiptData field.
		return "";
	}
}
