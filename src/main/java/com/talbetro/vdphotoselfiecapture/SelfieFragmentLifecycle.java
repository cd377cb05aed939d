package com.talbetro.vdphotoselfiecapture;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenratro.detect.obj.face.DefaultFaceDetectorFactory;
import com.zenratro.di.CommonLibraryDepInjector;
import com.zenratro.fragment.DasFragment;
import com.zenratro.fragment.FragmentLifecycleAdapter;
import com.zenratro.logger.Logger;
import com.zenratro.logger.VDLogger;
import com.zenratro.resource.database.IBlockingResourcesDatabase;

import lombok.val;

/**
 * Lifecycle hooks for the selfie capture fragment. They own the creation and release of its face
 * analyzers, sensors and camera thread.
 */
public final class SelfieFragmentLifecycle extends FragmentLifecycleAdapter {

    // Fields.

    public final SelfieCaptureFragment selfieFragment;

    // Constructor.

    /**
     * Initializes this class.
     *
     * @param selfieFragment the selfie capture fragment associated.
     */
    public SelfieFragmentLifecycle(@NonNull final SelfieCaptureFragment selfieFragment) {
        this.selfieFragment = selfieFragment;
    }

    // Public methods.

    /**
     * Called when the fragment has been created and before it is processed.<br>
     * <br>
     * This method has been overridden to initialize the object detectors.
     *
     * @param fragment the fragment that has been created.
     * @param savedInstanceState the saved bundle instance.
     */
    @Override
    public void onBeforeCreated(@NonNull final DasFragment fragment, @Nullable final Bundle savedInstanceState) {
        // Runs before onCreated, so the analyzer is initialized before setupCapture uses it.
        val context = selfieFragment.getContext();
        final IBlockingResourcesDatabase blockingResourcesDatabase;

        // The resources database is created lazily and shared by the fragment.
        synchronized (selfieFragment) {
            // Locking the fragment makes concurrent callers share one resources database instead
            // of creating two.
            if (selfieFragment.blockingResourcesDatabase == null) {
                selfieFragment.blockingResourcesDatabase = CommonLibraryDepInjector.getBlockingResourcesDatabase();
            }
            blockingResourcesDatabase = selfieFragment.blockingResourcesDatabase;
        }

        // Order matters: the factory needs the database, and the analyzer needs the factory.
        selfieFragment.faceDetectorFactory = new DefaultFaceDetectorFactory(context, blockingResourcesDatabase);
        selfieFragment.imageFaceAnalyzer = selfieFragment.faceDetectorFactory.createImageFaceAnalyzer(context);
        selfieFragment.imageFaceAnalyzer.initialize();
    }

    /**
     * Called when the fragment has been created.<br>
     * <br>
     * This method has been overridden to setup the camera.
     *
     * @param fragment the fragment that has been created.
     * @param savedInstanceState the saved bundle instance.
     */
    @Override
    public void onCreated(@NonNull final DasFragment fragment, @Nullable final Bundle savedInstanceState) {
        selfieFragment.setupCapture();
    }

    /**
     * Called when the fragment has been destroyed.<br>
     * <br>
     * This method has been overridden to destroy the object detectors and remove references to
     * prevent leaking.
     *
     * @param fragment the fragment that has been destroyed.
     */
    @Override
    public void onDestroyed(@NonNull final DasFragment fragment) {
        // The null checks make a second destroy harmless. Each analyzer is finished before its
        // reference is dropped.
        if (selfieFragment.videoFaceAnalyzer != null) {
            selfieFragment.videoFaceAnalyzer.finish();
            selfieFragment.videoFaceAnalyzer = null;
        }

        if (selfieFragment.imageFaceAnalyzer != null) {
            selfieFragment.imageFaceAnalyzer.finish();
            selfieFragment.imageFaceAnalyzer = null;
        }

        selfieFragment.sensorManager = null;
        selfieFragment.sensorListener = null;
    }

    /**
     * Called when the fragment has been paused.<br>
     * <br>
     * This method has been overridden to stop the camera.
     *
     * @param fragment the fragment that has been paused.
     */
    @Override
    public void onPaused(@NonNull final DasFragment fragment) {
        selfieFragment.pauseCapture();
    }

    /**
     * Called when the fragment has been resumed.<br>
     * <br>
     * This method has been overridden to initialize the sensors (if any) and the ready flag.
     *
     * @param fragment the fragment that has been resumed.
     */
    @Override
    public void onResumed(@NonNull final DasFragment fragment ) {
        // Each resume restarts from a clean state: not capturing, with the timestamp reset to 0.
        selfieFragment.capturing = false;
        selfieFragment.lastTimestamp.set(0L);

        selfieFragment.setRollThreshold(0.0);
        selfieFragment.setMinPosition(-100.0);
        selfieFragment.setMaxPosition(100.0);
        selfieFragment.setRequest(SmileRequest.SELFIE_SMILING_REQUEST);

        selfieFragment.setPitchThreshold(0.0);

        final Activity activity = selfieFragment.getActivity();

        // The camera thread is created only while the field is null, so repeated resumes reuse one
        // thread.
        if (selfieFragment.cameraBackgroundThread == null) {
            selfieFragment.cameraBackgroundThread = new HandlerThread("CameraBackground");
            selfieFragment.cameraBackgroundThread.start();
            selfieFragment.cameraBackgroundHandler = new Handler(selfieFragment.cameraBackgroundThread.getLooper());
        }

        VDLogger.log(Logger.Tag.ON_RESUME, "On resume called in: %s", SelfieCaptureFragment.TAG);
        // The fragment must be attached here, since a null activity makes this line throw.
        selfieFragment.sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        final boolean hasAccelerometer = selfieFragment.hasSensor(Sensor.TYPE_ACCELEROMETER);
        final boolean hasMagnetometer = selfieFragment.hasSensor(Sensor.TYPE_MAGNETIC_FIELD);
        final boolean hasRequestedGravitySensor = ! hasAccelerometer && selfieFragment.hasSensor(Sensor.TYPE_GRAVITY);
        // Check availability of accelerometer and magnetometer.
        selfieFragment.sensorsAvailable = true;
        // Sensors count as available with a magnetometer plus either an accelerometer or a gravity
        // sensor. Accelerometer and magnetometer gives true, gravity and magnetometer gives true,
        // and no magnetometer gives false.
        if (! hasMagnetometer || ! hasAccelerometer && ! hasRequestedGravitySensor) {
            selfieFragment.sensorsAvailable = false;
        }
        // These ANDs can only turn flags off. Once motionEnabled or smileEnabled is false, later
        // resumes keep it false.
        selfieFragment.sensorsAvailable = selfieFragment.sensorsEnabled && selfieFragment.sensorsAvailable;
        selfieFragment.motionEnabled = selfieFragment.motionSupported && selfieFragment.motionEnabled;
        selfieFragment.smileEnabled = selfieFragment.smileSupported && selfieFragment.smileEnabled;

        if (selfieFragment.useSensorListeners) {
            selfieFragment.orientationListener = new OrientationListener(selfieFragment);
            selfieFragment.accelerometerListener = new AccelerometerListener(selfieFragment);
        }

        // Set last so that ready only reports true after everything above is set up.
        selfieFragment.ready.set(true);
    }

}
