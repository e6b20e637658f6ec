package com.pelnenix.PADController;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.pelnenix.PADController.Logger.CLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/* Classic Bluetooth (RFCOMM, serial port profile) link to the terminal, bound by PADControllerActivity. */
public class BluetoothConnectionService extends Service {
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final int STATE_NONE = 0, STATE_LISTEN = 1, STATE_CONNECTING = 2, STATE_CONNECTED = 3;

    private final IBinder binder = new LocalBinder();
    private final LinkBuffer buffer = new LinkBuffer();
    private Handler mHandler;
    private int mState = STATE_NONE;
    private BluetoothSocket mSocket;
    private OutputStream mOut;
    private int mAttempt;

    public class LocalBinder extends Binder {
        public BluetoothConnectionService getService(Handler handler) {
            mHandler = handler;
            return BluetoothConnectionService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private synchronized void setState(int state) {
        mState = state;
        if (mHandler != null) mHandler.obtainMessage(PADControllerActivity.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return mState;
    }

    private void send(int what, String key, String value) {
        if (mHandler == null) return;
        Message msg = mHandler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    public synchronized void start() {
        close();
        setState(STATE_LISTEN);
    }

    public synchronized void connect(BluetoothDevice device, boolean secure) {
        close();
        setState(STATE_CONNECTING);
        if (mHandler != null) mHandler.sendEmptyMessage(PADControllerActivity.MESSAGE_SHOW_CONNECTING_DIALOG);
        final int attempt = mAttempt;
        new Thread(() -> {
            try {
                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                BluetoothSocket socket = secure ? device.createRfcommSocketToServiceRecord(SPP_UUID)
                        : device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                socket.connect();
                synchronized (BluetoothConnectionService.this) {
                    if (attempt == mAttempt) connected(socket, device);
                    else socket.close();
                }
            } catch (IOException e) {
                CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Bluetooth connect failed " + e);
                synchronized (BluetoothConnectionService.this) {
                    if (attempt == mAttempt) {
                        setState(STATE_NONE);
                        send(PADControllerActivity.MESSAGE_TOAST, PADControllerActivity.TOAST, "Unable to connect device");
                    }
                }
            }
            if (mHandler != null) mHandler.sendEmptyMessage(PADControllerActivity.MESSAGE_DISMISS_CONNECTING_DIALOG);
        }).start();
    }

    private void connected(BluetoothSocket socket, BluetoothDevice device) throws IOException {
        InputStream in = socket.getInputStream();
        synchronized (this) {
            mSocket = socket;
            mOut = socket.getOutputStream();
        }
        buffer.clear();
        setState(STATE_CONNECTED);
        send(PADControllerActivity.MESSAGE_DEVICE_NAME, PADControllerActivity.DEVICE_NAME, device.getName());
        new Thread(() -> {
            byte[] tmp = new byte[100 * 1010];
            try {
                for (int n; (n = in.read(tmp)) >= 0; ) buffer.append(tmp, n);
            } catch (IOException e) {
                CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Bluetooth read ended " + e);
            }
            if (socket == mSocket) {
                setState(STATE_NONE);
                send(PADControllerActivity.MESSAGE_TOAST, PADControllerActivity.TOAST, "Device connection was lost");
            }
        }).start();
    }

    private synchronized void close() {
        BluetoothSocket socket = mSocket;
        mAttempt++;
        mSocket = null;
        mOut = null;
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
    }

    public synchronized void stop() {
        close();
        setState(STATE_NONE);
    }

    public void clearReadData() {
        buffer.clear();
    }

    public int SendData(int length, byte[] buf) {
        OutputStream out;
        synchronized (this) {
            if (mState != STATE_CONNECTED) return -1;
            out = mOut;
        }
        buffer.clear();
        try {
            out.write(buf, 0, length);
            out.flush();
        } catch (IOException e) {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Exception during write" + e);
            return -1;
        }
        return length;
    }

    public int ReadData(byte[] buf, int start, int length, long timeout) {
        if (getState() != STATE_CONNECTED) return -1;
        return buffer.read(buf, start, length, timeout);
    }
}
