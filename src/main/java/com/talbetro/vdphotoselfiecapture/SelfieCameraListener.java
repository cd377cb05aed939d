/*
 * Drives the selfie camera through its callbacks on behalf of the capture fragment. Once the
 * camera starts, it builds and applies the full parameter set. When parameters change, it resizes
 * the preview to the fragment's corrected display size and lays out the overlay again. Preview
 * frames go straight to the fragment, and a taken picture updates the state and is handed to the
 * camera background handler for processing. An initialized media recorder is started 200 ms later
 * from the main looper, which records the start time and moves the state to the challenge
 * pre-action.
 */
package com.talbetro.vdphotoselfiecapture;

import android.graphics.Point;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.zenratro.camera.Camera;
import com.zenratro.camera.CameraAdapter;
import com.zenratro.camera.CameraProperties;
import com.zenratro.camera.MeteringArea;
import com.zenratro.camera.parameter.Parameter;
import com.zenratro.camera.picture.Picture;
import com.zenratro.camera.resolution.Resolution;
import com.zenratro.logger.Logger;
import com.zenratro.logger.VDLogger;

import java.util.Date;

public final class SelfieCameraListener extends CameraAdapter {
    public final SelfieCaptureFragment selfieFragment;


    public SelfieCameraListener(final SelfieCaptureFragment selfieFragment) {
        this.selfieFragment = selfieFragment;
    }


    @Override
    public void onParametersChanged(final Camera camera) {
        final Resolution previewResolution = camera.getProperties().getPreviewResolution();
        final Resolution pictureResolution = camera.getProperties().getPictureResolution();

        VDLogger.log(Logger.Tag.OPEN_CAMERA, "Preview size: %dx%d; Capture size: %dx%d",
                previewResolution.width, previewResolution.height,
                pictureResolution.width, pictureResolution.height);

        // Enlarge the camera preview to the corrected display size, centred with negative margins
        final Point displaySize = selfieFragment.getDisplaySize();
        final Point correctedSize = selfieFragment.getCorrectedDisplaySize();
        // Each margin is half the size difference, so the enlarged preview stays centred and
        // overflows both edges equally; for example, a display 1080 wide with a corrected width of
        // 1200 gives 60, so the left and right margins are -60.
        final int previewAdjustmentX = (correctedSize.x - displaySize.x) / 2;
        final int previewAdjustmentY = (correctedSize.y - displaySize.y) / 2;

        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(correctedSize.x, correctedSize.y);
        layoutParams.setMargins(-previewAdjustmentX, -previewAdjustmentY, -previewAdjustmentX, -previewAdjustmentY);
        selfieFragment.cameraPreview.setLayoutParams(layoutParams);
        selfieFragment.cameraPreview.requestLayout();

        // Apply the same offset as padding to the info text
        selfieFragment.infoTextView.setPadding(previewAdjustmentX, previewAdjustmentY, previewAdjustmentX, previewAdjustmentY);
        selfieFragment.applyPreviewLayout();
        selfieFragment.onPreviewLayoutChanged();

        // A second layout request follows the fragment's own layout callbacks, so any changes they
        // make to the preview are also picked up.
        selfieFragment.cameraPreview.requestLayout();
    }

    @Override
    public void onStarted(final Camera camera) {
        final SelfieCaptureResolutionStrategy captureResolutionSelectionStrategy = new SelfieCaptureResolutionStrategy();
        final SelfiePreviewResolutionStrategy previewResolutionSelectionStrategy = new SelfiePreviewResolutionStrategy();
        camera.setPreviewMode(Camera.PreviewMode.PULL);
        camera.createParametersBuilder().setCaptureResolutionSelectionStrategy(captureResolutionSelectionStrategy)
                .setColorEffectMode(Parameter.ColorEffectMode.NONE)
                .setFocusMode(SelfieCaptureFragment.FOCUS_MODE)
                .setSceneMode(Parameter.SceneMode.AUTO)
                .setPreferredCaptureResolution(SelfieCaptureFragment.PREFERRED_CAPTURE_RESOLUTION)
                .setCaptureMode(Parameter.CaptureMode.PICTURE)
                .setPreferredPreviewResolution(Resolution.OPTIMAL_ASPECT_RATIO)
                .setPreviewResolutionSelectionStrategy(previewResolutionSelectionStrategy)
                .setJpegQualityLevel(100)
                .setMeteringArea(new MeteringArea(-200, -200, 400, 400, 1000))
                .setWhiteBalanceMode(Parameter.WhiteBalanceMode.AUTO)
                .build()
                .apply(new CameraActionCallback(this));
    }

    @Override
    public void onPreviewReady(final Camera camera, final Picture picturePortrait) {
        selfieFragment.onPreviewFrame(picturePortrait);
    }

    @Override
    public void onPictureReady(final Camera camera, final Picture picture) {
        final CameraProperties properties = camera.getProperties();
        // When suppressPictureTakenState is set, both the state change and the picture-taken view
        // are skipped, but the picture is still logged and processed.
        if (!selfieFragment.suppressPictureTakenState) {
            selfieFragment.updateState(SelfieCaptureState.SELFIE_PICTURE_TAKEN);
            // The view is shown only while the fragment is still running, and ShowViewRunnable
            // also checks showPictureTakenView.
            if (selfieFragment.isRunning.get()) {
                selfieFragment.runOnUiThread(new ShowViewRunnable(selfieFragment));
            }
        }
        VDLogger.log(Logger.Tag.FACE_CAPTURED, "Face has been captured.");
        // A captureResize of 0 is logged as "false" and any other value as "true".
        VDLogger.log(Logger.Tag.CAPTURE_RESIZED, selfieFragment.captureResize == 0 ? "false" : "true");
        // Processing is posted to the camera background thread, off the camera callback.
        selfieFragment.cameraBackgroundHandler.post(new PictureProcessingTask(selfieFragment, properties, picture));
    }

    @Override
    public void onMediaRecorderInitialized(final Camera camera, final MediaRecorder mediaRecorder) {
        // Start the media recorder after a short delay
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                camera.startMediaRecorder(started -> {
                    selfieFragment.recordingStartTime = new Date().getTime();
                    selfieFragment.updateState(SelfieCaptureState.SELFIE_CHALLENGE_PRE_ACTION);
                    selfieFragment.onRecordingStarted();
                });
            }
        }, 200);
    }
}
