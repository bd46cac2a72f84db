/*
 * Hosts a screen for sending short video messages to selected users, made of a pager of user
 * lists, a search field, a bottom bar and a record button whose long press drives a camera
 * fragment. Start intents and new intents are dispatched on their extras to other screens.
 * Recording is toggled through clickRecordButton on the fragment tagged "fragmentTag". sendVideo
 * builds a TalkyVideoMessage, starts conversion and a countdown in MyRunnable, and uploads only if
 * the countdown ends with conversion done and no cancel. Otto events drive the progress bar, while
 * longpressactivated and cancelShortVideoSend are shared by touch handlers, events and the timer.
 */
package in.dormero.android.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.canelmas.let.AskPermission;
import com.canelmas.let.DeniedPermission;
import com.canelmas.let.Let;
import com.canelmas.let.RuntimePermissionListener;
import com.canelmas.let.RuntimePermissionRequest;
import com.crashlytics.android.Crashlytics;
import com.digits.sdk.android.Digits;
import com.digits.sdk.android.DigitsSession;
import com.digits.sdk.android.SessionListener;
import com.localytics.android.Localytics;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.parse.GetCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.squareup.otto.Subscribe;

import in.dormero.android.R;
import in.dormero.android.extras.Util;
import in.dormero.android.fragments.CameraShortFragment2;
import in.dormero.android.fragments.SearchUsersFragment;
import in.dormero.android.fragments.TalkyVideoMessagesUsersFragment;
import in.dormero.android.handlers.SmartFragmentStatePagerAdapter;
import in.dormero.android.models.DataResult;
import in.dormero.android.models.EmulateTalkyRecordingOver;
import in.dormero.android.models.EmulateTalkyRecordingStart;
import in.dormero.android.models.OttoSearchUsersFollowersFeedReady;
import in.dormero.android.models.TalkyVideoMessage;
import in.dormero.android.models.UploadFileProgress;
import in.dormero.android.models.UploadFileProgressOver;
import in.dormero.android.models.VideoResamplerProgress;
import in.dormero.android.views.AspectFrameLayoutFixedWidth;

import io.branch.referral.Branch;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements TextWatcher so typing in etSearchInput reaches the user list fragment. It also takes
 * that fragment's ActivityListener callbacks and acts as the Let listener for the permission
 * request behind startBroadcastActivityWithPermission.
 */
public class TalkyActivity extends BaseVideoMessageActivity implements TextWatcher, TalkyVideoMessagesUsersFragment.ActivityListener, RuntimePermissionListener {

    @InjectView(R.id.homeHomeButton)
    ImageButton homeHomeButton;
    @InjectView(R.id.homeRecordButton)
    ImageButton homeRecordButton;
    @InjectView(R.id.homeProfileButton)
    ImageButton homeProfileButton;
    /**
     * Receives every touch on homeRecordButton. Its SwipeGestureDetector turns a long press into
     * the start of recording and a single tap into a hint tooltip.
     */
    private GestureDetector gestureDetector;
    /**
     * True until the first onResume, which skips the feed refresh that later resumes perform.
     */
    private boolean firstLoad = true;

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

    @InjectView(R.id.shortrecordercontainerholder)
    AspectFrameLayoutFixedWidth shortrecordercontainerholder;

    @InjectView(R.id.shortrecordercontainer)
    RelativeLayout shortrecordercontainer;

    @InjectView(R.id.cancelSendVideo)
    RelativeLayout cancelSendVideo;

    @InjectView(R.id.sendingCounter)
    TextView sendingCounter;

    @InjectView(R.id.searchactivitycontainer)
    PercentRelativeLayout searchactivitycontainer;

    @InjectView(R.id.pendingTalky)
    RelativeLayout pendingTalky;

    /**
     * Created in onCreate before the pager receives it. Handlers call getRegisteredFragment on it
     * to reach the live fragment at the current position.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    @InjectView(R.id.pager)
    ViewPager mViewPager;
    @InjectView(R.id.viewpagertab)
    SmartTabLayout viewPagerTab;
    @InjectView(R.id.myProgressBar)
    ProgressBar myProgressBar;
    /**
     * The compression task last started by sendVideo, kept so the cancel button can stop it. It
     * stays null until a compressed send begins.
     */
    BaseVideoMessageActivity.ResampleTask task;

    /**
     * Set only for users with talkydefaultscreen, so onDestroy removes exactly the listener that
     * was added.
     */
    private SessionListener sessionListener;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted here,
     * MyRunnable among them, run on the UI thread. The cancel button and MyRunnable clear all of
     * its callbacks to stop the countdown.
     */
    private Handler trackSendTimerHandler = new Handler();

    /**
     * Switches how search works by page. On page 0, typing filters users live through
     * afterTextChanged and the search button is hidden. On page 1, the watcher is removed and a
     * search runs only through searchbtn. Both branches clear the text and focus so no old query
     * carries over, and each one tags the shown screen for analytics.
     */
    ViewPager.SimpleOnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    etSearchInput.addTextChangedListener(TalkyActivity.this);
                    searchbtn.setVisibility(View.GONE);
                    etSearchInput.setText("");
                    etSearchInput.clearFocus();
                    Localytics.tagScreen(TalkyVideoMessagesUsersFragment.class.getSimpleName());
                    break;
                case 1:
                    searchbtn.setVisibility(View.VISIBLE);
                    etSearchInput.setText("");
                    etSearchInput.clearFocus();
                    etSearchInput.removeTextChangedListener(TalkyActivity.this);
                    Localytics.tagScreen(SearchUsersFragment.class.getSimpleName());
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Arrives through the Otto bus. It gives the record button the same raised, enlarged red look
     * as a real long press and marks recording as active, but does not call clickRecordButton.
     * cancelShortVideoSend is reset so a later countdown is not treated as cancelled.
     */
    @Subscribe
    public void emulateTalkyRecordingStart(EmulateTalkyRecordingStart etrs) {
        cancelShortVideoSend = false;
        longpressactivated = true;
        homeRecordButton.setColorFilter(getResources().getColor(R.color.md_red_500));
        homeRecordButton.animate().setInterpolator(new OvershootInterpolator()).scaleX(2f).scaleY(2f);
        homeRecordButton.animate().translationYBy(-24f);
    }

    @Subscribe
    public void emulateTalkyRecordingOver(EmulateTalkyRecordingOver etro) {
        // The button is reset only while the recording look is active, so a stray event does not
        // run the drop animation from -24 when the button was never raised. The lighter color is
        // restored either way.
        if(longpressactivated) {
            longpressactivated = false;
            homeRecordButton.animate().scaleX(1f).scaleY(1f);
            ObjectAnimator anim = ObjectAnimator.ofFloat(homeRecordButton, "translationY", -24f, 0f);
            anim.setStartDelay(0);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            anim.start();
        }
        homeRecordButton.setColorFilter(getResources().getColor(R.color.md_red_300));
    }

    /**
     * Conversion fills the first half of the secondary progress. The fraction is scaled to
     * percent, cut to an int and then halved, so 0.6 becomes 60 and then 30. The view is changed
     * through runOnUiThread because views may only be touched on the UI thread.
     */
    @Subscribe
    public void gotResamplerProgress(final VideoResamplerProgress resamplesprogress) {
        if (resamplesprogress != null) {
            final int progress = (int) (resamplesprogress.progress*100)/2;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    myProgressBar.setSecondaryProgress(progress);
                }
            });
        }
    }
    /**
     * Upload progress is placed on the bar according to whether compression ran first, using the
     * same condition that picks the compression path in sendVideo. With compression on API 18 and
     * later, the value is cast, halved and offset into the second half, so 40 shows as 20 + 50 =
     * 70. Without compression, the value fills the bar directly.
     */
    @Subscribe
    public void gotUploadProgress(final UploadFileProgress uploadFileProgress) {
        if (Util.isAPI18() && ParseUser.getCurrentUser().getBoolean("compressFiles")) {
            if (uploadFileProgress != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myProgressBar.setSecondaryProgress((int) uploadFileProgress.progress/2+50);
                    }
                });
            }
        }
        else {
            if (uploadFileProgress != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myProgressBar.setSecondaryProgress((int) uploadFileProgress.progress);
                    }
                });
            }
        }
    }

    /**
     * Clears the secondary progress once an upload reports that it is over.
     */
    @Subscribe
    public void gotUploadProgressOver(final UploadFileProgressOver uploadFileProgressOver) {
        if (uploadFileProgressOver != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    myProgressBar.setSecondaryProgress(0);
                }
            });
        }
    }

    /**
     * When the followers feed reports ready, this waits 500 ms and then places the recorder holder
     * 1000 px to the right, fully opaque. It slides the holder left by 1000 px back to its resting
     * place with an overshoot. The camera fragment is attached through showShortRecorder only
     * after that slide ends.
     */
    @Subscribe
    public void FollowersFeedReady(OttoSearchUsersFollowersFeedReady event) {
        if (event.isReady) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    shortrecordercontainerholder.setAlpha(1f);
                    shortrecordercontainerholder.setTranslationX(1000);
                    shortrecordercontainerholder.animate().translationXBy(-1000).setStartDelay(0).setInterpolator(new OvershootInterpolator()).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            showShortRecorder();
                        }
                    });
                }
            }, 500);
        }
    }


    /**
     * Fragment for a page that shows fixed "Coming Soon" text. Its section number travels in the
     * arguments bundle.
     */
    public static class PlaceholderFragment extends Fragment {

        private static final String ARG_SECTION_NUMBER = "section_number";

        public PlaceholderFragment() {
        }

        /**
         * The number is passed through arguments rather than a constructor parameter, so it
         * survives when the system recreates the fragment through the empty constructor.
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
            // attachToRoot is false because the fragment manager attaches the returned view
            // itself. With arguments, both labels get text; without them only the first label
            // does, and the second keeps its layout text.
            View rootView = inflater.inflate(
                    R.layout.fragment_sample, container, false);
            TextView tv = (TextView) rootView.findViewById(R.id.section_label);
            TextView tv2 = (TextView) rootView.findViewById(R.id.section_label2);
            if (getArguments() != null) {

                getArguments().getInt(ARG_SECTION_NUMBER);
                tv.setText("Coming Soon");
                tv2.setText("Create Groups and more");
            } else {
                tv.setText("Coming Soon");
            }
            return rootView;
        }
    }

    /**
     * Sorts a drag from (x1, y1) to (x2, y2) into a direction code. The y values are subtracted in
     * reverse because screen y grows downward, so an upward drag gives a positive angle: from (0,
     * 100) to (0, 0), atan2(100, 0) is 90 degrees and yields 1. Code 2 covers leftward, 3 downward
     * and 4 rightward. The checks run in order, so a boundary such as 135 takes the first range
     * that contains it.
     */
    private int getSlope(float x1, float y1, float x2, float y2) {
        Double angle = Math.toDegrees(Math.atan2(y1 - y2, x2 - x1));
        if (angle > 45 && angle <= 135)
            return 1;
        if (angle >= 135 && angle <= 180 || angle < -135 && angle >= -180)
            return 2;
        if (angle < -45 && angle >= -135)
            return 3;
        if (angle > -45 && angle <= 45)
            return 4;
        return 0;
    }

    /**
     * For users with talkydefaultscreen, leaving needs a second back press within 4000 ms. A press
     * at 10000 ms shows the toast and stores lastPress; another at 12000 ms exits, while one at
     * 15000 ms only shows the toast again. For everyone else, back exits at once. Transition
     * animations are turned off in both cases.
     */
    @Override
    public void onBackPressed() {
        Toast onBackPressedToast = Toast.makeText(this, R.string.press_once_again_to_exit,
                Toast.LENGTH_LONG);
        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getBoolean("talkydefaultscreen")) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastPress > 4000) {
                onBackPressedToast.show();
                lastPress = currentTime;
            } else {
                onBackPressedToast.cancel();
                super.onBackPressed();
                overridePendingTransition(0, 0);
            }
        }
        else {
            super.onBackPressed();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Live search: each text change is passed to searchUsers on the fragment at page 0. The
     * instanceof check also skips a null fragment when that page has not been created yet.
     */
    @Override
    public void afterTextChanged(Editable s) {
        int position = mViewPager.getCurrentItem();
        switch (position) {
            case 0:
                Fragment fragment = mSectionsPagerAdapter.getRegisteredFragment(position);
                if (fragment instanceof TalkyVideoMessagesUsersFragment) {
                    ((TalkyVideoMessagesUsersFragment) fragment).searchUsers(s.toString());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a listener that onCreate actually registered gets removed.
        if (sessionListener != null) {
            Digits.getInstance().removeSessionListener(sessionListener);
        }
        overridePendingTransition(0, 0);
    }

    /**
     * Handles notification and link extras when the running activity is brought forward. The new
     * intent is stored so later getIntent calls, such as the one in showShortRecorder, see these
     * extras. The branches mirror the logged-in part of onCreate without the activityname case,
     * and only the first matching branch runs.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.setIntent(intent);
        setIntent(intent);
        Bundle params = intent.getExtras();
        ParseUser currentUser = ParseUser.getCurrentUser();
        try {
            // Nothing is dispatched when no user is logged in or the intent carries no extras.
            if (currentUser != null && params != null) {
                String type = params.getString("notificationtype");
                if (type != null && type.equals("20sreplayavailable")) {
                    Intent broadcastIntent = new Intent(TalkyActivity.this, MainActivity.class);
                    broadcastIntent.putExtra("filtertype",1);
                    broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(broadcastIntent);
                }
                else if (type != null && type.equals("userfollowednotification")) {
                    String userid = params.getString("userfollowedid");
                    int positions[] = new int[2];
                    positions[0] = 0;
                    positions[1] = 0;
                    // The profile opens as the user's own when the followed id equals the current
                    // user's id. A missing id throws on equals and is only logged by the catch
                    // below.
                    startUserActivity(positions,userid, userid.equals(ParseUser.getCurrentUser().getObjectId()) ? true : false);
                    overridePendingTransition(0, 0);
                }
                else if (type != null && type.equals("requeststreamnotification")) {
                    // Defaults to an empty string so the analytics map never receives a null
                    // value.
                    String requesterid = "";
                    if (params.getString("requesterid") != null) {
                        requesterid = params.getString("requesterid");
                    }
                    Map<String, String> values = new HashMap<String, String>();
                    values.put("analytics_event_attributes_user_id", requesterid);
                    values.put("analytics_event_attributes_my_id", ParseUser.getCurrentUser().getObjectId());
                    Localytics.tagEvent("analytics_event_requested_stream_intent", values);
                    Localytics.incrementProfileAttribute("analytics_profile_attributes_requested_stream_intent", 1, Localytics.ProfileScope.APPLICATION);
                    startBroadcastActivityWithPermission("live");
                }
                else if (type != null && type.equals("usercommented")) {
                    String streamId = "";
                    if (params.getString("streamId") != null) {
                        streamId = params.getString("streamId");
                    }
                    Map<String, String> values = new HashMap<String, String>();
                    values.put("analytics_event_attributes_stream_id", streamId);
                    values.put("analytics_event_attributes_my_id", ParseUser.getCurrentUser().getObjectId());
                    Localytics.tagEvent("analytics_event_commented_open_intent", values);
                    Localytics.incrementProfileAttribute("analytics_profile_attributes_commented_open_intent", 1, Localytics.ProfileScope.APPLICATION);
                    Util.startSinglePostActivity(TalkyActivity.this, streamId, true);
                }
                else if (type != null && type.equals("incomingtalky")) {
                    Map<String, String> values = new HashMap<String, String>();
                    Localytics.tagEvent("analytics_event_talky_open_intent", values);
                    Localytics.incrementProfileAttribute("analytics_profile_attributes_talky_open_intent", 1, Localytics.ProfileScope.APPLICATION);
                    Util.startTalkyActivity(TalkyActivity.this);
                }
                else if (type != null && type.equals("userupdatedprofile")) {
                    String senderid = params.getString("senderid");
                    int positions[] = new int[2];
                    positions[0] = 0;
                    positions[1] = 0;
                    startUserActivity(positions, senderid, senderid.equals(ParseUser.getCurrentUser().getObjectId()) ? true : false);
                }
                else if (params.getString("streamId") != null) {
                    String streamId = params.getString("streamId");
                    if (streamId.length() > 0) {

                        Util.startMediaPlayerActivity(this, params, true);
                    }
                }
                else if (params.getString("install_referrer_id") != null) {
                    String referredId = params.getString("install_referrer_id");
                    int positions[] = new int[2];
                    positions[0] = 0;
                    positions[1] = 0;
                    startUserActivity(positions,referredId,referredId.equals(ParseUser.getCurrentUser().getObjectId()) ? true:false);
                    overridePendingTransition(0, 0);
                }
            }
        }catch(Exception ex) {
            Crashlytics.logException(ex);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setUseImmersiveMode(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talky);
        // Views are bound right after the layout is set. Every later line of onCreate relies on
        // these fields being non-null.
        ButterKnife.inject(this);
        // The holder takes the screen's width-to-height ratio, for example 1080 / 1920 = 0.5625.
        // Doubles are used so the division does not truncate to 0.
        shortrecordercontainerholder.setAspectRatio((double) screenWidth / (double) screenHeight);
        Localytics.registerPush("YOUR_GCM_SENDER_ID");
        gestureDetector = new GestureDetector(this, new SwipeGestureDetector());
        etSearchInput.setHintTextColor(getResources().getColor(R.color.md_grey_400));
        // Hidden at start because the pager opens on page 0, where searching is live.
        searchbtn.setVisibility(View.GONE);

        // Without a logged-in user, only a request to record or go live is honored, and both pass
        // through the permission request first.
        if (ParseUser.getCurrentUser() == null) {
            Bundle params = getIntent().getExtras();
            if (params != null) {
                try {
                    String activityname = params.getString("activityname");
                    if (activityname != null && activityname.length()>0 && activityname.equals("MediaRecorderActivity")) {
                        startBroadcastActivityWithPermission("record");
                    }
                    else if (activityname != null && activityname.length()>0 && activityname.equals("BroadcastActivity")) {
                        startBroadcastActivityWithPermission("live");
                    }
                }catch(Exception ex) {
                    Crashlytics.logException(ex);
                }
            }
        }
        else {
            // Tags crash reports and deep link attribution with the user's id before any
            // navigation below.
            Crashlytics.getInstance().core.setUserIdentifier(ParseUser.getCurrentUser().getObjectId());
            Branch branch = Branch.getInstance(getApplicationContext());
            branch.setIdentity(ParseUser.getCurrentUser().getObjectId());
            Bundle params = getIntent().getExtras();
            if (params != null) {
                try {
                    String type = params.getString("notificationtype");
                    // This is the same dispatch as onNewIntent plus an activityname branch.
                    // notificationtype is checked before streamId, activityname and
                    // install_referrer_id, so at most one screen is opened.
                    if (type != null && type.equals("20sreplayavailable")) {
                        Intent broadcastIntent = new Intent(TalkyActivity.this, MainActivity.class);
                        broadcastIntent.putExtra("filtertype",1);
                        broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(broadcastIntent);
                    }
                    else if (type != null && type.equals("userfollowednotification")) {
                        String userid = params.getString("userfollowedid");
                        int positions[] = new int[2];
                        positions[0] = 0;
                        positions[1] = 0;
                        startUserActivity(positions,userid, userid.equals(ParseUser.getCurrentUser().getObjectId()) ? true : false);
                        overridePendingTransition(0, 0);
                    }
                    else if (type != null && type.equals("requeststreamnotification")) {
                        String requesterid = "";
                        if (params.getString("requesterid") != null) {
                            requesterid = params.getString("requesterid");
                        }
                        Map<String, String> values = new HashMap<String, String>();
                        values.put("analytics_event_attributes_user_id", requesterid);
                        values.put("analytics_event_attributes_my_id", ParseUser.getCurrentUser().getObjectId());
                        Localytics.tagEvent("analytics_event_requested_stream_intent", values);
                        Localytics.incrementProfileAttribute("analytics_profile_attributes_requested_stream_intent", 1, Localytics.ProfileScope.APPLICATION);
                        startBroadcastActivityWithPermission("live");
                    }
                    else if (type != null && type.equals("usercommented")) {
                        String streamId = "";
                        if (params.getString("streamId") != null) {
                            streamId = params.getString("streamId");
                        }
                        Map<String, String> values = new HashMap<String, String>();
                        values.put("analytics_event_attributes_stream_id", streamId);
                        values.put("analytics_event_attributes_my_id", ParseUser.getCurrentUser().getObjectId());
                        Localytics.tagEvent("analytics_event_commented_open_intent", values);
                        Localytics.incrementProfileAttribute("analytics_profile_attributes_commented_open_intent", 1, Localytics.ProfileScope.APPLICATION);
                        Util.startSinglePostActivity(TalkyActivity.this, streamId, true);
                    }
                    else if (type != null && type.equals("incomingtalky")) {
                        Map<String, String> values = new HashMap<String, String>();
                        Localytics.tagEvent("analytics_event_talky_open_intent", values);
                        Localytics.incrementProfileAttribute("analytics_profile_attributes_talky_open_intent", 1, Localytics.ProfileScope.APPLICATION);
                        Util.startTalkyActivity(TalkyActivity.this);
                    }
                    else if (type != null && type.equals("userupdatedprofile")) {
                        String senderid = params.getString("senderid");
                        int positions[] = new int[2];
                        positions[0] = 0;
                        positions[1] = 0;
                        startUserActivity(positions, senderid, senderid.equals(ParseUser.getCurrentUser().getObjectId()) ? true : false);
                        overridePendingTransition(0, 0);
                    }
                    else if (params.getString("streamId") != null) {
                        String streamId = params.getString("streamId");
                        if (streamId.length() > 0) {
                            Util.startMediaPlayerActivity(this, params, true);
                        }
                    }
                    else if (params.getString("activityname") != null) {
                        String activityname = params.getString("activityname");
                        if (activityname != null && activityname.length()>0 && activityname.equals("MediaRecorderActivity")) {
                            startBroadcastActivityWithPermission("record");
                        }
                        else if (activityname != null && activityname.length()>0 && activityname.equals("BroadcastActivity")) {
                            startBroadcastActivityWithPermission("live");
                        }
                    }
                    else if (params.getString("install_referrer_id") != null) {
                        String referredId = params.getString("install_referrer_id");
                        int positions[] = new int[2];
                        positions[0] = 0;
                        positions[1] = 0;
                        startUserActivity(positions,referredId,referredId.equals(ParseUser.getCurrentUser().getObjectId()) ? true:false);
                        overridePendingTransition(0, 0);
                    }
                }catch(Exception ex) {
                    Crashlytics.logException(ex);
                }
            }
        }
        // Attaches the watcher for live search on the first page, which is the page shown at
        // start.
        etSearchInput.addTextChangedListener(this);
        // Cancels a pending send. It stops compression, sets cancelShortVideoSend so MyRunnable
        // neither reposts nor uploads, and drops every queued countdown callback. The source and
        // converted files of the message stored for finalVideoUri are removed along with its map
        // entry, and the camera fragment's progress is reset.
        cancelSendVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (task != null) {
                    task.cancel(true);
                }
                cancelShortVideoSend = true;
                trackSendTimerHandler.removeCallbacksAndMessages(null);
                cancelSendVideo.setVisibility(View.GONE);
                if (map.containsKey(finalVideoUri)) {
                    TalkyVideoMessage svm = map.get(finalVideoUri);
                    Util.cleanupFiles(svm.getSourceUrl(), svm.getConvertedSourceUrl());
                    map.remove(finalVideoUri);
                }
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("fragmentTag");

                if (fragment instanceof CameraShortFragment2) {
                    ((CameraShortFragment2) fragment).resetProgress();
                }
                // The secondary progress is cleared 1500 ms after the cancel. The null check
                // covers a bar already released by reset.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (myProgressBar != null) {
                                    myProgressBar.setSecondaryProgress(0);
                                }
                            }
                        });
                    }
                }, 1500);
                // Logs the cancel with the allowed length and the recorded length, computed as
                // getRecordingEnd() minus getRecordingStart(); for example 7000 - 3000 = 4000.
                Map<String, String> values = new HashMap<String, String>();
                values.put("analytics_event_attributes_user_id", ParseUser.getCurrentUser().getObjectId());
                values.put("analytics_event_attributes_selected_video_source", finalVideoUri);
                values.put("analytics_event_attributes_recorded_video_allowed_duration", String.valueOf(getLengthLimit()));
                values.put("analytics_event_attributes_recorded_video_recorded_duration", String.valueOf(getRecordingEnd() - getRecordingStart()));
                Localytics.tagEvent("analytics_event_talky_cancelled", values);
            }
        });
        // Each touch goes to gestureDetector first, which recognizes the long press and single
        // tap. This listener only colors the button and ends recording on release. The detector's
        // return value is ignored; the handled flag alone decides whether the event is consumed.
        homeRecordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;
                gestureDetector.onTouchEvent(event);
                int action = MotionEventCompat.getActionMasked(event);
                switch (action) {
                    // Returning true for the down event keeps the rest of the gesture coming to
                    // this listener.
                    case (MotionEvent.ACTION_DOWN):
                        homeRecordButton.setColorFilter(getResources().getColor(R.color.md_red_500));
                        handled = true;
                        break;
                    case (MotionEvent.ACTION_MOVE):
                        break;
                    // On release, if a long press started recording, the button shrinks and drops
                    // from -24 back to 0. When that animation ends, clickRecordButton is called on
                    // the camera fragment again. CANCEL and OUTSIDE below do the same, so
                    // recording also ends when the system takes the gesture away.
                    case (MotionEvent.ACTION_UP): {
                        if(longpressactivated) {
                            longpressactivated = false;
                            homeRecordButton.animate().scaleX(1f).scaleY(1f);
                            ObjectAnimator anim = ObjectAnimator.ofFloat(homeRecordButton, "translationY", -24f, 0f);
                            anim.setStartDelay(0);
                            anim.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("fragmentTag");
                                    if (fragment instanceof CameraShortFragment2) {
                                        ((CameraShortFragment2) fragment).clickRecordButton();
                                    }
                                }
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    super.onAnimationStart(animation);
                                }
                            });
                            anim.start();
                        }
                        handled = true;
                        homeRecordButton.setColorFilter(getResources().getColor(R.color.md_red_300));
                        break;
                    }
                    case (MotionEvent.ACTION_CANCEL):
                    {
                        if(longpressactivated) {
                            longpressactivated = false;
                            homeRecordButton.animate().scaleX(1f).scaleY(1f);
                            ObjectAnimator anim = ObjectAnimator.ofFloat(homeRecordButton, "translationY", -24f, 0f);
                            anim.setStartDelay(0);
                            anim.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("fragmentTag");
                                    if (fragment instanceof CameraShortFragment2) {
                                        ((CameraShortFragment2) fragment).clickRecordButton();
                                    }
                                }
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    super.onAnimationStart(animation);
                                }
                            });
                            anim.start();
                        }
                        handled = true;
                        homeRecordButton.setColorFilter(getResources().getColor(R.color.md_red_300));
                        break;
                        }
                    case (MotionEvent.ACTION_OUTSIDE):
                    {
                        if(longpressactivated) {
                            longpressactivated = false;
                            homeRecordButton.animate().scaleX(1f).scaleY(1f);
                            ObjectAnimator anim = ObjectAnimator.ofFloat(homeRecordButton, "translationY", -24f, 0f);
                            anim.setStartDelay(0);
                            anim.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("fragmentTag");
                                    if (fragment instanceof CameraShortFragment2) {
                                        ((CameraShortFragment2) fragment).clickRecordButton();
                                    }
                                }
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    super.onAnimationStart(animation);
                                }
                            });
                            anim.start();
                        }
                        handled = true;
                        homeRecordButton.setColorFilter(getResources().getColor(R.color.md_red_300));
                        break;
                    }
                    default :
                        break;
                }
                return handled;
            }
        });
        // Opens the user's own profile, animating from the button's horizontal center; a left edge
        // of 200 with width 100 gives x = 250. This activity stays open only when it is the user's
        // default screen and finishes otherwise. Without a user, a login dialog is shown instead.
        homeProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ParseUser.getCurrentUser() != null) {
                    int positions[] = new int[2];
                    v.getLocationOnScreen(positions);
                    positions[0] = positions[0] + v.getWidth() / 2;
                    startUserActivity(positions,ParseUser.getCurrentUser().getObjectId(), true);
                    if (ParseUser.getCurrentUser() == null || !ParseUser.getCurrentUser().getBoolean("talkydefaultscreen")) {
                        finish();
                    }
                }
                else {
                    Util.LaunchLoginDialogWithClose(TalkyActivity.this);
                }
                overridePendingTransition(0, 0);
            }
        });
        // Returns to MainActivity, clearing activities above an existing instance of it. This
        // activity finishes unless it is the default screen.
        homeHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent broadcastIntent = new Intent(TalkyActivity.this, MainActivity.class);
                broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(broadcastIntent);
                if (ParseUser.getCurrentUser() == null || !ParseUser.getCurrentUser().getBoolean("talkydefaultscreen")) {
                    finish();
                }
                overridePendingTransition(0, 0);
            }
        });
        // Refreshes the user list. A selection is cleared only if one exists, and then both the
        // incoming videos and the followers are reloaded.
        homeTalkyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = mViewPager.getCurrentItem();
                Fragment fragment = mSectionsPagerAdapter.getRegisteredFragment(position);
                if (fragment instanceof TalkyVideoMessagesUsersFragment) {
                    if (DataResult.getInstance().getData().size() > 0) {
                        ((TalkyVideoMessagesUsersFragment) fragment).clearSelectionWithResettingData();
                    }
                    ((TalkyVideoMessagesUsersFragment) fragment).refillIncomingVideosFeed();
                    ((TalkyVideoMessagesUsersFragment) fragment).refillFollowersFeed();
                }
            }
        });
        // Follows the same pattern as the profile button: it needs a logged-in user and finishes
        // this activity unless it is the default screen.
        homeSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ParseUser.getCurrentUser() != null) {

                    Intent broadcastIntent = new Intent(TalkyActivity.this, SearchActivity.class);
                    broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(broadcastIntent);
                    if (ParseUser.getCurrentUser() == null || !ParseUser.getCurrentUser().getBoolean("talkydefaultscreen")) {
                        finish();
                    }
                }
                else {
                    Util.LaunchLoginDialogWithClose(TalkyActivity.this);
                }
                overridePendingTransition(0, 0);
            }
        });
        // The adapter is set before viewPagerTab.setViewPager so the tab strip has pages to build
        // from. The page listener is given to the tab layout, not to the pager.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPagerTab.setOnPageChangeListener(mPageChangeListener);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        viewPagerTab.setViewPager(mViewPager);
        // Searches on demand for the page where typing does not search. It acts only when the
        // current fragment is a SearchUsersFragment.
        searchbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = mViewPager.getCurrentItem();
                Fragment fragment = mSectionsPagerAdapter.getRegisteredFragment(position);
                if (fragment instanceof SearchUsersFragment) {
                    ((SearchUsersFragment) fragment).performSearchQuery(etSearchInput.getText().toString());
                }
            }
        });
        // Clearing the text also fires afterTextChanged, so on page 0 searchUsers runs with an
        // empty query before the SearchUsersFragment check here.
        searchclearbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearchInput.setText("");
                etSearchInput.clearFocus();
                int position = mViewPager.getCurrentItem();
                Fragment fragment = mSectionsPagerAdapter.getRegisteredFragment(position);
                if (fragment instanceof SearchUsersFragment) {
                    ((SearchUsersFragment) fragment).clearSearchQuery();
                }
            }
        });
        Localytics.tagScreen(SearchUsersFragment.class.getSimpleName());
        // The Digits listener copies a changed session's phone number and id onto the user and
        // saves them with saveEventually. It is kept in sessionListener so onDestroy can remove
        // it.
        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getBoolean("talkydefaultscreen")) {
            sessionListener = new SessionListener() {

                @Override
                public void changed(DigitsSession newSession) {
                    if (ParseUser.getCurrentUser() != null) {
                        ParseUser.getCurrentUser().put("phone", newSession.getPhoneNumber());
                        ParseUser.getCurrentUser().put("digitsId", newSession.getId());
                        ParseUser.getCurrentUser().saveEventually();
                    }
                }
            };
            Digits.getInstance().addSessionListener(sessionListener);
        }
    }

    /**
     * No rationale is shown to the user.
     */
    @Override
    public void onShowPermissionRationale(List<String> permissionList, RuntimePermissionRequest permissionRequest) {
    }

    /**
     * Joins the denied permission names with commas and drops the trailing comma. Denied CAMERA
     * and RECORD_AUDIO give "android.permission.CAMERA,android.permission.RECORD_AUDIO", and an
     * empty list leaves the string empty. The dialog cannot be closed with back or by touching
     * outside it, and its OK button finishes the activity.
     */
    @Override
    public void onPermissionDenied(List<DeniedPermission> deniedPermissionList){
        String permissionsNeeded = "";
        for (int i = 0; i < deniedPermissionList.size(); i++)
            permissionsNeeded += deniedPermissionList.get(i).getPermission() + ",";

        if (permissionsNeeded.length() > 0)
            permissionsNeeded = permissionsNeeded.substring(0, permissionsNeeded.length() - 1);
        AlertDialog.Builder builder = new AlertDialog.Builder(TalkyActivity.this);
        builder.setTitle(R.string.mcam_permissions_needed);
        builder.setCancelable(false);
        builder.setMessage(permissionsNeeded + " permissions are required. Activity will close now");
        builder.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Let.handle(this, requestCode, permissions, grantResults);
    }

    /**
     * Through the annotation, Let requests all six permissions before the body runs. A denial is
     * reported through onPermissionDenied.
     */
    @AskPermission({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.FLASHLIGHT,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION})
    private void startBroadcastActivityWithPermission(String type) {
        Util.startBroadcastActivity(TalkyActivity.this, type);
    }

    /**
     * For another user, the user is fetched in the background before the profile opens. A
     * ParseException is logged and nothing is opened.
     */
    private void startUserActivity(final int[] startingLocation, String userid, boolean goingMyProfile) {
        if (goingMyProfile == false) {
            ParseObject.createWithoutData(ParseUser.class, userid).fetchIfNeededInBackground(new GetCallback<ParseUser>() {
                @Override
                public void done(ParseUser user, ParseException pex) {
                    if (pex == null) {
                        UserProfileActivity.startUserProfileFromLocation(startingLocation, TalkyActivity.this, user, false);
                        overridePendingTransition(0, 0);
                    } else {
                        Crashlytics.logException(pex);
                    }
                }
            });
        } else {
            // The user's own profile uses the current user directly, with no fetch.
            UserProfileActivity.startUserProfileFromLocation(startingLocation, TalkyActivity.this, ParseUser.getCurrentUser(), true);
        }
    }

    /**
     * Each return to the screen updates the pending badge from the user's hasPendingTalky flag.
     * The first resume after onCreate skips the feed refresh. Later resumes clear any selection,
     * reload incoming videos and reload followers only if needed.
     */
    @Override
    protected void onResume() {
        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getBoolean("hasPendingTalky")) {
            pendingTalky.setVisibility(View.VISIBLE);
        } else {
            pendingTalky.setVisibility(View.GONE);
        }
        Localytics.tagScreen(TalkyActivity.class.getSimpleName());
        if (firstLoad) {
            firstLoad = false;
        } else {
                    int position = mViewPager.getCurrentItem();
                    Fragment fragment = mSectionsPagerAdapter.getRegisteredFragment(position);
                    if (fragment instanceof TalkyVideoMessagesUsersFragment) {
                        if (DataResult.getInstance().getData().size() > 0) {
                            ((TalkyVideoMessagesUsersFragment) fragment).clearSelectionWithResettingData();
                        }
                        ((TalkyVideoMessagesUsersFragment) fragment).refillIncomingVideosFeed();
                        ((TalkyVideoMessagesUsersFragment) fragment).refillFollowersFeedIfNeeded();
                    }
            }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Supplies the pager's fragments. getCount returns 1, so the pager shows only position 0, the
     * user list built for the current user. getItem reads the current user's id, so it needs a
     * logged-in user.
     */
    public class SectionsPagerAdapter extends SmartFragmentStatePagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = TalkyVideoMessagesUsersFragment.newInstance(ParseUser.getCurrentUser().getObjectId(), TalkyActivity.this);
                    break;
                case 1:
                    fragment = PlaceholderFragment.newInstance(position + 1);
                    break;
                default:
                    fragment = TalkyVideoMessagesUsersFragment.newInstance(ParseUser.getCurrentUser().getObjectId(), TalkyActivity.this);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 1;
        }

        /**
         * Titles the tabs; every position other than 1 is titled "Talky".
         */
        @Override
        public CharSequence getPageTitle(int position) {
            Locale.getDefault();
            switch (position) {
                case 0:
                    return "Talky";
                case 1:
                    return "Groups";
            }
            return "Talky";
        }
    }

    /**
     * Gesture callbacks for homeRecordButton, fed by its touch listener.
     */
    private class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {


        /**
         * Computes the direction code but returns false for every code, so no fling is treated as
         * handled.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            int tempxy = getSlope(e1.getX(), e1.getY(), e2.getX(), e2.getY());
            switch (tempxy) {
                default:
                    return false;
            }
        }

        /**
         * Reports the down event as handled.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * Recording starts only if DataResult holds at least one selected recipient or the user is
         * an admin. In that case it marks the long press, raises and enlarges the button, and
         * calls clickRecordButton. Otherwise a tooltip asking the user to select recipients
         * appears above the button and closes on a touch or after 3000 ms.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            cancelShortVideoSend = false;
                if (DataResult.getInstance().getData().size() > 0 || isAdmin) {
                    longpressactivated = true;
                    homeRecordButton.setColorFilter(getResources().getColor(R.color.md_red_500));
                    homeRecordButton.animate().setInterpolator(new OvershootInterpolator()).scaleX(2f).scaleY(2f);
                    homeRecordButton.animate().translationYBy(-24f);
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("fragmentTag");
                    if (fragment instanceof CameraShortFragment2) {
                        ((CameraShortFragment2) fragment).clickRecordButton();
                    }
                }
                else {
                    Tooltip.make(TalkyActivity.this,
                            new Tooltip.Builder(101)
                                    .anchor(homeRecordButton, Tooltip.Gravity.TOP)
                                    .closePolicy(new Tooltip.ClosePolicy()
                                                    .insidePolicy(true, false)
                                                    .outsidePolicy(true, false),
                                            3000)
                                    .activateDelay(2000)
                                    .showDelay(50)
                                    .text("First Select Users")
                                    .maxWidth(500)
                                    .withArrow(true)
                                    .withOverlay(true)
                                    .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                                    .withStyleId(R.style.ToolTipLayoutCustomStyle)
                                    .build()
                    ).show();
            }
        }
        /**
         * A short tap shows a hint that recording needs a press and hold. The tooltip uses the
         * same id, 101, as the one shown on a long press.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            cancelShortVideoSend = false;
            Tooltip.make(TalkyActivity.this,
                    new Tooltip.Builder(101)
                            .anchor(homeRecordButton, Tooltip.Gravity.TOP)
                            .closePolicy(new Tooltip.ClosePolicy()
                                            .insidePolicy(true, false)
                                            .outsidePolicy(true, false),
                                    3000)
                            .activateDelay(2000)
                            .showDelay(50)
                            .text("Press-N-Hold to activate")
                            .maxWidth(500)
                            .withArrow(true)
                            .withOverlay(true)
                            .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                            .withStyleId(R.style.ToolTipLayoutCustomStyle)
                            .build()
            ).show();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }
    }

    /**
     * Runs when recording stops. If the button is raised, it moves down by 24 from wherever it is,
     * undoing the -24 raise; any recipient selection is then cleared.
     */
    @Override
    public void stopEvent() {
        super.stopEvent();
        if(longpressactivated) {
            longpressactivated = false;
            homeRecordButton.animate().scaleX(1f).scaleY(1f);
            homeRecordButton.animate().translationYBy(24f);
        }
        int position = mViewPager.getCurrentItem();
        Fragment fragment = mSectionsPagerAdapter.getRegisteredFragment(position);
        if (fragment instanceof TalkyVideoMessagesUsersFragment) {
            if (DataResult.getInstance().getData().size() > 0) {
                ((TalkyVideoMessagesUsersFragment) fragment).clearSelectionWithResettingData();
            }
        }
    }

    @Override
    public void closeCameraFragmentOnError() {
        super.closeCameraFragmentOnError();
        // Schedule a relaunch of this activity shortly, then close it.
        Intent mStartActivity = new Intent(this, TalkyActivity.class);
        int mPendingIntentId = 123456;
        // The alarm fires 500 ms from now on wall-clock time. FLAG_CANCEL_CURRENT cancels any
        // earlier pending intent with the same request code, so only this relaunch remains.
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId,    mStartActivity,PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, mPendingIntent);
        finish();
    }

    /**
     * Attaches a new camera fragment, built from the start intent's extras, under "fragmentTag",
     * the tag every other lookup uses. The commit is allowed after state is saved, and pending
     * transactions run at once so the fragment can be found right away. Nothing happens once the
     * activity is finishing.
     */
    @Override
    public void showShortRecorder() {
        if (!isFinishing()) {
            csf2 = CameraShortFragment2.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.shortrecordercontainer, csf2, "fragmentTag")
                    .commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }
    }


    @Override
    public void removeShortRecorder() {
        super.removeShortRecorder();
    }

    /**
     * Starts sending a recorded clip to the users selected at this moment. The selection is copied
     * first so later changes to DataResult do not alter this message.
     */
    @Override
    public void sendVideo(String uri, long endtime) {
        super.sendVideo(uri,endtime);
        if (uri != null) {
            List<ParseUser> data = new ArrayList<ParseUser>();
            data.addAll(DataResult.getInstance().getData());
            finalVideoUri = uri.replaceFirst("file://","");
            try {
                TalkyVideoMessage svm = new TalkyVideoMessage();
                Util.addLocationToVideoMessage(TalkyActivity.this,svm);
                // The message starts private. Read and write access is then granted to the
                // sender, the fixed support account and, in the loop, each selected recipient.
                ParseACL acl = new ParseACL();
                acl.setPublicWriteAccess(false);
                acl.setPublicReadAccess(false);
                acl.setWriteAccess(ParseUser.getCurrentUser(), true);
                acl.setReadAccess(ParseUser.getCurrentUser(), true);
                acl.setWriteAccess(ParseUser.createWithoutData(ParseUser.class,"e0uqZZ5qMH"),true);
                acl.setReadAccess(ParseUser.createWithoutData(ParseUser.class,"e0uqZZ5qMH"),true);
                DataResult.getInstance().getData();
                for (int i = 0; i < data.size(); i++) {
                    acl.setWriteAccess(data.get(i),true);
                    acl.setReadAccess(data.get(i),true);
                }
                svm.setACL(acl);
                svm.setSourceUrl(finalVideoUri);
                svm.setIsDeleted(false);
                // With a known recording start, the duration is the difference, for example 9000 -
                // 5000 = 4000. Otherwise the start value itself, 0 or less, is stored.
                if (getRecordingStart() > 0) {
                    svm.setDuration(endtime - getRecordingStart());
                }
                else {
                    svm.setDuration(getRecordingStart());
                }
                svm.setIsGroupMessage(false);
                // With no recipients, the recipient field is removed rather than set to an empty
                // list.
                if (data.size() == 0) {
                    svm.removeRecipientUsers();
                }
                else {
                    svm.setRecipientUsers(data);
                }
                svm.setSender(ParseUser.getCurrentUser());
                svm.setShowLocation(true);
                svm.setSVMState("UPLOADING");
                // A message already stored under this path is kept, and the new one is not put in
                // the map.
                if (!map.containsKey(finalVideoUri)) {
                    map.put(finalVideoUri,svm);
                }
                cancelSendVideo.setVisibility(View.VISIBLE);
                try {
                    // The countdown is measured from this moment, before conversion starts.
                    sendTimerStart = System.currentTimeMillis();
                    // On API 18 and later with compressFiles set, ResampleTask resamples the clip
                    // into the cache folder. Otherwise FFmpeg copies both streams unchanged into
                    // the send folder, using faststart to move the index to the front of the file.
                    if (Util.isAPI18() && ParseUser.getCurrentUser().getBoolean("compressFiles")) {
                        String finalResultfile = Util.createFinalSentPathWOMediaLibrary(Util.getCacheFoldersPath2(TalkyActivity.this).getAbsolutePath());
                        svm.setConvertedSourceUrl(finalResultfile);
                        task = new BaseVideoMessageActivity.ResampleTask();
                        task.execute(svm);
                    }
                    else {
                        String finalResultfile = Util.createFinalSentPathWOMediaLibrary(Util.createFinalSentPathDir().getAbsolutePath());
                        svm.setConvertedSourceUrl(finalResultfile);
                        preparedcommand = "-i__" + svm.getSourceUrl() + "__-vcodec__copy__-acodec__copy__-movflags__faststart__-y__" + svm.getConvertedSourceUrl();
                        // The double underscore is the argument separator, so spaces in a path
                        // stay inside one argument.
                        String finalcommand[] = preparedcommand.split("__");
                        execFFmpegBinary(finalcommand, svm);
                    }
                    // Starts the countdown immediately on the main thread handler.
                    trackSendTimerHandler.postDelayed(new TalkyActivity.MyRunnable(svm),0);
                }
                catch(Exception ex) {
                    Crashlytics.logException(ex);
                }
            }
            catch (Exception ex) {
                Crashlytics.logException(ex);
            }
        }
        else {
            // A null uri means there is no clip, so nothing is stored or started.
            Toast.makeText(TalkyActivity.this, "Sending Failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Counts down for one message, reposting itself every 50 ms until about 4100 ms have passed
     * since sendTimerStart. At 1200 ms the counter shows (4100 - 1200) / 1000 = 2 under integer
     * division. After the limit, it stops all callbacks and uploads only if conversion has already
     * finished and nothing was cancelled. The "Sending" toast and the reset of the cancel button
     * and camera progress happen either way.
     */
    public class MyRunnable implements Runnable {
        private TalkyVideoMessage data;
        public MyRunnable(TalkyVideoMessage _data) {
            data = _data;
        }

        public void run() {
            final long value = System.currentTimeMillis() - sendTimerStart;
            if (value <= 4100) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        sendingCounter.setText("" + (4100 - value) / 1000);
                    }
                });
                // Once cancelled, the runnable stops reposting and the counter keeps its last
                // value.
                if (cancelShortVideoSend == false) {
                    trackSendTimerHandler.postDelayed(this, 50);
                }
            }
            else {
                timerOver = true;
                trackSendTimerHandler.removeCallbacksAndMessages(null);
                // timerOver was set just above, so the upload decision rests on conversionComplete
                // and the cancel flag.
                if (conversionComplete && timerOver && cancelShortVideoSend == false) {
                    uploadVideo(data);
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(TalkyActivity.this, "Sending", Toast.LENGTH_SHORT).show();
                    }
                });
                cancelSendVideo.setVisibility(View.GONE);
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("fragmentTag");
                if (fragment instanceof CameraShortFragment2) {
                    ((CameraShortFragment2) fragment).resetProgress();
                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Callback from the user list fragment. It shows or hides the pending badge by the same rule
     * as onResume.
     */
    @Override
    public void pendingTalky() {

        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getBoolean("hasPendingTalky")) {
            pendingTalky.setVisibility(View.VISIBLE);
        } else {
            pendingTalky.setVisibility(View.GONE);
        }
    }

    @Override
    public void itemSelected(int count) {
    }
}
