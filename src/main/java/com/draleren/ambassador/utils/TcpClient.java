/*
 * Keeps one WebSocket connection to the address in Urls.IP_ADDRESS and passes incoming text
 * messages, close reasons and error messages to an OnMessageReceived listener. The client sits in
 * a static field, so all instances share one connection, and its callbacks use the listener of the
 * instance that last called connectWebSocket. sendMessage sends only while the connection is open
 * and otherwise starts a new connection without sending. Below API 24 the library's default SSL
 * parameter setup is skipped, and onOpen checks the host name itself.
 */
package com.draleren.ambassador.utils;

import android.os.Build;
import android.util.Log;

import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.listeners.OnMessageReceived;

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

public class TcpClient {
    private OnMessageReceived mMessageListener;
    /**
     * Static, so a new connectWebSocket call from any instance replaces the connection all
     * instances use.
     */
    private static WebSocketClient mWebSocketClient;

    /**
     * Constructor of the class. OnMessagedReceived listens for the messages received from server
     */
    public TcpClient(OnMessageReceived listener) {
        mMessageListener = listener;
    }


    /**
     * Public method for starting the TCP client
     */
    public void connectWebSocket() {
        String url = Urls.IP_ADDRESS;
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
                // Below API 24 the host name is checked against the TLS session here, and a
                // mismatch closes the connection before it is reported as opened.
                if (Build.VERSION.SDK_INT < 24 && getSocket() instanceof SSLSocket) {
                    SSLSession session = ((SSLSocket) getSocket()).getSession();
                    if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(getURI().getHost(), session)) {
                        Log.e("Websocket:", "Host name verification failed for " + getURI().getHost());
                        close();
                        return;
                    }
                }
                Log.i("Websocket:", "Opened");
            }

            @Override
            public void onMessage(String s) {
                Log.i("Websocket:Message", s);
                mMessageListener.messageReceived(s);
            }

            @Override
            public void onClose(int closeCode, String reason, boolean programInitiated) {
                Log.i("Websocket", "Closed " + reason);
                // Every close, including one the program starts, reaches the listener as an error
                // with its reason.
                mMessageListener.errorReceived(reason);
            }

            @Override
            public void onError(Exception e) {
                Log.i("Websocket:", "Error " + e.getMessage());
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
        // The default SSLContext socket factory is installed only when the URL begins with "wss".
        if (url.indexOf("wss") == 0) {
            SSLContext sslContext = null;
            try {
                sslContext = SSLContext.getDefault();
                mWebSocketClient.setSocketFactory(sslContext.getSocketFactory());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        try {
            // connect() starts the connection on a background thread and returns without waiting
            // for it. It throws IllegalStateException if this client was already connected; the
            // handler below then drops the client and calls connectWebSocket again with a new one.
            mWebSocketClient.connect();
            // Now decide if to trust it...
            if (mWebSocketClient.getSocket() instanceof SSLSocket) {
            HostnameVerifier hv =
                    HttpsURLConnection.getDefaultHostnameVerifier();
            SSLSession s = ((SSLSocket) mWebSocketClient.getSocket()).getSession();

            // On a host name mismatch the client is closed and an SSLHandshakeException is thrown,
            // which the catch below only prints.
            if (!hv.verify(uri.getHost(), s)) {
                Log.e("Client", "Expected " + uri.getHost() + ", found " + s.getPeerPrincipal());
                mWebSocketClient.close();
                throw new SSLHandshakeException("Expected " + uri.getHost() + ", " + "found " + s.getPeerPrincipal());
            } else {
                Log.i("Client", "Success");
            }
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
     * Sends the message entered by client to the server
     */
    public void sendMessage(String message) {
        // A message is sent only while the connection is open and the UtilityMethods check passes;
        // otherwise it is dropped.
        if (mWebSocketClient != null && mWebSocketClient.getConnection().isOpen() && UtilityMethods.checkNotNull(message)) {
            mWebSocketClient.send(message);
            Log.i("WebRequests:", message);
        } else if (mWebSocketClient == null || mWebSocketClient.isClosed()) {
            connectWebSocket();
        }
    }

    /**
     * Needs an earlier connectWebSocket call, since the shared client is closed without a null
     * check.
     */
    public void stopClientTask() {
        mWebSocketClient.close();
    }


}
