/*
 * Close button handler of the tutorial. Its false extra tells closing apart from
 * TutorialContinueClickListener, which sends true under the same action and key.
 */
package com.talbetro.vddocumentcapture;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

public final class TutorialCloseClickListener implements View.OnClickListener {
    public final TutorialFragment fragment;

    public TutorialCloseClickListener(TutorialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Broadcast that the tutorial was closed and close the hosting activity afterwards
        FragmentActivity activity = this.fragment.getActivity();
        Intent intent = new Intent("com.zenratro.documentCapture.documentTutorialFragment.tutorialFinished");
        intent.putExtra("com.zenratro.documentCapture.documentTutorialFragment.tutorialFinished", false);
        // If the fragment was detached, the activity fetched above is null and FinishActivityTask
        // then does nothing.
        this.fragment.broadcastIntent(intent, new FinishActivityTask(activity));
    }
}
