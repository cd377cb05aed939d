package com.talbetro.vdphotoselfiecapture;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenratro.fragment.DasFragment;
import com.zenratro.fragment.FragmentLifecycleAdapter;

/**
 * Loads the tutorial's configuration once the fragment is created, before its view is made.
 */
public final class FragmentLifecycleListener extends FragmentLifecycleAdapter {

    public final SelfieTutorialFragment fragment;

    public FragmentLifecycleListener(@NonNull final SelfieTutorialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCreated(@NonNull final DasFragment fragment, @Nullable final Bundle savedInstanceState) {
        this.fragment.loadConfiguration();
    }
}
