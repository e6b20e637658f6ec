/*
 * Gathers static helpers the SDK shares: network-identifier checks, codec-based string encryption,
 * view id generation, localized status messages and styled dialog builders. verifyNetworkSource
 * reads an identifier through getNetworkId and, when one is found, stores it in
 * AppConfig.merchantAccNo. For APP and APK_KIT builds it falls back from SIM to WIFI to EHTERNET
 * before failing. Every encrypt, decrypt, encode and decode wrapper funnels into crypt, which
 * picks one of three codecs by number. The dialog builders inflate SDK layouts, apply AppConfig
 * typefaces and wire dismissal per DIALOG_TYPE; buildCustomDialog shows its dialog itself, while
 * createAppDialog and createApplicationDialog return it unshown.
 */
package com.mivanor.wisepad.sdk.dialog;

import android.accounts.NetworkErrorException;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanor.wisepad.sdk.MSWisepadController.NETWORK_SOURCE;
import com.mivanor.wisepad.sdk.R;
import com.mivanor.wisepad.sdk.data.AppConfig;
import com.mivanor.wisepad.sdk.data.AppConfig.AppType;
import com.mivanor.wisepad.sdk.manager.codec.Codec;
import com.mivanor.wisepad.sdk.manager.codec.CodecFactory;
import com.mivanor.wisepad.sdk.manager.codec.scheme.ChainedCodec;
import com.mivanor.wisepad.sdk.manager.codec.scheme.PrefixCodec;
import com.mivanor.wisepad.sdk.manager.codec.scheme.ShuffleCodec;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds only static members; the view id counter is the one piece of shared state.
 */
public class WisepadUtils {
	
	/**
	 * Next id handed out by newViewId below API 17; it starts at 1 so ids stay positive, and
	 * AtomicInteger lets concurrent callers each get a distinct value.
	 */
	private static final AtomicInteger viewIdCounter = new AtomicInteger(1);

	/**
	 * Succeeds only when a non-empty identifier is found for the given source or one of its
	 * fallbacks, and that value becomes AppConfig.merchantAccNo. Any failure, including the
	 * NetworkErrorExceptions thrown below, leaves through the catch as a new NetworkErrorException
	 * carrying the same message.
	 */
	public static void verifyNetworkSource(Context context, NETWORK_SOURCE networkSource) throws NetworkErrorException {
		
		try {
			
			String networkId = getNetworkId(context, networkSource);
			
			// Empty means getNetworkId found nothing, or found a value made of leading zeros.
			if(networkId.length() == 0) {
				
				if(networkSource == NETWORK_SOURCE.SIM) {

					AppType appType = AppConfig.appType;
					
					// For APP and APK_KIT builds a missing SIM id is not an error: the WIFI id is
					// tried next, and that call falls back to EHTERNET. SIM, then WIFI, then eth0
					// are tried in that order.
					if(appType == AppType.APP || appType == AppType.APK_KIT) {

						verifyNetworkSource(context, NETWORK_SOURCE.WIFI);
						
					} else {
						
						throw new NetworkErrorException("unknown network source identified, please make sure to add the proper permissions in  android manifest file.");
						
					}
					
				} else if(networkSource == NETWORK_SOURCE.WIFI) {

					AppType appType = AppConfig.appType;
					
					// Second step of the fallback chain, used for the same two build types.
					if(appType == AppType.APP || appType == AppType.APK_KIT) {

						verifyNetworkSource(context, NETWORK_SOURCE.EHTERNET);
						
					} else {
						
						// Other build types get a message chosen by whether WiFi is switched on:
						// enabled with no id points at permissions, disabled points at the radio
						// being off.
						WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

						if(wifiManager.isWifiEnabled()) {
							
							throw new  NetworkErrorException("error identifying WIFI soruce, please use the proper permission in manifest file.");
							
						} else {
							
							throw new  NetworkErrorException("error identifying WIFI soruce, please make sure if WIFI exists or turned on mobile device.");
							
						}
						
					}
					
				} else if(networkSource == NETWORK_SOURCE.EHTERNET) {
					
					// End of every fallback chain: an empty eth0 id always fails.
					throw new  NetworkErrorException("error identifying Ethernet source, please make sure if ethernet adapter exists on mobile device or use the proper permission in manifest file.");
					
				} else {
					
					throw new  NetworkErrorException("unknown network source identified, please make sure to add the proper permissions in  android manifest file.");					
					
				}
				
			} else {
				
				// Only reached with a non-empty id; when a recursive fallback call succeeds, it
				// sets this same field from the fallback source.
				AppConfig.merchantAccNo = networkId;
				
			}
			
		} catch (Exception exp) {

			// Printing and rewrapping means the caller sees only NetworkErrorException with the
			// original message, whatever was thrown inside, unchecked exceptions included.
			exp.printStackTrace();
			
			throw new NetworkErrorException(exp.getMessage());
			
		}
		
	}
	
	/**
	 * Maps the source to a DeviceIdentity lookup: WIFI and SIM have their own readers, and
	 * EHTERNET reads the eth0 interface. Any other source leaves the id null, which comes back as
	 * an empty string.
	 */
	public static String getNetworkId(Context context, NETWORK_SOURCE networkSource) throws Exception {

		String networkId = null;

		try {

			if(networkSource == NETWORK_SOURCE.WIFI) {

				networkId = DeviceIdentity.getWifiId(context);

			} else if(networkSource == NETWORK_SOURCE.SIM) {

				networkId = DeviceIdentity.getSimId(context);

			} else if(networkSource == NETWORK_SOURCE.EHTERNET) {

				networkId = DeviceIdentity.getInterfaceId("eth0");

			}

		} catch (Exception exp) {

			// Lookup exceptions reach the caller unchanged; verifyNetworkSource is what converts
			// them.
			throw exp;

		}

		// an identifier made of leading zeros is treated as unavailable
		return networkId == null ? "" : (networkId.startsWith("0000000000000") ?  "" : networkId);

	}
	
	// encType selects the codec (1, 2 or 3); cryptType 1 encrypts, any other value decrypts
	public static String crypt(String data, int encType, int cryptType) throws Exception {

		// Each call works on a fresh codec that CodecFactory copies from a new scheme instance.
		// Example: encrypt(data) is crypt(data, 1, 1) and reaches PrefixCodec.encrypt, while
		// decryptWithContext(data, ctx) is crypt(data, 2, 0) and reaches ShuffleCodec.decrypt.
		Codec codec = null;

		if(encType == 1) {
			
			codec = CodecFactory.getInstance().cloneCodec(new PrefixCodec());
			
		} else if(encType == 2) {
			
			codec = CodecFactory.getInstance().cloneCodec(new ShuffleCodec());
			
		} else if(encType == 3) {
			
			codec = CodecFactory.getInstance().cloneCodec(new ChainedCodec());
			
		}

		if(cryptType == 1) {
			
			return codec.encrypt(data);
			
		}

		// Any cryptType other than 1 lands here, so 0 and every other value decrypt.
		return codec.decrypt(data, new byte[1]);

	}
	
	/**
	 * Scheme 1 pair: text from encrypt is read back by decrypt(String), which uses the same codec
	 * number.
	 */
	public static String encrypt(String data) throws Exception {

		return crypt(data, 1, 1);
		
	}
	
	/**
	 * Scheme 2 pair: text from encryptWithContext is read back by decryptWithContext or
	 * decrypt(String, Context), not by decrypt(String), which uses scheme 1.
	 */
	public static String encryptWithContext(String data, Context context) throws Exception {

		return crypt(data, 2, 1);
		
	}
	
	public static String decryptWithContext(String data, Context context) throws Exception {
	
		return crypt(data, 2, 0);
		
	}

	public static String decrypt(String data) throws Exception {

		return crypt(data, 1, 0);

	}
	
	// names the request classes use for the same codec calls: encode* codes a value, decode*/decrypt(.., ctx) reads one
	public static String encode(String data) throws Exception { return crypt(data, 1, 1); }

	/**
	 * encode and encodeValue give the same output as encrypt(String).
	 */
	public static String encodeValue(String data) throws Exception { return crypt(data, 1, 1); }

	/**
	 * encrypt(String, Context), encodePayload and encryptRequest are interchangeable with
	 * encryptWithContext; decrypt(String, Context) and decodePayload are interchangeable with
	 * decryptWithContext.
	 */
	public static String encrypt(String data, Context context) throws Exception { return crypt(data, 2, 1); }

	public static String encodePayload(String data, Context context) throws Exception { return crypt(data, 2, 1); }

	public static String encryptRequest(String data, Context context) throws Exception { return crypt(data, 2, 1); }

	public static String decrypt(String data, Context context) throws Exception { return crypt(data, 2, 0); }

	public static String decodePayload(String data, Context context) throws Exception { return crypt(data, 2, 0); }

	/**
	 * Same lookup as getErrorMessage, including the empty string for unlisted codes.
	 */
	public static String getString(Context context, int status) { return getErrorMessage(context, status); }

	/**
	 * Same checks as verifyNetworkSource, with the same side effect on AppConfig.merchantAccNo.
	 */
	public static void setNetworkSource(Context context, NETWORK_SOURCE networkSource) throws NetworkErrorException { verifyNetworkSource(context, networkSource); }

	public static int newViewId() {
		
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			
			// View.generateViewId() is not available below API 17, ids wrap around within 0x00FFFFFF
			for (;;) {
				int result = viewIdCounter.get();
				int newValue = result + 1;
				// Example: with the counter at 0x00FFFFFF, newValue becomes 0x01000000 and is
				// reset to 1. The call returns 0x00FFFFFF, and the next call returns 1.
				if (newValue > 0x00FFFFFF) {
					newValue = 1;
				}
				// Compare-and-set retry: if another thread moved the counter between get and set,
				// the loop rereads and tries again, so two callers never receive the same value.
				if (viewIdCounter.compareAndSet(result, newValue)) {
					return result;
				}
			}
			
		} else {
			
			// From API 17 the platform generator is used instead, so viewIdCounter does not
			// advance on those devices.
			return View.generateViewId();
			
		}
		
	}
	
	/**
	 * Returns the text for a status code in English, or in the alternative language when the
	 * stored language setting is anything other than "en".
	 */
	public static String getErrorMessage(Context context, int status) {
		
		String errorMsg = "";
		
		String language = "en"; //assume the application language is english
		
		try {

			// Reads the language from the SDK's private preferences file (mode 0). If reading
			// throws, for example with a null context, the empty catch keeps the English default.
			language = context.getSharedPreferences("mswipeprefrences", 0).getString("language", "en");

		} catch(Exception e) {
			
		}
		
		try {
			
			// Each case picks the English text only when language equals "en" ignoring case, so
			// any other stored value selects the second string. Unlisted codes, for example 0 or
			// 20041, leave errorMsg empty.
			switch (status) {
			case 20001:
				// Codes 20001, 20009, 20012, 20019, 20026, 20028 and 20037 return a short token
				// rather than a sentence.
				errorMsg = language.equalsIgnoreCase("en") ?  "msgw" : "MSGW";
				break;
				
			case 20002:
				errorMsg = language.equalsIgnoreCase("en") ?  "invalid mswipe listener handler." : "\u0905\u0935\u0948\u0927 \u0915\u0921\u093c\u0940 \u091a\u094b\u091f \u0936\u094d\u0930\u094b\u0924\u093e \u0939\u0948\u0902\u0921\u0932\u0930\u0964";
				break;
				
			case 20003:
				errorMsg = language.equalsIgnoreCase("en") ?  "data decryption error." : "डेटा डिक्रिप्शन गलती";
				break;

			case 20004:
				errorMsg = language.equalsIgnoreCase("en") ?  "data encryption error." : "डेटा एन्क्रिप्शन गलती";
				break;
				
			case 20005:
				errorMsg = language.equalsIgnoreCase("en") ?  "invalid response from the mswipe server, please try  again." : "mswipe सर्वर से अमान्य प्रतिक्रिया, पुन: प्रयास करें।";
				break;
				
			case 20006:
				errorMsg = language.equalsIgnoreCase("en") ?  "multiple request exceeds." : "कई अनुरोध से अधिक";
				break;
				
			case 20007:
				errorMsg = language.equalsIgnoreCase("en") ?  "invalid session tokenizer." : "अवैध सत्र tokenizer।";
				break;

			case 20008:
				errorMsg = language.equalsIgnoreCase("en") ?  "duplicate transactions exceeds, please execute the transaction by using the card again." : "डुप्लीकेट लेनदेन से अधिक है, तो कृपया कार्ड का उपयोग करके फिर से लेनदेन निष्पादित।";
				break;
				
			case 20009:
				errorMsg = language.equalsIgnoreCase("en") ?  "msln" : "MSLN";
				break;
				
			case 20010:
				errorMsg = language.equalsIgnoreCase("en") ?  "unable to login, please try again." : "लॉग इन करने में असमर्थ, कृपया पुनः प्रयास करें";
				break;
				
			case 20011:
				errorMsg = language.equalsIgnoreCase("en") ?  "error processing your change password request." : "आपके पासवर्ड बदलें अनुरोध संसाधित करने में त्रुटि।";
				break;
				
			case 20012:
				errorMsg = language.equalsIgnoreCase("en") ?  "mscs" : "MSCS";
				break;
				
			case 20013:
				errorMsg = language.equalsIgnoreCase("en") ?  "Invalid Invoice No." : "अवैध चालान नं";
				break;
				
			case 20014:
				errorMsg = language.equalsIgnoreCase("en") ?  "invalid reference id." : "अवैध संदर्भ आईडी।";
				break;
				
			case 20015:
				errorMsg = language.equalsIgnoreCase("en") ?  "transaction has been auto reversed." : "लेनदेन ऑटो उलट दिया गया है।";
				break;
				
			case 20016:
				errorMsg = language.equalsIgnoreCase("en") ?  "error in processing card sale." : "प्रसंस्करण कार्ड बिक्री में त्रुटि।";
				break;
				
			case 20017:
				errorMsg = language.equalsIgnoreCase("en") ?  "invalid mswipe device controller handler." : "अवैध mswipe डिवाइस नियंत्रक हैंडलर";
				break;
				
			case 20018:
				errorMsg = language.equalsIgnoreCase("en") ?  "invalid mswipe controller handler." : "अवैध mswipe नियंत्रक हैंडलर";
				break;
				
			case 20019:
				errorMsg = language.equalsIgnoreCase("en") ?  "mscssg" : "mscssg";
				break;
				
			case 20020:
				errorMsg = language.equalsIgnoreCase("en") ?  "error in uploading the receipt to mswipe server." : "सर्वर mswipe को प्राप्ति अपलोड करने में त्रुटि";
				break;
				
			case 20021:
				errorMsg = language.equalsIgnoreCase("en") ?  "receipt successfully uploaded." : "रसीद सफलतापूर्वक अपलोड";
				break;
				
			case 20022:
				errorMsg = language.equalsIgnoreCase("en") ?  "unable to uploaded receipt to mswipe server." : "mswipe सर्वर से रसीद अपलोड करने में असमर्थ है।";
				break;

			case 20023:
				errorMsg = language.equalsIgnoreCase("en") ?  "error in processing the void sale request." : "शून्य बिक्री अनुरोध संसाधित करने में त्रुटि।";
				break;
				
			case 20024:
				errorMsg = language.equalsIgnoreCase("en") ?  "error in processing the preAuth sale request." : "पूर्वप्राधिकार बिक्री अनुरोध संसाधित करने में त्रुटि।";
				break;
				
			case 20025:
				errorMsg = language.equalsIgnoreCase("en") ?  "error in processing the refund sale request." : "वापसी बिक्री अनुरोध संसाधित करने में त्रुटि।";
				break;
				
			case 20026:
				errorMsg = language.equalsIgnoreCase("en") ?  "mslt" : "mslt";
				break;
				
			case 20027:
				errorMsg = language.equalsIgnoreCase("en") ?  "error in processing the last transaction request." : "पिछले लेनदेन अनुरोध संसाधित करने में त्रुटि।";
				break;
				
			case 20028:
				errorMsg = language.equalsIgnoreCase("en") ?  "msvt" : "msvt";
				break;
				
			case 20029:
				errorMsg = language.equalsIgnoreCase("en") ?  "unable to validate the order id, please try gain." : "आदेश आईडी को मान्य करने में असमर्थ है, पुन: प्रयास करें।";
				break;
				
			case 20030:
				errorMsg = language.equalsIgnoreCase("en") ?  "no preauth sale data found on the mswipe's server." : "कोई पूर्वप्राधिकार बिक्री डेटा mswipe's सर्वर पर पाया";
				break;
				
			case 20031:
				errorMsg = language.equalsIgnoreCase("en") ?  "the cash sale history was not processed successfully. please try again." : "नकद बिक्री इतिहास सफलतापूर्वक क्रियान्वित नहीं किया गया था। कृपया पुन: प्रयास करें।";
				break;

			case 20032:
				errorMsg = language.equalsIgnoreCase("en") ?  "error in processing the cash sale request." : "नकद बिक्री अनुरोध संसाधित करने में त्रुटि ।";
				break;
				
			case 20033:
				errorMsg = language.equalsIgnoreCase("en") ?  "the history was not processed successfully, please try again." : "इतिहास सफलतापूर्वक क्रियान्वित नहीं किया गया था, पुन: प्रयास करें ।";
				break;
				
			case 20034:
				errorMsg = language.equalsIgnoreCase("en") ?  "the summary was not processed successfully, please try again." : "सारांश सफलतापूर्वक क्रियान्वित नहीं किया गया था, पुन: प्रयास करें ।";
				break;
				
			case 20035:
				errorMsg = language.equalsIgnoreCase("en") ?  "no data found." : "कोई डेटा नहीं मिला।";
				break;
			
			case 20036:
				errorMsg = language.equalsIgnoreCase("en") ?  "No Cash sale history found on the Mswipe server." : "कोई नकद बिक्री इतिहास Mswipe सर्वर पर पाया";
				break;
				
			case 20037:
				errorMsg = language.equalsIgnoreCase("en") ?  "MSNW" : "MSNW";
				break;
				
			case 20038:
				errorMsg = language.equalsIgnoreCase("en") ?  "error in processing the emi sale request." : "शून्य बिक्री अनुरोध संसाधित करने में त्रुटि।";
				break;
				
			case 20039:
				errorMsg = language.equalsIgnoreCase("en") ?  "the receipt was successfully resent." : "the receipt was successfully resent.";
				break;
				
			case 20040:
				errorMsg = language.equalsIgnoreCase("en") ?  "error in processing the resend receipt request." : "error in processing the emi sale request.";
				break;
				
			case 803:
				// The 803 and 804 texts hold a %s placeholder that stays literal unless the caller
				// formats the result with the error code.
				errorMsg = language.equalsIgnoreCase("en") ?  "internet connection reset during a transaction, please check last tx status (error code %s)." : "एक सौदे के दौरान इंटरनेट कनेक्शन रीसेट, पिछले TX स्थिति की जाँच कृपया (एरर कोड %s)";
				break;

			case 804:
				errorMsg = language.equalsIgnoreCase("en") ?  "no response received after transaction post to mswipe / read timeout, please check last tx status (error code %s)." : "\u0932\u0947\u0928-\u0926\u0947\u0928 \u0915\u0947 \u092a\u0926 mswipe \u0915\u0930\u0928\u0947 \u0915\u0947 \u0932\u093f\u090f / \u092a\u0922\u093c \u092e\u0927\u094d\u092f\u093e\u0902\u0924\u0930 \u0915\u0947 \u092c\u093e\u0926 \u092a\u094d\u0930\u093e\u092a\u094d\u0924 \u0915\u094b\u0908 \u091c\u0935\u093e\u092c \u0928\u0939\u0940\u0902 \u0939\u0948, \u092a\u093f\u091b\u0932\u0947 TX \u0938\u094d\u0925\u093f\u0924\u093f \u0915\u0940 \u091c\u093e\u0901\u091a \u0915\u0943\u092a\u092f\u093e (\u090f\u0930\u0930 \u0915\u094b\u0921 %s)";
				break;
				
			}
			
		} catch (Exception e) {
			
		}
		
		// Never null: an unlisted code or a failure inside the switch yields an empty string.
		return errorMsg;
		
	}
	
	/**
	 * Builds an info dialog with only the OK button. buildCustomDialog has already shown it and
	 * made it non-cancelable, so this key listener is what lets the back key close it.
	 */
	public static void showInfoDialog(Context context, String header, String message) {
		
		Dialog customDialog = buildCustomDialog(context, header, message, DIALOG_TYPE.CUSTOM_DLG_TYPE_SHOW_DLG_INFO, context.getString(R.string.ok), context.getString(R.string.cancel));
		
		OnKeyListener keyListner = new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Acting only on an ACTION_UP that was not canceled dismisses once per press
				// instead of on both the down and up events; returning true consumes the event.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
					dialog.dismiss();
					return true;
				}
				return false;
			}
		};
		
		customDialog.setOnKeyListener(keyListner);
		
		customDialog.show();
		
	}
	
	/**
	 * Uses the SDK's ok and cancel string resources as button labels; the dialog comes back
	 * already shown.
	 */
	public static Dialog createCustomDialog(Context context, String header, String message, DIALOG_TYPE dialogType) {
	
		return buildCustomDialog(context, header, message, dialogType, context.getString(R.string.ok), context.getString(R.string.cancel));
		
	}
	
	/**
	 * Non-cancelable: neither the back key nor a touch outside closes it, so only a click listener
	 * or the caller can dismiss it. Which listeners get attached depends on dialogType, and the
	 * dialog is shown before it is returned.
	 */
	public static Dialog buildCustomDialog(Context context, String header, String message, DIALOG_TYPE dialogType, String okButtonText, String cancelButtonText) {
		
		final Dialog dialog = new Dialog(context, R.style.StyleCustomDlg_white);
		
		dialog.setContentView(R.layout.ms_customdlg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		
		AppConfig appConfig = AppConfig.getInstance();

		TextView textView = (TextView) dialog.findViewById(R.id.customdlg_sdk_TXT_title);
		textView.setText(header);
		// Title uses robotoRegular and the message uses robotoLight, both taken from the AppConfig
		// singleton.
		textView.setTypeface(appConfig.robotoRegular);

		TextView textView2 = (TextView) dialog.findViewById(R.id.customdlg_sdk_TXT_Info);
		textView2.setText(message);
		textView2.setTypeface(appConfig.robotoLight);

		final RelativeLayout yesRelativeLayout = (RelativeLayout) dialog.findViewById(R.id.customdlg_sdk_RLT_yes);
		final RelativeLayout noRelativeLayout = (RelativeLayout) dialog.findViewById(R.id.customdlg_sdk_RLT_no);
		
		final Button yesButton = (Button) dialog.findViewById(R.id.customdlg_sdk_BTN_yes);
		Button noButton = (Button) dialog.findViewById(R.id.customdlg_sdk_BTN_no);

		yesButton.setText(okButtonText);
		noButton.setText(cancelButtonText);

		// SHOW_DLG_INFO hides the no button area and its separator view, and makes the yes area
		// dismiss the dialog.
		if(dialogType == DIALOG_TYPE.CUSTOM_DLG_TYPE_SHOW_DLG_INFO) {

			((RelativeLayout) dialog.findViewById(R.id.customdlg_sdk_RLT_no)).setVisibility(View.GONE);
			dialog.findViewById(R.id.customdlg_sdk_view).setVisibility(View.GONE);

			((Button) dialog.findViewById(R.id.customdlg_sdk_BTN_yes)).setText(okButtonText);
			
			yesRelativeLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					dialog.dismiss();
					
				}
			});
			
		} else if(dialogType == DIALOG_TYPE.CUSTOM_DLG_TYPE_RETURN_DLG_INFO) {

			((RelativeLayout) dialog.findViewById(R.id.customdlg_sdk_RLT_no)).setVisibility(View.GONE);
			// RETURN_DLG_INFO hides the same parts but attaches no listener, so the caller must
			// set one on the yes area to close the dialog.
			dialog.findViewById(R.id.customdlg_sdk_view).setVisibility(View.GONE);

		} else if(dialogType == DIALOG_TYPE.CUSTOM_DLG_TYPE_RETURN_DLG_CONFIRMATION) {

			((RelativeLayout) dialog.findViewById(R.id.customdlg_sdk_RLT_no)).setVisibility(View.VISIBLE);
			
			// In CONFIRMATION only the no area dismisses; the yes area gets no listener here, so
			// the caller supplies the yes action.
			noRelativeLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

		} else if(dialogType == DIALOG_TYPE.CUSTOM_DLG_TYPE_RETURN_DLG_WITH_ACTIONS) {

			((Button) dialog.findViewById(R.id.customdlg_sdk_BTN_yes)).setCompoundDrawables(null, null, null, null);

			((Button) dialog.findViewById(R.id.customdlg_sdk_BTN_no)).setCompoundDrawables(null, null, null, null);

			((Button) dialog.findViewById(R.id.customdlg_sdk_BTN_no)).setTextSize(20);

			((RelativeLayout) dialog.findViewById(R.id.customdlg_sdk_RLT_no)).setVisibility(View.VISIBLE);
			
			// Same listener split as CONFIRMATION. This type also strips both buttons' compound
			// drawables and sets the no label to 20, in scaled pixels, the unit setTextSize(float)
			// uses.
			noRelativeLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					dialog.dismiss();
					
				}
			});

		}
		
		// Stretches the window to full width and fits its height to the content.
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		dialog.show();
		
		return dialog;
		
	}
	
	/**
	 * Returned unshown. setCancelable(true) is set, yet the key listener consumes every back key
	 * event, so back never closes it, and outside touches are off; only code can dismiss it.
	 */
	public static Dialog createAppDialog(Context context, String headerText) {

		final Dialog dialog = new Dialog(context, R.style.styleCustDlg);

		dialog.setContentView(R.layout.ms_customappdlg);
		dialog.setCanceledOnTouchOutside(false);

		dialog.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				// Returning true for both the down and up events of the back key consumes it
				// before the default cancel handling runs.
				if (keyCode == KeyEvent.KEYCODE_BACK) {

					return true;
					
				}

				return false;

			}
		});

		dialog.setCancelable(true);

		TextView textView = (TextView) dialog.findViewById(R.id.customapplicationdlg_TXT_title);

		textView.setText(headerText);

		return dialog;
	}

	/**
	 * Same back-key handling as createAppDialog, and also returned unshown. Neither button gets a
	 * listener here, so the caller must attach them before the buttons do anything.
	 */
	public static Dialog createApplicationDialog(Context context, String message, String positiveText, String negativeText) {
		
		final Dialog dialog = new Dialog(context, R.style.StyleCustomDlg_white);

		dialog.setContentView(R.layout.ms_application_cust_dialog);
		dialog.setCanceledOnTouchOutside(false);

		dialog.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_BACK) {

					return true;
				}

				return false;
			}
		});

		dialog.setCancelable(true);
		
		AppConfig appConfig = AppConfig.getInstance();
		
		TextView textView2 = (TextView) dialog.findViewById(R.id.application_customdlg_TXT_Info);
		textView2.setText(message);
		textView2.setTypeface(appConfig.robotoBold);
		
		Button yesButton = (Button) dialog.findViewById(R.id.application_customdlg_BTN_yes);
		yesButton.setText(positiveText);
		yesButton.setTypeface(appConfig.robotoRegular);
		
		Button noButton = (Button) dialog.findViewById(R.id.application_customdlg_BTN_no);
		noButton.setText(negativeText);
		noButton.setTypeface(appConfig.robotoRegular);

		// The window is set to full width here, before the caller shows the dialog.
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		return dialog;
		
	}

	/**
	 * Selects which buttons buildCustomDialog shows and which of them dismiss the dialog on their
	 * own.
	 */
	public enum DIALOG_TYPE {
		
		/**
		 * dialog with an ok button.
		 */
		CUSTOM_DLG_TYPE_SHOW_DLG_INFO,
		
		/**
		 * dialog with a single button, dismissal is left to the caller.
		 */
		CUSTOM_DLG_TYPE_RETURN_DLG_INFO,
		
		/**
		 * dialog with two buttons yes and no.
		 */
		CUSTOM_DLG_TYPE_RETURN_DLG_CONFIRMATION,
		
		/**
		 * dialog having two buttons in the form of options.
		 */
		CUSTOM_DLG_TYPE_RETURN_DLG_WITH_ACTIONS;

	}
	
}
