package in.dormero.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

import com.localytics.android.Localytics;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

import in.dormero.android.R;
import in.dormero.android.fragments.UserProfileFollowersFragment;
import in.dormero.android.fragments.UserProfileFollowingFragment;
import in.dormero.android.fragments.UserProfileFragment;
import in.dormero.android.handlers.SmartFragmentStatePagerAdapter;

/**
 * A user's profile: three pages in a tabbed pager, the profile grid (UserProfileFragment), the
 * user's followers and the users they follow. The title shows the user's name. The screen grows
 * out of the point it was opened from. When the viewer follows or unfollows the user from the
 * profile header, the followers page is loaded again. The user's own profile leads to the settings.
 */
public class UserProfileActivity extends ImmersiveActivity implements UserProfileFragment.UserFollowed {

    public static final String ARG_REVEAL_START_LOCATION = "reveal_start_location";
    public static final String ARG_USER_ID = "userId";
    public static final String ARG_MY_PROFILE = "myProfile";

    private String userId;
    private boolean myProfile;
    private ViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * Opens the profile of user. startingLocation is the on-screen point (x, y) the screen grows
     * out of; isMyProfile tells whether user is the signed-in user.
     */
    public static void startUserProfileFromLocation(int[] startingLocation, Activity startingActivity, ParseUser user, boolean isMyProfile) {
        Intent intent = new Intent(startingActivity, UserProfileActivity.class);
        intent.putExtra(ARG_REVEAL_START_LOCATION, startingLocation);
        intent.putExtra(ARG_USER_ID, user.getObjectId());
        intent.putExtra(ARG_MY_PROFILE, isMyProfile);
        startingActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setUseImmersiveMode(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        userId = getIntent().getStringExtra(ARG_USER_ID);
        myProfile = getIntent().getBooleanExtra(ARG_MY_PROFILE, false);

        setTitle("");
        if (myProfile) {
            showUserName(ParseUser.getCurrentUser());
        } else {
            ParseUser.createWithoutData(ParseUser.class, userId).fetchIfNeededInBackground(new GetCallback<ParseUser>() {
                @Override
                public void done(ParseUser user, ParseException e) {
                    if (e == null) {
                        showUserName(user);
                    }
                }
            });
        }

        mViewPager = (ViewPager) findViewById(R.id.pager);
        SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mSectionsPagerAdapter);
        viewPagerTab.setViewPager(mViewPager);

        final int[] startingLocation = getIntent().getIntArrayExtra(ARG_REVEAL_START_LOCATION);
        if (savedInstanceState == null && startingLocation != null) {
            final View contentRoot = findViewById(R.id.userProfileRoot);
            contentRoot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    contentRoot.getViewTreeObserver().removeOnPreDrawListener(this);
                    // Grows from 10% to full size around the starting point, taken relative to
                    // the screen's own position.
                    int[] rootLocation = new int[2];
                    contentRoot.getLocationOnScreen(rootLocation);
                    contentRoot.setPivotX(startingLocation[0] - rootLocation[0]);
                    contentRoot.setPivotY(startingLocation[1] - rootLocation[1]);
                    contentRoot.setScaleX(0.1f);
                    contentRoot.setScaleY(0.1f);
                    contentRoot.animate().scaleX(1).scaleY(1).setDuration(300)
                            .setInterpolator(new DecelerateInterpolator()).start();
                    return true;
                }
            });
        }
    }

    private void showUserName(ParseUser user) {
        String name = user.getString("name");
        setTitle(name != null ? name : user.getUsername());
    }

    @Override
    protected void onResume() {
        Localytics.tagScreen(UserProfileActivity.class.getSimpleName());
        super.onResume();
    }

    /** The user's own profile has a Settings action, which opens SettingsActivity. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (myProfile) {
            menu.add(Menu.NONE, R.id.action_settings, Menu.NONE, R.string.action_settings)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    /**
     * The viewer's follow state changed, so the user's follower list changed too: the followers
     * page is made anew, which loads it again.
     */
    @Override
    public void userFollowed(boolean isFollowing) {
        mSectionsPagerAdapter.reloadFollowers = true;
        mSectionsPagerAdapter.notifyDataSetChanged();
        mSectionsPagerAdapter.reloadFollowers = false;
    }

    /**
     * Three fixed pages: 0 the profile grid, 1 the followers, 2 the users followed.
     */
    public class SectionsPagerAdapter extends SmartFragmentStatePagerAdapter {

        boolean reloadFollowers = false;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 1:
                    return UserProfileFollowersFragment.newInstance(userId, UserProfileActivity.this);
                case 2:
                    return UserProfileFollowingFragment.newInstance(userId, UserProfileActivity.this);
                default:
                    return UserProfileFragment.newInstance(userId, myProfile, UserProfileActivity.this);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // During a reload only the followers page is dropped and made again.
            if (reloadFollowers && object instanceof UserProfileFollowersFragment) {
                return PagerAdapter.POSITION_NONE;
            }
            return PagerAdapter.POSITION_UNCHANGED;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 1:
                    return "Followers";
                case 2:
                    return "Following";
                default:
                    return "Profile";
            }
        }
    }
}
