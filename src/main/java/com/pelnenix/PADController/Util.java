package com.pelnenix.PADController;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Util {

    /* Reads a setting from assets/config.properties. */
    public static String getProperty(String key, Context context) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open("config.properties")) {
            properties.load(in);
        }
        return properties.getProperty(key);
    }
}
