package in.dormero.android.activity;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.GestureDetector;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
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
import butterknife.InjectView;
import com.canelmas.let.RuntimePermissionListener;
import com.crashlytics.android.Crashlytics;
import com.danikula.videocache.HttpProxyCacheServer;
import com.digits.sdk.android.Digits;
import com.digits.sdk.android.SessionListener;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.localytics.android.Localytics;
import com.marshalchen.ultimaterecyclerview.CustomUltimateRecyclerview;
import com.meetme.android.multistateview.MultiStateView;
import com.parse.ParseUser;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import in.dormero.android.R;
import in.dormero.android.adapters.FeedAdapter;
import in.dormero.android.event.EventLogger;
import in.dormero.android.extras.Util;
import in.dormero.android.interfaces.TagClick;
import in.dormero.android.models.PopularFeedViewModel;
import in.dormero.android.player.DemoPlayer;
import in.dormero.android.views.DraggableVideo;
import in.dormero.android.views.FullScreenView;
import in.dormero.android.views.SquaredImageView;
import in.dormero.android.views.TagSelectingTextView;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class MainActivity extends ImmersiveActivity implements DemoPlayer.Listener, TagClick, RuntimePermissionListener {

    private static final String TAG = "MainActivity";

    /**
     * This is the page size passed to resetFeed and checkNewItems.
     */
    private static final int Count = 10;
    private static final String ARG_PARAM1 = "Reload";
    private static final int MENU_GROUP_TRACKS = 1;
    private static final int ID_OFFSET = 2;
    private static final int LOGIN_REQUEST = 0;
    /**
     * This is static, so every instance shares the chosen filter and it outlives recreation of the
     * activity within the process. It starts at 0.
     */
    private static int filterType = 0;
    private static String filterGroupId = "";
    private static String filterUserId = "";
    private static final DecelerateInterpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private static final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();

    /**
     * A tension of 4 gives a stronger overshoot than the default of 2.
     */
    private static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4);

    private boolean isInLoop = false;

    public interface MediaFinishedListener {
        void MediaFinished(ViewGroup vw);
    }

    private MediaFinishedListener listener;

    private float itemStartX;
    private float itemStartY;
    private float itemStartWidth;
    private float itemStartHeight;
    private boolean isScaled;
    private int screenHeight;
    private int screenWidth;
    private int globalDx;
    private int allPixels;
    private float lasttargetScrollPos;
    private float lastmissingPx;
    private int padding;
    private boolean isFullVideo = false;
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


    @InjectView(R.id.videoframe)
    FrameLayout videoframe;

    @InjectView(R.id.fullscreencontentholder)
    RelativeLayout fullscreencontentholder;

    @InjectView(R.id.videoframe2)
    FullScreenView videoframe2;

    TextureView texture_view;
    private DraggableVideo card_view;
    private ImageView ivFeedCenter;

    @InjectView(R.id.allcontentholder)
    RelativeLayout allcontentholder;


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


    @Inject
    protected HttpProxyCacheServer proxy;

    @InjectView(R.id.timestamp)
    RelativeTimeTextView timestamp;

    @InjectView(R.id.timestamp2)
    RelativeTimeTextView timestamp2;

    @InjectView(R.id.ivUserProfile2)
    SquaredImageView ivUserProfile2;

    @InjectView(R.id.popularFeed_container)
    MultiStateView popularfeed_container;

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


    @InjectView(R.id.pendingTalky)
    RelativeLayout pendingTalky;

    @InjectView(R.id.mainactivitycontainer)
    RelativeLayout mainactivitycontainer;


    @InjectView(R.id.ivLike)
    ImageView ivLike;


    Fragment thisFragment;

    TagSelectingTextView mTagSelectingTextview;

    Snackbar snackbar;

    private int itemWidth;

    private DemoPlayer player;
    private MediaController mediaController;
    private boolean playerNeedsPrepare;
    private long playerPosition;
    private boolean enableBackgroundAudio;
    private AudioCapabilities audioCapabilities;
    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    private EventLogger eventLogger;
    private GestureDetector gestureDetector;
    private FeedAdapter feedAdapter;
    private final Map<String, AnimatorSet> likeAnimations = new HashMap<>();


    @Override
    public void onPause() {
        super.onPause();
        try {
            // player can still be null at this point, and the catch keeps pause from throwing.
            player.setBackgrounded(false);
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // This replaces the stored intent so later getIntent() calls, such as the provider read in
        // onResume, see the newest extras.
        super.setIntent(intent);
        setIntent(intent);

        Bundle params = intent.getExtras();

        // Routing needs a logged-in user, because several branches read the current user's object
        // id.
        if (ParseUser.getCurrentUser() != null && params != null) {


            try {

                final String type = params.getString("notificationtype");


                // Branches are tested in order and the first match wins. The streamId and
                // install_referrer_id checks apply only when the type is none of the named ones.
                // So a usercommented payload that carries a streamId opens the single post, not
                // the media player.
                if (type != null && type.equals("20sreplayavailable")) {
                    // filtertype 1 selects the All Public filter, which is handled at the end of
                    // this method.
                    Intent startIntent = new Intent(MainActivity.this, MainActivity.class);
                    startIntent.putExtra("filtertype", 1);
                    startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(startIntent);
                } else if (type != null && type.equals("userfollowednotification")) {
                    String userId = params.getString("userfollowedid");

                    // A zero start location is passed, since no on-screen view starts this launch.
                    int[] startingLocation = new int[2];
                    startingLocation[0] = 0;
                    startingLocation[1] = 0;

                    // A missing id throws here. The catch below logs it to Crashlytics and the
                    // filter handling still runs. The third argument is true only when the id
                    // belongs to the current user.
                    if (userId.equals(ParseUser.getCurrentUser().getObjectId())) {
                        startUserActivity(startingLocation, userId, true);

                    } else {
                        startUserActivity(startingLocation, userId, false);
                    }
                    // Zero transitions suppress the enter animation.
                    this.overridePendingTransition(0, 0);

                } else if (type != null && type.equals("requeststreamnotification")) {

                    // This defaults to empty so the analytics attribute is never null.
                    String reqtypeid = "";

                    if (params.getString("requesterid") != null) {

                        String requesterid = params.getString("requesterid");
                        reqtypeid = requesterid;

                    }

                    Map<String, String> datax = new HashMap<>();
                    datax.put("analytics_event_attributes_user_id", reqtypeid);
                    datax.put("analytics_event_attributes_my_id", ParseUser.getCurrentUser().getObjectId());
                    Localytics.tagEvent("analytics_event_requested_stream_intent", datax);
                    Localytics.incrementProfileAttribute("analytics_profile_attributes_requested_stream_intent", 1, Localytics.ProfileScope.APPLICATION);

                    startBroadcastActivityWithPermission("live");



                } else if (type != null && type.equals("usercommented")) {

                    String stream_id = "";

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


                    // An empty id opens nothing.
                    if (stream_id.length() > 0) {

                        Util.startMediaPlayerActivity(this, params, true);

                    }
                } else if (params.getString("install_referrer_id") != null) {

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


            // This sits outside the try, so the filter still applies when a notification branch
            // above throws. Value 0 highlights Featured and 1 highlights All Public. Any other
            // value is stored but leaves the buttons unchanged.
            if (params.containsKey("filtertype")) {

                filterType = params.getInt("filtertype");

                if (filterType == 0) {
                    // The feed is reset right here, so the next onResume skips its new-items check
                    // once instead of loading twice.
                    shouldExecuteOnResume = false;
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
     * The parameter and the field of the same name differ. The parameter picks the reported
     * duration and the completed flag. The field fills the isfullvideo attribute and picks which
     * profile counter goes up. Nothing is sent unless an item is set and playing. Example:
     * stopping at position 7000 of a 20000 duration sends total 20000, duration 7000 and completed
     * false.
     */
    private void trackPlay(boolean isFullVideo) {

        if (localItem != null && localItem.isPlaying) {

            Map<String, String> data = new HashMap<>();
            data.put("analytics_event_attributes_stream_id", localItem.ObjectId);
            data.put("analytics_event_attributes_stream_islive", "false");
            data.put("analytics_event_attributes_stream_total_duration", String.valueOf(player.getDuration()));

            if (isFullVideo) {

                data.put("analytics_event_attributes_stream_duration", String.valueOf(player.getDuration()));

            } else {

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




    @Override
    public void onDestroy() {
        // This must run before releasePlayer, because trackPlay reads the duration and position
        // from the player.
        trackPlay(false);
        releasePlayer();
        // The listener is removed only when both a user and a listener exist.
        if (ParseUser.getCurrentUser() != null && sessionListener != null) {
            Digits.getInstance().removeSessionListener(sessionListener);
        }
        super.onDestroy();
    }

    protected long lastPress;

    @Override
    public void onBackPressed() {

        Toast backToast = Toast.makeText(this, R.string.press_once_again_to_exit, Toast.LENGTH_LONG);


        // Logged-out users, and users whose talkydefaultscreen is set, leave on the first press.
        if (ParseUser.getCurrentUser() == null || ParseUser.getCurrentUser().getBoolean("talkydefaultscreen")) {
            super.onBackPressed();
            overridePendingTransition(0, 0);
        } else {
            long currentTime = System.currentTimeMillis();


            // Leaving takes two presses within 4000 ms. lastPress starts at 0, so the first press
            // always shows the toast. Example: a press at t and another at t+3000 exits. A second
            // press at t+5000 only shows the toast again and restarts the window.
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

    @Override
    protected void onResume() {


        // The banner shows only for a logged-in user whose hasPendingTalky flag is set.
        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getBoolean("hasPendingTalky")) {
            pendingTalky.setVisibility(View.VISIBLE);
        } else {
            pendingTalky.setVisibility(View.GONE);
        }

        provider = getIntent().getStringExtra(PROVIDER_EXTRA);


        Localytics.tagScreen(MainActivity.class.getSimpleName());

        if (endlessRecyclerOnScrollListener != null) {
            // The endless-scroll state restarts from 0 on every resume.
            endlessRecyclerOnScrollListener.reset(0, true);
        }


        // This is a one-shot skip. A filter change clears the flag, which suppresses exactly one
        // check, and the flag is then set again for later resumes.
        if (shouldExecuteOnResume) {
            if (feedAdapter != null) {
                checkNewItems(Count);
            }
        } else {
            shouldExecuteOnResume = true;
        }


        try {
            if(player!=null) {
                player.setBackgrounded(false);
            }
        } catch (Exception ex) {

        }
        super.onResume();
    }


    private Uri contentUri;


    private String contentId;
    private String provider;
    private int contentType;
    /**
     * These are content type codes 0 to 3. TYPE_OTHER covers any format outside the three named
     * ones.
     */
    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;


    public static final String CONTENT_ID_EXTRA = "content_id";
    public static final String CONTENT_TYPE_EXTRA = "content_type";
    public static final String PROVIDER_EXTRA = "provider";


    private static final CookieManager defaultCookieManager;


    static {
        // The static block runs once per class load, so all instances share this manager.
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that sent
        // them.
        defaultCookieManager = new CookieManager();
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private PopularFeedViewModel localItem;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    private LinearLayoutManager linearLayoutManager;
    private SessionListener sessionListener;
    boolean shouldExecuteOnResume;

    private boolean whatsappfound = false;
    private boolean facebookAppFound = false;
    private boolean twitterAppFound = false;

}
