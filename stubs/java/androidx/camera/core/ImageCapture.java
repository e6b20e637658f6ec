package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Executor;

/**
 * Stand-in for CameraX's ImageCapture (a camera device; not served): a capture writes the
 * picture named by the system property "ambassador.camera.picture" (as a JPEG), or without one a
 * plain 480x640 grey JPEG picture, to the requested file and reports it saved.
 */
public class ImageCapture extends UseCase {

    public static final int CAPTURE_MODE_MAXIMIZE_QUALITY = 0;

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    public static class OutputFileResults {
    }

    public static class OutputFileOptions {
        final File file;

        OutputFileOptions(File file) {
            this.file = file;
        }

        public static class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public void takePicture(OutputFileOptions options, Executor executor, OnImageSavedCallback callback) {
        executor.execute(() -> {
            String picture = System.getProperty("ambassador.camera.picture");
            Bitmap bitmap = picture != null ? BitmapFactory.decodeFile(picture) : Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
            if (picture == null) bitmap.eraseColor(Color.GRAY);
            try (FileOutputStream out = new FileOutputStream(options.file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (Exception e) {
                callback.onError(new ImageCaptureException(e.getMessage(), e));
                return;
            }
            callback.onImageSaved(new OutputFileResults());
        });
    }

    public static class Builder {
        public Builder setCaptureMode(int captureMode) {
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture();
        }
    }
}
