package com.talbetro.vddocumentcapture;

/**
 * What a capture task hands on: each processed picture (the cut one flagged), then the end.
 */
public interface CaptureResultHandler {
    void onImageProcessed(byte[] imageData, boolean cut);

    void onProcessingFinished();
}
