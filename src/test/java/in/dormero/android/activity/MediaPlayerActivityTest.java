/*
 * Tests that watch a stream in MediaPlayerActivity against the local Parse server and its SignalR
 * hub. Each test saves a caster's Stream with castersStream, logs the caster out and signs up a
 * fresh viewer, so the viewer is the current user when watch builds the activity. It then waits on
 * the live label, the chat panel or server-side counts. otherViewerJoins opens a second hub
 * connection whose OtherViewer records the chats and likes the hub relays. closeHubConnections
 * stops both that connection and the app's shared HubConnectionFactory connection after each test.
 */
package in.dormero.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import in.dormero.android.ParseTestCase;
import in.dormero.android.R;
import in.dormero.android.handlers.HubConnectionFactory;
import in.dormero.android.models.Stream;
import in.dormero.android.models.StreamComment;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.transport.AutomaticTransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Watching a stream with chat, likes and follow, through MediaPlayerActivity.
 */
public class MediaPlayerActivityTest extends ParseTestCase {

    /**
     * Discards every log line of the SignalR client; it is given to both the second connection and
     * its transport.
     */
    private static final Logger QUIET = new Logger() {
        @Override
        public void log(String message, LogLevel level) {
        }
    };

    /** What another viewer's hub connection hears. */
    public static class OtherViewer {
        /**
         * Thread-safe lists, because entries are added from the hub connection's threads while the
         * test thread reads them.
         */
        public final List<String> chats = new CopyOnWriteArrayList<String>();
        public final List<String> likers = new CopyOnWriteArrayList<String>();

        /**
         * Called by name for the hub's sentChat event once this object is subscribed; each chat is
         * recorded as id:name:text and the mod value is dropped.
         */
        public void sentChat(String userId, String userName, int mod, String text) {
            chats.add(userId + ":" + userName + ":" + text);
        }

        /**
         * Records only the liker's id for each someoneLikedStream event.
         */
        public void someoneLikedStream(String userId, int mod) {
            likers.add(userId);
        }
    }

    /**
     * Set only by otherViewerJoins, so it stays null in tests without a second viewer; the
     * after-hook checks for that.
     */
    private HubConnection otherConnection;

    @After
    public void closeHubConnections() {
        // Stops the app's shared hub connection so it does not carry over into the next test.
        HubConnectionFactory.getInstance().stop();
        if (otherConnection != null) {
            otherConnection.stop();
        }
    }

    /** A stream of the caster, signed up as the current user, with the URLs a live stream has. */
    private static Stream castersStream(String state) throws Exception {
        // signUpNamed leaves the caster as the current user, so the stream is saved under the
        // caster; callers log out afterwards before signing up the viewer.
        ParseUser caster = signUpNamed("Cass");
        Stream stream = new Stream();
        stream.setCaster(caster);
        stream.setIsPrivate(false);
        stream.setIsDeleted(false);
        stream.setStreamState(state);
        stream.setDescription("watch me");
        // The stream gets a stream URL plus original and upload URLs; removing the stream URL
        // makes the player report STREAM NOT FOUND, as the last test shows.
        stream.setStreamUrl("rtmp://streaming.example:1935/live_v1/key");
        stream.setOriginalUrl("http://streaming.example/mp4/key");
        stream.setUploadUrl("http://streaming.example/mp4/key");
        stream.save();
        return stream;
    }

    private OtherViewer otherViewerJoins(Stream stream) {
        OtherViewer viewer = new OtherViewer();
        otherConnection = new HubConnection("http://127.0.0.1", "", true, QUIET);
        HubProxy hub = otherConnection.createHubProxy("dormeroHub");
        // The viewer is subscribed before the connection starts, so it is already listening when
        // relayed events arrive.
        hub.subscribe(viewer);
        otherConnection.start(new AutomaticTransport(QUIET));
        // Joins the stream under the user id 'other', so the hub relays this stream's chats and
        // likes to the subscribed viewer.
        hub.invoke("JoinedStream", "other", stream.getObjectId());
        return viewer;
    }

    /**
     * An explicit intent carrying only the stream's object id; setup runs the full lifecycle.
     */
    private static MediaPlayerActivity watch(Stream stream) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class);
        intent.putExtra("streamId", stream.getObjectId());
        return Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();
    }

    private static String label(MediaPlayerActivity activity) {
        return ((TextView) activity.findViewById(R.id.liveLabel)).getText().toString();
    }

    private static MediaPlayerActivity watchLive(Stream stream) throws Exception {
        final MediaPlayerActivity activity = watch(stream);
        // Waits until the label reads LIVE, so the chat and like buttons act on a stream that is
        // playing.
        idleUntil(() -> "LIVE".equals(label(activity)));
        return activity;
    }

    /**
     * Lets the screen run as a device would until the condition holds: the clock advances frame by
     * frame and each frame is drawn (the chat panel slides as it is drawn).
     */
    private static void drawFramesUntil(Activity activity, Callable<Boolean> condition) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The canvas is sized to the laid-out decor view; createBitmap rejects a zero width or
        // height, so the activity must have been laid out first.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // The condition is checked before each frame, so a condition that is already true draws
        // nothing; 300 frames of 16 ms are 4.8 s of clock, which the message rounds to 5 s.
        for (int frame = 0; !condition.call(); frame++) {
            assertTrue("still waiting after 5 s of frames", frame < 300);
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            root.draw(canvas);
        }
    }

    private static ParseObject publicInformation(Stream stream) throws Exception {
        ParseObject info = stream.getParseObject("streamPublicInformation");
        // fetch reloads the pointed-to object from the server on each call, so counts that other
        // requests updated there are seen while idleUntil polls.
        info.fetch();
        return info;
    }

    @Test
    public void aChatMessageReachesTheOtherViewersAndIsSavedAsAComment() throws Exception {
        final Stream stream = castersStream("STREAMING");
        ParseUser.logOut();
        // The viewer becomes the current user, the one the chat and the comment are sent as.
        final ParseUser me = signUpFreshUser();
        // The second viewer joins before the screen opens, so it is listening when the chat is
        // sent.
        final OtherViewer other = otherViewerJoins(stream);
        final MediaPlayerActivity activity = watchLive(stream);

        ((EditText) activity.findViewById(R.id.etChat)).setText("hello all");
        activity.findViewById(R.id.btnSendChat).performClick();

        // Exactly one relayed message, formatted by OtherViewer as id:username:text.
        assertEquals(Collections.singletonList(me.getObjectId() + ":" + me.getUsername() + ":hello all"), other.chats);
        // The comment count on the stream's public information reaches 1 once the comment is
        // saved.
        idleUntil(() -> publicInformation(stream).getInt("commentCount") == 1);
        ParseQuery<StreamComment> query = ParseQuery.getQuery(StreamComment.class);
        // The saved comment is found by its parent stream and must carry the text and the viewer
        // as its user.
        query.whereEqualTo("parent", stream);
        StreamComment saved = query.getFirst();
        assertEquals("hello all", saved.getComment());
        assertEquals(me.getObjectId(), saved.getUser().getObjectId());

        // over 140 characters: refused, neither relayed nor saved
        ((EditText) activity.findViewById(R.id.etChat)).setText(new String(new char[141]).replace('\0', 'a'));
        activity.findViewById(R.id.btnSendChat).performClick();
        // Still one relayed chat and one saved comment, so the long message went nowhere.
        assertEquals(1, other.chats.size());
        assertEquals(1, query.count());
    }

    @Test
    public void likesReachTheHubAndAreCountedOnTheStreamAndTheViewer() throws Exception {
        final Stream stream = castersStream("STREAMING");
        ParseUser.logOut();
        final ParseUser me = signUpFreshUser();
        OtherViewer other = otherViewerJoins(stream);
        final MediaPlayerActivity activity = watchLive(stream);
        final ParseQuery<ParseObject> myMeta = ParseQuery.getQuery("StreamUserMeta");
        myMeta.whereEqualTo("parent", stream);
        myMeta.whereEqualTo("user", me);
        // Opening the player creates one StreamUserMeta row for this viewer and stream.
        idleUntil(() -> myMeta.count() == 1);
        // With one viewer watching, the live count and the view count are both 1.
        assertEquals(1, publicInformation(stream).getInt("liveCount"));
        assertEquals(1, publicInformation(stream).getInt("viewCount"));

        // the chat panel slides down once the stream plays; then taps on the video are likes
        final SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.slidingLayoutHolder);
        drawFramesUntil(activity, () -> panel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED);
        activity.findViewById(R.id.btnLike).performClick();
        activity.findViewById(R.id.btnLike).performClick();

        // The hub relayed both taps as likes, and they came from the viewer.
        assertEquals(2, other.likers.size());
        assertEquals(me.getObjectId(), other.likers.get(0));
        // Both likes are counted on the stream and on the viewer's meta row, which still shows the
        // viewer as connected.
        idleUntil(() -> publicInformation(stream).getInt("likeCount") == 2);
        idleUntil(() -> myMeta.getFirst().getInt("likes") == 2);
        assertTrue(myMeta.getFirst().getBoolean("isConnected"));

        // Closing the player finishes it; the meta row then turns disconnected and the live count
        // drops back to 0.
        activity.findViewById(R.id.btnClose).performClick();
        assertTrue(activity.isFinishing());
        idleUntil(() -> !myMeta.getFirst().getBoolean("isConnected"));
        idleUntil(() -> publicInformation(stream).getInt("liveCount") == 0);
    }

    @Test
    public void aSingleLikeIsSavedOnTheStreamAndTheViewer() throws Exception {
        // No second hub viewer joins here, and a single like is still saved on both counts.
        final Stream stream = castersStream("STREAMING");
        ParseUser.logOut();
        final ParseUser me = signUpFreshUser();
        final MediaPlayerActivity activity = watchLive(stream);
        final ParseQuery<ParseObject> myMeta = ParseQuery.getQuery("StreamUserMeta");
        myMeta.whereEqualTo("parent", stream);
        myMeta.whereEqualTo("user", me);
        idleUntil(() -> myMeta.count() == 1);
        final SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.slidingLayoutHolder);
        drawFramesUntil(activity, () -> panel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED);

        activity.findViewById(R.id.btnLike).performClick();

        idleUntil(() -> publicInformation(stream).getInt("likeCount") == 1);
        idleUntil(() -> myMeta.getFirst().getInt("likes") == 1);
    }

    @Test
    public void followingTheCasterWritesAFollowedRowAndUnfollowingRemovesIt() throws Exception {
        // A recorded stream; the follow button's state is read from its tag, Follow or Following.
        Stream stream = castersStream("RECORDED");
        final ParseUser caster = stream.getCaster();
        ParseUser.logOut();
        final ParseUser me = signUpFreshUser();
        MediaPlayerActivity activity = watch(stream);
        final View follow = activity.findViewById(R.id.btnUserProfileFollow);
        idleUntil(() -> "Follow".equals(follow.getTag()));
        // The button is shown to a viewer who is not the caster.
        assertEquals(View.VISIBLE, follow.getVisibility());
        final ParseQuery<ParseObject> rows = ParseQuery.getQuery("ActivityTable");
        // Follow rows are found by From the viewer and To the caster.
        rows.whereEqualTo("From", me);
        rows.whereEqualTo("To", caster);

        follow.performClick();
        idleUntil(() -> "Following".equals(follow.getTag()));
        List<ParseObject> written = rows.find();
        assertEquals(1, written.size());
        // The one row written names the action, the object type and, as ActedOn, the caster's id.
        assertEquals("Followed", written.get(0).getString("Action"));
        assertEquals("ParseUser", written.get(0).getString("Type"));
        assertEquals(caster.getObjectId(), written.get(0).getString("ActedOn"));

        // A second tap unfollows and deletes the row.
        follow.performClick();
        idleUntil(() -> "Follow".equals(follow.getTag()));
        assertEquals(0, rows.count());
    }

    @Test
    public void aStreamTheViewerMayNotWatchIsRefusedWithItsReason() throws Exception {
        // Each castersStream call signs up a new caster, so the three streams have different
        // owners.
        Stream cancelled = castersStream("ERROR");
        Stream unfinished = castersStream("STREAMING");
        // A streaming stream without its stream URL.
        unfinished.remove("streamUrl");
        unfinished.save();
        Stream privateOne = castersStream("STREAMING");
        // A private stream of a user other than the viewer.
        privateOne.setIsPrivate(true);
        privateOne.save();
        ParseUser.logOut();
        signUpFreshUser();

        // All three screens open before any wait. An ERROR stream then shows STREAMING_CANCELLED,
        // a missing URL shows STREAM NOT FOUND, and a private stream shows UNAUTHORIZED.
        final MediaPlayerActivity cancelledView = watch(cancelled);
        final MediaPlayerActivity unfinishedView = watch(unfinished);
        final MediaPlayerActivity privateView = watch(privateOne);

        idleUntil(() -> "STREAMING_CANCELLED".equals(label(cancelledView)));
        idleUntil(() -> "STREAM NOT FOUND".equals(label(unfinishedView)));
        idleUntil(() -> "UNAUTHORIZED".equals(label(privateView)));
    }
}
