package com.google.mlkit.vision.face;

/**
 * Stand-in for ML Kit's detected face (face detection is not served here): only the head angles
 * that the selfie SDK reads, as the face-detector stand-in computes them.
 */
public class Face {

    private final float headEulerAngleX;
    private final float headEulerAngleY;

    public Face(float headEulerAngleX, float headEulerAngleY) {
        this.headEulerAngleX = headEulerAngleX;
        this.headEulerAngleY = headEulerAngleY;
    }

    public float getHeadEulerAngleX() {
        return headEulerAngleX;
    }

    public float getHeadEulerAngleY() {
        return headEulerAngleY;
    }
}
