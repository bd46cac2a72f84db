// Stand-in for ExoPlayer r1's TxxxMetadata (not served here): an ID3 user text frame, keyed by TYPE in
// the metadata map. Nothing here reads ID3 tags.
package com.google.android.exoplayer.metadata;

/**
 * ID3 TXXX frame: description and value.
 */
public final class TxxxMetadata {

    public static final String TYPE = "TXXX";

    public final String description;
    public final String value;

    public TxxxMetadata(String description, String value) {
        this.description = description;
        this.value = value;
    }
}
