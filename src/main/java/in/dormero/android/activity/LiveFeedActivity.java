/*
 * Shows a paged, pull-to-refresh list of live streams loaded from Parse, with a navigation bar and
 * per-item actions to play, comment, delete, share, report or open a profile. onCreate binds the
 * views and calls setupFeed, which builds the layout manager, adapter, refresh handler and
 * EndlessRecyclerOnScrollListener, then asks fillFeed for page 1. Scrolling near the end makes
 * onLoadMore call fillFeed for the next page. A pull runs getNewItems to add streams newer than
 * the top row, and later resumes run checkNewItems, which only counts them. Broadcast and talk
 * screens open through @AskPermission methods run by LetAspect, and a denial shows a dialog that
 * closes the screen.
 */
package in.dormero.android.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.canelmas.let.AskPermission;
import com.canelmas.let.DeniedPermission;
import com.canelmas.let.Let;
import com.canelmas.let.LetAspect;
import com.canelmas.let.RuntimePermissionListener;
import com.canelmas.let.RuntimePermissionRequest;
import com.crashlytics.android.Crashlytics;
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

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;
import in.dormero.android.R;
import in.dormero.android.adapters.LiveFeedAdapter;
import in.dormero.android.extras.Util;
import in.dormero.android.handlers.FeedDeleteContextMenuManager;
import in.dormero.android.handlers.FeedShareContextMenuManager;
import in.dormero.android.handlers.LiveFeedContextMenuManager;
import in.dormero.android.models.PopularFeedViewModel;
import in.dormero.android.models.Stream;
import in.dormero.android.models.StreamPublicInformation;
import in.dormero.android.views.FeedDeleteContextMenu;
import in.dormero.android.views.FeedShareContextMenu;
import in.dormero.android.views.LiveFeedContextMenu;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.BranchShortLinkBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Implementing RuntimePermissionListener lets the Let library report rationale requests and denied
 * permissions back to this activity. onPermissionDenied turns any denial into a dialog that closes
 * the screen, and onRequestPermissionsResult forwards raw results to Let.handle.
 */
public class LiveFeedActivity extends ImmersiveActivity implements
        RuntimePermissionListener {
    private static final String TAG = "LiveFeedActivity";
    private static final String ARG_PARAM1 = "Reload";
    /**
     * Page size for the feed queries here. setupFeed passes it to fillFeed and to the scroll
     * listener, and refresh and new-item checks use it as their limit. The inner scroll listener
     * declares its own Count field, which shadows this one inside that class.
     */
    private static final int Count = 10;
    private static final int LOGIN_REQUEST = 0;
    /**
     * False after onCreate and set true by the first onResume. As a result, checkNewItems is
     * skipped on the resume that directly follows creation, while fillFeed is still loading page
     * 1, and runs on every later resume.
     */
    boolean shouldExecuteOnResume;
    @InjectView(R.id.liveFeed_container)
    MultiStateView liveFeed_container;
    /**
     * Not injected: onCreate takes it from the MultiStateView's content view after ButterKnife has
     * filled liveFeed_container, so it is null until then.
     */
    CustomUltimateRecyclerview liveFeed;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    private LiveFeedAdapter feedAdapter;
    private LinearLayoutManager linearLayoutManager;
    long lastPress;

    @InjectView(R.id.homeRecordButton)
    ImageButton homeRecordButton;
    @InjectView(R.id.homeProfileButton)
    ImageButton homeProfileButton;
    @InjectView(R.id.homeHomeButton)
    ImageButton homeHomeButton;
    @InjectView(R.id.homeTalkyButton)
    ImageButton homeTalkyButton;
    @InjectView(R.id.homeSearchButton)
    ImageButton homeSearchButton;

    @InjectView(R.id.ivFeaturedButton)
    ImageView ivFeaturedButton;

    @InjectView(R.id.tvFeaturedButton)
    TextView tvFeaturedButton;


    @InjectView(R.id.ivAllPublicButton)
    ImageView ivAllPublicButton;

    @InjectView(R.id.tvAllPublicButton)
    TextView tvAllPublicButton;

    @InjectView(R.id.ivLiveButton)
    ImageView ivLiveButton;

    @InjectView(R.id.tvLiveButton)
    TextView tvLiveButton;

    @InjectView(R.id.tvFeaturedButtonHolder)
    LinearLayout tvFeaturedButtonHolder;

    @InjectView(R.id.tvAllPublicButtonHolder)
    LinearLayout tvAllPublicButtonHolder;

    @InjectView(R.id.tvLiveButtonHolder)
    LinearLayout tvLiveButtonHolder;

    @InjectView(R.id.liveactivitycontainer)
    RelativeLayout liveactivitycontainer;

    @InjectView(R.id.pendingTalky)
    RelativeLayout pendingTalky;

    private boolean mParam1;
    /**
     * These three flags are fields rather than locals because the share callbacks set them on the
     * thread that delivers the short link, and the Runnable posted through runOnUiThread reads
     * them afterwards. Every share path resets its flag to false before scanning installed apps,
     * so a value left from an earlier share is not reused.
     */
    private boolean whatsappfound = false;
    private boolean facebookAppFound = false;
    private boolean twitterAppFound = false;

    static {
        // Runs when the class is initialised, before any instance can call the two
        // permission-gated methods that pass these static parts to Factory.makeJP. The two static
        // fields declared near the end of the class have no initialiser, so the values stored here
        // are not overwritten when static initialisation reaches them in textual order.
        initJoinPoints();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // Called before super.onCreate, so the setting is already in place while the base class's
        // onCreate runs.
        setUseImmersiveMode(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_feed);
        // Fills every @InjectView field from the layout just set. It must follow setContentView,
        // and any of those fields read before this line would be null.
        ButterKnife.inject(this);
        shouldExecuteOnResume = false;

        // The recycler is the content view of the state container, so it is reached through
        // liveFeed_container rather than injected. This step needs the container injected just
        // above.
        liveFeed = (CustomUltimateRecyclerview) liveFeed_container
                .getContentView();

        // The container stays in the loading state until fillFeed's callback switches it to
        // content, empty view, network error or general error.
        liveFeed_container.setState(MultiStateView.ContentState.LOADING);


        // A long press always asks for the "record" type, whether or not a user is logged in.
        // Returning true consumes the event, so the ordinary click listener below does not also
        // fire for the same press.
        homeRecordButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                startBroadcastActivityWithPermission("record");
                return true;
            }
        });
        // A logged-in user gets the "live" type and an anonymous one gets "record". Both go
        // through the @AskPermission starter rather than opening the screen directly.
        homeRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ParseUser.getCurrentUser() != null) {
                    startBroadcastActivityWithPermission("live");
                } else {
                    startBroadcastActivityWithPermission("record");
                }

            }
        });

        // Opens the user's own profile when logged in, otherwise shows the login dialog. The start
        // point is the button's horizontal centre on screen: a button whose left edge is at x=100
        // and whose width is 60 gives x=130, while y stays at the button's top edge. Passing true
        // as the last argument makes startUserActivity use the current user directly and finish
        // this screen.
        homeProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ParseUser.getCurrentUser() != null) {
                    int[] startingLocation = new int[2];
                    v.getLocationOnScreen(startingLocation);
                    startingLocation[0] += v.getWidth() / 2;
                    startUserActivity(startingLocation, ParseUser.getCurrentUser().getObjectId(), true);
                } else {
                    Util.LaunchLoginDialogWithClose(LiveFeedActivity.this);
                }

            }
        });
        // The home button only finishes this screen. The overridePendingTransition(0, 0) right
        // after finish suppresses the exit animation.
        homeHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
        // Opens the talk screen for logged-in users and finishes this one only when the current
        // user's "talkydefaultscreen" flag is true. Anonymous users get the login dialog instead.
        // The transition override runs in both branches, so neither change animates.
        homeTalkyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ParseUser.getCurrentUser() != null) {
                    startTalkyActivityWithPermission();
                    if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getBoolean("talkydefaultscreen")) {
                        finish();
                    }
                } else {
                    Util.LaunchLoginDialogWithClose(LiveFeedActivity.this);
                }
                overridePendingTransition(0, 0);

            }
        });

        // Search is open to logged-in users only. With FLAG_ACTIVITY_CLEAR_TOP, when a
        // SearchActivity is already in the task, the activities above it are closed rather than a
        // second copy being stacked on top. As with the talk button, this screen finishes
        // afterwards only when "talkydefaultscreen" is true.
        homeSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ParseUser.getCurrentUser() != null) {
                    Intent broadcastIntent = new Intent(LiveFeedActivity.this, SearchActivity.class);
                    broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(broadcastIntent);

                    if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getBoolean("talkydefaultscreen")) {
                        finish();
                    }
                } else {
                    Util.LaunchLoginDialogWithClose(LiveFeedActivity.this);
                }
                overridePendingTransition(0, 0);
            }
        });

        // Both tab holders reopen MainActivity with an int "filtertype" extra (0 here, 1 in the
        // next holder) and CLEAR_TOP. They then finish this screen without animation, so switching
        // tabs replaces screens instead of piling them up.
        tvFeaturedButtonHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent broadcastIntent = new Intent(LiveFeedActivity.this, MainActivity.class);
                broadcastIntent.putExtra("filtertype", 0);
                broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(broadcastIntent);

                finish();
                overridePendingTransition(0, 0);
            }
        });
        tvAllPublicButtonHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent broadcastIntent = new Intent(LiveFeedActivity.this, MainActivity.class);
                broadcastIntent.putExtra("filtertype", 1);
                broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(broadcastIntent);

                finish();
                overridePendingTransition(0, 0);

            }
        });
        // The live tab's click handler has an empty body, so tapping that tab leaves this screen
        // as it is.
        tvLiveButtonHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        // The first page is loaded on every creation, including recreation from saved state.
        setupFeed(Count);
    }

    /**
     * Builds the static join point descriptions for startBroadcastActivityWithPermission and
     * startTalkyActivityWithPermission. Each description gives the method name, declaring class,
     * parameter type and name strings, and the void return. Factory.makeJP later combines each
     * description with the running instance and the arguments of a particular call.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("LiveFeedActivity.java", LiveFeedActivity.class);
        broadcastActivityJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "startBroadcastActivityWithPermission", "in.dormero.android.activity.LiveFeedActivity", "java.lang.String", "type", "", "void"), 1285);
        talkyActivityJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "startTalkyActivityWithPermission", "in.dormero.android.activity.LiveFeedActivity", "", "", "", "void"), 1298);
    }

    /**
     * Builds the list machinery and then loads the first page. It assigns linearLayoutManager,
     * feedAdapter and endlessRecyclerOnScrollListener, which getNewItems, checkNewItems,
     * fillFeed's callback and the scroll listener all use, so it must run before any of them.
     * Calling it again would replace the adapter and listener with fresh, empty ones.
     */
    private void setupFeed(final int count) {

        // A LinearLayoutManager subclass with two changes. It lays out 600 extra pixels beyond the
        // visible area, so rows just off screen are bound before they scroll in. It also replaces
        // smooth scrolling with a scroller of fixed speed.
        linearLayoutManager = new LinearLayoutManager(this) {
            private static final float MILLISECONDS_PER_INCH = 50f;

            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 600;
            }

            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                               final int position) {

                // super starts the default smooth scroll first. startSmoothScroll below stops a
                // scroller that is still running, so the custom scroller takes over from it.
                super.smoothScrollToPosition(recyclerView, state, position);

                LinearSmoothScroller smoothScroller =
                        new LinearSmoothScroller(LiveFeedActivity.this) {

                            //This controls the direction in which smoothScroll looks
                            //for your view
                            @Override
                            public PointF computeScrollVectorForPosition
                            (int targetPosition) {
                                // The vector always points down the list (positive y), whatever
                                // the target position, so the scroller always searches toward
                                // later rows.
                                return new PointF(0, 1);
                            }

                            //This returns the milliseconds it takes to
                            //scroll one pixel.
                            @Override
                            protected float calculateSpeedPerPixel
                            (DisplayMetrics displayMetrics) {
                                // Returns milliseconds per pixel as 50 divided by the screen
                                // density, which works out to 50 ms for every inch of travel. At
                                // densityDpi 320 that is 0.15625 ms per pixel, so a 1000-pixel
                                // scroll takes about 156 ms.
                                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
                            }
                        };

                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };

        liveFeed.setLayoutManager(linearLayoutManager);
        // Tells the RecyclerView that adapter changes never change its own size, so row inserts
        // and removals do not force a relayout of the view itself.
        liveFeed.setHasFixedSize(true);
        ArrayList<PopularFeedViewModel> items = new ArrayList<>();
        // The adapter starts empty. fillFeed appends pages to it and getNewItems inserts rows at
        // the top, and all later code reaches it through the feedAdapter field.
        feedAdapter = new LiveFeedAdapter(items, this);
        liveFeed.setAdapter(feedAdapter);
        liveFeed.setCustomSwipeToRefresh();
        // The pull-to-refresh header draws the word LOADING with 40 pixels of padding above and
        // below, and is installed as the frame's header view.
        final StoreHouseHeader header = new StoreHouseHeader(this);
        header.setPadding(0, 40, 0, 40);
        header.initWithString("LOADING");
        liveFeed.mPtrFrameLayout.setHeaderView(header);


        // Registering the header as a UI handler lets it receive the pull and refresh events that
        // drive its drawing; setting it as the header view only places it.
        liveFeed.mPtrFrameLayout.addPtrUIHandler(header);
        liveFeed.mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view2) {
                // A refresh may start only when the default check says the content can be pulled
                // down, which is when the list cannot scroll any further up, that is, when it sits
                // at its top.
                boolean canbePullDown = PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, view, view2);
                return canbePullDown;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // getNewItems runs 500 ms after the refresh begins. Its query callback calls
                // refreshComplete on both success and failure, and that call is what ends the
                // header animation.
                ptrFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getNewItems(Count);

                    }
                }, 500);


            }
        });


        // Paging listener with the given page size, and with Picasso pause/resume switched off by
        // the false argument. Each trigger passes an already incremented page number to fillFeed,
        // so the first scroll-triggered load asks for page 2 after setupFeed has loaded page 1.
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager, count,
                false) {
            @Override
            public void onLoadMore(int current_page, int count) {
                fillFeed(current_page, count);
            }
        };
        liveFeed.setRecylerViewBackgroundColor(getResources().getColor(R.color.dormero_primary));
        // Besides paging, this listener's onScrolled passes every scroll to the three context menu
        // managers.
        liveFeed.setOnScrollListener(endlessRecyclerOnScrollListener);
        // Long presses on a row are accepted but do nothing.
        feedAdapter.setOnFeedItemLongClickListener(new LiveFeedAdapter.onFeedItemLongClickListener() {
            @Override
            public void onFeedCenterLongClick(View v, int position) {
            }
        });
        feedAdapter.setOnFeedItemClickListener(new LiveFeedAdapter.OnFeedItemClickListener() {
            @Override
            public void onFeedCenterClick(View v, final int position) {
                final PopularFeedViewModel item = feedAdapter.getItemByPosition(position);
                // A row marked live is fetched again first, because its state may have changed
                // since the page loaded. The player opens either way. When the fetched state is
                // neither STREAMING nor DELAYEDSTREAMING, the row's IsLive flag is cleared and the
                // adapter redrawn before the player starts. If the fetch fails, nothing opens.
                // Rows not marked live open the player directly.
                if (item.IsLive) {
                    // createWithoutData yields a pointer holding only the object id, so
                    // fetchIfNeededInBackground has to download the stream before getStreamState
                    // can be read.
                    Stream stream = Stream.createWithoutData(Stream.class, item.ObjectId);
                    stream.fetchIfNeededInBackground(new GetCallback<Stream>() {
                        @Override
                        public void done(Stream parseObject, ParseException e) {
                            if (e == null) {

                                if (parseObject.getStreamState().equals("STREAMING") || parseObject.getStreamState().equals("DELAYEDSTREAMING")) {
                                    Util.startMediaPlayerActivity(LiveFeedActivity.this, item.ObjectId, false);
                                } else {

                                    item.IsLive = false;
                                    feedAdapter.notifyDataSetChanged();
                                    Util.startMediaPlayerActivity(LiveFeedActivity.this, item.ObjectId, false);
                                }
                            }
                        }
                    });

                } else {


                    LiveFeedAdapter.CellFeedViewHolder vh = (LiveFeedAdapter.CellFeedViewHolder) v.getTag();
                    Util.startMediaPlayerActivity(LiveFeedActivity.this, item.ObjectId, false);

                }
            }

            @Override
            public void onCommentsClick(View v, int position) {
                // Opens the comments for the row's object id. The "arg_drawing_start_location"
                // extra carries only the y coordinate of the tapped view on screen, and the change
                // plays without an activity transition.
                String objectId = feedAdapter.getItemObjectId(position);
                Intent intent = new Intent(LiveFeedActivity.this, CommentsActivity.class);
                int[] startingLocation = new int[2];
                v.getLocationOnScreen(startingLocation);
                intent.putExtra("arg_drawing_start_location", startingLocation[1]);
                intent.putExtra("ObjectId", objectId);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }

            @Override
            public void onDeleteClick(View v, final int position, final String objectId) {

                // Toggles a delete confirmation menu anchored at the tapped view. Confirming hides
                // the menu and saves the stream with isDeleted set and a new ACL. Only after a
                // successful save is the row at the captured position removed from the adapter; on
                // failure the row stays and a toast says so.
                FeedDeleteContextMenuManager.getInstance().toggleContextMenuFromView(v, position,
                        new FeedDeleteContextMenu.OnFeedContextMenuItemClickListener() {
                            @Override
                            public void onDeleteContextMenuClick(int feedItem) {

                                FeedDeleteContextMenuManager.getInstance()
                                        .hideContextMenu();
                                // The pointer holds only the object id, so the save sends just the
                                // fields set on it in the next lines.
                                Stream str = Stream.createWithoutData(Stream.class, objectId);
                                str.setIsDeleted(true);

                                // The new ACL has no per-user entries and both public flags false,
                                // so once it is saved no user entry and no public read or write
                                // access remains on the stream.
                                ParseACL acl = new ParseACL();
                                acl.setPublicReadAccess(false);
                                acl.setPublicWriteAccess(false);
                                str.setACL(acl);
                                str.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null) {
                                            Toast.makeText(LiveFeedActivity.this, "Post Deleted.", Toast.LENGTH_SHORT).show();
                                            feedAdapter.remove(position);

                                        } else {
                                            Toast.makeText(LiveFeedActivity.this, "Could not delete post. Try later.", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onDeleteCancelClick(int feedItem) {
                                FeedDeleteContextMenuManager.getInstance().hideContextMenu();
                            }
                        }, true);

            }

            @Override
            public void onShareClick(View v, final int position, String objectId) {
                // Toggles the share menu for the row. Every share target below hides the menu
                // before acting and reads the row through the position the menu reports.
                FeedShareContextMenuManager.getInstance().toggleContextMenuFromView(v, position,
                        new FeedShareContextMenu.OnFeedContextMenuItemClickListener() {
                            @Override
                            public void onCopyShareUrlClick(int feedItem) {

                                FeedShareContextMenuManager.getInstance().hideContextMenu();
                                final PopularFeedViewModel item = feedAdapter.getItemByPosition(feedItem);

                                // Owners reuse a stored share link when there is one. Otherwise a
                                // new link is created and saved to the stream so the next share
                                // can reuse it. Other users get a fresh link each time, and only
                                // for non-private streams. The comparison is by objectId.
                                if (item.Caster.getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {

                                    if (item.SocialUrl != null && !item.SocialUrl.isEmpty()) {
                                        // Below API 11 only the older text clipboard exists. From
                                        // API 11 the content clipboard is given a ClipData with a
                                        // label and the link as plain text. The same split is
                                        // repeated wherever a link is copied.
                                        if (Build.VERSION.SDK_INT < 11) {
                                            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                            clipboard.setText(item.SocialUrl);
                                        } else {
                                            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                            android.content.ClipData clip = android.content.ClipData.newPlainText("Dormero Copied Text", item.SocialUrl);
                                            clipboard.setPrimaryClip(clip);
                                        }
                                        Toast.makeText(LiveFeedActivity.this, "Share Url copied to clipboard", Toast.LENGTH_SHORT).show();
                                    } else {

                                        // Every platform fallback address is the web root string
                                        // followed by "/Video/" and the row's S3Key; for example,
                                        // a root "R" and a key "K" give "R/Video/K".
                                        String rootUrl = getString(R.string.web_dormero_link);


                                        // The link records the current user's id as its tag, the
                                        // channel ("local" for copying, otherwise the target
                                        // network), feature "share" and stage "1". It also carries
                                        // the stream id, a fixed message and title, and the row's
                                        // description and thumbnail for link previews.
                                        BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(LiveFeedActivity.this)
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

                                        // The short link is created asynchronously, and the
                                        // listener receives either the URL or a BranchError. On
                                        // error it shows a toast and logs the message to
                                        // Crashlytics and logcat, and nothing is copied.
                                        shortUrlBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
                                            @Override
                                            public void onLinkCreate(final String url, BranchError error) {
                                                if (error != null) {
                                                    Toast.makeText(LiveFeedActivity.this, "Could not copy share Url. Try later.", Toast.LENGTH_SHORT).show();
                                                    Crashlytics.log(Log.DEBUG, TAG, error.getMessage());
                                                    Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
                                                } else {

                                                    // The new link is saved onto the stream through an
                                                    // id-only pointer without waiting for the result, so
                                                    // later loads of the feed see it as SocialUrl. The
                                                    // loaded row's SocialUrl is not updated here, so
                                                    // sharing the same row again before a reload creates
                                                    // another link.
                                                    final Stream stream = Stream.createWithoutData(Stream.class, item.ObjectId);
                                                    stream.setSocialUrl(url);
                                                    stream.saveInBackground();
                                                    // Clipboard and toast work is posted with
                                                    // runOnUiThread, which runs it at once when already
                                                    // on the main thread and otherwise queues it there.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (Build.VERSION.SDK_INT < 11) {
                                                                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                                                clipboard.setText(url);
                                                            } else {
                                                                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                                                android.content.ClipData clip = android.content.ClipData.newPlainText("Dormero Copied Text", url);
                                                                clipboard.setPrimaryClip(clip);
                                                            }
                                                            Toast.makeText(LiveFeedActivity.this, "Share Url copied to clipboard", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            }
                                        });

                                    }

                                } else {
                                    if (!item.isPrivate) {
                                        String rootUrl = getString(R.string.web_dormero_link);


                                        BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(LiveFeedActivity.this)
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
                                                    Toast.makeText(LiveFeedActivity.this, "Could not copy share Url. Try later.", Toast.LENGTH_SHORT).show();
                                                    Crashlytics.log(Log.DEBUG, TAG, error.getMessage());
                                                    Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
                                                } else {

                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            if (Build.VERSION.SDK_INT < 11) {
                                                                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                                                clipboard.setText(url);
                                                            } else {
                                                                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                                                android.content.ClipData clip = android.content.ClipData.newPlainText("Dormero Copied Text", url);
                                                                clipboard.setPrimaryClip(clip);
                                                            }

                                                            Toast.makeText(LiveFeedActivity.this, "Share Url copied to clipboard", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    } else {
                                        Toast.makeText(LiveFeedActivity.this, "Sharing is disabled by streamer", Toast.LENGTH_SHORT).show();
                                    }
                                }

                            }

                            @Override
                            public void onFacebookShareClick(int feedItem) {
                                FeedShareContextMenuManager.getInstance().hideContextMenu();
                                final PopularFeedViewModel item = feedAdapter.getItemByPosition(feedItem);
                                // A missing row (null from the adapter) only shows a toast and
                                // logs a debug line. The Twitter and WhatsApp targets open with
                                // the same guard.
                                if (item == null) {
                                    Toast.makeText(LiveFeedActivity.this, getResources().getString(R.string.cannot_share_item), Toast.LENGTH_SHORT).show();
                                    Crashlytics.getInstance().core.log(Log.DEBUG, TAG, "Share error");
                                } else {
                                    // Owners with a stored link share it at once. Owners without
                                    // one get a new "facebook" channel link, which is then saved
                                    // on the stream. Other users get a fresh, unsaved link, and
                                    // only when the stream is not private.
                                    if (item.Caster.getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {

                                        if (item.SocialUrl != null && !item.SocialUrl.isEmpty()) {
                                            final String urlToShare = item.SocialUrl;
                                            Intent intent = new Intent(Intent.ACTION_SEND);
                                            intent.setType("text/plain");
                                            intent.putExtra(Intent.EXTRA_TEXT, urlToShare);
                                            // See if official Facebook app is found
                                            facebookAppFound = false;
                                            // The plain-text send intent is matched against
                                            // installed activities and pinned to the first one
                                            // whose lower-cased package starts with
                                            // "com.facebook.katana"; the loop stops at that first
                                            // match.
                                            List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
                                            for (ResolveInfo info : matches) {
                                                if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                                                    intent.setPackage(info.activityInfo.packageName);
                                                    facebookAppFound = true;
                                                    break;
                                                }
                                            }

                                            // As fallback, launch sharer.php in a browser
                                            if (!facebookAppFound) {
                                                Toast.makeText(LiveFeedActivity.this, "Opening Facebook, please wait...", Toast.LENGTH_LONG).show();

                                                // Without a matching app, the link opens in a
                                                // browser through the sharer page, with the link
                                                // appended as its u parameter.
                                                String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + urlToShare;


                                                Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
                                                startActivity(intent2);
                                            } else {

                                                Toast.makeText(LiveFeedActivity.this, "Opening Facebook, please wait...", Toast.LENGTH_LONG).show();
                                                startActivity(intent);
                                            }
                                        } else {


                                            String rootUrl = getString(R.string.web_dormero_link);

                                            BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(LiveFeedActivity.this)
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
                                                    if (error == null) {

                                                        Stream stream = Stream.createWithoutData(Stream.class, item.ObjectId);
                                                        stream.setSocialUrl(url);
                                                        stream.saveInBackground();
                                                        final String urlToShare = url;
                                                        final Intent intent = new Intent(Intent.ACTION_SEND);
                                                        intent.setType("text/plain");
                                                        intent.putExtra(Intent.EXTRA_TEXT, urlToShare);
                                                        // See if official Facebook app is found
                                                        facebookAppFound = false;
                                                        // The app lookup runs on the thread that delivered
                                                        // the link. Only the toast and the start of the
                                                        // chosen intent are posted to the main thread, and
                                                        // the posted Runnable reads facebookAppFound, which
                                                        // is set just before.
                                                        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
                                                        for (ResolveInfo info : matches) {
                                                            if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                                                                intent.setPackage(info.activityInfo.packageName);
                                                                facebookAppFound = true;
                                                                break;
                                                            }
                                                        }
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (!facebookAppFound) {
                                                                    Toast.makeText(LiveFeedActivity.this, "Opening Facebook, please wait...", Toast.LENGTH_LONG).show();

                                                                    String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + urlToShare;


                                                                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
                                                                    startActivity(intent2);
                                                                } else {

                                                                    Toast.makeText(LiveFeedActivity.this, "Opening Facebook, please wait...", Toast.LENGTH_LONG).show();
                                                                    startActivity(intent);
                                                                }
                                                            }
                                                        });
                                                    } else {
                                                        Toast.makeText(LiveFeedActivity.this, "Could not share. Try later.", Toast.LENGTH_SHORT).show();
                                                        Crashlytics.log(Log.DEBUG, TAG, error.getMessage());
                                                        Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
                                                    }
                                                }
                                            });
                                        }

                                    } else {
                                        // Another user's non-private stream gets the same Facebook
                                        // flow, except that the new link is not saved to the
                                        // stream. A private stream only shows the sharing-disabled
                                        // toast.
                                        if (!item.isPrivate) {
                                            String rootUrl = getString(R.string.web_dormero_link);

                                            BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(LiveFeedActivity.this)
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
                                                    if (error == null) {
                                                        final String urlToShare = url;
                                                        final Intent intent = new Intent(Intent.ACTION_SEND);
                                                        intent.setType("text/plain");
                                                        intent.putExtra(Intent.EXTRA_TEXT, urlToShare);
                                                        // See if official Facebook app is found
                                                        facebookAppFound = false;
                                                        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
                                                        for (ResolveInfo info : matches) {
                                                            if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                                                                intent.setPackage(info.activityInfo.packageName);
                                                                facebookAppFound = true;
                                                                break;
                                                            }
                                                        }
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {

                                                                if (!facebookAppFound) {
                                                                    Toast.makeText(LiveFeedActivity.this, "Opening Facebook, please wait...", Toast.LENGTH_LONG).show();
                                                                    String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + urlToShare;
                                                                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
                                                                    startActivity(intent2);
                                                                } else {
                                                                    Toast.makeText(LiveFeedActivity.this, "Opening Facebook, please wait...", Toast.LENGTH_LONG).show();
                                                                    startActivity(intent);
                                                                }
                                                            }
                                                        });
                                                    } else {
                                                        Toast.makeText(LiveFeedActivity.this, "Could not share. Try later.", Toast.LENGTH_SHORT).show();
                                                        Crashlytics.log(Log.DEBUG, TAG, error.getMessage());
                                                        Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
                                                    }
                                                }
                                            });
                                        } else {
                                            Toast.makeText(LiveFeedActivity.this, "Sharing is disabled by streamer", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onTwitterShareClick(int feedItem) {
                                FeedShareContextMenuManager.getInstance().hideContextMenu();
                                final PopularFeedViewModel item = feedAdapter.getItemByPosition(feedItem);
                                if (item == null) {
                                    Toast.makeText(LiveFeedActivity.this, getResources().getString(R.string.cannot_share_item), Toast.LENGTH_SHORT).show();
                                    Crashlytics.getInstance().core.log(Log.DEBUG, TAG, "Share error");
                                } else {

                                    if (item.Caster.getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
                                        if (item.SocialUrl != null && !item.SocialUrl.isEmpty()) {

                                            // The tweet intent address takes the fixed message and
                                            // the link as its text and url query parameters, each
                                            // URL-encoded by Util.urlEncode, and is opened with
                                            // ACTION_VIEW.
                                            String tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
                                                    Util.urlEncode("[Watch Replay] on #DormeroApp"),
                                                    Util.urlEncode(item.SocialUrl));


                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));


                                            // Narrow down to official Twitter app, if available:
                                            List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
                                            twitterAppFound = false;
                                            for (ResolveInfo info : matches) {
                                                // Only packages starting with "com.twitter" are
                                                // accepted. Unlike the Facebook target there is no
                                                // browser fallback: without a matching app the
                                                // intent is not started, and a toast reports that
                                                // Twitter is not installed.
                                                if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                                                    intent.setPackage(info.activityInfo.packageName);
                                                    twitterAppFound = true;
                                                    break;
                                                }
                                            }

                                            if (twitterAppFound) {
                                                Toast.makeText(LiveFeedActivity.this, "Opening Twitter, please wait...", Toast.LENGTH_LONG).show();

                                                startActivity(intent);
                                            } else {
                                                Toast.makeText(LiveFeedActivity.this, "Twitter app is not installed", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {

                                            String rootUrl = getString(R.string.web_dormero_link);


                                            // The Twitter links also carry "$twitter_title" and
                                            // "$twitter_description", set to the same message and
                                            // description as the "$og_" pair.
                                            BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(LiveFeedActivity.this)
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
                                                    if (error == null) {

                                                        final Stream stream = Stream.createWithoutData(Stream.class, item.ObjectId);
                                                        stream.setSocialUrl(url);
                                                        stream.saveInBackground();

                                                        String tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
                                                                Util.urlEncode("[Watch Replay] on #DormeroApp"),
                                                                Util.urlEncode(url));


                                                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));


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

                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (twitterAppFound) {
                                                                    Toast.makeText(LiveFeedActivity.this, "Opening Twitter, please wait...", Toast.LENGTH_LONG).show();

                                                                    startActivity(intent);
                                                                } else {
                                                                    Toast.makeText(LiveFeedActivity.this, "Twitter app is not installed", Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                        });
                                                    } else {
                                                        Toast.makeText(LiveFeedActivity.this, "Could not share. Try later.", Toast.LENGTH_SHORT).show();
                                                        Crashlytics.log(Log.DEBUG, TAG, error.getMessage());
                                                        Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
                                                    }
                                                }
                                            });
                                        }

                                    } else {
                                        // For another user's stream the Twitter flow is the same,
                                        // but the link is not stored on the stream, and private
                                        // streams are refused with a toast.
                                        if (!item.isPrivate) {

                                            String rootUrl = getString(R.string.web_dormero_link);


                                            BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(LiveFeedActivity.this)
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
                                                    if (error == null) {

                                                        String tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
                                                                Util.urlEncode("[Watch Replay] on #DormeroApp"),
                                                                Util.urlEncode(url));


                                                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));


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

                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (twitterAppFound) {
                                                                    Toast.makeText(LiveFeedActivity.this, "Opening Twitter, please wait...", Toast.LENGTH_LONG).show();
                                                                    startActivity(intent);
                                                                } else {
                                                                    Toast.makeText(LiveFeedActivity.this, "Twitter app is not installed", Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                        });
                                                    } else {
                                                        Toast.makeText(LiveFeedActivity.this, "Could not share. Try later.", Toast.LENGTH_SHORT).show();
                                                        Crashlytics.log(Log.DEBUG, TAG, error.getMessage());
                                                        Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
                                                    }
                                                }
                                            });
                                        } else {
                                            Toast.makeText(LiveFeedActivity.this, "Sharing is disabled by streamer", Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                }
                            }

                            @Override
                            public void onWhatsAppShareClick(int feedItem) {
                                FeedShareContextMenuManager.getInstance().hideContextMenu();
                                final PopularFeedViewModel item = feedAdapter.getItemByPosition(feedItem);
                                if (item == null) {
                                    Toast.makeText(LiveFeedActivity.this, getResources().getString(R.string.cannot_share_item), Toast.LENGTH_SHORT).show();
                                    Crashlytics.getInstance().core.log(Log.DEBUG, TAG, "Share error");
                                } else {
                                    if (item.Caster.getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
                                        if (item.SocialUrl != null && !item.SocialUrl.isEmpty()) {

                                            Intent intent = new Intent(Intent.ACTION_SEND);
                                            intent.setType("text/plain");
                                            // WhatsApp receives the fixed message, a dash and the
                                            // link in one plain-text extra. The intent is pinned
                                            // to the first package starting with "com.whatsapp";
                                            // without one, only a toast is shown.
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
                                                Toast.makeText(LiveFeedActivity.this, "Opening WhatsApp, please wait...", Toast.LENGTH_LONG).show();
                                                startActivity(intent);

                                            } else {
                                                Toast.makeText(LiveFeedActivity.this, "WhatsApp not installed", Toast.LENGTH_LONG).show();
                                            }
                                        } else {

                                            // An owner without a stored link gets a new "whatsapp"
                                            // channel link. It is saved to the stream before the
                                            // send intent is built from it.
                                            String rootUrl = getString(R.string.web_dormero_link);


                                            BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(LiveFeedActivity.this)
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

                                                        final Stream stream = Stream.createWithoutData(Stream.class, item.ObjectId);
                                                        stream.setSocialUrl(url);
                                                        stream.saveInBackground();
                                                        final Intent intent = new Intent(Intent.ACTION_SEND);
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
                                                                    Toast.makeText(LiveFeedActivity.this, "Opening WhatsApp, please wait...", Toast.LENGTH_LONG).show();
                                                                    startActivity(intent);
                                                                } else {
                                                                    Toast.makeText(LiveFeedActivity.this, "WhatsApp not installed", Toast.LENGTH_LONG).show();

                                                                }
                                                            }
                                                        });

                                                    } else {


                                                        Crashlytics.log(Log.DEBUG, TAG, error.getMessage());
                                                        Toast.makeText(LiveFeedActivity.this, "Could not share. Try later.", Toast.LENGTH_SHORT).show();
                                                        Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
                                                    }
                                                }
                                            });

                                        }

                                    } else {
                                        // Another user's non-private stream gets a fresh, unsaved
                                        // link through the same WhatsApp flow. Private streams are
                                        // refused with a toast.
                                        if (!item.isPrivate) {

                                            String rootUrl = getString(R.string.web_dormero_link);

                                            BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(LiveFeedActivity.this)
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
                                                        final Intent intent = new Intent(Intent.ACTION_SEND);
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
                                                                    Toast.makeText(LiveFeedActivity.this, "Opening WhatsApp, please wait...", Toast.LENGTH_LONG).show();
                                                                    startActivity(intent);
                                                                } else {
                                                                    Toast.makeText(LiveFeedActivity.this, "WhatsApp not installed", Toast.LENGTH_LONG).show();

                                                                }
                                                            }
                                                        });
                                                    } else {


                                                        Crashlytics.log(Log.DEBUG, TAG, error.getMessage());
                                                        Toast.makeText(LiveFeedActivity.this, "Could not share. Try later.", Toast.LENGTH_SHORT).show();
                                                        Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
                                                    }
                                                }
                                            });

                                        } else {
                                            Toast.makeText(LiveFeedActivity.this, "Sharing is disabled by streamer", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onShareCancelClick(int feedItem) {
                                FeedShareContextMenuManager.getInstance().hideContextMenu();
                            }
                        }, true);
            }

            @Override
            public void onMoreClick(View v, final int position, String objectId) {
                // Opens the row's overflow menu. Its report action asks for confirmation through a
                // dialog built from the report layout.
                LiveFeedContextMenuManager.getInstance().toggleContextMenuFromView(v, position,
                        new LiveFeedContextMenu.OnFeedContextMenuItemClickListener() {
                            @Override
                            public void onReportClick(final int feedItem) {

                                new AlertDialog.Builder(LiveFeedActivity.this)
                                        .setTitle("Report Stream")
                                        .setView(R.layout.reportvideodialog)
                                        .setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, int whichButton) {
                                                // The report event carries a fixed code and message,
                                                // the reporter's user id, the reported row's object
                                                // id, and the current time as Date.toString text.
                                                // Both outcomes of the tracking call show a toast
                                                // and then hide the menu.
                                                Map<String, String> dimensions = new HashMap<String, String>();

                                                dimensions.put("code", "INAPPROPRIATE_CONTENT");
                                                dimensions.put("message", "Inappropriate content reported");
                                                dimensions.put("reporter", ParseUser.getCurrentUser().getObjectId());
                                                dimensions.put("reportedOn", feedAdapter.getItemObjectId(feedItem));
                                                dimensions.put("date", new Date().toString());


                                                ParseAnalytics.trackEventInBackground("inappropriatecontent", dimensions, new SaveCallback() {
                                                    @Override
                                                    public void done(ParseException e) {
                                                        if (e == null) {
                                                            Toast.makeText(LiveFeedActivity.this, "Reported. We will review this soon", Toast.LENGTH_LONG).show();
                                                        } else {
                                                            Toast.makeText(LiveFeedActivity.this, "Reporting failed. You can mail us at help@support.example", Toast.LENGTH_LONG).show();
                                                        }
                                                        LiveFeedContextMenuManager.getInstance().hideContextMenu();
                                                    }
                                                });
                                                // Separately from the analytics event, the stream is
                                                // fetched, then its StreamPublicInformation pointer,
                                                // on which incrementFlagCount is called before
                                                // saving. The feed queries keep only streams whose
                                                // flagCount is at most 5, so once reports raise it
                                                // above 5 the stream is left out of later loads.
                                                // Every branch ends with dialog.dismiss, including
                                                // when a fetch fails.
                                                Stream stream = Stream.createWithoutData(Stream.class, feedAdapter.getItemByPosition(position).ObjectId);
                                                stream.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                                                    @Override
                                                    public void done(ParseObject parseObject, ParseException e) {
                                                        if (e == null) {
                                                            parseObject.getParseObject("streamPublicInformation").fetchIfNeededInBackground(new GetCallback<StreamPublicInformation>() {
                                                                @Override
                                                                public void done(StreamPublicInformation s, ParseException e) {
                                                                    if (e == null) {
                                                                        s.incrementFlagCount();
                                                                        s.saveInBackground();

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
                                            // "No" only dismisses the dialog; nothing is tracked
                                            // or changed.
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                                dialog.dismiss();
                                            }
                                        }).show();
                            }

                            @Override
                            public void onCancelClick(int feedItem) {
                                LiveFeedContextMenuManager.getInstance().hideContextMenu();
                            }
                        }, true);
            }

            // Tapping a row's profile does nothing when the row is blurred. Otherwise the start
            // point is the view's horizontal centre, as for the profile button. myId is true only
            // when the tapped user's object id equals the current user's, and that decides whether
            // startUserActivity fetches the user or finishes this screen.
            @Override
            public void onProfileClick(View v, int pos, ParseUser user) {
                final PopularFeedViewModel item = feedAdapter.getItemByPosition(pos);
                if (!item.isBlurred) {
                    int[] startingLocation = new int[2];
                    v.getLocationOnScreen(startingLocation);
                    startingLocation[0] += v.getWidth() / 2;
                    startUserActivity(startingLocation, user.getObjectId(), user.getObjectId().
                            equals(ParseUser.getCurrentUser().getObjectId()));
                }
            }
        });


        // Runs last, after the adapter and scroll listener exist, because its callback adds rows
        // to feedAdapter. Page 1 with this count means a skip of 0.
        fillFeed(1, count);
    }

    @AskPermission({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.FLASHLIGHT,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    private void startBroadcastActivityWithPermission(String type) {


        try
        {
            JoinPoint point = Factory.makeJP(broadcastActivityJoinPoint, this, this, type);
            LetAspect aspect = LetAspect.aspectOf();
            // The argument array is ordered activity, type, join point, which is the parameter
            // order of startBroadcastActivityWithPermission_aroundBody0.
            Object[] os = { this, type, point };
            aspect.annotatedMethods(new LiveFeedActivity$AjcClosure1(os).linkClosureAndJoinPoint(69904), this);
            return;
        } catch (Throwable throwable) {
            // rethrowUnchecked throws by itself and never returns. The throw keyword only lets the
            // compiler see that the catch block ends the method.
            throw rethrowUnchecked(throwable);
        }

    }

    /**
     * Static, so the activity is passed in explicitly as a parameter. It only calls
     * Util.startBroadcastActivity with the type.
     */
    static final void startBroadcastActivityWithPermission_aroundBody0(LiveFeedActivity activity, String type, JoinPoint joinPoint) {

        Util.startBroadcastActivity(activity, type);

    }


    /**
     * Same gating pattern for the talk screen, with the same six permissions and no argument
     * besides the join point; its body is startTalkyActivityWithPermission_aroundBody2.
     */
    @AskPermission({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.FLASHLIGHT,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    private void startTalkyActivityWithPermission() {

        try
        {
            JoinPoint point = Factory.makeJP(talkyActivityJoinPoint, this, this);
            LetAspect aspect = LetAspect.aspectOf();
            Object[] os = { this, point };
            aspect.annotatedMethods(new LiveFeedActivity$AjcClosure3(os).linkClosureAndJoinPoint(69904), this);
            return;
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Assigned once by initJoinPoints during class initialisation and only read afterwards.
     */
    private static JoinPoint.StaticPart broadcastActivityJoinPoint;
    private static JoinPoint.StaticPart talkyActivityJoinPoint;

    static final void startTalkyActivityWithPermission_aroundBody2(LiveFeedActivity activity, JoinPoint joinPoint) {

        Util.startTalkyActivity(activity);

    }

    /**
     * Opens a profile from a screen point. For the current user it starts at once with
     * ParseUser.getCurrentUser() and finishes this screen. For anyone else the method returns
     * before the profile opens, and this screen stays open behind it.
     */
    private void startUserActivity(final int[] startingLocation, String userId, boolean myId) {
        if (!myId) {
            // The user is fetched in the background. On a ParseException the exception is
            // logged and no profile opens.
            ParseObject.createWithoutData(ParseUser.class, userId).fetchIfNeededInBackground(new GetCallback<ParseUser>() {
                @Override
                public void done(ParseUser user, ParseException pex) {
                    if (pex == null) {
                        UserProfileActivity.startUserProfileFromLocation(startingLocation, LiveFeedActivity.this, user, false);
                        overridePendingTransition(0, 0);
                    } else {
                        Crashlytics.logException(pex);
                    }
                }
            });
        } else {
            UserProfileActivity.startUserProfileFromLocation(startingLocation, this, ParseUser.getCurrentUser(), true);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Inserts streams newer than the top row at the head of the list and ends the pull-to-refresh.
     * It does nothing when the adapter has not been created yet. Its filters match fillFeed, plus
     * a strictly later createdAt bound.
     */
    private void getNewItems(final int count) {
        if (feedAdapter != null) {
            final PopularFeedViewModel item = feedAdapter.getFirstItem();


            // When the list is empty, the bound is a fixed day set through the year, month and day
            // fields of the current calendar, so its hours, minutes and seconds are those of the
            // moment of the call.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, 2015);
            cal.set(Calendar.MONTH, Calendar.APRIL);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            Date dateDefault = cal.getTime();
            Date date = item != null ? feedAdapter.getFirstItem().CreatedAt : dateDefault;
            ParseQuery<Stream> query1 = ParseQuery.getQuery(Stream.class);
            ParseQuery<Stream> query2 = ParseQuery.getQuery(Stream.class);
            query1.whereEqualTo("streamState", "STREAMING");
            query2.whereEqualTo("streamState", "DELAYEDSTREAMING");


            List<ParseQuery<Stream>> queries = new ArrayList<ParseQuery<Stream>>();
            queries.add(query1);
            queries.add(query2);


            ParseQuery<Stream> query4 = ParseQuery.or(queries);

            query1 = ParseQuery.getQuery(Stream.class);
            query1.whereEqualTo("isPrivate", true);
            // Equality on the "sharedUsers" column matches when that array contains the current
            // user, since Parse treats equality against an array field as membership.
            query1.whereEqualTo("sharedUsers", ParseUser.getCurrentUser());

            query2 = ParseQuery.getQuery(Stream.class);
            query2.whereEqualTo("isPrivate", false);

            ParseQuery<Stream> query3 = ParseQuery.getQuery(Stream.class);
            query3.whereEqualTo("isPrivate", true);
            query3.whereEqualTo("caster", ParseUser.getCurrentUser());
            List<ParseQuery<Stream>> privateQueries = new ArrayList<ParseQuery<Stream>>();
            privateQueries.add(query2);
            privateQueries.add(query1);
            privateQueries.add(query3);


            ParseQuery<Stream> queryx = ParseQuery.or(privateQueries);
            ParseQuery<StreamPublicInformation> innerQuery = new ParseQuery<StreamPublicInformation>("StreamPublicInformation");
            // Streams are kept only when their StreamPublicInformation has a flagCount of 5 or
            // less; each confirmed report in the overflow menu calls incrementFlagCount on that
            // object.
            innerQuery.whereLessThanOrEqualTo("flagCount", 5);
            // The feed query is queryx, the OR of public streams, private streams shared with the
            // current user and private streams cast by the current user, limited to live states.
            query4 = queryx;
            query4.whereContainedIn("streamState", Arrays.asList("STREAMING", "DELAYEDSTREAMING"));
            query4.whereEqualTo("isDeleted", false);
            query4.whereMatchesQuery("streamPublicInformation", innerQuery);
            // The comparison is strictly greater than, so the current top row is not returned
            // again.
            query4.whereGreaterThan("createdAt", date);
            query4.orderByDescending("createdAt");
            // Including the caster and the info object lets the loop read getCaster and the
            // comment and like counts from the results without further fetches.
            query4.include("caster");
            query4.include("streamPublicInformation");

            // The limit uses the class constant Count, while the full-page test below uses the
            // count parameter. The only caller passes Count, so both are 10.
            query4.setSkip(0).setLimit(Count);
            query4.findInBackground(new FindCallback<Stream>() {
                @Override
                public void done(List<Stream> results, ParseException e) {
                    if (e == null) {

                        // Results arrive newest first and are reversed before each one is inserted
                        // at index 0, so the newest ends on top. Example: results C, B, A (C
                        // newest) become A, B, C, and inserting A, then B, then C at 0 leaves C,
                        // B, A above the old rows.
                        Collections.reverse(results);
                        // A full page can mean there are more new streams than were fetched, which
                        // would leave a gap between the new rows and the old ones. So the old rows
                        // are cleared and paging restarts at page 1, with loading false.
                        // getItemCount is read after clear, so for an adapter that then reports 0
                        // and a count of 10, previousTotal becomes 10.
                        if(results.size() == count)
                        {
                            feedAdapter.clear();
                            endlessRecyclerOnScrollListener.resetCurrentPage();
                            endlessRecyclerOnScrollListener.reset(feedAdapter.getItemCount() + results.size(), false);
                        }

                        for (Stream result : results) {
                            PopularFeedViewModel pvm = new PopularFeedViewModel();
                            pvm.Description = result.getDescription();
                            pvm.Caster = result.getCaster();
                            pvm.City = result.getCity();
                            // The comment and like counts come from the included info object, not
                            // from the stream itself.
                            pvm.CommentCount = ((StreamPublicInformation) result.getParseObject("streamPublicInformation")).getCommentCount();
                            pvm.Country = result.getCountry();
                            pvm.CreatedAt = result.getCreatedAt();
                            pvm.Duration = result.getDuration();
                            // Given the streamState filter, every result here gets true.
                            pvm.IsLive = result.getStreamState().equals("STREAMING") || result.getStreamState().equals("DELAYEDSTREAMING");
                            pvm.LikeCount = ((StreamPublicInformation) result.getParseObject("streamPublicInformation")).getLikeCount();
                            pvm.Location = result.getLocation();
                            pvm.ShowLocation = result.getShowLocation();
                            pvm.ObjectId = result.getObjectId();
                            pvm.StreamUrl = result.getStreamUrl();
                            pvm.Title = result.getTitle();
                            pvm.ThumbnailUrl = result.getThumbnailUrl();
                            pvm.VODUrl = result.getUploadUrl();
                            // Video URLs are normalised. Null or empty becomes "". A value
                            // containing "/mp4/" gets the origin host prefix replaced by the edge
                            // host prefix and ".mp4" appended. A value containing "/flv/" has that
                            // segment turned into "/mp4/" before the same steps, and any other
                            // value is kept. Example: "p/flv/abc" becomes "p/mp4/abc.mp4". The
                            // original URL below follows the same rules.
                            pvm.VODUrl = ((pvm.VODUrl == null || pvm.VODUrl.isEmpty())) ? "" : pvm.VODUrl;
                            pvm.OriginalUrl = result.getOriginalUrl();
                            pvm.OriginalUrl = ((pvm.OriginalUrl == null || pvm.OriginalUrl.isEmpty())) ? "" : pvm.OriginalUrl;
                            if (pvm.VODUrl.contains("/mp4/")) {
                                pvm.VODUrl = pvm.VODUrl.replace("http://media-origin.example/", "http://cdn-edge.example/") + ".mp4";
                            } else if (pvm.VODUrl.contains("/flv/")) {

                                pvm.VODUrl = pvm.VODUrl.replace("/flv/", "/mp4/").replace("http://media-origin.example/", "http://cdn-edge.example/") + ".mp4";
                            }

                            if (pvm.OriginalUrl.contains("/mp4/")) {
                                pvm.OriginalUrl = pvm.OriginalUrl.replace("http://media-origin.example/", "http://cdn-edge.example/") + ".mp4";
                            } else if (pvm.OriginalUrl.contains("/flv/")) {

                                pvm.OriginalUrl = pvm.OriginalUrl.replace("/flv/", "/mp4/").replace("http://media-origin.example/", "http://cdn-edge.example/") + ".mp4";
                            }
                            pvm.SocialUrl = result.getSocialUrl();
                            pvm.S3Key = result.getS3FileKey();
                            pvm.isVideoShortened = result.getIsVideoShortened();
                            pvm.isPrivate = result.getIsPrivate();
                            pvm.isBlurred = result.getIsBlurred();
                            // Every row starts as not liked by the viewer; nothing here looks
                            // likes up.
                            pvm.LikedByViewer = false;
                            feedAdapter.insert(pvm,0);
                        }

                        // refreshComplete ends the pull-to-refresh animation. It is also called in
                        // the error branch, so the header closes after either outcome.
                        liveFeed.mPtrFrameLayout.refreshComplete();
                        feedAdapter.updateItems(true);
                        // Jumps to the top so the rows just inserted at index 0 are in view.
                        linearLayoutManager.scrollToPosition(0);

                    } else {
                        liveFeed.mPtrFrameLayout.refreshComplete();
                        Util.HandleParseException(e,LiveFeedActivity.this);

                    }
                }
            });
        }
    }

    /**
     * Counts streams newer than the top row, using the same filters as getNewItems, and shows a
     * toast when there are any; the list itself is left unchanged. It reads feedAdapter without a
     * check and relies on onResume having tested it.
     */
    private void checkNewItems(final int count) {
        final PopularFeedViewModel item = feedAdapter.getFirstItem();


        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, 2015);
        cal.set(Calendar.MONTH, Calendar.APRIL);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        Date dateDefault = cal.getTime();
        // The bound is the first row's creation time, or the fixed default day when the list is
        // empty, exactly as in getNewItems.
        Date date = item != null ? feedAdapter.getFirstItem().CreatedAt : dateDefault;
        ParseQuery<Stream> query1 = ParseQuery.getQuery(Stream.class);
        ParseQuery<Stream> query2 = ParseQuery.getQuery(Stream.class);
        query1.whereEqualTo("streamState", "STREAMING");
        query2.whereEqualTo("streamState", "DELAYEDSTREAMING");


        List<ParseQuery<Stream>> queries = new ArrayList<ParseQuery<Stream>>();
        queries.add(query1);
        queries.add(query2);


        ParseQuery<Stream> query4 = ParseQuery.or(queries);

        query1 = ParseQuery.getQuery(Stream.class);
        query1.whereEqualTo("isPrivate", true);
        query1.whereEqualTo("sharedUsers", ParseUser.getCurrentUser());

        query2 = ParseQuery.getQuery(Stream.class);
        query2.whereEqualTo("isPrivate", false);

        ParseQuery<Stream> query3 = ParseQuery.getQuery(Stream.class);
        query3.whereEqualTo("isPrivate", true);
        query3.whereEqualTo("caster", ParseUser.getCurrentUser());
        List<ParseQuery<Stream>> privateQueries = new ArrayList<ParseQuery<Stream>>();
        privateQueries.add(query2);
        privateQueries.add(query1);
        privateQueries.add(query3);


        ParseQuery<Stream> queryx = ParseQuery.or(privateQueries);
        ParseQuery<StreamPublicInformation> innerQuery = new ParseQuery<StreamPublicInformation>("StreamPublicInformation");
        innerQuery.whereLessThanOrEqualTo("flagCount", 5);
        query4 = queryx;
        query4.whereContainedIn("streamState", Arrays.asList("STREAMING", "DELAYEDSTREAMING"));
        query4.whereEqualTo("isDeleted", false);
        query4.whereMatchesQuery("streamPublicInformation", innerQuery);
        query4.whereGreaterThan("createdAt", date);


        query4.setSkip(0).setLimit(Count);
        query4.countInBackground(new CountCallback() {
            @Override
            public void done(int i, ParseException e) {
                // Only a positive count shows the toast. The error argument is not checked, so the
                // outcome rests on the count value alone.
                if (i > 0) {
                    Toast.makeText(LiveFeedActivity.this, getResources().getString(R.string.popular_feed_new_items), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Loads one page of streams, newest first, and appends it to the adapter. Without a logged-in
     * user it shows the network-error state, with a retry that loads only after login. On success
     * the container shows content, or the empty view while the adapter is still empty; on error
     * the state is chosen by error code. Every retry listener reloads the same page and count it
     * was created with.
     */
    private void fillFeed(final int currentPage, final int count) {
        if (ParseUser.getCurrentUser() == null) {
            liveFeed_container.setState(MultiStateView.ContentState.ERROR_NETWORK);
            // Looked up after setState. When no view with this id exists in the hierarchy, no
            // retry listener is set.
            Button taptotretry = (Button) findViewById(R.id.tap_to_retry);
            if (taptotretry != null) {
                taptotretry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ParseUser.getCurrentUser() != null) {

                            liveFeed_container.setState(MultiStateView.ContentState.LOADING);
                            // Shows the loading state again before retrying with the same page and
                            // count. An anonymous user is sent to the login dialog, and the error
                            // state stays.
                            fillFeed(currentPage, count);
                        } else {
                            Util.LaunchLoginDialogWithClose(LiveFeedActivity.this);
                        }

                    }
                });
            }
        } else {

            ParseQuery<Stream> query1 = ParseQuery.getQuery(Stream.class);
            ParseQuery<Stream> query2 = ParseQuery.getQuery(Stream.class);
            query1.whereEqualTo("streamState", "STREAMING");
            query2.whereEqualTo("streamState", "DELAYEDSTREAMING");


            List<ParseQuery<Stream>> queries = new ArrayList<ParseQuery<Stream>>();
            queries.add(query1);
            queries.add(query2);


            ParseQuery<Stream> query4 = ParseQuery.or(queries);

            query1 = ParseQuery.getQuery(Stream.class);
            query1.whereEqualTo("isPrivate", true);
            query1.whereEqualTo("sharedUsers", ParseUser.getCurrentUser());

            query2 = ParseQuery.getQuery(Stream.class);
            query2.whereEqualTo("isPrivate", false);

            ParseQuery<Stream> query3 = ParseQuery.getQuery(Stream.class);
            query3.whereEqualTo("isPrivate", true);
            query3.whereEqualTo("caster", ParseUser.getCurrentUser());
            List<ParseQuery<Stream>> privateQueries = new ArrayList<ParseQuery<Stream>>();
            privateQueries.add(query2);
            privateQueries.add(query1);
            privateQueries.add(query3);


            ParseQuery<Stream> queryx = ParseQuery.or(privateQueries);
            ParseQuery<StreamPublicInformation> innerQuery = new ParseQuery<StreamPublicInformation>("StreamPublicInformation");
            innerQuery.whereLessThanOrEqualTo("flagCount", 5);
            query4 = queryx;
            query4.whereContainedIn("streamState", Arrays.asList("STREAMING", "DELAYEDSTREAMING"));
            query4.whereEqualTo("isDeleted", false);
            query4.whereMatchesQuery("streamPublicInformation", innerQuery);

            query4.orderByDescending("createdAt");
            query4.include("caster");
            query4.include("streamPublicInformation");

            // Pages start at 1, and skip = (currentPage - 1) * count. For example, page 3 with
            // count 10 skips 20 and returns rows 21 to 30 of the newest-first order.
            query4.setSkip((currentPage - 1) * count).setLimit(count);
            query4.findInBackground(new FindCallback<Stream>() {
                @Override
                public void done(List<Stream> results, ParseException e) {
                    if (e == null) {


                        for (Stream result : results) {
                            PopularFeedViewModel pvm = new PopularFeedViewModel();
                            pvm.Description = result.getDescription();
                            pvm.Caster = result.getCaster();
                            pvm.City = result.getCity();
                            pvm.CommentCount = ((StreamPublicInformation) result.getParseObject("streamPublicInformation")).getCommentCount();
                            pvm.Country = result.getCountry();
                            pvm.CreatedAt = result.getCreatedAt();
                            pvm.Duration = result.getDuration();
                            pvm.IsLive = result.getStreamState().equals("STREAMING") || result.getStreamState().equals("DELAYEDSTREAMING");
                            pvm.LikeCount = ((StreamPublicInformation) result.getParseObject("streamPublicInformation")).getLikeCount();
                            pvm.Location = result.getLocation();
                            pvm.ShowLocation = result.getShowLocation();
                            pvm.ObjectId = result.getObjectId();
                            pvm.StreamUrl = result.getStreamUrl();
                            pvm.Title = result.getTitle();
                            pvm.ThumbnailUrl = result.getThumbnailUrl();
                            pvm.VODUrl = result.getUploadUrl();
                            pvm.VODUrl = ((pvm.VODUrl == null || pvm.VODUrl.isEmpty())) ? "" : pvm.VODUrl;
                            pvm.OriginalUrl = result.getOriginalUrl();
                            pvm.OriginalUrl = ((pvm.OriginalUrl == null || pvm.OriginalUrl.isEmpty())) ? "" : pvm.OriginalUrl;
                            if (pvm.VODUrl.contains("/mp4/")) {
                                pvm.VODUrl = pvm.VODUrl.replace("http://media-origin.example/", "http://cdn-edge.example/") + ".mp4";
                            } else if (pvm.VODUrl.contains("/flv/")) {

                                pvm.VODUrl = pvm.VODUrl.replace("/flv/", "/mp4/").replace("http://media-origin.example/", "http://cdn-edge.example/") + ".mp4";
                            }

                            if (pvm.OriginalUrl.contains("/mp4/")) {
                                pvm.OriginalUrl = pvm.OriginalUrl.replace("http://media-origin.example/", "http://cdn-edge.example/") + ".mp4";
                            } else if (pvm.OriginalUrl.contains("/flv/")) {

                                pvm.OriginalUrl = pvm.OriginalUrl.replace("/flv/", "/mp4/").replace("http://media-origin.example/", "http://cdn-edge.example/") + ".mp4";
                            }
                            pvm.SocialUrl = result.getSocialUrl();
                            pvm.S3Key = result.getS3FileKey();
                            pvm.isVideoShortened = result.getIsVideoShortened();
                            pvm.isPrivate = result.getIsPrivate();
                            pvm.isBlurred = result.getIsBlurred();

                            pvm.LikedByViewer = false;

                            // AddItem appends to the end, which keeps the server's newest-first
                            // order across pages.
                            feedAdapter.AddItem(pvm);
                        }

                        feedAdapter.updateItems(true);

                        // The test uses the adapter's total, so a later page that returns nothing
                        // keeps the content state as long as earlier rows exist.
                        if (feedAdapter.getItemCount() > 0) {
                            liveFeed_container.setState(MultiStateView.ContentState.CONTENT);
                        } else {
                            // An empty result with an empty adapter shows the empty view, whose
                            // refresh text retries the same page once a user is logged in.
                            liveFeed_container.setState(MultiStateView.ContentState.EMPTY_VIEW);
                            TextView taptotretry = (TextView) LiveFeedActivity.this.findViewById(R.id.clicktorefresh);

                            if (taptotretry != null) {
                                taptotretry.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (ParseUser.getCurrentUser() != null) {

                                            liveFeed_container.setState(MultiStateView.ContentState.LOADING);
                                            fillFeed(currentPage, count);
                                        } else {
                                            Util.LaunchLoginDialogWithClose(LiveFeedActivity.this);
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        if (liveFeed_container != null) {
                            // Connection failures and timeouts show the network-error state with
                            // no further handling. Any other code shows the general error and is
                            // passed to Util.HandleParseException.
                            if (e.getCode() == ParseException.CONNECTION_FAILED || e.getCode() == ParseException.TIMEOUT) {
                                liveFeed_container.setState(MultiStateView.ContentState.ERROR_NETWORK);
                            } else {
                                liveFeed_container.setState(MultiStateView.ContentState.ERROR_GENERAL);
                                Util.HandleParseException(e,LiveFeedActivity.this);
                            }
                            // Both error states share the retry button looked up by this id.
                            Button taptotretry = (Button) LiveFeedActivity.this.findViewById(R.id.tap_to_retry);
                            if (taptotretry != null) {
                                taptotretry.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (ParseUser.getCurrentUser() != null) {

                                            liveFeed_container.setState(MultiStateView.ContentState.LOADING);
                                            fillFeed(currentPage, count);
                                        } else {
                                            Util.LaunchLoginDialogWithClose(LiveFeedActivity.this);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * After 500 ms, scrolls to the top and asks the adapter to show its loading view. new
     * Handler() binds to the looper of the calling thread, so the Runnable runs on that thread.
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

    @Override
    protected void onResume() {

        // The pending-talk banner shows only for a logged-in user whose "hasPendingTalky" flag is
        // true; it is hidden in every other case.
        if(ParseUser.getCurrentUser()!=null && ParseUser.getCurrentUser().getBoolean("hasPendingTalky")){
            pendingTalky.setVisibility(View.VISIBLE);
        }
        else {
            pendingTalky.setVisibility(View.GONE);
        }

        Localytics.tagScreen(LiveFeedActivity.class.getSimpleName());
        if (endlessRecyclerOnScrollListener != null) {
            // Resets paging on every resume to previousTotal 0 and loading true. The next
            // onScrolled that sees any items then clears loading and takes the current total as
            // its new baseline. current_page is left as it was.
            endlessRecyclerOnScrollListener.reset(0, true);
        }
        if (shouldExecuteOnResume) {

            if (feedAdapter != null) {
                checkNewItems(Count);
            }

        } else {
            shouldExecuteOnResume = true;
        }
        super.onResume();


    }


    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The broadcast action follows the same rule as the record button's click: "live" for a
     * logged-in user, "record" otherwise. It returns true to mark the item handled, and any other
     * item goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();


        switch (id) {


            case R.id.action_broadcast:
                if (ParseUser.getCurrentUser() != null) {
                    startBroadcastActivityWithPermission("live");
                } else {
                    startBroadcastActivityWithPermission("record");
                }
                return true;


        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Runs after super.onBackPressed, so leaving this screen with Back plays no transition.
        overridePendingTransition(0, 0);

    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the throwable is thrown unchanged, whether
        // checked or not. The declared RuntimeException return type only lets callers write "throw
        // rethrowUnchecked(t)"; the method never actually returns.
        throw (T) thrown;
    }

    //----------------- For Runtime Permission ---------------------//
    @Override
    public void onShowPermissionRationale(List<String> permissions, RuntimePermissionRequest request) {

    }

    /**
     * Builds a comma-separated list of the denied permission names and shows a dialog that cannot
     * be cancelled. Its OK button is the only way out, and it finishes this activity.
     */
    @Override
    public void onPermissionDenied(List<DeniedPermission> deniedPermissionList) {
        String denied = "";
        for (int i = 0; i < deniedPermissionList.size(); i++) {
            denied += deniedPermissionList.get(i).getPermission() + ",";
        }
        // Drops the trailing comma, and the length test keeps an empty list from calling
        // substring(0, -1). With CAMERA and RECORD_AUDIO denied, the text is their two full names
        // joined by one comma.
        if (denied.length() > 0) {
            denied = denied.substring(0, denied.length() - 1);
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.mcam_permissions_needed)
                .setCancelable(false)

                .setMessage(denied + " permissions are required. Activity will close now")
                .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        LiveFeedActivity.this.finish();
                    }
                }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the grant results to Let.handle, so the library receives the outcome of
        // requests started from the annotated methods.
        Let.handle(this, requestCode, permissions, grantResults);
    }

    //--------------ends-------------------------//

    /**
     * An {@link android.support.v7.widget.RecyclerView.OnScrollListener} for paging through the
     * data.
     */

    public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
        public String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();


        /**
         * previousTotal is the item count recorded when the last load was seen to finish. loading
         * is true from a load request until the item count grows past that value. Both start at 0
         * and true, so the first rise in count, from page 1, counts as a finished load.
         */
        private int previousTotal = 0;
        private boolean loading = true;
        /**
         * A load is triggered when at most 8 rows lie beyond the last visible one.
         */
        private int visibleThreshold = 8;
        /**
         * Shadows the activity's Count inside this class. The constructor stores the page size it
         * is given, or 10 when that size is 0.
         */
        private int Count = 10;
        /**
         * The page most recently requested. It starts at 1 because setupFeed loads page 1 itself,
         * and resetCurrentPage sets it back to 1 after a full refresh.
         */
        private int current_page = 1;
        private LinearLayoutManager mLinearLayoutManager;
        /**
         * These three values are sampled at the end of each onScrolled, so the checks in one call
         * use the values from the previous call. The very first call sees zeros and cannot trigger
         * a load.
         */
        int firstVisibleItem, visibleItemCount, totalItemCount;

        int mScrollState = 0;
        /**
         * When true, image requests tagged with the activity are paused while the list moves and
         * resumed when it becomes idle; setupFeed passes false.
         */
        boolean PicassoScrollOptimization = false;

        public EndlessRecyclerOnScrollListener(
                LinearLayoutManager linearLayoutManager, int count,
                boolean PicassoCo) {
            mLinearLayoutManager = linearLayoutManager;
            PicassoScrollOptimization = PicassoCo;
            if (count == 0)
                Count = 10;
            else
                Count = count;
        }

        /**
         * Lets the activity set the baseline and loading flag directly. onResume calls reset(0,
         * true), and a full refresh in getNewItems calls it with the new row count and false.
         */
        public void reset(int previousTotal, boolean loading) {
            this.previousTotal = previousTotal;
            this.loading = loading;
        }

        public void resetCurrentPage() {
            this.current_page = 1;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView,
                                         int scrollState) {

            mScrollState = scrollState;
            // Picasso.with returns the shared instance for this context. pauseTag and resumeTag
            // affect only requests tagged with this activity.
            Picasso picasso = Picasso.with(LiveFeedActivity.this);
            if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {

                if (PicassoScrollOptimization) {
                    picasso.resumeTag(LiveFeedActivity.this);

                }
            } else {

                if (PicassoScrollOptimization) {
                    picasso.pauseTag(LiveFeedActivity.this);

                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Each scroll event is passed to the three context menu managers before the paging
            // checks, so open menus react to scrolling.
            LiveFeedContextMenuManager.getInstance().onScrolled(recyclerView, dx, dy, false);
            FeedShareContextMenuManager.getInstance().onScrolled(recyclerView, dx, dy, false);
            FeedDeleteContextMenuManager.getInstance().onScrolled(recyclerView, dx, dy);

            // A rise in item count past the baseline means the requested page has arrived, and the
            // new count becomes the baseline.
            if (loading) {
                if (totalItemCount > previousTotal) {
                    // The list has now loaded
                    loading = false;

                    previousTotal = totalItemCount;
                }
            }
            // Loads when at most visibleThreshold rows lie beyond the visible ones. Example: 20
            // items, 5 visible and first visible 7 give 20 - 5 = 15 and 7 + 8 = 15, and since 15
            // <= 15 a load starts.
            if (!loading
                    && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {


                // The page number is incremented before the call, so the first trigger asks for
                // page 2.
                current_page++;
                onLoadMore(current_page, Count);

                // Set after the request, so no further load starts until the item count grows. If
                // a page brings no rows, the count never grows and no more pages are requested
                // until a reset.
                loading = true;
            }

            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = mLinearLayoutManager.getItemCount();
            firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        }


        /**
         * Called with the incremented page number and the page size; the activity's implementation
         * passes both to fillFeed.
         */
        public abstract void onLoadMore(int current_page, int count);
    }
}
