/*
 * Runnable posted on the UI thread by CameraActionCallback; it reaches the selfie fragment through
 * the callback's listener and restarts its camera.
 */
package com.talbetro.vdphotoselfiecapture;

public final class CameraCallbackRunnable implements Runnable{

    public final CameraActionCallback cameraAction;

    public CameraCallbackRunnable(final CameraActionCallback cameraAction) {
        this.cameraAction = cameraAction;
    }

    @Override
    public void run() {
        cameraAction.cameraListener.selfieFragment.restartCamera();
    }
}
