package in.dormero.android;

import android.os.Looper;


import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the Talky, settings and push tests share: a loop that lets time pass on the main looper
 * (the app's countdowns and animations post delayed work and read the wall clock), and short
 * videos made by the machine's ffmpeg in place of the camera.
 */
public final class TalkyTestSupport {

    private TalkyTestSupport() {
    }

    /**
     * Moves the main looper's clock on in 50 ms steps, while real time passes too, until the
     * condition holds; fails after timeoutMs of real time.
     */
    public static void runUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out after " + timeoutMs + " ms");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Lets ms of time pass on the main looper and on the wall clock. */
    public static void runFor(long ms) throws Exception {
        final long end = System.currentTimeMillis() + ms;
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() >= end;
            }
        }, ms + 5000);
    }

    /**
     * The data of the pushes the local server has recorded (GET /pushes, README.md) for one
     * installation, oldest first.
     */
    public static List<JSONObject> pushesTo(String installationObjectId) throws Exception {
        URL pushes = new URL(new URL(RuntimeEnvironment.getApplication().getString(R.string.parse_server_url)), "/pushes");
        JSONArray all;
        try (InputStream in = pushes.openStream()) {
            all = new JSONArray(IOUtils.toString(in, "UTF-8"));
        }
        List<JSONObject> data = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONArray installations = all.getJSONObject(i).getJSONArray("installations");
            for (int j = 0; j < installations.length(); j++) {
                if (installationObjectId.equals(installations.getString(j))) {
                    data.add(all.getJSONObject(i).getJSONObject("body").getJSONObject("data"));
                }
            }
        }
        return data;
    }


    /** A one-second MPEG-4 video with sound, as the recorder leaves one, made by ffmpeg. */
    public static File makeVideo(File file) throws Exception {
        file.getParentFile().mkdirs();
        Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-hide_banner", "-loglevel", "error",
                "-f", "lavfi", "-i", "testsrc=duration=1:size=160x120:rate=15",
                "-f", "lavfi", "-i", "sine=duration=1", "-c:v", "mpeg4", "-c:a", "aac", "-shortest",
                "-y", file.getAbsolutePath()).redirectErrorStream(true).start();
        assertEquals(0, p.waitFor());
        return file;
    }
}
