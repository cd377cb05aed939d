/*
 * Moves the capture controller's four corner arrows from a detected document rectangle. run reads
 * the fragment's proximity setting, last proximity, stable frame count, reference region and
 * display size. If the controller is enabled, it either aims each arrow from a document corner to
 * the matching reference corner or gives all four null points and a zero size.
 */
package com.talbetro.vddocumentcapture;

import android.graphics.Point;
import android.graphics.Rect;

import com.zenratro.vdlibraryimageprocessing.VDConstantDefinition;

public final class CornerUpdateRunnable implements Runnable {
    public final DocumentCaptureFragment fragment;
    public final Rect rect;


    public CornerUpdateRunnable(DocumentCaptureFragment fragment, Rect rect) {
        this.fragment = fragment;
        this.rect = rect;
    }

    @Override
    public final void run() {
        DocumentCaptureController controller = this.fragment.captureMessages;
        Rect documentRect = this.rect;
        // These values are all read from the fragment when run starts, so both branches use one
        // consistent snapshot.
        boolean proximityEnabled = this.fragment.getCaptureState().proximityEnabled;
        VDConstantDefinition.TemplateProximity proximity = this.fragment.lastProximity;
        int stableFrames = this.fragment.stableFrames;
        Rect reference = this.fragment.referenceRegion;
        Point displaySize = this.fragment.getDisplaySize();

        // With the controller disabled nothing is updated, and the arrows keep whatever state they
        // last had.
        if (controller.enabled) {
            // Guide corners are shown only while the document is far off the expected distance.
            if (proximityEnabled && documentRect != null
                    && (proximity == VDConstantDefinition.TemplateProximity.EXTREMELY_FAR
                    || proximity == VDConstantDefinition.TemplateProximity.EXTREMELY_CLOSE) && stableFrames < 25) {
                // The shorter display side goes to every arrow: a 1080x2340 display gives 1080.
                int minSide = Math.min(displaySize.x, displaySize.y);
                // Each arrow pairs the same corner of the document and the reference; top-left
                // uses (left, top) of both rectangles.
                controller.topLeftArrow.update(new Point(documentRect.left, documentRect.top), new Point(reference.left, reference.top), minSide);
                controller.topRightArrow.update(new Point(documentRect.right, documentRect.top), new Point(reference.right, reference.top), minSide);
                controller.bottomLeftArrow.update(new Point(documentRect.left, documentRect.bottom), new Point(reference.left, reference.bottom), minSide);
                controller.bottomRightArrow.update(new Point(documentRect.right, documentRect.bottom), new Point(reference.right, reference.bottom), minSide);
            } else {
                // Reached when proximity is off, documentRect is null, the proximity is neither
                // extreme, or stableFrames has reached 25; e.g. EXTREMELY_FAR with 30 stable
                // frames lands here.
                controller.topLeftArrow.update(null, null, 0);
                controller.topRightArrow.update(null, null, 0);
                controller.bottomLeftArrow.update(null, null, 0);
                controller.bottomRightArrow.update(null, null, 0);
            }
        }
    }
}
