package com.talbetro.vddocumentcapture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.talbetro.vddocumentcapture.other.VDDocument;
import com.talbetro.vddocumentcapture.other.VDEnums;
import com.tellevio.solravik.hofer.Host;
import com.zenratro.di.CommonLibraryDepInjector;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VDDocumentCaptureTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> calls = new ArrayList<>();
    private Host host;

    /** Records the delegate's callbacks, one line each. */
    private final VDDocumentCapture.IVDDocumentCapture delegate = new VDDocumentCapture.IVDDocumentCapture() {
        @Override public void VDDocumentCaptureFinished(boolean success) { calls.add("finished " + success); }
        @Override public void VDDocumentCaptured(ByteArrayInputStream in, VDEnums.VDCaptureType type, List<VDEnums.VDDocumentType> documents) { }
        @Override public void VDDocumentCaptured(byte[] image, VDEnums.VDCaptureType type, List<VDDocument> documents) {
            Bitmap picture = android.graphics.BitmapFactory.decodeByteArray(image, 0, image.length);
            calls.add("captured " + type + " " + ids(documents) + (picture == null ? " not a picture" : ""));
        }
        @Override public void VDDocumentCutCaptured(ByteArrayInputStream in, VDEnums.VDCaptureType type, List<VDEnums.VDDocumentType> documents) { }
        @Override public void VDDocumentCutCaptured(byte[] image, VDEnums.VDCaptureType type, List<VDDocument> documents) { calls.add("cut " + type); }
        @Override public void VDTimeWithoutPhotoTaken(int seconds, VDEnums.VDCaptureType type) { calls.add("no photo " + seconds + " " + type); }
    };

    private static String ids(List<VDDocument> documents) {
        List<String> ids = new ArrayList<>();
        for (VDDocument document : documents) ids.add(document.getID());
        return ids.toString();
    }

    @After
    public void release() throws Exception {
        VDDocumentCapture.stop(RuntimeEnvironment.getApplication());
        System.clearProperty("camera.image");
        CommonLibraryDepInjector.releaseResources();
    }

    /** A camera picture: a plain dark background, with a light card with dark marks if card is given. */
    private String image(String name, Rect card) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(40, 40, 40));
        if (card != null) {
            Paint paint = new Paint();
            paint.setColor(Color.rgb(220, 215, 200));
            canvas.drawRect(card, paint);
            paint.setColor(Color.rgb(30, 30, 60));
            canvas.drawRect(card.left + 20, card.top + 20, card.left + 90, card.top + 110, paint);
            for (int line = 0; line < 4; line++) {
                canvas.drawRect(card.left + 110, card.top + 30 + line * 30, card.right - 20, card.top + 40 + line * 30, paint);
            }
        }
        File file = folder.newFile(name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** A card in the frame the screen shows for it. */
    private String card() throws Exception {
        return image("card", new Rect(173, 142, 467, 338));
    }

    private void start(List<String> ids, Map<String, String> settings, String... images) throws Exception {
        System.setProperty("camera.image", String.join(",", images));
        host = new Host();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
        Map<String, String> config = new HashMap<>();
        config.put("showdocument", "NO");
        config.put("obverseflash", "YES");
        config.put("onlyobverse", "YES");
        config.put("secondsWithoutPicture", "30");
        config.putAll(settings);
        VDDocumentCapture.startWithDocumentIDs(delegate, context, ids, config);
        host.settle();
    }

    /** Lets the capture run (time passes) until the delegate hears it finished, at most seconds. */
    private void runFor(int seconds) throws Exception {
        for (int i = 0; i < seconds * 4 && !String.join("\n", calls).contains("finished"); i++) {
            host.run("{\"host\":\"wait\",\"ms\":250}");
        }
    }

    @Test
    public void aPassportOnACardPictureIsCapturedOnceThenTheCaptureFinishes() throws Exception {
        start(Arrays.asList("XX_Passport_YYYY"), new HashMap<>(), card());
        runFor(20);
        assertEquals(Arrays.asList("captured VD_OBVERSE_WITHOUT_FLASH [XX_Passport_YYYY]", "finished true"), calls);
    }
}
