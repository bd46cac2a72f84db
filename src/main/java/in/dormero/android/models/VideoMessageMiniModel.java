package in.dormero.android.models;

import java.util.Date;

/**
 * One received Talky video as the playback screen shows it, with the message it came from.
 */
public class VideoMessageMiniModel {

    public String VideoUrl;
    public String City;
    public String Country;
    public String SenderName;
    public Date CreatedAt;
    public boolean Viewed;
    public TalkyVideoMessage svm;
}
