/*
 * Runs a camera screen that captures identity documents (obverse, reverse or passport), optionally
 * taking a second picture with the flash for each side. readConfiguration loads the settings,
 * creates the documents queue and the save and help threads, and onCreateView wires the overlay
 * views into captureMessages. Preview analysis in detectionController reports proximity,
 * brightness, candidate names and detections back through the set… methods and callbacks, and most
 * of them hop to the UI thread to redraw the help. The capture state is read and written under the
 * fragment's monitor and chooses the next step: onPictureForState dispatches a plain picture,
 * fires a torch pulse or hands over to the reverse search. dispatchCapture wraps each accepted
 * picture in a crop or compressed task and posts it to the save thread in imageSaver.
 */
package com.talbetro.vddocumentcapture

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Vibrator
import android.text.Spanned
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat

import com.talbetro.vddocumentcapture.config.VDDocumentConfiguration
import com.talbetro.vddocumentcapture.document.DocumentFace
import com.talbetro.vddocumentcapture.model.DocumentClassificationViewModel
import com.talbetro.vddocumentcapture.other.Arrow
import com.talbetro.vddocumentcapture.other.DocumentRectangleOrFace
import com.talbetro.vddocumentcapture.other.LightSpotsView
import com.talbetro.vddocumentcapture.other.Rectangle
import com.talbetro.vddocumentcapture.other.TranslucentLayer
import com.talbetro.vddocumentcapture.other.VDEnums
import com.zenratro.bidicode.BidiCodeManager
import com.zenratro.bidicode.dependencies.AndroidBidiCodeLogger
import com.zenratro.bidicode.dependencies.AndroidVisionBidiCodeFinder
import com.zenratro.bidicode.dependencies.ResourcesBidiCodePlacementsProvider
import com.zenratro.camera.Camera
import com.zenratro.camera.CameraAction
import com.zenratro.camera.CameraListener
import com.zenratro.camera.CameraQuery
import com.zenratro.camera.parameter.Parameter
import com.zenratro.camera.parameter.ParametersBuilder
import com.zenratro.camera.picture.Picture
import com.zenratro.camera.resolution.Resolution
import com.zenratro.config.IllegalColorValueException
import com.zenratro.config.PropertyNameNotFoundException
import com.zenratro.detect.obj.document.DefaultDocumentDetectorFactory
import com.zenratro.detect.spatial.SpatialDetectionResult
import com.zenratro.di.CommonLibraryDepInjector
import com.zenratro.display.DisplayOrientation
import com.zenratro.display.DisplayUtils
import com.zenratro.fragment.DasCaptureFragment
import com.zenratro.fragment.DialogRegistry
import com.zenratro.fragment.permission.CapturePermissionDialogListener
import com.zenratro.lib.entities.resources.Document
import com.zenratro.lib.entities.resources.Side
import com.zenratro.log.Log
import com.zenratro.logger.Logger
import com.zenratro.logger.VDLogger
import com.zenratro.math.geometry.Vector2
import com.zenratro.metadata.entities.ArtifactClass
import com.zenratro.resource.database.IBlockingResourcesDatabase
import com.zenratro.util.AppUtil
import com.zenratro.vdlibraryimageprocessing.CaptureType
import com.zenratro.vdlibraryimageprocessing.VDConstantDefinition

import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.abs

/**
 * A capture fragment that also serves as DocumentFragmentCallback, CloseButtonInterface and
 * CaptureHost for its helpers. Most helpers get this instance in their constructor and act through
 * its flags, handlers and state methods, so the AtomicBoolean fields below are shared state rather
 * than private bookkeeping.
 */
class DocumentCaptureFragment : DasCaptureFragment<VDDocumentConfiguration, DocumentClassificationViewModel>(),
    DocumentFragmentCallback, CloseButtonInterface, CaptureHost {

    /**
     * Static entry points that let helper classes reach the fragment's dialog registry and frame
     * request from Java.
     */
    companion object {
        /**
         * The single permission returned by getCapturePermissions.
         */
        val CAMERA_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)
        @JvmField val TAG = "DocumentCaptureFragment"

        /**
         * The fragment's dialogs; the flash waiting one goes once the flash picture is in.
         */
        @JvmStatic
        fun getDialogRegistry(fragment: DocumentCaptureFragment): DialogRegistry = fragment.dialogRegistry

        /**
         * Forwards to the fragment's requestFrame, the same call configureCamera makes after
         * switching to SAVING_FRAME_WITH_FLASH.
         */
        @JvmStatic
        fun requestFrameFor(fragment: DocumentCaptureFragment) = fragment.requestFrame()
    }

    /**
     * Dialog texts filled by readConfiguration. They stay null if reading stops before them, and
     * createPermissionDialogBuilder dereferences the permission ones with !!, so it throws in that
     * case.
     */
    var permissionRefusedTitle: String? = null
    var permissionRefusedMessage: String? = null
    var positiveButtonText: String? = null
    var repeatNoFlashMessage: String? = null
    var repeatNoFlashTitle: String? = null
    var requirementsMessage: String? = null
    var requirementsTitle: String? = null
    /**
     * True when the device reports a camera flash; isObverseFlashEnabled and isReverseFlashEnabled
     * combine it with the per-side settings below.
     */
    var hasFlash: Boolean = false
    /**
     * When set, updateDetectedRect draws the detected rectangle and onDocumentDetected clears it.
     */
    var drawRectangle: Boolean = false
    var obverseFlash: Boolean = false
    var reverseFlash: Boolean = false
    /**
     * cutImage and cutScreen select the capture task class in dispatchCapture.
     */
    var cutImage: Boolean = false
    var cutScreen: Boolean = false
    /**
     * Each show flag decides whether a view or dialog is created at all: close button in
     * onCreateView, info alert in checkReadyToStart, shutter timer and popup in
     * scheduleNextCapture.
     */
    var closeButtonShow: Boolean = false
    var infoAlertShow: Boolean = false
    var shutterButtonShow: Boolean = false
    var advancedDetectionEnabled: Boolean = false
    /**
     * Selects the front camera in setCameraQueryArguments and enables the frame-versus-flash
     * checks in onPictureCaptured.
     */
    var frontFacing: Boolean = false

    /**
     * ARGB colours read with configuration.getColor; 0 until readConfiguration reaches them.
     */
    var brightsHelpCircleColor: Int = 0
    var brightsHelpColor: Int = 0
    var documentDetectedVeryCloseColor: Int = 0
    var documentDetectedVeryFarColor: Int = 0
    /**
     * The value -1 makes showProgressDialog use the waiting text without a font colour tag.
     */
    var flashWaitingTextColor: Int = 0
    /**
     * Passed to every capture task as a double.
     */
    var megapixels: Int = 0
    /**
     * Detection delays in seconds; scheduleNextCapture multiplies the one for the current face by
     * 1000 before posting the popup.
     */
    var obverseDetectionDelay: Int = 0
    var reverseDetectionDelay: Int = 0
    /**
     * Advanced detection delays in seconds; onCreateView refuses a shutter delay shorter than the
     * one for the current face.
     */
    var advancedObverseDelay: Int = 0
    public var advancedReverseDelay: Int = 0
    /**
     * Copied into secondsWithoutShutterObverse and secondsWithoutShutterReverse by onCreateView.
     */
    var obverseShutterSeconds: Int = 0
    public var reverseShutterSeconds: Int = 0
    /**
     * Becomes shutterMessageDelay in onCreateView and popupDurationSeconds in readConfiguration.
     */
    var shutterMessageSeconds: Int = 0
    var shutterBackgroundColor: Int = 0
    var shutterBorderColor: Int = 0
    var captureBackgroundColor: Int = 0

    /**
     * The dialog style name; showDialogAt leaves dialogs unplaced when it equals "white", ignoring
     * case.
     */
    var alertStyle: String? = null
    /**
     * Shown by applyDocumentHints whenever the hint list is not empty.
     */
    var brightsHelpText: Spanned? = null
    var reverseNotFoundText: Spanned? = null
    var cameraErrorAlert: String? = null
    var cameraErrorAlertTitle: String? = null
    var flashWaitingAlert: String? = null
    var flashWaitingAnimation: String? = null
    var flashWaitingAlertStyle: String? = null
    var infoAlert: String? = null
    var infoAlertPass: String? = null
    var infoAlertTitle: String? = null
    var infoAlertTitlePass: String? = null
    /**
     * updateHelpText hides the help whenever its text equals this string, ignoring case;
     * onCreateView loads it from resources.
     */
    var documentEmptyText: String = ""

    /**
     * Filled lazily by getResourcesDatabase under the fragment's monitor.
     */
    var blockingResourcesDatabase: IBlockingResourcesDatabase? = null
    /**
     * One DetectorModelProvider shared by every detector factory this fragment builds; created
     * under the fragment's monitor either in onCreateView or on the first
     * createDocumentDetectorFactory.
     */
    var documentDetectorFactoryCache: DetectorModelProvider? = null
    /**
     * Candidate documents for the current capture; created in readConfiguration, so anything that
     * reads it (onCreateView, applyLayout, the dialogs) must run after that.
     */
    lateinit var documents: DocumentQueue<String>
    /**
     * Handlers made with the no-argument constructor bind to the looper of the thread that
     * constructs the fragment.
     */
    @JvmField val obverseHandler = Handler()
    @JvmField val lifecycleHandler = Handler()
    @JvmField val timeoutHandler = Handler()
    /**
     * Delay in milliseconds for both the retry task and the reverse timeout.
     */
    @JvmField val timeoutMillis = 1000
    /**
     * Set by onTemplateProximity to the reported value only for ERROR, or for EXTREMELY_FAR or
     * EXTREMELY_CLOSE while the state shows help; every other report stores NOT_FOUND.
     */
    @Volatile
    @JvmField var lastProximity = VDConstantDefinition.TemplateProximity.NOT_FOUND
    /**
     * The last reported proximity; onTemplateProximity does nothing while a new report equals it.
     */
    @Volatile
    var currentProximity = VDConstantDefinition.TemplateProximity.NONE
    /**
     * The raw level last accepted by applyBrightness; restartProcess puts it back to 0.
     */
    var brightnessLevel: Int = 0
    /**
     * Candidates still possible for the current picture. updateDocumentName narrows it to the
     * detected names, while onAnalysisResult (for RECTANGLE_BOX_OBVERSE), resetSearch on the
     * obverse and onDocumentValidated restore it from allDocuments.
     */
    @JvmField var remainingDocuments: ArrayList<String>? = null
    /**
     * The full candidate list taken from the view model in readConfiguration; the reset source for
     * documents and remainingDocuments.
     */
    var allDocuments: ArrayList<String>? = null
    /**
     * Defaults that onCreateView overwrites from the configuration values.
     */
    var secondsWithoutShutterObverse = 8
    var secondsWithoutShutterReverse = 8
    var shutterMessageDelay = 8
    /**
     * Cleared by restartProcess; afterwards onPictureCaptured no longer raises the camera error
     * alert for a flash-detected picture.
     */
    var captureAllowedOnFlash = true
    /**
     * Keeps the help text hidden in updateHelpText and onTemplateProximity; hideShutterButton
     * clears it.
     */
    var helpTextSuppressed = false
    /**
     * The last name used for the help image; updateDocumentName refreshes the help only when the
     * new name differs ignoring case.
     */
    var lastDocumentName: String = ""
    /**
     * When set, dispatchCapture reports allDocuments instead of remainingDocuments, and
     * onCameraReady keeps the documents queue as it is.
     */
    var useAllDocuments: Boolean = false
    /**
     * Set by timeoutTask and cleared by scheduleReverseTimeout; the same object is handed to
     * detectionController.
     */
    val timeoutExpired = AtomicBoolean(false)
    val flashOnTaskExecuted = AtomicBoolean(false)

    var closeButtonSize: Int = 0
    /**
     * Guarded by the fragment's monitor through getCaptureState and setCaptureState. The starting
     * value CALCULATING_AWAITING makes resetSearch keep the state instead of choosing a searching
     * one.
     */
    var currentCaptureState = CaptureState.CALCULATING_AWAITING

    /**
     * Gate for dispatchCapture, the hint, name, detection, brightness and proximity callbacks;
     * resetSearch sets it and the same object goes to detectionController.
     */
    val started = AtomicBoolean(false)
    /**
     * Set by the restartCamera override before the base class restarts the camera.
     */
    val restartRequested = AtomicBoolean(false)
    val obverseReady = AtomicBoolean(false)
    val reverseReady = AtomicBoolean(false)
    /**
     * Set once the camera runs and its frames are pulled; the search waits for it.
     */
    @JvmField val readyToStart = AtomicBoolean(false)
    @JvmField val restartPending = AtomicBoolean(false)
    @JvmField val restartProcess = AtomicBoolean(true)
    @JvmField val isRunning = AtomicBoolean(false)
    @JvmField val running = AtomicBoolean(false)
    @JvmField val resumed = AtomicBoolean(false)
    /**
     * The manual shutter may show (after the seconds without shutter button).
     */
    @JvmField val ready = AtomicBoolean(false)
    @JvmField val blurry = AtomicBoolean(false)
    @JvmField val shutterButtonPending = AtomicBoolean(false)
    /**
     * popupEnabled copies shutterButtonShow in readConfiguration, so the bubble is scheduled only
     * when the shutter button can appear.
     */
    @JvmField var capturedWithButton = false
    @JvmField var popupShowing = false
    @JvmField var popupEnabled = false
    /**
     * Set by preparePopup together with detectionArea.
     */
    @JvmField var popupMargin = 0
    @JvmField var popupDurationSeconds = 0
    /**
     * A copy of referenceRegion made in preparePopup, or an empty Rect when no region exists yet.
     */
    @JvmField var detectionArea = Rect()
    @JvmField var pendingHint = true
    /**
     * Count of consecutive setProgress calls with a positive value; any value of 0 or less resets
     * it.
     */
    @JvmField var stableFrames = 0
    /**
     * These are derived in readConfiguration after the configuration block, from whatever values
     * it managed to read.
     */
    @JvmField var flashEnabled = false
    @JvmField var flashRequired = false
    @JvmField var overlayEnabled = true
    @JvmField var obverseTimeoutSeconds = 0
    @JvmField var reverseTimeoutSeconds = 0
    @JvmField var obverseFlashDelaySeconds = 0
    @JvmField var reverseFlashDelaySeconds = 0
    /**
     * The last rate given to setFps; notifyWarmupComplete passes it to onFps.
     */
    @Volatile
    var lastFps = 0.0

    /**
     * Also used as the lock around helpText and circleColor, so reads and writes of the help
     * colour elsewhere synchronize on this object.
     */
    @JvmField val captureMessages: DocumentCaptureController
    /**
     * Places and builds the close button; applyLayout updates its position on each layout pass.
     */
    internal val closeButtonHelper: CloseButton
    /**
     * Processes preview frames; it receives the started, timeoutExpired and frameRequested flags,
     * so flags changed here are seen by it.
     */
    @JvmField val detectionController: DocumentPreviewProcessor

    val searchActive = AtomicBoolean(false)
    /**
     * Holds the save and help HandlerThreads and their handlers, created in readConfiguration;
     * dispatchCapture posts capture tasks to its save handler.
     */
    @JvmField val imageSaver = ResourceReleaser()
    /**
     * Overlay whose target rectangle applyLayout sets to referenceRegion with 20 dp corners.
     */
    var translucentLayer: TranslucentLayer? = null
    @JvmField var rootView: View? = null
    @JvmField var shutterButton: Button? = null
    /**
     * The bubble popup; hideShutterButton dismisses it and preparePopup creates it when it is
     * null.
     */
    @JvmField var progressDialogHelper: DocumentBubblePopup? = null

    /**
     * Reference region
     */
    @JvmField var referenceRegion: Rect? = null

    /**
     * Shared with detectionController at construction.
     */
    @JvmField val frameRequested = AtomicBoolean(false)

    @JvmField val permissionListener: CapturePermissionListener
    @JvmField val hardwareRequirementListener: HardwareRequirementFailListener

    /**
     * Only sets flashOnTaskExecuted when run.
     */
    @JvmField val flashOnTask = Runnable {
        flashOnTaskExecuted.set(true)
    }

    /**
     * Posted on lifecycleHandler by continueSearch, timeoutMillis after the search continues.
     */
    @JvmField var delayedRetryTask: CaptureTimerRunnable = CaptureTimerRunnable(this)
    /**
     * Sets timeoutExpired when run; scheduleReverseTimeout and updateDocumentName remove it from
     * timeoutHandler.
     */
    @JvmField val timeoutTask = Runnable {
        timeoutExpired.set(true)
    }
    /**
     * Posted on lifecycleHandler by scheduleReverseTimeout, and removed when valid names arrive in
     * updateDocumentName.
     */
    var reverseTimeoutTask: CaptureDelayRunnable = CaptureDelayRunnable(this)

    /**
     * Builds the helpers before any lifecycle call. candidateReported exists only inside
     * detectionController, while started, timeoutExpired and frameRequested are the fragment's own
     * objects, so both sides see the same values. The exception and lifecycle listeners are
     * registered with the base class here.
     */
    init {
        val candidateReported = AtomicBoolean(false)
        captureMessages = DocumentCaptureController(this)
        closeButtonHelper = CloseButton(this)

        detectionController = DocumentPreviewProcessor(
            this, this, started, timeoutExpired, frameRequested, candidateReported
        )

        val exceptionHandler = CameraExceptionHandler(this)
        val lifecycleListener = CaptureFragmentLifecycleListener(this)
        permissionListener = CapturePermissionListener()
        hardwareRequirementListener = HardwareRequirementFailListener(this)

        addExceptionListener(exceptionHandler)
        addLifecycleListener(lifecycleListener)
    }

    override fun getViewModelClass(): Class<out DocumentClassificationViewModel> {
        return DocumentClassificationViewModel::class.java
    }

    /**
     * The query asks for autofocus and the facing chosen by the configuration's "facing" value.
     */
    override fun setCameraQueryArguments(query: CameraQuery) {
        query.preferAutoFocus(true)
            .facing(if (frontFacing) Camera.Facing.FRONT else Camera.Facing.BACK)
    }

    /**
     * Chooses preview and picture resolutions for the corrected display size and applies them with
     * a torch sequence. On the action's handler the torch is turned on at 1000 ms, and at 1500 ms
     * the state becomes SAVING_FRAME_WITH_FLASH and a frame is requested, 500 ms after the torch
     * request. onPictureCaptured calls this again when a flash picture turns out to be a plain
     * frame.
     */
    fun configureCamera() {
        val previewSize = Resolution.from(correctedDisplaySize)
        val cameraController = detectionController
        val action = CameraAction { _ ->
            val handler = Handler()
            handler.postDelayed({
                detectionController.setFlashMode(Parameter.FlashMode.TORCH, null)
            }, 1000)
            handler.postDelayed({
                setCaptureState(CaptureState.SAVING_FRAME_WITH_FLASH)
                requestFrame()
            }, 1500)
        }
        // The aspect-ratio selector picks the preview resolution nearest to previewSize; the
        // builder then reports the chosen preview and picture resolutions.
        val builder: ParametersBuilder = cameraController.camera.createParametersBuilder()
            .setPreviewResolutionSelectionStrategy(AspectRatioResolutionSelector())
            .setPreferredPreviewResolution(previewSize)
            .build()
        val selectedPreviewResolution = builder.selectedPreviewResolution
        val selectedPictureResolution = builder.selectedPictureResolution
        // The controller's resolutions are replaced and logged only when one of them changes
        // format; otherwise the current ones stay.
        if (!selectedPreviewResolution.isEqualFormat(cameraController.previewResolution) ||
            !selectedPictureResolution.isEqualFormat(cameraController.pictureResolution)
        ) {
            cameraController.pictureResolution = selectedPictureResolution
            cameraController.previewResolution = selectedPreviewResolution
            VDLogger.log(
                Logger.Tag.OPEN_CAMERA, "Preview size: %dx%d; Capture size: %dx%d",
                selectedPreviewResolution.width, cameraController.previewResolution.height,
                cameraController.pictureResolution.width, cameraController.pictureResolution.height
            )
        }
        // The torch sequence in action is passed to apply together with the built parameters.
        builder.apply(action)
    }

    override fun getCameraListener(): CameraListener? {
        return CameraStartListener(this)
    }

    override fun getConfigurationClass(): Class<out VDDocumentConfiguration> {
        return VDDocumentConfiguration::class.java
    }

    /**
     * Camera only; getCapturePermissionRequestCode returns 1 for the request.
     */
    override fun getCapturePermissions(): Array<String> = CAMERA_PERMISSIONS

    override fun getCapturePermissionRequestCode(): Int {
        return 1
    }

    override fun createCapturePermissionDialogListener(): CapturePermissionDialogListener? {
        return DocumentPermissionDialogAdapter(this)
    }

    /**
     * Looks the surface up in rootView, so onCreateView must have run first.
     */
    override fun getPreviewSurface(): View? {
        return rootView!!.findViewById(R.id.vd_document_surface_view_camera)
    }

    /**
     * Orientation or size changes recompute the reference region and overlay on the UI thread,
     * with no follow-up step.
     */
    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)
        applyLayoutThen(null)
    }

    override fun showCameraErrorAlertAsync() {
        runOnUiThread { showRepeatNoFlashAlert() }
    }

    /**
     * Restarts the capture after the repeat dialog: the camera error alert is disabled for the
     * next flash-detected picture, brightness and the frame counter are zeroed, and the preview
     * restarts with onCameraReady as its callback.
     */
    override fun restartProcess() {
        VDLogger.log(
            Logger.Tag.RESTART_PROCESS_NOT_CORRECT_FLASH,
            "Restarting process because there is not a centered flash"
        )
        captureAllowedOnFlash = false
        brightnessLevel = 0
        detectionController.frameCounter = 0
        camera.restartPreview(this::onCameraReady)
    }

    /**
     * Only with advanced detection. timeoutExpired is cleared and both pending timeout tasks are
     * removed before reverseTimeoutTask is posted again, so repeated calls leave a single pending
     * timeout 1000 ms ahead.
     */
    override fun scheduleReverseTimeout() {
        if (advancedDetectionEnabled) {
            timeoutExpired.set(false)
            timeoutHandler.removeCallbacks(timeoutTask)
            lifecycleHandler.removeCallbacks(reverseTimeoutTask)
            lifecycleHandler.postDelayed(reverseTimeoutTask, timeoutMillis.toLong())
        }
    }

    /**
     * Puts the screen back to the start of a search. On the obverse the candidates go back to the
     * full list, the state becomes a searching one unless it is still CALCULATING_AWAITING,
     * pending detection and the shutter button are cleared, started is set, and checkReadyToStart
     * continues only if the camera is ready.
     */
    override fun resetSearch() {
        // -1 is written under the captureMessages lock, like every other circleColor write in this
        // class.
        synchronized(captureMessages) { captureMessages.circleColor.set(-1) }
        captureMessages.updateDocumentHelp(null, null, null, getResourcesDatabase())
        captureMessages.currentBrightnessLevel = 1
        val documentFace = viewModel.documentFace
        lastDocumentName = ""
        if (documentFace === DocumentFace.OBVERSE) {
            useAllDocuments = false
            documents.setDocuments(allDocuments)
            remainingDocuments = ArrayList(allDocuments)
        }
        // Example: first document a passport gives SEARCHING_PASSPORT_WITHOUT_FLASH on either
        // face; otherwise the view model's face picks the obverse or reverse search.
        if (getCaptureState() !== CaptureState.CALCULATING_AWAITING) {
            setCaptureState(
                if (Document.isPassport(documents.first())) CaptureState.SEARCHING_PASSPORT_WITHOUT_FLASH
                else if (documentFace === DocumentFace.OBVERSE) CaptureState.SEARCHING_OBVERSE_WITHOUT_FLASH
                else CaptureState.SEARCHING_REVERSE_WITHOUT_FLASH
            )
        }
        detectionController.detectionPending.set(false)
        hideShutterButton()
        // From here dispatchCapture and the detection callbacks stop returning early.
        started.set(true)

        checkReadyToStart()
    }

    /**
     * Decides whether a reverse picture is still needed and records the answer in the view model.
     * The global only-obverse flag wins; then an only-obverse list decides if the remaining
     * candidates are no more than its size; otherwise any candidate unknown to the database or
     * having a reverse requires one.
     */
    override fun shouldCaptureReverse(): Boolean {
        if (configuration.isOnlyObverseBooleanAndTrue()) {
            viewModel.setShouldCaptureReverse(false)
            return false
        }

        val onlyObverseDocuments = configuration.getOnlyObverseDocuments()
        // Example: list [A, B] and remaining [A] give containsAll true and so no reverse;
        // remaining [A, C] gives true. With an empty remaining list containsAll is true, so no
        // reverse.
        if (onlyObverseDocuments != null && remainingDocuments!!.size <= onlyObverseDocuments.size) {
            val reverseNeeded = !onlyObverseDocuments.containsAll(remainingDocuments!!)
            viewModel.setShouldCaptureReverse(reverseNeeded)
            return reverseNeeded
        }

        var reverseNeeded = false
        // A candidate missing from the database counts as needing a reverse. An empty list skips
        // the loop and returns false.
        for (s in remainingDocuments!!) {
            val documentById = getResourcesDatabase().getDocumentById(s)
            if (documentById == null || documentById.reverse != null) {
                reverseNeeded = true
                break
            }
        }

        viewModel.setShouldCaptureReverse(reverseNeeded)
        return reverseNeeded
    }

    /**
     * Each alert method below clears open dialogs first, then builds its dialog and places it over
     * the reference region through showDialogAt.
     */
    override fun showRepeatNoFlashAlertAsync() {
        runOnUiThread {
            discardDialogs()
            // This dialog uses the repeat texts and its button calls restartProcess.
            val dialog = createRepeatNoFlashDialogWithFallback()
            showDialogAt(createReferenceLayoutParams(), dialog, alertStyle, referenceRegion)
        }
    }

    override fun showInfoAlertAsync() {
        runOnUiThread {
            discardDialogs()
            val dialog = createInfoDialog()
            showDialogAt(createReferenceLayoutParams(), dialog, alertStyle, referenceRegion)
        }
    }

    override fun showProgressDialogAsync() {
        runOnUiThread(this::showProgressDialog)
    }

    /**
     * Uses createRepeatNoFlashDialog, whose texts are the camera error title and message and whose
     * button reports a camera failure.
     */
    override fun showRepeatNoFlashAlert() {
        runOnUiThread {
            discardDialogs()
            val dialog = createRepeatNoFlashDialog()
            showDialogAt(createReferenceLayoutParams(), dialog, alertStyle, referenceRegion)
        }
    }

    override fun showRequirementsAlertAsync() {
        runOnUiThread(this::showRequirementsAlert)
    }

    /**
     * Must run on the UI thread since it changes helpTextView. The help is hidden and emptied when
     * the state shows no help, when it is suppressed, or when its text equals documentEmptyText;
     * otherwise the text is set while the view is invisible and then shown.
     */
    override fun updateHelpText() {
        // Read under the captureMessages lock, matching the writers of helpText.
        val value = synchronized(captureMessages) { captureMessages.helpText }

        if (!getCaptureState().showsHelp || helpTextSuppressed || documentEmptyText.equals(value.toString(), ignoreCase = true)) {
            captureMessages.helpTextView.visibility = View.INVISIBLE
            captureMessages.helpTextView.text = ""
        } else {
            captureMessages.helpTextView.visibility = View.INVISIBLE
            captureMessages.helpTextView.text = value
            captureMessages.helpTextView.visibility = View.VISIBLE
        }
    }

    /**
     * Resumes the search: posts the retry task and the reverse timeout, redraws the hint size when
     * searching without flash or for a passport, shows the help and schedules the next capture.
     * Also the info dialog's button action.
     */
    override fun continueSearch() {
        lifecycleHandler.postDelayed(delayedRetryTask, timeoutMillis.toLong())
        scheduleReverseTimeout()
        val passport = Document.isPassport(documents.first())
        val currentState = getCaptureState()
        if (currentState == CaptureState.SEARCHING_OBVERSE_WITHOUT_FLASH ||
            currentState == CaptureState.SEARCHING_REVERSE_WITHOUT_FLASH || passport
        ) {
            DocumentCaptureController.clearDocumentHints(imageSaver)
            captureMessages.updateDocumentHelpSize(activity, configuration, imageSaver)
        }
        captureMessages.showHelp()

        scheduleNextCapture()
    }

    /**
     * Starts the timers for the next capture. The delay comes from the reverse setting on a
     * reverse state, and the flip animation runs the first time a reverse state gets here,
     * recorded in the view model.
     */
    fun scheduleNextCapture() {
        var delayMillis = obverseDetectionDelay
        val currentState = getCaptureState()
        // A new detection can be reported again once this flag is cleared.
        detectionController.detectionPending.set(false)
        if (currentState.reverse) {
            delayMillis = reverseDetectionDelay
            if (!viewModel.alreadyFlipped) {
                com.zenratro.util.Thread.runOnUiThread(FlipAnimationTask(captureMessages))
                viewModel.alreadyFlipped = true
            }
        }

        // Example: a delay of 2 seconds posts the popup after 2000 ms; 0 or a negative value posts
        // it at once.
        val delayMs = if (delayMillis > 0) {
            delayMillis * 1000
        } else {
            0
        }

        // The bubble points at the shutter button, so it shows only with the button; the fragment's
        // handler drops it when the fragment goes.
        if (popupEnabled) {
            lifecycleHandler.postDelayed(ShowPopupRunnable(this), delayMs.toLong())
        }
        // The manual shutter may show once the seconds without shutter button are over, and the
        // time without picture is counted from here.
        ready.set(false)
        if (shutterButtonShow) {
            val seconds = if (currentState.reverse) secondsWithoutShutterReverse else secondsWithoutShutterObverse
            // Example: a reverse state with 8 seconds sets ready after 8000 ms on
            // lifecycleHandler.
            lifecycleHandler.postDelayed({ ready.set(true) }, seconds * 1000L)
        }
        // Starts the messages' countdown with the image saver's threads.
        captureMessages.start(activity, configuration, imageSaver)
    }

    fun checkReadyToStart() {
        // Nothing starts until the camera is ready. Calls made before that are ignored, not
        // queued.
        if (readyToStart.get()) {
            applyLayoutThen(Runnable {
                // The info alert comes first except on the reverse search; its button then calls
                // continueSearch, so the search goes on only after it is dismissed.
                if (infoAlertShow && getCaptureState() !== CaptureState.SEARCHING_REVERSE_WITHOUT_FLASH) {
                    showInfoAlertAsync()
                } else {
                    continueSearch()
                }
            })
        }
    }

    /**
     * Switches to the reverse: state and view model face change first, so
     * createDocumentDetectorFactory builds for Side.REVERSE. Each old analyzer and detector is
     * finished and nulled before new ones are created and initialized, the detection is asked to
     * reset, the help colour and hints are cleared, and ReverseFaceStarter runs 500 ms later.
     */
    fun startReverseSearch() {
        setCaptureState(CaptureState.SEARCHING_REVERSE_WITHOUT_FLASH)
        viewModel.setDocumentFace(DocumentFace.REVERSE)
        val factory = createDocumentDetectorFactory()
        val controller = detectionController
        val applicationContext = requireContext().applicationContext
        val anyDocumentAnalyzer = controller.anyDocumentAnalyzer
        // The safe calls skip analyzers that were never created.
        anyDocumentAnalyzer?.finish()
        controller.anyDocumentAnalyzer = null
        val anyDocumentDetector = controller.anyDocumentDetector
        anyDocumentDetector?.finish()
        controller.anyDocumentDetector = null
        val imageDocumentDetector = controller.imageDocumentDetector
        imageDocumentDetector?.finish()
        controller.imageDocumentDetector = null
        val imageDocumentAnalyzer = controller.imageDocumentAnalyzer
        imageDocumentAnalyzer?.finish()
        controller.imageDocumentAnalyzer = null
        val smartDocumentAnalyzer = controller.smartDocumentAnalyzer
        smartDocumentAnalyzer?.finish()
        controller.smartDocumentAnalyzer = null
        controller.anyDocumentAnalyzer = factory.createAnyDocumentAnalyzer(applicationContext)
        controller.anyDocumentAnalyzer.initialize()
        controller.anyDocumentDetector = factory.createAnyDocumentDetector(applicationContext)
        controller.anyDocumentDetector.initialize()
        controller.imageDocumentAnalyzer = factory.createImageDocumentAnalyzer(applicationContext)
        controller.imageDocumentAnalyzer.initialize()
        controller.smartDocumentAnalyzer = factory.createSmartDocumentAnalyzer(applicationContext)
        controller.smartDocumentAnalyzer.initialize()
        controller.imageDocumentDetector = factory.createImageDocumentDetector(applicationContext)
        controller.imageDocumentDetector.initialize()
        detectionController.resetPending.set(true)
        synchronized(captureMessages) { captureMessages.circleColor.set(-1) }
        DocumentCaptureController.clearDocumentHints(imageSaver)
        captureMessages.updateDocumentHelpSize(activity, configuration, imageSaver)
        captureMessages.currentBrightnessLevel = 1
        // The Handler is built inside the UI block, so the 500 ms delay runs on the main looper.
        runOnUiThread { Handler().postDelayed(ReverseFaceStarter(this), 500) }
    }

    /**
     * Turns a detection into analysis: a searching obverse or reverse state becomes the matching
     * analyzing state, and when a flash picture will follow a waiting dialog is scheduled, 400 ms
     * for the obverse and 300 ms for the reverse. Passports get no dialog. Detection resumes
     * whatever the state was.
     */
    override fun onReverseObverseDetected() {
        val currentState = getCaptureState()
        if (currentState.searching) {
            if (currentState.obverse) {
                setCaptureState(CaptureState.ANALYZING_OBVERSE_WITHOUT_FLASH)

                val passport = Document.isPassport(documents.first())
                if (isObverseFlashEnabled() && !passport) {

                    scheduleProgressDialog(400)
                }
            } else if (currentState.reverse) {
                setCaptureState(CaptureState.ANALYZING_REVERSE_WITHOUT_FLASH)
                if (isReverseFlashEnabled()) {
                    scheduleProgressDialog(300)
                }

            }
        }
        detectionController.resumeDetection()
    }

    /**
     * Flash per side needs both device support and the configuration switch.
     */
    override fun isObverseFlashEnabled(): Boolean {
        return hasFlash && obverseFlash
    }

    override fun isReverseFlashEnabled(): Boolean {
        return hasFlash && reverseFlash
    }

    /**
     * Not cancelable; its only button broadcasts a camera failure through onCloseClicked.
     */
    override fun createRepeatNoFlashDialog(): Dialog {
        val context = requireActivity()
        val color = context.resources.getColor(R.color.vd_document_dialog_button)
        return dialogRegistry.createAlertDialogBuilder()
            .createAlertDialog()
            .context(context)
            .style(alertStyle)
            .fallbackThemeId(R.style.ZenratroDialog)
            .title(cameraErrorAlertTitle)
            .message(cameraErrorAlert)
            .cancelable(false)
            .positiveButtonClickButtonListener(this::onCloseClicked)
            .positiveButtonText(positiveButtonText)
            .positiveButtonTextColor(color)
            .build()
    }

    /**
     * Both texts are parsed as legacy HTML and dereferenced with !!, so they must have been read
     * from the configuration.
     */
    override fun createPermissionDialogBuilder(): AlertDialog.Builder {
        return AlertDialog
            .Builder(activity!!, R.style.ZenratroDialog)
            .setMessage(HtmlCompat.fromHtml(permissionRefusedMessage!!, HtmlCompat.FROM_HTML_MODE_LEGACY))
            .setTitle(HtmlCompat.fromHtml(permissionRefusedTitle!!, HtmlCompat.FROM_HTML_MODE_LEGACY))
    }

    /**
     * Passports, or an obverse taken without flash, get the "pass" title and message; others get
     * the flash variant. The button continues the search.
     */
    override fun createInfoDialog(): Dialog {
        val context = requireActivity()
        val color = context.resources.getColor(R.color.vd_document_dialog_button)
        val validDocument = Document.isPassport(documents.first()) || !isObverseFlashEnabled()
        return dialogRegistry.createAlertDialogBuilder()
            .createAlertDialog()
            .context(context)
            .style(alertStyle)
            .fallbackThemeId(R.style.ZenratroDialog)
            .title(if (validDocument) infoAlertTitlePass else infoAlertTitle)
            .message(if (validDocument) infoAlertPass else infoAlert)
            .cancelable(false)
            .positiveButtonClickButtonListener { _, _ -> continueSearch() }
            .positiveButtonText(positiveButtonText)
            .positiveButtonTextColor(color)
            .build()
    }

    /**
     * The side follows the view model's face at call time. The provider is created at most once
     * under the fragment's monitor and shared with every factory; the factory receives
     * documents.clone() as its candidates.
     */
    override fun createDocumentDetectorFactory(): DefaultDocumentDetectorFactory {
        return DefaultDocumentDetectorFactory(
            CaptureType.DOCUMENT,
            (if (viewModel.documentFace == DocumentFace.OBVERSE) Side.OBVERSE
            else Side.REVERSE),
            getResourcesDatabase(),
            synchronized(this) {
                if (documentDetectorFactoryCache == null) {
                    documentDetectorFactoryCache = DetectorModelProvider()
                }
                return@synchronized documentDetectorFactoryCache
            },
            documents.clone()
        )
    }

    override fun createRepeatNoFlashDialogWithFallback(): Dialog {
        val context = requireActivity()
        val color = context.resources.getColor(R.color.vd_document_dialog_button)
        return dialogRegistry.createAlertDialogBuilder()
            .createAlertDialog()
            .context(context)
            .style(alertStyle)
            .fallbackThemeId(R.style.ZenratroDialog)
            .title(repeatNoFlashTitle)
            .message(repeatNoFlashMessage)
            .cancelable(false)
            .positiveButtonClickButtonListener { _, _ -> restartProcess() }
            .positiveButtonText(positiveButtonText)
            .positiveButtonTextColor(color)
            .build()
    }

    /**
     * The button broadcasts the finish intent with the value false.
     */
    override fun createRequirementsDialog(): Dialog {
        val context = requireActivity()
        val color = context.resources.getColor(R.color.vd_document_dialog_button)
        return dialogRegistry.createAlertDialogBuilder()
            .createAlertDialog()
            .context(context)
            .style(alertStyle)
            .fallbackThemeId(R.style.ZenratroDialog)
            .title(requirementsTitle)
            .message(requirementsMessage)
            .cancelable(false)
            .positiveButtonClickButtonListener(this::broadcastFinishFragment)
            .positiveButtonText(positiveButtonText)
            .positiveButtonTextColor(color)
            .build()
    }

    /**
     * Uses the platform's cancel string.
     */
    override fun getCapturePermissionDialogNegativeButtonText(): String? {
        return activity!!.resources.getString(android.R.string.cancel)
    }

    override fun getCapturePermissionDialogPositiveButtonText(): String? {
        return positiveButtonText
    }

    /**
     * Runs on the UI thread: the button stops taking clicks and hides if visible, help text
     * suppression ends and the bubble popup is dismissed.
     */
    override fun hideShutterButton() {
        runOnUiThread {
            shutterButton!!.isClickable = false
            if (shutterButton!!.visibility == View.VISIBLE) {
                shutterButton!!.visibility = View.GONE
            }

            helpTextSuppressed = false
            AppUtil.dismiss(progressDialogHelper)
        }
    }

    override fun discardDialogs() {
        dialogRegistry.discard()
    }

    /**
     * Goes back to searching the first side, passport or obverse by the first candidate, after
     * closing any dialog.
     */
    override fun retrySearchAfterError() {
        val passport = Document.isPassport(documents.first())
        discardDialogs()
        setCaptureState(
            if (passport) {
                CaptureState.SEARCHING_PASSPORT_WITHOUT_FLASH
            } else {
                CaptureState.SEARCHING_OBVERSE_WITHOUT_FLASH
            }
        )
    }

    /**
     * Method-level synchronization uses the fragment as lock, the same monitor as the capture
     * state and the provider cache, so a slow database fetch here holds up state reads.
     */
    @Synchronized
    override fun getResourcesDatabase(): IBlockingResourcesDatabase {
        if (blockingResourcesDatabase == null) {
            blockingResourcesDatabase = CommonLibraryDepInjector.getBlockingResourcesDatabase()
        }

        return blockingResourcesDatabase!!
    }

    /**
     * Both accessors lock the fragment so that any thread sees the latest state.
     */
    override fun getCaptureState(): CaptureState {
        synchronized(this) {
            return currentCaptureState
        }
    }

    fun setCaptureState(captureState: CaptureState) {
        synchronized(this) {
            currentCaptureState = captureState
        }
    }

    /**
     * The screen needs an autofocus camera.
     */
    override fun getHardwareRequirements(): Array<String> {
        return arrayOf(PackageManager.FEATURE_CAMERA_AUTOFOCUS)
    }

    /**
     * applyLayout touches views, so callers from other threads go through here.
     */
    fun applyLayoutThen(runnable: Runnable?) {
        runOnUiThread { applyLayout(runnable) }
    }

    /**
     * Hands one accepted picture to the save thread. Nothing happens before started or without a
     * save handler. The flags computed from the capture type tell the callback whether this
     * picture opens a no-flash/flash pair and whether it ends the capture sequence; the task class
     * depends on the crop settings.
     */
    override fun dispatchCapture(
        picture: Picture,
        result: SpatialDetectionResult,
        captureType: VDEnums.VDCaptureType
    ) {
        if (!started.get()) {
            return
        }

        val imageSaverHandler: Handler? = imageSaver.saveImageHandler
        if (imageSaverHandler != null) {
            // Resets the controller's frame counter.
            detectionController.frameCounter = 0
            val list = if (useAllDocuments) allDocuments else remainingDocuments
            VDLogger.log(
                Logger.Tag.DOCUMENT_CAPTURED,
                "capture_face : %s, possible_documents : %s, bidiCodeInfoList: %s",
                captureType.name,
                list!!.toString(),
                detectionController.bidiCodeManager.foundCodes.toString()
            )

            val isPassport = captureType.isPassport
            val isObverse = captureType.isObverse
            val isReverse = captureType.isReverse
            val withoutFlash = captureType.withoutFlash

            // Example: an obverse taken with flash, with no reverse needed, finishes the obverse;
            // an obverse without flash while obverse flash is enabled does not, since the flash
            // picture follows.
            val obverseFinished = isObverse && (!withoutFlash || !isObverseFlashEnabled()) && !shouldCaptureReverse()
            val reverseFinished = isReverse && (!withoutFlash || !isReverseFlashEnabled())
            val keepCapturing = detectionController.showDocument
            // Nothing closes the sequence while detectionController.showDocument is set.
            val closesSequence = (isPassport || reverseFinished || obverseFinished) && !keepCapturing

            // True for a non-passport picture without flash on a side whose flash picture comes
            // next.
            val firstOfPair = !captureType.isPassport && captureType.withoutFlash &&
                    (captureType.isObverse && isObverseFlashEnabled() || captureType.isReverse && isReverseFlashEnabled())
            val lightBlobDetected = result.lightBlobDetected

            val defaultDisplay = requireActivity().windowManager.defaultDisplay
            val displaySize = Point()
            defaultDisplay.getRealSize(displaySize)
            val expectedClass = if (captureType.isObverse) ArtifactClass.DOCUMENT_OBVERSE
            else ArtifactClass.DOCUMENT_REVERSE
            val captureCallback = DocumentCaptureFragmentCapture(
                this,
                captureType,
                list,
                lightBlobDetected,
                firstOfPair,
                closesSequence
            )
            val obverseClass = ArtifactClass.DOCUMENT_OBVERSE

            val foundCodes = detectionController.bidiCodeManager.foundCodes
            val context = requireContext()
            val rect = result.candidate
            val displaySizeVector = Vector2.from(displaySize)
            val megapixelsValue = megapixels.toDouble()
            // requireNotNull throws IllegalArgumentException when the codes or the candidate
            // rectangle are missing.
            requireNotNull(foundCodes)
            requireNotNull(rect)

            var actualClass: ArtifactClass? = null
            val captureTask: CaptureTask
            // Task choice: no cutting gives a compressed picture; cutting with cut_screen crops to
            // the display; otherwise the obverse passport type uses the detection crop and every
            // other type the document crop.
            if (cutImage) {
                if (cutScreen) {
                    captureTask = DisplayCropCaptureTask(
                        context, rect, megapixelsValue,
                        picture,
                        expectedClass.also { actualClass = it }, captureType, captureCallback,
                        foundCodes,
                        displaySizeVector
                    )
                } else if (captureType == VDEnums.VDCaptureType.VD_OBVERSE_PASSPORT_WITHOUT_FLASH) {

                    captureTask = DetectionCropCaptureTask(
                        megapixelsValue,
                        context,
                        captureCallback,
                        captureType,
                        picture,
                        rect,
                        expectedClass.also { actualClass = it },
                        foundCodes
                    )

                } else {

                    captureTask = DocumentCropCaptureTask(
                        megapixelsValue,
                        context,
                        captureCallback,
                        captureType,
                        picture,
                        rect,
                        expectedClass.also { actualClass = it },
                        foundCodes
                    )

                }
            } else {

                captureTask = CompressedCaptureTask(
                    megapixelsValue,
                    context,
                    captureCallback,
                    captureType,
                    picture,
                    rect,
                    expectedClass.also { actualClass = it },
                    foundCodes
                )

            }

            // actualClass is set to expectedClass in every branch above; the obverse gives side 0
            // and the reverse 1 for the code lookup.
            val side = if (actualClass == obverseClass) 0 else 1

            // A missing property is logged and treated as off.
            val isBidiRetrievalActivated: Boolean = try {
                configuration.getBoolean("evaluation_app_bidi_retrieval")
            } catch (e: PropertyNameNotFoundException) {
                Log.e(TAG, e)
                false
            }
            // With the evaluation option, every code of the current side, read or not, is
            // broadcast before the save.
            if (isBidiRetrievalActivated) {
                val codesReadOrNotForCurrentSide =
                    ArrayList(detectionController.bidiCodeManager.getAllCodesReadOrNotForCurrentSide(side))

                val codeInfoIntent = Intent("com.zenratro.bidi.evaluation.codetoberead.coderead")
                codeInfoIntent.putParcelableArrayListExtra("bidis", codesReadOrNotForCurrentSide)
                broadcastIntent(codeInfoIntent)
            }

            // The task runs on the SaveImage thread created in readConfiguration.
            imageSaverHandler.post(captureTask)
        }

    }

    /**
     * Must run on the UI thread. It sizes the root to the corrected display, recomputes the
     * reference region from the first candidate's aspect ratio, moves the close button, cuts the
     * overlay hole, refreshes the help for the state's face and finally runs the given runnable on
     * the same thread.
     */
    fun applyLayout(runnable: Runnable?) {
        val context = activity!!.applicationContext

        val displaySize = displaySize
        val layoutParams = createReferenceLayoutParams()
        rootView!!.layoutParams = layoutParams

        rootView!!.requestLayout()

        val documentId = documents.first()
        val document = getResourcesDatabase().getDocumentById(documentId)
        // An unknown document falls back to an aspect ratio of 1.58.
        val aspectRatio = document?.aspectRatio ?: 1.58

        referenceRegion =
            DisplayUtils.getReferenceImageRegion(this.displaySize, correctedDisplaySize, aspectRatio, 1.0f)
        closeButtonHelper.updatePosition(context, correctedDisplaySize, displaySize)

        val currentState = getCaptureState()
        // States that reset the help colour clear it under the captureMessages lock.
        if (currentState.resetsHelpColor) {
            synchronized(captureMessages) { captureMessages.circleColor.set(-1) }
        }

        translucentLayer!!.setBackgroundColor(captureBackgroundColor)
        val layer = translucentLayer!!
        val region = referenceRegion
        // Rounded corners of 20 dp around the target rectangle.
        layer.cornerRadius = DisplayUtils.getSizeInPixels(context, 20.0f)
        layer.targetRect = RectF(region)
        layer.invalidate()

        val face = currentState.face
        if (documents.size() == 1) {
            val documentName = documents.first()
            if (face != null) {
                captureMessages.updateDocumentHelp(documentName, face, referenceRegion, getResourcesDatabase())
            }
        }
        // With several candidates only the obverse gets a help image, without a document name.
        if (face != null) {
            if (documents.size() == 1) {
                captureMessages.updateDocumentHelp(documents.first(), face, referenceRegion, getResourcesDatabase())
            } else if (face === DocumentFace.OBVERSE) {
                captureMessages.updateDocumentHelp(null, face, referenceRegion, getResourcesDatabase())
            }
        }

        // Places the help views relative to the new reference region.
        captureMessages.updateLayout(activity, referenceRegion, this.displaySize)

        if (runnable != null) {
            runnable.run()
        }

    }

    /**
     * Inflates the layout and wires every overlay view. The documents queue and the shutter
     * seconds must already be read, since this clones documents and checks that each face's
     * shutter delay is not shorter than its advanced detection delay.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val currentActivity = activity

        documentEmptyText = getString(R.string.vd_document_document_empty)
        val layout = R.layout.fragment_document
        val view = inflater.inflate(layout, container, false)
        rootView = view

        // The button's click listener receives both the fragment and the button.
        shutterButton = view.findViewById<View>(R.id.vd_document_camera_button_shutter) as Button
        shutterButton!!.setOnClickListener(CaptureButtonClickListener(this, shutterButton!!))
        // Any earlier popup is dismissed before a new one is built.
        progressDialogHelper = AppUtil.dismiss(progressDialogHelper)

        progressDialogHelper = DocumentBubblePopup(activity, configuration)

        translucentLayer =
            rootView!!.findViewById(R.id.vd_document_document_translucent_layer)

        remainingDocuments = documents.clone()
        secondsWithoutShutterObverse = obverseShutterSeconds
        secondsWithoutShutterReverse = reverseShutterSeconds
        shutterMessageDelay = shutterMessageSeconds

        val isObverse = viewModel.documentFace == DocumentFace.OBVERSE

        // Example: 8 seconds without shutter against an advanced obverse delay of 10 throws
        // IllegalArgumentException and the view is never created.
        if(isObverse) {

            if(secondsWithoutShutterObverse < advancedObverseDelay)
                throw IllegalArgumentException("SECONDS_WITHOUT_SHUTTER_BUTTON_OBVERSE must never " +
                        "be less than ADVANCED_DETECTION_OBVERSE_DELAY")

        } else {

            if (secondsWithoutShutterReverse < advancedReverseDelay)
                throw IllegalArgumentException("SECONDS_WITHOUT_SHUTTER_BUTTON_REVERSE must never " +
                        "be less than ADVANCED_DETECTION_REVERSE_DELAY")

        }

        val database = getResourcesDatabase()

        val bidiCodeLogger = AndroidBidiCodeLogger("BIDI_DETECTION")
        // Code finding uses the database for code placements and reports back to this fragment
        // through BidiCodeCallback.
        val bidiCodeManager = BidiCodeManager(
            AndroidVisionBidiCodeFinder(),
            ResourcesBidiCodePlacementsProvider(database),
            bidiCodeLogger,
            BidiCodeCallback(this)
        )
        val vibrator = context!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?

        detectionController.bidiCodeManager = bidiCodeManager
        // Makes the controller reset before its next frame.
        detectionController.resetPending.set(true)

        // Same lock and check as createDocumentDetectorFactory, so both paths share one provider.
        synchronized(this) {
            if (documentDetectorFactoryCache == null) {
                documentDetectorFactoryCache = DetectorModelProvider()
            }
        }

        detectionController.vibrator = vibrator

        val showObverse = viewModel.documentFace == DocumentFace.OBVERSE

        captureMessages.documentEmptyText = currentActivity!!.resources.getText(R.string.vd_document_document_empty)
        captureMessages.bottomLeftArrow = view.findViewById<Arrow>(R.id.vd_document_arrow_bottom_left)
        captureMessages.bottomRightArrow = view.findViewById<Arrow>(R.id.vd_document_arrow_bottom_right)
        captureMessages.topLeftArrow = view.findViewById<Arrow>(R.id.vd_document_arrow_top_left)
        captureMessages.topRightArrow = view.findViewById<Arrow>(R.id.vd_document_arrow_top_right)
        captureMessages.documentRectangleOrFace =
            view.findViewById<DocumentRectangleOrFace>(R.id.vd_document_document_rectangle_less21)
        captureMessages.helpDocumentsImageView =
            view.findViewById<ImageView>(R.id.vd_document_image_view_help_documents_less21)
        captureMessages.lightSpotsView = view.findViewById<LightSpotsView>(R.id.vd_document_light_spots_view)
        captureMessages.rectangle =
            view.findViewById<Rectangle>(R.id.vd_document_rectangle_esp_dni20_fragment_api_less21)
        captureMessages.helpTextView = view.findViewById<TextView>(R.id.vd_document_help_text_document_less21)
        captureMessages.tickView = view.findViewById<ImageView>(R.id.vd_document_tick_view)

        // A bad colour or missing property is logged; the help views keep whatever
        // applyConfiguration set before it failed.
        try {
            captureMessages.applyConfiguration(activity, configuration)
        } catch (e: IllegalColorValueException) {
            Log.e(TAG, e)
        } catch (e: PropertyNameNotFoundException) {
            Log.e(TAG, e)
        }

        // The hint starts with the first candidate; the last argument is true when the view
        // model's face is not the obverse.
        com.zenratro.util.Thread.runOnUiThread(
            DocumentHintUpdater(
                captureMessages, documents.first(), !showObverse
            )
        )

        if (!captureMessages.hidden) {
            com.zenratro.util.Thread.runOnUiThread(ShowViewTask(captureMessages))
        } else {
            com.zenratro.util.Thread.runOnUiThread(HideViewTask(captureMessages))
        }

        captureMessages.lightSpotsView.setColor(brightsHelpCircleColor)

        // The close image is scaled to the size returned for 40 in DisplayUtils. Example: a size
        // of 120 px and an 80 px wide bitmap give a width scale of 1.5.
        if (closeButtonShow) {
            val rootLayout = rootView!!
            val size = DisplayUtils.getSizeInPixels(currentActivity, 40.0f)

            val drawable = R.drawable.vd_document_closebutton
            val bm = BitmapFactory.decodeResource(currentActivity.resources, drawable)

            val bitmapWidth = bm.width
            val bitmapHeight = bm.height
            val factor = size.toFloat()
            val widthScale = factor / bitmapWidth
            val heightScale = factor / bitmapHeight

            val matrix = Matrix()
            matrix.postScale(widthScale, heightScale)

            val resizeBitmap =
                Bitmap.createBitmap(bm, 0, 0, bitmapWidth, bitmapHeight, matrix, true)

            closeButtonHelper.createButton(currentActivity, size, resizeBitmap)

            (rootLayout as RelativeLayout).addView(closeButtonHelper.closeButton)
        }

        return rootView as View
    }

    /**
     * The flag is set before the base restart so it is already visible when the camera comes back.
     */
    override fun restartCamera(action: CameraAction) {
        restartRequested.set(true)
        super.restartCamera(action)
    }

    /**
     * Builds an indeterminate waiting dialog and shows it over the reference region, hiding the
     * help text first.
     */
    fun showProgressDialog() {
        discardDialogs()
        val context = requireActivity()
        val color = context.resources.getColor(R.color.vd_document_dialog_button)
        val flashWaitingAlertMessageColorString = flashWaitingAlert

        // Example: colour 0xFF112233 formats as "FF112233" and substring(2) drops the alpha,
        // giving the font colour #112233.
        val colorLessTopMessage: String? = if (flashWaitingTextColor != -1) {
            "<font color=\"#" + String.format(
                "%X",
                flashWaitingTextColor
            ).substring(2) + "\">" + flashWaitingAlertMessageColorString + "</font>"
        } else {
            flashWaitingAlertMessageColorString
        }

        val dialog = dialogRegistry
            .createAlertDialogBuilder()
            .createProgressDialog()
            .context(context)
            .style(alertStyle)
            .themeName(flashWaitingAlertStyle)
            .fallbackThemeId(R.style.ZenratroProgressDialog)
            .message(colorLessTopMessage)
            .positiveButtonTextColor(color)
            .indeterminate(true)
            .indeterminateDrawableName(flashWaitingAnimation)
            .build()

        val layoutParams = createReferenceLayoutParams()

        captureMessages.helpTextView.visibility = View.INVISIBLE
        showDialogAt(layoutParams, dialog, alertStyle, referenceRegion)
    }

    /**
     * This dialog is shown with the dialog's default placement, not through showDialogAt.
     */
    override fun showRequirementsAlert() {
        discardDialogs()
        val dialog = createRequirementsDialog()
        createReferenceLayoutParams()
        dialog.show()
    }

    /**
     * A short torch pulse: torch on, a 20 ms sleep on the callback's thread, torch off, and then
     * action receives the result of switching it off. If the torch fails to turn on, action
     * receives false and nothing is switched off.
     */
    fun runTorchFlash(action: CameraAction?) {
        detectionController.setFlashMode(
            Parameter.FlashMode.TORCH
        ) { torchOn ->
            if (torchOn) {
                try {
                    Thread.sleep(20)
                } catch (e: InterruptedException) {
                    // An interrupted sleep ends the pulse with a RuntimeException and the action
                    // is not called.
                    throw RuntimeException(e)
                }
                detectionController.setFlashMode(
                    Parameter.FlashMode.OFF
                ) { torchOff ->
                    action?.execute(
                        torchOff
                    )
                }
            } else if (action != null) {
                action.execute(torchOn)
            }
        }
    }

    /**
     * Lays out a view the size of the corrected display, centred on the screen through negative
     * margins. Example: corrected 1080x2400 and screen 1080x2280 give margins 0 horizontally and
     * -60 vertically.
     */
    override fun createReferenceLayoutParams(): FrameLayout.LayoutParams {
        val screenSize = displaySize
        var largestSize: Point? = correctedDisplaySize

        if (largestSize == null)
            largestSize = screenSize

        val xMargin = -((largestSize!!.x - screenSize.x) / 2)
        val yMargin = -((largestSize.y - screenSize.y) / 2)

        val layoutParams = FrameLayout.LayoutParams(largestSize.x, largestSize.y)
        layoutParams.setMargins(xMargin, yMargin, xMargin, yMargin)
        return layoutParams
    }

    /**
     * Matches the DialogInterface click listener shape, so it can be used as a dialog button
     * action.
     */
    fun broadcastFinishFragment(dialog: DialogInterface, which: Int) {
        val intent = Intent("com.zenratro.documentCapture.documentFragment.finishFragment")
        intent.putExtra("com.zenratro.documentCapture.documentFragment.finishFragment", false)
        broadcastIntent(intent)
    }

    /**
     * Loads every setting into fields, then derives the flags, creates the save and help threads
     * once, and builds the documents queue and the first reference region. Fields later in the
     * block keep their defaults when an earlier read throws.
     */
    override fun readConfiguration() {
        val context = requireContext()
        hasFlash = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)

        // The first missing property or bad colour aborts every assignment after it. Those fields
        // keep their defaults, and detectionController.loadConfiguration is skipped.
        try {
            alertStyle = configuration.getString("alertstyle")
            brightsHelpCircleColor = configuration.getColor("brightshelpcirclecolor")
            brightsHelpColor = configuration.getColor("brightshelpcolor")
            brightsHelpText = HtmlCompat.fromHtml(
                configuration.getString("brightshelptext"),
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
            cameraErrorAlert = configuration.getString("cameraerroralert")
            cameraErrorAlertTitle = configuration.getString("cameraerroralerttitle")
            configuration.getString("closebuttonimage")
            documentDetectedVeryCloseColor = configuration.getColor("documentdetectedveryclosecolor")
            documentDetectedVeryFarColor = configuration.getColor("documentdetectedveryfarcolor")
            drawRectangle = configuration.getBoolean("drawrectangle")
            flashWaitingAlert = configuration.getString("flashwaitingalert")
            flashWaitingAnimation =
                configuration.getString("flashwaitingalertanimationimage")
            flashWaitingAlertStyle = configuration.getString("flashwaitingalertstyle")
            flashWaitingTextColor =
                configuration.getColor("flashwaitingalerttextcolor")
            configuration.getString("closebuttonimage").equals("undefined")
            obverseFlash = configuration.getBoolean("obverseflash")
            reverseFlash = configuration.getBoolean("reverseflash")
            infoAlert = configuration.getString("infoalert")
            infoAlertPass = configuration.getString("infoalertpass")
            infoAlertTitle = configuration.getString("infoalerttitle")
            infoAlertTitlePass =
                configuration.getString("infoalerttitlepass")
            // Any value other than "front", ignoring case, selects the back camera.
            frontFacing = configuration.getString("facing").equals("front", ignoreCase = true)
            megapixels = configuration.getInteger("megapixels")
            cutImage = configuration.getBoolean("cutimage")
            cutScreen = configuration.getBoolean("cut_screen")
            obverseDetectionDelay = configuration.getInteger("obversedetectiondelay")
            advancedObverseDelay =
                configuration.getInteger("advanceddetectionobversedelay")
            permissionRefusedTitle = configuration.getString("permissionrefusedtitle")
            permissionRefusedMessage =
                configuration.getString("permissionrefused")
            positiveButtonText = configuration.getString("positivebuttontext")
            repeatNoFlashMessage = configuration.getString("repeatnoflashalert")
            repeatNoFlashTitle = configuration.getString("repeatnoflashalerttitle")
            requirementsMessage =
                configuration.getString("requirementsalertmessage")
            requirementsTitle =
                configuration.getString("requirementsalerttitle")
            reverseDetectionDelay = configuration.getInteger("reversedetectiondelay")
            reverseNotFoundText = HtmlCompat.fromHtml(
                configuration.getString("reversenotfoundtext"),
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
            advancedReverseDelay =
                configuration.getInteger("advanceddetectionreversedelay")
            obverseShutterSeconds =
                configuration.getInteger("secondswithoutshutterbuttonobverse")
            reverseShutterSeconds =
                configuration.getInteger("secondswithoutshutterbuttonreverse")
            shutterMessageSeconds =
                configuration.getInteger("secondswithshutterbuttonmessage")
            closeButtonShow = configuration.getBoolean("closebutton")
            infoAlertShow = configuration.getBoolean("infoalertshow")
            shutterButtonShow = configuration.getBoolean("shutterbuttonshow")
            shutterBackgroundColor =
                configuration.getColor("shutterbuttonbackgroundcolor")
            shutterBorderColor =
                configuration.getColor("shutterbuttonbordercolor")
            advancedDetectionEnabled =
                configuration.getBoolean("advanceddetectionenabled")
            captureBackgroundColor = configuration.getColor("capturebackgroundcolor")

            // The controller only gets the configuration when every read above succeeded.
            detectionController.loadConfiguration(configuration)
        } catch (e: IllegalColorValueException) {
            Log.e(TAG, e)
        } catch (e: PropertyNameNotFoundException) {
            Log.e(TAG, e)
        }

        // Computed even when the block above stopped early, from the values read so far.
        popupEnabled = shutterButtonShow
        popupDurationSeconds = shutterMessageSeconds
        // Example: device flash with only reverseFlash set still enables flash overall.
        flashEnabled = hasFlash && (obverseFlash || reverseFlash)
        obverseTimeoutSeconds = advancedObverseDelay
        reverseTimeoutSeconds = advancedReverseDelay
        obverseFlashDelaySeconds = obverseDetectionDelay
        reverseFlashDelaySeconds = reverseDetectionDelay

        if (frontFacing) {
            viewModel.displayOrientation
            val orientation = DisplayOrientation.LANDSCAPE
        }

        closeButtonSize = DisplayUtils.getSizeInPixels(activity!!.applicationContext, 10.00005f)

        val saver = imageSaver
        // Each thread and handler is created only if missing, so a second call reuses them.
        if (saver.saveImageThread == null) {
            val saveImageThread = HandlerThread("SaveImage")
            saver.saveImageThread = saveImageThread
            saveImageThread.start()
        }
        if (saver.saveImageHandler == null) {
            saver.saveImageHandler = Handler(saver.saveImageThread!!.looper)
        }
        if (saver.helpThread == null) {
            val helpThread = HandlerThread("helpThread")
            saver.helpThread = helpThread
            // 10 is Java's highest thread priority.
            helpThread.priority = 10
            helpThread.start()
        }
        if (saver.helpHandler == null) {
            saver.helpHandler = Handler(saver.helpThread!!.looper)
        }

        // The queue wraps the view model's documents and allDocuments keeps a clone as the reset
        // source.
        documents = DocumentQueue(viewModel.documents)
        allDocuments = documents.clone()

        val documentId = documents.first()
        val document = getResourcesDatabase().getDocumentById(documentId)
        val aspectRatio = document?.aspectRatio ?: 1.58

        referenceRegion =
            DisplayUtils.getReferenceImageRegion(displaySize, correctedDisplaySize, aspectRatio, 1.0f)
    }

    /**
     * Runs when the camera restarts, for example after processObverse or restartProcess. Unless
     * all documents are in use, the queue is narrowed to the remaining candidates; the reverse
     * search starts here when one is needed and showDocument is off; the action then gets true.
     */
    override fun onCameraReady(action: CameraAction) {

        if (detectionController.showDocument) {
            runOnUiThread(ShowProgressRunnable(this))
        }

        if (!useAllDocuments) {
            documents.setDocuments(remainingDocuments)
        }

        // With advanced detection the next capture goes back to the remaining candidates only.
        if(advancedDetectionEnabled) {
            useAllDocuments = false
        }

        if (shouldCaptureReverse() && !detectionController.showDocument) {
            startReverseSearch()
        }

        action.execute(true)

    }

    /**
     * Called when flash mode ON is reported for an obverse: the picture taken before is dispatched
     * as the no-flash obverse, then the state moves to analyzing with flash and detection resets
     * and resumes for the flash picture.
     */
    override fun onObverseFlashCaptured(
        picture: Picture,
        result: SpatialDetectionResult,
        cameraFlashDetected: Boolean
    ) {
        dispatchCapture(picture, result, VDEnums.VDCaptureType.VD_OBVERSE_WITHOUT_FLASH)
        setCaptureState(CaptureState.ANALYZING_OBVERSE_WITH_FLASH)
        detectionController.resetPending.set(true)
        detectionController.resumeDetection()

    }

    /**
     * The Handler is built on the calling thread's looper, so the caller needs one.
     */
    override fun scheduleProgressDialog(delayMillis: Int) {
        Handler().postDelayed({
            showProgressDialogAsync()
        }, delayMillis.toLong())
    }

    /**
     * Restyles and places the shutter button. The border is 1% of the shorter screen side, for
     * example 10 px on a 1080 px wide screen, and the two drawable states get swapped fill and
     * border colours. The button is then moved beside the reference region.
     */
    override fun updateShutterButtonLayout(width: Int) {
        val screenSize = displaySize
        val screenDimension = if (screenSize.y > screenSize.x) screenSize.x else screenSize.y
        val borderSizePx = (screenDimension.toDouble() * 0.01).toInt()

        val background = shutterButton!!.background as StateListDrawable

        // mutate makes this drawable's state its own, so the colour changes do not reach other
        // users of the same resource.
        val enabledDrawable = background.mutate()
        val innerEnabled = enabledDrawable.constantState as DrawableContainer.DrawableContainerState
        val children = innerEnabled.children

        val drawable = children[0] as GradientDrawable
        val drawable2 = children[1] as GradientDrawable
        drawable.setColor(shutterBackgroundColor)
        drawable.setStroke(borderSizePx, shutterBorderColor)
        drawable2.setColor(shutterBorderColor)
        drawable2.setStroke(borderSizePx, shutterBackgroundColor)

        val params = shutterButton!!.layoutParams
        val h = params.height
        val w = params.width
        val cw = correctedDisplaySize.x
        val sw = screenSize.x
        val ref = correctedDisplaySize.y - screenSize.y + screenSize.y
        // yShutter is the vertical position: the button is centred on ref.
        // For example, ref 2400 and h 150 give 1125.
        val yShutter = (ref - h) / 2
        // sw + (cw - sw) reduces to cw. This value, used as the horizontal position, is (region
        // width + corrected width) / 2 minus the button width and the extra width. For example,
        // (1600 + 2400) / 2 - 150 - 40 gives 1810.
        val xShutter = (referenceRegion!!.width() + sw + (cw - sw)) / 2 - w - width
        shutterButton!!.x = xShutter.toFloat()
        shutterButton!!.y = yShutter.toFloat()
        rootView!!.invalidate()
    }

    /**
     * Ignored before started; otherwise the hints are applied on the UI thread.
     */
    override fun showDocumentHints(names: ArrayList<String>) {
        if (!started.get()) return
        runOnUiThread { applyDocumentHints(names) }
    }

    /**
     * A non-empty list shows the bright-spot help text and help circle in the bright help colour;
     * the document list is updated either way, so an empty list clears it.
     */
    fun applyDocumentHints(names: List<String>) {
        if (names.isNotEmpty()) {
            captureMessages.setHelpText(brightsHelpText)
            updateHelpText()
            synchronized(captureMessages) { captureMessages.circleColor.set(brightsHelpColor) }
            captureMessages.showHelpCircle(activity, referenceRegion, displaySize)
        }
        captureMessages.updateDocumentList(names)
    }

    /**
     * Reacts to a changed proximity while started and not analyzing. It logs it, picks the circle
     * colour, records lastProximity, shows or hides help, picks the help text, and redraws on the
     * UI thread.
     */
    override fun onTemplateProximity(documentProximity: VDConstantDefinition.TemplateProximity) {
        val currentState = getCaptureState()
        if (started.get()
            && !currentState.analyzing && currentProximity != documentProximity
        ) {
            VDLogger.log(
                Logger.Tag.TEMPLATE_DISTANCE,
                documentProximity.toString()
            )
            val documentDetected = getCaptureState().showsHelp

            // Example: EXTREMELY_FAR while the state shows help gives the very-far colour; the
            // same value without help gives white; ERROR gives black.
            val captureBgColor =
                if (documentProximity == VDConstantDefinition.TemplateProximity.ERROR) Color.BLACK else if (documentProximity == VDConstantDefinition.TemplateProximity.EXTREMELY_FAR && documentDetected) documentDetectedVeryFarColor else if (documentProximity == VDConstantDefinition.TemplateProximity.EXTREMELY_CLOSE && documentDetected) documentDetectedVeryCloseColor else Color.WHITE
            currentProximity = documentProximity
            val documentDetectedAfter = getCaptureState().showsHelp
            lastProximity =
                if (documentProximity == VDConstantDefinition.TemplateProximity.ERROR || documentProximity == VDConstantDefinition.TemplateProximity.EXTREMELY_FAR && documentDetectedAfter || documentProximity == VDConstantDefinition.TemplateProximity.EXTREMELY_CLOSE && documentDetectedAfter) documentProximity else VDConstantDefinition.TemplateProximity.NOT_FOUND
            if (getCaptureState().showsHelp && !helpTextSuppressed) {
                captureMessages.showHelp()
            } else {
                captureMessages.hideHelp()
            }
            // ERROR and NOT_FOUND pick the text for the searched side, with NOT_FOUND in a
            // non-searching state giving the empty text; far and close give their texts only while
            // help shows; anything else gives the obverse text.
            captureMessages.setHelpText(if (documentProximity == VDConstantDefinition.TemplateProximity.ERROR) {
                when (currentState) {
                    CaptureState.SEARCHING_REVERSE_WITHOUT_FLASH -> captureMessages.reverseText
                    CaptureState.SEARCHING_PASSPORT_WITHOUT_FLASH -> captureMessages.passportText
                    else -> captureMessages.obverseText
                }
            } else if (documentProximity == VDConstantDefinition.TemplateProximity.NOT_FOUND) {
                when (currentState) {
                    CaptureState.SEARCHING_REVERSE_WITHOUT_FLASH -> captureMessages.reverseText
                    CaptureState.SEARCHING_OBVERSE_WITHOUT_FLASH -> captureMessages.obverseText
                    CaptureState.SEARCHING_PASSPORT_WITHOUT_FLASH -> captureMessages.passportText
                    else -> captureMessages.documentEmptyText
                }
            } else if (documentProximity == VDConstantDefinition.TemplateProximity.EXTREMELY_FAR && currentState.showsHelp) {
                captureMessages.tooFarText
            } else if (documentProximity == VDConstantDefinition.TemplateProximity.EXTREMELY_CLOSE && currentState.showsHelp) {
                captureMessages.tooCloseText
            } else {
                captureMessages.obverseText
            })

            runOnUiThread { applyTemplateProximity(documentProximity, captureBgColor) }
        }
    }

    /**
     * Runs on the UI thread: stores the circle colour and shows the help circle for ERROR, for any
     * proximity other than NOT_FOUND, and for NOT_FOUND only while the state shows help; the help
     * text is refreshed last.
     */
    fun applyTemplateProximity(documentProximity: VDConstantDefinition.TemplateProximity, helpCircleBgColor: Int) {
        val documentDetected = getCaptureState().showsHelp
        val viewSize = displaySize
        synchronized(captureMessages) { captureMessages.circleColor.set(helpCircleBgColor) }

        if (documentProximity != VDConstantDefinition.TemplateProximity.ERROR) {
            if (documentProximity == VDConstantDefinition.TemplateProximity.NOT_FOUND) {
                if (documentDetected) {
                    captureMessages.showHelpCircle(activity, referenceRegion, viewSize)
                }
            } else {
                if (documentProximity != VDConstantDefinition.TemplateProximity.EXTREMELY_FAR || !documentDetected) {
                    val closeProximity = VDConstantDefinition.TemplateProximity.EXTREMELY_CLOSE
                }
                captureMessages.showHelpCircle(activity, referenceRegion, viewSize)
            }
        } else {
            captureMessages.showHelpCircle(activity, referenceRegion, viewSize)
        }
        updateHelpText()
    }

    /**
     * Dispatches by the state's ordinal, so the branches depend on the declaration order of
     * CaptureState. Ordinal 8 saves a reverse without flash, 9 fires a torch pulse for the reverse
     * flash picture, 5 handles a passport or an obverse without flash, and 6 fires a torch pulse
     * for the obverse flash picture; other ordinals do nothing.
     */
    override fun onPictureForState(picture: Picture, result: SpatialDetectionResult, captureState: CaptureState) {
        when (captureState.ordinal) {
            8 -> {
                dispatchCapture(picture, result, VDEnums.VDCaptureType.VD_REVERSE_WITHOUT_FLASH)
                DocumentCaptureController.clearDocumentHints(imageSaver)
                // With reverse flash the state moves to analyzing with flash and the waiting
                // dialog shows while flash mode ON is set; otherwise dialogs close and the reverse
                // ends here.
                if (isReverseFlashEnabled()) {
                    setCaptureState(CaptureState.ANALYZING_REVERSE_WITH_FLASH)
                    showProgressDialogAsync()
                    detectionController.setFlashMode(
                        Parameter.FlashMode.ON,
                        ResumeCaptureCameraAction(
                            this
                        )
                    )
                } else {
                    discardDialogs()
                    runOnUiThread(ShowProgressRunnable(this))
                    if (detectionController.showDocument) {
                        detectionController.resetPending.set(true)
                    }
                }
            }

            9 -> {
                runTorchFlash(CameraAction { success -> onReverseFlashCaptured(picture, result, success) })

            }

            5 -> {
                val passport = Document.isPassport(documents.first())
                DocumentCaptureController.clearDocumentHints(imageSaver)
                if (passport) {
                    // The UI reset runs 400 ms after the passport picture is dispatched.
                    Handler().postDelayed(ResetUiRunnable(this), 400)

                    dispatchCapture(
                        picture, result,
                        VDEnums.VDCaptureType.VD_OBVERSE_PASSPORT_WITHOUT_FLASH
                    )
                    if (detectionController.showDocument) {
                        captureMessages.updateDocumentHelp(null, DocumentFace.OBVERSE, referenceRegion, getResourcesDatabase())
                    }
                } else {
                    onPictureWithoutFlash(picture, result)
                }
            }

            6 -> {
                runTorchFlash(CameraAction { success -> onPictureCaptured(picture, result, success) })

            }
        }

    }

    /**
     * With obverse flash the picture waits for flash mode ON and goes to onObverseFlashCaptured;
     * without it the layout is refreshed and the no-flash obverse action runs afterwards.
     */
    fun onPictureWithoutFlash(picture: Picture, result: SpatialDetectionResult) {
        if (isObverseFlashEnabled()) {
            detectionController.setFlashMode(Parameter.FlashMode.ON) { success -> onObverseFlashCaptured(picture, result, success) }
        } else {
            applyLayout(ObverseWithoutFlashCameraAction(this, picture, result))
        }
    }

    /**
     * Locks the fragment only while posting; the rectangle is drawn later on the UI thread.
     */
    @Synchronized
    override fun showReferenceRect(rect: Rect?) {
        runOnUiThread(ShowRectRunnable(this, rect))
    }

    /**
     * The dialog is shown first so its window exists. Unless the style is "white", the window gets
     * 57.29% of the display width and is centred over the region. Example: display width 1080
     * gives 619; a region left of 100 and width 880 with no margin gives x = 130 + 100 = 230. A
     * non-null region needs a non-null style.
     */
    override fun showDialogAt(
            layoutParams: FrameLayout.LayoutParams,
            dialog: Dialog, style: String?,
            referenceRegion: Rect?
        ) {

        dialog.show()

        if (referenceRegion != null && !style!!.equals("white", ignoreCase = true)) {
            val dialogWindow: Window = dialog.window!!
            val dialogWidth = Math.round(displaySize.x * 0.5729167f)
            val params: WindowManager.LayoutParams = dialogWindow.attributes
            params.gravity = Gravity.LEFT
            params.width = dialogWidth
            val left = layoutParams.leftMargin + referenceRegion.left
            params.x = (referenceRegion.width() - dialogWidth) / 2 + left
            dialogWindow.attributes = params
        }
    }

    /**
     * The state is read before the UI hop, so the name update uses the state at report time.
     */
    fun onDocumentNames(names: List<String>?) {
        if (!started.get()) return
        val state = getCaptureState()
        runOnUiThread { updateDocumentName(names, state) }
    }

    /**
     * Logs a fatal camera error and broadcasts the failure intent; the dialog arguments are not
     * used.
     */
    fun onCloseClicked(dialog: DialogInterface, which: Int) {
        VDLogger.log(Logger.Tag.CAMERA_FATAL_ERROR, "Camera failure.")
        broadcastIntent(Intent("com.zenratro.documentCapture.documentFragment.cameraFailure"))
    }

    /**
     * Restarts the capture from the first side after a validation: dialogs close, candidates
     * return to the full list, the help image and text match a single document or the obverse, the
     * state becomes a passport or obverse search, detection resets, and the search continues on
     * the UI thread.
     */
    override fun onDocumentValidated(reverseValidation: Boolean) {
        discardDialogs()
        val face = DocumentFace.OBVERSE
        lastDocumentName = ""
        useAllDocuments = false
        documents.setDocuments(allDocuments)
        remainingDocuments = ArrayList(allDocuments)
        runOnUiThread(HideProgressRunnable(this))

        if (documents.size() == 1) {
            captureMessages.updateDocumentHelp(documents.first(), face, referenceRegion, getResourcesDatabase())
        } else {
            captureMessages.updateDocumentHelp(null, face, referenceRegion, getResourcesDatabase())
        }

        setCaptureState(
            if (Document.isPassport(documents.first())) {
                CaptureState.SEARCHING_PASSPORT_WITHOUT_FLASH
            } else {
                CaptureState.SEARCHING_OBVERSE_WITHOUT_FLASH
            }
        )
        captureMessages.setHelpText(
            if (Document.isPassport(documents.first())) captureMessages.passportText
            else captureMessages.obverseText
        )
        detectionController.resetPending.set(true)
        captureMessages.updateDocumentHelpSize(activity, configuration, imageSaver)
        runOnUiThread { continueSearch() }
    }

    /**
     * Ignored before started. Pending detection is cleared so another can be reported later; the
     * drawn rectangle is cleared when drawing is on, and the result is handled on the UI thread.
     */
    override fun onDocumentDetected(analysisType: VDConstantDefinition.AnalysisType) {
        if (!started.get()) {
            return
        }

        VDLogger.log(Logger.Tag.DOCUMENT_DETECTED, "documentDetected")
        detectionController.detectionPending.set(false)
        if (drawRectangle) {
            captureMessages.setDetectedRectangle(null)
        }
        runOnUiThread { onAnalysisResult(analysisType) }
    }

    /**
     * A rectangle-only obverse result restores every candidate. Then help and the document list
     * are cleared and the detection moves the state to analyzing.
     */
    override fun onAnalysisResult(analysisType: VDConstantDefinition.AnalysisType) {
        if (analysisType === VDConstantDefinition.AnalysisType.RECTANGLE_BOX_OBVERSE) {
            remainingDocuments!!.clear()
            remainingDocuments!!.addAll(allDocuments!!)
        }

        captureMessages.hideHelp()

        captureMessages.updateDocumentList(ArrayList<String>())
        onReverseObverseDetected()
    }

    /**
     * Valid names (first one not "Document_Error") cancel both timeouts. With more than one
     * candidate the first name narrows remainingDocuments to the reported names, and a new name
     * refreshes the help image during a search that has no fixed document.
     */
    fun updateDocumentName(names: List<String>?, state: CaptureState) {
        if (names != null && names[0] != "Document_Error") {
            timeoutHandler.removeCallbacks(timeoutTask)
            lifecycleHandler.removeCallbacks(reverseTimeoutTask)
        } else if (timeoutTask == null) {
            scheduleReverseTimeout()
        }
        if (documents.size() > 1) {
            val documentName: String
            if (names != null) {
                documentName = names[0]
                remainingDocuments!!.clear()
                remainingDocuments!!.addAll(names)
            } else {
                documentName = ""
            }
            if (!lastDocumentName.equals(documentName, ignoreCase = true)) {
                lastDocumentName = documentName
                if (state.searching && !state.fixedDocument) {
                    captureMessages.updateDocumentHelp(documentName, state.face, referenceRegion, getResourcesDatabase())
                }
            }
        }
    }

    /**
     * Judges the torch picture. An over- or underexposed picture counts as a plain frame and
     * configureCamera retries. With the front camera in landscape, a picture without visible flash
     * is also treated as a frame, unless the queue holds "AT_DrivingLicense_2004", and a picture
     * with flash raises the camera error alert while that alert is still allowed. Anything else
     * continues with the flash obverse action after a layout pass.
     */
    public override fun onPictureCaptured(
        picture: Picture,
        result: SpatialDetectionResult,
        captured: Boolean
    ) {
        val cameraFlashDetected = result.cameraFlashDetected

        if (!result.overExposed && !result.underExposed) {
            if (!cameraFlashDetected) {
                val queue = documents
                // The queue's ids are read under its own lock.
                val contains = synchronized(queue.lock) {
                    queue.ids.contains("AT_DrivingLicense_2004")
                }
                if (!contains && frontFacing && viewModel.displayOrientation == DisplayOrientation.LANDSCAPE) {
                    VDLogger.log(Logger.Tag.PICTURE_WITH_FLASH_IS_A_FRAME, "is a frame: true")
                    configureCamera()
                    return
                }
            }

            if (cameraFlashDetected && captureAllowedOnFlash && frontFacing &&
                viewModel.displayOrientation == DisplayOrientation.LANDSCAPE
            ) {
                showCameraErrorAlertAsync()
                return
            }

            VDLogger.log(Logger.Tag.PICTURE_WITH_FLASH_IS_A_FRAME, "is a frame: false")
            applyLayout(ObverseWithFlashCameraAction(this, picture, result))
            return
        }

        VDLogger.log(Logger.Tag.PICTURE_WITH_FLASH_IS_A_FRAME, "is a frame: true")
        configureCamera()
    }

    /**
     * Brightness updates are applied on the UI thread.
     */
    override fun onBrightnessLevel(r: Int) {
        runOnUiThread { applyBrightness(r) }
    }

    /**
     * Runs only while started and while the state shows help. The raw value maps to levels 1 to 4
     * at the bounds 25, 62 and 100, and the shown level moves at most one position in
     * BrightnessLevels per call. Level 1 leaves the circle colour alone; higher levels set their
     * colour and redraw the frame.
     */
    fun applyBrightness(r: Int) {
        if (!started.get()) {
            return
        }

        val currentState = getCaptureState()
        if (currentState.showsHelp) {
            brightnessLevel = r

            val currentActivity = activity
            val region = referenceRegion
            val displaySize = displaySize

            // Example: 30 gives level 2, 70 gives 3, 120 gives 4.
            val targetIndex: Int =
                if (r < 25) 1 else if (r < 62) 2 else if (r < 100) 3 else 4

            val currentIndex = captureMessages.currentBrightnessLevel

            val delta = BrightnessLevels.indexOf(targetIndex) - BrightnessLevels.indexOf(currentIndex)
            val index: Int

            // Moves at most one level per update towards the target level
            if (abs(delta) > 1) {
                // Example: current level at position 0 and target at position 3 give delta 3, so
                // the next position is 1 and VALUES[1] is used; positions are clamped to 0 to 3.
                val tmp = IntArray(4)
                System.arraycopy(BrightnessLevels.VALUES, 0, tmp, 0, 4)
                val next = BrightnessLevels.indexOf(currentIndex) + Integer.signum(delta)
                index = if (next < 0) tmp[0] else if (next >= 4) tmp[3] else tmp[next]
            } else {
                index = targetIndex
            }

            // The stored level changes only once the target is reached and its kind differs from
            // the stored one.
            if (targetIndex == index &&
                BrightnessLevelKinds.kindOf(targetIndex) != BrightnessLevelKinds.kindOf(captureMessages.currentBrightnessLevel)
            ) {
                captureMessages.currentBrightnessLevel = targetIndex
            }

            if (index != 1) {
                val color = when (index) {
                    2 -> captureMessages.secondLevelColor
                    3 -> captureMessages.thirdLevelColor
                    4 -> captureMessages.fourthLevelColor
                    else -> 0
                }
                synchronized(captureMessages) { captureMessages.circleColor.set(color) }
                com.zenratro.util.Thread.runOnUiThread(
                    ShowFrameRunnable(
                        captureMessages,
                        currentActivity,
                        region,
                        displaySize
                    )
                )
            }

            runOnUiThread(VisibilityCheckTask(this, r))
        }
    }

    /**
     * Logs the rate and redraws the document hint at its current size.
     */
    override fun onFps(fps: Double) {
        VDLogger.log(Logger.Tag.FPS, "%.4f", fps)
        DocumentCaptureController.clearDocumentHints(imageSaver)
        captureMessages.updateDocumentHelpSize(activity, configuration, imageSaver)
    }

    /**
     * Closes dialogs, shows the progress view and saves the reverse flash picture.
     */
    override fun onReverseFlashCaptured(
        picture: Picture,
        spatialResult: SpatialDetectionResult,
        flashDetected: Boolean
    ) {
        discardDialogs()
        runOnUiThread(ShowProgressRunnable(this))
        dispatchCapture(
            picture, spatialResult,
            VDEnums.VDCaptureType.VD_REVERSE_WITH_FLASH
        )
    }


    /**
     * Sends an obverse picture to the save thread. Once the obverse is complete and its reverse
     * follows on this screen, the camera restarts and onCameraReady starts the reverse search.
     */
    fun processObverse(picture: Picture, result: SpatialDetectionResult, captureType: VDEnums.VDCaptureType) {
        dispatchCapture(picture, result, captureType)
        // Example: an obverse taken without flash while obverse flash is enabled is not complete,
        // so the camera does not restart yet.
        val obverseComplete = !captureType.withoutFlash || !isObverseFlashEnabled()
        if (obverseComplete && !detectionController.showDocument && shouldCaptureReverse()) {
            restartCamera(CameraAction { })
        }
    }

    /**
     * The picture of the detected document passed its checks: the countdown stops and the state
     * decides what becomes of it.
     */
    fun onDetectionComplete(picture: Picture, result: SpatialDetectionResult, captureState: CaptureState) {
        DocumentCaptureController.stopCountDown(imageSaver)
        onPictureForState(picture, result, captureState)
    }

    /**
     * The manual shutter: the document counts as detected.
     */
    fun captureImage() {
        onReverseObverseDetected()
    }

    /**
     * The action runs later on obverseHandler's looper with true.
     */
    fun scheduleCapture(action: CameraAction) {
        obverseHandler.post { action.execute(true) }
    }

    /**
     * Stores the popup margin and a copy of the reference region for the bubble, creating the
     * popup if it does not exist yet.
     */
    fun preparePopup(margin: Int) {
        popupMargin = margin
        detectionArea = Rect(referenceRegion ?: Rect())
        if (progressDialogHelper == null) {
            progressDialogHelper = DocumentBubblePopup(activity, configuration)
        }
    }

    /**
     * Draws nothing unless drawRectangle was read as true.
     */
    fun updateDetectedRect(rect: Rect) {
        if (drawRectangle) {
            showReferenceRect(rect)
        }
    }

    // What the detection of each preview frame reports

    fun setFps(fps: Double) {
        lastFps = fps
    }

    /**
     * The analyzers are warm: the search of the current side starts.
     */
    fun notifyWarmupComplete() {
        if (getCaptureState() == CaptureState.CALCULATING_FPS) {
            setCaptureState(
                if (Document.isPassport(documents.first())) CaptureState.SEARCHING_PASSPORT_WITHOUT_FLASH
                else if (viewModel.documentFace === DocumentFace.OBVERSE) CaptureState.SEARCHING_OBVERSE_WITHOUT_FLASH
                else CaptureState.SEARCHING_REVERSE_WITHOUT_FLASH
            )
            onFps(lastFps)
        }
    }

    /**
     * Example: three positive calls give stableFrames 3, and a call with 0 resets it.
     */
    fun setProgress(progress: Int) {
        stableFrames = if (progress > 0) stableFrames + 1 else 0
        onBrightnessLevel(progress)
    }

    fun setProximity(proximity: VDConstantDefinition.TemplateProximity) {
        onTemplateProximity(proximity)
    }

    /**
     * The spots are drawn on the UI thread, and their short strings (a Rect from 1,2 to 3,4 gives
     * "[1,2][3,4]") are passed on as hint names, which showDocumentHints ignores before started.
     */
    fun setLightBlobs(lightBlobs: List<Rect>) {
        runOnUiThread { captureMessages.lightSpotsView.setSpots(lightBlobs) }
        showDocumentHints(ArrayList(lightBlobs.map { it.toShortString() }))
    }

    /**
     * Forwarded to onDocumentNames, which reads the state and updates the name on the UI thread.
     */
    fun setObjectData(names: List<String>) {
        onDocumentNames(names)
    }

    /**
     * Forwarded to onDocumentDetected, which ignores it before started.
     */
    fun setAnalysisType(analysisType: VDConstantDefinition.AnalysisType) {
        onDocumentDetected(analysisType)
    }
}
