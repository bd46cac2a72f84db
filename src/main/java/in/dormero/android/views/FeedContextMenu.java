/*
 * Builds the feed post menu from its layout and registers six buttons with the base class. It
 * turns each click into one call on OnFeedContextMenuItemClickListener, passing the bound feed
 * item position. Without a listener, clicks do nothing.
 */
package in.dormero.android.views;

import android.content.Context;

import in.dormero.android.R;

/**
 * The "more" menu of a feed post: view post, play original, report, share, copy share link,
 * cancel.
 */
public class FeedContextMenu extends BaseContextMenu {

    /**
     * Set by setOnFeedMenuItemClickListener and null until then.
     */
    private OnFeedContextMenuItemClickListener onItemClickListener;

    public FeedContextMenu(Context context) {
        super(context, R.layout.view_context_menu_feed, R.id.ctxViewPost, R.id.ctxPlayOriginal,
                R.id.ctxReport, R.id.ctxSharePhoto, R.id.ctxCopyShareUrl, R.id.ctxCancel);
    }

    public void setOnFeedMenuItemClickListener(OnFeedContextMenuItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected void onItemClick(int buttonId, int feedItem) {
        if (onItemClickListener == null) {
            return;
        }
        if (buttonId == R.id.ctxViewPost) {
            onItemClickListener.onViewPostClick(feedItem);
        } else if (buttonId == R.id.ctxPlayOriginal) {
            onItemClickListener.onPlayOriginalClick(feedItem);
        } else if (buttonId == R.id.ctxReport) {
            onItemClickListener.onReportClick(feedItem);
        } else if (buttonId == R.id.ctxSharePhoto) {
            onItemClickListener.onSharePhotoClick(feedItem);
        } else if (buttonId == R.id.ctxCopyShareUrl) {
            onItemClickListener.onCopyShareUrlClick(feedItem);
        } else if (buttonId == R.id.ctxCancel) {
            onItemClickListener.onCancelClick(feedItem);
        }
    }

    /**
     * Each callback receives the position given to bindToItem, or -1 if none was given.
     */
    public interface OnFeedContextMenuItemClickListener {
        void onViewPostClick(int feedItem);

        void onPlayOriginalClick(int feedItem);

        void onReportClick(int feedItem);

        void onSharePhotoClick(int feedItem);

        void onCopyShareUrlClick(int feedItem);

        void onCancelClick(int feedItem);
    }
}
