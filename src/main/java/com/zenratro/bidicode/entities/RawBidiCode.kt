package com.zenratro.bidicode.entities

import android.graphics.Rect

import com.zenratro.lib.entities.resources.bidicode.BidiType

/**
 * A code as the finder read it: its kind, its content and where it lies in the image.
 */
class RawBidiCode(val type: BidiType, val rawValue: String?, val boundingBox: Rect)
