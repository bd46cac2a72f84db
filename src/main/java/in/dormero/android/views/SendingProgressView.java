/*
 * Draws a round-capped arc whose sweep is the clamped progress share of 360 degrees, starting from
 * the top. setCurrentProgress stores the value and calls invalidate, so onDraw repaints with it.
 */
package in.dormero.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import in.dormero.android.R;

/**
 * A ring that fills clockwise from the top with the progress (0 to 100) of a post being sent.
 */
public class SendingProgressView extends View {

    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private int currentProgress = 0;

    public SendingProgressView(Context context) {
        super(context);
        init();
    }

    public SendingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(getResources().getColor(R.color.sending_progress));
        progressPaint.setStrokeWidth(getResources().getDimension(R.dimen.sending_progress_stroke));
    }

    /**
     * Sets the progress, 0 to 100, and redraws the ring.
     */
    public void setCurrentProgress(int progress) {
        // Values outside 0..100 are clamped: 150 draws a full ring and -5 an empty one.
        currentProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke width keeps the whole stroke inside the view's bounds.
        float inset = progressPaint.getStrokeWidth() / 2;
        ringBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // -90 degrees is the top. Progress 25 gives 360 * 25 / 100f = 90 degrees, ending at the
        // right side.
        canvas.drawArc(ringBounds, -90, 360 * currentProgress / 100f, false, progressPaint);
    }
}
