package in.dormero.android.models;

/**
 * Otto event: the short-video camera preview surface is ready; startRecording says whether
 * recording should begin at once.
 */
public class SurfaceReady {

    public boolean startRecording;
}
