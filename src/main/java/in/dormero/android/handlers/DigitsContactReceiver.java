/*
 * Reacts to the Digits contact-upload broadcast. On the upload-complete action it posts a
 * notification that opens FoundFriendsActivity when tapped, and for any other action it shows a
 * failure toast.
 */
package in.dormero.android.handlers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.digits.sdk.android.ContactsUploadResult;

import in.dormero.android.R;
import in.dormero.android.activity.FoundFriendsActivity;

public class DigitsContactReceiver extends BroadcastReceiver {

    /**
     * A fixed id, so each new notification replaces the previous one rather than stacking.
     */
    static final int NOTIFICATION_ID = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.digits.sdk.android.UPLOAD_COMPLETE".equals(intent.getAction())) {
            ContactsUploadResult result = intent.getParcelableExtra("com.digits.sdk.android.UPLOAD_COMPLETE_EXTRA");
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent notifIntent = new Intent(context, FoundFriendsActivity.class);
            PendingIntent notifPendingIntent = PendingIntent.getActivity(context, 0, notifIntent, 0);
            // Auto-cancel removes the notification when it is tapped; DEFAULT_ALL applies the
            // system's default sound, vibration and lights.
            Notification notification
                    = new NotificationCompat.Builder(context)
                    .setContentTitle("You got new friends")
                    .setContentIntent(notifPendingIntent)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .build();
            manager.notify(NOTIFICATION_ID, notification);
        } else {
            // Every action other than upload-complete lands here, so any other broadcast delivered
            // to this receiver is shown as a failed upload.
            Toast.makeText(context, "Failed to upload contacts", Toast.LENGTH_SHORT).show();
        }
    }
}
