/*
 * Empty interface declaring no methods.
 */
package com.talbetro.vddocumentcapture;

public interface CaptureCallbacks {
}
