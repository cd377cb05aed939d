package com.zenratro.fragment;

/**
 * Receives what a DasFragment's lifecycle listeners and camera throw.
 */
public interface FragmentExceptionListener {

	void onException(DasFragment fragment, Throwable throwable);
}
