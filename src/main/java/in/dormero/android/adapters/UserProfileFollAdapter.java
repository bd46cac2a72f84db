/*
 * Backs a RecyclerView list of user cards, each showing a user's name, handle, bio, avatar,
 * follower, following and post counts, and a follow button. Rows come from a private copy of the
 * given list of view models, and binding fills a card from the model's Parse user. The first time
 * a model is bound, background Parse queries look up whether the current user follows that user
 * and fetch the user's public stats. The answers are cached on the model behind its loaded flags,
 * so later binds reuse them. Each bind stores the row position in view tags, and clicks on the
 * button or card pass that position to the OnItemClickListener the caller set.
 */
package in.dormero.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.parse.CountCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import in.dormero.android.R;
import in.dormero.android.extras.RoundedTransformation;
import in.dormero.android.models.Stream;
import in.dormero.android.models.UserProfileFollViewModel;

import java.util.ArrayList;

public class UserProfileFollAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  implements View.OnClickListener, View.OnLongClickListener {
    private static final int VIEW_TYPE_DEFAULT = 1;
    private static final int VIEW_TYPE_HEADER = 2;
    private static final int ANIMATED_ITEMS_COUNT = 2;
    boolean mMarginsFixed=false;
static final int LINEAR=0;
    private OnItemClickListener onItemClickListener;

    private onItemLongClickListener onItemLongClickListener;
    private ArrayList<UserProfileFollViewModel> items;
    /**
     * Set only by showLoadingView and never cleared here; it changes only what getItemViewType
     * reports for position 0.
     */
    private boolean showLoadingView = false;
    private Context context;

    /**
     * The models are copied into a new list, so later changes to the caller's list are not seen.
     * Changes must go through AddItem, remove or clear, which also notify the view.
     */
    public UserProfileFollAdapter(ArrayList<UserProfileFollViewModel> data,Context context) {
        this.context = context;
        items = new ArrayList<>();
        items.addAll(data);

    }


    /**
     * Appends and notifies just the new last slot; with 3 items the new one lands at index 3.
     */
    public void AddItem(UserProfileFollViewModel Item){

        items.add(Item);
        notifyItemInserted(items.size() - 1);
    }

    public UserProfileFollViewModel getItemByPosition(int index){
        // An index at or past the end gives null instead of an exception; getItem below behaves
        // the same.
        return (index < items.size()) ? items.get(index) : null;
    }


    public UserProfileFollViewModel getItem(int index){
        return (index < items.size()) ? items.get(index) : null;

    }
    @Override
    public int getItemViewType(int position) {
        // Position 0 reports the header type only after showLoadingView has run.
        // onCreateViewHolder inflates the same item layout for either type.
        return showLoadingView && position == 0
                ? VIEW_TYPE_HEADER
                : VIEW_TYPE_DEFAULT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is not attached here (false) because the RecyclerView adds it itself. Every
        // holder gets this adapter as listener for both its button and its card, and onClick tells
        // them apart by view id.
        View view = LayoutInflater.from(context).inflate(R.layout.userprofile_foll_item, parent, false);
        CellFeedViewHolder cellFeedViewHolder = new CellFeedViewHolder(view);
        cellFeedViewHolder.btnUserProfileFollow.setOnClickListener(this);
        cellFeedViewHolder.userprofileclickableitem.setOnClickListener(this);
        return cellFeedViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CellFeedViewHolder.
        CellFeedViewHolder feedItemHolder = (CellFeedViewHolder) viewHolder;
        bindDefaultFeedItem(position, feedItemHolder);

    }


    private void bindDefaultFeedItem(final int position, final CellFeedViewHolder holder) {


        // Position must be inside the list; the model object fetched here is the one the callbacks
        // below update and compare against.
        final UserProfileFollViewModel item = items.get(position);


        //If the Follow Button is on Current Logged User's Card
        if(item.User.getObjectId().equals(ParseUser.getCurrentUser().getObjectId())){

            // The current user's own card never shows the button. Marking the follow state as
            // loaded keeps a follow query from ever being run for it. The ObjectTag value records
            // which of MyProfile, Follow or Following the button is in.
            holder.btnUserProfileFollow.setTag(R.string.ObjectTag,"MyProfile");
            holder.btnUserProfileFollow.setVisibility(View.INVISIBLE);
            holder.btnUserProfileFollow.setEnabled(false);
            item.IsFollowedLoaded = true;
        }
        else {


            // On the first bind for this user the button stays hidden and disabled while the
            // follow state is unknown. Meanwhile ActivityTable rows from the current user to
            // item.User with Action Followed are counted.
            if (!item.IsFollowedLoaded) {
                holder.btnUserProfileFollow.setVisibility(View.INVISIBLE);
                holder.btnUserProfileFollow.setEnabled(false);
                ParseQuery<Stream> query = ParseQuery.getQuery("ActivityTable");

                query.whereEqualTo("From", ParseUser.getCurrentUser());
                query.whereEqualTo("To", item.User);
                query.whereEqualTo("Action", "Followed");

                // The callback runs later, on a holder that may since show another row. So it
                // writes the model first and touches the views only after isBoundTo confirms the
                // match.
                query.countInBackground(new CountCallback() {

                    @Override
                    public void done(int count, ParseException e) {
                        if (e == null) {
                            // Any matching "Followed" row from the current user to this user
                            // counts as following; a count of 0 means not following. Set only
                            // when the query succeeded, so a failed lookup is tried again on the
                            // next bind.
                            if (count > 0)
                                item.IsFollowed = true;
                            item.IsFollowedLoaded = true;
                        }
                        // The holder may have been rebound to another row while the query ran.
                        if (e == null && isBoundTo(holder, position, item)) {
                            // Same two states as the cached branch below: the unfollow icon tinted
                            // red for Following, and the follow icon tinted green for Follow.
                            if (item.IsFollowed) {
                                holder.btnUserProfileFollow.setTag(R.string.ObjectTag, "Following");
                                holder.btnUserProfileFollow.setImageDrawable(context.getResources().getDrawable(R.drawable.unfollow));

                                holder.btnUserProfileFollow.setColorFilter(context.getResources().getColor(R.color.md_red_300));
                            } else {
                                holder.btnUserProfileFollow.setTag(R.string.ObjectTag, "Follow");
                                holder.btnUserProfileFollow.setImageDrawable(context.getResources().getDrawable(R.drawable.follow));
                                holder.btnUserProfileFollow.setColorFilter(context.getResources().getColor(R.color.md_green_300));
                            }
                            holder.btnUserProfileFollow.setVisibility(View.VISIBLE);
                            holder.btnUserProfileFollow.setEnabled(true);

                        }
                    }
                });
            } else {
                // Cached follow state, so the button is set at once and enabled without any query.
                if (item.IsFollowed) {
                    holder.btnUserProfileFollow.setTag(R.string.ObjectTag, "Following");
                    holder.btnUserProfileFollow.setImageDrawable(context.getResources().getDrawable(R.drawable.unfollow));
                    holder.btnUserProfileFollow.setColorFilter(context.getResources().getColor(R.color.md_red_300));
                } else {
                    holder.btnUserProfileFollow.setTag(R.string.ObjectTag, "Follow");
                    holder.btnUserProfileFollow.setImageDrawable(context.getResources().getDrawable(R.drawable.follow));
                    holder.btnUserProfileFollow.setColorFilter(context.getResources().getColor(R.color.md_green_300));
                }
                holder.btnUserProfileFollow.setVisibility(View.VISIBLE);
                holder.btnUserProfileFollow.setEnabled(true);
            }
        }

        // Written on every bind, after the branches, so onClick and isBoundTo always read this
        // row's current position. The card's plain tag holds the same number.
        holder.btnUserProfileFollow.setTag(R.string.PositionTag, position);
        holder.userprofileclickableitem.setTag(position);
        holder.tvUserProfileFullname.setText(item.User.getString("name"));
        holder.tvUserProfileusername.setText("@"+item.User.getUsername());
        holder.userbio.setText(item.User.getString("bio"));

        // Stats are loaded once per model. The userPublicInformation pointer is fetched only if it
        // has no data yet, and its followers, following and streams ints are copied into the
        // model.
        if(!item.IsStatsLoaded){
                // A recycled card would show its last user's counts until these arrive.
                holder.userprofilefollowerscount.setText("");
                holder.userprofilefollowingcount.setText("");
                holder.userprofilepostscount.setText("");
                item.User.getParseObject("userPublicInformation").fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(final ParseObject upi, ParseException e) {
                        // On an error or a missing object IsStatsLoaded stays false, so the counts
                        // stay blank and the fetch is tried again on the next bind.
                        if (e != null || upi == null) {
                            return;
                        }
                        item.Followers = upi.getInt("followers");
                        item.Following = upi.getInt("following");
                        item.Posts = upi.getInt("streams");
                        if (isBoundTo(holder, position, item)) {
                            holder.userprofilefollowerscount.setText(""+item.Followers);
                            holder.userprofilefollowingcount.setText(""+item.Following);
                            holder.userprofilepostscount.setText(""+item.Posts);
                        }
                        // Set whether or not the holder still shows this item, so every later bind
                        // takes the cached branch below.
                        item.IsStatsLoaded=true;
                    }
                });
        }
        else{
            // Concatenating with "" turns the int into text; setText with a bare int would treat
            // it as a string resource id. For example, 12 is shown as "12".
            holder.userprofilefollowerscount.setText(""+item.Followers);
            holder.userprofilefollowingcount.setText(""+item.Following);
            holder.userprofilepostscount.setText(""+item.Posts);
        }

        // A URL is loaded only when profilePic exists and its string form is non-empty. Otherwise
        // the card gets a rounded tile with the name's first letter upper-cased, so "anna" gives
        // "A". The name must have at least one character for that tile.
        if(item.User.containsKey("profilePic")) {
            if(item.User.get("profilePic").toString().length() >0) {

                // fit() scales the image to the ImageView's size, and the transform rounds it
                // before display.
                Picasso.with(context).load(item.User.get("profilePic").toString()).fit()
                        .transform(new RoundedTransformation(10, 0)).into(holder.ivUserProfileImage);

            }
            else{
                TextDrawable drawable = TextDrawable.builder()
                        .beginConfig()
                        .textColor(context.getResources().getColor(R.color.dormero_primary))
                        .endConfig()
                        .buildRoundRect(item.User.getString("name").substring(0, 1).toUpperCase(), context.getResources().getColor(R.color.dormero_splashScreen), 10);


                // A load still pending from the holder's last user would replace the letter.
                Picasso.with(context).cancelRequest(holder.ivUserProfileImage);
                holder.ivUserProfileImage.setImageDrawable(drawable);
            }
        }
        else{
            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .textColor(context.getResources().getColor(R.color.dormero_primary))
                    .endConfig()
                    .buildRoundRect(item.User.getString("name").substring(0, 1).toUpperCase(), context.getResources().getColor(R.color.dormero_splashScreen), 10);


            // A load still pending from the holder's last user would replace the letter.
            Picasso.with(context).cancelRequest(holder.ivUserProfileImage);
            holder.ivUserProfileImage.setImageDrawable(drawable);

        }


    }

    /**
     * A holder counts as still showing item only if all three hold: the button's position tag
     * equals position, position is inside the list, and the model there is the same object
     * (compared by reference). After remove(2), a late callback for old position 2 finds a
     * different model or a changed tag and leaves the views alone. A missing tag compares unequal
     * rather than throwing.
     */
    private boolean isBoundTo(CellFeedViewHolder holder, int position, UserProfileFollViewModel item) {
        return Integer.valueOf(position).equals(holder.btnUserProfileFollow.getTag(R.string.PositionTag))
                && position < items.size() && items.get(position) == item;
    }

    @Override
    public int getItemCount() {
        return items.size();

    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.userprofileclickableitem) {
            CellFeedViewHolder holder = (CellFeedViewHolder) view.getTag();
            int position = holder.getPosition();
            // Returning false without a listener tells the view the long press was not handled.
            if (onItemLongClickListener == null)
                return false;
            onItemLongClickListener.onItemLongClick(view, position);
        }

        return true;
    }
    @Override
    public void onClick(final View view) {
        // Both views share this handler. The position comes from the tags written at the last
        // bind: PositionTag on the button and the plain tag on the card. With no listener set, a
        // click does nothing.
        switch (view.getId()) {
            case R.id.btnUserProfileFollow:
                int position1 = (Integer) view.getTag(R.string.PositionTag);

                if (onItemClickListener != null) {
                    onItemClickListener.onFollowBtnClick(view, position1);
                }
                break;
            case R.id.userprofileclickableitem:
                int position2 = (Integer) view.getTag();

                if (onItemClickListener != null) {
                    onItemClickListener.onProfileClick(view, position2);
                }
                break;

        }

    }

    public void updateItems(boolean animated) {
        // Rebinds every row, which shows any changes made directly to the models.
        notifyDataSetChanged();

    }

    public void setOnItemLongClickListener(
            onItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Positions passed are the ones stored in the tags at the row's last bind.
     */
    public interface OnItemClickListener {

        void onProfileClick(View view, int position);
        void onFollowBtnClick(View view, int position);
    }


    public interface onItemLongClickListener {
        void onItemLongClick(View view, int position);

    }


    public void showLoadingView() {
        showLoadingView = true;
        // Asks only row 0 to be rebound, since only its reported type changes.
        notifyItemChanged(0);

    }

    public void remove(int position) {
        // An index outside the list throws here, before anything is notified. With 5 items,
        // remove(1) leaves 4 and rebinds positions 1 to 3, a range of 4 - 1 = 3 rows.
        items.remove(position);
        notifyItemRemoved(position);
        // The rows below move up one: they are bound again, so their position tags follow.
        notifyItemRangeChanged(position, items.size() - position);
    }

    public void clear() {
        // Drops every model along with its cached follow state and stats, then rebinds all rows.
        items.clear();
        notifyDataSetChanged();
    }


    public UserProfileFollViewModel getFirstItem() {
        // Returns null when the list is empty.
        return items.size() > 0 ? items.get(0) : null;
    }

    /**
     * Its fields are filled by ButterKnife.inject in the constructor from the inflated item
     * layout. Every id must be present in that layout, or building the holder fails.
     */
    public class CellFeedViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.ivUserProfileImage)
        ImageView ivUserProfileImage;
        @InjectView(R.id.userprofileclickableitem)
        RelativeLayout userprofileclickableitem;
        @InjectView(R.id.btnUserProfileFollow)
        ImageButton btnUserProfileFollow;

        @InjectView(R.id.tvUserProfileFullname)
        TextView tvUserProfileFullname;
        @InjectView(R.id.tvUserProfileusername)
        TextView tvUserProfileusername;
        @InjectView(R.id.userprofilefollowerscount)
        TextView userprofilefollowerscount;

        @InjectView(R.id.userprofilefollowingcount)
        TextView userprofilefollowingcount;

        @InjectView(R.id.userprofilepostscount)
        TextView userprofilepostscount;

        @InjectView(R.id.userbio)
        TextView userbio;

        public CellFeedViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }


    }

}
