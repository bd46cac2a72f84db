/*
 * Robolectric tests that build MainActivity, and once TalkyActivity, with a chosen intent, then
 * click its views or call its callbacks and check the next started intent, the latest dialog or
 * toast, and whether the screen is finishing. Most tests first sign up a user through
 * ParseTestCase, because the routing of push extras and most buttons depend on a logged-in user.
 * Tests that need a button to pass straight through also grant the recording permissions on the
 * application shadow. The main helper runs the whole setup lifecycle, so extras in the launch
 * intent are already routed when it returns.
 */
package in.dormero.android.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.parse.ParseUser;
import com.parse.ui.ParseLoginActivity;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import in.dormero.android.ParseTestCase;
import in.dormero.android.R;

import static in.dormero.android.activity.SplashActivityTest.nextStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Bottom navigation, login and permission gating, double back to exit, and routing of
 * push and link extras, on MainActivity (and TalkyActivity's copy of the routing).
 */
public class MainActivityTest extends ParseTestCase {

    /**
     * Granted together so that the record and Talky buttons open their screens directly; with a
     * permission missing, a click starts a permission request instead, as the third test shows.
     */
    static final String[] RECORDING_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.FLASHLIGHT,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};


    /**
     * The grant is made on the application's shadow, not on one activity, so it applies across the
     * activities a test builds.
     */
    private static void grantRecordingPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORDING_PERMISSIONS);
    }

    /**
     * setup() drives create, start, resume and visible, so any routing of the intent's extras has
     * already started its activity when this returns; a test then checks it with nextStarted or
     * peekNextStartedActivity.
     */
    private static MainActivity main(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Class name of the intent's explicit component; an intent without a component makes this
     * throw a NullPointerException.
     */
    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** Clicks a dialog button; AlertDialog hands the click on through the main looper. */
    private static void click(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        // Without idling, the queued click would not have run yet, and the login screen or the
        // finish that the tests assert on would not be seen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bottomButtonsOpenSearchTalkyBroadcastAndProfile() throws Exception {
        // Granted first, so the record button below goes straight to BroadcastActivity rather than
        // to a permission request.
        grantRecordingPermissions();
        // A logged-in user; without one, search and profile clicks only show the login dialog, as
        // the next test shows.
        ParseUser me = signUpFreshUser();
        MainActivity activity = main(new Intent());
        ShadowActivity shadow = shadowOf(activity);

        activity.homeSearchButton.performClick();
        // getNextStartedActivity removes the intent it returns, so each click below is checked
        // against its own intent only.
        Intent next = shadow.getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started(next));
        // CLEAR_TOP is tested as one bit of the flags, so other flags on the intent do not break
        // the check.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        activity.homeTalkyButton.performClick();
        assertEquals(TalkyActivity.class.getName(), started(shadow.getNextStartedActivity()));

        activity.homeRecordButton.performClick();
        next = shadow.getNextStartedActivity();
        assertEquals(BroadcastActivity.class.getName(), started(next));
        // A plain click asks the broadcast screen for its 'live' fragment; the long click below
        // asks for 'record'.
        assertEquals("live", next.getStringExtra("fragment_name"));

        activity.homeRecordButton.performLongClick();
        assertEquals("record", shadow.getNextStartedActivity().getStringExtra("fragment_name"));

        activity.homeProfileButton.performClick();
        next = shadow.getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), started(next));
        // The profile button opens the current user's own profile: their object id plus the
        // my-profile flag.
        assertEquals(me.getObjectId(), next.getStringExtra(UserProfileActivity.ARG_USER_ID));
        assertTrue(next.getBooleanExtra(UserProfileActivity.ARG_MY_PROFILE, false));

        activity.tvLiveButtonHolder.performClick();
        assertEquals(LiveFeedActivity.class.getName(), started(shadow.getNextStartedActivity()));
        // Unlike for a user whose default screen is Talky, navigating here does not finish the
        // main screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loggedOutUsersGetTheLoginDialogAndOnlyTheRecorderShortcut() throws Exception {
        grantRecordingPermissions();
        // A comment push that routes to a post for a logged-in user; with no user, setup starts
        // nothing.
        Intent push = new Intent().putExtra("notificationtype", "usercommented").putExtra("streamId", "s1");
        MainActivity activity = main(push);
        ShadowActivity shadow = shadowOf(activity);
        assertNull(shadow.peekNextStartedActivity());

        activity.homeSearchButton.performClick();
        // peek leaves the queue untouched; the search click starts nothing and shows a login
        // dialog instead.
        assertNull(shadow.peekNextStartedActivity());
        // The login dialog's positive button opens the Parse login screen.
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(ParseLoginActivity.class.getName(), started(shadow.getNextStartedActivity()));

        // The record shortcut works without a user and asks for the 'record' fragment, not 'live'.
        activity.homeRecordButton.performClick();
        assertEquals("record", shadow.getNextStartedActivity().getStringExtra("fragment_name"));

        activity.homeProfileButton.performClick();
        assertNull(shadow.peekNextStartedActivity());
        // The negative button of the login dialog closes the main screen.
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recordingWaitsForThePermissionsAndADenialClosesTheScreen() throws Exception {
        // Logged in but with no permissions granted, so record and Talky clicks stop at a
        // permission request.
        signUpFreshUser();
        MainActivity activity = main(new Intent());
        ShadowActivity shadow = shadowOf(activity);

        activity.homeRecordButton.performClick();
        // Robolectric records the permission request as a started intent with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
        // The result array has the same length as the request, with every entry granted; the
        // shadow grants below keep the app's own permission checks in agreement with it.
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        grantRecordingPermissions();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // After the granted result, the pending record action goes ahead and opens the broadcast
        // screen with 'live'.
        assertEquals("live", nextStarted(activity).getStringExtra("fragment_name"));

        // A second screen: the first keeps its request open (Robolectric gives no result back).
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // All six were granted above and only CAMERA is now denied, so this screen's Talky click
        // asks for CAMERA alone, as the exact array check shows.
        activity = main(new Intent());
        shadow = shadowOf(activity);
        activity.homeTalkyButton.performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        request = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // A denial for that single permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog text is the denied permission's name followed by a fixed sentence, and
        // nothing is started while it is open.
        assertEquals(Manifest.permission.CAMERA + " permissions are required. Activity will close now",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadow.peekNextStartedActivity());
        // Confirming the dialog finishes the screen.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void talkyDefaultUsersLeaveTheFeedWhenTheyNavigate() throws Exception {
        ParseUser me = signUpFreshUser();
        // The flag is saved on the current user before the activity is built.
        me.put("talkydefaultscreen", true);
        me.save();
        MainActivity activity = main(new Intent());

        activity.homeSearchButton.performClick();

        assertEquals(SearchActivity.class.getName(), started(shadowOf(activity).getNextStartedActivity()));
        // With that flag, the main screen finishes as it hands over to the search screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backExitsOnTheSecondPressOnlyForLoggedInUsers() throws Exception {
        // With no user, a single back press closes the screen.
        MainActivity loggedOut = main(new Intent());
        loggedOut.onBackPressed();
        assertTrue(loggedOut.isFinishing());

        signUpFreshUser();
        MainActivity activity = main(new Intent());
        // A logged-in user's first press only shows the press-again toast; the second press
        // finishes the screen.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.press_once_again_to_exit), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void commentPushOpensTheSinglePostWithItsComments() throws Exception {
        signUpFreshUser();
        // Push data as a notification carries it: the type usercommented and the stream's id.
        Intent push = new Intent().putExtra("notificationtype", "usercommented").putExtra("streamId", "s1");

        Intent next = nextStarted(main(push));

        assertEquals(SinglePostActivity.class.getName(), started(next));
        // The stream id travels on as ObjectId, with OpenComments set so the post opens on its
        // comments.
        assertEquals("s1", next.getStringExtra("ObjectId"));
        assertTrue(next.getBooleanExtra("OpenComments", false));
    }

    @Test
    public void pushTypesAndLinkExtrasRouteToTheirScreens() throws Exception {
        // Of the two sign-ups, the second (me) stays the current user; follower only serves as the
        // profile to open.
        ParseUser follower = signUpFreshUser();
        ParseUser me = signUpFreshUser();

        // A replay push sends the app back to MainActivity with filtertype 1 and CLEAR_TOP.
        Intent next = nextStarted(main(new Intent().putExtra("notificationtype", "20sreplayavailable")));
        assertEquals(MainActivity.class.getName(), started(next));
        assertEquals(1, next.getIntExtra("filtertype", 0));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Launching with that routed intent starts nothing more, so the redirect does not loop.
        MainActivity relaunched = main(next);
        assertNull(shadowOf(relaunched).peekNextStartedActivity());

        // A follow push opens the follower's profile as someone else's, not as the user's own.
        next = nextStarted(main(new Intent().putExtra("notificationtype", "userfollowednotification")
                .putExtra("userfollowedid", follower.getObjectId())));
        assertEquals(UserProfileActivity.class.getName(), started(next));
        assertEquals(follower.getObjectId(), next.getStringExtra(UserProfileActivity.ARG_USER_ID));
        assertFalse(next.getBooleanExtra(UserProfileActivity.ARG_MY_PROFILE, true));

        // An install referrer equal to the current user's id opens the profile with the my-profile
        // flag set.
        next = nextStarted(main(new Intent().putExtra("install_referrer_id", me.getObjectId())));
        assertEquals(UserProfileActivity.class.getName(), started(next));
        assertTrue(next.getBooleanExtra(UserProfileActivity.ARG_MY_PROFILE, false));

        // A stream id with a start time, and no notification type, opens the player and passes
        // both values on unchanged.
        next = nextStarted(main(new Intent().putExtra("streamId", "s2").putExtra("startTime", "5")));
        assertEquals(MediaPlayerActivity.class.getName(), started(next));
        assertEquals("s2", next.getStringExtra("streamId"));
        assertEquals("5", next.getStringExtra("startTime"));

        // A follow push missing its userfollowedid starts nothing and leaves the main screen open.
        MainActivity noUser = main(new Intent().putExtra("notificationtype", "userfollowednotification"));
        assertNull(shadowOf(noUser).peekNextStartedActivity());
        assertFalse(noUser.isFinishing());
    }

    @Test
    public void newIntentRoutesAndSwitchesTheFilter() throws Exception {
        ParseUser other = signUpFreshUser();
        signUpFreshUser();
        MainActivity activity = main(new Intent());

        // The intent is delivered to a running screen rather than at launch; filtertype 1 in the
        // same intent changes the highlighted feed filter.
        activity.onNewIntent(new Intent().putExtra("notificationtype", "userupdatedprofile")
                .putExtra("senderid", other.getObjectId()).putExtra("filtertype", 1));

        Intent next = nextStarted(activity);
        assertEquals(UserProfileActivity.class.getName(), started(next));
        assertEquals(other.getObjectId(), next.getStringExtra(UserProfileActivity.ARG_USER_ID));
        // Filter 1 marks the all-public tab in the splash colour and greys out the featured tab.
        assertEquals(activity.getResources().getColor(R.color.dormero_splashScreen),
                activity.tvAllPublicButton.getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.md_grey_500),
                activity.tvFeaturedButton.getCurrentTextColor());
    }

    @Test
    public void talkyScreenRoutesPushesToo() throws Exception {
        signUpFreshUser();
        // Built directly with the replay push, to check that TalkyActivity's routing gives the
        // same result as MainActivity's.
        TalkyActivity activity = Robolectric.buildActivity(TalkyActivity.class,
                new Intent().putExtra("notificationtype", "20sreplayavailable")).setup().get();
        Intent next = nextStarted(activity);
        assertEquals(MainActivity.class.getName(), started(next));
        assertEquals(1, next.getIntExtra("filtertype", 0));

        // A later intent to the running Talky screen routes a comment push to the post, as on the
        // main screen.
        activity.onNewIntent(new Intent().putExtra("notificationtype", "usercommented").putExtra("streamId", "s3"));
        next = nextStarted(activity);
        assertEquals(SinglePostActivity.class.getName(), started(next));
        assertEquals("s3", next.getStringExtra("ObjectId"));
    }
}
