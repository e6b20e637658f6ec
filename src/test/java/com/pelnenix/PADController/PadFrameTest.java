package com.pelnenix.PADController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

import com.pelnenix.PADController.stubs.PadTerminal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.UUID;

/* Frame rule: a terminal frame split over several BLE notifications is read whole. */
@RunWith(RobolectricTestRunner.class)
public class PadFrameTest extends PadLink {

    @Test
    public void frameSplitOverBleNotificationsIsReadWhole() throws Exception {
        activity = Robolectric.setupActivity(PADControllerActivity.class);
        PADControllerActivity.connectionMode = 3;
        BluetoothDevice pad = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:01");
        BLEConnectionService.getInstance(activity.mHandler).connectToDevice(pad);
        for (int i = 0; i < 50 && shadowOf(pad).getBluetoothGatts().isEmpty(); i++) Thread.sleep(100);
        BluetoothGatt gatt = shadowOf(pad).getBluetoothGatts().get(0);
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);

        byte[] frame = new PadTerminal(null, null).frame(0xA2, "1234567890ABCDEFGHIJ".getBytes(), true);
        BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(UUID.fromString("0000abf2-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_INDICATE, BluetoothGattCharacteristic.PERMISSION_READ);
        read.setValue(Arrays.copyOfRange(frame, 0, 8));
        callback.onCharacteristicChanged(gatt, read);
        read.setValue(Arrays.copyOfRange(frame, 8, frame.length));
        callback.onCharacteristicChanged(gatt, read);

        char[] got = new char[frame.length];
        assertEquals(frame.length, new PADMessageHandler().ReadData(got, 10));
        for (int i = 0; i < frame.length; i++) assertEquals((byte) got[i], frame[i]);
        BLEConnectionService.getInstance().disconnectGattServer();
    }
}
