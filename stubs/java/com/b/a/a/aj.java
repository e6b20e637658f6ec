// Replacement for the obfuscated websocket client: its exception, wrapping nv-websocket-client's.
package com.b.a.a;

import com.neovisionaries.ws.client.WebSocketException;

public class aj extends Exception {
    private final ai error;

    aj(WebSocketException e) {
        super(e.getMessage(), e.getCause());
        Throwable c = e.getCause();
        switch (e.getError()) {
            case INTERRUPTED_IN_READING: error = ai.INTERRUPTED_IN_READING; break;
            case IO_ERROR_IN_READING: error = ai.IO_ERROR_IN_READING; break;
            default:
                error = c instanceof java.io.EOFException ? ai.EOF_EXCEPTION
                        : c instanceof javax.net.ssl.SSLException ? ai.SSL_EXCEPTION
                        : c instanceof java.net.SocketTimeoutException ? ai.SOCKET_TIMEOUT_EXCEPTION
                        : c instanceof java.net.UnknownHostException ? ai.UNKNOWN_HOST_EXCEPTION
                        : c instanceof java.io.IOException ? ai.SOCKET_EXCEPTION : ai.OTHER;
        }
    }

    public ai b() { return error; }
}
