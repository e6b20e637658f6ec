package com.mivanor.wisepad.sdk.exception;

public class ResponseException extends SdkException {

    public ResponseException(String message, int errorNo, String errorCode) {
        super(message, errorNo, errorCode);
    }
}
