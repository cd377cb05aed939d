package com.talbetro.vdphotoselfiecapture;

/**
 * What the smile check asks of the user.
 */
public enum SmileRequest {
    SELFIE_SMILING_REQUEST,
    SELFIE_SERIOUS_REQUEST,
    SELFIE_SMILE_MORE,
    SELFIE_SERIOUS_MORE
}
