package in.dormero.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.localytics.android.Localytics;

import in.dormero.android.R;
import in.dormero.android.activity.ImmersiveActivity;
import in.dormero.android.extras.Degrees;
import in.dormero.android.extras.Util;
import in.dormero.android.interfaces.BaseCaptureInterface;
import in.dormero.android.views.CameraShortPreview;

import java.io.File;
import java.util.List;

/**
 * The recorder of the broadcast screen's "record" mode (BroadcastActivity): shows the camera,
 * switches between front and back camera and the torch, and records an MP4 into the app's video
 * folder until the record button is tapped again or the host's length limit runs out; the take
 * then goes to the host's preview (onShowPreview). A camera that cannot be used ends the screen
 * with the error as the "mcam_error" extra of a cancelled result, as BroadcastActivity reports
 * its own errors.
 */
@SuppressWarnings("deprecation")
public class CameraFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "CameraFragment";

    private Activity mActivity;
    private BaseCaptureInterface mInterface;
    private RelativeLayout mPreviewFrameChild;
    private ImageButton mButtonFlash;
    private ImageButton mButtonFacing;
    private ImageButton mButtonVideo;
    private View recordBtnHelper;
    private ProgressBar mRecordProgress;

    private Camera mCamera;
    private CameraShortPreview mPreviewView;
    private MediaRecorder mMediaRecorder;
    private String mOutputUri;
    private boolean mIsRecording;
    private boolean mFlashOn;
    private int mDisplayOrientation;
    private Handler mCounterHandler;

    /**
     * Runs every 100 ms while recording with a length limit: fills the progress and stops the
     * recording once the host's end time has passed.
     */
    private final Runnable mCounterUpdater = new Runnable() {
        @Override
        public void run() {
            if (mCounterHandler == null || !mIsRecording) {
                return;
            }
            long now = System.currentTimeMillis();
            long limit = mInterface.getLengthLimit();
            if (limit > 0) {
                mRecordProgress.setProgress((int) Math.min(100, (now - mInterface.getRecordingStart()) * 100 / limit));
            }
            if (now >= mInterface.getRecordingEnd()) {
                stopRecordingVideo(true);
            } else {
                mCounterHandler.postDelayed(this, 100);
            }
        }
    };

    public static Fragment newInstance(Bundle config) {
        CameraFragment fragment = new CameraFragment();
        fragment.setArguments(config);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
        mInterface = (BaseCaptureInterface) context;
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPreviewFrameChild = (RelativeLayout) view.findViewById(R.id.rootFrameChild);
        mButtonFlash = (ImageButton) view.findViewById(R.id.flashIcon);
        mButtonFacing = (ImageButton) view.findViewById(R.id.facing);
        mButtonVideo = (ImageButton) view.findViewById(R.id.video);
        recordBtnHelper = view.findViewById(R.id.recordBtnHelper);
        mRecordProgress = (ProgressBar) view.findViewById(R.id.recordProgress);
        mRecordProgress.setVisibility(mInterface.hasLengthLimit() ? View.VISIBLE : View.GONE);
        mButtonFlash.setOnClickListener(this);
        mButtonFacing.setOnClickListener(this);
        mButtonVideo.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Localytics.tagScreen(CameraFragment.class.getSimpleName());
        openCamera();
    }

    /**
     * Leaving the screen in the middle of a take discards it; the camera is released.
     */
    @Override
    public void onPause() {
        if (mIsRecording) {
            stopCounter();
            releaseRecorder();
            deleteOutput();
            mIsRecording = false;
            mInterface.setDidRecord(false);
            mInterface.stopEvent();
        }
        closeCamera();
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.video) {
            if (mIsRecording) {
                stopRecordingVideo(false);
            } else {
                startRecordingVideo();
            }
        } else if (view.getId() == R.id.facing && !mIsRecording) {
            mInterface.toggleCameraPosition();
            closeCamera();
            openCamera();
        } else if (view.getId() == R.id.flashIcon) {
            mFlashOn = mInterface.toggleFlash();
            applyFlash();
        }
    }

    /*Camera*/

    /**
     * Finds the front and back camera ids once (kept by the host), picks the back camera unless
     * "default_to_front_facing" asks for the front one, opens it and shows its preview.
     */
    private void openCamera() {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        try {
            int cameraCount = Camera.getNumberOfCameras();
            if (cameraCount == 0) {
                throwError(new Exception("No cameras are available on this device."));
                return;
            }
            if (mInterface.getFrontCamera() == null && mInterface.getBackCamera() == null) {
                for (int i = 0; i < cameraCount; i++) {
                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && mInterface.getFrontCamera() == null) {
                        mInterface.setFrontCamera(i);
                    } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK && mInterface.getBackCamera() == null) {
                        mInterface.setBackCamera(i);
                    }
                }
            }
            // 0 = not chosen yet, 1 = front, 2 = back
            if (mInterface.getCurrentCameraPosition() <= 0) {
                boolean front = getArguments() != null && getArguments().getBoolean("default_to_front_facing", false);
                mInterface.setCameraPosition((front && mInterface.getFrontCamera() != null) || mInterface.getBackCamera() == null ? 1 : 2);
            }
            boolean frontFacing = mInterface.getCurrentCameraPosition() == 1;
            // The icon shows the camera the button switches to.
            mButtonFacing.setImageResource(frontFacing ? R.drawable.mcam_camera_rear : R.drawable.mcam_camera_front);
            mButtonFacing.setVisibility(mInterface.getFrontCamera() != null && mInterface.getBackCamera() != null ? View.VISIBLE : View.GONE);

            int cameraId = getCurrentCameraId();
            mCamera = Camera.open(cameraId);
            Camera.Parameters parameters = mCamera.getParameters();
            Camera.Size previewSize = Util.getOptimalPreviewSize(parameters.getSupportedPreviewSizes(), ImmersiveActivity.screenWidth, ImmersiveActivity.screenHeight, false);
            if (previewSize != null) {
                parameters.setPreviewSize(previewSize.width, previewSize.height);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            parameters.setRecordingHint(true);
            mCamera.setParameters(parameters);

            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            int degrees = Degrees.getDisplayRotation(mActivity);
            mDisplayOrientation = Degrees.getDisplayOrientation(info.orientation, degrees, frontFacing);
            // Mirror the preview for the front camera in portrait
            mCamera.setDisplayOrientation(Degrees.isPortrait(degrees) && frontFacing ? Degrees.mirror(mDisplayOrientation) : mDisplayOrientation);

            List<String> flashModes = parameters.getSupportedFlashModes();
            mButtonFlash.setVisibility(flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH) ? View.VISIBLE : View.GONE);
            applyFlash();

            mPreviewView = new CameraShortPreview(mActivity, mCamera, false);
            mPreviewFrameChild.removeAllViews();
            mPreviewFrameChild.addView(mPreviewView);
        } catch (RuntimeException e) {
            Crashlytics.logException(e);
            throwError(new Exception("Cannot access the camera, you may need to restart your device.", e));
        }
    }

    private void closeCamera() {
        if (mCamera != null) {
            try {
                mCamera.lock();
            } catch (RuntimeException ignored) {
                // Already locked.
            }
            mCamera.release();
            mCamera = null;
        }
    }

    /** Turns the torch on or off as mFlashOn says, where the camera has one. */
    private void applyFlash() {
        mButtonFlash.setImageResource(mFlashOn ? R.drawable.ic_flash_on_72 : R.drawable.ic_flash_off_72);
        if (mCamera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> flashModes = parameters.getSupportedFlashModes();
            if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                parameters.setFlashMode(mFlashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            Crashlytics.logException(e);
        }
    }

    private int getCurrentCameraId() {
        Object id = mInterface.getCurrentCameraId();
        return id instanceof Integer ? (Integer) id : 0;
    }

    /*Recording*/

    private void startRecordingVideo() {
        if (mCamera == null) {
            return;
        }
        try {
            mOutputUri = getOutputMediaFile().getAbsolutePath();
            mMediaRecorder = new MediaRecorder();
            // The recorder takes the camera over; it is locked again when the take ends.
            mCamera.unlock();
            mMediaRecorder.setCamera(mCamera);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setProfile(CamcorderProfile.get(getCurrentCameraId(), CamcorderProfile.QUALITY_HIGH));
            mMediaRecorder.setOutputFile(mOutputUri);
            mMediaRecorder.setOrientationHint(mDisplayOrientation);
            mMediaRecorder.setPreviewDisplay(mPreviewView.getHolder().getSurface());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (Throwable t) {
            Crashlytics.logException(t);
            releaseRecorder();
            deleteOutput();
            try {
                mCamera.lock();
            } catch (RuntimeException ignored) {
                // Never unlocked.
            }
            throwError(new Exception("Failed to start recording: " + t.getMessage(), t));
            return;
        }
        mIsRecording = true;
        mButtonVideo.setImageResource(R.drawable.player_stop);
        mButtonFacing.setVisibility(View.GONE);
        recordBtnHelper.setVisibility(View.GONE);
        mInterface.setDidRecord(true);
        mInterface.startEvent();
        mInterface.setRecordingStart(System.currentTimeMillis());
        if (mInterface.hasLengthLimit()) {
            mCounterHandler = new Handler();
            mCounterHandler.post(mCounterUpdater);
        }
    }

    /**
     * Ends the take and hands it to the host's preview; reachedZero says the length limit ended
     * it. A take that could not be written goes over as null.
     */
    private void stopRecordingVideo(boolean reachedZero) {
        stopCounter();
        releaseRecorder();
        try {
            mCamera.lock();
        } catch (RuntimeException e) {
            Crashlytics.logException(e);
        }
        mIsRecording = false;
        mButtonVideo.setImageResource(R.drawable.player_record);
        recordBtnHelper.setVisibility(View.VISIBLE);
        mInterface.stopEvent();
        mInterface.onShowPreview(mOutputUri, reachedZero);
    }

    /**
     * Stops a running recording (which writes the file out) and frees the recorder. A stop that
     * fails leaves no usable file, so the output is deleted.
     */
    private void releaseRecorder() {
        if (mMediaRecorder != null) {
            if (mIsRecording) {
                try {
                    mMediaRecorder.stop();
                } catch (RuntimeException e) {
                    // Stopped before any data was written.
                    Crashlytics.logException(e);
                    deleteOutput();
                }
            }
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    private void stopCounter() {
        if (mCounterHandler != null) {
            mCounterHandler.removeCallbacks(mCounterUpdater);
            mCounterHandler = null;
        }
    }

    private void deleteOutput() {
        if (mOutputUri != null) {
            //noinspection ResultOfMethodCallIgnored
            new File(mOutputUri).delete();
            mOutputUri = null;
        }
    }

    /**
     * A new, time-stamped .mp4 file in the app's video folder, where BroadcastActivity.useVideo
     * registers it with the media library.
     */
    private File getOutputMediaFile() {
        return new File(Util.createFinalSentPathWOMediaLibrary(Util.createFinalSentPathDir().getAbsolutePath()));
    }

    /**
     * Ends the screen with the error as a cancelled result.
     */
    private void throwError(Exception e) {
        Log.e(TAG, e.getMessage(), e);
        if (mActivity != null) {
            mActivity.setResult(Activity.RESULT_CANCELED, new Intent().putExtra("mcam_error", e));
            mActivity.finish();
        }
    }
}
