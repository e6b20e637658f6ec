/*
 * Uploads JPEG images from the app's upload directory over a WebSocket to a fixed wss endpoint,
 * one file per sendFile call: a JSON header with name, length and location, then the raw bytes.
 * Two static int flags set the pace. processFile, set by startSendFile and stopSendFile, gates
 * uploads. mAlreadySending becomes 1 once a file has been taken and returns to 0 when the
 * connection closes with a reason or an error is thrown during the upload. Connection setup
 * follows the same pattern as the message client, with its own nested listener interface.
 */
package com.draleren.ambassador.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.draleren.ambassador.controllers.AmbassadorApp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

public class TcpClientFile {
    private OnMessageReceived mMessageListener;
    private static WebSocketClient mWebSocketClient;
    /**
     * 0 or 1; public and static, so every instance and outside code share it, and sendFile returns
     * it.
     */
    public static int mAlreadySending;
    public static int processFile;

    /**
     * Constructor of the class. OnMessagedReceived listens for the messages received from server
     */
    public TcpClientFile(OnMessageReceived listener) {
        mMessageListener = listener;
    }

    /**
     * Sets the gate to 0, so later sendFile calls send nothing until startSendFile runs.
     */
    public void stopSendFile()
    {
        processFile = 0;
    }

    public void startSendFile()
    {
        processFile = 1;
    }


    /**
     * Public method for starting the TCP client
     */
    public void connectWebSocket() {
        String url = "wss://files.example";
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        }
        mWebSocketClient = new WebSocketClient(uri, new Draft_6455()) {

            @Override
            public void onOpen(ServerHandshake serverHandshake) {
                if (Build.VERSION.SDK_INT < 24 && getSocket() instanceof SSLSocket) {
                    SSLSession session = ((SSLSocket) getSocket()).getSession();
                    if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(getURI().getHost(), session)) {
                        Log.e("WebsocketFile", "Host name verification failed for " + getURI().getHost());
                        close();
                        return;
                    }
                }
                Log.i("WebsocketFile", "Opened");
            }

            @Override
            public void onMessage(String s) {
                Log.i("WebsocketFile - Message", s);
                mMessageListener.messageReceived(s);
            }

            @Override
            public void onClose(int closeCode, String reason, boolean programInitiated) {
                // The sending flag is reset, and the listener told, only when the close carries a
                // reason.
                if (reason != null) {
                    mAlreadySending = 0;
                    mMessageListener.errorReceived(reason);
                }
                Log.i("WebsocketFile", "Closed " + reason);
            }

            @Override
            public void onError(Exception e) {
                Log.i("WebsocketFile", "Error " + e.getMessage());
                // The listener hears of errors only when the exception has a message.
                if (e.getMessage() != null)
                    mMessageListener.errorReceived(e.getMessage());
            }

            @Override
            public void onWebsocketPing(WebSocket conn, Framedata f) {
                super.onWebsocketPing(conn, f);
            }

            @Override
            protected void onSetSSLParameters(SSLParameters sslParameters) {
                if (Build.VERSION.SDK_INT >= 24) {
                    super.onSetSSLParameters(sslParameters);
                }
            }
        };
        // Unlike the message client, the default SSL socket factory is always installed here,
        // because the URL is always wss.
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getDefault();
            mWebSocketClient.setSocketFactory(sslContext.getSocketFactory());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        try {
            mWebSocketClient.connect();
            // Now decide if to trust it...
            HostnameVerifier hv =
                    HttpsURLConnection.getDefaultHostnameVerifier();
            // connect() returns before the handshake, so if the socket is not yet a connected
            // SSLSocket the check is skipped and the method returns; then only onOpen checks the
            // host, below API 24.
            if (!(mWebSocketClient.getSocket() instanceof SSLSocket) || !mWebSocketClient.getSocket().isConnected()) {
                Log.i("Client", "Socket not connected yet");
                return;
            }
            SSLSession s = ((SSLSocket) mWebSocketClient.getSocket()).getSession();

            if (!hv.verify(uri.getHost(), s)) {
                Log.e("Client", "Expected " + uri.getHost() + ", found " + s.getPeerPrincipal());
                mWebSocketClient.close();
                throw new SSLHandshakeException("Expected " + uri.getHost() + ", " + "found " + s.getPeerPrincipal());
            } else {
                Log.i("Client", "Success");
            }

        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            mWebSocketClient = null;
            connectWebSocket();
        } catch (SSLPeerUnverifiedException e) {
            e.printStackTrace();
        } catch (SSLHandshakeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when no file is marked as sending, uploads are enabled, READ_EXTERNAL_STORAGE is
     * granted and the upload folder exists. It returns the sending flag: 1 after a file has been
     * taken and 0 when nothing was sent or an error was thrown.
     */
    public int sendFile() {
        Log.v("already sending", String.valueOf(mAlreadySending));
        if (mAlreadySending == 0 && processFile == 1) {
            if (ActivityCompat.checkSelfPermission(AmbassadorApp.getInstance().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                File uploadFolder = UtilityMethods.getUploadDirectory(AmbassadorApp.getInstance().getApplicationContext());
                if (uploadFolder != null) {
                    try {
                        String fileName;
                        File[] files = uploadFolder.listFiles();
                        // If listFiles returns null, the NullPointerException reaches the catch
                        // below, which resets the flag.
                        if (uploadFolder.listFiles().length > 0) {
                            for (int i = 0; i < files.length; i++) {
                                fileName = files[i].getName();
                                File file = new File(uploadFolder, fileName);

                                // A case-sensitive substring match: "a.jpg" and "a.jpg.tmp" both
                                // match, "a.JPG" does not.
                                if (fileName.contains(".jpg")) {
                                    // The whole file is read into one array in memory; its length
                                    // comes from File.length() cast to int.
                                    int sizeOfFile = (int) file.length();
                                    byte[] bytes = new byte[sizeOfFile];

                                    FileInputStream fis = new FileInputStream(file);
                                    BufferedInputStream bis = new BufferedInputStream(fis);
                                    bis.read(bytes, 0, bytes.length);
                                    bis.close();

                                    // The text header goes first, then the bytes in a binary
                                    // frame; both are skipped if the connection is not open.
                                    if (mWebSocketClient != null && mWebSocketClient.getConnection().isOpen()) {
                                        JSONObject json = new JSONObject();
                                        json.put("file_name", fileName);
                                        json.put("file_length", file.length());
                                        json.put("latitude", AmbassadorApp.mLatitude);
                                        json.put("longitude", AmbassadorApp.mLongitude);
                                        mWebSocketClient.send(json.toString());
                                        mWebSocketClient.send(bytes);
                                    }
                                    // Set even when nothing was sent because the connection was
                                    // closed, so later calls send nothing until a close with a
                                    // reason or an error resets it.
                                    mAlreadySending = 1;
                                    // only one file is sent per call
                                    i = files.length;

                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure, including file I/O and JSON errors, clears the flag so a
                        // later call can try again.
                        mAlreadySending = 0;
                    }


                }
            }
        }
        return mAlreadySending;
    }

    public void stopClientTask() {
        mWebSocketClient.close();
    }

    /**
     * A nested interface, separate from the listeners package version used by the other clients.
     */
    public interface OnMessageReceived {
        void messageReceived(String message);

        void errorReceived(String message);
    }


}
