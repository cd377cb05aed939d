package com.talbetro.vddocumentcapture

import com.zenratro.bidicode.entities.BidiCodeRegion

/**
 * A code read from the document, as the capture tasks write it into the picture's metadata.
 */
typealias BIDICode = BidiCodeRegion
