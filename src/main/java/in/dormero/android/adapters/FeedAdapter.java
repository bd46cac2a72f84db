/*
 * Drives a RecyclerView of feed posts held as PopularFeedViewModel objects in the adapter's own
 * list. onCreateViewHolder inflates a row and registers the adapter as the click and long-click
 * listener of its controls. bindDefaultFeedItem stores positions, object ids, users or the holder
 * itself in view tags, fills the views, and starts Parse queries that refresh the comment count
 * and whether the current user liked the post. onClick reads those tags back and forwards most
 * taps to OnFeedItemClickListener. A like tap goes to updateLikesCounter instead, which shows the
 * new count at once, saves it to Parse and rolls it back through revertLike on failure. The items
 * list and the likeAnimations map are shared by these paths, and async callbacks check isBoundTo
 * before touching a holder's views.
 */
package in.dormero.android.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.parse.CountCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;

import in.dormero.android.R;
import in.dormero.android.extras.RoundedTransformation;
import in.dormero.android.extras.Util;
import in.dormero.android.interfaces.TagClick;
import in.dormero.android.models.PopularFeedViewModel;
import in.dormero.android.models.Stream;
import in.dormero.android.models.StreamPublicInformation;
import in.dormero.android.views.DraggableVideo;
import in.dormero.android.views.SendingProgressView;
import in.dormero.android.views.TagSelectingTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The adapter is its own click, long-click and tag-click handler, so one listener instance serves
 * every row and the clicked view's id tells which control fired.
 */
public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener, TagClick {
    static final int LINEAR = 0;
    boolean mMarginsFixed = false;
    private OnFeedItemClickListener onFeedItemClickListener;
    private onFeedItemLongClickListener onFeedItemLongClickListener;

    /**
     * With the value 2, runEnterAnimation returns early for every position of 1 or more, so only
     * position 0 can slide in.
     */
    private static final int ANIMATED_ITEMS_COUNT = 2;

    // Animations
    private static final DecelerateInterpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private static final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    /**
     * A tension of 4 makes the heart scale past 1 and settle back, giving the bounce in the like
     * animations.
     */
    private static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4);

    /**
     * getItemViewType returns one of these two values; only position 0 can be the loader type.
     */
    private static final int VIEW_TYPE_DEFAULT = 1;
    private static final int VIEW_TYPE_LOADER = 2;

    // animations and position
    private int lastAnimatedPosition = -1;
    /**
     * Off until updateItems(true) is called; while false, runEnterAnimation does nothing.
     */
    private boolean animateItems = false;
    /**
     * Holds the AnimatorSet running on each holder's like views. An entry is put in before the set
     * starts and removed by resetLikeAnimationState when it ends. Binding a holder cancels its
     * entry, and animatePhotoLike runs only when an entry exists.
     */
    private final Map<RecyclerView.ViewHolder, AnimatorSet> likeAnimations = new HashMap<>();
    /**
     * Set only by showLoadingView and read only by getItemViewType.
     */
    private boolean showLoadingView = false;
    private int loadingViewSize = Util.dpToPx(200);
    private ArrayList<PopularFeedViewModel> items;
    private Context context;

    /**
     * Copies the references out of data into a new list, so later adds or removes on the caller's
     * list do not change the adapter. The model objects themselves are shared.
     */
    public FeedAdapter(ArrayList<PopularFeedViewModel> data, Context context) {
        this.context = context;
        items = new ArrayList<>();
        items.addAll(data);
    }

    /**
     * @param item
     * @description Add single item
     */

    public void AddItem(PopularFeedViewModel item) {
        // No notify call follows, so the new row reaches the screen only after a later notify, for
        // example from UpdatedItem or AddItems.
        items.add(item);
    }

    /**
     * @param Items
     * @description add list of items
     */

    public void AddItems(ArrayList<PopularFeedViewModel> Items) {
        // Appends after the existing rows, then asks for a full rebind rather than a range insert.
        items.addAll(Items);
        notifyDataSetChanged();
    }

    /**
     * @param pos
     * @description Update the item at a particular position
     */

    public void UpdatedItem(int pos) {
        // Rebinds the row at pos, which reruns bindDefaultFeedItem and its Parse queries for that
        // item.
        notifyItemChanged(pos);
    }

    /**
     * @param position
     * @description gets the item by position
     */

    public PopularFeedViewModel getItemByPosition(int position) {
        // A position equal to or past the size gives null; a negative position still reaches
        // items.get, which throws.
        return position >= items.size() ? null : items.get(position);
    }

    /**
     * @param position
     * @description gets the item object Id
     */
    public String getItemObjectId(int position) {
        // Same bounds rule as getItemByPosition, returning the item's ObjectId instead of the
        // item.
        return position >= items.size() ? null : items.get(position).ObjectId;
    }

    /**
     * @param position
     * @description get the item by position param
     */

    public PopularFeedViewModel getItem(int position) {
        // Same result as getItemByPosition, with the comparison written the other way round.
        return position < items.size() ? items.get(position) : null;
    }

    /**
     * @param position
     * @description for adding a loading feedItem
     */
    @Override
    public int getItemViewType(int position) {
        // Example: with showLoadingView true, position 0 gives VIEW_TYPE_LOADER and position 1
        // gives VIEW_TYPE_DEFAULT. With it false, every position is default.
        return showLoadingView && position == 0 ? VIEW_TYPE_LOADER : VIEW_TYPE_DEFAULT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType argument is not read, so both types inflate feed_item. attachToRoot is
        // false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.feed_item, parent, false);
        // The holder constructor runs the ButterKnife injection, so every field used below is
        // already set when the listeners are attached.
        final CellFeedViewHolder cellFeedViewHolder = new CellFeedViewHolder(view);

        //@description Click listeners for the feed item views
        cellFeedViewHolder.btnComments.setOnClickListener(this);
        cellFeedViewHolder.btnMore.setOnClickListener(this);
        cellFeedViewHolder.btnShare.setOnClickListener(this);
        cellFeedViewHolder.ivFeedCenter.setOnClickListener(this);
        cellFeedViewHolder.vImageRoot.setOnClickListener(this);
        cellFeedViewHolder.btnLike.setOnClickListener(this);
        cellFeedViewHolder.ivUserProfile.setOnClickListener(this);
        cellFeedViewHolder.tvUserProfileName.setOnClickListener(this);
        // Only the feed image has a long-click listener, and onLongClick acts only on its id.
        cellFeedViewHolder.ivFeedCenter.setOnLongClickListener(this);
        cellFeedViewHolder.btnDelete.setOnClickListener(this);
        // onClick has no branch for feedmorebtnholder, noclickdummy1 or noclickdummy2, so a tap on
        // them is consumed and ends without action.
        cellFeedViewHolder.feedmorebtnholder.setOnClickListener(this);
        cellFeedViewHolder.noclickdummy1.setOnClickListener(this);
        cellFeedViewHolder.noclickdummy2.setOnClickListener(this);
        return cellFeedViewHolder;
    }

    /**
     * @param view
     * @param position
     * @description Slide-in enter animation for the feedItems
     */
    private void runEnterAnimation(View view, int position) {
        //@description Check the animateItems boolean
        if (!animateItems || position >= ANIMATED_ITEMS_COUNT - 1) {
            return;
        }

        //@description Check the lastanimated position
        if (position > lastAnimatedPosition) {
            // Recording the position first makes a rebind of the same row skip the slide. The view
            // starts one screen width to the right and eases back to 0 over 700 ms.
            lastAnimatedPosition = position;
            view.setTranslationX(Util.getScreenWidth(context));
            view.animate()
                    .translationX(0)
                    .setInterpolator(new DecelerateInterpolator(3.f))
                    .setDuration(700)
                    .start();
        }
    }

    /**
     * @param viewHolder
     * @param position
     * @description Bind the  viewHolder
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        //@description type Initiate viewHolder for the feedItem
        CellFeedViewHolder holder = (CellFeedViewHolder) viewHolder;
        // onCreateViewHolder only ever creates CellFeedViewHolder, so this cast holds for both
        // view types.
        bindDefaultFeedItem(position, holder);
    }

    /**
     * @param position
     * @param holder
     * @description Set up the data variables
     */
    private void bindDefaultFeedItem(final int position, final CellFeedViewHolder holder) {
        //@description Initiate item from items by position
        final PopularFeedViewModel item = items.get(position);

        //@description Set Tags
        holder.btnComments.setTag(position);
        // Keyed tags use string resource ids as keys so one view can carry several values;
        // btnComments uses the single untagged slot instead. onClick reads these back. The
        // position stored here is the position at bind time, which is why remove rebinds the rows
        // that follow it.
        holder.btnMore.setTag(R.string.PositionTag, position);
        holder.btnMore.setTag(R.string.ObjectTag, item.ObjectId);
        holder.btnMore.setTag(R.string.HolderTag, holder);
        // These three views carry the holder itself, so onClick asks holder.getPosition() at tap
        // time instead of trusting a position captured during binding.
        holder.ivFeedCenter.setTag(holder);
        holder.vImageRoot.setTag(holder);
        holder.btnLike.setTag(holder);
        holder.btnShare.setTag(R.string.PositionTag, position);
        holder.btnShare.setTag(R.string.ObjectTag, item.ObjectId);
        holder.btnDelete.setTag(R.string.PositionTag, position);
        holder.btnDelete.setTag(R.string.ObjectTag, item.ObjectId);
        holder.tvUserProfileName.setTag(R.string.PositionTag, position);
        holder.tvUserProfileName.setTag(R.string.ObjectTag, item.Caster);
        holder.ivUserProfile.setTag(R.string.PositionTag, position);
        holder.ivUserProfile.setTag(R.string.ObjectTag, item.Caster);

        // The delete button is shown and enabled only when the post's Caster has the current
        // user's object id. This needs a logged-in Parse user, since getCurrentUser() returns null
        // when there is none.
        if (item.Caster.getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
            holder.btnDelete.setVisibility(View.VISIBLE);
            holder.btnDelete.setEnabled(true);
        } else {
            holder.btnDelete.setVisibility(View.GONE);
            holder.btnDelete.setEnabled(false);
        }

        // Private posts disable sharing and show the btnIsPrivate marker; both states are set in
        // each branch because the holder may carry the previous row's state.
        if(item.isPrivate){
            holder.btnShare.setEnabled(false);
            holder.btnIsPrivate.setVisibility(View.VISIBLE);
        }
        else{
            holder.btnShare.setEnabled(true);
            holder.btnIsPrivate.setVisibility(View.GONE);
        }

        // Location text appears only when ShowLocation is set and both City and Country are
        // non-null. Each other case clears both views so that a recycled holder does not keep the
        // old row's place.
        if (item.ShowLocation) {
            if (item.City != null && item.Country != null) {
                holder.tvGooglePlace.setText(item.City);
                holder.tvGooglePlace.setTag(item.Location);
                holder.tvGooglePlace2.setText(item.Country);
                holder.tvGooglePlace2.setTag(item.Location);
            } else {
                holder.tvGooglePlace.setText("");
                holder.tvGooglePlace2.setText("");
            }
        } else {
            holder.tvGooglePlace.setText("");
            holder.tvGooglePlace2.setText("");
        }

        // LinkMovementMethod lets the clickable spans in the caption receive taps. An empty
        // caption is made INVISIBLE, not GONE, so it still takes its space in the layout.
        if (item.Description != null && item.Description.length()>0) {
            holder.tvUserFeedCaption.setVisibility(View.VISIBLE);
            holder.tvUserFeedCaption.setMovementMethod(LinkMovementMethod.getInstance());
            holder.tvUserFeedCaption.setText(
                    holder.mTagSelectingTextview.addClickablePart(Html.fromHtml(item.Description), this, 0, "#c0392b"),
                    TextView.BufferType.SPANNABLE);
        } else {
            holder.tvUserFeedCaption.setVisibility(View.INVISIBLE);
            holder.tvUserFeedCaption.setText("");
        }


        // Both values are read before the blur check so that blurred rows can overwrite them.
        String name = item.Caster.getUsername();
        String profilepic = item.Caster.getString("profilePic");

        // A blurred post hides its caster. Example: name becomes "someone" and profilepic becomes
        // empty, so the avatar branch below draws the letter "S".
        if (item.isBlurred) {
            name = "someone";
            profilepic = "";
        }

        //Picasso
        Picasso.with(context)
                .load(item.ThumbnailUrl)
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .tag(context)
                .into(holder.ivFeedCenter);
        // The post's creation time in milliseconds; the RelativeTimeTextView renders it relative
        // to now.
        holder.timestamp.setReferenceTime(item.CreatedAt.getTime());
        // The name is wrapped in bold HTML and given the same clickable-part treatment as the
        // caption, with this adapter as the tag listener.
        holder.tvUserProfileName.setText(
                holder.mTagSelectingTextview.addClickablePart(Html.fromHtml("<b>" + name + "</b>"), this, 0, "#c0392b"),
                TextView.BufferType.SPANNABLE);


        // Asynchronously refresh and set comments count and Likes count for each view

        updateCommentsCounter(holder, item);
        // Loads the Stream with streamPublicInformation included, so upi comes back populated in
        // one request. The callbacks update the item captured at this bind, and its holder only
        // while the holder is still bound to that item.
        ParseQuery<Stream> query2 = new ParseQuery<>(Stream.class);
        query2.include("streamPublicInformation");
        query2.getInBackground(item.ObjectId, new GetCallback<Stream>() {
            @Override
            public void done(Stream streamItem, ParseException e) {
                // On a failed fetch nothing changes, and the counts stay as they were bound.
                if (e == null) {
                    final StreamPublicInformation upi = (StreamPublicInformation) streamItem.getParseObject("streamPublicInformation");
                    // The model is written only when the server count differs, and the view is
                    // updated only if this holder still shows this item.
                    if (upi.getCommentCount() != item.CommentCount) {
                        item.CommentCount = upi.getCommentCount();
                        if (isBoundTo(holder, item)) {
                            updateCommentsCounter(holder, item);
                        }
                    }
                    // The query matches one objectId and requires the current user in its likes
                    // relation, so the count is 0 or 1. Example: a count of 1 sets LikedByViewer
                    // to true.
                    ParseQuery<StreamPublicInformation> query = new ParseQuery<>(StreamPublicInformation.class);
                    query.whereEqualTo("likes", ParseUser.getCurrentUser());
                    query.whereEqualTo("objectId", upi.getObjectId());

                    query.countInBackground(new CountCallback() {
                        @Override
                        public void done(int count, ParseException e) {
                            if (e == null) {
                                PopularFeedViewModel tempItem = item;
                                tempItem.LikedByViewer = count > 0;
                            } else {
                                // A failed count is treated as not liked.
                                item.LikedByViewer = false;
                            }
                            if (isBoundTo(holder, item)) {
                                // firstInit true with animated false sets the like count text and
                                // the heart icon without any animation.
                                updateLikesCounter(holder, false, item, true);
                            }
                        }
                    });
                }
            }
        });

        // A non-empty picture URL is loaded into the avatar view, resized to fit it and passed
        // through RoundedTransformation.
        if (profilepic != null && profilepic.length() > 0) {
            Picasso.with(context)
                    .load(profilepic)
                    .fit()
                    .transform(new RoundedTransformation(10, 0))
                    .into(holder.ivUserProfile);
        } else {
            // The fallback avatar is the first character of name in upper case. name must have at
            // least one character, because substring(0, 1) throws on an empty string.
            TextDrawable drawable = TextDrawable.builder()
                    .buildRoundRect(name.substring(0, 1).toUpperCase(), context.getResources().getColor(R.color.dormero_splashScreen), 10);
            // A load still pending from the holder's last user would replace the letter.
            Picasso.with(context).cancelRequest(holder.ivUserProfile);
            holder.ivUserProfile.setImageDrawable(drawable);
        }

        // Cancelling a running set also fires its end listener, which calls
        // resetLikeAnimationState, so the old row's floating heart is hidden and the map entry
        // removed before this holder shows its new item.
        if (likeAnimations.containsKey(holder)) {
            likeAnimations.get(holder).cancel();
        }
    }

    /**
     * @description returns the total number of items in the feed
     */

    @Override
    public int getItemCount() {
        // Counts model items only; the loading state adds no extra row.
        return items.size();
    }

    /**
     * @param holder
     * @param item
     * @description Updates the comments count in the view holder.
     */

    private void updateCommentsCounter(final CellFeedViewHolder holder, PopularFeedViewModel item) {
        // The int is turned into a string by concatenation, and the TextSwitcher shows it in its
        // next child.
        int currentCommentsCount = item.CommentCount;
        holder.tsCommentsCounter.setText("" + currentCommentsCount);
    }


    /**
     * @param holder
     * @param animated
     * @param item
     * @param firstInit
     * @description called from two code locations to either add a like or set the like icon during bindviewholder
     */

    private void updateLikesCounter(final CellFeedViewHolder holder, final boolean animated, final PopularFeedViewModel item, final boolean firstInit) {
        // Read from the model before any change, so the like path below computes the new count
        // from this value.
        long currentLikesCount = item.LikeCount;

        // firstInit is true when called from binding and false for a like tap from onClick.
        if (firstInit) {
            holder.tsLikesCounter.setText("" + currentLikesCount);
            // This is during init, only update icon
            if (item.LikedByViewer) {
                // do full animation for like
                if (animated) {
                    // The set goes into likeAnimations before it starts, so a rebind can find and
                    // cancel it.
                    final AnimatorSet animatorSet = new AnimatorSet();
                    likeAnimations.put(holder, animatorSet);

                    // Each axis grows from 0.2 to 1 over 300 ms with the overshoot interpolator,
                    // and both run together.
                    ObjectAnimator bounceAnimX = ObjectAnimator.ofFloat(holder.btnLike, "scaleX", 0.2f, 1f);
                    bounceAnimX.setDuration(300);
                    bounceAnimX.setInterpolator(OVERSHOOT_INTERPOLATOR);

                    ObjectAnimator bounceAnimY = ObjectAnimator.ofFloat(holder.btnLike, "scaleY", 0.2f, 1f);
                    bounceAnimY.setDuration(300);
                    bounceAnimY.setInterpolator(OVERSHOOT_INTERPOLATOR);
                    // The icon turns red at the start of the bounce, so the heart grows in red.
                    bounceAnimY.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            holder.btnLike.setImageResource(R.drawable.ic_heart_red);
                        }
                    });

                    animatorSet.play(bounceAnimX).with(bounceAnimY);
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            resetLikeAnimationState(holder);
                        }
                    });
                    animatorSet.start();
                } else {
                    holder.btnLike.setImageResource(R.drawable.ic_heart_red);
                }
            } else {
                // Example: LikedByViewer false with LikeCount 3 shows the red heart; only a count
                // of 0 shows the grey outline.
                if (currentLikesCount > 0) {
                    holder.btnLike.setImageResource(R.drawable.ic_heart_red);
                } else {
                    holder.btnLike.setImageResource(R.drawable.ic_heart_outline_grey);
                }

            }
        } else {
            // Taps on the viewer's own posts skip this whole branch, so nothing changes.
            if (!item.Caster.getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
                // The screen shows the new count at once, before any save. Example: LikeCount 4
                // shows 5 here, and revertLike brings it back to 4 if the chain below fails.
                currentLikesCount += 1;
                holder.tsLikesCounter.setText("" + currentLikesCount);
                // A pointer holding only the object id; fetchIfNeededInBackground loads its fields
                // before the nested streamPublicInformation fetch.
                Stream obj = ParseObject.createWithoutData(
                        Stream.class, item.ObjectId);
                obj.fetchIfNeededInBackground(new GetCallback<Stream>() {
                    @Override
                    public void done(final Stream parseObject, ParseException e) {
                        if (e == null) {
                            // Increments the like count and adds the viewer to the likes relation
                            // in one save. If either fetch or the save fails, the on-screen count
                            // is rolled back.
                            parseObject.getParseObject("streamPublicInformation").fetchIfNeededInBackground(new GetCallback<StreamPublicInformation>() {
                                @Override
                                public void done(StreamPublicInformation parseObject, ParseException e) {
                                    if (e == null) {
                                        // Both the increment and the relation add are pending
                                        // changes, sent together by the single save below.
                                        parseObject.incrementLikeCount();
                                        ParseRelation<ParseObject> relation = parseObject.getRelation("likes");
                                        relation.add(ParseUser.getCurrentUser());
                                        parseObject.saveInBackground(new SaveCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                if (e != null) {
                                                    revertLike(holder, item);
                                                }
                                            }
                                        });
                                    } else {
                                        revertLike(holder, item);
                                    }
                                }
                            });
                        } else {
                            revertLike(holder, item);
                        }
                    }
                });

                // change the current likeByViewer state as well
                if (currentLikesCount == 1) {
                    // The activity row is logged only when the new count is 1, which means the
                    // stream had 0 likes before this tap. Example: 0 to 1 logs the activity; 3 to
                    // 4 does not. LikedByViewer is set for every like.
                    ParseObject activityTable = new ParseObject("ActivityTable");
                    activityTable.put("From", ParseUser.getCurrentUser());
                    activityTable.put("To", item.Caster);
                    activityTable.put("Action", "Liked");
                    activityTable.put("Type", "Stream");
                    activityTable.put("ActedOn", item.ObjectId);
                    // Saved with no callback, so a failed activity save is not reported and does
                    // not roll back the like.
                    activityTable.saveInBackground();
                }
                // The model is updated with the new count, so a later rebind shows the liked state
                // and that count.
                item.LikedByViewer = true;
                item.LikeCount = currentLikesCount;
                // Puts the item object back at the holder's current position. When that slot
                // already holds this item, the list is unchanged in the end. Example: at position
                // 4, index 4 is removed and the same item is added back at 4.
                items.remove(holder.getPosition());
                items.add(holder.getPosition(), item);

                // This set is put in likeAnimations before animatePhotoLike runs, because that
                // method adds the photo heart animators to the same set only when the entry
                // exists.
                if (animated) {
                    final AnimatorSet animatorSet = new AnimatorSet();
                    likeAnimations.put(holder, animatorSet);

                    ObjectAnimator bounceAnimX = ObjectAnimator.ofFloat(holder.btnLike, "scaleX", 0.2f, 1f);
                    bounceAnimX.setDuration(300);
                    bounceAnimX.setInterpolator(OVERSHOOT_INTERPOLATOR);
                    ObjectAnimator bounceAnimY = ObjectAnimator.ofFloat(holder.btnLike, "scaleY", 0.2f, 1f);
                    bounceAnimY.setDuration(300);
                    bounceAnimY.setInterpolator(OVERSHOOT_INTERPOLATOR);
                    bounceAnimY.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            holder.btnLike.setImageResource(R.drawable.ic_heart_red);
                        }
                    });

                    animatorSet.play(bounceAnimX).with(bounceAnimY);

                    animatorSet.start();
                    // Adds the floating heart animation to the set just started, attaches the end
                    // listener that clears the map entry, and starts the set again.
                    animatePhotoLike(holder);
                } else {
                    holder.btnLike.setImageResource(R.drawable.ic_heart_red);
                }
            }
        }
    }

    /**
     * @param view
     * @return
     * @description Long click on the feed image
     */
    @Override
    public boolean onLongClick(View view) {
        // Only the feed image has a branch. It returns false when no long-click listener is set;
        // every other path returns true, which consumes the long click.
        switch (view.getId()) {
            case R.id.ivFeedCenter:
                CellFeedViewHolder holder = (CellFeedViewHolder) view.getTag();
                // The position is read at the time of the long press from the holder stored in the
                // tag.
                int position = holder.getPosition();
                if (onFeedItemLongClickListener == null) return false;
                onFeedItemLongClickListener.onFeedCenterLongClick(view, position);
                break;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // Dispatch is by view id. Each branch casts the tags set in bindDefaultFeedItem, so the
        // tag keys and types here must match that method.
        final int viewId = view.getId();

        // btnComments stores its position in the untagged slot, so it is read with getTag() and no
        // key.
        if (viewId == R.id.btnComments) {
            if (onFeedItemClickListener != null)
                onFeedItemClickListener.onCommentsClick(view, (Integer) view.getTag());
        }
        // What happens when the share button is clicked
        else if (viewId == R.id.btnShare) {
            if (onFeedItemClickListener != null)
                onFeedItemClickListener.onShareClick(view, (Integer) view.getTag(R.string.PositionTag), (String) view.getTag(R.string.ObjectTag));
        } else if (viewId == R.id.btnDelete) {
            if (onFeedItemClickListener != null) {
                onFeedItemClickListener.onDeleteClick(view, (Integer) view.getTag(R.string.PositionTag), (String) view.getTag(R.string.ObjectTag));
            }
        } else if (viewId == R.id.btnMore) {
            if (onFeedItemClickListener != null) {
                onFeedItemClickListener.onMoreClick(view, (Integer) view.getTag(R.string.PositionTag), (String) view.getTag(R.string.ObjectTag));
            }
        } else if (viewId == R.id.btnLike) {
            // The item is looked up by the holder's current position and passed with animated true
            // and firstInit false, which takes the like-tap path.
            CellFeedViewHolder holder = (CellFeedViewHolder) view.getTag();
            int position = holder.getPosition();
            PopularFeedViewModel item = items.get(position);
            updateLikesCounter(holder, true, item, false);
        }
        // ImageView or the ImageViewRoot clicked
        else
        if (viewId == R.id.ivFeedCenter || viewId == R.id.vImageRoot) {
            CellFeedViewHolder holder = (CellFeedViewHolder) view.getTag();
            int position = holder.getPosition();
            if (onFeedItemClickListener != null)
                onFeedItemClickListener.onFeedCenterClick(view, position);
        } else if (viewId == R.id.ivUserProfile) {
            // Both profile controls pass the post's Caster, stored under ObjectTag, as the
            // ParseUser.
            if (onFeedItemClickListener != null)
                onFeedItemClickListener.onProfileClick(view, (Integer) view.getTag(R.string.PositionTag), (ParseUser) view.getTag(R.string.ObjectTag));
        } else if (viewId == R.id.tvUserProfileName) {
            if (onFeedItemClickListener != null)
                onFeedItemClickListener.onProfileClick(view, (Integer) view.getTag(R.string.PositionTag), (ParseUser) view.getTag(R.string.ObjectTag));
        }
    }

    /**
     * @param holder
     * @description Animation of the like image over the feeditem
     */
    private void animatePhotoLike(final CellFeedViewHolder holder) {
        // Without an entry for this holder the method does nothing; the entry's set is the one the
        // heart animations are added to.
        if (likeAnimations.containsKey(holder)) {
            holder.ivLike.setVisibility(View.VISIBLE);

            // The heart starts at a tenth of its size so that its first frame matches the start of
            // the scale-up.
            holder.ivLike.setScaleY(0.1f);
            holder.ivLike.setScaleX(0.1f);

            AnimatorSet animatorSet = likeAnimations.get(holder);
            ObjectAnimator imgScaleUpYAnim = ObjectAnimator.ofFloat(holder.ivLike, "scaleY", 0.1f, 1f);
            imgScaleUpYAnim.setDuration(300);
            imgScaleUpYAnim.setInterpolator(DECCELERATE_INTERPOLATOR);
            ObjectAnimator imgScaleUpXAnim = ObjectAnimator.ofFloat(holder.ivLike, "scaleX", 0.1f, 1f);
            imgScaleUpXAnim.setDuration(300);
            imgScaleUpXAnim.setInterpolator(DECCELERATE_INTERPOLATOR);

            ObjectAnimator imgScaleDownYAnim = ObjectAnimator.ofFloat(holder.ivLike, "scaleY", 1f, 0f);
            imgScaleDownYAnim.setDuration(300);
            imgScaleDownYAnim.setInterpolator(ACCELERATE_INTERPOLATOR);
            ObjectAnimator imgScaleDownXAnim = ObjectAnimator.ofFloat(holder.ivLike, "scaleX", 1f, 0f);
            imgScaleDownXAnim.setDuration(300);
            imgScaleDownXAnim.setInterpolator(ACCELERATE_INTERPOLATOR);

            // The heart grows from 0.1 to 1 over 300 ms, then the shrink to 0 starts after the
            // scale-up, so the whole effect takes 600 ms.
            animatorSet.playTogether(imgScaleUpYAnim, imgScaleUpXAnim);
            animatorSet.play(imgScaleDownYAnim).with(imgScaleDownXAnim).after(imgScaleUpYAnim);
            // When the set finishes, or is cancelled during rebinding, the heart is hidden and the
            // holder leaves the map.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    resetLikeAnimationState(holder);
                }
            });

            animatorSet.start();
        }
    }

    /**
     * @param holder
     * @description Reset the default like layouts in animation
     */
    private void resetLikeAnimationState(CellFeedViewHolder holder) {
        // Removing the entry first means a later animatePhotoLike for this holder does nothing
        // until a new set is registered.
        likeAnimations.remove(holder);
        holder.ivLike.setVisibility(View.GONE);
    }

    /**
     * Compares object identity, not content. Example: after the holder is recycled to another row,
     * items.get(pos) is a different object and the result is false; a holder with no adapter
     * position fails the bounds check.
     */
    private boolean isBoundTo(CellFeedViewHolder holder, PopularFeedViewModel item) {
        int pos = holder.getPosition();
        return pos >= 0 && pos < items.size() && items.get(pos) == item;
    }

    /**
     * The model count is decremented even when the holder has moved on, so the item stays correct
     * for its next bind. The view is touched only when the holder still shows this item.
     */
    private void revertLike(CellFeedViewHolder holder, PopularFeedViewModel item) {
        item.LikeCount -= 1;
        if (isBoundTo(holder, item)) {
            holder.tsLikesCounter.setText("" + item.LikeCount);
            // Uses the same icon rule as binding: red for any positive count, grey outline for 0.
            holder.btnLike.setImageResource(item.LikeCount > 0 ? R.drawable.ic_heart_red : R.drawable.ic_heart_outline_grey);
        }
    }

    /**
     * @param animated
     * @description sets whether items animate and refreshes the list
     */
    public void updateItems(boolean animated) {
        // The flag only affects runEnterAnimation; the full rebind that follows applies no other
        // change.
        animateItems = animated;
        notifyDataSetChanged();
    }

    /**
     * @param onFeedItemLongClickListener
     * @description Sets the long click listener for feed items
     */
    public void setOnFeedItemLongClickListener(onFeedItemLongClickListener onFeedItemLongClickListener) {
        this.onFeedItemLongClickListener = onFeedItemLongClickListener;
    }

    /**
     * @param onFeedItemClickListener
     * @description Sets the click listener for feed items
     */
    public void setOnFeedItemClickListener(OnFeedItemClickListener onFeedItemClickListener) {
        this.onFeedItemClickListener = onFeedItemClickListener;
    }

    /**
     * @description Shows the loading view at the first position
     */

    public void showLoadingView() {
        // Only row 0 is rebound; getItemViewType then reports the loader type for position 0.
        showLoadingView = true;
        notifyItemChanged(0);
    }

    /**
     * @param item
     * @param position
     * @description Insert the items by position
     */
    public void insert(PopularFeedViewModel item, int position) {
        // position may range from 0 to the current size; outside that range ArrayList.add throws.
        items.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * @param position
     * @description remove the items by position
     */
    public void remove(int position) {
        // Example: with 10 items, removing index 3 leaves 9, and the range call then rebinds rows
        // 3 to 8 so their position tags match.
        items.remove(position);
        notifyItemRemoved(position);
        // The rows below move up one: they are bound again, so their position tags follow.
        notifyItemRangeChanged(position, items.size() - position);
    }

    /**
     * @description Clear the feeditem array
     */

    public void clear() {
        // Empties the list and rebinds, so getItemCount returns 0 and getFirstItem returns null
        // until new items are added.
        items.clear();
        notifyDataSetChanged();
    }


    /**
     * @return items.get(0)
     * @description Get the first feeditem
     */

    public PopularFeedViewModel getFirstItem() {
        // Returns null for an empty list instead of throwing.
        return items.size() > 0 ? items.get(0) : null;
    }

    /**
     * Called for taps on tags in the caption or name spans, since this adapter was passed as their
     * listener; the body is empty, so those taps do nothing here.
     */
    @Override
    public void clickedTag(String tag) {

    }


    /**
     * @description Listeners for clicks on feed items
     */

    public interface onFeedItemLongClickListener {
        /**
         * Receives the holder's position at the time of the long press on the feed image.
         */
        void onFeedCenterLongClick(View view, int position);
    }

    /**
     * The position arguments come from view tags or from the holder. Comment taps pass only the
     * position, while delete, more and share also pass the post's object id.
     */
    public interface OnFeedItemClickListener {
        void onCommentsClick(View v, int position);

        void onDeleteClick(View v, int position, String objectId);

        void onMoreClick(View v, int position, String objectId);

        void onProfileClick(View v, int position, ParseUser user);

        void onFeedCenterClick(View v, int position);

        void onShareClick(View v, int position, String objectId);
    }

    /*
    * Holder for a feedItem layout, assigning all the views of the item
    * */

    public class CellFeedViewHolder extends RecyclerView.ViewHolder {

        // Views
        @InjectView(in.dormero.android.R.id.btnComments)
        public ImageButton btnComments;
        @InjectView(in.dormero.android.R.id.btnDelete)
        public ImageButton btnDelete;
        @InjectView(in.dormero.android.R.id.btnLike)
        public ImageButton btnLike;
        @InjectView(in.dormero.android.R.id.btnShare)
        public ImageButton btnShare;
        @InjectView(in.dormero.android.R.id.btnMore)
        public ImageButton btnMore;
        @InjectView(in.dormero.android.R.id.isPrivate)
        public ImageView btnIsPrivate;
        @InjectView(in.dormero.android.R.id.feedmorebtnholder)
        public RelativeLayout feedmorebtnholder;
        @InjectView(in.dormero.android.R.id.allcontentholder)
        public RelativeLayout allcontentholder;
        // switchers
        @InjectView(in.dormero.android.R.id.tsLikesCounter)
        public TextSwitcher tsLikesCounter;
        @InjectView(in.dormero.android.R.id.tsCommentsCounter)
        public TextSwitcher tsCommentsCounter;
        //text views
        @InjectView(in.dormero.android.R.id.tvUserFeedCaption)
        TextView tvUserFeedCaption;
        @InjectView(in.dormero.android.R.id.tvUserProfileName)
        public TextView tvUserProfileName;
        //image views
        @InjectView(in.dormero.android.R.id.ivUserProfile)
        public ImageView ivUserProfile;
        @InjectView(in.dormero.android.R.id.ivFeedCenter)
        public ImageView ivFeedCenter;
        @InjectView(in.dormero.android.R.id.ivLike)
        ImageView ivLike;
        @InjectView(in.dormero.android.R.id.tvGooglePlace)
        TextView tvGooglePlace;
        @InjectView(in.dormero.android.R.id.tvGooglePlace2)
        TextView tvGooglePlace2;
        /**
         * These two fields have no InjectView annotation, so injection leaves them null.
         */
        View vProgressBg;
        SendingProgressView vSendingProgress;
        @InjectView(in.dormero.android.R.id.card_view)
        public
        DraggableVideo card_view;
        @InjectView(in.dormero.android.R.id.timestamp)
        RelativeTimeTextView timestamp;
        @InjectView(in.dormero.android.R.id.noclickdummy1)
        RelativeLayout noclickdummy1;
        @InjectView(in.dormero.android.R.id.noclickdummy2)
        RelativeLayout noclickdummy2;
        @InjectView(in.dormero.android.R.id.vImageRoot)
        public RelativeLayout vImageRoot;

        // Makes tags in caption and user name clickable
        TagSelectingTextView mTagSelectingTextview;

        /**
         * Injection runs before the tag helper is created; both are set by the end of the
         * constructor, before any bind.
         */
        public CellFeedViewHolder(View view) {
            super(view);
            // Runs the injector for this holder against the row view; if the layout lacks any of
            // the annotated ids, construction fails here.
            ButterKnife.inject(FeedAdapter.CellFeedViewHolder.this, view);
            // Each holder gets its own TagSelectingTextView, which bindDefaultFeedItem uses to
            // build the clickable caption and name.
            mTagSelectingTextview = new TagSelectingTextView();

        }
    }

}
