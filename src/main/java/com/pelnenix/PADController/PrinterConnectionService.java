/*
 * Keeps a serial link to a printer over RXTX and moves bytes through it. connect() starts a
 * ConnectThread that opens the port. On success it calls connected(), which starts a
 * ConnectedThread that owns the streams. Open or I/O failures in those threads and in writes go to
 * connectionLost(), which waits five seconds and reconnects unless stop() has set STATE_NONE.
 * Incoming bytes collect in the shared readBuffer/readLength pair; the reader thread appends to it
 * only while a ReadData() caller is waiting, and each SendData() that writes empties it, so a
 * reply is read from offset 0 after its command is sent.
 */
package com.pelnenix.PADController;

import com.pelnenix.PADController.Logger.CLogger;

import gnu.io.PortInUseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.PortUnreachableException;

public class PrinterConnectionService {


    /**
     * Values of the ASCII STX, ETX, ACK and NAK control codes.
     */
    static final byte STX = 0x02;
    static final byte ETX = 0x03;
    static final byte ACK_BYTE = 0x06;
    static final byte NAK_BYTE = 0x15;

    public static final int READ_TIMEOUT = 6000;

    byte[]	sendBuffer, respBuf;
    int		numRetries = 0;
    int		m_frameLength = 0;
    int		respLength = 0;
    /**
     * Raised only while ConnectedThread.cancel() runs; the reader loop in run() exits when it sees
     * it.
     */
    boolean bDisconnectCalled = false;
    public boolean secureCheck = true;
    public boolean bMutex = false;
    String COMMPort = "";
    int baudRate = 115200;

    /**
     * Stores the port and rate that connectionLost() reconnects with; connect() takes its own
     * arguments and does not update these fields, and the 101000-byte buffer matches the capacity
     * that run() enforces.
     */
    public PrinterConnectionService(String commPort, int rate){
        COMMPort = commPort;
        baudRate = rate;
        readBuffer = new byte[101000];
        readLength = 0;
    }



    /**
     * Assigned by ConnectThread.OpenSession() and captured by ConnectedThread when it is
     * constructed; both closeSession() methods close them.
     */
    gnu.io.SerialPort port;
    OutputStream	out;
    InputStream in;

    static final int ACK_TIMEOUT		= 30000;
    static final int RESPONSE_TIMEOUT 	= 50000;

    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;

    public Object SharedObjForWaitNotify;


// Constants that indicate the current connection state
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;     // now initiating an outgoing connection
    public static final int STATE_CONNECTED = 3;

    /**
     * Moves to CONNECTING in connect() and to CONNECTED in connected(), and back to NONE only in
     * stop(); connectionLost() reads it to decide whether to reconnect.
     */
    private int mState = STATE_NONE;

    /**
     * Set the current state of the connection
     * @param state  An integer defining the current localConnectionState
     */
    private synchronized void setState(int state) {
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "setState() " + mState + " -> " + state);
        mState = state;
    }

    /**
     * Return the current connection state.
     * @return the current localConnectionState
     */
    public synchronized int getState() {
        return mState;
    }

    /**
     * Start the ConnectThread to open the serial port.
     */
    public synchronized void connect(String commPort, int baud) {

        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Serial Connect CommPort: " + commPort + " Baud Rate: "+baud);

        // Cancel any thread attempting to make a connection
        if (mState == STATE_CONNECTING) {
            // ConnectThread.cancel() closes any port that thread has already opened.
            if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
        }

        // Cancel any thread currently running a connection
        if (mConnectedThread != null)
        {
            mConnectedThread.cancel(); mConnectedThread = null;
        }

        // Start the mConnectThread to connect to the given port
        mConnectThread = new ConnectThread(commPort, baud);
        mConnectThread.start();
        // State is set after start(), but the new thread's connected() call is synchronized on
        // this object and waits until connect() returns, so CONNECTED ends up as the final state.
        setState(STATE_CONNECTING);
    }

    /**
     * Start the ConnectedThread to begin managing the serial connection
     */
    public synchronized void connected() {

        // Cancel the thread that completed the connection
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }

        // Cancel any thread currently running a connection
        if (mConnectedThread != null)
        {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }

        // Start the thread to manage the connection and perform transmissions
        mConnectedThread = new ConnectedThread();
        mConnectedThread.start();

        setState(STATE_CONNECTED);
    }


    /**
     * To stop this class from accepting incoming data.
     * Stop all threads
     */
    public synchronized void stop() {

        AppConsts.LOGGER.debug("stop");
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }

        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }

        // STATE_NONE is what stops a pending connectionLost() from reopening the port.
        setState(STATE_NONE);
    }

    /**
     * Returns -1 unless connected, otherwise ConnectedThread.write(): len on success, -1 after an
     * I/O error.
     */
    public int SendData(int len, byte[] b) {
        ConnectedThread tempConnectedThread;
        // Synchronize a copy of the ConnectedThread
        synchronized (this) {
            if (mState != STATE_CONNECTED)
                return -1;
            tempConnectedThread = mConnectedThread;
        }
        // Perform the write unsynchronized
        return tempConnectedThread.write(len,b);
    }

    /**
     * Waits until the buffer holds at least startPos+len bytes and copies that slice into inpBuf
     * at the same offset. timeOut counts 100 ms polls, so 30 waits about 3 s. Returns len on
     * success, 0 on timeout, -1 if not connected or on an exception.
     */
    public int ReadData(byte[] inpBuf, int startPos, int len, long timeOut) {

        ConnectedThread tempConnectedThread;
        // Synchronize a copy of the ConnectedThread
        synchronized (this) {
            if (mState != STATE_CONNECTED) {
                return -1;
            }
            tempConnectedThread = mConnectedThread;
        }

        // Perform the read unsynchronized
        int numOfBytesRead = tempConnectedThread.read(inpBuf, startPos, len, timeOut);
        return numOfBytesRead;

    }

    /**
     * Drops all buffered reply bytes so the next ReadData() counts from offset 0.
     */
    public void clearReadData()
    {
        AppConsts.LOGGER.debug("Read Data Cleared.");
        readLength = 0;
        readBuffer = new byte[101000];
    }

    /**
     * isReadBufferData works as a request flag: read() sets it on each poll, and run() performs
     * one stream read per request and then clears it.
     */
    private class ConnectedThread extends Thread {

       boolean isReadBufferData = false;
       private volatile boolean mCancelled = false;


        /**
         * Captured once at construction, so connected() must run after OpenSession() assigns in
         * and out.
         */
        public InputStream mmInStream = in;
        public final OutputStream  mmOutStream = out;

        /**
         * Shadows the outer field of the same name; this lock guards readBuffer and readLength
         * between run() and read().
         */
        public Object SharedObjForWaitNotify = new Object();
        public Object SharedObjForBufferRead = new Object();

        public ConnectedThread() {

            isReadBufferData = false;
        }

        @Override
        public void run() {

            try {
                readBuffer = new byte[101000];
                readLength = 0;

                int bytesRead = 0;
                while(true)
                {
                    boolean isBufferRead = false;

                    synchronized (SharedObjForBufferRead)
                    {
                        isBufferRead = isReadBufferData;
                    }

                    // The port is read only while a read() caller is waiting; otherwise the loop
                    // sleeps 1 ms and bytes stay in the stream.
                    if(isBufferRead)
                    {
                        tempReadBuffer = new byte[101000];
                        if (mmInStream != null)
                            bytesRead = mmInStream.read(tempReadBuffer);//Reading data
                        else
                            bytesRead = 0;
                        synchronized (SharedObjForWaitNotify)
                        {
                            // Appends only while the total stays under 101000 bytes; otherwise the
                            // buffer and the new bytes are dropped, e.g. readLength 100990 plus 20
                            // gives 101010, so readLength falls to 0.
                            if(readLength+bytesRead < 101000)
                            {
                                System.arraycopy(tempReadBuffer, 0, readBuffer, readLength, bytesRead);
                                String strBuild = AppConsts.bytesToHex(tempReadBuffer, bytesRead);
                                AppConsts.LOGGER.warn("Printer Port"+" Read: "+ (strBuild));
                                readLength = readLength + bytesRead;
                            }
                            else {
                                readBuffer = new byte[101000];
                                readLength = 0;
                            }
                        }
                        // Clears the request so the next stream read waits for read()'s next poll.
                        synchronized (SharedObjForBufferRead)
                        {
                            isReadBufferData = false;
                        }
                    }
                    else
                    {
                        Thread.sleep(1);
                    }

                    // Checked after each pass; cancel() sets both flags.
                    if(bDisconnectCalled || mCancelled)
                        break;

                }

            } catch (IOException e) {
                // cancel() closes the stream while this loop may still be running, so an
                // IOException after a cancel must not trigger a reconnect.
                if (!mCancelled)
                    connectionLost();
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public synchronized int read(byte[] b,int start,int len,long DsTimeOut) {

            int result = 0;
            long i = 0;

            try {
                // Each pass re-arms the request flag and sleeps 100 ms until readLength reaches
                // start+len; i counts passes, so DsTimeOut 50 is about 5 s.
                while(i < DsTimeOut) {
                    synchronized (SharedObjForBufferRead)
                    {
                        isReadBufferData = true;
                    }

                    if(readLength < start+len)
                    {
                        Thread.sleep(100);
                        i=i+1;
                    }
                    else
                    {
                        break;
                    }

                }

                // Equal only when every poll fell short; a DsTimeOut of 0 skips polling and
                // returns 0 at once.
                if(i==DsTimeOut)
                {
                    return 0;
                }

                synchronized (SharedObjForWaitNotify) {
                    AppConsts.LOGGER.debug("In read of class, Lock Acquired For Buffer Read.");
                    AppConsts.LOGGER.debug("Read Length."+ readLength);
                    AppConsts.LOGGER.debug("Start."+ start);
                    AppConsts.LOGGER.debug("Length."+ len);

                    // Checked again under the lock because run() may have reset the buffer after
                    // the poll loop saw enough bytes.
                    if (readLength >= start + len)
                    {
                        AppConsts.LOGGER.debug("readLength more than start and length.");
                        // Copies to the same offset start in b, so b must hold at least start+len
                        // bytes.
                        System.arraycopy(readBuffer, start, b, start, len);
                        result = len;
                    }
                    else {
                        // A reset between the poll and the lock is reported as 0, like a timeout.
                        readLength = 0;
                        result = 0;
                    }
                }

            } catch (InterruptedException ie) {
                ie.printStackTrace();
                synchronized (SharedObjForBufferRead)
                {
                    isReadBufferData = false;
                }
                return -1;
            }
            catch (Exception e) {
                e.printStackTrace();
                synchronized (SharedObjForBufferRead)
                {
                    isReadBufferData = false;
                }
                return -1;
            }

            synchronized (SharedObjForBufferRead)
            {
                isReadBufferData = false;
            }
            return result;
        }

        /**
         * Each write clears the reply buffer, so bytes received before a command are not read as
         * its reply.
         */
        public int write(int len, byte[] b) {
            try {
                if (mmOutStream != null)
                {
                    mmOutStream.write(b, 0, len);
                    readLength = 0;
                    readBuffer = new byte[101000];
                }
                // Returns len even when there is no output stream and nothing was written.
                return len;
            } catch (IOException ioe) {
                AppConsts.LOGGER.debug("Exception during write" + ioe);
                // connectionLost() sleeps 5 s on this caller's thread and may start a reconnect
                // before -1 is returned.
                connectionLost();
                return -1;
            }
        }


        /**
         * Discards unread input, closes both streams and the port, and nulls the outer fields so a
         * later OpenSession() starts from nothing.
         */
        void closeSession() {
            numRetries = 0;

            try {
                if (in != null) {
                    int skippedBytes = in.available();
                    in.skip(skippedBytes);
                    in.close();
                    AppConsts.LOGGER.debug("in closed");
                    in = null;
                }
                if (out != null) {
                    out.close();
                    AppConsts.LOGGER.debug("out closed");
                    out = null;
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            if (port != null) {
                port.close();
                AppConsts.LOGGER.debug("port closed");
                port = null;
            }
            AppConsts.LOGGER.debug("closeSession end");
        }

        /**
         * bDisconnectCalled stays raised only for the length of closeSession(); mCancelled stays
         * set so run() ends and its IOException does not reconnect.
         */
        public void cancel() {
            mCancelled = true;
            bDisconnectCalled = true;
            closeSession();
            bDisconnectCalled = false;
        }

    }


    /**
     * This class opens the serial port connection
     */
    private class ConnectThread extends Thread {
        public String commPort = "";
        public int iBaudRate = 115200;



        public ConnectThread(String port, int baud) {

            commPort = port;
            iBaudRate = baud;
        }

        public void run() {

            if(OpenSession(commPort, iBaudRate)== 0)
            {
                AppConsts.LOGGER.debug("connected");
                // Cleared under the service lock before connected(), so connected() does not
                // cancel this thread and close the port it just opened.
                synchronized (PrinterConnectionService.this) {

                    mConnectThread = null;
                }

                connected();
            }
            else
            {
                AppConsts.LOGGER.debug("Serial IO error");
                connectionLost();
            }
        }

        /**
         * Returns 0 once the port and both streams are open, 11 if the port is in use, and 3 for
         * an unreachable port or any other exception; run() treats any non-zero value as failure.
         */
        long OpenSession(String commPort, int baud)
        {
            AppConsts.LOGGER.debug("OpenSession Called");
            // Releases any port left from an earlier session before a new one is opened.
            closeSession();

            // For the four listed device paths, sets RXTX's gnu.io.rxtx.SerialPorts property to
            // that path; any other path leaves the property as it was.
            if(commPort.compareTo("/dev/ttyACM0")==0)
            {
                System.setProperty("gnu.io.rxtx.SerialPorts", "/dev/ttyACM0");
                AppConsts.LOGGER.debug("setProperty = /dev/ttyACM0");
            }
            if(commPort.compareTo("/dev/ttyACM1")==0)
            {
                System.setProperty("gnu.io.rxtx.SerialPorts", "/dev/ttyACM1");
            }
            AppConsts.LOGGER.debug("setProperty = /dev/ttyACM1");
            if(commPort.compareTo("/dev/ttyACM2")==0)
            {
                System.setProperty("gnu.io.rxtx.SerialPorts", "/dev/ttyACM2");
            }
            AppConsts.LOGGER.debug("setProperty = /dev/ttyACM2");
            if(commPort.compareTo("/dev/ttyUSB0")==0)
            {
                System.setProperty("gnu.io.rxtx.SerialPorts", "/dev/ttyUSB0");
            }
            AppConsts.LOGGER.debug("setProperty = /dev/USB0");
            AppConsts.LOGGER.debug("SetProperty Called");

            Serial Serobj = new Serial();
            AppConsts.LOGGER.debug("Serial Class instantiated");
            try {

                port = Serobj.connect(commPort, baud);
                AppConsts.LOGGER.debug("Serial Class connect(commPort)");
                in = port.getInputStream();
                AppConsts.LOGGER.debug("Serial Class getInputStream");
                out = port.getOutputStream();
                AppConsts.LOGGER.debug("Serial Class getOutputStream");
                out.flush();
                AppConsts.LOGGER.debug("Serial flush");

            } catch (PortUnreachableException pue) {
                AppConsts.LOGGER.debug("PortUnreachableException");
                pue.printStackTrace();
                return 3;
            }  catch (PortInUseException piue) {
                CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Port in use Exception");
                piue.printStackTrace();
                return (11);
            } catch (Exception e) {
                e.printStackTrace();
                return 3;
            }
            AppConsts.LOGGER.warn("Serial Port " + commPort + " connected successfully");
            return 0;
        }


        /**
         * Closes in and out but leaves those fields assigned; only port is set to null.
         */
        void closeSession() {

            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            if (port != null) {
                port.close();
                port = null;
            }
            AppConsts.LOGGER.debug("closeSession");
        }

        /**
         * Used by connect(), connected() and stop() to close whatever this thread has opened.
         */
        public void cancel() {

            closeSession();
        }
    }


    /**
     * Reply buffer that ConnectedThread.run() appends to, read() copies from, and write() and
     * clearReadData() reset; its capacity is 101000 bytes.
     */
    public  byte[] readBuffer;
    public int readLength;
    public byte[] tempReadBuffer;
    public boolean interruptByTimeOut = false;


    /**
     * Runs on whichever thread hit the failure: ConnectThread.run(), ConnectedThread.run() or a
     * caller of write().
     */
    public void connectionLost() {
        // Wait, then try to reconnect to the same port, unless stop() came meanwhile
        try {
            Thread.sleep(5000);
            // Reconnects with the port and rate given to the constructor, not those passed to the
            // last connect().
            synchronized (this) { if (mState != STATE_NONE) connect(COMMPort,baudRate); }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
