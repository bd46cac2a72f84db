/*
 * Binds the fragment's usersearch_container field to the view with that id found in the given
 * source, which findRequiredView requires to exist, and reset sets the field back to null.
 */
package in.dormero.android.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.meetme.android.multistateview.MultiStateView;

import in.dormero.android.R;

// Generated code from Butter Knife. Do not modify!
public class SearchUsersFragment$$ViewInjector<T extends SearchUsersFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.usersearch_container, "field 'usersearch_container'");
    target.usersearch_container = finder.castView(view, R.id.usersearch_container, "field 'usersearch_container'");
  }

  @Override public void reset(T target) {
    target.usersearch_container = null;
  }
}
