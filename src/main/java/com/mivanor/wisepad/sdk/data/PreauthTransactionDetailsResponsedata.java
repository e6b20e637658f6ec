/*
 * Wraps a list of PreAuthData records along with the inherited status fields. The list starts null
 * until it is set, and the getter returns the stored list itself, so changes made through it alter
 * this object.
 */
package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;
import java.util.ArrayList;

public class PreauthTransactionDetailsResponsedata extends MSDataStore implements Serializable
{

    private ArrayList<PreAuthData> preauthTxtResultData;

    public ArrayList<PreAuthData> getPreauthTxtResultData() { return preauthTxtResultData; }

    public void setPreauthTxtResultData(ArrayList<PreAuthData> preauthTxtResultData) { this.preauthTxtResultData = preauthTxtResultData; }

}
