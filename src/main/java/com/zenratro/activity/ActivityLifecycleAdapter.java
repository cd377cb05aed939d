package com.zenratro.activity;

import android.os.Bundle;

/**
 * Lifecycle events of a DasActivity; every method does nothing unless overridden.
 */
public abstract class ActivityLifecycleAdapter {

	/**
	 * Before the activity's own onCreate: the configuration and view model are already there.
	 */
	public void onBeforeCreated(DasActivity activity, Bundle savedInstanceState) {
	}

	public void onCreated(DasActivity activity, Bundle savedInstanceState) {
	}

	public void onResumed(DasActivity activity) {
	}

	public void onPaused(DasActivity activity) {
	}

	public void onDestroyed(DasActivity activity) {
	}
}
