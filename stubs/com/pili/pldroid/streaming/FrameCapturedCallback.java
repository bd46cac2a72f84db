// Stand-in for Pili streaming 1.x's FrameCapturedCallback (com.pili.pldroid.streaming, not served here):
// receives the frame CameraStreamingManager.captureFrame gives.
package com.pili.pldroid.streaming;

import android.graphics.Bitmap;

/**
 * Receives one captured preview frame (null when there is none).
 */
public interface FrameCapturedCallback {

    void onFrameCaptured(Bitmap bmp);
}
