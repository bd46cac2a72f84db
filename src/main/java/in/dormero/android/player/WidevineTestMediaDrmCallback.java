/*
 * Answers the DRM framework's two server requests over HTTP POST. executeKeyRequest sends the
 * license challenge to the server URL named in the request, adding the content id and provider as
 * query parameters, and executeProvisionRequest sends the signed provisioning data as a URL
 * parameter with an empty body. Both return the raw server response bytes, which the framework
 * then takes as its key or provisioning response.
 */
package in.dormero.android.player;

import android.media.MediaDrm;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer.drm.MediaDrmCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

/**
 * Gets Widevine keys for a content id and provider from the license server the content names,
 * and provisions the device at the URL the DRM framework gives.
 */
public class WidevineTestMediaDrmCallback implements MediaDrmCallback {

    /**
     * Either may be null or empty; an empty value is simply left off the license URL.
     */
    private final String contentId;
    private final String provider;

    public WidevineTestMediaDrmCallback(String contentId, String provider) {
        this.contentId = contentId;
        this.provider = provider;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) throws IOException {
        // The provisioning data goes in the query string as UTF-8 text, and an empty body is
        // posted.
        String url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData(), "UTF-8");
        return executePost(url, new byte[0], Collections.<String, String>emptyMap());
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws IOException {
        // Without a default URL there is no server to ask, so the key request fails with an
        // IOException.
        if (TextUtils.isEmpty(request.getDefaultUrl())) {
            throw new IOException("The content names no license server");
        }
        Uri.Builder url = Uri.parse(request.getDefaultUrl()).buildUpon();
        if (!TextUtils.isEmpty(contentId)) {
            url.appendQueryParameter("video_id", contentId);
        }
        if (!TextUtils.isEmpty(provider)) {
            url.appendQueryParameter("provider", provider);
        }
        // The license challenge is sent as the raw request body.
        return executePost(url.build().toString(), request.getData(),
                Collections.singletonMap("Content-Type", "application/octet-stream"));
    }

    /**
     * POSTs data to url with the given request headers and returns the response body.
     */
    public static byte[] executePost(String url, byte[] data, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            // Output is enabled only when there is a body; a null data sends a POST with no body.
            connection.setDoOutput(data != null);
            connection.setDoInput(true);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // The body is written and its stream closed before the response is read.
            if (data != null) {
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            }
            // For an HTTP error status, getInputStream throws an IOException, which is passed on
            // to the caller.
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream response = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                // Reads 4096-byte chunks until read returns -1 at the end of the stream, so a
                // response of any length is collected whole.
                while ((read = in.read(buffer)) != -1) {
                    response.write(buffer, 0, read);
                }
                return response.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            // The connection is disconnected even when writing or reading throws.
            connection.disconnect();
        }
    }
}
