package in.dormero.android.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.canelmas.let.AskPermission;
import org.aspectj.lang.JoinPoint;
import com.canelmas.let.DeniedPermission;
import com.canelmas.let.Let;
import com.canelmas.let.RuntimePermissionListener;
import com.canelmas.let.RuntimePermissionRequest;
import com.crashlytics.android.Crashlytics;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.localytics.android.Localytics;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SendCallback;
import com.pili.pldroid.streaming.CameraStreamingManager;
import com.pili.pldroid.streaming.CameraStreamingSetting;
import com.pili.pldroid.streaming.FrameCapturedCallback;
import com.pili.pldroid.streaming.StreamingProfile;
import com.pili.pldroid.streaming.widget.AspectFrameLayout;
import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.AlphaModifier;
import com.plattysoft.leonids.modifiers.ScaleModifier;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.wingjay.blurimageviewlib.FastBlurUtil;
import dagger.ObjectGraph;
import in.dormero.android.R;
import in.dormero.android.activity.BroadcastActivity;
import in.dormero.android.activity.GroupsActivity;
import in.dormero.android.activity.Publisher;
import in.dormero.android.extras.Util;
import in.dormero.android.handlers.FeedDeleteContextMenuManager;
import in.dormero.android.handlers.HubConnectionFactory;
import in.dormero.android.interfaces.BaseCaptureInterface;
import in.dormero.android.interfaces.BroadcastInterface;
import in.dormero.android.models.DataResult;
import in.dormero.android.models.Stream;
import in.dormero.android.models.StreamChat;
import in.dormero.android.models.StreamComment;
import in.dormero.android.views.DesquaredFrameLayout;
import in.dormero.android.views.DragLayout;
import in.dormero.android.views.FeedDeleteContextMenu;
import in.dormero.android.views.StreamChatView;

import info.hoang8f.android.segmented.SegmentedGroup;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.BranchShortLinkBuilder;
import it.sephiroth.android.library.tooltip.Tooltip;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import org.json.JSONException;

import org.json.JSONObject;

/*
 * The fragment that drives the broadcast screen: streaming state callbacks,
 * the blur-screenshot pipeline built on FFmpeg, and the timer and delay
 * runnables that update the live banner and progress bar.
 */
/**
 * Broadcast screen that reacts to the camera streaming manager's state and session callbacks. It
 * drives the live banner, record controls and the stored Stream's lifecycle state. It also
 * receives runtime permission results.
 *
 * Fragment for the broadcaster's camera preview and pre-stream controls. It receives the streaming
 * manager's state and session callbacks and runtime permission results.
 *
 * Broadcast screen fragment. It receives streaming state and session callbacks from
 * CameraStreamingManager and runtime permission results from Let. It also drives the blur preview,
 * the camera flip buttons, the start delay selector and the heart animations.
 *
 * Fragment for the broadcaster side: hub callbacks update the on-screen chat and counters, and the
 * two runnables tell the broadcast hub that this stream started or ended.
 */
public class broadcastFragment extends Fragment implements CameraStreamingManager.StreamingStateListener, CameraStreamingManager.StreamingSessionListener, RuntimePermissionListener {
    /**
     * Bundle key under which newInstance stores its first string argument; onCreate reads it back
     * into mParam1.
     */
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle key for the second string argument, read back into mParam2 by onCreate.
     */
    private static final String ARG_PARAM2 = "param2";
    /**
     * Log tag used by the FFmpeg callbacks; most other log calls in this class pass the same text
     * as a literal instead.
     */
    private static final String TAG = "BroadcastFragment";

    /**
     * Set by any of the three share buttons. Once it is true, closeBroadcastingFragment also shows
     * or cancels a press-again toast, using lastPress for timing.
     */
    private boolean anyShareClicked=false;
    /**
     * Wall-clock time (System.currentTimeMillis) of the last press-again toast. A second close
     * within 4000 ms of it cancels the toast instead of showing a new one.
     */
    private long lastPress = 0;
    /**
     * basicInitOver turns true only after the Stream's first save succeeds, and screenshotThread
     * captures nothing before that. getScreenshot is true from startBlurPreview until
     * closeBlurPreview, and screenshotThread clears its queue once it is false.
     */
    private boolean basicInitOver=false, getScreenshot=false;
    /**
     * Runs updateTimerThread every 500 ms while live. A no-argument Handler binds to the looper of
     * the thread that creates the fragment, so the timer's view updates run on that thread.
     */
    private Handler customHandler = new Handler();
    /**
     * Static, so it is shared by every instance. All UI posting in this class goes through it, so
     * it must be set before any callback fires.
     *
     * Static Activity used to route view work through runOnUiThread. This lets the UI code run on
     * the main thread whichever thread delivers the streaming callbacks.
     *
     * Static, so every instance shares one Activity; chat views built in the callbacks use it.
     */
    static Activity context;
    /**
     * Tension 4 makes the like button's scale animation overshoot past full size before settling.
     * Both bounce animators built in setupBroadcaster share it.
     */
    private static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4f);

    /**
     * Created only in setupBroadcaster when initializeAll is true, so it is null until
     * onViewCreated runs. The stop button, record button, camera flip and lifecycle callbacks
     * check it for null, while other call sites assume it exists.
     */
    protected CameraStreamingManager mCameraStreamingManager;
    /**
     * The hosting activity, cast in onAttach(Activity). It supplies the event start and stop
     * hooks, the network speed check, the stored camera position and the flash toggle.
     */
    protected BaseCaptureInterface mInterface;
    protected BroadcastInterface broadcastInterface;
    /**
     * JSON stream description rebuilt by every setupBroadcaster call and wrapped in a
     * StreamingProfile.Stream for the manager.
     */
    protected JSONObject mJSONObject;
    /**
     * Banner text written by the state callbacks and shown at the end of onStateChanged. Because
     * it is a field, a state code the switch does not handle re-shows the last text.
     * onStateHandled overwrites it for codes 12 and 13.
     */
    protected String mStatusMsgContent;

    /**
     * Injected through the Dagger object graph in onCreate, so it is null until then.
     * stopFFmpegBinary in onPause relies on onCreate having run.
     */
    @Inject
    FFmpeg ffmpeg;

    /**
     * Cache folder from Util.getCacheFoldersPath, resolved the first time startBlurPreview runs
     * while FFmpeg is not yet loaded.
     */
    private File cache;
    /**
     * PNG of the captured preview frame. On the FFmpeg path it holds the raw frame; on the
     * FastBlurUtil path it holds the already blurred frame.
     */
    private File initFile;
    /**
     * FFmpeg output: the mirrored and blurred copy of initFile that the FFmpeg success callback
     * loads into screenshotholder.
     */
    File finalFile;

    /**
     * Container the streaming manager sizes the preview in; onViewCreated sets it to the full show
     * mode.
     */
    AspectFrameLayout cameraholder;
    private DesquaredFrameLayout desquaredFrameLayout;
    /**
     * Render surface handed to CameraStreamingManager together with cameraholder.
     */
    GLSurfaceView cameraPreview;
    /**
     * Shows the blurred screenshot. Tapping it requests a fresh capture while
     * screenshotholderclickable is true.
     */
    ImageView screenshotholder;
    private RelativeLayout settingsholder;
    /**
     * Parent of screenshotholder. It is made visible when a blurred image is ready and hidden by
     * closeBlurPreview.
     */
    RelativeLayout screenshotholdercontainer;
    /**
     * Asks the host to reload this fragment when the first broadcast attempt fails.
     */
    private ImageButton retry;

    /**
     * Hint text faded in when the stream goes live and faded out again about four seconds later.
     */
    private TextView slidehelper;
    /**
     * Shows the share of the time limit still left, from 100 down toward 0. It is hidden and reset
     * to 0 while unlimited streaming is on.
     */
    private ProgressBar myProgressBar;
    /**
     * Hidden until the stream ends or the start-save fails; its context menu marks the Stream as
     * deleted.
     */
    private ImageButton deleteStream;
    /**
     * Overlay shown when the record button is pressed and faded out once the stream goes live.
     */
    private RelativeLayout progresscontentripple;
    /**
     * Status banner. CONNECTING, LIVE, the error names, the start countdown and the last 15
     * seconds of remaining time all appear here.
     */
    private TextView mLiveBanner;
    /**
     * Single profile object created on the first setupBroadcaster call and changed in place
     * afterwards, by quality changes and by stream retargeting. Later calls assume it is not null.
     */
    private StreamingProfile mProfile;
    private String mParam1;
    private String mParam2;
    /**
     * Root view, kept so heartsAnimation can find tvLikeCount as the particle source.
     */
    private View view;

    /**
     * Request code of the gallery video picker. startGalleryActivityWithStoragePermission and
     * onActivityResult use the same value, 2900, as a literal.
     */
    private static final int VIDEO_PICKER_REQUEST = 2900;
    /**
     * Request code of the group picker that makes a stream private. The publicprivatebutton
     * listener and onActivityResult use it as the literal 2901.
     */
    private static final int PRIVATE_PICKER_REQUEST = 2901;

    /**
     * Drives updateDelayTimerThread, the pre-start countdown. It is cleared when the stream ends
     * or starts without a delay.
     */
    private Handler delaycustomHandler = new Handler();
    /**
     * Queue that HubListener posts every hub event to, so view changes run on the thread that
     * created the fragment rather than on the hub's thread.
     */
    private Handler realtimeHandler = new Handler();
    /**
     * Queue for screenshotThread. closeBlurPreview empties it so no capture starts after the
     * preview is closed.
     */
    private Handler screenshotHandler = new Handler();
    /**
     * Holds the delayed startStreaming call. Clearing it in the end-of-stream branch cancels a
     * start that has not happened yet.
     */
    private Handler delayStartHandler = new Handler();
    /**
     * startTime is the uptime at which the stream went live, timeInMilliseconds the time elapsed
     * since then, and updatedTime the time left before upperTimeLimit. All use
     * SystemClock.uptimeMillis, which does not count deep sleep.
     */
    private long startTime = 0L, timeInMilliseconds = 0L, updatedTime = 0L;
    /**
     * Broadcast time limit in milliseconds: 240000 is 4 minutes. onCreateView raises it to 300000,
     * 5 minutes, when the user's allow5m flag is set.
     */
    private long upperTimeLimit = 240000L;
    /**
     * delayStartTime is the uptime at which a delayed stream starts. delayTimeInMilliseconds is
     * what remains of the delay at each countdown tick.
     */
    private long delayStartTime = 0L,delayTimeInMilliseconds = 0L;
    /**
     * The delay is passed to notifyUsers when the stream goes live.
     *
     * 0 starts streaming on tap. A positive value delays the start by that many milliseconds and
     * marks the stream as delayed.
     *
     * Start delay in milliseconds. 0 means start immediately, and the selector only ever sets 0 or
     * 15000.
     */
    private int recorddelayinMS=0;
    /**
     * False until the user record is fetched in onViewCreated and its allowInfinity flag turns out
     * true. Every check of the unlimited checkbox is combined with this flag, so a checked box
     * without permission counts as off.
     */
    private boolean allowedInfinityStreaming=false;
    /**
     * The Parse Stream record for this broadcast, created and first saved in onViewCreated. Nearly
     * every method reads or writes it, so most code assumes onViewCreated has run.
     */
    private Stream mStream;
    /**
     * Receiver object subscribed to the broadcast hub after the Stream's first save.
     */
    private HubListener hl = new HubListener();
    /**
     * Likes received since the last heart tsunami; heartsAnimation resets it to 0 once it reaches
     * 50.
     */
    private int likecount = 0;
    private TextView tvLiveCount, tvLikeCount, tvBlurredIndicator;
    private ImageView ivPublicPrivate, btnLike, galleryBtn;
    private ImageButton flashIcon, stopButton, facing, video, chkFBShare, chkWhatsAppShare, chkTwitterShare, btnCloseBlurPreview;
    /**
     * Column the hub callbacks add chat rows to; each row removes itself after its fade-out.
     */
    LinearLayout streamChatHolder;
    private RelativeLayout rsDelaySelectorHolder, drawerHolder, publicprivatebutton, addtitlebutton, startdelaybutton,
            blurbutton, locationbutton, closedtoolsholder, closingtoolsholder, choosegallerybutton;

    private CheckBox chkBlur, chkSaveMoments, chkAddTitle, chkLocationSharing, chkInfinityStreaming, chkFlash2;
    /**
     * Start delay choice. setupDelaySelector maps rbNow to 0 ms and rb10s to 15000 ms.
     */
    private SegmentedGroup rsDelaySelector;
    /**
     * Quality tables read from the profile. Index 0 is used for slower links and index 1 for
     * faster ones, with fixed fallbacks when a key is missing.
     */
    private Map<Integer, Integer> mSupportVideoQualities;
    private Map<Integer, Integer> mSupportAudioQualities;
    /**
     * Optional title. When the field is empty, the record button falls back to the
     * your_broadcast_title string.
     */
    private EditText streamDescription;
    private TextView startdelaybuttonhelper2, blurbuttonhelper2, tvPublicPrivateHelper2, locationsharinghelper2;

    /**
     * screenshotWidth_1 by screenshotHeight_1, 272 by 480, is the capture size, the same as the
     * preferred encoding size set in setupBroadcaster.
     */
    private int screenshotWidth_1 = 272, screenshotHeight_1 = 480, screenshotWidth_2 = 360, screenshotHeight_2 = 640, screenshotWidth_3 = 480, screenshotHeight_3 = 854;
    /**
     * Replaced by the user's allowBlur flag when the fetch in onViewCreated returns. Until then,
     * and when that fetch fails, blur counts as allowed.
     */
    private boolean allowedBlur = true;
    /**
     * Makes the first-tsunami chat row appear at most once per fragment instance.
     */
    private boolean gotFirstLoveTsunami=false;
    ImageButton flipper2;
    /**
     * Plays the like button's X and Y bounce together. It is built once in setupBroadcaster and
     * restarted by animateLoves.
     */
    AnimatorSet animatorSet = new AnimatorSet();
    /**
     * Root layout, used as the anchor view for every Snackbar.
     */
    private DragLayout broadcastfragmentcontainer;

    /**
     * isStreamingOver is true in the connecting, initializing and ended states and after a failed
     * record save, and false in the live and error states. It halts the timer and, together with
     * isStreamingStarted, decides whether closeBroadcastingFragment may close. isStreamingStarted
     * latches on the first live callback. recordBtnEnabled feeds the record button state at the
     * end of onStateChanged.
     */
    private boolean isStreamingOver=false, isStreamingStarted=false, recordBtnEnabled=false;
    /**
     * canPushNow turns true once the record button's save succeeds, and alreadyPushed limits
     * notifyUsers to one call from the two places that can send it. The app-found flags are
     * written by the share handlers and read inside the runnables those handlers post.
     */
    private boolean twitterinstalled=false, facebookAppFound=false, whatsappfound=false, canPushNow=false, alreadyPushed=false;

    /**
     * Tracks video quality changes. setupBroadcaster sets it to 0 or 1 from the measured speed,
     * code 12 in onStateHandled raises it only while it is below 1, and code 13 lowers it with no
     * floor.
     */
    private int qualityChangeIndicator=0;
    /**
     * Guards taps on the blurred preview. It is false while a capture or an FFmpeg run is in
     * flight, and true again once a new image is on screen.
     */
    private boolean screenshotholderclickable=false;
    /**
     * Last value returned by mInterface.toggleFlash; switchFlash picks the icon from it.
     */
    private boolean flashState;
    private Boolean firstLoad=true;

    /**
     * Set by the FFmpeg load callbacks. When it is true, screenshotThread blurs with FFmpeg; when
     * false, with FastBlurUtil.
     */
    Boolean ffmpegloaded = false;
    /**
     * Last FFmpeg command line in its __-separated form; the start and finish callbacks log it.
     */
    String preparedcommand = "";

    /**
     * Only asks the manager to stop. The Stream record, the timers and the hub notice are updated
     * in onStateChanged's code 4 branch.
     */
    View.OnClickListener mStopButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCameraStreamingManager != null) {
                mCameraStreamingManager.stopStreaming();
            } else {
                // Reached before setupBroadcaster has created the manager; nothing is stopped.
                Toast.makeText(context, "Please retry again", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by the record button just before it starts a stream.
         */
        public void hideKeyboard();
    }

    /**
     * Set in onAttach(Context) and cleared in onDetach; the record button checks it for null.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Called from onPause so a blur conversion does not keep running while the fragment is paused.
     * The isFFmpegCommandRunning check means nothing is killed when FFmpeg is idle.
     */
    private void stopFFmpegBinary() {
        if (ffmpeg.isFFmpegCommandRunning()) {
            ffmpeg.killRunningProcesses();
        }
    }

    /**
     * Runs command asynchronously through the injected FFmpeg wrapper, passing o through as the
     * callbacks' extra argument. On success the blurred finalFile is shown. On failure, or when a
     * command is already running, the preview stays untappable, so a tap cannot queue a second
     * run.
     */
    private void execFFmpegBinary(final String[] command, Object o) {
        try {
            ffmpeg.execute(command, o, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s, Object o) {
                    Log.d(TAG, "FAILED with output : " + s);
                    // Leaves the preview untappable after a failed run, so a new capture can then
                    // only start from startBlurPreview.
                    screenshotholderclickable=false;
                }

                @Override
                public void onSuccess(String s, Object o) {
                    Log.d(TAG, "SUCCESS : " + s);
                    // FFmpeg callbacks are not assumed to run on the main thread, so the view work
                    // is posted through the static Activity.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            screenshotholdercontainer.setVisibility(View.VISIBLE);
                            // NO_CACHE skips Picasso's memory cache. Every capture writes to the
                            // same file path, so a cached bitmap would show the previous frame.
                            Picasso.with(context)
                                    .load(finalFile).memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .into(screenshotholder);
                        }
                    });
                    // Set after the post, so a tap can request the next capture; the image itself
                    // may still be loading at that point.
                    screenshotholderclickable=true;
                }

                @Override
                public void onProgress(String s) {
                    Log.d(TAG, s);
                }

                @Override
                public void onStart() {
                    Log.d(TAG, "Started command : ffmpeg " + preparedcommand);
                }

                @Override
                public void onFinish() {
                    Log.d(TAG, "Finished command : ffmpeg " + preparedcommand);
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // A conversion is already running. The new frame is dropped and the preview stays
            // untappable.
            Log.d(TAG, "ffmpeg already running");
            screenshotholderclickable=false;
        }
    }

    /**
     * Loads the FFmpeg binary and then posts the first capture. Every outcome posts
     * screenshotThread: success, reported failure, unsupported device or any other exception. The
     * preview therefore still appears through the FastBlurUtil fallback when FFmpeg is
     * unavailable.
     */
    private void loadFFMpegBinary() {
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    // A load failure is reported to Localytics under the same event and attributes
                    // as the unsupported-device case below.
                    Map<String, String> values = new HashMap<>();
                    values.put("analytics_event_attributes_file_conversion_failed_error", "ffmpeg_not_supported");
                    values.put("analytics_event_attributes_file_conversion_failed_command", "loadFFMpegBinary():BroadcastActivity");
                    Localytics.tagEvent("analytics_event_stream_conversion_failed", values);
                    // Selects the FastBlurUtil path in screenshotThread.
                    ffmpegloaded = false;
                    screenshotholderclickable=false;
                    screenshotHandler.postDelayed(screenshotThread, 0);
                }

                @Override
                public void onSuccess() {
                    ffmpegloaded = true;
                    // Keeps the preview untappable until the first blurred image is on screen.
                    screenshotholderclickable=false;
                    screenshotHandler.postDelayed(screenshotThread, 0);
                }
            });
        } catch (FFmpegNotSupportedException e) {
            Map<String, String> values = new HashMap<>();
            values.put("analytics_event_attributes_file_conversion_failed_error", "ffmpeg_not_supported");
            values.put("analytics_event_attributes_file_conversion_failed_command", "loadFFMpegBinary():BroadcastActivity");
            Localytics.tagEvent("analytics_event_stream_conversion_failed", values);
            ffmpegloaded = false;
            screenshotholderclickable=false;
            screenshotHandler.postDelayed(screenshotThread, 0);
        } catch (Exception e){
            Crashlytics.logException(e);
            Map<String, String> values = new HashMap<>();
            values.put("analytics_event_attributes_file_conversion_failed_error", "ffmpeg_not_supported");
            values.put("analytics_event_attributes_file_conversion_failed_command", "loadFFMpegBinary():BroadcastActivity");
            Localytics.tagEvent("analytics_event_stream_conversion_failed", values);
            Log.d(TAG,"EXception no controlada : "+e);
            ffmpegloaded = false;
            screenshotholderclickable=false;
            screenshotHandler.postDelayed(screenshotThread, 0);
        }
    }


    /**
     * Public hook for the host. It sets the banner text and enables, or dims and disables, the
     * record button and the delay selector together. Alpha 0.2 matches the dimmed look used
     * elsewhere for the disabled record button. The work is posted to the UI thread, so this may
     * be called from any thread.
     */
    public void UpdateUIPostChanges(final String text, final boolean state) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLiveBanner.setText(text);
                if (state) {
                    video.setEnabled(true);
                    video.setAlpha(1f);
                    rsDelaySelector.setEnabled(true);
                } else {
                    video.setEnabled(false);
                    video.setAlpha((float) 0.2);
                    rsDelaySelector.setEnabled(false);
                }
            }
        });
    }

    /**
     * One capture-and-blur pass; it is not periodic, and each post runs it once. It does nothing
     * unless the blur preview is open, the Stream's first save is done and the manager exists. A
     * pass that finds the preview closed after setup also clears any further queued passes.
     */
    private Runnable screenshotThread = new Runnable() {

        public void run() {
            if (getScreenshot && basicInitOver && mCameraStreamingManager !=null) {
                // Captures a 272x480 frame from the live camera pipeline; the callback receives
                // the bitmap or null.
                mCameraStreamingManager.captureFrame(screenshotWidth_1,screenshotHeight_1, new FrameCapturedCallback() {
                    private Bitmap bitmap;
                    @Override
                    public void onFrameCaptured(Bitmap bmp) {
                        // A null frame is ignored, which leaves screenshotholderclickable false
                        // until the next startBlurPreview.
                        if(bmp!=null){
                            bitmap=bmp;
                            // PNG encoding, blurring and the FFmpeg launch run on a fresh thread
                            // so the capture callback returns quickly.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // FFmpeg path: the raw frame is written to initFile, then
                                        // FFmpeg writes a mirrored, box-blurred copy to finalFile,
                                        // which the success callback displays.
                                        if (ffmpegloaded) {
                                            saveToSDCard(bitmap);
                                            // blur the saved frame with ffmpeg
                                            preparedcommand = "-i__" + initFile.getAbsolutePath() + "__-vf__hflip,boxblur=10:5__-y__" + finalFile.getAbsolutePath();
                                            String[] finalcomm = preparedcommand.split("__");
                                            execFFmpegBinary(finalcomm, null);
                                        } else {
                                            // Fallback path: the frame is blurred in memory with
                                            // radius 10, and the result is saved to initFile and
                                            // shown from there. Unlike the FFmpeg filter, this
                                            // path does not mirror the frame.
                                            Bitmap tempbmp = FastBlurUtil.doBlur(bitmap, 10, true);
                                            bitmap=tempbmp;
                                            saveToSDCard(bitmap);
                                            // Shown from initFile, because on this path the saved
                                            // file already holds the blurred image.
                                            context.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    screenshotholdercontainer.setVisibility(View.VISIBLE);
                                                    Picasso.with(context)
                                                            .load(initFile).memoryPolicy(MemoryPolicy.NO_CACHE)
                                                            .into(screenshotholder);
                                                }
                                            });
                                            screenshotholderclickable=true;
                                        }
                                    } catch (IOException e) {
                                        // A failed save is only printed, and the preview then
                                        // stays untappable.
                                        e.printStackTrace();
                                    } finally {
                                        if (bitmap != null) {
                                            bitmap.recycle();
                                            bitmap = null;
                                        }
                                    }
                                }
                            }).start();
                        }
                    }
                });
            }else if(basicInitOver){
                // Reached once the preview is closed or the manager is gone after setup; clearing
                // the queue drops any pass posted in the meantime.
                screenshotHandler.removeCallbacksAndMessages(null);
            }
        }
    };

    /**
     * Writes bmp as PNG to initFile, but only when external storage reports MEDIA_MOUNTED;
     * otherwise nothing is written and no exception is thrown. The bitmap is recycled here, so
     * callers must not draw it afterwards. PNG is lossless, and Bitmap.compress ignores the
     * quality value of 90 for it.
     */
    public void saveToSDCard(Bitmap bmp) throws IOException {

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            BufferedOutputStream bos = null;
            try {
                bos = new BufferedOutputStream(new FileOutputStream(initFile));
                bmp.compress(Bitmap.CompressFormat.PNG, 90, bos);
                bmp.recycle();
            } finally {
                // Closing in finally releases the file even when compress throws.
                if (bos != null) bos.close();
            }
        }
    }

    /**
     * Pre-start countdown, ticking every 500 ms on delaycustomHandler. Example with the 15000 ms
     * delay: 2300 ms after the tap, 12700 ms remain, 12700 / 1000 gives 12, and the banner shows
     * Starting: 12. It stops reposting once the delay has passed or unlimited streaming is on.
     */
    private Runnable updateDelayTimerThread = new Runnable() {

        public void run() {

            delayTimeInMilliseconds = delayStartTime - SystemClock.uptimeMillis();
            int secs = (int) (delayTimeInMilliseconds / 1000);
            // The only delay offered, 15 seconds, never reaches a minute, so the % 60 step leaves
            // the seconds unchanged.
            secs = secs % 60;

            // With unlimited streaming on, this tick does not repost itself, so the countdown text
            // stops updating.
            if (allowedInfinityStreaming && chkInfinityStreaming.isChecked()) {
                customHandler.removeCallbacksAndMessages(null);
            } else if (delayTimeInMilliseconds > 0) {
                mLiveBanner.setText(String.format("Starting: %02d", secs));
                delaycustomHandler.postDelayed(this, 500);
            }
        }

    };

    /**
     * Remaining-time tick, run every 500 ms on customHandler from the first live callback. Example
     * with the 240000 ms limit: 60000 ms in, 180000 ms remain and the bar shows 180000 * 100 /
     * 240000 = 75. At 230000 ms in, 10000 ms remain, the banner shows 10 and the bar 4. It stops
     * when the stream is over or unlimited, and stops the stream itself when time runs out.
     */
    private Runnable updateTimerThread = new Runnable() {

        public void run() {
            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
            updatedTime = upperTimeLimit - timeInMilliseconds;

            int secs = (int) (updatedTime / 1000);
            int mins = secs / 60;
            secs = secs % 60;

            // The elapsed duration is written to the Stream and saved in the background on every
            // tick, so the stored duration lags the real one by about one tick.
            mStream.setDuration(timeInMilliseconds);
            mStream.saveInBackground();
            // The stream has already ended, so ticking stops.
            if (isStreamingOver) {
                customHandler.removeCallbacksAndMessages(null);
            } else if (allowedInfinityStreaming && chkInfinityStreaming.isChecked()) {
                customHandler.removeCallbacksAndMessages(null);
            } else if (updatedTime <= 15000) {
                mLiveBanner.setText(String.format("%02d", secs));
                long perc = (updatedTime * 100) / upperTimeLimit;
                myProgressBar.setProgress((int) perc);
                // The check is <= 50 rather than == 0 because ticks are 500 ms apart. A negative
                // remainder also passes, so the first tick at or past the limit stops the stream.
                if (updatedTime <= 50) {
                    if (mCameraStreamingManager != null) {
                        mCameraStreamingManager.stopStreaming();
                    } else {
                        // Without a manager the stop button's listener runs instead, and it only
                        // shows a retry toast.
                        stopButton.performClick();
                    }
                } else {
                    // Still inside the last 15 seconds, so the next tick is scheduled.
                    customHandler.postDelayed(this, 500);
                }
            } else {
                long perc = (updatedTime * 100) / upperTimeLimit;
                myProgressBar.setProgress((int) perc);
                customHandler.postDelayed(this, 500);
            }
        }
    };

    public Fragment instance;

    /**
     * Called by the manager when audio recording fails. It switches to the HW_VIDEO_CODEC or
     * SW_VIDEO_CODEC encoding type, chosen by the same Util.isAPI18 test used at setup, and starts
     * streaming again. Returning true reports the failure as handled.
     */
    @Override
    public boolean onRecordAudioFailedHandled(int err) {

        if (Util.isAPI18()) {
            mCameraStreamingManager.updateEncodingType(CameraStreamingManager.EncodingType.HW_VIDEO_CODEC);
        } else {
            mCameraStreamingManager.updateEncodingType(CameraStreamingManager.EncodingType.SW_VIDEO_CODEC);
        }
        mCameraStreamingManager.startStreaming();
        return true;
    }

    @Override
    public boolean onRestartStreamingHandled(int err) {
        return false;
    }

    @Override
    public Camera.Size onPreviewSizeSelected(List<Camera.Size> list) {
        return null;
    }
    /**
     * Detectes the current streaming state
     * Also performs some UI tasks
     */
    @Override
    public void onStateChanged(final int state, Object extra) {
        Log.i("BroadcastFragment", "onStateChanged state:" + state);

        // One attribute map, filled by whichever error branch runs and sent as a single Localytics
        // event.
        Map<String, String> eventAttributes = new HashMap<String, String>();

        // State codes arrive from the manager as raw ints. Each handled case sets the banner text,
        // recordBtnEnabled and isStreamingOver. Most error cases also report the stream's
        // duration, id, blur, unlimited and privacy flags to Localytics.
        switch (state) {
            // Code 0: connecting. It also tells the host the event has started, through
            // mInterface.startEvent.
            case 0:
                mStatusMsgContent = "CONNECTING";
                mInterface.startEvent();
                recordBtnEnabled = false;
                isStreamingOver = true;
                break;
            // Code 2: also shown as CONNECTING, but without the start hook.
            case 2:
                mStatusMsgContent = "CONNECTING";
                recordBtnEnabled = false;
                isStreamingOver = true;
                break;
            // Code 3: the stream is live. The first such callback starts the timer, sends the push
            // if the record save is already done, marks the Stream STREAMING and notifies the hub.
            // Later code 3 callbacks only refresh the banner.
            case 3:

                mStatusMsgContent = "LIVE";
                recordBtnEnabled = false;
                isStreamingOver = false;

                //We have to detect if it is this streaming session or some other
                if (!isStreamingStarted) {
                    // Set before the Stream state is checked, so the block below runs at most once
                    // per fragment even if the session reconnects.
                    isStreamingStarted = true;
                    // INITIALIZING is the state after the first save, and DELAYEDSTREAMING is set
                    // by the record button when a start delay is chosen. Either one means this is
                    // the first live moment of this broadcast.
                    if (mStream.getStreamState().equals("INITIALIZING") || mStream.getStreamState().equals("DELAYEDSTREAMING")) {
                        // Reference point for updateTimerThread's elapsed time.
                        startTime = SystemClock.uptimeMillis();
                        // The push needs the record save to have succeeded (canPushNow). If the
                        // save is still pending, its callback sends the push instead, and
                        // alreadyPushed makes sure only one of the two does.
                        if (canPushNow && !alreadyPushed) {
                            alreadyPushed = true;
                            // The blur flag hides the broadcaster's name in the push text; both
                            // share flags are passed as false.
                            notifyUsers(recorddelayinMS, chkBlur.isChecked() && allowedBlur, false, false);
                        }
                        // start rendering timer
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // First remaining-time tick, after 500 ms.
                                customHandler.postDelayed(updateTimerThread, 500);

                                // Fades the starting overlay out over 500 ms, then removes it and
                                // shows the desquared frame layout.
                                ObjectAnimator hidesliderhelperanim1 = ObjectAnimator.ofFloat(progresscontentripple, "alpha", 1f, 0f);
                                hidesliderhelperanim1.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        progresscontentripple.setVisibility(View.GONE);
                                        desquaredFrameLayout.setVisibility(View.VISIBLE);

                                    }
                                });
                                hidesliderhelperanim1.setDuration(500);
                                AnimatorSet animatorSet1 = new AnimatorSet();
                                animatorSet1.play(hidesliderhelperanim1);
                                animatorSet1.start();


                                // The hint fades in now; a second animator fades it out over 1500
                                // ms after a 4000 ms delay and then hides it.
                                slidehelper.setAlpha(0f);
                                slidehelper.setVisibility(View.VISIBLE);
                                slidehelper.animate().alpha(1.0f).start();
                                ObjectAnimator hidesliderhelperanim = ObjectAnimator.ofFloat(slidehelper, "alpha", 1f, 0f);
                                hidesliderhelperanim.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        slidehelper.setVisibility(View.GONE);

                                    }
                                });
                                hidesliderhelperanim.setDuration(1500);
                                AnimatorSet animatorSet = new AnimatorSet();
                                animatorSet.play(hidesliderhelperanim).after(4000);
                                animatorSet.start();

                            }
                        });
                        // Recorded as STREAMING, with a thumbnail URL built from the S3 file key,
                        // then saved without waiting.
                        mStream.setStreamState("STREAMING");
                        mStream.setThumbnailUrl("http://az784882.vo.msecnd.net/images/" + mStream.getS3FileKey() + ".png");
                        mStream.saveInBackground();
                        // Runs on this callback's thread rather than being posted; the hub invoke
                        // itself is asynchronous.
                        StreamStartedRunnable ssr = new StreamStartedRunnable();
                        ssr.run();
                    } else if (!mStream.getStreamState().equals("STREAMING")) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "Error in streaming. Ending now", Toast.LENGTH_SHORT).show();
                                stopButton.performClick();
                            }
                        });

                    }
                }
                break;
            // Code 5: IO error, reported to Crashlytics and Localytics. The stream is not stopped
            // here.
            case 5:
                mStatusMsgContent = "IO ERROR";
                recordBtnEnabled = false;
                isStreamingOver = false;

                Crashlytics.log(Log.VERBOSE, "PILI", "IO Error: " + mStream.getObjectId());
                eventAttributes.put("analytics_event_attributes_stream_duration", String.valueOf(timeInMilliseconds));
                eventAttributes.put("analytics_event_attributes_stream_id", mStream.getObjectId());
                eventAttributes.put("analytics_event_attributes_stream_isblurred", String.valueOf(mStream.getIsBlurred()));
                eventAttributes.put("analytics_event_attributes_stream_isinfinity", String.valueOf(chkInfinityStreaming.isChecked() && allowedInfinityStreaming));
                eventAttributes.put("analytics_event_attributes_stream_isprivate", String.valueOf(mStream.getIsPrivate()));
                // For private streams the count is the size of the current recipient selection in
                // DataResult; public streams report 0.
                if (mStream.getIsPrivate()) {
                    eventAttributes.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
                } else {
                    eventAttributes.put("analytics_event_attributes_stream_private_count", "0");
                }
                eventAttributes.put("analytics_event_attributes_stream_islive", "true");
                eventAttributes.put("analytics_event_attributes_stream_error", "IO ERROR");
                Localytics.tagEvent("analytics_event_stream_error", eventAttributes);

                break;
            // Code 14: disconnected, reported the same way as the IO error.
            case 14:
                mStatusMsgContent = "DISCONNECTED";
                recordBtnEnabled = false;
                isStreamingOver = false;

                Crashlytics.log(Log.VERBOSE, "PILI", "DISCONNECTED: " + mStream.getObjectId());
                eventAttributes.put("analytics_event_attributes_stream_duration", String.valueOf(timeInMilliseconds));
                eventAttributes.put("analytics_event_attributes_stream_id", mStream.getObjectId());
                eventAttributes.put("analytics_event_attributes_stream_isblurred", String.valueOf(mStream.getIsBlurred()));
                eventAttributes.put("analytics_event_attributes_stream_isinfinity", String.valueOf(chkInfinityStreaming.isChecked() && allowedInfinityStreaming));
                eventAttributes.put("analytics_event_attributes_stream_isprivate", String.valueOf(mStream.getIsPrivate()));
                if (mStream.getIsPrivate()) {
                    eventAttributes.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
                } else {
                    eventAttributes.put("analytics_event_attributes_stream_private_count", "0");
                }
                eventAttributes.put("analytics_event_attributes_stream_islive", "true");
                eventAttributes.put("analytics_event_attributes_stream_error", "DISCONNECTED");
                Localytics.tagEvent("analytics_event_stream_error", eventAttributes);

                break;
            // Code 16: audio failure. The toast is posted to the UI thread because this callback
            // may arrive on another thread.
            case 16:
                mStatusMsgContent = "AUDIO FAILED";
                recordBtnEnabled = false;
                isStreamingOver = false;

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Audio recording failed", Toast.LENGTH_LONG).show();
                    }
                });

                eventAttributes.put("analytics_event_attributes_stream_duration", String.valueOf(timeInMilliseconds));
                eventAttributes.put("analytics_event_attributes_stream_id", mStream.getObjectId());
                eventAttributes.put("analytics_event_attributes_stream_isblurred", String.valueOf(mStream.getIsBlurred()));
                eventAttributes.put("analytics_event_attributes_stream_isinfinity", String.valueOf(chkInfinityStreaming.isChecked() && allowedInfinityStreaming));
                eventAttributes.put("analytics_event_attributes_stream_isprivate", String.valueOf(mStream.getIsPrivate()));
                if (mStream.getIsPrivate()) {
                    eventAttributes.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
                } else {
                    eventAttributes.put("analytics_event_attributes_stream_private_count", "0");
                }
                eventAttributes.put("analytics_event_attributes_stream_islive", "true");
                eventAttributes.put("analytics_event_attributes_stream_error", "AUDIO_RECORDING_FAILED");
                Localytics.tagEvent("analytics_event_stream_error", eventAttributes);


                break;
            case 7:
                // No banner or record button update for this state
                return;
            // Code 15: no supported camera found. It is reported to Localytics with its own error
            // value.
            case 15:
                mStatusMsgContent = "UNSUPPORTED CAMERA";
                recordBtnEnabled = false;
                isStreamingOver = false;

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "No supported Camera found", Toast.LENGTH_LONG).show();
                    }
                });

                eventAttributes.put("analytics_event_attributes_stream_duration", String.valueOf(timeInMilliseconds));
                eventAttributes.put("analytics_event_attributes_stream_id", mStream.getObjectId());
                eventAttributes.put("analytics_event_attributes_stream_isblurred", String.valueOf(mStream.getIsBlurred()));
                eventAttributes.put("analytics_event_attributes_stream_isinfinity", String.valueOf(chkInfinityStreaming.isChecked() && allowedInfinityStreaming));
                eventAttributes.put("analytics_event_attributes_stream_isprivate", String.valueOf(mStream.getIsPrivate()));
                if (mStream.getIsPrivate()) {
                    eventAttributes.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
                } else {
                    eventAttributes.put("analytics_event_attributes_stream_private_count", "0");
                }
                eventAttributes.put("analytics_event_attributes_stream_islive", "true");
                eventAttributes.put("analytics_event_attributes_stream_error", "NO_SUPPOERTED_PREVIEW_SIZE");
                Localytics.tagEvent("analytics_event_stream_error", eventAttributes);


                break;
            // Code -1: shown as WAIT... and reported as UNKNOWN.
            case -1:
                mStatusMsgContent = "WAIT...";
                recordBtnEnabled = false;
                isStreamingOver = false;

                Crashlytics.log(Log.VERBOSE, "PILI", "UNKNOWN: " + mStream.getObjectId());
                eventAttributes.put("analytics_event_attributes_stream_duration", String.valueOf(timeInMilliseconds));
                eventAttributes.put("analytics_event_attributes_stream_id", mStream.getObjectId());
                eventAttributes.put("analytics_event_attributes_stream_isblurred", String.valueOf(mStream.getIsBlurred()));
                eventAttributes.put("analytics_event_attributes_stream_isinfinity", String.valueOf(chkInfinityStreaming.isChecked() && allowedInfinityStreaming));
                eventAttributes.put("analytics_event_attributes_stream_isprivate", String.valueOf(mStream.getIsPrivate()));
                if (mStream.getIsPrivate()) {
                    eventAttributes.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
                } else {
                    eventAttributes.put("analytics_event_attributes_stream_private_count", "0");
                }
                eventAttributes.put("analytics_event_attributes_stream_islive", "true");
                eventAttributes.put("analytics_event_attributes_stream_error", "UNKNOWN");
                Localytics.tagEvent("analytics_event_stream_error", eventAttributes);
                break;
            // Code 11: the banner still says LIVE, with a busy-network note, and the error is
            // reported as SENDING_BUFFER_FULL.
            case 11:
                mStatusMsgContent = "LIVE | BUSY NETWORK";
                recordBtnEnabled = false;
                isStreamingOver = false;

                eventAttributes.put("analytics_event_attributes_stream_duration", String.valueOf(timeInMilliseconds));
                eventAttributes.put("analytics_event_attributes_stream_id", mStream.getObjectId());
                eventAttributes.put("analytics_event_attributes_stream_isblurred", String.valueOf(mStream.getIsBlurred()));
                eventAttributes.put("analytics_event_attributes_stream_isinfinity", String.valueOf(chkInfinityStreaming.isChecked() && allowedInfinityStreaming));
                eventAttributes.put("analytics_event_attributes_stream_isprivate", String.valueOf(mStream.getIsPrivate()));
                if (mStream.getIsPrivate()) {
                    eventAttributes.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
                } else {
                    eventAttributes.put("analytics_event_attributes_stream_private_count", "0");
                }
                eventAttributes.put("analytics_event_attributes_stream_islive", "true");
                eventAttributes.put("analytics_event_attributes_stream_error", "SENDING_BUFFER_FULL");
                Localytics.tagEvent("analytics_event_stream_error", eventAttributes);

                break;
            // Code 8: extra says whether the torch is supported, and the flash icon and checkbox
            // are shown and enabled only if it is. Returning skips the shared banner update, so
            // the current text stays.
            case 8:
                if (extra != null) {
                    final boolean isSupportedTorch = (Boolean) extra;
                    Log.i("BroadcastFragment", "isSupportedTorch=" + isSupportedTorch);
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (isSupportedTorch) {
                                flashIcon.setVisibility(View.VISIBLE);
                                chkFlash2.setVisibility(View.VISIBLE);
                                chkFlash2.setEnabled(true);
                            } else {
                                flashIcon.setVisibility(View.GONE);
                                chkFlash2.setVisibility(View.GONE);
                                chkFlash2.setEnabled(false);
                            }

                        }
                    });
                }
                return;
            // Code 4: the stream is over. All timer, countdown and delayed-start callbacks are
            // cleared first, so a start still waiting on delayStartHandler is cancelled and no
            // tick runs after the end.
            case 4:
                mStatusMsgContent = "OVER";
                recordBtnEnabled = false;
                isStreamingOver = true;

                customHandler.removeCallbacks(updateTimerThread);
                customHandler.removeCallbacksAndMessages(null);
                delaycustomHandler.removeCallbacksAndMessages(null);
                delayStartHandler.removeCallbacksAndMessages(null);

                // Final duration from the last timer tick; it is saved along with the state change
                // in each branch below.
                mStream.setDuration(timeInMilliseconds);

                //We want to check if the stream started or not
                if (mStream.getStreamState().equals("STREAMING")) {
                    //The stream actually started
                    if (allowedInfinityStreaming && chkInfinityStreaming.isChecked()) {
                        // Unlimited streams end as INFINITYSTREAMOVER and limited ones as
                        // RECORDED; both states show the replay Snackbar below.
                        mStream.setStreamState("INFINITYSTREAMOVER");
                        mStream.saveInBackground();
                    } else {
                        mStream.setStreamState("RECORDED");
                        mStream.saveInBackground();
                    }

                    // Fetches the public information object for its view, comment and like counts.
                    // If the fetch fails, the counts come from the copy the Stream already holds.
                    mStream.getParseObject("streamPublicInformation").fetchInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject parseObject, ParseException e) {
                            Map<String, String> eventAttributes = new HashMap<String, String>();
                            if (e == null && parseObject != null) {
                                eventAttributes.put("analytics_event_attributes_stream_viewers", String.valueOf(parseObject.getInt("viewCount")));
                                eventAttributes.put("analytics_event_attributes_stream_chats", String.valueOf(parseObject.getInt("commentCount")));
                                eventAttributes.put("analytics_event_attributes_stream_likes", String.valueOf(parseObject.getInt("likeCount")));
                                eventAttributes.put("analytics_event_attributes_stream_duration", String.valueOf(timeInMilliseconds));
                                eventAttributes.put("analytics_event_attributes_stream_id", parseObject.getObjectId());
                                eventAttributes.put("analytics_event_attributes_stream_isblurred", String.valueOf(mStream.getIsBlurred()));
                                eventAttributes.put("analytics_event_attributes_stream_isinfinity", String.valueOf(chkInfinityStreaming.isChecked() && allowedInfinityStreaming));
                                eventAttributes.put("analytics_event_attributes_stream_isprivate", String.valueOf(mStream.getIsPrivate()));
                                if (mStream.getIsPrivate()) {
                                    eventAttributes.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
                                } else {
                                    eventAttributes.put("analytics_event_attributes_stream_private_count", "0");
                                }
                                eventAttributes.put("analytics_event_attributes_stream_islive", "true");
                                Localytics.tagEvent("analytics_event_stream_done", eventAttributes);
                                // Each finished live stream adds 1 to the livestreamed profile
                                // attribute and its like count to likes_received.
                                Localytics.incrementProfileAttribute("analytics_profile_attributes_livestreamed", 1, Localytics.ProfileScope.APPLICATION);
                                Localytics.incrementProfileAttribute("analytics_profile_attributes_likes_received",parseObject.getInt("likeCount") , Localytics.ProfileScope.APPLICATION);

                            } else {
                                eventAttributes.put("analytics_event_attributes_stream_viewers", String.valueOf(mStream.getParseObject("streamPublicInformation").getInt("viewCount")));
                                eventAttributes.put("analytics_event_attributes_stream_chats", String.valueOf(mStream.getParseObject("streamPublicInformation").getInt("commentCount")));
                                eventAttributes.put("analytics_event_attributes_stream_likes", String.valueOf(mStream.getParseObject("streamPublicInformation").getInt("likeCount")));
                                eventAttributes.put("analytics_event_attributes_stream_duration", String.valueOf(timeInMilliseconds));
                                eventAttributes.put("analytics_event_attributes_stream_id", mStream.getObjectId());
                                eventAttributes.put("analytics_event_attributes_stream_isblurred", String.valueOf(mStream.getIsBlurred()));
                                eventAttributes.put("analytics_event_attributes_stream_isinfinity", String.valueOf(chkInfinityStreaming.isChecked() && allowedInfinityStreaming));
                                eventAttributes.put("analytics_event_attributes_stream_isprivate", String.valueOf(mStream.getIsPrivate()));
                                if (mStream.getIsPrivate()) {
                                    eventAttributes.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
                                } else {
                                    eventAttributes.put("analytics_event_attributes_stream_private_count", "0");
                                }
                                eventAttributes.put("analytics_event_attributes_stream_islive", "true");
                                Localytics.tagEvent("analytics_event_stream_done", eventAttributes);
                                Localytics.incrementProfileAttribute("analytics_profile_attributes_livestreamed", 1, Localytics.ProfileScope.APPLICATION);
                                Localytics.incrementProfileAttribute("analytics_profile_attributes_likes_received",mStream.getParseObject("streamPublicInformation").getInt("likeCount") , Localytics.ProfileScope.APPLICATION);

                            }

                        }
                    });
                } else if (mStream.getStreamState().equals("DELAYEDSTREAMING")) {
                    //stream did not happen
                    mStream.setStreamState("DIDNOTSTREAM");
                    // A stop during the countdown lands here. The Stream is saved as DIDNOTSTREAM,
                    // and the event goes to Localytics as cancelled rather than done.
                    mStream.saveInBackground();

                    eventAttributes.put("analytics_event_attributes_stream_duration", String.valueOf(timeInMilliseconds));
                    eventAttributes.put("analytics_event_attributes_stream_id", mStream.getObjectId());
                    eventAttributes.put("analytics_event_attributes_stream_isblurred", String.valueOf(mStream.getIsBlurred()));
                    eventAttributes.put("analytics_event_attributes_stream_isinfinity", String.valueOf(chkInfinityStreaming.isChecked() && allowedInfinityStreaming));
                    eventAttributes.put("analytics_event_attributes_stream_isprivate", String.valueOf(mStream.getIsPrivate()));
                    if (mStream.getIsPrivate()) {
                        eventAttributes.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
                    } else {
                        eventAttributes.put("analytics_event_attributes_stream_private_count", "0");
                    }
                    eventAttributes.put("analytics_event_attributes_stream_islive", "true");
                    Localytics.tagEvent("analytics_event_stream_cancelled", eventAttributes);
                } else {
                    // Any other state is saved as ERROR. For example, a stream still INITIALIZING
                    // because it ended before ever going live ends up here.
                    mStream.setStreamState("ERROR");
                    mStream.saveInBackground();

                    // The try catches failures in starting the fetch itself, such as a missing
                    // public information pointer, and sends them to Crashlytics.
                    try {
                        mStream.getParseObject("streamPublicInformation").fetchInBackground(new GetCallback<ParseObject>() {
                            @Override
                            public void done(ParseObject parseObject, ParseException e) {
                                Map<String, String> eventAttributes = new HashMap<String, String>();
                                if (e == null && parseObject != null) {
                                    eventAttributes.put("analytics_event_attributes_stream_viewers", String.valueOf(parseObject.getInt("viewCount")));
                                    eventAttributes.put("analytics_event_attributes_stream_chats", String.valueOf(parseObject.getInt("commentCount")));
                                    eventAttributes.put("analytics_event_attributes_stream_likes", String.valueOf(parseObject.getInt("likeCount")));
                                    eventAttributes.put("analytics_event_attributes_stream_duration", String.valueOf(timeInMilliseconds));
                                    eventAttributes.put("analytics_event_attributes_stream_id", mStream.getObjectId());
                                    eventAttributes.put("analytics_event_attributes_stream_isblurred", String.valueOf(mStream.getIsBlurred()));
                                    eventAttributes.put("analytics_event_attributes_stream_isinfinity", String.valueOf(chkInfinityStreaming.isChecked() && allowedInfinityStreaming));
                                    eventAttributes.put("analytics_event_attributes_stream_isprivate", String.valueOf(mStream.getIsPrivate()));
                                    if (mStream.getIsPrivate()) {
                                        eventAttributes.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
                                    } else {
                                        eventAttributes.put("analytics_event_attributes_stream_private_count", "0");
                                    }
                                    eventAttributes.put("analytics_event_attributes_stream_error", "INVALID_STATE");
                                    eventAttributes.put("analytics_event_attributes_stream_islive", "true");
                                    Localytics.tagEvent("analytics_event_stream_error", eventAttributes);
                                    Localytics.incrementProfileAttribute("analytics_profile_attributes_livestreamed", 1, Localytics.ProfileScope.APPLICATION);
                                    Localytics.incrementProfileAttribute("analytics_profile_attributes_likes_received",parseObject.getInt("likeCount") , Localytics.ProfileScope.APPLICATION);

                                } else {
                                    eventAttributes.put("analytics_event_attributes_stream_viewers", String.valueOf(mStream.getParseObject("streamPublicInformation").getInt("viewCount")));
                                    eventAttributes.put("analytics_event_attributes_stream_chats", String.valueOf(mStream.getParseObject("streamPublicInformation").getInt("commentCount")));
                                    eventAttributes.put("analytics_event_attributes_stream_likes", String.valueOf(mStream.getParseObject("streamPublicInformation").getInt("likeCount")));
                                    eventAttributes.put("analytics_event_attributes_stream_duration", String.valueOf(timeInMilliseconds));
                                    eventAttributes.put("analytics_event_attributes_stream_id", mStream.getObjectId());
                                    eventAttributes.put("analytics_event_attributes_stream_isblurred", String.valueOf(mStream.getIsBlurred()));
                                    eventAttributes.put("analytics_event_attributes_stream_isinfinity", String.valueOf(chkInfinityStreaming.isChecked() && allowedInfinityStreaming));
                                    eventAttributes.put("analytics_event_attributes_stream_isprivate", String.valueOf(mStream.getIsPrivate()));
                                    if (mStream.getIsPrivate()) {
                                        eventAttributes.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
                                    } else {
                                        eventAttributes.put("analytics_event_attributes_stream_private_count", "0");
                                    }
                                    eventAttributes.put("analytics_event_attributes_stream_error", "INVALID_STATE");
                                    eventAttributes.put("analytics_event_attributes_stream_islive", "true");
                                    Localytics.tagEvent("analytics_event_stream_error", eventAttributes);
                                    Localytics.incrementProfileAttribute("analytics_profile_attributes_livestreamed", 1, Localytics.ProfileScope.APPLICATION);
                                    Localytics.incrementProfileAttribute("analytics_profile_attributes_likes_received",mStream.getParseObject("streamPublicInformation").getInt("likeCount") , Localytics.ProfileScope.APPLICATION);

                                }
                            }
                        });
                    } catch (Exception ex) {
                        Crashlytics.logException(ex);
                    }
                }
                // Swaps the live tools for the closed tools, turns the flash controls off and
                // offers the delete button. The Snackbar text follows the state saved above.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closingtoolsholder.setVisibility(View.GONE);
                        closedtoolsholder.setVisibility(View.VISIBLE);
                        chkFlash2.setChecked(false);
                        flashIcon.setVisibility(View.GONE);
                        chkFlash2.setEnabled(false);
                        chkFlash2.setVisibility(View.GONE);
                        deleteStream.setEnabled(true);
                        deleteStream.setVisibility(View.VISIBLE);

                        if (mStream.getStreamState().equals("ERROR")) {
                            Snackbar.make(broadcastfragmentcontainer, "Error, ending stream", Snackbar.LENGTH_LONG).show();
                        }
                        if (mStream.getStreamState().equals("RECORDED") || mStream.getStreamState().equals("INFINITYSTREAMOVER")) {
                            Snackbar.make(broadcastfragmentcontainer, "Your replays are getting ready & will be available shortly", Snackbar.LENGTH_LONG).show();
                        }
                    }
                });
                // Tells the hub the stream ended, on this callback's thread, before the host's
                // stop hook runs.
                StreamEndedRunnable ser = new StreamEndedRunnable();
                ser.run();
                mInterface.stopEvent();
                break;
            // Code 1: initializing. After 500 ms the host is asked to check the network speed if
            // required.
            case 1:
                mStatusMsgContent = "INITIALIZING";
                recordBtnEnabled = false;
                isStreamingOver = true;

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mInterface.checkSpeedIfRequired();
                    }
                }, 500);

                break;
            // Code 10: shown as LIVE, without the first-live work of code 3.
            case 10:

                mStatusMsgContent = "LIVE";
                recordBtnEnabled = false;
                isStreamingOver = false;

                break;
            // Code 9: connection timeout, reported to Crashlytics and Localytics.
            case 9:

                mStatusMsgContent = "TIMEDOUT";
                recordBtnEnabled = false;
                isStreamingOver = false;

                Crashlytics.log(Log.VERBOSE, "PILI", "TIMEDOUT: " + mStream.getObjectId());
                eventAttributes.put("analytics_event_attributes_stream_duration", String.valueOf(timeInMilliseconds));
                eventAttributes.put("analytics_event_attributes_stream_id", mStream.getObjectId());
                eventAttributes.put("analytics_event_attributes_stream_isblurred", String.valueOf(mStream.getIsBlurred()));
                eventAttributes.put("analytics_event_attributes_stream_isinfinity", String.valueOf(chkInfinityStreaming.isChecked() && allowedInfinityStreaming));
                eventAttributes.put("analytics_event_attributes_stream_isprivate", String.valueOf(mStream.getIsPrivate()));
                if (mStream.getIsPrivate()) {
                    eventAttributes.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
                } else {
                    eventAttributes.put("analytics_event_attributes_stream_private_count", "0");
                }
                eventAttributes.put("analytics_event_attributes_stream_islive", "true");
                eventAttributes.put("analytics_event_attributes_stream_error", "CONNECTION_TIMEOUT");
                Localytics.tagEvent("analytics_event_stream_error", eventAttributes);
                break;
            // Code 6: network blocking, reported the same way as the timeout.
            case 6:

                mStatusMsgContent = "NET ERROR";
                recordBtnEnabled = false;
                isStreamingOver = false;

                Crashlytics.log(Log.VERBOSE, "PILI", "NETBLOCKING: " + mStream.getObjectId());
                eventAttributes.put("analytics_event_attributes_stream_duration", String.valueOf(timeInMilliseconds));
                eventAttributes.put("analytics_event_attributes_stream_id", mStream.getObjectId());
                eventAttributes.put("analytics_event_attributes_stream_isblurred", String.valueOf(mStream.getIsBlurred()));
                eventAttributes.put("analytics_event_attributes_stream_isinfinity", String.valueOf(chkInfinityStreaming.isChecked() && allowedInfinityStreaming));
                eventAttributes.put("analytics_event_attributes_stream_isprivate", String.valueOf(mStream.getIsPrivate()));
                if (mStream.getIsPrivate()) {
                    eventAttributes.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
                } else {
                    eventAttributes.put("analytics_event_attributes_stream_private_count", "0");
                }
                eventAttributes.put("analytics_event_attributes_stream_islive", "true");
                eventAttributes.put("analytics_event_attributes_stream_error", "NETBLOCKING");
                Localytics.tagEvent("analytics_event_stream_error", eventAttributes);
                break;
        }


        // Shared tail for every code that does not return early.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                //Update text only if we have a status message to update
                if (mStatusMsgContent != null) {
                    // An empty or null message leaves the banner as it is.
                    if (!mStatusMsgContent.isEmpty()) {
                        //We have something
                        mLiveBanner.setText(mStatusMsgContent);
                    }
                }

                // Every handled case above sets recordBtnEnabled to false, and no shown code sets
                // it to true. This block therefore disables and dims the record button after each
                // state change; UpdateUIPostChanges is the shown path that enables it again.
                video.setEnabled(recordBtnEnabled);
                if (!recordBtnEnabled) {
                    video.setAlpha(0.2f);
                } else {
                    video.setAlpha(1.0f);
                }


            }
        });
    }

    /**
     * Stores the stream's start time and sends push notifications. Public streams get two pushes:
     * one to the caster's followers and one to everyone else, flagged with toallpublic. Private
     * streams get one push to the users picked in DataResult, and none if that list is empty. A
     * blurred session hides the caster's name, and a delay changes the wording from is sharing to
     * wants to share.
     */
    public void notifyUsers(int delayinMS, boolean blurredsession, boolean twitterShare, boolean fbShare) {
        try {


            if (mStream.getIsPrivate() == false) {

                // The start time is now plus the delay for a delayed stream, or 0 for an immediate
                // one. Example: a 15000 ms delay at time 1,000,000 stores 1,015,000.
                long time = System.currentTimeMillis();
                if (delayinMS > 0) {
                    time += delayinMS;
                } else {
                    time = 0;
                }

                mStream.setStartTime(time);
                // The same time value goes into the record and into each push's startTime field.
                mStream.saveInBackground();

                // Installations whose user appears as From in an ActivityTable row with the caster
                // as To and Action Followed; that is, the caster's followers.
                ParseQuery<ParseInstallation> pushQuery = ParseInstallation.getQuery();

                // followers of the current user
                ParseQuery<ParseObject> query = ParseQuery.getQuery("ActivityTable");
                query.whereEqualTo("To", ParseUser.getCurrentUser());
                query.whereEqualTo("Action", "Followed");

                pushQuery.whereMatchesKeyInQuery("user", "From", query);

                // everyone who does not follow the current user
                ParseQuery<ParseInstallation> pushqueryroles = ParseInstallation.getQuery();
                // The complement: installations whose user is not in that follower set.
                pushqueryroles.whereDoesNotMatchKeyInQuery("user", "From", query);


                ParsePush push = new ParsePush();
                push.setQuery(pushQuery);
                // Pushes expire after 60 * 60 * 3 = 10800 seconds, which is three hours.
                push.setExpirationTimeInterval(60 * 60 * 3);

                ParsePush push2 = new ParsePush();
                push2.setQuery(pushqueryroles);
                push2.setExpirationTimeInterval(60 * 60 * 3);

                JSONObject data = new JSONObject();
                JSONObject data2 = new JSONObject();
                // Marks the second payload as the one sent to the wider public.
                data2.put("toallpublic", true);

                // Zero delay means the stream is starting now, so the text says is sharing; a
                // delay uses wants to share.
                if (delayinMS == 0) {
                    // Blurred sessions replace the caster's name with a generic sender in both
                    // payloads.
                    if (blurredsession) {
                        data.put("sendername", "Someone you know");
                        data2.put("sendername", "Someone");

                        data.put("header", "A friend, is sharing a live moment with you and says - " + mStream.getDescription());
                        data2.put("header", "Is sharing a live moment and says - " + mStream.getDescription());
                    } else {
                        data.put("sendername", ParseUser.getCurrentUser().get("name"));
                        data2.put("sendername", ParseUser.getCurrentUser().get("name"));
                        data.put("header", ParseUser.getCurrentUser().get("name") + " is sharing a live moment with you and says - " + mStream.getDescription());
                        data2.put("header", ParseUser.getCurrentUser().get("name") + " is sharing a live moment and says - " + mStream.getDescription());

                    }


                } else {

                    if (blurredsession) {
                        data.put("sendername", "Someone you know");
                        data2.put("sendername", "Someone");

                        data.put("header", "A friend, wants to share a live moment with you and says - " + mStream.getDescription());
                        data2.put("header", "Wants to share a live moment and says - " + mStream.getDescription());
                    } else {
                        data.put("sendername", ParseUser.getCurrentUser().get("name"));
                        data2.put("sendername", ParseUser.getCurrentUser().get("name"));

                        data.put("header", ParseUser.getCurrentUser().get("name") + " wants to share a live moment with you and says - " + mStream.getDescription());
                        data2.put("header", ParseUser.getCurrentUser().get("name") + " wants to share a live moment and says - " + mStream.getDescription());

                    }

                }
                // Whatever the wording, both payloads carry the stream id, the start time and the
                // sender id.
                data.put("streamId", mStream.getObjectId());
                data2.put("streamId", mStream.getObjectId());
                data.put("startTime", time);
                data2.put("startTime", time);
                data.put("senderid", ParseUser.getCurrentUser().getObjectId());
                data2.put("senderid", ParseUser.getCurrentUser().getObjectId());

                push.setData(data);push2.setData(data2);

                // Send failures are only logged to Crashlytics; the stream carries on.
                push.sendInBackground(new SendCallback() {
                    public void done(ParseException e) {
                        if (e != null) {
                            Crashlytics.getInstance().core.log(3, "BroadcastFragment", e.getMessage());
                            Crashlytics.logException(e);
                        }
                    }
                });

                push2.sendInBackground(new SendCallback() {
                    public void done(ParseException e) {
                        if (e != null) {
                            Crashlytics.getInstance().core.log(3, "BroadcastFragment", e.getMessage());
                            Crashlytics.logException(e);
                        }
                    }
                });


            } else {

                long time = System.currentTimeMillis();
                if (delayinMS > 0) {
                    time += delayinMS;
                } else {
                    time = 0;
                }

                mStream.setStartTime(time);
                mStream.saveInBackground();

                // With no selected recipients no push is sent, although the start time above is
                // still saved.
                if (DataResult.getInstance().getData().size() > 0) {
                    ParseQuery<ParseInstallation> pushQuery = ParseInstallation.getQuery();
                    // Targets the installations of exactly the users in the DataResult selection.
                    pushQuery.whereContainedIn("user", DataResult.getInstance().getData());

                    ParsePush push = new ParsePush();
                    push.setQuery(pushQuery);
                    push.setExpirationTimeInterval(60 * 60 * 3);

                    JSONObject data = null;

                    data = new JSONObject();

                    if (delayinMS == 0) {
                        if (blurredsession) {
                            data.put("sendername", "Someone you know");
                            data.put("header", "A friend, is sharing a live moment with you and says - " + mStream.getDescription());

                        } else {
                            data.put("sendername", ParseUser.getCurrentUser().get("name"));
                            data.put("header", ParseUser.getCurrentUser().get("name") + " is sharing a live moment with you and says - " + mStream.getDescription());

                        }


                    } else {

                        if (blurredsession) {
                            data.put("sendername", "Someone you know");
                            data.put("header", "A friend, wants to share a live moment with you and says - " + mStream.getDescription());

                        } else {
                            data.put("sendername", ParseUser.getCurrentUser().get("name"));
                            data.put("header", ParseUser.getCurrentUser().get("name") + " wants to share a live moment with you and says - " + mStream.getDescription());

                        }

                    }

                    data.put("streamId", mStream.getObjectId());
                    data.put("startTime", time);
                    data.put("senderid", ParseUser.getCurrentUser().getObjectId());

                    push.setData(data);
                    push.sendInBackground(new SendCallback() {
                        public void done(ParseException e) {
                            if (e != null) {
                                Crashlytics.getInstance().core.log(3, "BroadcastFragment", e.getMessage());
                                Crashlytics.logException(e);
                            }
                        }
                    });


                }
            }
        } catch (JSONException e1) {
            // Only the JSON building can fail here; the user gets a toast and the stream
            // continues.
            Crashlytics.logException(e1);
            Toast.makeText(context, "Could not start broadcast", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Records the screen with Localytics and resumes the camera. If resuming throws, the host
     * activity is finished.
     */
    @Override
    public void onResume() {
        super.onResume();
        Localytics.tagScreen(context.getClass().getSimpleName());
        if (firstLoad) {
            firstLoad = false;
        }
        if (mCameraStreamingManager != null) {
            try {
                mCameraStreamingManager.onResume();
            } catch (RuntimeException e) {
                Toast.makeText(context, "Failed to restart camera", Toast.LENGTH_SHORT).show();
                Crashlytics.logException(e);
                context.finish();
            }
        }


    }


    /**
     * Pauses the camera, cancels any pending speed check, kills a running FFmpeg conversion and
     * calls the host's stop hook.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mCameraStreamingManager != null)
            mCameraStreamingManager.onPause();
        mInterface.cancelCheckSpeed();
        stopFFmpegBinary();
        mInterface.stopEvent();

    }

    /**
     * Lets the manager release its resources when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCameraStreamingManager != null)
            mCameraStreamingManager.onDestroy();
    }

    /**
     * Standard factory: the two strings travel in the arguments Bundle so they survive the
     * fragment being recreated.
     */
    public static broadcastFragment newInstance(String param1, String param2) {
        broadcastFragment fragment = new broadcastFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the host as the static context and casts it to both host interfaces, which throws
     * ClassCastException if the host does not implement them. The support library also calls this
     * overload from onAttach(Context) when the host is an Activity.
     */
    @Override
    public final void onAttach(Activity activity) {

        super.onAttach(activity);
        context = (Activity) activity;

        mInterface = (BaseCaptureInterface) activity;
        broadcastInterface = (BroadcastInterface) activity;
    }

    /**
     * Reads the arguments, injects ffmpeg through a Dagger object graph built with
     * DaggerDependencyModule2 and the attached Activity, and keeps the soft keyboard hidden. It
     * needs onAttach to have set context first, which the fragment lifecycle ensures.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

        }
        firstLoad = true;
        ObjectGraph objectGraph = ObjectGraph.create(new DaggerDependencyModule2(context));

        objectGraph.inject(this);

        context.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    /**
     * Inflates the layout and binds the views. The record button starts disabled and dimmed, the
     * starting overlay and closed tools start hidden, and the delay selector starts disabled and
     * invisible. setupBroadcaster attaches the listeners later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_broadcast, container, false);
        cameraholder = (AspectFrameLayout) view.findViewById(R.id.cameraholder);
        cameraPreview = (GLSurfaceView) view.findViewById(R.id.cameraPreview);
        retry = (ImageButton) view.findViewById(R.id.retry);
        flipper2 = (ImageButton) view.findViewById(R.id.cameraFlipper2);
        facing = (ImageButton) view.findViewById(R.id.facing);
        flashIcon = (ImageButton) view.findViewById(R.id.flashIcon);
        chkFlash2 = (CheckBox) view.findViewById(R.id.chkFlash2);

        galleryBtn = (ImageView) view.findViewById(R.id.galleryBtn);
        video = (ImageButton) view.findViewById(R.id.video);
        video.setEnabled(false);
        video.setAlpha(0.2f);
        mLiveBanner = (TextView) view.findViewById(R.id.liveLabel);
        drawerHolder = (RelativeLayout) view.findViewById(R.id.drawerholder);
        progresscontentripple = (RelativeLayout) view.findViewById(R.id.progresscontentripple);
        progresscontentripple.setVisibility(RelativeLayout.GONE);
        desquaredFrameLayout = (DesquaredFrameLayout) view.findViewById(R.id.desquaredframelayout);
        broadcastfragmentcontainer = (DragLayout) view.findViewById(R.id.broadcastfragmentcontainer);


        slidehelper = (TextView) view.findViewById(R.id.slidehelper);


        settingsholder = (RelativeLayout) view.findViewById(R.id.settingsHolder);
        // Raises the time limit to 5 minutes for users with allow5m. This runs after the field
        // initializer, so it overrides the 240000 default.
        if (ParseUser.getCurrentUser().getBoolean("allow5m"))
            upperTimeLimit = 300000;

        streamChatHolder = (LinearLayout) view.findViewById(R.id.streamChatHolder);

        screenshotholder = (ImageView) view.findViewById(R.id.screenshotholder);

        screenshotholdercontainer = (RelativeLayout) view.findViewById(R.id.screenshotholdercontainer);

        tvBlurredIndicator = (TextView) view.findViewById(R.id.tvBlurredIndicator);
        blurbuttonhelper2 = (TextView) view.findViewById(R.id.blurbuttonhelper2);
        locationsharinghelper2 = (TextView) view.findViewById(R.id.locationsharinghelper2);

        locationbutton = (RelativeLayout) view.findViewById(R.id.locationbutton);
        blurbutton = (RelativeLayout) view.findViewById(R.id.blurbutton);
        addtitlebutton = (RelativeLayout) view.findViewById(R.id.addtitlebutton);
        startdelaybutton = (RelativeLayout) view.findViewById(R.id.startdelaybutton);
        startdelaybuttonhelper2 = (TextView) view.findViewById(R.id.startdelaybuttonhelper2);
        publicprivatebutton = (RelativeLayout) view.findViewById(R.id.publicprivatebutton);
        choosegallerybutton = (RelativeLayout) view.findViewById(R.id.choosebgallerybutton);
        tvPublicPrivateHelper2 = (TextView) view.findViewById(R.id.tvPublicPrivatehelper2);

        ivPublicPrivate= (ImageView) view.findViewById(R.id.ivPublicPrivate);


        rsDelaySelectorHolder = (RelativeLayout) view.findViewById(R.id.rsDelaySelectorHolder);
        rsDelaySelector = (SegmentedGroup) view.findViewById(R.id.rsDelaySelector);
        rsDelaySelector.setTintColor(getResources().getColor(R.color.md_grey_400));

        // Stays disabled until UpdateUIPostChanges or the unlimited checkbox re-enables it.
        rsDelaySelector.setEnabled(false);
        rsDelaySelectorHolder.setVisibility(View.INVISIBLE);


        deleteStream = (ImageButton) view.findViewById(R.id.deleteStream);

        closingtoolsholder = (RelativeLayout) view.findViewById(R.id.closingtoolsholder);
        // The live tools show first; the code 4 branch swaps them for the closed tools.
        closingtoolsholder.setVisibility(RelativeLayout.VISIBLE);
        closedtoolsholder = (RelativeLayout) view.findViewById(R.id.closedtoolsholder);
        closedtoolsholder.setVisibility(RelativeLayout.GONE);


        btnCloseBlurPreview = (ImageButton) view.findViewById(R.id.btnCloseBlurPreview);

        tvLiveCount = (TextView) view.findViewById(R.id.tvLiveCount);
        tvLikeCount = (TextView) view.findViewById(R.id.tvLikeCount);
        btnLike = (ImageView) view.findViewById(R.id.btnLike);

        streamDescription = (EditText) view.findViewById(R.id.streamDescription);
        myProgressBar = (ProgressBar) view.findViewById(R.id.myProgressBar);
        stopButton = (ImageButton) view.findViewById(R.id.stopButton);

        chkAddTitle = (CheckBox) view.findViewById(R.id.chkAddTitle);

        chkBlur = (CheckBox) view.findViewById(R.id.chkBlur);
        chkLocationSharing = (CheckBox) view.findViewById(R.id.chkLocationSharing);

        chkInfinityStreaming = (CheckBox) view.findViewById(R.id.chkInfinityStreaming);
        chkSaveMoments = (CheckBox) view.findViewById(R.id.chkSaveMoments);
        chkTwitterShare = (ImageButton) view.findViewById(R.id.chkTwitterShare);
        chkFBShare = (ImageButton) view.findViewById(R.id.chkFBShare);
        chkWhatsAppShare = (ImageButton) view.findViewById(R.id.chkWhatsAppShare);

        return view;
    }

    /**
     * Every code first goes through onStateChanged for the shared banner and analytics handling;
     * codes 12 and 13 then raise or lower the video quality. Only those two codes return true.
     */
    @Override
    public boolean onStateHandled(int state, Object extra) {
        Log.i("BroadcastFragment", "onStateHandled state:" + state);
        boolean handled = false;
        onStateChanged(state, extra);

        switch (state) {
            case 12:
                // Html.fromHtml turns the &and; entity into its symbol to mark a quality rise;
                // code 13 uses &or; for a drop.
                mStatusMsgContent = Html.fromHtml("LIVE | &and;").toString();
                handled = true;

                // Quality is raised at most one step above the speed-chosen level. Example: with
                // the indicator at 0, a code 12 raises quality and sets it to 1, and the next code
                // 12 leaves quality as it is. A code 13 lowers quality and the indicator with no
                // floor, so after two drops from 1 it is -1 and the next code 12 raises again.
                if (qualityChangeIndicator < 1) {
                    qualityChangeIndicator++;
                    mProfile.improveVideoQuality(1);
                    // The changed profile takes effect only once the manager is notified.
                    mCameraStreamingManager.notifyProfileChanged(mProfile);
                } else {
                    // quality is already raised; keep the profile as it is
                    mProfile.improveVideoQuality(0);
                    mCameraStreamingManager.notifyProfileChanged(mProfile);


                }

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        mLiveBanner.setText(mStatusMsgContent);

                    }
                });
                break;
            case 13:
                mStatusMsgContent = Html.fromHtml("LIVE | &or;").toString();
                handled = true;
                qualityChangeIndicator--;
                mProfile.reduceVideoQuality(1);
                mCameraStreamingManager.notifyProfileChanged(mProfile);

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        mLiveBanner.setText(mStatusMsgContent);

                    }
                });
                break;

        }


        return handled;
    }

    /**
     * Builds the camera session with a temporary key, then creates the Stream record. Only after
     * its first save succeeds does it compute the real stream key, subscribe to the hub and call
     * setupBroadcaster a second time with initRemainingItems; that second call is when the buttons
     * get their listeners.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        cameraholder.setShowMode(AspectFrameLayout.SHOW_MODE.FULL);
        video.setEnabled(false);
        video.setAlpha(0.2f);
        // First pass: creates the profile and the manager, using the user's object id as a
        // temporary stream key.
        setupBroadcaster("live_v1", ParseUser.getCurrentUser().getObjectId(), true, false, false);
        deleteStream.setEnabled(false);
        deleteStream.setVisibility(View.GONE);
        chkInfinityStreaming.setVisibility(View.GONE);
        chkInfinityStreaming.setEnabled(false);
        allowedInfinityStreaming = false;
        // Fetches the user's allowInfinity and allowBlur flags. Until this returns, unlimited
        // streaming stays hidden and blur counts as allowed.
        ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseUser>() {
            @Override
            public void done(ParseUser parseObject, ParseException e) {
                if (e == null) {
                    if (parseObject.getBoolean("allowInfinity")) {
                        allowedInfinityStreaming = true;
                        chkInfinityStreaming.setEnabled(true);
                        chkInfinityStreaming.setVisibility(View.VISIBLE);
                    } else {
                        allowedInfinityStreaming = false;
                        chkInfinityStreaming.setEnabled(false);
                        chkInfinityStreaming.setVisibility(View.GONE);
                    }
                    allowedBlur = parseObject.getBoolean("allowBlur");
                } else {
                    allowedInfinityStreaming = false;
                    chkInfinityStreaming.setEnabled(false);
                    chkInfinityStreaming.setVisibility(View.GONE);
                    allowedBlur = true;//in case of failure, assume blur is allowed by default
                }
            }
        });
        mStream = new Stream();
        // A non-empty DataResult selection left from earlier makes the new stream private and
        // shares it with those users; otherwise the stream starts public.
        if (DataResult.getInstance().getData().size() > 0) {
            tvPublicPrivateHelper2.setText("PRIVATE");
            ivPublicPrivate.setImageDrawable(getResources().getDrawable(R.drawable.security_icon_72));
            mStream.setIsPrivate(true);
            mStream.setSharedUsers(DataResult.getInstance().getData());
        } else {
            tvPublicPrivateHelper2.setText("PUBLIC");
            ivPublicPrivate.setImageDrawable(getResources().getDrawable(R.drawable.earth));
            mStream.setIsPrivate(false);
            mStream.setSharedUsers(DataResult.getInstance().getData());
        }
        mStream.setCaster(ParseUser.getCurrentUser());
        mStream.setIsDeleted(false);
        mStream.setIsVideoShortened(false);
        mStream.setS3Bucket("instalife-singapore");
        mStream.setS3Region("ap-southeast-!");
        mStream.setThumbnailUrl("https://images.example/placeholder.png");
        mStream.setDescription(getString(R.string.your_broadcast_title));
        // Public read but no public write; write access goes to the caster and one fixed account.
        ParseACL acl = new ParseACL();
        acl.setPublicWriteAccess(false);
        acl.setPublicReadAccess(true);
        acl.setWriteAccess(ParseUser.getCurrentUser(), true);//give the user himself
        acl.setWriteAccess(ParseUser.createWithoutData(ParseUser.class, "e0uqZZ5qMH"), true);//give a fixed admin account write access
        mStream.setACL(acl);
        mStream.put("isDeleted", false);
        mStream.setShowLocation(true);
        // INITIALIZING marks a stream that has not gone live; closeBroadcastingFragment deletes
        // Streams still in this state.
        mStream.setStreamState("INITIALIZING");
        mStream.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    // Checks the hub connection before the HubListener is subscribed.
                    Util.CheckSignalRConnection();
                    if (HubConnectionFactory.getInstance().getBroadcastHub() != null) {
                        HubConnectionFactory.getInstance().getBroadcastHub().subscribe(hl);
                    }
                    // Stream key: the new object id, an underscore, then Util.getKeyForFile of the
                    // user id. It is set only locally here and saved with the record button's
                    // save.
                    final String key = mStream.getObjectId() + "_" + Util.getKeyForFile(ParseUser.getCurrentUser().getObjectId());
                    mStream.setS3FileKey(key);
                    // From here on, screenshotThread may capture frames.
                    basicInitOver = true;
                    Util.addLocationToStream(context, mStream);
                    //setup encoded video broadcast stream
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Second pass, with the real key and initRemainingItems true: it
                            // retargets the profile and attaches every listener.
                            setupBroadcaster("live_v1", key, false, true, false);
                        }
                    });
                } else {
                    // If the first save fails the activity closes. For error codes 141 and 142 the
                    // server's message is shown; otherwise a generic retry text.
                    context.finish();
                    context.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                    if (e.getCode() == 142 || e.getCode() == 141 ) {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, "Please try again!!", Toast.LENGTH_LONG).show();
                    }
                    Crashlytics.logException(e);
                }
            }
        });
    }

    /**
     * Handles the group picker (2901), which decides privacy, and the gallery video picker (2900),
     * which hands the chosen file to the Publisher activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2901) {
            if (resultCode == context.RESULT_OK) {
                // The picker reports privacy as the EXAMPLE_RESULT boolean extra; a private result
                // keeps the DataResult selection as the shared users.
                Boolean isPrivate = data.getExtras().getBoolean("EXAMPLE_RESULT");
                mStream.setIsPrivate(isPrivate);
                if (isPrivate) {
                    tvPublicPrivateHelper2.setText("PRIVATE");
                    ivPublicPrivate.setImageDrawable(getResources().getDrawable(R.drawable.security_icon_72));
                    mStream.setSharedUsers(DataResult.getInstance().getData());

                } else {
                    tvPublicPrivateHelper2.setText("PUBLIC");
                    ivPublicPrivate.setImageDrawable(getResources().getDrawable(R.drawable.earth));
                    // Going public clears the shared selection, so notifyUsers and the analytics
                    // see no recipients.
                    DataResult.getInstance().Clear();
                    mStream.setSharedUsers(DataResult.getInstance().getData());
                }
            } else {
                // A cancelled picker also falls back to public and clears the selection.
                mStream.setIsPrivate(false);
                tvPublicPrivateHelper2.setText("PUBLIC");
                ivPublicPrivate.setImageDrawable(getResources().getDrawable(R.drawable.earth));
                DataResult.getInstance().Clear();
                mStream.setSharedUsers(DataResult.getInstance().getData());
            }
        } else if (requestCode == 2900) {
            if (resultCode == context.RESULT_OK) {
                Uri selectedImageUri = data.getData();
                // Turns the content URI into a file path. A null or empty path skips the editor
                // but is still reported.
                String selectedVideoPath = Util.getRealPathFromURI(context, selectedImageUri);
// ANALYTICS - CALL
                Map<String, String> analyticsEvent = new HashMap<>();
                analyticsEvent.put("analytics_event_attributes_selected_video_source", BroadcastActivity.class.getSimpleName());
                analyticsEvent.put("analytics_event_attributes_selected_video", selectedVideoPath);
                Localytics.tagEvent("analytics_event_selected_video_from_picker", analyticsEvent);
                if (selectedVideoPath != null && !selectedVideoPath.isEmpty()) {
                    // The Publisher activity receives the file path as its intent data.
                    Intent editorIntent = new Intent(context, Publisher.class);
                    editorIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    editorIntent.setData(Uri.parse(selectedVideoPath));
                    startActivity(editorIntent);
                }
            } else {
                Map<String, String> analyticsEvent = new HashMap<>();
                analyticsEvent.put("analytics_event_attributes_selected_video_source", BroadcastActivity.class.getSimpleName());
                analyticsEvent.put("analytics_event_attributes_selected_video", "");
                Localytics.tagEvent("analytics_event_selected_video_from_picker", analyticsEvent);
            }
        }
    }


    public void onButtonPressed(Uri uri) {
    }

    /**
     * Requires the host to implement OnFragmentInteractionListener and throws otherwise. Calling
     * super here also leads the support library to call onAttach(Activity), which sets context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the record button does not call a detached host.
        mListener = null;
    }

    /**
     * Animates chat rows as they are added but turns off the disappearing animation, because each
     * row already fades itself out before it is removed.
     */
    private void setupChat() {
        LayoutTransition lyt = new LayoutTransition();
        lyt.setAnimator(LayoutTransition.DISAPPEARING, null);
        streamChatHolder.setLayoutTransition(lyt);
    }

    private void FetchOldComments() {
        ParseQuery<StreamComment> parseQuery = new ParseQuery<>(StreamComment.class);
        parseQuery.whereEqualTo("parent", mStream);
        parseQuery.orderByDescending("createdAt");
        parseQuery.setLimit(8);
        parseQuery.findInBackground(new FindCallback<StreamComment>() {
            @Override
            public void done(List<StreamComment> results, ParseException e) {
                if (e == null) {
                    Collections.reverse(results);
                    for (StreamComment comment : results) {
                        StreamChat chat = new StreamChat();
                        chat.UserId = comment.getUser().getObjectId();
                        chat.Username = comment.getUser().getUsername();
                        chat.Comment = comment.getComment();
                        final StreamChatView scv = new StreamChatView(context);
                        scv.setChat(chat, false);
                        streamChatHolder.addView(scv);
                        final ObjectAnimator anim = ObjectAnimator.ofFloat(scv, "alpha", 1f, 0f);
                        anim.setStartDelay(6000);
                        anim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                scv.setVisibility(View.GONE);
                                streamChatHolder.removeView(scv);
                            }
                        });
                        anim.start();
                    }
                } else
                    Toast.makeText(context, "Could not fetch comments", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the publishing stream description for hubId and streamId and applies it. With
     * initializeAll it creates the profile, camera setting and manager; otherwise it reuses the
     * profile, optionally retunes it by network speed, and retargets it. initRemainingItems
     * attaches every listener, so it must run once and only after the first Stream save. Example:
     * hub blur_live_v1 and key abc_x give the id streaming.blur_live_v1.abc_x, with title and
     * publishKey abc_x.
     */
    public void setupBroadcaster(String hubId, String streamId, boolean initializeAll, boolean initRemainingItems, boolean changeQuality) {
        //Make the Original live with unique ID and Key
        String jSONStr = "{\n" +
                "    \"id\": \"streaming." + hubId + "." + streamId + "\",\n" +
                "    \"hub\": \"" + hubId + "\",\n" +
                "    \"title\": \"" + streamId + "\",\n" +
                "    \"publishKey\": \"" + streamId + "\",\n" +
                "    \"publishSecurity\": \"dynamic\",\n" +
                "    \"hosts\" : {\n" +
                "        \"publish\" : {\n" +
                "            \"rtmp\"   : \"streaming.server.example\"\n" +
                "        },\n" +
                "        \"play\"    : {\n" +
                "            \"hls\"    : \"streaming.server.example\",\n" +
                "            \"rtmp\"   : \"streaming.server.example\"\n" +
                "        }\n" +
                "    }\n" +
                "    // ...\n" +
                "}";

        try {
            mJSONObject = new JSONObject(jSONStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Wraps the JSON for the profile; it is built on every call, even when the profile is not
        // changed.
        StreamingProfile.Stream stream = new StreamingProfile.Stream(mJSONObject);

        if (initializeAll) {
            //Obtain a stream profile object
            mProfile = new StreamingProfile();

            // The quality tables come from the profile object just created.
            mSupportVideoQualities = mProfile.getSupportVideoQualities();
            mSupportAudioQualities = mProfile.getSupportAudioQualities();

            // Set audio/video quality for 0 index
            int videoQuality = mSupportVideoQualities.containsKey(0) ? mSupportVideoQualities.get(0) : 2;
            // Audio quality for index 0, falling back to 10 when the table has no 0 key, just as
            // video falls back to 2.
            int audioQuality = mSupportAudioQualities.containsKey(0) ? mSupportAudioQualities.get(0) : 10;


            // 272x480 is also the size screenshotThread captures at, and quality-priority rate
            // control favours picture quality.
            mProfile.setVideoQuality(videoQuality)
                    .setAudioQuality(audioQuality)
                    .setPreferredVideoEncodingSize(272, 480)
                    .setStream(stream)
                    .setEncoderRCMode(StreamingProfile.EncoderRCModes.QUALITY_PRIORITY)
                    .setSendingBufferProfile(new StreamingProfile.SendingBufferProfile(0.2f, 0.8f, 3.0f, 10 * 1000));

            CameraStreamingSetting setting = new CameraStreamingSetting();
            // Back camera, with continuous focus off and a small 16:9 preview.
            setting.setCameraId(Camera.CameraInfo.CAMERA_FACING_BACK)
                    .setContinuousFocusModeEnabled(false)
                    .setCameraPrvSizeLevel(CameraStreamingSetting.PREVIEW_SIZE_LEVEL.SMALL)
                    .setCameraPrvSizeRatio(CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9);

            // Position 2 is stored along with the back-camera id set above; the flip handlers
            // toggle this value between 2 and 1.
            mInterface.setCameraPosition(2);

            // You can choose the encoding type of SW(software)/ HW(hardware).
            if (Util.isAPI18()) {
                // Hardware video and audio encoding when Util.isAPI18 is true, software otherwise;
                // onRecordAudioFailedHandled uses the same test.
                mCameraStreamingManager = new CameraStreamingManager(context, cameraholder, cameraPreview, CameraStreamingManager.EncodingType.HW_VIDEO_WITH_HW_AUDIO_CODEC);
            } else {
                mCameraStreamingManager = new CameraStreamingManager(context, cameraholder, cameraPreview, CameraStreamingManager.EncodingType.SW_VIDEO_WITH_SW_AUDIO_CODEC);
            }

            // The manager is prepared with the setting and the profile before the listeners are
            // attached.
            mCameraStreamingManager.onPrepare(setting, mProfile);
            mCameraStreamingManager.setStreamingStateListener(this);
            mCameraStreamingManager.setStreamingSessionListener(this);
        } else {
            // Later passes reuse the existing profile, so they assume an earlier call with
            // initializeAll has run.
            mSupportVideoQualities = mProfile.getSupportVideoQualities();
            mSupportAudioQualities = mProfile.getSupportAudioQualities();

            if(changeQuality) {
                // Speeds from 320 up to, but not including, 1500 pick the index 0 qualities and
                // reset the quality indicator to 0. Speeds of 1500 and above pick index 1 and set
                // it to 1, and below 320 nothing changes. Example: a speed of 800 gives index 0.
                if(mInterface.getInternetSpeed() >= 320. && mInterface.getInternetSpeed() < 1500.) {
                    // Slower connection: qualities of the 0 index
                    int videoQuality = mSupportVideoQualities.containsKey(0) ? mSupportVideoQualities.get(0) : 2;
                    int audioQuality = mSupportAudioQualities.containsKey(0) ? mSupportAudioQualities.get(0) : 10;

                    mProfile.setVideoQuality(videoQuality);
                    mProfile.setAudioQuality(audioQuality);
                    qualityChangeIndicator = 0;
                } else if(mInterface.getInternetSpeed() >= 1500.) {
                    // Faster connection: qualities of the 1 index
                    int videoQuality = mSupportVideoQualities.containsKey(1) ? mSupportVideoQualities.get(1) : 10;
                    // For index 1 the fallbacks are 10 for video and 11 for audio.
                    int audioQuality = mSupportAudioQualities.containsKey(1) ? mSupportAudioQualities.get(1) : 11;

                    mProfile.setVideoQuality(videoQuality);
                    mProfile.setAudioQuality(audioQuality);
                    qualityChangeIndicator = 1;
                }
            }

            // The profile is retargeted only when both ids are non-empty; otherwise it keeps its
            // previous stream.
            if(hubId != null && !hubId.isEmpty() && streamId != null && !streamId.isEmpty()) {
                mProfile.setStream(new StreamingProfile.Stream(mJSONObject));
            }

            // Hands the updated profile to the running manager.
            mCameraStreamingManager.setStreamingProfile(mProfile);
        }

        if(initRemainingItems) {

            //Retry for broadcasting, if it went bad, the very first time
            retry.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View view) {
                                             mInterface.reloadBroadcastingFragment();
                                         }
                                     }
            );

            // The whole row forwards its tap to the checkbox, so the checkbox listener further
            // down does the work.
            locationbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chkLocationSharing.performClick();
                }
            });

            // Same forwarding for the blur row, whose checkbox listener retargets the hub and
            // opens the preview.
            blurbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chkBlur.performClick();
                }
            });

            // Same forwarding for the title row, whose checkbox listener shows or hides the
            // settings panel.
            addtitlebutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chkAddTitle.performClick();
                }
            });


            // Shows or hides the delay selector with a 600 ms fade. Taps are ignored while
            // unlimited streaming is checked, because that mode forces Now.
            startdelaybutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!chkInfinityStreaming.isChecked()) {
                        if (rsDelaySelectorHolder.getVisibility() == View.VISIBLE) {
                            ObjectAnimator anim = ObjectAnimator.ofFloat(rsDelaySelectorHolder, "alpha", 1f, 0f);
                            anim.setDuration(600);
                            anim.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    // Set to GONE only after the fade ends, so the fade stays
                                    // visible.
                                    rsDelaySelectorHolder.setVisibility(View.GONE);
                                }
                            });
                            anim.start();
                        } else {
                            ObjectAnimator anim1 = ObjectAnimator.ofFloat(rsDelaySelectorHolder, "alpha", 0f, 1f);
                            anim1.setDuration(600);
                            anim1.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    super.onAnimationStart(animation);
                                    // Alpha 0 is set before the panel becomes visible so it does
                                    // not flash at full opacity before the fade starts.
                                    rsDelaySelectorHolder.setAlpha(0);
                                    rsDelaySelectorHolder.setVisibility(View.VISIBLE);
                                }
                            });
                            anim1.start();
                        }
                    }
                }
            });

            // The helper label doubles as the privacy state. From PRIVATE, a tap switches straight
            // to public; from PUBLIC, it opens the group picker, whose result onActivityResult
            // applies.
            publicprivatebutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (tvPublicPrivateHelper2.getText().equals("PRIVATE")) {
                        tvPublicPrivateHelper2.setText("PUBLIC");
                        ivPublicPrivate.setImageDrawable(getResources().getDrawable(R.drawable.earth));
                        mStream.setIsPrivate(false);
                    } else {
                        Intent broadcastIntent = new Intent(context, GroupsActivity.class);
                        broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(broadcastIntent, 2901);
                    }
                }
            });

            // The like button grows from 30 percent to full size over 500 ms with overshoot, on
            // both axes at once.
            final ObjectAnimator bounceAnimX = ObjectAnimator.ofFloat(btnLike, "scaleX", 0.3f, 1f);
            bounceAnimX.setDuration(500);
            bounceAnimX.setInterpolator(OVERSHOOT_INTERPOLATOR);
            bounceAnimX.setRepeatCount(0);

            final ObjectAnimator bounceAnimY = ObjectAnimator.ofFloat(btnLike, "scaleY", 0.3f, 1f);
            bounceAnimY.setDuration(500);
            bounceAnimY.setInterpolator(OVERSHOOT_INTERPOLATOR);
            bounceAnimY.setRepeatCount(0);
            bounceAnimY.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                }

            });

            // The two axes play together; animateLoves starts the set.
            animatorSet.play(bounceAnimX).with(bounceAnimY);

            // Focus goes to the title field once setup is done.
            streamDescription.requestFocus();

            btnCloseBlurPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeBlurPreview();
                }
            });

            // Opens a confirmation menu; confirming marks the Stream deleted and locks it down on
            // Parse.
            deleteStream.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedDeleteContextMenuManager.getInstance().toggleContextMenuFromView(deleteStream, (int) 0,
                            new FeedDeleteContextMenu.OnFeedContextMenuItemClickListener() {
                                @Override
                                public void onDeleteContextMenuClick(int adapterPosition) {
                                    // Indefinite Snackbar that the save callback turns into a
                                    // short success or failure message.
                                    final Snackbar deletesb = Snackbar.make(broadcastfragmentcontainer, "Deleting Stream", Snackbar.LENGTH_INDEFINITE);
                                    deletesb.show();

                                    Map<String, String> values = new HashMap<>();
                                    values.put("analytics_event_attributes_stream_duration", String.valueOf(timeInMilliseconds));
                                    values.put("analytics_event_attributes_stream_id", mStream.getObjectId());
                                    values.put("analytics_event_attributes_stream_isblurred", String.valueOf(mStream.getIsBlurred()));
                                    values.put("analytics_event_attributes_stream_isinfinity", String.valueOf((chkInfinityStreaming.isChecked() && allowedInfinityStreaming)));
                                    values.put("analytics_event_attributes_stream_isprivate", String.valueOf(mStream.getIsPrivate()));
                                    if(mStream.getIsPrivate()) {
                                        values.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
                                    } else {
                                        values.put("analytics_event_attributes_stream_private_count", "0");
                                    }
                                    values.put("analytics_event_attributes_stream_delete_source", BroadcastActivity.class.getSimpleName());
                                    Localytics.tagEvent("analytics_event_stream_deleted", values);
                                    Localytics.incrementProfileAttribute("analytics_profile_attributes_livestreamed", 1, Localytics.ProfileScope.APPLICATION);

                                    // A pointer object holding only the id, so the save writes
                                    // isDeleted and the ACL without sending the other fields.
                                    Stream str = Stream.createWithoutData(Stream.class, mStream.getObjectId());
                                    str.setIsDeleted(true);
                                    ParseACL acl = new ParseACL();
                                    // The new ACL grants no public read or write and replaces the
                                    // one set at creation.
                                    acl.setPublicReadAccess(false);
                                    acl.setPublicWriteAccess(false);
                                    str.setACL(acl);

                                    str.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e == null) {
                                                deletesb.setText("Stream was deleted");
                                                deletesb.setDuration(Snackbar.LENGTH_SHORT);
                                                deletesb.show();
                                                deleteStream.setVisibility(View.GONE);
                                                // The button goes away only after a successful save,
                                                // so a failed delete can be tried again.
                                                deleteStream.setEnabled(false);

                                            } else {
                                                deletesb.setText("Stream could not be deleted. Please try later.");
                                                deletesb.setDuration(Snackbar.LENGTH_SHORT);
                                                deletesb.show();
                                            }
                                        }
                                    });
                                     // The menu is hidden right away while the save finishes in
                                     // the background.
                                     FeedDeleteContextMenuManager.getInstance().hideContextMenu();
                                }

                                @Override
                                public void onDeleteCancelClick(int adapterPosition) {
                                    FeedDeleteContextMenuManager.getInstance().hideContextMenu();
                                }
                            }, false);
                }
            });

            stopButton.setOnClickListener(mStopButtonClickListener);

            // Checking fades the settings panel in over 600 ms. Unchecking fades it out together
            // with the delay selector and hides both once the fade ends.
            chkAddTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        ObjectAnimator anim1 = ObjectAnimator.ofFloat(settingsholder, "alpha", 0f, 1f);
                        anim1.setDuration(600);
                        anim1.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                settingsholder.setAlpha(0);
                                settingsholder.setVisibility(View.VISIBLE);
                            }
                        });
                        anim1.start();
                    } else {
                        rsDelaySelectorHolder.animate().alpha(0f);
                        ObjectAnimator anim = ObjectAnimator.ofFloat(settingsholder, "alpha", 1f, 0f);
                        anim.setDuration(600);
                        anim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                settingsholder.setVisibility(View.GONE);
                                rsDelaySelectorHolder.setVisibility(View.GONE);
                            }
                        });
                        anim.start();
                    }
                }
            });

            // Blur and location sharing exclude each other. When blur is allowed, checking it
            // turns location off, retargets publishing to the blur hub for the current unlimited
            // setting and opens the blurred preview. Without permission the label goes back to OFF
            // and the plain hub is kept. Unchecking turns location back on and returns to the
            // plain hub.
            chkBlur.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        blurbuttonhelper2.setText("ON");
                        //Blur allowed: switch off LocationSharing, and start blurring
                        if (allowedBlur) {
                            chkLocationSharing.setChecked(false);

                            if(allowedInfinityStreaming && chkInfinityStreaming.isChecked()) {
                                setupBroadcaster("infinity_blur_live_v1", mStream.getS3FileKey(), false, false, false);
                            } else {
                                setupBroadcaster("blur_live_v1", mStream.getS3FileKey(), false, false, false);
                            }

                            startBlurPreview();
                            //Blur not allowed: stay on the unblurred stream
                        } else {
                            blurbuttonhelper2.setText("OFF");
                            hideBlurBanner();
                            if(allowedInfinityStreaming && chkInfinityStreaming.isChecked()) {
                                setupBroadcaster("infinity_live_v1", mStream.getS3FileKey(), false, false, false);
                            } else {
                                setupBroadcaster("live_v1", mStream.getS3FileKey(), false, false, false);
                            }
                        }
                    } else {
                        //Switch on LocationSharing if Blur is Off
                        chkLocationSharing.setChecked(true);
                        hideBlurBanner();
                        if(allowedInfinityStreaming && chkInfinityStreaming.isChecked()) {
                            setupBroadcaster("infinity_live_v1", mStream.getS3FileKey(), false, false, false);
                        } else {
                            setupBroadcaster("live_v1", mStream.getS3FileKey(), false, false, false);
                        }
                    }
                }
            });

            // Only updates the label; the record button reads the checkbox itself when recording
            // starts.
            chkLocationSharing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        locationsharinghelper2.setText("ON");
                    } else {
                        locationsharinghelper2.setText("OFF");
                    }
                }
            });

            // Unlimited streaming forces an immediate start. Now is selected, the delay selector
            // is disabled and hidden, the time bar is hidden, and publishing moves to an infinity
            // hub, the blurred one if blur is on and allowed. Turning it off re-enables the delay
            // choice, refills the bar and returns to the limited hub.
            chkInfinityStreaming.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // check fires the delay listener only when the selection changes, and that
                        // listener sets recorddelayinMS to 0. If Now is already selected, the
                        // delay is already 0.
                        rsDelaySelector.check(R.id.rbNow);
                        rsDelaySelector.setEnabled(false);
                        rsDelaySelectorHolder.setVisibility(View.INVISIBLE);

                        Tooltip.make(getActivity(),
                                new Tooltip.Builder(101)
                                        .anchor(chkInfinityStreaming, Tooltip.Gravity.BOTTOM)
                                        .closePolicy(new Tooltip.ClosePolicy()
                                                .insidePolicy(true, false)
                                                .outsidePolicy(true, false), 3000)
                                        .activateDelay(2000)
                                        .showDelay(50)
                                        .text("Unlimited Streaming, No Replays")
                                        .maxWidth(500)
                                        .withArrow(true)
                                        .withOverlay(true)
                                        .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                                        .withStyleId(R.style.ToolTipLayoutCustomStyle)
                                        .build()
                        ).show();

                        // The remaining-time bar is hidden and emptied because an unlimited stream
                        // has no limit to count down.
                        myProgressBar.setVisibility(View.INVISIBLE);
                        myProgressBar.setProgress(0);
                        if(allowedBlur && chkBlur.isChecked()) {
                            setupBroadcaster("infinity_blur_live_v1", mStream.getS3FileKey(), false, false, false);
                        } else {
                            setupBroadcaster("infinity_live_v1", mStream.getS3FileKey(), false, false, false);
                        }
                    } else {
                        Tooltip.make(getActivity(),
                                new Tooltip.Builder(101)
                                        .anchor(chkInfinityStreaming, Tooltip.Gravity.BOTTOM)
                                        .closePolicy(new Tooltip.ClosePolicy()
                                                .insidePolicy(true, false)
                                                .outsidePolicy(true, false), 3000)
                                        .activateDelay(2000)
                                        .showDelay(50)
                                        .text("Unlimited Streaming Off")
                                        .maxWidth(500)
                                        .withArrow(true)
                                        .withOverlay(true)
                                        .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                                        .withStyleId(R.style.ToolTipLayoutCustomStyle)
                                        .build()
                        ).show();

                        rsDelaySelector.setEnabled(true);
                        myProgressBar.setVisibility(View.VISIBLE);
                        myProgressBar.setProgress(100);
                        if(allowedBlur && chkBlur.isChecked()) {
                            setupBroadcaster("blur_live_v1", mStream.getS3FileKey(), false, false, false);
                        } else {
                            setupBroadcaster("live_v1", mStream.getS3FileKey(), false, false, false);
                        }
                    }
                }
            });

            // Only shows a tooltip, in either state.
            chkSaveMoments.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        Tooltip.make(getActivity(),
                                new Tooltip.Builder(101)
                                        .anchor(chkSaveMoments, Tooltip.Gravity.BOTTOM)
                                        .closePolicy(new Tooltip.ClosePolicy()
                                                .insidePolicy(true, false)
                                                .outsidePolicy(true, false), 3000)
                                        .activateDelay(2000)
                                        .showDelay(50)
                                        .text("Tap to save Favourite moments on phone. Coming soon")
                                        .maxWidth(500)
                                        .withArrow(true)
                                        .withOverlay(true)
                                        .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                                        .withStyleId(R.style.ToolTipLayoutCustomStyle)
                                        .build()
                        ).show();
                    } else {
                        Tooltip.make(getActivity(),
                                new Tooltip.Builder(101)
                                        .anchor(chkSaveMoments, Tooltip.Gravity.BOTTOM)
                                        .closePolicy(new Tooltip.ClosePolicy()
                                                .insidePolicy(true, false)
                                                .outsidePolicy(true, false), 3000)
                                        .activateDelay(2000)
                                        .showDelay(50)
                                        .text("Tap & Save off")
                                        .maxWidth(500)
                                        .withArrow(true)
                                        .withOverlay(true)
                                        .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                                        .withStyleId(R.style.ToolTipLayoutCustomStyle)
                                        .build()
                        ).show();
                    }
                }
            });

            // Tweets the stream link. If the Stream has no link yet, Branch builds one, which is
            // saved to the Stream before use; otherwise the saved link is reused. The intent goes
            // to the first installed app whose package starts with com.twitter; without one, the
            // user gets a not-installed toast.
            chkTwitterShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    anyShareClicked = true;
                    // The first share on any channel stores its link in the Stream, and later
                    // shares on every channel reuse it, including its channel tag.
                    if (mStream.getSocialUrl() == null || mStream.getSocialUrl().isEmpty()) {
                        final String rootUrl = getString(R.string.web_dormero_link);
                        BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(context)
                                .addTag(ParseUser.getCurrentUser().getObjectId())
                                .setChannel("twitter")
                                .setFeature("share")
                                .setStage("1")
                                .addParameters("streamId", mStream.getObjectId())
                                .addParameters("message", "[Watch Live] on #DormeroApp")
                                .addParameters("$og_title", "[Watch Live] on #DormeroApp")
                                .addParameters("$og_description", mStream.getDescription())
                                .addParameters("$twitter_title", "[Watch Live] on #DormeroApp")
                                .addParameters("$twitter_description", mStream.getDescription())
                                .addParameters("$og_image_url", mStream.getThumbnailUrl())
                                .addParameters("$desktop_url", rootUrl+"/Video/"+mStream.getS3FileKey())
                                .addParameters("$ios_url", rootUrl+"/Video/"+mStream.getS3FileKey())
                                .addParameters("$ipad_url", rootUrl+"/Video/"+mStream.getS3FileKey())
                                .addParameters("$fire_url", rootUrl+"/Video/"+mStream.getS3FileKey())
                                .addParameters("$windows_phone_url", rootUrl+"/Video/"+mStream.getS3FileKey())
                                .addParameters("$blackberry_url", rootUrl+"/Video/"+mStream.getS3FileKey());
                        shortUrlBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
                            @Override
                            public void onLinkCreate(String url, BranchError error) {
                                if (error == null) {
                                    mStream.setSocialUrl(url);
                                    mStream.saveInBackground();
                                    // Both the text and the link are URL-encoded for the tweet
                                    // intent query.
                                    String tweetUrl = String.format(
                                            "https://twitter.com/intent/tweet?text=%s&url=%s",
                                            Util.urlEncode("[Watch Live] on #DormeroApp"),
                                            Util.urlEncode(url)
                                    );

                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
                                    // Lists the activities that can view the tweet URL and pins
                                    // the intent to the first Twitter package found.
                                    List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(intent, 0);
                                    twitterinstalled = false;
                                    for (ResolveInfo info : matches) {
                                        if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                                            intent.setPackage(info.activityInfo.packageName);
                                            twitterinstalled = true;
                                            break;
                                        }
                                    }
                                    // Posted to the UI thread, because the toast and startActivity
                                    // follow an asynchronous link callback.
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (twitterinstalled) {
                                                Map<String, String> values = new HashMap<>();
                                                values.put("analytics_event_attributes_stream_id", mStream.getObjectId());
                                                values.put("analytics_event_attributes_stream_isblurred", String.valueOf(mStream.getIsBlurred()));
                                                values.put("analytics_event_attributes_stream_isinfinity", String.valueOf((chkInfinityStreaming.isChecked() && allowedInfinityStreaming)));
                                                values.put("analytics_event_attributes_stream_isprivate", String.valueOf(mStream.getIsPrivate()));
                                                if(mStream.getIsPrivate()) {
                                                    values.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
                                                } else {
                                                    values.put("analytics_event_attributes_stream_private_count", "0");
                                                }
                                                values.put("analytics_event_attributes_stream_share_channel", "twitter");
                                                values.put("analytics_event_attributes_stream_share_channel", BroadcastActivity.class.getSimpleName());
                                                values.put("analytics_event_attributes_stream_islive", "true");
                                                Localytics.tagEvent("analytics_event_stream_shared", values);
                                                Localytics.incrementProfileAttribute("analytics_profile_attributes_livestream_shared", 1, Localytics.ProfileScope.APPLICATION);

                                                Toast.makeText(context, "Opening Twitter, please wait...", Toast.LENGTH_LONG).show();
                                                startActivity(intent);
                                            } else {
                                                Toast.makeText(context, "Twitter app is not installed", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                } else {
                                    Toast.makeText(context, "Could not share. Try later.", Toast.LENGTH_SHORT).show();
                                    Crashlytics.log(Log.DEBUG, "BroadcastFragment", error.getMessage());
                                    Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
                                }
                            }
                        });
                    } else {
                        // Same intent building as above, using the stored link.
                        String tweetUrl = String.format(
                                "https://twitter.com/intent/tweet?text=%s&url=%s",
                                Util.urlEncode("[Watch Live] on #DormeroApp"),
                                Util.urlEncode(mStream.getSocialUrl())
                        );
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
                        List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(intent, 0);
                        twitterinstalled = false;
                        for (ResolveInfo info : matches) {
                            if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                                intent.setPackage(info.activityInfo.packageName);
                                twitterinstalled = true;
                                break;
                            }
                        }
                        if (twitterinstalled) {
                            Map<String, String> values = new HashMap<>();
                            values.put("analytics_event_attributes_stream_id", mStream.getObjectId());
                            values.put("analytics_event_attributes_stream_isblurred", String.valueOf(mStream.getIsBlurred()));
                            values.put("analytics_event_attributes_stream_isinfinity", String.valueOf((chkInfinityStreaming.isChecked() && allowedInfinityStreaming)));
                            values.put("analytics_event_attributes_stream_isprivate", String.valueOf(mStream.getIsPrivate()));
                            if(mStream.getIsPrivate()) {
                                values.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
                            } else {
                                values.put("analytics_event_attributes_stream_private_count", "0");
                            }
                            values.put("analytics_event_attributes_stream_share_channel", "twitter");
                            values.put("analytics_event_attributes_stream_share_channel", BroadcastActivity.class.getSimpleName());
                            values.put("analytics_event_attributes_stream_islive", "true");
                            Localytics.tagEvent("analytics_event_stream_shared", values);
                            Localytics.incrementProfileAttribute("analytics_profile_attributes_livestream_shared", 1, Localytics.ProfileScope.APPLICATION);

                            Toast.makeText(context, "Opening Twitter, please wait...", Toast.LENGTH_LONG).show();
                            startActivity(intent);
                        } else {
                            Toast.makeText(context, "Twitter app is not installed", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            // Shares the link as plain text, preferring a package that starts with
            // com.facebook.katana; without one, the Facebook web sharer opens for the link. Either
            // way the share is reported to Localytics. The link is built or reused as for Twitter.
            chkFBShare.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View view) {
                                                  anyShareClicked = true;
                                                  if (mStream.getSocialUrl() == null || mStream.getSocialUrl().isEmpty()) {
                                                      final String rootUrl = getString(R.string.web_dormero_link);
                                                      BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(context)
                                                              .addTag(ParseUser.getCurrentUser().getObjectId())
                                                              .setChannel("facebook")
                                                              .setFeature("share")
                                                              .setStage("1")
                                                              .addParameters("streamId", mStream.getObjectId())
                                                              .addParameters("message", "[Watch Live] on #DormeroApp")
                                                              .addParameters("$og_title", "[Watch Live] on #DormeroApp")
                                                              .addParameters("$og_description", mStream.getDescription())
                                                              .addParameters("$og_image_url", mStream.getThumbnailUrl())
                                                              .addParameters("$desktop_url", rootUrl+"/Video/"+mStream.getS3FileKey())
                                                              .addParameters("$ios_url", rootUrl+"/Video/"+mStream.getS3FileKey())
                                                              .addParameters("$ipad_url", rootUrl+"/Video/"+mStream.getS3FileKey())
                                                              .addParameters("$fire_url", rootUrl+"/Video/"+mStream.getS3FileKey())
                                                              .addParameters("$windows_phone_url", rootUrl+"/Video/"+mStream.getS3FileKey())
                                                              .addParameters("$blackberry_url", rootUrl+"/Video/"+mStream.getS3FileKey());

                                                      shortUrlBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
                                                          @Override
                                                          public void onLinkCreate(String url, BranchError error) {
                                                              if (error == null) {
                                                                  mStream.setSocialUrl(url);
                                                                  mStream.saveInBackground();
                                                                  String urlToShare = url;
                                                                  Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                                                  intent.setType("text/plain");
                                                                  intent.putExtra(android.content.Intent.EXTRA_TEXT, urlToShare);
                                                                  facebookAppFound = false;
                                                                  List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(intent, 0);
                                                                  for (ResolveInfo info : matches) {
                                                                      if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                                                                          intent.setPackage(info.activityInfo.packageName);
                                                                          facebookAppFound = true;
                                                                          break;
                                                                      }
                                                                  }

                                                                  context.runOnUiThread(new Runnable() {
                                                                      @Override
                                                                      public void run() {
                                                                          Map<String, String> values = new HashMap<>();
                                                                          values.put("analytics_event_attributes_stream_id", mStream.getObjectId());
                                                                          values.put("analytics_event_attributes_stream_isblurred", String.valueOf(mStream.getIsBlurred()));
                                                                          values.put("analytics_event_attributes_stream_isinfinity", String.valueOf((chkInfinityStreaming.isChecked() && allowedInfinityStreaming)));
                                                                          values.put("analytics_event_attributes_stream_isprivate", String.valueOf(mStream.getIsPrivate()));
                                                                          if(mStream.getIsPrivate()) {
                                                                              values.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
                                                                          } else {
                                                                              values.put("analytics_event_attributes_stream_private_count", "0");
                                                                          }
                                                                          values.put("analytics_event_attributes_stream_share_channel", "facebook");
                                                                          values.put("analytics_event_attributes_stream_share_channel", BroadcastActivity.class.getSimpleName());
                                                                          values.put("analytics_event_attributes_stream_islive", "true");
                                                                          Localytics.tagEvent("analytics_event_stream_shared", values);
                                                                          Localytics.incrementProfileAttribute("analytics_profile_attributes_livestream_shared", 1, Localytics.ProfileScope.APPLICATION);

                                                                          if (!facebookAppFound) {
                                                                              Toast.makeText(context, "Opening Facebook, please wait...", Toast.LENGTH_LONG).show();
                                                                              // Web fallback: the link is appended as the u
                                                                              // parameter of the sharer page.
                                                                              String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + urlToShare;
                                                                              Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
                                                                              startActivity(intent);
                                                                          } else {
                                                                              Toast.makeText(context, "Opening Facebook, please wait...", Toast.LENGTH_LONG).show();
                                                                              startActivity(intent);
                                                                          }
                                                                      }
                                                                  });
                                                              } else {
                                                                  Toast.makeText(context, "Could not share. Try later.", Toast.LENGTH_SHORT).show();
                                                                  Crashlytics.log(Log.DEBUG, "BroadcastFragment", error.getMessage());
                                                                  Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
                                                              }
                                                          }
                                                      });
                                                  } else {
                                                      String urlToShare = mStream.getSocialUrl();
                                                      Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                                      intent.setType("text/plain");
                                                      intent.putExtra(android.content.Intent.EXTRA_TEXT, urlToShare);
                                                      facebookAppFound = false;

                                                      List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(intent, 0);
                                                      for (ResolveInfo info : matches) {
                                                          if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                                                              intent.setPackage(info.activityInfo.packageName);
                                                              facebookAppFound = true;
                                                              break;
                                                          }

                                                      }
                                                      Map<String, String> values = new HashMap<>();
                                                      values.put("analytics_event_attributes_stream_id", mStream.getObjectId());
                                                      values.put("analytics_event_attributes_stream_isblurred", String.valueOf(mStream.getIsBlurred()));
                                                      values.put("analytics_event_attributes_stream_isinfinity", String.valueOf((chkInfinityStreaming.isChecked() && allowedInfinityStreaming)));
                                                      values.put("analytics_event_attributes_stream_isprivate", String.valueOf(mStream.getIsPrivate()));
                                                      if(mStream.getIsPrivate()) {
                                                          values.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
                                                      } else {
                                                          values.put("analytics_event_attributes_stream_private_count", "0");
                                                      }
                                                      values.put("analytics_event_attributes_stream_share_channel", "facebook");
                                                      values.put("analytics_event_attributes_stream_share_channel", BroadcastActivity.class.getSimpleName());
                                                      values.put("analytics_event_attributes_stream_islive", "true");
                                                      Localytics.tagEvent("analytics_event_stream_shared", values);
                                                      Localytics.incrementProfileAttribute("analytics_profile_attributes_livestream_shared", 1, Localytics.ProfileScope.APPLICATION);

                                                      if (!facebookAppFound) {
                                                          Toast.makeText(context, "Opening Facebook, please wait...", Toast.LENGTH_LONG).show();
                                                          String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + urlToShare;
                                                          Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
                                                          startActivity(intent1);
                                                      } else {
                                                          Toast.makeText(context, "Opening Facebook, please wait...", Toast.LENGTH_LONG).show();
                                                          startActivity(intent);
                                                      }
                                                  }
                                              }
                                          }
            );

            // Sends the link with a short text prefix to a package that starts with com.whatsapp.
            // If none is installed, only a toast appears and no share is reported.
            chkWhatsAppShare.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        anyShareClicked = true;
                                                        if (mStream.getSocialUrl() == null || mStream.getSocialUrl().isEmpty()) {
                                                            final String rootUrl = getString(R.string.web_dormero_link);
                                                            BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(context)
                                                                    .addTag(ParseUser.getCurrentUser().getObjectId())
                                                                    .setChannel("whatsapp")
                                                                    .setFeature("share")
                                                                    .setStage("1")
                                                                    .addParameters("streamId", mStream.getObjectId())
                                                                    .addParameters("message", "[Watch Live] on #DormeroApp")
                                                                    .addParameters("$og_title", "[Watch Live] on #DormeroApp")
                                                                    .addParameters("$og_description", mStream.getDescription())
                                                                    .addParameters("$og_image_url", mStream.getThumbnailUrl())
                                                                    .addParameters("$desktop_url", rootUrl+"/Video/"+mStream.getS3FileKey())
                                                                    .addParameters("$ios_url", rootUrl+"/Video/"+mStream.getS3FileKey())
                                                                    .addParameters("$ipad_url", rootUrl+"/Video/"+mStream.getS3FileKey())
                                                                    .addParameters("$fire_url", rootUrl+"/Video/"+mStream.getS3FileKey())
                                                                    .addParameters("$windows_phone_url", rootUrl+"/Video/"+mStream.getS3FileKey())
                                                                    .addParameters("$blackberry_url", rootUrl+"/Video/"+mStream.getS3FileKey());
                                                            shortUrlBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
                                                                @Override
                                                                public void onLinkCreate(String url, BranchError error) {
                                                                    if (error == null) {
                                                                        mStream.setSocialUrl(url);
                                                                        mStream.saveInBackground();
                                                                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                                                        intent.setType("text/plain");
                                                                        intent.putExtra(android.content.Intent.EXTRA_TEXT, "[Watch Live] on #DormeroApp - " + url);
                                                                        whatsappfound = false;

                                                                        List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(intent, 0);
                                                                        for (ResolveInfo info : matches) {
                                                                            if (info.activityInfo.packageName.toLowerCase().startsWith("com.whatsapp")) {
                                                                                intent.setPackage(info.activityInfo.packageName);
                                                                                whatsappfound = true;
                                                                                break;
                                                                            }
                                                                        }
                                                                        context.runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                if (whatsappfound) {
                                                                                    Map<String, String> values = new HashMap<>();
                                                                                    values.put("analytics_event_attributes_stream_id", mStream.getObjectId());
                                                                                    values.put("analytics_event_attributes_stream_isblurred", String.valueOf(mStream.getIsBlurred()));
                                                                                    values.put("analytics_event_attributes_stream_isinfinity", String.valueOf((chkInfinityStreaming.isChecked() && allowedInfinityStreaming)));
                                                                                    values.put("analytics_event_attributes_stream_isprivate", String.valueOf(mStream.getIsPrivate()));
                                                                                    if(mStream.getIsPrivate()) {
                                                                                        values.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
                                                                                    } else {
                                                                                        values.put("analytics_event_attributes_stream_private_count", "0");
                                                                                    }
                                                                                    values.put("analytics_event_attributes_stream_share_channel", "whatsapp");
                                                                                    values.put("analytics_event_attributes_stream_share_channel", BroadcastActivity.class.getSimpleName());
                                                                                    values.put("analytics_event_attributes_stream_islive", "true");
                                                                                    Localytics.tagEvent("analytics_event_stream_shared", values);
                                                                                    Localytics.incrementProfileAttribute("analytics_profile_attributes_livestream_shared", 1, Localytics.ProfileScope.APPLICATION);

                                                                                    Toast.makeText(context, "Opening WhatsApp, please wait...", Toast.LENGTH_LONG).show();
                                                                                    startActivity(intent);
                                                                                } else {
                                                                                    Toast.makeText(context, "WhatsApp not installed", Toast.LENGTH_LONG).show();
                                                                                }
                                                                            }
                                                                        });
                                                                    } else {
                                                                        Crashlytics.log(Log.DEBUG, "BroadcastFragment", error.getMessage());
                                                                        Toast.makeText(context, "Could not share. Try later.", Toast.LENGTH_SHORT).show();
                                                                        Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
                                                                    }
                                                                }
                                                            });

                                                        } else {
                                                            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                                            intent.setType("text/plain");
                                                            intent.putExtra(android.content.Intent.EXTRA_TEXT, "[Watch Live] on #DormeroApp - " + mStream.getSocialUrl());
                                                            whatsappfound = false;

                                                            List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(intent, 0);
                                                            for (ResolveInfo info : matches) {
                                                                if (info.activityInfo.packageName.toLowerCase().startsWith("com.whatsapp")) {
                                                                    intent.setPackage(info.activityInfo.packageName);
                                                                    whatsappfound = true;
                                                                    break;
                                                                }
                                                            }
                                                            if (whatsappfound) {
                                                                Map<String, String> values = new HashMap<>();
                                                                values.put("analytics_event_attributes_stream_id", mStream.getObjectId());
                                                                values.put("analytics_event_attributes_stream_isblurred", String.valueOf(mStream.getIsBlurred()));
                                                                values.put("analytics_event_attributes_stream_isinfinity", String.valueOf((chkInfinityStreaming.isChecked() && allowedInfinityStreaming)));
                                                                values.put("analytics_event_attributes_stream_isprivate", String.valueOf(mStream.getIsPrivate()));
                                                                if(mStream.getIsPrivate()) {
                                                                    values.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
                                                                } else {
                                                                    values.put("analytics_event_attributes_stream_private_count", "0");
                                                                }
                                                                values.put("analytics_event_attributes_stream_share_channel", "whatsapp");
                                                                values.put("analytics_event_attributes_stream_share_channel", BroadcastActivity.class.getSimpleName());
                                                                values.put("analytics_event_attributes_stream_islive", "true");
                                                                Localytics.tagEvent("analytics_event_stream_shared", values);
                                                                Localytics.incrementProfileAttribute("analytics_profile_attributes_livestream_shared", 1, Localytics.ProfileScope.APPLICATION);

                                                                Toast.makeText(context, "Opening WhatsApp, please wait...", Toast.LENGTH_LONG).show();
                                                                startActivity(intent);
                                                            } else {
                                                                Toast.makeText(context, "WhatsApp not installed", Toast.LENGTH_LONG).show();
                                                            }
                                                        }
                                                    }
                                                }
            );

            // Record button. It closes any open settings or delay panel, hides the keyboard and
            // drawer, copies the final choices into the Stream and saves it, then starts streaming
            // now or after the chosen delay. If the manager is missing, only a retry toast
            // appears.
            video.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View view) {
                                             // performClick on the row toggles the title checkbox
                                             // off, and that checkbox's listener fades the panel
                                             // away.
                                             if (settingsholder.getVisibility() == View.VISIBLE) {
                                                 addtitlebutton.performClick();
                                             }
                                             // The same toggle path hides the delay selector.
                                             if (rsDelaySelectorHolder.getVisibility() == View.VISIBLE) {
                                                 startdelaybutton.performClick();
                                             }

                                             mLiveBanner.setText("STARTING");

                                             if (mListener != null) {
                                                 mListener.hideKeyboard();
                                             }
                                             Animation slide_down = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.slidedown);
                                             slide_down.setDuration(500);
                                             drawerHolder.startAnimation(slide_down);
                                             drawerHolder.setVisibility(View.GONE);

                                             progresscontentripple.setVisibility(View.VISIBLE);

                                             if (mCameraStreamingManager != null) {
                                                 if (streamDescription.getText().length() > 0) {
                                                     mStream.setDescription(streamDescription.getText().toString());
                                                 } else {
                                                     // An empty title falls back to the default broadcast
                                                     // title.
                                                     mStream.setDescription(getString(R.string.your_broadcast_title));
                                                 }

                                                 mStream.setShowLocation(chkLocationSharing.isChecked());

                                                 // A delayed stream is marked DELAYEDSTREAMING with
                                                 // start time -1 until notifyUsers stores the real
                                                 // start time.
                                                 if (recorddelayinMS > 0) {
                                                     mStream.setStreamState("DELAYEDSTREAMING");
                                                     mStream.setStartTime(-1L);
                                                 }

                                                 mStream.setUploadUrl("http://streaming.server.example/mp4/"+mStream.getS3FileKey());
                                                 mStream.setOriginalUrl("http://streaming.server.example/mp4/"+mStream.getS3FileKey());

                                                 String outputpath="";
                                                 // The hub is chosen by the two flags: unlimited and
                                                 // blurred gives infinity_blur_live_v1, unlimited
                                                 // only gives infinity_live_v1, blurred only gives
                                                 // blur_live_v1, and neither gives live_v1. Blurred
                                                 // choices also mark the Stream as blurred and
                                                 // shortened.
                                                 if(allowedInfinityStreaming && chkInfinityStreaming.isChecked()){
                                                     if(chkBlur.isChecked() && allowedBlur) {
                                                         mStream.setIsBlurred(true);
                                                         mStream.setIsVideoShortened(true);
                                                         outputpath = "rtmp://streaming.server.example:1935/infinity_blur_live_v1/" + mStream.getS3FileKey();
                                                     } else {
                                                         mStream.setIsBlurred(false);
                                                         outputpath = "rtmp://streaming.server.example:1935/infinity_live_v1/" + mStream.getS3FileKey();
                                                     }
                                                 } else {
                                                     if(chkBlur.isChecked() && allowedBlur) {
                                                        mStream.setIsBlurred(true);
                                                        mStream.setIsVideoShortened(true);
                                                        outputpath = "rtmp://streaming.server.example:1935/blur_live_v1/" + mStream.getS3FileKey();
                                                    } else {
                                                        mStream.setIsBlurred(false);
                                                        outputpath = "rtmp://streaming.server.example:1935/live_v1/" + mStream.getS3FileKey();
                                                    }
                                                 }

                                                 // The stored playback URL drops the blur part of the
                                                 // hub name. Example: .../infinity_blur_live_v1/key
                                                 // becomes .../infinity_live_v1/key,
                                                 // .../blur_live_v1/key becomes .../live_v1/key, and
                                                 // the other two are unchanged.
                                                 mStream.setStreamUrl(outputpath.replace("blur_live", "live"));

                                                 mStream.saveInBackground(new SaveCallback() {
                                                     @Override
                                                     public void done(ParseException e) {
                                                         if(e != null) {
                                                             // A failed save ends the broadcast: streaming is
                                                             // stopped, the stream counts as over, the flash
                                                             // controls are reset and the delete button is
                                                             // offered.
                                                             Crashlytics.log(1, "StartStreaming", "Error: Ending broadcast "+mStream.getObjectId()+" now: " + ((e!=null && e.getMessage()!=null) ? e.getMessage() : ""));
                                                             mCameraStreamingManager.stopStreaming();
                                                             isStreamingOver = true;
                                                             context.runOnUiThread(new Runnable() {
                                                                 @Override
                                                                 public void run() {
                                                                     Toast.makeText(context, "Error in broadcast. Ending now", Toast.LENGTH_LONG).show();

                                                                     chkFlash2.setChecked(false);
                                                                     flashIcon.setVisibility(View.INVISIBLE);
                                                                     chkFlash2.setEnabled(false);
                                                                     chkFlash2.setVisibility(View.GONE);

                                                                     deleteStream.setEnabled(true);
                                                                     deleteStream.setVisibility(View.VISIBLE);
                                                                 }
                                                             });
                                                         } else {
                                                             // canPushNow lets the first live callback send the
                                                             // push if that callback comes later. A delayed
                                                             // stream notifies right away, before the start; an
                                                             // immediate one notifies here only if it is already
                                                             // live and no push has gone out yet.
                                                             canPushNow = true;
                                                             if(recorddelayinMS > 0 || (isStreamingStarted && !alreadyPushed)) {
                                                                 alreadyPushed = true;
                                                                 notifyUsers(recorddelayinMS, chkBlur.isChecked() && allowedBlur, false, false);
                                                             }
                                                         }
                                                     }
                                                 });

                                                 // With a delay, the countdown starts at once and
                                                 // startStreaming is posted on delayStartHandler to
                                                 // run after recorddelayinMS.
                                                 if (recorddelayinMS > 0) {
                                                     delayStartTime = SystemClock.uptimeMillis() + recorddelayinMS;
                                                     delaycustomHandler.postDelayed(updateDelayTimerThread, 0);
                                                     delayStartHandler.postDelayed(new Runnable() {
                                                         @Override
                                                         public void run() {
                                                             mCameraStreamingManager.startStreaming();
                                                         }
                                                     }, recorddelayinMS);
                                                 } else {
                                                     // With no delay, pending countdown and start
                                                     // callbacks are cleared, and startStreaming runs on
                                                     // a new thread instead of the UI thread.
                                                     delaycustomHandler.removeCallbacksAndMessages(null);
                                                     delayStartHandler.removeCallbacksAndMessages(null);
                                                     new Thread() {
                                                         @Override
                                                         public void run() {
                                                             mCameraStreamingManager.startStreaming();
                                                         }
                                                     }.start();
                                                 }
                                             } else {
                                                 Toast.makeText(context, "Please close and retry again", Toast.LENGTH_SHORT).show();
                                             }
                                         }
                                     }

            );

            // The row forwards its tap to galleryBtn.
            choosegallerybutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    galleryBtn.performClick();
                }
            });

            galleryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the video picker through the method annotated with AskPermission for
                    // storage and location.
                    startGalleryActivityWithStoragePermission();
                }
            });

            // The delay selector, the camera flip buttons and the chat layout are set up last in
            // this pass.
            setupDelaySelector();
            setupCameraFlipper();
            setupChat();
            // Toggles the flash checkbox on the UI thread; the checkbox listener then does the
            // actual switching.
            flashIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    chkFlash2.setChecked(!chkFlash2.isChecked());
                                }
                            });
                        }
                    }).start();
                }
            });

            // Updates the icon through the host's flash toggle, then turns the torch on or off on
            // a background thread.
            chkFlash2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    switchFlash();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (isChecked) {
                                mCameraStreamingManager.turnLightOn();
                            } else {
                                mCameraStreamingManager.turnLightOff();
                            }
                        }
                    }).start();
                }
            });

            // Taps on the blurred preview are allowed from now on; each tap disables them and
            // posts one capture.
            screenshotholderclickable = true;
            screenshotholder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(screenshotholderclickable) {
                        screenshotholderclickable = false;
                        screenshotHandler.postDelayed(screenshotThread, 0);
                    }
                }
            });
        }
    }

    /**
     * No rationale is shown.
     */
    @Override
    public void onShowPermissionRationale(List<String> permissionList, RuntimePermissionRequest request) {
    }

    /**
     * Joins the denied permission names with commas, so A and B give A,B, then shows a dialog that
     * cannot be cancelled and whose OK button finishes the activity.
     */
    @Override
    public void onPermissionDenied(List<DeniedPermission> deniedPermissionList) {
        String permissions = "";
        for (int i = 0; i < deniedPermissionList.size(); i++) {
            permissions = permissions + deniedPermissionList.get(i).getPermission() + ",";
        }
        if (!permissions.isEmpty()) {
            // Drops the trailing comma left by the loop. It is skipped for an empty list so
            // substring is never called with -1.
            permissions = permissions.substring(0, permissions.length() - 1);
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.mcam_permissions_needed)
                .setCancelable(false)
                .setMessage(permissions + " permissions are required. Activity will close now")
                .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.finish();
                    }
                })
                .show();

    }

    /**
     * Android M runtime permission request delegate to {@link Let}.
     *
     * @param requestCode  request code integer
     * @param permissions  array of permission that you've requested
     * @param grantResults array of granted permission response
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Let.handle(this, requestCode, permissions, grantResults);
    }

    /**
     * Starts the activity that picks a video from the user's gallery.
     */
    @AskPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    private void startGalleryActivityWithStoragePermission() {
        // Picks from the external video collection; the result arrives in onActivityResult under
        // request code 2900.
        Intent pickVideoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        try {
            startActivityForResult(pickVideoIntent, 2900);
        } catch (ActivityNotFoundException ane) {
            // No activity can handle the pick intent, so the failure is logged and the user is
            // told.
            Crashlytics.logException(ane);
            Toast.makeText(context, "There might be no gallery installed", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /** Body of startGalleryActivityWithStoragePermission, as broadcastFragment$AjcClosure1 runs it. */
    static final void startGalleryActivityWithStoragePermission_aroundBody0(broadcastFragment fragment, JoinPoint joinPoint) {
        fragment.startGalleryActivityWithStoragePermission();
    }

    /**
     * Toggles the flash through the host and sets the icon to the opposite action: when the flash
     * is now on, the icon offers off, and the reverse.
     */
    protected void switchFlash() {
        flashState = mInterface.toggleFlash();

        if (flashState) {
            // Update the toggle button to reflect the new state
            flashIcon.setImageResource(R.drawable.ic_flash_off_72);
        } else {
            // Update the toggle button to reflect the new state
            flashIcon.setImageResource(R.drawable.ic_flash_on_72);
        }
    }

    /**
     * Opens the blurred preview. The first time, it sets up the cache files and loads FFmpeg,
     * whose callbacks post the capture; later calls post the capture directly. The blur banner
     * slides in either way.
     */
    private void startBlurPreview() {
        getScreenshot = true;
        // Taps stay disabled until the first blurred image is shown.
        screenshotholderclickable = false;
        if (!ffmpegloaded) {
            cache = Util.getCacheFoldersPath(context);
            initFile = new File(cache, "blurredscreen_init.png");
            finalFile = new File(cache, "blurredscreen.png");

            loadFFMpegBinary();
        } else {
            screenshotHandler.postDelayed(screenshotThread, 0);
        }
        animateBlurBanner();
    }

    /**
     * Stops further captures, hides the preview and deletes both image files. The cache folder and
     * the loaded FFmpeg are kept for the next preview.
     */
    private void closeBlurPreview() {
        getScreenshot = false;
        screenshotholderclickable = false;
        screenshotholdercontainer.setVisibility(RelativeLayout.GONE);
        screenshotHandler.removeCallbacksAndMessages(null);
        if (initFile != null && initFile.exists()) {
            initFile.delete();
        }
        if (finalFile != null && finalFile.exists()) {
            finalFile.delete();
        }
    }

    /**
     * Full teardown: the preview as in closeBlurPreview, plus the blur banner.
     */
    private void stopBlurPreview() {
        closeBlurPreview();
        hideBlurBanner();
    }

    /**
     * Maps the selector to a delay and reapplies the current hub. rbNow gives 0 ms, and rb10s
     * gives 15000 ms, labelled In 15s. Any other id re-selects Now, which calls this listener
     * again.
     */
    private void setupDelaySelector() {
        rsDelaySelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup rg, int i) {
                if (i == R.id.rbNow) {
                    startdelaybuttonhelper2.setText("Now");
                    recorddelayinMS = 0;
                } else if (i == R.id.rb10s) {
                    startdelaybuttonhelper2.setText("In 15s");
                    recorddelayinMS = 15000;
                } else {
                    rg.check(R.id.rbNow);
                }

                // Repeats the same four-way hub choice as the record button, so the publishing
                // target matches the current checkboxes.
                if (allowedInfinityStreaming && chkInfinityStreaming.isChecked()) {
                    if (allowedBlur && chkBlur.isChecked()) {
                        setupBroadcaster("infinity_blur_live_v1", mStream.getS3FileKey(), false, false, false);
                    } else {
                        setupBroadcaster("infinity_live_v1", mStream.getS3FileKey(), false, false, false);
                    }
                } else if (allowedBlur && chkBlur.isChecked()) {
                    setupBroadcaster("blur_live_v1", mStream.getS3FileKey(), false, false, false);
                } else {
                    setupBroadcaster("live_v1", mStream.getS3FileKey(), false, false, false);
                }
            }
        });
    }

    /**
     * With exactly one camera, both flip buttons are hidden. Otherwise both get the same handler:
     * it swaps the icons and the stored position between 2 and 1, disables both buttons and
     * switches the camera on the UI thread. On every path, including a failed switch, the buttons
     * are re-enabled after 2500 ms.
     */
    private void setupCameraFlipper() {
        // In case the SDK is being used on a platform without having multiple cameras
        if (Camera.getNumberOfCameras() == 1) {
            facing.setVisibility(View.GONE);
            flipper2.setVisibility(View.GONE);
        } else {
            facing.setVisibility(View.VISIBLE);
            flipper2.setVisibility(View.VISIBLE);

            facing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position 2 shows the rear icon and moves to 1, and position 1 shows the
                    // front icon and moves to 2; any other value changes neither.
                    if (mInterface.getCurrentCameraPosition() == 2) {
                        facing.setImageDrawable(getResources().getDrawable(R.drawable.mcam_camera_rear));
                        flipper2.setImageDrawable(getResources().getDrawable(R.drawable.mcam_camera_rear));
                        facing.setScaleType(ImageView.ScaleType.FIT_XY);
                        flipper2.setScaleType(ImageView.ScaleType.FIT_XY);
                        mInterface.setCameraPosition(1);
                    } else if (mInterface.getCurrentCameraPosition() == 1) {
                        facing.setImageDrawable(getResources().getDrawable(R.drawable.mcam_camera_front));
                        flipper2.setImageDrawable(getResources().getDrawable(R.drawable.mcam_camera_front));
                        facing.setScaleType(ImageView.ScaleType.FIT_XY);
                        flipper2.setScaleType(ImageView.ScaleType.FIT_XY);
                        mInterface.setCameraPosition(2);
                    }
                    // Both buttons are disabled so a second tap cannot switch again while the
                    // camera is changing.
                    flipper2.setEnabled(false);
                    facing.setEnabled(false);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                synchronized (this) {
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mCameraStreamingManager != null) {
                                                try {
                                                    // A switch that throws shows a try-again toast, and
                                                    // the buttons come back after the same 2500 ms.
                                                    mCameraStreamingManager.switchCamera();
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            flipper2.setEnabled(true);
                                                            facing.setEnabled(true);
                                                        }
                                                    }, 2500);
                                                } catch (Exception e) {
                                                    Toast.makeText(context, "Initializing, try again!", Toast.LENGTH_SHORT).show();
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            flipper2.setEnabled(true);
                                                            facing.setEnabled(true);
                                                        }
                                                    }, 2500);
                                                }
                                            } else
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        flipper2.setEnabled(true);
                                                        facing.setEnabled(true);
                                                    }
                                                }, 2500);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "Initializing, try again!", Toast.LENGTH_SHORT).show();
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                flipper2.setEnabled(true);
                                                facing.setEnabled(true);
                                            }
                                        }, 2500);
                                    }
                                });
                            }

                        }
                    }).start();

                }
            });

            // Same handler as facing, so either button flips the camera and updates both icons.
            flipper2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mInterface.getCurrentCameraPosition() == 2) {
                        facing.setImageDrawable(getResources().getDrawable(R.drawable.mcam_camera_rear));
                        flipper2.setImageDrawable(getResources().getDrawable(R.drawable.mcam_camera_rear));
                        facing.setScaleType(ImageView.ScaleType.FIT_XY);
                        flipper2.setScaleType(ImageView.ScaleType.FIT_XY);
                        mInterface.setCameraPosition(1);
                    } else if (mInterface.getCurrentCameraPosition() == 1) {
                        facing.setImageDrawable(getResources().getDrawable(R.drawable.mcam_camera_front));
                        flipper2.setImageDrawable(getResources().getDrawable(R.drawable.mcam_camera_front));
                        facing.setScaleType(ImageView.ScaleType.FIT_XY);
                        flipper2.setScaleType(ImageView.ScaleType.FIT_XY);
                        mInterface.setCameraPosition(2);
                    }
                    flipper2.setEnabled(false);
                    facing.setEnabled(false);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                synchronized (this) {
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mCameraStreamingManager != null) {
                                                try {
                                                    mCameraStreamingManager.switchCamera();
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            flipper2.setEnabled(true);
                                                            facing.setEnabled(true);
                                                        }
                                                    }, 2500);
                                                } catch (Exception e) {
                                                    Toast.makeText(context, "Initializing, try again!", Toast.LENGTH_SHORT).show();
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            flipper2.setEnabled(true);
                                                            facing.setEnabled(true);
                                                        }
                                                    }, 2500);
                                                }
                                            } else
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        flipper2.setEnabled(true);
                                                        facing.setEnabled(true);
                                                    }
                                                }, 2500);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "Initializing, try again!", Toast.LENGTH_SHORT).show();
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                flipper2.setEnabled(true);
                                                facing.setEnabled(true);
                                            }
                                        }, 2500);
                                    }
                                });
                            }

                        }
                    }).start();

                }
            });
        }
    }

    /**
     * Called by the host on close. While a stream has started and is not over, it refuses with a
     * toast and returns false. Otherwise it cleans up: it stops the blur preview, deletes a Stream
     * that never went live, shows the press-again toast after any share, and returns true.
     */
    public boolean closeBroadcastingFragment(boolean closeActivity) {
        boolean closedNow = true;
        if (!isStreamingOver && isStreamingStarted) {
            Toast.makeText(context, "Ongoing Stream...", Toast.LENGTH_LONG).show();
            closedNow = false;
        } else {
            if (mStream != null && mStream.getState() != null) {
                if (mStream.getState().equals("STREAMING")) {
                    mStream.setState("ERROR");
                    mStream.saveInBackground();
                }
            }
            if (getScreenshot) {
                stopBlurPreview();
            }
            // A Stream still INITIALIZING never started, so the record is deleted in the
            // background.
            if (mStream != null && mStream.getStreamState().equals("INITIALIZING")) {
                mStream.deleteInBackground();
            }
            if (anyShareClicked) {
                Toast onBackPressedToast = Toast.makeText(context, R.string.press_once_again_to_exit, Toast.LENGTH_LONG);
                long pressTime = System.currentTimeMillis();
                // Example: a close at time t shows the toast and stores t. Another close before t
                // + 4000 ms cancels it, and a later one shows it again.
                if (pressTime - lastPress > 4000L) {
                    onBackPressedToast.show();
                    lastPress = pressTime;
                } else {
                    onBackPressedToast.cancel();
                }
            }
        }
        return closedNow;
    }


    /**
     * bringToFront keeps the banner above the preview as it slides in from the right.
     */
    private void animateBlurBanner() {
        tvBlurredIndicator.bringToFront();
        tvBlurredIndicator.startAnimation(
                AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.pull_in_right));
        tvBlurredIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Slides the banner out to the right and removes it from the layout.
     */
    public void hideBlurBanner() {
        tvBlurredIndicator.startAnimation(AnimationUtils.loadAnimation(context.getApplicationContext(),
                R.anim.push_out_right));
        tvBlurredIndicator.setVisibility(View.GONE);
    }

    /**
     * Starts the like bounce only when it is not already playing, so rapid likes do not restart it
     * partway through.
     */
    private void animateLoves() {
        if (!animatorSet.isRunning() && !animatorSet.isStarted()) {
            animatorSet.start();
        }
    }

    /**
     * Plays hearts for one like, and does nothing while the fragment is detached. Below 50
     * accumulated likes, mod picks a colour and particle count, and particles rise from the like
     * count for 1000 ms; a mod outside 0 to 6 shows nothing. At 50 the count resets, a one-time
     * chat row appears, 172 hearts burst from the like button and the tsunami is reported.
     * Example: the 50th like after a reset makes likecount 50, which triggers the burst and a
     * reset to 0.
     */
    private void heartsAnimation(int number) {
        if (isAdded()) {
            if (likecount < 50) {
                switch (number) {
                    case 0:
                        // Each case uses the same motion: speed 0.05 to 0.07 at angles from 85 to
                        // 100, a fade starting at 500 ms, and a scale-in over the first 300 ms.
                        // Only the drawable and the maximum particle count differ.
                        ParticleSystem ps3 =
                                new ParticleSystem(context, 3, getResources().getDrawable(R.drawable.ic_heart_green),
                                        5000).setSpeedModuleAndAngleRange(0.05f, 0.07f, 85, 100).setRotationSpeed(2)
                                        .addModifier(new AlphaModifier(200, 0, 500, 5000))
                                        .addModifier(new ScaleModifier(0f, 1f, 0, 300)).setAcceleration(0.00000500f, 270);
                        ps3.emit(view.findViewById(R.id.tvLikeCount), 1, 1000);
                        break;
                    case 1:
                        ParticleSystem ps4 =
                                new ParticleSystem(context, 4, getResources().getDrawable(R.drawable.ic_heart_blue),
                                        5000).setSpeedModuleAndAngleRange(0.05f, 0.07f, 85, 100).setRotationSpeed(2)
                                        .addModifier(new AlphaModifier(200, 0, 500, 5000))
                                        .addModifier(new ScaleModifier(0f, 1f, 0, 300)).setAcceleration(0.00000500f, 270);
                        ps4.emit(view.findViewById(R.id.tvLikeCount), 1, 1000);
                        break;
                    case 2:
                        ParticleSystem ps1 =
                                new ParticleSystem(context, 2, getResources().getDrawable(R.drawable.ic_heart_yellow),
                                        5000).setSpeedModuleAndAngleRange(0.05f, 0.07f, 85, 100).setRotationSpeed(2)
                                        .addModifier(new AlphaModifier(200, 0, 500, 5000))
                                        .addModifier(new ScaleModifier(0f, 1f, 0, 300)).setAcceleration(0.00000500f, 270);
                        ps1.emit(view.findViewById(R.id.tvLikeCount), 1, 1000);
                        break;
                    case 3:

                        ParticleSystem ps5 =
                                new ParticleSystem(context, 6, getResources().getDrawable(R.drawable.ic_heart_pink), 5000)
                                        .setSpeedModuleAndAngleRange(0.05f, 0.07f, 85, 100).setRotationSpeed(2)
                                        .addModifier(new AlphaModifier(200, 0, 500, 5000))
                                        .addModifier(new ScaleModifier(0f, 1f, 0, 300))
                                        .setAcceleration(0.00000500f, 270);
                        ps5.emit(view.findViewById(R.id.tvLikeCount), 1, 1000);
                        break;
                    case 4:
                        ParticleSystem ps6 =
                                new ParticleSystem(context, 3, getResources().getDrawable(R.drawable.ic_heart_green),
                                        5000).setSpeedModuleAndAngleRange(0.05f, 0.07f, 85, 100).setRotationSpeed(2)
                                        .addModifier(new AlphaModifier(200, 0, 500, 5000))
                                        .addModifier(new ScaleModifier(0f, 1f, 0, 300))
                                        .setAcceleration(0.00000500f, 270);
                        ps6.emit(view.findViewById(R.id.tvLikeCount), 1, 1000);
                        break;
                    case 5:
                        ParticleSystem ps7 =
                                new ParticleSystem(context, 2, getResources().getDrawable(R.drawable.ic_heart_purple),
                                        5000).setSpeedModuleAndAngleRange(0.05f, 0.07f, 85, 100).setRotationSpeed(2)
                                        .addModifier(new AlphaModifier(200, 0, 500, 5000))
                                        .addModifier(new ScaleModifier(0f, 1f, 0, 300)).setAcceleration(0.00000500f, 270);
                        ps7.emit(view.findViewById(R.id.tvLikeCount), 1, 1000);
                        break;
                    case 6:
                        ParticleSystem ps8 =
                                new ParticleSystem(context, 3,
                                        getResources().getDrawable(R.drawable.ic_heart_red_outline_light), 5000)
                                        .setSpeedModuleAndAngleRange(0.05f, 0.07f, 85, 100).setRotationSpeed(2)
                                        .addModifier(new AlphaModifier(200, 0, 500, 5000))
                                        .addModifier(new ScaleModifier(0f, 1f, 0, 300))
                                        .setAcceleration(0.00000500f, 270);
                        ps8.emit(view.findViewById(R.id.tvLikeCount), 1, 1000);
                        break;
                    default:
                        break;
                }
            } else {
                // Reset first, so the next tsunami needs another 50 likes.
                likecount = 0;
                if (!gotFirstLoveTsunami) {
                    gotFirstLoveTsunami = true;
                    // System chat row, added once and never faded out, unlike the hub chat rows.
                    StreamChat chat = new StreamChat();
                    chat.Comment = "Your first Love Tsunami &#x1f495;";
                    chat.Username = "dormero";
                    StreamChatView scv = new StreamChatView(context);
                    scv.setChat(chat, true);
                    streamChatHolder.addView(scv);
                }
                // 172 particles fired at once from the like button, spreading over angles from 90
                // to 270 and fading over 2500 ms.
                ParticleSystem ps2 =
                        new ParticleSystem(context, 172,
                                getResources().getDrawable(R.drawable.ic_heart_red_outline_light), 2500)
                                .setSpeedModuleAndAngleRange(0.01f, 0.25f, 90, 270)
                                .addModifier(new AlphaModifier(255, 0, 500, 2500))
                                .addModifier(new ScaleModifier(0f, 1f, 0, 400));
                ps2.oneShot(btnLike, 172, new DecelerateInterpolator(2));

                Map<String, String> values = new HashMap<String, String>();
                values.put("analytics_event_tsunami_receive_source", BroadcastActivity.class.getSimpleName());
                Localytics.tagEvent("analytics_event_tsunami_receive", values);

                Localytics.incrementProfileAttribute("analytics_profile_attributes_TSUNAMIS_received",
                        1L,
                        Localytics.ProfileScope.APPLICATION);
            }
        }
    }


    /********** HUB CALLBACKS **********/
    // Callbacks from the broadcast hub; each one is posted to the UI thread.
    public class HubListener {

        /**
         * Only logs the call.
         */
        public void hello() {
            realtimeHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.e("BroadcastFragment", "called hello");
                }
            });
        }

        /**
         * Adds a Just joined! row for the viewer, which fades out after 6 seconds and is then
         * removed, and shows the new viewer count.
         */
        public void someoneJoinedStream(final String user_name, final long count) {
            realtimeHandler.post(new Runnable() {
                @Override
                public void run() {
                    StreamChat com = new StreamChat();
                    com.Comment = "Just joined!";
                    com.Username = user_name;
                    final StreamChatView scv = new StreamChatView(context);
                    scv.setChat(com, false);
                    streamChatHolder.addView(scv);
                    // Fade the entry out after a delay, then remove it
                    ObjectAnimator anim = ObjectAnimator.ofFloat(scv, "alpha", new float[]{1.0F, 0.0F});
                    anim.setStartDelay(6000L);
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            scv.setVisibility(View.GONE);
                            streamChatHolder.removeView(scv);
                        }
                    });
                    anim.start();
                    // count is the hub's total, so it replaces the shown value rather than adding
                    // to it.
                    tvLiveCount.setText("" + count);
                }
            });
        }

        /**
         * Only the viewer count changes; no chat row is added.
         */
        public void someoneLeftStream(String name, final long count) {
            realtimeHandler.post(new Runnable() {
                @Override
                public void run() {
                    tvLiveCount.setText("" + count);
                }
            });
        }

        /**
         * Counts the like, bounces the like button and plays hearts chosen by mod. The
         * likes_received attribute is incremented only when isStreamingOver is true.
         */
        public void someoneLikedStream(String userid, final int mod) {
            realtimeHandler.post(new Runnable() {
                @Override
                public void run() {
                    likecount++;
                    animateLoves();
                    heartsAnimation(mod);
                    if (isStreamingOver) {
                        Localytics.incrementProfileAttribute("analytics_profile_attributes_likes_received", 1L, Localytics.ProfileScope.APPLICATION);
                    }
                }
            });
        }

        /**
         * Adds another user's message as a chat row that fades out after 6 seconds and is then
         * removed.
         */
        public void sentChat(final String userid, final String username, int mod, final String msg) {
            realtimeHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Own messages are not shown again
                    if (!userid.equals(ParseUser.getCurrentUser().getObjectId())) {
                        StreamChat com1 = new StreamChat();
                        com1.Comment = msg;
                        com1.Username = username;
                        com1.UserId = userid;
                        final StreamChatView scv = new StreamChatView(context);
                        scv.setChat(com1, false);
                        streamChatHolder.addView(scv);
                        ObjectAnimator anim = ObjectAnimator.ofFloat(scv, "alpha", new float[]{1.0F, 0.0F});
                        anim.setStartDelay(6000L);
                        anim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                scv.setVisibility(View.GONE);
                                streamChatHolder.removeView(scv);
                            }
                        });
                        anim.start();
                    }
                }
            });
        }
    }
    /********** END HUB CALLBACKS **********/

    /********** START NOTIFY STREAM START **********/
    private class StreamStartedRunnable implements Runnable {
        /**
         * The hub call is not waited for; a failed call is only logged.
         */
        @Override
        public void run() {

            // NewStreamStarted carries the Stream's object id; with no hub connection the notice
            // is skipped.
            try {
                if (HubConnectionFactory.getInstance().getBroadcastHub() != null) {
                    HubConnectionFactory.getInstance().getBroadcastHub().invoke("NewStreamStarted", mStream.getObjectId()).onError(HubConnectionFactory.LOG_ERROR);
                }
            } catch (Exception ex) {
                // Exceptions thrown while issuing the call go to Crashlytics, with the message
                // logged separately when there is one.
                Crashlytics.logException(ex);
                if (ex != null && ex.getMessage() != null) {
                    Crashlytics.getInstance().core.log(Log.DEBUG, "BroadcastFragment", ex.getMessage());
                }
            }
        }
    }

    /********** END NOTIFY STREAM START ***********/

    /********** START NOTIFY STREAM END **********/
    private class StreamEndedRunnable implements Runnable {
        /**
         * Counterpart of StreamStartedRunnable, run from the code 4 branch of onStateChanged.
         */
        @Override
        public void run() {

            try {
                // Sends StreamEnded with the Stream id and skips it when there is no hub;
                // asynchronous errors go to HubConnectionFactory.LOG_ERROR.
                if (HubConnectionFactory.getInstance().getBroadcastHub() != null) {
                    HubConnectionFactory.getInstance().getBroadcastHub().invoke("StreamEnded", mStream.getObjectId()).onError(HubConnectionFactory.LOG_ERROR);
                }
            } catch (Exception ex) {
                Crashlytics.logException(ex);
                if (ex != null && ex.getMessage() != null) {
                    Crashlytics.getInstance().core.log(Log.DEBUG, "BroadcastFragment", ex.getMessage());
                }
            }
        }
    }
    /********** END NOTIFY STREAM END ***********/
}
