package com.mivanor.wisepad.sdk.exception;

public class InternalException extends SdkException {

    public InternalException(String message, int errorNo, String errorCode) {
        super(message, errorNo, errorCode);
    }
}
