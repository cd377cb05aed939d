/*
 * Holds per-activity state as plain fields with getters and setters, with no validation or change
 * notification: readers see what the last writer set, and null until then. As an androidx
 * ViewModel it outlives configuration changes such as rotation, so fragments recreated afterwards
 * can read the paths and orientation again.
 */
package com.talbetro.vdphotoselfiecapture.model;

import androidx.lifecycle.ViewModel;

import com.zenratro.display.DisplayOrientation;

/**
 * State of one selfie activity that its fragments share: the fragment shown, the orientation and
 * the files a capture produced.
 */
public class VDPhotoSelfieViewModel extends ViewModel {
    /**
     * Stores a type, not an instance.
     */
    private Class<?> currentAction;
    /**
     * Set by the tutorial activity from configuration before its fragment starts.
     */
    private DisplayOrientation displayOrientation;
    /**
     * The full image and the frame image each have a cropped counterpart.
     */
    private String fullImagePath;
    private String croppedFullImagePath;
    private String frameImagePath;
    private String croppedFrameImagePath;
    /**
     * The challenge outputs, null until a challenge sets them.
     */
    private String challengeVideoPath;
    private String challengeToken;

    public Class<?> getCurrentAction() { return currentAction; }
    public void setCurrentAction(final Class<?> currentAction) { this.currentAction = currentAction; }
    public DisplayOrientation getDisplayOrientation() { return displayOrientation; }
    public void setDisplayOrientation(final DisplayOrientation displayOrientation) { this.displayOrientation = displayOrientation; }
    public String getFullImagePath() { return fullImagePath; }
    public void setFullImagePath(final String fullImagePath) { this.fullImagePath = fullImagePath; }
    public String getCroppedFullImagePath() { return croppedFullImagePath; }
    public void setCroppedFullImagePath(final String croppedFullImagePath) { this.croppedFullImagePath = croppedFullImagePath; }
    public String getFrameImagePath() { return frameImagePath; }
    public void setFrameImagePath(final String frameImagePath) { this.frameImagePath = frameImagePath; }
    public String getCroppedFrameImagePath() { return croppedFrameImagePath; }
    public void setCroppedFrameImagePath(final String croppedFrameImagePath) { this.croppedFrameImagePath = croppedFrameImagePath; }
    public String getChallengeVideoPath() { return challengeVideoPath; }
    public void setChallengeVideoPath(final String challengeVideoPath) { this.challengeVideoPath = challengeVideoPath; }
    public String getChallengeToken() { return challengeToken; }
    public void setChallengeToken(final String challengeToken) { this.challengeToken = challengeToken; }
}
