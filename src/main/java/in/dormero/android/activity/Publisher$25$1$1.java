/*
 * Runs on the UI thread after the save before start has failed. A long toast reports the error,
 * stopButton is disabled, deleteStream is enabled and shown, and the banner and lastStatus become
 * ERROR. Unlike Publisher$19$1, this leaves btnstartstreaming unchanged.
 */
package in.dormero.android.activity;

import android.view.View;
import android.widget.Toast;

class Publisher$25$1$1 implements Runnable {
    final Publisher$25$1 this$2;

    Publisher$25$1$1(Publisher$25$1 outer) {
        this.this$2 = outer;
    }

    public void run() {
        Toast.makeText(this.this$2.this$1.this$0, "Error in broadcast. Ending now", 1).show();
        this.this$2.this$1.this$0.stopButton.setEnabled(false);
        this.this$2.this$1.this$0.deleteStream.setEnabled(true);
        this.this$2.this$1.this$0.deleteStream.setVisibility(View.VISIBLE);
        this.this$2.this$1.this$0.mLiveBanner.setText("ERROR");
        this.this$2.this$1.this$0.lastStatus = "ERROR";
    }
}
