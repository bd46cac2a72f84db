/*
 * Binds seven views of the comments screen to fields of the target, and clears those fields again.
 * inject looks up each view id in the source, casts the view it finds to the field's type and
 * assigns it. The quoted description names the field in the error that is raised when an id is
 * missing. reset sets the same seven fields back to null so the screen no longer holds its views.
 */
package in.dormero.android.activity;

import android.view.View;

import butterknife.ButterKnife;

public class CommentsActivity$$ViewInjector<T extends in.dormero.android.activity.CommentsActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails rather than returning null. A layout that lacks any of these ids
    // stops injection at that id, so the fields after it stay unset.
    view = finder.findRequiredView(source, in.dormero.android.R.id.contentRoot, "field 'contentRoot'");
    target.contentRoot = finder.castView(view, in.dormero.android.R.id.contentRoot, "field 'contentRoot'");
    view = finder.findRequiredView(source, in.dormero.android.R.id.rvComments_container, "field 'rvComments_container'");
    target.rvComments_container = finder.castView(view, in.dormero.android.R.id.rvComments_container, "field 'rvComments_container'");
    view = finder.findRequiredView(source, in.dormero.android.R.id.llAddComment, "field 'llAddComment'");
    target.llAddComment = finder.castView(view, in.dormero.android.R.id.llAddComment, "field 'llAddComment'");
    view = finder.findRequiredView(source, in.dormero.android.R.id.etComment, "field 'etComment'");
    target.etComment = finder.castView(view, in.dormero.android.R.id.etComment, "field 'etComment'");
    view = finder.findRequiredView(source, in.dormero.android.R.id.btnSendComment, "field 'btnSendComment'");
    target.btnSendComment = finder.castView(view, in.dormero.android.R.id.btnSendComment, "field 'btnSendComment'");
    view = finder.findRequiredView(source, in.dormero.android.R.id.useractivitytoolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, in.dormero.android.R.id.useractivitytoolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, in.dormero.android.R.id.useractivitytoolbartitle, "field 'useractivitytoolbartitle'");
    target.useractivitytoolbartitle = finder.castView(view, in.dormero.android.R.id.useractivitytoolbartitle, "field 'useractivitytoolbartitle'");
  }

  /**
   * reset has to clear exactly the fields that inject sets. A field added to one method must also
   * be added to the other.
   */
  @Override public void reset(T target) {
    target.contentRoot = null;
    target.rvComments_container = null;
    target.llAddComment = null;
    target.etComment = null;
    target.btnSendComment = null;
    target.toolbar = null;
    target.useractivitytoolbartitle = null;
  }
}
