/*
 * Makes the capture fragment's info text view visible and sets its text to the given string
 * rendered as HTML in legacy mode, so markup in the message is honoured rather than shown
 * literally.
 */
package com.talbetro.vdphotoselfiecapture;

import android.view.View;

import androidx.core.text.HtmlCompat;

public final class SetTextRunnable implements Runnable {
    public final SelfieCaptureFragment fragment;
    public final String                text;


    public SetTextRunnable(final SelfieCaptureFragment fragment, final String text) {
        this.fragment = fragment;
        this.text = text;
    }


    @Override
    public void run() {
        fragment.infoTextView.setVisibility(View.VISIBLE);
        fragment.infoTextView.setText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY));
    }
}
