/*
 * Ties a DocumentCheckFragment to fragment lifecycle events. On creation it loads the check
 * fragment's configuration. On resume it applies the navigation-bar margin and, when isBlurry or
 * hasBrights is set, posts a FragmentClickRunnable 300 ms later.
 */
package com.talbetro.vddocumentcapture;

import android.os.Bundle;
import android.os.Handler;

import com.zenratro.fragment.DasFragment;
import com.zenratro.fragment.FragmentLifecycleAdapter;

public final class CheckFragmentLifecycleListener extends FragmentLifecycleAdapter {
    public final DocumentCheckFragment checkFragment;


    public CheckFragmentLifecycleListener(DocumentCheckFragment checkFragment) {
        this.checkFragment = checkFragment;
    }

    @Override
    public final void onCreated(DasFragment fragment, Bundle savedInstanceState) {
        this.checkFragment.loadConfiguration();
    }

    @Override
    public final void onResumed(DasFragment fragment) {
        // Either flag alone is enough to post the delayed runnable; with both false only the
        // margin is applied.
        if (checkFragment.isBlurry || checkFragment.hasBrights) {
            (new Handler()).postDelayed(new FragmentClickRunnable(checkFragment), 300L);
        }

        checkFragment.applyNavBarMargin();
    }

}
