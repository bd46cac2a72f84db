/*
 * When the stream's public information has been fetched without error, its comment count is
 * incremented and saved in the background. On a fetch error nothing happens, so the count stays as
 * it was.
 */
package in.dormero.android.activity;

import com.parse.GetCallback;
import com.parse.ParseException;

import in.dormero.android.models.StreamPublicInformation;

class Publisher$17$1$1 implements GetCallback<StreamPublicInformation> {
    final Publisher$17$1 this$2;

    Publisher$17$1$1(Publisher$17$1 outer) {
        this.this$2 = outer;
    }

    public void done(StreamPublicInformation streamPublicInfo, ParseException e) {
        if(e == null) {
            streamPublicInfo.incrementCommentCount();
            streamPublicInfo.saveInBackground();
        }

    }
}
