/*
 * Exercises MainActivity's home feed: the featured and all-public filters, the rules for private
 * and deleted streams, paging, inline playback with view counting, reporting and deleting. The
 * helpers reach the RecyclerView inside the CustomUltimateRecyclerview of popularFeed_container
 * and read row ids from its FeedAdapter. They wait until the adapter is non-empty after each open
 * or tab switch, and scroll a stream's row into view before returning it. The After hook closes
 * menus after each test so a menu left open does not carry over.
 */
package in.dormero.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.marshalchen.ultimaterecyclerview.CustomUltimateRecyclerview;
import com.meetme.android.multistateview.MultiStateView;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import in.dormero.android.ParseTestCase;
import in.dormero.android.R;
import in.dormero.android.adapters.FeedAdapter;
import in.dormero.android.models.Stream;
import in.dormero.android.models.StreamPublicInformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * These qualifiers fix the screen size and density, so the number of rows laid out and the scroll
 * distances stay the same from run to run.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityFeedTest extends ParseTestCase {

    /** A recorded stream an admin has featured. */
    private static Stream featured(ParseUser caster, String description) throws Exception {
        Stream stream = TestStreams.recorded(caster, description);
        stream.put("isFeatured", true);
        stream.save();
        return stream;
    }

    private static StreamPublicInformation info(Stream stream) throws Exception {
        StreamPublicInformation info = (StreamPublicInformation) stream.getParseObject("streamPublicInformation");
        // fetch reloads the object, so counts written by the app are seen on each poll; the
        // idleUntil waits below depend on this.
        info.fetch();
        return info;
    }

    private static RecyclerView feed(MainActivity activity) {
        MultiStateView container = (MultiStateView) activity.findViewById(R.id.popularFeed_container);
        return ((CustomUltimateRecyclerview) container.getContentView()).mRecyclerView;
    }

    /** The stream ids of the feed's rows, in order. */
    private static List<String> ids(MainActivity activity) {
        FeedAdapter adapter = (FeedAdapter) feed(activity).getAdapter();
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ids.add(adapter.getItemObjectId(i));
        }
        return ids;
    }

    /** Waits until the feed has rows again (after a start or a reload). */
    private static void loaded(final MainActivity activity) throws Exception {
        // The wait ends on any non-empty adapter, so it relies on the rows being present once
        // loading has finished.
        idleUntil(() -> feed(activity).getAdapter().getItemCount() > 0);
    }

    /** Opens the home feed with the filter a launch gives it (0 featured, 1 all public). */
    private static MainActivity open(int filterType) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("filtertype", filterType);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        loaded(activity);
        return activity;
    }

    /** The row of the stream, scrolled into view. */
    private static View row(MainActivity activity, Stream stream) {
        int position = ids(activity).indexOf(stream.getObjectId());
        // After scrolling, the main looper runs for 100 ms so the RecyclerView can lay out the row
        // before its holder is read.
        feed(activity).scrollToPosition(position);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return feed(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    @After
    public void closeMenus() {
        TestStreams.closeMenus();
    }

    @Test
    public void homeFeedShowsFeaturedStreamsThenAllPublicOnes() throws Exception {
        ParseUser caster = signUpFreshUser();
        Stream plain = TestStreams.saved(caster, unique("plain"));
        Stream star = featured(caster, unique("star"));
        signUpFreshUser();

        MainActivity activity = open(0);
        assertTrue(ids(activity).contains(star.getObjectId()));
        assertFalse(ids(activity).contains(plain.getObjectId()));

        // On the all-public tab the featured star must still be listed and must come before the
        // plain stream.
        activity.findViewById(R.id.tvAllPublicButtonHolder).performClick();
        loaded(activity);
        List<String> ids = ids(activity);
        assertTrue(ids.indexOf(star.getObjectId()) >= 0);
        assertTrue(ids.indexOf(star.getObjectId()) < ids.indexOf(plain.getObjectId()));
    }

    @Test
    public void privateStreamsShowOnlyForTheirCasterAndSharedUsersAndDeletedOnesNever() throws Exception {
        ParseUser viewer = signUpFreshUser();
        ParseUser caster = signUpFreshUser();
        Stream shared = TestStreams.recorded(caster, unique("shared"));
        shared.setIsPrivate(true);
        shared.setSharedUsers(Collections.singletonList(viewer));
        Stream notShared = TestStreams.recorded(caster, unique("notshared"));
        notShared.setIsPrivate(true);
        Stream deleted = TestStreams.recorded(caster, unique("deleted"));
        deleted.setIsDeleted(true);
        Stream.saveAll(Arrays.asList(shared, notShared, deleted));
        // Logs back in as the viewer, so that the own stream belongs to the viewer and the feed is
        // opened as the viewer.
        ParseUser.logIn(viewer.getUsername(), "secret123");
        Stream own = TestStreams.recorded(viewer, unique("own"));
        own.setIsPrivate(true);
        own.save();

        // Filter 1 is the all-public feed, where the rules for private and deleted streams are
        // checked.
        List<String> ids = ids(open(1));

        assertTrue(ids.contains(shared.getObjectId()));
        assertTrue(ids.contains(own.getObjectId()));
        assertFalse(ids.contains(notShared.getObjectId()));
        assertFalse(ids.contains(deleted.getObjectId()));
    }

    /** Scrolls the feed until the next page has come in. */
    private static void scrollToNextPage(MainActivity activity) throws Exception {
        int shown = ids(activity).size();
        idleUntil(() -> {
            // Each poll scrolls 50 pixels along x. The wait ends once the row count grows past the
            // count taken before scrolling began.
            feed(activity).scrollBy(50, 0);
            return ids(activity).size() > shown;
        });
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAlsoAfterATabSwitch() throws Exception {
        ParseUser caster = signUpFreshUser();
        List<Stream> streams = new ArrayList<Stream>();
        // Eleven featured streams make one more than the first page holds. Newest first, page 1
        // runs from streams[10] at index 0 to streams[1] at index 9, and streams[0] arrives only
        // with page 2, at index 10.
        for (int i = 0; i < 11; i++) {
            streams.add(featured(caster, unique("page")));
        }
        final MainActivity activity = open(0);
        assertEquals(10, ids(activity).size());
        assertEquals(streams.get(10).getObjectId(), ids(activity).get(0));
        assertEquals(streams.get(1).getObjectId(), ids(activity).get(9));

        scrollToNextPage(activity);
        assertEquals(streams.get(0).getObjectId(), ids(activity).get(10));
        // The set check proves that no stream appears twice across the two pages.
        assertEquals(ids(activity).size(), new java.util.HashSet<String>(ids(activity)).size());

        // back on Featured, paging starts again at page 2
        activity.findViewById(R.id.tvAllPublicButtonHolder).performClick();
        loaded(activity);
        activity.findViewById(R.id.tvFeaturedButtonHolder).performClick();
        loaded(activity);
        assertEquals(10, ids(activity).size());
        scrollToNextPage(activity);
        assertEquals(streams.get(0).getObjectId(), ids(activity).get(10));
    }

    @Test
    public void tappingAStreamPlaysItInlineAndCountsTheView() throws Exception {
        final Stream star = featured(signUpFreshUser(), unique("star"));
        signUpFreshUser();
        // the feed plays the stream's MP4 address (its FLV upload address, rewritten)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:9/mp4/" + star.getDescription() + ".mp4"),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        MainActivity activity = open(0);

        row(activity, star).findViewById(R.id.ivFeedCenter).performClick();
        TextureView texture = (TextureView) ((ViewGroup) activity.findViewById(R.id.videoframe)).getChildAt(0);
        // No surface is created by the test environment, so the test calls the listener itself
        // with a new SurfaceTexture of 320 by 180. The wait then ends once viewCount reaches 1,
        // and the progress view must be hidden by then.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);

        idleUntil(() -> info(star).getInt("viewCount") == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void sixthReportHidesTheStreamFromTheFeed() throws Exception {
        ParseUser caster = signUpFreshUser();
        featured(caster, unique("star"));
        final Stream reported = featured(caster, unique("reported"));
        StreamPublicInformation flags = info(reported);
        // Five flags already on the stream, plus one report made through the menu and confirmed,
        // give six.
        flags.increment("flagCount", 5);
        flags.save();
        signUpFreshUser();
        MainActivity activity = open(0);
        assertTrue(ids(activity).contains(reported.getObjectId()));

        row(activity, reported).findViewById(R.id.btnMore).performClick();
        activity.findViewById(R.id.ctxReport).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The stored count is polled through info(), which fetches it fresh each time.
        idleUntil(() -> info(reported).getInt("flagCount") == 6);

        // Reopening the Featured tab reloads the feed, and the stream with six reports must now be
        // left out.
        activity.findViewById(R.id.tvFeaturedButtonHolder).performClick();
        loaded(activity);
        assertFalse(ids(activity).contains(reported.getObjectId()));
    }

    @Test
    public void deletingOwnStreamFromTheFeedRemovesItsRowAndTheRowsBelowKeepTheirStreams() throws Exception {
        ParseUser me = signUpFreshUser();
        Stream below = featured(me, unique("below"));
        Stream own = featured(me, unique("own"));
        final MainActivity activity = open(0);

        row(activity, own).findViewById(R.id.btnDelete).performClick();
        activity.findViewById(R.id.ctxDelete).performClick();
        idleUntil(() -> !ids(activity).contains(own.getObjectId()));
        // masterGet reads the stored Stream, which shows that deleting sets isDeleted instead of
        // removing the object.
        assertTrue(TestStreams.masterGet("Stream", own.getObjectId()).getBoolean("isDeleted"));

        TestStreams.closeMenus();
        // The "view post" entry for the stream below must start SinglePostActivity with that
        // stream's id, so the rows that remain are still bound to their own streams.
        row(activity, below).findViewById(R.id.btnMore).performClick();
        activity.findViewById(R.id.ctxViewPost).performClick();
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(SinglePostActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(below.getObjectId(), post.getStringExtra("ObjectId"));
    }
}
