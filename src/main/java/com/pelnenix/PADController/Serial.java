/*
 * Uses gnu.io to list ports and to open a named port at a given baud rate with 8 data bits, 1 stop
 * bit, no parity and no flow control. Before opening, connect checks file access on the device
 * node, raising it when needed, so a device that stays inaccessible ends in a SecurityException
 * before the port is looked up. Two nested helpers bridge streams: one prints incoming text to
 * standard output on each serial event, and the other copies standard input to the port.
 */
package com.pelnenix.PADController;

import android.util.Log;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.PortUnreachableException;
import java.util.ArrayList;
import java.util.Enumeration;

public class Serial {

	static java.util.logging.Logger logger = java.util.logging.Logger.getLogger(Serial.class.getName());

	/**
	 * Device file that checkPermission inspects; connect overwrites it with the port name before
	 * checking.
	 */
	private String permissionPath = "/dev/ttyS1";

	/** A class that handles reading from the COM port and printing output. */
    public static class SerialReader implements SerialPortEventListener {
        private InputStream in;
        private byte[] buffer = new byte[1024];

        public SerialReader(InputStream in) {
            this.in = in;
        }

        /**
         * Reads up to 1024 bytes per event and stops at a newline or end of stream. The newline is
         * dropped and the rest is printed as one string. An I/O error ends the whole process with
         * status -1.
         */
        public void serialEvent(SerialPortEvent arg0) {
            int data;

            try {
                int len = 0;
                while (len < buffer.length && (data = in.read()) > -1) {
                    if (data == '\n') {
                        break;
                    }
                    buffer[len++] = (byte) data;
                }
                System.out.print(new String(buffer, 0, len));
            } catch (IOException e) {
                e.printStackTrace();
                System.exit(-1);
            }
        }
    }

    /** A class that copies standard input to the COM port. */
    public static class SerialWriter implements Runnable {
        OutputStream out;

        public SerialWriter(OutputStream out) {
            this.out = out;
        }

        /**
         * Forwards standard input byte by byte until read returns -1 at end of input; an I/O error
         * ends the process.
         */
        public void run() {
            try {
                int c = 0;

                while ((c = System.in.read()) > -1) {
                    this.out.write(c);
                }
            } catch (IOException e) {
                e.printStackTrace();
                System.exit(-1);
            }
        }
    }

    //list the serial ports
    public static ArrayList<String> SerialPorts() {
        // Collects the names of serial-type ports, plus /dev/ttyUSB0 when its type is neither
        // serial nor parallel. Parallel and other ports are only logged, and every port name is
        // also printed to standard output.
        ArrayList<String> list = new ArrayList<String>();
        CommPortIdentifier portId;

        Enumeration en = CommPortIdentifier.getPortIdentifiers();
        while (en.hasMoreElements()) {
            portId = (CommPortIdentifier) en.nextElement();
		    System.out.print("Port " + portId.getName() + " ");
		    if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
			    AppConsts.LOGGER.debug("is a Serial Port: " + portId);
			    list.add(portId.getName());
		    }
		    else if (portId.getPortType() == CommPortIdentifier.PORT_PARALLEL) {
			    AppConsts.LOGGER.debug("is a Parallel Port: " + portId);
		    }
		    else if (portId.getName().equalsIgnoreCase("/dev/ttyUSB0")) {
			    AppConsts.LOGGER.debug("hard coded /dev/ttyUSB0");
			    list.add(portId.getName());
		    }
		    else{
			    AppConsts.LOGGER.debug("is an Unknown Port: " + portId);
            }
        }
	    return list;
    }

    //connect to the serial port
    gnu.io.SerialPort connect(String portName, int baudRate) throws PortInUseException,PortUnreachableException, Exception {
        // This must come before checkPermission, which reads the field to find the device file.
        permissionPath = portName;
        checkPermission();

	    CommPortIdentifier portId = null;
	    try {
		    portId = CommPortIdentifier.getPortIdentifier(portName);
	    } catch (NoSuchPortException e) {
		    e.printStackTrace();
		    // An unknown port name returns null instead of throwing.
		    return null;
	    }

	    // A port owned by another user returns null without trying to open it.
	    if (portId.isCurrentlyOwned()) {
		    AppConsts.LOGGER.info("portIdentifier CurrentlyOwned");
		    return null;
        }
        else {
            // Waits up to 2000 ms to gain ownership, under this class's name; a port that opens
            // but is not a serial port leads to a null result.
            CommPort commPort = portId.open(this.getClass().getName(), 2000);

            if (commPort instanceof gnu.io.SerialPort) {
                gnu.io.SerialPort serialPort = (gnu.io.SerialPort) commPort;
                serialPort.setSerialPortParams(baudRate, gnu.io.SerialPort.DATABITS_8, gnu.io.SerialPort.STOPBITS_1, gnu.io.SerialPort.PARITY_NONE);
                serialPort.setFlowControlMode(gnu.io.SerialPort.FLOWCONTROL_NONE);
                return serialPort;
	        }
        }
        return null;
    }

    /**
     * Acts only when the device file is not both readable and writable: it runs a chmod on the
     * path through su, then checks again. A non-zero exit or still-missing access throws. Every
     * exception here, including that one, is logged and replaced by a new SecurityException
     * without a message.
     */
    private void checkPermission() {
        try {
            File device = new File(permissionPath);

            if (!device.canRead() || !device.canWrite()) {

                Process su;
                su = Runtime.getRuntime().exec("/system/bin/su");
                String cmd = "chmod 777 " + device.getAbsolutePath() + "\n"
                        + "exit\n";
                OutputStream suOut = su.getOutputStream();
                suOut.write(cmd.getBytes());
                suOut.close();
                if (su.waitFor() != 0 || !device.canRead()
                        || !device.canWrite()) {
                    throw new SecurityException();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("checkPermission", String.valueOf(e.getMessage()));
            throw new SecurityException();
        }

    }
}
