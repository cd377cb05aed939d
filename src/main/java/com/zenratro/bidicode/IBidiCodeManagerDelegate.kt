package com.zenratro.bidicode

import com.zenratro.bidicode.entities.BidiCodeRegion

interface IBidiCodeManagerDelegate {
    /** A code was read; called on the thread that searched. */
    fun bidiRegionFound(region: BidiCodeRegion)
}
