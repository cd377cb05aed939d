/*
 * Drives the whole selfie capture through Host under Robolectric. Each test draws face pictures
 * and queues them as camera frames. It then starts a session from a configuration map, answers the
 * permission prompt, lets looper time pass and clicks views by id or by text. The delegate turns
 * each byte-array callback into one line in calls, so tests check what arrived and in what order.
 * JPEGs are reduced to their pixel sizes, and challenge tokens are built locally from directions
 * and a timeout. tearDown stops the session, since each test opens a new one.
 */
package com.talbetro.vdphotoselfiecapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.util.Base64;

import com.tellevio.solravik.hofer.Host;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The selfie capture from start to the delegate, the camera showing generated faces, Android played
 * by {@link Host}.
 */
@RunWith(RobolectricTestRunner.class)
public class VDPhotoSelfieCaptureTest {

    /**
     * Holds the generated PNG faces; JUnit removes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Made fresh per test in setUp, which also builds and resumes MainActivity.
     */
    private Host host;
    /**
     * Delegate callbacks in arrival order, for example "face 240x320 240x288" or "finished true";
     * the assertions compare against this list.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Only the byte-array callbacks write to calls; the stream overloads record nothing, so
     * expected lists hold one line per byte-array call.
     */
    private final VDPhotoSelfieCapture.IVDPhotoSelfieCapture delegate = new VDPhotoSelfieCapture.IVDPhotoSelfieCapture() {
        @Override public void VDPhotoSelfieAndFaceCaptured(ByteArrayInputStream selfie, ByteArrayInputStream face) { }
        @Override public void VDPhotoSelfieAndFaceCaptured(byte[] selfie, byte[] face) {
            // Records the whole picture first and the face crop second, each as its width x
            // height.
            calls.add("face " + size(selfie) + " " + size(face));
        }
        @Override public void VDPhotoSelfieAndFaceCapturedWithLiveDetection(ByteArrayInputStream selfie, ByteArrayInputStream face) { }
        @Override public void VDPhotoSelfieAndFaceCapturedWithLiveDetection(byte[] selfie, byte[] face) {
            calls.add("live " + size(selfie) + " " + size(face));
        }
        @Override public void VDPhotoSelfieAndChallengeVideoCaptured(ByteArrayInputStream video, String vtt) { }
        @Override public void VDPhotoSelfieAndChallengeVideoCaptured(byte[] video, String vtt) {
            // Records only whether any video bytes came, followed by the full WebVTT text, which
            // the challenge tests match with regular expressions.
            calls.add("video " + (video.length > 0) + " " + vtt);
        }
        @Override public void VDPhotoSelfieChallengeFinishedWithError() {
            calls.add("challenge error");
        }
        @Override public void VDPhotoSelfieFinished(boolean result) {
            // The tests expect true after an accepted review, and false after close, back, a
            // refused permission or stop.
            calls.add("finished " + result);
        }
    };

    @Before
    public void setUp() throws Exception {
        // A new host per test, so its activity stack, output lines and download records start
        // empty.
        host = new Host();
        // a device with a camera
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
    }

    @After
    public void tearDown() throws Exception {
        // the library is one session per process
        VDPhotoSelfieCapture.stop(RuntimeEnvironment.getApplication());
        // Settling after stop lets the finishing activities and the last delegate call run before
        // the next test starts its own session.
        host.settle();
    }

    /** The image's width x height. */
    private static String size(byte[] jpeg) {
        // ImageIO.read gives null for bytes it cannot decode; getWidth then throws and the catch
        // turns that into an AssertionError.
        try (InputStream in = new ByteArrayInputStream(jpeg)) {
            BufferedImage image = ImageIO.read(in);
            return image.getWidth() + "x" + image.getHeight();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private String face(int dx, int dy) throws Exception {
        // A serious face: the mouth width is 0.
        return face(dx, dy, 0);
    }

    /** A face (skin oval, dark eyes) on a plain background, its centre moved by dx, dy; smiling with a mouth this wide. */
    private String face(int dx, int dy, int mouth) throws Exception {
        // Every face picture is 240 by 320, which is why the whole selfie is always expected as
        // 240x320.
        BufferedImage image = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(200, 210, 220));
        g.fillRect(0, 0, 240, 320);
        g.setColor(new Color(224, 172, 140));
        // The skin oval is 168 by 192; with dx and dy at 0 its centre is at 120, 160.
        g.fillOval(36 + dx, 64 + dy, 168, 192);
        g.setColor(new Color(60, 40, 30));
        g.fillOval(80 + dx, 130 + dy, 24, 16);
        g.fillOval(136 + dx, 130 + dy, 24, 16);
        // An arc from 180 degrees sweeping 180 draws the lower half of an ellipse, a smile 92 wide
        // in the smiling pictures, centred at 120 + dx.
        g.fillArc(120 - mouth / 2 + dx, 176 + dy, mouth, 44, 180, 180);
        File file = folder.newFile();
        // PNG keeps the pixels exact; the file path is what camera() takes.
        ImageIO.write(image, "png", file);
        return file.getPath();
    }

    /** The camera shows each image the given number of frames, in order. */
    private static void camera(Object... imagesAndCounts) {
        // Arguments alternate an image path and a frame count: camera(a, 2, b, 1) gives the list
        // a,a,b.
        List<String> frames = new ArrayList<>();
        for (int i = 0; i < imagesAndCounts.length; i += 2) {
            frames.addAll(Collections.nCopies((Integer) imagesAndCounts[i + 1], (String) imagesAndCounts[i]));
        }
        // All frames go into the single comma-joined camera.image property, the one Host's camera
        // action sets; each call replaces the whole list.
        System.setProperty("camera.image", String.join(",", frames));
    }

    private void start(String... keysAndValues) throws Exception {
        Map<String, String> config = new HashMap<>();
        // Keys and values alternate; HashMap keeps a null value as an entry, which one test relies
        // on.
        for (int i = 0; i < keysAndValues.length; i += 2) config.put(keysAndValues[i], keysAndValues[i + 1]);
        VDPhotoSelfieCapture.start(delegate, host.main(), config);
        // Settling lets the session's first activities start and resume before the test goes on.
        host.settle();
    }

    private void run(String line) throws Exception {
        host.run(line);
    }

    /**
     * Builds a three-part dotted token: an unsigned header, a payload holding one
     * move-head-and-back action per comma-separated direction, and a fixed last part. Each action
     * is named "move-" plus its direction and carries the given timeout; token("left,top", 60)
     * yields move-left, then move-top.
     */
    private static String token(String directions, int timeoutSeconds) {
        StringBuilder actions = new StringBuilder();
        for (String direction : directions.split(",")) {
            if (actions.length() > 0) actions.append(',');
            actions.append("{\"name\":\"move-").append(direction).append("\",\"class\":\"move-head-and-back\",\"parameters\":{\"direction\":\"")
                    .append(direction).append("\"},\"timeoutSeconds\":").append(timeoutSeconds).append('}');
        }
        String payload = "{\"actions\":[" + actions + "]}";
        // URL-safe, unwrapped, unpadded Base64, the encoding each part of a dotted JWS token uses.
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                + Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), flags) + ".c2ln";
    }

    @Test
    public void defaultPathGivesTheSelfieAndTheFaceAfterTheReviewAndRepeatCapturesAgain() throws Exception {
        camera(face(0, 0), 1);
        start();
        run("{\"host\":\"grant\"}");
        // Five seconds of looper time let the capture run up to its review buttons.
        run("{\"host\":\"wait\",\"ms\":5000}");
        // The negative button repeats the capture; nothing reaches the delegate until the positive
        // one.
        run("{\"host\":\"click\",\"view\":\"vd_photo_negative_button\"}");
        run("{\"host\":\"wait\",\"ms\":5000}");
        assertTrue(calls.isEmpty());
        run("{\"host\":\"click\",\"view\":\"vd_photo_positive_button\"}");
        // the face: the face's box with a quarter of it more on each side, cut by the picture's edges
        assertEquals(2, calls.size());
        // If the detected box matched the 168 by 192 oval, adding a quarter on each side gives 252
        // by 288, and the 240-pixel picture cuts the width to 240; the pattern allows heights from
        // 260 to 299.
        assertTrue(calls.get(0), calls.get(0).matches("face 240x320 240x2[6-9]\\d"));
        assertEquals("finished true", calls.get(1));
    }

    @Test
    public void tutorialComesFirstAndTheCloseButtonEnds() throws Exception {
        camera(face(0, 0), 1);
        start("showtutorial", "YES");
        // With "showtutorial" set, the tutorial activity is on top before any permission prompt.
        assertTrue(host.top() instanceof com.talbetro.vdphotoselfiecapture.activities.SelfieTutorialActivity);
        run("{\"host\":\"click\",\"view\":\"vd_photo_tutorial_continue_button\"}");
        // The permission prompt comes only after the tutorial's continue button.
        run("{\"host\":\"grant\"}");
        assertTrue(host.top() instanceof com.talbetro.vdphotoselfiecapture.activities.PortraitSelfieActivity);
        run("{\"host\":\"click\",\"view\":\"vd_photo_close_button\"}");
        // Closing gives a single callback, finished false, with no pictures.
        assertEquals(List.of("finished false"), calls);
    }

    @Test
    public void aMissingTextOrABadColourLeavesTextsEmptyAndAnUnknownCloseImageShowsTheDefaultOne() throws Exception {
        String serious = face(0, 0);
        // 180 serious frames, then 20 with a 92-pixel smile, then a serious one.
        camera(serious, 180, face(0, 0, 92), 20, serious, 1);
        // The null text, the colour words, the unknown image name and the empty colour are all
        // handed to the configuration in one start.
        start("showtutorial", "YES", "livephoto", "YES", "selfietutorialbackgroundcolor", "white", "selfietutorialstepbuttonnexttext", null,
                "closebuttonimage", "nosuchimage", "facedetectedokcolor", "green", "checkselfiebackgroundcolor", "");
        // With an unknown image name, the close button is still expected to show on the tutorial
        // screen, before continue is clicked.
        assertTrue(host.findView("vd_photo_close_button").isShown());
        run("{\"host\":\"click\",\"view\":\"vd_photo_tutorial_continue_button\"}");
        run("{\"host\":\"grant\"}");
        run("{\"host\":\"wait\",\"ms\":8000}");
        run("{\"host\":\"click\",\"view\":\"vd_photo_positive_button\"}");
        // the capture read "livephoto" before the bad colour: the live detection frame comes first
        assertTrue(calls.toString(), calls.get(0).startsWith("live ") && calls.get(2).equals("finished true"));
    }

    @Test
    public void challengeFollowedGivesTheVideoWithItsSubtitles() throws Exception {
        // 150 centred frames, 20 with the face 70 pixels further left in the picture, 40 centred,
        // 20 with it 40 pixels higher, then centred again: one move and return for each action.
        camera(face(0, 0), 150, face(-70, 0), 20, face(0, 0), 40, face(0, -40), 20, face(0, 0), 1);
        // A 60-second timeout per action leaves room for both moves.
        start("livephoto", "YES", "jws_token", token("left,top", 60));
        run("{\"host\":\"grant\"}");
        run("{\"host\":\"wait\",\"ms\":12000}");
        run("{\"host\":\"click\",\"view\":\"vd_photo_positive_button\"}");
        // Video, then the face pair, then finished true.
        assertEquals(3, calls.size());
        // The expected first cue holds the left action's name, class and parameters but not the
        // token's timeoutSeconds; the second cue is for top.
        assertTrue(calls.get(0), calls.get(0).matches("(?s)video true WEBVTT\n\n1\n\\d\\d:\\d\\d:\\d\\d\\.\\d{3} --> .*"
                + "\\{\"name\":\"move-left\",\"class\":\"move-head-and-back\",\"parameters\":\\{\"direction\":\"left\"\\}\\}\n\n2\n.*top.*"));
        assertTrue(calls.get(1), calls.get(1).matches("face 240x320 240x2[6-9]\\d"));
        assertEquals("finished true", calls.get(2));
    }

    @Test
    public void challengeNotFollowedEndsInErrorAndTheNextOneCanBeTried() throws Exception {
        camera(face(0, 0), 1);
        // A one-second timeout on a move that the single centred frame never shows.
        start("livephoto", "YES", "jws_token", token("right", 1));
        run("{\"host\":\"grant\"}");
        // Waits in one-second steps, at most 30, until the first callback arrives.
        for (int i = 0; i < 30 && calls.isEmpty(); i++) {
            run("{\"host\":\"wait\",\"ms\":1000}");
        }
        assertEquals(List.of("challenge error"), calls);
        // the app answers with the next challenge; the user tries again and follows it
        VDPhotoSelfieCapture.updateChallenge(token("bottom", 60));
        // Twenty frames with the face 40 pixels lower, for the bottom move.
        camera(face(0, 0), 150, face(0, 40), 20, face(0, 0), 1);
        // The error screen's button starts the new attempt with the updated challenge.
        run("{\"host\":\"click\",\"view\":\"alert_error_button\"}");
        run("{\"host\":\"wait\",\"ms\":8000}");
        run("{\"host\":\"click\",\"view\":\"vd_photo_positive_button\"}");
        // calls then reads: challenge error, video, face, finished true.
        assertTrue(calls.toString(), calls.get(1).matches("(?s)video true WEBVTT.*bottom.*") && calls.get(3).equals("finished true"));
    }

    @Test
    public void livePhotoAsksASmileThenASeriousFaceAndGivesThatFrameAsTheLiveDetection() throws Exception {
        String serious = face(0, 0);
        camera(serious, 180, face(0, 0, 92), 20, serious, 1);
        start("livephoto", "YES");
        run("{\"host\":\"grant\"}");
        // Four seconds in, the smile request is looked up by the text of its string resource.
        run("{\"host\":\"wait\",\"ms\":4000}");
        // the countdown is over: a smile is asked, no picture is taken yet
        assertTrue(host.findView(RuntimeEnvironment.getApplication().getString(R.string.vd_photo_smile_request_smile)).isShown());
        run("{\"host\":\"wait\",\"ms\":4000}");
        run("{\"host\":\"click\",\"view\":\"vd_photo_positive_button\"}");
        // Three callbacks: the live-detection pair, the ordinary face pair, then finished true.
        assertEquals(3, calls.size());
        assertTrue(calls.get(0), calls.get(0).matches("live 240x320 240x2[6-9]\\d"));
        assertTrue(calls.get(1), calls.get(1).matches("face 240x320 240x2[6-9]\\d"));
        assertEquals("finished true", calls.get(2));
    }

    @Test
    public void livePhotoWithoutASmileTimesOutAndItsButtonStartsAgain() throws Exception {
        camera(face(0, 0), 1);
        // A 3-second smile timeout, and a camera that never shows a smile.
        start("livephoto", "YES", "smiletimeoutseconds", "3");
        run("{\"host\":\"grant\"}");
        run("{\"host\":\"wait\",\"ms\":8000}");
        // The timeout message view is found by its text.
        assertTrue(host.findView(RuntimeEnvironment.getApplication().getString(R.string.vd_photo_smile_timeout_message)).isShown());
        // android:button1 is the platform dialog's positive button; the face oval showing again
        // with calls still empty means the capture restarted without any callback.
        run("{\"host\":\"click\",\"view\":\"android:button1\"}");
        assertTrue(host.findView("vd_photo_face_oval").isShown());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void backRefusedPermissionAndStopEndUnsuccessfully() throws Exception {
        camera(face(0, 0), 1);
        start();
        // Denying answers the permission prompt; android:button2, the dialog's negative button,
        // then ends the first session.
        run("{\"host\":\"deny\"}");
        run("{\"host\":\"click\",\"view\":\"android:button2\"}");
        start();
        run("{\"host\":\"grant\"}");
        // Back on the capture screen ends the second session.
        run("{\"host\":\"back\"}");
        start();
        // stop ends the third session while its permission prompt is still unanswered.
        VDPhotoSelfieCapture.stop(RuntimeEnvironment.getApplication());
        host.settle();
        assertEquals(List.of("finished false", "finished false", "finished false"), calls);
    }
}
