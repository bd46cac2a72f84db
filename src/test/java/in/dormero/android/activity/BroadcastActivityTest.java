/*
 * Drives BroadcastActivity's live and record screens against the local Parse server and checks the
 * Stream rows, ACLs, labels and pushes they leave behind. Each test signs up a user, gives the
 * device a back camera through the shadow package manager and camera, opens the activity with the
 * extras it reads, and idles the main looper until the state TestStreams reads for the user
 * reaches the expected value. openReadyToGoLive is the common start for the live tests. The spice
 * service is bound before each test and the shared hub connections are stopped after it.
 */
package in.dormero.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.InstallationTestSupport;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import in.dormero.android.ParseTestCase;
import in.dormero.android.R;
import in.dormero.android.fragments.CameraFragment;
import in.dormero.android.handlers.HubConnectionFactory;
import in.dormero.android.models.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A live broadcast from the camera, through BroadcastActivity and its broadcastFragment (the
 * camera and the encoder are the Pili stand-in's).
 */
public class BroadcastActivityTest extends ParseTestCase {

    @Before
    public void bindTheSpiceService() {
        SpiceServiceBinding.bind();
    }

    /**
     * HubConnectionFactory is reached through getInstance, so it outlives each activity; stopping
     * it here keeps one test's connections from running into the next.
     */
    @After
    public void closeConnections() {
        HubConnectionFactory.getInstance().stop();
    }

    /** A back camera, as the package manager (CameraUtil.hasCamera) and the camera API see it. */
    private static void deviceHasACamera() {
        // Two sources are set because two are read: the feature flag answers the package-manager
        // check, and the camera info at index 0 is what the camera API enumerates. The no-camera
        // test skips this helper and so sees neither.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    /** Opens the screen as Util.startBroadcastActivity does. */
    private static BroadcastActivity open(String fragmentName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BroadcastActivity.class);
        // fragment_name chooses the screen; these tests use "live" and "record".
        intent.putExtra("fragment_name", fragmentName);
        intent.putExtra("length_limit", 240000L);
        intent.putExtra("allow_retry", true);
        intent.putExtra("auto_submit", false);
        return Robolectric.buildActivity(BroadcastActivity.class, intent).setup().get();
    }


    /** The push of the stream to the caster's followers (the other one goes to all the public). */
    private static JSONObject followersPush(String streamId) throws Exception {
        // PushLog returns every push logged for the stream; the first whose data lacks a
        // toallpublic key is taken. Null means none has arrived yet, which callers poll on.
        for (JSONObject push : PushLog.pushesFor(streamId)) {
            if (!push.getJSONObject("body").getJSONObject("data").has("toallpublic")) {
                return push;
            }
        }
        return null;
    }

    /** Opens the live screen and waits until its stream is saved and the speed test passed. */
    private static BroadcastActivity openReadyToGoLive(final ParseUser me) throws Exception {
        deviceHasACamera();
        final BroadcastActivity activity = open("live");
        // The stream row exists in INITIALIZING once the screen has saved it, before the camera
        // wait and the speed test are over.
        idleUntil(() -> "INITIALIZING".equals(TestStreams.state(me)));
        // the speed test starts half a second after the camera is ready
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The record button being enabled marks the end of the speed test; only then is the READY
        // label checked.
        idleUntil(() -> activity.findViewById(R.id.video).isEnabled());
        assertEquals("READY", ((TextView) activity.findViewById(R.id.liveLabel)).getText().toString());
        return activity;
    }

    @Test
    public void createsTheStreamGoesLiveAndEndsItAsRecorded() throws Exception {
        final ParseUser me = signUpFreshUser();
        BroadcastActivity activity = openReadyToGoLive(me);
        // Before anything is pressed there is exactly one pending stream: not deleted, not
        // private, readable by anyone and writable only by the caster.
        Stream pending = TestStreams.onlyStreamOf(me);
        assertFalse(pending.getIsDeleted());
        assertFalse(pending.getIsPrivate());
        assertTrue(pending.getACL().getPublicReadAccess());
        assertTrue(pending.getACL().getWriteAccess(me));
        assertFalse(pending.getACL().getPublicWriteAccess());

        ((EditText) activity.findViewById(R.id.streamDescription)).setText("on air");
        activity.findViewById(R.id.video).performClick();

        idleUntil(() -> "STREAMING".equals(TestStreams.state(me)));
        Stream live = TestStreams.onlyStreamOf(me);
        assertEquals("on air", live.getDescription());
        // The file key starts with the stream's object id and an underscore, and both the stream
        // URL and the original URL must end in that same key.
        assertTrue(live.getS3FileKey().startsWith(live.getObjectId() + "_"));
        assertEquals("rtmp://streaming.server.example:1935/live_v1/" + live.getS3FileKey(), live.getStreamUrl());
        assertEquals("http://streaming.server.example/mp4/" + live.getS3FileKey(), live.getOriginalUrl());
        assertEquals("LIVE", ((TextView) activity.findViewById(R.id.liveLabel)).getText().toString());

        // leaving is refused while the stream is on
        activity.onBackPressed();
        // Still not finishing shows that the back press was swallowed while the stream was
        // STREAMING.
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.stopButton).performClick();
        // Stopping turns the row RECORDED and the label OVER; only after that does back finish the
        // screen.
        idleUntil(() -> "RECORDED".equals(TestStreams.state(me)));
        assertEquals("OVER", ((TextView) activity.findViewById(R.id.liveLabel)).getText().toString());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDelayedStartTellsTheFollowersAndGoesLiveFifteenSecondsLater() throws Exception {
        // The follower signs up first and takes the current installation with a device token,
        // since pushes reach only installations that have one. Logging out before the caster signs
        // up leaves that installation as the follower's.
        ParseUser follower = signUpFreshUser();
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("user", follower);
        InstallationTestSupport.registerForPush(installation, unique("token"));
        installation.save();
        ParseUser.logOut();
        final ParseUser me = signUpNamed("Bea");
        follow(follower, me);
        BroadcastActivity activity = openReadyToGoLive(me);

        // Opens the delay options, picks the 10 s one and starts; the row becomes DELAYEDSTREAMING
        // and gets a start time.
        activity.findViewById(R.id.startdelaybutton).performClick();
        activity.findViewById(R.id.rb10s).performClick();
        activity.findViewById(R.id.video).performClick();

        idleUntil(() -> "DELAYEDSTREAMING".equals(TestStreams.state(me)) && TestStreams.onlyStreamOf(me).getStartTime() > 0);
        long startTime = TestStreams.onlyStreamOf(me).getStartTime();
        // The start time must lie within 10 s of now plus 15 s. With now at 1 000 000 ms, anything
        // from 1 005 000 to 1 025 000 passes.
        assertTrue(Math.abs(startTime - (System.currentTimeMillis() + 15000)) < 10000);
        final String streamId = TestStreams.onlyStreamOf(me).getObjectId();
        idleUntil(() -> followersPush(streamId) != null);
        JSONObject toFollowers = followersPush(streamId);
        // Exactly one installation is addressed, and it is the follower's.
        assertEquals(installation.getObjectId(), toFollowers.getJSONArray("installations").getString(0));
        assertEquals(1, toFollowers.getJSONArray("installations").length());
        // The sender name is the one signUpNamed stored on the caster.
        assertEquals("Bea", toFollowers.getJSONObject("body").getJSONObject("data").getString("sendername"));

        // 14 s of looper time leave the stream still delayed. One more second reaches the 15 s
        // mark, and the poll then waits for the save that turns it STREAMING.
        ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS);
        assertEquals("DELAYEDSTREAMING", TestStreams.state(me));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        idleUntil(() -> "STREAMING".equals(TestStreams.state(me)));
    }

    @Test
    public void leavingBeforeGoingLiveDeletesThePendingStream() throws Exception {
        final ParseUser me = signUpFreshUser();
        BroadcastActivity activity = openReadyToGoLive(me);

        activity.onBackPressed();

        // Back before going live finishes at once. The pending row is removed afterwards, so its
        // absence is polled for rather than asserted.
        assertTrue(activity.isFinishing());
        idleUntil(() -> TestStreams.onlyStreamOf(me) == null);
    }

    @Test
    public void backOnTheRecordingsPreviewReturnsToTheCamera() throws Exception {
        signUpFreshUser();
        deviceHasACamera();
        BroadcastActivity activity = open("record");
        File take = new File(RuntimeEnvironment.getApplication().getCacheDir(), "take.mp4");
        // The file only needs to exist: it is created empty, and a file left by an earlier run
        // passes too.
        assertTrue(take.createNewFile() || take.exists());

        // The preview is put in front of the camera; back must then bring the CameraFragment back
        // under the tag fragmentTag instead of finishing.
        activity.onShowPreview(take.getAbsolutePath(), false);
        activity.onBackPressed();

        assertFalse(activity.isFinishing());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("fragmentTag") instanceof CameraFragment);
    }

    @Test
    public void withoutACameraTheScreenSaysSoAndCloses() throws Exception {
        ParseUser me = signUpFreshUser();
        // No camera is set up here, so the live screen shows a dialog instead of starting.
        BroadcastActivity activity = open("live");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Dismissing the dialog and running the queued work finishes the activity, and no stream
        // row is left for the user.
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(null, TestStreams.onlyStreamOf(me));
    }
}
