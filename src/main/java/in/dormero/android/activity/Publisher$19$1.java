/*
 * Runs on the UI thread after a broadcast fails with a ParseException and moves the screen into
 * the ERROR state. The spinner is hidden only if fileConverted is set. A long toast reports the
 * error. Stopping is disabled, deleting the stream is offered, and the start button is dimmed to
 * half opacity and disabled.
 */
package in.dormero.android.activity;

import android.view.View;
import android.widget.Toast;

import com.parse.ParseException;

class Publisher$19$1 implements Runnable {
    final Publisher$19 this$1;
    final ParseException val$e;

    Publisher$19$1(Publisher$19 outer, ParseException e) {
        this.this$1 = outer;
        this.val$e = e;
    }

    public void run() {
        if(this.this$1.this$0.fileConverted) {
            this.this$1.this$0.progresscontentripple.setVisibility(View.GONE);
        }

        // Codes 142 and 141 show the server's own message; any other code gets the generic text.
        if(this.val$e.getCode() == 142 || this.val$e.getCode() == 141) {
            Toast.makeText(this.this$1.this$0, this.val$e.getMessage(), 1).show();
        } else {
            Toast.makeText(this.this$1.this$0, "Error in broadcast. Ending now!!", 1).show();
        }

        this.this$1.this$0.stopButton.setEnabled(false);
        this.this$1.this$0.deleteStream.setEnabled(true);
        this.this$1.this$0.deleteStream.setVisibility(View.VISIBLE);
        this.this$1.this$0.mLiveBanner.setText("ERROR");
        this.this$1.this$0.lastStatus = "ERROR";
        this.this$1.this$0.btnstartstreaming.setAlpha(0.5F);
        this.this$1.this$0.btnstartstreaming.setEnabled(false);
    }
}
