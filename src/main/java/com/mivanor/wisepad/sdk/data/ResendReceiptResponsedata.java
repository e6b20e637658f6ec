/*
 * Adds nothing to MSDataStore and carries only the inherited status and error fields.
 */
package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;

public class ResendReceiptResponsedata extends MSDataStore implements Serializable
{

}
