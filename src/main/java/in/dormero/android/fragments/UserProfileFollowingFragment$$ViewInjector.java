/*
 * Binds the fragment's userProfile_following_container field to the MultiStateView with that id in
 * the inflated layout, and sets the field back to null on reset.
 */
package in.dormero.android.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.meetme.android.multistateview.MultiStateView;

import in.dormero.android.R;

public class UserProfileFollowingFragment$$ViewInjector<T extends UserProfileFollowingFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source){
        View view;
        // findRequiredView fails with the quoted field description if the layout has no view with
        // this id, so a missing view shows up at inject time.
        view = (View) finder.findRequiredView(source, R.id.userProfile_following_container, "field 'userProfile_following_container'");
        target.userProfile_following_container = (MultiStateView) finder.castView(view, R.id.userProfile_following_container, "field 'userProfile_following_container'");
    }

    @Override
    public void reset(T target){
        target.userProfile_following_container = null;
    }


}
