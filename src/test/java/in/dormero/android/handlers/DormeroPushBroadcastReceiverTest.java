/*
 * Drives DormeroPushBroadcastReceiver the way the Parse SDK does, by broadcasting its RECEIVE and
 * OPEN actions with the push's JSON under com.parse.Data. It then checks the notifications the
 * receiver posts, their actions and tap intents, and the IncomingTalky events it posts on the
 * application bus. Taps are followed through the app: follow builds the activity an intent names
 * and waits for the next one it starts, so a chain such as SplashActivity, MainActivity,
 * SinglePostActivity can be checked step by step. The receiver's static message count is reset
 * before each test, and every screen built is torn down after it.
 */
package in.dormero.android.handlers;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.parse.ParseUser;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

import in.dormero.android.DormeroApplication;
import in.dormero.android.ParseTestCase;
import in.dormero.android.activity.MainActivity;
import in.dormero.android.activity.SinglePostActivity;
import in.dormero.android.activity.SplashActivity;
import in.dormero.android.activity.TalkyActivity;
import in.dormero.android.models.IncomingTalky;

import static in.dormero.android.TalkyTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DormeroPushBroadcastReceiverTest extends ParseTestCase {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every activity that follow builds is kept here so stopListening can pause, stop and destroy
     * it after the test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private final List<IncomingTalky> talkies = new ArrayList<>();

    @Before
    public void listenForTalkies() {
        // messages is static and outlives a test, so a count left by an earlier talky push would
        // change the notification text here.
        DormeroPushBroadcastReceiver.messages = 0;
        DormeroApplication.bus.register(this);
    }

    @After
    public void stopListening() {
        DormeroApplication.bus.unregister(this);
        // Screens are torn down newest first, the reverse of the order in which follow opened
        // them.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
    }

    @Subscribe
    public void gotTalky(IncomingTalky talky) {
        talkies.add(talky);
    }

    /** What the Parse SDK hands the app's receiver for a push with this data. */
    private void push(String action, JSONObject data) {
        Intent intent = new Intent(action);
        intent.setPackage(app.getPackageName());
        intent.putExtra("com.parse.Data", data.toString());
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The intent a tap on the notification starts: the last of its back stack. */
    private static Intent opened(PendingIntent pendingIntent) {
        Intent[] stack = shadowOf(pendingIntent).getSavedIntents();
        return stack[stack.length - 1];
    }

    /** Opens the screen the intent names and returns the one it goes on to, once it has. */
    private Intent follow(Intent intent) throws Exception {
        // The activity class is loaded by name from the intent, and the intent itself is handed to
        // the activity so it sees the same extras a tap delivers.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        screens.add(controller);
        final Activity activity = controller.get();
        final Intent[] next = new Intent[1];
        // The single-element array lets the lambda hand the started intent out; runUntil keeps
        // polling the shadow, for up to 15000 ms, until the activity has started something.
        runUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 15000);
        return next[0];
    }

    @Test
    public void aCommentPushShowsANotificationThatOpensTheCommentedPost() throws Exception {
        signUpNamed("Me");
        push("com.parse.push.intent.RECEIVE", new JSONObject().put("notificationtype", "usercommented")
                .put("sendername", "Sam").put("content", "nice one").put("streamId", "stream42"));

        // A comment notification is tagged with the streamId and uses NOTIFICATION_ID_4, so it is
        // looked up by both.
        Notification shown = notifications().getNotification("stream42", DormeroPushBroadcastReceiver.NOTIFICATION_ID_4);
        assertEquals("Sam", shown.extras.getString(Notification.EXTRA_TITLE));
        // The expanded text is the comment, a blank line, then the unread-comments note.
        assertEquals("nice one\n\nYou have new unread comments", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("VIEW", shown.actions[1].title.toString());
        Intent tap = opened(shown.contentIntent);
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("usercommented", tap.getStringExtra("notificationtype"));

        Intent main = follow(tap);
        // By the time SplashActivity has started MainActivity, the comment notification has been
        // removed.
        assertNull(notifications().getNotification("stream42", DormeroPushBroadcastReceiver.NOTIFICATION_ID_4));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Intent post = follow(main);
        assertEquals(SinglePostActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("stream42", post.getStringExtra("ObjectId"));
        // SinglePostActivity gets the stream id as ObjectId and is asked to open straight at the
        // comments.
        assertTrue(post.getBooleanExtra("OpenComments", false));
    }

    @Test
    public void talkyPushesAreCountedInOneNotificationUntilOpened() throws Exception {
        signUpNamed("Me");
        JSONObject talky = new JSONObject().put("notificationtype", "incomingtalky");
        push("com.parse.push.intent.RECEIVE", talky);
        push("com.parse.push.intent.RECEIVE", talky);

        // Both talky pushes share one untagged notification under NOTIFICATION_ID_1 whose text
        // counts them, while each push still posts its own IncomingTalky.
        assertEquals(1, notifications().size());
        Notification shown = notifications().getNotification(null, DormeroPushBroadcastReceiver.NOTIFICATION_ID_1);
        assertEquals("New Talky", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You got 2 new Talky's", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(2, talkies.size());

        // a push Parse opens itself counts the talkies as seen, and starts the app
        push("com.parse.push.intent.OPEN", talky);
        // The OPEN push resets the static count to zero and posts no further IncomingTalky.
        assertEquals(0, DormeroPushBroadcastReceiver.messages);
        assertEquals(2, talkies.size());
        // The OPEN handling starts SplashActivity from the application context, and Splash goes on
        // to TalkyActivity.
        Intent splash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(TalkyActivity.class.getName(), follow(splash).getComponent().getClassName());
    }

    @Test
    public void pushesTheUserTurnedOffShowNothing() throws Exception {
        ParseUser me = signUpNamed("Me");
        // disableGetProfileNotifs on the signed-in user silences the profile-update push below.
        me.put("disableGetProfileNotifs", true);
        me.save();

        push("com.parse.push.intent.RECEIVE", new JSONObject().put("notificationtype", "userupdatedprofile")
                .put("sendername", "Sam").put("senderid", "sam1").put("type", 2).put("data", "new bio"));
        // a public stream the user started himself
        push("com.parse.push.intent.RECEIVE", new JSONObject().put("streamId", "mine").put("toallpublic", true)
                .put("senderid", me.getObjectId()));
        // Neither push left a notification: profile updates are turned off, and the public
        // stream's sender is the user himself.
        assertEquals(0, notifications().size());

        push("com.parse.push.intent.RECEIVE", new JSONObject().put("streamId", "theirs").put("toallpublic", true)
                .put("senderid", "sam1").put("sendername", "Sam"));
        // A public stream by someone else becomes an invite tagged with the streamId under
        // NOTIFICATION_ID_3; its second action is JOIN and its tap carries the streamId.
        Notification invite = notifications().getNotification("theirs", DormeroPushBroadcastReceiver.NOTIFICATION_ID_3);
        assertEquals("JOIN", invite.actions[1].title.toString());
        assertEquals("theirs", opened(invite.contentIntent).getStringExtra("streamId"));
    }

    @Test
    public void cancelOnANotificationRemovesIt() throws Exception {
        signUpNamed("Me");
        push("com.parse.push.intent.RECEIVE", new JSONObject().put("streamId", "live7").put("toallpublic", true)
                .put("senderid", "sam1").put("sendername", "Sam"));
        push("com.parse.push.intent.RECEIVE", new JSONObject().put("notificationtype", "userupdatedprofile")
                .put("sendername", "Sam").put("senderid", "sam1").put("type", 2).put("data", "new bio"));

        // each CANCEL removes its own notification
        pressCancel(notifications().getNotification("sam1", DormeroPushBroadcastReceiver.NOTIFICATION_ID_5));
        // The profile-update notification is tagged with the sender's id under NOTIFICATION_ID_5;
        // after its CANCEL, only the stream invite is left.
        assertNull(notifications().getNotification("sam1", DormeroPushBroadcastReceiver.NOTIFICATION_ID_5));
        assertEquals(1, notifications().size());

        push("com.parse.push.intent.RECEIVE", new JSONObject().put("notificationtype", "usercommented")
                .put("sendername", "Sam").put("content", "nice one").put("streamId", "live7"));
        // The comment on live7 shares the invite's tag but not its id, so cancelling it leaves the
        // invite as the single notification.
        pressCancel(notifications().getNotification("live7", DormeroPushBroadcastReceiver.NOTIFICATION_ID_4));
        assertNull(notifications().getNotification("live7", DormeroPushBroadcastReceiver.NOTIFICATION_ID_4));
        assertEquals(1, notifications().size());
    }

    /**
     * Presses the notification's CANCEL action, as the user does. Since Android 8 an action
     * broadcast reaches a manifest receiver only when it names the app's package.
     */
    private void pressCancel(Notification shown) throws Exception {
        assertEquals("CANCEL", shown.actions[0].title.toString());
        assertEquals(app.getPackageName(), shadowOf(shown.actions[0].actionIntent).getSavedIntent().getPackage());
        // Sending the PendingIntent delivers the CANCEL broadcast; idling the looper lets the
        // receiver cancel the notification before the caller checks.
        shown.actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
    }
}
