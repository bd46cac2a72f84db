/*
 * Runs as a persisted job that uploads every TalkyVideoMessage the current user still has pinned
 * in the Parse local datastore, one message at a time. For each message it picks the converted
 * video file, or else the source file, and uploads its bytes as a ParseFile. It then marks the
 * message UPLOADED with the file and URL, saves and unpins it, sends the recipients an
 * incomingtalky push and records analytics. Each upload blocks the job thread on a latch until the
 * Parse callbacks report success or failure. A failure is rethrown so the job queue retries with
 * exponential backoff, and onCancel records a failed-send event once the queue gives up.
 */
package in.dormero.android.handlers;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.localytics.android.Localytics;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.ProgressCallback;
import com.parse.SaveCallback;
import com.parse.SendCallback;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

import in.dormero.android.DormeroApplication;
import in.dormero.android.activity.BaseVideoMessageActivity;
import in.dormero.android.extras.Util;
import in.dormero.android.models.TalkyVideoMessage;
import in.dormero.android.models.UploadFileProgress;
import in.dormero.android.models.UploadFileProgressOver;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkySendJob extends Job {

    /**
     * Used only as the Crashlytics log tag when the recipients' push fails.
     */
    private String mTalkySource;
    private long localId;

    public TalkySendJob(String tag, String talkySource) {
        // Jobs sharing a tag run one after another, the job waits for network, and persist keeps
        // the job and its fields in the queue across process restarts.
        super(new Params(JobPriority.HIGH).requireNetwork().groupBy(tag).persist());
        this.mTalkySource = talkySource;
        this.localId = -System.currentTimeMillis();
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {

        //upload video
        // Jobs of other groups run at the same time, and each sends every pinned message. One at
        // a time in the app, a job finds only the messages that the jobs before it left pinned.
        synchronized (getApplicationContext()) {
            // Holding the lock for the whole upload makes any other job wait until this one has
            // finished or thrown.
            uploadVideo();
        }
    }

    /**
     * Every throwable asks for a retry, with a delay that grows exponentially with runCount from a
     * 1000 ms base. The queue's own run limit decides when retrying stops and onCancel is called.
     */
    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.createExponentialBackoff(runCount, 1000);
    }

    /**
     * Records a failed send for the current user. The pinned messages are left untouched, so a
     * later job still finds them.
     */
    @Override
    protected void onCancel() {
        Map<String, String> values = new HashMap<>();
        values.put("analytics_event_attributes_user_id", ParseUser.getCurrentUser().getObjectId());
        Localytics.tagEvent("analytics_event_talky_send_failed", values);
    }

    /**
     * Walks the pinned messages in query order, reporting progress and success on the bus and to
     * Localytics. A failed upload or save stops the loop by throwing, which leaves that message
     * and all later ones pinned.
     */
    private void uploadVideo() {
        try {
            ParseQuery<TalkyVideoMessage> pq = ParseQuery.getQuery(TalkyVideoMessage.class);
            pq.whereEqualTo("sender", ParseUser.getCurrentUser());
            pq.fromLocalDatastore();
            // find() blocks, reading the local datastore on the job's thread.
            List<TalkyVideoMessage> svms = pq.find();
            for(int i=0;i<svms.size();i++){
                final TalkyVideoMessage svm = svms.get(i);
                File convertedfile = new File(svm.getConvertedSourceUrl());
                File sourceFile = new File(svm.getSourceUrl());
                File filetoUpload;
                // A converted file wins over the source; once it is chosen, the source path is
                // passed to Util.cleanupFiles.
                if(convertedfile.exists()){
                    filetoUpload = convertedfile;
                    Util.cleanupFiles(svm.getSourceUrl(), null);
                }
                else{
                    if(sourceFile.exists()){
                        filetoUpload = sourceFile;
                    }
                    else{
                        // With neither file on disk there is nothing to send: the server deletion
                        // is queued with deleteEventually, the message is unpinned, and the loop
                        // moves on.
                        svm.deleteEventually();
                        svm.unpinInBackground();
                        continue;
                    }
                }
                // False only if the chosen file disappears after the checks above; that case is
                // reported as a cancelled talky.
                if(filetoUpload.exists()){
                    // The whole video is read into memory, because the ParseFile is built from a
                    // byte array.
                    byte[] data1 = FileUtils.readFileToByteArray(filetoUpload);
                    final ParseFile file = new ParseFile("shortvideomessage.mp4", data1);
                    final File file1 = filetoUpload;
                    // The callbacks run on another thread. The latch lets this thread wait for
                    // them, and the one-element array carries a failure back, since an anonymous
                    // class can capture only effectively final locals.
                    final CountDownLatch saved = new CountDownLatch(1);
                    final ParseException[] failure = new ParseException[1];
                    file.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e != null) {
                                Crashlytics.logException(e);
                                failure[0] = e;
                                // Counting down on failure too is what lets await return; a path
                                // that skipped the countdown would block the job thread forever.
                                saved.countDown();
                                return;
                            }

                            // State, file and URL are set only after the file upload succeeds, and
                            // the message is saved before it is unpinned, so a failed save leaves
                            // it pinned for the retry.
                            svm.setSVMState("UPLOADED");
                            svm.setUploadFile(file);
                            svm.setUploadUrl(file.getUrl());
                            svm.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e != null) {
                                        Crashlytics.logException(e);
                                        failure[0] = e;
                                        saved.countDown();
                                        return;
                                    }
                                    svm.unpinInBackground();
                                    // The job thread is released here, so the push, file cleanup
                                    // and analytics below run on the callback thread while the
                                    // loop may already be uploading the next message.
                                    saved.countDown();
                                    DormeroApplication.bus.post(new UploadFileProgress(100));
                                    DormeroApplication.bus.post(new UploadFileProgressOver());

                                    // The local video is kept only for users with
                                    // saveSentTalkyVideos set; otherwise it is deleted after the
                                    // successful save.
                                    if(!ParseUser.getCurrentUser().getBoolean("saveSentTalkyVideos")){
                                        file1.delete();
                                    }
                                    else{
                                        Util.registerVideoCompleteStep(getApplicationContext(), file1.getAbsolutePath(), file1.length());
                                    }

                                    // Targets the installations whose user field is one of the
                                    // message's recipients.
                                    ParseQuery<ParseInstallation> pushQuery = ParseInstallation.getQuery();
                                    pushQuery.whereContainedIn("user", svm.getRecipientUsers());
                                    ParsePush push = new ParsePush();
                                    push.setQuery(pushQuery);
                                    try{
                                        JSONObject json = new JSONObject();
                                        // This type value is what DormeroPushBroadcastReceiver
                                        // matches to show the incoming-talky notification.
                                        json.put("notificationtype", "incomingtalky");
                                        push.setData(json);
                                        push.sendInBackground(new SendCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                // A failed push is only logged: the message is
                                                // already saved and unpinned, so the job does not
                                                // retry it.
                                                if (e != null) {
                                                    // There was a problem.
                                                    Crashlytics.getInstance().core.log(Log.DEBUG, mTalkySource, e.getMessage());
                                                    Crashlytics.logException(e);
                                                }
                                            }
                                        });
                                    }
                                    catch (JSONException jex){
                                        Crashlytics.logException(jex);
                                    }

                                    // Records the sent talky with the source path, the allowed
                                    // length limit and the recorded duration, then bumps the
                                    // per-app sent counter.
                                    Map<String, String> values = new HashMap<>();
                                    values.put("analytics_event_attributes_user_id", ParseUser.getCurrentUser().getObjectId());
                                    values.put("analytics_event_attributes_selected_video_source", svm.getSourceUrl());
                                    values.put("analytics_event_attributes_recorded_video_allowed_duration", String.valueOf(BaseVideoMessageActivity.getTotalLengthLimit()));
                                    values.put("analytics_event_attributes_recorded_video_recorded_duration", String.valueOf(svm.getDuration()));
                                    Localytics.tagEvent("analytics_event_talky_sent", values);

                                    Localytics.incrementProfileAttribute("analytics_profile_attributes_talky_sent", 1, Localytics.ProfileScope.APPLICATION);
                                }
                            });
                        }
                    }, new ProgressCallback() {
                        @Override
                        public void done(Integer percentDone) {
                            DormeroApplication.bus.post(new UploadFileProgress(percentDone));
                        }
                    });
                    // No timeout: the thread waits until one of the callbacks counts down.
                    saved.await();
                    if (failure[0] != null) {
                        // The rethrown ParseException reaches the Exception catch below and leaves
                        // uploadVideo wrapped in a RuntimeException, which fails onRun and leads
                        // to shouldReRunOnThrowable.
                        throw failure[0];
                    }
                }
                else{
                    svm.deleteEventually();
                    svm.unpinInBackground();

                    Map<String, String> values = new HashMap<>();
                    values.put("analytics_event_attributes_user_id", ParseUser.getCurrentUser().getObjectId());
                    values.put("analytics_event_attributes_selected_video_source", svm.getSourceUrl());
                    values.put("analytics_event_attributes_recorded_video_allowed_duration", String.valueOf(BaseVideoMessageActivity.getTotalLengthLimit()));
                    values.put("analytics_event_attributes_recorded_video_recorded_duration", String.valueOf(svm.getDuration()));
                    Localytics.tagEvent("analytics_event_talky_cancelled", values);
                }
            }
        }
        catch (IOException ioex){
            Crashlytics.logException(ioex);
            // Wrapping and rethrowing makes the job fail so the queue schedules a retry.
            throw new RuntimeException(ioex);
        }
        catch(Exception ex){
            // A ParseException already logged in a callback is logged here a second time before
            // being wrapped.
            Crashlytics.logException(ex);
            throw new RuntimeException(ex);
        }
    }

}
