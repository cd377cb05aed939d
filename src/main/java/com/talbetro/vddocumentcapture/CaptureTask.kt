/*
 * Turns one captured JPEG picture into the delivered document image when run as a Runnable. run
 * decodes the JPEG to RGBA, downsizes it when it exceeds the megapixel cap at the optimal aspect
 * ratio, and rotates it upright. It re-encodes the picture only if either of those steps changed
 * the pixels, then appends a SHA-256 hash and writes capture metadata. The RGBA buffer, its
 * resolution, the finished byte array and the detection, scaled into the same pixel space, then go
 * to the subclass's processCapture, after which the delegate is told processing has finished. The
 * delegate must also implement CaptureResultHandler, or the casts throw ClassCastException.
 */
package com.talbetro.vddocumentcapture

import android.content.Context

import com.talbetro.vddocumentcapture.other.VDEnums
import com.zenratro.camera.picture.Picture
import com.zenratro.camera.resolution.Resolution
import com.zenratro.graphics.ImageUtils
import com.zenratro.log.Log
import com.zenratro.math.geometry.Matrix
import com.zenratro.math.geometry.Rectangle
import com.zenratro.math.geometry.Vector2
import com.zenratro.metadata.ExifMetadataIO
import com.zenratro.metadata.entities.ArtifactClass
import com.zenratro.metadata.entities.IntegrityCalculation

import java.nio.Buffer
import java.nio.ByteBuffer

internal abstract class CaptureTask(
    private val maxMegapixels: Double,
    protected val context: Context,
    protected val delegate: DocumentCaptureCallback,
    captureType: VDEnums.VDCaptureType,
    private val picture: Picture,
    private val detection: Rectangle,
    protected val artifactClass: ArtifactClass,
    private val bidiCodes: List<BIDICode>
) : Runnable {

    /**
     * Shared with subclasses, which use it for cropping and compressing inside processCapture.
     */
    protected val imageUtils = ImageUtils()

    override fun run() {
        // 1. Get and process picture.
        val rotation = picture.rotation
        var pictureBuffer = picture.buffer
        val pictureResolution = picture.resolution
        var detectionFixed = detection

        var rgbaBuffer =
            ByteBuffer.allocateDirect(
                ImageUtils.calculateBufferSizeForRgba(pictureResolution.width, pictureResolution.height)
            )

        // 2. Decompress JPEG picture.
        imageUtils.decompressJpeg(pictureBuffer, rgbaBuffer, pictureResolution.width, pictureResolution.height)

        // 3. Scale picture.
        val resPxMegapixels = pictureResolution.width * pictureResolution.height / 1000000.0
        // The 0.5 MP tolerance keeps pictures near the limit unscaled: with a cap of 8, a
        // 4000x3000 picture (12.0 MP) is scaled, while an 8.4 MP picture is not.
        val isMoreThanMax = resPxMegapixels > maxMegapixels + 0.5
        val isOptimalAspectRatio =
            Math.abs(pictureResolution.aspectRatio - Resolution.OPTIMAL_ASPECT_RATIO.aspectRatio) < 0.005f
        // Set whenever the RGBA pixels differ from the source JPEG, so that step 5 re-encodes the
        // picture.
        var scaled = false
        val rgbaResolution =
            if (isMoreThanMax && isOptimalAspectRatio) {
                Resolution.findOptimalResolutionForMegapixels(maxMegapixels.toFloat()).apply {
                    val scaledBufferSize = ImageUtils.calculateBufferSizeForRgba(this.width, this.height)
                    val scaledRgbaBuffer = ByteBuffer.allocateDirect(scaledBufferSize)
                    imageUtils.scaleTo(
                        rgbaBuffer,
                        scaledRgbaBuffer,
                        pictureResolution.width,
                        pictureResolution.height,
                        this.width,
                        this.height
                    )
                    rgbaBuffer = scaledRgbaBuffer
                    // Keeps the detection in the scaled image's coordinates by multiplying it by
                    // target size over source size per axis; for instance, going from 4000x3000 to
                    // 3264x2448 scales both axes by 0.816.
                    detectionFixed *= Vector2.from(this.toPoint()).div(
                        Vector2.from(
                            pictureResolution.toPoint()
                        )
                    ).run { Matrix.scale(this.x, this.y) }
                    scaled = true
                }
            } else {
                pictureResolution
            }

        // 4. Rotate RGBA picture.
        if (rotation != 0) {
            imageUtils.rotateUp(rgbaBuffer, rgbaResolution.width, rgbaResolution.height, rotation)
            scaled = true
        }

        // 5. Compress RGBA picture as JPEG.
        var imageData = pictureBuffer.limit()
        if (scaled) {
            val scaledJpegBuffer =
                ByteBuffer.allocateDirect(
                    ImageUtils.calculateBufferSizeForRgba(pictureResolution.width, pictureResolution.height)
                )
            imageData = imageUtils.compressJpeg(
                rgbaBuffer,
                scaledJpegBuffer,
                rgbaResolution.width,
                rgbaResolution.height
            )
            pictureBuffer = scaledJpegBuffer
        }

        // 6. Extract raw JPEG data.
        if (pictureBuffer.position() != 0) {
            (pictureBuffer as Buffer).flip()
        }
        val jpegData = ByteArray(imageData)
        pictureBuffer.get(jpegData)

        // 7. Append integrity hash.
        val hashString =
            IntegrityCalculation.hashString(jpegData, "SHA-256")
        // Result layout: the JPEG bytes, then the hash bytes of those JPEG bytes.
        var compressedImage = ByteArray(imageData + hashString.size)
        System.arraycopy(jpegData, 0, compressedImage, 0, imageData)
        System.arraycopy(hashString, 0, compressedImage, imageData, hashString.size)

        // 8. Write metadata.
        try {
            // Only IllegalStateException is caught; any other exception leaves run before
            // processCapture and onProcessingFinished.
            compressedImage = ExifMetadataIO.writeDocumentCaptureMetadata(
                context,
                "4.22.0",
                compressedImage,
                bidiCodes,
                artifactClass
            )
        } catch (e: IllegalStateException) {
            // On IllegalStateException the error is only logged, and compressedImage stays the
            // hashed JPEG without metadata.
            Log.e("CaptureTask", e)
        }

        // 9. Process picture to client.
        processCapture(rgbaBuffer, compressedImage, rgbaResolution, detectionFixed)

        // 10. Notify the delegate that processing has ended.
        (delegate as CaptureResultHandler).onProcessingFinished()
    }

    /**
     * Processes the resulting image to the client.
     *
     * @param image the RGBA format image.
     * @param compressedImage the compressed and well-formed image.
     * @param imageResolution the [Resolution] of the image.
     * @param imageDetection the [Rectangle] as document's location in the image.
     */
    abstract fun processCapture(
        image: ByteBuffer,
        compressedImage: ByteArray,
        imageResolution: Resolution,
        imageDetection: Rectangle
    )
}
