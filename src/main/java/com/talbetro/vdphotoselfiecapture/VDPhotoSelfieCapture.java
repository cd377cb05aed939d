package com.talbetro.vdphotoselfiecapture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talbetro.vdphotoselfiecapture.activities.LandscapeSelfieActivity;
import com.talbetro.vdphotoselfiecapture.activities.PortraitSelfieActivity;
import com.talbetro.vdphotoselfiecapture.activities.SelfieTutorialActivity;
import com.talbetro.vdphotoselfiecapture.config.VDPhotoSelfieConfiguration;
import com.zenratro.activity.DasActivity;
import com.zenratro.config.Configuration;
import com.zenratro.config.PropertyNameNotFoundException;
import com.zenratro.di.CommonLibraryDepInjector;
import com.zenratro.lifecycle.ZenratroPackageBroadcastHelper;
import com.zenratro.log.Log;
import com.zenratro.logger.Logger;
import com.zenratro.logger.VDLogger;
import com.zenratro.logger.VDLoggerException;
import com.zenratro.logger.android.AndroidLoggerFactory;
import com.zenratro.util.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The <code>VDPhotoSelfieCapture</code> class.
 * <p>
 * This class launches the library. It only has static methods.
 */
public final class VDPhotoSelfieCapture {
    private static final String LOG_TAG = VDPhotoSelfieCapture.class.getSimpleName();
    /**
     * Guards the whole library as one session. start sets it and finishSdk clears it, each with
     * getAndSet, so only one caller wins each transition.
     */
    private static final AtomicBoolean started = new AtomicBoolean(false);

    /**
     * The notification that cancels the library.
     */
    public final static String FORCE_STOP = "com.talbetro.selfieCapture.forceStop";
    public final static String LOG_TAG_FINISH_SDK = "Successfully: %s";
    public final static String LOG_TAG_FALSE = "False";
    public final static String LOG_TAG_TRUE = "True";
    public final static String LOG_TAG_STOP_SDK = "Stopping SDK";
    public final static String LOG_TAG_REPEAT = "repeat";
    public final static String LOG_TAG_ON_BACK_PRESSED = "ON_BACK_PRESSED";

    /**
     * Static and package-visible. start sets it, and it is cleared only after
     * VDPhotoSelfieFinished has been delivered.
     */
    static IVDPhotoSelfieCapture mDelegate;
    private static BroadcastReceiver receiver = null;

    /**
     * start resets this to null, so a challenge set with updateChallenge before start does not
     * survive into the session.
     */
    private static String nextToken;

    private static final String EXCEPTION_DELEGATE_NOT_NULL = "Delegate must not be null";
    private static final String EXCEPTION_CONTEXT_NOT_NULL = "Context must not be null";

    /**
     * Launches the library.
     *
     * @param aDelegate any object that implements <code>IVDPhotoSelfieCapture</code> interface. If it is null an exception is raised with "Delegate must not be null" message.
     * @param aContext  current context. If it is null an exception is raised with "Context must not be null" message.
     */
    public static void start(final IVDPhotoSelfieCapture aDelegate, final Context aContext) {
        start(aDelegate, aContext, null);
    }

    /**
     * Launches the library.
     *
     * @param aDelegate      any object that implements <code>IVDPhotoSelfieCapture</code> interface. If it is null an exception is raised with "Delegate must not be null" message.
     * @param aContext       current context. If it is null an exception is raised with "Context must not be null" message.
     * @param aConfiguration a Map with the configuration of the library. If it is null, the app will have a default configuration.
     */
    public static void start(final IVDPhotoSelfieCapture aDelegate, final Context aContext, final Map<String, String> aConfiguration) {
        // The null checks run before the started flag, so a bad argument throws without marking
        // the library as started.
        if (aDelegate == null) {
            throw new NullPointerException(EXCEPTION_DELEGATE_NOT_NULL);
        }
        if (aContext == null) {
            throw new NullPointerException(EXCEPTION_CONTEXT_NOT_NULL);
        }
        // A second start while a session is running is silently ignored, and the first delegate
        // and configuration stay in effect.
        if (started.getAndSet(true)) {
            return;
        }

        // Everything below gets the application context rather than the caller's context.
        final Context context = aContext.getApplicationContext();
        mDelegate = aDelegate;
        nextToken = null;

        // Built from the app resources. With no map this is the whole configuration, and only an
        // error is logged.
        final Configuration configuration = new VDPhotoSelfieConfiguration(context.getResources());

        if (aConfiguration != null) {
            configuration.load(aConfiguration);
        } else {
            Log.e(LOG_TAG, "No configuration");
        }

        // The logger session and dependency injector are set up before the receiver is registered
        // and before any activity is launched.
        startLogger(context, configuration);
        CommonLibraryDepInjector.init(context);

        registerAndProcessBroadcasts(configuration);
        registerReceivers(context);

        // If "showtutorial" is missing, the error is only logged and no activity starts. started
        // stays true, so a later start is ignored until stop or finishSdk runs.
        try {
            if (configuration.getBoolean("showtutorial")) {
                startPhotoSelfieCaptureTutorialActivity(context, configuration);
            } else {
                startPhotoSelfieCaptureActivity(context, configuration);
            }
        } catch (final PropertyNameNotFoundException pnnfe) {
            Log.e(LOG_TAG, pnnfe);
        }
    }

    private VDPhotoSelfieCapture() {
    }

    private static void cleanPrivateVariables() {
        if (mDelegate != null) {
            mDelegate = null;
        }

        if (receiver != null) {
            receiver = null;
        }
    }

    /**
     * Obtains a list of the configuration keys that this library works.
     *
     * @param aContext current context.
     * @return a list with the configuration keys.
     */
    public static ArrayList<String> getConfigurationKeys(final Context aContext) {
        return new VDPhotoSelfieConfiguration(aContext.getResources()).getKeys();
    }

    /**
     * Get challenge for the next call.
     *
     * @return a string with challenge of the next call.
     */
    public static String getNextChallenge() {
        return nextToken;
    }

    /**
     * Obtains the version of the library.
     *
     * @return a string with the version of the library.
     */
    public static String getVersion() {
        return "3.16.0";
    }

    /**
     * Indicate if the library is started or not.
     *
     * @return true if the library is started.
     */
    public static boolean isStarted() {
        return started.get();
    }

    /**
     * Update challenge.
     *
     * @param token a string with the new challenge.
     */
    public static void updateChallenge(final String token) {
        nextToken = token;
    }

    /**
     * Only the call that flips started from true runs the teardown, so stop and a normal finish
     * together still deliver VDPhotoSelfieFinished once. Receivers are unregistered before the
     * delegate is told.
     */
    static void finishSdk(final Context aContext, final boolean result) {
        if (started.getAndSet(false)) {
            unregisterReceivers(aContext);
            VDLogger.log(Logger.Tag.FINISH_SDK, LOG_TAG_FINISH_SDK, result ? LOG_TAG_TRUE : LOG_TAG_FALSE);
            VDLogger.endSession(result);
            mDelegate.VDPhotoSelfieFinished(result);
            cleanPrivateVariables();
        }
    }

    /**
     * A missing file gives no callback. Otherwise the whole video is read into memory and passed
     * to the stream form and then the array form, with the same token. The file is deleted in
     * finally in every case, including a read failure.
     */
    static void processChallengeAndDelegate(final String videoPath, final String token) {
        final File file = new File(videoPath);
        try {
            if (file.exists()) {
                final byte[] video = Util.fileToByteArray(file);
                final ByteArrayInputStream stream = new ByteArrayInputStream(video);
                //noinspection deprecation
                mDelegate.VDPhotoSelfieAndChallengeVideoCaptured(stream, token);
                mDelegate.VDPhotoSelfieAndChallengeVideoCaptured(video, token);
            }
        } catch (final IOException e) {
            Log.e(LOG_TAG, e);
        } finally {
            Util.deleteRecursive(file);
        }
    }

    /**
     * Both files must exist or neither image is delivered. liveness picks the WithLiveDetection
     * pair, and each pair is called in stream form and then array form from the same bytes. Both
     * files are deleted in finally either way.
     */
    static void processImagesAndDelegate(final String selfieImagePath, final String faceImagePath, final boolean liveness) {
        final File selfieImageFile = new File(selfieImagePath);
        final File faceImageFile = new File(faceImagePath);

        try {
            if (selfieImageFile.exists() && faceImageFile.exists()) {
                final byte[] selfieImage = Util.fileToByteArray(selfieImageFile);
                final byte[] faceImage = Util.fileToByteArray(faceImageFile);
                final ByteArrayInputStream selfieImageStream = new ByteArrayInputStream(selfieImage);
                final ByteArrayInputStream faceImageStream = new ByteArrayInputStream(faceImage);
                if (liveness) {
                    //noinspection deprecation
                    mDelegate.VDPhotoSelfieAndFaceCapturedWithLiveDetection(selfieImageStream, faceImageStream);
                    mDelegate.VDPhotoSelfieAndFaceCapturedWithLiveDetection(selfieImage, faceImage);
                } else {
                    //noinspection deprecation
                    mDelegate.VDPhotoSelfieAndFaceCaptured(selfieImageStream, faceImageStream);
                    mDelegate.VDPhotoSelfieAndFaceCaptured(selfieImage, faceImage);
                }
            }
        } catch (final IOException e) {
            Log.e(LOG_TAG, e);
        } finally {
            Util.deleteRecursive(selfieImageFile);
            Util.deleteRecursive(faceImageFile);
        }
    }

    /**
     * This only creates the receiver around the configuration. registerReceivers does the
     * registration.
     */
    private static void registerAndProcessBroadcasts(final Configuration configuration) {
        receiver = new ConfigurationBroadcastReceiver(configuration);
    }

    private static void registerReceivers(final Context aContext) {
        // These are the only actions the receiver gets. Senders must use these exact strings,
        // FORCE_STOP included.
        ZenratroPackageBroadcastHelper.INSTANCE.register(aContext, receiver, Arrays.asList(
                FORCE_STOP,
                "com.zenratro.selfieCapture.selfieTutorialActivity.tutorialFinished",
                "com.talbetro.selfieCapture.selfieActivity.repeated",
                "com.talbetro.selfieCapture.selfieActivity.frameCaptured",
                "com.talbetro.selfieCapture.selfieActivity.photoCaptured",
                "com.talbetro.selfieCapture.selfieActivity.challengeRepeated",
                "com.talbetro.selfieCapture.selfieActivity.challengeCaptured",
                "com.talbetro.selfieCapture.selfieActivity.finished"
        ));
    }

    /**
     * The Android logger is always added. A custom factory is added only for a non-empty
     * "loggerfactoryclass". Any failure here is logged, and start carries on.
     */
    private static void startLogger(final Context aContext, final Configuration aConfiguration) {
        try {
            VDLogger.addLogger(AndroidLoggerFactory.class);

            final String loggerFactoryClass = aConfiguration.getString("loggerfactoryclass");
            if (loggerFactoryClass != null && !loggerFactoryClass.isEmpty()) {
                VDLogger.addLogger(loggerFactoryClass);
            }
            VDLogger.startSession(aContext);

        } catch (PropertyNameNotFoundException | VDLoggerException e) {
            Log.e(LOG_TAG, e);
        }
    }

    /**
     * "portrait" is matched ignoring case, and any other value opens the landscape activity.
     */
    static void startPhotoSelfieCaptureActivity(final Context aContext, final Configuration aConfiguration) {
        Class<?> photoSelfieCaptureType = null;

        try {
            if (aConfiguration.getString("screenorientation").equalsIgnoreCase("portrait")) {
                photoSelfieCaptureType = PortraitSelfieActivity.class;
            } else {
                photoSelfieCaptureType = LandscapeSelfieActivity.class;
            }
        } catch (final PropertyNameNotFoundException pnnfe) {
            Log.e(LOG_TAG, pnnfe);
        }

        // Start
        DasActivity.startActivity(aContext, photoSelfieCaptureType, aConfiguration);
    }

    private static void startPhotoSelfieCaptureTutorialActivity(final Context aContext, final Configuration aConfiguration) {
        // Start
        DasActivity.startActivity(aContext, SelfieTutorialActivity.class, aConfiguration);
    }

    /**
     * Stop the library.
     * <p>
     * It can be launched again using <code>start()</code>
     *
     * @param aContext current context.
     */
    public static void stop(final Context aContext) {
        // Does nothing when not started. FORCE_STOP is sent while the receiver is still
        // registered, and then finishSdk reports false.
        if (aContext == null) {
            throw new NullPointerException(EXCEPTION_CONTEXT_NOT_NULL);
        }

        if (isStarted()) {
            ZenratroPackageBroadcastHelper.INSTANCE.send(aContext, new Intent(VDPhotoSelfieCapture.FORCE_STOP));
            VDLogger.log(Logger.Tag.STOP_SDK, LOG_TAG_STOP_SDK);
            finishSdk(aContext, false);
        }
    }

    /**
     * The null check makes a second call a no-op.
     */
    private static void unregisterReceivers(Context aContext) {
        if (receiver != null) {
            ZenratroPackageBroadcastHelper.INSTANCE.unregister(aContext, receiver);
            receiver = null;
        }
    }

    public interface IVDPhotoSelfieCapture {
        /**
         * The notification that returns the selfie image and the document photo. This method is called if the face of the document is detected and show to the user.
         *
         * @deprecated This method is deprecated, use <code>VDPhotoSelfieCapture.IVDPhotoSelfieCapture#VDPhotoSelfieAndFaceCaptured(byte[], byte[])</code> instead
         * @param aSelfieImage       selfie image as <code>ByteArrayInputStream</code>
         * @param aDocumentFaceImage document face image as <code>ByteArrayInputStream</code>
         */
        @Deprecated
        void VDPhotoSelfieAndFaceCaptured(ByteArrayInputStream aSelfieImage, ByteArrayInputStream aDocumentFaceImage);

        /**
         * The notification that returns the selfie image and the document photo. This method is called if the face of the document is detected and show to the user.
         *
         * @param aSelfieImage       selfie image as <code>byte[]</code>
         * @param aDocumentFaceImage document face image as <code>byte[]</code>
         */
        void VDPhotoSelfieAndFaceCaptured(byte[] aSelfieImage, byte[] aDocumentFaceImage);

        /**
         * The notification that returns the selfie image and the document photo. This method is called when the face of the document is detected and show to the user and perform liveness detection.
         *
         * @deprecated This method is deprecated, use <code>VDPhotoSelfieCapture.IVDPhotoSelfieCapture#VDPhotoSelfieAndFaceCapturedWithLiveDetection(byte[], byte[])</code> instead
         * @param aSelfieImage       selfie image as <code>ByteArrayInputStream</code>
         * @param aDocumentFaceImage document face image as <code>ByteArrayInputStream</code>
         */
        @Deprecated
        void VDPhotoSelfieAndFaceCapturedWithLiveDetection(ByteArrayInputStream aSelfieImage, ByteArrayInputStream aDocumentFaceImage);

        /**
         * The notification that returns the selfie image and the document photo. This method is called when the face of the document is detected and show to the user and perform liveness detection.
         *
         * @param aSelfieImage       selfie image as <code>byte[]</code>
         * @param aDocumentFaceImage document face image as <code>byte[]</code>
         */
        void VDPhotoSelfieAndFaceCapturedWithLiveDetection(byte[] aSelfieImage, byte[] aDocumentFaceImage);

        /**
         * The notification that returns the challenge video. This method is called when the user has followed the indications of the challenge.
         * @deprecated This method is deprecated, use <code>VDPhotoSelfieCapture.IVDPhotoSelfieCapture#VDPhotoSelfieAndChallengeVideoCaptured(byte[], String)</code> instead
         *
         * @param aSelfieImage challenge video as <code>ByteArrayInputStream</code>
         * @param aChallenge   challenge that is shown
         */
        @Deprecated
        void VDPhotoSelfieAndChallengeVideoCaptured(ByteArrayInputStream aSelfieImage, String aChallenge);

        /**
         * The notification that returns the challenge video. This method is called when the user has followed the indications of the challenge.
         *
         * @param video     challenge video as <code>byte[]</code>
         * @param challenge challenge that is shown
         */
        void VDPhotoSelfieAndChallengeVideoCaptured(byte[] video, String challenge);

        /**
         * The notification that the challenge has finished with an error.
         */
        void VDPhotoSelfieChallengeFinishedWithError();

        /**
         * The notification that finishes the library.
         *
         * @param aResult if the user has completed the library.
         */
        void VDPhotoSelfieFinished(boolean aResult);
    }
}
