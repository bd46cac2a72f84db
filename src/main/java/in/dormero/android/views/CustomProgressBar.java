/*
 * Makes a ProgressBar that always spins without a fixed amount and is tinted in the app's progress
 * colour. Both constructors set it up the same way.
 */
package in.dormero.android.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import in.dormero.android.R;

/**
 * The app's loading spinner: an indeterminate ProgressBar in the app's progress colour.
 */
public class CustomProgressBar extends ProgressBar {

    public CustomProgressBar(Context context) {
        super(context);
        init();
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // In indeterminate mode any progress value is ignored, and the tint below colours only the
        // spinning drawable.
        setIndeterminate(true);
        setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.custom_progress_bar)));
    }
}
