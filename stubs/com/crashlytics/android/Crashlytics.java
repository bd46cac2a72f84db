// Stand-in for Crashlytics (com.crashlytics.android, not served here): writes what the app logs and the
// exceptions it reports to android.util.Log under the tag "Crashlytics". It sends nothing anywhere and
// catches no crashes.
package com.crashlytics.android;

import android.util.Log;

/**
 * Crash and log reporting, as the app calls it: static log/logException and getInstance().core.
 */
public final class Crashlytics {

    private static final String TAG = "Crashlytics";
    private static final Crashlytics INSTANCE = new Crashlytics();

    /** The core kit: custom logs and the user identifier. */
    public final CrashlyticsCore core = new CrashlyticsCore();

    private Crashlytics() {
    }

    public static Crashlytics getInstance() {
        return INSTANCE;
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(int priority, String tag, String msg) {
        INSTANCE.core.log(priority, tag, msg);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "logException", throwable);
    }

    /** The part of the core kit the app uses. */
    public static final class CrashlyticsCore {

        private CrashlyticsCore() {
        }

        public void log(int priority, String tag, String msg) {
            Log.println(priority, TAG, tag + ": " + msg);
        }

        public void setUserIdentifier(String identifier) {
            Log.d(TAG, "setUserIdentifier " + identifier);
        }
    }
}
