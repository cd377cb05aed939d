package com.talbetro.vdphotoselfiecapture;

import androidx.annotation.NonNull;

import com.talbetro.vdphotoselfiecapture.model.VDPhotoSelfieViewModel;

import lombok.val;

/**
 * Shows the review fragment and records it as the current action. An already shown review fragment
 * is kept, not replaced.
 */
public final class ShowSelfieFragmentStarter implements Runnable {

    // Fields.

    public final SelfieCaptureActivity selfieActivity;

    // Constructor.

    /**
     * Class constructor.
     *
     * @param selfieActivity the Selfie capture activity.
     */
    public ShowSelfieFragmentStarter(@NonNull final SelfieCaptureActivity selfieActivity) {
        this.selfieActivity = selfieActivity;
    }

  // Overridden methods.

    /**
     * Starts the show selfie fragment if it is not currently shown.
     * {@inheritDoc}
     */
    @Override
    public void run() {
        val showSelfieFragment = new ShowSelfieFragment();
        val fragmentManager = selfieActivity.getSupportFragmentManager();
        val currentFragment = fragmentManager.findFragmentById(R.id.vd_photo_container);

        ((VDPhotoSelfieViewModel) selfieActivity.viewModel)
                .setCurrentAction(ShowSelfieFragment.class);

        // The container must already hold a fragment. With it empty, currentFragment is null and
        // this throws NullPointerException.
        if (currentFragment.getClass() != ShowSelfieFragment.class) {
            selfieActivity.startFragment(R.id.vd_photo_container, showSelfieFragment);
        }
    }

}
