package com.zenratro.lib.entities.resources.bidicode

/**
 * Kinds of two-dimensional codes printed on documents.
 */
enum class BidiType {
    QR_CODE,
    PDF417,
    AZTEC,
    DATA_MATRIX
}
