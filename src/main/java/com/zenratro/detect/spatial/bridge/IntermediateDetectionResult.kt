package com.zenratro.detect.spatial.bridge

import com.zenratro.math.geometry.Rectangle

/**
 * What the native bridge fills in during one request (through setCandidates, setLightBlobs,
 * setCameraFlashes and the put methods); rectangles are in frame coordinates.
 */
class IntermediateDetectionResult {
    var candidates: List<Rectangle> = emptyList()
    var lightBlobs: List<Rectangle> = emptyList()
    var cameraFlashes: List<Rectangle> = emptyList()
    var underExposed = false
        private set
    var overExposed = false
        private set
    var outOfFocus = false
        private set

    fun putUnderExposureValue(value: Boolean) { underExposed = value }
    fun putOverExposureValue(value: Boolean) { overExposed = value }
    fun putOutOfFocusValue(value: Boolean) { outOfFocus = value }
}
