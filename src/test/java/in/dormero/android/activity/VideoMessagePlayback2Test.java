/*
 * Tests of VideoMessagePlayback2, the player for received Talky messages. Fixtures save uploaded
 * TalkyVideoMessage rows with their file and ACL on the Parse server. The player gets its messages
 * either from the Talky screen's incoming list or through handOver, which fills the
 * VideoMessagesRepo singleton. play builds the player and calls its TextureView's surface listener
 * itself. Robolectric's MediaPlayer is given media info so videos can play, and the tests poll the
 * server for the viewed records the player writes. Every screen built and every public object made
 * is kept in a list, so the @After method closes and deletes them.
 */
package in.dormero.android.activity;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.meetme.android.multistateview.MultiStateView;
import com.parse.ParseACL;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import in.dormero.android.ParseTestCase;
import in.dormero.android.R;
import in.dormero.android.models.TalkyVideoMessage;
import in.dormero.android.models.VideoMessageMiniModel;
import in.dormero.android.models.VideoMessagesRepo;

import static in.dormero.android.TalkyTestSupport.makeVideo;
import static in.dormero.android.TalkyTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoMessagePlayback2Test extends ParseTestCase {

    /** The support team's user id, whose messages without recipients go to everybody. */
    private static final String SUPPORT = "e0uqZZ5qMH";

    /**
     * Holds every screen a test builds, in the order it was built.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Public objects made by a test: the support broadcast and its viewed rows. They are deleted
     * afterwards because a message with public read could be read by the users of later tests.
     */
    private final List<ParseObject> broadcasts = new ArrayList<>();

    @After
    public void closeScreens() throws Exception {
        // Closes newest first, so the player goes down before the Talky screen beneath it.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        for (ParseObject broadcast : broadcasts) {
            broadcast.delete();
        }
    }

    /** Every video plays as a two-second clip on Robolectric's MediaPlayer. */
    private static void videosPlay() {
        // MediaInfo(2000, 0) gives every data source a duration of 2000 ms and no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /**
     * A Talky as the send job leaves it on the server: uploaded, readable by the sender and its
     * recipients (by everybody when it has none).
     */
    private static TalkyVideoMessage talky(ParseUser sender, List<ParseUser> recipients, String city) throws Exception {
        File video = makeVideo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "received.mp4"));
        // The file is saved first so it has a URL before the message that points to it is saved.
        ParseFile file = new ParseFile("shortvideomessage.mp4", FileUtils.readFileToByteArray(video));
        file.save();
        TalkyVideoMessage svm = new TalkyVideoMessage();
        ParseACL acl = new ParseACL();
        // Public read only when recipients is null, which makes it a broadcast.
        acl.setPublicReadAccess(recipients == null);
        // Read and write go to whoever is logged in when the fixture is made. In these tests that
        // is the sender, since the sender was signed up last, except for the support broadcast.
        acl.setReadAccess(ParseUser.getCurrentUser(), true);
        acl.setWriteAccess(ParseUser.getCurrentUser(), true);
        if (recipients != null) {
            for (ParseUser recipient : recipients) {
                acl.setReadAccess(recipient, true);
                acl.setWriteAccess(recipient, true);
            }
            svm.setRecipientUsers(recipients);
        }
        svm.setACL(acl);
        svm.setSender(sender);
        svm.setIsDeleted(false);
        svm.setSVMState("UPLOADED");
        svm.setUploadFile(file);
        // The upload URL is the saved file's URL, the address the player is given.
        svm.setUploadUrl(file.getUrl());
        svm.put("city", city);
        svm.put("country", "India");
        svm.save();
        return svm;
    }

    /** The videos as the Talky screen's incoming list hands them to the player. */
    private static void handOver(TalkyVideoMessage... messages) {
        List<VideoMessageMiniModel> videos = new ArrayList<>();
        for (TalkyVideoMessage svm : messages) {
            VideoMessageMiniModel video = new VideoMessageMiniModel();
            video.City = svm.getCity();
            video.Country = svm.getCountry();
            video.CreatedAt = svm.getCreatedAt();
            video.VideoUrl = svm.getUploadUrl();
            // The sender name is built from the city, so a message from Goa shows "Goa sender".
            video.SenderName = svm.getCity() + " sender";
            video.svm = svm;
            videos.add(video);
        }
        VideoMessagesRepo.getInstance().setData(videos);
    }

    /** Opens the player; its surface comes up as the system gives a shown TextureView one. */
    private VideoMessagePlayback2 play(Intent intent) {
        ActivityController<VideoMessagePlayback2> controller = Robolectric.buildActivity(VideoMessagePlayback2.class, intent).setup();
        screens.add(controller);
        VideoMessagePlayback2 playback = controller.get();
        // The test calls the listener itself with a new 320 by 480 surface texture.
        playback.texture_view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 480);
        return playback;
    }

    private static View incomingRow(TalkyActivity talky, String senderId) {
        RecyclerView strip = (RecyclerView) ((MultiStateView) talky.findViewById(R.id.incomingmessages_container)).getContentView();
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Incoming rows are tagged with the sender's object id.
            if (senderId.equals(strip.getChildAt(i).getTag())) {
                return strip.getChildAt(i);
            }
        }
        return null;
    }

    /** A quick, slightly slanted horizontal swipe over the video. */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // Down at fromX, a move halfway, and up at toX, all within 20 ms, with y drifting from 300
        // to 310. From 300 to 50 is a 250 px swipe to the left.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 305, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 310, 0));
    }

    /**
     * Matches only when the message's viewedUsers contains the viewer.
     */
    private static ParseQuery<TalkyVideoMessage> viewedBy(TalkyVideoMessage svm, ParseUser viewer) {
        return ParseQuery.getQuery(TalkyVideoMessage.class).whereEqualTo("objectId", svm.getObjectId())
                .whereEqualTo("viewedUsers", viewer);
    }

    @Test
    public void aReceivedTalkyOpensFromTheTalkyScreenPlaysAndIsNoLongerWaiting() throws Exception {
        final ParseUser me = signUpNamed("Me");
        final ParseUser sender = signUpNamed("Sam");
        TalkyVideoMessage svm = talky(sender, Collections.singletonList(me), "Pune");
        // Logs back in as Me, the recipient, since signing up Sam made Sam the current user.
        ParseUser.logIn(me.getUsername(), "secret123");
        videosPlay();

        ActivityController<TalkyActivity> talkyController = Robolectric.buildActivity(TalkyActivity.class).setup();
        screens.add(talkyController);
        final TalkyActivity talky = talkyController.get();
        runUntil(() -> incomingRow(talky, sender.getObjectId()) != null, 20000);
        // Shows while a received message is still waiting.
        assertEquals(View.VISIBLE, talky.pendingTalky.getVisibility());
        incomingRow(talky, sender.getObjectId()).performClick();
        Intent opened = shadowOf(talky).getNextStartedActivity();
        // Pauses the Talky screen, as happens when the player opens over it.
        talkyController.pause();
        VideoMessagePlayback2 playback = play(opened);

        // Position, then the number of messages handed over.
        assertEquals("1 / 1", playback.playcount.getText().toString());
        assertEquals("Sam", playback.senderName.getText().toString());
        assertEquals("Pune, India", playback.citycountry.getText().toString());
        final ParseQuery<TalkyVideoMessage> viewed = viewedBy(svm, me);
        runUntil(() -> viewed.count() == 1, 15000);

        // back on the Talky screen the message is no longer waiting
        screens.remove(screens.size() - 1).pause().stop().destroy();
        // After the player closes and the Talky screen resumes, the test waits for pendingTalky to
        // hide and the sender's row to stop showing.
        talkyController.resume();
        runUntil(() -> talky.pendingTalky.getVisibility() == View.GONE, 15000);
        assertFalse(incomingRow(talky, sender.getObjectId()).isShown());
    }

    @Test
    public void swipesGoRoundTheMessagesAndAReplyGoesToTheSenderOnScreen() throws Exception {
        ParseUser me = signUpNamed("Me");
        ParseUser first = signUpNamed("First");
        TalkyVideoMessage fromFirst = talky(first, Collections.singletonList(me), "Pune");
        ParseUser second = signUpNamed("Second");
        TalkyVideoMessage fromSecond = talky(second, Collections.singletonList(me), "Goa");
        ParseUser.logIn(me.getUsername(), "secret123");
        videosPlay();
        handOver(fromFirst, fromSecond);
        VideoMessagePlayback2 playback = play(new Intent(RuntimeEnvironment.getApplication(), VideoMessagePlayback2.class));

        // Starting at 1 / 2: a left swipe goes to 2 / 2, a second left swipe wraps round to 1 / 2,
        // and a right swipe goes back to 2 / 2.
        swipe(playback.playbackViewHolder, 300, 50);
        assertEquals("2 / 2", playback.playcount.getText().toString());
        assertEquals("Goa sender", playback.senderName.getText().toString());
        swipe(playback.playbackViewHolder, 300, 50);
        assertEquals("1 / 2", playback.playcount.getText().toString());
        swipe(playback.playbackViewHolder, 50, 300);
        assertEquals("2 / 2", playback.playcount.getText().toString());

        // what the recorder hands over when the reply take ends
        File take = makeVideo(new File(playback.getIntent().getStringExtra("save_dir"), "reply.mp4"));
        long start = System.currentTimeMillis();
        playback.setRecordingStart(start);
        // The reply is recorded while the second message is on screen, so Second must be its only
        // recipient and First must not be able to read it.
        playback.sendVideo("file://" + take.getAbsolutePath(), start + 1000);

        final ParseQuery<TalkyVideoMessage> reply = ParseQuery.getQuery(TalkyVideoMessage.class)
                .whereEqualTo("sender", me).whereEqualTo("svmState", "UPLOADED");
        runUntil(() -> reply.count() == 1, 30000);
        TalkyVideoMessage sent = reply.getFirst();
        assertEquals(1, sent.getRecipientUsers().size());
        assertEquals(second.getObjectId(), sent.getRecipientUsers().get(0).getObjectId());
        assertTrue(sent.getACL().getReadAccess(second));
        assertFalse(sent.getACL().getReadAccess(first));
    }

    @Test
    public void aSupportBroadcastIsMarkedViewedInItsOwnTable() throws Exception {
        ParseUser me = signUpNamed("Me");
        // A pointer with the support id, with no data fetched. Null recipients make the message
        // public.
        TalkyVideoMessage broadcast = talky(ParseUser.createWithoutData(ParseUser.class, SUPPORT), null, "Delhi");
        broadcasts.add(broadcast);
        videosPlay();
        handOver(broadcast);
        play(new Intent(RuntimeEnvironment.getApplication(), VideoMessagePlayback2.class));

        // The viewed record lives in ActivitySVTable, keyed by the message id in ActedOn rather
        // than by a pointer.
        final ParseQuery<ParseObject> seen = ParseQuery.getQuery("ActivitySVTable").whereEqualTo("From", me)
                .whereEqualTo("Action", "Viewed").whereEqualTo("Type", "VideoShortMessage")
                .whereEqualTo("ActedOn", broadcast.getObjectId());
        runUntil(() -> seen.count() == 1, 15000);
        // The viewed rows join the cleanup list.
        broadcasts.addAll(seen.find());
        broadcast.fetch();
        // Viewing the broadcast must not add the viewer to the message's own viewedUsers list.
        assertTrue(broadcast.getList("viewedUsers") == null || broadcast.getList("viewedUsers").isEmpty());
    }

    @Test
    public void aTalkyThatCannotBePlayedStillCountsAsViewed() throws Exception {
        ParseUser me = signUpNamed("Me");
        TalkyVideoMessage svm = talky(signUpNamed("Sam"), Arrays.asList(me), "Pune");
        ParseUser.logIn(me.getUsername(), "secret123");
        // no media info: Robolectric's MediaPlayer refuses the video
        handOver(svm);
        play(new Intent(RuntimeEnvironment.getApplication(), VideoMessagePlayback2.class));

        final ParseQuery<TalkyVideoMessage> viewed = viewedBy(svm, me);
        runUntil(() -> viewed.count() == 1, 15000);
        // The failed playback is also reported with a toast.
        assertTrue(ShadowToast.shownToastCount() > 0);
    }

    @Test
    public void withNoTalkiesTheScreenCloses() throws Exception {
        signUpNamed("Me");
        // An empty, non-null list in the repo.
        VideoMessagesRepo.getInstance().setData(new ArrayList<VideoMessageMiniModel>());

        // Only create runs, because the screen finishes while creating; destroy then closes it
        // without the other lifecycle steps.
        ActivityController<VideoMessagePlayback2> controller = Robolectric.buildActivity(VideoMessagePlayback2.class).create();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }
}
