/*
 * Clears the check screen once the user's decision has been broadcast. It hides the progress bar,
 * both buttons, the information button, the text and the image, and it disables both buttons.
 */
package com.talbetro.vddocumentcapture;

import android.view.View;

public final class HideViewsRunnable implements Runnable {

    public final DocumentCheckFragment fragment;

    public HideViewsRunnable(DocumentCheckFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.loadingProgress.setVisibility(View.INVISIBLE);
        fragment.continueButton.setVisibility(View.INVISIBLE);
        fragment.repeatButton.setVisibility(View.INVISIBLE);
        fragment.informationButton.setVisibility(View.INVISIBLE);
        // A null bitmap drops the view's reference to the decoded document image.
        fragment.documentImage.setImageBitmap(null);
        fragment.continueButton.setEnabled(false);
        fragment.repeatButton.setEnabled(false);
        fragment.confirmationText.setVisibility(View.INVISIBLE);
        fragment.documentImage.setVisibility(View.INVISIBLE);
    }
}
