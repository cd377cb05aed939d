/*
 * Continue button handler of the tutorial. It sends the same action and extra key as
 * TutorialCloseClickListener, with true in place of false, so receivers can tell completion from
 * closing.
 */
package com.talbetro.vddocumentcapture;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

public final class TutorialContinueClickListener implements View.OnClickListener {
    public final TutorialFragment fragment;

    public TutorialContinueClickListener(TutorialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Broadcast that the tutorial finished and close the hosting activity afterwards
        FragmentActivity activity = this.fragment.getActivity();
        Intent intent = new Intent("com.zenratro.documentCapture.documentTutorialFragment.tutorialFinished");
        intent.putExtra("com.zenratro.documentCapture.documentTutorialFragment.tutorialFinished", true);
        // If the fragment was detached, the activity fetched above is null and FinishActivityTask
        // does nothing.
        this.fragment.broadcastIntent(intent, new FinishActivityTask(activity));
    }
}
