package in.dormero.android.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.digits.sdk.android.Digits;
import com.digits.sdk.android.DigitsSession;
import com.digits.sdk.android.SessionListener;
import com.localytics.android.Localytics;
import com.meetme.android.multistateview.MultiStateView;
import com.parse.ParseUser;

import dagger.ObjectGraph;

import in.dormero.android.R;
import in.dormero.android.extras.Util;
import in.dormero.android.interfaces.TagClick;
import in.dormero.android.player.DemoPlayer;
import in.dormero.android.views.TagSelectingTextView;

import io.branch.referral.Branch;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Home feed screen. It also routes launches from notifications and deep links, and gates the
 * broadcast and talky screens behind runtime permissions handled by Let.
 */
public class MainActivity extends ImmersiveActivity implements DemoPlayer.Listener, TagClick, RuntimePermissionListener {
    private Context context;
    private int screenWidth, screenHeight;
    private int allPixels;

    private int contentType;

    /**
     * Only popularfeed_container is injected here; mTagSelectingTextview is not a view binding and
     * is created in onCreate.
     */
    @InjectView(R.id.popularFeed_container) MultiStateView popularfeed_container;TagSelectingTextView mTagSelectingTextview;
    /**
     * Static, so the last chosen filter is shared by every instance of this activity. 0 is the
     * featured tab and 1 the all-public tab.
     */
    private static int filterType;

    @InjectView(R.id.tvFeaturedButton)
    TextView tvFeaturedButton;

    @InjectView(R.id.ivFeaturedButton)
    ImageView ivFeaturedButton;

    @InjectView(R.id.tvAllPublicButton)
    TextView tvAllPublicButton;

    @InjectView(R.id.ivAllPublicButton)
    ImageView ivAllPublicButton;

    @InjectView(R.id.tvLiveButton)
    TextView tvLiveButton;

    @InjectView(R.id.ivLiveButton)
    ImageView ivLiveButton;

    @InjectView(R.id.tvFeaturedButtonHolder)
    LinearLayout tvFeaturedButtonHolder;

    @InjectView(R.id.tvAllPublicButtonHolder)
    LinearLayout tvAllPublicButtonHolder;

    @InjectView(R.id.tvLiveButtonHolder)
    LinearLayout tvLiveButtonHolder;

    @InjectView(R.id.homeHomeButton)
    ImageButton homHomeButton;

    @InjectView(R.id.homeSearchButton)
    ImageButton homeSearchButton;

    @InjectView(R.id.homeRecordButton)
    ImageButton homeRecordButton;

    @InjectView(R.id.homeTalkyButton)
    ImageButton homeTalkyButton;

    @InjectView(R.id.homeProfileButton)
    ImageButton homeProfileButton;

    @InjectView(R.id.mainactivitycontainer)
    RelativeLayout mainactivitycontainer;

    boolean shouldExecuteOnResume;

    private SessionListener sessionListener;

    private static final JoinPoint.StaticPart ajc$tjp_0 = null;
    private static final JoinPoint.StaticPart ajc$tjp_1 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while the base class creates
        // itself.
        setUseImmersiveMode(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must follow setContentView; the injected views only exist once the layout is inflated.
        ButterKnife.inject(this);
        shouldExecuteOnResume = false;

        this.context = this;
        Localytics.registerPush("YOUR_GCM_SENDER_ID");

        ObjectGraph.create(new FFMpegDependencyModule(MainActivity.this)).inject(MainActivity.this);

        // A missing extra reads as 0, the featured tab. Values other than 0 and 1 leave the tab
        // colours as the layout defines them.
        filterType = getIntent().getIntExtra("filtertype", 0);
        if (filterType == 0) {
            tvAllPublicButton.setTextColor(ContextCompat.getColor(this, R.color.md_grey_500));
            ivAllPublicButton.setColorFilter(ContextCompat.getColor(this, R.color.md_grey_500));

            tvLiveButton.setTextColor(ContextCompat.getColor(this, R.color.md_grey_500));
            ivLiveButton.setColorFilter(ContextCompat.getColor(this, R.color.md_grey_500));

            tvFeaturedButton.setTextColor(ContextCompat.getColor(this, R.color.dormero_splashScreen));
            ivFeaturedButton.setColorFilter(ContextCompat.getColor(this, R.color.dormero_splashScreen));
        } else if (filterType == 1) {
            // filtertype 1 comes from the relaunch for the 20sreplayavailable notification further
            // down, so this message only makes sense on that path.
            Snackbar.make(mainactivitycontainer, "Your replay is now available in your personal feed", Snackbar.LENGTH_SHORT).show();

            tvAllPublicButton.setTextColor(ContextCompat.getColor(this, R.color.dormero_splashScreen));
            ivAllPublicButton.setColorFilter(ContextCompat.getColor(this, R.color.dormero_splashScreen));

            tvLiveButton.setTextColor(ContextCompat.getColor(this, R.color.md_grey_500));
            ivLiveButton.setColorFilter(ContextCompat.getColor(this, R.color.md_grey_500));

            tvFeaturedButton.setTextColor(ContextCompat.getColor(this, R.color.md_grey_500));
            ivFeaturedButton.setColorFilter(ContextCompat.getColor(this, R.color.md_grey_500));
        }

        // Signed-out users only get the activityname shortcuts. Notification routing below needs a
        // current user id.
        if (ParseUser.getCurrentUser() == null) {
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                try {
                    String activityname = extras.getString("activityname");
                    if (activityname != null && activityname.length() > 0 && activityname.equals("MediaRecorderActivity")) {
                        startBroadcastActivityWithPermission("record");
                    } else if (activityname != null && activityname.length() > 0 && activityname.equals("BroadcastActivity")) {
                        startBroadcastActivityWithPermission("live");
                    }
                } catch (Exception e) {
                    // Any failure while routing extras is logged, and the activity still finishes
                    // setting up the feed.
                    Crashlytics.logException(e);
                }
            }
        } else {
            // Tags crash reports and referral attribution with the Parse object id, so both see
            // the same user.
            Crashlytics.getInstance().core.setUserIdentifier(ParseUser.getCurrentUser().getObjectId());
            Branch.getInstance(getApplicationContext()).setIdentity(ParseUser.getCurrentUser().getObjectId());
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                try {
                    String notificationtype = extras.getString("notificationtype");
                    if (notificationtype != null && notificationtype.equals("20sreplayavailable")) {
                        // The relaunch carries only filtertype=1 and no notificationtype,
                        // streamId, activityname or referral extra. The new instance therefore
                        // shows the replay message and routes nowhere, so it cannot loop.
                        Intent appIntent = new Intent(MainActivity.this, MainActivity.class);
                        appIntent.putExtra("filtertype", 1);
                        appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(appIntent);
                    } else if (notificationtype != null && notificationtype.equals("userfollowednotification")) {
                        // A missing userfollowedid makes userId null; the equals call then throws
                        // and lands in the catch below.
                        String userId = extras.getString("userfollowedid");
                        // No source view exists for a notification launch, so the reveal origin is
                        // the screen corner (0, 0).
                        int[] startingLocation = new int[2];
                        startingLocation[0] = 0;
                        startingLocation[1] = 0;
                        startUserActivity(startingLocation, userId, userId.equals(ParseUser.getCurrentUser().getObjectId()) ? true : false);
                        overridePendingTransition(0, 0);
                    } else if (notificationtype != null && notificationtype.equals("requeststreamnotification")) {
                        // Defaults to "" so the analytics map never holds a null value.
                        String id = "";
                        if (extras.getString("requesterid") != null) {
                            id = extras.getString("requesterid");
                        }
                        Map<String, String> userAttributes = new HashMap<String, String>();
                        userAttributes.put("analytics_event_attributes_user_id", id);
                        userAttributes.put("analytics_event_attributes_my_id", ParseUser.getCurrentUser().getObjectId());
                        Localytics.tagEvent("analytics_event_requested_stream_intent", userAttributes);
                        Localytics.incrementProfileAttribute("analytics_profile_attributes_requested_stream_intent", 1L, Localytics.ProfileScope.APPLICATION);
                        startBroadcastActivityWithPermission("live");
                    } else if (notificationtype != null && notificationtype.equals("usercommented")) {
                        String streamId = "";
                        if (extras.getString("streamId") != null) {
                            streamId = extras.getString("streamId");
                        }
                        Map<String, String> userAttributes = new HashMap<String, String>();
                        userAttributes.put("analytics_event_attributes_stream_id", streamId);
                        userAttributes.put("analytics_event_attributes_my_id", ParseUser.getCurrentUser().getObjectId());
                        Localytics.tagEvent("analytics_event_commented_open_intent", userAttributes);
                        Localytics.incrementProfileAttribute("analytics_profile_attributes_commented_open_intent", 1L, Localytics.ProfileScope.APPLICATION);
                        Util.startSinglePostActivity(this, streamId, true);
                    } else if (notificationtype != null && notificationtype.equals("incomingtalky")) {
                        Map<String, String> userAttributes = new HashMap<String, String>();
                        Localytics.tagEvent("analytics_event_talky_open_intent", userAttributes);
                        Localytics.incrementProfileAttribute("analytics_profile_attributes_talky_open_intent", 1L, Localytics.ProfileScope.APPLICATION);
                        startTalkyActivityWithPermission();
                    } else if (notificationtype != null && notificationtype.equals("userupdatedprofile")) {
                        String userId = extras.getString("senderid");
                        int[] startingLocation = new int[2];
                        startingLocation[0] = 0;
                        startingLocation[1] = 0;
                        startUserActivity(startingLocation, userId, userId.equals(ParseUser.getCurrentUser().getObjectId()) ? true : false);
                        overridePendingTransition(0, 0);
                    }  else if (extras.getString("streamId") != null) {
                        if(extras.getString("streamId").length() > 0) {
                            Util.startMediaPlayerActivity(this, extras, true);
                        }
                    } else if (extras.getString("activityname") != null) {
                        String activityname = extras.getString("activityname");
                        if(activityname != null && activityname.length() > 0 && activityname.equals("MediaRecorderActivity")) {
                            startBroadcastActivityWithPermission("record");
                        } else if(activityname != null && activityname.length() > 0 && activityname.equals("BroadcastActivity")) {
                            startBroadcastActivityWithPermission("live");
                        }
                    } else if (extras.getString("install_referred_id") != null) {
                        // This reads install_referrer_id, a different key from the one tested
                        // above. When it is absent, userId is null and the equals call throws into
                        // the catch.
                        String userId = extras.getString("install_referrer_id");
                        int[] startingLocation = new int[2];
                        startingLocation[0] = 0;
                        startingLocation[1] = 0;
                        startUserActivity(startingLocation, userId, userId.equals(ParseUser.getCurrentUser().getObjectId()) ? true : false);
                        overridePendingTransition(0, 0);
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        }

        mTagSelectingTextview = new TagSelectingTextView();

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // allPixels starts at 0 on every creation.
        allPixels = 0;

        homeRecordButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // A long press always opens record mode, even when signed in; a plain tap picks
                // live for signed-in users.
                startBroadcastActivityWithPermission("record");
                if (ParseUser.getCurrentUser() != null) {
                    // When the user's talkydefaultscreen flag is set, this activity closes after
                    // the other screen is started, so back does not return here.
                    if (ParseUser.getCurrentUser().getBoolean("talkydefaultscreen") == true) {
                        finish();
                    }
                }
                return true;
            }
        });

        homeRecordButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if(ParseUser.getCurrentUser() != null) {
                    startBroadcastActivityWithPermission("live");
                } else {
                    startBroadcastActivityWithPermission("record");
                }
                if (ParseUser.getCurrentUser() != null) {
                    if (ParseUser.getCurrentUser().getBoolean("talkydefaultscreen") == true) {
                        finish();
                    }
                }
                // Called after startActivity, with 0 and 0, to suppress the transition animation
                // for that launch.
                overridePendingTransition(0, 0);
            }
        });

        homeProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ParseUser.getCurrentUser() != null) {
                    int[] startingLocation = new int[2];
                    // The origin is the button's on-screen position, shifted to its horizontal
                    // centre. For a button at x=600 with width 120, x becomes 660, while y stays
                    // at its top edge.
                    v.getLocationOnScreen(startingLocation);
                    startingLocation[0] += v.getWidth() / 2;
                    startUserActivity(startingLocation, ParseUser.getCurrentUser().getObjectId(), true);
                    if (ParseUser.getCurrentUser() != null) {
                        if (ParseUser.getCurrentUser().getBoolean("talkydefaultscreen") == true) {
                            finish();
                        }
                    }
                } else {
                    // Signed-out users get the login dialog instead of the profile, and this
                    // activity stays open.
                    Util.LaunchLoginDialogWithClose(MainActivity.this);
                }
                overridePendingTransition(0, 0);
            }
        });

        homeTalkyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ParseUser.getCurrentUser() != null) {
                    startTalkyActivityWithPermission();
                    if (ParseUser.getCurrentUser() != null) {
                        if (ParseUser.getCurrentUser().getBoolean("talkydefaultscreen") == true) {
                            finish();
                        }
                    }
                } else {
                    Util.LaunchLoginDialogWithClose(MainActivity.this);
                }
                overridePendingTransition(0, 0);
            }
        });

        homeSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ParseUser.getCurrentUser() != null) {
                    Intent broadcastIntent = new Intent(MainActivity.this, SearchActivity.class);
                    broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(broadcastIntent);
                    if (ParseUser.getCurrentUser() != null) {
                        if (ParseUser.getCurrentUser().getBoolean("talkydefaultscreen") == true) {
                            finish();
                        }
                    }
                } else {
                    Util.LaunchLoginDialogWithClose(MainActivity.this);
                }
                overridePendingTransition(0, 0);
            }
        });

        homHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 Snackbar.make(popularfeed_container, "Refreshing. Please wait...", Snackbar.LENGTH_SHORT).show();
                // Refresh loads 10 items, the same page size used by setupFeed and resetFeed here.
                getNewItems(10);
            }
        });

        tvFeaturedButtonHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter is set before resetFeed so the new value is current when the feed
                // reloads.
                filterType = 0;
                resetFeed(10);

                tvAllPublicButton.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.md_grey_500));
                ivAllPublicButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.md_grey_500));

                tvLiveButton.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.md_grey_500));
                ivLiveButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.md_grey_500));

                tvFeaturedButton.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.dormero_splashScreen));
                ivFeaturedButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.dormero_splashScreen));
            }
        });

        tvAllPublicButtonHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterType = 1;
                resetFeed(10);

                tvAllPublicButton.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.dormero_splashScreen));
                ivAllPublicButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.dormero_splashScreen));

                tvLiveButton.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.md_grey_500));
                ivLiveButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.md_grey_500));

                tvFeaturedButton.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.md_grey_500));
                ivFeaturedButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.md_grey_500));
            }
        });

        tvLiveButtonHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The live tab does not change filterType or reload this feed; it opens a separate
                // screen.
                if(ParseUser.getCurrentUser() != null) {
                    Intent broadcastIntent = new Intent(MainActivity.this, LiveFeedActivity.class);
                    broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(broadcastIntent);
                    if (ParseUser.getCurrentUser() != null) {
                        if (ParseUser.getCurrentUser().getBoolean("talkydefaultscreen") == true) {
                            finish();
                        }
                    }
                } else {
                    Util.LaunchLoginDialogWithClose(MainActivity.this);
                }
                overridePendingTransition(0, 0);
            }
        });

        // Set before setupFeed so the first load uses content type 3.
        contentType = 3;
        // Runs after every listener is wired and after any routing above has started, so the feed
        // loads even when another screen was just launched.
        setupFeed(10);

        if (ParseUser.getCurrentUser() != null) {
            // The phone listener is only registered when talkydefaultscreen is false for the
            // current user.
            if (ParseUser.getCurrentUser().getBoolean("talkydefaultscreen") == false) {
                sessionListener = new SessionListener() {
                    @Override
                    public void changed(DigitsSession session) {
                        // The user is checked again inside the callback because a sign-out can
                        // happen between registration and a session change.
                        if (ParseUser.getCurrentUser() != null) {
                            ParseUser.getCurrentUser().put("phone", session.getPhoneNumber());
                            ParseUser.getCurrentUser().put("digitsId", session.getId());
                            // saveEventually queues the phone and digitsId update, so it persists
                            // even while offline.
                            ParseUser.getCurrentUser().saveEventually();
                        }
                    }
                };
                Digits.getInstance().addSessionListener(sessionListener);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Let needs every permission result, so it can run or deny the pending @AskPermission
        // call.
        Let.handle(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onShowPermissionRationale(List<String> permissionRationaleList, RuntimePermissionRequest request) {

    }
    @Override
    public void onPermissionDenied(List<DeniedPermission> deniedPermissionList) {
        // Builds a comma list of the denied permission names. For CAMERA and RECORD_AUDIO it
        // becomes "android.permission.CAMERA,android.permission.RECORD_AUDIO".
        String permissionstr = "";
        for (int i = 0; i < deniedPermissionList.size(); i++) {
            permissionstr = permissionstr + deniedPermissionList.get(i).getPermission() + ",";
        }
        // drop the trailing comma
        if (permissionstr.length() > 0) {
            // Only trimmed when something was appended. With an empty list the message starts with
            // " permissions".
            permissionstr = permissionstr.substring(0, permissionstr.length() - 1);
        }
        // Not cancelable, so back or an outside tap cannot dismiss it; OK is the only way out, and
        // OK closes the activity.
        AlertDialog.Builder permissionsdialogbuilder = new AlertDialog.Builder(this).setTitle(R.string.mcam_permissions_needed).setCancelable(false)
                        .setMessage(permissionstr + " permissions are required. Activity will close now")
                        .setPositiveButton(getResources().getString(android.R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        MainActivity.this.finish();
                                    }
                                });
       permissionsdialogbuilder.show();
    }

    // The Let aspect checks the permissions and then runs the woven body through the closure
    @AskPermission({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.FLASHLIGHT, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    private void startBroadcastActivityWithPermission(String type) {
        try {
            JoinPoint joinPoint1 = Factory.makeJP(ajc$tjp_0, this, this, type);
            // The real body runs only if Let grants every listed permission; a denial goes to
            // onPermissionDenied instead. The argument to linkClosureAndJoinPoint is passed
            // through unchanged.
            LetAspect.aspectOf().annotatedMethods(new MainActivity$AjcClosure1(new Object[]{this, type, joinPoint1}).linkClosureAndJoinPoint(69904), this);
        } catch (Throwable throwable) {
            // Any Throwable from the permission flow or from the body is thrown on to the caller.
            throw rethrow$(throwable);
        }
    }

    /**
     * Body of startBroadcastActivityWithPermission, run by the closure after permissions are
     * granted. type is "live" or "record" at every call in this class.
     */
    static final void startBroadcastActivityWithPermission_aroundBody0(MainActivity activity, String type, JoinPoint joinPoint)  {
        Util.startBroadcastActivity(activity, type);
    }

    @AskPermission({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.FLASHLIGHT, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    private void startTalkyActivityWithPermission() {
        try {
            // Same flow as the broadcast path, with no arguments carried in the join point.
            JoinPoint joinPoint1 = Factory.makeJP(ajc$tjp_1, this, this);
            LetAspect.aspectOf().annotatedMethods(new MainActivity$AjcClosure3(new Object[]{this, joinPoint1}).linkClosureAndJoinPoint(69904), this);
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    /**
     * Body of startTalkyActivityWithPermission, reached only after Let has granted every listed
     * permission.
     */
    static final void startTalkyActivityWithPermission_aroundBody2(MainActivity activity, JoinPoint joinPoint)  {
        Util.startTalkyActivity(activity);
    }




}
