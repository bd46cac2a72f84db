package in.dormero.android.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

/**
 * A comment or chat line a user posted on a Stream (key "parent").
 */
@ParseClassName("StreamComment")
public class StreamComment extends ParseObject {

    /**
     * The Parse SDK builds subclasses through a public no-argument constructor, so this one must
     * stay.
     */
    public StreamComment() {

    }

    public ParseUser getUser() {
        return getParseUser("user");
    }
    public void setUser(ParseUser user) {
        put("user", user);
    }

    public String getComment() {
        return getString("comment");
    }
    public void setComment(String comment) {
        put("comment", comment);
    }

    public void setParent(Stream parent) {
        put("parent", parent);
    }
}
