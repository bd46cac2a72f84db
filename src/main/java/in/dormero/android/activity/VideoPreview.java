package in.dormero.android.activity;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.localytics.android.Localytics;

import in.dormero.android.R;

/**
 * Plays a local video full screen, with the standard playback controls. The intent data is the
 * file's path (Publisher opens it on the file it is about to stream).
 */
public class VideoPreview extends ImmersiveActivity {
    private VideoView videoPreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setUseImmersiveMode(true);
        super.onCreate(savedInstanceState);
        String path = getIntent().getDataString();
        if (path == null || path.isEmpty()) {
            Toast.makeText(this, "Invalid File selected", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_video_preview);
        videoPreview = (VideoView) findViewById(R.id.videoPreview);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoPreview);
        videoPreview.setMediaController(mediaController);
        videoPreview.setVideoPath(path);
        videoPreview.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Localytics.tagScreen(VideoPreview.class.getSimpleName());
    }

    @Override
    protected void onPause() {
        if (videoPreview != null) {
            videoPreview.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (videoPreview != null) {
            videoPreview.stopPlayback();
        }
        super.onDestroy();
    }
}
