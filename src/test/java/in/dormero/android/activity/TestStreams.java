package in.dormero.android.activity;

import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import in.dormero.android.handlers.FeedContextMenuManager;
import in.dormero.android.handlers.FeedDeleteContextMenuManager;
import in.dormero.android.handlers.FeedShareContextMenuManager;
import in.dormero.android.models.Stream;

/**
 * Test data for the feed and post screens: recorded streams saved through the app's model as the
 * app writes them (the server's cloud code gives each its StreamPublicInformation), and a read with
 * the master key for what the app's ACLs hide.
 */
final class TestStreams {

    private static final String SERVER = "http://127.0.0.1:1337/parse/classes/";

    private TestStreams() {
    }

    /** A recorded, shortened, not deleted public stream of the caster, with its media URLs. */
    static Stream recorded(ParseUser caster, String description) {
        Stream stream = new Stream();
        stream.setCaster(caster);
        stream.setDescription(description);
        stream.setIsPrivate(false);
        stream.setIsBlurred(false);
        stream.setIsDeleted(false);
        stream.setIsVideoShortened(true);
        stream.setStreamState("RECORDED");
        stream.setDuration(20);
        stream.setS3FileKey(description);
        stream.setThumbnailUrl("http://127.0.0.1:9/thumbs/" + description + ".jpg");
        stream.setUploadUrl("http://127.0.0.1:9/flv/" + description);
        stream.setOriginalUrl("http://127.0.0.1:9/flv/" + description + "-original");
        return stream;
    }

    /** Saves a recorded public stream of the caster. */
    static Stream saved(ParseUser caster, String description) throws Exception {
        Stream stream = recorded(caster, description);
        stream.save();
        return stream;
    }

    /** The object as the server holds it, whatever its ACL. */
    static JSONObject masterGet(String className, String objectId) throws Exception {
        return new JSONObject(get(SERVER + className + "/" + objectId));
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("X-Parse-Application-Id", "dormeroAppId");
        connection.setRequestProperty("X-Parse-Master-Key", "dormeroMasterKey");
        if (connection.getResponseCode() != 200) {
            throw new AssertionError("GET " + url + ": HTTP " + connection.getResponseCode());
        }
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
        }
        return text.toString("UTF-8");
    }

    /** The caster's one stream, or null when there is none or more than one. */
    static Stream onlyStreamOf(ParseUser caster) throws Exception {
        ParseQuery<Stream> query = ParseQuery.getQuery(Stream.class);
        query.whereEqualTo("caster", caster);
        List<Stream> streams = query.find();
        return streams.size() == 1 ? streams.get(0) : null;
    }

    /** The state of the caster's one stream. */
    static String state(ParseUser caster) throws Exception {
        Stream stream = onlyStreamOf(caster);
        return stream == null ? null : stream.getStreamState();
    }

    /** The menu managers are singletons: let a menu left open go, so the next test opens its own. */
    static void closeMenus() {
        FeedContextMenuManager.getInstance().hideContextMenu();
        FeedShareContextMenuManager.getInstance().hideContextMenu();
        FeedDeleteContextMenuManager.getInstance().hideContextMenu();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
