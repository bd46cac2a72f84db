/*
 * Builds the delete menu from its layout with two buttons and forwards a click on either one to
 * the matching listener method, with the bound feed item position.
 */
package in.dormero.android.views;

import android.content.Context;

import in.dormero.android.R;

/**
 * The delete confirmation menu of a post or stream: delete, cancel.
 */
public class FeedDeleteContextMenu extends BaseContextMenu {

    private OnFeedContextMenuItemClickListener onItemClickListener;

    public FeedDeleteContextMenu(Context context) {
        super(context, R.layout.view_context_menu_delete, R.id.ctxDelete, R.id.ctxDeleteCancel);
    }

    public void setOnFeedMenuItemClickListener(OnFeedContextMenuItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected void onItemClick(int buttonId, int feedItem) {
        if (onItemClickListener == null) {
            return;
        }
        if (buttonId == R.id.ctxDelete) {
            onItemClickListener.onDeleteContextMenuClick(feedItem);
        } else if (buttonId == R.id.ctxDeleteCancel) {
            onItemClickListener.onDeleteCancelClick(feedItem);
        }
    }

    /**
     * Its own listener type, separate from FeedContextMenu's listener even though both have the
     * same simple name.
     */
    public interface OnFeedContextMenuItemClickListener {
        void onDeleteContextMenuClick(int feedItem);

        void onDeleteCancelClick(int feedItem);
    }
}
