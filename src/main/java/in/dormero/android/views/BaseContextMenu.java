package in.dormero.android.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import in.dormero.android.R;

/**
 * Common part of the floating feed context menus: a small card of buttons inflated from a layout,
 * bound to the position of the feed item it was opened for. A click on one of its buttons goes to
 * {@link #onItemClick(int, int)}.
 */
public abstract class BaseContextMenu extends LinearLayout implements View.OnClickListener {

    private int feedItem = -1;

    protected BaseContextMenu(Context context, int layoutRes, int... buttonIds) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.bg_context_menu);
        LayoutInflater.from(context).inflate(layoutRes, this, true);
        for (int id : buttonIds) {
            findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * Remembers the position of the feed item the menu acts on.
     */
    public void bindToItem(int feedItem) {
        this.feedItem = feedItem;
    }

    /**
     * Takes the menu off the screen.
     */
    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public void onClick(View v) {
        onItemClick(v.getId(), feedItem);
    }

    /**
     * Reports the click on the button with id buttonId for the bound feed item.
     */
    protected abstract void onItemClick(int buttonId, int feedItem);
}
