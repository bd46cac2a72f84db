/*
 * Feeds a RecyclerView with users, where position 0 is always an invite-friends header and every
 * later position is a user row. Callers change the backing list through AddItem, AddItems, insert,
 * remove or clear, then call updateItems. That copies the list size into the count the
 * RecyclerView sees and redraws every row. Binding a user row fills the name, handle and bio at
 * once, then starts background Parse lookups for follow state and profile counts. It caches their
 * results on the row's model so later binds reuse them. Row clicks reach OnItemClickListener with
 * positions that binding stored in view tags.
 */
package in.dormero.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.plus.PlusOneButton;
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

public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_DEFAULT = 1;
    /**
     * This is the count reported to the RecyclerView, and only updateItems changes it, so edits to
     * items stay invisible until that call. getItemByPosition also bounds its lookups by it.
     */
    private int itemsCount = 0;
    /**
     * Index 0 is the header slot and is never bound as a user row.
     */
    private ArrayList<UserProfileFollViewModel> items;
    private OnItemClickListener onItemClickListener;
    private onItemLongClickListener onItemLongClickListener;
    /**
     * Created by the first onCreateViewHolder from the parent's context, then reused for every
     * later inflation.
     */
    private LayoutInflater mInflater;
    private Context context;

    /**
     * Copies data into a new list, so later changes to the caller's list don't reach the adapter.
     * No placeholder is added here, so data's first element sits in the header slot. Nothing shows
     * until updateItems sets the count.
     */
    public UserListAdapter(ArrayList<UserProfileFollViewModel> data, Context context) {
        this.context = context;
        items = new ArrayList<>();
        items.addAll(data);
    }

    /**
     * The first item added to an empty list gets a blank model inserted before it to fill the
     * header slot. Example: on an empty list, AddItem(a) then AddItem(b) gives [blank, a, b], so a
     * binds at position 1 and b at 2.
     */
    public void AddItem(UserProfileFollViewModel item) {
        if (items.size() == 0)
            items.add(0, new UserProfileFollViewModel());

        items.add(item);
    }

    /**
     * Same header rule as AddItem: adding three users to an empty list yields four entries, with
     * the blank one at index 0.
     */
    public void AddItems(ArrayList<UserProfileFollViewModel> Items) {
        if (items.size() == 0)
            items.add(0, new UserProfileFollViewModel());
        items.addAll(Items);
    }

    /**
     * Redraws one row only and doesn't re-read the list size, so use updateItems after adding or
     * removing.
     */
    public void UpdatedItem(int pos) {
        notifyItemChanged(pos);
    }

    /**
     * Returns null for positions at or past the published count, even when items already holds
     * more entries.
     */
    public UserProfileFollViewModel getItemByPosition(int position) {
        return position >= getItemCount() ? null : items.get(position);
    }

    //region RecyclerView.Adapter Members

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_DEFAULT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mInflater == null) {
            mInflater = LayoutInflater.from(parent.getContext());
        }


        View view;
        RecyclerView.ViewHolder holder = null;
        // Header layout for viewType 0 and user-row layout otherwise; these holder types match the
        // casts in onBindViewHolder.
        if (viewType == VIEW_TYPE_HEADER) {
            view = mInflater.inflate(R.layout.recycler_invitefriends_row, parent, false);
            holder = new InviteFriendsViewHolder(view);
        } else {
            view = mInflater.inflate(R.layout.userprofile_foll_item, parent, false);
            CellFeedViewHolder cellFeedViewHolder = new CellFeedViewHolder(view);
            holder = cellFeedViewHolder;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int type = this.getItemViewType(position);

        if (type == VIEW_TYPE_HEADER) {
            this.bindHeader(position, (InviteFriendsViewHolder) viewHolder);

        } else if (VIEW_TYPE_DEFAULT == type) {
            this.bindDefaultFeedItem(position, (CellFeedViewHolder) viewHolder);
        }
    }

    private void bindHeader(int position, InviteFriendsViewHolder holder) {
        holder.itemView.setActivated(true);

        holder.mTitle.setSelected(true);
        holder.mTitle.setText(Html.fromHtml(context.getResources().getString(R.string.uls_title_invite_friends)));
        holder.mSubtitle.setText(Html.fromHtml(context.getResources().getString(R.string.uls_subtitle_invite_friends)));
        holder.mImageView.setVisibility(View.GONE);
    }

    private void bindDefaultFeedItem(final int position, final CellFeedViewHolder holder) {
        final UserProfileFollViewModel item = items.get(position);
        // The signed-in user's own row gets no follow button. IsFollowedLoaded is set here, so no
        // follow query is made for it.
        if (item.User.getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
            holder.btnUserProfileFollow.setTag(R.string.ObjectTag, "MyProfile");
            holder.btnUserProfileFollow.setVisibility(View.INVISIBLE);
            holder.btnUserProfileFollow.setEnabled(false);
            item.IsFollowedLoaded = true;
        } else {
            // Until the follow state is known, the button is hidden and disabled, so it can't be
            // tapped in an unknown state while the count runs.
            if (!item.IsFollowedLoaded) {
                holder.btnUserProfileFollow.setVisibility(View.INVISIBLE);
                holder.btnUserProfileFollow.setEnabled(false);
                // Counts ActivityTable rows whose From is the current user, To is this row's user
                // and Action is Followed. A count of 1 or more marks the item followed; 0 leaves
                // IsFollowed as it was.
                ParseQuery<Stream> ActivityQuery = ParseQuery.getQuery("ActivityTable");
                ActivityQuery.whereEqualTo("From", ParseUser.getCurrentUser());
                ActivityQuery.whereEqualTo("To", item.User);
                ActivityQuery.whereEqualTo("Action", "Followed");
                ActivityQuery.countInBackground(new CountCallback() {
                    public void done(int count, ParseException e) {
                        if (e == null) {
                            if (count > 0)
                                item.IsFollowed = true;
                            // Set only when the query succeeded, so a failed lookup is tried
                            // again on the next bind.
                            item.IsFollowedLoaded = true;
                        }
                        // The holder may have been rebound to another row while the query ran.
                        if (e == null && isBoundTo(holder, position, item)) {
                            // A followed user gets the red unfollow icon and tag Following;
                            // otherwise the green follow icon and tag Follow. ObjectTag records
                            // which state the button shows.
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
                // The state is cached from an earlier bind, so the same styling is applied at once
                // with no network call.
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
        // Written on every bind; isBoundTo compares against it, and onClick reads it to report the
        // row position.
        holder.btnUserProfileFollow.setTag(R.string.PositionTag, position);
        // The row carries its position as its plain tag, which onClick reads for profile clicks.
        holder.userprofileclickableitem.setTag(position);
        holder.tvUserProfileFullname.setText(item.User.getString("name"));
        holder.tvUserProfileusername.setText("@" + item.User.getUsername());
        holder.userbio.setText(item.User.getString("bio"));

        try {
            // Follower, following and post counts come from the user's userPublicInformation
            // object, fetched only when needed. Once IsStatsLoaded is set, later binds show the
            // numbers cached on the model.
            if (!item.IsStatsLoaded) {
                item.User.getParseObject("userPublicInformation").fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject upi, ParseException e) {
                        // On success the counts are cached even if the holder was rebound, so the
                        // next bind of this row needs no fetch. On failure IsStatsLoaded stays
                        // false and the fetch is tried again on the next bind.
                        if (e == null) {
                            item.Followers = upi.getInt("followers");
                            item.Following = upi.getInt("following");
                            item.Posts = upi.getInt("streams");
                            if (isBoundTo(holder, position, item)) {
                                holder.userprofilefollowerscount.setText("" + item.Followers);
                                holder.userprofilefollowingcount.setText("" + item.Following);
                                holder.userprofilepostscount.setText("" + item.Posts);
                            }
                            item.IsStatsLoaded = true;
                        } else {
                            Crashlytics.log("UserId:" + item.User.getObjectId());
                            Crashlytics.logException(e);
                        }
                    }
                });
            } else {
                holder.userprofilefollowerscount.setText("" + item.Followers);
                holder.userprofilefollowingcount.setText("" + item.Following);
                holder.userprofilepostscount.setText("" + item.Posts);
            }
        } catch (Exception ex) {
            Crashlytics.log("UserId: " + item.User.getObjectId());
            Crashlytics.logException(ex);
        }


        // A non-empty profilePic value is loaded by Picasso as an image URL, scaled to fit the
        // view and rounded by RoundedTransformation.
        if (item.User.containsKey("profilePic") && item.User.get("profilePic").toString().length() > 0) {
            Picasso.with(context)
                    .load(item.User.get("profilePic").toString())
                    .fit()
                    .transform(new RoundedTransformation(10, 0))
                    .into(holder.ivUserProfileImage);
        } else {
            // Fallback avatar: the first letter of name, upper-cased, on a rounded rectangle; for
            // example, name "moon" gives "M". A missing or empty name makes substring throw, which
            // is logged, and the image view keeps what it showed.
            try {
                TextDrawable tDrawable = TextDrawable.builder().beginConfig()
                        .textColor(context.getResources().getColor(R.color.dormero_primary))
                        .endConfig()
                        .buildRoundRect(item.User.getString("name").substring(0, 1).toUpperCase(), context.getResources().getColor(R.color.dormero_splashScreen), 10);
                // A load still pending from the holder's last user would replace the letter.
                Picasso.with(context).cancelRequest(holder.ivUserProfileImage);
                holder.ivUserProfileImage.setImageDrawable(tDrawable);

            } catch (Exception ex) {
                Crashlytics.log("UserId:" + item.User.getObjectId());
                Crashlytics.logException(ex);
            }
        }
    }

    /**
     * True only if the follow button's PositionTag still holds this position and the list still
     * holds this same model instance there. Example: a holder bound at 3 and then rebound at 9
     * carries tag 9, so a late callback for 3 gets false and leaves the views alone.
     */
    private boolean isBoundTo(CellFeedViewHolder holder, int position, UserProfileFollViewModel item) {
        return Integer.valueOf(position).equals(holder.btnUserProfileFollow.getTag(R.string.PositionTag))
                && position < items.size() && items.get(position) == item;
    }

    @Override
    public int getItemCount() {
        return itemsCount;
    }
    //endregion

    public void updateItems(boolean animated) {
        itemsCount = items.size();

        notifyDataSetChanged();
    }

    //region Events
    public void setOnItemLongClickListener(onItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    //endregion

    public void insert(UserProfileFollViewModel item, int position) {
        // Like remove and clear, this changes only the list; call updateItems afterwards so the
        // count and rows match.
        items.add(position, item);
    }


    public void remove(int position) {
        items.remove(position);
    }

    public void clear() {
        items.clear();
    }

    public UserProfileFollViewModel getFirstItem() {
        // Returns index 0, which is the blank header model once AddItem or AddItems has run on an
        // empty list.
        return items.size() > 0 ? items.get(0) : null;
    }

    /**
     * The ViewInjector class assigns these fields directly through ButterKnife.inject, so they
     * can't be private.
     */
    public class CellFeedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        @InjectView(R.id.userprofileclickableitem)
        RelativeLayout userprofileclickableitem;
        @InjectView(R.id.ivUserProfileImage)
        ImageView ivUserProfileImage;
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
            // Must run before the listeners below are set, because it assigns the fields they are
            // set on.
            ButterKnife.inject(this, view);

            btnUserProfileFollow.setOnClickListener(this);
            userprofileclickableitem.setOnClickListener(this);
        }

        @Override
        public boolean onLongClick(View view) {
            switch (view.getId()) {

                case R.id.userprofileclickableitem:
                    CellFeedViewHolder holder = (CellFeedViewHolder) view.getTag();
                    int position = holder.getPosition();

                    if (onItemLongClickListener == null) return false;

                    onItemLongClickListener.onItemLongClick(view, position);
            }
            return true;
        }

        @Override
        public void onClick(View view) {
            int position = -1;
            switch (view.getId()) {
                case R.id.btnUserProfileFollow:
                    position = (Integer) view.getTag(R.string.PositionTag);
                    if (onItemClickListener != null) {
                        onItemClickListener.onFollowBtnClick(view, position);
                    }
                    break;
                case R.id.userprofileclickableitem:
                    position = (Integer) view.getTag();
                    if (onItemClickListener != null) {
                        onItemClickListener.onProfileClick(view, position);
                    }
                    break;
            }
        }
    }

    /**
     * onFollowBtnClick and onProfileClick receive a user row's position; the header sends
     * onListItemClick with position 0.
     */
    public interface OnItemClickListener {
        public void onFollowBtnClick(View view, int position);

        public void onListItemClick(View view, int position);

        public void onProfileClick(View view, int position);
    }

    public interface onItemLongClickListener {
        public void onItemLongClick(View view, int position);
    }

    public class InviteFriendsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        TextView mTitle;
        TextView mSubtitle;
        ImageView mImageView;
        ImageView selectall_icon;
        PlusOneButton mPlusOneButton;
        ImageButton ib_facebook_invite;
        ImageButton ib_twitter_invite;
        ImageButton ib_whatsapp_invite;

        InviteFriendsViewHolder(View view) {
            super(view);

            mTitle = (TextView) view.findViewById(R.id.title);
            mSubtitle = (TextView) view.findViewById(R.id.subtitle);
            mImageView = (ImageView) view.findViewById(R.id.image);
            selectall_icon = (ImageView) view.findViewById(R.id.selectall_icon);
            mPlusOneButton = (PlusOneButton) view.findViewById(R.id.plus_one_button);
            mPlusOneButton.initialize("https://play.google.com/store/apps/details?id=in.dormero.android", 1);
            mImageView.setVisibility(View.GONE);
            ib_facebook_invite = (ImageButton) view.findViewById(R.id.ib_facebook_invite);
            ib_twitter_invite = (ImageButton) view.findViewById(R.id.ib_twitter_invite);
            ib_whatsapp_invite = (ImageButton) view.findViewById(R.id.ib_whatsapp_invite);

            // The header and its three invite buttons share one handler that always reports
            // position 0; the listener tells them apart by the clicked view.
            itemView.setOnClickListener(this);
            ib_facebook_invite.setOnClickListener(this);
            ib_twitter_invite.setOnClickListener(this);
            ib_whatsapp_invite.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (onItemClickListener != null) {
                onItemClickListener.onListItemClick(view, 0);
            }
        }
    }
}
