/*
 * Binds each StreamComment to an item_comment row. The comment text is set at once, while the
 * commenter's name and picture come either straight from a loaded ParseUser or from a background
 * fetch. The fetch result is applied only if the row still holds that comment, which is checked
 * through the row's tag. animatedItems records which comments have already played their entry
 * animation. Callers fill the list through setItems or addItemAtPosition, and the holder's
 * listeners read it back by adapter position when tapped.
 */
package in.dormero.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import in.dormero.android.R;
import in.dormero.android.extras.RoundedTransformation;
import in.dormero.android.models.StreamComment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The comments on a stream, one row each: the commenter's picture and name, and the comment.
 * The commenter is fetched when the comment carries only a pointer to them. A tap on a row
 * reports the commenter's id, a long press on the comment text reports the comment and its
 * author. Each row slides in the first time it shows, unless the animations are locked.
 */
public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentViewHolder> {

    /**
     * Used to inflate rows and reach resources and Picasso.
     */
    private final Context context;
    /**
     * setItems stores the caller's list itself, not a copy, and the holders' click listeners index
     * into this same list.
     */
    private ArrayList<StreamComment> items = new ArrayList<>();
    /**
     * Comments whose slide-in has already run, so rebinding one when it scrolls back does not
     * replay it; membership depends on StreamComment's equals and hashCode.
     */
    private final Set<StreamComment> animatedItems = new HashSet<>();
    private boolean animationsLocked = false;
    private boolean delayEnterAnimation = true;
    private onCommentItemClickListener onCommentItemClickListener;
    private onCommentItemLongClickListener onCommentItemLongClickListener;

    public CommentsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Swaps the whole list and redraws every row; later changes made by the caller to this list
     * need their own notify call.
     */
    public void setItems(ArrayList<StreamComment> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public StreamComment getItemByPosition(int position) {
        return items.get(position);
    }

    /**
     * Position must be from 0 to the current size. For example, 0 puts the comment at the top and
     * size appends it; notifyItemInserted lets the item animator slide only that row in.
     */
    public void addItemAtPosition(StreamComment item, int position) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Shows the changed content of the comment at this position.
     */
    public void UpdateItem(int position) {
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setAnimationsLocked(boolean animationsLocked) {
        this.animationsLocked = animationsLocked;
    }

    /**
     * With the delay on, rows entering together slide in one after the other.
     */
    public void setDelayEnterAnimation(boolean delayEnterAnimation) {
        this.delayEnterAnimation = delayEnterAnimation;
    }

    public void setOnCommentItemClickListener(onCommentItemClickListener onCommentItemClickListener) {
        this.onCommentItemClickListener = onCommentItemClickListener;
    }

    public void setOnCommentItemLongClickListener(onCommentItemLongClickListener onCommentItemLongClickListener) {
        this.onCommentItemLongClickListener = onCommentItemLongClickListener;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(final CommentViewHolder holder, int position) {
        final StreamComment comment = items.get(position);
        // The tag is the comment object itself, so the fetch callback can tell by identity whether
        // this holder was rebound meanwhile.
        holder.itemView.setTag(comment);
        holder.tvCommentText.setText(comment.getComment());
        ParseUser user = comment.getUser();
        // isDataAvailable is false when the comment carries only a pointer to the user, so its
        // fields can't be read yet.
        if (user.isDataAvailable()) {
            showUser(holder, user);
        } else {
            // Clears the name and picture a recycled holder may still show from its previous
            // commenter while the fetch runs.
            holder.tvCommentUser.setText("");
            holder.ivUserAvatar.setImageDrawable(null);
            user.fetchIfNeededInBackground(new GetCallback<ParseUser>() {
                @Override
                public void done(ParseUser fetched, ParseException e) {
                    // The holder may show another comment by now.
                    if (e == null && holder.itemView.getTag() == comment) {
                        showUser(holder, fetched);
                    }
                }
            });
        }
        // Runs in both branches, so the row animates even while its commenter is still loading.
        runEnterAnimation(holder.itemView, comment, position);
    }

    private void showUser(CommentViewHolder holder, ParseUser user) {
        // Prefers the "name" field and falls back to the username when it is missing or empty.
        String name = user.getString("name");
        if (name == null || name.isEmpty()) {
            name = user.getUsername();
        }
        holder.tvCommentUser.setText(name);
        String profilePic = user.getString("profilePic");
        // A non-empty profilePic is loaded as a URL; otherwise a letter tile is drawn.
        if (profilePic != null && profilePic.length() > 0) {
            Picasso.with(context).load(profilePic).fit()
                    .transform(new RoundedTransformation(10, 0)).into(holder.ivUserAvatar);
        } else {
            // The tile shows the first character of the display name in upper case, for example
            // "anna" gives "A", on the splash-screen colour with corner radius 10.
            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .textColor(context.getResources().getColor(R.color.dormero_primary))
                    .endConfig()
                    .buildRoundRect(name.substring(0, 1).toUpperCase(), context.getResources().getColor(R.color.dormero_splashScreen), 10);
            // A load still pending from the holder's last user would replace the letter.
            Picasso.with(context).cancelRequest(holder.ivUserAvatar);
            holder.ivUserAvatar.setImageDrawable(drawable);
        }
    }

    private void runEnterAnimation(View view, StreamComment comment, int position) {
        // Locking skips the animation for every row, and a comment already in the set skips it
        // too.
        if (animationsLocked || animatedItems.contains(comment)) {
            return;
        }
        // Recorded before the animation starts, so a second bind during the 300 ms does not
        // restart it.
        animatedItems.add(comment);
        view.setTranslationY(100);
        view.setAlpha(0.f);
        // With the delay on, each row waits 20 ms per position; the row at position 4 starts after
        // 80 ms, and with the delay off every row starts at once.
        view.animate().translationY(0).alpha(1.f)
                .setStartDelay(delayEnterAnimation ? 20 * position : 0)
                .setInterpolator(new DecelerateInterpolator(2.f))
                .setDuration(300)
                .start();
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {
        ImageView ivUserAvatar;
        TextView tvCommentUser;
        TextView tvCommentText;

        public CommentViewHolder(View view) {
            super(view);
            ivUserAvatar = (ImageView) view.findViewById(R.id.ivUserAvatar);
            tvCommentUser = (TextView) view.findViewById(R.id.tvCommentUser);
            tvCommentText = (TextView) view.findViewById(R.id.tvCommentText);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // getAdapterPosition is NO_POSITION while the row is being removed or laid out
                    // anew, and items.get would fail on it.
                    if (onCommentItemClickListener != null && position != RecyclerView.NO_POSITION) {
                        onCommentItemClickListener.onCommentItemClickListener(v, position,
                                items.get(position).getUser().getObjectId());
                    }
                }
            });
            // The long press is on the comment's TextView, whose text the edit dialog starts from.
            tvCommentText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getAdapterPosition();
                    if (onCommentItemLongClickListener != null && position != RecyclerView.NO_POSITION) {
                        StreamComment comment = items.get(position);
                        // Passes the comment's own id and its author's id, and returning true
                        // consumes the long press so no click follows.
                        onCommentItemLongClickListener.onCommentItemLongClick(v, position,
                                comment.getObjectId(), comment.getUser().getObjectId());
                        return true;
                    }
                    // Returning false when nobody listens leaves the long press unhandled.
                    return false;
                }
            });
        }
    }

    public interface onCommentItemClickListener {
        /**
         * userId is the object id of the tapped comment's author.
         */
        void onCommentItemClickListener(View v, int position, String userId);
    }

    public interface onCommentItemLongClickListener {
        /**
         * objectId is the comment's id and commenter is its author's id.
         */
        void onCommentItemLongClick(View v, int position, String objectId, String commenter);
    }
}
