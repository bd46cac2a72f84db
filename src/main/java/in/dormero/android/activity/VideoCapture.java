package in.dormero.android.activity;

import android.os.Bundle;

import in.dormero.android.extras.Util;

/**
 * Opens the app's video recorder, the broadcast screen in "record" mode, for a new video (the
 * Publisher starts it, without extras, to record another video instead of the chosen file), and
 * steps out of the way.
 */
public class VideoCapture extends ImmersiveActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.startBroadcastActivity(this, "record");
        finish();
    }
}
