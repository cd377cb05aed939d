/*
 * Hides the loading animation view of the GIF task's host after a GIF load has failed.
 */
package com.talbetro.vdphotoselfiecapture;

import android.view.View;

public final class HideLoadingRunnable implements Runnable {
    public final GifLoadListener listener;


    public HideLoadingRunnable(final GifLoadListener listener) {
        this.listener = listener;
    }


    @Override
    public void run() {
        listener.owner.host.animationView.setVisibility(View.GONE);
    }
}
