package in.dormero.android.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import butterknife.InjectView;
import com.canelmas.let.RuntimePermissionListener;
import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.meetme.android.multistateview.MultiStateView;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import in.dormero.android.R;
import in.dormero.android.adapters.FeedAdapter;
import in.dormero.android.event.EventLogger;
import in.dormero.android.event.SmoothStreamingTestMediaDrmCallback;
import in.dormero.android.extras.Util;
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
import in.dormero.android.views.FullScreenView;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ImmersiveActivity implements DemoPlayer.Listener, TagClick,
        RuntimePermissionListener {
    private static final CookieManager defaultCookieManager;

    @InjectView(R.id.mainactivitytoolbardummy)
    RelativeLayout mainactivitytoolbardummy;
    //region Feed
    private static int filterType;
    @InjectView(R.id.tvFeaturedButton)
    TextView tvFeaturedButton;
    private Context context;
    @InjectView(R.id.popularFeed_container)
    MultiStateView popularfeed_container;
    private LinearLayoutManager linearLayoutManager;
    private FeedAdapter feedAdapter;
    private int allPixels;
    private int itemWidth;
    private int padding;
    private float lastmissingPx;
    private float lasttargetScrollPos;
    //endregion
    private boolean isInLoop = false;
    private boolean isFullVideo = false;
    @InjectView(R.id.videoframe2)
    FullScreenView videoframe2;
    @InjectView(R.id.videoframe)
    FrameLayout videoframe;
    @InjectView(R.id.progress)
    RelativeLayout progress;
    private ImageView ivFeedCenter;
    private DemoPlayer player;
    private DraggableVideo card_view;
    private boolean playerNeedsPrepare;
    private long playerPosition;
    private Uri contentUri;
    private int contentType;
    private String contentId;
    private String provider;
    private PopularFeedViewModel localItem;
    private MediaController mediaController;
    private EventLogger eventLogger;
    private boolean isScaled;
    private float itemStartHeight;
    private float itemStartY;
    private float itemStartWidth;
    TextureView texture_view;
    private float itemStartX;
    @InjectView(R.id.tvAllPublicButton)
    TextView tvAllPublicButton;
    @InjectView(R.id.tvLiveButton)
    TextView tvLiveButton;
    @InjectView(R.id.ivAllPublicButton)
    ImageView ivAllPublicButton;
    @InjectView(R.id.ivLiveButton)
    ImageView ivLiveButton;
    @InjectView(R.id.ivFeaturedButton)
    ImageView ivFeaturedButton;

    /**
     * This is a callback run once descaleView has finished its animation. Here it is used to delay
     * cleanupInternal until then.
     */
    public interface OnDescaleAnimationOver {
        void DescaleAnimationOver();
    }

    private void fillFeed(final int currentPage, final int count) {

        ParseQuery innerQuery = new ParseQuery<>("StreamPublicInformation");

        innerQuery.whereLessThanOrEqualTo("flagCount", 5);

        // Without a logged-in user the query is never sent. The retry button checks the user again
        // and only reloads once someone is logged in; otherwise it opens the login dialog.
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

            queries.add(query0);
            queries.add(query);
            queries.add(query1);

            // The OR joins three cases: public streams, private streams shared with the current
            // user, and private streams cast by the current user. Every constraint added to
            // mainQuery below applies to all three.
            ParseQuery<Stream> mainQuery = ParseQuery.or(queries);
            mainQuery.whereEqualTo("streamState", "RECORDED");
            mainQuery.whereEqualTo("isVideoShortened", true);
            mainQuery.whereEqualTo("isDeleted", false);
            // Only filterType 0 adds the featured filter. Filter types 0 and 1 each highlight
            // their own tab and grey out the others. Any other value leaves the query unfiltered
            // by featured and leaves the tab colours as they were.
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
            // This keeps only streams whose linked StreamPublicInformation has a flagCount of at
            // most 5, as set on innerQuery above.
            mainQuery.whereMatchesQuery("streamPublicInformation", innerQuery);
            mainQuery.orderByDescending("createdAt");
            mainQuery.include("caster");
            mainQuery.include("streamPublicInformation");
            // Pages are 1-based: currentPage 3 with count 10 skips 20 rows and returns rows 21 to
            // 30. A currentPage of 0 would give a negative skip.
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
                            // mainQuery only matches streamState "RECORDED", so for these results
                            // IsLive always comes out false.
                            pvm.IsLive = stream.getStreamState().equals("STREAMING")
                                    || stream.getStreamState().equals("DELAYEDSTREAMING");
                            pvm.LikeCount = ((StreamPublicInformation) stream.getParseObject
                                    ("streamPublicInformation")).getLikeCount();
                            pvm.Location = stream.getLocation();
                            pvm.ShowLocation = stream.getShowLocation();
                            pvm.ObjectId = stream.getObjectId();
                            pvm.StreamUrl = stream.getStreamUrl();
                            pvm.VODUrl = stream.getUploadUrl();
                            // A null or empty upload URL becomes "", so the contains() checks
                            // below never see null.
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
                            feedAdapter.AddItem(pvm);
                        }
                        feedAdapter.updateItems(true);
                        // The item count includes items added by earlier pages, so the empty view
                        // only shows when nothing has been loaded at all.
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
                            // Connection failures and timeouts only show the network error state.
                            // Every other code shows the general error and is also passed to
                            // HandleParseException.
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
        // This runs in both branches, right after the query is started. It only reinstalls
        // defaultCookieManager as the process-wide CookieHandler when something else has replaced
        // it.
        CookieHandler currentHandler = CookieHandler.getDefault();
        if (currentHandler != defaultCookieManager) {
            CookieHandler.setDefault(defaultCookieManager);
        }
    }

    /**
     * After 500 ms the list jumps back to the first position before the loading item is shown, so
     * the loading item is visible.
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
     * Snaps to an item based on the fractional scroll position. A fraction above 0.3 moves one
     * past the floor, otherwise it stays at the floor. With itemWidth 100: allPixels 350 gives 3.5
     * and position 4, while allPixels 320 gives 3.2 and position 3. An itemWidth of 0 makes the
     * division non-finite.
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

    private void scrollListToPosition(RecyclerView recyclerView, int position) {
        // Worked example: itemWidth 100, position 4 and padding 20 give a target of 380. With
        // allPixels at 350, the list scrolls 30 px to the right.
        float targetScrollPos = (itemWidth * position) - padding;
        float missingPx = targetScrollPos - allPixels;
        // The scroll is skipped when the list is already aligned, or when the same target was
        // already requested. This keeps repeated calls during a scroll from starting the same
        // smooth scroll again.
        if (missingPx != 0 && (lastmissingPx != missingPx || lasttargetScrollPos !=
                targetScrollPos)) {
            lastmissingPx = missingPx;
            lasttargetScrollPos = targetScrollPos;
            recyclerView.smoothScrollBy((int) missingPx, 0);
        }
    }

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
     * The player is created once and reused until releasePlayer. mediaController must be non-null
     * when a new player is created. The seek to playerPosition happens before prepare, so playback
     * resumes there. The surface is set and playback started on every call.
     */
    private void preparePlayer(Surface surface) {
        if (player == null) {
            player = new DemoPlayer(getRendererBuilder());
            player.addListener(this);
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
        // Set when the player is created and again in onError, so after an error the same player
        // is prepared again without being rebuilt.
        if (playerNeedsPrepare) {
            player.prepare();
            playerNeedsPrepare = false;
        }
        player.setSurface(surface);
        player.setPlayWhenReady(true);
    }

    /**
     * The surface is cleared before release, and the position is reset to 0, so the next player
     * starts from the beginning. mediaController is nulled here and has to be assigned again
     * before the next preparePlayer creates a player.
     */
    public void releasePlayer() {
        isInLoop = false;
        isFullVideo = false;
        if (player != null) {
            player.blockingClearSurface();
            playerPosition = 0;
            player.release();
            player = null;
            eventLogger.endSession();
            eventLogger = null;
            if (mediaController != null) {
                hideControls();
                mediaController.setEnabled(false);
                mediaController = null;
            }
        }
        // The item being played is marked as not playing so the adapter state matches the stopped
        // player.
        if (localItem != null) {
            localItem.isPlaying = false;
            localItem = null;
        }
    }

    private void cleanupPlayerUI() {
        progress.setVisibility(View.GONE);
        isInLoop = false;
        // When the video frame is scaled, cleanupInternal waits until the descale animation has
        // finished.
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
     * This fades the toolbar overlay out over 400 ms and detaches the texture view. The player
     * only has its surface cleared here; it is not released.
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
        // The view is removed from videoframe before the reference is nulled. Once the reference
        // is null it can no longer be removed.
        videoframe.removeView(texture_view);
        videoframe.setBackgroundColor(getResources().getColor(R.color.transparent));
        if (texture_view != null) {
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

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case ExoPlayer.STATE_PREPARING:
                if (progress != null) {
                    progress.setVisibility(View.VISIBLE);
                }
                break;
            case ExoPlayer.STATE_BUFFERING:
                // While looping, buffering does not show the progress overlay.
                if (progress != null && !isInLoop) {
                    progress.setVisibility(View.VISIBLE);
                }
                break;
            // When playback ends, it seeks to 0 and sets isInLoop. This hides the buffering
            // spinner and the fetch-failure toast on replays.
            case ExoPlayer.STATE_ENDED:
                if (!isFinishing()) {
                    player.seekTo(0);
                    isInLoop = true;
                    trackPlay(true);
                }
                break;
            case ExoPlayer.STATE_IDLE:
                break;
            case ExoPlayer.STATE_READY:
                if (localItem != null) {
                    localItem.isPlaying = true;
                }
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
                // This runs on every transition into READY, including after each loop seek. Each
                // time it fetches the stream and its public information, then increments and saves
                // the view count.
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

    @Override
    public void onError(Exception e) {
        if (e instanceof UnsupportedDrmException) {
            // Special case DRM failures.
            UnsupportedDrmException unsupportedDrmException = (UnsupportedDrmException) e;
            // On SDK versions below 18 the error is always reported as not supported. Otherwise
            // the message depends on whether the DRM scheme is unsupported.
            int errorMessageId = (com.google.android.exoplayer.util.Util.SDK_INT < 18) ? R.string.drm_error_not_supported
                    : (unsupportedDrmException.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME)
                    ? R.string.drm_error_unsupported_scheme : R.string.drm_error_unknown;
            Toast.makeText(context, errorMessageId, Toast.LENGTH_LONG).show();
            Crashlytics.logException(e);
        }
        // This marks the player for re-preparation and clears isInLoop, so the next preparePlayer
        // prepares again and buffering shows the spinner again.
        playerNeedsPrepare = true;
        showControls();
        progress.setVisibility(View.GONE);
        isInLoop = false;
    }
}
