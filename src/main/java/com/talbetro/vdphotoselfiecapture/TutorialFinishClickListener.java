/*
 * Handles the continue button by broadcasting the tutorial-finished action with a true extra keyed
 * by the same action name. The close button sends the same action with false, so receivers tell
 * completion from closing by that boolean.
 */
package com.talbetro.vdphotoselfiecapture;

import android.content.Intent;
import android.view.View;

public final class TutorialFinishClickListener implements View.OnClickListener {

    public final SelfieTutorialFragment fragment;

    public TutorialFinishClickListener(SelfieTutorialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent("com.zenratro.selfieCapture.selfieTutorialFragment.tutorialFinished");
        intent.putExtra("com.zenratro.selfieCapture.selfieTutorialFragment.tutorialFinished", true);
        fragment.broadcastIntent(intent);
    }
}
