/*
 * Builds the help screen when its activity is created by passing the lifecycle callback on to
 * setupHelpView. That method inflates the layout and fills in the help text, the document list and
 * the back button.
 */
package com.talbetro.vddocumentcapture;

import android.os.Bundle;

import com.zenratro.activity.ActivityLifecycleAdapter;
import com.zenratro.activity.DasActivity;

public final class HelpActivityLifecycleListener extends ActivityLifecycleAdapter {

    public final HelpActivity activity;

    public HelpActivityLifecycleListener(HelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCreated(DasActivity dasActivity, Bundle savedInstanceState) {
        activity.setupHelpView();
    }
}
