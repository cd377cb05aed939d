/*
 * Cuts the detected document out of the captured image and delivers it before the full image. The
 * RGBA buffer and the detection go as a CropRequest to a crop provider built on each call. Its
 * crop is compressed to JPEG and sent flagged true, and super then sends the full image. If the
 * provider returns no crop, requireNotNull throws IllegalArgumentException, so nothing is
 * delivered and run never reaches onProcessingFinished.
 */
package com.talbetro.vddocumentcapture

import android.content.Context

import com.talbetro.vddocumentcapture.other.VDEnums
import com.zenratro.camera.picture.Picture
import com.zenratro.camera.resolution.Resolution
import com.zenratro.detect.spatial.bridge.DefaultSpatialObjectDetectorFactory
import com.zenratro.graphics.Frame
import com.zenratro.graphics.ImageUtils
import com.zenratro.math.geometry.Rectangle
import com.zenratro.metadata.entities.ArtifactClass
import com.zenratro.obj.CropRequest
import com.zenratro.obj.DocumentCropProviderFactory

import java.nio.Buffer
import java.nio.ByteBuffer

/**
 * [CompressedCaptureTask] that crops the picture to the document's bounds.
 */
internal class DocumentCropCaptureTask(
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

    override fun processCapture(
        image: ByteBuffer,
        compressedImage: ByteArray,
        imageResolution: Resolution,
        imageDetection: Rectangle
    ) {
        // 1. Crop the picture.
        val spatialObjectDetectorFactory = DefaultSpatialObjectDetectorFactory()
        val documentCropFactory =
            DocumentCropProviderFactory(imageUtils, spatialObjectDetectorFactory)
        // The detection must already be in this buffer's coordinates, which run ensures by scaling
        // it together with the image.
        val inputFrame = Frame.createBgra(image, imageResolution.width, imageResolution.height, 0)
        val request = CropRequest.Builder()
            .frame(inputFrame)
            .detectedObject(imageDetection)
            .build()

        // A new provider is created from context for every capture.
        val response = documentCropFactory
            .create(context)
            .request(request)

        // 2. Compress document.
        val crop = requireNotNull(response.crop)
        val data = crop.data
        val dimensions = crop.dimensions
        val jpegBuffer =
            ByteBuffer.allocateDirect(ImageUtils.calculateBufferSizeForRgba(dimensions))
        val jpegBufferSize =
            imageUtils.compressJpeg(data, jpegBuffer, dimensions.width, dimensions.height)
        // Flips only a written buffer, so get reads the JPEG from its first byte.
        if (jpegBuffer.position() != 0) {
            (jpegBuffer as Buffer).flip()
        }
        val jpegData = ByteArray(jpegBufferSize)
        jpegBuffer.get(jpegData)

        // 3. Deliver the cropped document.
        (delegate as CaptureResultHandler)
            .onImageProcessed(jpegData, true)

        // 4. Process picture to client.
        super.processCapture(image, compressedImage, imageResolution, imageDetection)
    }
}
