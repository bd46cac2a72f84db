/*
 * Drives the two user pickers in Robolectric and checks the DataResult singleton they fill, the
 * label on the done button and the result each picker returns. Each test signs up its users, links
 * them with follow, builds the activity with setup(), then taps rows, the select-all icon, or the
 * done and close buttons. The helpers find a row by its subtitle after forcing a layout of the
 * picker's RecyclerView, wait with idleUntil until a row appears, and read the selection back as a
 * set of object ids. DataResult is a static singleton, so one test seeds it to prove that a new
 * picker clears it. Another test sets the adapter's static search text and resets it afterwards.
 */
package in.dormero.android.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meetme.android.multistateview.MultiStateView;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import in.dormero.android.ParseTestCase;
import in.dormero.android.R;
import in.dormero.android.adapters.SelectableUserAdapter;
import in.dormero.android.models.DataResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user pickers that fill DataResult: GroupsActivity (SearchPrivateStreamableUsersFragment,
 * SelectableUserAdapter) and GroupsActivity3 (SearchRecommendableUsersFragment,
 * RecommendableUserAdapter).
 */
public class GroupsActivityTest extends ParseTestCase {



    /**
     * Casts the content view of the MultiStateView container to a RecyclerView, so this throws
     * ClassCastException if the container holds another kind of view.
     */
    private static RecyclerView list(Activity activity) {
        return (RecyclerView) ((MultiStateView) activity.findViewById(R.id.userselector_container)).getContentView();
    }

    /** The shown row whose subtitle reads this text ("@name" for users), or null. */
    private static View row(Activity activity, String subtitle) {
        RecyclerView list = list(activity);
        // The list is measured and laid out at a fixed 480 by 2000 pixels before its children are
        // read; without a layout pass, getChildCount can be zero or out of date.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // Only bound children are searched, so null means the row is absent or lies outside the
        // 2000 pixel area; children with no subtitle view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.subtitle);
            if (text != null && text.getText().toString().equals(subtitle)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static View userRow(final Activity activity, final ParseUser user) throws Exception {
        // Waits until the row is shown, then looks it up again, because the view found inside the
        // wait condition is not kept.
        idleUntil(() -> row(activity, "@" + user.getUsername()) != null);
        return row(activity, "@" + user.getUsername());
    }

    private static String doneLabel(Activity activity) {
        return ((Button) activity.findViewById(R.id.doneselectprivate)).getText().toString();
    }

    /**
     * Collecting object ids into a set makes the assertions ignore order and merge duplicate
     * entries.
     */
    private static HashSet<String> selectedIds() {
        HashSet<String> ids = new HashSet<String>();
        for (ParseUser user : DataResult.getInstance().getData()) {
            ids.add(user.getObjectId());
        }
        return ids;
    }

    @Test
    public void followerPickedForAPrivateStreamIsReturnedWithDone() throws Exception {
        ParseUser ann = signUpNamed("Ann");
        ParseUser bob = signUpNamed("Bob");
        ParseUser me = signUpNamed("Me");
        follow(ann, me);
        follow(bob, me);

        GroupsActivity activity = Robolectric.buildActivity(GroupsActivity.class, new Intent()).setup().get();
        // Waiting for Bob's row first makes sure the followers have loaded before Ann is tapped.
        userRow(activity, bob);
        userRow(activity, ann).performClick();

        assertEquals(Collections.singleton(ann.getObjectId()), selectedIds());
        // The count goes in parentheses once someone is selected, so one tap gives "Make private
        // (1)".
        assertEquals("Make private (1)", doneLabel(activity));
        activity.findViewById(R.id.doneselectprivate).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // A true EXAMPLE_RESULT extra tells the caller that a selection was made.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("EXAMPLE_RESULT", false));
    }

    @Test
    public void tappingAgainUnselectsAndTheHintRowSelectsAllThenNone() throws Exception {
        ParseUser ann = signUpNamed("Ann");
        ParseUser bob = signUpNamed("Bob");
        ParseUser me = signUpNamed("Me");
        follow(ann, me);
        follow(bob, me);
        // Me is put into the shared selection before the activity starts, so the next assertion
        // proves that setup empties it.
        DataResult.getInstance().getData().add(me);

        GroupsActivity activity = Robolectric.buildActivity(GroupsActivity.class, new Intent()).setup().get();
        assertTrue("a new picker starts with no one", DataResult.getInstance().getData().isEmpty());
        userRow(activity, bob);
        userRow(activity, ann).performClick();
        // A second tap on the same row removes the user, and the label drops its count.
        userRow(activity, ann).performClick();
        assertTrue(DataResult.getInstance().getData().isEmpty());
        assertEquals("Make private", doneLabel(activity));

        // The hint row is found by the uls_subtitle string instead of "@name". Its select-all icon
        // selects every loaded user (two here) and, tapped again, selects none.
        String hint = activity.getString(R.string.uls_subtitle);
        row(activity, hint).findViewById(R.id.selectall_icon).performClick();
        assertEquals(new HashSet<String>(Arrays.asList(ann.getObjectId(), bob.getObjectId())), selectedIds());
        assertEquals("Make private (2)", doneLabel(activity));

        row(activity, hint).findViewById(R.id.selectall_icon).performClick();
        assertTrue(DataResult.getInstance().getData().isEmpty());
        assertEquals("Make private", doneLabel(activity));
    }

    @Test
    public void searchTextNarrowsTheLoadedFollowers() throws Exception {
        ParseUser ann = signUpNamed("Annika");
        ParseUser bob = signUpNamed("Bob");
        ParseUser me = signUpNamed("Me");
        follow(ann, me);
        follow(bob, me);

        GroupsActivity activity = Robolectric.buildActivity(GroupsActivity.class, new Intent()).setup().get();
        userRow(activity, bob);
        ((EditText) activity.findViewById(R.id.etSearchInput)).setText("nnik");
        idleUntil(() -> row(activity, "@" + bob.getUsername()) == null);
        userRow(activity, ann).performClick();
        assertEquals(Collections.singleton(ann.getObjectId()), selectedIds());

        // Clearing the search brings back the full list, which Bob's row confirms.
        activity.findViewById(R.id.searchclearbtn).performClick();
        userRow(activity, bob);
    }

    @Test
    public void doneWithNoOneAsksFirstAndCloseReturnsNothing() throws Exception {
        signUpNamed("Me");
        GroupsActivity activity = Robolectric.buildActivity(GroupsActivity.class, new Intent()).setup().get();

        // With nobody selected, done opens a confirm dialog instead of finishing. Idling the main
        // looper lets the button handler run before isFinishing is checked.
        activity.findViewById(R.id.doneselectprivate).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.doneselectprivate).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("EXAMPLE_RESULT", false));

        // A fresh picker left through the close button finishes with RESULT_CANCELED and no result
        // intent.
        GroupsActivity closed = Robolectric.buildActivity(GroupsActivity.class, new Intent()).setup().get();
        closed.findViewById(R.id.closeButton).performClick();
        assertTrue(closed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
        assertNull(shadowOf(closed).getResultIntent());
    }

    @Test
    public void recommendationListsOnlyFollowersWhoDoNotFollowTheUserYet() throws Exception {
        // Fan, Bob and Target are all linked to Me, and Fan is also linked to Target. When the
        // picker gets Target's id through "userid", only Bob may be listed.
        ParseUser target = signUpNamed("Target");
        ParseUser fan = signUpNamed("Fan");
        ParseUser bob = signUpNamed("Bob");
        ParseUser me = signUpNamed("Me");
        follow(fan, me);
        follow(bob, me);
        follow(target, me);
        follow(fan, target);

        Intent intent = new Intent().putExtra("userid", target.getObjectId());
        GroupsActivity3 activity = Robolectric.buildActivity(GroupsActivity3.class, intent).setup().get();
        userRow(activity, bob).performClick();
        // These null checks carry weight because Bob's row was already found, so the list has
        // loaded.
        assertNull(row(activity, "@" + fan.getUsername()));
        assertNull(row(activity, "@" + target.getUsername()));

        assertEquals(Collections.singleton(bob.getObjectId()), selectedIds());
        assertEquals("Done (1)", doneLabel(activity));
        activity.findViewById(R.id.doneselectprivate).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("EXAMPLE_RESULT", false));
    }

    @Test
    public void aSearchLeftByTheOtherPickerStillLetsARecommendationBePicked() throws Exception {
        ParseUser target = signUpNamed("Target");
        ParseUser bob = signUpNamed("Bobby");
        ParseUser me = signUpNamed("Me");
        follow(bob, me);
        // This static search text belongs to the other picker's adapter. The finally block clears
        // it so that later tests are not filtered by it.
        SelectableUserAdapter.setSearchText("bobby");
        try {
            Intent intent = new Intent().putExtra("userid", target.getObjectId());
            GroupsActivity3 activity = Robolectric.buildActivity(GroupsActivity3.class, intent).setup().get();
            userRow(activity, bob).performClick();
            assertEquals(Collections.singleton(bob.getObjectId()), selectedIds());
        } finally {
            SelectableUserAdapter.setSearchText("");
        }
    }

    @Test
    public void recommendationDoneWithNoOneSaysSo() throws Exception {
        signUpNamed("Me");
        // The picker is given a userid that matches no user, and done is pressed with nobody
        // selected.
        GroupsActivity3 activity = Robolectric.buildActivity(GroupsActivity3.class,
                new Intent().putExtra("userid", "nobody")).setup().get();

        // Here done finishes at once with no dialog. The default passed to getBooleanExtra is
        // true, so the assertion fails if the extra is missing.
        activity.findViewById(R.id.doneselectprivate).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("EXAMPLE_RESULT", true));
    }
}
