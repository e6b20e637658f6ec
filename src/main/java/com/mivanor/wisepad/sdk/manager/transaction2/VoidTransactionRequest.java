/*
 * Sends a void request for an earlier transaction to the gateway and reports whether the server
 * approved it. sendVoid builds a plain XML record holding the date-time, transaction ID and
 * remarks, wraps it in an envelope with individually encrypted header values and an encrypted
 * body, and passes it to send. handleResult decrypts the reply with decodeTxMessage. It then
 * flattens the first zz element's children into responseFields with parseVoidXml and asks
 * sendTimeout whether those fields describe a failure. Every path through handleResult ends by
 * posting a VoidTransactionResponseData to the listener on the main thread.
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
import com.mivanor.wisepad.sdk.data.VoidTransactionResponseData;
import com.mivanor.wisepad.sdk.dialog.WisepadUtils;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class VoidTransactionRequest extends GatewaySender
{
	
	public static enum VoidTrxType { TRX_VOID, TRX_REFUND, TRX_PREAUTH};
	
    public boolean enabled = true;
    public String message = "";

	AppConfig trxData = null;
    
	private VoidTrxType trxType;
	
	//-- Listener -------------------------------------------------------------
	private MSWisepadControllerResponseListener responseListener = null;

	//-- Context -------------------------------------------------------------
	private Context context = null;
	/**
	 * Keyed by the child tag names of the reply's zz element, plus the zz and TxMessage markers.
	 * handleResult clears it before decoding and again before parsing.
	 */
	private HashMap<String,String> responseFields = new HashMap<String,String>();

	public VoidTransactionRequest(Context context,MSWisepadControllerResponseListener payInterface)
	{
		super(context);
		this.context = context;
		this.responseListener = payInterface;
	}

	/**
	 * Checks the merchant ID first (code 106), then the session key (code 107), then the listener
	 * (code 101), each throwing ValidationException before anything is sent. verifyNetworkSource
	 * is outside the try, so its failures are not wrapped.
	 */
	public void sendVoid(final String sKey, final String merchantID, final String dtTime,
						 final String trxID, final String remarks, final MSWisepadController.NETWORK_SOURCE nS)
            throws Exception
	{
		//-- Validation -------------------------------------
		if (merchantID.length() == 0)
			throw new ValidationException(WisepadUtils.getErrorMessage(context, 20007), 106, WisepadUtils.getErrorMessage(context, 20001));

		if (sKey.length() == 0)
			throw new ValidationException(WisepadUtils.getErrorMessage(context, 20014), 107, WisepadUtils.getErrorMessage(context, 20001));

		if (this.responseListener == null) 
			throw new ValidationException(WisepadUtils.getErrorMessage(context, 20002), 101, WisepadUtils.getErrorMessage(context, 20001));
		// Fixed to TRX_VOID, so a decode or parse exception in handleResult reports error 20023.
		this.trxType = VoidTrxType.TRX_VOID;

		WisepadUtils.verifyNetworkSource(context, nS);

		try
		{
			AppConfig.merchantId = merchantID;
			// The inner record tags are a app name, b date-time, c transaction ID, d remarks.
			String sendMsg = "<zz>"+ "<a>"+ AppConfig.appName+ "</a>";
			sendMsg += "<b>"+ dtTime+ "</b>";
			sendMsg += "<c>"+ trxID+ "</c>";
			sendMsg += "<d>"+ remarks+ "</d>";
			sendMsg += "</zz>";

			// The envelope uses action wm53. Each header value is encrypted alone with encrypt,
			// and the inner record is encrypted as one block with encryptWithContext.
			String tmp = "<d act=\"wm53\">";
			tmp += "<a>";
			tmp += "<b>"+ WisepadUtils.encrypt(sKey)+ "</b>";
			tmp += "<c>"+ WisepadUtils.encrypt(AppPreferences.getVersion())+ "</c>";	//appversion
			tmp += "<d>"+ WisepadUtils.encrypt(AppConfig.merchantId) + "</d>";	//merchant id
			tmp += "</a>";
			tmp += "<b><c>" + WisepadUtils.encryptWithContext(sendMsg, context) + "</c></b>";
			tmp += "</d>";

			this.send(tmp);
			return;
		}
		catch(Exception e)
		{
			e.printStackTrace();

			// Any failure while building or sending becomes WisepadTransactionException code 104,
			// carrying the stack trace as text.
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
		// A non-empty payresult is an error reported outside the payload and goes to the listener
		// unchanged.
		if (payresult.length() == 0)
		{
			try
			{
				responseFields.clear();
				errMsg = decodeTxMessage(sResult);
				if (errMsg.length() == 0)
				{
					// The payload is read before the clear below because parseVoidXml refills the
					// same map.
					final String sendData = responseFields.get("TxMessage");

					if (sendData == null)
						errMsg = WisepadUtils.getErrorMessage(context, 20005);
					else
					{
						responseFields.clear();
						errMsg = parseVoidXml(sendData);
						if (errMsg.length() == 0)
						{
							errMsg = sendTimeout();
						} 
					}
				}
			}
			catch (Exception e)
			{
				if (trxType == VoidTrxType.TRX_VOID)
					errMsg = WisepadUtils.getErrorMessage(context, 20023);
				else if (trxType == VoidTrxType.TRX_PREAUTH)
					errMsg = WisepadUtils.getErrorMessage(context, 20024);
				else if (trxType == VoidTrxType.TRX_REFUND)
					errMsg = WisepadUtils.getErrorMessage(context, 20025);
			}
		}
		else
			errMsg = payresult;

		final Handler handler = new Handler(context.getMainLooper());
		final VoidTransactionResponseData result = new VoidTransactionResponseData();
		if (errMsg.length() > 0)
		{
			result.setResponseStatus(false);
			result.setResponseFailureReason(errMsg);
		}
		else
		{
			// Success carries the fixed text Approved. The reply's f field is passed to
			// setTrxDate, or "" when the reply had no f element.
			result.setResponseStatus(true);
			result.setResponseSuccessMessage("Approved");
			
			String trxRefNum = responseFields.get("f");
			if(trxRefNum == null)
				trxRefNum = "";
			result.setTrxDate(trxRefNum);
		}
		
		// The request flags are reset and the listener is called on the main thread.
		handler.post(new Runnable()
		{
			public void run()
			{
				AppConfig.requestInProgress = false;
				AppConfig.lastResponseTime = java.lang.System.currentTimeMillis();
				responseListener.onReponseData(result);
			}
		});
	}
	
	/**
	 * Returns "" only when the reply had a zz element, no ErrMsg, and a non-empty a field other
	 * than "false". For example, a="false" with c="Declined" returns "Declined", a="false" with an
	 * empty c returns the 20005 text, and a="true" returns "", which handleResult treats as
	 * approved.
	 */
	public String sendTimeout()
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
			else
			{   
				String status = responseFields.get("a");
				if(status == null || status.length() == 0)
					return WisepadUtils.getErrorMessage(context, 20005);
				else
				{
					String msg = responseFields.get("c");   
					if(status.equalsIgnoreCase("false"))
					{
						if(msg == null || msg.length() == 0)
							return WisepadUtils.getErrorMessage(context, 20005);   
						else
							return msg;
					}
				}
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
			// Copies the first five characters to test for a plain "false" marker; a reply shorter
			// than five characters goes straight to decryption.
			for(int i=0; i<5; i++)
			{
				if(xml.length() <5)
					break;
				sBf.append(xml.charAt(i));
			}
			if ( sBf.toString().equalsIgnoreCase("false") )
			{
				// For example, "false:Bad session" gives "Bad session", because substring(6) skips
				// the marker and one separator.
				text = xml.substring(6);
			}
			else
			{
				text = "";
				try
				{
					// A decryption failure yields error 20003 instead of an exception; a null
					// result is stored as "".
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
	 * Parses the decoded response, storing the text of each child of the first "zz" element by tag name.
	 */
	public String parseVoidXml(String xml)
	throws Exception
	{
		String sErr = "";
		XmlPullParser parser = Xml.newPullParser();

		try
		{
			parser.setInput(new StringReader(xml));
			// zzData is the zz nesting depth. It is 0 before the first zz, 1 inside it, and higher
			// inside nested zz elements. It becomes -1 once the first zz closes, so nothing after
			// that is read.
			int zzData = 0;

			int eventType=XmlPullParser.START_TAG;
			while(eventType!=XmlPullParser.END_DOCUMENT)
			{
				String name=null;

				eventType=parser.next();
				switch (eventType)
				{
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					name=parser.getName().toString();
					// Only children at depth 1 are stored. The parser is stepped once more: a TEXT
					// event stores the element's text under its tag name, and an immediate END_TAG
					// stores "" for an empty element.
					if(zzData == 1)
					{
						eventType = parser.next();
						if (eventType ==  XmlPullParser.TEXT)  
						{  
							String atType = parser.getText();
							responseFields.put(name, atType == null ? "" : atType);
						}
						else if (eventType ==  XmlPullParser.END_TAG) 
						{
							responseFields.put(name, "");
						}
					}
					if (zzData > 0)
					{ 
						if (name.trim().equalsIgnoreCase("zz"))
						{
							zzData ++;
						}
					}
					if (zzData == 0)
					{
						// The first zz puts the marker that sendTimeout requires before it looks
						// at any other field.
						if (name.trim().equalsIgnoreCase("zz"))
						{
							zzData ++;
							responseFields.put("zz", ""); 
						}
					}
					break;
				case XmlPullParser.END_TAG:			
					name=parser.getName().toString();
					// Closing the first-level zz sets the depth to -1, which neither start-tag
					// branch accepts, so later zz elements are ignored.
					if(zzData == 1)
					{
						if (name.trim().equalsIgnoreCase("zz"))
						{
							zzData = -1;
						}
					}
					// Closing a nested zz only lowers the depth, so reading resumes at the first
					// level.
					if (zzData > 1)
					{ 
						if (parser.getName().trim().equalsIgnoreCase("zz"))
						{
							zzData --;
						}
					}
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
