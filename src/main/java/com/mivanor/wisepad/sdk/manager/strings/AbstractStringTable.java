package com.mivanor.wisepad.sdk.manager.strings;

import com.mivanor.wisepad.sdk.manager.keys.RandomKeySource;

import java.util.Random;

public abstract class AbstractStringTable {

    // the 99 table keys picked by the codecs' seed (0-98); the same on both ends of the link
    protected static final String[] entries = new String[99];

    static {
        for (int i = 0; i < entries.length; i++)
            entries[i] = new RandomKeySource(new Random(7919L * (i + 1)), 24, "").nextKey();
    }

    protected RandomKeySource keySource;

    public abstract void setSource(RandomKeySource in_RandomKey);
}
