package in.dormero.android.models;

import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * A sender row of the incoming Talky list, with the video messages received from that sender.
 */
public class UserIncomingMessagesViewModel {

    public ParseUser User;
    public String ProfilePic;
    public String Username;
    public String Fullname;
    public List<VideoMessageMiniModel> videos = new ArrayList<VideoMessageMiniModel>();
}
