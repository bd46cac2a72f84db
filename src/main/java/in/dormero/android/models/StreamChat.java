package in.dormero.android.models;

/**
 * One chat line shown over a live stream: who wrote it and what.
 */
public class StreamChat {

    public String UserId;
    public String Username;
    public String Comment;
}
