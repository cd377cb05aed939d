/*
 * Robolectric tests that drive the NativeTools plugin by feeding JSON bridge messages to Host and
 * reading what it prints. Lines starting with { are answers to the page, and started: lines,
 * parsed back into Intent objects, show what was launched. Further host lines such as back, grant,
 * deny and shake return from a started screen, answer the permission prompt or report a shake. A
 * loopback HTTP server made for each test serves the downloads, and the DownloadManager shadow
 * counts enqueued requests.
 */
package at.solravik.nativetools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;

import androidx.core.view.WindowInsetsControllerCompat;

import com.getcapacitor.MessageHandler;
import com.sun.net.httpserver.HttpServer;
import com.tellevio.solravik.hofer.Host;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/** Each job of the plugin as the page calls it through the bridge, Android played by {@link Host}. */
@RunWith(RobolectricTestRunner.class)
public class NativeToolsPluginTest {

    private Host host;
    /**
     * Created in setUp and stopped in tearDown, so every test has its own server and port.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // a loopback web server for the downloads (all but /missing): DownloadManager takes http(s) urls only
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path gets the same body, and only /missing gets status 404, which the
        // concurrent-download test expects to end in rejection code 2.
        server.createContext("/", exchange -> {
            byte[] body = "downloaded text".getBytes(StandardCharsets.UTF_8);
            // The body length goes in the headers before the body is written. Port 0 at creation
            // lets the system pick a free port, read back through getAddress.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            // Closing the exchange ends the response; until then the client's transfer does not
            // complete.
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // A zero delay stops the server at once and frees its port between tests.
        server.stop(0);
    }

    /** Posts a NativeTools call; returns the answers to the page and the started: lines, in order. */
    private List<Object> call(String method, String options) throws Exception {
        // options is spliced in as raw JSON text, so callers pass an object literal such as {}.
        return lines("{\"pluginId\":\"NativeTools\",\"methodName\":\"" + method + "\",\"options\":" + options + "}");
    }

    /**
     * host.run gives back the lines printed for this message; lines that are neither answers nor
     * started: lines are dropped.
     */
    private List<Object> lines(String line) throws Exception {
        List<Object> lines = new ArrayList<>();
        for (String printed : host.run(line)) {
            // For a line "started: X for result N", the 9-character prefix and the " for result"
            // tail are cut so Intent.parseUri gets only X.
            if (printed.startsWith("{")) lines.add(new JSONObject(printed));
            else if (printed.startsWith("started: ")) lines.add(Intent.parseUri(printed.substring(9).replaceFirst(" for result .*", ""), 0));
        }
        return lines;
    }

    /**
     * The index counts answers only, skipping intents, so index 0 is the first JSON answer even
     * when an Intent came first; an index past the answers throws.
     */
    private static JSONObject answer(List<Object> lines, int index) {
        return (JSONObject) lines.stream().filter(JSONObject.class::isInstance).toList().get(index);
    }

    /**
     * The whole answer is the failure message, so a failing check shows the full reply.
     */
    private static void assertRejected(String code, JSONObject answer) throws Exception {
        assertFalse(answer.toString(), answer.getBoolean("success"));
        assertEquals(code, answer.getJSONObject("error").getString("code"));
    }

    private String download(String fileName) throws Exception {
        return "{\"url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/" + fileName + "\",\"fileName\":\"" + fileName + "\"}";
    }

    /**
     * Its shadow's request count shows whether anything was enqueued.
     */
    private static DownloadManager downloadManager() {
        return (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Test
    public void mailClientHomeAndStorePageAreStartedAndResolve() throws Exception {
        List<Object> mail = call("launchMailClient", "{}");
        // The mail app is reached through the intent's selector, an ACTION_MAIN with
        // CATEGORY_APP_EMAIL, not through the intent's own action.
        Intent selector = ((Intent) mail.get(0)).getSelector();
        assertEquals(Intent.ACTION_MAIN, selector.getAction());
        assertTrue(selector.hasCategory(Intent.CATEGORY_APP_EMAIL));
        assertTrue(answer(mail, 0).getBoolean("success"));
        // Leaves the started screen before the next job.
        lines("{\"host\":\"back\"}");

        List<Object> home = call("minimizeApp", "{}");
        assertTrue(((Intent) home.get(0)).hasCategory(Intent.CATEGORY_HOME));
        assertTrue(answer(home, 0).getBoolean("success"));
        lines("{\"host\":\"back\"}");

        List<Object> store = call("openPlayStoreUrl", "{\"url\":\"market://details?id=x.y\"}");
        assertEquals("market://details?id=x.y", ((Intent) store.get(0)).getDataString());
        // The package pins the intent to the Play Store app.
        assertEquals("com.android.vending", ((Intent) store.get(0)).getPackage());
        assertTrue(answer(store, 0).getBoolean("success"));
    }

    @Test
    public void intentsNothingHandlesAreRejected() throws Exception {
        // checkActivities(true) makes Robolectric refuse to start intents no activity resolves,
        // and each job must then reject with code 4.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (String[] job : new String[][] {{"launchMailClient", "{}"}, {"minimizeApp", "{}"}, {"openPlayStoreUrl", "{\"url\":\"market://x\"}"}}) {
            assertRejected("4", answer(call(job[0], job[1]), 0));
        }
    }

    @Test
    public void screenshotIsAPngOfTheWindow() throws Exception {
        // The screenshot is a data URL; the Base64 payload is everything after the first comma.
        String url = answer(call("captureScreenshot", "{}"), 0).getJSONObject("data").getString("base64Screenshot");
        byte[] png = Base64.decode(url.substring(url.indexOf(',') + 1), Base64.DEFAULT);
        // A PNG file starts with one byte and then the ASCII letters PNG, so bytes 1 to 3 identify
        // the format.
        assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
        View window = host.main().getWindow().getDecorView();
        // The image must match the decor view, that is the whole window.
        assertEquals(window.getWidth(), image.getWidth());
        assertEquals(window.getHeight(), image.getHeight());
    }

    @Test
    public void navigationBarTakesTheColourAndUnparseableGivesBlack() throws Exception {
        // isLightBackground true sets the light navigation bar appearance, read back through
        // WindowInsetsControllerCompat.
        assertTrue(answer(call("setNavigationBarColor", "{\"color\":\"#336699\",\"isLightBackground\":true}"), 0).getBoolean("success"));
        assertEquals(Color.parseColor("#336699"), host.main().getWindow().getNavigationBarColor());
        WindowInsetsControllerCompat insets = new WindowInsetsControllerCompat(host.main().getWindow(), host.main().getWindow().getDecorView());
        assertTrue(insets.isAppearanceLightNavigationBars());

        // An unparseable colour such as "sea blue" falls back to black, and isLightBackground
        // false clears the light appearance.
        call("setNavigationBarColor", "{\"color\":\"sea blue\",\"isLightBackground\":false}");
        assertEquals(Color.BLACK, host.main().getWindow().getNavigationBarColor());
        assertFalse(insets.isAppearanceLightNavigationBars());

        // A colour is set first, so black after the call without color shows a reset rather than
        // the previous value kept.
        call("setNavigationBarColor", "{\"color\":\"#336699\"}");
        assertTrue(answer(call("setNavigationBarColor", "{}"), 0).getBoolean("success"));
        assertEquals(Color.BLACK, host.main().getWindow().getNavigationBarColor());
    }

    @Test
    public void downloadAsksForStorageThenFetchesIntoDownloads() throws Exception {
        // Without storage permission the first thing started is the permission request, and no
        // answer comes until the grant line.
        Intent asked = (Intent) call("downloadFile", download("note.txt")).get(0);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.getAction());
        JSONObject done = answer(lines("{\"host\":\"grant\"}"), 0).getJSONObject("data");
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "note.txt");
        assertEquals(file.getAbsolutePath(), done.getString("fileUrl"));
        // Shadow download ids start at 0, so the first enqueued download gets 0.
        assertEquals(0, done.getLong("downloadId"));
        // The saved file holds the server's body, so the transfer really ran against the loopback
        // server.
        assertEquals("downloaded text", Files.readString(file.toPath()));
    }

    @Test
    public void deniedStoragePermissionRejectsWithoutDownloading() throws Exception {
        call("downloadFile", download("a.txt"));
        // Denying answers with code 1, and the request count shows nothing was enqueued.
        assertRejected("1", answer(lines("{\"host\":\"deny\"}"), 0));
        assertEquals(0, shadowOf(downloadManager()).getRequestCount());
    }

    @Test
    public void fileNamesLeavingDownloadsAreRefusedBeforeEnqueueing() throws Exception {
        // Granted up front so the call goes straight to the file-name check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // a sibling whose name begins with the directory's is outside too
        for (String fileName : new String[] {"../x", "../Download2/x"}) {
            // Both names resolve outside Downloads and reject with code 2 before anything reaches
            // DownloadManager.
            assertRejected("2", answer(call("downloadFile", download(fileName)), 0));
        }
        assertEquals(0, shadowOf(downloadManager()).getRequestCount());
    }

    @Test
    public void openFileViewsTheDownloadWithItsType() throws Exception {
        call("downloadFile", download("note.txt"));
        // openFile takes the id that the finished download answered with.
        long id = answer(lines("{\"host\":\"grant\"}"), 0).getJSONObject("data").getLong("downloadId");
        List<Object> open = call("openFile", "{\"downloadId\":" + id + "}");
        Intent view = (Intent) open.get(0);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The data is the DownloadManager URI for that id, and the type comes from the download,
        // text/plain for note.txt.
        assertEquals(downloadManager().getUriForDownloadedFile(id), view.getData());
        assertEquals("text/plain", view.getType());
        assertTrue(answer(open, 0).getBoolean("success"));

        // A missing downloadId and an id no download has both reject with code 3.
        assertRejected("3", answer(call("openFile", "{}"), 0));
        assertRejected("3", answer(call("openFile", "{\"downloadId\":" + (id + 1) + "}"), 0));
    }

    @Test
    public void downloadsAtOnceAnswerOnceEachWhenTheirOwnTransferEndsAndAFailedOneRejects() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // the page calls three times before any transfer ends
        ShadowWebView page = Shadow.extract(host.main().getBridge().getWebView());
        // Posting straight into the WebView's androidBridge interface queues all three calls
        // before host.settle lets any transfer end, and each callbackId names its call so the
        // answers can be matched.
        for (String name : new String[] {"a.txt", "b.txt", "missing"}) {
            ((MessageHandler) page.getJavascriptInterface("androidBridge")).postMessage(new JSONObject().put("callbackId", name)
                .put("pluginId", "NativeTools").put("methodName", "downloadFile").put("options", new JSONObject(download(name))).toString());
        }
        // Only lines printed from here on are counted, which is what settling produces.
        int from = host.out.size();
        host.settle();
        List<JSONObject> answers = new ArrayList<>();
        for (String line : host.out.subList(from, host.out.size())) {
            if (line.startsWith("{")) answers.add(new JSONObject(line));
        }
        // Three answers means one for each call and none repeated.
        assertEquals(answers.toString(), 3, answers.size());
        // The two good downloads answer in posting order with ids 0 and 1, each with a fileUrl
        // ending in its own name.
        for (int id = 0; id < 2; id++) {
            JSONObject done = answers.get(id);
            assertEquals(id == 0 ? "a.txt" : "b.txt", done.getString("callbackId"));
            assertTrue(done.getJSONObject("data").getString("fileUrl").endsWith(done.getString("callbackId")));
            assertEquals(id, done.getJSONObject("data").getLong("downloadId"));
        }
        // The /missing download gets 404 from the server and rejects with code 2.
        assertEquals("missing", answers.get(2).getString("callbackId"));
        assertRejected("2", answers.get(2));
    }

    @Test
    public void settingsScreensResolveWhenTheyReturn() throws Exception {
        // Both methods open the app's details settings screen, and status true arrives only after
        // back returns from it.
        for (String method : new String[] {"openSettings", "openAndroidSettings"}) {
            Intent settings = (Intent) call(method, "{}").get(0);
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            assertEquals("package:" + host.main().getPackageName(), settings.getDataString());
            assertTrue(answer(lines("{\"host\":\"back\"}"), 0).getJSONObject("data").getBoolean("status"));
        }
    }

    @Test
    public void iosSettingsAndUserIdAreUnimplemented() throws Exception {
        // On Android these methods reject with UNIMPLEMENTED.
        assertRejected("UNIMPLEMENTED", answer(call("openIOSSettings", "{}"), 0));
        assertRejected("UNIMPLEMENTED", answer(call("getUserId", "{}"), 0));
    }

    @Test
    public void shakeReachesListenersExceptWhilePaused() throws Exception {
        // Registering prints nothing because the call stays open, and the next shake gives exactly
        // one line.
        assertTrue(call("addListener", "{\"eventName\":\"shake\"}").isEmpty());
        assertEquals(1, lines("{\"host\":\"shake\"}").size());
        // Starting the mail client pauses the app, and a shake while paused reaches no listener.
        call("launchMailClient", "{}");
        assertTrue(lines("{\"host\":\"shake\"}").isEmpty());
        lines("{\"host\":\"back\"}");
        // After returning, shakes arrive again as answers to the saved addListener call, marked
        // save true.
        JSONObject event = answer(lines("{\"host\":\"shake\"}"), 0);
        assertEquals("addListener", event.getString("methodName"));
        assertTrue(event.getBoolean("save"));
    }
}
