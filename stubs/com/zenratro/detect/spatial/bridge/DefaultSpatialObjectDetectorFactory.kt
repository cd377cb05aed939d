// Stand-in for the native object detection library (no such library is served): the "native"
// subclass of AbstractSpatialObjectDetector computes in Kotlin from the frame it gets. The object
// is the bounding box of the pixels that differ from the colour of the frame's border; a plain
// frame holds none. On request it also checks exposure (mean brightness of the object, or of the
// frame when there is none), focus (the sharpest step between neighbouring pixels), light blobs
// (groups of nearly white pixels on the object) and a camera flash (a light blob in the middle
// third of the object).
package com.zenratro.detect.spatial.bridge

import android.content.Context

import com.zenratro.detect.Request
import com.zenratro.detect.spatial.GeometricAnalysisBuilder
import com.zenratro.detect.spatial.SpatialObjectDetector
import com.zenratro.graphics.Frame
import com.zenratro.graphics.ImageEncoding
import com.zenratro.graphics.ImageUtils
import com.zenratro.math.geometry.Rectangle
import com.zenratro.math.geometry.Vector2

import java.nio.ByteBuffer

import kotlin.math.abs
import kotlin.math.max

class DefaultSpatialObjectDetectorFactory {
    fun create(context: Context): SpatialObjectDetector = NativeSpatialObjectDetector()
}

internal class NativeSpatialObjectDetector : AbstractSpatialObjectDetector(geometricAnalysisBuilder = GeometricAnalysisBuilder()) {

    override fun bridgeInitialize(classTypes: Array<String>, memberNames: Array<String>): Long = nextHandle++

    override fun bridgeFinish(reference: Long, classTypes: Array<String>, memberNames: Array<String>): Long = 0L

    override fun bridgeRequest(
        classTypes: Array<String>, memberNames: Array<String>, reference: Long,
        request: Request, intermediateDetectionResult: IntermediateDetectionResult
    ) {
        val image = FrameImage(request.frame)
        val candidate = image.objectBounds()
        intermediateDetectionResult.candidates = listOfNotNull(candidate)
        val area = candidate ?: image.bounds
        val analysis = request.imageAnalysis
        val brightness = image.meanLuminance(area)
        if (analysis.underExposureDetectionEnabled) intermediateDetectionResult.putUnderExposureValue(brightness < UNDER_EXPOSED)
        if (analysis.overExposureDetectionEnabled) intermediateDetectionResult.putOverExposureValue(brightness > OVER_EXPOSED)
        if (analysis.outOfFocusDetectionEnabled) intermediateDetectionResult.putOutOfFocusValue(image.sharpness(area) < SHARP_STEP)
        if (analysis.detectLightBlobs || analysis.detectCameraFlash) {
            val blobs = image.lightBlobs(area)
            if (analysis.detectLightBlobs) intermediateDetectionResult.lightBlobs = blobs
            if (analysis.detectCameraFlash) intermediateDetectionResult.cameraFlashes = blobs.filter { centred(it, area) }
        }
    }

    private fun centred(blob: Rectangle, area: Rectangle): Boolean {
        val x = blob.position.x + blob.dimensions.x / 2 - area.position.x
        val y = blob.position.y + blob.dimensions.y / 2 - area.position.y
        return x in area.dimensions.x / 3..area.dimensions.x * 2 / 3 && y in area.dimensions.y / 3..area.dimensions.y * 2 / 3
    }

    private companion object {
        var nextHandle = 1L
        const val UNDER_EXPOSED = 40
        const val OVER_EXPOSED = 215
        const val SHARP_STEP = 24
    }
}

/**
 * A frame's pixels, 4 bytes each, read on a grid of about 320 points along the longer side.
 */
internal class FrameImage(frame: Frame) {
    private val width = frame.dimensions.width
    private val height = frame.dimensions.height
    private val pixels: ByteBuffer = if (frame.encoding == ImageEncoding.YUV) {
        ByteBuffer.allocateDirect(ImageUtils.calculateBufferSizeForRgba(width, height)).also {
            ImageUtils().convertYuvToBgra(frame.data, it, width, height)
        }
    } else frame.data
    private val step = max(1, max(width, height) / 320)
    val bounds = Rectangle(Vector2(0.0, 0.0), Vector2(width.toDouble(), height.toDouble()))

    private fun channel(x: Int, y: Int, c: Int) = pixels.get((y * width + x) * 4 + c).toInt() and 0xff

    fun luminance(x: Int, y: Int) = (channel(x, y, 0) + channel(x, y, 1) + channel(x, y, 2)) / 3

    /**
     * The bounding box of the grid points whose colour differs from the border's mean colour, or
     * null when too few do to be an object.
     */
    fun objectBounds(): Rectangle? {
        val border = IntArray(3)
        var count = 0
        forGrid(bounds) { x, y ->
            if (x < step || y < step || x >= width - step || y >= height - step) {
                for (c in 0..2) border[c] += channel(x, y, c)
                count++
            }
        }
        if (count == 0) return null
        var left = width; var top = height; var right = -1; var bottom = -1; var hits = 0
        forGrid(bounds) { x, y ->
            if ((0..2).any { abs(channel(x, y, it) - border[it] / count) > COLOUR_TOLERANCE }) {
                left = minOf(left, x); top = minOf(top, y); right = max(right, x); bottom = max(bottom, y); hits++
            }
        }
        if (hits < MIN_HITS) return null
        return Rectangle(
            Vector2(left.toDouble(), top.toDouble()),
            Vector2((minOf(right + step, width) - left).toDouble(), (minOf(bottom + step, height) - top).toDouble())
        )
    }

    fun meanLuminance(area: Rectangle): Int {
        var sum = 0L
        var count = 0
        forGrid(area) { x, y -> sum += luminance(x, y); count++ }
        return if (count == 0) 0 else (sum / count).toInt()
    }

    /**
     * The largest brightness step between horizontal neighbours along the grid's rows.
     */
    fun sharpness(area: Rectangle): Int {
        var sharpest = 0
        forGrid(area) { x, y -> if (x + 1 < width) sharpest = max(sharpest, abs(luminance(x + 1, y) - luminance(x, y))) }
        return sharpest
    }

    /**
     * Groups of touching nearly white grid points, each smaller than a quarter of [area].
     */
    fun lightBlobs(area: Rectangle): List<Rectangle> {
        val x0 = area.position.x.toInt() / step
        val y0 = area.position.y.toInt() / step
        val columns = area.dimensions.x.toInt() / step
        val rows = area.dimensions.y.toInt() / step
        val seen = BooleanArray(columns * rows)
        val blobs = ArrayList<Rectangle>()
        fun light(i: Int) = luminance((x0 + i % columns) * step, (y0 + i / columns) * step) >= LIGHT
        for (start in seen.indices) {
            if (seen[start] || !light(start)) continue
            var left = columns; var top = rows; var right = 0; var bottom = 0; var size = 0
            val queue = ArrayDeque(listOf(start)).also { seen[start] = true }
            while (queue.isNotEmpty()) {
                val i = queue.removeFirst()
                val cx = i % columns; val cy = i / columns
                left = minOf(left, cx); top = minOf(top, cy); right = max(right, cx); bottom = max(bottom, cy); size++
                for (n in intArrayOf(if (cx > 0) i - 1 else -1, if (cx < columns - 1) i + 1 else -1, i - columns, i + columns)) {
                    if (n in seen.indices && !seen[n] && light(n)) { seen[n] = true; queue.add(n) }
                }
            }
            if (size >= MIN_BLOB && size * 4 < columns * rows) {
                blobs.add(Rectangle(
                    Vector2(((x0 + left) * step).toDouble(), ((y0 + top) * step).toDouble()),
                    Vector2(((right - left + 1) * step).toDouble(), ((bottom - top + 1) * step).toDouble())
                ))
            }
        }
        return blobs
    }

    private inline fun forGrid(area: Rectangle, action: (Int, Int) -> Unit) {
        val right = minOf(width, (area.position.x + area.dimensions.x).toInt())
        val bottom = minOf(height, (area.position.y + area.dimensions.y).toInt())
        var y = max(0, area.position.y.toInt())
        while (y < bottom) {
            var x = max(0, area.position.x.toInt())
            while (x < right) { action(x, y); x += step }
            y += step
        }
    }

    private companion object {
        const val COLOUR_TOLERANCE = 40
        const val MIN_HITS = 16
        const val LIGHT = 250
        const val MIN_BLOB = 2
    }
}
