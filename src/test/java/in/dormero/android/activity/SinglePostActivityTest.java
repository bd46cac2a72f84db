/*
 * Robolectric tests of SinglePostActivity opened only by a stream's object id, as a notification
 * opens it. Tests usually create a post with TestStreams as one signed-up user and then sign up a
 * second user who becomes the viewer. open waits until the caption is filled or the activity is
 * finishing, so a test can check either a shown post or a closed screen. The like, delete, share
 * and report actions are then clicked, and their effects are read back from the server: info
 * refetches a post's public information, and likeRows queries the ActivityTable rows a like
 * writes.
 */
package in.dormero.android.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import in.dormero.android.ParseTestCase;
import in.dormero.android.R;
import in.dormero.android.models.Stream;
import in.dormero.android.models.StreamPublicInformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SinglePostActivityTest extends ParseTestCase {

    /** Opens the post as a notification does (its id only) and waits until it is shown or closed. */
    private static SinglePostActivity open(String streamId) throws Exception {
        // The intent carries nothing but the "ObjectId" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SinglePostActivity.class);
        intent.putExtra("ObjectId", streamId);
        final SinglePostActivity activity = Robolectric.buildActivity(SinglePostActivity.class, intent).setup().get();
        final TextView caption = (TextView) activity.findViewById(R.id.tvUserFeedCaption);
        // The post loads asynchronously; a filled caption means it is shown, and finishing means
        // the activity gave up. open returns in both cases.
        idleUntil(() -> caption.getText().length() > 0 || activity.isFinishing());
        return activity;
    }

    private static StreamPublicInformation info(Stream stream) throws Exception {
        StreamPublicInformation info = (StreamPublicInformation) stream.getParseObject("streamPublicInformation");
        // Fetching gives the current server counters instead of the copy linked when the stream
        // was loaded.
        info.fetch();
        return info;
    }

    private static ParseQuery<ParseObject> likeRows(ParseUser from, Stream stream) {
        // Like records are matched on the user in "From", the action "Liked", and the stream's
        // object id as the "ActedOn" value.
        ParseQuery<ParseObject> rows = ParseQuery.getQuery("ActivityTable");
        rows.whereEqualTo("From", from);
        rows.whereEqualTo("Action", "Liked");
        rows.whereEqualTo("ActedOn", stream.getObjectId());
        return rows;
    }

    @After
    public void closeMenus() {
        // Runs after every test, including one that fails partway through with a menu open.
        TestStreams.closeMenus();
    }

    @Test
    public void opensThePostOfTheGivenId() throws Exception {
        ParseUser caster = signUpFreshUser();
        Stream stream = TestStreams.saved(caster, unique("post"));
        // The second sign-up makes the viewer someone other than the caster, which is why the
        // delete button is expected to be gone.
        signUpFreshUser();

        SinglePostActivity activity = open(stream.getObjectId());

        assertEquals(stream.getDescription(), ((TextView) activity.findViewById(R.id.tvUserFeedCaption)).getText().toString());
        assertEquals(caster.getUsername(), ((TextView) activity.findViewById(R.id.tvUserProfileName)).getText().toString());
        // Delete is hidden because the viewer does not own the post.
        assertEquals(View.GONE, activity.findViewById(R.id.btnDelete).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPostWithoutAnMp4OrFlvUploadStillOpensAndRefusesToPlay() throws Exception {
        Stream stream = TestStreams.recorded(signUpFreshUser(), unique("post"));
        // An upload URL whose path is neither an mp4 nor an flv file; the screen must still open,
        // and only the play click is refused.
        stream.setUploadUrl("http://127.0.0.1:9/hls/" + stream.getDescription());
        stream.save();
        signUpFreshUser();

        SinglePostActivity activity = open(stream.getObjectId());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.ivFeedCenter).performClick();
        assertEquals("Cannot play this video", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingOrDeletedPostClosesTheScreen() throws Exception {
        ParseUser caster = signUpFreshUser();
        Stream deleted = TestStreams.recorded(caster, unique("post"));
        // A post flagged as deleted and an id with no row at all are expected to close the screen
        // with different toasts.
        deleted.setIsDeleted(true);
        deleted.save();
        signUpFreshUser();

        assertTrue(open(deleted.getObjectId()).isFinishing());
        assertEquals("This post does not exist anymore.", ShadowToast.getTextOfLatestToast());
        // "noSuchPost" matches no row, so the fetch itself fails.
        assertTrue(open("noSuchPost").isFinishing());
        assertEquals("Could not fetch Post details", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedOutViewerIsSentToTheStart() throws Exception {
        Stream stream = TestStreams.saved(signUpFreshUser(), unique("post"));
        // The post is created while signed in, and then the viewer is signed out before opening
        // it.
        ParseUser.logOut();

        SinglePostActivity activity = open(stream.getObjectId());

        assertTrue(activity.isFinishing());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void likeCountsTheViewerAndTellsTheCaster() throws Exception {
        ParseUser caster = signUpFreshUser();
        final Stream stream = TestStreams.saved(caster, unique("post"));
        ParseUser viewer = signUpFreshUser();
        SinglePostActivity activity = open(stream.getObjectId());

        activity.findViewById(R.id.btnLike).performClick();
        // Waits until the server's like count reaches 1.
        idleUntil(() -> info(stream).getLikeCount() == 1);

        ParseQuery<StreamPublicInformation> likedBy = ParseQuery.getQuery(StreamPublicInformation.class);
        likedBy.whereEqualTo("likes", viewer);
        // Counts the public-information rows that both list the viewer in "likes" and have this
        // post's id; exactly one proves the viewer was recorded.
        likedBy.whereEqualTo("objectId", info(stream).getObjectId());
        assertEquals(1, likedBy.count());
        final ParseQuery<ParseObject> rows = likeRows(viewer, stream);
        // The activity row is written separately from the counter, so it is waited for on its own.
        idleUntil(() -> rows.count() == 1);
        ParseObject row = rows.getFirst();
        assertEquals("Stream", row.getString("Type"));
        // The row is addressed to the caster in "To".
        assertEquals(caster.getObjectId(), row.getParseUser("To").getObjectId());
    }

    @Test
    public void onlyTheFirstLikeIsToldAndOwnPostsAreNotLiked() throws Exception {
        ParseUser caster = signUpFreshUser();
        final Stream liked = TestStreams.saved(caster, unique("post"));
        StreamPublicInformation earlier = info(liked);
        // Raises the count to 1 before the viewer likes, so the viewer's like is not the first.
        // The test then expects a count of 2 and no ActivityTable row.
        earlier.incrementLikeCount();
        earlier.save();
        ParseUser viewer = signUpFreshUser();

        open(liked.getObjectId()).findViewById(R.id.btnLike).performClick();
        idleUntil(() -> info(liked).getLikeCount() == 2);
        assertEquals(0, likeRows(viewer, liked).count());

        // The viewer is the current user, so this post is the viewer's own.
        Stream own = TestStreams.saved(viewer, unique("post"));
        SinglePostActivity ownPost = open(own.getObjectId());
        ownPost.findViewById(R.id.btnLike).performClick();
        // Clicking like on an own post leaves the counter at "0", and the server count and like
        // rows stay at zero.
        assertEquals("0", ((TextView) ((TextSwitcher) ownPost.findViewById(R.id.tsLikesCounter)).getCurrentView()).getText().toString());
        assertEquals(0, info(own).getLikeCount());
        assertEquals(0, likeRows(viewer, own).count());
    }

    @Test
    public void deleteHidesOwnPostAndClosesIt() throws Exception {
        ParseUser caster = signUpFreshUser();
        Stream stream = TestStreams.saved(caster, unique("post"));
        final SinglePostActivity activity = open(stream.getObjectId());

        activity.findViewById(R.id.btnDelete).performClick();
        // The delete button opens a menu, and its delete item performs the delete.
        activity.findViewById(R.id.ctxDelete).performClick();
        idleUntil(activity::isFinishing);

        // masterGet fetches the raw row; the test expects isDeleted set and the public "*" entry
        // dropped from the ACL, so the row is hidden rather than removed.
        JSONObject stored = TestStreams.masterGet("Stream", stream.getObjectId());
        assertTrue(stored.getBoolean("isDeleted"));
        assertFalse(stored.getJSONObject("ACL").has("*"));
    }

    @Test
    public void copyLinkPutsThePostsShareLinkOnTheClipboard() throws Exception {
        ParseUser caster = signUpFreshUser();
        Stream stream = TestStreams.recorded(caster, unique("post"));
        // the link an earlier share of the caster saved (the link service is not reachable here)
        String link = RuntimeEnvironment.getApplication().getString(R.string.web_dormero_link) + "/Video/" + stream.getS3FileKey();
        // Copy is expected to use this saved social URL.
        stream.setSocialUrl(link);
        stream.save();
        SinglePostActivity activity = open(stream.getObjectId());

        activity.findViewById(R.id.btnShare).performClick();
        activity.findViewById(R.id.ctxShareCopyUrl).performClick();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is the first item of the primary clip.
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Share Url copied to clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privatePostSharedWithTheViewerCannotBeShared() throws Exception {
        ParseUser caster = signUpFreshUser();
        ParseUser viewer = signUpFreshUser();
        // Signing up the viewer made the viewer current, so the test logs back in as the caster to
        // create the private post, then as the viewer to open it.
        ParseUser.logIn(caster.getUsername(), "secret123");
        Stream stream = TestStreams.recorded(caster, unique("post"));
        stream.setIsPrivate(true);
        stream.setSharedUsers(Collections.singletonList(viewer));
        stream.save();
        ParseUser.logIn(viewer.getUsername(), "secret123");

        SinglePostActivity activity = open(stream.getObjectId());

        // A private post shared with the viewer keeps its share button disabled and shows the
        // private badge.
        assertFalse(activity.findViewById(R.id.btnShare).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.isPrivate).getVisibility());
    }

    @Test
    public void reportRaisesTheFlagCount() throws Exception {
        final Stream stream = TestStreams.saved(signUpFreshUser(), unique("post"));
        signUpFreshUser();
        SinglePostActivity activity = open(stream.getObjectId());

        activity.findViewById(R.id.btnMore).performClick();
        // More opens a menu, Report opens a confirmation dialog, and its positive button sends the
        // report.
        activity.findViewById(R.id.ctxReport).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The report shows up as flagCount 1 on the post's public information.
        idleUntil(() -> info(stream).getInt("flagCount") == 1);
    }
}
