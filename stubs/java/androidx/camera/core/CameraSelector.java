package androidx.camera.core;

/** Stand-in for CameraX (a camera device; not served): which camera to bind. */
public class CameraSelector {

    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();
}
