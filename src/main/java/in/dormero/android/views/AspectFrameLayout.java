package in.dormero.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import in.dormero.android.R;

/**
 * A FrameLayout that keeps a width:height ratio (attribute frameAspectRatio, square by default). It
 * takes the largest size of that ratio that fits the space it is given.
 */
public class AspectFrameLayout extends FrameLayout {

    private double aspectRatio = 1.0;

    public AspectFrameLayout(Context context) {
        super(context);
    }

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectFrameLayout);
        aspectRatio = a.getFloat(R.styleable.AspectFrameLayout_frameAspectRatio, 1f);
        a.recycle();
    }

    /**
     * Sets the ratio width / height, e.g. 9 / 16.0 for a portrait video.
     */
    public void setAspectRatio(double aspectRatio) {
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    protected double getAspectRatio() {
        return aspectRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (aspectRatio <= 0 || width == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if (height == 0 || (double) width / height < aspectRatio) {
            height = (int) Math.round(width / aspectRatio);
        } else {
            width = (int) Math.round(height * aspectRatio);
        }
        measureExactly(width, height);
    }

    /**
     * Measures this layout and its children at exactly width x height.
     */
    protected void measureExactly(int width, int height) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
