package in.dormero.android.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A FrameLayout that takes the full width it is given and a height of width / aspect ratio, e.g.
 * the screen's own ratio makes it exactly screen-sized even where the parent is shorter.
 */
public class AspectFrameLayoutFixedWidth extends AspectFrameLayout {

    public AspectFrameLayoutFixedWidth(Context context) {
        super(context);
    }

    public AspectFrameLayoutFixedWidth(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (getAspectRatio() <= 0 || width == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int height = (int) Math.round(width / getAspectRatio());
        measureExactly(width, height);
    }
}
