package in.dormero.android.models;

/**
 * Otto event: the Talky recipients list has loaded the current user's followers.
 */
public class OttoSearchUsersFollowersFeedReady {

    public boolean isReady;

    public OttoSearchUsersFollowersFeedReady(boolean isReady) {
        this.isReady = isReady;
    }
}
