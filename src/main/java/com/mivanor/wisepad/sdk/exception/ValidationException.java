package com.mivanor.wisepad.sdk.exception;

public class ValidationException extends SdkException {

    public ValidationException(String message, int errorNo, String errorCode) {
        super(message, errorNo, errorCode);
    }
}
