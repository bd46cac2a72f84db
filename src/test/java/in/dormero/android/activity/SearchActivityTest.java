/*
 * Tests of SearchActivity against the local Parse server, where the last user signed up is the
 * searcher and the current user. Each test opens the screen and searches by typing and clicking.
 * It then waits with followButton until the row of a given user shows its follow button in the
 * expected state. The server side is checked through ActivityTable follow rows and through the
 * userPublicInformation counters, which awaitCounter polls in real time. Rows are found by user
 * rather than by position, so other users on the shared server do not disturb the checks.
 */
package in.dormero.android.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meetme.android.multistateview.MultiStateView;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import in.dormero.android.ParseTestCase;
import in.dormero.android.R;
import in.dormero.android.adapters.UserListAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Searching users on SearchActivity (SearchUsersFragment + UserListAdapter) and following
 * or unfollowing them from the results.
 */
public class SearchActivityTest extends ParseTestCase {


    private static SearchActivity open() {
        return Robolectric.buildActivity(SearchActivity.class, new Intent()).setup().get();
    }

    private static RecyclerView list(SearchActivity activity) {
        MultiStateView container = (MultiStateView) activity.findViewById(R.id.usersearch_container);
        // The list is the content view of the MultiStateView, which also holds the empty and error
        // views.
        return (RecyclerView) container.getContentView();
    }

    /** The text of the state view (empty, error) the list's container shows instead of the list. */
    private static String shownState(SearchActivity activity) {
        MultiStateView container = (MultiStateView) activity.findViewById(R.id.usersearch_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // A visible child other than the list, whose first child is a TextView, is taken as
            // the state view; null means the list itself is shown.
            if (child != container.getContentView() && child.getVisibility() == View.VISIBLE
                    && child instanceof ViewGroup && ((ViewGroup) child).getChildAt(0) instanceof TextView) {
                return ((TextView) ((ViewGroup) child).getChildAt(0)).getText().toString();
            }
        }
        return null;
    }

    /** Logs the current session out on the server only, as when it expires there. */
    private static void endSessionOnServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A POST to the server's logout endpoint with the app's id, the client key and the current
        // session token ends the session on the server while the app still holds its token.
        HttpURLConnection connection = (HttpURLConnection)
                new URL(context.getString(R.string.parse_server_url) + "logout").openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("X-Parse-Application-Id", context.getString(R.string.parse_application_id));
        connection.setRequestProperty("X-Parse-Client-Key", context.getString(R.string.parse_client_key));
        connection.setRequestProperty("X-Parse-Session-Token", ParseUser.getCurrentUser().getSessionToken());
        // Any response but 200 fails the test here, before the search.
        assertEquals(200, connection.getResponseCode());
    }

    private static void search(SearchActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.etSearchInput)).setText(text);
        activity.findViewById(R.id.searchbtn).performClick();
    }

    /**
     * The row of this user, scrolled into view, or null when the list holds no such row. Other
     * users of the server come and go, so the row is found by its user, wherever it stands.
     */
    private static View row(RecyclerView list, ParseUser user) {
        UserListAdapter adapter = (UserListAdapter) list.getAdapter();
        // Scans backward from the last item for this user's object id, and returns null when the
        // scan finds none.
        int position = adapter.getItemCount() - 1;
        while (position > 0 && !user.getObjectId().equals(adapter.getItemByPosition(position).User.getObjectId())) {
            position--;
        }
        if (position <= 0) {
            return null;
        }
        list.scrollToPosition(position);
        // An exact measure and layout at 480 by 2000 makes the list create and bind its children
        // around the scrolled position, so they can be searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView username = (TextView) list.getChildAt(i).findViewById(R.id.tvUserProfileusername);
            // The bound row is matched by its username text, which the row shows with an @ in
            // front.
            if (username != null && username.getText().toString().equals("@" + user.getUsername())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static View followButton(final RecyclerView list, final ParseUser user, final String state) throws Exception {
        // Waits until the row exists and its follow button carries the state as its tag under
        // R.string.ObjectTag; the row is then looked up again, since a rebind can replace the
        // view.
        idleUntil(() -> row(list, user) != null
                && state.equals(row(list, user).findViewById(R.id.btnUserProfileFollow).getTag(R.string.ObjectTag)));
        return row(list, user).findViewById(R.id.btnUserProfileFollow);
    }

    private static List<ParseObject> follows(ParseUser from, ParseUser to) throws Exception {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("ActivityTable");
        query.whereEqualTo("From", from);
        query.whereEqualTo("To", to);
        // Only Followed rows from one user to the other count; an unfollow removes them.
        query.whereEqualTo("Action", "Followed");
        return query.find();
    }

    private static int counter(ParseUser user, String key) throws Exception {
        // Re-reads the user with its public information included, so the counter comes from the
        // server and not from an object held here.
        ParseObject info = ParseUser.getQuery().include("userPublicInformation").get(user.getObjectId())
                .getParseObject("userPublicInformation");
        return info.getInt(key);
    }

    /** Waits until the server's cloud code has counted the follow rows. */
    private static void awaitCounter(ParseUser user, String key, int expected) throws Exception {
        // Up to 10 s of wall time in 50 ms sleeps, since the counters change on the server; the
        // final assert names the key when it fails.
        long end = System.currentTimeMillis() + 10000;
        while (counter(user, key) != expected && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(key, expected, counter(user, key));
    }

    @Test
    public void searchFindsAUserByNameAndFollowsFromTheResults() throws Exception {
        // unique gives a word that no other user holds; searching it in upper case still finds the
        // user named with it, so matching ignores case.
        String word = unique("Zora");
        ParseUser other = signUpNamed(word + " Lindqvist");
        ParseUser me = signUpNamed("Searcher");

        SearchActivity activity = open();
        search(activity, word.toUpperCase());
        View follow = followButton(list(activity), other, "Follow");
        follow.performClick();
        // After the tap, the button's tag turns to Following.
        followButton(list(activity), other, "Following");

        List<ParseObject> rows = follows(me, other);
        assertEquals(1, rows.size());
        assertEquals("ParseUser", rows.get(0).getString("Type"));
        assertEquals(other.getObjectId(), rows.get(0).getString("ActedOn"));
        // The server counts one follower for the other user and one followed user for me.
        awaitCounter(other, "followers", 1);
        awaitCounter(me, "following", 1);
    }

    @Test
    public void followedUserShowsFollowingAndATapUnfollows() throws Exception {
        String word = unique("Bram");
        ParseUser other = signUpNamed(word);
        ParseUser me = signUpNamed("Searcher");
        // The follow exists and is counted before the screen opens, so the row shows Following
        // from the start.
        follow(me, other);
        awaitCounter(other, "followers", 1);

        SearchActivity activity = open();
        search(activity, word);
        followButton(list(activity), other, "Following").performClick();
        // Tapping Following unfollows: the tag goes back to Follow, the row is deleted and both
        // counters return to 0.
        followButton(list(activity), other, "Follow");

        idleUntil(() -> follows(me, other).isEmpty());
        awaitCounter(other, "followers", 0);
        awaitCounter(me, "following", 0);
    }

    @Test
    public void searchMatchesUserNamesAndLeavesOutMeAndShowsEmptyWhenNothingMatches() throws Exception {
        String word = unique("quill");
        ParseUser other = signUpFreshUser();
        // The word is in the other user's username only, with a plain display name, while my own
        // display name contains it too.
        other.setUsername(word + "x");
        other.put("name", "Other");
        other.save();
        ParseUser me = signUpNamed(word + " me");

        SearchActivity activity = open();
        RecyclerView list = list(activity);
        search(activity, word);
        followButton(list, other, "Follow");
        // The other user is found by username, and the current user is left out even though the
        // name matches.
        assertNull(row(list, me));

        search(activity, unique("nobody"));
        // The empty state's title comes from the multistate view library's resources.
        String empty = activity.getString(com.meetme.android.multistateview.R.string.empty_title);
        idleUntil(() -> empty.equals(shownState(activity)));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void plainListLeavesOutMeAndDeactivatedUsersAndClearingASearchBringsItBack() throws Exception {
        ParseUser active = signUpNamed("Active");
        ParseUser gone = signUpNamed("Gone");
        // isActivated set to false marks a deactivated user, who is left out of the plain list.
        gone.put("isActivated", false);
        gone.save();
        ParseUser me = signUpNamed("Searcher");

        SearchActivity activity = open();
        RecyclerView list = list(activity);
        // Without any search, the list already shows the active user but neither the deactivated
        // one nor me.
        followButton(list, active, "Follow");
        assertNull(row(list, gone));
        assertNull(row(list, me));

        search(activity, unique("nobody"));
        idleUntil(() -> row(list(activity), active) == null);
        // The clear button empties the search field, and the full list comes back with the active
        // user.
        activity.findViewById(R.id.searchclearbtn).performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.etSearchInput)).getText().toString());
        followButton(list, active, "Follow");
    }

    @Test
    public void searchWithAnEndedSessionShowsTheErrorAndAsksToLogInAgain() throws Exception {
        signUpNamed("Searcher");
        SearchActivity activity = open();
        // Waits for the first load to show the list, so the session ends after the screen has
        // started.
        idleUntil(() -> list(activity).getVisibility() == View.VISIBLE);
        endSessionOnServer();

        search(activity, "anyone");
        String error = activity.getString(com.meetme.android.multistateview.R.string.error_title_unknown);
        // The search with the ended session shows the unknown-error state and a dialog, and the
        // app logs the current user out.
        idleUntil(() -> error.equals(shownState(activity)) && ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idleUntil(() -> ParseUser.getCurrentUser() == null);

        ShadowDialog.getLatestDialog().dismiss();
        // After the dialog is dismissed, tap to retry brings the dialog back.
        activity.findViewById(R.id.tap_to_retry).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tappingAResultOpensThatUsersProfile() throws Exception {
        String word = unique("Pia");
        ParseUser other = signUpNamed(word);
        signUpNamed("Searcher");

        SearchActivity activity = open();
        search(activity, word);
        followButton(list(activity), other, "Follow");
        // A tap on the row opens that user's profile as someone else's.
        row(list(activity), other).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(UserProfileActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(other.getObjectId(), started.getStringExtra(UserProfileActivity.ARG_USER_ID));
        assertFalse(started.getBooleanExtra(UserProfileActivity.ARG_MY_PROFILE, true));
    }
}
