/*
 * Loops a recorded file and reports the user's choice to the host activity. newInstance stores the
 * file path and retry flag in the arguments. onCreate reads the path, onViewCreated wires the
 * buttons and loads the file, onResume and onPause start and pause playback, and onDestroyView
 * stops it. Both buttons pass the same path to the host through BaseCaptureInterface, which the
 * attaching context must implement.
 */
package in.dormero.android.fragments;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.localytics.android.Localytics;

import in.dormero.android.R;
import in.dormero.android.interfaces.BaseCaptureInterface;
import in.dormero.android.interfaces.OutputUriInterface;

/**
 * Shows the take just recorded on the broadcast screen (BroadcastActivity), playing in a loop,
 * with Retry (drop the take and record again; only where retries are allowed) and Use video (hand
 * the file back to the host).
 */
public class PlaybackVideoFragment extends Fragment implements OutputUriInterface, View.OnClickListener {
    private static final String ARG_OUTPUT_URI = "output_uri";
    private static final String ARG_ALLOW_RETRY = "allow_retry";

    private BaseCaptureInterface mInterface;
    private VideoView mPlayer;
    private String mOutputUri;

    /**
     * Build the fragment through this method: onCreate and onViewCreated call getArguments()
     * without a null check, so a fragment made with the bare constructor fails there.
     */
    public static Fragment newInstance(String outputUri, boolean allowRetry) {
        PlaybackVideoFragment fragment = new PlaybackVideoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_OUTPUT_URI, outputUri);
        args.putBoolean(ARG_ALLOW_RETRY, allowRetry);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the activity does not implement BaseCaptureInterface;
        // onClick relies on mInterface being set here.
        mInterface = (BaseCaptureInterface) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOutputUri = getArguments().getString(ARG_OUTPUT_URI);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_playback_video, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View retry = view.findViewById(R.id.retry);
        // The default of true applies only when the key is missing; newInstance always puts it, so
        // the caller's flag decides.
        retry.setVisibility(getArguments().getBoolean(ARG_ALLOW_RETRY, true) ? View.VISIBLE : View.GONE);
        retry.setOnClickListener(this);
        view.findViewById(R.id.useVideo).setOnClickListener(this);
        mPlayer = (VideoView) view.findViewById(R.id.playbackVideoView);
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Looping is set on the MediaPlayer handed to this callback, which runs each time
                // the view prepares the file.
                mediaPlayer.setLooping(true);
            }
        });
        mPlayer.setVideoPath(mOutputUri);
    }

    @Override
    public void onResume() {
        super.onResume();
        Localytics.tagScreen(PlaybackVideoFragment.class.getSimpleName());
        // onResume follows onViewCreated, so mPlayer is set by now; playback starts again after
        // every pause.
        mPlayer.start();
    }

    @Override
    public void onPause() {
        mPlayer.pause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Stops playback before the reference is dropped; onPause has already paused it by this
        // point.
        mPlayer.stopPlayback();
        mPlayer = null;
        super.onDestroyView();
    }

    @Override
    public String getOutputUri() {
        return mOutputUri;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.retry) {
            mInterface.onRetry(mOutputUri);
        } else if (view.getId() == R.id.useVideo) {
            mInterface.useVideo(mOutputUri);
        }
    }
}
