package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;

public class AutoReversalResponseData extends MSDataStore implements Serializable
{

}
