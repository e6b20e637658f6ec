package com.pixplicity.sharp;

import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for the Sharp SVG renderer (a renderer; not served): reads the SVG and shows a blank drawable. */
public class Sharp {

    public static Sharp loadInputStream(InputStream stream) throws IOException {
        while (stream.read() != -1) {
        }
        return new Sharp();
    }

    public void into(final ImageView target) {
        target.post(() -> target.setImageDrawable(new ColorDrawable(0)));
    }
}
