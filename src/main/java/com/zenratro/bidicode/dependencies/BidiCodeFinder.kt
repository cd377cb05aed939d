/*
 * Declares two blocking code searches, one over raw YUV frame bytes with their size and one over a
 * bitmap, each restricted to the given BidiType list. Both return nullable RawBidiCode lists and
 * may throw InterruptedException or ExecutionException.
 */
package com.zenratro.bidicode.dependencies

import android.graphics.Bitmap

import com.zenratro.bidicode.entities.RawBidiCode
import com.zenratro.lib.entities.resources.bidicode.BidiType

import java.nio.ByteBuffer
import java.util.concurrent.ExecutionException

interface BidiCodeFinder {
    @Throws(InterruptedException::class, ExecutionException::class)
    fun search(yuvData: ByteBuffer, dataWidth: Int, dataHeight: Int, toBeFoundBidiCodeTypes: List<BidiType>): List<RawBidiCode>?

    @Throws(InterruptedException::class, ExecutionException::class)
    fun search(bitmap: Bitmap, toBeFoundBidiCodeTypes: List<BidiType>): List<RawBidiCode>?
}
