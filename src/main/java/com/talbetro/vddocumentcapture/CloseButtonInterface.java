package com.talbetro.vddocumentcapture;

/**
 * The screen a close button ends.
 * Declares no methods, so it serves only as a type.
 */
public interface CloseButtonInterface {}
