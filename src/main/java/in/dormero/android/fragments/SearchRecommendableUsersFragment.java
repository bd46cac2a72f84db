/*
 * Shows a paged, selectable list of the signed-in user's followers who do not also follow the user
 * whose id is passed as the fragment argument. It reads "Followed" rows from the Parse
 * "ActivityTable" class. An inner query collects everyone following that user, and the outer query
 * keeps the current user's followers whose From is not among them. onCreateView sets up the list
 * and asks for page 1, and the inner scroll listener calls fillFeed for each later page. Results
 * are added to a RecommendableUserAdapter while a MultiStateView shows loading, content, empty or
 * error states. Clicks send the selected count to the host through ActivityListener.
 */
package in.dormero.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.localytics.android.Localytics;
import com.meetme.android.multistateview.MultiStateView;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import in.dormero.android.R;
import in.dormero.android.adapters.RecommendableUserAdapter;
import in.dormero.android.adapters.SelectableUserAdapter;
import in.dormero.android.anim.SlideInRightAnimator;
import in.dormero.android.common.SimpleDividerItemDecoration;
import in.dormero.android.extras.Util;
import in.dormero.android.models.UserProfileMiniFollViewModel;
import in.dormero.android.views.CustomProgressBar;
import in.dormero.android.views.FastScroller;

import java.util.List;

public class SearchRecommendableUsersFragment extends Fragment implements FlexibleAdapter.OnUpdateListener , RecommendableUserAdapter.OnItemClickListener {
    private static final String TAG = "SearchRecommendableUsers";
    /**
     * Shared by every instance of this fragment. newInstance overwrites it, and onCreate and
     * onResume replace it with getActivity whenever it differs from the current activity.
     */
    private static Context callingContext;
    /**
     * Updated together with callingContext, and cast to ActivityListener in onCreate.
     */
    private static Activity callingActivity;
    private CustomProgressBar mProgressBar;
    private FastScroller fastScroller;
    private MultiStateView userselector_container;
    private static final String ARG_PARAM1 = "arg_param1";
    /**
     * Rows per page, shared by fillFeed and the scroll listener; page n skips (n-1)*500 rows.
     */
    private static final int Count = 500;
    Fragment thisFragment;
    private static final int INVALID_POSITION = -1;
    private RecommendableUserAdapter mAdapter;
    private int mActivatedPosition = INVALID_POSITION;
    private LinearLayoutManager linearLayoutManager;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    private RecyclerView mRecyclerView;
    private ActivityListener activityListener;

    /**
     * Read from ARG_PARAM1 in onCreate; it is the user whose followers are taken out of the list,
     * and that user is dropped from the list as well.
     */
    String UserId;

    public SearchRecommendableUsersFragment() {
    }
    /**
     * Sets the static context fields before creating the fragment. A context that is not an
     * Activity makes the cast throw ClassCastException. The id is kept in the arguments bundle for
     * onCreate.
     */
    public static SearchRecommendableUsersFragment newInstance(String param1, Context context) {
        callingContext = context;
        callingActivity = (Activity)context;
        SearchRecommendableUsersFragment fragment = new SearchRecommendableUsersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A reference check, so an activity other than the one stored earlier replaces the shared
        // fields.
        if(callingContext != getActivity()){
            callingContext = getActivity();
            callingActivity = getActivity();
        }
        // If the host does not implement ActivityListener, the exception is swallowed and
        // activityListener stays null, which toggleSelection tolerates.
        try {
            activityListener = (ActivityListener) callingActivity;
        } catch (ClassCastException e) {

        }
        if (getArguments() != null) {
            UserId = getArguments().getString(ARG_PARAM1);
        }
        thisFragment = this;
    }
    @Override
    public void onResume()
    {
        super.onResume();
        Localytics.tagScreen(SearchRecommendableUsersFragment.class.getSimpleName());
        if(callingContext != getActivity()){
            callingContext = getActivity();
            callingActivity = getActivity();
        }
        // Sets loading true and previousTotal 0, so paging starts again once the next scroll sees
        // items; current_page is not reset. The listener comes from onCreateView, which runs
        // before onResume.
        endlessRecyclerOnScrollListener.reset(0, true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_privatestreamableusers, container, false);

        userselector_container = (MultiStateView) view.findViewById( R.id.userselector_container);
        userselector_container.setState(MultiStateView.ContentState.LOADING);
        mProgressBar = (CustomProgressBar) view.findViewById(R.id.custom_progress_bar);
        mProgressBar.setVisibility(View.VISIBLE);

        mAdapter = new RecommendableUserAdapter(this);
        mAdapter.setMode(2);

        //Get recyclerview
        mRecyclerView = (RecyclerView) userselector_container.getContentView();
        // Lays out 300 extra pixels of rows past the visible area.
        linearLayoutManager = new LinearLayoutManager(callingContext,LinearLayoutManager.VERTICAL,false) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new SlideInRightAnimator());
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(ResourcesCompat.getDrawable(getResources(), R.drawable.divider, null)));
        // Built with Picasso pausing turned off, and each page it asks for goes straight to
        // fillFeed.
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager, Count, false) {
            @Override
            public void onLoadMore(int current_page, int Count) {
                fillFeed(current_page, Count);
            }
        };
        mRecyclerView.setOnScrollListener(endlessRecyclerOnScrollListener);

        fastScroller = (FastScroller) view.findViewById(R.id.fast_scroller);
        fastScroller.setRecyclerView(mRecyclerView);
        fastScroller.setViewsToUse(R.layout.fast_scroller, R.id.fast_scroller_bubble, R.id.fast_scroller_handle);

        // Loads page 1 directly; the listener's own page counter starts at 1, so its first request
        // is page 2.
        fillFeed(1, Count);
        return view;
    }

    /**
     * Example: currentPage 2 with Count 500 skips 500 rows and fetches up to 500, newest updatedAt
     * first, in the background.
     */
    private void fillFeed(final int currentPage, final int Count) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("ActivityTable");
        // The inner query lists follows of UserId by anyone other than the current user; only its
        // From values are used, through the outer query.
        query.whereEqualTo("To", ParseUser.createWithoutData(ParseUser.class, UserId));
        query.whereEqualTo("Action","Followed");
        query.whereNotEqualTo("From",ParseUser.getCurrentUser());
        ParseQuery<ParseObject> query2 = ParseQuery.getQuery("ActivityTable");
        query2.whereEqualTo("To",ParseUser.getCurrentUser());
        query2.whereEqualTo("Action", "Followed");
        // Drops rows whose From also appears as From in the inner query. If A follows both the
        // current user and UserId, A is dropped; B, who follows only the current user, stays.
        query2.whereDoesNotMatchKeyInQuery("From", "From", query);
        if(UserId!=null && !UserId.isEmpty()) {
            query2.whereNotEqualTo("From",ParseUser.createWithoutData(ParseUser.class,UserId));
        }
        query2.orderByDescending("updatedAt");
        // Loads each row's From user with it, so its fields can be read in the callback without
        // another fetch.
        query2.include("From");
        query2.setSkip((currentPage-1)*Count).setLimit(Count);
        query2.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> scoreList, ParseException e) {
                if (e == null) {
                    // Each row becomes a view model appended to the adapter. Nothing here clears
                    // earlier rows, so pages and retries add up.
                    for (ParseObject score : scoreList)
                    {
                        UserProfileMiniFollViewModel pvm = new UserProfileMiniFollViewModel();
                        pvm.User=score.getParseUser("From");
                        pvm.ProfilePic=pvm.User.getString("profilePic");
                        pvm.Username = pvm.User.getString("username");
                        pvm.Fullname = pvm.User.getString("name");
                        mAdapter.addItem(pvm);
                    }
                    // Refreshes the adapter's shown list with an empty search string once the
                    // page's rows are added.
                    mAdapter.updateDataSetAsync("");

                    // Based on the total across all loaded pages, not just this page, so an empty
                    // later page keeps CONTENT.
                    if(mAdapter.getItemCount() > 0) {
                        fastScroller.setVisibility(View.VISIBLE);
                        userselector_container.setState(MultiStateView.ContentState.CONTENT);
                    } else {
                        fastScroller.setVisibility(View.GONE);
                        userselector_container.setState(MultiStateView.ContentState.EMPTY_VIEW);
                    }

                } else {
                    fastScroller.setVisibility(View.GONE);

                    if (userselector_container != null) {
                        // Network failures and timeouts get the network error view; any other code
                        // gets the general error view and Util.HandleParseException.
                        if (e.getCode() == ParseException.CONNECTION_FAILED || e.getCode() == ParseException.TIMEOUT) {
                            userselector_container.setState(MultiStateView.ContentState.ERROR_NETWORK);
                        } else {
                            userselector_container.setState(MultiStateView.ContentState.ERROR_GENERAL);
                            Util.HandleParseException(e, callingContext);
                        }
                        // Finds the retry button through the activity's views via callingContext;
                        // when there is none, no retry handler is set.
                        Button taptotretry = (Button) ((Activity)callingContext).findViewById( R.id.tap_to_retry);
                        if (taptotretry != null) {
                            taptotretry.setOnClickListener(new Button.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           // Retries the same page if a user is signed in, and
                                           // otherwise opens the login dialog.
                                           if (ParseUser.getCurrentUser() != null) {
                                               userselector_container.setState(MultiStateView.ContentState.LOADING);
                                               fillFeed(currentPage, Count);
                                           } else {
                                               Util.LaunchLoginDialog(callingContext);
                                           }
                                       }
                                   }
                            );
                        }
                    }
                }
            }
        }
        );
    }

    @Override
    public void onLoadComplete() {
        mProgressBar.setVisibility(View.INVISIBLE);
        if (mAdapter.getItemCount() > 0) {
            fastScroller.setVisibility(View.VISIBLE);
        } else {
            fastScroller.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onListItemClick(int position) {
        if (position != INVALID_POSITION) {
            toggleSelection(position);
        }
        return true;
    }
    /**
     * Reports the adapter's current selected count to the listener; it neither uses position nor
     * changes the selection.
     */
    private void toggleSelection(int position) {
        int count = mAdapter.getSelectedItemCount();
        if (activityListener != null) {
            activityListener.itemSelected(count);
        }
    }
    /**
     * The hosting activity implements this to receive the number of selected users after each
     * click.
     */
    public interface ActivityListener {
        public void itemSelected(int selectCount) ;
    }


    /**
     * Non-static inner class, so it uses the fragment's static callingContext for Picasso tags.
     * Its paging checks use counts saved at the end of the previous scroll event.
     */
    public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
        public String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();
        int firstVisibleItem, visibleItemCount, totalItemCount;
        int mScrollState  =0;
        boolean PicassoScrollOptimization = false;
        private int previousTotal = 0;
        private boolean loading = true;
        /**
         * Asks for the next page when 450 or fewer rows remain below the first visible one.
         */
        private int visibleThreshold = 450;
        private int Count = 500;
        private int current_page = 1;
        private LinearLayoutManager mLinearLayoutManager;

        public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager, int Count, boolean PicassoScrollOptimization) {
            super();
            this.mLinearLayoutManager = linearLayoutManager;
            this.PicassoScrollOptimization = PicassoScrollOptimization;
            // Treats a Count of 0 as 500.
            if (Count == 0)
            {
                this.Count = 500;
            }
            else
            {
                this.Count = Count;
            }
        }
        /**
         * Sets the total to compare against and the loading flag; onResume calls it with 0 and
         * true.
         */
        public void reset(int previousTotal, boolean loading) {
            this.previousTotal = previousTotal;
            this.loading = loading;
        }
        /**
         * Puts the page counter back at 1, so the next request is for page 2.
         */
        public void resetCurrentPage()
        {
            this.current_page = 1;
        }
        @Override
        public void onScrollStateChanged(RecyclerView view, int scrollState) {
            this.mScrollState = scrollState;
            // Pauses requests tagged with callingContext while the list moves and resumes them
            // when idle, but only when PicassoScrollOptimization is set.
            Picasso picassoInstance = Picasso.with(callingContext);
            if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                if (PicassoScrollOptimization) {
                    picassoInstance.resumeTag(callingContext);
                }
            } else {
                if (PicassoScrollOptimization) {
                    picassoInstance.pauseTag(callingContext);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // After a request, loading stays true until the item count rises above the previous
            // total; then that count becomes the new total.
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }
            // Example: 1000 items, 12 visible and first visible 540 give 988 <= 990, so the next
            // page is requested and loading is set true.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                // End has been reached
                current_page++;
                onLoadMore(current_page, Count);
                loading = true;
            }
            // Read after the checks, so each check uses the previous event's numbers; the first
            // event sees zeros and loads nothing.
            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = mLinearLayoutManager.getItemCount();
            firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        }
        public abstract void onLoadMore(int current_page, int Count);
    }

    /**
     * Shows the progress bar, sets the search text through SelectableUserAdapter's static setter,
     * then filters this fragment's adapter; onLoadComplete hides the bar. This needs the view to
     * exist.
     */
    public void searchUsers(String search) {
        mProgressBar.setVisibility(View.VISIBLE);
        Log.d(TAG, "Search: " + search);
        SelectableUserAdapter.setSearchText(search);
        mAdapter.updateDataSetAsync(search);
    }

}
