/*
 * Tests of the user profile screen, opened through
 * UserProfileActivity.startUserProfileFromLocation with the intent that call starts from a plain
 * host activity. The helpers read what the screen shows: the grid's thumbnails (by the stream id
 * tagged on each photo), the follow button in its header, and the "@username" rows of the
 * followers and following pager pages. Each list is first measured and laid out at a fixed size so
 * its rows exist as child views. Streams are saved as fixtures with chosen flags and sharing, and
 * waits poll with idleUntil until the shown state matches. The last user signed up is the viewer.
 * Tests that act as another user log in with the password the sign-up helper gives.
 */
package in.dormero.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.meetme.android.multistateview.MultiStateView;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import in.dormero.android.ParseTestCase;
import in.dormero.android.R;
import in.dormero.android.models.Stream;

import static in.dormero.android.TalkyTestSupport.runFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A user's profile (UserProfileActivity with UserProfileFragment and the followers and
 * following pages): which streams it shows to whom, its lists, and following from its header.
 */
public class UserProfileActivityTest extends ParseTestCase {



    /** A recorded stream of this caster, public unless shared with some users. */
    private static Stream stream(ParseUser caster, ParseUser... sharedWith) throws Exception {
        Stream stream = new Stream();
        stream.setCaster(caster);
        stream.setStreamState("RECORDED");
        stream.setIsDeleted(false);
        stream.setIsBlurred(false);
        // A stream is private only when it is shared with at least one user; with no users given,
        // it is public and has no shared list.
        stream.setIsPrivate(sharedWith.length > 0);
        if (sharedWith.length > 0) {
            stream.setSharedUsers(Arrays.asList(sharedWith));
        }
        // The flagged-stream test reads the streamPublicInformation pointer off this saved object,
        // so the save must return it.
        stream.save();
        return stream;
    }

    /** Opens the profile as the app does, from startUserProfileFromLocation on another screen. */
    private static UserProfileActivity openProfile(ParseUser user, boolean mine) {
        // A plain Activity is only the launcher; the start location handed to the starter is 40,
        // 80.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UserProfileActivity.startUserProfileFromLocation(new int[]{40, 80}, from, user, mine);
        // The intent is taken from what the host started, so the profile gets exactly the extras
        // the app's own call puts in.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
    }

    private static void layOut(RecyclerView list) {
        // Measures and lays out the list at 480 by 4000 pixels so the RecyclerView attaches rows
        // for its items. The tall height leaves room for every row the tests create, so
        // getChildCount covers all of them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    /** The stream ids of the thumbnails the profile grid shows. */
    private static Set<String> shownStreams(Activity activity) {
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rvUserProfile);
        layOut(grid);
        Set<String> ids = new HashSet<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Only thumbnail rows have ivPhoto; the header row is skipped. The stream id sits in
            // the tag keyed by R.string.ObjectTag.
            View photo = grid.getChildAt(i).findViewById(R.id.ivPhoto);
            if (photo != null) {
                ids.add((String) photo.getTag(R.string.ObjectTag));
            }
        }
        return ids;
    }

    private static Set<String> ids(ParseObject... objects) {
        Set<String> ids = new HashSet<String>();
        for (ParseObject object : objects) {
            ids.add(object.getObjectId());
        }
        return ids;
    }

    /** The "@username" texts of the rows of the followers (page 1) or following (page 2) list. */
    private static Set<String> listed(UserProfileActivity activity, int page) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page);
        // Page 1 reads the followers container; every other page number reads the following
        // container.
        int container = page == 1 ? R.id.userProfile_followers_container : R.id.userProfile_following_container;
        MultiStateView view = (MultiStateView) activity.findViewById(container);
        Set<String> names = new HashSet<String>();
        // The pager may not have created the page yet. An empty set is returned then, so an
        // idleUntil condition keeps polling instead of failing.
        if (view == null) {
            return names;
        }
        RecyclerView list = (RecyclerView) view.getContentView();
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvUserProfileusername)).getText().toString());
        }
        return names;
    }

    private static View followButton(Activity activity) {
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rvUserProfile);
        layOut(grid);
        // Searches the whole grid, so the button in the header row is found.
        return grid.findViewById(R.id.btnFollow);
    }

    @Test
    public void profileShowsTheUsersStreamsFollowersAndFollowing() throws Exception {
        ParseUser fan = signUpNamed("Fan");
        ParseUser idol = signUpNamed("Idol");
        ParseUser tess = signUpNamed("Tess");
        tess.put("bio", "Hello there");
        tess.save();
        Stream first = stream(tess);
        Stream second = stream(tess);
        // Fan's own stream must not appear on Tess's profile.
        stream(fan);
        // follow(a, b) makes a follow b, as the assertions below show: Fan is Tess's one follower,
        // and Idol is the one user Tess follows.
        follow(fan, tess);
        follow(tess, idol);
        signUpNamed("Viewer");

        UserProfileActivity activity = openProfile(tess, false);
        // Waits for exactly two thumbnails, then checks that they are Tess's two streams.
        idleUntil(() -> shownStreams(activity).size() == 2);
        assertEquals(ids(first, second), shownStreams(activity));
        assertEquals("Tess", activity.getTitle().toString());
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rvUserProfile);
        assertEquals("Hello there", ((TextView) grid.findViewById(R.id.tvUserBio)).getText().toString());

        // Page 1 must list only "@" plus Fan's username, and page 2 only Idol's.
        idleUntil(() -> listed(activity, 1).equals(Collections.singleton("@" + fan.getUsername())));
        idleUntil(() -> listed(activity, 2).equals(Collections.singleton("@" + idol.getUsername())));
    }

    @Test
    public void othersSeePublicAndSharedStreamsButNotPrivateBlurredFlaggedOrDeletedOnes() throws Exception {
        ParseUser someone = signUpNamed("Someone");
        ParseUser tess = signUpNamed("Tess");
        ParseUser me = signUpFreshUser();
        // Six streams of Tess, each hidden in a different way; the viewer, signed up last, may see
        // only the public one and the one shared with them.
        Stream open = stream(tess);
        Stream sharedWithMe = stream(tess, me, someone);
        Stream sharedWithOthers = stream(tess, someone);
        Stream blurred = stream(tess);
        blurred.setIsBlurred(true);
        blurred.save();
        Stream deleted = stream(tess);
        deleted.setIsDeleted(true);
        deleted.save();
        Stream flagged = stream(tess);
        ParseObject flags = flagged.getParseObject("streamPublicInformation");
        // Only the flag count changes; the stream itself stays public and recorded.
        flags.put("flagCount", 6);
        flags.save();

        UserProfileActivity others = openProfile(tess, false);
        // Waits for at least two thumbnails, then compares sets, so a third stream shown to the
        // viewer fails the check.
        idleUntil(() -> shownStreams(others).size() >= 2);
        assertEquals(ids(open, sharedWithMe), shownStreams(others));

        ParseUser.logOut();
        ParseUser.logIn(tess.getUsername(), "secret123");
        // Opened as the owner with mine set. The owner sees five streams: everything except the
        // deleted one.
        UserProfileActivity mine = openProfile(ParseUser.getCurrentUser(), true);
        idleUntil(() -> shownStreams(mine).size() >= 5);
        assertEquals(ids(open, sharedWithMe, sharedWithOthers, blurred, flagged), shownStreams(mine));
        // The owner's own profile hides the follow button.
        assertEquals(View.GONE, followButton(mine).getVisibility());
    }

    @Test
    public void aFollowedUserWhoseCountsCannotBeLoadedIsStillListed() throws Exception {
        ParseUser idol = signUpNamed("Idol");
        ParseUser tess = signUpNamed("Tess");
        follow(tess, idol);
        ParseUser.logOut();
        ParseUser.logIn(idol.getUsername(), "secret123");
        // Points Idol's public information at an object id that does not exist, so loading Idol's
        // counts fails.
        ParseUser.getCurrentUser().put("userPublicInformation", ParseObject.createWithoutData("UserPublicInformation", "noSuchInfo01"));
        ParseUser.getCurrentUser().save();
        signUpNamed("Viewer");

        UserProfileActivity activity = openProfile(tess, false);
        idleUntil(() -> listed(activity, 2).equals(Collections.singleton("@" + idol.getUsername())));
        // Waits a further 2000 ms, then checks again, so a row dropped after the failed count load
        // is caught.
        runFor(2000);
        assertEquals(Collections.singleton("@" + idol.getUsername()), listed(activity, 2));
    }

    @Test
    public void followingFromTheHeaderWritesTheRowAndReloadsTheFollowersPage() throws Exception {
        ParseUser tess = signUpNamed("Tess");
        ParseUser me = signUpNamed("Viewer");
        // The row the follow button must write: from the viewer, to Tess, action Followed, of type
        // ParseUser.
        ParseQuery<ParseObject> rows = ParseQuery.getQuery("ActivityTable");
        rows.whereEqualTo("From", me);
        rows.whereEqualTo("To", tess);
        rows.whereEqualTo("Action", "Followed");
        rows.whereEqualTo("Type", "ParseUser");

        UserProfileActivity activity = openProfile(tess, false);
        // The button's tag holds its state, Follow or Following.
        assertEquals("Follow", followButton(activity).getTag());
        // The old container is kept so a reload shows up as a new view instance in its place.
        View followers = activity.findViewById(R.id.userProfile_followers_container);
        followButton(activity).performClick();
        assertEquals("Following", followButton(activity).getTag());
        idleUntil(() -> rows.count() == 1);
        idleUntil(() -> activity.findViewById(R.id.userProfile_followers_container) != null
                && activity.findViewById(R.id.userProfile_followers_container) != followers);

        // A second click unfollows, and the row count must drop back to zero.
        followButton(activity).performClick();
        assertEquals("Follow", followButton(activity).getTag());
        idleUntil(() -> rows.count() == 0);
    }

    @Test
    public void followOnAProfileThatFailedToLoadWritesNothing() throws Exception {
        ParseUser me = signUpNamed("Viewer");
        ParseQuery<ParseObject> rows = ParseQuery.getQuery("ActivityTable");
        rows.whereEqualTo("From", me);

        // A user pointer with an id that no user has, so the profile fails to load.
        UserProfileActivity activity = openProfile(ParseObject.createWithoutData(ParseUser.class, "noSuchUser01"), false);
        followButton(activity).performClick();

        // The tag stays Follow and no ActivityTable row is written for the viewer.
        assertEquals("Follow", followButton(activity).getTag());
        assertEquals(0, rows.count());
    }

    @Test
    public void emptyListsOfAnotherUserSayTheyAreEmpty() throws Exception {
        ParseUser tess = signUpNamed("Tess");
        signUpNamed("Viewer");

        UserProfileActivity activity = openProfile(tess, false);
        // Tess has no followers, so the followers page must show its empty text instead of rows.
        idleUntil(() -> "No followers yet".equals(shownState(activity)));
        assertTrue(listed(activity, 1).isEmpty());
    }

    @Test
    public void tappingAThumbnailOpensThatStream() throws Exception {
        ParseUser tess = signUpNamed("Tess");
        Stream stream = stream(tess);
        signUpNamed("Viewer");

        UserProfileActivity activity = openProfile(tess, false);
        idleUntil(() -> shownStreams(activity).size() == 1);
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rvUserProfile);
        // With one stream shown, the first ivPhoto in the grid is that stream's thumbnail.
        grid.findViewById(R.id.ivPhoto).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SinglePostActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(stream.getObjectId(), started.getStringExtra("ObjectId"));
        // The default of true makes the check fail if the extra is missing.
        assertFalse(started.getBooleanExtra("FullModel", true));
    }

    /** The text shown in place of the followers list (its empty or error view), or null. */
    private static String shownState(UserProfileActivity activity) {
        MultiStateView container = (MultiStateView) activity.findViewById(R.id.userProfile_followers_container);
        // Returns the text of the first visible TextView child that is not the content view, and
        // null while the container does not exist yet.
        for (int i = 0; container != null && i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child != container.getContentView() && child.getVisibility() == View.VISIBLE && child instanceof TextView) {
                return ((TextView) child).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void theOwnProfileAloneHasASettingsActionThatOpensTheSettings() throws Exception {
        ParseUser tess = signUpNamed("Tess");
        ParseUser me = signUpNamed("Viewer");

        // A RoboMenu collects the items the screen inflates, so the test can look them up.
        Menu others = new RoboMenu(RuntimeEnvironment.getApplication());
        openProfile(tess, false).onCreateOptionsMenu(others);
        assertNull(others.findItem(R.id.action_settings));

        Menu mine = new RoboMenu(RuntimeEnvironment.getApplication());
        UserProfileActivity activity = openProfile(me, true);
        activity.onCreateOptionsMenu(mine);
        assertEquals("Settings", mine.findItem(R.id.action_settings).getTitle().toString());
        // True means the screen handled the item itself.
        assertTrue(activity.onOptionsItemSelected(mine.findItem(R.id.action_settings)));
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
