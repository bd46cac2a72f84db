/*
 * Shows a searchable, selectable list of users on top of FlexibleAdapter. mItemsOrig holds every
 * user, while mItems is the shown list that updateDataSet rebuilds by filtering mItemsOrig by
 * search text. When there are rows and no search text, a header row with a null User is inserted
 * at position 0. That header carries a select-all toggle, and every other row toggles one user.
 * Selection state lives in each item's isSelected flag and in the DataResult singleton's user
 * collection. itemsMap maps a user to a position, and toggleSelection uses it to find the user's
 * index in mItemsOrig.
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

public class RecommendableUserAdapter extends FlexibleAdapter<RecommendableUserAdapter.SimpleViewHolder, UserProfileMiniFollViewModel> implements FastScroller.BubbleTextGetter {
	
	private static final String TAG = RecommendableUserAdapter.class.getSimpleName();
	
	/**
	 * The header row that explains selection uses the EXAMPLE type, and each user row uses the ROW
	 * type.
	 */
	private static final int EXAMPLE_VIEW_TYPE = 0;
    private static final int ROW_VIEW_TYPE = 1;
	
    protected List<UserProfileMiniFollViewModel> mItemsOrig = new ArrayList<UserProfileMiniFollViewModel>();
    /**
     * addItem stores the list size after appending, so the first user gets 1. updateDataSet stores
     * shown positions, where the header at 0 shifts each user by one when no filter applies.
     * Either way a user maps to its mItemsOrig index plus one, and toggleSelection subtracts 1.
     */
    protected HashMap<ParseUser, Integer> itemsMap = new HashMap<ParseUser, Integer>();
    /**
     * Nothing in this class sets this to true, so the header shows whenever there are rows and no
     * search text.
     */
    private boolean mUserLearnedSelection = false;
    /**
     * These two flags are set by setMode(1) and selectAll(), and cleared 200 ms after a user row
     * is bound while either is set.
     */
    private boolean mLastItemInActionMode = false;
    private boolean mSelectAll = false;
    private Context mContext; 
    private OnItemClickListener mClickListener;
    private LayoutInflater mInflater;
	
    public RecommendableUserAdapter(Activity context) {
        super(context);
        mContext = context;
        mClickListener = (RecommendableUserAdapter.OnItemClickListener) context;
        this.mItemsOrig = new ArrayList<UserProfileMiniFollViewModel>();
		this.mItems = new ArrayList<UserProfileMiniFollViewModel>();
		// Asks the base class to rebuild the shown list, with an empty parameter.
		updateDataSetAsync("");
    }
    
    public RecommendableUserAdapter(Fragment context) {
    	super(context);
        mContext = context.getActivity();
        mClickListener = (RecommendableUserAdapter.OnItemClickListener) context;
        this.mItemsOrig = new ArrayList<UserProfileMiniFollViewModel>();
		this.mItems = new ArrayList<UserProfileMiniFollViewModel>();
		updateDataSetAsync("");
    }        
    
    public void setOrigItems(List<UserProfileMiniFollViewModel> items) {
		// Both fields point at the same list until the rebuild assigns mItems a new filtered list.
		this.mItemsOrig = items;
		this.mItems = items;
		updateDataSetAsync("");
	}
    
    /**
     * The item is appended to both lists without filtering or notifying the RecyclerView.
     */
    public void addItem(UserProfileMiniFollViewModel item) {
		this.mItemsOrig.add(item);
		itemsMap.put(item.User, this.mItemsOrig.size());
		this.mItems.add(item);
	}
    
    @Override
    public void updateDataSet(String param) {
    	//Update the list
    	mItems = updateItemsList();
    	
    	//User Learned Selection
    	if (!mUserLearnedSelection && mItems.size() > 0 && !hasSearchText()) {
    		UserProfileMiniFollViewModel item = new UserProfileMiniFollViewModel();
    		item.User = null;
    		item.Fullname = mContext.getString(R.string.uls_title);
			item.Username = mContext.getString(R.string.uls_subtitle2);
    		mItems.add(0, item);
    		// Every shown item is re-indexed, including the header, which goes in under the null
    		// key.
    		for (int i = 0; i < mItems.size(); i++) {
    			
        		itemsMap.put(mItems.get(i).User, i);
    		}
    	}
    }
    
    private List<UserProfileMiniFollViewModel> updateItemsList() {
		List<UserProfileMiniFollViewModel> items = new ArrayList<UserProfileMiniFollViewModel>();
        for (int i=0;i<mItemsOrig.size();i++) {
        	UserProfileMiniFollViewModel item = mItemsOrig.get(i);
            // Items keep their original order, and with no search text all of them pass.
            if (!hasSearchText() || (hasSearchText() && filterObject(item, getSearchText()))) {
                items.add(item);
            }
        }
        return items;
    }
    
    @Override
    public void setMode(int mode) {
    	super.setMode(mode);
        // Only mode value 1 sets this flag. Other modes leave it as it was.
        if (mode == 1) mLastItemInActionMode = true;
    }
    
    @Override
    public void clearSelection() {
		// Every original item is unselected and written back into the shown list if present, so
		// hidden filtered items are cleared too.
		for (int i=0;i< mItemsOrig.size();i++) {
			UserProfileMiniFollViewModel item = mItemsOrig.get(i);
			item.isSelected = false;
			int shown = mItems.indexOf(item);
			if (shown >= 0) mItems.set(shown, item);
			mItemsOrig.set(i, item);
		}
		notifyDataSetChanged();
    	// Empties the shared selection before the base class clears its own record.
    	DataResult.getInstance().Clear();
		super.clearSelection();
	}
    
    @Override
    public void selectAll(int i) {
    	// Marks every original item selected, including those the filter hides.
    	for (int j=0;j< mItemsOrig.size();j++) {
			UserProfileMiniFollViewModel item = mItemsOrig.get(j);
			item.isSelected = true;
			int shown = mItems.indexOf(item);
			if (shown >= 0) mItems.set(shown, item);
			mItemsOrig.set(j, item);
		}
		notifyDataSetChanged();
		// Publishes itemsMap, whose keys are the users, as the shared selection.
		DataResult.getInstance().setData(itemsMap);
		super.selectAll(i);
	}
    
	public void toggleSelection(int position, boolean isHorizontalScroll, View itemView) {
		UserProfileMiniFollViewModel item = getItem(position);
		item.isSelected = !item.isSelected;
		mItems.set(position, item);
		// The shown position cannot be used for mItemsOrig. itemsMap gives the original index plus
		// one, so a user mapped to 3 is stored at index 2.
		mItemsOrig.set(itemsMap.get(item.User)-1, item);
		itemView.setActivated(item.isSelected);
		
		// The shared collection tracks the selection: a user is added when selected and removed on
		// deselection only if present.
		if(item.isSelected){
			DataResult.getInstance().getData().add(item.User);
		}else if(DataResult.getInstance().getData().contains(item.User)){
			DataResult.getInstance().getData().remove(item.User);
		}
		notifyItemChanged(position);
		super.toggleSelection(position, isHorizontalScroll);
		mClickListener.onListItemClick(position);			
	}
    
    @Override
    public void selectAll() {
    	// The flag makes the next user-row binds clear both flags after a delay.
    	mSelectAll = true;
        selectAll(0);
    }

    @Override
    public int getItemViewType(int position) {
        // Must match the header insertion in updateDataSet so position 0 gets the header layout.
        if (position == 0 && !mUserLearnedSelection && !hasSearchText())
            return EXAMPLE_VIEW_TYPE;
        return ROW_VIEW_TYPE;
    }
    
    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    	Log.d(TAG, "onCreateViewHolder for viewType " + viewType);
        if (mInflater == null) mInflater = LayoutInflater.from(parent.getContext());
        SimpleViewHolder holder;
        switch (viewType) {
            case EXAMPLE_VIEW_TYPE:
                // Only the header uses SimpleViewHolder's full constructor, which wires the
                // select-all icon.
                holder = new SimpleViewHolder(mInflater.inflate(R.layout.recycler_uls_row, parent, false), this, mContext);
                break;
            case ROW_VIEW_TYPE:
            default:
            	// Any other view type falls back to a user row, whose click toggles one user.
            	holder = new ViewHolder(mInflater.inflate(R.layout.recycler_row, parent, false), this);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
    	Log.d(TAG, "onBindViewHolder for position " + position);
    	
    	UserProfileMiniFollViewModel item = getItem(position);
        // The header is drawn as activated, with its strings parsed as HTML and no image.
        if (getItemViewType(position) == EXAMPLE_VIEW_TYPE) {
            //User learned UI Interaction
            holder.itemView.setActivated(true);
            holder.mTitle.setSelected(true);
            holder.mTitle.setText(Html.fromHtml(item.Fullname));
            holder.mSubtitle.setText(Html.fromHtml(item.Username));
            holder.mImageView.setVisibility(View.GONE);
            
        } else {
        	holder.itemView.setActivated(item.isSelected);
        	
            //ResetSelectAll
            if(mSelectAll || mLastItemInActionMode){
            	// The reset runs on the UI thread 200 ms later, so rows bound in the meantime
            	// still see the flags.
            	holder.mImageView.postDelayed(new Runnable(){
            		@Override
            		public void run() {
            			mSelectAll =  false;
            			mLastItemInActionMode = false;
            		}
            	}, 200);
            }	
           
            //handle the image
            if (item.ProfilePic != null && item.ProfilePic.length() > 0) {
                Picasso.with(mContext).load(item.ProfilePic).fit()
                        .transform(new RoundedTransformation(10, 0)).into(holder.mImageView);
            } else {
                // An empty or null Fullname gives an empty initial instead of throwing.
                String initial = (item.Fullname != null && item.Fullname.length() > 0)
                        ? item.Fullname.substring(0, 1).toUpperCase() : "";
                TextDrawable drawable = TextDrawable
                        .builder()
                        .buildRoundRect(initial,
                        		mContext.getResources().getColor(R.color.dormero_splashScreen), 10);
                // A load still pending from the holder's last user would replace the letter.
                Picasso.with(mContext).cancelRequest(holder.mImageView);
                holder.mImageView.setImageDrawable(drawable);
            }

            //SearchText highlighted
            if (hasSearchText()) {
                // mSearchText comes from the base class, and a "@" is added before the username in
                // both branches.
                setHighlightText(holder.mTitle, item.Fullname, mSearchText);
                setHighlightText(holder.mSubtitle, "@"+item.Username, mSearchText);
            } else {
                holder.mTitle.setText(item.Fullname);
                holder.mSubtitle.setText("@"+item.Username);
            }
        }
    }
    
    @Override
    public String getTextToShowInBubble(int position) {
    	// Up to three characters of the name: "Al" gives "Al", "Alexander" gives "Ale".
    	int length = getItem(position).Fullname.length();
    	return getItem(position).Fullname.substring(0, Math.min(3, length));
    }
    
    /**
     * Highlight the search text
     */
    private void setHighlightText(TextView textView, String text, String textToHighlight) {
        Spannable spanText = Spannable.Factory.getInstance().newSpannable(text);
        // Only the shown text is lower-cased, so textToHighlight must already be lower case to
        // match. Only the first occurrence is styled: "@anna" with "ann" colors and bolds
        // characters 1 to 3.
        int i = text.toLowerCase(Locale.getDefault()).indexOf(textToHighlight);
        if (i != -1) {
            spanText.setSpan(new ForegroundColorSpan(Util.getColorAccent(mContext)), i, i + textToHighlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanText.setSpan(new StyleSpan(Typeface.BOLD), i, i + textToHighlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spanText, TextView.BufferType.SPANNABLE);
        } else
            textView.setText(text, TextView.BufferType.NORMAL);
    }
    
    @Override
    protected boolean filterObject(UserProfileMiniFollViewModel myObject, String constraint) {
    	
    	// Fullname is tried first, then Username, each lower-cased and checked with contains. A
    	// null field never matches.
    	String valueText = myObject.Fullname;
    	if (valueText != null && valueText.toLowerCase().contains(constraint)) {
    		return true;
    	}else{
			valueText = myObject.Username;
	        if (valueText != null && valueText.toLowerCase().contains(constraint)) {
	        	return true;
			}else{
				return false;
			}
    	}		
	}

    /**
     * The one-argument super constructor leaves mContext and selectall_icon null, so this holder
     * only serves user rows.
     */
    static final class ViewHolder extends SimpleViewHolder implements View.OnClickListener {
    	
    	ViewHolder(View view, RecommendableUserAdapter adapter) {
    		super(view);
			mAdapter = adapter;
			mTitle = (TextView) view.findViewById(R.id.title);
	        mSubtitle = (TextView) view.findViewById(R.id.subtitle);
	        mImageView = (ImageView) view.findViewById(R.id.image);
	        mImageView.setOnClickListener(this);
    		itemView.setOnClickListener(this);
		}

    	public void onClick(View view) {
			// Clicks on the image and on the row both toggle the user at this holder's current
			// position.
			mAdapter.toggleSelection(getAdapterPosition(), false, itemView);
		}	
    }
    
    /**
     * Used as-is for the header row, and as the base of ViewHolder.
     */
    static class SimpleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    	
    	RecommendableUserAdapter mAdapter;
    	Context mContext;
        TextView mTitle;
        TextView mSubtitle;
        ImageView mImageView, selectall_icon;
        
        SimpleViewHolder(View view) {
            super(view);
        }

    	SimpleViewHolder(View view, RecommendableUserAdapter adapter, Context context) {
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
		public void onClick(View v) {
			// The header counts as an item, so one less than getItemCount means every user is
			// selected. With 5 users shown, 5 selected clears all, and fewer selects all.
			if (mAdapter != null && mAdapter.getSelectedItemCount() == mAdapter.getItemCount() - 1){
				mAdapter.clearSelection();
				selectall_icon.setImageDrawable(null);
				 
			}else if (mAdapter != null){
				mAdapter.selectAll(0);
				selectall_icon.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_done_dark, null));
			}
			// The listener always gets position 0 for the header's toggle.
			mAdapter.mClickListener.onListItemClick(0);
		}
    }
    
    public interface OnItemClickListener {
        public boolean onListItemClick(int position);
    }
}
