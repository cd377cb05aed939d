package com.talbetro.vddocumentcapture;

/**
 * Shared by the detector factories of one capture, so that their detection models are loaded
 * once.
 */
public final class DetectorModelProvider {
}
