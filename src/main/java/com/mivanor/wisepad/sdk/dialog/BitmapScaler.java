package com.mivanor.wisepad.sdk.dialog;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapScaler {

    public enum ScaleMode { FIT }

    /** Scales the bitmap into width x height keeping its aspect ratio, centred on white. */
    public static Bitmap createScaledBitmap(Bitmap src, int width, int height, ScaleMode mode) {
        float scale = Math.min((float) width / src.getWidth(), (float) height / src.getHeight());
        int w = Math.round(src.getWidth() * scale), h = Math.round(src.getHeight() * scale);
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        int left = (width - w) / 2, top = (height - h) / 2;
        canvas.drawBitmap(src, null, new Rect(left, top, left + w, top + h), new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}
