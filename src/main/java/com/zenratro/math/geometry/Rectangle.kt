package com.zenratro.math.geometry

import android.graphics.Point
import android.graphics.Rect

import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * An axis-aligned rectangle: its top-left corner and its width and height. A rectangle with no
 * width or no height is empty.
 */
data class Rectangle(val position: Vector2, val dimensions: Vector2) {

    private val right get() = position.x + dimensions.x
    private val bottom get() = position.y + dimensions.y

    fun area(): Double = if (isEmpty()) 0.0 else dimensions.x * dimensions.y

    fun isEmpty(): Boolean = dimensions.x <= 0.0 || dimensions.y <= 0.0

    fun isNotEmpty(): Boolean = !isEmpty()

    /**
     * Whether this rectangle lies inside [boundary]; touching edges count as inside.
     */
    fun within(boundary: Rectangle): Boolean =
        position.x >= boundary.position.x && position.y >= boundary.position.y &&
            right <= boundary.right && bottom <= boundary.bottom

    /**
     * Whether [boundary] lies inside this rectangle.
     */
    fun envelops(boundary: Rectangle): Boolean = boundary.within(this)

    /**
     * The rectangle mapped by [matrix]. A negative scale flips it, so the corners are sorted
     * again.
     */
    operator fun times(matrix: Matrix): Rectangle {
        val a = matrix.transform(position)
        val b = matrix.transform(Vector2(right, bottom))
        return Rectangle(Vector2(min(a.x, b.x), min(a.y, b.y)), Vector2(abs(b.x - a.x), abs(b.y - a.y)))
    }

    fun toRect(): Rect = Rect(
        position.x.roundToInt(), position.y.roundToInt(), right.roundToInt(), bottom.roundToInt()
    )

    companion object {
        @JvmField
        val EMPTY = Rectangle(Vector2(0.0, 0.0), Vector2(0.0, 0.0))

        /**
         * A rectangle at the origin with the point as its width and height.
         */
        @JvmStatic
        fun from(size: Point): Rectangle = Rectangle(Vector2(0.0, 0.0), Vector2.from(size))

        @JvmStatic
        fun from(rect: Rect): Rectangle = Rectangle(
            Vector2(rect.left.toDouble(), rect.top.toDouble()),
            Vector2(rect.width().toDouble(), rect.height().toDouble())
        )
    }
}
