/*
 * Intercepts Parse push broadcasts and builds Android notifications itself for the app's own push
 * types, instead of letting the parent receiver show them. onReceive parses the push JSON from the
 * intent extras and picks a branch by its notificationtype field, or by a streamId field when no
 * known type matches. Each branch fills in fallback text for missing fields and passes a Bundle of
 * selected fields to one of three builder methods or to the image-loading AsyncTask. Each kind of
 * push uses its own notification id, and the tag passed with it decides whether a new push
 * replaces an earlier one. Tapping opens SplashActivity with the bundle as extras; onPushOpen and
 * getDataFromIntent do the same for pushes the parent receiver displays. Any exception in
 * onReceive is logged to Crashlytics and the intent falls back to the parent's default handling.
 */
package in.dormero.android.handlers;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.parse.ParseAnalytics;
import com.parse.ParsePushBroadcastReceiver;
import com.parse.ParseUser;

import in.dormero.android.R;
import in.dormero.android.DormeroApplication;
import in.dormero.android.activity.MainActivity;
import in.dormero.android.activity.SplashActivity;
import in.dormero.android.models.IncomingTalky;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class DormeroPushBroadcastReceiver extends ParsePushBroadcastReceiver {

    /**
     * Notification ids, one per kind of push: 1 incoming talky, 2 new follower, 3 stream invite, 4
     * comment, 5 profile update, 6 promo message. Together with the tag given to notify, the id
     * decides which earlier notification a new one replaces.
     */
    public static final int NOTIFICATION_ID_1 = 1;
    public static final int NOTIFICATION_ID_2 = 2;
    public static final int NOTIFICATION_ID_3 = 3;
    public static final int NOTIFICATION_ID_4 = 4;
    public static final int NOTIFICATION_ID_5 = 5;
    public static final int NOTIFICATION_ID_6 = 6;
    /**
     * Count of incomingtalky pushes since the last reset, shared by every receiver instance in the
     * process. onPushOpen sets it back to 0 when an incomingtalky push is opened, and as a static
     * field it also starts at 0 again whenever the process restarts.
     */
    public static int messages = 0;

    public DormeroPushBroadcastReceiver() {
        super();
    }

    /**
     * Only the Parse receive action is handled here; the JSON in the com.parse.Data extra chooses
     * the branch, and a push whose type matches nothing and that has no streamId goes to the
     * parent receiver unchanged.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            String action = intent.getAction();

            // Open and delete actions go straight to the parent, which dispatches an open to
            // onPushOpen below. A null action throws at this call and ends up in the generic
            // catch, which also forwards to the parent.
            if (!action.equals("com.parse.push.intent.RECEIVE")) {
                super.onReceive(context, intent);
                return;
            }

            String channel = intent.getExtras().getString("com.parse.Channel");
            // Missing extras or a data string that is not valid JSON throw here, so nothing below
            // runs and the catch blocks forward the intent to the parent instead.
            JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));

            Log.i("mari ñapas", "got action " + action + " on channel " + channel + " with:");
            // Runs for every received push, before the branch is chosen and even when a branch
            // later suppresses the notification.
            ParseAnalytics.trackAppOpenedInBackground(intent);

            // The branches are tested in order and the first match wins, so a push with a known
            // notificationtype never reaches the streamId branch even if it carries a streamId.
            if(json.has("notificationtype") && json.getString("notificationtype").equals("incomingtalky")){
              String title = "New Talky";
                if(json.has("header")){
                    title = json.getString("header");
                }

                // Three incomingtalky pushes in a row give 1, 2 and 3 here. All three use id 1
                // with a null tag, so the last notification, reading "You got 3 new Talky's",
                // replaces the earlier ones.
                messages = messages + 1;
                String content = "You got "+messages+" new Talky's";
                Bundle dataBundle = new Bundle();
                dataBundle.putString("notificationtype", json.getString("notificationtype"));
                IncomingTalky ic = new IncomingTalky();
                // Posted on the application-wide bus before the notification is built, so
                // subscribers hear of the talky even if building the notification then fails.
                DormeroApplication.bus.post(ic);
                generateNotification(context, title, content, dataBundle, NOTIFICATION_ID_1, null);

            }
            else if(json.has("notificationtype") && json.getString("notificationtype").equals("userfollowednotification")){
                String title = "Someone";
                if(json.has("userfollowedname")){
                    title = json.getString("userfollowedname");
                }

                String content = "is now following you";
                Bundle dataBundle = new Bundle();
                dataBundle.putString("notificationtype", json.getString("notificationtype"));
                // getString throws JSONException when userfollowedid is missing, so this push type
                // needs that key; without it the catch hands the push to the parent.
                dataBundle.putString("userfollowedid", json.getString("userfollowedid"));
                // The follower id is the tag, so each follower keeps a separate notification under
                // id 2, and a repeat follow by the same user replaces its own.
                generateNotification(context, title, content, dataBundle, NOTIFICATION_ID_2, json.getString("userfollowedid"));
            }
            else if(json.has("notificationtype") && json.getString("notificationtype").equals("usercommented")){
                String title = "Someone commented";
                if(json.has("sendername")){
                    title = json.getString("sendername");
                }
                String content = "You have new unread comments";
                String bigcontent = "You have new unread comments";
                if(json.has("content")){
                    // With content "nice", the expanded text is "nice", a blank line, then the
                    // fixed sentence; the collapsed line always shows the fixed sentence alone.
                    bigcontent = json.getString("content") + "\n\n"+bigcontent;
                }
                Bundle dataBundle = new Bundle();
                dataBundle.putString("notificationtype", json.getString("notificationtype"));
                // streamId is required here as in the follow branch, and it becomes the tag, so
                // each stream keeps one comment notification under id 4.
                dataBundle.putString("streamId", json.getString("streamId"));
                generateBigNotification(context, title, content, bigcontent, dataBundle, NOTIFICATION_ID_4, json.getString("streamId"), R.drawable.chat_icon_white_72, "VIEW");
            }
            else if(json.has("notificationtype") && json.getString("notificationtype").equals("userupdatedprofile")){

                // Suppressed only when a user is logged in and has the disableGetProfileNotifs
                // flag set; with no logged-in user the notification is shown.
                if(ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getBoolean("disableGetProfileNotifs")){
                    //do nothing
                }
                else{
                    String title = "Your connection";
                    if(json.has("sendername")){
                        title = json.getString("sendername");
                    }

                    String content = "Updated profile";
                    String bigcontent = content;
                    if(json.has("header")){
                        bigcontent = json.getString("header");
                    }

                    // Expanded text rules: with no type key, type stays 0 and the header (or
                    // "Updated profile") is kept. Type 2 appends a blank line and the data string,
                    // so header "Bio" with data "Hi" gives "Bio", a blank line, then "Hi". Any
                    // other type value replaces the text with "Updated Profile picture".
                    String data = "";
                    int type = 0;
                    if(json.has("data")){
                        data = json.getString("data");
                    }                    if(json.has("type")){
                        type = json.getInt("type");
                        if(type == 2){
                            bigcontent = bigcontent + "\n\n"+ data;
                        }
                        else{
                            bigcontent = "Updated Profile picture";
                        }

                    }

                    Bundle dataBundle = new Bundle();
                    dataBundle.putString("notificationtype", json.getString("notificationtype"));
                    // senderid is required and also serves as the tag, so updates from different
                    // senders stay as separate notifications under id 5.
                    dataBundle.putString("senderid", json.getString("senderid"));
                    generateNotificationType3(context, title, content, bigcontent, dataBundle, NOTIFICATION_ID_5, json.getString("senderid"), type, data);
                }
            }
            else if(json.has("notificationtype") && json.getString("notificationtype").equals("promomessage")){
                // Every promo field falls back to an empty string when it is absent.
                String title = "";
                if(json.has("header")){
                    title = json.getString("header");
                }
                String content = "";
                if(json.has("content")){
                    content = json.getString("content");
                }
                String bigimageurl = "";
                if(json.has("image")){
                    bigimageurl = json.getString("image");
                }
                String t = "";
                if(json.has("tag")){
                    t = json.getString("tag");
                }
                // The image is fetched off the main thread, and the notification is posted later
                // from onPostExecute, after onReceive has already returned.
                generateBigImageNotification gbin = new generateBigImageNotification(context, title, content, bigimageurl, t);
                gbin.execute();
            }
            else if(json.has("streamId")){
                // Public broadcasts (toallpublic true) are dropped for a logged-in user who has
                // disablePublicStreamNotifs set or who is the sender named in senderid. Because &&
                // binds tighter than ||, the sender check also needs senderid to be present.
                // Non-public streams, and pushes arriving with no logged-in user, are shown.
                if(json.has("toallpublic") && json.getBoolean("toallpublic") && ParseUser.getCurrentUser() != null && (ParseUser.getCurrentUser().getBoolean("disablePublicStreamNotifs") || json.has("senderid") && ParseUser.getCurrentUser().getObjectId().equals(json.getString("senderid")))){
                    //do nothing
                }
                else{
                    String title = "Someone";
                    if(json.has("sendername")){
                        title = json.getString("sendername");
                    }
                    String content = "is inviting to join";
                    String bigcontent = content;
                    if(json.has("header")){
                        bigcontent = json.getString("header");
                    }

                    Bundle dataBundle = new Bundle();
                    if(json.has("streamId")){
                        dataBundle.putString("streamId", json.getString("streamId"));
                    }
                    if(json.has("startTime")){
                        // startTime is carried as a long, the same form getDataFromIntent uses
                        // when a push is opened through onPushOpen.
                        dataBundle.putLong("startTime", json.getLong("startTime"));
                    }

                    // Tagged by stream id under id 3, so a second invite to the same stream
                    // replaces the first.
                    generateBigNotification(context, title, content, bigcontent, dataBundle, NOTIFICATION_ID_3, json.getString("streamId"), R.drawable.live_icon_cloud_white_72, "JOIN");
                }
            }
            else{
                // Pushes with no recognised type and no streamId keep the parent receiver's
                // default handling.
                super.onReceive(context, intent);
            }
        }catch (JSONException jex){
            String mAction = intent.getAction();
            if(mAction != null){
                Crashlytics.log(mAction);
            }

            Crashlytics.logException(jex);
            super.onReceive(context, intent);
        }catch (Exception ex){
            String mAction = intent.getAction();
            // The action can be null on this path, which is one way to get here, so it is logged
            // only when present.
            if(mAction != null){
                Crashlytics.log(mAction);
            }

            Crashlytics.logException(ex);
            super.onReceive(context, intent);
        }
    }

    /**
     * Builds an expandable text notification with two buttons. CANCEL sends the
     * in.dormero.android.notificationcancel broadcast with the id and tag. The second button, like
     * tapping the body, opens SplashActivity with dataBundle plus the notificationId and tag. The
     * same id and tag go to notify, so the cancel broadcast names exactly this notification.
     */
    private void generateBigNotification(Context context, String title, String content, String bigcontent, Bundle dataBundle, int notification_id, String tag, int actionIcon, String actiontext){
        Intent cancelIntent = new Intent("in.dormero.android.notificationcancel");
        cancelIntent.putExtra("notificationId", notification_id);
        cancelIntent.putExtra("tag", tag);
        // setPackage limits delivery of the cancel broadcast to receivers inside this app.
        cancelIntent.setPackage(context.getPackageName());
        // The request code comes from the id and tag, so FLAG_CANCEL_CURRENT replaces only the
        // pending intent made for the same notification.
        PendingIntent ppcancel = PendingIntent.getBroadcast(context, notification_id * 31 + (tag == null ? 0 : tag.hashCode()), cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent resultIntent = new Intent(context, SplashActivity.class);
        resultIntent.putExtras(dataBundle);
        resultIntent.putExtra("notificationId", notification_id);
        resultIntent.putExtra("tag", tag);
        // PendingIntent matching ignores extras but compares the action. A unique action per call
        // therefore keeps FLAG_UPDATE_CURRENT with request code 0 from overwriting the extras of a
        // pending intent already held by another notification.
        resultIntent.setAction(Long.toString(System.currentTimeMillis()));
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Places the parent chain declared in the manifest for MainActivity under the splash
        // intent, so Back from the opened screen follows that chain.
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        // Tapping the body dismisses the notification through setAutoCancel, but that flag does
        // not apply to the action buttons. DEFAULT_ALL asks for the default sound, vibration and
        // lights.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setColor(ContextCompat.getColor(context, R.color.dormero_splashScreen))
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_enhanced))
                        .setContentTitle(title)
                        .setContentText(content)
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(bigcontent))
                        .setDefaults(Notification.DEFAULT_ALL)
                        .addAction(R.drawable.ic_close_white_72, "CANCEL", ppcancel)
                        .addAction(actionIcon, actiontext, resultPendingIntent);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same tag and id replaces the visible notification; a null tag
        // matches only other null-tag posts with the same id.
        mNotificationManager.notify(tag, notification_id, mBuilder.build());
    }

    /**
     * Built the same way as generateBigNotification, but the second button always uses the person
     * icon and the VIEW label.
     */
    private void generateNotificationType3(Context context, String title, String content, String bigcontent, Bundle dataBundle, int notification_id, String tag, int action, String data){
        Intent cancelIntent = new Intent("in.dormero.android.notificationcancel");
        cancelIntent.putExtra("notificationId", notification_id);
        cancelIntent.putExtra("tag", tag);
        cancelIntent.setPackage(context.getPackageName());
        PendingIntent ppcancel = PendingIntent.getBroadcast(context, notification_id * 31 + (tag == null ? 0 : tag.hashCode()), cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent resultIntent = new Intent(context, SplashActivity.class);
        resultIntent.putExtras(dataBundle);
        resultIntent.putExtra("notificationId", notification_id);
        resultIntent.putExtra("tag", tag);
        resultIntent.setAction(Long.toString(System.currentTimeMillis()));
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setColor(ContextCompat.getColor(context, R.color.dormero_splashScreen))
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_enhanced))
                        .setContentTitle(title)
                        .setContentText(content)
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(bigcontent))
                        .setDefaults(Notification.DEFAULT_ALL)
                        .addAction(R.drawable.ic_close_white_72, "CANCEL", ppcancel)
                        .addAction(R.drawable.ic_person_white_24dp, "VIEW", resultPendingIntent);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(tag, notification_id, mBuilder.build());
    }

    /**
     * Plain notification with no buttons and no expanded style. Tapping opens SplashActivity with
     * dataBundle alone, because unlike the other builders this one adds no notificationId or tag
     * extras.
     */
    private void generateNotification(Context context, String title, String content, Bundle dataBundle, int notification_id, String tag){
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setColor(ContextCompat.getColor(context, R.color.dormero_splashScreen))
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_enhanced))
                        .setContentTitle(title)
                        .setContentText(content)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL);

        Intent resultIntent = new Intent(context, SplashActivity.class);
        resultIntent.putExtras(dataBundle);
        // Unique action for the same reason as in generateBigNotification: each notification keeps
        // its own extras.
        resultIntent.setAction(Long.toString(System.currentTimeMillis()));
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(tag, notification_id, mBuilder.build());
    }

    /**
     * Downloads the promo image on a background thread, then builds and posts the notification on
     * the main thread once the download finishes. An AsyncTask instance can run only once, so
     * onReceive creates a new one for each promo push.
     */
    public class generateBigImageNotification extends AsyncTask<String, Void, Bitmap> {
        private Context mContext;
        private String title, message, imageUrl, tag;
        public generateBigImageNotification(Context context, String title, String message, String url, String tag){
            super();
            this.mContext = context;
            this.title = title;
            this.message = message;
            this.imageUrl = url;
            this.tag = tag;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            InputStream in = null;
            HttpURLConnection connection = null;
            try{
                URL url = new URL(this.imageUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                in = connection.getInputStream();
                Bitmap myBitmap = BitmapFactory.decodeStream(in);
                return  myBitmap;
            }catch (MalformedURLException e){
                e.printStackTrace();
            }catch (IOException e){
                e.printStackTrace();
            }finally{
                // Runs on success and failure alike, closing the stream and releasing the
                // connection after the bitmap is returned or the error is printed.
                if(in != null){
                    try{
                        in.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }
                if(connection != null){
                    connection.disconnect();
                }
            }
            return null;
        }

        /**
         * Runs on the main thread with the download result. A bitmap gives a big-picture style
         * with the message as summary; null falls back to a big-text style with the same message,
         * so a failed download still shows the promo.
         */
        @Override
        @TargetApi(16)
        protected void onPostExecute(Bitmap result){
            super.onPostExecute(result);
            NotificationCompat.Builder mBuilder;
            if (result != null){
                mBuilder = new NotificationCompat.Builder(mContext)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setColor(ContextCompat.getColor(mContext, R.color.dormero_splashScreen))
                        .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_notification_enhanced))
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(result).setSummaryText(message))
                        .setDefaults(Notification.DEFAULT_ALL);
            }

            else{
                mBuilder = new NotificationCompat.Builder(mContext)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setColor(ContextCompat.getColor(mContext, R.color.dormero_splashScreen))
                        .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_notification_enhanced))
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setDefaults(Notification.DEFAULT_ALL);
            }

            // The intent carries no extras, so the opened screen gets no promo data; the
            // time-based action keeps pending intents from different promos apart.
            Intent resultIntent = new Intent(mContext, SplashActivity.class);
            resultIntent.setAction(Long.toString(System.currentTimeMillis()));
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            mBuilder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));

            NotificationManager mNotificationManager = (NotificationManager) this.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // All promos share id 6, so the tag from the push decides whether a new promo replaces
            // an older one or appears alongside it.
            mNotificationManager.notify(tag, NOTIFICATION_ID_6, mBuilder.build());
        }

    }

    /**
     * Called by the parent receiver when the user opens a push notification it displayed. A push
     * with a streamId, or failing that a notificationtype, opens SplashActivity with the fields
     * from getDataFromIntent. Any other push, or one whose data cannot be parsed, gets the
     * parent's default open handling.
     */
    @Override
    protected void onPushOpen(Context context, Intent intent) {
        Bundle bdl = getDataFromIntent(intent);
        if(bdl != null && bdl.getString("streamId") != null){
            Intent i = new Intent(context, SplashActivity.class);
            i.putExtras(bdl);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            ParseAnalytics.trackAppOpenedInBackground(intent);
            return;
        }
        else if(bdl != null && bdl.getString("notificationtype") != null){
            if(bdl.getString("notificationtype").equals("incomingtalky")){
                // Opening an incomingtalky push restarts the count used in the talky notification
                // text.
                messages = 0;
            }
            Intent i = new Intent(context, SplashActivity.class);
            i.putExtras(bdl);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            ParseAnalytics.trackAppOpenedInBackground(intent);
            return;
        }
        super.onPushOpen(context, intent);
    }

    /**
     * Copies streamId, startTime, notificationtype and userfollowedid from the push JSON into a
     * Bundle, leaving out absent keys, so an empty Bundle is possible. Returns null only when the
     * data string does not parse or a present key has the wrong type, such as a startTime of
     * "abc".
     */
    private Bundle getDataFromIntent(Intent intent){
        JSONObject data;
        Bundle bundle;
        try {
            data = new JSONObject(intent.getExtras().getString("com.parse.Data"));
            bundle = new Bundle();
            if(data.has("streamId")){
                bundle.putString("streamId", data.getString("streamId"));
            }
            if(data.has("startTime")){
                bundle.putLong("startTime", data.getLong("startTime"));
            }
            if(data.has("notificationtype")) {
                bundle.putString("notificationtype", data.getString("notificationtype"));
            }
            if(data.has("userfollowedid")) {
                bundle.putString("userfollowedid", data.getString("userfollowedid"));
            }
        } catch (JSONException e) {
            bundle = null;
        }
        return bundle;
    }
}
