package in.dormero.android.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.canelmas.let.RuntimePermissionListener;
import com.crashlytics.android.Crashlytics;
import com.localytics.android.Localytics;
import com.parse.ParseUser;
import com.pili.pldroid.streaming.CameraStreamingManager;
import in.dormero.android.handlers.HubConnectionFactory;
import in.dormero.android.models.Stream;
import in.dormero.android.models.StreamChat;
import in.dormero.android.views.StreamChatView;
import java.util.concurrent.ExecutionException;

/**
 * Fragment for the broadcaster side: hub callbacks update the on-screen chat and counters, and the
 * two runnables tell the broadcast hub that this stream started or ended.
 */
public class broadcastFragment extends Fragment implements CameraStreamingManager.StreamingStateListener, CameraStreamingManager.StreamingSessionListener, RuntimePermissionListener {

    /**
     * Static, so every instance shares one Activity; chat views built in the callbacks use it.
     */
    static Activity context;
    private Stream mStream;
    LinearLayout streamChatHolder;
    private TextView tvLiveCount;
    /**
     * Bound to the looper of the thread that constructs the fragment; every hub callback posts
     * through it so views are touched there, not on the hub's calling thread.
     */
    private Handler realtimeHandler = new Handler();
    private int likecount = 0;

    private boolean isStreamingOver = false;


    /********** HUB CALLBACKS **********/
    // Callbacks from the broadcast hub; each one is posted to the UI thread.
    public class HubListener {

        public void hello() {
            realtimeHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.e("BroadcastFragment", "called hello");
                }
            });
        }

        /**
         * count is the viewer total sent by the hub and is shown as is, not tallied here.
         */
        public void someoneJoinedStream(final String user_name, final long count) {
            realtimeHandler.post(new Runnable() {
                @Override
                public void run() {
                    StreamChat com = new StreamChat();
                    com.Comment = "Just joined!";
                    com.Username = user_name;
                    final StreamChatView scv = new StreamChatView(context);
                    scv.setChat(com, false);
                    streamChatHolder.addView(scv);
                    // Fade the entry out after a delay, then remove it
                    ObjectAnimator anim = ObjectAnimator.ofFloat(scv, "alpha", new float[]{1.0F, 0.0F});
                    // With the default 300 ms animator duration, an entry is gone about 6.3 s
                    // after it was added.
                    anim.setStartDelay(6000L);
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            scv.setVisibility(View.GONE);
                            streamChatHolder.removeView(scv);
                        }
                    });
                    anim.start();
                    // Concatenation turns the long into text; passing a number to setText would be
                    // read as a resource id.
                    tvLiveCount.setText("" + count);
                }
            });
        }

        public void someoneLeftStream(String name, final long count) {
            realtimeHandler.post(new Runnable() {
                @Override
                public void run() {
                    tvLiveCount.setText("" + count);
                }
            });
        }

        public void someoneLikedStream(String userid, final int mod) {
            realtimeHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Counts every like received while this fragment exists, including after the
                    // stream is over.
                    likecount++;
                    animateLoves();
                    heartsAnimation(mod);
                    // The profile attribute is bumped only once isStreamingOver is true.
                    if (isStreamingOver) {
                        Localytics.incrementProfileAttribute("analytics_profile_attributes_likes_received", 1L, Localytics.ProfileScope.APPLICATION);
                    }
                }
            });
        }

        public void sentChat(final String userid, final String username, int mod, final String msg) {
            realtimeHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Own messages are not shown again
                    if (!userid.equals(ParseUser.getCurrentUser().getObjectId())) {
                        StreamChat com1 = new StreamChat();
                        com1.Comment = msg;
                        com1.Username = username;
                        com1.UserId = userid;
                        final StreamChatView scv = new StreamChatView(context);
                        scv.setChat(com1, false);
                        streamChatHolder.addView(scv);
                        // Same 6000 ms delayed fade and self-removal as join entries.
                        ObjectAnimator anim = ObjectAnimator.ofFloat(scv, "alpha", new float[]{1.0F, 0.0F});
                        anim.setStartDelay(6000L);
                        anim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                scv.setVisibility(View.GONE);
                                streamChatHolder.removeView(scv);
                            }
                        });
                        anim.start();
                    }
                }
            });
        }
    }
    /********** END HUB CALLBACKS **********/

    /********** START NOTIFY STREAM START **********/
    private class StreamStartedRunnable implements Runnable {
        /**
         * get() waits for the hub call to finish, so this blocks whichever thread runs it.
         */
        @Override
        public void run() {

            try {
                // No notification is sent while no broadcast hub exists.
                if (HubConnectionFactory.getInstance().getBroadcastHub() != null) {
                    HubConnectionFactory.getInstance().getBroadcastHub().invoke("NewStreamStarted", mStream.getObjectId()).get();
                }
            } catch (InterruptedException ex) {
                Crashlytics.logException(ex);
                // Some exceptions carry no message; the extra log line is written only when one
                // exists.
                if (ex != null && ex.getMessage() != null) {
                    Crashlytics.getInstance().core.log(Log.DEBUG, "BroadcastFragment", ex.getMessage());
                }
            } catch (ExecutionException ex) {
                Crashlytics.logException(ex);
                if (ex != null && ex.getMessage() != null) {
                    Crashlytics.getInstance().core.log(Log.DEBUG, "BroadcastFragment", ex.getMessage());
                }
            } catch (Exception ex) {
                Crashlytics.logException(ex);
                if (ex != null && ex.getMessage() != null) {
                    Crashlytics.getInstance().core.log(Log.DEBUG, "BroadcastFragment", ex.getMessage());
                }
            }
        }
    }

    /********** END NOTIFY STREAM START ***********/

    /********** START NOTIFY STREAM END **********/
    private class StreamEndedRunnable implements Runnable {
        /**
         * Same pattern as StreamStartedRunnable, sending "StreamEnded" with the stream's object
         * id.
         */
        @Override
        public void run() {

            try {
                if (HubConnectionFactory.getInstance().getBroadcastHub() != null) {
                    HubConnectionFactory.getInstance().getBroadcastHub().invoke("StreamEnded", mStream.getObjectId()).get();
                }
            } catch (InterruptedException ex) {
                Crashlytics.logException(ex);
                if (ex != null && ex.getMessage() != null) {
                    Crashlytics.getInstance().core.log(Log.DEBUG, "BroadcastFragment", ex.getMessage());
                }
            } catch (ExecutionException ex) {
                Crashlytics.logException(ex);
                if (ex != null && ex.getMessage() != null) {
                    Crashlytics.getInstance().core.log(Log.DEBUG, "BroadcastFragment", ex.getMessage());
                }
            } catch (Exception ex) {
                Crashlytics.logException(ex);
                if (ex != null && ex.getMessage() != null) {
                    Crashlytics.getInstance().core.log(Log.DEBUG, "BroadcastFragment", ex.getMessage());
                }
            }
        }
    }
    /********** END NOTIFY STREAM END ***********/
}
