package in.dormero.android.interfaces;

/**
 * Implemented by a fragment that shows a recorded file, so its host can get back the file's URI
 * (for example to delete the take on retry).
 */
public interface OutputUriInterface {
    String getOutputUri();
}
