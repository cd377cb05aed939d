/*
 * Reacts to camera events for the capture fragment. A parameter change refreshes the preview. On
 * start it moves a fresh obverse search into the CALCULATING_AWAITING state, attaches the camera
 * and its listener to the detection controller, builds and initializes five document detectors
 * from the fragment's factory, switches the preview to pull mode and starts FPS calculation, whose
 * completion runs CalculatingFpsAction and then PreviewReadyAction.
 */
package com.talbetro.vddocumentcapture;

import android.content.Context;

import com.zenratro.camera.Camera;
import com.zenratro.camera.CameraAdapter;
import com.zenratro.detect.obj.ObjectDetector;
import com.zenratro.detect.obj.document.DefaultDocumentDetectorFactory;

public final class CameraStartListener extends CameraAdapter {
    public final DocumentCaptureFragment captureFragment;

    public CameraStartListener(DocumentCaptureFragment captureFragment) {
        this.captureFragment = captureFragment;
    }

    @Override
    public final void onParametersChanged(Camera camera) {
        this.captureFragment.refreshPreview(null);
    }

    @Override
    public final void onStarted(Camera camera) {
        // Only this first search state is moved to awaiting; a start in any other state keeps that
        // state.
        if (this.captureFragment.getCaptureState() == CaptureState.SEARCHING_OBVERSE_WITHOUT_FLASH)
            this.captureFragment.setCaptureState(CaptureState.CALCULATING_AWAITING);
        // The controller needs the camera before its listener is added and before setPreviewMode
        // below reads controller.camera.
        this.captureFragment.detectionController.camera = camera;
        camera.addCameraListener(this.captureFragment.detectionController.cameraListener);
        DefaultDocumentDetectorFactory factory = this.captureFragment.createDocumentDetectorFactory();
        DocumentPreviewProcessor controller = this.captureFragment.detectionController;
        Context applicationContext = this.captureFragment.getContext().getApplicationContext();
        PreviewReadyAction readyAction = new PreviewReadyAction(this);
        controller.getClass();
        // Each detector is stored on the controller and then initialized; these are the same
        // fields that the fragment's pause handler finishes and sets to null.
        ObjectDetector anyDocumentAnalyzer = factory.createAnyDocumentAnalyzer(applicationContext);
        controller.anyDocumentAnalyzer = anyDocumentAnalyzer;
        anyDocumentAnalyzer.initialize();
        ObjectDetector anyDocumentDetector = factory.createAnyDocumentDetector(applicationContext);
        controller.anyDocumentDetector = anyDocumentDetector;
        anyDocumentDetector.initialize();
        ObjectDetector imageDocumentAnalyzer = factory.createImageDocumentAnalyzer(applicationContext);
        controller.imageDocumentAnalyzer = imageDocumentAnalyzer;
        imageDocumentAnalyzer.initialize();
        ObjectDetector smartDocumentAnalyzer = factory.createSmartDocumentAnalyzer(applicationContext);
        controller.smartDocumentAnalyzer = smartDocumentAnalyzer;
        smartDocumentAnalyzer.initialize();
        ObjectDetector imageDocumentDetector = factory.createImageDocumentDetector(applicationContext);
        controller.imageDocumentDetector = imageDocumentDetector;
        imageDocumentDetector.initialize();
        controller.camera.setPreviewMode(Camera.PreviewMode.PULL);
        controller.startFpsCalculation(new CalculatingFpsAction(controller, readyAction));
    }
}
