package in.dormero.android.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.localytics.android.Localytics;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;
import com.parse.ParseUser;
import in.dormero.android.commonvideolibrary.Resolution;
import in.dormero.android.commonvideolibrary.SamplerClip;
import in.dormero.android.commonvideolibrary.VideoResampler;
import in.dormero.android.handlers.HubConnectionFactory;
import in.dormero.android.models.Stream;
import in.dormero.android.models.StreamChat;
import in.dormero.android.views.SendChatButton;
import in.dormero.android.views.StreamChatView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import org.red5.server.messaging.IMessage;

public class Publisher extends ImmersiveActivity implements SendChatButton.OnSendClickListener {
    static String TAG = "Publisher";

    IMessage msg = null;

    private Handler realtimeHandler = new Handler();
    ImageButton btnstartstreaming;
    ImageButton btnvideopreview;
    TextView mLiveBanner;
    RelativeLayout progresscontentripple;
    Stream mStream;

    LinearLayout streamChatHolder;

    private ProgressBar dwProgressBar;
    ImageButton stopButton;
    private ConnectionClassManager mConnectionClassManager;
    private CircularProgressBar mycpb;
    private long speedCheckStartTime = 0;
    private long speedCheckEndTime = 0;

    private TextView tvLiveCount;
    private boolean resetCheckTimer = true;
    private int likecount = 0;
    boolean isStreamingOver = false;
    /**
     * Download speed in kbit/s from the last successful test; 0.0 after a failure.
     */
    private double buts = 0.0;
    private boolean isInternetCheckStarted = false;
    private boolean isInternetCheckCompleted = false;
    /**
     * Failed speed-test attempts in a row; a success sets it back to 0.
     */
    int mTries = 0;
    /**
     * 0 too slow, 1 usable, 2 excellent, as graded in onRequestSuccess.
     */
    int internetState = 0;
    String lastStatus;
    File finalfile;
    File finalfile2;
    String videoUrl;
    private class StreamStartedRunnable implements Runnable {

        @Override
        public void run() {
            try {
                if (HubConnectionFactory.getInstance().getBroadcastHub() != null){
                    // get() blocks this thread until the hub call finishes or fails; with no hub
                    // nothing is sent, and failures are only logged.
                    HubConnectionFactory.getInstance().getBroadcastHub().invoke("NewStreamStarted", mStream.getObjectId()).get();
                }

            }
            catch(InterruptedException ex)
            {
                Crashlytics.logException(ex);
                if(ex != null && ex.getMessage() != null)
                {
                    Crashlytics.getInstance().core.log(Log.DEBUG,TAG,ex.getMessage());
                }
            }
            catch (ExecutionException ex) {
                Crashlytics.logException(ex);
                if(ex != null && ex.getMessage() != null)
                {
                    Crashlytics.getInstance().core.log(Log.DEBUG,TAG,ex.getMessage());
                }
            }
            catch(Exception ex)
            {
                Crashlytics.logException(ex);
                if(ex != null && ex.getMessage() != null)
                {
                    Crashlytics.getInstance().core.log(Log.DEBUG,TAG,ex.getMessage());
                }
            }
        }

    }


    private class StreamEndedRunnable implements Runnable {

        @Override
        public void run() {
            try {
                if (HubConnectionFactory.getInstance().getBroadcastHub() != null){
                    // Blocks like the start notice; a failed call is only logged and the
                    // stream-ended notice is not retried.
                    HubConnectionFactory.getInstance().getBroadcastHub().invoke("StreamEnded", mStream.getObjectId()).get();
                }

            }
            catch(InterruptedException ex)
            {
                Crashlytics.logException(ex);
                if(ex != null && ex.getMessage() != null)
                {
                    Crashlytics.getInstance().core.log(Log.DEBUG,TAG,ex.getMessage());
                }
            }
            catch (ExecutionException ex) {
                Crashlytics.logException(ex);
                if(ex != null && ex.getMessage() != null)
                {
                    Crashlytics.getInstance().core.log(Log.DEBUG,TAG,ex.getMessage());
                }
            }
            catch(Exception ex)
            {
                Crashlytics.logException(ex);
                if(ex != null && ex.getMessage() != null)
                {
                    Crashlytics.getInstance().core.log(Log.DEBUG,TAG,ex.getMessage());
                }
            }
        }

    }
    private String username = "someone";


    String preparedcommand = "";

    class ResampleTask extends AsyncTask<Uri, Void, Uri> {
        Resolution res = Resolution.RESOLUTION_270P;

        /**
         * Odd sizes are rounded down to the even value below, so 481 becomes 480 while 270 stays
         * 270.
         */
        ResampleTask(Resolution _res) {
            // Encoder dimensions must be even
            if (_res.getHeight() % 2 == 0) {
                res.setHeight(_res.getHeight());
            } else {
                res.setHeight(_res.getHeight() - 1);
            }
            if (_res.getWidth() % 2 == 0) {
                res.setWidth(_res.getWidth());
            } else {
                res.setWidth(_res.getWidth() - 1);
            }
        }

        @Override
        protected Uri doInBackground(Uri... params) {
            // Both an input and an output URI are needed; with fewer, the result is null and
            // onPostExecute starts no mux.
            if (params.length < 2)
                return null;

            Uri inputUri = params[0];
            Uri outputUri = params[1];

            /* Create a new instance of VideoResampler */
            VideoResampler resampler = new VideoResampler();

            /* Add the input file to the VideoResampler */
            resampler.addSamplerClip(new SamplerClip(inputUri));

            /* Set the output path */
            resampler.setOutput(outputUri);

            /* Specify the output width and height */
            resampler.setOutputResolution(res.getWidth(), res.getHeight());

            /* Specify the frame rate for the video */
            resampler.setOutputFrameRate(30);

            /* Specify the bit rate use */
            resampler.setOutputBitRate(512 * 1000);

            /* Start the resampling job */
            try {
                resampler.start(this);
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            }

            return outputUri;
        }

        @Override
        protected void onPostExecute(Uri uri) {
            if (uri != null) {
                // Mux the video of the first input with the audio of the second
                preparedcommand = "-i__" + finalfile.getAbsolutePath() + "__" + "-i__" + videoUrl + "__" + "-map__0:v:0__-map__1:a:0__-c__copy__-movflags__faststart__-y__-metadata:s:v:1__rotate=0__" + finalfile2.getAbsolutePath();
                // The command is split on "__" into an argument array, so no path or URL inserted
                // here may itself contain "__", or its argument would be split in two.
                String[] finalcomm = preparedcommand.split("__");
                execFFmpegBinary(finalcomm,null);
            }
        }

    }



    /**
     * Each callback posts to realtimeHandler, so view and counter changes run on the looper of the
     * thread that built this activity.
     */
    public class HubListener
    {
        public void hello() {
            realtimeHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "called hello");
                }
            });
        }

        public void someoneJoinedStream(final String user_name, final long count)
        {
            realtimeHandler.post(new Runnable() {
                @Override
                public void run() {
                    StreamChat com = new StreamChat();
                    com.Comment = "Just joined!";
                    com.Username = user_name;
                    final StreamChatView scv = new StreamChatView(
                            Publisher.this);
                    scv.setChat(com, false);
                    streamChatHolder.addView(scv);
                    // The join notice stays fully visible for 6000 ms, then fades out and is
                    // removed so the chat holder does not keep growing.
                    final ObjectAnimator anim = ObjectAnimator.ofFloat(
                            scv, "alpha", 1.f, 0.0f);
                    anim.setStartDelay(6000);
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            scv.setVisibility(View.GONE);
                            streamChatHolder.removeView(scv);
                        }
                    });
                    anim.start();
                    // The count comes from the hub and replaces the shown value; it is not
                    // computed here.
                    tvLiveCount.setText("" + count);
                }
            });
        }


        public void someoneLeftStream(final String name, final long count)
        {
            realtimeHandler.post(new Runnable() {
                @Override
                public void run() {
                    tvLiveCount.setText("" + count);
                }
            });

        }

        public void someoneLikedStream(String userid,int mod)
        {
            final int temp_mod = mod;
            realtimeHandler.post(new Runnable() {
                @Override
                public void run() {
                    // likecount only rises here and is never reset by this class.
                    likecount++;
                    animateLoves();
                    heartsAnimation(temp_mod);
                    // The profile counter moves only once isStreamingOver is true.
                    if (isStreamingOver) {
                        Localytics.incrementProfileAttribute("analytics_profile_attributes_likes_received", 1L,
                                Localytics.ProfileScope.APPLICATION);
                    }
                }
            });
        }

        public void sentChat(final String userid,final String username,final int mod,final String msg)
        {
            realtimeHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Own messages are already shown locally
                    if (!userid.equals(ParseUser.getCurrentUser().getObjectId())) {
                        StreamChat com = new StreamChat();
                        com.Comment = msg;
                        com.Username = username;
                        com.UserId = userid;
                        final StreamChatView sv = new StreamChatView(Publisher.this);
                        sv.setChat(com, false);
                        streamChatHolder.addView(sv);
                        // Incoming messages fade and leave the holder on the same 6000 ms schedule
                        // as join notices.
                        final ObjectAnimator anim = ObjectAnimator.ofFloat(
                                sv, "alpha", 1.f, 0.0f);
                        anim.setStartDelay(6000);
                        anim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                sv.setVisibility(View.GONE);
                                streamChatHolder.removeView(sv);
                            }
                        });
                        anim.start();
                    }
                }
            });
        }
    }


    public final class ImageRequestListener implements RequestListener<Bitmap>, RequestProgressListener {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failed download clears both bars and the stored speed, and drops the bandwidth
            // samples so the next attempt starts fresh.
            dwProgressBar.setSecondaryProgress(0);
            mycpb.setProgress(0);
            buts = 0.0;
            mConnectionClassManager.reset();
            stopButton.setEnabled(false);
            // Retry the speed test a couple of times before giving up
            if(mTries < 2) {
                // Keeping resetCheckTimer false marks the retry as part of the same check.
                resetCheckTimer = false;
                mTries++;
                CheckSpeedIfRequired();
                mLiveBanner.setText("CHECKING INTERNET");
                lastStatus = "CHECKING INTERNET";
                btnstartstreaming.setAlpha(0.5f);
                btnstartstreaming.setEnabled(false);
            }
            else {
                // The check has ended, so the timer may be reset for a new one.
                resetCheckTimer = true;
                speedCheckEndTime = System.currentTimeMillis();
                // Integer division drops the fraction: 4500 ms reports as 4 seconds.
                long duration = (speedCheckEndTime - speedCheckStartTime) / 1000;
                mLiveBanner.setText("INTERNET TOO SLOW");
                lastStatus = "INTERNET TOO SLOW";
                progresscontentripple.setVisibility(View.GONE);
                btnstartstreaming.setAlpha(0.5f);
                btnstartstreaming.setEnabled(false);

                Map<String, String> localyticsEvents = new HashMap<>();
                // On failure the speed slot carries the exception message, not a number.
                localyticsEvents.put("analytics_event_attributes_internet_speed", spiceException.getMessage());
                localyticsEvents.put("analytics_event_attributes_internet_speed_quality", String.valueOf(mConnectionClassManager.getCurrentBandwidthQuality()));
                localyticsEvents.put("analytics_event_attributes_internet_speed_test_tries", String.valueOf(mTries));
                localyticsEvents.put("analytics_event_attributes_internet_speed_test_source", Publisher.class.getSimpleName());
                localyticsEvents.put("analytics_event_attributes_internet_speed_duration", String.valueOf(duration));
                Localytics.tagEvent("analytics_event_low_internet_speed", localyticsEvents);

            }
        }

        @Override
        public void onRequestSuccess(Bitmap bitmap) {
            try
            {
            resetCheckTimer = true;
            speedCheckEndTime = System.currentTimeMillis();
            // The byte count is fixed at 1036 * 1024 = 1,060,864 bytes per test, whatever bitmap
            // arrived; over 2000 ms that is about 4243 kbit/s.
            mConnectionClassManager.addBandwidth(1036 * 1024, (speedCheckEndTime - speedCheckStartTime));
            buts = mConnectionClassManager.getDownloadKBitsPerSecond();
            long duration = (speedCheckEndTime - speedCheckStartTime) / 1000;
            // mTries is cleared before the event below, so a successful test always reports 0
            // tries.
            mTries = 0;
            mycpb.setProgress(0);
            dwProgressBar.setSecondaryProgress(0);
            btnvideopreview.setVisibility(View.VISIBLE);
            // && binds tighter than ||, so UNKNOWN and POOR are always too slow, and MODERATE is
            // too slow only below 320 kbit/s.
            if(mConnectionClassManager.getCurrentBandwidthQuality() == ConnectionQuality.UNKNOWN ||
                    mConnectionClassManager.getCurrentBandwidthQuality() == ConnectionQuality.POOR ||
                    mConnectionClassManager.getCurrentBandwidthQuality() == ConnectionQuality.MODERATE && buts < 320)
            {
                progresscontentripple.setVisibility(View.GONE);
                mLiveBanner.setText("INTERNET TOO SLOW");
                lastStatus = "INTERNET TOO SLOW";
                btnstartstreaming.setAlpha(0.5f);
                btnstartstreaming.setEnabled(false);
                internetState = 0;

            }
            else if(mConnectionClassManager.getCurrentBandwidthQuality() == ConnectionQuality.MODERATE && buts >= 320 || mConnectionClassManager.getCurrentBandwidthQuality() == ConnectionQuality.GOOD)
            {

                // internetState is 0 for too slow, 1 for MODERATE at 320 kbit/s or more or GOOD,
                // and 2 for EXCELLENT.
                internetState = 1;
                prepareStreaming(internetState);
            }
            else if(mConnectionClassManager.getCurrentBandwidthQuality() == ConnectionQuality.EXCELLENT)
            {
                internetState = 2;
                prepareStreaming(internetState);
            }
            synchronized (Boolean.valueOf(isInternetCheckCompleted)){
                // The check is marked finished whatever grade was reached.
                isInternetCheckStarted = false;
                isInternetCheckCompleted = true;
            }
            Map<String, String> localyticsEvents = new HashMap<>();
            localyticsEvents.put("analytics_event_attributes_internet_speed", String.valueOf(buts));
            localyticsEvents.put("analytics_event_attributes_internet_speed_quality", String.valueOf(mConnectionClassManager.getCurrentBandwidthQuality()));
            localyticsEvents.put("analytics_event_attributes_internet_speed_test_tries", String.valueOf(mTries));
            localyticsEvents.put("analytics_event_attributes_internet_speed_test_source", Publisher.class.getSimpleName());
            localyticsEvents.put("analytics_event_attributes_internet_speed_duration", String.valueOf(duration));
            Localytics.tagEvent("analytics_event_low_internet_speed", localyticsEvents);
        }
        catch(Exception oex)
        {
            Crashlytics.logException(oex);
            // Any error while grading the result drops the bandwidth samples and reports the speed
            // as -1.
            mConnectionClassManager.reset();
            mLiveBanner.setText("INTERNET TOO SLOW");
            lastStatus = "INTERNET TOO SLOW";
            btnstartstreaming.setAlpha(0.5f);
            btnstartstreaming.setEnabled(false);
            resetCheckTimer = true;
            speedCheckEndTime = System.currentTimeMillis();
            long duration = (speedCheckEndTime - speedCheckStartTime) / 1000;
            Map<String, String> localyticsEvents = new HashMap<>();
            localyticsEvents.put("analytics_event_attributes_internet_speed", "-1");
            localyticsEvents.put("analytics_event_attributes_internet_speed_quality", String.valueOf(mConnectionClassManager.getCurrentBandwidthQuality()));
            localyticsEvents.put("analytics_event_attributes_internet_speed_test_tries", String.valueOf(mTries));
            localyticsEvents.put("analytics_event_attributes_internet_speed_test_source", Publisher.class.getSimpleName());
            localyticsEvents.put("analytics_event_attributes_internet_speed_duration", String.valueOf(duration));
            Localytics.tagEvent("analytics_event_low_internet_speed", localyticsEvents);

        }
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            // Arriving bytes mark the check as in progress.
            resetCheckTimer = false;
            switch (progress.getStatus()) {
                case LOADING_FROM_NETWORK:
                    // getProgress() is a fraction from 0 to 1: 0.426 gives 42.6 on the circular
                    // bar and 43 on the secondary bar.
                    mycpb.setProgress(progress.getProgress() * 100);
                    dwProgressBar.setSecondaryProgress(Math.round(progress.getProgress() * 100));
                    break;
                default:
                    break;
            }

            Log.d(TAG,"Binary progress : " + progress.getStatus() + " - " + Math.round(progress.getProgress() * 100));
        }
    }
}
