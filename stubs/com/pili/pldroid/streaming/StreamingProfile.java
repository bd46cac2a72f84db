// Stand-in for Pili streaming 1.x's StreamingProfile (com.pili.pldroid.streaming, not served here): holds
// the stream, qualities and encoder settings the app sets, and steps the video quality up or down. No
// encoder reads them.
package com.pili.pldroid.streaming;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What to stream, to where, at which quality.
 */
public class StreamingProfile {

    // Supported qualities by index, lowest first: index 0 for slower and 1 for faster connections.
    private static final int[] VIDEO_QUALITIES = {2, 10};
    private static final int[] AUDIO_QUALITIES = {10, 11};

    private int videoQuality = VIDEO_QUALITIES[0];
    private int audioQuality = AUDIO_QUALITIES[0];
    private int preferredWidth;
    private int preferredHeight;
    private Stream stream;
    private EncoderRCModes encoderRCMode;
    private SendingBufferProfile sendingBufferProfile;

    /** Rate control of the video encoder. */
    public enum EncoderRCModes {
        QUALITY_PRIORITY
    }

    /** The stream to publish, as its JSON description (id, hub, publish key, hosts). */
    public static class Stream {

        private final JSONObject json;

        public Stream(JSONObject json) {
            this.json = json;
        }

        @Override
        public String toString() {
            return String.valueOf(json);
        }
    }

    /** Sending buffer thresholds: low and high water marks, durations in s, max size in ms. */
    public static class SendingBufferProfile {

        private final float lowThreshold;
        private final float highThreshold;
        private final float durationLimit;
        private final long maxBufferMs;

        public SendingBufferProfile(float lowThreshold, float highThreshold, float durationLimit, long maxBufferMs) {
            this.lowThreshold = lowThreshold;
            this.highThreshold = highThreshold;
            this.durationLimit = durationLimit;
            this.maxBufferMs = maxBufferMs;
        }
    }

    /** Index to video quality. */
    public Map<Integer, Integer> getSupportVideoQualities() {
        return asMap(VIDEO_QUALITIES);
    }

    /** Index to audio quality. */
    public Map<Integer, Integer> getSupportAudioQualities() {
        return asMap(AUDIO_QUALITIES);
    }

    public StreamingProfile setVideoQuality(int videoQuality) {
        this.videoQuality = videoQuality;
        return this;
    }

    public StreamingProfile setAudioQuality(int audioQuality) {
        this.audioQuality = audioQuality;
        return this;
    }

    public StreamingProfile setPreferredVideoEncodingSize(int width, int height) {
        this.preferredWidth = width;
        this.preferredHeight = height;
        return this;
    }

    public StreamingProfile setStream(Stream stream) {
        this.stream = stream;
        return this;
    }

    public StreamingProfile setEncoderRCMode(EncoderRCModes encoderRCMode) {
        this.encoderRCMode = encoderRCMode;
        return this;
    }

    public StreamingProfile setSendingBufferProfile(SendingBufferProfile sendingBufferProfile) {
        this.sendingBufferProfile = sendingBufferProfile;
        return this;
    }

    /** Raises the video quality by steps supported qualities, up to the highest. */
    public void improveVideoQuality(int steps) {
        videoQuality = VIDEO_QUALITIES[Math.min(VIDEO_QUALITIES.length - 1, indexOf(videoQuality) + steps)];
    }

    /** Lowers the video quality by steps supported qualities, down to the lowest. */
    public void reduceVideoQuality(int steps) {
        videoQuality = VIDEO_QUALITIES[Math.max(0, indexOf(videoQuality) - steps)];
    }

    @Override
    public String toString() {
        return "StreamingProfile[video=" + videoQuality + ", audio=" + audioQuality + ", size=" + preferredWidth
                + "x" + preferredHeight + ", rc=" + encoderRCMode + ", stream=" + stream + "]";
    }

    // Index of the highest supported quality not above the given one (0 if below all).
    private static int indexOf(int quality) {
        int index = 0;
        for (int i = 0; i < VIDEO_QUALITIES.length; i++) {
            if (VIDEO_QUALITIES[i] <= quality) {
                index = i;
            }
        }
        return index;
    }

    private static Map<Integer, Integer> asMap(int[] qualities) {
        Map<Integer, Integer> map = new LinkedHashMap<>();
        for (int i = 0; i < qualities.length; i++) {
            map.put(i, qualities[i]);
        }
        return map;
    }
}
