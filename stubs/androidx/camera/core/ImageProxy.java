// Stand-in (camera device) for CameraX's ImageProxy: one frame of the ImageAnalysis stand-in;
// closing it lets the next frame come.
package androidx.camera.core;

import android.media.Image;

public final class ImageProxy implements AutoCloseable {

    private final Image image;
    private final Runnable onClose;
    private boolean closed;

    ImageProxy(Image image, Runnable onClose) {
        this.image = image;
        this.onClose = onClose;
    }

    public Image getImage() {
        return image;
    }

    /** The pictures are upright. */
    public ImageInfo getImageInfo() {
        return () -> 0;
    }

    @Override
    public void close() {
        synchronized (this) {
            if (closed) return;
            closed = true;
        }
        onClose.run();
    }
}
