// Replacement for the obfuscated websocket client: error kinds (nv-websocket-client's
// WebSocketError, with the socket failures told apart by their cause).
package com.b.a.a;

public enum ai {
    INTERRUPTED_IN_READING, IO_ERROR_IN_READING, EOF_EXCEPTION, SSL_EXCEPTION, SOCKET_EXCEPTION,
    SOCKET_TIMEOUT_EXCEPTION, UNKNOWN_HOST_EXCEPTION, OTHER
}
