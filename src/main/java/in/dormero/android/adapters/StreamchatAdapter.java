/*
 * Shows the latest stream chat comments in a RecyclerView, each row with the comment rendered from
 * HTML and the author as @username. addItem appends one comment, drops the oldest once eight or
 * more are held, and sends item-level notifications. setItems and clear change the list without
 * notifying, so callers follow them with updateItems. Rows slide and fade in as they first appear
 * until one animation finishes; after that, animations stay off until setAnimationsLocked(false).
 */
package in.dormero.android.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import in.dormero.android.R;
import in.dormero.android.models.StreamChat;

import java.util.ArrayList;

public class StreamchatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Highest position animated so far; only rows beyond it animate.
     */
    private int lastAnimatedPosition = -1;
    private boolean animationsLocked = false;
    private boolean delayEnterAnimation = true;
    private ArrayList<StreamChat> items= new ArrayList<StreamChat>();


    public StreamchatAdapter(Context context)
    {
        this.context = context;
    }
    public void setItems(ArrayList<StreamChat> _items)
    {
        // Appends to the current comments rather than replacing them.
        items.addAll(_items);

    }
    public  void clear ()
    {
        items.clear();
    }
    public StreamChat getItemByPosition(int position)
    {
        // Positions at or past the end return null instead of throwing.
        if (position>=getItemCount())
            return null;
        return items.get(position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_streamchat,parent,false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Runs before the text is set, so a row reached for the first time starts hidden and
        // offset.
        runEnterAnimation(holder.itemView, position);
        StreamChat item = items.get(position);
        CommentViewHolder commentViewHolder = (CommentViewHolder)holder;
        commentViewHolder.tvComment.setText(Html.fromHtml(item.Comment), TextView.BufferType.SPANNABLE);
        commentViewHolder.tvCommentUserName.setText("@"+item.Username);

    }
    /**
     * Slides new rows up and fades them in; locks further animations once one has finished.
     */
    private void runEnterAnimation(View view, int position) {
        if (animationsLocked)
            return;
        if (position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            view.setTranslationY(100);
            view.setAlpha(0.f);
            // With the delay enabled, each row starts 20 ms per position later: position 3 waits
            // 60 ms.
            view.animate()
                    .translationY(0)
                    .alpha(1.f)
                    .setStartDelay(delayEnterAnimation ? 20 * (position) : 0)
                    .setInterpolator(new DecelerateInterpolator(2.f))
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animationsLocked = true;
                        }
                    })
                    .start();
        }
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    public void updateItems() {
        notifyDataSetChanged();
    }
    public void addItem(StreamChat item)
    {
        // With eight or more comments, the oldest is removed and notified first, so a list filled
        // only by addItem never exceeds eight.
        if (items.size()>=8)
        {
            items.remove(0);
            notifyItemRemoved(0);
        }
        items.add(item);
        // The first comment in an empty list triggers a full refresh instead of an insert
        // notification.
        if (items.size() > 1) {
            notifyItemInserted(items.size() - 1);
        } else
            notifyDataSetChanged();
    }
    public void UpdateItem(int position)
    {
        notifyItemChanged(position);
    }

    public void setAnimationsLocked(boolean animationsLocked) {
        this.animationsLocked = animationsLocked;
    }

    public void setDelayEnterAnimation(boolean delayEnterAnimation) {
        this.delayEnterAnimation = delayEnterAnimation;
    }

    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        EmojiconTextView tvComment;
        TextView tvCommentUserName;
        public CommentViewHolder(View itemView) {
            super(itemView);
            tvComment = (EmojiconTextView)itemView.findViewById(R.id.tvComment);
            tvCommentUserName = (TextView)itemView.findViewById(R.id.tvCommentUserName);
        }
    }


}
