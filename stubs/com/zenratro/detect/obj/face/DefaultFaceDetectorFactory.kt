// Stand-in for the native face analyzers (no face detection is served): the face is found as a
// plain spatial detector finds an object, and followed over frames with head angles (see
// DefaultSpatialObjectDetectorFactory and SequenceAnalyzer). The database is not read.
// The smile (ML Kit's face classification is not served either) follows a plain rule: the mouth
// is the dark pixels, below three quarters of the mean brightness, of the lower part of the face
// box (from 60 % to 90 % of its height, leaving a tenth of its width on each side); its width as a
// share of the face's width gives the smiling probability: 0 up to a fifth (no mouth, or a closed
// one), 1 from half on (a wide smile), linear in between.
package com.zenratro.detect.obj.face

import android.content.Context

import com.zenratro.detect.obj.ObjectDetector
import com.zenratro.detect.obj.SequenceAnalyzer
import com.zenratro.detect.spatial.bridge.FrameImage
import com.zenratro.detect.spatial.bridge.NativeSpatialObjectDetector
import com.zenratro.graphics.Frame
import com.zenratro.math.geometry.Rectangle
import com.zenratro.resource.database.IBlockingResourcesDatabase

class DefaultFaceDetectorFactory(context: Context?, private val database: IBlockingResourcesDatabase?) {

    fun createImageFaceAnalyzer(context: Context?): ObjectDetector = SequenceAnalyzer(NativeSpatialObjectDetector(), true, face = true)

    fun createVideoFaceAnalyzer(context: Context?): ObjectDetector = SequenceAnalyzer(NativeSpatialObjectDetector(), true, face = true)
}

/**
 * The probability, from 0 to 1, that the face in [face] (frame coordinates) smiles, by the rule
 * at the top of this file.
 */
internal fun smilingProbability(frame: Frame, face: Rectangle): Float {
    val image = FrameImage(frame)
    val left = (face.position.x + face.dimensions.x * 0.1).toInt().coerceAtLeast(0)
    val right = (face.position.x + face.dimensions.x * 0.9).toInt().coerceAtMost(frame.dimensions.width)
    val top = (face.position.y + face.dimensions.y * 0.6).toInt().coerceAtLeast(0)
    val bottom = (face.position.y + face.dimensions.y * 0.9).toInt().coerceAtMost(frame.dimensions.height)
    if (right <= left || bottom <= top) return 0f
    var sum = 0L
    for (y in top until bottom) for (x in left until right) sum += image.luminance(x, y)
    val dark = sum * 3 / 4 / ((right - left) * (bottom - top))
    var mouthLeft = right
    var mouthRight = left - 1
    for (y in top until bottom) for (x in left until right) {
        if (image.luminance(x, y) < dark) {
            mouthLeft = minOf(mouthLeft, x)
            mouthRight = maxOf(mouthRight, x)
        }
    }
    val share = if (mouthRight < mouthLeft) 0.0 else (mouthRight - mouthLeft + 1) / face.dimensions.x
    return ((share - 0.2) / 0.3).coerceIn(0.0, 1.0).toFloat()
}
