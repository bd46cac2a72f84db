/*
 * Records short videos with the legacy android.hardware.Camera API. openCamera works out the front
 * and back camera IDs and picks the starting position. It then opens the camera, and createPreview
 * sets continuous-video focus, stabilization and orientation and attaches a CameraShortPreview.
 * Recording begins when a SurfaceReady bus event asks for it: startRecordingVideo builds a
 * MediaRecorder from a tuned CamcorderProfile, unlocks the camera to it and starts it.
 * stopRecordingVideo re-locks the camera, releases the recorder and either deletes the output or
 * hands it to mInterface. Touch input drives pinch zoom and tap focus, and state such as
 * mMediaRecorder, mOutputUri, mIsRecording and the image sizes is shared with the base class.
 */
package in.dormero.android.fragments;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.localytics.android.Localytics;
import com.parse.ParseUser;
import com.squareup.otto.Subscribe;

import in.dormero.android.R;
import in.dormero.android.DormeroApplication;
import in.dormero.android.activity.ImmersiveActivity;
import in.dormero.android.extras.Degrees;
import in.dormero.android.extras.Util;
import in.dormero.android.models.SurfaceReady;
import in.dormero.android.views.CameraShortPreview;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that owns the open Camera between openCamera and closeCamera and lends it to a
 * MediaRecorder only while recording.
 */
@SuppressWarnings("deprecation")
@TargetApi(16)
public class CameraShortFragment extends BaseCameraShortFragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * mPreviewFrame receives touch events, and mPreviewFrameChild holds the preview view at index
     * 0; both are cleared in onDestroyView.
     */
    RelativeLayout mPreviewFrame, mPreviewFrameChild;
    /**
     * Rebuilt on every createPreview; its surface becomes the recorder's preview display, so it
     * must exist before prepareMediaRecorder runs.
     */
    CameraShortPreview mPreviewView;
    /**
     * Null whenever no camera is open; onTouch, handleFocus and hasFlash check this before
     * touching it.
     */
    private Camera mCamera;
    /**
     * Set by setCameraDisplayOrientation and passed unmirrored to the recorder as its orientation
     * hint.
     */
    private int mDisplayOrientation;
    /**
     * True only when the camera lists continuous-video focus; it gates tap-to-focus in onTouch.
     */
    private boolean supportsFocusMode;
    /**
     * Spacing in pixels between the first two pointers at the last zoom step; each move is
     * compared against it.
     */
    private float mDist;




    /*Lifecycle*/

    public static CameraShortFragment newInstance(Bundle config) {
        // The retained instance keeps its fields across activity recreation, and the arguments
        // supply the optional "default_to_front_facing" flag read by openCamera.
        CameraShortFragment fragment = new CameraShortFragment();
        fragment.setRetainInstance(true);
        fragment.setArguments(config);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The flash icon and video button are hidden here; facing clicks go to onClick, which
        // hands them to the base class.
        mPreviewFrame = (RelativeLayout) view.findViewById(R.id.rootFrame);
        mPreviewFrameChild = (RelativeLayout) view.findViewById(R.id.rootFrameChild);
        mFlashIcon.setVisibility(View.GONE);
        mButtonFacing.setOnClickListener(this);
        mButtonVideo.setVisibility(View.GONE);
        mPreviewFrame.setOnTouchListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment is retained, so the stale view references are dropped to avoid holding the
        // old layout after its view is destroyed.
        mPreviewFrame = null;
        mPreviewFrameChild = null;
    }
    

    @Override
    public void onResume() {
        // Registration in onResume pairs with unregistration in onPause, so surfaceReady events
        // arrive only while the fragment is resumed.
        DormeroApplication.bus.register(this);
        Localytics.tagScreen(CameraShortFragment.class.getSimpleName());
        super.onResume();
    }

    @Override
    public void onPause() {
    	// The camera is released first, then the recorder, then the counter is stopped, before the
    	// bus stops delivering events.
    	closeCamera();
    	releaseRecorder();
    	stopCounter();
    	DormeroApplication.bus.unregister(this);
    	if (mCamera != null) {
            mCamera.lock();
        }
        super.onPause();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With no camera the event is not consumed.
        if (mCamera == null) {
            return false;
        }
        try {
            Camera.Parameters params = mCamera.getParameters();

            int action = event.getActionMasked();

            // Two or more fingers mean zoom: POINTER_DOWN records the starting spacing and each
            // MOVE adjusts zoom by one step from it.
            if (event.getPointerCount() > 1) {

                if (action == MotionEvent.ACTION_POINTER_DOWN) {
                    mDist = getFingerSpacing(event);
                } else if (action == MotionEvent.ACTION_MOVE && params.isZoomSupported()) {
                    mCamera.cancelAutoFocus();
                    handleZoom(event, params);
                }
            } else {
                // A single-finger lift triggers focus only when continuous-video focus is
                // supported.
                if (action == MotionEvent.ACTION_UP && supportsFocusMode) {
                    handleFocus();
                }
            }
            // Consuming the event keeps the following MOVE and UP events of the gesture coming to
            // this listener.
            return true;
        } catch (Exception ex) {
            Crashlytics.log("Error during onTouchevent");
            Crashlytics.logException(ex);
        }
        return false;

    }


    /**
     * Moves at most one zoom index per move event, clamped to the range 0 to maxZoom. For example,
     * with zoom 5 and max 30, a spacing growing from 200 to 210 gives 6, equal spacing leaves 5,
     * and shrinking at 0 stays 0.
     */
    private void handleZoom(MotionEvent event, Camera.Parameters params) {
        int maxZoom = params.getMaxZoom();
        int zoom = params.getZoom();
        float newDist = getFingerSpacing(event);
        if (newDist > mDist) {
            if (zoom < maxZoom)
                zoom++;
        } else if (newDist < mDist) {
            if (zoom > 0)
                zoom--;
        }
        mDist = newDist;
        params.setZoom(zoom);
        mCamera.setParameters(params);
    }

    /**
     * Cancels any running focus and starts a fresh autofocus pass with an empty callback; a
     * RuntimeException from the camera is logged and not rethrown.
     */
    public void handleFocus() {
        if (mCamera != null) {
            try {
                mCamera.cancelAutoFocus();
                mCamera.autoFocus(new Camera.AutoFocusCallback() {
                    public void onAutoFocus(boolean success, Camera camera) {
                    }
                });
            } catch (RuntimeException ex) {
                Crashlytics.log("Error during Autofocus");
                Crashlytics.logException(ex);
            }
        }
    }

    /**
     * Maps the touch area into the camera's focus-area space, which spans -1000 to 1000 on each
     * axis, and acts only when the device supports focus areas and offers auto mode.
     */
    public void handleFocus(MotionEvent event, Camera.Parameters params) {
        if (params.getMaxNumFocusAreas() != 0) {
            int pointerId = event.getPointerId(0);
            int pointerIndex = event.findPointerIndex(pointerId);
            // Get the pointer's current position
            float x = event.getX(pointerIndex);
            float y = event.getY(pointerIndex);

            List<String> supportedFocusModes = params
                    .getSupportedFocusModes();
            if (supportedFocusModes != null
                    && supportedFocusModes
                    .contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                float touchMajor = event.getTouchMajor();
                float touchMinor = event.getTouchMinor();
                // The rectangle is centred on the touch point and sized by the touch ellipse axes;
                // for example, x=300 with touchMajor 40 gives left 280 and right 320.
                Rect touchRect = new Rect(
                        (int) (x - touchMajor / 2),
                        (int) (y - touchMinor / 2),
                        (int) (x + touchMajor / 2),
                        (int) (y + touchMinor / 2));
                final Rect focusArea = new Rect();
                // Integer scaling by imageWidth and imageHeight, which createPreview set from the
                // swapped preview size. For example, left 540 with imageWidth 1080 gives
                // 540*2000/1080-1000 = 0, the centre.
                focusArea.set(touchRect.left * 2000
                                / imageWidth - 1000,
                        touchRect.top * 2000 / imageHeight
                                - 1000,
                        touchRect.right * 2000
                                / imageWidth - 1000,
                        touchRect.bottom * 2000
                                / imageHeight - 1000);
                List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                // 1000 is the highest weight a Camera.Area accepts.
                focusAreas.add(new Camera.Area(focusArea, 1000));
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                params.setFocusAreas(focusAreas);
                // The area and mode are applied before autoFocus so that this pass uses them.
                mCamera.setParameters(params);
                mCamera.autoFocus(new Camera.AutoFocusCallback() {

                    @Override
                    public void onAutoFocus(boolean arg0, Camera camera) {
                    }
                });
            }
        }
    }


    /**
     * Euclidean distance between pointers 0 and 1, so callers must ensure at least two pointers
     * are down; for example, (0,0) and (30,40) give 50.
     */
    private float getFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }




    /*Events*/

    @Override
    public void onClick(View view) {
        // Only rootFrame clicks are handled here, by triggering focus; every other view, such as
        // the facing button, falls through to the base class.
        switch (view.getId()) {
            default:
                if (view.getId() == R.id.rootFrame) {
                    handleFocus();
                }
                else {
                    super.onClick(view);
                }
                break;
        }
    }

    private void supportsFocus(Camera camera) {
        Camera.Parameters param = camera.getParameters();
        List<String> focusModes = param.getSupportedFocusModes();
        // A null mode list counts as unsupported.
        supportsFocusMode = focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
    }

    @SuppressWarnings("SimplifiableIfStatement")
    private boolean hasFlash() {
        if (mCamera == null) {
            return false;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        if (parameters.getFlashMode() == null) {
            return false;
        }
        List<String> supportedFlashModes = parameters.getSupportedFlashModes();
        return supportedFlashModes != null && !supportedFlashModes.isEmpty() && (supportedFlashModes.size() != 1 || !supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF));
    }

    /**
     * Start video recording when surface was created.
     */
    @Subscribe
    public void surfaceReady(SurfaceReady isSurfaceReady) {
        // A null event or one without startRecording is ignored; otherwise recording starts 50 ms
        // later on the looper of the thread that delivered the event.
        if (isSurfaceReady != null && isSurfaceReady.startRecording) {
            // Add 50 msec delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startRecordingVideo();
                }
            }, 50);
        }
    }


    /*Camera*/

    /**
     * Opens the current camera and creates its preview.
     */
    @Override
    public void openCamera() {
        // A missing or finishing activity means there is nothing to attach a preview to.
        if (mActivity == null || mActivity.isFinishing())
            return;
        try {
            // IDs cached in mInterface are reused, and -1 marks an unknown ID.
            int backCameraId = mInterface.getBackCamera() != null ? (Integer) mInterface.getBackCamera() : -1;
            int frontCameraId = mInterface.getFrontCamera() != null ? (Integer) mInterface.getFrontCamera() : -1;
            // The scan runs only while either ID is unknown; the first camera of each facing wins,
            // is cached back, and the loop stops once both are known.
            if (backCameraId == -1 || frontCameraId == -1) {
                int cameraCount = Camera.getNumberOfCameras();
                if (cameraCount == 0) {
                    // With no cameras the error is raised and no camera is opened.
                    throwError(new Exception("No cameras are available on this device."));
                    return;
                }
                for (int i = 0; i < cameraCount; i++) {
                    if (frontCameraId != -1 && backCameraId != -1)
                        break;
                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && frontCameraId == -1) {
                        frontCameraId = i;
                        mInterface.setFrontCamera(i);
                    }
                    else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK && backCameraId == -1) {
                        backCameraId = i;
                        mInterface.setBackCamera(i);
                    }
                }
            }

            // Make sure we set the correct camera position ID (0 = unknown, 1 = front, 2 = back)
            if (getCurrentCameraPosition() == 0) {
                if (getArguments() != null && !getArguments().getBoolean("default_to_front_facing", true)) {
                    //Back cam by default
                    if (mInterface.getBackCamera() == null || (Integer) mInterface.getBackCamera() == -1) {
                        mButtonFacing.setImageResource(R.drawable.mcam_camera_rear);
                        mInterface.setCameraPosition(mInterface.getFrontCamera() == null || (Integer) mInterface.getFrontCamera() == -1 ? 0 : 1);
                    }
                    else {
                        mButtonFacing.setImageResource(R.drawable.mcam_camera_front);
                        mInterface.setCameraPosition(2);
                    }
                }
                else {
                    //Front cam by default
                    if (mInterface.getFrontCamera() == null || (Integer) mInterface.getFrontCamera() == -1) {
                        mButtonFacing.setImageResource(R.drawable.mcam_camera_front);
                        mInterface.setCameraPosition(mInterface.getBackCamera() == null || (Integer) mInterface.getBackCamera() == -1 ? 0 : 2);
                    }
                    else {
                        mButtonFacing.setImageResource(R.drawable.mcam_camera_rear);
                        mInterface.setCameraPosition(1);
                    }
                }
            }

            // The current position maps to a camera ID, and -1 falls back to camera 0.
            int cameraId = getCurrentCameraId();
            mCamera = Camera.open(cameraId != -1 ? cameraId : 0);
            // On API 17 and later the shutter sound is turned off wherever the camera allows it.
            if (Util.isAPI17()) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId != -1 ? cameraId : 0, info);
                if (info.canDisableShutterSound)
                    mCamera.enableShutterSound(false);
            }
            // The preview is built before the recorder because prepareMediaRecorder needs
            // mPreviewView's surface.
            createPreview();

            // This recorder is only a placeholder; prepareMediaRecorder releases it and builds a
            // fresh one for each recording.
            mMediaRecorder = new MediaRecorder();
        } catch (IllegalStateException e) {
            Crashlytics.logException(e);
            throwError(new Exception("Cannot access the camera.", e));
        } catch (RuntimeException e) {
            Crashlytics.logException(e);
            throwError(new Exception("Cannot access the camera, you may need to restart your device.", e));
        }
    }

    /**
     * Combines sensor orientation, display rotation and facing into mDisplayOrientation; only the
     * preview of the front camera (position 1) in portrait is mirrored.
     */
    private void setCameraDisplayOrientation(Camera.Parameters parameters) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(getCurrentCameraId(), info);

        int degrees = Degrees.getDisplayRotation(mActivity);
        mDisplayOrientation = Degrees.getDisplayOrientation(info.orientation, degrees, info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
        Log.d("CameraFragment", String.format("Orientations: Sensor = %d˚, Device = %d˚, Display = %d˚", info.orientation, degrees, mDisplayOrientation));

        int previewOrientation = mDisplayOrientation;
        // Mirror the preview for the front camera in portrait
        if (Degrees.isPortrait(degrees) && getCurrentCameraPosition() == 1)
            previewOrientation = Degrees.mirror(mDisplayOrientation);
        mCamera.setDisplayOrientation(previewOrientation);
    }

    /**
     * Sets focus mode, recording hint, stabilization and orientation in one setParameters call,
     * then picks a preview size and swaps it into imageWidth and imageHeight. For example, a
     * 1920x1080 preview gives imageWidth 1080 and imageHeight 1920.
     */
    private void createPreview() {
        try {

            Camera.Parameters parameters = mCamera.getParameters();
            supportsFocus(mCamera);
            if (supportsFocusMode)
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            parameters.setRecordingHint(true);

            if (parameters.isVideoStabilizationSupported())
                parameters.setVideoStabilization(true);
            setCameraDisplayOrientation(parameters);
            mCamera.setParameters(parameters);


            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            Camera.Size previewSize = Util.getOptimalPreviewSize(sizes, ImmersiveActivity.screenWidth, ImmersiveActivity.screenHeight,false);
            imageWidth = previewSize.height;
            imageHeight = previewSize.width;

            if (mActivity != null) {
                mPreviewView = new CameraShortPreview(mActivity, mCamera, true);
                // Only an earlier CameraShortPreview at index 0 is replaced, so reopening never
                // stacks previews, and adding at index 0 keeps the preview beneath its siblings.
                if (mPreviewFrameChild.getChildCount() > 0 && (mPreviewFrameChild.getChildAt(0) instanceof CameraShortPreview)) {
                    mPreviewFrameChild.removeViewAt(0);
                }
                mPreviewFrameChild.addView(mPreviewView, 0);
                // The media-overlay layer places this surface above a plain SurfaceView while it
                // stays under the window's own views.
                mPreviewView.setZOrderMediaOverlay(true);
            }
        } catch (Throwable t) {
            // On any failure the camera is re-locked first; if that fails, that error is reported
            // instead and the original is dropped.
            try {
                mCamera.lock();
            } catch (IllegalStateException ex) {
                Crashlytics.log("Failed to re-lock camera");
                Crashlytics.logException(ex);
                throwError(new Exception("Failed to re-lock camera: " + ex.getMessage(), ex));
                return;
            }
            Crashlytics.log("Failed to prepare recording");
            Crashlytics.logException(t);
            throwError(new Exception("Failed to prepare recording: " + t.getMessage(), t));
        }
    }

    @Override
    public void closeCamera() {
        // The camera is locked back from any recorder before release, ignoring failure, and then
        // nulled so later null checks see it as closed.
        try {
            if (mCamera != null) {
                try {
                    mCamera.lock();
                } catch (Throwable ignored) {
                }
                mCamera.release();
                mCamera = null;
            }
        } catch (IllegalStateException e) {
            Crashlytics.logException(e);
            throwError(new Exception("Illegal state while trying to close camera.", e));
        }
    }





    /*Recording*/

    private boolean prepareMediaRecorder() {
        // Starts from the QUALITY_HIGH profile and forces MP4, H.264, AAC, 48 kbps audio and 44.1
        // kHz. Video gets 1.5 Mbps on API 18+ when the current Parse user's "compressFiles" is
        // true and 900 kbps otherwise, which assumes a logged-in Parse user.
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
        profile.videoCodec = MediaRecorder.VideoEncoder.H264;
        profile.audioCodec = MediaRecorder.AudioEncoder.AAC;
        profile.audioBitRate = 48000;
        profile.audioSampleRate = 44100;
        if (Util.isAPI18() && ParseUser.getCurrentUser().getBoolean("compressFiles"))
            profile.videoBitRate = 1500000;
        else
            profile.videoBitRate = 900000;
        return prepareMediaRecorder(profile);
    }

    /**
     * The order matters: orientation, a fresh recorder, camera unlock, setCamera, then the
     * sources, which MediaRecorder needs before setProfile. The profile's size is then overridden
     * and prepare is called; the method returns true only if prepare succeeds.
     */
    private boolean prepareMediaRecorder(CamcorderProfile profile) {
        boolean success = false;
        try {
            if (mActivity != null) {
                Camera.Parameters parameters = mCamera.getParameters();
                setCameraDisplayOrientation(parameters);
                releaseRecorder();
                mMediaRecorder = new MediaRecorder();
                mCamera.unlock();

                mMediaRecorder.setCamera(mCamera);
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
                mMediaRecorder.setProfile(profile);

                // getSupportedVideoSizes returns null when video shares the preview sizes, hence
                // the fallback.
                List<Camera.Size> sizes = parameters.getSupportedVideoSizes();
                if (sizes == null) {
                    sizes = parameters.getSupportedPreviewSizes();
                }
                Camera.Size videoSize = Util.getOptimalPreviewSize(sizes, ImmersiveActivity.screenWidth, ImmersiveActivity.screenHeight,false);
                // Unlike the preview size, the recording size is stored unswapped.
                recimageHeight = videoSize.height;
                recimageWidth = videoSize.width;
                mMediaRecorder.setVideoSize(recimageWidth, recimageHeight);

                Uri outputUri = Uri.fromFile(getOutputMediaFile());
                    // The output is stored as a plain path without the file scheme;
                    // stopRecordingVideo uses it to delete or send the file.
                    mOutputUri = outputUri.toString().replace("file://","");
                mMediaRecorder.setOutputFile(outputUri.getPath());

                // The hint uses the unmirrored orientation, so the file is never mirrored even
                // when the preview is.
                mMediaRecorder.setOrientationHint(mDisplayOrientation);
                mMediaRecorder.setPreviewDisplay(mPreviewView.getHolder().getSurface());
                try {
                    mMediaRecorder.prepare();
                    success = true;
                } catch (Throwable t) {
                    // On a failed prepare the recorder is released and the camera taken back, so
                    // the preview keeps working.
                    releaseRecorder();
                    mCamera.lock();
                    Crashlytics.logException(t);
                    throwError(new Exception("Failed to prepare the media recorder: " + t.getMessage(), t));
                }
            }
        } catch (Throwable t) {
            try {
                if (mCamera != null)
                    mCamera.lock();
            } catch (IllegalStateException ex) {
                Crashlytics.logException(ex);
                throwError(new Exception("Failed to re-lock camera: " + ex.getMessage(), ex));
                return false;
            }
            Crashlytics.logException(t);
            throwError(new Exception("Failed to begin recording: " + t.getMessage(), t));
            return false;
        }
        return success;
    }

    @Override
    public boolean startRecordingVideo() {
    	// When preparation succeeds, the controls switch to recording mode, the recorder starts
    	// and the flags are set; the on-screen counter starts 1.5 s later on the UI thread.
    	if (prepareMediaRecorder()) {
            try {
            	mButtonVideo.setImageResource(R.drawable.player_stop);
                recordBtnHelper.setVisibility(View.GONE);
                mButtonFacing.setVisibility(View.GONE);
            	mMediaRecorder.start();
            	mInterface.setDidRecord(true);
                mInterface.startEvent();
                mIsRecording = true;
                // The recording start is stamped 1500 ms ahead to match the delayed counter; -1 on
                // failure marks it invalid so that nothing is sent.
                mInterface.setRecordingStart(System.currentTimeMillis() + 1500);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    startCounter();
                                }
                            });
                        } catch (Exception e){};
                    }
                }, 1500);
                return true;
            }catch (Throwable t) {
                Crashlytics.log("PreviewWidth:"+imageWidth);
                Crashlytics.log("PreviewHeight: "+imageHeight);
                Crashlytics.log("RecWidth:"+recimageWidth);
                Crashlytics.log("RecHeight: "+recimageHeight);
                Crashlytics.log("Error during recording start");
                Crashlytics.logException(t);
                t.printStackTrace();
                mInterface.setRecordingStart(-1);
                // Stopping with inform false deletes the partial output file.
                stopRecordingVideo(false, false);
                throwError(new Exception("Failed to start recording: " + t.getMessage(), t));
            }

        }
        // This point is reached only when preparation failed or start threw, and the method then
        // returns false.
        super.startRecordingVideo();
    	return false;
    }

    @Override
    public boolean stopRecordingVideo(boolean reachedZero, boolean inform) {
        // The camera is taken back from the recorder before the recorder is released; a failure is
        // only logged.
        if (mCamera != null) {
            try {
                mCamera.lock();
            } catch (Throwable t) {
                Crashlytics.logException(t);
                t.printStackTrace();
            }
        }
        releaseRecorder();


        // The file is kept only if something was recorded and the caller asked to be informed. For
        // example, inform false deletes it and clears mOutputUri.
        if (!mInterface.didRecord() || !inform) {
            if (mOutputUri != null) {
                File out = new File(mOutputUri);
                if (out.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    out.delete();
                }
                mOutputUri = null;
            }
        }

        mButtonVideo.setImageResource(R.drawable.player_record);
        recordBtnHelper.setVisibility(View.GONE);
        mButtonFacing.setVisibility(View.GONE);
        // The video is sent only when the start stamp is valid, the activity exists and inform is
        // set.
        if (mInterface.getRecordingStart() > -1 && mActivity != null && inform)
            mInterface.sendVideo(mOutputUri, System.currentTimeMillis());
        // All recording state is reset whether or not a file was sent, and the method always
        // returns false.
        mInterface.stopEvent();
        mIsRecording = false;
        mInterface.setDidRecord(false);
        stopCounter();
        super.stopRecordingVideo(reachedZero, inform);
        
        return false;
    }
    
}
