// Stand-in for FFmpegAndroid (com.github.hiteshsondhi88.libffmpeg, not served at the API the app calls):
// the callbacks of FFmpeg.loadBinary, run on the main thread.
package com.github.hiteshsondhi88.libffmpeg;

/**
 * Told whether the ffmpeg binary answered; the app overrides what it needs, the rest do nothing.
 */
public class LoadBinaryResponseHandler {

    public void onSuccess() {
    }

    public void onFailure() {
    }
}
