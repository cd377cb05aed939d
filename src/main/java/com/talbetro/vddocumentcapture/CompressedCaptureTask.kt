/*
 * Delivers the full hashed JPEG with its metadata to the delegate, flagged false, and ignores the
 * RGBA buffer, resolution and detection.
 */
package com.talbetro.vddocumentcapture

import android.content.Context

import com.talbetro.vddocumentcapture.other.VDEnums
import com.zenratro.camera.picture.Picture
import com.zenratro.camera.resolution.Resolution
import com.zenratro.math.geometry.Rectangle
import com.zenratro.metadata.entities.ArtifactClass

import java.nio.ByteBuffer

internal open class CompressedCaptureTask(
    maxMegapixels: Double,
    context: Context,
    delegate: DocumentCaptureCallback,
    captureType: VDEnums.VDCaptureType,
    picture: Picture,
    detection: Rectangle,
    artifactClass: ArtifactClass,
    bidiCodes: List<BIDICode>
) : CaptureTask(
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
     * The crop subclasses deliver their crop flagged true first and then call this, so the full
     * image arrives second; the delegate must implement CaptureResultHandler.
     */
    override fun processCapture(
        image: ByteBuffer,
        compressedImage: ByteArray,
        imageResolution: Resolution,
        imageDetection: Rectangle
    ) {
        (delegate as CaptureResultHandler)
            .onImageProcessed(compressedImage, false)
    }
}
