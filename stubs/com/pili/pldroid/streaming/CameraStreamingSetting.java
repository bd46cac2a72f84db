// Stand-in for Pili streaming 1.x's CameraStreamingSetting (com.pili.pldroid.streaming, not served here):
// holds the camera id, focus mode and preview size level/ratio the app sets. No camera is opened.
package com.pili.pldroid.streaming;

/**
 * Camera settings for the streaming manager.
 */
public class CameraStreamingSetting {

    /** Preview size class. */
    public enum PREVIEW_SIZE_LEVEL {
        SMALL
    }

    /** Preview aspect ratio. */
    public enum PREVIEW_SIZE_RATIO {
        RATIO_16_9
    }

    private int cameraId;
    private boolean continuousFocusModeEnabled;
    private PREVIEW_SIZE_LEVEL prvSizeLevel;
    private PREVIEW_SIZE_RATIO prvSizeRatio;

    public CameraStreamingSetting setCameraId(int cameraId) {
        this.cameraId = cameraId;
        return this;
    }

    public CameraStreamingSetting setContinuousFocusModeEnabled(boolean enabled) {
        this.continuousFocusModeEnabled = enabled;
        return this;
    }

    public CameraStreamingSetting setCameraPrvSizeLevel(PREVIEW_SIZE_LEVEL level) {
        this.prvSizeLevel = level;
        return this;
    }

    public CameraStreamingSetting setCameraPrvSizeRatio(PREVIEW_SIZE_RATIO ratio) {
        this.prvSizeRatio = ratio;
        return this;
    }

    int getCameraId() {
        return cameraId;
    }
}
