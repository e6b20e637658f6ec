package com.mivanor.wisepad.sdk.dialog;

import com.mivanor.wisepad.sdk.manager.keys.RandomKeySource;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ByteCipher {

    private final SecretKeySpec key;

    public ByteCipher(byte[] key) {
        this.key = new SecretKeySpec(Arrays.copyOf(key, 24), "DESede");
    }

    public static byte[] createKey() {
        return new RandomKeySource(new SecureRandom(), 24, "").nextKey().getBytes();
    }

    public byte[] encrypt(byte[] data) throws Exception {
        return run(Cipher.ENCRYPT_MODE, data);
    }

    public byte[] decrypt(byte[] data) throws Exception {
        return run(Cipher.DECRYPT_MODE, data);
    }

    private byte[] run(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(mode, key);
        return cipher.doFinal(data);
    }
}
