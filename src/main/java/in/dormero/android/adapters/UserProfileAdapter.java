/*
 * Lays out a profile as one RecyclerView list whose row kind is picked by position. The header is
 * at 0, the Gallery and My Cloud tiles at 1 and 2 only when myProfile, and the thumbnails after
 * them, so every photo position is offset by getPhotosStart(). photos and objectIds are parallel
 * lists filled together by AddPhotos, and a thumbnail's index in both is its position minus that
 * offset. Listeners are read at click time, so the host may set them after rows are bound. The
 * follow button's click keeps alreadyFollowing in step with the button's tag, so a rebind shows
 * the current state.
 */
package in.dormero.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.dormero.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The profile grid: a full-width header (bio, join date, follow button), on the own profile a
 * Gallery tile and a My Cloud tile, then one square thumbnail per recorded stream. The follow
 * button's plain tag holds its state, "MyProfile", "Following" or "Follow", as the header click
 * listener reads and changes it. Thumbnails scale in as they first appear until the animations
 * are locked.
 */
public class UserProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType; TYPE_GALLERY and TYPE_MYCLOUD both inflate an
     * OptionViewHolder and differ only in what bind puts in it.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_GALLERY = 1;
    private static final int TYPE_MYCLOUD = 2;
    private static final int TYPE_PHOTO = 3;

    private final Context context;
    /**
     * bio, myProfile and joined are fixed at construction and only read by bindHeader; myProfile
     * also decides how many rows come before the photos.
     */
    private final String bio;
    private final boolean myProfile;
    private final Date joined;
    /**
     * Starts from the constructor value and afterwards follows the button's tag after each follow
     * click.
     */
    private boolean alreadyFollowing;
    /**
     * Same index in both lists: photos holds the thumbnail URL, objectIds the stream id.
     */
    private final List<String> photos = new ArrayList<>();
    private final List<String> objectIds = new ArrayList<>();
    private boolean lockedAnimations = false;
    /**
     * Highest position that has already scaled in; it starts at -1 so the first thumbnail bound,
     * at position 1 or 3, always animates.
     */
    private int lastAnimatedPosition = -1;

    private OnPhotoItemClickListener onPhotoItemClickListener;
    private OnGalleryItemClickListener onGalleryItemClickListener;
    private OnMyCloudItemClickListener onMyCloudItemClickListener;
    private OnProfileHeaderItemClickListener onProfileHeaderItemClickListener;

    public UserProfileAdapter(Context context, String bio, boolean myProfile, Date joined, boolean alreadyFollowing) {
        this.context = context;
        this.bio = bio;
        this.myProfile = myProfile;
        this.joined = joined;
        this.alreadyFollowing = alreadyFollowing;
    }

    /**
     * Adds one stream's thumbnail at the end of the grid.
     */
    public void AddPhotos(String thumbnailUrl, String streamObjectId) {
        photos.add(thumbnailUrl);
        objectIds.add(streamObjectId);
        // Called after both lists grow, so the count already includes the new item. For example,
        // an own profile with 4 photos has 7 rows and the new one is at position 6.
        notifyItemInserted(getItemCount() - 1);
    }

    public void setLockedAnimations(boolean lockedAnimations) {
        this.lockedAnimations = lockedAnimations;
    }

    /**
     * Number of rows before the first thumbnail: the header, plus the two tiles on the own profile.
     */
    private int getPhotosStart() {
        // On the own profile, position 5 is photo index 2; on another's profile, position 5 is
        // photo index 4.
        return myProfile ? 3 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else if (position < getPhotosStart()) {
            // Only positions 1 and 2 on the own profile get here, because getPhotosStart() is 1
            // otherwise.
            return position == 1 ? TYPE_GALLERY : TYPE_MYCLOUD;
        }
        return TYPE_PHOTO;
    }

    @Override
    public int getItemCount() {
        return getPhotosStart() + photos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEADER) {
            View view = inflater.inflate(R.layout.user_profile_header, parent, false);
            // The header spans all the columns of the grid.
            if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).setFullSpan(true);
            }
            return new HeaderViewHolder(view);
        } else if (viewType == TYPE_PHOTO) {
            return new PhotoViewHolder(inflater.inflate(R.layout.user_profile_photo_item, parent, false));
        }
        // Both option types share this layout.
        return new OptionViewHolder(inflater.inflate(R.layout.user_profile_option_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_HEADER) {
            bindHeader((HeaderViewHolder) viewHolder);
        } else if (viewType == TYPE_PHOTO) {
            bindPhoto((PhotoViewHolder) viewHolder, position);
        } else {
            OptionViewHolder holder = (OptionViewHolder) viewHolder;
            if (viewType == TYPE_GALLERY) {
                holder.ivOption.setImageResource(android.R.drawable.ic_menu_gallery);
                holder.tvOption.setText("Gallery");
                // The listener is set on each bind and reads the listener field only at click
                // time, so a null field makes the tap do nothing.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onGalleryItemClickListener != null) {
                            onGalleryItemClickListener.onGalleryItemClick(v);
                        }
                    }
                });
            } else {
                holder.ivOption.setImageResource(android.R.drawable.ic_menu_upload);
                holder.tvOption.setText("My Cloud");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onMyCloudItemClickListener != null) {
                            onMyCloudItemClickListener.onMyCloudItemClickListener(v);
                        }
                    }
                });
            }
        }
    }

    private void bindHeader(HeaderViewHolder holder) {
        holder.tvUserBio.setText(bio);
        // A null join date leaves the line empty; otherwise the month is spelled out with a
        // four-digit year in the default locale.
        holder.tvUserJoined.setText(joined != null
                ? "Joined " + new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(joined) : "");
        if (myProfile) {
            // The own profile marks the button "MyProfile" and hides it, since there is no one to
            // follow.
            holder.btnFollow.setTag("MyProfile");
            holder.btnFollow.setVisibility(View.GONE);
        } else {
            showFollowState(holder.btnFollow, alreadyFollowing);
            holder.btnFollow.setVisibility(View.VISIBLE);
        }
    }

    private void showFollowState(ImageButton button, boolean following) {
        // "Following" pairs with the unfollow drawable tinted red, and "Follow" with the follow
        // drawable tinted green.
        button.setTag(following ? "Following" : "Follow");
        button.setImageDrawable(context.getResources().getDrawable(following ? R.drawable.unfollow : R.drawable.follow));
        button.setColorFilter(context.getResources().getColor(following ? R.color.md_red_300 : R.color.md_green_300));
    }

    private void bindPhoto(PhotoViewHolder holder, int position) {
        // Converts the adapter position to the index into both parallel lists.
        int index = position - getPhotosStart();
        String url = photos.get(index);
        // Keyed tags carry the stream id and the bind-time position to the photo click listener
        // without an adapter lookup.
        holder.ivPhoto.setTag(R.string.ObjectTag, objectIds.get(index));
        holder.ivPhoto.setTag(R.string.PositionTag, position);
        // A null or empty URL shows the placeholder directly instead of asking Picasso to load it.
        if (url != null && !url.isEmpty()) {
            Picasso.with(context).load(url).placeholder(R.drawable.placeholder).fit().centerCrop().into(holder.ivPhoto);
        } else {
            holder.ivPhoto.setImageResource(R.drawable.placeholder);
        }
        // Only a position beyond every earlier animated one scales in, so scrolling back up shows
        // thumbnails without replaying; locking stops the animation entirely.
        if (!lockedAnimations && position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            holder.ivPhoto.setScaleX(0);
            holder.ivPhoto.setScaleY(0);
            holder.ivPhoto.animate().scaleX(1).scaleY(1).setDuration(200)
                    .setStartDelay(30 * (index % 3)).setInterpolator(new DecelerateInterpolator()).start();
        }
    }

    public void setOnPhotoItemClickListener(OnPhotoItemClickListener onPhotoItemClickListener) {
        this.onPhotoItemClickListener = onPhotoItemClickListener;
    }

    public void setOnGalleryItemClickListener(OnGalleryItemClickListener onGalleryItemClickListener) {
        this.onGalleryItemClickListener = onGalleryItemClickListener;
    }

    public void setOnMyCloudItemClickListener(OnMyCloudItemClickListener onMyCloudItemClickListener) {
        this.onMyCloudItemClickListener = onMyCloudItemClickListener;
    }

    public void setOnProfileHeaderItemClickListener(OnProfileHeaderItemClickListener onProfileHeaderItemClickListener) {
        this.onProfileHeaderItemClickListener = onProfileHeaderItemClickListener;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tvUserBio;
        TextView tvUserJoined;
        ImageButton btnFollow;

        public HeaderViewHolder(View view) {
            super(view);
            tvUserBio = (TextView) view.findViewById(R.id.tvUserBio);
            tvUserJoined = (TextView) view.findViewById(R.id.tvUserJoined);
            btnFollow = (ImageButton) view.findViewById(R.id.btnFollow);
            btnFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onProfileHeaderItemClickListener != null) {
                        onProfileHeaderItemClickListener.onFollowBtnClick(v);
                    }
                    // The listener flips the tag; it is kept so a rebind shows the new state.
                    alreadyFollowing = "Following".equals(v.getTag());
                }
            });
        }
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPhoto;

        public PhotoViewHolder(View view) {
            super(view);
            ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
            ivPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onPhotoItemClickListener != null) {
                        // Position is the adapter position stored at the last bind, and objectId
                        // is the stream id from objectIds.
                        onPhotoItemClickListener.onPhotoItemClick(v, (Integer) v.getTag(R.string.PositionTag),
                                (String) v.getTag(R.string.ObjectTag));
                    }
                }
            });
        }
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder {
        ImageView ivOption;
        TextView tvOption;

        public OptionViewHolder(View view) {
            super(view);
            ivOption = (ImageView) view.findViewById(R.id.ivOption);
            tvOption = (TextView) view.findViewById(R.id.tvOption);
        }
    }

    public interface OnPhotoItemClickListener {
        void onPhotoItemClick(View v, int position, String objectId);
    }

    public interface OnGalleryItemClickListener {
        void onGalleryItemClick(View v);
    }

    public interface OnMyCloudItemClickListener {
        void onMyCloudItemClickListener(View v);
    }

    public interface OnProfileHeaderItemClickListener {
        void onFollowBtnClick(View view);
    }
}
