package in.dormero.android.player;

import android.content.Context;
import android.net.Uri;

/**
 * Plays an HLS stream from its playlist URL.
 */
public class HlsRendererBuilder extends MediaPlayerRendererBuilder {

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        super(context, userAgent, Uri.parse(url), null, null);
    }
}
