package in.dormero.android.player;

import android.content.Context;
import android.net.Uri;

/**
 * Plays a plain media file (MP4, WebM, MP3 ...) from a local path or a URL.
 */
public class ExtractorRendererBuilder extends MediaPlayerRendererBuilder {

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
        super(context, userAgent, uri, null, null);
    }
}
