package in.dormero.android.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * The public counters of a Stream (views, comments, likes, flags, live viewers) and the relation
 * "likes" to the users who liked it. Counters change through Parse increments, so the server adds
 * up what many viewers send.
 */
@ParseClassName("StreamPublicInformation")
public class StreamPublicInformation extends ParseObject {

    /**
     * The Parse SDK builds subclasses through a public no-argument constructor, so this one must
     * stay.
     */
    public StreamPublicInformation() {

    }

    public int getCommentCount() {
        // Parse getInt returns 0 when the key has no number.
        return getInt("commentCount");
    }
    public void incrementCommentCount() {
        // Parse applies increment on the server when the object is saved.
        increment("commentCount");
    }

    public int getLikeCount() {
        return getInt("likeCount");
    }
    public void incrementLikeCount() {
        increment("likeCount");
    }
    public void incrementLikeCount(int likes) {
        increment("likeCount", likes);
    }

    public void incrementViewCount() {
        increment("viewCount");
    }

    public void incrementFlagCount() {
        increment("flagCount");
    }

    public void incrementLiveCount() {
        increment("liveCount");
    }
    public void decrementLiveCount() {
        increment("liveCount", -1);
    }
}
