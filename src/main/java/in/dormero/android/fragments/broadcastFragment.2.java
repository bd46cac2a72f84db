package in.dormero.android.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.canelmas.let.RuntimePermissionListener;
import com.crashlytics.android.Crashlytics;
import com.localytics.android.Localytics;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.pili.pldroid.streaming.CameraStreamingManager;
import in.dormero.android.interfaces.BaseCaptureInterface;
import in.dormero.android.models.DataResult;
import in.dormero.android.models.Stream;
import in.dormero.android.views.DesquaredFrameLayout;
import in.dormero.android.views.DragLayout;
import java.util.HashMap;
import java.util.Map;

/**
 * Broadcast screen that reacts to the camera streaming manager's state and session callbacks. It
 * drives the live banner, record controls and the stored Stream's lifecycle state. It also
 * receives runtime permission results.
 */
public class broadcastFragment extends Fragment implements CameraStreamingManager.StreamingStateListener, CameraStreamingManager.StreamingSessionListener, RuntimePermissionListener {
    private ImageButton video;
    private ImageButton stopButton;
    private ImageButton deleteStream;
    private TextView slidehelper;
    private RelativeLayout progresscontentripple;
    private CheckBox chkFlash2;
    private CheckBox chkBlur;
    private DragLayout broadcastfragmentcontainer;
    private RelativeLayout closedtoolsholder;
    private RelativeLayout closingtoolsholder;
    private CheckBox chkInfinityStreaming;
    /**
     * Each Handler binds to the Looper of the thread that constructs the fragment. All three are
     * cleared when state 4 arrives.
     */
    private Handler customHandler = new Handler();
    private Handler delaycustomHandler = new Handler();
    private Handler delayStartHandler = new Handler();
    private long startTime = 0L;
    private long timeInMilliseconds = 0L;
    /**
     * The delay is passed to notifyUsers when the stream goes live.
     */
    private int recorddelayinMS = 0;
    private boolean allowedInfinityStreaming = false;
    private boolean allowedBlur = true;
    private ImageButton flashIcon;
    private TextView mLiveBanner;
    private DesquaredFrameLayout desquaredFrameLayout;
    protected BaseCaptureInterface mInterface;
    protected String mStatusMsgContent;
    private Stream mStream;
    /**
     * Static Activity used to route view work through runOnUiThread. This lets the UI code run on
     * the main thread whichever thread delivers the streaming callbacks.
     */
    static Activity context;
    /**
     * The one-time flags below guard work that must run once per session. isStreamingStarted
     * covers the LIVE setup, and alreadyPushed covers user notification.
     */
    private boolean isStreamingOver = false;
    private boolean isStreamingStarted = false;
    private boolean recordBtnEnabled = false;
    private boolean canPushNow = false;
    private boolean alreadyPushed = false;
    /**
     * Detectes the current streaming state
     * Also performs some UI tasks
     */
    @Override
    public void onStateChanged(final int state, Object extra) {
        // Each branch sets the banner text and the record-button flag, and the shared block at the
        // end applies both on the UI thread. States 7 and 8 return early and skip that block. A
        // state with no case here leaves both values as the previous callback set them, so the
        // banner shows the last text again.
        Log.i("BroadcastFragment", "onStateChanged state:" + state);

        // Each error branch fills this map once and tags a single analytics_event_stream_error
        // event. The map is local, so attributes never carry over between callbacks.
        Map<String, String> eventAttributes = new HashMap<String, String>();

        switch (state) {
            case 0:
                mStatusMsgContent = "CONNECTING";
                // startEvent is called only for state 0. The matching stopEvent call is in state
                // 4.
                mInterface.startEvent();
                recordBtnEnabled = false;
                // isStreamingOver is true only in states 0, 1, 2 and 4. The LIVE and error states
                // set it to false.
                isStreamingOver = true;
                break;
            case 2:
                mStatusMsgContent = "CONNECTING";
                recordBtnEnabled = false;
                isStreamingOver = true;
                break;
            case 3:

                mStatusMsgContent = "LIVE";
                recordBtnEnabled = false;
                isStreamingOver = false;

                //We have to detect if it is this streaming session or some other
                if (!isStreamingStarted) {
                    // The flag is set before the stream-state check. This makes the block below
                    // run once per fragment, even when that check fails, so later LIVE callbacks
                    // only refresh the banner.
                    isStreamingStarted = true;
                    // Only INITIALIZING and DELAYEDSTREAMING move the stream to STREAMING. A
                    // stream already in STREAMING is left alone, and any other state ends the
                    // session through the stop button.
                    if (mStream.getStreamState().equals("INITIALIZING") || mStream.getStreamState().equals("DELAYEDSTREAMING")) {
                        startTime = SystemClock.uptimeMillis();
                        // Users are notified at most once, and only after canPushNow has been set.
                        // Blur is passed only when the checkbox is ticked and blur is allowed.
                        if (canPushNow && !alreadyPushed) {
                            alreadyPushed = true;
                            notifyUsers(recorddelayinMS, chkBlur.isChecked() && allowedBlur, false, false);
                        }
                        // start rendering timer
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The first timer tick is posted 500 ms after the stream goes
                                // live.
                                customHandler.postDelayed(updateTimerThread, 500);

                                // The progress view fades out over 500 ms. Only when the fade ends
                                // is it set to GONE and the desquared layout shown, so the two
                                // never show at full opacity together.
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


                                // The helper text is made visible at zero alpha and faded in with
                                // the default animate() duration. That avoids a one-frame flash at
                                // full opacity.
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
                                // The fade-out starts 4000 ms after this set starts and lasts 1500
                                // ms. The helper is hidden about 5.5 s after going live.
                                animatorSet.play(hidesliderhelperanim).after(4000);
                                animatorSet.start();

                            }
                        });
                        // The state is set and saved before StreamStartedRunnable runs, so that
                        // code sees STREAMING.
                        mStream.setStreamState("STREAMING");
                        // The thumbnail URL is built from the S3 file key with a ".png" suffix.
                        // The saveInBackground below sends it together with the new state.
                        mStream.setThumbnailUrl("http://az784882.vo.msecnd.net/images/" + mStream.getS3FileKey() + ".png");
                        mStream.saveInBackground();
                        // run() is called directly, so the runnable executes on the callback
                        // thread before this method returns. It is not posted to a handler.
                        StreamStartedRunnable ssr = new StreamStartedRunnable();
                        ssr.run();
                    } else if (!mStream.getStreamState().equals("STREAMING")) {
                        // The toast and the stop-button click are posted to the UI thread because
                        // they touch views.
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
                // The private count is the size of DataResult's data only for private streams.
                // Public streams report "0".
                if (mStream.getIsPrivate()) {
                    eventAttributes.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
                } else {
                    eventAttributes.put("analytics_event_attributes_stream_private_count", "0");
                }
                eventAttributes.put("analytics_event_attributes_stream_islive", "true");
                eventAttributes.put("analytics_event_attributes_stream_error", "IO ERROR");
                Localytics.tagEvent("analytics_event_stream_error", eventAttributes);

                break;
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
            case 8:
                // Only a Boolean extra is expected for this state. Null skips the torch update,
                // and any other type throws on the cast.
                if (extra != null) {
                    // Copied into a final local so the UI runnable can capture it.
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
                // The return skips the banner and record-button update, so the previous status
                // text stays.
                return;
            case 4:
                mStatusMsgContent = "OVER";
                recordBtnEnabled = false;
                isStreamingOver = true;

                // All pending handler work is cleared before anything else, so no queued timer or
                // delayed-start callbacks fire after the stream is over.
                customHandler.removeCallbacks(updateTimerThread);
                customHandler.removeCallbacksAndMessages(null);
                delaycustomHandler.removeCallbacksAndMessages(null);
                delayStartHandler.removeCallbacksAndMessages(null);

                // The duration is stored on every end path, including DIDNOTSTREAM and ERROR. The
                // saves below carry it.
                mStream.setDuration(timeInMilliseconds);

                //We want to check if the stream started or not
                if (mStream.getStreamState().equals("STREAMING")) {
                    //The stream actually started
                    if (allowedInfinityStreaming && chkInfinityStreaming.isChecked()) {
                        // Infinity streaming applies only when it is both allowed and ticked. That
                        // matches the isinfinity analytics attribute.
                        mStream.setStreamState("INFINITYSTREAMOVER");
                        mStream.saveInBackground();
                    } else {
                        mStream.setStreamState("RECORDED");
                        mStream.saveInBackground();
                    }

                    // The public-information object is fetched for view, comment and like counts.
                    // If the fetch fails, the same counts are read from the local copy of that
                    // object. The callback runs later, so timeInMilliseconds and the checkbox are
                    // read at that time.
                    mStream.getParseObject("streamPublicInformation").fetchInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject parseObject, ParseException e) {
                            Map<String, String> eventAttributes = new HashMap<String, String>();
                            if (e == null && parseObject != null) {
                                eventAttributes.put("analytics_event_attributes_stream_viewers", String.valueOf(parseObject.getInt("viewCount")));
                                eventAttributes.put("analytics_event_attributes_stream_chats", String.valueOf(parseObject.getInt("commentCount")));
                                eventAttributes.put("analytics_event_attributes_stream_likes", String.valueOf(parseObject.getInt("likeCount")));
                                eventAttributes.put("analytics_event_attributes_stream_duration", String.valueOf(timeInMilliseconds));
                                // In this success path the reported id is the fetched object's id.
                                // Other paths report mStream's id.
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
                                Localytics.incrementProfileAttribute("analytics_profile_attributes_livestreamed", 1, Localytics.ProfileScope.APPLICATION);
                                Localytics.incrementProfileAttribute("analytics_profile_attributes_likes_received",parseObject.getInt("likeCount") , Localytics.ProfileScope.APPLICATION);

                            } else {
                                // The fallback reads the counts from the local copy of the
                                // public-information object, which may be stale.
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
                    // A stream still in DELAYEDSTREAMING never went live. It is marked
                    // DIDNOTSTREAM and reported as cancelled, with no fetch and no profile
                    // increments.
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
                    // Any end state other than STREAMING or DELAYEDSTREAMING is saved as ERROR. It
                    // is still counted as a livestream in the profile attributes.
                    mStream.setStreamState("ERROR");
                    mStream.saveInBackground();

                    // The try covers only what the fetch call throws right away, for example when
                    // getParseObject returns null. Exceptions inside the callback happen later and
                    // are not caught here.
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
                // The stream state was set synchronously above, so this UI runnable sees the final
                // state. ERROR and RECORDED/INFINITYSTREAMOVER each get a snackbar, and
                // DIDNOTSTREAM gets none.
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

                        // The state is re-read here because the runnable runs later. The
                        // saveInBackground calls above do not change the local value.
                        if (mStream.getStreamState().equals("ERROR")) {
                            Snackbar.make(broadcastfragmentcontainer, "Error, ending stream", Snackbar.LENGTH_LONG).show();
                        }
                        if (mStream.getStreamState().equals("RECORDED") || mStream.getStreamState().equals("INFINITYSTREAMOVER")) {
                            Snackbar.make(broadcastfragmentcontainer, "Your replays are getting ready & will be available shortly", Snackbar.LENGTH_LONG).show();
                        }
                    }
                });
                // StreamEndedRunnable runs synchronously after the final state has been set.
                // stopEvent is called last, which pairs with startEvent in state 0.
                StreamEndedRunnable ser = new StreamEndedRunnable();
                ser.run();
                mInterface.stopEvent();
                break;
            case 1:
                mStatusMsgContent = "INITIALIZING";
                recordBtnEnabled = false;
                isStreamingOver = true;

                // The no-argument Handler binds to the Looper of the thread delivering this
                // callback, so that thread must have a Looper, or the constructor throws.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The speed check runs 500 ms after the initializing state, through the
                        // interface. This fragment does not wait for its result.
                        mInterface.checkSpeedIfRequired();
                    }
                }, 500);

                break;
            case 10:

                mStatusMsgContent = "LIVE";
                recordBtnEnabled = false;
                isStreamingOver = false;

                break;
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


        // Every branch that reaches this block sets recordBtnEnabled to false, so the record
        // button ends up disabled and dimmed to 0.2 alpha.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                //Update text only if we have a status message to update
                if (mStatusMsgContent != null) {
                    // A null or empty status keeps whatever text the banner already shows.
                    if (!mStatusMsgContent.isEmpty()) {
                        //We have something
                        mLiveBanner.setText(mStatusMsgContent);
                    }
                }

                // Dimming goes together with disabling, so the button's look always matches
                // whether it can be pressed.
                video.setEnabled(recordBtnEnabled);
                if (!recordBtnEnabled) {
                    video.setAlpha(0.2f);
                } else {
                    video.setAlpha(1.0f);
                }


            }
        });
    }


}
