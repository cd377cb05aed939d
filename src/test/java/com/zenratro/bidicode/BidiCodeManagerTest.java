/*
 * Builds a BidiCodeManager from the Android vision finder, placements read from the resources
 * database, a logger and a callback that collects each reported region. The test searches side 0
 * of one document twice with a synthetic QR image and checks that the code is stored and reported
 * once while the other kinds are listed as not read. It then searches side 1 of another document.
 */
package com.zenratro.bidicode;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenratro.bidicode.dependencies.AndroidBidiCodeLogger;
import com.zenratro.bidicode.dependencies.AndroidVisionBidiCodeFinder;
import com.zenratro.bidicode.dependencies.ResourcesBidiCodePlacementsProvider;
import com.zenratro.bidicode.entities.BidiCodeRegion;
import com.zenratro.di.CommonLibraryDepInjector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BidiCodeManagerTest {

    @After
    public void release() throws InterruptedException {
        // Undoes the injector init done inside the test.
        CommonLibraryDepInjector.releaseResources();
    }

    private static Bitmap imageWithCode(String content) throws Exception {
        // The 200x200 code is drawn at offset (60, 20) on a 320x240 white image, so it spans x
        // 60..259 and y 20..219, centred since (320 - 200) / 2 = 60 and (240 - 200) / 2 = 20.
        BitMatrix code = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                if (code.get(x, y)) bitmap.setPixel(60 + x, 20 + y, Color.BLACK);
            }
        }
        return bitmap;
    }

    /** The finder blocks until it is done, which Android allows only off the main thread. */
    private static void search(BidiCodeManager manager, Bitmap image, String documentId, int side) throws Exception {
        // The one-element array carries an exception out of the lambda; join() waits for the
        // search to end, and the rethrow makes a failure on the worker thread fail the test.
        Exception[] failure = new Exception[1];
        Thread thread = new Thread(() -> {
            try {
                manager.search(image, documentId, side);
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        thread.start();
        thread.join();
        if (failure[0] != null) throw failure[0];
    }

    @Test
    public void readsTheCodeOfADocumentSideOnceAndListsTheKindsNotRead() throws Exception {
        CommonLibraryDepInjector.init(RuntimeEnvironment.getApplication());
        List<BidiCodeRegion> reported = new ArrayList<>();
        BidiCodeManager manager = new BidiCodeManager(new AndroidVisionBidiCodeFinder(),
                new ResourcesBidiCodePlacementsProvider(CommonLibraryDepInjector.getBlockingResourcesDatabase()),
                new AndroidBidiCodeLogger("BIDI_DETECTION"), reported::add);
        Bitmap image = imageWithCode("IDAUT0123456789");

        search(manager, image, "AT_IDCard_2010", 0);
        // The repeat search of side 0 must add nothing: the found list keeps one entry and the
        // callback list still equals it.
        search(manager, image, "AT_IDCard_2010", 0);
        assertEquals("[QR_CODE(side 0): IDAUT0123456789]", manager.getFoundCodes().toString());
        assertEquals(manager.getFoundCodes().toString(), reported.toString());
        // Side 0 lists the read QR code first, then PDF417, AZTEC and DATA_MATRIX each marked not
        // read.
        assertEquals("[QR_CODE(side 0): IDAUT0123456789, PDF417(side 0): not read, AZTEC(side 0): not read, "
                + "DATA_MATRIX(side 0): not read]", manager.getAllCodesReadOrNotForCurrentSide(0).toString());

        // The document has no reverse, so nothing is looked for there.
        search(manager, image, "AT_DrivingLicense_2004", 1);
        assertEquals("[]", manager.getAllCodesReadOrNotForCurrentSide(1).toString());
        // The side-1 search leaves the found codes at the single one from side 0.
        assertEquals(1, manager.getFoundCodes().size());
    }
}
