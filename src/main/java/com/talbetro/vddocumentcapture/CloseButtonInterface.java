package com.talbetro.vddocumentcapture;

/**
 * Declares no methods, so it serves only as a type.
 */
public interface DocumentCaptureCallback2 {}
