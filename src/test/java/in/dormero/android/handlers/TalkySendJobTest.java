/*
 * Runs TalkySendJob through the application's job manager against messages pinned in the local
 * Parse store, then waits on server and pin queries for the outcome. The cases cover a recording
 * that no longer exists, four jobs queued together, and a sender whose saveSentTalkyVideos flag
 * keeps the sent file. How often a take was sent is counted from the analytics log lines that
 * ShadowLog captures under the Localytics tag.
 */
package in.dormero.android.handlers;

import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.Collections;

import in.dormero.android.DormeroApplication;
import in.dormero.android.ParseTestCase;
import in.dormero.android.extras.Util;
import in.dormero.android.models.TalkyVideoMessage;

import static in.dormero.android.TalkyTestSupport.makeVideo;
import static in.dormero.android.TalkyTestSupport.runFor;
import static in.dormero.android.TalkyTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TalkySendJobTest extends ParseTestCase {

    /** A message as the Talky screen pins it for the job: UPLOADING, to one recipient. */
    private static TalkyVideoMessage pinned(String sourceUrl, ParseUser recipient) throws ParseException {
        // The converted URL is the source path plus a suffix, and the sender is whoever is signed
        // in when this runs, so callers sign the sender up last.
        TalkyVideoMessage svm = new TalkyVideoMessage();
        svm.setSourceUrl(sourceUrl);
        svm.setConvertedSourceUrl(sourceUrl + ".converted.mp4");
        svm.setIsDeleted(false);
        svm.setRecipientUsers(Collections.singletonList(recipient));
        svm.setSender(ParseUser.getCurrentUser());
        svm.setSVMState("UPLOADING");
        svm.pin();
        return svm;
    }

    @Test
    public void aPinnedTalkyWhoseRecordingIsGoneIsDeletedInsteadOfSent() throws Throwable {
        ParseUser recipient = signUpFreshUser();
        // This second sign-up becomes the current user, and so the sender of the message.
        signUpFreshUser();
        final TalkyVideoMessage svm = pinned("/nonexistent/take.mp4", recipient);
        // Saving gives the message a server objectId, so the test can see the job remove it there
        // as well as from the pin.
        svm.save();

        DormeroApplication.getInstance().getJobManager().addJobInBackground(new TalkySendJob("tag", "test"));

        final ParseQuery<TalkyVideoMessage> onServer = ParseQuery.getQuery(TalkyVideoMessage.class)
                .whereEqualTo("objectId", svm.getObjectId());
        // Server deletion is checked first, then the pin; each is polled until its count is zero
        // or its time runs out.
        runUntil(() -> onServer.count() == 0, 10000);
        final ParseQuery<TalkyVideoMessage> stillPinned = ParseQuery.getQuery(TalkyVideoMessage.class)
                .whereEqualTo("sender", ParseUser.getCurrentUser()).fromPin();
        runUntil(() -> stillPinned.count() == 0, 5000);
    }

    @Test
    public void jobsForOtherRecipientsThatRunAtOnceSendEachTakeOnce() throws Throwable {
        ParseUser recipient = signUpFreshUser();
        ParseUser me = signUpFreshUser();
        // with four jobs queued, the job manager runs two at once
        File[] takes = new File[4];
        for (int i = 0; i < takes.length; i++) {
            takes[i] = makeVideo(new File(Util.createFinalSentPathDir(), "take" + i + ".mp4"));
            pinned(takes[i].getAbsolutePath(), recipient);
        }
        for (int i = 0; i < takes.length; i++) {
            // Four jobs, one per take, all read from the same pinned messages; the test passes
            // only if no take is uploaded twice.
            DormeroApplication.getInstance().getJobManager().addJobInBackground(new TalkySendJob("group" + i, "test"));
        }

        final ParseQuery<TalkyVideoMessage> uploaded = ParseQuery.getQuery(TalkyVideoMessage.class)
                .whereEqualTo("sender", me).whereEqualTo("svmState", "UPLOADED");
        runUntil(() -> uploaded.count() == takes.length, 20000);
        // Once all four are UPLOADED, the test waits three more seconds so that a late duplicate
        // upload would still show up in the count and in the log.
        runFor(3000);
        assertEquals(takes.length, uploaded.count());
        for (File take : takes) {
            assertEquals(1, sent(take));
        }
    }

    /** How many times the job told analytics that this take was sent. */
    private static int sent(File take) {
        int sent = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Localytics")) {
            // A log line counts only if it is the talky-sent event and names this take's path.
            if (item.msg.startsWith("tagEvent analytics_event_talky_sent ") && item.msg.contains(take.getAbsolutePath())) {
                sent++;
            }
        }
        return sent;
    }

    @Test
    public void withSaveSentTalkyVideosTheSentTakeStaysAndIsAddedToTheGallery() throws Throwable {
        ParseUser recipient = signUpFreshUser();
        ParseUser me = signUpFreshUser();
        me.put("saveSentTalkyVideos", true);
        me.save();
        final File take = makeVideo(new File(Util.createFinalSentPathDir(), "kept.mp4"));
        pinned(take.getAbsolutePath(), recipient);

        DormeroApplication.getInstance().getJobManager().addJobInBackground(new TalkySendJob("tag", "test"));

        final ParseQuery<TalkyVideoMessage> uploaded = ParseQuery.getQuery(TalkyVideoMessage.class)
                .whereEqualTo("sender", me).whereEqualTo("svmState", "UPLOADED");
        // The job must both mark the message UPLOADED and hand the take's path to the media
        // scanner.
        runUntil(() -> uploaded.count() == 1 && ShadowMediaScannerConnection.getSavedPaths().contains(take.getAbsolutePath()), 15000);
        assertTrue(take.exists());
        // The uploaded file's byte count must equal that of the local file, which still exists.
        assertEquals(take.length(), uploaded.getFirst().getParseFile("uploadFile").getData().length);
    }
}
