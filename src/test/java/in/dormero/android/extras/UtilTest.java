/*
 * Checks Util helpers with plain assertions: file keys built from a user id and the clock, form
 * URL encoding, SHA-256 hex output, the choice of a camera preview size, and the intent that
 * starts the broadcast screen. The last test signs up a Parse user through ParseTestCase and reads
 * the started intent from Robolectric's shadow of a bare activity.
 */
package in.dormero.android.extras;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import in.dormero.android.ParseTestCase;
import in.dormero.android.activity.BroadcastActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules of Util the jobs rest on: keys, URL encoding, hashing, preview size, recording limit. */
public class UtilTest extends ParseTestCase {

    /**
     * Camera.Size is an inner class, so its constructor takes the enclosing Camera first;
     * reflection lets the test pass null there and build sizes without opening a camera.
     */
    private static Camera.Size size(int width, int height) {
        return ReflectionHelpers.callConstructor(Camera.Size.class,
                ReflectionHelpers.ClassParameter.from(Camera.class, null),
                ReflectionHelpers.ClassParameter.from(int.class, width),
                ReflectionHelpers.ClassParameter.from(int.class, height));
    }

    @Test
    public void keysAreTheUserAndTimeAndUrlsAreFormEncoded() throws Exception {
        // The two clock readings bracket both key calls, so the time inside the key must fall
        // between them.
        long before = System.currentTimeMillis();
        String key = Util.getKeyForFile("u1");
        String recorded = Util.getKeyForRecordedFile("u1", "VID_1");
        long after = System.currentTimeMillis();

        assertTrue(key.startsWith("u1_"));
        // Dropping the three-character prefix "u1_" leaves only the number, and parseLong throws
        // if anything else follows it.
        long time = Long.parseLong(key.substring(3));
        assertTrue(time >= before && time <= after);
        assertTrue(recorded.matches("u1_VID_1_\\d+"));
        // Waiting two milliseconds makes the clock move, so a second key for the same user must
        // differ from the first.
        Thread.sleep(2);
        assertNotEquals(key, Util.getKeyForFile("u1"));

        // The space becomes a plus sign, &, = and / are percent-escaped, and é is written as its
        // two UTF-8 bytes.
        assertEquals("a+b%26c%3Dd%2F%C3%A9", Util.urlEncode("a b&c=d/é"));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Util.makeSHA256Hash("abc"));
    }

    @Test
    public void previewSizeKeepsTheScreensShapeBeforeTheClosestHeight() {
        Camera.Size wide = size(1280, 720);
        Camera.Size square = size(1100, 1080);
        Camera.Size small = size(640, 480);
        List<Camera.Size> sizes = Arrays.asList(small, square, wide);

        // A 1080x1920 portrait screen: 16:9 once turned, so 1280x720 though 1100x1080 is closer.
        assertSame(wide, Util.getOptimalPreviewSize(sizes, 1080, 1920, false));
        // A 4:3 landscape screen 1000x750: 640x480 has its shape.
        assertSame(small, Util.getOptimalPreviewSize(sizes, 1000, 750, true));
        // No size of a 2:1 screen's shape: the closest height wins.
        assertSame(square, Util.getOptimalPreviewSize(sizes, 2000, 1000, true));
        assertNull(Util.getOptimalPreviewSize(null, 1080, 1920, false));
    }

    @Test
    public void usersAllowedFiveMinutesGetTheLongerRecordingLimit() throws Exception {
        ParseUser user = signUpFreshUser();
        user.put("allow5m", true);
        user.save();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Util.startBroadcastActivity(activity, "record");

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BroadcastActivity.class.getName(), intent.getComponent().getClassName());
        // 300000 ms is five minutes, the limit that allow5m grants.
        assertEquals(300000, intent.getLongExtra("length_limit", 0));
        assertTrue(intent.getBooleanExtra("allow_retry", false));
        assertFalse(intent.getBooleanExtra("auto_submit", true));
    }
}
