// Stand-in for FFmpegAndroid (com.github.hiteshsondhi88.libffmpeg, not served at the API the app calls):
// the callbacks of FFmpeg.execute, run on the main thread, with the tag the command was given.
package com.github.hiteshsondhi88.libffmpeg;

/**
 * Follows one ffmpeg command: start, each output line, success or failure with the whole output
 * and the caller's tag, then finish. The app overrides what it needs, the rest do nothing.
 */
public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message, Object tag) {
    }

    public void onFailure(String message, Object tag) {
    }

    public void onFinish() {
    }
}
