// Replacement for the android-websockets style WebSocketClient: hands the work to
// org.java_websocket (Java-WebSocket) and reports to the Listener.
package com.websocket.client;

import android.content.Context;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketClient {
    public interface Listener {
        void onOpen();
        void onClose(int code, String reason);
        void onError(Exception error, int code);
        void onTextMessage(String data);
        void onBinaryMessage(byte[] data);
    }

    private final org.java_websocket.client.WebSocketClient client;

    public WebSocketClient(URI uri, final Listener listener, List<BasicNameValuePair> headers, TrustManager[] trust, Context context) {
        Map<String, String> h = new HashMap<String, String>();
        for (BasicNameValuePair p : headers) h.put(p.getName(), p.getValue());
        client = new org.java_websocket.client.WebSocketClient(uri, h) {
            @Override public void onOpen(ServerHandshake hs) { listener.onOpen(); }
            @Override public void onMessage(String m) { listener.onTextMessage(m); }
            @Override public void onMessage(ByteBuffer b) {
                byte[] d = new byte[b.remaining()];
                b.get(d);
                listener.onBinaryMessage(d);
            }
            @Override public void onClose(int code, String reason, boolean remote) { listener.onClose(code, reason); }
            @Override public void onError(Exception e) { listener.onError(e, 0); }
        };
        if (trust != null) {
            try {
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(null, trust, null);
                client.setSocketFactory(ssl.getSocketFactory());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public WebSocketClient(URI uri, Listener listener, List<BasicNameValuePair> headers, Context context) {
        this(uri, listener, headers, null, context);
    }

    public void connect() { client.connect(); }

    public void disconnect() { client.close(); }

    public boolean isConnected() { return client.isOpen(); }

    public void send(String text) { client.send(text); }

    public void send(byte[] data) { client.send(data); }
}
