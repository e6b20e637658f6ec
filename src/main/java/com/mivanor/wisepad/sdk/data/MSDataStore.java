/*
 * Abstract base for every response type in this package, holding the outcome of a call: a success
 * flag, failure and success messages, a numeric and a text error code, and a stack trace as text.
 * All subclasses inherit these fields, so callers can check any response the same way before
 * reading its specific data. Defaults describe an unsuccessful, error-free result: false, empty
 * strings and zero.
 */
package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;

abstract public class MSDataStore implements Serializable
{
    /**
     * This is a boxed Boolean, so setResponseStatus(null) is stored, and a caller that tests the
     * result as a plain boolean then gets a NullPointerException.
     */
    private Boolean responseStatus = false;

    private String responseFailureReason = "";
    private String responseSuccessMessage = "";

    /**
     * Zero is only the default, and nothing here gives it, or any other number, a fixed meaning.
     */
    private int errorNo = 0;

    private String errorCode = "";

    private String exceptionStackTrace = "";

    /**
     * Introspection reads this pair as the property exceptoinStackTrace, so name-based mappings
     * must use that spelling.
     */
    public String getExceptoinStackTrace() { return exceptionStackTrace; }

    public void setExceptoinStackTrace(String exceptionStackTrace) { this.exceptionStackTrace = exceptionStackTrace; }

    public Boolean getResponseStatus() { return responseStatus; }

    public void setResponseStatus(Boolean responseStatus) { this.responseStatus = responseStatus; }

    public String getResponseFailureReason() {  return responseFailureReason; }

    public void setResponseFailureReason(String responseFailureReason) { this.responseFailureReason = responseFailureReason; }

    public int getErrorNo() {  return errorNo; }

    public void setErrorNo(int errorNo) { this.errorNo = errorNo; }

    public String getErrorCode() { return errorCode; }

    public void setErrorCode(String errorCode) { this.errorCode = errorCode; }

    public String getResponseSuccessMessage() {  return responseSuccessMessage; }

    public void setResponseSuccessMessage(String responseSuccessMessage) { this.responseSuccessMessage = responseSuccessMessage; }
}
