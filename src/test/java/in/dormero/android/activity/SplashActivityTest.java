/*
 * Tests of the launch flow through SplashActivity. Without a session the activity starts the login
 * screen for a result after a delay. With a session it starts MainActivity or TalkyActivity,
 * chosen by the push extras in the launch intent and by the user's talkydefaultscreen flag.
 * nextStarted and loginRequest idle the main looper until the activity has started something, and
 * installationUserOnServer waits for the installation save before refetching it. The login tests
 * hand the login screen's result back to the splash with receiveResult, as Android would deliver
 * it.
 */
package in.dormero.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.EditText;

import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseSession;
import com.parse.ParseUser;
import com.parse.ui.ParseLoginActivity;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import in.dormero.android.ParseTestCase;
import in.dormero.android.R;
import in.dormero.android.handlers.DormeroPushBroadcastReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launch and routing, sign in and record without login, through SplashActivity and the
 * screens it opens.
 */
public class SplashActivityTest extends ParseTestCase {


    /**
     * The intent carries any push extras the routing reads; an empty intent is a plain launch.
     */
    private static SplashActivity splash(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** The next screen the activity starts, waiting on the main looper for it. */
    static Intent nextStarted(final Activity activity) throws Exception {
        // Waits with peek, which leaves the intent queued, then removes it with get.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static ShadowActivity.IntentForResult loginRequest(SplashActivity activity) throws Exception {
        final ShadowActivity shadow = shadowOf(activity);
        idleUntil(() -> {
            // Each check advances the main looper by 500 ms, so the splash delay runs out while
            // the test waits.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return shadow.peekNextStartedActivityForResult() != null;
        });
        // A start for a result is also queued as a plain start, so this removes it; later
        // peekNextStartedActivity checks then see only other starts.
        shadow.getNextStartedActivity();
        return shadow.getNextStartedActivityForResult();
    }

    /** The user the installation holds on the server, once saveEventually has sent it. */
    private static String installationUserOnServer() throws Exception {
        final ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // saveEventually is done once the installation has an object id and no unsaved changes.
        idleUntil(() -> installation.getObjectId() != null && !installation.isDirty());
        // A separate copy is fetched so the user is read from the server, not from the local
        // installation.
        ParseInstallation copy = ParseObject.createWithoutData(ParseInstallation.class, installation.getObjectId());
        copy.fetch();
        return copy.getParseUser("user").getObjectId();
    }

    @Test
    public void loggedOutStartOpensTheLoginScreenAfterItsDelay() throws Exception {
        // The time is taken before setup so the idle ends 3900 ms after launch; if setup took 100
        // ms, the looper idles 3800 ms.
        long start = SystemClock.uptimeMillis();
        SplashActivity activity = splash(new Intent());
        ShadowLooper.idleMainLooper(start + 3900 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        // Nothing is started by 3900 ms, so the login delay is longer than that.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());

        ShadowActivity.IntentForResult login = loginRequest(activity);
        assertEquals(ParseLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The login screen is requested with request code 0.
        assertEquals(0, login.requestCode);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void restoredSessionOpensTheFeedAndGivesTheInstallationItsUser() throws Exception {
        ParseUser user = signUpFreshUser();
        SplashActivity activity = splash(new Intent());

        Intent next = nextStarted(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Checked bitwise, since other flags may be set along with clear top.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
        assertEquals(user.getObjectId(), installationUserOnServer());
    }

    @Test
    public void talkyUsersAndIncomingTalkyPushesOpenTalkyOthersTheFeedWithTheExtras() throws Exception {
        ParseUser user = signUpFreshUser();
        // Set to 3 so the test can see that opening Talky from an incoming talky push resets it to
        // 0.
        DormeroPushBroadcastReceiver.messages = 3;
        Intent push = new Intent().putExtra("notificationtype", "incomingtalky").putExtra("senderid", "abc");
        Intent next = nextStarted(splash(push));
        assertEquals(TalkyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("abc", next.getStringExtra("senderid"));
        assertEquals(0, DormeroPushBroadcastReceiver.messages);

        push = new Intent().putExtra("notificationtype", "usercommented").putExtra("streamId", "s1");
        next = nextStarted(splash(push));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("s1", next.getStringExtra("streamId"));

        // With talkydefaultscreen saved, even a plain launch opens Talky.
        user.put("talkydefaultscreen", true);
        user.save();
        next = nextStarted(splash(new Intent()));
        assertEquals(TalkyActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void sessionDeletedOnTheServerLogsOutAndOpensTheLoginScreen() throws Exception {
        signUpFreshUser();
        // Deletes the session on the server, so the locally stored session no longer works.
        ParseQuery.getQuery(ParseSession.class).getFirst().delete();

        SplashActivity activity = splash(new Intent());
        ShadowActivity.IntentForResult login = loginRequest(activity);

        assertEquals(ParseLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertNull(ParseUser.getCurrentUser());
        // No plain start means the feed was not opened.
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void signingInOnTheLoginScreenOpensTheFeed() throws Exception {
        SplashActivity activity = splash(new Intent());
        ShadowActivity.IntentForResult request = loginRequest(activity);

        // The login screen is built from the very intent the splash requested and signs up a new
        // unique user.
        final Activity login = Robolectric.buildActivity(ParseLoginActivity.class, request.intent).setup().get();
        ((EditText) login.findViewById(R.id.login_stub_username)).setText(unique("user"));
        ((EditText) login.findViewById(R.id.login_stub_password)).setText("secret123");
        login.findViewById(R.id.login_stub_signup).performClick();
        idleUntil(login::isFinishing);
        // Hands the login screen's result code and intent back to the splash.
        shadowOf(activity).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        Intent next = nextStarted(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(ParseUser.getCurrentUser().getObjectId(), installationUserOnServer());
    }

    @Test
    public void loginClosedWithoutResultLogsOut() throws Exception {
        SplashActivity activity = splash(new Intent());
        ShadowActivity.IntentForResult request = loginRequest(activity);
        // A user is signed in only after the login screen was requested, so the cancelled result
        // must log out even a current user.
        signUpFreshUser();

        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);

        assertNull(ParseUser.getCurrentUser());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void recordButtonOpensTheRecorderWithoutLogin() throws Exception {
        // Grants the permissions the recorder needs before the record button is clicked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivityTest.RECORDING_PERMISSIONS);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity activity = controller.get();
        activity.findViewById(R.id.videorecord).performClick();

        // Read at once without waiting, since the click starts the feed immediately.
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals("MediaRecorderActivity", main.getStringExtra("activityname"));
        assertTrue(activity.isFinishing());
        // Closes the splash before the feed is built from its intent.
        controller.pause().stop().destroy();

        MainActivity feed = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The feed, opened with the recorder extra, goes straight on to BroadcastActivity.
        Intent broadcast = nextStarted(feed);
        assertEquals(BroadcastActivity.class.getName(), broadcast.getComponent().getClassName());
        assertEquals("record", broadcast.getStringExtra("fragment_name"));
        // The recorder is opened with a length limit of 240000.
        assertEquals(240000, broadcast.getLongExtra("length_limit", 0));
    }
}
