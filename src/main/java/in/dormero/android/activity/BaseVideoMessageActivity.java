/*
 * Records short video messages, converts them with FFmpeg and queues them for sending. onCreate
 * injects FFmpeg and the cache proxy, loads the FFmpeg binary, prepares the save folder and
 * restores camera and recording state that onSaveInstanceState wrote. ResampleTask downsizes a
 * recorded clip off the main thread. It then builds an FFmpeg command that muxes the resampled
 * video with the original audio and runs it through execFFmpegBinary. When conversion ends, in
 * success or failure, the flags timerOver and cancelShortVideoSend decide the next step.
 * uploadVideo pins the message locally and adds a TalkySendJob, a cancel deletes the files, and
 * any other case only sets conversionComplete. map tracks in-flight messages by source URL, and
 * each path that finishes a message removes its entry.
 */
package in.dormero.android.activity;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.danikula.videocache.HttpProxyCacheServer;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.localytics.android.Localytics;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.path.android.jobqueue.JobManager;

import dagger.ObjectGraph;

import in.dormero.android.DormeroApplication;
import in.dormero.android.commonvideolibrary.Resolution;
import in.dormero.android.commonvideolibrary.SamplerClip;
import in.dormero.android.commonvideolibrary.VideoResampler;
import in.dormero.android.extras.Util;
import in.dormero.android.fragments.CameraShortFragment;
import in.dormero.android.fragments.CameraShortFragment2;
import in.dormero.android.handlers.TalkySendJob;
import in.dormero.android.interfaces.BaseShortCaptureInterface;
import in.dormero.android.models.DataResult;
import in.dormero.android.models.TalkyVideoMessage;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Handles logic of recording the video message when user performs long press.
 * Has events like start, stop of recording kind of loggers.
 */


public class BaseVideoMessageActivity extends ImmersiveActivity implements BaseShortCaptureInterface {
    /**
     * setRecordingStart adds this limit to a start time, so it is in the same units as the
     * recording timestamps. Both getLengthLimit and getTotalLengthLimit return it.
     */
    protected final static long LENGTH_LIMIT = 10000L;
    protected boolean longpressactivated = false;
    protected long lastPress;
    protected String finalVideoUri = "";
    protected String preparedcommand = "";
    /**
     * Set true once an FFmpeg run finishes or fails to start. uploadVideo resets it to false.
     */
    protected boolean conversionComplete = false;
    /**
     * When true at the end of a conversion, the converted message is uploaded straight away.
     * uploadVideo resets it.
     */
    protected boolean timerOver = false;
    public static final int PERMISSION_RC = 69;
    // 1 = front camera, 2 = back camera
    protected
    @CameraPosition
    int mCameraPosition = 0;
    /**
     * -1 means no recording is in progress. setRecordingStart keeps mRecordingEnd in step with
     * this value.
     */
    protected long mRecordingStart = -1;
    protected long mRecordingEnd = -1;
    protected long mLengthLimit = -1;
    protected boolean mDidRecord = false;
    protected long sendTimerStart = -1;
    protected boolean isAdmin = false;
    /**
     * Checked at each conversion stage. While true, a running FFmpeg process is killed on its next
     * progress line, and finished or failed outputs are deleted instead of uploaded.
     */
    protected boolean cancelShortVideoSend;

    @Inject
    protected FFmpeg ffmpeg;
    @Inject
    protected HttpProxyCacheServer proxy;

    /**
     * In-flight messages keyed by their source URL. Entries are removed on upload success, on
     * cancel and on failed cancelled conversions.
     */
    protected HashMap<String, TalkyVideoMessage> map = new HashMap<>();

    protected CameraShortFragment csf;
    protected CameraShortFragment2 csf2;

    protected JobManager jobManager;

    protected Object mBackCameraId; // Integer or String camera id
    protected Object mFrontCameraId;
    protected boolean default_to_front_facing;

    @Override
    protected void onDestroy() {
        // clean up all temporary files
        Util.DeleteRecursive(Util.getCacheFoldersPath2(this));
        super.onDestroy();
    }

    /**
     * Final so every subclass saves the same keys that onCreate reads back. Camera ids are saved
     * under "_str" keys when the front id is a String and under "_int" keys otherwise. For
     * example, a front id of "1" goes to front_camera_id_str.
     */
    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("camera_position", mCameraPosition);
        outState.putLong("recording_start", mRecordingStart);
        outState.putLong("recording_end", mRecordingEnd);
        outState.putLong("length_limit", mLengthLimit);
        outState.putBoolean("default_to_front_facing", default_to_front_facing);
        if (mFrontCameraId instanceof String) {
            outState.putString("front_camera_id_str", (String) mFrontCameraId);
            // The back id is cast to String on the assumption that it has the same type as the
            // front id.
            outState.putString("back_camera_id_str", (String) mBackCameraId);
        } else {
            // Null ids are skipped because unboxing a null Integer would throw. onCreate then
            // leaves those ids null.
            if (mFrontCameraId != null)
                outState.putInt("front_camera_id_int", (Integer) mFrontCameraId);
            if (mBackCameraId != null)
                outState.putInt("back_camera_id_int", (Integer) mBackCameraId);
        }
    }

    /**
     * Stop FFmpeg if it is currently running
     */
    private void stopFFmpegBinary() {
        // Kills only when a command is running, so calling this while idle does nothing.
        if (ffmpeg.isFFmpegCommandRunning()) {
            ffmpeg.killRunningProcesses();
        }
    }

    /**
     * Load FFmpeg binary
     */
    private void loadFFMpegBinary() {
        try {
            // Every failure path, whether the async onFailure or either exception, tags the same
            // conversion-failed analytics event. Success is only logged. The event requires
            // ParseUser.getCurrentUser() to return a logged-in user.
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    Map<String, String> values = new HashMap<>();
                    values.put("analytics_event_attributes_user_id", ParseUser.getCurrentUser().getObjectId());
                    values.put("analytics_event_attributes_file_conversion_failed_error", "ffmpeg_not_supported");
                    values.put("analytics_event_attributes_file_conversion_file", finalVideoUri);
                    values.put("analytics_event_attributes_file_conversion_failed_command", "loadFFMpegBinary():SearchActivity");
                    Localytics.tagEvent("analytics_event_stream_conversion_failed", values);
                }

                @Override
                public void onSuccess() {
                    Log.d("ImmersiveActivity", "ffmpeg : correct Loaded");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            Crashlytics.logException(e);
            Map<String, String> values = new HashMap<>();
            values.put("analytics_event_attributes_user_id", ParseUser.getCurrentUser().getObjectId());
            values.put("analytics_event_attributes_file_conversion_failed_error", "ffmpeg_not_supported");
            values.put("analytics_event_attributes_file_conversion_file", finalVideoUri);
            values.put("analytics_event_attributes_file_conversion_failed_command", "loadFFMpegBinary():SearchActivity");
            Localytics.tagEvent("analytics_event_stream_conversion_failed", values);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Map<String, String> values = new HashMap<>();
            values.put("analytics_event_attributes_user_id", ParseUser.getCurrentUser().getObjectId());
            values.put("analytics_event_attributes_file_conversion_failed_error", "ffmpeg_not_supported");
            values.put("analytics_event_attributes_file_conversion_file", finalVideoUri);
            values.put("analytics_event_attributes_file_conversion_failed_command", "loadFFMpegBinary():SearchActivity");
            Localytics.tagEvent("analytics_event_stream_conversion_failed", values);
            Log.d("ImmersiveActivity", "EXception no controlada : " + e);
        }
    }

    /**
     * Executing FFMpeg binary. So all parameters will be executed through ffmpeg binary. These are passed in the array of string
     *
     * @param command : contains ffmpeg command
     */
    protected void execFFmpegBinary(final String[] command, TalkyVideoMessage tvm) {
        try {
            // The message is passed to execute as a tag and comes back as the Object argument of
            // onFailure and onSuccess, so each callback acts on its own message even when several
            // conversions are issued.
            ffmpeg.execute(command, tvm, new ExecuteBinaryResponseHandler() {

                @Override
                public void onFailure(String s, Object o) {
                    TalkyVideoMessage tvm = (TalkyVideoMessage) o;
                    Log.d("ImmersiveActivity", "FAILED with output : " + s);
                    Map<String, String> values = new HashMap<>();
                    values.put("analytics_event_attributes_user_id", ParseUser.getCurrentUser().getObjectId());
                    values.put("analytics_event_attributes_file_conversion_failed_error", s);
                    values.put("analytics_event_attributes_file_conversion_file", tvm.getSourceUrl());
                    values.put("analytics_event_attributes_file_conversion_failed_command", preparedcommand);
                    Localytics.tagEvent("analytics_event_stream_conversion_failed", values);
                    // A failed conversion goes through the same upload-or-clean decision as a
                    // successful one, so a recording is still sent unconverted when the timer is
                    // over.
                    performTaskOnConversionError(o);
                    conversionComplete = true;
                }

                @Override
                public void onSuccess(String s, Object o) {
                    Log.d("ImmersiveActivity", "SUCCESS with output : " + s);
                    // Set before the upload decision. uploadVideo then sets it back to false, so
                    // after an immediate upload the flag reads false.
                    conversionComplete = true;
                    TalkyVideoMessage svm = (TalkyVideoMessage) o;

                    // There are three outcomes. If the timer is over and there is no cancel, the
                    // message uploads. If cancelled, both files are deleted and the map entry is
                    // dropped. Otherwise nothing more happens here.
                    if (timerOver && !cancelShortVideoSend) {
                        uploadVideo(svm);
                    } else if (cancelShortVideoSend) {
                        Util.cleanupFiles(svm.getSourceUrl(), svm.getConvertedSourceUrl());
                        if (map.containsKey(svm.getSourceUrl())) {
                            TalkyVideoMessage tvm = map.get(svm.getSourceUrl());
                            tvm = null;
                            map.remove(svm.getSourceUrl());
                        }
                    }
                }

                @Override
                public void onProgress(String s) {
                    Log.d("ImmersiveActivity", "Started command : ffmpeg " + preparedcommand);
                    // Cancel is checked on every output line, so a cancel made mid-conversion
                    // stops FFmpeg at the next line it prints.
                    if (cancelShortVideoSend) {
                        stopFFmpegBinary();
                    }
                }

                @Override
                public void onStart() {
                    Log.d("ImmersiveActivity", "Started command : ffmpeg " + preparedcommand);
                }

                @Override
                public void onFinish() {

                    Log.d("ImmersiveActivity", "Finished command : ffmpeg " + preparedcommand);

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // A command that is already running is treated as a conversion failure for this
            // message, and the same upload-or-clean decision follows.
            Crashlytics.logException(e);
            performTaskOnConversionError(tvm);
            conversionComplete = true;
        }
    }

    /**
     * Called when FFMpeg conversion has failed
     *
     * @param o : object of TalkyVideoMessage to keep video information to be sent.
     */
    private void performTaskOnConversionError(Object o) {
        // Unlike the success path, a cancelled failure also marks the message deleted and saves
        // that with saveEventually before dropping it from map.
        TalkyVideoMessage svm = (TalkyVideoMessage) o;
        if (timerOver && !cancelShortVideoSend) {
            uploadVideo(svm);
        } else if (cancelShortVideoSend) {
            Util.cleanupFiles(svm.getSourceUrl(), svm.getConvertedSourceUrl());
            svm.setIsDeleted(true);
            svm.saveEventually();
            if (map.containsKey(svm.getSourceUrl())) {
                map.remove(svm.getSourceUrl());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setUseImmersiveMode(false);
        super.onCreate(savedInstanceState);

        DataResult.getInstance().Clear();

        // Dagger injections needs to here
        ObjectGraph.create(new FFMpegDependencyModule(this)).inject(this);

        jobManager = DormeroApplication.getInstance().getJobManager();
        // True only when a user is logged in and that user's object id equals the fixed id. The
        // null check keeps a logged-out start from throwing.
        isAdmin = null != ParseUser.getCurrentUser() && "e0uqZZ5qMH".equals(ParseUser.getCurrentUser().getObjectId());
        // Must follow the injection above, because ffmpeg is an injected field and is null until
        // then.
        loadFFMpegBinary();
        // On a fresh start the activity defaults to the front camera and creates the save folder,
        // passing both through its own intent extras. On a restore the activity reads back the
        // saved values. The length limit is reset to LENGTH_LIMIT in both cases.
        if (savedInstanceState == null) {
            mLengthLimit = LENGTH_LIMIT;
            getIntent().putExtra("default_to_front_facing", true);
            File saveFolder = prepareFile();
            getIntent().putExtra("save_dir", saveFolder.getAbsolutePath());
            default_to_front_facing = true;
        } else {
            // A missing key restores -1 for the position and for both recording times.
            mCameraPosition = savedInstanceState.getInt("camera_position", -1);
            mRecordingStart = savedInstanceState.getLong("recording_start", -1);
            mRecordingEnd = savedInstanceState.getLong("recording_end", -1);
            mLengthLimit = LENGTH_LIMIT;
            default_to_front_facing = savedInstanceState.getBoolean("default_to_front_facing");
            // The String keys are tried first, mirroring the branch order in onSaveInstanceState.
            if (savedInstanceState.containsKey("front_camera_id_str")) {
                mFrontCameraId = savedInstanceState.getString("front_camera_id_str");
                mBackCameraId = savedInstanceState.getString("back_camera_id_str");
            } else {
                // Ids that were null when saved stay null.
                if (savedInstanceState.containsKey("front_camera_id_int"))
                    mFrontCameraId = savedInstanceState.getInt("front_camera_id_int");
                if (savedInstanceState.containsKey("back_camera_id_int"))
                    mBackCameraId = savedInstanceState.getInt("back_camera_id_int");
            }
        }
    }

    /**
     * File preparation for storing recorded video
     *
     * @return dir
     */
    private File prepareFile() {
        // An existing folder is reused as it is. If the folder can't be created, onCreate fails
        // with the RuntimeException below.
        File saveFolder = Util.createFinalSentPathDir();
        if (!saveFolder.exists())
            if (!saveFolder.mkdirs()) {
                // couldn't make the directories, abort
                throw new RuntimeException("Unable to create save directory, make sure WRITE_EXTERNAL_STORAGE permission is granted.");
            }
        return saveFolder;
    }

    @Override
    public long getLengthLimit() {
        return LENGTH_LIMIT;
    }

    public static long getTotalLengthLimit() {
        return LENGTH_LIMIT;
    }

    @Override
    public void startEvent() {
        // finalVideoUri is logged as it stands when recording starts.
        Map<String, String> values = new HashMap<>();
        values.put("analytics_event_attributes_user_id", ParseUser.getCurrentUser().getObjectId());
        values.put("analytics_event_attributes_selected_video_source", finalVideoUri);
        values.put("analytics_event_attributes_recorded_video_allowed_duration", String.valueOf(getLengthLimit()));
        Localytics.tagEvent("analytics_event_talky_start_recording", values);
    }

    @Override
    public void stopEvent() {
    }

    @Override
    public void closeCameraFragmentOnError() {
        // Do nothing
    }

    /**
     * The end is derived from the start. For example, a start of 5000 sets the end to 5000 + 10000
     * = 15000. Any start of -1 or lower sets the end to -1.
     */
    @Override
    public void setRecordingStart(long start) {
        mRecordingStart = start;
        if (mRecordingStart > -1) {
            setRecordingEnd(mRecordingStart + LENGTH_LIMIT);
        } else {
            setRecordingEnd(-1);
        }
    }

    @Override
    public long getRecordingStart() {
        return mRecordingStart;
    }

    @Override
    public void setRecordingEnd(long end) {
        mRecordingEnd = end;
    }

    @Override
    public long getRecordingEnd() {
        return mRecordingEnd;
    }

    @Override
    public void setCameraPosition(@CameraPosition int position) {
        mCameraPosition = position;
    }

    /**
     * Switches only when the target camera's id is known. For example, at position 1 with a null
     * back id, the position stays 1. Any position other than 1, including the initial 0, tries to
     * switch to the front camera.
     */
    @Override
    public void toggleCameraPosition() {
        if (getCurrentCameraPosition() == 1) {
            if (getBackCamera() != null)
                setCameraPosition(2);
        } else {
            if (getFrontCamera() != null)
                setCameraPosition(1);
        }
    }

    @Override
    public
    @CameraPosition
    int getCurrentCameraPosition() {
        return mCameraPosition;
    }

    @Override
    public Object getCurrentCameraId() {
        // Any position other than 1, including the initial 0, resolves to the back camera id.
        return getCurrentCameraPosition() == 1 ? getFrontCamera() : getBackCamera();
    }

    @Override
    public void setFrontCamera(Object id) {
        mFrontCameraId = id;
    }

    @Override
    public Object getFrontCamera() {
        return mFrontCameraId;
    }

    @Override
    public void setBackCamera(Object id) {
        mBackCameraId = id;
    }

    @Override
    public Object getBackCamera() {
        return mBackCameraId;
    }

    @Override
    public void showShortRecorder() {

    }

    @Override
    public void removeShortRecorder() {
    }

    @Override
    protected void onResume() {
        // Bus registration is paired with onPause, so this activity receives bus events only
        // between resume and pause.
        DormeroApplication.bus.register(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        DormeroApplication.bus.unregister(this);
        super.onPause();
    }

    /**
     * Source-only marker with no members. It restricts nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CameraPosition {
    }

    @Override
    public void setDidRecord(boolean didRecord) {
        mDidRecord = didRecord;
    }

    @Override
    public boolean didRecord() {
        return mDidRecord;
    }

    @Override
    public void animateCloseRecorder() {

    }

    @Override
    public void sendVideo(String uri, long endTime) {

    }

    /**
     * Clears conversionComplete and timerOver, then pins the message in Parse's local datastore in
     * the background. Only after a successful pin does it queue a TalkySendJob and drop the map
     * entry. The job tag is the SHA-256 hash of the recipients' object ids joined together. For
     * example, recipients "a1" and "b2" give the hash of "a1b2", and no recipients give the hash
     * of "talky_videos".
     */
    protected void uploadVideo(final TalkyVideoMessage svm) {
        // Captured before the async callback so the job records which activity queued it.
        final String source = getLocalClassName();
        conversionComplete = false;
        timerOver = false;
        svm.pinInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    List<ParseUser> receivers = svm.getRecipientUsers();
                    String tag = "";
                    if (null != receivers) {
                        for (int i = 0; i < receivers.size(); i++) {
                            tag += receivers.get(i).getObjectId();
                        }
                    }
                    if (tag.isEmpty()) {
                        tag = "talky_videos";
                    }
                    try {
                        // If hashing throws, the exception is logged and the unhashed tag is used
                        // for the job.
                        tag = Util.makeSHA256Hash(tag);
                    } catch (NoSuchAlgorithmException nsaex) {
                        Crashlytics.logException(nsaex);
                    } catch (UnsupportedEncodingException uee) {
                        Crashlytics.logException(uee);
                    }
                    jobManager.addJobInBackground(new TalkySendJob(tag, source));
                    if(null != map && map.containsKey(svm.getSourceUrl())) {
                        map.remove(svm.getSourceUrl());
                    }
                    Map<String, String> values = new HashMap<>();
                    values.put("analytics_event_attributes_user_id", ParseUser.getCurrentUser().getObjectId());
                    values.put("analytics_event_attributes_selected_video_source", svm.getSourceUrl());
                    values.put("analytics_event_attributes_recorded_video_allowed_duration", String.valueOf(getTotalLengthLimit()));
                    values.put("analytics_event_attributes_recorded_video_recorded_duration", String.valueOf(svm.getDuration()));
                    Localytics.tagEvent("analytics_event_talky_send_job_added", values);

                    Localytics.incrementProfileAttribute("analytics_profile_attributes_talky_send_job_added",
                            1L, Localytics.ProfileScope.APPLICATION);
                } else {
                    // A failed pin is only logged. No job is queued and the map entry stays.
                    Crashlytics.logException(e);
                }
            }
        });

    }

    @Override
    public void setSPProgress(long percent) {

    }

    /**
     * Resamples the first given message's source file to 270p at 30 fps and 600000 bps, writing to
     * its converted URL. On success onPostExecute starts the FFmpeg remux on the main thread. Any
     * throwable during resampling yields null, and onPostExecute then does nothing.
     */
    protected class ResampleTask extends AsyncTask<TalkyVideoMessage, Void, TalkyVideoMessage> {

        @Override
        protected TalkyVideoMessage doInBackground(TalkyVideoMessage... uris) {
            // Called with no messages, the task returns null and onPostExecute skips everything.
            if (uris.length < 1)
                return null;

            TalkyVideoMessage tvm = uris[0];

            VideoResampler resampler = new VideoResampler();
            resampler.addSamplerClip(new SamplerClip(Uri.parse(tvm.getSourceUrl())));
            resampler.setOutput(Uri.parse(tvm.getConvertedSourceUrl()));
            // Lollipop passes height then width, API 18 passes width then height, and other
            // versions leave the resolution unset.
            if (Util.isLollipop()) {
                resampler.setOutputResolution(Resolution.RESOLUTION_270P.getHeight(), Resolution.RESOLUTION_270P.getWidth());
            } else if (Util.isAPI18()) {
                resampler.setOutputResolution(Resolution.RESOLUTION_270P.getWidth(), Resolution.RESOLUTION_270P.getHeight());
            }
            resampler.setOutputFrameRate(30);
            resampler.setOutputBitRate(600000);
            try {
                resampler.start(this);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                return null;
            }
            return tvm;
        }

        @Override
        protected void onPostExecute(TalkyVideoMessage talkyVideoMessage) {
            // A null result comes from no input or a failed resample. Nothing is cleaned up here.
            if (talkyVideoMessage == null) {
                return;
            }
            if (!cancelShortVideoSend) {
                // conv keeps the resampled file path, because the converted URL is replaced just
                // below by a new final file that FFmpeg will write.
                String conv = talkyVideoMessage.getConvertedSourceUrl();
                String finalResultfile = Util.createFinalSentPathWOMediaLibrary(Util.createFinalSentPathDir().getAbsolutePath());
                talkyVideoMessage.setConvertedSourceUrl(finalResultfile);
                if (Util.isLollipop()) {
                    // Builds arguments that take video from the resampled file and audio from the
                    // original, copy both without re-encoding, set the rotation tag, move the
                    // index to the front and overwrite the output. Tokens are joined with "__" and
                    // split later, so a path containing "__" would be cut apart.
                    preparedcommand = "-i__" + conv + "__-i__" + talkyVideoMessage.getSourceUrl() + "__-map__0:v:0__" +
                            "-map__1:a:0__-c__copy__-metadata:s:v:0__rotate=0__-movflags__faststart__-y__" + talkyVideoMessage.getConvertedSourceUrl();
                } else if (Util.isAPI18()) {
                    // On API 18 the rotation copied into the command is read from finalVideoUri.
                    MediaMetadataRetriever meta = new MediaMetadataRetriever();
                    meta.setDataSource(finalVideoUri);
                    preparedcommand = "-i__" + conv + "__-i__" + talkyVideoMessage.getSourceUrl() + "__-map__0:v:0__" +
                            "-map__1:a:0__-c__copy__-metadata:s:v:0__rotate=" + meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION) + "__-movflags__faststart__-y__" + talkyVideoMessage.getConvertedSourceUrl();
                    try {
                        meta.release();
                    } catch (IOException e) {
                        Crashlytics.logException(e);
                    }
                }

                // Turns the "__"-joined string into FFmpeg's argument array. For example,
                // "-i__a.mp4__-y__b.mp4" becomes ["-i", "a.mp4", "-y", "b.mp4"].
                String[] finalcomm = preparedcommand.split("__");
                execFFmpegBinary(finalcomm, talkyVideoMessage);
            } else {
                // On cancel both the recorded and converted files are deleted, and the message
                // leaves map without being uploaded.
                Util.cleanupFiles(talkyVideoMessage.getSourceUrl(), talkyVideoMessage.getConvertedSourceUrl());
                if (map.containsKey(talkyVideoMessage.getSourceUrl())) {
                    map.remove(talkyVideoMessage.getSourceUrl());
                }
            }
        }
    }
}
