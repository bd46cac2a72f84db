/*
 * Hosts a capture screen that swaps one fragment in its container between live broadcasting,
 * camera recording and video playback, and tracks which one is shown in currentFragmentLoaded.
 * Fragments reach it through the capture and broadcast interfaces to read and set recording times,
 * camera ids, flash and the result video. Before live broadcasting it measures bandwidth by
 * downloading a test image through the activity's SpiceManager, which runs only between onStart
 * and onStop. The timed result, rated by the connection-class manager, is shown on the broadcast
 * fragment as initializing, ready or too slow, and is also sent to analytics. A switch toggles
 * live and recording modes and is hidden while a broadcast event runs.
 */
package in.dormero.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.kyleduo.switchbutton.SwitchButton;
import com.localytics.android.Localytics;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;
import com.octo.android.robospice.request.simple.BitmapRequest;
import com.parse.ParseUser;

import in.dormero.android.R;
import in.dormero.android.extras.CameraUtil;
import in.dormero.android.extras.Util;
import in.dormero.android.fragments.CameraFragment;
import in.dormero.android.fragments.PlaybackVideoFragment;
import in.dormero.android.fragments.broadcastFragment;
import in.dormero.android.handlers.SampleSpiceService;
import in.dormero.android.handlers.TimeLimitReachedException;
import in.dormero.android.interfaces.BaseCaptureInterface;
import in.dormero.android.interfaces.BroadcastInterface;
import in.dormero.android.interfaces.OutputUriInterface;
import in.dormero.android.models.DataResult;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragments are always added under the tag "fragmentTag", so every lookup below finds whichever
 * fragment currently fills the container.
 */
public class BroadcastActivity extends ImmersiveActivity implements broadcastFragment.OnFragmentInteractionListener, BaseCaptureInterface, BroadcastInterface {

    private static final String TEST_IMAGE_CACHE_KEY = "image";
    public static final int PERMISSION_RC = 69;
    private RelativeLayout container;
    private String TAG = "BroadcastActivity";
    /**
     * Which fragment is shown: 0 before any is loaded, 1 broadcast, 2 camera recorder, 3 playback
     * preview; back handling, retry and speed-check UI updates branch on it.
     */
    int currentFragmentLoaded = 0;
    private ProgressBar myProgressBar;
    private CircularProgressBar mycpb;
    private DeviceBandwidthSampler mDeviceBandwidthSampler;
    private ConnectionClassManager mConnectionClassManager;
    private BitmapRequest imageRequest;
    SwitchButton sb_ios;
    private int mCameraPosition = 0;
    private Object mFrontCameraId;
    private Object mBackCameraId;
    private boolean default_to_front_facing;
    /**
     * Recording window in milliseconds; -1 means unset, and mRecordingEnd is derived from the
     * start plus mLengthLimit whenever a start is set.
     */
    private long mRecordingStart = -1;
    private long mRecordingEnd = -1;
    /**
     * Maximum recording length from the intent or saved state; -1 means no limit, which
     * hasLengthLimit tests.
     */
    private long mLengthLimit = -1;
    private boolean isFlashOn;
    private boolean mDidRecord = false;
    /**
     * Count of consecutive failed speed-test downloads; it caps retries in onRequestFailure and is
     * reset to 0 after success or final failure.
     */
    private int mTries = 0;
    private SpiceManager spiceManager = new SpiceManager(SampleSpiceService.class);
    /**
     * When true, the next speed check records a fresh start time; listener callbacks set it false
     * while a test is in flight or retrying.
     */
    private boolean resetCheckTimer = true;
    private long speedCheckStartTime = 0;
    private long speedCheckEndTime = 0;
    private boolean isInternetCheckStarted = false;
    private boolean isInternetCheckCompleted = false;
    /**
     * Last measured download rate in kbit/s from the connection-class manager; 0 after a failed
     * test and compared against 320 to judge MODERATE connections.
     */
    private double buts = 0.0;
    /**
     * Time of the last started speed test, in milliseconds; 0 makes the three-minute staleness
     * test in checkSpeedIfRequired pass at once.
     */
    private long lastCheck = 0;
    public boolean switchHelperDisplayed = false;

    @Override
    public void displaySwitchHelper() {
        // Shows the hint at most once per activity instance; it is posted to the UI thread because
        // the speed-test listener calls it after a request completes.
        if (switchHelperDisplayed == false) {
            switchHelperDisplayed = true;
            SharedPreferences pref = getSharedPreferences("BOOT_PREF", MODE_PRIVATE);
            boolean isFirstBoot = pref.getBoolean("firstboot", true);
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The tooltip is anchored above the mode switch and closes on a touch inside
                    // or outside it.
                    Tooltip.make(BroadcastActivity.this,
                            new Tooltip.Builder(101)
                                    .anchor(sb_ios, Tooltip.Gravity.TOP)
                                    .closePolicy(new Tooltip.ClosePolicy().insidePolicy(true, false).outsidePolicy(true, false), 3000)
                                    .activateDelay(2000)
                                    .showDelay(50)
                                    .text("Switch Live/Recording Mode")
                                    .maxWidth(500)
                                    .withArrow(true)
                                    .withOverlay(true)
                                    .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                                    .withStyleId(R.style.ToolTipLayoutCustomStyle)
                                    .build()
                    ).show();
                }
            });
        }
    }

    protected SpiceManager getSpiceManager() {
        return spiceManager;
    }

    @Override
    public void reloadBroadcastingFragment() {
        // Replaces the current fragment with a new broadcast fragment and then makes the mode
        // switch visible again.
        showLiveStreamer();
        stopEvent();
    }

    @Override
    public void startEvent() {
        // Hides the mode switch for the duration of a broadcast event so the mode cannot be
        // changed mid-event; stopEvent reverses it.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sb_ios != null) {
                    sb_ios.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void stopEvent() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sb_ios != null) {
                    sb_ios.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public boolean isInternetCheckStarted() {
        return isInternetCheckStarted;
    }

    @Override
    public boolean isInternetCheckCompleted() {
        return isInternetCheckCompleted;
    }

    @Override
    public double getInternetSpeed() {
        return buts;
    }

    @Override
    public void checkSpeedIfRequired() {
        // A new test runs when the last one is over three minutes old (1000 * 60 * 3 = 180000 ms),
        // or the rated quality is UNKNOWN or POOR, or MODERATE with under 320 kbit/s; for example
        // MODERATE at 300 kbit/s triggers a test, MODERATE at 350 does not.
        if ((System.currentTimeMillis() - lastCheck) > (1000 * 60 * 3) || mConnectionClassManager.getCurrentBandwidthQuality() == ConnectionQuality.UNKNOWN || mConnectionClassManager.getCurrentBandwidthQuality() == ConnectionQuality.POOR || (mConnectionClassManager.getCurrentBandwidthQuality() == ConnectionQuality.MODERATE && buts < 320)) {
            // Any request still in flight is cancelled first so only one test download runs and
            // reports at a time.
            if (getSpiceManager().isStarted()) {
                cancelCheckSpeed();
            }
            if (resetCheckTimer == true) {
                speedCheckStartTime = System.currentTimeMillis();
            }
            File cacheFile = new File(getCacheDir(), "TEST_DONOTDELETE.png");
            // The target file is removed beforehand so the download writes a fresh copy and is
            // actually timed over the network.
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
            imageRequest = new BitmapRequest("http://streaming.example/images/TEST_DONOTDELETE.png", cacheFile);
            // Flags are set before executing so callers polling isInternetCheckStarted or
            // isInternetCheckCompleted see a running, incomplete test.
            this.isInternetCheckStarted = true;
            this.isInternetCheckCompleted = false;
            getSpiceManager().execute(imageRequest, new ImageRequestListener());
            lastCheck = System.currentTimeMillis();
            // Only the broadcast fragment shows connection state, so the UI update is skipped when
            // the recorder or playback is loaded.
            if (currentFragmentLoaded == 1) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment frag = fragmentManager.findFragmentByTag("fragmentTag");
                if (frag != null && frag instanceof broadcastFragment) {
                    broadcastFragment broadcastFragment = (broadcastFragment) frag;
                    broadcastFragment.UpdateUIPostChanges("INITIALIZING", false);
                }
            }
        } else if (currentFragmentLoaded == 1) {
            // Recent check with a usable connection: no new test needed
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment frag = fragmentManager.findFragmentByTag("fragmentTag");
            if (frag != null && frag instanceof broadcastFragment) {
                broadcastFragment broadcastFragment = (broadcastFragment) frag;
                broadcastFragment.UpdateUIPostChanges("READY", true);
            }
        }
    }

    @Override
    public void cancelCheckSpeed() {
        // An unfinished test clears lastCheck, so the next checkSpeedIfRequired passes the
        // staleness test and starts over with a fresh start time.
        if (this.isInternetCheckCompleted == false) {
            lastCheck = 0;
            resetCheckTimer = true;
        }
        if (imageRequest != null) {
            getSpiceManager().cancel(imageRequest);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requests can only run while the SpiceManager is started, so it is bound to this
        // activity's visible lifetime and stopped in onStop.
        spiceManager.start(this);
    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();
        super.onStop();
    }

    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Recording times, limit and camera choice are saved so a rotation or process restore
        // resumes the same capture state in onCreate.
        outState.putInt("camera_position", mCameraPosition);
        outState.putLong("recording_start", mRecordingStart);
        outState.putLong("recording_end", mRecordingEnd);
        outState.putLong("length_limit", mLengthLimit);
        outState.putBoolean("default_to_front_facing", default_to_front_facing);
        // Camera ids are held as plain Objects, either String or Integer; strings go under the
        // _str keys, otherwise each non-null id is saved as an int under its _int key.
        if (mFrontCameraId instanceof String) {
            outState.putString("front_camera_id_str", (String) mFrontCameraId);
            outState.putString("back_camera_id_str", (String) mBackCameraId);
        } else {
            if (mFrontCameraId != null)
                outState.putInt("front_camera_id_int", (Integer) mFrontCameraId);
            if (mBackCameraId != null)
                outState.putInt("back_camera_id_int", (Integer) mBackCameraId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen stays on only while the activity is in the foreground; onPause clears the
        // flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    public void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroy() {
        // Clears the shared DataResult singleton before the activity is torn down.
        DataResult.getInstance().Clear();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back behaviour depends on the loaded fragment: the broadcast fragment may veto leaving,
        // the recorder leaves at once, and the preview goes back to recording when retries are
        // allowed.
        switch (currentFragmentLoaded) {
            case 1:
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment frag = fragmentManager.findFragmentByTag("fragmentTag");
                if (frag != null && frag instanceof broadcastFragment) {
                    // closeBroadcastingFragment(true) returns whether leaving is allowed; on false
                    // the back press is consumed and the activity stays.
                    boolean allow = ((broadcastFragment) frag).closeBroadcastingFragment(true);
                    if (allow == false) {
                        return;
                    }
                }
                break;
            case 2:
                super.onBackPressed();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                return;
            case 3:
                FragmentManager fragmentManager3 = getSupportFragmentManager();
                Fragment frag3 = fragmentManager3.findFragmentByTag("fragmentTag");
                // From the preview, a permitted retry deletes the recorded file and reloads the
                // previous fragment instead of closing the activity.
                if (frag3 != null && frag3 instanceof PlaybackVideoFragment && allowRetry()) {
                    onRetry(((OutputUriInterface) frag3).getOutputUri());
                    return;
                }
                super.onBackPressed();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                return;
            default:
                break;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the request with this code reloads the live broadcaster.
        if (requestCode == PERMISSION_RC) {
            showLiveStreamer();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setUseImmersiveMode(false);
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

        mConnectionClassManager = ConnectionClassManager.getInstance();
        mDeviceBandwidthSampler = DeviceBandwidthSampler.getInstance();

        // Without a camera the activity shows an error, finishes when the dialog is dismissed, and
        // returns before any layout or fragment is set up.
        if (!CameraUtil.hasCamera(this)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.mcam_error)
                    .setMessage(R.string.mcam_video_capture_unsupported)
                    .setPositiveButton(getResources().getString(android.R.string.ok), null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            finish();
                        }
                    })
                    .show();
            return;
        }
        setContentView(R.layout.activity_broadcast);
        myProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        mycpb = (CircularProgressBar) findViewById(R.id.mycpb);


        // On a fresh start the intent picks the fragment: live needs a logged-in Parse user, while
        // record, or no user at all, opens the recorder; any other name with a user logged in
        // leaves the container empty.
        if (savedInstanceState == null) {
            String fragment_name = getIntent().getStringExtra("fragment_name");

            if ((fragment_name.equals("live")) && ParseUser.getCurrentUser() != null) {
                showLiveStreamer();
            } else if (fragment_name.equals("record") || ParseUser.getCurrentUser() == null) {
                showInitialRecorder();
            }

            mLengthLimit = getIntent().getLongExtra("length_limit", -1);
        } else {
            // On restore the fragment manager recreates the fragment itself, so only the capture
            // fields are read back, with -1 or false where a key is absent.
            mCameraPosition = savedInstanceState.getInt("camera_position", -1);
            mRecordingStart = savedInstanceState.getLong("recording_start", -1);
            mRecordingEnd = savedInstanceState.getLong("recording_end", -1);
            mLengthLimit = savedInstanceState.getLong("length_limit", -1);
            default_to_front_facing = savedInstanceState.getBoolean("default_to_front_facing", false);
            // Integer ids that were not saved stay null.
            if (savedInstanceState.containsKey("front_camera_id_str")) {
                mFrontCameraId = savedInstanceState.getString("front_camera_id_str");
                mBackCameraId = savedInstanceState.getString("back_camera_id_str");
            } else {
                if (savedInstanceState.containsKey("front_camera_id_int"))
                    mFrontCameraId = savedInstanceState.getInt("front_camera_id_int");
                if (savedInstanceState.containsKey("back_camera_id_int"))
                    mBackCameraId = savedInstanceState.getInt("back_camera_id_int");
            }
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        sb_ios = (SwitchButton) findViewById(R.id.sb_ios);
        container = (RelativeLayout) findViewById(R.id.container);
        // The switch is checked for record mode before its listener is attached, so this initial
        // state does not trigger a fragment change.
        if (getIntent().getStringExtra("fragment_name").equals("record")) {
            sb_ios.setChecked(true);
        }
        sb_ios.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, final boolean b) {
                // The switch is disabled and dimmed for the one-second delay so rapid toggling
                // cannot queue several fragment swaps; it is re-enabled after the swap below.
                sb_ios.setClickable(false);
                sb_ios.setAlpha(0.4f);
                sb_ios.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Unchecked means live mode, which needs a logged-in user; without
                                // one the login dialog is shown instead of the broadcaster.
                                if (b == false && ParseUser.getCurrentUser() != null) {
                                    showLiveStreamer();
                                } else if (b == false && ParseUser.getCurrentUser() == null) {
                                    Util.LaunchLoginDialogWithClose(BroadcastActivity.this);
                                } else {
                                    switch (currentFragmentLoaded) {
                                        case 1:

                                            FragmentManager fragmentManager = getSupportFragmentManager();
                                            Fragment frag = fragmentManager.findFragmentByTag("fragmentTag");
                                            if (frag != null && frag instanceof broadcastFragment) {
                                                // Leaving live mode goes through
                                                // closeBroadcastingFragment(false), and the recorder
                                                // is shown only when the fragment allows it.
                                                boolean allow = ((broadcastFragment) frag).closeBroadcastingFragment(false);
                                                if (allow) {
                                                    showInitialRecorder();
                                                }
                                            }
                                            break;
                                        case 2:
                                            showInitialRecorder();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                sb_ios.setClickable(true);
                                sb_ios.setAlpha(1.0f);
                            }
                        });
                    }
                }, 1000);

            }
        });
    }

    @Override
    public void hideKeyboard() {
        // Check if a view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CameraPosition {
    }


    @Override
    public void setRecordingStart(long start) {
        mRecordingStart = start;
        // The end is derived from the start; for example start 10000 with limit 30000 gives end
        // 40000, while start -1 or no limit sets the end to -1.
        if (mRecordingStart > -1 && hasLengthLimit())
            setRecordingEnd(mRecordingStart + getLengthLimit());
        else setRecordingEnd(-1);
    }

    @Override
    public long getRecordingStart() {
        return mRecordingStart;
    }

    @Override
    public void setRecordingEnd(long end) {
        mRecordingEnd = end;
    }

    @Override
    public long getRecordingEnd() {
        return mRecordingEnd;
    }

    @Override
    public long getLengthLimit() {
        return mLengthLimit;
    }

    @Override
    public boolean hasLengthLimit() {
        return getLengthLimit() > -1;
    }

    @Override
    public void setCameraPosition(@CameraPosition int position) {
        mCameraPosition = position;
    }

    @Override
    public void toggleCameraPosition() {
        // 1 = front camera, 2 = back camera
        if (getCurrentCameraPosition() == 1) {
            if (getBackCamera() != null) {
                setCameraPosition(2);
            }
        } else {
            if (getFrontCamera() != null) {
                setCameraPosition(1);
            }
        }
    }

    @Override
    public boolean toggleFlash() {
        isFlashOn = !isFlashOn;
        return isFlashOn;
    }
    @Override
    @CameraPosition
    public int getCurrentCameraPosition() {
        return mCameraPosition;
    }

    @Override
    public Object getCurrentCameraId() {
        // Any position other than 1 resolves to the back camera id, which may be null if it was
        // never set.
        return getCurrentCameraPosition() == 1 ? getFrontCamera() : getBackCamera();
    }

    @Override
    public void setFrontCamera(Object id) {
        mFrontCameraId = id;
    }

    @Override
    public Object getFrontCamera() {
        return mFrontCameraId;
    }

    @Override
    public void setBackCamera(Object id) {
        mBackCameraId = id;
    }

    @Override
    public Object getBackCamera() {
        return mBackCameraId;
    }


    /**
     * The commit is executed immediately so findFragmentByTag returns the new broadcast fragment
     * right after this call, before currentFragmentLoaded is updated.
     */
    final void showLiveStreamer() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, broadcastFragment.newInstance("random1", "random2"), "fragmentTag")
                .commit();
        getSupportFragmentManager().executePendingTransactions();
        currentFragmentLoaded = 1;
        // Both progress bars show speed-test download progress, so they are visible only in live
        // mode.
        myProgressBar.setVisibility(View.VISIBLE);
        mycpb.setVisibility(View.VISIBLE);
    }

    final void showInitialRecorder() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, CameraFragment.newInstance(getIntent().getExtras()), "fragmentTag")
                .commit();
        getSupportFragmentManager().executePendingTransactions();
        currentFragmentLoaded = 2;
        myProgressBar.setVisibility(View.GONE);
        mycpb.setVisibility(View.INVISIBLE);
    }

    @SuppressWarnings("unused")
    @Override
    public final void onRetry(@Nullable String outputUri) {
        // The recorded file is deleted before the fragment is reloaded; without auto-submit the
        // recording start is reset, which also resets the derived end to -1.
        if (outputUri != null) deleteOutputFile(outputUri);
        if (!shouldAutoSubmit()) setRecordingStart(-1);
        // Returns to live mode only when the broadcast fragment was loaded; from the recorder or
        // preview it reloads the recorder.
        if (currentFragmentLoaded == 1) {
            showLiveStreamer();
        } else {
            showInitialRecorder();
        }

        // Analytics values are read after the reset above, so they reflect the recording state as
        // it stands after the retry.
        Map<String, String> values = new HashMap<String, String>();
        values.put("recorded_video_name", outputUri);
        values.put("recorded_video_allowed_duration", String.valueOf(getRecordingEnd()));
        values.put("recorded_video_remaining_duration", String.valueOf(getLengthLimit() - getRecordingEnd()));
        Localytics.tagEvent("analytics_event_recording_deleted", values);
    }

    @SuppressWarnings("unused")
    @Override
    public final void onShowPreview(@Nullable String outputUri, boolean countdownIsAtZero) {
        // A preview is shown for a non-null file when auto-submit is off, or when the countdown
        // has not hit zero and both retry and a length limit apply; for example auto-submit on
        // with the countdown at zero submits the file directly through useVideo.
        if ((!shouldAutoSubmit() || (!countdownIsAtZero && (allowRetry() && hasLengthLimit()))) && (outputUri != null)) {
            // Without a length limit the recording start is cleared so a later retry records from
            // scratch; with a limit the timing is kept.
            if (!hasLengthLimit()) setRecordingStart(-1);
            Fragment frag = PlaybackVideoFragment.newInstance(outputUri, allowRetry());

            getSupportFragmentManager().beginTransaction().replace(R.id.container, frag, "fragmentTag").commit();
            getSupportFragmentManager().executePendingTransactions();
            currentFragmentLoaded = 3;
        } else if (outputUri == null) {
            setResult(RESULT_CANCELED, new Intent().putExtra("mcam_error", new TimeLimitReachedException()));
            finish();
        } else {
            useVideo(outputUri);
        }
    }

    @Override
    public final boolean allowRetry() {
        // Retry is allowed unless the caller passed allow_retry false.
        return getIntent().getBooleanExtra("allow_retry", true);
    }

    @Override
    public final boolean shouldAutoSubmit() {
        return getIntent().getBooleanExtra("auto_submit", false);
    }

    private void deleteOutputFile(@Nullable String uri) {
        // The string is parsed as a URI and only its path is used to locate the file.
        if (uri != null)
            //noinspection ResultOfMethodCallIgnored
            new File(Uri.parse(uri).getPath()).delete();
    }

    @Override
    public final void useVideo(String uri) {
        // A null uri or any failure while registering the video skips the OK result, but the
        // activity always finishes.
        if (uri != null) {
            try {
                Util.registerVideo(this, new File(uri).length());
                // The caller receives the file as the intent's data with type video/mp4.
                setResult(RESULT_OK, getIntent().setDataAndType(Uri.parse(uri), "video/mp4"));
            } catch (Exception ex) {
                Crashlytics.logException(ex);
            }
        }
        finish();
    }

    @Override
    public void setDidRecord(boolean didRecord) {
        mDidRecord = didRecord;
    }

    @Override
    public boolean didRecord() {
        return mDidRecord;
    }

    /**
     * Receives the speed-test download's progress and outcome, updating the progress bars, the
     * measured rate, the broadcast fragment's state and analytics.
     */
    private final class ImageRequestListener implements RequestListener<Bitmap>, RequestProgressListener {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failed download zeroes the progress bars and rate and resets the connection-class
            // manager's samples.
            myProgressBar.setSecondaryProgress(0);
            mycpb.setProgressWithAnimation(0f);
            buts = 0;
            mConnectionClassManager.reset();
            // Retries while fewer than two earlier attempts failed: the first failure retries with
            // mTries 1, the second with mTries 2, and the third gives up, reports 2 tries and
            // resets the counter to 0.
            if (mTries < 2) {
                resetCheckTimer = false;
                mTries++;
                checkSpeedIfRequired();
                if (currentFragmentLoaded == 1) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    Fragment frag = fragmentManager.findFragmentByTag("fragmentTag");
                    if (frag != null && frag instanceof broadcastFragment) {
                        broadcastFragment broadcastFragment = (broadcastFragment) frag;
                        broadcastFragment.UpdateUIPostChanges("INITIALIZING", false);
                    }
                }
            } else {
                resetCheckTimer = true;
                speedCheckEndTime = System.currentTimeMillis();
                // Duration is in whole seconds, measured from the recorded start time.
                long duration = (speedCheckEndTime - speedCheckStartTime) / 1000;

                if (currentFragmentLoaded == 1) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    Fragment frag = fragmentManager.findFragmentByTag("fragmentTag");
                    if (frag != null && frag instanceof broadcastFragment) {
                        broadcastFragment broadcastFragment = (broadcastFragment) frag;
                        broadcastFragment.UpdateUIPostChanges("INTERNET TOO SLOW", false);
                    }
                }
                displaySwitchHelper();
                Map<String, String> values = new HashMap<String, String>();
                values.put("analytics_event_attributes_internet_speed", spiceException.getMessage());
                values.put("analytics_event_attributes_internet_speed_quality", String.valueOf(mConnectionClassManager.getCurrentBandwidthQuality()));
                values.put("analytics_event_attributes_internet_speed_test_tries", String.valueOf(mTries));
                values.put("analytics_event_attributes_internet_speed_test_source", BroadcastActivity.class.getSimpleName());
                values.put("analytics_event_attributes_internet_speed_duration", String.valueOf(duration));
                Localytics.tagEvent("analytics_event_low_internet_speed", values);
                Crashlytics.logException(spiceException);
                mTries = 0;
            }
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            // Progress is a fraction from 0 to 1, scaled to percent for both bars; for example
            // 0.42 sets the bars to 42.
            resetCheckTimer = false;
            switch (progress.getStatus()) {
                case LOADING_FROM_NETWORK:
                    myProgressBar.setSecondaryProgress(Math.round(progress.getProgress() * 100));
                    mycpb.setProgress(progress.getProgress() * 100);
                    break;
                default:
                    break;
            }
            Log.d(TAG, "Binary progress : " + progress.getStatus() + " - " + Math.round(progress.getProgress() * 100));
        }

        @Override
        public void onRequestSuccess(Bitmap bitmap) {

            try {
                resetCheckTimer = true;
                speedCheckEndTime = System.currentTimeMillis();
                // The fixed byte count and the elapsed milliseconds are fed to the
                // connection-class manager, which then rates quality and reports the download rate
                // in kbit/s.
                mConnectionClassManager.addBandwidth(1060864, (speedCheckEndTime - speedCheckStartTime));
                buts = mConnectionClassManager.getDownloadKBitsPerSecond();
                long duration = (speedCheckEndTime - speedCheckStartTime) / 1000;
                mTries = 0;
                myProgressBar.setSecondaryProgress(0);
                mycpb.setProgressWithAnimation(0f);

                // Same thresholds as checkSpeedIfRequired: UNKNOWN, POOR, or MODERATE under 320
                // kbit/s is too slow; GOOD, EXCELLENT, or MODERATE at 320 or more sets up the
                // broadcaster and reports ready.
                if (mConnectionClassManager.getCurrentBandwidthQuality() == ConnectionQuality.UNKNOWN || mConnectionClassManager.getCurrentBandwidthQuality() == ConnectionQuality.POOR || (mConnectionClassManager.getCurrentBandwidthQuality() == ConnectionQuality.MODERATE && buts < 320)) {
                    if (currentFragmentLoaded == 1) {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        Fragment frag = fragmentManager.findFragmentByTag("fragmentTag");
                        if (frag != null && frag instanceof broadcastFragment) {
                            broadcastFragment broadcastFragment = (broadcastFragment) frag;
                            broadcastFragment.UpdateUIPostChanges("INTERNET TOO SLOW", false);
                        }
                    }
                } else if ((mConnectionClassManager.getCurrentBandwidthQuality() == ConnectionQuality.GOOD || mConnectionClassManager.getCurrentBandwidthQuality() == ConnectionQuality.EXCELLENT) || (mConnectionClassManager.getCurrentBandwidthQuality() == ConnectionQuality.MODERATE && buts >= 320)) {
                    if (currentFragmentLoaded == 1) {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        Fragment frag = fragmentManager.findFragmentByTag("fragmentTag");
                        if (frag != null && frag instanceof broadcastFragment) {
                            broadcastFragment broadcastFragment = (broadcastFragment) frag;
                            broadcastFragment.setupBroadcaster("", "", false, false, true);
                            broadcastFragment.UpdateUIPostChanges("READY", true);
                        }
                    }
                }
                synchronized (Boolean.valueOf(isInternetCheckCompleted)) {
                    // Marks the test finished, so a later cancelCheckSpeed no longer clears
                    // lastCheck and the result stays valid for three minutes.
                    isInternetCheckCompleted = true;
                    isInternetCheckStarted = false;
                }
                displaySwitchHelper();
                Map<String, String> values = new HashMap<String, String>();
                values.put("analytics_event_attributes_internet_speed", String.valueOf(buts));
                values.put("analytics_event_attributes_internet_speed_quality", String.valueOf(mConnectionClassManager.getCurrentBandwidthQuality()));
                values.put("analytics_event_attributes_internet_speed_test_tries", String.valueOf(mTries));
                values.put("analytics_event_attributes_internet_speed_test_source", BroadcastActivity.class.getSimpleName());
                values.put("analytics_event_attributes_internet_speed_duration", String.valueOf(duration));
                Localytics.tagEvent("analytics_event_low_internet_speed", values);
            } catch(Exception oex) {
                // Any exception while handling the result is logged and reported as too slow, with
                // -1 as the speed in analytics.
                Crashlytics.logException(oex);
                if (currentFragmentLoaded == 1) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    Fragment frag = fragmentManager.findFragmentByTag("fragmentTag");
                    if (frag != null && frag instanceof broadcastFragment) {
                        broadcastFragment broadcastFragment = (broadcastFragment) frag;
                        broadcastFragment.UpdateUIPostChanges("INTERNET TOO SLOW", false);
                    }
                }
                resetCheckTimer = true;
                speedCheckEndTime = System.currentTimeMillis();
                long duration = (speedCheckEndTime - speedCheckStartTime) / 1000;

                Map<String, String> values = new HashMap<String, String>();
                values.put("analytics_event_attributes_internet_speed", "-1");
                values.put("analytics_event_attributes_internet_speed_quality", String.valueOf(mConnectionClassManager.getCurrentBandwidthQuality()));
                values.put("analytics_event_attributes_internet_speed_test_tries", String.valueOf(mTries));
                values.put("analytics_event_attributes_internet_speed_test_source", BroadcastActivity.class.getSimpleName());
                values.put("analytics_event_attributes_internet_speed_duration", String.valueOf(duration));
                Localytics.tagEvent("analytics_event_low_internet_speed", values);
            }
        }
    }
}
