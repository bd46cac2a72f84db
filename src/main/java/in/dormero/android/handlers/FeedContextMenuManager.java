package in.dormero.android.handlers;

import android.view.View;

import in.dormero.android.views.FeedContextMenu;

/**
 * Shows and hides the "more" menu of a feed post ({@link FeedContextMenu})
 * next to the view it is opened from.
 */
public class FeedContextMenuManager extends ContextMenuManager {

    private static FeedContextMenuManager instance;

    public static FeedContextMenuManager getInstance() {
        if (instance == null) {
            instance = new FeedContextMenuManager();
        }
        return instance;
    }

    private FeedContextMenuManager() {
    }

    /**
     * Opens the menu for the feed item at feedItem next to openingView (above it when above is
     * true), or closes it if it is open.
     */
    public void toggleContextMenuFromView(View openingView, int feedItem,
                                          FeedContextMenu.OnFeedContextMenuItemClickListener listener, boolean above) {
        if (isContextMenuShown()) {
            hideContextMenu();
            return;
        }
        FeedContextMenu menu = new FeedContextMenu(openingView.getContext());
        menu.bindToItem(feedItem);
        menu.setOnFeedMenuItemClickListener(listener);
        showContextMenu(openingView, menu, above);
    }
}
