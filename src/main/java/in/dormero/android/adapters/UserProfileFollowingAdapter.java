/*
 * Shows a list of user profiles, each row with an avatar, name, @username, bio, a follow button
 * and follower, following and post counts. The constructor copies the given models, and
 * bindDefaultFeedItem fills each recycled row from its model. Counts are fetched in the background
 * once per model and cached on it through IsStatsLoaded. Each row's position is stored in view
 * tags, so onClick can tell the OnItemClickListener which row's button or body was tapped. remove
 * rebinds the rows after the removed one so that those tags stay correct.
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
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import in.dormero.android.R;
import in.dormero.android.extras.RoundedTransformation;
import in.dormero.android.models.UserProfileFollViewModel;

import java.util.ArrayList;

public class UserProfileFollowingAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener,View.OnLongClickListener {

    /**
     * getItemViewType returns VIEW_TYPE_HEADER only for position 0 after showLoadingView, but
     * onCreateViewHolder inflates the same row layout for both types.
     */
    private static final int VIEW_TYPE_DEFAULT = 1;
    private static final int VIEW_TYPE_HEADER = 2;
    private static final int ANIMATED_ITEMS_COUNT = 2;
    private ArrayList<UserProfileFollViewModel> items;
    private Context context;
    static final int LINEAR = 0;
    boolean mMarginsFixed = false;
    private OnItemClickListener onItemClickListener;
    private onItemLongClickListener onItemLongClickListener;
    private boolean showLoadingView = false;

    /**
     * The models are copied into a list the adapter owns, so later changes to data are not seen
     * here, and data must be non-null for addAll.
     */
    public UserProfileFollowingAdapter(ArrayList<UserProfileFollViewModel> data, Context context) {
        this.context = context;
        this.items = new ArrayList<>();
        this.items.addAll(data);
    }

    /**
     * Appends at the end and announces that index, so with 3 items the new one is announced at
     * index 3.
     */
    public void AddItem(UserProfileFollViewModel item){
        this.items.add(item);
        this.notifyItemInserted(this.items.size() - 1);
    }

    /**
     * Returns null for a position at or beyond the end, while a negative position still fails in
     * ArrayList.get.
     */
    public UserProfileFollViewModel getItemByPosition(int position){
        return position >= this.items.size() ? null : this.items.get(position);
    }

    public UserProfileFollViewModel getItem(int position){
        return (position < this.items.size()) ? this.items.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        // With showLoadingView set, position 0 gives 2 and every other position gives 1; before
        // that, every position gives 1.
        return (showLoadingView && position == 0) ? VIEW_TYPE_HEADER : VIEW_TYPE_DEFAULT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        LayoutInflater inflater = LayoutInflater.from(context);
        View rowView;

        rowView = inflater.inflate(R.layout.userprofile_foll_item, parent, false);
        CellFeedViewHolder cellFeedViewHolder = new CellFeedViewHolder(rowView);
        // Both listeners are the adapter itself, and onClick tells them apart by view id; because
        // holders are reused, the row's position is supplied later through tags set on each bind.
        cellFeedViewHolder.btnUserProfileFollow.setOnClickListener(this);
        cellFeedViewHolder.userprofileclickableitem.setOnClickListener(this);

        vh = cellFeedViewHolder;

        return vh;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // This cast holds because onCreateViewHolder only ever creates CellFeedViewHolder.
        final CellFeedViewHolder holder = (CellFeedViewHolder) viewHolder;
        bindDefaultFeedItem(position, holder);
    }

    private void bindDefaultFeedItem(final int position, final CellFeedViewHolder holder) {

        final UserProfileFollViewModel item = items.get(position);

        // The signed-in user's own row hides and disables the follow button, so it cannot be
        // clicked.
        if(item.User.getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
            holder.btnUserProfileFollow.setTag(R.string.ObjectTag, "MyProfile");
            holder.btnUserProfileFollow.setVisibility(View.GONE);
            holder.btnUserProfileFollow.setEnabled(false);
        }
        else{
            // Every other row shows the red unfollow icon and is tagged "Following", and the
            // button is made visible and enabled again in case the holder last showed the user's
            // own row.
            holder.btnUserProfileFollow.setTag(R.string.ObjectTag, "Following");
            holder.btnUserProfileFollow.setImageDrawable(context.getResources().getDrawable(R.drawable.unfollow));
            holder.btnUserProfileFollow.setColorFilter(context.getResources().getColor(R.color.md_red_300));
            holder.btnUserProfileFollow.setVisibility(View.VISIBLE);
            holder.btnUserProfileFollow.setEnabled(true);
        }

        // onClick and isBoundTo read this keyed tag, while the row body uses the plain tag for the
        // same position.
        holder.btnUserProfileFollow.setTag(R.string.PositionTag, position);
        holder.userprofileclickableitem.setTag(position);
        holder.tvUserProfileFullname.setText(item.User.getString("name"));
        holder.tvUserProfileusername.setText("@" + item.User.getUsername());
        holder.userbio.setText(item.User.getString("bio"));
        // Counts are fetched only while the model has not cached them, so each model is normally
        // fetched once.
        if(!item.IsStatsLoaded) {
            // A recycled row would show its last user's counts until these arrive.
            holder.userprofilefollowerscount.setText("");
            holder.userprofilefollowingcount.setText("");
            holder.userprofilepostscount.setText("");
            // The counts come from the user's userPublicInformation object, which must be present;
            // fetchIfNeededInBackground only goes to the server when that object has no data yet.
            ParseObject upiObject = item.User.getParseObject("userPublicInformation");
            upiObject.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject parseObject, ParseException e) {
                    // On a failure the counts stay blank and IsStatsLoaded stays false, so the
                    // next bind of this item tries again.
                    if (e != null || parseObject == null) {
                        return;
                    }
                    item.Followers = parseObject.getInt("followers");
                    item.Following = parseObject.getInt("following");
                    item.Posts = parseObject.getInt("streams");

                    // Concatenating with "" passes a String. setText(int) would treat the count as
                    // a resource id. The holder may have been rebound to another row meanwhile.
                    if (isBoundTo(holder, position, item)) {
                        holder.userprofilefollowerscount.setText(item.Followers + "");
                        holder.userprofilefollowingcount.setText(item.Following + "");
                        holder.userprofilepostscount.setText(item.Posts + "");
                    }

                    // The flag is set even when the holder has moved on, so a later bind shows the
                    // cached counts without another fetch.
                    item.IsStatsLoaded = true;
                }
            });
        }
        else{
            // This branch shows counts cached by an earlier fetch.
            holder.userprofilefollowerscount.setText(item.Followers + "");
            holder.userprofilefollowingcount.setText(item.Following + "");
            holder.userprofilepostscount.setText(item.Posts + "");
        }

        // A non-empty profilePic string is loaded as a rounded image; otherwise a round-rect tile
        // is drawn with the first letter of the name, which must therefore be non-empty.
        if(item.User.containsKey("profilePic") && item.User.get("profilePic").toString().length()>0){
            Picasso.with(context)
                    .load(item.User.get("profilePic").toString())
                    .fit()
                    .transform(new RoundedTransformation(10, 0))
                    .into(holder.ivUserProfileImage);
        }
        else {
            // round rect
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
     * True only if the holder's position tag still equals the position it was bound for and that
     * slot still holds the same model object; for example, if the holder was rebound to row 9, its
     * tag is 9, so a late result for row 3 is not drawn on it.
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
    public boolean onLongClick(View v) {
        boolean handled = true;

        // Only the row body is acted on: with no long-click listener it returns false so the event
        // is not consumed, and otherwise it returns true after reporting the position.
        int id = v.getId();
        if(id == R.id.userprofileclickableitem) {
            CellFeedViewHolder cellFeedViewHolder = (CellFeedViewHolder)v.getTag();

            int position = cellFeedViewHolder.getPosition();

            if(this.onItemLongClickListener == null) return false;
            else
                this.onItemLongClickListener.onItemLongClick(v, position);

        }

        return handled;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The follow button reports the position from its keyed tag and the row body from its
        // plain tag, both set on each bind; with no listener set, the click is ignored.
        if(id == R.id.btnUserProfileFollow){

            Integer position = (Integer)v.getTag(R.string.PositionTag);

            if(this.onItemClickListener != null)
                this.onItemClickListener.onFollowBtnClick(v,position);

        }
        else if(id == R.id.userprofileclickableitem){

            Integer position = (Integer)v.getTag();

            if(this.onItemClickListener != null)
                this.onItemClickListener.onProfileClick(v, position);
        }

    }

    public class CellFeedViewHolder extends RecyclerView.ViewHolder {

        /**
         * These fields are filled by ButterKnife.inject in the constructor.
         */
        @InjectView(R.id.userprofileclickableitem) RelativeLayout userprofileclickableitem;
        @InjectView(R.id.ivUserProfileImage) ImageView ivUserProfileImage;
        @InjectView(R.id.btnUserProfileFollow) ImageButton btnUserProfileFollow;
        @InjectView(R.id.tvUserProfileFullname) TextView tvUserProfileFullname;
        @InjectView(R.id.tvUserProfileusername) TextView tvUserProfileusername;
        @InjectView(R.id.userprofilefollowerscount) TextView userprofilefollowerscount;
        @InjectView(R.id.userprofilefollowingcount)TextView userprofilefollowingcount;
        @InjectView(R.id.userprofilepostscount) TextView userprofilepostscount;
        @InjectView(R.id.userbio) TextView userbio;

        public CellFeedViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    public void updateItems(boolean animated) {
        // Rebinds every row from the current list.
        notifyDataSetChanged();
    }

    public interface onItemLongClickListener{
        void onItemLongClick(View view, int position);
    }

    public void setOnItemLongClickListener(onItemLongClickListener onItemLongClickListener){
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public interface OnItemClickListener {
        void onFollowBtnClick(View v, int position);
        void onProfileClick(View v, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void showLoadingView() {
        // Turns position 0 into the header view type and asks for that row to be rebound.
        showLoadingView = true;
        notifyItemChanged(0);
    }

    public void remove(int position) {
        // An out-of-range position fails here before any notification; removing index 2 of 5
        // leaves 4 items, so the range below covers positions 2 and 3.
        items.remove(position);
        notifyItemRemoved(position);
        // The rows below move up one: they are bound again, so their position tags follow.
        notifyItemRangeChanged(position, items.size() - position);
    }

    public void clear() {
        // Empties the list and rebinds the whole view, so no rows remain.
        items.clear();
        notifyDataSetChanged();
    }

    public UserProfileFollViewModel getFirstItem() {
        // Returns null when the list is empty.
        return items.size() > 0 ? items.get(0) : null;
    }

}
