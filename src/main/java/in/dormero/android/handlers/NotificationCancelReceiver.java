package in.dormero.android.handlers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the CANCEL action of the app's notifications (in.dormero.android.notificationcancel)
 * and cancels the notification of the given tag and id.
 */
public class NotificationCancelReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(intent.getStringExtra("tag"), intent.getIntExtra("notificationId", -1));
    }
}
