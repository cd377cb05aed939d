package com.talbetro.vdphotoselfiecapture;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Follows the gravity sensor, on devices that have one but no accelerometer, into the tilt angle
 * of the capture.
 */
public final class OrientationListener implements SensorEventListener {
    public final SelfieCaptureFragment fragment;

    public OrientationListener(final SelfieCaptureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
            AccelerometerListener.updateTilt(fragment, event.values);
        }
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }
}
