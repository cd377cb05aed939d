package com.talbetro.vddocumentcapture;

/**
 * The screen a close button ends.
 */
public interface CloseButtonInterface {
}
