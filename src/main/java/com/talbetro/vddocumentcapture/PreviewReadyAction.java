/*
 * Last action of the FPS calculation chain: marks the fragment ready to start, then either checks
 * whether capture can start or, when a restart is pending, only clears that flag.
 */
package com.talbetro.vddocumentcapture;

import com.zenratro.camera.CameraAction;

public final class PreviewReadyAction implements CameraAction {
    public final CameraStartListener listener;

    public PreviewReadyAction(CameraStartListener cameraStartListener) {
        this.listener = cameraStartListener;
    }

    @Override
    public final void execute(boolean success) {
        this.listener.captureFragment.readyToStart.set(true);
        if (!this.listener.captureFragment.restartPending.get()) {
            this.listener.captureFragment.checkReadyToStart();
        } else {
            this.listener.captureFragment.restartPending.set(false);
        }
    }
}
