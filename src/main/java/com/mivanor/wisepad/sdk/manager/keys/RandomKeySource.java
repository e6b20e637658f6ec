package com.mivanor.wisepad.sdk.manager.keys;

import java.util.Random;

public class RandomKeySource {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final Random random;
    private final int length;
    private final String prefix;

    public RandomKeySource(Random random, int length, String prefix) {
        this.random = random;
        this.length = length;
        this.prefix = prefix;
    }

    /** A key of the given length: the prefix followed by random letters and digits. */
    public String nextKey() {
        StringBuilder sb = new StringBuilder(prefix);
        while (sb.length() < length)
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        return sb.toString();
    }
}
