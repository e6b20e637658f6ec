/*
 * Frames, sends and parses the messages exchanged with a connected device over the transport
 * selected by PADControllerActivity.connectionMode. Each frame is a 5-byte header (two source-ID
 * bytes, a message id and a big-endian payload length), then the payload, then two CRC bytes.
 * ReadData and SendData are the only methods that touch the transports: every request, ack, print,
 * display and heartbeat builds a frame and hands it to SendData, and every receive goes through
 * ReadData, which checks the CRC. Several payloads are XOR-encrypted with CryptoHandler using a
 * 3-byte key taken from the frame's own id and length bytes, so either side can rebuild the key
 * from the clear header. A wait method must run first: it fills m_RecivedBuffer for
 * CheckForWrongMessageIndicator and the Get* parsers, and it stores the source ID that outgoing
 * frames echo; the start waits also set the session flag that the session-data methods need.
 */
package com.pelnenix.PADController;

import com.pelnenix.PADController.Logger.CLogger;
import com.pelnenix.PADController.Logger.PADLogger;

/**
 * One instance holds the state of one conversation: the source ID to echo, the last received frame
 * and the session flag. Its calls are therefore stateful and depend on order.
 */
public class PADMessageHandler {
    /**
     * Two bytes copied from bytes 0-1 of a received start frame; every outgoing frame writes them
     * back into its own bytes 0-1, and they are zeroed when a wait ends without a usable frame.
     */
    private char[] m_ucSourceID;
    /**
     * Holds the last frame read, with the header at 0-4 and the payload from 5.
     * CheckForWrongMessageIndicator and every Get* parser read from here, so a read must fill it
     * first. Some methods store the frame as received, with the payload still encrypted, and
     * others store it decrypted; that decides which getter fits.
     */
    private char m_RecivedBuffer[];
    /**
     * Reallocated by each ack method before use, so no bytes from an earlier, longer frame stay
     * behind.
     */
    private byte ch_SendBuffer[];
    /**
     * Set once a start-type message is recognised. ProcessSessionDataExchangeReq and
     * SendSessionDataExchangeRes do nothing while it is false, and no method here sets it back to
     * false.
     */
    public boolean m_bStartOnlineSessionPacketRecvd = false;
    /**
     * Shared decryptor for received payloads; the encrypting paths create their own CryptoHandler
     * on each call instead.
     */
    private CryptoHandler m_objCrypto;

    /**
     * Allocates 101000-element buffers, the capacity every frame handled here must fit in, header
     * and CRC included.
     */
    public PADMessageHandler() {
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "PADCMessageHandler Constructor Start here!");
        m_ucSourceID = new char[2];
        m_RecivedBuffer = new char[101000];
        m_objCrypto = new CryptoHandler();
        ch_SendBuffer = new byte[101000];
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "PADCMessageHandler Constructor End!");
    }

    /**
     * Waits 5 ms for one frame and classifies its id. Returns 5, 243 (0xF3), 6 or 7 for a start
     * request, billing data, a print-dump request or a test-print request. Returns 0 when the read
     * fails or the id is 0x01, and 0xFF when the id matches none of these. Each matched id opens
     * the session.
     */
    public char WaitForStartTransaction() {
        char retVal = 0;
        int nLength = 0;
        char[] ReadBuffer = new char[101000];
        // ReadData returns the whole frame length including the two CRC bytes, or 0 on a timeout,
        // a short read or a CRC mismatch.
        nLength = ReadData(ReadBuffer, 5);
        if (nLength <= 0) {
            return 0;
        }
        // Stores the raw frame, payload still encrypted, so the id checks and
        // GetPrintDumpDataBuffer or GetResponseToSendToSocket can read it.
        System.arraycopy(ReadBuffer, 0, m_RecivedBuffer, 0, nLength);

        //check the message id of the received packet
        int check = CheckForWrongMessageIndicator((char) 0x01);
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "return value for CheckForWrongMessageIndicator: " + check);
        // Checking against 0x01 can only give 0 or 1, so 1 means the id is not 0x01. For that
        // reason the later checks cannot hit their -1 case, and 1 simply means no match.
        if (check == 1) {
            if (CheckForWrongMessageIndicator(AppConsts.REQ_START_ONLINE_SESSION) == 1) {
                if (CheckForWrongMessageIndicator(AppConsts.BILLING_APP_DATA_RECVD) == 1) {
                    if (CheckForWrongMessageIndicator(AppConsts.REQ_SEND_PRINT_DUMP) == 1) {
                        if (CheckForWrongMessageIndicator(AppConsts.REQ_TESTPRINT_POS) == 1) {
                            /*
                             * None of the expected message ids matched
                             */
                            nLength = 0;
                            retVal = 0;
                        } else {
                            // Any recognised id opens the session, so later session-data calls are
                            // allowed.
                            m_bStartOnlineSessionPacketRecvd = true;
                            retVal = 7;
                        }
                    } else {
                        m_bStartOnlineSessionPacketRecvd = true;
                        retVal = 6;
                    }
                } else {
                    m_bStartOnlineSessionPacketRecvd = true;
                    retVal = 243;
                }
            } else {
                m_bStartOnlineSessionPacketRecvd = true;
                retVal = 5;
            }
        } else {
            retVal = 0;
        }
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "PADCMessageHandler WaitForStartTransaction End!");
        // A successful ReadData returns at least 7 (header plus CRC), so a received frame with a
        // matched or 0x01 id stores its source ID and returns retVal. The last branch is reached
        // when an unmatched id set nLength to 0; it clears the source ID and returns 0xFF.
        if (nLength == 5) {
            m_ucSourceID[0] = m_RecivedBuffer[0];
            m_ucSourceID[1] = m_RecivedBuffer[1];
            return 1;
        } else if (nLength >= 6) {
            m_ucSourceID[0] = m_RecivedBuffer[0];
            m_ucSourceID[1] = m_RecivedBuffer[1];
            return retVal;
        } else {
            m_ucSourceID[0] = 0;
            m_ucSourceID[1] = 0;
            return 0xFF;
        }
    }

    /**
     * Copies everything after the 5-byte header, 100995 elements, exactly as stored and without
     * decrypting. pStartInit must hold at least 100995 elements, or arraycopy throws
     * IndexOutOfBoundsException. Always returns true.
     */
    public boolean GetStartOnlineSessionDataBuffer(char[] pStartInit) {
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "PADCMessageHandler GetStartOnlineSessionDataBuffer Start!");

        System.arraycopy(m_RecivedBuffer, 5, pStartInit, 0, 100995);
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "PADCMessageHandler GetStartOnlineSessionDataBuffer End!");
        return true;
    }


    /**
     * Decrypts the payload of the raw frame left in m_RecivedBuffer, drops the first decrypted
     * byte, copies the rest into pPrintDump and returns that count. Example: a header length of
     * 0x0010 decrypts 16 bytes and copies 15. A header length of 0 skips decryption and returns
     * -1.
     */
    public int GetPrintDumpDataBuffer(byte[] pPrintDump) {
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "inside GetStartOnlineSessionDataBuffer");
        // Big-endian payload length from header bytes 3 and 4: 0x01,0x2C gives 300.
        int data_len = ((m_RecivedBuffer[3] & 0xff) << 8) & 0xff00;
        data_len |= (m_RecivedBuffer[4] & 0xff);
        //strip off the headers and keylen bytes
        int nEncryptedLen = data_len;
        byte bInputBuffer[] = new byte[101000];

        if (nEncryptedLen > 0) {
            byte[] bEncryptedData1 = new byte[nEncryptedLen];
            byte[] bKey = new byte[4];
            for (int i = 0; i < nEncryptedLen; i++) {
                bEncryptedData1[i] = (byte) m_RecivedBuffer[i + 5];
            }

            String dump2 = AppConsts.bytesToHex(bEncryptedData1, nEncryptedLen);
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "data before decryption: " + dump2);
            // The key is the frame's own message id and its two length bytes. The fourth key byte
            // stays 0, and only 3 is passed as the key length.
            bKey[0] = (byte) m_RecivedBuffer[2];
            bKey[1] = (byte) m_RecivedBuffer[3];
            bKey[2] = (byte) m_RecivedBuffer[4];
            m_objCrypto.XORDecrypt(bEncryptedData1, nEncryptedLen, bInputBuffer, bKey, 3);
        }

        // The first decrypted byte is skipped, so one byte fewer is copied than was decrypted.
        nEncryptedLen = data_len - 1;
        for (int i = 0; i < nEncryptedLen; i++) {
            pPrintDump[i] = (byte) bInputBuffer[i + 1];
        }
        String dump1 = AppConsts.bytesToHex(pPrintDump, nEncryptedLen);
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Printdump len: " + nEncryptedLen + " Data: " + dump1);
        return nEncryptedLen;
    }


    /**
     * Same layout as GetPrintDumpDataBuffer, but it reads m_RecivedBuffer without decrypting. It
     * therefore fits a frame that IsValidBillingAppResponse or
     * WaitForStartTransactionOrValidBillingResponse has already decrypted in place. Payload byte 0
     * (offset 5) is skipped, and the next length-1 bytes from offset 6 are copied.
     */
    public int GetAppPrintDumpDataBuffer(byte[] pPrintDump) {
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "PADCMessageHandler GetAppPrintDumpDataBuffer Start!");

        int nLen = 0;
        int nLen1 = 0;
        int nLen2 = 0;
        nLen = ((m_RecivedBuffer[3] & 0xff) << 8) & 0xff00;
        nLen |= (m_RecivedBuffer[4] & 0xff);
        // The count leaves out the skipped first payload byte. A header length of 0 becomes -1, so
        // the loop copies nothing and -1 is returned.
        nLen--;
        nLen2 = nLen;

        for (int i = 0; i < nLen; i++, nLen1++) {
            pPrintDump[nLen1] = (byte) m_RecivedBuffer[i + 5 + 1];
        }

        String dump4 = AppConsts.bytesToHex(pPrintDump, nLen2);
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Printdump len: " + nLen2 + " Data: " + dump4);
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "PADCMessageHandler GetAppPrintDumpDataBuffer End");
        return nLen2;

    }

    /**
     * Replies to a start request with an unencrypted 15-byte payload: the status, the bytes 32, 3
     * and 0, the length of KEY, then the KEY bytes.
     */
    public boolean SendStartOnlineSessionAck(int byStatus) {
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "PADCMessageHandler SendStartOnlineSessionAck Start!");
        ch_SendBuffer = new byte[101000];
        String KEY = "1.02.12.19";
        byte[] psdk_version_bytes = KEY.getBytes();
        ch_SendBuffer[0] = (byte) m_ucSourceID[0];
        ch_SendBuffer[1] = (byte) m_ucSourceID[1];
        ch_SendBuffer[2] = (byte) AppConsts.RES_START_ONLINE_SESSION;
        ch_SendBuffer[3] = (byte) 0x00;
        // 15 = 1 status byte + 3 fixed bytes + 1 length byte + the 10 bytes of KEY. SendData(20)
        // covers the 5-byte header plus these 15, so a KEY of another length needs both numbers
        // changed.
        ch_SendBuffer[4] = (byte) 15;
        ch_SendBuffer[5] = (byte) byStatus;
        ch_SendBuffer[6] = (byte) 32;
        ch_SendBuffer[7] = (byte) 3;
        ch_SendBuffer[8] = (byte) 0x00;
        ch_SendBuffer[9] = (byte) KEY.length();
        System.arraycopy(psdk_version_bytes, 0, ch_SendBuffer, 10, KEY.length());
        // SendData writes the CRC into this buffer right after byte 19.
        int retval = SendData(20, ch_SendBuffer);
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "return value for SendData: " + retval);
        return retval > 0;
    }

    /**
     * One-byte status reply to a test-print request, sent unencrypted; 6 is the header plus the
     * status, and SendData adds the CRC.
     */
    public boolean SendTestPrintAck(int byStatus) {
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "inside SendTestPrintAck");
        ch_SendBuffer = new byte[101000];
        ch_SendBuffer[0] = (byte) m_ucSourceID[0];
        ch_SendBuffer[1] = (byte) m_ucSourceID[1];
        ch_SendBuffer[2] = (byte) AppConsts.RES_TESTPRINT_POS;
        ch_SendBuffer[3] = (byte) 0x00;
        ch_SendBuffer[4] = (byte) 1;
        ch_SendBuffer[5] = (byte) byStatus;
        int retval = SendData(6, ch_SendBuffer);
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "return value for SendData: " + retval);
        return retval > 0;
    }

    /**
     * Waits up to 300000 ms for the next frame of an open session, decrypts its payload into bData
     * and classifies the id. Returns 0 with no read when no session is open and 7 when the read
     * fails. Returns 1 for session data with at least 5 payload bytes, 3 for shorter session data
     * or an unknown id, 2 for close, 5 for start and 6 for billing data. nLenOrMsgIdOrIsabort[0]
     * ends as the payload length, or 0 for an unknown id.
     */
    public int ProcessSessionDataExchangeReq(byte[] bData, int[] nLenOrMsgIdOrIsabort) {
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "PadMessageHandler ProcessSessionDataExchangeReq Start!");
        if (m_bStartOnlineSessionPacketRecvd == false) {
            return 0;
        }
        char Buffer[] = new char[101000];
        // ReadData yields header + payload + 2 CRC bytes, or 0 on any failure, which the check
        // below turns into 7.
        nLenOrMsgIdOrIsabort[0] = ReadData(Buffer, 300000);
        System.arraycopy(Buffer, 0, m_RecivedBuffer, 0, nLenOrMsgIdOrIsabort[0]);
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "read data data length: " + nLenOrMsgIdOrIsabort[0]);
        if (nLenOrMsgIdOrIsabort[0] < 5) {
            return 7;
        }

        CryptoHandler oCrypt = new CryptoHandler();

        // Subtracting 5 header bytes and 2 CRC bytes gives the payload: a 27-element frame carries
        // 20 bytes.
        int decryptedLen = nLenOrMsgIdOrIsabort[0] - 5 - 2;
        // 100993 is 101000 minus the 7 header and CRC bytes, the largest payload a 101000-element
        // frame holds.
        byte[] bEncryptedData = new byte[100993]; // Buffer

        for (int i = 0; i < decryptedLen; i++) // length of encrypted data
        {
            bEncryptedData[i] = (byte) Buffer[i + 5];
        }

        byte[] bKey = new byte[4];
        bKey[0] = (byte) Buffer[2];
        bKey[1] = (byte) Buffer[3];
        bKey[2] = (byte) Buffer[4];
        oCrypt.XORDecrypt(bEncryptedData, decryptedLen, bData, bKey, 3);
        // From here the array holds only the payload length, which is the value the caller reads
        // back.
        nLenOrMsgIdOrIsabort[0] -= 7;

        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Received Data from EDC Length: " + decryptedLen);
        String dump1 = AppConsts.bytesToHex(bData, decryptedLen);
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Received Data from EDC " + dump1);
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "decrypted data length " + decryptedLen);

        // The id comes from the stored header, which is never encrypted. An id of 0x01 makes each
        // of these checks return -1, so it falls through to the last branch like an unknown id and
        // returns 3 with length 0.
        if (CheckForWrongMessageIndicator(AppConsts.REQ_SESSION_DATA_EXCHANGE) != 0) {
            if (CheckForWrongMessageIndicator(AppConsts.REQ_CLOSE_ONLINE_SESSION) != 0) {
                if (CheckForWrongMessageIndicator(AppConsts.REQ_START_ONLINE_SESSION) != 0) {
                    if (CheckForWrongMessageIndicator(AppConsts.BILLING_APP_DATA_RECVD) != 0) {
                        nLenOrMsgIdOrIsabort[0] = 0;
                        return 3;
                    } else {
                        return 6;
                    }
                } else {
                    return 5;
                }
            } else {
                return 2;
            }
        } else {
            // Session data with fewer than 5 payload bytes is answered with 3, not 1.
            if (nLenOrMsgIdOrIsabort[0] >= 5) {
                return 1;
            }
            return 3;
        }

    }

    /**
     * Sends the transaction result with message id 0x81: a 2-byte big-endian status followed by
     * the bytes of pdSuccessResponse, unencrypted. Example: status 0x0102 and a 4-character
     * response give length 6, payload 01 02 plus the 4 bytes, and SendData(11).
     */
    public boolean END_TRANSACTION(int nTxnStatus, String pdSuccessResponse) {
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "PADMessageHandler END_TRANSACTION Start!");
        int nLen;
        ch_SendBuffer = new byte[101000];
        ch_SendBuffer[0] = (byte) m_ucSourceID[0];
        ch_SendBuffer[1] = (byte) m_ucSourceID[1];
        ch_SendBuffer[2] = (byte) 0x81;
        // The length covers the 2 status bytes plus the response characters.
        nLen = pdSuccessResponse.length() + 2;
        ch_SendBuffer[3] = (byte) ((0xff00 & nLen) >> 8);
        ch_SendBuffer[4] = (byte) (nLen & 0xff);
        ch_SendBuffer[5] = (byte) ((0xff00 & nTxnStatus) >> 8);
        ch_SendBuffer[6] = (byte) (nTxnStatus & 0xff);
        byte[] bCopyData = pdSuccessResponse.getBytes();
        int nIndexBuf = 7;
        // Copies length-2 bytes, one per character of pdSuccessResponse, starting right after the
        // status bytes at offset 7.
        for (int i = 0; i < nLen - 2; i++, nIndexBuf++) {
            ch_SendBuffer[nIndexBuf] = bCopyData[i];
        }
        int ret = 0;
        ret = SendData(nLen + 5, ch_SendBuffer);
        if (ret > 0)
            return true;
        return false;
    }

    /**
     * One-byte status reply to a close request, with the same clear framing as the other acks.
     */
    public boolean SendCloseOnlineSessionAck(int byStatus) {
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "PADMessageHandler SendCloseOnlineSessionAck Start!");
        ch_SendBuffer = new byte[101000];
        ch_SendBuffer[0] = (byte) m_ucSourceID[0];
        ch_SendBuffer[1] = (byte) m_ucSourceID[1];
        ch_SendBuffer[2] = (byte) AppConsts.RES_CLOSE_ONLINE_SESSION;
        ch_SendBuffer[3] = (byte) 0x00;
        ch_SendBuffer[4] = (byte) 1;
        ch_SendBuffer[5] = (byte) byStatus;
        int retval = SendData(6, ch_SendBuffer);

        return retval > 0;
    }

    /**
     * Sends nLen bytes of pSend as an encrypted session-data response, or returns false without
     * sending when no session is open. The key comes from this frame's id and length bytes, so the
     * receiver can rebuild it from the clear header.
     */
    public boolean SendSessionDataExchangeRes(int nLen, byte[] pSend) {
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "PADMessageHandler SendSessionDataExchangeRes Start!");
        if (m_bStartOnlineSessionPacketRecvd == false)
            return false;
        byte[] bInoutDataBuf = new byte[101000];
        int i = 0;
        int retval = 0;
        bInoutDataBuf[0] = (byte) m_ucSourceID[0];
        bInoutDataBuf[1] = (byte) m_ucSourceID[1];
        bInoutDataBuf[2] = (byte) AppConsts.RES_SESSION_DATA_EXCHANGE;
        // Big-endian length: 300 becomes 0x01, 0x2C.
        bInoutDataBuf[3] = (byte) (0xff & (nLen >> 8));
        bInoutDataBuf[4] = (byte) (0xff & (nLen));
        CryptoHandler oCrypt = new CryptoHandler();
        byte[] bEncryptedData = new byte[nLen];
        byte[] bKey = {0, 0, 0, 0};
        bKey[0] = bInoutDataBuf[2];
        bKey[1] = bInoutDataBuf[3];
        bKey[2] = bInoutDataBuf[4];
        oCrypt.XOREncrypt(pSend, nLen, bEncryptedData, 0, bKey, 3);
        // The payload starts at offset 5, right after the header; SendData then appends the CRC at
        // nLen + 5.
        for (i = 0; i < nLen; i++) {
            bInoutDataBuf[i + 5] = (byte) bEncryptedData[i];
        }
        retval = SendData(nLen + 5, bInoutDataBuf);
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, " SendSessionDataExchangeRes  Return value for SendData to EDC: " + retval);
        return retval > 0;
    }

    /**
     * Reads one frame in two steps from the transport chosen by connectionMode: exactly 5 header
     * bytes first, then the header's payload length plus 2 CRC bytes into offset 5. On success it
     * copies the frame into pData and returns its total length (payload + 7). It returns 0 when a
     * service is null, a read comes up short or the CRC does not match. Example: a header length
     * of 10 reads 12 more bytes and returns 17.
     */
    public int ReadData(char[] pData, long nTimeOutInMilliSeconds) {
        int nPckLen;
        int nLength;
        int nLenToRecv = 5;
        byte[] Buffer = new byte[101000];
        byte bSource_ID = 0x0;

        // A header read that returns anything but 5 clears the service's pending read data and
        // returns 0. BLE is reached through BLEConnectionService.getInstance() with no null check.
        switch (PADControllerActivity.connectionMode) {
            case AppConsts.USB:
                if (PADControllerActivity.usbService == null)
                    return 0;
                if (nLenToRecv != PADControllerActivity.usbService.ReadData(Buffer, 0, nLenToRecv, nTimeOutInMilliSeconds)) {
                    if (null != PADControllerActivity.usbService) {
                        PADControllerActivity.usbService.clearReadData();
                    }
                    return 0;
                }
                break;
            case AppConsts.Bluetooth:
                if (PADControllerActivity.mConnectionService == null) {
                    return 0;
                }
                if (nLenToRecv != PADControllerActivity.mConnectionService.ReadData(Buffer, 0, nLenToRecv, nTimeOutInMilliSeconds)) {
                    if (null != PADControllerActivity.mConnectionService) {
                        PADControllerActivity.mConnectionService.clearReadData();
                    }
                    return 0;
                }
                break;
            case AppConsts.BLE:
                if (nLenToRecv != BLEConnectionService.getInstance().ReadData(Buffer, 0, nLenToRecv, nTimeOutInMilliSeconds)) {
                    BLEConnectionService.getInstance().clearReadData();
                    return 0;
                }
                break;
            case AppConsts.SERIAL:
                if (PADControllerActivity.mSerialConnectionService == null) {
                    return 0;
                }
                if (nLenToRecv != PADControllerActivity.mSerialConnectionService.ReadData(Buffer, 0, nLenToRecv, nTimeOutInMilliSeconds)) {
                    if (null != PADControllerActivity.mSerialConnectionService) {
                        PADControllerActivity.mSerialConnectionService.clearReadData();
                    }
                    return 0;
                }
                break;
            // An unknown mode reads nothing and leaves the header zero. The body read then returns
            // 0 instead of the expected 2, so the call returns 0.
            default:
                break;

        }
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, " PADMessageHandler ReadData Successfully ");
        String dump1 = "";
        String dump2 = "";
        for (int i = 0; i < nLenToRecv; i++) {
            dump1 = dump1 + "0x" + Integer.toHexString(Buffer[i]) + " ";

        }
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Header: " + dump1);

        nPckLen = 0;
        // Payload length, big-endian: header bytes 0x00,0x0A give 10.
        nPckLen = ((Buffer[3] & 0xff) << 8) & 0xff00;
        nPckLen |= (Buffer[4] & 0xff);
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Read data Lenght From header = " + nPckLen);

        //Read Complete data has nPckLen + 2(crc bytes)
        nLenToRecv = nPckLen + 2;
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, " PADMessageHandler ReadData again with CRC Bytes ");
        switch (PADControllerActivity.connectionMode) {
            case AppConsts.USB:
                if (PADControllerActivity.usbService != null)
                    nLength = PADControllerActivity.usbService.ReadData(Buffer, 5, nLenToRecv, nTimeOutInMilliSeconds);
                else
                    nLength = 0;
                break;
            case AppConsts.Bluetooth:
                if (PADControllerActivity.mConnectionService != null)
                    nLength = PADControllerActivity.mConnectionService.ReadData(Buffer, 5, nLenToRecv, nTimeOutInMilliSeconds);
                else
                    nLength = 0;
                break;
            case AppConsts.BLE:
                nLength = BLEConnectionService.getInstance().ReadData(Buffer, 5, nLenToRecv, nTimeOutInMilliSeconds);
                break;
            case AppConsts.SERIAL:
                if (PADControllerActivity.mSerialConnectionService != null)
                    nLength = PADControllerActivity.mSerialConnectionService.ReadData(Buffer, 5, nLenToRecv, nTimeOutInMilliSeconds);
                else
                    nLength = 0;
                break;
            default:
                nLength = 0;
                break;
        }

        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "ReadData For Data returned with CRC bytes= " + nLength);
        // Pending read data is cleared after every body read, whatever its outcome, and before the
        // length is checked.
        switch (PADControllerActivity.connectionMode) {
            case AppConsts.USB:
                if (null != PADControllerActivity.usbService)
                    PADControllerActivity.usbService.clearReadData();
                break;
            case AppConsts.Bluetooth:
                if (null != PADControllerActivity.mConnectionService)
                    PADControllerActivity.mConnectionService.clearReadData();
                break;
            case AppConsts.BLE:
                BLEConnectionService.getInstance().clearReadData();
                break;
            case AppConsts.SERIAL:
                if (null != PADControllerActivity.mSerialConnectionService)
                    PADControllerActivity.mSerialConnectionService.clearReadData();
                break;
            default:
                break;
        }

        // The body read must return exactly payload + 2. Any other count, including 0 from a
        // timeout, fails the read.
        if ((nPckLen + 2) != nLength) {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "ReadData Failed");
            return 0;
        }
        // Total frame length: 5 header bytes + payload + 2 CRC bytes.
        int readRetVal = nPckLen + 7;
        for (int i = 0; i < readRetVal; i++) {
            dump2 = dump2 + "0x" + Integer.toHexString(Buffer[i]) + " ";
        }
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Read Data string: " + dump2);
        int nIndex;
        // The byte-to-char cast sign-extends, so bytes 0x80 and above become chars 0xFF80 to
        // 0xFFFF. Readers mask with 0xff or cast back to byte to recover the byte.
        for (nIndex = 0; nIndex < readRetVal; nIndex++) {
            pData[nIndex] = (char) Buffer[nIndex];
        }

        CCRCCalculator CCrcObj = new CCRCCalculator();
        //Add the header Length and Check for CRC
        if (nIndex >= 7) {
            // The CRC arrives low byte first: the last byte is the high byte and the one before it
            // the low byte, so trailing 0x34, 0x12 gives 0x1234. It is checked over every byte
            // before it, header included.
            int[] nCrcReceived = new int[2];
            nCrcReceived[0] = 0x0000;
            nCrcReceived[0] = 0x000000ff & Buffer[nIndex - 1];
            nCrcReceived[0] = 0x0000ffff & ((nCrcReceived[0]) << 8);
            nCrcReceived[0] = 0x0000ffff & ((nCrcReceived[0]) | 0x000000ff & Buffer[nIndex - 2]);
            boolean bRet = CCrcObj.CheckCRC16OfByteStream(Buffer, nIndex - 2, nCrcReceived);
            if (bRet) {
                bSource_ID = Buffer[2];
            }
            return bRet ? readRetVal : 0;
        } else {
            return 0;
        }

    }

    /**
     * Appends a CRC-16 of the first nIndex bytes to bOutputBuffer, then writes the frame to the
     * transport chosen by connectionMode and returns the transport's result. It returns 0 when the
     * USB, Bluetooth or serial service is null. The caller's buffer is changed in place and needs
     * two spare elements after nIndex.
     */
    public int SendData(int nIndex, byte[] bOutputBuffer) {
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "PADMessageHandler  SendData Start!");
        byte[] CRC = new byte[2];

        CCRCCalculator CCrcObj = new CCRCCalculator();
        int nRet_Val = 0;
        int Len = 0;
        // When the calculator returns anything but 0, no CRC is appended and the frame goes out
        // only nIndex bytes long.
        nRet_Val = CCrcObj.GetCRC16OfByteStream(bOutputBuffer, nIndex, CRC);
        if (nRet_Val == 0) {
            // CRC[0] is written before CRC[1], and nIndex ends two higher; that is the length
            // handed to the transport. A 6-byte ack leaves as 8 bytes.
            bOutputBuffer[nIndex++] = (byte) CRC[0];
            bOutputBuffer[nIndex++] = (byte) CRC[1];
        }
        switch (PADControllerActivity.connectionMode) {
            case AppConsts.USB:
                if (null != PADControllerActivity.usbService)
                    Len = PADControllerActivity.usbService.write(nIndex, bOutputBuffer);
                else
                    return 0;
                break;
            case AppConsts.Bluetooth:
                if (PADControllerActivity.mConnectionService != null)
                    Len = PADControllerActivity.mConnectionService.SendData(nIndex, bOutputBuffer);
                else
                    return 0;
                break;
            case AppConsts.BLE:
                Len = BLEConnectionService.getInstance().SendData(nIndex, bOutputBuffer);
                break;
            case AppConsts.SERIAL:
                if (PADControllerActivity.mSerialConnectionService != null)
                    Len = PADControllerActivity.mSerialConnectionService.SendData(nIndex, bOutputBuffer);
                else
                    return 0;
                break;
            default:
                // unknown connection mode: nothing is sent, the packet length is reported
                Len = nIndex;
                break;
        }
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "PADMessageHandler  SendData End with length!" + Len);
        return Len;
    }

    /*
     *Check for expected message id in recived Buffer.
     *return -1 when message id 0x01 (POS restart) is received while another id is expected
     *return 1 when the message id does not match.
     *return 0 when the expected message id is found
     */
    public int CheckForWrongMessageIndicator(char chMTI) {
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "PADMessageHandler CheckForWrongMessageIndicator" + " start!");
        // Compares the low byte of m_RecivedBuffer[2] with chMTI, so a read must have stored a
        // frame there first. The 0x01 restart test is skipped when 0x01 is itself the expected id,
        // so that call returns only 0 or 1.
        if (chMTI != 0x01) {
            if ((0x0ff & m_RecivedBuffer[2]) == 0x01) {
                CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, " PADMessageHandler: ERR_RESPONSE_MTI_POS_RESTART");
                return -1;
            }
        }
        // Example: a stored id of 0x05 checked against 0x05 gives 0, 0x07 against 0x05 gives 1,
        // and 0x01 against 0x05 gives -1.
        if ((0x0ff & m_RecivedBuffer[2]) != chMTI) {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "PADMessageHandler: ERR_REPONSE_MTI_INVALID");
            return 1;
        }
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "PADMessageHandler: ERR_RESPONSE_MTI_VALID");
        return 0;
    }

    /*
     * @returns 0xF3: When message id 0xF3 is received
     *			6: When message id 0x16 is received
     			0 in any other case
     */
    public char IsValidBillingAppResponse() {
        // Waits 1000 ms for a frame and decrypts everything after the header in place. It then
        // stores the plaintext frame in m_RecivedBuffer, so GetAppPrintDumpDataBuffer and
        // GetAppResponseToSendToSocket can read it without decrypting.
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "PADMessageHandler: IsValidBillingAppResponse Start!");
        char[] Pread = new char[101000];
        int Len = 0;
        int nKeyLen = 5;
        Len = ReadData(Pread, 1000);
        // A failed read (0) or a frame with nothing after the header returns 0 without touching
        // m_RecivedBuffer.
        if (Len > nKeyLen) {
            // Len counts the 2 CRC bytes, so they are decrypted along with the payload: a
            // 17-element frame decrypts 12 bytes.
            int nEncryptedLen = Len - nKeyLen;
            byte bInputBuffer[] = new byte[101000];
            byte bEncryptedData[] = null;

            if (nEncryptedLen > 0) {
                bEncryptedData = new byte[nEncryptedLen];
                byte bKey[] = new byte[4];
                for (int i = 0; i < nEncryptedLen; i++) {
                    bEncryptedData[i] = (byte) Pread[i + 5];
                }
                bKey[0] = (byte) Pread[2];
                bKey[1] = (byte) Pread[3];
                bKey[2] = (byte) Pread[4];
                m_objCrypto.XORDecrypt(bEncryptedData, nEncryptedLen, bInputBuffer, bKey, 3);
            }
            for (int i = 0; i < nEncryptedLen; i++) {
                Pread[i + 5] = (char) bInputBuffer[i];
            }
            System.arraycopy(Pread, 0, m_RecivedBuffer, 0, Len);

            // An id of 0x01 makes both checks return -1, so such a frame ends in the 0 return.
            if (CheckForWrongMessageIndicator(AppConsts.BILLING_APP_DATA_RECVD) == 0) {
                return 0xF3;
            } else if (CheckForWrongMessageIndicator(AppConsts.REQ_SEND_PRINT_DUMP) == 0) {
                return 6;
            }
        }
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "PADMessageHandler: IsValidBillingAppResponse End!");
        return 0;
    }

    /**
     * Builds a fallback response line: the unique ID, six empty quoted fields, 0, 0, one empty
     * quoted field, 0 and the quoted message. Example: ID 42 and message X give
     * 42,"","","","","","",0,0,"",0,"X".
     */
    public String ResponseStringForInvalidECRData(String cUniqueID, String RespMsg) {
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "PADMessageHandler: ResponseStringForInvalidECRData Start!");
        // 512 is only the starting capacity; a longer ID or message makes the builder grow.
        StringBuilder cString = new StringBuilder(512);
        cString.append(cUniqueID).append(",\"").append("\",").append("\"").append("\",")
                .append("\"").append("\",").append("\"").append("\",")
                .append("\"").append("\",").append("\"").append("\",")
                .append("0").append(",").append("0").append(",")
                .append("\"").append("\",").append("0").append(",")
                .append("\"").append(RespMsg).append("\"");
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "PADMessageHandler: ResponseStringForInvalidECRData End");
        return cString.toString();
    }

    /**
     * Waits 1000 ms for either a start request or an encrypted billing response. A start request
     * opens the session, saves the source ID and returns 5. A longer frame with any other id is
     * decrypted in place into m_RecivedBuffer and returns 0xF3 when its id is billing data,
     * without changing the source ID. Everything else returns 0, clearing the source ID unless the
     * read itself failed.
     */
    public char WaitForStartTransactionOrValidBillingResponse() {
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "PADMessageHandler: WaitForStartTransactionOrValidBillingResponse" + " start!");
        int nLength = 0;
        int nKeyLen = 5;
        char[] ReadBuffer = new char[101000];
        nLength = ReadData(ReadBuffer, 1000);
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "WaitForStartTransactionOrValidBillingResponse ReadData returns Length: " + nLength);
        // A failed read copies 0 elements here.
        System.arraycopy(ReadBuffer, 0, m_RecivedBuffer, 0, nLength);
        if (nLength > 0) {
            int nBytesEncrpted;
            byte bKey[] = new byte[4];
            //a start request (any id other than 0x01) with message id 0x0C, otherwise an encrypted billing response
            int check = CheckForWrongMessageIndicator((char) 0x01);
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "WaitForStartTransactionOrValidBillingResponse: Return value of CheckForWrongMessageIndicator: " + check);
            // Since the id is known not to be 0x01, the second check cannot return -1, so a result
            // other than 1 means the id equals the start request.
            if ((check == 1) && (CheckForWrongMessageIndicator(AppConsts.REQ_START_ONLINE_SESSION) != 1)) {
                m_bStartOnlineSessionPacketRecvd = true;
                if (nLength == 5) {
                    m_ucSourceID[0] = m_RecivedBuffer[0];
                    m_ucSourceID[1] = m_RecivedBuffer[1];
                    return 1;
                } else if (nLength >= 6) {
                    m_ucSourceID[0] = m_RecivedBuffer[0];
                    m_ucSourceID[1] = m_RecivedBuffer[1];
                    return 5;
                } else {
                    m_ucSourceID[0] = 0;
                    m_ucSourceID[1] = 0;
                    return 0;
                }
            } else if (nLength > nKeyLen) {
                // Includes the 2 CRC bytes, as in IsValidBillingAppResponse.
                nBytesEncrpted = nLength - nKeyLen;
                byte bInputBuffer[] = new byte[101000];
                byte bEncryptedData[] = null;
                if (nBytesEncrpted > 0) {
                    bEncryptedData = new byte[nBytesEncrpted];
                    for (int i = 0; i < nBytesEncrpted; i++) {
                        bEncryptedData[i] = (byte) ReadBuffer[i + 5];
                    }
                    // The key bytes come from the stored header; m_RecivedBuffer and ReadBuffer
                    // hold the same frame at this point.
                    bKey[0] = (byte) m_RecivedBuffer[2];
                    bKey[1] = (byte) m_RecivedBuffer[3];
                    bKey[2] = (byte) m_RecivedBuffer[4];
                    m_objCrypto.XORDecrypt(bEncryptedData, nBytesEncrpted, bInputBuffer, bKey, 3);
                }
                for (int i = 0; i < nBytesEncrpted; i++) {
                    ReadBuffer[i + 5] = (char) bInputBuffer[i];
                }
                // Overwrites the stored frame with the decrypted one, leaving the header
                // unchanged.
                System.arraycopy(ReadBuffer, 0, m_RecivedBuffer, 0, nBytesEncrpted + 5);
                int nResult = CheckForWrongMessageIndicator(AppConsts.BILLING_APP_DATA_RECVD);
                CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "WaitForStartTransactionOrValidBillingResponse: return value of CheckForWrongMessageIndicator: " + nResult);
                if (nResult == 0) {
                    return 0xF3;
                }
            }
        } else {
            return 0;
        }
        // Reached when the frame is neither a start request nor, after decryption, billing data.
        m_ucSourceID[0] = 0;
        m_ucSourceID[1] = 0;
        return 0;

    }

    /**
     * Turns a plaintext frame in m_RecivedBuffer into the data sent on to the socket. Payload byte
     * 0 is a status: status 1 copies the remaining length-1 bytes from offset 6. Any other status
     * writes the fallback line from ResponseStringForInvalidECRData, with a default message when
     * errorDes is empty. Returns the number of chars written. errorDes must not be null, since
     * equalsIgnoreCase is called on it.
     */
    public int GetAppResponseToSendToSocket(char[] _ucData, String cUniqueID, String errorDes) {
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "PadMessageHandler: GetAppResponseToSendToSocket start!");
        // The length is big-endian as elsewhere. The stored payload must already be decrypted,
        // because m_RecivedBuffer[5] is read directly as the status.
        int data_len = (0xff00 & (m_RecivedBuffer[3] << 8)) & 0xff00;
        data_len |= (m_RecivedBuffer[4] & 0xff);
        int nRetLen = 0;
        int nErrorResponse = (m_RecivedBuffer[5] & 0xff);
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "nErrorResponse=" + nErrorResponse);
        if (nErrorResponse == 1) {
            int nIndex;
            for (nIndex = 0; nIndex < (data_len - 1); nIndex++) {
                _ucData[nIndex] = m_RecivedBuffer[nIndex + 5 + 1];
            }
            nRetLen = data_len - 1;
        } else {
            String cStringForInvalidData;
            if (errorDes.equalsIgnoreCase("")) {
                cStringForInvalidData = ResponseStringForInvalidECRData(cUniqueID, "Failed To Process Transaction. Please Retry");
            } else {
                cStringForInvalidData = ResponseStringForInvalidECRData(cUniqueID, errorDes);
            }
            int nIndex;
            for (nIndex = 0; nIndex < cStringForInvalidData.length(); nIndex++) {
                _ucData[nIndex] = cStringForInvalidData.charAt(nIndex);
            }
            nRetLen = nIndex;
        }
        return nRetLen;
    }

    /**
     * Gives the same result as GetAppResponseToSendToSocket, but for a frame stored still
     * encrypted. It decrypts the payload first and takes the status from the first decrypted byte.
     * A zero header length leaves the status at 0, so the fallback line is written.
     */
    public int GetResponseToSendToSocket(char[] _ucData, String cUniqueID, String errorDes) {
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "PadMessagerHandler: GetAppResponseToSendToSocket start!");
        int data_len = 0;
        data_len = (0xff00 & (m_RecivedBuffer[3] << 8));
        data_len |= (m_RecivedBuffer[4] & 0xff);
        int nErrorResponse = 0;
        byte[] bResult = new byte[101000];
        if (data_len > 0) {
            byte bEncryptedData[] = new byte[data_len];
            String strBuffer = "";
            for (int i = 0; i < data_len; i++) {
                bEncryptedData[i] = (byte) m_RecivedBuffer[i + 5];
                strBuffer += ("0x" + Integer.toHexString(bEncryptedData[i]));
            }
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "GetAppResponseToSendToSocket: data before decryption: " + strBuffer);


            byte bKey[] = new byte[4];
            bKey[0] = (byte) m_RecivedBuffer[2];
            bKey[1] = (byte) m_RecivedBuffer[3];
            bKey[2] = (byte) m_RecivedBuffer[4];
            m_objCrypto.XORDecrypt(bEncryptedData, data_len, bResult, bKey, 3);
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "GetAppResponseToSendToSocket: DataLen=" + data_len);
            // Only status 1 passes the payload through; 0 or any other value yields the fallback
            // line.
            nErrorResponse = ((0x0ff) & bResult[0]);
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "nErrorResponse:=" + nErrorResponse);
        }
        int nRetLen = 0;
        if (nErrorResponse == 1) {
            int nIndex;
            // Copies length-1 bytes after the status, so length 10 writes 9 chars. The
            // byte-to-char cast sign-extends bytes 0x80 and above.
            for (nIndex = 0; nIndex < (data_len - 1); nIndex++) {
                _ucData[nIndex] = (char) bResult[nIndex + 1];
            }
            nRetLen = nIndex;
        } else {
            String cStringForInvalidData;
            if (errorDes.equalsIgnoreCase("")) {
                cStringForInvalidData = ResponseStringForInvalidECRData(cUniqueID, "Failed To Process Transaction. Please Retry");
            } else {
                cStringForInvalidData = ResponseStringForInvalidECRData(cUniqueID, errorDes);
            }
            int nIndex;
            for (nIndex = 0; nIndex < cStringForInvalidData.length(); nIndex++) {
                _ucData[nIndex] = cStringForInvalidData.charAt(nIndex);
            }
            nRetLen = nIndex;
        }
        return nRetLen;
    }

    /**
     * Prints len chars through TEST_PRINT in chunks of at most 480. Example: 1000 chars go as 480
     * at offset 0, 480 at 480 and 40 at 960. The loop goes on whatever a chunk returns, and only
     * the last chunk's result is returned.
     */
    int PRINT_MESSAGE(char[] pPrintString, int len, boolean bPrintLogo) {
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "PADMessageHandler: PRINT_MESSAGE start! ");
        int nOffset = 0;
        int nPrintlen = len;
        int ucRetVal = 0;
        // Up to 480 chars go out as a single TEST_PRINT call.
        if (len <= 480)
            return TEST_PRINT(pPrintString, 0, len, bPrintLogo);
        while (nPrintlen > 0) {
            int nLen = nPrintlen > 480 ? 480 : nPrintlen;
            ucRetVal = TEST_PRINT(pPrintString, nOffset, nLen, bPrintLogo);
            nPrintlen -= 480;
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "nOffset: " + nOffset + " ucRetVal: " + ucRetVal);
            nOffset += 480;
        }
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "PADMessageHandler: PRINT_MESSAGE End! ");
        return ucRetVal;
    }


    /**
     * Sends an encrypted display request and reads the reply. The payload is the mode, a 4-byte
     * big-endian delay, a 1-byte text length, the text bytes, a 4-byte duration and a 4-byte
     * device_config: 14 + text length bytes in all. Returns the first decrypted reply byte. For
     * status 0 or 1, dispinfo gets the reply bytes after it and nLine[0] their count; otherwise
     * nLine[0] is 0.
     */
    public int DISPLAY_SCREEN(char mode, int[] nLine, byte[] dispinfo, String lcddata, long delay, long duration, long device_config) {
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "PADMessagerHandler: DISPLAY_SCREEN " + delay);
        int retval; // number of bytes read back
        int i;

        // simple init
        retval = 0;
        int data_len = 0;

        // fixed payload length without display text
        data_len = 14;
        if (lcddata != null) {
            // The text length adds to the 14 fixed bytes, so a 20-character text gives 34.
            data_len += lcddata.length();
        }
        byte[] ucSendBuff = new byte[101000];
        ucSendBuff[0] = (byte) m_ucSourceID[0];
        ucSendBuff[1] = (byte) m_ucSourceID[1];
        ucSendBuff[2] = (byte) AppConsts.REQ_DISPLAY_SCREEN;
        ucSendBuff[3] = (byte) ((data_len >> 8) & 0xff);
        ucSendBuff[4] = (byte) (data_len & 0xff);
        byte[] aByte = new byte[101000];
        aByte[0] = (byte) mode;

        //set delay
        aByte[1] = (byte) ((delay >> 24) & 0xFF);
        aByte[2] = (byte) ((delay >> 16) & 0xFF);
        aByte[3] = (byte) ((delay >> 8) & 0xFF);
        aByte[4] = (byte) (delay & 0xFF);

        if (lcddata != null)
            aByte[5] = (byte) lcddata.length();
        else
            aByte[5] = (byte) 0;

        // The text goes to offsets 6 onward. After the loop, index is 5 + text length, and the
        // increment below moves it to where the duration starts.
        int index = 5;
        if (lcddata != null) {
            byte[] bCopyData = lcddata.getBytes();
            for (i = 0; i < lcddata.length(); i++, index++) {
                aByte[index + 1] = bCopyData[i];
            }
        }
        index++;

        aByte[index++] = (byte) ((duration >> 24) & 0xFF);
        aByte[index++] = (byte) ((duration >> 16) & 0xFF);
        aByte[index++] = (byte) ((duration >> 8) & 0xFF);
        aByte[index++] = (byte) (duration & 0xFF);
        aByte[index++] = (byte) ((device_config >> 24) & 0xFF);

        aByte[index++] = (byte) ((device_config >> 16) & 0xFF);
        aByte[index++] = (byte) ((device_config >> 8) & 0xFF);
        aByte[index++] = (byte) (device_config & 0xFF);


        // index now equals data_len (14 + text length), so exactly the payload is encrypted.
        CryptoHandler oCrypt = new CryptoHandler();
        byte[] bEncryptedData = new byte[index];
        byte[] bKey = {0, 0, 0, 0};
        bKey[0] = ucSendBuff[2];
        bKey[1] = ucSendBuff[3];
        bKey[2] = ucSendBuff[4];
        oCrypt.XOREncrypt(aByte, index, bEncryptedData, 0, bKey, 3);
        for (i = 0; i < index; i++) {
            ucSendBuff[i + 5] = bEncryptedData[i];
        }

        String cString = AppConsts.bytesToHex(ucSendBuff, data_len);
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "sending data: " + cString);

        // A failed send skips the read and leaves retval at 0.
        if (SendData(data_len + 5, ucSendBuff) > 0) {
            char[] pData = new char[101000];
            if (PADControllerActivity.connectionMode == AppConsts.USB || PADControllerActivity.connectionMode == AppConsts.SERIAL) // USB and serial wait longer for the response.
                retval = ReadData(pData, 300);
            else
                retval = ReadData(pData, 150);

            cString = "";
            for (int j = 0; j < retval; j++) {
                cString = cString + "0x" + Integer.toHexString(pData[j]) + " ";
            }
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "recieved data: " + cString);
            System.arraycopy(pData, 0, m_RecivedBuffer, 0, retval);
            // A reply carrying a different id is treated the same as no reply.
            if (CheckForWrongMessageIndicator(AppConsts.RES_DISPLAY_SCREEN) != 0) {
                retval = 0;
            }
        }

        byte[] bInputBuffer = new byte[101000];
        // Includes the 2 CRC bytes, which are decrypted along with the payload.
        int data_len_receive = retval - 5;

        byte bEncryptedData1[] = null;

        if (data_len_receive > 0) {
            bEncryptedData1 = new byte[data_len_receive];
            for (i = 0; i < data_len_receive; i++) {
                bEncryptedData1[i] = (byte) m_RecivedBuffer[i + 5];
            }

            String dump3 = AppConsts.bytesToHex(bEncryptedData1, data_len_receive);
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "data before decryption: " + dump3);
            byte[] bKey_recieved = new byte[4];
            bKey_recieved[0] = (byte) m_RecivedBuffer[2];
            bKey_recieved[1] = (byte) m_RecivedBuffer[3];
            bKey_recieved[2] = (byte) m_RecivedBuffer[4];
            m_objCrypto.XORDecrypt(bEncryptedData1, data_len_receive, bInputBuffer, bKey_recieved, 3);
        }

        String dump4 = AppConsts.bytesToHex(bInputBuffer, data_len_receive);
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "decypted data: " + dump4);

        if (bInputBuffer[0] == 1 || bInputBuffer[0] == 0) {
            // retval - 7 is the payload length; the status takes one byte, so retval - 8 bytes
            // follow it. Example: retval 20 means a 13-byte payload and 12 bytes copied into
            // dispinfo.
            if ((retval - 7) > 0) {
                nLine[0] = retval - 8;
                System.arraycopy(bInputBuffer, 1, dispinfo, 0, nLine[0]);
            } else {
                nLine[0] = 0;
            }
        } else {
            nLine[0] = 0;
        }
        // The byte is sign-extended to int, so a status of 0x80 or above comes back negative.
        return bInputBuffer[0];
    }


    /**
     * Sends len chars as encrypted formatted-print packets of up to 480 chars. Each packet starts
     * with its packet number, the total packet count and the 2-byte big-endian total length. After
     * each packet it waits for a reply whose third decrypted byte must be 1 and whose first must
     * be the next packet number. Any other reply, or no reply, returns -1 at once; 1 is returned
     * once every packet is accepted.
     */
    public int TEST_PRINT_FORMATTED(char[] pPrintString, int len) {
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "TEST_PRINT_FORMATTED start!");
        int nOffset = 0;
        int nPrintlen = 0;

        int ucRetVal = 1;  //Returned when there are no packets to send.


        if (pPrintString != null) {
            nPrintlen += len;
        }

        // Ceiling of len / 480: 1000 chars give 2 + 1 = 3 packets.
        int nTotalPackets = len / 480;
        if (len % 480 != 0) {
            nTotalPackets += 1;
        }

        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Total Packets =" + nTotalPackets);
        int nCurrentPacket = 1;

        while (nCurrentPacket <= nTotalPackets) {
            PADLogger.d("PADMessageHandler", "packet number =" + nCurrentPacket);
            byte[] ucSendBuff = new byte[101000];
            ucSendBuff[0] = (byte) m_ucSourceID[0];
            ucSendBuff[1] = (byte) m_ucSourceID[1];
            ucSendBuff[2] = (byte) AppConsts.REQ_PRINT_FORMATTED_TEXT;
            // The payload length is the chunk plus the 4 prefix bytes; for 1000 chars the packets
            // carry 484, 484 and 44 bytes.
            int nLen = nPrintlen > 480 ? 480 : nPrintlen;
            nLen += 4;
            ucSendBuff[3] = (byte) ((nLen & 0xff00) >> 8);
            ucSendBuff[4] = (byte) (nLen & 0xFF);
            // 485 holds the largest payload, 480 chars plus the 4 prefix bytes.
            byte[] bCopyData = new byte[485];
            bCopyData[0] = (byte) nCurrentPacket;
            bCopyData[1] = (byte) nTotalPackets;
            // This is the total length, not this chunk's, so every packet carries the same value.
            bCopyData[2] = (byte) ((len >> 8) & 0xff);
            bCopyData[3] = (byte) (len & 0xFF);
            int index = 4;

            if (pPrintString != null) {
                for (int i = 0; i < nLen - 4; i++) {
                    bCopyData[i + 4] = (byte) pPrintString[i + nOffset];
                }
                index = nLen;
            }

            String s = "";

            for (int i = 0; i < index; i++) {
                s += (char) bCopyData[i];
            }
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "PrintData : " + s);

            CryptoHandler oCrypt = new CryptoHandler();
            byte[] bEncryptedData = new byte[index];
            byte bKey[] = {0, 0, 0, 0};
            bKey[0] = ucSendBuff[2];
            bKey[1] = ucSendBuff[3];
            bKey[2] = ucSendBuff[4];
            oCrypt.XOREncrypt(bCopyData, index, bEncryptedData, 0, bKey, 3);
            for (int i = 0; i < index; i++) {
                ucSendBuff[i + 5] = (byte) bEncryptedData[i];
            }

            // Moves on to the next chunk. After the last chunk nPrintlen can go negative, 1000
            // then 520, 40 and -440, while the loop itself counts packets.
            nOffset += 480;
            nPrintlen -= 480;

            int retval = 0;
            int attempt = 0;
            //send the packet and wait for the response
            while (retval <= 0 && attempt < 1) {
                attempt++;
                String cString = "";
                for (int i = 0; i < nLen + 5; i++) {
                    cString = cString + "0x" + Integer.toHexString(ucSendBuff[i]) + " ";
                }
                CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "sending data: " + cString);
                if ((retval = SendData(nLen + 5, ucSendBuff)) > 0) {
                    char[] pData = new char[101000];
                    // Waits up to 1000 ms for each packet's reply.
                    retval = ReadData(pData, 1 * 1000);
                    String pStartInit = "";
                    if (retval > 0) {
                        for (int i = 0; i < retval; i++) {
                            pStartInit = pStartInit + "0x" + Integer.toHexString(pData[i]) + " ";
                        }

                        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "recieved data: " + pStartInit);
                        System.arraycopy(pData, 0, m_RecivedBuffer, 0, retval);
                        //check for the expected response id
                        if (CheckForWrongMessageIndicator(AppConsts.RES_PRINT_FORMATTED_TEXT) != 0) {
                            retval = 0;
                        }
                    }
                }
            }

            byte[] bInputBuffer = new byte[101000];
            byte[] bKey_recieved = new byte[4];
            byte[] bResult = null;
            // The reply payload plus its 2 CRC bytes; with no valid reply this is negative and the
            // method returns -1.
            int data_len = retval - 5;

            if (data_len > 0) {
                bResult = new byte[data_len];
                for (int j = 0; j < data_len; j++) {
                    bResult[j] = (byte) m_RecivedBuffer[j + 5];
                }
                bKey_recieved[0] = (byte) m_RecivedBuffer[2];
                bKey_recieved[1] = (byte) m_RecivedBuffer[3];
                bKey_recieved[2] = (byte) m_RecivedBuffer[4];
                m_objCrypto.XORDecrypt(bResult, data_len, bInputBuffer, bKey_recieved, 3);
            } else {
                return -1;
            }

            String pStartInit = "";
            for (int i = 0; i < data_len; i++) {
                pStartInit = pStartInit + "0x" + Integer.toHexString(bInputBuffer[i]) + " ";
            }
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "decypted data: " + pStartInit);

            // Byte 2 of the decrypted reply is the result, and byte 0 is the packet number the
            // receiver expects next.
            ucRetVal = bInputBuffer[2];
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "RetVal: " + ucRetVal);
            byte ucNextExpectedPacketNum = bInputBuffer[0];

            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "Next Expected Packet: " + ucNextExpectedPacketNum);


            if (ucRetVal != 1) {
                return -1;
            }
            // The pre-increment both advances the loop and forms the expected value: after packet
            // 3 of 3 the reply must carry 4.
            if (ucNextExpectedPacketNum != ++nCurrentPacket) {
                return -1;
            }
        }


        return ucRetVal;
    }


    /**
     * Sends len chars starting at nOffset as one encrypted unformatted-print packet with no
     * prefix, then waits for the reply. Returns the first decrypted reply byte, or -1 when no
     * reply with the expected id arrives within two attempts. A null pPrintString sends an empty
     * payload.
     */
    public int TEST_PRINT(char[] pPrintString, int nOffset, int len, boolean bPrintLogo) {
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "inside TEST_PRINT");
        int packet_len;
        packet_len = 0;
        if (pPrintString != null) {
            packet_len += len;
        }
        byte[] ucSendBuff = new byte[101000];
        byte[] bCopyData = new byte[101000];
        ucSendBuff[0] = (byte) m_ucSourceID[0];
        ucSendBuff[1] = (byte) m_ucSourceID[1];
        ucSendBuff[2] = (byte) AppConsts.REQ_PRINT_UNFORMATTED_TEXT;
        // The payload length is len itself, big-endian, with no prefix bytes added.
        ucSendBuff[3] = (byte) ((packet_len >> 8) & 0xFF);
        ucSendBuff[4] = (byte) (packet_len & 0xFF);
        int index = 0;
        if (pPrintString != null) {
            for (int i = 0; i < len; i++) {
                bCopyData[i + index] = (byte) pPrintString[i + nOffset];
            }
            index = len;
        }
        int retval = 0;
        int attempt = 0;
        CryptoHandler oCrypt = new CryptoHandler();
        byte[] bEncryptedData = new byte[index];
        byte[] bKey = {0, 0, 0, 0};
        bKey[0] = ucSendBuff[2];
        bKey[1] = ucSendBuff[3];
        bKey[2] = ucSendBuff[4];
        oCrypt.XOREncrypt(bCopyData, index, bEncryptedData, 0, bKey, 3);
        for (int i = 0; i < index; i++) {
            ucSendBuff[i + 5] = (byte) bEncryptedData[i];
        }
        //if no response do retry
        while (retval <= 0 && attempt < 2) {
            attempt++;
            String cString = "";
            for (int i = 0; i < packet_len + 5; i++) {
                cString += ("0x" + Integer.toHexString(ucSendBuff[i]) + " ");
            }
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "sending data: " + cString);
            if ((retval = SendData(packet_len + 5, ucSendBuff)) > 0) {
                char[] pData = new char[101000];
                // Each attempt waits only 20 ms for the reply.
                retval = ReadData(pData, 20);
                String pStartInit = "";
                if (retval > 0) {
                    for (int i = 0; i < retval; i++) {
                        pStartInit += ("0x" + Integer.toHexString(pData[i]) + " ");
                    }

                    CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "recieved data: " + pStartInit);
                    System.arraycopy(pData, 0, m_RecivedBuffer, 0, retval);
                    //check for the expected response id
                    if (CheckForWrongMessageIndicator(AppConsts.RES_PRINT_UNFORMATTED_TEXT) != 0) {
                        retval = 0;
                    }
                }
            }
        }

        byte[] bInputBuffer = new byte[101000];
        byte[] bKey_recieved = new byte[4];
        byte[] bResult = null;
        // Includes the 2 CRC bytes; a value below 1 means no usable reply.
        int data_len = retval - 5;

        if (data_len > 0) {
            bResult = new byte[data_len];
            for (int j = 0; j < data_len; j++) {
                bResult[j] = (byte) m_RecivedBuffer[j + 5];
            }
            bKey_recieved[0] = (byte) m_RecivedBuffer[2];
            bKey_recieved[1] = (byte) m_RecivedBuffer[3];
            bKey_recieved[2] = (byte) m_RecivedBuffer[4];
            m_objCrypto.XORDecrypt(bResult, data_len, bInputBuffer, bKey_recieved, 3);

        } else {
            return -1;
        }

        String pStartInit = "";
        for (int i = 0; i < data_len; i++) {
            pStartInit += (char) bInputBuffer[i];
        }
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "decypted data: " + pStartInit);

        // Sign-extended, so a status byte of 0xFF returns -1, the same value as a failed exchange.
        return bInputBuffer[0];
    }


    /**
     * Sends a header-only heartbeat request (payload length 0) and waits len ms for the reply.
     * Returns HEARTBEAT_FAIL when sending fails or the reply id is wrong. It also returns
     * HEARTBEAT_FAIL when the first decrypted byte equals AppConsts.FALSE with a non-empty
     * payload; the bytes after it then go into bOutputBuffer and their count into nLen[0].
     * Otherwise returns HEARTBEAT_SUCCESS with nLen[0] = 0.
     */
    public int CHECK_HEARTBEAT(int len, int nLen[], byte[] bOutputBuffer) {
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "PADMessageHandler: CHECK_HEARTBEAT Start");

        byte[] ucSendBuff = new byte[101000];
        ucSendBuff[0] = (byte) m_ucSourceID[0];
        ucSendBuff[1] = (byte) m_ucSourceID[1];
        ucSendBuff[2] = (byte) AppConsts.REQ_HEARTBEAT;
        ucSendBuff[3] = (byte) 0x00;
        ucSendBuff[4] = (byte) 0;
        String cString = "";
        int i;
        for (i = 0; i < 5; i++) {
            cString += ("0x" + Integer.toHexString(ucSendBuff[i]) + " ");
        }

        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "sending data: " + cString);

        cString = "";

        // Starts non-zero so that a failed send returns HEARTBEAT_FAIL without reading.
        int Ret = 1;
        int retval = 0;
        if ((retval = SendData(5, ucSendBuff)) > 0) {
            char[] pData = new char[101000];
            // The caller's len is used here as the read timeout in milliseconds, not as a length.
            retval = ReadData(pData, len);

            for (i = 0; i < retval; i++) {
                cString += ("0x" + Integer.toHexString(pData[i]) + " ");
            }

            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "recieved data: " + cString);

            System.arraycopy(pData, 0, m_RecivedBuffer, 0, retval);
            //check for CHECK_HEARTBEAT
            Ret = CheckForWrongMessageIndicator(AppConsts.RES_HEARTBEAT);
        }

        if (Ret != 0) {
            return AppConsts.HEARTBEAT_FAIL;
        }


        byte[] bInputBuffer = new byte[101000];
        byte[] bKey_recieved = new byte[4];
        byte[] bResult = null;
        int data_len = retval - 5;

        if (data_len > 0) {
            bResult = new byte[data_len];
            for (i = 0; i < data_len; i++) {
                bResult[i] = (byte) m_RecivedBuffer[i + 5];
            }
            String dump3 = AppConsts.bytesToHex(bResult, data_len);
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "data before decryption: " + dump3);
            bKey_recieved[0] = (byte) m_RecivedBuffer[2];
            bKey_recieved[1] = (byte) m_RecivedBuffer[3];
            bKey_recieved[2] = (byte) m_RecivedBuffer[4];
            m_objCrypto.XORDecrypt(bResult, data_len, bInputBuffer, bKey_recieved, 3);

        }

        String dump4 = AppConsts.bytesToHex(bInputBuffer, data_len);
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "decypted data: " + dump4);


        if (bInputBuffer[0] == AppConsts.FALSE) {
            if ((retval - 7) > 0) {
                // retval - 6 is the payload length plus 1, copied from decrypted byte 1 onward.
                // Example: retval 12 (payload 5) copies 6 bytes, the 4 after the status plus the 2
                // decrypted CRC bytes.
                int response_len_heartbeat = retval - 6;
                nLen[0] = response_len_heartbeat;
                System.arraycopy(bInputBuffer, 1, bOutputBuffer, 0, response_len_heartbeat);
                return AppConsts.HEARTBEAT_FAIL;
            }
        }

        nLen[0] = 0;
        return AppConsts.HEARTBEAT_SUCCESS;

    }

    /**
     * One-byte status reply to a print-dump request, sent unencrypted like the other acks.
     */
    public boolean SendPrintDumpAck(int byStatus) {
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "inside SendPrintDumpAck");
        ch_SendBuffer = new byte[101000];
        ch_SendBuffer[0] = (byte) m_ucSourceID[0];
        ch_SendBuffer[1] = (byte) m_ucSourceID[1];
        ch_SendBuffer[2] = (byte) AppConsts.RES_SEND_PRINT_DUMP;
        ch_SendBuffer[3] = (byte) 0x00;
        ch_SendBuffer[4] = (byte) 1;
        ch_SendBuffer[5] = (byte) byStatus;

        int retval = SendData(6, ch_SendBuffer);
        CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_INFO, "return value for SendData: " + retval);
        return retval > 0;
    }

}
