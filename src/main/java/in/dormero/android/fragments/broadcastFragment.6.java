package in.dormero.android.fragments;
import android.Manifest;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.canelmas.let.AskPermission;
import com.canelmas.let.DeniedPermission;
import com.canelmas.let.Let;
import com.canelmas.let.RuntimePermissionListener;
import com.canelmas.let.RuntimePermissionRequest;
import com.crashlytics.android.Crashlytics;
import com.localytics.android.Localytics;
import com.pili.pldroid.streaming.CameraStreamingManager;
import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.AlphaModifier;
import com.plattysoft.leonids.modifiers.ScaleModifier;

import in.dormero.android.R;
import in.dormero.android.activity.BroadcastActivity;
import in.dormero.android.extras.Util;
import in.dormero.android.interfaces.BaseCaptureInterface;
import in.dormero.android.models.Stream;
import in.dormero.android.models.StreamChat;
import in.dormero.android.views.StreamChatView;

import info.hoang8f.android.segmented.SegmentedGroup;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Broadcast screen fragment. It receives streaming state and session callbacks from
 * CameraStreamingManager and runtime permission results from Let. It also drives the blur preview,
 * the camera flip buttons, the start delay selector and the heart animations.
 */
public class broadcastFragment extends Fragment implements CameraStreamingManager.StreamingStateListener,
        CameraStreamingManager.StreamingSessionListener, RuntimePermissionListener {

    private boolean anyShareClicked = false;
    protected CameraStreamingManager mCameraStreamingManager;
    protected BaseCaptureInterface mInterface;
    static Activity context;
    private View view;
    private ImageButton facing;
    private ImageView btnLike;
    private ImageButton flashIcon;
    private TextView startdelaybuttonhelper2;
    /**
     * Time of the last press that showed the exit toast, used for the 4000 ms window.
     */
    private long lastPress = 0;
    private CheckBox chkBlur, chkInfinityStreaming;
    RelativeLayout screenshotholdercontainer;
    private TextView tvBlurredIndicator;
    private boolean getScreenshot = false;
    private Handler screenshotHandler = new Handler();
    ImageButton flipper2;
    private File cache, initFile;
    File finalFile;
    private SegmentedGroup rsDelaySelector;
    /**
     * Start delay in milliseconds. 0 means start immediately, and the selector only ever sets 0 or
     * 15000.
     */
    private int recorddelayinMS = 0;
    private boolean allowedInfinityStreaming = false;
    private Stream mStream;
    LinearLayout streamChatHolder;
    /**
     * Reset to 0 each time it reaches 50 and a heart burst plays.
     */
    private int likecount = 0;
    private boolean allowedBlur = true;
    private boolean gotFirstLoveTsunami = false;
    AnimatorSet animatorSet = new AnimatorSet();
    private boolean flashState;
    private boolean isStreamingOver = false;
    private boolean isStreamingStarted = false;
    private boolean screenshotholderclickable = false;
    Boolean ffmpegloaded = false;

    @Override
    public void onShowPermissionRationale(List<String> permissionList, RuntimePermissionRequest request) {
    }

    @Override
    public void onPermissionDenied(List<DeniedPermission> deniedPermissionList) {
        // Joins the denied permission names with commas and trims the trailing one. For example,
        // [A, B] becomes "A,A," and then "A,B". An empty list leaves an empty string.
        String permissions = "";
        for (int i = 0; i < deniedPermissionList.size(); i++) {
            permissions = permissions + deniedPermissionList.get(i).getPermission() + ",";
        }
        if (!permissions.isEmpty()) {
            permissions = permissions.substring(0, permissions.length() - 1);
        }
        // The dialog cannot be cancelled. Its only button finishes the hosting activity, because
        // the screen cannot work without these permissions.
        new AlertDialog.Builder(context)
                .setTitle(R.string.mcam_permissions_needed)
                .setCancelable(false)
                .setMessage(permissions + " permissions are required. Activity will close now")
                .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.finish();
                    }
                })
                .show();

    }

    /**
     * Android M runtime permission request delegate to {@link Let}.
     *
     * @param requestCode  request code integer
     * @param permissions  array of permission that you've requested
     * @param grantResults array of granted permission response
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Let needs every permission result passed to it. Only then do @AskPermission methods
        // proceed or onPermissionDenied fire.
        Let.handle(this, requestCode, permissions, grantResults);
    }

    /**
     * Starts the activity that picks a video from the user's gallery.
     */
    @AskPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    private void startGalleryActivityWithStoragePermission() {
        Intent pickVideoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        try {
            // The picked video comes back to onActivityResult with request code 2900.
            startActivityForResult(pickVideoIntent, 2900);
        } catch (ActivityNotFoundException ane) {
            Crashlytics.logException(ane);
            Toast.makeText(context, "There might be no gallery installed", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    protected void switchFlash() {
        flashState = mInterface.toggleFlash();

        // The icon shows the action the next tap will take, so it shows flash-off while the flash
        // is on.
        if (flashState) {
            // Update the toggle button to reflect the new state
            flashIcon.setImageResource(R.drawable.ic_flash_off_72);
        } else {
            // Update the toggle button to reflect the new state
            flashIcon.setImageResource(R.drawable.ic_flash_on_72);
        }
    }

    /**
     * The cache file paths and the FFmpeg binary are set up only on the first call, while
     * ffmpegloaded is false. Later calls post screenshotThread at once. The banner slides in on
     * both paths.
     */
    private void startBlurPreview() {
        getScreenshot = true;
        screenshotholderclickable = false;
        if (!ffmpegloaded) {
            cache = Util.getCacheFoldersPath(context);
            initFile = new File(cache, "blurredscreen_init.png");
            finalFile = new File(cache, "blurredscreen.png");

            loadFFMpegBinary();
        } else {
            screenshotHandler.postDelayed(screenshotThread, 0);
        }
        animateBlurBanner();
    }

    private void closeBlurPreview() {
        getScreenshot = false;
        screenshotholderclickable = false;
        screenshotholdercontainer.setVisibility(RelativeLayout.GONE);
        // The null token removes every pending callback on screenshotHandler, which stops the
        // repeating screenshot work.
        screenshotHandler.removeCallbacksAndMessages(null);
        // The files are null until startBlurPreview has set them up, so each one is checked before
        // deleting.
        if (initFile != null && initFile.exists()) {
            initFile.delete();
        }
        if (finalFile != null && finalFile.exists()) {
            finalFile.delete();
        }
    }

    /**
     * Same as closeBlurPreview, and also slides the blur banner out.
     */
    private void stopBlurPreview() {
        closeBlurPreview();
        hideBlurBanner();
    }

    private void setupDelaySelector() {
        rsDelaySelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup rg, int i) {
                if (i == R.id.rbNow) {
                    startdelaybuttonhelper2.setText("Now");
                    recorddelayinMS = 0;
                } else if (i == R.id.rb10s) {
                    // The rb10s button sets a 15 s delay. The label and the millisecond value must
                    // change together.
                    startdelaybuttonhelper2.setText("In 15s");
                    recorddelayinMS = 15000;
                } else {
                    // Any id other than the two known buttons falls back to rbNow.
                    // RadioGroup.check fires this listener again, and that call sets the delay to
                    // 0.
                    rg.check(R.id.rbNow);
                }

                // Infinity streaming takes priority over blur, and the two combine only when both
                // are allowed and checked. That gives four profiles: infinity_blur_live_v1,
                // infinity_live_v1, blur_live_v1 and live_v1.
                if (allowedInfinityStreaming && chkInfinityStreaming.isChecked()) {
                    if (allowedBlur && chkBlur.isChecked()) {
                        setupBroadcaster("infinity_blur_live_v1", mStream.getS3FileKey(), false, false, false);
                    } else {
                        setupBroadcaster("infinity_live_v1", mStream.getS3FileKey(), false, false, false);
                    }
                } else if (allowedBlur && chkBlur.isChecked()) {
                    setupBroadcaster("blur_live_v1", mStream.getS3FileKey(), false, false, false);
                } else {
                    setupBroadcaster("live_v1", mStream.getS3FileKey(), false, false, false);
                }
            }
        });
    }

    private void setupCameraFlipper() {
        // In case the SDK is being used on a platform without having multiple cameras
        if (Camera.getNumberOfCameras() == 1) {
            facing.setVisibility(View.GONE);
            flipper2.setVisibility(View.GONE);
        } else {
            facing.setVisibility(View.VISIBLE);
            flipper2.setVisibility(View.VISIBLE);

            // This listener and the flipper2 listener are identical, so any change must go into
            // both.
            facing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position 2 switches to 1 and shows the rear icon. Position 1 switches to 2
                    // and shows the front icon. Any other value leaves the icons and the position
                    // unchanged.
                    if (mInterface.getCurrentCameraPosition() == 2) {
                        facing.setImageDrawable(getResources().getDrawable(R.drawable.mcam_camera_rear));
                        flipper2.setImageDrawable(getResources().getDrawable(R.drawable.mcam_camera_rear));
                        facing.setScaleType(ImageView.ScaleType.FIT_XY);
                        flipper2.setScaleType(ImageView.ScaleType.FIT_XY);
                        mInterface.setCameraPosition(1);
                    } else if (mInterface.getCurrentCameraPosition() == 1) {
                        facing.setImageDrawable(getResources().getDrawable(R.drawable.mcam_camera_front));
                        flipper2.setImageDrawable(getResources().getDrawable(R.drawable.mcam_camera_front));
                        facing.setScaleType(ImageView.ScaleType.FIT_XY);
                        flipper2.setScaleType(ImageView.ScaleType.FIT_XY);
                        mInterface.setCameraPosition(2);
                    }
                    // Both buttons stay disabled until 2500 ms after the switch, so repeated taps
                    // cannot stack camera switches.
                    flipper2.setEnabled(false);
                    facing.setEnabled(false);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                synchronized (this) {
                                    // switchCamera runs on the UI thread. The worker thread only
                                    // posts this runnable.
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mCameraStreamingManager != null) {
                                                try {
                                                    mCameraStreamingManager.switchCamera();
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            flipper2.setEnabled(true);
                                                            facing.setEnabled(true);
                                                        }
                                                    }, 2500);
                                                } catch (Exception e) {
                                                    Toast.makeText(context, "Initializing, try again!", Toast.LENGTH_SHORT).show();
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            flipper2.setEnabled(true);
                                                            facing.setEnabled(true);
                                                        }
                                                    }, 2500);
                                                }
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "Initializing, try again!", Toast.LENGTH_SHORT).show();
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                flipper2.setEnabled(true);
                                                facing.setEnabled(true);
                                            }
                                        }, 2500);
                                    }
                                });
                            }

                        }
                    }).start();

                }
            });

            flipper2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mInterface.getCurrentCameraPosition() == 2) {
                        facing.setImageDrawable(getResources().getDrawable(R.drawable.mcam_camera_rear));
                        flipper2.setImageDrawable(getResources().getDrawable(R.drawable.mcam_camera_rear));
                        facing.setScaleType(ImageView.ScaleType.FIT_XY);
                        flipper2.setScaleType(ImageView.ScaleType.FIT_XY);
                        mInterface.setCameraPosition(1);
                    } else if (mInterface.getCurrentCameraPosition() == 1) {
                        facing.setImageDrawable(getResources().getDrawable(R.drawable.mcam_camera_front));
                        flipper2.setImageDrawable(getResources().getDrawable(R.drawable.mcam_camera_front));
                        facing.setScaleType(ImageView.ScaleType.FIT_XY);
                        flipper2.setScaleType(ImageView.ScaleType.FIT_XY);
                        mInterface.setCameraPosition(2);
                    }
                    flipper2.setEnabled(false);
                    facing.setEnabled(false);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                synchronized (this) {
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mCameraStreamingManager != null) {
                                                try {
                                                    mCameraStreamingManager.switchCamera();
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            flipper2.setEnabled(true);
                                                            facing.setEnabled(true);
                                                        }
                                                    }, 2500);
                                                } catch (Exception e) {
                                                    Toast.makeText(context, "Initializing, try again!", Toast.LENGTH_SHORT).show();
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            flipper2.setEnabled(true);
                                                            facing.setEnabled(true);
                                                        }
                                                    }, 2500);
                                                }
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "Initializing, try again!", Toast.LENGTH_SHORT).show();
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                flipper2.setEnabled(true);
                                                facing.setEnabled(true);
                                            }
                                        }, 2500);
                                    }
                                });
                            }

                        }
                    }).start();

                }
            });
        }
    }

    /**
     * Returns false and keeps the fragment open only while a stream has started and not yet ended.
     * In every other case it returns true, after cleaning up the stream record and the blur
     * preview.
     */
    public boolean closeBroadcastingFragment(boolean closeActivity) {
        boolean closedNow = true;
        if (!isStreamingOver && isStreamingStarted) {
            Toast.makeText(context, "Ongoing Stream...", Toast.LENGTH_LONG).show();
            closedNow = false;
        } else {
            if (mStream != null && mStream.getState() != null) {
                // A stream still marked STREAMING when the screen closes is saved as ERROR, so it
                // is not left looking live.
                if (mStream.getState().equals("STREAMING")) {
                    mStream.setState("ERROR");
                    mStream.saveInBackground();
                }
            }
            if (getScreenshot) {
                stopBlurPreview();
            }
            // A stream that never got past INITIALIZING is deleted rather than kept.
            if (mStream != null && mStream.getStreamState().equals("INITIALIZING")) {
                mStream.deleteInBackground();
            }
            if (anyShareClicked) {
                Toast onBackPressedToast = Toast.makeText(context, R.string.press_once_again_to_exit, Toast.LENGTH_LONG);
                long pressTime = System.currentTimeMillis();
                // A 4000 ms window from the last shown toast. With lastPress at 0, the first press
                // always shows the toast. For example, presses at t=10000 and t=12000 show the
                // toast and then cancel it, and a press at t=15000 shows it again.
                if (pressTime - lastPress > 4000L) {
                    onBackPressedToast.show();
                    lastPress = pressTime;
                } else {
                    onBackPressedToast.cancel();
                }
            }
        }
        return closedNow;
    }


    private void animateBlurBanner() {
        tvBlurredIndicator.bringToFront();
        tvBlurredIndicator.startAnimation(
                AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.pull_in_right));
        tvBlurredIndicator.setVisibility(View.VISIBLE);
    }

    public void hideBlurBanner() {
        tvBlurredIndicator.startAnimation(AnimationUtils.loadAnimation(context.getApplicationContext(),
                R.anim.push_out_right));
        tvBlurredIndicator.setVisibility(View.GONE);
    }

    private void animateLoves() {
        // The shared AnimatorSet is started only when idle, so overlapping calls do not restart a
        // running animation.
        if (!animatorSet.isRunning() && !animatorSet.isStarted()) {
            animatorSet.start();
        }
    }

    /**
     * number picks the heart colour from 0 to 6. Any other value emits nothing. isAdded guards
     * getResources, which throws when the fragment is detached.
     */
    private void heartsAnimation(int number) {
        if (isAdded()) {
            // Below 50 likes, one heart floats up from the like counter. Each emit produces about
            // one particle per second for 1000 ms, and each heart lives 5000 ms.
            if (likecount < 50) {
                switch (number) {
                    case 0:
                        ParticleSystem ps3 =
                                new ParticleSystem(context, 3, getResources().getDrawable(R.drawable.ic_heart_green),
                                        5000).setSpeedModuleAndAngleRange(0.05f, 0.07f, 85, 100).setRotationSpeed(2)
                                        .addModifier(new AlphaModifier(200, 0, 500, 5000))
                                        .addModifier(new ScaleModifier(0f, 1f, 0, 300)).setAcceleration(0.00000500f, 270);
                        ps3.emit(view.findViewById(R.id.tvLikeCount), 1, 1000);
                        break;
                    case 1:
                        ParticleSystem ps4 =
                                new ParticleSystem(context, 4, getResources().getDrawable(R.drawable.ic_heart_blue),
                                        5000).setSpeedModuleAndAngleRange(0.05f, 0.07f, 85, 100).setRotationSpeed(2)
                                        .addModifier(new AlphaModifier(200, 0, 500, 5000))
                                        .addModifier(new ScaleModifier(0f, 1f, 0, 300)).setAcceleration(0.00000500f, 270);
                        ps4.emit(view.findViewById(R.id.tvLikeCount), 1, 1000);
                        break;
                    case 2:
                        ParticleSystem ps1 =
                                new ParticleSystem(context, 2, getResources().getDrawable(R.drawable.ic_heart_yellow),
                                        5000).setSpeedModuleAndAngleRange(0.05f, 0.07f, 85, 100).setRotationSpeed(2)
                                        .addModifier(new AlphaModifier(200, 0, 500, 5000))
                                        .addModifier(new ScaleModifier(0f, 1f, 0, 300)).setAcceleration(0.00000500f, 270);
                        ps1.emit(view.findViewById(R.id.tvLikeCount), 1, 1000);
                        break;
                    case 3:

                        ParticleSystem ps5 =
                                new ParticleSystem(context, 6, getResources().getDrawable(R.drawable.ic_heart_pink), 5000)
                                        .setSpeedModuleAndAngleRange(0.05f, 0.07f, 85, 100).setRotationSpeed(2)
                                        .addModifier(new AlphaModifier(200, 0, 500, 5000))
                                        .addModifier(new ScaleModifier(0f, 1f, 0, 300))
                                        .setAcceleration(0.00000500f, 270);
                        ps5.emit(view.findViewById(R.id.tvLikeCount), 1, 1000);
                        break;
                    case 4:
                        ParticleSystem ps6 =
                                new ParticleSystem(context, 3, getResources().getDrawable(R.drawable.ic_heart_green),
                                        5000).setSpeedModuleAndAngleRange(0.05f, 0.07f, 85, 100).setRotationSpeed(2)
                                        .addModifier(new AlphaModifier(200, 0, 500, 5000))
                                        .addModifier(new ScaleModifier(0f, 1f, 0, 300))
                                        .setAcceleration(0.00000500f, 270);
                        ps6.emit(view.findViewById(R.id.tvLikeCount), 1, 1000);
                        break;
                    case 5:
                        ParticleSystem ps7 =
                                new ParticleSystem(context, 2, getResources().getDrawable(R.drawable.ic_heart_purple),
                                        5000).setSpeedModuleAndAngleRange(0.05f, 0.07f, 85, 100).setRotationSpeed(2)
                                        .addModifier(new AlphaModifier(200, 0, 500, 5000))
                                        .addModifier(new ScaleModifier(0f, 1f, 0, 300)).setAcceleration(0.00000500f, 270);
                        ps7.emit(view.findViewById(R.id.tvLikeCount), 1, 1000);
                        break;
                    case 6:
                        ParticleSystem ps8 =
                                new ParticleSystem(context, 3,
                                        getResources().getDrawable(R.drawable.ic_heart_red_outline_light), 5000)
                                        .setSpeedModuleAndAngleRange(0.05f, 0.07f, 85, 100).setRotationSpeed(2)
                                        .addModifier(new AlphaModifier(200, 0, 500, 5000))
                                        .addModifier(new ScaleModifier(0f, 1f, 0, 300))
                                        .setAcceleration(0.00000500f, 270);
                        ps8.emit(view.findViewById(R.id.tvLikeCount), 1, 1000);
                        break;
                    default:
                        break;
                }
            } else {
                // At 50 likes or more the counter resets to 0 and a burst of 172 hearts fires.
                // With the reset, every further 50 likes counted elsewhere triggers another burst.
                likecount = 0;
                // The chat notice for the first burst is added once per fragment instance. Later
                // bursts only animate.
                if (!gotFirstLoveTsunami) {
                    gotFirstLoveTsunami = true;
                    StreamChat chat = new StreamChat();
                    chat.Comment = "Your first Love Tsunami &#x1f495;";
                    chat.Username = "dormero";
                    StreamChatView scv = new StreamChatView(context);
                    scv.setChat(chat, true);
                    streamChatHolder.addView(scv);
                }
                ParticleSystem ps2 =
                        new ParticleSystem(context, 172,
                                getResources().getDrawable(R.drawable.ic_heart_red_outline_light), 2500)
                                .setSpeedModuleAndAngleRange(0.01f, 0.25f, 90, 270)
                                .addModifier(new AlphaModifier(255, 0, 500, 2500))
                                .addModifier(new ScaleModifier(0f, 1f, 0, 400));
                // oneShot emits all 172 particles at once from the like button instead of
                // spreading them over time.
                ps2.oneShot(btnLike, 172, new DecelerateInterpolator(2));

                // Each burst is tagged as an analytics event with this activity as the source, and
                // it adds 1 to the user's received count.
                Map<String, String> values = new HashMap<String, String>();
                values.put("analytics_event_tsunami_receive_source", BroadcastActivity.class.getSimpleName());
                Localytics.tagEvent("analytics_event_tsunami_receive", values);

                Localytics.incrementProfileAttribute("analytics_profile_attributes_TSUNAMIS_received",
                        1L,
                        Localytics.ProfileScope.APPLICATION);
            }
        }
    }

    public interface OnFragmentInteractionListener {
        void hideKeyboard();
    }

}
