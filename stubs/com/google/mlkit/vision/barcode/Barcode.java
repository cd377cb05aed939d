// Stand-in for ML Kit's older Barcode (package ...barcode): the same code as ...barcode.common.Barcode,
// which the BarcodeScanner stand-in hands to callers of both packages.
package com.google.mlkit.vision.barcode;

import android.graphics.Rect;

public class Barcode extends com.google.mlkit.vision.barcode.common.Barcode {

    Barcode(int format, String rawValue, Rect boundingBox) {
        super(format, rawValue, boundingBox);
    }
}
