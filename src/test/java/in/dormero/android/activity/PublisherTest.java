/*
 * Tests Publisher, the screen that sends a recorded video out as a live stream. clip builds a real
 * mp4 with ffmpeg and registers its metadata with Robolectric's media retriever shadow, and open
 * builds Publisher for that path. The tests wait for the start button to be enabled and press it.
 * They then follow the Stream's state on the server through TestStreams and check what RtmpSink
 * received at the stream's URL. The spice service is bound before each test, and the app's hub
 * connection is stopped after it.
 */
package in.dormero.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.TextView;

import com.parse.ParseUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import in.dormero.android.ParseTestCase;
import in.dormero.android.R;
import in.dormero.android.handlers.HubConnectionFactory;
import in.dormero.android.models.Stream;
import streaming.standin.RtmpSink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A recorded video broadcast as a live stream, through Publisher: the file is converted with
 * the machine's ffmpeg and published by PublishClient to the in-process ingest stand-in.
 */
public class PublisherTest extends ParseTestCase {

    /**
     * A fresh folder for each test holds the clip and the ffmpeg log, and it is removed when the
     * test ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void bindTheSpiceService() {
        SpiceServiceBinding.bind();
    }

    @After
    public void closeConnections() {
        HubConnectionFactory.getInstance().stop();
    }

    /**
     * A 320x240 clip with sound made by ffmpeg, and what the device's media retriever reports of
     * it (Robolectric has no media decoder).
     */
    private String clip(String seconds, String durationMs) throws Exception {
        File clip = new File(folder.getRoot(), "clip.mp4");
        // A test pattern video and a sine tone, cut to the given length and encoded as H.264 with
        // AAC sound.
        Process ffmpeg = new ProcessBuilder("/usr/bin/ffmpeg", "-nostdin", "-y",
                "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25",
                "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100",
                "-t", seconds, "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac",
                clip.getAbsolutePath()).redirectErrorStream(true).redirectOutput(new File(folder.getRoot(), "ffmpeg.log")).start();
        // A nonzero exit code fails the test before any Publisher is built.
        assertEquals(0, ffmpeg.waitFor());
        String path = clip.getAbsolutePath();
        // Metadata is keyed by the exact path string, so it must match what Publisher reads from
        // the intent's data; the duration is given separately and must agree with seconds, as 5.5
        // does with 5500.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        // One frame at time 1: a blank bitmap of the clip's size.
        ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        return path;
    }

    private static Publisher open(String videoPath) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Publisher.class);
        // Uri.parse on a plain file path gives a path-only Uri; setup runs the lifecycle, during
        // which a video that is too short or too long already finishes the screen.
        intent.setData(Uri.parse(videoPath));
        return Robolectric.buildActivity(Publisher.class, intent).setup().get();
    }


    @Test
    public void broadcastsTheConvertedFileAsALiveStream() throws Exception {
        String video = clip("5.5", "5500");
        final ParseUser me = signUpFreshUser();
        final Publisher activity = open(video);

        // The start button turns enabled once the screen is ready, and by then the server already
        // holds the user's stream in INITIALIZING.
        idleUntil(() -> activity.findViewById(R.id.btnstartstreaming).isEnabled());
        assertEquals("INITIALIZING", TestStreams.state(me));

        activity.findViewById(R.id.btnstartstreaming).performClick();

        idleUntil(() -> "STREAMING".equals(TestStreams.state(me)));
        Stream live = TestStreams.onlyStreamOf(me);
        // The file key begins with the stream's object id and an underscore, and the expected
        // publish URL is built on that key.
        assertTrue(live.getS3FileKey().startsWith(live.getObjectId() + "_"));
        final String url = "rtmp://streaming.example:1935/recorded_live_v1/" + live.getS3FileKey();
        assertEquals(url, live.getStreamUrl());
        // Waits until the sink holds the publication at that URL and has received packets for it.
        idleUntil(() -> RtmpSink.getInstance().getStream(url) != null
                && RtmpSink.getInstance().getStream(url).getPackets() > 0);
        assertEquals("live", RtmpSink.getInstance().getStream(url).getMode());

        // a stop in the first 30 s is refused while the file is still being pushed
        activity.findViewById(R.id.stopButton).performClick();
        // The stop is answered with a toast, and the state stays STREAMING.
        assertTrue(ShadowToast.showedToast("Wait for few seconds"));
        assertEquals("STREAMING", TestStreams.state(me));

        // at the end of the file the app presses stop, which ends the publication
        idleUntil(() -> "PROCESSING".equals(TestStreams.state(me)));
        RtmpSink.PublishedStream published = RtmpSink.getInstance().getStream(url);
        // For the 5.5 s clip, a last timestamp of at least 5000 ms shows that nearly the whole
        // file was sent, and the publication is no longer live.
        assertTrue(published.getLastTimestamp() >= 5000);
        assertTrue(published.getBytes() > 10000);
        assertFalse(published.isLive());
    }

    @Test
    public void aBroadcastTheIngestServerRefusesEndsAsAnError() throws Exception {
        String video = clip("5.5", "5500");
        final ParseUser me = signUpFreshUser();
        final Publisher activity = open(video);
        idleUntil(() -> activity.findViewById(R.id.btnstartstreaming).isEnabled());

        // no ingest server answers on port 0
        activity.port = 0;
        // The port changes after the screen is ready and before the click, so the preparation has
        // succeeded and only the publishing meets the closed port.
        activity.findViewById(R.id.btnstartstreaming).performClick();

        // The refused publication leaves the stream in ERROR; the label shows it and deleting the
        // stream is enabled.
        idleUntil(() -> "ERROR".equals(TestStreams.state(me)));
        assertEquals("ERROR", ((TextView) activity.findViewById(R.id.liveLabel)).getText().toString());
        assertTrue(activity.findViewById(R.id.deleteStream).isEnabled());
    }

    @Test
    public void aVideoShorterThanFiveSecondsOrLongerThanFourMinutesIsRefused() throws Exception {
        signUpFreshUser();
        String shortOne = new File(folder.getRoot(), "short.mp4").getAbsolutePath();
        // Only a duration is registered, one millisecond past each bound: 4999 is under 5000 and
        // 240001 is over 240000; no file is written.
        ShadowMediaMetadataRetriever.addMetadata(shortOne, MediaMetadataRetriever.METADATA_KEY_DURATION, "4999");
        String longOne = new File(folder.getRoot(), "long.mp4").getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(longOne, MediaMetadataRetriever.METADATA_KEY_DURATION, "240001");

        // Each screen finishes during setup with its toast.
        assertTrue(open(shortOne).isFinishing());
        assertTrue(ShadowToast.showedToast("Video cannot be shorter than 5 second"));
        assertTrue(open(longOne).isFinishing());
        assertTrue(ShadowToast.showedToast("Video cannot be longer than 4 mins"));
    }
}
