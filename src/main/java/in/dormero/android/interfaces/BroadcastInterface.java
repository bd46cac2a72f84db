package in.dormero.android.interfaces;

/**
 * Host side of the live broadcast screen beyond capturing: the switch helper tooltip and the
 * state of the internet speed check the host runs before going live.
 */
public interface BroadcastInterface {
    void displaySwitchHelper();

    boolean isInternetCheckStarted();

    boolean isInternetCheckCompleted();
}
