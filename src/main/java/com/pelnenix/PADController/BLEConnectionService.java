/*
 * Scans for Bluetooth LE peripherals that advertise a fixed service UUID, connects to a chosen one
 * over GATT, and exchanges raw byte frames with it through a write characteristic and an indicated
 * read characteristic. A connection moves through this chain: connectGatt, STATE_CONNECTED,
 * requestMtu, onMtuChanged, discoverServices, onServicesDiscovered (which enables indications),
 * and finally onDescriptorWrite, which cancels a 45-second failure timer. Incoming indications are
 * appended to readBuffer, and SendData clears that buffer before each write, so ReadData polls
 * only for the reply to the latest request. Status and toasts reach the UI as numbered messages on
 * a static Handler that every instance shares, together with the static scan map, connection flag
 * and retry counter.
 */
package com.pelnenix.PADController;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import com.pelnenix.PADController.Logger.CLogger;
import com.pelnenix.PADController.Logger.PADLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Manage all the Bluetooth LE Scan related
 */
public class BLEConnectionService {

    /**
     * Keyed by MAC address, so each peripheral appears once per scan; it stays null until the
     * first startScan and is cleared at the start of every later scan.
     */
    public static HashMap<String, BluetoothDevice> mScanResults;
    /**
     * Set true on STATE_CONNECTED and false on disconnect, on a failed descriptor write, on timer
     * expiry and in disconnectGattServer; SendData returns -1 while it is false.
     */
    public static boolean bIsConnected = false;
    /**
     * Static, although the constructors assign it through this, so the most recently built
     * instance decides where every instance's messages go.
     */
    private static Handler mHandler;
    private static BLEConnectionService instance = null;
    /**
     * Reset by StartBLEScan and raised on each timeout response, which caps descriptor rewrites at
     * 3 per scan request.
     */
    private static int iCurrentRetryCount = 0;
    /**
     * Milliseconds: stopScan is posted this long after startScan, so a scan lasts 25 s.
     */
    private static final long SCAN_PERIOD = 25000;

    private String TAG = "BLEConnectionService";
    private UUID SERVICE_UUID = UUID.fromString("0000abf0-0000-1000-8000-00805f9b34fb");
    private UUID WRITE_CHAR_UUID = UUID.fromString("0000abf1-0000-1000-8000-00805f9b34fb");
    private UUID READ_CHAR_UUID = UUID.fromString("0000abf2-0000-1000-8000-00805f9b34fb");
    /**
     * Standard Client Characteristic Configuration descriptor, which turns notifications or
     * indications on the peer on or off.
     */
    private UUID CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Holds indication bytes in arrival order; readLength is the count written so far, and
     * ReadData waits on that count.
     */
    private byte[] readBuffer;
    private BluetoothGatt mGatt;
    private int readLength;
    private BluetoothGattCharacteristic mWriteCharacteristic;
    private BluetoothLeScanner mBluetoothLeScanner;
    /**
     * Kept while connected so that StartBLEScan can rerun setup on the existing link through
     * SendReceive.
     */
    private BluetoothReadWriteTask objAsync;
    /**
     * Saved so that onTimeoutReWrite can rewrite the same descriptor, with its indication value
     * already set.
     */
    private BluetoothGattDescriptor m_ReadDescriptor;
    private byte[] m_bRequest = null;
    private CountDownTimer m_countDownTimer;


    private IBLEScanCallBack ibleScanCallBack;
    private Handler bleHandler;
    private boolean mScanning;
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            addDevice(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            Log.d(TAG, "onBatchScanResults");
            for (ScanResult result : results) {
                CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Inside  onBatchScanResults : ScanResult - Results ", result.toString());
                addDevice(result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.d(TAG, "onScanFailed");
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Inside  onScanFailed : Scan Failed - Error Code %d", errorCode);
            Log.e("Scan Failed", "Error Code: " + errorCode);
            Message msg = mHandler.obtainMessage(7);
            mHandler.sendMessage(msg);
        }

        // Drops results with no scan record or an empty advertised name, then reports each new
        // address once through the callback.
        private void addDevice(ScanResult result) {

            if (result.getScanRecord() == null) return;
            ScanRecord scanRecord = result.getScanRecord();
            if (scanRecord.getDeviceName() == null) return;
            if (scanRecord.getDeviceName().length() <= 0) return;
            BluetoothDevice device = result.getDevice();
            String deviceName = scanRecord.getDeviceName();
            // The log lines below run for every named result, but the map is only filled while a
            // callback is registered.
            if (ibleScanCallBack != null)
                if (!mScanResults.containsKey(device.getAddress())) {
                    ibleScanCallBack.onDeviceScan(result.getDevice());
                    mScanResults.put(device.getAddress(), device);
                }

            Log.i("Device:", deviceName);
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Inside  onScanResult : Device %s", deviceName);
        }


    };

    private BLEConnectionService() {
        // PADControllerActivity.context must be set before any instance is built, or this
        // dereference throws.
        mContext = PADControllerActivity.context.getApplicationContext();

    }

    private BLEConnectionService(Handler mHandler) {
        this.mHandler = mHandler;
        mContext = PADControllerActivity.context.getApplicationContext();
    }

    private BLEConnectionService(IBLEScanCallBack ibleScanCallBacks, Handler mHandler) {
        this.ibleScanCallBack = ibleScanCallBacks;
        this.mHandler = mHandler;
        mContext = PADControllerActivity.context.getApplicationContext();

    }

    /**
     * Builds the instance with whatever handler is already stored in the static field, which may
     * still be null if no handler was ever given.
     */
    public static BLEConnectionService getInstance() {
        if (instance == null) {
            BLEConnectionService.instance = new BLEConnectionService(mHandler);
        }
        return instance;
    }

    /**
     * The handler argument only takes effect when the first instance is built; later calls return
     * the existing instance unchanged.
     */
    public static BLEConnectionService getInstance(Handler mHandler) {
        if (instance == null) {
            BLEConnectionService.instance = new BLEConnectionService(mHandler);
        }
        return instance;
    }

    /**
     * Always replaces the held instance, so the new one starts with no GATT link, task or timer,
     * while static fields such as bIsConnected carry over.
     */
    public static BLEConnectionService getInstance(IBLEScanCallBack IBLEScanCallBack, Handler mHandler) {
        instance = new BLEConnectionService(IBLEScanCallBack, mHandler);
        return instance;
    }

    /**
     * True only when an adapter exists and is switched on; it does not check runtime permissions.
     */
    private boolean hasPermissions() {
        return !(mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled());

    }

    /**
     * When already connected with a live task, it skips scanning and reruns the MTU and discovery
     * chain; when not connected, it drops any stale task and scans; when connected but with no
     * task, it does nothing.
     */
    public void StartBLEScan() {
        Log.d(TAG, "StartBLEScan");
        iCurrentRetryCount = 0;
        if (!bIsConnected) {
            if (objAsync != null) {
                objAsync.cancel(true);
                objAsync = null;
            }
        }
        if (bIsConnected && objAsync != null) {
            DeviceListActivity.getInstance().dismissProgressDialogBluetoothConnecting();
            objAsync.SendReceive();
        } else if (!bIsConnected) {
            if (InitializeBLEParameter()) {
                startScan();
            }
        }
    }

    /**
     * Scans in low-power mode with a filter on SERVICE_UUID, so only peripherals that advertise
     * that service reach addDevice.
     */
    private void startScan() {
        Log.d(TAG, "Start Scan");

        if (!hasPermissions()) {
            return;
        }
        Log.d(TAG, "StartBLEScan after permission");
        List<ScanFilter> scanFilters;
        scanFilters = new ArrayList<>();
        ScanSettings scanSettings;
        scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build();
        ScanFilter scanFilter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(SERVICE_UUID)).build();
        scanFilters.add(scanFilter);
        if (mScanResults != null) {
            mScanResults.clear();
        } else {
            mScanResults = new HashMap<>();
        }

        mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        mBluetoothLeScanner.startScan(scanFilters, scanSettings, scanCallback);
        mScanning = true;

        // new Handler() binds to the calling thread's Looper, so startScan must run on a thread
        // that has one, such as the main thread.
        bleHandler = new Handler();

        bleHandler.postDelayed(this::stopScan, SCAN_PERIOD);
    }

    /**
     * Always dismisses the progress dialog, but only stops the scanner and reports results when a
     * scan is active and the adapter is still on.
     */
    public void stopScan() {
        Log.d(TAG, "Stop Scan");
        DeviceListActivity.getInstance().dismissProgressDialogBluetoothConnecting();
        if (mScanning && mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() && mBluetoothLeScanner != null) {
            mBluetoothLeScanner.stopScan(scanCallback);
            scanComplete();
        }

        mScanning = false;
        bleHandler = null;

    }

    /**
     * An empty map produces the "No BLE Devices found." toast through showMessage; otherwise each
     * address is only logged.
     */
    private void scanComplete() {
        Log.d(TAG, "Scan Complete");
        if (mScanResults.isEmpty()) {
            showMessage("No BLE Devices found.");
            return;
        }
        for (String deviceAddress : mScanResults.keySet()) {
            Log.d(TAG, "Found device: " + deviceAddress);
        }
    }

    /**
     * Fills mBluetoothAdapter, which is null on hardware with no Bluetooth and is then rejected by
     * hasPermissions; the return value only reports whether the BLE feature exists.
     */
    private boolean InitializeBLEParameter() {
        if (mContext == null)
            return false;
        final BluetoothManager mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Sends message 6 with a "Connecting" toast, restarts the 45 s failure timer and opens the
     * link on a background task; a null device only sends message 7.
     */
    public void connectToDevice(BluetoothDevice device) {

        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "connectToDevice");
        Log.i("BLEConnectionService", "connectToDevice");
        if (device != null) {
            String deviceName = device.getName();
            Message msg = mHandler.obtainMessage(6);
            Bundle bundle = new Bundle();
            bundle.putString("toast", "Connecting " + deviceName + " ...");
            msg.setData(bundle);
            mHandler.sendMessage(msg);
            // The timer is cancelled before it is replaced, so a timer left over from an earlier
            // attempt cannot fire a false failure.
            cancelTimer();
            prepareTimer();
            startTimer();
            objAsync = new BluetoothReadWriteTask();
            objAsync.execute(device);

        } else {
            Message msg = mHandler.obtainMessage(7);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Every toast is preceded by a bare message 7, then sent as message 5 with the text under the
     * "toast" key.
     */
    public void showMessage(String s) {
        Message msg = mHandler.obtainMessage(7);
        mHandler.sendMessage(msg);
        msg = mHandler.obtainMessage(5);
        Bundle bundle = new Bundle();
        bundle.putString("toast", s);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }


    /**
     * Reached from STATE_DISCONNECTED; it always toasts and overwrites the saved MACAddress
     * preference, but it only closes the link and sends message 8 in BLE mode with a live mGatt.
     */
    private void connectionFailed() {
        // Send a failure message back to the Activity
        showMessage("Device connection was lost");
        SharedPreferences sharedPref = mContext.getSharedPreferences("MyBluetoothPreferences", 0);
        SharedPreferences.Editor spedit = sharedPref.edit();
        spedit.putString("MACAddress", "00:00:00:00:00:00");
        spedit.commit();

        if (PADControllerActivity.connectionMode == AppConsts.BLE && mGatt != null) {
            disconnectGattServer();
            Message msg = mHandler.obtainMessage(8);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Clearing mGatt and mWriteCharacteristic, together with bIsConnected being false, makes a
     * later SendData return -1 without writing.
     */
    public void disconnectGattServer() {

        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Inside  disconnectDevice : BLEConnectionService - disconnectDevice ");
        Log.i("BLEConnectionService", "disconnectDevice");
        if (mGatt == null) return;
        bIsConnected = false;
        mGatt.disconnect();
        mGatt.close();
        mWriteCharacteristic = null;
        mGatt = null;
    }

    public interface IBLEScanCallBack {
        void onDeviceScan(BluetoothDevice device);
    }

    /**
     * The background step only opens the connection; every later step runs in the GATT callbacks
     * below.
     */
    private class BluetoothReadWriteTask extends AsyncTask<BluetoothDevice, Void, Void> {

        private BluetoothGattCallback gattClientCallback = new BluetoothGattCallback() {

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Inside  onConnectionStateChange : Status %d", status);
                Log.i("onConnectionStateChange", "Status: " + status);
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Inside  onConnectionStateChange : gattCallback -STATE_CONNECTED ");
                        Log.i("gattCallback", "STATE_CONNECTED");
                        bIsConnected = true;
                        // A 500-byte MTU is requested before discovery; services are discovered
                        // only after onMtuChanged reports success.
                        boolean bRet = mGatt.requestMtu(500);
                        Log.i("gattCallback", "MTU Success : " + bRet);
                        break;

                    case BluetoothProfile.STATE_DISCONNECTED:
                        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Inside  onConnectionStateChange : gattCallback -STATE_DISCONNECTED ");
                        Log.e("gattCallback", "STATE_DISCONNECTED");
                        bIsConnected = false;
                        connectionFailed();
                        break;
                    default:
                        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Inside  onConnectionStateChange : gattCallback -STATE_OTHER ");
                }

            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                Log.i("BLEConnectionService", "onServicesDiscovered");
                CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Inside  onServicesDiscovered : BLEConnectionService - onServicesDiscovered ");
                // On failure it returns quietly, and the 45 s timer later reports the connection
                // as failed.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Inside  onServicesDiscovered : BLEConnectionService -onServicesDiscovered ");
                    return;
                }
                BluetoothGattService service = gatt.getService(SERVICE_UUID);
                List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                for (BluetoothGattCharacteristic characteristic : characteristics) {
                    // abf2 is the read characteristic, which gets indications enabled; abf1 is the
                    // write characteristic, which is kept for SendData.
                    if (characteristic.getUuid().toString().equalsIgnoreCase("0000abf2-0000-1000-8000-00805f9b34fb")) {
                        boolean Callbacktag = mGatt.setCharacteristicNotification(characteristic, true);
                        final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID);
                        // Indications from the peer arrive in onCharacteristicChanged; the write
                        // completes in onDescriptorWrite.
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        boolean statuss = mGatt.writeDescriptor(descriptor);
                        m_ReadDescriptor = descriptor;
                        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "writeDescriptor " + statuss);
                        Log.i("BLEConnectionService", "writeDescriptor " + statuss);

                        // A rejected descriptor write marks the link down and toasts, but it
                        // leaves mGatt open.
                        if (statuss == true) {
                        } else {
                            bIsConnected = false;
                            showMessage("Device connection was lost");
                        }

                        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Inside  onServicesDiscovered : BLEConnectionService -writeDescriptor: %d", statuss ? 1 : 0);
                    } else if (characteristic.getUuid().toString().equalsIgnoreCase("0000abf1-0000-1000-8000-00805f9b34fb")) {
                        // WRITE_TYPE_DEFAULT asks the peer to acknowledge each write, and that
                        // acknowledgement arrives in onCharacteristicWrite.
                        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                        gatt.setCharacteristicNotification(characteristic, true);
                        mWriteCharacteristic = characteristic;
                    }
                }

            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "onDescriptorWrite");
                Log.i("BLEConnectionService", "onDescriptorWrite");
                cancelTimer();
                showMessage("Device connected successfully");

            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Inside  onCharacteristicRead : BLEConnectionService - onCharacteristicRead %d", status);

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    final byte[] data = characteristic.getValue();
                    if (data != null && data.length > 0) {
                        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Read successfully : " + BytesUtil.bytes2HexString(data));
                        Log.i("BLEConnectionService", "Read successfully : " + BytesUtil.bytes2HexString(data));

                    }
                } else {
                    CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Read failed");
                    Log.i("BLEConnectionService", "Read failed");
                }

            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Inside  onCharacteristicWrite : BLEConnectionService - onCharacteristicWrite %d", status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Inside  onCharacteristicChanged : BLEConnectionService - onCharacteristicChanged");
                Log.i("BLEConnectionService", "onCharacteristicChanged");
                if (characteristic == null) {
                    CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Inside  onCharacteristicChanged : BLEConnectionService -  onCharacteristicChanged null");
                    mGatt.disconnect();
                    return;
                }

                if (IsTimeout(characteristic.getValue()) && iCurrentRetryCount < 3) {
                    CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Inside  onCharacteristicChanged : BLEConnectionService -  onCharacteristicChanged Timeout Occurred");
                    iCurrentRetryCount++;
                    onTimeoutReWrite();
                } else {
                    CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Inside  onCharacteristicChanged : BLEConnectionService -  onCharacteristicChanged Response Received");
                    byte[] data = characteristic.getValue();
                    // Creates the buffer lazily in case data arrives before any SendData has
                    // cleared it.
                    if (readBuffer == null)
                        clearReadData();
                    // Appends at readLength; the total bytes between clears must stay within the
                    // 101000-byte buffer, or arraycopy throws.
                    System.arraycopy(data, 0, readBuffer, readLength, data.length);
                    readLength += data.length;
                    CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "onCharacteristicChanged Read Data : " + BytesUtil.bytes2HexString(data));
                    Log.i("BLEConnectionService", "onCharacteristicChanged Read Data : " + BytesUtil.bytes2HexString(data));
                }
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "MAIN GATT CALL BACK : MTU SIZE UPDATE FAILED");
                    Log.e("MAIN GATT CALL BACK : ", "MTU SIZE UPDATE FAILED");
                    mGatt.disconnect();
                    return;
                }


                CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "MAIN GATT CALL BACK : MTU SIZE UPDATED SUCCESSFULLY");
                boolean bRet = mGatt.discoverServices();
                CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "bRet: " + bRet);
                Log.i("gatt.discoverServices ", "bRet: " + bRet);

            }


        };

        @Override
        protected Void doInBackground(BluetoothDevice... args) {

            Log.i("BLEConnectionService", "pre connectToDevice");
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Inside  doInBackground : BLEConnectionService - pre connectToDevice ");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mGatt = args[0].connectGatt(mContext, false, gattClientCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                mGatt = args[0].connectGatt(mContext, false, gattClientCallback);
            }
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Inside  doInBackground : BLEConnectionService - post connectToDevice ");
            Log.i("BLEConnectionService", "post connectToDevice");
            return null;
        }

        /**
         * Examples: a 6-byte frame with byte 4 equal to 0x98 gives true, any frame of 5 bytes or
         * fewer or a null frame gives true, and a 6-byte frame with any other byte 4 gives false.
         */
        private boolean IsTimeout(byte[] data) {
            if (data != null && data.length > 5) {
                if (data[4] == (byte) 0x98)
                    return true;
            } else {
                return true;
            }
            return false;
        }

        /**
         * Rewrites the saved descriptor, which still holds ENABLE_INDICATION_VALUE, asking the
         * peer for its reply again.
         */
        private void onTimeoutReWrite() {

            boolean statuss = mGatt.writeDescriptor(m_ReadDescriptor);
            Log.i("BLEConnectionService", "writeDescriptor " + statuss);
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Inside  onServicesDiscovered : BLEConnectionService -riteDescriptor: %d", statuss ? 1 : 0);
        }


        /**
         * Re-requests the MTU; onMtuChanged then rediscovers services and rewrites the descriptor
         * on the existing link.
         */
        private void SendReceive() {

            boolean statuss = mGatt.requestMtu(500);
            Log.i("BLEConnectionService", "writeDescriptor " + statuss);
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Inside  onServicesDiscovered : BLEConnectionService -riteDescriptor: %d", statuss ? 1 : 0);
        }

    }


    /**
     * Returns -1 when disconnected; when the link has no write characteristic yet, it returns
     * length without sending anything. bData must hold at least length bytes.
     */
    public int SendData(int length, byte[] bData) {

        Log.i("BLEConnectionService", "SendData");
        if (bIsConnected == false)
            return -1;

        if (mGatt == null || mWriteCharacteristic == null)
            return length;

        byte[] data = new byte[length];
        // The read buffer is cleared before the write so that ReadData only counts bytes that
        // arrive in reply to this frame.
        clearReadData();
        System.arraycopy(bData, 0, data, 0, length);
        mWriteCharacteristic.setValue(data);
        boolean bRet = mGatt.writeCharacteristic(mWriteCharacteristic);

        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "SendData success:" + bRet + " Data : " + BytesUtil.bytes2HexString(data));
        Log.i("BLEConnectionService", "SendData success:" + bRet + " Data : " + BytesUtil.bytes2HexString(data));
        // Returns length whatever writeCharacteristic reported; the result is only logged.
        return length;
    }

    /**
     * Polls every 10 ms for up to timeout*10 ticks, so the timeout is in 100 ms units. Example:
     * start 0, length 10 and timeout 30 wait up to about 3 s, then copy bytes 0 to 9 into buff. A
     * timeout of 0 returns 0 at once.
     */
    public int ReadData(byte[] buff, int start, int length, long timeout) {
        long tick = 0;
        try {
            while (tick < timeout * 10 && readLength < (start + length)) {
                Thread.sleep(10);
                tick++;
            }
            // Reaching the tick limit returns 0 even if the bytes arrived during the final sleep.
            if (tick == timeout * 10)
                return 0;
            if (readLength >= (start + length)) {
                PADLogger.v("BluetoothConnection", "readLength more than start and length.");
                // Copies from readBuffer at start into buff at the same offset start, not at 0.
                System.arraycopy(readBuffer, start, buff, start, length);
            } else
                length = 0;

            return length;

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Allocates a fresh 101000-byte buffer instead of zeroing the old one.
     */
    public void clearReadData() {
        readLength = 0;
        readBuffer = new byte[101000];
    }

    public void prepareTimer() {
        // Runs 45 s; onFinish marks the link down and toasts a failure unless onDescriptorWrite
        // cancels it first. The 1 s ticks do nothing.
        m_countDownTimer = new CountDownTimer(45000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                bIsConnected = false;
                showMessage("Device connection failed!");

            }
        };
    }

    public void startTimer() {
        if (m_countDownTimer != null) {
            m_countDownTimer.start();
        }
    }

    public void cancelTimer() {
        if (m_countDownTimer != null) {
            m_countDownTimer.cancel();
        }
    }
}
