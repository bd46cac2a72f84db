// Stand-in for Pili streaming 1.x's CameraStreamingManager (com.pili.pldroid.streaming, not served here):
// no camera, no encoder, no RTMP connection. It only moves through the streaming states and tells the
// state listener on the main thread, in the order the app waits for them:
// onResume -> PREPARING (0), READY (1), TORCH_INFO (8, false: no torch);
// startStreaming -> CONNECTING (2), STREAMING (3); stopStreaming, or onPause while streaming -> SHUTDOWN (4);
// switchCamera -> CAMERA_SWITCHED (7). captureFrame gives a blank (black) frame of the asked size.
// The session listener is kept but never asked: no audio recording can fail, no preview sizes exist.
package com.pili.pldroid.streaming;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pili.pldroid.streaming.widget.AspectFrameLayout;

import java.util.List;

/**
 * Drives camera preview and live streaming, as the app calls it.
 */
public class CameraStreamingManager {

    private static final String TAG = "CameraStreamingManager";

    /** Which codecs encode video and audio. */
    public enum EncodingType {
        SW_VIDEO_WITH_SW_AUDIO_CODEC,
        HW_VIDEO_WITH_HW_AUDIO_CODEC,
        SW_VIDEO_CODEC,
        HW_VIDEO_CODEC
    }

    /** The states this manager reports. */
    public static final class STATE {
        public static final int PREPARING = 0;
        public static final int READY = 1;
        public static final int CONNECTING = 2;
        public static final int STREAMING = 3;
        public static final int SHUTDOWN = 4;
        public static final int CAMERA_SWITCHED = 7;
        public static final int TORCH_INFO = 8;

        private STATE() {
        }
    }

    /** Receives the streaming states; onStateHandled gets the states a listener may handle itself. */
    public interface StreamingStateListener {
        void onStateChanged(int state, Object extra);

        boolean onStateHandled(int state, Object extra);
    }

    /** Asked by the manager when audio recording fails, a restart is due, or a preview size is chosen. */
    public interface StreamingSessionListener {
        boolean onRecordAudioFailedHandled(int err);

        boolean onRestartStreamingHandled(int err);

        Camera.Size onPreviewSizeSelected(List<Camera.Size> list);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private EncodingType encodingType;
    private StreamingProfile profile;
    private StreamingStateListener stateListener;
    private StreamingSessionListener sessionListener;
    private int cameraId;
    private boolean resumed;
    private boolean streaming;

    public CameraStreamingManager(Context context, AspectFrameLayout holder, GLSurfaceView preview,
                                  EncodingType encodingType) {
        this.encodingType = encodingType;
    }

    public void onPrepare(CameraStreamingSetting setting, StreamingProfile profile) {
        this.profile = profile;
        this.cameraId = setting.getCameraId();
    }

    public void setStreamingStateListener(StreamingStateListener listener) {
        this.stateListener = listener;
    }

    public void setStreamingSessionListener(StreamingSessionListener listener) {
        this.sessionListener = listener;
    }

    public void setStreamingProfile(StreamingProfile profile) {
        this.profile = profile;
        Log.i(TAG, "setStreamingProfile " + profile);
    }

    public void notifyProfileChanged(StreamingProfile profile) {
        this.profile = profile;
        Log.i(TAG, "notifyProfileChanged " + profile);
    }

    public void updateEncodingType(EncodingType encodingType) {
        this.encodingType = encodingType;
    }

    /** "Opens the camera": PREPARING, READY, then TORCH_INFO (no torch). */
    public synchronized void onResume() {
        if (!resumed) {
            resumed = true;
            report(STATE.PREPARING, null);
            report(STATE.READY, null);
            report(STATE.TORCH_INFO, Boolean.FALSE);
        }
    }

    /** "Closes the camera"; a running stream stops (SHUTDOWN). */
    public synchronized void onPause() {
        stopStreaming();
        resumed = false;
    }

    public synchronized void onDestroy() {
        stopStreaming();
        resumed = false;
    }

    /** CONNECTING, then STREAMING; ignored while the camera is closed or a stream runs. */
    public synchronized void startStreaming() {
        if (!resumed || streaming) {
            Log.w(TAG, "startStreaming ignored: resumed=" + resumed + ", streaming=" + streaming);
            return;
        }
        streaming = true;
        Log.i(TAG, "startStreaming " + profile + " (" + encodingType + "), nothing is sent");
        report(STATE.CONNECTING, null);
        report(STATE.STREAMING, null);
    }

    /** SHUTDOWN, if a stream runs. */
    public synchronized void stopStreaming() {
        if (streaming) {
            streaming = false;
            report(STATE.SHUTDOWN, null);
        }
    }

    public void switchCamera() {
        cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        report(STATE.CAMERA_SWITCHED, cameraId);
    }

    /** There is no torch; nothing happens. */
    public void turnLightOn() {
    }

    /** There is no torch; nothing happens. */
    public void turnLightOff() {
    }

    /** Gives the callback, on the main thread, a black frame of the asked size (null while paused). */
    public void captureFrame(final int width, final int height, final FrameCapturedCallback callback) {
        final boolean open = resumed;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap frame = null;
                if (open && width > 0 && height > 0) {
                    frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    frame.eraseColor(Color.BLACK);
                }
                callback.onFrameCaptured(frame);
            }
        });
    }

    private void report(final int state, final Object extra) {
        final StreamingStateListener listener = stateListener;
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStateChanged(state, extra);
            }
        });
    }
}
