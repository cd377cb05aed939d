/*
 * Declares the calls a capture helper makes back into its host: reading the capture state,
 * resources and flash settings, controlling the search, reporting per-frame readings, handing off
 * each Picture with its SpatialDetectionResult, and creating or showing dialogs. Only signatures
 * are given, so the order of calls, the thread each one runs on and what each one shows are all
 * set by the implementing class. The picture hand-offs come in several forms that differ only in
 * their last argument.
 */
package com.talbetro.vddocumentcapture;

import android.app.Dialog;
import android.graphics.Rect;
import android.widget.FrameLayout;

import com.talbetro.vddocumentcapture.other.VDEnums;
import com.zenratro.camera.picture.Picture;
import com.zenratro.detect.obj.document.DefaultDocumentDetectorFactory;
import com.zenratro.detect.spatial.SpatialDetectionResult;
import com.zenratro.resource.database.IBlockingResourcesDatabase;
import com.zenratro.vdlibraryimageprocessing.VDConstantDefinition;

import java.util.ArrayList;

/**
 * What the capture fragment does for its helpers: the search and its states, the pictures, the
 * dialogs and the detection results.
 */
public interface DocumentFragmentCallback {
    CaptureState getCaptureState();

    IBlockingResourcesDatabase getResourcesDatabase();

    DefaultDocumentDetectorFactory createDocumentDetectorFactory();

    void resetSearch();

    void continueSearch();

    void retrySearchAfterError();

    void restartProcess();

    void scheduleReverseTimeout();

    boolean shouldCaptureReverse();

    boolean isObverseFlashEnabled();

    boolean isReverseFlashEnabled();

    void onFps(double fps);

    void onBrightnessLevel(int level);

    void onTemplateProximity(VDConstantDefinition.TemplateProximity proximity);

    void showDocumentHints(ArrayList<String> names);

    void onDocumentDetected(VDConstantDefinition.AnalysisType analysisType);

    void onAnalysisResult(VDConstantDefinition.AnalysisType analysisType);

    void onReverseObverseDetected();

    /**
     * Unlike onPictureCaptured, this hand-off carries the CaptureState the picture belongs to
     * instead of a boolean flag.
     */
    void onPictureForState(Picture picture, SpatialDetectionResult result, CaptureState captureState);

    void onPictureCaptured(Picture picture, SpatialDetectionResult result, boolean captured);

    /**
     * Obverse and reverse flash pictures arrive through separate methods, and each has its own
     * detection flag.
     */
    void onObverseFlashCaptured(Picture picture, SpatialDetectionResult result, boolean cameraFlashDetected);

    void onReverseFlashCaptured(Picture picture, SpatialDetectionResult result, boolean flashDetected);

    /**
     * Takes the capture type as an argument, so one method covers every VDEnums.VDCaptureType
     * value.
     */
    void dispatchCapture(Picture picture, SpatialDetectionResult result, VDEnums.VDCaptureType captureType);

    void onDocumentValidated(boolean reverseValidation);

    void updateHelpText();

    void showReferenceRect(Rect rect);

    void hideShutterButton();

    void updateShutterButtonLayout(int width);

    FrameLayout.LayoutParams createReferenceLayoutParams();

    void scheduleProgressDialog(int delayMillis);

    void showProgressDialogAsync();

    void showInfoAlertAsync();

    void showRepeatNoFlashAlert();

    void showRepeatNoFlashAlertAsync();

    void showCameraErrorAlertAsync();

    void showRequirementsAlert();

    void showRequirementsAlertAsync();

    void discardDialogs();

    /**
     * The create methods hand the Dialog back to the caller, while every show method returns void.
     */
    Dialog createInfoDialog();

    Dialog createRepeatNoFlashDialog();

    Dialog createRepeatNoFlashDialogWithFallback();

    Dialog createRequirementsDialog();
}
