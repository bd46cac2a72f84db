/*
 * Binds the seventeen views of TalkyActivity's layout to its fields and clears them again. inject
 * looks up each view by resource id in the given source, casts it to the field's declared type and
 * assigns it; reset nulls the same fields. inject must run after the layout is set and before any
 * field is used. TalkyActivity.onCreate does this by calling ButterKnife.inject(this) right after
 * setContentView.
 */
package in.dormero.android.activity;

import android.support.percent.PercentRelativeLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import in.dormero.android.R;
import in.dormero.android.views.AspectFrameLayoutFixedWidth;

/**
 * Holds no state of its own. The type parameter lets the same binding serve subclasses of
 * TalkyActivity, since it writes only fields declared there.
 */
public class TalkyActivity$$ViewInjector<T extends TalkyActivity> implements ButterKnife.Injector<T> {
  /**
   * Every lookup is required. If an id is absent from source, findRequiredView fails with an error
   * carrying the quoted description instead of leaving the field null. The single view local is
   * reused for each lookup in turn.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.homeHomeButton, "field 'homeHomeButton'");
    // castView checks the found view against the field's type. A layout that puts a different
    // widget under this id fails here with the field named, rather than later at first use.
    target.homeHomeButton = finder.castView(view, R.id.homeHomeButton, "field 'homeHomeButton'");
    view = finder.findRequiredView(source, R.id.homeRecordButton, "field 'homeRecordButton'");
    target.homeRecordButton = finder.castView(view, R.id.homeRecordButton, "field 'homeRecordButton'");
    view = finder.findRequiredView(source, R.id.homeProfileButton, "field 'homeProfileButton'");
    target.homeProfileButton = finder.castView(view, R.id.homeProfileButton, "field 'homeProfileButton'");
    view = finder.findRequiredView(source, R.id.homeTalkyButton, "field 'homeTalkyButton'");
    target.homeTalkyButton = finder.castView(view, R.id.homeTalkyButton, "field 'homeTalkyButton'");
    view = finder.findRequiredView(source, R.id.homeSearchButton, "field 'homeSearchButton'");
    target.homeSearchButton = finder.castView(view, R.id.homeSearchButton, "field 'homeSearchButton'");
    view = finder.findRequiredView(source, R.id.searchbtn, "field 'searchbtn'");
    target.searchbtn = finder.castView(view, R.id.searchbtn, "field 'searchbtn'");
    view = finder.findRequiredView(source, R.id.searchclearbtn, "field 'searchclearbtn'");
    target.searchclearbtn = finder.castView(view, R.id.searchclearbtn, "field 'searchclearbtn'");
    view = finder.findRequiredView(source, R.id.etSearchInput, "field 'etSearchInput'");
    target.etSearchInput = finder.castView(view, R.id.etSearchInput, "field 'etSearchInput'");
    view = finder.findRequiredView(source, R.id.shortrecordercontainerholder, "field 'shortrecordercontainerholder'");
    target.shortrecordercontainerholder = finder.castView(view, R.id.shortrecordercontainerholder, "field 'shortrecordercontainerholder'");
    view = finder.findRequiredView(source, R.id.shortrecordercontainer, "field 'shortrecordercontainer'");
    target.shortrecordercontainer = finder.castView(view, R.id.shortrecordercontainer, "field 'shortrecordercontainer'");
    view = finder.findRequiredView(source, R.id.cancelSendVideo, "field 'cancelSendVideo'");
    target.cancelSendVideo = finder.castView(view, R.id.cancelSendVideo, "field 'cancelSendVideo'");
    view = finder.findRequiredView(source, R.id.sendingCounter, "field 'sendingCounter'");
    target.sendingCounter = finder.castView(view, R.id.sendingCounter, "field 'sendingCounter'");
    view = finder.findRequiredView(source, R.id.searchactivitycontainer, "field 'searchactivitycontainer'");
    target.searchactivitycontainer = finder.castView(view, R.id.searchactivitycontainer, "field 'searchactivitycontainer'");
    view = finder.findRequiredView(source, R.id.pendingTalky, "field 'pendingTalky'");
    target.pendingTalky = finder.castView(view, R.id.pendingTalky, "field 'pendingTalky'");
    // The description names the field mViewPager while the id is pager, so an error message shows
    // the field name, not the id name.
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.viewpagertab, "field 'viewPagerTab'");
    target.viewPagerTab = finder.castView(view, R.id.viewpagertab, "field 'viewPagerTab'");
    view = finder.findRequiredView(source, R.id.myProgressBar, "field 'myProgressBar'");
    target.myProgressBar = finder.castView(view, R.id.myProgressBar, "field 'myProgressBar'");
  }

  /**
   * Nulls every field that inject set, in the same order, so the activity no longer holds its
   * views. No other state of the target is touched.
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
    target.shortrecordercontainerholder = null;
    target.shortrecordercontainer = null;
    target.cancelSendVideo = null;
    target.sendingCounter = null;
    target.searchactivitycontainer = null;
    target.pendingTalky = null;
    target.mViewPager = null;
    target.viewPagerTab = null;
    target.myProgressBar = null;
  }
}
