/*
 * Wraps one android.media.MediaPlayer in an ExoPlayer-style state machine. prepare() resets the
 * MediaPlayer, lets the RendererBuilder set the data source and starts asynchronous preparation;
 * the MediaPlayer callbacks then move the state through PREPARING, BUFFERING, READY and ENDED, or
 * back to IDLE on error. A seek or play request made before preparation is held in pendingSeekMs
 * and playWhenReady and carried out in onPrepared. setState and setPlayWhenReady report to the
 * listeners only when state or playWhenReady differs from what was last reported. The surface is
 * kept apart from the MediaPlayer so that backgrounding can detach it and reattach it later.
 */
package in.dormero.android.player;

import android.media.MediaPlayer;
import android.media.TimedMetaData;
import android.media.TimedText;
import android.view.Surface;
import android.widget.MediaController;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.text.Cue;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The screens' video player. Its {@link RendererBuilder} hands it the media to play,
 * android.media.MediaPlayer plays it on the given Surface, and its state changes are reported to
 * the listeners as ExoPlayer.STATE_* values (each change of state or of playWhenReady once), on the
 * thread that made the player.
 */
public class DemoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnTimedTextListener, MediaPlayer.OnTimedMetaDataAvailableListener {

    /**
     * Sets up the media a player plays (its data source) on the MediaPlayer.
     */
    public interface RendererBuilder {
        /**
         * Called by prepare() after the MediaPlayer is reset and before prepareAsync; an
         * IOException or RuntimeException thrown here goes to onRendererInitializationError and
         * then to every Listener as an error.
         */
        void buildRenderers(MediaPlayer mediaPlayer) throws IOException;
    }

    /**
     * State changes, errors and video size of the player.
     */
    public interface Listener {
        /**
         * playbackState is an ExoPlayer.STATE_* value.
         */
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        /**
         * This player always passes 0 for the rotation and 1 for the pixel ratio.
         */
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                float pixelWidthHeightRatio);
    }

    /**
     * Errors the player reports for logging, before the listeners get the error.
     */
    public interface InternalErrorListener {
        void onRendererInitializationError(Exception e);

        void onPlayerError(int what, int extra);
    }

    /**
     * Information the player gets while playing: MediaPlayer info codes and buffering.
     */
    public interface InfoListener {
        /**
         * Gets every MediaPlayer info code, including the buffering start and end codes that this
         * player also turns into state changes.
         */
        void onInfo(int what, int extra);

        void onBufferingUpdate(int percent);
    }

    /**
     * Subtitles of the media, as cues.
     */
    public interface CaptionListener {
        void onCues(List<Cue> cues);
    }

    /**
     * Timed ID3 metadata of the media (the raw tag under the key "ID3").
     */
    public interface Id3MetadataListener {
        void onId3Metadata(Map<String, Object> metadata);
    }

    private final RendererBuilder rendererBuilder;
    private final MediaPlayer mediaPlayer;
    /**
     * A copy-on-write list lets a listener be added while a callback loop is iterating, without a
     * ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private InternalErrorListener internalErrorListener;
    private InfoListener infoListener;
    private CaptionListener captionListener;
    private Id3MetadataListener id3MetadataListener;

    private int state = ExoPlayer.STATE_IDLE;
    private boolean playWhenReady;
    /**
     * lastReportedState and lastReportedPlayWhenReady hold what the listeners last saw, so a
     * repeat of the same pair is not reported twice.
     */
    private int lastReportedState = ExoPlayer.STATE_IDLE;
    private boolean lastReportedPlayWhenReady;
    /**
     * True from onPrepared until the next prepare, error or release; the position, duration,
     * buffering and play/pause calls touch the MediaPlayer only while it holds.
     */
    private boolean prepared;
    /**
     * Set by release so that callbacks arriving afterwards do nothing.
     */
    private boolean released;
    /**
     * -1 means no pending seek; otherwise the position in ms asked for before preparation
     * finished.
     */
    private long pendingSeekMs = -1;
    /**
     * -1 until the MediaPlayer sends its first buffering update.
     */
    private int bufferedPercentage = -1;
    private boolean backgrounded;
    /**
     * Kept while backgrounded so that setBackgrounded(false) and prepare can attach it again.
     */
    private Surface surface;

    public DemoPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnTimedTextListener(this);
        mediaPlayer.setOnTimedMetaDataAvailableListener(this);
    }

    public MediaController.MediaPlayerControl getPlayerControl() {
        return playerControl;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
        internalErrorListener = listener;
    }

    public void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    public void setCaptionListener(CaptionListener listener) {
        captionListener = listener;
    }

    public void setMetadataListener(Id3MetadataListener listener) {
        id3MetadataListener = listener;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        // While backgrounded the surface is only stored; setBackgrounded(false) attaches it.
        if (!backgrounded) {
            mediaPlayer.setSurface(surface);
        }
    }

    /**
     * Takes the surface away from the player; it returns once the player no longer draws on it.
     */
    public void blockingClearSurface() {
        // Clearing the field as well keeps a later prepare or setBackgrounded(false) from
        // attaching the old surface again.
        surface = null;
        mediaPlayer.setSurface(null);
    }

    /**
     * In the background the video is no longer drawn (the sound goes on); back in the foreground
     * it is drawn on the last surface again.
     */
    public void setBackgrounded(boolean backgrounded) {
        if (this.backgrounded == backgrounded) {
            return;
        }
        this.backgrounded = backgrounded;
        mediaPlayer.setSurface(backgrounded ? null : surface);
    }

    /**
     * Loads the builder's media and prepares it, also anew after an error.
     */
    public void prepare() {
        // reset returns the MediaPlayer to its idle state so setDataSource can be called again,
        // also after an error.
        mediaPlayer.reset();
        prepared = false;
        bufferedPercentage = -1;
        if (!backgrounded && surface != null) {
            mediaPlayer.setSurface(surface);
        }
        // Listeners see PREPARING before the builder runs, so a builder failure shows up as a
        // later change to IDLE.
        setState(ExoPlayer.STATE_PREPARING);
        try {
            rendererBuilder.buildRenderers(mediaPlayer);
            // Returns at once; onPrepared or onError follows.
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            if (internalErrorListener != null) {
                internalErrorListener.onRendererInitializationError(e);
            }
            reportError(e);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        // Stored even before preparation; onPrepared starts playback if the flag is still true by
        // then.
        this.playWhenReady = playWhenReady;
        if (prepared) {
            // Playback starts here only in READY; during BUFFERING after a seek, onSeekComplete
            // starts it instead.
            if (playWhenReady && state == ExoPlayer.STATE_READY) {
                mediaPlayer.start();
            } else if (!playWhenReady && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        // Runs even when the state is unchanged, because a change of playWhenReady alone is
        // reported too.
        maybeReportPlayerState();
    }

    public void seekTo(long positionMs) {
        if (!prepared) {
            // A second seekTo before preparation overwrites this one, so only the last position is
            // used.
            pendingSeekMs = positionMs;
            return;
        }
        mediaPlayer.seekTo((int) positionMs);
        // Stays BUFFERING until onSeekComplete sets READY.
        setState(ExoPlayer.STATE_BUFFERING);
    }

    public void release() {
        released = true;
        prepared = false;
        // The state is set directly, not through setState, so listeners get no report of this
        // change.
        state = ExoPlayer.STATE_IDLE;
        mediaPlayer.release();
    }

    /**
     * Duration in ms, or ExoPlayer.UNKNOWN_TIME while not known.
     */
    public long getDuration() {
        if (!prepared) {
            return ExoPlayer.UNKNOWN_TIME;
        }
        int duration = mediaPlayer.getDuration();
        // MediaPlayer gives a negative duration when it has none, for example for live streams.
        return duration < 0 ? ExoPlayer.UNKNOWN_TIME : duration;
    }

    public long getCurrentPosition() {
        if (!prepared) {
            // Before preparation the position is the pending seek, or 0 when there is none:
            // pendingSeekMs of -1 gives Math.max(-1, 0) = 0.
            return Math.max(pendingSeekMs, 0);
        }
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * Percent of the media loaded; a source that reports no buffering (a local file) is loaded
     * once prepared.
     */
    public int getBufferedPercentage() {
        if (!prepared) {
            return 0;
        }
        // For example, a last update of 40 gives 40; with no update, -1 gives 100.
        return bufferedPercentage < 0 ? 100 : bufferedPercentage;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A preparation that finishes after release is dropped.
        if (released) {
            return;
        }
        prepared = true;
        // For example, seekTo(5000) before preparation leaves pendingSeekMs at 5000; here the seek
        // runs, the state becomes BUFFERING, and onSeekComplete then sets READY and starts
        // playback if playWhenReady.
        if (pendingSeekMs >= 0) {
            mediaPlayer.seekTo((int) pendingSeekMs);
            pendingSeekMs = -1;
            setState(ExoPlayer.STATE_BUFFERING);
        } else {
            setState(ExoPlayer.STATE_READY);
            if (playWhenReady) {
                mediaPlayer.start();
            }
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Seek completions after release or after an error are ignored.
        if (released || !prepared) {
            return;
        }
        setState(ExoPlayer.STATE_READY);
        // The isPlaying check skips start when a seek happened during playback and the MediaPlayer
        // is still playing.
        if (playWhenReady && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (!released && prepared) {
            setState(ExoPlayer.STATE_ENDED);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (internalErrorListener != null) {
            internalErrorListener.onPlayerError(what, extra);
        }
        // After an error the MediaPlayer is not used for position or control calls until prepare()
        // runs again.
        prepared = false;
        reportError(new ExoPlaybackException("MediaPlayer error " + what + " (" + extra + ")"));
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // The prepared check keeps buffering codes that arrive before preparation from leaving the
        // PREPARING state.
        if (prepared && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            setState(ExoPlayer.STATE_BUFFERING);
        } else if (prepared && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            setState(ExoPlayer.STATE_READY);
        }
        if (infoListener != null) {
            infoListener.onInfo(what, extra);
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Stored even before preparation, but read only once prepared; prepare() sets it back to
        // -1.
        bufferedPercentage = percent;
        if (infoListener != null) {
            infoListener.onBufferingUpdate(percent);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        for (Listener listener : listeners) {
            listener.onVideoSizeChanged(width, height, 0, 1f);
        }
    }

    @Override
    public void onTimedText(MediaPlayer mp, TimedText text) {
        if (captionListener != null) {
            // A null TimedText or null text gives an empty list, which clears the cues shown.
            captionListener.onCues(text == null || text.getText() == null ? Collections.<Cue>emptyList()
                    : Collections.singletonList(new Cue(text.getText())));
        }
    }

    @Override
    public void onTimedMetaDataAvailable(MediaPlayer mp, TimedMetaData data) {
        if (id3MetadataListener != null && data != null) {
            // The whole metadata byte array is passed as it is, under the single key "ID3".
            id3MetadataListener.onId3Metadata(Collections.<String, Object>singletonMap("ID3", data.getMetaData()));
        }
    }

    private void reportError(Exception e) {
        // Listeners get onStateChanged to IDLE (if the state was not IDLE already) before onError.
        setState(ExoPlayer.STATE_IDLE);
        for (Listener listener : listeners) {
            listener.onError(e);
        }
    }

    private void setState(int state) {
        this.state = state;
        maybeReportPlayerState();
    }

    private void maybeReportPlayerState() {
        // For example, BUFFERING to READY with playWhenReady true is reported once; a second
        // setState(READY) reports nothing.
        if (lastReportedState != state || lastReportedPlayWhenReady != playWhenReady) {
            lastReportedState = state;
            lastReportedPlayWhenReady = playWhenReady;
            for (Listener listener : listeners) {
                listener.onStateChanged(playWhenReady, state);
            }
        }
    }

    /**
     * Lets a MediaController play, pause and seek this player.
     */
    private final MediaController.MediaPlayerControl playerControl = new MediaController.MediaPlayerControl() {
        @Override
        public void start() {
            // start and pause only change playWhenReady; the MediaPlayer starts once the state is
            // READY.
            setPlayWhenReady(true);
        }

        @Override
        public void pause() {
            setPlayWhenReady(false);
        }

        @Override
        public int getDuration() {
            long duration = DemoPlayer.this.getDuration();
            // MediaController gets 0 while the duration is not known.
            return duration == ExoPlayer.UNKNOWN_TIME ? 0 : (int) duration;
        }

        @Override
        public int getCurrentPosition() {
            return (int) DemoPlayer.this.getCurrentPosition();
        }

        @Override
        public void seekTo(int pos) {
            DemoPlayer.this.seekTo(pos);
        }

        @Override
        public boolean isPlaying() {
            // Reports the wish to play, not MediaPlayer.isPlaying, so the controller shows playing
            // while preparing or buffering.
            return playWhenReady;
        }

        @Override
        public int getBufferPercentage() {
            return getBufferedPercentage();
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            // After release, 0 is returned without touching the MediaPlayer.
            return released ? 0 : mediaPlayer.getAudioSessionId();
        }
    };
}
