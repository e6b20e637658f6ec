package com.mivanor.wisepad.sdk.exception;

public class WisepadTransactionException extends SdkException {

    public WisepadTransactionException(String message, int errorNo, String errorCode) {
        super(message, errorNo, errorCode);
    }
}
