/*
 * Runs the selfie capture screen on camera preview frames. The camera delivers each frame to
 * onPreviewFrame, which runs the face detector against the on-screen oval mapped into frame
 * coordinates. It then hands the result to process, which acts by the current captureState: a
 * timed countdown while searching, the smile check, or the challenge actions. Analysis runs off
 * the main thread, so every view change goes through runOnUiThread, and isRunning, ready and the
 * volatile captureState are shared across threads. The frame loop asks for the next frame only
 * while isRunning is set and no picture is being taken, so takePicture, pauseCapture and the
 * failure paths all stop it.
 */
package com.talbetro.vdphotoselfiecapture;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.mlkit.vision.face.Face;
import com.talbetro.vdphotoselfiecapture.api.model.Action;
import com.talbetro.vdphotoselfiecapture.api.model.Parameters;
import com.talbetro.vdphotoselfiecapture.config.VDPhotoSelfieConfiguration;
import com.talbetro.vdphotoselfiecapture.model.VDPhotoSelfieViewModel;
import com.zenratro.camera.Camera;
import com.zenratro.camera.CameraAction;
import com.zenratro.camera.CameraListener;
import com.zenratro.camera.CameraQuery;
import com.zenratro.camera.parameter.Parameter;
import com.zenratro.camera.picture.Picture;
import com.zenratro.camera.resolution.Resolution;
import com.zenratro.config.IllegalColorValueException;
import com.zenratro.config.PropertyNameNotFoundException;
import com.zenratro.detect.Request;
import com.zenratro.detect.obj.ObjectDetector;
import com.zenratro.detect.obj.face.DefaultFaceDetectorFactory;
import com.zenratro.detect.sequence.SequentialDetectionResult;
import com.zenratro.display.DisplayOrientation;
import com.zenratro.fragment.DasCaptureFragment;
import com.zenratro.fragment.permission.CapturePermissionDialogListener;
import com.zenratro.log.Log;
import com.zenratro.logger.Logger;
import com.zenratro.logger.VDLogger;
import com.zenratro.math.geometry.Rectangle;
import com.zenratro.math.geometry.Vector2;
import com.zenratro.resource.database.IBlockingResourcesDatabase;
import com.zenratro.vdlibraryimageprocessing.VDConstantDefinition;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The selfie capture screen: the camera preview with the oval the
 * face goes in, feedback on distance and tilt, a 3-2-1 countdown once the face is held in the oval,
 * then the picture (full and face-cropped JPEGs, see PictureProcessingTask). In live photo with a
 * challenge token the countdown starts a video instead, and the head movements of the challenge
 * are asked and checked one by one before the picture is taken; in live photo without one the
 * user is asked to smile and then to look serious again before it is.
 */
public class SelfieCaptureFragment extends DasCaptureFragment<VDPhotoSelfieConfiguration, VDPhotoSelfieViewModel> {

    /**
     * Tag passed to Log.e for the configuration and decoding errors below.
     */
    public static final String TAG = "SelfieCaptureFragment";
    public static final Parameter.FocusMode FOCUS_MODE = Parameter.FocusMode.CONTINUOUS_PICTURE;
    public static final Resolution PREFERRED_CAPTURE_RESOLUTION = Resolution.OPTIMAL_ASPECT_RATIO;

    /** Time each countdown digit shows. */
    private static final long COUNTDOWN_STEP_MS = 1000;
    /** Seconds an action may take when the challenge names no timeout. */
    private static final int DEFAULT_ACTION_TIMEOUT_SECONDS = 10;
    /** Smiling probabilities: from SMILING on a smile, below SERIOUS a serious face, between them part of either. */
    private static final float SMILING = 0.7f;
    /**
     * With SMILING at 0.7, a probability of 0.5 counts as part of a smile when one is asked for,
     * and as part of a serious face when that is asked for.
     */
    private static final float SERIOUS = 0.3f;
    /**
     * Proximities that count as the face sitting in the oval. NONE, the starting value of
     * currentProximity, is not among them, so a missing face resets the countdown.
     */
    private static final EnumSet<VDConstantDefinition.TemplateProximity> FACE_IN_OVAL = EnumSet.of(
            VDConstantDefinition.TemplateProximity.FAR, VDConstantDefinition.TemplateProximity.MIDDLE_DISTANCE,
            VDConstantDefinition.TemplateProximity.CLOSE, VDConstantDefinition.TemplateProximity.VERY_CLOSE);

    /**
     * Set while the frame loop runs. restartCamera starts the loop only when it flips this from
     * false, and the activity's back handler clears it to stop the loop.
     */
    public final AtomicBoolean isRunning = new AtomicBoolean(false);
    /**
     * Frames are analysed only while this is set, and pauseCapture clears it together with
     * isRunning.
     */
    public final AtomicBoolean ready = new AtomicBoolean(false);
    /**
     * Uptime of the last analysed frame, written on the camera frame path.
     */
    public final AtomicLong lastTimestamp = new AtomicLong(0L);

    public boolean capturing;
    public boolean suppressPictureTakenState;
    public boolean showPictureTakenView = true;
    public boolean splitCountdown;
    public boolean tiltCheckEnabled;
    public boolean tiltIgnored;
    public boolean layerReferenceEnabled = true;
    public boolean ovalOverlayEnabled = true;
    public boolean sensorsEnabled = true;
    public boolean sensorsAvailable;
    public boolean motionSupported = true;
    public boolean motionEnabled = true;
    public boolean smileSupported = true;
    public boolean smileEnabled = true;
    public boolean useSensorListeners = true;

    public int countdownState;
    public int captureResize;
    public int ovalReadyColor;
    public int ovalWarningColor;
    public int layerColor;
    public int layerTiltWarningColor;
    public float tiltAngle = 90f;
    public long recordingStartTime;

    public String pendingMessage = "";
    public String smileRequestText = "";
    public String seriousRequestText = "";
    public String smileMoreText = "";
    public String seriousMoreText = "";
    public String tiltWarningText = "";
    public String searchingFaceText = "";
    public String tooFarText = "";
    public String notCenteredText = "";
    public VDConstantDefinition.TemplateProximity currentProximity = VDConstantDefinition.TemplateProximity.NONE;

    public View view;
    public View cameraPreview;
    public TextView countdownText;
    public TextView countdownTextStart;
    public TextView countdownTextEnd;
    public TextView messageText;
    public TextView infoTextView;
    public View tiltWarningView;
    public View feedbackIcon;
    public View pictureTakenView;
    public ImageView animationView;
    public OvalView ovalView;
    /**
     * The oval in screen pixels, filled by applyPreviewLayout and read by ovalInFrame and every
     * oval redraw.
     */
    public final RectF ovalRect = new RectF();
    /**
     * Stroke-only paint for the oval; onCreateView sets its style and its 4 dp width.
     */
    public final Paint ovalParams = new Paint(Paint.ANTI_ALIAS_FLAG);
    public TranslucentLayer translucentLayer;
    public ImageView arrowLeft;
    public ImageView arrowRight;
    public ImageView arrowTop;
    public ImageView arrowBottom;

    public Handler cameraBackgroundHandler;
    public HandlerThread cameraBackgroundThread;
    public SensorManager sensorManager;
    public SensorEventListener sensorListener;
    public SensorEventListener orientationListener;
    public SensorEventListener accelerometerListener;
    public IBlockingResourcesDatabase blockingResourcesDatabase;
    public DefaultFaceDetectorFactory faceDetectorFactory;
    public ObjectDetector imageFaceAnalyzer;
    public ObjectDetector videoFaceAnalyzer;

    /** The face box of the last frame, in frame coordinates, and that frame's size. */
    public Rectangle faceBox = Rectangle.EMPTY;
    /**
     * Stays at its initial value until the first frame is analysed.
     */
    public Resolution frameResolution = Resolution.create();
    /** The frame the smile check was passed on; null until then. */
    public Picture smileFrame;

    /**
     * Volatile because frames are processed away from the UI thread, while dialogs and other
     * callers also read the state.
     */
    private volatile SelfieCaptureState captureState = SelfieCaptureState.SELFIE_STARTING;
    /**
     * Which smile instruction is shown. Its ordinal indexes the text array in checkSmile.
     */
    private SmileRequest smileRequest = SmileRequest.SELFIE_SMILING_REQUEST;
    private boolean closeButtonEnabled;
    private boolean livePhoto;
    private String permissionText;
    private String permissionTitle;
    private String positiveButtonText;
    private String challengeErrorTitle;
    private String challengeErrorDescription;
    private String[] challengeErrorSteps;
    private String challengeErrorButtonText;
    /**
     * JWS challenge token; empty means live photo uses the smile check instead of a challenge.
     */
    private String token = "";
    /**
     * Uptime at which the face first sat in the oval; 0 means no countdown is running.
     */
    private long countdownStartedAt;
    private boolean smileTimeout;
    private int smileTimeoutSeconds;
    private int smileWarningSeconds;
    /**
     * Uptime at which the smile check began; both the warning and the timeout are measured from
     * it.
     */
    private long smileCheckStartedAt;
    /**
     * Decoded challenge actions, refilled by each decodeChallenge. actionIndex points at the one
     * being asked.
     */
    private final List<Action> actions = new ArrayList<>();
    private int actionIndex;
    /**
     * Video of the challenge run. A failed challenge deletes it, and a finished one passes its
     * path to the view model.
     */
    private File videoFile;
    /**
     * Holds the success sound loaded in setupCapture and played on each accomplished action.
     */
    private SoundPool soundPool;

    {
        // Registered in the instance initializer, so the listeners exist before any lifecycle
        // callback reaches the fragment.
        addLifecycleListener(new SelfieFragmentLifecycle(this));
        addExceptionListener(new FragmentExceptionLogger());
        addCapturePermissionListener(new CameraPermissionListener());
    }

    // Configuration and views.

    @Override
    public Class getConfigurationClass() {
        return VDPhotoSelfieConfiguration.class;
    }

    @Override
    public Class getViewModelClass() {
        return VDPhotoSelfieViewModel.class;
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
        return new String[]{PackageManager.FEATURE_CAMERA_ANY};
    }

    @Override
    public View getPreviewSurface() {
        return cameraPreview;
    }

    @Override
    public CameraListener getCameraListener() {
        return new SelfieCameraListener(this);
    }

    @Override
    public void setCameraQueryArguments(final CameraQuery query) {
        try {
            // A facing value of "back", in any letter case, picks the back camera; any other value
            // picks the front one. A missing key leaves the query's facing unset and only logs the
            // error.
            query.facing("back".equalsIgnoreCase(getConfiguration().getString("facing")) ? Camera.Facing.BACK : Camera.Facing.FRONT);
        } catch (final PropertyNameNotFoundException e) {
            Log.e(TAG, e);
        }
    }

    @Override
    public CapturePermissionDialogListener createCapturePermissionDialogListener() {
        return new CapturePermissionListener(this);
    }

    @Override
    public androidx.appcompat.app.AlertDialog.Builder createPermissionDialogBuilder() {
        // Uses the title and message read in readConfiguration. If those reads were skipped, the
        // strings are still null here.
        return super.createPermissionDialogBuilder().setTitle(permissionTitle).setMessage(permissionText);
    }

    @Override
    public String getCapturePermissionDialogPositiveButtonText() {
        return positiveButtonText;
    }

    @Override
    public void readConfiguration() {
        // The texts below come from app resources and sit outside the try, so they are set even
        // when a configuration key is missing.
        final VDPhotoSelfieConfiguration configuration = getConfiguration();
        tiltWarningText = getString(R.string.vd_photo_device_incorrect_position);
        tooFarText = getString(R.string.vd_photo_bring_closer_face_text);
        smileRequestText = getString(R.string.vd_photo_smile_request_smile);
        seriousRequestText = getString(R.string.vd_photo_smile_request_serious);
        smileMoreText = getString(R.string.vd_photo_smile_request_more_smile);
        seriousMoreText = getString(R.string.vd_photo_smile_request_more_serious);
        try {
            // What is captured is read first: a bad colour below skips only the reads after it.
            livePhoto = configuration.getBoolean("livephoto");
            // After a failed challenge the app hands over the next one.
            token = VDPhotoSelfieCapture.getNextChallenge() != null ? VDPhotoSelfieCapture.getNextChallenge() : configuration.getString("jws_token");
            closeButtonEnabled = configuration.getBoolean("closebutton");
            ovalOverlayEnabled = configuration.getBoolean("fixedoval");
            layerReferenceEnabled = configuration.getBoolean("orientationopacity");
            ovalReadyColor = configuration.getColor("facedetectedokcolor");
            ovalWarningColor = configuration.getColor("facedetectednotcenteredcolor");
            layerColor = configuration.getColor("textbackgroundcolor");
            // Read from resources, but it sits inside the try, so an earlier missing key or bad
            // colour leaves it at 0.
            layerTiltWarningColor = getResources().getColor(R.color.vd_photo_transparent_layer);
            searchingFaceText = configuration.getString("fixedovaltextfacecorrect");
            notCenteredText = configuration.getString("fixedovaltextfacenotcentered");
            permissionText = configuration.getString("permissionrefused");
            permissionTitle = configuration.getString("permissionrefusedtitle");
            positiveButtonText = configuration.getString("positivebuttontext");
            challengeErrorTitle = configuration.getString("selfiengaserroralerttitle");
            challengeErrorDescription = configuration.getString("selfiengaserroralertdescription");
            // Exactly three step texts, matching the three step views filled in failChallenge.
            challengeErrorSteps = new String[]{configuration.getString("selfiengaserroralertstep1"),
                    configuration.getString("selfiengaserroralertstep2"), configuration.getString("selfiengaserroralertstep3")};
            challengeErrorButtonText = configuration.getString("selfiengaserroralertbuttontext");
            // Smile timeout settings. The two second counts are multiplied by 1000 in checkSmile,
            // so 10 means 10000 ms.
            smileTimeout = configuration.getBoolean("smiletimeout");
            smileTimeoutSeconds = configuration.getInteger("smiletimeoutseconds");
            smileWarningSeconds = configuration.getInteger("smilewarningseconds");
        } catch (final PropertyNameNotFoundException | IllegalColorValueException e) {
            // A failure only logs. Fields after the failing read keep their defaults, such as
            // ovalOverlayEnabled true and smileTimeout false.
            Log.e(TAG, e);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_selfie, container, false);
        cameraPreview = view.findViewById(R.id.vd_photo_preview_surface);
        translucentLayer = view.findViewById(R.id.vd_photo_translucent_layer);
        ovalView = view.findViewById(R.id.vd_photo_face_oval);
        countdownText = view.findViewById(R.id.vd_photo_countdown_text_view);
        countdownTextStart = view.findViewById(R.id.landscape_countdown_text_view_left);
        countdownTextEnd = view.findViewById(R.id.vd_photo_landscape_countdown_text_view_right);
        messageText = view.findViewById(R.id.vd_photo_position_or_smile_text_view);
        infoTextView = view.findViewById(R.id.vd_photo_ngas_step_text);
        tiltWarningView = view.findViewById(R.id.vd_photo_orientation_guide_image_view);
        feedbackIcon = view.findViewById(R.id.vd_photo_smile_image_view);
        pictureTakenView = view.findViewById(R.id.vd_photo_tick_view);
        animationView = view.findViewById(R.id.vd_photo_gifIv);
        arrowLeft = view.findViewById(R.id.vd_photo_arrow_left);
        arrowRight = view.findViewById(R.id.vd_photo_arrow_right);
        arrowTop = view.findViewById(R.id.vd_photo_arrow_top);
        arrowBottom = view.findViewById(R.id.vd_photo_arrow_bottom);
        // In landscape the countdown is split over the left and right text views.
        splitCountdown = viewModel.getDisplayOrientation() == DisplayOrientation.LANDSCAPE;
        ovalParams.setStyle(Paint.Style.STROKE);
        // Four density-independent pixels, for example 12 px on a density of 3.
        ovalParams.setStrokeWidth(getResources().getDisplayMetrics().density * 4);
        translucentLayer.setBackgroundColor(layerColor);
        final View closeButton = view.findViewById(R.id.vd_photo_close_button);
        closeButton.setVisibility(closeButtonEnabled ? View.VISIBLE : View.GONE);
        // The close button ends the capture with no follow-up task.
        closeButton.setOnClickListener(v -> closeCapture(null));
        return view;
    }

    // Capture state.

    public SelfieCaptureState getCaptureState() {
        return captureState;
    }

    public void updateState(final SelfieCaptureState state) {
        captureState = state;
    }

    public SmileRequest getSmileRequest() {
        return smileRequest;
    }

    public void setRequest(final SmileRequest request) {
        smileRequest = request;
    }

    public void setRollThreshold(final double threshold) {
    }

    public void setPitchThreshold(final double threshold) {
    }

    public void setMinPosition(final double position) {
    }

    public void setMaxPosition(final double position) {
    }

    public boolean hasSensor(final int type) {
        // False when there is no sensor manager, so callers need no separate null check.
        return sensorManager != null && sensorManager.getDefaultSensor(type) != null;
    }

    /**
     * Hides the proximity level and the smile icon.
     */
    public void clearFeedback() {
        setProximityLevel(View.INVISIBLE);
        feedbackIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows how near the face is: 1 far, 2 middle, 3 close, as the colour of the icon beside the
     * message; View.INVISIBLE hides it.
     */
    public void setProximityLevel(final int level) {
        // View.INVISIBLE is 4 in Android, so level 4 hides the icon instead of colouring it.
        if (level == View.INVISIBLE) {
            feedbackIcon.setVisibility(View.INVISIBLE);
            return;
        }
        // One colour per level, in order: far, middle, very close.
        final int[] colors = {R.color.vd_photo_far, R.color.vd_photo_middle, R.color.vd_photo_very_close};
        // The level is clamped to 1..3 before indexing: 0 gives the far colour, and 5 gives very
        // close.
        feedbackIcon.setBackgroundColor(getResources().getColor(colors[Math.min(Math.max(level, 1), 3) - 1]));
        feedbackIcon.setVisibility(View.VISIBLE);
    }

    public void startCountdownAnimation() {
        // Fades from full to 0.2 opacity over one countdown step, applied to all three countdown
        // views so either orientation's layout animates.
        final AlphaAnimation animation = new AlphaAnimation(1f, 0.2f);
        animation.setDuration(COUNTDOWN_STEP_MS);
        countdownText.startAnimation(animation);
        countdownTextStart.startAnimation(animation);
        countdownTextEnd.startAnimation(animation);
    }

    // Camera.

    public void setupCapture() {
        // One stream is enough, since only the single success sound is played.
        soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        // The first sample loaded here is the one played by ID 1 in checkAction.
        soundPool.load(requireContext(), R.raw.vd_photo_sound_ok, 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sensor listeners are registered only when a manager exists and sensors were marked
        // available; pauseCapture unregisters them again.
        if (sensorManager != null && sensorsAvailable) {
            tiltCheckEnabled = true;
            register(accelerometerListener, Sensor.TYPE_ACCELEROMETER);
            register(orientationListener, Sensor.TYPE_GRAVITY);
        }
    }

    private void register(final SensorEventListener listener, final int type) {
        if (listener != null && hasSensor(type)) {
            // SENSOR_DELAY_UI sets the update rate; a null listener or a missing sensor type is
            // skipped.
            sensorManager.registerListener(listener, sensorManager.getDefaultSensor(type), SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void pauseCapture() {
        // Clearing both flags stops onPreviewFrame from analysing frames and from requesting the
        // next one.
        isRunning.set(false);
        ready.set(false);
        if (sensorManager != null) {
            if (accelerometerListener != null) sensorManager.unregisterListener(accelerometerListener);
            if (orientationListener != null) sensorManager.unregisterListener(orientationListener);
        }
        // Stops any challenge recording that is still running when the capture pauses.
        if (getCamera() != null) {
            getCamera().stopMediaRecorder();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // soundPool is created only by setupCapture, so it may still be null here.
        if (soundPool != null) {
            soundPool.release();
        }
    }

    /**
     * Called once the camera runs with the parameters: the search for the face starts, frame by
     * frame.
     */
    public void restartCamera() {
        // getAndSet makes a second call return while the loop is already running, so only one
        // frame request chain exists.
        if (getCamera() == null || isRunning.getAndSet(true)) {
            return;
        }
        // Face search starts; process runs the countdown only in this state.
        updateState(SelfieCaptureState.SELFIE_SEARCHING_FACE);
        runOnUiThread(new MessageRunnable(this, searchingFaceText));
        requestFrame();
    }

    @Override
    public void onCameraReady(final CameraAction action) {
        action.execute(true);
    }

    public void applyPreviewLayout() {
        final Point display = getDisplaySize();
        // Worked case for a 1080x1920 portrait display: width is 756 and height is min(982.8,
        // 1152) = 982.8, which centres the oval at left 162, top 468.6, right 918 and bottom
        // 1451.4.
        final float width = display.x * 0.7f;
        // The 1.3 aspect is capped at 60% of the display height. On a 1920x1080 landscape display
        // this gives 648, not 1747.2.
        final float height = Math.min(width * 1.3f, display.y * 0.6f);
        ovalRect.set((display.x - width) / 2, (display.y - height) / 2, (display.x + width) / 2, (display.y + height) / 2);
    }

    public void onPreviewLayoutChanged() {
        // The translucent layer uses the oval as its reference only when orientationopacity is on;
        // otherwise it gets null.
        translucentLayer.setReferenceRect(layerReferenceEnabled ? ovalRect : null);
        ovalView.drawOval(Color.WHITE, ovalRect, ovalParams);
    }

    /**
     * The oval in frame coordinates, where the frame is shown over the whole screen.
     */
    private Rectangle ovalInFrame(final Resolution frame) {
        final Point display = getDisplaySize();
        // Scales each axis separately. A 720x1280 frame on a 1080x1920 display gives 2/3 on both.
        final double scaleX = (double) frame.width / display.x;
        final double scaleY = (double) frame.height / display.y;
        // The first vector is the top-left corner and the second the size. With the example
        // numbers, the corner is (108, 312.4) and the size 504 by 655.2.
        return new Rectangle(new Vector2(ovalRect.left * scaleX, ovalRect.top * scaleY),
                new Vector2(ovalRect.width() * scaleX, ovalRect.height() * scaleY));
    }

    /**
     * One preview frame: the face is looked for in the oval and the capture moves on by what is
     * found. The next frame is asked for while the capture runs.
     */
    public void onPreviewFrame(final Picture frame) {
        final Camera camera = getCamera();
        // Frames arriving after the loop was stopped, or with no camera, are dropped without
        // requesting more.
        if (camera == null || !isRunning.get()) {
            return;
        }
        try {
            // Frames are analysed only once ready is set; empty frames are skipped but still
            // recycled.
            if (ready.get() && !frame.isEmpty()) {
                final Rectangle oval = ovalInFrame(frame.getResolution());
                // The oval is the reference object, so the result's proximity describes the face
                // relative to the oval, and mirroring follows the frame.
                final SequentialDetectionResult result = (SequentialDetectionResult) imageFaceAnalyzer.request(new Request.Builder()
                        .frame(frame.toFrame())
                        .viewport(Rectangle.from(frame.getResolution().toPoint()))
                        .referenceObject(oval)
                        .mirrored(frame.getMirrored())
                        .build());
                // Stored before process runs, so the timestamp, resolution and face box always
                // belong to the latest analysed frame.
                lastTimestamp.set(SystemClock.uptimeMillis());
                frameResolution = frame.getResolution();
                faceBox = result.getSpatialDetectionResult().getCandidate();
                process(result, frame);
            }
        } finally {
            // The frame kept as smileFrame is not recycled, so it stays usable after the picture
            // is taken.
            if (frame != smileFrame) {
                camera.recycle(frame);
            }
        }
        // No new frame is requested once a picture is being taken or has been taken, so
        // takePicture ends the loop. Every other state keeps it going.
        if (isRunning.get() && getCaptureState() != SelfieCaptureState.SELFIE_TAKING_PICTURE
                && getCaptureState() != SelfieCaptureState.SELFIE_PICTURE_TAKEN) {
            camera.requestFrame();
        }
    }

    private void process(final SequentialDetectionResult result, final Picture frame) {
        final SelfieCaptureState state = getCaptureState();
        // Both smile states go to checkSmile; the pre state only makes sure the first instruction
        // gets shown.
        if (state == SelfieCaptureState.SELFIE_PRE_SEARCHING_SMILE || state == SelfieCaptureState.SELFIE_SEARCHING_SMILE) {
            checkSmile(result, frame);
            return;
        }
        if (state == SelfieCaptureState.SELFIE_SEARCHING_FACE) {
            // Proximity feedback is posted for every searched frame, whether or not a face was
            // found.
            runOnUiThread(new ProximityFeedbackRunnable(this, result.getProximity()));
            if (result.getObjectDetected() && FACE_IN_OVAL.contains(result.getProximity())) {
                // The countdown starts at the first frame with the face in the oval, and the face
                // must stay there.
                if (countdownStartedAt == 0) {
                    countdownStartedAt = SystemClock.uptimeMillis();
                }
                // The step comes from elapsed time, not from the frame count. At 0 to 999 ms it is
                // 1, at 1000 ms it is 2, at 2500 ms it is 3, and from 3000 ms it is capped at 4.
                final int step = (int) Math.min(4, 1 + (SystemClock.uptimeMillis() - countdownStartedAt) / COUNTDOWN_STEP_MS);
                runOnUiThread(new CountdownRunnable(this, step));
                // Step 4 ends the countdown. onCountdownFinished moves the state away from
                // searching, so this runs once per search.
                if (step == 4) {
                    onCountdownFinished();
                }
            } else if (countdownStartedAt != 0) {
                // The face left the oval, so the timer resets and the countdown view is sent step
                // 4. The next in-oval frame starts again at step 1.
                countdownStartedAt = 0;
                runOnUiThread(new CountdownRunnable(this, 4));
            }
            return;
        }
        // Other states go through the ordinal table in SwitchMapHolder. Case 1 asks the current
        // action, case 2 checks it, and every other case ignores the frame.
        switch (SwitchMapHolder.captureStateCases[state.ordinal()]) {
            case 1:
                // The recording runs: the first action is asked.
                startAction(result.getFps());
                break;
            case 2:
                checkAction(result);
                break;
            default:
                break;
        }
    }

    private void onCountdownFinished() {
        // A challenge needs both live photo and a non-empty token. Live photo without a token goes
        // to the smile check if smiles are enabled; otherwise the picture is taken at once.
        if (livePhoto && !token.isEmpty()) {
            // An undecodable token leaves the state at SELFIE_CHALLENGE_ERROR with an error text.
            // Frames are still requested, but the search branch no longer runs.
            if (!decodeChallenge()) {
                updateState(SelfieCaptureState.SELFIE_CHALLENGE_ERROR);
                runOnUiThread(new SetTextRunnable(this, getString(R.string.vd_photo_error_cant_decode_token)));
                return;
            }
            updateState(SelfieCaptureState.SELFIE_CHALLENGE_STARTING);
            // Each challenge writes to the same file name in the cache directory.
            videoFile = new File(requireContext().getCacheDir(), "selfie_challenge.mp4");
            // The recorder is started with the camera. The actions are asked only on later frames,
            // once process sees the recording state.
            getCamera().initializeMediaRecorder(videoFile);
        } else if (livePhoto && smileEnabled) {
            startSmileCheck();
        } else {
            takePicture();
        }
    }

    public void takePicture() {
        // Moving into SELFIE_TAKING_PICTURE makes onPreviewFrame stop requesting frames.
        updateState(SelfieCaptureState.SELFIE_TAKING_PICTURE);
        capturing = true;
        // The result arrives through the camera listener from getCameraListener, not as a return
        // value.
        getCamera().takePicture();
    }

    // Smile check.

    /**
     * Live photo without a challenge: the smile is asked once the face is in the oval.
     */
    private void startSmileCheck() {
        // The pre state makes the first checkSmile call show the smile request even if the request
        // does not change.
        updateState(SelfieCaptureState.SELFIE_PRE_SEARCHING_SMILE);
        // Measured from here, not from the start of the countdown.
        smileCheckStartedAt = SystemClock.uptimeMillis();
        setRequest(SmileRequest.SELFIE_SMILING_REQUEST);
        // The countdown views are hidden on the UI thread, since this runs on the frame path.
        runOnUiThread(() -> {
            for (final View countdown : new View[]{countdownText, countdownTextStart, countdownTextEnd}) {
                countdown.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * One frame of the smile check: a smile moves the request on to a serious face, and the frame
     * showing that serious face passes the check; part of either asks for more. With the timeout
     * on, the oval turns the warning colour past the warning time, and past the timeout the check
     * fails.
     */
    private void checkSmile(final SequentialDetectionResult result, final Picture frame) {
        // Example with a timeout of 10 and a warning time of 5: from 5000 ms the oval is redrawn
        // in the warning colour on every frame, and at 10000 ms the check fails.
        final long elapsed = SystemClock.uptimeMillis() - smileCheckStartedAt;
        // The timeout is checked before the face, so it fires even when no face is found.
        if (smileTimeout && elapsed >= smileTimeoutSeconds * 1000L) {
            failSmileCheck();
            return;
        }
        if (smileTimeout && elapsed >= smileWarningSeconds * 1000L) {
            runOnUiThread(() -> ovalView.drawOval(ovalWarningColor, ovalRect, ovalParams));
        }
        final Float smiling = result.getSmilingProbability();
        // Frames with no smiling probability, or with the face outside the oval, change nothing,
        // though the timeout above still runs.
        if (smiling == null || !FACE_IN_OVAL.contains(result.getProximity())) {
            return;
        }
        final SmileRequest request = getSmileRequest();
        final SmileRequest next;
        // While a smile is asked, 0.8 moves on to the serious request, 0.5 asks for more smile,
        // and 0.1 keeps asking for a smile.
        if (request == SmileRequest.SELFIE_SMILING_REQUEST || request == SmileRequest.SELFIE_SMILE_MORE) {
            next = smiling >= SMILING ? SmileRequest.SELFIE_SERIOUS_REQUEST
                    : smiling >= SERIOUS ? SmileRequest.SELFIE_SMILE_MORE : SmileRequest.SELFIE_SMILING_REQUEST;
        } else if (smiling < SERIOUS) {
            // While a serious face is asked, a probability below 0.3, for example 0.2, passes.
            // That frame is kept and the picture is taken.
            smileFrame = frame;
            takePicture();
            return;
        } else {
            // Otherwise 0.5 asks for a more serious face, and 0.9 keeps the serious request.
            next = smiling < SMILING ? SmileRequest.SELFIE_SERIOUS_MORE : SmileRequest.SELFIE_SERIOUS_REQUEST;
        }
        // The message is posted only when the request changes, or on the first check after
        // startSmileCheck, so unchanged frames post nothing.
        if (next != request || getCaptureState() == SelfieCaptureState.SELFIE_PRE_SEARCHING_SMILE) {
            updateState(SelfieCaptureState.SELFIE_SEARCHING_SMILE);
            setRequest(next);
            // the texts in SmileRequest's order
            final String text = new String[]{smileRequestText, seriousRequestText, smileMoreText, seriousMoreText}[next.ordinal()];
            // The icon is made visible before the message runnable runs, both on the UI thread.
            runOnUiThread(() -> {
                feedbackIcon.setVisibility(View.VISIBLE);
                new MessageRunnable(this, text).run();
            });
        }
    }

    /**
     * The smile check timed out: the user is told, and the button starts the capture again.
     */
    private void failSmileCheck() {
        // Leaving the smile states and clearing isRunning stops both checkSmile and the frame
        // loop.
        updateState(SelfieCaptureState.SELFIE_FINISHED);
        isRunning.set(false);
        // The dialog cannot be cancelled, so its button is the only way on. It starts the selfie
        // fragment again through the activity.
        runOnUiThread(() -> new AlertDialog.Builder(getActivity()).setMessage(R.string.vd_photo_smile_timeout_message)
                .setCancelable(false)
                .setPositiveButton(positiveButtonText, (dialog, which) ->
                        requireActivity().runOnUiThread(new SelfieFragmentStarter((SelfieCaptureActivity) requireActivity())))
                .show());
    }

    // Challenge.

    /**
     * The actions of the challenge token: a JWS whose payload is {"actions": [...]}, each action
     * with name, class, parameters and optionally timeoutSeconds. The signature is not checked here.
     */
    private boolean decodeChallenge() {
        // Clearing first means a failed decode leaves no actions from an earlier token.
        actions.clear();
        actionIndex = 0;
        try {
            // A JWS has three dot-separated parts and the payload is the second, in URL-safe
            // Base64 without padding. A token with no dot makes index 1 throw, which is caught
            // below as a failure.
            final String payload = new String(Base64.decode(token.split("\\.")[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), "UTF-8");
            // A payload that is not an object with an "actions" array makes a Gson call throw a
            // RuntimeException, which is caught below.
            final JsonArray list = JsonParser.parseString(payload).getAsJsonObject().getAsJsonArray("actions");
            for (final JsonElement element : list) {
                final JsonObject json = element.getAsJsonObject();
                // A missing name, class, parameters or direction makes get return null and the
                // call throw. The whole decode then fails, not just that action.
                final Action action = new Action(json.get("name").getAsString(), json.get("class").getAsString(),
                        new Parameters(json.getAsJsonObject("parameters").get("direction").getAsString()));
                // A token action without timeoutSeconds gets 10 seconds.
                action.setTimeoutSeconds(json.has("timeoutSeconds") ? json.get("timeoutSeconds").getAsInt() : DEFAULT_ACTION_TIMEOUT_SECONDS);
                // One invalid action rejects the whole challenge.
                if (!action.isValid()) {
                    return false;
                }
                actions.add(action);
            }
            // A token whose list is empty also fails, so a challenge always has at least one
            // action.
            return !actions.isEmpty();
        } catch (final RuntimeException | java.io.UnsupportedEncodingException e) {
            // Every decode failure is logged and reported as false; onCountdownFinished then shows
            // the token error.
            Log.e(TAG, e);
            return false;
        }
    }

    /**
     * The video runs: the actions are asked from the next frame on.
     */
    public void onRecordingStarted() {
        VDLogger.log(Logger.Tag.FACE_CAPTURED, "Recording started");
    }

    private void startAction(final double fps) {
        // actionIndex is always below actions.size() here, since checkAction finishes the
        // challenge before it would pass the last one.
        final Action action = actions.get(actionIndex);
        // Parameters are reset so a repeated or next action starts from a clean state.
        action.resetParameters();
        // The camera rate is rounded before use, so 29.7 fps becomes 30.
        action.setValidationActionThresholdFromCameraFPS((int) Math.round(fps));
        // After this the next frames go to checkAction through the state table.
        updateState(SelfieCaptureState.SELFIE_CHALLENGE_ACTION);
        showHelp(action);
        // Shows the step as a number of the total: the first of three actions formats 1 and 3.
        // Locale.ROOT keeps the digits the same on every device locale.
        runOnUiThread(new SetTextRunnable(this, String.format(Locale.ROOT, getString(R.string.vd_photo_ngas_step_number), actionIndex + 1, actions.size())));
    }

    private void showHelp(final Action action) {
        // The help animation and the help text are both posted to the UI thread.
        runOnUiThread(new GifLoadTask(this, action.getHelpAnimation()));
        runOnUiThread(new MessageRunnable(this, action.getHelpText(getContext(), getConfiguration())));
    }

    private void checkAction(final SequentialDetectionResult result) {
        final Action action = actions.get(actionIndex);
        // Only the head's Euler angles about X and Y are passed on to the action check.
        final Face face = new Face(result.getHeadEulerAngleX(), result.getHeadEulerAngleY());
        // The action check also drives the four arrow views. Its status is mapped through
        // SwitchMapHolder: case 1 accomplished, cases 2 and 3 failed, case 4 shows the help again.
        switch (SwitchMapHolder.accomplishStatusCases[
                action.checkFaceAction(this, face, arrowLeft, arrowRight, arrowTop, arrowBottom).ordinal()]) {
            case 1:
                // Plays the sound loaded in setupCapture once, at full volume on both channels, at
                // normal rate.
                soundPool.play(1, 1f, 1f, 1, 0, 1f);
                // Moves to the next action. With 3 actions, index 3 after the third success
                // finishes the challenge instead.
                if (++actionIndex < actions.size()) {
                    updateState(SelfieCaptureState.SELFIE_CHALLENGE_PRE_ACTION);
                } else {
                    finishChallenge();
                }
                break;
            // Both failure outcomes end the challenge the same way.
            case 2:
            case 3:
                failChallenge();
                break;
            // Shows the current action's help again without moving on.
            case 4:
                showHelp(action);
                break;
            default:
                break;
        }
    }

    /**
     * All actions done: the video ends, and the picture is taken with the challenge as it ran.
     */
    private void finishChallenge() {
        // The recording stops before the report is built.
        getCamera().stopMediaRecorder();
        final JsonArray ran = new JsonArray();
        for (final Action action : actions) {
            final JsonObject json = new JsonObject();
            json.addProperty("name", action.getName());
            json.addProperty("class", action.getType());
            final JsonObject parameters = new JsonObject();
            parameters.addProperty("direction", action.getParameters().getDirection());
            json.add("parameters", parameters);
            // Times are made relative to the recording start and floored at 0. An action starting
            // at 5200 with the recording started at 5000 gives 200, and one starting before the
            // recording gives 0.
            json.addProperty("start", Math.max(0, action.getWebVTTStartTime() - recordingStartTime));
            json.addProperty("end", Math.max(0, action.getWebVTTEndTime() - recordingStartTime));
            ran.add(json);
        }
        // Both the video path and the list of the actions as they ran go to the view model.
        viewModel.setChallengeVideoPath(videoFile.getAbsolutePath());
        // Stored as the challenge token: the compact JSON array of the actions that ran, with
        // their times.
        viewModel.setChallengeToken(ran.toString());
        // The arrows and the help animation are hidden on the UI thread before the picture.
        runOnUiThread(() -> {
            for (final ImageView arrow : new ImageView[]{arrowLeft, arrowRight, arrowTop, arrowBottom}) {
                arrow.setVisibility(View.GONE);
            }
            animationView.setVisibility(View.GONE);
        });
        // The picture then ends the frame loop, as in every other capture path.
        takePicture();
    }

    /**
     * An action timed out or the head moved the wrong way: the video is dropped, the app is told,
     * and the user is shown how to do it; the button starts the capture again.
     */
    private void failChallenge() {
        // This state, together with clearing isRunning, stops both the action checks and the frame
        // loop.
        updateState(SelfieCaptureState.SELFIE_CHALLENGE_ERROR);
        isRunning.set(false);
        // The recording is stopped before its file is deleted.
        getCamera().stopMediaRecorder();
        // The video of a failed run is deleted, so a restart records a new one.
        if (videoFile != null) {
            videoFile.delete();
        }
        // Broadcasts the repeated-challenge action, one of those the activity registers its
        // receiver for.
        broadcastIntent(new Intent("com.talbetro.selfieCapture.selfieFragment.challengeRepeated"));
        runOnUiThread(() -> {
            final View content = LayoutInflater.from(getActivity()).inflate(R.layout.alert_alive_selfie_error, null);
            ((TextView) content.findViewById(R.id.alert_error_title)).setText(challengeErrorTitle);
            ((TextView) content.findViewById(R.id.alert_error_description)).setText(challengeErrorDescription);
            ((TextView) content.findViewById(R.id.alert_error_step1)).setText(challengeErrorSteps[0]);
            ((TextView) content.findViewById(R.id.alert_error_step2)).setText(challengeErrorSteps[1]);
            ((TextView) content.findViewById(R.id.alert_error_step3)).setText(challengeErrorSteps[2]);
            final TextView button = content.findViewById(R.id.alert_error_button);
            button.setText(challengeErrorButtonText);
            // The dialog cannot be cancelled, so the inflated button is the only way out.
            final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(content).setCancelable(false).create();
            // The button both dismisses the dialog and starts the selfie fragment again.
            button.setOnClickListener(v -> {
                dialog.dismiss();
                requireActivity().runOnUiThread(new SelfieFragmentStarter((SelfieCaptureActivity) requireActivity()));
            });
            dialog.show();
        });
    }

    // End.

    /**
     * Ends the capture without a result; the task runs once the activity has been told.
     */
    public void closeCapture(final Runnable after) {
        // Stops the frame loop before the activity is told.
        isRunning.set(false);
        // The extra is false, marking an end without a picture.
        final Intent intent = new Intent("com.talbetro.selfieCapture.selfieFragment.finished");
        intent.putExtra("com.talbetro.selfieCapture.selfieFragment.finished", false);
        broadcastIntent(intent);
        // The optional task is posted to the UI thread after the broadcast has been sent.
        if (after != null) {
            runOnUiThread(after);
        }
    }
}
