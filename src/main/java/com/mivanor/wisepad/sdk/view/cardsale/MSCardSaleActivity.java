package com.mivanor.wisepad.sdk.view.cardsale;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.R;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.CardSaleResponseData;
import com.mivanor.wisepad.sdk.data.MSDataStore;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceController;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener;
import com.mivanor.wisepad.sdk.device.WisePadConnection;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

import java.util.ArrayList;
import java.util.Hashtable;

/** Card sale (or sale with cash) on the WisePad: reads the card, sends it online, returns the result. */
public class MSCardSaleActivity extends Activity {

	private MSWisepadController wisepadController;
	private MSWisepadDeviceController deviceController;
	private String amount = "";
	private boolean bound = false;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			deviceController = ((MSWisepadDeviceController.LocalBinder) service).getService();
			deviceController.initMswipeWisepadDeviceController(new ReaderObserver(), true, false, true, false,
					MSWisepadDeviceController.WisepadCheckCardMode.SWIPE_OR_INSERT);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			deviceController = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_layout_apkkit_dummy);
		wisepadController = MSWisepadController.getSharedMSWisepadController(this, MSWisepadController.GATEWAY_ENVIRONMENT.LABS,
				MSWisepadController.NETWORK_SOURCE.SIM, null);
		boolean saleWithCash = getIntent().getBooleanExtra("isSaleWithCash", false);
		amount = getIntent().getStringExtra(saleWithCash ? "cashAmount" : "amount");
		bound = bindService(new Intent(this, MSWisepadDeviceController.class), connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		if (bound)
			unbindService(connection);
		super.onDestroy();
	}

	private String extra(String name) {
		String value = getIntent().getStringExtra(name);
		return value == null ? "" : value;
	}

	private void finishWith(boolean status, String message, CardSaleResponseData response) {
		Intent result = new Intent();
		result.putExtra("status", status);
		result.putExtra("statusMessage", message);
		result.putExtra("errMsg", message);
		if (response != null) {
			result.putExtra("cardSaleResponseData", response);
			result.putExtra("RRNo", response.getRRNO());
			result.putExtra("AuthCode", response.getAuthCode());
			result.putExtra("TVR", response.getTVR());
			result.putExtra("TSI", response.getTSI());
			result.putExtra("receiptDetail", response.getStrReceiptData());
		}
		setResult(status ? RESULT_OK : RESULT_CANCELED, result);
		finish();
	}

	private class ReaderObserver implements MSWisepadDeviceControllerResponseListener {
		@Override
		public void onReturnWisepadConnection(WisePadConnection connectionStatus, BluetoothDevice device) {
			if (connectionStatus == WisePadConnection.WisePadConnection_NO_PAIRED_DEVICES_FOUND
					|| connectionStatus == WisePadConnection.WisePadConnection_DEVICE_NOTFOUND)
				finishWith(false, connectionStatus.toString(), null);
		}

		@Override
		public void onRequestWisePadCheckCardProcess(CheckCardProcess cardProcess, ArrayList<String> cardStatus) {
			if (cardProcess == CheckCardProcess.CheckCardProcess_SET_AMOUNT)
				deviceController.setAmount(amount);
		}

		@Override
		public void onReturnWisePadOfflineCardTransactionResults(CheckCardProcessResults results, Hashtable<String, Object> data) {
			if (results == CheckCardProcessResults.ON_REQUEST_ONLINEPROCESS && getIntent().getBooleanExtra("isSaleWithCash", false)) {
				wisepadController.processSaleWithCashOnline(AppPreferences.getReferenceId(), AppPreferences.getSessionToken(), "0.00", "0.00",
						extra("mobileNumber"), extra("reciept"), extra("mailId"), extra("notes"), false, false, "", amount,
						extra("extra1"), extra("extra2"), extra("extra3"), "", "", "", "", "", "", "", new SaleListener());
			} else if (results == CheckCardProcessResults.ON_REQUEST_ONLINEPROCESS) {
				wisepadController.processCardSaleOnline(AppPreferences.getReferenceId(), AppPreferences.getSessionToken(), amount, "0.00",
						extra("mobileNumber"), extra("reciept"), extra("mailId"), extra("notes"), false, false, "", 0.00, 0.00,
						extra("extra1"), extra("extra2"), extra("extra3"), "", "", "", "", "", "", "", new SaleListener());
			} else if (results == CheckCardProcessResults.NO_CARD || results.toString().startsWith("TRANSACTION_")) {
				finishWith(false, results.toString(), null);
			}
		}

		@Override
		public void onError(Error error, String message) {
			finishWith(false, message, null);
		}

		@Override public void onReturnNfcDetectCardResult(NfcDetectCardResult result, Hashtable<String, Object> data) {}
		@Override public void onReturnNfcDataExchangeResult(boolean isSuccess, Hashtable<String, String> data) {}
		@Override public void onReturnDeviceInfo(Hashtable<String, String> data) {}
		@Override public void onRequestDisplayWispadStatusInfo(DisplayText displayText) {}
		@Override public void onReturnWispadNetwrokSettingInfo(WispadNetwrokSetting setting, boolean isSwipe, Hashtable<String, Object> data) {}
	}

	private class SaleListener implements MSWisepadControllerResponseListener {
		@Override
		public void onReponseData(MSDataStore responseData) {
			if (responseData instanceof CardSaleResponseData) {
				CardSaleResponseData response = (CardSaleResponseData) responseData;
				finishWith(response.getResponseStatus(), response.getResponseStatus() ? response.getResponseSuccessMessage()
						: response.getResponseFailureReason(), response);
			} else {
				finishWith(false, responseData.getResponseFailureReason(), null);
			}
		}
	}
}
