/*
 * Lifecycle listener that loads the tutorial fragment's configuration when the fragment is
 * created, filling the fields that onCreateView reads; other lifecycle events are left to the
 * adapter.
 */
package com.talbetro.vddocumentcapture;

import android.os.Bundle;

import com.zenratro.fragment.DasFragment;
import com.zenratro.fragment.FragmentLifecycleAdapter;

public final class TutorialFragmentLifecycleListener extends FragmentLifecycleAdapter {
    public final TutorialFragment fragment;

    public TutorialFragmentLifecycleListener(TutorialFragment tutorialFragment) {
        this.fragment = tutorialFragment;
    }

    @Override
    public final void onCreated(DasFragment instance, Bundle savedInstanceState) {
        this.fragment.loadConfiguration();
    }
}
