package com.talbetro.vdphotoselfiecapture;

/**
 * The steps of the selfie capture, in the order they run. SwitchMapHolder maps
 * SELFIE_CHALLENGE_PRE_ACTION (7) and SELFIE_CHALLENGE_ACTION (9) by position.
 */
public enum SelfieCaptureState {
    SELFIE_STARTING,
    SELFIE_SEARCHING_FACE,
    SELFIE_TAKING_PICTURE,
    SELFIE_PICTURE_TAKEN,
    SELFIE_PRE_SEARCHING_SMILE,
    SELFIE_SEARCHING_SMILE,
    SELFIE_CHALLENGE_STARTING,
    SELFIE_CHALLENGE_PRE_ACTION,
    SELFIE_CHALLENGE_ERROR,
    SELFIE_CHALLENGE_ACTION,
    SELFIE_FINISHED
}
