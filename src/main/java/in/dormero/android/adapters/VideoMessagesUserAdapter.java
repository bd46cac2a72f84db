package in.dormero.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import in.dormero.android.R;
import in.dormero.android.extras.RoundedTransformation;
import in.dormero.android.extras.Util;
import in.dormero.android.models.DataResult;
import in.dormero.android.models.UserProfileMiniFollViewModel;
import in.dormero.android.views.FastScroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Selectable user list. mItemsOrig holds all users, and mItems holds the displayed ones, filtered
 * by search, with an example row possibly at index 0. itemsMap maps each user to its index in
 * mItemsOrig plus one, so index minus one is used for mItemsOrig.
 */
public class VideoMessagesUserAdapter
        extends FlexibleAdapter<VideoMessagesUserAdapter.SimpleViewHolder, UserProfileMiniFollViewModel>
        implements FastScroller.BubbleTextGetter {

    /**
     * Tag for LOG.
     */
    private static final String TAG = VideoMessagesUserAdapter.class.getSimpleName();

    /**
     * The layout inflater.
     */
    private LayoutInflater mInflater;

    private Context mContext;

    protected List<UserProfileMiniFollViewModel> mItemsOrig = new ArrayList<>();

    protected HashMap<ParseUser, Integer> itemsMap = new HashMap<>();

    /**
     * Variables for USER LEARNED SELECTION.
     */
    private boolean mUserLearnedSelection = false;

    /**
     * Static variables for types of RecyclerView items.
     */
    private static final int EXAMPLE_VIEW_TYPE = 0;
    private static final int ROW_VIEW_TYPE = 1;

    private OnItemClickListener mClickListener;

    public interface OnItemClickListener {
        boolean onListItemClick(int position);
    }

    /**
     * The activity must implement OnItemClickListener, or the cast throws ClassCastException.
     */
    public VideoMessagesUserAdapter(Activity context) {
        super(context);
        mContext = context;
        mClickListener = (OnItemClickListener) context;
        mItemsOrig = new ArrayList<>();
        mItems = new ArrayList<>();
        updateDataSetAsync("");
    }

    /**
     * The fragment must implement OnItemClickListener. Its activity serves as the context, which
     * is null if the fragment is not attached.
     */
    public VideoMessagesUserAdapter(Fragment context) {
        super(context);
        mContext = context.getActivity();
        mClickListener = (OnItemClickListener) context;
        mItemsOrig = new ArrayList<>();
        mItems = new ArrayList<>();
        updateDataSetAsync("");
    }

    /**
     * mItems holds a copy of the list until updateDataSet replaces mItems with a new
     * filtered list.
     */
    public void setOrigItems(List<UserProfileMiniFollViewModel> items) {
        mItemsOrig = items;
        mItems = new ArrayList<>(items);
        updateDataSetAsync("");
    }

    private boolean mLastItemInActionMode = false;
    private boolean mSelectAll = false;

    /**
     * Removes the selection of all items and refreshes the list.
     */
    @Override
    public void clearSelection() {
        // Works on the unfiltered list, so users hidden by the current search are unselected too.
        for (int i = 0; i < mItemsOrig.size(); i++) {
            UserProfileMiniFollViewModel item = mItemsOrig.get(i);
            item.isSelected = false;
            mItemsOrig.set(i, item);
        }
        updateDataSetAsync("");
        notifyDataSetChanged();
        super.clearSelection();
    }

    /**
     * Selects all items of current adapter.
     */
    @Override
    public void selectAll(int senderId) {
        // Works on the unfiltered list; mItems holds the same item objects, so the displayed rows
        // get the flag too.
        for (int i = 0; i < mItemsOrig.size(); i++) {
            UserProfileMiniFollViewModel item = mItemsOrig.get(i);
            item.isSelected = true;
            mItemsOrig.set(i, item);
        }
        notifyDataSetChanged();
        DataResult.getInstance().setData(itemsMap);
        super.selectAll(senderId);
    }

    /**
     * Toggles selection upon clicked item.
     *
     * @param position  The position of the item.
     * @param invalidate If true list is invalidated instantly
     * @param view      The row view whose activated state is updated
     */
    public void toggleSelection(int position, boolean invalidate, View view) {
        UserProfileMiniFollViewModel item = getItem(position);
        item.isSelected = !item.isSelected;
        mItems.set(position, item);
        // itemsMap holds the mItemsOrig index plus one. The item's user must be a key in itemsMap.
        mItemsOrig.set(itemsMap.get(item.User) - 1, item);
        view.setActivated(item.isSelected);
        // Keeps the shared DataResult selection in step with the row's new flag.
        if(item.isSelected)
            DataResult.getInstance().getData().add(item.User);
        else if(DataResult.getInstance().getData().contains(item.User))
            DataResult.getInstance().getData().remove(item.User);
        notifyItemChanged(position);
        super.toggleSelection(position, invalidate);
        mClickListener.onListItemClick(position);
    }

    /**
     * Sends no change notification, so the caller refreshes the list.
     */
    public void addItem(UserProfileMiniFollViewModel item) {
        mItemsOrig.add(item);
        mItems.add(item);
    }

    public void clear() {
        mItemsOrig.clear();
        mItems.clear();
    }

    /**
     * Counts the unfiltered list and never includes the example row.
     */
    public int size() {
        return mItemsOrig != null ? mItemsOrig.size() : 0;
    }

    @Override
    public void updateDataSet(String param) {
        // Rebuilds the displayed list from mItemsOrig. The example row is prepended only when
        // selection is not yet learned, the list is non-empty and no search is active. itemsMap is
        // rebuilt every time from mItemsOrig.
        mItems = updateItemsList();
        itemsMap.clear();
        for (int i = 0; i < mItemsOrig.size(); i++)
            itemsMap.put(mItemsOrig.get(i).User, i + 1);
        if (!mUserLearnedSelection && mItems.size() > 0 && !hasSearchText()) {
            UserProfileMiniFollViewModel item = new UserProfileMiniFollViewModel();
            item.User = null;
            item.Fullname = mContext.getString(R.string.uls_videomessages_support_title);
            item.Username = mContext.getString(R.string.uls_videomessages_support_subtitle);

            mItems.add(0, item);
            // The example row has a null User, so the map gets a null key, which HashMap allows.
            // For example, [A, B] becomes [example, A, B] with {null:0, A:1, B:2}.
            for(int i=0;i<mItems.size();i++)
            itemsMap.put(mItems.get(i).User, i);
        }
    }

    /**
     * Returns a list of UserProfileMiniFollViewModel matching with the search text.
     *
     * @return filtered list of UserProfileMiniFollViewModel
     */
    private List<UserProfileMiniFollViewModel> updateItemsList() {
        // Without search text every item passes. With it, only items accepted by filterObject
        // pass.
        List<UserProfileMiniFollViewModel> items = new ArrayList<>();
        for (int i = 0; i < mItemsOrig.size(); i++) {
            UserProfileMiniFollViewModel item = mItemsOrig.get(i);
            if (!hasSearchText()) {
                items.add(item);
            } else if (hasSearchText() && filterObject(item, getSearchText())) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Sets the selection mode; mode 1 flags the last item as being in action mode.
     *
     * @param mode the selection mode
     */
    @Override
    public void setMode(int mode) {
        super.setMode(mode);
        if (mode == 1)
            mLastItemInActionMode = true;
    }

    /**
     * Convenience method, calls {@link #selectAll(int)} with id 0.
     */
    @Override
    public void selectAll() {
        mSelectAll = true;
        selectAll(0);
    }

    /**
     * These conditions must match the ones that inserted the example row in updateDataSet.
     * Otherwise a real user would be drawn as the example row, or the reverse. An empty list has
     * no position 0, so the size check is not needed here.
     */
    @Override
    public int getItemViewType(int position) {
        // Special type of row only when USER NEVER PRESSED LONG-CLICK
        if (position == 0 && !mUserLearnedSelection && !hasSearchText()) {
            return EXAMPLE_VIEW_TYPE;
        } else {
            return ROW_VIEW_TYPE;
        }
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder for viewType " + viewType);
        if (mInflater == null) {
            mInflater = LayoutInflater.from(parent.getContext());
        }

        SimpleViewHolder holder;
        switch (viewType) {
            case EXAMPLE_VIEW_TYPE:
                View v = mInflater.inflate(R.layout.recycler_videomessages_uls_row, parent, false);
                holder = new SimpleViewHolder(v, this, mContext);
                break;
            default:
                // Only real rows get ViewHolder, which registers the click handlers. The example
                // row gets no image view and no click handling.
                holder = new ViewHolder(mInflater.inflate(R.layout.recycler_row, parent, false), this);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder for position " + position);
        final UserProfileMiniFollViewModel item = getItem(position);

        final int type = getItemViewType(position);
        if (type == EXAMPLE_VIEW_TYPE) {
            holder.itemView.setActivated(true);
            holder.mTitle.setSelected(true);//Enable marquee
            holder.mTitle.setText(Html.fromHtml(item.Fullname));
            holder.mSubtitle.setText(Html.fromHtml(item.Username));

        } else {
            holder.itemView.setActivated(item.isSelected);
            // Reset the select-all flags shortly after the rows are redrawn
            if (mSelectAll || mLastItemInActionMode) {
                holder.mImageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSelectAll = mLastItemInActionMode = false;
                    }
                }, 200);
            }

            // The order is a picture URL first, then a bundled icon for one fixed object id, then
            // the first letter of Fullname, which must be non-empty.
            if (item.ProfilePic != null && item.ProfilePic.length() > 0) {
                Picasso.with(mContext)
                        .load(item.ProfilePic)
                        .fit()
                        .transform(new RoundedTransformation(10, 0))
                        .into(holder.mImageView);
            } else if(item.User.getObjectId().equals("e0uqZZ5qMH")){
                Picasso.with(mContext)
                        .load(R.drawable.ic_notification_enhanced)
                        .fit()
                        .transform(new RoundedTransformation(10, 0))
                        .into(holder.mImageView);
            } else {
                // round rect
                TextDrawable drawable = TextDrawable.builder()
                        .buildRoundRect(item.Fullname.substring(0, 1).toUpperCase(), mContext.getResources().getColor(R.color.dormero_splashScreen), 10);

                // A load still pending from the holder's last user would replace the letter.
                Picasso.with(mContext).cancelRequest(holder.mImageView);
                holder.mImageView.setImageDrawable(drawable);
            }

            // Highlighting applies only while a search is active. Otherwise the plain text is set,
            // which also clears any earlier spans on a recycled row.
            if (hasSearchText()) {
                setHighlightText(holder.mTitle, item.Fullname, mSearchText);
                setHighlightText(holder.mSubtitle, item.Username, mSearchText);
            } else {
                holder.mTitle.setText(item.Fullname);
                holder.mSubtitle.setText(item.Username);
            }
        }
    }

    @Override
    public String getTextToShowInBubble(int position) {

        // Shows at most the first 3 characters. For example, "Al" stays "Al" and "Annabel" gives
        // "Ann".
        int count = ((UserProfileMiniFollViewModel) getItem(position)).Fullname.length();
        return ((UserProfileMiniFollViewModel) getItem(position)).Fullname.substring(0, Math.min(3, count));
    }

    /**
     * HighLight the search text with the accent color in bold.
     *
     * @param view     TextView
     * @param fullText Full text to draw
     * @param subText  searched text to highlight
     */
    private void setHighlightText(TextView view, String fullText, String subText) {
        Spannable spanText = Spannable.Factory.getInstance().newSpannable(fullText);
        // Only fullText is lower-cased, so subText matches only if it is already lower case. For
        // example, "Anna Lee" with "lee" gives startPos 5 and spans 5 to 8.
        int startPos = fullText.toLowerCase(Locale.getDefault()).indexOf(subText);
        if (startPos != -1) {
            // Both spans cover the same range. EXCLUSIVE_EXCLUSIVE keeps text inserted at either
            // edge outside the highlight.
            spanText.setSpan(new ForegroundColorSpan(Util.getColorAccent(mContext)),
                    startPos, startPos + subText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanText.setSpan(new StyleSpan(Typeface.BOLD),
                    startPos, startPos + subText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(spanText, TextView.BufferType.SPANNABLE);
        } else {
            view.setText(fullText, TextView.BufferType.NORMAL);
        }
    }

    @Override
    protected boolean filterObject(UserProfileMiniFollViewModel myObject, String constraint) {
        // Only the item's text is lower-cased, not the constraint. Username is checked only when
        // Fullname does not match.
        String valueText = myObject.Fullname;
        boolean value = false;

        if (valueText != null && valueText.toLowerCase().contains(constraint))
            value = true;
        else {
            valueText = myObject.Username;
            if (valueText != null && valueText.toLowerCase().contains(constraint))
                value = true;
        }
        return value;
    }

    /**
     * Simple ViewHolder holding the title and subtitle of a row.
     */

    static class SimpleViewHolder extends RecyclerView.ViewHolder {

        ImageView selectall_icon;
        TextView mTitle;
        TextView mSubtitle;
        ImageView mImageView;
        VideoMessagesUserAdapter mAdapter;
        Context mContext;

        /**
         * Used by ViewHolder, which assigns the views itself.
         */
        SimpleViewHolder(View view) {
            super(view);
        }

        SimpleViewHolder(View view, VideoMessagesUserAdapter adapter, Context context) {
            super(view);
            this.mAdapter = adapter;
            this.mContext = context;
            mTitle = (TextView) view.findViewById(R.id.title);
            mSubtitle = (TextView) view.findViewById(R.id.subtitle);
            // Selecting the subtitle enables its marquee.
            mSubtitle.setSelected(true);
        }
    }

    static final class ViewHolder extends SimpleViewHolder implements View.OnClickListener {

        ViewHolder(View view, VideoMessagesUserAdapter adapter) {
            super(view);
            this.mAdapter = adapter;
            mTitle = (TextView) view.findViewById(R.id.title);
            mSubtitle = (TextView) view.findViewById(R.id.subtitle);
            mImageView = (ImageView) view.findViewById(R.id.image);
            mImageView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Passes the whole row so its activated state updates even when the click came from
            // the image.
            mAdapter.toggleSelection(getAdapterPosition(), false, itemView);
        }
    }
}
