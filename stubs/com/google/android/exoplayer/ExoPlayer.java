// Stand-in for ExoPlayer r1 (com.google.android.exoplayer, not served here): only the playback state
// and time constants that the app's DemoPlayer, EventLogger and screens use. No player, decoder or
// renderer is rebuilt; DemoPlayer plays through android.media.MediaPlayer and reports these states.
package com.google.android.exoplayer;

/**
 * Playback states and the unknown-time value of a player.
 */
public interface ExoPlayer {

    /** Neither prepared nor preparing. */
    int STATE_IDLE = 1;
    /** Being prepared. */
    int STATE_PREPARING = 2;
    /** Prepared, but not able to play from the current position yet. */
    int STATE_BUFFERING = 3;
    /** Able to play from the current position. */
    int STATE_READY = 4;
    /** Has played to the end of the media. */
    int STATE_ENDED = 5;

    /** A duration or position that is not known. */
    long UNKNOWN_TIME = -1;
}
