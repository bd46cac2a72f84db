/*
 * Shows a two-page selection screen: a page for searching and picking users, and a groups page
 * with fixed "Coming Soon" text. Text typed in the shared search box reaches the user-search
 * fragment only while the first page is showing. Switching pages clears the box and retags the
 * screen for analytics. The fragment reports how many users are selected through itemSelected,
 * which relabels the done button; the selections live in the DataResult singleton, which is
 * cleared when the activity is created and read when done is pressed. Done finishes with
 * RESULT_OK, after a confirmation dialog when nothing is selected.
 */
package in.dormero.android.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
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
import in.dormero.android.fragments.SearchPrivateStreamableUsersFragment;
import in.dormero.android.handlers.SmartFragmentStatePagerAdapter;
import in.dormero.android.models.DataResult;

import java.util.Locale;

public class GroupsActivity extends ImmersiveActivity implements SearchPrivateStreamableUsersFragment.ActivityListener {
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
    /**
     * Built in onCreate before the pager uses it; the text watcher asks it for the fragment on
     * page 0.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Registered on the tab layout in onCreate. Position 0 is the users page and any other
     * position is the groups page. Clearing the text here also fires the text watcher.
     */
    ViewPager.SimpleOnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                Localytics.tagScreen(SearchPrivateStreamableUsersFragment.class.getSimpleName());
                etSearchInput.setHint("Search Users");
                etSearchInput.setText("");
            } else {
                Localytics.tagScreen(PlaceholderFragment.class.getSimpleName());
                etSearchInput.setHint("Search Groups");
                etSearchInput.setText("");

            }
        }
    };

    @Override
    protected void onResume() {
        // Tags this activity's own screen on every resume, after onCreate has tagged the users
        // fragment.
        Localytics.tagScreen(GroupsActivity.class.getSimpleName());

        super.onResume();

    }

    /**
     * Order matters here: immersive mode is turned off before super.onCreate, and the views are
     * injected right after setContentView, before any listener touches them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setUseImmersiveMode(false);

        super.onCreate(savedInstanceState);

        getWindow().setWindowAnimations(R.style.animation_slide_from_bottomt);

        setContentView(R.layout.activity_groups);
        ButterKnife.inject(this);
        // Empties the shared selection so each new visit starts with zero selected users; the done
        // button reads the same store.
        DataResult.getInstance().Clear();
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

                // Searches run only for page 0. The registered fragment may be missing or of
                // another type; instanceof is false for null, so the search is then skipped.
                int position = mViewPager.getCurrentItem();
                if(position == 0) {
                    Fragment fragment = mSectionsPagerAdapter.getRegisteredFragment(position);

                    if (fragment instanceof SearchPrivateStreamableUsersFragment) {
                        ((SearchPrivateStreamableUsersFragment) fragment).searchUsers(s.toString());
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

                // With an empty selection the user must confirm that only they will see the
                // stream; otherwise the result is set at once.
                if (DataResult.getInstance().getData().size() == 0) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(GroupsActivity.this)
                            .setTitle("No User selected!")
                            .setMessage("Only you can view the stream/replay.\n\n Proceed?");
                    // Not cancelable, so only Yes or Cancel closes the dialog; Cancel keeps the
                    // activity open with no result set.
                    adb.setCancelable(false);
                    adb.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("EXAMPLE_RESULT", true);
                            // The confirmed path and the non-empty path return the same result:
                            // RESULT_OK with an "EXAMPLE_RESULT" extra of true.
                            setResult(Activity.RESULT_OK, resultIntent);
                            finish();
                        }
                    });
                    adb.setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();

                        }
                    });
                    adb.create().show();


                } else {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("EXAMPLE_RESULT", true);
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();

                }
            }
        });

        // The adapter is attached to the pager before the tab layout is given the pager, so the
        // tabs are built from its two titles.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPagerTab.setOnPageChangeListener(mPageChangeListener);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        viewPagerTab.setViewPager(mViewPager);

        searchclearbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text runs the watcher, so on page 0 the user search reruns with an
                // empty query.
                etSearchInput.setText("");
                etSearchInput.clearFocus();

            }
        });

        // The screen is tagged as the search users fragment by default
        Localytics.tagScreen(SearchPrivateStreamableUsersFragment.class.getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called by the search fragment with the current selection count. For example, a count of 3
     * shows the make_private string followed by " (3)" in the highlight colour. A count of 0 or
     * less restores the plain grey label.
     */
    @Override
    public void itemSelected(int count) {

        if (count > 0) {
            doneselectprivate.setText(getResources().getString(R.string.make_private) + " (" + count + ")");
            doneselectprivate.setTextColor(getResources().getColor(R.color.dormero_splashScreen));
        } else {
            doneselectprivate.setText(getResources().getString(R.string.make_private));
            doneselectprivate.setTextColor(getResources().getColor(R.color.md_grey_600));
        }
    }

    /**
     * Static so the fragment manager can recreate it without an activity instance; the groups page
     * shows only fixed text.
     */
    public static class PlaceholderFragment extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Stores the section number in the arguments bundle; getItem passes position + 1, so the
         * groups page gets 2.
         */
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

            // Both labels are filled only when arguments exist; without them only the first label
            // reads "Coming Soon".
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
         * Page 0 is the user search, built with an empty first argument and this activity as its
         * listener, and page 1 is the placeholder. Any other position also yields the search
         * fragment.
         */
        @Override
        public Fragment getItem(int position) {

            Fragment fragment;
            switch (position) {
                case 0:

                    fragment = SearchPrivateStreamableUsersFragment.newInstance("", GroupsActivity.this);
                    break;
                case 1:
                    fragment = PlaceholderFragment.newInstance(position + 1);

                    break;
                default:
                    fragment = SearchPrivateStreamableUsersFragment.newInstance("", GroupsActivity.this);
                    break;
            }


            return fragment;
        }

        /**
         * Two pages, matching the two titles in getPageTitle.
         */
        @Override
        public int getCount() {
            return 2;
        }

        /**
         * Returns titles for positions 0 and 1; any other position has no title and returns null.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            Locale.getDefault();
            switch (position) {
                case 0:
                    return "My Followers";
                case 1:
                    return "My Groups";
            }
            return null;
        }
    }
}
