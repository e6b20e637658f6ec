// Replacement for the obfuscated websocket client: socket states (nv-websocket-client's WebSocketState).
package com.b.a.a;

public enum aq { CREATED, CONNECTING, OPEN, CLOSING, CLOSED }
