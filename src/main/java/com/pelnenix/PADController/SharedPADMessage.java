package com.pelnenix.PADController;

/* State shared between TCPIpServer (billing app side) and PADProcessWorkFlow (terminal side). */
public class SharedPADMessage {
    public boolean m_bIsCSVReceived, m_bIsCSVAllDataReceived, m_bCSVRes, m_bIsDataReceived, m_bIsChipCardEntry, m_bIsDataSent;
    public String m_strBillingID = "";
    public byte[] m_ReceivedBuffer = new byte[0];
    public int m_ReceivedBufferLength;
}
