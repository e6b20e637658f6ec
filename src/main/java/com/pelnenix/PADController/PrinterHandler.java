/*
 * Builds printer command bytes for a transaction response and sends them over the link chosen by
 * PADControllerActivity.connectionMode: USB, serial, Bluetooth or BLE. USB, serial and Bluetooth
 * sends are skipped when their service object is null. vFnParseAndPrintTransactionResponse drives
 * the flow: it checks printer status, sends an init sequence and a cut, then walks tagged fields
 * from byte 4. It skips most tags and turns tag 0x02 text into a line-wrapped buffer. That buffer
 * lives in m_bArrPrintDump and m_iPrintDumpLen, which bFnPrintRawDump reads and sends in chunks,
 * so both must be filled before that call; they are reset afterwards.
 */
package com.pelnenix.PADController;

import com.pelnenix.PADController.Logger.CLogger;

public class PrinterHandler {

	static java.util.logging.Logger logger = java.util.logging.Logger.getLogger(PrinterHandler.class.getName());

    int numRetries;
    int m_frameLength;
    int respLength;
    int m_iPrinterType = 1;
	/**
	 * Length of the translated text for one tag 0x02 field; it and the buffer below are filled by
	 * the parser, drained by bFnPrintRawDump, then reset to 0 and null.
	 */
	int m_iPrintDumpLen = 0;
	byte[] m_bArrPrintDump;

    final static int RESPONSE_TIMEOUT = 50 * 1000;

    public PrinterHandler()
    {
        numRetries = 0;
        m_frameLength = 0;
        respLength = 0;
        m_iPrintDumpLen = 0;
    }

	///////////////////////////////////////////////////////////////////////////////////////////
	//  Function Name   : getSelectedPrinterCOMMPort
	//  Arguments       : void
	//  Output          : String
	//  Description     : to get the COM port for printer
	///////////////////////////////////////////////////////////////////////////////////////////
	public String getSelectedPrinterCOMMPort() {
        // The port is fixed, so the result is always COM1.
        String szCommPort = "";

        szCommPort = "COM1";

        AppConsts.LOGGER.debug("COM Port for printer is: " + szCommPort);
        return szCommPort;
    }

    /**
     * Always returns 19200, parsed from a fixed string; a parse failure would also yield 19200.
     */
    public int getPrinterBaudRate() {

        int baudRate = 0;
        String strBaudRate = "19200";

        try {
            baudRate = Integer.parseInt(strBaudRate);
        } catch (Exception ex) {
            baudRate = 19200;
            AppConsts.LOGGER.debug("getBaudRate exception. 19200 Selected as default baud rate");
        }

        return baudRate;
    }

    /**
     * Returns false on bad arguments, a failed status check or a truncated field, and commands
     * already sent are not undone; returns true once parsing reaches iDataLen. After 4 skipped
     * header bytes, each entry is a tag byte followed by tag-specific length and data.
     */
    public boolean vFnParseAndPrintTransactionResponse(byte[] abyArrData, int iDataLen) {
        int byParsingIndex = 0;
        int iDataFieldLen;
        int iCurrFieldLen;
        int iPendingLen = 0;
        byte byCurrentByte = 0;

        int iPrintRawDump = 1;

        // Rejects null data, input shorter than the 4 header bytes, and a length past the array
        // end.
        if (abyArrData == null || iDataLen < 4 || iDataLen > abyArrData.length) {
            return false;
        }

        // working copy of the response with one spare byte
        byte[] abyData = new byte[iDataLen + 1];
        // The do-while always reads at least one tag, so with iDataLen of 4 that read lands on the
        // spare zero byte, which falls to default and ends the loop.
        System.arraycopy(abyArrData, 0, abyData, 0, iDataLen);
        // Printer type 1 goes out as the low nibble of the status request; a failed read or the
        // off bit aborts before anything prints.
        if (!bFnCheckPrinterStatus(iPrintRawDump)) {
            return false;
        }

        // The init sequence and then a cut with no feed come before any field output.
        bFnClearPrinter();

        bFnApplyCutter(false);

        // Bytes 0 to 3 are not parsed; the first tag is at offset 4.
        byParsingIndex = 4;
        do {
            // Both continue and break out of the switch reach the while test at the bottom, so
            // parsing resumes at the updated index until it reaches iDataLen.
            byCurrentByte = abyData[byParsingIndex++];
            if (iPendingLen == 0) {
                iPendingLen = byCurrentByte & 0xff;
            }
            switch (byCurrentByte) {

                case 0x01: /* TAG: Companys Logo */
                    if (byParsingIndex + 2 > abyData.length) {
                        return false;
                    }
                    // Big-endian 16-bit length; the mask drops sign extension of the high byte, so
                    // 0x01 0x2C gives 256 + 44 = 300.
                    iDataFieldLen = (abyData[byParsingIndex++] << 8) & 0x0000ff00;
                    iDataFieldLen += (abyData[byParsingIndex++] & 0xff);

                    // Logo bytes are skipped, not printed.
                    byParsingIndex += iDataFieldLen;

                    continue;



                case 0x02: {
                    if (byParsingIndex + 2 > abyData.length) {
                        return false;
                    }
                    iDataFieldLen = (abyData[byParsingIndex++] << 8) & 0x0000ff00;
                    iDataFieldLen += (abyData[byParsingIndex++] & 0xff);
                    // The buffer gets 10% headroom for inserted line breaks, so a 200-byte field
                    // allocates 220 bytes.
                    int nAllocationFactor = iDataFieldLen / 10;
                    int nMaxBuffLenreq =
                            iDataFieldLen + nAllocationFactor;


                    m_bArrPrintDump = new byte[nMaxBuffLenreq];
                    int nMaxCharInLine = 40;
                    int n = 0;
                    m_iPrintDumpLen = 0;

                    n = byParsingIndex;

                    // Each sub-entry is a tag byte, a 16-bit length and that many text bytes; the
                    // field length counts these headers too, and the loop ends once the bytes
                    // consumed since byParsingIndex reach it.
                    do {

                        if (n + 3 > abyData.length) {
                            return false;
                        }

                        int nTagId = abyData[n++];

                        // Sub-tags 1 and 3 wrap at 24 characters; all others wrap at 40.
                        if ((1 == nTagId) || (3 == nTagId)) {
                            nMaxCharInLine = 24;
                        } else {
                            nMaxCharInLine = 40;
                        }

                        iCurrFieldLen = (abyData[n++] << 8) & 0x0000ff00;
                        iCurrFieldLen += (abyData[n++] & 0xff);

                        // A sub-entry claiming more bytes than remain aborts the whole print.
                        if (iCurrFieldLen > abyData.length - n) {
                            return false;
                        }

                        // Writing resumes where the previous sub-entry ended, while the line
                        // counter restarts at 0 for each sub-entry.
                        int nTempPrintLen = m_iPrintDumpLen;
                        int nTempNewLineCount = 0;

                        /* translate data, breaking lines longer than nMaxCharInLine */
                        int i = 0;
                        while (i < iCurrFieldLen) {
                            if (nTempPrintLen >= m_bArrPrintDump.length) {
                                return false;
                            }
                            m_bArrPrintDump[nTempPrintLen] = abyData[n++];
                            m_iPrintDumpLen++;

                            // Counts characters since the last 0x0A; a 0x0A in the data resets the
                            // count.
                            if (m_bArrPrintDump[nTempPrintLen] != 0x0A) {
                                nTempNewLineCount++;
                            } else {
                                nTempNewLineCount = 0;
                            }

                            // The break comes once the count exceeds the limit. With 24, the 25th
                            // character is written and 0x0A 0x0D follow it, so wrapped lines hold
                            // 25 characters.
                            if (nTempNewLineCount > nMaxCharInLine) {
                                // Both inserted bytes must fit in the buffer; otherwise the print
                                // is aborted.
                                if (nTempPrintLen + 2 >= m_bArrPrintDump.length) {
                                    return false;
                                }
                                m_bArrPrintDump[nTempPrintLen + 1] = 0x0A;
                                m_bArrPrintDump[nTempPrintLen + 2] = 0x0D;
                                nTempNewLineCount = 0;
                                nTempPrintLen += 2;
                                m_iPrintDumpLen += 2;
                            }

                            nTempPrintLen++;
                            i++;
                        }

                    } while (iDataFieldLen > (n - byParsingIndex)); // until the whole field is consumed

                    // Parsing resumes right after the last sub-entry.
                    byParsingIndex = n;

                    // Status is checked again just before the translated text is sent.
                    if (!bFnCheckPrinterStatus(iPrintRawDump)) {
                        return false;
                    }

                    // print the just translated data
                    bFnPrintRawDump();

                    // free memory
                    m_iPrintDumpLen = 0;
                    m_bArrPrintDump = null;

                } //end of case 0x02

                continue;



                case 0x03: /* TAG: QR code depricated*/
                case 0x05: /* TAG: QR Code */
                    // These QR tags carry no length; 4 bytes are skipped.
                    byParsingIndex += 4;
                    break;


                case 0x04: /* TAG: Custom QR Code */
                    if (byParsingIndex + 2 > abyData.length) {
                        return false;
                    }
                    // One byte after the tag is skipped, then a one-byte length gives the data to
                    // skip; 0x0A skips 10 more bytes.
                    byParsingIndex++;
                    iDataFieldLen = (abyData[byParsingIndex++] & 0xff);

                    byParsingIndex += iDataFieldLen;

                    continue;



                case 0x06: /*TAG: Custom QR Code*/
                {
                    if (byParsingIndex + 2 > abyData.length) {
                        return false;
                    }
                    // Block length, 16-bit big-endian like tag 0x01.
                    int iDataLength = (abyData[byParsingIndex++] << 8) & 0x0000ff00;
                    iDataLength |= (abyData[byParsingIndex++] & 0xff);
                    int nIndex = byParsingIndex;

                    int iPktLen = 0;

                    // Walks nested entries: tag 0x02 with its 16-bit length, or tag 0x05. It stops
                    // at any other tag, at the array end, or once iPktLen reaches the block
                    // length.
                    do {
                        if (nIndex >= abyData.length) {
                            break;
                        }
                        byCurrentByte = abyData[nIndex++];
                        iPktLen++;

                        if (byCurrentByte == 0x02) {
                            if (nIndex + 2 > abyData.length) {
                                break;
                            }
                            iCurrFieldLen = (abyData[nIndex++] << 8) & 0x0000ff00;
                            iCurrFieldLen |= (abyData[nIndex++] & 0xff);

                            nIndex += iCurrFieldLen;

                            iPktLen += (2 + iCurrFieldLen);
                        } else if (byCurrentByte == 0x05) {
                            iPktLen += 4;
                        } else {

                            break;
                        }

                    } while (iPktLen < iDataLength);

                    // The parse index advances by the declared block length.
                    byParsingIndex += iDataLength;

                    if (byParsingIndex + 2 > abyData.length) {
                        return false;
                    }

                    // Two trailer bytes, a version and an error code, follow the block; reading
                    // them moves the index past them.
                    byte byVersion = abyData[byParsingIndex++];

                    byte byErrCode = abyData[byParsingIndex++];

                    // Feeds three lines and cuts after the block.
                    bFnApplyCutter(true);
                }


                break;

                default:

                    // Unknown tags consume only their tag byte.
                    break;
            }
        } while (iDataLen > byParsingIndex);

        // Final feed and cut once every byte up to iDataLen is parsed.
        bFnApplyCutter(true);
        return true;
    }

    /**
     * Sends m_bArrPrintDump in chunks of at most getMaxPrintDataLenAtSingleGo bytes, sleeping
     * getPrinterInterDumpSleepInMS before each one. Returns true as soon as everything is sent,
     * which happens at once when m_iPrintDumpLen is 0. It also returns true after 100 chunks, even
     * if data remains.
     */
    public boolean bFnPrintRawDump(){

        int nRetryCount = 0;

        int iDataFieldLen = 0;

        int iPrintRawDump = 1;

        int iMaxPrintDataAtSingleGo = PADControllerActivity.getMaxPrintDataLenAtSingleGo();

        int iPrinterInterDumpSleepInMS = PADControllerActivity.getPrinterInterDumpSleepInMS();

        AppConsts.LOGGER.debug("iMaxPrintDataAtSingleGo: "+iMaxPrintDataAtSingleGo);
        AppConsts.LOGGER.debug("iPrinterInterDumpSleepInMS: "+iPrinterInterDumpSleepInMS);

        boolean bContinue =true;

        int nTemPrintDumpLen = 0;

        boolean bLastSlab = false;

        byte[] bSendData = null;

        nRetryCount = 0;

        do {
            // An interrupted sleep is only logged as a stack trace, and sending continues.
            if(nTemPrintDumpLen < m_iPrintDumpLen ) {
                try {
                    Thread.sleep(iPrinterInterDumpSleepInMS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            else {
                return true;
            }

            if(++nRetryCount > 100)
            {
                bContinue = false;
                break;
            }

            // The 100 spare bytes leave room for the 6-byte header, the final line feed and the
            // 3-byte trailer around a full chunk.
            bSendData=new byte[iMaxPrintDataAtSingleGo+100];

            // Same three-byte prefix as the init in bFnClearPrinter, followed by center alignment.
            bSendData[0] = 0x1B;
            bSendData[1] = 0x3D;
            bSendData[2] = 1;

            /*Align Center*/
            bSendData[3] = 0x1b;
            bSendData[4] = 0x61;
            bSendData[5] = 0x01;

            // With iPrintRawDump fixed at 1 this evaluates to 6, so copied text starts at index 6.
            iDataFieldLen = 3 * (iPrintRawDump&0x0f);
            iDataFieldLen = iDataFieldLen+3;// length of the two 3-byte commands above


            // Only a remainder strictly below the chunk size marks the last slab. A remainder
            // exactly equal to it is sent as a full chunk, and the next pass returns true without
            // the trailing line feed. For example, 250 bytes with chunks of 100 go out as 100,
            // 100, then 50 marked last.
            if((m_iPrintDumpLen-nTemPrintDumpLen)<iMaxPrintDataAtSingleGo)
            {

                System.arraycopy(m_bArrPrintDump,nTemPrintDumpLen,bSendData,iDataFieldLen,
                        (m_iPrintDumpLen-nTemPrintDumpLen));

                iDataFieldLen += ((m_iPrintDumpLen-nTemPrintDumpLen));
                nTemPrintDumpLen += (m_iPrintDumpLen-nTemPrintDumpLen);
                bLastSlab = true;
            }
            else {
                System.arraycopy(m_bArrPrintDump,nTemPrintDumpLen,bSendData,iDataFieldLen,iMaxPrintDataAtSingleGo);
                iDataFieldLen += iMaxPrintDataAtSingleGo;
                nTemPrintDumpLen += iMaxPrintDataAtSingleGo;
            }

            // Logged before the line feed and trailer are appended, so the logged length is 6 plus
            // the text.
            String output = AppConsts.bytesToHex(bSendData, iDataFieldLen);
            AppConsts.LOGGER.warn("PrintRawDump len: " + iDataFieldLen + " data: " + output);

            if(bLastSlab)
            {
                bSendData[iDataFieldLen] = 0x0a;
                iDataFieldLen++;
            }

            // add left align command 1B 61 00

            bSendData[iDataFieldLen++] = 0x1b;
            bSendData[iDataFieldLen++] = 0x61;
            bSendData[iDataFieldLen++] = 0x00;

            // A connection mode matching none of these cases sends nothing, yet the loop still
            // advances through the buffer.
            switch(PADControllerActivity.connectionMode){
                case AppConsts.USB:
                    if(PADControllerActivity.usbService != null) {
                        PADControllerActivity.usbService.write(iDataFieldLen, bSendData);
                    }
                    break;
                case AppConsts.SERIAL:
                    if(PADControllerActivity.mSerialConnectionService != null) {
                        PADControllerActivity.mSerialConnectionService.SendData(iDataFieldLen, bSendData);
                    }
                    break;
                case AppConsts.Bluetooth:
                    if(PADControllerActivity.mConnectionService != null) {
                        PADControllerActivity.mConnectionService.SendData(iDataFieldLen, bSendData);
                    }
                    break;
                case AppConsts.BLE:
                    BLEConnectionService.getInstance().SendData(iDataFieldLen,bSendData) ;
                    break;
            }
        }while(bContinue);

        return true;
    }

	/**
	 * The flag only decides whether three line feeds come before the cut, so 3 or 6 bytes are
	 * sent; the cut bytes are the same either way. Always returns true.
	 */
	boolean bFnApplyCutter(boolean byIsPartialCut)
    {
        byte[] abyData = new byte[10];

        byte byParserIndex = 0;

        AppConsts.LOGGER.info("bFnApplyCutter");
        if (byIsPartialCut) {
            abyData[byParserIndex++] = (byte) 0x0a;
            abyData[byParserIndex++] = (byte) 0x0a;
            abyData[byParserIndex++] = (byte) 0x0a;
        }

        /* Print Cut Control */
        abyData[byParserIndex++] = (byte) 0x1D;
        abyData[byParserIndex++] = (byte) 0x56;
        abyData[byParserIndex++] = 1;

        switch(PADControllerActivity.connectionMode){
            case AppConsts.USB:
                if(PADControllerActivity.usbService != null) {
                    PADControllerActivity.usbService.write(byParserIndex, abyData);
                }
                break;
            case AppConsts.SERIAL:
                if(PADControllerActivity.mSerialConnectionService != null) {
                    PADControllerActivity.mSerialConnectionService.SendData(byParserIndex, abyData);
                }
                break;
            case AppConsts.Bluetooth:
                if(PADControllerActivity.mConnectionService != null) {
                    PADControllerActivity.mConnectionService.SendData(byParserIndex, abyData);
                }
                break;
            case AppConsts.BLE:
                BLEConnectionService.getInstance().SendData(byParserIndex,abyData) ;
                break;
        }

        return true;
    }

	/**
	 * Sends a 3-byte status request on the active link and reads one reply byte into abyReadData.
	 */
	boolean bFnCheckPrinterStatus(int iPrinterType)
    {
        boolean bStatus = true;
        byte[] abyData = new byte[10];
        byte[] abyReadData = new byte[5];
        byte byParserIndex = 0;
        int iReturn = 0;

        int iRetLen = 0;

        AppConsts.LOGGER.info("bFnCheckPrinterStatus");

        int iIsPrinterOff;

        /* Printer Status Check */
        abyData[byParserIndex++] = (byte) 0x10;
        abyData[byParserIndex++] = (byte) 0x04;
        abyData[byParserIndex++] = (byte) (iPrinterType & 0x0F);

        switch(PADControllerActivity.connectionMode){
            case AppConsts.USB:
                if(PADControllerActivity.usbService != null) {
                    iRetLen = PADControllerActivity.usbService.write(3, abyData);
                    AppConsts.LOGGER.warn("SendData iReturnLen:" + iRetLen);
                    iReturn = PADControllerActivity.usbService.ReadData(abyReadData,0,1,50L);
                    String output = AppConsts.bytesToHex(abyReadData, 1);
                    AppConsts.LOGGER.warn("ReadData iReadLen:" + iReturn + " output: "+output);

                }
                break;
            case AppConsts.SERIAL:
                if(PADControllerActivity.mSerialConnectionService != null) {
                    iRetLen = PADControllerActivity.mSerialConnectionService.SendData(3, abyData);
                    CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_DEBUG, "SendData iReturnLen:" + iRetLen);
                    iReturn = PADControllerActivity.mSerialConnectionService.ReadData(abyReadData,0,1,50L);
                    String output = AppConsts.bytesToHex(abyReadData, 1);
                    CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_DEBUG, "ReadData iReadLen:" + iReturn + " output: "+output);

                }
                break;
            case AppConsts.Bluetooth:
                if(PADControllerActivity.mConnectionService != null) {
                    iRetLen = PADControllerActivity.mConnectionService.SendData(3, abyData);
                    CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_DEBUG, "SendData iReturnLen:" + iRetLen);
                    iReturn = PADControllerActivity.mConnectionService.ReadData(abyReadData,0,1,50L);
                    String output = AppConsts.bytesToHex(abyReadData, 1);
                    CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_DEBUG, "ReadData iReadLen:" + iReturn + " output: "+output);

                }
                break;
            case AppConsts.BLE:
                iRetLen = BLEConnectionService.getInstance().SendData(3,abyData) ;
                CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_DEBUG,"SendData iReturnLen:"+iRetLen);
                iReturn = BLEConnectionService.getInstance().ReadData(abyReadData,0,1,50L);
                String output = AppConsts.bytesToHex(abyReadData, 1);
                CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_DEBUG,"ReadData iReadLen:"+iReturn+" output: "+output);

                break;
        }

        // Nothing read means failure; this covers a null service and an unmatched connection mode,
        // since iReturn then stays 0.
        if(0 >= iReturn)
        {
            return false;
        }

        byte byStatus = abyReadData[0];

        // Bit 3 of the reply marks the printer as off; 0x12 passes, while 0x1A has bit 3 set and
        // fails.
        iIsPrinterOff = ((byStatus >> 3) & 0x01);

        AppConsts.LOGGER.warn("PrinterOffStatus "+iIsPrinterOff);

        if (iIsPrinterOff == 1) /*ERROR */ {
            bStatus = false;
        }

        return bStatus;
    }


    /**
     * Sends a fixed 5-byte init sequence to the active link and always returns true.
     */
    boolean bFnClearPrinter() {
        AppConsts.LOGGER.warn("bFnClearPrinter");
        byte[] bSendData=new byte[10];

        int iDataFieldLen = 0;
        /*INIT */
        bSendData[iDataFieldLen++] = 0x1b;
        bSendData[iDataFieldLen++] = 0x3d;
        bSendData[iDataFieldLen++] = 0x01;

        bSendData[iDataFieldLen++] = 0x1b;
        bSendData[iDataFieldLen++] = 0x40;

        switch(PADControllerActivity.connectionMode){
            case AppConsts.USB:
                if(PADControllerActivity.usbService != null) {
                    PADControllerActivity.usbService.write(5, bSendData);
                }
                break;
            case AppConsts.SERIAL:
                if(PADControllerActivity.mSerialConnectionService != null) {
                    PADControllerActivity.mSerialConnectionService.SendData(5, bSendData);
                }
                break;
            case AppConsts.Bluetooth:
                if(PADControllerActivity.mConnectionService != null) {
                    PADControllerActivity.mConnectionService.SendData(5, bSendData);
                }
                break;
            case AppConsts.BLE:
                BLEConnectionService.getInstance().SendData(5,bSendData) ;
                break;
        }
        return true;
    }
}
