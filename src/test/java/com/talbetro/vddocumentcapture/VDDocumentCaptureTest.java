/*
 * Runs document capture sessions against pictures drawn here, through Host and a delegate that
 * records each callback, and checks the exact callback sequence. start writes the pictures, points
 * camera.image at them comma-separated, grants the camera and autofocus, and merges test settings
 * over base settings before startWithDocumentIDs. runFor then advances time in 250 ms steps until
 * a finish is recorded. The tests cover the passport and two-sided card flows, the check and
 * tutorial screens, the ways a session ends unsuccessfully, the time-without-photo report, and the
 * crop and hash carried by the delivered JPEG.
 */
package com.talbetro.vddocumentcapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VDDocumentCaptureTest {

    /**
     * Holds the PNGs the camera is pointed at; each test gets its own folder.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * One line per delegate callback, compared as a whole list in the asserts.
     */
    private final List<String> calls = new ArrayList<>();
    private Host host;
    /**
     * The last captured image, kept for the hash check at the end.
     */
    private byte[] image;

    /** Records the delegate's callbacks, one line each. */
    private final VDDocumentCapture.IVDDocumentCapture delegate = new VDDocumentCapture.IVDDocumentCapture() {
        @Override public void VDDocumentCaptureFinished(boolean success) { calls.add("finished " + success); }
        @Override public void VDDocumentCaptured(ByteArrayInputStream in, VDEnums.VDCaptureType type, List<VDEnums.VDDocumentType> documents) { }
        @Override public void VDDocumentCaptured(byte[] image, VDEnums.VDCaptureType type, List<VDDocument> documents) {
            // decodeByteArray returns null when the bytes aren't a picture, and the line then
            // records " not a picture".
            Bitmap picture = android.graphics.BitmapFactory.decodeByteArray(image, 0, image.length);
            // E.g. "captured VD_OBVERSE_WITHOUT_FLASH [XX_Passport_YYYY]".
            calls.add("captured " + type + " " + ids(documents) + (picture == null ? " not a picture" : ""));
            VDDocumentCaptureTest.this.image = image;
        }
        @Override public void VDDocumentCutCaptured(ByteArrayInputStream in, VDEnums.VDCaptureType type, List<VDEnums.VDDocumentType> documents) { }
        @Override public void VDDocumentCutCaptured(byte[] image, VDEnums.VDCaptureType type, List<VDDocument> documents) {
            Bitmap cut = android.graphics.BitmapFactory.decodeByteArray(image, 0, image.length);
            // Records the cut's size as WxH, e.g. "cut VD_OBVERSE_WITHOUT_FLASH 342x244".
            calls.add("cut " + type + " " + cut.getWidth() + "x" + cut.getHeight());
        }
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
        // A 640x480 frame with a dark rgb(40, 40, 40) background, so a light card stands out from
        // it.
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(40, 40, 40));
        if (card != null) {
            Paint paint = new Paint();
            paint.setColor(Color.rgb(220, 215, 200));
            canvas.drawRect(card, paint);
            paint.setColor(Color.rgb(30, 30, 60));
            // A dark 70x90 block near the card's top-left, then four 10-pixel bars spaced 30 apart
            // to its right.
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
        // A 294x196 card centred in the 640x480 frame, since 173 + 467 = 640 and 142 + 338 = 480.
        return image("card", new Rect(173, 142, 467, 338));
    }

    private void start(List<String> ids, Map<String, String> settings, String... images) throws Exception {
        System.setProperty("camera.image", String.join(",", images));
        host = new Host();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
        // Base settings: no check screen, flash on the obverse, obverse only and 30 s without a
        // picture. putAll lets each test override any of them.
        Map<String, String> config = new HashMap<>();
        config.put("showdocument", "NO");
        config.put("obverseflash", "YES");
        config.put("onlyobverse", "YES");
        config.put("secondsWithoutPicture", "30");
        config.putAll(settings);
        VDDocumentCapture.startWithDocumentIDs(delegate, context, ids, config);
        // Settles so the capture screen is up before the test acts on it.
        host.settle();
    }

    /** Lets the capture run (time passes) until the delegate hears it finished, at most seconds. */
    private void runFor(int seconds) throws Exception {
        // Stops at the first "finished" line; e.g. runFor(20) makes at most 80 steps.
        for (int i = 0; i < seconds * 4 && !String.join("\n", calls).contains("finished"); i++) {
            host.run("{\"host\":\"wait\",\"ms\":250}");
        }
    }

    @Test
    public void aPassportOnACardPictureIsCapturedOnceThenTheCaptureFinishes() throws Exception {
        // No flash feature is declared and onlyobverse stays YES, so a single capture is
        // delivered.
        start(Arrays.asList("XX_Passport_YYYY"), new HashMap<>(), card());
        runFor(20);
        assertEquals(Arrays.asList("captured VD_OBVERSE_WITHOUT_FLASH [XX_Passport_YYYY]", "finished true"), calls);
    }

    @Test
    public void aTwoSidedCardGivesTheObverseWithoutAndWithFlashThenTheReverse() throws Exception {
        // Declaring the flash feature, together with obverseflash YES from start, adds the obverse
        // capture with flash.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        start(Arrays.asList("AT_IDCard_2010"), Map.of("onlyobverse", "NO"), card());
        runFor(30);
        assertEquals(Arrays.asList("captured VD_OBVERSE_WITHOUT_FLASH [AT_IDCard_2010]", "captured VD_OBVERSE_WITH_FLASH [AT_IDCard_2010]",
                "captured VD_REVERSE_WITHOUT_FLASH [AT_IDCard_2010]", "finished true"), calls);
    }

    @Test
    public void theCheckScreenShowsThePictureRepeatCapturesAgainAndContinueDelivers() throws Exception {
        // showdocument YES holds each capture on a check screen. Nothing is delivered until like
        // is clicked, and repeat captures again.
        start(Arrays.asList("XX_Passport_YYYY"), Map.of("showdocument", "YES"), card());
        runFor(10);
        ImageView picture = (ImageView) host.findView("vd_document_document_image");
        assertNotNull(picture.getDrawable());
        assertEquals(Arrays.asList(), calls);
        host.run("{\"host\":\"click\",\"view\":\"vd_document_repeat_button\"}");
        runFor(10);
        assertNotNull(((ImageView) host.findView("vd_document_document_image")).getDrawable());
        host.run("{\"host\":\"click\",\"view\":\"vd_document_like_button\"}");
        runFor(5);
        assertEquals(Arrays.asList("captured VD_OBVERSE_WITHOUT_FLASH [XX_Passport_YYYY]", "finished true"), calls);
    }

    @Test
    public void theTutorialComesFirstAndItsCloseEndsTheCapture() throws Exception {
        start(Arrays.asList("XX_Passport_YYYY"), Map.of("showtutorial", "YES"), card());
        assertNotNull(host.findView("vd_document_document_continue_button"));
        // The tutorial's close button is the last child of the root that holds
        // vd_document_second_linear.
        ViewGroup root = (ViewGroup) host.findView("vd_document_second_linear").getParent();
        root.getChildAt(root.getChildCount() - 1).performClick();
        runFor(2);
        assertEquals(Arrays.asList("finished false"), calls);
    }

    @Test
    public void backCloseARefusedCameraAndStopEndTheCaptureUnsuccessfully() throws Exception {
        // An empty picture keeps the capture searching, so back arrives while the capture is still
        // running.
        start(Arrays.asList("XX_Passport_YYYY"), new HashMap<>(), image("empty", null));
        host.run("{\"host\":\"back\"}");
        assertEquals(Arrays.asList("finished false"), calls);

        calls.clear();
        // null settings are accepted and give the default configuration.
        VDDocumentCapture.startWithDocumentIDs(delegate, RuntimeEnvironment.getApplication(), Arrays.asList("XX_Passport_YYYY"), null);
        host.settle();
        ViewGroup capture = (ViewGroup) host.findView("vd_document_camera_button_shutter").getParent();
        // The close button is the shutter's last sibling.
        capture.getChildAt(capture.getChildCount() - 1).performClick();
        host.settle();
        assertEquals(Arrays.asList("finished false"), calls);

        calls.clear();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        VDDocumentCapture.startWithDocumentIDs(delegate, RuntimeEnvironment.getApplication(), Arrays.asList("XX_Passport_YYYY"), null);
        host.settle();
        // The camera is denied, then Cancel is clicked on the refusal dialog.
        host.run("{\"host\":\"deny\"}");
        host.run("{\"host\":\"click\",\"view\":\"Cancel\"}");
        assertEquals(Arrays.asList("finished false"), calls);

        calls.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        VDDocumentCapture.startWithDocumentIDs(delegate, RuntimeEnvironment.getApplication(), Arrays.asList("XX_Passport_YYYY"), null);
        host.settle();
        VDDocumentCapture.stop(RuntimeEnvironment.getApplication());
        host.settle();
        assertEquals(Arrays.asList("finished false"), calls);
        // After stop, the app's main activity is on top again.
        assertTrue(host.top() instanceof com.tellevio.solravik.hofer.MainActivity);
    }

    @Test
    public void anEmptyFrameNeverCapturesAndTheTimeWithoutPhotoIsReported() throws Exception {
        // Three seconds without a picture are reported once, with the seconds and the obverse
        // capture type. No finish follows, so runFor(4) runs all 16 steps.
        start(Arrays.asList("AT_IDCard_2010"), Map.of("secondsWithoutPicture", "3"), image("empty", null));
        runFor(4);
        assertEquals(Arrays.asList("no photo 3 VD_OBVERSE_WITHOUT_FLASH"), calls);
    }

    @Test
    public void theRefusedCameraDialogShowsTheConfiguredTitleAndMessage() throws Exception {
        host = new Host();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        VDDocumentCapture.startWithDocumentIDs(delegate, RuntimeEnvironment.getApplication(), Arrays.asList("XX_Passport_YYYY"),
                Map.of("permissionrefusedtitle", "No camera", "permissionrefused", "The capture needs the camera"));
        host.settle();
        host.run("{\"host\":\"deny\"}");
        assertEquals("No camera", ((TextView) host.findView("alertTitle")).getText().toString());
        assertEquals("The capture needs the camera", ((TextView) host.findView("android:message")).getText().toString());
        host.run("{\"host\":\"click\",\"view\":\"Cancel\"}");
        assertEquals(Arrays.asList("finished false"), calls);
    }

    @Test
    public void aTutorialAndCaptureWithABadColourAndAnUnknownCloseImageStillCapture() throws Exception {
        // A bad colour name and an unknown image name must not stop the capture.
        start(Arrays.asList("XX_Passport_YYYY"), Map.of("showtutorial", "YES", "tutorialbackgroundcolor", "white",
                "closebuttonimage", "no_such_image", "shutterbuttonmessagebackgroundcolor", "black"), card());
        host.run("{\"host\":\"click\",\"view\":\"vd_document_document_continue_button\"}");
        runFor(20);
        assertEquals(Arrays.asList("captured VD_OBVERSE_WITHOUT_FLASH [XX_Passport_YYYY]", "finished true"), calls);
    }

    /** A passport off the frame's centre: its crop is the card with a margin, the image ends with its JPEG's hash. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPassportCropIsTheCardWithItsMarginAndTheImageCarriesTheHashOfItsJpeg() throws Exception {
        // The card sits 20 px right of and below the centred one. With cutimage YES, the cut is
        // delivered before the capture.
        start(Arrays.asList("XX_Passport_YYYY"), Map.of("cutimage", "YES"), image("card", new Rect(193, 162, 487, 358)));
        runFor(20);
        // 342x244 is the 294x196 card plus 24 px on each side.
        assertEquals(Arrays.asList("cut VD_OBVERSE_WITHOUT_FLASH 342x244", "captured VD_OBVERSE_WITHOUT_FLASH [XX_Passport_YYYY]",
                "finished true"), calls);
        // the metadata segment after the start of image was added after hashing
        int rest = 4 + ((image[4] & 0xff) << 8 | (image[5] & 0xff));
        // The hashed bytes are the start-of-image marker plus everything after that segment,
        // leaving out the 64 hex characters at the end.
        byte[] jpeg = new byte[image.length - rest + 2 - 64];
        System.arraycopy(image, 0, jpeg, 0, 2);
        System.arraycopy(image, rest, jpeg, 2, jpeg.length - 2);
        // %064x pads the digest to 64 lowercase hex digits, to match the ASCII tail of the image.
        String sha256 = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(jpeg)));
        assertEquals(sha256, new String(image, image.length - 64, 64, StandardCharsets.US_ASCII));
    }
}
