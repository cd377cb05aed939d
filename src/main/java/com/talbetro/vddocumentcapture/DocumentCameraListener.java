/*
 * Routes camera events to the detection presenter. An error resets capture and focus state and
 * asks the host to restart the camera, showing an error alert if that call throws. Previews feed
 * detection and pull the next frame, pictures go to processPicture, and start and preview start
 * set pull mode and restart FPS calculation.
 */
package com.talbetro.vddocumentcapture;

import com.zenratro.camera.Camera;
import com.zenratro.camera.CameraAdapter;
import com.zenratro.camera.picture.Picture;
import com.zenratro.log.Log;
import com.zenratro.logger.Logger;
import com.zenratro.logger.VDLogger;

public final class DocumentCameraListener extends CameraAdapter {

    public final DocumentDetectionBase presenter;

    public DocumentCameraListener(DocumentDetectionBase presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onError(Camera camera, Camera.Error error) {
        // The state is read before cleanup so RestartCallback receives the state the error
        // interrupted.
        CaptureState state = ((DocumentCaptureFragment)this.presenter.host).getCaptureState();
        VDLogger.log(Logger.Tag.CAMERA_ERROR, "in state: %s", state.name());
        presenter.capturing.set(false);
        presenter.focusHandler.removeCallbacksAndMessages(null);
        presenter.captureHandler.removeCallbacksAndMessages(null);
        presenter.focusAttempt = 0;
        try {
            RestartCallback callback = new RestartCallback(this.presenter, state);
            presenter.host.restartCamera(callback);
        } catch (Exception e) {
            Log.e("DocumentCameraListener", e);
            ((DocumentCaptureFragment)presenter.host).showCameraErrorAlertAsync();
        }
    }

    @Override
    public final void onPreviewReady(Camera camera, Picture preview) {
        CaptureState state = ((DocumentCaptureFragment)this.presenter.host).getCaptureState();
        // A frame is skipped while detection is off, when it is empty, or while FPS calculation is
        // still awaited.
        if (this.presenter.detecting.get() && !preview.isEmpty() && state != CaptureState.CALCULATING_AWAITING)
            this.presenter.processPreview(preview, state);
        // A next frame is requested only while the presenter wants frames; the preview buffer is
        // recycled in every case.
        if (this.presenter.frameRequested.get())
            camera.requestFrame();
        camera.recycle(preview);
    }

    @Override
    public final void onPictureReady(Camera camera, Picture picture) {
        this.presenter.processPicture(picture);
    }

    @Override
    public final void onStarted(Camera camera) {
        camera.setPreviewMode(Camera.PreviewMode.PULL);
    }

    @Override
    public final void onPreviewStarted(Camera camera) {
        this.presenter.startFpsCalculation(null);
    }
}
