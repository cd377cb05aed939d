/*
 * Runs the document and selfie capture plugin end to end through Host, feeding the camera from
 * pictures under examples/ through camera.image. Each test calls launch first, which makes the
 * Host that call, runUntil and tearDown all use. tearDown stops both captures, settles the host,
 * clears the camera property and releases the shared library resources, so no session carries into
 * the next test. Answers are the printed lines that start with '{'. The last test reads the
 * started activity's intent to see how the options become the capture configuration and the
 * document list.
 */
package at.solravik.veridassdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.talbetro.vddocumentcapture.VDDocumentCapture;
import com.talbetro.vdphotoselfiecapture.VDPhotoSelfieCapture;
import com.tellevio.solravik.hofer.Host;
import com.zenratro.config.Configuration;
import com.zenratro.di.CommonLibraryDepInjector;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZenratroSdksPluginTest {

    /**
     * Every test must call launch before anything else, because call, runUntil and tearDown all
     * use this host.
     */
    private Host host;

    @After
    public void tearDown() throws Exception {
        VDDocumentCapture.stop(RuntimeEnvironment.getApplication());
        VDPhotoSelfieCapture.stop(RuntimeEnvironment.getApplication());
        host.settle();
        System.clearProperty("camera.image");
        CommonLibraryDepInjector.releaseResources();
    }

    private void launch(String image) throws Exception {
        // A null image leaves camera.image unset, for tests that only inspect how the capture was
        // started.
        if (image != null) System.setProperty("camera.image", Paths.get("examples", image).toString());
        host = new Host();
    }

    /** The answers to the page among what the start printed. */
    private static List<JSONObject> answers(List<String> lines) throws Exception {
        List<JSONObject> answers = new ArrayList<>();
        for (String line : lines) {
            if (line.startsWith("{")) answers.add(new JSONObject(line));
        }
        return answers;
    }

    /**
     * options is spliced into the request as raw JSON text.
     */
    private List<JSONObject> call(String method, String options) throws Exception {
        return answers(host.run("{\"pluginId\":\"ZenratroSdks\",\"methodName\":\"" + method + "\",\"options\":" + options + "}"));
    }

    /** Lets the capture run until the page hears the expected number of answers, at most 30 s of app time. */
    private List<JSONObject> runUntil(int count) throws Exception {
        List<JSONObject> answers = new ArrayList<>();
        // 120 steps of 250 ms give the 30 s limit. The loop stops once count answers have arrived,
        // though a single step may add more than one.
        for (int i = 0; i < 120 && answers.size() < count; i++) {
            answers.addAll(answers(host.run("{\"host\":\"wait\",\"ms\":250}")));
        }
        return answers;
    }

    private static Bitmap image(JSONObject answer) throws Exception {
        // The image arrives Base64-encoded in data.image; decodeByteArray returns null for bytes
        // it can't read as a picture.
        byte[] jpeg = Base64.decode(answer.getJSONObject("data").getString("image"), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Test
    public void aPassportIsResolvedResizedThenThePageHearsTheCaptureFinished() throws Exception {
        launch("card.png");
        // getVersion answers within its own run, so its answer is the first JSON line.
        JSONObject version = call("getVersion", "{}").get(0).getJSONObject("data");
        assertEquals(VDDocumentCapture.getVersion(), version.getString("VDDocumentCaptureVersion"));
        assertEquals(VDPhotoSelfieCapture.getVersion(), version.getString("VDSelfieCaptureVersion"));
        call("addListener", "{\"eventName\":\"documentCaptureFinished\"}");
        // The resize to at most 320x320 is why the captured image below is 320 wide.
        call("startDocumentCapture", "{\"document\":0,\"compressionConfig\":{\"enableResizing\":true,\"maxWidthInPx\":320,\"maxHeightInPx\":320}}");
        host.run("{\"host\":\"grant\"}");
        assertTrue(call("isDocumentCaptureStarted", "{}").get(0).getJSONObject("data").getBoolean("value"));

        // Two answers come back: the capture with its image, then the finished event delivered on
        // the addListener callback.
        List<JSONObject> answers = runUntil(2);
        JSONObject captured = answers.get(0).getJSONObject("data");
        assertEquals("[\"XX_Passport_YYYY\"]", captured.getJSONArray("documentType").toString());
        assertTrue(captured.has("captureType"));
        assertEquals(320, image(answers.get(0)).getWidth());
        assertEquals("addListener", answers.get(1).getString("methodName"));
        assertFalse(call("isDocumentCaptureStarted", "{}").get(0).getJSONObject("data").getBoolean("value"));
    }

    @Test
    public void anIdCardIsResolvedOncePerCapturedSideAndBackAbortsTheNext() throws Exception {
        launch("card.png");
        // Document 1 with country AT: three sides come back, each on the start call's callback and
        // each 640 wide, since no compression config is given.
        call("startDocumentCapture", "{\"document\":1,\"country\":\"AT\"}");
        host.run("{\"host\":\"grant\"}");
        List<JSONObject> sides = runUntil(3);
        assertEquals(3, sides.size());
        for (JSONObject side : sides) {
            assertEquals("startDocumentCapture", side.getString("methodName"));
            assertEquals(640, image(side).getWidth());
        }

        // A second capture that is started and then backed out of rejects with CAPTURE_ABORTED.
        call("startDocumentCapture", "{\"document\":0}");
        List<JSONObject> aborted = answers(host.run("{\"host\":\"back\"}"));
        assertEquals("CAPTURE_ABORTED", aborted.get(0).getJSONObject("error").getString("message"));
    }

    @Test
    public void backWhileTheFlashWaitIsPendingAbortsAndTheAppGoesOn() throws Exception {
        launch("card.png");
        call("startDocumentCapture", "{\"document\":1}");
        host.run("{\"host\":\"grant\"}");
        // 300 ms after the grant, the capture is still in its flash wait when back is pressed.
        host.run("{\"host\":\"wait\",\"ms\":300}");
        List<JSONObject> aborted = answers(host.run("{\"host\":\"back\"}"));
        assertEquals("CAPTURE_ABORTED", aborted.get(0).getJSONObject("error").getString("message"));
        // The extra second lets any delayed flash step run; the capture must still report itself
        // stopped afterwards.
        host.run("{\"host\":\"wait\",\"ms\":1000}");
        assertFalse(call("isDocumentCaptureStarted", "{}").get(0).getJSONObject("data").getBoolean("value"));
    }

    @Test
    public void aSelfieIsResolvedAfterTheReviewsContinue() throws Exception {
        launch("face.png");
        call("startSelfieCapture", "{}");
        host.run("{\"host\":\"grant\"}");
        // Five seconds lets the selfie capture reach its review; the positive button then delivers
        // the 240-wide picture.
        host.run("{\"host\":\"wait\",\"ms\":5000}");
        List<JSONObject> answers = answers(host.run("{\"host\":\"click\",\"view\":\"vd_photo_positive_button\"}"));
        assertEquals(240, image(answers.get(0)).getWidth());
    }

    /** The configuration the document capture was started with, as its activity got it. */
    private Configuration startedConfiguration() {
        Activity activity = host.top();
        // Reads the configuration from the extra that the capture activity was started with.
        return (Configuration) activity.getIntent().getSerializableExtra("com.zenratro.activity.DasActivity.configuration");
    }

    private List<String> startedDocuments() {
        return host.top().getIntent().getStringArrayListExtra("com.zenratro.documentCapture.documentClassificationActivity.imageCapture.documents");
    }

    /**
     * Stops the running capture and settles before starting again, so host.top() is the new
     * capture's activity.
     */
    private void restart(String options) throws Exception {
        VDDocumentCapture.stop(RuntimeEnvironment.getApplication());
        host.settle();
        call("startDocumentCapture", options);
    }

    @Test
    public void theDocumentTypeChoosesTheDocumentsAndTheSidesAndUserSettingsOverrideTheDefaults() throws Exception {
        launch(null);
        // Granting the camera up front lets the capture activity start without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A known top-level option (showdocument true) becomes "YES", and customization entries
        // pass through even when unknown. An unknown top-level key is dropped, and the document
        // type's onlyobverse "NO" wins over the caller's "YES".
        call("startDocumentCapture", "{\"document\":1,\"country\":\"AT\",\"showdocument\":true,\"onlyobverse\":\"YES\","
            + "\"customization\":{\"tickcolor\":\"#FF000000\",\"brandnew\":\"kept\"},\"plain\":\"dropped\"}");
        Configuration configuration = startedConfiguration();
        assertEquals("NO", configuration.getString("onlyobverse"));
        assertEquals("YES", configuration.getString("showdocument"));
        assertEquals("#FF000000", configuration.getString("tickcolor"));
        assertEquals("kept", configuration.getString("brandnew"));
        assertFalse(configuration.getKeys().contains("plain"));
        // Country AT with document 1 selects AT_IDCard_2010 but not AT_IDCard_2002.
        assertTrue(startedDocuments().contains("AT_IDCard_2010"));
        assertFalse(startedDocuments().contains("AT_IDCard_2002"));

        restart("{\"document\":5}");
        // Document 5 gives exactly these two residence permits, in this order.
        assertEquals(List.of("AT_ResidencePermit_2011", "AT_ResidencePermit_2020"), startedDocuments());
        assertEquals("NO", startedConfiguration().getString("onlyobverse"));

        restart("{\"document\":7}");
        // Document 7 gives 22 documents, with three of them set as obverse-only and advanced
        // detection turned on.
        assertEquals(22, startedDocuments().size());
        assertEquals("AT_DrivingLicense_2006;AT_DrivingLicense_2014;AT_ResidencePermit_2005", startedConfiguration().getString("onlyobverse"));
        assertEquals("YES", startedConfiguration().getString("advanceddetectionenabled"));
    }
}
