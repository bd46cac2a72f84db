package in.dormero.android.fragments;

import android.os.Bundle;

/**
 * The Talky recorder (TalkyActivity): the camera of CameraShortFragment, kept open while the Talky
 * screen shows it, but a recording starts and stops only through clickRecordButton (press and
 * hold on the host's record button), not as soon as the preview is ready: Otto looks for
 * subscribers only in the listener's own class, so CameraShortFragment's SurfaceReady subscriber
 * does not apply here. The recording progress stays full after a take until the host has sent or
 * cancelled it (resetProgress).
 */
public class CameraShortFragment2 extends CameraShortFragment {

    public static CameraShortFragment2 newInstance(Bundle config) {
        CameraShortFragment2 fragment = new CameraShortFragment2();
        fragment.setRetainInstance(true);
        fragment.setArguments(config);
        return fragment;
    }

    /** Empties the recording progress. */
    public void resetProgress() {
        if (mRecordProgress != null) {
            mRecordProgress.setProgress(0);
        }
    }
}
