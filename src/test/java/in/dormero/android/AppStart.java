package in.dormero.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.parse.ParseUser;
import com.parse.ui.ParseLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README.md), not a test: opens the app as Android does, from the manifest's launcher
 * entry, against the local Parse server, follows each screen the app opens, prints a line per
 * screen and saves a screenshot of each to target/start/. With -Dstart.user and -Dstart.password
 * it signs in through the login screen (signing up a name that does not exist yet).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends ParseTestCase {

    private final File dir = new File("target/start");
    private int screens = 0;

    @Test
    public void start() throws Exception {
        dir.mkdirs();
        String user = System.getProperty("start.user", "");
        String password = System.getProperty("start.password", "");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = open(launch);
        for (int step = 0; step < 6 && activity != null; step++) {
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.IntentForResult forResult = null;
            Intent next = null;
            // A screen that finishes itself, or opens one for a result, hands on to the next one;
            // the first that stays is where the user is.
            long end = System.currentTimeMillis() + 15000;
            while (next == null && forResult == null && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
                Thread.sleep(20);
                forResult = shadow.getNextStartedActivityForResult();
                if (forResult == null) {
                    next = shadow.getNextStartedActivity();
                }
            }
            if (forResult != null && !forResult.intent.getComponent().getClassName().equals(ParseLoginActivity.class.getName())) {
                next = forResult.intent;
            } else if (forResult != null) {
                Activity login = open(forResult.intent);
                if (user.isEmpty()) {
                    System.out.println("[start] no -Dstart.user given: stopping at the login screen");
                    return;
                }
                if (!signIn(login, user, password)) {
                    return;
                }
                ShadowActivity loginShadow = shadowOf(login);
                shadow.receiveResult(forResult.intent, loginShadow.getResultCode(), loginShadow.getResultIntent());
                continue;
            }
            if (next == null || !activity.isFinishing()) {
                // The screen stays: let its background requests come back, then draw it again.
                long back = System.currentTimeMillis() + 3000;
                while (System.currentTimeMillis() < back) {
                    ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
                    Thread.sleep(20);
                }
                draw(activity);
                break;
            }
            activity = open(next);
        }
        System.out.println("[start] " + screens + " screen(s), screenshots in " + dir.getAbsolutePath());
    }

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Activity activity = controller.get();
        screens++;
        System.out.println("[start] screen " + screens + ": " + cls.getName() + " -> target/start/" + draw(activity));
        return activity;
    }

    /** Saves a screenshot of the screen under its number and name, which it returns. */
    private String draw(Activity activity) throws Exception {
        String name = String.format("%02d-%s.png", screens, activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return name;
    }

    /**
     * Types the name and password into the login screen and presses log in, else sign up. False,
     * after printing what the login screen said, when neither signed the user in.
     */
    private boolean signIn(Activity login, String user, String password) throws Exception {
        ((EditText) login.findViewById(R.id.login_stub_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_stub_password)).setText(password);
        login.findViewById(R.id.login_stub_login).performClick();
        waitForUser(login);
        if (ParseUser.getCurrentUser() == null) {
            System.out.println("[start] log in refused (" + ShadowToast.getTextOfLatestToast() + "): signing up " + user);
            login.findViewById(R.id.login_stub_signup).performClick();
            waitForUser(login);
        }
        if (ParseUser.getCurrentUser() == null) {
            System.out.println("[start] sign up refused (" + ShadowToast.getTextOfLatestToast() + "): stopping at the login screen");
            return false;
        }
        System.out.println("[start] signed in as " + ParseUser.getCurrentUser().getUsername());
        return true;
    }

    /** Waits until the login screen closes, or shows a toast that says why it stays. */
    private static void waitForUser(Activity login) throws Exception {
        int toasts = ShadowToast.shownToastCount();
        long end = System.currentTimeMillis() + 20000;
        while (!login.isFinishing() && ShadowToast.shownToastCount() == toasts && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
