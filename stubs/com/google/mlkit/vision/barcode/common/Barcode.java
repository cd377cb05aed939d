// Stand-in for ML Kit's Barcode (package ...barcode.common): a code that the BarcodeScanner stand-in
// (ZXing) found.
package com.google.mlkit.vision.barcode.common;

import android.graphics.Rect;

public class Barcode {

    /**
     * Four of ML Kit's format constants, same values; the rest are absent here.
     */
    public static final int FORMAT_DATA_MATRIX = 16;
    public static final int FORMAT_QR_CODE = 256;
    public static final int FORMAT_PDF417 = 2048;
    public static final int FORMAT_AZTEC = 4096;

    private final int format;
    private final String rawValue;
    private final Rect boundingBox;

    protected Barcode(int format, String rawValue, Rect boundingBox) {
        this.format = format;
        this.rawValue = rawValue;
        this.boundingBox = boundingBox;
    }

    public int getFormat() {
        return format;
    }

    public String getRawValue() {
        return rawValue;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }
}
