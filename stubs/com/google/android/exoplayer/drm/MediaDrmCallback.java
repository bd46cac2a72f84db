// Stand-in for ExoPlayer r1's MediaDrmCallback (not served here): the interface the app's DRM test
// callbacks implement. The stand-in player never calls it (it plays no protected content).
package com.google.android.exoplayer.drm;

import android.media.MediaDrm;

import java.util.UUID;

/**
 * Runs DRM provisioning and key requests against a license server.
 */
public interface MediaDrmCallback {

    byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) throws Exception;

    byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws Exception;
}
