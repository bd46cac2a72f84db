package in.dormero.android.views;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import in.dormero.android.DormeroApplication;
import in.dormero.android.models.SurfaceReady;

/**
 * The camera preview of the short-video recorder. When its surface exists it starts the camera's
 * preview on it and posts {@link SurfaceReady} on the app bus, asking the recorder to start
 * recording at once when made with startRecording true.
 */
public class CameraShortPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CameraShortPreview";

    private final Camera camera;
    private final boolean startRecording;

    public CameraShortPreview(Activity activity, Camera camera, boolean startRecording) {
        super(activity);
        this.camera = camera;
        this.startRecording = startRecording;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Could not start the camera preview", e);
            return;
        }
        SurfaceReady surfaceReady = new SurfaceReady();
        surfaceReady.startRecording = startRecording;
        DormeroApplication.bus.post(surfaceReady);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The preview keeps running on the same surface; the recorder may own the camera now.
        Log.d(TAG, "Preview surface " + width + "x" + height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            camera.stopPreview();
        } catch (RuntimeException e) {
            // The camera was already released by the recorder.
            Log.d(TAG, "Camera preview already stopped", e);
        }
    }
}
