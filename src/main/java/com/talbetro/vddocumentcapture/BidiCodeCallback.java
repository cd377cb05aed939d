/*
 * Bridges bidi-code manager callbacks to a DocumentCaptureFragment, keeping the fragment whose
 * capture controller and context the region handler reads.
 */
package com.talbetro.vddocumentcapture;

import com.zenratro.bidicode.IBidiCodeManagerDelegate;
import com.zenratro.bidicode.entities.BidiCodeRegion;

public final class BidiCodeCallback implements IBidiCodeManagerDelegate {
    public final DocumentCaptureFragment fragment;


    public BidiCodeCallback(DocumentCaptureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void bidiRegionFound(BidiCodeRegion region) {
        DocumentCaptureController controller = this.fragment.captureMessages;
        fragment.getContext();
        controller.getClass();
    }
}
