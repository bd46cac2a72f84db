/*
 * Robolectric tests of the Talky screen's sending path against a Parse server. Each test links the
 * current installation to a signed-up follower, opens TalkyActivity, selects that follower, then
 * calls setRecordingStart and sendVideo as the recorder would at the end of a take. The tests then
 * poll the server for the resulting TalkyVideoMessage, the push to the follower's device, and the
 * local files. The controller field holds the one screen a test builds so the @After method can
 * tear it down.
 */
package in.dormero.android.activity;

import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.meetme.android.multistateview.MultiStateView;
import com.parse.InstallationTestSupport;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

import in.dormero.android.DormeroApplication;
import in.dormero.android.ParseTestCase;
import in.dormero.android.R;
import in.dormero.android.models.DataResult;
import in.dormero.android.models.TalkyVideoMessage;

import static in.dormero.android.TalkyTestSupport.makeVideo;
import static in.dormero.android.TalkyTestSupport.pushesTo;
import static in.dormero.android.TalkyTestSupport.runFor;
import static in.dormero.android.TalkyTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class TalkyActivityTest extends ParseTestCase {

    /**
     * Stays null until talkyWithFollowerSelected builds the screen, so a test that fails before
     * that leaves nothing to close.
     */
    private ActivityController<TalkyActivity> controller;

    @Before
    public void addFrontCamera() {
        // Registers a front-facing camera at id 0 with Robolectric's ShadowCamera before each
        // test, so the screen opens with a front camera present.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
    }

    @After
    public void closeTalky() {
        if (controller != null) {
            // Walks the lifecycle back down in the reverse of the order setup brought it up.
            controller.pause().stop().destroy();
        }
    }


    /**
     * The current user with a follower, on the Talky screen, the follower selected as recipient.
     * The follower's device is this test's installation, as the splash screen registers it.
     */
    private TalkyActivity talkyWithFollowerSelected() throws Exception {
        final ParseUser follower = signUpNamed("Follower");
        // The installation must point at the follower and be saved before the screen sends, or the
        // push checked in the send test would have no device to reach.
        ParseInstallation.getCurrentInstallation().put("user", follower);
        // A unique token keeps this run's push registration apart from those left by earlier runs
        // on the same server.
        InstallationTestSupport.registerForPush(ParseInstallation.getCurrentInstallation(), unique("token"));
        ParseInstallation.getCurrentInstallation().save();
        // Me is signed up after the installation is saved, and the tests then treat the current
        // user as Me, the sender.
        follow(follower, signUpNamed("Me"));
        // setup() runs create, start, resume and makes the window visible, so the follower list
        // starts loading at once.
        controller = Robolectric.buildActivity(TalkyActivity.class).setup();
        final TalkyActivity activity = controller.get();
        // The list loads from the server, so the row may take up to 20000 ms to appear.
        runUntil(() -> followerRow(activity, follower.getUsername()) != null, 20000);
        followerRow(activity, follower.getUsername()).performClick();
        // The click puts the follower into the DataResult singleton; checking it here makes a
        // failed selection fail before anything is sent.
        assertEquals(Collections.singletonList(follower.getObjectId()), ids(DataResult.getInstance().getData()));
        return activity;
    }

    private static View followerRow(TalkyActivity activity, String username) {
        RecyclerView list = (RecyclerView) ((MultiStateView) activity.findViewById(R.id.userselector_container)).getContentView();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView subtitle = (TextView) list.getChildAt(i).findViewById(R.id.subtitle);
            // The subtitle holds "@" plus the username, and contentEquals compares against any
            // CharSequence, including spanned text. Only rows attached to the RecyclerView are
            // searched; if none matches, the method returns null.
            if (subtitle != null && ("@" + username).contentEquals(subtitle.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static List<String> ids(List<? extends ParseObject> objects) {
        List<String> ids = new java.util.ArrayList<>();
        for (ParseObject o : objects) {
            ids.add(o.getObjectId());
        }
        return ids;
    }

    /** What the recorder does at the end of a take: the start time, then the file to send. */
    private static void record(TalkyActivity activity, File video) {
        long start = System.currentTimeMillis();
        activity.setRecordingStart(start);
        // The end time is start plus 1000, so the take lasts 1000 ms, which the send test reads
        // back as the duration.
        activity.sendVideo("file://" + video.getAbsolutePath(), start + 1000);
    }

    private static ParseQuery<TalkyVideoMessage> sentBy(ParseUser sender) {
        return ParseQuery.getQuery(TalkyVideoMessage.class).whereEqualTo("sender", sender);
    }

    @Test
    public void sendsARecordedTalkyToTheSelectedFollower() throws Exception {
        TalkyActivity activity = talkyWithFollowerSelected();
        ParseUser me = ParseUser.getCurrentUser();
        String follower = DataResult.getInstance().getData().get(0).getObjectId();
        File video = makeVideo(new File(activity.getIntent().getStringExtra("save_dir"), "take1.mp4"));

        record(activity, video);
        // Narrowed to the UPLOADED state, so the wait ends only once the send job has finished
        // uploading, not when the row is first created.
        final ParseQuery<TalkyVideoMessage> uploaded = sentBy(me).whereEqualTo("svmState", "UPLOADED");
        runUntil(() -> uploaded.count() > 0, 30000);

        TalkyVideoMessage sent = uploaded.getFirst();
        assertEquals(Collections.singletonList(follower), ids(sent.getRecipientUsers()));
        assertEquals(1000, sent.getDuration());
        assertTrue(sent.getACL().getReadAccess(follower));
        assertFalse(sent.getACL().getPublicReadAccess());
        ParseFile file = sent.getParseFile("uploadFile");
        assertEquals(file.getUrl(), sent.getUploadUrl());
        // ISO-8859-1 maps every byte to one char, so the binary upload can be searched for the MP4
        // "ftyp" marker.
        assertTrue(new String(file.getData(), "ISO-8859-1").contains("ftyp"));
        // the recording and its converted copy are gone once sent
        final File converted = new File(sent.getConvertedSourceUrl());
        runUntil(() -> !converted.exists(), 5000);
        assertFalse(video.exists());
        // the follower's device is told
        final String device = ParseInstallation.getCurrentInstallation().getObjectId();
        runUntil(() -> !pushesTo(device).isEmpty(), 5000);
        assertEquals("incomingtalky", pushesTo(device).get(0).getString("notificationtype"));
    }

    @Test
    public void cancelledDuringTheCountdownSendsNothingAndDeletesTheTake() throws Exception {
        TalkyActivity activity = talkyWithFollowerSelected();
        File video = makeVideo(new File(activity.getIntent().getStringExtra("save_dir"), "take2.mp4"));

        record(activity, video);
        View cancel = activity.findViewById(R.id.cancelSendVideo);
        // The cancel button shows during the countdown that runs before the send starts.
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        // Lets the countdown time run out, so a send that ignored the cancel would have started.
        runFor(4500);

        assertEquals(View.GONE, cancel.getVisibility());
        assertFalse(video.exists());
        // a take whose conversion failed on the deleted file is stored flagged as deleted
        assertEquals(0, sentBy(ParseUser.getCurrentUser()).whereNotEqualTo("isDeleted", true).count());
        assertEquals(0, sentBy(ParseUser.getCurrentUser()).whereEqualTo("svmState", "UPLOADED").count());
        // No job may remain queued for this take.
        assertEquals(0, DormeroApplication.getInstance().getJobManager().count());
    }

    @Test
    public void aTakeFfmpegCannotConvertIsSentAsRecorded() throws Exception {
        TalkyActivity activity = talkyWithFollowerSelected();
        File take = new File(activity.getIntent().getStringExtra("save_dir"), "take3.mp4");
        // Plain text, not an MP4, so the upload must carry these exact bytes.
        try (FileOutputStream out = new FileOutputStream(take)) {
            out.write("not a video".getBytes("UTF-8"));
        }

        record(activity, take);
        final ParseQuery<TalkyVideoMessage> uploaded = sentBy(ParseUser.getCurrentUser()).whereEqualTo("svmState", "UPLOADED");
        runUntil(() -> uploaded.count() > 0, 30000);

        assertEquals("not a video", new String(uploaded.getFirst().getParseFile("uploadFile").getData(), "UTF-8"));
        assertNotNull(uploaded.getFirst().getUploadUrl());
    }
}
