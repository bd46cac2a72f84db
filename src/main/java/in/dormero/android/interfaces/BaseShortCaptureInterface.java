package in.dormero.android.interfaces;

/**
 * Host of the short (Talky) video recorder: keeps the recording times and length limit, the camera
 * ids and position, shows and removes the recorder and takes the recorded file to send it.
 */
public interface BaseShortCaptureInterface {
    long getLengthLimit();

    void startEvent();

    void stopEvent();

    void closeCameraFragmentOnError();

    void setRecordingStart(long start);

    long getRecordingStart();

    void setRecordingEnd(long end);

    long getRecordingEnd();

    void setCameraPosition(int position);

    void toggleCameraPosition();

    int getCurrentCameraPosition();

    Object getCurrentCameraId();

    void setFrontCamera(Object id);

    Object getFrontCamera();

    void setBackCamera(Object id);

    Object getBackCamera();

    void showShortRecorder();

    void removeShortRecorder();

    void setDidRecord(boolean didRecord);

    boolean didRecord();

    void animateCloseRecorder();

    void sendVideo(String uri, long endTime);

    void setSPProgress(long percent);
}
