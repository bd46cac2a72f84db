/*
 * Connects six views of a GroupsActivity layout to that activity's fields and later lets go of
 * them. inject looks up each id under source through the finder, casts the view to the field's
 * declared type and stores it on target. reset sets the same six fields back to null, so the two
 * methods must list the same fields.
 */
package in.dormero.android.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import in.dormero.android.R;

public class GroupsActivity$$ViewInjector<T extends in.dormero.android.activity.GroupsActivity> implements ButterKnife.Injector<T> {
    /**
     * Every lookup is required, so an id missing from the layout stops injection at that field;
     * the quoted field name is the label the finder reports in that case.
     */
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.closeButton, "field 'closeButton'");
        target.closeButton = finder.castView(view, R.id.closeButton, "field 'closeButton'");
        view = finder.findRequiredView(source, R.id.doneselectprivate, "field 'doneselectprivate'");
        target.doneselectprivate = finder.castView(view, R.id.doneselectprivate, "field 'doneselectprivate'");
        view = finder.findRequiredView(source, R.id.searchclearbtn, "field 'searchclearbtn'");
        target.searchclearbtn = finder.castView(view, R.id.searchclearbtn, "field 'searchclearbtn'");
        view = finder.findRequiredView(source, R.id.etSearchInput, "field 'etSearchInput'");
        target.etSearchInput = finder.castView(view, R.id.etSearchInput, "field 'etSearchInput'");
        view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
        target.mViewPager = finder.castView(view, R.id.pager, "field 'mViewPager'");
        view = finder.findRequiredView(source, R.id.viewpagertab, "field 'viewPagerTab'");
        target.viewPagerTab = finder.castView(view, R.id.viewpagertab, "field 'viewPagerTab'");
    }

    /**
     * After this the target no longer keeps any of the six views reachable through its fields.
     */
    @Override
    public void reset(T target) {
        target.closeButton = null;
        target.doneselectprivate = null;
        target.searchclearbtn = null;
        target.etSearchInput = null;
        target.mViewPager = null;
        target.viewPagerTab = null;
    }
}
