/*
 * Exposes one shared controller through which an Android app starts merchant logins, password
 * changes, card, cash and cheque sales, receipts, voids, history and summary lookups. Each call
 * builds a dedicated request object from the stored app context and the caller's listener and
 * hands it the arguments. Most sale and login entry points share a gate on the static
 * AppConfig.requestInProgress flag and AppConfig.lastRequestTimeMs stamp, so a new request goes
 * out only when none is marked in progress and at least 2000 ms have passed. Exceptions raised
 * while building or sending a request become a response object with responseStatus false, posted
 * to the main looper so the listener hears failures on the main thread like ordinary results. Call
 * getSharedMSWisepadController first, because the private constructor leaves it the only way to
 * get an instance and it is where appContext is set.
 */
package com.mivanor.wisepad.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.mivanor.sdk.network.GatewayConnection2;
import com.mivanor.sdk.network.MSGatewayConnectionListener;
import com.mivanor.sdk.network.config.GatewayConfig;
import com.mivanor.wisepad.sdk.component.CardSaleReceiptView;
import com.mivanor.wisepad.sdk.component.CashSaleReceiptView;
import com.mivanor.wisepad.sdk.data.AppConfig;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.BankHistoryDetailsResponseData;
import com.mivanor.wisepad.sdk.data.BankSummaryDetailsResponseData;
import com.mivanor.wisepad.sdk.data.CardHistoryDetailsResponseData;
import com.mivanor.wisepad.sdk.data.CardSaleReceiptResponseData;
import com.mivanor.wisepad.sdk.data.CardSaleResponseData;
import com.mivanor.wisepad.sdk.data.CardSummaryDetailsResponseData;
import com.mivanor.wisepad.sdk.data.CashHistoryDetailsResponseData;
import com.mivanor.wisepad.sdk.data.CashSaleReceiptResponseData;
import com.mivanor.wisepad.sdk.data.CashSaleResponseData;
import com.mivanor.wisepad.sdk.data.CashSaleTrxDetailsResponseData;
import com.mivanor.wisepad.sdk.data.CashSummaryDetailsResponseData;
import com.mivanor.wisepad.sdk.data.ChangePasswordResponseData;
import com.mivanor.wisepad.sdk.data.EMITransactionDetailsResponseData;
import com.mivanor.wisepad.sdk.data.InvoiceTransactionDetailsResponseData;
import com.mivanor.wisepad.sdk.data.LastTransactionResponseData;
import com.mivanor.wisepad.sdk.data.LoginResponseData;
import com.mivanor.wisepad.sdk.data.OTPResponseData;
import com.mivanor.wisepad.sdk.data.PreauthTransactionDetailsResponsedata;
import com.mivanor.wisepad.sdk.data.ResendReceiptResponsedata;
import com.mivanor.wisepad.sdk.data.TransactionDetailsResponseData;
import com.mivanor.wisepad.sdk.data.VoidTransactionResponseData;
import com.mivanor.wisepad.sdk.dialog.ErrorLogger;
import com.mivanor.wisepad.sdk.dialog.WisepadUtils;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener;
import com.mivanor.wisepad.sdk.exception.WisepadArgumentException;
import com.mivanor.wisepad.sdk.exception.WisepadTransactionException;
import com.mivanor.wisepad.sdk.exception.ValidationException;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.mivanor.wisepad.sdk.manager.login.ChangePasswordRequest;
import com.mivanor.wisepad.sdk.manager.login.LoginRequest;
import com.mivanor.wisepad.sdk.manager.transaction.CardHistoryManager;
import com.mivanor.wisepad.sdk.manager.transaction.CardSaleReceiptSender;
import com.mivanor.wisepad.sdk.manager.transaction.CardSummaryRequest;
import com.mivanor.wisepad.sdk.manager.transaction.CardTransactionManager;
import com.mivanor.wisepad.sdk.manager.transaction.EmiTransactionDetails;
import com.mivanor.wisepad.sdk.manager.transaction.InvoiceVerificationRequest;
import com.mivanor.wisepad.sdk.manager.transaction.LastTransactionTask;
import com.mivanor.wisepad.sdk.manager.transaction.OtpClient;
import com.mivanor.wisepad.sdk.manager.transaction.PreauthTransactionDetails;
import com.mivanor.wisepad.sdk.manager.transaction.ResendReceiptRequest;
import com.mivanor.wisepad.sdk.manager.transaction.TransactionHandler;
import com.mivanor.wisepad.sdk.manager.transaction.TransactionProcessor;
import com.mivanor.wisepad.sdk.manager.transaction.TransactionRequest;
import com.mivanor.wisepad.sdk.manager.transaction2.BankHistoryDetailsRequest;
import com.mivanor.wisepad.sdk.manager.transaction2.BankSummaryDetailsRequest;
import com.mivanor.wisepad.sdk.manager.transaction2.CashHistoryRequest;
import com.mivanor.wisepad.sdk.manager.transaction2.CashSaleReceiptRequest;
import com.mivanor.wisepad.sdk.manager.transaction2.CashSaleTrxDetailsRequest;
import com.mivanor.wisepad.sdk.manager.transaction2.CashSummaryDetailsRequest;
import com.mivanor.wisepad.sdk.manager.transaction2.SaleTransaction;
import com.mivanor.wisepad.sdk.manager.transaction2.VoidTransactionRequest;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Singleton front end whose own state is the app context, the reject-reply switch and the static
 * network source, while the in-progress flag and last-request stamp it gates on live in AppConfig.
 * Because those AppConfig fields are static, every method here, and anything else touching
 * AppConfig, sees and changes the same gate. Each public method returns void and reports only
 * through the listener, either from the request object it creates or from a failure result posted
 * by the method itself.
 */
public class MSWisepadController {
	private final boolean multipleRequestAllowed = false;
	public static final String log_tab = "MswipeWisepadController=>";

	/**
	 * Chooses the gateway environment; a value reaches AppPreferences.applyEnvironment through
	 * getSharedMSWisepadController on first creation or through setGatewaySource at any time.
	 */
	public enum GATEWAY_ENVIRONMENT
	{
		LABS,
		PRODUCTION
	}
	/**
	 * Selects the network path passed as the last argument to most request objects created below;
	 * the static default is SIM.
	 */
	public enum NETWORK_SOURCE
	{
		WIFI,
		EHTERNET,
		SIM
	}

	/**
	 * When false, a call rejected by the in-progress or 2000 ms gate is silently dropped and its
	 * listener never hears anything. When true, the rejected call gets a posted failure result
	 * instead, and that reply also resets the gate fields in AppConfig.
	 */
	private boolean multipleRequestResponseEnabled = false;
	/**
	 * Context shared by every request object and by the issuer script broadcast; it is null until
	 * getSharedMSWisepadController or setContext assigns it.
	 */
	Context appContext;
	/**
	 * Minimum gap in milliseconds between dispatched gated requests; for example with
	 * lastRequestTimeMs at 50,000 a call at 51,200 is rejected (1,200 < 2,000) while a call at
	 * 52,000 passes because the test uses >=.
	 */
	private final int requestIntervalMs = 2000;

	/**
	 * Private so that instances come only from getSharedMSWisepadController, which keeps the
	 * single sharedInstance.
	 */
	private MSWisepadController()
	{
	}

	/**
	 * Static, so the value is shared by every caller and read at dispatch time; changing it
	 * affects only requests started afterwards.
	 */
	private static NETWORK_SOURCE networkSource = NETWORK_SOURCE.SIM;

	public  Context getContext() {
		return appContext;
	}

	/**
	 * Replaces the context used by all later request objects and by sendIssuerScriptNotification;
	 * requests already created keep the context they were built with.
	 */
	public  void setContext(Context context) {
		MSWisepadController.this.appContext = context;
	}

	/**
	 * Takes effect for the next request built, since every method reads networkSource when it
	 * constructs its request rather than caching it.
	 */
	public static void setNetworkSource(NETWORK_SOURCE network)
	{
		networkSource = network;
	}

	public static NETWORK_SOURCE getNetworkSource()
	{
		return  networkSource;
	}

	/**
	 * Applies the environment immediately, unlike getSharedMSWisepadController, which applies its
	 * environment argument only when it first creates the instance.
	 */
	public static void setGatewaySource(GATEWAY_ENVIRONMENT source)
	{
		AppPreferences.applyEnvironment(source);
	}

	/**
	 * Converts seconds to milliseconds for GatewayConfig.readTimeout, so 30 becomes 30000. Zero
	 * and negative values are ignored and the previous timeout stays. The product is computed in
	 * int arithmetic, so values above 2,147,483 seconds wrap before being stored.
	 */
	public static void setRequestTimeOut(int seconds)
	{
		if(seconds > 0)
			GatewayConfig.readTimeout = seconds * 1000;
	}

	/**
	 * Lazily created by getSharedMSWisepadController; stays null until the first call gets past
	 * config.init.
	 */
	private static MSWisepadController sharedInstance = null;
	
	/**
	 * Returns the single controller, creating it on the first call. AppConfig.init runs on every
	 * call with the given context. The network source and environment arguments are applied only
	 * when the instance is first created, so later calls with different values leave them
	 * unchanged; use setNetworkSource and setGatewaySource for that. Every call refreshes
	 * appContext and, when a listener is given, the gateway connection listener. Any exception is
	 * logged and swallowed, so if the very first call fails inside init, null is returned.
	 */
	public  static MSWisepadController getSharedMSWisepadController(Context context,GATEWAY_ENVIRONMENT  enviroment, NETWORK_SOURCE network, MSGatewayConnectionListener connectionListener)
	{
		try {
			// Initialised on every call, not only the first, so a new context always reaches
			// AppConfig before the instance is touched.
			AppConfig config = AppConfig.getInstance();
			config.init(context);
			// First-call path: the network source and environment are fixed here, and later calls
			// skip this block entirely.
			if (sharedInstance == null) {
				sharedInstance = new MSWisepadController();
				setNetworkSource(network);
				AppPreferences.applyEnvironment(enviroment);
			}
			// Runs on every call, so the most recent caller's context wins for all later requests
			// and broadcasts.
			MSWisepadController.sharedInstance.appContext = context;
			// A null listener leaves any previously registered connection listener in place rather
			// than clearing it.
			if(connectionListener!=null)
			{
				GatewayConnection2.getInstance(context).setConnectionListener(connectionListener);
			}

		}catch (Exception ex)
		{
			// Logs and suppresses the failure, so callers must check the returned instance, which
			// is null when the first creation never completed.
			ErrorLogger.logException("com.mivanor.wisepad.sdk",ex,true,true);
		}
		return sharedInstance;
		
	}

	/**
	 * Turns the reply for gate-rejected calls on or off; see multipleRequestResponseEnabled for
	 * what each setting does to the listener and the gate.
	 */
	public  void setMultipelRequestTrxRespose(boolean enable)
	{
		multipleRequestResponseEnabled = enable;
	}

	/**
	 * Delegates to the static connect on GatewayConnection2 with the given context, which may
	 * differ from appContext.
	 */
	public void startMSGatewayConnection(Context context)
	{
		GatewayConnection2.connect(context);
	}

	/**
	 * Static disconnect on GatewayConnection2; it takes no context and acts on whatever connection
	 * GatewayConnection2 holds.
	 */
	public void stopMSGatewayConnection()
	{
		GatewayConnection2.disconnect();
	}

	/**
	 * Empties AppPreferences key B. Both card sale paths branch on that key being empty:
	 * processCardSaleOnlineForApps fails with "Previous transaction is pending verification" while
	 * it is non-empty, and runCardSaleOnline switches to startIncompleteSale. After this call both
	 * take their normal start path again.
	 */
	public void setTransactionVerified()
	{
		AppPreferences.setKeyB("");
	}

	/**
	 * Empties AppPreferences keys C, D and A in that order; key B, which gates the card sale
	 * paths, is left as it is.
	 */
	public void clearTransactionRequestData()
	{
		AppPreferences.setKeyC("");
		AppPreferences.setKeyD("");
		AppPreferences.setKeyA("");
	}

	/**
	 * Gated login with an empty third argument and false as the fourth, the combination that
	 * distinguishes it from the ForApps and non-PIN variants. On dispatch the flag and timestamp
	 * are set before sending, and the success path here never clears the flag; only the rejection
	 * and catch branches below reset requestInProgress. Every failure result is posted to the main
	 * looper, so the listener is never called before this method returns.
	 */
	public void authenticateMerchant(final String merchantId, final String merchantPass, final MSWisepadControllerResponseListener listener) {

		try {
			// Locks on the controller so the check of requestInProgress and lastRequestTimeMs and
			// their update happen together for calls through the shared instance; the fields
			// themselves are static in AppConfig.
			synchronized (MSWisepadController.this) {
				// Two-step gate: first no request may be marked in progress, then at least
				// requestIntervalMs must have passed since the last stamp.
				if (!AppConfig.requestInProgress) {
					if ((System.currentTimeMillis() - AppConfig.lastRequestTimeMs) >= requestIntervalMs) {
						// The stamp and flag are set before sending, so a second call arriving
						// while sendLogin runs is already rejected by the gate.
						AppConfig.lastRequestTimeMs = System.currentTimeMillis();
						AppConfig.requestInProgress = true;
						LoginRequest loginRequest = new LoginRequest(appContext, listener);
						// The empty string fills the slot that authenticateMerchantForApps fills
						// with imeiNo, and false is the flag that authenticateNonPinBasedMerchant
						// passes as true.
						loginRequest.sendLogin(merchantId, merchantPass, "",false,networkSource);
					} else if (multipleRequestResponseEnabled) {
						// Handler on the main looper so the listener runs on the main thread,
						// after this method has returned.
						final Handler handler =  new Handler(Looper.getMainLooper());
						// Declared final so the anonymous Runnable below can capture it.
						final LoginResponseData result = new LoginResponseData();
						result.setResponseStatus(false);
						result.setResponseFailureReason(WisepadUtils.getErrorMessage(appContext, 20006));
						result.setExceptoinStackTrace("");
						result.setErrorCode(WisepadUtils.getErrorMessage(appContext, 20001));
						// Fixed error number 105, with the failure reason and error code texts
						// looked up through WisepadUtils.getErrorMessage.
						result.setErrorNo(105);
						// Clearing the flag and restamping here means a steady stream of rejected
						// calls keeps restarting the window: a rejection at 51,200 sets the stamp
						// to 51,200, so a retry at 52,500 is only 1,300 ms later and is rejected
						// again.
						AppConfig.requestInProgress = false;
						AppConfig.lastRequestTimeMs = System.currentTimeMillis();
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onReponseData(result);
							}
						});
					}
				} else if (multipleRequestResponseEnabled) {
					final Handler handler = new Handler(Looper.getMainLooper());
					final LoginResponseData result = new LoginResponseData();
					result.setResponseStatus(false);
					result.setResponseFailureReason(WisepadUtils.getErrorMessage(appContext, 20006));
					result.setExceptoinStackTrace("");
					result.setErrorCode(WisepadUtils.getErrorMessage(appContext, 20001));
					result.setErrorNo(105);
					AppConfig.requestInProgress = false;
					AppConfig.lastRequestTimeMs = System.currentTimeMillis();
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onReponseData(result);
						}
					});
				}
			}
		}
		catch(ValidationException validationException)
		{
			// Validation failures carry their own message, stack trace text, error code and number
			// into the result, unlike the generic catch further down, which sets no code or
			// number.
			final Handler handler =  new Handler(Looper.getMainLooper());	
			final LoginResponseData result = new LoginResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(validationException.getLocalizedMessage());
			result.setExceptoinStackTrace(validationException.getStackTraceString());
			result.setErrorCode(validationException.getErrorCode());
			result.setErrorNo(validationException.getErrorNo());
			// Releasing the flag here is what lets the next login attempt through once 2000 ms
			// have passed; leaving it set would make every gated call reject until something else
			// reset it.
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
		catch(WisepadTransactionException transactionException)
		{
			// Same shape as the validation branch, but built from a WisepadTransactionException.
			final Handler handler =  new Handler(Looper.getMainLooper());	
			final LoginResponseData result = new LoginResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			result.setErrorCode(transactionException.getErrorCode());
			result.setErrorNo(transactionException.getErrorNo());
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});			
		}
		catch(Exception ex)
		{
			// Catch-all path: the stack trace is printed to the log and also rendered to text
			// through a StringWriter for the result.
			ex.printStackTrace();
			final Handler handler =  new Handler(Looper.getMainLooper());	
			final LoginResponseData result = new LoginResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(ex.getLocalizedMessage());
			// The flag is released before the stack trace is built, so even if rendering the trace
			// were to throw, the gate would not stay closed.
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			// StringWriter wrapped in PrintWriter captures the full printStackTrace output as a
			// string for setExceptoinStackTrace.
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
	}


	/**
	 * Same gated login as authenticateMerchant, except that imeiNo is forwarded as the third
	 * argument to sendLogin in place of the empty string; the PIN flag stays false.
	 */
	public void authenticateMerchantForApps(final String merchantId, final String merchantPass, final MSWisepadControllerResponseListener listener,final String imeiNo) {

		try {
			synchronized (MSWisepadController.this) {
				if (!AppConfig.requestInProgress) {
					// Equality passes the gate: a stamp of 10,000 and a call at exactly 12,000
					// gives 2,000 >= 2,000 and the login is sent.
					if ((System.currentTimeMillis() - AppConfig.lastRequestTimeMs) >= requestIntervalMs) {
						AppConfig.lastRequestTimeMs = System.currentTimeMillis();
						AppConfig.requestInProgress = true;
						LoginRequest loginRequest = new LoginRequest(appContext, listener);
						// imeiNo is passed through unchecked; a null or empty value reaches
						// LoginRequest as given.
						loginRequest.sendLogin(merchantId, merchantPass, imeiNo,false,networkSource);
					} else if (multipleRequestResponseEnabled) {
						final Handler handler =  new Handler(Looper.getMainLooper());
						final LoginResponseData result = new LoginResponseData();
						result.setResponseStatus(false);
						result.setResponseFailureReason(WisepadUtils.getErrorMessage(appContext, 20006));
						result.setExceptoinStackTrace("");
						result.setErrorCode(WisepadUtils.getErrorMessage(appContext, 20001));
						result.setErrorNo(105);
						AppConfig.requestInProgress = false;
						AppConfig.lastRequestTimeMs = System.currentTimeMillis();
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onReponseData(result);
							}
						});
					}
				} else if (multipleRequestResponseEnabled) {
					final Handler handler = new Handler(Looper.getMainLooper());
					final LoginResponseData result = new LoginResponseData();
					result.setResponseStatus(false);
					result.setResponseFailureReason(WisepadUtils.getErrorMessage(appContext, 20006));
					result.setExceptoinStackTrace("");
					result.setErrorCode(WisepadUtils.getErrorMessage(appContext, 20001));
					result.setErrorNo(105);
					AppConfig.requestInProgress = false;
					AppConfig.lastRequestTimeMs = System.currentTimeMillis();
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onReponseData(result);
						}
					});
				}
			}
		}
		catch(ValidationException validationException)
		{
			// Same failure mapping as in authenticateMerchant; the three catch branches differ
			// only in which exception supplies the message, trace, code and number.
			final Handler handler =  new Handler(Looper.getMainLooper());	
			final LoginResponseData result = new LoginResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(validationException.getLocalizedMessage());
			result.setExceptoinStackTrace(validationException.getStackTraceString());
			result.setErrorCode(validationException.getErrorCode());
			result.setErrorNo(validationException.getErrorNo());
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
		catch(WisepadTransactionException transactionException)
		{
			final Handler handler =  new Handler(Looper.getMainLooper());	
			final LoginResponseData result = new LoginResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			result.setErrorCode(transactionException.getErrorCode());
			result.setErrorNo(transactionException.getErrorNo());
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});			
		}
		catch(Exception ex)
		{
			// Generic exceptions get no error code or number, so listeners reading those fields
			// see whatever the result object defaults to.
			ex.printStackTrace();
			final Handler handler =  new Handler(Looper.getMainLooper());	
			final LoginResponseData result = new LoginResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(ex.getLocalizedMessage());
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
	}
	
	/**
	 * Gated login that sends true as the fourth sendLogin argument, the only login variant here to
	 * do so; the third argument is the empty string as in authenticateMerchant.
	 */
	public void authenticateNonPinBasedMerchant(final String merchantId, final String merchantPass, final MSWisepadControllerResponseListener listener) {

		try {
			synchronized (MSWisepadController.this) {
				if (!AppConfig.requestInProgress) {
					// The interval test uses System.currentTimeMillis, so a wall clock moved
					// backwards makes the difference negative and rejects calls until the clock
					// passes the stored stamp by 2000 ms.
					if ((System.currentTimeMillis() - AppConfig.lastRequestTimeMs) >= requestIntervalMs) {
						AppConfig.lastRequestTimeMs = System.currentTimeMillis();
						AppConfig.requestInProgress = true;
						LoginRequest loginRequest = new LoginRequest(appContext, listener);
						// true here versus false in the other two login methods is the only
						// difference in what is sent.
						loginRequest.sendLogin(merchantId, merchantPass, "",true,networkSource);
					} else if (multipleRequestResponseEnabled) {
						final Handler handler =  new Handler(Looper.getMainLooper());
						final LoginResponseData result = new LoginResponseData();
						result.setResponseStatus(false);
						result.setResponseFailureReason(WisepadUtils.getErrorMessage(appContext, 20006));
						result.setExceptoinStackTrace("");
						result.setErrorCode(WisepadUtils.getErrorMessage(appContext, 20001));
						result.setErrorNo(105);
						AppConfig.requestInProgress = false;
						AppConfig.lastRequestTimeMs = System.currentTimeMillis();
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onReponseData(result);
							}
						});
					}
				} else if (multipleRequestResponseEnabled) {
					final Handler handler = new Handler(Looper.getMainLooper());
					final LoginResponseData result = new LoginResponseData();
					result.setResponseStatus(false);
					result.setResponseFailureReason(WisepadUtils.getErrorMessage(appContext, 20006));
					result.setExceptoinStackTrace("");
					result.setErrorCode(WisepadUtils.getErrorMessage(appContext, 20001));
					result.setErrorNo(105);
					AppConfig.requestInProgress = false;
					AppConfig.lastRequestTimeMs = System.currentTimeMillis();
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onReponseData(result);
						}
					});
				}
			}
		}
		catch(ValidationException validationException)
		{
			// Validation failure mapped with its own code and number, then the gate is released
			// and restamped.
			final Handler handler =  new Handler(Looper.getMainLooper());	
			final LoginResponseData result = new LoginResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(validationException.getLocalizedMessage());
			result.setExceptoinStackTrace(validationException.getStackTraceString());
			result.setErrorCode(validationException.getErrorCode());
			result.setErrorNo(validationException.getErrorNo());
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
		catch(WisepadTransactionException transactionException)
		{
			final Handler handler =  new Handler(Looper.getMainLooper());	
			final LoginResponseData result = new LoginResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			result.setErrorCode(transactionException.getErrorCode());
			result.setErrorNo(transactionException.getErrorNo());
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});			
		}
		catch(Exception ex)
		{
			// Catch-all for this login; the listener gets the localized message and the rendered
			// stack trace.
			ex.printStackTrace();
			final Handler handler =  new Handler(Looper.getMainLooper());	
			final LoginResponseData result = new LoginResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(ex.getLocalizedMessage());
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
	}
	
	/**
	 * Not gated: it marks a request in progress and stamps the time unconditionally, even if
	 * another request already holds the flag, then sends the change request. Only the two catch
	 * branches release the flag; they cover WisepadTransactionException and every other Exception,
	 * and neither sets an error code or number.
	 */
	public void changePassword(final String merchantId, final String oldPass, final String newPass, final String confirmPass, final MSWisepadControllerResponseListener listener) {

		try {
			synchronized (MSWisepadController.this) {

				// Setting the flag without checking it means a gated sale or login started while
				// this request runs will be rejected until the flag is cleared.
				AppConfig.requestInProgress = true;
				AppConfig.lastRequestTimeMs = System.currentTimeMillis();
				ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest(appContext, listener);
				// oldPass, newPass and confirmPass are forwarded as given; any comparison between
				// them is left to ChangePasswordRequest.
				changePasswordRequest.requestChangePassword(merchantId, oldPass, newPass, confirmPass,networkSource);
			}
		}
		catch(WisepadTransactionException transactionException)
		{
			// Failure result carries only status, reason and trace; no error code or number is
			// copied from the exception.
			final Handler handler =  new Handler(Looper.getMainLooper());	
			final ChangePasswordResponseData result = new ChangePasswordResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});			
		}
		catch(Exception ex)
		{
			// Catch-all; the flag is released and restamped before the result is posted.
			ex.printStackTrace();
			final Handler handler =  new Handler(Looper.getMainLooper());	
			final ChangePasswordResponseData result = new ChangePasswordResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(ex.getLocalizedMessage());
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
	}

	/**
	 * Ungated like changePassword: it marks a request in progress, stamps the time and submits the
	 * invoice check with invoice number, OTP, mobile number and last four card digits. Unlike most
	 * requests here, no network source is passed to InvoiceVerificationRequest.
	 */
	public void verifyTransactionStatus(final String invoiceNo,final String otp,final  String mobileNo,final String last4CardDigits,final MSWisepadControllerResponseListener listener) {

		try {
			synchronized (MSWisepadController.this) {

				// The flag is set before the request is built, so a constructor failure still
				// passes through a catch that resets it.
				AppConfig.requestInProgress = true;
				AppConfig.lastRequestTimeMs = System.currentTimeMillis();
				InvoiceVerificationRequest verificationRequest = new InvoiceVerificationRequest(appContext,listener);
				verificationRequest.submitVerification(invoiceNo, otp, mobileNo, last4CardDigits);

			}
		}
		catch(WisepadTransactionException transactionException)
		{
			// Transaction failures are reported as an InvoiceTransactionDetailsResponseData, the
			// same type the listener receives for this call's other outcomes built here.
			final Handler handler =  new Handler(Looper.getMainLooper());
			final InvoiceTransactionDetailsResponseData result = new InvoiceTransactionDetailsResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
		catch(Exception ex)
		{
			// Catch-all; prints the trace, releases the gate and posts the failure with the
			// rendered trace.
			ex.printStackTrace();
			final Handler handler =  new Handler(Looper.getMainLooper());
			final InvoiceTransactionDetailsResponseData result = new InvoiceTransactionDetailsResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(ex.getLocalizedMessage());
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
	}
	
	/**
	 * Gated card sale for app use. After the gate it creates a CardTransactionManager with the
	 * contactless flag, then requires AppPreferences key B to be empty; otherwise it throws so the
	 * generic catch reports "Previous transaction is pending verification". isPreauth chooses
	 * startPreAuthOnline, else startOnlineSale, which receives isEmi; isDcc is not passed to
	 * either. Every failure path unregisters the manager's receivers if it was created, and the
	 * posted runnable sends a null issuer script broadcast and resets AppConfig amounts before
	 * calling the listener.
	 */
	public void processCardSaleOnlineForApps(final String promoCode,final String craftId,final String standId,
			final boolean contactless,
			final String amount,final String customerMobileNo,
			final boolean isEmi ,final boolean isDcc,final boolean isPreauth,final MSWisepadControllerResponseListener listener) {
		
		// Declared outside the try so each catch can see whether the manager was created and, if
		// so, unregister its receivers.
		CardTransactionManager cardTranMgr = null;
		try {
			synchronized (MSWisepadController.this) { 
				if (!AppConfig.requestInProgress) {
					if ((System.currentTimeMillis() - AppConfig.lastRequestTimeMs) >= requestIntervalMs) {
						// The flag is set before the manager is built, so any exception from the
						// constructor onward ends in a catch that clears it again.
						AppConfig.requestInProgress = true;
						AppConfig.lastRequestTimeMs = System.currentTimeMillis();
						cardTranMgr = new CardTransactionManager(appContext,listener,contactless);
						// Key B must be empty to start a new sale; setTransactionVerified is what
						// empties it.
						if(AppPreferences.getKeyB().length() == 0)
						{
							// For an ICC card result the contactless argument is also copied into
							// AppConfig before starting; every other card scheme result starts the
							// same way without touching that setting.
							if(AppConfig.getCardSchemeResult() == MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS.ICC_CARD)
							{
								// Only a true value is written, so a contactless setting left true
								// in AppConfig by an earlier sale is not turned off by a later
								// contact sale here.
								if(contactless)
								{
									AppConfig.setContactless(true);
								}
								// Preauthorisation and sale are mutually exclusive here: when
								// isPreauth is true, isEmi is not forwarded at all.
								if(isPreauth)
									cardTranMgr.startPreAuthOnline(promoCode, craftId, standId, contactless, amount, customerMobileNo, isPreauth, networkSource);
								else
									cardTranMgr.startOnlineSale(promoCode, craftId, standId, contactless, amount, customerMobileNo, isEmi, networkSource);
							}
							else
							{
								// Non-ICC scheme results take the identical start calls, without
								// the AppConfig contactless update.
								if(isPreauth)
									cardTranMgr.startPreAuthOnline(promoCode, craftId, standId, contactless, amount, customerMobileNo, isPreauth, networkSource);
								else
									cardTranMgr.startOnlineSale(promoCode, craftId, standId, contactless, amount, customerMobileNo, isEmi, networkSource);
							}
						}
						else
						{
							// Thrown inside the try on purpose, so the generic Exception catch
							// turns it into a posted failure with this message and the gate
							// released.
							throw new IllegalStateException("Previous transaction is pending verification");
						}
					} else if (multipleRequestResponseEnabled) {
						final Handler handler = new Handler(Looper.getMainLooper());
						final CardSaleResponseData result = new CardSaleResponseData();
						result.setResponseStatus(false);
						result.setResponseFailureReason(WisepadUtils.getErrorMessage(appContext, 20006));
						result.setExceptoinStackTrace("");
						result.setErrorCode(WisepadUtils.getErrorMessage(appContext, 20001));
						result.setErrorNo(105);
						AppConfig.requestInProgress = false;
						AppConfig.lastRequestTimeMs = System.currentTimeMillis();
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onReponseData(result);
							}
						});
					}
				} else if (multipleRequestResponseEnabled) {
					final Handler handler = new Handler(Looper.getMainLooper());
					final CardSaleResponseData result = new CardSaleResponseData();
					result.setResponseStatus(false);
					result.setResponseFailureReason(WisepadUtils.getErrorMessage(appContext, 20006));
					result.setExceptoinStackTrace("");
					result.setErrorCode(WisepadUtils.getErrorMessage(appContext, 20001));
					result.setErrorNo(105);
					AppConfig.requestInProgress = false;
					AppConfig.lastRequestTimeMs = System.currentTimeMillis();
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onReponseData(result);
						}
					});
				}
			}
		}
		catch(WisepadArgumentException argumentException)
		{
			// Receivers are unregistered only when construction got that far; a failure before the
			// manager exists skips this.
			if(cardTranMgr != null)
				cardTranMgr.unregisterReceivers();
			final Handler handler =  new Handler(Looper.getMainLooper());	
			final CardSaleResponseData result = new CardSaleResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(argumentException.getLocalizedMessage());
			result.setExceptoinStackTrace(argumentException.getStackTraceString());
			result.setErrorCode(argumentException.getErrorCode());
			result.setErrorNo(argumentException.getErrorNo());
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Runs on the main thread in this order: broadcast a null issuer script, reset
					// AppConfig amounts, then notify the listener, so by the time the listener
					// sees the failure the amounts are already cleared.
					sendIssuerScriptNotification(null);
					AppConfig.resetAmounts();
					listener.onReponseData(result);
				}
			});
		}
		catch(ValidationException validationException)
		{
			// Validation failures follow the same cleanup and posting order as the argument
			// failures above.
			if(cardTranMgr != null)
				cardTranMgr.unregisterReceivers();
			final Handler handler =  new Handler(Looper.getMainLooper());	
			final CardSaleResponseData result = new CardSaleResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(validationException.getLocalizedMessage());
			result.setExceptoinStackTrace(validationException.getStackTraceString());
			result.setErrorCode(validationException.getErrorCode());
			result.setErrorNo(validationException.getErrorNo());
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			handler.post(new Runnable() {
				@Override
				public void run() {
					sendIssuerScriptNotification(null);
					AppConfig.resetAmounts();
					listener.onReponseData(result);
				}
			});
		}
		catch(WisepadTransactionException transactionException)
		{
			// Transaction failures carry the exception's code and number into the result before
			// the same cleanup.
			if(cardTranMgr != null)
				cardTranMgr.unregisterReceivers();
			final Handler handler =  new Handler(Looper.getMainLooper());	
			final CardSaleResponseData result = new CardSaleResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			result.setErrorCode(transactionException.getErrorCode());
			result.setErrorNo(transactionException.getErrorNo());
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			handler.post(new Runnable() {
				@Override
				public void run() {
					sendIssuerScriptNotification(null);
					AppConfig.resetAmounts();
					listener.onReponseData(result);
				}
			});
		}
		catch(Exception ex)
		{	
			// Catch-all, including the pending-verification IllegalStateException raised above; no
			// error code or number is set on this path.
			if(cardTranMgr != null)
				cardTranMgr.unregisterReceivers();
			final Handler handler =  new Handler(Looper.getMainLooper());	
			final CardSaleResponseData result = new CardSaleResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(ex.getLocalizedMessage());
			result.setResponseFailureReason(ex.getLocalizedMessage());
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			handler.post(new Runnable() {
				@Override
				public void run() {
					// sendIssuerScriptNotification uses appContext, so with a null context this
					// runnable throws on the main thread before resetAmounts and the listener
					// call.
					sendIssuerScriptNotification(null);
					AppConfig.resetAmounts();
					listener.onReponseData(result);
				}
			});
		}
	}

	/**
	 * Shared engine behind the public card sale overloads, gated like the other sales. The manager
	 * is always created with true as its third argument. With key B empty it calls startCardSale
	 * with every argument; for an ICC card result it first sets AppConfig contactless to true.
	 * With key B non-empty it calls startIncompleteSale instead, which forces preauth,
	 * sale-with-cash, cash amount, EMI, EMI price and offer to false or empty and receives no
	 * merchant reference or udf values. Failures are cleaned up and reported exactly as in
	 * processCardSaleOnlineForApps.
	 */
	private void runCardSaleOnline(final String promoCode, final String terminalId,final String orderId,
								   final String cardSwipeSource, final String amount, final String tipAmount,
								   final String customerMobileNo, final String info1, boolean isDCC, boolean storeCard,
								   String currency, double rate, double markup, boolean isPreAuth, boolean isSaleWithCash,
								   String cashAmount, boolean isEmi, String emiPriceId, String offerId, String merchantRefNo,
								   String udf1, String udf2, String udf3, String udf4, String udf5,
								   String udf6, String udf7, String udf8, String udf9, String udf10,
								   final MSWisepadControllerResponseListener listener) {

		CardTransactionManager cardTranMgr = null;
		try {
			synchronized (MSWisepadController.this) {
				if (!AppConfig.requestInProgress) {
					// Same 2000 ms test as everywhere else; a rejected call never creates a
					// manager, so the catch blocks find it null.
					if ((System.currentTimeMillis() - AppConfig.lastRequestTimeMs) >= requestIntervalMs) {
						AppConfig.requestInProgress = true;
						AppConfig.lastRequestTimeMs = System.currentTimeMillis();
						// The third constructor argument is fixed at true here, unlike
						// processCardSaleOnlineForApps, which passes the caller's contactless
						// flag.
						cardTranMgr = new CardTransactionManager(appContext,listener, true);
						// Key B decides between a fresh sale and startIncompleteSale; clearing it
						// with setTransactionVerified returns calls to the startCardSale path.
						if(AppPreferences.getKeyB().length() == 0)
						{
							if(AppConfig.getCardSchemeResult() == MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS.ICC_CARD)
							{
								// Unlike the ForApps variant, an ICC result always sets
								// contactless to true here, with no caller flag involved.
								AppConfig.setContactless(true);
								// startCardSale takes tipAmount before orderId, the reverse of
								// this method's own parameter order, so keep that order when
								// changing either signature.
								cardTranMgr.startCardSale(promoCode, terminalId, tipAmount, orderId, cardSwipeSource, amount, customerMobileNo, info1,
										isDCC, storeCard, currency, rate, markup, isPreAuth, isSaleWithCash, cashAmount, isEmi, emiPriceId, offerId, merchantRefNo,
										udf1, udf2, udf3, udf4, udf5, udf6, udf7, udf8, udf9, udf10, networkSource);
							}
							else
							{
								// Non-ICC results call the same startCardSale with the same
								// arguments, skipping only the contactless update.
								cardTranMgr.startCardSale(promoCode, terminalId, tipAmount, orderId, cardSwipeSource, amount, customerMobileNo, info1,
										isDCC, storeCard, currency, rate, markup, isPreAuth, isSaleWithCash, cashAmount, isEmi, emiPriceId, offerId, merchantRefNo,
										udf1, udf2, udf3, udf4, udf5, udf6, udf7, udf8, udf9, udf10, networkSource);
							}
						}
						else
						{
							// Incomplete sale: the trailing false, false, "", false, "", "" mean
							// no preauth, no sale with cash, no cash amount, no EMI, and empty EMI
							// price and offer ids, whatever the caller asked for.
							cardTranMgr.startIncompleteSale(promoCode, terminalId, tipAmount, orderId, cardSwipeSource, amount, customerMobileNo, info1,
									isDCC, storeCard, currency, rate, markup, false, false, "", false, "", "", networkSource);
						}
					} else if (multipleRequestResponseEnabled) {
						final Handler handler = new Handler(Looper.getMainLooper());
						final CardSaleResponseData result = new CardSaleResponseData();
						result.setResponseStatus(false);
						result.setResponseFailureReason(WisepadUtils.getErrorMessage(appContext, 20006));
						result.setExceptoinStackTrace("");
						result.setErrorCode(WisepadUtils.getErrorMessage(appContext, 20001));
						result.setErrorNo(105);
						AppConfig.requestInProgress = false;
						AppConfig.lastRequestTimeMs = System.currentTimeMillis();
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onReponseData(result);
							}
						});
					}
				} else if (multipleRequestResponseEnabled) {
					final Handler handler = new Handler(Looper.getMainLooper());
					final CardSaleResponseData result = new CardSaleResponseData();
					result.setResponseStatus(false);
					result.setResponseFailureReason(WisepadUtils.getErrorMessage(appContext, 20006));
					result.setExceptoinStackTrace("");
					result.setErrorCode(WisepadUtils.getErrorMessage(appContext, 20001));
					result.setErrorNo(105);
					AppConfig.requestInProgress = false;
					AppConfig.lastRequestTimeMs = System.currentTimeMillis();
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onReponseData(result);
						}
					});
				}
			}
		}
		catch(WisepadArgumentException argumentException)
		{
			// Cleans up receivers from a manager that was created before the argument failure.
			if(cardTranMgr != null)
				cardTranMgr.unregisterReceivers();
			final Handler handler =  new Handler(Looper.getMainLooper());
			final CardSaleResponseData result = new CardSaleResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(argumentException.getLocalizedMessage());
			result.setExceptoinStackTrace(argumentException.getStackTraceString());
			result.setErrorCode(argumentException.getErrorCode());
			result.setErrorNo(argumentException.getErrorNo());
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			handler.post(new Runnable() {
				@Override
				public void run() {
					sendIssuerScriptNotification(null);
					AppConfig.resetAmounts();
					listener.onReponseData(result);
				}
			});
		}
		catch(ValidationException validationException)
		{
			// Validation failure path; cleanup and posted runnable match the argument failure
			// path.
			if(cardTranMgr != null)
				cardTranMgr.unregisterReceivers();
			final Handler handler =  new Handler(Looper.getMainLooper());
			final CardSaleResponseData result = new CardSaleResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(validationException.getLocalizedMessage());
			result.setExceptoinStackTrace(validationException.getStackTraceString());
			result.setErrorCode(validationException.getErrorCode());
			result.setErrorNo(validationException.getErrorNo());
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			handler.post(new Runnable() {
				@Override
				public void run() {
					sendIssuerScriptNotification(null);
					AppConfig.resetAmounts();
					listener.onReponseData(result);
				}
			});
		}
		catch(WisepadTransactionException transactionException)
		{
			// Transaction failure path; the exception's code and number are copied into the
			// result.
			if(cardTranMgr != null)
				cardTranMgr.unregisterReceivers();
			final Handler handler =  new Handler(Looper.getMainLooper());
			final CardSaleResponseData result = new CardSaleResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			result.setErrorCode(transactionException.getErrorCode());
			result.setErrorNo(transactionException.getErrorNo());
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			handler.post(new Runnable() {
				@Override
				public void run() {
					sendIssuerScriptNotification(null);
					AppConfig.resetAmounts();
					listener.onReponseData(result);
				}
			});
		}
		catch(Exception ex)
		{
			// Catch-all; error code and number are left unset, and the listener gets the message
			// and rendered trace.
			if(cardTranMgr != null)
				cardTranMgr.unregisterReceivers();
			final Handler handler =  new Handler(Looper.getMainLooper());
			final CardSaleResponseData result = new CardSaleResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(ex.getLocalizedMessage());
			result.setResponseFailureReason(ex.getLocalizedMessage());
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Same main-thread order as the other failure runnables: null issuer script
					// broadcast, amount reset, then the listener.
					sendIssuerScriptNotification(null);
					AppConfig.resetAmounts();
					listener.onReponseData(result);
				}
			});
		}
	}

	/**
	 * Plain card sale: forwards rate and markup as given and passes false preauth, false
	 * sale-with-cash, empty cash amount, false EMI, empty EMI price and offer ids and an empty
	 * merchant reference to runCardSaleOnline.
	 */
	public void processCardSaleOnline(final String promoCode, final String terminalId,final String orderId,
									  final String cardSwipeSource, final String amount, final String tipAmount,
									  final String customerMobileNo, final String info1, boolean isDCC, boolean storeCard,
									  String currency, double rate, double markup,
									  String udf1, String udf2, String udf3, String udf4, String udf5,
									  String udf6, String udf7, String udf8, String udf9, String udf10,
									  final MSWisepadControllerResponseListener listener)
	{
		runCardSaleOnline(promoCode, terminalId, orderId, cardSwipeSource, amount,tipAmount, customerMobileNo,
				info1, isDCC, storeCard, currency, rate, markup, false, false, "", false, "", "", "",
				udf1, udf2, udf3, udf4, udf5, udf6, udf7, udf8, udf9, udf10, listener);
	}

	/**
	 * Same as the plain card sale but forwards merchantRefNo instead of the empty string.
	 */
	public void processCardSaleOnline(final String promoCode, final String terminalId, final String orderId,
									  final String cardSwipeSource, final String amount, final String tipAmount,
									  final String customerMobileNo, final String info1, boolean isDCC, boolean storeCard,
									  String currency, double rate, double markup, String merchantRefNo,
									  String udf1, String udf2, String udf3, String udf4, String udf5,
									  String udf6, String udf7, String udf8, String udf9, String udf10,
									  final MSWisepadControllerResponseListener listener)
	{
		runCardSaleOnline(promoCode, terminalId, orderId, cardSwipeSource, amount,tipAmount, customerMobileNo,
				info1, isDCC, storeCard, currency, rate, markup, false, false, "", false, "", "", merchantRefNo,
				udf1, udf2, udf3, udf4, udf5, udf6, udf7, udf8, udf9, udf10, listener);
	}

	/**
	 * Sale with cash: rate and markup are fixed at 0.0, isSaleWithCash is true and cashAmount is
	 * forwarded; preauth and EMI stay off and the merchant reference is empty.
	 */
	public void processSaleWithCashOnline(final String promoCode, final String terminalId, final String orderId,
									  final String cardSwipeSource, final String amount, final String tipAmount,
									  final String customerMobileNo, final String info1, boolean isDCC, boolean storeCard,
									  String currency, final String cashAmount,
									  String udf1, String udf2, String udf3, String udf4, String udf5,
									  String udf6, String udf7, String udf8, String udf9, String udf10,
									  final MSWisepadControllerResponseListener listener)
	{
		runCardSaleOnline(promoCode, terminalId, orderId, cardSwipeSource, amount,tipAmount, customerMobileNo,
				info1, isDCC, storeCard, currency, 0.0, 0.0, false, true, cashAmount, false, "", "", "",
				udf1, udf2, udf3, udf4, udf5, udf6, udf7, udf8, udf9, udf10, listener);
	}

	/**
	 * Sale with cash that also forwards merchantRefNo; rate and markup are still 0.0.
	 */
	public void processSaleWithCashOnline(final String promoCode, final String terminalId, final String orderId,
									  final String cardSwipeSource, final String amount, final String tipAmount,
									  final String customerMobileNo, final String info1, boolean isDCC, boolean storeCard,
									  String currency, final String cashAmount, String merchantRefNo,
									  String udf1, String udf2, String udf3, String udf4, String udf5,
									  String udf6, String udf7, String udf8, String udf9, String udf10,
									  final MSWisepadControllerResponseListener listener)
	{
		runCardSaleOnline(promoCode, terminalId, orderId, cardSwipeSource, amount,tipAmount, customerMobileNo,
				info1, isDCC, storeCard, currency, 0.0, 0.0, false, true, cashAmount, false, "", "", merchantRefNo,
				udf1, udf2, udf3, udf4, udf5, udf6, udf7, udf8, udf9, udf10, listener);
	}

	/**
	 * Preauth sale: isPreAuth is true, rate and markup are 0.0, and cash and EMI options are off
	 * with empty ids and an empty merchant reference.
	 */
	public void processPreauthSaleOnline(final String promoCode, final String terminalId, final String orderId,
										 final String cardSwipeSource, final String amount, final String tipAmount,
										 final String customerMobileNo, final String info1, boolean isDCC, boolean storeCard,
										 String currency,
										 String udf1, String udf2, String udf3, String udf4, String udf5,
										 String udf6, String udf7, String udf8, String udf9, String udf10,
										 final MSWisepadControllerResponseListener listener)
	{
		runCardSaleOnline(promoCode, terminalId, orderId, cardSwipeSource, amount,tipAmount, customerMobileNo,
				info1, isDCC, storeCard, currency, 0.0, 0.0, true, false, "", false, "", "", "",
				udf1, udf2, udf3, udf4, udf5, udf6, udf7, udf8, udf9, udf10, listener);
	}

	/**
	 * Preauth sale that forwards merchantRefNo; other flags as in the shorter overload.
	 */
	public void processPreauthSaleOnline(final String promoCode, final String terminalId, final String orderId,
										 final String cardSwipeSource, final String amount, final String tipAmount,
										 final String customerMobileNo, final String info1, boolean isDCC, boolean storeCard,
										 String currency, String merchantRefNo,
										 String udf1, String udf2, String udf3, String udf4, String udf5,
										 String udf6, String udf7, String udf8, String udf9, String udf10,
										 final MSWisepadControllerResponseListener listener)
	{
		runCardSaleOnline(promoCode, terminalId, orderId, cardSwipeSource, amount,tipAmount, customerMobileNo,
				info1, isDCC, storeCard, currency, 0.0, 0.0, true, false, "", false, "", "", merchantRefNo,
				udf1, udf2, udf3, udf4, udf5, udf6, udf7, udf8, udf9, udf10, listener);
	}

	/**
	 * EMI sale: isEmi is true with the caller's emiPriceId and offerId, rate and markup 0.0, no
	 * preauth or cash, and an empty merchant reference.
	 */
	public void processEMISaleOnline(final String promoCode, final String terminalId, final String orderId,
									 final String cardSwipeSource, final String amount, final String tipAmount,
									 final String customerMobileNo, final String info1, boolean isDCC, boolean storeCard,
									 String currency, String emiPriceId, String offerId,
									 String udf1, String udf2, String udf3, String udf4, String udf5,
									 String udf6, String udf7, String udf8, String udf9, String udf10,
									 final MSWisepadControllerResponseListener listener)
	{
		runCardSaleOnline(promoCode, terminalId, orderId, cardSwipeSource, amount,tipAmount, customerMobileNo,
				info1, isDCC, storeCard, currency, 0.0, 0.0, false, false, "", true, emiPriceId, offerId, "",
				udf1, udf2, udf3, udf4, udf5, udf6, udf7, udf8, udf9, udf10, listener);
	}

	/**
	 * EMI sale that also forwards merchantRefNo.
	 */
	public void processEMISaleOnline(final String promoCode, final String terminalId, final String orderId,
									 final String cardSwipeSource, final String amount, final String tipAmount,
									 final String customerMobileNo, final String info1, boolean isDCC, boolean storeCard,
									 String currency, String emiPriceId, String offerId, String merchantRefNo,
									 String udf1, String udf2, String udf3, String udf4, String udf5,
									 String udf6, String udf7, String udf8, String udf9, String udf10,
									 final MSWisepadControllerResponseListener listener)
	{
		runCardSaleOnline(promoCode, terminalId, orderId, cardSwipeSource, amount,tipAmount, customerMobileNo,
				info1, isDCC, storeCard, currency, 0.0, 0.0, false, false, "", true, emiPriceId, offerId, merchantRefNo,
				udf1, udf2, udf3, udf4, udf5, udf6, udf7, udf8, udf9, udf10, listener);
	}

	/**
	 * Ungated: sends the detailed card sale receipt built from the sale response's last four
	 * digits, amount, stand id, TVR, TSI, certificate and PIN flag plus the view's signature data.
	 * It does not set requestInProgress on entry, but both failure paths clear it and restamp the
	 * time. A null response or view throws NullPointerException inside the try, which the generic
	 * catch reports as a failed receipt.
	 */
	public void processCardSaleReceipt(String apiKey, String otp, CardSaleResponseData response, CardSaleReceiptView view,
			final MSWisepadControllerResponseListener listener)
	{
		try{
			synchronized(MSWisepadController.this) {
				CardSaleReceiptSender receiptSender = new CardSaleReceiptSender(appContext, listener);
				// All sale details come from the earlier CardSaleResponseData, so that response
				// must be the one for the sale being receipted.
				receiptSender.sendCardSaleDetailed(apiKey, otp, response.getLast4Digits(), response.getTrxAmount(),
						response.getStandId(),response.getTVR(),response.getTSI(),response.getCertif(),response.isPin(),view.getCardSaleSignatureData(),networkSource);
			}
		}
		catch(WisepadTransactionException transactionException)
		{
			final Handler handler =  new Handler(Looper.getMainLooper());
			final CardSaleReceiptResponseData result = new CardSaleReceiptResponseData();
			result.setResponseStatus(false);
			// Releases a flag that a preceding gated sale may still hold, which reopens the gate
			// 2000 ms after this failure.
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});			
		}
		catch(Exception ex)
		{
			// Catch-all; also reached when response or view is null.
			ex.printStackTrace();
			final Handler handler =  new Handler(Looper.getMainLooper());
			final CardSaleReceiptResponseData result = new CardSaleReceiptResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(ex.getLocalizedMessage());	
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
	}
	
	/**
	 * Ungated receipt for app use: sends apiKey, otp, an empty third argument, the amount, the EMI
	 * flag and the view's signature data. Failures are reported as in processCardSaleReceipt,
	 * including the flag release and restamp.
	 */
	public void processCardSaleReceiptForApps(String apiKey, String otp, String invoiceNo, String amount, CardSaleReceiptView view,
			boolean isEmi,final MSWisepadControllerResponseListener listener)
	{
		try{
			synchronized(MSWisepadController.this) {
				CardSaleReceiptSender receiptSender = new CardSaleReceiptSender(appContext, listener);
				// Only the signature data is read from the view; a null view throws and is
				// reported through the generic catch.
				receiptSender.sendCardSale(apiKey,otp,"",amount,isEmi,view.getCardSaleSignatureData(),networkSource);			
			}
		}
		catch(WisepadTransactionException transactionException)
		{
			// Transaction failure result carries only status, reason and trace.
			final Handler handler =  new Handler(Looper.getMainLooper());
			final CardSaleReceiptResponseData result = new CardSaleReceiptResponseData();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			final Handler handler =  new Handler(Looper.getMainLooper());
			final CardSaleReceiptResponseData result = new CardSaleReceiptResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(ex.getLocalizedMessage());	
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
	}

	/**
	 * Shared engine for cash and cheque sales, gated like the card sales. isCheque chooses
	 * sendChequeSale with chequeNo and chequeDate, else sendCashSale without them. A fresh
	 * SaleTransaction is built on each dispatch. Rejections reply with the literal reason
	 * "Multiple request exceeds..." and set no error code or number, unlike the card and login
	 * rejections.
	 */
	private void runCashOrBankSaleOnline(String promoCode, String postedBy,String terminalId,final String orderId,String info1,String customerMobileNo,String amount,
										 boolean isCheque,String chequeNo,String chequeDate,String merchantRefNo,
										 String udf1,String udf2,String udf3,String udf4,String udf5,
										 String udf6,String udf7,String udf8,String udf9,String udf10,
										 final MSWisepadControllerResponseListener listener)
	{
		try{
			synchronized(MSWisepadController.this) {
				if (!AppConfig.requestInProgress) {
					// Stamps and marks the request before either send, so both branches share one
					// gate entry.
					if ((System.currentTimeMillis() - AppConfig.lastRequestTimeMs) >= requestIntervalMs) {
						AppConfig.requestInProgress = true;
						AppConfig.lastRequestTimeMs = System.currentTimeMillis();
						// Cheque number and date are only read on the cheque path; cash callers
						// pass empty strings that are never used.
						if(!isCheque) {
							SaleTransaction sender = new SaleTransaction(appContext, listener);
							sender.sendCashSale(promoCode, postedBy,orderId,info1,customerMobileNo,terminalId,amount,merchantRefNo,
									udf1,udf2,udf3,udf4,udf5,udf6,udf7,udf8,udf9,udf10, networkSource);
						}
						else
						{
							SaleTransaction sender = new SaleTransaction(appContext, listener);
							// Same arguments as sendCashSale, with chequeNo and chequeDate
							// inserted after the amount.
							sender.sendChequeSale(promoCode, postedBy,orderId,info1,customerMobileNo,terminalId,amount,chequeNo,chequeDate,merchantRefNo,
									udf1,udf2,udf3,udf4,udf5,udf6,udf7,udf8,udf9,udf10, networkSource);
						}
					} else if (multipleRequestResponseEnabled) {
						final Handler handler = new Handler(Looper.getMainLooper());
						final CashSaleResponseData result = new CashSaleResponseData();
						result.setResponseStatus(false);
						result.setResponseFailureReason("Multiple request exceeds...");
						result.setExceptoinStackTrace("");
						AppConfig.requestInProgress = false;
						AppConfig.lastRequestTimeMs = System.currentTimeMillis();
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onReponseData(result);
							}
						});
					}
				} else if (multipleRequestResponseEnabled) {
					final Handler handler = new Handler(Looper.getMainLooper());
					final CashSaleResponseData result = new CashSaleResponseData();
					result.setResponseStatus(false);
					result.setResponseFailureReason("Multiple request exceeds...");
					result.setExceptoinStackTrace("");
					AppConfig.requestInProgress = false;
					AppConfig.lastRequestTimeMs = System.currentTimeMillis();
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onReponseData(result);
						}
					});
				}
			}
		}
		catch(WisepadTransactionException transactionException)
		{
			// Transaction failure: reason and trace only, then the gate is released and restamped.
			final Handler handler =  new Handler(Looper.getMainLooper());
			final CashSaleResponseData result = new CashSaleResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
		catch(Exception ex)
		{
			// Catch-all; prints and renders the trace and releases the gate.
			ex.printStackTrace();
			final Handler handler =  new Handler(Looper.getMainLooper());
			final CashSaleResponseData result = new CashSaleResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(ex.getLocalizedMessage());
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
	}
	/**
	 * Cash sale with no cheque data and an empty merchant reference.
	 */
	public void processCashSaleOnline(final String promoCode, final String postedBy,final String terminalId,final String orderId,final String info1, final String customerMobileNo,final String amount,
									  final String udf1, final String udf2, final String udf3, final String udf4, final String udf5,
									  final String udf6, final String udf7, final String udf8, final String udf9, final String udf10,
									  final MSWisepadControllerResponseListener listener)
	{
		runCashOrBankSaleOnline(promoCode, postedBy,terminalId,orderId,info1,customerMobileNo,amount,false,"","","",
				udf1,udf2,udf3,udf4,udf5,udf6,udf7,udf8,udf9,udf10,listener);
	}

	/**
	 * Cash sale that forwards merchantRefNo.
	 */
	public void processCashSaleOnline(final String promoCode, final String postedBy,final String terminalId,final String orderId,final String info1, final String customerMobileNo,final String amount,
									  final String merchantRefNo,
									  final String udf1, final String udf2, final String udf3, final String udf4, final String udf5,
									  final String udf6, final String udf7, final String udf8, final String udf9, final String udf10,
									  final MSWisepadControllerResponseListener listener)
	{
		runCashOrBankSaleOnline(promoCode, postedBy,terminalId,orderId,info1,customerMobileNo,amount,false,"","",merchantRefNo,
				udf1,udf2,udf3,udf4,udf5,udf6,udf7,udf8,udf9,udf10,listener);
	}

	/**
	 * Cheque sale with the given cheque number and date and an empty merchant reference.
	 */
	public void processBankSaleOnline(final String promoCode, final String postedBy,final String terminalId,final String orderId,final String info1, final String customerMobileNo,final String amount,
									  final String chequeNo, final String chequeDate,
									  final String udf1, final String udf2, final String udf3, final String udf4, final String udf5,
									  final String udf6, final String udf7, final String udf8, final String udf9, final String udf10,
									  final MSWisepadControllerResponseListener listener)
	{
		runCashOrBankSaleOnline(promoCode, postedBy,terminalId,orderId,info1,customerMobileNo,amount,true,chequeNo,chequeDate,"",
				udf1,udf2,udf3,udf4,udf5,udf6,udf7,udf8,udf9,udf10,
				 listener);	}

	/**
	 * Cheque sale that also forwards merchantRefNo.
	 */
	public void processBankSaleOnline(final String promoCode, final String postedBy,final String terminalId,final String orderId,final String info1, final String customerMobileNo,final String amount,
									  final String chequeNo, final String chequeDate, final String merchantRefNo,
									  final String udf1, final String udf2, final String udf3, final String udf4, final String udf5,
									  final String udf6, final String udf7, final String udf8, final String udf9, final String udf10,
									  final MSWisepadControllerResponseListener listener)
	{
		runCashOrBankSaleOnline(promoCode, postedBy,terminalId,orderId,info1,customerMobileNo,amount,true,chequeNo,chequeDate,merchantRefNo,
				udf1,udf2,udf3,udf4,udf5,udf6,udf7,udf8,udf9,udf10,
				 listener);	}

	/**
	 * Gated app-level cash sale sending promo code, poster, amount and info through
	 * sendBasicRequest; rejection and failure handling match runCashOrBankSaleOnline.
	 */
	public void processCashSaleOnlineForApps(final String promoCode, final String postedBy,
			final String amount,final String info1,final MSWisepadControllerResponseListener listener)
	{
		try{
			synchronized(MSWisepadController.this) {
				if (!AppConfig.requestInProgress) {
					if ((System.currentTimeMillis() - AppConfig.lastRequestTimeMs) >= requestIntervalMs) {
						AppConfig.requestInProgress = true;
						AppConfig.lastRequestTimeMs = System.currentTimeMillis();
						SaleTransaction sender = new SaleTransaction(appContext, listener);
						// The same sendBasicRequest call with the same arguments is used by
						// processBankSaleOnlineForApps.
						sender.sendBasicRequest(promoCode, postedBy,amount, info1, networkSource);
					} else if (multipleRequestResponseEnabled) {
						final Handler handler = new Handler(Looper.getMainLooper());
						final CashSaleResponseData result = new CashSaleResponseData();
						result.setResponseStatus(false);
						result.setResponseFailureReason("Multiple request exceeds...");
						result.setExceptoinStackTrace("");
						AppConfig.requestInProgress = false;
						AppConfig.lastRequestTimeMs = System.currentTimeMillis();
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onReponseData(result);
							}
						});
					}
				} else if (multipleRequestResponseEnabled) {
					final Handler handler = new Handler(Looper.getMainLooper());
					final CashSaleResponseData result = new CashSaleResponseData();
					result.setResponseStatus(false);
					result.setResponseFailureReason("Multiple request exceeds...");
					result.setExceptoinStackTrace("");
					AppConfig.requestInProgress = false;
					AppConfig.lastRequestTimeMs = System.currentTimeMillis();
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onReponseData(result);
						}
					});
				}
			}
		}
		catch(WisepadTransactionException transactionException)
		{
			// Transaction failure posted as a CashSaleResponseData with reason and trace.
			final Handler handler =  new Handler(Looper.getMainLooper());
			final CashSaleResponseData result = new CashSaleResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
		catch(Exception ex)
		{
			// Catch-all; the gate is released and restamped before posting.
			ex.printStackTrace();
			final Handler handler =  new Handler(Looper.getMainLooper());
			final CashSaleResponseData result = new CashSaleResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(ex.getLocalizedMessage());
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
	}	
	
	/**
	 * Gated app-level bank sale; its dispatch is the same sendBasicRequest call as
	 * processCashSaleOnlineForApps, with the same arguments.
	 */
	public void processBankSaleOnlineForApps(final String promoCode, final String postedBy,
			final String amount,final String info1,final MSWisepadControllerResponseListener listener)
	{
		try{
			synchronized(MSWisepadController.this) {
				if (!AppConfig.requestInProgress) {
					if ((System.currentTimeMillis() - AppConfig.lastRequestTimeMs) >= requestIntervalMs) {
						AppConfig.requestInProgress = true;
						AppConfig.lastRequestTimeMs = System.currentTimeMillis();
						SaleTransaction sender = new SaleTransaction(appContext, listener);
						sender.sendBasicRequest(promoCode, postedBy,amount, info1, networkSource);
					} else if (multipleRequestResponseEnabled) {
						final Handler handler = new Handler(Looper.getMainLooper());
						final CashSaleResponseData result = new CashSaleResponseData();
						result.setResponseStatus(false);
						result.setResponseFailureReason("Multiple request exceeds...");
						result.setExceptoinStackTrace("");
						AppConfig.requestInProgress = false;
						AppConfig.lastRequestTimeMs = System.currentTimeMillis();
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onReponseData(result);
							}
						});
					}
				} else if (multipleRequestResponseEnabled) {
					final Handler handler = new Handler(Looper.getMainLooper());
					final CashSaleResponseData result = new CashSaleResponseData();
					result.setResponseStatus(false);
					result.setResponseFailureReason("Multiple request exceeds...");
					result.setExceptoinStackTrace("");
					AppConfig.requestInProgress = false;
					AppConfig.lastRequestTimeMs = System.currentTimeMillis();
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onReponseData(result);
						}
					});
				}
			}
		}
		catch(WisepadTransactionException transactionException)
		{
			// Transaction failure result type is CashSaleResponseData here as well.
			final Handler handler =  new Handler(Looper.getMainLooper());
			final CashSaleResponseData result = new CashSaleResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
		catch(Exception ex)
		{
			// Catch-all; prints the trace, releases the gate and posts the failure.
			ex.printStackTrace();
			final Handler handler =  new Handler(Looper.getMainLooper());
			final CashSaleResponseData result = new CashSaleResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(ex.getLocalizedMessage());
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
	}	
	/**
	 * Ungated: sends a cash sale receipt using the invoice and voucher numbers from the earlier
	 * cash sale response and the view's signature data. Both failure paths release the flag and
	 * restamp the time; a null response or view surfaces through the generic catch.
	 */
	public void processCashSaleReceipt(String promoCode , String postedBy,CashSaleResponseData response, CashSaleReceiptView view,
			final MSWisepadControllerResponseListener listener) {
		try {
			synchronized (MSWisepadController.this) {
				CashSaleReceiptRequest request = new CashSaleReceiptRequest(appContext,listener);
				// Invoice and voucher numbers come from the response, so it must be the result of
				// the sale being receipted.
				request.sendCashSaleReceipt(promoCode , postedBy,response.getInvoiceNo() , response.getVoucherNo(),view.getCashSaleSignatureData(), networkSource);
			}
		}
		catch(WisepadTransactionException transactionException)
		{
			// Transaction failure posted as a CashSaleReceiptResponseData with reason and trace.
			final Handler handler =  new Handler(Looper.getMainLooper());
			final CashSaleReceiptResponseData result = new CashSaleReceiptResponseData();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});			
		}
		catch(Exception ex)
		{
			// Catch-all; also covers a null response or view.
			ex.printStackTrace();
			final Handler handler =  new Handler(Looper.getMainLooper());
			final CashSaleReceiptResponseData result = new CashSaleReceiptResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(ex.getLocalizedMessage());
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}		
	}
	
	/**
	 * Ungated lookup of the last transaction that forwards apiKey, otp and the poster through
	 * submitRequestWithData. Failure paths clear requestInProgress but, unlike the sale methods,
	 * leave lastRequestTimeMs unchanged, so the 2000 ms window still counts from the previous
	 * stamp.
	 */
	public void getLastTransactionDetails(String apiKey,String otp,String merchantPostedBy,final MSWisepadControllerResponseListener listener)
	{
		try{
			synchronized(MSWisepadController.this) {
				LastTransactionTask trxTask = new LastTransactionTask(appContext, listener);
				trxTask.submitRequestWithData(apiKey, otp, merchantPostedBy, networkSource);
			}
			
		}catch(WisepadTransactionException transactionException)
		{
			final Handler handler =  new Handler(Looper.getMainLooper());
			final LastTransactionResponseData result = new LastTransactionResponseData();
			result.setResponseStatus(false);
			// Releases the flag without restamping, so a gated call can follow at once if 2000 ms
			// have already passed since the last stamp.
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
		catch(Exception ex)
		{
			// Catch-all; releases the flag only and posts the rendered trace.
			ex.printStackTrace();
			final Handler handler =  new Handler(Looper.getMainLooper());
			final LastTransactionResponseData result = new LastTransactionResponseData();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(ex.getLocalizedMessage());
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
	}
	
	/**
	 * Last transaction lookup without an apiKey, sent through submitRequest. Neither failure path
	 * touches requestInProgress or lastRequestTimeMs; they only post the failure.
	 */
	public void getLastTransactionDetails(String otp,String merchantPostedBy, final MSWisepadControllerResponseListener listener)
	{
		try{
			synchronized(MSWisepadController.this) {
				LastTransactionTask trxTask = new LastTransactionTask(appContext, listener);
				trxTask.submitRequest(otp, merchantPostedBy, networkSource);
			}
			
		}catch(WisepadTransactionException transactionException)
		{
			// Unlike the apiKey overload, this branch leaves the gate fields untouched.
			final Handler handler =  new Handler(Looper.getMainLooper());
			final LastTransactionResponseData result = new LastTransactionResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
		catch(Exception ex)
		{
			// Catch-all; posts the message and rendered trace without changing the gate.
			ex.printStackTrace();
			final Handler handler =  new Handler(Looper.getMainLooper());
			final LastTransactionResponseData result = new LastTransactionResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(ex.getLocalizedMessage());
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
	}
	
	/**
	 * Ungated EMI details lookup forwarding otp, poster, category and subcategory. Failure paths
	 * clear requestInProgress only.
	 */
	public void getEMISaleTrxDetails(String otp,String postedBy,String emiCategory,String emiSubCategory,final MSWisepadControllerResponseListener listener){
		try{
			synchronized(MSWisepadController.this) {
				EmiTransactionDetails details = new EmiTransactionDetails(appContext, listener);
				details.sendEmiRequest(otp, postedBy, emiCategory,emiSubCategory,networkSource);
			}
			
		}catch(WisepadTransactionException transactionException)
		{
			// Transaction failure posted as EMITransactionDetailsResponseData.
			final Handler handler =  new Handler(Looper.getMainLooper());
			final EMITransactionDetailsResponseData result = new EMITransactionDetailsResponseData();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
		catch(Exception ex)
		{
			// Catch-all; flag cleared, no restamp.
			ex.printStackTrace();
			final Handler handler =  new Handler(Looper.getMainLooper());
			final EMITransactionDetailsResponseData result = new EMITransactionDetailsResponseData();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(ex.getLocalizedMessage());
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
		
	}
	
	/**
	 * Ungated lookup of card sale details by last four digits, date and amount, sent with
	 * TransactionType.TRX_VOID and the caller's promo code. Failures clear requestInProgress
	 * without restamping.
	 */
	public void getCardSaleTrxDetails(String otp,String postedBy,String last4CardNo,String trxDate,String trxAmount,String promoCode,final MSWisepadControllerResponseListener listener)
	{
		try{
			synchronized(MSWisepadController.this) {
				TransactionRequest request = new TransactionRequest(appContext, listener);
				// The transaction type is fixed at TRX_VOID for this lookup.
				request.sendTransaction(otp, postedBy, last4CardNo, trxDate, trxAmount,promoCode,networkSource, TransactionRequest.TransactionType.TRX_VOID);
			}
			
		}catch(WisepadTransactionException transactionException)
		{
			// Failure posted as TransactionDetailsResponseData with reason and trace.
			final Handler handler =  new Handler(Looper.getMainLooper());
			final TransactionDetailsResponseData result = new TransactionDetailsResponseData();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
		catch(Exception ex)
		{
			// Catch-all; clears the flag only.
			ex.printStackTrace();
			final Handler handler =  new Handler(Looper.getMainLooper());
			final TransactionDetailsResponseData result = new TransactionDetailsResponseData();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(ex.getLocalizedMessage());
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
	}
	
	/**
	 * Same lookup as the promo code overload with an empty string in the promo code position.
	 */
	public void getCardSaleTrxDetails(String otp,String postedBy,String last4CardNo,String trxDate,String trxAmount,final MSWisepadControllerResponseListener listener)
	{
		try{
			synchronized(MSWisepadController.this) {
				TransactionRequest request = new TransactionRequest(appContext, listener);
				request.sendTransaction(otp, postedBy, last4CardNo, trxDate, trxAmount,"",networkSource, TransactionRequest.TransactionType.TRX_VOID);
			}
			
		}catch(WisepadTransactionException transactionException)
		{
			// Transaction failure; flag cleared, stamp unchanged.
			final Handler handler =  new Handler(Looper.getMainLooper());
			final TransactionDetailsResponseData result = new TransactionDetailsResponseData();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
		catch(Exception ex)
		{
			// Catch-all; posts the rendered trace.
			ex.printStackTrace();
			final Handler handler =  new Handler(Looper.getMainLooper());
			final TransactionDetailsResponseData result = new TransactionDetailsResponseData();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(ex.getLocalizedMessage());
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
	}
	
	/**
	 * Lookup variant that passes otpPrefix through sendTransactionSdk instead of sendTransaction,
	 * with an empty promo code and TRX_VOID.
	 */
	public void getCardSaleTrxDetailsForOTP(String otpPrefix,String postedBy,String last4CardNo,String trxDate,String trxAmount,final MSWisepadControllerResponseListener listener)
	{
		try{
			synchronized(MSWisepadController.this) {
				TransactionRequest request = new TransactionRequest(appContext, listener);
				request.sendTransactionSdk(otpPrefix, postedBy, last4CardNo,trxDate,trxAmount,"",networkSource, TransactionRequest.TransactionType.TRX_VOID);
			}
			
		}catch(WisepadTransactionException transactionException)
		{
			// Transaction failure; clears the flag only.
			final Handler handler =  new Handler(Looper.getMainLooper());
			final TransactionDetailsResponseData result = new TransactionDetailsResponseData();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
		catch(Exception ex)
		{
			// Catch-all; clears the flag only.
			ex.printStackTrace();
			final Handler handler =  new Handler(Looper.getMainLooper());
			final TransactionDetailsResponseData result = new TransactionDetailsResponseData();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(ex.getLocalizedMessage());
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
	}
	
	/**
	 * Ungated OTP request for a void, built from apiKey and the poster; no network source is
	 * passed to OtpClient. Failures clear requestInProgress only and arrive as OTPResponseData.
	 */
	public void initiateVoidTransactionWithOTP(String apiKey,String postedBy,final MSWisepadControllerResponseListener listener)
	{
		try{
			synchronized(MSWisepadController.this) {
				OtpClient otpClient = new OtpClient(appContext, listener);
				otpClient.requestOtp(apiKey,postedBy);
			}
			
		}catch(WisepadTransactionException transactionException)
		{
			// Transaction failure posted with reason and trace.
			final Handler handler =  new Handler(Looper.getMainLooper());
			final OTPResponseData result = new OTPResponseData();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
		catch(Exception ex)
		{
			// Catch-all; prints and renders the trace.
			ex.printStackTrace();
			final Handler handler =  new Handler(Looper.getMainLooper());
			final OTPResponseData result = new OTPResponseData();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(ex.getLocalizedMessage());
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
		
	}
	
	/**
	 * Ungated card void through TransactionProcessor with TRX_VOID; an empty string fills the slot
	 * between description and trxPostedBy. Both failure paths clear the flag and restamp the time.
	 * The transaction failure arrives as VoidTransactionResponseData, while any other exception
	 * arrives as TransactionDetailsResponseData, so listeners must accept both types.
	 */
	public void processVoidTransaction(String apiKey,String postedBy,String last4DigitsCardNo,String date,String amount,String referenceNo,String description,
			String trxPostedBy,final MSWisepadControllerResponseListener listener)
	{
		try{
			synchronized(MSWisepadController.this) {
				TransactionProcessor transactionProcessor = new TransactionProcessor(appContext, listener);
				// The empty eighth argument is the slot that processPreauthVoidTransaction fills
				// with its description.
				transactionProcessor.sendTransaction(apiKey,postedBy,last4DigitsCardNo,date,amount,referenceNo,description,"",trxPostedBy, networkSource,
						TransactionProcessor.TransactionType.TRX_VOID);
			}
		}catch(WisepadTransactionException transactionException)
		{
			// Transaction failure posted as VoidTransactionResponseData.
			final Handler handler =  new Handler(Looper.getMainLooper());
			final VoidTransactionResponseData result = new VoidTransactionResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			final Handler handler =  new Handler(Looper.getMainLooper());
			// Other exceptions are reported with a TransactionDetailsResponseData, a different
			// type from the branch above.
			final TransactionDetailsResponseData result = new TransactionDetailsResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(ex.getLocalizedMessage());
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
	}
	
	/**
	 * Ungated void that also carries an OTP, sent through TransactionHandler.submit with TRX_VOID.
	 * Error handling and result types match processVoidTransaction: void result for transaction
	 * failures, transaction details result for anything else.
	 */
	public void processVoidTransactionWithOTP(String apiKey,String postedBy,String last4DigitsCardNo,String date,String amount,String referenceNo,String description,
			String trxPostedBy,String otp,final MSWisepadControllerResponseListener listener)
	{
		try{
			synchronized(MSWisepadController.this) {
				TransactionHandler transactionProcessor = new TransactionHandler(appContext, listener);
				// otp follows trxPostedBy and precedes the network source; the empty string before
				// trxPostedBy mirrors the non-OTP void.
				transactionProcessor.submit(apiKey,postedBy,last4DigitsCardNo,date,amount,referenceNo,description,"",trxPostedBy,otp, networkSource,
											TransactionHandler.TransactionType.TRX_VOID);
			}
		}catch(WisepadTransactionException transactionException)
		{
			// Transaction failure; flag cleared and time restamped.
			final Handler handler =  new Handler(Looper.getMainLooper());
			final VoidTransactionResponseData result = new VoidTransactionResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			final Handler handler =  new Handler(Looper.getMainLooper());
			// Generic failures use TransactionDetailsResponseData here too.
			final TransactionDetailsResponseData result = new TransactionDetailsResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(ex.getLocalizedMessage());
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
	}
	/**
	 * Older void overload that sends an empty string for trxPostedBy and otherwise behaves like
	 * the trxPostedBy overload, including the two result types.
	 */
	@Deprecated
	public void processVoidTransaction(String apiKey,String postedBy,String last4DigitsCardNo,String date,String amount,String referenceNo,String description,
									   final MSWisepadControllerResponseListener listener)
	{
		try{
			synchronized(MSWisepadController.this) {
				TransactionProcessor transactionProcessor = new TransactionProcessor(appContext, listener);
				// Both the eighth and ninth arguments are empty strings here.
				transactionProcessor.sendTransaction(apiKey,postedBy,last4DigitsCardNo,date,amount,referenceNo,description,"","",   networkSource,
						TransactionProcessor.TransactionType.TRX_VOID);
			}
		}catch(WisepadTransactionException transactionException)
		{
			// Transaction failure posted as VoidTransactionResponseData.
			final Handler handler =  new Handler(Looper.getMainLooper());
			final VoidTransactionResponseData result = new VoidTransactionResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
		catch(Exception ex)
		{
			// Catch-all posted as TransactionDetailsResponseData.
			ex.printStackTrace();
			final Handler handler =  new Handler(Looper.getMainLooper());
			final TransactionDetailsResponseData result = new TransactionDetailsResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(ex.getLocalizedMessage());
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
	}

	
	/**
	 * Ungated preauth details lookup over a from and to date and mobile number; failures clear
	 * requestInProgress only.
	 */
	public void getPreauthSaleTrxDetails(String otp,String postedBy,String fromDate,String toDate,String mobileNo,final MSWisepadControllerResponseListener listener)
	{
		try{
			synchronized(MSWisepadController.this) {
				PreauthTransactionDetails details = new PreauthTransactionDetails(appContext, listener);
				details.sendPreauthRequest(otp, postedBy, fromDate, toDate,mobileNo,networkSource);
			}
			
		}catch(WisepadTransactionException transactionException)
		{
			// Transaction failure posted as PreauthTransactionDetailsResponsedata.
			final Handler handler =  new Handler(Looper.getMainLooper());
			final PreauthTransactionDetailsResponsedata result = new PreauthTransactionDetailsResponsedata();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
		catch(Exception ex)
		{
			// Catch-all; clears the flag only.
			ex.printStackTrace();
			final Handler handler =  new Handler(Looper.getMainLooper());
			final PreauthTransactionDetailsResponsedata result = new PreauthTransactionDetailsResponsedata();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(ex.getLocalizedMessage());
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
	}
	
	/**
	 * Ungated preauth void through TransactionProcessor with TRX_PREAUTH. Compared with the card
	 * void, paxReferenceNumber takes the seventh slot where the void puts its description,
	 * description takes the eighth slot where the void puts an empty string, and trxPostedBy is
	 * empty. Failure handling and result types match processVoidTransaction.
	 */
	public void processPreauthVoidTransaction(String apiKey,String postedBy,String last4DigitsCardNo,String date,String amount,String referenceNo,String paxReferenceNumber,String description,
			final MSWisepadControllerResponseListener listener)
	{
		try{
			synchronized(MSWisepadController.this) {
				TransactionProcessor transactionProcessor = new TransactionProcessor(appContext, listener);
				// Argument positions shift against the void call, so keep this mapping aligned if
				// TransactionProcessor.sendTransaction changes.
				transactionProcessor.sendTransaction(apiKey,postedBy,last4DigitsCardNo,date,amount,referenceNo,paxReferenceNumber,description,"",networkSource,
										TransactionProcessor.TransactionType.TRX_PREAUTH);
			}
		}catch(WisepadTransactionException transactionException)
		{
			// Transaction failure; gate released and restamped.
			final Handler handler =  new Handler(Looper.getMainLooper());
			final VoidTransactionResponseData result = new VoidTransactionResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
		catch(Exception ex)
		{
			// Catch-all posted as TransactionDetailsResponseData.
			ex.printStackTrace();
			final Handler handler =  new Handler(Looper.getMainLooper());
			final TransactionDetailsResponseData result = new TransactionDetailsResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(ex.getLocalizedMessage());
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
	}
	
	/**
	 * Ungated cash sale details lookup; sends otp, poster, appId and fromDate, then an empty
	 * string and true, then toDate. Failures clear requestInProgress only.
	 */
	public void getCashSaleTrxDetails(String otp,String postedBy,String appId,String fromDate,String toDate ,final MSWisepadControllerResponseListener listener)
	{
		try{
			synchronized(MSWisepadController.this) {
				CashSaleTrxDetailsRequest request = new CashSaleTrxDetailsRequest(appContext, listener);
				// toDate comes after the fixed empty string and true, not next to fromDate.
				request.sendCashSale(otp, postedBy, appId, fromDate,"",true,toDate, networkSource);
			}
			
		}catch(WisepadTransactionException transactionException)
		{
			// Transaction failure posted as CashSaleTrxDetailsResponseData.
			final Handler handler =  new Handler(Looper.getMainLooper());
			final CashSaleTrxDetailsResponseData result = new CashSaleTrxDetailsResponseData();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
		catch(Exception ex)
		{
			// Catch-all; clears the flag only.
			ex.printStackTrace();
			final Handler handler =  new Handler(Looper.getMainLooper());
			final CashSaleTrxDetailsResponseData result = new CashSaleTrxDetailsResponseData();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(ex.getLocalizedMessage());
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
	}
	
	/**
	 * Ungated cash void via VoidTransactionRequest using appId, cash token and total paid amount.
	 * Transaction failures arrive as VoidTransactionResponseData and other exceptions as
	 * TransactionDetailsResponseData; both clear the flag and restamp the time.
	 */
	public void processCashVoidTransaction(String apiKey,String postedBy,String appId,String cashToken,String totalPaidAmount,final MSWisepadControllerResponseListener listener)
	{
		try{
			synchronized(MSWisepadController.this) {
				VoidTransactionRequest transactionProcessor = new VoidTransactionRequest(appContext, listener);
				transactionProcessor.sendVoid(apiKey,postedBy,appId,cashToken,totalPaidAmount,networkSource);
			}
		}catch(WisepadTransactionException transactionException)
		{
			// Transaction failure; gate released and restamped.
			final Handler handler =  new Handler(Looper.getMainLooper());
			final VoidTransactionResponseData result = new VoidTransactionResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			final Handler handler =  new Handler(Looper.getMainLooper());
			// Other exceptions use TransactionDetailsResponseData.
			final TransactionDetailsResponseData result = new TransactionDetailsResponseData();
			result.setResponseStatus(false);
			result.setResponseFailureReason(ex.getLocalizedMessage());
			AppConfig.requestInProgress = false;
			AppConfig.lastRequestTimeMs = System.currentTimeMillis();
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
	}

	/**
	 * Ungated card history request with an empty date; failures clear requestInProgress only.
	 */
	public void getCardHistory(String posttedBy, String details,final MSWisepadControllerResponseListener listener)
	{
		try{
			synchronized(MSWisepadController.this) {
				CardHistoryManager manager = new CardHistoryManager(appContext, listener);
				manager.sendRequest(posttedBy,details,"", networkSource);
			}
			
		}catch(WisepadTransactionException transactionException)
		{
			// Transaction failure posted as CardHistoryDetailsResponseData.
			final Handler handler =  new Handler(Looper.getMainLooper());
			final CardHistoryDetailsResponseData result = new CardHistoryDetailsResponseData();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
		catch(Exception ex)
		{
			// Catch-all; clears the flag only.
			ex.printStackTrace();
			final Handler handler =  new Handler(Looper.getMainLooper());
			final CardHistoryDetailsResponseData result = new CardHistoryDetailsResponseData();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(ex.getLocalizedMessage());
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
	}
	
	/**
	 * Card history request that forwards the caller's date instead of the empty string.
	 */
	public void getCardHistory(String posttedBy, String details,String date,final MSWisepadControllerResponseListener listener)
	{
		try{
			synchronized(MSWisepadController.this) {
				CardHistoryManager manager = new CardHistoryManager(appContext, listener);
				manager.sendRequest(posttedBy,details,date, networkSource);
			}
			
		}catch(WisepadTransactionException transactionException)
		{
			// Transaction failure; flag cleared, stamp unchanged.
			final Handler handler =  new Handler(Looper.getMainLooper());
			final CardHistoryDetailsResponseData result = new CardHistoryDetailsResponseData();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
		catch(Exception ex)
		{
			// Catch-all; posts the rendered trace.
			ex.printStackTrace();
			final Handler handler =  new Handler(Looper.getMainLooper());
			final CardHistoryDetailsResponseData result = new CardHistoryDetailsResponseData();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(ex.getLocalizedMessage());
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
	}

	/**
	 * Ungated cash history request with empty details; failures clear requestInProgress only.
	 */
	public void getCashHistory(String otp,String postedBy,final MSWisepadControllerResponseListener listener)
	{
		try{
			synchronized(MSWisepadController.this) {
				CashHistoryRequest historyRequest = new CashHistoryRequest(appContext, listener);
				historyRequest.requestCashHistory(otp, postedBy, "", networkSource);
			}

		}catch(WisepadTransactionException transactionException)
		{
			// Transaction failure posted as CashHistoryDetailsResponseData.
			final Handler handler =  new Handler(Looper.getMainLooper());
			final CashHistoryDetailsResponseData result = new CashHistoryDetailsResponseData();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
		catch(Exception ex)
		{
			// Catch-all; clears the flag only.
			ex.printStackTrace();
			final Handler handler =  new Handler(Looper.getMainLooper());
			final CashHistoryDetailsResponseData result = new CashHistoryDetailsResponseData();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(ex.getLocalizedMessage());
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}

	}

	/**
	 * Cash history request that forwards the caller's details string.
	 */
	public void getCashHistory(String otp,String postedBy,String details,final MSWisepadControllerResponseListener listener)
	{
		try{
			synchronized(MSWisepadController.this) {
				CashHistoryRequest historyRequest = new CashHistoryRequest(appContext, listener);
				historyRequest.requestCashHistory(otp, postedBy, details, networkSource);
			}

		}catch(WisepadTransactionException transactionException)
		{
			// Transaction failure; flag cleared only.
			final Handler handler =  new Handler(Looper.getMainLooper());
			final CashHistoryDetailsResponseData result = new CashHistoryDetailsResponseData();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
		catch(Exception ex)
		{
			// Catch-all; posts message and trace.
			ex.printStackTrace();
			final Handler handler =  new Handler(Looper.getMainLooper());
			final CashHistoryDetailsResponseData result = new CashHistoryDetailsResponseData();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(ex.getLocalizedMessage());
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}

	}
	
	/**
	 * Ungated bank history request with empty details; failures clear requestInProgress only.
	 */
	public void getBankHistory(String otp,String postedBy,final MSWisepadControllerResponseListener listener)
	{
		try{
			synchronized(MSWisepadController.this) {
				BankHistoryDetailsRequest historyDetailsRequest = new BankHistoryDetailsRequest(appContext, listener);
				historyDetailsRequest.sendHistoryRequest(otp, postedBy, "", networkSource);
			}
			
		}catch(WisepadTransactionException transactionException)
		{
			// Transaction failure posted as BankHistoryDetailsResponseData.
			final Handler handler =  new Handler(Looper.getMainLooper());
			final BankHistoryDetailsResponseData result = new BankHistoryDetailsResponseData();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
		catch(Exception ex)
		{
			// Catch-all; clears the flag only.
			ex.printStackTrace();
			final Handler handler =  new Handler(Looper.getMainLooper());
			final BankHistoryDetailsResponseData result = new BankHistoryDetailsResponseData();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(ex.getLocalizedMessage());
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
	}
	
	/**
	 * Bank history request that forwards the caller's details string.
	 */
	public void getBankHistory(String otp,String postedBy,String details,final MSWisepadControllerResponseListener listener)
	{
		try{
			synchronized(MSWisepadController.this) {
				BankHistoryDetailsRequest historyDetailsRequest = new BankHistoryDetailsRequest(appContext, listener);
				historyDetailsRequest.sendHistoryRequest(otp, postedBy, details, networkSource);
			}
			
		}catch(WisepadTransactionException transactionException)
		{
			// Transaction failure; flag cleared only.
			final Handler handler =  new Handler(Looper.getMainLooper());
			final BankHistoryDetailsResponseData result = new BankHistoryDetailsResponseData();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
		catch(Exception ex)
		{
			// Catch-all; posts message and trace.
			ex.printStackTrace();
			final Handler handler =  new Handler(Looper.getMainLooper());
			final BankHistoryDetailsResponseData result = new BankHistoryDetailsResponseData();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(ex.getLocalizedMessage());
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
	}
	
	/**
	 * Ungated card summary request with empty details; failures clear requestInProgress only.
	 */
	public void getCardSummary(String appId,String otp,String posttedBy, final MSWisepadControllerResponseListener listener)
	{
		try{
			synchronized(MSWisepadController.this) {
				CardSummaryRequest historyDetailsRequest = new CardSummaryRequest(appContext, listener);
				historyDetailsRequest.sendCardSummaryRequest(appId, otp, posttedBy,"", networkSource);
			}
			
		}catch(WisepadTransactionException transactionException)
		{
			// Transaction failure posted as CardSummaryDetailsResponseData.
			final Handler handler =  new Handler(Looper.getMainLooper());
			final CardSummaryDetailsResponseData result = new CardSummaryDetailsResponseData();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
		catch(Exception ex)
		{
			// Catch-all; clears the flag only.
			ex.printStackTrace();
			final Handler handler =  new Handler(Looper.getMainLooper());
			final CardSummaryDetailsResponseData result = new CardSummaryDetailsResponseData();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(ex.getLocalizedMessage());
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
	}
	
	/**
	 * Card summary request that forwards the caller's details string.
	 */
	public void getCardSummary(String appId,String otp,String posttedBy,String details, final MSWisepadControllerResponseListener listener)
	{
		try{
			synchronized(MSWisepadController.this) {
				CardSummaryRequest historyDetailsRequest = new CardSummaryRequest(appContext, listener);
				historyDetailsRequest.sendCardSummaryRequest(appId, otp, posttedBy,details, networkSource);
			}
			
		}catch(WisepadTransactionException transactionException)
		{
			// Transaction failure; flag cleared only.
			final Handler handler =  new Handler(Looper.getMainLooper());
			final CardSummaryDetailsResponseData result = new CardSummaryDetailsResponseData();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
		catch(Exception ex)
		{
			// Catch-all; posts message and trace.
			ex.printStackTrace();
			final Handler handler =  new Handler(Looper.getMainLooper());
			final CardSummaryDetailsResponseData result = new CardSummaryDetailsResponseData();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(ex.getLocalizedMessage());
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
	}
	
	/**
	 * Ungated cash summary for a date with empty details; failures clear requestInProgress only.
	 */
	public void getCashSummary(String otp,String postedBy,String date,final MSWisepadControllerResponseListener listener)
	{
		try{
			synchronized(MSWisepadController.this) {
				CashSummaryDetailsRequest detailsRequest = new CashSummaryDetailsRequest(appContext, listener);
				detailsRequest.sendCashSummaryRequest(otp, postedBy,date, "",networkSource);
			}
		}catch(WisepadTransactionException transactionException)
		{
			// Transaction failure posted as CashSummaryDetailsResponseData.
			final Handler handler =  new Handler(Looper.getMainLooper());
			final CashSummaryDetailsResponseData result = new CashSummaryDetailsResponseData();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
		catch(Exception ex)
		{
			// Catch-all; clears the flag only.
			ex.printStackTrace();
			final Handler handler =  new Handler(Looper.getMainLooper());
			final CashSummaryDetailsResponseData result = new CashSummaryDetailsResponseData();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(ex.getLocalizedMessage());
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
	}
	
	/**
	 * Cash summary that forwards the caller's details string after the date.
	 */
	public void getCashSummary(String otp,String postedBy,String date,String details,final MSWisepadControllerResponseListener listener)
	{
		try{
			synchronized(MSWisepadController.this) {
				CashSummaryDetailsRequest detailsRequest = new CashSummaryDetailsRequest(appContext, listener);
				detailsRequest.sendCashSummaryRequest(otp, postedBy,date,details,networkSource);
			}
		}catch(WisepadTransactionException transactionException)
		{
			// Transaction failure; flag cleared only.
			final Handler handler =  new Handler(Looper.getMainLooper());
			final CashSummaryDetailsResponseData result = new CashSummaryDetailsResponseData();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
		catch(Exception ex)
		{
			// Catch-all; posts message and trace.
			ex.printStackTrace();
			final Handler handler =  new Handler(Looper.getMainLooper());
			final CashSummaryDetailsResponseData result = new CashSummaryDetailsResponseData();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(ex.getLocalizedMessage());
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
	}
	
	/**
	 * Ungated bank summary for a date with empty details; failures clear requestInProgress only.
	 */
	public void getBankSummary(String otp,String postedBy,String date,final MSWisepadControllerResponseListener listener)
	{
		try{
			synchronized(MSWisepadController.this) {
				BankSummaryDetailsRequest detailsRequest = new BankSummaryDetailsRequest(appContext, listener);
				detailsRequest.sendSummaryRequest(otp, postedBy, date,"", networkSource);
			}
		}catch(WisepadTransactionException transactionException)
		{
			// Transaction failure posted as BankSummaryDetailsResponseData.
			final Handler handler =  new Handler(Looper.getMainLooper());
			final BankSummaryDetailsResponseData result = new BankSummaryDetailsResponseData();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
		catch(Exception ex)
		{
			// Catch-all; clears the flag only.
			ex.printStackTrace();
			final Handler handler =  new Handler(Looper.getMainLooper());
			final BankSummaryDetailsResponseData result = new BankSummaryDetailsResponseData();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(ex.getLocalizedMessage());
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
	}
	
	/**
	 * Bank summary that forwards the caller's details string after the date.
	 */
	public void getBankSummary(String otp,String postedBy,String date,String details,final MSWisepadControllerResponseListener listener)
	{
		try{
			synchronized(MSWisepadController.this) {
				BankSummaryDetailsRequest detailsRequest = new BankSummaryDetailsRequest(appContext, listener);
				detailsRequest.sendSummaryRequest(otp, postedBy, date,details, networkSource);
			}
		}catch(WisepadTransactionException transactionException)
		{
			// Transaction failure; flag cleared only.
			final Handler handler =  new Handler(Looper.getMainLooper());
			final BankSummaryDetailsResponseData result = new BankSummaryDetailsResponseData();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
		catch(Exception ex)
		{
			// Catch-all; posts message and trace.
			ex.printStackTrace();
			final Handler handler =  new Handler(Looper.getMainLooper());
			final BankSummaryDetailsResponseData result = new BankSummaryDetailsResponseData();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(ex.getLocalizedMessage());
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
	}
	
	/**
	 * Ungated receipt resend to a mobile number for a given reference number and auth code;
	 * failures clear requestInProgress only and arrive as ResendReceiptResponsedata.
	 */
	public void processResendReceipt(String otp,String postedBy,String mobileNo,String referenceNo,String authCode,final MSWisepadControllerResponseListener listener)
	{
		try{
			synchronized(MSWisepadController.this) {
				ResendReceiptRequest detailsRequest = new ResendReceiptRequest(appContext, listener);
				detailsRequest.sendRequest(otp, postedBy, mobileNo, referenceNo, authCode, networkSource);
			}
		}catch(WisepadTransactionException transactionException)
		{
			// Transaction failure posted with reason and trace.
			final Handler handler =  new Handler(Looper.getMainLooper());
			final ResendReceiptResponsedata result = new ResendReceiptResponsedata();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(transactionException.getLocalizedMessage());
			result.setExceptoinStackTrace(transactionException.getStackTraceString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
		catch(Exception ex)
		{
			// Catch-all; clears the flag only.
			ex.printStackTrace();
			final Handler handler =  new Handler(Looper.getMainLooper());
			final ResendReceiptResponsedata result = new ResendReceiptResponsedata();
			result.setResponseStatus(false);
			AppConfig.requestInProgress = false;
			result.setResponseFailureReason(ex.getLocalizedMessage());
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			result.setExceptoinStackTrace(errors.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReponseData(result);
				}
			});
		}
	}
	
	/**
	 * Broadcasts the given issuer script, null in every call from this class, as the
	 * "issuerScript" extra under a fixed action string through appContext. It is called only from
	 * the card sale failure runnables on the main thread, before AppConfig amounts are reset and
	 * the listener is told.
	 */
	private void sendIssuerScriptNotification(String script)
	{
		Intent intent = new Intent("NOTIFICAION_sendOnlineProcessResultNotification");
		intent.putExtra("issuerScript", script);
		// Uses the stored appContext rather than the context passed to any single request, so it
		// needs getSharedMSWisepadController or setContext to have run first.
		appContext.sendBroadcast(intent);
	}

}
