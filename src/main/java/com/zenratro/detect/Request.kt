/*
 * Describes one detection on one frame, and supplies a Builder that gathers the settings step by
 * step. Each single image check is switched by copying the builder's ImageAnalysis with one flag
 * changed. build refuses to produce a request that has no frame.
 */
package com.zenratro.detect

import com.zenratro.graphics.Frame
import com.zenratro.math.geometry.Rectangle

/**
 * One detection on one frame. Rectangles are in frame coordinates: the part of the frame the user
 * sees (viewport) and the region the object should fill (referenceObject). An empty boundary is no
 * limit; otherwise a result must lie within maxBoundary and cover minBoundary.
 */
class Request(
    val frame: Frame,
    val viewport: Rectangle,
    val referenceObject: Rectangle,
    val objectIdentifiers: List<String>,
    val mirrored: Boolean,
    val rectangleHelp: Boolean,
    val imageAnalysis: ImageAnalysis,
    val maxBoundary: Rectangle = Rectangle.EMPTY,
    val minBoundary: Rectangle = Rectangle.EMPTY
) {
    /**
     * Defaults are empty rectangles, no identifiers, no mirroring, no rectangle help and every
     * image check off. build never passes the boundaries, so a built request keeps EMPTY for
     * maxBoundary and minBoundary, which means no limit.
     */
    class Builder {
        private var frame: Frame? = null
        private var viewport = Rectangle.EMPTY
        private var referenceObject = Rectangle.EMPTY
        private var objectIdentifiers = emptyList<String>()
        private var mirrored = false
        private var rectangleHelp = false
        /**
         * ImageAnalysis is a data class, so each toggle below swaps it for a copy that changes one
         * flag and keeps the rest. Toggles therefore add up in any order, and a later call for the
         * same flag wins.
         */
        private var analysis = ImageAnalysis()

        fun frame(frame: Frame) = apply { this.frame = frame }
        fun viewport(viewport: Rectangle) = apply { this.viewport = viewport }
        fun referenceObject(referenceObject: Rectangle) = apply { this.referenceObject = referenceObject }
        fun objectIdentifiers(identifiers: List<String>) = apply { objectIdentifiers = identifiers }
        fun mirrored(mirrored: Boolean) = apply { this.mirrored = mirrored }
        fun rectangleHelp(enabled: Boolean) = apply { rectangleHelp = enabled }
        fun outOfFocusDetectionEnabled(enabled: Boolean) = apply { analysis = analysis.copy(outOfFocusDetectionEnabled = enabled) }
        fun underExposureDetectionEnabled(enabled: Boolean) = apply { analysis = analysis.copy(underExposureDetectionEnabled = enabled) }
        fun overExposureDetectionEnabled(enabled: Boolean) = apply { analysis = analysis.copy(overExposureDetectionEnabled = enabled) }
        fun detectLightBlobs(enabled: Boolean) = apply { analysis = analysis.copy(detectLightBlobs = enabled) }
        fun detectCameraFlash(enabled: Boolean) = apply { analysis = analysis.copy(detectCameraFlash = enabled) }

        /**
         * requireNotNull throws IllegalArgumentException with this message when frame was never
         * set. Calling build again gives a new Request with the same values.
         */
        fun build() = Request(
            requireNotNull(frame) { "A request needs a frame." },
            viewport, referenceObject, objectIdentifiers, mirrored, rectangleHelp, analysis
        )
    }
}
