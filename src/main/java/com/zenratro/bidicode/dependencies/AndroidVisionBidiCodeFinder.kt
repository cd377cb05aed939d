/*
 * Finds barcodes with ML Kit in either an NV21 frame buffer or a bitmap, limited to the requested
 * BidiType formats, and returns them as RawBidiCode values. Both public overloads wrap their input
 * in an InputImage with rotation 0 and hand it to the private search. That search builds a scanner
 * from the format options, blocks until processing finishes, then converts the results. When
 * nothing is detected the result is null, not an empty list.
 */
package com.zenratro.bidicode.dependencies

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Rect

import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.Barcode
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import com.zenratro.bidicode.entities.RawBidiCode
import com.zenratro.lib.entities.resources.bidicode.BidiType

import java.nio.ByteBuffer
import java.util.concurrent.ExecutionException

class AndroidVisionBidiCodeFinder : BidiCodeFinder {
    @Throws(InterruptedException::class, ExecutionException::class)
    override fun search(yuvData: ByteBuffer, dataWidth: Int, dataHeight: Int, toBeFoundBidiCodeTypes: List<BidiType>): List<RawBidiCode>? {
        // The buffer is read as NV21 with the given width and height and no rotation.
        val image = InputImage.fromByteBuffer(yuvData, dataWidth, dataHeight, 0, ImageFormat.NV21)
        return search(image, toBeFoundBidiCodeTypes)
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    override fun search(bitmap: Bitmap, toBeFoundBidiCodeTypes: List<BidiType>): List<RawBidiCode>? {
        val image = InputImage.fromBitmap(bitmap, 0)
        return search(image, toBeFoundBidiCodeTypes)
    }

    /**
     * ML Kit's setBarcodeFormats takes one required format plus varargs, so the first type is
     * passed alone and the rest are spread; for [A, B, C], first is A and rest is [B, C]. An empty
     * list throws IndexOutOfBoundsException at index 0.
     */
    private fun getOptionsForDetector(toBeFoundBidiCodeTypes: List<BidiType>): BarcodeScannerOptions {
        return if (toBeFoundBidiCodeTypes.size > 1) {
            val first = AndroidVisionMapper.mapBidiCodeType2BarcodeFormat(toBeFoundBidiCodeTypes[0])
            val rest = toBeFoundBidiCodeTypes.subList(1, toBeFoundBidiCodeTypes.size).map { AndroidVisionMapper.mapBidiCodeType2BarcodeFormat(it) }.toIntArray()
            BarcodeScannerOptions.Builder().setBarcodeFormats(first, *rest).build()
        } else {
            val first = AndroidVisionMapper.mapBidiCodeType2BarcodeFormat(toBeFoundBidiCodeTypes[0])
            BarcodeScannerOptions.Builder().setBarcodeFormats(first).build()
        }
    }

    /**
     * An empty detection list gives null, so callers must null-check rather than test for
     * emptiness.
     */
    private fun parseDetectedBarcodes(detected: List<Barcode>): ArrayList<RawBidiCode>? {
        return if (detected.isNotEmpty()) {
            ArrayList<RawBidiCode>().apply {
                detected.forEach { barcode ->
                    val bidiCodeType = requireNotNull(AndroidVisionMapper.mapBarcodeFormat2BidiCodeType(barcode.format))
                    val rawValue = barcode.rawValue
                    // A barcode without a bounding box gets an all-zero Rect, so RawBidiCode never
                    // receives null here.
                    val boundingBox = barcode.boundingBox ?: Rect()

                    add(RawBidiCode(bidiCodeType, rawValue, boundingBox))
                }
            }
        } else {
            null
        }
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    private fun search(image: InputImage, toBeFoundBidiCodeTypes: List<BidiType>): ArrayList<RawBidiCode>? {
        // A new scanner is built for every call and closed after parsing, or when the search fails.
        val detector = BarcodeScanning.getClient(getOptionsForDetector(toBeFoundBidiCodeTypes))
        try {
            val task = detector.process(image)
            // Tasks.await blocks the calling thread and throws IllegalStateException on the main
            // thread, so search must run on a background thread; a failed task surfaces as
            // ExecutionException.
            val detected = Tasks.await(task)
            return parseDetectedBarcodes(detected)
        } finally {
            detector.close()
        }
    }
}
