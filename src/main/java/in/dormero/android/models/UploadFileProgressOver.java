package in.dormero.android.models;

/**
 * Otto event: the Talky video upload has finished.
 */
public class UploadFileProgressOver {
}
