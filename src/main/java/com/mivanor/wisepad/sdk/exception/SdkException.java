package com.mivanor.wisepad.sdk.exception;

public class SdkException extends RuntimeException {

    private final int errorNo;
    private final String errorCode;
    private String stackTraceString = "";

    public SdkException(String message, int errorNo, String errorCode) {
        super(message);
        this.errorNo = errorNo;
        this.errorCode = errorCode;
    }

    public int getErrorNo() { return errorNo; }

    public String getErrorCode() { return errorCode; }

    public String getStackTraceString() { return stackTraceString; }

    public String getExceptionStackTrace() { return stackTraceString; }

    // the callers set the trace under several names
    public void setStackTraceString(String trace) { stackTraceString = trace; }
    public void setExceptionStackTrace(String trace) { stackTraceString = trace; }
    public void setStackTraceText(String trace) { stackTraceString = trace; }
    public void setStackTraceDetails(String trace) { stackTraceString = trace; }
    public void setStackTraceInfo(String trace) { stackTraceString = trace; }
    public void setErrorTrace(String trace) { stackTraceString = trace; }
    public void setErrorDetails(String trace) { stackTraceString = trace; }
    public void setDetails(String trace) { stackTraceString = trace; }
}
