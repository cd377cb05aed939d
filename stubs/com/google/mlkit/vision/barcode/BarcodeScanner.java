// Stand-in for ML Kit's BarcodeScanner: finds the codes of the asked formats in the picture with ZXing.
package com.google.mlkit.vision.barcode;

import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class BarcodeScanner implements AutoCloseable {

    /** ML Kit's format numbers and ZXing's formats. */
    private static final Map<Integer, BarcodeFormat> FORMATS = Map.of(Barcode.FORMAT_QR_CODE, BarcodeFormat.QR_CODE,
            Barcode.FORMAT_DATA_MATRIX, BarcodeFormat.DATA_MATRIX, Barcode.FORMAT_PDF417, BarcodeFormat.PDF_417, Barcode.FORMAT_AZTEC, BarcodeFormat.AZTEC);

    private final BarcodeScannerOptions options;

    BarcodeScanner(BarcodeScannerOptions options) {
        this.options = options;
    }

    /** Decodes at once; the task is complete when it is returned. */
    public Task<List<Barcode>> process(InputImage image) {
        List<BarcodeFormat> formats = new ArrayList<>();
        for (int format : options.formats) {
            // Only QR, Data Matrix, PDF417 and Aztec are mapped, so asking for any other format
            // fails the task here, while ML Kit also reads linear formats such as EAN and Code
            // 128.
            if (!FORMATS.containsKey(format)) return Tasks.forException(new IllegalArgumentException("barcode format " + format));
            formats.add(FORMATS.get(format));
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, true);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), image.getPixels())));
        List<Barcode> barcodes = new ArrayList<>();
        try {
            for (Result result : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, hints)) {
                // The box spans only the points ZXing reports, such as finder patterns, not the
                // full code outline ML Kit gives.
                Rect box = null;
                for (ResultPoint point : result.getResultPoints()) {
                    int x = Math.round(point.getX());
                    int y = Math.round(point.getY());
                    if (box == null) box = new Rect(x, y, x, y);
                    else box.union(x, y);
                }
                int format = options.formats[formats.indexOf(result.getBarcodeFormat())];
                barcodes.add(new Barcode(format, result.getText(), box));
            }
        } catch (NotFoundException e) {
            // no code in the picture
        }
        return Tasks.forResult(barcodes);
    }

    @Override
    public void close() {
    }
}
