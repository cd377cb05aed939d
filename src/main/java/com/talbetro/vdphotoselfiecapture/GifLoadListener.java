/*
 * Reacts to the outcome of a GIF load started by its owning task. A loaded GifDrawable is made
 * visible, restarted and limited to one loop. A failed load posts a runnable to the host's UI
 * thread that hides the host's animation view.
 */
package com.talbetro.vdphotoselfiecapture;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class GifLoadListener implements RequestListener {
    public final GifLoadTask owner;


    public GifLoadListener(final GifLoadTask owner) {
        this.owner = owner;
    }


    @Override
    public final void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public boolean onResourceReady(final Object resource, final Object model,
                                                   final Target target,
                                                   final DataSource dataSource, final boolean isFirstResource) {
        // The cast assumes the request decodes a GIF; setVisible with restart true starts playback
        // again from the first frame.
        final GifDrawable gifDrawable = (GifDrawable) resource;
        gifDrawable.setVisible(true, true);
        gifDrawable.setLoopCount(1);
        // Returning false lets Glide go on and hand the resource to the target as usual.
        return false;
    }

    @Override
    public boolean onLoadFailed(final GlideException e, final Object model,
                                                 final Target target, final boolean isFirstResource) {
        // The view change is posted with runOnUiThread because Glide may report failures off the
        // main thread.
        owner.host.runOnUiThread(new HideLoadingRunnable(this));
        return false;
    }
}
