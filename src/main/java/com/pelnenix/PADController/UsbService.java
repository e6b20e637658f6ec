package com.pelnenix.PADController;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.Handler;
import android.os.Build;
import android.os.IBinder;

/* USB link to the terminal (its bulk endpoints), started and bound by PADControllerActivity. */
public class UsbService extends Service {
    static final String ACTION_USB_PERMISSION = "com.plutus.usbservice.USB_PERMISSION";
    public static boolean SERVICE_CONNECTED = false;

    private final IBinder binder = new UsbBinder();
    private final LinkBuffer buffer = new LinkBuffer();
    private UsbManager usbManager;
    private UsbDeviceConnection connection;
    private UsbEndpoint epIn, epOut;
    private Handler mHandler;

    public class UsbBinder extends Binder {
        public UsbService getService() {
            return UsbService.this;
        }
    }

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (ACTION_USB_PERMISSION.equals(intent.getAction())) {
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) open(device);
                else sendBroadcast(new Intent(AppConsts.ACTION_USB_PERMISSION_NOT_GRANTED));
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                findDevice();
            } else {
                stop();
                sendBroadcast(new Intent(AppConsts.ACTION_USB_DISCONNECTED));
            }
        }
    };

    @Override
    public void onCreate() {
        SERVICE_CONNECTED = true;
        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(usbReceiver, filter);
        findDevice();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        SERVICE_CONNECTED = false;
        unregisterReceiver(usbReceiver);
        stop();
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    private void findDevice() {
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (usbManager.hasPermission(device)) {
                open(device);
            } else {
                usbManager.requestPermission(device, PendingIntent.getBroadcast(this, 0,
                        new Intent(ACTION_USB_PERMISSION).setPackage(getPackageName()), PendingIntent.FLAG_MUTABLE));
            }
            return;
        }
        sendBroadcast(new Intent(AppConsts.ACTION_NO_USB));
    }

    private synchronized void open(UsbDevice device) {
        UsbInterface intf = device.getInterfaceCount() > 0 ? device.getInterface(0) : null;
        for (int i = 0; intf != null && i < intf.getEndpointCount(); i++) {
            UsbEndpoint ep = intf.getEndpoint(i);
            if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
            if (ep.getDirection() == UsbConstants.USB_DIR_IN) epIn = ep;
            else epOut = ep;
        }
        connection = epIn == null || epOut == null ? null : usbManager.openDevice(device);
        if (connection == null || !connection.claimInterface(intf, true)) {
            sendBroadcast(new Intent(AppConsts.ACTION_USB_NOT_SUPPORTED));
            return;
        }
        UsbDeviceConnection conn = connection;
        new Thread(() -> {
            byte[] tmp = new byte[epIn.getMaxPacketSize()];
            while (conn == connection) {
                int n = conn.bulkTransfer(epIn, tmp, tmp.length, 100);
                if (n > 0) buffer.append(tmp, n);
            }
        }).start();
        sendBroadcast(new Intent(AppConsts.ACTION_USB_PERMISSION_GRANTED));
    }

    public synchronized void stop() {
        if (connection != null) connection.close();
        connection = null;
    }

    public void clearReadData() {
        buffer.clear();
    }

    public int write(int length, byte[] buf) {
        UsbDeviceConnection conn = connection;
        if (conn == null) return -1;
        buffer.clear();
        return conn.bulkTransfer(epOut, buf, length, 5000);
    }

    public int ReadData(byte[] buf, int start, int length, long timeout) {
        return connection == null ? -1 : buffer.read(buf, start, length, timeout);
    }
}
