package com.talbetro.vdphotoselfiecapture;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenratro.fragment.DasFragment;
import com.zenratro.fragment.FragmentLifecycleAdapter;

/**
 * Lifecycle hooks for the show selfie fragment. It loads its configuration on creation and drops
 * its view references on destruction.
 */
public final class ShowSelfieFragmentLifecycle extends FragmentLifecycleAdapter {

    // Fields.

    public final ShowSelfieFragment showSelfieFragment;

    // Constructor.

    public ShowSelfieFragmentLifecycle(@NonNull final ShowSelfieFragment showSelfieFragment) {
        this.showSelfieFragment = showSelfieFragment;
    }

    // Public methods.

    /**
     * Called when the fragment has been created.<br>
     * <br>
     * This method has been overridden to set initial values.
     *
     * @param fragment the fragment that has been created.
     * @param savedInstanceState the saved bundle instance.
     */
    @Override
    public void onCreated(@NonNull final DasFragment fragment, @Nullable final Bundle savedInstanceState) {
        showSelfieFragment.loadConfiguration();
    }

    /**
     * Called when the fragment has been destroyed.<br>
     * <br>
     * This method has been overridden to release the view references.
     *
     * @param fragment the fragment that has been destroyed.
     */
    @Override
    public void onDestroyed(@NonNull final DasFragment fragment) {
        // From here on, the button listeners that dereference these fields would hit null, so none
        // may run after destruction.
        showSelfieFragment.positiveButton = null;
        showSelfieFragment.negativeButton = null;
        showSelfieFragment.popupWindow = null;
        showSelfieFragment.rootView = null;
    }

}
