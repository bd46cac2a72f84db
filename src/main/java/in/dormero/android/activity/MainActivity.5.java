package in.dormero.android.activity;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.ImageView;
import android.widget.TextView;
import butterknife.InjectView;
import com.canelmas.let.RuntimePermissionListener;
import com.meetme.android.multistateview.MultiStateView;
import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import in.dormero.android.R;
import in.dormero.android.adapters.FeedAdapter;
import in.dormero.android.extras.Util;
import in.dormero.android.interfaces.TagClick;
import in.dormero.android.models.PopularFeedViewModel;
import in.dormero.android.models.Stream;
import in.dormero.android.models.StreamPublicInformation;
import in.dormero.android.player.DemoPlayer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MainActivity extends ImmersiveActivity implements DemoPlayer.Listener, TagClick, RuntimePermissionListener {

    private FeedAdapter feedAdapter;
    Snackbar snackbar;
    private LinearLayoutManager linearLayoutManager;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;

    @InjectView(R.id.popularFeed_container)
    MultiStateView popularfeed_container;

    @InjectView(R.id.ivAllPublicButton)
    ImageView ivAllPublicButton;

    @InjectView(R.id.ivLiveButton)
    ImageView ivLiveButton;

    @InjectView(R.id.ivFeaturedButton)
    ImageView ivFeaturedButton;

    @InjectView(R.id.tvAllPublicButton)
    TextView tvAllPublicButton;

    @InjectView(R.id.tvLiveButton)
    TextView tvLiveButton;

    @InjectView(R.id.tvFeaturedButton)
    TextView tvFeaturedButton;

    private static int filterType;

    /**
     * Fetches streams newer than the first item in the feed and prepends them. Nothing happens
     * before the adapter exists.
     */
    private void getNewItems(final int count) {
        if (feedAdapter != null) {

            final PopularFeedViewModel item = feedAdapter.getFirstItem();
            Calendar cal = Calendar.getInstance();
            // Calendar months are zero-based, so 3 is the fourth month. The time of day stays at
            // the current time. This date is only used when the feed is empty or its first item
            // has no CreatedAt.
            cal.set(2015, 3, 1);
            Date dateDefault = cal.getTime();
            final Date date = item != null && item.CreatedAt != null ? item.CreatedAt : dateDefault;

            ParseQuery innerQuery = new ParseQuery("StreamPublicInformation");
            // Streams whose public information has more than 5 flags are excluded.
            innerQuery.whereLessThanOrEqualTo("flagCount", 5);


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

            // The OR admits three kinds of stream: public ones, private ones shared with the
            // current user, and private ones cast by the current user. The constraints added after
            // this line apply to all three.
            ParseQuery<Stream> query7 = ParseQuery.or(queries);
            query7.whereEqualTo("streamState", "RECORDED");
            query7.whereEqualTo("isVideoShortened", true);
            query7.whereEqualTo("isDeleted", false);

            // filterType 0 limits results to featured streams and highlights the Featured button.
            // 1 highlights All Public. Any other value adds no filter and leaves the colours as
            // they are. filterType is static, so every instance shares it.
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
            // Strictly greater, so the item already at the top is not fetched again.
            query7.whereGreaterThan("createdAt", date);
            query7.orderByDescending("createdAt");
            query7.include("caster");
            query7.include("streamPublicInformation");
            // At most 10 newer streams are loaded per call.
            query7.setSkip(0).setLimit(10);

            query7.findInBackground(new FindCallback<Stream>() {
                @Override
                public void done(List<Stream> results, ParseException e) {
                    if (e == null) {
                        // The query returns newest first. Reversing it lets each insert at
                        // position 0 put the newest on top. For example, results C,B,A become
                        // A,B,C; inserting A, then B, then C at 0 gives C,B,A ahead of the older
                        // items.
                        Collections.reverse(results);
                        // When exactly count items come back, the old list is dropped and paging
                        // restarts, so this batch alone fills the feed.
                        if (results.size() == count) {
                            feedAdapter.clear();
                            endlessRecyclerOnScrollListener.resetCurrentPage();
                        }
                        for (Stream stream : results) {

                            PopularFeedViewModel pvm = new PopularFeedViewModel();
                            pvm.Description = stream.getDescription();
                            pvm.Caster = stream.getCaster();
                            pvm.City = stream.getCity();
                            // The cast and count depend on include("streamPublicInformation")
                            // above, which brings the nested object back along with the stream.
                            pvm.CommentCount = ((StreamPublicInformation) stream.getParseObject("streamPublicInformation")).getCommentCount();
                            pvm.Country = stream.getCountry();
                            pvm.CreatedAt = stream.getCreatedAt();
                            pvm.Duration = stream.getDuration();
                            // The query keeps only RECORDED streams, so this is false for every
                            // item loaded here.
                            pvm.IsLive = stream.getStreamState().equals("STREAMING") || stream.getStreamState().equals("DELAYEDSTREAMING");
                            pvm.LikeCount = ((StreamPublicInformation) stream.getParseObject("streamPublicInformation")).getLikeCount();
                            pvm.Location = stream.getLocation();
                            pvm.ShowLocation = stream.getShowLocation();
                            pvm.ObjectId = stream.getObjectId();
                            pvm.StreamUrl = stream.getStreamUrl();
                            pvm.Title = stream.getTitle();
                            pvm.ThumbnailUrl = stream.getThumbnailUrl();

                            pvm.VODUrl = stream.getUploadUrl();
                            // A null or empty URL becomes "", so the contains() checks below can
                            // run without a null check.
                            pvm.VODUrl = pvm.VODUrl != null && !pvm.VODUrl.isEmpty() ? pvm.VODUrl : "";

                            pvm.OriginalUrl = stream.getOriginalUrl();
                            pvm.OriginalUrl = pvm.OriginalUrl != null && !pvm.OriginalUrl.isEmpty() ? pvm.OriginalUrl : "";

                            // An mp4 path gets the CDN host and a ".mp4" suffix. An flv path is
                            // also moved to the mp4 folder, so ".../flv/abc" on the streaming host
                            // becomes ".../mp4/abc.mp4" on the CDN host. Any other URL is left
                            // unchanged.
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
                            pvm.LikedByViewer = false;
                            feedAdapter.insert(pvm, 0);
                        }
                        feedAdapter.updateItems(true);
                        // Scrolls to the top so the inserted items are visible.
                        linearLayoutManager.scrollToPosition(0);
                        // The snackbar is dismissed whether the query succeeds or fails.
                        if (snackbar != null) {
                            snackbar.dismiss();
                        }
                    } else {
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
     * Counts streams newer than the first item in the feed, using the same filters as getNewItems,
     * and shows a short notice if there are any. The feed itself is not changed.
     */
    private void checkNewItems(final int count) {
        if (feedAdapter != null) {
            final PopularFeedViewModel item = feedAdapter.getFirstItem();

            try {
                // If the adapter has items but the first one has no CreatedAt, no check is made.
                // Falling back to the default date would count almost every stream.
                if (item == null || item.CreatedAt == null) {
                    if (feedAdapter.getItemCount() > 0) {
                        return;
                    }
                }
            } catch (Exception e) {
                return;
            }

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
            // No ordering is set because only the count is used.
            query7.setSkip(0).setLimit(10);

            query7.countInBackground(new CountCallback() {
                @Override
                public void done(int i, ParseException e) {
                    // A failed count shows nothing unless i is positive. Errors are not passed to
                    // Util.HandleParseException here.
                    if (i > 0) {
                        // This snackbar is not stored in the snackbar field, so getNewItems never
                        // dismisses it. It closes after LENGTH_SHORT.
                        Snackbar.make(popularfeed_container, MainActivity.this.getResources().getString(R.string.popular_feed_new_items), Snackbar.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

}
