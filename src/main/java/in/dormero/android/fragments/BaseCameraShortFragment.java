package in.dormero.android.fragments;

import android.app.Activity;
import android.content.Context;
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

import com.crashlytics.android.Crashlytics;

import in.dormero.android.R;
import in.dormero.android.extras.Util;
import in.dormero.android.interfaces.BaseShortCaptureInterface;

import java.io.File;

/**
 * Base of the short (Talky) video recorders. Inflates the recorder layout and binds its buttons,
 * keeps the recorder state shared with the subclasses (MediaRecorder, output path, recording flag,
 * preview and recording sizes), switches the camera, turns a click on the record button into a
 * start or a stop, and runs the countdown that fills the progress and stops the recording when the
 * host's length limit is reached. Subclasses open and close the camera and record.
 */
public abstract class BaseCameraShortFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "BaseCameraShortFragment";

    protected View mFlashIcon;
    protected ImageButton mButtonFacing;
    protected ImageButton mButtonVideo;
    protected View recordBtnHelper;
    protected ProgressBar mRecordProgress;

    protected Activity mActivity;
    protected BaseShortCaptureInterface mInterface;
    protected MediaRecorder mMediaRecorder;
    protected String mOutputUri;
    protected boolean mIsRecording;
    protected int imageWidth;
    protected int imageHeight;
    protected int recimageWidth;
    protected int recimageHeight;

    // Set by throwError: the host is closing the recorder, so record clicks are ignored until the
    // camera is opened again.
    private boolean mCameraError;
    private Handler mCounterHandler;

    /**
     * Runs every 100 ms while recording: fills the progress with the share of the length limit
     * used so far and stops the recording, for sending, once the host's end time has passed.
     */
    private final Runnable mCounterUpdater = new Runnable() {
        @Override
        public void run() {
            if (mCounterHandler == null || !mIsRecording) {
                return;
            }
            long now = System.currentTimeMillis();
            long limit = mInterface.getLengthLimit();
            // For example 2500 ms into a 10000 ms limit gives 25.
            long percent = limit > 0 ? Math.min(100, Math.max(0, (now - mInterface.getRecordingStart()) * 100 / limit)) : 0;
            if (mRecordProgress != null) {
                mRecordProgress.setProgress((int) percent);
            }
            mInterface.setSPProgress(percent);
            if (mInterface.getRecordingEnd() > -1 && now >= mInterface.getRecordingEnd()) {
                stopCounter();
                stopRecordingVideo(true, true);
            } else {
                mCounterHandler.postDelayed(this, 100);
            }
        }
    };

    /** Opens the current camera (the host's camera position) and shows its preview. */
    public abstract void openCamera();

    /** Releases the camera. */
    public abstract void closeCamera();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
        mInterface = (BaseShortCaptureInterface) context;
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
        mFlashIcon = view.findViewById(R.id.flashIcon);
        mButtonFacing = (ImageButton) view.findViewById(R.id.facing);
        mButtonVideo = (ImageButton) view.findViewById(R.id.video);
        recordBtnHelper = view.findViewById(R.id.recordBtnHelper);
        mRecordProgress = (ProgressBar) view.findViewById(R.id.recordProgress);
        mButtonVideo.setOnClickListener(this);
    }

    /**
     * The camera is opened each time the recorder comes to the front; subclasses close it in
     * onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        mCameraError = false;
        openCamera();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.video) {
            clickRecordButton();
        } else if (view.getId() == R.id.facing && !mIsRecording) {
            // The icon shows the camera the button switches to: the rear one while the front one
            // is in use.
            mInterface.toggleCameraPosition();
            mButtonFacing.setImageResource(getCurrentCameraPosition() == 1 ? R.drawable.mcam_camera_rear : R.drawable.mcam_camera_front);
            closeCamera();
            mCameraError = false;
            openCamera();
        }
    }

    /**
     * Same as a tap on the record button: stops a running recording and hands it to the host for
     * sending, or starts one. Ignored after a camera error.
     */
    public void clickRecordButton() {
        if (mIsRecording) {
            stopRecordingVideo(false, true);
        } else if (!mCameraError && mActivity != null) {
            startRecordingVideo();
        }
    }

    /**
     * What is left when a subclass could not start a recording: nothing records and the record
     * button shows again.
     */
    public boolean startRecordingVideo() {
        mIsRecording = false;
        if (mButtonVideo != null) {
            mButtonVideo.setImageResource(R.drawable.player_record);
        }
        return false;
    }

    /**
     * Common end of a recording, after the subclass has released the recorder: the countdown
     * stops and the fragment no longer counts as recording.
     */
    public boolean stopRecordingVideo(boolean reachedZero, boolean inform) {
        stopCounter();
        mIsRecording = false;
        return false;
    }

    /**
     * Stops a running recording (which writes the file out) and frees the recorder. A stop that
     * fails leaves no usable file, so the output is deleted and forgotten.
     */
    protected void releaseRecorder() {
        if (mMediaRecorder != null) {
            if (mIsRecording) {
                try {
                    mMediaRecorder.stop();
                } catch (RuntimeException e) {
                    // Stopped before any data was written.
                    Crashlytics.logException(e);
                    if (mOutputUri != null) {
                        //noinspection ResultOfMethodCallIgnored
                        new File(mOutputUri).delete();
                        mOutputUri = null;
                    }
                }
            }
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /** Starts the countdown of a running recording (see mCounterUpdater). */
    protected void startCounter() {
        stopCounter();
        // The counter is started 1.5 s after the recording; a recording already stopped by then
        // gets none.
        if (!mIsRecording) {
            return;
        }
        mCounterHandler = new Handler();
        mCounterHandler.post(mCounterUpdater);
    }

    protected void stopCounter() {
        if (mCounterHandler != null) {
            mCounterHandler.removeCallbacks(mCounterUpdater);
            mCounterHandler = null;
        }
    }

    /**
     * Reports a camera or recorder failure: it is logged and the host closes the recorder
     * (closeCameraFragmentOnError).
     */
    protected void throwError(Exception e) {
        Log.e(TAG, e.getMessage(), e);
        mCameraError = true;
        if (mInterface != null) {
            mInterface.closeCameraFragmentOnError();
        }
    }

    /** 1 = front, 2 = back, 0 = not chosen yet (kept by the host). */
    protected int getCurrentCameraPosition() {
        return mInterface.getCurrentCameraPosition();
    }

    /** Id of the camera at the current position, or -1 if it is not known. */
    protected int getCurrentCameraId() {
        Object id = mInterface.getCurrentCameraId();
        return id instanceof Integer ? (Integer) id : -1;
    }

    /**
     * A new, time-stamped .mp4 file in the folder the host gave as "save_dir", or in the app's
     * video folder.
     */
    protected File getOutputMediaFile() {
        String saveDir = getArguments() != null ? getArguments().getString("save_dir") : null;
        File dir = saveDir != null ? new File(saveDir) : Util.createFinalSentPathDir();
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return new File(Util.createFinalSentPathWOMediaLibrary(dir.getAbsolutePath()));
    }
}
