package com.talbetro.vddocumentcapture

import android.content.Context

import com.talbetro.vddocumentcapture.other.VDEnums
import com.zenratro.camera.picture.Picture
import com.zenratro.camera.resolution.Resolution
import com.zenratro.graphics.ImageUtils
import com.zenratro.math.geometry.Rectangle
import com.zenratro.metadata.entities.ArtifactClass

import java.nio.ByteBuffer

import kotlin.math.roundToInt

/**
 * [CompressedCaptureTask] that crops the picture as per detected document with some preview padding.
 */
internal class DetectionCropCaptureTask(
    maxMegapixels: Double,
    context: Context,
    delegate: DocumentCaptureCallback,
    captureType: VDEnums.VDCaptureType,
    picture: Picture,
    detection: Rectangle,
    artifactClass: ArtifactClass,
    bidiCodes: List<BIDICode>
) : CompressedCaptureTask(
    maxMegapixels,
    context,
    delegate,
    captureType,
    picture,
    detection,
    artifactClass,
    bidiCodes
) {

    /**
     * Pads the detection by a margin, cuts it out and delivers it flagged true, as the other crop
     * tasks do. Then super delivers the full image.
     */
    override fun processCapture(
        image: ByteBuffer,
        compressedImage: ByteArray,
        imageResolution: Resolution,
        imageDetection: Rectangle
    ) {

        // 1. Increase preview margins
        val realMargin = (imageResolution.height * 0.05).roundToInt()
        // Starts are clamped at 0. When clamped, only one margin is added to the extent below.
        val startPaddedX =
            (imageDetection.position.x.roundToInt() - realMargin).coerceAtLeast(0)
        val startPaddedY =
            (imageDetection.position.y.roundToInt() - realMargin).coerceAtLeast(0)
        val width =
            (realMargin * (if (startPaddedX != 0) 2 else 1) + imageDetection.dimensions.x.roundToInt())
        // Paddings that overflow the image are cut at its border.
        val paddedWidth =
            if (startPaddedX + width > imageResolution.width) imageResolution.width - startPaddedX else width
        val height =
            (realMargin * (if (startPaddedY != 0) 2 else 1) + imageDetection.dimensions.y.roundToInt())
        // Same cut at the bottom edge, measured from startPaddedY.
        val paddedHeight =
            if (startPaddedY + height > imageResolution.height) imageResolution.height - startPaddedY else height

        // 2. Crop image.
        val bufferSize =
            ImageUtils.calculateBufferSizeForRgba(paddedWidth, paddedHeight)
        val croppedImage = ByteBuffer.allocateDirect(bufferSize)
        imageUtils.crop(
            image,
            croppedImage,
            imageResolution.width,
            imageResolution.height,
            startPaddedX,
            startPaddedY,
            paddedWidth,
            paddedHeight
        )

        // 3. Compress cropped image.
        val croppedCompressed = ByteBuffer.allocateDirect(bufferSize)
        val imageData = imageUtils.compressJpeg(
            croppedImage,
            croppedCompressed,
            paddedWidth,
            paddedHeight
        )
        val jpegData = ByteArray(imageData)
        croppedCompressed.get(jpegData)

        // 4. Deliver the cropped image.
        (delegate as CaptureResultHandler)
            .onImageProcessed(jpegData, true)

        // 5. Process picture to client.
        super.processCapture(image, compressedImage, imageResolution, imageDetection)
    }
}
