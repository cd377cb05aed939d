package com.talbetro.vddocumentcapture;

import com.zenratro.camera.CameraAction;

/**
 * After a camera restart caused by an error, the capture goes on in the state it had.
 */
public final class RestartCallback implements CameraAction {
    public final DocumentDetectionBase presenter;
    public final CaptureState state;

    public RestartCallback(DocumentDetectionBase presenter, CaptureState state) {
        this.presenter = presenter;
        this.state = state;
    }

    @Override
    public final void execute(boolean success) {
        ((DocumentCaptureFragment) this.presenter.host).setCaptureState(this.state);
    }
}
