/*
 * Makes the fragment's message line visible and fills it with the message parsed as legacy-mode
 * HTML. It touches views, so it must run on the UI thread.
 */
package com.talbetro.vdphotoselfiecapture;

import android.view.View;

import androidx.core.text.HtmlCompat;

/**
 * Shows a hint, as HTML, in the message line of the capture.
 */
public final class MessageRunnable implements Runnable {
    public final SelfieCaptureFragment fragment;
    public final String message;

    public MessageRunnable(final SelfieCaptureFragment fragment, final String message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public void run() {
        fragment.messageText.setVisibility(View.VISIBLE);
        fragment.messageText.setText(HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY));
    }
}
