package in.dormero.android.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.drm.MediaDrmCallback;

import java.util.UUID;

/**
 * Plays a SmoothStreaming stream from its manifest URL, PlayReady-protected content with keys
 * from the callback.
 */
public class SmoothStreamingRendererBuilder extends MediaPlayerRendererBuilder {

    /** The PlayReady DRM scheme. */
    static final UUID PLAYREADY_UUID = new UUID(0x9A04F07998404286L, 0xAB92E65BE0885F95L);

    public SmoothStreamingRendererBuilder(Context context, String userAgent, String url,
                                          MediaDrmCallback drmCallback) {
        super(context, userAgent, Uri.parse(url), PLAYREADY_UUID, drmCallback);
    }
}
