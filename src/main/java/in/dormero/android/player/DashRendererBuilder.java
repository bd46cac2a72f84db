package in.dormero.android.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.drm.MediaDrmCallback;

import java.util.UUID;

/**
 * Plays a DASH stream from its manifest URL, Widevine-protected content with keys from the
 * callback.
 */
public class DashRendererBuilder extends MediaPlayerRendererBuilder {

    /** The Widevine DRM scheme. */
    static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    public DashRendererBuilder(Context context, String userAgent, String url, MediaDrmCallback drmCallback) {
        super(context, userAgent, Uri.parse(url), WIDEVINE_UUID, drmCallback);
    }
}
