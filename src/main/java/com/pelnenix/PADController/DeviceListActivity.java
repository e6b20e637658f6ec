/*
 * Screen for choosing the device to connect to; it hands the chosen address back to the caller.
 * The static PADControllerActivity.connectionMode decides the path. In classic Bluetooth mode,
 * bonded devices are listed at once and the scan button starts adapter discovery, whose found and
 * finished broadcasts feed mReceiver. In BLE mode the scan starts at once through
 * BLEConnectionService, results arrive in onDeviceScan, and a modal progress dialog is shown. Both
 * lists share one click listener, which saves the chosen MAC address in shared preferences and
 * finishes with RESULT_OK; the static activityVisible flag, set by the lifecycle methods, decides
 * whether the dialog may be shown or dismissed.
 */
package com.pelnenix.PADController;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnenix.PADController.Logger.CLogger;

import java.util.Set;

public class DeviceListActivity extends Activity implements BLEConnectionService.IBLEScanCallBack {
	private static final String TAG = "DeviceListActivity";
	private static final boolean D = true;
	private BluetoothAdapter mBtAdapter;
	private ArrayAdapter<String> mPairedDevicesArrayAdapter;
	private ArrayAdapter<String> mNewDevicesArrayAdapter;
	/**
	 * Static reference to the scanning dialog, shared across instances; it is reset to null after
	 * dismissal so a fresh dialog can be built.
	 */
	public static ProgressDialog ringProgressDialog = null;
	public static String EXTRA_DEVICE_ADDRESS = "device_address";



	/**
	 * While this is false, showing and dismissing the progress dialog return without acting;
	 * onResume sets it and onPause clears it.
	 */
	private static boolean activityVisible = false;
	 private static DeviceListActivity instance=null;
	 public static DeviceListActivity getInstance() {
		 if (instance == null) {
			 instance = new DeviceListActivity();
		 }
		 return instance;
	 }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// content is set; it enables the title spinner that doDiscovery turns on.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.device_list);
		// The result defaults to canceled, so leaving by back, or finishing because a BLE device
		// is already connected, gives the caller no address; only a valid row click replaces it.
		setResult(Activity.RESULT_CANCELED);
		Button scanButton = (Button) findViewById(R.id.button_scan);
		scanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doDiscovery();
				// The button hides itself after one press, so this screen offers no second manual
				// scan.
				v.setVisibility(View.GONE);
			}
		});

		// Init creates both adapters, so it must run before bonded devices or scan results are
		// added below.
		Init();
		// connection mode 2: classic Bluetooth, 3: BLE
		if (PADControllerActivity.connectionMode == AppConsts.Bluetooth) {
			// Both discovery broadcasts go to the same receiver, which tells them apart by action;
			// onDestroy unregisters it under the same mode check.
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			this.registerReceiver(mReceiver, filter);
			filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			this.registerReceiver(mReceiver, filter);
			mBtAdapter = BluetoothAdapter.getDefaultAdapter();
			Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();

			// If there are paired devices, add each one to the ArrayAdapter
			if (pairedDevices.size() > 0) {
				// Each row is the name, a newline, then the address; the click listener relies on
				// the address being the row's last 17 characters.
				findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
				for (BluetoothDevice device : pairedDevices) {
					mPairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
				}
			} else {
				// A tap on this placeholder still reaches the click listener, which acts only if
				// the row ends in a valid address.
				String noDevices = getResources().getText(R.string.none_paired).toString();
				mPairedDevicesArrayAdapter.add(noDevices);
			}
		} else if (PADControllerActivity.connectionMode == AppConsts.BLE) {
			scanButton.setVisibility(View.GONE);
			// onResume has not run yet at this point, so the flag is set here; without it the
			// dialog below would not appear.
			activityVisible = true;
			showProgressDialogBluetoothConnecting();
			doDiscovery();
		}
	}


	private void Init() {
		// Both adapters reuse the layout's TextView and force black text on every row, whatever
		// the theme colour.
		mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView textView = (TextView) super.getView(position, convertView, parent);
				textView.setTextColor(Color.parseColor("#000000"));
				return textView;
			}
		};
		mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView textView = (TextView) super.getView(position, convertView, parent);
				textView.setTextColor(Color.parseColor("#000000"));
				return textView;
			}
		};

		// Find and set up the ListView for paired devices
		ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
		pairedListView.setAdapter(mPairedDevicesArrayAdapter);
		pairedListView.setOnItemClickListener(mDeviceClickListener);

		// Find and set up the ListView for newly discovered devices
		ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
		newDevicesListView.setOnItemClickListener(mDeviceClickListener);
	}
	public void showProgressDialogBluetoothConnecting() {
		CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "ShowProgressDialogBluetoothConnecting");
		if(!activityVisible) {
			return;
		}
		// A new non-cancelable dialog is made only when none is showing, so repeated calls do not
		// stack dialogs.
		if (ringProgressDialog == null || !ringProgressDialog.isShowing()) {

			ringProgressDialog = new ProgressDialog(this);
			ringProgressDialog.setTitle("Please Wait");
			ringProgressDialog.setMessage("Scanning for BLE devices...");
			ringProgressDialog.setCancelable(false);
			ringProgressDialog.show();
		}
	}

	public void dismissProgressDialogBluetoothConnecting() {
		CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "dismissProgressDialogBluetoothConnecting");
	    if(!activityVisible) {
			return;
		}
		// Clearing the reference lets the next show call build a new dialog.
		if (ringProgressDialog != null && ringProgressDialog.isShowing()) {
			ringProgressDialog.dismiss();
			ringProgressDialog = null;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Discovery and the receiver exist only in classic mode, so BLE mode has nothing to cancel
		// or unregister here.
		if (PADControllerActivity.connectionMode == AppConsts.Bluetooth) {
			if (mBtAdapter != null) {
				mBtAdapter.cancelDiscovery();
			}

			if(mReceiver != null)
			this.unregisterReceiver(mReceiver);
		}
	}


	private void doDiscovery() {
		// Indicate scanning in the title
		setProgressBarIndeterminateVisibility(true);
		setTitle("scanning for devices...");

		// Turn on sub-title for new devices
		findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
		if (PADControllerActivity.connectionMode == AppConsts.BLE) {
			// With a BLE link already up there is nothing to scan for: the dialog closes, a
			// message is shown and the screen finishes with the default canceled result.
			if (BLEConnectionService.bIsConnected) {
				dismissProgressDialogBluetoothConnecting();
				BLEConnectionService.getInstance().showMessage("Device Already Connected.");
				finish();
			} else {
				// Passes this activity as the scan callback, so results return through
				// onDeviceScan, together with the main activity's handler taken from its static
				// context.
				BLEConnectionService.getInstance(this, ((PADControllerActivity) PADControllerActivity.context).mHandler).StartBLEScan();
			}
		} else if (PADControllerActivity.connectionMode == AppConsts.Bluetooth) {

			// If we're already discovering, stop it
			if (mBtAdapter.isDiscovering()) {
				// A discovery already running is cancelled first, so startDiscovery begins a fresh
				// pass.
				mBtAdapter.cancelDiscovery();
			}

			// Request discover from BluetoothAdapter
			mBtAdapter.startDiscovery();
		}
	}
	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
			// Cancel discovery
			if (PADControllerActivity.connectionMode == AppConsts.Bluetooth) {
				// Ends classic discovery so it does not keep running after a device is chosen.
				mBtAdapter.cancelDiscovery();
			}
			// Get the device MAC address, which is the last 17 chars in the
			// View
			String info = ((TextView) v).getText().toString();
			// For example, a row reading Pad, a newline, then 00:11:22:33:44:55 yields
			// 00:11:22:33:44:55. Rows shorter than 17 characters give an empty string, which the
			// validity check rejects, so the tap does nothing.
			String address = info.length() >= 17 ? info.substring(info.length() - 17) : "";
			if (!BluetoothAdapter.checkBluetoothAddress(address)) {
				return;
			}

			// The address is stored under MACAddress in private preferences; commit writes
			// synchronously before the result is set.
			SharedPreferences settings = getSharedPreferences("MyBluetoothPreferences", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("MACAddress", address);
			editor.commit();

			// Create the result Intent and include the MAC address
			Intent intent = new Intent();
			intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
			setResult(Activity.RESULT_OK, intent);
			// Set result and finish this Activity
			finish();


		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// If it's already paired, skip it, because it's been listed
				// already
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					// Bonded devices were already put in the paired list in onCreate, so only
					// unbonded ones are added here.
					mNewDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
				}
				// When discovery is finished, change the Activity title
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				setProgressBarIndeterminateVisibility(false);
				setTitle(R.string.select_device);
				// When discovery ends with nothing added, a placeholder row says none were found.
				if (mNewDevicesArrayAdapter.getCount() == 0) {
					String noDevices = getResources().getText(R.string.none_found).toString();
					mNewDevicesArrayAdapter.add(noDevices);
				}
			}
		}
	};

	@Override
	public void onDeviceScan(BluetoothDevice device) {
		// BLE results are routed by bond state: unbonded devices go to the new list and bonded
		// ones to the paired list, which starts empty in BLE mode.
		if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
			mNewDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
		} else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
			mPairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		activityVisible = true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The dialog is dismissed before the flag is cleared, because dismissing does nothing once
		// activityVisible is false.
		dismissProgressDialogBluetoothConnecting();
		activityVisible = false;
	}
}
