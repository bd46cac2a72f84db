/*
 * Binds twelve views of an inflated SearchActivity layout to its fields and clears them again.
 * inject looks up each view id through the ButterKnife finder on the given source, casts it to the
 * field's declared type and stores it on the target. reset sets the same twelve fields back to
 * null. inject has to run after the layout is set: every lookup is required, and the field label
 * passed with it is what appears in the error raised when a view is absent.
 */
package in.dormero.android.activity;

import android.view.View;

import butterknife.ButterKnife;

public class SearchActivity$$ViewInjector<T extends SearchActivity> implements ButterKnife.Injector<T> {
    @Override 
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each pair of lines follows one pattern. findRequiredView resolves the id against source
        // (the activity here), then castView converts the view to the field's type. The id and the
        // label passed to both calls must match the field being set.
        view = finder.findRequiredView(source, in.dormero.android.R.id.homeHomeButton, "field 'homeHomeButton'");
        target.homeHomeButton = finder.castView(view, in.dormero.android.R.id.homeHomeButton, "field 'homeHomeButton'");
        view = finder.findRequiredView(source, in.dormero.android.R.id.homeRecordButton, "field 'homeRecordButton'");
        target.homeRecordButton = finder.castView(view, in.dormero.android.R.id.homeRecordButton, "field 'homeRecordButton'");
        view = finder.findRequiredView(source, in.dormero.android.R.id.homeProfileButton, "field 'homeProfileButton'");
        target.homeProfileButton = finder.castView(view, in.dormero.android.R.id.homeProfileButton, "field 'homeProfileButton'");
        view = finder.findRequiredView(source, in.dormero.android.R.id.homeTalkyButton, "field 'homeTalkyButton'");
        target.homeTalkyButton = finder.castView(view, in.dormero.android.R.id.homeTalkyButton, "field 'homeTalkyButton'");
        view = finder.findRequiredView(source, in.dormero.android.R.id.homeSearchButton, "field 'homeSearchButton'");
        target.homeSearchButton = finder.castView(view, in.dormero.android.R.id.homeSearchButton, "field 'homeSearchButton'");
        view = finder.findRequiredView(source, in.dormero.android.R.id.searchbtn, "field 'searchbtn'");
        target.searchbtn = finder.castView(view, in.dormero.android.R.id.searchbtn, "field 'searchbtn'");
        view = finder.findRequiredView(source, in.dormero.android.R.id.searchclearbtn, "field 'searchclearbtn'");
        target.searchclearbtn = finder.castView(view, in.dormero.android.R.id.searchclearbtn, "field 'searchclearbtn'");
        view = finder.findRequiredView(source, in.dormero.android.R.id.etSearchInput, "field 'etSearchInput'");
        target.etSearchInput = finder.castView(view, in.dormero.android.R.id.etSearchInput, "field 'etSearchInput'");
        view = finder.findRequiredView(source, in.dormero.android.R.id.searchactivitycontainer, "field 'searchactivitycontainer'");
        target.searchactivitycontainer = finder.castView(view, in.dormero.android.R.id.searchactivitycontainer, "field 'searchactivitycontainer'");
        view = finder.findRequiredView(source, in.dormero.android.R.id.pendingTalky, "field 'pendingTalky'");
        target.pendingTalky = finder.castView(view, in.dormero.android.R.id.pendingTalky, "field 'pendingTalky'");
        // The pager id is bound to the field mViewPager, so the label names the field, not the id.
        // The same holds for viewpagertab and viewPagerTab below.
        view = finder.findRequiredView(source, in.dormero.android.R.id.pager, "field 'mViewPager'");
        target.mViewPager = finder.castView(view, in.dormero.android.R.id.pager, "field 'mViewPager'");
        view = finder.findRequiredView(source, in.dormero.android.R.id.viewpagertab, "field 'viewPagerTab'");
        target.viewPagerTab = finder.castView(view, in.dormero.android.R.id.viewpagertab, "field 'viewPagerTab'");
    }

    /**
     * Clears every field that inject sets, in the same order, so the target keeps no view
     * references after unbinding. A field added to inject needs a matching line here.
     */
    @Override public void reset(T target) {
        target.homeHomeButton = null;
        target.homeRecordButton = null;
        target.homeProfileButton = null;
        target.homeTalkyButton = null;
        target.homeSearchButton = null;
        target.searchbtn = null;
        target.searchclearbtn = null;
        target.etSearchInput = null;
        target.searchactivitycontainer = null;
        target.pendingTalky = null;
        target.mViewPager = null;
        target.viewPagerTab = null;
    }
}
