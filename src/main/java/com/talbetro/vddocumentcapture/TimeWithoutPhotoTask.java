/*
 * Broadcasts how long capture has gone without a photo: it logs the call, reads the controller's
 * seconds counter and sends, through the fragment, an intent carrying that count and the capture
 * type.
 */
package com.talbetro.vddocumentcapture;

import android.content.Intent;

import com.talbetro.vddocumentcapture.other.VDEnums;
import com.zenratro.logger.Logger;
import com.zenratro.logger.VDLogger;

public final class TimeWithoutPhotoTask implements Runnable {
    public final VDEnums.VDCaptureType captureType;
    public final DocumentCaptureController controller;

    public TimeWithoutPhotoTask(DocumentCaptureController executor, VDEnums.VDCaptureType captureType) {
        this.controller = executor;
        this.captureType = captureType;
    }

    @Override
    public final void run() {
        VDLogger.log(Logger.Tag.TIME_WITHOUT_PHOTO_TAKEN, "VDTimeWithoutPhotoTaken called");
        // Read when the task runs, not when it was posted, so the count includes any time spent
        // queued.
        int seconds = this.controller.secondsWithoutCapture;
        Intent intent = new Intent("com.zenratro.documentCapture.documentFragment.timeWithoutCapture");
        intent.putExtra("com.zenratro.documentCapture.documentFragment.timeWithoutCapture.seconds", seconds);
        intent.putExtra("com.zenratro.documentCapture.documentFragment.timeWithoutCapture.type", this.captureType);
        this.controller.fragment.broadcastIntent(intent);
    }
}
