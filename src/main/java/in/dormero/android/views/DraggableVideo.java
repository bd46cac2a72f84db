/*
 * Lets a feed card be dragged vertically. onInterceptTouchEvent watches each gesture from
 * ACTION_DOWN and takes it only once the finger has moved past the touch slop and more vertically
 * than horizontally. From then on onTouchEvent moves the card with setTranslationY. On release or
 * cancel it animates the card back to zero with an overshoot.
 */
package in.dormero.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

/**
 * The card of a video in the home feed. The user can drag it up or down with a finger; when let
 * go it springs back into its place. Taps and horizontal swipes reach its children and the list
 * as usual.
 */
public class DraggableVideo extends RelativeLayout {

    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * True only from the intercepted vertical move until the end of that gesture; onTouchEvent
     * uses it to choose between dragging and normal handling.
     */
    private boolean dragging;

    public DraggableVideo(Context context) {
        this(context, null);
    }

    public DraggableVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getRawX() - downX);
                float dy = Math.abs(event.getRawY() - downY);
                // A move with dy 40 and dx 10 past the slop starts a drag, while a mostly
                // horizontal move passes through to the children.
                if (dy > touchSlop && dy > dx) {
                    dragging = true;
                    // Keeps a scrolling parent list from taking the vertical gesture while the
                    // card moves.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Raw screen Y is used, so the card follows the finger exactly even though its own
                // translation changes.
                setTranslationY(event.getRawY() - downY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                // The overshoot interpolator lets the card pass zero slightly before it settles.
                animate().translationY(0).setInterpolator(new OvershootInterpolator()).start();
                break;
            default:
                break;
        }
        return true;
    }
}
