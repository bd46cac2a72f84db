package in.dormero.android.handlers;

import android.view.View;

import in.dormero.android.views.FeedShareContextMenu;

/**
 * Shows and hides the share menu of a post or stream ({@link FeedShareContextMenu})
 * next to the view it is opened from.
 */
public class FeedShareContextMenuManager extends ContextMenuManager {

    private static FeedShareContextMenuManager instance;

    public static FeedShareContextMenuManager getInstance() {
        if (instance == null) {
            instance = new FeedShareContextMenuManager();
        }
        return instance;
    }

    private FeedShareContextMenuManager() {
    }

    /**
     * Opens the menu for the feed item at feedItem next to openingView (above it when above is
     * true), or closes it if it is open.
     */
    public void toggleContextMenuFromView(View openingView, int feedItem,
                                          FeedShareContextMenu.OnFeedContextMenuItemClickListener listener, boolean above) {
        if (isContextMenuShown()) {
            hideContextMenu();
            return;
        }
        FeedShareContextMenu menu = new FeedShareContextMenu(openingView.getContext());
        menu.bindToItem(feedItem);
        menu.setOnFeedMenuItemClickListener(listener);
        showContextMenu(openingView, menu, above);
    }
}
