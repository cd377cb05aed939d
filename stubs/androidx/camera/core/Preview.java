// Stand-in (camera device) for CameraX's Preview use case: there is no screen surface to feed here.
package androidx.camera.core;

import android.util.Size;

public final class Preview {

    public interface SurfaceProvider {
    }

    public static final class Builder {
        public Builder setTargetResolution(Size size) {
            return this;
        }

        public Preview build() {
            return new Preview();
        }
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
    }
}
