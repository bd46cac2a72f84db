/*
 * Backs a RecyclerView of feed posts: it keeps its own list of PopularFeedViewModel items, binds
 * each one into a CellFeedViewHolder, and routes taps on a row's views to the registered
 * listeners. Binding fills the views from the item at once, then starts Parse queries whose
 * callbacks refresh live state, comment count and the viewer's like state. Those callbacks write
 * only to holders that isBoundTo still ties to the same item. Views carry their position, object
 * id or holder in tags set during binding, and onClick reads them back. Like taps go through
 * updateLikesCounter, which saves to Parse and plays animations tracked per holder in
 * likeAnimations.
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
import com.squareup.picasso.Picasso;

import in.dormero.android.R;
import in.dormero.android.extras.RoundedTransformation;
import in.dormero.android.extras.Util;
import in.dormero.android.interfaces.TagClick;
import in.dormero.android.models.PopularFeedViewModel;
import in.dormero.android.models.Stream;
import in.dormero.android.models.StreamPublicInformation;
import in.dormero.android.views.AspectFrameLayout;
import in.dormero.android.views.SendingProgressView;
import in.dormero.android.views.TagSelectingTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LiveFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
  implements View.OnClickListener, View.OnLongClickListener, TagClick{
    /**
     * getItemViewType reports VIEW_TYPE_LOADER only for position 0 while showLoadingView is set;
     * every other row is VIEW_TYPE_DEFAULT.
     */
    private static final int VIEW_TYPE_DEFAULT = 1;
    private static final int VIEW_TYPE_LOADER = 2;

    /**
     * Shared by all holders' like animations. The overshoot tension of 4 makes the heart bounce
     * past full size before it settles.
     */
    private static final DecelerateInterpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private static final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    private static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4);

    /**
     * Read by runEnterAnimation. Positions at or above ANIMATED_ITEMS_COUNT - 1, that is 1 and up,
     * skip the enter slide, so only position 0 can slide in.
     */
    private static final int ANIMATED_ITEMS_COUNT = 2;
    static final int LINEAR = 0;

    private OnFeedItemClickListener onFeedItemClickListener;
    private onFeedItemLongClickListener onFeedItemLongClickListener;
    boolean mMarginsFixed = false;
    private Context context;
    /**
     * Every mutator below changes this list, and every position handed to a callback indexes into
     * it.
     */
    private ArrayList<PopularFeedViewModel> items;

    /**
     * Highest position that has run the enter slide. Starting at -1 lets position 0 qualify the
     * first time, and later binds of that same position do not slide again.
     */
    private int lastAnimatedPosition = -1;
    private boolean animateItems = false;
    /**
     * Maps a holder to its running like AnimatorSet. An entry exists from the start of an
     * animation until resetLikeAnimationState removes it, and binding cancels any entry left on a
     * reused holder.
     */
    private final Map<RecyclerView.ViewHolder, AnimatorSet> likeAnimations = new HashMap<>();

    private boolean showLoadingView = false;
    private int loadingViewSize = Util.dpToPx(200);

    /**
     * Adds data's elements to a new list, so later adds to or removes from the caller's list do
     * not change the adapter. The element objects themselves are shared, and the background
     * callbacks mutate them.
     */
    public LiveFeedAdapter(ArrayList<PopularFeedViewModel> data, Context context) {
        this.context = context;
        items = new ArrayList<>();
        items.addAll(data);
    }

    /**
     * Appends with no notify call, so the RecyclerView shows the new row only after a later
     * notify, such as the one in AddItems or updateItems.
     */
    public void AddItem( PopularFeedViewModel item)
    {
        items.add(item);
    }

    public void AddItems(ArrayList<PopularFeedViewModel> Items){
        items.addAll(Items);
        notifyDataSetChanged();
    }


    /**
     * Rebinding the row also restarts its Parse queries in bindDefaultFeedItem.
     */
    public void UpdatedItem(int pos)
    {
        notifyItemChanged(pos);
    }

    /**
     * Returns null for positions past the end. A negative position still throws from
     * ArrayList.get.
     */
    public PopularFeedViewModel getItemByPosition(int position){
        return (position >= items.size()) ? null : items.get(position);
    }
    public String getItemObjectId(int position){
        return (position >= items.size()) ? null : items.get(position).ObjectId;
    }
    public PopularFeedViewModel getItem(int position)
    {
        return  (position < items.size())?items.get(position):null;
    }


    @Override
    public int getItemViewType(int position) {
        // Example: with showLoadingView set, position 0 gives 2 and position 1 gives 1.
        return ((showLoadingView && position == 0)) ? VIEW_TYPE_LOADER : VIEW_TYPE_DEFAULT;
    }

    /**
     * viewType is not read: every holder is built from live_feed_item. Listeners are attached once
     * per holder here, all pointing at this adapter. The per-item data they need travels in view
     * tags written on each bind.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.live_feed_item, parent, false);
        CellFeedViewHolder cellFeedViewHolder = new CellFeedViewHolder(view);
        cellFeedViewHolder.btnComments.setOnClickListener(this);
        cellFeedViewHolder.btnMore.setOnClickListener(this);
        cellFeedViewHolder.btnShare.setOnClickListener(this);
        cellFeedViewHolder.ivFeedCenter.setOnClickListener(this);
        cellFeedViewHolder.live_feed_item_container.setOnClickListener(this);
        cellFeedViewHolder.btnLike.setOnClickListener(this);
        cellFeedViewHolder.ivUserProfile.setOnClickListener(this);
        cellFeedViewHolder.tvUserProfileName.setOnClickListener(this);
        cellFeedViewHolder.ivFeedCenter.setOnLongClickListener(this);
        cellFeedViewHolder.btnDelete.setOnClickListener(this);


        return cellFeedViewHolder;
    }

    /**
     * Slides a row up from one screen height below to its resting place over 700 ms. Example: with
     * animateItems set and lastAnimatedPosition at -1, position 0 slides and sets the marker to 0.
     * A later bind of position 0 then skips, and position 1 is always stopped by the
     * ANIMATED_ITEMS_COUNT check.
     */
    private void runEnterAnimation(View view, int position) {
        if (!animateItems || position >= ANIMATED_ITEMS_COUNT - 1) {
            return;
        }

        if (position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            view.setTranslationY(Util.getScreenHeight(context));
            view.animate()
                    .translationY(0)
                    .setInterpolator(new DecelerateInterpolator(3.f))
                    .setDuration(700)
                    .start();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        // The cast holds because onCreateViewHolder builds only CellFeedViewHolder instances.
        CellFeedViewHolder holder = (CellFeedViewHolder)viewHolder;
        bindDefaultFeedItem(position, holder);
    }

    private void bindDefaultFeedItem(final int position, final CellFeedViewHolder holder) {
        final PopularFeedViewModel item = items.get(position);

        // A live item is checked against the stream's current state in the background. An item
        // that no longer streams is marked not live, so later binds take the else branch.
        if (item.IsLive) {
            Stream stream = Stream.createWithoutData(Stream.class,item.ObjectId);
            stream.fetchIfNeededInBackground(new GetCallback<Stream>() {
                @Override
                public void done(final Stream parseObject, ParseException e) {
                    // On failure the callback does nothing, so the label keeps whatever visibility
                    // the holder last had.
                    if (e == null) {
                        if(parseObject.getStreamState().equals("STREAMING") || parseObject.getStreamState().equals("DELAYEDSTREAMING")){
                            // Guards against the holder having been recycled for another item
                            // while the fetch ran.
                            if (isBoundTo(holder, item)) {
                                holder.liveLabelStale.setVisibility(View.VISIBLE);
                            }

                        }
                        else
                       {
                           // The item is changed in place. Its index is looked up again because
                           // positions may have shifted since binding, and notifyItemChanged
                           // rebinds the row through the non-live branch. indexOf gives -1 once
                           // the item has been removed, and then no row is notified.
                           item.IsLive = false;
                           if (items.indexOf(item) >= 0) {
                               notifyItemChanged(items.indexOf(item));
                           }
                           if (isBoundTo(holder, item)) {
                               holder.liveLabelStale.setVisibility(View.INVISIBLE);
                           }


                       }
                    }


                }
            });


        }
        else
        {
            holder.liveLabelStale.setVisibility(View.INVISIBLE);
        }

        // btnComments stores a bare position, while btnMore, btnShare, btnDelete and the two
        // profile views use the PositionTag and ObjectTag keys. The feed image, container and like
        // button store the holder itself, so their handlers read the holder's position at tap time
        // instead of the one from binding.
        holder.btnComments.setTag(position);
        holder.btnMore.setTag(R.string.PositionTag,position);
        holder.btnMore.setTag(R.string.ObjectTag,item.ObjectId);
        holder.btnMore.setTag(R.string.HolderTag,holder);
        holder.ivFeedCenter.setTag(holder);
        holder.live_feed_item_container.setTag(holder);
        holder.btnLike.setTag(holder);
        holder.btnShare.setTag(R.string.PositionTag,(position));
        holder.btnShare.setTag(R.string.ObjectTag,item.ObjectId);
        holder.btnDelete.setTag(R.string.PositionTag,(position));
        holder.btnDelete.setTag(R.string.ObjectTag,item.ObjectId);
        holder.tvUserProfileName.setTag(R.string.PositionTag,(position));
        holder.tvUserProfileName.setTag(R.string.ObjectTag,item.Caster);
        holder.ivUserProfile.setTag(R.string.PositionTag,(position));
        holder.ivUserProfile.setTag(R.string.ObjectTag,item.Caster);

        // Only the caster of the post sees and can press delete. GONE also frees the button's
        // layout space for every other viewer.
        if (item.Caster.getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
            //display delete button...
            holder.btnDelete.setVisibility(View.VISIBLE);
            holder.btnDelete.setEnabled(true);

        } else {
            holder.btnDelete.setVisibility(View.GONE);
            holder.btnDelete.setEnabled(false);

        }
        if (item.isPrivate) {
            holder.btnShare.setEnabled(false);
        } else {
            holder.btnShare.setEnabled(true);
        }

        // Place text shows only when ShowLocation is set and both City and Country are non-null.
        // Every other case blanks both fields, so a recycled holder shows no old place. The
        // Location tag is set only in the shown case.
        if (item.ShowLocation)
        {
            if(item.City != null && item.Country!= null) {
                holder.tvGooglePlace.setText(item.City);
                holder.tvGooglePlace.setTag(item.Location);

                holder.tvGooglePlace2.setText(item.Country);
                holder.tvGooglePlace2.setTag(item.Location);
            }
            else
            {
                holder.tvGooglePlace.setText("");
                holder.tvGooglePlace2.setText("");
            }

        }
        else
        {
            holder.tvGooglePlace.setText("");
            holder.tvGooglePlace2.setText("");
        }

        // LinkMovementMethod lets the clickable spans built by addClickablePart receive taps,
        // which call clickedTag on this adapter. An empty or null caption uses INVISIBLE, which
        // keeps its space in the layout.
        if(item.Description != null && item.Description.length()>0) {
            holder.tvUserFeedCaption.setVisibility(View.VISIBLE);
            holder.tvUserFeedCaption.setMovementMethod(LinkMovementMethod.getInstance());
            holder.tvUserFeedCaption.setText(holder.mTagSelectingTextview.addClickablePart(Html.fromHtml(item.Description), this, 0, "#c0392b"), TextView.BufferType.SPANNABLE);
        }
        else
        {
            holder.tvUserFeedCaption.setVisibility(View.INVISIBLE);
            holder.tvUserFeedCaption.setText("");

        }

        String name = item.Caster.getUsername();
        String profilepic = item.Caster.getString("profilePic");

        // A blurred item hides the caster: the name becomes "someone", and the empty profilepic
        // forces the letter avatar below, which then shows "S".
        if(item.isBlurred)
        {
            name = "someone";
            profilepic = "";
        }
        // Tagging the request with context lets callers pause or cancel this context's loads as a
        // group. The placeholder shows while loading and on failure.
        Picasso.with(context)
                .load(item.ThumbnailUrl)
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .tag(context)
                .into(holder.ivFeedCenter);
        holder.timestamp.setReferenceTime(item.CreatedAt.getTime());
        holder.tvUserProfileName.setText(holder.mTagSelectingTextview.addClickablePart(Html.fromHtml("<b>" + name + "</b>"), this, 0, "#c0392b"), TextView.BufferType.SPANNABLE);

        // The stored comment count is shown at once; the query below replaces it only when the
        // server value differs.
        updateCommentsCounter(holder, item);
        ParseQuery<Stream> query2 = new ParseQuery<Stream>(Stream.class);
        query2.include("streamPublicInformation");
        // Two chained queries run here. The first loads the stream with streamPublicInformation
        // included, so the comment count needs no extra fetch. The second counts
        // StreamPublicInformation rows with that objectId whose likes relation holds the current
        // user, so its result is 0 or 1.
        query2.getInBackground(item.ObjectId, new GetCallback<Stream>() {
            public void done(Stream streamItem, ParseException e) {
                if (e == null) {
                    StreamPublicInformation upi = (StreamPublicInformation)streamItem.getParseObject("streamPublicInformation");
                    if (upi.getCommentCount() != item.CommentCount) {
                        item.CommentCount = upi.getCommentCount();
                        if (isBoundTo(holder, item)) {
                            updateCommentsCounter(holder,item);
                        }
                    }
                    ParseQuery<StreamPublicInformation> query = new ParseQuery<StreamPublicInformation>(StreamPublicInformation.class);
                    query.whereEqualTo("likes", ParseUser.getCurrentUser());
                    query.whereEqualTo("objectId",upi.getObjectId());
                    query.countInBackground(new CountCallback() {
                        @Override
                        public void done(int i, ParseException e) {
                            if (e == null) {
                                boolean liked = false;
                                // A count above 0 means the viewer has liked the post. A failed
                                // count is treated as not liked, and the heart is redrawn in both
                                // cases.
                                if (i > 0) {
                                    liked = true;
                                }
                                item.LikedByViewer = liked;
                            } else {
                                item.LikedByViewer = false;
                            }
                            if (isBoundTo(holder, item)) {
                                // firstInit true with animated false only redraws the counter and
                                // heart; it never writes to Parse.
                                updateLikesCounter(holder,false,item,true);
                            }
                        }
                    });
                }
            }
        });

        // Otherwise a letter avatar is drawn: the first character of name, upper-cased, on a
        // rounded rectangle with corner radius 10 in the splash-screen colour. For the name
        // "maria" it shows "M".
        if(profilepic != null &&  profilepic.length() > 0 ) {

            Picasso.with(context)
                    .load(profilepic).fit()
                    .transform(new RoundedTransformation(10, 0))
                    .into(holder.ivUserProfile);
        }
        else
        {
            StringBuilder str = new StringBuilder();
            str.append(name.substring(0,1).toUpperCase());
            TextDrawable drawable = TextDrawable.builder().buildRoundRect(str.toString(),
                    context.getResources().getColor(R.color.dormero_splashScreen), 10);

            // A load still pending from the holder's last user would replace the letter.
            Picasso.with(context).cancelRequest(holder.ivUserProfile);
            holder.ivUserProfile.setImageDrawable(drawable);
        }

        // Stops a like animation still running on this reused holder. AnimatorSet.cancel also
        // delivers onAnimationEnd, so any set carrying the reset listener drops its entry and
        // hides ivLike.
        if (likeAnimations.containsKey(holder)) {
            likeAnimations.get(holder).cancel();
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * TextSwitcher.setText shows the text on its next child, so each count change passes through
     * the switcher's in and out animations if it has them.
     */
    private void updateCommentsCounter(CellFeedViewHolder holder, PopularFeedViewModel item) {
        int currentCommentsCount = item.CommentCount;
        holder.tsCommentsCounter.setText("" + currentCommentsCount);
    }

    /**
     * Checks that the holder's current position still holds this exact object, compared by
     * reference. Example: a holder bound to item A at position 3 and then rebound to B at position
     * 3 gives items.get(3) == B, so A's late callback gets false and leaves the views alone.
     * Unbound holders report -1 and also get false.
     */
    private boolean isBoundTo(CellFeedViewHolder holder, PopularFeedViewModel item) {
        int current = holder.getPosition();
        return current >= 0 && current < items.size() && items.get(current) == item;
    }

    /**
     * The method has two modes. With firstInit true it redraws the counter and heart from item.
     * With firstInit false it handles a like tap, writing the like to Parse and updating item.
     * animated adds the bounce in either mode.
     */
    private void updateLikesCounter(final CellFeedViewHolder holder, boolean animated, final PopularFeedViewModel item, boolean firstInit) {
        long currentLikesCount = item.LikeCount;

        if(firstInit) {
            holder.tsLikesCounter.setText("" + currentLikesCount);
            if (item.LikedByViewer) {

                if (animated) {
                    // The set is stored in likeAnimations before it starts so a rebind can cancel
                    // it; its end listener removes the entry again.
                    AnimatorSet animatorSet = new AnimatorSet();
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
                            // The red heart is set when the Y bounce starts, so it first appears
                            // at 0.2 scale and grows to full size.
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
                // When the viewer has not liked the post, the heart is still red if anyone has
                // liked it, and grey outline only at a count of 0.
                if (currentLikesCount > 0) {
                    holder.btnLike.setImageResource(R.drawable.ic_heart_red);
                } else {
                    holder.btnLike.setImageResource(R.drawable.ic_heart_outline_grey);
                }
            }
        }

        else
        {
            // Tapping like on the viewer's own post does nothing: no count change, no save and no
            // animation.
            if(!item.Caster.getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {


                // The shown count rises locally at once, while the server count is raised
                // separately in the background without waiting.
                currentLikesCount += 1;

                holder.tsLikesCounter.setText("" + currentLikesCount);

                // Fetches the stream, then its streamPublicInformation, then increments the like
                // count, adds the current user to the likes relation and saves, all in the
                // background. A failure at any step ends the chain silently, with the local count
                // already raised.
                final Stream obj = ParseObject.createWithoutData(Stream.class, item.ObjectId);
                obj.fetchIfNeededInBackground(new GetCallback<Stream>() {
                    public void done(final Stream parseObject, ParseException e) {
                        if (e == null) {
                            parseObject.getParseObject("streamPublicInformation").fetchIfNeededInBackground(new GetCallback<StreamPublicInformation>() {
                                @Override
                                public void done(StreamPublicInformation parseObject, ParseException e) {
                                    if (e == null) {
                                        parseObject.incrementLikeCount();
                                        ParseRelation<ParseObject> relation = parseObject.getRelation("likes");
                                        relation.add(ParseUser.getCurrentUser());
                                        parseObject.saveInBackground();
                                    }
                                }
                            });
                        }
                    }
                });
                // Writes an activity entry only when this like takes the count to 1. For example,
                // 0 to 1 writes an entry, but 4 to 5 does not. LikedByViewer is set for every like.
                if(currentLikesCount == 1) {
                    //Save an entry in to the Activity table...
                    ParseObject activityTable = new ParseObject("ActivityTable");
                    activityTable.put("From",ParseUser.getCurrentUser());
                    activityTable.put("To",item.Caster);
                    activityTable.put("Action","Liked");
                    activityTable.put("Type","Stream");
                    activityTable.put("ActedOn",item.ObjectId);
                    activityTable.saveInBackground();
                }
                item.LikedByViewer = true;
                item.LikeCount = currentLikesCount;

                // Removing and re-adding at the holder's position puts the same object back at the
                // same index, so size and order are unchanged. No notify is sent because the views
                // were already updated directly.
                items.remove(holder.getPosition());
                items.add(holder.getPosition(),item);

                if(animated) {

                    // This set is stored before animatePhotoLike runs. That method finds it in
                    // likeAnimations and adds the ivLike pop and the reset listener to it.
                    AnimatorSet animatorSet = new AnimatorSet();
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

                    animatePhotoLike(holder);
                }
                else
                {
                    holder.btnLike.setImageResource(R.drawable.ic_heart_red);
                }
            }



        }
    }
    /**
     * Only ivFeedCenter registers this listener. Returning false when no long-click listener is
     * set leaves the event unconsumed; every other path reports it as handled.
     */
    @Override
    public boolean onLongClick(View view) {

        int viewId = view.getId();

            if (viewId == R.id.ivFeedCenter) {
                if (onFeedItemLongClickListener != null) {
                    final CellFeedViewHolder holder = (CellFeedViewHolder) view.getTag();
                    final int pos = holder.getPosition();
                    onFeedItemLongClickListener.onFeedCenterLongClick(view, pos);
                } else {
                    return false;
                }
            }

        return true;
    }



    /**
     * Dispatches by view id. Every branch except btnLike only forwards to onFeedItemClickListener
     * and does nothing while it is null; btnLike is handled here in the adapter.
     */
    @Override
    public void onClick(View view) {
        final int viewId = view.getId();
            if (viewId == R.id.btnComments) {

                if (onFeedItemClickListener != null)
                    onFeedItemClickListener.onCommentsClick(view, (int) view.getTag());
            } else if (viewId == R.id.btnShare) {

                if (onFeedItemClickListener != null)
                    onFeedItemClickListener.onShareClick(view, (int) view.getTag(R.string.PositionTag), (String) view.getTag(R.string.ObjectTag));
            } else if (viewId == R.id.btnDelete) {

                if (onFeedItemClickListener != null)
                    onFeedItemClickListener.onDeleteClick(view, (int) view.getTag(R.string.PositionTag), (String) view.getTag(R.string.ObjectTag));
            } else if (viewId == R.id.btnMore) {

                if (onFeedItemClickListener != null)
                    onFeedItemClickListener.onMoreClick(view, (int) view.getTag(R.string.PositionTag), (String) view.getTag(R.string.ObjectTag));
            } else if (viewId == R.id.btnLike) {
                // The holder's current position finds the item, and updateLikesCounter then runs
                // in tap mode with animation.
                final CellFeedViewHolder holder = (CellFeedViewHolder) view.getTag();
                final int pos = holder.getPosition();

                final PopularFeedViewModel item = items.get(pos);

                updateLikesCounter(holder, true, item, false);

            } else if (viewId == R.id.ivFeedCenter || viewId == R.id.live_feed_item_container) {
                // The feed image and the container both report a centre click, using the holder's
                // position at tap time.
                final CellFeedViewHolder holder = (CellFeedViewHolder) view.getTag();
                final int pos = holder.getPosition();
                if (onFeedItemClickListener != null)
                    onFeedItemClickListener.onFeedCenterClick(view, pos);

            } else if (viewId == R.id.ivUserProfile) {
                if (onFeedItemClickListener != null)
                    onFeedItemClickListener.onProfileClick(view, (int) view.getTag(R.string.PositionTag), (ParseUser) view.getTag(R.string.ObjectTag));
            } else if (viewId == R.id.tvUserProfileName) {
                if (onFeedItemClickListener != null)
                    onFeedItemClickListener.onProfileClick(view, (int) view.getTag(R.string.PositionTag), (ParseUser) view.getTag(R.string.ObjectTag));
            }
    }

    /**
     * Runs only when updateLikesCounter has stored a set for this holder; otherwise ivLike stays
     * hidden. Timing: the overlay grows from 0.1 to 1 over 300 ms while decelerating, then shrinks
     * from 1 to 0 over another 300 ms while accelerating, 600 ms in all. The listener then hides
     * it again.
     */
    private void animatePhotoLike(final CellFeedViewHolder holder) {
        if (likeAnimations.containsKey(holder)) {
            holder.ivLike.setVisibility(View.VISIBLE);

            holder.ivLike.setScaleY(0.1f);
            holder.ivLike.setScaleX(0.1f);

            AnimatorSet animatorSet = likeAnimations.get(holder);
            ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(holder.ivLike, "scaleY", 0.1f, 1f);
            scaleDownY.setDuration(300);
            scaleDownY.setInterpolator(DECCELERATE_INTERPOLATOR);

            ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(holder.ivLike, "scaleX", 0.1f, 1f);
            scaleDownX.setDuration(300);
            scaleDownX.setInterpolator(DECCELERATE_INTERPOLATOR);

            ObjectAnimator scaleDownY2 = ObjectAnimator.ofFloat(holder.ivLike, "scaleY", 1f, 0f);
            scaleDownY2.setDuration(300);
            scaleDownY2.setInterpolator(ACCELERATE_INTERPOLATOR);

            ObjectAnimator scaleDownX2 = ObjectAnimator.ofFloat(holder.ivLike, "scaleX", 1f, 0f);
            scaleDownX2.setDuration(300);
            scaleDownX2.setInterpolator(ACCELERATE_INTERPOLATOR);

            animatorSet.playTogether(scaleDownY, scaleDownX);
            animatorSet.play(scaleDownY2).with(scaleDownX2).after(scaleDownY);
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
     * Shared end step for both like animations. It drops the map entry, so binding no longer
     * cancels the set, and hides the overlay.
     */
    private void resetLikeAnimationState(CellFeedViewHolder holder) {
        likeAnimations.remove(holder);
        holder.ivLike.setVisibility(View.GONE);
    }

    /**
     * animateItems is read by runEnterAnimation, and the full refresh rebinds every row.
     */
    public void updateItems(boolean animated) {
        animateItems = animated;
        notifyDataSetChanged();
    }

    public void setOnFeedItemLongClickListener(onFeedItemLongClickListener onFeedItemLongClickListener) {
        this.onFeedItemLongClickListener = onFeedItemLongClickListener;
    }

    public void setOnFeedItemClickListener(OnFeedItemClickListener onFeedItemClickListener) {
        this.onFeedItemClickListener = onFeedItemClickListener;
    }

    /**
     * Turns row 0 into the loader type; notifyItemChanged(0) rebinds that row, so its view type is
     * checked again.
     */
    public void showLoadingView() {
        showLoadingView = true;
        notifyItemChanged(0);
    }

    /**
     * Worked example: with 5 items, inserting at 2 gives 6. notifyItemRangeChanged(3, 3) then
     * rebinds positions 3 to 5, so their position tags match their new indices.
     */
    public void insert(PopularFeedViewModel item, int position)
    {
        items.add(position,item);
        notifyItemInserted(position);
        notifyItemRangeChanged(position + 1, items.size() - position - 1);
    }

    /**
     * Worked example: with 5 items, remove(1) leaves 4. notifyItemRangeChanged(1, 3) rebinds
     * positions 1 to 3, whose stored position tags each dropped by one. An out-of-range position
     * throws from ArrayList.remove before any notify.
     */
    public void remove(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size() - position);
    }

    public void clear() {

        items.clear();
        notifyDataSetChanged();
    }
    /**
     * Returns null when the list is empty.
     */
    public PopularFeedViewModel getFirstItem(){
        return (items.size()>0)? items.get(0): null;
    }
    public class CellFeedViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.tvUserProfileName)
        TextView tvUserProfileName;
        @InjectView(R.id.card_view)
        View card_view;
        @InjectView(R.id.live_feed_item_container)
        RelativeLayout live_feed_item_container;
        @InjectView(R.id.timestamp)
        RelativeTimeTextView timestamp;
        @InjectView(R.id.ivFeedCenter)
        ImageView ivFeedCenter;
        @InjectView(R.id.btnComments)
        ImageButton btnComments;
        @InjectView(R.id.btnLike)
        ImageButton btnLike;
        @InjectView(R.id.btnShare)
        ImageButton btnShare;
        @InjectView(R.id.btnDelete)
        ImageButton btnDelete;
        @InjectView(R.id.btnMore)
        ImageButton btnMore;
        @InjectView(R.id.ivLike)
        ImageView ivLike;
        @InjectView(R.id.tsLikesCounter)
        TextSwitcher tsLikesCounter;
        @InjectView(R.id.tsCommentsCounter)
        TextSwitcher tsCommentsCounter;
        @InjectView(R.id.ivUserProfile)
        ImageView ivUserProfile;
        @InjectView(R.id.vImageRoot)
        AspectFrameLayout vImageRoot;
        @InjectView(R.id.tvUserFeedCaption)
        TextView tvUserFeedCaption;
        @InjectView(R.id.tvGooglePlace)
        TextView tvGooglePlace;
        @InjectView(R.id.tvGooglePlace2)
        TextView tvGooglePlace2;

        @InjectView(R.id.liveLabelStale)
        public TextView liveLabelStale;


        View vProgressBg;
        SendingProgressView vSendingProgress;

        TagSelectingTextView mTagSelectingTextview;




        public CellFeedViewHolder(View itemView) {

            super(itemView);
            // ButterKnife.inject fills every @InjectView field before onCreateViewHolder attaches
            // listeners; a layout missing one of those ids throws here.
            ButterKnife.inject(this, itemView);
            // Each holder owns its own TagSelectingTextView, which builds the clickable caption
            // and name text during binding.
            mTagSelectingTextview = new TagSelectingTextView();
        }
    }

    /**
     * Callbacks for row taps. Positions for comments, more, share, delete and profile come from
     * tags written at bind time, while onFeedCenterClick gets the holder's position at tap time.
     */
    public interface OnFeedItemClickListener {
        void onCommentsClick(View v, int position);

        void onMoreClick(View v, int position, String objectId);

        void onDeleteClick(View v, int position, String objectId);

        void onProfileClick(View v, int position, ParseUser user);

        void onFeedCenterClick(View v, int position);

        void onShareClick(View v, int position, String objectId);


    }

    /**
     * Called only for long presses on the feed image, with the holder's position at press time.
     */
    public interface onFeedItemLongClickListener {
        void onFeedCenterLongClick(View v, int position);

    }

    /**
     * Receives taps on tag spans in captions and names, because binding passes this adapter to
     * addClickablePart; the body takes no action.
     */
    @Override
    public void clickedTag(String tag) {

    }
}
