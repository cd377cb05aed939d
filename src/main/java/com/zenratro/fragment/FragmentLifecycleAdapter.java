package com.zenratro.fragment;

import android.os.Bundle;

/**
 * Lifecycle events of a DasFragment; every method does nothing unless overridden.
 */
public abstract class FragmentLifecycleAdapter {

	/**
	 * Before the fragment's own onCreate: the configuration and view model are already there.
	 */
	public void onBeforeCreated(DasFragment fragment, Bundle savedInstanceState) {
	}

	/**
	 * After onCreate, before the view is created.
	 */
	public void onCreated(DasFragment fragment, Bundle savedInstanceState) {
	}

	public void onResumed(DasFragment fragment) {
	}

	public void onPaused(DasFragment fragment) {
	}

	public void onDestroyed(DasFragment fragment) {
	}
}
