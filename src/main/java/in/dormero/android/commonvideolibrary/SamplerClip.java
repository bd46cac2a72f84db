package in.dormero.android.commonvideolibrary;

import android.net.Uri;

/**
 * A video file that a {@link VideoResampler} reads.
 */
public class SamplerClip {

    private final Uri uri;

    public SamplerClip(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
