// Stand-in for ExoPlayer r1's UnsupportedDrmException (not served here): the DRM error with the reason
// the app's onError reads.
package com.google.android.exoplayer.drm;

/**
 * The DRM scheme of the content cannot be used on this device.
 */
public final class UnsupportedDrmException extends Exception {

    /** The scheme is not supported. */
    public static final int REASON_UNSUPPORTED_SCHEME = 1;

    /** One of the REASON_ constants. */
    public final int reason;

    public UnsupportedDrmException(int reason) {
        this.reason = reason;
    }
}
