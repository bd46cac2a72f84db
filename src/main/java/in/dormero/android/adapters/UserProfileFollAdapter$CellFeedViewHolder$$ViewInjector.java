/*
 * Looks up each of the row holder's nine views by resource id in the source and stores it, cast to
 * its widget type, in the holder's matching field, and reset sets the same nine fields back to
 * null. The holder's constructor runs inject through ButterKnife.inject, so the fields can be used
 * as soon as the holder exists. Inject and reset must name the same fields, or a view reference
 * would outlive reset.
 */
package in.dormero.android.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import in.dormero.android.R;

public class UserProfileFollAdapter$CellFeedViewHolder$$ViewInjector<T extends UserProfileFollAdapter.CellFeedViewHolder> implements ButterKnife.Injector<T> {
  /**
   * Each lookup is required: the finder raises an error carrying the quoted field description if
   * the id is not under source or the view is not the type it is cast to. A layout lacking any of
   * these ids therefore fails when the holder is built, not later when the field is first read.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivUserProfileImage, "field 'ivUserProfileImage'");
    target.ivUserProfileImage = (ImageView) finder.castView(view, R.id.ivUserProfileImage, "field 'ivUserProfileImage'");
    view = finder.findRequiredView(source, R.id.btnUserProfileFollow, "field 'btnUserProfileFollow'");
    target.btnUserProfileFollow = (ImageButton) finder.castView(view, R.id.btnUserProfileFollow, "field 'btnUserProfileFollow'");
    view = finder.findRequiredView(source, R.id.userprofileclickableitem, "field 'userprofileclickableitem'");
    target.userprofileclickableitem = (RelativeLayout) finder.castView(view, R.id.userprofileclickableitem, "field 'userprofileclickableitem'");
    view = finder.findRequiredView(source, R.id.tvUserProfileFullname, "field 'tvUserProfileFullname'");
    target.tvUserProfileFullname = (TextView) finder.castView(view, R.id.tvUserProfileFullname, "field 'tvUserProfileFullname'");
    view = finder.findRequiredView(source, R.id.tvUserProfileusername, "field 'tvUserProfileusername'");
    target.tvUserProfileusername = (TextView) finder.castView(view, R.id.tvUserProfileusername, "field 'tvUserProfileusername'");
    view = finder.findRequiredView(source, R.id.userprofilefollowerscount, "field 'userprofilefollowerscount'");
    target.userprofilefollowerscount = (TextView) finder.castView(view, R.id.userprofilefollowerscount, "field 'userprofilefollowerscount'");
    view = finder.findRequiredView(source, R.id.userprofilefollowingcount, "field 'userprofilefollowingcount'");
    target.userprofilefollowingcount = (TextView) finder.castView(view, R.id.userprofilefollowingcount, "field 'userprofilefollowingcount'");
    view = finder.findRequiredView(source, R.id.userprofilepostscount, "field 'userprofilepostscount'");
    target.userprofilepostscount = (TextView) finder.castView(view, R.id.userprofilepostscount, "field 'userprofilepostscount'");
    view = finder.findRequiredView(source, R.id.userbio, "field 'userbio'");
    target.userbio = (TextView) finder.castView(view, R.id.userbio, "field 'userbio'");
  }

  /**
   * Only the nine view references are cleared; inject has to run again before any of these fields
   * is used.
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
