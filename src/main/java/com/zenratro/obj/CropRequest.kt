package com.zenratro.obj

import com.zenratro.graphics.Frame
import com.zenratro.math.geometry.Rectangle

/**
 * A frame of 4 bytes per pixel and where in it the object was detected, in its coordinates.
 */
class CropRequest(val frame: Frame, val detectedObject: Rectangle) {
    class Builder {
        private var frame: Frame? = null
        private var detectedObject = Rectangle.EMPTY

        fun frame(frame: Frame) = apply { this.frame = frame }
        fun detectedObject(detectedObject: Rectangle) = apply { this.detectedObject = detectedObject }
        fun build() = CropRequest(requireNotNull(frame) { "A crop request needs a frame." }, detectedObject)
    }
}
