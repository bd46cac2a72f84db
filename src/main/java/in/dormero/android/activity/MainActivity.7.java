package in.dormero.android.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import butterknife.InjectView;
import com.canelmas.let.RuntimePermissionListener;
import com.crashlytics.android.Crashlytics;
import com.marshalchen.ultimaterecyclerview.CustomUltimateRecyclerview;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import in.dormero.android.R;
import in.dormero.android.handlers.FeedContextMenuManager;
import in.dormero.android.handlers.FeedDeleteContextMenuManager;
import in.dormero.android.handlers.FeedShareContextMenuManager;
import in.dormero.android.interfaces.TagClick;
import in.dormero.android.models.PopularFeedViewModel;
import in.dormero.android.player.DemoPlayer;
import in.dormero.android.views.FullScreenView;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends ImmersiveActivity implements DemoPlayer.Listener, TagClick, RuntimePermissionListener {

    private static final DecelerateInterpolator DECCELERATE_INTERPOLATOR;
    private static final AccelerateInterpolator ACCELERATE_INTERPOLATOR;
    private static final OvershootInterpolator OVERSHOOT_INTERPOLATOR;

    /**
     * This holds the running like animations keyed by object id. An entry is removed when its set
     * ends.
     */
    private final Map<String, AnimatorSet> likeAnimations = new HashMap<>();
    CustomUltimateRecyclerview popularFeed;
    TextureView texture_view;
    @InjectView(R.id.fullscreencontentholder)
    RelativeLayout fullscreencontentholder;

    @InjectView(R.id.videoframe)
    FrameLayout videoframe;
    @InjectView(R.id.videoframe2)
    FullScreenView videoframe2;
    @InjectView(R.id.btnLike)
    ImageButton btnLike;
    @InjectView(R.id.btnLike2)
    ImageButton btnLike2;
    @InjectView(R.id.ivLike)
    ImageView ivLike;
    @InjectView(R.id.tsCommentsCounter)
    TextSwitcher tsCommentsCounter;
    @InjectView(R.id.tsCommentsCounter2)
    TextSwitcher tsCommentsCounter2;
    @InjectView(R.id.tsLikesCounter)
    TextSwitcher tsLikesCounter;
    @InjectView(R.id.tsLikesCounter2)
    TextSwitcher tsLikesCounter2;
    private boolean isScaled;
    private int screenWidth;
    private int padding;
    private int itemWidth;
    private MediaController mediaController;
    private int globalDx;
    private PopularFeedViewModel localItem;
    private LinearLayoutManager linearLayoutManager;
    private int allPixels;

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthAspectRatio) {
        float aspect = (float) width / (float) height;
        if (texture_view != null) {
            // Height is the frame width divided by width/height. A 1080 px frame with 16:9 video
            // gets 1080 / 1.777 = 607 px.
            FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(videoframe.getWidth(), (int) ((float) videoframe.getWidth() / aspect));
            // Portrait videos keep the default gravity, everything else is centered
            if (aspect != .5625f && aspect != .56666666f) {
                lp2.gravity = Gravity.CENTER;
            }
            texture_view.setLayoutParams(lp2);
        }
    }

    /**
     * The content holder is toggled only while the view is scaled. The media controls toggle in
     * both states.
     */
    private void toggleControlsVisibility() {
        if (isScaled) {
            if (fullscreencontentholder.isShown()) {
                fullscreencontentholder.setVisibility(View.GONE);
            } else {
                fullscreencontentholder.setVisibility(View.VISIBLE);
            }
        }

        if (mediaController != null && mediaController.isShowing()) {
            hideControls();
        } else {
            showControls();
        }
    }

    public void showControls() {
        if (mediaController != null) {
            // A timeout of 0 keeps the controls visible until hide() is called.
            mediaController.show(0);
        } else {
            // A missing controller is only logged, so a tap before the player is ready does
            // nothing.
            Crashlytics.log(Log.DEBUG, "MainActivity", "mediaController is null");
        }
    }

    public void hideControls() {
        if (mediaController != null) {
            mediaController.hide();
        } else {
            Crashlytics.log(Log.DEBUG, "MainActivity", "mediaController is null");
        }
    }

    private void animatePhotoLike(final String objectId) {
        // This only runs when dummyUpdateLikesCounter has registered an AnimatorSet for this id.
        // It adds the heart pop to that same set.
        if (likeAnimations.containsKey(objectId)) {

            ivLike.setVisibility(View.VISIBLE);
            // The start scale is set before the view shows so it never draws at full size before
            // the animation begins.
            ivLike.setScaleY(0.1f);
            ivLike.setScaleX(0.1f);

            AnimatorSet animatorSet = likeAnimations.get(objectId);

            ObjectAnimator imgScaleUpYAnim = ObjectAnimator.ofFloat(ivLike, "scaleY", 0.1f, 1f);
            imgScaleUpYAnim.setDuration(300);
            imgScaleUpYAnim.setInterpolator(DECCELERATE_INTERPOLATOR);

            ObjectAnimator imgScaleUpXAnim = ObjectAnimator.ofFloat(ivLike, "scaleX", 0.1f, 1f);
            imgScaleUpXAnim.setDuration(300);
            imgScaleUpXAnim.setInterpolator(DECCELERATE_INTERPOLATOR);

            ObjectAnimator imgScaleDownYAnim = ObjectAnimator.ofFloat(ivLike, "scaleY", 1f, 0f);
            imgScaleDownYAnim.setDuration(300);
            imgScaleDownYAnim.setInterpolator(ACCELERATE_INTERPOLATOR);

            ObjectAnimator imgScaleDownXAnim = ObjectAnimator.ofFloat(ivLike, "scaleX", 1f, 0f);
            imgScaleDownXAnim.setDuration(300);
            imgScaleDownXAnim.setInterpolator(ACCELERATE_INTERPOLATOR);

            animatorSet.playTogether(imgScaleUpYAnim, imgScaleUpXAnim);
            // The scale-down starts after the scale-up, so the overlay takes 600 ms in total.
            animatorSet.play(imgScaleDownYAnim).with(imgScaleDownXAnim).after(imgScaleUpYAnim);

            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    resetLikeAnimationState(objectId);
                }
            });

            animatorSet.start();
        }
    }

    /**
     * Removing the entry means a later animatePhotoLike for this id does nothing until a new set
     * is registered.
     */
    private void resetLikeAnimationState(String objectId) {
        likeAnimations.remove(objectId);
        ivLike.setVisibility(View.GONE);
    }

    private void updateCommentsCounter(final PopularFeedViewModel item) {
        final int currentCommentsCount = item.CommentCount;
        tsCommentsCounter.setText(currentCommentsCount + "");
        tsCommentsCounter2.setText(currentCommentsCount + "");
    }

    /**
     * On first init the stored count is shown. Later calls show count + 1, but only when the
     * current user is not the caster; otherwise nothing changes.
     */
    private void dummyUpdateLikesCounter(boolean animated, final PopularFeedViewModel item, boolean firstInit) {
        final long currentLikesCount = item.LikeCount;
        if (firstInit) {
            tsLikesCounter.setText(currentLikesCount + "");
            tsLikesCounter2.setText(currentLikesCount + "");
            if (item.LikedByViewer) {
                if (animated) {
                    AnimatorSet animatorSet = new AnimatorSet();
                    // The set is stored by object id before it starts, so the end listener can
                    // find and remove it.
                    likeAnimations.put(item.ObjectId, animatorSet);

                    ObjectAnimator bounceAnimX = ObjectAnimator.ofFloat(btnLike, "scaleX", 0.2f, 1f);
                    bounceAnimX.setDuration(300);
                    bounceAnimX.setInterpolator(OVERSHOOT_INTERPOLATOR);

                    ObjectAnimator bounceAnimY = ObjectAnimator.ofFloat(btnLike, "scaleY", 0.2f, 1f);
                    bounceAnimY.setDuration(300);
                    bounceAnimY.setInterpolator(OVERSHOOT_INTERPOLATOR);
                    bounceAnimY.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // The red heart is swapped in when the bounce starts, not before, so
                            // the change appears with the scale pop.
                            btnLike.setImageResource(R.drawable.ic_heart_red);
                        }
                    });

                    ObjectAnimator bounceAnimX2 = ObjectAnimator.ofFloat(btnLike2, "scaleX", 0.2f, 1f);
                    bounceAnimX2.setDuration(300);
                    bounceAnimX2.setInterpolator(OVERSHOOT_INTERPOLATOR);

                    ObjectAnimator bounceAnimY2 = ObjectAnimator.ofFloat(btnLike2, "scaleY", 0.2f, 1f);
                    bounceAnimY2.setDuration(300);
                    bounceAnimY2.setInterpolator(OVERSHOOT_INTERPOLATOR);
                    bounceAnimY2.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            btnLike2.setImageResource(R.drawable.ic_heart_red);
                        }
                    });

                    animatorSet.play(bounceAnimX).with(bounceAnimY);
                    animatorSet.play(bounceAnimX2).with(bounceAnimY2);

                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            resetLikeAnimationState(item.ObjectId);
                        }
                    });

                    animatorSet.start();

                } else {
                    btnLike.setImageResource(R.drawable.ic_heart_red);
                    btnLike2.setImageResource(R.drawable.ic_heart_red);
                }

            } else {
                if (currentLikesCount > 0) {
                    btnLike.setImageResource(R.drawable.ic_heart_red);
                    btnLike2.setImageResource(R.drawable.ic_heart_red);
                } else {
                    btnLike.setImageResource(R.drawable.ic_heart_outline_grey);
                    btnLike2.setImageResource(R.drawable.ic_heart_outline_grey);
                }

            }
        } else {
            if (!item.Caster.getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
                final long updatedLikesCount = currentLikesCount + 1;
                tsLikesCounter.setText(updatedLikesCount + "");
                tsLikesCounter2.setText(updatedLikesCount + "");
                if (animated) {
                    AnimatorSet animatorSet = new AnimatorSet();
                    likeAnimations.put(item.ObjectId, animatorSet);

                    ObjectAnimator bounceAnimX = ObjectAnimator.ofFloat(btnLike, "scaleX", 0.2f, 1f);
                    bounceAnimX.setDuration(300);
                    bounceAnimX.setInterpolator(OVERSHOOT_INTERPOLATOR);

                    ObjectAnimator bounceAnimY = ObjectAnimator.ofFloat(btnLike, "scaleY", 0.2f, 1f);
                    bounceAnimY.setDuration(300);
                    bounceAnimY.setInterpolator(OVERSHOOT_INTERPOLATOR);
                    bounceAnimY.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            btnLike.setImageResource(R.drawable.ic_heart_red);
                        }
                    });

                    ObjectAnimator bounceAnimX2 = ObjectAnimator.ofFloat(btnLike2, "scaleX", 0.2f, 1f);
                    bounceAnimX2.setDuration(300);
                    bounceAnimX2.setInterpolator(OVERSHOOT_INTERPOLATOR);

                    ObjectAnimator bounceAnimY2 = ObjectAnimator.ofFloat(btnLike2, "scaleY", 0.2f, 1f);
                    bounceAnimY2.setDuration(300);
                    bounceAnimY2.setInterpolator(OVERSHOOT_INTERPOLATOR);
                    bounceAnimY2.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            btnLike2.setImageResource(R.drawable.ic_heart_red);
                        }
                    });

                    animatorSet.play(bounceAnimX).with(bounceAnimY);
                    animatorSet.play(bounceAnimX2).with(bounceAnimY2);

                    animatorSet.start();
                    // The bounce set is already started here. animatePhotoLike then adds the
                    // overlay to the same set and starts it again.
                    animatePhotoLike(item.ObjectId);

                } else {
                    btnLike2.setImageResource(R.drawable.ic_heart_red);
                }
            }
        }
    }

    @Override
    public void clickedTag(String value) {

    }

    public interface MediaFinishedListener {
        void MediaFinished(ViewGroup container);
    }

    public interface OnDescaleAnimationOver {
        void DescaleAnimationOver();
    }

    public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
        public String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();
        int firstVisibleItem, visibleItemCount, totalItemCount, mScrollState = 0;
        boolean PicassoScrollOptimization = false;
        // The total number of items in the dataset after the last load
        private int previousTotal = 0;
        // True if we are still waiting for the last set of data to load.
        private boolean loading = true;
        private int visibleThreshold = 8;
        private int Count = 10;
        private int current_page = 1;

        private LinearLayoutManager mLinearLayoutManager;

        public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager, int count, boolean pco) {
            this.mLinearLayoutManager = linearLayoutManager;
            PicassoScrollOptimization = pco;
            // A count of 0 is replaced by the default page size of 10.
            if (count == 0) {
                Count = 10;
            } else {
                Count = count;
            }
        }

        public void reset(int previousTotal, boolean loading) {
            this.previousTotal = previousTotal;
            this.loading = loading;
        }

        public void resetCurrentPage() {
            this.current_page = 1;
        }

        public abstract void onLoadMore(int current_page, int count);

        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
            mScrollState = newState;
            // While scrolling, Picasso requests tagged with this activity are paused, and they
            // resume at idle. This only happens when the listener was built with pco true.
            Picasso picasso = Picasso.with(MainActivity.this);
            synchronized (this) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    calculatePositionAndScroll(recyclerView);
                    if (PicassoScrollOptimization)
                        picasso.resumeTag(MainActivity.this);
                } else {
                    if (PicassoScrollOptimization)
                        picasso.pauseTag(MainActivity.this);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // globalDx sums absolute movement in both directions, while allPixels keeps the signed
            // net offset.
            globalDx += Math.abs(dx);
            allPixels += dx;

            FeedContextMenuManager.getInstance().onScrolled(recyclerView, dx, dy, true);
            FeedShareContextMenuManager.getInstance().onScrolled(recyclerView, dx, dy, true);
            FeedDeleteContextMenuManager.getInstance().onScrolled(recyclerView, dx, dy, true);

            // loading clears only when the item count grows past previousTotal. A load that adds
            // nothing blocks further loads until reset() is called.
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }

            // This test uses the counts stored by the previous callback, because they are
            // refreshed only after it. With 30 items, 3 visible and the first visible at 19, 27 <=
            // 27 triggers a load.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

                // End has been reached
                current_page++;

                onLoadMore(current_page, Count);

                loading = true;
            }
            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = mLinearLayoutManager.getItemCount();

            firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();


            if (mScrollState != RecyclerView.SCROLL_STATE_IDLE) {
                View item = linearLayoutManager.findViewByPosition(firstVisibleItem);
                if (item != null) {
                    itemWidth = item.getWidth();
                    // This is the side gap that centres an item. A 1080 px screen and a 900 px
                    // item give 90 px.
                    padding = (screenWidth - itemWidth) / 2;
                    // Past one third of the item width (300 px for a 900 px item), playback is
                    // torn down. globalDx resets only when an item was playing.
                    if (globalDx > (itemWidth / 3)) {
                        if (localItem != null) {
                            trackPlay(false);
                            cleanupPlayerUI();
                            releasePlayer();
                            globalDx = 0;
                        }
                    } else {
                        if (localItem != null) {
                            if (videoframe != null) {
                                // Below that distance the playing frame is shifted by dx so it
                                // follows the scrolled item.
                                videoframe.setLeft(videoframe.getLeft() + dx);
                            }
                        }
                    }
                }
            }
        }
    }

    private class SwipeGestureDetector
            extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            // Up unscales and down scales. Either direction is consumed even when the view is
            // already in the target state.
            switch (getSlope(e1.getX(), e1.getY(), e2.getX(), e2.getY())) {
                case 1:
                    if (isScaled) {
                        descaleView(videoframe, null);
                    }
                    return true;
                case 2:
                    // Scroll distance is the horizontal travel times max(2, velocityX / 1000). A
                    // 200 px fling at 5000 px/s scrolls 1000 px. A leftward fling has negative
                    // velocityX, so it always uses the factor 2. A positive e1 - e2 (finger moved
                    // left) scrolls toward later items.
                    popularFeed.mRecyclerView.smoothScrollBy((int) (e1.getX() - e2.getX()) * Math.max(2, (int) velocityX / 1000), 0);
                    return true;
                case 3:
                    if (!isScaled) {
                        scaleView(videoframe, videoframe2);
                    }
                    return true;
                case 4:
                    popularFeed.mRecyclerView.smoothScrollBy((int) (e1.getX() - e2.getX()) * Math.max(2, (int) velocityX / 1000), 0);
                    return true;
            }
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            toggleControlsVisibility();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (isScaled) {
                descaleView(videoframe, null);
            } else {
                scaleView(videoframe, videoframe2);
            }
            return true;
        }

        private int getSlope(float x1, float y1, float x2, float y2) {
            // y1 - y2 is used because screen y grows downward, so up is +90 degrees, right 0, left
            // 180 and down -90.
            Double angle = Math.toDegrees(Math.atan2(y1 - y2, x2 - x1));
            // 135 also matches the left test, but this check runs first, so 135 counts as top.
            if (angle > 45 && angle <= 135)
                // top
                return 1;
            if (angle >= 135 && angle < 180 || angle < -135 && angle > -180)
                // left
                return 2;
            if (angle < -45 && angle >= -135)
                // down
                return 3;
            if (angle > -45 && angle <= 45)
                // right
                return 4;
            // Angles of exactly -45 or 180, such as a perfectly level leftward swipe, fall in no
            // range and give 0. onFling then returns false.
            return 0;
        }
    }
}
