/*
 * Picks the next step of the focus retry sequence from the presenter's attempt counter while focus
 * is enabled; with focus disabled it takes the picture at once.
 */
package com.talbetro.vddocumentcapture;

import com.zenratro.logger.Logger;
import com.zenratro.logger.VDLogger;

public final class FocusRetryTask implements Runnable {

    public final DocumentDetectionBase presenter;

    public FocusRetryTask(DocumentDetectionBase presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        if (this.presenter.focusEnabled.get()) {
            // Attempt 1 retries focus, 2 stops auto focus and then takes the picture, 3 falls
            // back; 0 or any count above 3 makes a last immediate capture.
            switch (this.presenter.focusAttempt) {
                case 1:
                    this.presenter.retryFocus();
                    break;
                case 2:
                    this.presenter.camera.stopAutoFocus(new TakePictureAction(this.presenter));
                    break;
                case 3:
                    this.presenter.fallbackCapture();
                    break;
                default:
                    VDLogger.log(Logger.Tag.FOCUS_ATTEMPT, "Last attempt to takePicture.");
                    this.presenter.takePictureAfter(0);
                    break;
            }
        } else {
            this.presenter.takePictureAfter(0);
        }
    }
}
