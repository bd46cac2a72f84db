/*
 * Handles the result of saving the stream before a broadcast starts. On failure the stream is
 * flagged as over and ERROR, saved again in the background, and the UI is switched by
 * Publisher$25$1$1. On success users are notified first. Streaming then begins at once, or after
 * recorddelayinMS with a countdown driven by updateDelayTimerThread.
 */
package in.dormero.android.activity;

import android.os.SystemClock;

import com.crashlytics.android.Crashlytics;
import com.parse.ParseException;
import com.parse.SaveCallback;

class Publisher$25$1 implements SaveCallback {
    final Publisher$25 this$1;

    Publisher$25$1(Publisher$25 outer) {
        this.this$1 = outer;
    }

    public void done(ParseException e) {
        if(e != null) {
            Crashlytics.log(1, "StartStreaming", "Error: Ending broadcast " + this.this$1.this$0.mStream.getObjectId() + " now: " + (e != null && e.getMessage() != null?e.getMessage():""));
            this.this$1.this$0.isStreamingOver = true;
            this.this$1.this$0.mStream.setStreamState("ERROR");
            this.this$1.this$0.mStream.saveInBackground();
            this.this$1.this$0.runOnUiThread(new Publisher$25$1$1(this));
        } else {
            // The blur flag passed here is true only when blur is both checked and allowed, the
            // same test that picks the file to send.
            this.this$1.this$0.notifyUsers(this.this$1.this$0.recorddelayinMS, this.this$1.this$0.chkBlur.isChecked() && this.this$1.this$0.allowedBlur, false, false);
            if(this.this$1.this$0.recorddelayinMS > 0) {
                // delayStartTime is the uptime at which streaming will begin; for example, uptime
                // 10000 with a 3000 ms delay gives 13000.
                this.this$1.this$0.delayStartTime = SystemClock.uptimeMillis() + this.this$1.this$0.recorddelayinMS;
                this.this$1.this$0.delaycustomHandler.postDelayed(this.this$1.this$0.updateDelayTimerThread, 0L);
                this.this$1.this$0.delayStartHandler.postDelayed(new Publisher$25$1$2(this), this.this$1.this$0.recorddelayinMS);
            } else {
                // With no delay, any pending countdown or delayed start is cleared first, so an
                // earlier scheduled start cannot also call startStreaming.
                this.this$1.this$0.delaycustomHandler.removeCallbacksAndMessages(null);
                this.this$1.this$0.delayStartHandler.removeCallbacksAndMessages(null);
                this.this$1.this$0.startStreaming();
            }
        }

    }
}
