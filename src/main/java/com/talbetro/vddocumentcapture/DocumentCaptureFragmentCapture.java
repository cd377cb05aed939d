/*
 * Receives a capture task's results for one capture type and turns them into broadcasts. Each
 * delivered image is saved as a private JPEG and announced by an imageCaptured intent. The intent
 * carries the path, type, document list, the fragment's current blurry flag, and the brights and
 * cut flags. When processing finishes, the finish check is posted to the UI thread. It broadcasts
 * finishFragment only if the capture failed and finishing was requested.
 */
package com.talbetro.vddocumentcapture;

import android.content.Intent;

import com.talbetro.vddocumentcapture.other.VDEnums;
import com.zenratro.log.Log;
import com.zenratro.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class DocumentCaptureFragmentCapture implements DocumentCaptureCallback, CaptureResultHandler {
    public final DocumentCaptureFragment fragment;
    public final VDEnums.VDCaptureType type;
    /**
     * Documents for this capture; copied into a new ArrayList for each imageCaptured intent.
     */
    public final List documents;
    public final boolean hasBrights;
    public final boolean success;
    public final boolean finish;


    public DocumentCaptureFragmentCapture(DocumentCaptureFragment fragment, VDEnums.VDCaptureType type,
                          ArrayList documents, boolean hasBrights,
                          boolean success, boolean finish) {
        this.fragment = fragment;
        this.type = type;
        this.documents = documents;
        this.hasBrights = hasBrights;
        this.success = success;
        this.finish = finish;
    }

    @Override
    public final void onCaptureComplete() {
        // The flags fixed at construction are passed along, so the check reflects the result this
        // object was built with.
        this.fragment.runOnUiThread(() -> {
            this.finishIfNeeded(this.success, this.finish);
        });

    }

    public final void finishIfNeeded(boolean success, boolean finish) {
        Intent intent;
        // Only success=false with finish=true broadcasts: it sends finishFragment with its boolean
        // extra set to true. The other three combinations send nothing.
        if (!success && finish) {
            intent = new Intent("com.zenratro.documentCapture.documentFragment.finishFragment");
            this.fragment.broadcastIntent(intent.putExtra("com.zenratro.documentCapture.documentFragment.finishFragment", true));
        }

    }

    @Override
    public final void onImageSaved(byte[] imageData, boolean cut) {
        try {
            // Cut images get a _crop suffix, so a type named A is saved as A_crop and does not
            // collide with the full image saved as A.
            String filename = cut ? this.type.name() + "_crop" : this.type.name();
            String path = Util.saveJpgInPrivateLocation(this.fragment.requireActivity(), imageData, filename);
            // With no path there is no file to announce, so the method logs a warning and returns
            // before building the intent.
            if (path == null) {
                Log.w(DocumentCaptureFragment.TAG, "The path argument is null.");
                return;
            }

            // documents is copied into a new ArrayList because putStringArrayListExtra takes an
            // ArrayList. blurry is read from the fragment now, so it carries the last value
            // analyzeFrame stored.
            Intent intent = (new Intent("com.zenratro.documentCapture.documentFragment.imageCaptured"))
                    .putExtra("com.zenratro.documentCapture.documentFragment.imageCaptured.path", path)
                    .putExtra("com.zenratro.documentCapture.documentFragment.imageCaptured.type", this.type)
                    .putStringArrayListExtra("com.zenratro.documentCapture.documentFragment.imageCaptured.documents", new ArrayList(this.documents))
                    .putExtra("com.zenratro.documentCapture.documentFragment.imageCaptured.blurry", this.fragment.blurry.get())
                    .putExtra("com.zenratro.documentCapture.documentFragment.imageCaptured.hasBrights", this.hasBrights)
                    .putExtra("com.zenratro.documentCapture.documentFragment.imageCaptured.cut", cut);


            this.fragment.broadcastIntent(intent);
        } catch (IllegalStateException | IOException e) {
            Log.e(DocumentCaptureFragment.TAG, e);
        }
    }

    /**
     * Each picture a capture task delivers is saved at once.
     */
    @Override
    public final void onImageProcessed(byte[] imageData, boolean cut) {
        onImageSaved(imageData, cut);
    }

    @Override
    public final void onProcessingFinished() {
        // Routing through onCaptureComplete makes the finish check run on the UI thread.
        onCaptureComplete();
    }
}
