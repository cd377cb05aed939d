// Stand-in (camera device) for CameraX's ProcessCameraProvider: binds the use cases to the camera
// stand-in (frames from the camera.image setting, see androidx.camera.core.CameraImages).
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public final class ProcessCameraProvider {

    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final List<ImageAnalysis> bound = new ArrayList<>();

    /** The provider is ready at once. */
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return new ListenableFuture<ProcessCameraProvider>() {
            @Override public void addListener(Runnable listener, Executor executor) { executor.execute(listener); }
            @Override public boolean cancel(boolean mayInterruptIfRunning) { return false; }
            @Override public boolean isCancelled() { return false; }
            @Override public boolean isDone() { return true; }
            @Override public ProcessCameraProvider get() { return INSTANCE; }
            @Override public ProcessCameraProvider get(long timeout, TimeUnit unit) { return INSTANCE; }
        };
    }

    /**
     * Ignores the owner, selector and preview and starts frames at once, whereas CameraX ties the
     * bound use cases to the owner's lifecycle and returns a Camera.
     */
    public synchronized void bindToLifecycle(LifecycleOwner owner, CameraSelector cameraSelector, Preview preview, ImageAnalysis imageAnalysis) {
        bound.add(imageAnalysis);
        imageAnalysis.setBound(true);
    }

    public synchronized void unbindAll() {
        for (ImageAnalysis imageAnalysis : bound) {
            imageAnalysis.setBound(false);
        }
        bound.clear();
    }
}
