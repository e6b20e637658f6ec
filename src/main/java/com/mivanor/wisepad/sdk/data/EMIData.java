package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;

public class EMIData implements Serializable
{
	public String emiBankCode = "", emiTenure = "", emiRate = "", emiAmt = "", cashBackRate = "", cashBackAmt = "";
}
