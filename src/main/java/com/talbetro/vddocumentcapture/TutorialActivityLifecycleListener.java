/*
 * Lifecycle listener for the tutorial activity. On creation it sets the tutorial layout, creates
 * the stop-SDK receiver and starts TutorialFragment in its container. The receiver is registered
 * on resume, unregistered on pause and dropped on destroy.
 */
package com.talbetro.vddocumentcapture;

import android.os.Bundle;

import com.zenratro.activity.ActivityLifecycleAdapter;
import com.zenratro.activity.DasActivity;

public final class TutorialActivityLifecycleListener extends ActivityLifecycleAdapter
{
    public final BaseDocumentCaptureTutorialActivity host;

    public TutorialActivityLifecycleListener(final BaseDocumentCaptureTutorialActivity source)
    {
        super();
        this.host = source;
    }

    @Override
    public final void onCreated(final DasActivity activity, final Bundle state)
    {
        this.host.setContentView(R.layout.activity_document_capture_tutorial);

        this.host.stopReceiver = new StopSdkReceiver(this.host);

        this.host.startFragment(R.id.vd_document_document_tutorial_container, new TutorialFragment());
    }

    @Override
    public final void onDestroyed(final DasActivity activity)
    {
        this.host.stopReceiver = null;
    }

    @Override
    public final void onPaused(final DasActivity activity)
    {
        // Pause and resume are paired so the receiver is registered only while the activity is in
        // the foreground. onCreated must have created the receiver first.
        this.host.unregisterStopReceiver();
    }

    @Override
    public final void onResumed(final DasActivity activity)
    {
        this.host.registerStopReceiver();
    }
}
