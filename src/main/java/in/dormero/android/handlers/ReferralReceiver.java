/*
 * Passes each broadcast it receives to two SDK receivers in turn, first Branch's InstallListener
 * and then the Localytics ReferralReceiver, creating a fresh instance of each for every broadcast.
 */
package in.dormero.android.handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.branch.referral.InstallListener;

public class ReferralReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        InstallListener receiver1 = new InstallListener();
        receiver1.onReceive(context, intent);
        com.localytics.android.ReferralReceiver receiver2 = new com.localytics.android.ReferralReceiver();
        receiver2.onReceive(context, intent);
    }
}
