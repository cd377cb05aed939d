// Stand-in (camera device) for CameraX's ImageInfo: what a frame of the ImageAnalysis stand-in tells about itself.
package androidx.camera.core;

public interface ImageInfo {
    int getRotationDegrees();
}
