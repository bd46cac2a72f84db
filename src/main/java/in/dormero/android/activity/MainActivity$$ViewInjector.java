/*
 * Butter Knife view binder for MainActivity. inject looks up 50 views by resource id in source
 * through the Finder, casts each to its field's type and stores it in a field of the target
 * activity. reset clears those same fields. Each lookup uses findRequiredView, so a missing id
 * stops the binding. The quoted field names serve only as labels in the failure messages. inject
 * needs a source whose layout already contains these ids.
 */
package in.dormero.android.activity;

import android.view.View;

import butterknife.ButterKnife;

import in.dormero.android.R;

/**
 * T may be MainActivity or a subclass, because the fields are only assigned here and are declared
 * in MainActivity. Since another class assigns them directly, none of them can be private.
 */
public class MainActivity$$ViewInjector<T extends MainActivity> implements ButterKnife.Injector<T> {
  /**
   * source is the object the Finder searches, typed as Object so that one method serves whatever
   * container the Finder accepts. target is only written to and never read.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // A single local is reused for every lookup. It only carries each found view from
    // findRequiredView to the matching castView call.
    View view;
    // Each pair of lines follows one pattern. First it finds the view by id and fails with the
    // quoted label if the view is absent. Then it casts the view to the field's declared type and
    // fails with the same label if the type does not match. For example, if the source lacks
    // popularFeed_container, this first call fails and no field is assigned at all.
    view = finder.findRequiredView(source, R.id.popularFeed_container, "field 'popularfeed_container'");
    target.popularfeed_container = finder.castView(view, R.id.popularFeed_container, "field 'popularfeed_container'");
    view = finder.findRequiredView(source, R.id.mainactivitycontainer, "field 'mainactivitycontainer'");
    target.mainactivitycontainer = finder.castView(view, R.id.mainactivitycontainer, "field 'mainactivitycontainer'");
    view = finder.findRequiredView(source, R.id.homeRecordButton, "field 'homeRecordButton'");
    target.homeRecordButton = finder.castView(view, R.id.homeRecordButton, "field 'homeRecordButton'");
    view = finder.findRequiredView(source, R.id.homeProfileButton, "field 'homeProfileButton'");
    target.homeProfileButton = finder.castView(view, R.id.homeProfileButton, "field 'homeProfileButton'");
    view = finder.findRequiredView(source, R.id.homeTalkyButton, "field 'homeTalkyButton'");
    target.homeTalkyButton = finder.castView(view, R.id.homeTalkyButton, "field 'homeTalkyButton'");
    view = finder.findRequiredView(source, R.id.homeSearchButton, "field 'homeSearchButton'");
    target.homeSearchButton = finder.castView(view, R.id.homeSearchButton, "field 'homeSearchButton'");
    // The id is homeHomeButton, but the field and the label are homHomeButton. Throughout this
    // method the label follows the field name rather than the id, so failure messages name the
    // field.
    view = finder.findRequiredView(source, R.id.homeHomeButton, "field 'homHomeButton'");
    target.homHomeButton = finder.castView(view, R.id.homeHomeButton, "field 'homHomeButton'");
    // videoframe2 is bound before videoframe. Each lookup depends only on source and its own id,
    // so the order only decides which missing view is reported first.
    view = finder.findRequiredView(source, R.id.videoframe2, "field 'videoframe2'");
    target.videoframe2 = finder.castView(view, R.id.videoframe2, "field 'videoframe2'");
    view = finder.findRequiredView(source, R.id.videoframe, "field 'videoframe'");
    target.videoframe = finder.castView(view, R.id.videoframe, "field 'videoframe'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.allcontentholder, "field 'allcontentholder'");
    target.allcontentholder = finder.castView(view, R.id.allcontentholder, "field 'allcontentholder'");
    // Many views come in pairs such as ivUserProfile and ivUserProfile2, each with its own id.
    // Both members of a pair must exist in the source.
    view = finder.findRequiredView(source, R.id.ivUserProfile, "field 'ivUserProfile'");
    target.ivUserProfile = finder.castView(view, R.id.ivUserProfile, "field 'ivUserProfile'");
    view = finder.findRequiredView(source, R.id.ivUserProfile2, "field 'ivUserProfile2'");
    target.ivUserProfile2 = finder.castView(view, R.id.ivUserProfile2, "field 'ivUserProfile2'");
    view = finder.findRequiredView(source, R.id.btnDelete, "field 'btnDelete'");
    target.btnDelete = finder.castView(view, R.id.btnDelete, "field 'btnDelete'");
    view = finder.findRequiredView(source, R.id.btnComments, "field 'btnComments'");
    target.btnComments = finder.castView(view, R.id.btnComments, "field 'btnComments'");
    view = finder.findRequiredView(source, R.id.btnComments2, "field 'btnComments2'");
    target.btnComments2 = finder.castView(view, R.id.btnComments2, "field 'btnComments2'");
    // The counters are looked up like any other view. castView takes the expected type from the
    // target field, so changing a field's type needs a matching view type in the layout.
    view = finder.findRequiredView(source, R.id.tsCommentsCounter, "field 'tsCommentsCounter'");
    target.tsCommentsCounter = finder.castView(view, R.id.tsCommentsCounter, "field 'tsCommentsCounter'");
    view = finder.findRequiredView(source, R.id.tsCommentsCounter2, "field 'tsCommentsCounter2'");
    target.tsCommentsCounter2 = finder.castView(view, R.id.tsCommentsCounter2, "field 'tsCommentsCounter2'");
    view = finder.findRequiredView(source, R.id.btnShare, "field 'btnShare'");
    target.btnShare = finder.castView(view, R.id.btnShare, "field 'btnShare'");
    view = finder.findRequiredView(source, R.id.btnShare2, "field 'btnShare2'");
    target.btnShare2 = finder.castView(view, R.id.btnShare2, "field 'btnShare2'");
    view = finder.findRequiredView(source, R.id.btnLike, "field 'btnLike'");
    target.btnLike = finder.castView(view, R.id.btnLike, "field 'btnLike'");
    view = finder.findRequiredView(source, R.id.btnLike2, "field 'btnLike2'");
    target.btnLike2 = finder.castView(view, R.id.btnLike2, "field 'btnLike2'");
    view = finder.findRequiredView(source, R.id.tsLikesCounter, "field 'tsLikesCounter'");
    target.tsLikesCounter = finder.castView(view, R.id.tsLikesCounter, "field 'tsLikesCounter'");
    view = finder.findRequiredView(source, R.id.tsLikesCounter2, "field 'tsLikesCounter2'");
    target.tsLikesCounter2 = finder.castView(view, R.id.tsLikesCounter2, "field 'tsLikesCounter2'");
    view = finder.findRequiredView(source, R.id.btnMore, "field 'btnMore'");
    target.btnMore = finder.castView(view, R.id.btnMore, "field 'btnMore'");
    // Here the id isPrivate differs from the field btnIsPrivate. Renaming the field means changing
    // the assignment and label; renaming the id means changing both R.id references.
    view = finder.findRequiredView(source, R.id.isPrivate, "field 'btnIsPrivate'");
    target.btnIsPrivate = finder.castView(view, R.id.isPrivate, "field 'btnIsPrivate'");
    view = finder.findRequiredView(source, R.id.tvUserFeedCaption, "field 'tvUserFeedCaption'");
    target.tvUserFeedCaption = finder.castView(view, R.id.tvUserFeedCaption, "field 'tvUserFeedCaption'");
    view = finder.findRequiredView(source, R.id.tvUserFeedCaption2, "field 'tvUserFeedCaption2'");
    target.tvUserFeedCaption2 = finder.castView(view, R.id.tvUserFeedCaption2, "field 'tvUserFeedCaption2'");
    // Nothing here restricts what kind of view timestamp and timestamp2 may be. Only the types
    // declared for these fields in MainActivity decide whether the cast succeeds.
    view = finder.findRequiredView(source, R.id.timestamp, "field 'timestamp'");
    target.timestamp = finder.castView(view, R.id.timestamp, "field 'timestamp'");
    view = finder.findRequiredView(source, R.id.timestamp2, "field 'timestamp2'");
    target.timestamp2 = finder.castView(view, R.id.timestamp2, "field 'timestamp2'");
    view = finder.findRequiredView(source, R.id.tvUserProfileName, "field 'tvUserProfileName'");
    target.tvUserProfileName = finder.castView(view, R.id.tvUserProfileName, "field 'tvUserProfileName'");
    view = finder.findRequiredView(source, R.id.tvUserProfileName2, "field 'tvUserProfileName2'");
    target.tvUserProfileName2 = finder.castView(view, R.id.tvUserProfileName2, "field 'tvUserProfileName2'");
    // Four place views are bound: tvGooglePlace and tvGooglePlaceAlt, then their "2" variants.
    // Each is a separate required id.
    view = finder.findRequiredView(source, R.id.tvGooglePlace, "field 'tvGooglePlace'");
    target.tvGooglePlace = finder.castView(view, R.id.tvGooglePlace, "field 'tvGooglePlace'");
    view = finder.findRequiredView(source, R.id.tvGooglePlaceAlt, "field 'tvGooglePlaceAlt'");
    target.tvGooglePlaceAlt = finder.castView(view, R.id.tvGooglePlaceAlt, "field 'tvGooglePlaceAlt'");
    view = finder.findRequiredView(source, R.id.tvGooglePlace2, "field 'tvGooglePlace2'");
    target.tvGooglePlace2 = finder.castView(view, R.id.tvGooglePlace2, "field 'tvGooglePlace2'");
    view = finder.findRequiredView(source, R.id.tvGooglePlaceAlt2, "field 'tvGooglePlaceAlt2'");
    target.tvGooglePlaceAlt2 = finder.castView(view, R.id.tvGooglePlaceAlt2, "field 'tvGooglePlaceAlt2'");
    view = finder.findRequiredView(source, R.id.ivLike, "field 'ivLike'");
    target.ivLike = finder.castView(view, R.id.ivLike, "field 'ivLike'");
    view = finder.findRequiredView(source, R.id.fullscreencontentholder, "field 'fullscreencontentholder'");
    target.fullscreencontentholder = finder.castView(view, R.id.fullscreencontentholder, "field 'fullscreencontentholder'");
    // The toolbar and its dummy are both required. Neither can leave the layout unless its lookup
    // and field are removed here as well.
    view = finder.findRequiredView(source, R.id.mainactivitytoolbardummy, "field 'mainactivitytoolbardummy'");
    target.mainactivitytoolbardummy = finder.castView(view, R.id.mainactivitytoolbardummy, "field 'mainactivitytoolbardummy'");
    view = finder.findRequiredView(source, R.id.mainactivitytoolbar, "field 'mainactivitytoolbar'");
    target.mainactivitytoolbar = finder.castView(view, R.id.mainactivitytoolbar, "field 'mainactivitytoolbar'");
    // The featured, all-public and live controls each bind an icon, a text view and a holder, nine
    // lookups in all. The live group binds its text and holder before its icon.
    view = finder.findRequiredView(source, R.id.ivFeaturedButton, "field 'ivFeaturedButton'");
    target.ivFeaturedButton = finder.castView(view, R.id.ivFeaturedButton, "field 'ivFeaturedButton'");
    view = finder.findRequiredView(source, R.id.tvFeaturedButton, "field 'tvFeaturedButton'");
    target.tvFeaturedButton = finder.castView(view, R.id.tvFeaturedButton, "field 'tvFeaturedButton'");
    view = finder.findRequiredView(source, R.id.tvFeaturedButtonHolder, "field 'tvFeaturedButtonHolder'");
    target.tvFeaturedButtonHolder = finder.castView(view, R.id.tvFeaturedButtonHolder, "field 'tvFeaturedButtonHolder'");
    view = finder.findRequiredView(source, R.id.ivAllPublicButton, "field 'ivAllPublicButton'");
    target.ivAllPublicButton = finder.castView(view, R.id.ivAllPublicButton, "field 'ivAllPublicButton'");
    view = finder.findRequiredView(source, R.id.tvAllPublicButton, "field 'tvAllPublicButton'");
    target.tvAllPublicButton = finder.castView(view, R.id.tvAllPublicButton, "field 'tvAllPublicButton'");
    view = finder.findRequiredView(source, R.id.tvAllPublicButtonHolder, "field 'tvAllPublicButtonHolder'");
    target.tvAllPublicButtonHolder = finder.castView(view, R.id.tvAllPublicButtonHolder, "field 'tvAllPublicButtonHolder'");
    view = finder.findRequiredView(source, R.id.tvLiveButton, "field 'tvLiveButton'");
    target.tvLiveButton = finder.castView(view, R.id.tvLiveButton, "field 'tvLiveButton'");
    view = finder.findRequiredView(source, R.id.tvLiveButtonHolder, "field 'tvLiveButtonHolder'");
    target.tvLiveButtonHolder = finder.castView(view, R.id.tvLiveButtonHolder, "field 'tvLiveButtonHolder'");
    view = finder.findRequiredView(source, R.id.ivLiveButton, "field 'ivLiveButton'");
    target.ivLiveButton = finder.castView(view, R.id.ivLiveButton, "field 'ivLiveButton'");
    // pendingTalky is the last binding. If any earlier lookup fails, this field and every one
    // after the failure stay unassigned, while the fields bound before it keep their views.
    view = finder.findRequiredView(source, R.id.pendingTalky, "field 'pendingTalky'");
    target.pendingTalky = finder.castView(view, R.id.pendingTalky, "field 'pendingTalky'");
  }

  /**
   * Nulls the same 50 fields that inject sets, in the same order, so target holds no view
   * references afterwards. It does not touch the views themselves, and calling it a second time
   * changes nothing.
   */
  @Override public void reset(T target) {
    target.popularfeed_container = null;
    target.mainactivitycontainer = null;
    target.homeRecordButton = null;
    target.homeProfileButton = null;
    target.homeTalkyButton = null;
    target.homeSearchButton = null;
    target.homHomeButton = null;
    target.videoframe2 = null;
    target.videoframe = null;
    target.progress = null;
    target.allcontentholder = null;
    target.ivUserProfile = null;
    target.ivUserProfile2 = null;
    target.btnDelete = null;
    target.btnComments = null;
    target.btnComments2 = null;
    target.tsCommentsCounter = null;
    target.tsCommentsCounter2 = null;
    target.btnShare = null;
    target.btnShare2 = null;
    target.btnLike = null;
    target.btnLike2 = null;
    target.tsLikesCounter = null;
    target.tsLikesCounter2 = null;
    target.btnMore = null;
    target.btnIsPrivate = null;
    target.tvUserFeedCaption = null;
    target.tvUserFeedCaption2 = null;
    target.timestamp = null;
    target.timestamp2 = null;
    target.tvUserProfileName = null;
    target.tvUserProfileName2 = null;
    target.tvGooglePlace = null;
    target.tvGooglePlaceAlt = null;
    target.tvGooglePlace2 = null;
    target.tvGooglePlaceAlt2 = null;
    target.ivLike = null;
    target.fullscreencontentholder = null;
    target.mainactivitytoolbardummy = null;
    target.mainactivitytoolbar = null;
    target.ivFeaturedButton = null;
    target.tvFeaturedButton = null;
    target.tvFeaturedButtonHolder = null;
    target.ivAllPublicButton = null;
    target.tvAllPublicButton = null;
    target.tvAllPublicButtonHolder = null;
    target.tvLiveButton = null;
    target.tvLiveButtonHolder = null;
    target.ivLiveButton = null;
    target.pendingTalky = null;
  }
}
