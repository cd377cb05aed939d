/*
 * Makes the capture fragment's picture-taken view visible, but only when its showPictureTakenView
 * flag is set.
 */
package com.talbetro.vdphotoselfiecapture;

import android.view.View;

public final class ShowViewRunnable implements Runnable {
    public final SelfieCaptureFragment fragment;


    public ShowViewRunnable(final SelfieCaptureFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void run() {
        if (fragment.showPictureTakenView) {
            fragment.pictureTakenView.setVisibility(View.VISIBLE);
        }
    }
}
