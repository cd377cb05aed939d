package com.zenratro.lib.entities.resources

/**
 * Face of a document.
 */
enum class Side {
    OBVERSE,
    REVERSE
}
