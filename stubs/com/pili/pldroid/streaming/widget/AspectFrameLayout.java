// Stand-in for Pili streaming 1.x's AspectFrameLayout (com.pili.pldroid.streaming.widget, not served
// here): the FrameLayout that holds the camera preview. It keeps the show mode; in FULL mode, the only
// one the app uses, it lays out like a plain FrameLayout.
package com.pili.pldroid.streaming.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holder of the camera preview.
 */
public class AspectFrameLayout extends FrameLayout {

    /** How the preview fills the holder. */
    public enum SHOW_MODE {
        FULL
    }

    private SHOW_MODE showMode = SHOW_MODE.FULL;

    public AspectFrameLayout(Context context) {
        super(context);
    }

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowMode(SHOW_MODE showMode) {
        this.showMode = showMode;
    }
}
