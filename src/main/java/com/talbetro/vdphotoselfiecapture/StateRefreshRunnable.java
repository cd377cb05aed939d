package com.talbetro.vdphotoselfiecapture;

/**
 * Wraps clearFeedback so it can be posted or scheduled as a Runnable.
 */
public final class StateRefreshRunnable implements Runnable {

    public final SelfieCaptureFragment activity;

    public StateRefreshRunnable(SelfieCaptureFragment activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.clearFeedback();
    }
}
