package com.mivanor.sdk.network.config;

public class GatewayConfig {

    // time to wait for the gateway's reply in ms (0: the default 90 s)
    public static int readTimeout = 0;
}
