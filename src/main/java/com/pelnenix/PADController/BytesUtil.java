package com.pelnenix.PADController;

public class BytesUtil {

    public static String bytes2HexString(byte[] data) {
        return data == null ? "" : AppConsts.bytesToHex(data, data.length);
    }
}
