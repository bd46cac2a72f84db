/*
 * Each animateX call prepares its view's translation and queues the holder in a pending list,
 * returning true when a later runPendingAnimations call is needed. runPendingAnimations starts
 * everything queued, with delays that chain the phases, and keeps each holder in running until its
 * end listener fires. endAnimation and endAnimations jump holders to their end state and dispatch
 * the finished callbacks RecyclerView waits for. dispatchAnimationsFinished is sent once nothing
 * is pending or running. Translation is the only property animated, and every end path resets it
 * to 0.
 */
package in.dormero.android.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView item animator: new rows slide in from the right edge, removed rows slide out to
 * the right, and rows that change place move to their new place. Removals run first, then moves,
 * then additions.
 */
public class SlideInRightAnimator extends SimpleItemAnimator {

    private final List<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> pendingAdditions = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> pendingMoves = new ArrayList<>();
    /**
     * Holders whose animation has started; a holder leaves this list in the end listener.
     */
    private final List<RecyclerView.ViewHolder> running = new ArrayList<>();

    public SlideInRightAnimator() {
        // Changed rows are rebound in place instead of cross-faded.
        setSupportsChangeAnimations(false);
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // Ends whatever this holder was still doing before queueing it again.
        endAnimation(holder);
        pendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        View view = holder.itemView;
        // Shifts the new row right by the root view's width, so it starts outside the screen and
        // animates back to 0.
        view.setTranslationX(view.getRootView().getWidth());
        pendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        View view = holder.itemView;
        // Adds the current translation, so a move interrupted halfway continues from where the row
        // is drawn rather than from its laid-out spot.
        fromX += (int) view.getTranslationX();
        fromY += (int) view.getTranslationY();
        endAnimation(holder);
        int deltaX = toX - fromX;
        int deltaY = toY - fromY;
        // A row that doesn't move needs no animation; it is finished at once and false tells
        // RecyclerView not to wait for it.
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder);
            return false;
        }
        // The row is already laid out at its new place; the negative offset draws it at the old
        // one. For example, moving from top 100 to 40 gives deltaY -60 and translationY 60, which
        // animates to 0.
        view.setTranslationX(-deltaX);
        view.setTranslationY(-deltaY);
        pendingMoves.add(holder);
        return true;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromLeft, int fromTop, int toLeft, int toTop) {
        if (oldHolder == newHolder) {
            // Same holder means the row was only rebound, so any change in position is run as a
            // move.
            return animateMove(oldHolder, fromLeft, fromTop, toLeft, toTop);
        }
        // A rebound row simply replaces the old one.
        dispatchChangeFinished(oldHolder, true);
        // newHolder may be null, and then only the old holder is reported.
        if (newHolder != null) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        for (RecyclerView.ViewHolder holder : pendingRemovals) {
            View view = holder.itemView;
            start(holder, view.animate().translationX(view.getRootView().getWidth()), 0, Kind.REMOVE);
        }
        // Moves wait for the removals to finish, but only if any removals were queued.
        long removeDelay = pendingRemovals.isEmpty() ? 0 : getRemoveDuration();
        pendingRemovals.clear();
        for (RecyclerView.ViewHolder holder : pendingMoves) {
            start(holder, holder.itemView.animate().translationX(0).translationY(0), removeDelay, Kind.MOVE);
        }
        // Additions wait for removals plus moves, counting only the phases that have holders; with
        // neither pending they start at once.
        long moveDelay = removeDelay + (pendingMoves.isEmpty() ? 0 : getMoveDuration());
        pendingMoves.clear();
        for (RecyclerView.ViewHolder holder : pendingAdditions) {
            start(holder, holder.itemView.animate().translationX(0), moveDelay, Kind.ADD);
        }
        pendingAdditions.clear();
    }

    private enum Kind { REMOVE, MOVE, ADD }

    private void start(final RecyclerView.ViewHolder holder, ViewPropertyAnimator animator, long delay,
                       final Kind kind) {
        // Added before the listener can fire, so isRunning() stays true until this holder ends.
        running.add(holder);
        if (kind == Kind.REMOVE) {
            dispatchRemoveStarting(holder);
        } else if (kind == Kind.MOVE) {
            dispatchMoveStarting(holder);
        } else {
            dispatchAddStarting(holder);
        }
        long duration = kind == Kind.REMOVE ? getRemoveDuration()
                : kind == Kind.MOVE ? getMoveDuration() : getAddDuration();
        animator.setDuration(duration).setStartDelay(delay).setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        View view = holder.itemView;
                        // Clears the listener from the view's reused property animator, so a later
                        // animation on this view does not call this one's end logic.
                        view.animate().setListener(null);
                        view.setTranslationX(0);
                        view.setTranslationY(0);
                        running.remove(holder);
                        if (kind == Kind.REMOVE) {
                            dispatchRemoveFinished(holder);
                        } else if (kind == Kind.MOVE) {
                            dispatchMoveFinished(holder);
                        } else {
                            dispatchAddFinished(holder);
                        }
                        // The last holder to end reports that the whole batch is over.
                        if (!isRunning()) {
                            dispatchAnimationsFinished();
                        }
                    }
                }).start();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        // Cancelling a running animation ends it through its listener.
        view.animate().cancel();
        // Puts the row at its laid-out spot whether it was running or only queued with an offset.
        view.setTranslationX(0);
        view.setTranslationY(0);
        // A holder still queued never started, so it is reported finished here; each list is
        // checked because a holder may only sit in one of them.
        if (pendingRemovals.remove(holder)) {
            dispatchRemoveFinished(holder);
        }
        if (pendingMoves.remove(holder)) {
            dispatchMoveFinished(holder);
        }
        if (pendingAdditions.remove(holder)) {
            dispatchAddFinished(holder);
        }
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    @Override
    public void endAnimations() {
        // Iterates over copies because endAnimation removes holders from these lists, and for
        // running holders the end listener does it through the cancel.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingRemovals)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingMoves)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingAdditions)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(running)) {
            endAnimation(holder);
        }
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        return !pendingRemovals.isEmpty() || !pendingMoves.isEmpty() || !pendingAdditions.isEmpty()
                || !running.isEmpty();
    }
}
