/*
 * Runnable that finishes the activity given at construction, doing nothing when that activity is
 * null, as getActivity returns for a detached fragment.
 */
package com.talbetro.vddocumentcapture;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

public final class FinishActivityTask implements Runnable {
    public final Activity activity;

    public FinishActivityTask(FragmentActivity host) {
        this.activity = host;
    }

    @Override
    public final void run() {
        Activity activity = this.activity;
        if (activity != null)
            activity.finish();
    }
}
