package in.dormero.android.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

/**
 * What one viewer did on one Stream (key "parent"): whether the viewer is connected now and how
 * many likes (hearts) the viewer sent.
 */
@ParseClassName("StreamUserMeta")
public class StreamUserMeta extends ParseObject {

    /**
     * The Parse SDK builds subclasses through a public no-argument constructor, so this one must
     * stay.
     */
    public StreamUserMeta() {

    }

    public void setIsConnected(boolean isConnected) {
        put("isConnected", isConnected);
    }

    public void setUser(ParseUser user) {
        put("user", user);
    }

    public void setParent(Stream parent) {
        put("parent", parent);
    }

    public void resetLikes() {
        put("likes", 0);
    }
    public void incrementLikes(int likes) {
        // Parse applies increment on the server when the object is saved.
        increment("likes", likes);
    }
}
