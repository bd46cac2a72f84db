/*
 * Builds the share menu from its layout and registers five buttons with the base class. A click on
 * each button becomes the matching call on its OnFeedContextMenuItemClickListener, with the bound
 * feed item position.
 */
package in.dormero.android.views;

import android.content.Context;

import in.dormero.android.R;

/**
 * The share menu of a post or stream: copy share link, Facebook, Twitter, WhatsApp, cancel.
 */
public class FeedShareContextMenu extends BaseContextMenu {

    /**
     * Null until setOnFeedMenuItemClickListener is called; while it is null, every click is
     * ignored.
     */
    private OnFeedContextMenuItemClickListener onItemClickListener;

    public FeedShareContextMenu(Context context) {
        super(context, R.layout.view_context_menu_share, R.id.ctxShareCopyUrl, R.id.ctxShareFacebook,
                R.id.ctxShareTwitter, R.id.ctxShareWhatsApp, R.id.ctxShareCancel);
    }

    public void setOnFeedMenuItemClickListener(OnFeedContextMenuItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected void onItemClick(int buttonId, int feedItem) {
        if (onItemClickListener == null) {
            return;
        }
        if (buttonId == R.id.ctxShareCopyUrl) {
            onItemClickListener.onCopyShareUrlClick(feedItem);
        } else if (buttonId == R.id.ctxShareFacebook) {
            onItemClickListener.onFacebookShareClick(feedItem);
        } else if (buttonId == R.id.ctxShareTwitter) {
            onItemClickListener.onTwitterShareClick(feedItem);
        } else if (buttonId == R.id.ctxShareWhatsApp) {
            onItemClickListener.onWhatsAppShareClick(feedItem);
        } else if (buttonId == R.id.ctxShareCancel) {
            onItemClickListener.onShareCancelClick(feedItem);
        }
    }

    /**
     * A separate type from the other menus' listeners that share this simple name, so a class
     * implementing several of them must qualify each by its outer class.
     */
    public interface OnFeedContextMenuItemClickListener {
        void onCopyShareUrlClick(int feedItem);

        void onFacebookShareClick(int feedItem);

        void onTwitterShareClick(int feedItem);

        void onWhatsAppShareClick(int feedItem);

        void onShareCancelClick(int feedItem);
    }
}
