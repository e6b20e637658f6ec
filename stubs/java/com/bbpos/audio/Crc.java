// Stand-in for the BBPOS audio-jack reader SDK (a device): the frame checksum (XOR of all bytes).
package com.bbpos.audio;

class Crc {
    static int crc(byte[] data) {
        int c = 0;
        for (byte b : data) c ^= b;
        return c & 255;
    }
}
