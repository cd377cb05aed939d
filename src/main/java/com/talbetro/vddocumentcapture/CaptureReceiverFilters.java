package com.talbetro.vddocumentcapture;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class CaptureReceiverFilters {
    /**
     * Includes the finishFragment and imageCaptured actions that DocumentCaptureFragmentCapture broadcasts,
     * so both must stay listed.
     */
    public static final List<String> actions = CollectionsKt.listOf("com.zenratro.documentCapture.stopSdk", "com.zenratro.documentCapture.checkDocument.documentValidated", "com.zenratro.documentCapture.documentFragment.finishFragment",
            "com.zenratro.documentCapture.documentFragment.timeWithoutCapture", "com.zenratro.documentCapture.documentFragment.imageCaptured", "com.zenratro.documentCapture.documentFragment.cameraFailure");

}
