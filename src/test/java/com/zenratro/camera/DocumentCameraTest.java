package com.zenratro.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;

import com.talbetro.vddocumentcapture.AspectRatioResolutionSelector;
import com.zenratro.camera.parameter.Parameter;
import com.zenratro.camera.picture.Picture;
import com.zenratro.camera.resolution.Resolution;
import com.zenratro.detect.Request;
import com.zenratro.detect.obj.ObjectDetector;
import com.zenratro.detect.obj.document.DefaultDocumentDetectorFactory;
import com.zenratro.detect.sequence.SequentialDetectionResult;
import com.zenratro.di.CommonLibraryDepInjector;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Drives the camera the way the document capture's camera listeners do: pull one preview frame
 * at a time, hand it to the smart analyzer, focus and take the picture once the document is
 * detected.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentCameraTest {
    private static final int CARD = Color.rgb(220, 200, 120);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void release() throws InterruptedException {
        System.clearProperty("camera.image");
        CommonLibraryDepInjector.releaseResources();
    }

    private String image(String name, Rect card) throws IOException {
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

    @Test
    public void previewFramesFromTheImageSettingFindTheDocumentThenThePictureIsTaken() throws Exception {
        System.setProperty("camera.image", image("empty", null) + "," + image("far", new Rect(130, 95, 190, 133))
                + "," + image("card", new Rect(62, 52, 258, 175)));
        Context context = RuntimeEnvironment.getApplication();
        CommonLibraryDepInjector.init(context);
        List<String> ids = Arrays.asList("AT_IDCard_2010");
        ObjectDetector analyzer = new DefaultDocumentDetectorFactory(CaptureType.DOCUMENT, Side.OBVERSE,
                CommonLibraryDepInjector.getBlockingResourcesDatabase(), null, ids).createSmartDocumentAnalyzer(context);
        analyzer.initialize();
        List<String> seen = new ArrayList<>();
        Picture[] taken = new Picture[1];

        Camera camera = Camera.open(context, new CameraQuery().preferAutoFocus(true).facing(Camera.Facing.BACK));
        camera.addCameraListener(new CameraAdapter() {
            @Override
            public void onStarted(Camera camera) {
                camera.setPreviewMode(Camera.PreviewMode.PULL);
                camera.createParametersBuilder().setPreviewResolutionSelectionStrategy(new AspectRatioResolutionSelector())
                        .setPreferredPreviewResolution(Resolution.OPTIMAL_ASPECT_RATIO)
                        .setFocusMode(Parameter.FocusMode.CONTINUOUS_PICTURE).build().apply(ok -> camera.requestFrame());
            }

            @Override
            public void onPreviewReady(Camera camera, Picture preview) {
                // A 640x480 screen shows the 320x240 frame doubled; the reference region is the
                // frame's (60, 50, 260, 177).
                Frame frame = preview.toFrame();
                VectorSpace space = new VectorSpace.Builder().frame(Rectangle.from(frame.getDimensions().toPoint().toPoint()))
                        .viewfinder(Rectangle.from(new Point(640, 480))).referenceObject(Rectangle.from(new Rect(120, 100, 520, 354))).build();
                Matrix toFrame = space.viewfinderSpace();
                SequentialDetectionResult result = (SequentialDetectionResult) analyzer.request(new Request.Builder().frame(frame)
                        .viewport(space.getViewfinder().times(toFrame)).referenceObject(space.getReferenceObject().times(toFrame))
                        .objectIdentifiers(ids).build());
                seen.add(result.getProximity() + " " + Math.round(result.getProgress()));
                if (result.getObjectDetected()) {
                    camera.startAutoFocus(ok -> camera.takePicture());
                } else {
                    camera.requestFrame();
                }
                camera.recycle(preview);
            }

            @Override
            public void onPictureReady(Camera camera, Picture picture) {
                taken[0] = picture;
            }
        });
        camera.start();
        for (int i = 0; i < 100 && taken[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        assertEquals(Arrays.asList("NOT_FOUND 0", "EXTREMELY_FAR 0", "CLOSE 0", "CLOSE 20", "CLOSE 40", "CLOSE 60",
                "CLOSE 80", "CLOSE 100"), seen);
        assertEquals("320x240", camera.getProperties().getPreviewResolution().toString());
        assertEquals(Parameter.FocusMode.CONTINUOUS_PICTURE, camera.getProperties().getFocusMode());
        byte[] start = new byte[2];
        taken[0].getBuffer().duplicate().get(start);
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, start);
        Bitmap picture = taken[0].getBitmap();
        assertEquals(320, picture.getWidth());
        int centre = picture.getPixel(160, 113);
        assertEquals(Color.red(CARD), Color.red(centre), 4);
        assertEquals(Color.blue(CARD), Color.blue(centre), 4);
    }
}
