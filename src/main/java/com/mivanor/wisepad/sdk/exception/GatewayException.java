package com.mivanor.wisepad.sdk.exception;

public class GatewayException extends SdkException {

    public GatewayException(String message, int errorNo, String errorCode) {
        super(message, errorNo, errorCode);
    }
}
