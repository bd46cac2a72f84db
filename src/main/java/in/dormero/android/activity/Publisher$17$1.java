/*
 * Runs once the stream has been fetched after a comment is posted. It hands the stream's public
 * information to Publisher$17$1$1, which bumps the comment counter. It may also push a
 * notification to the caster's installations, whose outcome Publisher$17$1$2 handles. The push
 * goes out only when the current user is not the caster of mStream and isStreamingOver is set. A
 * fetch error skips both steps without any report.
 */
package in.dormero.android.activity;

import com.crashlytics.android.Crashlytics;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import in.dormero.android.models.Stream;

import org.json.JSONException;
import org.json.JSONObject;

class Publisher$17$1 implements GetCallback<Stream> {
    final Publisher$17 this$1;

    Publisher$17$1(Publisher$17 outer) {
        this.this$1 = outer;
    }

    public void done(Stream stream, ParseException e) {
       if(e == null) {
            // fetchIfNeededInBackground loads the linked object only when its data is not already
            // present; the counter update then happens in the nested callback.
            ParseObject publicInfo = stream.getParseObject("streamPublicInformation");
            publicInfo.fetchIfNeededInBackground(new Publisher$17$1$1(this));
            if(!ParseUser.getCurrentUser().getObjectId().equals(this.this$1.this$0.mStream.getCaster().getObjectId()) && this.this$1.this$0.isStreamingOver) {
                try {
                    ParseQuery<ParseInstallation> pushQuery = ParseInstallation.getQuery();
                    pushQuery.whereEqualTo("user", stream.getCaster());
                    ParsePush push = new ParsePush();
                    push.setQuery(pushQuery);
                    // A push that is not delivered expires after 86400 seconds, one day.
                    push.setExpirationTimeInterval(86400L);
                    JSONObject data = new JSONObject();
                    data.put("sendername", ParseUser.getCurrentUser().getString("name")+" commented");
                    // The comment text is wrapped in double quotes, so hi is sent as "hi".
                    data.put("content", "\"" + this.this$1.val$lcm.getComment() + "\"");
                    data.put("streamId", this.this$1.this$0.mStream.getObjectId());
                    data.put("notificationtype", "usercommented");
                    push.setData(data);
                    push.sendInBackground(new Publisher$17$1$2(this));
                }
                catch (JSONException jex) {
                    Crashlytics.logException(jex);
                }
                catch(Exception ex) {
                    Crashlytics.logException(ex);
                }
            }
        }
    }
}
