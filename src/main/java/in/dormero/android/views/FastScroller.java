/*
 * Keeps a handle and a text bubble positioned along this view's height and ties them to a
 * RecyclerView in both directions. The scroll listener maps the list's scroll offset onto the
 * height and moves the handle, unless the handle is selected, which marks a drag in progress. A
 * touch at or right of the handle selects it, moves it under the finger and scrolls the list to
 * the matching row. It also sets the bubble text when the adapter implements BubbleTextGetter.
 * Touches do nothing until setViewsToUse has run, and height comes from onSizeChanged.
 */
package in.dormero.android.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A fast-scroll bar beside a RecyclerView: its handle follows the list's scroll position, and
 * dragging the handle scrolls the list to the same proportion while a bubble next to it shows the
 * text the adapter gives for that row (if the adapter is a {@link BubbleTextGetter}).
 */
public class FastScroller extends LinearLayout {

    private TextView bubble;
    private View handle;
    private RecyclerView recyclerView;
    /**
     * This view's height in pixels from the last onSizeChanged. It is zero before the first
     * layout, and then setRecyclerViewPosition does nothing.
     */
    private int height;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            // Skipped while the user drags the handle, so the listener does not fight the finger
            // position.
            if (handle == null || handle.isSelected()) {
                return;
            }
            int offset = rv.computeVerticalScrollOffset();
            int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
            // Maps the offset within the scrollable range onto the height. Offset 500 of range
            // 2000 on an 800 px bar puts the handle centre at 200. A list that cannot scroll keeps
            // the handle at the top.
            setPosition(range <= 0 ? 0 : height * (float) offset / range);
        }
    };

    public FastScroller(Context context) {
        super(context);
        init();
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setClipChildren(false);
    }

    /**
     * Inflates the scroller's look: layoutRes holds the bubble (a TextView) and the handle.
     */
    public void setViewsToUse(int layoutRes, int bubbleResId, int handleResId) {
        LayoutInflater.from(getContext()).inflate(layoutRes, this, true);
        bubble = (TextView) findViewById(bubbleResId);
        bubble.setVisibility(INVISIBLE);
        handle = findViewById(handleResId);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        // Detaches from the previous list so that two lists never both drive the handle.
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (handle == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the handle's column starts fast scrolling.
                if (event.getX() < handle.getX()) {
                    return false;
                }
                handle.setSelected(true);
                bubble.setVisibility(VISIBLE);
                // fall through
            case MotionEvent.ACTION_MOVE:
                // ACTION_DOWN falls through to here too, so the list jumps to the touched point at
                // once.
                setPosition(event.getY());
                setRecyclerViewPosition(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handle.setSelected(false);
                bubble.setVisibility(INVISIBLE);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void setRecyclerViewPosition(float y) {
        if (recyclerView == null || recyclerView.getAdapter() == null || height == 0) {
            return;
        }
        int itemCount = recyclerView.getAdapter().getItemCount();
        if (itemCount == 0) {
            return;
        }
        // The proportion is clamped to 0..1 and the row to the last index. With 10 rows and height
        // 800, y 800 gives 10, which is cut to 9.
        float proportion = Math.max(0f, Math.min(1f, y / height));
        int targetPos = Math.min(itemCount - 1, (int) (proportion * itemCount));
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // A LinearLayoutManager puts the target row at the top edge; other managers only scroll it
        // into view.
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(targetPos, 0);
        } else {
            recyclerView.scrollToPosition(targetPos);
        }
        if (recyclerView.getAdapter() instanceof BubbleTextGetter) {
            bubble.setText(((BubbleTextGetter) recyclerView.getAdapter()).getTextToShowInBubble(targetPos));
        }
    }

    private void setPosition(float y) {
        if (handle == null) {
            return;
        }
        int handleHeight = handle.getHeight();
        // Centres the handle on y but keeps it between 0 and height minus its own height.
        handle.setY(clamp(y - handleHeight / 2f, 0, height - handleHeight));
        int bubbleHeight = bubble.getHeight();
        // Puts the bubble's bottom at y, limited to between 0 and height minus the bubble height
        // minus half the handle.
        bubble.setY(clamp(y - bubbleHeight, 0, height - bubbleHeight - handleHeight / 2f));
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Implemented by adapters that give the bubble a text for a row.
     */
    public interface BubbleTextGetter {
        String getTextToShowInBubble(int pos);
    }
}
