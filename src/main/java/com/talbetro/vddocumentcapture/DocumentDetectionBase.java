/*
 * Runs the camera side of document capture. It sets camera parameters, runs autofocus cycles with
 * a 1500 ms timeout (with the torch in flash states), takes the picture and analyses it.
 * resumeDetection starts a capture and chooses an immediate shot, a flash focus or a plain focus.
 * A failed focus, an empty picture or a rejected blurry picture counts an attempt in scheduleRetry
 * and posts a FocusRetryTask 100 ms later. takePicture only fires while canTakePicture is set and
 * clears it. analyzeFrame passes accepted pictures to the fragment's onDetectionComplete.
 * processPreview restarts the analyzers on request before handleCapture.
 */
package com.talbetro.vddocumentcapture;

import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.zenratro.camera.Camera;
import com.zenratro.camera.CameraAction;
import com.zenratro.camera.parameter.Parameter;
import com.zenratro.camera.parameter.ParametersBuilder;
import com.zenratro.camera.picture.Picture;
import com.zenratro.camera.resolution.Resolution;
import com.zenratro.detect.Request;
import com.zenratro.detect.obj.ObjectDetector;
import com.zenratro.detect.spatial.SpatialDetectionResult;
import com.zenratro.graphics.Frame;
import com.zenratro.graphics.ImageEncoding;
import com.zenratro.lib.entities.resources.Document;
import com.zenratro.log.Log;
import com.zenratro.logger.Logger;
import com.zenratro.logger.VDLogger;
import com.zenratro.math.geometry.Matrix;
import com.zenratro.math.geometry.Rectangle;
import com.zenratro.math.geometry.VectorSpace;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Drives focus, flash and picture capture. host must be a DocumentCaptureFragment, and
 * analyzeFrame requires this to be a DocumentPreviewProcessor.
 */
public abstract class DocumentDetectionBase {
    /**
     * Fragment given at construction; the methods below reach the fragment through host instead,
     * by casting it.
     */
    public final DocumentCaptureFragment controller;
    public final AtomicBoolean cancelled;
    public final CaptureHost host;
    /**
     * Carries only the focus timeout tasks, so removeCallbacksAndMessages(null) on it clears
     * pending timeouts without touching retries posted on captureHandler.
     */
    public final Handler focusHandler;
    public final Handler captureHandler;
    /**
     * Used for normal focusing; fixedFocusModes replaces it when infinityFocus is set and in
     * fallbackCapture.
     */
    public final List continuousFocusModes;
    public final List fixedFocusModes;
    /**
     * Failed focus or picture attempts in the current capture. scheduleRetry increments it and
     * resumeDetection resets it to 0. Once it passes 3, analyzeFrame accepts a blurry picture.
     */
    public volatile int focusAttempt;
    public final AtomicBoolean autoFocusResponded;
    /**
     * ReverseTimeoutRunnable sets this to true.
     */
    public final AtomicBoolean restartPending;
    public Camera camera;
    /**
     * Last selected picture and preview resolutions, null until configureCamera first stores them;
     * they are kept only so a change can be detected and logged.
     */
    public Resolution pictureResolution;
    public Resolution previewResolution;
    public final Resolution maxResolution;
    /**
     * Cleared each time takePicture actually fires.
     */
    public final AtomicBoolean pictureIdle;
    /**
     * Gate for takePicture, true at start. takePicture clears it. resumeDetection, an empty or
     * rejected picture, and AutoFocusSuccessAction set it again.
     */
    public final AtomicBoolean canTakePicture;
    /**
     * When set, configureCamera uses the fixed focus modes with zoom level 24, and applyFocusModes
     * skips the camera and runs its completion at once.
     */
    public boolean infinityFocus;
    /**
     * Enables a 150 ms vibration when analyzeFrame accepts a picture, provided a vibrator is
     * present.
     */
    public boolean onPictureVibration;
    public Vibrator vibrator;
    public boolean enabled;
    /**
     * Megapixel target for the capture resolution strategy; 8.0 unless changed.
     */
    public double megapixels;
    public final DocumentCameraListener cameraListener;
    public ObjectDetector anyDocumentDetector;
    public ObjectDetector imageDocumentDetector;
    public ObjectDetector anyDocumentAnalyzer;
    public ObjectDetector imageDocumentAnalyzer;
    /**
     * Of the detectors, only imageDocumentDetector is queried here. The three analyzers are
     * restarted in processPreview, and null ones are skipped.
     */
    public ObjectDetector smartDocumentAnalyzer;
    public boolean frontFacing;
    /**
     * Set from "showdocument": the check screen follows each capture, so the fragment keeps
     * running after it.
     */
    public boolean showDocument;
    public Resolution preferredPreviewResolution = Resolution.OPTIMAL_ASPECT_RATIO;
    public final AtomicBoolean frameHandled = new AtomicBoolean(false);
    /**
     * When false, resumeDetection shoots at once without any focus cycle.
     */
    public final AtomicBoolean focusEnabled = new AtomicBoolean(true);
    /**
     * Set while a picture is being taken, from resumeDetection until the picture arrives.
     */
    public final AtomicBoolean capturing = new AtomicBoolean(false);
    public final AtomicBoolean detecting = new AtomicBoolean(false);
    /**
     * While set, each preview frame handled pulls the next one.
     */
    public final AtomicBoolean frameRequested = new AtomicBoolean(false);
    /**
     * Set when the analyzers must start their sequence afresh with the next frame.
     */
    public final AtomicBoolean resetPending = new AtomicBoolean(false);
    /**
     * Set once a detected document has been reported, until the search goes on.
     */
    public final AtomicBoolean detectionPending = new AtomicBoolean(false);
    /**
     * Consumed by resume: only a set flag makes resume start another picture.
     */
    public final AtomicBoolean resumeRequested = new AtomicBoolean(false);
    /**
     * Delay in milliseconds of the picture that TakePictureAction takes.
     */
    public int pendingCapture = 0;
    /**
     * Incremented once for each preview frame passed to handleCapture.
     */
    public int frameCounter = 0;


    public DocumentDetectionBase(DocumentCaptureFragment controller, CaptureHost host, AtomicBoolean cancelled) {
        this.controller = controller;
        this.cancelled = cancelled;
        this.host = host;
        this.continuousFocusModes = Arrays.asList(Parameter.FocusMode.CONTINUOUS_PICTURE, Parameter.FocusMode.AUTO);
        this.fixedFocusModes = Arrays.asList(Parameter.FocusMode.INFINITY, Parameter.FocusMode.FIXED);
        this.focusAttempt = 0;
        this.autoFocusResponded = new AtomicBoolean(false);
        this.restartPending = new AtomicBoolean(false);
        this.pictureResolution = null;
        this.previewResolution = null;
        this.maxResolution = Resolution.OPTIMAL_ASPECT_RATIO;
        this.pictureIdle = new AtomicBoolean(false);
        this.canTakePicture = new AtomicBoolean(true);
        this.infinityFocus = false;
        this.onPictureVibration = false;
        this.enabled = false;
        this.megapixels = 8.0;

        this.cameraListener = new DocumentCameraListener(this);
        // Both handlers use the no-argument Handler constructor, so they post to the looper of the
        // thread that builds this object.
        this.focusHandler = new Handler();
        this.captureHandler = new Handler();
    }

    public final void configureCamera(CameraConfiguredAction completion) {
        MaxMegapixelResolutionStrategy captureStrategy = new MaxMegapixelResolutionStrategy((float) this.megapixels);
        ClosestPreviewResolutionStrategy previewStrategy = new ClosestPreviewResolutionStrategy();
        Resolution.findOptimalResolutionForMegapixels((float) this.megapixels);
        // Flash off, picture capture mode, and no colour effect, scene or white-balance mode.
        // maxResolution is preferred for both capture and preview, narrowed by the megapixel and
        // closest-preview strategies.
        ParametersBuilder builder = this.camera.createParametersBuilder()
                .setCaptureResolutionSelectionStrategy(captureStrategy).setColorEffectMode(Parameter.ColorEffectMode.NONE)
                .setFlashMode(Parameter.FlashMode.OFF).setPreferredCaptureResolution(this.maxResolution)
                .setCaptureMode(Parameter.CaptureMode.PICTURE).setPreferredPreviewResolution(this.maxResolution)
                .setPreviewResolutionSelectionStrategy(previewStrategy).setSceneMode(Parameter.SceneMode.NONE)
                .setWhiteBalanceMode(Parameter.WhiteBalanceMode.NONE);
        // Fixed focus with zoom level 24 when infinityFocus is set; otherwise the continuous
        // modes.
        if (this.infinityFocus) {
            builder.setFocusMode(this.fixedFocusModes).setZoomLevel(24);
        } else {
            builder.setFocusMode(this.continuousFocusModes);
        }

        builder.build();
        Resolution selectedPreview = builder.getSelectedPreviewResolution();
        Resolution selectedPicture = builder.getSelectedPictureResolution();
        // The stored resolutions change, and the sizes are logged, only when either new selection
        // differs in format from the stored one.
        if (!selectedPreview.isEqualFormat(this.previewResolution) || !selectedPicture.isEqualFormat(this.pictureResolution)) {
            this.pictureResolution = selectedPicture;
            this.previewResolution = selectedPreview;
            VDLogger.log(Logger.Tag.OPEN_CAMERA, "Preview size: %dx%d; Capture size: %dx%d",
                    previewResolution.width, this.previewResolution.height,
                    pictureResolution.width, this.pictureResolution.height);
        }
        // completion is handed to apply rather than called here.
        builder.apply(completion);
    }

    /**
     * The timeout is cancelled and focus stopped before branching, so a late timeout cannot act on
     * a finished cycle. autoFocusResponded is set true here and false when a new cycle starts.
     */
    public final void onAutoFocusResult(boolean success) {
        this.autoFocusResponded.set(true);
        this.focusHandler.removeCallbacksAndMessages(null);
        this.camera.stopAutoFocus();
        if (success) {
            // A successful focus shoots at once, through the canTakePicture gate.
            VDLogger.log(Logger.Tag.FOCUS_ATTEMPT, "onAutoFocus success. TakePicture with focus mode: %s", this.camera.getProperties().getFocusMode().name());
            this.takePicture(0);
        } else {
            // A failed focus counts an attempt and posts a retry instead of shooting.
            this.scheduleRetry();
            VDLogger.log(Logger.Tag.FOCUS_ATTEMPT, "onAutoFocus failure.");
        }
    }

    /**
     * The timeout is posted first. onAutoFocusResult removes every focusHandler task, so the
     * AutoFocusTimeoutTask runs only if no result arrives within 1500 ms.
     */
    public final void startAutoFocusWithTimeout(boolean dummy) {
        this.focusHandler.postDelayed(new AutoFocusTimeoutTask(this), 1500L);
        this.camera.startAutoFocus((success) -> this.onAutoFocusResult(success));
    }

    /**
     * Switches to AUTO focus and then starts the timed focus. With infinityFocus, applyFocusModes
     * runs the completion directly, so focus starts without a mode change.
     */
    public final void prepareAutoFocus(boolean dummy) {
        this.autoFocusResponded.set(false);
        CameraAction completion = this::startAutoFocusWithTimeout;
        this.applyFocusModes(Arrays.asList(Parameter.FocusMode.AUTO), completion);
    }


    public final void startFlashAutoFocus(boolean dummy) {
        autoFocusResponded.set(false);
        boolean flashEnabled;

        DocumentCaptureFragment host = (DocumentCaptureFragment) this.host;
        // Passports never use flash. Other documents use the obverse or reverse flash setting for
        // the current side. host.documents must not be empty, since first() reads index 0.
        if (!Document.isPassport(host.documents.first())) {
            if (host.getCaptureState().obverse) {
                flashEnabled = host.isObverseFlashEnabled();
            } else {
                flashEnabled = host.isReverseFlashEnabled();
            }

        } else {
            flashEnabled = false;
        }

        // Copied into an effectively final local so the lambda can capture it.
        boolean finalFlashEnabled = flashEnabled;
        CameraAction focusCompletion = (flag) -> this.startFlashFocusWithTimeout(finalFlashEnabled, flag);
        Parameter.FlashMode mode = Parameter.FlashMode.OFF;
        if (flashEnabled) {
            mode = Parameter.FlashMode.TORCH;
        }
        // Torch (or off) and AUTO focus are applied together, and the timed focus starts from the
        // apply completion.
        this.camera.createParametersBuilder()
                .setFlashMode(mode)
                .setFocusMode(Parameter.FocusMode.AUTO)
                .build()
                .apply(focusCompletion);
    }

    /**
     * Pending timeouts are cleared first. The flash focus starts from the stopAutoFocus callback,
     * so it begins only after the camera has stopped focusing.
     */
    public final void stopAutoFocusAndStartFlash() {
        this.focusHandler.removeCallbacksAndMessages(null);
        this.camera.stopAutoFocus(this::startFlashAutoFocus);
    }

    /**
     * The retry goes on captureHandler, so clearing focusHandler never cancels it.
     */
    public final void scheduleRetry() {
        this.focusAttempt++;
        this.captureHandler.postDelayed(new FocusRetryTask(this), 100L);
    }

    public abstract void handleCapture(Picture picture, CaptureState state);

    /**
     * Same 1500 ms timeout as the plain cycle, but the result goes to onFlashFocusResult together
     * with the flash decision.
     */
    public final void startFlashFocusWithTimeout(boolean finalFlashEnabled, boolean flag) {
        this.focusHandler.postDelayed(new AutoFocusTimeoutTask(this), 1500L);
        this.camera.startAutoFocus((success) -> this.onFlashFocusResult(finalFlashEnabled, success));
    }

    public final void onFlashFocusResult(boolean finalFlashEnabled, boolean success) {
        this.autoFocusResponded.set(true);
        this.focusHandler.removeCallbacksAndMessages(null);
        this.camera.stopAutoFocus();
        if (success) {
            // The torch choice made at focus time picks the path: with flash the picture goes
            // through takePictureWithFlash, without it the shot is immediate.
            if (finalFlashEnabled) {
                this.takePictureWithFlash();
            } else {
                VDLogger.log(Logger.Tag.FOCUS_ATTEMPT, "onAutoFocus success. TakePicture with focus mode: %s", this.camera.getProperties().getFocusMode().name());
                this.takePicture(0);
            }
        } else {
            this.scheduleRetry();
            VDLogger.log(Logger.Tag.FOCUS_ATTEMPT, "onAutoFocus failure.");
        }


    }

    /**
     * Like stopAutoFocusAndStartFlash, but the next step is the plain AUTO focus cycle.
     */
    public final void stopAutoFocusAndPrepare() {
        this.focusHandler.removeCallbacksAndMessages(null);
        this.camera.stopAutoFocus(this::prepareAutoFocus);
    }

    public final void takePictureWithFlash() {
        CaptureState state = ((DocumentCaptureFragment) this.host).getCaptureState();
        Parameter.FlashMode mode;
        // The flash fires only when flash is enabled and a torch is available; flash enabled
        // without a torch shoots with flash OFF.
        if (state.flashEnabled && state.torchAvailable) {
            mode = Parameter.FlashMode.ON;
        } else {
            mode = Parameter.FlashMode.OFF;
        }

        this.setFlashMode(mode, (flag) -> {
            VDLogger.log(Logger.Tag.FOCUS_ATTEMPT, "onAutoFocus success. TakePicture with focus mode: %s ; FLASH: TORCH_MODE_ON", this.camera.getProperties().getFocusMode().name());
            // The flash picture is taken with a 600 ms delay, set once the flash mode has been
            // applied.
            this.takePicture(600);
        });
    }

    /**
     * An empty picture is dropped: the gate reopens and the picture is retried.
     */
    public final void analyzeFrame(Picture picture) {
        if (picture.isEmpty()) {
            this.canTakePicture.set(true);
            this.scheduleRetry();
            return;
        }

        DocumentCaptureFragment host = (DocumentCaptureFragment) this.host;
        // The capture controller is prepared before detection, including when the picture is later
        // rejected.
        host.captureMessages.prepareCapture();

        DocumentPreviewProcessor detection = (DocumentPreviewProcessor) this;
        // The bitmap is wrapped with its rotation, and the viewfinder and reference rectangles are
        // mapped by the same viewfinder matrix, so both are in one coordinate space.
        Frame frame = Frame.createRgb(picture.getBitmap(), picture.getRotation());
        CaptureState state = ((DocumentCaptureFragment) detection.host).getCaptureState();
        VectorSpace space = detection.updateVectorSpace(frame.getDimensions());
        Matrix viewFinderMatrix = space.viewfinderSpace();
        Rectangle viewportRect = space.getViewfinder().times(viewFinderMatrix);
        Rectangle referenceRect = space.getReferenceObject().times(viewFinderMatrix);
        // Only the first remaining document is requested; remainingDocuments must hold at least
        // one entry.
        List documentIds = Arrays.asList(((DocumentCaptureFragment) detection.host).remainingDocuments.get(0));
        // Mirroring applies only to a front camera with a non-YUV frame; back-camera frames are
        // never mirrored.
        boolean shouldMirror = (frame.getEncoding() != ImageEncoding.YUV) && (detection.camera.getFacing() == Camera.Facing.FRONT);

        Request.Builder builder = new Request.Builder()
                .frame(frame)
                .viewport(viewportRect)
                .referenceObject(referenceRect)
                .objectIdentifiers(documentIds)
                .mirrored(shouldMirror)
                .outOfFocusDetectionEnabled(true)
                .detectLightBlobs(detection.captureBrightsDetectionEnabled);
        // Flash and exposure detection are added only in the same flash-with-torch state that
        // fires the flash.
        if (state.flashEnabled && state.torchAvailable) {
            builder.detectCameraFlash(true).underExposureDetectionEnabled(true).overExposureDetectionEnabled(true);
        }


        Request request = builder.build();
        SpatialDetectionResult detect = (SpatialDetectionResult) detection.imageDocumentDetector.request(request);

        CaptureState currentState = ((DocumentCaptureFragment) this.host).getCaptureState();
        // The blur result is stored on the fragment, where the imageCaptured broadcast reads it.
        boolean outOfFocus = detect.getOutOfFocus();
        ((DocumentCaptureFragment) this.host).blurry.set(outOfFocus);
        // A picture is accepted when the flash was used, when it is sharp, or when more than 3
        // attempts have failed. A blurry non-flash picture with focusAttempt 2 is retried; with
        // focusAttempt 4 it is accepted.
        if ((currentState.flashEnabled && currentState.torchAvailable) || !outOfFocus || this.focusAttempt > 3) {
            if (this.onPictureVibration && this.vibrator != null && this.vibrator.hasVibrator()) {
                // -1 is VibrationEffect.DEFAULT_AMPLITUDE.
                this.vibrator.vibrate(VibrationEffect.createOneShot(150L, -1));
            }

            // The capture state is read again once continuous focus has been restored, so
            // onDetectionComplete gets the state current at that point.
            CameraAction focusRestore = (flag) -> {
                CaptureState latestState = ((DocumentCaptureFragment) this.host).getCaptureState();
                ((DocumentCaptureFragment) this.host).onDetectionComplete(picture, detect, latestState);
            };
            this.applyFocusModes(Arrays.asList(Parameter.FocusMode.CONTINUOUS_PICTURE), focusRestore);

        } else {
            // Rejected: reopening the gate lets the retry take a new picture, and scheduleRetry
            // adds to focusAttempt.
            this.canTakePicture.set(true);
            this.scheduleRetry();

        }
    }

    /**
     * Changes only the flash mode and passes completion to apply.
     */
    public final void setFlashMode(Parameter.FlashMode mode, CameraAction completion) {
        this.camera.createParametersBuilder()
                .setFlashMode(mode)
                .build()
                .apply(completion);
    }

    /**
     * If the camera is null or applying throws, the exception is logged and completion never runs,
     * so the caller's next step is lost.
     */
    public final void applyFocusModes(List modes, CameraAction completion) {
        if (this.infinityFocus) {
            if (completion != null) {
                completion.execute(true);
            }
        } else {
            try {
                Camera current = this.camera;
                if (current != null) {
                    ParametersBuilder builder = current.createParametersBuilder();
                    builder.setFocusMode(modes).build()
                            .apply(completion);
                }
            } catch (Exception e) {
                Log.e("DocumentDetectionBase", e);
            }

        }
    }

    /**
     * A blocked call returns without changing any flag. A delay of 0 uses the immediate overload,
     * and any other value is passed on as the delay.
     */
    public final void takePicture(int delayMillis) {
        if (!canTakePicture.get()) {
            return;
        }
        this.pictureIdle.set(false);
        this.canTakePicture.set(false);
        VDLogger.log(Logger.Tag.CAMERA_TAKE_PICTURE, "Calling mCamera.takePicture with ATTEMPTS: %d", this.focusAttempt);
        if (delayMillis == 0) {
            this.camera.takePicture();
        } else {
            this.camera.takePicture(delayMillis);
        }
    }


    /**
     * Restarts the analyzers' sequences when asked to, then hands the frame to handleCapture.
     */
    public final void processPreview(Picture preview, CaptureState state) {
        // getAndSet consumes the request, so each reset request restarts the analyzers once, by
        // finish followed by initialize.
        if (this.resetPending.getAndSet(false)) {
            for (ObjectDetector analyzer : Arrays.asList(this.anyDocumentAnalyzer, this.imageDocumentAnalyzer, this.smartDocumentAnalyzer)) {
                if (analyzer != null) {
                    analyzer.finish();
                    analyzer.initialize();
                }
            }
        }
        this.frameCounter++;
        handleCapture(preview, state);
    }

    /**
     * A picture arrived: the capture in flight is over and the picture is analysed.
     */
    public final void processPicture(Picture picture) {
        this.capturing.set(false);
        analyzeFrame(picture);
    }

    /**
     * Applies the capture parameters once, then starts pulling preview frames and runs next.
     */
    public final void startFpsCalculation(CalculatingFpsAction next) {
        CameraConfiguredAction pull = new CameraConfiguredAction(this, next);
        // With a null next, configureCamera is skipped and the CameraConfiguredAction runs at once
        // with true.
        if (next != null) {
            configureCamera(pull);
        } else {
            pull.execute(true);
        }
    }

    /**
     * Takes one picture of the detected document: frames stop, the camera focuses (with the torch
     * on in the flash states) and shoots. A call while a picture is in flight is ignored.
     */
    public final void resumeDetection() {
        // getAndSet tests and claims the flag in one step, so two concurrent calls cannot both
        // start a capture.
        if (this.capturing.getAndSet(true)) {
            return;
        }
        // Frame pulling stops, the gate reopens and the attempt count restarts, so analyzeFrame's
        // limit of 3 applies to each picture afresh.
        this.frameRequested.set(false);
        this.canTakePicture.set(true);
        this.focusAttempt = 0;
        if (!this.focusEnabled.get()) {
            takePictureNow();
        } else if (((DocumentCaptureFragment) this.host).getCaptureState().flashEnabled) {
            stopAutoFocusAndStartFlash();
        } else {
            stopAutoFocusAndPrepare();
        }
    }

    /**
     * Goes on with the next picture of the sequence when one was requested.
     */
    public final void resume() {
        if (this.resumeRequested.getAndSet(false)) {
            // capturing is cleared first, or resumeDetection would return at its guard.
            this.capturing.set(false);
            resumeDetection();
        }
    }

    /**
     * Same branching as resumeDetection, but the gate and focusAttempt are left as they are, so
     * attempts keep adding up.
     */
    public final void retryFocus() {
        if (((DocumentCaptureFragment) this.host).getCaptureState().flashEnabled) {
            stopAutoFocusAndStartFlash();
        } else {
            stopAutoFocusAndPrepare();
        }
    }

    /**
     * Focus did not settle: the fixed focus modes are set and the picture taken.
     */
    public final void fallbackCapture() {
        // With infinityFocus the picture is taken at once. With a null camera nothing is taken.
        applyFocusModes(this.fixedFocusModes, (flag) -> takePicture(0));
    }

    public final void takePictureNow() {
        takePicture(0);
    }

    public final void takePictureAfter(int delayMillis) {
        takePicture(delayMillis);
    }

    /**
     * then runs as soon as takePicture returns, including when the canTakePicture gate blocked the
     * shot.
     */
    public final void takePicture(int delayMillis, CameraAction then) {
        takePicture(delayMillis);
        if (then != null) {
            then.execute(true);
        }
    }
}
