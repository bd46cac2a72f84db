/*
 * Sends the two contacts-upload broadcasts to the app and checks what each leaves behind: a
 * notification that opens FoundFriendsActivity after success, and a toast after failure.
 */
package in.dormero.android.handlers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import in.dormero.android.ParseTestCase;
import in.dormero.android.activity.FoundFriendsActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DigitsContactReceiverTest extends ParseTestCase {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Setting the package lets the broadcast reach the app's receiver declared in the manifest;
     * idling the main looper then runs onReceive before the caller asserts anything.
     */
    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aFinishedContactsUploadPointsToTheFoundFriendsAndAFailedOneSaysSo() {
        broadcast("com.digits.sdk.android.UPLOAD_COMPLETE");

        // The notification is posted under DigitsContactReceiver.NOTIFICATION_ID with no tag, so
        // getNotification finds it by id alone.
        Notification found = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(DigitsContactReceiver.NOTIFICATION_ID);
        assertEquals("You got new friends", found.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(FoundFriendsActivity.class.getName(),
                shadowOf(found.contentIntent).getSavedIntent().getComponent().getClassName());

        broadcast("com.digits.sdk.android.UPLOAD_FAILED");
        assertEquals("Failed to upload contacts", ShadowToast.getTextOfLatestToast());
    }
}
