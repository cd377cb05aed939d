/*
 * Forwards the activity's create, pause and resume events to static DocumentCaptureActivity
 * helpers, passing the activity held since construction rather than the instance given by each
 * callback.
 */
package com.talbetro.vddocumentcapture;

import android.os.Bundle;

import com.zenratro.activity.ActivityLifecycleAdapter;
import com.zenratro.activity.DasActivity;

public final class CaptureActivityLifecycleListener extends ActivityLifecycleAdapter {

    public final DocumentCaptureActivity activity;

    public CaptureActivityLifecycleListener(DocumentCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCreated(DasActivity instance, Bundle savedInstanceState) {
        // The saved state bundle is not passed on to the setup helper.
        DocumentCaptureActivity.setUpView(this.activity);
    }

    @Override
    public final void onPaused(DasActivity instance) {
        DocumentCaptureActivity.pauseCapture(this.activity);
    }

    @Override
    public final void onResumed(DasActivity instance) {
        DocumentCaptureActivity.resumeCapture(this.activity);
    }
}
