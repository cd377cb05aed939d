package com.talbetro.vdphotoselfiecapture;

import com.zenratro.camera.CameraAction;

public final class CameraActionCallback implements CameraAction {

    public final SelfieCameraListener activity;

    public CameraActionCallback(final SelfieCameraListener activity) {
        this.activity = activity;
    }

    @Override
    public void execute(final boolean processAfterStop) {
        // processAfterStop is ignored. Every call restarts the camera on the UI thread.
        activity.selfieFragment.runOnUiThread(new CameraCallbackRunnable(this));
    }
}
