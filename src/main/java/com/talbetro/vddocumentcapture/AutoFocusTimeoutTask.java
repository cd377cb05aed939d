/*
 * Runs when auto focus may have timed out: it logs that focus gave no answer, stops auto focus
 * and, through AutoFocusFallbackAction, takes the picture anyway.
 */
package com.talbetro.vddocumentcapture;

import com.zenratro.logger.Logger;
import com.zenratro.logger.VDLogger;

public final class AutoFocusTimeoutTask implements Runnable {

    public final DocumentDetectionBase presenter;

    public AutoFocusTimeoutTask(DocumentDetectionBase presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        // getAndSet lets only whichever side claims the flag first go on; if focus already
        // answered, this does nothing.
        if (!this.presenter.autoFocusResponded.getAndSet(true)) {
            VDLogger.log(Logger.Tag.FOCUS_ATTEMPT, "Camera autoFocus didn't respond");
            presenter.camera.stopAutoFocus(new AutoFocusFallbackAction(this));
        }
    }
}
