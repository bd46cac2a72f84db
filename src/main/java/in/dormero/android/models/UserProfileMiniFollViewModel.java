package in.dormero.android.models;

import com.parse.ParseUser;

/**
 * A user row of the selection lists, with whether it is selected. The hint row has no user.
 */
public class UserProfileMiniFollViewModel {

    public ParseUser User;
    public String ProfilePic;
    public String Username;
    public String Fullname;
    public boolean isSelected;
}
