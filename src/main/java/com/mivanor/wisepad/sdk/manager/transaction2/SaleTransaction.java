/*
 * Sends sale requests to a payment gateway and turns the gateway's reply into a
 * CashSaleResponseData for a listener. sendCashSale and sendChequeSale escape the caller's fields
 * into an inner <zz> block, while sendBasicRequest takes that block ready-made. All three wrap it
 * in an envelope whose header values and body go through the WisepadUtils encryption helpers, then
 * pass it to GatewaySender.send. The handleResult override decrypts the reply with extractMessage
 * and fills the shared responseValues map through parseResponseXml, which hands any receipt block
 * to parseReceiptXml to set receiptData. It then posts the result to the listener on the main
 * thread. The trxAmount and the static AppConfig.requestId are set by the send calls and are read
 * again later.
 */
package com.mivanor.wisepad.sdk.manager.transaction2;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.Xml;

import com.mivanor.sdk.network.GatewaySender;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.data.AppConfig;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.CashSaleResponseData;
import com.mivanor.wisepad.sdk.data.ReceiptData;
import com.mivanor.wisepad.sdk.dialog.WisepadUtils;
import com.mivanor.wisepad.sdk.exception.ResponseException;
import com.mivanor.wisepad.sdk.exception.ValidationException;
import com.mivanor.wisepad.sdk.exception.WisepadTransactionException;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class SaleTransaction extends GatewaySender {
	 
	/**
	 * Each send method checks this for null before building anything; handleResult calls
	 * onReponseData on it from the main thread.
	 */
	private MSWisepadControllerResponseListener listener = null;
	
	/**
	 * The context is kept because every error-message lookup, both context-based encryption
	 * helpers and the main-thread Handler depend on it.
	 */
	public SaleTransaction(final Context context, final MSWisepadControllerResponseListener wisepadListener) {
		super(context);
		
		this.context = context;
		listener = wisepadListener;
		
	}	
	/**
	 * Shared by all methods here; a null context would fail at the first error lookup or
	 * encryption call.
	 */
	Context context = null;
		 
	/**
	 * Assigned only when parseReceiptXml reaches a closing </g> tag; handleResult copies it into a
	 * successful response as-is.
	 */
	ReceiptData receiptData = null;
	 /**
	  * Remembered by the cash and cheque sends so a successful response can echo it;
	  * sendBasicRequest leaves it unchanged, so its success carries the amount of an earlier sale
	  * or the initial "".
	  */
	 String trxAmount = "";
	 
	 
	 /**
	  * Validation failures throw ValidationException before any state changes. Anything thrown
	  * inside the try, including from send, becomes a WisepadTransactionException with number 104
	  * and the original stack trace attached as text.
	  */
	 public void sendCashSale(final String merchantTokenId, final String requestId, final String trxNumber, final String mId, 
			 final String tId, final String amount, final String invoiceNo, final String Field1,
    		  final String firstName, final String lastName, final String BillingAddress,
    		  final String City, final String State, final String Zip, final String Country, final String Notes,
    		  final String Origin, final String TaskName,
			  final MSWisepadController.NETWORK_SOURCE source) throws Exception {
		 
			// The checks run in this order and the first failure wins: an empty requestId and an
			// empty token together report 106, not 107. A null argument here throws
			// NullPointerException unwrapped, since it is outside the try.
			if(requestId.length()==0 )
				throw new ValidationException(WisepadUtils.getErrorMessage(context ,20007),106, WisepadUtils.getErrorMessage(context,20001));
			
			if(merchantTokenId.length()==0 )
				throw new ValidationException(WisepadUtils.getErrorMessage(context ,20014),107, WisepadUtils.getErrorMessage(context,20001));
			if(listener==null)
				throw new ValidationException(WisepadUtils.getErrorMessage(context ,20002),101,WisepadUtils.getErrorMessage(context,20001));
			WisepadUtils.verifyNetworkSource(context, source);
			
			try{
				// AppConfig.requestId is static, so it is set before the envelope is built because
				// the header reads it back from there; a later request overwrites it.
				AppConfig.requestId = requestId;
				 
				this.trxAmount = amount;
				
				// The company token goes in without escapeXml, unlike every caller-supplied field
				// that follows.
				String transactionData =   "<zz><a>" + AppConfig.companyTokenId +  "</a>"; //0
				transactionData = transactionData + "<b>" + escapeXml(trxNumber) + "</b>"; 	//1
				transactionData = transactionData + "<c>" + escapeXml(mId) + "</c>";  			//2
				transactionData = transactionData + "<d>" + escapeXml(tId) + "</d>";			//3
				transactionData = transactionData + "<e>" + escapeXml(amount) + "</e>";		//4
				transactionData = transactionData + "<f>" + escapeXml(invoiceNo) + "</f>"; 	//5
				
				// A cash sale fixes g to Cash and leaves h, i and j empty; sendChequeSale puts the
				// cheque number and date in h and i instead. Both fix k to N.
				transactionData = transactionData + "<g>Cash</g>"; 			//6
				
				transactionData = transactionData + "<h></h>";					//7
				
				
				transactionData = transactionData + "<i></i>";			//8
				transactionData = transactionData + "<j></j>"; 			//9
				transactionData = transactionData + "<k>N</k>"; 		//10
				transactionData = transactionData + "<m>" + escapeXml(firstName) + "</m>"; //11
				transactionData = transactionData + "<n>" + escapeXml(lastName) + "</n>"; 	//12
				transactionData = transactionData + "<o>" + escapeXml(BillingAddress) + "</o>"; 		 //13
				transactionData = transactionData + "<p>" + escapeXml(City) + "</p>"; 		 //14
				transactionData = transactionData + "<q>" + escapeXml(State) + "</q>"; 	 //15
				transactionData = transactionData + "<r>" + escapeXml(Zip) + "</r>"; 		 //16
				transactionData = transactionData + "<s>" + escapeXml(Country) + "</s>"; 	 //17
				transactionData = transactionData + "<t>" + escapeXml(Notes) + "</t>"; 	 //18
				transactionData = transactionData + "<u>" + escapeXml(Origin) + "</u>"; 	 //19
				transactionData = transactionData + "<v>" + escapeXml(TaskName) + "</v>"; 	 //20

				// The optional <w> element is added only for a non-empty Field1; a null Field1
				// throws inside the try and is reported as error 104.
				if(Field1.length()>0)
					transactionData = transactionData + "<w>" + escapeXml(Field1) + "</w>";

				transactionData = transactionData + "</zz>";
				
				// The envelope has a header <a> with three separately encrypted values (token,
				// version, request id) and a body <b><c> holding the whole transaction block
				// encrypted with the context.
				StringBuffer b = new StringBuffer();
				b.append("<d act=\"wm4\">");
		    	
		    	b.append("<a>"); //Start Tag A
					b.append("<b>" + WisepadUtils.encrypt(merchantTokenId) + "</b>");									// 0 MerchantTokenId
			    	b.append("<c>" + WisepadUtils.encrypt(AppPreferences.getVersion()) + "</c>");							// 1 Version
			    	b.append("<d>" + WisepadUtils.encrypt(AppConfig.requestId) + "</d>");									// 2 RequestId
				b.append("</a>"); //End Tag A
		    	
		    	b.append("<b>"); //Start Tag b  Transaction Data
					b.append("<c>" + WisepadUtils.encryptWithContext(transactionData,context) + "</c>");					// Transaction Data
				b.append("</b>"); //End Tag b
				
		    	b.append("</d>");
				
				send(b.toString());
				
			} catch(Exception e){
				// The trace is printed and also captured as a string so the caller still gets it,
				// because the original exception type is replaced by the generic 104 error.
				e.printStackTrace();
				final StringWriter stackTrace = new StringWriter();
				e.printStackTrace(new PrintWriter(stackTrace));

				WisepadTransactionException wte = new WisepadTransactionException(WisepadUtils.getErrorMessage(context,20004),104,WisepadUtils.getErrorMessage(context,20001));
				wte.setStackTraceString(stackTrace.toString());
				throw wte;
			}
	 }


	 /**
	  * Sends a cheque sale; the sale fields are wrapped into the encoded transaction block.
	  */
	 public void sendChequeSale(final String mTokenId, final String mRequestId, final String mTrxNumber, 
			 final String mMID, final String mTID,
			 final String mAmount, final String mInvoiceNo,
			 final String mChequeNo,final String mChequeDate,
			 final String Field1,
			 final String firstName, final String lastName, final String BillingAddress,
			 final String City, final String State, final String Zip, final String Country, final String Notes,
			 final String Origin, final String TaskName,
				final MSWisepadController.NETWORK_SOURCE source) throws Exception {
			 
				// Same checks, order and error numbers as sendCashSale; the inner block differs
				// only in tags g, h and i.
				if(mRequestId.length()==0 )
					throw new ValidationException(WisepadUtils.getErrorMessage(context ,20007),106, WisepadUtils.getErrorMessage(context,20001));
				
				if(mTokenId.length()==0 )
					throw new ValidationException(WisepadUtils.getErrorMessage(context ,20014),107, WisepadUtils.getErrorMessage(context,20001));
				if(listener==null)
					throw new ValidationException(WisepadUtils.getErrorMessage(context ,20002),101,WisepadUtils.getErrorMessage(context,20001));
				WisepadUtils.verifyNetworkSource(context, source);
				try{
					AppConfig.requestId = mRequestId;
					this.trxAmount = mAmount;
					
					String transactionData =   "<zz><a>" + AppConfig.companyTokenId +  "</a>"; // Tag a
					
					transactionData = transactionData + "<b>" + escapeXml(mTrxNumber) + "</b>";  		//0
					transactionData = transactionData + "<c>" + escapeXml(mMID) + "</c>";  			//1
					transactionData = transactionData + "<d>" + escapeXml(mTID) + "</d>";				//2
					transactionData = transactionData + "<e>" + escapeXml(mAmount) + "</e>";			//3
					transactionData = transactionData + "<f>" + escapeXml(mInvoiceNo) + "</f>"; 		//4
					
					transactionData = transactionData + "<g>Cheque</g>"; 					//5
					
					// Cheque number and date are escaped like the other fields; j stays empty here
					// as well.
					transactionData = transactionData + "<h>" + escapeXml(mChequeNo) + "</h>";		 	//6
					transactionData = transactionData + "<i>" + escapeXml(mChequeDate) + "</i>"; 		//7
					transactionData = transactionData + "<j></j>"; 							//8
					transactionData = transactionData + "<k>N</k>"; 						//9
					
					
					transactionData = transactionData + "<m>" + escapeXml(firstName) + "</m>"; 		 //10 firstName
					transactionData = transactionData + "<n>" + escapeXml(lastName) + "</n>"; 	 //11 lastName
					transactionData = transactionData + "<o>" + escapeXml(BillingAddress) + "</o>"; 		 //12 address
					transactionData = transactionData + "<p>" + escapeXml(City) + "</p>"; 		 //13 city
					transactionData = transactionData + "<q>" + escapeXml(State) + "</q>"; 	 //14 state
					transactionData = transactionData + "<r>" + escapeXml(Zip) + "</r>"; 		 //15 zip
					transactionData = transactionData + "<s>" + escapeXml(Country) + "</s>"; 	 //16 country
					transactionData = transactionData + "<t>" + escapeXml(Notes) + "</t>"; 	 //17 notes
					transactionData = transactionData + "<u>" + escapeXml(Origin) + "</u>"; 	 //18 origin
					transactionData = transactionData + "<v>" + escapeXml(TaskName) + "</v>"; 	 //19 task Name
					
					// As for cash, <w> is added only when Field1 is non-empty.
					if(Field1.length()>0)
					transactionData = transactionData + "<w>" + escapeXml(Field1) + "</w>";
					transactionData = transactionData + "</zz>";
					
					
					StringBuffer b = new StringBuffer();
					b.append("<d act=\"wm4\">");
			    	
			    	b.append("<a>"); //Start Tag A
						b.append("<b>" + WisepadUtils.encrypt(mTokenId) + "</b>");											// 0 MerchantTokenId
				    	b.append("<c>" + WisepadUtils.encrypt(AppPreferences.getVersion()) + "</c>");							// 1 Version
				    	b.append("<d>" + WisepadUtils.encrypt(AppConfig.requestId) + "</d>");									// 2 RequestId
					b.append("</a>"); //End Tag A
			    	
			    	b.append("<b>"); //Start Tag b  Transaction Data
						b.append("<c>" + WisepadUtils.encryptWithContext(transactionData,context) + "</c>");					// Transaction Data
					b.append("</b>"); //End Tag b
					
			    	b.append("</d>");
					
					send(b.toString());
					
				} catch(Exception e){
					e.printStackTrace();
					final StringWriter stackTrace = new StringWriter();
					e.printStackTrace(new PrintWriter(stackTrace));

					WisepadTransactionException wte = new WisepadTransactionException(WisepadUtils.getErrorMessage(context,20004),104,WisepadUtils.getErrorMessage(context,20001));
					wte.setStackTraceString(stackTrace.toString());
					throw wte;
				}
		 }
	 
	 
	 /**
	  * transactionData is encrypted exactly as given, with no escaping and no <zz> wrapper added,
	  * so the caller must supply the complete inner block.
	  */
	 public void sendBasicRequest(final String mTokenId, final String mRequestId, final String mPattern, 
			 final String transactionData, 
			  final MSWisepadController.NETWORK_SOURCE source) throws Exception {
			 
				if(mRequestId.length()==0 )
					throw new ValidationException(WisepadUtils.getErrorMessage(context ,20007),106, WisepadUtils.getErrorMessage(context,20001));
				
				if(mTokenId.length()==0 )
					throw new ValidationException(WisepadUtils.getErrorMessage(context ,20014),107, WisepadUtils.getErrorMessage(context,20001));
				if(listener==null)
					throw new ValidationException(WisepadUtils.getErrorMessage(context ,20002),101,WisepadUtils.getErrorMessage(context,20001));
				WisepadUtils.verifyNetworkSource(context, source);
				try{
					// Updated before the header is built, for the same reason as in the sale
					// methods.
					AppConfig.requestId = mRequestId;
					
					
					StringBuffer b = new StringBuffer();
					b.append("<d act=\"wm4\">");
			    	
			    	b.append("<a>"); //Start Tag A
						b.append("<b>" + WisepadUtils.encrypt(mTokenId) + "</b>");											// 0 MerchantTokenId
				    	b.append("<c>" + WisepadUtils.encrypt(AppPreferences.getVersion()) + "</c>");							// 1 Version
				    	b.append("<d>" + WisepadUtils.encrypt(AppConfig.requestId) + "</d>");									// 2 RequestId
					b.append("</a>"); //End Tag A
			    	
			    	b.append("<b>"); //Start Tag b  Transaction Data
						b.append("<c>" + WisepadUtils.encryptWithContext(transactionData,context) + "</c>");					// Transaction Data
					b.append("</b>"); //End Tag b
					
			    	b.append("</d>");
					
					send(b.toString());
					
				} catch(Exception e){
					e.printStackTrace();
					final StringWriter stackTrace = new StringWriter();
					e.printStackTrace(new PrintWriter(stackTrace));

					WisepadTransactionException wte = new WisepadTransactionException(WisepadUtils.getErrorMessage(context,20004),104,WisepadUtils.getErrorMessage(context,20001));
					wte.setStackTraceString(stackTrace.toString());
					throw wte;
				}
		 }
	
	 
	 /**
	  * Failure or success is decided by whether message ends up non-empty: a non-empty data
	  * argument is used directly, otherwise the reply text in tran is decrypted and parsed. Either
	  * way a response is posted to the listener.
	  */
	 @Override
	 public void handleResult(String tran, String data, String errorNo){
		
			super.handleResult(tran, data, errorNo);
			// a non-empty data string from the network layer is the failure message
			String message = data;
			// Defaults used when nothing reports an error: no error code and error number 0.
			String err = ""; 
			String errNo = "0";
			
			// An error number alone does not make a failure. For example, errorNo "5" with empty
			// data still runs the parse path, and if that yields no message the response is a
			// success and the 5 is dropped.
			if(errorNo!=null && errorNo.length()>0)
					{ 
						errNo = errorNo;
						// fails on a non-numeric error number
						Integer.parseInt(errorNo);
						err = WisepadUtils.getErrorMessage(context,20037); 
					} 
			
			 
			if(data.length()==0){ 
		      		try{
						// Cleared so keys from a previous reply cannot appear in this one.
						responseValues.clear();
						
						// A non-empty result means the reply began with "false" or could not be
						// decrypted. Otherwise the decrypted text is left under TxMessage.
						message = extractMessage(tran);
						
						
						if(message.length()==0)
						{
							String localValue = responseValues.get("TxMessage");
							
							if(localValue==null)
								{
									message =  WisepadUtils.getErrorMessage(context, 20005);
								}
							else
							{
								// Cleared again so only keys read from the decrypted XML remain.
								// parseResponseXml returns an empty string or throws, so the
								// outcome is left to sendTimeout.
								responseValues.clear();
								message = parseResponseXml(localValue);
								
								if(message.length()==0)
								{
										// sendTimeout reads the zz and ErrMsg keys that parsing
										// just stored.
										message = sendTimeout();
								}
							}
						}
						
					}
			      	catch(ResponseException e){
			      			message = e.getMessage();
			      			errNo = e.getErrorNo()+"";
			      			err = e.getErrorCode();
			      	}
			      	catch(WisepadTransactionException e){
			      			message = e.getMessage();
			      			errNo = e.getErrorNo()+"";
			      			err = e.getErrorCode();
			      	}
			      	catch(Exception e){
			      		
			      		err = WisepadUtils.getErrorMessage(context, 20026);
			      		message = WisepadUtils.getErrorMessage(context, 20032);
			      		errNo = "101";
			      	}
			      		
			 } 
		  		
			 // The Handler targets the main looper so the listener runs on the UI thread, while
			 // the response object is built on the calling thread.
			 Handler handler = new Handler(context.getMainLooper());
			 final CashSaleResponseData response = new CashSaleResponseData();
			 if(message.length()>0)
			 {
				 response.setResponseStatus(false);
				 response.setResponseFailureReason(message);
				 response.setErrorCode(err);
				 
				 // errNo is numeric here: it is errorNo after Integer.parseInt above, an int
				 // turned to text, or the literal 101.
				 if(errNo!=null && errNo.length()>0)
					 response.setErrorNo(Integer.parseInt(errNo));
				
			}else{
				 
				 response.setResponseStatus(true);
				 
				 response.setTrxAmount(trxAmount);
				 
				 // Success fields come from the a to e children of the reply's <zz>; a missing key
				 // gives "". Values stored for f and g are not copied, and the receipt comes from
				 // the receiptData field.
				 response.setInvoiceNo(responseValues.get("a")==null ? "" : responseValues.get("a"));
				 response.setMID(responseValues.get("b")==null ? "" : responseValues.get("b"));
				 response.setTID(responseValues.get("c")==null ? "" : responseValues.get("c"));
				 response.setVoucherNo(responseValues.get("d")==null ? "" : responseValues.get("d"));
				 response.setDate(responseValues.get("e")==null ? "" : responseValues.get("e"));
				 
				 response.setReceiptData(receiptData);
			 }
			 handler.post(new Runnable() {
				  @Override
				  public void run() { 
					  // Both outcomes clear the in-progress flag and stamp the response time on
					  // the main thread just before the callback.
					  AppConfig.requestInProgress = false;
					  AppConfig.lastResponseTime = System.currentTimeMillis();
					  listener.onReponseData(response);
					 
				  }      
			 });
	 
	 }
	

	 /**
	  * Shared between extractMessage, parseResponseXml, sendTimeout and handleResult. Keys used
	  * are TxMessage, zz, ErrMsg, a to g and receiptdata. handleResult clears it before each
	  * parse.
	  */
	 public HashMap<String,String> responseValues = new HashMap<String, String>();

	 /**
	  * Replaces the five XML special characters with entities: "A&B <x>" becomes "A&amp;B
	  * &lt;x&gt;". A null value returns null, which the string concatenation in the send methods
	  * writes as the text null.
	  */
	 private static String escapeXml(final String value) {
		 if (value == null)
			 return null;
		 StringBuilder sb = new StringBuilder(value.length());
		 for (int i = 0; i < value.length(); i++) {
			 char ch = value.charAt(i);
			 switch (ch) {
				 case '&': sb.append("&amp;"); break;
				 case '<': sb.append("&lt;"); break;
				 case '>': sb.append("&gt;"); break;
				 case '"': sb.append("&quot;"); break;
				 case '\'': sb.append("&apos;"); break;
				 default: sb.append(ch);
			 }
		 }
		 return sb.toString();
	 }
	 
	 
	 /**
	  * No zz key means the reply had no <zz> element and gives message 20005. An ErrMsg with text
	  * is returned as the failure message, and an empty one gives 20005. A missing ErrMsg returns
	  * "", which handleResult treats as success.
	  */
	 public String sendTimeout(){
			 String responseCode = responseValues.get("zz");
			 if(responseCode==null)
				 return WisepadUtils.getErrorMessage(context, 20005);
			 String errMsg = responseValues.get("ErrMsg");
			 if(errMsg!=null){ 
			 	if(errMsg.length()==0){
			 		
			 		return WisepadUtils.getErrorMessage(context, 20005);
			 		
			 	}
			 	return errMsg;
			 }
			 else
				 return "";
			 
		 }

	 
	 /**
	  * The first five characters are compared case-insensitively to "false". A match returns the
	  * text from index 6, skipping one separator: "false:Declined" gives "Declined". Input shorter
	  * than five characters leaves the prefix empty and goes to decryption. An input of exactly
	  * "false" makes substring(6) throw, which is rethrown.
	  */
	 public  String extractMessage(String r) throws Exception{
			  String completeMessage = "";
			  try{
				  StringBuffer rCode0 = new StringBuffer();
				  for(int g=0;g<5;g++){
					  if(r.length()<5)
						  break;  
					  rCode0.append(r.charAt(g));
				  }
				  if(rCode0.toString().equalsIgnoreCase("false")){
					  completeMessage = r.substring(6);
					  return completeMessage;
				  }else{
					  try{
						  // A decryption failure returns message 20003, which handleResult reports
						  // as a failure. On success the text (null stored as "") goes into
						  // responseValues and "" is returned.
						  String localValue = WisepadUtils.decryptWithContext(r,context);
						  
						  
						  responseValues.put("TxMessage",localValue==null ? "" : localValue );
					  }catch(Exception e){
						  completeMessage = WisepadUtils.getErrorMessage(context,20003);
						  return completeMessage;
					  }
				  }
				   
			  }catch(Exception e){
				   e.printStackTrace();   
				   throw e;
			  }
			  return completeMessage;
	  }
	  
	 
	 /**
	  * Results go into responseValues only. The first tag named zz in any letter case opens the
	  * block. After that, child names are matched case-sensitively against retVals, and the text
	  * of each match is stored.
	  */
	 public String parseResponseXml(final String sourceString) throws Exception
	 {
		  XmlPullParser xmlPullParser  = Xml.newPullParser();
		  String launchStr = null;
		  String localValue = null;
		  String[] retVals = {"ErrMsg", "a", "b", "c", "d", "e", "f", "g"};
		  int event;
	try{

		  xmlPullParser.setInput(new StringReader(sourceString));
		  // The initial value only lets the loop start; next() replaces it on the first pass.
		  event = XmlPullParser.START_TAG;
		  boolean varZZ = false;
		  // set once "f" or "g" was read; afterwards only a "g" element is handled, as the receipt block
		  boolean depthTag = false;
		  
		  while(event != XmlPullParser.END_DOCUMENT)
		  {
			  event = xmlPullParser.next();
			  switch (event) {
			  case XmlPullParser.START_TAG:
				  launchStr = xmlPullParser.getName().trim();
				  if (launchStr.equalsIgnoreCase("zz")) {
					  varZZ = true;
					  responseValues.put("zz", "");
				  }
				  else
				  {
					  if(varZZ){
						  launchStr = xmlPullParser.getName().toString();
						  
						  if(!depthTag)
						  {
							  // For a matching name the parser advances one event. Text is stored,
							  // as in <a>INV1</a> giving a=INV1; an immediate end tag, as in <b/>,
							  // stores "". A nested start tag stores nothing.
							  for(int count =0;count<8;count++)
							  {
								  if (retVals[count].equals(launchStr)) {
									  
									  if(launchStr.equalsIgnoreCase("f") || launchStr.equalsIgnoreCase("g")){
										  depthTag = true;
									  }
									  
									  event = xmlPullParser.next();
									  if(event == XmlPullParser.TEXT)
									  {
										  localValue = xmlPullParser.getText();
										  if(localValue==null)
											  localValue = "";
										  responseValues.put(launchStr,localValue );
									  }
									  else
									  if(event==XmlPullParser.END_TAG){
										  responseValues.put(launchStr,"" );
									  }
								  }
							  }
						  }
						  else
						  {
							  // Reached only when an earlier f or g set depthTag. The first "<g>"
							  // through the first "</g>" of the whole source are cut out, with +4
							  // covering the closing tag. For example
							  // "<zz><f/><g><MID>1</MID></g></zz>" yields "<g><MID>1</MID></g>".
							  if(launchStr.equalsIgnoreCase("g")){
								  try{
									  int startRegistrationXmlTag = sourceString.indexOf("<g>");
									  int endRegistrationXmlTag = sourceString.indexOf("</g>");
									  String receiptBlock = (String) sourceString.subSequence(startRegistrationXmlTag, endRegistrationXmlTag+4);
									  
									  responseValues.put("receiptdata",receiptBlock );
									  parseReceiptXml(receiptBlock);
								  }catch(Exception e){
									  // a malformed receipt block is ignored
								  }
								  
								  // If <g> starts with a child element rather than text, nothing
								  // is stored under g here.
								  event = xmlPullParser.next();
								  if(event == XmlPullParser.TEXT)
								  {
									  localValue = xmlPullParser.getText();
									  if(localValue==null)
										  localValue = "";
									  responseValues.put(launchStr,localValue );
								  }
								  else
								  if(event==XmlPullParser.END_TAG){
									  responseValues.put(launchStr,"" );
								  }
							  }
						  }
					  }
				  }
				  break;
			  }
		  }
	}catch(IOException e){
				e.printStackTrace(); 
				throw e;
	}catch(Exception e){
				e.printStackTrace(); 
				throw e;
	}
	return "";
	 }
	
	 
	 /**
	  * Stores its result in the receiptData field and returns an empty string or throws. Tag names
	  * match in any letter case, and several accept two spellings. Child tags are read only after
	  * a <g> start creates a fresh ReceiptData, and the loop stops at the matching </g>.
	  */
	 public String parseReceiptXml(final String sourceString) throws Exception
	 {
		  XmlPullParser xmlPullParser  = Xml.newPullParser();
		  String launchStr = null;
		  ReceiptData parsedReceipt = null;
		  int event;
		  boolean found = false;
	try{

		  xmlPullParser.setInput(new StringReader(sourceString));
		  
		  // Begins at the current event (START_DOCUMENT) rather than calling next() first, so a
		  // <g> at the very start is not skipped.
		  event  = xmlPullParser.getEventType();
		  boolean varZZ = false;
		  while(event != XmlPullParser.END_DOCUMENT && !found)
		  {

			switch(event){
	       		  	
			case XmlPullParser.START_DOCUMENT:
			    break; 
			case XmlPullParser.START_TAG:
		    	launchStr = xmlPullParser.getName().toString();
		    	  
		    	  if(launchStr.equalsIgnoreCase("g")){
		    		  
		    		  parsedReceipt = new ReceiptData();
		    		  varZZ = true;
		    		  
		    	  }
		    	  else
		    	  if(varZZ){
		    			  
		    		  if(launchStr.equalsIgnoreCase("MERCHANTNAME")){
		    			  
		    			  parsedReceipt.merchantName = xmlPullParser.nextText();
				    	   
				      }else if(launchStr.equalsIgnoreCase("MERCHANTADDRESS")){
				    	   
				    	   // HTML left in the address text is rendered to plain text; parsed text
				    	   // "A&amp;B" becomes "A&B".
				    	   parsedReceipt.merchantAdd = Html.fromHtml(xmlPullParser.nextText()).toString();
				    	   
				      }else if(launchStr.equalsIgnoreCase("DATETIME") || launchStr.equalsIgnoreCase("TrxDate")){
				    	   
				    	   parsedReceipt.dateTime = xmlPullParser.nextText();
				    	   
				      }else if(launchStr.equalsIgnoreCase("MID")){
				    	   
				    	   parsedReceipt.mId = xmlPullParser.nextText();
				    	   
				      }else if(launchStr.equalsIgnoreCase("TID")){
				    	   
				    	   parsedReceipt.tId = xmlPullParser.nextText();
				    	   
				      }else if(launchStr.equalsIgnoreCase("VOUCHERNO")){
				    	   
				    	   parsedReceipt.voucherNo = xmlPullParser.nextText();
				    	   
				      }else if(launchStr.equalsIgnoreCase("INVOICENO") || launchStr.equalsIgnoreCase("PrismInvoiceNo")){
				    	   
				    	   parsedReceipt.invoiceNo = xmlPullParser.nextText();
				    	   
				      }else if(launchStr.equalsIgnoreCase("REFNO") || launchStr.equalsIgnoreCase("MerInvoiceNo")){
				    	   
				    	   parsedReceipt.refNo = xmlPullParser.nextText();
				    	   
				      }else if(launchStr.equalsIgnoreCase("TXTYPE")){
				    	   
				    	   parsedReceipt.trxType = xmlPullParser.nextText();
				    	   
				      }else if(launchStr.equalsIgnoreCase("CURRENCY")){
				    	   
				    	   parsedReceipt.currency = xmlPullParser.nextText();
				    	   
				      }else if(launchStr.equalsIgnoreCase("TOTALAMOUNT")){
				    	   
				    	   parsedReceipt.totalAmount = xmlPullParser.nextText();
				    	   
				      }else if(launchStr.equalsIgnoreCase("APPVERSION") || launchStr.equalsIgnoreCase("VersionNo")){
				    	   
				    	   parsedReceipt.appVersion = xmlPullParser.nextText();
				    	   
				      }else if(launchStr.equalsIgnoreCase("TRXDATE")){
				    	   
				    	   parsedReceipt.trxDate = xmlPullParser.nextText();
				    	   
				      }else if(launchStr.equalsIgnoreCase("TRXIMGDATE")){
				    	   
				    	   parsedReceipt.trxImgDate = xmlPullParser.nextText();
				    	   
				      }else if(launchStr.equalsIgnoreCase("CHEQUEDATE")){
				    	   
				    	   parsedReceipt.chequeDate = xmlPullParser.nextText();
				    	   
				      }else if(launchStr.equalsIgnoreCase("CHEQUENO")){
				    	   
				    	   parsedReceipt.chequeNo = xmlPullParser.nextText();
				    	   
				      }
		    	  }
		    	  
			      break;
	       		  	
			case XmlPullParser.END_TAG:
			   
			      launchStr = xmlPullParser.getName();
		    	  
		    	  // Hands the finished receipt to the field and sets found, so anything after the
		    	  // first </g> is ignored.
		    	  if(launchStr.equalsIgnoreCase("g")){
		    		  
		    		  receiptData = new ReceiptData();
		    		  receiptData = parsedReceipt;
		    		  parsedReceipt = null;
		    		  found = true;
		    		  varZZ = true;
		    		  
		    	  }
	       		}  
	       		
	       		    // nextText has already consumed each read element's text and end tag, so this
	       		    // step moves on to the next sibling or the closing tag.
	       		    event = xmlPullParser.next();
			    
		  }
	}catch(IOException e){
				e.printStackTrace(); 
				throw e;
	}catch(Exception e){
				e.printStackTrace(); 
				throw e;
	}
	return "";
	 }
	
}
