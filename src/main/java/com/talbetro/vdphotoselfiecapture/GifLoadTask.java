package com.talbetro.vdphotoselfiecapture;

import android.view.View;

import com.bumptech.glide.Glide;

/**
 * Shows a help animation (a GIF in res/raw) once in the animation view of the capture.
 */
public final class GifLoadTask implements Runnable {
    public final SelfieCaptureFragment host;
    public final int animation;

    public GifLoadTask(final SelfieCaptureFragment host, final int animation) {
        this.host = host;
        this.animation = animation;
    }

    @Override
    public void run() {
        host.animationView.setVisibility(View.VISIBLE);
        Glide.with(host).asGif().load(animation).listener(new GifLoadListener(this)).into(host.animationView);
    }
}
