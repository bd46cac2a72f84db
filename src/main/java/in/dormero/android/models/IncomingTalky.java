package in.dormero.android.models;

/**
 * Otto event: a push told of a new Talky video message for the current user.
 */
public class IncomingTalky {
}
