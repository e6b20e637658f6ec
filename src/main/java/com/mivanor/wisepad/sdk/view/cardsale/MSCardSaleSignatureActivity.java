/*
 * Shows the receipt for a card sale that has already been processed. It collects the cardholder's
 * signature when the sale needs one, submits the receipt through the wisepad controller and can
 * print it on a Bluetooth printer. onCreate reads the sale from the launching intent, binds the
 * printer service when printing is supported and builds the views. The submit button sends the
 * receipt, and ReceiptResponseListener returns the outcome to the caller and closes the screen.
 * Printing runs through printReceipt, the bound MswipePrinterService and PrinterEventListener,
 * which share printPending, printAction and the single dialog field.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bbpos.simplyprint.SimplyPrintController;
import com.mivanor.sdk.network.GatewayConnection;
import com.mivanor.sdk.network.MSGatewayConnectionListener;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.R;
import com.mivanor.wisepad.sdk.component.CardSaleReceiptView;
import com.mivanor.wisepad.sdk.data.AppConfig;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.CardSaleReceiptResponseData;
import com.mivanor.wisepad.sdk.data.CardSaleResponseData;
import com.mivanor.wisepad.sdk.data.MSDataStore;
import com.mivanor.wisepad.sdk.data.ReceiptData;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener;
import com.mivanor.wisepad.sdk.dialog.ReceiptBuilder;
import com.mivanor.wisepad.sdk.dialog.WisepadUtils;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.mivanor.wisepad.sdk.manager.services.MswipePrinterService;
import com.mivanor.wisepad.sdk.manager.services.PrinterServiceListener;
import com.mivanor.wisepad.sdk.view.BaseActivity;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * activityActive and receiptSubmitted, written in onCreate and in the submit handler, are not
 * declared here and are inherited from BaseActivity.
 */
public class MSCardSaleSignatureActivity extends BaseActivity {

	/**
	 * Holds at most one message dialog at a time; dismissDialog and showMessageDialog replace it,
	 * and the printer callbacks also assign it directly.
	 */
	private Dialog dialog = null;
	private ProgressDialog progressDialog = null;
	private ImageView positionIcon;
	private String title = "";
	private boolean responseStatus = false;
	/**
	 * Read from the sale response; it decides whether submit needs a drawn signature, whether the
	 * clear and print controls are shown, and the initial printPending.
	 */
	private boolean signatureRequired = false;
	/**
	 * True only for the ICC_CARD scheme result; it picks the remove-card message over the
	 * card-swiped message.
	 */
	private boolean iccCard = false;
	private RelativeLayout printAction = null;
	private AppConfig appConfig = null;
	/**
	 * Replaced by the response's receipt in onCreate; if the response extra is missing, the
	 * exception is raised before that step and this empty instance remains.
	 */
	private ReceiptData receiptData = new ReceiptData();
	/**
	 * Filled when the printer reports several paired devices; the picker dialog's chosen index is
	 * looked up in this list.
	 */
	private ArrayList<BluetoothDevice> pairedDevices = new ArrayList<BluetoothDevice>();
	/**
	 * Compared case-insensitively against "backbutton", "onlinesubmit" and "stopbluetooth"; an
	 * empty string means no action, and ConnectionWaitTask resets it to empty.
	 */
	private String pendingAction = "";

	/**
	 * When it is still running and a matching pendingAction is set, the printer callbacks cancel
	 * it.
	 */
	private ConnectionWaitTask waitTask = null;
	public boolean submitted = false;
	/**
	 * Set as soon as binding is requested, not when the service connects, so printerService can
	 * still be null while this is true.
	 */
	private boolean serviceBound = false;
	/**
	 * Requests a print once the printer connects; it starts as the inverse of signatureRequired,
	 * so a sale without a signature prints on the first CONNECTED event.
	 */
	private boolean printPending = false;
	/**
	 * Set when printReceipt hands data to the service and cleared by the printer callbacks.
	 */
	private boolean printerConnecting = false;
	/**
	 * While true, showMessageDialog shows nothing.
	 */
	private boolean dialogSuppressed = false;
	private MswipePrinterService printerService;
	private ImageButton submitButton = null;
	private GatewayConnectionListener gatewayListener = null;
	private ReceiptResponseListener responseListener = null;
	private MSWisepadController wisepadController = null;
	private CardSaleReceiptView receiptView = null;
	private CardSaleResponseData cardSaleResponse = null;

	/**
	 * Rebuilt on every printReceipt call with exactly one receipt, and only element 0 is sent.
	 */
	private ArrayList<byte[]> printData;
	
	/**
	 * On connect it takes the service from the local binder and registers a PrinterEventListener,
	 * so printer events reach this activity; if the cast fails, the exception is swallowed and
	 * printerService stays null.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				MswipePrinterService.LocalBinder binder = (MswipePrinterService.LocalBinder) service;
				printerService = binder.getService();
				printerService.setListener(new PrinterEventListener());
			} catch (Exception ex) {
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared so that printReceipt and the paired-device OK handler skip service calls
			// until a rebind.
			printerService = null;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses are returned unhandled without calling the superclass, so the default back
		// handling, which starts there, never runs; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onCreate(Bundle savedIntstanceState) {
		super.onCreate(savedIntstanceState);
		setContentView(R.layout.ms_creditsale_singnatureview);

		appConfig = AppConfig.getInstance();
		
		// Binds up front only when printing is supported; otherwise printReceipt binds on demand.
		if (AppPreferences.isPrinterSupport()) {
			this.bindPrinterService();
		}

		// Uses the LABS environment and the SIM network source; the gateway listener passed here
		// ignores every event.
		this.wisepadController = MSWisepadController.getSharedMSWisepadController(this, MSWisepadController.GATEWAY_ENVIRONMENT.LABS, MSWisepadController.NETWORK_SOURCE.SIM, new GatewayConnectionListener());
		activityActive = false;
		
		// Defaults
		if (this.title == null) {
			this.title = "Card sale";
		}

		// Any failure here, such as a missing extra or a null response, silently stops the
		// parsing, and the fields keep their defaults (signatureRequired false, iccCard false).
		try {
			this.title = this.getIntent().getStringExtra("Title");
			this.cardSaleResponse = (CardSaleResponseData) this.getIntent().getSerializableExtra("cardSaleResponseData");
			this.signatureRequired = this.cardSaleResponse.isSignatureRequired();
			this.responseStatus = this.cardSaleResponse.getResponseStatus();
			if (this.cardSaleResponse.getCardSchemeResults() == MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS.ICC_CARD) {
				this.iccCard = true;
			}

			// The certif value is copied onto the receipt so that the printed receipt carries it.
			this.receiptData = this.cardSaleResponse.getReceiptData();
			this.receiptData.certif = this.cardSaleResponse.getCertif();

			// For a magnetic Amex read, the receipt's PIN-verified flag is forced to the string
			// "false".
			if (this.cardSaleResponse.getCardSchemeResults() == MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS.MAG_AMEXCARD) {
				this.receiptData.isPinVarifed = "false";
			}
		} catch (Exception ex) {
		}
		
		// Runs after parsing because setupViews passes cardSaleResponse and signatureRequired to
		// the views.
		this.setupViews();
		// Set after setupViews; with no signature needed, the receipt prints automatically once
		// the printer connects.
		this.printPending = !signatureRequired;
	}

	/**
	 * Binds the receipt view to the sale, sets the heading and messages, and wires the submit,
	 * clear and print controls according to signatureRequired and the print-signature preference.
	 */
	public void setupViews() {
		this.responseListener = new ReceiptResponseListener();
		this.receiptView = (CardSaleReceiptView) this.findViewById(R.id.cardsalereceiptview_CSRV_receipt);
		this.receiptView.setCardSaleResponseData(this.cardSaleResponse, AppPreferences.getCurrencyCode());

		// The iccCard flag chooses between the remove-card prompt and the swipe-success message.
		if (this.iccCard) {
			((TextView) findViewById(R.id.creditsale_TXT_removecard)).setText(this.getResources().getString(R.string.creditsalesignatureactivity_please_remove_the_card));
		} else {
			((TextView) findViewById(R.id.creditsale_TXT_removecard)).setText(this.getResources().getString(R.string.creditsalesignatureactivity_card_swiped_successfully));
		}

		((LinearLayout) findViewById(R.id.topbar_LNR_topbar_menu)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.topbar_LNR_topbar_cancel)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.topbar_IMG_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		((TextView) findViewById(R.id.topbar_LBL_heading)).setText(this.title);
		((TextView) findViewById(R.id.topbar_LBL_heading)).setTypeface(this.appConfig.robotoRegular);
		((RelativeLayout) findViewById(R.id.top_bar_REL_content)).setBackgroundColor(this.getResources().getColor(R.color.green));

		// Submit either asks for a signature or sends the receipt to the gateway.
		this.submitButton = ((ImageButton) findViewById(R.id.creditsale_BTN_submitsignature));
		this.submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The signature is only enforced when the sale needs one; otherwise submit
				// proceeds even on a blank pad.
				if (signatureRequired && !receiptView.isSignatureDrawn()) {
					WisepadUtils.showInfoDialog(MSCardSaleSignatureActivity.this, title, getString(R.string.creditsalesignatureactivity_please_sign_the_receipt_to_proceed));
				} else {
					// Marked submitted before the request goes out, so the inherited flag is
					// already set while the gateway call is in flight.
					receiptSubmitted = true;
					
					// Uses the stored reference id and session token; the outcome arrives in
					// responseListener, which dismisses the progress dialog created next.
					wisepadController.processCardSaleReceipt(AppPreferences.getReferenceId(), AppPreferences.getSessionToken(), cardSaleResponse, receiptView, responseListener); 
        			
					// Created after the request is issued; the response listener dismisses it only
					// if this field is non-null.
					progressDialog =  new ProgressDialog(MSCardSaleSignatureActivity.this);
					progressDialog.show();
				}
			}
		});
		
		ImageButton clearButton = ((ImageButton) findViewById(R.id.creditsale_BTN_clear));
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				receiptView.clearSignature();
			}
		});
		
		// Without a required signature there is nothing to clear, so the clear button is hidden.
		if (!this.signatureRequired) {
			clearButton.setVisibility(View.GONE);
		}

		printAction = ((RelativeLayout) findViewById(R.id.creditsale_REL_print_action));
		printAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A print needs a drawn signature only when the print-signature preference is on
				// and the sale requires a signature; in every other case it prints directly.
				if (AppPreferences.isPrintSignature()) {
					if (signatureRequired) {
						if (receiptView.isSignatureDrawn()) {
							printReceipt();
						} else {
							// Any open dialog is closed first so that the sign-first prompt takes
							// its place.
							dismissDialog();
							WisepadUtils.showInfoDialog(MSCardSaleSignatureActivity.this, title, getString(R.string.creditsalesignatureactivity_please_sign_the_receipt_to_proceed));
						}
					} else {
						printReceipt();
					}
				} else {
					printReceipt();
				}
			}
		});

		// The print control stays hidden unless both the print-signature preference and
		// signatureRequired are true; later printer callbacks make it visible again.
		if (!AppPreferences.isPrintSignature() || !signatureRequired){
			printAction.setEnabled(false);
			printAction.setVisibility(View.GONE);
		}

		this.positionIcon = (ImageView) this.findViewById(R.id.topbar_IMG_position2);
        this.positionIcon.setVisibility(View.INVISIBLE);
	}

	/**
	 * BIND_AUTO_CREATE starts the service if it is not running; serviceBound flips at request
	 * time, before onServiceConnected runs.
	 */
	void bindPrinterService() {
	    bindService(new Intent(this, MswipePrinterService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	    this.serviceBound = true;
	}

	/**
	 * The flag keeps unbindService from being called twice, which the platform rejects for a
	 * connection that is not bound.
	 */
	void unbindPrinterService() {
	    if (this.serviceBound) {
		    unbindService(serviceConnection);
		    this.serviceBound = false;
	    }
	}

	/**
	 * Dismisses and forgets the current dialog; if dismiss throws, the exception is swallowed and
	 * the reference is kept.
	 */
	private void dismissDialog() {
		try {
			if (this.dialog != null) {
				this.dialog.dismiss();
			}
			this.dialog = null;
		} catch (Exception ex) {
		}
	}

	/**
	 * Shows info in a one-button dialog titled with the screen title, unless dialogSuppressed is
	 * set; any exception while building it is only logged.
	 */
	private void showMessageDialog(String info) {
		if (!this.dialogSuppressed) {
			try {
				// Replaces any open dialog so that only one is on screen at a time.
				this.dismissDialog();
				this.dialog = new Dialog(this, R.style.StyleCustomDlg_white);
				this.dialog.setContentView(R.layout.ms_customdlg);
				this.dialog.setCanceledOnTouchOutside(false);
				this.dialog.setCancelable(true);
				
				AppConfig.getInstance();
                ((TextView) dialog.findViewById(R.id.customdlg_sdk_TXT_title)).setText(title);
				
				((TextView) dialog.findViewById(R.id.customdlg_sdk_TXT_Info)).setText(info);
				RelativeLayout btnLeft = ((RelativeLayout) dialog.findViewById(R.id.customdlg_sdk_RLT_yes));
				RelativeLayout btnRight = ((RelativeLayout) dialog.findViewById(R.id.customdlg_sdk_RLT_no));
				
				((Button)dialog.findViewById(R.id.customdlg_sdk_BTN_yes )).setText(getResources().getString(R.string.ok));
				((Button)dialog.findViewById(R.id.customdlg_sdk_BTN_no )).setText(getResources().getString(R.string.cancel));
				// Only the OK button remains visible.
				btnRight.setVisibility(View.GONE);

				// Dismisses whichever dialog the field holds at the moment of the click.
				btnLeft.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) { dialog.dismiss(); } 
				});
				
				// The window layout is set before show, so the dialog spans the screen width and
				// wraps its height.
				this.dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				this.dialog.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void onStart() {
		// Connected on start and disconnected in onStop, so the gateway link is open only while
		// the screen is visible.
		GatewayConnection.connect(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		try {
			// Unbinding here means a print after a restart goes through printReceipt's rebind
			// path; exceptions are swallowed so that onStop always finishes.
			this.unbindPrinterService();
		} catch (Exception ex) {
		}
		GatewayConnection.disconnect();
		super.onStop();
	}

	/**
	 * Backs the paired-printer picker with two parallel lists: device names, and selections
	 * holding "yes" or "no" at the same index.
	 */
	public class PairedDeviceAdapter extends BaseAdapter {

		ArrayList<String> names = null;
		ArrayList<String> selections = null;
		Context context;

		public PairedDeviceAdapter(Context context, ArrayList<String> names, ArrayList<String> selections) {
			this.names = names;
			this.selections = selections;
			this.context = context;
		}

		@Override
		public int getCount() {
			// The count comes from names, so selections must be at least as long or getView fails.
			return (names.size());
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflates a row only when there is no recycled view to reuse.
				convertView = LayoutInflater.from(context).inflate(R.layout.ms_appcustomlstitem, null);
			}
			
			TextView txtAppName = (TextView) convertView.findViewById(R.id.appcustomlistitem_TXT_title);
		
			// A null device name leaves whatever text the reused row already had.
			if (names.get(position) != null) {
				txtAppName.setText(names.get(position));
			}
			final ImageView radioButton = (ImageView) convertView.findViewById(R.id.appcustomlistitem_IMG_radiobutton); 
			// Only "no" (case-insensitive) shows the inactive radio; any other value shows it as
			// selected.
			if (selections.get(position).equalsIgnoreCase("no")) {
				radioButton.setBackgroundResource(R.drawable.ms_radio_button_inactive);
			} else {
				radioButton.setBackgroundResource(R.drawable.ms_radio_button_active);
			}
			
			return (convertView);
		}
	}

	/**
	 * Turns printer service events into UI updates, prints that were waiting for a connection, and
	 * cancels the wait task.
	 */
	class PrinterEventListener extends PrinterServiceListener {
		
		@Override
		public void onPrinterStateChanged(PrinterState state) {
			super.onPrinterStateChanged(state);

			// While waiting for a connection, the print control is re-enabled and a connecting
			// notice replaces any open dialog.
			if (state == PrinterState.WAITINGFORCONNECTION) {
				printerConnecting = false;
				printAction.setVisibility(View.VISIBLE);
				printAction.setEnabled(true);
				
				// Dismiss the current dialog (if any)
				dismissDialog();
				dialog = WisepadUtils.createCustomDialog(MSCardSaleSignatureActivity.this, title, getString(R.string.connecting_to_printer_if_its_taking_longer_than_usual_please_restart_the_printer_and_try_reconnecting), WisepadUtils.DIALOG_TYPE.CUSTOM_DLG_TYPE_RETURN_DLG_INFO);
				((RelativeLayout) dialog.findViewById(R.id.customdlg_sdk_RLT_yes)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) { 
						dialog.dismiss(); 
					}
				});

				dialog.show();
			} else if (state == PrinterState.CONNECTED) {
				printerConnecting = false;
				printAction.setVisibility(View.VISIBLE);
				printAction.setEnabled(true);
				
				// Once connected, a pending back or online-submit wait is cancelled;
				// "stopbluetooth" is not cancelled here, unlike in the DISCONNECTED branch.
				if ((pendingAction.equalsIgnoreCase("backbutton") || pendingAction.equalsIgnoreCase("onlinesubmit")) && 
					(waitTask != null && waitTask.getStatus() != AsyncTask.Status.FINISHED)) { 
					waitTask.cancel(true);
				}

				// The print runs on a separate thread, so receipt building and sending stay off
				// the callback's thread.
				new Thread() {
					@Override
					public void run() {
						try {
							// With signature printing on, a connect prints only when a print is
							// pending; with it off, every connect prints.
							if (AppPreferences.isPrintSignature()) {
								if (printPending) {
									printReceipt();
									printPending = false;
								}
							} else {
								printReceipt();
								printPending = false;
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}.start();
			} else if (state == PrinterState.DISCONNECTED) {
				printerConnecting = false;
				printAction.setVisibility(View.VISIBLE);
				printAction.setEnabled(true);

				if ((pendingAction.equalsIgnoreCase("backbutton") || pendingAction.equalsIgnoreCase("onlinesubmit") || pendingAction.equalsIgnoreCase("stopbluetooth")) && 
					(waitTask != null && waitTask.getStatus() != AsyncTask.Status.FINISHED)) { 
					waitTask.cancel(true);
				}
			} else if (state == PrinterState.PRINTING) {
				// Nothing to do while printing
			}
		}

		@Override
		public void onPrinterStatus(PrinterStatus status, ArrayList<BluetoothDevice> pairedDevices) {
			super.onPrinterStatus(status, pairedDevices);
			printerConnecting = false;
			printAction.setVisibility(View.VISIBLE);
			printAction.setEnabled(true);
			
			String info = "";

			if (status == PrinterStatus.NO_PAIRED_DEVICE_FOUND) {
				info = getString(R.string.no_paired_printer_found_please_pair_the_printer_from_your_phones_bluetooth_settings_and_try_again);
			}
			else if (status == PrinterStatus.MULTIPLE_PAIRED_DEVICE) {
				// Keeps the device list for the picker; the task's background step does nothing,
				// and the dialog opens from onPostExecute on the UI thread.
				MSCardSaleSignatureActivity.this.pairedDevices = pairedDevices;
				new PairedDevicesTask().execute(new String[] { });
				
				// Disabled while the picker is open; choosing a device keeps it disabled until the
				// next printer callback.
				printAction.setEnabled(false);
			}
			else if (status == PrinterStatus.BLUETOOTH_OFF) {
				// Asks the user to turn Bluetooth on; the result of this request is not handled in
				// this class.
				Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBluetoothIntent, 0);
			}
			else if (status == PrinterStatus.UNKNOWN) {
				info = getString(R.string.unable_to_connect_to_the_bluetooth_printer);
			}
			else if (status == PrinterStatus.CONNECTING) {
				info = getString(R.string.connecting_to_printer_if_its_taking_longer_than_usual_please_restart_the_printer_and_try_reconnecting);
			}
			else if (status == PrinterStatus.WISEPAD_SWITCHED_OFF) {
				dismissDialog();
				// The dialog offers a reconnect: OK dismisses it and asks the service to
				// reconnect.
				dialog = WisepadUtils.buildCustomDialog(MSCardSaleSignatureActivity.this, title, getString(R.string.printer_not_connected_please_make_sure_that_the_printer_is_switched_on), WisepadUtils.DIALOG_TYPE.CUSTOM_DLG_TYPE_RETURN_DLG_INFO, 
					MSCardSaleSignatureActivity.this.getResources().getString(R.string.connect), MSCardSaleSignatureActivity.this.getResources().getString(R.string.close));
				RelativeLayout buttonLeft = ((RelativeLayout) dialog.findViewById(R.id.customdlg_sdk_RLT_yes));
				((Button) dialog.findViewById(R.id.customdlg_sdk_BTN_yes)).setText(MSCardSaleSignatureActivity.this.getResources().getString(R.string.ok));
				
				buttonLeft.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) { 
						dialog.dismiss(); 
						printerService.reconnect();
					} 
				});

				dialog.show();
			}else if (status == PrinterStatus.PRINTING_IN_PROGRESS){
				// Posted to the main looper so that the toast is made on the UI thread, whichever
				// thread delivers the status.
				Handler h = new Handler(Looper.getMainLooper());
				h.post(new Runnable() {            
				@Override
					public void run() {
						Toast.makeText(MSCardSaleSignatureActivity.this, getString(R.string.printing_in_process), Toast.LENGTH_SHORT).show();
					}
				});
			}

			// An empty info, as for the BLUETOOTH_OFF or PRINTING_IN_PROGRESS statuses, opens no
			// dialog.
			if (info.length() > 0) {
				showMessageDialog(info);
			}
		}
		@Override
		public void onPrinterInfo(Hashtable<String, String> result) {

			String info = "";
			// A missing key yields null, which string concatenation appends as "null".
			String productId = result.get("productId");
			String firmwareversion = result.get("firmwareVersion");
			String bootloaderversion = result.get("bootloaderVersion");
			String hardwareVersion = result.get("hardwareVersion");
			String usbConnected = result.get("isUsbConnected");
			String usbCharging = result.get("isCharging");
			String batteryLevel = result.get("batteryLevel");

			info += getString(R.string.product_id) + productId + "\n";
			info += getString(R.string.firmware_version) + firmwareversion + "\n";
			info += getString(R.string.bootloader_version) + bootloaderversion + "\n";
			info += getString(R.string.hardware_version) + hardwareVersion + "\n";
			info += getString(R.string.usb) + usbConnected + "\n";
			info += getString(R.string.charge) + usbCharging + "\n";
			info += getString(R.string.battery_level) + batteryLevel + "\n";
		}

		@Override
		public void onPrinterResult(SimplyPrintController.PrinterResult result) {
			// Restores the print control and maps the result to a message; a result outside the
			// four listed still opens the dialog, with an empty message.
			printerConnecting = false;
			printAction.setVisibility(View.VISIBLE);
			printAction.setEnabled(true);
			
			String info = "";
			
			if (result == SimplyPrintController.PrinterResult.SUCCESS) {
				info = getString(R.string.printer_command_success);
			}
			else if (result == SimplyPrintController.PrinterResult.NO_PAPER) {
				info = getString(R.string.no_paper);
			}
			else if (result == SimplyPrintController.PrinterResult.WRONG_CMD) {
				info = getString(R.string.wrong_printer_cmd);
			}
			else if (result == SimplyPrintController.PrinterResult.OVERHEAT) {
				info = getString(R.string.printer_overheat);
			}
			
			showMessageDialog(info);	
		}

		@Override
		public void onPrinterIdle() {
			// Idle only clears the connecting flag; the print control is left as it is.
			printerConnecting = false;
		}

		@Override
		public void onPrinterError(SimplyPrintController.Error error) {
			String info = "";
			printerConnecting = false;

			if ((pendingAction.equalsIgnoreCase("backbutton") || pendingAction.equalsIgnoreCase("onlinesubmit")) && 
				(waitTask != null && waitTask.getStatus() != AsyncTask.Status.FINISHED)) { 
				waitTask.cancel(true);
			}
			if (error == SimplyPrintController.Error.UNKNOWN) {
				info = getString(R.string.printer_unknown_error);
			}
			else if (error == SimplyPrintController.Error.CMD_NOT_AVAILABLE) {
				info = getString(R.string.printer_command_not_available);
			}
			else if (error == SimplyPrintController.Error.TIMEOUT) {
				info = getString(R.string.printer_device_no_response);
			}
			else if (error == SimplyPrintController.Error.DEVICE_BUSY) {
				info = getString(R.string.device_busy);
			}
			else if (error == SimplyPrintController.Error.INPUT_OUT_OF_RANGE) {
				info = getString(R.string.printer_out_of_range);
			}
			else if (error == SimplyPrintController.Error.INPUT_INVALID) {
				info = getString(R.string.printer_input_invalid);
			}
			else if (error == SimplyPrintController.Error.CRC_ERROR) {
				info = getString(R.string.printer_crc_error);
			}
			else if (error == SimplyPrintController.Error.FAIL_TO_START_BTV2) {
				info = getString(R.string.printer_fail_to_start_bluetooth);
			}
			else if (error == SimplyPrintController.Error.COMM_LINK_UNINITIALIZED) {
				info = getString(R.string.printer_comm_link_uninitialized);
			}
			else if (error == SimplyPrintController.Error.BTV2_ALREADY_STARTED) {
				info = getString(R.string.printer_bluetooth_already_started);
			}

			// Wrapped so that a dialog failure cannot stop the print control from being restored
			// below.
			try {
				showMessageDialog(info);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			printAction.setVisibility(View.VISIBLE);
			printAction.setEnabled(true);
		}
	}

	/**
	 * Handles the gateway's reply to the receipt submission: it shows the outcome, then returns
	 * the sale details to the calling activity.
	 */
	class ReceiptResponseListener implements MSWisepadControllerResponseListener {
		
		@Override
		public void onReponseData(MSDataStore dataStore) {
    		
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog  = null;
			}
        
			// The store is cast to the receipt response type, so any other MSDataStore here throws
			// ClassCastException.
			CardSaleReceiptResponseData receiptResponseData = (CardSaleReceiptResponseData) dataStore;
			
			String message = "";
			final boolean success = receiptResponseData.getResponseStatus();
			
			// Success shows the gateway's success message; failure shows its failure reason.
			if (success)
				message = receiptResponseData.getResponseSuccessMessage();
			else
				message = receiptResponseData.getResponseFailureReason(); 
			
			final CardSaleReceiptResponseData response = receiptResponseData;
			final Dialog responseDialog = WisepadUtils.createCustomDialog(MSCardSaleSignatureActivity.this, title, message, 
					WisepadUtils.DIALOG_TYPE.CUSTOM_DLG_TYPE_RETURN_DLG_INFO);
			((Button) responseDialog.findViewById(R.id.customdlg_sdk_BTN_yes)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					responseDialog.dismiss();
					
					// "status" is always true; whether the signature upload succeeded is carried
					// separately in signatureUpdateStatus, next to the sale's RRN, auth code, TVR,
					// TSI and receipt text.
					Intent intent = new Intent();
					intent.putExtra("status", true);
					intent.putExtra("statusMessage", response.getResponseSuccessMessage());
					intent.putExtra("errMsg", response.getResponseFailureReason());
					intent.putExtra("signatureUpdateStatus", success);
					intent.putExtra("RRNo", cardSaleResponse.getRRNO());
					intent.putExtra("AuthCode", cardSaleResponse.getAuthCode());
					intent.putExtra("TVR", cardSaleResponse.getTVR());
					intent.putExtra("TSI", cardSaleResponse.getTSI());
					intent.putExtra("receiptDetail",cardSaleResponse.getStrReceiptData());
					setResult(Activity.RESULT_OK, intent);
					
					// Closing happens only after the user acknowledges the dialog, so the result
					// is set before finish.
					closeScreen();
				}
			});
			
			responseDialog.show();
		}
	}
	
	/**
	 * An async hop whose background step does nothing; onPostExecute builds and shows the
	 * paired-printer picker on the UI thread.
	 */
	private class PairedDevicesTask extends AsyncTask<String, Integer, String> {
		
		@Override
		protected String doInBackground(String... params) {
			return (runInBackground(params));
		}

		@Override
		protected void onPostExecute(String result) {
			showPairedDevices(result);
		}

		protected String runInBackground(String... params) {
			return ("");
		}
		
		protected void showPairedDevices(String returnString) {
			// Show the dialog
			final Dialog dialog_p = WisepadUtils.createApplicationDialog(MSCardSaleSignatureActivity.this, getResources().getString(R.string.creditsalesignatureactivity_paired_devices), getString(R.string.done), "");
			ArrayList<String> names = new ArrayList<String>();
			
			// Names are taken in device order, so a list index here matches an index into
			// pairedDevices.
			for (int ii = 0; ii < pairedDevices.size(); ii++) {
				names.add(pairedDevices.get(ii).getName());
			}

			ListView list = (ListView) dialog_p.findViewById(R.id.application_customdlg_LST_applications);
			ArrayList<String> selections = new ArrayList<String>();

			// Select the first entry by default, the rest as not-selected
			for (int ii = 0; ii < names.size(); ii++) {
				// The first device is preselected, so pressing OK without a tap connects to
				// pairedDevices index 0.
				if (ii == 0) {
					selections.add("yes");
				} else {
					selections.add("no");
				}
			}

			final PairedDeviceAdapter adapter = new PairedDeviceAdapter(MSCardSaleSignatureActivity.this, names, selections);
			list.setAdapter(adapter);
			final ArrayList<String> selectedOptions = selections;
			final ArrayList<String> pairedDeviceNames = names;

			// Set the item click-listener for the list
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
					// Set the rest of options as not selected and the current item as selected. Refresh the adapter after that
					for (int ii = 0; ii < pairedDeviceNames.size(); ii++) {
						if (ii == position) {
							selectedOptions.add(position, "yes");
						} else {
							selectedOptions.add(ii, "no");
						}
					}

					adapter.notifyDataSetChanged();
				}
			});

			// Set the OK click listener
			((RelativeLayout) dialog_p.findViewById(R.id.application_customdlg_RLT_yes)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Picks the first entry marked "yes", falling back to 0; with devices A and B
					// and a default selection, index 0 connects to A.
					int index = 0;
					
					for (int ii = 0; ii < selectedOptions.size(); ii++) {
						if (selectedOptions.get(ii).equalsIgnoreCase("yes")) {
							index = ii;
							break;
						}
					}

					// Disabled before connecting; the connection's state callbacks re-enable it.
					printAction.setEnabled(false);
					
					// The connect request is skipped if the service is not currently connected.
					if (MSCardSaleSignatureActivity.this.printerService != null) {
						MSCardSaleSignatureActivity.this.printerService.connect(pairedDevices.get(index));
					}

					dialog_p.dismiss();
				}
			});

			dialog_p.show();
		}
	}

	/**
	 * When bound, builds one receipt from receiptData and the drawn signature and sends it if the
	 * service is connected; when not bound, marks the print pending and binds, and the CONNECTED
	 * callback prints later.
	 */
	public void printReceipt() {
		if (this.serviceBound) {
			String numberOfEmi = "";
			try {
				// Any exception while reading noOfEmi leaves the empty default.
				numberOfEmi = this.receiptData.noOfEmi;
			} catch (Exception ex) {
			}
			
			ReceiptBuilder builder = new ReceiptBuilder(this);
			
			// A non-empty EMI count, such as "6", builds an EMI receipt; an empty one builds a
			// plain card receipt.
			if (numberOfEmi.length() > 0) {
				this.printerConnecting = true;
				this.printData = new ArrayList<byte[]>();
				this.printData.add(builder.build(this.receiptData, receiptView.getSignature(), AppPreferences.isPrintSignature(), ReceiptBuilder.ReceiptType.EMI));
			} else {
				this.printerConnecting = true;
				this.printData = new ArrayList<byte[]>();
				this.printData.add(builder.build(this.receiptData, receiptView.getSignature(), AppPreferences.isPrintSignature(), ReceiptBuilder.ReceiptType.CARD));
			}
			
			// Marked pending here; the CONNECTED branch clears the flag after it prints.
			this.printPending = true;
			// Only element 0 is sent; if the service has not connected yet, nothing is sent now.
			if (this.printData.size() > 0 && this.printerService != null) {
				this.printerService.print(this.printData.get(0));
			}
		} else {
			this.printPending = true;
			this.bindPrinterService();
		}
	}

	/**
	 * Receives gateway connection events for the controller; every callback is empty.
	 */
	class GatewayConnectionListener implements MSGatewayConnectionListener {
		@Override
		public void Connecting(String msg) {
		}

		@Override
		public void Connected(String msg) {
		}

		@Override
		public void disConnect(String msg) {

		}
	}

	/**
	 * Counts up to a timeout unless cancelled, then finishes the activity only for "stopbluetooth"
	 * and clears pendingAction; its activity field must be set before it is executed.
	 */
	class ConnectionWaitTask extends AsyncTask<Void, Void, Void> {
		MSCardSaleSignatureActivity activity;
		
		@Override
		protected Void doInBackground(Void... arg0) {
			return (waitForCancel(arg0));
		}

		@Override
		protected void onPostExecute(Void result) {
			finishWait(result);
		}

		@Override
		protected void onCancelled() {
			// Because equality with "stopbluetooth" already rules out the other two values, this
			// test reduces to pendingAction being "stopbluetooth".
			if (!activity.pendingAction.equalsIgnoreCase("backbutton") && !activity.pendingAction.equalsIgnoreCase("onlinesubmit")
					&& activity.pendingAction.equalsIgnoreCase("stopbluetooth")) {
				try {
					notify();
				} catch (Exception ex) {
				}
				activity.finish();
			}

			// Cleared on every cancel, so a later printer callback does not act on a stale action.
			activity.pendingAction = "";
		}
		
		protected Void waitForCancel(Void... params) {
			// Waits 6 seconds for "stopbluetooth" and 15 seconds for any other action.
			int timeout = (activity.pendingAction.equalsIgnoreCase("stopbluetooth") ? 6 : 15);
			int sleep = 0;
			
			// Each pass sleeps one second, and the counter advances even when the sleep is
			// interrupted, so the loop runs at most timeout passes; the non-short-circuit & still
			// checks both conditions.
			while (!isCancelled() & (sleep < timeout)) {
				try {
					Thread.sleep(1000);
				} catch (Exception ex) {
				} finally {
					sleep++;
				}
			}
			
			return (null);
		}

		/**
		 * Runs when the wait times out uncancelled; it applies the same stopbluetooth-only finish
		 * rule as onCancelled.
		 */
		protected void finishWait(Void result) {
			if (!activity.pendingAction.equalsIgnoreCase("backbutton") && !activity.pendingAction.equalsIgnoreCase("onlinesubmit")
					&& activity.pendingAction.equalsIgnoreCase("stopbluetooth")) {
				activity.finish();
			}

			activity.pendingAction = "";
		}
	}
	
	/**
	 * Ends the screen; the response listener calls this after setting the result.
	 */
	public void closeScreen() {
		
		finish();
	}
}
