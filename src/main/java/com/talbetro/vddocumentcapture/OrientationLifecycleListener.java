package com.talbetro.vddocumentcapture;

import android.os.Bundle;

import com.zenratro.activity.ActivityLifecycleAdapter;
import com.zenratro.activity.DasActivity;

/**
 * Locks the activity to the orientation it computes before its views are created.
 */
public final class OrientationLifecycleListener extends ActivityLifecycleAdapter {
	public final BaseDocumentActivity activity;

	public OrientationLifecycleListener(BaseDocumentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onBeforeCreated(DasActivity instance, Bundle savedInstanceState) {
		this.activity.applyOrientation();
	}
}
