package androidx.camera.core;

/** Stand-in for CameraX (a camera device; not served): the base of Preview and ImageCapture. */
public abstract class UseCase {
}
