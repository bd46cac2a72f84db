package in.dormero.android.handlers;

import android.view.View;

import in.dormero.android.views.LiveFeedContextMenu;

/**
 * Shows and hides the "more" menu of a live-feed row ({@link LiveFeedContextMenu})
 * next to the view it is opened from.
 */
public class LiveFeedContextMenuManager extends ContextMenuManager {

    private static LiveFeedContextMenuManager instance;

    public static LiveFeedContextMenuManager getInstance() {
        if (instance == null) {
            instance = new LiveFeedContextMenuManager();
        }
        return instance;
    }

    private LiveFeedContextMenuManager() {
    }

    /**
     * Opens the menu for the feed item at feedItem next to openingView (above it when above is
     * true), or closes it if it is open.
     */
    public void toggleContextMenuFromView(View openingView, int feedItem,
                                          LiveFeedContextMenu.OnFeedContextMenuItemClickListener listener, boolean above) {
        if (isContextMenuShown()) {
            hideContextMenu();
            return;
        }
        LiveFeedContextMenu menu = new LiveFeedContextMenu(openingView.getContext());
        menu.bindToItem(feedItem);
        menu.setOnFeedMenuItemClickListener(listener);
        showContextMenu(openingView, menu, above);
    }
}
