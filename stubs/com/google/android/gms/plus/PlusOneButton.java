// Stand-in for Google Play services' PlusOneButton (com.google.android.gms.plus, not served here): an
// empty FrameLayout that keeps the URL and request code given to initialize; the Google+ service is not
// rebuilt, so it shows no count and a +1 does nothing. (The committed R of this package stays in
// src/main/java.)
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The Google +1 button.
 */
public class PlusOneButton extends FrameLayout {

    private String url;
    private int activityRequestCode;

    public PlusOneButton(Context context) {
        super(context);
    }

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the URL to +1 and the request code of the (absent) +1 screen. */
    public void initialize(String url, int activityRequestCode) {
        this.url = url;
        this.activityRequestCode = activityRequestCode;
    }
}
