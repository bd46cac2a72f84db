/*
 * Binds the fragment's MultiStateView field to the view with id userProfile_followers_container
 * when ButterKnife injects, and sets it back to null on reset. findRequiredView throws if the
 * layout lacks that id, so such a layout fails at inject time.
 */
package in.dormero.android.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.meetme.android.multistateview.MultiStateView;

import in.dormero.android.R;

public class UserProfileFollowersFragment$$ViewInjector<T extends UserProfileFollowersFragment> implements ButterKnife.Injector<T> {
    @Override 
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.userProfile_followers_container, "field 'userProfile_followers_container'");
        target.userProfile_followers_container = (MultiStateView) finder.castView(view, R.id.userProfile_followers_container, "field 'userProfile_followers_container'");
    }

    @Override 
    public void reset(T target) {
        target.userProfile_followers_container = null;
    }
}
