package com.zenratro.graphics

import android.graphics.Bitmap

import java.nio.ByteBuffer

/**
 * An image in memory for the detectors. orientation is the clockwise rotation, in degrees, that
 * turns the image upright.
 */
class Frame(
    val encoding: ImageEncoding,
    val data: ByteBuffer,
    val dimensions: Dimension,
    val orientation: Int
) {
    companion object {
        /**
         * Copies the bitmap's pixels into a direct buffer.
         */
        @JvmStatic
        fun createRgb(bitmap: Bitmap, rotation: Int): Frame {
            val data = ByteBuffer.allocateDirect(ImageUtils.calculateBufferSizeForRgba(bitmap.width, bitmap.height))
            bitmap.copy(Bitmap.Config.ARGB_8888, false).copyPixelsToBuffer(data)
            data.rewind()
            return Frame(ImageEncoding.RGBA, data, Dimension(bitmap.width, bitmap.height), rotation)
        }

        /**
         * Wraps the buffer as it is, without copying.
         */
        @JvmStatic
        fun createBgra(data: ByteBuffer, width: Int, height: Int, orientation: Int): Frame =
            Frame(ImageEncoding.BGRA, data, Dimension(width, height), orientation)
    }
}
