/*
 * Handles the two kinds of DRM request, device provisioning and license keys, as HTTP POSTs sent
 * through WidevineTestMediaDrmCallback.executePost. A provision request sends an empty body, with
 * its data appended to the framework's URL as signedRequest. A key request sends its data to the
 * request's default URL with fixed SOAP headers.
 */
package in.dormero.android.event;

import android.media.MediaDrm;
import android.text.TextUtils;

import com.google.android.exoplayer.drm.MediaDrmCallback;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import in.dormero.android.player.WidevineTestMediaDrmCallback;

/**
 * Gets PlayReady keys for SmoothStreaming content from the license server named in its manifest
 * (a SOAP AcquireLicense call), and provisions the device at the URL the DRM framework gives.
 */
public class SmoothStreamingTestMediaDrmCallback implements MediaDrmCallback {

    /**
     * Headers for every key request, built once in the static block and shared by all instances.
     */
    private static final Map<String, String> KEY_REQUEST_PROPERTIES;

    static {
        KEY_REQUEST_PROPERTIES = new HashMap<>();
        KEY_REQUEST_PROPERTIES.put("Content-Type", "text/xml");
        KEY_REQUEST_PROPERTIES.put("SOAPAction",
                "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense");
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) throws IOException {
        // The provisioning data is decoded as UTF-8 text and added to the query string.
        String url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData(), "UTF-8");
        return WidevineTestMediaDrmCallback.executePost(url, new byte[0], Collections.<String, String>emptyMap());
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws IOException {
        // Rejects a null or empty license URL before any network call is made.
        if (TextUtils.isEmpty(request.getDefaultUrl())) {
            throw new IOException("The manifest names no license server");
        }
        return WidevineTestMediaDrmCallback.executePost(request.getDefaultUrl(), request.getData(),
                KEY_REQUEST_PROPERTIES);
    }
}
