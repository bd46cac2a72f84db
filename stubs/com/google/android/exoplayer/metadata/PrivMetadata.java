// Stand-in for ExoPlayer r1's PrivMetadata (not served here): an ID3 private frame, keyed by TYPE in the
// metadata map; only its owner is kept. Nothing here reads ID3 tags.
package com.google.android.exoplayer.metadata;

/**
 * ID3 PRIV frame.
 */
public final class PrivMetadata {

    public static final String TYPE = "PRIV";

    public final String owner;

    public PrivMetadata(String owner) {
        this.owner = owner;
    }
}
