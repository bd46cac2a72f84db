// Stand-in for Pili player 1.x's VideoView (com.pili.pldroid.player.widget, not served here): a
// SurfaceView that shows nothing (no decoder). setVideoPath reports prepared (or an error for a missing
// local file) to the listeners on the main thread; start/pause/seekTo run a position clock; when the
// media's duration is known (MediaMetadataRetriever), completion is reported once it has played out.
// A stream of unknown length (live) never completes by itself.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.pili.pldroid.player.AVOptions;

import java.io.File;
import java.util.HashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Plays a video path or stream URL, as the app calls it.
 */
public class VideoView extends SurfaceView {

    // what of onError for a file that is not there
    private static final int MEDIA_ERROR_UNKNOWN = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IMediaPlayer player = new IMediaPlayer() {
        @Override
        public long getCurrentPosition() {
            return VideoView.this.getCurrentPosition();
        }

        @Override
        public long getDuration() {
            return VideoView.this.getDuration();
        }
    };
    private AVOptions options;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private boolean prepared;
    private boolean startWhenPrepared;
    private boolean completed;
    private long durationMs;
    // Position at clockBaseMs; clockBaseMs is -1 while not playing.
    private long positionMs;
    private long clockBaseMs = -1;

    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            positionMs = durationMs;
            clockBaseMs = -1;
            completed = true;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(player);
            }
        }
    };

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAVOptions(AVOptions options) {
        this.options = options;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        this.onInfoListener = listener;
    }

    /** Opens a path or URL; prepared (or error) follows on the main thread. */
    public void setVideoPath(final String path) {
        handler.removeCallbacksAndMessages(null);
        prepared = false;
        completed = false;
        positionMs = 0;
        clockBaseMs = -1;
        durationMs = probeDuration(path);
        final boolean missing = isMissingFile(path);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (missing) {
                    if (onErrorListener != null) {
                        onErrorListener.onError(player, MEDIA_ERROR_UNKNOWN, 0);
                    }
                    return;
                }
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(player);
                }
                if (startWhenPrepared) {
                    setPlaying(true);
                }
            }
        });
    }

    public void start() {
        startWhenPrepared = true;
        if (prepared) {
            if (completed) {
                completed = false;
                positionMs = 0;
            }
            setPlaying(true);
        }
    }

    public void pause() {
        startWhenPrepared = false;
        setPlaying(false);
    }

    public void seekTo(long positionMs) {
        boolean playing = isPlaying();
        setPlaying(false);
        completed = false;
        this.positionMs = durationMs > 0 ? Math.min(Math.max(0, positionMs), durationMs) : Math.max(0, positionMs);
        setPlaying(playing);
    }

    public boolean isPlaying() {
        return clockBaseMs >= 0;
    }

    public long getCurrentPosition() {
        if (clockBaseMs < 0) {
            return positionMs;
        }
        long position = positionMs + SystemClock.elapsedRealtime() - clockBaseMs;
        return durationMs > 0 ? Math.min(position, durationMs) : position;
    }

    /** Duration in ms, 0 when not known (live). */
    public long getDuration() {
        return durationMs;
    }

    public int getBufferPercentage() {
        return prepared ? 100 : 0;
    }

    // Starts or stops the position clock, and schedules completion while it runs.
    private void setPlaying(boolean play) {
        if (play && clockBaseMs < 0) {
            clockBaseMs = SystemClock.elapsedRealtime();
            if (durationMs > 0) {
                handler.postDelayed(complete, Math.max(0, durationMs - positionMs));
            }
        } else if (!play && clockBaseMs >= 0) {
            positionMs = getCurrentPosition();
            clockBaseMs = -1;
            handler.removeCallbacks(complete);
        }
    }

    private static boolean isMissingFile(String path) {
        if (path == null) {
            return true;
        }
        String file = path.startsWith("file://") ? path.substring(7) : path;
        return !file.contains("://") && !new File(file).exists();
    }

    private static long probeDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (path.contains("://") && !path.startsWith("file://")) {
                retriever.setDataSource(path, new HashMap<String, String>());
            } else {
                retriever.setDataSource(path.startsWith("file://") ? path.substring(7) : path);
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
