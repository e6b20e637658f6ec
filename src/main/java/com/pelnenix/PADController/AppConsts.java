/*
 * Gathers the settings, codes and timeouts used by the device-link code: connection modes, serial
 * and printer port settings, error and message codes, request/response command bytes, screen ids,
 * transaction and TLV codes, and bundle keys. Three helpers at the end convert between raw bytes
 * and ASCII hex. Most members are static final and are read directly. A few statics, such as
 * DEFAULT_TIMEOUT_CSV_RESPONSE, bIsPOSPrinting, LOGGER and the byte flags, are not final, so they
 * act as process-wide mutable state.
 */
package com.pelnenix.PADController;

import org.slf4j.Logger;

public class AppConsts  {


    /**
     * The constructor does nothing. An instance is needed only for the non-static members bcd2a
     * and SERIAL_READ_TIME_OUT_ONLINE_SESSION_EXCHANGE_DATA_REQUEST.
     */
    public AppConsts(){


    }


    public static  final   boolean isguirequired = true;
    /**
     * These port settings are stored as strings, so callers must parse them. BAUD_RATE below holds
     * the same 115200 as an int.
     */
    public static  final   String baudrate = "115200";
    public static  final   String commport = "COM24";
    public static  final   String printerComPort = "COM1";
    public static  final   String printerComBaud = "19200";
    public static  final   String printerParity = "3";



    public static final String AUTOLOGSHIPMENTFILE = "LogShipment.txt";
    /**
     * These timeouts and sizes are also strings and need parsing before any arithmetic.
     */
    public static final String swipetimeout = "15";
    public static final String Print_Dump_Read_TimeoutIn100MS = "50";
    public static final String printerInterDumpSleepInMS = "500";
    public static final String MaxPrintDataLenAtSingleGo = "2000";

    /**
     * Java serialization reads only a long field of this name, so this String serves as a plain
     * version label.
     */
    public static final String serialVersionUID = "1.02.12.19";
    public static final boolean bIsToCheckForLogBlackList = true;

    public static  final   boolean isposprinting = true;

    /**
     * Each display label pairs with the int code of the same name below. The int order is USB 1,
     * Bluetooth 2, BLE 3, Serial 4, which differs from the order of the labels, so map them by
     * name rather than by position.
     */
    public static final String USB_MODE = "USB Mode";
    public static final String Bluetooth_MODE = "Bluetooth Mode";
    public static final String SERIAL_MODE = "Serial Mode";
    public static final String BLE_MODE = "BLE Mode";
    public static final int USB = 1;
    public static final int Bluetooth = 2;
    public static final int BLE = 3;
    public static final int SERIAL = 4;

    public static final int BAUD_RATE = 115200;
    public static final int LEN_SOURCE_ID = 2;
    public static final int HEADER_LEN_TCP_IP_PACKET = 6;
    static final int BILLING_APP_CSV_TAG = 18;
    public static final int PACKET_HEADER_SIZE = 5;
    /**
     * Error codes take the values 1 to 7, 10 and 11, with SUCCESS = 0 defined further down. 8 and
     * 9 are not used here. They are listed out of numeric order, so check for collisions before
     * adding one.
     */
    public static final long BAD_PARAMETER_ERROR = 7;
    public static final long UNKNOWN_ERROR = 10;
    public static final long TIMEOUT_ERROR = 2;
    public static final long PROTOCOL_ERROR = 5;
    public static final long NAK_ERROR = 4;
    public static final long FRAME_ERROR = 1;
    public static final long COMMUNICATION_ERROR = 3;
    public static final long PORT_ALREADY_IN_USE_ERROR = 11;
    public static final long RESP_FRAME_ERROR = 6;

    /**
     * Receivers must register these action strings exactly. The attach and detach entries reuse
     * the platform's USB broadcast actions, so system events arrive under those names, while the
     * others must match whatever the sender uses.
     */
    public static final String ACTION_NO_USB = "com.plutus.usbservice.NO_USB";
    public static final String ACTION_USB_PERMISSION_GRANTED = "com.plutus.usbservice.USB_PERMISSION_GRANTED";
    public static final String ACTION_USB_PERMISSION_NOT_GRANTED = "com.plutus.usbservice.USB_PERMISSION_NOT_GRANTED";
    public static final String ACTION_USB_DISCONNECTED = "com.plutus.usbservice.USB_DISCONNECTED";
    public static final String ACTION_CDC_DRIVER_NOT_WORKING = "com.plutus.connectivityservices.ACTION_CDC_DRIVER_NOT_WORKING";
    public static final String ACTION_USB_NOT_SUPPORTED = "com.plutus.usbservice.USB_NOT_SUPPORTED";
    public static final String ACTION_USB_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED";
    public static final String ACTION_USB_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
    public static final String ACTION_USB_DEVICE_NOT_WORKING = "com.plutus.connectivityservices.ACTION_USB_DEVICE_NOT_WORKING";
    public static final String ACTION_USB_READY = "com.plutus.connectivityservices.USB_READY";


    public static final String TAG = "UsbService";


    public static final long SUCCESS = 0;
    public static final long DEFAULT_TIMEOUT_WAIT_FOR_BLURTOOTH_LOCK = 5000;
    /**
     * This timeout is not final. Any class can reassign it at run time, and every later reader
     * sees the new value.
     */
    public static long DEFAULT_TIMEOUT_CSV_RESPONSE = 300000;
    public static final long TIMEOUT_WAIT_FOR_PRINTING_DUMP = 20000;
    public static final long TIMEOUT_WAIT_FOR_STX = 1;
    static final long MAX_WAIT_TIMEOUT_FOR_MAG_READ = 20000;
    static final long MAX_WAIT_TIMEOUT_FOR_AMOUNT_READ = 30000;
    static final long MAX_WAIT_TIMEOUT_FOR_PRINT_DUMP = 60000;
    static final long MAX_WAIT_TIMEOUT_FOR_BLUETOOTH_DATA_SEND = 10000;
    static final long MAX_WAIT_TIMEOUT_ONLINE_SESSION_INIT_FROM_CSV = 60000;
    static final int HEARTBEAT_MAX_COUNTER = 600;

    /**
     * The MSG_ codes are the distinct values 1 to 8, so a switch over them has no overlapping
     * cases.
     */
    static final int MSG_GET_AMOUNT = 0x02;
    static final int MSG_GET_MAG_TRACK_DATA = 0x01;
    static final int MSG_GET_INVOICE_NUM = 0x03;
    static final int MSG_GET_HEARTBEAT = 7;
    static final int MSG_GET_ADDITIONAL_AMOUNT = 8;
    static final int MSG_SEND_CSV_RESPONSE_ON_SOCKET = 5;
    static final int MSG_SEND_DATA_ON_BLUETOOTH = 4;
    static final int MSG_SEND_PRINT_DUMP_TO_EDC = 6;

    static final int CDMA_DIAL_FAILED = 0x02;
    public static final int PRINT_DUMP_SUCCESS = 1;
    /**
     * PRINT_DUMP_FAIL is -1 and PRINT_DUMP_SUCCESS is 1, so zero is neither result.
     */
    public static final int PRINT_DUMP_FAIL = -1;







    static final int REMOTE_HOST_UNREACHABLE = 0x03;
    static final int ONLINE_SESSION_DATA_EXCHANGE_REQ = 0x01;
    static final int CLOSE_ONLINE_SESSION_REQ = 0x02;

    /**
     * 0xFF here is the int 255, not -1. A byte read from a stream must be masked with & 0xFF
     * before being compared to it.
     */
    static final int CONX_FAILED = 0xFF;
    static final int CONX_SUCCESS = 0x00;

    // ERROR CODE from POS REQ or RESP
    static final int PAD_RESTARTED_OR_DISCONNECTED = 0x07;

    /**
     * This is declared as a byte rather than an int, so it can be stored into a byte buffer
     * without a cast.
     */
    static final byte EDC_TO_HOST_SEND_REQ = 0x13;


    static final int TAG_CARD_READ_NONE = 0x00;
    static final int TAG_CARD_READ_SWIPE = 0x01;
    static final int TAG_CARD_READ_CHIP = 0x02;



    /**
     * All transaction codes are distinct longs. They are grouped by kind, not by value; for
     * example, TXN_PRINT_RECEIPT 4216 sits among the 600x codes.
     */
    static  final   long TXN_SALE = 4001;
    static  final   long TXN_REFUND = 4002;
    static  final   long TXN_ADJUST = 4005;
    static  final   long TXN_VOID = 4006;
    static  final   long TXN_PRE_AUTH = 4007;
    static  final   long TXN_POST_AUTH = 4008;
    static  final   long TXN_TIP_ADJUST = 4015;

    static final long TXN_SALE_WITH_CASH = 4502;
    static  final   long TXN_CASH_ONLY = 4503;

    static  final   long TXN_BRAND_SALE		   =         5001;
    static  final   long TXN_BRAND_EMI         =         5002;
    static  final   long TXN_BANK_EMI          =            5101;

    static  final   long TXN__COUPON_CODE_SALE =         25169;

    static  final   long TXN_LOY_MINE_REDEMPTION =      4201;
    static  final   long TXN_P360_LOYALTY_AWARD =       4208;
    static  final   long TXN_P360_LOYALTY_REDEMPTION =  4209;
    static  final   long TXN_P360_LOYALTY_BALANCEENQUIRY =  4210;

    static  final   long TXN_P360_GC_LOAD 	      =      4211;
    static  final   long TXN_P360_GC_REDEEM       =      4212;
    static  final   long TXN_P360_GC_BALANCEENQUIRY =    4213;

    static  final   long TXN_MWALLET_REDEMPTION =        4214;

    static  final   long TXN_P360_VOUCHER_REDEEEM =      4215;

    static  final   long TXN_P360_GV_ACTIVATION =        4202;
    static  final   long TXN_P360_GV_REDEMPTION =        4203;
    static  final   long TXN_P360_GV_BALANCEENQUIRY =    4204;

    static  final   long TXN_BATCH_SETTLEMENT =          6001;
    static  final   long TXN_ACTIVATION =                6002;
    static  final   long TXN_INITIALIZATION =            6003;
    static  final   long TXN_CONNECTION_CHECK =          6004;
    static  final   long TXN_TEST_PRINT_CHECK =          6005;
    static  final   long TXN_PRINT_RECEIPT =             4216;
    // TLV Variables

    static final int TLV_AMOUNT_TAG = 0x1004;
    /**
     * The TLV tags are two-byte values, so any encoder must write at least two bytes per tag.
     */
    static final int TLV_ADDITIONAL_AMT = 0x1071;
    static final int TLV_TXNTYPE_TAG = 0x1003;
    static final int TLV_ENCRYPTION_TYPE_TAG = 0x1005;
    public static final int TLV_APP_VERSION = 0x2003;

    static final int PAN_DATA_TRACK_2 = 0x1002;
    /**
     * The Bluetooth and serial read waits share the same 5 for the STX wait, but differ for track
     * data: 150 versus 300.
     */
    public static final int BLUETOOTH_READ_TIME_OUT_WAIT_FOR_STX_MILLIS = 5;

    public static final int BLUETOOTH_READ_TIME_OUT_TRACK_DATA_GET = 150;
    public static final int Serial_READ_TIME_OUT_WAIT_FOR_STX_MILLIS = 5;

    public static final int Serial_READ_TIME_OUT_TRACK_DATA_GET = 300;



    /**
     * This field is not static, so it can only be reached through an AppConsts instance.
     */
    final int SERIAL_READ_TIME_OUT_ONLINE_SESSION_EXCHANGE_DATA_REQUEST = 1000 ;// 1sec.
    public static final int BLUETOOTH_READ_TIME_OUT_TEST_PRINT_MILLIS = 20;


    public static final int BLUETOOTH_READ_TIME_OUT_EDC_RESPONSE_MILLIS = 1000;
    /**
     * 300000 equals the starting value of DEFAULT_TIMEOUT_CSV_RESPONSE, but the two are separate,
     * and only that one can change at run time.
     */
    public static final int BLUETOOTH_READ_TIME_OUT_SESSION_EXCHANGE_DATA_REQUEST = 300000;// 5min.

    public static final int readLengthValueDefault = 0;

    public static final int tempLengthValueDefault = 0;
    public static final int PRINTDUMP_SIZE40 = 40;
    public static final int PRINTDUMP_SIZE24 = 24;

    public static final int MAX_PRINT_LEN = 120;
    /**
     * MAX_CHARS_PER_PRINT_PACKET_REQ is 48 and MAX_PRINT_LENGTH further down is 480, so a print of
     * maximum length spans ten packets.
     */
    public static final int MAX_CHARS_PER_PRINT_PACKET_REQ = 48;


    /**
     * Index 2 is the third byte, which lies inside the 5-byte header given by PACKET_HEADER_SIZE.
     */
    public static final int MTI_INDEX_IN_PACKET_HEADER = 2;

    /**
     * MTI check results: 0 is valid, 1 is invalid, and -1 marks a POS restart, so only a 0 result
     * should be treated as success.
     */
    public static final int ERR_RESPONSE_MTI_POS_RESTART = -1;
    public static final int ERR_REPONSE_MTI_INVALID = 1;
    public static final int ERR_RESPONSE_MTI_VALID = 0;

    /**
     * This flag is mutable and shared across the whole process, unlike the final isposprinting
     * above.
     */
    public static  boolean bIsPOSPrinting = false;
    public static  final int NO_OF_TRY = 2;

    public static final int MINIMUM_LOG_RETENTION_DAYS = 1;

    /**
     * The print dump modes are consecutive bytes from 0x01 to 0x06.
     */
    public static final byte PRINTDUMP_CHARGESLIPMODE = 0x01;
    public static final byte PRINTDUMP_RAWMODE = 0x02;
    public static final byte PRINTDUMP_IMAGEMODE = 0x03;
    public static final byte PRINTDUMP_BARCODEMODE = 0x04;
    public static final byte PRINTDUMP_PRINTMESSAGEMODE = 0x05;
    public static final byte PRINTDUMP_DISPLAYMODE = 0x06;



    /**
     * Screen ids share values with command codes: TrackDataScreen and REQ_DISPLAY_SCREEN are both
     * 0x11, MICRScreen and REQ_CLOSE_ONLINE_SESSION are both 0x0D, and NameScreen and
     * REQ_SESSION_DATA_EXCHANGE are both 0x0E. These two groups must not be mixed in one switch.
     */
    public static final char AmountScreen = 0x10;
    public static final char DefaultScreen = 0x00;
    /**
     * For most request/response pairs, the response is the request with the high bit set; for
     * example, 0x17 becomes 0x97.
     */
    public static final char REQ_TESTPRINT_POS = 0x17; // To test the POS Printer
    public static final char RES_TESTPRINT_POS = 0x97; // To test the POS Printer
    public static final char REQ_SESSION_DATA_EXCHANGE = 0x0E; // To exchange
    // session data
    // between host
    // and EDC
    public static final char RES_SESSION_DATA_EXCHANGE = 0x8E;
    public static final char REQ_CLOSE_ONLINE_SESSION = 0x0D; // To close the
    // online
    // session
    public static final char RES_CLOSE_ONLINE_SESSION = 0x8D;

    static final char START_ONLINE_SESSION_REQ_RECVD = 0x05;
    static final int START_ONLINE_SESSION_REQ_NOT_RECVD = 0x00;
    static final char SEND_PRINT_DUMP_REQ_RECVD = 0x06;
    /**
     * As a char, 0xF3 is 243. A signed byte holding this value is -13 and must be masked before
     * comparison.
     */
    public static final char BILLING_APP_DATA_RECVD = 0xF3;
    public static final int BILLING_APP_DATA_RESPONSE = 6;
    static final char POS_TEST_PRINT_RECVD = 0x07;

    static final int MAX_LEN_ECR_DATA = 512;
    static final int MAX_HOST_COMM_PCKT_LEN = 1024;

    /**
     * The request and response codes differ only by 0x1000: 0x0997 versus 0x1997.
     */
    public static final int PLUTUS_BILLING_DATA_REQ = 0x0997;
    public static final int PLUTUS_BILLING_DATA_RES = 0x1997;

    static final int CSV_Processing_Complete = 1;
    public static  final char REQ_START_ONLINE_SESSION = 0x0C; // To open the
    // online
    // session
    public static  final char RES_START_ONLINE_SESSION = 0x8C;

    public static  final char REQ_START_TRANSACTION = 0x01;
    public static  final char REQ_END_TRANSACTION = (char) 0x81;

    public static  final char REQ_PRINT_UNFORMATTED_TEXT = 0x08;
    public static  final char RES_PRINT_UNFORMATTED_TEXT = (char) 0x88;

    public static  final char REQ_PRINT_FORMATTED_TEXT = 0x15;
    /**
     * This pair breaks the high-bit rule: the request is 0x15 and the response is 0x75, not 0x95.
     */
    public static  final char RES_PRINT_FORMATTED_TEXT = (char) 0x75;

    public static  final char MICRScreen = 0x0D;
    public static  final char NameScreen = 0x0E;
    public static  final char REQ_SEND_PRINT_DUMP = 0x16;
    public static  final char RES_SEND_PRINT_DUMP = (char) 0x96;
    public static  final int MAX_PRINT_LENGTH = 480;

    public static final char DateScreen = 0x0F;
    public static final char CheckNumScreen = 0x0C;
    public static final char HQConfNumScreen = 0x0B;
    public static final char TxNumScreen = 0x0A;
    public static final char QuantityScreen = 0x09;
    public static final char PayRefNumScreen = 0x08;
    public static final char FolioNumScreen = 0x07;
    public static final char InvoiceNumScreen = 0x04;
    public static final char TrackDataScreen = 0x11;
    public static final char ItemCodeScreen = 0x05;
    public static final char CustomerIDScreen = 0x06;
    public static final char REQ_DISPLAY_SCREEN = 0x11;
    public static final char RES_DISPLAY_SCREEN = (char) 0x91;
    public static final char VehicleNumFixNumScreen = 0x03;
    public static final char VehicleNumAlphaNumScreen = 0x02;
    public static final char REQ_HEARTBEAT = 0x12;
    /**
     * The heartbeat pair also breaks the high-bit rule: the request is 0x12 and the response is
     * 0xA2, not 0x92.
     */
    public static final char RES_HEARTBEAT = (char) 0xA2;
    public static final char BayNumScreen = 0x01;

    // Responses for online session data exchange requests
    static final int eOnlineExchangePadRestarted = 0x03;// POS RESTARTED
    // OR
    // DISCONNECTED

    // From EDC MTI
    public static final int UNKNOWN_ONLINE_DATA_REQ = 3;

    static final int eOnlineExchangeSuccess = 0;

    public static final String MSG_DATA_KEY_CSV_RESPONSE = "CSV_RESPONSE";
    public static final String MSG_DATA_KEY_CSV_RESPONSE_LEN = "CSV_RESPONSE_LEN";
    public static final String BUNDLE_KEY_TXN_TYPE = "TXN_TYPE";
    public static final String BUNDLE_KEY_TXN_AMOUNT = "TXN_AMOUNT";
    public static final String BUNDLE_KEY_CONNECTION_MODE = "ConnectionMode";
    public static final String BUNDLE_KEY_SEND_BUFF = "SEND_BUFF";
    public static final String BUNDLE_KEY_SEND_BUFF_LEN = "SEND_BUFF_LEN";

    /**
     * Evaluates to 1000 * 100 + 1000 = 101000.
     */
    static final int MAX_MESSAGE_LENGTH = 1000 * 100 + 1000;

    public static final int HEARTBEAT_TIMEOUT = 50;

    public static final int HOST_PORT = 8082;

    static final int eOnlineExchangeFailed = 4;

    static final int eOnlineExchangeHostUnreachable = 0x02;

    static final int eOnlineExchangeConnectionError = 0x01;

    public static final int MAX_RAWDUMP_DATA = 200;

    /**
     * This is null until some caller assigns it, and m_bIsLoggerInitialized starts false.
     */
    public static Logger LOGGER;

    public static boolean m_bIsLoggerInitialized = false;

    /**
     * These byte flags are not final, so any class can change the values that every other reader
     * sees.
     */
    public static byte HEARTBEAT_SUCCESS = 0;
    public static byte HEARTBEAT_FAIL = 1;


    public static byte TRUE = 1;
    public static byte FALSE = 0;




    /**
     * Each input byte becomes two ASCII hex digit bytes, high nibble first. For example, 0x45
     * becomes '4','5' and 0x9A becomes '9','A'. Shifting a sign-extended negative byte with >>>
     * and then masking with & 0x0F keeps the result in the range 0 to 15. len must not exceed
     * bit.length, or the index throws.
     */
    public byte[] bcd2a(final byte[] bit, int len) {
        // bit contains data in BCD format
        // each nibble is mapped to its hex digit
        int i;
        byte[] packedpan = new byte[2 * len];
        for (i = 0; i < len; i++) {
            packedpan[2 * i] = hexArray[bit[i] >>> 4 & 0x0F];
            packedpan[2 * i + 1] = hexArray[bit[i] & 0x0F];
        }
        return packedpan;

    }

    /**
     * Position n holds the ASCII code of hex digit n, so both helpers index it directly with a
     * nibble from 0 to 15.
     */
    final static byte[] hexArray = "0123456789ABCDEF".getBytes();

    /**
     * For example, {0x0A, (byte) 0xFF} with len 2 gives "0AFF". The & 0xFF keeps v between 0 and
     * 255, so v >>> 4 is a valid index. A len greater than bytes.length throws.
     */
    public static String bytesToHex(byte[] bytes, int len) {

        if (len <= 0)
            return "";

        char[] hexChars = new char[len * 2];
        int v;
        for (int j = 0; j < len; j++) {
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = (char) hexArray[v >>> 4];
            hexChars[j * 2 + 1] = (char) hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * The input is read two characters per output byte, so "1F" gives 0x1F and "ff" gives (byte)
     * -1. An odd length throws at the last charAt(i + 1). A non-hex character makes
     * Character.digit return -1, which is added into the byte with no exception.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
                    .digit(s.charAt(i + 1), 16));
        }
        return data;
    }
}
