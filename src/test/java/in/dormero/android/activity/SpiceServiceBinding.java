package in.dormero.android.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import in.dormero.android.handlers.SampleSpiceService;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the broadcast screens' internet speed test needs around it in a test: the app's RoboSpice
 * service bound as Android would bind it (Robolectric binds no service by itself). The test
 * image's host is answered by the local server (README.md).
 */
final class SpiceServiceBinding {

    private SpiceServiceBinding() {
    }

    static void bind() {
        Application application = RuntimeEnvironment.getApplication();
        IBinder binder = Robolectric.buildService(SampleSpiceService.class).create().get()
                .onBind(new Intent(application, SampleSpiceService.class));
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, SampleSpiceService.class), binder);
    }
}
