/*
 * Lets a sideways swipe anywhere on this layout move its visible DesquaredFrameLayout child
 * horizontally, then settle it fully off one side or back at zero. onInterceptTouchEvent records
 * where each gesture began and takes it over from the children once the finger has moved sideways
 * past the touch slop. onTouchEvent then moves the overlay with the finger and animates it on
 * release. Both methods share overlay, downX, downY, startTranslationX and dragging, and
 * ACTION_DOWN resets them for each gesture.
 */
package in.dormero.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * Root layout of the broadcasting screens. A sideways swipe anywhere on it slides its overlay (the
 * visible {@link DesquaredFrameLayout} child with chat and controls) off the screen, or back in
 * when it is out: let go past half its width it slides out to that side, otherwise it returns.
 */
public class DragLayout extends RelativeLayout {

    /**
     * Distance in pixels a finger must travel before the movement counts as a drag rather than a
     * tap.
     */
    private final int touchSlop;
    /**
     * Overlay found at the start of the current gesture. It is null when no DesquaredFrameLayout
     * child is visible, and then that gesture cannot drag.
     */
    private View overlay;
    private float downX;
    private float downY;
    /**
     * Overlay translation at ACTION_DOWN, so a drag that starts with the overlay already off
     * screen continues from there instead of jumping back.
     */
    private float startTranslationX;
    private boolean dragging;

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Returns the first visible DesquaredFrameLayout child in child order, or null if there is
     * none.
     */
    private View findOverlay() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof DesquaredFrameLayout && child.getVisibility() == VISIBLE) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                overlay = findOverlay();
                downX = event.getRawX();
                downY = event.getRawY();
                startTranslationX = overlay != null ? overlay.getTranslationX() : 0;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(event);
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture away from the child that received
        // ACTION_DOWN, and that child then receives ACTION_CANCEL.
        return dragging;
    }

    private void checkDragStart(MotionEvent event) {
        float dx = Math.abs(event.getRawX() - downX);
        float dy = Math.abs(event.getRawY() - downY);
        // Only a mostly horizontal move counts. With a slop of 24, dx 30 and dy 10 starts a drag,
        // while dx 30 and dy 40 is left to vertical handling.
        if (overlay != null && !dragging && dx > touchSlop && dx > dy) {
            dragging = true;
            overlay.animate().cancel();
            // Stops ancestors, such as a scrolling parent, from intercepting while the overlay is
            // being dragged.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keep the gesture when it starts on an empty part of the screen.
                return overlay != null || super.onTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                checkDragStart(event);
                if (dragging) {
                    // Raw screen X is used, so the offset is measured from the down point whatever
                    // the overlay's own translation is.
                    overlay.setTranslationX(startTranslationX + event.getRawX() - downX);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Gives interception back to ancestors once the drag ends.
                    getParent().requestDisallowInterceptTouchEvent(false);
                    float translation = overlay.getTranslationX();
                    int width = overlay.getWidth();
                    // Past half the width it snaps fully to the side it moved toward: with width
                    // 1080, translation -600 gives -1080 and translation 400 gives 0.
                    float target = Math.abs(translation) > width / 2f ? Math.signum(translation) * width : 0;
                    overlay.animate().translationX(target).start();
                }
                break;
            default:
                break;
        }
        // Events are consumed while dragging; otherwise RelativeLayout's default handling decides.
        return dragging || super.onTouchEvent(event);
    }
}
