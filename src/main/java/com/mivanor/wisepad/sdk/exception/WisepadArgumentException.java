package com.mivanor.wisepad.sdk.exception;

public class WisepadArgumentException extends SdkException {

    public WisepadArgumentException(String message, int errorNo, String errorCode) {
        super(message, errorNo, errorCode);
    }
}
