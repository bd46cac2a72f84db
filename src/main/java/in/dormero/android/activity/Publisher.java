package in.dormero.android.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.localytics.android.Localytics;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;
import com.octo.android.robospice.request.simple.BitmapRequest;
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
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.widget.VideoView;
import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.AlphaModifier;
import com.plattysoft.leonids.modifiers.ScaleModifier;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import dagger.ObjectGraph;

import github.ankushsachdeva.emojicon.EmojiconEditText;
import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import in.dormero.android.DormeroApplication;
import in.dormero.android.R;
import in.dormero.android.commonvideolibrary.Resolution;
import in.dormero.android.commonvideolibrary.SamplerClip;
import in.dormero.android.commonvideolibrary.VideoResampler;
import in.dormero.android.extras.Util;
import in.dormero.android.handlers.FeedDeleteContextMenuManager;
import in.dormero.android.handlers.HubConnectionFactory;
import in.dormero.android.handlers.PublishClient;
import in.dormero.android.handlers.SampleSpiceService;
import in.dormero.android.models.DataResult;
import in.dormero.android.models.Stream;
import in.dormero.android.models.StreamChat;
import in.dormero.android.models.StreamComment;
import in.dormero.android.models.StreamPublicInformation;
import in.dormero.android.models.VideoResamplerProgress;
import in.dormero.android.views.AspectFrameLayoutFixedWidth;
import in.dormero.android.views.DesquaredFrameLayout;
import in.dormero.android.views.DragLayout;
import in.dormero.android.views.FeedDeleteContextMenu;
import in.dormero.android.views.SendChatButton;
import in.dormero.android.views.StreamChatView;

import info.hoang8f.android.segmented.SegmentedGroup;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.BranchShortLinkBuilder;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.inject.Inject;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.red5.server.messaging.IMessage;
import org.red5.server.stream.message.RTMPMessage;
import org.red5.server.stream.provider.FileProvider;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Implements SendChatButton.OnSendClickListener so that setupSendChatButton can register the
 * activity itself. That registration happens only when the stream goes live, in the end listener
 * of the overlay fade in startStreaming, so the send button has no listener from this class before
 * then.
 */
public class Publisher extends ImmersiveActivity  implements SendChatButton.OnSendClickListener {

    /**
     * onActivityResult and the public/private button both use the literal 2901, which equals this
     * value; change all three together or the privacy result will be ignored.
     */
    private static final int PRIVATE_PICKER_REQUEST = 2901;
    private static final int REQ_DELAY_MILLS = 3000; //3 Seconds
    private static final String TEST_IMAGE_CACHE_KEY = "image";
    public  Fragment instance;
    /**
     * The intent's data string, used as the source path for MediaMetadataRetriever and FFmpeg, as
     * the base of every cache file name and as the reconnect path of the preview player; onCreate
     * finishes the activity when it is null or empty.
     */
    String videoUrl;
    ImageButton btnstartstreaming;
    ImageButton btnvideopreview;
    ImageButton btnvideopreview2;
    VideoView previewPlaybackpublisher;
    /**
     * Created fresh by each startStreaming and null before it. Every stop path checks for null and
     * for state 0 before calling stop.
     */
    PublishClient client;
    private TextView startdelaybuttonhelper2;
    /**
     * Mirrors the status text most recently shown in mLiveBanner; every status setText in this
     * class also assigns it.
     */
    String lastStatus;

    static String TAG = "Publisher";
    /**
     * Tension 4 gives the like button's scale bounce a strong overshoot before it settles at 1.
     */
    private static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4);
    /**
     * Wall time of the last back press that showed the "press once again" toast; a second press
     * within 4000 ms of it exits.
     */
    private long lastPress = 0;
    /**
     * The speed-test download currently in flight, kept so cancelCheckSpeed can cancel it through
     * the SpiceManager.
     */
    private BitmapRequest imageRequest;
    //Public preview Layout
    AspectFrameLayoutFixedWidth aspectholderpublisher;
    private DeviceBandwidthSampler mDeviceBandwidthSampler;
    /**
     * Receives one manual sample per speed test through addBandwidth and grades it into a
     * ConnectionQuality; onRequestFailure and the exception path reset it, so the next grade
     * starts from UNKNOWN.
     */
    private ConnectionClassManager mConnectionClassManager;
    private ProgressBar dwProgressBar;
    /**
     * Drives updateTimerThread every 500 ms; removing all its callbacks is how the countdown
     * stops.
     */
    Handler customHandler = new Handler();
    /**
     * Drives updateDelayTimerThread only while a delayed start is pending.
     */
    Handler delaycustomHandler = new Handler();
    DesquaredFrameLayout desquaredFrameLayout;
    RelativeLayout settingsholder;
    ImageButton stopButton;
    ImageButton deleteStream;
    /**
     * Field initialisers run on the thread that builds the activity, so this handler posts to the
     * main looper; the HubListener callbacks post their UI work through it.
     */
    private Handler realtimeHandler = new Handler();
    /**
     * The Parse record of this broadcast. It stays null until initRemainingItems creates it at the
     * first speed test, and every listener wired there relies on it being set.
     */
    Stream mStream;
    /**
     * Set when preview playback completes; the error listener reconnects only after this is true.
     */
    boolean mIsCompleted;
    /**
     * Holds the pending startStreaming of a delayed start; the stop button and an immediate start
     * clear it.
     */
    Handler delayStartHandler = new Handler();
    /**
     * Uptime at which LIVE was shown, set on the UI thread in startStreaming; the countdown
     * measures elapsed time from here.
     */
    long startTime = 0L;
    /**
     * Uptime in ms when startStreaming() began; the stop button refuses a stop within 30 s of it
     * while the file is still being pushed.
     */
    long startStreamingTime = 0L;
    /**
     * Elapsed live time written by each tick of updateTimerThread, reused as the stream duration
     * in setStreamDuration and in analytics; it stays 0 if the timer never ran.
     */
    long timeInMilliseconds = 0L;
    /**
     * Remaining time, upperTimeLimit minus elapsed; for example 240000 - 60000 = 180000 ms.
     */
    private long updatedTime = 0L;
    /**
     * Stream length limit: 240000 ms is four minutes.
     * Default of 4 min in ms. onCreate overwrites it based on the user's allow5m flag.
     */
    private long upperTimeLimit = 240000;
    /**
     * Wall time at which the last speed test began. CheckSpeedIfRequired retests once it is over
     * 180000 ms old, and cancelCheckSpeed sets it to 0 to force a retest when a test was cut
     * short.
     */
    private long lastCheck = 0L;
    /**
     * Set only when resetCheckTimer is true, so retries keep the first attempt's start time and
     * the reported duration spans every try.
     */
    private long speedCheckStartTime = 0L;
    private long speedCheckEndTime = 0L;
    /**
     * Cleared by retries and by download progress so speedCheckStartTime is kept; set back to true
     * once a test ends or is cancelled before completing.
     */
    private boolean resetCheckTimer = true;
    /**
     * Uptime at which a delayed start is due: the tap's save time plus recorddelayinMS.
     */
    long delayStartTime = 0L;
    private long delayTimeInMilliseconds = 0L;
    /**
     * 0 for "Now" or 15000 for "In 15s", set by the delay selector; a positive value marks the
     * stream DELAYEDSTREAMING at Start.
     */
    int recorddelayinMS = 0;

    //Video Resampleing
    File cache;
    /**
     * Intermediate MP4 written by ResampleTask on the Lollipop path before its audio is muxed back
     * in.
     */
    File finalfile;
    /**
     * Busy overlay shown during the speed test, the conversion and Start, and faded out when the
     * stream goes live.
     */
    RelativeLayout progresscontentripple;
    /**
     * Timestamp of the FLV message being pushed, read from its RTMP body.
     */
    int timestamp = 0;
    /**
     * Timestamp of the last message that caused a pacing sleep; it starts at 0, so the first
     * message waits its own timestamp.
     */
    int lastTS = 0;
    LinearLayout streamChatHolder;
    RelativeLayout rsDelaySelectorHolder;
    private SegmentedGroup rsDelaySelector;
    TextView mLiveBanner;
    TextView slidehelper;
    private CircularProgressBar mycpb;
    private ProgressBar myProgressBar;
    private AlertDialog creatingProgress;
    /**
     * Message just pulled from the file by the push thread; null ends the push loop.
     */
    IMessage msg = null;
    CheckBox chkBlur;
    String publishName = "test";
    /**
     * Host, port and app are passed to PublishClient in startStreaming; app is rewritten by the
     * blur box and the delay selector to the infinity or the normal app name.
     */
    String host = "streaming.example";
    String app = "recorded_live_v1";
    int port = 1935;
    /**
     * FLV output of the blurred conversion; it is previewed, shown and pushed instead of
     * finalfile2 when chkBlur is checked and allowedBlur is true.
     */
    File finalblur;
    /**
     * FLV output of the plain conversion, used whenever the blur condition is false.
     */
    File finalfile2;
    boolean streamerror=false;
    /**
     * Set when the push loop ends, letting the stop button skip its 30-second guard.
     */
    boolean pushFinished = false;
    private View root;
    DragLayout publisheractivitycontainer;
    RelativeLayout drawerHolder;
    //Share Buttons Holders
    private ImageButton chkWhatsAppShare;
    private ImageButton chkFBShare;
    private ImageButton chkTwitterShare;
    private RelativeLayout locationbutton;
    private RelativeLayout addtitlebutton;
    private RelativeLayout publicprivatebutton;
    private RelativeLayout startdelaybutton;
    private RelativeLayout blurbutton;
    private RelativeLayout closingtoolsholder;
    private RelativeLayout closedtoolsholder;
    private EditText streamDescription;
    private ImageButton shareButton;
    private TextView tvLiveCount;
    private TextView tvLikeCount;
    private TextView tvBlurredIndicator;
    private CheckBox chkAddTitle;
    private CheckBox chkLocationSharing;
    private CheckBox chkSaveMoments;
    private ImageView btnLike;
    EmojiconEditText etChat;
    private ImageView emojiButton;
    private SendChatButton btnSendChat;
    ImageView previewImage;
    RelativeLayout previewImageHolder;
    /**
     * Delay before a preview reconnect: reset to 3000 when the player prepares and raised by 200
     * per reconnect, so the third reconnect in a row waits 3400 ms.
     */
    private int mReqDelayMills = 3000;
    /**
     * Once any share button was tapped, leaving the screen needs a second back press within 4000
     * ms.
     */
    private boolean anyShareClicked = false;
    /**
     * The pending reconnect task, removed before a new one is posted so only one reconnect is ever
     * queued.
     */
    private Runnable mVideoReconnect;
    CheckBox chkInfinityStreaming;
    /**
     * Set only by prepareStreaming from the user's allowInfinity flag; the infinity box counts
     * only when this is also true.
     */
    boolean allowedInfinityStreaming = false;
    /**
     * Countdown for a delayed start: remaining = delayStartTime - now, shown as seconds modulo 60
     * with two digits and reposted every 500 ms while positive. For example, with 4200 ms left,
     * secs is 4 and the banner reads "Starting: 04". When infinity streaming is on it clears
     * customHandler and does not repost.
     */
    Runnable updateDelayTimerThread = new Runnable() {

        public void run() {

            delayTimeInMilliseconds = delayStartTime - SystemClock.uptimeMillis();

            int secs = (int) (delayTimeInMilliseconds / 1000);

            secs = secs % 60;

            if(allowedInfinityStreaming && chkInfinityStreaming.isChecked()){
                customHandler.removeCallbacksAndMessages(null);
            }else {
                if (delayTimeInMilliseconds > 0) {
                    mLiveBanner.setText("Starting: " + String.format("%02d",secs));
                    delaycustomHandler.postDelayed(this, 500);
                }
            }
        }
    };
    /**
     * Set by every stop path and by save failures; with isStreamingStarted it gates the back key,
     * the resume-time speed check and the timer.
     */
    boolean isStreamingOver=false;
    /**
     * Set when the STREAMING save succeeds, before the push thread starts, and cleared by
     * stopStreaming.
     */
    boolean isStreamingStarted=false;
    /**
     * Passed to the broadcast hub's subscribe after the stream is saved or a conversion finishes;
     * its methods handle the hub's events.
     */
    private HubListener hl = new HubListener();
    /**
     * Likes since the last tsunami; heartsAnimation resets it once it reaches 50.
     */
    private int likecount = 0;
    /**
     * Default true, then replaced by the user's allowBlur flag when prepareStreaming's fetch
     * succeeds; every blur decision requires it as well as the checked box.
     */
    boolean allowedBlur = true;
    private boolean gotFirstLoveTsunami = false;
    /**
     * When true, a successful FFmpeg run switches videoUrl to its .flv name and converts again
     * instead of finishing.
     */
    private boolean phase1preparation = false;
    /**
     * Live countdown tick. Each run computes elapsed and remaining time, writes the duration to
     * mStream and saves it, and sets the progress bar to the remaining percentage; for example,
     * with a 240000 ms limit and 60000 ms elapsed, the bar shows 75.
     */
    Runnable updateTimerThread = new Runnable() {

        public void run() {

            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;

            updatedTime = upperTimeLimit - timeInMilliseconds;

            int secs = (int) (updatedTime / 1000);
            int mins = secs / 60;
            secs = secs % 60;

            // The duration is saved in the background on every tick, so the record tracks the live
            // length within about 500 ms.
            mStream.setDuration(timeInMilliseconds);
            mStream.saveInBackground();

            if(isStreamingOver){
                customHandler.removeCallbacksAndMessages(null);
            }else {
                // Infinity broadcasts have no limit, so the first tick clears the handler and the
                // countdown never runs.
                if(allowedInfinityStreaming && chkInfinityStreaming.isChecked()){
                    customHandler.removeCallbacksAndMessages(null);
                }else {
                    // In the last 15 seconds the banner switches from LIVE to a seconds count, so
                    // 12400 ms left shows "12".
                    if (updatedTime <= 15000) {
                        mLiveBanner.setText(String.format("%02d", secs));
                        // Integer percentage of the limit left: 12400 * 100 / 240000 = 5.
                        long perc = updatedTime * 100 / upperTimeLimit;
                        myProgressBar.setProgress((int) perc);
                        // The tick stops rescheduling once 50 ms or less remain; reaching the
                        // limit stops the countdown but does not stop the push.
                        if (updatedTime <= 50) {
                            customHandler.removeCallbacksAndMessages(null);
                        } else {
                            customHandler.postDelayed(this, 500);
                        }
                    } else {
                        long perc = updatedTime * 100 / upperTimeLimit;
                        myProgressBar.setProgress((int) perc);
                        customHandler.postDelayed(this, 500);
                    }
                }
            }
        }
    };
    // PRIVATE PUBLIC ADDITIONS
    private ImageView ivPublicPrivate;
    private TextView tvPublicPrivateHelper2;
    private TextView locationsharinghelper2;
    private TextView blurbuttonhelper2;
    /**
     * PNG name built from the source's base name and the current millis, used for the blur
     * watermark picture and the preview thumbnail.
     */
    private String fImagename;
    /**
     * The like button's bounce, built in initRemainingItems and started by animateLoves only when
     * it is idle.
     */
    AnimatorSet animatorSet = new AnimatorSet();
    private String btnText = "";
    private boolean twitterinstalled = false;
    private boolean facebookAppFound = false;
    boolean whatsappfound = false;
    /**
     * Injected by the ObjectGraph in onCreate; that must happen before loadFFMpegBinary and any
     * execute, which dereference it.
     */
    @Inject
    FFmpeg ffmpeg;
    /**
     * True only after an FFmpeg run succeeds; every convertFile clears it and a failure clears it
     * again, and prepareStreaming checks it before enabling Start.
     */
    boolean fileConverted = false;
    /**
     * Compared in fileConversionOverUI: 0 blocks streaming, 1 shows SLOW, anything higher shows
     * FAST.
     * 0 too slow, 1 usable, 2 excellent, as graded in onRequestSuccess.
     */
    int internetState = 0; //0-Slow, 1-LowSpeed, 2-Fast
    /**
     * FFmpeg transpose value chosen from the rotation metadata: "1" for 90, "2" for 270, else "0".
     */
    private String transpose = "0";
    /**
     * Argument of FFmpeg's scale filter as "w:h"; -2 lets FFmpeg pick the other side to keep the
     * aspect ratio with an even size.
     */
    private String intendedResolution = "480:272";
    /**
     * Last FFmpeg command joined with "__" and split on it into the argument array, so no path or
     * filter in it may contain a double underscore; the failure analytics and the start and finish
     * logs report it.
     */
    String preparedcommand = "";
    /**
     * Source length in ms from the metadata, used for the 5-second to limit check and for the
     * progress percentages.
     */
    private long duration = 0L;
    /**
     * Source length in seconds with two decimals, e.g. 83000 ms gives "83.00".
     */
    private String durationins = "0.00";
    private String percent = "";
    /**
     * Sent with each chat to the hub; this class never changes it from 0.
     */
    private int modvalue = 0;
    /**
     * Name attached to this user's chats: the Parse username after a plain conversion, "Someone"
     * after a blurred one.
     */
    private String username = "someone";
    /**
     * Keyboard height recorded on open; non-zero means the preview's top margin must be restored
     * on close.
     */
    private int lastkeyboardheight = 0;
    /**
     * Chats sent since the last pause, added to the profile attribute in onPause and then reset.
     */
    private int myTotalChatCount = 0;

    /**
     * Otto subscriber, receiving only while registered between onResume and onPause. The progress
     * fraction is scaled to a percentage and to processed seconds; for example, 0.25 of a 20000 ms
     * video shows "25%" and "5.00 of 20.00 secs". The text is set through runOnUiThread, so it
     * works whichever thread posts the event.
     */
    @Subscribe
    public void gotResamplerProgress(VideoResamplerProgress resamplesprogress){

        if(resamplesprogress != null){
            final int progress = (int) (resamplesprogress.progress*100);
            final String durationins1 = String.format("%.2f", (float) (resamplesprogress.progress*duration) / 1000);
            final String durationins2 = String.format("%.2f", duration / 1000f);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    creatingProgress.setMessage("Processing... : "+progress+"%\n\nProcessed "+durationins1+" of "+durationins2+" secs");
                    creatingProgress.show();
                }
            });
        }
    }

    /**
     * The dialog cannot be cancelled; its only button finishes the activity, since nothing here
     * can be converted without FFmpeg.
     */
    private void showUnsupportedExceptionDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(Publisher.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.device_not_supported))
                        .setMessage(getString(R.string.device_not_supported_message))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Publisher.this.finish();
                            }
                        })
                        .create()
                        .show();

            }
        });
    }

    /**
     * Used by the progress dialog's cancel button and by onDestroy, so a conversion does not keep
     * running after the screen closes.
     */
    private void stopFFmpegBinary() {
        if (ffmpeg.isFFmpegCommandRunning()) {
            ffmpeg.killRunningProcesses();
        }
    }

    /**
     * Runs one FFmpeg command asynchronously. onStart shows the progress dialog, onProgress
     * updates it, onSuccess sets fileConverted and points the preview at the output, and onFailure
     * disables Start. If a command is already running, this one is dropped with only a log line,
     * so fileConverted stays false for it.
     */
    final void execFFmpegBinary(final String[] command, Object type) {
        try {
            ffmpeg.execute(command, type, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s, Object type) {
                    Log.d(TAG, "FAILED with output : "+s);
                    // Failure leaves Start disabled until another conversion succeeds.
                    fileConverted = false;

                    Map<String, String> values = new HashMap<>();
                    values.put("analytics_event_attributes_file_conversion_failed_error", s);
                    values.put("analytics_event_attributes_file_conversion_file", videoUrl);
                    values.put("analytics_event_attributes_file_conversion_failed_command", preparedcommand);
                    Localytics.tagEvent("analytics_event_stream_conversion_failed", values);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLiveBanner.setText("ERROR PROCESSING FILE");
                            progresscontentripple.setVisibility(View.GONE);
                            btnvideopreview2.setVisibility(View.GONE);
                            btnvideopreview.setVisibility(View.GONE);
                            btnstartstreaming.setAlpha(0.5f);
                            btnstartstreaming.setEnabled(false);
                            // Cancelling the speed test as well keeps its result from re-enabling
                            // Start over the error banner.
                            cancelCheckSpeed();

                        }
                    });
                }

                @Override
                public void onSuccess(String s, Object type) {
                    Log.d(TAG, "SUCCESS : "+s);
                    // Set before the UI post so prepareStreaming sees the file as ready even
                    // before the preview is switched.
                    fileConverted = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if(phase1preparation){
                                phase1preparation = false;
                                videoUrl = videoUrl.replace(".mp4", ".flv");
                                convertFile(false);
                            }else {
                                // The preview uses the same blur rule the push thread uses later,
                                // so what is previewed is what will be sent.
                                if (chkBlur.isChecked() && allowedBlur)
                                    previewPlaybackpublisher.setVideoPath(finalblur.getAbsolutePath());
                                else
                                    previewPlaybackpublisher.setVideoPath(finalfile2.getAbsolutePath());

                                // true resubscribes HubListener to the hub once the button is
                                // enabled.
                                fileConversionOverUI(true);
                            }
                        }
                    });

                }

                @Override
                public void onProgress(String s) {
                    Log.d(TAG, s);
                    try {
                        // Parse the elapsed time from ffmpeg's progress line
                        if (s.contains("time=00:0")) {
                            // Takes 16 characters from "time=00:0", that is "time=" plus a clock
                            // such as "00:01:23.00", so only times under ten minutes match.
                            String t = s.substring(s.indexOf("time=00:0"), s.indexOf("time=00:0") + 16);
                            String time = t.split("=")[1];

                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS");
                            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                            // Prefixing the epoch date and parsing in UTC turns the clock into ms
                            // since midnight; "00:01:23.00" gives 83000.
                            Date date = simpleDateFormat.parse("1970-01-01 " + time);
                            final long ltime = date.getTime();
                            // Guards the division by zero when the duration is unknown; with 41500
                            // of 83000 ms the percentage is "50".
                            if(duration > 0){
                                long perc = 100*ltime/duration;
                                percent = String.valueOf(perc);
                            }


                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The dialog text is changed only while the activity is alive
                                    // and the dialog is showing.
                                    if(!isFinishing() && creatingProgress.isShowing())
                                    {
                                        if(phase1preparation)
                                            creatingProgress.setMessage("Processed Phase 1 \t "+percent+"% \n\n" + String.format("%.2f", (float)ltime / 1000) + " s of " + durationins+" s");
                                        else
                                            creatingProgress.setMessage("Processed \t "+percent+"% \n\n" + String.format("%.2f", (float)ltime / 1000) + " s of " + durationins+" s");
                                    }
                                }
                            });

                        }

                    } catch (java.text.ParseException ignored) {

                    }
                }

                @Override
                public void onStart() {
                    Log.d(TAG, "Started command : ffmpeg " + preparedcommand);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!isFinishing())
                            {
                                creatingProgress.setMessage("Starting...");
                                creatingProgress.show();}
                        }
                    });
                }

                @Override
                public void onFinish() {
                    Log.d(TAG, "Finished command : ffmpeg " + preparedcommand);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!isFinishing() && creatingProgress.isShowing())
                                creatingProgress.dismiss();
                        }
                    });
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.d(TAG, "ffmpeg already running");
        }
    }

    /**
     * Loads the FFmpeg binary asynchronously. An unsupported device or a load failure is reported
     * and ends in the dialog that closes the activity; any other exception is only logged.
     */
    private void loadFFMpegBinary() {
        try {


            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    Map<String, String> values = new HashMap<>();
                    values.put("analytics_event_attributes_file_conversion_failed_error", "ffmpeg_not_supported");
                    values.put("analytics_event_attributes_file_conversion_file", videoUrl);
                    values.put("analytics_event_attributes_file_conversion_failed_command", "loadFFMpegBinary():Publisher");
                    Localytics.tagEvent("analytics_event_stream_conversion_failed", values);
                    showUnsupportedExceptionDialog();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            Crashlytics.logException(e);
            Map<String, String> values = new HashMap<>();
            values.put("analytics_event_attributes_file_conversion_failed_error", "ffmpeg_not_supported");
            values.put("analytics_event_attributes_file_conversion_file", videoUrl);
            values.put("analytics_event_attributes_file_conversion_failed_command", "loadFFMpegBinary():Publisher");
            Localytics.tagEvent("analytics_event_stream_conversion_failed", values);
            showUnsupportedExceptionDialog();
        } catch (Exception e) {
            Crashlytics.logException(e);
            Map<String, String> values = new HashMap<>();
            values.put("analytics_event_attributes_file_conversion_failed_error", "ffmpeg_not_supported");
            values.put("analytics_event_attributes_file_conversion_file", videoUrl);
            values.put("analytics_event_attributes_file_conversion_failed_command", "loadFFMpegBinary():VideoEditorActivity");
            Localytics.tagEvent("analytics_event_stream_conversion_failed", values);
            Log.d(TAG, "EXception no controlada : "+e);
        }
    }

    /**
     * Last measured download speed in kbit/s, 0 after a failed test; MODERATE quality counts as
     * usable from 320 upwards.
     */
    private double buts = 0;

    /**
     * Set when a test is sent and cleared on success; nothing else reads it.
     */
    private boolean isInternetCheckStarted = false;
    /**
     * True once a test succeeded; convertFile and fileConversionOverUI show their banners only
     * then, and cancelCheckSpeed forces a retest while it is false.
     */
    private boolean isInternetCheckCompleted = false;
    /**
     * Started in onStart and stopped in onStop, so speed tests can run only while the activity is
     * visible.
     */
    private SpiceManager spiceManager = new SpiceManager(SampleSpiceService.class);
    /**
     * Consecutive failed tests: a failure at 0 or 1 retries and a failure at 2 gives up, three
     * attempts in all; success resets it.
     */
    int mTries = 0;

    /**
     * onResume follows onStart, so the manager is running before CheckSpeedIfRequired sends a
     * request.
     */
    @Override
    protected void onStart() {
        spiceManager.start(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        spiceManager.shouldStop();
        super.onStop();
    }

    protected SpiceManager getSpiceManager() {
        return spiceManager;
    }

    // Re-runs the bandwidth test when the last check is stale or the connection is not good enough
    private void CheckSpeedIfRequired() {
        // For example, a check graded EXCELLENT two minutes ago sends no new download and only
        // re-enables Start as READY | FAST. That happens only when the file is converted, no
        // stream has started or ended and the stop button is off; internetState is not updated on
        // this path.
        if (!((System.currentTimeMillis() - lastCheck > (3*60*1000))
                || mConnectionClassManager.getCurrentBandwidthQuality() == ConnectionQuality.UNKNOWN
                || mConnectionClassManager.getCurrentBandwidthQuality() == ConnectionQuality.POOR
                || (mConnectionClassManager.getCurrentBandwidthQuality() == ConnectionQuality.MODERATE && buts < 320))) {

            // Re-Check Moderate with Slow interent
            if (!fileConverted || isStreamingStarted || isStreamingOver || stopButton.isEnabled()) {
                // Nothing to enable while the file is not ready or a stream has been started
            } else if ((mConnectionClassManager.getCurrentBandwidthQuality() == ConnectionQuality.MODERATE && buts >= 320)
            || (mConnectionClassManager.getCurrentBandwidthQuality() == ConnectionQuality.GOOD)) {
                mLiveBanner.setText("READY | SLOW");
                lastStatus="READY | SLOW";
                btnstartstreaming.setAlpha(1.0f);
                btnstartstreaming.setEnabled(true);

            } else if (mConnectionClassManager.getCurrentBandwidthQuality() == ConnectionQuality.EXCELLENT) {
                mLiveBanner.setText("READY | FAST");
                lastStatus="READY | FAST";
                btnstartstreaming.setAlpha(1.0f);
                btnstartstreaming.setEnabled(true);
            }

        } else {

            // Any request still running is cancelled before the new one is sent.
            if(getSpiceManager().isStarted()){
                cancelCheckSpeed();
            }

            if (resetCheckTimer) {
                speedCheckStartTime = System.currentTimeMillis();
            }
            // The cached copy of the test image is deleted before each test.
            File cacheFile = new File(getCacheDir(), "TEST_DONOTDELETE.png");
            if(cacheFile.exists())
              cacheFile.delete();

            imageRequest = new BitmapRequest("http://streaming.example/images/TEST_DONOTDELETE.png", cacheFile);
            isInternetCheckStarted = true;
            isInternetCheckCompleted = false;


            progresscontentripple.setVisibility(View.VISIBLE);
            // Reset to 0 so fileConversionOverUI keeps Start disabled until this test grades the
            // link.
            internetState =0;
            // Marked at the start, so a test in flight counts as fresh; cancelCheckSpeed zeroes it
            // if the test does not complete.
            lastCheck = System.currentTimeMillis();
            getSpiceManager().execute(imageRequest, new ImageRequestListener());

            btnstartstreaming.setAlpha(0.5f);
            btnstartstreaming.setEnabled(false);


            // Runs each time a test starts: it creates mStream only the first time but
            // re-registers every listener, and the Start button has no handler until this first
            // runs.
            initRemainingItems();
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Immersive mode is switched off before super.onCreate.
        setUseImmersiveMode(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publisher);

        mycpb = (CircularProgressBar) findViewById(R.id.mycpb);
        dwProgressBar = (ProgressBar) findViewById(R.id.dwProgressBar);


        videoUrl = getIntent().getDataString();
        if (videoUrl == null || videoUrl.isEmpty()) {
            Toast.makeText(Publisher.this, "Invalid File selected", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Spaces become underscores and the current millis is appended, so the picture name is new
        // on each launch.
        fImagename = FilenameUtils.getBaseName(videoUrl).replaceAll(" ", "_") + "_" + System.currentTimeMillis() + ".png";

        // Shared progress dialog for the resampler and FFmpeg; CANCEL kills the running FFmpeg
        // process and closes the screen.
        creatingProgress = new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.saving))
                .setCancelable(false)
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        stopFFmpegBinary();
                        finish();
                    }
                }).create();

        //Register as injectable
        ObjectGraph.create(new FFMpegDependencyModule(this)).inject(this);
        // Loads the binary before convertFile at the end of onCreate runs its commands.
        loadFFMpegBinary();

        // Users with allow5m get 300000 ms, others 240000 ms; convertFile rejects any video longer
        // than this.
        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getBoolean("allow5m")) {
            upperTimeLimit = 300 * 1000;
        } else {
            upperTimeLimit = 240 * 1000;
        }

        mDeviceBandwidthSampler = DeviceBandwidthSampler.getInstance();
        mConnectionClassManager = ConnectionClassManager.getInstance();

        aspectholderpublisher = (AspectFrameLayoutFixedWidth) findViewById(R.id.aspectholderpublisher);
        // The preview frame takes the screen's width-to-height ratio.
        aspectholderpublisher.setAspectRatio(((double) screenWidth) / screenHeight);

        previewPlaybackpublisher = (VideoView) findViewById(R.id.previewPlaybackpublisher);
        previewImage = (ImageView) findViewById(R.id.previewImage);
        previewImageHolder = (RelativeLayout) findViewById(R.id.previewImageHolder);
        progresscontentripple = (RelativeLayout) findViewById(R.id.progresscontentripple);
        progresscontentripple.setVisibility(View.GONE);
        btnstartstreaming = (ImageButton) findViewById(R.id.btnstartstreaming);
        // Start stays disabled until the conversion and the speed test have both succeeded.
        btnstartstreaming.setAlpha(0.5f);
        btnstartstreaming.setEnabled(false);
        btnvideopreview = (ImageButton) findViewById(R.id.btnvideopreview);
        btnvideopreview.setVisibility(View.GONE);
        btnvideopreview2 = (ImageButton) findViewById(R.id.btnvideopreview2);
        btnvideopreview2.setVisibility(View.GONE);
        mLiveBanner = (TextView) findViewById(R.id.liveLabel);
        desquaredFrameLayout = (DesquaredFrameLayout) findViewById(R.id.desquaredframelayout);
        drawerHolder = (RelativeLayout) findViewById(R.id.drawerholder);
        publisheractivitycontainer = (DragLayout) findViewById(R.id.publisheractivitycontainer);


        slidehelper = (TextView) findViewById(R.id.slidehelper);
        settingsholder = (RelativeLayout) findViewById(R.id.settingsHolder);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        streamChatHolder = (LinearLayout) findViewById(R.id.streamChatHolder);
        tvBlurredIndicator = (TextView) findViewById(R.id.tvBlurredIndicator);

        blurbuttonhelper2 = (TextView) findViewById(R.id.blurbuttonhelper2);
        locationsharinghelper2 = (TextView) findViewById(R.id.locationsharinghelper2);
        locationbutton = (RelativeLayout) findViewById(R.id.locationbutton);
        blurbutton = (RelativeLayout) findViewById(R.id.blurbutton);
        addtitlebutton = (RelativeLayout) findViewById(R.id.addtitlebutton);
        startdelaybutton = (RelativeLayout) findViewById(R.id.startdelaybutton);
        startdelaybuttonhelper2 = (TextView) findViewById(R.id.startdelaybuttonhelper2);

        publicprivatebutton = (RelativeLayout) findViewById(R.id.publicprivatebutton);

        tvPublicPrivateHelper2 = (TextView) findViewById(R.id.tvPublicPrivatehelper2);
        ivPublicPrivate = (ImageView) findViewById(R.id.ivPublicPrivate);
        rsDelaySelectorHolder = (RelativeLayout) findViewById(R.id.rsDelaySelectorHolder);
        rsDelaySelector = (SegmentedGroup) findViewById(R.id.rsDelaySelector);
        rsDelaySelector.setTintColor(getResources().getColor(R.color.md_grey_400));
        // The delay selector starts disabled and hidden; only unchecking the infinity box enables
        // it, and the delay row only shows or hides it.
        rsDelaySelector.setEnabled(false);
        rsDelaySelectorHolder.setVisibility(View.INVISIBLE);

        shareButton = (ImageButton) findViewById(R.id.sharebutton);

        deleteStream = (ImageButton) findViewById(R.id.deleteStream);
        // The delete button appears only after a stream ends, fails or stops.
        deleteStream.setEnabled(false);
        deleteStream.setVisibility(View.GONE);


        closingtoolsholder = (RelativeLayout) findViewById(R.id.closingtoolsholder);
        closingtoolsholder.setVisibility(View.VISIBLE);
        closedtoolsholder = (RelativeLayout) findViewById(R.id.closedtoolsholder);
        closedtoolsholder.setVisibility(View.GONE);
        tvLiveCount = (TextView) findViewById(R.id.tvLiveCount);
        tvLikeCount = (TextView) findViewById(R.id.tvLikeCount);
        btnLike = (ImageView) findViewById(R.id.btnLike);
        streamDescription = (EditText) findViewById(R.id.streamDescription);
        myProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        stopButton = (ImageButton) findViewById(R.id.stopButton);
        // Enabled only by the Start click.
        stopButton.setEnabled(false);

        chkAddTitle = (CheckBox) findViewById(R.id.chkAddTitle);
        chkBlur = (CheckBox) findViewById(R.id.chkBlur);
        chkLocationSharing = (CheckBox) findViewById(R.id.chkLocationSharing);
        chkInfinityStreaming = (CheckBox) findViewById(R.id.chkInfinityStreaming);
        // Hidden until prepareStreaming's user fetch finds allowInfinity.
        chkInfinityStreaming.setVisibility(View.GONE);
        chkInfinityStreaming.setEnabled(false);
        allowedInfinityStreaming = false;
        chkSaveMoments = (CheckBox) findViewById(R.id.chkSaveMoments);

        chkTwitterShare = (ImageButton) findViewById(R.id.chkTwitterShare);
        chkFBShare = (ImageButton) findViewById(R.id.chkFBShare);
        chkWhatsAppShare = (ImageButton) findViewById(R.id.chkWhatsAppShare);

        // Player options: a 2000 ms frame timeout and mediacodec set to 1.
        AVOptions options = new AVOptions();
        // the unit of timeout is ms
        options.setInteger("get-av-frame-timeout", 2000);
        options.setInteger("mediacodec", 1);


        previewPlaybackpublisher.setAVOptions(options);

        lastStatus = "";
        // The preview is paused as soon as it is ready, so it plays only when the push thread
        // starts it; the reconnect delay is reset here too.
        previewPlaybackpublisher.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                Log.d(TAG, "onPrepared");
                previewPlaybackpublisher.pause();
                mReqDelayMills = 3000;
            }
        });

        // At the end of playback the still image fades back in over 1000 ms and btnvideopreview is
        // shown.
        previewPlaybackpublisher.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                Log.d(TAG, "onCompletion");
                mIsCompleted = true ;
                previewImageHolder.animate().alpha(1).setDuration(1000).start();
                btnvideopreview.setVisibility(View.VISIBLE);
            }
        });

        // Always returns true, marking every error handled. Only error -10000 with that extra
        // value after completion schedules a reconnect to videoUrl after mReqDelayMills, which
        // then grows by 200: 3000 ms, then 3200 ms.
        previewPlaybackpublisher.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                Log.d(TAG, "onError what=" + what + ", extra=" + extra);
                if (what == -10000) {
                    // 连接断开使用 videoView 重连
                    // -10000 connection error
                    if (mIsCompleted && extra == -541478725) {
                        Log.d(TAG, "mVideoView reconnect!!!");
                        mLiveBanner.setVisibility(View.VISIBLE);
                        previewPlaybackpublisher.removeCallbacks(mVideoReconnect);
                        mVideoReconnect = new Runnable() {
                            @Override
                            public void run() {
                                previewPlaybackpublisher.setVideoPath(videoUrl);
                            }
                        };
                        previewPlaybackpublisher.postDelayed(mVideoReconnect, mReqDelayMills);
                        mReqDelayMills += 200;
                    } else if (extra == -110) {
                        Log.d(TAG, "connection timeout");
                    } else if (extra == -111) {
                        Log.d(TAG, "connection refused");
                    }
                }
                return true;
            }
        });

        // Only logs buffering events; returning true marks them handled.
        previewPlaybackpublisher.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                Log.d(TAG, "onInfo what=" + what + ", extra=" + extra);
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    Log.i(TAG, "onInfo: (MEDIA_INFO_BUFFERING_START)");
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    Log.i(TAG, "onInfo: (MEDIA_INFO_BUFFERING_END)");


                }
                return true;
            }
        });

        emojiButton = (ImageView) findViewById(R.id.emoji_btn);
        streamChatHolder = (LinearLayout) findViewById(R.id.streamChatHolder);
        btnSendChat = (SendChatButton) findViewById(R.id.btnSendChat);
        etChat = (EmojiconEditText) findViewById(R.id.etChat);
        etChat.setTextColor(getResources().getColor(R.color.md_grey_200));
        etChat.setHintTextColor(getResources().getColor(R.color.md_grey_600));
        root = findViewById(R.id.container);
        // specify the root view of the layout containing your edittext supplied into the root relativelayout.

        final EmojiconsPopup popup = new EmojiconsPopup(root, this);

        popup.setSizeForSoftKeyboard();
        //If the emoji popup is dismissed, change emojiButton to smiley icon
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changeEmojiKeyboardIcon(emojiButton, R.drawable.smiley);
            }


        });

        //If the text keyboard closes, also dismiss the emoji popup
        popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {
            //On keyboard open
            public void onKeyboardOpen(int keyBoardHeight) {
                // While the keyboard is open the preview is pushed down by its height minus 26 px:
                // a 700 px keyboard gives a 674 px top margin.
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) aspectholderpublisher.getLayoutParams();
                lastkeyboardheight = keyBoardHeight ;
                p.topMargin = keyBoardHeight - 26;
                aspectholderpublisher.setLayoutParams(p);

            }

            //On keyboard close
            public void onKeyboardClose() {
                if (popup.isShowing())
                    popup.dismiss();

                // The margin is restored only when an open was recorded, and the recorded height
                // is then cleared.
                if (lastkeyboardheight > 0) {
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) aspectholderpublisher.getLayoutParams();
                    p.topMargin = 0;
                    aspectholderpublisher.setLayoutParams(p);
                    lastkeyboardheight = 0 ;
                }
            }
        });

        //Set listener for onemojiconclicked
        popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {
            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                if (etChat == null || emojicon == null) {
                    return;
                }

                // A selection is replaced by the emoji, e.g. characters 3 to 7; with no cursor
                // (start -1) it is appended.
                int start = etChat.getSelectionStart();
                int end = etChat.getSelectionEnd();
                if (start < 0) {
                    etChat.append(emojicon.getEmoji());
                } else {
                    etChat.getText().replace(Math.min(start, end),
                            Math.max(start, end), emojicon.getEmoji(),
                            0, emojicon.getEmoji().length());
                }
            }
        });

        //Set listener for ondelete
        popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {
            @Override
            public void onEmojiconBackspaceClicked(View v) {
                // A synthesised DEL key press makes the field delete one character as the keyboard
                // would.
                KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
                etChat.dispatchKeyEvent(event);
            }
        });

        // To toggle between text keyboard and emoji keyboard keyboard(Popup)
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //If popup is not showing => emoji keyboard is not visible, we need to show it
                if (!popup.isShowing()) {

                    //If keyboard is visible, simply show the emoji popup
                    if (popup.isKeyBoardOpen()) {
                        popup.showAtBottom();
                        changeEmojiKeyboardIcon(emojiButton, R.drawable.ic_action_keyboard);
                    }

                    //else, open the text keyboard first and immediately after that show the emoji popup
                    else {
                        etChat.setFocusableInTouchMode(true);
                        etChat.requestFocus();
                        popup.showAtBottomPending();
                        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(etChat, InputMethodManager.SHOW_IMPLICIT);
                        changeEmojiKeyboardIcon(emojiButton, R.drawable.ic_action_keyboard);
                    }
                }

                //If popup is showing, simply dismiss it to show the undelying text keyboard
                else {
                    popup.dismiss();
                }
            }
        });

        // The cache paths must exist before convertFile, which checks whether those outputs are
        // already there.
        prepareCacheFolders();
        convertFile(false);
    }

    /**
     * Each name takes its own System.currentTimeMillis(), so the outputs are new for this
     * activity. The exists() checks in convertFile can therefore only reuse files made earlier in
     * this same screen, e.g. when blur is turned off and on again.
     */
    private void prepareCacheFolders()
    {
        /////////FOLDER PREP

        cache = Util.getCacheFoldersPath(this);

        finalfile = new File(cache, FilenameUtils.getBaseName(videoUrl).replaceAll(" ", "_") + "_" + System.currentTimeMillis() + ".mp4");
        finalfile2 = new File(cache, FilenameUtils.getBaseName(videoUrl).replaceAll(" ", "_") + "_" + System.currentTimeMillis() + ".flv");
        finalblur = new File(cache, FilenameUtils.getBaseName(videoUrl).replaceAll(" ", "_") + "_" + System.currentTimeMillis() + "_blur.flv");
    }

    /**
     * An unfinished test forces a retest on the next check (lastCheck 0) and lets the next test
     * reset its start time; any request still held is cancelled either way.
     */
    private void cancelCheckSpeed() {
        if (!isInternetCheckCompleted) {
            lastCheck = 0;
            resetCheckTimer = true;
        }
        if (imageRequest != null) {
            getSpiceManager().cancel(imageRequest);
        }

    }

    /**
     * Only the privacy picker's result is handled. On RESULT_OK the boolean extra "EXAMPLE_RESULT"
     * decides: true makes the stream private with the users selected in DataResult, false makes it
     * public and clears them, and a cancelled picker also ends public. mStream is set, since the
     * button that starts the picker is wired only after initRemainingItems creates it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // privacy settings result
        if (requestCode == 2901) {
            if (resultCode == RESULT_OK) {
                boolean result = data.getExtras().getBoolean("EXAMPLE_RESULT");
                mStream.setIsPrivate(result);

                if (result) {
                    tvPublicPrivateHelper2.setText("PRIVATE");
                    ivPublicPrivate.setImageDrawable(getResources().getDrawable(R.drawable.security_icon_72));
                    mStream.setSharedUsers(DataResult.getInstance().getData());

                } else {
                    tvPublicPrivateHelper2.setText("PUBLIC");
                    ivPublicPrivate.setImageDrawable(getResources().getDrawable(R.drawable.earth));
                    DataResult.getInstance().Clear();
                    mStream.setSharedUsers(DataResult.getInstance().getData());

                }

            } else {
                mStream.setIsPrivate(false);
                tvPublicPrivateHelper2.setText("PUBLIC");
                ivPublicPrivate.setImageDrawable(getResources().getDrawable(R.drawable.earth));
                DataResult.getInstance().Clear();
                mStream.setSharedUsers(DataResult.getInstance().getData());
            }

        }


    }

  /**
   * Sends the typed chat: it is shown locally at once, sent to the hub, then saved as a
   * StreamComment. After the save the public comment count goes up and, once the stream is over,
   * the caster gets a push; streams made here have the current user as caster, so that push is
   * sent only when the current user differs from the caster.
   */
  @Override
  public void onSendClickListener(View v) {
    if (validateComment()) {
      // Counted when sent, before knowing whether the save succeeds.
      myTotalChatCount++;
      final String comment = etChat.getText().toString();
      final StreamChat som = new StreamChat();
      som.UserId = ParseUser.getCurrentUser().getObjectId();
      som.Username = username;
      som.Comment = comment;

      final StreamChatView scv = new StreamChatView(this);
      scv.setChat(som, false);
      streamChatHolder.addView(scv);

      // The local bubble fades out after 6 s and is removed from the holder when the fade ends.
      ObjectAnimator anim =
              ObjectAnimator.ofFloat(scv, "alpha", 1.0f, 0.0f);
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

      btnSendChat.setCurrentState(1);

      // The field is cleared before the hub and Parse calls; both use the comment copied above.
      etChat.setText("");
      try {
        if (HubConnectionFactory.getInstance().getBroadcastHub() != null) {
          // The call is not waited for; a failure is only logged, and the Parse save below still
          // runs.
          HubConnectionFactory.getInstance().getBroadcastHub()
              .invoke("SendChat", ParseUser.getCurrentUser().getObjectId(), username, mStream.getObjectId(), modvalue,
                     comment).onError(HubConnectionFactory.LOG_ERROR);
        }
      } catch (Exception ex){
        Crashlytics.logException(ex);
        if(ex != null && ex.getMessage() != null)
        {
          Crashlytics.getInstance().core.log(Log.DEBUG, TAG, ex.getMessage());
        }
      }

      final StreamComment lcm = new StreamComment();
      lcm.setUser(ParseUser.getCurrentUser());
      lcm.setComment(comment);
      lcm.setParent(mStream);

      // Anyone may read the comment, but only its author may change it.
      ParseACL acl = new ParseACL();
      acl.setPublicReadAccess(true);
      acl.setPublicWriteAccess(false);
      acl.setWriteAccess(ParseUser.getCurrentUser(), true);
      lcm.setACL(acl);

      lcm.saveInBackground(new SaveCallback() {
        @Override
        public void done(com.parse.ParseException e) {
          if (e == null) {
            // The comment count lives on the stream's streamPublicInformation object, which is
            // fetched if needed and then incremented.
            mStream.fetchIfNeededInBackground(new GetCallback<Stream>() {
              @Override
              public void done(final Stream parseObject, com.parse.ParseException e) {
                if (e == null) {
                  parseObject.getParseObject("streamPublicInformation").fetchIfNeededInBackground(new GetCallback<StreamPublicInformation>() {
                    @Override
                    public void done(final StreamPublicInformation parseObject, com.parse.ParseException e) {
                      if (e == null) {
                        parseObject.incrementCommentCount();
                        parseObject.saveInBackground();
                      }
                    }
                  });
                  if (ParseUser.getCurrentUser().getObjectId().equals(mStream.getCaster().getObjectId())) {

                  }
                  else{
                    if(isStreamingOver){
                      try {
                        ParseQuery<ParseInstallation> pushQuery = ParseInstallation
                            .getQuery();
                        pushQuery.whereEqualTo("user", parseObject.getCaster());

                        ParsePush push = new ParsePush();
                        push.setQuery(pushQuery);
                        // The comment push expires after 86400 seconds, one day.
                        push.setExpirationTimeInterval(86400);

                        JSONObject json = new JSONObject();
                        json.put("sendername", ParseUser.getCurrentUser().getString("name") + " commented");
                        json.put("content", "\"" + lcm.getComment() + "\"");
                        json.put("streamId", mStream.getObjectId());
                        json.put("notificationtype", "usercommented");

                        push.setData(json);

                        push.sendInBackground(new SendCallback() {
                          @Override
                          public void done(com.parse.ParseException e) {
                            if (e != null) {
                              Crashlytics.getInstance().core.log(Log.DEBUG, TAG, e.getMessage());
                              Crashlytics.logException(e);
                            }
                          }
                        });
                      } catch (JSONException jex) {
                        Crashlytics.logException(jex);
                      }
                      catch(Exception ex){
                        Crashlytics.logException(ex);
                      }
                    }
                  }
                }
              }
            });
          } else {
            Toast.makeText(Publisher.this,
                           "Could not post chat now",
                           Toast.LENGTH_SHORT)
                .show();
          }
        }
      });

      // Tagged as soon as the chat is sent, without waiting for the save.
      Map<String, String> values = new HashMap<>();
      values.put("analytics_event_attributes_my_id", ParseUser.getCurrentUser().getObjectId());
      values.put("analytics_event_attributes_stream_id", mStream.getObjectId());
      Localytics.tagEvent("analytics_event_commented", values);
    }
  }

  public static void hideSoftKeyboard(Activity activity, View view) {
    InputMethodManager inputMethodManager =
        (InputMethodManager) activity.getSystemService(
            Activity.INPUT_METHOD_SERVICE);
    inputMethodManager.hideSoftInputFromWindow(
        view.getApplicationWindowToken(), 0);
  }

  /**
   * Empty text or more than 140 characters shakes the send button and rejects the chat; 141
   * characters fails, 140 passes.
   */
  private boolean validateComment() {

    if (TextUtils.isEmpty(etChat.getText()) ||
        etChat.getText().length() > 140) {

      btnSendChat.startAnimation(AnimationUtils.loadAnimation(
          this, R.anim.shake_error));

      return false;
    } else {
      return true;
    }

  }

  /**
   * Called only when the stream goes live, so chats cannot be sent earlier.
   */
  final void setupSendChatButton() {
    btnSendChat.setOnSendClickListener(this);
  }

  private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId) {
    iconToBeChanged.setImageResource(drawableResourceId);
  }

  /**
   * Readies the stream after a successful speed test; state 1 shows READY | SLOW and any other
   * value READY | FAST. The user's infinity and blur flags are fetched alongside. A new or changed
   * mStream is saved first, and the save's callback then sets the S3 file key, which needs the
   * objectId; the Start click builds its URLs from that key.
   */
  private void prepareStreaming(final int state) {

    ParseUser.getCurrentUser()
        .fetchInBackground(new GetCallback<ParseUser>() {
          @Override
          public void done(final ParseUser parseObject, com.parse.ParseException e) {
            if (e == null) {
              // Only users with allowInfinity see and can tick the infinity box.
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
              // If the fetch fails, infinity is off and blur stays allowed.
              Crashlytics.logException(e);
              allowedInfinityStreaming = false;
              chkInfinityStreaming.setEnabled(false);
              chkInfinityStreaming.setVisibility(View.GONE);
              allowedBlur = true;
            }
          }
        });
    // A stream with no unsaved changes only needs its banner and Start button updated, and the hub
    // is not resubscribed on this path.
    if (!mStream.isDirty()) {
      if (fileConverted) {

        progresscontentripple.setVisibility(View.GONE);
        if (state == 1) {
          mLiveBanner.setText("READY | SLOW");
          lastStatus = "READY | SLOW";
        } else {
          mLiveBanner.setText("READY | FAST");
          lastStatus = "READY | FAST";
        }

        btnstartstreaming.setAlpha(1);
        btnstartstreaming.setEnabled(true);
      } else {
        mLiveBanner.setText("PREPARING FILE");
        lastStatus = "PREPARING FILE";
      }
    } else { // Unsaved changes: save the stream in the cloud first
      mStream.saveInBackground(new SaveCallback() {
        @Override
        public void done(final com.parse.ParseException e) {
          if (e != null) {
            // A failed save ends the broadcast before it starts: state ERROR, delete offered,
            // Start off.
            Crashlytics.log(1, "StartStreaming", "Error: Starting broadcast " + mStream.getObjectId() + " now: " + ((e) != null && e.getMessage() != null ? e.getMessage() : ""));
            isStreamingOver = true;
            mStream.setStreamState("ERROR");
            mStream.saveInBackground();
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                if (fileConverted) {
                  progresscontentripple.setVisibility(View.GONE);
                }
                // For error codes 141 and 142 the server's own message is shown.
                if (e.getCode() == 142 || e.getCode() == 141) {
                  Toast.makeText(Publisher.this, e.getMessage(), Toast.LENGTH_LONG)
                      .show();
                } else {
                  Toast.makeText(Publisher.this,
                                 "Error in broadcast. Ending now!!",
                                 Toast.LENGTH_LONG)
                      .show();
                }
                stopButton.setEnabled(false);
                deleteStream.setEnabled(true);
                deleteStream.setVisibility(View.VISIBLE);
                mLiveBanner.setText("ERROR");
                lastStatus = "ERROR";
                btnstartstreaming.setAlpha(0.5f);
                btnstartstreaming.setEnabled(false);
              }
            });
          } else {
            if (fileConverted) {
              progresscontentripple.setVisibility(View.GONE);
              if (state == 1) {
                mLiveBanner.setText("READY | SLOW");
                lastStatus = "READY | SLOW";
              } else {
                mLiveBanner.setText("READY | FAST");
                lastStatus = "READY | FAST";
              }
              btnstartstreaming.setAlpha(1);
              btnstartstreaming.setEnabled(true);
              // The realtime connection is checked before subscribing, so the hub exists where
              // possible.
              Util.CheckSignalRConnection();
              if (HubConnectionFactory.getInstance().getBroadcastHub() != null) {
                HubConnectionFactory.getInstance().getBroadcastHub().subscribe(hl);
              }
            } else {
              mLiveBanner.setText("PREPARING FILE");
              lastStatus = "PREPARING FILE";
            }
            Util.addLocationToStream(Publisher.this, mStream);
            // The key joins the new objectId with the recorded-file key from the user id and the
            // video's base name; the thumbnail, upload and RTMP URLs all derive from it.
            mStream.setS3FileKey(mStream.getObjectId() + "_" + Util.getKeyForRecordedFile(ParseUser.getCurrentUser().getObjectId(),
                                                                                          FilenameUtils.getBaseName(videoUrl.replaceAll(" ", "_"))));
          }
        }
      });
    }
  }

  /**
   * Marks the stream STREAMING and, once that saves, announces it to the hub. A worker thread then
   * connects the RTMP client, waits for it to connect, starts the preview, and pushes the chosen
   * FLV file message by message at the pace of its timestamps. When the file runs out it presses
   * Stop unless the stream is already over; if the save fails the screen closes.
   */
  final void startStreaming() {
    // Taken before the save, so the stop button's 30-second guard counts from here.
    startStreamingTime = SystemClock.uptimeMillis();
    client = new PublishClient();
    client.setHost(host);
    client.setPort(port);
    client.setApp(app);
    runOnUiThread(new Runnable() {
      public void run() {
        btnvideopreview2.setVisibility(View.GONE);
        mLiveBanner.setText("PREPARING");
        lastStatus = "PREPARING";
      }
    });

    mStream.setStreamState("STREAMING");
    // The thumbnail URL uses the S3 file key set by prepareStreaming.
    mStream.setThumbnailUrl("http://cdn.broadcaster.example/images/" + (mStream.getS3FileKey()) + ".png");
    mStream.saveInBackground(new SaveCallback() {

      @Override
      public void done(com.parse.ParseException e) {
        if (e == null) {
          isStreamingStarted = true;
          StreamStartedRunnable ssr = new StreamStartedRunnable();
          // Run directly on the save callback's thread, not posted.
          ssr.run();

          Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
              client.start(mStream.getS3FileKey(), "live", null);
              try {
                // wait until the client reports state 4 (connected); it falls back to 0 if
                // connecting or publishing fails, which ends the broadcast as an error
                for (; ; ) {
                  // The client is polled every 500 ms with no time limit; the wait ends only at
                  // state 0, which ends the broadcast as an internal failure, or at state 4.
                  if (client.getState() == 0) {
                    if (!isStreamingOver) {
                      runOnUiThread(new Runnable() {
                        public void run() {
                          stopStreaming(true);
                        }
                      });
                    }
                    return;
                  } else if (client.getState() != 4) {
                    Thread.sleep(500);
                  } else {
                    break;
                  }
                }
              } catch (InterruptedException iex) {
                Crashlytics.logException(iex);
                Log.e("PUBLISHER", "Interrupted Exception", iex);
              }

              FileProvider fileprovider;
              // The blur choice is read again here, matching the preview chosen after conversion.
              if (chkBlur.isChecked() && allowedBlur) {
                fileprovider = new FileProvider(new File(finalblur.getAbsolutePath()));
              } else {
                fileprovider = new FileProvider(new File(finalfile2.getAbsolutePath()));
              }
              Log.i("PUBLISHER", new Date().toString());

              // The preview starts alongside the push, so the caster watches roughly what is being
              // sent.
              previewPlaybackpublisher.start();
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  //hide preview image here
                  previewImageHolder.animate()
                      .alpha(0f)
                      .setDuration(1000)
                      .start();
                  mLiveBanner.setText("LIVE");
                  lastStatus = "LIVE";
                  // The countdown base is set when LIVE shows, not at the Start tap or the
                  // connection.
                  startTime = SystemClock.uptimeMillis();
                  // The first tick comes after 500 ms.
                  customHandler.postDelayed(updateTimerThread, 500);
                  ObjectAnimator hidesliderhelperanim1 = ObjectAnimator.ofFloat(progresscontentripple, "alpha", 1.0f, 0.0f);
                  hidesliderhelperanim1.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                      super.onAnimationEnd(animation);
                      progresscontentripple.setVisibility(View.GONE);
                      desquaredFrameLayout.setVisibility(View.VISIBLE);
                      // Chat is wired only after the busy overlay has faded out.
                      setupSendChatButton();
                    }
                  });
                  hidesliderhelperanim1.setDuration(500);
                  AnimatorSet set1 = new AnimatorSet();
                  set1.play(hidesliderhelperanim1);
                  set1.start();

                  slidehelper.setAlpha(0f);
                  slidehelper.setVisibility(View.VISIBLE);
                  slidehelper.animate()
                      .alpha(1f)
                      .start();
                  ObjectAnimator hidesliderhelperanim = ObjectAnimator.ofFloat(slidehelper, "alpha", 1.0f, 0.0f);
                  hidesliderhelperanim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                      super.onAnimationEnd(animation);
                      slidehelper.setVisibility(View.GONE);
                    }
                  });
                  hidesliderhelperanim.setDuration(1500);
                  AnimatorSet set = new AnimatorSet();
                  // The slide hint fades in, then fades out over 1500 ms after a 4000 ms delay.
                  set.play(hidesliderhelperanim)
                      .after(4000);
                  set.start();
                }
              });
              streamerror = false;
              // Ends on a null message (end of file or a read error, which also sets streamerror)
              // or once the broadcast is stopped.
              for (; ; ) {
                try {

                  msg = fileprovider.pullMessage(null);
                } catch (IOException ioex) {
                  Crashlytics.logException(ioex);
                  streamerror = true;
                  msg = null;
                  Log.e("PUBLISHER", "IOException exception", ioex);
                }

                if (msg == null || isStreamingOver) {
                  break;
                }

                timestamp = ((RTMPMessage) msg).getBody()
                    .getTimestamp();

                // Pacing: the thread sleeps the gap since the last timestamp. With lastTS 1000 and
                // a message at 1040 it sleeps 40 ms; messages with an equal or smaller timestamp
                // go at once and leave lastTS unchanged.
                if ((timestamp - lastTS) > 0) {
                  try {
                    Thread.sleep(timestamp - lastTS);
                  } catch (InterruptedException iex) {
                    Crashlytics.logException(iex);
                    Log.e("PUBLISHER", "Interrupted exception", iex);
                  } catch (IllegalArgumentException iaex) {
                    Crashlytics.logException(iaex);
                    Log.e("PUBLISHER", "IllegalArgument exception", iaex);
                  }
                  lastTS = timestamp;
                }

                // A failed push is logged and the loop moves on to the next message.
                try {
                  client.pushMessage(msg);
                } catch (IOException ioex) {
                  Crashlytics.logException(ioex);
                  Log.e("PUBLISHER", "IOException exception", ioex);
                }
              }

              Log.i("PUBLISHER", "done!");
              // Set before the posted click, so the stop button's 30-second guard lets this
              // automatic stop through.
              pushFinished = true;
              runOnUiThread(new Runnable() {
                public void run() {
                  // A stop that already happened is not repeated.
                  if (!isStreamingOver)
                    stopButton.performClick();
                }
              });
            }
          });

          thread.start();
        } else {
          // If the STREAMING state cannot be saved, the screen closes with a slide-out and a retry
          // toast.
          finish();
          overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
          Toast.makeText(Publisher.this, "Please try again!!", Toast.LENGTH_LONG)
              .show();
          Crashlytics.logException(e);
        }
      }
    });
  }

	
	
	/**
	 * Ends a broadcast. The one call in this class passes true, from the push thread when the
	 * client drops to state 0. It announces the end to the hub, stops the client, pauses the
	 * preview, picks the final state (ERROR, DIDNOTSTREAM for a delayed start that never fired, or
	 * RECORDED), saves it and switches the screen to its ended layout.
	 */
	final void stopStreaming(boolean InternalFailure)
	{
		
		StreamEndedRunnable ssr = new StreamEndedRunnable();
		// Like the start notice, it runs directly on the caller's thread.
		ssr.run();
		
		Log.i("PUBLISHER", new Date().toString());
		// A client already at state 0 is not stopped again.
		if (client != null && client.getState() != 0)
			client.stop();

		isStreamingStarted = false;
		isStreamingOver =true;
		// Stop the PlayBack View
		previewPlaybackpublisher.pause();
	
		
		if (InternalFailure) {
			mStream.setStreamState("ERROR");
			try {
				ParseObject streampublic =  mStream.getParseObject("streamPublicInformation");
				// Error analytics wait for a fresh fetch of the public counters;
				// StreamErrorCallback falls back to the local copy.
				streampublic.fetchInBackground(new StreamErrorCallback(this));
				
				
			} catch (Exception pe) {
				Crashlytics.logException(pe);
			}
			
		} else if (mStream.getStreamState().equals("DELAYEDSTREAMING")) {
			// The stream stayed DELAYEDSTREAMING, so the delayed start never fired; the record
			// becomes DIDNOTSTREAM, which closePublisherActivity deletes, and is tagged as
			// cancelled.
			mStream.setStreamState("DIDNOTSTREAM");



		    Map<String, String> values = new HashMap<String, String>();
		    values.put("analytics_event_attributes_stream_duration", String.valueOf(timeInMilliseconds));
		    values.put("analytics_event_attributes_stream_id", mStream.getObjectId());
		    values.put("analytics_event_attributes_stream_isblurred", String.valueOf(mStream.getIsBlurred()));
		    values.put("analytics_event_attributes_stream_isinfinity",String.valueOf(chkInfinityStreaming.isChecked() && allowedInfinityStreaming));
		    values.put("analytics_event_attributes_stream_isprivate",String.valueOf(mStream.getIsPrivate()));
		    if (mStream.getIsPrivate()) {
		        values.put("analytics_event_attributes_stream_private_count",String.valueOf(DataResult.getInstance().getData().size()));

		    }else {
		    	 values.put("analytics_event_attributes_stream_private_count","0");
		    }
		    values.put("analytics_event_attributes_stream_islive","false");
		    Localytics.tagEvent("analytics_event_stream_cancelled", values);


		} else {
			// A normal end becomes RECORDED, and its analytics use the freshly fetched viewer,
			// chat and like counts.
			mStream.setStreamState("RECORDED");

			  try {
				  ParseObject streampublic=mStream.getParseObject("streamPublicInformation");
					streampublic.fetchInBackground(new GetCallback<ParseObject>() {
						public void done(ParseObject s, com.parse.ParseException pe) {
						
							
						    Map<String, String> values = new HashMap<String, String>();
						    
							if(pe==null && s!=null)
							{
							    values.put("analytics_event_attributes_stream_viewers",String.valueOf(s.getInt("viewCount")));
							    values.put("analytics_event_attributes_stream_chats", String.valueOf(s.getInt("commentCount")));
							    values.put("analytics_event_attributes_stream_likes", String.valueOf(s.getInt("likeCount")));
							    values.put("analytics_event_attributes_stream_duration", String.valueOf(timeInMilliseconds));
							    values.put("analytics_event_attributes_stream_id", mStream.getObjectId());
							    values.put("analytics_event_attributes_stream_isblurred", String.valueOf(mStream.getIsBlurred()));
							    values.put("analytics_event_attributes_stream_isinfinity",String.valueOf(chkInfinityStreaming.isChecked() && allowedInfinityStreaming));
							    values.put("analytics_event_attributes_stream_isprivate",String.valueOf(mStream.getIsPrivate()));
							    if (mStream.getIsPrivate()) {
							        values.put("analytics_event_attributes_stream_private_count",String.valueOf(DataResult.getInstance().getData().size()));

							    }else {
							    	 values.put("analytics_event_attributes_stream_private_count","0");
							    }
							    values.put("analytics_event_attributes_stream_islive","false");
							    Localytics.tagEvent("analytics_event_stream_done", values);
							    Localytics.incrementProfileAttribute("analytics_profile_attributes_recordedstreamed", 1, Localytics.ProfileScope.APPLICATION);
							    Localytics.incrementProfileAttribute("analytics_profile_attributes_likes_received", s.getInt("likeCount"), Localytics.ProfileScope.APPLICATION);
							    
							    
							    
							}
							else
							{
								// Fall back to the locally held public information
							    values.put("analytics_event_attributes_stream_viewers",String.valueOf(mStream.getParseObject("streamPublicInformation").getInt("viewCount")));
							    values.put("analytics_event_attributes_stream_chats", String.valueOf(mStream.getParseObject("streamPublicInformation").getInt("commentCount")));
							    values.put("analytics_event_attributes_stream_likes", String.valueOf(mStream.getParseObject("streamPublicInformation").getInt("likeCount")));
							    values.put("analytics_event_attributes_stream_duration", String.valueOf(timeInMilliseconds));
							    values.put("analytics_event_attributes_stream_id", mStream.getObjectId());
							    values.put("analytics_event_attributes_stream_isblurred", String.valueOf(mStream.getIsBlurred()));
							    values.put("analytics_event_attributes_stream_isinfinity",String.valueOf(chkInfinityStreaming.isChecked() && allowedInfinityStreaming));
							    values.put("analytics_event_attributes_stream_isprivate",String.valueOf(mStream.getIsPrivate()));
							    if (mStream.getIsPrivate()) {
							        values.put("analytics_event_attributes_stream_private_count",String.valueOf(DataResult.getInstance().getData().size()));

							    }else {
							    	 values.put("analytics_event_attributes_stream_private_count","0");
							    }
							    values.put("analytics_event_attributes_stream_islive","false");
							    Localytics.tagEvent("analytics_event_stream_done", values);
							    Localytics.incrementProfileAttribute("analytics_profile_attributes_recordedstreamed", 1, Localytics.ProfileScope.APPLICATION);
							    Localytics.incrementProfileAttribute("analytics_profile_attributes_likes_received", mStream.getParseObject("streamPublicInformation").getInt("likeCount"), Localytics.ProfileScope.APPLICATION);
							    
							}
							
							
						
						}
					
					
					});
					
					
				} catch (Exception pe) {
					Crashlytics.logException(pe);
				}
			 
			 

		}
		// Saved at once; the analytics callbacks above run later against the fetched data.
		mStream.saveInBackground();

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
			
							
					
					btnvideopreview2.setVisibility(View.VISIBLE);
					previewImageHolder
							.animate()
							.setDuration(1000)
							.alpha(1.0f).start();
					
					
					if (InternalFailure){
						mLiveBanner.setText("ERROR");
						lastStatus = "ERROR";
					}
					else {
						mLiveBanner.setText("OVER");
						lastStatus = "OVER";
					}
					closingtoolsholder.setVisibility(View.GONE);
					closedtoolsholder.setVisibility(View.VISIBLE);

					stopButton.setEnabled(false);
					deleteStream.setEnabled(true);
                    deleteStream.setVisibility(View.VISIBLE);
					
					// The ending snackbar follows the state chosen above.
					if (mStream.getStreamState().equals("ERROR")) {
						Snackbar.make(publisheractivitycontainer, "Error, ending stream", Snackbar.LENGTH_LONG).show();
						}
					if (mStream.getStreamState().equals("RECORDED") || mStream.getStreamState().equals("INFINITYSTREAMOVER") ) {
						Snackbar.make(publisheractivitycontainer, "Your replays are getting ready & will be available shortly", Snackbar.LENGTH_LONG).show();
					}

			}
		});
		// Set last, after the UI update was posted.
		streamerror = true;
		
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers for resampler progress; events sent while paused are not received.
		DormeroApplication.bus.register(this);
		
	
		Localytics.tagScreen(Publisher.class.getSimpleName());
				

		// The screen stays on while this activity is in front, covering a conversion or a live
		// push.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Once a stream has started no new check runs, as a check may enable Start again.
		if (!isStreamingStarted && !isStreamingOver && !stopButton.isEnabled())
			CheckSpeedIfRequired();

	}

	/**
	 * A test cut short by pausing is cancelled and redone on resume; the chats counted since the
	 * last pause go to the profile attribute.
	 */
	@Override
	public void onPause() {
		super.onPause();
		DormeroApplication.bus.unregister(this);
		
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		cancelCheckSpeed();
		Localytics.incrementProfileAttribute("analytics_profile_attributes_stream_chats_sent", myTotalChatCount, Localytics.ProfileScope.APPLICATION);
		myTotalChatCount = 0;



		

	}

	


	/**
	 * Clears the shared user selection and deletes both cache folders, taking the converted files
	 * and publisher.log with them, then kills FFmpeg.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		DataResult.getInstance().Clear();
		File fX = Util.getCacheFoldersPath(this);
		if (fX != null && fX.exists()) {
			Util.DeleteRecursive(fX);
		}
		
		fX = Util.getCacheFoldersPath2(this);
		if (fX != null && fX.exists()) {
			Util.DeleteRecursive(fX);
		}
	
		stopFFmpegBinary();
		
		
	
	}

	/**
	 * Shows the test banner, creates mStream the first time, and (re)wires every control: Start,
	 * previews, panel toggles, privacy, delete, stop, the option boxes, the share buttons, the
	 * delay selector and chat.
	 */
	private void initRemainingItems(){
		mLiveBanner.setText("CHECKING INTERNET");
		lastStatus="CHECKING INTERNET";


		if(mStream==null){
			mStream = new Stream();

			// If users are already selected in DataResult, the stream starts private with them;
			// otherwise it starts public.
			if(DataResult.getInstance().getData().size()>0){
				//default is private as there are some users already selected
				tvPublicPrivateHelper2.setText("PRIVATE");
				ivPublicPrivate.setImageDrawable(getResources().getDrawable(R.drawable.security_icon_72));
				mStream.setIsPrivate(true);
				mStream.setSharedUsers(DataResult.getInstance().getData());
			}else{
				tvPublicPrivateHelper2.setText("PUBLIC");
				ivPublicPrivate.setImageDrawable(getResources().getDrawable(R.drawable.earth));
				mStream.setIsPrivate(false);
				mStream.setSharedUsers(DataResult.getInstance().getData());
			}

			mStream.setCaster(ParseUser.getCurrentUser());
			mStream.setIsDeleted(false);
			mStream.setIsVideoShortened(false);

			mStream.setS3Bucket("example-bucket");
			mStream.setS3Region("ap-southeast-1");
			mStream.setThumbnailUrl("https://cdn.example/images/placeholder.png");
			mStream.setDescription(getString(R.string.your_broadcast_title));
			// Anyone may read the stream; only the caster and one fixed extra user may write it.
			ParseACL acl = new ParseACL();
			acl.setPublicWriteAccess(false);
			acl.setPublicReadAccess(true);
			acl.setWriteAccess(ParseUser.getCurrentUser(), true);
			acl.setWriteAccess(ParseUser.createWithoutData(ParseUser.class,"ADMIN_USER_OBJECT_ID"), true);
			mStream.setACL(acl);
			mStream.put("isDeleted", false);
			mStream.setShowLocation(true);
			// INITIALIZING lets closePublisherActivity delete a stream that never started.
			mStream.setStreamState("INITIALIZING");
		}

		// Start: collapses open panels, hides the keyboard and drawer, copies the title, location
		// and delay choices into mStream and builds its URLs from the S3 file key. It then saves;
		// a failure ends in ERROR, and success notifies users and starts now or after the delay.
		btnstartstreaming.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				progresscontentripple.setVisibility(View.VISIBLE);
				mLiveBanner.setText("PREPARING");
				lastStatus="PREPARING";
				// Start is disabled and Stop enabled before the save, so a second tap cannot start
				// twice.
				view.setEnabled(false);
				stopButton.setEnabled(true);
				btnvideopreview.setVisibility(View.GONE);
				// Clicking the title row toggles chkAddTitle off, which fades the open settings
				// panel away.
				if(settingsholder.getVisibility()==View.VISIBLE){
					addtitlebutton.performClick();
				}
				if(rsDelaySelectorHolder.getVisibility()==View.VISIBLE){
					startdelaybutton.performClick();
				}
				hideKeyboard();
				Animation slide_down = AnimationUtils.loadAnimation(getApplicationContext(),
						R.anim.slidedown);
				slide_down.setDuration(500);
				drawerHolder.startAnimation(slide_down);
				drawerHolder.setVisibility(View.GONE);



				// An empty title falls back to the default broadcast title.
				if(streamDescription.getText().length()>0){
					mStream.setDescription(streamDescription.getText().toString());
				}else{
					mStream.setDescription(getString(R.string.your_broadcast_title));
				}

				mStream.setShowLocation(chkLocationSharing.isChecked());

				if(recorddelayinMS > 0){
					mStream.setStreamState("DELAYEDSTREAMING");
					// -1 marks a pending start; notifyUsers later replaces it with now plus the
					// delay.
					mStream.setStartTime(-1L);
				}

				mStream.setUploadUrl("http://streaming.example/mp4/"+mStream.getS3FileKey());
				mStream.setOriginalUrl("http://streaming.example/mp4/"+mStream.getS3FileKey());

				String outputpath="";
				// The RTMP app segment depends on whether infinity is on and allowed; the blur
				// flags are set the same way in both cases.
				if(allowedInfinityStreaming && chkInfinityStreaming.isChecked()){
					if(chkBlur.isChecked() && allowedBlur){
						mStream.setIsBlurred(true);
						mStream.setIsVideoShortened(true);
					}
					else{
						mStream.setIsBlurred(false);
					}

					outputpath = "rtmp://streaming.example:1935/"+"recorded_infinity_live_v1/"+mStream.getS3FileKey();

				}else{

					if(chkBlur.isChecked() && allowedBlur){
						mStream.setIsBlurred(true);
						mStream.setIsVideoShortened(true);
					}
					else{
						mStream.setIsBlurred(false);
					}

					outputpath = "rtmp://streaming.example:1935/"+"recorded_live_v1/"+mStream.getS3FileKey();

				}


				mStream.setStreamUrl(outputpath);

				mStream.saveInBackground(new SaveCallback() {

					@Override
					public void done(com.parse.ParseException e) {
						if(e!=null){
							Crashlytics.log(1, "StartStreaming", "Error: Ending broadcast "+mStream.getObjectId() + " now: "+ (e!=null&&e.getMessage()!=null?e.getMessage():""));
							isStreamingOver=true;
							mStream.setStreamState("ERROR");
							mStream.saveInBackground();
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(Publisher.this, "Error in broadcast. Ending now", Toast.LENGTH_LONG).show();
									stopButton.setEnabled(false);
									deleteStream.setEnabled(true);
									deleteStream.setVisibility(View.VISIBLE);
									mLiveBanner.setText("ERROR");
									lastStatus="ERROR";
								}
							});
						}
						else{

							// Users are notified before the stream starts, with the delay and
							// whether the session is blurred.
							notifyUsers(recorddelayinMS, chkBlur.isChecked()&&allowedBlur, false, false);
							if(recorddelayinMS > 0){
								// With a 15000 ms delay the countdown starts now and
								// startStreaming runs 15 s later through delayStartHandler.
								delayStartTime = SystemClock.uptimeMillis()+recorddelayinMS;
								delaycustomHandler.postDelayed(updateDelayTimerThread, 0);
								delayStartHandler.postDelayed(new Runnable() {

									@Override
									public void run() {
										startStreaming();
									}
								}, recorddelayinMS);
							}else{
								// An immediate start first clears any pending delayed start.
								delaycustomHandler.removeCallbacksAndMessages(null);
								delayStartHandler.removeCallbacksAndMessages(null);
								Publisher.this.startStreaming();
							}

						}
					}
				});
			}
		});



		// Returns to capture: open panels are collapsed, then this screen closes.
		btnvideopreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				startActivity(new Intent(Publisher.this,VideoCapture.class));
				if(addtitlebutton.getVisibility()==View.VISIBLE){

					addtitlebutton.performClick();

				}

				if(blurbutton.getVisibility()==View.VISIBLE){

					blurbutton.performClick();

				}




				finish();
			}
		});

		// Opens the preview screen on the FLV chosen by the same blur rule used for pushing.
		btnvideopreview2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				Intent in1=new Intent(Publisher.this, VideoPreview.class);
				in1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				if(chkBlur.isChecked() && allowedBlur){
					Crashlytics.log("Publisher blurred, Path:"+ finalblur.getAbsolutePath());
					in1.setData(Uri.parse(finalblur.getAbsolutePath()));
				}
			else{
					Crashlytics.log("Publisher npt blurred, Path:"+ finalfile2.getAbsolutePath());
					in1.setData(Uri.parse(finalfile2.getAbsolutePath()));

				}					startActivity(in1);



			}
		});


		//$$$################Interaction Listeners ################$$$......start

		locationbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The whole row relays its tap to the checkbox so the box's listener does the
				// work.
				chkLocationSharing.performClick();
			}
		});

		blurbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				chkBlur.performClick();

			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The share button and the title row both toggle chkAddTitle.
				chkAddTitle.performClick();
			}
		});

		addtitlebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				chkAddTitle.performClick();
			}
		});

		startdelaybutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// the delay selector is not available on infinity broadcasts
				if(!chkInfinityStreaming.isChecked()){
					// Shows or hides the selector with a 600 ms fade; on showing, the alpha starts
					// at 0 before it becomes visible.
					if (rsDelaySelectorHolder.getVisibility()==View.VISIBLE) {
						ObjectAnimator anim = ObjectAnimator.ofFloat(rsDelaySelectorHolder, "alpha", 1f, 0f);
						anim.setDuration(600);
						anim.addListener(new AnimatorListenerAdapter() {

							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
								rsDelaySelectorHolder.setVisibility(View.GONE);
							}
						});
						anim.start();
					}else{
						ObjectAnimator anim = ObjectAnimator.ofFloat(rsDelaySelectorHolder, "alpha", 0f, 1f);
						anim.setDuration(600);
						anim.addListener(new AnimatorListenerAdapter() {

							@Override
							public void onAnimationStart(Animator animation) {
								super.onAnimationStart(animation);
								rsDelaySelectorHolder.setAlpha(0);
								rsDelaySelectorHolder.setVisibility(View.VISIBLE);
							}
						});
						anim.start();
					}
				}
			}
		});

		publicprivatebutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The label text holds the current mode: PRIVATE switches to public at once,
				// anything else opens the group picker for a 2901 result.
				if(tvPublicPrivateHelper2.getText().equals("PRIVATE")){
					tvPublicPrivateHelper2.setText("PUBLIC");
					ivPublicPrivate.setImageDrawable(getResources().getDrawable(R.drawable.earth));
					mStream.setIsPrivate(false);
				}
				else{
					Intent broadcastIntent = new Intent(Publisher.this, GroupsActivity.class);
					broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(broadcastIntent, 2901);
				}
			}
		});

		// Like bounce: X and Y scale from 0.3 to 1 over 500 ms with overshoot, played together by
		// animatorSet.
		ObjectAnimator bounceAnimX = ObjectAnimator.ofFloat(btnLike, "scaleX", 0.3f, 1f);
		bounceAnimX.setDuration(500);
		bounceAnimX.setInterpolator(OVERSHOOT_INTERPOLATOR);
		bounceAnimX.setRepeatCount(0);
		// Bounce animation:
		ObjectAnimator bounceAnimY = ObjectAnimator.ofFloat(btnLike, "scaleY", 0.3f, 1f);
		bounceAnimY.setDuration(500);
		bounceAnimY.setInterpolator(OVERSHOOT_INTERPOLATOR);
		bounceAnimY.setRepeatCount(0);
		bounceAnimY.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
			}
		});
		animatorSet.play(bounceAnimX).with(bounceAnimY);

		// Focus goes to the title field once the controls are wired.
		streamDescription.requestFocus();

		deleteStream.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Deleting asks for confirmation through the context menu and marks the stream
				// deleted rather than removing it.
				FeedDeleteContextMenuManager.getInstance().toggleContextMenuFromView(deleteStream,0,
						new FeedDeleteContextMenu.OnFeedContextMenuItemClickListener() {
					@Override
					public void onDeleteContextMenuClick(final int feedItem) {
						final Snackbar deletesb= Snackbar.make(publisheractivitycontainer, "Deleting Stream", Snackbar.LENGTH_INDEFINITE);
						deletesb.show();
						Map<String,String>values=new HashMap<String, String>();
						values.put("analytics_event_attributes_stream_duration",String.valueOf(timeInMilliseconds));
						values.put("analytics_event_attributes_stream_id",mStream.getObjectId());
						values.put("analytics_event_attributes_stream_isblurred",String.valueOf(mStream.getIsBlurred()));
						values.put("analytics_event_attributes_stream_isinfinity",String.valueOf(chkInfinityStreaming.isChecked()&&allowedInfinityStreaming));
						values.put("analytics_event_attributes_stream_isprivate",String.valueOf(mStream.getIsPrivate()));
						if(mStream.getIsPrivate()){
							values.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
						}else{
							values.put("analytics_event_attributes_stream_private_count", "0");
						}
						values.put("analytics_event_attributes_stream_islive","false");
						values.put("analytics_event_attributes_stream_delete_source", Publisher.class.getSimpleName());
						Localytics.tagEvent("analytics_event_stream_deleted",values);
						Localytics.incrementProfileAttribute("analytics_profile_attributes_recordedstreamed",1L, Localytics.ProfileScope.APPLICATION);
						// A pointer object carries only the deleted flag and an ACL with no public
						// read or write.
						Stream str= Stream.createWithoutData(Stream.class,mStream.getObjectId());
						str.setIsDeleted(true);
						ParseACL acl = new ParseACL();
						acl.setPublicReadAccess(false);
						acl.setPublicWriteAccess(false);
						str.setACL(acl);
						str.saveInBackground(new SaveCallback() {

							@Override
							public void done(com.parse.ParseException e) {
								if (e == null) {
									deletesb.setText("Stream was deleted");
									deletesb.setDuration(Snackbar.LENGTH_SHORT);
									deletesb.show();
									deleteStream.setVisibility(View.GONE);
									deleteStream.setEnabled(false);
								} else {
									deletesb.setText("Stream could not be deleted. Please try later.");
									deletesb.setDuration(Snackbar.LENGTH_SHORT);
									deletesb.show();

								}

							}
						});
						FeedDeleteContextMenuManager.getInstance().hideContextMenu();
					}

					@Override
					public void onDeleteCancelClick(int feedItem) {

						FeedDeleteContextMenuManager.getInstance().hideContextMenu();
					}
				}, false);
			}
		});

		// Stop is honoured only for non-infinity broadcasts; on an infinity broadcast the click
		// does nothing. Within 30000 ms of startStreamingTime it only shows a toast while the file
		// is still being pushed. For example, a tap 12 s after the start is refused.
		stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The guard also lets an automatic stop through, since the push thread sets
				// pushFinished before clicking.
				if(!allowedInfinityStreaming || !chkInfinityStreaming.isChecked()){

					if (SystemClock.uptimeMillis()-startStreamingTime<30000 && !pushFinished){
						Toast.makeText(Publisher.this, "Wait for few seconds", Toast.LENGTH_LONG).show();

					}else{

						// Stopping clears any pending delayed start and writes the elapsed live
						// time as the stream's duration.
						delaycustomHandler.removeCallbacksAndMessages(null);
						delayStartHandler.removeCallbacksAndMessages(null);
						isStreamingOver=true;
						mStream.setStreamDuration(timeInMilliseconds);
						// A stream stopped while still waiting to start can be deleted straight
						// away.
						if(mStream.getStreamState().equals("DELAYEDSTREAMING")){
							deleteStream.setEnabled(true);
							deleteStream.setVisibility(View.VISIBLE);
						}
						// The saved and stop times are appended to the publisher log before the
						// client stops.
						writetoFile("Saving", mStream.getSavedTime());
						writetoFile("StopStreaming", mStream.getStopTime());
						if (client != null && client.getState() != 0)
							client.stop();
						previewPlaybackpublisher.pause();

						mLiveBanner.setText("PROCESSING");
						lastStatus="PROCESSING";
						stopButton.setEnabled(false);
						// This path saves PROCESSING instead of calling stopStreaming, so no
						// StreamEnded hub call and no OVER banner come from it.
						mStream.setStreamState("PROCESSING");
						mStream.saveInBackground(new SaveCallback() {


							@Override
							public void done(com.parse.ParseException e) {
								// Only a successful save tags the stop and offers delete; a
								// failure is only logged.
								if(e==null){
									Map<String,String>values=new HashMap<String, String>();
									values.put("analytics_event_attributes_stream_duration",String.valueOf(timeInMilliseconds));
									values.put("analytics_event_attributes_stream_id",mStream.getObjectId());
									values.put("analytics_event_attributes_stream_isblurred",String.valueOf(mStream.getIsBlurred()));
									values.put("analytics_event_attributes_stream_isinfinity",String.valueOf(chkInfinityStreaming.isChecked()&&allowedInfinityStreaming));
									values.put("analytics_event_attributes_stream_isprivate",String.valueOf(mStream.getIsPrivate()));
									if(mStream.getIsPrivate()){
										values.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
									}else{
										values.put("analytics_event_attributes_stream_private_count", "0");
									}
									values.put("analytics_event_attributes_stream_islive","false");
									values.put("analytics_event_attributes_stream_stop_source", Publisher.class.getSimpleName());
									Localytics.tagEvent("analytics_event_stream_stopped",values);
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											deleteStream.setEnabled(true);
											deleteStream.setVisibility(View.VISIBLE);
										}
									});

								}else{
									String errorMessage = (e==null||e.getMessage()==null)?"":e.getMessage();
									Crashlytics.log(Log.INFO, TAG,"Processing - Upload & Transcode Video with Stream "+mStream.getObjectId()+" now. Error: "+errorMessage);
								}
							}
						});


					}

				}
			}
		});


		chkAddTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				// The settings panel fades in or out over 600 ms and is gone once hidden.
				if(isChecked){
					ObjectAnimator anim = ObjectAnimator.ofFloat(settingsholder, "alpha", 0f, 1f);
					anim.setDuration(600);
					anim.addListener(new AnimatorListenerAdapter() {

						@Override
						public void onAnimationStart(Animator animation) {
							super.onAnimationStart(animation);
							settingsholder.setAlpha(0);
							settingsholder.setVisibility(View.VISIBLE);
						}
					});
					anim.start();

				}

				else{
					ObjectAnimator anim = ObjectAnimator.ofFloat(settingsholder, "alpha", 1f, 0f);
					anim.setDuration(600);
					anim.addListener(new AnimatorListenerAdapter() {

						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							settingsholder.setVisibility(View.GONE);
						}
					});
					anim.start();
				}
			}
		});


		// Checking blur when allowed turns location sharing off and converts to the blurred
		// output, reusing it if it exists. When blur is not allowed the labels go back to OFF but
		// the box stays checked, and every blur decision also needs allowedBlur, so the plain file
		// is used.
		chkBlur.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					blurbuttonhelper2.setText("ON");
					animateBlurBanner();
					if(allowedBlur){
						chkLocationSharing.setChecked(false);
						if(allowedInfinityStreaming && chkInfinityStreaming.isChecked()){
							app="recorded_infinity_live_v1";
						}else{
							app="recorded_live_v1";
						}
						convertFile(true);
					}
					else
					{
						blurbuttonhelper2.setText("OFF");
						hideBlurBanner();
						if(allowedInfinityStreaming && chkInfinityStreaming.isChecked()){
							app="recorded_infinity_live_v1";
						}else{
							app="recorded_live_v1";
						}
					}
				}
				else{
					// Unchecking turns location sharing back on and converts, or reuses, the plain
					// output.
					chkLocationSharing.setChecked(true);
					hideBlurBanner();
					if(allowedInfinityStreaming && chkInfinityStreaming.isChecked()){
						app="recorded_infinity_live_v1";
					}else{
						app="recorded_live_v1";
					}
					convertFile(false);
				}
			}
		});


		chkLocationSharing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					locationsharinghelper2.setText("ON");
				}
				else{
					locationsharinghelper2.setText("OFF");
				}

			}
		});

		chkInfinityStreaming.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					// Infinity forces "Now" and hides the delay selector and the countdown bar,
					// since an infinity broadcast has neither.
					rsDelaySelector.check(R.id.rbNow);
					rsDelaySelector.setEnabled(false);
					rsDelaySelectorHolder.setVisibility(View.INVISIBLE);

					// Every tooltip on this screen uses id 101.
					Tooltip.Builder builder = new Tooltip.Builder(101);
					builder.anchor(chkInfinityStreaming, Tooltip.Gravity.BOTTOM)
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
							.withStyleId(R.style.ToolTipLayoutCustomStyle);

					Tooltip.make(Publisher.this, builder.build()).show();

					myProgressBar.setVisibility(View.INVISIBLE);
					myProgressBar.setProgress(0);

				}else{
					Tooltip.Builder builder = new Tooltip.Builder(101);
					builder.anchor(chkInfinityStreaming, Tooltip.Gravity.BOTTOM)
							.closePolicy(new Tooltip.ClosePolicy()
									.insidePolicy(true, false)
									.outsidePolicy(true, false), 3000)
							.activateDelay(2000)
							.showDelay(50)
							.text("Unlimited Streaming off")
							.maxWidth(500)
							.withArrow(true)
							.withOverlay(true)
							.floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
							.withStyleId(R.style.ToolTipLayoutCustomStyle);

					Tooltip.make(Publisher.this, builder.build()).show();

					rsDelaySelector.setEnabled(true);
					rsDelaySelectorHolder.setVisibility(View.VISIBLE);
					// Without infinity the countdown bar returns full.
					myProgressBar.setVisibility(View.VISIBLE);
					myProgressBar.setProgress(100);
				}

			}
		});

		chkSaveMoments.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				// Save Moments only shows a tooltip; nothing else reads this box here.
				if(isChecked){
					Tooltip.Builder builder = new Tooltip.Builder(101);
					builder.anchor(chkSaveMoments, Tooltip.Gravity.BOTTOM)
							.closePolicy(new Tooltip.ClosePolicy()
									.insidePolicy(true, false)
									.outsidePolicy(true, false), 3000)
							.activateDelay(2000)
							.showDelay(50)
							.text("Tap tp save favorite moments on Phone. Coming soon")
							.maxWidth(500)
							.withArrow(true)
							.withOverlay(true)
							.floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
							.withStyleId(R.style.ToolTipLayoutCustomStyle);

					Tooltip.make(Publisher.this, builder.build()).show();

				}else{
					Tooltip.Builder builder = new Tooltip.Builder(101);
					builder.anchor(chkSaveMoments, Tooltip.Gravity.BOTTOM)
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
							.withStyleId(R.style.ToolTipLayoutCustomStyle);

					Tooltip.make(Publisher.this, builder.build()).show();

				}

			}
		});


		chkTwitterShare.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				// Marks that a share happened, so leaving needs a double back press.
				anyShareClicked =true;
				// The first share creates a Branch short link with the stream's title,
				// description, thumbnail and web URL and saves it on the stream; later shares
				// reuse it.
				if(mStream.getSocialUrl()==null || mStream.getSocialUrl().isEmpty()){
					String webRootUrl=getString(R.string.web_dormero_link);
					BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(Publisher.this)
							.addTag(ParseUser.getCurrentUser().getObjectId())
							.setChannel("twitter")
							.setFeature("share")
							.setStage("1")
							.addParameters("streamId", mStream.getObjectId())
							.addParameters("message", "[Watch Live] on #LiveApp")
							.addParameters("$og_title", "[Watch Live] on #LiveApp")
							.addParameters("$og_description", mStream.getDescription())
							.addParameters("$twitter_title", "[Watch Live] on #LiveApp")
							.addParameters("$twitter_description", mStream.getDescription())
							.addParameters("$og_image_url", mStream.getThumbnailUrl())
							.addParameters("$desktop_url", webRootUrl+"/Video/"+mStream.getS3FileKey())
							.addParameters("$ios_url", webRootUrl+"/Video/"+mStream.getS3FileKey())
							.addParameters("$ipad_url", webRootUrl+"/Video/"+mStream.getS3FileKey())
							.addParameters("$fire_url", webRootUrl+"/Video/"+mStream.getS3FileKey())
							.addParameters("$windows_phone_url", webRootUrl+"/Video/"+mStream.getS3FileKey())
							.addParameters("$blackberry_url", webRootUrl+"/Video/"+mStream.getS3FileKey());

					shortUrlBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
						@Override
						public void onLinkCreate(final String url, BranchError error) {
							if (error == null) {

								mStream.setSocialUrl(url);
								mStream.saveInBackground();

								// The tweet text and the short link are URL-encoded into the tweet
								// intent.
								String text = String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
										Util.urlEncode("[Watch Live] on #LiveApp"),
										Util.urlEncode(url));
								final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(text));
								List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent,0);
								twitterinstalled=false;
								// The first handler whose package starts with com.twitter is
								// targeted; with none the share stops with a toast.
								for (ResolveInfo info : matches) {
									if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
										intent.setPackage(info.activityInfo.packageName);
										twitterinstalled=true;
										break;
									}
								}

								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// The flag is set on the link callback's thread and read
										// in the posted UI runnable.
										if(twitterinstalled){
											Map<String,String>values=new HashMap<String, String>();
											values.put("analytics_event_attributes_stream_id",mStream.getObjectId());
											values.put("analytics_event_attributes_stream_isblurred",String.valueOf(mStream.getIsBlurred()));
											values.put("analytics_event_attributes_stream_isinfinity",String.valueOf(chkInfinityStreaming.isChecked()&&allowedInfinityStreaming));
											values.put("analytics_event_attributes_stream_isprivate",String.valueOf(mStream.getIsPrivate()));
											if(mStream.getIsPrivate()){
												values.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
											}else{
												values.put("analytics_event_attributes_stream_private_count", "0");
											}
											values.put("analytics_event_attributes_stream_share_channel","twitter");
											values.put("analytics_event_attributes_stream_islive","false");
											values.put("analytics_event_attributes_stream_share_channel", Publisher.class.getSimpleName());
											Localytics.tagEvent("analytics_event_stream_shared",values);
											Localytics.incrementProfileAttribute("analytics_profile_attributes_recordedstream_shared",1L, Localytics.ProfileScope.APPLICATION);
											Toast.makeText(Publisher.this, "Opening Twitter, please wait...", Toast.LENGTH_LONG).show();
											startActivity(intent);
										}
										else{
											Toast.makeText(Publisher.this, "Twitter app is not installed", Toast.LENGTH_SHORT).show();
										}

									}
								});

							} else {
								Toast.makeText(Publisher.this, "Could not share. Try later.", Toast.LENGTH_SHORT).show();
								Crashlytics.log(Log.DEBUG, TAG, error.getMessage());
								Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
							}
						}
					});
				}else{
					String text="";
					text = String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
							Util.urlEncode("[Watch Live] on #LiveApp"),
							Util.urlEncode(mStream.getSocialUrl()));
					Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(text));
					List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent,0);
					twitterinstalled=false;
					for (ResolveInfo info : matches) {
						if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
							intent.setPackage(info.activityInfo.packageName);
							twitterinstalled=true;
							break;
						}
					}

					if(twitterinstalled){
						Map<String,String>values=new HashMap<String, String>();
						values.put("analytics_event_attributes_stream_id",mStream.getObjectId());
						values.put("analytics_event_attributes_stream_isblurred",String.valueOf(mStream.getIsBlurred()));
						values.put("analytics_event_attributes_stream_isinfinity",String.valueOf(chkInfinityStreaming.isChecked()&&allowedInfinityStreaming));
						values.put("analytics_event_attributes_stream_isprivate",String.valueOf(mStream.getIsPrivate()));
						if(mStream.getIsPrivate()){
							values.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
						}else{
							values.put("analytics_event_attributes_stream_private_count", "0");
						}
						values.put("analytics_event_attributes_stream_share_channel","twitter");
						values.put("analytics_event_attributes_stream_islive","false");
						values.put("analytics_event_attributes_stream_share_channel", Publisher.class.getSimpleName());
						Localytics.tagEvent("analytics_event_stream_shared",values);
						Localytics.incrementProfileAttribute("analytics_profile_attributes_recordedstream_shared",1L, Localytics.ProfileScope.APPLICATION);
						Toast.makeText(Publisher.this, "Opening Twitter, please wait...", Toast.LENGTH_LONG).show();
						startActivity(intent);
					}
					else
					{
						Toast.makeText(Publisher.this, "Twitter app is not installed", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		chkFBShare.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				anyShareClicked =true;
				// The Facebook share creates or reuses the short link the same way as the other
				// share buttons.
				if(mStream.getSocialUrl()==null || mStream.getSocialUrl().isEmpty()){
					String webRootUrl=getString(R.string.web_dormero_link);
					BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(Publisher.this)
							.addTag(ParseUser.getCurrentUser().getObjectId())
							.setChannel("facebook")
							.setFeature("share")
							.setStage("1")
							.addParameters("streamId", mStream.getObjectId())
							.addParameters("message", "[Watch Live] on #LiveApp")
							.addParameters("$og_title", "[Watch Live] on #LiveApp")
							.addParameters("$og_description", mStream.getDescription())
							.addParameters("$og_image_url", mStream.getThumbnailUrl())
							.addParameters("$desktop_url", webRootUrl+"/Video/"+mStream.getS3FileKey())
							.addParameters("$ios_url", webRootUrl+"/Video/"+mStream.getS3FileKey())
							.addParameters("$ipad_url", webRootUrl+"/Video/"+mStream.getS3FileKey())
							.addParameters("$fire_url", webRootUrl+"/Video/"+mStream.getS3FileKey())
							.addParameters("$windows_phone_url", webRootUrl+"/Video/"+mStream.getS3FileKey())
							.addParameters("$blackberry_url", webRootUrl+"/Video/"+mStream.getS3FileKey());

					shortUrlBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
						@Override
						public void onLinkCreate(final String url, BranchError error) {
							if (error == null) {

								mStream.setSocialUrl(url);
								mStream.saveInBackground();

								final String urlToShare=url;
								final Intent intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, urlToShare);

								facebookAppFound = false;
								// The text is sent straight to the Facebook app when one handles
								// it; otherwise the web sharer page is opened with the link.
								List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
								for (ResolveInfo info : matches) {
									if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
										intent.setPackage(info.activityInfo.packageName);
										facebookAppFound = true;
										break;
									}
								}

								// On this path the share is tagged before either target opens.
								Map<String,String>values=new HashMap<String, String>();
								values.put("analytics_event_attributes_stream_id",mStream.getObjectId());
								values.put("analytics_event_attributes_stream_isblurred",String.valueOf(mStream.getIsBlurred()));
								values.put("analytics_event_attributes_stream_isinfinity",String.valueOf(chkInfinityStreaming.isChecked()&&allowedInfinityStreaming));
								values.put("analytics_event_attributes_stream_isprivate",String.valueOf(mStream.getIsPrivate()));
								if(mStream.getIsPrivate()){
									values.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
								}else{
									values.put("analytics_event_attributes_stream_private_count", "0");
								}
								values.put("analytics_event_attributes_stream_share_channel","facebook");
								values.put("analytics_event_attributes_stream_islive","false");
								values.put("analytics_event_attributes_stream_share_channel", Publisher.class.getSimpleName());
								Localytics.tagEvent("analytics_event_stream_shared",values);
								Localytics.incrementProfileAttribute("analytics_profile_attributes_recordedstream_shared",1L, Localytics.ProfileScope.APPLICATION);

								runOnUiThread(new Runnable() {

									@Override
									public void run() {

										if (!facebookAppFound) {
											Toast.makeText(Publisher.this, "Opening Facebook, please wait...", Toast.LENGTH_LONG).show();
											String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + urlToShare;
											Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
											startActivity(intent2);
										}
										else{
											Toast.makeText(Publisher.this, "Opening Facebook, please wait...", Toast.LENGTH_LONG).show();
											startActivity(intent);
										}
									}
								});

							} else {
								Toast.makeText(Publisher.this, "Could not share. Try later.", Toast.LENGTH_SHORT).show();
								Crashlytics.log(Log.DEBUG, TAG, error.getMessage());
								Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
							}
						}
					});
				}else{
					String urlToShare=mStream.getSocialUrl();
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, urlToShare);

					facebookAppFound = false;
					List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
					for (ResolveInfo info : matches) {
						if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
							intent.setPackage(info.activityInfo.packageName);
							facebookAppFound = true;
							break;
						}
					}
					Map<String,String>values=new HashMap<String, String>();
					values.put("analytics_event_attributes_stream_id",mStream.getObjectId());
					values.put("analytics_event_attributes_stream_isblurred",String.valueOf(mStream.getIsBlurred()));
					values.put("analytics_event_attributes_stream_isinfinity",String.valueOf(chkInfinityStreaming.isChecked()&&allowedInfinityStreaming));
					values.put("analytics_event_attributes_stream_isprivate",String.valueOf(mStream.getIsPrivate()));
					if(mStream.getIsPrivate()){
						values.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
					}else{
						values.put("analytics_event_attributes_stream_private_count", "0");
					}
					values.put("analytics_event_attributes_stream_share_channel","facebook");
					values.put("analytics_event_attributes_stream_islive","false");
					values.put("analytics_event_attributes_stream_share_channel", Publisher.class.getSimpleName());
					Localytics.tagEvent("analytics_event_stream_shared",values);
					Localytics.incrementProfileAttribute("analytics_profile_attributes_recordedstream_shared",1L, Localytics.ProfileScope.APPLICATION);
					if (!facebookAppFound) {
						Toast.makeText(Publisher.this, "Opening Facebook, please wait...", Toast.LENGTH_LONG).show();
						String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + urlToShare;
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
						startActivity(intent);
					}
					else{
						Toast.makeText(Publisher.this, "Opening Facebook, please wait...", Toast.LENGTH_LONG).show();
						startActivity(intent);
					}
				}
			}
		});

		chkWhatsAppShare.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				anyShareClicked =true;
				// WhatsApp gets the title text followed by the short link, created on first use.
				if(mStream.getSocialUrl()==null || mStream.getSocialUrl().isEmpty()){
					String webRootUrl=getString(R.string.web_dormero_link);
					BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(Publisher.this)
							.addTag(ParseUser.getCurrentUser().getObjectId())
							.setChannel("whatsapp")
							.setFeature("share")
							.setStage("1")
							.addParameters("streamId", mStream.getObjectId())
							.addParameters("message", "[Watch Live] on #LiveApp")
							.addParameters("$og_title", "[Watch Live] on #LiveApp")
							.addParameters("$og_description", mStream.getDescription())
							.addParameters("$og_image_url", mStream.getThumbnailUrl())
							.addParameters("$desktop_url", webRootUrl+"/Video/"+mStream.getS3FileKey())
							.addParameters("$ios_url", webRootUrl+"/Video/"+mStream.getS3FileKey())
							.addParameters("$ipad_url", webRootUrl+"/Video/"+mStream.getS3FileKey())
							.addParameters("$fire_url", webRootUrl+"/Video/"+mStream.getS3FileKey())
							.addParameters("$windows_phone_url", webRootUrl+"/Video/"+mStream.getS3FileKey())
							.addParameters("$blackberry_url", webRootUrl+"/Video/"+mStream.getS3FileKey());

					shortUrlBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
						@Override
						public void onLinkCreate(final String url, BranchError error) {
							if (error == null) {

								mStream.setSocialUrl(url);
								mStream.saveInBackground();
								final Intent intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, "[Watch Live] on #LiveApp - " + url);

								whatsappfound=false;
								List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
								for (ResolveInfo info : matches) {
									// The first handler whose package starts with com.whatsapp is
									// targeted; with none only a toast is shown.
									if (info.activityInfo.packageName.toLowerCase().startsWith("com.whatsapp")) {
										intent.setPackage(info.activityInfo.packageName);
										whatsappfound=true;
										break;
									}
								}

								runOnUiThread(new Runnable() {

									@Override
									public void run() {


										if(whatsappfound){
											Map<String,String>values=new HashMap<String, String>();
											values.put("analytics_event_attributes_stream_id",mStream.getObjectId());
											values.put("analytics_event_attributes_stream_isblurred",String.valueOf(mStream.getIsBlurred()));
											values.put("analytics_event_attributes_stream_isinfinity",String.valueOf(chkInfinityStreaming.isChecked()&&allowedInfinityStreaming));
											values.put("analytics_event_attributes_stream_isprivate",String.valueOf(mStream.getIsPrivate()));
											if(mStream.getIsPrivate()){
												values.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
											}else{
												values.put("analytics_event_attributes_stream_private_count", "0");
											}
											values.put("analytics_event_attributes_stream_share_channel","whatsapp");
											values.put("analytics_event_attributes_stream_islive","false");
											values.put("analytics_event_attributes_stream_share_channel", Publisher.class.getSimpleName());
											Localytics.tagEvent("analytics_event_stream_shared",values);
											Localytics.incrementProfileAttribute("analytics_profile_attributes_recordedstream_shared",1L, Localytics.ProfileScope.APPLICATION);


											Toast.makeText(Publisher.this, "Opening WhatsApp, please wait...", Toast.LENGTH_LONG).show();
											startActivity(intent);
										}
										else{
											Toast.makeText(Publisher.this, "WhatsApp not installed", Toast.LENGTH_LONG).show();
										}

									}
								});

							} else {
								Crashlytics.log(Log.DEBUG, TAG, error.getMessage());
								Toast.makeText(Publisher.this, "Could not share. Try later.", Toast.LENGTH_SHORT).show();
								Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
							}
						}
					});
				}else{

					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, "[Watch Live] on #LiveApp - " + mStream.getSocialUrl());

					whatsappfound=false;
					List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
					for (ResolveInfo info : matches) {
						if (info.activityInfo.packageName.toLowerCase().startsWith("com.whatsapp")) {
							intent.setPackage(info.activityInfo.packageName);
							whatsappfound=true;
							break;
						}
					}
					if(whatsappfound){
						Map<String,String>values=new HashMap<String, String>();
						values.put("analytics_event_attributes_stream_id",mStream.getObjectId());
						values.put("analytics_event_attributes_stream_isblurred",String.valueOf(mStream.getIsBlurred()));
						values.put("analytics_event_attributes_stream_isinfinity",String.valueOf(chkInfinityStreaming.isChecked()&&allowedInfinityStreaming));
						values.put("analytics_event_attributes_stream_isprivate",String.valueOf(mStream.getIsPrivate()));
						if(mStream.getIsPrivate()){
							values.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
						}else{
							values.put("analytics_event_attributes_stream_private_count", "0");
						}
						values.put("analytics_event_attributes_stream_share_channel","whatsapp");
						values.put("analytics_event_attributes_stream_islive","false");
						values.put("analytics_event_attributes_stream_share_channel", Publisher.class.getSimpleName());
						Localytics.tagEvent("analytics_event_stream_shared",values);
						Localytics.incrementProfileAttribute("analytics_profile_attributes_recordedstream_shared",1L, Localytics.ProfileScope.APPLICATION);


						Toast.makeText(Publisher.this, "Opening WhatsApp, please wait...", Toast.LENGTH_LONG).show();
						startActivity(intent);
					}
					else{
						Toast.makeText(Publisher.this, "WhatsApp not installed", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		// The delay selector and chat are wired last.
		setupDelaySelector();


		setupChat();

	}

    /**
     * Checks the video and starts its conversion. It stops for a missing user, a missing file, an
     * unreadable duration, a length outside 5 s to the limit, no frame or too small a frame. It
     * then picks the target size and rotation, resets the ready state, and runs the conversion
     * (resampler on Lollipop for the plain file, FFmpeg otherwise), while a thumbnail is made in
     * parallel.
     */
    private void convertFile(final boolean isBlur) {
        try {

            if (ParseUser.getCurrentUser() == null) {
                Toast.makeText(Publisher.this, "Please logout and login again", Toast.LENGTH_SHORT).show();

                Map<String, String> values = new HashMap<>();
                values.put("analytics_event_attributes_file_conversion_failed_error", ("Invalid User"));
                values.put("analytics_event_attributes_file_conversion_file", videoUrl);
                values.put("analytics_event_attributes_file_conversion_failed_command", ("metaRetriever.setDataSource(videoUrl)"));
                Localytics.tagEvent("analytics_event_stream_conversion_failed", values);

                Crashlytics.log(videoUrl);
                Crashlytics.logException(new Exception("Invalud Exception"));

                finish();
                return;
            }

            if (!isBlur) {
                // Chats from a blurred session show as "Someone".
                username = ParseUser.getCurrentUser().getUsername();
            } else {
                username = "Someone";
            }


            final Resolution res = Resolution.RESOLUTION_270P;


            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            try {
                // An invalid source path is rejected here with a toast and analytics, and the
                // screen closes.
                metaRetriever.setDataSource(videoUrl);
            } catch (IllegalArgumentException iae) {
                Toast.makeText(Publisher.this, "This video does not exist on the phone", Toast.LENGTH_SHORT).show();

                Map<String, String> values = new HashMap<>();
                values.put("analytics_event_attributes_file_conversion_failed_error", iae.getMessage());
                values.put("analytics_event_attributes_file_conversion_file", videoUrl);
                values.put("analytics_event_attributes_file_conversion_failed_command", ("metaRetriever.setDataSource(videoUrl)"));
                Localytics.tagEvent("analytics_event_stream_conversion_failed", values);

                Crashlytics.log(videoUrl);
                Crashlytics.logException(iae);

                finish();
                return;
            }

            String Duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String audiocodec = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            String videocodec = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);

            try {
                // A null or non-numeric duration also throws NumberFormatException and closes the
                // screen.
                duration = Long.valueOf(Duration);
            } catch (NumberFormatException nfx) {
                Toast.makeText(Publisher.this, "Could not fetch information for this file", Toast.LENGTH_SHORT).show();

                Map<String, String> values = new HashMap<>();
                values.put("analytics_event_attributes_file_conversion_failed_error", nfx.getMessage());
                values.put("analytics_event_attributes_file_conversion_file", videoUrl);
                values.put("analytics_event_attributes_file_conversion_failed_command", ("metaRetriever.setDataSource(videoUrl)"));
                Localytics.tagEvent("analytics_event_stream_conversion_failed", values);

                Crashlytics.log(videoUrl);
                Crashlytics.logException(nfx);

                finish();
                return;
            }

            durationins = String.format("%.2f", (float) duration / (float) 1000);

            // Accepted lengths run from 5000 ms to upperTimeLimit: 250000 ms is rejected under the
            // 240000 limit with the 4-minute toast and accepted under 300000.
            if (duration < (long) 5000) {
                Toast.makeText(this, "Video cannot be shorter than 5 second", Toast.LENGTH_SHORT).show();
                finish();
                return;
            } else if (duration > upperTimeLimit) {
                if (upperTimeLimit == 240000) {
                    Toast.makeText(this, "Video cannot be longer than 4 mins", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Video cannot be longer than 5 mins", Toast.LENGTH_SHORT).show();
                }

                finish();
                return;
            }

            Bitmap frame = metaRetriever.getFrameAtTime();
            String rot = "0";

            // Rotation is read only on API 17 and up; otherwise it stays "0".
            if (Util.isAPI17()) {
                rot = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

                if (rot == null || rot.isEmpty()) rot = "0";
            }

            // Released once the frame and metadata are read.
            metaRetriever.release();


            if (frame == null) {
                Toast.makeText(this, "Incompatible video", Toast.LENGTH_SHORT).show();

                Map<String, String> values = new HashMap<>();
                values.put("analytics_event_attributes_file_conversion_failed_error", ("frame_null"));
                values.put("analytics_event_attributes_file_conversion_file", videoUrl);
                values.put("analytics_event_attributes_file_conversion_failed_command", ("metaRetriever.getFrameAtTime(1000000): AudioCodec: " + audiocodec + ", VideoCodec: " + videocodec));
                Localytics.tagEvent("analytics_event_stream_conversion_failed", values);

                finish();
            } else {
                float height = frame.getHeight();
                float width = frame.getWidth();

                // Portrait: at least one side is 176 px or more and width < height. Height is
                // capped at 480 and width scaled, so 720x1280 gives 270x480; rotation 90 gives
                // transpose 1, and the scale argument is "-2:480" on Lollipop, else "480:-2".
                if ((width >= 176 || height >= 176) && width < height) {
                    int intendedHeight = (int) 480;

                    if (height < intendedHeight) intendedHeight = (int) height;

                    res.setHeight(intendedHeight);
                    res.setWidth((int) ((intendedHeight * width) / height));

                    if (rot.equals("90")) {
                        transpose = "1";
                        if (Util.isLollipop()) {
                            intendedResolution = "-2:" + String.valueOf(intendedHeight);
                        } else {
                            intendedResolution = String.valueOf(intendedHeight) + ":-2";
                        }
                    } else if (rot.equals("270")) {
                        transpose = "2";
                        if (Util.isLollipop()) {
                            intendedResolution = "-2:" + String.valueOf(intendedHeight);
                        } else {
                            intendedResolution = String.valueOf(intendedHeight) + ":-2";
                        }
                    } else {
                        transpose = "0";
                        intendedResolution = "-2:" + String.valueOf(intendedHeight);
                    }


                } else if ((width >= 176 || height >= 176) && width > height) {
                    int intendedWidth = (int) 480;

                    if (width < intendedWidth) intendedWidth = (int) width;

                    res.setWidth(intendedWidth);
                    res.setHeight((int) ((intendedWidth * height) / width));


                    if (rot.equals("90")) {
                        transpose = "1";
                        if (Util.isLollipop()) {
                            intendedResolution = String.valueOf(intendedWidth) + ":-2";
                        } else {
                            intendedResolution = "-2:" + String.valueOf(intendedWidth);
                        }
                    } else if (rot.equals("270")) {
                        transpose = "2";
                        if (Util.isLollipop()) {
                            intendedResolution = String.valueOf(intendedWidth) + ":-2";
                        } else {
                            intendedResolution = "-2:" + String.valueOf(intendedWidth);
                        }
                    } else {
                        transpose = "0";
                        intendedResolution = String.valueOf(intendedWidth) + ":-2";
                    }

                } else if ((width >= 176 || height >= 176) && width == height) {
                    if (rot.equals("90")) {
                        transpose = "1";
                    } else if (rot.equals("270")) {
                        transpose = "2";
                    } else {
                        transpose = "0";
                    }

                    int intendedWidth = (int) Math.min(width, 360);
                    intendedResolution = String.valueOf(intendedWidth) + ":" + String.valueOf(intendedWidth);
                    res.setWidth(intendedWidth);
                    res.setHeight(intendedWidth);

                } else {
                    // Too small to process
                    Toast.makeText(this, "This resolution is not currently supported", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }


                btnvideopreview2.setVisibility(View.GONE);

                // Start stays off while a conversion runs; the PREPARING FILE banner replaces the
                // test banner only once the test has finished.
                fileConverted = false;
                if (isInternetCheckCompleted) {
                    mLiveBanner.setText("PREPARING FILE");
                    lastStatus = "PREPARING FILE";
                    progresscontentripple.setVisibility(View.VISIBLE);
                }


                btnstartstreaming.setAlpha((float) 0.5);
                btnstartstreaming.setEnabled(false);
                // On Lollipop the plain output comes from ResampleTask at res and ignores
                // transpose and intendedResolution, while the blurred output comes from FFmpeg.
                // Before Lollipop both come from FFmpeg, which adds a transpose filter only when
                // transpose is not "0".
                if (Util.isLollipop()) {
                    if (!isBlur) {
                        // An output already made in this activity is reused at once.
                        if (finalfile2.exists()) {
                            previewPlaybackpublisher.setVideoPath(finalfile2.getAbsolutePath());
                            fileConversionOverUI(false);
                        } else {
                            creatingProgress.setMessage("Processing...\n\nTotal Estimated time: " + durationins + " secs");
                            creatingProgress.show();
                            (new ResampleTask(res)).execute(Uri.parse(videoUrl), Uri.parse(finalfile.getAbsolutePath()));
                        }
                    } else {
                        if (finalblur.exists()) {

                            previewPlaybackpublisher.setVideoPath(finalblur.getAbsolutePath());
                            fileConversionOverUI(false);

                        } else {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Saves the current transcode image as fImagename; its path is
                                    // the overlay for the blur and is also passed to execute as
                                    // the command's tag.
                                    String file = Util.savePicture(Constants.currentTranscodeImage, fImagename);
                                    // The overlay is placed 10 px from the top-right and boxblur
                                    // 10:5 applied; video goes to FLV at quality 11 and 512k at 30
                                    // fps, audio is copied, -y overwrites, and the rotate metadata
                                    // is cleared because the frames are turned already.
                                    preparedcommand = "-i__" + videoUrl + "__-vf__movie=" + file + " [logo];[in][logo] overlay=(main_w-overlay_w-10):10 [temp];[temp] boxblur=10:5 [out]" + "__-vcodec__flv__-acodec__copy__-q:v__11__-b:v__512k__-vf__scale=" + intendedResolution + ",transpose=" + transpose + "__-r__30__-movflags__faststart__-y__-metadata:s:v:0__rotate=0__" + finalblur.getAbsolutePath();
                                    String[] finalcomm = preparedcommand.split("__");
                                    execFFmpegBinary(finalcomm, file);
                                }
                            }).start();

                        }
                    }
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (transpose != null && !transpose.isEmpty() && !transpose.equals("0")) {
                                if (!isBlur) {
                                    if (finalfile2.exists()) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                previewPlaybackpublisher.setVideoPath(finalfile2.getAbsolutePath());
                                                fileConversionOverUI(false);
                                            }
                                        });
                                    } else {
                                        // The plain output uses quality 6 and 600k, with the
                                        // transpose filter after the scale.
                                        preparedcommand = "-i__" + videoUrl + "__-vcodec__flv__-acodec__copy__-q:v__6__-b:v__600k__-vf__scale=" + intendedResolution + ",transpose=" + transpose + "__-r__30__-movflags__faststart__-y__-metadata:s:v:0__rotate=0__" + finalfile2.getAbsolutePath();
                                        String[] finalcomm = preparedcommand.split("__");
                                        execFFmpegBinary(finalcomm, null);

                                    }
                                } else {
                                    if (finalblur.exists()) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                previewPlaybackpublisher.setVideoPath(finalblur.getAbsolutePath());
                                                fileConversionOverUI(false);
                                            }
                                        });
                                    } else {
                                        // The blurred output adds boxblur 10:5 after scale and
                                        // transpose, at quality 11 and 512k.
                                        preparedcommand = "-i__" + videoUrl + "__-vcodec__flv__-acodec__copy__-q:v__11__-b:v__512k__-vf__scale=" + intendedResolution + ",transpose=" + transpose + ",boxblur=10:5__-r__30__-movflags__faststart__-y__-metadata:s:v:0__rotate=0__" + finalblur.getAbsolutePath();
                                        String[] finalcomm = preparedcommand.split("__");
                                        execFFmpegBinary(finalcomm, null);
                                    }
                                }
                            } else {
                                if (!isBlur) {
                                    if (finalfile2.exists()) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                previewPlaybackpublisher.setVideoPath(finalfile2.getAbsolutePath());
                                                fileConversionOverUI(false);
                                            }
                                        });
                                    } else {
                                        preparedcommand = "-i__" + videoUrl + "__-vcodec__flv__-acodec__copy__-q:v__6__-b:v__600k__-vf__scale=" + intendedResolution + "__-r__30__-movflags__faststart__-y__-metadata:s:v:0__rotate=0__" + finalfile2.getAbsolutePath();
                                        String[] finalcomm = preparedcommand.split("__");
                                        execFFmpegBinary(finalcomm, null);
                                    }
                                } else {
                                    if (finalblur.exists()) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                previewPlaybackpublisher.setVideoPath(finalblur.getAbsolutePath());
                                                fileConversionOverUI(false);
                                            }
                                        });
                                    } else {
                                        preparedcommand = "-i__" + videoUrl + "__-vcodec__flv__-acodec__copy__-q:v__11__-b:v__512k__-vf__scale=" + intendedResolution + ",boxblur=10:5__-r__30__-movflags__faststart__-y__-metadata:s:v:0__rotate=0__" + finalblur.getAbsolutePath();
                                        String[] finalcomm = preparedcommand.split("__");
                                        execFFmpegBinary(finalcomm, null);
                                    }
                                }
                            }
                        }
                    }).start();
                }


                // The still preview is made on its own thread and loaded into previewImage on the
                // UI thread; failures are only logged.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            final File path = Util.generateVideoPreview(Publisher.this, videoUrl, fImagename, isBlur, transpose, intendedResolution);

                            if (path != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Picasso.with(Publisher.this).load(path).into(previewImage);
                                    }
                                });
                            }
                        } catch (Exception ioex) {
                            Crashlytics.logException(ioex);
                        }
                    }
                }).start();
            }
        } catch (Throwable undeclared$) {
            // Every throwable is rethrown unchanged; rethrow$ lets checked ones pass without a
            // throws clause.
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Runs when a converted file is ready. If the speed test passed, it enables Start with READY |
     * SLOW for state 1 or READY | FAST otherwise, and on request resubscribes the hub; if the test
     * found the link too slow, it says so. If the test is still running, only the preview button
     * changes, and prepareStreaming enables Start later, since it checks fileConverted.
     */
    final void fileConversionOverUI(boolean reconnectRealtimeServer) {
        btnvideopreview2.setVisibility(View.VISIBLE);

        if (isInternetCheckCompleted && internetState > 0) {
            progresscontentripple.setVisibility(View.GONE);
            btnstartstreaming.setAlpha((float) 1.0);
            btnstartstreaming.setEnabled(true);

            if (internetState == 1) {
                mLiveBanner.setText("READY | SLOW");
                lastStatus = "READY | SLOW";
            } else {
                mLiveBanner.setText("READY | FAST");
                lastStatus = "READY | FAST";
            }

            if (reconnectRealtimeServer) {
                Util.CheckSignalRConnection();
                if (HubConnectionFactory.getInstance().getBroadcastHub() != null) {
                    HubConnectionFactory.getInstance().getBroadcastHub().subscribe(hl);
                }
            }
        } else if (isInternetCheckCompleted && internetState == 0) {
            mLiveBanner.setText("INTERNET TOO SLOW");
            lastStatus = "INTERNET TOO SLOW";
        }
    }

    /**
     * Pushes a start notice. Public streams go to two audiences, the caster's followers and every
     * other installation with toallpublic set; private streams go only to the users selected in
     * DataResult, and to no one when that list is empty. The start time is now plus the delay, or
     * 0 for an immediate start.
     */
    public void notifyUsers(int delayinMS, boolean blurredsession, boolean twitterShare, boolean fbShare) {
        try {
            if (!mStream.getIsPrivate()) {
                long time = System.currentTimeMillis();
                // With a 15000 ms delay startTime is now + 15000; an immediate start sends 0.
                if (delayinMS > 0) {
                    time = time + delayinMS;
                } else {
                    time = 0;
                }
                mStream.setStartTime(time);

                mStream.saveInBackground();
                String[] roles = {"Administrators", "Evangelists"};

                /// Handle non private streams as per friendships.

                // Send push to those users who follows the current user
                ParseQuery<ParseInstallation> pushQuery = ParseInstallation.getQuery();
                // Followers are the From users of ActivityTable rows whose To is the current user
                // and whose Action is Followed.
                ParseQuery<Stream> query = ParseQuery.getQuery("ActivityTable");
                query.whereEqualTo("To", ParseUser.getCurrentUser());
                query.whereEqualTo("Action", "Followed");
                pushQuery.whereMatchesKeyInQuery("user", "From", query);


                // Send Push to those public users who don't follow this user
                ParseQuery<ParseInstallation> pushqueryroles = ParseInstallation.getQuery();
                pushqueryroles.whereDoesNotMatchKeyInQuery("user", "From", query);

                ParsePush push = new ParsePush();
                push.setQuery(pushQuery); // Set our Installation query
                // Pushes expire after 3 * 60 * 60 = 10800 seconds.
                push.setExpirationTimeInterval(3 * 60 * 60);// Set expiration time for 3 hours
                ParsePush publicPush = new ParsePush();
                publicPush.setQuery(pushqueryroles);
                publicPush.setExpirationTimeInterval(3 * 60 * 60);

                JSONObject json = new JSONObject();
                JSONObject publicJson = new JSONObject();
                publicJson.put("toallpublic", true);
                if (delayinMS == 0) {
                    // A blurred session hides the sender's name; the texts are the same for a
                    // delayed and an immediate start, and only startTime differs.
                    if (blurredsession) {
                        json.put("sendername", "Someone you know");
                        publicJson.put("sendername", "Someone");
                        json.put("header", "A friend, wants to relive a moment with you and says - " + mStream.getDescription());
                        publicJson.put("header", "Wants to relive a moment with you and says - " + mStream.getDescription());
                    } else {
                        json.put("sendername", ParseUser.getCurrentUser().get("name"));
                        publicJson.put("sendername", ParseUser.getCurrentUser().get("name"));
                        json.put("header", ParseUser.getCurrentUser().get("name") + " wants to relive a moment with you and says - " + mStream.getDescription());
                        publicJson.put("header", ParseUser.getCurrentUser().get("name") + " wants to relive a moment with you and says - " + mStream.getDescription());

                    }
                } else {
                    if (blurredsession) {
                        json.put("sendername", "Someone you know");
                        publicJson.put("sendername", "Someone");
                        json.put("header", "A friend, wants to relive a moment with you and says - " + mStream.getDescription());

                        publicJson.put("header", "Wants to relive a moment with you and says - " + mStream.getDescription());
                    } else {
                        json.put("sendername", ParseUser.getCurrentUser().get("name"));
                        publicJson.put("sendername", ParseUser.getCurrentUser().get("name"));
                        json.put("header", ParseUser.getCurrentUser().get("name") + " wants to relive a moment with you and says - " + mStream.getDescription());
                        publicJson.put("header", ParseUser.getCurrentUser().get("name") + " wants to relive a moment with you and says - " + mStream.getDescription());
                    }
                }
                json.put("streamId", mStream.getObjectId());
                publicJson.put("streamId", mStream.getObjectId());
                json.put("startTime", time);
                publicJson.put("startTime", time);
                json.put("senderid", ParseUser.getCurrentUser().getObjectId());
                publicJson.put("senderid", ParseUser.getCurrentUser().getObjectId());


                push.setData(json);
                publicPush.setData(publicJson);
                push.sendInBackground(new SendCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e != null) {
                            Crashlytics.getInstance().core.log(Log.DEBUG, TAG, e.getMessage());
                            Crashlytics.logException(e);
                        }
                    }
                });

                publicPush.sendInBackground(new SendCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e != null) {
                            Crashlytics.getInstance().core.log(Log.DEBUG, TAG, e.getMessage());
                            Crashlytics.logException(e);
                        }
                    }
                });

            } else {
                long time = System.currentTimeMillis();
                if (delayinMS > 0) {
                    time = time + delayinMS;
                } else {
                    time = 0;
                }
                mStream.setStartTime(time);

                // Alert Mentioned Users
                mStream.saveInBackground();

                // A private stream with nobody selected sends no push.
                if (DataResult.getInstance().getData().size() > 0) {
                    ParseQuery<ParseInstallation> pushQuery = ParseInstallation.getQuery();
                    pushQuery.whereContainedIn("user", DataResult.getInstance().getData());
                    ParsePush push = new ParsePush();
                    push.setQuery(pushQuery); // Set our Installation query
                    push.setExpirationTimeInterval(3 * 60 * 60);// Set expiration time for 3 hours

                    JSONObject json = new JSONObject();
                    if (delayinMS == 0) {
                        if (blurredsession) {
                            json.put("sendername", "Someone you know");
                            json.put("header", "A friend, wants to relive a moment with you and says - " + mStream.getDescription());
                        } else {
                            json.put("sendername", ParseUser.getCurrentUser().get("name"));
                            json.put("header", ParseUser.getCurrentUser().get("name") + " wants to relive a moment with you and says - " + mStream.getDescription());

                        }
                    } else {
                        if (blurredsession) {
                            json.put("sendername", "Someone you know");
                            json.put("header", "A friend, wants to relive a moment with you and says - " + mStream.getDescription());

                        } else {
                            json.put("sendername", ParseUser.getCurrentUser().get("name"));
                            json.put("header", ParseUser.getCurrentUser().get("name") + " wants to relive a moment with you and says - " + mStream.getDescription());
                        }
                    }
                    json.put("streamId", mStream.getObjectId());
                    json.put("startTime", time);
                    json.put("senderid", ParseUser.getCurrentUser().getObjectId());


                    push.setData(json);
                    push.sendInBackground(new SendCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e != null) {
                                Crashlytics.getInstance().core.log(Log.DEBUG, TAG, e.getMessage());
                                Crashlytics.logException(e);
                            }
                        }
                    });
                }

            }
        } catch (JSONException e) {
            Crashlytics.logException(e);
            Toast.makeText(this, "Could not start broadcast", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * rbNow sets no delay and rb10s sets 15000 ms, labelled "In 15s"; any other id is forced back
     * to Now. Each change also refreshes the RTMP app name.
     */
    private void setupDelaySelector() {
        rsDelaySelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbNow) {
                    startdelaybuttonhelper2.setText("Now");
                    recorddelayinMS = 0;
                } else if (checkedId == R.id.rb10s) {
                    startdelaybuttonhelper2.setText("In 15s");
                    recorddelayinMS = 15000;
                } else {
                    group.check(R.id.rbNow);
                }

                if (allowedInfinityStreaming && chkInfinityStreaming.isChecked()) {
                    app = "recorded_infinity_live_v1";
                } else {
                    app = "recorded_live_v1";
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is blocked while the stream is live.
        if (!isStreamingOver && isStreamingStarted) {
            Toast.makeText(this, "Ongoing Stream...", Toast.LENGTH_LONG).show();
        } else {

            // Cleanup runs on every allowed press, even the first of a double press, so an
            // INITIALIZING stream is deleted before the user confirms leaving.
            closePublisherActivity();
            if (anyShareClicked) {
                Toast onBackPressedToast = Toast.makeText(this, R.string.press_once_again_to_exit, Toast.LENGTH_LONG);
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastPress > 4000) {
                    onBackPressedToast.show();
                    lastPress = currentTime;
                } else {
                    onBackPressedToast.cancel();
                    super.onBackPressed();
                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                }
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        }
    }

    private void setupChat() {
        // Removed chat bubbles disappear without a layout animation, since each has already faded
        // out.
        LayoutTransition lyt = new LayoutTransition();
        lyt.setAnimator(LayoutTransition.DISAPPEARING, null);
        streamChatHolder.setLayoutTransition(lyt);
    }

    /**
     * Loads the 8 newest comments and reverses them, so they are shown oldest first; each fades
     * out after 6 s.
     */
    private void FetchOldComments() {
        ParseQuery<StreamComment> query = new ParseQuery<>(StreamComment.class);
        query.whereEqualTo("parent", mStream);
        query.orderByDescending("createdAt");
        query.setLimit(8);
        query.findInBackground(new FindCallback<StreamComment>() {
            @Override
            public void done(List<StreamComment> streamComments, ParseException e) {
                if (e == null) {
                    Collections.reverse(streamComments);
                    for (final StreamComment sc : streamComments) {
                        StreamChat streamChat = new StreamChat();
                        streamChat.UserId = sc.getUser().getObjectId();
                        streamChat.Username = sc.getUser().getUsername();
                        streamChat.Comment = sc.getComment();

                        final StreamChatView scv = new StreamChatView(Publisher.this);
                        scv.setChat(streamChat, false);
                        streamChatHolder.addView(scv);

                        ObjectAnimator anim = ObjectAnimator.ofFloat(scv, "alpha", 1f, 0f);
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

                } else {
                    Toast.makeText(Publisher.this, "Could not fetch comments", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Cleans up before leaving. While live with Stop enabled it only warns; otherwise a record
     * whose state is STREAMING is marked ERROR. A stream still INITIALIZING or DIDNOTSTREAM is
     * deleted.
     */
    private void closePublisherActivity() {
        if (!isStreamingOver && isStreamingStarted) {
            if (stopButton.isEnabled()) {
                Toast.makeText(this, "Ongoing Broadcast...", Toast.LENGTH_LONG).show();
                return;
            }
        } else if (mStream != null) {
            // This checks getState, a different field from the streamState used elsewhere in this
            // class.
            if (mStream.getState() != null) {
                if (mStream.getState().equals("STREAMING")) {
                    mStream.setState("ERROR");
                    mStream.saveInBackground();
                }
            }
        }

        if (mStream != null) {
            if (mStream.getStreamState().equals("INITIALIZING") || mStream.getStreamState().equals("DIDNOTSTREAM")) {
                mStream.deleteInBackground();
            }
        }
    }

    private void animateBlurBanner() {
        // The blurred label is brought to the front so it draws above the preview.
        tvBlurredIndicator.bringToFront();

        tvBlurredIndicator.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_right));
        tvBlurredIndicator.setVisibility(View.VISIBLE);
    }

    public void hideBlurBanner() {
        tvBlurredIndicator.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_right));
        tvBlurredIndicator.setVisibility(View.GONE);
    }

    private void animateLoves() {
        // A bounce already running is not restarted.
        if (!animatorSet.isRunning() && !animatorSet.isStarted()) {
            animatorSet.start();
        }
    }

    /**
     * mod values 0 to 6 pick a heart colour and count; other values draw nothing. The like count
     * is raised before this runs, so the 50th like (49 → 50) fails the < 50 test and sets off a
     * burst of 172 hearts instead, with analytics, a one-time chat line, and a reset of the count.
     */
    private void heartsAnimation(int number) {
        if (likecount < 50) {
            switch (number) {
                case 0:

                    ParticleSystem particleSystem = new ParticleSystem(this, 3, getResources().getDrawable(R.drawable.ic_heart_green), 5000);
                    particleSystem.setSpeedModuleAndAngleRange(0.05f, 0.07f, 85, 100)
                            .setRotationSpeed(2)
                            .addModifier(new AlphaModifier(200, 0, 500, 5000))
                            .addModifier(new ScaleModifier(0f, 1f, 0, 300))
                            .setAcceleration(0.000005f, 270)
                            .emit(findViewById(R.id.tvLikeCount), 1, 1000);

                    break;
                case 1:

                    ParticleSystem particleSystem1 = new ParticleSystem(this, 4, getResources().getDrawable(R.drawable.ic_heart_blue), 5000);
                    particleSystem1.setSpeedModuleAndAngleRange(0.05f, 0.07f, 85, 100)
                            .setRotationSpeed(2)
                            .addModifier(new AlphaModifier(200, 0, 500, 5000))
                            .addModifier(new ScaleModifier(0f, 1f, 0, 300))
                            .setAcceleration(0.000005f, 270)
                            .emit(findViewById(R.id.tvLikeCount), 1, 1000);
                    break;
                case 2:

                    ParticleSystem particleSystem2 = new ParticleSystem(this, 2, getResources().getDrawable(R.drawable.ic_heart_yellow), 5000);
                    particleSystem2.setSpeedModuleAndAngleRange(0.05f, 0.07f, 85, 100)
                            .setRotationSpeed(2)
                            .addModifier(new AlphaModifier(200, 0, 500, 5000))
                            .addModifier(new ScaleModifier(0f, 1f, 0, 300))
                            .setAcceleration(0.000005f, 270)
                            .emit(findViewById(R.id.tvLikeCount), 1, 1000);
                    break;
                case 3:

                    ParticleSystem particleSystem3 = new ParticleSystem(this, 6, getResources().getDrawable(R.drawable.ic_heart_pink), 5000);
                    particleSystem3.setSpeedModuleAndAngleRange(0.05f, 0.07f, 85, 100)
                            .setRotationSpeed(2)
                            .addModifier(new AlphaModifier(200, 0, 500, 5000))
                            .addModifier(new ScaleModifier(0f, 1f, 0, 300))
                            .setAcceleration(0.000005f, 270)
                            .emit(findViewById(R.id.tvLikeCount), 1, 1000);
                    break;
                case 4:

                    ParticleSystem particleSystem4 = new ParticleSystem(this, 3, getResources().getDrawable(R.drawable.ic_heart_green), 5000);
                    particleSystem4.setSpeedModuleAndAngleRange(0.05f, 0.07f, 85, 100)
                            .setRotationSpeed(2)
                            .addModifier(new AlphaModifier(200, 0, 500, 5000))
                            .addModifier(new ScaleModifier(0f, 1f, 0, 300))
                            .setAcceleration(0.000005f, 270)
                            .emit(findViewById(R.id.tvLikeCount), 1, 1000);

                    break;
                case 5:

                    ParticleSystem particleSystem5 = new ParticleSystem(this, 2, getResources().getDrawable(R.drawable.ic_heart_purple), 5000);
                    particleSystem5.setSpeedModuleAndAngleRange(0.05f, 0.07f, 85, 100)
                            .setRotationSpeed(2)
                            .addModifier(new AlphaModifier(200, 0, 500, 5000))
                            .addModifier(new ScaleModifier(0f, 1f, 0, 300))
                            .setAcceleration(0.000005f, 270)
                            .emit(findViewById(R.id.tvLikeCount), 1, 1000);
                    break;
                case 6:

                    ParticleSystem particleSystem6 = new ParticleSystem(this, 3, getResources().getDrawable(R.drawable.ic_heart_red_outline_light), 5000);
                    particleSystem6.setSpeedModuleAndAngleRange(0.05f, 0.07f, 85, 100)
                            .setRotationSpeed(2)
                            .addModifier(new AlphaModifier(200, 0, 500, 5000))
                            .addModifier(new ScaleModifier(0f, 1f, 0, 300))
                            .setAcceleration(0.000005f, 270)
                            .emit(findViewById(R.id.tvLikeCount), 1, 1000);
                    break;
            }
        } else {
            likecount = 0;
            if (!gotFirstLoveTsunami) {
                gotFirstLoveTsunami = true;

                StreamChat comment = new StreamChat();
                comment.Comment = "Your first Love Tsunami &#x1f495;";
                comment.Username = "dormero";
                StreamChatView scv = new StreamChatView(this);
                scv.setChat(comment, true);
                streamChatHolder.addView(scv);
            }
            new ParticleSystem(this, 86 * 2, getResources().getDrawable(R.drawable.ic_heart_red_outline_light), 2500)
                    .setSpeedModuleAndAngleRange(0.01f, 0.25f, 90, 270)
                    .addModifier(new AlphaModifier(255, 0, 500, 2500))
                    .addModifier(new ScaleModifier(0f, 1f, 0, 400))
                    .oneShot(btnLike, 86 * 2, new DecelerateInterpolator(2.0f));

            Map<String, String> event = new HashMap<String, String>();
            event.put("analytics_event_tsunami_receive_source", Publisher.class.getSimpleName());
            Localytics.tagEvent("analytics_event_tsunami_receive", event);
            Localytics.incrementProfileAttribute("analytics_profile_attributes_TSUNAMIS_received", 1, Localytics.ProfileScope.APPLICATION);
        }
    }

    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard only when some view has focus.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Announces the new stream to the hub; run directly inside startStreaming's save callback.
     */
    private class StreamStartedRunnable implements Runnable {

        @Override
        public void run() {
            try {
                if (HubConnectionFactory.getInstance().getBroadcastHub() != null){
                    // The call is not waited for; with no hub nothing is sent, and failures are only
                    // logged.
                    HubConnectionFactory.getInstance().getBroadcastHub().invoke("NewStreamStarted", mStream.getObjectId()).onError(HubConnectionFactory.LOG_ERROR);
                }

            }
            catch(Exception ex)
            {
                Crashlytics.logException(ex);
                if(ex != null && ex.getMessage() != null)
                {
                    Crashlytics.getInstance().core.log(Log.DEBUG,TAG,ex.getMessage());
                }
            }
        }

    }

    /**
     * Announces the end to the hub; run directly by stopStreaming.
     */
    private class StreamEndedRunnable implements Runnable {

        @Override
        public void run() {
            try {
                if (HubConnectionFactory.getInstance().getBroadcastHub() != null){
                    // Like the start notice, a failed call is only logged and the stream-ended
                    // notice is not retried.
                    HubConnectionFactory.getInstance().getBroadcastHub().invoke("StreamEnded", mStream.getObjectId()).onError(HubConnectionFactory.LOG_ERROR);
                }

            }
            catch(Exception ex)
            {
                Crashlytics.logException(ex);
                if(ex != null && ex.getMessage() != null)
                {
                    Crashlytics.getInstance().core.log(Log.DEBUG,TAG,ex.getMessage());
                }
            }
        }

    }

    /**
     * Resamples the source to the target size on a background thread, then muxes its video with
     * the original audio into finalfile2 with FFmpeg.
     */
    class ResampleTask extends AsyncTask<Uri, Void, Uri> {
        Resolution res = Resolution.RESOLUTION_270P;

        /**
         * Odd sides are rounded down to even, so 271x480 becomes 270x480.
         */
        ResampleTask(Resolution _res) {
            // Encoder dimensions must be even
            if (_res.getHeight() % 2 == 0) {
                res.setHeight(_res.getHeight());
            } else {
                res.setHeight(_res.getHeight() - 1);
            }
            if (_res.getWidth() % 2 == 0) {
                res.setWidth(_res.getWidth());
            } else {
                res.setWidth(_res.getWidth() - 1);
            }
        }

        @Override
        protected Uri doInBackground(Uri... params) {
            // Both the input and output Uris are required; with fewer, null is returned and
            // nothing follows.
            if (params.length < 2)
                return null;

            Uri inputUri = params[0];
            Uri outputUri = params[1];

            /* Create a new instance of VideoResampler */
            VideoResampler resampler = new VideoResampler();

            /* Add the input file to the VideoResampler */
            resampler.addSamplerClip(new SamplerClip(inputUri));

            /* Set the output path */
            resampler.setOutput(outputUri);

            /* Specify the output width and height */
            resampler.setOutputResolution(res.getWidth(), res.getHeight());

            /* Specify the frame rate for the video */
            resampler.setOutputFrameRate(30);

            /* Specify the bit rate use */
            resampler.setOutputBitRate(512 * 1000);

            /* Start the resampling job */
            try {
                resampler.start(this);
            } catch (Throwable e) {
                e.printStackTrace();
                // A failed resample returns null, so no mux runs and fileConverted stays false.
                return null;
            }

            return outputUri;
        }

        @Override
        protected void onPostExecute(Uri uri) {
            if (uri != null) {
                // Mux the video of the first input with the audio of the second
                preparedcommand = "-i__" + finalfile.getAbsolutePath() + "__" + "-i__" + videoUrl + "__" + "-map__0:v:0__-map__1:a:0__-c__copy__-movflags__faststart__-y__-metadata:s:v:1__rotate=0__" + finalfile2.getAbsolutePath();
                // The mux runs through execFFmpegBinary, whose onSuccess marks the file ready and
                // points the preview at finalfile2.
                String[] finalcomm = preparedcommand.split("__");
                execFFmpegBinary(finalcomm,null);
            }
        }

    }

    /**
     * Every event posts to realtimeHandler, so the views are touched on the main thread.
     */
    public class HubListener
    {
        public void hello() {
            realtimeHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "called hello");
                }
            });
        }

        /**
         * Shows a "Just joined!" bubble for 6 s and replaces the live count with the count sent by
         * the hub.
         */
        public void someoneJoinedStream(final String user_name, final long count)
        {
            realtimeHandler.post(new Runnable() {
                @Override
                public void run() {
                    StreamChat com = new StreamChat();
                    com.Comment = "Just joined!";
                    com.Username = user_name;
                    final StreamChatView scv = new StreamChatView(
                            Publisher.this);
                    scv.setChat(com, false);
                    streamChatHolder.addView(scv);
                    final ObjectAnimator anim = ObjectAnimator.ofFloat(
                            scv, "alpha", 1.f, 0.0f);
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
                    tvLiveCount.setText("" + count);
                }
            });
        }


        public void someoneLeftStream(final String name, final long count)
        {
            realtimeHandler.post(new Runnable() {
                @Override
                public void run() {
                    tvLiveCount.setText("" + count);
                }
            });

        }

        /**
         * Each like raises likecount, bounces the button and draws hearts in the colour chosen by
         * mod; likes after the stream ends also go to the profile.
         */
        public void someoneLikedStream(String userid,int mod)
        {
            final int temp_mod = mod;
            realtimeHandler.post(new Runnable() {
                @Override
                public void run() {
                    likecount++;
                    animateLoves();
                    heartsAnimation(temp_mod);
                    if (isStreamingOver) {
                        Localytics.incrementProfileAttribute("analytics_profile_attributes_likes_received", 1L,
                                Localytics.ProfileScope.APPLICATION);
                    }
                }
            });
        }

        public void sentChat(final String userid,final String username,final int mod,final String msg)
        {
            realtimeHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Own messages are already shown locally
                    if (!userid.equals(ParseUser.getCurrentUser().getObjectId())) {
                        StreamChat com = new StreamChat();
                        com.Comment = msg;
                        com.Username = username;
                        com.UserId = userid;
                        final StreamChatView sv = new StreamChatView(Publisher.this);
                        sv.setChat(com, false);
                        streamChatHolder.addView(sv);
                        final ObjectAnimator anim = ObjectAnimator.ofFloat(
                                sv, "alpha", 1.f, 0.0f);
                        anim.setStartDelay(6000);
                        anim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                sv.setVisibility(View.GONE);
                                streamChatHolder.removeView(sv);
                            }
                        });
                        anim.start();
                    }
                }
            });
        }
    }

    /**
     * Handles the speed-test download. A failure retries up to twice and then reports the link as
     * too slow; a success grades the link into internetState and calls prepareStreaming; download
     * progress drives the two gauges.
     */
    public final class ImageRequestListener implements RequestListener<Bitmap>, RequestProgressListener {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            dwProgressBar.setSecondaryProgress(0);
            mycpb.setProgress(0);
            buts = 0.0;
            // The reset makes the next grade UNKNOWN, so the retry below always downloads again.
            mConnectionClassManager.reset();
            stopButton.setEnabled(false);
            // Retry the speed test a couple of times before giving up
            if(mTries < 2) {
                // Retries keep the first start time, so the final duration covers every attempt.
                resetCheckTimer = false;
                mTries++;
                CheckSpeedIfRequired();
                mLiveBanner.setText("CHECKING INTERNET");
                lastStatus = "CHECKING INTERNET";
                btnstartstreaming.setAlpha(0.5f);
                btnstartstreaming.setEnabled(false);
            }
            else {
                resetCheckTimer = true;
                speedCheckEndTime = System.currentTimeMillis();
                // Duration in whole seconds: 7800 ms across three attempts reports 7.
                long duration = (speedCheckEndTime - speedCheckStartTime) / 1000;
                mLiveBanner.setText("INTERNET TOO SLOW");
                lastStatus = "INTERNET TOO SLOW";
                progresscontentripple.setVisibility(View.GONE);
                btnstartstreaming.setAlpha(0.5f);
                btnstartstreaming.setEnabled(false);

                Map<String, String> localyticsEvents = new HashMap<>();
                localyticsEvents.put("analytics_event_attributes_internet_speed", spiceException.getMessage());
                localyticsEvents.put("analytics_event_attributes_internet_speed_quality", String.valueOf(mConnectionClassManager.getCurrentBandwidthQuality()));
                localyticsEvents.put("analytics_event_attributes_internet_speed_test_tries", String.valueOf(mTries));
                localyticsEvents.put("analytics_event_attributes_internet_speed_test_source", Publisher.class.getSimpleName());
                localyticsEvents.put("analytics_event_attributes_internet_speed_duration", String.valueOf(duration));
                Localytics.tagEvent("analytics_event_low_internet_speed", localyticsEvents);

            }
        }

        @Override
        public void onRequestSuccess(Bitmap bitmap) {
            try
            {
            resetCheckTimer = true;
            speedCheckEndTime = System.currentTimeMillis();
            // One bandwidth sample: that many bytes over the measured milliseconds.
            mConnectionClassManager.addBandwidth(1036 * 1024, (speedCheckEndTime - speedCheckStartTime));
            buts = mConnectionClassManager.getDownloadKBitsPerSecond();
            long duration = (speedCheckEndTime - speedCheckStartTime) / 1000;
            mTries = 0;
            mycpb.setProgress(0);
            dwProgressBar.setSecondaryProgress(0);
            btnvideopreview.setVisibility(View.VISIBLE);
            // UNKNOWN, POOR, or MODERATE under 320 kbit/s is too slow: MODERATE at 250 leaves
            // Start off, MODERATE at 400 gives state 1.
            if(mConnectionClassManager.getCurrentBandwidthQuality() == ConnectionQuality.UNKNOWN ||
                    mConnectionClassManager.getCurrentBandwidthQuality() == ConnectionQuality.POOR ||
                    mConnectionClassManager.getCurrentBandwidthQuality() == ConnectionQuality.MODERATE && buts < 320)
            {
                progresscontentripple.setVisibility(View.GONE);
                mLiveBanner.setText("INTERNET TOO SLOW");
                lastStatus = "INTERNET TOO SLOW";
                btnstartstreaming.setAlpha(0.5f);
                btnstartstreaming.setEnabled(false);
                internetState = 0;

            }
            else if(mConnectionClassManager.getCurrentBandwidthQuality() == ConnectionQuality.MODERATE && buts >= 320 || mConnectionClassManager.getCurrentBandwidthQuality() == ConnectionQuality.GOOD)
            {

                // MODERATE from 320 kbit/s, or GOOD, is state 1 and shows READY | SLOW.
                internetState = 1;
                prepareStreaming(internetState);
            }
            else if(mConnectionClassManager.getCurrentBandwidthQuality() == ConnectionQuality.EXCELLENT)
            {
                // EXCELLENT is state 2 and shows READY | FAST.
                internetState = 2;
                prepareStreaming(internetState);
            }
            synchronized (Boolean.valueOf(isInternetCheckCompleted)){
                isInternetCheckStarted = false;
                isInternetCheckCompleted = true;
            }
            Map<String, String> localyticsEvents = new HashMap<>();
            localyticsEvents.put("analytics_event_attributes_internet_speed", String.valueOf(buts));
            localyticsEvents.put("analytics_event_attributes_internet_speed_quality", String.valueOf(mConnectionClassManager.getCurrentBandwidthQuality()));
            localyticsEvents.put("analytics_event_attributes_internet_speed_test_tries", String.valueOf(mTries));
            localyticsEvents.put("analytics_event_attributes_internet_speed_test_source", Publisher.class.getSimpleName());
            localyticsEvents.put("analytics_event_attributes_internet_speed_duration", String.valueOf(duration));
            Localytics.tagEvent("analytics_event_low_internet_speed", localyticsEvents);
        }
        catch(Exception oex)
        {
            // Any exception while grading counts as a too-slow link and resets the manager.
            Crashlytics.logException(oex);
            mConnectionClassManager.reset();
            mLiveBanner.setText("INTERNET TOO SLOW");
            lastStatus = "INTERNET TOO SLOW";
            btnstartstreaming.setAlpha(0.5f);
            btnstartstreaming.setEnabled(false);
            resetCheckTimer = true;
            speedCheckEndTime = System.currentTimeMillis();
            long duration = (speedCheckEndTime - speedCheckStartTime) / 1000;
            Map<String, String> localyticsEvents = new HashMap<>();
            localyticsEvents.put("analytics_event_attributes_internet_speed", "-1");
            localyticsEvents.put("analytics_event_attributes_internet_speed_quality", String.valueOf(mConnectionClassManager.getCurrentBandwidthQuality()));
            localyticsEvents.put("analytics_event_attributes_internet_speed_test_tries", String.valueOf(mTries));
            localyticsEvents.put("analytics_event_attributes_internet_speed_test_source", Publisher.class.getSimpleName());
            localyticsEvents.put("analytics_event_attributes_internet_speed_duration", String.valueOf(duration));
            Localytics.tagEvent("analytics_event_low_internet_speed", localyticsEvents);

        }
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            // Progress means a download is under way, so the start time is kept.
            resetCheckTimer = false;
            switch (progress.getStatus()) {
                case LOADING_FROM_NETWORK:
                    // Progress runs from 0 to 1; 0.42 sets the circle to 42 and the bar to 42.
                    mycpb.setProgress(progress.getProgress() * 100);
                    dwProgressBar.setSecondaryProgress(Math.round(progress.getProgress() * 100));
                    break;
                default:
                    break;
            }

            Log.d(TAG,"Binary progress : " + progress.getStatus() + " - " + Math.round(progress.getProgress() * 100));
        }
    }

    /**
     * Records end-of-stream analytics from the stream's counters, using fresh values from the fetch
     * when they are available.
     * stopStreaming(true) passes it to the fetch of the stream's public information when a
     * stream ends on an internal failure (analytics_event_stream_error).
     */
    static class StreamErrorCallback implements GetCallback<ParseObject> {
        /**
         * The activity whose mStream, live time and infinity box are read when the callback fires.
         */
        final Publisher this$0;

        StreamErrorCallback(Publisher publisher) {
            this.this$0 = publisher;
        }

        /**
         * With a fetch error or no object, the counts come from the stream's local
         * public-information pointer; otherwise from the fetched object. Both report the error as
         * INVALID_STATE and add one recorded stream and the like count to the profile.
         */
        public void done(ParseObject thisstream, ParseException e) {
            Map<String, String> streamdetails = new HashMap<>();
            if(e != null || thisstream == null) {
                streamdetails.put("analytics_event_attributes_stream_viewers", String.valueOf(this.this$0.mStream.getParseObject("streamPublicInformation").getInt("viewCount")));
                streamdetails.put("analytics_event_attributes_stream_chats", String.valueOf(this.this$0.mStream.getParseObject("streamPublicInformation").getInt("commentCount")));
                streamdetails.put("analytics_event_attributes_stream_likes", String.valueOf(this.this$0.mStream.getParseObject("streamPublicInformation").getInt("likeCount")));
                streamdetails.put("analytics_event_attributes_stream_duration", String.valueOf(this.this$0.timeInMilliseconds));
                streamdetails.put("analytics_event_attributes_stream_id", this.this$0.mStream.getObjectId());
                streamdetails.put("analytics_event_attributes_stream_isblurred", String.valueOf(this.this$0.mStream.getIsBlurred()));
                streamdetails.put("analytics_event_attributes_stream_isinfinity", String.valueOf(this.this$0.chkInfinityStreaming.isChecked() && this.this$0.allowedInfinityStreaming));
                streamdetails.put("analytics_event_attributes_stream_isprivate", String.valueOf(this.this$0.mStream.getIsPrivate()));
                if(this.this$0.mStream.getIsPrivate()) {
                    streamdetails.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
                } else {
                    streamdetails.put("analytics_event_attributes_stream_private_count", "0");
                }
                streamdetails.put("analytics_event_attributes_stream_islive", "false");
                streamdetails.put("analytics_event_attributes_stream_error", "INVALID_STATE");
                Localytics.tagEvent("analytics_event_stream_error", streamdetails);
                Localytics.incrementProfileAttribute("analytics_profile_attributes_recordedstreamed", 1L, Localytics.ProfileScope.APPLICATION);
                Localytics.incrementProfileAttribute("analytics_profile_attributes_likes_received", this.this$0.mStream.getParseObject("streamPublicInformation").getInt("likeCount"), Localytics.ProfileScope.APPLICATION);
            } else {
                streamdetails.put("analytics_event_attributes_stream_viewers", String.valueOf(thisstream.getInt("viewCount")));
                streamdetails.put("analytics_event_attributes_stream_chats", String.valueOf(thisstream.getInt("commentCount")));
                streamdetails.put("analytics_event_attributes_stream_likes", String.valueOf(thisstream.getInt("likeCount")));
                streamdetails.put("analytics_event_attributes_stream_duration", String.valueOf(this.this$0.timeInMilliseconds));
                streamdetails.put("analytics_event_attributes_stream_id", this.this$0.mStream.getObjectId());
                streamdetails.put("analytics_event_attributes_stream_isblurred", String.valueOf(this.this$0.mStream.getIsBlurred()));
                streamdetails.put("analytics_event_attributes_stream_isinfinity", String.valueOf(this.this$0.chkInfinityStreaming.isChecked() && this.this$0.allowedInfinityStreaming));
                streamdetails.put("analytics_event_attributes_stream_isprivate", String.valueOf(this.this$0.mStream.getIsPrivate()));
                if(this.this$0.mStream.getIsPrivate()) {
                    streamdetails.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
                } else {
                    streamdetails.put("analytics_event_attributes_stream_private_count", "0");
                }
                streamdetails.put("analytics_event_attributes_stream_islive", "false");
                streamdetails.put("analytics_event_attributes_stream_error", "INVALID_STATE");
                Localytics.tagEvent("analytics_event_stream_error", streamdetails);
                Localytics.incrementProfileAttribute("analytics_profile_attributes_recordedstreamed", 1L, Localytics.ProfileScope.APPLICATION);
                Localytics.incrementProfileAttribute("analytics_profile_attributes_likes_received", thisstream.getInt("likeCount"), Localytics.ProfileScope.APPLICATION);
            }

        }
    }

    // Rethrows any throwable without declaring it (convertFile's catch of undeclared$).
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Appends one line, the label and its value, to the publisher log in the cache folder that
     * holds this stream's converted files.
     */
    void writetoFile(String label, Object value) {
        try {
            // Opened in append mode, so each call adds a line; the file sits in the cache folder
            // that onDestroy deletes.
            FileWriter writer = new FileWriter(new File(cache, "publisher.log"), true);
            writer.write(label + ": " + value + "\n");
            writer.close();
        } catch (IOException ioex) {
            Crashlytics.logException(ioex);
        }
    }
}
