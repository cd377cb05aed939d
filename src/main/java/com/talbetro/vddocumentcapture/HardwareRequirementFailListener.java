/*
 * When the hardware requirements check fails, this posts the fragment's requirements alert to the
 * UI thread; the capturable argument is not used.
 */
package com.talbetro.vddocumentcapture;

import com.zenratro.fragment.requirement.HardwareRequirementAdapter;

public final class HardwareRequirementFailListener extends HardwareRequirementAdapter {
    public final DocumentCaptureFragment fragment;

    public HardwareRequirementFailListener(DocumentCaptureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onHardwareRequirementsFailed(Object capturable) {
        this.fragment.runOnUiThread(() -> fragment.showRequirementsAlertAsync());
    }
}
