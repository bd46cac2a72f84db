package in.dormero.android.models;

/**
 * Otto event: upload progress of a Talky video, in percent (0 to 100).
 */
public class UploadFileProgress {

    public int progress;

    public UploadFileProgress(int progress) {
        this.progress = progress;
    }
}
