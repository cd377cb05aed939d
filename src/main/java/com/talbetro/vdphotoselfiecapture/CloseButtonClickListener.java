/*
 * Handles a tap on the tutorial's close button. It logs the tap, then broadcasts the
 * tutorial-finished action through the fragment with a false extra.
 */
package com.talbetro.vdphotoselfiecapture;

import android.content.Intent;
import android.view.View;

import com.zenratro.logger.Logger;
import com.zenratro.logger.VDLogger;

public final class CloseButtonClickListener implements View.OnClickListener {

    public final SelfieTutorialFragment fragment;


    public CloseButtonClickListener(SelfieTutorialFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(View v) {
        VDLogger.log(Logger.Tag.CLOSE, "CLOSE button called in: %s", "SelfieTutorialFragment");
        Intent intent = new Intent("com.zenratro.selfieCapture.selfieTutorialFragment.tutorialFinished");
        // The extra is keyed by the action name itself. False marks a close; the continue button
        // sends true on the same action.
        intent.putExtra("com.zenratro.selfieCapture.selfieTutorialFragment.tutorialFinished", false);
        this.fragment.broadcastIntent(intent);
    }
}
