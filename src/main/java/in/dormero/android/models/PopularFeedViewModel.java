package in.dormero.android.models;

import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

import java.util.Date;

/**
 * One Stream as a feed row shows it: the stream's fields and counters copied out of Parse, plus
 * the row's own playing state.
 */
public class PopularFeedViewModel {

    public String ObjectId;
    public ParseUser Caster;
    public String Title;
    public String Description;
    public String City;
    public String Country;
    public ParseGeoPoint Location;
    public boolean ShowLocation;
    public Date CreatedAt;
    public long Duration;
    public int CommentCount;
    public long LikeCount;
    public boolean LikedByViewer;
    public boolean IsLive;
    public String ThumbnailUrl;
    public String StreamUrl;
    public String VODUrl;
    public String OriginalUrl;
    public String SocialUrl;
    public String S3Key;
    public boolean isPrivate;
    public boolean isBlurred;
    public boolean isDeleted;
    public boolean isVideoShortened;
    public boolean isPlaying;
}
