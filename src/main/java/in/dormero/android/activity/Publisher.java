package in.dormero.android.activity;

import android.animation.AnimatorSet;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.octo.android.robospice.request.simple.BitmapRequest;
import com.pili.pldroid.player.widget.VideoView;
import com.squareup.otto.Subscribe;

import github.ankushsachdeva.emojicon.EmojiconEditText;

import in.dormero.android.R;
import in.dormero.android.handlers.PublishClient;
import in.dormero.android.handlers.SampleSpiceService;
import in.dormero.android.models.Stream;
import in.dormero.android.models.VideoResamplerProgress;
import in.dormero.android.views.AspectFrameLayoutFixedWidth;
import in.dormero.android.views.DesquaredFrameLayout;
import in.dormero.android.views.DragLayout;
import in.dormero.android.views.SendChatButton;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.inject.Inject;
import org.red5.server.messaging.IMessage;

public class Publisher extends ImmersiveActivity  implements SendChatButton.OnSendClickListener {

    private static final int PRIVATE_PICKER_REQUEST = 2901;
    private static final int REQ_DELAY_MILLS = 3000; //3 Seconds
    private static final String TEST_IMAGE_CACHE_KEY = "image";
    public  Fragment instance;
    String videoUrl;
    ImageButton btnstartstreaming;
    ImageButton btnvideopreview;
    ImageButton btnvideopreview2;
    VideoView previewPlaybackpublisher;
    PublishClient client;
    private TextView startdelaybuttonhelper2;
    String lastStatus;

    static String TAG = "Publisher";
    private static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4);
    private long lastPress = 0;
    private BitmapRequest imageRequest;
    //Public preview Layout
    AspectFrameLayoutFixedWidth aspectholderpublisher;
    private DeviceBandwidthSampler mDeviceBandwidthSampler;
    private ConnectionClassManager mConnectionClassManager;
    private ProgressBar dwProgressBar;
    Handler customHandler = new Handler();
    Handler delaycustomHandler = new Handler();
    DesquaredFrameLayout desquaredFrameLayout;
    RelativeLayout settingsholder;
    ImageButton stopButton;
    ImageButton deleteStream;
    private Handler realtimeHandler = new Handler();
    Stream mStream;
    boolean mIsCompleted;
    Handler delayStartHandler = new Handler();
    long startTime = 0L;
    long timeInMilliseconds = 0L;
    private long updatedTime = 0L;
    /**
     * Stream length limit: 240000 ms is four minutes.
     */
    private long upperTimeLimit = 240000;
    private long lastCheck = 0L;
    private long speedCheckStartTime = 0L;
    private long speedCheckEndTime = 0L;
    private boolean resetCheckTimer = true;
    long delayStartTime = 0L;
    private long delayTimeInMilliseconds = 0L;
    int recorddelayinMS = 0;

    //Video Resampleing
    File cache;
    File finalfile;
    RelativeLayout progresscontentripple;
    int timestamp = 0;
    int lastTS = 0;
    LinearLayout streamChatHolder;
    RelativeLayout rsDelaySelectorHolder;
    private SegmentedGroup rsDelaySelector;
    TextView mLiveBanner;
    TextView slidehelper;
    private CircularProgressBar mycpb;
    private ProgressBar myProgressBar;
    private AlertDialog creatingProgress;
    IMessage msg = null;
    CheckBox chkBlur;
    String publishName = "test";
    String host = "streaming.example";
    String app = "recorded_live_v1";
    int port = 1935;
    File finalblur;
    File finalfile2;
    boolean streamerror=false;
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
    private int mReqDelayMills = 3000;
    private boolean anyShareClicked = false;
    private Runnable mVideoReconnect;
    CheckBox chkInfinityStreaming;
    boolean allowedInfinityStreaming = false;
    Runnable updateDelayTimerThread = new Runnable() {

        public void run() {

            // delayStartTime is a future uptimeMillis value, so this is the time still left before
            // the start. Only seconds are shown: 7400 ms left shows "07". Ticks repeat every 500
            // ms until it reaches zero.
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
    boolean isStreamingOver=false;
    boolean isStreamingStarted=false;
    private HubListener hl = new HubListener();
    private int likecount = 0;
    boolean allowedBlur = true;
    private boolean gotFirstLoveTsunami = false;
    private boolean phase1preparation = false;
    Runnable updateTimerThread = new Runnable() {

        public void run() {

            // startTime is on the uptimeMillis clock, so the elapsed time ignores wall-clock
            // changes. Remaining time counts down from upperTimeLimit: after 60000 ms, 180000
            // remain and the bar shows 75.
            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;

            updatedTime = upperTimeLimit - timeInMilliseconds;

            int secs = (int) (updatedTime / 1000);
            int mins = secs / 60;
            secs = secs % 60;

            // The duration is saved on every tick, about every 500 ms, so the stored stream length
            // follows the live one.
            mStream.setDuration(timeInMilliseconds);
            mStream.saveInBackground();

            if(isStreamingOver){
                customHandler.removeCallbacksAndMessages(null);
            }else {
                if(allowedInfinityStreaming && chkInfinityStreaming.isChecked()){
                    customHandler.removeCallbacksAndMessages(null);
                }else {
                    // The numeric countdown only appears in the last 15 seconds. Before that, only
                    // the progress bar moves.
                    if (updatedTime <= 15000) {
                        mLiveBanner.setText(String.format("%02d", secs));
                        long perc = updatedTime * 100 / upperTimeLimit;
                        myProgressBar.setProgress((int) perc);
                        // Below 50 ms left, the loop stops instead of posting another tick that
                        // would show a negative time.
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
    private String fImagename;
    AnimatorSet animatorSet = new AnimatorSet();
    private String btnText = "";
    private boolean twitterinstalled = false;
    private boolean facebookAppFound = false;
    boolean whatsappfound = false;
    @Inject
    FFmpeg ffmpeg;
    boolean fileConverted = false;
    int internetState = 0;
    private String transpose = "0";
    private String intendedResolution = "480:272";
    String preparedcommand = "";
    private long duration = 0L;
    private String durationins = "0.00";
    private String percent = "";
    private int modvalue = 0;
    private String username = "someone";
    private int lastkeyboardheight = 0;
    private int myTotalChatCount = 0;

    @Subscribe
    public void gotResamplerProgress(VideoResamplerProgress resamplesprogress){

        if(resamplesprogress != null){
            // progress is a fraction. With 0.5 and a duration of 90000 ms, the dialog shows 50%
            // and "Processed 45.00 of 90.00 secs".
            final int progress = (int) (resamplesprogress.progress*100);
            // String.format uses the default locale, so the decimal separator may be a comma.
            final String durationins1 = String.format("%.2f", (float) (resamplesprogress.progress*duration) / 1000);
            final String durationins2 = String.format("%.2f", duration / 1000f);

            // The dialog may only be touched on the UI thread, so the update is posted there.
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
     * The dialog cannot be cancelled, and its only button closes the activity. It is posted to the
     * UI thread because it is called from library callbacks.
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
     * Processes are killed only when a command is running.
     */
    private void stopFFmpegBinary() {
        if (ffmpeg.isFFmpegCommandRunning()) {
            ffmpeg.killRunningProcesses();
        }
    }

    /**
     * Progress, start and finish all update creatingProgress, so that dialog must exist before any
     * command is run.
     */
    final void execFFmpegBinary(final String[] command, Object type) {
        try {
            ffmpeg.execute(command, type, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s, Object type) {
                    Log.d(TAG, "FAILED with output : "+s);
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
                            // A failed conversion leaves nothing to stream, so the start button
                            // stays disabled and the speed test is stopped.
                            btnstartstreaming.setAlpha(0.5f);
                            btnstartstreaming.setEnabled(false);
                            cancelCheckSpeed();

                        }
                    });
                }

                @Override
                public void onSuccess(String s, Object type) {
                    Log.d(TAG, "SUCCESS : "+s);
                    fileConverted = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Conversion runs in two passes. After the first pass, videoUrl is
                            // switched from .mp4 to .flv and the second pass starts from it. Only
                            // the second pass loads the preview and ends the conversion UI.
                            if(phase1preparation){
                                phase1preparation = false;
                                videoUrl = videoUrl.replace(".mp4", ".flv");
                                convertFile(false);
                            }else {
                                // The preview must play the same file the conversion produced: the
                                // blurred one only when blur is both checked and allowed.
                                if (chkBlur.isChecked() && allowedBlur)
                                    previewPlaybackpublisher.setVideoPath(finalblur.getAbsolutePath());
                                else
                                    previewPlaybackpublisher.setVideoPath(finalfile2.getAbsolutePath());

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
                            // ffmpeg progress lines carry "time=HH:MM:SS.xx". Only times under ten
                            // minutes match "time=00:0". The 16 characters from the match are e.g.
                            // "time=00:01:23.45", and splitting on "=" leaves "00:01:23.45".
                            String t = s.substring(s.indexOf("time=00:0"), s.indexOf("time=00:0") + 16);
                            String time = t.split("=")[1];

                            // The time is parsed on the epoch date in UTC, so getTime() is the
                            // elapsed milliseconds with no local zone offset. "00:01:23" gives
                            // 83000 plus the fractional field.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS");
                            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Date date = simpleDateFormat.parse("1970-01-01 " + time);
                            final long ltime = date.getTime();
                            // With no known duration, percent keeps its previous value, which
                            // starts as an empty string.
                            if(duration > 0){
                                long perc = 100*ltime/duration;
                                percent = String.valueOf(perc);
                            }


                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The activity may be finishing or the dialog already
                                    // dismissed when a late progress line arrives. Skip the update
                                    // then.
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

                    } catch (ParseException ignored) {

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
     * Both load failures report to analytics and show the dialog that closes the activity. Any
     * other exception is only logged and reported, and the activity stays open.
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

    private double buts = 0;

    private boolean isInternetCheckStarted = false;
    private boolean isInternetCheckCompleted = false;
    private SpiceManager spiceManager = new SpiceManager(SampleSpiceService.class);
    int mTries = 0;

    @Override
    protected void onStart() {
        // The spice manager must be started before requests are executed, and it is stopped with
        // the activity.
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
        // The bandwidth test is skipped only when the last check is under three minutes old
        // (180000 ms) and the quality is known and not POOR. MODERATE also needs buts of at least
        // 320.
        if (!((System.currentTimeMillis() - lastCheck > (3*60*1000))
                || mConnectionClassManager.getCurrentBandwidthQuality() == ConnectionQuality.UNKNOWN
                || mConnectionClassManager.getCurrentBandwidthQuality() == ConnectionQuality.POOR
                || (mConnectionClassManager.getCurrentBandwidthQuality() == ConnectionQuality.MODERATE && buts < 320))) {

            // Re-Check Moderate with Slow interent
            if ((mConnectionClassManager.getCurrentBandwidthQuality() == ConnectionQuality.MODERATE && buts >= 320)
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

            // A test still in flight is cancelled so two downloads never run at once and race to
            // update the banner.
            if(getSpiceManager().isStarted()){
                cancelCheckSpeed();
            }

            // When resetCheckTimer is false, speedCheckStartTime keeps the earlier start, so the
            // measured interval spans the retried attempts.
            if (resetCheckTimer) {
                speedCheckStartTime = System.currentTimeMillis();
            }
            // The test image is removed first so the download is fetched again instead of left
            // over from an earlier test.
            File cacheFile = new File(getCacheDir(), "TEST_DONOTDELETE.png");
            if(cacheFile.exists())
              cacheFile.delete();

            imageRequest = new BitmapRequest("http://streaming.example/images/TEST_DONOTDELETE.png", cacheFile);
            isInternetCheckStarted = true;
            isInternetCheckCompleted = false;


            progresscontentripple.setVisibility(View.VISIBLE);
            internetState =0;
            // lastCheck is set when the test starts, so the three-minute window counts from the
            // start rather than from the result.
            lastCheck = System.currentTimeMillis();
            getSpiceManager().execute(imageRequest, new ImageRequestListener());

            // Streaming stays disabled until the test result arrives.
            btnstartstreaming.setAlpha(0.5f);
            btnstartstreaming.setEnabled(false);


            initRemainingItems();
        }
    }




}
