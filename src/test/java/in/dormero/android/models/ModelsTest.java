/*
 * Saves Stream objects to the Parse test server and reads them back, covering the home-feed query,
 * concurrent like counts on StreamPublicInformation, and how DataResult handles a null user key.
 */
package in.dormero.android.models;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import in.dormero.android.ParseTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ModelsTest extends ParseTestCase {

    /** A recorded public stream; the server gives it its public information. */
    private static Stream recordedStream(ParseUser caster, boolean deleted) throws Exception {
        // Every field the home-feed query filters on is set here; only deleted varies between
        // calls.
        Stream stream = new Stream();
        stream.setCaster(caster);
        stream.setIsPrivate(false);
        stream.setStreamState("RECORDED");
        stream.setIsVideoShortened(true);
        stream.setIsDeleted(deleted);
        stream.save();
        return stream;
    }

    @Test
    public void savedStreamIsFoundByTheHomeFeedConditions() throws Exception {
        ParseUser caster = signUpFreshUser();
        Stream older = recordedStream(caster, false);
        // The deleted stream sits between the other two in creation order, so it must be filtered
        // out, not merely sorted away.
        recordedStream(caster, true);
        Stream newer = recordedStream(caster, false);

        ParseQuery<StreamPublicInformation> unflagged = ParseQuery.getQuery(StreamPublicInformation.class);
        // Streams whose public information has a flagCount over 5 are excluded; the freshly
        // created ones pass.
        unflagged.whereLessThanOrEqualTo("flagCount", 5);
        ParseQuery<Stream> query = ParseQuery.getQuery(Stream.class);
        query.whereEqualTo("caster", caster);
        query.whereEqualTo("isPrivate", false);
        query.whereEqualTo("streamState", "RECORDED");
        query.whereEqualTo("isVideoShortened", true);
        query.whereEqualTo("isDeleted", false);
        query.whereMatchesQuery("streamPublicInformation", unflagged);
        query.orderByDescending("createdAt");
        // include fetches caster and streamPublicInformation in the same query, which is why
        // username and isDataAvailable hold without further fetches.
        query.include("caster");
        query.include("streamPublicInformation");
        List<Stream> found = query.find();

        assertEquals(2, found.size());
        // createdAt descending puts the later stream first.
        assertEquals(newer.getObjectId(), found.get(0).getObjectId());
        assertEquals(older.getObjectId(), found.get(1).getObjectId());
        assertEquals(caster.getUsername(), found.get(0).getCaster().getUsername());
        assertTrue(found.get(0).getParseObject("streamPublicInformation").isDataAvailable());
    }

    @Test
    public void likeCountsFromTwoCopiesAddUp() throws Exception {
        StreamPublicInformation info = (StreamPublicInformation) recordedStream(signUpFreshUser(), false)
                .getParseObject("streamPublicInformation");
        StreamPublicInformation first = ParseObject.createWithoutData(StreamPublicInformation.class, info.getObjectId());
        StreamPublicInformation second = ParseObject.createWithoutData(StreamPublicInformation.class, info.getObjectId());
        // Both copies hold the same fetched like count before either of them changes it.
        first.fetch();
        second.fetch();

        first.incrementLikeCount();
        first.save();
        second.incrementLikeCount();
        second.save();

        info.fetch();
        // Had each save written its copy's absolute count, the second would overwrite the first
        // and leave 1; a result of 2 shows the increments were combined.
        assertEquals(2, info.getLikeCount());
    }

    @Test
    public void selectionSkipsTheHintRowsNullKey() {
        ParseUser picked = ParseObject.createWithoutData(ParseUser.class, "picked");
        Map<ParseUser, Integer> rows = new HashMap<ParseUser, Integer>();
        // The null key stands for a hint row with value 0; only the real user should come out of
        // getData.
        rows.put(null, 0);
        rows.put(picked, 1);

        DataResult.getInstance().setData(rows);

        assertEquals(Collections.singletonList(picked), DataResult.getInstance().getData());
    }
}
