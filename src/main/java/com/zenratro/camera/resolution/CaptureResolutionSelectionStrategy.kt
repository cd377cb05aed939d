package com.zenratro.camera.resolution

/**
 * Chooses the picture resolution among those the camera supports. The list passed is the
 * caller's own mutable copy.
 */
interface CaptureResolutionSelectionStrategy {
    fun select(list: List<Resolution>, resolution: Resolution): Resolution
}
