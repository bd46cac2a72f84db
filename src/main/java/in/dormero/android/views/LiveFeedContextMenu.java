/*
 * Builds the live-feed menu from its layout with report and cancel buttons and forwards each
 * click, with the bound feed item position, to its listener.
 */
package in.dormero.android.views;

import android.content.Context;

import in.dormero.android.R;

/**
 * The "more" menu of a live-feed row: report, cancel.
 */
public class LiveFeedContextMenu extends BaseContextMenu {

    private OnFeedContextMenuItemClickListener onItemClickListener;

    public LiveFeedContextMenu(Context context) {
        super(context, R.layout.view_context_menu_live_feed, R.id.ctxLiveReport, R.id.ctxLiveCancel);
    }

    public void setOnFeedMenuItemClickListener(OnFeedContextMenuItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected void onItemClick(int buttonId, int feedItem) {
        if (onItemClickListener == null) {
            return;
        }
        if (buttonId == R.id.ctxLiveReport) {
            onItemClickListener.onReportClick(feedItem);
        } else if (buttonId == R.id.ctxLiveCancel) {
            onItemClickListener.onCancelClick(feedItem);
        }
    }

    /**
     * Has the same method names as FeedContextMenu's listener but is a distinct type.
     */
    public interface OnFeedContextMenuItemClickListener {
        void onReportClick(int feedItem);

        void onCancelClick(int feedItem);
    }
}
