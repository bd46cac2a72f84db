/*
 * Binds the views of a single-post screen to fields of a SinglePostActivity. inject looks up each
 * view by resource id in a source and stores it, cast to the field's type, on the target. reset
 * sets every one of those fields back to null. The Finder decides how the source is searched, so
 * this code works with whatever kind of source it is handed. inject must run after the layout
 * holding these ids is in place, and reset only once the fields are no longer needed, since any
 * later read of them yields null.
 */
package in.dormero.android.activity;

import android.view.View;

import butterknife.ButterKnife;

import in.dormero.android.R;

/**
 * The class is typed on T so it can bind any SinglePostActivity subclass. It reads and writes the
 * target's fields directly, so those fields must be visible from this package.
 */
public class SinglePostActivity$$ViewInjector<T extends in.dormero.android.activity.SinglePostActivity>
    implements ButterKnife.Injector<T> {
  /**
   * Each of the 25 bindings is a find-then-cast pair run in a fixed order. The first id that is
   * missing from source, or whose view is not of the field's type, ends the call with an
   * exception. Fields bound before that point stay set, and the ones after it stay untouched.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // A single local is reused for every lookup because each view is needed only until it has been
    // cast and stored.
    View view;
    // The quoted text names the field in the failure message raised when the id cannot be found or
    // cast; it plays no part in the lookup itself.
    view = finder.findRequiredView(source, R.id.ivFeedCenter, "field 'ivFeedCenter'");
    target.ivFeedCenter = finder.castView(view, R.id.ivFeedCenter, "field 'ivFeedCenter'");
    view = finder.findRequiredView(source, R.id.btnComments, "field 'btnComments'");
    target.btnComments = finder.castView(view, R.id.btnComments, "field 'btnComments'");
    view = finder.findRequiredView(source, R.id.btnLike, "field 'btnLike'");
    target.btnLike = finder.castView(view, R.id.btnLike, "field 'btnLike'");
    view = finder.findRequiredView(source, R.id.btnDelete, "field 'btnDelete'");
    target.btnDelete = finder.castView(view, R.id.btnDelete, "field 'btnDelete'");
    view = finder.findRequiredView(source, R.id.btnShare, "field 'btnShare'");
    target.btnShare = finder.castView(view, R.id.btnShare, "field 'btnShare'");
    view = finder.findRequiredView(source, R.id.btnMore, "field 'btnMore'");
    target.btnMore = finder.castView(view, R.id.btnMore, "field 'btnMore'");
    // Here the id and field names differ: the view with id isPrivate goes into btnIsPrivate, so
    // renaming either side must keep this pair in step.
    view = finder.findRequiredView(source, R.id.isPrivate, "field 'btnIsPrivate'");
    target.btnIsPrivate = finder.castView(view, R.id.isPrivate, "field 'btnIsPrivate'");
    view = finder.findRequiredView(source, R.id.ivLike, "field 'ivLike'");
    target.ivLike = finder.castView(view, R.id.ivLike, "field 'ivLike'");
    view = finder.findRequiredView(source, R.id.tsLikesCounter, "field 'tsLikesCounter'");
    target.tsLikesCounter = finder.castView(view, R.id.tsLikesCounter, "field 'tsLikesCounter'");
    view = finder.findRequiredView(source, R.id.tsCommentsCounter, "field 'tsCommentsCounter'");
    target.tsCommentsCounter = finder.castView(view, R.id.tsCommentsCounter, "field 'tsCommentsCounter'");
    view = finder.findRequiredView(source, R.id.ivUserProfile, "field 'ivUserProfile'");
    target.ivUserProfile = finder.castView(view, R.id.ivUserProfile, "field 'ivUserProfile'");
    view = finder.findRequiredView(source, R.id.timestamp, "field 'timestamp'");
    target.timestamp = finder.castView(view, R.id.timestamp, "field 'timestamp'");
    view = finder.findRequiredView(source, R.id.tvUserProfileName, "field 'tvUserProfileName'");
    target.tvUserProfileName = finder.castView(view, R.id.tvUserProfileName, "field 'tvUserProfileName'");
    view = finder.findRequiredView(source, R.id.tvUserFeedCaption, "field 'tvUserFeedCaption'");
    target.tvUserFeedCaption = finder.castView(view, R.id.tvUserFeedCaption, "field 'tvUserFeedCaption'");
    view = finder.findRequiredView(source, R.id.tvFeedCaptionHolder, "field 'tvFeedCaptionHolder'");
    target.tvFeedCaptionHolder = finder.castView(view, R.id.tvFeedCaptionHolder, "field 'tvFeedCaptionHolder'");
    view = finder.findRequiredView(source, R.id.tvGooglePlace, "field 'tvGooglePlace'");
    target.tvGooglePlace = finder.castView(view, R.id.tvGooglePlace, "field 'tvGooglePlace'");
    view = finder.findRequiredView(source, R.id.tvGooglePlace2, "field 'tvGooglePlace2'");
    target.tvGooglePlace2 = finder.castView(view, R.id.tvGooglePlace2, "field 'tvGooglePlace2'");
    view = finder.findRequiredView(source, R.id.videoframe, "field 'videoframe'");
    target.videoframe = finder.castView(view, R.id.videoframe, "field 'videoframe'");
    view = finder.findRequiredView(source, R.id.surface_view, "field 'surface_view'");
    target.surface_view = finder.castView(view, R.id.surface_view, "field 'surface_view'");
    view = finder.findRequiredView(source, R.id.singlepostcontainer, "field 'singlepostcontainer'");
    target.singlepostcontainer = finder.castView(view, R.id.singlepostcontainer, "field 'singlepostcontainer'");
    view = finder.findRequiredView(source, R.id.singlePostCloseButton, "field 'singlePostCloseButton'");
    target.singlePostCloseButton = finder.castView(view, R.id.singlePostCloseButton, "field 'singlePostCloseButton'");
    view = finder.findRequiredView(source, R.id.vImageRoot, "field 'vImageRoot'");
    target.vImageRoot = finder.castView(view, R.id.vImageRoot, "field 'vImageRoot'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.card_view_holder, "field 'card_view_holder'");
    target.card_view_holder = finder.castView(view, R.id.card_view_holder, "field 'card_view_holder'");
    view = finder.findRequiredView(source, R.id.card_view, "field 'card_view'");
    target.card_view = finder.castView(view, R.id.card_view, "field 'card_view'");
  }

  /**
   * Clears exactly the fields that inject sets, in the same order, so the target stops holding the
   * views. Until inject runs again, any access to these fields yields null.
   */
  @Override public void reset(T target) {
    target.ivFeedCenter = null;
    target.btnComments = null;
    target.btnLike = null;
    target.btnDelete = null;
    target.btnShare = null;
    target.btnMore = null;
    target.btnIsPrivate = null;
    target.ivLike = null;
    target.tsLikesCounter = null;
    target.tsCommentsCounter = null;
    target.ivUserProfile = null;
    target.timestamp = null;
    target.tvUserProfileName = null;
    target.tvUserFeedCaption = null;
    target.tvFeedCaptionHolder = null;
    target.tvGooglePlace = null;
    target.tvGooglePlace2 = null;
    target.videoframe = null;
    target.surface_view = null;
    target.singlepostcontainer = null;
    target.singlePostCloseButton = null;
    target.vImageRoot = null;
    target.progress = null;
    target.card_view_holder = null;
    target.card_view = null;
  }
}
