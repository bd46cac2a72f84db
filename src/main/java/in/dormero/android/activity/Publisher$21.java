package in.dormero.android.activity;

import com.localytics.android.Localytics;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import in.dormero.android.models.DataResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Records end-of-stream analytics from the stream's counters, using fresh values from the fetch
 * when they are available.
 */
class Publisher$21 implements GetCallback<ParseObject> {
    final Publisher this$0;

    Publisher$21(Publisher publisher) {
        this.this$0 = publisher;
    }

    public void done(ParseObject thisstream, ParseException e) {
        Map<String, String> streamdetails = new HashMap<>();
        // If the fetch failed or returned nothing, the counts come from the
        // streamPublicInformation already attached to mStream, which may be older.
        if(e != null || thisstream == null) {
            streamdetails.put("analytics_event_attributes_stream_viewers", String.valueOf(this.this$0.mStream.getParseObject("streamPublicInformation").getInt("viewCount")));
            streamdetails.put("analytics_event_attributes_stream_chats", String.valueOf(this.this$0.mStream.getParseObject("streamPublicInformation").getInt("commentCount")));
            streamdetails.put("analytics_event_attributes_stream_likes", String.valueOf(this.this$0.mStream.getParseObject("streamPublicInformation").getInt("likeCount")));
            // Duration is the activity's timeInMilliseconds, not a server value.
            streamdetails.put("analytics_event_attributes_stream_duration", String.valueOf(this.this$0.timeInMilliseconds));
            streamdetails.put("analytics_event_attributes_stream_id", this.this$0.mStream.getObjectId());
            streamdetails.put("analytics_event_attributes_stream_isblurred", String.valueOf(this.this$0.mStream.getIsBlurred()));
            // The stream counts as infinity only if the box is checked and the user is allowed it,
            // the same pairing used for blur.
            streamdetails.put("analytics_event_attributes_stream_isinfinity", String.valueOf(this.this$0.chkInfinityStreaming.isChecked() && this.this$0.allowedInfinityStreaming));
            streamdetails.put("analytics_event_attributes_stream_isprivate", String.valueOf(this.this$0.mStream.getIsPrivate()));
            // For a private stream, the count is the size of the shared DataResult list at this
            // moment. Public streams report 0.
            if(this.this$0.mStream.getIsPrivate()) {
                streamdetails.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
            } else {
                streamdetails.put("analytics_event_attributes_stream_private_count", "0");
            }
            streamdetails.put("analytics_event_attributes_stream_islive", "false");
            streamdetails.put("analytics_event_attributes_stream_error", "INVALID_STATE");
            Localytics.tagEvent("analytics_event_stream_error", streamdetails);
            // Each run adds one to the recorded count and adds the like count to likes received,
            // so running this twice counts both twice.
            Localytics.incrementProfileAttribute("analytics_profile_attributes_recordedstreamed", 1L, Localytics.ProfileScope.APPLICATION);
            Localytics.incrementProfileAttribute("analytics_profile_attributes_likes_received", this.this$0.mStream.getParseObject("streamPublicInformation").getInt("likeCount"), Localytics.ProfileScope.APPLICATION);
        } else {
            streamdetails.put("analytics_event_attributes_stream_viewers", String.valueOf(thisstream.getInt("viewCount")));
            streamdetails.put("analytics_event_attributes_stream_chats", String.valueOf(thisstream.getInt("commentCount")));
            streamdetails.put("analytics_event_attributes_stream_likes", String.valueOf(thisstream.getInt("likeCount")));
            streamdetails.put("analytics_event_attributes_stream_duration", String.valueOf(this.this$0.timeInMilliseconds));
            streamdetails.put("analytics_event_attributes_stream_id", this.this$0.mStream.getObjectId());
            streamdetails.put("analytics_event_attributes_stream_isblurred", String.valueOf(this.this$0.mStream.getIsBlurred()));
            streamdetails.put("analytics_event_attributes_stream_isinfinity", String.valueOf(this.this$0.chkInfinityStreaming.isChecked() && this.this$0.allowedInfinityStreaming));
            streamdetails.put("analytics_event_attributes_stream_isprivate", String.valueOf(this.this$0.mStream.getIsPrivate()));
            if(this.this$0.mStream.getIsPrivate()) {
                streamdetails.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
            } else {
                streamdetails.put("analytics_event_attributes_stream_private_count", "0");
            }
            streamdetails.put("analytics_event_attributes_stream_islive", "false");
            streamdetails.put("analytics_event_attributes_stream_error", "INVALID_STATE");
            Localytics.tagEvent("analytics_event_stream_error", streamdetails);
            Localytics.incrementProfileAttribute("analytics_profile_attributes_recordedstreamed", 1L, Localytics.ProfileScope.APPLICATION);
            Localytics.incrementProfileAttribute("analytics_profile_attributes_likes_received", thisstream.getInt("likeCount"), Localytics.ProfileScope.APPLICATION);
        }

    }
}
