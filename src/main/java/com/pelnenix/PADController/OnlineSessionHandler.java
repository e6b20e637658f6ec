/*
 * Client side of a plain or TLS TCP session to a host. InitOnlineSession stores the host, port,
 * timeouts and SSL flag through InitCommParams. WaitForConnect then opens the socket and keeps its
 * streams and the m_bConnected flag. SendDataToHost and the receive methods use those streams, and
 * disconnect closes them. ReceiveCompletePacket rebuilds one framed message whose 7-byte header
 * gives the payload length, reading until that many payload bytes have arrived or the retry limit
 * is hit.
 */
package com.pelnenix.PADController;

import android.os.Build;

import com.pelnenix.PADController.Logger.CLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class OnlineSessionHandler {

    /**
     * InitOnlineSession returns this on success and 3 on failure.
     */
    private static final int CONX_SUCCESS = 0;
    private static final int REMOTE_HOST_UNREACHABLE = 0;
    private String m_szHostIP;
    private int m_usHostPort;
    private boolean m_bConnected, m_bIsSSLOn;
    private Socket m_socket = null;
    private InputStream m_nis;
    private OutputStream m_nos;

    /**
     * Read timeout in seconds; WaitForConnect applies it as SO_TIMEOUT in milliseconds.
     */
    private int m_ulSendRecvTimeout;
    int m_nPAD_ID;
    String m_szHostLoginName;
    String m_szHostPwd;
    String m_szPhoneNumber;
    /**
     * Connect timeout in seconds; WaitForConnect multiplies it by 1000, so 10 becomes 10000 ms,
     * and 0 lets connect wait without limit.
     */
    int m_ulConnectTimeout;
    /**
     * Base for the pause before each read in ReceiveCompletePacket, which sleeps a tenth of it:
     * 200 gives 20 ms.
     */
    int readDataWaitTime = 200;
    int MAX_SEND_PACKET_LEN = 200;
    /**
     * Built on the first TLS connect and reused by every later connect of this handler.
     */
    private SSLContext sslContext = null;
    KeyStore keyStore = null;
    SocketFactory socketFactory = null;
    SSLSession sslSession = null;
    String[] suites = null;
    String[] sProtocols = null;
    SSLSessionContext sslSessionContext = null;
    SSLEngine clientEngine = null;

    public OnlineSessionHandler() {

        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "OnlineSessionHandler Constructor");
    }

    /**
     * Returns true at once when already connected. Otherwise it opens a new socket to the host
     * stored by InitCommParams, so that method must run first. Any exception, including a refused
     * or timed-out connect, returns false and leaves m_bConnected false.
     */
    public boolean WaitForConnect() {
        if (m_bConnected)
            return true;
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "WaitForConnect start");
        try {
            if (m_bIsSSLOn) {
                if (sslContext == null) {
                    sslContext = SSLContext.getInstance("TLS");
                    // On API 29 and later, the platform's default trust manager checks server
                    // chains through the wrapper below, and no key material is supplied.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                        TrustManagerFactory defaultTmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                        defaultTmf.init((KeyStore) null);
                        final X509TrustManager defaultTm = (X509TrustManager) defaultTmf.getTrustManagers()[0];
                        TrustManager[] trustManagers = new TrustManager[]{
                                new X509TrustManager() {
                                    @Override
                                    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
                                        // do nothing
                                    }

                                    @Override
                                    public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
                                        defaultTm.checkServerTrusted(x509Certificates, s);
                                    }

                                    @Override
                                    public X509Certificate[] getAcceptedIssuers() {
                                        return defaultTm.getAcceptedIssuers();
                                    }
                                }
                        };
                        sslContext.init(null, trustManagers, null);

                    } else {
                        // On earlier releases, a BKS keystore bundled as a raw resource serves as
                        // both key store and trust store, so the server must present a certificate
                        // that chains to it.
                        KeyStore trustStore = KeyStore.getInstance("BKS");
                        trustStore.load(PADControllerActivity.context.getResources().openRawResource(R.raw.trustedkeystore), "KEYSTORE_PASSWORD".toCharArray());
                        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                        keyManagerFactory.init(trustStore, null);
                        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                        trustManagerFactory.init(trustStore);
                        sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);
                    }
                }
                // The TLS socket is created unconnected; no explicit handshake is started, so the
                // handshake runs on the first read or write.
                m_socket = sslContext.getSocketFactory().createSocket();

                // The timeout is converted from seconds to milliseconds, for example 15 becomes
                // 15000.
                m_socket.connect(new InetSocketAddress(m_szHostIP, m_usHostPort), m_ulConnectTimeout * 1000);
                CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "SSL Socket created Successfully");

            } else {

                m_socket = new Socket();
                InetSocketAddress isa = new InetSocketAddress(m_szHostIP, m_usHostPort);
                m_socket.connect(isa, m_ulConnectTimeout * 1000);
                CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "SSL Socket created Successfully");

            }
            // 101000-byte buffers match the read size used by ReceiveDataFromHost and
            // ReceiveCompletePacket.
            m_socket.setReceiveBufferSize(100000 + 1000);
            m_socket.setSendBufferSize(100000 + 1000);
            // false keeps Nagle's algorithm on, so small writes may be held briefly and combined.
            m_socket.setTcpNoDelay(false);
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Socket m_ulSendRecvTimeout " + m_ulSendRecvTimeout);
            // Each later read blocks at most this many seconds before SocketTimeoutException; 0
            // means no limit.
            m_socket.setSoTimeout(m_ulSendRecvTimeout * 1000);
            if (m_socket.isConnected()) {
                m_bConnected = true;
                m_nos = m_socket.getOutputStream();
                m_nis = m_socket.getInputStream();

            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Inside OnlineSessionHandler" + e);
            return false;
        } catch (IOException e) {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Inside OnlineSessionHandler" + e);
            e.printStackTrace();
            return false;
        } catch (NullPointerException e) {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Inside OnlineSessionHandler" + e);
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Inside OnlineSessionHandler" + e);
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Returns false when no connection is marked. Otherwise it closes the input stream, the output
     * stream and the socket in that order, and returns true even if a close throws.
     */
    public boolean disconnect() {
        boolean bRettrun = false;
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "OnlineSessionHandler: disconnect");
        if (!m_bConnected) {
            return bRettrun;
        }

        try {
            if (null != m_nis)
                m_nis.close();
            if (null != m_nos)
                m_nos.close();
            if (null != m_socket)
                m_socket.close();

            m_bConnected = false;
        } catch (IOException e) {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Inside OnlineSessionHandler" + e);
            m_bConnected = false;
            e.printStackTrace();
        } catch (NullPointerException e) {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Inside OnlineSessionHandler" + e);
            e.printStackTrace();
        }
        bRettrun = true;

        return bRettrun;
    }

    /**
     * Writes the first nSendLen bytes of sendLen, pauses 5 ms, then flushes. It returns false
     * without writing when the socket is missing or unconnected, and false when any exception
     * occurs.
     */
    public boolean SendDataToHost(byte[] sendLen, int nSendLen) {
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "inside SendDataToHost");
        boolean bRettrun = false;
        if (m_socket == null || !m_socket.isConnected()) {
            return bRettrun;
        }

        try {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "before socket write len: " + nSendLen);
            m_nos.write(sendLen, 0, nSendLen);
            Thread.sleep(5);
            m_nos.flush();
            bRettrun = true;
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Data sent to host successfully");
        } catch (SocketException se) {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "SocketException: " + se.getMessage());
        } catch (IOException ie) {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "IOException: " + ie.getMessage());
        } catch (NullPointerException ne) {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "NullPointerException: " + ne.getMessage());
        } catch (Exception e) {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception: " + e.getMessage());
        }

        return bRettrun;
    }

    /**
     * Returns CONX_SUCCESS (0) once connected and 3 when WaitForConnect fails; nTimeOut and
     * ulSendRecvTimeout are in seconds.
     */
    public int InitOnlineSession(String sHostIP, int IPT_PORT, String Login_ID, String password, int nTimeOut, int ulSendRecvTimeout, boolean bIsSSLOn) {
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "InitOnlineSession start");
        InitCommParams(sHostIP, IPT_PORT, Login_ID, password, nTimeOut, ulSendRecvTimeout, bIsSSLOn);

        if (!WaitForConnect()) {
            return 3;
        }
        return CONX_SUCCESS;
    }

    /**
     * Makes one blocking read of up to 101000 bytes, so packet must be at least that long. The
     * count goes into packetLen[0] and is returned, and it is -1 at end of stream. -1 is also
     * returned when unconnected, on timeout or on any exception, and then packetLen is left
     * untouched.
     */
    public int ReceiveDataFromHost(byte[] packet, int[] packetLen) {
        int i = -1;

        if (m_socket == null || !m_socket.isConnected()) {
            return i;
        }

        try {
            packetLen[0] = m_nis.read(packet, 0, 100000 + 1000);
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Socket Read length =  " + packetLen[0]);
            return packetLen[0];

        } catch (SocketTimeoutException se) {
            se.printStackTrace();
            i = -1;
        } catch (SocketException se) {
        } catch (IOException e) {
            e.printStackTrace();
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Inside OnlineSessionHandler" + e);
            i = -1;
        } catch (Exception e) {
            e.printStackTrace();
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Inside OnlineSessionHandler" + e);
            i = -1;
        }
        return i;
    }

    /**
     * Collects one framed message into gPacketfromServer, which must hold every byte received,
     * header included. It returns true and sets gnLenfromServer[0] only when the bytes gathered
     * equal exactly the 7 header bytes plus the payload length from the header.
     */
    public boolean ReceiveCompletePacket(byte[] gPacketfromServer, int[] gnLenfromServer) {
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "ReceiveCompletePacket start");
        int[] nRecvPacketLen = new int[2];
        byte[] gReceivePacket = new byte[100000 + 1000];

        int nDataLen = 0;
        int nPktLen = 0;
        int nRecvLen = 0;
        int bufPos = 0;
        try {
            // Waits readDataWaitTime / 10 ms, 20 ms by default, so data can arrive before the
            // first read.
            Thread.sleep(readDataWaitTime / 10);
        } catch (InterruptedException e) {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Inside OnlineSessionHandler" + e);
            e.printStackTrace();
        }

        nRecvLen = ReceiveDataFromHost(gReceivePacket, nRecvPacketLen);
        if (nRecvLen < 0) {
            return false;
        }

        // A first read of 7 bytes or fewer cannot hold the header plus any payload; a declared
        // length of zero is rejected too.
        if (nRecvPacketLen[0] > 7) {
            // payload length is big-endian in bytes 5..6 of the 7-byte header
            nDataLen = ((gReceivePacket[5] & 0xFF) << 8) | (gReceivePacket[6] & 0xFF);
            if (nDataLen == 0) {
                return false;
            }

        } else {
            return false;
        }


        // The first chunk goes to the start of the caller's buffer, and bufPos counts the bytes
        // held so far.
        for (int i = 0; i < nRecvPacketLen[0]; i++) {
            gPacketfromServer[bufPos + i] = gReceivePacket[i];
        }
        bufPos = bufPos + nRecvPacketLen[0];
        int nVal = 0;
        do {
            // Payload bytes held are bufPos minus the 7 header bytes; once they reach nDataLen, no
            // more reads are made.
            if (((bufPos)) - 7 >= nDataLen) {
                //one complete packet is received
                break;
            }

            nRecvPacketLen[0] = 0;

            // The return value is ignored. nRecvPacketLen[0] was zeroed above, so a read that
            // throws adds no bytes.
            ReceiveDataFromHost(gReceivePacket, nRecvPacketLen);

            for (int i = 0; i < nRecvPacketLen[0]; i++) {
                gPacketfromServer[bufPos + i] = gReceivePacket[i];
            }
            bufPos = bufPos + nRecvPacketLen[0];
            try {
                Thread.sleep(readDataWaitTime / 10);
            } catch (InterruptedException e) {
                CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Inside OnlineSessionHandler" + e);
                e.printStackTrace();
            }

            nVal++;
            // At most 11 further reads are made, each followed by the 20 ms default pause, because
            // the loop stops once the counter passes 10.
            if (nVal > 10) {
                break;
            }
        } while (true);

        // Only an exact match counts: extra bytes beyond header and payload, such as the start of
        // a following message, also give false.
        if ((bufPos - 7) == nDataLen) {
            nPktLen = bufPos;
            gnLenfromServer[0] = nPktLen;
            return true;
        }

        return false;
    }

    /**
     * Stores the settings for the next WaitForConnect without connecting, and always returns true;
     * the timeouts are in seconds.
     */
    public boolean InitCommParams(String szHostHostOrIP, int usHostPort, String szHostLoginName,
                                  String szHostPwd, int ulConnectTimeout, int ulSendRecvTimeout, boolean usSSLOn) {
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "InitCommParams start");
        m_szHostIP = szHostHostOrIP;
        m_usHostPort = usHostPort;
        m_szHostLoginName = szHostLoginName;
        m_szHostPwd = szHostPwd;
        m_ulConnectTimeout = ulConnectTimeout;
        m_ulSendRecvTimeout = ulSendRecvTimeout;
        m_bIsSSLOn = usSSLOn;
        return true;
    }

}
