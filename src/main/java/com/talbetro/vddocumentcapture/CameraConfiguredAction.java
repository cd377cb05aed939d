package com.talbetro.vddocumentcapture;

import com.zenratro.camera.CameraAction;

/**
 * Runs once the camera parameters are applied: detection starts on pulled preview frames, then
 * the next action runs.
 */
public final class CameraConfiguredAction implements CameraAction {
    public final DocumentDetectionBase presenter;
    public final CameraAction next;

    public CameraConfiguredAction(DocumentDetectionBase presenter, CameraAction next) {
        this.presenter = presenter;
        this.next = next;
    }

    @Override
    public final void execute(boolean success) {
        this.presenter.detecting.set(true);
        this.presenter.frameRequested.set(true);
        this.presenter.camera.requestFrame();
        if (this.next != null) {
            this.next.execute(success);
        }
    }
}
