/*
 * Binds each view field of a LiveFeedAdapter.CellFeedViewHolder from a row layout and later clears
 * those fields again. inject looks up each resource id under source through ButterKnife's Finder
 * and stores the found view on target, cast to the field's declared type. reset sets the same
 * fields back to null. The holder's constructor reaches inject through ButterKnife.inject, so all
 * fields are filled before the adapter attaches listeners or binds data.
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
import in.dormero.android.views.AspectFrameLayout;

/**
 * The type parameter lets this injector serve the holder class or any subclass of it. Fields are
 * written directly as target.field, so Java access rules require them to stay visible from this
 * package.
 */
public class LiveFeedAdapter$CellFeedViewHolder$$ViewInjector<T extends LiveFeedAdapter.CellFeedViewHolder> implements ButterKnife.Injector<T> {
  /**
   * Each id goes through findRequiredView, which throws when the id is not found under source. A
   * layout missing any of these nineteen views therefore fails while the holder is being built,
   * not later through a null field. The description string names the field in that error.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivFeedCenter, "field 'ivFeedCenter'");
    // castView casts the found view to the field's type, here ImageView. A layout that gives this
    // id to an unrelated widget type fails at this step.
    target.ivFeedCenter = finder.castView(view, R.id.ivFeedCenter, "field 'ivFeedCenter'");
    view = finder.findRequiredView(source, R.id.live_feed_item_container, "field 'live_feed_item_container'");
    target.live_feed_item_container = finder.castView(view, R.id.live_feed_item_container, "field 'live_feed_item_container'");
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
    // card_view is declared as a plain View, so the found view is assigned with no cast.
    target.card_view = view;
    view = finder.findRequiredView(source, R.id.tvUserFeedCaption, "field 'tvUserFeedCaption'");
    target.tvUserFeedCaption = finder.castView(view, R.id.tvUserFeedCaption, "field 'tvUserFeedCaption'");
    view = finder.findRequiredView(source, R.id.tvGooglePlace, "field 'tvGooglePlace'");
    target.tvGooglePlace = finder.castView(view, R.id.tvGooglePlace, "field 'tvGooglePlace'");
    view = finder.findRequiredView(source, R.id.tvGooglePlace2, "field 'tvGooglePlace2'");
    target.tvGooglePlace2 = finder.castView(view, R.id.tvGooglePlace2, "field 'tvGooglePlace2'");
    view = finder.findRequiredView(source, R.id.liveLabelStale, "field 'liveLabelStale'");
    target.liveLabelStale = finder.castView(view, R.id.liveLabelStale, "field 'liveLabelStale'");
  }

  /**
   * Clears every field that inject sets, in the same order, so the holder keeps no view references
   * once released. Reading any of these fields after reset gives null.
   */
  @Override public void reset(T target) {
    target.ivFeedCenter = null;
    target.live_feed_item_container = null;
    target.btnComments = null;
    target.btnLike = null;
    target.btnShare = null;
    target.btnDelete = null;
    target.btnMore = null;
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
    target.liveLabelStale = null;
  }
}
