/*
 * Holds the settings for one online host session: address, port, login name and password as
 * fixed-size char arrays with separate length fields, two timeouts, an SSL flag and an app ID.
 */
package com.pelnenix.PADController;

import com.pelnenix.PADController.Logger.CLogger;

public class SOnlineSessionDetails {


    private static final int MAX_PWD_LEN = 32;
    private static final int MAX_LOGIN_NAME_LEN = 32;
    /**
     * 15 characters is the length of the longest dotted IPv4 address, 255.255.255.255.
     */
    private static final int MAX_IP_LEN = 15;

    char[] m_szHostCommIP;
    int m_nHostCommIPLen;
    int m_nHostCommPort;
    char[] m_szHostLoginName;
    int m_nHostLoginLen;
    char[] m_szHostPwd;
    int m_nHostPwdLen;
    int m_lHostConnectionTimeOut;
    int m_lSendRecvTimeOut;
    boolean m_bIsSSLOn;
    int m_nAppID;

    /**
     * Allocates the three char buffers at their maximum sizes; every length field starts at 0.
     */
    SOnlineSessionDetails(){
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO,"inside SOnlineSessionDetails");
        m_szHostCommIP = new char[MAX_IP_LEN];
        m_szHostLoginName = new char[MAX_LOGIN_NAME_LEN];
        m_szHostPwd = new char[MAX_PWD_LEN];
    }
}
