/*
 * Switches the streaming camera between front and back on the UI thread, for the fragment reached
 * through the owning FlipperClickListener. Whatever happens, flipbutton and flipper2 are enabled
 * again 2500 ms later: after a switch, after a switch that throws (with an "Initializing" toast),
 * when no streaming manager exists yet, or when posting to the UI thread itself throws.
 */
package in.dormero.android.fragments;

import android.os.Handler;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

class CameraSwitchTask implements Runnable {
    /**
     * The listener whose fragment holds the streaming manager and both flip buttons.
     */
    final FlipperClickListener owner;

    CameraSwitchTask(FlipperClickListener listener) {
        this.owner = listener;
    }

    @Override
    public void run() {
        try {
            //for synchronised switch
            synchronized (this) {
                // The switch and the Handlers are created inside runOnUiThread, so each new
                // Handler() binds to the main looper and its delayed re-enable runs on the thread
                // that owns the buttons.
                broadcastFragment.context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null manager means streaming is not set up yet, so no switch is tried,
                        // but the buttons are still re-enabled.
                        if (owner.fragment.mCameraStreamingManager != null)
                            try {
                                owner.fragment.mCameraStreamingManager.switchCamera();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        owner.fragment.flipbutton.setEnabled(true);
                                        owner.fragment.flipper2.setEnabled(true);
                                    }
                                }, 2500);
                            } catch (Exception e) {
                                // When switchCamera throws, the user is told it is still
                                // initializing, and the buttons come back on after the same delay.
                                Toast.makeText(broadcastFragment.context, "Initializing, try again!", Toast.LENGTH_SHORT).show();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        owner.fragment.flipbutton.setEnabled(true);
                                        owner.fragment.flipper2.setEnabled(true);
                                    }
                                }, 2500);
                            }
                        else
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    owner.fragment.flipbutton.setEnabled(true);
                                    owner.fragment.flipper2.setEnabled(true);
                                }
                            }, 2500);

                    }
                });
            }

        } catch (Exception e) {
            // Only failures in scheduling onto the UI thread reach here, because the inner
            // runnable runs later. The error goes to Crashlytics and the same toast and re-enable
            // are posted.
            Crashlytics.logException(e);
            broadcastFragment.context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(broadcastFragment.context, "Initializing, try again!", Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            owner.fragment.flipbutton.setEnabled(true);
                            owner.fragment.flipper2.setEnabled(true);
                        }
                    }, 2500);
                }
            });
        }
    }
}
