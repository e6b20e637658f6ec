/*
 * Lets the user pick one of four links to an external device (USB, Bluetooth, BLE or serial),
 * remembers that choice and a device address in the "MyBluetoothPreferences" shared preferences,
 * and opens the matching connection on resume or once Bluetooth is on. Connection services report
 * back through mHandler, which shows or hides the setup controls and passes connected or
 * disconnected messages on to the static handler gb. Test print and test card swipe run in a
 * WorkerDataTask: the background step takes PADControllerService.SyncLockForBluetoothLink, waiting
 * up to 5 seconds, and leaves its result in iRet for the UI-thread completion methods. Changing
 * the mode, or choosing a Bluetooth device, shows a dialog whose OK button schedules a relaunch
 * through AlarmManager and then kills the process. Static fields share the adapter, the services,
 * the mode and the current instance with the rest of the program.
 */
package com.pelnenix.PADController;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelnenix.PADController.Logger.CLogger;
import com.pelnenix.PADController.Logger.LoggerThread;
import com.pelnenix.PADController.Logger.Logs;
import com.pelnenix.PADController.Logger.PADLogger;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.LoggerFactory;

public class PADControllerActivity extends AppCompatActivity {

	/**
	 * Set in setInitialData through isBluetoothSupportAvailable; when the device has no adapter
	 * the activity finishes, so later Bluetooth paths expect it to be non-null.
	 */
	public static BluetoothAdapter mBluetoothAdapter = null;
	public static PrinterConnectionService mPrinterConnectionService = null;
	/**
	 * Assigned in connection.onServiceConnected and set back to null by closeAllConnection.
	 * requestEnableBT and onActivityResult read null as "no Bluetooth link started yet".
	 */
	public static BluetoothConnectionService mConnectionService = null;
	/**
	 * Created in onResume in serial mode only while null, so a resume does not open a second port;
	 * closeAllConnection stops it and sets it back to null.
	 */
	public static SerialConnectionService mSerialConnectionService = null;
	/**
	 * Holds AppConsts.USB, Bluetooth, BLE or SERIAL, or -1 for no mode. It is loaded in onCreate,
	 * changed by setCommunicationModeText and stored by saveConnectionMode. Every per-mode switch
	 * in this class reads it.
	 */
	public static int connectionMode = -1;
	/**
	 * Set and cleared by usbConnection, and stopped and cleared by closeAllConnection and
	 * stopAllThread.
	 */
	public static UsbService usbService;
	/**
	 * Points at the activity from onCreate onward; WorkerDataTask builds its dialog from it, so
	 * the task can only be created after onCreate.
	 */
	public static  Context context;
	/**
	 * Given to UsbService in usbConnection.onServiceConnected so data the service reads shows up
	 * as a toast.
	 */
	private MyHandlerUsb Handler;
	/**
	 * Read and written only through the synchronized isStopping and setStopping, which share the
	 * class lock.
	 */
	public static boolean bExitApplicationFlag = false;

	// Handler notified about Bluetooth connect / disconnect events
	public static Handler gb;

	// Message types sent from the Bluetooth Service Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	/**
	 * mHandler has no case for codes 2 and 3, so they end in its default branch.
	 */
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	public static final int MESSAGE_SHOW_CONNECTING_DIALOG = 6;
	public static final int MESSAGE_DISMISS_CONNECTING_DIALOG = 7;
	public static final int MESSAGE_SCAN_AGAIN = 8;

	/**
	 * Marks "no saved device". closeAllConnection writes it, and connectToSharedBluetoothDevice
	 * skips connecting when the saved address equals it.
	 */
	public static final String DEFAULT_MACADDRESS = "00:00:00:00:00:00";

	// Key names received from the PADController Service Handler
	public static final String DEVICE_NAME = "device_name";
	/**
	 * Bundle key for the text a MESSAGE_TOAST carries; mHandler shows that text as the toast.
	 */
	public static final String TOAST = "toast";

	/**
	 * Tapping tvCommunicationMode opens the mode picker in setView; the same view shows the chosen
	 * mode.
	 */
	public TextView tvCommunicationMode, tvTimeoutValue;
	public TextView versionCode;

	private ArrayAdapter<String> arrayAdapter;
	/**
	 * Which of these are visible depends on the mode (set in setCommunicationModeText) and on
	 * connection state (set by mHandler).
	 */
	private MyButton btTestprint, btBluetoothSetup, btDisplayScreen, btBackToBillingApp;
	private Button btClearConnection, btSetTimeout;

	private EditText edTimeoutValue;
	private LinearLayout llTimeoutSetting;

	/**
	 * The last toast mHandler showed. It is cancelled before a new one is made so that connect and
	 * disconnect toasts replace each other instead of queueing.
	 */
	public Toast toastHandle;

	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
	private static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
	/**
	 * Result code shared by requestEnableBT and the MESSAGE_TOAST branch of mHandler;
	 * onActivityResult handles both under this one case.
	 */
	private static final int REQUEST_ENABLE_BT = 3;
	/**
	 * Request code for the runtime permission request in checkAppPermission.
	 */
	private static final int REQUEST_FOR_PERMISSIONS = 111;

	// Name of the connected device
	private String mConnectedDeviceName = null;
	private static final String TAG = "BluetoothConnection";
	private static final boolean D = true;

	public boolean secureCheck = false;

	/**
	 * The remote device last resolved. connection.onServiceConnected reads it when binding
	 * completes, so connectDevice sets it before calling bindService.
	 */
	BluetoothDevice device = null;
	/**
	 * Intent for PADControllerService, which setInitialData starts on every onCreate.
	 */
	Intent ServiceIntent = null;
	/**
	 * Shown by ShowProgressDialogBluetoothConnecting and set back to null after dismissal, so the
	 * next show builds a fresh dialog.
	 */
	public ProgressDialog ringProgressDialog = null;
	/**
	 * Non-null while an enable-Bluetooth request started from MESSAGE_TOAST is pending, which
	 * keeps repeated disconnect messages from launching the prompt twice. onActivityResult and
	 * both dialog helpers clear it.
	 */
	public Intent BluetoothConnectionCheckIntent = null;

	/**
	 * Static and true between onStart and onPause. Both dialog helpers return early while it is
	 * false, so no dialog is shown or dismissed on a hidden activity.
	 */
	private static boolean activityVisible = true;

	public String strTimeout = "";

	/**
	 * Set in onCreate; getInstance returns it.
	 */
	public static PADControllerActivity instance;

	/**
	 * Values for WORK_TYPE; the switches in WorkerDataTask test the matching literals 0x01 and
	 * 0x02.
	 */
	static final int TEST_PRINTING = 1;
	static final int TEST_CARD_SWIPE = 2;
	/**
	 * Set by the click handlers just before a WorkerDataTask starts, and read again in
	 * onPreExecute, doInBackground and onPostExecute. A second click while a task is running
	 * changes what that task does next and what it reports.
	 */
	public int WORK_TYPE;
	private boolean mBound;
	/**
	 * The notification id that cancelNotificationforConnectionLost removes.
	 */
	public static final int NOTIFICATION_ID = 1001;
	NotificationManager mNotificationManager;
	/**
	 * Working buffers that TestPrintAPI and DisplayScreenAPI allocate again on each run;
	 * CapturedDataLen is handed to DISPLAY_SCREEN together with byteCaptureData.
	 */
	char[] CaptureData;
	int[] CapturedDataLen;
	byte[] byteCaptureData;

	// Connection used for binding BluetoothConnectionService.
	private final ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
									   IBinder service) {
			mConnectionService = ((BluetoothConnectionService.LocalBinder) service).getService(mHandler);
			if (mConnectionService != null) {
				mConnectionService.connect(device, true);
			}
			// mBound only tracks binding state; the unbind calls elsewhere wrap unbindService in
			// try/catch and do not check it.
			mBound = true;
		}

		public void onServiceDisconnected(ComponentName arg0) {
			mBound = false;
		}
	};

	// The Handler that gets information back from the connection services
	public final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// STATE_CONNECTING shows the setup and timeout controls again. STATE_CONNECTED
				// hides them, and the display-screen button too, so nothing can be reconfigured
				// during a live link. Other states change nothing.
				case MESSAGE_STATE_CHANGE:
					PADLogger.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
					switch (msg.arg1) {
						case BluetoothConnectionService.STATE_CONNECTING:
							tvCommunicationMode.setVisibility(View.VISIBLE);
							tvTimeoutValue.setVisibility(View.VISIBLE);
							edTimeoutValue.setVisibility(View.VISIBLE);
							btBluetoothSetup.setVisibility(View.VISIBLE);
							btClearConnection.setVisibility(View.VISIBLE);
							btSetTimeout.setVisibility(View.VISIBLE);
							break;
						case BluetoothConnectionService.STATE_CONNECTED:
							tvCommunicationMode.setVisibility(View.GONE);
							tvTimeoutValue.setVisibility(View.GONE);
							edTimeoutValue.setVisibility(View.GONE);
							btBluetoothSetup.setVisibility(View.GONE);
							btClearConnection.setVisibility(View.GONE);
							btSetTimeout.setVisibility(View.GONE);
							btDisplayScreen.setVisibility(View.GONE);
							break;
						default:
							break;
					}
					break;
				case MESSAGE_DEVICE_NAME:
					// save the connected device's name
					mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
					// Cancelling the previous toast first makes the "Connected to" text replace
					// any pending disconnect toast.
					if (toastHandle != null) {
						toastHandle.cancel();
					}
					toastHandle = Toast.makeText(getApplicationContext(),
							"Connected to " + mConnectedDeviceName, Toast.LENGTH_LONG);
					toastHandle.show();
					// A new connection clears the connection-lost notification, if one was posted.
					cancelNotificationforConnectionLost();
					// gb receives what 4 with BLUETOOTH_CONNECTED set to "connected" here, and
					// what 5 with "disconnected" in the MESSAGE_TOAST branch. sendMessage queues
					// onto gb's own looper, so the short-lived thread only posts the message.
					if (gb != null) {
						new Thread(() -> {
							Message connectedMsg = gb.obtainMessage(4);
							Bundle bundle = new Bundle();
							bundle.putString("BLUETOOTH_CONNECTED", "connected");
							connectedMsg.setData(bundle);
							gb.sendMessage(connectedMsg);
						}).start();
					}
					break;
				// A toast from a connection service is taken as a lost connection: it posts the
				// notification hook and tells gb "disconnected".
				case MESSAGE_TOAST:
					if (toastHandle != null) {
						toastHandle.cancel();
					}
					// When Bluetooth itself was turned off, the user is asked to turn it back on
					// instead, and the break skips the toast, the notification and the gb message.
					if (!mBluetoothAdapter.isEnabled()) {
						// Ask once to turn Bluetooth back on
						if (BluetoothConnectionCheckIntent == null) {
							BluetoothConnectionCheckIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
							startActivityForResult(BluetoothConnectionCheckIntent, REQUEST_ENABLE_BT);
						}
						break;
					}
					toastHandle = Toast.makeText(getApplicationContext(),
							msg.getData().getString(TOAST), Toast.LENGTH_SHORT);
					toastHandle.show();
					putNotificationforConnectionLost();
					if (gb != null) {
						new Thread(() -> {
							Message disconnectedMsg = gb.obtainMessage(5);
							Bundle bundle = new Bundle();
							bundle.putString("BLUETOOTH_CONNECTED", "disconnected");
							disconnectedMsg.setData(bundle);
							gb.sendMessage(disconnectedMsg);
						}).start();
					}
					break;
				case MESSAGE_SHOW_CONNECTING_DIALOG:
					ShowProgressDialogBluetoothConnecting();
					break;
				case MESSAGE_DISMISS_CONNECTING_DIALOG:
					dismissProgressDialogBluetoothConnecting();
					break;
				case MESSAGE_SCAN_AGAIN:
					// Reopens the device list as if the setup button had been pressed; the null
					// view is fine because onBluetoothConnectionClick does not use it.
					onBluetoothConnectionClick(null);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Checks seven permissions and asks for all seven at once when any one that applies to this
	 * API level is missing; in that case this method does not set up the logger. Logger setup runs
	 * here only when nothing applicable is missing.
	 */
	private void checkAppPermission() {

		int readExternalOp = ContextCompat.checkSelfPermission( this,
				Manifest.permission.READ_EXTERNAL_STORAGE );
		int writeExternalOp = ContextCompat.checkSelfPermission( this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE );
		int coarseLocationOp = ContextCompat.checkSelfPermission( this, Manifest.permission.ACCESS_COARSE_LOCATION );
		int bluetoothOp = ContextCompat.checkSelfPermission( this,
				Manifest.permission.BLUETOOTH );
		int bluetoothAdminOp = ContextCompat.checkSelfPermission( this,
				Manifest.permission.BLUETOOTH_ADMIN );
		int bleScanOp = ContextCompat.checkSelfPermission( this,
				Manifest.permission.BLUETOOTH_SCAN );
		int bleConnectOp = ContextCompat.checkSelfPermission( this,
				Manifest.permission.BLUETOOTH_CONNECT );

		boolean bPermissionLeft = false;
		// The order must match the indices in isPermissionApplicable: 3 and 4 are the legacy
		// Bluetooth permissions, 5 and 6 the Android 12 runtime ones.
		int[] iAppPermission = {readExternalOp, writeExternalOp, coarseLocationOp, bluetoothOp, bluetoothAdminOp, bleScanOp, bleConnectOp};

		for (int i = 0; i < iAppPermission.length; i++) {
			// Example: on API 31 an ungranted BLUETOOTH permission (index 3) is ignored because
			// isPermissionApplicable(3) is false, while an ungranted BLUETOOTH_CONNECT (index 6)
			// sets the flag.
			if(iAppPermission[i] != PackageManager.PERMISSION_GRANTED && isPermissionApplicable(i)){
				bPermissionLeft = true;
			}
		}

		if (bPermissionLeft) {
			ActivityCompat.requestPermissions( this, new String[]{
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.ACCESS_COARSE_LOCATION,
							Manifest.permission.BLUETOOTH,
							Manifest.permission.BLUETOOTH_ADMIN,
							Manifest.permission.BLUETOOTH_SCAN,
							Manifest.permission.BLUETOOTH_CONNECT
					},
					REQUEST_FOR_PERMISSIONS );

			Toast.makeText(this, "All permissions must be granted to run this application smoothly", Toast.LENGTH_SHORT).show();

		}else {
			loggerInitialization(this);
			CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Logger Configured successfully");
		}

	}

	/**
	 * Returns false for a permission that does not exist on the running API level. Indices 0 to 2
	 * always count.
	 */
	private boolean isPermissionApplicable(int index) {
		switch (index) {
			case 3: case 4: // legacy Bluetooth permissions
				return Build.VERSION.SDK_INT < Build.VERSION_CODES.S;
			case 5: case 6: // runtime Bluetooth permissions
				return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
			default:
				return true;
		}
	}
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initUI must run before setCommunicationModeText and before any mHandler message, because
		// both use the view fields directly.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pad_main);

		// The statics are set first because setInitialData, the services and WorkerDataTask reach
		// the activity through them.
		context = instance = this;
		initUI();
		setInitialData();

		checkAppPermission();

		// On first launch no stored value exists, so the current static value comes back, normally
		// -1.
		connectionMode = getConnectionMode();
		// The list position is the mode minus one, which matches setCommunicationModeText only
		// while the AppConsts mode values run 1 to 4 in list order. A stored -1 gives position -2
		// and the default branch, which hides the controls.
		setCommunicationModeText(connectionMode - 1, tvCommunicationMode, false);

		tvCommunicationMode.setOnClickListener(view -> setView(tvCommunicationMode));
	}

	/**
	 * Prepares the USB handler, the file logger and the relaunch intent, checks for a Bluetooth
	 * adapter, and starts PADControllerService.
	 */
	private void setInitialData() {
		Handler = new MyHandlerUsb(this);
		AppConsts.LOGGER = LoggerFactory.getLogger(PADControllerActivity.class.getName());
		CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "LoggerInFile Configured successfully");

		// A copy of the intent that launched this activity. displayMessageWithAppExit fires it
		// through an alarm to reopen the app after the process is killed; Android 12 and later
		// require the explicit mutability flag.
		pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, new Intent(getIntent()), PendingIntent.FLAG_IMMUTABLE);

		isBluetoothSupportAvailable();

		ServiceIntent = new Intent(this, PADControllerService.class);

		// From Android 8 a background start must use startForegroundService, after which the
		// service has to call startForeground within a short time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForegroundService(ServiceIntent);
		} else {
			startService(ServiceIntent);
		}
	}

	/**
	 * Set system files path.
	 */
	private void setSystemFilesPath() {
		// Adds "." to java.library.path and clears ClassLoader.sys_paths through reflection, so
		// that the path is read again on the next native library load. Any reflection failure is
		// only printed.
		String property = System.getProperty("java.library.path");
		char sep = File.pathSeparatorChar;
		// Example with ':' as separator: "/a:/b" becomes "/a:/b:.". Only an entry with separators
		// on both sides counts as present, so a trailing "." at the very end is appended again.
		if (!property.contains(sep + "." + sep)) {
			String newFilePath = new StringBuilder(property).append(sep)
					.append(".").toString();
			System.setProperty("java.library.path", newFilePath);
			Field fieldSysPath;
			try {
				fieldSysPath = ClassLoader.class
						.getDeclaredField("sys_paths");
				fieldSysPath.setAccessible(true);
				fieldSysPath.set(null, null);
			} catch (NoSuchFieldException | SecurityException
					| IllegalArgumentException | IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	private void initUI() {
		tvCommunicationMode = findViewById(R.id.comm_mode);

		btClearConnection = findViewById(R.id.clear_connection);
		btBluetoothSetup = findViewById(R.id.button1);
		btDisplayScreen = findViewById(R.id.display_screen);
		btTestprint = findViewById(R.id.test_print);
		btBackToBillingApp = findViewById(R.id.back_to_billing_app);
		tvTimeoutValue = findViewById(R.id.tv_timeout);
		edTimeoutValue = findViewById(R.id.ed_timeout);
		btSetTimeout = findViewById(R.id.set_timeout);
		llTimeoutSetting = findViewById(R.id.timeout_setting);

		versionCode = findViewById(R.id.version_code);

	}

	/**
	 * Shows the four modes in a list dialog. The tapped position is handed to
	 * setCommunicationModeText, so the order of the adds below must match its cases.
	 */
	private void setView(final TextView valueView) {
		Dialog dialog = new Dialog(PADControllerActivity.this);

		// for removing title bar
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_multi);

		ListView modeList = (ListView) dialog.findViewById(R.id.listview);
		CustomFontButton btClose = (CustomFontButton) dialog.findViewById(R.id.dlg_bt);
		LinearLayout ly = (LinearLayout) dialog.findViewById(R.id.ly);
		arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView textView = (TextView) view;
				textView.setTextColor(Color.parseColor("#231f20"));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				return view;
			}
		};
		// Positions 0 to 3 are USB, Bluetooth, BLE and Serial, the same order
		// setCommunicationModeText expects.
		arrayAdapter.add("USB Mode");
		arrayAdapter.add("Bluetooth Mode");
		arrayAdapter.add("BLE Mode");
		arrayAdapter.add("Serial Mode");

		btClose.setOnClickListener(view -> {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		});
		modeList.setAdapter(arrayAdapter);

		modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// Must run while connectionMode still holds the old mode, because it tears down
				// the link by that value; the next call overwrites it.
				closeAllConnection();

				setCommunicationModeText(position, valueView, true);
				saveConnectionMode();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Only acts for Bluetooth and BLE. USB and Serial have already queued a restart
				// dialog inside setCommunicationModeText.
				requestEnableBT();
			}
		});
		dialog.show();

	}

	/**
	 * Resets the saved device address to the sentinel, then stops and drops the link of the
	 * current mode. Afterwards onResume or requestEnableBT cannot reconnect to the old device.
	 */
	private void closeAllConnection() {
		SharedPreferences settings = getSharedPreferences("MyBluetoothPreferences", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// commit writes to disk synchronously, so the reset is stored before any restart.
		editor.putString("MACAddress", DEFAULT_MACADDRESS);//to make it Default
		editor.commit();

		switch (connectionMode) {
			case AppConsts.USB://USB
					if(usbService != null){
						usbService.clearReadData();
						usbService.stop();
						usbService = null;
					}
				break;
			case AppConsts.Bluetooth://Bluetooth
				if (mConnectionService != null) {
					// Clear read data
					mConnectionService.clearReadData();
					mConnectionService.stop();
					try {
						// unbindService throws IllegalArgumentException when this connection is
						// not bound; that case is ignored on purpose and the field is cleared
						// anyway.
						unbindService(connection);
					} catch (Exception e) {
					}
					mConnectionService = null;

				}
				break;

			case AppConsts.BLE://BLE
				// BLE has no field here; getInstance(mHandler) reaches the BLE service that
				// connectDevice and onActivityResult use.
				BLEConnectionService.getInstance(mHandler).clearReadData();
				BLEConnectionService.getInstance(mHandler).disconnectGattServer();
				break;

			case AppConsts.SERIAL://Serial
				if (mSerialConnectionService != null) {
					// Clear read data
					mSerialConnectionService.clearReadData();
					mSerialConnectionService.stop();
					mSerialConnectionService = null;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Helper Method for setting the Communication mode information on dialog
	 *
	 * @param position index of the selected mode in the mode list
	 * @param valueView view showing the selected mode
	 * @param bisRestartRequired whether to ask for an application restart
	 */
	private void setCommunicationModeText(final int position, TextView valueView, boolean bisRestartRequired) {
		// Maps a list position to label, mode and control visibility. Positions 0 to 3 set the
		// mode; any other value, such as -1 from onClickClearConnection, clears it to -1 and hides
		// every control. The restart dialog appears only for USB and Serial, and only when
		// bisRestartRequired is true.
		switch (position) {
			case 0:
				valueView.setText("USB Mode");
				connectionMode = AppConsts.USB;
				btTestprint.setVisibility(View.VISIBLE);
				btBackToBillingApp.setVisibility(View.GONE);
				btBluetoothSetup.setVisibility(View.GONE);
				btDisplayScreen.setVisibility(View.GONE);
				btClearConnection.setVisibility(View.VISIBLE);
				tvTimeoutValue.setVisibility(View.VISIBLE);
				edTimeoutValue.setVisibility(View.VISIBLE);
				btSetTimeout.setVisibility(View.VISIBLE);
				llTimeoutSetting.setVisibility(View.VISIBLE);

				if(bisRestartRequired){
					displayMessageWithAppExit("USB Setup",
							"Application will be restarted to connect with USB ");
				}

				break;

			case 1:
				valueView.setText("Bluetooth Mode");
				// Bluetooth and BLE share btBluetoothSetup, so its label is reset every time one
				// of those modes is chosen.
				btBluetoothSetup.setText(getString(R.string.bluetooth_setup));
				connectionMode = AppConsts.Bluetooth;
				btTestprint.setVisibility(View.VISIBLE);
				btBackToBillingApp.setVisibility(View.VISIBLE);
				btBluetoothSetup.setVisibility(View.VISIBLE);
				btDisplayScreen.setVisibility(View.GONE);
				btClearConnection.setVisibility(View.VISIBLE);
				tvTimeoutValue.setVisibility(View.VISIBLE);
				edTimeoutValue.setVisibility(View.VISIBLE);
				btSetTimeout.setVisibility(View.VISIBLE);
				llTimeoutSetting.setVisibility(View.VISIBLE);

				break;
			case 2: //BLE

				valueView.setText("BLE Mode");
				btBluetoothSetup.setText(getString(R.string.ble_setup));
				connectionMode = AppConsts.BLE;
				btTestprint.setVisibility(View.VISIBLE);
				btBackToBillingApp.setVisibility(View.GONE);
				btBluetoothSetup.setVisibility(View.VISIBLE);
				btDisplayScreen.setVisibility(View.GONE);
				btClearConnection.setVisibility(View.VISIBLE);
				tvTimeoutValue.setVisibility(View.VISIBLE);
				edTimeoutValue.setVisibility(View.VISIBLE);
				btSetTimeout.setVisibility(View.VISIBLE);
				llTimeoutSetting.setVisibility(View.VISIBLE);

				break;

			case 3: //Serial
				valueView.setText("Serial Mode");
				connectionMode = AppConsts.SERIAL;
				btTestprint.setVisibility(View.VISIBLE);
				btBackToBillingApp.setVisibility(View.GONE);
				btBluetoothSetup.setVisibility(View.GONE);
				btDisplayScreen.setVisibility(View.GONE);
				btClearConnection.setVisibility(View.VISIBLE);
				tvTimeoutValue.setVisibility(View.VISIBLE);
				edTimeoutValue.setVisibility(View.VISIBLE);
				btSetTimeout.setVisibility(View.VISIBLE);
				llTimeoutSetting.setVisibility(View.VISIBLE);
				if(bisRestartRequired){
					displayMessageWithAppExit("Serial Setup",
							"Application will be restarted to connect with Serial ");
				}
				break;
			// Also reached at start-up when no mode was stored, because onCreate passes -1 minus
			// one.
			default:
				valueView.setText(getResources().getString(R.string.connection_mode));
				connectionMode = -1;
				btTestprint.setVisibility(View.GONE);
				btBackToBillingApp.setVisibility(View.GONE);
				btBluetoothSetup.setVisibility(View.GONE);
				btDisplayScreen.setVisibility(View.GONE);
				btClearConnection.setVisibility(View.GONE);
				tvTimeoutValue.setVisibility(View.GONE);
				edTimeoutValue.setVisibility(View.GONE);
				btSetTimeout.setVisibility(View.GONE);
				llTimeoutSetting.setVisibility(View.GONE);

				break;
		}
	}


	/**
	 * isBluetoothSupportAvailable
	 *
	 */
	public void isBluetoothSupportAvailable() {
		// finish() only requests that the activity close; the rest of setInitialData, including
		// starting PADControllerService, still runs in this same call.
		CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "isBluetoothSupportAvailable start");
		// Get local Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG)
					.show();
			finish();
		}
	}

	/**
	 * Number of characters TestPrintAPI copied into CaptureData, passed to PRINT_MESSAGE as the
	 * length.
	 */
	int it = 0;
	PADMessageHandler padmessagehandler;
	TCPIpServer InstTCPIpServer = null;
	/**
	 * Result of the last test, written on the worker thread and read in onPostExecute; 1 means
	 * success, and it starts at 0 so a lock timeout reads as failure.
	 */
	int iRet = 0;
	PADProcessWorkFlow lPADProcessWorkFlow = null;
	public ReentrantLock SyncLockForSerialLink = new ReentrantLock();
	SharedPADMessage objSharedPADMsg;
	/**
	 * Runs on the WorkerDataTask background thread. It waits up to 5 seconds for the shared link
	 * lock and, if it gets it, calls DISPLAY_SCREEN with the capture buffers and the values shown,
	 * storing its return in iRet. Without the lock iRet stays 0.
	 */
	public void DisplayScreenAPI() {

		byteCaptureData = new byte[101000];
		CapturedDataLen = new int[2];
		iRet = 0;

		try {

			CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "before tryLock For Bluetooth Link");
			boolean isLockAcquired = PADControllerService.SyncLockForBluetoothLink.tryLock(5000, TimeUnit.MILLISECONDS);
			CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Return value of acquire lock= " + isLockAcquired);
			if (isLockAcquired)
			{
				padmessagehandler = new PADMessageHandler();
				iRet = padmessagehandler.DISPLAY_SCREEN((char) 0x11,CapturedDataLen, byteCaptureData,null,15000,0,0);
			}
		} catch (InterruptedException e) {
			CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR,"Exception Inside PADControllerActivity" + e);
			e.printStackTrace();
		} finally {
			CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "SyncLockForBluetooth Link Released.");
			// The lock is released only if this thread holds it, so a tryLock that timed out or
			// was interrupted does not lead to an IllegalMonitorStateException from unlock.
			if (PADControllerService.SyncLockForBluetoothLink.isHeldByCurrentThread())
				PADControllerService.SyncLockForBluetoothLink.unlock();

		}

	}

	/**
	 * Runs on the UI thread from onPostExecute. iRet equal to 1 gives the green success dialog;
	 * any other value, lock timeout included, gives the red failure dialog.
	 */
	public void OnDisplayScreenApiCompletion(){

		if (iRet == 1) {
			String generateErrortoUser = "Test Card Swipe Successful.";
			displayMessage("Test Card Swipe", generateErrortoUser, true);
		} else {
			String generateErrortoUser = "Test Card Swipe Failed.";
			displayMessage("Test Card Swipe", generateErrortoUser, false);
		}
	}

	/**
	 * Same rule as the card swipe: only iRet equal to 1 counts as success.
	 */
	public void OnPrintApiCompletion(){

		if(iRet == 1) {
			Toast.makeText(context, "Test Printing Successful", Toast.LENGTH_LONG).show();
			CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Test Printing Successful");
		}else{
			Toast.makeText(context, "Test Printing Failed", Toast.LENGTH_LONG).show();
			CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Test Printing Failed");
		}

	}

	public void OnDisplayScreenAPIClick(View v) {
		WORK_TYPE = TEST_CARD_SWIPE;
		new WorkerDataTask().execute();
	}

	/**
	 * Builds a fixed receipt of six 24-character lines plus four newlines, 6 × 24 + 4 = 148
	 * characters, copies it into the front of CaptureData and sends it through PRINT_MESSAGE under
	 * the shared link lock.
	 */
	public  void TestPrintAPI()
	{
		CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "TestPrintAPI start");
		iRet = 0;

		CaptureData = new char[101000];
		StringBuilder TestPrintData = new StringBuilder();
		TestPrintData.append("PLUTUS CREDIT/DEBIT APP ");
		TestPrintData.append("                        "); // 24
		TestPrintData.append("(c) PINE LABS PVT. LTD. "); // 24
		TestPrintData.append("                        "); // 24
		TestPrintData.append("    * PRINTER OK *      "); // 24
		TestPrintData.append("------------------------"); // 24
		TestPrintData.append("\n\n\n\n");

		// After the loop, it equals TestPrintData.length(), 148 here, so only the filled part of
		// the 101000-character buffer is printed.
		it = 0;
		while (it < TestPrintData.length()) {
			CaptureData[it] = TestPrintData.charAt(it);
			it++;
		}

		try {

			CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "before tryLock For Bluetooth Link");
			boolean isLockAcquired = PADControllerService.SyncLockForBluetoothLink.tryLock(5000, TimeUnit.MILLISECONDS);
			CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Return value of acquire lock= " + isLockAcquired);
			if(isLockAcquired)
			{
				padmessagehandler = new PADMessageHandler();
				iRet = padmessagehandler.PRINT_MESSAGE(CaptureData, it, false);
			}


		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "SyncLockForBluetooth Link Released.");
			if (PADControllerService.SyncLockForBluetoothLink.isHeldByCurrentThread())
				PADControllerService.SyncLockForBluetoothLink.unlock();

		}

	}

	/**
	 * Sends a fixed hex-encoded request, with the version string's bytes spliced in as hex, to
	 * PrinterHandler. It keeps retrying once per second with no retry cap until the handler
	 * reports true, blocking the calling thread meanwhile.
	 */
	public void TestPrinterAPI() {

		PrinterHandler objPrinterHandler = new PrinterHandler();

		byte[] versionBytes = "1.02.12.19".getBytes();

		String TestPrintData_0001 = "A00000000200CF0100CC20504C55545553204352454449542F4445424954204150502020202020202020202020202020202020202020202020202020202863292050494E45204C414253205056542E204C54442E202020202020202020202020202020202020202020202020202020202056455253494f4e3a20"
				+ AppConsts.bytesToHex(versionBytes, versionBytes.length)
				+ "2020202020202020202020202020202020202020202020202020202020202020202A205052494E544552204F4B202A2020202020202D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D0A0A0A0A";

		byte[] requestData = AppConsts.hexStringToByteArray(TestPrintData_0001);

		// Two hex characters make one byte, so the length in bytes is half the string length; for
		// example the 10-byte version string adds 20 hex characters and 10 bytes.
		int responseLength = (TestPrintData_0001.length()/2);

		boolean isPrinted = false;
		while (!isPrinted){

			isPrinted = objPrinterHandler.vFnParseAndPrintTransactionResponse(requestData, responseLength);

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the whole task to the background without finishing the activity, so the links and
	 * services stay up.
	 */
	public void OnBackPressToBillingApp(View view) {
		moveTaskToBack(true);
	}

	public void OnTestPrintAPIClick(View v) {
		WORK_TYPE = TEST_PRINTING;
		new WorkerDataTask().execute();
	}

	/**
	 * onPreExecute shows a non-cancelable progress dialog on the UI thread, doInBackground runs
	 * the chosen test on a worker thread, and onPostExecute dismisses the dialog and reports iRet.
	 * The dialog is built from the static context, so one must exist before the task is created.
	 */
	public class WorkerDataTask extends AsyncTask<String, String, Void> {

		private final ProgressDialog dialog = new ProgressDialog(context);


		@Override
		protected void onProgressUpdate(String... values) {
			dialog.setMessage(values[0]);
		}

		/**
		 * Can be called from the background thread: publishProgress hands the text to
		 * onProgressUpdate, which changes the dialog on the UI thread.
		 */
		public void onSetMessage(String message) {
			PADLogger.v("PADController Activity", "inside onSetMessage");
			publishProgress(message);
		}

		protected void onPreExecute() {
			String toastMessage = "Processing...";
			switch (WORK_TYPE) {
				case 0x01:
					toastMessage = "Processing Test Printing...";
					break;
				case 0x02:
					toastMessage = "Processing Card Swipe...";
					break;
				default:
					break;
			}
			dialog.setMessage(toastMessage);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(String... arg0) {
			switch (WORK_TYPE) {
				case 0x01:
					TestPrintAPI();
					break;
				case 0x02:
					DisplayScreenAPI();
					break;
				default:
					break;
			}
			return null;
		}

		protected void onPostExecute(Void unused) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (WORK_TYPE) {
				case 0x01:
					OnPrintApiCompletion();

					break;
				case 0x02:
					OnDisplayScreenApiCompletion();
					break;
				default:
					break;

			}
		}
	}

	/**
	 * Opens DeviceListActivity; the chosen address comes back in onActivityResult under
	 * REQUEST_CONNECT_DEVICE_SECURE. mHandler also calls this with a null view for
	 * MESSAGE_SCAN_AGAIN.
	 */
	public void onBluetoothConnectionClick(View v) {

		// Launch the DeviceListActivity to see devices and do scan
			Intent intentDeviceConnection = new Intent(this,
					DeviceListActivity.class);
			startActivityForResult(intentDeviceConnection,
					REQUEST_CONNECT_DEVICE_SECURE);


	}

	/**
	 * killProcess ends the app at once, so nothing queued after this call runs.
	 */
	public void OnExitAppClick(View v) {
		cancelNotificationforConnectionLost();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onStart() {
		super.onStart();
		// If BT is not on, request that it be enabled.
		PADLogger.e(TAG, "++ ON START ++");
		CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "++ ON START ++");
		activityVisible = true;
		requestEnableBT();
	}

	/**
	 * Reads /proc/tty/drivers and keeps each line with at least five space-separated fields whose
	 * last field is "serial". Its fourth field from the end is taken as the device root, and every
	 * /dev entry whose path starts with that root is collected.
	 */
	private String getPort() {

		Vector<Driver> result = new Vector<>();
		try {
			LineNumberReader br = new LineNumberReader(new FileReader(
					"/proc/tty/drivers"));
			String line;
			while ((line = br.readLine()) != null) {
				String devName = line.substring(0, 21).trim();

				String[] str_array = line.split(" +");
				if (str_array.length >= 5) {
					// Example: "serial   /dev/ttyS   4 64-67 serial" splits into five fields; the
					// last is "serial", so field 1, "/dev/ttyS", becomes the root and /dev/ttyS0,
					// /dev/ttyS1 and so on match.
					String typeOfDevice = str_array[(str_array.length - 1)];
					if (typeOfDevice.equals("serial")) {
						String devNameRoot = str_array[(str_array.length - 4)];
						result.add(new Driver(devName, devNameRoot));
					}

				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		File dev = new File("/dev");
		File[] files = dev.listFiles();

		Iterator<Driver> i = result.iterator();
		ArrayList<File> allDevices = new ArrayList<>();

		System.out.println("The iterator values are: ");

		while (i.hasNext()) {
			Driver mDriver = i.next();
			System.out.println(mDriver);

			if (files != null) {
				int i2 = 0;
				while (i2 < files.length) {
					String absPath = files[i2].getAbsolutePath();
					if (absPath.startsWith(mDriver.mDeviceRoot)) {
						Log.d(TAG, "Found new device: " + files[i2]);
						allDevices.add(files[i2]);
					}
					i2++;
				}
			}
		}
		return null;

	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		PADLogger.e(TAG, "+ ON RESUME +");
		activityVisible = true;

		switch (connectionMode) {
			case AppConsts.USB://USB
				// The receiver has to be registered before UsbService is bound, so no broadcast
				// the service sends on startup is missed.
				setFilters();  // Start listening notifications from UsbService
					startService(UsbService.class, usbConnection, null); // Start UsbService(if it was not started before) and Bind it
				break;
			case AppConsts.Bluetooth://Bluetooth
				if (mConnectionService != null) {
					// Only if the state is none (0), do we know that we
					// haven't started already
					if (mConnectionService.getState() == BluetoothConnectionService.STATE_NONE) {
						// Start the Bluetooth PADController services
						mConnectionService.start();
					}
				}
				break;
			case AppConsts.BLE:
				break;
			case AppConsts.SERIAL:
				SerialConnectionService.getCOMList();
				Serial.SerialPorts();
				if (mSerialConnectionService == null) {
					mSerialConnectionService = new SerialConnectionService("/dev/ttyS2",115200);
					mSerialConnectionService.connect("/dev/ttyS2",115200);
				}
				break;
			default:
				break;

		}

	}

	@Override
	public synchronized void onPause() {
		super.onPause();
		PADLogger.e(TAG, "- ON PAUSE -");
		CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "- ON PAUSE -");
		activityVisible = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		PADLogger.e(TAG, "-- ON STOP --");
		CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "-- ON STOP --");
		activityVisible = false;
	}

	@Override
	public void onBackPressed() {
		moveTaskToBack(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		PADLogger.e(TAG, "--- ON DESTROY ---");
		CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "--- ON DESTROY ---");
		activityVisible = false;

		try {
			dismissProgressDialogBluetoothConnecting();
			unbindService(connection);
		}catch (Exception ignored){

		}

		stopAllThread();
	}

	/**
	 * Acts only in USB mode. Unregistering, unbinding and stopping share one try, so if
	 * unregisterReceiver throws, for example because the receiver was never registered, the later
	 * steps are skipped and only the exception is logged.
	 */
	private void stopAllThread() {
		if (connectionMode == AppConsts.USB) {
			try {
				unregisterReceiver(mUsbReceiver);
				unbindService(usbConnection);


				if(usbService != null){
					usbService.clearReadData();
					usbService.stop();
					usbService = null;
				}

			}catch (Exception e){
				CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO,"Exception : "+e.getLocalizedMessage());
			}
		}

	}

	/**
	 * Asks the system for 300 seconds of discoverability, and only when the adapter is not already
	 * connectable and discoverable.
	 */
	private void ensureDiscoverable() {
		PADLogger.d(TAG, "ensure discoverable");
		if (mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			Intent discoverableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			discoverableIntent.putExtra(
					BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
			startActivity(discoverableIntent);
		}
	}

	/**
	 * Connect to the device saved in shared preferences.
	 */
	private void setupConnection() {

		// The return value of connectToSharedBluetoothDevice is not used here.
		PADLogger.d(TAG, "setupConnection()");
		connectToSharedBluetoothDevice();

	}

	/**
	 * Returns true when a saved address other than the sentinel existed and a connection was
	 * started. Comparison trims the address and ignores case; a missing preference reads as the
	 * sentinel and gives false.
	 */
	private boolean connectToSharedBluetoothDevice() {
		boolean isconnection = false;

		SharedPreferences settings = getSharedPreferences("MyBluetoothPreferences", MODE_PRIVATE);
		String macAddress = settings.getString("MACAddress", "00:00:00:00:00:00");
		PADLogger.e("PADController", "MAC Address: " + macAddress);

		if (!macAddress.trim().equalsIgnoreCase(DEFAULT_MACADDRESS)) {
			isconnection = true;

			// is secure check
			connectDevice(macAddress, true);

		}

		return isconnection;
	}

	// Receives information from DeviceActivity

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "onActivityResult start.");
		PADLogger.d(TAG, "onActivityResult " + resultCode);

		switch (requestCode) {
			case REQUEST_CONNECT_DEVICE_SECURE:
				// When DeviceListActivity returns with a device to connect
				if (resultCode == RESULT_OK) {
					// data is non-null here because DeviceListActivity returned RESULT_OK with the
					// address extra.
					String address = data.getExtras().getString(
							DeviceListActivity.EXTRA_DEVICE_ADDRESS);

					switch (connectionMode) {
						case AppConsts.Bluetooth://Bluetooth
							// Get the BluetoothDevice object
							device = mBluetoothAdapter.getRemoteDevice(address);

							displayMessageWithAppExit("Bluetooth Setup",
									"Application will be restarted to connect to " + device.getName());

							break;

						case AppConsts.BLE: //BLE
							// In BLE mode the scanned device is looked up by address, connected
							// and the scan stopped. When no scan results exist nothing happens.
							if(BLEConnectionService.mScanResults != null) {
								device = BLEConnectionService.mScanResults.get(address);
								BLEConnectionService.getInstance(mHandler).connectToDevice(device);
								BLEConnectionService.getInstance(mHandler).stopScan();
							}
						default:
							break;
					}


				}
				break;
			case REQUEST_ENABLE_BT:
				// When the request to enable Bluetooth returns
				if (resultCode == RESULT_OK) {
					// Bluetooth is now enabled
					if (mConnectionService == null)
						setupConnection();

					if (mConnectionService != null) {
						// Only if the state is none (0), do we know that we
						// haven't started already
						if (mConnectionService.getState() == BluetoothConnectionService.STATE_NONE) {
							// Start the Bluetooth PADController services
							mConnectionService.start();
						}
					}
					BluetoothConnectionCheckIntent = null;

				} else {
					// User did not enable Bluetooth or an error occurred
					CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "BT not enabled");
					dismissProgressDialogBluetoothConnecting();
					cancelNotificationforConnectionLost();
					BluetoothConnectionCheckIntent = null;
					android.os.Process.killProcess(android.os.Process.myPid());
				}
				break;
			default:
				break;
		}
	}

	// Shows a message and restarts the application when confirmed
	public void displayMessageWithAppExit(final String title, final String message) {
		CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "displayMessageWithAppExit start.");
		final Dialog userDialog = new Dialog(PADControllerActivity.this, R.style.Theme_Dialog_Translucent);
		userDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		userDialog.setContentView(R.layout.display_message);
		MyTextView tvMessage = (MyTextView) userDialog
				.findViewById(R.id.tv_dm_message);
		tvMessage.setText(message);

		MyTextView tvTitle = (MyTextView) userDialog.findViewById(R.id.tv_title);
		tvTitle.setText(title);

		Button btnOk = (Button) userDialog.findViewById(R.id.btn_dm_ok);

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userDialog.cancel();
				// Schedule the relaunch before killing the process
				AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				// RTC uses wall-clock time and does not wake the device; the alarm fires about
				// 1000 ms after the tap.
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);

				OnExitAppClick(v);
			}
		});
		userDialog.show();
	}

	/**
	 * The title is in message and the body in substring. tct true gives a green OK button, false a
	 * red dismiss button. That styling is only applied from API 16, where View.setBackground first
	 * exists.
	 */
	public void displayMessage(String message,
							   String substring, boolean tct) {

		final Dialog userDialog = new Dialog(PADControllerActivity.this, R.style.Theme_Dialog_Translucent);
		userDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		userDialog.setContentView(R.layout.display_message);

		MyTextView tvMessage = (MyTextView) userDialog
				.findViewById(R.id.tv_dm_message);
		tvMessage.setText(substring);

		MyTextView tvTitle = (MyTextView) userDialog.findViewById(R.id.tv_title);
		tvTitle.setText(message);

		Button btnOk = (Button) userDialog.findViewById(R.id.btn_dm_ok);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			if (tct) {
				btnOk.setBackground(getResources().getDrawable(
						R.drawable.btn_bg_green));
				String ok = getString(R.string.ok);
				btnOk.setText(ok);
			} else {
				btnOk.setBackground(getResources().getDrawable(
						R.drawable.btn_bg_red));
				String dismis = getString(R.string.dismis);
				btnOk.setText(dismis);
			}
		}
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userDialog.cancel();
			}
		});
		userDialog.show();
	}

	/**
	 *
	 * Establish connection with other device
	 *
	 * @param address
	 *            : MAC address of Device
	 * @param secure
	 *            : whether a secure connection was requested
	 */

	private void connectDevice(String address, boolean secure) {
		// Get the BluetoothDevice object
		device = mBluetoothAdapter.getRemoteDevice(address);
		// device is resolved for every mode, USB and Serial included; getRemoteDevice throws
		// IllegalArgumentException for a badly formed address. Only Bluetooth and BLE go on to
		// connect.
		switch (connectionMode) {
			case AppConsts.USB://USB
				break;

			case AppConsts.Bluetooth: //Bluetooth
					// Attempt to connect to the device
					Intent serviceIntent = new Intent(this,
							BluetoothConnectionService.class);
					serviceIntent.putExtra("MACAddress", address);
					// The connection itself starts in connection.onServiceConnected once binding
					// completes; BIND_AUTO_CREATE creates the service if it is not running.
					bindService(serviceIntent, connection, BIND_AUTO_CREATE);

				break;

			case AppConsts.BLE: //BLE
				// Connects only when the BLE service reports no live connection, so repeated calls
				// from requestEnableBT do not reconnect.
				if (!BLEConnectionService.bIsConnected){
					BLEConnectionService.getInstance(mHandler).connectToDevice(device);
				}
				break;
			case AppConsts.SERIAL:

				break;
			default:
				break;
		}
	}


	/*
	 * Show Progress ProgressDialogBluetoothConnecting
	 */
	public void ShowProgressDialogBluetoothConnecting() {
		// Called for MESSAGE_SHOW_CONNECTING_DIALOG. It does nothing while the activity is hidden,
		// and builds a new non-cancelable dialog only when none is showing, so repeated messages
		// keep one dialog on screen.
		Log.d("Progress bar", "showing");
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "ShowProgressDialogBluetoothConnecting start.");
		try {
            Log.d("ShowProgress", "Inside ShowProgressDialogBluetoothConnecting");

			if (!activityVisible) {
                Log.d("ShowProgress", "return");
				return;
			}
			if (ringProgressDialog == null || !ringProgressDialog.isShowing()) {
				ringProgressDialog = new ProgressDialog(this);
				ringProgressDialog.setTitle("Please Wait");
				ringProgressDialog.setTitle("Please Wait");

				ringProgressDialog.setMessage("Connecting to device..."); // Setting Message
				ringProgressDialog.setCancelable(false); // Progress dialog not cancelled
				ringProgressDialog.show();

			}
			// A connection attempt in progress means the enable-Bluetooth prompt is no longer
			// pending, so the guard is cleared.
			if (BluetoothConnectionCheckIntent != null) {
				BluetoothConnectionCheckIntent = null;
			}
		} catch (Exception e) {
            Log.d("ProgressException:", "ProgressException:"+e.getLocalizedMessage());
			CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "ProgressDialog Exception : "+e.getLocalizedMessage());
		}
	}

	/**
	 * COM PORT for USB
	 * Get COM Port
	 *
	 * @return the configured COM port, or an empty string on error
	 *
	 */
	public String getSelectedCOMMPort() {

		// Returns the "com.pelnenix.commport" property through Util.getProperty, or "" when
		// reading throws IOException.
		String selectedcommPort = "";
		try {
			selectedcommPort = Util.getProperty("com.pelnenix.commport",
					getApplicationContext());

		} catch (IOException e1) {
			e1.printStackTrace();
		}

		AppConsts.LOGGER.debug("COM Port Selected: " + selectedcommPort);
		return selectedcommPort;
	}

	/**
	 * Baud Rate
	 * Get Baud Rate
	 *
	 * @return the configured baud rate, 115200 if it cannot be parsed
	 */
	public int getBaudRate() {
		// A failed read leaves "", and parseInt then throws NumberFormatException, so any
		// unreadable or non-numeric value gives 115200; for example "9600" gives 9600.
		String strbaudRate = "";

		try {
			strbaudRate = Util.getProperty("com.pelnenix.baudrate",
					getApplicationContext());

		} catch (IOException e1) {
			CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR,"Exception Inside PADControllerActivity" + e1);
			e1.printStackTrace();
		}

		int selectedBaudRate = 0;
		try {
			selectedBaudRate = Integer.parseInt(strbaudRate);
		} catch (Exception e) {
			AppConsts.LOGGER
					.debug("getBaudRate exception. 115200 Selected as default baud rate");
			selectedBaudRate = 115200;
		}
		return selectedBaudRate;
	}

	/**
	 * Maximum print data length sent at once. Default value is 2000;
	 * values above 4000 fall back to 2000.
	 *
	 * @return the maximum print data length
	 */
	public static int getMaxPrintDataLenAtSingleGo() {
		// The source string is the constant "2000", so parsing always succeeds and this returns
		// 2000. The fallback and the cap above 4000 only matter if that constant changes.
		String strMaxPrintDataLenAtSingleGo = "2000";
		int iMaxPrintDataLenAtSingleGo = 2000;
		try {
			iMaxPrintDataLenAtSingleGo = Integer
					.parseInt(strMaxPrintDataLenAtSingleGo);
		} catch (Exception e) {
			AppConsts.LOGGER
					.info("iMaxPrintDataLenAtSingleGo error. 2000 selected as default");
			iMaxPrintDataLenAtSingleGo = 2000;
		}

		if (iMaxPrintDataLenAtSingleGo > 4000) {
			AppConsts.LOGGER.info("iMaxPrintDataLenAtSingleGo value: "
					+ iMaxPrintDataLenAtSingleGo + " setting it to 2000");
			iMaxPrintDataLenAtSingleGo = 2000;
		}

		return iMaxPrintDataLenAtSingleGo;
	}

	/**
	 * Always returns 500 as written. A parsed value under 300 would be raised to 300, and a parse
	 * failure would give 500.
	 */
	public static int getPrinterInterDumpSleepInMS() {
		String strPrinterInterDumpSleepInMS = "500";
		int iPrinterInterDumpSleepInMS = 500;
		try {
			iPrinterInterDumpSleepInMS = Integer
					.parseInt(strPrinterInterDumpSleepInMS);
		} catch (Exception e) {
			CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR,"Exception Inside PadProcessWorkflow" + e);
			AppConsts.LOGGER
					.info("strPrinterInterDumpSleepInMS error. 500 selected as default");
			iPrinterInterDumpSleepInMS = 500;
		}

		if (iPrinterInterDumpSleepInMS < 300) {
			AppConsts.LOGGER.info("iPrinterInterDumpSleepInMS value: "
					+ iPrinterInterDumpSleepInMS + " setting it to 300");
			iPrinterInterDumpSleepInMS = 300;
		}

		return iPrinterInterDumpSleepInMS;
	}

	/**
	 * Always returns 50 as written. A parsed value under 50 would be raised to 50.
	 */
	public static int getPrintDumpReadTimeoutIn100MS() {
		String strPrintDumpReadTimeoutIn100MS = "50";
		int iPrintDumpReadTimeoutIn100MS = 50;
		try {
			iPrintDumpReadTimeoutIn100MS = Integer
					.parseInt(strPrintDumpReadTimeoutIn100MS);
		} catch (Exception e) {
			CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR,"Exception Inside PADControllerActivity" + e);
			AppConsts.LOGGER
					.info("strPrintDumpReadTimeoutIn100MS error. 50 selected as default");
			iPrintDumpReadTimeoutIn100MS = 50;
		}
		if (iPrintDumpReadTimeoutIn100MS < 50) {
			AppConsts.LOGGER.info("strPrintDumpReadTimeoutIn100MS value: "
					+ iPrintDumpReadTimeoutIn100MS + " setting it to 50");
			iPrintDumpReadTimeoutIn100MS = 50;
		}

		return iPrintDumpReadTimeoutIn100MS;
	}

	/**
	 * Always returns null after printing it.
	 */
	public String getSelectedPrinterCOMMPort() {

		String selectedcommPort = null;
		System.out.println("COM Port for printer is: " + selectedcommPort);
		return selectedcommPort;
	}

	public int getPrinterBaudRate() {
		// Stays null when reading throws IOException; parseInt(null) then throws
		// NumberFormatException, so a missing value gives 19200.
		String strbaudRate = null;

		try {
			strbaudRate = Util.getProperty("com.pelnenix.printerComBaud",
					getApplicationContext());

		} catch (IOException e1) {
			CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR,"Exception Inside PADControllerActivity" + e1);
			e1.printStackTrace();
		}

		int selectedBaudRate = 0;
		try {
			selectedBaudRate = Integer.parseInt(strbaudRate);
		} catch (Exception e) {
			CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR,"Exception Inside PADControllerActivity" + e);
			System.out.println("getBaudRate exception. 19200 Selected as default baud rate");
			selectedBaudRate = 19200;
		}
		return selectedBaudRate;
	}

	/**
	 * Does nothing while the activity is hidden. After a dismiss the field goes back to null, so
	 * ShowProgressDialogBluetoothConnecting builds a new dialog next time.
	 */
	public void dismissProgressDialogBluetoothConnecting() {
		Log.d("Progress bar", "dismiss");
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "dismissProgressDialogBluetoothConnecting .");

		if (!activityVisible) {
			return;
		}
		if (ringProgressDialog != null && ringProgressDialog.isShowing()) {
			ringProgressDialog.dismiss();
			ringProgressDialog = null;
		}
		if (BluetoothConnectionCheckIntent != null) {
			BluetoothConnectionCheckIntent = null;
		}
	}

	public void putNotificationforConnectionLost() {
		// Stores the manager for cancelNotificationforConnectionLost, which does nothing until
		// this method has run at least once.
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.pad_icon;
		CharSequence tickerText = "Device Connection Lost";
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);
		Context context = getApplicationContext();

		Intent notificationIntent = new Intent(this, DeviceListActivity.class);
		Bundle bundle = new Bundle();

		notificationIntent.putExtras(bundle);
	}

	public void cancelNotificationforConnectionLost() {

		// A null manager means this method has not yet run, so cancelling is skipped.
		if (mNotificationManager != null) {
			mNotificationManager.cancel(NOTIFICATION_ID);
		}
	}

	/**
	 * Both accessors are static synchronized, so they share the class lock and a thread sees the
	 * flag once setStopping has returned.
	 */
	public static synchronized boolean isStopping() {

		return bExitApplicationFlag;
	}

	public static synchronized void setStopping() {
		bExitApplicationFlag = true;
	}

	/**
	 * Set in setInitialData and fired by the relaunch alarm in displayMessageWithAppExit.
	 */
	public static PendingIntent pendingIntent;

	/*
	 * Start the Service
	 */

	private void startService(Class<?> service, ServiceConnection serviceConnection, Bundle extras) {
		try {

			if (!UsbService.SERVICE_CONNECTED) {
				Intent startService = new Intent(this, service);
				if (extras != null && !extras.isEmpty()) {
					Set<String> keys = extras.keySet();
					for (String key : keys) {
						String extra = extras.getString(key);
						startService.putExtra(key, extra);
					}
				}
				startService(startService);
			}
			Intent bindingIntent = new Intent(this, service);
			bindService(bindingIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}catch (Exception e){
			CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Start Service ", e);
			Toast.makeText(this, "Exception in main", Toast.LENGTH_LONG);
		}
	}

	/**
	 * Initializes CLogger, queues a first Logs entry through addToQueue and starts a LoggerThread.
	 * An IOException from Initialize is logged through CLogger, and the thread is then not
	 * started.
	 */
	public void loggerInitialization(Context appContext) {
		try {
			CLogger.Initialize(appContext, false);
			long threadId = Thread.currentThread().getId();
			Logs detailLog = new Logs(CLogger.TRACE_TYPE.TRACE_INFO, threadId, "BaseActivity",
						"loggerInitialization", "Logger initialized!!!!");
			detailLog.addToQueue();
			LoggerThread loggerthread = new LoggerThread();
			loggerthread.start();

		} catch (IOException ex) {

			CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR,String.valueOf("Exception Occurred : " + Log.getStackTraceString(ex)));

		}
	}

	/*
	 * Notifications from UsbService will be received here.
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {

			// Each action the USB service broadcasts is turned into a short toast; actions with no
			// case show nothing.
			switch (arg1.getAction()) {
				case "com.plutus.usbservice.USB_PERMISSION_GRANTED": // USB PERMISSION GRANTED
					Toast.makeText(arg0, "USB Ready", Toast.LENGTH_SHORT).show();
					break;
				case "com.plutus.usbservice.USB_PERMISSION_NOT_GRANTED": // USB PERMISSION NOT GRANTED
					Toast.makeText(arg0, "USB Permission not granted", Toast.LENGTH_SHORT).show();
					break;
				case "com.plutus.usbservice.USB_DISCONNECTED": // USB DISCONNECTED
					Toast.makeText(arg0, "USB disconnected", Toast.LENGTH_SHORT).show();
					break;
				case "com.plutus.usbservice.USB_NOT_SUPPORTED": // USB NOT SUPPORTED
					Toast.makeText(arg0, "USB device not supported", Toast.LENGTH_SHORT).show();
					break;
				case UsbManager.ACTION_USB_DEVICE_ATTACHED:      //CONNECTED
					Toast.makeText(arg0, " USB connected", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};

	/*
	 * This handler will be passed to UsbService. Data received from serial port is displayed through this handler
	 */
	private static class MyHandlerUsb extends Handler {

		private final WeakReference<PADControllerActivity> mActivity;

		public MyHandlerUsb(PADControllerActivity activity) {
			CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "MyHandlerUsb start");
			mActivity = new WeakReference<>( activity );
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: // data received from the serial port
					String data = (String) msg.obj;
					Toast.makeText(mActivity.get(), "Data :" + data, Toast.LENGTH_LONG).show();
					break;
			}
		}
	}


	//	 Code to manage Service lifecycle.
	public final ServiceConnection usbConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			usbService = ((UsbService.UsbBinder) arg1).getService();
			usbService.setHandler(Handler);
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			usbService = null;
		}
	};

	/**
	 * Registers mUsbReceiver for the USB service actions. From Android 13 an export flag is
	 * passed, and RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
	 */
	private void setFilters() {
		CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "setFilters start");
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.plutus.usbservice.USB_PERMISSION_GRANTED");
		filter.addAction("com.plutus.usbservice.NO_USB");
		filter.addAction("com.plutus.usbservice.USB_DISCONNECTED");
		filter.addAction("com.plutus.usbservice.USB_NOT_SUPPORTED");
		filter.addAction("com.plutus.usbservice.USB_PERMISSION_NOT_GRANTED");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(mUsbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(mUsbReceiver, filter);
	}

	/**
	 * Returns the activity from the last onCreate; before any onCreate it returns a newly
	 * constructed object that has never been created as an activity.
	 */
	public static PADControllerActivity getInstance() {
		return instance != null ? instance : new PADControllerActivity();
	}

	/**
	 * Tears down the current link while connectionMode still names it, then erases every stored
	 * preference, address and mode included, and finally resets the view to no mode (-1).
	 */
	public void onClickClearConnection(View v){
		closeAllConnection();
		clearSharedPreferance();
		setCommunicationModeText(-1,tvCommunicationMode,false);
	}

	/**
	 * Takes whole seconds, stores the timeout in milliseconds and never lets it go below 300000.
	 * For example "120" gives 120000, which is raised to 300000, and "600" gives 600000; an empty
	 * field sets 300000 without a toast. Long.parseLong throws NumberFormatException on text that
	 * is not digits.
	 */
	public void OnClickSetTimeout(View v) {
		CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Setting PAD Controller Timeout");
		strTimeout = edTimeoutValue.getText().toString().trim();
		if (strTimeout.equalsIgnoreCase("")) {
			AppConsts.DEFAULT_TIMEOUT_CSV_RESPONSE = 300000;
		} else {

			AppConsts.DEFAULT_TIMEOUT_CSV_RESPONSE = (Long.parseLong(strTimeout)) * 1000;
			if(AppConsts.DEFAULT_TIMEOUT_CSV_RESPONSE < 300000){
				AppConsts.DEFAULT_TIMEOUT_CSV_RESPONSE = 300000; //in milliseconds
			}

			edTimeoutValue.setText("");
			edTimeoutValue.clearFocus();

			Toast.makeText(context,
					"PAD Controller Timeout set to : "
							+ (AppConsts.DEFAULT_TIMEOUT_CSV_RESPONSE/1000) +" seconds",
					Toast.LENGTH_SHORT).show();
		}

		CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "PAD Controller Timeout set to :"+AppConsts.DEFAULT_TIMEOUT_CSV_RESPONSE+" ms.");

	}

	/**
	 * Written synchronously with commit so the mode survives the process kill in
	 * displayMessageWithAppExit.
	 */
	private void saveConnectionMode(){
		SharedPreferences settings = getSharedPreferences("MyBluetoothPreferences", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("ConnectionMode",connectionMode);
		editor.commit();

	}
	/**
	 * Falls back to the current static value, not a fixed default, when no mode was stored.
	 */
	private int getConnectionMode(){
		SharedPreferences settings = getSharedPreferences("MyBluetoothPreferences", MODE_PRIVATE);
		int connectionmode = settings.getInt("ConnectionMode",connectionMode);

		return connectionmode;
	}
	/**
	 * Clears every key in the preference file, not just the mode and address.
	 */
	private void clearSharedPreferance(){
		SharedPreferences settings = getSharedPreferences("MyBluetoothPreferences", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Acts only in Bluetooth and BLE modes. If the adapter is off the user is prompted and
	 * onActivityResult continues; otherwise a connection is set up when mConnectionService is
	 * null. In BLE mode that field is never set, so every call reaches setupConnection, and
	 * connectDevice then skips a connection that is already live.
	 */
	private void requestEnableBT() {
		if (connectionMode == AppConsts.Bluetooth || connectionMode == AppConsts.BLE) {
			// Create an intent to open the Bluetooth Receiver GUI

			if (!mBluetoothAdapter.isEnabled()) {
				Intent init = new Intent( BluetoothAdapter.ACTION_REQUEST_ENABLE );
				startActivityForResult( init, REQUEST_ENABLE_BT );
			} else { // bluetooth is Ok

				if (mConnectionService == null ) {
					setupConnection();
				}

			}
		}
	}
}
