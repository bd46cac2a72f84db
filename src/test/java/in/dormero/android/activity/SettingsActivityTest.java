/*
 * Robolectric tests that drive SettingsActivity against the Parse server the tests use. Each test
 * signs up a user, opens the screen through openSettings, clicks its views and dialogs, and then
 * polls the server copy of the user through stored until the change shows there. The controller
 * field holds the opened activity so that closeSettings can take it through the rest of its
 * lifecycle after each test. update acts on whichever dialog was shown last, so it has to follow
 * the click that opens an edit dialog.
 */
package in.dormero.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.parse.InstallationTestSupport;
import com.parse.ParseInstallation;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import in.dormero.android.ParseTestCase;
import in.dormero.android.R;

import static in.dormero.android.TalkyTestSupport.pushesTo;
import static in.dormero.android.TalkyTestSupport.runFor;
import static in.dormero.android.TalkyTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsActivityTest extends ParseTestCase {

    /**
     * Set only by openSettings, so it stays null in a test that never opens the screen, and
     * closeSettings checks for that.
     */
    private ActivityController<SettingsActivity> controller;

    @After
    public void closeSettings() {
        if (controller != null) {
            // Finishes the lifecycle so the activity does not stay alive into the next test.
            controller.pause().stop().destroy();
        }
    }

    private SettingsActivity openSettings() {
        // setup() takes the activity through create, start and resume until it is visible, so its
        // views and listeners are ready to click.
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        return controller.get();
    }

    /** The user as the server has it now. */
    private static ParseUser stored(ParseUser user) throws Exception {
        // Queries the server by object id instead of reading the local object, so an assertion
        // sees what the activity actually saved.
        return ParseQuery.getUserQuery().get(user.getObjectId());
    }

    /** Types text into the open edit dialog and presses its Update button. */
    private static void update(String text) {
        // Takes the latest dialog shown, which is the edit dialog that the preceding click opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etEditComment)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper, so a toast or label change is in
        // place before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void switchesAndNameAreSavedAndLogoutGoesBackToTheStart() throws Exception {
        final ParseUser me = signUpNamed("Alice");
        SettingsActivity settings = openSettings();

        settings.sb_talkyhomescreen.performClick();
        // The switch saves asynchronously, so this polls the server copy, within the 10000 limit,
        // until the flag reads true.
        runUntil(() -> stored(me).getBoolean("talkydefaultscreen"), 10000);

        settings.llEditName.performClick();
        update("Alice Cooper");
        // Waits for the label first, then checks the server, so the name on the server is asserted
        // only after the screen has shown it.
        runUntil(() -> "Alice Cooper".equals(settings.tvName.getText().toString()), 10000);
        assertEquals("Alice Cooper", stored(me).getString("name"));

        settings.rlLogout.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(ParseUser.getCurrentUser());
        assertTrue(settings.isFinishing());
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // Exact equality also proves that no flag other than new task and clear task is set on the
        // Splash intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void notificationSwitchesAreStoredAsDisableFlags() throws Exception {
        final ParseUser me = signUpNamed("Alice");
        SettingsActivity settings = openSettings();
        // Both switches start checked, while the fields they save are disable flags.
        assertTrue(settings.sb_disableProfileNotifs.isChecked());
        assertTrue(settings.sb_publicStreamNotification.isChecked());

        settings.sb_disableProfileNotifs.performClick();
        settings.sb_publicStreamNotification.performClick();

        // One click on each switch unchecks it, and the test waits until both disable fields read
        // true on the server; each check fetches the user again.
        runUntil(() -> stored(me).getBoolean("disableGetProfileNotifs") && stored(me).getBoolean("disablePublicStreamNotifs"), 10000);
    }

    @Test
    public void editsAgainstTheRulesAreRefusedAndNothingIsSaved() throws Exception {
        // Bob signs up first so that his username is already taken when Alice tries it later.
        ParseUser taken = signUpNamed("Bob");
        final ParseUser me = signUpNamed("Alice");
        String myUsername = me.getUsername();
        SettingsActivity settings = openSettings();

        settings.llEditName.performClick();
        // A two-character name is expected to be refused with a toast.
        update("Al");
        assertEquals("Invalid name", ShadowToast.getTextOfLatestToast());

        settings.llEditEmail.performClick();
        update("alice.example.com");
        assertEquals("Invalid Email", ShadowToast.getTextOfLatestToast());

        StringBuilder longBio = new StringBuilder();
        // Builds 241 characters, one more than the 240 named in the expected toast.
        for (int i = 0; i < 241; i++) {
            longBio.append('x');
        }
        settings.llEditAboutMe.performClick();
        update(longBio.toString());
        assertEquals("Too long (Max 240 characters)", ShadowToast.getTextOfLatestToast());

        settings.llEditUserName.performClick();
        update(taken.getUsername());
        // The taken-username check needs the server, so the toast is waited for instead of read at
        // once.
        runUntil(() -> settings.getString(R.string.com_parse_ui_username_taken_toast).equals(ShadowToast.getTextOfLatestToast()), 10000);

        // Gives any save a refused edit might still have started time to reach the server before
        // the stored values are checked.
        runFor(500);
        ParseUser onServer = stored(me);
        assertEquals("Alice", onServer.getString("name"));
        // Email and bio are expected to stay null, which shows none of the refused values was
        // saved.
        assertNull(onServer.getEmail());
        assertNull(onServer.getString("bio"));
        assertEquals(myUsername, onServer.getUsername());
    }

    @Test
    public void aNewAboutMeIsPushedToFollowers() throws Exception {
        ParseUser follower = signUpNamed("Follower");
        ParseInstallation device = ParseInstallation.getCurrentInstallation();
        device.put("user", follower);
        // The follower's installation is tied to the follower and registered with a unique token,
        // so the push sent to it can be found by the installation's id.
        InstallationTestSupport.registerForPush(device, unique("token"));
        device.save();
        // Alice signs up after the follower and is the user whose settings the screen edits.
        ParseUser me = signUpNamed("Alice");
        follow(follower, me);
        SettingsActivity settings = openSettings();

        settings.llEditAboutMe.performClick();
        update("I talk in videos");

        final String deviceId = device.getObjectId();
        // pushesTo returns the pushes recorded for that installation, and the test waits until at
        // least one has arrived.
        runUntil(() -> !pushesTo(deviceId).isEmpty(), 10000);
        List<JSONObject> pushes = pushesTo(deviceId);
        JSONObject push = pushes.get(0);
        assertEquals("userupdatedprofile", push.getString("notificationtype"));
        assertEquals("Alice", push.getString("sendername"));
        assertEquals(me.getObjectId(), push.getString("senderid"));
        assertEquals(2, push.getInt("type"));
        assertEquals("I talk in videos", push.getString("data"));
        // The screen also shows the new text once the push has gone out.
        assertEquals("I talk in videos", settings.tvAboutMe.getText().toString());
    }
}
