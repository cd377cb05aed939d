package com.talbetro.vddocumentcapture;

import android.os.Bundle;

import com.zenratro.fragment.DasFragment;
import com.zenratro.fragment.FragmentLifecycleAdapter;
import com.zenratro.util.AppUtil;

/**
 * Ties capture setup and teardown to the fragment lifecycle.
 */
public final class CaptureFragmentLifecycleListener extends FragmentLifecycleAdapter {
    public final DocumentCaptureFragment activity;

    public CaptureFragmentLifecycleListener(DocumentCaptureFragment presenter) {
        this.activity = presenter;
    }

    @Override
    public final void onBeforeCreated(DasFragment fragment, Bundle savedInstanceState) {
        activity.initialize();
    }

    @Override
    public final void onCreated(DasFragment fragment, Bundle savedInstanceState) {
        // The same listener instances are removed in onDestroyed, so these fields must not be
        // replaced in between.
        this.activity.addHardwareRequirementListener(this.activity.cameraListenerAdapter);
        this.activity.addCapturePermissionListener(this.activity.permissionListener);
    }

    @Override
    public final void onDestroyed(DasFragment fragment) {
        this.activity.removeCapturePermissionListener(this.activity.permissionListener);
        this.activity.removeHardwareRequirementListener(this.activity.cameraListenerAdapter);
        // Pending handler messages are dropped so that no delayed task touches the fragment after
        // destruction.
        this.activity.obverseHandler.removeCallbacksAndMessages(null);
        this.activity.lifecycleHandler.removeCallbacksAndMessages(null);
        this.activity.timeoutHandler.removeCallbacksAndMessages(null);
        ResourceReleaser imageSaver = this.activity.imageSaver;
        // Each resource pair is released and then nulled, so a repeated teardown cannot release it
        // twice. The second pair goes before the first.
        ResourceReleaser.release(imageSaver.helpThread, imageSaver.helpHandler);
        imageSaver.helpThread = null;
        imageSaver.helpHandler = null;
        ResourceReleaser.release(imageSaver.saveImageThread, imageSaver.saveImageHandler);
        imageSaver.saveImageThread = null;
        imageSaver.saveImageHandler = null;
        // The value returned by dismiss replaces the helper reference.
        this.activity.progressDialogHelper = AppUtil.dismiss(this.activity.progressDialogHelper);
    }

    @Override
    public final void onPaused(DasFragment fragment) {
        this.activity.resumed.set(false);
        this.activity.running.set(false);
        DocumentCaptureController captureMessages = this.activity.captureMessages;
        synchronized (captureMessages) {
            // Set to -1 while holding the controller's monitor, so code synchronizing on it sees a
            // consistent value.
            captureMessages.pendingFrame.set(-1);
        }
        // The controller is reconfigured with the current region and display size on every pause.
        captureMessages.configure(this.activity.getActivity(), this.activity.referenceRegion, this.activity.getDisplaySize());
        DocumentCaptureController.stopCountDown(this.activity.imageSaver);
        DocumentPreviewProcessor controller = this.activity.detectionController;
        // The camera listener is detached before the detectors are finished, so later preview
        // callbacks from this camera do not reach it.
        if (controller.camera != null)
            controller.camera.removeCameraListener(controller.cameraListener);
        // Each detector is finished and then nulled. CameraStartListener.onStarted creates all
        // five again.
        if (controller.anyDocumentAnalyzer != null)
            controller.anyDocumentAnalyzer.finish();
        controller.anyDocumentAnalyzer = null;
        if (controller.anyDocumentDetector != null)
            controller.anyDocumentDetector.finish();
        controller.anyDocumentDetector = null;
        if (controller.imageDocumentDetector != null)
            controller.imageDocumentDetector.finish();
        controller.imageDocumentDetector = null;
        if (controller.imageDocumentAnalyzer != null)
            controller.imageDocumentAnalyzer.finish();
        controller.imageDocumentAnalyzer = null;
        if (controller.smartDocumentAnalyzer != null)
            controller.smartDocumentAnalyzer.finish();
        controller.smartDocumentAnalyzer = null;
    }

    @Override
    public final void onResumed(DasFragment fragment) {
        this.activity.resumed.set(true);
        // Resume only resets the search. Detectors return when the camera reports it has started.
        this.activity.resetSearch();
    }
}
