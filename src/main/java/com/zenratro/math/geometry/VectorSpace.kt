package com.zenratro.math.geometry

import kotlin.math.max

/**
 * The frame a camera delivers, the viewfinder that shows it and the reference object drawn on
 * the viewfinder. The viewfinder shows the frame scaled to fill it and centred, so the frame's
 * overflow on one axis is cut off.
 */
class VectorSpace(val frame: Rectangle, val viewfinder: Rectangle, val referenceObject: Rectangle) {

    /**
     * Maps viewfinder coordinates to frame coordinates. For example, a 1000x500 frame filling a
     * 500x500 viewfinder is scaled by 1 and its middle 500 columns are shown, so the viewfinder
     * point (0, 0) is the frame point (250, 0).
     */
    fun viewfinderSpace(): Matrix {
        // Viewfinder pixels per frame pixel, the larger of the two axes so the frame covers it.
        val k = max(viewfinder.dimensions.x / frame.dimensions.x, viewfinder.dimensions.y / frame.dimensions.y)
        val offsetX = viewfinder.position.x + (viewfinder.dimensions.x - frame.dimensions.x * k) / 2
        val offsetY = viewfinder.position.y + (viewfinder.dimensions.y - frame.dimensions.y * k) / 2
        return Matrix(1 / k, 1 / k, frame.position.x - offsetX / k, frame.position.y - offsetY / k)
    }

    class Builder {
        private var frame = Rectangle.EMPTY
        private var viewfinder = Rectangle.EMPTY
        private var referenceObject = Rectangle.EMPTY

        fun frame(frame: Rectangle) = apply { this.frame = frame }
        fun viewfinder(viewfinder: Rectangle) = apply { this.viewfinder = viewfinder }
        fun referenceObject(referenceObject: Rectangle) = apply { this.referenceObject = referenceObject }
        fun build() = VectorSpace(frame, viewfinder, referenceObject)
    }
}
