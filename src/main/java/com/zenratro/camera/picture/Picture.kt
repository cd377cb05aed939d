package com.zenratro.camera.picture

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.zenratro.camera.resolution.Resolution
import com.zenratro.graphics.Dimension
import com.zenratro.graphics.Frame
import com.zenratro.graphics.ImageEncoding
import com.zenratro.graphics.ImageUtils

import java.nio.ByteBuffer

/**
 * An image from the camera: a preview frame as NV21 bytes, or a picture as JPEG bytes, held in
 * [buffer] up to its limit. [rotation] is the clockwise rotation in degrees that turns it upright;
 * [mirrored] tells that it shows the scene flipped left to right.
 */
class Picture internal constructor(
    val buffer: ByteBuffer,
    val resolution: Resolution,
    val rotation: Int,
    private val preview: Boolean,
    val mirrored: Boolean
) {
    val isEmpty: Boolean get() = buffer.limit() == 0

    val bitmap: Bitmap
        get() = if (preview) {
            val pixels = ByteBuffer.allocateDirect(ImageUtils.calculateBufferSizeForRgba(resolution.width, resolution.height))
            ImageUtils().run {
                convertYuvToBgra(buffer, pixels, resolution.width, resolution.height)
                toBitmap(pixels, resolution.width, resolution.height)
            }
        } else {
            val bytes = ByteArray(buffer.limit())
            buffer.duplicate().apply { position(0) }.get(bytes)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }

    /**
     * A preview frame is handed to the detectors as it is, in YUV; a JPEG picture is decoded.
     */
    fun toFrame(): Frame =
        if (preview) Frame(ImageEncoding.YUV, buffer, Dimension(resolution.width, resolution.height), rotation)
        else Frame.createRgb(bitmap, rotation)
}
