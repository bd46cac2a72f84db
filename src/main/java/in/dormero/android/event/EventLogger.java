/*
 * Writes one Android log line under the tag "EventLogger" for each DemoPlayer callback it gets:
 * state changes, video size changes, info, buffering progress and errors. Each line except the
 * video size line carries the seconds elapsed since startSession(). That time comes from
 * getSessionTimeString(), which reads the start time set by startSession(), so startSession() has
 * to run before the other calls.
 */
package in.dormero.android.event;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer.ExoPlayer;

import java.util.Locale;

import in.dormero.android.player.DemoPlayer;

/**
 * Logs what a {@link DemoPlayer} does during a session (state changes, video size, info,
 * buffering, errors), each line stamped with the seconds since {@link #startSession()}.
 */
public class EventLogger implements DemoPlayer.Listener, DemoPlayer.InfoListener,
        DemoPlayer.InternalErrorListener {

    private static final String TAG = "EventLogger";

    /**
     * Set from SystemClock.elapsedRealtime(), which counts from boot and ignores wall-clock
     * changes. Until startSession() runs it stays 0, so the logged times would count from boot.
     */
    private long sessionStartTimeMs;

    public void startSession() {
        sessionStartTimeMs = SystemClock.elapsedRealtime();
        // The start line writes a literal 0 instead of a formatted time, since no time has passed
        // yet.
        Log.d(TAG, "start [0]");
    }

    public void endSession() {
        Log.d(TAG, "end [" + getSessionTimeString() + "]");
    }

    // DemoPlayer.Listener

    @Override
    public void onStateChanged(boolean playWhenReady, int state) {
        Log.d(TAG, "state [" + getSessionTimeString() + ", " + playWhenReady + ", "
                + getStateString(state) + "]");
    }

    @Override
    public void onError(Exception e) {
        Log.e(TAG, "playerFailed [" + getSessionTimeString() + "]", e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
        // This line carries no session time.
        Log.d(TAG, "videoSizeChanged [" + width + ", " + height + ", " + unappliedRotationDegrees
                + ", " + pixelWidthHeightRatio + "]");
    }

    // DemoPlayer.InfoListener

    @Override
    public void onInfo(int what, int extra) {
        Log.d(TAG, "info [" + getSessionTimeString() + ", " + what + ", " + extra + "]");
    }

    @Override
    public void onBufferingUpdate(int percent) {
        // Logged at verbose level, because buffering updates arrive often.
        Log.v(TAG, "buffered [" + getSessionTimeString() + ", " + percent + "%]");
    }

    // DemoPlayer.InternalErrorListener

    @Override
    public void onRendererInitializationError(Exception e) {
        Log.e(TAG, "internalError [" + getSessionTimeString() + ", rendererInitError]", e);
    }

    @Override
    public void onPlayerError(int what, int extra) {
        Log.e(TAG, "internalError [" + getSessionTimeString() + ", playerError " + what + ", " + extra + "]");
    }

    /**
     * Maps each ExoPlayer state to one letter. A value outside these five cases prints "?".
     */
    private String getStateString(int state) {
        switch (state) {
            case ExoPlayer.STATE_BUFFERING:
                return "B";
            case ExoPlayer.STATE_ENDED:
                return "E";
            case ExoPlayer.STATE_IDLE:
                return "I";
            case ExoPlayer.STATE_PREPARING:
                return "P";
            case ExoPlayer.STATE_READY:
                return "R";
            default:
                return "?";
        }
    }

    private String getSessionTimeString() {
        // Seconds with two decimals. For example, a start of 10000 ms and a current time of 11500
        // ms gives 1500 / 1000f, printed as "1.50". Locale.US keeps the decimal point a dot on
        // every device.
        return String.format(Locale.US, "%.2f", (SystemClock.elapsedRealtime() - sessionStartTimeMs) / 1000f);
    }
}
