package in.dormero.android.handlers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import in.dormero.android.views.BaseContextMenu;

/**
 * Shows one floating context menu at a time over the activity's content, next to the view it was
 * opened from, moves it along when the list under it scrolls, and takes it away again. The
 * per-menu managers are singletons built on this.
 */
public abstract class ContextMenuManager implements View.OnAttachStateChangeListener {

    private static final int ANIMATION_DURATION_MS = 150;

    private BaseContextMenu contextMenuView;
    private boolean isContextMenuDismissing;

    /**
     * Whether this manager's menu is on the screen.
     */
    protected boolean isContextMenuShown() {
        return contextMenuView != null;
    }

    /**
     * Shows menu over the activity's content next to openingView: above it when above is true,
     * below it otherwise, kept inside the content area.
     */
    protected void showContextMenu(final View openingView, final BaseContextMenu menu, final boolean above) {
        final ViewGroup root = (ViewGroup) openingView.getRootView().findViewById(android.R.id.content);
        if (root == null) {
            return;
        }
        contextMenuView = menu;
        menu.addOnAttachStateChangeListener(this);
        root.addView(menu, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        menu.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                menu.getViewTreeObserver().removeOnPreDrawListener(this);
                placeMenu(root, openingView, menu, above);
                animateIn(menu);
                return false;
            }
        });
    }

    private void placeMenu(ViewGroup root, View openingView, View menu, boolean above) {
        int[] rootLocation = new int[2];
        root.getLocationInWindow(rootLocation);
        int[] openingLocation = new int[2];
        openingView.getLocationInWindow(openingLocation);
        int left = openingLocation[0] - rootLocation[0];
        int top = openingLocation[1] - rootLocation[1];

        float x = left + openingView.getWidth() / 2f - menu.getWidth() / 2f;
        float y = above ? top - menu.getHeight() : top + openingView.getHeight();
        menu.setTranslationX(clamp(x, 0, root.getWidth() - menu.getWidth()));
        menu.setTranslationY(clamp(y, 0, root.getHeight() - menu.getHeight()));
        menu.setPivotX(menu.getWidth() / 2f);
        menu.setPivotY(above ? menu.getHeight() : 0);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    private void animateIn(View menu) {
        menu.setScaleX(0.1f);
        menu.setScaleY(0.1f);
        menu.setAlpha(0f);
        menu.animate().scaleX(1f).scaleY(1f).alpha(1f)
                .setDuration(ANIMATION_DURATION_MS)
                .setInterpolator(new OvershootInterpolator())
                .setListener(null)
                .start();
    }

    /**
     * Takes the shown menu away, if there is one.
     */
    public void hideContextMenu() {
        if (contextMenuView == null || isContextMenuDismissing) {
            return;
        }
        isContextMenuDismissing = true;
        final BaseContextMenu menu = contextMenuView;
        menu.animate().scaleX(0.1f).scaleY(0.1f).alpha(0f)
                .setDuration(ANIMATION_DURATION_MS)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        menu.animate().setListener(null);
                        menu.dismiss();
                        forget(menu);
                    }
                })
                .start();
    }

    /**
     * Moves the shown menu with a scrolling vertical list.
     */
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        onScrolled(recyclerView, dx, dy, false);
    }

    /**
     * Moves the shown menu with a scrolling list: along dx when the list scrolls horizontally,
     * along dy otherwise.
     */
    public void onScrolled(RecyclerView recyclerView, int dx, int dy, boolean horizontal) {
        if (contextMenuView == null) {
            return;
        }
        if (horizontal) {
            contextMenuView.setTranslationX(contextMenuView.getTranslationX() - dx);
        } else {
            contextMenuView.setTranslationY(contextMenuView.getTranslationY() - dy);
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        // Placed and animated in by the pre-draw listener of showContextMenu.
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // The menu is gone (dismissed, or its activity ended): forget it.
        v.removeOnAttachStateChangeListener(this);
        forget(v);
    }

    private void forget(View menu) {
        if (menu == contextMenuView) {
            contextMenuView = null;
            isContextMenuDismissing = false;
        }
    }
}
