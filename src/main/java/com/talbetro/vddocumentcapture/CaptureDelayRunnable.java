/*
 * Polls until the screen has requested a frame, reposting itself after timeoutMillis each time it
 * has not. Once a frame is requested, it cancels its own pending posts, schedules the timeout task
 * for the current side and clears the flag, so a later request is awaited afresh.
 */
package com.talbetro.vddocumentcapture;

public final class CaptureDelayRunnable implements Runnable {

    public final DocumentCaptureFragment screen;

    public CaptureDelayRunnable(DocumentCaptureFragment screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        if (screen.frameRequested.get()) {
            screen.lifecycleHandler.removeCallbacks(this);
            // For example, on the reverse side with reverseTimeoutSeconds of 20 the timeout task
            // runs after 20000 ms.
            screen.timeoutHandler.postDelayed(
                    screen.timeoutTask,
                    (screen.getCaptureState().obverse ?
                            screen.obverseTimeoutSeconds :
                            screen.reverseTimeoutSeconds) * 1000L);

            screen.frameRequested.set(false);
        } else {
            screen.lifecycleHandler.postDelayed(this, screen.timeoutMillis);
        }
    }
}
