// Stand-in for the BBPOS audio-jack reader SDK (a device): hex text <-> bytes.
package com.bbpos.audio;

class HexCodec {
    static byte[] parseHex(String s) {
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return out;
    }

    static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) sb.append(byteToHex(b));
        return sb.toString();
    }

    static String byteToHex(byte b) { return String.format("%02X", b & 255); }
}
