package in.dormero.android.fragments;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;
import com.canelmas.let.RuntimePermissionListener;
import com.crashlytics.android.Crashlytics;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.localytics.android.Localytics;
import com.pili.pldroid.streaming.CameraStreamingManager;
import com.pili.pldroid.streaming.FrameCapturedCallback;
import com.pili.pldroid.streaming.StreamingProfile;
import com.pili.pldroid.streaming.widget.AspectFrameLayout;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.wingjay.blurimageviewlib.FastBlurUtil;
import in.dormero.android.extras.Util;
import in.dormero.android.interfaces.BaseCaptureInterface;
import in.dormero.android.interfaces.BroadcastInterface;
import in.dormero.android.models.Stream;
import in.dormero.android.views.DesquaredFrameLayout;
import in.dormero.android.views.DragLayout;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONObject;

/*
 * The fragment that drives the broadcast screen: streaming state callbacks,
 * the blur-screenshot pipeline built on FFmpeg, and the timer and delay
 * runnables that update the live banner and progress bar.
 */
public class broadcastFragment extends Fragment implements CameraStreamingManager.StreamingStateListener, CameraStreamingManager.StreamingSessionListener, RuntimePermissionListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "BroadcastFragment";

    private boolean anyShareClicked=false;
    private long lastPress = 0;
    private boolean basicInitOver=false, getScreenshot=false;
    private Handler customHandler = new Handler();
    /**
     * Static, so it is shared by every instance. All UI posting in this class goes through it, so
     * it must be set before any callback fires.
     */
    static Activity context;
    private static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4f);

    protected CameraStreamingManager mCameraStreamingManager;
    protected BaseCaptureInterface mInterface;
    protected BroadcastInterface broadcastInterface;
    protected JSONObject mJSONObject;
    protected String mStatusMsgContent;

    @Inject
    FFmpeg ffmpeg;

    private File cache;
    private File initFile;
    File finalFile;

    AspectFrameLayout cameraholder;
    private DesquaredFrameLayout desquaredFrameLayout;
    GLSurfaceView cameraPreview;
    ImageView screenshotholder;
    private RelativeLayout settingsholder;
    RelativeLayout screenshotholdercontainer;
    private ImageButton retry;

    private TextView slidehelper;
    private ProgressBar myProgressBar;
    private ImageButton deleteStream;
    private RelativeLayout progresscontentripple;
    private TextView mLiveBanner;
    private StreamingProfile mProfile;
    private String mParam1;
    private String mParam2;
    private View view;

    private static final int VIDEO_PICKER_REQUEST = 2900;
    private static final int PRIVATE_PICKER_REQUEST = 2901;

    private Handler delaycustomHandler = new Handler();
    private Handler realtimeHandler = new Handler();
    private Handler screenshotHandler = new Handler();
    private Handler delayStartHandler = new Handler();
    private long startTime = 0L, timeInMilliseconds = 0L, updatedTime = 0L;
    /**
     * 240000 ms is four minutes.
     */
    private long upperTimeLimit = 240000L;
    private long delayStartTime = 0L,delayTimeInMilliseconds = 0L;
    private int recorddelayinMS=0;
    private boolean allowedInfinityStreaming=false;
    private Stream mStream;
    private HubListener hl = new HubListener();
    private int likecount = 0;
    private TextView tvLiveCount, tvLikeCount, tvBlurredIndicator;
    private ImageView ivPublicPrivate, btnLike, galleryBtn;
    private ImageButton flashIcon, stopButton, facing, video, chkFBShare, chkWhatsAppShare, chkTwitterShare, btnCloseBlurPreview;
    LinearLayout streamChatHolder;
    private RelativeLayout rsDelaySelectorHolder, drawerHolder, publicprivatebutton, addtitlebutton, startdelaybutton,
            blurbutton, locationbutton, closedtoolsholder, closingtoolsholder, choosegallerybutton;

    private CheckBox chkBlur, chkSaveMoments, chkAddTitle, chkLocationSharing, chkInfinityStreaming, chkFlash2;
    private SegmentedGroup rsDelaySelector;
    private Map<Integer, Integer> mSupportVideoQualities;
    private Map<Integer, Integer> mSupportAudioQualities;
    private EditText streamDescription;
    private TextView startdelaybuttonhelper2, blurbuttonhelper2, tvPublicPrivateHelper2, locationsharinghelper2;

    /**
     * captureFrame uses the 272x480 pair.
     */
    private int screenshotWidth_1 = 272, screenshotHeight_1 = 480, screenshotWidth_2 = 360, screenshotHeight_2 = 640, screenshotWidth_3 = 480, screenshotHeight_3 = 854;
    private boolean allowedBlur = true;
    private boolean gotFirstLoveTsunami=false;
    ImageButton flipper2;
    AnimatorSet animatorSet = new AnimatorSet();
    private DragLayout broadcastfragmentcontainer;

    private boolean isStreamingOver=false, isStreamingStarted=false, recordBtnEnabled=false;
    private boolean twitterinstalled=false, facebookAppFound=false, whatsappfound=false, canPushNow=false, alreadyPushed=false;

    private int qualityChangeIndicator=0;
    private boolean screenshotholderclickable=false;
    private boolean flashState;
    private Boolean firstLoad=true;

    Boolean ffmpegloaded = false;
    /**
     * Holds the last FFmpeg command and is logged in the start and finish callbacks.
     */
    String preparedcommand = "";

    View.OnClickListener mStopButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a streaming manager, the user only sees a toast and nothing stops.
            if (mCameraStreamingManager != null) {
                mCameraStreamingManager.stopStreaming();
            } else {
                Toast.makeText(context, "Please retry again", Toast.LENGTH_SHORT).show();
            }
        }
    };

    public interface OnFragmentInteractionListener {
        public void hideKeyboard();
    }

    private OnFragmentInteractionListener mListener;

    private void stopFFmpegBinary() {
        // Kills only when a command is running.
        if (ffmpeg.isFFmpegCommandRunning()) {
            ffmpeg.killRunningProcesses();
        }
    }

    private void execFFmpegBinary(final String[] command, Object o) {
        try {
            ffmpeg.execute(command, o, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s, Object o) {
                    Log.d(TAG, "FAILED with output : " + s);
                    screenshotholderclickable=false;
                }

                @Override
                public void onSuccess(String s, Object o) {
                    Log.d(TAG, "SUCCESS : " + s);
                    // Callback results reach the views only through the UI thread.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            screenshotholdercontainer.setVisibility(View.VISIBLE);
                            Picasso.with(context)
                                    .load(finalFile).memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .into(screenshotholder);
                        }
                    });
                    // Set on the callback thread, not the UI thread.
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
            // The frame is dropped while another FFmpeg command runs; nothing retries it.
            Log.d(TAG, "ffmpeg already running");
            screenshotholderclickable=false;
        }
    }

    private void loadFFMpegBinary() {
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    Map<String, String> values = new HashMap<>();
                    values.put("analytics_event_attributes_file_conversion_failed_error", "ffmpeg_not_supported");
                    values.put("analytics_event_attributes_file_conversion_failed_command", "loadFFMpegBinary():BroadcastActivity");
                    Localytics.tagEvent("analytics_event_stream_conversion_failed", values);
                    ffmpegloaded = false;
                    screenshotholderclickable=false;
                    // Capture is posted whether or not FFmpeg loaded; ffmpegloaded picks the blur
                    // path.
                    screenshotHandler.postDelayed(screenshotThread, 0);
                }

                @Override
                public void onSuccess() {
                    ffmpegloaded = true;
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
     * Can be called from any thread. When state is true, the record button and delay selector are
     * enabled at full opacity. When it is false, both are disabled and the button is dimmed to
     * 0.2.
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

    private Runnable screenshotThread = new Runnable() {

        public void run() {
            // This runnable never reposts itself, so it captures one frame per post. Once
            // basicInitOver is set, a call without getScreenshot or a camera manager clears every
            // pending screenshot post.
            if (getScreenshot && basicInitOver && mCameraStreamingManager !=null) {
                mCameraStreamingManager.captureFrame(screenshotWidth_1,screenshotHeight_1, new FrameCapturedCallback() {
                    private Bitmap bitmap;
                    @Override
                    public void onFrameCaptured(Bitmap bmp) {
                        if(bmp!=null){
                            bitmap=bmp;
                            // Blurring and file writes run on a new thread, off the frame
                            // callback.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (ffmpegloaded) {
                                            saveToSDCard(bitmap);
                                            // blur the saved frame with ffmpeg
                                            preparedcommand = "-i__" + initFile.getAbsolutePath() + "__-vf__hflip,boxblur=10:5__-y__" + finalFile.getAbsolutePath();
                                            String[] finalcomm = preparedcommand.split("__");
                                            execFFmpegBinary(finalcomm, null);
                                        } else {
                                            // Fallback used when the FFmpeg binary did not load.
                                            // It blurs with radius 10 but does not mirror, and the
                                            // result goes to initFile instead of finalFile.
                                            Bitmap tempbmp = FastBlurUtil.doBlur(bitmap, 10, true);
                                            bitmap=tempbmp;
                                            saveToSDCard(bitmap);
                                            context.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    screenshotholdercontainer.setVisibility(View.VISIBLE);
                                                    Picasso.with(context)
                                                            .load(initFile).memoryPolicy(MemoryPolicy.NO_CACHE)
                                                            .into(screenshotholder);
                                                }
                                            });
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } finally {
                                        // The bitmap must not be used after this block;
                                        // saveToSDCard has already recycled it on the paths that
                                        // reach it.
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
                screenshotHandler.removeCallbacksAndMessages(null);
            }
        }
    };

    public void saveToSDCard(Bitmap bmp) throws IOException {

        // When storage is not mounted, nothing is written and no error is raised, so initFile
        // keeps its earlier contents.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            BufferedOutputStream bos = null;
            try {
                bos = new BufferedOutputStream(new FileOutputStream(initFile));
                // PNG is lossless, so the quality value 90 has no effect.
                bmp.compress(Bitmap.CompressFormat.PNG, 90, bos);
                // The caller's bitmap is recycled here, so callers must not draw it after this
                // call.
                bmp.recycle();
            } finally {
                if (bos != null) bos.close();
            }
        }
    }

    private Runnable updateDelayTimerThread = new Runnable() {

        public void run() {

            // delayStartTime is a future uptime, so this gives the time still to wait. For 5300 ms
            // left, secs is 5 and the banner reads "Starting: 05". The modulo wraps delays of 60 s
            // or more.
            delayTimeInMilliseconds = delayStartTime - SystemClock.uptimeMillis();
            int secs = (int) (delayTimeInMilliseconds / 1000);
            secs = secs % 60;

            if (allowedInfinityStreaming && chkInfinityStreaming.isChecked()) {
                customHandler.removeCallbacksAndMessages(null);
            } else if (delayTimeInMilliseconds > 0) {
                mLiveBanner.setText(String.format("Starting: %02d", secs));
                // Polling stops once the delay is no longer positive, leaving the last value on
                // the banner.
                delaycustomHandler.postDelayed(this, 500);
            }
        }

    };

    private Runnable updateTimerThread = new Runnable() {

        public void run() {
            // For 60000 ms elapsed against the 240000 ms limit, updatedTime is 180000, which gives
            // 3 minutes and 0 seconds.
            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
            updatedTime = upperTimeLimit - timeInMilliseconds;

            int secs = (int) (updatedTime / 1000);
            int mins = secs / 60;
            secs = secs % 60;

            // The duration is saved on every 500 ms tick, before the stop checks, so the final
            // tick is saved as well.
            mStream.setDuration(timeInMilliseconds);
            mStream.saveInBackground();
            if (isStreamingOver) {
                customHandler.removeCallbacksAndMessages(null);
            } else if (allowedInfinityStreaming && chkInfinityStreaming.isChecked()) {
                customHandler.removeCallbacksAndMessages(null);
            } else if (updatedTime <= 15000) {
                mLiveBanner.setText(String.format("%02d", secs));
                // Progress counts down from 100. For 12000 ms left, it is 12000 * 100 / 240000 =
                // 5.
                long perc = (updatedTime * 100) / upperTimeLimit;
                myProgressBar.setProgress((int) perc);
                // Ticks are 500 ms apart, so the value is often already negative when this
                // matches. Any value of 50 or less ends the stream.
                if (updatedTime <= 50) {
                    if (mCameraStreamingManager != null) {
                        mCameraStreamingManager.stopStreaming();
                    } else {
                        stopButton.performClick();
                    }
                } else {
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

    @Override
    public boolean onRecordAudioFailedHandled(int err) {

        // Restarts with the hardware codec when Util.isAPI18() holds, and with the software codec
        // otherwise. Returning true reports the failure as handled.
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
        // Restarts are not handled here.
        return false;
    }

    @Override
    public Camera.Size onPreviewSizeSelected(List<Camera.Size> list) {
        return null;
    }
}
