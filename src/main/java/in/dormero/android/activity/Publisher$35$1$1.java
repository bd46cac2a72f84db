/*
 * Reports the result of saving the stream after a delete request through the Snackbar it was
 * given, shown briefly in both cases because -1 is Snackbar.LENGTH_SHORT. On success the delete
 * button is hidden and disabled, so the stream cannot be deleted twice. On failure the button is
 * left as it was, so the user can try again.
 */
package in.dormero.android.activity;

import android.support.design.widget.Snackbar;
import android.view.View;

import com.parse.ParseException;
import com.parse.SaveCallback;

class Publisher$35$1$1 implements SaveCallback {
    final Publisher$35$1 this$2;
    final Snackbar val$deletesb;

    Publisher$35$1$1(Publisher$35$1 outer, Snackbar deletesb) {
        this.this$2 = outer;
        this.val$deletesb = deletesb;
    }

    public void done(ParseException e) {
        if(e == null) {
            this.val$deletesb.setText("Stream was deleted");
            this.val$deletesb.setDuration(-1);
            this.val$deletesb.show();
            this.this$2.this$1.this$0.deleteStream.setVisibility(View.GONE);
            this.this$2.this$1.this$0.deleteStream.setEnabled(false);
        } else {
            this.val$deletesb.setText("Stream could not be deleted. Please try later.");
            this.val$deletesb.setDuration(-1);
            this.val$deletesb.show();
        }

    }
}
