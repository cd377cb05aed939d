/*
 * Crops the captured image to the part the display showed and delivers it before the full image.
 * The display is scaled to the image's width, and a band of matching height is cut from the
 * vertical center. That band is compressed to JPEG and sent flagged true; super then sends the
 * full image.
 */
package com.talbetro.vddocumentcapture

import android.content.Context

import com.talbetro.vddocumentcapture.other.VDEnums
import com.zenratro.camera.picture.Picture
import com.zenratro.camera.resolution.Resolution
import com.zenratro.graphics.ImageUtils
import com.zenratro.math.geometry.Rectangle
import com.zenratro.math.geometry.Vector2
import com.zenratro.metadata.entities.ArtifactClass

import java.nio.ByteBuffer

import kotlin.math.roundToInt

internal class DisplayCropCaptureTask(
    context: Context,
    detection: Rectangle,
    maxMegapixels: Double,
    picture: Picture,
    artifactClass: ArtifactClass,
    captureType: VDEnums.VDCaptureType,
    delegate: DocumentCaptureCallback,
    bidiCodes: List<BIDICode>,
    private val displaySize: Vector2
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

    override fun processCapture(
        image: ByteBuffer,
        compressedImage: ByteArray,
        imageResolution: Resolution,
        imageDetection: Rectangle
    ) {
        // 1. Scale display size into capture size.
        val imageScale = (imageResolution.width / displaySize.x).toDouble()
        // Example: a 3000x4000 image and a 1500x1000 display give a scale of 2.0 and a band 2000
        // pixels high, so startTop is (4000 - 2000) / 2 = 1000 and rows 1000 to 2999 are kept.
        val scaledHeight = (displaySize.y * imageScale).roundToInt()
        val startTop = ((imageResolution.height - scaledHeight) / 2.0).roundToInt()

        // 2. Crop image.
        val bufferSize =
            ImageUtils.calculateBufferSizeForRgba(imageResolution.width, scaledHeight)
        // Sized for the RGBA band; the same size also bounds the JPEG buffer below.
        val croppedImage = ByteBuffer.allocateDirect(bufferSize)
        imageUtils.crop(
            image,
            croppedImage,
            imageResolution.width,
            imageResolution.height,
            0,
            startTop,
            imageResolution.width,
            scaledHeight
        )

        // 3. Compress cropped image.
        val croppedCompressed = ByteBuffer.allocateDirect(bufferSize)
        // Returns the JPEG's byte count, which sizes the array filled next.
        val imageData = imageUtils.compressJpeg(
            croppedImage,
            croppedCompressed,
            imageResolution.width,
            scaledHeight
        )
        val jpegData = ByteArray(imageData)
        croppedCompressed.get(jpegData)

        // 4. Deliver the cropped image.
        (delegate as CaptureResultHandler).onImageProcessed(jpegData, true)

        // 5. Process picture to client.
        super.processCapture(image, compressedImage, imageResolution, imageDetection)
    }
}
