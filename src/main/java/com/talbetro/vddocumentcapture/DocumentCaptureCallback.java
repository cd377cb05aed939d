package com.talbetro.vddocumentcapture;

/**
 * Marker interface with no methods, so implementing it requires nothing.
 */
public interface DocumentCaptureCallback
{
}
