// Stand-in for FFmpegAndroid (com.github.hiteshsondhi88.libffmpeg, not served at the API the app calls):
// thrown by FFmpeg.execute while an earlier command is still running.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

/**
 * Signals that FFmpeg runs one command at a time and one is still running.
 */
public class FFmpegCommandAlreadyRunningException extends Exception {

    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
