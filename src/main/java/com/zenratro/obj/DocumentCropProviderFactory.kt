package com.zenratro.obj

import android.content.Context
import android.graphics.Rect

import com.zenratro.detect.Request
import com.zenratro.detect.spatial.SpatialObjectDetector
import com.zenratro.detect.spatial.bridge.DefaultSpatialObjectDetectorFactory
import com.zenratro.graphics.Frame
import com.zenratro.graphics.ImageUtils
import com.zenratro.math.geometry.Rectangle

import java.nio.ByteBuffer

class DocumentCropProviderFactory(
    private val imageUtils: ImageUtils,
    private val spatialObjectDetectorFactory: DefaultSpatialObjectDetectorFactory
) {
    fun create(context: Context) = DocumentCropProvider(imageUtils, spatialObjectDetectorFactory.create(context))
}

/**
 * Cuts a document out of a frame: the detector looks for it again in the whole frame, with the
 * detection it comes with as the reference, and the rectangle found is cut out. When the detector
 * finds nothing, the detection given is cut out instead.
 */
class DocumentCropProvider internal constructor(
    private val imageUtils: ImageUtils,
    private val detector: SpatialObjectDetector
) {
    fun request(request: CropRequest): CropResponse {
        val frame = request.frame
        val width = frame.dimensions.width
        val height = frame.dimensions.height
        detector.initialize()
        val found = try {
            detector.request(
                Request.Builder()
                    .frame(frame)
                    .viewport(Rectangle.from(Rect(0, 0, width, height)))
                    .referenceObject(request.detectedObject)
                    .build()
            ).candidate
        } finally {
            detector.finish()
        }
        val area = (if (found.isNotEmpty()) found else request.detectedObject).toRect()
        if (!area.intersect(0, 0, width, height) || area.isEmpty) return CropResponse(null)
        val crop = ByteBuffer.allocateDirect(ImageUtils.calculateBufferSizeForRgba(area.width(), area.height()))
        imageUtils.crop(frame.data, crop, width, height, area.left, area.top, area.width(), area.height())
        return CropResponse(Frame.createBgra(crop, area.width(), area.height(), frame.orientation))
    }
}
