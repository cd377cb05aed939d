/*
 * Narrows a detector's untyped request answer to a SpatialDetectionResult.
 */
package com.zenratro.detect.spatial

import com.zenratro.detect.Request
import com.zenratro.detect.obj.ObjectDetector

interface SpatialObjectDetector : ObjectDetector {
    override fun request(request: Request): SpatialDetectionResult
}
