/*
 * Send callback for the comment push: a failure is logged to Crashlytics at priority 3 under
 * Publisher.TAG and also recorded as an exception, while success does nothing.
 */
package in.dormero.android.activity;

import com.crashlytics.android.Crashlytics;
import com.parse.ParseException;
import com.parse.SendCallback;

class Publisher$17$1$2 implements SendCallback {
    final Publisher$17$1 this$2;

    Publisher$17$1$2(Publisher$17$1 outer) {
        this.this$2 = outer;
    }

    public void done(ParseException e) {
        if(e != null) {
            Crashlytics.getInstance().core.log(3, Publisher.TAG, e.getMessage());
            Crashlytics.logException(e);
        }
    }
}
