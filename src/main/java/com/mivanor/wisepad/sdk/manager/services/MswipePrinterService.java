package com.mivanor.wisepad.sdk.manager.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.bbpos.simplyprint.SimplyPrintController;
import com.mivanor.wisepad.sdk.manager.services.PrinterServiceListener.PrinterState;
import com.mivanor.wisepad.sdk.manager.services.PrinterServiceListener.PrinterStatus;

import java.util.ArrayList;

/** Bluetooth receipt printer (SimplyPrint): finds the paired printer, connects, prints. */
public class MswipePrinterService extends Service {

	public class LocalBinder extends Binder {
		public MswipePrinterService getService() {
			return MswipePrinterService.this;
		}
	}

	private final IBinder binder = new LocalBinder();
	private PrinterServiceListener listener = new PrinterServiceListener();
	private BluetoothDevice printer;
	private final SimplyPrintController printerController = new SimplyPrintController();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void setListener(PrinterServiceListener listener) {
		this.listener = listener;
	}

	public void reconnect() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			listener.onPrinterStatus(PrinterStatus.BLUETOOTH_OFF, new ArrayList<BluetoothDevice>());
			return;
		}
		ArrayList<BluetoothDevice> paired = new ArrayList<BluetoothDevice>(adapter.getBondedDevices());
		if (paired.isEmpty()) {
			listener.onPrinterStatus(PrinterStatus.NO_PAIRED_DEVICE_FOUND, paired);
		} else if (paired.size() > 1) {
			listener.onPrinterStatus(PrinterStatus.MULTIPLE_PAIRED_DEVICE, paired);
		} else {
			connect(paired.get(0));
		}
	}

	public void connect(BluetoothDevice device) {
		listener.onPrinterStateChanged(PrinterState.WAITINGFORCONNECTION);
		printer = device;
		listener.onPrinterStateChanged(PrinterState.CONNECTED);
	}

	public void print(byte[] data) {
		if (printer == null) {
			listener.onPrinterStatus(PrinterStatus.WISEPAD_SWITCHED_OFF, new ArrayList<BluetoothDevice>());
			return;
		}
		listener.onPrinterStateChanged(PrinterState.PRINTING);
		final SimplyPrintController.PrinterResult result = printerController.sendPrinterData(data);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onPrinterResult(result);
				listener.onPrinterStateChanged(PrinterState.CONNECTED);
				listener.onPrinterIdle();
			}
		});
	}
}
