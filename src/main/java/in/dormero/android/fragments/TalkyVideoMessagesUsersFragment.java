/*
 * Shows two lists for the signed-in Parse user: a vertical, multi-select list of users who
 * followed them, topped by a fixed support entry, and a horizontal list of incoming video messages
 * they have not viewed. Each list pages through Parse queries of Count rows. The inner
 * EndlessRecyclerOnScrollListener calls fillFeed or fillIncomingFeed for the next page, and a
 * page-1 result clears its adapter and restarts paging. onCreateView builds the listeners that
 * onResume resets, so it must run first. An Otto subscription, live only between onResume and
 * onPause, reloads incoming messages on an IncomingTalky event, and the host activity hears
 * selection counts and pending-message updates through ActivityListener.
 */
package in.dormero.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.google.android.gms.plus.PlusOneButton;
import com.localytics.android.Localytics;
import com.meetme.android.multistateview.MultiStateView;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import in.dormero.android.R;
import in.dormero.android.DormeroApplication;
import in.dormero.android.activity.VideoMessagePlayback2;
import in.dormero.android.adapters.IncomingMessagesUserAdapter;
import in.dormero.android.adapters.SelectableUserAdapter;
import in.dormero.android.adapters.VideoMessagesUserAdapter;
import in.dormero.android.anim.SlideInRightAnimator;
import in.dormero.android.common.SimpleDividerItemDecoration;
import in.dormero.android.extras.Util;
import in.dormero.android.models.DataResult;
import in.dormero.android.models.IncomingTalky;
import in.dormero.android.models.OttoSearchUsersFollowersFeedReady;
import in.dormero.android.models.Stream;
import in.dormero.android.models.TalkyVideoMessage;
import in.dormero.android.models.UserIncomingMessagesViewModel;
import in.dormero.android.models.UserProfileMiniFollViewModel;
import in.dormero.android.models.VideoMessageMiniModel;
import in.dormero.android.models.VideoMessagesRepo;
import in.dormero.android.views.CustomProgressBar;
import in.dormero.android.views.FastScroller;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.BranchShortLinkBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click and load-complete listener for both adapters. The followers adapter reports
 * clicks and finished filtering through onListItemClick and onLoadComplete, and the incoming
 * adapter reports profile taps through onProfileItemClick.
 */
public class TalkyVideoMessagesUsersFragment extends Fragment implements
        FlexibleAdapter.OnUpdateListener,
        VideoMessagesUserAdapter.OnItemClickListener,
        IncomingMessagesUserAdapter.OnItemClickListener {

    /**
     * Argument key for the user id that fillFeed leaves out of the followers query.
     */
    private static final String ARG_PARAM1 = "arg_param1";
    private static final String TAG = "SearchVideoMessagesUsers";
    private static final int INVALID_POSITION = -1;
    /**
     * Page size for both feeds and both scroll listeners. Page n skips (n-1)*Count rows, so page 3
     * skips 1000 rows and asks for the next 500.
     */
    private static final int Count = 500;

    View view;
    /**
     * Read from the arguments in onCreate. When it is non-empty, follow rows whose From is this
     * user are excluded.
     */
    String UserId;

    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    private EndlessRecyclerOnScrollListener endlessIncomingRecyclerOnScrollListener;

    private VideoMessagesUserAdapter mAdapter;
    private IncomingMessagesUserAdapter mIncomingAdapter;
    private RecyclerView mRecyclerView;
    private RecyclerView mIncomingRecyclerView;
    private LinearLayoutManager incominglinearLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private CustomProgressBar mProgressBar;
    private FastScroller fastScroller;
    private MultiStateView userselector_container;
    private MultiStateView incomingmessages_container;
    /**
     * Holds this fragment so that anonymous callbacks can pass it as the host of the Facebook
     * invite dialog.
     */
    Fragment thisFragment;

    private int mActivatedPosition = INVALID_POSITION;
    /**
     * Static, so one value is shared by every instance. newInstance sets it, and onCreate and
     * onResume repoint it at the current activity. Toasts, Picasso tags, intent lookups and the
     * retry button lookup all read it.
     */
    private static Activity callingActivity;
    private static Context callingContext;

    /**
     * The cast throws ClassCastException unless context is an Activity. The Context goes into the
     * statics rather than the Bundle, so only the user id survives recreation.
     */
    public static TalkyVideoMessagesUsersFragment newInstance(String param1, Context context) {
        callingContext = context;
        callingActivity = (Activity) context;
        TalkyVideoMessagesUsersFragment fragment = new TalkyVideoMessagesUsersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    public TalkyVideoMessagesUsersFragment() {
        // Required empty public constructor
    }

    /* Start -- Otto event handlers*/
    @Subscribe
    public void gotNewTalky(IncomingTalky talky) {
        // Events are delivered only while the fragment is registered on the bus, which is from
        // onResume to onPause. A null event is ignored.
        if (talky != null) {
            // mIncomingAdapter is created in onCreateView. Once it exists, page 1 reloads at once;
            // before that, the user is only offered a Refresh action or told to refresh.
            if (mIncomingAdapter != null) {
                if (view != null) {
                    Snackbar.make(view, "You got a new Talky!", Snackbar.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(callingContext, "You got a new Talky", Toast.LENGTH_SHORT).show();
                }
                // Reloading page 1 makes the query callback clear the incoming adapter and restart
                // its paging before new rows are added.
                fillIncomingFeed(1, Count);
            } else {
                if (view != null) {
                    Snackbar sb = Snackbar.make(view, "You got a new Talky!", Snackbar.LENGTH_LONG);
                    sb.setAction("Refresh", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            fillIncomingFeed(1, Count);
                        }
                    });
                    sb.show();
                } else {
                    Toast.makeText(callingContext, "You got a new Talky. Refresh to See", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    /* End -- Otto event handlers*/

    private ActivityListener activityListener;

    /**
     * itemSelected receives the followers adapter's current selection count. pendingTalky fires
     * after every successful incoming load, whether or not it found messages.
     */
    public interface ActivityListener {
        void itemSelected(int count);
        void pendingTalky();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Points at the current host activity, also when newInstance did not run in this process
        // or the activity was recreated.
        if (callingContext != getActivity()) {
            callingContext = getActivity();
            callingActivity = getActivity();
        }

        try {
            // A host activity that does not implement the interface leaves activityListener null,
            // and every later use checks for null.
            activityListener = (ActivityListener) callingActivity;
        }
        catch (ClassCastException cce) {}

        if (getArguments() != null) {
            UserId = getArguments().getString(ARG_PARAM1);
        }

        this.thisFragment = this;
    }

    @Override
    public void onResume() {
        // Registering before super.onResume and unregistering in onPause keeps Otto events, and
        // the refreshes they trigger, limited to the resumed period.
        DormeroApplication.bus.register(this);
        super.onResume();

        Localytics.tagScreen(TalkyVideoMessagesUsersFragment.class.getSimpleName());

        if (callingContext == null) {
            callingContext = getActivity();
            callingActivity = getActivity();
        }
        // Resetting with previousTotal 0 and loading true makes the next onScrolled re-arm each
        // listener from the current item count, instead of comparing against counts from before
        // the pause.
        endlessRecyclerOnScrollListener.reset(0,true);
        endlessIncomingRecyclerOnScrollListener.reset(0,true);
    }

    @Override
    public void onPause() {
        DormeroApplication.bus.unregister(this);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept in a field so that gotNewTalky can anchor a Snackbar on it.
        view = inflater.inflate(R.layout.fragment_talky_users_videomessages, container, false);

        userselector_container = (MultiStateView)view.findViewById(R.id.userselector_container);
        incomingmessages_container = (MultiStateView)view.findViewById(R.id.incomingmessages_container);

        // Both containers stay in LOADING until their first query callback switches them to
        // CONTENT, EMPTY_VIEW or an error state.
        userselector_container.setState(MultiStateView.ContentState.LOADING);
        incomingmessages_container.setState(MultiStateView.ContentState.LOADING);

        // Hidden again by onLoadComplete once the followers adapter finishes its asynchronous
        // update.
        this.mProgressBar = (CustomProgressBar)view.findViewById(R.id.custom_progress_bar);
        this.mProgressBar.setVisibility(View.VISIBLE);

        mAdapter = new VideoMessagesUserAdapter(this);
        // Multi-selection mode
        mAdapter.setMode(2);
        mIncomingAdapter = new IncomingMessagesUserAdapter(this);

        // Each MultiStateView's content view must be a RecyclerView, or these casts throw.
        mRecyclerView = (RecyclerView)userselector_container.getContentView();
        mIncomingRecyclerView = (RecyclerView)incomingmessages_container.getContentView();

        // getExtraLayoutSpace returns 300 pixels, so rows up to that far beyond the visible edge
        // are laid out ahead of scrolling.
        linearLayoutManager = new LinearLayoutManager(callingContext, LinearLayoutManager.VERTICAL, false) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };

        // Horizontal orientation, so the threshold paging below counts items along the horizontal
        // axis for this list.
        incominglinearLayoutManager = new LinearLayoutManager(callingContext, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };


        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new SlideInRightAnimator());
        mRecyclerView.addItemDecoration(
                new SimpleDividerItemDecoration(
                        ResourcesCompat.getDrawable(
                                getResources(), R.drawable.divider, null)
                ));

        mIncomingRecyclerView.setLayoutManager(incominglinearLayoutManager);
        mIncomingRecyclerView.setAdapter(mIncomingAdapter);
        mIncomingRecyclerView.setHasFixedSize(true);
        mIncomingRecyclerView.setItemAnimator(new SlideInRightAnimator());
        mIncomingRecyclerView.addItemDecoration(
                new SimpleDividerItemDecoration(
                        ResourcesCompat.getDrawable(
                                getResources(), R.drawable.divider, null)
                ));

        // The false flag turns off Picasso pause and resume during scrolling. onLoadMore passes
        // the page number the listener has just incremented straight to fillFeed.
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager, Count, false) {
            @Override
            public void onLoadMore(int current_page, int count) {
                fillFeed(current_page, count);
            }
        };

        endlessIncomingRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(incominglinearLayoutManager, Count, false) {
            @Override
            public void onLoadMore(int current_page, int count) {
                fillIncomingFeed(current_page, count);
            }
        };

        // setOnScrollListener replaces any scroll listener set before, so each list has exactly
        // this one paging listener.
        mRecyclerView.setOnScrollListener(endlessRecyclerOnScrollListener);
        mIncomingRecyclerView.setOnScrollListener(endlessIncomingRecyclerOnScrollListener);

        fastScroller = (FastScroller) view.findViewById(R.id.fast_scroller);
        // The fast scroller is attached only to the followers list, and fillFeed shows or hides it
        // to match that list's state.
        fastScroller.setRecyclerView(mRecyclerView);
        fastScroller.setViewsToUse(R.layout.fast_scroller, R.id.fast_scroller_bubble, R.id.fast_scroller_handle);

        // Both first pages are requested on every view creation, so recreating the view always
        // refetches from the top.
        fillFeed(1, Count);
        fillIncomingFeed(1, Count);

        return view;
    }

    /**
     * Queries ActivityTable for "Followed" rows addressed to the current user, newest updatedAt
     * first. Each row's From user becomes one adapter entry. On page 1 the adapter is cleared and
     * a support entry is placed first. On failure, the container shows a network or general error,
     * and the activity's retry button is rebound to repeat this page.
     */
    private void fillFeed(final int currentPage, final int count) {

        ParseQuery<Stream> query = ParseQuery.getQuery("ActivityTable");
        query.whereEqualTo("To", ParseUser.getCurrentUser());
        query.whereEqualTo("Action", "Followed");

        if (UserId != null && !UserId.isEmpty()) {
            // createWithoutData builds a user pointer from the id alone, which is enough for the
            // not-equal comparison without fetching the user.
            query.whereNotEqualTo("From", ParseUser.createWithoutData(ParseUser.class, UserId));
        }

        query.orderByDescending("updatedAt");
        // include("From") returns each From user with its fields loaded, so the callback can read
        // profilePic, username and name without another fetch.
        query.include("From");

        // Page 2 with count 500 gives skip 500 and limit 500, which are rows 501 to 1000 of the
        // ordered result.
        query.setSkip((currentPage-1)*count).setLimit(count);

        query.findInBackground(new FindCallback<Stream>() {
            public void done(List<Stream> results, ParseException e) {
                if (e == null) {
                    // Only a first page clears the adapter. Later pages append below what is
                    // already listed, and the support entry stays at the top.
                    if (currentPage == 1) {
                        mAdapter.clear();
                        restartPaging(endlessRecyclerOnScrollListener);

                        UserProfileMiniFollViewModel pvm = new UserProfileMiniFollViewModel();
                        // The display strings are set locally, so the entry can render before
                        // fetchIfNeededInBackground finishes loading the user's fields.
                        pvm.User = ParseObject.createWithoutData(ParseUser.class, "e0uqZZ5qMH");
                        pvm.User.fetchIfNeededInBackground();
                        pvm.ProfilePic = "";
                        pvm.Username = "Issues? Talk to us";
                        pvm.Fullname = "Support Team";
                        mAdapter.addItem(pvm);
                    }

                    for (ParseObject activityRecord : results) {
                        UserProfileMiniFollViewModel pvm = new UserProfileMiniFollViewModel();

                        pvm.User = activityRecord.getParseUser("From");
                        pvm.ProfilePic = pvm.User.getString("profilePic");
                        // Follower usernames are shown with a leading "@". The support entry's
                        // Username is a fixed label instead.
                        pvm.Username = "@"+pvm.User.getString("username");
                        pvm.Fullname = pvm.User.getString("name");

                        mAdapter.addItem(pvm);
                    }

                    // getItemCount counts everything the adapter holds after these adds, including
                    // earlier pages and, on page 1, the support entry.
                    if (mAdapter.getItemCount() > 0) {
                        fastScroller.setVisibility(View.VISIBLE);
                        userselector_container.setState(MultiStateView.ContentState.CONTENT);
                        // An empty search string makes the adapter rebuild its shown list with no
                        // filter. searchUsers makes the same call with typed text.
                        mAdapter.updateDataSetAsync("");
                    }
                    else {
                        fastScroller.setVisibility(View.GONE);
                        userselector_container.setState(MultiStateView.ContentState.EMPTY_VIEW);
                    }

                } else {
                    fastScroller.setVisibility(View.GONE);

                    if (userselector_container == null) return;

                    // Parse error codes 100 and 124 are treated as network failures
                    if (e.getCode() == 100 || e.getCode() == 124) {
                        userselector_container.setState(MultiStateView.ContentState.ERROR_NETWORK);
                    } else {
                        userselector_container.setState(MultiStateView.ContentState.ERROR_GENERAL);
                        Util.HandleParseException(e, callingContext);
                    }
                    // The retry button is found in the activity layout, not this fragment's view.
                    // setOnClickListener replaces any earlier listener, so a tap retries whichever
                    // feed most recently failed.
                    Button taptotretry = (Button) ((Activity) callingContext).findViewById(R.id.tap_to_retry);
                    if (taptotretry != null) {
                        taptotretry.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A retry runs only with a signed-in user. Otherwise the login
                                // dialog is shown and the container keeps its error state.
                                if (ParseUser.getCurrentUser() != null) {
                                    userselector_container.setState(MultiStateView.ContentState.LOADING);
                                    fillFeed(currentPage, count);
                                } else {
                                    Util.LaunchLoginDialog(callingContext);
                                }
                            }
                        });
                    }
                }
                // Page-1 completion, success or error, is announced on the bus. The early return
                // above skips this when the container is null.
                if (currentPage == 1) {
                    DormeroApplication.bus.post(new OttoSearchUsersFollowersFeedReady(true));
                }
            }
        });
    }

    /**
     * Builds the incoming-message query. query4 selects live, uploaded messages addressed to the
     * current user that they have not viewed. For anyone except the fixed support user, query21
     * adds that user's recipient-less messages, minus those whose objectId appears as ActedOn in
     * the current user's "Viewed" VideoShortMessage rows (query3). Results are newest createdAt
     * first, with sender loaded. Each message becomes its own view model. The outcome updates the
     * user's hasPendingTalky flag and notifies the host.
     */
    public void fillIncomingFeed(final int currentPage, final int count) {

        /*Start Incoming Query*/
        ParseQuery<ParseObject> query3 = ParseQuery.getQuery("ActivitySVTable");
        query3.whereEqualTo("From",ParseUser.getCurrentUser());
        query3.whereEqualTo("Action", "Viewed");
        query3.whereEqualTo("Type", "VideoShortMessage");

        ParseQuery<TalkyVideoMessage> query4 = ParseQuery.getQuery("ShortVideoMessage");
        query4.whereEqualTo("recipientUsers", ParseUser.getCurrentUser());
        query4.whereNotEqualTo("viewedUsers", ParseUser.getCurrentUser());
        query4.whereNotEqualTo("isDeleted", true);
        query4.whereEqualTo("svmState", "UPLOADED");

        ParseQuery<TalkyVideoMessage> mainQuery;

        // Requires a signed-in user, because getObjectId is called directly on getCurrentUser().
        if (!"e0uqZZ5qMH".equals(ParseUser.getCurrentUser().getObjectId())) {
            ParseQuery<TalkyVideoMessage> query21 = ParseQuery.getQuery("ShortVideoMessage");
            query21.whereEqualTo("recipientUsers", null);
            query21.whereEqualTo("sender", ParseUser.createWithoutData(ParseUser.class, "e0uqZZ5qMH"));
            query21.whereNotEqualTo("isDeleted", true);
            query21.whereEqualTo("svmState", "UPLOADED");
            // whereDoesNotMatchKeyInQuery drops any message whose objectId equals the ActedOn
            // value of a row matched by query3.
            query21.whereDoesNotMatchKeyInQuery("objectId","ActedOn",query3);

            List<ParseQuery<TalkyVideoMessage>> queries = new ArrayList<ParseQuery<TalkyVideoMessage>>();
            queries.add(query4);
            queries.add(query21);
            // The or-query matches either branch. include, ordering and paging are set once on the
            // combined query below.
            mainQuery = ParseQuery.or(queries);
        }
        else {
            mainQuery = query4;
        }

        mainQuery.include("sender");
        mainQuery.orderByDescending("createdAt");
        // Same paging arithmetic as fillFeed: page 3 with count 500 skips 1000 rows.
        mainQuery.setSkip((currentPage-1)*count).setLimit(count);

        mainQuery.findInBackground(new FindCallback<TalkyVideoMessage>() {
            public void done(List<TalkyVideoMessage> list, ParseException e) {
                if (e == null) {
                    if (currentPage == 1) {
                        mIncomingAdapter.clear();
                        restartPaging(endlessIncomingRecyclerOnScrollListener);
                    }

                    // A new view model is built per message, and its videos list gets exactly one
                    // entry. VideoMessagePlayback2 later reads that list through
                    // VideoMessagesRepo.
                    for (TalkyVideoMessage talky : list) {

                        UserIncomingMessagesViewModel pvm = new UserIncomingMessagesViewModel();

                        pvm.User = talky.getParseUser("sender");
                        pvm.ProfilePic = pvm.User.getString("profilePic");
                        pvm.Username = pvm.User.getString("username");
                        pvm.Fullname = pvm.User.getString("name");
                        pvm.ProfilePic = pvm.User.getString("profilePic");

                        VideoMessageMiniModel vmmm = new VideoMessageMiniModel();

                        vmmm.City = talky.getCity();
                        vmmm.Country = talky.getCountry();
                        vmmm.CreatedAt = talky.getCreatedAt();
                        vmmm.VideoUrl = talky.getUploadUrl();
                        vmmm.SenderName = pvm.Fullname;
                        vmmm.svm = talky;

                        pvm.videos.add(vmmm);

                        mIncomingAdapter.addItem(pvm);
                    }

                    // The adapter count covers every page loaded so far. hasPendingTalky is stored
                    // on the user, and saveEventually queues the save until it can reach the
                    // server.
                    if (mIncomingAdapter.getItemCount() > 0) {
                        ParseUser.getCurrentUser().put("hasPendingTalky", true);
                        ParseUser.getCurrentUser().saveEventually();
                        incomingmessages_container.setState(MultiStateView.ContentState.CONTENT);
                        mIncomingAdapter.notifyDataSetChanged();
                    } else {
                        ParseUser.getCurrentUser().put("hasPendingTalky", false);
                        ParseUser.getCurrentUser().saveEventually();
                        incomingmessages_container.setState(MultiStateView.ContentState.EMPTY_VIEW);
                        // With no incoming messages, the empty view's invite buttons are wired to
                        // the share flows.
                        setupInviteonEmptyVoos();
                    }
                    if (activityListener != null) {
                        activityListener.pendingTalky();
                    }

                } else {
                    if (incomingmessages_container == null) return;

                    // Parse error codes 100 and 124 are treated as network failures
                    if (e.getCode() == 100 || e.getCode() == 124) {
                        incomingmessages_container.setState(MultiStateView.ContentState.ERROR_NETWORK);
                    } else {
                        incomingmessages_container.setState(MultiStateView.ContentState.ERROR_GENERAL);
                        Util.HandleParseException(e, callingContext);
                    }
                    Button taptotretry = (Button) ((Activity) callingContext).findViewById(R.id.tap_to_retry);
                    if (taptotretry != null) {
                        taptotretry.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (ParseUser.getCurrentUser() != null) {
                                    incomingmessages_container.setState(MultiStateView.ContentState.LOADING);
                                    fillIncomingFeed(currentPage, count);
                                } else {
                                    Util.LaunchLoginDialog(callingContext);
                                }
                            }
                        });
                    }
                }
            }
        });
        /*End Incoming query*/
    }

    /**
     * Runs only while the fragment is attached, since every view is looked up through
     * getActivity(). Each share button builds a short link tagged with the current user's id and
     * carrying their id, name and profile picture as referrer parameters. When the link is ready,
     * the chosen app opens if present, and an analytics event is recorded either way. Link errors
     * go only to the Crashlytics log. The method runs after every empty load, so the listeners are
     * rebound each time.
     */
    private void setupInviteonEmptyVoos() {
        if (isAdded()) {
            ImageButton fb = (ImageButton) getActivity().findViewById(R.id.ib_facebook_invite);
            ImageButton twitter = (ImageButton) getActivity().findViewById(R.id.ib_twitter_invite);
            ImageButton whatsapp = (ImageButton) getActivity().findViewById(R.id.ib_whatsapp_invite);
            ImageView info = (ImageView) getActivity().findViewById(R.id.selectall_icon);
            PlusOneButton mPlusOneButton = (PlusOneButton) getActivity().findViewById(R.id.plus_one_button);

            int PLUS_ONE_REQUEST_CODE = 1;
            // The request code is the value the +1 button passes back with its result to the host.
            mPlusOneButton.initialize("https://play.google.com/store/apps/details?id=in.dormero.android", PLUS_ONE_REQUEST_CODE);

            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            fb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(callingContext)
                            .addTag(ParseUser.getCurrentUser().getObjectId())
                            .setChannel("facebook")
                            .setFeature("app_invite")
                            .setStage("0")
                            .addParameters("$og_title", "Let's connect on @ChatApp. A fun new way to chat")
                            .addParameters("$og_description", "Let's connect on @ChatApp. A fun new way to chat")
                            .addParameters("install_referrer_id", ParseUser.getCurrentUser().getObjectId())
                            .addParameters("install_referrer_user_name", ParseUser.getCurrentUser().getString("name"))
                            .addParameters("install_referrer_user_profilePic", ParseUser.getCurrentUser().getString("profilePic"));

                    shortUrlBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
                        @Override
                        public void onLinkCreate(String url, BranchError error) {
                            if (error != null) {
                                Crashlytics.log(error.getMessage());
                            } else {
                                // When AppInviteDialog.canShow() is false, only the analytics
                                // event is recorded, with a not-installed source, and nothing is
                                // shown to the user.
                                if (AppInviteDialog.canShow()) {
                                    Map<String, String> values = new HashMap<String, String>();
                                    values.put("analytics_event_attributes_user_invites_send_channel", "facebook");
                                    values.put("analytics_event_attributes_user_invites_send_source", SearchUsersFragment.class.getSimpleName());
                                    Localytics.tagEvent("analytics_event_user_invites_send", values);
                                    Localytics.incrementProfileAttribute("analytics_profile_attributes_invites_send", 1L, Localytics.ProfileScope.APPLICATION);

                                    Toast.makeText(callingContext, "Opening Facebook, please wait...", Toast.LENGTH_LONG).show();

                                    AppInviteContent content = new AppInviteContent.Builder()
                                            .setApplinkUrl(url)
                                            .setPreviewImageUrl("https://cdn.images.example/app-images/App/icon-512.png")
                                            .build();
                                    // The dialog is opened with this fragment as its host, through
                                    // the field stored in onCreate, because this runs inside
                                    // nested anonymous classes.
                                    AppInviteDialog.show(thisFragment, content);
                                } else {
                                    Map<String, String> values = new HashMap<String, String>();
                                    values.put("analytics_event_attributes_user_invites_send_channel", "facebook");
                                    values.put("analytics_event_attributes_user_invites_send_source", "FACEBOOK_NOT_INSTALLED");
                                    Localytics.tagEvent("analytics_event_user_invites_send", values);
                                    Localytics.incrementProfileAttribute("analytics_profile_attributes_invites_send", 1L, Localytics.ProfileScope.APPLICATION);
                                }
                            }
                        }
                    });
                }
            });

            twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(callingContext)
                            .addTag(ParseUser.getCurrentUser().getObjectId())
                            .setChannel("twitter")
                            .setFeature("app_invite")
                            .setStage("0")
                            .addParameters("$og_title", "Let's connect on @ChatApp. A fun new way to chat")
                            .addParameters("$og_description", "Let's connect on @ChatApp. A fun new way to chat")
                            .addParameters("$twitter_title", "Let's connect on @ChatApp. A fun new way to chat")
                            .addParameters("$twitter_description", "Let's connect on @ChatApp. A fun new way to chat")
                            .addParameters("install_referrer_id", ParseUser.getCurrentUser().getObjectId())
                            .addParameters("install_referrer_user_name", ParseUser.getCurrentUser().getString("name"))
                            .addParameters("install_referrer_user_profilePic", ParseUser.getCurrentUser().getString("profilePic"));

                    shortUrlBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
                        @Override
                        public void onLinkCreate(String url, BranchError error) {
                            if (error == null) {
                                // The message text and the short link are URL-encoded separately
                                // before they go into the query string of the tweet intent URL.
                                String tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
                                        Util.urlEncode("Let's connect on @ChatApp. A fun new way to chat"), Util.urlEncode(url));

                                // Intent that opens the tweet composer
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));

                                // Match installed apps to a list of twitter application packages
                                List<ResolveInfo> matches = callingContext.getPackageManager().queryIntentActivities(intent, 0);
                                // Only the first resolved activity whose package name starts with
                                // com.twitter is used. Pinning the intent to that package opens it
                                // directly, with no app chooser.
                                boolean twitterinstalled = false;
                                for (ResolveInfo info : matches) {
                                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                                        intent.setPackage(info.activityInfo.packageName);
                                        twitterinstalled = true;
                                        break;
                                    }
                                }
                                // Without a matching app, no intent is started. The user sees a
                                // toast and the analytics source records the absence.
                                if (twitterinstalled) {
                                    Map<String, String> values = new HashMap<String, String>();
                                    values.put("analytics_event_attributes_user_invites_send_channel", "twitter");
                                    values.put("analytics_event_attributes_user_invites_send_source", SearchUsersFragment.class.getSimpleName());
                                    Localytics.tagEvent("analytics_event_user_invites_send", values);
                                    Localytics.incrementProfileAttribute("analytics_profile_attributes_invites_send", 1L, Localytics.ProfileScope.APPLICATION);
                                    Toast.makeText(callingContext, "Opening Twitter, please wait...", Toast.LENGTH_LONG).show();
                                    startActivity(intent);
                                } else {
                                    Map<String, String> values = new HashMap<String, String>();
                                    values.put("analytics_event_attributes_user_invites_send_channel", "twitter");
                                    values.put("analytics_event_attributes_user_invites_send_source", "TWITTER_NOT_INSTALLED");
                                    Localytics.tagEvent("analytics_event_user_invites_send", values);
                                    Localytics.incrementProfileAttribute("analytics_profile_attributes_invites_send", 1L, Localytics.ProfileScope.APPLICATION);

                                    Toast.makeText(callingContext, "Twitter app is not installed", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Crashlytics.log(error.getMessage());
                            }
                        }
                    });
                }
            });

            whatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(callingContext)
                            .addTag(ParseUser.getCurrentUser().getObjectId())
                            .setChannel("whatsapp")
                            .setFeature("app_invite")
                            .setStage("0")
                            .addParameters("$og_title", "Let's connect on @ChatApp. A fun new way to chat")
                            .addParameters("$og_description", "Let's connect on @ChatApp. A fun new way to chat")
                            .addParameters("install_referrer_id", ParseUser.getCurrentUser().getObjectId())
                            .addParameters("install_referrer_user_name", ParseUser.getCurrentUser().getString("name"))
                            .addParameters("install_referrer_user_profilePic", ParseUser.getCurrentUser().getString("profilePic"));

                    shortUrlBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
                        @Override
                        public void onLinkCreate(String url, BranchError error) {
                            if (error == null) {
                                // A plain-text ACTION_SEND whose text is the invite message
                                // followed by a space and the short link.
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, "Let's connect on @ChatApp. A fun new way to chat "+url);
                                boolean whatsappfound = false;
                                List<ResolveInfo> matches = callingContext.getPackageManager().queryIntentActivities(intent, 0);
                                for (ResolveInfo info : matches) {
                                    // As with the Twitter button, the first package starting with
                                    // com.whatsapp is pinned to the intent, and any other share
                                    // targets are ignored.
                                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.whatsapp")) {
                                        intent.setPackage(info.activityInfo.packageName);
                                        whatsappfound = true;
                                        break;
                                    }
                                }
                                if (whatsappfound) {
                                    Map<String, String> values = new HashMap<String, String>();
                                    values.put("analytics_event_attributes_user_invites_send_channel", "whatsapp");
                                    values.put("analytics_event_attributes_user_invites_send_source", SearchUsersFragment.class.getSimpleName());
                                    Localytics.tagEvent("analytics_event_user_invites_send", values);
                                    Localytics.incrementProfileAttribute("analytics_profile_attributes_invites_send", 1L, Localytics.ProfileScope.APPLICATION);
                                    Toast.makeText(callingContext, "Opening WhatsApp, please wait...", Toast.LENGTH_LONG).show();
                                    startActivity(intent);
                                } else {
                                    Map<String, String> values = new HashMap<String, String>();
                                    values.put("analytics_event_attributes_user_invites_send_channel", "whatsapp");
                                    values.put("analytics_event_attributes_user_invites_send_source", "WHATSAPP_NOT_INSTALLED");
                                    Localytics.tagEvent("analytics_event_user_invites_send", values);
                                    Localytics.incrementProfileAttribute("analytics_profile_attributes_invites_send", 1L, Localytics.ProfileScope.APPLICATION);
                                    Toast.makeText(callingContext, "WhatsApp not installed", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Crashlytics.log(error.getMessage());
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Reloads page 1 only when the followers adapter exists and its size() is zero.
     */
    public void refillFollowersFeedIfNeeded() {
        if (mAdapter != null && mAdapter.size() == 0) {
            fillFeed(1, Count);
        }
    }

    /**
     * Each refill method does nothing until onCreateView has created its adapter. Otherwise it
     * reloads page 1, which clears the list in the callback.
     */
    public void refillFollowersFeed() {
        if (mAdapter != null) {
            fillFeed(1, Count);
        }
    }

    public void refillIncomingVideosFeed() {
        if (mIncomingAdapter != null) {
            fillIncomingFeed(1, Count);
        }
    }

    /**
     * Puts the listener back on page 1 with zeroed counts and loading set. Then the first scroll
     * after new data (say 501 items) clears loading and records 501 as previousTotal, and the next
     * threshold crossing requests page 2.
     */
    private void restartPaging(EndlessRecyclerOnScrollListener listener) {
        listener.current_page = 1;
        listener.totalItemCount = 0;
        listener.reset(0, true);
    }

    /**
     * Clears both the adapter's checked rows and the shared DataResult singleton. Nothing changes
     * when the adapter does not exist yet.
     */
    public void clearSelectionWithResettingData() {
        if (mAdapter != null) {
            mAdapter.clearSelection();
            DataResult.getInstance().Clear();
        }
    }

    @Override
    public void onLoadComplete() {
        // Hides the progress bar shown by onCreateView or searchUsers once the adapter's
        // asynchronous update has finished.
        mProgressBar.setVisibility(View.INVISIBLE);

        if (mAdapter.getItemCount() > 0) {
        }
    }

    @Override
    public boolean onListItemClick(int position) {
        // Returns true whether or not the position is valid. Only valid positions report the
        // adapter's selection count to the host.
        if (position != INVALID_POSITION) {
            toggleSelection(position);
        }
        return true;
    }

    @Override
    public boolean onProfileItemClick(String userId) {
        // Looks up the tapped sender's entry by user id and hands its videos to the
        // VideoMessagesRepo singleton. The playback activity is started with no extras, so that
        // shared repository is how it receives them.
        UserIncomingMessagesViewModel item = mIncomingAdapter.getItem(userId);

        VideoMessagesRepo.getInstance().setData(item.videos);
        Intent playbackIntent = new Intent(callingContext, VideoMessagePlayback2.class);

        startActivity(playbackIntent);

        return true;
    }

    /**
     * Reports the adapter's current selected-item count to the host activity, if the host
     * implements ActivityListener.
     */
    private void toggleSelection(int position) {
        int count = mAdapter.getSelectedItemCount();
        if (activityListener != null) {
            activityListener.itemSelected(count);
        }
    }

    /**
     * Inner, non-static class, so it can read callingContext for Picasso tags. A load is requested
     * when the user scrolls near the end and no earlier load is pending. loading stays set until
     * the layout manager reports more items than the count recorded after the previous load.
     */
    public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
        public String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();
        int mScrollState = RecyclerView.SCROLL_STATE_IDLE;
        boolean PicassoScrollOptimization = false;

        private int previousTotal = 0; // The total number of items in the dataset after the last load
        private boolean loading = true; // True if we are still waiting for the last set of data to load.
        /**
         * With the 500-item pages used here: for total 500 and 10 visible rows, the test 490 <=
         * first + 450 passes once the first visible position reaches 40, and page 2 is requested
         * then.
         */
        private int visibleThreshold = 450; // The minimum amount of items to have below your current scroll position before loading more.
        int firstVisibleItem, visibleItemCount, totalItemCount;

        /**
         * The constructor always overwrites this, and the value it stores is passed to onLoadMore
         * as the page size.
         */
        private int Count = 500; // Page size requested on each load
        private int current_page = 1;

        private LinearLayoutManager mLinearLayoutManager;

        public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager,int count,boolean pco) {
            this.mLinearLayoutManager = linearLayoutManager;
            this.PicassoScrollOptimization = pco;

            // A count of zero falls back to 500. Any other value, including a negative one, is
            // stored as given.
            if (count == 0) {
                this.Count = 500;
            }
            else {
                this.Count = count;
            }
        }

        /**
         * Sets the load-tracking state directly. restartPaging and onResume call it with (0,
         * true).
         */
        public void reset(int previousTotal, boolean loading)
        {
            this.previousTotal = previousTotal;
            this.loading = loading;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
            mScrollState = scrollState;
            final Picasso picasso = Picasso.with(callingContext);
            if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                if (this.PicassoScrollOptimization)
                {
                    picasso.resumeTag(callingContext);
                }
            } else {
                if (this.PicassoScrollOptimization)
                {
                    picasso.pauseTag(callingContext);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (loading) {
                // loading clears only when the item count grows past previousTotal. A page that
                // adds no rows leaves loading set, so no further pages are requested.
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                // End has been reached

                current_page++;

                // The page number has already been incremented. Page 1 was loaded outside the
                // listener, so the first call here asks for page 2.
                onLoadMore(current_page, Count);

                // Set right after the request, so further scroll events cannot ask for the same
                // page before its rows arrive.
                loading = true;
            }

            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = mLinearLayoutManager.getItemCount();
            firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        }

        public abstract void onLoadMore(int current_page, int count);
    }

    /**
     * Stores the query as SelectableUserAdapter's static search text and asks the followers
     * adapter to filter asynchronously. onLoadComplete hides the progress bar shown here.
     */
    public void searchUsers(String query) {
        mProgressBar.setVisibility(View.VISIBLE);
        SelectableUserAdapter.setSearchText(query);
        mAdapter.updateDataSetAsync(query);
    }
}
