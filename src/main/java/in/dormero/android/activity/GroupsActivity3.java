/*
 * Shows a single-page screen for picking users to send a recommendation to. The user id from the
 * starting intent is handed to the search fragment that the adapter creates. Text typed in the
 * search box is forwarded to that fragment's searchUsers. The fragment reports the selection count
 * through itemSelected, which relabels the done button, while the selections themselves sit in the
 * DataResult singleton, cleared on create. Done always finishes with RESULT_OK, carrying an
 * "EXAMPLE_RESULT" extra of false when nothing was picked and true otherwise.
 */
package in.dormero.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.localytics.android.Localytics;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import in.dormero.android.R;
import in.dormero.android.fragments.SearchRecommendableUsersFragment;
import in.dormero.android.handlers.SmartFragmentStatePagerAdapter;
import in.dormero.android.models.DataResult;

import java.util.Locale;

public class GroupsActivity3 extends ImmersiveActivity implements SearchRecommendableUsersFragment.ActivityListener {
    @InjectView(R.id.doneselectprivate)
    Button doneselectprivate;

    @InjectView(R.id.closeButton)
    Button closeButton;
    @InjectView(R.id.searchclearbtn)
    ImageButton searchclearbtn;
    @InjectView(R.id.etSearchInput)
    EditText etSearchInput;
    @InjectView(R.id.pager)
    ViewPager mViewPager;
    @InjectView(R.id.viewpagertab)
    SmartTabLayout viewPagerTab;
    SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Only position 0 is handled, the one page this adapter provides; it retags the screen and
     * clears the search box, which in turn fires the watcher.
     */
    ViewPager.SimpleOnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                Localytics.tagScreen(SearchRecommendableUsersFragment.class.getSimpleName());

                etSearchInput.setHint("Search Users");
                etSearchInput.setText("");
            }
        }
    };
    /**
     * Read from the "userid" intent extra in onCreate; it is null when the extra is absent and is
     * passed as is to every fragment getItem creates.
     */
    private String userid;

    @Override
    protected void onResume() {
        // Tags this activity's screen on each resume, after onCreate has tagged the search
        // fragment.
        Localytics.tagScreen(GroupsActivity3.class.getSimpleName());

        super.onResume();

    }

    /**
     * Immersive mode is turned off before super.onCreate, and userid is read before the adapter is
     * created, since getItem uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setUseImmersiveMode(false);

        super.onCreate(savedInstanceState);

        getWindow().setWindowAnimations(R.style.animation_slide_from_bottomt);

        setContentView(R.layout.activity_groups3);
        ButterKnife.inject(this);
        // Empties the shared selection so the count starts at zero on this screen.
        DataResult.getInstance().Clear();
        userid = getIntent().getStringExtra("userid");
        etSearchInput.setHintTextColor(getResources().getColor(R.color.md_grey_400));

        etSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Forwards the query only on page 0 and only when the registered fragment is the
                // search fragment; a missing fragment fails the instanceof check and the text is
                // dropped.
                int position = mViewPager.getCurrentItem();
                if (position == 0) {
                    Fragment fragment = mSectionsPagerAdapter.getRegisteredFragment(position);

                    if (fragment instanceof SearchRecommendableUsersFragment) {
                        ((SearchRecommendableUsersFragment) fragment).searchUsers(s.toString());
                    }
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        doneselectprivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // No confirmation is asked here; the caller tells the two cases apart only by the
                // boolean extra.
                if (DataResult.getInstance().getData().size() == 0) {

                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("EXAMPLE_RESULT", false);
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                } else {

                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("EXAMPLE_RESULT", true);
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();

                }
            }
        });

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPagerTab.setOnPageChangeListener(mPageChangeListener);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        viewPagerTab.setViewPager(mViewPager);

        searchclearbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text reruns the search with an empty query through the watcher.
                etSearchInput.setText("");
                etSearchInput.clearFocus();

            }
        });
        // The screen is tagged as the search users fragment by default
        Localytics.tagScreen(SearchRecommendableUsersFragment.class.getSimpleName());

    }

    /**
     * Only delegates to the default back handling; the close button also leaves this way, without
     * setting a result.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Uses the same scheme with the done string: a count of 2 gives the done label plus " (2)" in
     * the highlight colour, while 0 or less restores the plain grey label.
     */
    @Override
    public void itemSelected(int count) {
        if (count > 0) {
            doneselectprivate.setText(getResources().getString(R.string.done) + " (" + count + ")");
            doneselectprivate.setTextColor(getResources().getColor(R.color.dormero_splashScreen));
        } else {
            doneselectprivate.setText(getResources().getString(R.string.done));
            doneselectprivate.setTextColor(getResources().getColor(R.color.md_grey_600));
        }
    }

    /**
     * Shows fixed text; both labels are set only when arguments exist, otherwise just the first.
     */
    public static class PlaceholderFragment extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";

        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_sample, container, false);
            TextView tv = (TextView) rootView.findViewById(R.id.section_label);
            TextView tv2 = (TextView) rootView.findViewById(R.id.section_label2);

            if (getArguments() != null) {
                getArguments().getInt(ARG_SECTION_NUMBER);
                tv.setText("Coming Soon");
                tv2.setText("Create and Stream to Groups");

            } else {
                tv.setText("Coming Soon");

            }
            return rootView;
        }
    }

    /**
     * An adapter that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends SmartFragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Every position, 0 or otherwise, yields a new recommendation search fragment built from
         * userid with this activity as its listener.
         */
        @Override
        public Fragment getItem(int position) {
            SearchRecommendableUsersFragment fragment = null;
            switch (position) {
                case 0:

                    fragment = SearchRecommendableUsersFragment.newInstance(userid, GroupsActivity3.this);

                    break;


                default:
                    fragment = SearchRecommendableUsersFragment.newInstance(userid, GroupsActivity3.this);


                    break;
            }


            return fragment;
        }

        /**
         * One page, so the tab strip shows the single title below.
         */
        @Override
        public int getCount() {
            return 1;
        }

        /**
         * Only position 0 has a title; any other position returns null.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            Locale.getDefault();
            switch (position) {
                case 0:
                    return "Suggested Users to Send recommendation";
            }
            return null;
        }
    }
}
