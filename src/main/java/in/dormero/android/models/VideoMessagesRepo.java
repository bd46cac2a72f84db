package in.dormero.android.models;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide hand-over of the Talky videos to play: the incoming list sets them, the playback
 * screen reads them.
 */
public class VideoMessagesRepo {

    private static VideoMessagesRepo instance;

    private List<VideoMessageMiniModel> data = new ArrayList<VideoMessageMiniModel>();

    private VideoMessagesRepo() {

    }

    public static VideoMessagesRepo getInstance() {
        if (instance == null) {
            instance = new VideoMessagesRepo();
        }
        return instance;
    }

    public List<VideoMessageMiniModel> getData() {
        return data;
    }

    public void setData(List<VideoMessageMiniModel> data) {
        this.data = data;
    }
}
