package com.talbetro.vddocumentcapture

import com.zenratro.camera.resolution.Resolution

/**
 * Comparator based on resolution area, largest first
 */
internal val ResolutionAreaComparator = { a: Resolution, b: Resolution ->
    b.mp - a.mp
}
