package com.mivanor.sdk.network;

public interface MSGatewayConnectionListener {

    void Connecting(String message);

    void Connected(String message);

    void disConnect(String message);
}
