/*
 * Sends a cash or bank sale record to the gateway and turns the reply into a list of CashSaleData
 * records for a listener. sendCashSale builds a plain XML record and wraps it in an envelope. Each
 * header value in the envelope is encrypted on its own, and the body is encrypted as one block.
 * The envelope is then passed to send from GatewaySender. The reply comes back through
 * handleResult, which decrypts it with decodeTxMessage, parses it with parseCashSaleXml into
 * responseFields and cashSaleItems, and checks the parsed fields with sendTimeout. Every path
 * through handleResult ends by posting the result to the listener on the main thread.
 */
package com.mivanor.wisepad.sdk.manager.transaction2;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import com.mivanor.sdk.network.GatewaySender;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.exception.ValidationException;
import com.mivanor.wisepad.sdk.exception.WisepadTransactionException;
import com.mivanor.wisepad.sdk.data.AppConfig;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.CashSaleData;
import com.mivanor.wisepad.sdk.data.CashSaleTrxDetailsResponseData;
import com.mivanor.wisepad.sdk.dialog.WisepadUtils;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class CashSaleTrxDetailsRequest extends GatewaySender 
{
	/**
	 * trxType only selects which error text handleResult reports when decoding or parsing throws.
	 */
	public static enum CashSaleTrxType { TRX_VOID, TRX_REFUND, TRX_PREAUTH}; 
	public boolean enabled = true;
	public boolean busy = false;
	public boolean failed = false;
	
    private CashSaleTrxType trxType;
    
    //-- Listener -------------------------------------------------------------
	private MSWisepadControllerResponseListener responseListener = null;

	//-- Context ----------------------------------------------------------------------------------
	private Context context = null;
	/**
	 * A scratch map that decodeTxMessage and parseCashSaleXml fill and that handleResult and
	 * sendTimeout read. handleResult clears it before each stage, so keys from the decode step
	 * never mix with parsed fields.
	 */
	private HashMap<String,String> responseFields = new HashMap<String,String>();
	//-- Result Parameters ------------------------------------------------------------------------------------ 
	private ArrayList<CashSaleData> cashSaleItems = new ArrayList<CashSaleData>();
	
	//-- Constructor --------------------------------------------------------------------------
	
	public CashSaleTrxDetailsRequest(Context context,MSWisepadControllerResponseListener payInterface)
	{
		super(context);
		this.context = context;
		this.responseListener = payInterface;
	}

	/**
	 * Checks the merchant ID first (code 106), then the session key (code 107), then the listener
	 * (code 101), each throwing ValidationException before anything is sent. verifyNetworkSource
	 * sits outside the try, so its failures also escape unwrapped.
	 */
	public void sendCashSale(final String sKey, final String merchantID, final String amount, final String remarks,
							 final String voucherNo, final boolean isCash, final String deviceUniqueID,
							 MSWisepadController.NETWORK_SOURCE nS)
            throws Exception
	{
		//-- Validation -------------------------------------
		if (merchantID.length() == 0)
			throw new ValidationException(WisepadUtils.getErrorMessage(context, 20007), 106, WisepadUtils.getErrorMessage(context, 20001));

		if (sKey.length() == 0)
			throw new ValidationException(WisepadUtils.getErrorMessage(context, 20014), 107, WisepadUtils.getErrorMessage(context, 20001));

		if (this.responseListener == null) 
			throw new ValidationException(WisepadUtils.getErrorMessage(context, 20002), 101, WisepadUtils.getErrorMessage(context, 20001));
		this.trxType = trxType;

		WisepadUtils.verifyNetworkSource(context, nS);

		try
		{
			// This is stored globally first because the envelope header below reads
			// AppConfig.merchantId back rather than the parameter.
			AppConfig.merchantId = merchantID;
			// The inner record uses fixed single-letter tags: a app name, b payment kind, c
			// remarks, d device ID, e voucher, f amount.
			String sendMsg = "<zz>"+ "<a>"+ AppConfig.appName+ "</a>";
			// isCash chooses the payment kind: true sends CASH and false sends BANK.
			if (isCash == true)
				sendMsg += "<b>"+ "CASH"+ "</b>";
			else
				sendMsg += "<b>"+ "BANK"+ "</b>";
			sendMsg += "<c>"+ remarks+ "</c>";
			sendMsg += "<d>"+ deviceUniqueID+ "</d>";
			sendMsg += "<e>"+ voucherNo+ "</e>";
			sendMsg += "<f>"+ amount+ "</f>";
			sendMsg += "</zz>";

			// The envelope uses action wm18. Header a holds the session key, app version and
			// merchant ID, and body b/c carries the whole inner record encrypted with
			// encryptWithContext.
			String tmp = "<d act=\"wm18\">";
			tmp += "<a>";
			tmp += "<b>"+ WisepadUtils.encrypt(sKey)+ "</b>";
			tmp += "<c>"+ WisepadUtils.encrypt(AppPreferences.getVersion())+ "</c>";	//appversion
			tmp += "<d>"+ WisepadUtils.encrypt(AppConfig.merchantId) + "</d>";	//merchant id
			tmp += "</a>";
			tmp += "<b><c>" + WisepadUtils.encryptWithContext(sendMsg, context) + "</c></b>";
			tmp += "</d>";
			
			// The reply is processed in handleResult, which overrides the GatewaySender hook, so
			// nothing is returned here.
			this.send(tmp);
			return;
		}
		catch(Exception e)
		{
			e.printStackTrace();

			// Any failure while building or sending is rethrown as WisepadTransactionException
			// code 104, with the full stack trace captured as text on the new exception.
			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			e.printStackTrace(printWriter);
			String stackTrace = writer.toString();

			WisepadTransactionException ex = new WisepadTransactionException(WisepadUtils.getErrorMessage(context, 20004), 104, WisepadUtils.getErrorMessage(context, 20001));
			ex.setStackTraceText(stackTrace);
			throw ex;
		}
	}

	/**
	 * Handles the gateway response and notifies the listener on the main thread.
	 */
	@Override
	public void handleResult(String sResult, String payresult, final String data)
	{
		String errMsg = "";
		// A non-empty payresult is an error reported outside the payload and is passed on as is.
		// Only an empty payresult means sResult holds a payload to decode.
		if (payresult.length() == 0)
		{
			try
			{
				responseFields.clear();
				errMsg = decodeTxMessage(sResult);
				if (errMsg.length() == 0)
				{
					// The payload is read before the clear below because the parse step reuses
					// responseFields.
					final String sendData = responseFields.get("TxMessage");

					if (sendData == null)
						errMsg = WisepadUtils.getErrorMessage(context, 20005);
					else
					{
						responseFields.clear();
						errMsg = parseCashSaleXml(sendData);
						if (errMsg.length() == 0)
						{
							// This runs only when parsing returned no error; sendTimeout then
							// decides from the parsed fields whether the server reported one.
							errMsg = sendTimeout();
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();

				// Any exception from decoding or parsing is turned into a message chosen by
				// trxType.
				if (trxType == CashSaleTrxType.TRX_VOID)
					errMsg = WisepadUtils.getErrorMessage(context, 20023);
				else if (trxType == CashSaleTrxType.TRX_PREAUTH)
					errMsg = WisepadUtils.getErrorMessage(context, 20024);
				else if (trxType == CashSaleTrxType.TRX_REFUND)
					errMsg = WisepadUtils.getErrorMessage(context, 20025);
			}
		}
		else
			errMsg = payresult;

		// A Handler on the main looper makes the listener run on the main thread, whichever thread
		// calls handleResult.
		final Handler handler = new Handler(context.getMainLooper());
		final CashSaleTrxDetailsResponseData result = new CashSaleTrxDetailsResponseData();
		if (errMsg.length() > 0)
		{
			result.setResponseStatus(false);
			result.setResponseFailureReason(errMsg);
		}
		else
		{
			// An error-free reply that collected no record is still reported as a failure, with a
			// fixed text instead of an empty success.
			if (cashSaleItems.size() > 0)
			{
				result.setResponseStatus(true);
				result.setCashSaleData(cashSaleItems);
			}
			else 
			{
				result.setResponseStatus(false);
				result.setResponseFailureReason("transaction not exist");
			}
		}
		handler.post(new Runnable()
		{
			public void run()
			{
				// The shared request flags are reset on the main thread just before the listener
				// sees the result.
				AppConfig.requestInProgress = false;
				AppConfig.lastResponseTime = java.lang.System.currentTimeMillis();
				responseListener.onReponseData(result);
			}
		});
	}
	
	/**
	 * Returns "" for success. A reply with no zz element gives the generic 20005 text. A non-empty
	 * ErrMsg is returned as the error, and an empty ErrMsg also gives 20005. An Error tag on its
	 * own does not fail the request.
	 */
	protected String sendTimeout()
	{
		String enFlag = responseFields.get("zz");
		
		if (enFlag == null)
			return WisepadUtils.getErrorMessage(context, 20005);
		else 
		{
			String errMsg = responseFields.get("ErrMsg");
			if (errMsg != null)
			{
				if(errMsg.length() == 0)
					return WisepadUtils.getErrorMessage(context, 20005);
				return errMsg;
			}
		}
		return "";
	}
	
	// ---------------------------------------------------
	
	/**
	 * Returns an error text, or "" after storing the decoded payload under "TxMessage".
	 */
	public String decodeTxMessage(String xml)
	throws Exception
	{
		String text="";
			
		try
		{
			StringBuffer sBf = new StringBuffer();
			// Copies the first five characters to test for a plain "false" marker. A reply shorter
			// than five characters leaves sBf empty and goes to decryption.
			for(int i=0; i<5; i++)
			{
				if(xml.length() <5)
					break;
				sBf.append(xml.charAt(i));
			}
			// For example, "false:No record" gives the text "No record", since substring(6) skips
			// the marker and one separator character.
			if ( sBf.toString().equalsIgnoreCase("false") )
			{
				text = xml.substring(6);
			}	
			else
			{
				text = "";
				try 
				{
					// A decryption failure becomes error 20003 rather than an exception. A null
					// result is stored as "" so handleResult still finds the key and goes on to
					// parse.
					String plain = WisepadUtils.decryptWithContext(xml, context);
					responseFields.put("TxMessage", plain == null ? "" : plain); 
				}
				catch (Exception e) 
				{
					text = WisepadUtils.getErrorMessage(context, 20003);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		return text;
	}
	
	/**
	 * Parses the decoded response, collecting one CashSaleData per "zz" element.
	 */
	public String parseCashSaleXml(String xml)
	throws Exception
	{
		String sErr = "";
		XmlPullParser parser = Xml.newPullParser();

		try
		{
			parser.setInput(new StringReader(xml));

			// cd is created when a first-level zz opens. The field branches below use it only
			// while zzReadTag is 1, which is after that point.
			CashSaleData cd = null;

			int eventType=parser.getEventType();
			// xmlData counts nesting of d elements and zzReadTag counts nesting of zz elements.
			// Fields are read only inside a d element and at the first zz level.
			int xmlData 	= 0;
			int zzReadTag = 0;

			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				eventType = parser.next();
				switch (eventType)
				{
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					
					// This check runs before the counters below are updated, so the opening d and
					// zz tags themselves are never treated as fields.
					if(xmlData >= 1 && zzReadTag == 1)
					{
						String tag = parser.getName().toString();
						// Tags map as a date, b amount, c notes, d invoice number, e voucher
						// number. nextText consumes the text and the end tag, and getName
						// afterwards still returns the same tag name.
						if(tag.equalsIgnoreCase("a"))
						{
							String tmpVal = parser.nextText();
							if(tmpVal == null)
								tmpVal = "";
							cd.trxDate = tmpVal;
						}
						else if(tag.equalsIgnoreCase("b"))
						{
							String tmpVal = parser.nextText();
							if(tmpVal == null)
								tmpVal = "";
							cd.trxAmount = tmpVal;
						}
						else if(tag.equalsIgnoreCase("c"))
						{
							String tmpVal = parser.nextText();
							if(tmpVal == null)
								tmpVal = "";
							cd.trxNotes = tmpVal;
						}
						else if(tag.equalsIgnoreCase("d"))
						{
							String tmpVal = parser.nextText();
							if(tmpVal == null)
								tmpVal = "";
							cd.invoiceNo = tmpVal;
						}
						else if(tag.equalsIgnoreCase("e"))
						{
							String tmpVal = parser.nextText();
							if(tmpVal == null)
								tmpVal = "";
							cd.voucherNo = tmpVal;
						}
						else if (parser.getName().trim().equalsIgnoreCase("Error"))
						{
							String tmpError = parser.nextText();
							if (tmpError == null)
								tmpError = "false";
							responseFields.put("Error", tmpError);
						}
						else if (parser.getName().trim().equalsIgnoreCase("ErrMsg"))
						{
							String tmpError = parser.nextText();
							if (tmpError == null)
								tmpError = "";
							responseFields.put("ErrMsg", tmpError);
						}
					}
					if (zzReadTag > 0)
					{
						if (parser.getName().trim().equalsIgnoreCase("zz"))
							zzReadTag ++;
					}
					// A first-level zz starts a new record and puts the zz marker that sendTimeout
					// requires.
					if (zzReadTag == 0)
					{
						if (parser.getName().trim().equalsIgnoreCase("zz"))
						{
							cd = new CashSaleData();
							responseFields.put("zz", "");
							zzReadTag = 1;
						}
					}
					if (xmlData > 0)
					{
						if (parser.getName().trim().equalsIgnoreCase("d"))
							xmlData ++;
					}
					if (xmlData == 0)
					{
						if (parser.getName().trim().equalsIgnoreCase("d"))
							xmlData ++;
					}
					break;
				case XmlPullParser.END_TAG:
					
					// Closing the first-level zz stores the finished record and drops back to
					// level 0, so the next zz starts a new CashSaleData. For example, two sibling
					// zz elements inside d give two list entries.
					if (zzReadTag == 1 && parser.getName().trim().equalsIgnoreCase("zz"))
					{
						cashSaleItems.add(cd);
						zzReadTag = 0;
					}
					if (zzReadTag == 1 && parser.getName().trim().equalsIgnoreCase("zz"))
						zzReadTag --;
					
					// Closing a d at depth 1 sets xmlData to -1, which neither counter branch
					// above accepts, so no fields are read after it.
					if (xmlData == 1 && parser.getName().trim().equalsIgnoreCase("d"))
						xmlData = -1; 
					if (xmlData > 1 && parser.getName().trim().equalsIgnoreCase("d"))
						xmlData --;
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
		return sErr;
	}
}
