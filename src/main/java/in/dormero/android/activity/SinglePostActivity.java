/*
 * Shows one video post with its caster, caption, location, like and comment counts and an
 * ExoPlayer-backed player for the replay. onCreate sends the user to SplashActivity when no Parse
 * user is signed in; otherwise setUpSinglePost fills the shared item model, either from intent
 * extras or from a Parse query, and sets contentUri. Registering the audio capabilities receiver
 * leads to a first preparePlayer without autoplay, and a thumbnail tap calls preparePlayer again
 * to start playback. onStateChanged then drives the progress overlay, the view count and the watch
 * analytics sent by trackPlay, and releasePlayer tears the player down. The share, delete and more
 * buttons open context menus whose callbacks build Branch short links, write Parse objects and tag
 * Localytics events, while lifecycle methods pause and resume both the player and the shake
 * detector.
 */
package in.dormero.android.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.crashlytics.android.Crashlytics;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.metadata.GeobMetadata;
import com.google.android.exoplayer.metadata.PrivMetadata;
import com.google.android.exoplayer.metadata.TxxxMetadata;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.SubtitleLayout;
import com.localytics.android.Localytics;
import com.parse.CountCallback;
import com.parse.GetCallback;
import com.parse.ParseACL;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;
import com.squareup.seismic.ShakeDetector;

import in.dormero.android.R;
import in.dormero.android.event.EventLogger;
import in.dormero.android.event.SmoothStreamingTestMediaDrmCallback;
import in.dormero.android.extras.RoundedTransformation;
import in.dormero.android.extras.Util;
import in.dormero.android.handlers.FeedContextMenuManager;
import in.dormero.android.handlers.FeedDeleteContextMenuManager;
import in.dormero.android.handlers.FeedShareContextMenuManager;
import in.dormero.android.interfaces.TagClick;
import in.dormero.android.models.PopularFeedViewModel;
import in.dormero.android.models.Stream;
import in.dormero.android.models.StreamPublicInformation;
import in.dormero.android.player.DashRendererBuilder;
import in.dormero.android.player.DemoPlayer;
import in.dormero.android.player.ExtractorRendererBuilder;
import in.dormero.android.player.HlsRendererBuilder;
import in.dormero.android.player.SmoothStreamingRendererBuilder;
import in.dormero.android.player.WidevineTestMediaDrmCallback;
import in.dormero.android.views.AspectFrameLayoutFixedWidth;
import in.dormero.android.views.FeedContextMenu;
import in.dormero.android.views.FeedDeleteContextMenu;
import in.dormero.android.views.FeedShareContextMenu;
import in.dormero.android.views.FullScreenView;
import in.dormero.android.views.TagSelectingTextView;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.BranchShortLinkBuilder;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is itself the click, tag, shake, surface, player, caption, metadata and audio
 * capability listener, so this one instance is registered with each source. ImmersiveActivity
 * supplies setUseImmersiveMode and the screenWidth and screenHeight values that onCreate uses to
 * size the video frame.
 */
public class SinglePostActivity extends ImmersiveActivity
        implements View.OnClickListener, TagClick,
        ShakeDetector.Listener,
        SurfaceHolder.Callback, DemoPlayer.Listener, DemoPlayer.CaptionListener,
        DemoPlayer.Id3MetadataListener, AudioCapabilitiesReceiver.Listener {

    public static final String CONTENT_TYPE_EXTRA = "content_type";
    public static final String CONTENT_ID_EXTRA = "content_id";
    /**
     * onResume reads the same key, written as a literal, into the provider field.
     * getRendererBuilder hands that field to the DASH DRM callback.
     */
    public static final String PROVIDER_EXTRA = "provider";

    private static final String TAG = "SinglePostActivity";
    /**
     * The interpolators are shared statically because each animator in updateLikesCounter and
     * animatePhotoLike only reads them. An overshoot tension of 4 makes the like button scale past
     * full size before it settles at 1.
     */
    private static final DecelerateInterpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private static final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    private static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4);
    /**
     * These are the contentType values that getRendererBuilder switches on. Every assignment in
     * this class sets TYPE_OTHER, so playback here goes through ExtractorRendererBuilder with the
     * parsed Uri.
     */
    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;
    /**
     * A single cookie store for the whole process. onCreate installs it as the default
     * CookieHandler, and the static block below sets its policy.
     */
    private static final CookieManager defaultCookieManager = new CookieManager();

    /**
     * Created in onCreate and registered in setUpSinglePost once a content URI is known. Its first
     * callback, onAudioCapabilitiesChanged, is what builds the first player.
     */
    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;

    @InjectView(R.id.card_view_holder)
    RelativeLayout card_view_holder;
    @InjectView(R.id.card_view)
    RelativeLayout card_view;
    @InjectView(R.id.btnComments)
    ImageButton btnComments;
    @InjectView(R.id.btnShare)
    ImageButton btnShare;
    @InjectView(R.id.isPrivate)
    ImageView btnIsPrivate;
    @InjectView(R.id.btnLike)
    ImageButton btnLike;
    @InjectView(R.id.vImageRoot)
    FullScreenView vImageRoot;
    @InjectView(R.id.ivFeedCenter)
    ImageView ivFeedCenter;
    @InjectView(R.id.tsLikesCounter)
    TextSwitcher tsLikesCounter;
    @InjectView(R.id.ivLike)
    ImageView ivLike;
    @InjectView(R.id.tvFeedCaptionHolder)
    LinearLayout tvFeedCaptionHolder;
    @InjectView(R.id.tvUserFeedCaption)
    TextView tvUserFeedCaption;
    @InjectView(R.id.btnMore)
    ImageButton btnMore;
    @InjectView(R.id.tsCommentsCounter)
    TextSwitcher tsCommentsCounter;
    @InjectView(R.id.timestamp)
    RelativeTimeTextView timestamp;
    @InjectView(R.id.tvUserProfileName)
    TextView tvUserProfileName;
    @InjectView(R.id.ivUserProfile)
    ImageView ivUserProfile;
    @InjectView(R.id.singlepostcontainer)
    RelativeLayout singlepostcontainer;
    @InjectView(R.id.btnDelete)
    ImageButton btnDelete;
    @InjectView(R.id.singlePostCloseButton)
    ImageButton singlePostCloseButton;
    @InjectView(R.id.tvGooglePlace)
    TextView tvGooglePlace;
    @InjectView(R.id.tvGooglePlace2)
    TextView tvGooglePlace2;
    @InjectView(R.id.progress)
    FrameLayout progress;
    /**
     * The player renders into this surface. The activity is the holder's callback, so the surface
     * is attached to the player when it is created and cleared when it is destroyed.
     */
    @InjectView(R.id.surface_view)
    SurfaceView surface_view;
    /**
     * Keeps the video at a fixed aspect ratio: the screen's ratio at first, then the video's own
     * ratio once onVideoSizeChanged reports it.
     */
    @InjectView(R.id.videoframe)
    AspectFrameLayoutFixedWidth videoframe;

    /**
     * Together, contentUri, contentType and contentId describe the source that the next
     * preparePlayer call builds a player for. contentId is also the Stream objectId whose view
     * count is raised when playback first becomes ready.
     */
    private Uri contentUri;
    private int contentType;
    private String contentId;

    private String provider;
    private EventLogger eventLogger;
    private DemoPlayer player;
    /**
     * Set when a new player is built and after any player error. The next preparePlayer call then
     * calls prepare once and clears the flag.
     */
    private boolean playerNeedsPrepare;
    private boolean enableBackgroundAudio;
    /**
     * The position, in milliseconds, that a newly built player seeks to. It is updated while
     * buffering and reset to 0 when playback ends and on release.
     */
    private long playerPosition;
    /**
     * releasePlayer nulls the controller, and preparePlayer dereferences it. Every path that plays
     * again after a release therefore creates a new MediaController first.
     */
    private MediaController mediaController;
    private SubtitleLayout subtitleLayout;
    /**
     * The last capabilities seen. A different value in onAudioCapabilitiesChanged forces the
     * player to be torn down and rebuilt.
     */
    private AudioCapabilities audioCapabilities;

    Context context;
    /**
     * The post on screen. It is created empty in onCreate, filled by setUpSinglePost, and read by
     * every click handler, share callback and trackPlay; its isPlaying flag is set by
     * onStateChanged and cleared by releasePlayer.
     */
    PopularFeedViewModel item;
    /**
     * The shake detector is created on the first onResume. It is stopped in onPause and when a
     * shake is heard, and restarted on every later resume.
     */
    ShakeDetector sd;
    SensorManager sensorManager;
    private static final int MENU_GROUP_TRACKS = 1;
    private static final int ID_OFFSET = 2;
    /**
     * Holds at most one AnimatorSet, under the key "holder". animatePhotoLike only runs while that
     * key is present, and resetLikeAnimationState removes it when a set finishes.
     */
    private final Map<String, AnimatorSet> likeAnimations = new HashMap<>();
    /**
     * Turns the caption and name HTML into spannable text whose clickable parts are colored
     * #c0392b.
     */
    TagSelectingTextView mTagSelectingTextview;

    /**
     * When true, likes, playback and profile taps only show a login prompt, and home or back
     * returns to SplashActivity instead of closing this screen.
     */
    private boolean fromFBFeed = false;
    /**
     * These flags are written inside the share callbacks and read in Runnables posted to the UI
     * thread. A local changed inside the lookup loop could not be captured by those anonymous
     * classes, so they are fields.
     */
    private boolean whatsappfound = false;
    private boolean twitterAppFound = false;
    private boolean facebookAppFound = false;

    /**
     * Set by Play Original. While it is set, the next thumbnail tap reports and releases the
     * full-video player before building one for the VOD URL, and STATE_ENDED skips the seek back
     * to 0.
     */
    private boolean shouldResetPlayer = false;
    /**
     * Sent by trackPlay to tell full and short watches apart. Only Play Original sets it to true;
     * releasePlayer, setUpSinglePost and a non-live thumbnail tap set it to false.
     */
    private boolean isFullVideo = false;
    /**
     * Holds whether playback was running when onPause ran, so onResume only restarts a video the
     * user was actually watching.
     */
    private boolean playOnResume = false;

    static {
        // ACCEPT_ORIGINAL_SERVER keeps a cookie only when its domain matches the host that sent
        // it.
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Reports one watch of the current video. It does nothing unless the player has reached
     * STATE_READY while asked to play, which sets item.isPlaying. It reads duration and position from the live player,
     * so it must run before releasePlayer nulls the player and clears isPlaying. With completed
     * true, the full duration is reported as watched; otherwise the current position is reported.
     * Both are in milliseconds as the player reports them.
     */
    private void trackPlay(boolean completed) {
        if (item == null || !item.isPlaying) {
            return;
        }

        // Track video stoppage
        Map<String, String> values = new HashMap<>();
        values.put("analytics_event_attributes_stream_id", item.ObjectId);
        values.put("analytics_event_attributes_stream_islive", "false");
        values.put("analytics_event_attributes_stream_total_duration", String.valueOf(player.getDuration()));
        if (completed) {
            values.put("analytics_event_attributes_stream_duration", String.valueOf(player.getDuration()));
        } else {
            values.put("analytics_event_attributes_stream_duration", String.valueOf(player.getCurrentPosition()));
        }
        values.put("analytics_event_attributes_video_completed", String.valueOf(completed));
        values.put("analytics_event_attributes_stream_isblurred", String.valueOf(item.isBlurred));
        values.put("analytics_event_attributes_stream_isprivate", String.valueOf(item.isPrivate));
        values.put("analytics_event_attributes_video_isfullvideo", String.valueOf(isFullVideo));
        Localytics.tagEvent("analytics_event_video_watched", values);
        // The profile counters split full and short views by isFullVideo, so a Play Original watch
        // raises one counter and a VOD watch the other.
        if (isFullVideo) {
            Localytics.incrementProfileAttribute("analytics_profile_attributes_fullvideo_viewed", 1, Localytics.ProfileScope.APPLICATION);
        } else {
            Localytics.incrementProfileAttribute("analytics_profile_attributes_shortvideo_viewed", 1, Localytics.ProfileScope.APPLICATION);
        }
    }

    @Override
    public void onPause() {
        // The detector listens to sensors, so it is stopped whenever this screen leaves the
        // foreground. It is stopped before super.onPause runs.
        if (sd != null) {
            sd.stop();
        }
        super.onPause();
        // Playback is paused and the player backgrounded while the screen is away; onResume
        // restarts it if it was playing. The catch keeps onPause from failing when the receiver
        // is not registered.
        try {
            if (player != null) {
                playOnResume = player.getPlayerControl().isPlaying();
                player.setPlayWhenReady(false);
                player.setBackgrounded(true);
            }
            audioCapabilitiesReceiver.unregister();
        } catch (Exception e) {
            Log.w(TAG, "onPause cleanup failed", e);
        }
    }

    @Override
    public void onDestroy() {
        // trackPlay runs before releasePlayer here, so a watch still in progress is reported with
        // its current position. item exists even after the SplashActivity redirect, because
        // onCreate creates it before the user check; its isPlaying flag is false then, so nothing
        // is sent.
        trackPlay(false);
        releasePlayer();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The provider is re-read on every resume, so the DASH DRM callback built in
        // getRendererBuilder gets the value from the current intent.
        provider = getIntent().getStringExtra("provider");
        Localytics.tagScreen(SinglePostActivity.class.getSimpleName());
        // The first resume builds the sensor manager and the detector. Later resumes restart the
        // same detector with the stored manager.
        if (sd != null && sensorManager != null) {
            sd.start(sensorManager);
        } else {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            sd = new ShakeDetector(this);
            sd.start(sensorManager);
        }
        // Undoes the backgrounding done in onPause. playWhenReady is turned back on only if the
        // video was playing when the screen was paused.
        if (player != null) {
            player.setBackgrounded(false);
            if (playOnResume) {
                player.setPlayWhenReady(true);
            }
        }
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the flag is already set when the base activity's
        // onCreate runs.
        setUseImmersiveMode(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_post);

        // Binds every @InjectView field. All later view access in this class depends on this call
        // having run.
        ButterKnife.inject(this);
        context = this;

        mTagSelectingTextview = new TagSelectingTextView();

        // The cast to double avoids integer division, which would give 0. For example, a 1080 by
        // 1920 portrait screen gives 1080 / 1920 = 0.5625 until onVideoSizeChanged replaces it
        // with the video's ratio.
        videoframe.setAspectRatio((double) screenWidth / screenHeight);
        mediaController = new MediaController(context);
        mediaController.setAnchorView(card_view_holder);
        // The receiver is only constructed here. It is registered in setUpSinglePost once a
        // content URI exists, and that registration leads to the first player build.
        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(context, this);
        // With this callback, the surface is attached to the player once it exists and cleared
        // before it is destroyed.
        surface_view.getHolder().addCallback(this);
        subtitleLayout = (SubtitleLayout) findViewById(R.id.subtitles);

        // Installs the shared cookie manager only when some other handler is the default, so
        // repeated launches keep using the one static store.
        CookieHandler currentHandler = CookieHandler.getDefault();
        if (currentHandler != defaultCookieManager) {
            CookieHandler.setDefault(defaultCookieManager);
        }

        Intent intent = getIntent();
        // postId serves both as the Stream id to query in setUpSinglePost and as the initial
        // contentId.
        String postId = intent.getStringExtra("ObjectId");
        contentType = TYPE_OTHER;
        contentId = postId;

        item = new PopularFeedViewModel();

        btnComments.setOnClickListener(this);
        btnLike.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        vImageRoot.setOnClickListener(this);
        ivFeedCenter.setOnClickListener(this);
        ivUserProfile.setOnClickListener(this);
        tvUserProfileName.setOnClickListener(this);

        // Without a signed-in user, the intent's extras are forwarded to SplashActivity and this
        // screen finishes. The early return keeps all post setup, which reads the current user,
        // from running.
        if (ParseUser.getCurrentUser() == null) {
            Intent i = new Intent(SinglePostActivity.this, SplashActivity.class);
            Bundle mBundle = getIntent().getExtras();
            if (mBundle != null) {
                i.putExtras(mBundle);
            }
            startActivity(i);
            finish();
            return;
        } else {
            Crashlytics.getInstance().core.setUserIdentifier(ParseUser.getCurrentUser().getObjectId());
        }

        // The close button finishes without the default exit animation, because the pending
        // transition is set to 0, 0.
        singlePostCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
        // FullModel true means the caller passed every post field as extras. Otherwise
        // setUpSinglePost fetches the post by id.
        boolean fullModel = getIntent().getBooleanExtra("FullModel", false);
        setUpSinglePost(fullModel, postId);
    }

    @Override
    public void hearShake() {
        // The detector is stopped first so continued shaking does not start the broadcast screen
        // twice. onResume restarts it when this screen returns.
        sd.stop();
        if (ParseUser.getCurrentUser() != null) {
            Util.startBroadcastActivity(this, "live");
        } else {
            Util.startBroadcastActivity(this, "record");
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.btnComments:
                String objectId = this.item.ObjectId;
                final Intent intent = new Intent(context, CommentsActivity.class);
                int[] startingLocation = new int[2];
                view.getLocationOnScreen(startingLocation);
                // Only the vertical screen position of the tapped button, startingLocation[1], is
                // passed on. The zero-duration transition replaces the default window animation.
                intent.putExtra("arg_drawing_start_location", startingLocation[1]);
                intent.putExtra("ObjectId", objectId);
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
            case R.id.btnDelete:
                // The delete menu is toggled from the tapped button. The deletion is tagged in
                // analytics before the save is attempted, so an attempt is counted whether or not
                // the save succeeds.
                FeedDeleteContextMenuManager.getInstance().toggleContextMenuFromView(view, 0, new FeedDeleteContextMenu.OnFeedContextMenuItemClickListener() {
                    @Override
                    public void onDeleteContextMenuClick(int feedItem) {
                        Map<String, String> values = new HashMap<>();
                        values.put("analytics_event_attributes_stream_id", item.ObjectId);
                        values.put("analytics_event_attributes_stream_isblurred", String.valueOf(item.isBlurred));
                        values.put("analytics_event_attributes_stream_isprivate", String.valueOf(item.isPrivate));
                        values.put("analytics_event_attributes_stream_delete_source", SinglePostActivity.class.getSimpleName());
                        Localytics.tagEvent("analytics_event_stream_deleted", values);
                        Localytics.incrementProfileAttribute("analytics_profile_attributes_video_deleted", 1, Localytics.ProfileScope.APPLICATION);

                        // The post is soft-deleted: the stream pointer is flagged isDeleted and
                        // given an ACL with no public read or write, then saved. The screen closes
                        // only after a successful save, and the menu is hidden either way.
                        Stream obj = Stream.createWithoutData(Stream.class, item.ObjectId);
                        obj.setIsDeleted(true);
                        ParseACL acl = new ParseACL();
                        acl.setPublicReadAccess(false);
                        acl.setPublicWriteAccess(false);
                        obj.setACL(acl);
                        obj.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                FeedDeleteContextMenuManager.getInstance().hideContextMenu();
                                if (e == null) {
                                    SinglePostActivity.this.finish();
                                } else {
                                    Toast.makeText(SinglePostActivity.this, "Could not delete post. Try later.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }

                    @Override
                    public void onDeleteCancelClick(int feedItem) {
                        FeedDeleteContextMenuManager.getInstance().hideContextMenu();
                    }
                }, true);
                break;
            case R.id.btnShare:
                // The share menu's callbacks all follow the branching described below. They differ
                // only in the Branch channel, in what is done with the link, and in which app is
                // looked for.
                FeedShareContextMenuManager.getInstance().toggleContextMenuFromView(view, 0, new FeedShareContextMenu.OnFeedContextMenuItemClickListener() {
                    @Override
                    public void onCopyShareUrlClick(int feedItem) {
                        FeedShareContextMenuManager.getInstance().hideContextMenu();

                        // In all share actions, the first branch applies when item.Caster is the
                        // current user, matched by objectId. If a SocialUrl is already stored it is
                        // reused; otherwise a Branch short link is made and saved back to the
                        // stream, so later shares reuse it. Other viewers get a new, unsaved link
                        // for public posts and a refusal for private ones.
                        if (item.Caster != null && ParseUser.getCurrentUser().getObjectId().equals(item.Caster.getObjectId())) {
                            // A missing or empty SocialUrl means no link has been saved yet. Every
                            // platform fallback is the configured web link followed by /Video/ and
                            // item.S3Key, so desktop and mobile fallbacks all open the same page.
                            if (item.SocialUrl == null || item.SocialUrl.isEmpty()) {
                                final String rootUrl = getString(R.string.web_dormero_link);
                                BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(SinglePostActivity.this)
                                        .addTag(ParseUser.getCurrentUser().getObjectId())
                                        .setChannel("local")
                                        .setFeature("share")
                                        .setStage("1")
                                        .addParameters("streamId", item.ObjectId)
                                        .addParameters("message", "[Watch Replay] on #DormeroApp")
                                        .addParameters("$og_title", "[Watch Replay] on #DormeroApp")
                                        .addParameters("$og_description", item.Description)
                                        .addParameters("$og_image_url", item.ThumbnailUrl)
                                        .addParameters("$desktop_url", rootUrl + "/Video/" + item.S3Key)
                                        .addParameters("$ios_url", rootUrl + "/Video/" + item.S3Key)
                                        .addParameters("$ipad_url", rootUrl + "/Video/" + item.S3Key)
                                        .addParameters("$fire_url", rootUrl + "/Video/" + item.S3Key)
                                        .addParameters("$windows_phone_url", rootUrl + "/Video/" + item.S3Key)
                                        .addParameters("$blackberry_url", rootUrl + "/Video/" + item.S3Key);
                                // The short link arrives in an asynchronous callback. The
                                // clipboard write and the toast are posted with runOnUiThread.
                                shortUrlBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
                                    @Override
                                    public void onLinkCreate(final String url, BranchError error) {
                                        if (error != null) {
                                            Toast.makeText(SinglePostActivity.this, "Could not copy share Url. Try later.", Toast.LENGTH_SHORT).show();
                                            Crashlytics.log(Log.DEBUG, TAG, error.getMessage());
                                            Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
                                        } else {
                                            // createWithoutData gives a pointer by id, so only the
                                            // new SocialUrl is set and saved. Later shares by the
                                            // caster then take the stored-link branch and skip
                                            // link creation.
                                            Stream obj = Stream.createWithoutData(Stream.class, item.ObjectId);
                                            obj.setSocialUrl(url);
                                            obj.saveInBackground();
                                            runOnUiThread(new Runnable() {
                                                @SuppressWarnings("deprecation")
                                                @Override
                                                public void run() {
                                                    // Before Honeycomb only
                                                    // android.text.ClipboardManager exists. From API 11
                                                    // the content ClipboardManager is used with a
                                                    // labelled ClipData.
                                                    int sdk = android.os.Build.VERSION.SDK_INT;
                                                    if (sdk < android.os.Build.VERSION_CODES.HONEYCOMB) {
                                                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                                        clipboard.setText(url);
                                                    } else {
                                                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                                        android.content.ClipData clip = android.content.ClipData.newPlainText("Dormero Copied Text", url);
                                                        clipboard.setPrimaryClip(clip);
                                                    }
                                                    Toast.makeText(SinglePostActivity.this, "Share Url copied to clipboard", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                });
                            } else {
                                // Same split as the link-creation path, with 11 as the literal API
                                // level of HONEYCOMB.
                                if (Build.VERSION.SDK_INT < 11) {
                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                    clipboard.setText(item.SocialUrl);
                                } else {
                                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                    android.content.ClipData clip = android.content.ClipData.newPlainText("Dormero Copied Text", item.SocialUrl);
                                    clipboard.setPrimaryClip(clip);
                                }
                                Toast.makeText(SinglePostActivity.this, "Share Url copied to clipboard", Toast.LENGTH_SHORT).show();
                            }
                        } else if (!item.isPrivate){
                            final String rootUrl = getString(R.string.web_dormero_link);
                            BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(SinglePostActivity.this)
                                    .addTag(ParseUser.getCurrentUser().getObjectId())
                                    .setChannel("local")
                                    .setFeature("share")
                                    .setStage("1")
                                    .addParameters("streamId", item.ObjectId)
                                    .addParameters("message", "[Watch Replay] on #DormeroApp")
                                    .addParameters("$og_title", "[Watch Replay] on #DormeroApp")
                                    .addParameters("$og_description", item.Description)
                                    .addParameters("$og_image_url", item.ThumbnailUrl)
                                    .addParameters("$desktop_url", rootUrl + "/Video/" + item.S3Key)
                                    .addParameters("$ios_url", rootUrl + "/Video/" + item.S3Key)
                                    .addParameters("$ipad_url", rootUrl + "/Video/" + item.S3Key)
                                    .addParameters("$fire_url", rootUrl + "/Video/" + item.S3Key)
                                    .addParameters("$windows_phone_url", rootUrl + "/Video/" + item.S3Key)
                                    .addParameters("$blackberry_url", rootUrl + "/Video/" + item.S3Key);
                            shortUrlBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
                                @Override
                                public void onLinkCreate(final String url, BranchError error) {
                                    if (error != null) {
                                        Toast.makeText(SinglePostActivity.this, "Could not copy share Url. Try later.", Toast.LENGTH_SHORT).show();
                                        Crashlytics.log(Log.DEBUG, TAG, error.getMessage());
                                        Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @SuppressWarnings("deprecation")
                                            @Override
                                            public void run() {
                                                int sdk = android.os.Build.VERSION.SDK_INT;
                                                if (sdk < android.os.Build.VERSION_CODES.HONEYCOMB) {
                                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                                    clipboard.setText(url);
                                                } else {
                                                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                                    android.content.ClipData clip = android.content.ClipData.newPlainText("Dormero Copied Text", url);
                                                    clipboard.setPrimaryClip(clip);
                                                }
                                                Toast.makeText(SinglePostActivity.this, "Share Url copied to clipboard", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            // Private posts of other casters cannot be shared. onCreate's setup
                            // also disables btnShare for private posts, so this toast appears only
                            // if the menu opens anyway.
                            Toast.makeText(SinglePostActivity.this, "Sharing is disabled by streamer", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFacebookShareClick(int feedItem) {
                        FeedShareContextMenuManager.getInstance().hideContextMenu();
                        // The guard returns with a toast and a log line instead of sharing when no
                        // model is present.
                        if (item == null) {
                            Toast.makeText(SinglePostActivity.this, getResources().getString(R.string.cannot_share_item), Toast.LENGTH_SHORT).show();
                            Crashlytics.getInstance().core.log(Log.DEBUG, TAG, "Share error");
                            return;
                        }
                        // Facebook follows the same caster, stored-link and private-post branching
                        // as copying the link, with "facebook" as the Branch channel.
                        if (item.Caster != null && ParseUser.getCurrentUser().getObjectId().equals(item.Caster.getObjectId())) {
                            if (item.SocialUrl == null || item.SocialUrl.isEmpty()) {
                                final String rootUrl = getString(R.string.web_dormero_link);
                                BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(SinglePostActivity.this)
                                        .addTag(ParseUser.getCurrentUser().getObjectId())
                                        .setChannel("facebook")
                                        .setFeature("share")
                                        .setStage("1")
                                        .addParameters("streamId", item.ObjectId)
                                        .addParameters("message", "[Watch Replay] on #DormeroApp")
                                        .addParameters("$og_title", "[Watch Replay] on #DormeroApp")
                                        .addParameters("$og_description", item.Description)
                                        .addParameters("$og_image_url", item.ThumbnailUrl)
                                        .addParameters("$desktop_url", rootUrl + "/Video/" + item.S3Key)
                                        .addParameters("$ios_url", rootUrl + "/Video/" + item.S3Key)
                                        .addParameters("$ipad_url", rootUrl + "/Video/" + item.S3Key)
                                        .addParameters("$fire_url", rootUrl + "/Video/" + item.S3Key)
                                        .addParameters("$windows_phone_url", rootUrl + "/Video/" + item.S3Key)
                                        .addParameters("$blackberry_url", rootUrl + "/Video/" + item.S3Key);
                                shortUrlBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
                                    @Override
                                    public void onLinkCreate(final String url, BranchError error) {
                                        if (error != null) {
                                            Toast.makeText(SinglePostActivity.this, "Could not share. Try later.", Toast.LENGTH_SHORT).show();
                                            Crashlytics.log(Log.DEBUG, TAG, error.getMessage());
                                            Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
                                        } else {
                                            Stream obj = Stream.createWithoutData(Stream.class, item.ObjectId);
                                            obj.setSocialUrl(url);
                                            obj.saveInBackground();
                                            String urlToShare = url;
                                            // A plain-text ACTION_SEND carrying only the link is
                                            // resolved against installed apps. The first package
                                            // whose name starts with com.facebook.katana is pinned
                                            // as the target.
                                            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                            intent.setType("text/plain");
                                            intent.putExtra(Intent.EXTRA_TEXT, urlToShare);
                                            facebookAppFound = false;
                                            List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
                                            for (ResolveInfo info : matches) {
                                                // Lower-casing the package name makes the prefix
                                                // test ignore case. Any package that starts with the
                                                // prefix matches, and the loop stops at the first
                                                // one.
                                                if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                                                    intent.setPackage(info.activityInfo.packageName);
                                                    facebookAppFound = true;
                                                    break;
                                                }
                                            }
                                            // The share is tagged as soon as the intent is built,
                                            // before it is known whether the app or the web sharer
                                            // will open.
                                            Map<String, String> values = new HashMap<>();
                                            values.put("analytics_event_attributes_stream_id", item.ObjectId);
                                            values.put("analytics_event_attributes_stream_isblurred", String.valueOf(item.isBlurred));
                                            values.put("analytics_event_attributes_stream_isprivate", String.valueOf(item.isPrivate));
                                            values.put("analytics_event_attributes_stream_share_channel", "facebook");
                                            values.put("analytics_event_attributes_stream_share_channel", SinglePostActivity.class.getSimpleName());
                                            Localytics.tagEvent("analytics_event_stream_shared", values);
                                            Localytics.incrementProfileAttribute("analytics_profile_attributes_video_shared", 1, Localytics.ProfileScope.APPLICATION);
                                            // startActivity runs on the UI thread. The flag it
                                            // reads was set above in the same callback.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Without the app, the link is appended to the web
                                                    // sharer address and opened with ACTION_VIEW, which
                                                    // normally resolves to a browser.
                                                    if (!facebookAppFound) {
                                                        Toast.makeText(SinglePostActivity.this, "Opening Facebook, please wait...", Toast.LENGTH_LONG).show();
                                                        String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + urlToShare;
                                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
                                                        startActivity(intent);
                                                    } else {
                                                        Toast.makeText(SinglePostActivity.this, "Opening Facebook, please wait...", Toast.LENGTH_LONG).show();
                                                        startActivity(intent);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            } else {
                                // With a stored link, the same app lookup and web fallback run
                                // directly in the click handler, since there is no asynchronous
                                // link creation to wait for.
                                String urlToShare = item.SocialUrl;
                                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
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
                                Map<String, String> values = new HashMap<>();
                                values.put("analytics_event_attributes_stream_id", item.ObjectId);
                                values.put("analytics_event_attributes_stream_isblurred", String.valueOf(item.isBlurred));
                                values.put("analytics_event_attributes_stream_isprivate", String.valueOf(item.isPrivate));
                                values.put("analytics_event_attributes_stream_share_channel", "facebook");
                                values.put("analytics_event_attributes_stream_share_channel", SinglePostActivity.class.getSimpleName());
                                Localytics.tagEvent("analytics_event_stream_shared", values);
                                Localytics.incrementProfileAttribute("analytics_profile_attributes_video_shared", 1, Localytics.ProfileScope.APPLICATION);
                                // A fallback name, fbIntent, is used here because the ACTION_SEND
                                // intent is still needed in the else branch.
                                if (!facebookAppFound) {
                                    Toast.makeText(SinglePostActivity.this, "Opening Facebook, please wait...", Toast.LENGTH_LONG).show();
                                    String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + urlToShare;
                                    Intent fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
                                    startActivity(fbIntent);
                                } else {
                                    Toast.makeText(SinglePostActivity.this, "Opening Facebook, please wait...", Toast.LENGTH_LONG).show();
                                    startActivity(intent);
                                }
                            }
                        } else if (!item.isPrivate) {
                            // Another viewer sharing a public post gets a new, unsaved Facebook
                            // link. Everything after the link is built matches the caster path.
                            final String rootUrl = getString(R.string.web_dormero_link);
                            BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(SinglePostActivity.this)
                                    .addTag(ParseUser.getCurrentUser().getObjectId())
                                    .setChannel("facebook")
                                    .setFeature("share")
                                    .setStage("1")
                                    .addParameters("streamId", item.ObjectId)
                                    .addParameters("message", "[Watch Replay] on #DormeroApp")
                                    .addParameters("$og_title", "[Watch Replay] on #DormeroApp")
                                    .addParameters("$og_description", item.Description)
                                    .addParameters("$og_image_url", item.ThumbnailUrl)
                                    .addParameters("$desktop_url", rootUrl + "/Video/" + item.S3Key)
                                    .addParameters("$ios_url", rootUrl + "/Video/" + item.S3Key)
                                    .addParameters("$ipad_url", rootUrl + "/Video/" + item.S3Key)
                                    .addParameters("$fire_url", rootUrl + "/Video/" + item.S3Key)
                                    .addParameters("$windows_phone_url", rootUrl + "/Video/" + item.S3Key)
                                    .addParameters("$blackberry_url", rootUrl + "/Video/" + item.S3Key);
                            shortUrlBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
                                @Override
                                public void onLinkCreate(final String url, BranchError error) {
                                    if (error != null) {
                                        Toast.makeText(SinglePostActivity.this, "Could not share. Try later.", Toast.LENGTH_SHORT).show();
                                        Crashlytics.log(Log.DEBUG, TAG, error.getMessage());
                                        Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
                                    } else {
                                        String urlToShare = url;
                                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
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
                                        Map<String, String> values = new HashMap<>();
                                        values.put("analytics_event_attributes_stream_id", item.ObjectId);
                                        values.put("analytics_event_attributes_stream_isblurred", String.valueOf(item.isBlurred));
                                        values.put("analytics_event_attributes_stream_isprivate", String.valueOf(item.isPrivate));
                                        values.put("analytics_event_attributes_stream_share_channel", "facebook");
                                        values.put("analytics_event_attributes_stream_share_channel", SinglePostActivity.class.getSimpleName());
                                        Localytics.tagEvent("analytics_event_stream_shared", values);
                                        Localytics.incrementProfileAttribute("analytics_profile_attributes_video_shared", 1, Localytics.ProfileScope.APPLICATION);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!facebookAppFound) {
                                                    Toast.makeText(SinglePostActivity.this, "Opening Facebook, please wait...", Toast.LENGTH_LONG).show();
                                                    String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + urlToShare;
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
                                                    startActivity(intent);
                                                } else {
                                                    Toast.makeText(SinglePostActivity.this, "Opening Facebook, please wait...", Toast.LENGTH_LONG).show();
                                                    startActivity(intent);
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            Toast.makeText(SinglePostActivity.this, "Sharing is disabled by streamer", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onTwitterShareClick(int feedItem) {
                        FeedShareContextMenuManager.getInstance().hideContextMenu();
                        if (item == null) {
                            Toast.makeText(SinglePostActivity.this, getResources().getString(R.string.cannot_share_item), Toast.LENGTH_SHORT).show();
                            Crashlytics.getInstance().core.log(Log.DEBUG, TAG, "Share error");
                            return;
                        }
                        // Twitter uses the same branching. Its link also carries $twitter_title
                        // and $twitter_description so the card shows the fixed message and the
                        // post's description.
                        if (item.Caster != null && ParseUser.getCurrentUser().getObjectId().equals(item.Caster.getObjectId())) {
                            if (item.SocialUrl == null || item.SocialUrl.isEmpty()) {
                                final String rootUrl = getString(R.string.web_dormero_link);
                                BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(SinglePostActivity.this)
                                        .addTag(ParseUser.getCurrentUser().getObjectId())
                                        .setChannel("twitter")
                                        .setFeature("share")
                                        .setStage("1")
                                        .addParameters("streamId", item.ObjectId)
                                        .addParameters("message", "[Watch Replay] on #DormeroApp")
                                        .addParameters("$og_title", "[Watch Replay] on #DormeroApp")
                                        .addParameters("$og_description", item.Description)
                                        .addParameters("$twitter_title", "[Watch Replay] on #DormeroApp")
                                        .addParameters("$twitter_description", item.Description)
                                        .addParameters("$og_image_url", item.ThumbnailUrl)
                                        .addParameters("$desktop_url", rootUrl + "/Video/" + item.S3Key)
                                        .addParameters("$ios_url", rootUrl + "/Video/" + item.S3Key)
                                        .addParameters("$ipad_url", rootUrl + "/Video/" + item.S3Key)
                                        .addParameters("$fire_url", rootUrl + "/Video/" + item.S3Key)
                                        .addParameters("$windows_phone_url", rootUrl + "/Video/" + item.S3Key)
                                        .addParameters("$blackberry_url", rootUrl + "/Video/" + item.S3Key);
                                shortUrlBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
                                    @Override
                                    public void onLinkCreate(final String url, BranchError error) {
                                        if (error != null) {
                                            Toast.makeText(SinglePostActivity.this, "Could not share. Try later.", Toast.LENGTH_SHORT).show();
                                            Crashlytics.log(Log.DEBUG, TAG, error.getMessage());
                                            Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
                                        } else {
                                            Stream obj = Stream.createWithoutData(Stream.class, item.ObjectId);
                                            obj.setSocialUrl(url);
                                            obj.saveInBackground();
                                            // The tweet intent puts the fixed message and the link
                                            // into the text and url query parameters. Each value
                                            // goes through Util.urlEncode before it is placed in
                                            // the query string.
                                            String tweetUrl = String.format(
                                                    "https://twitter.com/intent/tweet?text=%s&url=%s",
                                                    Util.urlEncode("[Watch Replay] on #DormeroApp"),
                                                    Util.urlEncode(url));
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));

                                            // An ACTION_VIEW intent for a web address can resolve
                                            // to browsers as well. The loop therefore looks
                                            // specifically for a package starting with
                                            // com.twitter, and only that app is used.
                                            List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
                                            twitterAppFound = false;
                                            for (ResolveInfo info : matches) {
                                                if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                                                    intent.setPackage(info.activityInfo.packageName);
                                                    twitterAppFound = true;
                                                    break;
                                                }
                                            }
                                            // Unlike Facebook, there is no web fallback for
                                            // Twitter. The share is counted and the intent started
                                            // only when the app was found; otherwise a toast says
                                            // it is not installed.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (twitterAppFound) {
                                                        Map<String, String> values = new HashMap<>();
                                                        values.put("analytics_event_attributes_stream_id", item.ObjectId);
                                                        values.put("analytics_event_attributes_stream_isblurred", String.valueOf(item.isBlurred));
                                                        values.put("analytics_event_attributes_stream_isprivate", String.valueOf(item.isPrivate));
                                                        values.put("analytics_event_attributes_stream_share_channel", "twitter");
                                                        values.put("analytics_event_attributes_stream_share_channel", SinglePostActivity.class.getSimpleName());
                                                        Localytics.tagEvent("analytics_event_stream_shared", values);
                                                        Localytics.incrementProfileAttribute("analytics_profile_attributes_video_shared", 1, Localytics.ProfileScope.APPLICATION);
                                                        Toast.makeText(SinglePostActivity.this, "Opening Twitter, please wait...", Toast.LENGTH_LONG).show();
                                                        startActivity(intent);
                                                    } else {
                                                        Toast.makeText(SinglePostActivity.this, "Twitter app is not installed", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            } else {
                                // The stored link goes through the same encoding and lookup, run
                                // synchronously in the click handler.
                                String tweetUrl = String.format(
                                        "https://twitter.com/intent/tweet?text=%s&url=%s",
                                        Util.urlEncode("[Watch Replay] on #DormeroApp"),
                                        Util.urlEncode(item.SocialUrl));
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));

                                List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
                                twitterAppFound = false;
                                for (ResolveInfo info : matches) {
                                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                                        intent.setPackage(info.activityInfo.packageName);
                                        twitterAppFound = true;
                                        break;
                                    }
                                }
                                if (twitterAppFound) {
                                    Map<String, String> values = new HashMap<>();
                                    values.put("analytics_event_attributes_stream_id", item.ObjectId);
                                    values.put("analytics_event_attributes_stream_isblurred", String.valueOf(item.isBlurred));
                                    values.put("analytics_event_attributes_stream_isprivate", String.valueOf(item.isPrivate));
                                    values.put("analytics_event_attributes_stream_share_channel", "twitter");
                                    values.put("analytics_event_attributes_stream_share_channel", SinglePostActivity.class.getSimpleName());
                                    Localytics.tagEvent("analytics_event_stream_shared", values);
                                    Localytics.incrementProfileAttribute("analytics_profile_attributes_video_shared", 1, Localytics.ProfileScope.APPLICATION);
                                    Toast.makeText(SinglePostActivity.this, "Opening Twitter, please wait...", Toast.LENGTH_LONG).show();
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(SinglePostActivity.this, "Twitter app is not installed", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else if (!item.isPrivate) {
                            // Another viewer sharing a public post gets a new Twitter link, which
                            // is not saved to the stream.
                            final String rootUrl = getString(R.string.web_dormero_link);
                            BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(SinglePostActivity.this)
                                    .addTag(ParseUser.getCurrentUser().getObjectId())
                                    .setChannel("twitter")
                                    .setFeature("share")
                                    .setStage("1")
                                    .addParameters("streamId", item.ObjectId)
                                    .addParameters("message", "[Watch Replay] on #DormeroApp")
                                    .addParameters("$og_title", "[Watch Replay] on #DormeroApp")
                                    .addParameters("$og_description", item.Description)
                                    .addParameters("$twitter_title", "[Watch Replay] on #DormeroApp")
                                    .addParameters("$twitter_description", item.Description)
                                    .addParameters("$og_image_url", item.ThumbnailUrl)
                                    .addParameters("$desktop_url", rootUrl + "/Video/" + item.S3Key)
                                    .addParameters("$ios_url", rootUrl + "/Video/" + item.S3Key)
                                    .addParameters("$ipad_url", rootUrl + "/Video/" + item.S3Key)
                                    .addParameters("$fire_url", rootUrl + "/Video/" + item.S3Key)
                                    .addParameters("$windows_phone_url", rootUrl + "/Video/" + item.S3Key)
                                    .addParameters("$blackberry_url", rootUrl + "/Video/" + item.S3Key);
                            shortUrlBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
                                @Override
                                public void onLinkCreate(final String url, BranchError error) {
                                    if (error != null) {
                                        Toast.makeText(SinglePostActivity.this, "Could not share. Try later.", Toast.LENGTH_SHORT).show();
                                        Crashlytics.log(Log.DEBUG, TAG, error.getMessage());
                                        Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
                                    } else {
                                        String tweetUrl = String.format(
                                                "https://twitter.com/intent/tweet?text=%s&url=%s",
                                                Util.urlEncode("[Watch Replay] on #DormeroApp"),
                                                Util.urlEncode(url));
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));

                                        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
                                        twitterAppFound = false;
                                        for (ResolveInfo info : matches) {
                                            if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                                                intent.setPackage(info.activityInfo.packageName);
                                                twitterAppFound = true;
                                                break;
                                            }
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (twitterAppFound) {
                                                    Map<String, String> values = new HashMap<>();
                                                    values.put("analytics_event_attributes_stream_id", item.ObjectId);
                                                    values.put("analytics_event_attributes_stream_isblurred", String.valueOf(item.isBlurred));
                                                    values.put("analytics_event_attributes_stream_isprivate", String.valueOf(item.isPrivate));
                                                    values.put("analytics_event_attributes_stream_share_channel", "twitter");
                                                    values.put("analytics_event_attributes_stream_share_channel", SinglePostActivity.class.getSimpleName());
                                                    Localytics.tagEvent("analytics_event_stream_shared", values);
                                                    Localytics.incrementProfileAttribute("analytics_profile_attributes_video_shared", 1, Localytics.ProfileScope.APPLICATION);
                                                    Toast.makeText(SinglePostActivity.this, "Opening Twitter, please wait...", Toast.LENGTH_LONG).show();
                                                    startActivity(intent);
                                                } else {
                                                    Toast.makeText(SinglePostActivity.this, "Twitter app is not installed", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            Toast.makeText(SinglePostActivity.this, "Sharing is disabled by streamer", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onWhatsAppShareClick(int feedItem) {
                        FeedShareContextMenuManager.getInstance().hideContextMenu();
                        if (item == null) {
                            Toast.makeText(SinglePostActivity.this, getResources().getString(R.string.cannot_share_item), Toast.LENGTH_SHORT).show();
                            Crashlytics.getInstance().core.log(Log.DEBUG, TAG, "Share error");
                            return;
                        }
                        // WhatsApp uses the same branching, but it sends the message and the link
                        // together as the ACTION_SEND text.
                        if (item.Caster != null && ParseUser.getCurrentUser().getObjectId().equals(item.Caster.getObjectId())) {
                            if (item.SocialUrl == null || item.SocialUrl.isEmpty()) {
                                final String rootUrl = getString(R.string.web_dormero_link);
                                BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(SinglePostActivity.this)
                                        .addTag(ParseUser.getCurrentUser().getObjectId())
                                        .setChannel("whatsapp")
                                        .setFeature("share")
                                        .setStage("1")
                                        .addParameters("streamId", item.ObjectId)
                                        .addParameters("message", "[Watch Replay] on #DormeroApp")
                                        .addParameters("$og_title", "[Watch Replay] on #DormeroApp")
                                        .addParameters("$og_description", item.Description)
                                        .addParameters("$og_image_url", item.ThumbnailUrl)
                                        .addParameters("$desktop_url", rootUrl + "/Video/" + item.S3Key)
                                        .addParameters("$ios_url", rootUrl + "/Video/" + item.S3Key)
                                        .addParameters("$ipad_url", rootUrl + "/Video/" + item.S3Key)
                                        .addParameters("$fire_url", rootUrl + "/Video/" + item.S3Key)
                                        .addParameters("$windows_phone_url", rootUrl + "/Video/" + item.S3Key)
                                        .addParameters("$blackberry_url", rootUrl + "/Video/" + item.S3Key);
                                shortUrlBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
                                    @Override
                                    public void onLinkCreate(final String url, BranchError error) {
                                        // Here the success case comes first. On success the new
                                        // link is saved as SocialUrl, just as in the other caster
                                        // paths.
                                        if (error == null) {
                                            Stream obj = Stream.createWithoutData(Stream.class, item.ObjectId);
                                            obj.setSocialUrl(url);
                                            obj.saveInBackground();
                                            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                            intent.setType("text/plain");
                                            // WhatsApp receives the message prefix and the link as
                                            // a single text, e.g. "[Watch Replay] on #DormeroApp - "
                                            // followed by the url.
                                            intent.putExtra(Intent.EXTRA_TEXT, "[Watch Replay] on #DormeroApp - " + url);
                                            whatsappfound = false;
                                            List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
                                            for (ResolveInfo info : matches) {
                                                // Only a package starting with com.whatsapp is
                                                // accepted. Without one, no chooser opens and a long
                                                // toast tells the user.
                                                if (info.activityInfo.packageName.toLowerCase().startsWith("com.whatsapp")) {
                                                    intent.setPackage(info.activityInfo.packageName);
                                                    whatsappfound = true;
                                                    break;
                                                }
                                            }
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (whatsappfound) {
                                                        Map<String, String> values = new HashMap<>();
                                                        values.put("analytics_event_attributes_stream_id", item.ObjectId);
                                                        values.put("analytics_event_attributes_stream_isblurred", String.valueOf(item.isBlurred));
                                                        values.put("analytics_event_attributes_stream_isprivate", String.valueOf(item.isPrivate));
                                                        values.put("analytics_event_attributes_stream_share_channel", "whatsapp");
                                                        values.put("analytics_event_attributes_stream_share_channel", SinglePostActivity.class.getSimpleName());
                                                        Localytics.tagEvent("analytics_event_stream_shared", values);
                                                        Localytics.incrementProfileAttribute("analytics_profile_attributes_video_shared", 1, Localytics.ProfileScope.APPLICATION);
                                                        Toast.makeText(SinglePostActivity.this, "Opening WhatsApp, please wait...", Toast.LENGTH_LONG).show();
                                                        startActivity(intent);
                                                    } else {
                                                        Toast.makeText(SinglePostActivity.this, "WhatsApp not installed", Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            });
                                        } else {
                                            Crashlytics.log(Log.DEBUG, TAG, error.getMessage());
                                            Toast.makeText(SinglePostActivity.this, "Could not share. Try later.", Toast.LENGTH_SHORT).show();
                                            Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
                                        }
                                    }
                                });
                            } else {
                                // The stored link is sent with the same message prefix, and the
                                // lookup runs directly in the click handler.
                                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, "[Watch Replay] on #DormeroApp - " + item.SocialUrl);
                                whatsappfound = false;
                                List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
                                for (ResolveInfo info : matches) {
                                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.whatsapp")) {
                                        intent.setPackage(info.activityInfo.packageName);
                                        whatsappfound = true;
                                        break;
                                    }
                                }
                                if (whatsappfound) {
                                    Map<String, String> values = new HashMap<>();
                                    values.put("analytics_event_attributes_stream_id", item.ObjectId);
                                    values.put("analytics_event_attributes_stream_isblurred", String.valueOf(item.isBlurred));
                                    values.put("analytics_event_attributes_stream_isprivate", String.valueOf(item.isPrivate));
                                    values.put("analytics_event_attributes_stream_share_channel", "whatsapp");
                                    values.put("analytics_event_attributes_stream_share_channel", SinglePostActivity.class.getSimpleName());
                                    Localytics.tagEvent("analytics_event_stream_shared", values);
                                    Localytics.incrementProfileAttribute("analytics_profile_attributes_video_shared", 1, Localytics.ProfileScope.APPLICATION);
                                    Toast.makeText(SinglePostActivity.this, "Opening WhatsApp, please wait...", Toast.LENGTH_LONG).show();
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(SinglePostActivity.this, "WhatsApp not installed", Toast.LENGTH_LONG).show();
                                }
                            }
                        } else if (!item.isPrivate) {
                            // Another viewer sharing a public post gets a new WhatsApp link that
                            // is not saved.
                            final String rootUrl = getString(R.string.web_dormero_link);
                            BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(SinglePostActivity.this)
                                    .addTag(ParseUser.getCurrentUser().getObjectId())
                                    .setChannel("whatsapp")
                                    .setFeature("share")
                                    .setStage("1")
                                    .addParameters("streamId", item.ObjectId)
                                    .addParameters("message", "[Watch Replay] on #DormeroApp")
                                    .addParameters("$og_title", "[Watch Replay] on #DormeroApp")
                                    .addParameters("$og_description", item.Description)
                                    .addParameters("$og_image_url", item.ThumbnailUrl)
                                    .addParameters("$desktop_url", rootUrl + "/Video/" + item.S3Key)
                                    .addParameters("$ios_url", rootUrl + "/Video/" + item.S3Key)
                                    .addParameters("$ipad_url", rootUrl + "/Video/" + item.S3Key)
                                    .addParameters("$fire_url", rootUrl + "/Video/" + item.S3Key)
                                    .addParameters("$windows_phone_url", rootUrl + "/Video/" + item.S3Key)
                                    .addParameters("$blackberry_url", rootUrl + "/Video/" + item.S3Key);
                            shortUrlBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
                                @Override
                                public void onLinkCreate(final String url, BranchError error) {
                                    if (error == null) {
                                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                        intent.setType("text/plain");
                                        intent.putExtra(Intent.EXTRA_TEXT, "[Watch Replay] on #DormeroApp - " + url);
                                        whatsappfound = false;
                                        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
                                        for (ResolveInfo info : matches) {
                                            if (info.activityInfo.packageName.toLowerCase().startsWith("com.whatsapp")) {
                                                intent.setPackage(info.activityInfo.packageName);
                                                whatsappfound = true;
                                                break;
                                            }
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (whatsappfound) {
                                                    Map<String, String> values = new HashMap<>();
                                                    values.put("analytics_event_attributes_stream_id", item.ObjectId);
                                                    values.put("analytics_event_attributes_stream_isblurred", String.valueOf(item.isBlurred));
                                                    values.put("analytics_event_attributes_stream_isprivate", String.valueOf(item.isPrivate));
                                                    values.put("analytics_event_attributes_stream_share_channel", "whatsapp");
                                                    values.put("analytics_event_attributes_stream_share_channel", SinglePostActivity.class.getSimpleName());
                                                    Localytics.tagEvent("analytics_event_stream_shared", values);
                                                    Localytics.incrementProfileAttribute("analytics_profile_attributes_video_shared", 1, Localytics.ProfileScope.APPLICATION);
                                                    Toast.makeText(SinglePostActivity.this, "Opening WhatsApp, please wait...", Toast.LENGTH_LONG).show();
                                                    startActivity(intent);
                                                } else {
                                                    Toast.makeText(SinglePostActivity.this, "WhatsApp not installed", Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });
                                    } else {
                                        Crashlytics.log(Log.DEBUG, TAG, error.getMessage());
                                        Toast.makeText(SinglePostActivity.this, "Could not share. Try later.", Toast.LENGTH_SHORT).show();
                                        Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
                                    }
                                }
                            });
                        } else {
                            Toast.makeText(SinglePostActivity.this, "Sharing is disabled by streamer", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onShareCancelClick(int feedItem) {
                        FeedShareContextMenuManager.getInstance().hideContextMenu();
                    }
                }, false);
                break;

            // The more menu offers view, play original, report and three entries that only close
            // the menu.
            case R.id.btnMore:
                FeedContextMenuManager.getInstance().toggleContextMenuFromView(view, 0, new FeedContextMenu.OnFeedContextMenuItemClickListener() {
                    @Override
                    public void onViewPostClick(int feedItem) {
                        // This screen already shows the post, so View Post only shows a snackbar.
                        Snackbar.make(singlepostcontainer, "The post is already open", Snackbar.LENGTH_LONG).show();
                    }

                    @Override
                    public void onPlayOriginalClick(int feedItem) {
                        // Play Original swaps the source to item.OriginalUrl. The current watch is
                        // reported, the player is released, and a new controller is made because
                        // releasePlayer nulled the old one; preparePlayer(true) then builds a
                        // fresh player that starts as soon as it is ready.
                        if (item.OriginalUrl != null && !item.OriginalUrl.isEmpty()) {
                            trackPlay(false);
                            // Marks the player so the next thumbnail tap tears it down and goes
                            // back to the short VOD.
                            shouldResetPlayer = true;
                            releasePlayer();

                            contentUri = Uri.parse(item.OriginalUrl);
                            contentType = TYPE_OTHER;
                            isFullVideo = true;
                            contentId = item.ObjectId;
                            // The background turns black once video takes over the thumbnail area.
                            // Hiding ivFeedCenter uncovers the surface.
                            vImageRoot.setBackgroundColor(getResources().getColor(R.color.md_black));
                            ivFeedCenter.setVisibility(View.GONE);
                            mediaController = new MediaController(context);
                            mediaController.setAnchorView(card_view_holder);
                            preparePlayer(true);
                            FeedContextMenuManager.getInstance().hideContextMenu();
                        } else {
                            FeedContextMenuManager.getInstance().hideContextMenu();
                            Toast.makeText(SinglePostActivity.this, "Cannot play this video", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onReportClick(int feedItem) {
                        // Confirming the report records it three ways: a Localytics event, a Parse
                        // analytics event with the reporter, the post and the date, and an
                        // increment of the flag count on the stream's public information object.
                        new AlertDialog.Builder(SinglePostActivity.this)
                                .setTitle("Report Stream")
                                .setView(R.layout.reportvideodialog)
                                .setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, int which) {
                                        Map<String, String> values = new HashMap<>();
                                        values.put("analytics_event_attributes_stream_id", item.ObjectId);
                                        values.put("analytics_event_attributes_stream_isblurred", String.valueOf(item.isBlurred));
                                        values.put("analytics_event_attributes_stream_isprivate", String.valueOf(item.isPrivate));
                                        values.put("analytics_event_attributes_stream_report_source", SinglePostActivity.class.getSimpleName());
                                        values.put("analytics_event_attributes_stream_report_reason", "INAPPROPRIATE_CONTENT");
                                        Localytics.tagEvent("analytics_event_stream_reported", values);
                                        Localytics.incrementProfileAttribute("analytics_profile_attributes_reports", 1, Localytics.ProfileScope.APPLICATION);

                                        Map<String, String> dimensions = new HashMap<>();
                                        dimensions.put("code", "INAPPROPRIATE_CONTENT");
                                        dimensions.put("message", "Inappropriate content reported");
                                        dimensions.put("reporter", ParseUser.getCurrentUser().getObjectId());
                                        dimensions.put("reportedOn", item.ObjectId);
                                        dimensions.put("date", new Date().toString());
                                        // The toast and the menu hiding depend only on this
                                        // analytics call's result, not on the flag-count update
                                        // below.
                                        ParseAnalytics.trackEventInBackground(
                                                "inappropriatecontent",
                                                dimensions,
                                                new SaveCallback() {
                                                    @Override
                                                    public void done(ParseException e) {
                                                        if (e == null) {
                                                            Toast.makeText(SinglePostActivity.this, "Reported. We will review this soon", Toast.LENGTH_LONG).show();
                                                        } else {
                                                            Toast.makeText(SinglePostActivity.this, "Reporting failed. You can mail us at help@support.example", Toast.LENGTH_LONG).show();
                                                        }

                                                        FeedContextMenuManager.getInstance().hideContextMenu();
                                                    }
                                                }
                                        );
                                        // The flag count lives on the public information object,
                                        // which is reached by fetching the stream and then its
                                        // pointer. If the inner fetch fails, the count is left
                                        // alone, but the dialog is still dismissed.
                                        Stream.createWithoutData(Stream.class, item.ObjectId)
                                                .fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                                                    @Override
                                                    public void done(ParseObject streamObject, ParseException e) {
                                                        if (e == null) {
                                                            streamObject.getParseObject("streamPublicInformation")
                                                                    .fetchIfNeededInBackground(new GetCallback<StreamPublicInformation>() {
                                                                        @Override
                                                                        public void done(StreamPublicInformation streamPublicInformationObject, ParseException e) {
                                                                            if (e == null) {
                                                                                streamPublicInformationObject.incrementFlagCount();
                                                                                streamPublicInformationObject.saveInBackground();
                                                                            }
                                                                            dialog.dismiss();
                                                                        }
                                                                    });
                                                        } else {
                                                            dialog.dismiss();
                                                        }
                                                    }
                                                });
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }

                    @Override
                    public void onSharePhotoClick(int feedItem) {
                        FeedContextMenuManager.getInstance().hideContextMenu();
                    }

                    @Override
                    public void onCopyShareUrlClick(int feedItem) {
                        FeedContextMenuManager.getInstance().hideContextMenu();
                    }

                    @Override
                    public void onCancelClick(int feedItem) {
                        FeedContextMenuManager.getInstance().hideContextMenu();
                    }
                }, false);
                break;
            case R.id.btnLike:
                // A like goes through updateLikesCounter with firstInit false, which raises the
                // count, saves it and plays both heart animations.
                if (fromFBFeed) {
                    Toast.makeText(context, "Please login to proceed", Toast.LENGTH_SHORT).show();
                } else {
                    updateLikesCounter(true, item, false);
                }
                break;
            case R.id.vImageRoot:
                // Tapping the video area shows the playback controls, or hides them when they are
                // already visible.
                toggleControlsVisibility();
                break;
            case R.id.ivFeedCenter:
                if (fromFBFeed) {
                    Toast.makeText(context, "Please login to proceed", Toast.LENGTH_SHORT).show();
                } else if (item.IsLive) {
                    Stream.createWithoutData(Stream.class, item.ObjectId)
                            .fetchIfNeededInBackground(new GetCallback<Stream>() {
                                @Override
                                public void done(Stream obj, ParseException e) {
                                    if (e != null) {
                                        Toast.makeText(SinglePostActivity.this, "Cannot play this video", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // STREAMING and DELAYEDSTREAMING both count as live, which is
                                    // the same test setUpSinglePost uses to set IsLive.
                                    if (obj.getStreamState().equals("STREAMING") || obj.getStreamState().equals("DELAYEDSTREAMING")) {
                                        Util.startMediaPlayerActivity(SinglePostActivity.this, item.ObjectId, false);
                                    } else {
                                        // Clearing IsLive makes later taps skip the fetch and go
                                        // straight to the replay branch.
                                        item.IsLive = false;
                                        vImageRoot.setBackgroundColor(getResources().getColor(R.color.md_black));
                                        if (item.VODUrl != null && !item.VODUrl.isEmpty()) {
                                            // A tap rebuilds the player only after Play Original
                                            // has run. Otherwise preparePlayer reuses the existing
                                            // player, for example the one left seeked to 0 when
                                            // playback ended.
                                            if (shouldResetPlayer) {
                                                trackPlay(false);
                                                releasePlayer();
                                                mediaController = new MediaController(context);
                                                mediaController.setAnchorView(card_view_holder);
                                                shouldResetPlayer = false;
                                            }

                                            contentUri = Uri.parse(item.VODUrl);
                                            contentType = TYPE_OTHER;
                                            contentId = item.ObjectId;
                                            ivFeedCenter.setVisibility(View.GONE);
                                            preparePlayer(true);
                                        } else {
                                            Toast.makeText(SinglePostActivity.this, "Cannot play this video", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                } else {
                    vImageRoot.setBackgroundColor(getResources().getColor(R.color.md_black));
                    if (item != null && item.VODUrl != null && !item.VODUrl.isEmpty()) {
                        if (shouldResetPlayer) {
                            trackPlay(false);
                            releasePlayer();
                            mediaController = new MediaController(context);
                            mediaController.setAnchorView(card_view_holder);
                            shouldResetPlayer = false;
                        }

                        contentUri = Uri.parse(item.VODUrl);
                        contentType = TYPE_OTHER;
                        // Clearing isFullVideo marks this playback as the short VOD for trackPlay
                        // and the profile counters.
                        isFullVideo = false;
                        contentId = item.ObjectId;
                        ivFeedCenter.setVisibility(View.GONE);
                        preparePlayer(true);
                    } else {
                        Toast.makeText(SinglePostActivity.this, "Cannot play this video", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.ivUserProfile:
                // Profiles of blurred posts cannot be opened, which matches the name and picture
                // being replaced by "someone" and no image.
                if (!item.isBlurred) {
                    if (fromFBFeed) {
                        Toast.makeText(context, "Please login to proceed", Toast.LENGTH_SHORT).show();
                    } else {
                        startingLocation = new int[2];
                        view.getLocationOnScreen(startingLocation);
                        // The x coordinate is moved to the view's horizontal centre. For example,
                        // a 96-pixel-wide avatar at x = 40 gives 40 + 48 = 88, so the point passed
                        // on is the middle of the view's top edge.
                        startingLocation[0] += view.getWidth() / 2;
                        // The last argument says whether the profile belongs to the current user,
                        // found by comparing object ids.
                        UserProfileActivity.startUserProfileFromLocation(startingLocation, this, item.Caster, item.Caster.getObjectId().equals(ParseUser.getCurrentUser().getObjectId()));
                        overridePendingTransition(0, 0);
                    }
                }
                break;
            case R.id.tvUserProfileName:
                if (!item.isBlurred) {
                    if (fromFBFeed) {
                        Toast.makeText(context, "Please login to proceed", Toast.LENGTH_SHORT).show();
                    } else {
                        startingLocation = new int[2];
                        view.getLocationOnScreen(startingLocation);
                        startingLocation[0] += view.getWidth() / 2;
                        UserProfileActivity.startUserProfileFromLocation(startingLocation, this, item.Caster, item.Caster.getObjectId().equals(ParseUser.getCurrentUser().getObjectId()));
                        overridePendingTransition(0, 0);
                    }
                }
                break;
        }
    }

    private void updateCommentsCounter(PopularFeedViewModel item_) {
        int currentCommentsCount = item_.CommentCount;
        // The empty-string concatenation turns the int into text, so 12 comments show as "12".
        tsCommentsCounter.setText("" + currentCommentsCount + "");
    }

    /**
     * Works in two modes. With firstInit true it only draws the count and the heart, bouncing the
     * button when animated and already liked; with firstInit false it records a new like by the
     * viewer, raising the local count, saving the increment and likes relation, adding an activity
     * row for a first like, and running the animations.
     */
    private void updateLikesCounter(boolean animated, PopularFeedViewModel item_, boolean firstInit) {
        long currentLikesCount = item_.LikeCount;
        // The initial render sets the count text without changing anything on the server.
        if (firstInit) {
            tsLikesCounter.setText("" + (currentLikesCount) + "");
            if (item_.LikedByViewer) {
                if (animated) {
                    AnimatorSet animatorSet = new AnimatorSet();
                    likeAnimations.put("holder", animatorSet);
                    ObjectAnimator bounceAnimX = ObjectAnimator.ofFloat(btnLike, "scaleX", 0.2f, 1f);
                    bounceAnimX.setDuration(300);
                    bounceAnimX.setInterpolator(OVERSHOOT_INTERPOLATOR);
                    ObjectAnimator bounceAnimY = ObjectAnimator.ofFloat(btnLike, "scaleY", 0.2f, 1f);
                    bounceAnimY.setDuration(300);
                    bounceAnimY.setInterpolator(OVERSHOOT_INTERPOLATOR);
                    bounceAnimY.addListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                            btnLike.setImageResource(R.drawable.ic_heart_red);
                        }
                    });
                    animatorSet.play(bounceAnimX).with(bounceAnimY);
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            resetLikeAnimationState();
                        }
                    });
                    animatorSet.start();
                } else {
                    btnLike.setImageResource(R.drawable.ic_heart_red);
                }
            } else {
                // For a post the viewer has not liked, the heart is still red whenever anyone has
                // liked it. The grey outline appears only at zero likes.
                if (currentLikesCount > 0) {
                    btnLike.setImageResource(R.drawable.ic_heart_red);
                } else {
                    btnLike.setImageResource(R.drawable.ic_heart_outline_grey);
                }
            }
        } else {
            if (item_ != null) {
                // Without a caster the ownership check cannot run, so the tap is dropped silently.
                if (item_.Caster == null) return;
                // Casters cannot like their own post. The block is skipped with no counter change
                // and no feedback.
                if (!item_.Caster.getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
                    // The count rises locally first so the screen updates before the server write.
                    // For example, 4 likes show as 5 at once.
                    currentLikesCount = currentLikesCount + 1;
                    tsLikesCounter.setText("" + currentLikesCount + "");

                    // The stored counter lives on the public information object, reached through
                    // the stream pointer. The like count is incremented and the viewer is added to
                    // its likes relation in one save, and a failure of either fetch is ignored.
                    Stream.createWithoutData(Stream.class, item_.ObjectId)
                            .fetchIfNeededInBackground(new GetCallback<Stream>() {
                                @Override
                                public void done(Stream streamObject, ParseException e) {
                                    if (e == null) {
                                        streamObject.getParseObject("streamPublicInformation")
                                                .fetchIfNeededInBackground(new GetCallback<StreamPublicInformation>() {
                                                    @Override
                                                    public void done(StreamPublicInformation streamPublicInformationObject, ParseException e) {
                                                        if (e == null) {
                                                            streamPublicInformationObject.incrementLikeCount();
                                                            ParseRelation<ParseObject> relation = streamPublicInformationObject.getRelation("likes");
                                                            relation.add(ParseUser.getCurrentUser());
                                                            streamPublicInformationObject.saveInBackground();
                                                        }
                                                    }
                                                });
                                    }
                                }
                            });

                    // The ActivityTable row is written only when the new local count is exactly
                    // 1. LikedByViewer is set for every like.
                    if (currentLikesCount == 1) {
                        ParseObject activityTable = new ParseObject("ActivityTable");
                        activityTable.put("From", ParseUser.getCurrentUser());
                        activityTable.put("To", item_.Caster);
                        activityTable.put("Action", "Liked");
                        activityTable.put("Type", "Stream");
                        activityTable.put("ActedOn", item_.ObjectId);
                        activityTable.saveInBackground();
                    }
                    // Writing the new values back into item keeps later reads, such as a second
                    // tap, consistent with the count on screen.
                    item_.LikedByViewer = true;
                    item_.LikeCount = currentLikesCount;
                    if (animated) {
                        AnimatorSet animatorSet = new AnimatorSet();
                        // Storing the set under "holder" is what lets animatePhotoLike attach the
                        // photo heart to it.
                        likeAnimations.put("holder", animatorSet);
                        ObjectAnimator bounceAnimX = ObjectAnimator.ofFloat(btnLike, "scaleX", 0.2f, 1f);
                        bounceAnimX.setDuration(300);
                        bounceAnimX.setInterpolator(OVERSHOOT_INTERPOLATOR);
                        ObjectAnimator bounceAnimY = ObjectAnimator.ofFloat(btnLike, "scaleY", 0.2f, 1f);
                        bounceAnimY.setDuration(300);
                        bounceAnimY.setInterpolator(OVERSHOOT_INTERPOLATOR);
                        bounceAnimY.addListener(new AnimatorListenerAdapter() {

                            @Override
                            public void onAnimationStart(Animator animation) {
                                btnLike.setImageResource(R.drawable.ic_heart_red);
                            }
                        });

                        // The button bounce starts first. animatePhotoLike then adds the photo
                        // heart animators to this same set and starts it.
                        animatorSet.play(bounceAnimX).with(bounceAnimY);
                        animatorSet.start();
                        animatePhotoLike();
                    } else {
                        btnLike.setImageResource(R.drawable.ic_heart_red);
                    }
                }
            }
        }
    }

    /**
     * Pops the large heart over the photo: it scales from 0.1 to 1 in 300 ms with deceleration,
     * then from 1 to 0 in 300 ms with acceleration, 600 ms in all. It reuses the set stored under
     * "holder", so it does nothing unless updateLikesCounter has just created one.
     */
    private void animatePhotoLike() {
        if (likeAnimations.containsKey("holder")) {
            this.ivLike.setVisibility(View.VISIBLE);
            // The heart starts at 10% size, so the first frame matches the grow animators'
            // starting value.
            this.ivLike.setScaleY(0.1f);
            this.ivLike.setScaleX(0.1f);

            AnimatorSet animatorSet = likeAnimations.get("holder");

            ObjectAnimator imgScaleUpYAnim = ObjectAnimator.ofFloat(ivLike, "scaleY", 0.1f, 1f);
            imgScaleUpYAnim.setDuration(300);
            imgScaleUpYAnim.setInterpolator(DECCELERATE_INTERPOLATOR);

            ObjectAnimator imgScaleUpXAnim = ObjectAnimator.ofFloat(ivLike, "scaleX", 0.1f, 1f);
            imgScaleUpXAnim.setDuration(300);
            imgScaleUpXAnim.setInterpolator(DECCELERATE_INTERPOLATOR);

            ObjectAnimator imgScaleDownYAnim = ObjectAnimator.ofFloat(ivLike, "scaleY", 1f, 0f);
            imgScaleDownYAnim.setDuration(300);
            imgScaleDownYAnim.setInterpolator(ACCELERATE_INTERPOLATOR);

            ObjectAnimator imgScaleDownXAnim = ObjectAnimator.ofFloat(ivLike, "scaleX", 1f, 0f);
            imgScaleDownXAnim.setDuration(300);
            imgScaleDownXAnim.setInterpolator(ACCELERATE_INTERPOLATOR);

            // X and Y grow together because they share the same start and duration.
            animatorSet.playTogether(imgScaleUpYAnim, imgScaleUpXAnim);
            // after(imgScaleUpYAnim) puts the shrink behind the grow, so the heart only starts to
            // vanish once it has reached full size.
            animatorSet.play(imgScaleDownYAnim).with(imgScaleDownXAnim).after(imgScaleUpYAnim);

            // When the whole set ends, the key is cleared and the heart hidden, so the next like
            // builds a fresh set.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    resetLikeAnimationState();
                }
            });

            animatorSet.start();
        }
    }

    /**
     * Removing the key ends animatePhotoLike's access to the old set. Hiding ivLike leaves it
     * ready for the next pop.
     */
    private void resetLikeAnimationState() {
        likeAnimations.remove("holder");
        ivLike.setVisibility(View.GONE);
    }

    /**
     * Fills item and the views from one of two sources. With fullModel the caller's extras carry
     * every field and the UI is filled synchronously; otherwise the stream is fetched by postId
     * with its caster and public information included, and the same filling happens in the
     * callback, with a second query for whether the viewer liked it. Both paths parse the VOD URL
     * into contentUri and register the audio receiver, which leads to the first preparePlayer.
     */
    private void setUpSinglePost(boolean fullModel, String postId) {
        if (fullModel) {
            Intent parcelable = getIntent();

            String ObjectId = parcelable.getStringExtra("ObjectId");
            String ThumbnailUrl = parcelable.getStringExtra("ThumbnailUrl");
            String Description = parcelable.getStringExtra("Description");
            int CommentCount = parcelable.getIntExtra("CommentCount", 0);
            boolean ShowLocation = parcelable.getBooleanExtra("ShowLocation", false);
            String City = parcelable.getStringExtra("City");
            String Country = parcelable.getStringExtra("Country");
            long LikeCount = parcelable.getLongExtra("LikeCount", 0);
            String Title = parcelable.getStringExtra("Title");
            item.LikedByViewer = parcelable.getBooleanExtra("LikedByViewer", false);
            Date createdAt = new Date();
            // A missing CreatedAt extra gives -1 ms, one millisecond before the epoch, as the
            // reference time for the relative timestamp.
            createdAt.setTime(parcelable.getLongExtra("CreatedAt", -1L));
            String name = parcelable.getStringExtra("name");
            String profilePic = parcelable.getStringExtra("profilePic");
            String userId = parcelable.getStringExtra("userId");
            double longitude = parcelable.getDoubleExtra("longitude", 0);
            double latitude = parcelable.getDoubleExtra("latitude", 0);
            int Duration = parcelable.getIntExtra("Duration", 0);
            boolean IsLive = parcelable.getBooleanExtra("IsLive", false);
            String StreamUrl = parcelable.getStringExtra("StreamUrl");
            String VODUrl = parcelable.getStringExtra("VODUrl");
            String SocialUrl = parcelable.getStringExtra("SocialUrl");
            String originalUrl = parcelable.getStringExtra("OriginalUrl");
            String S3Key = parcelable.getStringExtra("S3Key");
            boolean isPrivate = parcelable.getBooleanExtra("isPrivate", false);
            boolean isDeleted = parcelable.getBooleanExtra("isDeleted", false);
            // isBlurred defaults to true, so a caller that omits it gets an anonymous post: the
            // name becomes "someone" and no picture is loaded.
            boolean isBlurred = parcelable.getBooleanExtra("isBlurred", true);

            if (isBlurred) {
                name = "someone";
                profilePic = "";
            }
            // finish only schedules the close. The setup below still runs on the closing activity.
            if (isDeleted) {
                Toast.makeText(this, "This post does not exist anymore.", Toast.LENGTH_SHORT).show();
                this.finish();
            }
            item.Title = Title;
            item.Description = Description;
            item.CommentCount = CommentCount;
            item.CreatedAt = createdAt;
            item.ShowLocation = ShowLocation;
            // Missing coordinates default to 0, which gives the point at latitude 0 and longitude
            // 0.
            item.Location = new ParseGeoPoint(latitude, longitude);
            item.City = City;
            item.Country = Country;
            item.ThumbnailUrl = ThumbnailUrl;
            item.LikeCount = LikeCount;
            // Only the caster's id is known on this path, so Caster is a pointer without fetched
            // data. The displayed name comes from the name extra instead.
            item.Caster = ParseUser.createWithoutData(ParseUser.class, userId);
            item.Duration = Duration;
            item.ObjectId = ObjectId;
            item.StreamUrl = StreamUrl;
            item.SocialUrl = SocialUrl;
            item.S3Key = S3Key;
            item.IsLive = IsLive;
            item.VODUrl = VODUrl;
            item.OriginalUrl = originalUrl;
            item.isPrivate = isPrivate;
            item.isBlurred = isBlurred;

            // Uri.parse throws NullPointerException on a null string, so a full-model caller must
            // supply VODUrl.
            contentUri = Uri.parse(item.VODUrl);
            isFullVideo = false;
            // Registering starts the capability callbacks. The first one finds no player and
            // prepares one without autoplay.
            audioCapabilitiesReceiver.register();

            // Only the caster sees and can use the delete button. For everyone else it is hidden,
            // disabled and has no listener.
            if (item.Caster.getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
                btnDelete.setOnClickListener(this);
                btnDelete.setVisibility(View.VISIBLE);
                btnDelete.setEnabled(true);
            } else {
                btnDelete.setOnClickListener(null);
                btnDelete.setVisibility(View.GONE);
                btnDelete.setEnabled(false);
            }

            updateCommentsCounter(item);
            // firstInit true draws the count and heart without recording a like. With animated
            // false, the icon is set directly.
            updateLikesCounter(false, item, true);

            // Location labels are filled only when location is shown and both city and country are
            // known. The ParseGeoPoint is attached as each label's tag.
            if (item.ShowLocation) {
                if (item.City != null && item.Country != null) {
                    tvGooglePlace.setText(item.City);
                    tvGooglePlace.setTag(item.Location);
                    tvGooglePlace2.setText(item.Country);
                    tvGooglePlace2.setTag(item.Location);
                } else {
                    tvGooglePlace.setText("");
                    tvGooglePlace2.setText("");
                }
            } else {
                tvGooglePlace.setText("");
                tvGooglePlace2.setText("");
            }

            if (item.Description != null && item.Description.length() > 0) {
                tvUserFeedCaption.setVisibility(View.VISIBLE);
                tvUserFeedCaption.setMovementMethod(LinkMovementMethod.getInstance());
                // The HTML caption is parsed and made clickable, with this activity as the
                // TagClick. LinkMovementMethod is what lets the clickable spans receive taps.
                tvUserFeedCaption.setText(mTagSelectingTextview.addClickablePart(Html.fromHtml(item.Description), this, 0, "#c0392b"), TextView.BufferType.SPANNABLE);
            } else {
                tvUserFeedCaption.setVisibility(View.INVISIBLE);
                tvUserFeedCaption.setText("");
            }

            // The thumbnail shows a placeholder while loading and on error. Its request is tagged
            // with the activity context.
            Picasso.with(context).load(item.ThumbnailUrl).error(R.drawable.placeholder).placeholder(R.drawable.placeholder).tag(context).into(ivFeedCenter);
            timestamp.setReferenceTime(item.CreatedAt.getTime());
            tvUserProfileName.setText(mTagSelectingTextview.addClickablePart(Html.fromHtml("<b>" + name + "</b>"), this, 0, "#c0392b"), TextView.BufferType.SPANNABLE);
            // A profile picture is loaded to fit the view and rounded with a radius of 10.
            if (profilePic != null && profilePic.length() > 0) {
                Picasso.with(context).load(profilePic).fit()
                        .transform(new RoundedTransformation(10, 0))
                        .into(ivUserProfile);
            } else {
                // Without a picture, a rounded square with the name's first character is drawn.
                // name must not be empty, since substring(0, 1) throws on an empty string; a
                // blurred post shows "s" from "someone".
                TextDrawable drawable = TextDrawable.builder()
                        .buildRoundRect(name.substring(0, 1), getResources().getColor(R.color.dormero_splashScreen), 10);

                ivUserProfile.setImageDrawable(drawable);
            }
            // Private posts get a disabled share button and a visible isPrivate marker. btnShare
            // is not re-enabled in the else branch.
            if (item.isPrivate) {
                btnShare.setEnabled(false);
                btnIsPrivate.setVisibility(View.VISIBLE);
            } else {
                btnIsPrivate.setVisibility(View.GONE);
            }
            // OpenComments jumps straight to the comments by simulating a tap. It comes last, so
            // item.ObjectId is already set when the click handler reads it.
            if (getIntent().getBooleanExtra("OpenComments", false)) {
                btnComments.performClick();
            }
        } else {
            // The non-full path: all fields come from the server and the UI is filled inside the
            // callback.
            ParseQuery<Stream> query = new ParseQuery<>(Stream.class);
            // include() makes the caster and the public information object arrive with the stream,
            // so the callback can read their fields without further fetches.
            query.include("caster");
            query.include("streamPublicInformation");
            query.getInBackground(postId, new GetCallback<Stream>() {
                @Override
                public void done(final Stream streamItem, ParseException e) {
                    if (e == null) {
                        item.Title = streamItem.getTitle();
                        item.Description = streamItem.getDescription();
                        // Comment and like counts live on the public information object, not on
                        // the stream itself.
                        item.CommentCount = ((StreamPublicInformation) streamItem.getParseObject("streamPublicInformation")).getCommentCount();
                        item.CreatedAt = streamItem.getCreatedAt();
                        item.ShowLocation = streamItem.getShowLocation();
                        item.Location = streamItem.getLocation();
                        item.City = streamItem.getCity();
                        item.Country = streamItem.getCountry();
                        item.ThumbnailUrl = streamItem.getThumbnailUrl();
                        item.LikeCount = ((StreamPublicInformation) streamItem.getParseObject("streamPublicInformation")).getLikeCount();
                        item.ObjectId = streamItem.getObjectId();
                        item.Caster = streamItem.getCaster();
                        item.Duration = streamItem.getDuration();
                        item.ObjectId = streamItem.getObjectId();
                        item.StreamUrl = streamItem.getStreamUrl();
                        // Upload paths are mapped to an mp4 file on the CDN host. An /mp4/ path
                        // only has its streaming host prefix swapped and ".mp4" appended, while an
                        // /flv/ path also has /flv/ replaced by /mp4/; for example host/flv/abc
                        // becomes cdn-host/mp4/abc.mp4. Any other path leaves VODUrl as it was.
                        if (streamItem.getUploadUrl().contains("/mp4/")) {
                            item.VODUrl = streamItem.getUploadUrl().replace("http://streaming.media.example/", "http://cdn.media.example/") + ".mp4";
                        } else if (streamItem.getUploadUrl().contains("/flv/")) {
                            item.VODUrl = streamItem.getUploadUrl().replace("/flv/", "/mp4/").replace("http://streaming.media.example/", "http://cdn.media.example/");
                            item.VODUrl = item.VODUrl.replace("/flv/", "/mp4/") + ".mp4";
                        }
                        // OriginalUrl, used by Play Original, goes through the same mapping.
                        if (streamItem.getOriginalUrl().contains("/mp4/")) {
                            item.OriginalUrl = streamItem.getOriginalUrl().replace("http://streaming.media.example/", "http://cdn.media.example/") + ".mp4";
                        } else if (streamItem.getOriginalUrl().contains("/flv/")) {
                            item.OriginalUrl = streamItem.getOriginalUrl().replace("/flv/", "/mp4/").replace("http://streaming.media.example/", "http://cdn.media.example/");
                            item.OriginalUrl = item.OriginalUrl.replace("/flv/", "/mp4/") + ".mp4";
                        }

                        // Either live state counts as live. A thumbnail tap on such a post then
                        // goes through the live check in onClick.
                        item.IsLive = streamItem.getStreamState().equals("STREAMING") || streamItem.getStreamState().equals("DELAYEDSTREAMING");
                        item.isPrivate = streamItem.getIsPrivate();
                        item.isDeleted = streamItem.getIsDeleted();
                        item.isBlurred = streamItem.getIsBlurred();
                        item.SocialUrl = streamItem.getSocialUrl();
                        item.S3Key = streamItem.getS3FileKey();

                        isFullVideo = false;
                        // Without a VOD URL, neither contentUri nor the receiver is set up, so no
                        // player is prepared for this post.
                        if (item.VODUrl != null) {
                            contentUri = Uri.parse(item.VODUrl);
                            audioCapabilitiesReceiver.register();
                        }

                        // As on the full-model path, finish does not stop the rest of this
                        // callback from running.
                        if (item.isDeleted) {
                            Toast.makeText(SinglePostActivity.this, "This post does not exist anymore.", Toast.LENGTH_SHORT).show();
                            SinglePostActivity.this.finish();
                        }

                        if (item.Caster.getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
                            btnDelete.setOnClickListener(SinglePostActivity.this);
                            btnDelete.setVisibility(View.VISIBLE);
                            btnDelete.setEnabled(true);
                        } else {
                            btnDelete.setOnClickListener(null);
                            btnDelete.setVisibility(View.GONE);
                            btnDelete.setEnabled(false);
                        }

                        updateCommentsCounter(item);
                        // LikedByViewer is not stored on the stream, so a count query asks whether
                        // the current user is in the likes relation of this public information
                        // object. A count above 0 means liked, an error counts as not liked, and
                        // the like UI is drawn only when the answer arrives.
                        if (!fromFBFeed){
                            ParseQuery<StreamPublicInformation> query = new ParseQuery<>(StreamPublicInformation.class);
                            // whereEqualTo on a relation field matches objects whose relation
                            // contains the given user.
                            query.whereEqualTo("likes", ParseUser.getCurrentUser());
                            query.whereEqualTo("objectId", streamItem.getParseObject("streamPublicInformation").getObjectId());
                            query.countInBackground(new CountCallback() {
                                @Override
                                public void done(int count, ParseException e) {
                                    if (e == null) {
                                        item.LikedByViewer = count > 0;
                                    } else {
                                        item.LikedByViewer = false;
                                    }
                                    updateLikesCounter(false, item, true);
                                }
                            });
                        }


                        // The username comes from the included caster, and profilePic is read as a
                        // plain field of the user.
                        String name = item.Caster.getUsername();
                        String profilePic = item.Caster.getString("profilePic");

                        // Blurred posts hide the caster's identity the same way as on the
                        // full-model path.
                        if (item.isBlurred) {
                            name = "someone";
                            profilePic = "";
                        }

                        // Unlike the full-model path, City and Country are not checked here.
                        // setText with null shows an empty label.
                        if (item.ShowLocation) {
                            tvGooglePlace.setText(item.City);
                            tvGooglePlace.setTag(item.Location);
                            tvGooglePlace2.setText(item.Country);
                            tvGooglePlace2.setTag(item.Location);
                        } else {
                            tvGooglePlace.setText("");
                            tvGooglePlace2.setText("");
                        }

                        if (item.Description != null && item.Description.length() > 0) {
                            tvUserFeedCaption.setVisibility(View.VISIBLE);
                            tvUserFeedCaption.setMovementMethod(LinkMovementMethod.getInstance());
                            // Here a separate no-op listener handles tag taps instead of this
                            // activity; both ignore the tag.
                            tvUserFeedCaption.setText(mTagSelectingTextview.addClickablePart(Html.fromHtml(item.Description), new TagClick() {
                                        @Override
                                        public void clickedTag(String tag) {
                                        }
                                    }, 0, "#c0392b")
                                    , TextView.BufferType.SPANNABLE);
                        } else {
                            tvUserFeedCaption.setVisibility(View.INVISIBLE);
                            tvUserFeedCaption.setText("");
                        }

                        // This path loads the thumbnail without a placeholder or an error image.
                        Picasso.with(context).load(item.ThumbnailUrl).tag(context).into(ivFeedCenter);
                        timestamp.setReferenceTime(item.CreatedAt.getTime());
                        tvUserProfileName.setText(mTagSelectingTextview.addClickablePart(Html.fromHtml("<b>" + name + "</b>"), new TagClick() {
                            @Override
                            public void clickedTag(String tag) {
                            }
                        }, 0, "#c0392b"), TextView.BufferType.SPANNABLE);

                        // The avatar logic matches the full-model path, except that the fallback
                        // letter is upper-cased.
                        if (profilePic != null && profilePic.length() > 0) {
                            Picasso.with(context).load(profilePic).fit().transform(new RoundedTransformation(10, 0)).into(ivUserProfile);
                        } else {
                            TextDrawable drawable = TextDrawable.builder()
                                    .buildRoundRect(name.substring(0, 1).toUpperCase(), getResources().getColor(R.color.dormero_splashScreen), 10);
                            ivUserProfile.setImageDrawable(drawable);
                        }
                        if (item.isPrivate) {
                            btnShare.setEnabled(false);
                            btnIsPrivate.setVisibility(View.VISIBLE);
                        } else {
                            btnIsPrivate.setVisibility(View.GONE);
                        }

                        if (getIntent().getBooleanExtra("OpenComments", false)) {
                            btnComments.performClick();
                        }
                    } else {
                        // A failed fetch logs the post id and the exception, then closes the
                        // screen.
                        Toast.makeText(context, "Could not fetch Post details", Toast.LENGTH_SHORT).show();
                        Crashlytics.getInstance().core.log(Log.DEBUG, TAG, "Could not fetch Stream data for Post:" + postId);
                        Crashlytics.logException(e);
                        finish();
                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_single_post, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // With fromFBFeed, the home button returns to SplashActivity instead of just closing
            // this screen.
            if (!fromFBFeed){
                finish();
            } else {
                bringSplashActivityToTop();
            }
        } else if (id == R.id.action_settings) {
            // The settings item is consumed without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back follows the same rule as home, so both leave the same way.
        if (!fromFBFeed){
            super.onBackPressed();
        } else {
            bringSplashActivityToTop();
        }
    }

    /**
     * Returns to the splash screen and closes this one.
     */
    private void bringSplashActivityToTop() {
        Intent intent = new Intent(this, SplashActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing SplashActivity in this task to the front and
        // closes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Tag taps in the caption and the name are ignored.
     */
    @Override
    public void clickedTag(String tag) {}

    // AudioCapabilitiesReceiver.Listener methods

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        // The first callback after register always prepares a player, because player is still
        // null. Later callbacks rebuild it only when the capabilities differ, reporting the
        // current watch first; otherwise the player is just brought out of the background.
        boolean audioCapabilitiesChanged = !audioCapabilities.equals(this.audioCapabilities);
        if (player == null || audioCapabilitiesChanged) {
            this.audioCapabilities = audioCapabilities;
            trackPlay(false);
            releasePlayer();
            // releasePlayer nulls the controller, and preparePlayer needs one to attach the player
            // control.
            if (mediaController == null) {
                mediaController = new MediaController(context);
                mediaController.setAnchorView(card_view_holder);
            }
            // false prepares the media without starting playback. A thumbnail tap later calls
            // preparePlayer(true) on the same player.
            preparePlayer(false);
        } else if (player != null) {
            player.setBackgrounded(false);
        }
    }

    // Internal methods

    private DemoPlayer.RendererBuilder getRendererBuilder() {
        // The user agent is built from the app context and the given name, and every renderer
        // builder below receives it.
        String userAgent = com.google.android.exoplayer.util.Util.getUserAgent(context, "ExoPlayerDemo");
        // Streaming types get the URI as a string, with a DRM callback for SmoothStreaming and
        // DASH. TYPE_OTHER passes the Uri itself to the extractor builder.
        switch (contentType) {
            case TYPE_SS:
                return new SmoothStreamingRendererBuilder(this, userAgent, contentUri.toString(),
                        new SmoothStreamingTestMediaDrmCallback());
            case TYPE_DASH:
                return new DashRendererBuilder(this, userAgent, contentUri.toString(),
                        new WidevineTestMediaDrmCallback(contentId, provider));
            case TYPE_HLS:
                return new HlsRendererBuilder(this, userAgent, contentUri.toString());
            case TYPE_OTHER:
                // This is the branch taken for every source in this class, since contentType is
                // only ever set to TYPE_OTHER.
                return new ExtractorRendererBuilder(this, userAgent, contentUri);
            default:
                throw new IllegalStateException("Unsupported type: " + contentType);
        }
    }

    /**
     * Builds a player only when none exists: it wires this activity and a new EventLogger as
     * listeners, attaches the controller, prepares once, sets the surface and sets playWhenReady.
     * Called again with a player present, it only reattaches the surface and changes
     * playWhenReady, which is how a thumbnail tap starts the player the audio callback prepared.
     */
    private void preparePlayer(boolean playWhenReady) {
        if (player == null) {
            player = new DemoPlayer(getRendererBuilder());
            player.addListener(this);
            player.setCaptionListener(this);
            player.setMetadataListener(this);
            // A new player resumes from playerPosition. releasePlayer resets that to 0, so a
            // rebuilt player starts from the beginning.
            player.seekTo(playerPosition);
            playerNeedsPrepare = true;
            // mediaController must be non-null here. Every caller that follows a release creates
            // one first.
            mediaController.setMediaPlayer(player.getPlayerControl());
            mediaController.setEnabled(true);
            // A fresh logger session is started for each player and ended in releasePlayer.
            eventLogger = new EventLogger();
            eventLogger.startSession();
            player.addListener(eventLogger);
            player.setInfoListener(eventLogger);
            player.setInternalErrorListener(eventLogger);
        }
        // prepare runs once per new player, and again after onError sets the flag.
        if (playerNeedsPrepare) {
            player.prepare();
            playerNeedsPrepare = false;
        }
        // The surface is set on every call. surfaceCreated sets it again whenever the holder
        // creates a new one.
        player.setSurface(surface_view.getHolder().getSurface());
        player.setPlayWhenReady(playWhenReady);
    }

    /**
     * Clears isFullVideo and item.isPlaying even when there is no player. With a player, it resets
     * the position, releases and drops the player, ends the logger session, and hides, disables
     * and drops the controller, so callers that play again must make a new MediaController first.
     */
    public void releasePlayer() {
        isFullVideo = false;
        item.isPlaying = false;
        if (player != null) {
            // Resetting the position means the next player starts at 0 rather than where buffering
            // last saved it.
            playerPosition = 0;
            player.release();
            player = null;
            if (eventLogger != null) {
                eventLogger.endSession();
                eventLogger = null;
            }
            if (mediaController != null) {
                mediaController.hide();
                mediaController.setEnabled(false);
                mediaController = null;
            }
        }
    }

    // DemoPlayer.Listener implementation

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // Maps player states to the progress overlay, the thumbnail and the analytics.
        switch (playbackState) {
            case ExoPlayer.STATE_PREPARING:
                progress.setVisibility(View.VISIBLE);
                break;
            case ExoPlayer.STATE_ENDED:
                // The completed watch is reported before isPlaying is cleared, because trackPlay
                // returns early once the flag is false.
                trackPlay(true);
                item.isPlaying = false;
                progress.setVisibility(View.GONE);
                // The thumbnail comes back over the video so another tap can replay it.
                ivFeedCenter.setVisibility(View.VISIBLE);
                // Stopping playWhenReady and seeking back to 0 leaves the same player ready for
                // the next tap. The seek is skipped while shouldResetPlayer is set, because the
                // next tap rebuilds the player anyway.
                player.setPlayWhenReady(false);
                if (mediaController != null) {
                    mediaController.hide();
                }
                playerPosition = 0;
                if (!shouldResetPlayer) {
                    player.seekTo(playerPosition);
                }
                break;
            // The first READY with playback requested marks the item as playing, which arms
            // trackPlay. The view count is
            // then bumped through the stream's public information object; a failure of the outer
            // fetch only shows a toast.
            case ExoPlayer.STATE_READY:
                progress.setVisibility(View.GONE);
                // The guard counts one view per playback. READY without playWhenReady, from the
                // initial prepare, and READY again after buffering are both skipped.
                if (!playWhenReady || item.isPlaying) {
                    break;
                }
                item.isPlaying = true;
                Stream.createWithoutData(Stream.class, contentId)
                        .fetchIfNeededInBackground(new GetCallback<Stream>() {
                            @Override
                            public void done(Stream streamObject, ParseException e) {
                                if (e == null) {
                                    streamObject.getParseObject("streamPublicInformation")
                                            .fetchIfNeededInBackground(new GetCallback<StreamPublicInformation>() {
                                                @Override
                                                public void done(StreamPublicInformation streamPublicInformationObject, ParseException e) {
                                                    if (e == null) {
                                                        streamPublicInformationObject.incrementViewCount();
                                                        streamPublicInformationObject.saveInBackground();
                                                    }
                                                }
                                            });
                                } else {
                                    Toast.makeText(context, "Could not fetch Stream info", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                break;
            case ExoPlayer.STATE_BUFFERING:
                // The position saved while buffering lets a rebuilt player resume there, unless
                // releasePlayer resets it first.
                playerPosition = player.getCurrentPosition();
                progress.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(Exception e) {
        // DRM failures get their own message. Every error marks the player for a new prepare on
        // the next preparePlayer call and shows the controls so playback can be retried.
        if (e instanceof UnsupportedDrmException) {
            // Special case DRM failures.
            UnsupportedDrmException unsupportedDrmException = (UnsupportedDrmException) e;
            // Below SDK 18 DRM is not supported at all. Otherwise an unsupported scheme gets its
            // own message and any other reason a generic one.
            int stringId = com.google.android.exoplayer.util.Util.SDK_INT < 18 ? R.string.drm_error_not_supported
                    : unsupportedDrmException.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME ? R.string.drm_error_unsupported_scheme : R.string.drm_error_unknown;
            Toast.makeText(context, stringId, Toast.LENGTH_LONG).show();
            Crashlytics.logException(e);
        }
        // The flag means the next preparePlayer call runs prepare again on the existing player.
        playerNeedsPrepare = true;
        showControls();
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthAspectRatio) {
        // The ratio is width times the pixel aspect ratio, divided by height. For example, 1280 by
        // 720 with square pixels gives 1280 / 720 ≈ 1.78, and a zero height falls back to 1 to
        // avoid dividing by zero.
        videoframe.setAspectRatio(
                height == 0 ? 1 : (width * pixelWidthAspectRatio) / height);
    }

    // User controls

    private void toggleControlsVisibility() {
        // With no controller, this falls through to showControls, which only logs.
        if (mediaController != null && mediaController.isShowing()) {
            mediaController.hide();
        } else {
            showControls();
        }
    }

    public void showControls() {
        if (mediaController != null) {
            // A timeout of 0 keeps the controller on screen until hide is called.
            mediaController.show(0);
        } else {
            Crashlytics.log(Log.DEBUG, TAG, "mediaController is null");
        }
    }

    /**
     * Logs instead of failing when the controller has been dropped by releasePlayer.
     */
    public void hideControls() {
        if (mediaController != null) {
            mediaController.hide();
        } else {
            Crashlytics.log(Log.DEBUG, TAG, "mediaController is null");
        }
    }

    // DemoPlayer.CaptionListener implementation
    @Override
    public void onCues(List<Cue> cues) {
        // Caption cues from the player are drawn by the subtitle layout found in onCreate.
        subtitleLayout.setCues(cues);
    }

    // DemoPlayer.Id3MetadataListener implementation
    @Override
    public void onId3Metadata(Map<String, Object> metadata) {
        // ID3 metadata is only logged: TXXX frames with description and value, PRIV frames with
        // owner, GEOB frames with MIME type, file name and description, and any other frame by its
        // key.
        for (Map.Entry<String, Object> entry : metadata.entrySet()) {
            if (TxxxMetadata.TYPE.equals(entry.getKey())) {
                TxxxMetadata txxxMetadata = (TxxxMetadata) entry.getValue();
                Log.i(TAG, String.format("ID3 TimedMetadata %s: description=%s, value=%s", TxxxMetadata.TYPE,
                        txxxMetadata.description, txxxMetadata.value));
            } else if (PrivMetadata.TYPE.equals(entry.getKey())) {
                PrivMetadata privMetadata = (PrivMetadata) entry.getValue();
                Log.i(TAG, String.format("ID3 TimedMetadata %s: owner=%s", PrivMetadata.TYPE,
                        privMetadata.owner));
            } else if (GeobMetadata.TYPE.equals(entry.getKey())) {
                GeobMetadata geobMetadata = (GeobMetadata) entry.getValue();
                Log.i(TAG, String.format("ID3 TimedMetadata %s: mimeType=%s, filename=%s, description=%s",
                        GeobMetadata.TYPE, geobMetadata.mimeType, geobMetadata.filename,
                        geobMetadata.description));
            } else {
                Log.i(TAG, String.format("ID3 TimedMetadata %s", entry.getKey()));
            }
        }
    }

    // SurfaceHolder.Callback implementation

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If the player was built before the surface existed, it gets the surface here.
        if (player != null) {
            player.setSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Do nothing.
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            // The surface is detached from the player while the holder is still valid.
            // preparePlayer or surfaceCreated attaches the next one.
            player.blockingClearSurface();
        }
    }
}
