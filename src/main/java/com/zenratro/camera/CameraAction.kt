package com.zenratro.camera

/**
 * Runs when a camera operation (parameters, focus, recording, restart) has finished; success
 * tells whether it did what was asked.
 */
fun interface CameraAction {
    fun execute(success: Boolean)
}
