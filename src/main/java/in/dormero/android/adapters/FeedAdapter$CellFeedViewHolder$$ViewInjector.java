/*
 * Fills the view fields of a FeedAdapter.CellFeedViewHolder from a row's inflated layout, and
 * clears them again. inject runs once per holder, when ButterKnife.inject is called in the holder
 * constructor. For each of the 22 fields it asks the finder for the view with the matching R.id
 * under source, casts it to the field's declared type and stores it on target. reset nulls the
 * same 22 fields so the holder no longer references its views. The id-to-field pairs here must
 * match the InjectView annotations on the holder, and the string passed with each lookup names the
 * field so that a failure points at it.
 */
package in.dormero.android.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.github.curioustechizen.ago.RelativeTimeTextView;

import in.dormero.android.R;
import in.dormero.android.views.DraggableVideo;

/**
 * Generic on T so the same injector serves CellFeedViewHolder or any subclass of it. It writes the
 * fields directly, so those fields must be visible from this package.
 */
public class FeedAdapter$CellFeedViewHolder$$ViewInjector<T extends FeedAdapter.CellFeedViewHolder> implements ButterKnife.Injector<T> {
  /**
   * Every lookup is a required one: if an id is missing under source, findRequiredView fails with
   * a message built from the field name, and the fields after it stay unset. The view local is
   * reused for each pair of calls, first to find the view and then for castView to convert it to
   * the field's type, which is inferred from the assignment.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivFeedCenter, "field 'ivFeedCenter'");
    target.ivFeedCenter = finder.castView(view, R.id.ivFeedCenter, "field 'ivFeedCenter'");
    view = finder.findRequiredView(source, R.id.btnComments, "field 'btnComments'");
    target.btnComments = finder.castView(view, R.id.btnComments, "field 'btnComments'");
    view = finder.findRequiredView(source, R.id.btnLike, "field 'btnLike'");
    target.btnLike = finder.castView(view, R.id.btnLike, "field 'btnLike'");
    view = finder.findRequiredView(source, R.id.btnShare, "field 'btnShare'");
    target.btnShare = finder.castView(view, R.id.btnShare, "field 'btnShare'");
    view = finder.findRequiredView(source, R.id.btnDelete, "field 'btnDelete'");
    target.btnDelete = finder.castView(view, R.id.btnDelete, "field 'btnDelete'");
    view = finder.findRequiredView(source, R.id.btnMore, "field 'btnMore'");
    target.btnMore = finder.castView(view, R.id.btnMore, "field 'btnMore'");
    // The id isPrivate is stored in the field btnIsPrivate. The description string names the
    // field, not the id, so an error here mentions btnIsPrivate.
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
    view = finder.findRequiredView(source, R.id.vImageRoot, "field 'vImageRoot'");
    target.vImageRoot = finder.castView(view, R.id.vImageRoot, "field 'vImageRoot'");
    view = finder.findRequiredView(source, R.id.timestamp, "field 'timestamp'");
    target.timestamp = finder.castView(view, R.id.timestamp, "field 'timestamp'");
    view = finder.findRequiredView(source, R.id.tvUserProfileName, "field 'tvUserProfileName'");
    target.tvUserProfileName = finder.castView(view, R.id.tvUserProfileName, "field 'tvUserProfileName'");
    view = finder.findRequiredView(source, R.id.card_view, "field 'card_view'");
    target.card_view = finder.castView(view, R.id.card_view, "field 'card_view'");
    view = finder.findRequiredView(source, R.id.tvUserFeedCaption, "field 'tvUserFeedCaption'");
    target.tvUserFeedCaption = finder.castView(view, R.id.tvUserFeedCaption, "field 'tvUserFeedCaption'");
    view = finder.findRequiredView(source, R.id.tvGooglePlace, "field 'tvGooglePlace'");
    target.tvGooglePlace = finder.castView(view, R.id.tvGooglePlace, "field 'tvGooglePlace'");
    view = finder.findRequiredView(source, R.id.tvGooglePlace2, "field 'tvGooglePlace2'");
    target.tvGooglePlace2 = finder.castView(view, R.id.tvGooglePlace2, "field 'tvGooglePlace2'");
    view = finder.findRequiredView(source, R.id.noclickdummy1, "field 'noclickdummy1'");
    target.noclickdummy1 = finder.castView(view, R.id.noclickdummy1, "field 'noclickdummy1'");
    view = finder.findRequiredView(source, R.id.noclickdummy2, "field 'noclickdummy2'");
    target.noclickdummy2 = finder.castView(view, R.id.noclickdummy2, "field 'noclickdummy2'");
    view = finder.findRequiredView(source, R.id.feedmorebtnholder, "field 'feedmorebtnholder'");
    target.feedmorebtnholder = finder.castView(view, R.id.feedmorebtnholder, "field 'feedmorebtnholder'");
    view = finder.findRequiredView(source, R.id.allcontentholder, "field 'allcontentholder'");
    target.allcontentholder = finder.castView(view, R.id.allcontentholder, "field 'allcontentholder'");
  }

  /**
   * Sets back to null exactly the fields that inject filled. vProgressBg, vSendingProgress and
   * mTagSelectingTextview are touched by neither method.
   */
  @Override public void reset(T target) {
    target.ivFeedCenter = null;
    target.btnComments = null;
    target.btnLike = null;
    target.btnShare = null;
    target.btnDelete = null;
    target.btnMore = null;
    target.btnIsPrivate = null;
    target.ivLike = null;
    target.tsLikesCounter = null;
    target.tsCommentsCounter = null;
    target.ivUserProfile = null;
    target.vImageRoot = null;
    target.timestamp = null;
    target.tvUserProfileName = null;
    target.card_view = null;
    target.tvUserFeedCaption = null;
    target.tvGooglePlace = null;
    target.tvGooglePlace2 = null;
    target.noclickdummy1 = null;
    target.noclickdummy2 = null;
    target.feedmorebtnholder = null;
    target.allcontentholder = null;
  }
}
