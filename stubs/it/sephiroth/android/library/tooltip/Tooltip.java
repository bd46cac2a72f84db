// Stand-in for Tooltip (it.sephiroth.android.library.tooltip, target-tooltip-library, not served
// here): shows a text bubble beside an anchor view for a while, closed by time or touch.
package it.sephiroth.android.library.tooltip;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Tooltips built with {@link Builder} and shown with {@code Tooltip.make(activity, builder).show()}.
 * The bubble is a TextView (styled by withStyleId's style, dark with white text if that gives no
 * background) added to the activity's window over the content, on the gravity's side of the anchor.
 * It appears after showDelay, closes after the close policy's time, and from activateDelay on a
 * touch on it (inside policy) or elsewhere (outside policy) closes it; a touch it does not consume
 * still reaches the views below. A new tooltip replaces a shown one of the same id. The arrow,
 * overlay and floating animation of the library are accepted but not drawn.
 */
public final class Tooltip {

    private static final SparseArray<TooltipView> SHOWN = new SparseArray<TooltipView>();

    private Tooltip() {
    }

    /** The side of the anchor on which the tooltip shows. */
    public enum Gravity {
        LEFT, RIGHT, TOP, BOTTOM, CENTER
    }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView((Activity) context, builder);
    }

    /** Which touches close the tooltip, and whether they are consumed. */
    public static class ClosePolicy {
        boolean insideClose, insideConsume, outsideClose, outsideConsume;

        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            insideClose = close;
            insideConsume = consume;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            outsideClose = close;
            outsideConsume = consume;
            return this;
        }
    }

    /** The library's floating animation settings; accepted, not played. */
    public static class AnimationBuilder {
        public static final AnimationBuilder DEFAULT = new AnimationBuilder();
    }

    /** What to show, where, and for how long. */
    public static class Builder {
        final int id;
        View anchor;
        Gravity gravity = Gravity.BOTTOM;
        ClosePolicy closePolicy = new ClosePolicy();
        long showDuration, activateDelay, showDelay;
        CharSequence text;
        int maxWidth, styleId;
        boolean arrow, overlay;
        AnimationBuilder floatingAnimation;

        public Builder(int id) {
            this.id = id;
        }

        public Builder anchor(View view, Gravity gravity) {
            this.anchor = view;
            this.gravity = gravity;
            return this;
        }

        /** Closes on the policy's touches, and after durationMs (0: only by touch). */
        public Builder closePolicy(ClosePolicy policy, long durationMs) {
            this.closePolicy = policy;
            this.showDuration = durationMs;
            return this;
        }

        public Builder activateDelay(long ms) {
            this.activateDelay = ms;
            return this;
        }

        public Builder showDelay(long ms) {
            this.showDelay = ms;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder maxWidth(int px) {
            this.maxWidth = px;
            return this;
        }

        public Builder withArrow(boolean arrow) {
            this.arrow = arrow;
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            this.overlay = overlay;
            return this;
        }

        public Builder floatingAnimation(AnimationBuilder animation) {
            this.floatingAnimation = animation;
            return this;
        }

        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    /** One tooltip, shown in its activity's window. */
    public static final class TooltipView {
        private final Activity activity;
        private final Builder b;
        private ViewGroup decor;
        private TextView bubble;
        private View catcher;
        private boolean activated;

        private final Runnable showRunnable = new Runnable() {
            @Override
            public void run() {
                attach();
            }
        };
        private final Runnable activateRunnable = new Runnable() {
            @Override
            public void run() {
                activated = true;
            }
        };
        private final Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                hide();
            }
        };

        TooltipView(Activity activity, Builder builder) {
            this.activity = activity;
            this.b = builder;
        }

        public void show() {
            decor = (ViewGroup) activity.getWindow().getDecorView();
            decor.postDelayed(showRunnable, b.showDelay);
        }

        /** Removes the tooltip from the window. */
        public void hide() {
            decor.removeCallbacks(showRunnable);
            decor.removeCallbacks(activateRunnable);
            decor.removeCallbacks(hideRunnable);
            if (bubble != null) {
                decor.removeView(bubble);
                decor.removeView(catcher);
            }
            if (SHOWN.get(b.id) == this) {
                SHOWN.remove(b.id);
            }
        }

        private void attach() {
            TooltipView old = SHOWN.get(b.id);
            if (old != null) {
                old.hide();
            }
            SHOWN.put(b.id, this);

            bubble = new TextView(activity, null, 0, b.styleId);
            bubble.setText(b.text);
            if (b.maxWidth > 0) {
                bubble.setMaxWidth(b.maxWidth);
            }
            if (bubble.getBackground() == null) {
                bubble.setBackgroundColor(0xE0333333);
                bubble.setTextColor(Color.WHITE);
            }
            int pad = (int) (8 * activity.getResources().getDisplayMetrics().density);
            bubble.setPadding(pad, pad, pad, pad);
            bubble.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return onTouched(b.closePolicy.insideClose, b.closePolicy.insideConsume);
                }
            });
            // A view under the bubble that sees touches elsewhere and passes on those not consumed.
            catcher = new View(activity);
            catcher.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return onTouched(b.closePolicy.outsideClose, b.closePolicy.outsideConsume);
                }
            });

            bubble.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.AT_MOST));
            int w = bubble.getMeasuredWidth();
            int h = bubble.getMeasuredHeight();
            int[] anchorPos = new int[2];
            int[] decorPos = new int[2];
            b.anchor.getLocationInWindow(anchorPos);
            decor.getLocationInWindow(decorPos);
            int ax = anchorPos[0] - decorPos[0];
            int ay = anchorPos[1] - decorPos[1];
            int aw = b.anchor.getWidth();
            int ah = b.anchor.getHeight();
            int x = ax + (aw - w) / 2;
            int y = ay + (ah - h) / 2;
            switch (b.gravity) {
                case TOP:
                    y = ay - h;
                    break;
                case BOTTOM:
                    y = ay + ah;
                    break;
                case LEFT:
                    x = ax - w;
                    break;
                case RIGHT:
                    x = ax + aw;
                    break;
                default:
                    break;
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = Math.max(0, Math.min(x, decor.getWidth() - w));
            lp.topMargin = Math.max(0, Math.min(y, decor.getHeight() - h));
            decor.addView(catcher, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            decor.addView(bubble, lp);

            decor.postDelayed(activateRunnable, b.activateDelay);
            if (b.showDuration > 0) {
                decor.postDelayed(hideRunnable, b.showDuration);
            }
        }

        private boolean onTouched(boolean close, boolean consume) {
            if (!activated) {
                return false;
            }
            if (close) {
                // Not removed in the middle of the touch dispatch.
                decor.post(hideRunnable);
            }
            return consume;
        }
    }
}
