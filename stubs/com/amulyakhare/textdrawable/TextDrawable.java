// Stand-in for TextDrawable (com.amulyakhare textdrawable, not served here): draws a short text,
// centred, on a round or round-cornered rectangle of one colour.
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A drawable with a text on a filled shape. Built with {@code TextDrawable.builder()}, optionally
 * configured between beginConfig() and endConfig() (text colour, white by default), then
 * buildRound(text, colour) or buildRoundRect(text, colour, cornerRadiusPx). The text size is half
 * the shape's shorter side.
 */
public class TextDrawable extends Drawable {

    /** Chooses the shape, and so builds the drawable. */
    public interface IShapeBuilder {
        IConfigBuilder beginConfig();

        TextDrawable buildRound(String text, int color);

        TextDrawable buildRoundRect(String text, int color, int radius);
    }

    /** Sets how the text looks. */
    public interface IConfigBuilder {
        IConfigBuilder textColor(int color);

        IShapeBuilder endConfig();
    }

    public static IShapeBuilder builder() {
        return new Builder();
    }

    private static class Builder implements IShapeBuilder, IConfigBuilder {
        private int textColor = 0xffffffff;

        public IConfigBuilder beginConfig() {
            return this;
        }

        public IConfigBuilder textColor(int color) {
            textColor = color;
            return this;
        }

        public IShapeBuilder endConfig() {
            return this;
        }

        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(text, color, textColor, -1);
        }

        public TextDrawable buildRoundRect(String text, int color, int radius) {
            return new TextDrawable(text, color, textColor, radius);
        }
    }

    private final String text;
    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Corner radius in px, or -1 for an oval. */
    private final int radius;

    private TextDrawable(String text, int color, int textColor, int radius) {
        this.text = text;
        this.radius = radius;
        shapePaint.setColor(color);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        RectF rect = new RectF(b);
        if (radius < 0) {
            canvas.drawOval(rect, shapePaint);
        } else {
            canvas.drawRoundRect(rect, radius, radius, shapePaint);
        }
        textPaint.setTextSize(Math.min(b.width(), b.height()) / 2f);
        float baseline = b.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, b.exactCenterX(), baseline, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        shapePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        shapePaint.setColorFilter(cf);
        textPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
