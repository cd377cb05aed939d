/*
 * Follows one head-movement challenge across camera frames, using the head Euler angles that ML
 * Kit reports for each detected face. Each checkFaceAction call sorts the pose into a FacePosition
 * and measures progress toward the current target. It also refreshes the direction arrows on the
 * UI thread and moves two frame counters whose thresholds decide the returned status. Between
 * calls the instance keeps its phase (first reach the side, then return to center), its counters
 * and its start and end times, so it is called once per frame for one challenge and
 * resetParameters must run before it is reused. Help text and animation follow the direction and
 * phase, and a parcel carries only name, type and parameters.
 */
package com.talbetro.vdphotoselfiecapture.api.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import com.talbetro.vdphotoselfiecapture.ActionCreator
import com.talbetro.vdphotoselfiecapture.FacePosition
import com.talbetro.vdphotoselfiecapture.R
import com.google.gson.annotations.SerializedName
import com.google.mlkit.vision.face.Face
import com.zenratro.config.Configuration
import com.zenratro.config.PropertyNameNotFoundException
import com.zenratro.fragment.DasFragment
import com.zenratro.log.Log
import com.zenratro.logger.VDLogger
import java.util.Date
import kotlin.math.abs

/**
 * Instances are stateful: checkFaceAction changes the phase, the counters and the times, so two
 * challenges sharing one instance would mix their progress.
 */
class Action(
    var name: String,
    @SerializedName("class") var type: String,
    var parameters: Parameters
) : Parcelable {

    object TYPE {
        const val MOVE_HEAD_AND_BACK = "move-head-and-back"
    }

    /**
     * The phase starts at REACHING_POSITION and, once the target side has been held, moves to the
     * RETURNING_* value for that side until the action ends.
     */
    enum class ActionStatus {
        REACHING_POSITION,
        RETURNING_TO_CENTER_HORIZONTAL_LEFT,
        RETURNING_TO_CENTER_HORIZONTAL_RIGHT,
        RETURNING_TO_CENTER_VERTICAL_TOP,
        RETURNING_TO_CENTER_VERTICAL_BOTTOM
    }

    /**
     * Length of the window counted from webVTTStartTime; for example, with 10 and a start of 1000
     * ms, any check after 11000 ms returns TIMEOUT.
     */
    var timeoutSeconds: Int = 0
    var webVTTStartTime: Long = 0
    var webVTTEndTime: Long = 0
    var challengeStartDetectionTime: Long = 0
    /**
     * Rises by one on each frame that isErrorMovement flags and falls by one on other frames,
     * never below 0, so a few good frames do not wipe out a run of bad ones.
     */
    private var actionInvalidationIndex: Int = 0
    /**
     * Same up-and-down counting for frames that reach the target, so it tracks a net count of
     * frames rather than a strictly consecutive run.
     */
    private var actionValidationIndex: Int = 0
    private var actionStatus: ActionStatus = ActionStatus.REACHING_POSITION

    /**
     * Defaults counted in frames; setValidationActionThresholdFromCameraFPS replaces both.
     */
    var validationActionThreshold = 3
    var invalidationActionThreshold = 10

    companion object {
        private const val TAG = "Action"

        @JvmField
        val CREATOR: Parcelable.Creator<Action?> = ActionCreator()
    }

    /**
     * Sets which positions are tolerated in each phase: the dead zone, the phase's own resting
     * position and the target. For example, a head turned up while the target is CENTER_LEFT
     * counts as an error. While returning, the target is CENTER_CENTER and the side being left is
     * still tolerated.
     */
    private fun isErrorMovement(currentPosition: FacePosition, targetPosition: FacePosition, actionStatus: ActionStatus): Boolean =
        when (actionStatus) {
            ActionStatus.REACHING_POSITION -> currentPosition != FacePosition.DEAD_ZONE &&
                    currentPosition != FacePosition.CENTER_CENTER &&
                    currentPosition != targetPosition
            ActionStatus.RETURNING_TO_CENTER_VERTICAL_TOP -> currentPosition != FacePosition.DEAD_ZONE &&
                    currentPosition != FacePosition.TOP_CENTER &&
                    currentPosition != targetPosition
            ActionStatus.RETURNING_TO_CENTER_VERTICAL_BOTTOM -> currentPosition != FacePosition.DEAD_ZONE &&
                    currentPosition != FacePosition.BOTTOM_CENTER &&
                    currentPosition != targetPosition
            ActionStatus.RETURNING_TO_CENTER_HORIZONTAL_LEFT -> currentPosition != FacePosition.DEAD_ZONE &&
                    currentPosition != FacePosition.CENTER_LEFT &&
                    currentPosition != targetPosition
            ActionStatus.RETURNING_TO_CENTER_HORIZONTAL_RIGHT -> currentPosition != FacePosition.DEAD_ZONE &&
                    currentPosition != FacePosition.CENTER_RIGHT &&
                    currentPosition != targetPosition
        }

    fun checkFaceAction(
        fragment: DasFragment<*, *>,
        face: Face,
        progressBarLeft: ImageView?,
        progressBarRight: ImageView?,
        progressBarTop: ImageView?,
        progressBarBottom: ImageView?
    ): AccomplishStatus {
        // Wall-clock time in epoch milliseconds; it drives the timeout and the end-time stamp.
        val now: Long = Date().time

        var targetPosition: FacePosition

        var currentPosition: FacePosition

        var currentMoveValue: Float
        val moveValueLowerBound: Float
        val moveValueTargetBound: Float

        // Chosen from the direction parameter only, so the same view serves both phases and is
        // flipped at the phase change instead of being swapped for another.
        val progressArrow = getCurrentProgressArrow(progressBarLeft, progressBarRight, progressBarTop, progressBarBottom)

        // Only the arrow for the configured direction stays visible, and only while reaching. The
        // lambda reads actionStatus when the UI thread runs it, not at the time of the call.
        fragment.runOnUiThread {
            progressBarLeft?.visibility =
                if (progressArrow?.id == progressBarLeft?.id && this@Action.actionStatus == ActionStatus.REACHING_POSITION)
                    View.VISIBLE
                else View.GONE

            progressBarRight?.visibility =
                if (progressArrow?.id == progressBarRight?.id && this@Action.actionStatus == ActionStatus.REACHING_POSITION)
                    View.VISIBLE
                else View.GONE

            progressBarTop?.visibility =
                if (progressArrow?.id == progressBarTop?.id && this@Action.actionStatus == ActionStatus.REACHING_POSITION)
                    View.VISIBLE
                else View.GONE

            progressBarBottom?.visibility =
                if (progressArrow?.id == progressBarBottom?.id && this@Action.actionStatus == ActionStatus.REACHING_POSITION)
                    View.VISIBLE
                else View.GONE
        }

        // The first check after construction or reset starts the timeout window.
        if (webVTTStartTime == 0L) webVTTStartTime = now
        if (webVTTStartTime + timeoutSeconds * 1000 < now) return AccomplishStatus.TIMEOUT

        // In a return phase the goal is always the center; otherwise the direction parameter picks
        // the side, and an unknown type or direction gives ERROR_UNKNOWN.
        targetPosition =
            if (actionStatus == ActionStatus.RETURNING_TO_CENTER_HORIZONTAL_LEFT ||
                actionStatus == ActionStatus.RETURNING_TO_CENTER_HORIZONTAL_RIGHT ||
                actionStatus == ActionStatus.RETURNING_TO_CENTER_VERTICAL_BOTTOM ||
                actionStatus == ActionStatus.RETURNING_TO_CENTER_VERTICAL_TOP
            ) FacePosition.CENTER_CENTER
            else {
                if (type.equals(TYPE.MOVE_HEAD_AND_BACK, ignoreCase = true)) {
                    when (parameters.direction) {
                        "top" -> FacePosition.TOP_CENTER
                        "bottom" -> FacePosition.BOTTOM_CENTER
                        "left" -> FacePosition.CENTER_LEFT
                        "right" -> FacePosition.CENTER_RIGHT
                        else -> FacePosition.ERROR_UNKNOWN
                    }
                } else {
                    FacePosition.ERROR_UNKNOWN
                }
            }

        // In ML Kit, X is pitch (up and down) and Y is yaw (left and right); here a positive yaw
        // maps to CENTER_LEFT and a positive pitch to TOP_CENTER.
        val tiltAngleX = face.headEulerAngleX
        val tiltAngleY = face.headEulerAngleY

        // Yaw is checked before pitch; angles between the dead-zone and the full-turn limits count as DEAD_ZONE.
        currentPosition =
            if (tiltAngleY > 25.0f)
                // Example: yaw 20 and pitch 20 give DEAD_ZONE from the yaw test, and the pitch is
                // never examined.
                FacePosition.CENTER_LEFT
            else if (tiltAngleY > 15.000001f)
                FacePosition.DEAD_ZONE
            else if (tiltAngleY < -25.0f)
                FacePosition.CENTER_RIGHT
            else if (tiltAngleY < -15.000001f)
                FacePosition.DEAD_ZONE
            else if (tiltAngleX > 13.0f)
                FacePosition.TOP_CENTER
            else if (tiltAngleX > 7.8f)
                FacePosition.DEAD_ZONE
            else if (tiltAngleX < -13.0f)
                FacePosition.BOTTOM_CENTER
            else if (tiltAngleX < -7.8f)
                FacePosition.DEAD_ZONE
            else FacePosition.CENTER_CENTER


        // Each case sets where progress counts as 0% and where it counts as 100%, along the one
        // angle that matters for the phase.
        when (actionStatus) {
            ActionStatus.REACHING_POSITION -> when (targetPosition) {
                FacePosition.CENTER_LEFT -> {
                    // The clamp stops a turn in the wrong direction from giving negative progress,
                    // so a yaw of -10 counts as 0%.
                    currentMoveValue = Math.max(tiltAngleY, 0.0f)
                    moveValueLowerBound = 0.0f
                    moveValueTargetBound = 25.0f
                }
                FacePosition.CENTER_RIGHT -> {
                    currentMoveValue = Math.min(tiltAngleY, 0.0f)
                    moveValueLowerBound = 0.0f
                    moveValueTargetBound = -25.0f
                }
                FacePosition.TOP_CENTER -> {
                    currentMoveValue = Math.max(tiltAngleX, 0.0f)
                    moveValueLowerBound = 0.0f
                    moveValueTargetBound = 13.0f
                }
                FacePosition.BOTTOM_CENTER -> {
                    currentMoveValue = Math.min(tiltAngleX, 0.0f)
                    moveValueLowerBound = 0.0f
                    moveValueTargetBound = -13.0f
                }
                else -> {
                    currentMoveValue = 0f
                    moveValueLowerBound = 0f
                    moveValueTargetBound = 0f
                }
            }
            // Progress runs from the full-turn limit (0%) back to the edge of the dead zone
            // (100%). The clamp makes a head turned past 25 degrees read 0% rather than a negative
            // value.
            ActionStatus.RETURNING_TO_CENTER_HORIZONTAL_LEFT -> {
                currentMoveValue = Math.min(tiltAngleY, 25.0f)
                moveValueLowerBound = 25.0f
                moveValueTargetBound = 15.000001f
            }
            ActionStatus.RETURNING_TO_CENTER_HORIZONTAL_RIGHT -> {
                currentMoveValue = Math.max(tiltAngleY, -25.0f)
                moveValueLowerBound = -25.0f
                moveValueTargetBound = -15.000001f
            }
            ActionStatus.RETURNING_TO_CENTER_VERTICAL_TOP -> {
                currentMoveValue = Math.min(tiltAngleX, 13.0f)
                moveValueLowerBound = 13.0f
                moveValueTargetBound = 7.8f
            }
            ActionStatus.RETURNING_TO_CENTER_VERTICAL_BOTTOM -> {
                currentMoveValue = Math.max(tiltAngleX, -13.0f)
                moveValueLowerBound = -13.0f
                moveValueTargetBound = -7.8f
            }
            else -> {
                currentMoveValue = 0f
                moveValueLowerBound = 0f
                moveValueTargetBound = 0f
            }
        }

        // Examples: reaching left with a yaw of 12.5 gives 12.5/25*100 = 50. Returning from the
        // left with a yaw of 20 gives (20-25)/(15.000001-25)*100, about 50. With the 0/0/0
        // fallback the result is NaN, and Kotlin's toInt turns NaN into 0.
        val currentMovementAchievement = (abs((currentMoveValue - moveValueLowerBound) / (moveValueTargetBound - moveValueLowerBound) * 100)).toInt()

        updateProgressBarProgress(fragment, progressArrow, currentMovementAchievement)

        // A frame counts as good only at full progress while in the target position or the dead
        // zone. In a return phase the target is CENTER_CENTER, so the head must be back inside the
        // dead-zone edges.
        if ((currentPosition == targetPosition || currentPosition == FacePosition.DEAD_ZONE) && currentMovementAchievement >= 100) {
            actionValidationIndex++
        } else if (actionValidationIndex > 0) {
            actionValidationIndex--
        }
        if (isErrorMovement(currentPosition, targetPosition, actionStatus))
            actionInvalidationIndex++
        else if (actionInvalidationIndex > 0)
            actionInvalidationIndex--

        if (actionValidationIndex >= validationActionThreshold && actionStatus == ActionStatus.REACHING_POSITION &&
            type.equals(TYPE.MOVE_HEAD_AND_BACK, ignoreCase = true)
        ) {
            // Both counters restart so that the return phase is counted from zero. The target side
            // picks the return phase, and any other target falls through to VERTICAL_BOTTOM.
            actionValidationIndex = 0
            actionInvalidationIndex = 0
            actionStatus = when (targetPosition) {
                FacePosition.CENTER_LEFT -> ActionStatus.RETURNING_TO_CENTER_HORIZONTAL_LEFT
                FacePosition.CENTER_RIGHT -> ActionStatus.RETURNING_TO_CENTER_HORIZONTAL_RIGHT
                FacePosition.TOP_CENTER -> ActionStatus.RETURNING_TO_CENTER_VERTICAL_TOP
                else -> ActionStatus.RETURNING_TO_CENTER_VERTICAL_BOTTOM
            }
            // The arrow shows empty progress for the return phase.
            updateProgressBarProgress(fragment, progressArrow, 0)
            // The arrow is turned half a circle so it points back toward center, for example from
            // 90 to 270 degrees.
            progressArrow?.let { it.rotation = (it.rotation + 180) % 360 }

            // This early return skips the status check below, so the frame that changes phase
            // never reports ACCOMPLISHED or WRONG_MOVEMENT.
            return AccomplishStatus.RETURNING_TO_CENTER
        } else {
            // Used only for the log line; the center and the dead zone log as an empty string.
            val orientation = when (currentPosition) {
                FacePosition.TOP_CENTER -> "top"
                FacePosition.BOTTOM_CENTER -> "bottom"
                FacePosition.CENTER_LEFT -> "left"
                FacePosition.CENTER_RIGHT -> "right"
                else -> ""
            }

            VDLogger.log(
                "SELFIE_CAPTURE",
                "orientation: %s Validation: %d/%d Invalidation: %d/%d".format(
                orientation,
                actionValidationIndex, validationActionThreshold,
                actionInvalidationIndex, invalidationActionThreshold
            ))
        }

        // Success is checked before failure, so a frame that crosses both thresholds reports
        // ACCOMPLISHED. The test is strict: the default threshold of 3 needs a net count of 4.
        // While reaching, the count changes phase on meeting the threshold, so ACCOMPLISHED comes
        // only from a return phase.
        return when {
            actionValidationIndex > validationActionThreshold -> {
                // Completion time is recorded only when the action is accomplished. The arrow
                // turned for the return phase points the way it did before.
                this.webVTTEndTime = now
                progressArrow?.let { it.rotation = (it.rotation + 180) % 360 }
                AccomplishStatus.ACCOMPLISHED
            }
            // A net count above the threshold is needed here too: 11 erroneous frames with the
            // default of 10.
            actionInvalidationIndex > invalidationActionThreshold -> AccomplishStatus.WRONG_MOVEMENT
            else -> AccomplishStatus.NOT_ACCOMPLISHED
        }
    }

    /**
     * Any other direction gives null, so every progress arrow is hidden and no progress image is
     * set.
     */
    private fun getCurrentProgressArrow(progressLeft: ImageView?, progressRight: ImageView?, progressTop: ImageView?, progressBottom: ImageView?) = when (parameters.direction) {
        "left" -> progressLeft
        "right" -> progressRight
        "top" -> progressTop
        "bottom" -> progressBottom
        else -> null
    }

    /**
     * Maps progress percentages to six arrow images. For example, 50 selects vd_photo_arrow_2 and
     * 100 selects vd_photo_arrow_5. The image is set on the UI thread, and nothing happens when
     * there is no arrow view.
     */
    private fun updateProgressBarProgress(fragment: DasFragment<*, *>, arrowImageView: ImageView?, currentMovementAchievement: Int) {
        arrowImageView?.let {
            fragment.runOnUiThread {
                val arrowResId =
                    when {
                        currentMovementAchievement >= 95 -> R.drawable.vd_photo_arrow_5
                        currentMovementAchievement >= 70 -> R.drawable.vd_photo_arrow_4
                        currentMovementAchievement >= 60 -> R.drawable.vd_photo_arrow_3
                        currentMovementAchievement >= 40 -> R.drawable.vd_photo_arrow_2
                        currentMovementAchievement >= 20 -> R.drawable.vd_photo_arrow_1
                        else -> R.drawable.vd_photo_arrow_0
                    }
                it.setImageResource(arrowResId)
            }
        }
    }

    /**
     * No file descriptors are carried, so the flag is 0.
     */
    override fun describeContents(): Int = 0

    /**
     * Returns a raw resource id for the current phase: a center-to-side clip while reaching and
     * the matching side-to-center clip in any return phase. The result is 0 when the type or
     * direction does not match.
     */
    fun getHelpAnimation(): Int {
        var animationRaw = 0
        if (type.equals(TYPE.MOVE_HEAD_AND_BACK, ignoreCase = true)) {
            animationRaw = when (parameters.direction) {
                "right" ->
                    if (actionStatus == ActionStatus.REACHING_POSITION) R.raw.vd_photo_centertoright
                    else R.raw.vd_photo_righttocenter
                "left" ->
                    if (actionStatus == ActionStatus.REACHING_POSITION) R.raw.vd_photo_centertoleft
                    else R.raw.vd_photo_lefttocenter
                "top" ->
                    if (actionStatus == ActionStatus.REACHING_POSITION) R.raw.vd_photo_centertotop
                    else R.raw.vd_photo_toptocenter
                "bottom" ->
                    if (actionStatus == ActionStatus.REACHING_POSITION) R.raw.vd_photo_centertobottom
                    else R.raw.vd_photo_bottomtocenter
                else -> 0
            }
        }
        return animationRaw
    }

    /**
     * Gives the side prompt while reaching and the shared center prompt while returning. A null
     * context, an unknown direction or a missing configuration key yields an empty string; a
     * missing key is also logged.
     */
    fun getHelpText(context: Context?, configuration: Configuration): String {
        try {
            if (context == null) return ""
            else if (type.equals(TYPE.MOVE_HEAD_AND_BACK, ignoreCase = true)) {
                return when (parameters.direction) {
                    "right" -> if (actionStatus == ActionStatus.REACHING_POSITION) configuration.getString("challengerighttext") else configuration.getString("challengecentertext")
                    "left" -> if (actionStatus == ActionStatus.REACHING_POSITION) configuration.getString("challengelefttext") else configuration.getString("challengecentertext")
                    "top" -> if (actionStatus == ActionStatus.REACHING_POSITION) configuration.getString("challengetoptext") else configuration.getString("challengecentertext")
                    "bottom" -> if (actionStatus == ActionStatus.REACHING_POSITION) configuration.getString("challengebottomtext") else configuration.getString("challengecentertext")
                    else -> ""
                }
            }
        } catch (e: PropertyNameNotFoundException) {
            Log.e(TAG, e)
        }
        return ""

    }

    /**
     * Here the type must equal the constant exactly, whereas the other checks in this class ignore
     * case.
     */
    val isValid: Boolean
        get() = listOf(TYPE.MOVE_HEAD_AND_BACK).contains(type) && parameters.isValid

    /**
     * Status goes back to REACHING_POSITION with both counts at 0. Because webVTTStartTime is 0,
     * the timeout window restarts on the next check.
     */
    fun resetParameters() {
        // Thresholds, timeoutSeconds, name, type and parameters keep their values.
        actionStatus = ActionStatus.REACHING_POSITION
        actionValidationIndex = 0
        actionInvalidationIndex = 0
        challengeStartDetectionTime = 0
        webVTTStartTime = 0
        webVTTEndTime = 0
    }

    /**
     * Adjusts the validation and invalidation thresholds, which are counted in frames,
     * to the frame rate of the camera.
     *
     * @param cameraFPS Current input frames per seconds rate the camera is providing.
     */
    fun setValidationActionThresholdFromCameraFPS(cameraFPS: Int) {
        // Ranges are inclusive at the top: 25 fps falls in the band up to 30 and gives 6 and 9. In
        // the bands up to 20, up to 30 and above 30, the invalidation threshold is 1.5 times the
        // validation one.
        if (cameraFPS <= 10) {
            validationActionThreshold = 2
            invalidationActionThreshold = 3
        } else if (cameraFPS <= 20) {
            validationActionThreshold = 4
            invalidationActionThreshold = 6
        } else if (cameraFPS <= 30) {
            validationActionThreshold = 6
            invalidationActionThreshold = 9
        } else {
            validationActionThreshold = 8
            invalidationActionThreshold = 12
        }
    }

    /**
     * Only name, type and parameters are written, in that order; the reader must read them back in
     * the same order, and the phase, counters, thresholds and times are not carried.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.name)
        out.writeString(this.type)
        parameters.writeToParcel(out, flags)
    }

    /**
     * Result of one checkFaceAction call. Only ACCOMPLISHED, WRONG_MOVEMENT and TIMEOUT end the
     * challenge, while RETURNING_TO_CENTER marks the frame where the phase changes.
     */
    enum class AccomplishStatus {
        TIMEOUT,
        RETURNING_TO_CENTER,
        WRONG_MOVEMENT,
        NOT_ACCOMPLISHED,
        ACCOMPLISHED
    }
}
