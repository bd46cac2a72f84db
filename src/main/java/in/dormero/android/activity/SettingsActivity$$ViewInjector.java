/*
 * Binds the settings screen's widgets for Butter Knife. inject looks up each layout id in the
 * source, casts the view to the target field's type and stores it in that field; reset nulls the
 * same fields again. The fields are assigned directly, which is why SettingsActivity declares them
 * without private in the same package. The first missing or mistyped view stops inject with an
 * exception, so the fields after it stay unassigned.
 */
package in.dormero.android.activity;

import android.view.View;

import butterknife.ButterKnife;

import in.dormero.android.R;

/**
 * T is bounded to SettingsActivity so the direct field writes compile against that class.
 * ButterKnife.inject(this) in SettingsActivity.onCreate resolves this injector for the activity.
 */
public class SettingsActivity$$ViewInjector<T extends in.dormero.android.activity.SettingsActivity> implements ButterKnife.Injector<T> {
  /**
   * finder hides where views are searched, and source is the object passed to it; for the
   * activity's own inject call, source is the activity itself. Each description string names a
   * field, so a failure message says which field could not be bound.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair of lines finds the view by id and fails if it is absent. It then casts the view to
    // the field's declared type, RelativeLayout here, and fails with the same description if the
    // type differs.
    view = finder.findRequiredView(source, R.id.rlLinkFacebook, "field 'rlLinkFacebook'");
    target.rlLinkFacebook = finder.castView(view, R.id.rlLinkFacebook, "field 'rlLinkFacebook'");
    view = finder.findRequiredView(source, R.id.rlFindFriends, "field 'rlFindFriends'");
    target.rlFindFriends = finder.castView(view, R.id.rlFindFriends, "field 'rlFindFriends'");
    view = finder.findRequiredView(source, R.id.rlLinkPhone, "field 'rlLinkPhone'");
    target.rlLinkPhone = finder.castView(view, R.id.rlLinkPhone, "field 'rlLinkPhone'");
    view = finder.findRequiredView(source, R.id.rlLogout, "field 'rlLogout'");
    target.rlLogout = finder.castView(view, R.id.rlLogout, "field 'rlLogout'");
    view = finder.findRequiredView(source, R.id.rlEditPicture, "field 'rlEditPicture'");
    target.rlEditPicture = finder.castView(view, R.id.rlEditPicture, "field 'rlEditPicture'");
    view = finder.findRequiredView(source, R.id.rlSaveSentTalkyVideos, "field 'rlSaveSentTalkyVideos'");
    target.rlSaveSentTalkyVideos = finder.castView(view, R.id.rlSaveSentTalkyVideos, "field 'rlSaveSentTalkyVideos'");
    view = finder.findRequiredView(source, R.id.rlCompressTalkyVideos, "field 'rlCompressTalkyVideos'");
    target.rlCompressTalkyVideos = finder.castView(view, R.id.rlCompressTalkyVideos, "field 'rlCompressTalkyVideos'");
    view = finder.findRequiredView(source, R.id.rlClearCache, "field 'rlClearCache'");
    target.rlClearCache = finder.castView(view, R.id.rlClearCache, "field 'rlClearCache'");
    // The sb_ ids bind the five SwitchButton toggles whose checked state SettingsActivity loads
    // from the current user and saves back to it.
    view = finder.findRequiredView(source, R.id.sb_talkyhomescreen, "field 'sb_talkyhomescreen'");
    target.sb_talkyhomescreen = finder.castView(view, R.id.sb_talkyhomescreen, "field 'sb_talkyhomescreen'");
    view = finder.findRequiredView(source, R.id.sb_disableProfileNotifs, "field 'sb_disableProfileNotifs'");
    target.sb_disableProfileNotifs = finder.castView(view, R.id.sb_disableProfileNotifs, "field 'sb_disableProfileNotifs'");
    view = finder.findRequiredView(source, R.id.sb_publicStreamNotification, "field 'sb_publicStreamNotification'");
    target.sb_publicStreamNotification = finder.castView(view, R.id.sb_publicStreamNotification, "field 'sb_publicStreamNotification'");
    view = finder.findRequiredView(source, R.id.sb_talkycompress, "field 'sb_talkycompress'");
    target.sb_talkycompress = finder.castView(view, R.id.sb_talkycompress, "field 'sb_talkycompress'");
    view = finder.findRequiredView(source, R.id.sb_SaveSentTalkyVideos, "field 'sb_SaveSentTalkyVideos'");
    target.sb_SaveSentTalkyVideos = finder.castView(view, R.id.sb_SaveSentTalkyVideos, "field 'sb_SaveSentTalkyVideos'");
    view = finder.findRequiredView(source, R.id.ivEditProfilePic, "field 'ivEditProfilePic'");
    target.ivEditProfilePic = finder.castView(view, R.id.ivEditProfilePic, "field 'ivEditProfilePic'");
    view = finder.findRequiredView(source, R.id.llEditAboutMe, "field 'llEditAboutMe'");
    target.llEditAboutMe = finder.castView(view, R.id.llEditAboutMe, "field 'llEditAboutMe'");
    view = finder.findRequiredView(source, R.id.llEditName, "field 'llEditName'");
    target.llEditName = finder.castView(view, R.id.llEditName, "field 'llEditName'");
    view = finder.findRequiredView(source, R.id.llEditUserName, "field 'llEditUserName'");
    target.llEditUserName = finder.castView(view, R.id.llEditUserName, "field 'llEditUserName'");
    view = finder.findRequiredView(source, R.id.llEditEmail, "field 'llEditEmail'");
    target.llEditEmail = finder.castView(view, R.id.llEditEmail, "field 'llEditEmail'");
    view = finder.findRequiredView(source, R.id.rlTerms, "field 'rlTerms'");
    target.rlTerms = finder.castView(view, R.id.rlTerms, "field 'rlTerms'");
    view = finder.findRequiredView(source, R.id.rlGuidelines, "field 'rlGuidelines'");
    target.rlGuidelines = finder.castView(view, R.id.rlGuidelines, "field 'rlGuidelines'");
    view = finder.findRequiredView(source, R.id.rlPrivacy, "field 'rlPrivacy'");
    target.rlPrivacy = finder.castView(view, R.id.rlPrivacy, "field 'rlPrivacy'");
    view = finder.findRequiredView(source, R.id.llChangePassword, "field 'llChangePassword'");
    target.llChangePassword = finder.castView(view, R.id.llChangePassword, "field 'llChangePassword'");
    // These text views show the profile values; their ids must exist in activity_settings or
    // injection fails at this point.
    view = finder.findRequiredView(source, R.id.tvName, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tvName, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tvUserName, "field 'tvUserName'");
    target.tvUserName = finder.castView(view, R.id.tvUserName, "field 'tvUserName'");
    view = finder.findRequiredView(source, R.id.tvEmail, "field 'tvEmail'");
    target.tvEmail = finder.castView(view, R.id.tvEmail, "field 'tvEmail'");
    view = finder.findRequiredView(source, R.id.tvAboutMe, "field 'tvAboutMe'");
    target.tvAboutMe = finder.castView(view, R.id.tvAboutMe, "field 'tvAboutMe'");
    view = finder.findRequiredView(source, R.id.tvPhoneNumber, "field 'tvPhoneNumber'");
    target.tvPhoneNumber = finder.castView(view, R.id.tvPhoneNumber, "field 'tvPhoneNumber'");
  }

  /**
   * Nulls each field that inject assigned, so after reset the target holds no references to the
   * old views. It changes nothing else on the target.
   */
  @Override public void reset(T target) {
    target.rlLinkFacebook = null;
    target.rlFindFriends = null;
    target.rlLinkPhone = null;
    target.rlLogout = null;
    target.rlEditPicture = null;
    target.rlSaveSentTalkyVideos = null;
    target.rlCompressTalkyVideos = null;
    target.rlClearCache = null;
    target.sb_talkyhomescreen = null;
    target.sb_disableProfileNotifs = null;
    target.sb_publicStreamNotification = null;
    target.sb_talkycompress = null;
    target.sb_SaveSentTalkyVideos = null;
    target.ivEditProfilePic = null;
    target.llEditAboutMe = null;
    target.llEditName = null;
    target.llEditUserName = null;
    target.llEditEmail = null;
    target.rlTerms = null;
    target.rlGuidelines = null;
    target.rlPrivacy = null;
    target.llChangePassword = null;
    target.tvName = null;
    target.tvUserName = null;
    target.tvEmail = null;
    target.tvAboutMe = null;
    target.tvPhoneNumber = null;
  }
}
