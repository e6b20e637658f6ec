/*
 * Signs a merchant in and returns the session to the caller. Length filters and two text watchers
 * enable the sign-in button only when the id has exactly 10 characters and the password has at
 * least 6. Each password edit starts the gateway connection, and ConnectionStatusListener updates
 * the top-bar icon. The button or the keyboard's Done action runs submitCredentials, which
 * validates the input and throttles repeats before authenticate sends the request.
 * LoginResponseListener stops the connection. On success it saves the session to AppPreferences
 * and returns the reference id and token with RESULT_OK; otherwise it returns the failure reason
 * with RESULT_CANCELED.
 */
package com.mivanor.wisepad.sdk.view.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanor.sdk.network.MSGatewayConnectionListener;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.R;
import com.mivanor.wisepad.sdk.customviews.ProcessingDialog;
import com.mivanor.wisepad.sdk.data.AppConfig;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.LoginResponseData;
import com.mivanor.wisepad.sdk.data.MSDataStore;
import com.mivanor.wisepad.sdk.dialog.WisepadUtils;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

public class MSLoginActivity extends Activity {

	/**
	 * Static, so it is shared by every instance in the process. It is updated on each valid
	 * submission whether or not that submission was sent. For example, taps at 0, 1500 and 3000 ms
	 * send only the first, because each later gap is 1500 ms measured from the previous tap.
	 */
	public static long lastAttemptMillis = 0L;
	AppConfig displayConfig = null;
	private ProcessingDialog progressDialog = null;
	private boolean inProgress = false;
	private ImageView userIdIcon = null;
	private ImageView pinIcon = null;
	private TextView merchantIdField = null;
	private TextView merchantPasswordField = null;
	private ImageButton signInButton = null;
	/**
	 * Filled from the "username" and "password" intent extras, or empty when an extra is absent.
	 */
	private String initialUsername = "";
	private String initialPassword = "";
	private LoginResponseListener loginResponseListener = null;
	private LoginResponseData loginResponse = null;
	private MSWisepadController controller = null;
	public ImageView connectionIcon;
	public Animation connectingAnimation;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		displayConfig = AppConfig.getInstance();
		setContentView(R.layout.ms_loginview);
		connectingAnimation = AnimationUtils.loadAnimation(this,
				R.anim.ms_alpha_anim);
		// The connection listener writes to connectionIcon, which is only assigned in initViews
		// below.
		controller = MSWisepadController.getSharedMSWisepadController(this,
				MSWisepadController.GATEWAY_ENVIRONMENT.LABS, MSWisepadController.NETWORK_SOURCE.SIM,
				new ConnectionStatusListener());
		loginResponseListener = new LoginResponseListener();
		initViews();
		// setText passes through the length filters from initViews, so longer extras are cut to 10
		// and 6 characters. It also fires the text watchers, so the password prefill starts the
		// gateway connection and can enable sign-in.
		initialUsername = ((getIntent().getStringExtra("username") == null) ? ""
				: getIntent().getStringExtra("username"));
		initialPassword = ((getIntent().getStringExtra("password") == null) ? ""
				: getIntent().getStringExtra("password"));
		merchantIdField.setText(initialUsername);
		merchantIdField.requestFocus();
		merchantPasswordField.setText(initialPassword);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back cancels the login: status false and the transaction_cancel text in both messages.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {

			Intent callerIntent = new Intent();
			callerIntent.putExtra("status", false);
			callerIntent.putExtra("statusMessage",
					getString(R.string.transaction_cancel));
			callerIntent.putExtra("errMsg",
					getString(R.string.transaction_cancel));
			setResult(Activity.RESULT_CANCELED, callerIntent);
			finish();

			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

	private void initViews() {
		((TextView) findViewById(R.id.topbar_LBL_heading)).setText(getResources().getString(R.string.loginactivity_login));
		connectionIcon = ((ImageView) findViewById(R.id.topbar_IMG_position2));
		connectionIcon.setVisibility(View.VISIBLE);
		merchantIdField = ((TextView) findViewById(R.id.login_TXT_merchantid));

		merchantPasswordField = ((TextView) findViewById(R.id.login_TXT_merchantpassword));
		userIdIcon = ((ImageView) findViewById(R.id.login_img_merchantid));
		pinIcon = ((ImageView) findViewById(R.id.login_img_merchantpassword));
		// With the 6-character cap on the password, the watchers' "at least 6" test means the
		// password must be exactly 6 characters.
		merchantIdField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });

		merchantPasswordField
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });

		signInButton = ((ImageButton) findViewById(R.id.login_BTN_signin));
		// Stays disabled until a watcher sees both lengths valid.
		signInButton.setEnabled(false);


		merchantIdField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

					// Each watcher also checks the other field, because either may be edited last.
					// For example, with a 10-character id and a 5-character password the button
					// stays off, and typing the sixth password character lets the password watcher
					// enable it.
					if (merchantIdField.getText().toString().length() == 10) {

						userIdIcon
								.setBackgroundResource(R.drawable.ms_userid_img_active);

						if (merchantPasswordField.getText().toString()
								.length() >= 6) {

							signInButton.setEnabled(true);

						}

					} else {

						userIdIcon
								.setBackgroundResource(R.drawable.ms_userid_img_inactive);
						signInButton.setEnabled(false);

					}

			}

		});

		merchantPasswordField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Runs on every change to the password field, including deletions and the prefill
				// in onCreate.
				if (controller != null)
					controller.startMSGatewayConnection(MSLoginActivity.this);
			}

			@Override
			public void afterTextChanged(Editable s) {
		
					if (merchantPasswordField.getText().toString().length() >= 6) {

						pinIcon.setBackgroundResource(R.drawable.ms_pin_img_active);

						if (merchantIdField.getText().toString().length() == 10) {

							signInButton.setEnabled(true);

						}

					} else {

						pinIcon.setBackgroundResource(R.drawable.ms_pin_img_inactive);
						signInButton.setEnabled(false);

					}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

		});

		merchantIdField.setTypeface(displayConfig.robotoRegular);
		merchantPasswordField.setTypeface(displayConfig.robotoRegular);
		merchantIdField.requestFocus();

		signInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
						Activity.INPUT_METHOD_SERVICE);

				if (inputMethodManager != null)
					inputMethodManager.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				// The button's enabled state only reflects field lengths; submitCredentials
				// repeats the full checks.
				submitCredentials(merchantIdField.getText().toString(),
						merchantPasswordField.getText().toString());

			}

		});

		merchantPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean process = false;

						// Done submits whether or not the button is enabled, so submitCredentials
						// is the only guard on this path; returning true marks the action as
						// handled.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							process = true;
							InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
									Activity.INPUT_METHOD_SERVICE);

							if (inputMethodManager != null)
								inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);

							submitCredentials(merchantIdField.getText().toString(), merchantPasswordField.getText().toString());
						}

						return process;
					}

				});

	}

	/**
	 * Checks run in this order: empty id, id starting with "0" after trimming, id shorter than 10,
	 * empty password, password shorter than 6, then the two-second throttle. Only the first
	 * failing check shows its dialog. For example, "0123456789" stops at the leading-zero message
	 * even though its length is valid.
	 */
	public void submitCredentials(String merchantId, String password) {

		if (merchantId.length() == 0) {
			WisepadUtils.showInfoDialog(this, getResources().getString(R.string.loginactivity_login),
                    getResources().getString(R.string.loginactivity_please_enter_a_valid_user_id_and_password));
			merchantIdField.requestFocus();
		} else {

			if (merchantId.trim().startsWith("0")) {
				WisepadUtils.showInfoDialog(this,
                        getString(R.string.loginactivity_login),
                        getString(R.string.loginactivity_the_user_id_cannot_start_with_0));
				merchantIdField.requestFocus();
				return;
			}

			if (merchantId.length() < 10) {

				// The required length is passed as the text "10" into the resource's format
				// string.
				String errorMessage = String
						.format(getResources().getString(R.string.loginactivity_length_of_the_user_id_should_be_characters), "10");
				WisepadUtils.showInfoDialog(this, getResources().getString(R.string.loginactivity_login), errorMessage);
				merchantIdField.requestFocus();
			} else if (password.length() == 0) {
				WisepadUtils.showInfoDialog(this, getResources().getString(R.string.loginactivity_login),
                        getResources().getString(R.string.loginactivity_please_enter_a_valid_user_id_and_password));
			} else if (password.length() < 6) {

                String errorMessage = String
                        .format(getResources().getString(R.string.loginactivity_length_of_the_password_should_be_characters), "6");
				WisepadUtils.showInfoDialog(this, getResources().getString(R.string.loginactivity_login), errorMessage);
				merchantPasswordField.requestFocus();

			} else {
				long currentMillis = System.currentTimeMillis();

				// The first attempt compares against 0, so the gap is the whole current time and
				// the request always goes out.
				long diffMillis = currentMillis - lastAttemptMillis;

				// ignore repeated sign-in attempts within two seconds
				if (diffMillis >= 2000) {

					authenticate(merchantId, password);

				}

				lastAttemptMillis = System.currentTimeMillis();
			}
		}
	}

	private void authenticate(String userId, String password) {

		try {

			// The request is sent before the dialog is created. If it throws, no dialog is shown
			// and the error dialog for code 20004 appears instead.
			controller.authenticateMerchant(userId, password,
					loginResponseListener);

			// Dismisses any earlier dialog so the field holds only the one now shown.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = null;
			progressDialog = new ProcessingDialog(this, getResources().getString(R.string.loginactivity_login));
			progressDialog.show();

		} catch (Exception e) {

			WisepadUtils.showInfoDialog(this, getResources().getString(R.string.loginactivity_login),
					WisepadUtils.getErrorMessage(this, 20004));

			e.printStackTrace();
		}
	}

	/**
	 * Stores the current field texts rather than the submitted arguments, plus the token and
	 * reference id from loginResponse, so it must run only after loginResponse is assigned.
	 * MSLastTransactionActivity reads these values back.
	 */
	public void saveSession() {
		AppPreferences.setUserId(merchantIdField.getText().toString());
		AppPreferences.setUserPassword(merchantPasswordField.getText()
				.toString());
		AppPreferences.setSessionToken(loginResponse.getSessionTokeniser());
		AppPreferences.setReferenceId(loginResponse.getReferenceId());
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the gateway connection whenever the screen is no longer visible.
		if (controller != null)
			controller.stopMSGatewayConnection();
	}

	class LoginResponseListener implements MSWisepadControllerResponseListener {

		@Override
		public void onReponseData(final MSDataStore responseData) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			// The connection is stopped as soon as any response arrives, whatever its outcome.
			if (controller != null) {
				controller.stopMSGatewayConnection();
			}

			// The cast expects LoginResponseData; another type throws ClassCastException.
			loginResponse = (LoginResponseData) responseData;
			boolean status = loginResponse.getResponseStatus();

			if (status) {
				saveSession();
				// On success the caller receives the extras "Reference_Id" and "Session_Tokeniser"
				// alongside status true.
				Intent callerIntent = new Intent();
				callerIntent.putExtra("status", true);
				callerIntent.putExtra("Reference_Id",
						loginResponse.getReferenceId());
				callerIntent.putExtra("Session_Tokeniser",
						loginResponse.getSessionTokeniser());
				setResult(Activity.RESULT_OK, callerIntent);
				finish();

			} else {
				Intent callerIntent = new Intent();
				callerIntent.putExtra("status", false);
				callerIntent.putExtra("statusMessage",
						loginResponse.getResponseFailureReason());
				callerIntent.putExtra("errMsg",
						loginResponse.getResponseFailureReason());
				setResult(Activity.RESULT_CANCELED, callerIntent);
				finish();

			}
		}

	}

	/**
	 * Only drives the top-bar icon; the ipAddress argument is not used. Connecting starts the
	 * animation loaded in onCreate, and the other two states clear it with setAnimation(null).
	 */
	class ConnectionStatusListener implements MSGatewayConnectionListener {
		@Override
        public void Connected(final String ipAddress) {
			connectionIcon.setAnimation(null);
			connectionIcon.setImageResource(R.drawable.ms_topbar_img_host_active);
		}

		@Override
        public void Connecting(final String ipAddress) {

			connectionIcon.startAnimation(connectingAnimation);
			connectionIcon.setImageResource(R.drawable.ms_topbar_img_host_inactive);
		}

		@Override
        public void disConnect(final String ipAddress) {
			connectionIcon.setAnimation(null);
			connectionIcon.setImageResource(R.drawable.ms_topbar_img_host_inactive);
		}

	}

}
