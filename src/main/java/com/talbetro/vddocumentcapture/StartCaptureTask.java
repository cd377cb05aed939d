/*
 * Starts a capture round: it picks the obverse or reverse capture type from the fragment's capture
 * state, posts a TimeWithoutPhotoTask with that type to the UI thread, and, unless the controller
 * asks for a dialog, starts the controller with the stored activity, configuration and callback.
 */
package com.talbetro.vddocumentcapture;

import android.app.Activity;

import com.talbetro.vddocumentcapture.other.VDEnums;
import com.zenratro.config.Configuration;

public final class StartCaptureTask implements Runnable {
    public final DocumentCaptureController controller;
    public final Activity activity;
    public final Configuration configuration;
    public final ResourceReleaser callback;

    public StartCaptureTask(DocumentCaptureController captureController, Activity hostActivity, Configuration configuration, ResourceReleaser callback) {
        this.controller = captureController;
        this.activity = hostActivity;
        this.configuration = configuration;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The reverse flag of the current state alone chooses the type; both choices are the
        // variants without flash.
        VDEnums.VDCaptureType captureType = this.controller.fragment.getCaptureState().reverse ? VDEnums.VDCaptureType.VD_REVERSE_WITHOUT_FLASH : VDEnums.VDCaptureType.VD_OBVERSE_WITHOUT_FLASH;
        com.zenratro.util.Thread.runOnUiThread(new TimeWithoutPhotoTask(this.controller, captureType));
        if (this.controller.showDialog) {
            this.activity.getResources().getColor(R.color.vd_document_dialog_button);
            throw null;
        } else {
            this.controller.start(this.activity, this.configuration, this.callback);
        }
    }
}
