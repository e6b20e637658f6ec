package com.pelnenix.PADController.stubs;

import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.IUsbSerialReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/*
 * Stand-in for the USB cable to the PAD terminal (a device): a Robolectric shadow of
 * UsbDeviceConnection whose bulk transfers reach PadTerminal. A transfer on the OUT endpoint goes to
 * the terminal; one on the IN endpoint takes what the terminal has written, up to the buffer's
 * length, waiting at most its timeout for the first byte. A test enables it with
 * @Config(shadows = PadUsbCable.class) and attaches device() through Robolectric's UsbManager.
 */
@Implements(UsbDeviceConnection.class)
public class PadUsbCable {
    private static final LinkedBlockingQueue<Integer> fromTerminal = new LinkedBlockingQueue<>();
    private static PipedOutputStream toTerminal;

    /* The terminal at the cable's far end. */
    public static PadTerminal terminal() throws IOException {
        PipedInputStream in = new PipedInputStream(1 << 16);
        toTerminal = new PipedOutputStream(in);
        return new PadTerminal(in, new OutputStream() {
            @Override
            public void write(int b) {
                fromTerminal.add(b & 0xFF);
            }
        });
    }

    /* The terminal as a USB device: one interface with a bulk IN and a bulk OUT endpoint. */
    public static UsbDevice device() {
        UsbInterface intf = new UsbInterface(0, 0, "PAD", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        intf.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(UsbConstants.USB_DIR_IN | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(UsbConstants.USB_DIR_OUT | 2, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "PAD", 0, 50);
        config.setInterfaces(new UsbInterface[]{intf});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "PAD", "PAD Terminal", "1.0",
                new UsbConfiguration[]{config}, "PAD0001", false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        return true;
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        try {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                toTerminal.write(buffer, 0, length);
                toTerminal.flush();
                return length;
            }
            int n = 0;
            for (Integer b = fromTerminal.poll(timeout, TimeUnit.MILLISECONDS); b != null; b = n < length ? fromTerminal.poll() : null) {
                buffer[n++] = (byte) (int) b;
            }
            return n;
        } catch (IOException | InterruptedException e) {
            return -1;
        }
    }
}
