/*
 * Makes an ImageView square: the superclass measures it, then the measured width is reused as the
 * height.
 */
package in.dormero.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView as tall as it is wide.
 */
public class SquaredImageView extends ImageView {

    public SquaredImageView(Context context) {
        super(context);
    }

    public SquaredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the width from super.onMeasure counts, and heightMeasureSpec is ignored, so a view
        // measured 300 px wide is set to 300 × 300.
        int size = getMeasuredWidth();
        setMeasuredDimension(size, size);
    }
}
