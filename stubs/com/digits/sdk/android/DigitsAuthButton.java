// Stand-in for Digits's DigitsAuthButton (com.digits.sdk.android, not served here): a plain Button; a
// click does no phone verification and reports failure to the callback ("not available").
package com.digits.sdk.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * The button that starts phone sign-in.
 */
public class DigitsAuthButton extends Button {

    private AuthCallback callback;

    public DigitsAuthButton(Context context) {
        this(context, null);
    }

    public DigitsAuthButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.failure(new DigitsException("Digits phone sign-in is not available"));
                }
            }
        });
    }

    public void setCallback(AuthCallback callback) {
        this.callback = callback;
    }

    /** The theme of the (absent) verification screens; kept, not used. */
    public void setAuthTheme(int themeResId) {
    }
}
