/*
 * Builds an XML login request, sends it through the inherited gateway sender, and turns the reply
 * into a LoginResponseData that is handed to the listener on the main thread. sendLogin encrypts
 * the password, the version and a device-info block before calling send. handleResult then runs
 * the reply through three steps in order: storeTxMessage checks for a plain failure and decrypts
 * the reply, parseResponseXml reads the fields inside the zz element, and sendTimeout decides
 * between success and a server failure message. All three steps share the parsedValues map, and
 * the brand field set by sendLogin later changes how one reply field is read.
 */
package com.mivanor.wisepad.sdk.manager.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Xml;

import com.mivanor.sdk.network.GatewaySender;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.exception.LoginException;
import com.mivanor.wisepad.sdk.exception.ResponseException;
import com.mivanor.wisepad.sdk.exception.ValidationException;
import com.mivanor.wisepad.sdk.exception.WisepadTransactionException;
import com.mivanor.wisepad.sdk.data.AppConfig;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.LoginResponseData;
import com.mivanor.wisepad.sdk.dialog.WisepadUtils;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class LoginRequest extends GatewaySender {
	
	private MSWisepadControllerResponseListener responseListener = null;
	private Context context = null;
	/**
	 * Holds the decrypted reply under "TxMessage" and then, once cleared, each zz field by tag
	 * name; sendTimeout and the success branch of handleResult read it.
	 */
	private HashMap<String, String> parsedValues = new HashMap<String, String>();
	/**
	 * Overwritten by sendLogin with its pincode1 argument and read only when building a successful
	 * response.
	 */
	private String brand = "mswipe";

	public LoginRequest(Context context, MSWisepadControllerResponseListener responseListener) {
		super(context);
		this.context = context;
		this.responseListener = responseListener;
		
	}
	
	/**
	 * The request is sent only when every step succeeds; any failure while building or sending
	 * reaches the caller as a WisepadTransactionException with code 104. The reply does not return
	 * here but arrives later through handleResult.
	 */
	public void sendLogin(String userPassword, String userId, 
			String pincode1, boolean usePinLogin, MSWisepadController.NETWORK_SOURCE networkSource) throws LoginException, Exception {
		// Set before the listener check, so brand changes even when the call is rejected.
		brand = pincode1;
		if(responseListener == null) {
			throw new ValidationException(WisepadUtils.getErrorMessage(context, 20002),
					101, WisepadUtils.getErrorMessage(context, 20001));
		}
		
		// Sits outside the try block, so what this call throws reaches the caller unwrapped, as
		// does the ValidationException above.
		WisepadUtils.verifyNetworkSource(context, networkSource);

		try {
			AppConfig.userId = userId;
			StringBuffer deviceInfo = new StringBuffer();
			deviceInfo.append("<zz><a>" + userId + "</a>");
			deviceInfo.append("<b>" + AppConfig.imeiNo + "</b>");
			
			// A PIN login sends only the user id and the IMEI inside zz; the platform, OS string
			// and push key are added only for password logins.
			if(!usePinLogin) {
				String osPlatform = AppPreferences.getLegacyUrl()+"("+"3.4.2"+")";
				deviceInfo.append("<c>Android</c>");
				deviceInfo.append("<d>" + osPlatform + "</d>");
				SharedPreferences prefs = context.getSharedPreferences("mswipeprefrences", 0);
				String gcmRegistrationKey = prefs.getString("GCMRegistrationId", "");
				// Both branches write an e element, so the server always receives the tag; it is
				// empty when no key was saved.
				if(gcmRegistrationKey.length() != 0) {
					deviceInfo.append("<e>" + gcmRegistrationKey + "</e>");// PUSH NOTIFICATION KEY
				} else {
					deviceInfo.append("<e>" + "" + "</e>");// PUSH NOTIFICATION KEY
				}
			}
			
			deviceInfo.append("</zz>");
			
			StringBuffer requestBuffer = new StringBuffer();
			requestBuffer.append("<d act=\"wm24\"><a>");//Login
			requestBuffer.append("<b>" + WisepadUtils.encrypt(userPassword) + "</b>");
			requestBuffer.append("<c>" + WisepadUtils.encrypt(AppPreferences.getVersion()) + "</c>");
			// The extra encrypted d element is sent only for password logins, matching the device
			// fields added above.
			if(!usePinLogin) {
				requestBuffer.append("<d>" + WisepadUtils.encrypt("Y") + "</d>");
			}
			
			requestBuffer.append("</a>");
			// The device block is encrypted with the context-aware method, unlike the password and
			// version, which use the plain encrypt.
			requestBuffer.append("<b><c>"+WisepadUtils.encryptWithContext(deviceInfo.toString(), context)+"</c></b>");
			requestBuffer.append("</d>");
		
			send(requestBuffer.toString());
		}catch(Exception ex) {
			ex.printStackTrace();
			
			StringWriter errors = new StringWriter();
            ex.printStackTrace(new PrintWriter(errors));
			WisepadTransactionException exceptions = new WisepadTransactionException(WisepadUtils.getErrorMessage(context,
					20004), 104,
					WisepadUtils.getErrorMessage(context, 20001));
			exceptions.setErrorTrace(errors.toString());
			
			throw exceptions;
		}
	}
	
	@Override
	public void handleResult(final String requestUrl, String result, String errorCode) {
		String errorNumber = "0";
		String errorMessage = "";
		// A transport error code is kept as the error number but only reaches the listener when
		// result ends up non-empty.
		if(errorCode != null && errorCode.length() > 0) {
			errorNumber = errorCode;
			errorMessage = WisepadUtils.getErrorMessage(context, 20037);
		}
		if(result.length() == 0) {
			try {
				// Cleared before each step so values from an earlier login, or the TxMessage
				// entry, are not mistaken for reply fields; sendTimeout depends on this when it
				// counts map entries.
				parsedValues.clear();
				// The requestUrl argument is what gets checked and decrypted as the reply text
				// here.
				result = storeTxMessage(requestUrl);
				if(result.length() == 0) {
					result = parsedValues.get("TxMessage");
					if(result == null) {
						throw new ResponseException(WisepadUtils.getErrorMessage(context,
								20005), 103, 
								WisepadUtils.getErrorMessage(context, 20001));
					}
					parsedValues.clear();
					result = parseResponseXml(result);
					if(result.length() == 0) {
						// Returns an empty string on success; a non-empty return is the server's
						// own failure message and is rethrown so the catch blocks below turn it
						// into the failure text.
						result = sendTimeout();
						if(result.length() > 0) {
							//Server has responded back with failure...
							throw new ResponseException(result, 100, 
									WisepadUtils.getErrorMessage(context, 20001));
						}
					}
				}
			}catch(ResponseException respnx) {
				errorNumber = respnx.getErrorNo()+"";
				errorMessage = respnx.getErrorCode();
				result = respnx.getMessage();
			}catch(WisepadTransactionException respnx) {
				errorNumber = respnx.getErrorNo()+"";
				errorMessage = respnx.getErrorCode();
				result = respnx.getMessage();
			}catch(Exception ex) {
				errorMessage = WisepadUtils.getErrorMessage(context, 20009);
				result = WisepadUtils.getErrorMessage(context, 20010);
				errorNumber = "101";
			}
		}
		// The handler is bound to the main looper so the listener runs on the UI thread, whatever
		// thread delivers this result.
		Handler handler = new Handler(context.getMainLooper());
		final LoginResponseData loginData = new LoginResponseData();
		if(result.length() > 0) {
			loginData.setResponseStatus(false);
			try {
				// A failure text such as "Invalid~X1" becomes the reason "Invalid", and "X1" is
				// decrypted into the OTP; if decryption fails, the OTP stays unset but the reason
				// is kept.
				String[] data = result.split("\\~");
				result = data[0];
				if(data.length >= 2) {
					loginData.setOTP(WisepadUtils.decrypt(data[1]));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			loginData.setResponseFailureReason(result);
			try {
				if(errorNumber != null && errorNumber.length() > 0) {
					// A non-numeric error number throws here and skips setErrorCode, so the error
					// code is then left unset as well.
					loginData.setErrorNo(Integer.parseInt(errorNumber));
				}
				loginData.setErrorCode(errorMessage);
			}catch(Exception ex) {
			}
		} else {
			// Missing keys fall back to empty strings or false. Boolean.valueOf gives true only
			// for "true", ignoring case, so any other text reads as false.
			loginData.setResponseStatus(true);
			String firstTimePassword = parsedValues.get("b") == null ? "" : parsedValues.get("b");
			
			if(firstTimePassword != null && firstTimePassword.equalsIgnoreCase("true")) {
				loginData.setFirstTimePasswordChanged(true);
			}
			loginData.setImeiNo(AppConfig.imeiNo);
			loginData.setFirstName(parsedValues.get("c") == null ? "" : parsedValues.get("c"));
			loginData.setReferenceId(parsedValues.get("e") == null ? "" : parsedValues.get("e"));
			loginData.setSessionTokeniser(parsedValues.get("j") == null ? "" : parsedValues.get("j"));
			loginData.setCurrency(parsedValues.get("i") == null ? "" : parsedValues.get("i"));
			loginData.setReceiptRequired(Boolean.valueOf(parsedValues.get("g") == null ? "false" : parsedValues.get("g")));
			loginData.setCashSaleEnabled(Boolean.valueOf(parsedValues.get("h") == null ? "false" : parsedValues.get("h")));
			loginData.setPreauthEnabled(Boolean.valueOf(parsedValues.get("k") == null ? "false" : parsedValues.get("k")));
			loginData.setRefundEnabled(Boolean.valueOf(parsedValues.get("l") == null ? "false" : parsedValues.get("l")));
			loginData.setSaleWithCashEnabled(Boolean.valueOf(parsedValues.get("m") == null ? "false" : parsedValues.get("m")));
			loginData.setEmiEnabled(Boolean.valueOf(parsedValues.get("n") == null ? "false" : parsedValues.get("n")));
			loginData.setVoidEnabled(Boolean.valueOf(parsedValues.get("r") == null ? "false" : parsedValues.get("r")));

			String tipsRequired = parsedValues.get("f") == null ? "" : parsedValues.get("f");

			if(tipsRequired != null && tipsRequired.equalsIgnoreCase("true")) {
				loginData.setTipsRequired(true);
			}
			
			String convenience = "0.0";
			if(parsedValues.get("p") != null) {
				convenience = parsedValues.get("p");
			}
			
			String serviceTaxData = "0.0";
			if(parsedValues.get("q") != null) {
				serviceTaxData = parsedValues.get("q");
			}
			
			Boolean convenienceserviceEnabled = false;
			float conveniencefee = 0;
			float servicetax = 0;
			// Fee and tax are parsed only when tips are required. For example, f="true", p="2.5"
			// and q="x" give a fee of 2.5, but the failed tax parse turns the fee flag back to
			// false and sets the tax to 0.
			if(loginData.isTipsRequired()) {
				try {
					conveniencefee = Float.parseFloat(convenience);
					convenienceserviceEnabled = (conveniencefee > 0 ? true : false);
				}catch(Exception ex) {
					conveniencefee = 0;
					ex.printStackTrace();
				}
				try {
					servicetax = Float.parseFloat(serviceTaxData);
				}catch(Exception ex) {
					convenienceserviceEnabled = false;
					servicetax = 0;
					ex.printStackTrace();
				}
			}
			
			loginData.setConveniencePercentage(conveniencefee);
			loginData.setServiceTax(servicetax);
			loginData.setConvenienceFeesEnabled(convenienceserviceEnabled);

			loginData.setMerchantName(parsedValues.get("s") == null ? "" : parsedValues.get("s").trim());
			loginData.setMID(parsedValues.get("t") == null ? "" : parsedValues.get("t").trim());
			loginData.setTID(parsedValues.get("u") == null ? "" : parsedValues.get("u").trim());
			loginData.setMerchantAddress(parsedValues.get("v") == null ? "" : parsedValues.get("v").trim());
			loginData.setMerchantAccNo(parsedValues.get("w") == null ? "" : parsedValues.get("w").trim());
			String cashAtPosDara = parsedValues.get("x") == null ? "" : parsedValues.get("x");
			// Card ids are set only when exactly four parts result: "1|2|3|4" fills all four,
			// while "" gives one part and "1|2||" gives two, because split drops trailing empty
			// strings, so nothing is set.
			String[] cashDetails = cashAtPosDara.split("\\|");
			
			if(cashDetails.length == 4) {
				loginData.setVisaId(cashDetails[0]);
				loginData.setMasterId(cashDetails[1]);
				loginData.setNpciId(cashDetails[2]);
				loginData.setAmexId(cashDetails[3]);
			}

			loginData.setMCC(parsedValues.get("y") == null ? "" : parsedValues.get("y").trim());
			loginData.setCity(parsedValues.get("z") == null ? "" : parsedValues.get("z").trim());
			loginData.setCAATEnabled(Boolean.valueOf(parsedValues.get("af") == null ? "false" : parsedValues.get("af")));
			loginData.setState(parsedValues.get("aa") == null? "" : parsedValues.get("aa").trim());
			String securityLevel = parsedValues.get("ab") == null ? "" : parsedValues.get("ab").trim();

			// Unlike the other text fields, the dealer values default to "0" rather than an empty
			// string.
			String dealerCode  = parsedValues.get("ac") ==null ? "0" : parsedValues.get("ac").trim();
			String dealerName  = parsedValues.get("ad") ==null ? "0" : parsedValues.get("ad").trim();
			String typeFinancr  = parsedValues.get("ae") ==null ? "0" : parsedValues.get("ae").trim();
			
			loginData.setPinBasedLogin(Boolean.valueOf(parsedValues.get("ag") == null? "false" : parsedValues.get("ag")));
			loginData.setAdminUser(Boolean.valueOf(parsedValues.get("ai") == null ? "false" : parsedValues.get("ai")));
			
			loginData.setmDealerCode(dealerCode);
			loginData.setmDealerName(dealerName);
			loginData.setmTypeFinancing(typeFinancr);
			
			// Key ab is decrypted into the OTP only when it is non-blank; a decryption failure is
			// logged and leaves the OTP unset without failing the login.
			try {
				if(securityLevel.trim().length() > 0) {
					loginData.setOTP(WisepadUtils.decrypt(securityLevel));
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			loginData.setMerchantBankName(parsedValues.get("aj") == null ? "" : parsedValues.get("aj").trim());
			loginData.setPostalCode(parsedValues.get("ak") == null ? "" : parsedValues.get("ak").trim());
	
			loginData.setGroupLoginUser(Boolean.valueOf(parsedValues.get("al") == null? "false" : parsedValues.get("al")));
			
			loginData.setPinBypass(Boolean.valueOf(parsedValues.get("ah") == null ? "false" : parsedValues.get("ah")));
			// The brand from sendLogin decides how am is read: for the brand compared here it
			// becomes the product code, and for any other brand only its presence matters, setting
			// the G2 user flag when it holds non-blank text.
			if(brand.equalsIgnoreCase("bajaj")){
				loginData.setmBusinessProductCode(parsedValues.get("am") == null ? "" : parsedValues.get("am"));
			}else{
				if(parsedValues.get("am")!= null && parsedValues.get("am").toString().trim().length() != 0){
					loginData.setG2User(true);
				}else{
					loginData.setG2User(Boolean.valueOf("false"));
				}			
			}	
			
			loginData.setMvisaEnabled(Boolean.valueOf(parsedValues.get("an") == null? "false" : parsedValues.get("an")));
			loginData.setWalletDetails(parsedValues.get("as") == null? "" : parsedValues.get("as").trim());
			loginData.setMChargeEnabled(Boolean.valueOf(parsedValues.get("av") == null ? "false" : parsedValues.get("av")));	
			loginData.setMCardEnabled(Boolean.valueOf(parsedValues.get("aw") == null ? "false" : parsedValues.get("aw")));	
			loginData.setIFSCCode(parsedValues.get("ax") == null ? "" : parsedValues.get("ax").trim());
			loginData.setBankAccountNumber(parsedValues.get("ay") == null ? "" : parsedValues.get("ay").trim());
			loginData.setCountryCode(parsedValues.get("az") == null ? "" : parsedValues.get("az").trim());
			loginData.setSodexoEnabled(Boolean.valueOf(parsedValues.get("ba") == null ? "false" : parsedValues.get("ba")));
			loginData.setVirtualPaymentAdd(parsedValues.get("bb") == null ? "" : parsedValues.get("bb").trim());
			
		}	
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// Clearing the in-progress flag and stamping the login time on the main thread
				// keeps them in step with the callback.
				AppConfig.requestInProgress = false;
				AppConfig.lastLoginTime = System.currentTimeMillis();
				responseListener.onReponseData(loginData);
			}
		});
	}

	/**
	 * Needs the zz marker plus at least one field in parsedValues. Key a equal to "false" returns
	 * the message in j, or throws code 103 if j is empty; any other non-empty a means success. A
	 * missing or empty a also throws 103.
	 */
	protected String sendTimeout() throws Exception {
		if(parsedValues.get("zz") != null && parsedValues.size() > 1) {
			String loginSuccess = parsedValues.get("a");
			if(loginSuccess != null && loginSuccess.length() > 0) {
				if(loginSuccess.equalsIgnoreCase("false")) {
					String message = parsedValues.get("j");
					if(message != null && message.length() > 0) {
						return message;
					}
					throw new ResponseException(WisepadUtils.getErrorMessage(context,
							20005), 103,
							WisepadUtils.getErrorMessage(context, 20001));
				}
				return "";
			}
		}
		throw new ResponseException(WisepadUtils.getErrorMessage(context,
				20005), 
				103, WisepadUtils.getErrorMessage(context, 20001));
	}

	/**
	 * When the reply starts with "false" (any case), the text after the sixth character becomes a
	 * ResponseException with code 100: "false:Bad login" gives "Bad login". Otherwise the whole
	 * reply is decrypted and stored under TxMessage, and a decryption failure becomes code 102.
	 * The return value is always empty; results travel through parsedValues or exceptions.
	 */
	protected String storeTxMessage(final String result) throws Exception {
		String message = "";
		try {
			StringBuffer testMessage = new StringBuffer();
			String encryptionCheckChars = "";
			int charCount = 0;
			// Replies shorter than five characters skip the prefix test entirely and go straight
			// to decryption.
			while(charCount < 5 && (result.length() >= 5)) {
				testMessage.append(result.charAt(charCount++));
			}
			encryptionCheckChars = testMessage.toString();
			if(encryptionCheckChars.equalsIgnoreCase("false")) {
				message = result.substring(6);
				throw new ResponseException(message, 
						100, 
						WisepadUtils.getErrorMessage(context, 20001));
			}
			try {
				message = WisepadUtils.decryptWithContext(result,context);
			}catch(Exception ex) {
				ex.printStackTrace();
				StringWriter errors = new StringWriter();
		        ex.printStackTrace(new PrintWriter(errors));
		        WisepadTransactionException exceptions = new WisepadTransactionException(WisepadUtils.getErrorMessage(context,
						20003),
						102,
						WisepadUtils.getErrorMessage(context, 20001));
				exceptions.setErrorTrace(errors.toString());
				
				throw exceptions;
			}
			// A null from decryption is stored as an empty string so TxMessage is present;
			// handleResult treats a missing entry as error 103.
			if(message == null) {
				message = "";
			}
			parsedValues.put("TxMessage", message);
		}catch(ResponseException trnx) {
			trnx.printStackTrace();
			StringWriter errors = new StringWriter();
	        trnx.printStackTrace(new PrintWriter(errors));
	        trnx.setErrorTrace(errors.toString());
			throw trnx;
		}catch(Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		return "";
	}
	
	/**
	 * Stores the direct children of the first zz element as tag-to-text pairs, with empty text for
	 * empty elements, and ignores everything after that zz closes. For example,
	 * "<zz><a>true</a><b/></zz>" yields zz="", a="true", b="". The return value is always empty.
	 */
	protected String parseResponseXml(final String parse) throws Exception {
		String currentTag = "";
		String name = "";
		int depth;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(parse));
			int eventType = XmlPullParser.START_TAG;
			depth = 0;
		    while (eventType != XmlPullParser.END_DOCUMENT) {
		    	eventType = parser.next();
		    	if(eventType == XmlPullParser.START_TAG) {
		    			currentTag = "";
		    			String xmlTag = "";
		    			currentTag = parser.getName().toString();
						// This check runs before the zz test below, so the opening zz tag itself
						// is not stored as a field. Only the event right after a child's start tag
						// is read as its value, and that event is not examined again by the loop.
						if(depth == 1) {
							eventType = parser.next();
							if(eventType == XmlPullParser.TEXT) {
								name = parser.getText();
								if(name == null) {
									name = "";
								}
								parsedValues.put(currentTag, name);
							} else if(eventType == XmlPullParser.END_TAG) {
								name = "";
								parsedValues.put(currentTag, name);
							}
						}
						// A nested zz raises depth above 1, so fields inside it are not stored
						// until its matching end tag lowers depth again.
						if(depth > 0) {
							xmlTag = currentTag.trim();
							if(xmlTag.equalsIgnoreCase("zz")) {
								depth++;
							}
						}
						if(depth == 0) {
							xmlTag = currentTag.trim();
							if(xmlTag.equalsIgnoreCase("zz")) {
								depth++;
								parsedValues.put("zz", "");
							}
						}
		    		} else if(eventType == XmlPullParser.END_TAG) {
		    			currentTag = parser.getName().toString();
						if(depth == 1) {
							if(currentTag.trim().equalsIgnoreCase("zz")) {
								// Setting depth to -1 makes every later branch fail, so nothing
								// after the first zz is stored.
								depth = -1;//Do not process anymore data
							}
						}
						if(depth > 1) {
							if(currentTag.trim().equalsIgnoreCase("zz")) {
								depth--;
							}
						}
	            }
		    }
		}catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return "";
	}
}
