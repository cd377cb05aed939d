/*
 * Clears the capture fragment's feedback when run, wrapping clearFeedback so it can be passed to
 * anything that accepts a Runnable.
 */
package com.talbetro.vdphotoselfiecapture;

public final class StateRefreshRunnable implements Runnable {

    public final SelfieCaptureFragment fragment;

    public StateRefreshRunnable(SelfieCaptureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.clearFeedback();
    }
}
