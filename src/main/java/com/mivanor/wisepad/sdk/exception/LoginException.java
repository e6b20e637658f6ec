package com.mivanor.wisepad.sdk.exception;

public class LoginException extends SdkException {

    public LoginException(String message, int errorNo, String errorCode) {
        super(message, errorNo, errorCode);
    }
}
