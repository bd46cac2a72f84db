// Stand-in for FFmpegAndroid (com.github.hiteshsondhi88.libffmpeg, not served at the API the app calls):
// thrown by FFmpeg.loadBinary when no runnable ffmpeg binary is found on this host.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

/**
 * Signals that ffmpeg cannot run here: the binary is missing or not executable.
 */
public class FFmpegNotSupportedException extends Exception {

    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
