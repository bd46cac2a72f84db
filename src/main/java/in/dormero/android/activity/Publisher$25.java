/*
 * Click listener that opens VideoPreview for the recorded file, passing its absolute path as the
 * intent data. The blurred file is chosen only when chkBlur is checked and allowedBlur is true;
 * otherwise finalfile2 is used, and the choice is logged to Crashlytics. FLAG_ACTIVITY_CLEAR_TOP
 * reuses a VideoPreview already in the task by clearing the activities above it instead of
 * stacking another copy.
 */
package in.dormero.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.crashlytics.android.Crashlytics;

class Publisher$25 implements View.OnClickListener {
    final Publisher this$0;

    Publisher$25(Publisher publisher) {
        this.this$0 = publisher;
    }

    public void onClick(View v) {
        Intent in = new Intent(this.this$0, VideoPreview.class);
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if(this.this$0.chkBlur.isChecked() && this.this$0.allowedBlur) {
            Crashlytics.log("Publisher blurred, Path:" + this.this$0.finalblur.getAbsolutePath());
            in.setData(Uri.parse(this.this$0.finalblur.getAbsolutePath()));
        } else {
            Crashlytics.log("Publisher npt blurred, Path:" + this.this$0.finalfile2.getAbsolutePath());
            in.setData(Uri.parse(this.this$0.finalfile2.getAbsolutePath()));
        }

        this.this$0.startActivity(in);
    }
}
