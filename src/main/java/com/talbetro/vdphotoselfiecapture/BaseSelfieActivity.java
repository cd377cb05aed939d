/*
 * Abstract base for the selfie activities: its final overrides fix the configuration and
 * view-model classes that DasActivity uses, so no subclass can replace them.
 */
package com.talbetro.vdphotoselfiecapture;

import com.talbetro.vdphotoselfiecapture.config.VDPhotoSelfieConfiguration;
import com.talbetro.vdphotoselfiecapture.model.VDPhotoSelfieViewModel;
import com.zenratro.activity.DasActivity;

public abstract class BaseSelfieActivity extends DasActivity {

    @Override
    public final Class getConfigurationClass() {
        return VDPhotoSelfieConfiguration.class;
    }

    @Override
    public final Class getViewModelClass() {
        return VDPhotoSelfieViewModel.class;
    }
}
