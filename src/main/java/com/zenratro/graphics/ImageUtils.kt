package com.zenratro.graphics

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * Image operations on buffers of 4 bytes per pixel (see [ImageEncoding]), done with Bitmaps.
 * Input buffers are read from index 0 whatever their position; output buffers are written from
 * index 0 and left at position 0.
 */
class ImageUtils {

    /**
     * Encodes the pixels as JPEG into [output] and returns the JPEG's length; [output]'s limit is
     * set to that length.
     */
    fun compressJpeg(input: ByteBuffer, output: ByteBuffer, width: Int, height: Int): Int {
        val jpeg = ByteArrayOutputStream()
        toBitmap(input, width, height).compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, jpeg)
        output.clear()
        output.put(jpeg.toByteArray())
        output.flip()
        return output.limit()
    }

    /**
     * Decodes the JPEG held in [input] up to its limit into [width] x [height] pixels, scaling
     * when the JPEG has another size.
     */
    fun decompressJpeg(input: ByteBuffer, output: ByteBuffer, width: Int, height: Int) {
        val bytes = ByteArray(input.limit())
        input.duplicate().apply { position(0) }.get(bytes)
        val bitmap = requireNotNull(BitmapFactory.decodeByteArray(bytes, 0, bytes.size)) { "Not a JPEG image." }
        write(Bitmap.createScaledBitmap(bitmap, width, height, true), output)
    }

    /**
     * Converts an NV21 image to 4 bytes per pixel.
     */
    fun convertYuvToBgra(input: ByteBuffer, output: ByteBuffer, width: Int, height: Int) {
        val pixels = IntArray(width * height)
        val frameSize = width * height
        for (y in 0 until height) {
            for (x in 0 until width) {
                val luma = input.get(y * width + x).toInt() and 0xff
                val chroma = frameSize + (y / 2) * width + (x / 2) * 2
                val v = (input.get(chroma).toInt() and 0xff) - 128
                val u = (input.get(chroma + 1).toInt() and 0xff) - 128
                val r = (luma + 1.402 * v).toInt().coerceIn(0, 255)
                val g = (luma - 0.344 * u - 0.714 * v).toInt().coerceIn(0, 255)
                val b = (luma + 1.772 * u).toInt().coerceIn(0, 255)
                pixels[y * width + x] = (0xff shl 24) or (r shl 16) or (g shl 8) or b
            }
        }
        write(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888), output)
    }

    /**
     * Turns the image upright in place by rotating it [rotation] degrees clockwise; for 90 and
     * 270 the buffer then holds a [height] x [width] image.
     */
    fun rotateUp(buffer: ByteBuffer, width: Int, height: Int, rotation: Int) {
        val matrix = android.graphics.Matrix().apply { postRotate(rotation.toFloat()) }
        write(Bitmap.createBitmap(toBitmap(buffer, width, height), 0, 0, width, height, matrix, true), buffer)
    }

    fun scaleTo(input: ByteBuffer, output: ByteBuffer, width: Int, height: Int, newWidth: Int, newHeight: Int) {
        write(Bitmap.createScaledBitmap(toBitmap(input, width, height), newWidth, newHeight, true), output)
    }

    /**
     * Copies the [cropWidth] x [cropHeight] region at ([x], [y]) into [output].
     */
    fun crop(
        input: ByteBuffer, output: ByteBuffer, width: Int, height: Int,
        x: Int, y: Int, cropWidth: Int, cropHeight: Int
    ) {
        write(Bitmap.createBitmap(toBitmap(input, width, height), x, y, cropWidth, cropHeight), output)
    }

    internal fun toBitmap(input: ByteBuffer, width: Int, height: Int): Bitmap =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
            copyPixelsFromBuffer(input.duplicate().apply { clear() })
        }

    private fun write(bitmap: Bitmap, output: ByteBuffer) {
        output.clear()
        bitmap.copyPixelsToBuffer(output)
        output.rewind()
    }

    companion object {
        private const val JPEG_QUALITY = 95

        @JvmStatic
        fun calculateBufferSizeForRgba(width: Int, height: Int): Int = width * height * 4

        @JvmStatic
        fun calculateBufferSizeForRgba(dimension: Dimension): Int =
            calculateBufferSizeForRgba(dimension.width, dimension.height)
    }
}
