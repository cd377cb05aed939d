// Stand-in for ML Kit's BarcodeScanning: gives BarcodeScanner stand-ins (ZXing).
package com.google.mlkit.vision.barcode;

public final class BarcodeScanning {

    private BarcodeScanning() {
    }

    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new BarcodeScanner(options);
    }
}
