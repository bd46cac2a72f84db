// Stand-in for Localytics's ReferralReceiver (com.localytics.android, not served here): logs the install
// referrer of the broadcast it gets with android.util.Log. It stores and uploads nothing.
package com.localytics.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the install referrer broadcast.
 */
public class ReferralReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Localytics", "referrer " + (intent == null ? null : intent.getStringExtra("referrer")));
    }
}
