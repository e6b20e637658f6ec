package com.pelnenix.PADController;

/* CRC16 (polynomial 0x8005 reflected, initial value 0) of a frame; sent low byte first. */
public class CCRCCalculator {

    int CRC16(byte[] data, int len) {
        int crc = 0;
        for (int i = 0; i < len; i++) {
            crc ^= data[i] & 0xFF;
            for (int b = 0; b < 8; b++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }

    public int GetCRC16OfByteStream(byte[] data, int len, byte[] crcOut) {
        int crc = CRC16(data, len);
        crcOut[0] = (byte) (crc & 0xFF);
        crcOut[1] = (byte) (crc >> 8);
        return 0;
    }

    public boolean CheckCRC16OfByteStream(byte[] data, int len, int[] crc) {
        return CRC16(data, len) == crc[0];
    }
}
