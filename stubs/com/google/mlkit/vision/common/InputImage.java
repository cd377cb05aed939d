// Stand-in for ML Kit's InputImage: the picture's pixels (ARGB, row after row), which the barcode
// (ZXing) and text (tesseract) stand-ins read. The pictures here are upright; the rotation is not applied.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.media.Image;

import java.nio.ByteBuffer;

public final class InputImage {

    private final int width;
    private final int height;
    private final int[] pixels;

    private InputImage(int width, int height, int[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new InputImage(bitmap.getWidth(), bitmap.getHeight(), pixels);
    }

    /** An RGBA_8888 image, as the camera stand-in's frames are. */
    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        if (image.getFormat() != PixelFormat.RGBA_8888) throw new IllegalArgumentException("image format " + image.getFormat());
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer rgba = plane.getBuffer();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int pixel = rgba.getInt(y * plane.getRowStride() + x * plane.getPixelStride());
                pixels[y * image.getWidth() + x] = pixel >>> 8 | pixel << 24;
            }
        }
        return new InputImage(image.getWidth(), image.getHeight(), pixels);
    }

    /** An NV21 buffer: its first width * height bytes are the luminance, which is all the readers use. */
    public static InputImage fromByteBuffer(ByteBuffer byteBuffer, int width, int height, int rotationDegrees, int format) {
        if (format != ImageFormat.NV21) throw new IllegalArgumentException("image format " + format);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | (byteBuffer.get(byteBuffer.position() + i) & 0xff) * 0x010101;
        }
        return new InputImage(width, height, pixels);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** ARGB, row after row. */
    public int[] getPixels() {
        return pixels;
    }
}
