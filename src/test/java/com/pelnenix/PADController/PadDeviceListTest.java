package com.pelnenix.PADController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/* Job: the device list (paired devices and discovery for Bluetooth, a scan for BLE). */
@RunWith(RobolectricTestRunner.class)
public class PadDeviceListTest extends PadLink {

    @Test
    public void devicesAreListedAndOneIsPicked() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        app.getSharedPreferences("MyBluetoothPreferences", 0).edit().putInt("ConnectionMode", 2).commit();
        activity = Robolectric.setupActivity(PADControllerActivity.class);
        activity.findViewById(R.id.button1).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, request).setup().get();
        assertEquals("PAD Terminal\n" + MAC, ((ListView) list.findViewById(R.id.paired_devices)).getAdapter().getItem(0));

        list.findViewById(R.id.button_scan).performClick();
        assertTrue(adapter.isDiscovering());
        BluetoothDevice other = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(other).setName("PAD Counter 2");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Select a device to connect", list.getTitle().toString());
        ListView found = list.findViewById(R.id.new_devices);
        shadowOf(found).populateItems();
        shadowOf(found).performItemClick(0);
        Intent result = shadowOf(list).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("66:77:88:99:AA:BB", result.getStringExtra("device_address"));
        assertEquals("66:77:88:99:AA:BB", app.getSharedPreferences("MyBluetoothPreferences", 0).getString("MACAddress", ""));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("Application will be restarted to connect to PAD Counter 2",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dm_message)).getText().toString());

        PADControllerActivity.connectionMode = 3;
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothDevice pad = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01");
        shadowOf(pad).setName("PAD BLE");
        ScanRecord record = ScanRecord.parseFromBytes(new byte[]{8, 9, 'P', 'A', 'D', ' ', 'B', 'L', 'E', 3, 3, (byte) 0xF0, (byte) 0xAB});
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(pad, record, -50, 0));
        DeviceListActivity ble = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PAD BLE\nAA:BB:CC:DD:EE:01", ((ListView) ble.findViewById(R.id.new_devices)).getAdapter().getItem(0));
    }

    @Test
    public void tappingNoDevicesFoundPicksNothing() {
        app.getSharedPreferences("MyBluetoothPreferences", 0).edit().putInt("ConnectionMode", 2).commit();
        activity = Robolectric.setupActivity(PADControllerActivity.class);
        activity.findViewById(R.id.button1).performClick();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        list.findViewById(R.id.button_scan).performClick();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        ListView found = list.findViewById(R.id.new_devices);
        shadowOf(found).populateItems();
        assertEquals("No devices found", found.getAdapter().getItem(0));
        shadowOf(found).performItemClick(0);
        assertFalse(list.isFinishing());
        assertFalse(app.getSharedPreferences("MyBluetoothPreferences", 0).contains("MACAddress"));
    }
}
