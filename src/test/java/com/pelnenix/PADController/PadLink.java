package com.pelnenix.PADController;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.pelnenix.PADController.stubs.PadTerminal;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/* Starts the PAD controller in Bluetooth mode, linked to the terminal stand-in, with its service (TCP 8082). */
public abstract class PadLink {
    static final String MAC = "00:11:22:33:44:55";
    Application app;
    BluetoothDevice device;
    PADControllerActivity activity;
    PadTerminal terminal;
    BluetoothSocket socket;

    @Before
    public void reset() {
        PADControllerActivity.bExitApplicationFlag = false;
        PADControllerActivity.connectionMode = -1;
        PADControllerActivity.mConnectionService = null;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName("PAD Terminal");
        try {
            socket = device.createRfcommSocketToServiceRecord(BluetoothConnectionService.SPP_UUID);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    void start(int mode) throws Exception {
        app.getSharedPreferences("MyBluetoothPreferences", 0).edit().putInt("ConnectionMode", mode).putString("MACAddress", MAC).commit();
        BluetoothConnectionService link = Robolectric.setupService(BluetoothConnectionService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothConnectionService.class), link.onBind(null));
        if (mode == 1) { // the terminal is on the USB cable (PadUsbCable)
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UsbService.class), Robolectric.setupService(UsbService.class).onBind(null));
        }
        activity = Robolectric.setupActivity(PADControllerActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        launched();
        if (terminal == null) terminal = new PadTerminal(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
        terminal.start();
        for (int i = 0; i < 100 && mode == 2 && link.getState() != BluetoothConnectionService.STATE_CONNECTED; i++) Thread.sleep(100);
        Intent service = shadowOf(app).getNextStartedService();
        PADControllerService pad = Robolectric.buildService(PADControllerService.class, service).create().startCommand(0, 1).get();
        for (int i = 0; i < 100 && (pad.lPADProcessWorkFlow == null || pad.lPADProcessWorkFlow.m_TcpIpThreadHandler == null); i++) {
            Thread.sleep(100); // the service joins the server and the workflow after 2 s
        }
    }

    void launched() {
    }

    @After
    public void stop() throws Exception {
        PADControllerActivity.setStopping();
        if (terminal != null) terminal.close();
        if (PADControllerActivity.usbService != null) PADControllerActivity.usbService.stop(); // its reader thread ends
        Thread.sleep(1000); // the workflow's loop ends
        for (int i = 0; i < 100; i++) { // the server lets port 8082 go
            try (java.net.ServerSocket free = new java.net.ServerSocket()) {
                free.setReuseAddress(true);
                free.bind(new java.net.InetSocketAddress(8082));
                break;
            } catch (java.io.IOException busy) {
                Thread.sleep(100);
            }
        }
        PADControllerActivity.bExitApplicationFlag = false;
    }
}
