/*
 * Shows a paged list of other users inside a MultiStateView that switches between loading,
 * content, empty and error views. The list is either a feed of users ordered by last update or the
 * results of a name search. onCreateView sets up the list and loads page one. The inner scroll
 * listener then calls onLoadMore, which picks fillFeed or fillFeedWithSearchResults by
 * showingSearchResults, and both append Parse results to the shared adapter. performSearchQuery
 * and clearSearchQuery switch modes by building a fresh adapter, listener and click handlers and
 * reloading page one. Row buttons follow or unfollow through ActivityTable rows, open a profile,
 * or share a Branch invite link by Facebook, Twitter or WhatsApp.
 */
package in.dormero.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.crashlytics.android.Crashlytics;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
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
import in.dormero.android.adapters.UserListAdapter;
import in.dormero.android.extras.Util;
import in.dormero.android.models.UserProfileFollViewModel;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.BranchShortLinkBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SearchUsersFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SearchUsersFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the user id that onCreate reads back.
     */
    private static final String ARG_PARAM1 = "arg_param1";
    private static final String TAG = "SearchUsersFragment";
    /**
     * Page size for every feed and search request; with it, page n skips (n-1)*12 users, e.g. page
     * 3 skips 24.
     */
    private static final int Count = 12;
    /**
     * Pointer to the user from the arguments, created in onCreate and fetched in the background;
     * nothing in this class waits for that fetch to finish.
     */
    ParseUser User;
    String UserId;
    RecyclerView userSearchFeed;
    /**
     * Kept so anonymous listeners can pass this fragment to AppInviteDialog.show, where a bare
     * this would mean the listener itself.
     */
    Fragment thisFragment;
    /**
     * Filled by the generated injector when ButterKnife.inject runs in onCreateView, and null
     * before that.
     */
    @InjectView(R.id.usersearch_container)
    MultiStateView usersearch_container;
    /**
     * Set by newInstance or, when still null, by onCreate and onResume from getActivity(); used
     * for the layout manager, adapter, toasts, Picasso and package queries.
     */
    private Context callingContext;
    /**
     * Shared by the RecyclerView and the scroll listener, which reads item counts and positions
     * from it.
     */
    private LinearLayoutManager linearLayoutManager;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    /**
     * Replaced on every setupFeedStep2; both loaders and the click handlers work on whichever
     * instance is current.
     */
    private UserListAdapter userListAdapter;
    /**
     * Lowercased search text reused by onLoadMore for later search pages; being static, it is
     * shared by every instance of this fragment.
     */
    private static String searchquery="";
    /**
     * Counts calls to fillFeedWithSearchResults, including later pages and retries, and is sent
     * with each search analytics event.
     */
    private int searchtries=0;
    /**
     * Chooses which loader onLoadMore calls: false for fillFeed, true for
     * fillFeedWithSearchResults.
     */
    private boolean showingSearchResults=false;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param userId Parameter 1.
     * @return A new instance of fragment SearchUsersFragment.
     */
    public static SearchUsersFragment newInstance(String userId,Context context) {
        // The context is set on the object directly and is not put in the arguments Bundle, so a
        // fragment recreated through the empty constructor starts with it null until onCreate
        // fills it.
        SearchUsersFragment fragment = new SearchUsersFragment();
        fragment.callingContext=context;
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, userId);
        fragment.setArguments(args);

        return fragment;
    }

    public SearchUsersFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fallback for instances not built through newInstance, such as ones the framework
        // recreates.
        if (callingContext==null){
            callingContext=getActivity();
        }
        if (getArguments() != null) {
            UserId = getArguments().getString(ARG_PARAM1);
            // createWithoutData builds an object holding only the id; fetchIfNeededInBackground
            // loads its fields without blocking, so they may still be missing right after this.
            User= ParseUser.createWithoutData(ParseUser.class, UserId);
            User.fetchIfNeededInBackground();
        }
        thisFragment=this;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (callingContext==null){
            callingContext=getActivity();
        }
        // Puts paging back into the waiting state with no item count recorded. The first scroll
        // event whose stored total is above zero clears loading and records that total, and the
        // end-of-list check runs in that same event. The listener already exists here because
        // onCreateView creates it before onResume.
        endlessRecyclerOnScrollListener.reset(0,true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =inflater.inflate(R.layout.fragment_search_users, container, false);
        // Must run before usersearch_container is used below, since it fills that field from the
        // inflated view.
        ButterKnife.inject(this, view);

        // The MultiStateView's content view is expected to be the RecyclerView from the layout;
        // the cast fails if the layout puts something else there.
        userSearchFeed = (RecyclerView) usersearch_container.getContentView();
        // Stays in LOADING until the first fillFeed callback picks CONTENT, EMPTY_VIEW or an error
        // state.
        usersearch_container.setState(MultiStateView.ContentState.LOADING);
        setupFeed(Count);
        return view;
    }

    /**
     * Order matters here: the layout manager has to exist before setupFeedStep2 hands it to the
     * scroll listener, and the adapter has to exist before setupClickListeners registers on it.
     * The Count parameter shadows the field of the same name.
     */
    private void setupFeed(int Count)
    {
        // getExtraLayoutSpace returns 300 pixels, so rows just beyond the visible area are laid
        // out ahead of time.
        linearLayoutManager = new LinearLayoutManager(callingContext) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
        userSearchFeed.setLayoutManager(linearLayoutManager);
        // Tells RecyclerView that the list's own size does not change with adapter contents.
        userSearchFeed.setHasFixedSize(true);

        setupFeedStep2();

        setupClickListeners();

        // Page 1 gives skip 0 and limit Count.
        fillFeed(1, Count);
    }

    /**
     * Starts the list over: a new empty adapter replaces the old one, and a new scroll listener
     * with page counter 1 replaces the previous one, so earlier rows and paging state are dropped.
     * Count here is the class field, 12.
     */
    private void setupFeedStep2(){
        ArrayList<UserProfileFollViewModel> items = new ArrayList<>();
        userListAdapter = new UserListAdapter(items, callingContext);
        userSearchFeed.setAdapter(userListAdapter);

        // The false argument leaves Picasso pause and resume on scroll switched off.
        endlessRecyclerOnScrollListener=new EndlessRecyclerOnScrollListener(linearLayoutManager,Count,false) {
            @Override
            public void onLoadMore(int current_page, int count) {
                // The flag is read each time more rows are needed, not when the listener is built,
                // so it follows the current mode.
                if(!showingSearchResults) {
                    fillFeed(current_page, count);
                }
                else
                {
                    // Uses the static searchquery last set by performSearchQuery.
                    fillFeedWithSearchResults(current_page, count,searchquery);
                }
            }
        };
        userSearchFeed.setOnScrollListener(endlessRecyclerOnScrollListener);
    }

    /**
     * Registers on whatever userListAdapter is current, so it must be called again after every
     * setupFeedStep2, which is why both search methods call the two together.
     */
    private void setupClickListeners(){
        userListAdapter.setOnItemClickListener(new UserListAdapter.OnItemClickListener() {

            @Override
            public void onFollowBtnClick(final View v, final int position) {
                // Follow Button click
                final UserProfileFollViewModel item = userListAdapter.getItemByPosition(position);
                // The clicked view is cast to ImageButton; its icon and color tint show the follow
                // state.
                final ImageButton tv = (ImageButton) v;
                // The tag stored under R.string.ObjectTag holds the button's state: null and
                // "MyProfile" are ignored, "Following" unfollows and "Follow" follows.
                Object btn = v.getTag(R.string.ObjectTag);
                if (btn == null) {
                    return;
                }

                if (btn.equals("MyProfile")) {
                    return;
                }

                if (btn.equals("Following")) {
                    // Disabled until the request chain ends, on success or failure, so repeated
                    // taps cannot start a second request.
                    tv.setEnabled(false);

                    // Finds the follow rows from the current user to this row's user; the same
                    // four conditions describe a follow in both branches.
                    ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("ActivityTable");
                    query.whereEqualTo("From", ParseUser.getCurrentUser());
                    query.whereEqualTo("To", item.User);
                    query.whereEqualTo("Action", "Followed");
                    query.whereEqualTo("Type", "ParseUser");
                    query.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(List<ParseObject> parseObjects, ParseException e) {
                            if (e == null) {
                                // Deletes every matching row, so duplicate follow rows are removed
                                // together.
                                ParseObject.deleteAllInBackground(parseObjects, new DeleteCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null) {
                                            tv.setEnabled(true);
                                            // getResources needs the fragment to be attached, so
                                            // the icon is changed only then; the tags and model
                                            // below are updated either way.
                                            if(isAdded()) {
                                                tv.setImageDrawable(getResources().getDrawable(R.drawable.follow));
                                                tv.setColorFilter(getResources().getColor(R.color.md_green_300));
                                            }
                                            // Both the plain tag and the keyed tag are rewritten;
                                            // the next click reads the keyed one, so the next tap
                                            // on this button follows again.
                                            v.setTag("Follow");
                                            v.setTag(R.string.ObjectTag, "Follow");
                                            userListAdapter.getItemByPosition(position).IsFollowed = false;
                                            // The follower count is adjusted locally, e.g. 10
                                            // becomes 9, without fetching it again;
                                            // notifyItemChanged rebinds the row from the changed
                                            // model.
                                            userListAdapter.getItemByPosition(position).Followers -= 1;
                                            userListAdapter.notifyItemChanged(position);
                                            //TELEMETRY
                                            Map<String, String> values = new HashMap<>();
                                            values.put("analytics_event_attributes_user_id", item.User.getObjectId());
                                            values.put("analytics_event_attributes_user_username", item.User.getUsername());
                                            values.put("analytics_event_attributes_followunfollow_user_source", SearchUsersFragment.class.getSimpleName());
                                            Localytics.tagEvent("analytics_event_unfollow_user", values);
                                            // Lowers the following count on the analytics profile
                                            // by one, mirroring the increment in the follow
                                            // branch.
                                            Localytics.decrementProfileAttribute("analytics_profile_attributes_following", 1, Localytics.ProfileScope.APPLICATION);
                                        } else {
                                            tv.setEnabled(true);
                                            Util.HandleParseException(e, callingContext);
                                            Crashlytics.logException(e);
                                        }
                                    }
                                });

                            } else {
                                // The find failed, so nothing was deleted; the button is
                                // re-enabled and keeps its current state.
                                tv.setEnabled(true);
                                Util.HandleParseException(e, callingContext);
                                Crashlytics.logException(e);
                            }
                        }
                    });
                } else if (btn.equals("Follow")) {
                    tv.setEnabled(false);
                    ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("ActivityTable");
                    query.whereEqualTo("From", ParseUser.getCurrentUser());
                    query.whereEqualTo("To", item.User);
                    query.whereEqualTo("Action", "Followed");
                    query.whereEqualTo("Type", "ParseUser");
                    query.countInBackground(new CountCallback() {
                        @Override
                        public void done(int count, ParseException pex) {
                    if (pex == null) {
                        // The count runs in the background, and the save starts only from its
                        // callback. A new follow row is written only when none exists.
                        if (count <= 0) {
                            final ParseObject activity = new ParseObject("ActivityTable");
                            activity.put("From", ParseUser.getCurrentUser());
                            activity.put("To", item.User);
                            activity.put("Action", "Followed");
                            activity.put("Type", "ParseUser");
                            // ActedOn stores the target's objectId as a plain string alongside the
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
                                        // From now on the keyed tag marks the button as following,
                                        // so the next tap takes the unfollow branch.
                                        v.setTag("Following");
                                        v.setTag(R.string.ObjectTag, "Following");
                                        userListAdapter.getItemByPosition(position).IsFollowed = true;
                                        // Local count only, e.g. 9 becomes 10.
                                        userListAdapter.getItemByPosition(position).Followers += 1;
                                        userListAdapter.notifyItemChanged(position);

                                        //TELEMETRY
                                        Map<String, String> values = new HashMap<>();
                                        values.put("analytics_event_attributes_user_id", item.User.getObjectId());
                                        values.put("analytics_event_attributes_user_username", item.User.getUsername());
                                        values.put("analytics_event_attributes_followunfollow_user_source", SearchUsersFragment.class.getSimpleName());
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
                            // A follow row already exists: the button and tags switch to the
                            // following state, but the follower count, the row refresh and the
                            // analytics event are left as they were.
                            tv.setEnabled(true);
                            if(isAdded()) {
                                tv.setImageDrawable(getResources().getDrawable(R.drawable.unfollow));
                                tv.setColorFilter(getResources().getColor(R.color.md_red_300));
                            }
                            v.setTag("Following");
                            v.setTag(R.string.ObjectTag, "Following");
                            userListAdapter.getItemByPosition(position).IsFollowed = true;
                        }
                    } else {
                        // The count failed, so nothing was written and the button keeps its follow
                        // state.
                        tv.setEnabled(true);
                        Util.HandleParseException(pex, callingContext);
                        Crashlytics.logException(pex);
                    }
                        }
                    });
                }
            }

            public void onProfileClick(View v, int position) {
                // ProfileImage Click
                UserProfileFollViewModel model = userListAdapter.getItemByPosition(position);
                // startingLocation holds the view's screen position with x moved to its horizontal
                // center; e.g. left edge 100 and width 80 give x 140, while y stays at the top
                // edge.
                int startingLocation[] = new int[2];
                v.getLocationOnScreen(startingLocation);
                startingLocation[0] += v.getWidth() / 2;

                // The last argument is true only when someone is logged in and this row's user has
                // the same objectId as the current user, that is, the profile is the viewer's own.
                ParseUser user=model.User;
                // start the Activity

                UserProfileActivity.startUserProfileFromLocation(startingLocation, getActivity(),user, ParseUser.getCurrentUser() != null && user.getObjectId().equals(ParseUser.getCurrentUser().getObjectId()) );
                // Passing 0 for both animations turns off the default activity transition.
                getActivity().overridePendingTransition(0, 0);
            }

            // Handles the three invite buttons by view id; any other view id does nothing. Each
            // path builds a Branch short link tagged with the current user's objectId and carrying
            // referrer fields, so a logged-in user is required because getCurrentUser() is
            // dereferenced directly.
            @Override
            public void onListItemClick(View v, int position) {
                // invite button click
                if(v.getId()==R.id.ib_facebook_invite) {
                    // Channel, feature and stage label the link, and the install_referrer
                    // parameters carry the inviter's id, name and picture.
                    BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(callingContext)
                            .addTag(ParseUser.getCurrentUser().getObjectId())
                            .setChannel("facebook")
                            .setFeature("app_invite")
                            .setStage("0")
                            .addParameters("$og_title","Try @DormeroApp to share and watch live videos with me")
                            .addParameters("$og_description", "Try @DormeroApp to share and watch live videos with me")
                            .addParameters("install_referrer_id", ParseUser.getCurrentUser().getObjectId())
                            .addParameters("install_referrer_user_name", ParseUser.getCurrentUser().getString("name"))
                            .addParameters("install_referrer_user_profilePic", ParseUser.getCurrentUser().getString("profilePic"));

                    // generateShortUrl answers through the listener; on error only the message is
                    // logged, and the user sees nothing.
                    shortUrlBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
                        @Override
                        public void onLinkCreate(String url, BranchError error) {
                            if (error != null) {
                                Crashlytics.log(error.getMessage());
                            } else {
                                // canShow reports whether the Facebook invite dialog can be
                                // displayed; if not, only an analytics event with source
                                // FACEBOOK_NOT_INSTALLED is recorded, and the user gets no
                                // message.
                                if (AppInviteDialog.canShow()) {
                                    //TELEMETRY
                                    Map<String, String> values = new HashMap<>();
                                    values.put("analytics_event_attributes_user_invites_send_channel", "facebook");
                                    values.put("analytics_event_attributes_user_invites_send_source", SearchUsersFragment.class.getSimpleName());
                                    Localytics.tagEvent("analytics_event_user_invites_send", values);
                                    Localytics.incrementProfileAttribute("analytics_profile_attributes_invites_send", 1, Localytics.ProfileScope.APPLICATION);
                                    Toast.makeText(callingContext, "Opening Facebook, please wait...", Toast.LENGTH_LONG).show();
                                    // The generated short link becomes the app link of the invite.
                                    AppInviteContent content = new AppInviteContent.Builder()
                                            // Construct an App Invite Content object.
                                            .setApplinkUrl(url)
                                            .setPreviewImageUrl("https://cdn.example/images/app/icon-512.png")
                                            .build();
                                    AppInviteDialog.show(thisFragment, content);
                                }else{
                                    //TELEMETRY
                                    Map<String, String> values = new HashMap<>();
                                    values.put("analytics_event_attributes_user_invites_send_channel", "facebook");
                                    values.put("analytics_event_attributes_user_invites_send_source", "FACEBOOK_NOT_INSTALLED");
                                    Localytics.tagEvent("analytics_event_user_invites_send", values);
                                    Localytics.incrementProfileAttribute("analytics_profile_attributes_invites_send", 1, Localytics.ProfileScope.APPLICATION);
                                }
                            }
                        }
                    });
                }else if(v.getId()==R.id.ib_twitter_invite){
                    BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(callingContext)
                            .addTag(ParseUser.getCurrentUser().getObjectId())
                            .setChannel("twitter")
                            .setFeature("app_invite")
                            .setStage("0")
                            .addParameters("$og_title","Try @DormeroApp to share and watch live videos with me")
                            .addParameters("$og_description", "Try @DormeroApp to share and watch live videos with me")
                            .addParameters("$twitter_title","Try @DormeroApp to share and watch live videos with me")
                            .addParameters("$twitter_description", "Try @DormeroApp to share and watch live videos with me")
                            .addParameters("install_referrer_id", ParseUser.getCurrentUser().getObjectId())
                            .addParameters("install_referrer_user_name", ParseUser.getCurrentUser().getString("name"))
                            .addParameters("install_referrer_user_profilePic", ParseUser.getCurrentUser().getString("profilePic"));

                    shortUrlBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
                        @Override
                        public void onLinkCreate(String url, BranchError error) {
                            if (error == null) {
                                // Builds a tweet-compose URL whose text and url query values are
                                // percent-encoded through Util.urlEncode.
                                String tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
                                        Util.urlEncode("Try @DormeroApp to share and watch live videos with me"),
                                        Util.urlEncode(url));
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
                                // Narrow down to official Twitter app if possible
                                boolean twitterinstalled=false;
                                // Lists every activity that can open the URL; the first whose
                                // package starts with com.twitter is pinned with setPackage, so
                                // the intent goes straight to it.
                                List<ResolveInfo> matches = callingContext.getPackageManager().queryIntentActivities(intent, 0);
                                for (ResolveInfo info : matches) {
                                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                                        intent.setPackage(info.activityInfo.packageName);
                                        twitterinstalled=true;
                                        break;
                                    }
                                }
                                // Without such an app the intent is never started, even if a
                                // browser could open the URL; a toast explains, and the attempt is
                                // still counted with source TWITTER_NOT_INSTALLED.
                                if (twitterinstalled) {
                                    //TELEMETRY
                                    Map<String, String> values = new HashMap<>();
                                    values.put("analytics_event_attributes_user_invites_send_channel", "twitter");
                                    values.put("analytics_event_attributes_user_invites_send_source", SearchUsersFragment.class.getSimpleName());
                                    Localytics.tagEvent("analytics_event_user_invites_send", values);
                                    Localytics.incrementProfileAttribute("analytics_profile_attributes_invites_send", 1, Localytics.ProfileScope.APPLICATION);
                                    Toast.makeText(callingContext, "Opening Twitter, please wait...", Toast.LENGTH_LONG).show();
                                    startActivity(intent);
                                }
                                else
                                {
                                    //TELEMETRY
                                    Map<String, String> values = new HashMap<>();
                                    values.put("analytics_event_attributes_user_invites_send_channel", "twitter");
                                    values.put("analytics_event_attributes_user_invites_send_source", "TWITTER_NOT_INSTALLED");
                                    Localytics.tagEvent("analytics_event_user_invites_send", values);
                                    Localytics.incrementProfileAttribute("analytics_profile_attributes_invites_send", 1, Localytics.ProfileScope.APPLICATION);
                                    Toast.makeText(callingContext, "Twitter app is not installed",Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Crashlytics.log(error.getMessage());
                            }
                        }
                    });

                }
                else if(v.getId()==R.id.ib_whatsapp_invite) {

                    BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(callingContext)
                            .addTag(ParseUser.getCurrentUser().getObjectId())
                            .setChannel("whatsapp")
                            .setFeature("app_invite")
                            .setStage("0")
                            .addParameters("$og_title","Try @DormeroApp to share and watch live videos with me")
                            .addParameters("$og_description", "Try @DormeroApp to share and watch live videos with me")
                            .addParameters("install_referrer_id", ParseUser.getCurrentUser().getObjectId())
                            .addParameters("install_referrer_user_name", ParseUser.getCurrentUser().getString("name"))
                            .addParameters("install_referrer_user_profilePic", ParseUser.getCurrentUser().getString("profilePic"));

                    shortUrlBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
                        @Override
                        public void onLinkCreate(String url, BranchError error) {
                            if (error == null) {

                                // A plain-text share intent carrying the message and link; its
                                // handlers are listed next.
                                Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                                whatsappIntent.setType("text/plain");
                                whatsappIntent.putExtra(Intent.EXTRA_TEXT, "Try #DormeroApp to share and watch live videos with me "+url);
                                boolean whatsappfound=false;
                                // Same narrowing as for Twitter: the first handler whose package
                                // starts with com.whatsapp is chosen.
                                List<ResolveInfo> matches = callingContext.getPackageManager().queryIntentActivities(whatsappIntent, 0);
                                for (ResolveInfo info : matches) {
                                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.whatsapp")) {
                                        whatsappIntent.setPackage(info.activityInfo.packageName);
                                        whatsappfound=true;
                                        break;
                                    }
                                }
                                // If none is found, the share is not started, and only a toast and
                                // an analytics event with source WHATSAPP_NOT_INSTALLED follow.
                                if (whatsappfound) {
                                    //TELEMETRY
                                    Map<String, String> values = new HashMap<>();
                                    values.put("analytics_event_attributes_user_invites_send_channel", "whatsapp");
                                    values.put("analytics_event_attributes_user_invites_send_source", SearchUsersFragment.class.getSimpleName());
                                    Localytics.tagEvent("analytics_event_user_invites_send", values);
                                    Localytics.incrementProfileAttribute("analytics_profile_attributes_invites_send", 1, Localytics.ProfileScope.APPLICATION);
                                    Toast.makeText(callingContext, "Opening WhatsApp, please wait...", Toast.LENGTH_LONG).show();
                                    startActivity(whatsappIntent);
                                }
                                else
                                {
                                    //TELEMETRY
                                    Map<String, String> values = new HashMap<>();
                                    values.put("analytics_event_attributes_user_invites_send_channel", "whatsapp");
                                    values.put("analytics_event_attributes_user_invites_send_source", "WHATSAPP_NOT_INSTALLED");
                                    Localytics.tagEvent("analytics_event_user_invites_send", values);
                                    Localytics.incrementProfileAttribute("analytics_profile_attributes_invites_send", 1, Localytics.ProfileScope.APPLICATION);
                                    Toast.makeText(callingContext, "WhatsApp not installed",Toast.LENGTH_LONG).show();
                                }

                            } else {
                                Crashlytics.log(error.getMessage());
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Loads one page of the general user feed and appends it to the current adapter; current_page
     * and Count are final so the retry listener can reuse them.
     */
    private void fillFeed(final int current_page, final int Count)
    {
        ParseQuery<ParseUser> queryusers = ParseUser.getQuery();

        // Excludes the signed-in user and one fixed objectId; a logged-in user is required here.
        String[] ignore={ParseUser.getCurrentUser().getObjectId(),"e0uqZZ5qMH"};
        queryusers.whereNotContainedIn("objectId",Arrays.asList(ignore));
        queryusers.orderByDescending("updatedAt");
        // Keeps users whose isActivated is anything but false, including users without the field.
        queryusers.whereNotEqualTo("isActivated", false);
        // Skip is (page-1)*Count: page 2 with Count 12 skips 12 and returns at most 12.
        queryusers.setSkip((current_page - 1) * Count).setLimit(Count);
                queryusers.findInBackground(new FindCallback<ParseUser>() {
                    @Override
                    public void done(List<ParseUser> results, ParseException e) {
                        if (e == null) {
                            // Results are appended, never replaced, so later pages extend the
                            // list.
                            for (ParseUser a : results) {
                                UserProfileFollViewModel pvm = new UserProfileFollViewModel();
                                pvm.User = a;
                                pvm.ProfilePic = a.getString("profilePic");
                                pvm.Username = a.getUsername();
                                pvm.Fullname = a.getString("name");
                                userListAdapter.AddItem(pvm);
                            }
                            userListAdapter.updateItems(true);
                            // The count includes earlier pages, so EMPTY_VIEW shows only when no
                            // user has been loaded at all, and a later empty page keeps the
                            // content view. An empty page also leaves the item count unchanged, so
                            // the scroll listener stays in its waiting state and asks for no more
                            // pages.
                            if(userListAdapter.getItemCount()==0)
                                usersearch_container.setState(MultiStateView.ContentState.EMPTY_VIEW);
                            else
                                usersearch_container.setState(MultiStateView.ContentState.CONTENT);
                        } else {
                            // Skipped when the view or activity is gone, since the callback can
                            // arrive after the fragment has left.
                            if(usersearch_container!=null && getActivity()!=null) {
                                // 100 and 124 are Parse's connection-failed and timeout codes and
                                // get the network error view; other errors get the general view
                                // and are passed to Util.HandleParseException.
                                if (e.getCode() == 100 || e.getCode() == 124) {
                                    usersearch_container.setState(MultiStateView.ContentState.ERROR_NETWORK);
                                } else {
                                    usersearch_container.setState(MultiStateView.ContentState.ERROR_GENERAL);
                                    Util.HandleParseException(e, callingContext);
                                }
                                // The retry button is looked up in the activity's view hierarchy;
                                // a new listener replaces any earlier one and repeats this same
                                // page.
                                Button taptotretry = (Button) getActivity().findViewById(R.id.tap_to_retry);
                                if (taptotretry != null) {
                                    taptotretry.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //After logging in , fill the feed again
                                            if (ParseUser.getCurrentUser() != null) {
                                                usersearch_container.setState(MultiStateView.ContentState.LOADING);
                                                fillFeed(current_page, Count);
                                            } else {
                                                //Take the user to Login Dialog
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
     * Runs the search for one page: users whose usernamelower or namelower contains the query,
     * minus the signed-in user and the same fixed objectId. whereContains matches substrings
     * case-sensitively, which is why performSearchQuery lowercases the query before it is compared
     * with the *lower fields.
     */
    private void fillFeedWithSearchResults(final int current_page, final int Count,final String query)
    {
        // Incremented before the request, so the first search sends 1.
        searchtries+=1;
        ParseQuery<ParseUser> queryusers = ParseUser.getQuery();
        String[] ignore={ParseUser.getCurrentUser().getObjectId(),"e0uqZZ5qMH"};
        queryusers.whereNotContainedIn("objectId",Arrays.asList(ignore));
        queryusers.whereContains("usernamelower", query);

        ParseQuery<ParseUser> queryusers2 = ParseUser.getQuery();
        queryusers2.whereNotContainedIn("objectId",Arrays.asList(ignore));
        queryusers2.whereContains("namelower", query);

        List<ParseQuery<ParseUser>> queries = new ArrayList<>();
        queries.add(queryusers);
        queries.add(queryusers2);

        // ParseQuery.or returns users matching either subquery; skip and limit are set on the
        // combined query, e.g. page 2 skips 12. No sort order is set here.
        ParseQuery<ParseUser> mainquery = ParseQuery.or(queries);
        mainquery.setSkip((current_page - 1) * Count).setLimit(Count);


        mainquery.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> results, ParseException e) {
                //TELEMETRY
                Map<String, String> values = new HashMap<>();
                // Recorded before e is checked, so failed searches are counted too.
                values.put("analytics_event_attributes_search_user_query", query);
                values.put("analytics_event_attributes_search_user_source", SearchUsersFragment.class.getSimpleName());
                values.put("analytics_event_attributes_search_user_query_tries", String.valueOf(searchtries));
                Localytics.tagEvent("analytics_event_search_user", values);
                Localytics.incrementProfileAttribute("analytics_profile_attributes_user_searches", 1, Localytics.ProfileScope.APPLICATION);

                if (e == null) {
                    for (ParseUser a : results) {
                        UserProfileFollViewModel pvm = new UserProfileFollViewModel();
                        pvm.User = a;
                        pvm.ProfilePic = a.getString("profilePic");
                        pvm.Username = a.getUsername();
                        pvm.Fullname = a.getString("name");
                        userListAdapter.AddItem(pvm);
                    }
                    userListAdapter.updateItems(true);
                    // As in fillFeed, EMPTY_VIEW appears only when the adapter holds no rows at
                    // all.
                    if(userListAdapter.getItemCount()==0)
                        usersearch_container.setState(MultiStateView.ContentState.EMPTY_VIEW);
                    else
                        usersearch_container.setState(MultiStateView.ContentState.CONTENT);
                } else {
                    if(usersearch_container!=null && getActivity()!=null) {
                        if (e.getCode() == 100 || e.getCode() == 124) {
                            usersearch_container.setState(MultiStateView.ContentState.ERROR_NETWORK);
                        } else {
                            usersearch_container.setState(MultiStateView.ContentState.ERROR_GENERAL);
                            Util.HandleParseException(e, callingContext);
                        }
                        // Retry repeats this search page with the captured query, not the current
                        // static searchquery.
                        Button taptotretry = (Button) getActivity().findViewById(R.id.tap_to_retry);
                        if (taptotretry != null) {
                            taptotretry.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //After logging in , fill the feed with search results
                                    if (ParseUser.getCurrentUser() != null) {
                                        usersearch_container.setState(MultiStateView.ContentState.LOADING);
                                        fillFeedWithSearchResults(current_page, Count,query);
                                    } else {
                                        //Take the user to Login Dialog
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
     * Switches to search mode: a null query becomes an empty one, and any other text is
     * lowercased. The list restarts with a new adapter, listener and click handlers, shows LOADING
     * and requests page 1; later pages come from onLoadMore using searchquery. onCreateView must
     * have run first, since usersearch_container is used.
     */
    public void performSearchQuery(String query){
        if (query!=null)
            searchquery=query.toLowerCase();
        else
            searchquery="";

        showingSearchResults=true;
        setupFeedStep2();
        setupClickListeners();
        usersearch_container.setState(MultiStateView.ContentState.LOADING);
        fillFeedWithSearchResults(1, Count,searchquery);
    }
    /**
     * Leaves search mode and rebuilds the list the same way, then reloads page 1 of the general
     * feed.
     */
    public void clearSearchQuery() {
        searchquery="";
        showingSearchResults=false;
        setupFeedStep2();
        setupClickListeners();
        usersearch_container.setState(MultiStateView.ContentState.LOADING);
        fillFeed(1, Count);
    }

    /**
     * Inner class, so it reads the fragment's callingContext. It calls onLoadMore once the last
     * loaded row comes within visibleThreshold rows of the visible area, then waits until the item
     * count grows before it can fire again.
     */
    public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
        public String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();
        int mScrollState = 0;
        /**
         * When true, Picasso requests tagged with callingContext are paused while scrolling and
         * resumed when idle.
         */
        boolean PicassoScrollOptimization=false;
        private LinearLayoutManager mLinearLayoutManager;
        private int previousTotal = 0; // The total number of items in the dataset after the last load
        private boolean loading = true; // True if we are still waiting for the last set of data to load.
        private int visibleThreshold = 8; // The minimum amount of items to have below your current scroll position before loading more.
        int firstVisibleItem, visibleItemCount, totalItemCount;
        /**
         * Page size passed to onLoadMore; a 0 from the constructor becomes 12.
         */
        private int Count=12;


        /**
         * The page already loaded; onScrolled increments it before calling onLoadMore, so the
         * first call asks for page 2.
         */
        private int current_page = 1;

        public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager, int Count,boolean PicassoScrollOptimization) {
            this.mLinearLayoutManager = linearLayoutManager;
            this.PicassoScrollOptimization=PicassoScrollOptimization;
            if(Count==0) {
                this.Count = 12;
            }else{
                this.Count=Count;
            }
        }

        /**
         * Sets the item count that must be exceeded and the waiting flag; onResume passes 0 and
         * true.
         */
        public void reset(int previousTotal, boolean loading) {
            this.previousTotal = previousTotal;
            this.loading = loading;
        }
        /**
         * The next onLoadMore will then ask for page 2.
         */
        public void resetCurrentPage() {
            this.current_page = 1;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
            mScrollState=scrollState;

            // Picasso.with is called on every state change, whether or not the optimization is on.
            Picasso picasso = Picasso.with(callingContext);

            if(scrollState==RecyclerView.SCROLL_STATE_IDLE)
            {
                if(PicassoScrollOptimization) {
                    picasso.resumeTag(callingContext);
                }
            }
            else
            {
                if(PicassoScrollOptimization) {
                    picasso.pauseTag(callingContext);
                }
            }
        }

        /**
         * Trace with 12 rows, 5 on screen and the first at position 0: once loading is cleared,
         * 12-5=7 is at most 0+8, so current_page goes to 2 and onLoadMore runs right away. loading
         * then stays true until a scroll sees more than 12 rows.
         */
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Waiting ends only when the item count has grown past the last recorded total.
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }
            if (!loading && (totalItemCount - visibleItemCount)
                    <= (firstVisibleItem + visibleThreshold)) {
                // End has been reached
                current_page++;

                onLoadMore(current_page, Count);

                // Without this, every scroll event near the end would request another page.
                loading = true;
            }

            // Counts are taken after the checks, so they apply on the next scroll event
            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = mLinearLayoutManager.getItemCount();
            firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        }

        /**
         * Implementers load the given page and append its rows; if they add none, the listener
         * stays waiting and does not request again.
         */
        public abstract void onLoadMore(int current_page, int Count);
    }

}
