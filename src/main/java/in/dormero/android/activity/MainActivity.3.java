package in.dormero.android.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import butterknife.InjectView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.canelmas.let.RuntimePermissionListener;
import com.crashlytics.android.Crashlytics;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.localytics.android.Localytics;
import com.meetme.android.multistateview.MultiStateView;
import com.parse.CountCallback;
import com.parse.GetCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import in.dormero.android.R;
import in.dormero.android.adapters.FeedAdapter;
import in.dormero.android.extras.RoundedTransformation;
import in.dormero.android.handlers.FeedDeleteContextMenuManager;
import in.dormero.android.interfaces.TagClick;
import in.dormero.android.models.PopularFeedViewModel;
import in.dormero.android.models.Stream;
import in.dormero.android.models.StreamPublicInformation;
import in.dormero.android.player.DemoPlayer;
import in.dormero.android.views.FeedDeleteContextMenu;
import in.dormero.android.views.FullScreenView;
import in.dormero.android.views.SquaredImageView;
import in.dormero.android.views.TagSelectingTextView;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the popular feed. One stream's details are mirrored in an inline set and a full-screen set
 * of views (the "2" fields), and scaleView and descaleView animate between the two.
 */
public class MainActivity extends ImmersiveActivity implements DemoPlayer.Listener,TagClick, RuntimePermissionListener {


    private FeedAdapter feedAdapter;

    private Context context;


    private MediaController mediaController;

    @InjectView(R.id.popularFeed_container)
    MultiStateView popularfeed_container;


    @InjectView(R.id.videoframe)
    FrameLayout videoframe;

    @InjectView(R.id.videoframe2)
    FullScreenView videoframe2;


    @InjectView(R.id.tvGooglePlace)
    TextView tvGooglePlace;
    @InjectView(R.id.tvGooglePlaceAlt)
    TextView tvGooglePlaceAlt;

    @InjectView(R.id.ivUserProfile)
    SquaredImageView ivUserProfile;
    @InjectView(R.id.ivUserProfile2)
    SquaredImageView ivUserProfile2;

    @InjectView(R.id.timestamp)
    RelativeTimeTextView timestamp;
    @InjectView(R.id.timestamp2)
    RelativeTimeTextView timestamp2;

    @InjectView(R.id.tvUserProfileName)
    TextView tvUserProfileName;

    @InjectView(R.id.tvUserProfileName2)
    TextView tvUserProfileName2;

    @InjectView(R.id.tvUserFeedCaption)
    EmojiconTextView tvUserFeedCaption;
    @InjectView(R.id.tvUserFeedCaption2)
    EmojiconTextView tvUserFeedCaption2;


    @InjectView(R.id.btnComments)
    ImageButton btnComments;
    @InjectView(R.id.btnComments2)
    ImageButton btnComments2;

    @InjectView(R.id.btnLike)
    ImageButton btnLike;

    @InjectView(R.id.btnLike2)
    ImageButton btnLike2;

    @InjectView(R.id.btnDelete)
    ImageButton btnDelete;

    @InjectView(R.id.isPrivate)
    ImageView btnIsPrivate;
    @InjectView(R.id.btnShare)
    ImageButton btnShare;

    @InjectView(R.id.btnShare2)
    ImageButton btnShare2;

    @InjectView(R.id.btnMore)
    ImageButton btnMore;

    @InjectView(R.id.allcontentholder)
    RelativeLayout allcontentholder;

    @InjectView(R.id.fullscreencontentholder)
    RelativeLayout fullscreencontentholder;

    @InjectView(R.id.tvGooglePlace2)
    TextView tvGooglePlace2;
    @InjectView(R.id.tvGooglePlaceAlt2)
    TextView tvGooglePlaceAlt2;

    TagSelectingTextView mTagSelectingTextview;

    private boolean isScaled;

    private int screenHeight;

    private int globalDx;
    private int allPixels;

    private float itemStartX;
    private float itemStartY;
    private float itemStartWidth;
    private float itemStartHeight;

    private GestureDetector gestureDetector;

    private final Map<String, AnimatorSet> likeAnimations = new HashMap<>();


    /**
     * fetchIfNeeded() is a blocking Parse call on the calling thread. On a ParseException the
     * error is logged and no profile opens.
     */
    private void startUserActivity(int[] startingLocation, String userId, boolean myId) {
        try {
            if (!myId) {
                ParseUser user = ParseObject.createWithoutData(ParseUser.class, userId).fetchIfNeeded();
                UserProfileActivity.startUserProfileFromLocation(startingLocation, MainActivity.this, user, false);
            } else {
                UserProfileActivity.startUserProfileFromLocation(startingLocation, MainActivity.this, ParseUser.getCurrentUser(), true);
            }
        } catch (ParseException pex) {
            Crashlytics.logException(pex);
        }

    }

    // Decide what gets shown and what's animated.
    public void scaleView(View startView, View finishView) {
        if (startView == null || finishView == null)
            return;
        // Set before the animation starts, so it reads as scaled while the move is still running.
        isScaled = true;
        int[] startViewLocation = new int[2];
        startView.getLocationInWindow(startViewLocation);
        int[] finishViewLocation = new int[2];
        finishView.getLocationInWindow(finishViewLocation);
        // The fade takes 100 ms while the move takes 250 ms, so the list is already invisible
        // before the view arrives.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(allcontentholder, "alpha",
                new float[]{1.0f, 0.0f});
        alpha.setDuration(100);
        ObjectAnimator animX = ObjectAnimator.ofFloat(startView, "x",
                new float[]{finishViewLocation[0]});
        animX.setDuration(250);
        ObjectAnimator animY = ObjectAnimator.ofFloat(startView, "y",
                new float[]{finishViewLocation[1]});
        animY.setDuration(250);
        // Pivots at 0 make scaling grow from the top-left corner. Because x and y also place the
        // top-left corner, the scaled view lands exactly on finishView's rectangle.
        ObjectAnimator pivotX = ObjectAnimator.ofFloat(startView, "pivotX",
                new float[]{0});
        pivotX.setDuration(250);
        ObjectAnimator pivotY = ObjectAnimator.ofFloat(startView, "pivotY",
                new float[]{0});
        pivotY.setDuration(250);


        // Ratios of finish to start layout size, e.g. 1080 / 540 = 2.0. startView must already be
        // laid out, since getWidth() or getHeight() of 0 would divide by zero.
        float scalex = (float) finishView.getWidth() / startView.getWidth();
        float scaley = (float) finishView.getHeight() / startView.getHeight();
        ObjectAnimator animscalex = ObjectAnimator.ofFloat(startView, "scaleX",
                new float[]{scalex});
        animscalex.setDuration(250);
        ObjectAnimator animscakey = ObjectAnimator.ofFloat(startView, "scaleY",
                new float[]{scaley});
        animscakey.setDuration(250);


        animX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The controller exists only while a player is set up. It is re-anchored to the
                // full-screen frame as the move begins.
                if (mediaController != null) {
                    hideControls();
                    mediaController.setAnchorView(videoframe2);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    // The bottom margin is the part of the frame taller than screenHeight, e.g.
                    // 2000 - 1920 = 80 px, so the controls end at screenHeight rather than at the
                    // frame's bottom. It goes negative if the frame is shorter than screenHeight.
                    layoutParams.setMargins(0, 0, 0, videoframe2.getHeight() - screenHeight);
                    mediaController.setLayoutParams(layoutParams);

                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // GONE after the fade keeps the invisible list from taking touches or layout space
                // behind the full-screen view.
                allcontentholder.setVisibility(View.GONE);
            }
        });

        // Set everything up
        AnimatorSet bouncer = new AnimatorSet();
        bouncer.playTogether(animX, animY, animscalex, animscakey, pivotX, pivotY, alpha);


        bouncer.start();
    }

    // Animates the view back to its starting position and size.
    public void descaleView(View startView, final OnDescaleAnimationOver descaleAnimationOver) {
        if (startView == null)
            return;
        isScaled = false;
        fullscreencontentholder.setVisibility(View.GONE);
        allcontentholder.setVisibility(View.VISIBLE);

        ObjectAnimator alpha = ObjectAnimator.ofFloat(allcontentholder, "alpha",
                new float[]{0.0f, 1f});
        alpha.setDuration(200);
        ObjectAnimator animX = ObjectAnimator.ofFloat(startView, "x",
                new float[]{itemStartX});
        animX.setDuration(250);
        ObjectAnimator animY = ObjectAnimator.ofFloat(startView, "y",
                new float[]{itemStartY});
        animY.setDuration(250);
        ObjectAnimator pivotX = ObjectAnimator.ofFloat(startView, "pivotX",
                new float[]{0});
        pivotX.setDuration(250);
        ObjectAnimator pivotY = ObjectAnimator.ofFloat(startView, "pivotY",
                new float[]{0});
        pivotY.setDuration(250);


        // getWidth() ignores the scaleX property, so this ratio is measured against the unscaled
        // layout size, e.g. 540 / 540 = 1.0 returns to normal size. itemStartX, itemStartY,
        // itemStartWidth and itemStartHeight must be recorded before this is called.
        float scalex = (float) itemStartWidth / startView.getWidth();
        float scaley = (float) itemStartHeight / startView.getHeight();
        ObjectAnimator animscalex = ObjectAnimator.ofFloat(startView, "scaleX",
                new float[]{scalex});
        animscalex.setDuration(250);
        ObjectAnimator animscakey = ObjectAnimator.ofFloat(startView, "scaleY",
                new float[]{scaley});
        animscakey.setDuration(250);


        animX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (mediaController != null) {
                    hideControls();
                    // Re-anchors the controls to the inline frame with no margins as the shrink
                    // begins.
                    mediaController.setAnchorView(videoframe);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.setMargins(0, 0, 0, 0);
                    mediaController.setLayoutParams(layoutParams);

                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The callback is optional and fires only once the move ends.
                if (descaleAnimationOver != null)
                    descaleAnimationOver.DescaleAnimationOver();
            }
        });
        // Finish up.
        AnimatorSet bouncer = new AnimatorSet();
        bouncer.playTogether(animX, animY, animscalex, animscakey, pivotX, pivotY);
        // after(100) delays the fade-in by 100 ms, so it runs from 100 to 300 ms and ends after
        // the 250 ms move. Until then the holder keeps the alpha 0 left by scaleView.
        bouncer.play(alpha).after(100);
        bouncer.start();

    }

    /**
     * Binds the overlay views to item. Most buttons forward to the matching view in holder, so the
     * adapter's click handling runs for both copies. Each call replaces the previous listeners,
     * and position is captured for removal after delete.
     */
    private void setupDupDetails(final FeedAdapter.CellFeedViewHolder holder, final PopularFeedViewModel item, final int position) {

        videoframe2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true on every event, including ACTION_DOWN, keeps the rest of each
                // gesture flowing to gestureDetector. gestureDetector must be set before the first
                // touch.
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local like counter is updated before the holder's click runs its own
                // handling.
                dummyUpdateLikesCounter(true, item, false);
                holder.btnLike.performClick();
            }
        });
        btnLike2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dummyUpdateLikesCounter(true, item, false);
                holder.btnLike.performClick();
            }
        });

        btnComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.btnComments.performClick();
            }
        });
        btnComments2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.btnComments.performClick();
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedDeleteContextMenuManager.getInstance().toggleContextMenuFromView(v, position, new FeedDeleteContextMenu.OnFeedContextMenuItemClickListener() {
                    @Override
                    public void onDeleteContextMenuClick(int feedItem) {
                        trackPlay(false);
                        Map<String, String> values = new HashMap<String, String>();
                        values.put("analytics_event_attributes_stream_id", item.ObjectId);
                        values.put("analytics_event_attributes_stream_duration", String.valueOf(item.Duration));
                        values.put("analytics_event_attributes_stream_isblurred", String.valueOf(item.isBlurred));
                        values.put("analytics_event_attributes_stream_isprivate", String.valueOf(item.isPrivate));
                        values.put("analytics_event_attributes_stream_delete_source", MainActivity.class.getSimpleName());
                        Localytics.tagEvent("analytics_event_stream_deleted",values);
                        Localytics.incrementProfileAttribute("analytics_profile_attributes_video_deleted", 1L, Localytics.ProfileScope.APPLICATION);
                        // The player is torn down before the save starts, so the deleted stream
                        // stops playing whatever the save result.
                        cleanupPlayerUI();
                        releasePlayer();
                        Stream str = ParseObject.createWithoutData(Stream.class, item.ObjectId);
                        str.setIsDeleted(true);

                        // The ACL grants no public read or write and names no user. Together with
                        // the isDeleted flag, this hides the post instead of destroying the
                        // object.
                        ParseACL acl = new ParseACL();
                        acl.setPublicReadAccess(false);
                        acl.setPublicWriteAccess(false);
                        str.setACL(acl);

                        str.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                // The menu is hidden on both outcomes. The item leaves the adapter
                                // only when the save succeeds.
                                FeedDeleteContextMenuManager.getInstance().hideContextMenu();
                                if (e == null) {
                                    Toast.makeText(MainActivity.this, "Post Deleted.", Toast.LENGTH_SHORT).show();
                                    feedAdapter.remove(position);
                                } else {
                                    Toast.makeText(MainActivity.this, "Could not delete post. Try later.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }

                    @Override
                    public void onDeleteCancelClick(int feedItem) {
                        FeedDeleteContextMenuManager.getInstance().hideContextMenu();
                    }
                },true);

            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.btnShare.performClick();
            }
        });
        btnShare2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.btnShare.performClick();
            }
        });
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.btnMore.performClick();
            }
        });
        ivUserProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.ivUserProfile.performClick();
            }
        });

        ivUserProfile2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.ivUserProfile.performClick();
            }
        });

        tvUserProfileName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.tvUserProfileName.performClick();
            }
        });
        tvUserProfileName2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.tvUserProfileName.performClick();
            }
        });


        // Delete is offered only on the current user's own posts, which needs a logged-in user.
        if (item.Caster.getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
            btnDelete.setVisibility(View.VISIBLE);
            btnDelete.setEnabled(true);
        } else {
            btnDelete.setVisibility(View.GONE);
            btnDelete.setEnabled(false);
        }

        // Private posts disable sharing from btnShare and show the private marker.
        if (item.isPrivate) {
            btnShare.setEnabled(false);
            btnIsPrivate.setVisibility(View.VISIBLE);
        }

        // A place is shown only when location is allowed and both City and Country are known.
        // Otherwise the two alt views together read "Private Location".
        if (item.ShowLocation) {
            if (item.City != null && item.Country != null) {
                tvGooglePlace.setText(item.City);
                tvGooglePlace.setTag(item.Location);
                tvGooglePlace2.setText(item.Country);
                tvGooglePlace2.setTag(item.Location);
                tvGooglePlaceAlt.setText(item.City);
                tvGooglePlaceAlt.setTag(item.Location);
                tvGooglePlaceAlt2.setText(item.Country);
                tvGooglePlaceAlt2.setTag(item.Location);
            } else {
                tvGooglePlace.setText("");
                tvGooglePlace2.setText("");
                tvGooglePlaceAlt.setText("Private");
                tvGooglePlaceAlt2.setText("Location");
            }
        } else {
            tvGooglePlace.setText("");
            tvGooglePlace2.setText("");
            tvGooglePlaceAlt.setText("Private");
            tvGooglePlaceAlt2.setText("Location");
        }

        if (item.Description != null && item.Description.length() > 0) {
            tvUserFeedCaption.setVisibility(View.VISIBLE);
            tvUserFeedCaption.setMovementMethod(LinkMovementMethod.getInstance());
            tvUserFeedCaption.setText(mTagSelectingTextview.addClickablePart(Html.fromHtml(item.Description), MainActivity.this, 0, "#c0392b"), TextView.BufferType.SPANNABLE);
            tvUserFeedCaption2.setVisibility(View.VISIBLE);
            tvUserFeedCaption2.setText(mTagSelectingTextview.addClickablePart(Html.fromHtml(item.Description), MainActivity.this, 0, "#c0392b"), TextView.BufferType.SPANNABLE);

        }

        String name = item.Caster.getUsername();
        String profilepic = item.Caster.getString("profilePic");

        // Blurred posts hide the caster. The empty picture forces the letter avatar below.
        if (item.isBlurred) {
            name = "someone";
            profilepic = "";
        }

        timestamp.setReferenceTime(item.CreatedAt.getTime());
        timestamp2.setReferenceTime(item.CreatedAt.getTime());
        tvUserProfileName.setText(mTagSelectingTextview.addClickablePart(Html.fromHtml("<b>" + name + "</b>"), MainActivity.this, 0, "#c0392b"), TextView.BufferType.SPANNABLE);
        tvUserProfileName2.setText(mTagSelectingTextview.addClickablePart(Html.fromHtml("<b>" + name + "</b>"), MainActivity.this, 0, "#c0392b"), TextView.BufferType.SPANNABLE);

        updateCommentsCounter(item);
        //First fetch from network and then - verify if Liked
        ParseQuery<Stream> query2 = new ParseQuery<Stream>(Stream.class);
        query2.include("streamPublicInformation");
        query2.getInBackground(item.ObjectId, new GetCallback<Stream>() {
            @Override
            public void done(final Stream streamItem, ParseException e) {
                if (e == null) {
                    // include("streamPublicInformation") above is what makes this object's fields
                    // available without a second fetch.
                    final StreamPublicInformation upi = (StreamPublicInformation) streamItem.getParseObject("streamPublicInformation");

                    // The comment counter is redrawn only when the network value differs from the
                    // cached one.
                    if (upi.getCommentCount() != item.CommentCount) {
                        item.CommentCount = upi.getCommentCount();
                        updateCommentsCounter(item);
                    }

                    ParseQuery<StreamPublicInformation> query = new ParseQuery<StreamPublicInformation>(StreamPublicInformation.class);
                    // Counts the rows with this objectId whose likes contain the current user: a
                    // count above 0 means liked. A failed count is shown as not liked.
                    query.whereEqualTo("likes", ParseUser.getCurrentUser());
                    query.whereEqualTo("objectId", upi.getObjectId());
                    query.countInBackground(new CountCallback() {
                        @Override
                        public void done(int i, ParseException e) {
                            if (e == null) {
                                item.LikedByViewer = i > 0;
                            } else {
                                item.LikedByViewer = false;
                            }


                            dummyUpdateLikesCounter(false, item, true);

                        }
                    });
                }
            }
        });

        if (profilepic != null && profilepic.length() > 0) {
            Picasso.with(context)
                    .load(profilepic)
                    .fit()
                    .transform(new RoundedTransformation(10, 0))
                    .into(ivUserProfile);

            Picasso.with(context)
                    .load(profilepic)
                    .fit()
                    .transform(new RoundedTransformation(10, 0))
                    .into(ivUserProfile2);
        } else {

            // Needs a non-empty name, since substring(0, 1) throws on "". Blurred posts always
            // show "S" from "someone".
            TextDrawable drawable = TextDrawable.builder()
                    .buildRoundRect(name.substring(0, 1).toUpperCase(), context.getResources().getColor(R.color.dormero_splashScreen), 10); // radius in px

            ivUserProfile.setImageDrawable(drawable);
            ivUserProfile2.setImageDrawable(drawable);

        }

        // Cancels a like animation still running for this stream so it does not play over the
        // newly bound details.
        if (likeAnimations.containsKey(item.ObjectId))
            likeAnimations.get(item.ObjectId).cancel();


    }


    /**
     * Clears the scroll counters and the adapter, shows the loading state, then loads from page 1
     * with count items.
     */
    private void resetFeed(int count) {

        globalDx = 0;
        allPixels = 0;

        if (feedAdapter != null)
            feedAdapter.clear();

        popularfeed_container.setState(MultiStateView.ContentState.LOADING);
        fillFeed(1, count);
    }



    /**
     * Called when descaleView's move has finished.
     */
    public interface OnDescaleAnimationOver {
        public void DescaleAnimationOver();
    }

}
