// Stand-in for the native analyzers that follow an object over a sequence of frames (no such
// library is served). Each frame goes to a spatial detector (see DefaultSpatialObjectDetectorFactory);
// progress grows by 20 for each frame whose object fits the reference region and lies where it lay
// in the frame before, and drops to 0 otherwise; at 100 the object counts as detected. For faces
// the head angles follow from the face's offset from the reference's centre: half the reference's
// width to the left reads as 45 degrees to the left (Y), half its height up as 45 degrees up (X),
// and the smiling probability follows the rule of DefaultFaceDetectorFactory.kt.
package com.zenratro.detect.obj

import android.os.SystemClock

import com.zenratro.detect.Request
import com.zenratro.detect.obj.face.smilingProbability
import com.zenratro.detect.sequence.SequentialDetectionResult
import com.zenratro.detect.spatial.SpatialObjectDetector
import com.zenratro.math.geometry.Rectangle
import com.zenratro.vdlibraryimageprocessing.VDConstantDefinition.AnalysisType
import com.zenratro.vdlibraryimageprocessing.VDConstantDefinition.TemplateProximity

import kotlin.math.max
import kotlin.math.min

internal class SequenceAnalyzer(
    private val detector: SpatialObjectDetector,
    private val intelligent: Boolean,
    private val face: Boolean = false
) : ObjectDetector {
    private var frames = 0
    private var firstFrameAt = 0L
    private var progress = 0f
    private var previous = Rectangle.EMPTY

    override fun initialize(): Boolean {
        frames = 0
        progress = 0f
        previous = Rectangle.EMPTY
        return detector.initialize()
    }

    override fun finish(): Boolean = detector.finish()

    override fun isIntelligent(): Boolean = intelligent

    override fun request(request: Request): SequentialDetectionResult {
        val now = SystemClock.uptimeMillis()
        if (frames++ == 0) firstFrameAt = now
        val result = detector.request(request)
        val candidate = result.candidate
        progress = if (result.proximity in FITTING && overlap(previous, candidate) >= SAME_PLACE) min(100f, progress + STEP) else 0f
        previous = candidate
        val reference = if (request.referenceObject.isNotEmpty()) request.referenceObject else Rectangle.from(request.frame.dimensions.toPoint().toPoint())
        val turn = if (face && candidate.isNotEmpty()) headAngles(candidate, reference) else floatArrayOf(0f, 0f)
        return SequentialDetectionResult(
            result,
            if (now > firstFrameAt) (frames - 1) * 1000.0 / (now - firstFrameAt) else 0.0,
            frames >= WARMUP_FRAMES,
            progress,
            result.proximity,
            progress >= 100f,
            if (request.rectangleHelp) AnalysisType.RECTANGLE_BOX_OBVERSE else AnalysisType.TEMPLATE,
            headEulerAngleX = turn[0],
            headEulerAngleY = turn[1],
            smilingProbability = if (face && candidate.isNotEmpty()) smilingProbability(request.frame, candidate) else null
        )
    }

    /** Intersection over union of two rectangles, 0 when either is empty. */
    private fun overlap(a: Rectangle, b: Rectangle): Double {
        if (a.isEmpty() || b.isEmpty()) return 0.0
        val w = min(a.position.x + a.dimensions.x, b.position.x + b.dimensions.x) - max(a.position.x, b.position.x)
        val h = min(a.position.y + a.dimensions.y, b.position.y + b.dimensions.y) - max(a.position.y, b.position.y)
        if (w <= 0 || h <= 0) return 0.0
        return w * h / (a.area() + b.area() - w * h)
    }

    private fun headAngles(face: Rectangle, reference: Rectangle): FloatArray {
        fun turn(start: Double, length: Double, refStart: Double, refLength: Double) =
            (((refStart + refLength / 2) - (start + length / 2)) / (refLength / 2)).coerceIn(-1.0, 1.0).toFloat() * MAX_ANGLE
        return floatArrayOf(
            turn(face.position.y, face.dimensions.y, reference.position.y, reference.dimensions.y),
            turn(face.position.x, face.dimensions.x, reference.position.x, reference.dimensions.x)
        )
    }

    private companion object {
        val FITTING = setOf(TemplateProximity.FAR, TemplateProximity.MIDDLE_DISTANCE, TemplateProximity.CLOSE, TemplateProximity.VERY_CLOSE)
        const val SAME_PLACE = 0.9
        const val STEP = 20f
        const val WARMUP_FRAMES = 5
        const val MAX_ANGLE = 45f
    }
}
