/*
 * Checks LiveFeedActivity against streams saved through Parse: which streams its feed lists, in
 * what order, and what taps on a row's buttons start. Each test saves its streams first, then
 * opens the activity and waits until the adapter has items. The adapter is read from the private
 * feedAdapter field by reflection. Rows are found by the adapter position of an object id.
 */
package in.dormero.android.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import in.dormero.android.ParseTestCase;
import in.dormero.android.R;
import in.dormero.android.adapters.LiveFeedAdapter;
import in.dormero.android.models.PopularFeedViewModel;
import in.dormero.android.models.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live-streams feed, through LiveFeedActivity.
 */
public class LiveFeedActivityTest extends ParseTestCase {

    /**
     * Saves a public stream with the given state and deleted flag, and uses the state as its
     * description.
     */
    private static Stream stream(ParseUser caster, String state, boolean deleted) throws Exception {
        Stream stream = new Stream();
        stream.setCaster(caster);
        stream.setIsPrivate(false);
        stream.setStreamState(state);
        stream.setIsDeleted(deleted);
        stream.setDescription(state);
        stream.save();
        return stream;
    }

    private static LiveFeedAdapter adapter(LiveFeedActivity activity) {
        // The field is looked up by name at runtime, so renaming feedAdapter breaks these tests
        // only when they run.
        return ReflectionHelpers.getField(activity, "feedAdapter");
    }

    private static List<String> shownIds(LiveFeedActivity activity) {
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < adapter(activity).getItemCount(); i++) {
            ids.add(adapter(activity).getItemObjectId(i));
        }
        return ids;
    }

    /** The row of the stream, laid out on screen. */
    private static RecyclerView.ViewHolder row(LiveFeedActivity activity, String objectId) {
        // An id that is not shown gives indexOf -1, and a row that is not laid out has no holder;
        // either case yields null here.
        return activity.liveFeed.mRecyclerView.findViewHolderForAdapterPosition(shownIds(activity).indexOf(objectId));
    }

    private static LiveFeedActivity openWhenLoaded() throws Exception {
        final LiveFeedActivity activity = Robolectric.buildActivity(LiveFeedActivity.class).setup().get();
        idleUntil(() -> adapter(activity).getItemCount() > 0);
        return activity;
    }

    /**
     * getNextStartedActivity consumes the intent it returns, so the lambda stores it in the
     * one-element array instead of calling it a second time.
     */
    private static Intent nextStarted(LiveFeedActivity activity) throws Exception {
        final ShadowActivity shadow = shadowOf(activity);
        final Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadow.getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void listsTheStreamsInALiveStateAndOpensThePlayerOnATappedOne() throws Exception {
        ParseUser caster = signUpFreshUser();
        Stream recorded = stream(caster, "RECORDED", false);
        Stream deleted = stream(caster, "STREAMING", true);
        Stream flagged = stream(caster, "STREAMING", false);
        ParseObject flags = flagged.getParseObject("streamPublicInformation");
        // A flagCount of 6 on the linked public-information object should keep this stream out of
        // the feed, just like the recorded and deleted ones.
        flags.put("flagCount", 6);
        flags.save();
        Stream delayed = stream(caster, "DELAYEDSTREAMING", false);
        Stream streaming = stream(caster, "STREAMING", false);

        LiveFeedActivity activity = openWhenLoaded();

        // newest first; other runs may add live streams of their own
        List<String> shown = shownIds(activity);
        // Streaming was saved after delayed, so newest-first puts it earlier; the first >= 0 check
        // also proves that it is shown.
        int first = shown.indexOf(streaming.getObjectId());
        assertTrue(first >= 0 && first < shown.indexOf(delayed.getObjectId()));
        assertFalse(shown.contains(recorded.getObjectId()));
        assertFalse(shown.contains(deleted.getObjectId()));
        assertFalse(shown.contains(flagged.getObjectId()));
        assertTrue(adapter(activity).getItemByPosition(first).IsLive);

        row(activity, streaming.getObjectId()).itemView.findViewById(R.id.ivFeedCenter).performClick();

        Intent player = nextStarted(activity);
        assertEquals(MediaPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(streaming.getObjectId(), player.getStringExtra("streamId"));
    }

    @Test
    public void anotherUsersPrivateStreamIsNotListedBesideTheViewersOwn() throws Exception {
        // Both streams are private, and the feed is opened after the second sign-up, so only that
        // caster's stream should be listed.
        Stream foreign = stream(signUpFreshUser(), "STREAMING", false);
        foreign.setIsPrivate(true);
        foreign.save();
        Stream mine = stream(signUpFreshUser(), "STREAMING", false);
        mine.setIsPrivate(true);
        mine.save();

        LiveFeedActivity activity = openWhenLoaded();

        assertTrue(shownIds(activity).contains(mine.getObjectId()));
        assertFalse(shownIds(activity).contains(foreign.getObjectId()));
    }

    @Test
    public void aStreamThatStoppedSinceLoadingIsMarkedNotLiveWhenTappedAndStillPlays() throws Exception {
        ParseUser caster = signUpFreshUser();
        Stream streaming = stream(caster, "STREAMING", false);
        final LiveFeedActivity activity = openWhenLoaded();
        final String id = streaming.getObjectId();
        // the row's own check of the state is done
        idleUntil(() -> row(activity, id) != null
                && row(activity, id).itemView.findViewById(R.id.liveLabelStale).getVisibility() == View.VISIBLE);

        // The state changes to RECORDED only after the row's own check has finished, so the stream
        // is still shown as live when it is tapped. The tap must still open the player and then
        // set the item's IsLive to false.
        streaming.setStreamState("RECORDED");
        streaming.save();
        row(activity, id).itemView.findViewById(R.id.ivFeedCenter).performClick();

        Intent player = nextStarted(activity);
        assertEquals(id, player.getStringExtra("streamId"));
        PopularFeedViewModel item = adapter(activity).getItemByPosition(shownIds(activity).indexOf(id));
        assertFalse(item.IsLive);
    }

    @Test
    public void deletingOwnStreamRemovesItsRowAndTheRowBelowStillOpensItsComments() throws Exception {
        ParseUser me = signUpFreshUser();
        Stream below = stream(me, "STREAMING", false);
        Stream own = stream(me, "STREAMING", false);
        final LiveFeedActivity activity = openWhenLoaded();

        // Deleting goes through the row's delete button and then the ctxDelete entry in the menu,
        // and the test waits until the id leaves the adapter.
        row(activity, own.getObjectId()).itemView.findViewById(R.id.btnDelete).performClick();
        activity.findViewById(R.id.ctxDelete).performClick();
        idleUntil(() -> !shownIds(activity).contains(own.getObjectId()));
        // The menus are closed before the next tap so that an open menu cannot catch it.
        TestStreams.closeMenus();

        row(activity, below.getObjectId()).itemView.findViewById(R.id.btnComments).performClick();
        // The comments screen must get the id of the stream below, which shows the remaining rows
        // did not shift onto the wrong stream.
        assertEquals(below.getObjectId(), nextStarted(activity).getStringExtra("ObjectId"));
    }
}
