/*
 * Plays a queue of short video messages held in VideoMessagesRepo, one at a time, on a TextureView
 * through DemoPlayer. Swipes move between messages, and a long press opens a recorder for a reply
 * to the current message's sender. onCreate routes every URL through the proxy and shows message
 * 0. Once the texture exists, preparePlayer starts playback, and each STATE_READY starts a 100 ms
 * updater that drives the progress bar and marks the message viewed. sendVideo builds the reply,
 * starts conversion and a 4.1 s countdown (MyRunnable) that uploads and closes the recorder. Otto
 * @Subscribe handlers map resampling and upload progress onto the sending bar's secondary
 * progress.
 */
package in.dormero.android.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.MotionEventCompat;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.crashlytics.android.Crashlytics;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.localytics.android.Localytics;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.otto.Subscribe;

import in.dormero.android.R;
import in.dormero.android.event.EventLogger;
import in.dormero.android.event.SmoothStreamingTestMediaDrmCallback;
import in.dormero.android.extras.Util;
import in.dormero.android.fragments.CameraShortFragment;
import in.dormero.android.models.IncomingTalky;
import in.dormero.android.models.TalkyVideoMessage;
import in.dormero.android.models.UploadFileProgress;
import in.dormero.android.models.UploadFileProgressOver;
import in.dormero.android.models.VideoMessageMiniModel;
import in.dormero.android.models.VideoMessagesRepo;
import in.dormero.android.models.VideoResamplerProgress;
import in.dormero.android.player.DashRendererBuilder;
import in.dormero.android.player.DemoPlayer;
import in.dormero.android.player.ExtractorRendererBuilder;
import in.dormero.android.player.HlsRendererBuilder;
import in.dormero.android.player.SmoothStreamingRendererBuilder;
import in.dormero.android.player.WidevineTestMediaDrmCallback;
import in.dormero.android.views.AspectFrameLayoutFixedWidth;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoMessagePlayback2 extends BaseVideoMessageActivity implements DemoPlayer.Listener {

    /**
     * Intent extra keys. onResume reads PROVIDER_EXTRA into provider, which only the DASH renderer
     * builder receives.
     */
    public static final String CONTENT_TYPE_EXTRA = "content_type";
    public static final String CONTENT_ID_EXTRA = "content_id";
    public static final String PROVIDER_EXTRA = "provider";
    /**
     * Stream kinds that getRendererBuilder switches on. contentType starts at TYPE_OTHER, which
     * selects the extractor builder.
     */
    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;
    /**
     * One cookie manager shared by all instances, set in the static block to accept cookies only
     * from the server that sent them.
     */
    private static final CookieManager defaultCookieManager;
    private static final int MENU_GROUP_TRACKS = 1;
    private static final int ID_OFFSET = 2;

    static {
        defaultCookieManager = new CookieManager();
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }
    /**
     * The URL the next renderer builder plays. After onCreate it already holds the proxied form,
     * and swipes replace it with the selected message's URL.
     */
    String fullpath;
    private MediaFinishedListener listener;
    /**
     * Non-null only while the position updater should keep running. stopCounter nulls it, and that
     * is what ends the updater's self-rescheduling loop.
     */
    private Handler mPositionHandler;
    /**
     * Desired play state. Long press, double tap, swipes and the end-of-media loop change it, and
     * onResume and removeShortRecorder reapply it.
     */
    private boolean playerPlaying = false;
    private int contentType = TYPE_OTHER;
    private String provider;
    private DemoPlayer player;
    /**
     * True after a new player is built or after an error, so that preparePlayer calls prepare once
     * per fresh or failed player.
     */
    private boolean playerNeedsPrepare;
    /**
     * Start position for the next player built. releasePlayer resets it to 0, so each message,
     * including one reached by a swipe, plays from the start.
     */
    private long playerPosition;
    private EventLogger eventLogger;
    private boolean enableBackgroundAudio;
    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    private AudioCapabilities audioCapabilities;
    String proxyUrl;
    /**
     * Resample job started by sendVideo on the compress path. The cancel button cancels it if
     * present.
     */
    BaseVideoMessageActivity.ResampleTask task;
    /**
     * Lets a buffering callback skip the bar update right after one that reported 100 percent.
     */
    private boolean secondaryProgressSet = false;
    /**
     * Surface wrapping the TextureView's texture. Every player built by a swipe reuses it. It is
     * null until the texture is available and again after the texture is destroyed; swipes check
     * for this.
     */
    Surface surface2;
    /**
     * Handler that drives the send countdown in MyRunnable. It is cleared by cancel and by the
     * countdown's own end.
     */
    private Handler trackSendTimerHandler = new Handler();
    /**
     * Index into the repo list of the message on screen. Swipes keep it within 0 to totalSize - 1,
     * and the viewed bookkeeping and sendVideo read the message at this index.
     */
    int count = 0;
    /**
     * Repo size captured once in onCreate. Swipes use it as the wrap-around bound.
     */
    int totalSize = 0;
    @InjectView(R.id.myProgressBar)
    ProgressBar myProgressBar;
    @InjectView(R.id.playbackViewHolder)
    AspectFrameLayoutFixedWidth playbackViewHolder;
    @InjectView(R.id.playcount)
    TextView playcount;
    @InjectView(R.id.citycountry)
    TextView citycountry;
    @InjectView(R.id.timeofmessage)
    RelativeTimeTextView timeofmessage;
    @InjectView(R.id.senderName)
    TextView senderName;
    @InjectView(R.id.homeRecordButton)
    ImageButton homeRecordButton;
    @InjectView(R.id.cancelSendVideo)
    RelativeLayout cancelSendVideo;
    @InjectView(R.id.sendingCounter)
    TextView sendingCounter;
    /**
     * Built in onCreate and inserted as the first child of playbackViewHolder instead of being
     * injected.
     */
    TextureView texture_view;
    @InjectView(R.id.shortrecordercontainerholder)
    AspectFrameLayoutFixedWidth shortrecordercontainerholder;
    @InjectView(R.id.mySendingProgressBar)
    ProgressBar mySendingProgressBar;
    @InjectView(R.id.pressnholdhint)
    RelativeLayout pressnholdhint;
    private GestureDetector gestureDetector;
    /**
     * Progress ticker that reschedules itself every 100 ms. On each tick it animates the bar to
     * the percentage played and, the first time media has a positive duration, records the current
     * message as viewed.
     */
    private final Runnable mPositionUpdater = new Runnable() {

        @Override
        public void run() {
            if (player != null && mPositionHandler != null) {
                try {

                    // Percentage played. For example, 3000 ms of 12000 ms gives 3000 * 100 / 12000
                    // = 25. A zero duration makes this long division throw, and the catch below
                    // then resets the bar to 0.
                    int value = (int) ((player.getCurrentPosition() * 100) / player.getDuration());

                    ObjectAnimator animation = ObjectAnimator.ofInt(myProgressBar, "progress", value);
                    animation.setDuration(50);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.start();

                    // The Viewed flag on the shared repo entry is set before saving, so later
                    // ticks, and onError, skip this block for the same message.
                    if (!VideoMessagesRepo.getInstance().getData().get(count).Viewed && player.getDuration() > 0) {
                        VideoMessagesRepo.getInstance().getData().get(count).Viewed = true;
                        final TalkyVideoMessage svm = VideoMessagesRepo.getInstance().getData().get(count).svm;
                        // Messages from this fixed sender id with no recipient list are logged as
                        // a new ActivitySVTable row saved in the background, with failures sent to
                        // Crashlytics. Other messages get the current user appended to their
                        // viewed users and are saved with saveEventually, which retries when the
                        // network allows.
                        if (svm.getSender().getObjectId().equals("e0uqZZ5qMH") && null == svm.getRecipientUsers()) {
                            ParseObject activity = new ParseObject("ActivitySVTable");
                            activity.put("From", ParseUser.getCurrentUser());
                            activity.put("To", svm);
                            activity.put("Action", "Viewed");
                            activity.put("Type", "VideoShortMessage");
                            activity.put("ActedOn", svm.getObjectId());
                            activity.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e != null) {
                                        Crashlytics.logException(e);
                                    }
                                }
                            });
                        } else {
                            svm.addViewedUsers(Arrays.asList(ParseUser.getCurrentUser()));
                            svm.saveEventually();
                        }

                        // Analytics for the view: user id, the played (proxied) URL and the
                        // player's duration, plus a per-user view counter.
                        Map<String, String> values = new HashMap<String, String>();
                        values.put("analytics_event_attributes_user_id", ParseUser.getCurrentUser().getObjectId());
                        values.put("analytics_event_attributes_selected_video_source", VideoMessagesRepo.getInstance().getData().get(count).VideoUrl);
                        values.put("analytics_event_attributes_recorded_video_recorded_duration", String.valueOf(player.getDuration()));
                        Localytics.tagEvent("analytics_event_talky_viewed", values);
                        Localytics.incrementProfileAttribute("analytics_profile_attributes_talky_viewed", 1, Localytics.ProfileScope.APPLICATION);
                    }
                } catch (Throwable e) {

                    ObjectAnimator animation = ObjectAnimator.ofInt(myProgressBar, "progress", 0);
                    animation.setDuration(50);
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.start();

                }
            } else {
                // No player yet or the loop is stopping. The bar is reset if it is still bound.
                if (myProgressBar != null) {

                    ObjectAnimator animation = ObjectAnimator.ofInt(myProgressBar, "progress", 0);
                    animation.setDuration(50);
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.start();
                }
            }
            // Reposting only while the handler field is set means stopCounter ends the loop both
            // by removing callbacks and by nulling the field.
            if (mPositionHandler != null) {
                mPositionHandler.postDelayed(this, 100);
            }
        }
    };

    @Subscribe
    public void gotResamplerProgress(final VideoResamplerProgress resamplesprogress) {
        if (resamplesprogress != null) {
            final int progress = (int) ((resamplesprogress.progress * 100.0) / 2);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mySendingProgressBar.setSecondaryProgress(progress);
                }
            });
        }
    }

    @Subscribe
    public void gotUploadProgress(final UploadFileProgress uploadFileProgress) {

        if ((Util.isAPI18()) && (ParseUser.getCurrentUser().getBoolean("compressFiles"))) {
            if (uploadFileProgress != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mySendingProgressBar.setSecondaryProgress((uploadFileProgress.progress / 2) + 50);
                    }
                });

            }
        } else {
            if (uploadFileProgress != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mySendingProgressBar.setSecondaryProgress(uploadFileProgress.progress);
                    }
                });
            }
        }

    }


    @Subscribe
    public void gotUploadProgressOver(final UploadFileProgressOver uploadFileProgressOver) {
        if (uploadFileProgressOver != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mySendingProgressBar.setSecondaryProgress(0);
                }
            });

        }
    }

    @Subscribe
    public void gotNewTalky(final IncomingTalky talky) {
        if (talky != null) {
            Toast.makeText(this, "You got a new Talky", Toast.LENGTH_SHORT).show();


        }
    }

    /**
     * Keeps a single updater chain: an existing handler first has pending runs removed, then one
     * fresh run is posted. This matters because every STATE_READY calls it.
     */
    private void startCounter() {
        if (mPositionHandler == null) {
            mPositionHandler = new Handler();
        } else {
            mPositionHandler.removeCallbacks(mPositionUpdater);
        }

        mPositionHandler.post(mPositionUpdater);
    }

    /**
     * Removes pending ticks and nulls the handler. A tick already running then sees the null field
     * and does not repost.
     */
    private void stopCounter() {
        if (mPositionHandler != null) {
            mPositionHandler.removeCallbacks(mPositionUpdater);

            mPositionHandler = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // player may be null here.
        try {
            if (player != null) {
                player.setBackgrounded(true);
                player.setPlayWhenReady(false);
            }
        } catch (Exception e) {
            //Do nothing.
        }


    }

    @Override
    protected void onResume() {
        // Reread on every resume. It only takes effect when a DASH builder is created later.
        provider = getIntent().getStringExtra(PROVIDER_EXTRA);
        Localytics.tagScreen(VideoMessagePlayback2.class.getSimpleName());
        try {
            // Restores foreground mode and the remembered play state. A player built later starts
            // playing through preparePlayer anyway.
            if (player != null) {
                player.setBackgrounded(false);
                player.setPlayWhenReady(playerPlaying);
            }
        } catch (Exception e) {
            //Do nothing.
        }
        super.onResume();

    }

    @Override
    public void onDestroy() {

        stopCounter();
        releasePlayer();


        super.onDestroy();

        overridePendingTransition(0, 0);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setUseImmersiveMode(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_message_playback2);
        // Fills every @InjectView field through the injector. All view access below depends on
        // this running first.
        ButterKnife.inject(this);


        // The TextureView replaces whatever playbackViewHolder held. Playback cannot start until
        // its SurfaceTexture becomes available.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        texture_view = new TextureView(this);
        texture_view.setLayoutParams(lp);
        playbackViewHolder.removeAllViews();
        playbackViewHolder.addView(texture_view, 0);
        texture_view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Kept in surface2 so swipes can build new players on the same surface without
                // waiting for another texture callback.
                surface2 = new Surface(surface);
                preparePlayer(surface2);

            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // The player drops its reference to the surface before the Surface is released and
                // nulled. Swipes then refuse to navigate until a new texture arrives.
                if (player != null) {
                    player.blockingClearSurface();
                }
                if (surface2 != null) {
                    surface2.release();
                    surface2 = null;
                }
                // Returning true lets the view release the SurfaceTexture, as the TextureView
                // contract defines.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture s) {

            }
        });
        // Aborts a pending reply send: cancels resampling, stops the countdown, closes the
        // recorder, and deletes the source and converted files of the reply registered under
        // finalVideoUri.
        cancelSendVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (task != null) {
                    task.cancel(true);
                }
                // Checked by MyRunnable, which stops reposting and skips the upload when it is
                // set.
                cancelShortVideoSend = true;
                trackSendTimerHandler.removeCallbacksAndMessages(null);
                animateCloseRecorder();
                if (map.containsKey(finalVideoUri)) {
                    TalkyVideoMessage svm = map.get(finalVideoUri);
                    Util.cleanupFiles(svm.getSourceUrl(), svm.getConvertedSourceUrl());
                    map.remove(finalVideoUri);

                }

                // Clears the sending bar 1500 ms later, on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mySendingProgressBar != null) {
                                    mySendingProgressBar.setSecondaryProgress(0);

                                }
                            }
                        });
                    }
                }, 1500);

                Map<String, String> values = new HashMap<String, String>();
                values.put("analytics_event_attributes_user_id", ParseUser.getCurrentUser().getObjectId());
                values.put("analytics_event_attributes_selected_video_source", finalVideoUri);
                values.put("analytics_event_attributes_recorded_video_allowed_duration", String.valueOf(getLengthLimit()));
                // Recorded duration is end minus start as tracked by the base activity.
                values.put("analytics_event_attributes_recorded_video_recorded_duration", String.valueOf(getRecordingEnd() - getRecordingStart()));
                Localytics.tagEvent("analytics_event_talky_cancelled", values);

            }
        });


        senderName.setSelected(true);

        // An empty repo ends the activity before element 0 is read below.
        totalSize = VideoMessagesRepo.getInstance().getData().size();

        if (totalSize == 0) {
            finish();
            return;
        }
        // Rewrites every repo entry's VideoUrl to its proxy URL in place. The shared repo keeps
        // these proxied URLs, and swipes read them directly.
        for (int i = 0; i < VideoMessagesRepo.getInstance().getData().size(); i++) {
            VideoMessageMiniModel vmm = VideoMessagesRepo.getInstance().getData().get(i);

            fullpath = vmm.VideoUrl;
            proxyUrl = proxy.getProxyUrl(fullpath);
            vmm.VideoUrl = proxyUrl;

            VideoMessagesRepo.getInstance().getData().set(i, vmm);
        }

        // The first message is shown first. Its already proxied URL becomes fullpath for the first
        // player.
        VideoMessageMiniModel vmm = VideoMessagesRepo.getInstance().getData().get(0);

        fullpath = vmm.VideoUrl;


        // The counter is 1-based, for example "1 / 5" for the first of five messages.
        playcount.setText("1 / " + String.valueOf(totalSize));
        timeofmessage.setReferenceTime(vmm.CreatedAt.getTime());
        // Shows "City, Country" when both are non-empty, the city alone when there is no country,
        // and the country alone (possibly null) when there is no city.
        if (vmm.City != null && !vmm.City.isEmpty()) {
            String cityctry = vmm.City;
            if (vmm.Country != null && !vmm.Country.isEmpty()) {


                cityctry = cityctry + ", " + vmm.Country;
            }
            citycountry.setText(cityctry);
        } else {
            citycountry.setText(vmm.Country);

        }
        senderName.setText(vmm.SenderName);


        gestureDetector = new GestureDetector(this, new SwipeGestureDetector());
        // Every event goes to the gesture detector, whose result is ignored. The listener returns
        // true for down, up, cancel and outside so the holder keeps getting the gesture; move
        // returns false.
        playbackViewHolder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                boolean disallowinterception = false;

                final int action = MotionEventCompat.getActionMasked(event);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        disallowinterception = true;
                        break;
                    // Lifting the finger after a long press fades the record button out. When the
                    // fade ends, it presses the record button of the fragment that
                    // showShortRecorder added under "fragmentTag", if that fragment is a
                    // CameraShortFragment.
                    case MotionEvent.ACTION_UP:
                        disallowinterception = true;
                        if (longpressactivated) {
                            longpressactivated = false;

                            ObjectAnimator anim = ObjectAnimator.ofFloat(homeRecordButton, "alpha", 1, 0);
                            anim.setStartDelay(0);
                            anim.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animator) {
                                    super.onAnimationStart(animator);
                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    super.onAnimationEnd(animator);
                                    Fragment fragment = getSupportFragmentManager()
                                            .findFragmentByTag("fragmentTag");
                                    if (fragment instanceof CameraShortFragment) {

                                        ((CameraShortFragment) fragment).clickRecordButton();
                                    }
                                }
                            });

                            anim.start();


                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;

                    // Cancel ends an active long press exactly as a finger lift does.
                    case MotionEvent.ACTION_CANCEL:
                        disallowinterception = true;
                        if (longpressactivated) {
                            longpressactivated = false;
                            ObjectAnimator anim = ObjectAnimator.ofFloat(homeRecordButton, "alpha", 1, 0);
                            anim.setStartDelay(0);
                            anim.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animator) {
                                    super.onAnimationStart(animator);
                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    super.onAnimationEnd(animator);
                                    Fragment fragment = getSupportFragmentManager()
                                            .findFragmentByTag("fragmentTag");
                                    if (fragment instanceof CameraShortFragment) {

                                        ((CameraShortFragment) fragment).clickRecordButton();
                                    }
                                }
                            });
                            anim.start();


                        }
                        break;
                    // An outside touch ends an active long press in the same way.
                    case MotionEvent.ACTION_OUTSIDE:
                        disallowinterception = true;
                        if (longpressactivated) {
                            longpressactivated = false;
                            ObjectAnimator anim = ObjectAnimator.ofFloat(homeRecordButton, "alpha", 1, 0);
                            anim.setStartDelay(0);
                            anim.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animator) {
                                    super.onAnimationStart(animator);
                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    super.onAnimationEnd(animator);
                                    Fragment fragment = getSupportFragmentManager()
                                            .findFragmentByTag("fragmentTag");
                                    if (fragment instanceof CameraShortFragment) {

                                        ((CameraShortFragment) fragment).clickRecordButton();
                                    }
                                }
                            });
                            anim.start();


                        }
                        break;
                    default:
                        break;
                }


                return disallowinterception;
            }
        });

        // The hint stays for 3 s, fades out over 3 s, and is then removed from layout.
        pressnholdhint.animate().alpha(0.0f).setStartDelay(3000).setDuration(3000).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                pressnholdhint.setVisibility(View.GONE);
                super.onAnimationEnd(animation);
            }
        });


    }

    /**
     * Chooses a renderer builder for fullpath by contentType. Any value outside the four TYPE_
     * constants throws IllegalStateException.
     */
    private DemoPlayer.RendererBuilder getRendererBuilder() {

        String userAgent = com.google.android.exoplayer.util.Util.getUserAgent(this, "ExoPlayerDemo");
        DemoPlayer.RendererBuilder builder;
        switch (contentType) {
            case TYPE_SS:
                builder = new SmoothStreamingRendererBuilder(this, userAgent, fullpath,
                        new SmoothStreamingTestMediaDrmCallback());
                break;
            case TYPE_DASH:
                builder = new DashRendererBuilder(this, userAgent, fullpath,
                        new WidevineTestMediaDrmCallback("", provider));
                break;
            case TYPE_HLS:
                builder = new HlsRendererBuilder(this, userAgent, fullpath);
                break;
            case TYPE_OTHER:
                builder = new ExtractorRendererBuilder(this, userAgent, Uri.parse(fullpath));
                break;
            default:
                throw new IllegalStateException("Unsupported type: " + contentType);
        }
        return builder;
    }

    /**
     * Builds a player only when none exists, prepares it once, attaches the given surface and
     * starts playback. Swipes call this right after releasePlayer, so each swipe gets a new player
     * and a new event logger.
     */
    private void preparePlayer(Surface surface) {
        if (player == null) {
            player = new DemoPlayer(getRendererBuilder());

            player.addListener(this);
            // The seek is queued before prepare, so playback begins at playerPosition, which is 0
            // after any release.
            player.seekTo(playerPosition);
            playerNeedsPrepare = true;

            eventLogger = new EventLogger();
            eventLogger.startSession();
            player.addListener(eventLogger);
            player.setInfoListener(eventLogger);
            player.setInternalErrorListener(eventLogger);
        }
        if (playerNeedsPrepare) {
            player.prepare();
            playerNeedsPrepare = false;
        }
        player.setSurface(surface);

        // Always starts playback, which overrides any pause set before the call.
        playerPlaying = true;
        player.setPlayWhenReady(playerPlaying);
    }

    /**
     * Clears the surface before release so the shared surface2 can be given to the next player. It
     * is a no-op when no player exists.
     */
    public void releasePlayer() {
        if (player != null) {
            player.blockingClearSurface();
            playerPosition = 0;
            player.release();
            player = null;
            eventLogger.endSession();
            eventLogger = null;
        }
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // Reacts to player state: buffering updates the buffered mark, ended loops the message,
        // and ready starts the progress ticker.
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                // The buffered mark is written unless the previous buffering event reported 100.
                // The flag is then recomputed from the current percentage, so a 100 skips at most
                // one following update.
                int percent = player.getBufferedPercentage();
                if (!secondaryProgressSet) {
                    myProgressBar.setSecondaryProgress(percent);
                }

                secondaryProgressSet = false;
                if (percent == 100) {
                    secondaryProgressSet = true;
                }
                break;
            case ExoPlayer.STATE_ENDED:
                // Loops the message from the start unless a long-press recording is active. The
                // bar resets to 0 to match the seek.
                if (!longpressactivated) {
                    if (!isFinishing()) {
                        player.seekTo(0);

                        if (!isFinishing()) {
                            playerPlaying = true;
                            player.setPlayWhenReady(playerPlaying);
                            ObjectAnimator animation = ObjectAnimator.ofInt(myProgressBar, "progress", 0);
                            animation.setDuration(50);
                            animation.setInterpolator(new DecelerateInterpolator());
                            animation.start();
                        }

                    }

                }
                break;
            case ExoPlayer.STATE_READY:
                // Restarts the ticker on each ready transition; startCounter prevents duplicate
                // chains.
                startCounter();

                break;
        }
    }

    @Override
    public void onError(Exception e) {
        String errorString = null;
        if (e instanceof UnsupportedDrmException) {
            // Special case DRM failures.
            UnsupportedDrmException unsupportedDrmException = (UnsupportedDrmException) e;
            errorString = getString(com.google.android.exoplayer.util.Util.SDK_INT < 18 ? R.string.drm_error_not_supported
                    : unsupportedDrmException.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                    ? R.string.drm_error_unsupported_scheme : R.string.drm_error_unknown);
            Toast.makeText(this, errorString, Toast.LENGTH_LONG).show();

        } else {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // Forces the next preparePlayer call to run prepare again.
        playerNeedsPrepare = true;
        // A failed message still counts as viewed, using the same once-only bookkeeping as the
        // position ticker, so users are not left with an unseen message they cannot play.
        if (!VideoMessagesRepo.getInstance().getData().get(count).Viewed) {
            VideoMessagesRepo.getInstance().getData().get(count).Viewed = true;
            final TalkyVideoMessage svm = VideoMessagesRepo.getInstance().getData().get(count).svm;
            if (svm.getSender().getObjectId().equals("e0uqZZ5qMH") && null == svm.getRecipientUsers()) {
                ParseObject activity = new ParseObject("ActivitySVTable");
                activity.put("From", ParseUser.getCurrentUser());
                activity.put("To", svm);
                activity.put("Action", "Viewed");
                activity.put("Type", "VideoShortMessage");
                activity.put("ActedOn", svm.getObjectId());
                activity.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e != null) {
                            Crashlytics.logException(e);
                        }
                    }
                });
            } else {
                svm.addViewedUsers(Arrays.asList(ParseUser.getCurrentUser()));
                svm.saveEventually();
            }
        }

        Map<String, String> values = new HashMap<String, String>();
        values.put("analytics_event_attributes_user_id", ParseUser.getCurrentUser().getObjectId());
        values.put("analytics_event_attributes_selected_video_source", VideoMessagesRepo.getInstance().getData().get(count).VideoUrl);
        values.put("analytics_event_attributes_recorded_video_recorded_duration", String.valueOf(player.getDuration()));
        Localytics.tagEvent("analytics_event_talky_viewed_error", values);
        Localytics.incrementProfileAttribute("analytics_profile_attributes_talky_viewed", 1, Localytics.ProfileScope.APPLICATION);
        Crashlytics.logException(e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthAspectRatio) {

        // For 90 or 270 degrees the view is rotated about its centre and rescaled by the view's
        // height/width ratio. For a 1080x1920 holder the ratio is 1.78, so x scales by 0.5625 and
        // y by 1.78.
        if (unappliedRotationDegrees == 90 || unappliedRotationDegrees == 270) {
            int viewWidth = playbackViewHolder.getWidth();
            int viewHeight = playbackViewHolder.getHeight();
            float pivotX = viewWidth / 2f;
            float pivotY = viewHeight / 2f;
            Matrix txform = new Matrix();
            txform.postRotate(unappliedRotationDegrees, pivotX, pivotY);
            float aspectRatio = viewHeight / (float) viewWidth;
            txform.postScale(1 / aspectRatio, aspectRatio, pivotX, pivotY);
            texture_view.setTransform(txform);
        } else {
            // Otherwise the texture takes the holder's width and a height kept to the video's
            // aspect. For example, 1280x720 gives aspect 1.78, so a 1080 px width gets 607 px of
            // height.
            float aspect = width / (float) height;
            if (texture_view != null) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(playbackViewHolder.getWidth(), (int) (playbackViewHolder.getWidth() / aspect));
                // The texture is centred unless the aspect exactly equals one of these two float
                // values, in which case it keeps the default placement.
                if (aspect != 0.5625f && aspect != 0.56666666f) {
                    lp.gravity = Gravity.CENTER;
                }
                texture_view.setLayoutParams(lp);
            }
        }
    }

    @Override
    public void stopEvent() {
        super.stopEvent();
        if (longpressactivated) {
            longpressactivated = false;

        }
    }

    @Override
    public void closeCameraFragmentOnError() {
        super.closeCameraFragmentOnError();
        animateCloseRecorder();
    }

    @Override
    public void showShortRecorder() {


        // Builds the recorder from this activity's intent extras. It is added under "fragmentTag",
        // the tag the touch listener looks up.
        csf = CameraShortFragment.newInstance(getIntent().getExtras());

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.shortrecordercontainer, csf, "fragmentTag").commit();
        // Executes the commit immediately so the fragment is attached and findable by tag before
        // any later touch event.
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public void removeShortRecorder() {
        if (csf != null && !isFinishing()) {
            getSupportFragmentManager().beginTransaction()
                    .remove(csf).commit();
            getSupportFragmentManager().executePendingTransactions();
            csf = null;
        }

        mCameraPosition = 0;
        mRecordingStart = -1;
        mRecordingEnd = -1;
        mDidRecord = false;

        playerPlaying = true;
        if (player != null) {
            player.setPlayWhenReady(playerPlaying);
        }
    }

    @Override
    public void sendVideo(final String uri, final long endTime) {
        // Starts sending a recorded reply at uri to the sender of the message on screen. A null
        // uri only shows a failure toast.
        super.sendVideo(uri, endTime);

        if (uri != null) {
            finalVideoUri = uri.replaceFirst("file://", "");
            try {
                // The sender of the message at count becomes the reply's single recipient.
                ParseUser sender = VideoMessagesRepo.getInstance().getData().get(count).svm.getSender();
                TalkyVideoMessage svm = new TalkyVideoMessage();
                Util.addLocationToVideoMessage(this, svm);
                // Read and write access goes only to the current user, the fixed user id, and the
                // original sender; public access is off.
                ParseACL acl = new ParseACL();
                acl.setPublicWriteAccess(false);
                acl.setPublicReadAccess(false);
                acl.setWriteAccess(ParseUser.getCurrentUser(), true);
                acl.setReadAccess(ParseUser.getCurrentUser(), true);
                acl.setWriteAccess(ParseUser.createWithoutData(ParseUser.class, "e0uqZZ5qMH"), true);
                acl.setReadAccess(ParseUser.createWithoutData(ParseUser.class, "e0uqZZ5qMH"), true);
                acl.setWriteAccess(sender, true);
                acl.setReadAccess(sender, true);
                svm.setACL(acl);
                svm.setSourceUrl(finalVideoUri);
                svm.setIsDeleted(false);
                // With a positive start time the duration is end minus start, for example 5000 -
                // 1000 = 4000. Otherwise the start value itself is stored.
                if (getRecordingStart() > 0)
                    svm.setDuration(endTime - getRecordingStart());
                else
                    svm.setDuration(getRecordingStart());
                svm.setIsGroupMessage(false);
                List<ParseUser> data = new ArrayList<ParseUser>();
                data.add(sender);
                svm.setRecipientUsers(data);
                svm.setSender(ParseUser.getCurrentUser());
                svm.setShowLocation(true);
                svm.setSVMState("UPLOADING");
                // Registers the reply under its path so the cancel button can find and clean it
                // up. An existing entry for the same path is kept.
                if (!map.containsKey(finalVideoUri)) {
                    map.put(finalVideoUri, svm);
                }
                cancelSendVideo.setVisibility(View.VISIBLE);
                sendTimerStart = System.currentTimeMillis();

                // The compress path resamples into a cache file through ResampleTask. The other
                // path remuxes into the sent folder with FFmpeg.
                if ((Util.isAPI18()) && (ParseUser.getCurrentUser().getBoolean("compressFiles"))) {
                    String finalResultfile = Util.createFinalSentPathWOMediaLibrary(Util.getCacheFoldersPath2(this).getAbsolutePath());
                    svm.setConvertedSourceUrl(finalResultfile);
                    task = new BaseVideoMessageActivity.ResampleTask();
                    task.execute(svm);

                } else {
                    String finalResultfile = Util.createFinalSentPathWOMediaLibrary(Util.createFinalSentPathDir().getAbsolutePath());
                    svm.setConvertedSourceUrl(finalResultfile);
                    // "__" separates the arguments, so the split yields -i, source, -vcodec, copy,
                    // -acodec, copy, -movflags, faststart, -y, target. Neither path may contain
                    // that separator.
                    preparedcommand = "-i" + "__" + svm.getSourceUrl() + "__-vcodec__copy__-acodec__copy__-movflags__faststart__-y__" + svm.getConvertedSourceUrl();

                    String[] finalcomm;
                    finalcomm = preparedcommand.split("__");
                    execFFmpegBinary(finalcomm, svm);

                }

                // Starts the countdown at once. sendTimerStart was set just above, which
                // MyRunnable measures against.
                trackSendTimerHandler.postDelayed(new MyRunnable(svm), 0);

            } catch (Exception ex) {
                Crashlytics.logException(ex);
            }
        } else {

            Toast.makeText(this, "Sending Failed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void uploadVideo(TalkyVideoMessage tvm) {


        super.uploadVideo(tvm);

    }

    @Override
    public void animateCloseRecorder() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shortrecordercontainerholder.animate().scaleX(0).scaleY(0).setStartDelay(1000).setInterpolator(new OvershootInterpolator()).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        shortrecordercontainerholder.setVisibility(View.GONE);
                        shortrecordercontainerholder.setAlpha(0.0f);
                        cancelSendVideo.setVisibility(View.GONE);
                        removeShortRecorder();
                        super.onAnimationEnd(animation);
                    }
                });
            }
        });
    }

    /**
     * Contract for a callback that receives a layout. Only the listener field in this class refers
     * to it.
     */
    public interface MediaFinishedListener {
        public void MediaFinished(ViewGroup thisLayout);
    }

    /**
     * Maps gestures on the playback area: long press opens the recorder, horizontal flings change
     * message, and double tap toggles play.
     */
    private class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public void onLongPress(MotionEvent e) {


            homeRecordButton.animate().alpha(1.0f);
            playerPlaying = false;
            player.setPlayWhenReady(playerPlaying);
            cancelShortVideoSend = false;
            longpressactivated = true;
            shortrecordercontainerholder.setVisibility(View.VISIBLE);
            shortrecordercontainerholder.setAlpha(1.0f);
            shortrecordercontainerholder.setScaleX(0);
            shortrecordercontainerholder.setScaleY(0);
            shortrecordercontainerholder.animate().scaleX(1).scaleY(1).setStartDelay(0).setInterpolator(new OvershootInterpolator()).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    showShortRecorder();
                    super.onAnimationEnd(animation);
                }
            });
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            boolean result = false;
            if (1 == VideoMessagesRepo.getInstance().getData().size()) {
                Toast.makeText(VideoMessagePlayback2.this, "No more messages", Toast.LENGTH_SHORT).show();
                result = true;
            } else {
                switch (getSlope(e1.getX(), e1.getY(), e2.getX(), e2.getY())) {
                    case 1:
                        break;
                    case 2:

                        // Navigation is refused while the recorder is open or before a surface
                        // exists to play on.
                        if (csf != null || surface2 == null) {
                            break;
                        }
                        Toast.makeText(VideoMessagePlayback2.this, "Playing next", Toast.LENGTH_SHORT).show();

                        // Moves to the next message with wrap-around. For example, with count 2
                        // and 3 messages, (2 + 1) % 3 = 0.
                        count = (count + 1) % totalSize;
                        playcount.setText(String.valueOf(count + 1) + " / " + String.valueOf(totalSize));

                        VideoMessageMiniModel vmm = VideoMessagesRepo.getInstance().getData().get(count);

                        fullpath = vmm.VideoUrl;
                        timeofmessage.setReferenceTime(vmm.CreatedAt.getTime());
                        if (vmm.City != null && !vmm.City.isEmpty()) {
                            String cityctry = vmm.City;
                            if (vmm.Country != null && !vmm.Country.isEmpty()) {


                                cityctry = cityctry + ", " + vmm.Country;
                            }
                            citycountry.setText(cityctry);
                        } else {
                            citycountry.setText(vmm.Country);

                        }
                        senderName.setText(vmm.SenderName);
                        result = true;
                        // The old player is paused and discarded, and a new one is built on the
                        // same surface for the new fullpath.
                        playerPlaying = false;
                        player.setPlayWhenReady(playerPlaying);
                        stopCounter();
                        releasePlayer();
                        preparePlayer(surface2);
                        break;
                    case 3:
                        break;
                    case 4:

                        if (csf != null || surface2 == null) {
                            break;
                        }
                        Toast.makeText(VideoMessagePlayback2.this, "Playing previous", Toast.LENGTH_SHORT).show();
                        // Moves to the previous message with wrap-around: from 0 the index goes to
                        // -1 and then to totalSize - 1.
                        count = count - 1;
                        if (count < 0) {
                            count = totalSize - 1;
                        }
                        playcount.setText(String.valueOf(count + 1) + " / " + String.valueOf(totalSize));
                        VideoMessageMiniModel vmm1 = VideoMessagesRepo.getInstance().getData().get(count);

                        fullpath = vmm1.VideoUrl;
                        timeofmessage.setReferenceTime(vmm1.CreatedAt.getTime());
                        if (vmm1.City != null && !vmm1.City.isEmpty()) {
                            String cityctry = vmm1.City;
                            if (vmm1.Country != null && !vmm1.Country.isEmpty()) {


                                cityctry = cityctry + ", " + vmm1.Country;
                            }
                            citycountry.setText(cityctry);
                        } else {
                            citycountry.setText(vmm1.Country);

                        }
                        senderName.setText(vmm1.SenderName);
                        result = true;
                        // No explicit pause here; preparePlayer sets playerPlaying to true for the
                        // new player in any case.
                        stopCounter();
                        releasePlayer();
                        preparePlayer(surface2);
                        break;
                    default:
                        result = true;
                        break;
                }
            }
            return result;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Toggles the remembered play state and applies it to the player.
            playerPlaying = !playerPlaying;
            player.setPlayWhenReady(playerPlaying);
            return true;
        }

        /**
         * Returns 1 for an upward swipe, 2 for leftward, 3 for downward and 4 for rightward. For
         * example, a swipe from (500, 300) to (100, 320) gives atan2(-20, -400), about -177
         * degrees, so it returns 2.
         */
        private int getSlope(float x1, float y1, float x2, float y2) {
            // y is subtracted in reverse because screen y grows downward, so an upward swipe gives
            // a positive angle. An angle of exactly -45 returns 0.
            Double angle = Math.toDegrees(Math.atan2(y1 - y2, x2 - x1));
            if (angle > 45 && angle <= 135) {
                // top
                return 1;
            }
            if (angle >= 135 && angle <= 180 || angle < -135 && angle >= -180) {
                // left
                return 2;
            }
            if (angle < -45 && angle >= -135) {
                // down
                return 3;
            }
            if (angle > -45 && angle <= 45) {
                // right
                return 4;
            }
            return 0;
        }
    }

    /**
     * Countdown tick for a pending reply. It updates the seconds label every 50 ms for 4.1 s, then
     * uploads, if conversion has finished and no cancel happened, and closes the recorder.
     */
    public class MyRunnable implements Runnable {

        private TalkyVideoMessage data;

        public MyRunnable(TalkyVideoMessage _data) {
            data = _data;
        }

        @Override
        public void run() {
            // Elapsed time since sendVideo stamped sendTimerStart.
            final long value = System.currentTimeMillis() - sendTimerStart;
            if (value <= 4100) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Whole seconds left, rounded down. For example, 1500 ms elapsed gives
                        // (4100 - 1500) / 1000 = 2, so the label runs 4, 3, 2, 1, 0.
                        sendingCounter.setText("" + (4100 - value) / 1000);
                    }
                });
                // A cancel stops the reposting, so the countdown freezes at its last value.
                if (!cancelShortVideoSend) {
                    trackSendTimerHandler.postDelayed(this, 50);
                }
            } else {
                // When time is up, all pending ticks are cleared. The upload starts here only if
                // conversion is already complete and the send was not cancelled.
                timerOver = true;
                trackSendTimerHandler.removeCallbacksAndMessages(null);
                if ((conversionComplete) && (timerOver) && (!cancelShortVideoSend)) {
                    uploadVideo(data);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(VideoMessagePlayback2.this, "Sending", Toast.LENGTH_SHORT).show();
                    }
                });

                animateCloseRecorder();
            }
        }
    }

}
