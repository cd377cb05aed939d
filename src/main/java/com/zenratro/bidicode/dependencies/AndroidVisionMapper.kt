package com.zenratro.bidicode.dependencies

import com.google.mlkit.vision.barcode.Barcode
import com.zenratro.lib.entities.resources.bidicode.BidiType

/**
 * Translates between the kinds of code and the barcode scanner's formats.
 */
object AndroidVisionMapper {
    private val formats = mapOf(
        BidiType.QR_CODE to Barcode.FORMAT_QR_CODE,
        BidiType.PDF417 to Barcode.FORMAT_PDF417,
        BidiType.AZTEC to Barcode.FORMAT_AZTEC,
        BidiType.DATA_MATRIX to Barcode.FORMAT_DATA_MATRIX
    )

    @JvmStatic
    fun mapBidiCodeType2BarcodeFormat(type: BidiType): Int = formats.getValue(type)

    /** Null for a format that is no kind of code known here. */
    @JvmStatic
    fun mapBarcodeFormat2BidiCodeType(format: Int): BidiType? = formats.entries.firstOrNull { it.value == format }?.key
}
