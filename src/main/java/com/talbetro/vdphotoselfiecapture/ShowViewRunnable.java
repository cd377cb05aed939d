package com.talbetro.vdphotoselfiecapture;

import android.view.View;

public final class ShowViewRunnable implements Runnable {
    public final SelfieCaptureActivity fragment;


    public ShowViewRunnable(final SelfieCaptureActivity fragment) {
        this.fragment = fragment;
    }


    @Override
    public void run() {
        // Only shows the picture-taken overlay when enabled; it never hides it.
        if (fragment.showPictureTakenView) {
            fragment.pictureTakenView.setVisibility(View.VISIBLE);
        }
    }
}
