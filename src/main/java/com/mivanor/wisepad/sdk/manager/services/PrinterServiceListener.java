package com.mivanor.wisepad.sdk.manager.services;

import android.bluetooth.BluetoothDevice;

import com.bbpos.simplyprint.SimplyPrintController;

import java.util.ArrayList;
import java.util.Hashtable;

public class PrinterServiceListener {

	public enum PrinterState { WAITINGFORCONNECTION, CONNECTED, DISCONNECTED, PRINTING }

	public enum PrinterStatus {
		NO_PAIRED_DEVICE_FOUND, MULTIPLE_PAIRED_DEVICE, BLUETOOTH_OFF, UNKNOWN, CONNECTING, WISEPAD_SWITCHED_OFF, PRINTING_IN_PROGRESS
	}

	protected PrinterState state = PrinterState.DISCONNECTED;

	public void onPrinterStateChanged(PrinterState state) {
		this.state = state;
	}

	public void onPrinterStatus(PrinterStatus status, ArrayList<BluetoothDevice> pairedDevices) {
	}

	public void onPrinterInfo(Hashtable<String, String> info) {
	}

	public void onPrinterResult(SimplyPrintController.PrinterResult result) {
	}

	public void onPrinterIdle() {
	}

	public void onPrinterError(SimplyPrintController.Error error) {
	}
}
