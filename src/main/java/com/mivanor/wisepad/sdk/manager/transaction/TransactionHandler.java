/*
 * Runs a void, refund or pre-authorisation request against the payment gateway after an OTP step,
 * then turns the encrypted XML reply into a VoidTransactionResponseData for the caller's listener.
 * submit validates the ids, stores the form values and the terminal id, and starts an OtpClient2
 * whose reply reaches OtpResponseHandler; only on OTP success does buildRequest encrypt and send
 * the request. handleResult takes the raw reply or an error text, and checkResponse plus one of
 * the XML parsers fill the shared responseValues map, which sendTimeout and handleResult then
 * read. A pre-auth reply can also yield receiptData through parseReceipt. submit must run first,
 * since buildRequest reads the fields it sets.
 */
package com.mivanor.wisepad.sdk.manager.transaction;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.Xml;

import com.mivanor.sdk.network.GatewaySender;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.exception.ValidationException;
import com.mivanor.wisepad.sdk.data.AppConfig;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.MSDataStore;
import com.mivanor.wisepad.sdk.data.OTPResponseData;
import com.mivanor.wisepad.sdk.data.ReceiptData;
import com.mivanor.wisepad.sdk.data.VoidTransactionResponseData;
import com.mivanor.wisepad.sdk.dialog.ErrorLogger;
import com.mivanor.wisepad.sdk.dialog.WisepadUtils;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class TransactionHandler extends GatewaySender {
	
	/**
	 * Chooses the action code in buildRequest, the parser in handleResult and the type-specific
	 * error code on failure.
	 */
	private TransactionType trxType;
	
	public enum TransactionType
	{
		TRX_VOID,
		TRX_REFUND,
		TRX_PREAUTH,
		
	};
	
	public boolean printReceipt = true;
	public String message = "";
	AppConfig transactionData = null;
	private MSWisepadControllerResponseListener responseListener = null;
	/**
	 * Set only by parseReceipt when a pre-auth reply carries a closed mt2 element. handleResult
	 * attaches it to a successful response whenever it is non-null.
	 */
	public ReceiptData receiptData = null;
	
	private Context context = null;
	/**
	 * Shared scratch map. handleResult clears it, checkResponse stores the decrypted reply under
	 * TxMessage, and it is cleared again before parsing. After that it holds only the direct
	 * children of the outer zz plus a "zz" marker.
	 */
	private HashMap<String, String> responseValues = new HashMap<String, String>();
	
	// form values
	String merchantId;
	String terminalId;
	String invoiceNo;
	String batchNo;
	String authCode;
	String rrNo;
	String cardNo;
	String trxReference;
	String extraData;
	
	
	public TransactionHandler(Context context, MSWisepadControllerResponseListener listener) {
		super(context);
		this.context = context;
		responseListener = listener;
	}
	
	/**
	 * Check order is terminal id (code 106), merchant id (107), then listener (101). An empty id
	 * raises ValidationException before any field or global state changes.
	 */
	public void submit(String merchantId, String terminalId, String invoiceNo, String batchNo, String authCode, String rrNo, String cardNo, String trxReference, String extraData, String tokenizationKey, MSWisepadController.NETWORK_SOURCE networkSource, TransactionType trxType) throws Exception {
		
		
		if(terminalId.length() == 0) {
			throw new ValidationException(WisepadUtils.getErrorMessage(context, 20007), 106, WisepadUtils.getErrorMessage(context, 20001));			
		}
		if(merchantId.length() == 0) {
			throw new ValidationException(WisepadUtils.getErrorMessage(context, 20014), 107, WisepadUtils.getErrorMessage(context, 20001));
		}
		// check if the responseListener is set
		if(responseListener == null) {
			throw new ValidationException(WisepadUtils.getErrorMessage(context, 20002), 101, WisepadUtils.getErrorMessage(context, 20001)); 				
		}
		
		this.merchantId = merchantId;
		this.terminalId = terminalId;
		this.invoiceNo = invoiceNo;
		this.batchNo = batchNo;
		this.authCode = authCode;
		this.rrNo = rrNo;
		this.cardNo = cardNo;
		this.trxReference = trxReference;
		this.extraData = extraData;
		this.trxType = trxType;

		WisepadUtils.verifyNetworkSource(context, networkSource);
		
		// save this terminal id to pendingTerminalId
		AppConfig.pendingTerminalId = terminalId;
		
		//  nothing to check here, go ahead and send it off
		OtpResponseHandler otpHandler = new OtpResponseHandler();
		
		try {
			// An exception while creating or sending the OTP request is only logged. The caller's
			// listener is not called from this catch.
			OtpClient2 otpClient = new OtpClient2(context, otpHandler);
			otpClient.sendRequest(merchantId, tokenizationKey);
		} catch (Exception e) {
			ErrorLogger.logException("com.mivanor.wisepad.sdk", e, true, true);
		}
		
		
	}
	/**
	 * Runs only after a successful OTP reply. It builds the inner zz parameter block, encrypts it
	 * whole, and wraps it in an envelope with separately encrypted merchant id, version and
	 * terminal id.
	 */
	private void buildRequest()
	{
		try {
			// Values are concatenated as they are, so a null field becomes the text "null" inside
			// its tag.
			String parameters = "<zz>"+"<a>"+AppConfig.merchantCode+""+"</a>";
			parameters += "<b>"+invoiceNo+""+"</b>";
			parameters += "<c>"+batchNo+""+"</c>";
			parameters += "<d>"+authCode+""+"</d>";
			parameters += "<e>"+rrNo+""+"</e>";
			parameters += "<f>"+cardNo+""+"</f>";
			parameters += "<g>none</g>";
			parameters += "<h>none</h>";
			parameters += "<i>1234567</i>";
			
			// check if there is transaction reference
			if(trxType == TransactionType.TRX_PREAUTH || trxType == TransactionType.TRX_REFUND) {
				parameters += "<j>"+trxReference+"</j>";
			}
			else {
				// check if the extra data exists
				if(extraData.length() > 0) {
					parameters += "<j>"+extraData+"</j>";
				}
			}
			
			parameters += "</zz>";
			
			
			
			StringBuffer body = new StringBuffer();

			// The act attribute selects the gateway operation: wm147 for void, wm57 for pre-auth,
			// wm60 for refund.
			if(trxType == TransactionType.TRX_VOID) {
				body.append("<d act=\"wm147\"><a>");
			}
			else if(trxType == TransactionType.TRX_PREAUTH) {
				body.append("<d act=\"wm57\"><a>");
			}
			else if(trxType == TransactionType.TRX_REFUND) {
				body.append("<d act=\"wm60\"><a>");
			}
			body.append("<b>"+WisepadUtils.encrypt(merchantId)+"</b>");
			body.append("<c>"+WisepadUtils.encrypt(AppPreferences.getVersion())+"</c>");
			body.append("<d>"+WisepadUtils.encrypt(AppConfig.pendingTerminalId)+"</d>");
			
			body.append("</a>");
			body.append("<b><c>"+WisepadUtils.encryptWithContext(parameters, context)+"</c></b>");
			body.append("</d>");
			
			// Hands the envelope to GatewaySender.
			send(body.toString());
			
		} catch (Exception e) {
			ErrorLogger.logException("com.mivanor.wisepad.sdk", e, true, true);
			// Void maps to 20023, pre-auth to 20024, and any other type to 20025. The message goes
			// through handleResult with an empty result, so the listener still gets a failure.
			int errorCode = trxType == TransactionType.TRX_VOID ? 20023 : (trxType == TransactionType.TRX_PREAUTH ? 20024 : 20025);
			handleResult("", WisepadUtils.getErrorMessage(context, errorCode), "");
		}
	}
	/**
	 * A non-empty errorMsg skips parsing and becomes the failure reason. Otherwise the reply is
	 * decoded and checked, and an empty txMessage at the end means success.
	 */
	@Override
	public void handleResult(String result, String errorMsg,
			String userPayLoad) {
		
    	String txMessage = "";
		if (errorMsg.length() == 0) {
			try {
				responseValues.clear();
				// Returns text only for a "false" prefix or a decryption failure. Otherwise it
				// leaves the decrypted XML in TxMessage.
				txMessage = checkResponse(result);
				if (txMessage.length() == 0) {
					String xmlString = responseValues.get("TxMessage");
					// Reached when the "false" branch yields an empty reason. Example: the reply
					// "false," gives substring(6) = "", so no TxMessage was stored and error 20005
					// is used.
					if (xmlString == null) {
						txMessage = WisepadUtils.getErrorMessage(context, 20005);
					} else {
						// Drops TxMessage so that only the tags parsed from the reply remain for
						// sendTimeout and the success fields.
						responseValues.clear();
						if (trxType == TransactionType.TRX_PREAUTH) {
							txMessage = parseTransactionXml(xmlString);
						} else {
							txMessage = parseResultXml(xmlString);
						}

						// Both parsers return "", so sendTimeout always decides the outcome from
						// the parsed tags.
						if (txMessage.length() == 0) {
							txMessage = sendTimeout();
						}
					}
				}
			} catch (Exception e) {
				// Any parse or receipt exception becomes the type-specific error 20023, 20024 or
				// 20025 rather than reaching the caller.
				if (trxType == TransactionType.TRX_VOID) {
					txMessage = WisepadUtils.getErrorMessage(context, 20023);
				} else if (trxType == TransactionType.TRX_PREAUTH) {
					txMessage = WisepadUtils.getErrorMessage(context, 20024);
				} else if (trxType == TransactionType.TRX_REFUND) {
					txMessage = WisepadUtils.getErrorMessage(context, 20025);
				}
			}
		} else {
			txMessage = errorMsg;

		}
		// The listener is always called through this main-looper Handler, whatever thread
		// handleResult ran on.
		final Handler handler = new Handler(context.getMainLooper());
		final VoidTransactionResponseData voidResponse = new VoidTransactionResponseData();
		if (txMessage.length() > 0) {
			voidResponse.setResponseStatus(false);
			voidResponse.setResponseFailureReason(txMessage);
		} else {
			voidResponse.setResponseStatus(true);
			voidResponse.setResponseSuccessMessage("Approved");

			// Pre-auth replies carry the card type in h. Void and refund replies carry the date in
			// g and the card type in i. A missing tag becomes "".
			if (trxType == TransactionType.TRX_PREAUTH) {
				voidResponse.setCardType(responseValues.get("h") != null ? responseValues.get("h") : "");
			} else {
				voidResponse.setTrxDate(responseValues.get("g") == null ? "" : responseValues.get("g"));
				voidResponse.setCardType(responseValues.get("i") != null ? responseValues.get("i") : "");
			}
			if (receiptData != null) {
				voidResponse.setReceiptData(receiptData);
			}
		}
		
		handler.post(new Runnable() {
			public void run() {
				// The in-progress flag is cleared and the time stamped on the main thread just
				// before the listener runs.
				AppConfig.requestInProgress = false;
				AppConfig.lastTransactionTime = System.currentTimeMillis();
				responseListener.onReponseData(voidResponse);
			}
		});
    		
    	
		
	}
	
	/**
	 * Reads the outcome from the parsed tags. No zz gives 20005. A non-empty ErrMsg is returned as
	 * is, and an empty one gives 20005. Otherwise status a decides: missing or empty gives 20005;
	 * "false" in any case returns c, or 20005 if c is empty; any other value returns "" for
	 * success. Example: a="FALSE", c="Declined" returns "Declined", while a="true" returns "".
	 */
	public String sendTimeout() {
		
		// check if the tag zz is present
		String zz = responseValues.get("zz");
		if(zz == null) {
			return WisepadUtils.getErrorMessage(context, 20005);
		}
		
		String errorMessage = responseValues.get("ErrMsg");
		if(errorMessage == null) {
			String status = responseValues.get("a");
			if(status == null || status.length() == 0) {
				return WisepadUtils.getErrorMessage(context, 20005);
			}
			String message = responseValues.get("c");
			if(status.equalsIgnoreCase("false")) {
				if( message == null || message.length() == 0) {
					return WisepadUtils.getErrorMessage(context, 20005);
				}
				else {
					return message;
				}
			}
			else {
				return "";
			}
		} else {
			// check to see if the error message is not just empty
			if(errorMessage.length() == 0) {
				return WisepadUtils.getErrorMessage(context, 20005);
			}
			
			return errorMessage;
		}
	}
	
	public String checkResponse(String response) throws Exception {		
		String statusMessage = "";
		try {
			StringBuffer tag = new StringBuffer();
			// The loop runs only if the reply has at least five characters, so shorter replies
			// skip straight to decryption.
			for (int i = 0; i < 5 && response.length() >= 5; i++) {
				tag.append(response.charAt(i));
			}

			if (tag.toString().equalsIgnoreCase("false")) {
				// Skips the five letters and one separator. Example: "false|Card blocked" returns
				// "Card blocked". A reply of exactly "false" makes substring(6) throw, and the
				// exception is rethrown to handleResult.
				return response.substring(6);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		try {
			// decrypt the response
			String xmlString = WisepadUtils.decryptWithContext(response, context);
			// A null decryption is stored as "" so that TxMessage is present. The empty XML then
			// goes to the parser.
			if (xmlString == null) {
				responseValues.put("TxMessage", "");
			} else {
				responseValues.put("TxMessage", xmlString);
			}
		}
		catch (Exception e) {
			try {
				// A decryption exception becomes error 20003, which handleResult uses as the
				// failure reason.
				return WisepadUtils.getErrorMessage(context, 20003);
			} catch (Exception e2) {
				e2.printStackTrace();
				throw e2;
			}
		}
		
		return statusMessage;
	}
	
	/**
	 * nodeLevel is 0 before the first zz, 1 directly inside it and above 1 inside nested zz
	 * elements. It becomes -1 once the outer zz closes, so later elements are neither stored nor
	 * counted. Only direct children of the outer zz are stored. Example:
	 * <zz><a>true</a><c></c></zz> stores zz="", a="true", c="".
	 */
	public String parseResultXml(String xmlString) throws Exception {
		// generic parser does not require way to handle the tag || just store the key-value pairs
		XmlPullParser xmlParser = Xml.newPullParser();
		String message = "";
		try {
			xmlParser.setInput(new StringReader(xmlString));
			int nodeLevel = 0;
			int tagType = XmlPullParser.START_TAG;
			
			while(tagType != XmlPullParser.END_DOCUMENT) {
				tagType = xmlParser.next();
				
				if(tagType != XmlPullParser.START_TAG && tagType != XmlPullParser.END_TAG) {
					continue;
				}
				
				if(tagType == XmlPullParser.END_TAG) {
					String tagName = xmlParser.getName().toString();
					
					// closing tag of the outermost zz
					if(nodeLevel == 1 && tagName.trim().equalsIgnoreCase("zz")) {
						// Closing the outer zz ends collection for the rest of the document.
						nodeLevel = -1;
					}
					// closing tag of a nested zz
					if(nodeLevel > 1 && tagName.trim().equalsIgnoreCase("zz")) {
						nodeLevel--;
					}
					continue;
				}
				
				// process the start tag
				String tagName = xmlParser.getName().toString();

				// add to hash-map
				if(nodeLevel == 1) {
					// Reading the child's text here moves the parser past it, so the loop's next
					// call reaches the child's end tag. An element with no text is stored as "".
					tagType = xmlParser.next();
					if(tagType == XmlPullParser.TEXT) {
						String text = xmlParser.getText();
						responseValues.put(tagName, text == null ? "" : text);
					}
					else if(tagType == XmlPullParser.END_TAG) {
						responseValues.put(tagName, "");
					}
				}
				// A nested zz raises the depth, so its children are not stored until its end tag
				// lowers the depth again.
				if(nodeLevel > 0 && tagName.trim().equalsIgnoreCase("zz")) {
					nodeLevel++;
				}
				// check to find the tag zz
				if(nodeLevel == 0 && tagName.trim().equalsIgnoreCase("zz")) {
					nodeLevel++;
					responseValues.put("zz", "");
				}
			}
			
		} catch(IOException e) {
			e.printStackTrace();
			throw e;
		} catch(Exception e) {
			e.printStackTrace();			
			throw e;
		}
		
		return message;
	}

	/**
	 * Uses the same zz depth tracking as parseResultXml. Until an f or g child is seen, every
	 * direct child is stored, including that f or g. After that, only g and h are stored. Example:
	 * <zz><a>true</a><f>x</f><h>VISA</h><k>y</k></zz> stores a, f and h but not k.
	 */
	public String parseTransactionXml(String xmlString) throws Exception {
		// generic parser does not require way to handle the tag || just store the key-value pairs
		XmlPullParser xmlParser = Xml.newPullParser();
		String message = "";
		try {
			xmlParser.setInput(new StringReader(xmlString));
			int nodeLevel = 0;
			int tagType = XmlPullParser.START_TAG;
			boolean parseMode = false;
			while(tagType != XmlPullParser.END_DOCUMENT) {
				tagType = xmlParser.next();
				
				if(tagType != XmlPullParser.START_TAG && tagType != XmlPullParser.END_TAG) {
					continue;
				}
				
				if(tagType == XmlPullParser.END_TAG) {
					String tagName = xmlParser.getName().toString();
					
					// closing tag of the outermost zz
					if(nodeLevel == 1 && tagName.trim().equalsIgnoreCase("zz")) {
						nodeLevel = -1;
					}
					// closing tag of a nested zz
					if(nodeLevel > 1 && tagName.trim().equalsIgnoreCase("zz")) {
						nodeLevel--;
					}
					continue;
				}

				// process the start tag
				String tagName = xmlParser.getName().toString();

				// add to hash-map
				if(nodeLevel == 1) {
					if(!parseMode) {
						// if the parse-mode is OFF, then check for f or g tag
						if (tagName.equalsIgnoreCase("f") || tagName.equalsIgnoreCase("g")) {
							parseMode = true;
						}

						tagType = xmlParser.next();
						if(tagType == XmlPullParser.TEXT) {
							String text = xmlParser.getText();
							responseValues.put(tagName, text == null ? "" : text);
						}
						else if(tagType == XmlPullParser.END_TAG) {
							responseValues.put(tagName, "");
						}
					}
					else {
						// if parser mode is ON then check for tag-g
						if(tagName.equalsIgnoreCase("g")) {
							tagType = xmlParser.next();
							if (tagType == XmlPullParser.TEXT) {
								String text = xmlParser.getText();
								responseValues.put(tagName, text == null ? "" : text);
								// forward to receipt parser
								parseReceipt(text);
							} else if (tagType == XmlPullParser.END_TAG) {
								responseValues.put(tagName, "");
							}
						}
						else if (tagName.equalsIgnoreCase("h")) {
							tagType = xmlParser.next();
							if (tagType == XmlPullParser.TEXT) {
								String text = xmlParser.getText();
								responseValues.put(tagName, text == null ? "" : text);
							} else if (tagType == XmlPullParser.END_TAG) {
								responseValues.put(tagName, "");
							}
						}

					}
				}
				if(nodeLevel > 0 && tagName.trim().equalsIgnoreCase("zz")) {
					nodeLevel++;
				}
				// check to find the tag zz
				if(nodeLevel == 0 && tagName.trim().equalsIgnoreCase("zz")) {
					nodeLevel++;
					responseValues.put("zz", "");
				}
			}

		} catch(IOException e) {
			e.printStackTrace();
			throw e;
		} catch(Exception e) {
			e.printStackTrace();
			throw e;
		}

		return message;
	}
	
	/**
	 * Walks the receipt XML and fills a ReceiptData from tags inside mt2, matching names without
	 * regard to case and accepting the listed alternative names. Tags outside mt2 are ignored.
	 * receiptData is replaced only when mt2 closes, and if mt2 never closes it keeps its earlier
	 * value. Always returns "".
	 */
	public String parseReceipt(String xmlString) throws Exception {		
		// generic parser does not require way to handle the tag || just store the key-value pairs
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(new StringReader(xmlString));

			// Starts at START_DOCUMENT; the parser advances at the bottom of the loop, so each
			// event is handled exactly once.
			int tagType = xmlParser.getEventType();
			boolean done = false;
			boolean receiptMode = false;
			ReceiptData data = null;

			while (!done && tagType != XmlPullParser.END_DOCUMENT) {

				switch (tagType) {
					case XmlPullParser.END_TAG:
						String tagName = xmlParser.getName();
						if (tagName.equalsIgnoreCase("mt2")) {
							receiptData = new ReceiptData();
							// The freshly built ReceiptData is replaced at once by the collected
							// data, and done stops the walk at the first closed mt2.
							receiptData = data;
							data = null;
							done = true;
							receiptMode = true;
						}
						break;
					case XmlPullParser.START_TAG:
						tagName = xmlParser.getName().toString();
						if (tagName.equalsIgnoreCase("mt2")) {
							data = new ReceiptData();
							receiptMode = true;
							break;
						}
						if (receiptMode) {
							if (tagName.equalsIgnoreCase("BANKNAME")) {
								// nextText reads the element's text and leaves the parser on its
								// end tag. The following END_TAG event is therefore for this
								// field, not mt2.
								data.bankName = xmlParser.nextText();
							} else if (tagName.equalsIgnoreCase("MERCHANTNAME")) {
								data.merchantName = xmlParser.nextText();
							} else if (tagName.equalsIgnoreCase("MERCHANTADDRESS")) {
								// The address is passed through Html.fromHtml so that markup or
								// entities become plain text.
								data.merchantAdd = Html.fromHtml(xmlParser.nextText()).toString();
							} else if (tagName.equalsIgnoreCase("DATETIME") || tagName.equalsIgnoreCase("TrxDate")) {
								data.dateTime = xmlParser.nextText();
							} else if (tagName.equalsIgnoreCase("MID")) {
								data.mId = xmlParser.nextText();
							} else if (tagName.equalsIgnoreCase("TID")) {
								data.tId = xmlParser.nextText();
							} else if (tagName.equalsIgnoreCase("BATCHNO")) {
								data.batchNo = xmlParser.nextText();
							} else if (tagName.equalsIgnoreCase("INVOICENO") || tagName.equalsIgnoreCase("PrismInvoiceNo")) {
								data.invoiceNo = xmlParser.nextText();
							} else if (tagName.equalsIgnoreCase("REFNO") || tagName.equalsIgnoreCase("MerInvoiceNo")) {
								data.refNo = xmlParser.nextText();
							} else if (tagName.equalsIgnoreCase("SALETYPE")) {
								data.saleType = xmlParser.nextText();
							} else if (tagName.equalsIgnoreCase("CARDNO")) {
								data.cardNo = xmlParser.nextText();
							} else if (tagName.equalsIgnoreCase("TXTYPE")) {
								data.trxType = xmlParser.nextText();
							} else if (tagName.equalsIgnoreCase("CARDTYPE")) {
								data.cardType = xmlParser.nextText();
							} else if (tagName.equalsIgnoreCase("EXPDT") || tagName.equalsIgnoreCase("CardExpDt")) {
								data.expDate = xmlParser.nextText();
							} else if (tagName.equalsIgnoreCase("EMVSIGEXPDT")) {
								data.emvSigExpDate = xmlParser.nextText();
							} else if (tagName.equalsIgnoreCase("CARDHOLDERNAME")) {
								data.cardHolderName = xmlParser.nextText();
							} else if (tagName.equalsIgnoreCase("CURRENCY")) {
								data.currency = xmlParser.nextText();
							} else if (tagName.equalsIgnoreCase("CASHAMOUNT")) {
								data.cashAmount = xmlParser.nextText();
							} else if (tagName.equalsIgnoreCase("BASEAMOUNT")) {
								data.baseAmount = xmlParser.nextText();
							} else if (tagName.equalsIgnoreCase("TIPAMOUNT")) {
								data.tipAmount = xmlParser.nextText();
							} else if (tagName.equalsIgnoreCase("TOTALAMOUNT")) {
								data.totalAmount = xmlParser.nextText();
							} else if (tagName.equalsIgnoreCase("AUTHCODE")) {
								data.authCode = xmlParser.nextText();
							} else if (tagName.equalsIgnoreCase("RRNO")) {
								data.rrNo = xmlParser.nextText();
							} else if (tagName.equalsIgnoreCase("CERTIF")) {
								data.certif = xmlParser.nextText();
							} else if (tagName.equalsIgnoreCase("APPLICATIONIDENTIFIER")) {
								data.appId = xmlParser.nextText();
							} else if (tagName.equalsIgnoreCase("APPLICATIONNAME")) {
								data.appName = xmlParser.nextText();
							} else if (tagName.equalsIgnoreCase("TVR")) {
								data.tvr = xmlParser.nextText();
							} else if (tagName.equalsIgnoreCase("TSI")) {
								data.tsi = xmlParser.nextText();
							} else if (tagName.equalsIgnoreCase("APPVERSION") || tagName.equalsIgnoreCase("VersionNo")) {
								data.appVersion = xmlParser.nextText();
							} else if (tagName.equalsIgnoreCase("ISPINVERIFIED")) {
								data.isPinVarifed = xmlParser.nextText();
							} else if (tagName.equalsIgnoreCase("STAN")) {
								data.stan = xmlParser.nextText();
							} else if (tagName.equalsIgnoreCase("CardIssuuer")) {
								data.cardIssuer = xmlParser.nextText();
							} else if (tagName.equalsIgnoreCase("EMI_PM_Amount")) {
								data.emiPerMonthAmount = xmlParser.nextText();
							}else if (tagName.equalsIgnoreCase("Total_Pay_Amount")) {
								data.total_Pay_Amount = xmlParser.nextText();
							}else if (tagName.equalsIgnoreCase("NoOfEMI")) {
								data.noOfEmi = xmlParser.nextText();
							}else if (tagName.equalsIgnoreCase("ApplInttRate")) {
								data.interestRate = xmlParser.nextText();
							}
							else if (tagName.equalsIgnoreCase("BillNo")) {
								data.billNo = xmlParser.nextText();
							}else if (tagName.equalsIgnoreCase("FirstDigitsOfCard")) {
								data.firstDigitsOfCard = xmlParser.nextText();
							}
						}
						break;
				}
				tagType = xmlParser.next();
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		return "";
	}
	
	/**
	 * Receives the OTP result. On success it continues on the calling thread with buildRequest. On
	 * failure it reports the OTP failure reason to the caller as a failed
	 * VoidTransactionResponseData, doing the same main-thread bookkeeping as handleResult.
	 */
	class OtpResponseHandler implements MSWisepadControllerResponseListener {
		@Override
		public void onReponseData(MSDataStore dObj) {
			
			// Assumes the OTP client always delivers an OTPResponseData; any other type throws
			// ClassCastException here.
			OTPResponseData result = (OTPResponseData)dObj;
			final Handler handler = new Handler(context.getMainLooper());
			
			if(result.getResponseStatus()) {
				buildRequest();
			}
			else {
				final VoidTransactionResponseData voidResponse = new VoidTransactionResponseData();
				voidResponse.setResponseStatus(false);
				voidResponse.setResponseFailureReason(result.getResponseFailureReason());
				
				handler.post(new Runnable() {
				    public void run() {
						AppConfig.requestInProgress = false;
						AppConfig.lastTransactionTime = System.currentTimeMillis();
				 		responseListener.onReponseData(voidResponse);
				    }
				});
			}
		}
	}

}
