/*
 * Holds one detection's outcome, assembled through its Builder because the constructor is private.
 * The Builder combines a proximity from the geometric analysis, the chosen candidate and candidate
 * list, and the IntermediateDetectionResult that the native bridge filled in. build copies the
 * image flags and reduces the camera-flash rectangles to a single boolean.
 */
package com.zenratro.detect.spatial

import com.zenratro.detect.Request
import com.zenratro.detect.spatial.bridge.IntermediateDetectionResult
import com.zenratro.math.geometry.Rectangle
import com.zenratro.vdlibraryimageprocessing.VDConstantDefinition.TemplateProximity

/**
 * The result of one detection: the selected candidate (EMPTY if none), every candidate found,
 * the proximity of the selected one, and the image checks the request asked for.
 */
class SpatialDetectionResult private constructor(
    val request: Request?,
    val candidate: Rectangle,
    val candidates: List<Rectangle>,
    val proximity: TemplateProximity,
    val lightBlobs: List<Rectangle>,
    val cameraFlashDetected: Boolean,
    val outOfFocus: Boolean,
    val overExposed: Boolean,
    val underExposed: Boolean
) {
    /**
     * Computed on each read, so it is true exactly when at least one light blob rectangle was
     * reported.
     */
    val lightBlobDetected: Boolean get() = lightBlobs.isNotEmpty()

    class Builder {
        private var request: Request? = null
        private var candidate = Rectangle.EMPTY
        private var candidates = emptyList<Rectangle>()
        // Stays NONE unless geometricAnalysis sets it.
        private var proximity = TemplateProximity.NONE
        // A fresh intermediate, so without intermediateDetectionResult the result has no blobs, no
        // flash and every image flag false.
        private var intermediate = IntermediateDetectionResult()

        fun geometricAnalysis(proximity: TemplateProximity) = apply { this.proximity = proximity }
        fun intermediateDetectionResult(intermediateDetectionResult: IntermediateDetectionResult) =
            apply { intermediate = intermediateDetectionResult }
        fun request(request: Request) = apply { this.request = request }
        fun candidate(candidate: Rectangle) = apply { this.candidate = candidate }
        fun candidates(candidates: List<Rectangle>) = apply { this.candidates = candidates }

        // Candidates come only from candidate and candidates; the intermediate's own candidate
        // list is not read. A non-empty flash list counts as a detected flash.
        fun build() = SpatialDetectionResult(
            request, candidate, candidates, proximity, intermediate.lightBlobs,
            intermediate.cameraFlashes.isNotEmpty(), intermediate.outOfFocus,
            intermediate.overExposed, intermediate.underExposed
        )
    }
}
