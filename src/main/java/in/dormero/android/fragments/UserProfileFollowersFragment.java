/*
 * Shows a paged list of the users who follow a given user, and lets the viewer follow or unfollow
 * each of them or open their profile. onCreateView binds the MultiStateView, puts it in the
 * loading state and calls setupFeed, which builds the layout manager, adapter and scroll listener
 * and loads page 1 through fillFeed. Each page is a Parse query on ActivityTable rows whose To is
 * the profile user and whose Action is Followed. Results are appended to the adapter, and the
 * MultiStateView switches to content, empty or an error state. The inner scroll listener asks for
 * the next page when the list nears its end, and onResume rearms it, so onCreateView must have run
 * first. Follow and unfollow taps add or delete ActivityTable rows from the current user and keep
 * the button's state in its view tags.
 */
package in.dormero.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.crashlytics.android.Crashlytics;
import com.github.florent37.materialviewpager.MaterialViewPagerHelper;
import com.github.florent37.materialviewpager.adapter.RecyclerViewMaterialAdapter;
import com.localytics.android.Localytics;
import com.meetme.android.multistateview.MultiStateView;
import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;

import in.dormero.android.R;
import in.dormero.android.activity.UserProfileActivity;
import in.dormero.android.adapters.UserProfileFollAdapter;
import in.dormero.android.extras.Util;
import in.dormero.android.handlers.FeedContextMenuManager;
import in.dormero.android.handlers.FeedShareContextMenuManager;
import in.dormero.android.models.Stream;
import in.dormero.android.models.UserProfileFollViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserProfileFollowersFragment extends Fragment {
    private static final String TAG = "UserProfileFollowersFragment";
    private static final String ARG_PARAM1 = "arg_param1";
    /**
     * Page size passed to setupFeed, so the first load and every later page ask for this many
     * rows.
     */
    private static final int Count = 10;

    @InjectView(R.id.userProfile_followers_container)
    MultiStateView userProfile_followers_container;
    /**
     * Not injected: it is taken from the MultiStateView's content view in onCreateView, so it is
     * null before that.
     */
    RecyclerView userProfileFollowersFeed;
    private RecyclerView.Adapter mAdapter;
    /**
     * Inner adapter that holds the rows and the click listener; mAdapter wraps it and is what the
     * RecyclerView uses.
     */
    private UserProfileFollAdapter userProfileFollAdapter;

    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    private LinearLayoutManager linearLayoutManager;

    String UserId;
    ParseUser User;
    Fragment thisFragment;
    /**
     * Set by newInstance or, when null, from getActivity in onCreate and onResume; used for the
     * layout manager, adapter, Picasso and error dialogs.
     */
    private Context callingContext;

    /**
     * The user id goes into the arguments so it survives recreation, but the context is kept only
     * in this instance's field.
     */
    public static UserProfileFollowersFragment newInstance(String userId, Context context) {
        UserProfileFollowersFragment fragment = new UserProfileFollowersFragment();
        fragment.callingContext = context;
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, userId);
        fragment.setArguments(args);
        return fragment;
    }

    public UserProfileFollowersFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment rebuilt through the empty constructor never had callingContext set, so the
        // hosting activity stands in for it.
        if (callingContext == null) {
            callingContext = getActivity();
        }
        if (getArguments() != null) {
            UserId = getArguments().getString(ARG_PARAM1);
            // The fillFeed query needs only a pointer with this id, so nothing waits for the
            // background fetch.
            User = ParseUser.createWithoutData(ParseUser.class, UserId);
            User.fetchIfNeededInBackground();
        }
        thisFragment = this;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (callingContext == null) {
            callingContext = getActivity();
        }
        // Clears previousTotal and sets loading, so the listener waits for the item count to rise
        // above zero before it may ask for another page. This needs the listener from
        // onCreateView, which fragments run before onResume.
        endlessRecyclerOnScrollListener.reset(0, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_profile_followers, container, false);
        ButterKnife.inject(this, view);

        userProfileFollowersFeed = (RecyclerView) userProfile_followers_container.getContentView();
        // Stays in loading until the first fillFeed callback picks content, empty or an error
        // state.
        userProfile_followers_container.setState(MultiStateView.ContentState.LOADING);
        setupFeed(Count);
        return view;
    }

    private void setupFeed(final int count) {
        // 300 pixels of extra layout space make the list lay out rows beyond the visible area, so
        // they are ready before they scroll in.
        linearLayoutManager = new LinearLayoutManager(callingContext) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
        userProfileFollowersFeed.setLayoutManager(linearLayoutManager);
        userProfileFollowersFeed.setHasFixedSize(true);

        ArrayList<UserProfileFollViewModel> items = new ArrayList<>();
        userProfileFollAdapter = new UserProfileFollAdapter(items, callingContext);
        mAdapter = new RecyclerViewMaterialAdapter(userProfileFollAdapter);
        userProfileFollowersFeed.setAdapter(mAdapter);

        // The false flag turns off Picasso pause and resume during scrolls. Each load request goes
        // straight to fillFeed with the listener's page number and page size.
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager, count, false) {
            @Override
            public void onLoadMore(final int current_page, final int count) {
                fillFeed(current_page, count);
            }
        };

        userProfileFollowersFeed.addOnScrollListener(endlessRecyclerOnScrollListener);

        // Registers the same list with MaterialViewPager, passing the scroll listener along with
        // it.
        MaterialViewPagerHelper.registerRecyclerView(getActivity(), userProfileFollowersFeed, endlessRecyclerOnScrollListener);

        userProfileFollAdapter.setOnItemClickListener(new UserProfileFollAdapter.OnItemClickListener() {
            @Override
            public void onFollowBtnClick(final View v, int position) {
                final UserProfileFollViewModel item = userProfileFollAdapter.getItemByPosition(position);
                final ImageButton followButton = (ImageButton) v;

                // The keyed tag holds the button's state: "Following" makes the tap unfollow,
                // "Follow" makes it follow, and "MyProfile" or no tag makes it do nothing.
                Object state = v.getTag(R.string.ObjectTag);
                if (state != null && !state.equals("MyProfile")) {
                    if (state.equals("Following")) { //unfollow
                        // Disabled until the request ends, so a second tap cannot start a parallel
                        // request; every branch below enables it again.
                        followButton.setEnabled(false);

                        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("ActivityTable");
                        query.whereEqualTo("From", ParseUser.getCurrentUser());
                        query.whereEqualTo("To", item.User);
                        query.whereEqualTo("Action", "Followed");
                        query.whereEqualTo("Type", "ParseUser");
                        query.findInBackground(new FindCallback<ParseObject>() {
                            @Override
                            public void done(final List<ParseObject> list, ParseException e) {
                                if (e == null) {
                                    // Deletes every matching row, so duplicate follow rows for the
                                    // same pair go away together.
                                    ParseObject.deleteAllInBackground(list, new DeleteCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e == null) {
                                                followButton.setEnabled(true);
                                                // getResources throws when the fragment is not
                                                // attached, so the icon changes only while it is;
                                                // the tags are updated either way.
                                                if (isAdded()) {
                                                    followButton.setImageDrawable(getResources().getDrawable(R.drawable.follow));
                                                    followButton.setColorFilter(getResources().getColor(R.color.md_green_300));
                                                }

                                                // Both the plain tag and the keyed tag are set; this
                                                // handler reads only the keyed one.
                                                v.setTag("Follow");
                                                v.setTag(R.string.ObjectTag, "Follow");

                                                Map<String, String> values = new HashMap<>();
                                                values.put("analytics_event_attributes_user_id", item.User.getObjectId());
                                                values.put("analytics_event_attributes_user_username", item.User.getUsername());
                                                values.put("analytics_event_attributes_followunfollow_user_source", UserProfileFollowersFragment.class.getSimpleName());
                                                // One unfollow event with the user's id, username
                                                // and this class as source, and the following
                                                // profile counter drops by one.
                                                Localytics.tagEvent("analytics_event_unfollow_user", values);
                                                Localytics.decrementProfileAttribute("analytics_profile_attributes_following", 1L, Localytics.ProfileScope.APPLICATION);
                                            } else {
                                                followButton.setEnabled(true);
                                                Util.HandleParseException(e, callingContext);
                                                Crashlytics.logException(e);
                                            }
                                        }
                                    });
                                } else {
                                    followButton.setEnabled(true);
                                    Util.HandleParseException(e, callingContext);
                                    Crashlytics.logException(e);
                                }
                            }
                        });
                    } else if (state.equals("Follow")) { //follow
                        followButton.setEnabled(false);

                        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("ActivityTable");
                        query.whereEqualTo("From", ParseUser.getCurrentUser());
                        query.whereEqualTo("To", item.User);
                        query.whereEqualTo("Action", "Followed");
                        query.whereEqualTo("Type", "ParseUser");

                        // Counts existing follow rows first, so a repeat tap does not add a second
                        // row for the same pair.
                        query.countInBackground(new CountCallback() {
                            @Override
                            public void done(int count, ParseException pex) {
                            if (pex == null) {
                            if (count <= 0) {
                                ParseObject activity = new ParseObject("ActivityTable");
                                activity.put("From", ParseUser.getCurrentUser());
                                activity.put("To", item.User);
                                activity.put("Action", "Followed");
                                activity.put("Type", "ParseUser");
                                // ActedOn stores the followed user's object id as a plain string
                                // beside the To pointer.
                                activity.put("ActedOn", item.User.getObjectId());

                                activity.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null) {
                                            followButton.setEnabled(true);
                                            if (isAdded()) {
                                                followButton.setImageDrawable(getResources().getDrawable(R.drawable.unfollow));
                                                followButton.setColorFilter(getResources().getColor(R.color.md_red_300));
                                            }

                                            v.setTag("Following");
                                            v.setTag(R.string.ObjectTag, "Following");

                                            Map<String, String> values = new HashMap<>();
                                            values.put("analytics_event_attributes_user_id", item.User.getObjectId());
                                            values.put("analytics_event_attributes_user_username", item.User.getUsername());
                                            values.put("analytics_event_attributes_followunfollow_user_source", UserProfileFollowersFragment.class.getSimpleName());
                                            Localytics.tagEvent("analytics_event_follow_user", values);
                                            Localytics.incrementProfileAttribute("analytics_profile_attributes_following", 1L, Localytics.ProfileScope.APPLICATION);
                                        } else {
                                            followButton.setEnabled(true);
                                            Util.HandleParseException(e, callingContext);
                                            Crashlytics.logException(e);
                                        }
                                    }
                                });
                            } else {
                                // A row already exists, so nothing is saved and no analytics event
                                // is sent; only the button switches to the unfollow look and the
                                // state tag to "Following".
                                followButton.setEnabled(true);
                                if (isAdded()) {
                                    followButton.setImageDrawable(getResources().getDrawable(R.drawable.unfollow));
                                    followButton.setColorFilter(getResources().getColor(R.color.md_red_300));
                                }
                                v.setTag("Following");
                                v.setTag(R.string.ObjectTag, "Following");
                            }
                            } else {
                            // The count query failed: the button comes back, and the error goes to
                            // the app's handler and to Crashlytics.
                            followButton.setEnabled(true);
                            Util.HandleParseException(pex, callingContext);
                            Crashlytics.logException(pex);
                            }
                            }
                        });
                    }
                }
            }

            @Override
            public void onProfileClick(View v, int position) {
                UserProfileFollViewModel model = userProfileFollAdapter.getItemByPosition(position);

                // x becomes the horizontal center of the tapped view and y stays at its top edge,
                // both in screen coordinates; for example, a view at x 40 with width 100 gives 90.
                int[] startingLocation = new int[2];
                v.getLocationOnScreen(startingLocation);
                startingLocation[0] += v.getWidth() / 2;

                ParseUser user = model.User;
                // The last argument is true when the tapped user is the current user. It is
                // false when no one is logged in.
                UserProfileActivity.startUserProfileFromLocation(startingLocation, getActivity(), user, ParseUser.getCurrentUser() != null && user.getObjectId().equals(ParseUser.getCurrentUser().getObjectId()));
                // Zero animation ids turn off the default activity transition.
                getActivity().overridePendingTransition(0, 0);
            }
        });

        // Loads page 1 at once; the scroll listener also starts at page 1 and only asks for page 2
        // later.
        fillFeed(1, count);
    }

    private void fillFeed(final int currentPage, final int count) {
        ParseQuery<Stream> query = ParseQuery.getQuery("ActivityTable");
        query.whereEqualTo("To", User);
        query.whereEqualTo("Action", "Followed");
        // Rows updated most recently come first, and including From lets the follower's fields be
        // read below without another fetch.
        query.orderByDescending("updatedAt");
        query.include("From");
        // currentPage counts from 1: page 3 with count 10 skips 20 rows and takes the next 10, and
        // page 1 skips none.
        query.setSkip((currentPage - 1) * count).setLimit(count);

        query.findInBackground(new FindCallback<Stream>() {
            public void done(List<Stream> results, com.parse.ParseException e) {
                if (e == null) {
                    UserProfileFollViewModel pvm;
                    // Each row becomes one view model built from the follower's profilePic,
                    // username and name fields, appended after the rows already shown.
                    for (ParseObject activity : results) {
                        pvm = new UserProfileFollViewModel();
                        pvm.User = activity.getParseUser("From");
                        pvm.ProfilePic = pvm.User.getString("profilePic");
                        pvm.Username = pvm.User.getString("username");
                        pvm.Fullname = pvm.User.getString("name");

                        userProfileFollAdapter.AddItem(pvm);
                    }

                    // This counts all rows loaded so far, so an empty later page leaves the list
                    // in the content state.
                    if (userProfileFollAdapter.getItemCount() > 0) {
                        userProfile_followers_container.setState(MultiStateView.ContentState.CONTENT);
                    } else {
                        // Viewing someone else's profile switches to a second empty layout, and
                        // your own profile keeps the default one. Without a logged-in user the
                        // second one is used.
                        if (ParseUser.getCurrentUser() == null || !UserId.equals(ParseUser.getCurrentUser().getObjectId()))
                            userProfile_followers_container.setEmptyViewLayoutResourceId(R.layout.user_profile_followers_empty2);

                        userProfile_followers_container.setState(MultiStateView.ContentState.EMPTY_VIEW);
                    }
                } else {
                    // The callback can arrive after the fragment has lost its view or its
                    // activity, so the state and the retry button are touched only while both are
                    // there.
                    if (userProfile_followers_container != null && getActivity() != null) {
                        // Connection failures and timeouts get the network error layout without
                        // the app's handler; any other code gets the general error layout and goes
                        // to the handler.
                        if (e.getCode() == ParseException.CONNECTION_FAILED || e.getCode() == ParseException.TIMEOUT) {
                            userProfile_followers_container.setState(MultiStateView.ContentState.ERROR_NETWORK);
                        } else {
                            userProfile_followers_container.setState(MultiStateView.ContentState.ERROR_GENERAL);
                            Util.HandleParseException(e, callingContext);
                        }

                        // The retry button is looked up in the whole activity, where the error
                        // layout just shown puts it; if it is not found, no retry is wired.
                        Button taptotretry = (Button) getActivity().findViewById(R.id.tap_to_retry);
                        if (taptotretry != null) {
                            taptotretry.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Retry reloads the same page with the same size while someone
                                    // is logged in; otherwise it opens the login dialog and stays
                                    // in the error state.
                                    if (ParseUser.getCurrentUser() != null) {
                                        userProfile_followers_container.setState(MultiStateView.ContentState.LOADING);
                                        fillFeed(currentPage, count);
                                    } else {
                                        Util.LaunchLoginDialog(callingContext);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads the layout manager's counts on each scroll and calls onLoadMore with the next page
     * number when the last rows come near. The loading flag blocks a new request until the item
     * count grows past previousTotal.
     */
    public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
        public String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();
        int mScrollState = RecyclerView.SCROLL_STATE_IDLE;
        boolean PicassoScrollOptimization = false;
        private int previousTotal = 0; // The total number of items in the dataset after the last load
        private boolean loading = true; // True if we are still waiting for the last set of data to load.
        private int visibleThreshold = 2; // The minimum amount of items to have below your current scroll position before loading more.
        /**
         * These are filled at the end of each onScrolled call, so every call decides with the
         * counts from the call before it.
         */
        int firstVisibleItem, visibleItemCount, totalItemCount;
        /**
         * Page size for onLoadMore; a count of 0 in the constructor falls back to 10.
         */
        private int Count = 10;
        /**
         * Page last asked for; it starts at 1 because setupFeed loads page 1 itself.
         */
        private int current_page = 1;
        private LinearLayoutManager mLinearLayoutManager;

        public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager, int count, boolean pco) {
            this.mLinearLayoutManager = linearLayoutManager;
            this.PicassoScrollOptimization = pco;

            if (count == 0) {
                Count = 10;
            } else {
                Count = count;
            }
        }

        public void reset(int previousTotal, boolean loading) {
            this.previousTotal = previousTotal;
            this.loading = loading;
        }

        public void resetCurrentPage() {
            current_page = 1;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
            this.mScrollState = scrollState;

            Picasso picasso = Picasso.with(callingContext);

            if (mScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                // When scrolling stops and the rows below the visible ones are a whole multiple of
                // Count, the whole adapter is redrawn. For example, 20 rows with first visible 5
                // and 5 visible leave 10, and 10 % 10 is 0, so it redraws; with 6 visible, 9
                // remain and it does not.
                if ((totalItemCount - (firstVisibleItem + visibleItemCount)) % Count == 0) {
                    userProfileFollowersFeed.getAdapter().notifyDataSetChanged();
                }

                // Picasso requests tagged with callingContext are paused while the list moves and
                // resumed when it stops, but only when the flag is set.
                if (PicassoScrollOptimization) picasso.resumeTag(callingContext);
            } else {
                if (PicassoScrollOptimization) picasso.pauseTag(callingContext);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Every scroll goes to the two context menu managers before the paging check.
            FeedContextMenuManager.getInstance().onScrolled(recyclerView, dx, dy);
            FeedShareContextMenuManager.getInstance().onScrolled(recyclerView, dx, dy);

            if (loading) {
                // A load counts as finished once the item count rises above previousTotal, and
                // that count becomes the new baseline.
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }
            // Loads more when the rows not shown are at most visibleThreshold past the first
            // visible row. For example, 10 rows with 6 visible and first visible 3 give 10 - 6 = 4
            // and 3 + 2 = 5; since 4 <= 5, page 2 is asked for.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                // End has been reached
                current_page++;

                onLoadMore(current_page, Count);

                // Set right after the request, so later scroll events make no request until the
                // count grows.
                loading = true;
            }

            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = this.mLinearLayoutManager.getItemCount();
            firstVisibleItem = this.mLinearLayoutManager.findFirstVisibleItemPosition();
        }

        /**
         * setupFeed implements this to call fillFeed with these two values.
         */
        public abstract void onLoadMore(int current_page, int Count);
    }
}
