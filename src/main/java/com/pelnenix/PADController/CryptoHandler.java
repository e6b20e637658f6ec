package com.pelnenix.PADController;

/* XOR cipher of the PAD frames: the payload is XOR-ed with the repeated key {message ID, lenHi, lenLo}. */
public class CryptoHandler {

    public int XOREncrypt(byte[] in, int len, byte[] out, int outOffset, byte[] key, int keyLen) {
        for (int i = 0; i < len; i++) {
            out[outOffset + i] = (byte) (in[i] ^ key[i % keyLen]);
        }
        return len;
    }

    public int XORDecrypt(byte[] in, int len, byte[] out, byte[] key, int keyLen) {
        return XOREncrypt(in, len, out, 0, key, keyLen);
    }
}
