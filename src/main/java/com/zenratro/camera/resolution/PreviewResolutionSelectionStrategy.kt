package com.zenratro.camera.resolution

/**
 * Chooses the preview resolution among those the camera supports. The list passed is the
 * caller's own mutable copy.
 */
interface PreviewResolutionSelectionStrategy {
    fun select(list: List<Resolution>, resolution: Resolution): Resolution
}
