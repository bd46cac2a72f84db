package in.dormero.android.interfaces;

/**
 * Host of the capture fragments (live broadcast, recorder, playback): keeps the recording times and
 * length limit, the camera ids and position, the flash state and the internet speed check, and
 * takes the recorded file back (retry, preview, use).
 */
public interface BaseCaptureInterface {
    void reloadBroadcastingFragment();

    void startEvent();

    void stopEvent();

    double getInternetSpeed();

    void checkSpeedIfRequired();

    void cancelCheckSpeed();

    void setRecordingStart(long start);

    long getRecordingStart();

    void setRecordingEnd(long end);

    long getRecordingEnd();

    long getLengthLimit();

    boolean hasLengthLimit();

    void setCameraPosition(int position);

    void toggleCameraPosition();

    boolean toggleFlash();

    int getCurrentCameraPosition();

    Object getCurrentCameraId();

    void setFrontCamera(Object id);

    Object getFrontCamera();

    void setBackCamera(Object id);

    Object getBackCamera();

    void onRetry(String outputUri);

    void onShowPreview(String outputUri, boolean countdownIsAtZero);

    boolean allowRetry();

    boolean shouldAutoSubmit();

    void useVideo(String uri);

    void setDidRecord(boolean didRecord);

    boolean didRecord();
}
