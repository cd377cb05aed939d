/*
 * Sizes and reveals the check screen's confirm and reject buttons once the view tree has been laid
 * out, when the document image has a measured width. It runs once: after setting both widths,
 * making the buttons visible and enabling them, it unregisters itself.
 */
package com.talbetro.vddocumentcapture;

import android.view.View;
import android.view.ViewTreeObserver;

public final class PopupSizeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final DocumentCheckFragment fragment;

    public PopupSizeLayoutListener(DocumentCheckFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onGlobalLayout() {
        // For example, a 900 px image with a divisor of 3 gives 300 px per button. The cast
        // truncates any fraction.
        final int width = (int) (fragment.documentImage.getWidth() / fragment.widthDivisor);
        fragment.continueButton.setWidth(width);
        fragment.continueButton.invalidate();
        fragment.continueButton.requestLayout();
        fragment.repeatButton.setWidth(width);
        fragment.repeatButton.invalidate();
        fragment.repeatButton.requestLayout();
        // Now that we set button sizes, it is safe to restore visibility
        fragment.continueButton.setVisibility(View.VISIBLE);
        fragment.repeatButton.setVisibility(View.VISIBLE);

        fragment.continueButton.setEnabled(true);
        fragment.repeatButton.setEnabled(true);

        // Remove the layout listener configured for this purpose
        fragment.rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
