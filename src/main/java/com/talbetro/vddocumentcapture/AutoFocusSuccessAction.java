/*
 * Camera action that dismisses the capture fragment's dialogs, reopens the canTakePicture gate so
 * takePicture can fire again, and queues a focus retry when the capture state has flash enabled.
 */
package com.talbetro.vddocumentcapture;

import com.zenratro.camera.CameraAction;

public final class AutoFocusSuccessAction implements CameraAction {
    public final DocumentDetectionBase controller;
    public final CaptureState state;


    public AutoFocusSuccessAction(DocumentDetectionBase controller, CaptureState state) {
        this.controller = controller;
        this.state = state;
    }

    @Override
    public final void execute(boolean flag) {
        ((DocumentCaptureFragment) controller.host).discardDialogs();
        controller.canTakePicture.set(true);
        if (state.flashEnabled) {
            controller.scheduleRetry();
        }
    }
}
