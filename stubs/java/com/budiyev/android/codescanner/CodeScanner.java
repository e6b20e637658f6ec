package com.budiyev.android.codescanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * Stand-in for the QR code scanner (a camera device; the library is not served). Its camera
 * "sees" the picture named by the system property "ambassador.scanner.picture"; zxing decodes
 * it on startPreview and the callback gets the result. No picture: nothing is scanned.
 */
public class CodeScanner {

    private DecodeCallback mDecodeCallback;

    public CodeScanner(Context context, CodeScannerView view) {
    }

    public void setDecodeCallback(DecodeCallback callback) {
        mDecodeCallback = callback;
    }

    public void startPreview() {
        String picture = System.getProperty("ambassador.scanner.picture");
        Bitmap bitmap = picture != null ? BitmapFactory.decodeFile(picture) : null;
        if (bitmap == null || mDecodeCallback == null) {
            return;
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            mDecodeCallback.onDecoded(new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void releaseResources() {
    }
}
