package com.zenratro.graphics

import com.zenratro.math.geometry.Vector2

/**
 * The width and height of an image in pixels.
 */
data class Dimension(val width: Int, val height: Int) {
    fun toPoint(): Vector2 = Vector2(width.toDouble(), height.toDouble())
}
