/*
 * Runs one card payment round trip and delivers its outcome to a listener. A start method checks
 * its input, computes the amount, builds an XML request and sends it through the inherited send
 * method; handleResult then decrypts the reply, parses it into responseFields and a ReceiptData,
 * fills the shared cardSaleResponse and delivers it on the main thread. When the reply carries a
 * network error code, the manager asks for the last transaction instead, and ResponseRouter hands
 * that answer to a handler picked by transactionType. Instance fields (amount, isCardSale,
 * preAuthSale, issuer, onlineRequest) carry state from the start call to the reply. Static
 * AppConfig and AppPreferences values carry it across instances, including the duplicate-sale keys
 * written after each send. Broadcast receivers are registered in the constructor and dropped when
 * a result is delivered.
 */
package com.mivanor.wisepad.sdk.manager.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Xml;

import com.mivanor.sdk.network.GatewaySender;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.exception.ResponseException;
import com.mivanor.wisepad.sdk.exception.ValidationException;
import com.mivanor.wisepad.sdk.exception.WisepadArgumentException;
import com.mivanor.wisepad.sdk.exception.WisepadTransactionException;
import com.mivanor.wisepad.sdk.data.AppConfig;
import com.mivanor.wisepad.sdk.data.AppConfig.AppType;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.AutoReversalResponseData;
import com.mivanor.wisepad.sdk.data.CardSaleResponseData;
import com.mivanor.wisepad.sdk.data.InvoiceTrxData;
import com.mivanor.wisepad.sdk.data.LastTransactionResponseData;
import com.mivanor.wisepad.sdk.data.MSDataStore;
import com.mivanor.wisepad.sdk.data.ReceiptData;
import com.mivanor.wisepad.sdk.data.TransactionData;
import com.mivanor.wisepad.sdk.dialog.WisepadUtils;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

/**
 * One instance serves one sale flow. Construct it, call exactly one start method, and expect the
 * reply in handleResult, which overrides a GatewaySender method. Several fields keep values from
 * earlier calls, so reusing an instance for a second sale carries over preAuthSale, issuer,
 * onlineRequest and the parsed response.
 */
public class CardTransactionManager extends GatewaySender  
{

	/**
	 * Receives every outcome. Each start method refuses with error 101 when it is null, and the
	 * notify methods call it from a Runnable posted to the main looper.
	 */
	private MSWisepadControllerResponseListener responseListener =null;

	private Context context=null;

	/**
	 * A single instance that is filled in place by handleResult and the later handlers. The
	 * auto-reversal receiver reads its date, amount, stan and FO39 tag, so those must already be
	 * set by handleResult before a reversal broadcast arrives.
	 */
	private CardSaleResponseData cardSaleResponse= new CardSaleResponseData();

	/**
	 * Holds the reply as element name to text. parseTxMessage stores the decrypted body under
	 * "TxMessage"; handleResult clears the map, and parseReceiptXml refills it from the children
	 * of zz. A repeated name overwrites the earlier value.
	 */
	private HashMap<String, String> responseFields = new HashMap<String, String>();

	/**
	 * Amounts are kept as strings. calculateAmounts writes them with two decimals, and amount also
	 * acts as the first key of the duplicate-sale check.
	 */
	private String amount ="0.00";
	private String taxRate ="0.00";
	private String feeAmount ="0.00";
	private String extraAmount="0.00";
	/**
	 * Picks the reply handling: true means the receipt element is "p", sendTimeout checks the
	 * reply and the card-sale response keys apply; false means "l", parseStrictResponse and the
	 * online keys. startCardSale and startPreAuthOnline set it to true; startOnlineSale and
	 * startPreAuthSale set it to false.
	 */
	public boolean isCardSale =true;

	/**
	 * Decides which handler ResponseRouter calls. startIncompleteSale sets INCOMPLETE_TRX,
	 * handleResult sets NETWORK_INTERUPTED_TRX before a last-transaction query, and the
	 * auto-reversal receiver sets AUTO_REVERSAL_TRX just before it sends a reversal.
	 */
	private TransactionType transactionType = TransactionType.NETWORK_INTERUPTED_TRX;

	/**
	 * Carries the network source for a last-transaction query and, after startIncompleteSale, the
	 * full stored transaction that retryCardSale replays. The sale start methods create it only
	 * for the APP and APK_KIT app types, so for SDK it keeps its earlier value, which is null on a
	 * new instance.
	 */
	private TransactionData onlineRequest =null;

	/**
	 * Replaced by a new ReceiptData when parseReceiptXml meets the first opening receipt element.
	 * It stays null when the reply has no such element, which onResponseReceived tolerates by
	 * catching the failure.
	 */
	public ReceiptData receiptData = null;
	
	/**
	 * Set by startPreAuthSale from cashDiscountingEnabled and by startPreAuthOnline from its
	 * argument. startCardSale reads it to decide whether the manual-entry group is written, so an
	 * earlier pre-auth on the same instance changes a later card sale's payload.
	 */
	private boolean preAuthSale=false;
	
	/**
	 * Written only by the two online start methods. On a successful non-card reply, handleResult
	 * compares it case-insensitively to pick the key layout, so after startPreAuthSale it holds
	 * whatever an earlier call left, which is "" on a new instance.
	 */
	private String issuer ="";
	
	/**
	 * The constructor's value decides whether the receivers are registered. The online start
	 * methods may overwrite it afterwards, and the unregister methods check the value current at
	 * the time of their call.
	 */
	private boolean broadcastEnabled = true;
	
	/**
	 * Passed as the last argument of every reversal request sent by the auto-reversal receiver.
	 */
	private String reversalReference = "";
	
	/**
	 * Rebuilt by parseReceiptXml as a ReceiptData element that wraps only the receipt fields it
	 * recognises. It is copied into the response on success.
	 */
	public String receiptXml = "";

	/**
	 * Read only by ResponseRouter when a last-transaction or reversal answer comes back.
	 */
	public enum TransactionType
	{
		INCOMPLETE_TRX,
		NETWORK_INTERUPTED_TRX,
		AUTO_REVERSAL_TRX;
	}

	/**
	 * Registers both broadcast receivers at once when broadcastEnabled is true. A manager whose
	 * start method throws before sending should therefore call unregisterReceivers, because only a
	 * delivered result unregisters them.
	 */
	public CardTransactionManager(final Context context, MSWisepadControllerResponseListener responseListener, boolean broadcastEnabled)
	{
		super(context);
		this.context = context;
		this.responseListener = responseListener;
		this.broadcastEnabled = broadcastEnabled;
		registerResponseReceiver();
		registerAutoReversalReceiver();
	}

	/**
	 * Starts Card Payment
	 * @throws Exception
	 */
	public void startCardSale(String sharedKey, String clerkId, String pin, String taxRate, String feeAmount, String cashbackAmount, String paymentType, String additionalInfo,
			Boolean garudaSidhuEnabled, Boolean autoReversalFlagStatus, String garudaSidhuMerchantCode, double debitTrack2Status, double debitTrack2FeeRate, boolean cashDiscountingEnabled, boolean appPackage, String extraAmount,
			boolean emvEnabled, String debitPIN, String autoPrint, String autoReversalFlag, String e_signature, String manualEntryCardNumber, String manualEntryEdhc, String manualEntryCashierId, String manualEntryOrderNo, String manualEntryZip, String manualEntryStreet, String manualEntryExpDate, String manualEntryExpMonth, String manualEntryExpYear,
			MSWisepadController.NETWORK_SOURCE sourceType) throws Exception
	{

		// The checks run in a fixed order (clerk id, shared key, pin when the auto-reversal flag
		// is set, listener), and each throws before any field or preference changes. Every string
		// argument used later must be non-null, because length and concatenation are applied to
		// it.
		if(clerkId.length() == 0)
		{
			throw new ValidationException(WisepadUtils.getErrorMessage(context,20007), 106, 
					WisepadUtils.getErrorMessage(context,20001));
		}

		if(sharedKey.length() == 0)
		{
			throw new ValidationException(WisepadUtils.getErrorMessage(context,20014), 107, 
					WisepadUtils.getErrorMessage(context,20001));
		}

		// autoReversalFlagStatus is a Boolean that is unboxed here, so it must not be null. An
		// empty pin with the flag set gives a WisepadArgumentException, which the caller sees
		// unwrapped because it is thrown outside the try.
		if(autoReversalFlagStatus && pin.length() == 0)
		{

			throw new WisepadArgumentException(WisepadUtils.getErrorMessage(context,20013), 101, 
					WisepadUtils.getErrorMessage(context,20012));
		}
		if(responseListener == null)
		{
			throw new ValidationException(WisepadUtils.getErrorMessage(context,20002), 101, 
					WisepadUtils.getErrorMessage(context,20001));
		}
		// Called before the try, so whatever it throws reaches the caller unchanged instead of
		// being turned into error 104.
		WisepadUtils.verifyNetworkSource(context, sourceType);
		try
		{
			this.taxRate=taxRate;
			this.amount = "0.00";
			// Empty fee text becomes "0.00". taxRate and extraAmount are stored as given, and
			// calculateAmounts later treats an empty value as "0.0".
			this.feeAmount = feeAmount.length()==0?"0.00":feeAmount;
			this.extraAmount = extraAmount;
			// The fee rule depends on debitTrack2Status and debitTrack2FeeRate only when
			// shouldAutoReverse is true. Example: taxRate "100", fee "2.50", extra "1", no auto
			// reverse, so amount becomes "103.50". Example with auto reverse: taxRate "200",
			// status 1.5, rate 18 gives a fee of 3.00 and a tax of 0.54, so amount is "203.54" and
			// feeAmount "3.54".
			boolean shouldAutoReverse=shouldAutoReverse(debitTrack2Status, debitTrack2FeeRate, cashDiscountingEnabled, appPackage,garudaSidhuEnabled);
			calculateAmounts(shouldAutoReverse, debitTrack2Status, debitTrack2FeeRate);

			//Checks to void duplicates for Card Sale Transaction
			if(AppPreferences.getKeyC().trim().equalsIgnoreCase(amount.trim())&&
					AppPreferences.getKeyD().trim().equalsIgnoreCase(AppConfig.getMerchantAccNo().toString())&&
					AppPreferences.getKeyA().trim().equalsIgnoreCase(AppConfig.configData))
			{
				// Rejects with 108 when amount, merchant account number and config data all equal
				// the values stored after the previous send. The amount tested is the computed
				// one, before the merchant-code override below replaces it.
				throw new ValidationException(WisepadUtils.getErrorMessage(context,20008), 108, 
						WisepadUtils.getErrorMessage(context,20001));
			}

			String merchantBankName = AppConfig.getMerchantAccNo();
			String feeTypeTag="<an>C</an>";
			
			// garudaSidhuMerchantCode must be non-null. When it is non-empty, the code is appended
			// to the account with "|". With auto reverse, the raw taxRate text replaces the
			// computed amount and the fee drops to "0.00", and the fee type tag becomes T.
			if(garudaSidhuMerchantCode.length() > 0)
			{
				merchantBankName +="|"+garudaSidhuMerchantCode;
				if(shouldAutoReverse)
				{
					amount = taxRate;
					this.feeAmount = "0.00";
				}
				feeTypeTag="<an>T</an>";
			}
			

			// Optional extra config and device info are joined to the base values with "|" only
			// when they are non-empty.
			String confData = AppConfig.configData;
			if(AppConfig.configDataExtra != null && AppConfig.configDataExtra.length() >0 )
				confData+="|"+AppConfig.configDataExtra;

			String deviceData= AppConfig.deviceInfo;
			if(AppConfig.deviceInfoExtra!=null && AppConfig.deviceInfoExtra.length()>0)
				deviceData +="|"+AppConfig.deviceInfoExtra;
			
			
			// These statics are read again later by sendOnlineRequest and retryCardSale, so they
			// must hold this sale's credentials before any reply is processed.
			AppConfig.clerkId = clerkId;
			AppConfig.sharedKey = sharedKey;
			isCardSale =true;
			// Builds the payload by string concatenation. Only additionalInfo is HTML-encoded and
			// only the stored card number is wrapped in CDATA; every other value goes in as it is
			// and must already be valid XML text.
			String zz="<zz><a>"+AppConfig.referenceId+"</a>";
			zz +="<b>"+confData+"</b>";
			zz +="<c>"+pin+"</c>";
			zz +="<d><![CDATA["+AppConfig.getLastCardNumber()+"]]></d>";
			zz +="<e>"+merchantBankName+"</e>";
			zz +="<f>"+AppConfig.getMerchantBankName()+"</f>";
			zz +="<g>"+AppConfig.terminalInfo+"</g>";
			zz+="<h>"+deviceData+"</h>";
			zz+="<i>"+amount+"</i>";
			zz+="<j>"+cashbackAmount+"</j>";
			zz+="<k>"+paymentType+"</k>";
			// String.valueOf turns a null additionalInfo into the text "null" instead of throwing.
			zz+="<l>"+TextUtils.htmlEncode(String.valueOf(additionalInfo))+"</l>";
			
			zz+="<m>"+AppConfig.getMerchantMcc()+"</m>";
			zz+="<n>"+this.taxRate+"</n>";
			zz+="<o>"+this.feeAmount+"</o>";

			zz+="<p></p>";

			zz+="<q></q>";
			
			zz+="<r>N</r>";

			// With an app package, extraAmount must parse as a number. Any non-zero value such as
			// "5" gives s=5 and t=Y, "0" or "0.00" gives an empty s and t=N, and text that does
			// not parse ends as error 104.
			if(appPackage)
			{
				if(Double.parseDouble(extraAmount) !=0)
					zz+="<s>"+extraAmount+"</s><t>Y</t>";
				else
					zz+="<s></s><t>N</t>";
			}

			zz +="<aa>"+AppConfig.getEmvEnabled()+"</aa>";

			if(emvEnabled)
			{
				zz+="<z>"+debitPIN+"</z>";
				zz+="<ac>"+autoPrint+"</ac>";
			}

			// Reads the preAuthSale field, which is false on a new instance but may have been set
			// by an earlier pre-auth call on this one.
			if(!preAuthSale)
			{
				zz+="<ad>"+e_signature+"</ad>";
				zz+="<ae>"+manualEntryCardNumber+"</ae>";
				zz+="<af>"+manualEntryEdhc+"</af>";
				zz+="<ag>"+manualEntryCashierId+"</ag>";
				zz+="<ah>"+manualEntryOrderNo+"</ah>";
				zz+="<ai>"+manualEntryZip+"</ai>";
				zz+="<aj>"+manualEntryStreet+"</aj>";
				zz+="<ak>"+manualEntryExpDate+"</ak>";
				zz+="<al>"+manualEntryExpMonth+"</al>";
				zz+="<am>"+manualEntryExpYear+"</am>";
				if(autoReversalFlag.length()>0)
					zz+="<aq>"+autoReversalFlag+"</aq>";
			}
			
			zz+="<ar>"+AppConfig.getAutoLogin()+"</ar>";
			// The fee type tag, C or T, is sent only when auto reverse applies. Otherwise the
			// element is left out entirely.
			if(shouldAutoReverse)
			 zz +=feeTypeTag;	
			zz+="<aw></aw>";
			zz +="</zz>";

			// The action attribute is wm7, or wm54 when cash discounting is enabled. The server
			// picks the operation from it.
			String transAct ="wm7";

			if(cashDiscountingEnabled)
				transAct = "wm54";

			// The envelope keeps the three credential values in header a, each passed through
			// WisepadUtils.encrypt, and puts the whole zz payload, passed through
			// encryptWithContext, in body element c.
			StringBuffer sb = new StringBuffer();
			sb.append("<d act=\""+transAct+"\">");
			sb.append("<a>");
			sb.append("<b>"+WisepadUtils.encrypt(sharedKey) +"</b>");
			sb.append("<c>"+WisepadUtils.encrypt(AppPreferences.getVersion()) +"</c>");
			sb.append("<d>"+WisepadUtils.encrypt(AppConfig.clerkId) +"</d>");
			sb.append("</a>");
			sb.append("<b><c>"+WisepadUtils.encryptWithContext(zz.toString(), context) +"</c></b>");
			sb.append("</d>");		

			// The duplicate keys are stored only after send returns normally. A send that throws
			// leaves them unchanged and surfaces as error 104. The amount stored is the final one,
			// after any merchant-code override.
			this.send(sb.toString());

			AppPreferences.setKeyC(amount);
			AppPreferences.setKeyD(AppConfig.getMerchantAccNo());
			AppPreferences.setKeyA(AppConfig.configData);

			// onlineRequest is recreated only for APP and APK_KIT and keeps the network source
			// that a later last-transaction query needs.
			if(AppConfig.appType!=AppType.SDK)
			{
				if(AppConfig.appType==AppType.APP || AppConfig.appType==AppType.APK_KIT)
				{
					onlineRequest = new TransactionData();
					onlineRequest.setNetworkSource(sourceType);
				}
			}

		}
		catch(ValidationException ae)
		{
			// A duplicate rejection (108) is rethrown as a fresh ValidationException with the same
			// message, number and code. Any other failure inside the try becomes a
			// WisepadTransactionException 104 that carries the printed stack trace.
			throw new ValidationException(ae.getLocalizedMessage(), ae.getErrorNo(), ae.getErrorCode());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			WisepadTransactionException we =new WisepadTransactionException(WisepadUtils.getErrorMessage(context,20004), 104, 
					WisepadUtils.getErrorMessage(context,20012));
			we.setExceptionStackTrace(errors.toString());
			throw we;
		}
	}
	
	/**
	 * Starts Card Integrated Online Payment
	 * @throws Exception
	 */
	public void startOnlineSale(String sharedKey, String clerkId, String issuer, boolean broadcastEnabled, String pin, String trxAmount, boolean emvEnabled, MSWisepadController.NETWORK_SOURCE source) throws Exception
	{
		// Unlike the card sale path, the issuer, the broadcast flag and the AppConfig credentials
		// are written before validation, so even a rejected call changes them.
		this.issuer = issuer;
		this.broadcastEnabled = broadcastEnabled;
		AppConfig.clerkId = clerkId;
		AppConfig.sharedKey = sharedKey;
		if(clerkId.length() == 0)
		{
			throw new ValidationException(WisepadUtils.getErrorMessage(context,20007), 106, 
					WisepadUtils.getErrorMessage(context,20001));
		}
		if(sharedKey.length() == 0)
		{
			throw new ValidationException(WisepadUtils.getErrorMessage(context,20014), 107, 
					WisepadUtils.getErrorMessage(context,20001));
		}
		if(responseListener == null)
		{
			throw new ValidationException(WisepadUtils.getErrorMessage(context,20002), 101, 
					WisepadUtils.getErrorMessage(context,20001));
		}

		WisepadUtils.verifyNetworkSource(context, source);

		try
		{
			// trxAmount is used as given, without reformatting. The duplicate check is an exact
			// trimmed, case-insensitive text match, so "10" and "10.00" count as different
			// amounts.
			this.amount = trxAmount;
			//Checks to void duplicates for Card Sale Transaction
			if(AppPreferences.getKeyC().trim().equalsIgnoreCase(this.amount.trim()) &&
					AppPreferences.getKeyD().trim().equalsIgnoreCase(AppConfig.getMerchantAccNo().toString())&&
					AppPreferences.getKeyA().trim().equalsIgnoreCase(AppConfig.configData))
			{
				throw new ValidationException(WisepadUtils.getErrorMessage(context,20008), 108, 
						WisepadUtils.getErrorMessage(context,20001));
			}

			// False routes the reply through parseStrictResponse, reads the receipt from element
			// "l" and uses the online key layout in handleResult.
			isCardSale = false;
			// The action is wm54 when EMV is enabled and wm7 otherwise.
			String onlineAct ="wm7";  
			if(!emvEnabled)
				onlineAct ="wm7";  
			else
				onlineAct ="wm54";
			
			StringBuffer sb = new StringBuffer();
			sb.append("<d act=\""+onlineAct+"\">");
			sb.append("<a>");
			sb.append("<b>"+WisepadUtils.encrypt(sharedKey) +"</b>");
			sb.append("<c>"+WisepadUtils.encrypt(AppPreferences.getVersion()) +"</c>");
			sb.append("<d>"+WisepadUtils.encrypt(clerkId) +"</d>");
			sb.append("</a>");
			// The body carries the pin argument through encryptWithContext in place of a built zz
			// payload.
			sb.append("<b><c>"+WisepadUtils.encryptWithContext(pin, context) +"</c></b>");
			sb.append("</d>");		

			this.send(sb.toString());

			AppPreferences.setKeyC(amount);
			AppPreferences.setKeyD(AppConfig.getMerchantAccNo());
			AppPreferences.setKeyA(AppConfig.configData);

			// There is no SDK pre-check here, but the effect matches the other start methods: only
			// APP and APK_KIT get a new onlineRequest.
			if(AppConfig.appType==AppType.APP || AppConfig.appType==AppType.APK_KIT)
			{
				onlineRequest = new TransactionData();
				onlineRequest.setNetworkSource(source);
			}

		}
		catch(ValidationException ae)
		{
			throw new ValidationException(ae.getLocalizedMessage(), ae.getErrorNo(), ae.getErrorCode());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			WisepadTransactionException we = new WisepadTransactionException(WisepadUtils.getErrorMessage(context,20004), 104, 
					WisepadUtils.getErrorMessage(context,20012));
			we.setExceptionStackTrace(errors.toString());
			throw we;
		}
	}


	/**
	 * Starts Pre-Auth Sale
	 * @throws Exception
	 */
	public void startPreAuthSale(String sharedKey, String clerkId, String pin, String taxRate, String feeAmount, String cashbackAmount, String paymentType, String additionalInfo,
			Boolean garudaSidhuEnabled, Boolean autoReversalFlagStatus, double debitTrack2Status, double debitTrack2FeeRate, boolean cashDiscountingEnabled, boolean appPackage, String extraAmount, boolean emvEnabled,  
			String debitPIN, String autoPrint, String autoReversalFlag, String e_signature, String manualEntryCardNumber, String manualEntryEdhc, String manualEntryCashierId, String manualEntryOrderNo, String manualEntryZip, String manualEntryStreet, String manualEntryExpDate, String manualEntryExpMonth, String manualEntryExpYear,
			MSWisepadController.NETWORK_SOURCE sourceType) throws Exception
	{

		// The same validation order and error numbers as startCardSale, each thrown before any
		// state changes.
		if(clerkId.length() == 0)
		{
			throw new ValidationException(WisepadUtils.getErrorMessage(context,20007), 106, 
					WisepadUtils.getErrorMessage(context,20001));
		}
		if(sharedKey.length() == 0)
		{
			throw new ValidationException(WisepadUtils.getErrorMessage(context,20014), 107, 
					WisepadUtils.getErrorMessage(context,20001));	
		}
		if(autoReversalFlagStatus && pin.length() == 0)
		{
			throw new WisepadArgumentException(WisepadUtils.getErrorMessage(context,20013), 101, 
					WisepadUtils.getErrorMessage(context,20012));
		}
		if(responseListener == null)
		{
			throw new ValidationException(WisepadUtils.getErrorMessage(context,20002), 101, 
					WisepadUtils.getErrorMessage(context,20001));	
		}
		
		WisepadUtils.verifyNetworkSource(context, sourceType);
		try
		{
			// The amount and fee computation is identical to startCardSale, so the same worked
			// numbers apply.
			this.taxRate=taxRate;
			this.amount = "0.00";
			this.feeAmount = feeAmount.length()==0?"0.00":feeAmount;
			this.extraAmount = extraAmount;
			
			boolean shouldAutoReverse=shouldAutoReverse(debitTrack2Status, debitTrack2FeeRate, cashDiscountingEnabled, appPackage,garudaSidhuEnabled);
			calculateAmounts(shouldAutoReverse, debitTrack2Status, debitTrack2FeeRate);


			//Checks to void duplicates for Card Sale Transaction
			if(AppPreferences.getKeyC().trim().equalsIgnoreCase(amount.trim()) &&
					AppPreferences.getKeyD().trim().equalsIgnoreCase(AppConfig.getMerchantAccNo().toString())&&
					AppPreferences.getKeyA().trim().equalsIgnoreCase(AppConfig.configData))
			{
				// Rejects with 108 under the same three-key rule, tested against the computed
				// amount before the MCC override.
				throw new ValidationException(WisepadUtils.getErrorMessage(context,20008), 108, 
						WisepadUtils.getErrorMessage(context,20001));
			}

			// The card type tag defaults to C. When the merchant MCC starts with "34" or "37", the
			// tag becomes T and, with auto reverse, the raw taxRate replaces the computed amount
			// and the fee drops to "0.00". The MCC must be non-null.
			String cardTypeTag="<ao>C</ao>";
			String mcc = AppConfig.getMerchantMcc();
			if(mcc.startsWith("34") || mcc.startsWith("37"))
			{
				if(shouldAutoReverse)
				{
					amount = taxRate;
					this.feeAmount = "0.00";
				}
				cardTypeTag ="<ao>T</ao>";
			}
			
			AppConfig.clerkId = clerkId;
			AppConfig.sharedKey = sharedKey;
			// False sends the reply through parseStrictResponse and the "l" receipt element, even
			// though this is a device-read sale.
			isCardSale = false;

			// Uses its own element letters. The pin is b, and the card number goes in c without
			// CDATA, followed by merchant, amount, location, MCC and bank fields from AppConfig.
			String zz="<zz><a>"+AppConfig.referenceId+"</a>";
			zz +="<b>"+pin+"</b>"; 
			zz +="<c>"+AppConfig.getLastCardNumber()+"</c>";
			zz +="<d>"+AppConfig.getMerchantAccNo()+"</d>";
			zz +="<e>"+AppConfig.getMerchantBankName()+"</e>";
			zz +="<f>"+amount+"</f>";
			zz +="<g>"+cashbackAmount+"</g>";
			zz +="<h>"+paymentType+"</h>";
			zz +="<i>"+TextUtils.htmlEncode(String.valueOf(additionalInfo))+"</i>";
			zz+="<j>"+mcc+"</j>";
			zz+="<k>"+taxRate+"</k>";
			zz+="<l>"+this.feeAmount+"</l>";
			zz+="<m>"+AppConfig.getCity()+"</m>";
			zz+="<n>"+AppConfig.getState()+"</n>";
			zz+="<o>"+AppConfig.getMcc()+"</o>";
			zz+="<p>"+AppConfig.getVisaId()+"</p>";
			zz+="<q>"+AppConfig.getBankName()+"</q>";
			zz+="<r></r>";
			zz+="<s></s>";
			zz+="<t>N</t>";
			if(appPackage)
			{
				if(Double.parseDouble(extraAmount) !=0)
					zz+="<u>"+extraAmount+"</u><v>Y</v>";
				else
					zz+="<u></u><v>N</v>";
			}

			if(emvEnabled)
			{
				zz+="<ab>"+debitPIN+"</ab>";
				zz+="<ad>"+autoPrint+"</ad>";
			}

			// Here the manual-entry group is controlled by cashDiscountingEnabled, whereas
			// startCardSale uses the preAuthSale field.
			if(!cashDiscountingEnabled)
			{
				zz+="<ae>"+e_signature+"</ae>";
				zz+="<af>"+manualEntryCardNumber+"</af>";
				zz+="<ag>"+manualEntryEdhc+"</ag>";
				zz+="<ah>"+manualEntryCashierId+"</ah>";
				zz+="<ai>"+manualEntryOrderNo+"</ai>";
				zz+="<aj>"+manualEntryZip+"</aj>";
				zz+="<ak>"+manualEntryStreet+"</ak>";
				zz+="<al>"+manualEntryExpDate+"</al>";
				zz+="<am>"+manualEntryExpMonth+"</am>";
				zz+="<an>"+manualEntryExpYear+"</an>";
				if(autoReversalFlag.length()>0)
					zz+="<ar>"+autoReversalFlag+"</ar>";
			}
			
			zz+="<as>"+AppConfig.getAutoLogin()+"</as>";
			if(shouldAutoReverse) 
				zz+=cardTypeTag;	
			
			zz+="<ax></ax>";
			zz +="</zz>";

			// The action is wm8, or wm55 when cash discounting is enabled.
			String preAuthAct ="wm8";

			if(cashDiscountingEnabled)
				preAuthAct = "wm55";

			// Stored for handleResult, which copies it into the response, and for any later
			// startCardSale on this instance.
			this.preAuthSale = cashDiscountingEnabled;
			StringBuffer sb = new StringBuffer();
			sb.append("<d act=\""+preAuthAct+"\">");
			sb.append("<a>");
			sb.append("<b>"+WisepadUtils.encrypt(sharedKey) +"</b>");
			sb.append("<c>"+WisepadUtils.encrypt(AppPreferences.getVersion()) +"</c>");
			sb.append("<d>"+WisepadUtils.encrypt(AppConfig.clerkId) +"</d>");
			sb.append("</a>");
			sb.append("<b><c>"+WisepadUtils.encryptWithContext(zz.toString(), context) +"</c>");
			// AppConfig.preAuthData is added after the encrypted payload as body element d, as it
			// is.
			sb.append("<d>"+AppConfig.preAuthData+"</d></b>");
			sb.append("</d>");		
			this.send(sb.toString());

			AppPreferences.setKeyC(amount);
			AppPreferences.setKeyD(AppConfig.getMerchantAccNo());
			AppPreferences.setKeyA(AppConfig.configData);

			if(AppConfig.appType!=AppType.SDK)
			{
				if(AppConfig.appType==AppType.APP || AppConfig.appType==AppType.APK_KIT)
				{
					onlineRequest = new TransactionData();
					onlineRequest.setNetworkSource(sourceType);
				}
			}

		}
		catch(ValidationException ae)
		{
			throw new ValidationException(ae.getLocalizedMessage(), ae.getErrorNo(), ae.getErrorCode());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			WisepadTransactionException we =new WisepadTransactionException(WisepadUtils.getErrorMessage(context,20004), 104, 
					WisepadUtils.getErrorMessage(context,20012));
			we.setExceptionStackTrace(errors.toString());
			throw we;
		}
	}

	/**
	 * Starts Online Pre-Auth
	 * @throws Exception
	 */
	public void startPreAuthOnline(String sharedKey, String clerkId, String issuer, boolean broadcastEnabled, String pin, String trxAmount, boolean preAuthSale, MSWisepadController.NETWORK_SOURCE source) throws Exception
	{

		// As in startOnlineSale, the issuer, broadcast flag and credentials are written before the
		// checks run.
		this.issuer = issuer;
		this.broadcastEnabled = broadcastEnabled;

		AppConfig.clerkId = clerkId;
		AppConfig.sharedKey = sharedKey;

		if(clerkId.length() == 0)
		{
			throw new ValidationException(WisepadUtils.getErrorMessage(context,20007), 106, 
					WisepadUtils.getErrorMessage(context,20001));
		}

		if(sharedKey.length() == 0)
		{
			throw new ValidationException(WisepadUtils.getErrorMessage(context,20014), 107, 
					WisepadUtils.getErrorMessage(context,20001));
		}

		if(responseListener == null)
		{
			throw new ValidationException(WisepadUtils.getErrorMessage(context,20002), 101, 
					WisepadUtils.getErrorMessage(context,20001));	
		}

		WisepadUtils.verifyNetworkSource(context, source);
		try
		{
			this.amount = trxAmount;

			//Checks to void duplicates for Card Sale Transaction
			if(AppPreferences.getKeyC().trim().equalsIgnoreCase(amount.trim())&&
					AppPreferences.getKeyD().trim().equalsIgnoreCase(AppConfig.getMerchantAccNo().toString())&&
					AppPreferences.getKeyA().trim().equalsIgnoreCase(AppConfig.configData))
			{
				throw new ValidationException(WisepadUtils.getErrorMessage(context,20008), 108, 
						WisepadUtils.getErrorMessage(context,20001));
			}

			// True here, so the reply is checked by sendTimeout and the receipt is read from "p",
			// the reverse of startPreAuthSale.
			isCardSale = true;
			String preAuthAct ="wm8";

			// The argument picks wm55 over wm8 and is also kept in the preAuthSale field.
			if(preAuthSale)
				preAuthAct = "wm55";


			this.preAuthSale = preAuthSale;
			StringBuffer sb = new StringBuffer();
			sb.append("<d act=\""+preAuthAct+"\">");
			sb.append("<a>");
			sb.append("<b>"+WisepadUtils.encrypt(sharedKey) +"</b>");
			sb.append("<c>"+WisepadUtils.encrypt(AppPreferences.getVersion()) +"</c>");
			sb.append("<d>"+WisepadUtils.encrypt(clerkId) +"</d>");
			sb.append("</a>");
			// The body holds the pin through encryptWithContext plus AppConfig.preAuthData as it
			// is, like startPreAuthSale but without a built payload.
			sb.append("<b><c>"+WisepadUtils.encryptWithContext(pin, context) +"</c>");
			sb.append("<d>"+AppConfig.preAuthData+"</d></b>");
			sb.append("</d>");		
			this.send(sb.toString());

			AppPreferences.setKeyC(amount);
			AppPreferences.setKeyD(AppConfig.getMerchantAccNo());
			AppPreferences.setKeyA(AppConfig.configData);

			if(AppConfig.appType==AppType.APP || AppConfig.appType==AppType.APK_KIT)
			{
				onlineRequest = new TransactionData();
				onlineRequest.setNetworkSource(source);
			}

		}
		catch(ValidationException ae)
		{
			throw new ValidationException(ae.getLocalizedMessage(), ae.getErrorNo(), ae.getErrorCode());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			WisepadTransactionException we =new WisepadTransactionException(WisepadUtils.getErrorMessage(context,20004), 104, 
					WisepadUtils.getErrorMessage(context,20012));
			we.setExceptionStackTrace(errors.toString());
			throw we;
		}
	}

	/**
	 * Starts Sync to Complete Incomplete Sale
	 * @throws Exception
	 */
	public void startIncompleteSale(String sharedKey, String clerkId, String transactionID, String rrNo, String result, String resultAuthCode, 
			String batchNumber, String merchantRefNo, Boolean allowed, Boolean settled, String cardNumber, double amount, double tip,
			boolean refund, boolean isPartialRefunded, String terminalID, boolean EMI, String cardType, String issuer, final MSWisepadController.NETWORK_SOURCE source) throws Exception {
		// The same three checks as the other start methods, with no pin check because nothing is
		// sent to the gateway here.
		if(clerkId.length() == 0)
		{
			throw new ValidationException(WisepadUtils.getErrorMessage(context,20007), 106, 
					WisepadUtils.getErrorMessage(context,20001));
		}
		if(sharedKey.length() == 0)
		{
			throw new ValidationException(WisepadUtils.getErrorMessage(context,20014), 107,
					WisepadUtils.getErrorMessage(context,20001));
		}

		if(responseListener == null)
		{
			throw new ValidationException(WisepadUtils.getErrorMessage(context,20002), 101, 
					WisepadUtils.getErrorMessage(context,20001));	
		}
		WisepadUtils.verifyNetworkSource(context, source);
		try
		{
			//Checks to void duplicates for Card Sale Transaction
			if(AppPreferences.getKeyC().trim().equalsIgnoreCase(this.amount.trim())&&
					AppPreferences.getKeyD().trim().equalsIgnoreCase(AppConfig.getMerchantAccNo().toString())&&
					AppPreferences.getKeyA().trim().equalsIgnoreCase(AppConfig.configData))
			{
				// The parameter named amount is a double that shadows the field, so the guard
				// tests the field. That field holds whatever an earlier start call left, or "0.00"
				// on a new instance, and not the amount passed in.
				throw new ValidationException(WisepadUtils.getErrorMessage(context,20008), 108, 
						WisepadUtils.getErrorMessage(context,20001));
			}
			// Makes ResponseRouter send the answer to handleIncompleteResult.
			transactionType = TransactionType.INCOMPLETE_TRX;
			// Stores every argument through the setter it is paired with here, for example settled
			// into setVoided and refund into setSettled. retryCardSale reads them back through the
			// matching getters, so both places must change together.
			onlineRequest = new TransactionData();
			onlineRequest.setTransactionId(transactionID);
			onlineRequest.setRrn(rrNo);
			onlineRequest.setStatus(result);
			onlineRequest.setAuthCode(resultAuthCode);
			onlineRequest.setBatchNo(batchNumber);
			onlineRequest.setMerchantRef(merchantRefNo);
			onlineRequest.setApproved(allowed);
			onlineRequest.setVoided(settled);
			onlineRequest.setCardNumber(cardNumber);
			onlineRequest.setAmount(amount);
			onlineRequest.setTip(tip);
			onlineRequest.setSettled(refund);
			onlineRequest.setRefund(isPartialRefunded);
			onlineRequest.setTerminalId(terminalID);
			onlineRequest.setEmi(EMI);
			onlineRequest.setCardType(cardType);
			onlineRequest.setCardScheme(issuer);
			onlineRequest.setNetworkSource(source);

			AppConfig.sharedKey = sharedKey;
			AppConfig.clerkId = clerkId;
			// Sends nothing to the gateway. It only starts a verification or last-transaction
			// query keyed by the stored key B, and the result arrives later through
			// ResponseRouter. The duplicate keys are not updated.
			sendOnlineRequest(AppPreferences.getKeyB());
		}
		catch(ValidationException ae)
		{
			throw new ValidationException(ae.getLocalizedMessage(), ae.getErrorNo(), ae.getErrorCode());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			WisepadTransactionException we = new WisepadTransactionException(WisepadUtils.getErrorMessage(context,20004), 104, 
					WisepadUtils.getErrorMessage(context,20001));
			we.setExceptionStackTrace(errors.toString());	
			throw we;
		}
	}

	/**
	 * Turns one gateway reply into a delivered result. It chooses an error message from the
	 * network code, parses and checks the reply when there is no message yet, copies fields into
	 * cardSaleResponse, and then either notifies, waits for a broadcast, or starts a
	 * last-transaction query.
	 */
	@Override
	public void handleResult(String responseString, String errorMessage, String networkErrorCode)
	{
		int errNo=0;
		String errFullMsg="";
		String errMsg=null;
		String errCode=networkErrorCode;

		// Runs first for every reply, whatever the outcome.
		AppConfig.resetAmounts();
		
		// Codes "803" and "804" get formatted messages; any other non-empty code keeps the
		// caller's errorMessage. A null errorMessage later fails the length test inside the try
		// and ends as error 102.
		if(networkErrorCode!=null && networkErrorCode.length()  > 0)
		{
			if(networkErrorCode.equalsIgnoreCase("803"))
				errMsg = String.format(WisepadUtils.getErrorMessage(context,803), networkErrorCode);
			else if(networkErrorCode.equalsIgnoreCase("804"))
				errMsg = String.format(WisepadUtils.getErrorMessage(context,804), networkErrorCode);
			else
				errMsg = errorMessage;
		}
		else
			errMsg = errorMessage;

		if(networkErrorCode!=null && networkErrorCode.length() > 0)
		{
			// A non-empty code must be numeric, because this parse sits outside the try. Any
			// non-zero errNo sends the flow to the last-transaction query below.
			errNo = Integer.parseInt(networkErrorCode);
			errFullMsg= WisepadUtils.getErrorMessage(context,20037);
		}
		else
			errCode = "0";

		String status="";
		try
		{
			// Parsing runs only when no message is set yet. parseTxMessage returns "" or throws,
			// the decrypted text is then parsed as XML, and finally the fields are checked by
			// sendTimeout for card sales or parseStrictResponse otherwise.
			if(errMsg.length()==0)
			{
				errMsg = parseTxMessage(responseString);
				if(errMsg.length()==0)
				{
					status = responseFields.get("TxMessage");
					if(status==null)
						errMsg = WisepadUtils.getErrorMessage(context,20005);
					else
					{
						// Clearing here drops the "TxMessage" entry and any fields left from an
						// earlier reply, so only this reply's zz children remain.
						responseFields.clear();
						errMsg = parseReceiptXml(status);
						if(errMsg.length()==0)
						{
							if(isCardSale)
							{	
								errMsg = sendTimeout();
							}
							else
								errMsg = parseStrictResponse();
						}
					}
				}
			}
		}
		catch (ResponseException e)
		{
			// Checked failures keep their number and code, for example a ResponseException with
			// number 100 for a declined "a=false" reply. errNo keeps its network value.
			errCode=""+e.getErrorNo();
			errFullMsg=e.getErrorCode();
			errMsg= e.getMessage();
		}
		catch (WisepadTransactionException e)
		{
			errCode=""+e.getErrorNo();
			errFullMsg=e.getErrorCode();
			errMsg=e.getMessage();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any other failure, including malformed XML or a null message, is reported as error
			// 102.
			errFullMsg=WisepadUtils.getErrorMessage(context,20012);	
			errMsg=WisepadUtils.getErrorMessage(context,20016);
			errCode="102";
		}

		Handler mainHandler = new Handler(context.getMainLooper());

		// These AppConfig values are copied before the outcome is known, so failure and success
		// responses both carry them.
		cardSaleResponse.setTrxAmount(amount);
		cardSaleResponse.setCardSchemeResults(AppConfig.getCardSchemeResult());
		cardSaleResponse.setCreditCardNo(AppConfig.getMerchantAddress());
		cardSaleResponse.setCardHolderName(AppConfig.getLastCardNumber());
		cardSaleResponse.setExpiryDate(AppConfig.getMerchantBankName());
		cardSaleResponse.setFirst4Digits(AppConfig.getMerchantMcc());
		cardSaleResponse.setLast4Digits(AppConfig.getMerchantAccNo());
		cardSaleResponse.setServiceCode(AppConfig.getCardHolderName());
		cardSaleResponse.setTVR(AppConfig.getVisaId());
		cardSaleResponse.setTSI(AppConfig.getBankName());
		cardSaleResponse.setDeviceId(AppConfig.getAccountNumber());
		cardSaleResponse.setApplicationName(AppConfig.getMcc());
		cardSaleResponse.setAppIdentifier(AppConfig.getCity());
		cardSaleResponse.setCertif(AppConfig.getState());
		cardSaleResponse.setPin(AppConfig.getAutoPrint());
		cardSaleResponse.setSignatureRequired(AppConfig.isSessionValid());
		cardSaleResponse.setReceiptData(receiptData);
		cardSaleResponse.setIsPreAuthSale(preAuthSale);


		if(errMsg.length()>0)
		{
			
			// The card type shown on failure comes from key "q" for online flows and from "i" for
			// card sales, and is empty when the key is missing.
			String switchCardType = "";
			
			if(!isCardSale)
			{
				if(responseFields.get("q") != null)
					switchCardType = responseFields.get("q");
			}
			else
			{
				if(responseFields.get("i") != null)
					switchCardType = responseFields.get("i");
			}
			
			String dateTimeG = responseFields.get("g") == null ? "" : responseFields.get("g");
			String fo39Tag = responseFields.get("b") == null ? "" : responseFields.get("b");
			
			cardSaleResponse.setDate(dateTimeG);
			cardSaleResponse.setSwitchCardType(switchCardType);
			cardSaleResponse.setCardType(switchCardType);
			cardSaleResponse.setResponseStatus(false);
			cardSaleResponse.setResponseFailureReason(errMsg);;
			cardSaleResponse.setFO39Tag(fo39Tag);

			// errNo 0 means the failure came from the reply itself. A card sale with broadcasts
			// still posts the issuer script from "k", or null. The error number then comes from
			// errCode, so a sendTimeout message without a throw yields 0.
			if(errNo==0)
			{
				try {
					if(isCardSale && broadcastEnabled)
					{		
						String issuerScript="";
						if(responseFields.get("k") != null)
							issuerScript = responseFields.get("k");

						if(issuerScript.length() > 0)
							sendIssuerScriptBroadcast(issuerScript);
						else
							sendIssuerScriptBroadcast(null);
					}
				}
				catch(Exception e)
				{
					//do nothing
				}
				cardSaleResponse.setErrorCode(errFullMsg);
				if(errCode!=null && errCode.length() > 0)
					cardSaleResponse.setErrorNo(Integer.parseInt(errCode));
			}
			else
			{
				// A network failure always reports the 20037 message with the numeric network
				// code.
				cardSaleResponse.setErrorCode(WisepadUtils.getErrorMessage(context,20037));
				cardSaleResponse.setErrorNo(errNo);
			}

			if(errNo!=0)
			{
				// Instead of notifying, a network failure asks for the last transaction. The
				// listener then hears from handleNetworkInterruptedResult.
				transactionType =TransactionType.NETWORK_INTERUPTED_TRX;
				sendOnlineRequest(AppPreferences.getKeyB());
			}
			else
			{
				if(isCardSale)
				{
					// With broadcasts on, a failed card sale is not delivered here; delivery waits
					// for the response receiver to fire onResponseReceived.
					if(!broadcastEnabled)
						notifyCardSaleResult(cardSaleResponse, true);
				}
				else
				{
					notifyCardSaleResult(cardSaleResponse,  true);
				}
			}
		}
		else
		{
			cardSaleResponse.setResponseStatus(true);
			cardSaleResponse.setCardSaleApprovedMessage("Approved");

			if(isCardSale)
			{
				// A successful card sale maps keys r, s and t to MID, TID and batch number, d to e
				// to f to g to stan, RRN, auth code and date, i and j to EMV expiry and card type,
				// u to voucher and b to the FO39 tag. A missing key becomes "".
				String txnRefNo = responseFields.get("r") == null ? "" : responseFields.get("r");
				String terminalId = responseFields.get("s") == null ? "" : responseFields.get("s");
				String batchNo = responseFields.get("t") == null ? "" : responseFields.get("t");
				String standId = responseFields.get("d") == null ? "" : responseFields.get("d");
				String rrNo = responseFields.get("e") == null ? "" : responseFields.get("e");
				String authCode =responseFields.get("f") == null ? "" : responseFields.get("f");
				String dateTime =responseFields.get("g") == null ? "" : responseFields.get("g");
				String transactionStatLog = responseFields.get("h") == null ? "" : responseFields.get("h");
				String emvExpiryDate = responseFields.get("i") == null ? "" : responseFields.get("i");
				String switchCardType = responseFields.get("j") == null ? "" : responseFields.get("j");
				String issuerScript = responseFields.get("k") == null ? "" : responseFields.get("k");
				String voucherNo = responseFields.get("u") == null ? "" : responseFields.get("u");
				String fo39Tag = responseFields.get("b") == null ? "" : responseFields.get("b");
				// Key "q" is used both as the auto-void receipt flag and, with broadcasts on, as
				// the debug flag value set below.
				String strIsReceiptAutoVoidEnable = responseFields.get("q") == null ? "" : responseFields.get("q");
				
				String surcharge  = "";
				if(responseFields.get("q") != null)
					surcharge = responseFields.get("q");
				
				cardSaleResponse.setMID(txnRefNo);
				cardSaleResponse.setTID(terminalId);
				cardSaleResponse.setBatchNo(batchNo);
				cardSaleResponse.setStandId(standId);
				cardSaleResponse.setRRNO(rrNo);
				cardSaleResponse.setAuthCode(authCode);
				cardSaleResponse.setDate(dateTime);
				AppConfig.transactionStatusLog=transactionStatLog;
				cardSaleResponse.setEmvCardExpdate(emvExpiryDate);
				cardSaleResponse.setSwitchCardType(switchCardType);
				cardSaleResponse.setVoucherNo(voucherNo);
				cardSaleResponse.setReceiptEnabledForAutoVoid(strIsReceiptAutoVoidEnable);
				cardSaleResponse.setStrReceiptData(receiptXml);
				cardSaleResponse.setFO39Tag(fo39Tag);
				cardSaleResponse.setCardType(switchCardType);
		
				
				// With broadcasts on, the issuer script is posted and the listener is called later
				// by onResponseReceived; otherwise the result is delivered right away.
				if(broadcastEnabled)
				{
					AppConfig.setDebugFlag(strIsReceiptAutoVoidEnable);
					AppConfig.setSignatureRequired(true);
					sendIssuerScriptBroadcast(issuerScript);
				}
				else
				{
					notifyCardSaleResult(cardSaleResponse,  true);
				}
			}
			else
			{

				// The issuer set by the online start methods picks one of two key layouts. In this
				// branch MID is filled from key h and TID from key i, with j as batch number and k
				// as voucher number.
				if(issuer.equalsIgnoreCase("bajaj"))
				{
					String standId = responseFields.get("d") == null ? "" : responseFields.get("d");
					String rrNo = responseFields.get("e") == null ? "" : responseFields.get("e");
					String authCode =responseFields.get("f") == null ? "" : responseFields.get("f");
					String dateTime =responseFields.get("g") == null ? "" : responseFields.get("g");
					String voucherNo = responseFields.get("k") == null ? "" : responseFields.get("k");
					String terminalId = responseFields.get("h") == null ? "" : responseFields.get("h");
					String mid = responseFields.get("i") == null ? "" : responseFields.get("i");
					String batchNo = responseFields.get("j") == null ? "" : responseFields.get("j");
					
					cardSaleResponse.setStandId(standId);
					cardSaleResponse.setRRNO(rrNo);
					cardSaleResponse.setAuthCode(authCode);
					cardSaleResponse.setDate(dateTime);
					cardSaleResponse.setVoucherNo(voucherNo);
					cardSaleResponse.setMID(terminalId);
					cardSaleResponse.setTID(mid);
					cardSaleResponse.setBatchNo(batchNo);
					cardSaleResponse.setStrReceiptData(receiptXml);
				}
				else
				{
					// Default online layout: voucher p, card type q (written to both card type
					// setters), MID m, TID n, batch o, FO39 b. Keys v and w go into the card
					// ticket number and balance amount.
					String standId = responseFields.get("d") == null ? "" : responseFields.get("d");
					String rrNo = responseFields.get("e") == null ? "" : responseFields.get("e");
					String authCode =responseFields.get("f") == null ? "" : responseFields.get("f");
					String dateTime =responseFields.get("g") == null ? "" : responseFields.get("g");
					String voucherNo = responseFields.get("p") == null ? "" : responseFields.get("p");
					
					String surcharge   = "";
					if(responseFields.get("q") != null)
						surcharge = responseFields.get("q");
					
					String mid = responseFields.get("m") == null ? "" : responseFields.get("m");
					String tid = responseFields.get("n") == null ? "" : responseFields.get("n");
					String batchNo = responseFields.get("o") == null ? "" : responseFields.get("o");
					String fo39Tag = responseFields.get("b") == null ? "" : responseFields.get("b");
					String auqirerbin = responseFields.get("v") == null ? "" : responseFields.get("v");
					String wCTransno = responseFields.get("w") == null ? "" : responseFields.get("w");
					
					cardSaleResponse.setStandId(standId);
					cardSaleResponse.setRRNO(rrNo);
					cardSaleResponse.setAuthCode(authCode);
					cardSaleResponse.setDate(dateTime);
					cardSaleResponse.setVoucherNo(voucherNo);
					cardSaleResponse.setMID(mid);
					cardSaleResponse.setTID(tid);
					cardSaleResponse.setBatchNo(batchNo);
					cardSaleResponse.setStrReceiptData(receiptXml);
					cardSaleResponse.setFO39Tag(fo39Tag);
					cardSaleResponse.setSwitchCardType(surcharge);
					cardSaleResponse.setCardType(surcharge);
					cardSaleResponse.setmCardTicketNo(auqirerbin);
					cardSaleResponse.setmCardBalanceAmount(wCTransno);
				}
				
				// Non-card successes are always delivered at once, whatever the broadcast setting.
				notifyCardSaleResult(cardSaleResponse,  true);
			}
		}
	}

	/**
	 * Posts delivery to the main looper. res true clears stored key B; false keeps it. Either way
	 * the in-progress flag is cleared, the time stamped and both receivers dropped before the
	 * listener runs.
	 */
	private void notifyCardSaleResult(final CardSaleResponseData cardSaleResponse2, final boolean res)
	{
		Handler mainHandler = new Handler(context.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {

				if(res)
					AppPreferences.setKeyB("");
				AppConfig.requestInProgress = false;
				AppConfig.lastTransactionTime = System.currentTimeMillis();
				unregisterAutoReversalReceiver();
				unregisterResponseReceiver();
				responseListener.onReponseData(cardSaleResponse2);
			}
		});
	}

	/**
	 * Same delivery steps as notifyCardSaleResult, but the listener receives the invoice data
	 * object itself.
	 */
	private void notifyInvoiceResult(final InvoiceTrxData cardSaleResponse2, final boolean res)
	{
		Handler mainHandler = new Handler(context.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if(res)
					AppPreferences.setKeyB("");
				AppConfig.requestInProgress=false;
				AppConfig.lastTransactionTime = System.currentTimeMillis();
				unregisterAutoReversalReceiver();
				unregisterResponseReceiver();
				responseListener.onReponseData(cardSaleResponse2);
			}
		});
	}

	/**
	 * Copies the last-transaction fields into the shared cardSaleResponse and delivers that
	 * object, not the argument. Its status is whatever handleResult or an earlier handler set.
	 */
	private void notifyLastTransactionResult(final LastTransactionResponseData lastTransactionResponseData, final boolean res)
	{
		Handler mainHandler = new Handler(context.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if(res)
					AppPreferences.setKeyB("");
				AppConfig.requestInProgress=false;
				AppConfig.lastTransactionTime = System.currentTimeMillis();

				cardSaleResponse.setMID(lastTransactionResponseData.getMID());
				cardSaleResponse.setTID(lastTransactionResponseData.getTID());
				cardSaleResponse.setBatchNo(lastTransactionResponseData.getBatchNo());
				cardSaleResponse.setStandId(lastTransactionResponseData.getStanNo());
				cardSaleResponse.setRRNO(lastTransactionResponseData.getRRNo());
				cardSaleResponse.setAuthCode(lastTransactionResponseData.getAuthNo());
				cardSaleResponse.setDate(lastTransactionResponseData.getTrxDate());
				cardSaleResponse.setEmvCardExpdate("");
				cardSaleResponse.setSwitchCardType("");
				cardSaleResponse.setVoucherNo(lastTransactionResponseData.getVoucherNo());
				cardSaleResponse.setCardType(lastTransactionResponseData.getCardType());

				unregisterAutoReversalReceiver();
				unregisterResponseReceiver();
				responseListener.onReponseData(cardSaleResponse);
			}
		});
	}

	/**
	 * Checks a card-sale reply in order. A missing zz, or an ErrMsg that is present but empty,
	 * gives 103; a non-empty ErrMsg gives 100 with that text. With "a" present: "false" throws
	 * text "c" (100) or 103, and then "b" must be "00" or "zz". Example: a=true, b=05 throws the
	 * 20016 message plus " (05)" as 100.
	 */
	protected String sendTimeout() throws Exception
	{
		String enFlag = responseFields.get("zz");

		if (enFlag == null) 
		{
			throw new ResponseException(WisepadUtils.getErrorMessage(context,20005), 103, 
					WisepadUtils.getErrorMessage(context,20001));
		}

		String errMsg = (String)this.responseFields.get("ErrMsg");

		if ((errMsg != null) && (errMsg.length() == 0)) 
		{
			throw new ResponseException(WisepadUtils.getErrorMessage(context,20005), 103, 
					WisepadUtils.getErrorMessage(context,20001));
		}

		if ((errMsg != null) && (errMsg.length() > 0)) 
		{
			throw new ResponseException(errMsg, 100, 
					WisepadUtils.getErrorMessage(context,20001));
		}

		// A missing "a" does not throw here. The 20005 message is returned, and handleResult
		// treats it as a failure with error number 0.
		String APPROVED = (String)this.responseFields.get("a");

		if (APPROVED != null)
		{
			if (APPROVED.trim().equalsIgnoreCase("false"))
			{
				String ERRORCODE2 = (String)this.responseFields.get("c");

				if(ERRORCODE2 != null)
				{
					throw new ResponseException(ERRORCODE2, 100, WisepadUtils.getErrorMessage(context,20001));
				}
				else
				{
					throw new ResponseException(WisepadUtils.getErrorMessage(context,20005), 103, 
							WisepadUtils.getErrorMessage(context,20001));
				}
			}
			
			String errorCode  = this.responseFields.get("b") == null ? "" : this.responseFields.get("b");

			// An empty or missing "b" on an approved reply is reported as 102.
			if(errorCode.length()==0)
			{
				throw new ResponseException(WisepadUtils.getErrorMessage(context,20016), 102, 
						WisepadUtils.getErrorMessage(context,20012));
			}

			if(!errorCode.equalsIgnoreCase("zz") && !errorCode.equalsIgnoreCase("00"))
			{
				throw new ResponseException(WisepadUtils.getErrorMessage(context,20016)+" ("+errorCode+")", 100, 
						WisepadUtils.getErrorMessage(context,20012));
			}
			
			return "";
		}

		return WisepadUtils.getErrorMessage(context,20005);
	}

	/**
	 * Same checks as sendTimeout up to the approval flag, but a missing "a" throws 103 and the "b"
	 * code is not examined. Any "a" other than "false" passes.
	 */
	protected String parseStrictResponse()  throws Exception
	{
		String enFlag = responseFields.get("zz");

		if (enFlag == null) 
		{
			throw new ResponseException(WisepadUtils.getErrorMessage(context,20005), 103, 
					WisepadUtils.getErrorMessage(context,20001));
		}

		String errMsg = (String)this.responseFields.get("ErrMsg");

		if ((errMsg != null) && (errMsg.length() == 0)) 
		{
			throw new ResponseException(WisepadUtils.getErrorMessage(context,20005), 103, 
					WisepadUtils.getErrorMessage(context,20001));
		}

		if ((errMsg != null) && (errMsg.length() > 0)) 
		{
			throw new ResponseException(errMsg, 100, 
					WisepadUtils.getErrorMessage(context,20001));
		}

		String APPROVED = (String)this.responseFields.get("a");

		if (APPROVED == null) 
		{
			throw new ResponseException(WisepadUtils.getErrorMessage(context,20005), 103, 
					WisepadUtils.getErrorMessage(context,20001));
		}
		else 
		{
			if (APPROVED.trim().equalsIgnoreCase("false"))
			{
				String ERRORCODE2 = (String)this.responseFields.get("c");
				if(ERRORCODE2 != null)
					throw new ResponseException(ERRORCODE2, 100, WisepadUtils.getErrorMessage(context,20001));
				else
					throw new ResponseException(WisepadUtils.getErrorMessage(context,20005), 103, 
							WisepadUtils.getErrorMessage(context,20001));
			}
		}

		return "";
	}

	/**
	 * Rejects a reply whose first five characters read "false", ignoring case, with the text from
	 * index 6 as message. For example "false|Declined" gives "Declined". Any other reply is
	 * decrypted and stored under "TxMessage". It returns "" or throws.
	 */
	protected String parseTxMessage(String TxMessage) throws Exception
	{
		String returnString = "";
		try
		{
			StringBuffer check = new StringBuffer();
			// Collects up to five characters; a reply shorter than five leaves the buffer empty,
			// so it can never match "false". Exactly "false" then fails in substring and ends as
			// error 102 in handleResult.
			for (int i = 0; i < 5; i++)
			{
				if (TxMessage.length() < 5)
				{
					break;
				}
				check.append(TxMessage.charAt(i));
			}
			if (check.toString().equalsIgnoreCase("false"))
			{
				String errMsg = TxMessage.substring(6);
				throw new ResponseException(errMsg, 100, 
						WisepadUtils.getErrorMessage(context,20001));
			}
			try
			{
				// A null result is stored as "". A decryption failure becomes a
				// WisepadTransactionException 102 carrying the 20003 message and the stack trace
				// text.
				String txMessageData = WisepadUtils.decryptWithContext(TxMessage, context);
				this.responseFields.put("TxMessage", txMessageData == null ? "" : txMessageData);
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
				StringWriter errors = new StringWriter();
				e1.printStackTrace(new PrintWriter(errors));
				WisepadTransactionException we = new WisepadTransactionException(WisepadUtils.getErrorMessage(context,20003), 102, 
						WisepadUtils.getErrorMessage(context,20001));
				we.setExceptionStackTrace(errors.toString());
				throw we;
			}
		}
		catch (ResponseException e)
		{
			e.printStackTrace();
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			e.setExceptionStackTrace(errors.toString());
			// The ResponseException is rethrown after its own stack trace text is attached; other
			// exceptions, such as a null reply, pass through unchanged.
			throw e;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		return returnString;
	}

	/**
	 * Reads the decrypted reply with an XmlPullParser. Inside the first zz element, direct
	 * children become responseFields entries, and the receipt element ("p" for card sales, "l"
	 * otherwise) fills a new ReceiptData plus the receiptXml copy. Content outside zz, or after zz
	 * closes, is ignored. It returns "" or throws.
	 */
	protected String parseReceiptXml(String xmlTxMessage) throws Exception
	{
		XmlPullParser xpp = Xml.newPullParser();

		// nesting depth of the receipt element, 0 when outside of it
		int receiptDataFound = 0;
		// nesting depth of the <zz> element, -1 once it has been closed
		int responseFound = 0;
		int parserEvent = XmlPullParser.START_DOCUMENT;

		StringBuffer receiptXmlBuffer = new StringBuffer();

		String tagName = "";

		if(!isCardSale)
			tagName="l";
		else
			tagName="p";


		try
		{
			xpp.setInput(new StringReader(xmlTxMessage));
			while (parserEvent != XmlPullParser.END_DOCUMENT)
			{
				parserEvent = xpp.next();
				if(parserEvent == XmlPullParser.START_TAG)
				{
					String name = xpp.getName().toString();

					// Receipt fields are read only while both depths are exactly 1, so nested
					// same-named receipt or zz elements stop collection. Names match ignoring
					// case, several pairs map to one field (DATETIME and TrxDate, for example),
					// and unrecognised names are skipped.
					if(receiptDataFound==1 && responseFound==1)
					{
						String fieldValue = null;

						if(name.equalsIgnoreCase("BANKNAME"))
						{
							fieldValue = xpp.nextText();
							receiptXmlBuffer.append("<"+name+">"+(fieldValue==null?"":fieldValue)+"</"+name+">");
							receiptData.bankName = fieldValue==null?"":fieldValue;
						}
						else if(name.equalsIgnoreCase("MERCHANTNAME"))
						{
							fieldValue = xpp.nextText();
							receiptXmlBuffer.append("<"+name+">"+(fieldValue==null?"":fieldValue)+"</"+name+">");
							receiptData.merchantName = fieldValue==null?"":fieldValue;
						}
						else if(name.equalsIgnoreCase("MERCHANTADDRESS"))
						{
							fieldValue = xpp.nextText();
							receiptXmlBuffer.append("<"+name+">"+(fieldValue==null?"":fieldValue)+"</"+name+">");
							// The buffer keeps the raw address text, while ReceiptData gets it
							// passed through Html.fromHtml as plain text.
							receiptData.merchantAdd = Html.fromHtml(fieldValue==null?"":fieldValue).toString();
						}
						else if(name.equalsIgnoreCase("DATETIME") || name.equalsIgnoreCase("TrxDate"))
						{

							fieldValue = xpp.nextText();
							receiptXmlBuffer.append("<"+name+">"+(fieldValue==null?"":fieldValue)+"</"+name+">");
							receiptData.dateTime = fieldValue==null?"":fieldValue;
						}
						else if(name.equalsIgnoreCase("MID"))
						{

							fieldValue = xpp.nextText();
							receiptXmlBuffer.append("<"+name+">"+(fieldValue==null?"":fieldValue)+"</"+name+">");
							receiptData.mId= fieldValue==null?"":fieldValue;
						}
						else if(name.equalsIgnoreCase("TID"))
						{
							fieldValue = xpp.nextText();
							receiptXmlBuffer.append("<"+name+">"+(fieldValue==null?"":fieldValue)+"</"+name+">");
							receiptData.tId = fieldValue==null?"":fieldValue;
						}
						else if(name.equalsIgnoreCase("BATCHNO"))
						{
							fieldValue = xpp.nextText();
							receiptXmlBuffer.append("<"+name+">"+(fieldValue==null?"":fieldValue)+"</"+name+">");
							receiptData.batchNo = fieldValue==null?"":fieldValue;
						}
						else if(name.equalsIgnoreCase("INVOICENO") || name.equalsIgnoreCase("PrismInvoiceNo"))
						{
							fieldValue = xpp.nextText();
							receiptXmlBuffer.append("<"+name+">"+(fieldValue==null?"":fieldValue)+"</"+name+">");
							receiptData.invoiceNo = fieldValue==null?"":fieldValue;
						}
						else if(name.equalsIgnoreCase("REFNO") || name.equalsIgnoreCase("MerInvoiceNo"))
						{
							fieldValue = xpp.nextText();
							receiptXmlBuffer.append("<"+name+">"+(fieldValue==null?"":fieldValue)+"</"+name+">");
							receiptData.refNo = fieldValue==null?"":fieldValue;
						}
						else if(name.equalsIgnoreCase("SALETYPE"))
						{
							fieldValue = xpp.nextText();
							receiptXmlBuffer.append("<"+name+">"+(fieldValue==null?"":fieldValue)+"</"+name+">");
							receiptData.saleType = fieldValue==null?"":fieldValue;
						}
						else if(name.equalsIgnoreCase("CARDNO"))
						{
							fieldValue = xpp.nextText();
							receiptXmlBuffer.append("<"+name+">"+(fieldValue==null?"":fieldValue)+"</"+name+">");
							receiptData.cardNo = fieldValue==null?"":fieldValue;
						}
						else if(name.equalsIgnoreCase("TXTYPE"))
						{
							fieldValue = xpp.nextText();
							receiptXmlBuffer.append("<"+name+">"+(fieldValue==null?"":fieldValue)+"</"+name+">");
							receiptData.trxType = fieldValue==null?"":fieldValue;
						}
						else if(name.equalsIgnoreCase("CARDTYPE"))
						{
							fieldValue = xpp.nextText();
							receiptXmlBuffer.append("<"+name+">"+(fieldValue==null?"":fieldValue)+"</"+name+">");
							receiptData.cardType = fieldValue==null?"":fieldValue;
						}
						else if(name.equalsIgnoreCase("EXPDT") || name.equalsIgnoreCase("CardExpDt"))
						{
							fieldValue = xpp.nextText();
							receiptXmlBuffer.append("<"+name+">"+(fieldValue==null?"":fieldValue)+"</"+name+">");
							receiptData.expDate = fieldValue==null?"":fieldValue;
						}
						else if(name.equalsIgnoreCase("EMVSIGEXPDT"))
						{
							fieldValue = xpp.nextText();
							receiptXmlBuffer.append("<"+name+">"+(fieldValue==null?"":fieldValue)+"</"+name+">");
							receiptData.emvSigExpDate = fieldValue==null?"":fieldValue;
						}
						else if(name.equalsIgnoreCase("CARDHOLDERNAME"))
						{
							fieldValue = xpp.nextText();
							receiptXmlBuffer.append("<"+name+">"+(fieldValue==null?"":fieldValue)+"</"+name+">");
							receiptData.cardHolderName = fieldValue==null?"":fieldValue;
						}
						else if(name.equalsIgnoreCase("CURRENCY"))
						{
							fieldValue = xpp.nextText();
							receiptXmlBuffer.append("<"+name+">"+(fieldValue==null?"":fieldValue)+"</"+name+">");
							receiptData.currency = fieldValue==null?"":fieldValue;
						}
						else if(name.equalsIgnoreCase("CASHAMOUNT"))
						{
							fieldValue = xpp.nextText();
							receiptXmlBuffer.append("<"+name+">"+(fieldValue==null?"":fieldValue)+"</"+name+">");
							receiptData.cashAmount = fieldValue==null?"":fieldValue;
						}
						else if(name.equalsIgnoreCase("BASEAMOUNT"))
						{
							fieldValue = xpp.nextText();
							receiptXmlBuffer.append("<"+name+">"+(fieldValue==null?"":fieldValue)+"</"+name+">");
							receiptData.baseAmount = fieldValue==null?"":fieldValue;
						}
						else if(name.equalsIgnoreCase("TIPAMOUNT"))
						{
							fieldValue = xpp.nextText();
							receiptXmlBuffer.append("<"+name+">"+(fieldValue==null?"":fieldValue)+"</"+name+">");
							receiptData.tipAmount = fieldValue==null?"":fieldValue;
						}
						else if(name.equalsIgnoreCase("CONVENIENCEFEE"))
						{
							fieldValue = xpp.nextText();
							receiptXmlBuffer.append("<"+name+">"+(fieldValue==null?"":fieldValue)+"</"+name+">");
							// This fee shares the tipAmount field with TIPAMOUNT, so whichever of
							// the two comes later in the reply wins. It also marks the fee as
							// enabled.
							receiptData.tipAmount = fieldValue==null?"":fieldValue;

							receiptData.isConvenceFeeEnable="true";
						}
						else if(name.equalsIgnoreCase("TOTALAMOUNT"))
						{
							fieldValue = xpp.nextText();
							receiptXmlBuffer.append("<"+name+">"+(fieldValue==null?"":fieldValue)+"</"+name+">");
							receiptData.totalAmount = fieldValue==null?"":fieldValue;
						}
						else if(name.equalsIgnoreCase("AUTHCODE"))
						{
							fieldValue = xpp.nextText();
							receiptXmlBuffer.append("<"+name+">"+(fieldValue==null?"":fieldValue)+"</"+name+">");
							receiptData.authCode = fieldValue==null?"":fieldValue;
						}
						else if(name.equalsIgnoreCase("RRNO"))
						{
							fieldValue = xpp.nextText();
							receiptXmlBuffer.append("<"+name+">"+(fieldValue==null?"":fieldValue)+"</"+name+">");
							receiptData.rrNo = fieldValue==null?"":fieldValue;
						}
						else if(name.equalsIgnoreCase("CERTIF"))
						{
							fieldValue = xpp.nextText();
							// CERTIF, TVR and BillNo store nextText as it is, without the
							// null-to-empty guard the other fields use.
							receiptXmlBuffer.append("<"+name+">"+fieldValue+"</"+name+">");
							receiptData.certif = fieldValue;
						}
						else if(name.equalsIgnoreCase("APPLICATIONIDENTIFIER")) {
							fieldValue = xpp.nextText();
							receiptXmlBuffer.append("<"+name+">"+(fieldValue==null?"":fieldValue)+"</"+name+">");
							receiptData.appId = fieldValue==null?"":fieldValue;
						}
						else if(name.equalsIgnoreCase("APPLICATIONNAME"))
						{
							fieldValue = xpp.nextText();
							receiptXmlBuffer.append("<"+name+">"+(fieldValue==null?"":fieldValue)+"</"+name+">");
							receiptData.appName = fieldValue==null?"":fieldValue;
						}
						else if(name.equalsIgnoreCase("TVR"))
						{
							fieldValue = xpp.nextText();
							receiptXmlBuffer.append("<"+name+">"+fieldValue+"</"+name+">");
							receiptData.tvr = fieldValue;
						}
						else if(name.equalsIgnoreCase("TSI"))
						{
							fieldValue = xpp.nextText();
							receiptXmlBuffer.append("<"+name+">"+(fieldValue==null?"":fieldValue)+"</"+name+">");
							receiptData.tsi = fieldValue==null?"":fieldValue;
						}
						else if(name.equalsIgnoreCase("APPVERSION") || name.equalsIgnoreCase("VersionNo"))
						{
							fieldValue = xpp.nextText();
							receiptXmlBuffer.append("<"+name+">"+(fieldValue==null?"":fieldValue)+"</"+name+">");
							receiptData.appVersion = fieldValue==null?"":fieldValue;
						}
						else if(name.equalsIgnoreCase("ISPINVERIFIED"))
						{
							fieldValue = xpp.nextText();
							receiptXmlBuffer.append("<"+name+">"+(fieldValue==null?"":fieldValue)+"</"+name+">");
							receiptData.isPinVarifed = fieldValue==null?"":fieldValue;
						}
						else if(name.equalsIgnoreCase("STAN"))
						{
							fieldValue = xpp.nextText();
							receiptXmlBuffer.append("<"+name+">"+(fieldValue==null?"":fieldValue)+"</"+name+">");
							receiptData.stan = fieldValue==null?"":fieldValue;
						}
						else if(name.equalsIgnoreCase("CardIssuuer"))
						{
							fieldValue = xpp.nextText();
							receiptXmlBuffer.append("<"+name+">"+(fieldValue==null?"":fieldValue)+"</"+name+">");
							receiptData.cardIssuer = fieldValue==null?"":fieldValue;
						}
						else if(name.equalsIgnoreCase("EMI_PM_Amount"))
						{
							fieldValue = xpp.nextText();
							receiptXmlBuffer.append("<"+name+">"+(fieldValue==null?"":fieldValue)+"</"+name+">");
							receiptData.emiPerMonthAmount = fieldValue==null?"":fieldValue;
						}
						else if(name.equalsIgnoreCase("Total_Pay_Amount"))
						{
							fieldValue = xpp.nextText();
							receiptXmlBuffer.append("<"+name+">"+(fieldValue==null?"":fieldValue)+"</"+name+">");
							receiptData.total_Pay_Amount = fieldValue==null?"":fieldValue;
						}
						else if(name.equalsIgnoreCase("NoOfEMI"))
						{
							fieldValue = xpp.nextText();
							receiptXmlBuffer.append("<"+name+">"+fieldValue+"</"+name+">");
							receiptData.noOfEmi = fieldValue==null?"":fieldValue;
						}
						else if(name.equalsIgnoreCase("ApplInttRate"))
						{
							fieldValue = xpp.nextText();
							receiptXmlBuffer.append("<"+name+">"+(fieldValue==null?"":fieldValue)+"</"+name+">");
							receiptData.interestRate = fieldValue==null?"":fieldValue;
						}
						else if(name.equalsIgnoreCase("BillNo"))
						{
							fieldValue = xpp.nextText();
							receiptXmlBuffer.append("<"+name+">"+fieldValue+"</"+name+">");
							receiptData.billNo = fieldValue;
						}
						else if(name.equalsIgnoreCase("FirstDigitsOfCard"))
						{
							fieldValue = xpp.nextText();
							receiptXmlBuffer.append("<"+name+">"+(fieldValue==null?"":fieldValue)+"</"+name+">");
							receiptData.firstDigitsOfCard = fieldValue==null?"":fieldValue;
						}

					}
					else if (responseFound==1)
					{
						// Moves one event ahead to read the child's text: text is stored under the
						// element name and an empty element stores "". This extra step means the
						// parser's current event is no longer the start tag.
						parserEvent = xpp.next();
						if (parserEvent==XmlPullParser.TEXT)
						{
							this.responseFields.put(name, xpp.getText() == null ? "" : xpp.getText());
						}
						else if(parserEvent==XmlPullParser.END_TAG)
						{
							this.responseFields.put(name, "");

							// An empty receipt element such as <p></p> clears the name, so the
							// checks below do not open receipt tracking for it and receiptData
							// stays unchanged.
							if(name.equalsIgnoreCase(tagName))
								name = "";


						}
					}

					// A receipt element nested inside the open one only raises the depth, which
					// keeps collection off until it is back at 1.
					if(receiptDataFound > 0 && name.trim().equalsIgnoreCase(tagName))
						receiptDataFound++;

					// The first receipt element starts a fresh ReceiptData and clears receiptXml;
					// the buffer is local, so it already starts empty for each call.
					if(receiptDataFound == 0 && name.trim().equalsIgnoreCase(tagName))
					{
						receiptData = new ReceiptData();
						receiptXml="";
						receiptDataFound++;
					}

					if(responseFound > 0 && name.trim().equalsIgnoreCase("zz"))
						responseFound++;

					// Marks zz as seen; storing "zz" as "" is what lets sendTimeout and
					// parseStrictResponse get past their first check.
					if(responseFound==0 && name.toString().equalsIgnoreCase("zz"))
					{
						responseFound++;
						this.responseFields.put("zz", "");
					}
				}
				else if(parserEvent == XmlPullParser.END_TAG)
				{
					String name = xpp.getName().toString();

					// Closing the outer receipt element publishes receiptXml and sets the depth
					// back to 0, which also keeps the following decrement from running.
					if(receiptDataFound==1 && name.equalsIgnoreCase(tagName))
					{
						try
						{
							receiptXml = "<ReceiptData>"+receiptXmlBuffer.toString()+"</ReceiptData>";
						}
						catch(Exception e)
						{
							//do nothing
						}
						receiptDataFound = 0;
					}

					if(receiptDataFound==1 && name.equalsIgnoreCase(tagName))
						receiptDataFound--;

					// -1 stops all further capture, because no branch above acts on a negative
					// depth and a second zz cannot restart it.
					if(responseFound==1 && name.equalsIgnoreCase("zz"))
						responseFound = -1;

					if(responseFound > 1 && name.equalsIgnoreCase("zz"))
						responseFound--;
				}
			}
		}

		catch (IOException e2)
		{
			e2.printStackTrace();
			throw e2;
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
			String exceptionDetails = e1.toString() + "\n";
			StackTraceElement[] arr = e1.getStackTrace();
			for (int i = 0; i < arr.length; i++) {
				exceptionDetails = exceptionDetails + arr[i].toString() + "\n";
			}
			throw e1;
		}

		String returnString = "";
		return returnString;
	}

	/**
	 * Queries the previous transaction instead of reporting directly. SDK uses VerifyTxnClient
	 * with transactionType and the stored key; APP and APK_KIT use LastTransactionTask with the
	 * AppConfig credentials and onlineRequest's source. For other app types neither branch runs.
	 */
	private void sendOnlineRequest(String rp) 
	{
		try
		{
			ResponseRouter aRouter = new ResponseRouter();

			if(AppConfig.appType==AppType.SDK)
			{
				VerifyTxnClient verifyTxnClient = new VerifyTxnClient(context, aRouter,transactionType);
				verifyTxnClient.verifyTransaction(rp);
			}
			else if(AppConfig.appType==AppType.APP || AppConfig.appType==AppType.APK_KIT)
			{
				LastTransactionTask lastTransactionTask = new LastTransactionTask(context, aRouter);
				lastTransactionTask.submitRequest(AppConfig.sharedKey, AppConfig.clerkId, onlineRequest.getNetworkSource());
			}					
		}
		catch (Exception e) 
		{
			// If either query cannot be started, for example when onlineRequest is null in the APP
			// path, the current cardSaleResponse is delivered and key B cleared.
			notifyCardSaleResult(cardSaleResponse, true);
		}
	}


	/**
	 * Takes the answers of the last-transaction, verification and reversal requests.
	 * transactionType is read when the answer arrives, so the value current at that moment picks
	 * the handler.
	 */
	class ResponseRouter implements MSWisepadControllerResponseListener {
	
		@Override
		public void onReponseData(MSDataStore dataStore) 
		{

			if(transactionType==TransactionType.NETWORK_INTERUPTED_TRX)
			{
				handleNetworkInterruptedResult(dataStore);
			}
			else if(transactionType==TransactionType.INCOMPLETE_TRX)
			{
				handleIncompleteResult(dataStore);
			}
			else if(transactionType==TransactionType.AUTO_REVERSAL_TRX)
			{
				onAutoReversalResponse(dataStore);
			}

		}
	}

	/**
	 * Expects an AutoReversalResponseData. A failed reversal delivers the sale result unchanged,
	 * clearing key B only when its error number is 0. A successful reversal turns the sale into a
	 * failure marked auto-void with error 100 and the 20015 message.
	 */
	public void onAutoReversalResponse(MSDataStore response)
	{
		AutoReversalResponseData autoReversalResponse = (AutoReversalResponseData)response;

		boolean status = autoReversalResponse.getResponseStatus();
		if (!status)
		{
			if (autoReversalResponse.getErrorNo() == 0)
			{
				notifyCardSaleResult(cardSaleResponse, true);
			}
			else
			{
				notifyCardSaleResult(cardSaleResponse, false);
			}
		}
		else if ((status) && (this.responseListener != null))
		{
			cardSaleResponse.setResponseStatus(false);
			cardSaleResponse.setResponseFailureReason(WisepadUtils.getErrorMessage(context,20015));
			cardSaleResponse.setISAutoVoid(true);
			cardSaleResponse.setErrorCode(WisepadUtils.getErrorMessage(context,20001));
			cardSaleResponse.setErrorNo(100);
			notifyCardSaleResult(cardSaleResponse, true);
		}
	}

	/**
	 * Casts the answer by app type; for any other type status stays false. On failure the sale is
	 * delivered with key B kept. On success SDK copies the invoice fields, while APP and APK_KIT
	 * accept only an approved match on amount and last four digits.
	 */
	private void handleNetworkInterruptedResult(MSDataStore dataStore) 
	{
		InvoiceTrxData inVoiceTrx = null;
		LastTransactionResponseData lastTransactionData = null;
		boolean status = false;
		
		if(AppConfig.appType==AppType.SDK)
		{
			inVoiceTrx = (InvoiceTrxData)dataStore;
			status = inVoiceTrx.getResponseStatus();

		}
		else if(AppConfig.appType==AppType.APP|| AppConfig.appType==AppType.APK_KIT)
		{
			lastTransactionData = (LastTransactionResponseData)dataStore;
			status = lastTransactionData.getResponseStatus();
		}
		
		if (!status)
		{
			if(isCardSale)
			{
				if(broadcastEnabled)
					sendIssuerScriptBroadcast(null);
			}
			notifyCardSaleResult(cardSaleResponse, false);
		}
		else if(status)
		{
			if(isCardSale)
			{
				if(broadcastEnabled)
					sendIssuerScriptBroadcast(null);
			}

			if(AppConfig.appType==AppType.SDK)
			{
				cardSaleResponse.setDate(inVoiceTrx.getTxnDate());
				cardSaleResponse.setTrxAmount(inVoiceTrx.getAmount());
				cardSaleResponse.setAuthCode(inVoiceTrx.getAuthCode());
				cardSaleResponse.setRRNO(inVoiceTrx.getRRNO());
				cardSaleResponse.setLast4Digits(inVoiceTrx.getCard_Last_Digits());
				cardSaleResponse.setResponseStatus(true);
				cardSaleResponse.setCardSaleApprovedMessage("Approved");
			}
			else if(AppConfig.appType==AppType.APP|| AppConfig.appType==AppType.APK_KIT)
			{
				// The amount is compared as exact text with stored key E, so "100.00" matches
				// "100.00" but not "100". The last four digits are compared ignoring case with the
				// stored digits. A mismatch marks the response failed, yet it is still delivered
				// with res true.
				boolean mResponseStatus = (lastTransactionData.getTrxStatus().equalsIgnoreCase("approved") && 
						(lastTransactionData.getTrxAmount().equals(AppPreferences.getKeyE())) && 
						(lastTransactionData.getCardLastFourDigits().equalsIgnoreCase(AppPreferences.getLastCardDigits())));

				if (mResponseStatus) 
				{
					cardSaleResponse.setDate(lastTransactionData.getTrxDate());
					cardSaleResponse.setTrxAmount(lastTransactionData.getTrxAmount());
					cardSaleResponse.setAuthCode(lastTransactionData.getAuthNo());
					cardSaleResponse.setRRNO(lastTransactionData.getRRNo());
					cardSaleResponse.setLast4Digits(lastTransactionData.getCardLastFourDigits());
					cardSaleResponse.setResponseStatus(true);
					cardSaleResponse.setCardSaleApprovedMessage("Approved");
				}
				else
					cardSaleResponse.setResponseStatus(false);
			}
			notifyCardSaleResult(cardSaleResponse, true);
		}

	}

	/**
	 * Handles the answer for a stored incomplete sale. An SDK failure whose reason contains the
	 * invoice-not-found text, or an APP answer that does not match, replays the sale through
	 * retryCardSale. Every other case delivers the answer data with res false, which keeps key B.
	 */
	private void handleIncompleteResult(MSDataStore dataStore) 
	{
		boolean status = false;
		InvoiceTrxData inVoiceTrx = null;
		LastTransactionResponseData lastTransactionData = null;
		
		if(AppConfig.appType==AppType.SDK)
		{
			inVoiceTrx = (InvoiceTrxData)dataStore;
			status = inVoiceTrx.getResponseStatus();

		}
		else if(AppConfig.appType==AppType.APP|| AppConfig.appType==AppType.APK_KIT)
		{
			lastTransactionData = (LastTransactionResponseData)dataStore;
			status = lastTransactionData.getResponseStatus();
		}

		if (!status)
		{

			// Only the SDK path reads the failure reason, and it must be non-null for contains to
			// work.
			if(AppConfig.appType==AppType.SDK && inVoiceTrx.getResponseFailureReason().contains("Invalid invoice or Ref. No."))
			{
				retryCardSale();
			}
			else
			{
				if(isCardSale)
				{
					if(broadcastEnabled)
						sendIssuerScriptBroadcast(null);
				}
	
				if(AppConfig.appType==AppType.SDK)
					notifyInvoiceResult(inVoiceTrx, false);
				else if(AppConfig.appType==AppType.APP|| AppConfig.appType==AppType.APK_KIT)
					notifyLastTransactionResult(lastTransactionData, false);
			}
		}
		else if(status)
		{
			boolean mResponseStatus = false;
			
			if(AppConfig.appType==AppType.APP|| AppConfig.appType==AppType.APK_KIT)
			{
				// Same approval, amount and last-four-digit test as
				// handleNetworkInterruptedResult.
				mResponseStatus = 

						(lastTransactionData.getTrxStatus().equalsIgnoreCase("approved") && 
								(lastTransactionData.getTrxAmount().equals(AppPreferences.getKeyE())) && 
								(lastTransactionData.getCardLastFourDigits().equalsIgnoreCase(AppPreferences.getLastCardDigits())));
			}

			if(AppConfig.appType==AppType.APP|| AppConfig.appType==AppType.APK_KIT)
			{
				if(mResponseStatus)
				{
					if(isCardSale)
					{
						if(broadcastEnabled)
							sendIssuerScriptBroadcast(null);
					}
					
					notifyLastTransactionResult(lastTransactionData, false);
				}
				else
					retryCardSale();
			}
			else
			{
				if(isCardSale)
				{
					if(broadcastEnabled)
						sendIssuerScriptBroadcast(null);
				}
				if(AppConfig.appType==AppType.SDK)
					notifyInvoiceResult(inVoiceTrx, false);
			}
		}
	}

	/**
	 * Replays the sale stored by startIncompleteSale. The onlineRequest values are passed by
	 * position into a start method's parameters and the trailing text arguments are left empty.
	 * The new send comes back through handleResult as a fresh reply.
	 */
	private void retryCardSale()
	{
		try
		{
			// A non-ICC card scheme result replays through startCardSale. An ICC result sets
			// contactless when broadcasts are on and replays through startPreAuthSale.
			if(AppConfig.getCardSchemeResult() != MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS.ICC_CARD)
			{
				startCardSale(AppConfig.sharedKey, AppConfig.clerkId, onlineRequest.getTransactionId(),onlineRequest.getRrn(),onlineRequest.getStatus(),onlineRequest.getAuthCode(),onlineRequest.getBatchNo(),onlineRequest.getMerchantRef()
						,onlineRequest.getApproved(),onlineRequest.getVoided(),onlineRequest.getCardNumber(),onlineRequest.getAmount(), onlineRequest.getTip(), onlineRequest.getSettled(), onlineRequest.getRefund(), onlineRequest.getTerminalId(), onlineRequest.getEmi(), 
						onlineRequest.getCardType(), onlineRequest.getCardScheme(), "","","","", "", "", "", "","","", "", onlineRequest.getNetworkSource());
			}
			else
			{
				if(broadcastEnabled)
					AppConfig.setContactless(true);
				startPreAuthSale(AppConfig.sharedKey, AppConfig.clerkId, onlineRequest.getTransactionId(),onlineRequest.getRrn(),onlineRequest.getStatus(),onlineRequest.getAuthCode(),onlineRequest.getBatchNo(),onlineRequest.getMerchantRef()
					,onlineRequest.getApproved(),onlineRequest.getVoided(),onlineRequest.getAmount(), onlineRequest.getTip(), onlineRequest.getSettled(), onlineRequest.getRefund(), onlineRequest.getTerminalId(), onlineRequest.getEmi(), 
					onlineRequest.getCardType(), onlineRequest.getCardScheme(), "","","","", "", "", "", "","","", "", onlineRequest.getNetworkSource());
			}
		}
		catch(final WisepadTransactionException e)
		{
			// A start-method failure is delivered as a new response carrying its number, code and
			// stack trace. The receivers are dropped and amounts reset on the main thread.
			Handler mainHandler = new Handler(Looper.getMainLooper());
			final CardSaleResponseData errorResponse = new CardSaleResponseData();
			errorResponse.setResponseStatus(false);
			errorResponse.setResponseFailureReason(e.getLocalizedMessage());
			errorResponse.setExceptoinStackTrace(e.getExceptionStackTrace());
			errorResponse.setErrorNo(e.getErrorNo());
			errorResponse.setErrorCode(e.getErrorCode());

			mainHandler.post(new Runnable() {
				@Override
				public void run() {

					if(broadcastEnabled)
						sendIssuerScriptBroadcast(null);				
					AppConfig.resetAmounts();
					unregisterAutoReversalReceiver();
					unregisterResponseReceiver();
					responseListener.onReponseData(errorResponse);
				}
			});
		}
		catch(final Exception e)
		{
			// Any other exception, including a duplicate rejection from the start method, is
			// delivered with only its message and stack trace, so its error number stays at the
			// response's default.
			Handler mainHandler = new Handler(Looper.getMainLooper());
			final CardSaleResponseData errorResponse = new CardSaleResponseData();
			errorResponse.setResponseStatus(false);
			errorResponse.setResponseFailureReason(e.getLocalizedMessage());
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			errorResponse.setExceptoinStackTrace(errors.toString());	

			mainHandler.post(new Runnable() {
				@Override
				public void run() {

					if(broadcastEnabled)
						sendIssuerScriptBroadcast(null);
					AppConfig.resetAmounts();
					unregisterAutoReversalReceiver();
					unregisterResponseReceiver();
					responseListener.onReponseData(errorResponse);
				}
			});
		}
	}

	/**
	 * Empty field strings count as zero. With auto reverse, the fee is feePercentage percent of
	 * the base and the tax is taxPercentage percent of the fee, each rounded to cents by
	 * Math.round(x)/100.0. Example: base 200, 1.5 and 18 give 3.00 and 0.54. Without it, the
	 * amount is base plus fee plus extra.
	 */
	private void calculateAmounts(boolean shouldAutoReverse, double feePercentage, double taxPercentage)
	{
		if(taxRate.length() == 0)
			taxRate="0.0";
		
		if(feeAmount.length() == 0)
			feeAmount="0.0";
		
		if(extraAmount.length() == 0)
			extraAmount="0.0";
		
		double authAmt= Double.parseDouble(taxRate);
		if(shouldAutoReverse)
		{
			double feeAmt=Math.round(feePercentage*authAmt)/100.0;
			double taxAmt=Math.round(taxPercentage*feeAmt)/100.0;
			
			// Locale.US keeps a dot as the decimal separator, so the reparse below and the server
			// see "3.00" whatever the device locale is.
			String fee = String.format(Locale.US, "%.2f", feeAmt);
			String dFee = String.format(Locale.US, "%.2f", taxAmt);
			
			// The total adds the already rounded two-decimal values, so it equals the sum of the
			// printed parts. feeAmount then holds fee plus tax.
			this.amount = String.format(Locale.US, "%.2f", authAmt+Double.parseDouble(fee)+Double.parseDouble(dFee));
			this.feeAmount = String.format(Locale.US, "%.2f", Double.parseDouble(fee)+Double.parseDouble(dFee));
		}
		else
		{
			this.amount = String.format(Locale.US, "%.2f", authAmt+Double.parseDouble(feeAmount)+Double.parseDouble(extraAmount));
		}
	}

	/**
	 * Scoped to this app's package by setPackage. A null issuer script is sent as a null extra,
	 * which the receivers of this action can test for.
	 */
	private void sendIssuerScriptBroadcast(String issuerScript)
	{
		Intent i = new Intent("NOTIFICAION_sendOnlineProcessResultNotification");
		i.setPackage(context.getPackageName());
		i.putExtra("issuerScript", issuerScript);
		context.sendBroadcast(i);
	}

	/**
	 * Android 13 (TIRAMISU) and later take an export flag; RECEIVER_NOT_EXPORTED limits the
	 * receiver to broadcasts from this app. Older versions use the plain call.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			context.registerReceiver(receiver, filter);
	}

	/**
	 * Registers only when broadcasts are on. A registration failure is ignored, in which case no
	 * broadcast result will reach the listener.
	 */
	private void registerResponseReceiver()
	{
		if(broadcastEnabled)
		{
			responseReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					onResponseReceived();
				}
			};
			try {
				registerAppReceiver(responseReceiver, new IntentFilter("NOTIFICATION_sendMSResponseListener"));
			} catch (Exception e) {
				//do nothing
			}
		}

	}

	/**
	 * Failures are ignored, so calling it again after the receiver is gone, as several delivery
	 * paths do, has no visible effect.
	 */
	private void unregisterResponseReceiver()
	{
		if(broadcastEnabled)
		{
			try {
				context.unregisterReceiver(responseReceiver);
			} catch (Exception e) {
				//do nothing
			}
		}
	}

	BroadcastReceiver responseReceiver;

	/**
	 * Runs when the response broadcast arrives. It refreshes TSI, TVR and CERTIF from AppConfig,
	 * clears the in-progress flag, drops both receivers and delivers cardSaleResponse. Unlike
	 * notifyCardSaleResult it leaves key B and the last-transaction time unchanged.
	 */
	void onResponseReceived() {
		cardSaleResponse.setTSI(AppConfig.getBankName());
		cardSaleResponse.setTVR(AppConfig.getVisaId());
		cardSaleResponse.setCertif(AppConfig.getState());

		try
		{
			// Fails when no receipt was parsed; that failure is ignored so delivery still happens.
			cardSaleResponse.getReceiptData().tsi=AppConfig.getBankName();
			cardSaleResponse.getReceiptData().tvr=AppConfig.getVisaId();
		}
		catch(Exception e)
		{
			//do nothing
		}

		AppConfig.requestInProgress = false;
		unregisterAutoReversalReceiver();
		unregisterResponseReceiver();
		responseListener.onReponseData(cardSaleResponse);
	}

	/**
	 * On the reversal broadcast, switches transactionType so ResponseRouter routes the answer to
	 * onAutoReversalResponse. It then sends a reversal built from the date, amount, stan and FO39
	 * tag that handleResult stored in cardSaleResponse, plus the reason extra.
	 */
	private void registerAutoReversalReceiver()
	{
		if(broadcastEnabled)
		{
			autoReversalReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String reversalReason = intent.getStringExtra("aOfflineDeclineTag");
					AutoReversalManager autoReversalManager = new AutoReversalManager(CardTransactionManager.this.context, new ResponseRouter());
					try
					{
						// Set before the send so that an answer arriving at once is routed
						// correctly. If sendReversal throws, the error is ignored and no result
						// reaches the listener from this path.
						transactionType = TransactionType.AUTO_REVERSAL_TRX;
						autoReversalManager.sendReversal(cardSaleResponse.getDate(), cardSaleResponse.getTrxAmount(), AppConfig.getMerchantAccNo(), cardSaleResponse.getStandId(), cardSaleResponse.getFO39Tag(), reversalReason, reversalReference);
					}
					catch(Exception e)
					{
						// do nothing
					}
				}
			};
			try {
				registerAppReceiver(autoReversalReceiver, new IntentFilter("NOTIFICAION_processAutoReversalCardSaleNotification"));
			} catch (Exception e) {
				//do nothing
			}
		}
	}

	private void unregisterAutoReversalReceiver()
	{
		if(broadcastEnabled)
		{
			try {
				context.unregisterReceiver(autoReversalReceiver);
			} catch (Exception e) {
				// do nothing
			}
		}
	}

	BroadcastReceiver autoReversalReceiver;

	/** Drops the receivers of a sale that did not go out (a start method refused it). */
	public void unregisterReceivers()
	{
		unregisterAutoReversalReceiver();
		unregisterResponseReceiver();
	}


	/**
	 * True only when cash discounting and the app package are both off, the named option is on and
	 * debitTrack2Status is positive. For example (1.5, 18, false, false, true) gives true, and
	 * either flag being on gives false. The Boolean argument from the callers is unboxed, so it
	 * must not be null.
	 */
	private boolean shouldAutoReverse(double debitTrack2Status,
			double debitTrack2FeeRate, boolean cashDiscountingEnabled,
			boolean appPackage, boolean garudaSidhuEnabled) {

		if(!cashDiscountingEnabled && !appPackage && garudaSidhuEnabled && debitTrack2Status > 0)
			return true;

		return false;
	}
}
