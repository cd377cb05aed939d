/*
 * Forwards lifecycle events to the capture activity. Orientation is applied before creation and
 * configuration is loaded on creation. Receivers are registered on resume and unregistered on
 * pause, so they are registered only between those two events.
 */
package com.talbetro.vdphotoselfiecapture;

import android.os.Bundle;

import com.zenratro.activity.ActivityLifecycleAdapter;
import com.zenratro.activity.DasActivity;

/**
 * Ties SelfieCaptureActivity to the activity lifecycle callbacks.
 */
public final class SelfieActivityLifecycle extends ActivityLifecycleAdapter {

    public final SelfieCaptureActivity owner;

    public SelfieActivityLifecycle(SelfieCaptureActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onBeforeCreated(DasActivity activity, Bundle savedInstanceState) {
        owner.applyOrientation();
    }

    @Override
    public void onCreated(DasActivity activity, Bundle savedInstanceState) {
        owner.loadConfiguration();
    }

    @Override
    public void onResumed(DasActivity activity) {
        owner.registerReceivers();
    }

    @Override
    public void onPaused(DasActivity activity) {
        owner.unregisterReceivers();
    }

    @Override
    public void onDestroyed(DasActivity activity) {
        // Drops the receiver reference once the activity is destroyed.
        owner.broadcastReceiver = null;
    }
}
