/*
 * Shows a paged list of the users that one profile's user follows, read from ActivityTable rows
 * with Action "Followed", and lets the viewer follow or unfollow each listed user. onCreate turns
 * the id argument into a user pointer. onCreateView binds the MultiStateView and calls setupFeed,
 * which builds the adapter chain, attaches the endless scroll listener and loads page one through
 * fillFeed. Later pages come from the listener's onLoadMore, which calls fillFeed with the next
 * page number. Each follow button keeps its state in a view tag that the click handler reads and
 * rewrites after every server round trip.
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
import in.dormero.android.adapters.UserProfileFollowingAdapter;
import in.dormero.android.extras.Util;
import in.dormero.android.handlers.FeedContextMenuManager;
import in.dormero.android.handlers.FeedShareContextMenuManager;
import in.dormero.android.models.Stream;
import in.dormero.android.models.UserProfileFollViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserProfileFollowingFragment extends Fragment {

    /**
     * Bundle key for the profile user's object id; newInstance writes it and onCreate reads it
     * back.
     */
    private static final String ARG_PARAM1 = "arg_param1";

    private static final String TAG = "UserProfileFollowingFragment";
    /**
     * Page size passed to setupFeed, and from there to both the first fillFeed call and the scroll
     * listener.
     */
    private static final int Count = 10;

    /**
     * Object id of the user whose followings are listed; fillFeed compares it with the logged-in
     * user to choose the empty layout.
     */
    String UserId;
    /**
     * Pointer to that user, used as the From constraint in fillFeed.
     */
    ParseUser User;

    @InjectView(R.id.userProfile_following_container)
    MultiStateView userProfile_following_container;

    /**
     * The MultiStateView's content view, cast to RecyclerView in onCreateView.
     */
    RecyclerView userProfileFollowingFeed;
    private RecyclerView.Adapter mAdapter;
    private UserProfileFollowingAdapter userProfileFollowingAdapter;
    private LinearLayoutManager linearLayoutManager;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;

    Fragment thisFragment;
    /**
     * Kept per instance; newInstance sets it, and onCreate and onResume fall back to the host
     * activity when it is null.
     */
    private Context callingContext;

    public UserProfileFollowingFragment() {
        // Required empty public constructor
    }

    /**
     * The user id goes into the arguments Bundle so it is still there if the framework recreates
     * the fragment. The context is only a plain field, so a recreated instance starts with null,
     * and the fallback in onCreate and onResume covers that case.
     */
    public static UserProfileFollowingFragment newInstance(String userId, Context context) {
        UserProfileFollowingFragment fragment = new UserProfileFollowingFragment();
        fragment.callingContext = context;
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (callingContext == null) callingContext = getActivity();

        if (getArguments() != null) {
            UserId = getArguments().getString(ARG_PARAM1);
            // createWithoutData gives a pointer holding only the id, which is enough for the From
            // query. The background fetch fills in its other fields if they are not already
            // loaded.
            User = ParseUser.createWithoutData(ParseUser.class, UserId);
            User.fetchIfNeededInBackground();
        }
        thisFragment = this;
    }

    @Override
    public void onResume(){
        super.onResume();
        if (callingContext == null) callingContext = getActivity();
        // onCreateView has already created the listener by the time onResume runs. Resetting
        // previousTotal to 0 and loading to true makes the next scroll with at least one item
        // clear loading before any further page is requested. current_page is not reset here.
        endlessRecyclerOnScrollListener.reset(0, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_profile_following, container, false);
        ButterKnife.inject(this, view);

        // The MultiStateView wraps the RecyclerView from the layout, and it stays in LOADING until
        // fillFeed's callback picks CONTENT, EMPTY_VIEW or an error state.
        userProfileFollowingFeed = (RecyclerView)userProfile_following_container.getContentView();
        userProfile_following_container.setState(MultiStateView.ContentState.LOADING);

        setupFeed(Count);

        return view;
    }

    private void setupFeed(final int count){

        // getExtraLayoutSpace returns 300 pixels, so rows slightly beyond the visible area are
        // laid out ahead of scrolling.
        linearLayoutManager = new LinearLayoutManager(callingContext) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
        userProfileFollowingFeed.setLayoutManager(linearLayoutManager);
        userProfileFollowingFeed.setHasFixedSize(true);

        // Items are added to the inner UserProfileFollowingAdapter, while the RecyclerView holds
        // the RecyclerViewMaterialAdapter that wraps it. Counts and positions here are those of
        // the inner adapter.
        ArrayList<UserProfileFollViewModel> items = new ArrayList<>();
        userProfileFollowingAdapter = new UserProfileFollowingAdapter(items, callingContext);
        mAdapter = new RecyclerViewMaterialAdapter(userProfileFollowingAdapter);
        userProfileFollowingFeed.setAdapter(mAdapter);

        // onLoadMore is the only link from scrolling to fetching: it passes the listener's page
        // number straight to fillFeed.
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager, count, false) {
            @Override
            public void onLoadMore(int current_page, int count) {
                fillFeed(current_page, count);
            }
        };
        userProfileFollowingFeed.addOnScrollListener(endlessRecyclerOnScrollListener);
        // The same listener is registered with MaterialViewPagerHelper, so it also receives the
        // scroll events that helper forwards.
        MaterialViewPagerHelper.registerRecyclerView(getActivity(), userProfileFollowingFeed, endlessRecyclerOnScrollListener);

        userProfileFollowingAdapter.setOnItemClickListener(new UserProfileFollowingAdapter.OnItemClickListener() {
            @Override
            public void onFollowBtnClick(final View v, final int position) {

                // The tag stored under R.string.ObjectTag is the button's state. A null tag or
                // "MyProfile" does nothing, "Following" runs the unfollow path, "Follow" runs the
                // follow path, and any other value falls through with no effect.
                final UserProfileFollViewModel item = userProfileFollowingAdapter.getItemByPosition(position);
                final ImageButton tv = (ImageButton)v;
                Object Tag = v.getTag(R.string.ObjectTag);
                if (Tag == null || Tag.equals("MyProfile"))
                {
                    return;
                }


                if (Tag.equals("Following")) {
                    // Disabling the button blocks a second request while one is in flight. Every
                    // success and failure callback below enables it again.
                    tv.setEnabled(false);
                    // The query matches every follow row from the current user to this item's
                    // user, so deleteAllInBackground removes duplicates too. An empty list still
                    // reaches the delete callback's success branch.
                    ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("ActivityTable");
                    query.whereEqualTo("From", ParseUser.getCurrentUser());
                    query.whereEqualTo("To", item.User);
                    query.whereEqualTo("Action", "Followed");
                    query.whereEqualTo("Type", "ParseUser");
                    query.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(final List<ParseObject> list, final ParseException e) {
                            if (e == null) {
                                ParseObject.deleteAllInBackground(list, new DeleteCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null) {
                                            tv.setEnabled(true);
                                            // getResources needs an attached fragment, so the icon
                                            // is swapped only while added. The tags are rewritten
                                            // either way, so the next click takes the follow path
                                            // even when the icon was not updated.
                                            if(isAdded()) {

                                                tv.setImageDrawable(getResources().getDrawable(R.drawable.follow));
                                                tv.setColorFilter(getResources().getColor(R.color.md_green_300));
                                            }
                                            // Both the plain tag and the keyed tag are set; only
                                            // the keyed tag is read by this handler.
                                            v.setTag("Follow");
                                            v.setTag(R.string.ObjectTag, "Follow");

                                            Map<String, String> values = new HashMap<String, String>();
                                            values.put("analytics_event_attributes_user_id", item.User.getObjectId());
                                            values.put("analytics_event_attributes_user_username", item.User.getUsername());
                                            values.put("analytics_event_attributes_followunfollow_user_source", UserProfileFollowingFragment.class.getSimpleName());
                                            Localytics.tagEvent("analytics_event_unfollow_user", values);

                                            // Localytics keeps a running following count on the
                                            // profile, decremented here and incremented on follow.
                                            Localytics.decrementProfileAttribute("analytics_profile_attributes_following", 1, Localytics.ProfileScope.APPLICATION);


                                        } else {
                                            tv.setEnabled(true);
                                            Util.HandleParseException(e, callingContext);
                                            Crashlytics.logException(e);
                                        }
                                    }
                                });
                            } else {
                                tv.setEnabled(true);
                                Util.HandleParseException(e, callingContext);
                                Crashlytics.logException(e);
                            }
                        }
                    });

                } else if (Tag.equals("Follow")) {
                    tv.setEnabled(false);
                    ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("ActivityTable");
                    query.whereEqualTo("From", ParseUser.getCurrentUser());
                    query.whereEqualTo("To", item.User);
                    query.whereEqualTo("Action", "Followed");
                    query.whereEqualTo("Type", "ParseUser");
                    // Counting first makes the follow path idempotent: repeated taps or a stale
                    // tag never create a second row.
                    query.countInBackground(new CountCallback() {
                        @Override
                        public void done(int count, ParseException pex) {
                        if (pex != null) {
                            tv.setEnabled(true);
                            Util.HandleParseException(pex, callingContext);
                            Crashlytics.logException(pex);
                            return;
                        }
                        // A non-zero result means a follow row already exists, and no second
                        // row is saved.
                        if (count <= 0) {
                            final ParseObject activity = new ParseObject("ActivityTable");
                            activity.put("From", ParseUser.getCurrentUser());
                            activity.put("To", item.User);
                            activity.put("Action", "Followed");
                            activity.put("Type", "ParseUser");
                            // ActedOn repeats the target's object id as a plain string beside the
                            // To pointer.
                            activity.put("ActedOn", item.User.getObjectId());


                            activity.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e == null) {
                                        tv.setEnabled(true);
                                        if(isAdded()) {

                                            tv.setImageDrawable(getResources().getDrawable(R.drawable.unfollow));
                                            tv.setColorFilter(getResources().getColor(R.color.md_red_300));
                                        }
                                        v.setTag("Following");
                                        v.setTag(R.string.ObjectTag, "Following");

                                        Map<String, String> values = new HashMap<String, String>();
                                        values.put("analytics_event_attributes_user_id", item.User.getObjectId());
                                        values.put("analytics_event_attributes_user_username", item.User.getUsername());
                                        values.put("analytics_event_attributes_followunfollow_user_source", UserProfileFollowingFragment.class.getSimpleName());
                                        Localytics.tagEvent("analytics_event_follow_user", values);

                                        Localytics.incrementProfileAttribute("analytics_profile_attributes_following", 1, Localytics.ProfileScope.APPLICATION);

                                    } else {
                                        tv.setEnabled(true);
                                        Util.HandleParseException(e, callingContext);
                                        Crashlytics.logException(e);
                                    }
                                }
                            });

                        } else {
                            // A row already existed, so only the button and tags are brought in
                            // line as "Following". No analytics event is sent and no profile count
                            // changes.
                            tv.setEnabled(true);
                            if(isAdded()) {

                                tv.setImageDrawable(getResources().getDrawable(R.drawable.unfollow));
                                tv.setColorFilter(getResources().getColor(R.color.md_red_300));
                            }
                            v.setTag("Following");
                            v.setTag(R.string.ObjectTag, "Following");
                        }
                        }
                    });
                }

            }

            @Override
            public void onProfileClick(View v, int position) {
                UserProfileFollViewModel model = userProfileFollowingAdapter.getItemByPosition(position);

                // x is moved to the horizontal centre of the tapped view, while y stays at its top
                // edge. For a view at (40, 300) with width 100, the start point is (90, 300).
                int[] startingLocation = new int[2];
                v.getLocationOnScreen(startingLocation);
                startingLocation[0] += v.getWidth() / 2;

                ParseUser user = (ParseUser)model.User;
                // The last argument is true only when someone is logged in and the tapped user's
                // id equals theirs, which lets the profile screen open in own-profile mode.
                UserProfileActivity.startUserProfileFromLocation(startingLocation, getActivity(), user, ParseUser.getCurrentUser() != null && user.getObjectId().equals(ParseUser.getCurrentUser().getObjectId()));
                // Passing 0 for both animations turns off the default activity transition, leaving
                // the animation from startingLocation as the only one.
                getActivity().overridePendingTransition(0, 0);
            }

        });


        // Page one is requested directly. The listener's current_page starts at 1, so its first
        // onLoadMore asks for page 2.
        fillFeed(1, count);

    }

    private void fillFeed(final int currentPage, final int count){

        // Rows are filtered by From = the profile user, not the logged-in user, so this lists whom
        // the profile owner follows. include("To") loads each followed user in the same request,
        // so the loop can read its fields without further fetches.
        ParseQuery<Stream> query = ParseQuery.getQuery("ActivityTable");
        query.whereEqualTo("From", User);
        query.whereEqualTo("Action", "Followed");
        query.orderByDescending("updatedAt");
        query.include("To");

        // The skip is (page − 1) × count: page 1 skips 0, and page 3 with count 10 skips 20 and
        // returns at most 10 rows.
        query.setSkip((currentPage - 1) * count).setLimit(count);

        query.findInBackground(new FindCallback<Stream>() {
            @Override
            public void done(final List<Stream> results, final ParseException e) {
                if (e == null) {
                    // Results are appended in descending updatedAt order, after whatever earlier
                    // pages already added.
                    for (ParseObject activity : results) {

                        UserProfileFollViewModel pvm = new UserProfileFollViewModel();
                        pvm.User = activity.getParseUser("To");
                        pvm.ProfilePic = pvm.User.getString("profilePic");
                        pvm.Username = pvm.User.getString("username");
                        pvm.Fullname = pvm.User.getString("name");

                        userProfileFollowingAdapter.AddItem(pvm);
                    }

                    // The state depends on the adapter's running total, not on this page. An empty
                    // later page after a full first page stays in CONTENT.
                    if (userProfileFollowingAdapter.getItemCount() > 0) {
                        userProfile_following_container.setState(MultiStateView.ContentState.CONTENT);
                    } else {
                        // When no one is logged in, or the viewer is not the profile owner, the
                        // alternate empty layout replaces the default one before EMPTY_VIEW is
                        // shown.
                        if (ParseUser.getCurrentUser() == null || !UserId.equals(ParseUser.getCurrentUser().getObjectId()))
                            userProfile_following_container.setEmptyViewLayoutResourceId(R.layout.user_profile_following_empty2);

                        userProfile_following_container.setState(MultiStateView.ContentState.EMPTY_VIEW);
                    }
                } else {
                    // The callback can arrive after the fragment has left its activity, so both
                    // the view and the activity are checked before any state change.
                    if (userProfile_following_container != null && getActivity() != null) {
                        // Only CONNECTION_FAILED and TIMEOUT count as network errors. Every other
                        // code shows the general error and goes to Util.HandleParseException as
                        // well.
                        if(e.getCode() == ParseException.CONNECTION_FAILED || e.getCode() == ParseException.TIMEOUT) {
                            userProfile_following_container.setState(MultiStateView.ContentState.ERROR_NETWORK);
                        }else {
                            userProfile_following_container.setState(MultiStateView.ContentState.ERROR_GENERAL);
                            Util.HandleParseException(e, callingContext);
                        }
                        // The retry button is looked up through the activity, and it exists only
                        // if the error layout shown contains that id.
                        Button taptotretry = (Button) getActivity().findViewById(R.id.tap_to_retry);
                        if (taptotretry != null) {
                            taptotretry.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (ParseUser.getCurrentUser() != null) {
                                        userProfile_following_container.setState(MultiStateView.ContentState.LOADING);
                                        // A retry asks for the same page and count that failed,
                                        // after going back to LOADING.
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
     * Detects when the list is scrolled near its end and asks for the next page through
     * onLoadMore. The loading flag and previousTotal make sure only one page is requested per
     * increase in item count.
     */
    abstract public class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
        public String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();
        /**
         * These three values are refreshed at the end of each onScrolled, so every check works
         * with the values from the previous scroll callback.
         */
        int firstVisibleItem;
        int visibleItemCount;
        int totalItemCount;

        /**
         * Holds the last RecyclerView scroll state received; 0 matches SCROLL_STATE_IDLE.
         */
        int mScrollState = 0;
        /**
         * When true, Picasso requests tagged with callingContext are paused while scrolling and
         * resumed when idle. setupFeed passes false.
         */
        boolean PicassoScrollOptimization = false;

        private int previousTotal = 0; // The total number of items in the dataset after the last load
        private boolean loading = true; // True if we are still waiting for the last set of data to load.
        private int visibleThreshold = 2; // The minimum amount of items to have below your current scroll position before loading more.
        private int Count = 10;
        private int current_page = 1;

        private LinearLayoutManager mLinearLayoutManager;

        public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager, int count, boolean pco) {
            this.mLinearLayoutManager = linearLayoutManager;
            this.PicassoScrollOptimization = pco;

            // A count of 0 falls back to 10; any other value, including a negative one, is kept as
            // given.
            if(count == 0) this.Count = 10; else this.Count = count;
        }


        /**
         * Lets the owner restart the load tracking. setting loading true keeps further requests
         * waiting until the item count grows past previousTotal.
         */
        public void reset(int previousTotal, boolean loading)
        {
            this.previousTotal = previousTotal;
            this.loading = loading;
        }

        public void resetCurrentPage() {this.current_page = 1;}

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            mScrollState = newState;
            Picasso picasso = Picasso.with(callingContext);
            if (mScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                // When the list is idle and the number of items below the visible ones is a
                // multiple of Count, the whole adapter is refreshed. For example, 20 total, first
                // 5 and 5 visible leave 10 below, and 10 % 10 is 0.
                if ((totalItemCount - (firstVisibleItem  + visibleItemCount))%Count == 0)
                    userProfileFollowingFeed.getAdapter().notifyDataSetChanged();
                if (PicassoScrollOptimization == true) picasso.resumeTag(callingContext);
            } else {
                if (PicassoScrollOptimization == true) picasso.pauseTag(callingContext);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Scroll deltas are forwarded to both context menu managers on every scroll event.
            FeedContextMenuManager.getInstance().onScrolled(recyclerView, dx, dy);
            FeedShareContextMenuManager.getInstance().onScrolled(recyclerView, dx, dy);

            // The last load has finished once the item count has grown
            if (loading) {
                // Growth past previousTotal means the requested page has arrived. A load that adds
                // nothing leaves loading true, so no further page is requested until reset or new
                // items.
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }
            // A load starts once the items not on screen are no more than firstVisibleItem plus 2.
            // With 10 items, 6 visible and first visible 2, 10 − 6 = 4 ≤ 4, so page 2 is
            // requested.
            if (!loading && (totalItemCount - visibleItemCount)
                    <= (firstVisibleItem + visibleThreshold)) {
                // End has been reached

                current_page++;

                onLoadMore(current_page, Count);

                loading = true;
            }
            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = mLinearLayoutManager.getItemCount();
            firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        }

        /**
         * Called with the page number to fetch, starting from 2, and the page size fixed in the
         * constructor.
         */
        public abstract void onLoadMore(int current_page, int count);

    }


}
