// Stand-in for ExoPlayer r1's ExoPlaybackException (not served here): the playback error DemoPlayer
// hands to its listeners' onError.
package com.google.android.exoplayer;

/**
 * An error during playback.
 */
public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message) {
        super(message);
    }
}
