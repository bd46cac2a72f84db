/*
 * Shows one user's profile as a three-column grid of their recorded streams, with a header that
 * can follow or unfollow that user and a gallery tile that opens a video picker. On view creation,
 * setupUserProfile loads the user, either the current one or one fetched by id, and checks for an
 * existing "Followed" record in ActivityTable; those values seed a UserProfileAdapter, which a
 * background stream query then fills with thumbnails. Follow changes update the button at once,
 * then write or delete ActivityTable records, change push subscriptions, tag analytics and notify
 * the host through UserFollowed. A static context is shared by every instance and is set by
 * newInstance, onCreate or onResume and cleared in onDestroy.
 */
package in.dormero.android.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.canelmas.let.AskPermission;
import com.canelmas.let.DeniedPermission;
import com.canelmas.let.Let;
import com.canelmas.let.RuntimePermissionListener;
import com.canelmas.let.RuntimePermissionRequest;
import com.crashlytics.android.Crashlytics;
import com.github.florent37.materialviewpager.MaterialViewPagerHelper;
import com.github.florent37.materialviewpager.adapter.RecyclerViewMaterialAdapter;
import com.localytics.android.Localytics;
import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import in.dormero.android.R;
import in.dormero.android.activity.SinglePostActivity;
import in.dormero.android.activity.Publisher;
import in.dormero.android.adapters.UserProfileAdapter;
import in.dormero.android.extras.Util;
import in.dormero.android.models.Stream;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements RuntimePermissionListener so the Let library can report denied permissions for the
 * gallery tile back to this fragment.
 */
public class UserProfileFragment extends Fragment implements RuntimePermissionListener {

    private static final String TAG = UserProfileFragment.class.getSimpleName();
    /**
     * Argument key for the profile owner's object id; onCreate reads it and the stream query
     * matches "caster" against it.
     */
    private static final String USERID = "userId";
    /**
     * Argument key for whether the profile belongs to the current user, which selects the load
     * path in setupUserProfile and the stream filters in onViewCreated.
     */
    private static final String MYPROFILE = "myProfile";
    private boolean myProfile;
    private static final int LOGIN_REQUEST = 0;
    /**
     * Static, so one value is shared across all instances; it is used for the adapter, toasts,
     * dialogs and error handling, so it must be set before onViewCreated runs.
     */
    private static Context callingContext;
    private ParseUser user;
    private String userId, bio, fullname;
    /**
     * Seeds the adapter's follow state; only the non-own-profile path sets it from a server count.
     */
    private boolean already_following = false;
    private Date joined;
    /**
     * Holds this fragment once onCreate has run.
     */
    Fragment thisFragment;
    private static final int ITEM_COUNT = 100;
    private List<Object> mContentItems = new ArrayList<>();
    /**
     * Wraps userPhotosAdapter for the material view pager; it is rebuilt and reassigned after the
     * streams arrive.
     */
    private RecyclerView.Adapter mAdapter;
    private RecyclerView rvUserProfile;
    private UserProfileAdapter userPhotosAdapter;
    /**
     * Request code matched in onActivityResult to recognise the video picker's result.
     */
    private static final int VIDEO_PICKER_REQUEST = 2900;

    /**
     * Reacts to broadcasts with the action registered in onCreate; the second toast reads the size
     * of the "list" string array extra, so a sender must include that extra.
     */
    BroadcastReceiver videoBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(context, "yippiee Video ", Toast.LENGTH_SHORT).show();
            Toast.makeText(context,"Video SIZE :"+intent.getStringArrayListExtra("list").size(),Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Stays null when the host activity does not implement UserFollowed, which is why every call
     * site checks it first.
     */
    private UserFollowed userFollowedListener;

    /**
     * Puts the id and flag in the arguments bundle, which the platform keeps across re-creation,
     * while the context goes into the shared static field.
     */
    public static UserProfileFragment newInstance(String user_id, boolean myProfile, Context context) {
        callingContext = context;
        UserProfileFragment fragment = new UserProfileFragment();
        Bundle args = new Bundle();
        args.putString(USERID, user_id);
        args.putBoolean(MYPROFILE, myProfile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the shared context after onDestroy of another instance cleared it.
        if (callingContext == null)
            callingContext = getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast decides whether follow changes are reported; a host without UserFollowed leaves
        // the listener null.
        super.onAttach(activity);
        try {
            userFollowedListener = (UserFollowed) activity;
        } catch (ClassCastException ignored) {
            // Host activity does not listen for follow changes
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Covers creation through the platform instead of newInstance, where no context was
        // stored.
        if (callingContext == null)
            callingContext = getActivity();
        // Without arguments userId stays null and myProfile false, so the non-own path would fetch
        // by a null id.
        if (getArguments() != null) {
            userId = getArguments().getString(USERID);
            myProfile = getArguments().getBoolean(MYPROFILE);
        }
        thisFragment = this;
        IntentFilter videoIntentFilter = new IntentFilter("lNc_videoSelectedAction");
        // Registered on the activity here and unregistered in onDestroy, so the two calls must
        // stay paired.
        getActivity().registerReceiver(videoBroadcastReceiver, videoIntentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_userprofile, container, false);
    }

    @Override
    public void onDestroy() {
        // Reaches the activity, so it relies on the fragment still being attached when onDestroy
        // runs.
        getActivity().unregisterReceiver(videoBroadcastReceiver);
        // Clears the shared context only when it is this fragment's activity, leaving one set by
        // another instance in place.
        if (callingContext == getActivity())
            callingContext = null;
        super.onDestroy();
    }

    /**
     * Sets the tag in every case so the click handler sees the "Follow" state; drawables are set
     * only while added, since getResources needs an attached fragment.
     */
    private void showFollowButton(ImageButton tv) {
        tv.setTag("Follow");
        if (isAdded()) {
            tv.setImageDrawable(getResources().getDrawable(R.drawable.follow));
            tv.setColorFilter(getResources().getColor(R.color.md_green_300));
        }
    }

    /**
     * Fills user, fullname, bio, joined and already_following before the adapter is built; for
     * another user's profile, fetchIfNeeded and count are blocking calls, so onViewCreated waits
     * for both.
     */
    private void setupUserProfile() {
        if (myProfile) {
            user = ParseUser.getCurrentUser();
            fullname = ParseUser.getCurrentUser().getString("name");
            bio = ParseUser.getCurrentUser().getString("bio");
            joined = ParseUser.getCurrentUser().getCreatedAt();
            already_following = false;
            // The own-profile path never asks the server about following and keeps bio exactly as
            // stored, which may be null.
            userPhotosAdapter = new UserProfileAdapter(callingContext, bio, myProfile, joined, already_following);
        } else {
            try {
                // Builds a pointer from userId and loads its fields; if this throws, user stays
                // unassigned and the follow handler's null check turns clicks into no-ops.
                user = ParseUser.createWithoutData(ParseUser.class, userId).fetchIfNeeded();
                fullname = user.getString("name");
                bio = user.getString("bio");
                if (bio == null) {
                    bio = "";
                }
                joined = user.getCreatedAt();
                ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("ActivityTable");
                query.whereEqualTo("From", ParseUser.getCurrentUser());
                query.whereEqualTo("To", user);
                query.whereEqualTo("Action", "Followed");
                query.whereEqualTo("Type", "ParseUser");
                // Any count above zero counts as following; for example, two duplicate records
                // give 2, so the result is true.
                already_following = query.count() > 0;
            } catch (ParseException ex) {
                // A Parse failure is reported and the screen stays open with whatever fields were
                // set before the failure.
                Util.HandleParseException(ex, callingContext);
                Crashlytics.logException(ex);
            } catch (Exception ex1) {
                Crashlytics.logException(ex1);
                // Any other failure closes the host activity.
                getActivity().finish();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupUserProfile();
        rvUserProfile = (RecyclerView) view.findViewById(R.id.rvUserProfile);
        // Three columns, scrolling vertically.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        rvUserProfile.setLayoutManager(layoutManager);

        rvUserProfile.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Every scroll state change locks the adapter's animations, including the return
                // to idle.
                userPhotosAdapter.setLockedAnimations(true);
            }
        });
        rvUserProfile.setHasFixedSize(true);
        // This adapter replaces the one setupUserProfile may have made and is the one the
        // listeners and the stream results use.
        userPhotosAdapter = new UserProfileAdapter(callingContext, bio, myProfile, joined, already_following);
        userPhotosAdapter.setOnPhotoItemClickListener(new UserProfileAdapter.OnPhotoItemClickListener() {
            @Override
            public void onPhotoItemClick(View v, int position, String _objectId) {
                // The post id comes from the view's ObjectTag tag, not from the _objectId
                // argument.
                String objectId = (String) v.getTag(R.string.ObjectTag);
                Intent intent = new Intent(callingContext, SinglePostActivity.class);
                intent.putExtra("ObjectId", objectId);
                // Opens the post with FullModel false.
                intent.putExtra("FullModel", false);
                startActivity(intent);
            }
        });
        userPhotosAdapter.setOnGalleryItemClickListener(new UserProfileAdapter.OnGalleryItemClickListener() {
            @Override
            public void onGalleryItemClick(View v) {
                // Routed through the permission-annotated method so the Let library handles the
                // permission requests first.
                startGalleryActivityWithStoragePermission();
            }
        });

        userPhotosAdapter.setOnMyCloudItemClickListener(new UserProfileAdapter.OnMyCloudItemClickListener() {
            @Override
            public void onMyCloudItemClickListener(View v) {
                // The cloud tile only shows a toast.
                Toast.makeText(getActivity(), "Coming Soon!!", Toast.LENGTH_SHORT).show();
            }
        });

        userPhotosAdapter.setOnProfileHeaderItemClickListener(new UserProfileAdapter.OnProfileHeaderItemClickListener() {
            @Override
            public void onFollowBtnClick(View view) {
                // The header click passes the button itself, so the view doubles as the state
                // holder and the icon to update.
                final ImageButton tv = (ImageButton) view;
                Object state = view.getTag();
                // The button tag holds the state: "MyProfile", "Following" or "Follow". A null tag,
                // "MyProfile" or a profile that failed to load does nothing.
                if (state == null || state.equals("MyProfile") || user == null) {
                    // No follow action on own profile or without a state
                } else if (state.equals("Following")) {
                    // Switches the tag and icon before the server work, so a second tap acts on
                    // the new state even while the delete is pending.
                    view.setTag("Follow");
                    if (isAdded()) {
                        tv.setImageDrawable(getResources().getDrawable(R.drawable.follow));
                        tv.setColorFilter(getResources().getColor(R.color.md_green_300));
                    }
                    // Same criteria as the count in setupUserProfile; every matching record is
                    // deleted, so duplicate follow records are removed together.
                    ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("ActivityTable");
                    query.whereEqualTo("From", ParseUser.getCurrentUser());
                    query.whereEqualTo("To", user);
                    query.whereEqualTo("Action", "Followed");
                    query.whereEqualTo("Type", "ParseUser");
                    query.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(List<ParseObject> list, ParseException e) {
                            if (e == null) {
                                ParseObject.deleteAllInBackground(list, new DeleteCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null) {
                                            // The push channel named after the user's objectId is
                                            // left, and analytics and the listener fire, only once
                                            // the delete succeeds.
                                            ParsePush.unsubscribeInBackground(user.getObjectId());
                                            Map<String, String> values = new HashMap<>();
                                            values.put("analytics_event_attributes_user_id", user.getObjectId());
                                            values.put("analytics_event_attributes_user_username", user.getUsername());
                                            values.put("analytics_event_attributes_followunfollow_user_source", UserProfileFragment.class.getSimpleName());
                                            Localytics.tagEvent("analytics_event_unfollow_user", values);
                                            Localytics.decrementProfileAttribute("analytics_profile_attributes_following", 1L, Localytics.ProfileScope.APPLICATION);
                                            if (userFollowedListener != null) {
                                                userFollowedListener.userFollowed(false);
                                            }
                                        } else {
                                            Util.HandleParseException(e, callingContext);
                                            Crashlytics.logException(e);
                                        }
                                    }
                                });

                            } else {
                                // A failed lookup is only reported; the button stays in its
                                // "Follow" state even though nothing was deleted.
                                Util.HandleParseException(e, callingContext);
                                Crashlytics.logException(e);

                            }
                        }
                    });
                } else if (state.equals("Follow")) {
                    // Shows the unfollow icon before the count runs; a count or save error calls
                    // showFollowButton to revert it.
                    view.setTag("Following");
                    if (isAdded()) {
                        tv.setImageDrawable(getResources().getDrawable(R.drawable.unfollow));
                        tv.setColorFilter(getResources().getColor(R.color.md_red_300));
                    }
                    ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("ActivityTable");
                    query.whereEqualTo("From", ParseUser.getCurrentUser());
                    query.whereEqualTo("To", user);
                    query.whereEqualTo("Action", "Followed");
                    query.whereEqualTo("Type", "ParseUser");
                    // This count runs in the background. A new follow record is written only when
                    // none exists. If one already exists, no push subscription, analytics or
                    // listener call happens.
                    query.countInBackground(new CountCallback() {
                        @Override
                        public void done(int count, ParseException pex) {
                            if (pex != null) {
                                Util.HandleParseException(pex, callingContext);
                                Crashlytics.logException(pex);
                                showFollowButton(tv);
                            } else if (count <= 0) {
                                final ParseObject activity = new ParseObject("ActivityTable");
                                activity.put("From", ParseUser.getCurrentUser());
                                activity.put("To", user);
                                activity.put("Action", "Followed");
                                activity.put("Type", "ParseUser");
                                // Also stores the target's objectId as a plain string next to the
                                // "To" pointer.
                                activity.put("ActedOn", user.getObjectId());
                                activity.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e != null) {

                                            Util.HandleParseException(e, callingContext);
                                            Crashlytics.logException(e);
                                            showFollowButton(tv);
                                            return;
                                        }
                                        // The push subscription starts once the save succeeds. A
                                        // failed save restores the follow button.
                                        ParsePush.subscribeInBackground(user.getObjectId());
                                        Map<String, String> values = new HashMap<>();
                                        values.put("analytics_event_attributes_user_id", user.getObjectId());
                                        values.put("analytics_event_attributes_user_username", user.getUsername());
                                        values.put("analytics_event_attributes_followunfollow_user_source", UserProfileFragment.class.getSimpleName());
                                        Localytics.tagEvent("analytics_event_follow_user", values);
                                        Localytics.incrementProfileAttribute("analytics_profile_attributes_following", 1L, Localytics.ProfileScope.APPLICATION);
                                        if (userFollowedListener != null) {
                                            userFollowedListener.userFollowed(true);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
        // The material adapter wraps userPhotosAdapter; it is set now so the header shows before
        // any streams load.
        mAdapter = new RecyclerViewMaterialAdapter(userPhotosAdapter);
        rvUserProfile.setAdapter(mAdapter);
        // Inner query for public stream information flagged five times or fewer; for example, a
        // flagCount of 6 excludes the stream.
        ParseQuery innerQuery = new ParseQuery("StreamPublicInformation");
        innerQuery.whereLessThanOrEqualTo("flagCount", 5);
        final ParseQuery<Stream> streamQuery;
        // Another user's profile shows public streams, plus private ones whose sharedUsers include
        // the current user, and only those not blurred and under the flag limit. The own profile
        // skips these filters.
        if (!myProfile) {
            ParseQuery<Stream> q = ParseQuery.getQuery(Stream.class);
            q.whereEqualTo("isPrivate", false);
            ParseQuery<Stream> qq = ParseQuery.getQuery(Stream.class);
            qq.whereEqualTo("isPrivate", true);
            qq.whereEqualTo("sharedUsers", ParseUser.getCurrentUser());
            List<ParseQuery<Stream>> list = new ArrayList<ParseQuery<Stream>>();
            list.add(q);
            list.add(qq);
            streamQuery = ParseQuery.or(list);
            streamQuery.whereEqualTo("isBlurred", false);
            streamQuery.whereMatchesQuery("streamPublicInformation", innerQuery);
        } else {
            streamQuery = ParseQuery.getQuery(Stream.class);
        }
        // Filters applied on both paths: not deleted, in the "RECORDED" state, cast by userId,
        // newest first.
        streamQuery.whereEqualTo("isDeleted", false);
        streamQuery.whereEqualTo("streamState", "RECORDED");
        // Matches by the userId argument on both paths, so the own-profile path relies on that
        // argument being the current user's id.
        streamQuery.whereEqualTo("caster", ParseUser.createWithoutData(ParseUser.class, userId));
        streamQuery.orderByDescending("createdAt");
        streamQuery.findInBackground(new FindCallback<Stream>() {
            @Override
            public void done(List<Stream> results, ParseException e) {
                if (e == null) {
                    // Thumbnails are appended in the query's order, newest first.
                    for (Stream stream : results) {
                        String image = stream.getThumbnailUrl();
                        userPhotosAdapter.AddPhotos(image, stream.getObjectId());
                    }
                    // The wrapper is rebuilt and set again so the grid shows the added photos.
                    mAdapter = new RecyclerViewMaterialAdapter(userPhotosAdapter);
                    rvUserProfile.setAdapter(mAdapter);
                } else {
                    // On failure the grid keeps only the header and the gallery and cloud tiles.
                    Util.HandleParseException(e, callingContext);
                    Crashlytics.logException(e);
                }
            }
        });
        // Links the list to the host's material view pager header; no extra scroll listener is
        // passed.
        MaterialViewPagerHelper.registerRecyclerView(getActivity(), rvUserProfile, null);

    }

    /**
     * Left empty, so no rationale is shown before the request.
     */
    @Override
    public void onShowPermissionRationale(List<String> permissions, final RuntimePermissionRequest request) {
    }

    /**
     * Lists the denied permissions in a dialog and closes the activity once it is confirmed.
     */
    @Override
    public void onPermissionDenied(List<DeniedPermission> deniedPermissionList) {

        // Joins the denied names with commas, then drops the trailing comma; for example, two
        // names "a" and "b" give "a,b," and then "a,b".
        String permissions = "";
        for (int i = 0; i < deniedPermissionList.size(); i++) {
            permissions += deniedPermissionList.get(i).getPermission() + ",";
        }
        if (permissions.length() > 0)
            permissions = permissions.substring(0, permissions.length() - 1);
        // Built on the shared context and not cancelable, so the only way out is OK, which
        // dismisses the dialog and finishes the host activity.
        new AlertDialog.Builder(callingContext).setTitle(R.string.mcam_permissions_needed).setCancelable(false)
                .setMessage(permissions + " permissions are required. Activity will close now").setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                getActivity().finish();
            }
        }).show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // Passes the system's result to Let, which calls this fragment's listener methods,
        // onPermissionDenied for denials.
        Let.handle(this, requestCode, permissions, grantResults);

    }

    /**
     * Let requests storage and both location permissions when this method is called; denials go to
     * onPermissionDenied.
     */
    @AskPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION})
    private void startGalleryActivityWithStoragePermission() {
        // Picks from the external video collection, not from images.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        try {
            // The result comes back in onActivityResult under VIDEO_PICKER_REQUEST.
            startActivityForResult(intent, VIDEO_PICKER_REQUEST);
        } catch (ActivityNotFoundException anfe) {
            Crashlytics.logException(anfe);
            // Devices with no activity for ACTION_PICK only get this toast.
            Toast.makeText(callingContext, "There might be no gallery installed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored.
        if (requestCode == VIDEO_PICKER_REQUEST) {
            Activity activity = getActivity();
            if (resultCode == activity.RESULT_OK) {
                Uri selectedImageUri = data.getData();
                // Turns the content Uri into a file path; the analytics event records that path
                // even when it is null or empty.
                String selectedVideoPath = Util.getRealPathFromURI(getActivity(), selectedImageUri);
                Map<String, String> values = new HashMap<>();
                values.put("analytics_event_attributes_selected_video_source", UserProfileFragment.class.getSimpleName());
                values.put("analytics_event_attributes_selected_video", selectedVideoPath);
                Localytics.tagEvent("analytics_event_selected_video_from_picker", values);
                // Publisher starts only when a path was found, and it gets the path as a Uri.
                if (selectedVideoPath != null && !selectedVideoPath.isEmpty()) {
                    Intent in1 = new Intent(getActivity(), Publisher.class);
                    // CLEAR_TOP reuses an existing Publisher in the task and closes the activities
                    // above it instead of stacking a new one.
                    in1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    in1.setData(Uri.parse(selectedVideoPath));
                    startActivity(in1);
                }
            } else {
                // A cancelled or failed pick is still tagged, with an empty selected video value.
                Map<String, String> values = new HashMap<>();
                values.put("analytics_event_attributes_selected_video_source", UserProfileFragment.class.getSimpleName());
                values.put("analytics_event_attributes_selected_video", "");
                Localytics.tagEvent("analytics_event_selected_video_from_picker", values);
            }
        }
    }

    /**
     * The host gets true after a new follow record is saved and false after the delete succeeds;
     * failed writes send no callback.
     */
    public interface UserFollowed {
        void userFollowed(boolean isFollowing);
    }
}
