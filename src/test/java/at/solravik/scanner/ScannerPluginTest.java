/*
 * Exercises the scanner plugin's two capture screens, a QR reader and a printed-text reader, both
 * through Host and directly. Pictures made here reach the camera through the camera.image system
 * property, which cameraOff clears after each test. Requests are built by call, and answer picks
 * the first printed line holding a callbackId. The permission tests step through grant, deny, the
 * explanation dialog and back. The other tests build the activities with Robolectric and call
 * their private validators by reflection, pinning the regex and Luhn rules and the config
 * defaults.
 */
package at.solravik.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tellevio.solravik.hofer.Host;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ScannerPluginTest {

    /**
     * A 16-digit number the tests treat as passing Luhn; the text tests expect it back with its
     * spaces removed.
     */
    private static final String CARD = "4539148803436467";

    @After
    public void cameraOff() {
        // System properties outlive a test, so without this the next test's camera would still
        // show this test's picture.
        System.clearProperty("camera.image");
    }

    @Test
    public void scanCodeAsksForTheCameraAndResolvesTheQrCode() throws Exception {
        // 79927398713 matches codeConfig's \d+ and passes Luhn, so it is accepted.
        camera(qrCode("79927398713"));
        Host host = new Host();
        // No camera permission is granted yet, so this call only asks for it; the answer comes
        // once the grant is simulated.
        host.run(call("scanCode", codeConfig()));
        assertEquals("79927398713", answer(host.run("{\"host\":\"grant\"}")).getJSONObject("data").getString("code"));
    }

    @Test
    public void scanTextResolvesTheCodeOfAPrintedLine() throws Exception {
        camera(printed("Card 4539 1488 0343 6467"));
        // granted() grants the camera before the Host is made, so the scan opens at once and
        // answers within the same run.
        Host host = granted();
        assertEquals(CARD, answer(host.run(call("scanText", textConfig()))).getJSONObject("data").getString("code"));
    }

    @Test
    public void aCodeFailingTheChecksShowsHelpAndTheScanGoesOnUntilHelpOrCancel() throws Exception {
        // Differs from the accepted example only in its last digit, so Luhn refuses it.
        camera(qrCode("79927398710"));
        Host host = granted();
        // Each round starts a new scan and ends it with a different button; both endings answer
        // with a null code.
        for (String button : new String[] {"Hilfe", "Cancel"}) {
            // No callbackId line is printed: the refused code keeps the scan open instead of
            // answering.
            assertTrue(host.run(call("scanCode", codeConfig())).stream().noneMatch(line -> line.contains("callbackId")));
            assertTrue(host.top() instanceof OcrQrActivity);
            assertTrue(host.findView("Scan the code").isShown());
            // the help button shows only after a refused code: a click on it finds it shown
            JSONObject data = answer(host.run("{\"host\":\"click\",\"view\":\"" + button + "\"}")).getJSONObject("data");
            // isNull holds for a missing key as well as for JSON null, so either passes.
            assertTrue(data.isNull("code"));
        }
    }

    @Test
    public void aDeniedCameraRejectsAndTheNextCallExplainsBeforeAskingAgain() throws Exception {
        Host host = new Host();
        host.run(call("scanCode", codeConfig()));
        JSONObject error = answer(host.run("{\"host\":\"deny\"}")).getJSONObject("error");
        assertEquals("NO_CAMERA_PERMISSION_GRANTED", error.getString("message"));
        assertEquals("0", error.getString("code"));

        // The second call prints nothing, because it shows the explanation dialog instead of
        // asking at once.
        assertTrue(host.run(call("scanCode", codeConfig())).isEmpty());
        assertTrue(host.findView("Camera Permission Needed").isShown());
        // OK on the dialog makes the host print a permission request line; the grant that follows
        // opens the QR screen.
        assertTrue(host.run("{\"host\":\"click\",\"view\":\"OK\"}").get(0).contains("REQUEST_PERMISSIONS"));
        host.run("{\"host\":\"grant\"}");
        assertTrue(host.top() instanceof OcrQrActivity);
    }

    @Test
    public void backOnTheExplanationRejectsAsARefusal() throws Exception {
        Host host = new Host();
        host.run(call("scanText", textConfig()));
        host.run("{\"host\":\"deny\"}");
        host.run(call("scanText", textConfig()));
        // Marks the current end of the output, so only lines printed after the back press are
        // searched.
        int from = host.out.size();
        // Back on the explanation dialog counts as a refusal and gives the same rejection as a
        // deny.
        ShadowDialog.getLatestDialog().onBackPressed();
        host.settle();
        assertEquals("NO_CAMERA_PERMISSION_GRANTED", answer(host.out.subList(from, host.out.size())).getJSONObject("error").getString("message"));
    }

    @Test
    public void qrHeaderTakesTheConfiguredColour() throws Exception {
        Host host = granted();
        host.run(call("scanCode", codeConfig().put("headerColor", "#ff00ff00")));
        // #ff00ff00 is read as ARGB, so the header text colour comes back as the int 0xff00ff00.
        assertEquals(0xff00ff00, ((TextView) host.findView("Scan the code")).getCurrentTextColor());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void overlaysStillDarkenTheScreenWhenDrawnAgain() throws Exception {
        View[] overlays = {create(OcrQrActivity.class, codeConfig()).mOverlayView, create(OcrTextActivity.class, textConfig()).mOverlayView};
        for (View overlay : overlays) {
            // A fixed 320x470 layout places (160, 20) above the frame on both overlays.
            overlay.layout(0, 0, 320, 470);
            // The second draw must give the same mask pixel as the first, so state left by one
            // draw can't change the next.
            for (int draw = 0; draw < 2; draw++) {
                Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
                overlay.draw(new Canvas(screen));
                // above the frame: the mask colour
                assertEquals(0x99000000, screen.getPixel(160, 20));
            }
        }
    }

    @Test
    public void qrCodeMustMatchTheWholeRegexAndPassLuhnWhenAsked() throws Exception {
        OcrQrActivity activity = create(OcrQrActivity.class, codeConfig());
        assertTrue(validQr(activity, "79927398713"));
        assertFalse(validQr(activity, "79927398710"));
        // The digits alone pass Luhn, yet a leading x fails, because only a match of the whole
        // string counts.
        assertFalse(validQr(activity, "x79927398713"));
        assertFalse(validQr(activity, "0"));
        // With isLuhn off only the regex is checked, so the bad check digit passes.
        activity.isLuhn = false;
        assertTrue(validQr(activity, "79927398710"));
    }

    @Test
    public void textCodeIsTheFirstRunOfDigitsOfAMatchingLineThatPassesLuhn() throws Exception {
        OcrTextActivity activity = create(OcrTextActivity.class, textConfig());
        // lineRegex's .* on both ends lets a leading word and surrounding spaces through.
        assertEquals(CARD, textCode(activity, " Card 4539 1488 0343 6467 "));
        assertEquals(CARD, textCode(activity, "1 4539 1488 0343 6467"));
        // Only three groups of four, so lineRegex fails; the empty string means no code.
        assertEquals("", textCode(activity, "Card 4539 1488 0343"));
        // Hyphens leave at most two space-separated groups in a row, fewer than lineRegex needs.
        assertEquals("", textCode(activity, "4539-1488-0343-6467 4539"));
        // The digits fail Luhn, so no code is given while isLuhn is on.
        assertEquals("", textCode(activity, "4539 1488 0343 6460"));
        // the code is the code regex's group, or its whole match
        activity.codeRegex = "Card ((\\d{4} ?){4})";
        // The regex's group 1 is the code, and "Card " makes the search skip the earlier number.
        assertEquals(CARD, textCode(activity, "4111 1111 1111 1111 Card 4539 1488 0343 6467"));
        activity.codeRegex = "Card [\\d ]+";
        // Without a group the whole match is used, and the word and spaces are dropped from it,
        // leaving CARD.
        assertEquals(CARD, textCode(activity, "4111 1111 1111 1111 Card 4539 1488 0343 6467"));
        activity.codeRegex = textConfig().getString("codeRegex");
        activity.isLuhn = false;
        assertEquals("4539148803436460", textCode(activity, "4539 1488 0343 6460"));
        // without a line regex the whole line must match the code regex
        activity.lineRegex = "";
        assertEquals("", textCode(activity, "Card 4539 1488 0343 6460"));
        assertEquals("4539148803436460", textCode(activity, "4539 1488 0343 6460"));
    }

    @Test
    public void absentConfigKeysKeepTheDefaults() throws Exception {
        // Only the keys present in the config replace defaults; the others keep the values
        // asserted below.
        OcrQrActivity qr = create(OcrQrActivity.class, codeConfig().put("frameColor", "#ff00ff00").put("widthToScreenRatio", 0.8));
        assertEquals("#ff00ff00", qr.frameColor);
        assertEquals(0.8, qr.widthToScreenRatio, 0);
        assertEquals("#99000000", qr.maskColor);
        assertEquals(1d, qr.heightToWidthRatio, 0);
        assertEquals(Integer.valueOf(8), qr.borderWidth);

        OcrTextActivity text = create(OcrTextActivity.class, textConfig().put("headlineTextSize", 30));
        assertEquals(Integer.valueOf(30), text.headlineTextSize);
        assertEquals(Integer.valueOf(15), text.subtitleTextSize);
        assertEquals("#ff004689", text.frameColor);
        assertEquals(0.08, text.frameHeightRateToScreenResolution, 0);
    }

    /**
     * headerText is the text the tests find the QR header by, and cancelText is the button they
     * click; showHelp enables the help button after a refused code.
     */
    private static JSONObject codeConfig() throws Exception {
        return new JSONObject().put("regex", "\\d+").put("isLuhn", true).put("headerText", "Scan the code")
            .put("cancelText", "Cancel").put("noteText", "Hold it inside the frame").put("errorText", "Not valid").put("showHelp", true);
    }

    private static JSONObject textConfig() throws Exception {
        return new JSONObject().put("lineRegex", ".*(\\d{4} ?){4}.*").put("codeRegex", "((\\d{4} ?){4})").put("length", 16)
            .put("isLuhn", true).put("headlineText", "Scan the number").put("cancelText", "Cancel").put("subtitleText", "Hold it inside the frame");
    }

    /**
     * Built with JSONObject, so the backslashes in the regexes are escaped in the request text.
     */
    private static String call(String method, JSONObject options) throws Exception {
        return new JSONObject().put("pluginId", "Scanner").put("methodName", method).put("options", options).toString();
    }

    /**
     * Skips other printed lines, such as permission requests, and fails the test when no line
     * holds a callbackId.
     */
    private static JSONObject answer(List<String> lines) throws Exception {
        for (String line : lines) {
            if (line.contains("\"callbackId\"")) return new JSONObject(line);
        }
        throw new AssertionError("no answer in " + lines);
    }

    private static Host granted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return new Host();
    }

    /**
     * The config travels as a JSON string in the "config" extra; create() runs onCreate, so the
     * fields read from it are set.
     */
    private static <T extends Activity> T create(Class<T> type, JSONObject config) {
        return Robolectric.buildActivity(type, new Intent().putExtra("config", config.toString())).create().get();
    }

    /**
     * Calls the private checker by reflection, so renaming it breaks these tests only when they
     * run.
     */
    private static boolean validQr(OcrQrActivity activity, String code) {
        return ReflectionHelpers.callInstanceMethod(activity, "checkFormatValidity", ClassParameter.from(String.class, code));
    }

    private static String textCode(OcrTextActivity activity, String line) {
        return ReflectionHelpers.callInstanceMethod(activity, "checkForValidCode", ClassParameter.from(String.class, line));
    }

    private static void camera(File picture) {
        System.setProperty("camera.image", picture.getPath());
    }

    /**
     * Renders the text as a 240x240 QR code, with black modules on white.
     */
    private static File qrCode(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
            }
        }
        return png(image);
    }

    /**
     * Draws the line in 36-point black sans-serif on a white 720x120 strip.
     */
    private static File printed(String line) throws Exception {
        BufferedImage image = new BufferedImage(720, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 720, 120);
        graphics.setColor(Color.BLACK);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 36));
        graphics.drawString(line, 30, 75);
        graphics.dispose();
        return png(image);
    }

    private static File png(BufferedImage image) throws Exception {
        File file = File.createTempFile("camera", ".png");
        // The picture is only needed while the tests run, so the file is removed when the JVM
        // exits.
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file;
    }
}
