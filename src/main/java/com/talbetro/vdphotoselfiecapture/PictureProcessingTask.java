/*
 * Reads its inputs from the fragment: view model, configuration, smile frame, face box, frame
 * resolution and captureResize. It writes fixed file names into the cache directory, so each run
 * overwrites the last. Paths are stored in the view model before the broadcasts that read them.
 * Any IO or property failure is logged, closes the capture and skips the broadcasts not yet sent.
 */
package com.talbetro.vdphotoselfiecapture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.talbetro.vdphotoselfiecapture.config.VDPhotoSelfieConfiguration;
import com.talbetro.vdphotoselfiecapture.model.VDPhotoSelfieViewModel;
import com.zenratro.camera.CameraProperties;
import com.zenratro.camera.picture.Picture;
import com.zenratro.config.PropertyNameNotFoundException;
import com.zenratro.log.Log;
import com.zenratro.math.geometry.Rectangle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Turns the picture upright (and unmirrored), scales it down when captureResize asks, and writes
 * it as JPEG together with the face cut out of it (the face box of the last preview frame, with a
 * margin). The paths go to the view model, then the fragment's result broadcasts go out; in live
 * photo the frame files the review shows are written too: with a challenge from the picture, else
 * from the frame the smile check was passed on.
 */
public final class PictureProcessingTask implements Runnable {

    /**
     * A quarter of the box size is added on each side, so a 200 by 240 box grows to 300 by 360.
     */
    private static final float FACE_MARGIN = 0.25f;

    public final SelfieCaptureFragment fragment;
    public final CameraProperties properties;
    public final Picture picture;

    public PictureProcessingTask(final SelfieCaptureFragment fragment, final CameraProperties properties, final Picture picture) {
        this.fragment = fragment;
        this.properties = properties;
        this.picture = picture;
    }

    @Override
    public void run() {
        final VDPhotoSelfieViewModel viewModel = fragment.viewModel;
        final VDPhotoSelfieConfiguration configuration = fragment.getConfiguration();
        final File directory = fragment.requireContext().getCacheDir();
        try {
            final Bitmap raw = picture.getBitmap();
            final Bitmap full = upright(raw, picture);
            // The crop is taken from the raw bitmap, in the face box's orientation, and only then
            // turned upright and scaled.
            final Bitmap face = upright(crop(raw), picture);
            final File fullFile = write(full, new File(directory, "selfie_full.jpg"));
            final File faceFile = write(face, new File(directory, "selfie_face.jpg"));
            viewModel.setFullImagePath(fullFile.getAbsolutePath());
            viewModel.setCroppedFullImagePath(faceFile.getAbsolutePath());
            // the smile check passed on this frame
            final Picture frame = fragment.smileFrame;
            // alive needs both the selfie-alive option and a stored smile frame; challenge needs
            // alive pro and a recorded challenge video.
            final boolean alive = configuration.isSelfieAlive() && frame != null;
            final boolean challenge = configuration.isSelfieAlivePro() && viewModel.getChallengeVideoPath() != null;
            if (alive) {
                final Bitmap rawFrame = frame.getBitmap();
                viewModel.setFrameImagePath(write(upright(rawFrame, frame), new File(directory, "selfie_frame.jpg")).getAbsolutePath());
                viewModel.setCroppedFrameImagePath(write(upright(crop(rawFrame), frame), new File(directory, "selfie_frame_face.jpg")).getAbsolutePath());
            } else if (configuration.isSelfieAlivePro()) {
                viewModel.setFrameImagePath(write(full, new File(directory, "selfie_frame.jpg")).getAbsolutePath());
                viewModel.setCroppedFrameImagePath(write(face, new File(directory, "selfie_frame_face.jpg")).getAbsolutePath());
            }
            // At most one of the challenge and frame broadcasts is sent, and the challenge wins.
            // The challenge's token is sent as text made by VttConverter.
            if (challenge) {
                final Intent intent = new Intent("com.talbetro.selfieCapture.selfieFragment.challengeCaptured");
                intent.putExtra("com.talbetro.selfieCapture.selfieFragment.challengeCaptured.video", viewModel.getChallengeVideoPath());
                intent.putExtra("com.talbetro.selfieCapture.selfieFragment.challengeCaptured.vtt", VttConverter.convert(viewModel.getChallengeToken()));
                fragment.broadcastIntent(intent);
            } else if (alive) {
                send("frameCaptured", viewModel.getFrameImagePath(), viewModel.getCroppedFrameImagePath());
            }
            // Sent after the optional challenge or frame broadcast, whichever branch ran.
            send("photoCaptured", viewModel.getFullImagePath(), viewModel.getCroppedFullImagePath());
            // When showselfie is false, a finished broadcast carrying true follows the photo at
            // once.
            if (!configuration.getBoolean("showselfie")) {
                final Intent finished = new Intent("com.talbetro.selfieCapture.selfieFragment.finished");
                finished.putExtra("com.talbetro.selfieCapture.selfieFragment.finished", true);
                fragment.broadcastIntent(finished);
            }
        } catch (final IOException | PropertyNameNotFoundException e) {
            Log.e(SelfieCaptureFragment.TAG, e);
            fragment.closeCapture(null);
        }
    }

    /**
     * Keys both extras by the full action plus ".selfie" and ".face", the layout
     * ConfigurationBroadcastReceiver reads.
     */
    private void send(final String event, final String selfie, final String face) {
        final String action = "com.talbetro.selfieCapture.selfieFragment." + event;
        final Intent intent = new Intent(action);
        intent.putExtra(action + ".selfie", selfie);
        intent.putExtra(action + ".face", face);
        fragment.broadcastIntent(intent);
    }

    private Bitmap upright(final Bitmap bitmap, final Picture source) {
        final Matrix matrix = new Matrix();
        // The image is rotated first, then mirrored left to right, then scaled.
        matrix.postRotate(source.getRotation());
        if (source.getMirrored()) {
            matrix.postScale(-1, 1);
        }
        float scale = 1f;
        final int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // With captureResize 1280, a 4000 by 3000 bitmap gets scale 0.32 and becomes 1280 by 960.
        // Zero or less turns resizing off, and smaller images are never enlarged.
        if (fragment.captureResize > 0 && longest > fragment.captureResize) {
            scale = (float) fragment.captureResize / longest;
            matrix.postScale(scale, scale);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The face box of the last frame (which shows the scene as the picture does), scaled to the
     * picture and widened by the margin; the whole picture when no face was seen.
     */
    private Bitmap crop(final Bitmap full) {
        final Rectangle box = fragment.faceBox;
        // An empty box or a frame width of zero leaves the picture uncropped.
        if (box.isEmpty() || fragment.frameResolution.width == 0) {
            return full;
        }
        // For example, a 640 by 480 frame and a 1920 by 1440 picture give scale 3. A box at (100,
        // 80) sized 200 by 240 then yields left 150, top 60, right 1050 and bottom 1140.
        final double scaleX = (double) full.getWidth() / fragment.frameResolution.width;
        final double scaleY = (double) full.getHeight() / fragment.frameResolution.height;
        final double marginX = box.getDimensions().getX() * FACE_MARGIN;
        final double marginY = box.getDimensions().getY() * FACE_MARGIN;
        final int left = (int) Math.max(0, (box.getPosition().getX() - marginX) * scaleX);
        final int top = (int) Math.max(0, (box.getPosition().getY() - marginY) * scaleY);
        final int right = (int) Math.min(full.getWidth(), (box.getPosition().getX() + box.getDimensions().getX() + marginX) * scaleX);
        final int bottom = (int) Math.min(full.getHeight(), (box.getPosition().getY() + box.getDimensions().getY() + marginY) * scaleY);
        // A box outside the picture clamps to an empty range, so the whole picture is returned.
        return right > left && bottom > top ? Bitmap.createBitmap(full, left, top, right - left, bottom - top) : full;
    }

    private static File write(final Bitmap bitmap, final File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes JPEG at quality 95. The stream is closed even when writing fails, and the
            // IOException reaches run.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }
}
