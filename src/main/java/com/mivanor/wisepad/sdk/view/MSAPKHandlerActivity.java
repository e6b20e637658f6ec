/*
 * Acts as the entry activity that turns an incoming intent into one SDK operation and hands a
 * single result back to the caller. onCreate shows a progress dialog, applies the optional
 * orientation, prepares the shared controller and then defers to AuthenticationTask.onPostExecute.
 * There, the action, credentials and session extras decide between logout, reusing a session,
 * authenticating, or rejecting bad input. startRequestedAction launches the screen for the
 * requested action, and onActivityResult matches each request code to the next screen or to
 * setResult plus finish. The fields hold the credentials, the signature choice and the dialog
 * shared by these steps.
 */
package com.mivanor.wisepad.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.R;
import com.mivanor.wisepad.sdk.customviews.ProcessingDialog;
import com.mivanor.wisepad.sdk.data.AppConfig;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.LoginResponseData;
import com.mivanor.wisepad.sdk.data.LoginSessionStore;
import com.mivanor.wisepad.sdk.data.MSDataStore;
import com.mivanor.wisepad.sdk.dialog.WisepadUtils;
import com.mivanor.wisepad.sdk.dialog.WisepadUtils.DIALOG_TYPE;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.mivanor.wisepad.sdk.view.cardsale.MSCardSaleActivity;
import com.mivanor.wisepad.sdk.view.cardsale.MSCardSaleSignatureActivity;
import com.mivanor.wisepad.sdk.view.cashorbanksale.MSCashSaleActivity;
import com.mivanor.wisepad.sdk.view.cashorbanksale.MSCashSaleSignatureView;
import com.mivanor.wisepad.sdk.view.changepin.MSChangePinActivity;
import com.mivanor.wisepad.sdk.view.lasttransaction.MSLastTransactionActivity;
import com.mivanor.wisepad.sdk.view.login.MSLoginActivity;
import com.mivanor.wisepad.sdk.view.login.ProcessingActivity;
import com.mivanor.wisepad.sdk.view.voidsale.MSVoidSaleActivity;
import com.mivanor.wisepad.sdk.view.voidsale.MSVoidSaleTxtDetailsActivity;

/**
 * Every path through this activity ends by calling setResult and finish, either directly or after
 * a child activity returns. Each request code passed to startActivityForResult has a matching
 * branch in onActivityResult.
 */
public class MSAPKHandlerActivity extends Activity {

	/**
	 * Only REQUESTTYPE_LOGIN and REQUESTTYPE_LOGIN_UI are ever assigned here.
	 * LoginResponseListener checks only for REQUESTTYPE_LOGIN; every other value makes a
	 * successful login go on to startRequestedAction.
	 */
	public enum RequestType {
		REQUESTTYPE_NO_TASK, REQUESTTYPE_LOGIN, REQUESTTYPE_LOGIN_UI, REQUESTTYPE_CARDSALE, REQUESTTYPE_CARDSALE_SIGNATURE
	}

	/**
	 * Filled from intent extras in onPostExecute, with a missing extra replaced by an empty
	 * string. The later length checks therefore never see null.
	 */
	private String username, password, referenceId, sessionTokeniser;
	private boolean production;

	/**
	 * Receives the outcome of controller.authenticateMerchant; created in onCreate before any
	 * authentication can start.
	 */
	private LoginResponseListener responseListener = null;
	/**
	 * Set from the isSignatureRequired extra for card sale and cash at POS. onActivityResult reads
	 * it to decide whether a signature screen follows a successful sale.
	 */
	private boolean signatureRequired = false;

	private MSWisepadController controller = null;

	/**
	 * Set to null once authentication finishes or an action starts. onPause, onResume and
	 * startAuthentication all check for null before using it.
	 */
	private ProcessingDialog progressDialog = null;

	/**
	 * Default REQUESTTYPE_NO_TASK stays in place for any action other than the two login actions.
	 */
	public RequestType requestType = RequestType.REQUESTTYPE_NO_TASK;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = null;
		// The dialog stays visible while the intent is examined and authentication runs. onPause
		// and onResume hide and reshow it until it is set to null.
		progressDialog = new ProcessingDialog(this, getResources().getString(R.string.loginactivity_login), getString(R.string.processing));
		progressDialog.show();

		// AppConfig is initialised before its typefaces are loaded and before the layout is
		// inflated.
		AppConfig.getInstance().init(this);
		AppConfig.getInstance().loadTypefaces();
		try {

			// A missing orientation extra makes getStringExtra return null, so equalsIgnoreCase
			// throws. The empty catch then leaves the default orientation in place. Any value
			// other than portrait or landscape also changes nothing.
			if (getIntent().getStringExtra("orientation").equalsIgnoreCase("portrait")) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (getIntent().getStringExtra("orientation").equalsIgnoreCase("landscape")) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} catch (Exception e) {

		}

		// Sets a fixed layout; all visible work happens in the dialog and in the child activities.
		setContentView(R.layout.ms_layout_apkkit_dummy);

		// The controller is obtained with the LABS environment regardless of the production extra.
		// That extra is applied separately through AppPreferences in onPostExecute.
		controller = MSWisepadController.getSharedMSWisepadController(this, MSWisepadController.GATEWAY_ENVIRONMENT.LABS,
				MSWisepadController.NETWORK_SOURCE.SIM, null);
		responseListener = new LoginResponseListener();

		// All decisions happen in onPostExecute, which runs on the main thread after onCreate has
		// returned.
		new AuthenticationTask().execute();
	}

	/**
	 * Performs no background work. It is used only so that its onPostExecute can read the intent
	 * and choose the path.
	 */
	class AuthenticationTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			String action = getIntent().getAction();
			// The extra keys must match the callers' spelling exactly, including refrenceId and
			// sessionTokeniser.
			referenceId = getIntent().getStringExtra("refrenceId") == null ? "" : getIntent().getStringExtra("refrenceId");
			sessionTokeniser = getIntent().getStringExtra("sessionTokeniser") == null ? "" : getIntent().getStringExtra("sessionTokeniser");
			username = getIntent().getStringExtra("username") == null ? "" : getIntent().getStringExtra("username");
			password = getIntent().getStringExtra("password") == null ? "" : getIntent().getStringExtra("password");
			production = getIntent().getBooleanExtra("production", false);
			boolean isPrintSupported = getIntent().getBooleanExtra("isPrinterSupported", false);
			boolean isPrintSignatureSupported = getIntent().getBooleanExtra("isPrintSignatureOnReceipt", false);

			// The environment and both printer flags are written to AppPreferences before any
			// branch runs. Even an early rejection leaves them updated.
			if (production) {
				AppPreferences.applyEnvironment(MSWisepadController.GATEWAY_ENVIRONMENT.PRODUCTION);
			} else {
				AppPreferences.applyEnvironment(MSWisepadController.GATEWAY_ENVIRONMENT.LABS);
			}
			AppPreferences.setPrinterSupport(isPrintSupported);
			AppPreferences.setPrintSignature(isPrintSignatureSupported);

			// The logout path does not look at credentials. Its result comes back under request
			// code 4040022 and is forwarded unchanged.
			if (action != null && action.equalsIgnoreCase("mswipe.wisepad.sdk.LogOut")) {
				Intent logoutIntent = new Intent(MSAPKHandlerActivity.this, ProcessingActivity.class);
				startActivityForResult(logoutIntent, 4040022);
			} else if (referenceId.length() > 0 && sessionTokeniser.length() > 0) {
				AppPreferences.setReferenceId(referenceId);
				AppPreferences.setSessionToken(sessionTokeniser);
				startRequestedAction();
			} else if (username.length() <= 0 || password.length() <= 0) {
				Intent intent = new Intent();
				intent.putExtra("status", false);
				intent.putExtra("statusMessage", "invalid user credentials");
				intent.putExtra("errMsg", "invalid user credentials");
				setResult(RESULT_CANCELED, intent);
				finish();
			} else if (username.length() < 10) {
				Intent intent = new Intent();
				intent.putExtra("status", false);
				intent.putExtra("statusMessage", getString(R.string.apkhandler_activity_minimum_length_userid_should_be_10_characters));
				intent.putExtra("errMsg", getResources().getString(R.string.apkhandler_activity_minimum_length_userid_should_be_10_characters));
				setResult(RESULT_CANCELED, intent);
				finish();
			} else if (username.startsWith("0")) {
				Intent intent = new Intent();
				intent.putExtra("status", false);
				intent.putExtra("statusMessage", getString(R.string.apkhandler_activity_user_id_cannot_start_with_0));
				intent.putExtra("errMsg", getResources().getString(R.string.apkhandler_activity_user_id_cannot_start_with_0));
				setResult(RESULT_CANCELED, intent);
				finish();
			} else if (password.length() == 0 || password.length() < 6) {
				Intent intent = new Intent();
				intent.putExtra("status", false);
				intent.putExtra("statusMessage", getResources().getString(R.string.apkhandler_activity_minimum_length_password_should_be_6_characters));
				intent.putExtra("errMsg", getResources().getString(R.string.apkhandler_activity_minimum_length_password_should_be_6_characters));
				setResult(RESULT_CANCELED, intent);
				finish();
			} else {
				// Authenticates and, on success, returns only the reference id and session token;
				// see LoginResponseListener.
				if (action != null && action.equalsIgnoreCase("mswipe.wisepad.sdk.LoginAction")) {
					requestType = RequestType.REQUESTTYPE_LOGIN;
					authenticate();
				} else if (action != null && action.equalsIgnoreCase("mswipe.wisepad.sdk.LoginActionUI")) {
					requestType = RequestType.REQUESTTYPE_LOGIN_UI;
					Intent loginIntent = new Intent(MSAPKHandlerActivity.this, MSLoginActivity.class);
					loginIntent.putExtra("username", username);
					loginIntent.putExtra("password", password);
					startActivityForResult(loginIntent, 4040011);
				} else {
					// A stored session is reused only when all four stored values are non-empty
					// and the incoming username and password match the stored ones.
					// saveLoginSession writes these values after a successful login.
					if (AppPreferences.getUserId().length() != 0 && AppPreferences.getUserPassword().length() != 0 && AppPreferences.getReferenceId().length() != 0 && AppPreferences.getSessionToken().length() != 0) {
						// Any change in the credentials asks the user before replacing the stored
						// session.
						if (AppPreferences.getUserId().equals(username) && AppPreferences.getUserPassword().equals(password)) {
							startRequestedAction();
						} else {
							final Dialog dialog = WisepadUtils.buildCustomDialog(MSAPKHandlerActivity.this, getResources().getString(R.string.mswipe), "the change in userid or password detected for authentication, do you wish to continue with the new login credentials?", DIALOG_TYPE.CUSTOM_DLG_TYPE_RETURN_DLG_CONFIRMATION, getString(R.string.yes), getString(R.string.no));
							RelativeLayout yesButton = (RelativeLayout) dialog.findViewById(R.id.customdlg_sdk_RLT_yes);
							yesButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dialog.dismiss();
									// Yes re-authenticates with the new credentials, which
									// overwrites the stored session if the login succeeds.
									authenticate();
								}
							});
							RelativeLayout cancelButton = (RelativeLayout) dialog.findViewById(R.id.customdlg_sdk_RLT_no);
							// No ends the request as a cancelled transaction, and nothing stored
							// is changed.
							cancelButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dialog.dismiss();
									Intent intent = new Intent();
									intent.putExtra("status", false);
									intent.putExtra("statusMessage", getString(R.string.transaction_cancel));
									intent.putExtra("errMsg", getString(R.string.transaction_cancel));
									setResult(RESULT_CANCELED, intent);
									finish();
								}
							});
							dialog.show();
						}
					} else {
						// No complete stored session exists, so a fresh login is needed before the
						// action can run.
						authenticate();
					}
				}
			}

		}

	}

	@Override
	protected void onPause() {
		// Hides the dialog while the activity is paused; the field is kept so onResume can show it
		// again.
		super.onPause();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reshows the dialog only if it still exists, meaning authentication or dispatch has not
		// yet cleared it.
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * Reads the action again from the intent and launches the matching child activity. Any action
	 * not listed here, including a login action, does nothing after the dialog is cleared.
	 */
	private void startRequestedAction() {
		// The dialog is cleared first, so it does not reappear over the child activity on a later
		// onResume.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		String action = getIntent().getAction();
		if (action != null && action.equalsIgnoreCase("mswipe.wisepad.sdk.CardSaleAction")) {
			// Stored in a field because onActivityResult needs it after the card sale returns.
			signatureRequired = getIntent().getBooleanExtra("isSignatureRequired", false);

			String amount = getIntent().getStringExtra("Amount") == null ? "" : getIntent().getStringExtra("Amount");
			// The same message is used for both an empty amount and an amount below 1. It is
			// formatted with AppConfig.currencyCode.
			String message = String.format(getString(R.string.creitsaleamountfragment_you_need_to_enter_a_minimum_amount_of_at_least_inr_001_to_proceed), AppConfig.currencyCode);
			if (amount.length() == 0) {
				Intent intent = new Intent();
				intent.putExtra("status", false);
				intent.putExtra("statusMessage", message);
				intent.putExtra("errMsg", message);
				setResult(RESULT_CANCELED, intent);
				finish();
			} else if (parseAmount(amount) < 1) {
				Intent intent = new Intent();
				intent.putExtra("status", false);
				intent.putExtra("statusMessage", message);
				intent.putExtra("errMsg", message);
				setResult(RESULT_CANCELED, intent);
				finish();
			} else {
				// Optional extras become empty strings, so the card sale screen always receives
				// every key.
				String notes = getIntent().getStringExtra("Notes") == null ? "" : getIntent().getStringExtra("Notes");
				String mailiId = getIntent().getStringExtra("MailId") == null ? "" : getIntent().getStringExtra("MailId");
				String mobileNumber = getIntent().getStringExtra("MobileNumber") == null ? "" : getIntent().getStringExtra("MobileNumber");
				String reciept = getIntent().getStringExtra("Reciept") == null ? "" : getIntent().getStringExtra("Reciept");
				String extra1 = getIntent().getStringExtra("extra1") == null ? "" : getIntent().getStringExtra("extra1");
				String extra2 = getIntent().getStringExtra("extra2") == null ? "" : getIntent().getStringExtra("extra2");
				String extra3 = getIntent().getStringExtra("extra3") == null ? "" : getIntent().getStringExtra("extra3");
				Intent cardSaleIntent = new Intent(this, MSCardSaleActivity.class);
				cardSaleIntent.putExtra("amount", amount);
				cardSaleIntent.putExtra("mailId", mailiId);
				cardSaleIntent.putExtra("mobileNumber", mobileNumber);
				cardSaleIntent.putExtra("reciept", reciept);
				cardSaleIntent.putExtra("notes", notes);
				cardSaleIntent.putExtra("production", production);
				cardSaleIntent.putExtra("extra1", extra1);
				cardSaleIntent.putExtra("extra2", extra2);
				cardSaleIntent.putExtra("extra3", extra3);
				// The flag is forwarded so the card sale screen knows about the signature step.
				// The signature screen itself is launched from here under 4040013.
				cardSaleIntent.putExtra("isSignatureRequired", getIntent().getBooleanExtra("isSignatureRequired", false));
				startActivityForResult(cardSaleIntent, 4040012);
			}
		} else if (action != null && action.equalsIgnoreCase("mswipe.wisepad.sdk.CashAtPosAction")) {
			signatureRequired = getIntent().getBooleanExtra("isSignatureRequired", false);

			// The amount for this action is read from the cashAmount extra, not from Amount.
			String camount = getIntent().getStringExtra("cashAmount") == null ? "" : getIntent().getStringExtra("cashAmount");
			String message = String.format(getString(R.string.creitsaleamountfragment_you_need_to_enter_a_minimum_amount_of_at_least_inr_001_to_proceed), AppConfig.currencyCode);
			if (camount.length() == 0) {
				Intent intent = new Intent();
				intent.putExtra("status", false);
				intent.putExtra("statusMessage", message);
				intent.putExtra("errMsg", message);
				setResult(RESULT_CANCELED, intent);
				finish();
			} else if (parseAmount(camount) < 1) {
				Intent intent = new Intent();
				intent.putExtra("status", false);
				intent.putExtra("statusMessage", message);
				intent.putExtra("errMsg", message);
				setResult(RESULT_CANCELED, intent);
				finish();
			} else {
				String notes = getIntent().getStringExtra("Notes") == null ? "" : getIntent().getStringExtra("Notes");
				String mailiId = getIntent().getStringExtra("MailId") == null ? "" : getIntent().getStringExtra("MailId");
				String mobileNumber = getIntent().getStringExtra("MobileNumber") == null ? "" : getIntent().getStringExtra("MobileNumber");
				String reciept = getIntent().getStringExtra("Reciept") == null ? "" : getIntent().getStringExtra("Reciept");
				String extra1 = getIntent().getStringExtra("extra1") == null ? "" : getIntent().getStringExtra("extra1");
				String extra2 = getIntent().getStringExtra("extra2") == null ? "" : getIntent().getStringExtra("extra2");
				String extra3 = getIntent().getStringExtra("extra3") == null ? "" : getIntent().getStringExtra("extra3");
				Intent cardSaleIntent = new Intent(this, MSCardSaleActivity.class);
				cardSaleIntent.putExtra("isSaleWithCash", true);
				cardSaleIntent.putExtra("cashAmount", camount);
				cardSaleIntent.putExtra("mailId", mailiId);
				cardSaleIntent.putExtra("mobileNumber", mobileNumber);
				cardSaleIntent.putExtra("reciept", reciept);
				cardSaleIntent.putExtra("notes", notes);
				cardSaleIntent.putExtra("production", production);
				cardSaleIntent.putExtra("extra1", extra1);
				cardSaleIntent.putExtra("extra2", extra2);
				cardSaleIntent.putExtra("extra3", extra3);
				cardSaleIntent.putExtra("isSignatureRequired", getIntent().getBooleanExtra("isSignatureRequired", false));
				startActivityForResult(cardSaleIntent, 4040025);
			}
		} else if (action != null && action.equalsIgnoreCase("mswipe.wisepad.sdk.EmiAction")) {

			String cardSaleAmount = getIntent().getStringExtra("Amount") != null ? getIntent().getStringExtra("Amount") : "";
			String message = String.format(getString(R.string.creitsaleamountfragment_you_need_to_enter_a_minimum_amount_of_at_least_inr_001_to_proceed), AppConfig.currencyCode);
			if (cardSaleAmount.length() == 0) {
				Intent intent = new Intent();
				intent.putExtra("status", false);
				intent.putExtra("statusMessage", message);
				intent.putExtra("errMsg", message);
				setResult(RESULT_CANCELED, intent);
				finish();
			} else if (parseAmount(cardSaleAmount) < 1) {
				Intent intent = new Intent();
				intent.putExtra("status", false);
				intent.putExtra("statusMessage", message);
				intent.putExtra("errMsg", message);
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		} else if (action != null && action.equalsIgnoreCase("mswipe.wisepad.sdk.LastTrx")) {
			Intent lastTransactionIntent = new Intent(this, MSLastTransactionActivity.class);
			startActivityForResult(lastTransactionIntent, 4040015);
		} else if (action != null && action.equalsIgnoreCase("mswipe.wisepad.sdk.CashSaleAction")) {

			// Uses a different minimum-amount message resource than the card flows, formatted with
			// the same currency code.
			String itemPrice = getIntent().getStringExtra("Amount") == null ? "" : getIntent().getStringExtra("Amount");

			String message = String.format(getString(R.string.creditsalesalecashfragment_you_need_to_enter_a_minimum_amount_of_at_least_inr_001_to_proceed), AppConfig.currencyCode);
			if (itemPrice.length() == 0) {
				Intent intent = new Intent();
				intent.putExtra("status", false);
				intent.putExtra("statusMessage", message);
				intent.putExtra("errMsg", message);
				setResult(RESULT_CANCELED, intent);
				finish();
			} else if (parseAmount(itemPrice) < 1) {
				Intent intent = new Intent();
				intent.putExtra("status", false);
				intent.putExtra("statusMessage", message);
				intent.putExtra("errMsg", message);
				setResult(RESULT_CANCELED, intent);
				finish();
			} else {

				// Extras are read again from the intent, not taken from itemPrice, so amount
				// carries the raw Amount string including any commas.
				Intent cashSaleIntent = new Intent(this, MSCashSaleActivity.class);

				cashSaleIntent.putExtra("amount", getIntent().getStringExtra("Amount") == null ? "" : getIntent().getStringExtra("Amount"));
				cashSaleIntent.putExtra("mailId", getIntent().getStringExtra("MailId") == null ? "" : getIntent().getStringExtra("MailId"));
				cashSaleIntent.putExtra("mobileNumber", getIntent().getStringExtra("MobileNumber") == null ? "" : getIntent().getStringExtra("MobileNumber"));
				cashSaleIntent.putExtra("reciept", getIntent().getStringExtra("Reciept") == null ? "" : getIntent().getStringExtra("Reciept"));
				cashSaleIntent.putExtra("notes", getIntent().getStringExtra("Notes") != null ? getIntent().getStringExtra("Notes") : "");
				cashSaleIntent.putExtra("isSignatureRequired", getIntent().getBooleanExtra("isSignatureRequired", false));

				startActivityForResult(cashSaleIntent, 4040016);
			}
		} else if (action != null && action.equalsIgnoreCase("mswipe.wisepad.sdk.BankSaleAction")) {
			String camount = getIntent().getStringExtra("Amount") == null ? "" : getIntent().getStringExtra("Amount");
			String message = String.format(getString(R.string.creditsalesalecashfragment_you_need_to_enter_a_minimum_amount_of_at_least_inr_001_to_proceed), AppConfig.currencyCode);
			if (camount.length() == 0) {
				Intent intent = new Intent();
				intent.putExtra("status", false);
				intent.putExtra("statusMessage", message);
				intent.putExtra("errMsg", message);
				setResult(RESULT_CANCELED, intent);
				finish();
			} else if (parseAmount(camount) < 1) {
				Intent intent = new Intent();
				intent.putExtra("status", false);
				intent.putExtra("statusMessage", message);
				intent.putExtra("errMsg", message);
				setResult(RESULT_CANCELED, intent);
				finish();
			} else {
				Intent cashSaleIntent = new Intent(this, MSCashSaleActivity.class);
				cashSaleIntent.putExtra("mIsBankSale", true);

				cashSaleIntent.putExtra("amount", getIntent().getStringExtra("Amount") == null ? "" : getIntent().getStringExtra("Amount"));
				cashSaleIntent.putExtra("mailId", getIntent().getStringExtra("MailId") == null ? "" : getIntent().getStringExtra("MailId"));
				cashSaleIntent.putExtra("mobileNumber", getIntent().getStringExtra("MobileNumber") == null ? "" : getIntent().getStringExtra("MobileNumber"));
				cashSaleIntent.putExtra("cheque", getIntent().getStringExtra("Cheque") == null ? "" : getIntent().getStringExtra("Cheque"));
				cashSaleIntent.putExtra("formatedDate", getIntent().getStringExtra("FormatedDate") == null ? "" : getIntent().getStringExtra("FormatedDate"));
				cashSaleIntent.putExtra("reciept", getIntent().getStringExtra("Reciept") == null ? "" : getIntent().getStringExtra("Reciept"));
				cashSaleIntent.putExtra("notes", getIntent().getStringExtra("Notes") != null ? getIntent().getStringExtra("Notes") : "");
				cashSaleIntent.putExtra("isSignatureRequired", getIntent().getBooleanExtra("isSignatureRequired", false));

				startActivityForResult(cashSaleIntent, 4040017);
			}
		} else if (action != null && action.equalsIgnoreCase("mswipe.wisepad.sdk.VoidSaleAction")) {
			Intent voidSaleIntent = new Intent(this, MSVoidSaleActivity.class);
			voidSaleIntent.putExtra("mIsRequestForSubmitVoidDetails", false);
			voidSaleIntent.putExtra("amount", getIntent().getStringExtra("Amount") == null ? "" : getIntent().getStringExtra("Amount"));
			voidSaleIntent.putExtra("last4digits", getIntent().getStringExtra("Last4digits") == null ? "" : getIntent().getStringExtra("Last4digits"));
			voidSaleIntent.putExtra("selectedDate", getIntent().getStringExtra("SelectedDate") != null ? getIntent().getStringExtra("SelectedDate") : "");
			startActivityForResult(voidSaleIntent, 4040018);
		} else if (action != null && action.equalsIgnoreCase("mswipe.wisepad.sdk.ChangePassword")) {
			Intent changePasswordIntent = new Intent(this, MSChangePinActivity.class);
			changePasswordIntent.putExtra("orignalPassword", getIntent().getStringExtra("orignalPassword") == null ? "" : getIntent().getStringExtra("orignalPassword"));
			changePasswordIntent.putExtra("newPassword", getIntent().getStringExtra("newPassword") != null ? getIntent().getStringExtra("newPassword") : "");
			startActivityForResult(changePasswordIntent, 4040023);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Login UI outcome, success or failure, is returned as is.
		if (requestCode == 4040011) {
			if (resultCode == RESULT_OK) {
				setResult(resultCode, data);
				finish();
			} else {
				setResult(resultCode, data);
				finish();
			}
		} else if (requestCode == 4040012) {
			boolean status = data.getBooleanExtra("status", false);
			String statusMessage = data.getStringExtra("statusMessage");
			if (resultCode == RESULT_OK) {
				if (signatureRequired) {
					Intent signatureActivity = new Intent(this, MSCardSaleSignatureActivity.class);
					signatureActivity.putExtra("Title", "card sale");
					signatureActivity.putExtra("cardSaleResponseData", data.getSerializableExtra("cardSaleResponseData"));
					startActivityForResult(signatureActivity, 4040013);
				} else {
					String responseRRNo = data.getExtras().getString("RRNo");
					String responseAuthCode = data.getExtras().getString("AuthCode");
					String responseTVR = data.getExtras().getString("TVR");
					String responseTSI = data.getExtras().getString("TSI");
					String responseReceiptDetail = data.getExtras().getString("receiptDetail");

					Intent intent = new Intent();
					intent.putExtra("status", status);
					intent.putExtra("statusMessage", statusMessage);
					intent.putExtra("Title", "card sale");
					intent.putExtra("RRNo", responseRRNo);
					intent.putExtra("AuthCode", responseAuthCode);
					intent.putExtra("TVR", responseTVR);
					intent.putExtra("TSI", responseTSI);
					intent.putExtra("receiptDetail", responseReceiptDetail);
					setResult(RESULT_OK, intent);
					finish();
				}
			} else {
				Intent intent = new Intent();
				intent.putExtra("status", status);
				intent.putExtra("statusMessage", statusMessage);
				intent.putExtra("errMsg", data.getExtras().getString("errMsg"));
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		} else if (requestCode == 4040025) {
			boolean status = data.getBooleanExtra("status", false);
			String statusMessage = data.getStringExtra("statusMessage");
			if (resultCode == RESULT_OK) {
				if (signatureRequired) {
					Intent signatureActivity = new Intent(this, MSCardSaleSignatureActivity.class);
					signatureActivity.putExtra("Title", "cash at pos");
					signatureActivity.putExtra("cardSaleResponseData", data.getSerializableExtra("cardSaleResponseData"));
					startActivityForResult(signatureActivity, 4040013);
				} else {
					String responseRRNo = data.getExtras().getString("RRNo");
					String responseAuthCode = data.getExtras().getString("AuthCode");
					String responseTVR = data.getExtras().getString("TVR");
					String responseTSI = data.getExtras().getString("TSI");
					String responseReceiptDetail = data.getExtras().getString("receiptDetail");

					Intent intent = new Intent();
					intent.putExtra("status", status);
					intent.putExtra("statusMessage", statusMessage);
					intent.putExtra("Title", "cash at pos");
					intent.putExtra("RRNo", responseRRNo);
					intent.putExtra("AuthCode", responseAuthCode);
					intent.putExtra("TVR", responseTVR);
					intent.putExtra("TSI", responseTSI);
					intent.putExtra("receiptDetail", responseReceiptDetail);
					setResult(RESULT_OK, intent);
					finish();
				}
			} else {
				Intent intent = new Intent();
				intent.putExtra("status", status);
				intent.putExtra("statusMessage", statusMessage);
				intent.putExtra("errMsg", data.getExtras().getString("errMsg"));
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		} else if (requestCode == 4040014) {
			if (resultCode != RESULT_OK) {
				setResult(resultCode, data);
				finish();
			}
		} else if (requestCode == 4040013) {
			if (resultCode == RESULT_OK) {
				setResult(resultCode, data);
				finish();
			} else {
				setResult(resultCode, data);
				finish();
			}
		} else if (requestCode == 4040015) {
			if (resultCode == RESULT_OK) {
				setResult(resultCode, data);
				finish();
			} else {
				setResult(resultCode, data);
				finish();
			}
		} else if (requestCode == 4040018) {
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(this, MSVoidSaleTxtDetailsActivity.class);
				intent.putExtra("status", true);
				intent.putExtra("trxDate", data.getStringExtra("trxDate"));
				intent.putExtra("formatedDate", data.getStringExtra("formatedDate"));
				intent.putExtra("stanId", data.getStringExtra("stanId"));
				intent.putExtra("voucherNo", data.getStringExtra("voucherNo"));
				intent.putExtra("cardNo", data.getStringExtra("cardNo"));
				intent.putExtra("trxAmnt", data.getStringExtra("trxAmnt"));
				intent.putExtra("authCode", data.getStringExtra("authCode"));
				intent.putExtra("rrNo", data.getStringExtra("rrNo"));
				startActivityForResult(intent, 4040019);
			} else {
				setResult(resultCode, data);
				finish();
			}
		} else if (requestCode == 4040019) {
			if (resultCode == RESULT_OK) {
				setResult(resultCode, data);
				finish();
			} else {
				setResult(resultCode, data);
				finish();
			}
		} else if (requestCode == 4040016) {
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(data);
				intent.setClass(this, MSCashSaleSignatureView.class);
				startActivityForResult(intent, 4040024);
			} else {
				setResult(resultCode, data);
				finish();
			}
		} else if (requestCode == 4040017) {
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(data);
				intent.setClass(this, MSCashSaleSignatureView.class);
				startActivityForResult(intent, 4040024);
			} else {
				setResult(resultCode, data);
				finish();
			}
		} else if (requestCode == 4040024) {
			if (resultCode == RESULT_OK) {
				setResult(resultCode, data);
				finish();
			} else {
				setResult(resultCode, data);
				finish();
			}
		} else if (requestCode == 4040023) {
			if (resultCode == RESULT_OK) {
				setResult(resultCode, data);
				finish();
			} else {
				setResult(resultCode, data);
				finish();
			}
		} else if (requestCode == 4040022) {
			setResult(resultCode, data);
			finish();
		}
	}

	/**
	 * Public entry point that runs the same login as the internal paths.
	 */
	public void authenticate() {
		startAuthentication();
	}

	/**
	 * The dialog message changes only while the dialog still exists. The outcome arrives later in
	 * LoginResponseListener.onReponseData. Exceptions from the call are caught with no further
	 * action.
	 */
	private void startAuthentication() {
		try {
			if (progressDialog != null) {
				progressDialog.setMessage(getString(R.string.authenticating));
			}
			// Uses the username and password fields filled in onPostExecute, so it must run after
			// those are set.
			controller.authenticateMerchant(username, password, responseListener);
		} catch (Exception e) {
		}
	}

	/**
	 * Writes the credentials and the new session to AppPreferences, where the check in
	 * onPostExecute compares them on a later launch. The full response is also saved through
	 * LoginSessionStore, and any failure there is caught.
	 */
	public void saveLoginSession(LoginResponseData loginResponseData) {
		LoginSessionStore loginSessionStore = new LoginSessionStore(this);
		AppPreferences.setUserId(username);
		AppPreferences.setUserPassword(password);
		AppPreferences.setSessionToken(loginResponseData.getSessionTokeniser());
		AppPreferences.setReferenceId(loginResponseData.getReferenceId());
		try {
			loginSessionStore.saveLoginSession(loginResponseData);
		} catch (Exception e) {
		}
	}

	/**
	 * One instance is created in onCreate and passed to every authenticateMerchant call.
	 */
	class LoginResponseListener implements MSWisepadControllerResponseListener {

		@Override
		public void onReponseData(MSDataStore datastore) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			try {
				if (controller != null) {
					controller.stopMSGatewayConnection();
				}
			} catch (Exception e) {
			}

			// The cast assumes the controller always delivers a LoginResponseData for
			// authentication.
			LoginResponseData loginResponseData = (com.mivanor.wisepad.sdk.data.LoginResponseData) datastore;
			if (loginResponseData.getResponseStatus()) {
				// Stores the credentials and session so a later request with the same credentials can skip authentication.
				saveLoginSession(loginResponseData);
				// A plain login request returns the new reference id and session token with
				// RESULT_OK.
				if (requestType == RequestType.REQUESTTYPE_LOGIN) {
					Intent intent = new Intent();
					intent.putExtra("status", true);
					intent.putExtra("Reference_Id", loginResponseData.getReferenceId());
					intent.putExtra("Session_Tokeniser", loginResponseData.getSessionTokeniser());
					setResult(RESULT_OK, intent);
					finish();
				} else {
					// Any other action starts through startRequestedAction after a 3000 ms delay.
					// The delay is posted on the looper of the thread that created the Handler.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							startRequestedAction();
						}
					}, 3000);
				}
			} else {
				// A failed login returns the gateway's failure reason in both statusMessage and
				// errMsg.
				Intent intent = new Intent();
				intent.putExtra("status", false);
				intent.putExtra("statusMessage", loginResponseData.getResponseFailureReason());
				intent.putExtra("errMsg", loginResponseData.getResponseFailureReason());
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		}
	}

	/**
	 * Builds a copy of s with every occurrence of c left out. For example, 1,00,000 with a comma
	 * becomes 100000, and an empty input gives an empty string.
	 */
	public String removeChar(String s, char c) {
		String r = "";
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) != c)
				r += s.charAt(i);
		}
		return r;
	}

	/**
	 * Commas are removed before parsing, so grouped amounts parse. Text that still is not a number
	 * returns 0, which every caller treats as below the minimum of 1.
	 */
	private double parseAmount(String s) {
		try {
			return Double.parseDouble(removeChar(s, ','));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

}
