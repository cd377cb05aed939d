// Stand-in (camera device): the pictures the camera stand-ins show, from the setting
// -Dcamera.image=PATH[,PATH...] (PNG or JPEG files). Frame n shows the n-th image; the last one repeats.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.concurrent.atomic.AtomicInteger;

public final class CameraImages {

    private static final AtomicInteger firstShowings = new AtomicInteger();

    private CameraImages() {
    }

    private static String[] paths() {
        String setting = System.getProperty("camera.image", "").trim();
        return setting.isEmpty() ? new String[0] : setting.split("\\s*,\\s*");
    }

    /** The picture of frame n (0, 1, ...); null when the setting is absent (the camera shows nothing). */
    public static Bitmap frame(int n) {
        String[] paths = paths();
        if (paths.length == 0) return null;
        Bitmap bitmap = BitmapFactory.decodeFile(paths[Math.min(n, paths.length - 1)]);
        if (bitmap == null) throw new IllegalArgumentException("camera.image: cannot read " + paths[Math.min(n, paths.length - 1)]);
        return bitmap;
    }

    /**
     * Wraps the handling of frame n. While a frame that shows an image for the first time is handled,
     * {@link #busy()} is true: the start waits for it (the repeats of the last image it does not).
     */
    public static Runnable handling(int n, Runnable handling) {
        if (n >= paths().length) return handling;
        firstShowings.incrementAndGet();
        return () -> {
            try {
                handling.run();
            } finally {
                firstShowings.decrementAndGet();
            }
        };
    }

    public static boolean busy() {
        return firstShowings.get() > 0;
    }
}
