/*
 * Hosts a two-page search screen with a bottom row of navigation buttons. onCreate binds views
 * through ButterKnife, wires the click handlers and attaches a SectionsPagerAdapter to the
 * ViewPager and its SmartTabLayout. Page 0 is a SearchUsersFragment that receives queries from the
 * search and clear buttons, and page 1 is a PlaceholderFragment. The record and Talky actions go
 * through permission-guarded wrappers that pass an AspectJ closure to LetAspect, which asks for
 * camera, audio, storage, flashlight and location permissions before the body in Util runs; a
 * denial ends in a dialog that closes the activity. Most handlers read the current Parse user to
 * choose between a signed-in path and the login dialog.
 */
package in.dormero.android.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.canelmas.let.AskPermission;
import com.canelmas.let.DeniedPermission;
import com.canelmas.let.Let;
import com.canelmas.let.LetAspect;
import com.canelmas.let.RuntimePermissionListener;
import com.canelmas.let.RuntimePermissionRequest;
import com.crashlytics.android.Crashlytics;
import com.localytics.android.Localytics;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import in.dormero.android.R;
import in.dormero.android.extras.Util;
import in.dormero.android.fragments.SearchUsersFragment;
import in.dormero.android.handlers.SmartFragmentStatePagerAdapter;

import java.util.List;
import java.util.Locale;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class SearchActivity extends ImmersiveActivity implements RuntimePermissionListener{

    /**
     * Static join point descriptions for the two guarded methods. They are filled once by
     * ajc$preClinit during class initialisation and read on every guarded call.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * Tab Layout for  ViewPager
     */
    @InjectView(R.id.viewpagertab)
    SmartTabLayout viewPagerTab;

    @InjectView(R.id.pager)
	ViewPager mViewPager;

    @InjectView(R.id.homeHomeButton)
    ImageButton homeHomeButton;
    @InjectView(R.id.homeRecordButton)
    ImageButton homeRecordButton;
    @InjectView(R.id.homeProfileButton)
    ImageButton homeProfileButton;
    @InjectView(R.id.homeTalkyButton)
    ImageButton homeTalkyButton;
    @InjectView(R.id.homeSearchButton)
    ImageButton homeSearchButton;

    @InjectView(R.id.searchbtn)
    ImageButton searchbtn;
    @InjectView(R.id.searchclearbtn)
    ImageButton searchclearbtn;

    @InjectView(R.id.etSearchInput)
    EditText etSearchInput;
    @InjectView(R.id.searchactivitycontainer)
    PercentRelativeLayout searchactivitycontainer;
    @InjectView(R.id.pendingTalky)
    RelativeLayout pendingTalky;

    /**
     * Set to false by the first onResume and stays false for the rest of the activity's life.
     */
    private boolean firstLoad = true;

    static {
        // Has to run before any guarded method is called, because both wrappers pass these static
        // parts to Factory.makeJP.
        ajc$preClinit();
    }

    // Join point descriptions of the permission-guarded methods, used by LetAspect.
    private static void ajc$preClinit() {
        // The signatures describe the wrappers by name and parameter list (a String named type, or
        // none), so they go along with any rename or parameter change to those methods.
        Factory factory = new Factory("SearchActivity.java", SearchActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "startBroadcastActivityWithPermission",
                "in.dormero.android.activity.SearchActivity", "java.lang.String", "type", "", "void"), 269);
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "startTalkyActivityWithPermission",
                "in.dormero.android.activity.SearchActivity", "", "", "", "void"), 282);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clearing the transition after the back press makes the screen leave without an
        // animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the setting is already in place when the parent's onCreate
        // runs.
        setUseImmersiveMode(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Injection must follow setContentView, because every bound view is required and is looked
        // up in the layout just set. All field uses below depend on this step.
        ButterKnife.inject(this);

        etSearchInput.setHintTextColor(getResources().getColor(R.color.md_grey_400));
        // A long press always starts a recording, whether or not a user is signed in.
        homeRecordButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startBroadcastActivityWithPermission("record");
                return true;
            }
        });

        homeRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A signed-in user goes live. With no user, the tap falls back to recording, as
                // the long press does.
                if (ParseUser.getCurrentUser() != null)
                {
                    startBroadcastActivityWithPermission("live");
                }else{
                    startBroadcastActivityWithPermission("record");
                }
            }
        });

        homeProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ParseUser.getCurrentUser() != null)
                {
                    // Origin for the profile transition: the button's screen position shifted
                    // right by half its width. For example, a 96-pixel-wide button at x=400 gives
                    // x=448, its horizontal centre; y stays at the top edge.
                    int [] startingLocation = new int[2];
                    v.getLocationOnScreen(startingLocation);
                    startingLocation[0] += v.getWidth() / 2;

                    startUserActivity(startingLocation, ParseUser.getCurrentUser().getObjectId(), true);

                    // The empty branch keeps this screen open when the user's talkydefaultscreen
                    // flag is true. Otherwise the activity finishes after starting the profile.
                    if (ParseUser.getCurrentUser() != null  && ParseUser.getCurrentUser().getBoolean("talkydefaultscreen")){

                    } else{
                        finish();}

                }else{
                    // With no signed-in user, the login dialog is launched and this screen
                    // finishes.
                    Util.LaunchLoginDialog(SearchActivity.this);
                    finish();}
                // Runs on both paths, so the switch away has no animation.
                overridePendingTransition(0, 0);
            }
        });

        homeHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent broadcastIntent = new Intent(SearchActivity.this, MainActivity.class);
                // CLEAR_TOP brings back an existing MainActivity in the task and closes the
                // activities above it, rather than stacking a new copy.
                broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(broadcastIntent);

                // Same rule as the profile button: this screen stays open only when the user's
                // talkydefaultscreen flag is true.
                if (ParseUser.getCurrentUser() != null  && ParseUser.getCurrentUser().getBoolean("talkydefaultscreen")){

                } else{
                    finish();}
                overridePendingTransition(0, 0);
            }
        });
        homeTalkyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ParseUser.getCurrentUser() != null)
                {
                    // Here the rule is reversed: the screen finishes only when talkydefaultscreen
                    // is true, and stays open otherwise.
                    startTalkyActivityWithPermission();

                    if (ParseUser.getCurrentUser() != null  && ParseUser.getCurrentUser().getBoolean("talkydefaultscreen")){
                        finish();
                    }
                }else{
                    Util.LaunchLoginDialog(SearchActivity.this);
                    finish();}
                overridePendingTransition(0, 0);
            }
        });
        homeSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Create the adapter that will return a fragment for each of the
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // The listener is registered on the tab layout, which setViewPager below links to the
        // pager, so page changes reach mPageChangeListener through SmartTabLayout.
        viewPagerTab.setOnPageChangeListener(mPageChangeListener);

        // Set up the ViewPager with the sections adapter.
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Called after setAdapter, so the pager already has its adapter when the tabs are linked
        // to it.
        viewPagerTab.setViewPager(mViewPager);

        searchbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the page in view gets the query, and only when it is a SearchUsersFragment.
                // On the Groups page the tap does nothing, and a null result from
                // getRegisteredFragment also fails the instanceof check.
                int FRAGMENT_TO_UPDATE_INDEX = mViewPager.getCurrentItem();
                Fragment fragment = mSectionsPagerAdapter.getRegisteredFragment(FRAGMENT_TO_UPDATE_INDEX);


                if (fragment instanceof SearchUsersFragment){
                    ((SearchUsersFragment) fragment).performSearchQuery(etSearchInput.getText().toString());
                }
            }
        });
        searchclearbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empties the input and drops its focus, then resets the search on the current
                // page if that page is the users fragment.
                etSearchInput.setText("");
                etSearchInput.clearFocus();
                int FRAGMENT_TO_UPDATE_INDEX = mViewPager.getCurrentItem();
                Fragment fragment = mSectionsPagerAdapter.getRegisteredFragment(FRAGMENT_TO_UPDATE_INDEX);
                if (fragment instanceof SearchUsersFragment){
                    ((SearchUsersFragment) fragment).clearSearchQuery();
                }
            }
        });

        // Tags the users page at creation, since page 0 is the one shown first.
        Localytics.tagScreen(SearchUsersFragment.class.getSimpleName());

    }

    /**
     * Clears the search text whenever the page changes and tags the newly shown page in
     * Localytics: position 0 as SearchUsersFragment, position 1 as PlaceholderFragment.
     */
    ViewPager.SimpleOnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    etSearchInput.setText("");
                    etSearchInput.clearFocus();
                    Localytics.tagScreen(SearchUsersFragment.class.getSimpleName());
                    int FRAGMENT_TO_UPDATE_INDEX = 0;
                    Fragment fragment = mSectionsPagerAdapter.getRegisteredFragment(FRAGMENT_TO_UPDATE_INDEX);
                    break;
                case 1:
                    etSearchInput.setText("");
                    etSearchInput.clearFocus();
                    Localytics.tagScreen(PlaceholderFragment.class.getSimpleName());
                    FRAGMENT_TO_UPDATE_INDEX = 0;
                    fragment = mSectionsPagerAdapter.getRegisteredFragment(FRAGMENT_TO_UPDATE_INDEX);
                    break;

            }
        }
    };


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the permission results to Let, which completes the request begun by the LetAspect
        // wrappers.
        Let.handle(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onShowPermissionRationale(List<String> permissionList, final RuntimePermissionRequest request) {
    }

    @Override
    public void onPermissionDenied(List<DeniedPermission> deniedPermissionList) {

        String showthis = "";
        // Joins the denied permission names with commas and drops the trailing one, e.g.
        // "android.permission.CAMERA,android.permission.RECORD_AUDIO".
        for (int x = 0; x<deniedPermissionList.size(); x++){
            showthis = showthis + deniedPermissionList.get(x).getPermission() +",";
        }
        // The guard covers an empty list. With no denied entries showthis stays empty, and
        // substring(0, -1) would throw.
        showthis = showthis.isEmpty() ? showthis : showthis.substring(0, showthis.length() - 1);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so only the OK button dismisses it, and that button also
        // finishes the activity.
        builder.setTitle(R.string.mcam_permissions_needed)
                .setCancelable(false)
                .setMessage(showthis+" permissions are required. Activity will close now")
                .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SearchActivity.this.finish();
                    }
                })
                .show();
    }


    // Runs the body through LetAspect so the listed permissions are requested first.
    @AskPermission({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.FLASHLIGHT, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    private void startBroadcastActivityWithPermission(String type) {
        try {
            // Builds the join point for this call from the static part and the argument. It then
            // packs activity, type and join point into the state order that
            // SearchActivity$AjcClosure1.run reads back.
            JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, type);
            LetAspect aspect = LetAspect.aspectOf();
            Object[] state = {this, type, point};
            // The aspect receives the closure linked to the join point, and the body runs only if
            // the aspect invokes that closure.
            aspect.annotatedMethods(new SearchActivity$AjcClosure1(state).linkClosureAndJoinPoint(69904), this);
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unchanged, without a throws clause
            // on this method.
            throw rethrow(throwable);
        }
    }

    /**
     * Static, so the closure can call it with the activity held in its state.
     */
    static final void startBroadcastActivityBody(SearchActivity activity, String type, JoinPoint point) {
        Util.startBroadcastActivity(activity, type);
    }

    // Runs the body through LetAspect so the listed permissions are requested first.
    @AskPermission({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.FLASHLIGHT, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    private void startTalkyActivityWithPermission() {
        try {
            // There are no arguments, so the join point carries only the activity as this and
            // target. The state array has two entries, in the order SearchActivity$AjcClosure3
            // expects.
            JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this);
            LetAspect aspect = LetAspect.aspectOf();
            Object[] state = {this, point};
            aspect.annotatedMethods(new SearchActivity$AjcClosure3(state).linkClosureAndJoinPoint(69904), this);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    static final void startTalkyActivityBody(SearchActivity activity, JoinPoint point) {
        Util.startTalkyActivity(activity);
    }

    /**
     * With current true, the signed-in user's profile opens directly. Otherwise the user is first
     * fetched by objectId, which is a blocking call when the user is not yet loaded. A
     * ParseException is only logged to Crashlytics, and no profile opens.
     */
    private void startUserActivity(int[] startingLocation, String objectId, boolean current) {


        try {
            if (!current){
                ParseUser userobj = ParseObject.createWithoutData(ParseUser.class, objectId).fetchIfNeeded();
                UserProfileActivity.startUserProfileFromLocation(startingLocation, this, userobj, false);
            }else{
                UserProfileActivity.startUserProfileFromLocation(startingLocation, this, ParseUser.getCurrentUser(), true);
            }

        } catch (ParseException pex) {
            Crashlytics.logException(pex);
        }
    }

    @Override
    protected void onResume() {

        // The pending-Talky banner shows only for a signed-in user whose hasPendingTalky flag is
        // true. It is hidden in every other case, including when no user is signed in.
        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getBoolean("hasPendingTalky")) {
            pendingTalky.setVisibility(View.VISIBLE);
        }
        else{
            pendingTalky.setVisibility(View.GONE);
        }
        Localytics.tagScreen(SearchActivity.class.getSimpleName());
        if (firstLoad){
            firstLoad = false;
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable is thrown as it is. The RuntimeException
        // return type lets callers write throw rethrow(t), so Java treats that path as ending.
        throw (T) thrown;
    }


    /**
     * Supplies the two pages: getItem creates fragments by position, getCount fixes the number of
     * pages at two, and getPageTitle names the tabs. The search buttons reach a live page through
     * the inherited getRegisteredFragment.
     */
    public class SectionsPagerAdapter extends SmartFragmentStatePagerAdapter{

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.

            Fragment f;
            switch (position) {
                case 0:
                    // Both user-search positions read the current Parse user's object id, so the
                    // users page needs a signed-in user when it is created.
                    String objectId = ParseUser.getCurrentUser().getObjectId();
                    f = SearchUsersFragment.newInstance(objectId, SearchActivity.this);
                    break;
                case 1:
                    // The section number is 1-based: position 1 becomes section 2.
                    f = PlaceholderFragment.newInstance(position + 1);
                    break;
                default:
                    objectId = ParseUser.getCurrentUser().getObjectId();
                    f = SearchUsersFragment.newInstance(objectId, SearchActivity.this);
                    break;
            };

            return f;
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title;
            Locale l = Locale.getDefault();
            // Titles follow getItem: 0 is Users, 1 is Groups, and any other position falls back to
            // Users.
            switch (position) {
                case 0:
                    title = "Users";
                    break;
                case 1:
                    title = "Groups";
                    break;
                default:
                    title = "Users";
                    break;
            }
            return title;
        }
    }

    /**
     * A page that shows fixed "Coming Soon" text. The section number it is created with is stored
     * in its arguments.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns a new instance of this fragment for the given section
         * number.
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
            // Inflated with attachToRoot set to false, because the pager adds the returned view
            // itself.
            View rootView = inflater.inflate(R.layout.fragment_sample, container, false);
            TextView tv = (TextView) rootView.findViewById(R.id.section_label);
            TextView tv2 = (TextView) rootView.findViewById(R.id.section_label2);
            // With arguments present, both labels are filled; without them, only the first label
            // is set.
            if (getArguments() != null){
                int number = getArguments().getInt(ARG_SECTION_NUMBER);

                tv.setText("Coming Soon");
                tv2.setText("Create Groups and more");
            }else{
                tv.setText("Coming Soon");
            }



            return rootView;
        }
    }
}
