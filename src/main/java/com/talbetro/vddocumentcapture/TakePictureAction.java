/*
 * Camera callback passed to stopAutoFocus in the focus retry sequence: it takes the pending
 * capture, logs the focus mode read just before, and calls takePictureAfter with a delay of 600
 * for a further attempt.
 */
package com.talbetro.vddocumentcapture;

import com.zenratro.camera.CameraAction;
import com.zenratro.camera.CameraProperties;
import com.zenratro.logger.Logger;
import com.zenratro.logger.VDLogger;

public final class TakePictureAction implements CameraAction {
    public final DocumentDetectionBase presenter;

    public TakePictureAction(DocumentDetectionBase presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void execute(boolean success) {
        CameraProperties properties = this.presenter.camera.getProperties();
        presenter.takePicture(this.presenter.pendingCapture, null);
        VDLogger.log(Logger.Tag.FOCUS_ATTEMPT, "TakePicture with focus mode: %s", properties.getFocusMode().name());
        presenter.takePictureAfter(600);
    }
}
