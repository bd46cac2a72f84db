/*
 * Runs the home feed screen. It pages recorded streams from Parse into a horizontal list, plays a
 * tapped stream inline through ExoPlayer on a TextureView laid over the tapped thumbnail, and lets
 * gestures move that video between the inline spot and a full-screen frame. Like, comment, share
 * and profile actions in the mirrored detail views are forwarded to the tapped cell's own buttons,
 * and delete, share, report and profile are also handled here from the adapter's callbacks. Launch
 * extras from notifications and shortcuts are routed to other screens in onCreate and onNewIntent,
 * and the broadcast and talky screens open through methods wrapped by the Let permission aspect,
 * which reports denial back to this class. The static filterType chooses the query, localItem and
 * player describe the current playback, and the scroll listener keeps allPixels and globalDx in
 * step with the list for snapping and for stopping playback, so teardown must run trackPlay, then
 * cleanupPlayerUI, then releasePlayer.
 */
package in.dormero.android.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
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
import com.canelmas.let.AskPermission;
import com.canelmas.let.DeniedPermission;
import com.canelmas.let.Let;
import com.canelmas.let.LetAspect;
import com.canelmas.let.RuntimePermissionListener;
import com.canelmas.let.RuntimePermissionRequest;
import com.crashlytics.android.Crashlytics;
import com.danikula.videocache.HttpProxyCacheServer;
import com.digits.sdk.android.Digits;
import com.digits.sdk.android.DigitsSession;
import com.digits.sdk.android.SessionListener;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.localytics.android.Localytics;
import com.marshalchen.ultimaterecyclerview.CustomUltimateRecyclerview;
import com.meetme.android.multistateview.MultiStateView;
import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseACL;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;
import dagger.ObjectGraph;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import in.dormero.android.R;
import in.dormero.android.adapters.FeedAdapter;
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
import in.dormero.android.views.DraggableVideo;
import in.dormero.android.views.FeedContextMenu;
import in.dormero.android.views.FeedDeleteContextMenu;
import in.dormero.android.views.FeedShareContextMenu;
import in.dormero.android.views.FullScreenView;
import in.dormero.android.views.SquaredImageView;
import in.dormero.android.views.TagSelectingTextView;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.BranchShortLinkBuilder;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Home feed screen. It also routes launches from notifications and deep links, and gates the
 * broadcast and talky screens behind runtime permissions handled by Let.
 *
 * Plays the popular feed. One stream's details are mirrored in an inline set and a full-screen set
 * of views (the "2" fields), and scaleView and descaleView animate between the two.
 *
 * The feed screen. It shows a horizontal list of streams, plays a tapped stream inline above the
 * list, and offers delete, share, report and profile actions for each item.
 */
public class MainActivity extends ImmersiveActivity implements DemoPlayer.Listener, TagClick, RuntimePermissionListener {

    private static final String TAG = "MainActivity";

    /**
     * Default page size. onNewIntent and onResume pass it to resetFeed and checkNewItems, while
     * onCreate, the tab handlers and the home button pass the literal 10, so changing this
     * constant alone does not change every load.
     */
    private static final int Count = 10;
    private static final String ARG_PARAM1 = "Reload";
    private static final int MENU_GROUP_TRACKS = 1;
    private static final int ID_OFFSET = 2;
    private static final int LOGIN_REQUEST = 0;
    /**
     * This is static, so every instance shares the chosen filter and it outlives recreation of the
     * activity within the process. It starts at 0.
     *
     * Static, so the last chosen filter is shared by every instance of this activity. 0 is the
     * featured tab and 1 the all-public tab.
     */
    private static int filterType = 0;
    private static String filterGroupId = "";
    private static String filterUserId = "";
    /**
     * Shared by the like animations: animatePhotoLike scales the heart overlay up with this
     * decelerating curve and back down with the accelerating one.
     */
    private static final DecelerateInterpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private static final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();

    /**
     * Tension 4 makes the like buttons shoot past full size and settle back when
     * dummyUpdateLikesCounter bounces them from 0.2 to 1.
     */
    private static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4);

    /**
     * True once playback has reached its end and been sought back to 0 to loop. While it is set,
     * onStateChanged keeps the spinner hidden during buffering and drops the stream-info error
     * toast. releasePlayer, cleanupPlayerUI and onError clear it.
     */
    private boolean isInLoop = false;

    public interface MediaFinishedListener {
        void MediaFinished(ViewGroup vw);
    }

    private MediaFinishedListener listener;

    /**
     * Screen position and size of the tapped thumbnail, captured when playback starts. descaleView
     * animates the video frame back to these values, and cleanupInternal sets them back to 0.
     */
    private float itemStartX;
    private float itemStartY;
    private float itemStartWidth;
    private float itemStartHeight;
    /**
     * True while the video frame sits in the full-screen position. scaleView sets it and
     * descaleView clears it at the start of their animations, not at the end, so a second gesture
     * during the 250 ms move already sees the new state.
     */
    private boolean isScaled;
    /**
     * Display size in pixels, read once in onCreate. screenWidth is used to centre the snap
     * target, and screenHeight sets the media controller's bottom margin in full screen.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * Sum of absolute horizontal scroll distances since the last reset. Once it passes a third of
     * an item's width while something plays, playback stops. Example: with 300 px items, scrolling
     * 60 px right and then 50 px left gives 110, which passes 100.
     */
    private int globalDx;
    /**
     * Signed running horizontal offset of the feed, built from the dx values of onScrolled. It
     * must match the list's real offset, which is why resetFeed and setupFeed set it to 0 when the
     * list starts over.
     */
    private int allPixels;
    /**
     * The last snap request made by scrollListToPosition. It is kept so the same correction is not
     * sent again while the list is still settling.
     */
    private float lasttargetScrollPos;
    private float lastmissingPx;
    /**
     * Half the space left beside one item, (screenWidth - itemWidth) / 2. Subtracting it from an
     * item's start offset centres that item on screen.
     */
    private int padding;
    /**
     * True when the original full-length video was started from the more menu instead of the
     * shortened one. trackPlay uses it to choose the profile counter, and releasePlayer clears it.
     */
    private boolean isFullVideo = false;
    /**
     * Refers to this activity. It is set in onCreate and used by Picasso, the media controller and
     * toasts raised from callbacks.
     */
    private Context context;

    @InjectView(R.id.mainactivitytoolbardummy)
    RelativeLayout mainactivitytoolbardummy;


    @InjectView(R.id.mainactivitytoolbar)
    LinearLayout mainactivitytoolbar;

    @InjectView(R.id.ivAllPublicButton)
    ImageView ivAllPublicButton;

    @InjectView(R.id.tvAllPublicButton)
    TextView tvAllPublicButton;


    @InjectView(R.id.ivFeaturedButton)
    ImageView ivFeaturedButton;


    @InjectView(R.id.tvFeaturedButton)
    TextView tvFeaturedButton;


    @InjectView(R.id.ivLiveButton)
    ImageView ivLiveButton;


    @InjectView(R.id.tvLiveButton)
    TextView tvLiveButton;


    @InjectView(R.id.homeHomeButton)
    ImageButton homHomeButton;

    @InjectView(R.id.homeSearchButton)
    ImageButton homeSearchButton;

    @InjectView(R.id.homeTalkyButton)
    ImageButton homeTalkyButton;


    @InjectView(R.id.homeRecordButton)
    ImageButton homeRecordButton;


    @InjectView(R.id.homeProfileButton)
    ImageButton homeProfileButton;


    /**
     * Inline video container. On each tap it is resized and moved over the thumbnail, it holds the
     * TextureView, and it is the view that scaleView and descaleView animate.
     */
    @InjectView(R.id.videoframe)
    FrameLayout videoframe;

    /**
     * Overlay with the full-screen details. descaleView hides it, and a single tap toggles it only
     * while the video is scaled.
     */
    @InjectView(R.id.fullscreencontentholder)
    RelativeLayout fullscreencontentholder;

    /**
     * Full-screen target frame. scaleView reads its window position and size as the end of the
     * animation, and its touch listener feeds the swipe gesture detector.
     */
    @InjectView(R.id.videoframe2)
    FullScreenView videoframe2;

    /**
     * A new TextureView is made for each playback and put into videoframe. Its surface becomes
     * available later, and that callback is what starts preparePlayer.
     */
    TextureView texture_view;
    /**
     * Views of the tapped feed cell. They are read only to copy their screen positions and sizes,
     * and cleanupInternal drops the references.
     */
    private DraggableVideo card_view;
    private ImageView ivFeedCenter;

    /**
     * Details panel placed over the tapped card. scaleView fades it out and sets it GONE;
     * descaleView shows it and fades it back in.
     */
    @InjectView(R.id.allcontentholder)
    RelativeLayout allcontentholder;


    /**
     * Spinner over the video. It is shown while preparing or buffering and hidden when ready, on
     * error and on cleanup.
     */
    @InjectView(R.id.progress)
    RelativeLayout progress;


    @InjectView(R.id.tvUserFeedCaption2)
    EmojiconTextView tvUserFeedCaption2;

    @InjectView(R.id.tvUserFeedCaption)
    EmojiconTextView tvUserFeedCaption;


    @InjectView(R.id.tsLikesCounter)
    TextSwitcher tsLikesCounter;

    @InjectView(R.id.tsLikesCounter2)
    TextSwitcher tsLikesCounter2;


    @InjectView(R.id.tsCommentsCounter)
    TextSwitcher tsCommentsCounter;

    @InjectView(R.id.tsCommentsCounter2)
    TextSwitcher tsCommentsCounter2;


    /**
     * Injected in onCreate through the Dagger object graph. It turns a remote video URL into a
     * local proxy URL, so the video is cached while it plays.
     */
    @Inject
    protected HttpProxyCacheServer proxy;

    @InjectView(R.id.timestamp)
    RelativeTimeTextView timestamp;

    @InjectView(R.id.timestamp2)
    RelativeTimeTextView timestamp2;

    @InjectView(R.id.ivUserProfile2)
    SquaredImageView ivUserProfile2;

    /**
     * Switches between the loading, content, empty and error layouts. Its content view is the feed
     * list that setupFeed fetches.
     */
    @InjectView(R.id.popularFeed_container)
    MultiStateView popularfeed_container;

    /**
     * Not injected. setupFeed takes it from popularfeed_container's content view, so it is null
     * until setupFeed runs.
     */
    CustomUltimateRecyclerview popularFeed;


    @InjectView(R.id.ivUserProfile)
    SquaredImageView ivUserProfile;

    @InjectView(R.id.tvUserProfileName)
    TextView tvUserProfileName;

    @InjectView(R.id.tvUserProfileName2)
    TextView tvUserProfileName2;

    @InjectView(R.id.tvLiveButtonHolder)
    LinearLayout tvLiveButtonHolder;

    @InjectView(R.id.tvFeaturedButtonHolder)
    LinearLayout tvFeaturedButtonHolder;

    @InjectView(R.id.tvAllPublicButtonHolder)
    LinearLayout tvAllPublicButtonHolder;

    @InjectView(R.id.btnDelete)
    ImageButton btnDelete;

    @InjectView(R.id.btnComments)
    ImageButton btnComments;

    @InjectView(R.id.btnComments2)
    ImageButton btnComments2;

    @InjectView(R.id.btnLike)
    ImageButton btnLike;

    @InjectView(R.id.btnMore)
    ImageButton btnMore;

    @InjectView(R.id.btnLike2)
    ImageButton btnLike2;

    @InjectView(R.id.btnShare)
    ImageButton btnShare;

    @InjectView(R.id.btnShare2)
    ImageButton btnShare2;


    @InjectView(R.id.tvGooglePlace)
    TextView tvGooglePlace;

    @InjectView(R.id.tvGooglePlace2)
    TextView tvGooglePlace2;

    @InjectView(R.id.tvGooglePlaceAlt)
    TextView tvGooglePlaceAlt;

    @InjectView(R.id.tvGooglePlaceAlt2)
    TextView tvGooglePlaceAlt2;

    @InjectView(R.id.isPrivate)
    ImageView btnIsPrivate;


    /**
     * onResume shows this when the current user's hasPendingTalky flag is set and hides it
     * otherwise.
     */
    @InjectView(R.id.pendingTalky)
    RelativeLayout pendingTalky;

    @InjectView(R.id.mainactivitycontainer)
    RelativeLayout mainactivitycontainer;


    /**
     * Large heart overlay. animatePhotoLike shows and scales it, and resetLikeAnimationState hides
     * it again.
     */
    @InjectView(R.id.ivLike)
    ImageView ivLike;


    Fragment thisFragment;

    /**
     * Turns caption and name text into clickable spans. It is created in onCreate, before
     * setupDupDetails can run.
     */
    TagSelectingTextView mTagSelectingTextview;

    Snackbar snackbar;

    private int itemWidth;

    /**
     * Null when nothing is loaded. preparePlayer creates it on the first available surface, and
     * releasePlayer releases it and sets it back to null.
     */
    private DemoPlayer player;
    private MediaController mediaController;
    /**
     * Set when a new player is made and after an error. preparePlayer calls prepare only while it
     * is set, then clears it.
     */
    private boolean playerNeedsPrepare;
    /**
     * Start position for a new player. releasePlayer puts it back to 0, so each new playback
     * starts at the beginning.
     */
    private long playerPosition;
    private boolean enableBackgroundAudio;
    private AudioCapabilities audioCapabilities;
    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    /**
     * Created together with each player and ended in releasePlayer. It receives the player's
     * state, info and internal-error callbacks.
     */
    private EventLogger eventLogger;
    /**
     * Built in setupFeed with SwipeGestureDetector and fed by videoframe2's touch listener, which
     * setupDupDetails installs.
     */
    private GestureDetector gestureDetector;
    private FeedAdapter feedAdapter;
    /**
     * The running like animation for each stream ObjectId. An entry exists from the animated path
     * of dummyUpdateLikesCounter until its animation ends, and animatePhotoLike plays only while
     * the entry is there.
     */
    private final Map<String, AnimatorSet> likeAnimations = new HashMap<>();
    /**
     * Whether the video was playing at onPause, so onResume restarts playback only in that case.
     */
    private boolean playOnResume = false;


    /**
     * Remembers whether the video was playing, marks the player as backgrounded and pauses it. Any
     * exception from the player is logged to Crashlytics and not thrown out of the lifecycle call.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            // player can still be null at this point; onResume restarts it if it was playing.
            if (player != null) {
                playOnResume = player.getPlayerControl().isPlaying();
                // Undone by setBackgrounded(false) in onResume.
                player.setBackgrounded(true);
                player.setPlayWhenReady(false);
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * Handles a notification or link that arrives while this activity already exists. It stores
     * the intent so later getIntent calls, such as the provider read in onResume, see the new one,
     * routes on notificationtype, and then applies any filtertype extra. All of this runs only
     * when a user is signed in and the intent has extras. An exception during routing, such as one
     * from a missing id extra, is logged, and the filtertype step still runs.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.setIntent(intent);
        setIntent(intent);

        Bundle params = intent.getExtras();

        if (ParseUser.getCurrentUser() != null && params != null) {


            try {

                final String type = params.getString("notificationtype");


                // Relaunches this activity with filtertype 1 and FLAG_ACTIVITY_CLEAR_TOP, which
                // clears the activities above it. The extra is then read where the intent lands,
                // and that switches the feed to the all-public tab.
                if (type != null && type.equals("20sreplayavailable")) {
                    Intent startIntent = new Intent(MainActivity.this, MainActivity.class);
                    startIntent.putExtra("filtertype", 1);
                    startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(startIntent);
                } else if (type != null && type.equals("userfollowednotification")) {
                    // If userfollowedid is missing, userId.equals throws, the catch below logs the
                    // exception, and no profile opens.
                    String userId = params.getString("userfollowedid");

                    // A zero starting location is passed because no tapped view exists to start
                    // the profile transition from.
                    int[] startingLocation = new int[2];
                    startingLocation[0] = 0;
                    startingLocation[1] = 0;

                    // The user's own profile opens at once. Another user's profile is fetched
                    // first inside startUserActivity.
                    if (userId.equals(ParseUser.getCurrentUser().getObjectId())) {
                        startUserActivity(startingLocation, userId, true);

                    } else {
                        startUserActivity(startingLocation, userId, false);
                    }
                    // Zero animation resources turn off the activity transition.
                    this.overridePendingTransition(0, 0);

                } else if (type != null && type.equals("requeststreamnotification")) {

                    String reqtypeid = "";

                    // requesterid is used only as an analytics attribute. When it is absent, the
                    // attribute is recorded as an empty string.
                    if (params.getString("requesterid") != null) {

                        String requesterid = params.getString("requesterid");
                        reqtypeid = requesterid;

                    }

                    Map<String, String> datax = new HashMap<>();
                    datax.put("analytics_event_attributes_user_id", reqtypeid);
                    datax.put("analytics_event_attributes_my_id", ParseUser.getCurrentUser().getObjectId());
                    Localytics.tagEvent("analytics_event_requested_stream_intent", datax);
                    Localytics.incrementProfileAttribute("analytics_profile_attributes_requested_stream_intent", 1, Localytics.ProfileScope.APPLICATION);

                    // Goes through the permission wrapper, so the broadcast screen opens in "live"
                    // mode only after the Let aspect has checked the permissions.
                    startBroadcastActivityWithPermission("live");



                } else if (type != null && type.equals("usercommented")) {

                    String stream_id = "";

                    // The stream id defaults to an empty string, and startSinglePostActivity is
                    // called with it even then.
                    if (params.getString("streamId") != null) {
                        stream_id = params.getString("streamId");

                    }

                    Map<String, String> data = new HashMap<>();
                    data.put("analytics_event_attributes_stream_id", stream_id);
                    data.put("analytics_event_attributes_my_id", ParseUser.getCurrentUser().getObjectId());
                    Localytics.tagEvent("analytics_event_commented_open_intent", data);
                    Localytics.incrementProfileAttribute("analytics_profile_attributes_commented_open_intent", 1, Localytics.ProfileScope.APPLICATION);

                    Util.startSinglePostActivity(this, stream_id, true);

                } else if (type != null && type.equals("incomingtalky")) {
                    Map<String, String> data = new HashMap<>();
                    Localytics.tagEvent("analytics_event_talky_open_intent", data);
                    Localytics.incrementProfileAttribute("analytics_profile_attributes_talky_open_intent", 1, Localytics.ProfileScope.APPLICATION);

                    // Like the broadcast route, the talky screen opens only through the permission
                    // wrapper.
                    startTalkyActivityWithPermission();
                } else if (type != null && type.equals("userupdatedprofile")) {
                    String userId = params.getString("senderid");
                    int[] startingLocation = new int[2];
                    startingLocation[0] = 0;
                    startingLocation[1] = 0;


                    if (userId.equals(ParseUser.getCurrentUser().getObjectId())) {
                        startUserActivity(startingLocation, userId, true);
                    } else {
                        startUserActivity(startingLocation, userId, false);
                    }

                } else if (params.getString("streamId") != null) {


                    String stream_id = params.getString("streamId");


                    if (stream_id.length() > 0) {

                        Util.startMediaPlayerActivity(this, params, true);

                    }
                } else if (params.getString("install_referrer_id") != null) {

                    // Opens the profile of the user whose id came as the install referrer extra,
                    // using the same own-or-other check as the follow notification.
                    String userId = params.getString("install_referrer_id");

                    int[] startingLocation = new int[2];
                    startingLocation[0] = 0;
                    startingLocation[1] = 0;

                    if (userId.equals(ParseUser.getCurrentUser().getObjectId())) {


                        startUserActivity(startingLocation, userId, true);

                    } else {
                        startUserActivity(startingLocation, userId, false);
                    }

                    this.overridePendingTransition(0, 0);
                }

            } catch (Exception e) {
                Crashlytics.logException(e);
            }


            // Applied after routing, even if routing threw. Values other than 0 and 1 are stored,
            // but nothing on screen changes and the feed is not reloaded.
            if (params.containsKey("filtertype")) {

                filterType = params.getInt("filtertype");

                if (filterType == 0) {
                    // Skips the new-item check on the next onResume, because resetFeed is already
                    // reloading page 1.
                    shouldExecuteOnResume = false;
                    // Reloads from page 1 with the featured filter, because fillFeed reads the
                    // static filterType when it builds the query.
                    resetFeed(Count);
                    tvAllPublicButton.setTextColor(ContextCompat.getColor(this, R.color.md_grey_500));
                    ivAllPublicButton.setColorFilter(ContextCompat.getColor(this, R.color.md_grey_500));

                    tvLiveButton.setTextColor(ContextCompat.getColor(this, R.color.md_grey_500));
                    ivLiveButton.setColorFilter(ContextCompat.getColor(this, R.color.md_grey_500));

                    tvFeaturedButton.setTextColor(ContextCompat.getColor(this, R.color.dormero_splashScreen));
                    ivFeaturedButton.setColorFilter(ContextCompat.getColor(this, R.color.dormero_splashScreen));


                } else if (filterType == 1) {
                    shouldExecuteOnResume = false;
                    resetFeed(Count);
                    tvAllPublicButton.setTextColor(ContextCompat.getColor(this, R.color.dormero_splashScreen));
                    ivAllPublicButton.setColorFilter(ContextCompat.getColor(this, R.color.dormero_splashScreen));


                    tvLiveButton.setTextColor(ContextCompat.getColor(this, R.color.md_grey_500));
                    ivLiveButton.setColorFilter(ContextCompat.getColor(this, R.color.md_grey_500));

                    tvFeaturedButton.setTextColor(ContextCompat.getColor(this, R.color.md_grey_500));
                    ivFeaturedButton.setColorFilter(ContextCompat.getColor(this, R.color.md_grey_500));
                }
            }

        }
    }

    /**
     * Sends one video-watched analytics event for the current item, but only if that item has
     * reached the playing state. The parameter says whether playback completed: true reports the
     * full duration as watched, false the current position. The isFullVideo field says instead
     * whether the original video rather than the shortened one was played, and it picks which
     * profile counter goes up. Call this before releasePlayer, which clears localItem and player.
     */
    private void trackPlay(boolean isFullVideo) {

        if (localItem != null && localItem.isPlaying) {

            Map<String, String> data = new HashMap<>();
            data.put("analytics_event_attributes_stream_id", localItem.ObjectId);
            data.put("analytics_event_attributes_stream_islive", "false");
            // Reads player directly. localItem.isPlaying is set only in the READY callback and is
            // cleared by releasePlayer together with the player.
            data.put("analytics_event_attributes_stream_total_duration", String.valueOf(player.getDuration()));

            if (isFullVideo) {

                data.put("analytics_event_attributes_stream_duration", String.valueOf(player.getDuration()));

            } else {

                // Example: stopping 12 s into a 30 s clip reports 12000 as the duration watched
                // and 30000 as the total, both in milliseconds.
                data.put("analytics_event_attributes_stream_duration", String.valueOf(player.getCurrentPosition()));
            }


            data.put("analytics_event_attributes_video_completed", String.valueOf(isFullVideo));
            data.put("analytics_event_attributes_stream_isblurred", String.valueOf(localItem.isBlurred));
            data.put("analytics_event_attributes_stream_isprivate", String.valueOf(localItem.isPrivate));
            data.put("analytics_event_attributes_video_isfullvideo", String.valueOf(this.isFullVideo));

            Localytics.tagEvent("analytics_event_video_watched", data);

            if (this.isFullVideo) {

                Localytics.incrementProfileAttribute("analytics_profile_attributes_fullvideo_viewed", 1, Localytics.ProfileScope.APPLICATION);
            } else {
                Localytics.incrementProfileAttribute("analytics_profile_attributes_shortvideo_viewed", 1, Localytics.ProfileScope.APPLICATION);
            }
        }
    }




    /**
     * Reports the current play before releasing, because releasePlayer clears the fields trackPlay
     * reads. It then takes the Digits session listener off the shared Digits instance before the
     * activity goes away.
     */
    @Override
    public void onDestroy() {
        trackPlay(false);
        releasePlayer();
        // The listener is removed whenever one was registered.
        if (sessionListener != null) {
            Digits.getInstance().removeSessionListener(sessionListener);
        }
        super.onDestroy();
    }

    /**
     * Time of the last back press that showed the exit toast, in milliseconds. It starts at 0, so
     * the first press is far more than 4000 ms later and shows the toast.
     */
    protected long lastPress;

    /**
     * Signed-out users and users whose talkydefaultscreen flag is set leave on the first press.
     * Everyone else must press twice within 4000 ms. Example: a press at 10000 shows the toast and
     * is recorded; a press at 13000 leaves; a press at 15000 would show the toast again and start
     * a new window.
     */
    @Override
    public void onBackPressed() {

        Toast backToast = Toast.makeText(this, R.string.press_once_again_to_exit, Toast.LENGTH_LONG);


        if (ParseUser.getCurrentUser() == null || ParseUser.getCurrentUser().getBoolean("talkydefaultscreen")) {
            super.onBackPressed();
            overridePendingTransition(0, 0);
        } else {
            long currentTime = System.currentTimeMillis();


            if (currentTime - lastPress > 4000) {
                backToast.show();
                lastPress = currentTime;
            } else {
                backToast.cancel();
                super.onBackPressed();
                overridePendingTransition(0, 0);
            }
        }

    }

    /**
     * Updates the pending talky badge, reads the provider extra again, resets the paging listener,
     * checks for new items unless this resume is to be skipped, and restarts playback that was
     * running at onPause. super.onResume is called after all of this.
     */
    @Override
    protected void onResume() {


        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getBoolean("hasPendingTalky")) {
            pendingTalky.setVisibility(View.VISIBLE);
        } else {
            pendingTalky.setVisibility(View.GONE);
        }

        // provider is passed to the DRM callback in the DASH branch of getRendererBuilder.
        provider = getIntent().getStringExtra(PROVIDER_EXTRA);


        Localytics.tagScreen(MainActivity.class.getSimpleName());

        if (endlessRecyclerOnScrollListener != null) {
            // Puts the listener back into its waiting state with a previous total of 0, so its
            // next scroll callback with items present leaves that state and can ask for the next
            // page.
            endlessRecyclerOnScrollListener.reset(0, true);
        }


        // shouldExecuteOnResume is false right after onCreate and after onNewIntent has reset the
        // feed. That one resume is skipped and the flag is set, so later resumes do check for new
        // items.
        if (shouldExecuteOnResume) {
            if (feedAdapter != null) {
                checkNewItems(Count);
            }
        } else {
            shouldExecuteOnResume = true;
        }


        try {
            // Playback restarts only when onPause found it playing. Exceptions here are caught and
            // ignored.
            if(player!=null) {
                player.setBackgrounded(false);
                if (playOnResume) {
                    player.setPlayWhenReady(true);
                }
            }
        } catch (Exception ex) {

        }
        super.onResume();
    }


    /**
     * Proxy URL of the video to play. Each tap sets it before the TextureView is created, and
     * getRendererBuilder reads it.
     */
    private Uri contentUri;


    /**
     * ObjectId of the stream that is playing. The READY callback uses it to raise the view count,
     * and the DASH DRM callback receives it.
     */
    private String contentId;
    private String provider;
    /**
     * Chooses the renderer builder. onCreate sets it to 3, the extractor path, and no other line
     * in this class assigns it.
     */
    private int contentType;
    /**
     * The values of contentType; getRendererBuilder switches on the plain numbers 0 to 3, which
     * match these names.
     */
    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;


    public static final String CONTENT_ID_EXTRA = "content_id";
    public static final String CONTENT_TYPE_EXTRA = "content_type";
    public static final String PROVIDER_EXTRA = "provider";


    /**
     * One cookie store for the whole process, installed as the java.net default by fillFeed.
     * ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the host that sent them.
     */
    private static final CookieManager defaultCookieManager;


    static {
        defaultCookieManager = new CookieManager();
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * The feed item loaded in the player. A tap sets it, its isPlaying flag records whether READY
     * was reached, and releasePlayer clears both.
     */
    private PopularFeedViewModel localItem;
    /**
     * Created in setupFeed and null before that, which is why onResume and resetFeed check it
     * first.
     */
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    /**
     * Horizontal layout manager built in setupFeed. The scroll listener, getNewItems and the
     * delayed loading view all use it.
     */
    private LinearLayoutManager linearLayoutManager;
    /**
     * Set only for signed-in users without talkydefaultscreen. It copies the Digits phone number
     * and id onto the current user.
     */
    private SessionListener sessionListener;
    boolean shouldExecuteOnResume;

    /**
     * Result of the last installed-app search for each share channel. These are fields because the
     * runOnUiThread runnables read them after the search, and each search sets its flag to false
     * before it looks.
     */
    private boolean whatsappfound = false;
    private boolean facebookAppFound = false;
    private boolean twitterAppFound = false;

    /**
     * Filled once by ajc$preClinit when the class is initialized. Each call of a guarded method
     * builds its JoinPoint from one of these.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;

    static {
        ajc$preClinit();
    }

    // Join point descriptions of the permission-guarded methods, used by LetAspect.
    private static void ajc$preClinit() {
        // makeMethodSig takes modifiers, method name, declaring type, parameter types, parameter
        // names, exception types and return type, in that order. The talky signature below has
        // empty parameter lists.
        Factory factory = new Factory("MainActivity.java", MainActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "startBroadcastActivityWithPermission",
                "in.dormero.android.activity.MainActivity", "java.lang.String", "type", "", "void"), 1207);
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "startTalkyActivityWithPermission",
                "in.dormero.android.activity.MainActivity", "", "", "", "void"), 1229);
    }

    /**
     * Builds the screen in this order: layout and view injection, Dagger injection of the proxy,
     * the starting tab from the filtertype extra, routing of launch extras, the bottom bar and tab
     * handlers, the feed with its first page, and the Digits listener. Signed-out users get only
     * the shortcut routing to the recorder or broadcaster. Signed-in users get the notification
     * routing that onNewIntent also performs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setUseImmersiveMode(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Fields marked with @InjectView stay null until this call, so every view setup below must
        // come after it.
        ButterKnife.inject(this);
        // Makes the first onResume skip the new-item check while the first page is still loading.
        shouldExecuteOnResume = false;

        this.context = this;
        Localytics.registerPush("YOUR_GCM_SENDER_ID");

        // Fills the @Inject fields, here the caching proxy that the item click handlers need.
        ObjectGraph.create(new FFMpegDependencyModule(MainActivity.this)).inject(MainActivity.this);

        // Takes the tab from the launching intent. A missing extra sets it back to featured (0),
        // so a choice left by an earlier instance does not carry over to a new launch of this
        // screen.
        filterType = getIntent().getIntExtra("filtertype", 0);
        if (filterType == 0) {
            tvAllPublicButton.setTextColor(ContextCompat.getColor(this, R.color.md_grey_500));
            ivAllPublicButton.setColorFilter(ContextCompat.getColor(this, R.color.md_grey_500));

            tvLiveButton.setTextColor(ContextCompat.getColor(this, R.color.md_grey_500));
            ivLiveButton.setColorFilter(ContextCompat.getColor(this, R.color.md_grey_500));

            tvFeaturedButton.setTextColor(ContextCompat.getColor(this, R.color.dormero_splashScreen));
            ivFeaturedButton.setColorFilter(ContextCompat.getColor(this, R.color.dormero_splashScreen));
        } else if (filterType == 1) {
            // Reached through the replay notification's relaunch with filtertype 1. The snackbar
            // tells the user why the all-public tab is selected.
            Snackbar.make(mainactivitycontainer, "Your replay is now available in your personal feed", Snackbar.LENGTH_SHORT).show();

            tvAllPublicButton.setTextColor(ContextCompat.getColor(this, R.color.dormero_splashScreen));
            ivAllPublicButton.setColorFilter(ContextCompat.getColor(this, R.color.dormero_splashScreen));

            tvLiveButton.setTextColor(ContextCompat.getColor(this, R.color.md_grey_500));
            ivLiveButton.setColorFilter(ContextCompat.getColor(this, R.color.md_grey_500));

            tvFeaturedButton.setTextColor(ContextCompat.getColor(this, R.color.md_grey_500));
            ivFeaturedButton.setColorFilter(ContextCompat.getColor(this, R.color.md_grey_500));
        }

        // Without a signed-in user only the activityname shortcut is honoured, and it opens the
        // recorder or the live broadcaster through the permission wrapper.
        if (ParseUser.getCurrentUser() == null) {
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                try {
                    String activityname = extras.getString("activityname");
                    if (activityname != null && activityname.length() > 0 && activityname.equals("MediaRecorderActivity")) {
                        startBroadcastActivityWithPermission("record");
                    } else if (activityname != null && activityname.length() > 0 && activityname.equals("BroadcastActivity")) {
                        startBroadcastActivityWithPermission("live");
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        } else {
            // Tags crash reports and Branch links with the signed-in user's id before any routing
            // starts other screens.
            Crashlytics.getInstance().core.setUserIdentifier(ParseUser.getCurrentUser().getObjectId());
            Branch.getInstance(getApplicationContext()).setIdentity(ParseUser.getCurrentUser().getObjectId());
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                try {
                    String notificationtype = extras.getString("notificationtype");
                    if (notificationtype != null && notificationtype.equals("20sreplayavailable")) {
                        Intent appIntent = new Intent(MainActivity.this, MainActivity.class);
                        appIntent.putExtra("filtertype", 1);
                        appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(appIntent);
                    } else if (notificationtype != null && notificationtype.equals("userfollowednotification")) {
                        String userId = extras.getString("userfollowedid");
                        int[] startingLocation = new int[2];
                        startingLocation[0] = 0;
                        startingLocation[1] = 0;
                        // The ternary passes true for the user's own id. A missing userfollowedid
                        // makes equals throw, and the catch below logs it.
                        startUserActivity(startingLocation, userId, userId.equals(ParseUser.getCurrentUser().getObjectId()) ? true : false);
                        overridePendingTransition(0, 0);
                    } else if (notificationtype != null && notificationtype.equals("requeststreamnotification")) {
                        String id = "";
                        if (extras.getString("requesterid") != null) {
                            id = extras.getString("requesterid");
                        }
                        Map<String, String> userAttributes = new HashMap<String, String>();
                        userAttributes.put("analytics_event_attributes_user_id", id);
                        userAttributes.put("analytics_event_attributes_my_id", ParseUser.getCurrentUser().getObjectId());
                        Localytics.tagEvent("analytics_event_requested_stream_intent", userAttributes);
                        Localytics.incrementProfileAttribute("analytics_profile_attributes_requested_stream_intent", 1L, Localytics.ProfileScope.APPLICATION);
                        startBroadcastActivityWithPermission("live");
                    } else if (notificationtype != null && notificationtype.equals("usercommented")) {
                        String streamId = "";
                        if (extras.getString("streamId") != null) {
                            streamId = extras.getString("streamId");
                        }
                        Map<String, String> userAttributes = new HashMap<String, String>();
                        userAttributes.put("analytics_event_attributes_stream_id", streamId);
                        userAttributes.put("analytics_event_attributes_my_id", ParseUser.getCurrentUser().getObjectId());
                        Localytics.tagEvent("analytics_event_commented_open_intent", userAttributes);
                        Localytics.incrementProfileAttribute("analytics_profile_attributes_commented_open_intent", 1L, Localytics.ProfileScope.APPLICATION);
                        Util.startSinglePostActivity(this, streamId, true);
                    } else if (notificationtype != null && notificationtype.equals("incomingtalky")) {
                        Map<String, String> userAttributes = new HashMap<String, String>();
                        Localytics.tagEvent("analytics_event_talky_open_intent", userAttributes);
                        Localytics.incrementProfileAttribute("analytics_profile_attributes_talky_open_intent", 1L, Localytics.ProfileScope.APPLICATION);
                        startTalkyActivityWithPermission();
                    } else if (notificationtype != null && notificationtype.equals("userupdatedprofile")) {
                        String userId = extras.getString("senderid");
                        int[] startingLocation = new int[2];
                        startingLocation[0] = 0;
                        startingLocation[1] = 0;
                        startUserActivity(startingLocation, userId, userId.equals(ParseUser.getCurrentUser().getObjectId()) ? true : false);
                        overridePendingTransition(0, 0);
                    }  else if (extras.getString("streamId") != null) {
                        if(extras.getString("streamId").length() > 0) {
                            Util.startMediaPlayerActivity(this, extras, true);
                        }
                    } else if (extras.getString("activityname") != null) {
                        String activityname = extras.getString("activityname");
                        if(activityname != null && activityname.length() > 0 && activityname.equals("MediaRecorderActivity")) {
                            startBroadcastActivityWithPermission("record");
                        } else if(activityname != null && activityname.length() > 0 && activityname.equals("BroadcastActivity")) {
                            startBroadcastActivityWithPermission("live");
                        }
                    } else if (extras.getString("install_referrer_id") != null) {
                        // The key SplashActivity puts for a referral install.
                        String userId = extras.getString("install_referrer_id");
                        int[] startingLocation = new int[2];
                        startingLocation[0] = 0;
                        startingLocation[1] = 0;
                        startUserActivity(startingLocation, userId, userId.equals(ParseUser.getCurrentUser().getObjectId()) ? true : false);
                        overridePendingTransition(0, 0);
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        }

        // setupDupDetails needs this to build clickable caption and name spans.
        mTagSelectingTextview = new TagSelectingTextView();

        // getSize gives the app window's size in pixels. screenWidth feeds the snap padding and
        // screenHeight the full-screen controller margin.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // The list starts at offset 0, and allPixels must agree with it for snapping to work.
        allPixels = 0;

        // A long press opens the recorder whether or not a user is signed in.
        homeRecordButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                startBroadcastActivityWithPermission("record");
                if (ParseUser.getCurrentUser() != null) {
                    // For users whose talkydefaultscreen flag is set, this screen closes behind
                    // the new one, so back does not return to it.
                    if (ParseUser.getCurrentUser().getBoolean("talkydefaultscreen") == true) {
                        finish();
                    }
                }
                return true;
            }
        });

        // Signed-in users go to the live broadcaster and signed-out users to the recorder, both
        // through the permission wrapper.
        homeRecordButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if(ParseUser.getCurrentUser() != null) {
                    startBroadcastActivityWithPermission("live");
                } else {
                    startBroadcastActivityWithPermission("record");
                }
                if (ParseUser.getCurrentUser() != null) {
                    if (ParseUser.getCurrentUser().getBoolean("talkydefaultscreen") == true) {
                        finish();
                    }
                }
                overridePendingTransition(0, 0);
            }
        });

        // Opens the signed-in user's own profile, starting from the button's horizontal centre.
        // Example: a button at left 800 px and 160 px wide starts at x 880. Signed-out users get
        // the login dialog instead.
        homeProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ParseUser.getCurrentUser() != null) {
                    int[] startingLocation = new int[2];
                    v.getLocationOnScreen(startingLocation);
                    startingLocation[0] += v.getWidth() / 2;
                    startUserActivity(startingLocation, ParseUser.getCurrentUser().getObjectId(), true);
                    if (ParseUser.getCurrentUser() != null) {
                        if (ParseUser.getCurrentUser().getBoolean("talkydefaultscreen") == true) {
                            finish();
                        }
                    }
                } else {
                    Util.LaunchLoginDialogWithClose(MainActivity.this);
                }
                overridePendingTransition(0, 0);
            }
        });

        // Talky needs a signed-in user. Others get the login dialog.
        homeTalkyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ParseUser.getCurrentUser() != null) {
                    startTalkyActivityWithPermission();
                    if (ParseUser.getCurrentUser() != null) {
                        if (ParseUser.getCurrentUser().getBoolean("talkydefaultscreen") == true) {
                            finish();
                        }
                    }
                } else {
                    Util.LaunchLoginDialogWithClose(MainActivity.this);
                }
                overridePendingTransition(0, 0);
            }
        });

        // CLEAR_TOP reuses an existing SearchActivity lower in the stack, and the activities above
        // it are cleared.
        homeSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ParseUser.getCurrentUser() != null) {
                    Intent broadcastIntent = new Intent(MainActivity.this, SearchActivity.class);
                    broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(broadcastIntent);
                    if (ParseUser.getCurrentUser() != null) {
                        if (ParseUser.getCurrentUser().getBoolean("talkydefaultscreen") == true) {
                            finish();
                        }
                    }
                } else {
                    Util.LaunchLoginDialogWithClose(MainActivity.this);
                }
                overridePendingTransition(0, 0);
            }
        });

        // Fetches up to 10 streams newer than the first item and inserts them at the front. The
        // snackbar only tells the user a refresh is running.
        homHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 Snackbar.make(popularfeed_container, "Refreshing. Please wait...", Snackbar.LENGTH_SHORT).show();
                getNewItems(10);
            }
        });

        // Switching tab sets the static filter and reloads from page 1, because fillFeed reads
        // filterType when it builds each query. The featured tab is then highlighted and the
        // others greyed.
        tvFeaturedButtonHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterType = 0;
                resetFeed(10);

                tvAllPublicButton.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.md_grey_500));
                ivAllPublicButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.md_grey_500));

                tvLiveButton.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.md_grey_500));
                ivLiveButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.md_grey_500));

                tvFeaturedButton.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.dormero_splashScreen));
                ivFeaturedButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.dormero_splashScreen));
            }
        });

        // The all-public tab drops the isFeatured constraint but keeps the visibility rules, so
        // private streams shared with the user or cast by the user also appear.
        tvAllPublicButtonHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterType = 1;
                resetFeed(10);

                tvAllPublicButton.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.dormero_splashScreen));
                ivAllPublicButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.dormero_splashScreen));

                tvLiveButton.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.md_grey_500));
                ivLiveButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.md_grey_500));

                tvFeaturedButton.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.md_grey_500));
                ivFeaturedButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.md_grey_500));
            }
        });

        // Opens the live feed as a separate screen. It does not change filterType or this list.
        tvLiveButtonHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ParseUser.getCurrentUser() != null) {
                    Intent broadcastIntent = new Intent(MainActivity.this, LiveFeedActivity.class);
                    broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(broadcastIntent);
                    if (ParseUser.getCurrentUser() != null) {
                        if (ParseUser.getCurrentUser().getBoolean("talkydefaultscreen") == true) {
                            finish();
                        }
                    }
                } else {
                    Util.LaunchLoginDialogWithClose(MainActivity.this);
                }
                overridePendingTransition(0, 0);
            }
        });

        // 3 selects the extractor renderer builder for plain video files.
        contentType = 3;
        // Builds the list, its listeners and the scroll paging, and starts loading page 1 with 10
        // items.
        setupFeed(10);

        if (ParseUser.getCurrentUser() != null) {
            if (ParseUser.getCurrentUser().getBoolean("talkydefaultscreen") == false) {
                // When the Digits session changes, the phone number and Digits id are stored on
                // the current user with saveEventually, which keeps the save queued until it can
                // be sent.
                sessionListener = new SessionListener() {
                    @Override
                    public void changed(DigitsSession session) {
                        if (ParseUser.getCurrentUser() != null) {
                            ParseUser.getCurrentUser().put("phone", session.getPhoneNumber());
                            ParseUser.getCurrentUser().put("digitsId", session.getId());
                            ParseUser.getCurrentUser().saveEventually();
                        }
                    }
                };
                // Paired with removeSessionListener in onDestroy.
                Digits.getInstance().addSessionListener(sessionListener);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the grant results to Let, which reports back through this class's
        // RuntimePermissionListener methods.
        Let.handle(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onShowPermissionRationale(List<String> permissionRationaleList, RuntimePermissionRequest request) {

    }
    /**
     * Joins the denied permission names into one message and shows a dialog that cannot be
     * dismissed by tapping outside or pressing back. Its OK button closes this activity.
     */
    @Override
    public void onPermissionDenied(List<DeniedPermission> deniedPermissionList) {
        String permissionstr = "";
        for (int i = 0; i < deniedPermissionList.size(); i++) {
            permissionstr = permissionstr + deniedPermissionList.get(i).getPermission() + ",";
        }
        // drop the trailing comma
        if (permissionstr.length() > 0) {
            // Example: "android.permission.CAMERA,android.permission.RECORD_AUDIO," loses its last
            // character and becomes "android.permission.CAMERA,android.permission.RECORD_AUDIO".
            permissionstr = permissionstr.substring(0, permissionstr.length() - 1);
        }
        AlertDialog.Builder permissionsdialogbuilder = new AlertDialog.Builder(this).setTitle(R.string.mcam_permissions_needed).setCancelable(false)
                        .setMessage(permissionstr + " permissions are required. Activity will close now")
                        .setPositiveButton(getResources().getString(android.R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        MainActivity.this.finish();
                                    }
                                });
       permissionsdialogbuilder.show();
    }

    // The Let aspect checks the permissions and then runs the woven body through the closure
    @AskPermission({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.FLASHLIGHT, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    private void startBroadcastActivityWithPermission(String type) {
        try {
            // The join point carries this activity and the type argument. The closure receives the
            // same values so the guarded body can run with them.
            JoinPoint joinPoint1 = Factory.makeJP(ajc$tjp_0, this, this, type);
            LetAspect.aspectOf().annotatedMethods(new MainActivity$AjcClosure1(new Object[]{this, type, joinPoint1}).linkClosureAndJoinPoint(69904), this);
        } catch (Throwable throwable) {
            // Whatever the aspect or the body throws leaves this method unchanged, checked or not.
            throw rethrow$(throwable);
        }
    }

    // Rethrows any throwable without declaring it (the permission wrappers' catch).
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // At the call sites T is inferred as RuntimeException, and the cast has no effect at run
        // time, so the original throwable, even a checked one, is thrown as it is. The callers'
        // throw keyword is never reached; it only lets their catch blocks end without a return.
        throw (T) thrown;
    }

    /**
     * Guarded body for startBroadcastActivityWithPermission. It opens the broadcast screen with
     * the given type, "live" or "record" at this class's call sites. The join point argument is
     * not read.
     */
    static final void startBroadcastActivityWithPermission_aroundBody0(MainActivity activity, String type, JoinPoint joinPoint)  {
        Util.startBroadcastActivity(activity, type);
    }

    /**
     * Asks for the same permissions as the broadcast wrapper. Its join point has no arguments, and
     * its guarded body opens the talky screen.
     */
    @AskPermission({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.FLASHLIGHT, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    private void startTalkyActivityWithPermission() {
        try {
            JoinPoint joinPoint1 = Factory.makeJP(ajc$tjp_1, this, this);
            LetAspect.aspectOf().annotatedMethods(new MainActivity$AjcClosure3(new Object[]{this, joinPoint1}).linkClosureAndJoinPoint(69904), this);
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    /**
     * Guarded body for startTalkyActivityWithPermission. It opens the talky screen with this
     * activity.
     */
    static final void startTalkyActivityWithPermission_aroundBody2(MainActivity activity, JoinPoint joinPoint)  {
        Util.startTalkyActivity(activity);
    }


    /**
     * Another user is fetched in the background before the profile opens. On a ParseException the
     * error is logged and no profile opens.
     */
    private void startUserActivity(final int[] startingLocation, String userId, boolean myId) {
        // myId is the caller's own check of whether userId is the signed-in user; callers compare
        // the two ids to get it.
        if (!myId) {
            ParseObject.createWithoutData(ParseUser.class, userId).fetchIfNeededInBackground(new GetCallback<ParseUser>() {
                @Override
                public void done(ParseUser user, ParseException pex) {
                    if (pex == null) {
                        UserProfileActivity.startUserProfileFromLocation(startingLocation, MainActivity.this, user, false);
                        overridePendingTransition(0, 0);
                    } else {
                        Crashlytics.logException(pex);
                    }
                }
            });
        } else {
            // The current user object is passed directly, so no fetch is needed.
            UserProfileActivity.startUserProfileFromLocation(startingLocation, MainActivity.this, ParseUser.getCurrentUser(), true);
        }

    }

    // Decide what gets shown and what's animated.
    public void scaleView(View startView, View finishView) {
        if (startView == null || finishView == null)
            return;
        // Set before the animation, so a fling or double tap during the 250 ms move already sees
        // the video as scaled.
        isScaled = true;
        int[] startViewLocation = new int[2];
        // The finish view's window coordinates become the target x and y of the start view.
        startView.getLocationInWindow(startViewLocation);
        int[] finishViewLocation = new int[2];
        finishView.getLocationInWindow(finishViewLocation);
        // The details panel fades out in 100 ms, faster than the 250 ms move, and is set to GONE
        // when the move ends.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(allcontentholder, "alpha",
                new float[]{1.0f, 0.0f});
        alpha.setDuration(100);
        ObjectAnimator animX = ObjectAnimator.ofFloat(startView, "x",
                new float[]{finishViewLocation[0]});
        animX.setDuration(250);
        ObjectAnimator animY = ObjectAnimator.ofFloat(startView, "y",
                new float[]{finishViewLocation[1]});
        animY.setDuration(250);
        // A pivot of 0,0 makes scaling grow from the top-left corner, which matches moving that
        // corner to the finish position.
        ObjectAnimator pivotX = ObjectAnimator.ofFloat(startView, "pivotX",
                new float[]{0});
        pivotX.setDuration(250);
        ObjectAnimator pivotY = ObjectAnimator.ofFloat(startView, "pivotY",
                new float[]{0});
        pivotY.setDuration(250);


        // Example: a 600 x 600 frame going to a 1080 x 1920 full-screen frame gets scaleX 1.8 and
        // scaleY 3.2. getWidth returns the unscaled layout size, so the factors are relative to
        // the size set on tap.
        float scalex = (float) finishView.getWidth() / startView.getWidth();
        float scaley = (float) finishView.getHeight() / startView.getHeight();
        ObjectAnimator animscalex = ObjectAnimator.ofFloat(startView, "scaleX",
                new float[]{scalex});
        animscalex.setDuration(250);
        ObjectAnimator animscakey = ObjectAnimator.ofFloat(startView, "scaleY",
                new float[]{scaley});
        animscakey.setDuration(250);


        animX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (mediaController != null) {
                    hideControls();
                    mediaController.setAnchorView(videoframe2);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    // Gives the controller a bottom margin of videoframe2's height minus the
                    // screen height. Example: videoframe2 1800 px tall on a 1920 px screen gives
                    // -120 px.
                    layoutParams.setMargins(0, 0, 0, videoframe2.getHeight() - screenHeight);
                    mediaController.setLayoutParams(layoutParams);

                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                allcontentholder.setVisibility(View.GONE);
            }
        });

        // Set everything up
        AnimatorSet bouncer = new AnimatorSet();
        // All seven animators start together. The alpha one ends first, at 100 ms.
        bouncer.playTogether(animX, animY, animscalex, animscakey, pivotX, pivotY, alpha);


        bouncer.start();
    }

    // Animates the view back to its starting position and size.
    public void descaleView(View startView, final OnDescaleAnimationOver descaleAnimationOver) {
        if (startView == null)
            return;
        // Cleared at once, and the full-screen overlay is hidden before the animation, so the
        // inline details are already visible while the frame shrinks back.
        isScaled = false;
        fullscreencontentholder.setVisibility(View.GONE);
        allcontentholder.setVisibility(View.VISIBLE);

        ObjectAnimator alpha = ObjectAnimator.ofFloat(allcontentholder, "alpha",
                new float[]{0.0f, 1f});
        alpha.setDuration(200);
        ObjectAnimator animX = ObjectAnimator.ofFloat(startView, "x",
                new float[]{itemStartX});
        animX.setDuration(250);
        ObjectAnimator animY = ObjectAnimator.ofFloat(startView, "y",
                new float[]{itemStartY});
        animY.setDuration(250);
        ObjectAnimator pivotX = ObjectAnimator.ofFloat(startView, "pivotX",
                new float[]{0});
        pivotX.setDuration(250);
        ObjectAnimator pivotY = ObjectAnimator.ofFloat(startView, "pivotY",
                new float[]{0});
        pivotY.setDuration(250);


        // Target scale is the saved thumbnail size over the frame's unscaled layout size. When the
        // frame still has the width set on tap, for example 600 over 600, this gives 1.0 and the
        // scale returns to normal.
        float scalex = (float) itemStartWidth / startView.getWidth();
        float scaley = (float) itemStartHeight / startView.getHeight();
        ObjectAnimator animscalex = ObjectAnimator.ofFloat(startView, "scaleX",
                new float[]{scalex});
        animscalex.setDuration(250);
        ObjectAnimator animscakey = ObjectAnimator.ofFloat(startView, "scaleY",
                new float[]{scaley});
        animscakey.setDuration(250);


        animX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (mediaController != null) {
                    hideControls();
                    mediaController.setAnchorView(videoframe);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    // The inline controller has no margins and is anchored to videoframe again.
                    layoutParams.setMargins(0, 0, 0, 0);
                    mediaController.setLayoutParams(layoutParams);

                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The callback runs when the move ends. That lets cleanupPlayerUI remove the
                // texture only after the frame is back in place.
                if (descaleAnimationOver != null)
                    descaleAnimationOver.DescaleAnimationOver();
            }
        });
        // Finish up.
        AnimatorSet bouncer = new AnimatorSet();
        bouncer.playTogether(animX, animY, animscalex, animscakey, pivotX, pivotY);
        // The fade-in is scheduled 100 ms after the set starts, so it overlaps the second half of
        // the move.
        bouncer.play(alpha).after(100);
        bouncer.start();

    }

    /**
     * Copies one feed item's details into the inline and full-screen detail views and wires their
     * buttons to the tapped cell's buttons with performClick, so the adapter's handlers run the
     * real actions with the cell's position. It then refreshes the comment count and the viewer's
     * like state from the server in two chained background queries. The listeners are replaced on
     * each call, so only the latest tapped item is wired.
     */
    private void setupDupDetails(final FeedAdapter.CellFeedViewHolder holder, final PopularFeedViewModel item, final int position) {

        // Touches on the full-screen frame go to the swipe detector. Returning true keeps the rest
        // of each gesture coming to this listener.
        videoframe2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Updates the counter and heart at once, then lets the cell's own like button
                // carry out the like.
                dummyUpdateLikesCounter(true, item, false);
                holder.btnLike.performClick();
            }
        });
        btnLike2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dummyUpdateLikesCounter(true, item, false);
                holder.btnLike.performClick();
            }
        });

        btnComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment buttons in both detail views open comments through the cell's
                // button, so CommentsActivity starts from the cell's position.
                holder.btnComments.performClick();
            }
        });
        btnComments2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.btnComments.performClick();
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the adapter's onDeleteClick path, this one stops playback first, because
                // the item being deleted is the one playing: trackPlay, cleanupPlayerUI and
                // releasePlayer run in that order before the save.
                FeedDeleteContextMenuManager.getInstance().toggleContextMenuFromView(v, position, new FeedDeleteContextMenu.OnFeedContextMenuItemClickListener() {
                    @Override
                    public void onDeleteContextMenuClick(int feedItem) {
                        trackPlay(false);
                        Map<String, String> values = new HashMap<String, String>();
                        values.put("analytics_event_attributes_stream_id", item.ObjectId);
                        values.put("analytics_event_attributes_stream_duration", String.valueOf(item.Duration));
                        values.put("analytics_event_attributes_stream_isblurred", String.valueOf(item.isBlurred));
                        values.put("analytics_event_attributes_stream_isprivate", String.valueOf(item.isPrivate));
                        values.put("analytics_event_attributes_stream_delete_source", MainActivity.class.getSimpleName());
                        Localytics.tagEvent("analytics_event_stream_deleted",values);
                        Localytics.incrementProfileAttribute("analytics_profile_attributes_video_deleted", 1L, Localytics.ProfileScope.APPLICATION);
                        cleanupPlayerUI();
                        releasePlayer();
                        // A Stream object that holds only the id. Only the fields changed below
                        // and the new ACL are sent on save.
                        Stream str = ParseObject.createWithoutData(Stream.class, item.ObjectId);
                        str.setIsDeleted(true);

                        // Replaces the stream's ACL with one that grants neither public read nor
                        // public write.
                        ParseACL acl = new ParseACL();
                        acl.setPublicReadAccess(false);
                        acl.setPublicWriteAccess(false);
                        str.setACL(acl);

                        str.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                FeedDeleteContextMenuManager.getInstance().hideContextMenu();
                                if (e == null) {
                                    Toast.makeText(MainActivity.this, "Post Deleted.", Toast.LENGTH_SHORT).show();
                                    // Removes the cell at the position captured when this item was
                                    // tapped.
                                    feedAdapter.remove(position);
                                } else {
                                    Toast.makeText(MainActivity.this, "Could not delete post. Try later.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }

                    @Override
                    public void onDeleteCancelClick(int feedItem) {
                        FeedDeleteContextMenuManager.getInstance().hideContextMenu();
                    }
                },true);

            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.btnShare.performClick();
            }
        });
        btnShare2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.btnShare.performClick();
            }
        });
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.btnMore.performClick();
            }
        });
        ivUserProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.ivUserProfile.performClick();
            }
        });

        ivUserProfile2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.ivUserProfile.performClick();
            }
        });

        tvUserProfileName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.tvUserProfileName.performClick();
            }
        });
        tvUserProfileName2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.tvUserProfileName.performClick();
            }
        });


        // Only the caster sees the delete button. The comparison reads the current user, so this
        // method expects someone to be signed in.
        if (item.Caster.getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
            btnDelete.setVisibility(View.VISIBLE);
            btnDelete.setEnabled(true);
        } else {
            btnDelete.setVisibility(View.GONE);
            btnDelete.setEnabled(false);
        }

        // Private items disable the inline share button and show the private badge.
        if (item.isPrivate) {
            btnShare.setEnabled(false);
            btnIsPrivate.setVisibility(View.VISIBLE);
        } else {
            btnShare.setEnabled(true);
            btnIsPrivate.setVisibility(View.GONE);
        }

        // With location shown and both city and country known, the city and country go to the main
        // and alternate views and each is tagged with the location. Otherwise the main views are
        // emptied and the alternate pair reads "Private" and "Location".
        if (item.ShowLocation) {
            if (item.City != null && item.Country != null) {
                tvGooglePlace.setText(item.City);
                tvGooglePlace.setTag(item.Location);
                tvGooglePlace2.setText(item.Country);
                tvGooglePlace2.setTag(item.Location);
                tvGooglePlaceAlt.setText(item.City);
                tvGooglePlaceAlt.setTag(item.Location);
                tvGooglePlaceAlt2.setText(item.Country);
                tvGooglePlaceAlt2.setTag(item.Location);
            } else {
                tvGooglePlace.setText("");
                tvGooglePlace2.setText("");
                tvGooglePlaceAlt.setText("Private");
                tvGooglePlaceAlt2.setText("Location");
            }
        } else {
            tvGooglePlace.setText("");
            tvGooglePlace2.setText("");
            tvGooglePlaceAlt.setText("Private");
            tvGooglePlaceAlt2.setText("Location");
        }

        // The description is parsed as HTML and turned into clickable spans in the given colour. A
        // null or empty description hides both caption views.
        if (item.Description != null && item.Description.length() > 0) {
            tvUserFeedCaption.setVisibility(View.VISIBLE);
            tvUserFeedCaption.setMovementMethod(LinkMovementMethod.getInstance());
            tvUserFeedCaption.setText(mTagSelectingTextview.addClickablePart(Html.fromHtml(item.Description), MainActivity.this, 0, "#c0392b"), TextView.BufferType.SPANNABLE);
            tvUserFeedCaption2.setVisibility(View.VISIBLE);
            tvUserFeedCaption2.setText(mTagSelectingTextview.addClickablePart(Html.fromHtml(item.Description), MainActivity.this, 0, "#c0392b"), TextView.BufferType.SPANNABLE);

        } else {
            tvUserFeedCaption.setText("");
            tvUserFeedCaption.setVisibility(View.GONE);
            tvUserFeedCaption2.setText("");
            tvUserFeedCaption2.setVisibility(View.GONE);
        }

        String name = item.Caster.getUsername();
        String profilepic = item.Caster.getString("profilePic");

        // A blurred item hides its caster: the name becomes "someone" and the picture is dropped,
        // so the letter tile below shows "S".
        if (item.isBlurred) {
            name = "someone";
            profilepic = "";
        }

        timestamp.setReferenceTime(item.CreatedAt.getTime());
        timestamp2.setReferenceTime(item.CreatedAt.getTime());
        // The name is wrapped in <b> before HTML parsing, so it shows in bold.
        tvUserProfileName.setText(mTagSelectingTextview.addClickablePart(Html.fromHtml("<b>" + name + "</b>"), MainActivity.this, 0, "#c0392b"), TextView.BufferType.SPANNABLE);
        tvUserProfileName2.setText(mTagSelectingTextview.addClickablePart(Html.fromHtml("<b>" + name + "</b>"), MainActivity.this, 0, "#c0392b"), TextView.BufferType.SPANNABLE);

        // Shows the cached count first. The query below corrects it if the server has a different
        // value.
        updateCommentsCounter(item);
        //First fetch from network and then - verify if Liked
        ParseQuery<Stream> query2 = new ParseQuery<Stream>(Stream.class);
        query2.include("streamPublicInformation");
        // Fetches the item's stream by id, and include brings its public information object back
        // in the same request.
        query2.getInBackground(item.ObjectId, new GetCallback<Stream>() {
            @Override
            public void done(final Stream streamItem, ParseException e) {
                if (e == null) {
                    final StreamPublicInformation upi = (StreamPublicInformation) streamItem.getParseObject("streamPublicInformation");

                    // Only a changed count causes a redraw.
                    if (upi.getCommentCount() != item.CommentCount) {
                        item.CommentCount = upi.getCommentCount();
                        updateCommentsCounter(item);
                    }

                    ParseQuery<StreamPublicInformation> query = new ParseQuery<StreamPublicInformation>(StreamPublicInformation.class);
                    // Counts public information rows with this object id whose likes contain the
                    // current user: 1 means the viewer has liked it, 0 means not. On an error the
                    // viewer is treated as not having liked it.
                    query.whereEqualTo("likes", ParseUser.getCurrentUser());
                    query.whereEqualTo("objectId", upi.getObjectId());
                    query.countInBackground(new CountCallback() {
                        @Override
                        public void done(int i, ParseException e) {
                            if (e == null) {
                                item.LikedByViewer = i > 0;
                            } else {
                                item.LikedByViewer = false;
                            }


                            // firstInit true sets the counter from LikeCount and the heart from
                            // LikedByViewer, without animation.
                            dummyUpdateLikesCounter(false, item, true);

                        }
                    });
                }
            }
        });

        // Both avatars load the same URL through Picasso, fitted to the view and rounded. With no
        // picture, or for a blurred item, a rounded tile with the upper-cased first letter of the
        // name is shown instead.
        if (profilepic != null && profilepic.length() > 0) {
            Picasso.with(context)
                    .load(profilepic)
                    .fit()
                    .transform(new RoundedTransformation(10, 0))
                    .into(ivUserProfile);

            Picasso.with(context)
                    .load(profilepic)
                    .fit()
                    .transform(new RoundedTransformation(10, 0))
                    .into(ivUserProfile2);
        } else {

            TextDrawable drawable = TextDrawable.builder()
                    .buildRoundRect(name.substring(0, 1).toUpperCase(), context.getResources().getColor(R.color.dormero_splashScreen), 10); // radius in px

            ivUserProfile.setImageDrawable(drawable);
            ivUserProfile2.setImageDrawable(drawable);

        }

        // Stops any like animation still running for this item from an earlier tap.
        if (likeAnimations.containsKey(item.ObjectId))
            likeAnimations.get(item.ObjectId).cancel();


    }


    /**
     * Clears the scroll counters, the paging state and the adapter, shows the loading state, then
     * loads from page 1 with count items.
     */
    private void resetFeed(int count) {

        // Set to 0 together with clearing the adapter. They must match the new list's offset of 0,
        // or calculatePositionAndScroll would aim at the wrong item.
        globalDx = 0;
        allPixels = 0;

        if (endlessRecyclerOnScrollListener != null) {
            endlessRecyclerOnScrollListener.reset(0, true);
            // With the page back at 1, the next automatic load after this one asks for page 2.
            endlessRecyclerOnScrollListener.resetCurrentPage();
        }
        if (feedAdapter != null)
            feedAdapter.clear();

        // The loading view shows until fillFeed's callback sets content, empty or error.
        popularfeed_container.setState(MultiStateView.ContentState.LOADING);
        fillFeed(1, count);
    }



    /**
     * Called when descaleView's move has finished.
     *
     * This is a callback run once descaleView has finished its animation. Here it is used to delay
     * cleanupInternal until then.
     */
    public interface OnDescaleAnimationOver {
        public void DescaleAnimationOver();
    }

	/**
	 * Builds the feed list once: a horizontal layout manager with its own smooth scroll, the
	 * adapter over an empty list, the endless scroll listener that pages through fillFeed, and
	 * every item action listener. It ends by loading page 1 with count items. The gesture detector
	 * created here is used by setupDupDetails, so this method must run before any item is tapped.
	 */
	private void setupFeed(final int count) {
		popularFeed = (CustomUltimateRecyclerview) popularfeed_container
				.getContentView();

		popularfeed_container.setState(MultiStateView.ContentState.LOADING);
		gestureDetector = new GestureDetector(this,
				new SwipeGestureDetector());
		globalDx = 0;
		allPixels = 0;

		linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {

			// 10 ms to scroll one inch, which makes smooth scrolls very fast.
			private static final float MILLISECONDS_PER_INCH = 10f;

			@Override
			protected int getExtraLayoutSpace(RecyclerView.State state) {

				// Lays out 600 extra pixels beyond the visible area, so nearby cards are already
				// built when they scroll in.
				return 600;
			}


			@Override
			public void smoothScrollToPosition(final RecyclerView recyclerView, final RecyclerView.State state, final int position) {
				super.smoothScrollToPosition(recyclerView, state, position);

				LinearSmoothScroller smoothScroller = new LinearSmoothScroller(MainActivity.this) {
					@Override
					public PointF computeScrollVectorForPosition(int targetPosition) {
						// Every target is treated as lying toward the end of the list, in positive
						// x.
						return new PointF(1, 0);
					}

					@Override
					protected float calculateSpeedPerPixel
							(DisplayMetrics displayMetrics) {
						// Milliseconds per pixel. Example: at 480 dpi this is 10 / 480, about
						// 0.021 ms, so a 1000 px scroll takes about 21 ms.
						return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
					}
				};
				smoothScroller.setTargetPosition(position);

				startSmoothScroll(smoothScroller);
			}

		};

		popularFeed.setLayoutManager(linearLayoutManager);
		// The list's own size does not depend on its contents, so adapter changes do not trigger a
		// full relayout of the list.
		popularFeed.setHasFixedSize(true);

		// Setup and Handover data to recyclerview
		ArrayList<PopularFeedViewModel> PopularFeedViewModels = new ArrayList<PopularFeedViewModel>();

		feedAdapter = new FeedAdapter(PopularFeedViewModels, this);

		popularFeed.setAdapter(feedAdapter);

		// count sets the page size. Page numbers given to onLoadMore start at 2, because page 1 is
		// loaded directly at the end of this method.
		endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(
				linearLayoutManager, count, false) {
			@Override
			public void onLoadMore(int current_page, int count) {
				// fillFeed turns the page number into a skip of (current_page - 1) * count, e.g.
				// page 2 of 10 skips 10.
				fillFeed(current_page, count);
			}
		};

		popularFeed.setRecylerViewBackgroundColor(getResources().getColor(
				R.color.md_grey_300));
		popularFeed.setOnScrollListener(endlessRecyclerOnScrollListener);


		feedAdapter
				.setOnFeedItemLongClickListener(new FeedAdapter.onFeedItemLongClickListener() {

					@Override
					public void onFeedCenterLongClick(View v, int position) {
					}
				});

		feedAdapter
				.setOnFeedItemClickListener(new FeedAdapter.OnFeedItemClickListener() {
					// Starts inline playback of the tapped item. It reports and tears down any
					// current playback, points the player at the item's shortened video through
					// the caching proxy, places the details panel and video frame over the tapped
					// card and thumbnail, and adds a TextureView whose surface starts
					// preparePlayer. Order matters: trackPlay needs the old player,
					// cleanupPlayerUI needs the old texture, and releasePlayer must clear the
					// player so preparePlayer builds a new one for the new contentUri.
					@Override
					public void onFeedCenterClick(View v, int position) {
						PopularFeedViewModel item = feedAdapter
								.getItemByPosition(position);

						trackPlay(false);

						cleanupPlayerUI();

						videoframe2.setVisibility(View.VISIBLE);
						progress.setVisibility(View.VISIBLE);

						releasePlayer();
						// The tapped view's tag must be its CellFeedViewHolder; the cast fails for
						// anything else.
						FeedAdapter.CellFeedViewHolder holder = (FeedAdapter.CellFeedViewHolder) v
								.getTag();
						contentId = item.ObjectId;

						// The shortened video goes through the caching proxy, so replays and loops
						// are read from the cache.
						contentUri = Uri.parse(proxy.getProxyUrl(item.VODUrl));
						// Set after releasePlayer, which resets it, so trackPlay reports this as a
						// shortened-video view.
						isFullVideo = false;
						card_view = holder.card_view;
						ivFeedCenter = holder.ivFeedCenter;
						progress.setVisibility(View.VISIBLE);

						// Assigned after releasePlayer, which sets localItem to null.
						localItem = item;

						setupDupDetails(holder, item, position);

						// The details panel takes the card's size and screen position, so it sits
						// over the card.
						FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(
								card_view.getWidth(), card_view.getHeight());
						int[] location2 = new int[2];
						card_view.getLocationOnScreen(location2);
						lp3.setMargins(location2[0], location2[1], 0, 0);
						allcontentholder.setLayoutParams(lp3);

						// The toolbar backdrop fades to 0.9 alpha over 400 ms, and cleanupInternal
						// fades it back to 0.
						ObjectAnimator colorFade = ObjectAnimator.ofFloat(
								mainactivitytoolbardummy, "alpha", 0f, 0.9f);
						colorFade.setDuration(400);

						AnimatorSet anim2 = new AnimatorSet();
						anim2.play(colorFade);
						anim2.start();

						FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
								ivFeedCenter.getWidth(), ivFeedCenter.getHeight());
						int[] location = new int[2];
						ivFeedCenter.getLocationOnScreen(location);
						lp2.setMargins(location[0], location[1], 0, 0);

						// Saved so descaleView can return the frame exactly here.
						itemStartX = location[0];
						itemStartY = location[1];
						itemStartWidth = ivFeedCenter.getWidth();
						itemStartHeight = ivFeedCenter.getHeight();

						videoframe.setLayoutParams(lp2);
						videoframe.setBackgroundColor(getResources().getColor(R.color.md_black));
						videoframe.requestLayout();
						videoframe.invalidate();

						FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT,
								FrameLayout.LayoutParams.MATCH_PARENT);
						texture_view = new TextureView(MainActivity.this);
						texture_view.setLayoutParams(lp1);
						// Index 0 puts the texture below any other children of the frame.
						videoframe.addView(texture_view, 0);

						// A new controller for each playback. preparePlayer binds it to the
						// player, so it has to exist before the surface becomes available.
						mediaController = new MediaController(context);
						mediaController.setAnchorView(videoframe);

						texture_view
								.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
									@Override
									public void onSurfaceTextureAvailable(
											SurfaceTexture surface, int width,
											int height) {
										Surface s = new Surface(surface);
										// The player starts as soon as the texture has a surface.
										// If the surface comes back after being destroyed,
										// preparePlayer reuses the existing player and only
										// attaches the new surface.
										preparePlayer(s);
									}

									@Override
									public void onSurfaceTextureSizeChanged(
											SurfaceTexture surface, int width,
											int height) {

									}

									@Override
									public boolean onSurfaceTextureDestroyed(
											SurfaceTexture surface) {

										if (player != null) {
											// blockingClearSurface waits until the player has
											// stopped using the surface before the texture goes
											// away.
											player.blockingClearSurface();
										}
										return false;
									}

									@Override
									public void onSurfaceTextureUpdated(
											SurfaceTexture surface) {
									}
								});

					}

					// Opens CommentsActivity for the item and passes the tapped view's screen y as
					// the start location for drawing.
					@Override
					public void onCommentsClick(View v, int position) {
						final String objectId = feedAdapter
								.getItemObjectId(position);
						final Intent intent = new Intent(MainActivity.this,
								CommentsActivity.class);


						int[] startingLocation = new int[2];
						v.getLocationOnScreen(startingLocation);
						intent.putExtra("arg_drawing_start_location", startingLocation[1]);

						intent.putExtra("ObjectId", objectId);
						startActivity(intent);
						overridePendingTransition(0, 0);
					}

					@Override
					public void onDeleteClick(final View v, final int position, final String objectId) {
						FeedDeleteContextMenuManager.getInstance()
								.toggleContextMenuFromView(
										v,
										position,
										new FeedDeleteContextMenu.OnFeedContextMenuItemClickListener() {
											@Override
											public void onDeleteContextMenuClick(
													int feedItem) {
												PopularFeedViewModel item = feedAdapter.getItemByPosition(position);

												Map<String, String> atttributes = new HashMap<String, String>();
												atttributes.put("analytics_event_attributes_stream_id", item.ObjectId);
												atttributes.put("analytics_event_attributes_stream_duration",
														String.valueOf(item.Duration));
												atttributes.put("analytics_event_attributes_stream_isblurred",
														String.valueOf(item.isBlurred));
												atttributes.put("analytics_event_attributes_stream_isprivate",
														String.valueOf(item.isPrivate));
												atttributes.put("analytics_event_attributes_stream_delete_source",
														MainActivity.class.getSimpleName());

												Localytics.tagEvent("analytics_event_stream_deleted", atttributes);
												Localytics.incrementProfileAttribute("analytics_profile_attributes_video_deleted", 1,
														Localytics.ProfileScope.APPLICATION);
												Stream str = Stream
														.createWithoutData(
																Stream.class,
																objectId);
												// The stream is flagged and its ACL replaced in one
												// save, so the server receives both changes
												// together.
												str.setIsDeleted(true);
												ParseACL acl = new ParseACL();
												acl.setPublicReadAccess(false);
												acl.setPublicWriteAccess(false);
												str.setACL(acl);
												str.saveInBackground(new SaveCallback() {
													@Override
													public void done(
															ParseException e) {
														FeedDeleteContextMenuManager
																.getInstance()
																.hideContextMenu();
														if (e == null) {
															Toast.makeText(
																	MainActivity.this,
																	"Post Deleted.",
																	Toast.LENGTH_SHORT)
																	.show();
															feedAdapter.remove(position);
														} else {
															Toast.makeText(
																	MainActivity.this,
																	"Could not delete post. Try later.",
																	Toast.LENGTH_SHORT)
																	.show();
														}
													}
												});
											}

											@Override
											public void onDeleteCancelClick(
													int feedItem) {
												FeedDeleteContextMenuManager
														.getInstance()
														.hideContextMenu();
											}
										}, true);
					}

					@Override
					public void onShareClick(final View v, final int position, final String objectId) {
						FeedShareContextMenuManager
								.getInstance()
								.toggleContextMenuFromView(
										v,
										position,
										new FeedShareContextMenu.OnFeedContextMenuItemClickListener() {
											@Override
											public void onCopyShareUrlClick(final int feedItem) {


												// The menu closes before any link work, so a slow
												// link request leaves no menu open.
												FeedShareContextMenuManager
														.getInstance()
														.hideContextMenu();

												final PopularFeedViewModel item = feedAdapter
														.getItemByPosition(feedItem);

												// The caster path: a stored share link is copied at
												// once, and only when none exists is a new one
												// created and saved.
												if (item.Caster.getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {

													if (item.SocialUrl != null
															&& !item.SocialUrl
															.isEmpty()) {
														// API levels below 11 have only the text
														// ClipboardManager; newer levels use ClipData on the
														// content ClipboardManager.
														if (Build.VERSION.SDK_INT < 11) {
															ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
															clipboard
																	.setText(item.SocialUrl);
														} else {
															android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
															ClipData clip = ClipData
																	.newPlainText(
																			"Dormero Copied Text",
																			item.SocialUrl);
															clipboard
																	.setPrimaryClip(clip);
														}
														Toast.makeText(
																MainActivity.this,
																"Share Url copied to clipboard",
																Toast.LENGTH_SHORT)
																.show();

														// The stored link was used, so no Branch request is
														// made.
														return;
													}

													// The Branch link is tagged with the sharer's id,
													// and its fallback page for each platform is the
													// root link resource plus "/Video/" plus the item's
													// S3 key.
													String rootUrl = getString(R.string.web_dormero_link);
													BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(
															MainActivity.this).addTag(ParseUser.getCurrentUser().getObjectId())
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
																public void onLinkCreate(String url, BranchError error) {


																if (error != null) {
																	Toast.makeText(
																			MainActivity.this,
																			"Could not copy share Url. Try later.",
																			Toast.LENGTH_SHORT)
																			.show();
																	Crashlytics.log(Log.DEBUG, "MainActivity", error.getMessage());
																	Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
																	return;
																}
																// Saves the new link on the stream, so the caster's
																// later shares reuse it without asking Branch again.
																Stream stream = Stream.createWithoutData(Stream.class, item.ObjectId);
																stream.setSocialUrl(url);
																stream.saveInBackground();

																final String finalUrl = url;

																// The toast and clipboard calls are posted to the
																// main thread; runOnUiThread runs them straight away
																// if this is already the main thread.
																MainActivity.this.runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		if (Build.VERSION.SDK_INT < 11) {
																			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
																			clipboard
																					.setText(finalUrl);
																		} else {
																			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
																			ClipData clip = ClipData
																					.newPlainText(
																							"Dormero Copied Text",
																							finalUrl);
																			clipboard
																					.setPrimaryClip(clip);
																		}
																		Toast.makeText(
																				MainActivity.this,
																				"Share Url copied to clipboard",
																				Toast.LENGTH_SHORT)
																				.show();

																	}
																});
															}})
															;

												} else {
													// Someone else's public item: a new link is made but
													// not saved on the stream, because only the caster's
													// path stores it.
													if (!item.isPrivate) {
														String rootUrl = getString(R.string.web_dormero_link);
														BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(
																MainActivity.this).addTag(ParseUser.getCurrentUser().getObjectId())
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
															public void onLinkCreate(String url, BranchError error) {


																if (error != null) {
																	Toast.makeText(
																			MainActivity.this,
																			"Could not copy share Url. Try later.",
																			Toast.LENGTH_SHORT)
																			.show();
																	Crashlytics.log(Log.DEBUG, "MainActivity", error.getMessage());
																	Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
																	return;
																}
																final String finalUrl = url;

																MainActivity.this.runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		if (Build.VERSION.SDK_INT < 11) {
																			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
																			clipboard
																					.setText(finalUrl);
																		} else {
																			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
																			ClipData clip = ClipData
																					.newPlainText(
																							"Dormero Copied Text",
																							finalUrl);
																			clipboard
																					.setPrimaryClip(clip);
																		}
																		Toast.makeText(
																				MainActivity.this,
																				"Share Url copied to clipboard",
																				Toast.LENGTH_SHORT)
																				.show();

																	}
																});

															}
														});
													} else {
														// Someone else's private item cannot be shared.
														Toast.makeText(
																MainActivity.this,
																"Sharing is disabled by streamer",
																Toast.LENGTH_SHORT)
																.show();
													}
												}
											}

											// Facebook share. The link goes in an ACTION_SEND text
											// intent aimed at the Facebook app when that app
											// handles it; otherwise the web sharer page opens in a
											// browser with the link appended. A null item only
											// shows an error toast.
											@Override
											public void onFacebookShareClick(
													final int feedItem) {

												FeedShareContextMenuManager
														.getInstance()
														.hideContextMenu();
												final PopularFeedViewModel item = feedAdapter
														.getItemByPosition(feedItem);

												if (item == null)
												{
													Toast.makeText(MainActivity.this, getResources().getString(R.string.cannot_share_item), Toast.LENGTH_SHORT).show();
													Crashlytics.getInstance().core.log(Log.DEBUG, "MainActivity", "Share error");
												}
												else if (item.Caster.getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {

													if (item.SocialUrl != null
															&& !item.SocialUrl
															.isEmpty()) {
														String urlToShare = item.SocialUrl;
														Intent intent = new Intent(
																Intent.ACTION_SEND);
														intent.setType("text/plain");

														intent.putExtra(
																Intent.EXTRA_TEXT,
																urlToShare);
														// Reset before each search, because the field keeps
														// the result of the previous share.
														facebookAppFound = false;
														List<ResolveInfo> matches = getPackageManager()
																.queryIntentActivities(
																		intent,
																		0);
														// The first handler whose package starts with the
														// Facebook app's prefix is chosen, and setPackage
														// then restricts the intent to it.
														for (ResolveInfo info : matches) {
															if (info.activityInfo.packageName
																	.toLowerCase()
																	.startsWith(
																			"com.facebook.katana")) {
																intent.setPackage(info.activityInfo.packageName);
																facebookAppFound = true;
																break;
															}
														}

														Map<String, String> attributes = new HashMap<>();
														attributes.put("analytics_event_attributes_stream_id", item.ObjectId);
														attributes.put("analytics_event_attributes_stream_isblurred",
																String.valueOf(item.isBlurred));
														attributes.put("analytics_event_attributes_stream_isprivate",
																String.valueOf(item.isPrivate));
														attributes.put("analytics_event_attributes_stream_share_channel",
																"facebook");
														attributes.put("analytics_event_attributes_stream_share_channel",
																MainActivity.class.getSimpleName());

														Localytics.tagEvent("analytics_event_stream_shared", attributes);
														Localytics.incrementProfileAttribute("analytics_profile_attributes_video_shared", 1,
																Localytics.ProfileScope.APPLICATION);

														if (!facebookAppFound) {
															Toast.makeText(
																	MainActivity.this,
																	"Opening Facebook, please wait...",
																	Toast.LENGTH_LONG)
																	.show();
															// The fallback when no app matched: a browser view
															// of the web sharer with the link in its u
															// parameter.
															String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u="
																	+ urlToShare;
															intent = new Intent(
																	Intent.ACTION_VIEW,
																	Uri.parse(sharerUrl));
															startActivity(intent);
															return;
														} else {
															Toast.makeText(
																	MainActivity.this,
																	"Opening Facebook, please wait...",
																	Toast.LENGTH_LONG)
																	.show();
															startActivity(intent);
															return;
														}

													}

													// No stored link yet: a new Branch link on the
													// facebook channel is created, saved on the stream,
													// and then shared the same way.
													String rootUrl = getString(R.string.web_dormero_link);
													BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(
															MainActivity.this).addTag(ParseUser.getCurrentUser().getObjectId())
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

													shortUrlBuilder
															.generateShortUrl(new Branch.BranchLinkCreateListener() {
																@Override
																public void onLinkCreate(String url, BranchError error) {


																if (error != null) {
																	Toast.makeText(
																			MainActivity.this,
																			"Could not share. Try later.",
																			Toast.LENGTH_SHORT)
																			.show();
																	Crashlytics.log(Log.DEBUG, "MainActivity", error.getMessage());
																	Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
																	return;
																}
																Stream stream = Stream.createWithoutData(Stream.class, item.ObjectId);
																stream.setSocialUrl(url);
																stream.saveInBackground();

																String urlToShare = url;
																Intent intent = new Intent(
																		Intent.ACTION_SEND);
																intent.setType("text/plain");

																intent.putExtra(
																		Intent.EXTRA_TEXT,
																		urlToShare);
																facebookAppFound = false;
																List<ResolveInfo> matches = getPackageManager()
																		.queryIntentActivities(
																				intent,
																				0);
																for (ResolveInfo info : matches) {
																	if (info.activityInfo.packageName
																			.toLowerCase()
																			.startsWith(
																					"com.facebook.katana")) {
																		intent.setPackage(info.activityInfo.packageName);
																		facebookAppFound = true;
																		break;
																	}
																}


																Map<String, String> attributes = new HashMap<>();
																attributes.put("analytics_event_attributes_stream_id", item.ObjectId);
																attributes.put("analytics_event_attributes_stream_isblurred",
																		String.valueOf(item.isBlurred));
																attributes.put("analytics_event_attributes_stream_isprivate",
																		String.valueOf(item.isPrivate));
																attributes.put("analytics_event_attributes_stream_share_channel",
																		"facebook");
																attributes.put("analytics_event_attributes_stream_share_channel",
																		MainActivity.class.getSimpleName());

																Localytics.tagEvent("analytics_event_stream_shared", attributes);
																Localytics.incrementProfileAttribute("analytics_profile_attributes_video_shared", 1,
																		Localytics.ProfileScope.APPLICATION);

																// Copies to final locals for the runnable.
																// facebookAppFound itself is read from the field
																// when the runnable runs.
																final Intent finalIntent = intent;
																final String finalUrlToShare = urlToShare;
																MainActivity.this.runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		if (!facebookAppFound) {
																			Toast.makeText(
																					MainActivity.this,
																					"Opening Facebook, please wait...",
																					Toast.LENGTH_LONG)
																					.show();
																			String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u="
																					+ finalUrlToShare;
																			Intent sharerIntent = new Intent(
																					Intent.ACTION_VIEW,
																					Uri.parse(sharerUrl));
																			startActivity(sharerIntent);
																		} else {
																			Toast.makeText(
																					MainActivity.this,
																					"Opening Facebook, please wait...",
																					Toast.LENGTH_LONG)
																					.show();
																			startActivity(finalIntent);
																		}
																	}
																});
															}
															});




												} else {
													// Someone else's public item: the same Facebook flow
													// with a new link that is not saved.
													if (!item.isPrivate) {
														String rootUrl = getString(R.string.web_dormero_link);
														BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(
																MainActivity.this).addTag(ParseUser.getCurrentUser().getObjectId())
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

														shortUrlBuilder
																.generateShortUrl(new Branch.BranchLinkCreateListener() {
																	@Override
																	public void onLinkCreate(String url, BranchError error) {


																	if (error != null) {
																		Toast.makeText(
																				MainActivity.this,
																				"Could not share. Try later.",
																				Toast.LENGTH_SHORT)
																				.show();
																		Crashlytics.log(Log.DEBUG, "MainActivity", error.getMessage());
																		Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
																		return;
																	}

																	String urlToShare = url;
																	Intent intent = new Intent(
																			Intent.ACTION_SEND);
																	intent.setType("text/plain");

																	intent.putExtra(
																			Intent.EXTRA_TEXT,
																			urlToShare);
																	facebookAppFound = false;
																	List<ResolveInfo> matches = getPackageManager()
																			.queryIntentActivities(
																					intent,
																					0);
																	for (ResolveInfo info : matches) {
																		if (info.activityInfo.packageName
																				.toLowerCase()
																				.startsWith(
																						"com.facebook.katana")) {
																			intent.setPackage(info.activityInfo.packageName);
																			facebookAppFound = true;
																			break;
																		}
																	}

																	Map<String, String> attributes = new HashMap<>();
																	attributes.put("analytics_event_attributes_stream_id", item.ObjectId);
																	attributes.put("analytics_event_attributes_stream_isblurred",
																			String.valueOf(item.isBlurred));
																	attributes.put("analytics_event_attributes_stream_isprivate",
																			String.valueOf(item.isPrivate));
																	attributes.put("analytics_event_attributes_stream_share_channel",
																			"facebook");
																	attributes.put("analytics_event_attributes_stream_share_channel",
																			MainActivity.class.getSimpleName());

																	Localytics.tagEvent("analytics_event_stream_shared", attributes);
																	Localytics.incrementProfileAttribute("analytics_profile_attributes_video_shared", 1,
																			Localytics.ProfileScope.APPLICATION);

																	final Intent finalIntent = intent;
																	final String finalUrlToShare = urlToShare;
																	MainActivity.this.runOnUiThread(new Runnable() {
																		@Override
																		public void run() {
																			if (!facebookAppFound) {
																				Toast.makeText(
																						MainActivity.this,
																						"Opening Facebook, please wait...",
																						Toast.LENGTH_LONG)
																						.show();
																				String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u="
																						+ finalUrlToShare;
																				Intent sharerIntent = new Intent(
																						Intent.ACTION_VIEW,
																						Uri.parse(sharerUrl));
																				startActivity(sharerIntent);
																			} else {
																				Toast.makeText(
																						MainActivity.this,
																						"Opening Facebook, please wait...",
																						Toast.LENGTH_LONG)
																						.show();
																				startActivity(finalIntent);
																			}
																		}
																	});
																}
																});
													} else {
														Toast.makeText(
																MainActivity.this,
																"Sharing is disabled by streamer",
																Toast.LENGTH_SHORT)
																.show();
													}
												}
											}

											// Twitter share. It builds a tweet-intent URL with the
											// fixed text and the link, both URL-encoded, and opens
											// it only in an installed Twitter app; without one it
											// just says the app is missing. The choice of link
											// follows the same caster and privacy rules as the
											// other options.
											@Override
											public void onTwitterShareClick(
													int feedItem) {

												FeedShareContextMenuManager.getInstance().hideContextMenu();

												final PopularFeedViewModel item = feedAdapter.getItemByPosition(feedItem);

												if (item == null) {

													Toast.makeText(MainActivity.this, getResources().getString(R.string.cannot_share_item), Toast.LENGTH_SHORT).show();
													Crashlytics.getInstance().core.log(Log.DEBUG, "MainActivity", "Share error");

												} else if (item.Caster.getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
													if (item.SocialUrl != null && !item.SocialUrl.isEmpty()) {

														// String.format puts the encoded text into the text
														// parameter and the encoded link into the url
														// parameter.
														String tweetUrl =
																String.format(
																"https://twitter.com/intent/tweet?text=%s&url=%s",
																Util.urlEncode("[Watch Replay] on #DormeroApp"),
																Util.urlEncode(item.SocialUrl));
														Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));

														// Narrow down to official Twitter app, if available:
														List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
														twitterAppFound = false;
														for (ResolveInfo info : matches) {
															// toLowerCase makes the package prefix check ignore
															// case.
															if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
																intent.setPackage(info.activityInfo.packageName);
																twitterAppFound = true;
																break;
															}
														}

														if (twitterAppFound)
														{
															Map<String, String> eventProperties = new HashMap<>();
															eventProperties.put("analytics_event_attributes_stream_id", item.ObjectId);
															eventProperties.put("analytics_event_attributes_stream_isblurred",
																	String.valueOf(item.isBlurred));
															eventProperties.put("analytics_event_attributes_stream_isprivate",
																	String.valueOf(item.isPrivate));
															eventProperties.put("analytics_event_attributes_stream_share_channel",
																	"twitter");
															eventProperties.put("analytics_event_attributes_stream_share_channel",
																	MainActivity.class.getSimpleName());

															Localytics.tagEvent("analytics_event_stream_shared", eventProperties);
															Localytics.incrementProfileAttribute("analytics_profile_attributes_video_shared", 1,
																	Localytics.ProfileScope.APPLICATION);

															Toast.makeText(MainActivity.this, "Opening Twitter, please wait...", Toast.LENGTH_LONG).show();
															startActivity(intent);
														} else {
															Toast.makeText(MainActivity.this, "Twitter app is not installed", Toast.LENGTH_SHORT).show();
														}

														// The stored link was used, so no Branch link is
														// created.
														return;
													}

													String rootUrl = getString(R.string.web_dormero_link);
													BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(
															MainActivity.this).addTag(ParseUser.getCurrentUser().getObjectId())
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

													// Here error == null is the success case, the
													// opposite of the Facebook branch's early return on
													// error.
													shortUrlBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
														@Override
														public void onLinkCreate(String url, BranchError error) {


														if (error == null) {

															Stream stream = Stream
																	.createWithoutData(Stream.class, item.ObjectId);
															stream.setSocialUrl(url);
															// Saves the new link before opening Twitter, so it
															// is stored even when no Twitter app is found.
															stream.saveInBackground();

															String tweetUrl =
																	String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
																			Util.urlEncode("[Watch Replay] on #DormeroApp"),
																	Util.urlEncode(url));
															Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));

															// Narrow down to official Twitter app, if available:
															List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
															twitterAppFound = false;
															for (ResolveInfo info : matches) {
																if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
																	intent.setPackage(info.activityInfo.packageName);
																	twitterAppFound = true;
																	break;
																}
															}

															final Intent finalIntent = intent;
															MainActivity.this.runOnUiThread(new Runnable() {
																@Override
																public void run() {

																	if (twitterAppFound) {

																		Map<String, String> eventProperties = new HashMap<>();
																		eventProperties.put("analytics_event_attributes_stream_id", item.ObjectId);
																		eventProperties.put("analytics_event_attributes_stream_isblurred",
																				String.valueOf(item.isBlurred));
																		eventProperties.put("analytics_event_attributes_stream_isprivate",
																				String.valueOf(item.isPrivate));
																		eventProperties.put("analytics_event_attributes_stream_share_channel",
																				"twitter");
																		eventProperties.put("analytics_event_attributes_stream_share_channel",
																				MainActivity.class.getSimpleName());

																		Localytics.tagEvent("analytics_event_stream_shared", eventProperties);
																		Localytics.incrementProfileAttribute("analytics_profile_attributes_video_shared", 1,
																				Localytics.ProfileScope.APPLICATION);
																		Toast.makeText(MainActivity.this, "Opening Twitter, please wait...", Toast.LENGTH_LONG).show();
																		startActivity(finalIntent);
																	} else {
																		Toast.makeText(MainActivity.this, "Twitter app is not installed", Toast.LENGTH_SHORT).show();
																	}

																}
															});
														} else {
															Toast.makeText(MainActivity.this, "Could not share. Try later.", Toast.LENGTH_SHORT).show();
															Crashlytics.log(Log.DEBUG, "MainActivity", error.getMessage());
															Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
														}
														}
													});



												} else {
													// Someone else's public item: a new link on the
													// twitter channel, not saved on the stream.
													if (!item.isPrivate) {
														String rootUrl = getString(R.string.web_dormero_link);
														BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(MainActivity.this).addTag(ParseUser.getCurrentUser().getObjectId())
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
															public void onLinkCreate(String url, BranchError error) {

															if (error == null) {

																String tweetUrl =
																		String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
																				Util.urlEncode("[Watch Replay] on #DormeroApp"),
																		Util.urlEncode(url));
																Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));

																// Narrow down to official Twitter app, if available:
																List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
																twitterAppFound = false;
																for (ResolveInfo info : matches) {
																	if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
																		intent.setPackage(info.activityInfo.packageName);
																		twitterAppFound = true;
																		break;
																	}
																}

																final Intent finalIntent = intent;
																MainActivity.this.runOnUiThread(new Runnable() {
																	@Override
																	public void run() {

																		if (twitterAppFound) {

																			Map<String, String> eventProperties = new HashMap<>();
																			eventProperties.put("analytics_event_attributes_stream_id", item.ObjectId);
																			eventProperties.put("analytics_event_attributes_stream_isblurred",
																					String.valueOf(item.isBlurred));
																			eventProperties.put("analytics_event_attributes_stream_isprivate",
																					String.valueOf(item.isPrivate));
																			eventProperties.put("analytics_event_attributes_stream_share_channel",
																					"twitter");
																			eventProperties.put("analytics_event_attributes_stream_share_channel",
																					MainActivity.class.getSimpleName());

																			Localytics.tagEvent("analytics_event_stream_shared", eventProperties);
																			Localytics.incrementProfileAttribute("analytics_profile_attributes_video_shared", 1,
																					Localytics.ProfileScope.APPLICATION);

																			Toast.makeText(MainActivity.this, "Opening Twitter, please wait...", Toast.LENGTH_LONG).show();
																			startActivity(finalIntent);
																		} else {
																			Toast.makeText(MainActivity.this, "Twitter app is not installed", Toast.LENGTH_SHORT).show();
																		}
																	}
																});
															} else {
																Toast.makeText(MainActivity.this, "Could not share. Try later.", Toast.LENGTH_SHORT).show();
																Crashlytics.log(Log.DEBUG, "MainActivity", error.getMessage());
																Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
															}
															}
														});




													} else {
														Toast.makeText(
																MainActivity.this,
																"Sharing is disabled by streamer",
																Toast.LENGTH_SHORT)
																.show();
													}
												}
											}

											// WhatsApp share. It sends an ACTION_SEND text made of
											// the fixed message, a dash and the link, limited to
											// an installed WhatsApp; without one only a toast
											// appears. The link rules are the same as for the
											// other options.
											@Override
											public void onWhatsAppShareClick(int feedItem) {

												FeedShareContextMenuManager.getInstance()
														.hideContextMenu();

												final PopularFeedViewModel item = feedAdapter.getItemByPosition(feedItem);

												if (item == null) {

													Toast.makeText(MainActivity.this, getResources().getString(R.string.cannot_share_item), Toast.LENGTH_SHORT).show();
													Crashlytics.getInstance().core.log(Log.DEBUG, "MainActivity", "Share error");

												} else if (item.Caster.getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
													if (item.SocialUrl != null && !item.SocialUrl.isEmpty()) {
														Intent intent = new Intent(
																Intent.ACTION_SEND);
														intent.setType("text/plain");

														intent.putExtra(
																Intent.EXTRA_TEXT,
																"[Watch Replay] on #DormeroApp - " + item.SocialUrl);
														whatsappfound = false;
														List<ResolveInfo> matches = getPackageManager()
																.queryIntentActivities(
																		intent,
																		0);
														for (ResolveInfo info : matches) {
															if (info.activityInfo.packageName
																	.toLowerCase()
																	.startsWith(
																			"com.whatsapp")) {
																intent.setPackage(info.activityInfo.packageName);
																whatsappfound = true;
																break;
															}
														}

														if (whatsappfound) {

															Map<String, String> eventProperties = new HashMap<>();
															eventProperties.put("analytics_event_attributes_stream_id", item.ObjectId);
															eventProperties.put("analytics_event_attributes_stream_isblurred",
																	String.valueOf(item.isBlurred));
															eventProperties.put("analytics_event_attributes_stream_isprivate",
																	String.valueOf(item.isPrivate));
															eventProperties.put("analytics_event_attributes_stream_share_channel",
																	"whatsapp");
															eventProperties.put("analytics_event_attributes_stream_share_channel",
																	MainActivity.class.getSimpleName());

															Localytics.tagEvent("analytics_event_stream_shared", eventProperties);
															Localytics.incrementProfileAttribute("analytics_profile_attributes_video_shared", 1,
																	Localytics.ProfileScope.APPLICATION);
															Toast.makeText(MainActivity.this, "Opening WhatsApp, please wait...", Toast.LENGTH_LONG).show();
															startActivity(intent);
															return;
														} else {
															Toast.makeText(MainActivity.this, "WhatsApp not installed", Toast.LENGTH_LONG).show();
															return;
														}
													}

													String rootUrl = getString(R.string.web_dormero_link);
													BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(MainActivity.this).addTag(ParseUser.getCurrentUser().getObjectId())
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
														public void onLinkCreate(String url, BranchError error) {


														if(error == null) {
															// Saved before the app search, so the caster's next
															// share reuses this link even when WhatsApp is
															// missing now.
															Stream stream = Stream.createWithoutData(Stream.class, item.ObjectId);
															stream.setSocialUrl(url);
															stream.saveInBackground();

															Intent intent = new Intent(
																	Intent.ACTION_SEND);
															intent.setType("text/plain");

															intent.putExtra(
																	Intent.EXTRA_TEXT,
																	"[Watch Replay] on #DormeroApp - " + url);
															whatsappfound = false;
															List<ResolveInfo> matches = getPackageManager()
																	.queryIntentActivities(
																			intent,
																			0);
															for (ResolveInfo info : matches) {
																if (info.activityInfo.packageName
																		.toLowerCase()
																		.startsWith(
																				"com.whatsapp")) {
																	intent.setPackage(info.activityInfo.packageName);
																	whatsappfound = true;
																	break;
																}
															}

															final Intent finalIntent = intent;
															MainActivity.this.runOnUiThread(new Runnable() {
																@Override
																public void run() {

																	if (whatsappfound) {

																		Map<String, String> eventProperties = new HashMap<>();
																		eventProperties.put("analytics_event_attributes_stream_id", item.ObjectId);
																		eventProperties.put("analytics_event_attributes_stream_isblurred",
																				String.valueOf(item.isBlurred));
																		eventProperties.put("analytics_event_attributes_stream_isprivate",
																				String.valueOf(item.isPrivate));
																		eventProperties.put("analytics_event_attributes_stream_share_channel",
																				"whatsapp");
																		eventProperties.put("analytics_event_attributes_stream_share_channel",
																				MainActivity.class.getSimpleName());

																		Localytics.tagEvent("analytics_event_stream_shared", eventProperties);
																		Localytics.incrementProfileAttribute("analytics_profile_attributes_video_shared", 1,
																				Localytics.ProfileScope.APPLICATION);
																		Toast.makeText(MainActivity.this, "Opening WhatsApp, please wait...", Toast.LENGTH_LONG).show();
																		startActivity(finalIntent);
																		return;
																	} else {
																		Toast.makeText(MainActivity.this, "WhatsApp not installed", Toast.LENGTH_LONG).show();
																		return;
																	}

																}
															});
														} else {
															Crashlytics.log(Log.DEBUG, "MainActivity", error.getMessage());
															Toast.makeText(MainActivity.this, "Could not share. Try later.", Toast.LENGTH_SHORT).show();
															Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
														}
														}
													});

												} else {
													// Someone else's public item: a new link on the
													// whatsapp channel that is not saved.
													if (!item.isPrivate) {
														String rootUrl = getString(R.string.web_dormero_link);
														BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(MainActivity.this).addTag(ParseUser.getCurrentUser().getObjectId())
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
															public void onLinkCreate(String url, BranchError error) {
															if (error == null) {

																Intent intent = new Intent(
																		Intent.ACTION_SEND);
																intent.setType("text/plain");

																intent.putExtra(
																		Intent.EXTRA_TEXT,
																		"[Watch Replay] on #DormeroApp - " + url);
																whatsappfound = false;
																List<ResolveInfo> matches = getPackageManager()
																		.queryIntentActivities(
																				intent,
																				0);
																for (ResolveInfo info : matches) {
																	if (info.activityInfo.packageName
																			.toLowerCase()
																			.startsWith(
																					"com.whatsapp")) {
																		intent.setPackage(info.activityInfo.packageName);
																		whatsappfound = true;
																		break;
																	}
																}

																final Intent finalIntent = intent;
																MainActivity.this.runOnUiThread(new Runnable() {
																	@Override
																	public void run() {

																		if (whatsappfound) {

																			Map<String, String> eventProperties = new HashMap<>();
																			eventProperties.put("analytics_event_attributes_stream_id", item.ObjectId);
																			eventProperties.put("analytics_event_attributes_stream_isblurred",
																					String.valueOf(item.isBlurred));
																			eventProperties.put("analytics_event_attributes_stream_isprivate",
																					String.valueOf(item.isPrivate));
																			eventProperties.put("analytics_event_attributes_stream_share_channel",
																					"whatsapp");
																			eventProperties.put("analytics_event_attributes_stream_share_channel",
																					MainActivity.class.getSimpleName());

																			Localytics.tagEvent("analytics_event_stream_shared", eventProperties);
																			Localytics.incrementProfileAttribute("analytics_profile_attributes_video_shared", 1,
																					Localytics.ProfileScope.APPLICATION);
																			Toast.makeText(MainActivity.this, "Opening WhatsApp, please wait...", Toast.LENGTH_LONG).show();
																			startActivity(finalIntent);
																		} else {
																			Toast.makeText(MainActivity.this, "WhatsApp not installed", Toast.LENGTH_LONG).show();
																		}
																	}
																});
															} else {
																Crashlytics.log(Log.DEBUG, "MainActivity", error.getMessage());
																Toast.makeText(MainActivity.this, "Could not share. Try later.", Toast.LENGTH_SHORT).show();
																Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
															}
															}
														});

													} else {
														Toast.makeText(
																MainActivity.this,
																"Sharing is disabled by streamer",
																Toast.LENGTH_SHORT)
																.show();
													}
												}
											}

											// Cancel only closes the share menu.
											@Override
											public void onShareCancelClick(
													int feedItem) {
												FeedShareContextMenuManager
														.getInstance()
														.hideContextMenu();
											}
										}, false);

					}

					@Override
					public void onMoreClick(final View v, final int position, final String objectId) {
						FeedContextMenuManager
								.getInstance()
								.toggleContextMenuFromView(
										v,
										position,
										new FeedContextMenu.OnFeedContextMenuItemClickListener() {
											@Override
											public void onViewPostClick(int feedItem) {

												FeedContextMenuManager
														.getInstance()
														.hideContextMenu();

												PopularFeedViewModel item = feedAdapter
														.getItemByPosition(position);

												Intent intent = new Intent(
														MainActivity.this,
														SinglePostActivity.class);
												intent.putExtra("ObjectId",
														item.ObjectId);

												intent.putExtra("FullModel",
														true);
												intent.putExtra(
														"ThumbnailUrl",
														item.ThumbnailUrl);
												intent.putExtra("Description",
														item.Description);
												intent.putExtra(
														"CommentCount",
														item.CommentCount);
												intent.putExtra("CreatedAt",
														item.CreatedAt
																.getTime());
												intent.putExtra(
														"ShowLocation",
														item.ShowLocation);
												intent.putExtra("City",
														item.City);
												intent.putExtra("Country",
														item.Country);
												intent.putExtra("LikeCount",
														item.LikeCount);

												intent.putExtra("Title",
														item.Title);
												intent.putExtra(
														"LikedByViewer",
														item.LikedByViewer);
												// The caster's username, picture URL and id are sent
												// as they are, even for a blurred item.
												intent.putExtra("name",
														item.Caster.getUsername());
												intent.putExtra(
														"profilePic",
														item.Caster
																.getString("profilePic"));
												intent.putExtra("userId",
														item.Caster
																.getObjectId());
												intent.putExtra(
														"longitude",
														item.Location == null ? 0
																: item.Location
																.getLongitude());
												intent.putExtra(
														"latitude",
														item.Location == null ? 0
																: item.Location
																.getLatitude());
												intent.putExtra("Duration",
														item.Duration);
												intent.putExtra("StreamUrl",
														item.StreamUrl);
												intent.putExtra("VODUrl",
														item.VODUrl);
												intent.putExtra("OriginalUrl",
														item.OriginalUrl);
												intent.putExtra("IsLive",
														item.IsLive);
												intent.putExtra("isPrivate",
														item.isPrivate);
												intent.putExtra("isDeleted",
														item.isDeleted);
												intent.putExtra("isBlurred",
														item.isBlurred);
												intent.putExtra("SocialUrl",
														item.SocialUrl);
												intent.putExtra("S3Key",
														item.S3Key);
												startActivity(intent);
											}

											@Override
											public void onPlayOriginalClick(int feedItem) {
												PopularFeedViewModel item = feedAdapter
														.getItemByPosition(position);

												trackPlay(false);

												cleanupPlayerUI();

												videoframe2.setVisibility(View.VISIBLE);
												progress.setVisibility(View.VISIBLE);

												releasePlayer();
												FeedAdapter.CellFeedViewHolder holder = (FeedAdapter.CellFeedViewHolder) v
														.getTag(R.string.HolderTag);
												contentId = item.ObjectId;

												contentUri = Uri.parse(proxy.getProxyUrl(item.OriginalUrl));
												// Set after releasePlayer, which resets it to false,
												// so it holds for this playback.
												isFullVideo = true;
												card_view = holder.card_view;
												ivFeedCenter = holder.ivFeedCenter;
												progress.setVisibility(View.VISIBLE);
												localItem = item;
												setupDupDetails(holder, item ,position);



												FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(
														card_view.getWidth(), card_view.getHeight());
												int[] location2 = new int[2];
												card_view.getLocationOnScreen(location2);
												lp3.setMargins(location2[0], location2[1], 0, 0);
												allcontentholder.setLayoutParams(lp3);

												ObjectAnimator colorFade = ObjectAnimator.ofFloat(
														mainactivitytoolbardummy, "alpha", 0f, 0.9f);
												colorFade.setDuration(400);

												AnimatorSet anim2 = new AnimatorSet();
												anim2.play(colorFade);
												anim2.start();

												FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
														ivFeedCenter.getWidth(), ivFeedCenter.getHeight());
												int[] location = new int[2];
												ivFeedCenter.getLocationOnScreen(location);
												lp2.setMargins(location[0], location[1], 0, 0);

												itemStartX = location[0];
												itemStartY = location[1];
												itemStartWidth = ivFeedCenter.getWidth();
												itemStartHeight = ivFeedCenter.getHeight();

												videoframe.setLayoutParams(lp2);
												videoframe.setBackgroundColor(getResources().getColor(R.color.md_black));
												videoframe.requestLayout();
												videoframe.invalidate();

												FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(
														FrameLayout.LayoutParams.MATCH_PARENT,
														FrameLayout.LayoutParams.MATCH_PARENT);
												texture_view = new TextureView(MainActivity.this);
												texture_view.setLayoutParams(lp1);
												videoframe.addView(texture_view, 0);

												mediaController = new MediaController(context);
												mediaController.setAnchorView(videoframe);

												texture_view
														.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
															@Override
															public void onSurfaceTextureAvailable(
																	SurfaceTexture surface, int width,
																	int height) {
																Surface s = new Surface(surface);
																preparePlayer(s);

															}

															@Override
															public void onSurfaceTextureSizeChanged(
																	SurfaceTexture surface, int width,
																	int height) {

															}

															@Override
															public boolean onSurfaceTextureDestroyed(
																	SurfaceTexture surface) {

																if (player != null) {
																	player.blockingClearSurface();
																}
																return false;
															}

															@Override
															public void onSurfaceTextureUpdated(
																	SurfaceTexture surface) {
															}
														});

												// The menu closes only after the new playback has
												// been set up.
												FeedContextMenuManager
														.getInstance()
														.hideContextMenu();
											}

											@Override
											public void onReportClick(
													final int feedItem) {
												AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)
												.setTitle("Report Stream")
												.setView(R.layout.reportvideodialog)
												.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
													public void onClick (final DialogInterface dialog, int which){
														final PopularFeedViewModel item = feedAdapter.getItemByPosition(position);

														Map<String, String> attrbs = new HashMap<>();
														attrbs.put("analytics_event_attributes_stream_id", item.ObjectId);
														attrbs.put("analytics_event_attributes_stream_isblurred", String.valueOf(item.isBlurred));
														attrbs.put("analytics_event_attributes_stream_isprivate", String.valueOf(item.isPrivate));
														attrbs.put("analytics_event_attributes_stream_report_source", MainActivity.class.getSimpleName());
														attrbs.put("analytics_event_attributes_stream_report_reason", "INAPPROPRIATE_CONTENT");

														Localytics.tagEvent("analytics_event_stream_reported", attrbs);
														Localytics.incrementProfileAttribute("analytics_profile_attributes_reports", 1, Localytics.ProfileScope.APPLICATION);

														Map<String, String> dimensions = new HashMap<String, String>();
														dimensions.put("code", "INAPPROPRIATE_CONTENT");
														dimensions.put("message", "Inappropriate content reported");
														dimensions.put("reporter", ParseUser.getCurrentUser().getObjectId());
														dimensions.put("reportedOn", feedAdapter.getItemObjectId(feedItem));
														// The report time is the device's local time as
														// Date.toString text.
														dimensions.put("date", new Date().toString());

														// The toast tells whether the analytics event was
														// saved, and the menu closes either way.
														ParseAnalytics.trackEventInBackground("inappropriatecontent", dimensions, new SaveCallback() {
															@Override
															public void done(ParseException e) {
																if (e == null) {
																	Toast.makeText(MainActivity.this,
																			"Reported. We will review this soon",
																			Toast.LENGTH_LONG)
																			.show();
																} else {
																	Toast.makeText(
																			MainActivity.this,
																			"Reporting failed. You can mail us at help@support.example",
																			Toast.LENGTH_LONG)
																			.show();
																}

																FeedContextMenuManager
																		.getInstance()
																		.hideContextMenu();

															}
														});

														Stream stream = Stream.createWithoutData(Stream.class, item.ObjectId);
														// Fetches the stream, then its public information,
														// before incrementing. The dialog is dismissed only
														// when this chain ends, with or without success.
														stream.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
															@Override
															public void done(ParseObject parseObject, ParseException e) {
																if (e == null) {
																	parseObject.getParseObject("streamPublicInformation").fetchIfNeededInBackground(new GetCallback<StreamPublicInformation>() {
																		@Override
																		public void done(StreamPublicInformation publicInformation, ParseException e) {
																			if (e == null) {
																				publicInformation.incrementFlagCount();
																				publicInformation.saveInBackground();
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
												.setNegativeButton("No",new DialogInterface.OnClickListener() {
													// No just closes the dialog.
													public void onClick (DialogInterface dialog, int which){
														dialog.dismiss();
													}
												});
												builder.show();

											}

											@Override
											public void onSharePhotoClick(
													int feedItem) {
												FeedContextMenuManager
														.getInstance()
														.hideContextMenu();
											}

											@Override
											public void onCopyShareUrlClick(
													int feedItem) {
												FeedContextMenuManager
														.getInstance()
														.hideContextMenu();
											}

											@Override
											public void onCancelClick(int feedItem) {
												FeedContextMenuManager
														.getInstance()
														.hideContextMenu();
											}
										}, false);

					}

					@Override
					public void onProfileClick(View v, int pos, ParseUser user) {
					PopularFeedViewModel item = feedAdapter
								.getItemByPosition(pos);
					if (!item.isBlurred) {
						int[] startingLocation = new int[2];
						v.getLocationOnScreen(startingLocation);
						startingLocation[0] += v.getWidth() / 2;
						startUserActivity(startingLocation, user.getObjectId(),
								user.getObjectId().equals(ParseUser.getCurrentUser().getObjectId()));
						overridePendingTransition(0, 0);
					}
					}
				});



		// First page: the skip is 0 and count items are requested.
		fillFeed(1,count);



	}

    /**
     * Fetches up to 10 streams newer than the first item in the list, with the same visibility and
     * filter rules as fillFeed, and inserts them at the front. If a full batch comes back, the
     * list is cleared first and paging starts again, because older streams may lie between the
     * batch and the items already shown. It also re-colours the tab buttons for the current
     * filter.
     */
    private void getNewItems(final int count) {
        if (feedAdapter != null) {

            // The first item is the newest shown, and its creation time is the lower bound. With
            // an empty list or no time, a fixed default date is used instead.
            final PopularFeedViewModel item = feedAdapter.getFirstItem();
            Calendar cal = Calendar.getInstance();
            cal.set(2015, 3, 1);
            Date dateDefault = cal.getTime();
            final Date date = item != null && item.CreatedAt != null ? item.CreatedAt : dateDefault;

            // The feed queries keep only streams whose public information has flagCount at most 5.
            // whereMatchesQuery below applies this to the streamPublicInformation pointer.
            ParseQuery innerQuery = new ParseQuery("StreamPublicInformation");
            innerQuery.whereLessThanOrEqualTo("flagCount", 5);


            // The three subqueries cover private streams shared with the current user, public
            // streams and private streams cast by the current user. ParseQuery.or matches any of
            // them, and the constraints added to query7 afterwards apply to all three.
            ParseQuery<Stream> query11 = ParseQuery.getQuery(Stream.class);
            query11.whereEqualTo("isPrivate", true);
            query11.whereEqualTo("sharedUsers", ParseUser.getCurrentUser());

            ParseQuery<Stream> query21 = ParseQuery.getQuery(Stream.class);
            query21.whereEqualTo("isPrivate", false);


            ParseQuery<Stream> query31 = ParseQuery.getQuery(Stream.class);
            query31.whereEqualTo("isPrivate", true);
            query31.whereEqualTo("caster", ParseUser.getCurrentUser());

            List<ParseQuery<Stream>> queries = new ArrayList<ParseQuery<Stream>>();
            queries.add(query21);
            queries.add(query11);
            queries.add(query31);

            ParseQuery<Stream> query7 = ParseQuery.or(queries);
            query7.whereEqualTo("streamState", "RECORDED");
            query7.whereEqualTo("isVideoShortened", true);
            query7.whereEqualTo("isDeleted", false);

            if (filterType == 0) {
                // The featured tab adds isFeatured on top of the visibility rules.
                query7.whereEqualTo("isFeatured", true);
                tvAllPublicButton.setTextColor(ContextCompat.getColor(this, R.color.md_grey_500));
                ivAllPublicButton.setColorFilter(ContextCompat.getColor(this, R.color.md_grey_500));
                tvLiveButton.setTextColor(ContextCompat.getColor(this, R.color.md_grey_500));
                ivLiveButton.setColorFilter(ContextCompat.getColor(this, R.color.md_grey_500));
                tvFeaturedButton.setTextColor(ContextCompat.getColor(this, R.color.dormero_splashScreen));
                ivFeaturedButton.setColorFilter(ContextCompat.getColor(this, R.color.dormero_splashScreen));
            } else if (filterType == 1) {
                tvAllPublicButton.setTextColor(ContextCompat.getColor(this, R.color.dormero_splashScreen));
                ivAllPublicButton.setColorFilter(ContextCompat.getColor(this, R.color.dormero_splashScreen));
                tvLiveButton.setTextColor(ContextCompat.getColor(this, R.color.md_grey_500));
                ivLiveButton.setColorFilter(ContextCompat.getColor(this, R.color.md_grey_500));
                tvFeaturedButton.setTextColor(ContextCompat.getColor(this, R.color.md_grey_500));
                ivFeaturedButton.setColorFilter(ContextCompat.getColor(this, R.color.md_grey_500));
            }

            query7.whereMatchesQuery("streamPublicInformation", innerQuery);
            // Strictly newer than the first item, so that item is not fetched again.
            query7.whereGreaterThan("createdAt", date);
            query7.orderByDescending("createdAt");
            query7.include("caster");
            query7.include("streamPublicInformation");
            // At most 10 results, newest first.
            query7.setSkip(0).setLimit(10);

            query7.findInBackground(new FindCallback<Stream>() {
                @Override
                public void done(List<Stream> results, ParseException e) {
                    if (e == null) {
                        // Turns newest-first into oldest-first for the front inserts. Example:
                        // results C, B, A become A, B, C; inserting A, then B, then C at index 0
                        // leaves C, B, A in front of the old items.
                        Collections.reverse(results);
                        // A full batch means more new streams may exist than were fetched, which
                        // would leave a gap before the old items. The list is cleared and paging
                        // restarted, with the previous total set to 0 plus the batch size, e.g.
                        // 10, and loading false, so scrolling near the end asks for page 2.
                        if (results.size() == count) {
                            feedAdapter.clear();
                            endlessRecyclerOnScrollListener.resetCurrentPage();
                            endlessRecyclerOnScrollListener.reset(feedAdapter.getItemCount() + results.size(), false);
                        }
                        for (Stream stream : results) {

                            PopularFeedViewModel pvm = new PopularFeedViewModel();
                            pvm.Description = stream.getDescription();
                            pvm.Caster = stream.getCaster();
                            pvm.City = stream.getCity();
                            // Counts come from the included public information object.
                            pvm.CommentCount = ((StreamPublicInformation) stream.getParseObject("streamPublicInformation")).getCommentCount();
                            pvm.Country = stream.getCountry();
                            pvm.CreatedAt = stream.getCreatedAt();
                            pvm.Duration = stream.getDuration();
                            pvm.IsLive = stream.getStreamState().equals("STREAMING") || stream.getStreamState().equals("DELAYEDSTREAMING");
                            pvm.LikeCount = ((StreamPublicInformation) stream.getParseObject("streamPublicInformation")).getLikeCount();
                            pvm.Location = stream.getLocation();
                            pvm.ShowLocation = stream.getShowLocation();
                            pvm.ObjectId = stream.getObjectId();
                            pvm.StreamUrl = stream.getStreamUrl();
                            pvm.Title = stream.getTitle();
                            pvm.ThumbnailUrl = stream.getThumbnailUrl();

                            // Missing URLs become empty strings, so the contains checks below
                            // cannot fail on null.
                            pvm.VODUrl = stream.getUploadUrl();
                            pvm.VODUrl = pvm.VODUrl != null && !pvm.VODUrl.isEmpty() ? pvm.VODUrl : "";

                            pvm.OriginalUrl = stream.getOriginalUrl();
                            pvm.OriginalUrl = pvm.OriginalUrl != null && !pvm.OriginalUrl.isEmpty() ? pvm.OriginalUrl : "";

                            // A /mp4/ path gets the CDN host in place of the streaming host and
                            // .mp4 appended; a /flv/ path is first changed to /mp4/. Example: a
                            // path ending /flv/abc becomes /mp4/abc.mp4 on the CDN host.
                            if (pvm.VODUrl.contains("/mp4/")) {
                                pvm.VODUrl = pvm.VODUrl.replace("http://streaming.media.example/", "http://cdn.media.example/") + ".mp4";
                            } else if (pvm.VODUrl.contains("/flv/")) {
                                pvm.VODUrl = pvm.VODUrl.replace("/flv/", "/mp4/").replace("http://streaming.media.example/", "http://cdn.media.example/") + ".mp4";
                            }

                            if (pvm.OriginalUrl.contains("/mp4/")) {
                                pvm.OriginalUrl = pvm.OriginalUrl.replace("http://streaming.media.example/", "http://cdn.media.example/") + ".mp4";
                            } else if (pvm.OriginalUrl.contains("/flv/")) {
                                pvm.OriginalUrl = pvm.OriginalUrl.replace("/flv/", "/mp4/").replace("http://streaming.media.example/", "http://cdn.media.example/") + ".mp4";
                            }

                            pvm.SocialUrl = stream.getSocialUrl();
                            pvm.S3Key = stream.getS3FileKey();
                            pvm.isVideoShortened = stream.getIsVideoShortened();
                            pvm.isPrivate = stream.getIsPrivate();
                            pvm.isBlurred = stream.getIsBlurred();
                            // The like state is filled in later by setupDupDetails, when the item
                            // is tapped.
                            pvm.LikedByViewer = false;
                            feedAdapter.insert(pvm, 0);
                        }
                        feedAdapter.updateItems(true);
                        // Shows the newly inserted items at the start of the list.
                        linearLayoutManager.scrollToPosition(0);
                        if (snackbar != null) {
                            snackbar.dismiss();
                        }
                    } else {
                        // Errors go to the shared handler, and the refresh snackbar is dismissed
                        // either way.
                        Util.HandleParseException(e, MainActivity.this);
                        if (snackbar != null) {
                            snackbar.dismiss();
                        }
                    }
                }
            });
        }
    }

    /**
     * Counts streams newer than the first item shown, with the same filters as getNewItems, and
     * shows a snackbar if there are any; the list itself is not changed. It returns without a
     * query when the list has items but the first has no creation time.
     */
    private void checkNewItems(final int count) {
        if (feedAdapter != null) {
            final PopularFeedViewModel item = feedAdapter.getFirstItem();

            try {
                if (item == null || item.CreatedAt == null) {
                    if (feedAdapter.getItemCount() > 0) {
                        return;
                    }
                }
            } catch (Exception e) {
                return;
            }

            // The same default lower bound as getNewItems, for an empty list.
            Calendar cal = Calendar.getInstance();
            cal.set(2015, 3, 1);
            Date dateDefault = cal.getTime();
            Date date = item != null && item.CreatedAt != null ? item.CreatedAt : dateDefault;

            ParseQuery innerQuery = new ParseQuery("StreamPublicInformation");
            innerQuery.whereLessThanOrEqualTo("flagCount", 5);


            ParseQuery<Stream> query11 = ParseQuery.getQuery(Stream.class);
            query11.whereEqualTo("isPrivate", true);
            query11.whereEqualTo("sharedUsers", ParseUser.getCurrentUser());

            ParseQuery<Stream> query21 = ParseQuery.getQuery(Stream.class);
            query21.whereEqualTo("isPrivate", false);


            List<ParseQuery<Stream>> queries = new ArrayList<ParseQuery<Stream>>();

            ParseQuery<Stream> query31 = ParseQuery.getQuery(Stream.class);
            query31.whereEqualTo("isPrivate", true);
            query31.whereEqualTo("caster", ParseUser.getCurrentUser());

            queries.add(query21);
            queries.add(query11);
            queries.add(query31);

            ParseQuery<Stream> query7 = ParseQuery.or(queries);
            query7.whereEqualTo("streamState", "RECORDED");
            query7.whereEqualTo("isVideoShortened", true);
            query7.whereEqualTo("isDeleted", false);

            if (filterType == 0) {
                query7.whereEqualTo("isFeatured", true);
                tvAllPublicButton.setTextColor(ContextCompat.getColor(this, R.color.md_grey_500));
                ivAllPublicButton.setColorFilter(ContextCompat.getColor(this, R.color.md_grey_500));
                tvLiveButton.setTextColor(ContextCompat.getColor(this, R.color.md_grey_500));
                ivLiveButton.setColorFilter(ContextCompat.getColor(this, R.color.md_grey_500));
                tvFeaturedButton.setTextColor(ContextCompat.getColor(this, R.color.dormero_splashScreen));
                ivFeaturedButton.setColorFilter(ContextCompat.getColor(this, R.color.dormero_splashScreen));
            } else if (filterType == 1) {
                tvAllPublicButton.setTextColor(ContextCompat.getColor(this, R.color.dormero_splashScreen));
                ivAllPublicButton.setColorFilter(ContextCompat.getColor(this, R.color.dormero_splashScreen));
                tvLiveButton.setTextColor(ContextCompat.getColor(this, R.color.md_grey_500));
                ivLiveButton.setColorFilter(ContextCompat.getColor(this, R.color.md_grey_500));
                tvFeaturedButton.setTextColor(ContextCompat.getColor(this, R.color.md_grey_500));
                ivFeaturedButton.setColorFilter(ContextCompat.getColor(this, R.color.md_grey_500));
            }

            query7.whereMatchesQuery("streamPublicInformation", innerQuery);
            query7.whereGreaterThan("createdAt", date);
            query7.setSkip(0).setLimit(10);

            // Only a count is asked for, so no result rows are downloaded.
            query7.countInBackground(new CountCallback() {
                @Override
                public void done(int i, ParseException e) {
                    // Any count above 0 shows the new-items snackbar.
                    if (i > 0) {
                        Snackbar.make(popularfeed_container, MainActivity.this.getResources().getString(R.string.popular_feed_new_items), Snackbar.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Loads one page of the feed and appends it. Page p with count n skips (p - 1) * n
     * newest-first streams, e.g. page 3 of 10 skips 20 and takes the next 10. It applies the same
     * visibility, state and flag filters as getNewItems and sets the container to content, empty
     * or error, with a retry that reloads the same page. A signed-out user gets the network error
     * view at once, and the retry there asks for login.
     */
    private void fillFeed(final int currentPage, final int count) {

        ParseQuery innerQuery = new ParseQuery<>("StreamPublicInformation");

        innerQuery.whereLessThanOrEqualTo("flagCount", 5);

        // No query runs without a user. The retry button reloads the same page once someone has
        // signed in.
        if (ParseUser.getCurrentUser() == null) {
            popularfeed_container.setState(MultiStateView.ContentState.ERROR_NETWORK);
            Button taptotretry = (Button) findViewById(R.id.tap_to_retry);
            if (taptotretry != null) {
                taptotretry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ParseUser.getCurrentUser() != null) {
                            popularfeed_container.setState(MultiStateView.ContentState.LOADING);
                            fillFeed(currentPage, count);
                        } else {
                            Util.LaunchLoginDialogWithClose(MainActivity.this);
                        }
                    }
                });
            }
        } else {
            ParseQuery<Stream> query = ParseQuery.getQuery(Stream.class);
            query.whereEqualTo("isPrivate", true);
            query.whereEqualTo("sharedUsers", ParseUser.getCurrentUser());

            ParseQuery<Stream> query0 = ParseQuery.getQuery(Stream.class);
            query0.whereEqualTo("isPrivate", false);

            List<ParseQuery<Stream>> queries = new ArrayList<>();
            ParseQuery<Stream> query1 = ParseQuery.getQuery(Stream.class);
            query1.whereEqualTo("isPrivate", true);
            query1.whereEqualTo("caster", ParseUser.getCurrentUser());

            // The or-query matches public streams, private streams shared with the user, and
            // private streams the user cast.
            queries.add(query0);
            queries.add(query);
            queries.add(query1);

            ParseQuery<Stream> mainQuery = ParseQuery.or(queries);
            mainQuery.whereEqualTo("streamState", "RECORDED");
            mainQuery.whereEqualTo("isVideoShortened", true);
            mainQuery.whereEqualTo("isDeleted", false);
            // Featured adds isFeatured; all-public keeps only the shared filters. The tab colours
            // are refreshed on each load.
            if (filterType == 0) {
                mainQuery.whereEqualTo("isFeatured", true);

                tvAllPublicButton.setTextColor(ContextCompat.getColor(this, R.color.md_grey_500));
                ivAllPublicButton.setColorFilter(ContextCompat.getColor(this, R.color.md_grey_500));
                tvLiveButton.setTextColor(ContextCompat.getColor(this, R.color.md_grey_500));
                ivLiveButton.setColorFilter(ContextCompat.getColor(this, R.color.md_grey_500));
                tvFeaturedButton.setTextColor(ContextCompat.getColor(this, R.color.dormero_splashScreen));
                ivFeaturedButton.setColorFilter(ContextCompat.getColor(this, R.color.dormero_splashScreen));
            } else if (filterType == 1) {
                tvAllPublicButton.setTextColor(ContextCompat.getColor(this, R.color.dormero_splashScreen));
                ivAllPublicButton.setColorFilter(ContextCompat.getColor(this, R.color.dormero_splashScreen));
                tvLiveButton.setTextColor(ContextCompat.getColor(this, R.color.md_grey_500));
                ivLiveButton.setColorFilter(ContextCompat.getColor(this, R.color.md_grey_500));
                tvFeaturedButton.setTextColor(ContextCompat.getColor(this, R.color.md_grey_500));
                ivFeaturedButton.setColorFilter(ContextCompat.getColor(this, R.color.md_grey_500));
            }
            mainQuery.whereMatchesQuery("streamPublicInformation", innerQuery);
            // Pages and getNewItems both sort by createdAt descending, so new items and pages meet
            // at the first item's time.
            mainQuery.orderByDescending("createdAt");
            mainQuery.include("caster");
            mainQuery.include("streamPublicInformation");
            mainQuery.setSkip((currentPage - 1) * count).setLimit(count);
            mainQuery.findInBackground(new FindCallback<Stream>() {
                @Override
                public void done(List<Stream> scoreList, ParseException e) {
                    if (e == null) {
                        for (Stream stream : scoreList) {
                            PopularFeedViewModel pvm = new PopularFeedViewModel();
                            pvm.Description = stream.getDescription();
                            pvm.Caster = stream.getCaster();
                            pvm.City = stream.getCity();
                            pvm.CommentCount = ((StreamPublicInformation) stream.getParseObject
                                    ("streamPublicInformation")).getCommentCount();
                            pvm.Country = stream.getCountry();
                            pvm.CreatedAt = stream.getCreatedAt();
                            pvm.Duration = stream.getDuration();
                            pvm.IsLive = stream.getStreamState().equals("STREAMING")
                                    || stream.getStreamState().equals("DELAYEDSTREAMING");
                            pvm.LikeCount = ((StreamPublicInformation) stream.getParseObject
                                    ("streamPublicInformation")).getLikeCount();
                            pvm.Location = stream.getLocation();
                            pvm.ShowLocation = stream.getShowLocation();
                            pvm.ObjectId = stream.getObjectId();
                            pvm.StreamUrl = stream.getStreamUrl();
                            pvm.VODUrl = stream.getUploadUrl();
                            pvm.VODUrl = pvm.VODUrl != null && !pvm.VODUrl.isEmpty() ? pvm.VODUrl : "";
                            pvm.OriginalUrl = stream.getOriginalUrl();
                            pvm.OriginalUrl = pvm.OriginalUrl != null && !pvm.OriginalUrl.isEmpty() ? pvm
                                    .OriginalUrl : "";

                            if (pvm.VODUrl.contains("/mp4/")) {
                                pvm.VODUrl = pvm.VODUrl.replace("http://streaming.example/",
                                        "http://cdn.example/") + ".mp4";
                            } else if ((pvm.VODUrl.contains("/flv/"))) {
                                pvm.VODUrl = pvm.VODUrl.replace("/flv/", "/mp4/")
                                        .replace("http://streaming.example/",
                                                "http://cdn.example/") + ".mp4";
                            }

                            if (pvm.OriginalUrl.contains("/mp4/")) {
                                pvm.OriginalUrl = pvm.OriginalUrl.replace("http://streaming.example/",
                                        "http://cdn.example/") + ".mp4";
                            } else if ((pvm.OriginalUrl.contains("/flv/"))) {
                                pvm.OriginalUrl = pvm.OriginalUrl.replace("/flv/", "/mp4/")
                                        .replace("http://streaming.example/",
                                                "http://cdn.example/") + ".mp4";
                            }

                            pvm.SocialUrl = stream.getSocialUrl();
                            pvm.S3Key = stream.getS3FileKey();
                            pvm.Title = stream.getTitle();
                            pvm.ThumbnailUrl = stream.getThumbnailUrl();
                            pvm.isVideoShortened = stream.getIsVideoShortened();
                            pvm.isPrivate = stream.getIsPrivate();
                            pvm.isBlurred = stream.getIsBlurred();
                            pvm.LikedByViewer = false;
                            // Appends to the end of the list, after the earlier pages.
                            feedAdapter.AddItem(pvm);
                        }
                        feedAdapter.updateItems(true);
                        // The empty view appears only when the whole list is empty, not when a
                        // later page returns nothing.
                        if (feedAdapter.getItemCount() > 0) {
                            popularfeed_container.setState(MultiStateView.ContentState.CONTENT);
                        } else {
                            popularfeed_container.setState(MultiStateView.ContentState.EMPTY_VIEW);
                            TextView taptotretry = (TextView) findViewById(R.id.clicktorefresh);
                            if (taptotretry != null) {
                                taptotretry.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (ParseUser.getCurrentUser() != null) {
                                            popularfeed_container.setState(MultiStateView.ContentState.LOADING);
                                            fillFeed(currentPage, count);
                                        } else {
                                            Util.LaunchLoginDialogWithClose(MainActivity.this);
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        if (popularfeed_container != null) {
                            // Connection failures and timeouts show the network error view. Other
                            // errors show the general one and go to the shared handler.
                            if (e.getCode() == ParseException.CONNECTION_FAILED || e
                                    .getCode() == ParseException.TIMEOUT) {
                                popularfeed_container.setState(MultiStateView.ContentState
                                        .ERROR_NETWORK);
                            } else {
                                popularfeed_container.setState(MultiStateView.ContentState.ERROR_GENERAL);
                                Util.HandleParseException(e, MainActivity.this);
                            }
                            Button taptotretry = (Button) findViewById(R.id.tap_to_retry);
                            if (taptotretry != null) {
                                taptotretry.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (ParseUser.getCurrentUser() != null) {
                                            popularfeed_container.setState(MultiStateView.ContentState.LOADING);
                                            fillFeed(currentPage, count);
                                        } else {
                                            Util.LaunchLoginDialogWithClose(MainActivity.this);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }
        // Runs whether or not a query started, and replaces the default cookie handler only when a
        // different one is installed, so repeated loads keep the same store.
        CookieHandler currentHandler = CookieHandler.getDefault();
        if (currentHandler != defaultCookieManager) {
            CookieHandler.setDefault(defaultCookieManager);
        }
    }

    /**
     * After 500 ms, scrolls to the start and asks the adapter to show its loading cell. The
     * Handler is bound to the calling thread's looper.
     */
    private void showFeedLoadingItemDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                linearLayoutManager.scrollToPosition(0);
                feedAdapter.showLoadingView();
            }
        }, 500);
    }

    /**
     * Chooses the item to snap to when the list stops. The offset in items is split into a whole
     * part and a fraction, and a fraction above 0.3 moves one item further. Example: allPixels
     * 1250 with 500 px items gives 2.5, fraction 0.5, so position 3; allPixels 1100 gives 2.2, so
     * position 2.
     */
    private void calculatePositionAndScroll(RecyclerView recyclerView) {
        double fpositions = (double) allPixels / (double) itemWidth;
        double nearestPos = Math.floor(fpositions);
        double dist = fpositions - nearestPos;

        double position;
        if (dist > 0.3f) {
            position = Math.ceil(nearestPos) + 1f;
        } else {
            position = Math.floor(nearestPos);
        }
        scrollListToPosition(recyclerView, (int) position);
    }

    /**
     * Scrolls by the difference between the target offset, itemWidth * position - padding, and the
     * current offset. Example: 500 px items, padding 290 and position 3 give a target of 1210; at
     * allPixels 1250 it scrolls by -40. A zero difference, or a repeat of the last target and
     * distance, sends no scroll, so a snap that ends short does not keep asking for the same move.
     */
    private void scrollListToPosition(RecyclerView recyclerView, int position) {
        float targetScrollPos = (itemWidth * position) - padding;
        float missingPx = targetScrollPos - allPixels;
        if (missingPx != 0 && (lastmissingPx != missingPx || lasttargetScrollPos !=
                targetScrollPos)) {
            lastmissingPx = missingPx;
            lasttargetScrollPos = targetScrollPos;
            recyclerView.smoothScrollBy((int) missingPx, 0);
        }
    }

    /**
     * Called only from preparePlayer when it creates a player, so it reads the contentUri set by
     * the latest tap. The DASH branch passes contentId and provider to the DRM callback.
     */
    private DemoPlayer.RendererBuilder getRendererBuilder() {
        String userAgent = com.google.android.exoplayer.util.Util.getUserAgent(context, "ExoPlayerDemo");
        // 0: DASH, 1: SmoothStreaming, 2: HLS, 3: other extractable formats
        switch (contentType) {
            case 1:
                return new SmoothStreamingRendererBuilder(this, userAgent, contentUri.toString(),
                        new SmoothStreamingTestMediaDrmCallback());
            case 0:
                return new DashRendererBuilder(this, userAgent, contentUri.toString(),
                        new WidevineTestMediaDrmCallback(contentId, provider));
            case 2:
                return new HlsRendererBuilder(this, userAgent, contentUri.toString());
            case 3:
                return new ExtractorRendererBuilder(this, userAgent, contentUri);
            default:
                throw new IllegalStateException("Unsupported type: " + contentType);
        }
    }

    /**
     * Creates the player on first use, prepares it if needed, attaches the given surface and
     * starts playback. A new player starts at playerPosition and gets this activity and a fresh
     * EventLogger as listeners. The media controller is bound to it, so mediaController must be
     * set before the first call. Later calls with an existing player only prepare again after an
     * error and attach the new surface.
     */
    private void preparePlayer(Surface surface) {
        if (player == null) {
            player = new DemoPlayer(getRendererBuilder());
            player.addListener(this);
            // Sought before prepare, so the first frame comes from playerPosition, 0 after any
            // release.
            player.seekTo(playerPosition);
            playerNeedsPrepare = true;
            mediaController.setMediaPlayer(player.getPlayerControl());
            mediaController.setEnabled(true);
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
        player.setPlayWhenReady(true);
    }

    /**
     * Stops and drops the player, its logger and its controller, and clears the current item. The
     * flags are reset even when no player exists. Call trackPlay first, because it needs localItem
     * and player.
     */
    public void releasePlayer() {
        isInLoop = false;
        isFullVideo = false;
        if (player != null) {
            // The surface is cleared before release, so the player no longer writes to it.
            player.blockingClearSurface();
            playerPosition = 0;
            player.release();
            player = null;
            // eventLogger is created together with the player, so it is set whenever this branch
            // runs.
            eventLogger.endSession();
            eventLogger = null;
            if (mediaController != null) {
                hideControls();
                mediaController.setEnabled(false);
                mediaController = null;
            }
        }
        // isPlaying is cleared on the model too, because the same object stays in the adapter and
        // can be tapped again.
        if (localItem != null) {
            localItem.isPlaying = false;
            localItem = null;
        }
    }

    /**
     * Hides the spinner and leaves loop mode, then removes the video UI: at once when inline, or
     * after descaleView's animation when full screen, so the frame is not removed in the middle of
     * an animation.
     */
    private void cleanupPlayerUI() {
        progress.setVisibility(View.GONE);
        isInLoop = false;
        if (isScaled) {
            descaleView(videoframe, new OnDescaleAnimationOver() {
                @Override
                public void DescaleAnimationOver() {
                    cleanupInternal();
                }
            });
        } else {
            cleanupInternal();
        }
    }

    /**
     * Fades the toolbar backdrop out over 400 ms, hides the full-screen frame and stops its touch
     * handling, removes the TextureView from videoframe, and clears the saved thumbnail geometry
     * and cell references. The player is not released here; only its surface is cleared.
     */
    private void cleanupInternal() {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mainactivitytoolbardummy, "alpha", 0.9f,
                0.0f);
        alpha.setDuration(400);
        alpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        AnimatorSet anim = new AnimatorSet();
        anim.play(alpha);
        anim.start();
        videoframe2.setVisibility(View.GONE);
        videoframe2.setClickable(false);
        videoframe2.setOnTouchListener(null);
        videoframe.removeView(texture_view);
        videoframe.setBackgroundColor(getResources().getColor(R.color.transparent));
        if (texture_view != null) {
            // Removing the listener keeps a late surface callback from calling preparePlayer for a
            // texture that is already gone.
            texture_view.setSurfaceTextureListener(null);
            texture_view = null;
        }
        itemStartHeight = 0f;
        itemStartY = 0f;
        itemStartWidth = 0f;
        itemStartX = 0f;
        if (player != null) {
            player.blockingClearSurface();
        }

        if (card_view != null) {
            card_view = null;
        }
        if (ivFeedCenter != null) {
            ivFeedCenter = null;
        }
    }

    /**
     * Drives the spinner, looping, analytics and view counting from the player's state.
     */
    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case ExoPlayer.STATE_PREPARING:
                if (progress != null) {
                    progress.setVisibility(View.VISIBLE);
                }
                break;
            case ExoPlayer.STATE_BUFFERING:
                // Buffering after a loop's seek back to 0 does not show the spinner again.
                if (progress != null && !isInLoop) {
                    progress.setVisibility(View.VISIBLE);
                }
                break;
            case ExoPlayer.STATE_ENDED:
                if (!isFinishing()) {
                    // Looping: the end seeks back to 0, loop mode is set, and a completed play is
                    // reported. Each loop reports another completed play.
                    player.seekTo(0);
                    isInLoop = true;
                    trackPlay(true);
                }
                break;
            case ExoPlayer.STATE_IDLE:
                break;
            // Marks the item as playing, which lets trackPlay report it, and hides the spinner. It
            // then fetches the stream and its public information and increments the view count.
            // Each entry into READY, including after a loop's seek or after buffering, does this
            // again.
            case ExoPlayer.STATE_READY:
                if (localItem != null) {
                    localItem.isPlaying = true;
                }
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
                Stream stream = Stream.createWithoutData(Stream.class, contentId);
                stream.fetchIfNeededInBackground(new GetCallback<Stream>() {
                    @Override
                    public void done(Stream parseObject, ParseException e) {
                        if (e == null) {
                            parseObject.getParseObject("streamPublicInformation")
                                    .fetchIfNeededInBackground(new GetCallback<StreamPublicInformation>() {
                                        @Override
                                        public void done(StreamPublicInformation parseObject, ParseException e) {
                                            if (e == null) {
                                                parseObject.incrementViewCount();
                                                parseObject.saveInBackground();
                                            }
                                        }
                                    });

                        } else {
                            // During a loop, a failed fetch shows no toast.
                            if (!isInLoop) {
                                Toast.makeText(context, "Could not fetch Stream info",
                                        Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * DRM failures get a specific toast and are logged. For every error the player is marked for a
     * new prepare, the controls are shown so the user can act, the spinner is hidden and loop mode
     * ends.
     */
    @Override
    public void onError(Exception e) {
        if (e instanceof UnsupportedDrmException) {
            // Special case DRM failures.
            UnsupportedDrmException unsupportedDrmException = (UnsupportedDrmException) e;
            // Below API 18 the DRM message is not-supported; on newer levels an unsupported scheme
            // gets its own message and every other reason the unknown one.
            int errorMessageId = (com.google.android.exoplayer.util.Util.SDK_INT < 18) ? R.string.drm_error_not_supported
                    : (unsupportedDrmException.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME)
                    ? R.string.drm_error_unsupported_scheme : R.string.drm_error_unknown;
            Toast.makeText(context, errorMessageId, Toast.LENGTH_LONG).show();
            Crashlytics.logException(e);
        }
        // The next preparePlayer call, when a surface becomes available again, prepares the player
        // from the start.
        playerNeedsPrepare = true;
        showControls();
        progress.setVisibility(View.GONE);
        isInLoop = false;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthAspectRatio) {
        // The frame width is kept and the height derived from the video's aspect. Example: 1280 x
        // 720 gives aspect about 1.778, so a 600 px wide frame gets a 337 px tall texture,
        // centred. A 720 x 1280 video gives exactly .5625, a 1066 px tall texture and the default
        // gravity.
        float aspect = (float) width / (float) height;
        if (texture_view != null) {
            FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(videoframe.getWidth(), (int) ((float) videoframe.getWidth() / aspect));
            // Portrait videos keep the default gravity, everything else is centered
            if (aspect != .5625f && aspect != .56666666f) {
                lp2.gravity = Gravity.CENTER;
            }
            texture_view.setLayoutParams(lp2);
        }
    }

    /**
     * In full screen, a tap also toggles the details overlay. The media controller is then toggled
     * as well.
     */
    private void toggleControlsVisibility() {
        if (isScaled) {
            if (fullscreencontentholder.isShown()) {
                fullscreencontentholder.setVisibility(View.GONE);
            } else {
                fullscreencontentholder.setVisibility(View.VISIBLE);
            }
        }

        if (mediaController != null && mediaController.isShowing()) {
            hideControls();
        } else {
            showControls();
        }
    }

    public void showControls() {
        if (mediaController != null) {
            // A timeout of 0 keeps the controller up until hide is called.
            mediaController.show(0);
        } else {
            Crashlytics.log(Log.DEBUG, "MainActivity", "mediaController is null");
        }
    }

    public void hideControls() {
        if (mediaController != null) {
            mediaController.hide();
        } else {
            Crashlytics.log(Log.DEBUG, "MainActivity", "mediaController is null");
        }
    }

    /**
     * Plays the big heart over the video for this stream: scale up from 0.1 to 1 in 300 ms, then
     * down to 0 in 300 ms. It uses the AnimatorSet stored in likeAnimations, so it does nothing
     * unless dummyUpdateLikesCounter's animated path stored one first, and it removes the entry
     * and hides the heart when done.
     */
    private void animatePhotoLike(final String objectId) {
        if (likeAnimations.containsKey(objectId)) {

            ivLike.setVisibility(View.VISIBLE);
            ivLike.setScaleY(0.1f);
            ivLike.setScaleX(0.1f);

            AnimatorSet animatorSet = likeAnimations.get(objectId);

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

            animatorSet.playTogether(imgScaleUpYAnim, imgScaleUpXAnim);
            // The shrink animators are set to run after the grow animators, which together make a
            // 600 ms animation.
            animatorSet.play(imgScaleDownYAnim).with(imgScaleDownXAnim).after(imgScaleUpYAnim);

            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    resetLikeAnimationState(objectId);
                }
            });

            animatorSet.start();
        }
    }

    /**
     * Called when a like animation ends. It allows the next like animation for this stream and
     * hides the overlay.
     */
    private void resetLikeAnimationState(String objectId) {
        likeAnimations.remove(objectId);
        ivLike.setVisibility(View.GONE);
    }

    /**
     * Shows the item's comment count in both the inline and full-screen counters.
     */
    private void updateCommentsCounter(final PopularFeedViewModel item) {
        final int currentCommentsCount = item.CommentCount;
        tsCommentsCounter.setText(currentCommentsCount + "");
        tsCommentsCounter2.setText(currentCommentsCount + "");
    }

    /**
     * Updates both like counters and hearts. With firstInit the stored count is shown and the
     * heart follows LikedByViewer. Without it, it handles a like tap: the count shown becomes
     * LikeCount + 1 for anyone but the caster, optionally with a bounce and the big heart.
     * LikeCount itself is not changed, so repeated taps keep showing the same value.
     */
    private void dummyUpdateLikesCounter(boolean animated, final PopularFeedViewModel item, boolean firstInit) {
        final long currentLikesCount = item.LikeCount;
        if (firstInit) {
            tsLikesCounter.setText(currentLikesCount + "");
            tsLikesCounter2.setText(currentLikesCount + "");
            if (item.LikedByViewer) {
                if (animated) {
                    AnimatorSet animatorSet = new AnimatorSet();
                    // Stored so setupDupDetails can cancel it and animatePhotoLike knows an
                    // animation is running.
                    likeAnimations.put(item.ObjectId, animatorSet);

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

                    ObjectAnimator bounceAnimX2 = ObjectAnimator.ofFloat(btnLike2, "scaleX", 0.2f, 1f);
                    bounceAnimX2.setDuration(300);
                    bounceAnimX2.setInterpolator(OVERSHOOT_INTERPOLATOR);

                    ObjectAnimator bounceAnimY2 = ObjectAnimator.ofFloat(btnLike2, "scaleY", 0.2f, 1f);
                    bounceAnimY2.setDuration(300);
                    bounceAnimY2.setInterpolator(OVERSHOOT_INTERPOLATOR);
                    bounceAnimY2.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            btnLike2.setImageResource(R.drawable.ic_heart_red);
                        }
                    });

                    animatorSet.play(bounceAnimX).with(bounceAnimY);
                    animatorSet.play(bounceAnimX2).with(bounceAnimY2);

                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            resetLikeAnimationState(item.ObjectId);
                        }
                    });

                    animatorSet.start();

                } else {
                    btnLike.setImageResource(R.drawable.ic_heart_red);
                    btnLike2.setImageResource(R.drawable.ic_heart_red);
                }

            } else {
                // A viewer who has not liked it still sees a red heart when the item has any
                // likes, and the outline only at 0.
                if (currentLikesCount > 0) {
                    btnLike.setImageResource(R.drawable.ic_heart_red);
                    btnLike2.setImageResource(R.drawable.ic_heart_red);
                } else {
                    btnLike.setImageResource(R.drawable.ic_heart_outline_grey);
                    btnLike2.setImageResource(R.drawable.ic_heart_outline_grey);
                }

            }
        } else {
            // The caster's own likes leave the counters and hearts as they are.
            if (!item.Caster.getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
                // Example: LikeCount 7 shows 8 after a tap, and 8 again after another.
                final long updatedLikesCount = currentLikesCount + 1;
                tsLikesCounter.setText(updatedLikesCount + "");
                tsLikesCounter2.setText(updatedLikesCount + "");
                if (animated) {
                    AnimatorSet animatorSet = new AnimatorSet();
                    likeAnimations.put(item.ObjectId, animatorSet);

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

                    ObjectAnimator bounceAnimX2 = ObjectAnimator.ofFloat(btnLike2, "scaleX", 0.2f, 1f);
                    bounceAnimX2.setDuration(300);
                    bounceAnimX2.setInterpolator(OVERSHOOT_INTERPOLATOR);

                    ObjectAnimator bounceAnimY2 = ObjectAnimator.ofFloat(btnLike2, "scaleY", 0.2f, 1f);
                    bounceAnimY2.setDuration(300);
                    bounceAnimY2.setInterpolator(OVERSHOOT_INTERPOLATOR);
                    bounceAnimY2.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            btnLike2.setImageResource(R.drawable.ic_heart_red);
                        }
                    });

                    animatorSet.play(bounceAnimX).with(bounceAnimY);
                    animatorSet.play(bounceAnimX2).with(bounceAnimY2);

                    animatorSet.start();
                    // Plays the big heart with the AnimatorSet stored just above.
                    animatePhotoLike(item.ObjectId);

                } else {
                    // Without animation, only the full-screen heart turns red.
                    btnLike2.setImageResource(R.drawable.ic_heart_red);
                }
            }
        }
    }

    @Override
    public void clickedTag(String value) {

    }

    /**
     * Non-static inner class. Besides paging, it updates the activity's scroll counters, stops
     * playback when the list is dragged away from the playing item, and snaps to an item when
     * scrolling stops.
     */
    public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
        public String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();
        /**
         * Values from the previous onScrolled call. The load check uses them before they are
         * refreshed at the end of the method.
         */
        int firstVisibleItem, visibleItemCount, totalItemCount, mScrollState = 0;
        boolean PicassoScrollOptimization = false;
        // The total number of items in the dataset after the last load
        private int previousTotal = 0;
        // True if we are still waiting for the last set of data to load.
        private boolean loading = true;
        /**
         * A new page is asked for once at most 8 items lie between the first visible item and the
         * point where the list ends.
         */
        private int visibleThreshold = 8;
        /**
         * The listener's own page size, separate from the activity's Count.
         */
        private int Count = 10;
        private int current_page = 1;

        private LinearLayoutManager mLinearLayoutManager;

        public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager, int count, boolean pco) {
            this.mLinearLayoutManager = linearLayoutManager;
            PicassoScrollOptimization = pco;
            // A count of 0 falls back to 10.
            if (count == 0) {
                Count = 10;
            } else {
                Count = count;
            }
        }

        /**
         * Called by onResume, resetFeed and getNewItems to say how many items are already loaded
         * and whether a load is still running.
         */
        public void reset(int previousTotal, boolean loading) {
            this.previousTotal = previousTotal;
            this.loading = loading;
        }

        public void resetCurrentPage() {
            this.current_page = 1;
        }

        public abstract void onLoadMore(int current_page, int count);

        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
            mScrollState = newState;
            Picasso picasso = Picasso.with(MainActivity.this);
            synchronized (this) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    calculatePositionAndScroll(recyclerView);
                    if (PicassoScrollOptimization)
                        picasso.resumeTag(MainActivity.this);
                } else {
                    if (PicassoScrollOptimization)
                        picasso.pauseTag(MainActivity.this);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // globalDx counts distance in either direction, while allPixels tracks the signed
            // offset used for snapping.
            globalDx += Math.abs(dx);
            allPixels += dx;

            // Each context menu manager is told about the scroll.
            FeedContextMenuManager.getInstance().onScrolled(recyclerView, dx, dy, true);
            FeedShareContextMenuManager.getInstance().onScrolled(recyclerView, dx, dy, true);
            FeedDeleteContextMenuManager.getInstance().onScrolled(recyclerView, dx, dy, true);

            // A running load counts as finished once the item count has grown past the last total.
            // Example: previousTotal 10 and totalItemCount 20 clear loading and record 20.
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }

            // Example: with 20 items, 3 visible and the first visible at 10, 20 - 3 = 17 is at
            // most 10 + 8 = 18, so page current_page + 1 is requested and loading is set until the
            // count grows.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

                // End has been reached
                current_page++;

                onLoadMore(current_page, Count);

                loading = true;
            }
            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = mLinearLayoutManager.getItemCount();

            firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();


            // Works only while the list is moving, which includes the snap's own settling scroll.
            if (mScrollState != RecyclerView.SCROLL_STATE_IDLE) {
                View item = linearLayoutManager.findViewByPosition(firstVisibleItem);
                if (item != null) {
                    itemWidth = item.getWidth();
                    // Example: a 1080 px screen and 600 px items give padding 240.
                    padding = (screenWidth - itemWidth) / 2;
                    // Dragging past a third of an item's width stops playback, in the teardown
                    // order trackPlay, cleanupPlayerUI, releasePlayer, and starts the count again.
                    if (globalDx > (itemWidth / 3)) {
                        if (localItem != null) {
                            trackPlay(false);
                            cleanupPlayerUI();
                            releasePlayer();
                            globalDx = 0;
                        }
                    } else {
                        if (localItem != null) {
                            if (videoframe != null) {
                                // Short drags move the inline video by dx, so it follows its card.
                                videoframe.setLeft(videoframe.getLeft() + dx);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Gestures on the full-screen frame: a fling up leaves full screen, a fling down enters it, a
     * sideways fling scrolls the feed, a single tap toggles the controls and a double tap toggles
     * full screen.
     */
    private class SwipeGestureDetector
            extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            switch (getSlope(e1.getX(), e1.getY(), e2.getX(), e2.getY())) {
                case 1:
                    if (isScaled) {
                        descaleView(videoframe, null);
                    }
                    return true;
                case 2:
                    // The scroll is the swipe distance times the larger of 2 and velocityX / 1000.
                    // Example: a 200 px swipe to the left has negative velocity, so the factor is
                    // 2 and the list scrolls by 400 px.
                    popularFeed.mRecyclerView.smoothScrollBy((int) (e1.getX() - e2.getX()) * Math.max(2, (int) velocityX / 1000), 0);
                    return true;
                case 3:
                    if (!isScaled) {
                        scaleView(videoframe, videoframe2);
                    }
                    return true;
                case 4:
                    // Example: a 200 px swipe to the right at 3000 px/s gives a factor of 3 and a
                    // scroll of -600 px.
                    popularFeed.mRecyclerView.smoothScrollBy((int) (e1.getX() - e2.getX()) * Math.max(2, (int) velocityX / 1000), 0);
                    return true;
            }
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Returning true marks the tap as handled.
            toggleControlsVisibility();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double tap switches between full screen and inline, based on isScaled.
            if (isScaled) {
                descaleView(videoframe, null);
            } else {
                scaleView(videoframe, videoframe2);
            }
            return true;
        }

        /**
         * Angle of the swipe in degrees, with y reversed so that up is positive: atan2(y1 - y2, x2
         * - x1). Example: a swipe straight up from (100, 300) to (100, 100) gives atan2(200, 0) =
         * 90, so 1. The checks run in order, so 135 counts as 1 and -135 as 3.
         */
        private int getSlope(float x1, float y1, float x2, float y2) {
            Double angle = Math.toDegrees(Math.atan2(y1 - y2, x2 - x1));
            if (angle > 45 && angle <= 135)
                // top
                return 1;
            if (angle >= 135 && angle <= 180 || angle < -135 && angle >= -180)
                // left
                return 2;
            if (angle < -45 && angle >= -135)
                // down
                return 3;
            if (angle > -45 && angle <= 45)
                // right
                return 4;
            // An angle of exactly -45 falls in no range and gives 0. onFling then returns false.
            return 0;
        }
    }

}
