package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;

public class CashSaleReceiptResponseData extends MSDataStore implements Serializable
{

}
