package com.pelnenix.PADController;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.pelnenix.PADController.Logger.CLogger;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/*
 * The server a billing app connects to. A packet, both ways: function code (2 bytes), data length
 * (4 bytes), data. Function code 0x0997 (PLUTUS_BILLING_DATA_REQ) carries a CSV request, answered
 * with 0x1997 and the CSV response; codes 1, 2, 3, 7 and 8 (MSG_GET_*: card read, amount, invoice,
 * heartbeat, cash amount; data "amount,txnType") are answered as "result,data"; code 4 sends its
 * data to the terminal as a frame, code 6 prints its data; both are answered "result".
 * The answer's function code is the request's with 0x1000 added.
 */
public class TCPIpServer extends Thread implements Handler.Callback {
    private final int m_nPort;
    private final SharedPADMessage m_SharedPADMessage;
    private final Object m_objWaitNotify;
    private final ReentrantLock m_SyncLockForBluetoothLink;
    private final Object m_objCSVFinished;
    private final Handler m_Handler;
    private Handler m_PADMessageHandler;
    private ServerSocket m_ServerSocket;
    private volatile OutputStream m_ClientOut;

    public TCPIpServer(int port, SharedPADMessage sharedPADMessage, Object waitNotify, ReentrantLock syncLock,
                       Object csvFinished, PADProcessWorkFlow workFlow, Object objPADProcessWorkFlow) {
        m_nPort = port;
        m_SharedPADMessage = sharedPADMessage;
        m_objWaitNotify = waitNotify;
        m_SyncLockForBluetoothLink = syncLock;
        m_objCSVFinished = csvFinished;
        HandlerThread thread = new HandlerThread("TCPIpServerHandler");
        thread.start();
        m_Handler = new Handler(thread.getLooper(), this);
    }

    public void InitServerSocket(PADProcessWorkFlow workFlow) {
        try {
            m_ServerSocket = new ServerSocket();
            m_ServerSocket.setReuseAddress(true);
            m_ServerSocket.bind(new InetSocketAddress(m_nPort));
            m_ServerSocket.setSoTimeout(500);
        } catch (IOException e) {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Server socket failed " + e);
            m_ServerSocket = null;
        }
    }

    public Handler GetTCPIpServerThreadHandler() {
        return m_Handler;
    }

    public void SetPADMessageHandlerThreadHandler(Handler handler) {
        m_PADMessageHandler = handler;
    }

    public void Disconnect() {
        try {
            if (m_ServerSocket != null) m_ServerSocket.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == AppConsts.MSG_SEND_CSV_RESPONSE_ON_SOCKET) {
            char[] response = msg.getData().getCharArray(AppConsts.MSG_DATA_KEY_CSV_RESPONSE);
            int len = msg.getData().getInt(AppConsts.MSG_DATA_KEY_CSV_RESPONSE_LEN);
            reply(AppConsts.PLUTUS_BILLING_DATA_RES, new String(response, 0, len).getBytes(StandardCharsets.ISO_8859_1));
        }
        return true;
    }

    private synchronized void reply(int code, byte[] data) {
        try {
            byte[] header = {(byte) (code >> 8), (byte) code, (byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length};
            m_ClientOut.write(header);
            m_ClientOut.write(data);
            m_ClientOut.flush();
        } catch (IOException e) {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Reply to billing app failed " + e);
        }
    }

    @Override
    public void run() {
        while (!PADControllerActivity.isStopping() && m_ServerSocket != null && !m_ServerSocket.isClosed()) {
            try (Socket client = m_ServerSocket.accept()) {
                DataInputStream in = new DataInputStream(client.getInputStream());
                m_ClientOut = client.getOutputStream();
                byte[] header = new byte[AppConsts.HEADER_LEN_TCP_IP_PACKET];
                while (true) {
                    in.readFully(header);
                    int code = ((header[0] & 0xFF) << 8) | (header[1] & 0xFF);
                    int len = ((header[2] & 0xFF) << 24) | ((header[3] & 0xFF) << 16) | ((header[4] & 0xFF) << 8) | (header[5] & 0xFF);
                    byte[] data;
                    try {
                        data = new byte[len];
                    } catch (NegativeArraySizeException | OutOfMemoryError e) {
                        throw new IOException("Bad packet length " + len);
                    }
                    in.readFully(data);
                    Process(code, data);
                }
            } catch (SocketTimeoutException ignored) {
            } catch (IOException e) {
                CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Billing app disconnected " + e);
            }
        }
        Disconnect();
    }

    /* Posts a message to PADProcessWorkFlow with the terminal link locked, and waits for its answer. */
    private boolean Post(int what, Bundle bundle) {
        try {
            if (!m_SyncLockForBluetoothLink.tryLock(AppConsts.DEFAULT_TIMEOUT_WAIT_FOR_BLURTOOTH_LOCK, TimeUnit.MILLISECONDS)) return false;
            try {
                synchronized (m_objWaitNotify) {
                    Message msg = m_PADMessageHandler.obtainMessage(what);
                    msg.setData(bundle);
                    msg.sendToTarget();
                    m_objWaitNotify.wait(AppConsts.DEFAULT_TIMEOUT_CSV_RESPONSE);
                }
            } finally {
                m_SyncLockForBluetoothLink.unlock();
            }
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    private void Process(int code, byte[] data) throws IOException {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        String[] fields = text.split(",", -1);
        Bundle bundle = new Bundle();
        SharedPADMessage shared = m_SharedPADMessage;
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Billing app request " + code + ": " + text);
        switch (code) {
            case AppConsts.PLUTUS_BILLING_DATA_REQ:
                synchronized (m_objCSVFinished) {
                    m_SyncLockForBluetoothLink.lock(); // the workflow clears the CSV flags under this lock: set them once it is ours
                    shared.m_strBillingID = fields[0];
                    shared.m_bCSVRes = false;
                    shared.m_bIsCSVReceived = true;
                    shared.m_bIsCSVAllDataReceived = true;
                    byte[] frame = new byte[data.length + 9];
                    frame[2] = 0x73;
                    frame[3] = (byte) ((data.length + 4) >> 8);
                    frame[4] = (byte) (data.length + 4);
                    byte[] tlv = new byte[data.length + 4];
                    tlv[1] = AppConsts.BILLING_APP_CSV_TAG;
                    tlv[2] = (byte) (data.length >> 8);
                    tlv[3] = (byte) data.length;
                    System.arraycopy(data, 0, tlv, 4, data.length);
                    new CryptoHandler().XOREncrypt(tlv, tlv.length, frame, 5, new byte[]{frame[2], frame[3], frame[4]}, 3);
                    bundle.putByteArray(AppConsts.BUNDLE_KEY_SEND_BUFF, frame);
                    bundle.putInt(AppConsts.BUNDLE_KEY_SEND_BUFF_LEN, tlv.length + 5);
                    boolean sent = Post(AppConsts.MSG_SEND_DATA_ON_BLUETOOTH, bundle) && shared.m_bIsDataSent;
                    m_SyncLockForBluetoothLink.unlock();
                    if (sent) {
                        try {
                            m_objCSVFinished.wait(AppConsts.DEFAULT_TIMEOUT_CSV_RESPONSE);
                        } catch (InterruptedException ignored) {
                        }
                    }
                    shared.m_bIsCSVReceived = false;
                    if (!shared.m_bCSVRes) {
                        reply(AppConsts.PLUTUS_BILLING_DATA_RES, new PADMessageHandler().ResponseStringForInvalidECRData(fields[0],
                                "Failed To Process Transaction. Please Retry").getBytes(StandardCharsets.ISO_8859_1));
                    }
                }
                return;
            case AppConsts.MSG_SEND_DATA_ON_BLUETOOTH:
                bundle.putByteArray(AppConsts.BUNDLE_KEY_SEND_BUFF, data);
                bundle.putInt(AppConsts.BUNDLE_KEY_SEND_BUFF_LEN, data.length);
                shared.m_bIsDataSent = false;
                Post(code, bundle);
                reply(code + 0x1000, (shared.m_bIsDataSent ? "1" : "0").getBytes());
                return;
            case AppConsts.MSG_SEND_PRINT_DUMP_TO_EDC:
                bundle.putString(AppConsts.BUNDLE_KEY_SEND_BUFF, text);
                shared.m_bCSVRes = false;
                Post(code, bundle);
                reply(code + 0x1000, (shared.m_bCSVRes ? "1" : "0").getBytes());
                return;
            case AppConsts.MSG_GET_MAG_TRACK_DATA:
            case AppConsts.MSG_GET_AMOUNT:
            case AppConsts.MSG_GET_INVOICE_NUM:
            case AppConsts.MSG_GET_HEARTBEAT:
            case AppConsts.MSG_GET_ADDITIONAL_AMOUNT:
                bundle.putString(AppConsts.BUNDLE_KEY_TXN_AMOUNT, fields[0]);
                bundle.putString(AppConsts.BUNDLE_KEY_TXN_TYPE, fields.length > 1 ? fields[1] : "");
                shared.m_bIsDataReceived = false;
                shared.m_ReceivedBufferLength = 0;
                Post(code, bundle);
                String result = shared.m_bIsChipCardEntry && code == AppConsts.MSG_GET_MAG_TRACK_DATA ? "2" : shared.m_bIsDataReceived ? "1" : "0";
                reply(code + 0x1000, (result + "," + new String(shared.m_ReceivedBuffer, 0, shared.m_ReceivedBufferLength, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1));
                return;
            default:
                reply(code + 0x1000, "0".getBytes());
        }
    }
}
