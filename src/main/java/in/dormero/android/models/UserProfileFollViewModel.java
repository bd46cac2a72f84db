package in.dormero.android.models;

import com.parse.ParseUser;

/**
 * A user row of the search and follower/following lists: the user, the follow state of the
 * current user towards it and its profile counts, each loaded when the row is first bound.
 */
public class UserProfileFollViewModel {

    public ParseUser User;
    public String ProfilePic;
    public String Username;
    public String Fullname;
    public boolean IsFollowed;
    public boolean IsFollowedLoaded;
    public boolean IsStatsLoaded;
    public int Followers;
    public int Following;
    public int Posts;
}
