package com.mivanor.wisepad.sdk.exception;

public class ProcessingException extends SdkException {

    public ProcessingException(String message, int errorNo, String errorCode) {
        super(message, errorNo, errorCode);
    }
}
