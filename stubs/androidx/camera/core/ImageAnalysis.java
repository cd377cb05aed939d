// Stand-in (camera device) for CameraX's ImageAnalysis: while bound and given an analyzer, it hands
// the analyzer frames of the pictures named by the camera.image setting (CameraImages), one frame
// after the previous one is closed, as RGBA_8888 images.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.Image;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

public final class ImageAnalysis {

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public static final class Builder {
        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }

    private Executor executor;
    private Analyzer analyzer;
    private boolean bound;
    private boolean frameOpen;
    private int frames;

    public synchronized void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
        nextFrame();
    }

    public synchronized void clearAnalyzer() {
        analyzer = null;
    }

    /** The camera provider stand-in binds and unbinds the use case; frames flow while it is bound. */
    public synchronized void setBound(boolean bound) {
        this.bound = bound;
        nextFrame();
    }

    private synchronized void nextFrame() {
        if (!bound || analyzer == null || frameOpen) return;
        Bitmap picture = CameraImages.frame(frames);
        if (picture == null) return;
        frameOpen = true;
        Analyzer receiver = analyzer;
        ImageProxy frame = new ImageProxy(new RgbaImage(picture), this::frameClosed);
        executor.execute(CameraImages.handling(frames++, () -> receiver.analyze(frame)));
    }

    private synchronized void frameClosed() {
        frameOpen = false;
        nextFrame();
    }

    /** A frame: one plane of RGBA bytes, row after row. */
    private static final class RgbaImage extends Image {
        private final int width;
        private final int height;
        private final long timestamp = System.nanoTime();
        private final ByteBuffer rgba;

        RgbaImage(Bitmap picture) {
            width = picture.getWidth();
            height = picture.getHeight();
            int[] argb = new int[width * height];
            picture.getPixels(argb, 0, width, 0, 0, width, height);
            rgba = ByteBuffer.allocate(argb.length * 4);
            for (int pixel : argb) {
                rgba.putInt(pixel << 8 | pixel >>> 24);
            }
            rgba.flip();
        }

        @Override public int getFormat() { return PixelFormat.RGBA_8888; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public long getTimestamp() { return timestamp; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public void close() { }

        @Override
        public Plane[] getPlanes() {
            return new Plane[] {new Plane() {
                @Override public int getRowStride() { return width * 4; }
                @Override public int getPixelStride() { return 4; }
                @Override public ByteBuffer getBuffer() { return rgba.duplicate(); }
            }};
        }
    }
}
