package in.dormero.android.models;

import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * App-wide store of the users picked in a selection list (private audience, recommendation or
 * Talky recipients). The pickers fill it, the broadcast and Talky screens read it.
 */
public class DataResult {

    private static DataResult instance;

    private List<ParseUser> data = new ArrayList<ParseUser>();

    private DataResult() {

    }

    public static DataResult getInstance() {
        if (instance == null) {
            instance = new DataResult();
        }
        return instance;
    }

    /** The selected users; callers add and remove on this list directly. */
    public List<ParseUser> getData() {
        return data;
    }

    /**
     * Replaces the selection with the users of an adapter's user-to-row map. The map's null key
     * belongs to the hint row and is no user.
     */
    public void setData(Map<ParseUser, Integer> usersMap) {
        data.clear();
        for (ParseUser user : usersMap.keySet()) {
            if (user != null) {
                data.add(user);
            }
        }
    }

    public void Clear() {
        data.clear();
    }
}
