package androidx.camera.core;

/** Stand-in for CameraX (a camera device; not served): the viewfinder use case; shows nothing. */
public class Preview extends UseCase {

    public interface SurfaceProvider {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
    }

    public static class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
