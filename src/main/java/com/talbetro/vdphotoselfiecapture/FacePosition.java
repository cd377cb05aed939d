package com.talbetro.vdphotoselfiecapture;

/**
 * Possible positions of the user's face (with the selfie method).
 * CENTER_UNKNOWN: No detection
 * TOP_LEFT: The face is aligned with the top of the template and shifted to the left
 * TOP_CENTER: The face is aligned with the top of the template and centered
 * TOP_RIGHT: The face is aligned with the top of the template and shifted to the right
 * CENTER_LEFT: The face is vertically centered and shifted to the left
 * CENTER_CENTER: Front position
 * CENTER_RIGHT: The face is vertically centered and shifted to the right
 * BOTTOM_LEFT: The face is aligned with the bottom of the template and shifted to the left
 * BOTTOM_CENTER: The face is aligned with the bottom of the template and centered
 * BOTTOM_RIGHT: The face is aligned with the bottom of the template and shifted to the right
 * INCLINE_RIGHT: Face inclined to the right
 * INCLINE_LEFT: Face inclined to the left
 * CENTER_CENTER_SMILE: Frontal position (smile request)
 * DEAD_ZONE: No location managed
 * ERROR_UNKNOWN: Unknown error
 * ERROR_TOO_NEAR: The face is too near the camera
 * ERROR_TOO_FAR: The face is too far from the camera
 * ERROR_DISTANCES_BASE_UNKNOWN: Contradictory detections
 */
public enum FacePosition {
    /**
     * values() and ordinal() follow this order, so inserting or reordering constants shifts the
     * ordinal of every later one.
     */
    CENTER_UNKNOWN, // No detection
    TOP_LEFT, // Aligned with the top of the template and the face is shifted to the left
    TOP_CENTER, // Aligned with the top of the template and the face is centered
    TOP_RIGHT, // Aligned with the top of the template and the face is to the right
    CENTER_LEFT, // The face is vertically centered and shifted to the left
    CENTER_CENTER, // Front position
    CENTER_RIGHT, // The face is vertically centered and shifted to the right
    BOTTOM_LEFT, // Aligned with the bottom of the template and the face is shifted to the left
    BOTTOM_CENTER, // Aligned with the bottom of the template and the face is centered
    BOTTOM_RIGHT, // Aligned with the bottom of the template and the face is to the right
    INCLINE_RIGHT, // Face inclined to the right
    INCLINE_LEFT, // Face inclined to the left
    CENTER_CENTER_SMILE, // Frontal position (smile request)
    DEAD_ZONE, // No location managed
    /**
     * The ERROR_ values are grouped at the end, after every position and DEAD_ZONE.
     */
    ERROR_UNKNOWN, // Unknown error
    ERROR_TOO_NEAR, // Error: the face is too near the camera
    ERROR_TOO_FAR, // Error: the face is too far from the camera
    ERROR_DISTANCES_BASE_UNKNOWN // contradictory detections
}
