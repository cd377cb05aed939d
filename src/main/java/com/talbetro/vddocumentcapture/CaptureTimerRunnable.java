/*
 * Polls until the screen has requested a frame, reposting itself every timeoutMillis until then.
 * Once a frame is requested, it acts only when flash is enabled and the capture was not made by
 * button.
 */
package com.talbetro.vddocumentcapture;

public final class CaptureTimerRunnable implements Runnable {

    public final DocumentCaptureFragment screen;

    public CaptureTimerRunnable(DocumentCaptureFragment screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        if (screen.frameRequested.get()) {
            // In that case it cancels any pending flash task, clears and hides the shutter button,
            // and schedules flashOnTask after the current side's flash delay.
            if (screen.flashEnabled && !screen.capturedWithButton) {
                screen.obverseHandler.removeCallbacks(screen.flashOnTask);
                screen.shutterButtonPending.set(false);
                screen.hideShutterButton();
                // For example, on the obverse side with obverseFlashDelaySeconds of 3 the flash
                // task runs after 3000 ms. Unlike the delay task, this one leaves frameRequested
                // set.
                screen.obverseHandler.postDelayed(
                        screen.flashOnTask,
                        (screen.getCaptureState().obverse
                                ? screen.obverseFlashDelaySeconds
                                : screen.reverseFlashDelaySeconds) * 1000L);
            }
        } else {
            // Not ready yet; check again after the timeout.
            screen.lifecycleHandler.postDelayed(this, screen.timeoutMillis);
        }
    }
}
