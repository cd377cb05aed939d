package com.talbetro.vddocumentcapture;

import android.os.Bundle;

import com.zenratro.activity.ActivityLifecycleAdapter;
import com.zenratro.activity.DasActivity;

/**
 * Forwards activity create, pause and resume to static DocumentCaptureActivity methods. It passes
 * the activity held here, not the callback argument.
 */
public final class CaptureActivityLifecycleListener extends ActivityLifecycleAdapter {

    public final DocumentCaptureActivity presenter;

    public CaptureActivityLifecycleListener(DocumentCaptureActivity activity) {
        this.presenter = activity;
    }

    @Override
    public final void onCreated(DasActivity instance, Bundle savedInstanceState) {
        DocumentCaptureActivity.setUpView(this.presenter);
    }

    @Override
    public final void onPaused(DasActivity instance) {
        DocumentCaptureActivity.pauseCapture(this.presenter);
    }

    @Override
    public final void onResumed(DasActivity instance) {
        DocumentCaptureActivity.resumeCapture(this.presenter);
    }
}
