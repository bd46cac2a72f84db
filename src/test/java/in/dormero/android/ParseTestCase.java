package in.dormero.android;

import android.Manifest;
import android.os.Looper;

import com.parse.ParseObject;
import com.parse.ParseTestSupport;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app's own Application (from the manifest) against the local Parse
 * server (README.md). Grants the permissions the SDK checks, resets Parse after each test, and
 * idles the main looper while waiting for callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ParseTestCase {

    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /**
     * A new Picasso for each test: Picasso 2.5.2's stats thread can die between tests (it
     * averages over a decoded count that may be 0), and image loads then fail.
     */
    @Before
    public void freshPicasso() {
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
    }

    @After
    public void resetParse() {
        ParseUser.logOut();
        ParseTestSupport.reset();
    }

    /** A name no earlier run has used. */
    protected static String unique(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }

    /** Signs a fresh user up; the user is the current user afterwards. */
    protected static ParseUser signUpFreshUser() throws Exception {
        ParseUser user = new ParseUser();
        user.setUsername(unique("user"));
        user.setPassword("secret123");
        user.signUp();
        return user;
    }

    /** Signs a fresh user up with a name, as the app's screens show users by name. */
    protected static ParseUser signUpNamed(String name) throws Exception {
        ParseUser user = signUpFreshUser();
        user.put("name", name);
        user.save();
        return user;
    }

    /** The ActivityTable row a follow writes: from follows to. */
    protected static void follow(ParseUser from, ParseUser to) throws Exception {
        ParseObject row = new ParseObject("ActivityTable");
        row.put("From", from);
        row.put("To", to);
        row.put("Action", "Followed");
        row.put("Type", "ParseUser");
        row.save();
    }

    /** Runs the main looper until the condition holds, or fails after 20 s. */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting on the main looper");
            }
            looper.idle();
            Thread.sleep(5);
        }
    }
}
