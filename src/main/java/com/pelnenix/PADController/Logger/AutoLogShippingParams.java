package com.pelnenix.PADController.Logger;

/**
 * Contain all Logging related parameters.
 */
public class AutoLogShippingParams {

    /**
     * Flag to enable Auto LogShipping Frequency.(0-Disable 1-Enable)(Default-0)
     */
    public int m_iAutoLogShippingEnabledFlag = 0;

    /**
     * Start time for Auto LogShipping.(HHMMSS)
     */
    public String m_strLogShipmentStartTime = "103000";

    /**
     * Frequency for Auto LogShipping.(Default-2)
     */
    public int m_iLogShipmentFrequency = 2;

    /**
     * Retry attempts for Auto LogShipping.(Default-5)
     */
    public int m_iLogShipmentRetryCount = 5;

    /**
     * Time interval(In Seconds) for Retry Attempts during Auto LogShipping.(Default-120Sec)
     */
    public int m_iLogShipmentRetryInterval = 120;

    /**
     * Log Shipment Level.(Default-0)
     */
    public int m_iLogShipmentLevel = 0;

    /**
     * Number of Days for log retention
     */
    public int m_iLogShipmentRetentionDays = 4;

    /**
     * Log Folder Size in MB used for retention
     */
    public int m_iLogShipmentRetentionSizeInMB = 1024;

    /**
     * Log Shipping directory path
     * Default /data/Landi
     */
    public String m_sLogShippingDirecetorypath = "/data/Landi";

    /**
     * Log Blocking Time(Start Time) for Auto LogShipping.
     */
    public String m_strLogBlackListStartTime = "";
    /**
     * Log Blocking Time(End Time) for Auto LogShipping.
     */
    public String m_strLogBlackListEndTime = "";

    /**
     * This is a boolean that defaults to on, separate from the int flag
     * m_iAutoLogShippingEnabledFlag above, which defaults to 0; neither field is derived from the
     * other.
     */
    public boolean m_bLogEnabledFlag = true;
    /**
     * Both limits default to 0, and this class fixes no unit for either.
     */
    public int m_iMaxLogFileSize = 0;
    public int m_iMaxLogFileCountOfADay = 0;
}
