// Stand-in for ExoPlayer r1's text.Cue (not served here): one subtitle cue, its text only. The app's
// DemoPlayer makes one from each timed text of the media.
package com.google.android.exoplayer.text;

/**
 * A subtitle cue.
 */
public class Cue {

    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
