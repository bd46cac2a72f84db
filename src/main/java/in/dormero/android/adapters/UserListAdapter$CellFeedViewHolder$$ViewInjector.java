/*
 * Wires the nine views of one user row into a CellFeedViewHolder's fields, and clears them again.
 * inject looks up each view by id under source, casts it to the type of the matching field and
 * stores it on the target. reset nulls those same fields. The quoted field name in each lookup is
 * what findRequiredView reports when the id is absent.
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
 * Generated code from Butter Knife. Do not modify!
 */
public class UserListAdapter$CellFeedViewHolder$$ViewInjector<T extends UserListAdapter.CellFeedViewHolder> implements ButterKnife.Injector<T> {
  /**
   * Each pair of calls finds one view and assigns it. A missing id throws at that pair, so no
   * field after it is assigned.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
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
   * Nulls exactly the nine fields that inject assigned, so the holder no longer refers to the
   * row's views.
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
