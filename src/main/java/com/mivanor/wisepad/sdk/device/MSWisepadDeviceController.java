package com.mivanor.wisepad.sdk.device;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.bbpos.bbdevice.BBDeviceController;
import com.mivanor.wisepad.sdk.data.AppConfig;
import com.mivanor.wisepad.sdk.data.CardData;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener.CheckCardProcess;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener.CheckCardProcessResults;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The card reader (WisePad) as a bound service: connects it through BBDeviceController, asks it for a
 * card and the amount, hands the card to the caller for online processing, passes the gateway's answer
 * back to the card and tells the card sale (or its auto reversal) how the card took it.
 */
public class MSWisepadDeviceController extends Service {

	public enum WisepadCheckCardMode { SWIPE, INSERT, TAP, SWIPE_OR_INSERT, SWIPE_OR_TAP, INSERT_OR_TAP, SWIPE_OR_INSERT_OR_TAP }

	public class LocalBinder extends Binder {
		public MSWisepadDeviceController getService() {
			return MSWisepadDeviceController.this;
		}
	}

	private final IBinder binder = new LocalBinder();
	private BBDeviceController device;
	private MSWisepadDeviceControllerResponseListener listener;
	private boolean checkCardAfterConnection;
	private boolean onlineSent;
	private boolean onlineApproved;
	private CardData cardData;

	private final BroadcastReceiver onlineResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onlineSent = true;
			onlineApproved = intent.getStringExtra("issuerScript") != null; // an approval sends its script (or an empty one), a failed sale none
			device.sendOnlineProcessResult(intent.getStringExtra("issuerScript"));
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		device = BBDeviceController.getInstance(this, (BBDeviceController.BBDeviceControllerListener) Proxy.newProxyInstance(
				getClassLoader(), new Class[] { BBDeviceController.BBDeviceControllerListener.class }, new ReaderEvents()));
		IntentFilter filter = new IntentFilter("NOTIFICAION_sendOnlineProcessResultNotification");
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(onlineResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(onlineResultReceiver, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(onlineResultReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void initMswipeWisepadDeviceController(MSWisepadDeviceControllerResponseListener listener, boolean autoConnect,
			boolean tipEnabled, boolean checkCardAfterConnection, boolean debug, WisepadCheckCardMode mode) {
		this.listener = listener;
		this.checkCardAfterConnection = checkCardAfterConnection;
		if (autoConnect)
			connect();
	}

	public void connect() {
		listener.onReturnWisepadConnection(WisePadConnection.WisePadConnection_CONNECTING, null);
		device.connect();
	}

	public void getDeviceInfo() {
		device.getDeviceInfo();
	}

	public void checkCard() {
		onlineSent = false;
		device.checkCard(new Hashtable<String, Object>());
	}

	public void setAmount(String amount) {
		Hashtable<String, Object> data = new Hashtable<String, Object>();
		data.put("amount", amount);
		data.put("currencyCode", AppConfig.currencyCode);
		device.setAmount(data);
	}

	private class ReaderEvents implements InvocationHandler {
		@Override
		public Object invoke(Object proxy, Method method, Object[] args) {
			String name = method.getName();
			if (name.equals("onBTConnected")) {
				listener.onReturnWisepadConnection(WisePadConnection.WisePadConnection_CONNECTED, (BluetoothDevice) args[0]);
				if (checkCardAfterConnection)
					checkCard();
			} else if (name.equals("onBTDisconnected")) {
				listener.onReturnWisepadConnection(WisePadConnection.WisePadConnection_DIS_CONNECTED, null);
			} else if (name.equals("onReturnDeviceInfo")) {
				@SuppressWarnings("unchecked") Hashtable<String, String> info = (Hashtable<String, String>) args[0];
				AppConfig.deviceInfo = info.get("emvKsn");
				listener.onReturnDeviceInfo(info);
			} else if (name.equals("onWaitingForCard")) {
				listener.onRequestWisePadCheckCardProcess(CheckCardProcess.CheckCardProcess_WAITING_FOR_SWIPE_OR_INSERT, new ArrayList<String>());
			} else if (name.equals("onReturnCheckCardResult")) {
				cardResult((BBDeviceController.CheckCardResult) args[0], (Hashtable<?, ?>) args[1]);
			} else if (name.equals("onRequestSetAmount")) {
				listener.onRequestWisePadCheckCardProcess(CheckCardProcess.CheckCardProcess_SET_AMOUNT, new ArrayList<String>());
			} else if (name.equals("onRequestOnlineProcess")) {
				AppConfig.configData = (String) args[0];
				cardData.setTlvData((String) args[0]);
				Hashtable<String, Object> data = new Hashtable<String, Object>();
				data.put("cardData", cardData);
				listener.onReturnWisePadOfflineCardTransactionResults(CheckCardProcessResults.ON_REQUEST_ONLINEPROCESS, data);
			} else if (name.equals("onReturnTransactionResult")) {
				transactionResult((BBDeviceController.TransactionResult) args[0]);
			} else if (name.equals("onRequestDisplayText")) {
				listener.onRequestDisplayWispadStatusInfo(MSWisepadDeviceControllerResponseListener.DisplayText.valueOf(args[0].toString()));
			} else if (name.equals("onError")) {
				listener.onError(MSWisepadDeviceControllerResponseListener.Error.valueOf(args[0].toString()), (String) args[1]);
			}
			return null;
		}
	}

	private void cardResult(BBDeviceController.CheckCardResult result, Hashtable<?, ?> card) {
		if (card == null || result == BBDeviceController.CheckCardResult.NO_CARD) {
			listener.onReturnWisePadOfflineCardTransactionResults(CheckCardProcessResults.NO_CARD, new Hashtable<String, Object>());
			return;
		}
		String pan = (String) card.get("maskedPAN");
		cardData = new CardData();
		cardData.setCreditCardNo(pan);
		cardData.setFirst4Digits(pan.substring(0, 4));
		cardData.setLast4Digits(pan.substring(pan.length() - 4));
		cardData.setCardHolderName((String) card.get("cardholderName"));
		cardData.setExpiryDate((String) card.get("expiryDate"));
		cardData.setServiceCode((String) card.get("serviceCode"));
		cardData.setDeviceId((String) card.get("ksn"));
		AppConfig.setLastCardNumber((String) card.get("encTrack2"));
		AppConfig.deviceInfoExtra = (String) card.get("ksn");
		if (result == BBDeviceController.CheckCardResult.INSERTED_CARD) {
			cardData.setCardSchemeResults(CARDSCHEMERRESULTS.ICC_CARD);
			AppConfig.setCardSchemeResult(CARDSCHEMERRESULTS.ICC_CARD);
			listener.onReturnWisePadOfflineCardTransactionResults(CheckCardProcessResults.INSERTED_CARD, new Hashtable<String, Object>());
			device.startEmv(new Hashtable<String, Object>());
		} else {
			cardData.setCardSchemeResults(CARDSCHEMERRESULTS.MAG_CARD);
			AppConfig.setCardSchemeResult(CARDSCHEMERRESULTS.MAG_CARD);
			listener.onReturnWisePadOfflineCardTransactionResults(CheckCardProcessResults.MSR, new Hashtable<String, Object>());
			listener.onRequestWisePadCheckCardProcess(CheckCardProcess.CheckCardProcess_SET_AMOUNT, new ArrayList<String>());
		}
	}

	// after the gateway approved, a card that declines has the sale reversed; otherwise the sale's answer may go out
	private void transactionResult(BBDeviceController.TransactionResult result) {
		if (result == BBDeviceController.TransactionResult.APPROVED) {
			listener.onRequestDisplayWispadStatusInfo(MSWisepadDeviceControllerResponseListener.DisplayText.APPROVED);
			sendBroadcast(new Intent("NOTIFICATION_sendMSResponseListener").setPackage(getPackageName()));
		} else if (onlineSent && onlineApproved) {
			sendBroadcast(new Intent("NOTIFICAION_processAutoReversalCardSaleNotification").setPackage(getPackageName())
					.putExtra("aOfflineDeclineTag", result.toString()));
		} else if (onlineSent) {
			sendBroadcast(new Intent("NOTIFICATION_sendMSResponseListener").setPackage(getPackageName()));
		} else {
			listener.onReturnWisePadOfflineCardTransactionResults(CheckCardProcessResults.TRANSACTION_DECLINED, new Hashtable<String, Object>());
		}
	}
}
