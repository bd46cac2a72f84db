/*
 * Shows one row per user who has incoming messages, keyed by the user's object id in an
 * insertion-ordered map. addItem either adds a new user or merges new videos into an existing one,
 * so repeated messages from one sender never add a row. onBindViewHolder finds the row's entry by
 * walking the map to the requested position, then draws an avatar and a red badge with the video
 * count. Row clicks pass the object id stored in the row's tag to the listener, which is the
 * fragment or activity given to the constructor.
 */
package in.dormero.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.squareup.picasso.Picasso;

import in.dormero.android.R;
import in.dormero.android.extras.CircleTransformation;
import in.dormero.android.models.UserIncomingMessagesViewModel;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class IncomingMessagesUserAdapter extends RecyclerView.Adapter<IncomingMessagesUserAdapter.SimpleViewHolder> {
	
	private static final String TAG = IncomingMessagesUserAdapter.class.getSimpleName();
	
	private LayoutInflater mInflater;
	private Context mContext;
	private IncomingMessagesUserAdapter.OnItemClickListener mClickListener;
	/**
	 * A LinkedHashMap keeps insertion order, which defines row positions, and putting an existing
	 * key again does not move it.
	 */
	private HashMap<String, UserIncomingMessagesViewModel> items;
	
    public IncomingMessagesUserAdapter(Fragment context) {
        mContext = context.getActivity();
        // The cast throws ClassCastException unless the fragment implements OnItemClickListener.
        mClickListener = (IncomingMessagesUserAdapter.OnItemClickListener) context;
        items = new LinkedHashMap<String, UserIncomingMessagesViewModel>();
    }
    
    public IncomingMessagesUserAdapter(Activity context) {
       mContext = context;
       // The activity must implement OnItemClickListener or this cast throws.
       mClickListener = (IncomingMessagesUserAdapter.OnItemClickListener) context;
       items = new LinkedHashMap<String, UserIncomingMessagesViewModel>();
    }
    
    @Override public int getItemViewType(int position) {   
    	// Every row uses the same layout, so one view type is enough.
    	return 0;
    }
    
    /**
     * Nothing here notifies the RecyclerView, so callers must call a notify method after adding.
     */
    public void addItem(UserIncomingMessagesViewModel item){
    	if(this.items.containsKey(item.User.getObjectId())){
    		UserIncomingMessagesViewModel value = this.items.get(item.User.getObjectId());
    		// New videos go to the front of the existing list, so the badge grows: 2 stored plus 3
    		// incoming shows 5.
    		value.videos.addAll(0, item.videos);
    		this.items.put(item.User.getObjectId(), value);
    	}else{
    		this.items.put(item.User.getObjectId(), item);
    		HashMap<String, UserIncomingMessagesViewModel> value = new HashMap<String, UserIncomingMessagesViewModel>();
    		value.put(item.User.getObjectId(), item);
    	}
    }
    
    public void clear(){
    	// Like addItem, this does not notify, so the caller must refresh the list.
    	this.items.clear();
    }
    
    @Override public int getItemCount() {
        return this.items.size();
    }
    
    /**
     * Looks up by user object id, the same value onProfileItemClick receives.
     */
    public UserIncomingMessagesViewModel getItem(String key){
    	return this.items.get(key);
    }
    
    @Override public IncomingMessagesUserAdapter.SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder for viewType " + viewType);
        // The inflater is created once from the first parent's context and reused.
        if (mInflater == null) mInflater = LayoutInflater.from(parent.getContext());
        return new IncomingMessagesUserAdapter.SimpleViewHolder(mInflater.inflate(R.layout.recycler_incomingmessages_row, parent, false), this, mContext);
    }

    @Override public void onBindViewHolder(IncomingMessagesUserAdapter.SimpleViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder for position " + position);
        
        // Row position is the n-th key in the map's insertion order, so rows keep their place
        // after addItem.
        int count = 0;
        UserIncomingMessagesViewModel item = null;
        // This walk is linear in the number of users for every bind.
        for (String key : this.items.keySet()) {
        	if(count == position){
        		item = this.items.get(key);
        		break;
        	}
        	count ++;
        }
        
        // onClick reads this tag back to report which user was tapped.
        holder.itemView.setTag(item.User.getObjectId());
        
        // With a picture URL, Picasso loads it cropped to a circle; otherwise the first letter of
        // Fullname, upper-cased, is drawn on a round colored shape.
        if (item != null && item.ProfilePic != null && item.ProfilePic.length() > 0) {
            Picasso.with(mContext).load(item.ProfilePic).fit().transform(new CircleTransformation()).into(holder.userLogo);
        } else {
            TextDrawable drawable = TextDrawable
                    .builder()
                    .buildRound(item.Fullname.substring(0, 1).toUpperCase(),
                    		mContext.getResources().getColor(R.color.dormero_splashScreen));
            // A load still pending from the holder's last user would replace the letter.
            Picasso.with(mContext).cancelRequest(holder.userLogo);
            holder.userLogo.setImageDrawable(drawable);
        }
        
        // The badge text is the video count, e.g. three videos show "3".
        TextDrawable drawable = TextDrawable
                .builder()
                .buildRound(String.valueOf(item.videos.size()),
                		mContext.getResources().getColor(R.color.md_red_500));
        holder.messagesBadge.setImageDrawable(drawable);
    }

    static class SimpleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        
    	IncomingMessagesUserAdapter mAdapter;
        ImageView userLogo;
        ImageView messagesBadge;
        Context mContext;
        
        /**
         * This constructor leaves the adapter, context and image fields null.
         */
        SimpleViewHolder(View view) {
            super(view);
        }

        SimpleViewHolder(View view, IncomingMessagesUserAdapter adapter, Context context) {
            super(view);
            mAdapter = adapter;
            mContext = context;
            userLogo = (ImageView) view.findViewById(R.id.userLogo);
            messagesBadge =(ImageView) view.findViewById(R.id.messagesBadge);
            // The whole row is the click target.
            itemView.setOnClickListener(this);
        }
       
		@Override
		public void onClick(View view) {
			// The listener's boolean result is ignored.
			mAdapter.mClickListener.onProfileItemClick((String) view.getTag());	
		}
    }
    
    public interface OnItemClickListener {
        public boolean onProfileItemClick(String objectId);
    }

}
