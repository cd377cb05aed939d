package com.zenratro.camera

/**
 * What is asked of the camera to open: which side it faces and whether one with autofocus is
 * preferred.
 */
class CameraQuery {
    var facing = Camera.Facing.BACK
        private set
    var autoFocusPreferred = false
        private set

    fun preferAutoFocus(preferred: Boolean) = apply { autoFocusPreferred = preferred }

    fun facing(facing: Camera.Facing) = apply { this.facing = facing }
}
