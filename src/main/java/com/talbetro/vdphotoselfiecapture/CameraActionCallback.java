/*
 * Camera action that ignores processAfterStop and always posts a CameraCallbackRunnable to the
 * selfie fragment's UI thread, where the camera is restarted.
 */
package com.talbetro.vdphotoselfiecapture;

import com.zenratro.camera.CameraAction;

public final class CameraActionCallback implements CameraAction {

    public final SelfieCameraListener cameraListener;

    public CameraActionCallback(final SelfieCameraListener cameraListener) {
        this.cameraListener = cameraListener;
    }

    @Override
    public void execute(final boolean processAfterStop) {
        cameraListener.selfieFragment.runOnUiThread(new CameraCallbackRunnable(this));
    }
}
