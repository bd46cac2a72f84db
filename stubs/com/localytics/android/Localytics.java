// Stand-in for Localytics (com.localytics.android, not served here): writes each event, screen, profile
// attribute change, customer field and push registration it gets to android.util.Log under the tag
// "Localytics". It stores and uploads nothing.
package com.localytics.android;

import android.util.Log;

import java.util.Map;

/**
 * Analytics calls, as the app makes them (all static).
 */
public final class Localytics {

    private static final String TAG = "Localytics";

    /** Where a profile attribute lives. */
    public enum ProfileScope {
        APPLICATION
    }

    private Localytics() {
    }

    public static void tagEvent(String event) {
        Log.i(TAG, "tagEvent " + event);
    }

    public static void tagEvent(String event, Map<String, String> attributes) {
        Log.i(TAG, "tagEvent " + event + " " + attributes);
    }

    public static void tagScreen(String screen) {
        Log.i(TAG, "tagScreen " + screen);
    }

    public static void incrementProfileAttribute(String attribute, long value, ProfileScope scope) {
        Log.i(TAG, "incrementProfileAttribute " + attribute + " +" + value + " " + scope);
    }

    public static void decrementProfileAttribute(String attribute, long value, ProfileScope scope) {
        Log.i(TAG, "decrementProfileAttribute " + attribute + " -" + value + " " + scope);
    }

    public static void setCustomerId(String customerId) {
        Log.i(TAG, "setCustomerId " + customerId);
    }

    public static void setCustomerEmail(String email) {
        Log.i(TAG, "setCustomerEmail " + email);
    }

    public static void setCustomerFullName(String fullName) {
        Log.i(TAG, "setCustomerFullName " + fullName);
    }

    public static void registerPush(String senderId) {
        Log.i(TAG, "registerPush " + senderId);
    }
}
