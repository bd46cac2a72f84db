/*
 * Wires the view fields of a UserProfileFollowingAdapter row holder to the views in its layout,
 * and clears them again. inject looks up each of the nine ids under the given source through the
 * ButterKnife finder, casts the result to the field's declared type and stores it on the target;
 * reset sets those same nine fields back to null. The CellFeedViewHolder constructor starts inject
 * through ButterKnife.inject(this, itemView), so the holder's fields are filled once, when the
 * holder is created.
 */
package in.dormero.android.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import in.dormero.android.R;

/**
 * T is bounded by CellFeedViewHolder so that each assignment in inject and reset reaches that
 * holder's package-visible fields directly.
 */
public class UserProfileFollowingAdapter$CellFeedViewHolder$$ViewInjector<T extends UserProfileFollowingAdapter.CellFeedViewHolder> implements ButterKnife.Injector<T> {
  /**
   * Every lookup is required: each quoted field name is passed to the finder as the description to
   * report if an id is not found in source or its view has the wrong type.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // A single local is reused for each lookup, and each view is cast right after it is found.
    View view;
    view = finder.findRequiredView(source, R.id.ivUserProfileImage, "field 'ivUserProfileImage'");
    target.ivUserProfileImage = finder.castView(view, R.id.ivUserProfileImage, "field 'ivUserProfileImage'");
    view = finder.findRequiredView(source, R.id.btnUserProfileFollow, "field 'btnUserProfileFollow'");
    target.btnUserProfileFollow = finder.castView(view, R.id.btnUserProfileFollow, "field 'btnUserProfileFollow'");
    view = finder.findRequiredView(source, R.id.userprofileclickableitem, "field 'userprofileclickableitem'");
    target.userprofileclickableitem = finder.castView(view, R.id.userprofileclickableitem, "field 'userprofileclickableitem'");
    view = finder.findRequiredView(source, R.id.tvUserProfileFullname, "field 'tvUserProfileFullname'");
    target.tvUserProfileFullname = finder.castView(view, R.id.tvUserProfileFullname, "field 'tvUserProfileFullname'");
    view = finder.findRequiredView(source, R.id.tvUserProfileusername, "field 'tvUserProfileusername'");
    target.tvUserProfileusername = finder.castView(view, R.id.tvUserProfileusername, "field 'tvUserProfileusername'");
    view = finder.findRequiredView(source, R.id.userprofilefollowerscount, "field 'userprofilefollowerscount'");
    target.userprofilefollowerscount = finder.castView(view, R.id.userprofilefollowerscount, "field 'userprofilefollowerscount'");
    view = finder.findRequiredView(source, R.id.userprofilefollowingcount, "field 'userprofilefollowingcount'");
    target.userprofilefollowingcount = finder.castView(view, R.id.userprofilefollowingcount, "field 'userprofilefollowingcount'");
    view = finder.findRequiredView(source, R.id.userprofilepostscount, "field 'userprofilepostscount'");
    target.userprofilepostscount = finder.castView(view, R.id.userprofilepostscount, "field 'userprofilepostscount'");
    view = finder.findRequiredView(source, R.id.userbio, "field 'userbio'");
    target.userbio = finder.castView(view, R.id.userbio, "field 'userbio'");
  }

  /**
   * Nulls the same nine fields that inject sets, so the holder keeps no references to the row's
   * views.
   */
  @Override public void reset(T target) {
    target.ivUserProfileImage = null;
    target.btnUserProfileFollow = null;
    target.userprofileclickableitem = null;
    target.tvUserProfileFullname = null;
    target.tvUserProfileusername = null;
    target.userprofilefollowerscount = null;
    target.userprofilefollowingcount = null;
    target.userprofilepostscount = null;
    target.userbio = null;
  }
}
