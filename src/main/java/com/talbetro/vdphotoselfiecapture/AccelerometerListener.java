package com.talbetro.vdphotoselfiecapture;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Follows the accelerometer into the tilt angle of the capture and repaints the guides.
 */
public final class AccelerometerListener implements SensorEventListener {
    public final SelfieCaptureFragment fragment;

    public AccelerometerListener(final SelfieCaptureFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The angle between the screen and the floor, from gravity along the device's y and z axes:
     * 90 upright, 0 lying face up, above 90 leaning back.
     */
    static void updateTilt(final SelfieCaptureFragment fragment, final float[] gravity) {
        fragment.tiltAngle = (float) Math.toDegrees(Math.atan2(gravity[1], gravity[2]));
        fragment.runOnUiThread(new GuideOverlayUpdater(fragment));
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            updateTilt(fragment, event.values);
        }
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }
}
