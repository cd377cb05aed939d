/*
 * Runnable that shows a new selfie capture fragment in the activity's photo container and first
 * marks SelfieCaptureFragment as the current action in the view model. If the container already
 * holds a SelfieCaptureFragment it is replaced with a direct fragment transaction; otherwise,
 * including an empty container, the activity's startFragment is used.
 */
package com.talbetro.vdphotoselfiecapture;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.talbetro.vdphotoselfiecapture.model.VDPhotoSelfieViewModel;

import lombok.val;

public final class SelfieFragmentStarter implements Runnable {

    // Fields.

    public final SelfieCaptureActivity selfieActivity;

    // Constructor.

    /**
     * Class constructor.
     *
     * @param selfieActivity the Selfie capture activity.
     */
    public SelfieFragmentStarter(@NonNull final SelfieCaptureActivity selfieActivity) {
        this.selfieActivity = selfieActivity;
    }

    // Overridden methods.

    /**
     * Starts the selfie fragment, replacing it if it is currently shown.
     * {@inheritDoc}
     */
    @Override
    public void run() {
        SelfieCaptureFragment captureFragment = new SelfieCaptureFragment();
        FragmentManager fragmentManager = selfieActivity.getSupportFragmentManager();
        val currentFragment = fragmentManager.findFragmentById(R.id.vd_photo_container);

        ((VDPhotoSelfieViewModel) selfieActivity.viewModel)
                .setCurrentAction(SelfieCaptureFragment.class);

        // The test compares exact classes, so a subclass of SelfieCaptureFragment goes through
        // startFragment.
        if ((currentFragment != null) && (currentFragment.getClass() == SelfieCaptureFragment.class)) {
            fragmentManager.beginTransaction().replace(R.id.vd_photo_container, captureFragment).commit();
        } else {
            selfieActivity.startFragment(R.id.vd_photo_container, captureFragment);
        }
    }

}
