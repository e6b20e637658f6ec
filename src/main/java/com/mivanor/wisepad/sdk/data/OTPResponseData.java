/*
 * Carries only the status, message and error fields inherited from MSDataStore.
 */
package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;

public class OTPResponseData extends MSDataStore implements Serializable
{

}
