package in.dormero.android.extras;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.parse.LogOutCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.ui.ParseLoginBuilder;
import com.wingjay.blurimageviewlib.FastBlurUtil;

import in.dormero.android.DormeroApplication;
import in.dormero.android.R;
import in.dormero.android.activity.BroadcastActivity;
import in.dormero.android.activity.MediaPlayerActivity;
import in.dormero.android.activity.SinglePostActivity;
import in.dormero.android.activity.TalkyActivity;
import in.dormero.android.handlers.HubConnectionFactory;
import in.dormero.android.handlers.ParseErrorHandler;
import in.dormero.android.models.Stream;
import in.dormero.android.models.TalkyVideoMessage;

import microsoft.aspnet.signalr.client.ErrorCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers of the app: Parse error handling and the login dialogs, screen sizes, URL
 * encoding, cache and video folders, S3 keys, location of streams and video messages, API level
 * checks, hashing, camera sizes, pictures and previews, media library registration, the SignalR
 * connection, and the starts of the broadcast, Talky, single post and media player screens.
 */
public class Util {
    private static final String TAG = "Util";

    /** Recording limits in ms: users with _User.allow5m may record 5 minutes, others 4. */
    private static final long LENGTH_LIMIT = 240000;
    private static final long LENGTH_LIMIT_5M = 300000;

    /**
     * An invalid session logs the user out and offers the login screen. Every error is reported
     * to Crashlytics.
     */
    public static void HandleParseException(ParseException e, final Context context) {
        Crashlytics.logException(e);
        if (ParseErrorHandler.isInvalidSession(e)) {
            ParseErrorHandler.handleParseError(e);
            ParseUser.logOutInBackground(new LogOutCallback() {
                @Override
                public void done(ParseException ex) {
                    LaunchLoginDialog(context);
                }
            });
        }
    }

    /**
     * Asks the user to log in; "Log in" opens the login screen, "Cancel" leaves the screen as it
     * is. context must be an Activity.
     */
    public static void LaunchLoginDialog(Context context) {
        showLoginDialog((Activity) context, false);
    }

    /**
     * Like LaunchLoginDialog, for screens that are of no use without a user: "Close" (or backing
     * out of the dialog) finishes the activity.
     */
    public static void LaunchLoginDialogWithClose(Activity activity) {
        showLoginDialog(activity, true);
    }

    private static void showLoginDialog(final Activity activity, final boolean close) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.login_dialog_title)
                .setMessage(R.string.login_dialog_message)
                .setPositiveButton(R.string.login_dialog_login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new ParseLoginBuilder(activity).build());
                    }
                });
        if (close) {
            builder.setNegativeButton(R.string.login_dialog_close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    activity.finish();
                }
            });
        } else {
            builder.setNegativeButton(R.string.login_dialog_cancel, null);
        }
        builder.show();
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * Pixels for a size in dp, at the screen's density.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The colorAccent of the context's theme.
     */
    public static int getColorAccent(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorAccent, value, true);
        return value.data;
    }

    /**
     * UTF-8 form encoding, as for a query parameter.
     */
    public static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Working folder of the Publisher and the broadcast screen (converted files, screenshots,
     * previews). Created if missing.
     */
    public static File getCacheFoldersPath(Context context) {
        return cacheFolder(context, "streams", true);
    }

    /**
     * Working folder of the Talky recorder (recordings and resampled files). Created if missing.
     */
    public static File getCacheFoldersPath2(Context context) {
        return cacheFolder(context, "videomessages", true);
    }

    /**
     * Folder of the video proxy cache (HttpProxyCacheServer's "video-cache"); not created here.
     */
    public static File getVideoCacheFoldersPath2(Context context) {
        return cacheFolder(context, "video-cache", false);
    }

    private static File cacheFolder(Context context, String name, boolean create) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File folder = new File(base, name);
        if (create && !folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    DeleteRecursive(child);
                }
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Deletes the local files of a video message: its recording and its converted copy. A null
     * path is skipped.
     */
    public static void cleanupFiles(String sourceUrl, String convertedSourceUrl) {
        for (String path : new String[]{sourceUrl, convertedSourceUrl}) {
            if (path != null) {
                File f = new File(path);
                if (f.exists()) {
                    f.delete();
                }
            }
        }
    }

    /**
     * The app's video folder on external storage (Movies/Dormero), where sent and recorded videos
     * are kept. Created if missing.
     */
    public static File createFinalSentPathDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Dormero");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * A new, time-stamped .mp4 path in dirPath. The file is not added to the media library (see
     * registerVideoCompleteStep).
     */
    public static String createFinalSentPathWOMediaLibrary(String dirPath) {
        String name = "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".mp4";
        return new File(dirPath, name).getAbsolutePath();
    }

    /**
     * Adds the video just recorded to the media library: the newest .mp4 of this size in the
     * app's video folder (createFinalSentPathDir). Nothing is added if there is none.
     */
    public static void registerVideo(Context context, long fileSize) {
        File newest = null;
        File[] files = createFinalSentPathDir().listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.getName().endsWith(".mp4") && f.length() == fileSize
                        && (newest == null || f.lastModified() > newest.lastModified())) {
                    newest = f;
                }
            }
        }
        if (newest == null) {
            Log.w(TAG, "No recorded video of " + fileSize + " bytes in " + createFinalSentPathDir());
            return;
        }
        registerVideoCompleteStep(context, newest.getAbsolutePath(), newest.length());
    }

    /**
     * Adds a video file to the media library, so the gallery shows it: the media scanner reads
     * the file and records it (apps may no longer give MediaStore a file path themselves).
     */
    public static void registerVideoCompleteStep(Context context, String absolutePath, long length) {
        MediaScannerConnection.scanFile(context, new String[]{absolutePath}, new String[]{"video/mp4"}, null);
    }

    /**
     * File path of a picked media item (a content:// URI of the media library, or a file:// URI).
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Unique S3 key part for a live stream of this user.
     */
    public static String getKeyForFile(String userObjectId) {
        return userObjectId + "_" + System.currentTimeMillis();
    }

    /**
     * Unique S3 key part for a recorded file (base name without extension) this user streams.
     */
    public static String getKeyForRecordedFile(String userObjectId, String baseName) {
        return userObjectId + "_" + baseName + "_" + System.currentTimeMillis();
    }

    /**
     * Puts the device's last known location on the stream ("location"), and its "city" and
     * "country" once the geocoder has them; the keys Stream's getters read.
     */
    public static void addLocationToStream(Context context, Stream stream) {
        addLocation(context, stream);
    }

    /**
     * Same as addLocationToStream, for a Talky video message.
     */
    public static void addLocationToVideoMessage(Context context, TalkyVideoMessage message) {
        addLocation(context, message);
    }

    private static void addLocation(Context context, final ParseObject object) {
        Location location = getLastKnownLocation(context);
        if (location == null) {
            return;
        }
        object.put("location", new ParseGeoPoint(location.getLatitude(), location.getLongitude()));
        lookUpAddress(context, location, new AddressListener() {
            @Override
            public void onAddress(Address address) {
                if (address.getLocality() != null) {
                    object.put("city", address.getLocality());
                }
                if (address.getCountryName() != null) {
                    object.put("country", address.getCountryName());
                }
            }
        });
    }

    private interface AddressListener {
        void onAddress(Address address);
    }

    /**
     * The most recent last known location over the enabled providers; null without one or
     * without the location permission.
     */
    private static Location getLastKnownLocation(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException se) {
            Log.w(TAG, "No location permission", se);
            return null;
        }
        return best;
    }

    /**
     * Geocodes on a background thread, since the geocoder may go to the network.
     */
    private static void lookUpAddress(Context context, final Location location, final AddressListener listener) {
        if (!Geocoder.isPresent()) {
            return;
        }
        final Geocoder geocoder = new Geocoder(context.getApplicationContext(), Locale.getDefault());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        listener.onAddress(addresses.get(0));
                    }
                } catch (IOException ioex) {
                    Log.w(TAG, "Geocoding failed", ioex);
                }
            }
        }).start();
    }

    public static boolean isAPI17() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean isAPI18() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Lower-case hex SHA-256 of the UTF-8 bytes of s.
     */
    public static String makeSHA256Hash(String s) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] digest = md.digest(s.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * The camera size closest in height to the screen among those of the screen's aspect ratio
     * (within 0.1), or closest in height overall if none has it. Camera sizes are landscape, so a
     * portrait screen (isLandscape false) is turned before comparing.
     */
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h, boolean isLandscape) {
        final double ASPECT_TOLERANCE = 0.1;
        if (sizes == null) {
            return null;
        }
        int targetWidth = isLandscape ? w : h;
        int targetHeight = isLandscape ? h : w;
        double targetRatio = (double) targetWidth / targetHeight;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * Saves the picture as PNG under fileName in the Publisher's working folder and returns its
     * path; null if there is no picture or it cannot be written.
     */
    public static String savePicture(Bitmap picture, String fileName) {
        if (picture == null) {
            return null;
        }
        File file = new File(getCacheFoldersPath(DormeroApplication.getInstance()), fileName);
        try {
            writePng(picture, file);
        } catch (IOException ioex) {
            Crashlytics.logException(ioex);
            return null;
        }
        return file.getAbsolutePath();
    }

    private static void writePng(Bitmap bitmap, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    /**
     * Preview picture of a video, as the stream will look: a frame scaled by scale ("w:h", -1 or
     * -2 keeping the aspect ratio), turned by transpose ("1" a quarter turn clockwise, "2"
     * counter-clockwise, as ffmpeg's transpose) and blurred if asked. Saved as imageName in the
     * working folder; null if no frame can be read.
     */
    public static File generateVideoPreview(Activity activity, String videoPath, String imageName, boolean blur,
                                            String transpose, String scale) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame;
        try {
            retriever.setDataSource(videoPath);
            frame = retriever.getFrameAtTime();
        } finally {
            retriever.release();
        }
        if (frame == null) {
            return null;
        }

        String[] wh = scale.split(":");
        int width = Integer.parseInt(wh[0]);
        int height = Integer.parseInt(wh[1]);
        if (width < 0) {
            width = evenRound((double) height * frame.getWidth() / frame.getHeight());
        } else if (height < 0) {
            height = evenRound((double) width * frame.getHeight() / frame.getWidth());
        }
        frame = Bitmap.createScaledBitmap(frame, width, height, true);

        if ("1".equals(transpose) || "2".equals(transpose)) {
            Matrix matrix = new Matrix();
            matrix.postRotate("1".equals(transpose) ? 90 : -90);
            frame = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
        }
        if (blur) {
            frame = FastBlurUtil.doBlur(frame, 10, true);
        }

        File file = new File(getCacheFoldersPath(activity), imageName);
        writePng(frame, file);
        return file;
    }

    private static int evenRound(double value) {
        return Math.max(2, 2 * (int) Math.round(value / 2));
    }

    /**
     * Connects the SignalR hub (HubConnectionFactory) for the current user unless a connection
     * exists. A failed connection is dropped, so the next check connects again.
     */
    public static void CheckSignalRConnection() {
        HubConnectionFactory factory = HubConnectionFactory.getInstance();
        if (factory.getHubConnection() != null) {
            return;
        }
        Context context = DormeroApplication.getInstance();
        // "Automatic" is no named transport, so the factory uses its AutomaticTransport.
        factory.connect(context.getString(R.string.signalr_server_url), true,
                ParseUser.getCurrentUser().getSessionToken(), "Automatic")
                .onError(new ErrorCallback() {
                    @Override
                    public void onError(Throwable throwable) {
                        Crashlytics.logException(throwable);
                        HubConnectionFactory.getInstance().stop();
                    }
                });
    }

    /**
     * Opens the broadcast screen in "live" or "record" mode, with the user's recording limit,
     * retries allowed and no auto-submit.
     */
    public static void startBroadcastActivity(Activity activity, String type) {
        ParseUser user = ParseUser.getCurrentUser();
        Intent intent = new Intent(activity, BroadcastActivity.class);
        intent.putExtra("fragment_name", type);
        intent.putExtra("length_limit", user != null && user.getBoolean("allow5m") ? LENGTH_LIMIT_5M : LENGTH_LIMIT);
        intent.putExtra("allow_retry", true);
        intent.putExtra("auto_submit", false);
        activity.startActivity(intent);
    }

    /**
     * Opens the Talky screen, bringing an open one to the front instead of stacking another.
     */
    public static void startTalkyActivity(Activity activity) {
        Intent intent = new Intent(activity, TalkyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * Opens the single post screen on a stream, loading it by id, with its comments opened if
     * asked.
     */
    public static void startSinglePostActivity(Activity activity, String streamId, boolean openComments) {
        Intent intent = new Intent(activity, SinglePostActivity.class);
        intent.putExtra("ObjectId", streamId);
        intent.putExtra("FullModel", false);
        intent.putExtra("OpenComments", openComments);
        activity.startActivity(intent);
    }

    /**
     * Opens the player with the extras of a notification or link ("streamId", optional
     * "startTime"). clearTop closes the screens above an open player first.
     */
    public static void startMediaPlayerActivity(Activity activity, Bundle extras, boolean clearTop) {
        Intent intent = new Intent(activity, MediaPlayerActivity.class);
        intent.putExtras(extras);
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        activity.startActivity(intent);
    }

    /**
     * Opens the player on a stream from its start.
     */
    public static void startMediaPlayerActivity(Activity activity, String streamId, boolean clearTop) {
        Bundle extras = new Bundle();
        extras.putString("streamId", streamId);
        startMediaPlayerActivity(activity, extras, clearTop);
    }
}
