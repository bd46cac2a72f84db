package in.dormero.android.handlers;

/**
 * Result error of the recorder when the length limit ran out before a file was recorded.
 */
public class TimeLimitReachedException extends Exception {

    public TimeLimitReachedException() {
        super("The recording time limit was reached.");
    }
}
