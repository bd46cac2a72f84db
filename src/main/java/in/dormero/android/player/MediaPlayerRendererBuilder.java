package in.dormero.android.player;

import android.content.Context;
import android.media.MediaDrm;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer.drm.MediaDrmCallback;

import java.io.IOException;
import java.util.Collections;
import java.util.UUID;

/**
 * Common part of the renderer builders: sets the media's URI as the MediaPlayer's data source,
 * sending the user agent with network requests, and, for protected media, opens the DRM session
 * of the given scheme and gets its keys through the {@link MediaDrmCallback}.
 */
abstract class MediaPlayerRendererBuilder implements DemoPlayer.RendererBuilder {
    private static final String TAG = "RendererBuilder";

    private final Context context;
    private final String userAgent;
    private final Uri uri;
    private final UUID drmScheme;
    private final MediaDrmCallback drmCallback;

    MediaPlayerRendererBuilder(Context context, String userAgent, Uri uri, UUID drmScheme,
                               MediaDrmCallback drmCallback) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
        this.drmScheme = drmScheme;
        this.drmCallback = drmCallback;
    }

    @Override
    public void buildRenderers(MediaPlayer mediaPlayer) throws IOException {
        if (drmCallback != null) {
            mediaPlayer.setOnDrmInfoListener(new MediaPlayer.OnDrmInfoListener() {
                @Override
                public void onDrmInfo(MediaPlayer mp, MediaPlayer.DrmInfo drmInfo) {
                    openDrmSession(mp);
                }
            });
        }
        mediaPlayer.setDataSource(context, uri, Collections.singletonMap("User-Agent", userAgent));
    }

    private void openDrmSession(MediaPlayer mediaPlayer) {
        try {
            mediaPlayer.prepareDrm(drmScheme);
            MediaDrm.KeyRequest request = mediaPlayer.getKeyRequest(null, null, null,
                    MediaDrm.KEY_TYPE_STREAMING, null);
            mediaPlayer.provideKeyResponse(null, drmCallback.executeKeyRequest(drmScheme, request));
        } catch (Exception e) {
            // The player then fails on the protected tracks and reports that error.
            Log.e(TAG, "DRM session failed", e);
        }
    }
}
