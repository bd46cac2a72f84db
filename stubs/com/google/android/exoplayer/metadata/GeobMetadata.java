// Stand-in for ExoPlayer r1's GeobMetadata (not served here): an ID3 encapsulated object frame, keyed by
// TYPE in the metadata map; its data bytes are not kept. Nothing here reads ID3 tags.
package com.google.android.exoplayer.metadata;

/**
 * ID3 GEOB frame: MIME type, file name and description.
 */
public final class GeobMetadata {

    public static final String TYPE = "GEOB";

    public final String mimeType;
    public final String filename;
    public final String description;

    public GeobMetadata(String mimeType, String filename, String description) {
        this.mimeType = mimeType;
        this.filename = filename;
        this.description = description;
    }
}
