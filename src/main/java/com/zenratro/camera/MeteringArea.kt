package com.zenratro.camera

/**
 * A region the camera measures light in, in sensor coordinates from -1000 to 1000 on both axes,
 * with a weight from 1 to 1000.
 */
data class MeteringArea(val left: Int, val top: Int, val width: Int, val height: Int, val weight: Int)
