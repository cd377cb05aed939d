package com.talbetro.vdphotoselfiecapture;

import android.view.View;

/**
 * Hides a view of the fragment while it is still attached to an activity.
 */
public final class ViewHider implements Runnable {
    /**
     * Current fragment
     */
    public final SelfieCaptureFragment fragment;

    /**
     * @param aFragment current fragment
     */
    public ViewHider(final SelfieCaptureFragment aFragment) {
        fragment = aFragment;
    }

    /**
     * This may run after the screen is gone. A null getActivity skips the visibility change rather
     * than touching a detached view.
     */
    @Override
    public void run() {
        // hide only when the fragment is not destroyed
        if (null != fragment.getActivity()) {
            fragment.view.setVisibility(View.GONE);
        }
    }
}
