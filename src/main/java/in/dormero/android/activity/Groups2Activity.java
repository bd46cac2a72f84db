/*
 * Shows the current user's followers as a searchable multi-select list and returns to the caller
 * once the user confirms who may view a private stream or replay. Followers are loaded from Parse
 * in pages of 500 by fillFeed. The first page is requested from onCreate, and later pages come
 * when the inner scroll listener finds the user near the end of the loaded items. Action-bar
 * search text filters the adapter asynchronously, and onLoadComplete hides the progress bar when
 * an update finishes. The DataResult singleton is cleared on create, on the close item and on
 * back. The done button only checks its size before finishing with RESULT_OK.
 */
package in.dormero.android.activity;

import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import in.dormero.android.adapters.SelectableUserAdapter;
import in.dormero.android.anim.SlideInRightAnimator;
import in.dormero.android.common.SimpleDividerItemDecoration;
import in.dormero.android.extras.Util;
import in.dormero.android.models.DataResult;
import in.dormero.android.models.Stream;
import in.dormero.android.models.UserProfileMiniFollViewModel;
import in.dormero.android.views.CustomProgressBar;
import in.dormero.android.views.FastScroller;

import java.util.List;

/**
 * Lets the user pick followers who may view a private stream/replay.
 */
public class Groups2Activity extends ImmersiveActivity implements ActionMode.Callback,
        SearchView.OnQueryTextListener, FlexibleAdapter.OnUpdateListener, SelectableUserAdapter.OnItemClickListener {
    /**
     * Sentinel meaning no activated position is stored; onSaveInstanceState writes the key only
     * when the field differs from it.
     */
    private static final int INVALID_POSITION = -1;
    private static final String STATE_ACTIVATED_POSITION = "activated_position";
    public static final String TAG = Groups2Activity.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private CustomProgressBar mProgressBar;
    private SelectableUserAdapter mAdapter;
    /**
     * Set only through setSelection, saved in onSaveInstanceState and read back in onCreate, so a
     * restored activity scrolls back to the same row.
     */
    private int mActivatedPosition = INVALID_POSITION;
    private FastScroller fastScroller;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    private LinearLayoutManager linearLayoutManager;
    private Button doneselectprivate;
    private MultiStateView userselector_container;
    /**
     * Page size for the first fillFeed call, also handed to the scroll listener so every later
     * page uses the same size.
     */
    private static final int Count = 500;

    public void onResume() {
        super.onResume();
        //localytics
        Localytics.tagScreen(Groups2Activity.class.getSimpleName());
        // Sets previousTotal to 0 and marks the listener as loading, so no page is requested until
        // the next scroll sees a non-zero item count and records it as the new baseline.
        endlessRecyclerOnScrollListener.reset(0, true);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setUseImmersiveMode(false);
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(R.style.animation_slide_from_bottomt);
        setContentView(R.layout.activity_groups2);
        // Starts from an empty DataResult, so the done button's size check reflects only what
        // happens in this session.
        DataResult.getInstance().Clear();
        userselector_container = (MultiStateView) findViewById(R.id.userselector_container);
        // Stays in LOADING until the first query callback switches to CONTENT, EMPTY_VIEW or an
        // error state.
        userselector_container.setState(MultiStateView.ContentState.LOADING);

        doneselectprivate = (Button) findViewById(R.id.doneselectprivate);
        doneselectprivate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The selection is read from DataResult, not from the adapter; an empty result
                // asks for confirmation that only the owner can watch.
                if (DataResult.getInstance().getData().size() == 0) {

                    new AlertDialog.Builder(Groups2Activity.this)
                            .setTitle("No User selected!")
                            .setMessage("Only you can view the stream/replay.\n\n Proceed?")
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Both confirm paths return the same RESULT_OK intent with the
                                    // boolean extra, so the caller cannot tell from the intent
                                    // alone whether anyone was selected.
                                    Intent resultIntent = new Intent();
                                    resultIntent.putExtra("EXAMPLE_RESULT", true);
                                    setResult(RESULT_OK, resultIntent);
                                    finish();

                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                } else {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("EXAMPLE_RESULT", true);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }

            }
        });
        mProgressBar = (CustomProgressBar) findViewById(R.id.custom_progress_bar);
        mProgressBar.setVisibility(View.VISIBLE);
        // Initialize recycler view
        mAdapter = new SelectableUserAdapter(this);
        // Multi-selection mode
        mAdapter.setMode(2);
        // The list is the content view of the MultiStateView, so each setState call swaps between
        // the list and the loading, empty or error views.
        mRecyclerView = (RecyclerView) userselector_container.getContentView();

        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Lays out 300 extra pixels beyond the visible area, so rows just off screen are
                // bound before they scroll in.
                return 300;
            }
        };
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // Optimization
        mRecyclerView.setHasFixedSize(true);

        // Item animator
        mRecyclerView.setItemAnimator(new SlideInRightAnimator());

        // Add item decoration (Divider)
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(
                ResourcesCompat.getDrawable(getResources(), R.drawable.divider, null)));

        // Each time the listener decides the end is near, it asks fillFeed for the next page
        // number with the same page size.
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager, Count, false) {
            @Override
            public void onLoadMore(int current_page, int count) {
                fillFeed(current_page, count);

            }

        };
        mRecyclerView.setOnScrollListener(endlessRecyclerOnScrollListener);

        // Initialize fast scrolling
        fastScroller = (FastScroller) findViewById(R.id.fast_scroller);
        // Connect the recycler to the scroller (to let the scroller scroll the list)
        fastScroller.setRecyclerView(mRecyclerView);
        // Initialize the views to use
        fastScroller.setViewsToUse(R.layout.fast_scroller, R.id.fast_scroller_bubble, R.id.fast_scroller_handle);


        // Restore previous state (including selected items)
        if (savedInstanceState != null) {
            // Selection
            mAdapter.onRestoreInstanceState(savedInstanceState);
            // Restores the done button label and colour to match the count of selections restored
            // by the adapter.
            if(mAdapter.getSelectedItemCount() > 0) {
                setContextTitle(mAdapter.getSelectedItemCount());
            }
            // Activated position
            if (savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
                setSelection(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
            }
        }
        // Loads page 1 of the follower list; onLoadMore requests page 2 onward.
        fillFeed(1, Count);

    }

    private void fillFeed(final int currentPage, final int count) {


        // Follow events are ActivityTable rows whose To is the current user and whose Action is
        // Followed; the From user of each row is the follower.
        ParseQuery<Stream> query = ParseQuery.getQuery("ActivityTable");
        query.whereEqualTo("To", ParseUser.getCurrentUser());
        query.whereEqualTo("Action", "Followed");
        // Newest follow first, so the skip offsets below page through a stable descending order.
        query.orderByDescending("updatedAt");
        // Fetches the From user with each row, so getString on it below needs no extra fetch.
        query.include("From");
        // Skip is (page - 1) * count; for page 3 with count 500 the query skips 1000 rows and
        // returns at most 500.
        query.setSkip((currentPage - 1) * count).setLimit(count);
        query.findInBackground(new FindCallback<Stream>() {
            public void done(List<Stream> results, ParseException e) {
                if (e == null) {
                    // Builds one view model per follower and appends it, so pages accumulate in
                    // the adapter rather than replacing it.
                    for (ParseObject activity : results) {
                        UserProfileMiniFollViewModel pvm = new UserProfileMiniFollViewModel();
                        pvm.User = activity.getParseUser("From");
                        pvm.ProfilePic = pvm.User.getString("profilePic");
                        pvm.Username = pvm.User.getString("username");
                        pvm.Fullname = pvm.User.getString("name");
                        mAdapter.addItem(pvm);
                    }
                    // Refreshes with an empty filter; when the update finishes, onLoadComplete
                    // hides the progress bar.
                    mAdapter.updateDataSetAsync("");
                    // The count includes items from earlier pages, so a later empty page still
                    // shows CONTENT if earlier pages had followers.
                    if (mAdapter.getItemCount() > 0) {
                        fastScroller.setVisibility(View.VISIBLE);
                        userselector_container.setState(MultiStateView.ContentState.CONTENT);
                    } else {
                        fastScroller.setVisibility(View.GONE);
                        userselector_container.setState(MultiStateView.ContentState.EMPTY_VIEW);
                    }

                } else {
                    fastScroller.setVisibility(View.GONE);
                    if (userselector_container != null) {
                        // Connection failures and timeouts get the network error view with no
                        // further handling; any other code goes to the general error view and
                        // Util.HandleParseException.
                        if (e.getCode() == ParseException.CONNECTION_FAILED || (e.getCode() == ParseException.TIMEOUT))
                            userselector_container.setState(MultiStateView.ContentState.ERROR_NETWORK);
                        else {
                            userselector_container.setState(MultiStateView.ContentState.ERROR_GENERAL);
                            Util.HandleParseException(e, Groups2Activity.this);
                        }
                        // The retry button lives in the error layout, so its listener is attached
                        // again after each failure.
                        Button taptotretry = (Button) findViewById(R.id.tap_to_retry);
                        if (taptotretry != null) {
                            taptotretry.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (ParseUser.getCurrentUser() != null) {
                                        userselector_container.setState(MultiStateView.ContentState.LOADING);
                                        // Retries the same page and size that failed, so the skip
                                        // offset is unchanged.
                                        fillFeed(currentPage, count);

                                    } else
                                        Util.LaunchLoginDialog(Groups2Activity.this);
                                }
                            });
                        }
                    }


                }
            }
        });


    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.v(TAG, "onSaveInstanceState start!");
        // The adapter writes its selection into the bundle first; onCreate restores it through
        // onRestoreInstanceState.
        mAdapter.onSaveInstanceState(outState);

        if (mActivatedPosition != INVALID_POSITION) {
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
            Log.d(TAG, STATE_ACTIVATED_POSITION + "=" + mActivatedPosition);
        }
        super.onSaveInstanceState(outState);
    }


    /**
     * On load complete
     */
    @Override
    public void onLoadComplete() {
        // Called by the adapter when an asynchronous update ends, both after a page load and after
        // a search filter.
        mProgressBar.setVisibility(View.INVISIBLE);
        if (mAdapter.getItemCount() > 0) {
            fastScroller.setVisibility(View.VISIBLE);
        } else {
            fastScroller.setVisibility(View.GONE);

        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.v(TAG, "onCreateOptionsMenu called!");

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        initSearchView(menu);
        return true;
    }


    /**
     * Sets up the action-bar search view with filter-style text input and a Done IME action. Typed
     * text is routed to onQueryTextChange.
     */
    private void initSearchView(final Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu setup SearchView!");
        // Initialize search view
        SearchManager manager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER);
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        searchView.setQueryHint(getString(R.string.action_search));
        searchView.setSearchableInfo(manager.getSearchableInfo(getComponentName()));

        searchView.setOnQueryTextListener(this);
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the close item while the search field is expanded and shows it again on
                // close.
                menu.findItem(R.id.action_close).setVisible(false);
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                menu.findItem(R.id.action_close).setVisible(true);
                // Returning false lets the SearchView run its own collapse after the close item is
                // shown again.
                return false;
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.v(TAG, "onPrepareOptionsMenu called!");

        // Retrieve the SearchView
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // The search text is held statically on SelectableUserAdapter, so a rebuilt menu
        // re-expands the view with the same query instead of losing it.
        if (!SelectableUserAdapter.hasSearchText()) {
            Log.d(TAG, "onPrepareOptionsMenu Clearing SearchView!");
            searchView.setIconified(true);
        } else {
            // Restore the current search text and keep the view expanded
            searchView.setQuery(SelectableUserAdapter.getSearchText(), false);
            searchView.setIconified(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Skips re-filtering when the new text equals the stored text, ignoring case. For example,
        // changing "Ann" to "ann" triggers no update and leaves the progress bar hidden.
        if (!(SelectableUserAdapter.hasSearchText() && SelectableUserAdapter.getSearchText().equalsIgnoreCase(newText))) {
            mProgressBar.setVisibility(View.VISIBLE);
            Log.d(TAG, "onQueryTextChange newText: " + newText);
            SelectableUserAdapter.setSearchText(newText);
            mAdapter.updateDataSetAsync(newText);
        }

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.v(TAG, "onQueryTextSubmit called!");
        // Submit runs the same path as typing, so pressing Done with unchanged text does nothing
        // extra.
        return onQueryTextChange(query);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;
        // Close clears DataResult and finishes without setResult, so the caller gets the default
        // cancelled result and no selection.
        if (item.getItemId() == R.id.action_close) {
            destroyActionModeIfNeeded();
            DataResult.getInstance().Clear();
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    public void setSelection(final int position) {
        Log.v(TAG, "setSelection called!");
        setActivatedPosition(position);
        // Scrolling is posted 300 ms later, so it runs after the list has had time to lay out
        // restored items.
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.smoothScrollToPosition(position);
            }
        }, 300L);
    }

    private void setActivatedPosition(int position) {
        Log.d(TAG, "ItemList New mActivatedPosition=" + position);
        mActivatedPosition = position;
    }
    @Override
    public boolean onListItemClick(int position) {
        // Ignores clicks that resolve to no adapter position.
        if (position != RecyclerView.NO_POSITION) {
            toggleSelection(position);
        }
        return true;
    }

    /**
     * Updates the done button with the current number of selected items.
     *
     * @param position The position of the clicked item
     */
    private void toggleSelection(int position) {
        // Only refreshes the done button from the adapter's current selected count; this method
        // changes no selection itself.
        int count = mAdapter.getSelectedItemCount();
        setContextTitle(count);
    }

    private void setContextTitle(int count) {
        if (count > 0) {
            // With 3 selected, the label reads the make_private string followed by " (3)" in the
            // highlight colour; at 0 it shows the plain string in grey.
            doneselectprivate.setText(getResources().getString(R.string.make_private) + " (" + count + ")");
            doneselectprivate.setTextColor(getResources().getColor(R.color.dormero_splashScreen));

        } else {
            doneselectprivate.setText(getResources().getString(R.string.make_private));
            doneselectprivate.setTextColor(getResources().getColor(R.color.md_grey_500));

        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Inflate a menu resource providing context menu items
        int menuId = R.menu.menu_item_list_context;
        // Inflates the context menu; its select-all item is handled in onActionItemClicked.
        mode.getMenuInflater().inflate(menuId, menu);
        // Multi-selection mode
        mAdapter.setMode(2);
        return true;

    }

    /**
     * Returning false reports that the action mode menu was not changed.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Here you can perform updates to the CAB due to
        // an invalidate() request
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean isActionHandled = false;
        switch (item.getItemId()) {
            case R.id.action_select_all:
                // Selects every loaded item, so items on pages not yet fetched stay unselected;
                // the label is then refreshed from the adapter's count.
                mAdapter.selectAll();
                setContextTitle(mAdapter.getSelectedItemCount());
                isActionHandled = true;
                break;
            default:
                break;
        }
        return isActionHandled;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onDestroyActionMode(ActionMode mode) {
        // Leaving action mode drops to single-selection mode and clears all selections.
        Log.v(TAG, "onDestroyActionMode called!");
        // Single-selection mode
        mAdapter.setMode(1);
        mAdapter.clearSelection();

    }


    /**
     * Always returns false, so onBackPressed always clears DataResult and goes back.
     */
    public boolean destroyActionModeIfNeeded() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back clears DataResult before finishing, so, as with close, no selection is reported to
        // the caller.
        if (!destroyActionModeIfNeeded()) {
            DataResult.getInstance().Clear();
            super.onBackPressed();
        }
    }


    /**
     * Paging scroll listener that calls onLoadMore once the remaining unseen items drop to the
     * threshold. It then waits until the item count grows before it can request another page.
     */
    public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
        public String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();
        int mScrollState = RecyclerView.SCROLL_STATE_IDLE;
        boolean PicassoScrollOptimization = false;

        int visibleItemCount, totalItemCount, firstVisibleItem;
        private int previousTotal = 0; // The total number of items in the dataset after the last load
        private boolean loading = true; // True if we are still waiting for the last set of data to load.
        /**
         * With 500-item pages, a next page is requested when fewer than about 450 items remain
         * below the first visible row.
         */
        private int visibleThreshold = 450; // The minimum amount of items to have below your current scroll position
        private int Count = 500;  // Number of items requested per page
        private int current_page = 1;
        private LinearLayoutManager mLinearLayoutManager;
        public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager, int Count, boolean PicassoScrollOptimization) {
            this.mLinearLayoutManager = linearLayoutManager;
            this.PicassoScrollOptimization = PicassoScrollOptimization;
            // A page size of 0 falls back to 500.
            if (Count == 0)
                this.Count = 500;
            else
                this.Count = Count;
        }

        public void reset(int previousTotal, boolean loading) {
            this.previousTotal = previousTotal;
            this.loading = loading;
        }

        public void resetCurrentPage() {
            this.current_page = 1;
        }

        @Override
        public void onScrollStateChanged(RecyclerView view, int scrollState) {
            this.mScrollState = scrollState;
            // This activity passes false for the Picasso flag, so neither pause nor resume runs
            // here; with true, image requests tagged with the activity pause while the list moves.
            Picasso picasso = Picasso.with(Groups2Activity.this);
            if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                if (PicassoScrollOptimization) {
                    picasso.resumeTag(Groups2Activity.this);
                }
            } else {
                if (PicassoScrollOptimization) {
                    picasso.pauseTag(Groups2Activity.this);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // While loading, the flag clears only once the item count grows past the last recorded
            // total; until then no further page can be requested.
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }
            // After page 1, with 10 visible rows and 500 items, 490 <= first + 450 first holds
            // when the first visible row reaches 40, so page 2 is requested.
            if (!loading && (totalItemCount - visibleItemCount)
                    <= (firstVisibleItem + visibleThreshold)) {
                // End has been reached
                current_page++;
                onLoadMore(current_page, Count);

                loading = true;
            }
            // The counts are sampled after the checks, so each decision uses values from the
            // previous scroll event.
            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = mLinearLayoutManager.getItemCount();
            firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        }

        /**
         * Receives the page number already incremented, starting at 2, and the page size.
         */
        public abstract void onLoadMore(int current_page, int Count);

    }


}
