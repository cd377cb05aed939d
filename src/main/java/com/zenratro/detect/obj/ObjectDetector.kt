package com.zenratro.detect.obj

import com.zenratro.detect.Request

/**
 * Finds an object in frames. A detector must be initialized before its first request and finished
 * when no longer needed. Detectors answer with a SpatialDetectionResult, analyzers, which follow
 * the object across frames, with a SequentialDetectionResult.
 */
interface ObjectDetector {
    fun initialize(): Boolean
    fun finish(): Boolean
    fun request(request: Request): Any

    /** Whether the detector locates the object itself, so its rectangle can guide the user. */
    fun isIntelligent(): Boolean = false
}
