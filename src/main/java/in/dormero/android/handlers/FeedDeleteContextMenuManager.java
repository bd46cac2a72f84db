package in.dormero.android.handlers;

import android.view.View;

import in.dormero.android.views.FeedDeleteContextMenu;

/**
 * Shows and hides the delete confirmation menu of a post or stream ({@link FeedDeleteContextMenu})
 * next to the view it is opened from.
 */
public class FeedDeleteContextMenuManager extends ContextMenuManager {

    private static FeedDeleteContextMenuManager instance;

    public static FeedDeleteContextMenuManager getInstance() {
        if (instance == null) {
            instance = new FeedDeleteContextMenuManager();
        }
        return instance;
    }

    private FeedDeleteContextMenuManager() {
    }

    /**
     * Opens the menu for the feed item at feedItem next to openingView (above it when above is
     * true), or closes it if it is open.
     */
    public void toggleContextMenuFromView(View openingView, int feedItem,
                                          FeedDeleteContextMenu.OnFeedContextMenuItemClickListener listener, boolean above) {
        if (isContextMenuShown()) {
            hideContextMenu();
            return;
        }
        FeedDeleteContextMenu menu = new FeedDeleteContextMenu(openingView.getContext());
        menu.bindToItem(feedItem);
        menu.setOnFeedMenuItemClickListener(listener);
        showContextMenu(openingView, menu, above);
    }
}
