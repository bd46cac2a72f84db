package in.dormero.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout as tall as the space it is given minus its width: what remains of a portrait area
 * once a square of the full width is taken off (e.g. 1080 x 1920 leaves 1080 x 840). Placed at the
 * bottom of a screen it holds the overlays below the square part of the video.
 */
public class DesquaredFrameLayout extends FrameLayout {

    public DesquaredFrameLayout(Context context) {
        super(context);
    }

    public DesquaredFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || width == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(Math.max(0, height - width), MeasureSpec.EXACTLY));
    }
}
