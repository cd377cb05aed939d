/*
 * Runs a document capture session: it records the obverse and reverse images, with and without
 * flash and in full or cut form, in a shared DocumentClassificationViewModel. It then decides
 * whether to show a check fragment, move on to the reverse face, or broadcast the images and
 * finish. Lifecycle work and fragment events go through static companion functions that take the
 * activity, while CaptureEventReceiver passes fragment broadcasts into onImageCaptured and
 * onDocumentValidated. setUpView must run before resumeCapture or pauseCapture, because receiver
 * is lateinit. Results leave the activity as broadcasts: broadcastImageCapture sends each image
 * path, and finishSdk sends the success flag and then finishes the activity through a callback.
 */
package com.talbetro.vddocumentcapture

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.talbetro.vddocumentcapture.activities.LandscapeDocumentClassificationActivity
import com.talbetro.vddocumentcapture.activities.PortraitDocumentClassificationActivity
import com.talbetro.vddocumentcapture.document.DocumentFace
import com.talbetro.vddocumentcapture.model.DocumentClassificationViewModel
import com.talbetro.vddocumentcapture.other.VDEnums
import com.talbetro.vddocumentcapture.other.VDEnums.VDCaptureType
import com.zenratro.activity.DasActivity
import com.zenratro.config.Configuration
import com.zenratro.config.InvalidDisplayOrientationException
import com.zenratro.config.PropertyNameNotFoundException
import com.zenratro.display.DisplayOrientation
import com.zenratro.lib.entities.resources.Document
import com.zenratro.log.Log
import com.zenratro.logger.Logger
import com.zenratro.logger.VDLogger

/**
 * Handle document classification in order to correctly capture the obverse and reverse of a document
 */
abstract class DocumentCaptureActivity : BaseDocumentActivity() {

    companion object {
        val TAG = DocumentCaptureActivity::class.simpleName

        /**
         * Call the right activity for the document capture according to the orientation
         *
         * @param context Context
         * @param configuration Configuration
         */
        @JvmStatic
        fun startDocumentClassification(context: Context, configuration: Configuration, documents: List<String>) {
            // Both configuration errors are logged and end the session unsuccessfully, so a bad
            // orientation value starts no activity.
            try {
                // Every orientation except PORTRAIT selects the landscape activity.
                val screenOrientation = configuration.getDisplayOrientation("screenorientation")

                val activityClass = if (screenOrientation == DisplayOrientation.PORTRAIT) {
                    PortraitDocumentClassificationActivity::class.java
                } else {
                    LandscapeDocumentClassificationActivity::class.java
                }

                // Start activity
                val intent = Intent(context, activityClass)
                // The list is copied into an ArrayList because the extra requires one.
                // showCurrentFragment reads this same key back from the activity's intent.
                intent.putStringArrayListExtra(
                    "com.zenratro.documentCapture.documentClassificationActivity.imageCapture.documents", ArrayList(
                        documents
                    )
                )

                DasActivity.startActivity(context, intent, configuration)
            } catch (e: InvalidDisplayOrientationException) {
                // A bad orientation value or a missing setting starts no activity. The SDK is
                // ended unsuccessfully instead.
                Log.e(TAG, e)
                VDDocumentCapture.finishSdk(context, false)
            } catch (e: PropertyNameNotFoundException) {
                Log.e(TAG, e)
                VDDocumentCapture.finishSdk(context, false)
            }
        }

        /**
         * Setup the activity
         *
         * @param activity DocumentCaptureActivity
         */
        @JvmStatic
        fun setUpView(activity: DocumentCaptureActivity) {
            (activity.viewModel as DocumentClassificationViewModel).setScreenOrientation(activity.requestedOrientation)
            // This value becomes the default that CaptureEventReceiver forwards when a
            // time-without-capture event has no seconds extra.
            activity.secondsWithoutCapture = activity.configuration.getInteger("secondsWithoutPicture")
            // The layout supplies the vd_document_document_fragment container. The capture and
            // check fragments are swapped in and out of it.
            activity.setContentView(R.layout.activity_document)

            // Custom BroadcastReceiver
            activity.receiver = CaptureEventReceiver(activity)
        }

        /**
         * Activity resuming
         *
         * @param activity DocumentCaptureActivity
         */
        @JvmStatic
        fun resumeCapture(activity: DocumentCaptureActivity) {
            VDLogger.log(Logger.Tag.ON_RESUME, "capture onResume")

            // Screen keep-on and NFC popup suppression apply only between resume and pause.
            // pauseCapture turns keep-on off again.
            activity.keepScreenAutoOn()
            activity.inhibitNfcPopup()

            // Register events receiver
            activity.registerBroadcastReceiver(activity.receiver, CaptureReceiverFilters.actions)

            // The receiver is registered first, so it is already in place when the shown fragment
            // starts broadcasting.
            activity.showCurrentFragment()
        }

        /**
         * Activity pausing
         *
         * @param activity DocumentCaptureActivity
         */
        @JvmStatic
        fun pauseCapture(activity: DocumentCaptureActivity) {
            // Unregister events receiver
            activity.unregisterBroadcastReceiver(activity.receiver)

            // Events broadcast while the activity is paused do not reach this receiver.
            activity.keepScreenAutoOff()
            VDLogger.log(Logger.Tag.ON_PAUSE, "capture onPause")
        }

        /**
         * Image capture
         *
         * @param activity DocumentCaptureActivity
         * @param path Path of the image captured
         * @param type Document capture type
         * @param documents Document codes
         * @param blurry Whether the image is blurry or not
         * @param hasBrights Whether the image has bright spots or not
         * @param cut Whether the image has the document cut or not
         */
        fun onImageCaptured(
            activity: DocumentCaptureActivity,
            path: String,
            type: VDCaptureType,
            documents: ArrayList<String>,
            blurry: Boolean,
            hasBrights: Boolean,
            cut: Boolean
        ) {
            (activity.viewModel as DocumentClassificationViewModel).blurry = blurry
            (activity.viewModel as DocumentClassificationViewModel).hasBrights = hasBrights
            (activity.viewModel as DocumentClassificationViewModel).documents = documents
            (activity.viewModel as DocumentClassificationViewModel).captureType = type

            // Each path goes into one of eight view model fields, chosen by face, flash and cut.
            // Only full (uncut) images taken without flash become checkImagePath. Every obverse
            // type without flash is stored as VD_OBVERSE_WITHOUT_FLASH, one of the values
            // onDocumentValidated branches on. A type that is neither obverse nor reverse stores
            // no path.
            when {
                type.isObverse -> {
                    when {
                        type.withoutFlash -> {
                            (activity.viewModel as DocumentClassificationViewModel).captureType =
                                VDCaptureType.VD_OBVERSE_WITHOUT_FLASH

                            if (cut) {
                                (activity.viewModel as DocumentClassificationViewModel).cutObversePath = path
                            } else {
                                (activity.viewModel as DocumentClassificationViewModel).obversePath = path
                                (activity.viewModel as DocumentClassificationViewModel).checkImagePath = path
                            }
                        }

                        else -> {
                            if (cut) {
                                (activity.viewModel as DocumentClassificationViewModel).cutObverseFlashPath = path
                            } else {
                                (activity.viewModel as DocumentClassificationViewModel).obverseFlashPath = path
                            }
                        }
                    }
                }

                type.isReverse -> {
                    when {
                        type.withoutFlash -> {
                            if (cut) {
                                (activity.viewModel as DocumentClassificationViewModel).cutReversePath = path
                            } else {
                                (activity.viewModel as DocumentClassificationViewModel).reversePath = path
                                (activity.viewModel as DocumentClassificationViewModel).checkImagePath = path
                            }
                        }

                        else -> {
                            if (cut) {
                                (activity.viewModel as DocumentClassificationViewModel).cutReverseFlashPath = path
                            } else {
                                (activity.viewModel as DocumentClassificationViewModel).reverseFlashPath = path
                            }
                        }
                    }
                }
            }

            // If showdocument is set, the user checks the image and onDocumentValidated sends it
            // later. Otherwise images are broadcast here as they arrive.
            if (activity.configuration.getBoolean("showdocument")) {
                // checkImagePath keeps its earlier value, so a flash capture that follows a
                // non-flash one still finds a path to show.
                if (!((activity.viewModel as DocumentClassificationViewModel).checkImagePath.isNullOrEmpty())) {
                    // Example: a non-passport obverse without flash, with obverse flash configured
                    // and a device flash present. withObverseFlash is true, so no check is shown
                    // and the flash capture comes next.
                    val withObverseFlash = type.withoutFlash && type.isObverse && activity.hasObverseFlash()
                    val withReverseFlash = type.withoutFlash && type.isReverse && activity.hasReverseFlash()

                    if (type.isPassport || (!withObverseFlash && !withReverseFlash)) {
                        if (activity.configuration.getBoolean("showdocument")) {
                            // Show document check
                            (activity.viewModel as DocumentClassificationViewModel).currentAction =
                                DocumentCheckFragment::class.java

                            // The fragment is started only if the container does not already hold
                            // a check fragment, so it is not recreated.
                            if (activity.supportFragmentManager.findFragmentById(R.id.vd_document_document_fragment) !is DocumentCheckFragment) {
                                activity.startFragment(R.id.vd_document_document_fragment, DocumentCheckFragment())
                            }
                        }
                    }
                }
            } else {
                // Document check disabled: the images are sent directly
                val documents = (activity.viewModel as DocumentClassificationViewModel).documents
                // The receiver turns a missing documents extra into an empty list, so a capture
                // without document codes throws here.
                if (documents.isNullOrEmpty()) {
                    throw IllegalArgumentException("Documents should not be null or empty")
                }

                when {
                    // Obverse
                    type.isObverse -> {
                        // For a non-passport obverse with flash, both the non-flash and the flash
                        // obverse images are sent, and then the face moves to reverse.
                        if (!type.isPassport && !type.withoutFlash) {
                            activity.sendObverseImages(documents)

                            (activity.viewModel as DocumentClassificationViewModel).cutObverseFlashPath?.let {
                                if (it.isNotEmpty()) {
                                    activity.broadcastImageCapture(
                                        it,
                                        VDEnums.VDCaptureType.VD_OBVERSE_WITH_FLASH,
                                        documents,
                                        true
                                    )
                                }
                            }

                            (activity.viewModel as DocumentClassificationViewModel).obverseFlashPath?.let {
                                if (it.isNotEmpty()) {
                                    activity.broadcastImageCapture(
                                        it,
                                        VDEnums.VDCaptureType.VD_OBVERSE_WITH_FLASH,
                                        documents,
                                        false
                                    )
                                }
                            }
                        } else if (type.isPassport || !activity.hasObverseFlash()) {
                            // A passport, or an obverse without flash when no obverse flash is
                            // available, sends only the non-flash images and returns with
                            // documentFace unchanged. A non-passport obverse without flash that
                            // has obverse flash sends nothing and only changes the face below.
                            activity.sendObverseImages(documents)
                            return
                        }

                        (activity.viewModel as DocumentClassificationViewModel).documentFace = DocumentFace.REVERSE
                    }

                    // Reverse
                    type.isReverse -> {
                        // A reverse without flash sends its images only when no reverse flash
                        // capture follows. A reverse with flash sends both the non-flash and the
                        // flash reverse images.
                        when {
                            type.withoutFlash -> {
                                if (!activity.hasReverseFlash()) {
                                    activity.sendReverseImages(documents)
                                }
                            }

                            else -> {
                                activity.sendReverseImages(documents)

                                (activity.viewModel as DocumentClassificationViewModel).cutReverseFlashPath?.let {
                                    if (it.isNotEmpty()) {
                                        activity.broadcastImageCapture(
                                            it,
                                            VDEnums.VDCaptureType.VD_REVERSE_WITH_FLASH,
                                            documents,
                                            true
                                        )
                                    }
                                }

                                (activity.viewModel as DocumentClassificationViewModel).reverseFlashPath?.let {
                                    if (it.isNotEmpty()) {
                                        activity.broadcastImageCapture(
                                            it,
                                            VDEnums.VDCaptureType.VD_REVERSE_WITH_FLASH,
                                            documents,
                                            false
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Finish sdk
         *
         * @param activity DocumentCaptureActivity
         */
        fun finishFromSdk(activity: DocumentCaptureActivity) = activity.finish()
    }

    /**
     * setUpView assigns this. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var receiver: CaptureEventReceiver

    /**
     * Stays 0 until setUpView reads it from the configuration.
     */
    var secondsWithoutCapture = 0

    /**
     * The listener is added during construction, before any lifecycle callback of the activity
     * runs.
     */
    init {
        /**
         * Declare LifeCycle listener
         */
        addActivityLifecycleListener(CaptureActivityLifecycleListener(this))
    }

    /**
     * Pressing back always ends the session unsuccessfully. If the capture fragment is the current
     * one, its restartProcess flag is set to false first.
     */
    final override fun onBackPressed() {
        // Keep the capture fragment from restarting the process
        if ((viewModel as DocumentClassificationViewModel).currentAction == DocumentCaptureFragment::class.java) {
            // The as? cast means that a fragment of another type in the container is left
            // untouched.
            val fragment = supportFragmentManager.findFragmentById(R.id.vd_document_document_fragment)
            (fragment as? DocumentCaptureFragment)?.restartProcess?.set(false)
        }

        VDLogger.log(Logger.Tag.CLOSE, "ON_BACK_PRESSED")

        finishSdk(false)
    }

    /**
     * Show current fragment
     */
    fun showCurrentFragment() {
        // If the check is the current action but showdocument is off, this branch starts no
        // fragment at all.
        if ((viewModel as DocumentClassificationViewModel).currentAction == DocumentCheckFragment::class.java) {
            if (configuration.getBoolean("showdocument")) {
                // Show document check
                (viewModel as DocumentClassificationViewModel).currentAction = DocumentCheckFragment::class.java
                if (supportFragmentManager.findFragmentById(R.id.vd_document_document_fragment) !is DocumentCheckFragment) {
                    startFragment(R.id.vd_document_document_fragment, DocumentCheckFragment())
                }
            }
        } else {
            (viewModel as DocumentClassificationViewModel).currentAction = DocumentCaptureFragment::class.java
            // The document codes are reloaded from the launch intent only when a new capture
            // fragment is started. This replaces whatever list the view model held.
            if (supportFragmentManager.findFragmentById(R.id.vd_document_document_fragment) !is DocumentCaptureFragment) {
                (viewModel as DocumentClassificationViewModel).documents = intent.getStringArrayListExtra(
                    "com.zenratro.documentCapture.documentClassificationActivity.imageCapture.documents"
                )
                startFragment(R.id.vd_document_document_fragment, DocumentCaptureFragment())
            }
        }
    }

    /**
     * Both the configuration flag and the device's camera flash feature are required. A device
     * without flash gives false even when the flag is set.
     */
    fun hasReverseFlash(): Boolean {
        return configuration.getBoolean("reverseflash") &&
            packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
    }

    fun hasObverseFlash(): Boolean {
        return configuration.getBoolean("obverseflash") &&
            packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
    }

    /**
     * Broadcasts the cut reverse image and then the full one. A path that is null or empty is
     * skipped, and the cut flag in each broadcast tells the two apart.
     */
    fun sendReverseImages(documents: List<String>) {
        (viewModel as DocumentClassificationViewModel).cutReversePath?.let {
            if (it.isNotEmpty()) {
                broadcastImageCapture(
                    it,
                    VDEnums.VDCaptureType.VD_REVERSE_WITHOUT_FLASH,
                    documents,
                    true
                )
            }
        }

        (viewModel as DocumentClassificationViewModel).reversePath?.let {
            if (it.isNotEmpty()) {
                broadcastImageCapture(
                    it,
                    VDEnums.VDCaptureType.VD_REVERSE_WITHOUT_FLASH,
                    documents,
                    false
                )
            }
        }
    }

    /**
     * Called from [CaptureEventReceiver]
     *
     * @param validated If validated, the capture is finished
     */
    fun onDocumentValidated(validated: Boolean) {
        // captureType was set by onImageCaptured, with obverse types without flash normalised. It
        // decides which images are sent.
        val type = (viewModel as DocumentClassificationViewModel).captureType

        // On rejection, the face is taken from the stored type, the capture fragment is restarted
        // and nothing is sent.
        if (validated) {
            VDLogger.log(Logger.Tag.CONTINUE, "continue with type: $type")
        } else {
            // Repeat capture, restart the capture fragment
            VDLogger.log(Logger.Tag.REPEAT, "repeat")
            (viewModel as DocumentClassificationViewModel).documentFace =
                if (type.isObverse) DocumentFace.OBVERSE else DocumentFace.REVERSE
            (viewModel as DocumentClassificationViewModel).currentAction = DocumentCaptureFragment::class.java
            showCurrentFragment()

            return
        }

        val documents = (viewModel as DocumentClassificationViewModel).documents
        if (documents.isNullOrEmpty()) {
            throw IllegalArgumentException("Documents should not be null or empty")
        }
        // Only the first document code decides whether the document is treated as a passport.
        val currentDocumentCode = documents[0]
        val isPassport = Document.isPassport(currentDocumentCode)

        // Example: a non-passport document with reverse capture enabled and obverse flash
        // available. Validating VD_OBVERSE_WITHOUT_FLASH sends the obverse images, but it neither
        // finishes nor switches faces, because the flash obverse capture comes next. Types not
        // listed here return without doing anything.
        when (type) {
            VDCaptureType.VD_REVERSE_WITH_FLASH -> {
                sendReverseImages(documents)

                (viewModel as DocumentClassificationViewModel).cutReverseFlashPath?.let {
                    if (it.isNotEmpty()) {
                        broadcastImageCapture(
                            it,
                            VDEnums.VDCaptureType.VD_REVERSE_WITH_FLASH,
                            documents,
                            true
                        )
                    }
                }

                (viewModel as DocumentClassificationViewModel).reverseFlashPath?.let {
                    if (it.isNotEmpty()) {
                        broadcastImageCapture(
                            it,
                            VDEnums.VDCaptureType.VD_REVERSE_WITH_FLASH,
                            documents,
                            false
                        )
                    }
                }

                // After the reverse flash images, the session always ends successfully.
                finishSdk(true)
            }

            VDCaptureType.VD_REVERSE_WITHOUT_FLASH -> {
                // If reverse flash is available, nothing is sent yet and the session continues
                // toward the reverse flash capture.
                if (!hasReverseFlash()) {
                    sendReverseImages(documents)
                    finishSdk(true)
                }
            }

            VDCaptureType.VD_OBVERSE_WITH_FLASH -> {
                sendObverseImages(documents)

                (viewModel as DocumentClassificationViewModel).cutObverseFlashPath?.let {
                    if (it.isNotEmpty()) {
                        broadcastImageCapture(it, VDCaptureType.VD_OBVERSE_WITH_FLASH, documents, true)
                    }
                }

                (viewModel as DocumentClassificationViewModel).obverseFlashPath?.let {
                    if (it.isNotEmpty()) {
                        broadcastImageCapture(it, VDCaptureType.VD_OBVERSE_WITH_FLASH, documents, false)
                    }
                }

                // Passports, and documents that need no reverse, end here. Otherwise the capture
                // fragment restarts for the reverse face.
                if (!isPassport && (viewModel as DocumentClassificationViewModel).shouldCaptureReverse) {
                    (viewModel as DocumentClassificationViewModel).documentFace = DocumentFace.REVERSE
                    (viewModel as DocumentClassificationViewModel).currentAction = DocumentCaptureFragment::class.java
                    showCurrentFragment()
                } else {
                    finishSdk(true)
                }
            }

            VDCaptureType.VD_OBVERSE_WITHOUT_FLASH -> {
                sendObverseImages(documents)

                // If we don't have to capture the reverse we have to finish the sdk
                if (isPassport || !(viewModel as DocumentClassificationViewModel).shouldCaptureReverse) {
                    finishSdk(true)
                } else if (!hasObverseFlash()) {
                    /**
                     * We have to capture the reverse and no obverse flash capture follows,
                     * so we have to start the capture fragment to capture the reverse
                     */
                    (viewModel as DocumentClassificationViewModel).documentFace = DocumentFace.REVERSE
                    (viewModel as DocumentClassificationViewModel).currentAction = DocumentCaptureFragment::class.java
                    showCurrentFragment()
                }
            }

            else -> return
        }
    }

    /**
     * Send obverse images
     *
     * @param documents List of document codes
     */
    fun sendObverseImages(documents: List<String>) {
        (viewModel as DocumentClassificationViewModel).cutObversePath?.let {
            if (it.isNotEmpty()) {
                broadcastImageCapture(
                    it,
                    VDEnums.VDCaptureType.VD_OBVERSE_WITHOUT_FLASH,
                    documents,
                    true
                )
            }
        }

        (viewModel as DocumentClassificationViewModel).obversePath?.let {
            if (it.isNotEmpty()) {
                broadcastImageCapture(
                    it,
                    VDEnums.VDCaptureType.VD_OBVERSE_WITHOUT_FLASH,
                    documents,
                    false
                )
            }
        }
    }

    /**
     * Broadcast captured image data
     *
     * @param path Image path
     * @param type Capture type
     * @param documents Documents
     * @param cut Image with the document cut
     */
    fun broadcastImageCapture(path: String, type: VDCaptureType, documents: List<String>, cut: Boolean) {
        // Each image is sent in its own broadcast. The extras carry the path, the capture type, a
        // copy of the document codes as an ArrayList, and the cut flag.
        val intent = Intent("com.zenratro.documentCapture.documentClassificationActivity.imageCapture")
        intent.putExtra("com.zenratro.documentCapture.documentClassificationActivity.imageCapture", path)
        intent.putExtra("com.zenratro.documentCapture.documentClassificationActivity.imageCapture.type", type)
        intent.putStringArrayListExtra(
            "com.zenratro.documentCapture.documentClassificationActivity.imageCapture.documents",
            ArrayList(documents)
        )
        intent.putExtra("com.zenratro.documentCapture.documentClassificationActivity.imageCapture.cut", cut)
        broadcastIntent(intent)
    }

    /**
     * Finish sdk broadcasting it
     *
     * @param success SDK result
     */
    fun finishSdk(success: Boolean) {
        val finishIntent = Intent("com.zenratro.documentCapture.documentClassificationActivity.finishSdk")
        finishIntent.putExtra("com.zenratro.documentCapture.documentClassificationActivity.finishSdk", success)
        // The success flag is broadcast first. The Runnable passed with it then finishes this
        // activity through finishFromSdk.
        broadcastIntent(finishIntent, Runnable { finishFromSdk(this) })
    }
}
