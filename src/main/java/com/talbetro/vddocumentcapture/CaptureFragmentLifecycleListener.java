/*
 * Ties the capture fragment's setup and teardown to its lifecycle. Before creation it initializes
 * the fragment; on creation it registers the hardware and permission listeners that destruction
 * removes again. Pause clears the running flags, drops any pending frame, stops the countdown and
 * finishes and clears each detector built by CameraStartListener; resume sets the resumed flag and
 * restarts the search. Destruction also empties three handlers, releases both image saver threads
 * and dismisses the progress dialog.
 */
package com.talbetro.vddocumentcapture;

import android.os.Bundle;

import com.zenratro.fragment.DasFragment;
import com.zenratro.fragment.FragmentLifecycleAdapter;
import com.zenratro.util.AppUtil;

public final class CaptureFragmentLifecycleListener extends FragmentLifecycleAdapter {
    public final DocumentCaptureFragment captureFragment;

    public CaptureFragmentLifecycleListener(DocumentCaptureFragment captureFragment) {
        this.captureFragment = captureFragment;
    }

    @Override
    public final void onBeforeCreated(DasFragment fragment, Bundle savedInstanceState) {
        this.captureFragment.initialize();
    }

    @Override
    public final void onCreated(DasFragment fragment, Bundle savedInstanceState) {
        this.captureFragment.addHardwareRequirementListener(this.captureFragment.hardwareRequirementListener);
        this.captureFragment.addCapturePermissionListener(this.captureFragment.permissionListener);
    }

    @Override
    public final void onDestroyed(DasFragment fragment) {
        // Removal mirrors the registration in onCreated, in reverse order.
        this.captureFragment.removeCapturePermissionListener(this.captureFragment.permissionListener);
        this.captureFragment.removeHardwareRequirementListener(this.captureFragment.hardwareRequirementListener);
        // A null token removes every pending callback and message, so no delayed work runs against
        // the destroyed fragment.
        this.captureFragment.obverseHandler.removeCallbacksAndMessages(null);
        this.captureFragment.lifecycleHandler.removeCallbacksAndMessages(null);
        this.captureFragment.timeoutHandler.removeCallbacksAndMessages(null);
        ResourceReleaser imageSaver = this.captureFragment.imageSaver;
        // Each thread and handler pair is set to null after release, so the image saver keeps no
        // reference to the stopped ones.
        ResourceReleaser.release(imageSaver.helpThread, imageSaver.helpHandler);
        imageSaver.helpThread = null;
        imageSaver.helpHandler = null;
        ResourceReleaser.release(imageSaver.saveImageThread, imageSaver.saveImageHandler);
        imageSaver.saveImageThread = null;
        imageSaver.saveImageHandler = null;
        // The field takes whatever dismiss returns.
        this.captureFragment.progressDialogHelper = AppUtil.dismiss(this.captureFragment.progressDialogHelper);
    }

    @Override
    public final void onPaused(DasFragment fragment) {
        this.captureFragment.resumed.set(false);
        this.captureFragment.running.set(false);
        DocumentCaptureController captureMessages = this.captureFragment.captureMessages;
        synchronized (captureMessages) {
            // -1 marks that no frame is pending; the write happens under the controller's own
            // lock.
            captureMessages.pendingFrame.set(-1);
        }
        captureMessages.configure(this.captureFragment.getActivity(), this.captureFragment.referenceRegion, this.captureFragment.getDisplaySize());
        DocumentCaptureController.stopCountDown(this.captureFragment.imageSaver);
        DocumentPreviewProcessor controller = this.captureFragment.detectionController;
        // Each detector is finished only when present and then set to null, so a pause before the
        // camera started, or a second pause, does nothing more.
        if (controller.camera != null)
            controller.camera.removeCameraListener(controller.cameraListener);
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
        this.captureFragment.resumed.set(true);
        this.captureFragment.resetSearch();
    }
}
