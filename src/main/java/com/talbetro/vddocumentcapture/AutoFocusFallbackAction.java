/*
 * Camera callback that ignores its success flag and makes the presenter, reached through the
 * timeout task, take a picture at once.
 */
package com.talbetro.vddocumentcapture;

import com.zenratro.camera.CameraAction;

public final class AutoFocusFallbackAction implements CameraAction {
    public final AutoFocusTimeoutTask task;

    public AutoFocusFallbackAction(AutoFocusTimeoutTask task) {
        this.task = task;
    }

    @Override
    public final void execute(boolean success) {
        this.task.presenter.takePictureNow();
    }
}
