/*
 * Each test registers media info for an empty temporary clip with ShadowMediaPlayer, builds a
 * DemoPlayer on it with a listener that logs every state report and error, and advances the main
 * looper's clock so playback events fire. Assertions compare the logged reports, as
 * playWhenReady:state strings, with the sequence expected for plain playback, seeking, pausing,
 * buffering and errors.
 */
package in.dormero.android.player;

import android.media.MediaPlayer;
import android.net.Uri;

import com.google.android.exoplayer.ExoPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import in.dormero.android.ParseTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * DemoPlayer on Android's MediaPlayer (Robolectric's ShadowMediaPlayer plays the media info given
 * for a short local file): the states it reports as ExoPlayer.STATE_* values.
 */
public class DemoPlayerTest extends ParseTestCase {

    /**
     * TemporaryFolder creates a fresh directory for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> reports = new ArrayList<String>();
    private final List<Exception> errors = new ArrayList<Exception>();
    private Uri clip;
    private DataSource clipSource;

    @Before
    public void shortLocalClip() throws Exception {
        clip = Uri.fromFile(tmp.newFile("clip.mp4"));
        // ShadowMediaPlayer keys its media info and exceptions by data source, so this must match
        // what the player is given for the clip URI.
        clipSource = DataSource.toDataSource(clip.toString());
    }

    /** A player of the clip that records each report as "playWhenReady:state". */
    private DemoPlayer player(ShadowMediaPlayer.MediaInfo info) {
        ShadowMediaPlayer.addMediaInfo(clipSource, info);
        DemoPlayer player = new DemoPlayer(new ExtractorRendererBuilder(RuntimeEnvironment.getApplication(), "test", clip));
        player.addListener(new DemoPlayer.Listener() {
            @Override
            public void onStateChanged(boolean playWhenReady, int playbackState) {
                reports.add(playWhenReady + ":" + playbackState);
            }

            @Override
            public void onError(Exception e) {
                errors.add(e);
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            }
        });
        return player;
    }

    private static void play(long ms) {
        // Advancing the paused main looper by ms lets the shadow player fire the events due in
        // that span.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static String report(boolean playWhenReady, int state) {
        return playWhenReady + ":" + state;
    }

    @Test
    public void playsAShortLocalFileToTheEnd() {
        // The clip is 1000 ms long and ready with no preparation delay.
        DemoPlayer player = player(new ShadowMediaPlayer.MediaInfo(1000, 0));

        player.prepare();
        player.setPlayWhenReady(true);
        play(10);
        // After 10 ms the clip is prepared, so its 1000 ms duration is known.
        assertEquals(1000, player.getDuration());
        play(1100);

        // The expected log has two PREPARING reports, first with playWhenReady false from prepare
        // and then true from setPlayWhenReady, followed by READY once prepared and ENDED after the
        // 1000 ms of playback.
        assertEquals(Arrays.asList(
                report(false, ExoPlayer.STATE_PREPARING),
                report(true, ExoPlayer.STATE_PREPARING),
                report(true, ExoPlayer.STATE_READY),
                report(true, ExoPlayer.STATE_ENDED)), reports);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void seekBeforePrepareStartsThereAndPauseStopsPlaying() {
        DemoPlayer player = player(new ShadowMediaPlayer.MediaInfo(1000, 0));

        player.seekTo(600);
        // The seek is held before prepare, and its position is reported at once.
        assertEquals(600, player.getCurrentPosition());
        player.prepare();
        player.setPlayWhenReady(true);
        play(10);
        // Indexes 2 and 3 follow the two PREPARING reports: BUFFERING, then READY.
        assertEquals(report(true, ExoPlayer.STATE_BUFFERING), reports.get(2));
        assertEquals(report(true, ExoPlayer.STATE_READY), reports.get(3));
        assertTrue(player.getCurrentPosition() >= 600);

        player.getPlayerControl().pause();
        play(1000);

        // Pausing flips playWhenReady while the state stays READY.
        assertEquals(report(false, ExoPlayer.STATE_READY), reports.get(reports.size() - 1));
        assertFalse(player.getPlayerControl().isPlaying());
    }

    @Test
    public void bufferingIsReportedWhileThePlayerWaitsForData() {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
        // Playback stalls 300 ms in, for 200 ms.
        info.scheduleBufferUnderrunAtOffset(300, 200);
        DemoPlayer player = player(info);

        player.prepare();
        player.setPlayWhenReady(true);
        // At 400 ms the player is inside the stall, so the last report is BUFFERING; 200 ms later,
        // at 600 ms, it has resumed.
        play(400);
        assertEquals(report(true, ExoPlayer.STATE_BUFFERING), reports.get(reports.size() - 1));
        play(200);

        assertEquals(report(true, ExoPlayer.STATE_READY), reports.get(reports.size() - 1));
    }

    @Test
    public void errorsGoBackToIdleAndThePlayerCanBePreparedAgain() {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
        ShadowMediaPlayer.MediaEvent error = info.scheduleErrorAtOffset(200, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        DemoPlayer player = player(info);

        player.prepare();
        player.setPlayWhenReady(true);
        // The error fires at 200 ms; DemoPlayer reports IDLE, keeps playWhenReady true, and passes
        // one exception to onError.
        play(300);
        assertEquals(report(true, ExoPlayer.STATE_IDLE), reports.get(reports.size() - 1));
        assertEquals(1, errors.size());

        // With the error event removed, preparing the same player again reaches READY, and
        // playWhenReady is still true from before.
        info.removeEvent(error);
        player.prepare();
        play(10);
        assertEquals(report(true, ExoPlayer.STATE_READY), reports.get(reports.size() - 1));

        // Now the shadow throws IOException when the player sets the clip as its source, so
        // prepare falls to IDLE and reports a second error without the looper running.
        ShadowMediaPlayer.addException(clipSource, new IOException("gone"));
        player.prepare();
        assertEquals(report(true, ExoPlayer.STATE_IDLE), reports.get(reports.size() - 1));
        assertEquals(2, errors.size());
    }
}
