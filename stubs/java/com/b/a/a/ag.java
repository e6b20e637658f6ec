// Replacement for the obfuscated websocket client (an nv-websocket-client build): the socket,
// handing the work to com.neovisionaries.ws.client.WebSocket.
package com.b.a.a;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFrame;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ag {
    final WebSocket ws;

    ag(WebSocket ws) { this.ws = ws; }

    public boolean a() { return ws.isOpen(); }

    public ag a(String text, boolean fin) { ws.sendText(text, fin); return this; }

    public ag a(byte[] data, boolean fin) { ws.sendBinary(data, fin); return this; }

    public ag g() throws aj {
        try { ws.connect(); } catch (WebSocketException e) { throw new aj(e); }
        return this;
    }

    public ag h() { ws.disconnect(); return this; }

    public ag a(final ah l) {
        final ag self = this;
        ws.addListener(new WebSocketAdapter() {
            @Override public void onConnected(WebSocket w, Map<String, List<String>> h) throws Exception { l.a(self, h); }
            @Override public void onDisconnected(WebSocket w, WebSocketFrame s, WebSocketFrame c, boolean byServer) throws Exception { l.a(self, am.of(s), am.of(c), byServer); }
            @Override public void onTextMessage(WebSocket w, String t) throws Exception { l.a(self, t); }
            @Override public void onBinaryMessage(WebSocket w, byte[] b) throws Exception { l.a(self, b); }
            @Override public void onError(WebSocket w, WebSocketException e) throws Exception { l.a(self, new aj(e)); }
            @Override public void onFrameError(WebSocket w, WebSocketException e, WebSocketFrame f) throws Exception { l.a(self, new aj(e), am.of(f)); }
            @Override public void onMessageError(WebSocket w, WebSocketException e, List<WebSocketFrame> fs) throws Exception {
                List<am> list = new ArrayList<am>();
                for (WebSocketFrame f : fs) list.add(am.of(f));
                l.a(self, new aj(e), list);
            }
            @Override public void onSendError(WebSocket w, WebSocketException e, WebSocketFrame f) throws Exception { l.b(self, new aj(e), am.of(f)); }
            @Override public void onTextMessageError(WebSocket w, WebSocketException e, byte[] d) throws Exception { l.b(self, new aj(e), d); }
            @Override public void onUnexpectedError(WebSocket w, WebSocketException e) throws Exception { l.b(self, new aj(e)); }
        });
        return this;
    }
}
