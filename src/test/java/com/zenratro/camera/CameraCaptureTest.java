/*
 * Robolectric tests with native graphics that run the camera on PNG images listed, comma
 * separated, in the camera.image system property, and that advance the main looper so frames get
 * delivered. The first test opens the camera from a capture fragment and pulls preview frames into
 * a document analyzer until it detects the card. It then autofocuses and checks the JPEG picture.
 * The second opens the front camera directly, records for a while and checks that every frame seen
 * while recording became one JPEG in the video file.
 */
package com.zenratro.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.ViewModel;

import com.talbetro.vddocumentcapture.AspectRatioResolutionSelector;
import com.zenratro.activity.DasActivity;
import com.zenratro.camera.parameter.Parameter;
import com.zenratro.camera.picture.Picture;
import com.zenratro.camera.resolution.Resolution;
import com.zenratro.config.Configuration;
import com.zenratro.detect.Request;
import com.zenratro.detect.obj.ObjectDetector;
import com.zenratro.detect.obj.document.DefaultDocumentDetectorFactory;
import com.zenratro.detect.sequence.SequentialDetectionResult;
import com.zenratro.di.CommonLibraryDepInjector;
import com.zenratro.fragment.DasCaptureFragment;
import com.zenratro.graphics.Frame;
import com.zenratro.lib.entities.resources.Side;
import com.zenratro.math.geometry.Matrix;
import com.zenratro.math.geometry.Rectangle;
import com.zenratro.math.geometry.VectorSpace;
import com.zenratro.vdlibraryimageprocessing.CaptureType;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Drives the camera the way the capture SDKs' camera listeners do.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraCaptureTest {
    /**
     * Card colour; the picture's centre pixel is checked against its red and blue parts.
     */
    private static final int CARD = Color.rgb(220, 200, 120);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void release() throws InterruptedException {
        // Cleared so one test's images do not feed the next test's camera.
        System.clearProperty("camera.image");
        CommonLibraryDepInjector.releaseResources();
    }

    private String image(String name, Rect card) throws IOException {
        // 320x240 like the preview resolution the first test expects; a dark grey background, with
        // the card filled in CARD only when a rectangle is given.
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(40, 40, 40));
        if (card != null) {
            Paint paint = new Paint();
            paint.setColor(CARD);
            canvas.drawRect(card, paint);
        }
        File file = folder.newFile(name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static void runFor(int millis) {
        // Advances the main looper's clock by millis and runs the tasks due in that time, so the
        // tests move time forward instead of sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static class CaptureModel extends ViewModel {
    }

    public static class CaptureActivity extends DasActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(1);
            setContentView(container);
        }

        @Override
        public Class getConfigurationClass() {
            return Configuration.class;
        }

        @Override
        public Class getViewModelClass() {
            return CaptureModel.class;
        }
    }

    /** A capture fragment whose camera events go to the listener the test gives. */
    public static class CaptureFragment extends DasCaptureFragment<Configuration, CaptureModel> {
        /**
         * Set by the test before the fragment starts; getCameraListener returns it.
         */
        CameraListener listener;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout root = new FrameLayout(requireContext());
            // The single 1x1 child is what getPreviewSurface returns as the preview surface.
            root.addView(new View(requireContext()), new FrameLayout.LayoutParams(1, 1));
            return root;
        }

        @Override
        public View getPreviewSurface() {
            return ((ViewGroup) requireView()).getChildAt(0);
        }

        @Override
        public CameraListener getCameraListener() {
            return listener;
        }

        @Override
        public void setCameraQueryArguments(CameraQuery query) {
            query.preferAutoFocus(true).facing(Camera.Facing.BACK);
        }

        @Override
        public String[] getCapturePermissions() {
            return new String[]{Manifest.permission.CAMERA};
        }

        @Override
        public int getCapturePermissionRequestCode() {
            return 1;
        }

        @Override
        public String[] getHardwareRequirements() {
            return new String[0];
        }

        @Override
        public void readConfiguration() {
        }

        @Override
        public void onCameraReady(CameraAction action) {
            action.execute(true);
        }

        @Override
        public Class<Configuration> getConfigurationClass() {
            return Configuration.class;
        }

        @Override
        public Class<CaptureModel> getViewModelClass() {
            return CaptureModel.class;
        }
    }

    /**
     * As the document capture: a capture fragment opens the camera; its listener pulls one preview
     * frame at a time, hands it to the smart analyzer, focuses and takes the picture once the
     * document is detected.
     */
    @Test
    @Config(qualifiers = "land")
    public void aCaptureFragmentGetsFramesAndThePictureFromTheImageSetting() throws Exception {
        // Three images in order: an empty background; a 60x38 card centred near (160, 114) that
        // reads as far; and a 196x123 card at (62, 52) to (258, 175) that nearly fills the
        // reference region.
        System.setProperty("camera.image", image("empty", null) + "," + image("far", new Rect(130, 95, 190, 133))
                + "," + image("card", new Rect(62, 52, 258, 175)));
        Context context = RuntimeEnvironment.getApplication();
        // Granted up front so the fragment finds the camera permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CommonLibraryDepInjector.init(context);
        List<String> ids = Arrays.asList("AT_IDCard_2010");
        // The analyzer checks the obverse of AT_IDCard_2010 and is initialized before any frame
        // reaches it.
        ObjectDetector analyzer = new DefaultDocumentDetectorFactory(CaptureType.DOCUMENT, Side.OBVERSE,
                CommonLibraryDepInjector.getBlockingResourcesDatabase(), null, ids).createSmartDocumentAnalyzer(context);
        analyzer.initialize();
        List<String> seen = new ArrayList<>();
        // A one-element array lets the listener hand the picture back to the test.
        Picture[] taken = new Picture[1];

        CaptureFragment fragment = new CaptureFragment();
        fragment.listener = new CameraAdapter() {
            @Override
            public void onStarted(Camera camera) {
                // In pull mode the listener requests every frame itself: the first once the
                // parameters are applied, and each later one after a frame with no detection.
                camera.setPreviewMode(Camera.PreviewMode.PULL);
                // The preferred resolution follows the corrected display size, and the
                // aspect-ratio selector picks the preview size; the test expects 320x240.
                camera.createParametersBuilder().setPreviewResolutionSelectionStrategy(new AspectRatioResolutionSelector())
                        .setPreferredPreviewResolution(Resolution.from(fragment.getCorrectedDisplaySize()))
                        .setFocusMode(Parameter.FocusMode.CONTINUOUS_PICTURE).build().apply(ok -> fragment.requestFrame());
            }

            @Override
            public void onPreviewReady(Camera camera, Picture preview) {
                // The reference region is the frame's (60, 50, 260, 177), on the screen.
                Frame frame = preview.toFrame();
                Rectangle frameRect = Rectangle.from(frame.getDimensions().toPoint().toPoint());
                Rectangle screen = Rectangle.from(fragment.getCorrectedDisplaySize());
                // toFrame maps screen coordinates into frame coordinates. Its inverse places the
                // reference region on the screen for the vector space, and the request maps
                // viewport and reference back with toFrame, so the analyzer sees (60, 50, 260,
                // 177) in frame pixels, 2 pixels outside each edge of the large card.
                Matrix toFrame = new VectorSpace.Builder().frame(frameRect).viewfinder(screen).build().viewfinderSpace();
                VectorSpace space = new VectorSpace.Builder().frame(frameRect).viewfinder(screen)
                        .referenceObject(Rectangle.from(new Rect(60, 50, 260, 177)).times(toFrame.inverse())).build();
                SequentialDetectionResult result = (SequentialDetectionResult) analyzer.request(new Request.Builder().frame(frame)
                        .viewport(space.getViewfinder().times(toFrame)).referenceObject(space.getReferenceObject().times(toFrame))
                        .objectIdentifiers(ids).build());
                // Records the proximity and the progress, rounded to an integer, for each analysed
                // frame.
                seen.add(result.getProximity() + " " + Math.round(result.getProgress()));
                if (result.getObjectDetected()) {
                    // Once the document is detected, the picture is taken from the autofocus
                    // callback, and no further frame is requested.
                    camera.startAutoFocus(ok -> camera.takePicture());
                } else {
                    fragment.requestFrame();
                }
                // The preview is recycled on both branches, after the analysis is done with it.
                camera.recycle(preview);
            }

            @Override
            public void onPictureReady(Camera camera, Picture picture) {
                taken[0] = picture;
            }
        };
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        activity.startFragment(1, fragment);
        // At most 100 steps of 50 ms, 5 seconds of looper time, stopping as soon as a picture has
        // arrived.
        for (int i = 0; i < 100 && taken[0] == null; i++) {
            runFor(50);
        }
        Camera camera = fragment.getCamera();

        // The empty, far and card images give NOT_FOUND, EXTREMELY_FAR and CLOSE; over six card
        // frames the progress rises by 20 from 0 to 100, and only the last frame, the detected
        // one, leads to the picture.
        assertEquals(Arrays.asList("NOT_FOUND 0", "EXTREMELY_FAR 0", "CLOSE 0", "CLOSE 20", "CLOSE 40", "CLOSE 60",
                "CLOSE 80", "CLOSE 100"), seen);
        assertEquals("320x240", camera.getProperties().getPreviewResolution().toString());
        assertEquals(Parameter.FocusMode.CONTINUOUS_PICTURE, camera.getProperties().getFocusMode());
        byte[] start = new byte[2];
        // duplicate() reads the first two bytes without moving the buffer's position; FF D8 is the
        // JPEG start-of-image marker.
        taken[0].getBuffer().duplicate().get(start);
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, start);
        Bitmap picture = taken[0].getBitmap();
        assertEquals(320, picture.getWidth());
        // (160, 113) lies inside the card (62..258, 52..175); a tolerance of 4 allows for JPEG
        // loss.
        int centre = picture.getPixel(160, 113);
        assertEquals(Color.red(CARD), Color.red(centre), 4);
        assertEquals(Color.blue(CARD), Color.blue(centre), 4);
    }

    /** As the selfie capture's challenge: the frames shown while recording go to the video file. */
    @Test
    public void theFramesShownWhileRecordingAreWrittenToTheVideo() throws Exception {
        System.setProperty("camera.image", image("face", new Rect(120, 70, 200, 170)));
        // The camera is opened and driven directly, with no activity or fragment, and its listener
        // is added before start.
        Camera camera = Camera.open(RuntimeEnvironment.getApplication(), new CameraQuery().facing(Camera.Facing.FRONT));
        File video = new File(folder.getRoot(), "challenge.mjpeg");
        int[] recorded = new int[1];
        boolean[] recording = new boolean[1];
        camera.addCameraListener(new CameraAdapter() {
            @Override
            public void onMediaRecorderInitialized(Camera camera, MediaRecorder mediaRecorder) {
                // recording turns true only when the recorder reports that it started.
                camera.startMediaRecorder(started -> recording[0] = started);
            }

            @Override
            public void onPreviewReady(Camera camera, Picture preview) {
                // Every frame asks for the next, so frames keep arriving; only those that arrive
                // while recording is true are counted.
                if (recording[0]) recorded[0]++;
                camera.requestFrame();
            }
        });
        camera.start();
        camera.requestFrame();
        // 100 ms of preview first, so frames before the recorder exists are not counted.
        runFor(100);
        camera.initializeMediaRecorder(video);
        runFor(200);
        camera.stopMediaRecorder();
        // Cleared after stopping; the last 100 ms lets any pending frames run without being
        // counted.
        recording[0] = false;
        runFor(100);

        byte[] bytes = Files.readAllBytes(video.toPath());
        int pictures = 0;
        // Counts FF D8 byte pairs, one per JPEG start, in the MJPEG file.
        for (int i = 0; i + 1 < bytes.length; i++) {
            if ((bytes[i] & 0xff) == 0xFF && (bytes[i + 1] & 0xff) == 0xD8) pictures++;
        }
        // Six frames arrive in the 200 ms of recording, and the file must hold exactly one JPEG
        // for each.
        assertEquals(6, recorded[0]);
        assertEquals(recorded[0], pictures);
    }
}
