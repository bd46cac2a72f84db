/*
 * Exercises CommentsActivity against the local Parse server: listing a stream's comments, posting
 * one, editing one's own, and the comment count and push that follow a post. Helpers save a public
 * RECORDED Stream and its StreamComment rows directly through the SDK and open the activity with
 * the stream's object id. They then read back the adapter, the saved rows, the counter on the
 * stream's StreamPublicInformation and the pushes logged for the stream. Loads and saves finish
 * asynchronously, so each test idles the main looper until the screen or the server shows the
 * expected state.
 */
package in.dormero.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.parse.InstallationTestSupport;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import in.dormero.android.ParseTestCase;
import in.dormero.android.R;
import in.dormero.android.adapters.CommentsAdapter;
import in.dormero.android.models.Stream;
import in.dormero.android.models.StreamComment;
import in.dormero.android.models.StreamPublicInformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The comments of a stream, through CommentsActivity.
 */
public class CommentsActivityTest extends ParseTestCase {

    /**
     * Not private, not deleted and RECORDED, with the caster set; it is saved so that its object
     * id can go into the intent.
     */
    private static Stream publicStream(ParseUser caster) throws Exception {
        Stream stream = new Stream();
        stream.setCaster(caster);
        stream.setIsPrivate(false);
        stream.setStreamState("RECORDED");
        stream.setIsDeleted(false);
        stream.save();
        return stream;
    }

    /**
     * Comments are saved in call order; the screen lists newest first, so the last one saved
     * appears at position 0.
     */
    private static StreamComment comment(Stream stream, ParseUser user, String text) throws Exception {
        StreamComment comment = new StreamComment();
        comment.setUser(user);
        comment.setComment(text);
        comment.setParent(stream);
        comment.save();
        return comment;
    }

    private static CommentsActivity open(Stream stream) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class);
        // ObjectId is the id of the stream whose comments the screen loads.
        intent.putExtra("ObjectId", stream.getObjectId());
        intent.putExtra(CommentsActivity.ARG_DRAWING_START_LOCATION, 100);
        return Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
    }

    private static CommentsAdapter adapter(CommentsActivity activity) {
        // The RecyclerView holding the CommentsAdapter is the content view of
        // rvComments_container.
        return (CommentsAdapter) ((RecyclerView) activity.rvComments_container.getContentView()).getAdapter();
    }

    private static void post(CommentsActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.etComment)).setText(text);
        // Types the text and presses send as a user does; callers then wait for the list or the
        // server.
        activity.findViewById(R.id.btnSendComment).performClick();
    }

    private static List<StreamComment> savedComments(Stream stream) throws Exception {
        ParseQuery<StreamComment> query = ParseQuery.getQuery(StreamComment.class);
        // Queries by parent pointer on the server, independent of what the adapter shows.
        query.whereEqualTo("parent", stream);
        return query.find();
    }

    private static int commentCount(Stream stream) throws Exception {
        // The count lives on the stream's StreamPublicInformation. A pointer-only object is built
        // from that id and fetched, so each poll reads the server's current value.
        StreamPublicInformation info = ParseObject.createWithoutData(StreamPublicInformation.class,
                stream.getParseObject("streamPublicInformation").getObjectId());
        info.fetch();
        return info.getCommentCount();
    }

    private static List<JSONObject> pushesFor(Stream stream) throws Exception {
        return PushLog.pushesFor(stream.getObjectId());
    }

    /** Signs the caster up, on an installation of their own, and the caster's stream. */
    private static Stream casterWithInstallationAndStream() throws Exception {
        ParseUser caster = signUpFreshUser();
        // The current installation is tied to the caster and given a device token, so a push meant
        // for the caster can be addressed to it and logged.
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("user", caster);
        InstallationTestSupport.registerForPush(installation, unique("token"));
        installation.save();
        return publicStream(caster);
    }

    @Test
    public void listsTheCommentsNewestFirstAndPostsOneThatReachesTheCaster() throws Exception {
        final Stream stream = casterWithInstallationAndStream();
        ParseUser caster = ParseUser.getCurrentUser();
        comment(stream, caster, "first");
        comment(stream, caster, "second");
        // The caster leaves two comments and logs out, so the commenter signed up next is a
        // different user with a name.
        ParseUser.logOut();
        final ParseUser me = signUpNamed("Mia");

        final CommentsActivity activity = open(stream);
        // Newest first: "second", saved last, is at position 0.
        idleUntil(() -> adapter(activity).getItemCount() == 2);
        assertEquals("second", adapter(activity).getItemByPosition(0).getComment());
        assertEquals("first", adapter(activity).getItemByPosition(1).getComment());

        post(activity, "nice one");
        idleUntil(() -> adapter(activity).getItemCount() == 3);
        // The posted comment goes to the top, and the input box is emptied.
        assertEquals("nice one", adapter(activity).getItemByPosition(0).getComment());
        assertEquals("", ((EditText) activity.findViewById(R.id.etComment)).getText().toString());

        List<StreamComment> saved = savedComments(stream);
        assertEquals(3, saved.size());
        StreamComment mine = null;
        for (StreamComment comment : saved) {
            if ("nice one".equals(comment.getComment())) {
                mine = comment;
            }
        }
        // The saved row belongs to the commenter, is readable by anyone, and is writable only by
        // them.
        assertEquals(me.getObjectId(), mine.getUser().getObjectId());
        assertTrue(mine.getACL().getPublicReadAccess());
        assertFalse(mine.getACL().getPublicWriteAccess());
        assertTrue(mine.getACL().getWriteAccess(me));

        // The count reaches only 1 although three comments exist, because the two seeded ones were
        // saved directly and not through the screen.
        idleUntil(() -> commentCount(stream) == 1);
        idleUntil(() -> pushesFor(stream).size() == 1);
        JSONObject push = pushesFor(stream).get(0);
        JSONObject data = push.getJSONObject("body").getJSONObject("data");
        // The push names the commenter, quotes the text, and is sent to the caster's installation,
        // which is still the current one after the log out.
        assertEquals("Mia commented", data.getString("sendername"));
        assertEquals("\"nice one\"", data.getString("content"));
        assertEquals("usercommented", data.getString("notificationtype"));
        assertEquals(ParseInstallation.getCurrentInstallation().getObjectId(),
                push.getJSONArray("installations").getString(0));
    }

    @Test
    public void onlyMyOwnCommentOpensTheEditDialogAndTheEditIsSaved() throws Exception {
        // The other user's comment is saved first and mine second, so mine is at position 0 and
        // theirs at 1.
        ParseUser other = signUpFreshUser();
        Stream stream = publicStream(other);
        comment(stream, other, "theirs");
        ParseUser.logOut();
        ParseUser me = signUpFreshUser();
        final StreamComment mine = comment(stream, me, "mine");

        final CommentsActivity activity = open(stream);
        final RecyclerView list = (RecyclerView) activity.rvComments_container.getContentView();
        // Waiting for position 1 to be laid out ensures both rows exist before the long presses.
        idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null);

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvCommentText).performLongClick();
        // A long press on someone else's comment opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvCommentText).performLongClick();
        // A long press on my own comment opens the edit dialog, prefilled with the current text.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = (EditText) dialog.findViewById(R.id.etEditComment);
        assertEquals("mine", edit.getText().toString());
        edit.setText("mine, edited");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Polls the server until the edited text is stored.
        idleUntil(() -> {
            StreamComment saved = ParseQuery.getQuery(StreamComment.class).get(mine.getObjectId());
            return "mine, edited".equals(saved.getComment());
        });
    }

    @Test
    public void anEmptyCommentIsRefusedAndTheCastersOwnCommentPushesNothing() throws Exception {
        final Stream stream = casterWithInstallationAndStream();

        final CommentsActivity activity = open(stream);
        // A visible list with zero items means the load has finished, so the empty count is real.
        idleUntil(() -> activity.rvComments_container.getContentView().getVisibility() == View.VISIBLE
                && adapter(activity).getItemCount() == 0);

        // An empty text is refused: once the queued work has run, nothing is listed and nothing is
        // saved.
        post(activity, "");
        ShadowLooper.idleMainLooper();
        assertEquals(0, adapter(activity).getItemCount());
        assertEquals(0, savedComments(stream).size());

        // The caster commenting on their own stream still raises the count to 1.
        post(activity, "my own stream");
        idleUntil(() -> commentCount(stream) == 1);
        // a push would have been on its way before the count went up
        Thread.sleep(1000);
        // One saved comment and no push: the count changed, but nobody else was told.
        assertEquals(1, savedComments(stream).size());
        assertEquals(0, pushesFor(stream).size());
    }
}
