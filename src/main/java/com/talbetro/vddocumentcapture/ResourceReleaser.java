package com.talbetro.vddocumentcapture;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The capture's two worker threads: one saves the pictures, the other runs the help (hints and
 * the time-without-picture countdown).
 */
public final class ResourceReleaser {
    public HandlerThread saveImageThread;
    public Handler saveImageHandler;
    public HandlerThread helpThread;
    public Handler helpHandler;

    /**
     * Drops the handler's pending work and ends its thread once the work in progress is done.
     */
    public static void release(HandlerThread thread, Handler handler) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (thread != null) {
            thread.quitSafely();
        }
    }
}
