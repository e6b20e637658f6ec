// Replacement for the obfuscated websocket client: the socket factory
// (nv-websocket-client's WebSocketFactory).
package com.b.a.a;

import com.neovisionaries.ws.client.WebSocketFactory;
import java.io.IOException;
import javax.net.ssl.SSLSocketFactory;

public class al {
    private final WebSocketFactory factory = new WebSocketFactory();

    public al a(SSLSocketFactory f) { factory.setSSLSocketFactory(f); return this; }

    public al a(int timeoutMs) { factory.setConnectionTimeout(timeoutMs); return this; }

    public ag a(String uri) throws IOException { return new ag(factory.createSocket(uri)); }
}
