/*
 * Lists users in a RecyclerView where rows can be selected one by one or all at once, with an
 * optional hint row on top and text filtering. A master list, mItemsOrig, holds every user, and
 * updateDataSet rebuilds the displayed list mItems from it through filterObject, possibly putting
 * the hint row at position 0. itemsMap maps each ParseUser to its master index plus one, so a
 * toggle on a displayed row can also be written into the master list. Each selection change is
 * mirrored into the shared DataResult singleton and reported to the OnItemClickListener that the
 * hosting Activity or Fragment must implement.
 */
package in.dormero.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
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

public class SelectableUserAdapter extends
        FlexibleAdapter<SelectableUserAdapter.SimpleViewHolder, UserProfileMiniFollViewModel>
        implements FastScroller.BubbleTextGetter {

    /**
     * Called with the displayed position after each row toggle, and with 0 after the hint row's
     * select-all click.
     */
    public interface OnItemClickListener {
        public boolean onListItemClick(int position);
    }

    private static final String TAG = SelectableUserAdapter.class.getSimpleName();
    /**
     * View type of the hint row at position 0; every other row uses ROW_VIEW_TYPE.
     */
    private static final int EXAMPLE_VIEW_TYPE = 0;
    private static final int ROW_VIEW_TYPE = 1;

    /**
     * Master list of all users, unfiltered; mItems is the displayed list built from it.
     */
    protected List<UserProfileMiniFollViewModel> mItemsOrig = new ArrayList<UserProfileMiniFollViewModel>();
    /**
     * Values are master index plus one: addItem stores the size after appending. updateDataSet
     * rewrites entries with displayed positions, which equal master index plus one when the hint
     * row sits at 0 with no filter, and it also adds a null key for the hint row.
     */
    protected HashMap<ParseUser, Integer> itemsMap = new HashMap<ParseUser, Integer>();
    private LayoutInflater mInflater;
    /**
     * While false, updateDataSet and getItemViewType treat position 0 as the hint row.
     */
    private boolean mUserLearnedSelection = false;
    /**
     * Set by setMode(1) and cleared, together with mSelectAll, 200 ms after a row bind sees it.
     */
    private boolean mLastItemInActionMode = false;
    private boolean mSelectAll = false;
    private Context mContext;
    private OnItemClickListener mClickListener;


    /**
     * The Activity must implement OnItemClickListener, otherwise the cast throws
     * ClassCastException.
     */
    public SelectableUserAdapter(Activity context) {
        super(context);
        mContext = context;
        this.mClickListener = (OnItemClickListener) context;
        mItemsOrig = new ArrayList<UserProfileMiniFollViewModel>();
        mItems = new ArrayList<UserProfileMiniFollViewModel>();
        updateDataSetAsync("");
    }

    /**
     * The Fragment, not its Activity, must implement the listener; the Activity only supplies the
     * context.
     */
    public SelectableUserAdapter(Fragment context) {
        super(context);
        mContext = context.getActivity();
        this.mClickListener = (OnItemClickListener) context;
        mItemsOrig = new ArrayList<UserProfileMiniFollViewModel>();
        mItems = new ArrayList<UserProfileMiniFollViewModel>();
        updateDataSetAsync("");
    }

    /**
     * The list is stored as both master and displayed list; updateDataSet later replaces mItems
     * with a new filtered list.
     */
    public void setOrigItems(List<UserProfileMiniFollViewModel> items) {
        this.mItemsOrig = items;
        mItems = items;
        updateDataSetAsync("");
    }

    /**
     * Appends without notifying the view; while mItems is still the master list itself, one add
     * covers both.
     */
    public void addItem(UserProfileMiniFollViewModel item) {
        this.mItemsOrig.add(item);
        if (this.mItems != this.mItemsOrig)
            this.mItems.add(item);
        // After adding the third user the size is 3, and toggleSelection subtracts one to reach
        // master index 2.
        itemsMap.put(item.User, mItemsOrig.size());
    }

    /**
     * Each user is written back at its master index and, when displayed, at its displayed index.
     */
    @Override
    public void clearSelection() {

        for (int i = 0; i < mItemsOrig.size(); i++) {
            final UserProfileMiniFollViewModel item = mItemsOrig.get(i);
            item.isSelected = false;
            int pos = mItems.indexOf(item);
            if (pos >= 0)
                mItems.set(pos, item);
            // The loop index is the master index.
            mItemsOrig.set(i, item);
        }
        // DataResult is emptied before the base class clears its own selection state.
        notifyDataSetChanged();
        DataResult.getInstance().Clear();
        super.clearSelection();
    }

    @Override
    public void selectAll(int id) {

        // Mirrors clearSelection, but with isSelected set to true.
        for (int i = 0; i < mItemsOrig.size(); i++) {
            final UserProfileMiniFollViewModel item = mItemsOrig.get(i);
            item.isSelected = true;
            int pos = mItems.indexOf(item);
            if (pos >= 0)
                mItems.set(pos, item);
            mItemsOrig.set(i, item);
        }
        notifyDataSetChanged();
        // DataResult is handed the whole itemsMap rather than a list of users.
        DataResult.getInstance().setData(itemsMap);
        super.selectAll(id);
    }

    /**
     * Updates both lists, the row view and DataResult, then the base adapter, and calls the
     * listener last so it sees the new state.
     */
    public void toggleSelection(int position, boolean invalidate, View itemView) {

        UserProfileMiniFollViewModel item = getItem(position);
        item.isSelected = !item.isSelected;
        mItems.set(position, item);
        // The user must be in itemsMap, since a null Integer cannot be unboxed; minus one turns
        // the stored value into the master index.
        mItemsOrig.set(itemsMap.get(item.User) - 1, item);

        itemView.setActivated(item.isSelected);
        if (item.isSelected) {
            DataResult.getInstance().getData().add(item.User);
        } else {
            // A user absent from DataResult leaves it unchanged when toggled off.
            if (DataResult.getInstance().getData().contains(item.User))
                DataResult.getInstance().getData().remove(item.User);
        }
        notifyItemChanged(position);
        super.toggleSelection(position, invalidate);
        mClickListener.onListItemClick(position);
    }

    @Override
    public void updateDataSet(String param) {
        // Rebuilt from scratch, so any earlier hint row is dropped before a new one may be added.
        mItems = updateItemsList();

        if (!mUserLearnedSelection && mItems.size() > 0 && !hasSearchText()) {
            UserProfileMiniFollViewModel item = new UserProfileMiniFollViewModel();
            item.User = null;
            item.Fullname = mContext.getString(R.string.uls_title);
            item.Username = mContext.getString(R.string.uls_subtitle);
            mItems.add(0, item);
            // With no search text the list holds every master item shifted by one, so the user at
            // master index 0 maps to 1, as addItem would store.
            for (int i = 0; i < mItems.size(); i++) {
                itemsMap.put(mItems.get(i).User, i);
            }
        }
    }

    private List<UserProfileMiniFollViewModel> updateItemsList() {

        List<UserProfileMiniFollViewModel> list = new ArrayList<UserProfileMiniFollViewModel>();
        for (int i = 0; i < mItemsOrig.size(); i++) {
            final UserProfileMiniFollViewModel item = mItemsOrig.get(i);
            // Kept when no search is active or filterObject matches, in master order.
            if (!hasSearchText() ||
                    (hasSearchText() && filterObject(item, getSearchText())))
                list.add(item);
        }
        return list;
    }

    @Override
    public void setMode(int mode) {
        super.setMode(mode);
        // Mode value 1 arms the one-shot flag read in onBindViewHolder.
        if (mode == 1) {
            mLastItemInActionMode = true;
        }
    }

    @Override
    public void selectAll() {
        // Set before delegating so the rebinds requested by selectAll(0) can see it.
        mSelectAll = true;
        selectAll(0);
    }

    @Override
    public int getItemViewType(int position) {
        // The hint row at position 0 uses its own layout
        return (position == 0 && !mUserLearnedSelection && !hasSearchText()) ?
                EXAMPLE_VIEW_TYPE : ROW_VIEW_TYPE;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder for viewType " + viewType);
        // Created once from the first parent and reused.
        if (mInflater == null)
            mInflater = LayoutInflater.from(parent.getContext());
        SimpleViewHolder holder;
        switch (viewType) {
            case EXAMPLE_VIEW_TYPE:
                // The hint row gets the holder with a context and the select-all icon; any other
                // view type falls through to a normal row.
                holder = new SimpleViewHolder(mInflater.inflate(R.layout.recycler_uls_row, parent, false), this, mContext);
                break;
            case ROW_VIEW_TYPE:
            default:
                holder = new ViewHolder(mInflater.inflate(R.layout.recycler_row, parent, false), this);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder for position " + position);

        final UserProfileMiniFollViewModel item = getItem(position);
        if (getItemViewType(position) == EXAMPLE_VIEW_TYPE) {
            // The hint row is always drawn activated and without an image, whatever the selection.
            holder.itemView.setActivated(true);
            holder.mTitle.setSelected(true);
            holder.mTitle.setText(Html.fromHtml(item.Fullname));
            holder.mSubtitle.setText(Html.fromHtml(item.Username));
            holder.mImageView.setVisibility(View.GONE);
        } else {

            holder.itemView.setActivated(item.isSelected);

            // Either flag is cleared 200 ms after a bind sees it, through a runnable posted on
            // this row's image view.
            if (mSelectAll || mLastItemInActionMode) {
                holder.mImageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSelectAll = mLastItemInActionMode = false;
                    }
                }, 200);
            }
            // A non-empty picture URL is loaded through Picasso with rounded corners; otherwise
            // the row shows the name's first letter.
            if (item.ProfilePic != null && item.ProfilePic.length() > 0)
                Picasso.with(mContext).load(item.ProfilePic).fit().transform(new RoundedTransformation(10, 0)).into(holder.mImageView);
            else {
                // Fullname must be non-empty here, since substring(0, 1) needs one character.
                TextDrawable drawablei = TextDrawable.builder().buildRoundRect(item.Fullname.substring(0, 1).toUpperCase(), mContext.getResources().getColor(R.color.dormero_splashScreen), 10);
                // A load still pending from the holder's last user would replace the letter.
                Picasso.with(mContext).cancelRequest(holder.mImageView);
                holder.mImageView.setImageDrawable(drawablei);
            }
            // The subtitle is passed with a leading "@", so its match offsets count that
            // character.
            if (hasSearchText()) {
                setHighlightText(holder.mTitle, item.Fullname, mSearchText);
                setHighlightText(holder.mSubtitle, "@" + item.Username, mSearchText);
            } else {
                holder.mTitle.setText(item.Fullname);
                holder.mSubtitle.setText("@" + item.Username);
            }
        }
    }

    @Override
    public String getTextToShowInBubble(int position) {
        // Up to three leading characters of the name: "Daniel" gives "Dan", "Jo" gives "Jo".
        int length = getItem(position).Fullname.length();
        return getItem(position).Fullname.substring(0, Math.min(3, length));
    }

    /**
     * Finds the first occurrence of textToHighlight in the lowercased text and colors and bolds
     * the same offsets in the original text; the search text is not lowercased, so it must already
     * be lowercase to match. Example: "Anna Berg" with "ber" gives index 5 and spans 5 to 8 over
     * "Ber".
     */
    private void setHighlightText(TextView tv, String fullText, String textToHighlight) {
        Spannable sp = Spannable.Factory.getInstance().newSpannable(fullText);
        int indexOf = fullText.toLowerCase(Locale.getDefault()).indexOf(textToHighlight);

        if (indexOf != -1) {
            ForegroundColorSpan fcs = new ForegroundColorSpan(Util.getColorAccent(mContext));
            sp.setSpan(fcs, indexOf, indexOf + textToHighlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan bss = new StyleSpan(Typeface.BOLD);
            sp.setSpan(bss, indexOf, indexOf + textToHighlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(sp, TextView.BufferType.SPANNABLE);
        } else {
            // No match sets plain text, dropping spans left from an earlier bind of this view.
            tv.setText(fullText, TextView.BufferType.NORMAL);
        }
    }

    @Override
    protected boolean filterObject(UserProfileMiniFollViewModel myObject, String constraint) {
        boolean ret = false;
        String valueText = myObject.Fullname;
        if (valueText != null && valueText.toLowerCase().contains(constraint)) {
            ret = true;
        } else {
            valueText = myObject.Username;
            if (valueText != null && valueText.toLowerCase().contains(constraint)) {
                ret = true;
            }
        }
        return ret;
    }


    /**
     * Regular row: a click on the row or on its image toggles that row.
     */
    static final class ViewHolder extends SimpleViewHolder implements View.OnClickListener {

        ViewHolder(View view, SelectableUserAdapter adapter) {
            super(view);
            mAdapter = adapter;
            mTitle = (TextView) view.findViewById(R.id.title);
            mSubtitle = (TextView) view.findViewById(R.id.subtitle);
            mImageView = (ImageView) view.findViewById(R.id.image);
            mImageView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's displayed position at click time.
            mAdapter.toggleSelection(getAdapterPosition(), false, itemView);
        }
    }

    /**
     * Hint row holder; the one-argument constructor only serves ViewHolder and leaves the context
     * and select-all icon unset.
     */
    static class SimpleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected SelectableUserAdapter mAdapter;
        protected TextView mSubtitle, mTitle;
        protected ImageView mImageView, selectall_icon;
        Context mContext;

        SimpleViewHolder(View view) {
            super(view);
        }

        SimpleViewHolder(View view, SelectableUserAdapter adapter, Context context) {
            super(view);
            mAdapter = adapter;
            mContext = context;
            mTitle = (TextView) view.findViewById(R.id.title);
            mSubtitle = (TextView) view.findViewById(R.id.subtitle);
            mImageView = (ImageView) view.findViewById(R.id.image);
            selectall_icon = (ImageView) view.findViewById(R.id.selectall_icon);
            selectall_icon.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // When the count equals item count minus one, every row but the hint is selected, so
            // the click clears everything; otherwise it selects all and shows a check mark.
            if (mAdapter != null && mAdapter.getSelectedItemCount() == (mAdapter.getItemCount() - 1)) {
                mAdapter.clearSelection();
                selectall_icon.setImageDrawable(null);
            } else if (mAdapter != null) {
                mAdapter.selectAll(0);
                selectall_icon.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_done_dark, null));
            }
            // Reports position 0, the hint row's position.
            mAdapter.mClickListener.onListItemClick(0);
        }
    }
}
