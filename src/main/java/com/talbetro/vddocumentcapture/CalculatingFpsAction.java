/*
 * Callback passed to startFpsCalculation: it moves the host fragment's capture state from
 * CALCULATING_AWAITING to CALCULATING_FPS, leaving any other state alone, then hands the same
 * success flag to the chained action when one is given.
 */
package com.talbetro.vddocumentcapture;

import com.zenratro.camera.CameraAction;

public final class CalculatingFpsAction implements CameraAction {
    public final DocumentDetectionBase presenter;
    public final CameraAction next;

    public CalculatingFpsAction(DocumentDetectionBase presenter, PreviewReadyAction next) {
        this.presenter = presenter;
        this.next = next;
    }

    @Override
    public final void execute(boolean success) {
        if (((DocumentCaptureFragment)this.presenter.host).getCaptureState() == CaptureState.CALCULATING_AWAITING) {
            this.presenter.getClass();
            ((DocumentCaptureFragment)this.presenter.host).setCaptureState(CaptureState.CALCULATING_FPS);
        }
        if (this.next != null)
            this.next.execute(success);
    }
}
