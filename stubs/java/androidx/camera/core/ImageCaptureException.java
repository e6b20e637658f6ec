package androidx.camera.core;

/** Stand-in for CameraX (a camera device; not served): a failed capture. */
public class ImageCaptureException extends Exception {

    public ImageCaptureException(String message, Throwable cause) {
        super(message, cause);
    }
}
