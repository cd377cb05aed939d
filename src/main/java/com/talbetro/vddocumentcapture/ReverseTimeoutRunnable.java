/*
 * Runnable that flags a pending restart on the fragment's detection controller, posts the delayed
 * retry task after timeoutMillis, schedules the next reverse timeout and requests a frame for the
 * fragment.
 */
package com.talbetro.vddocumentcapture;

public final class ReverseTimeoutRunnable implements Runnable {
    public final DocumentCaptureFragment fragment;


    public ReverseTimeoutRunnable(DocumentCaptureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        this.fragment.detectionController.restartPending.set(true);
        fragment.lifecycleHandler.postDelayed(fragment.delayedRetryTask, fragment.timeoutMillis);
        // Rescheduling here makes the timeout repeat for as long as the fragment keeps scheduling
        // it.
        fragment.scheduleReverseTimeout();
        DocumentCaptureFragment.requestFrameFor(this.fragment);
    }
}
