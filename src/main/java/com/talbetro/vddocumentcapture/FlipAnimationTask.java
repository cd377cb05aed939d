/*
 * Runnable that turns the controller's flip view half a turn about its vertical axis over 1.5
 * seconds, after setting its camera distance.
 */
package com.talbetro.vddocumentcapture;

public final class FlipAnimationTask implements Runnable {
    public final DocumentCaptureController controller;

    public FlipAnimationTask(DocumentCaptureController captureController) {
        this.controller = captureController;
    }

    @Override
    public final void run() {
        this.controller.flipView.setCameraDistance(88888f);
        this.controller.flipView.animate().rotationY(180f).setDuration(1500).start();
    }
}
