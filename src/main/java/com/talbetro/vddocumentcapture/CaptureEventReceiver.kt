/*
 * Turns broadcast actions sent during document capture into calls on the DocumentCaptureActivity
 * it was built with. Each recognised action reads its extras, falling back to defaults when they
 * are missing, and then does one of these: finishes the activity, hands image data to
 * onImageCaptured, reports a validation result, ends the SDK, or re-broadcasts a
 * time-without-capture event under the classification activity's action name. setUpView creates
 * the receiver, resumeCapture registers it and pauseCapture unregisters it.
 */
package com.talbetro.vddocumentcapture

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.talbetro.vddocumentcapture.other.VDEnums.VDCaptureType

/**
 * Document capture events BroadcastReceiver
 *
 * @property activity DocumentCaptureActivity
 */
class CaptureEventReceiver(
    val activity: DocumentCaptureActivity
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // The when has no else branch, so any action not listed here is ignored.
        when (intent.action) {
            // Stop SDK
            "com.zenratro.documentCapture.stopSdk" -> activity.finish()

            // Image captured
            "com.zenratro.documentCapture.documentFragment.imageCaptured" -> {
                // A missing path becomes an empty string, and a missing document list becomes an
                // empty list.
                val path = intent.getStringExtra("com.zenratro.documentCapture.documentFragment.imageCaptured.path") ?: ""
                // This is a hard cast, so a missing type extra throws here. The
                // time-without-capture branch below uses as? instead.
                val type = intent.getSerializableExtra(
                    "com.zenratro.documentCapture.documentFragment.imageCaptured.type"
                ) as VDCaptureType
                val documents =
                    intent.getStringArrayListExtra("com.zenratro.documentCapture.documentFragment.imageCaptured.documents")
                        ?: arrayListOf()
                val blurry = intent.getBooleanExtra("com.zenratro.documentCapture.documentFragment.imageCaptured.blurry", false)
                val hasBrights = intent.getBooleanExtra("com.zenratro.documentCapture.documentFragment.imageCaptured.hasBrights", false)
                val cut = intent.getBooleanExtra("com.zenratro.documentCapture.documentFragment.imageCaptured.cut", false)

                DocumentCaptureActivity.onImageCaptured(activity, path, type, documents, blurry, hasBrights, cut)
            }

            // Document validation
            "com.zenratro.documentCapture.checkDocument.documentValidated" -> {
                // A missing extra defaults to true, so the document is treated as validated.
                val validated = intent.getBooleanExtra("com.zenratro.documentCapture.checkDocument.documentValidated", true)
                activity.onDocumentValidated(validated)
            }

            // Camera failure
            "com.zenratro.documentCapture.documentFragment.cameraFailure" -> activity.finishSdk(false)

            // Time without capture
            "com.zenratro.documentCapture.documentFragment.timeWithoutCapture" -> {
                // If the seconds extra is missing, the value the activity read from the
                // secondsWithoutPicture setting is used.
                val seconds = intent.getIntExtra(
                    "com.zenratro.documentCapture.documentFragment.timeWithoutCapture.seconds", activity.secondsWithoutCapture
                )
                var type = intent.getSerializableExtra(
                    "com.zenratro.documentCapture.documentFragment.timeWithoutCapture.type"
                ) as? VDCaptureType
                // The passport obverse type without flash is reported as the plain obverse type
                // without flash. Any other type, including null, passes through unchanged.
                type = if (type == VDCaptureType.VD_OBVERSE_PASSPORT_WITHOUT_FLASH) {
                    VDCaptureType.VD_OBVERSE_WITHOUT_FLASH
                } else {
                    type
                }
                val finishIntent = Intent("com.zenratro.documentCapture.documentClassificationActivity.timeWithoutCapture")
                finishIntent.putExtra("com.zenratro.documentCapture.documentClassificationActivity.timeWithoutCapture.seconds", seconds)
                finishIntent.putExtra("com.zenratro.documentCapture.documentClassificationActivity.timeWithoutCapture.type", type)
                activity.broadcastIntent(finishIntent)
            }

            // Close from the event finishFragment and take the broadcast as finishSDK
            "com.zenratro.documentCapture.documentFragment.finishFragment" -> {
                // The boolean extra becomes the SDK success result and defaults to false.
                activity.finishSdk(intent.getBooleanExtra("com.zenratro.documentCapture.documentFragment.finishFragment", false))
            }
        }
    }
}
