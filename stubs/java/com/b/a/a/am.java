// Replacement for the obfuscated websocket client: a frame (nv-websocket-client's WebSocketFrame).
package com.b.a.a;

import com.neovisionaries.ws.client.WebSocketFrame;

public class am {
    public final WebSocketFrame frame;

    am(WebSocketFrame frame) { this.frame = frame; }

    static am of(WebSocketFrame f) { return f == null ? null : new am(f); }
}
