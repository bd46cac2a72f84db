package in.dormero.android.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.canelmas.let.RuntimePermissionListener;
import com.crashlytics.android.Crashlytics;
import com.localytics.android.Localytics;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.pili.pldroid.streaming.CameraStreamingManager;
import com.pili.pldroid.streaming.CameraStreamingSetting;
import com.pili.pldroid.streaming.StreamingProfile;
import com.pili.pldroid.streaming.widget.AspectFrameLayout;

import in.dormero.android.R;
import in.dormero.android.activity.BroadcastActivity;
import in.dormero.android.activity.GroupsActivity;
import in.dormero.android.extras.Util;
import in.dormero.android.handlers.FeedDeleteContextMenuManager;
import in.dormero.android.interfaces.BaseCaptureInterface;
import in.dormero.android.models.DataResult;
import in.dormero.android.models.Stream;
import in.dormero.android.views.DragLayout;
import in.dormero.android.views.FeedDeleteContextMenu;

import info.hoang8f.android.segmented.SegmentedGroup;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.BranchShortLinkBuilder;

import it.sephiroth.android.library.tooltip.Tooltip;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the broadcaster's camera preview and pre-stream controls. It receives the streaming
 * manager's state and session callbacks and runtime permission results.
 */
public class broadcastFragment extends Fragment implements CameraStreamingManager.StreamingStateListener, CameraStreamingManager.StreamingSessionListener, RuntimePermissionListener {
    static Activity context;
    private DragLayout broadcastfragmentcontainer;
    private ImageButton video, stopButton, retry, chkTwitterShare, chkFBShare, chkWhatsAppShare, flashIcon, deleteStream;
    private CheckBox chkFlash2, chkInfinityStreaming, chkAddTitle, chkLocationSharing, chkBlur, chkSaveMoments;
    private RelativeLayout drawerHolder, progresscontentripple, blurbutton, locationbutton, addtitlebutton, rsDelaySelectorHolder, startdelaybutton, choosegallerybutton, settingsholder, publicprivatebutton;
    private TextView mLiveBanner, locationsharinghelper2, blurbuttonhelper2, tvPublicPrivateHelper2;
    private ProgressBar myProgressBar;
    private ImageView galleryBtn, btnLike, ivPublicPrivate;
    private SegmentedGroup rsDelaySelector;
    private boolean anyShareClicked = false;

    //Camera related variables
    protected JSONObject mJSONObject;
    ImageView screenshotholder;

    private EditText streamDescription;
    private OnFragmentInteractionListener mListener;

    //custome delay video timer
    private Handler delaycustomHandler = new Handler(), screenshotHandler = new Handler(), delayStartHandler = new Handler();
    /**
     * timeInMilliseconds is reported as the stream duration when a stream is deleted.
     * delayStartTime is the uptime at which a delayed start fires.
     */
    private long timeInMilliseconds = 0L, delayStartTime = 0;
    /**
     * 0 starts streaming on tap. A positive value delays the start by that many milliseconds and
     * marks the stream as delayed.
     */
    private int recorddelayinMS = 0;
    /**
     * Infinity and blur only take effect when allowed and their checkbox is checked.
     */
    private boolean allowedInfinityStreaming = false, allowedBlur = true;

    AnimatorSet animatorSet = new AnimatorSet();
    private static final OvershootInterpolator OVERSHOOT_INTERPOLATOR;

    AspectFrameLayout cameraholder;
    GLSurfaceView cameraPreview;
    protected BaseCaptureInterface mInterface;
    private ImageButton btnCloseBlurPreview;

    private Stream mStream;

    private boolean isStreamingOver = false;
    private boolean isStreamingStarted = false;

    private boolean twitterinstalled = false, facebookAppFound = false;
    private boolean whatsappfound = false;
    /**
     * canPushNow becomes true once the stream object is saved. alreadyPushed stops a second
     * notification.
     */
    private boolean canPushNow = false;
    private boolean alreadyPushed = false;

    private Map<Integer, Integer> mSupportVideoQualities, mSupportAudioQualities;
    private StreamingProfile mProfile;
    protected CameraStreamingManager mCameraStreamingManager;
    /**
     * 0 after the slower-connection qualities are chosen, 1 after the faster ones.
     */
    private int qualityChangeIndicator = 0;

    /**
     * Gates screenshot taps so only one is handled until the flag is reset.
     */
    private boolean screenshotholderclickable = false;

    /**
     * Builds or updates the streaming profile for the hub and stream given. With initializeAll
     * true it creates mProfile, the camera setting and mCameraStreamingManager. With false it
     * reuses them, so an earlier call with initializeAll true must already have run, or mProfile
     * is null. changeQuality picks audio/video qualities from mInterface.getInternetSpeed().
     * initRemainingItems registers every click and check listener. The toggle listeners call back
     * in with all three flags false, so they only re-point the stream and never register listeners
     * again.
     */
    public void setupBroadcaster(String hubId, String streamId, boolean initializeAll, boolean initRemainingItems, boolean changeQuality) {
        //Make the Original live with unique ID and Key
        String jSONStr = "{\n" +
                "    \"id\": \"streaming." + hubId + "." + streamId + "\",\n" +
                "    \"hub\": \"" + hubId + "\",\n" +
                "    \"title\": \"" + streamId + "\",\n" +
                "    \"publishKey\": \"" + streamId + "\",\n" +
                "    \"publishSecurity\": \"dynamic\",\n" +
                "    \"hosts\" : {\n" +
                "        \"publish\" : {\n" +
                "            \"rtmp\"   : \"streaming.server.example\"\n" +
                "        },\n" +
                "        \"play\"    : {\n" +
                "            \"hls\"    : \"streaming.server.example\",\n" +
                "            \"rtmp\"   : \"streaming.server.example\"\n" +
                "        }\n" +
                "    }\n" +
                "    // ...\n" +
                "}";

        // If parsing throws, mJSONObject keeps whatever it held before, so the Stream built below
        // uses the previous JSON, or null on the first call.
        try {
            mJSONObject = new JSONObject(jSONStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Built from whatever mJSONObject holds after the parse above.
        StreamingProfile.Stream stream = new StreamingProfile.Stream(mJSONObject);

        if (initializeAll) {
            //Obtain a stream profile object
            mProfile = new StreamingProfile();

            // The index-0 qualities are used to start with, the same ones the slower-connection
            // path picks later.
            mSupportVideoQualities = mProfile.getSupportVideoQualities();
            mSupportAudioQualities = mProfile.getSupportAudioQualities();

            // Set audio/video quality for 0 index
            int videoQuality = mSupportVideoQualities.containsKey("0") ? mSupportVideoQualities.get("0") : 2;
            int audioQuality = mSupportAudioQualities.containsKey("0") ? mSupportAudioQualities.get("0") : 10;


            // 272x480 is about 9:16 (480 × 9 / 16 = 270), to match the 16:9 preview ratio set
            // below. The encoder uses quality-priority rate control.
            mProfile.setVideoQuality(videoQuality)
                    .setAudioQuality(audioQuality)
                    .setPreferredVideoEncodingSize(272, 480)
                    .setStream(stream)
                    .setEncoderRCMode(StreamingProfile.EncoderRCModes.QUALITY_PRIORITY)
                    .setSendingBufferProfile(new StreamingProfile.SendingBufferProfile(0.2f, 0.8f, 3.0f, 10 * 1000));

            CameraStreamingSetting setting = new CameraStreamingSetting();
            // Uses the back camera, with continuous focus off and the small preview size.
            setting.setCameraId(Camera.CameraInfo.CAMERA_FACING_BACK)
                    .setContinuousFocusModeEnabled(false)
                    .setCameraPrvSizeLevel(CameraStreamingSetting.PREVIEW_SIZE_LEVEL.SMALL)
                    .setCameraPrvSizeRatio(CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9);

            mInterface.setCameraPosition(2);

            // You can choose the encoding type of SW(software)/ HW(hardware).
            if (Util.isAPI18()) {
                mCameraStreamingManager = new CameraStreamingManager(context, cameraholder, cameraPreview, CameraStreamingManager.EncodingType.HW_VIDEO_WITH_HW_AUDIO_CODEC);
            } else {
                mCameraStreamingManager = new CameraStreamingManager(context, cameraholder, cameraPreview, CameraStreamingManager.EncodingType.SW_VIDEO_WITH_SW_AUDIO_CODEC);
            }

            // The manager is prepared with this setting and profile, and this fragment receives
            // both its state and its session callbacks.
            mCameraStreamingManager.onPrepare(setting, mProfile);
            mCameraStreamingManager.setStreamingStateListener(this);
            mCameraStreamingManager.setStreamingSessionListener(this);
        } else {
            mSupportVideoQualities = mProfile.getSupportVideoQualities();
            mSupportAudioQualities = mProfile.getSupportAudioQualities();

            // Speeds from 320 up to, but not including, 1500 pick the index-0 qualities. Speeds of
            // 1500 and above pick index 1. Below 320 nothing is changed and qualityChangeIndicator
            // keeps its old value. For example, 800 gives indicator 0, 2000 gives 1, and 200
            // leaves both the qualities and the indicator as they were.
            if(changeQuality) {
                if(mInterface.getInternetSpeed() >= 320. && mInterface.getInternetSpeed() < 1500.) {
                    // Slower connection: qualities of the 0 index
                    int videoQuality = mSupportVideoQualities.containsKey("0") ? mSupportVideoQualities.get("0") : 2;
                    int audioQuality = mSupportAudioQualities.containsKey("0") ? mSupportAudioQualities.get("0") : 10;

                    mProfile.setVideoQuality(videoQuality);
                    mProfile.setAudioQuality(audioQuality);
                    qualityChangeIndicator = 0;
                } else if(mInterface.getInternetSpeed() >= 1500.) {
                    // Faster connection: qualities of the 1 index
                    int videoQuality = mSupportVideoQualities.containsKey("1") ? mSupportVideoQualities.get("1") : 10;
                    int audioQuality = mSupportAudioQualities.containsKey("1") ? mSupportAudioQualities.get("1") : 11;

                    mProfile.setVideoQuality(videoQuality);
                    mProfile.setAudioQuality(audioQuality);
                    qualityChangeIndicator = 1;
                }
            }

            // The profile is only re-pointed when both ids are non-empty. Otherwise the running
            // profile keeps its current stream and only its qualities may change.
            if(hubId != null && !hubId.isEmpty() && streamId != null && !streamId.isEmpty()) {
                mProfile.setStream(new StreamingProfile.Stream(mJSONObject));
            }

            // Hands the changed qualities and stream to the manager that is already running.
            // Changing mProfile alone would not reach it.
            mCameraStreamingManager.setStreamingProfile(mProfile);
        }

        if(initRemainingItems) {

            //Retry for broadcasting, if it went bad, the very first time
            retry.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View view) {
                                             mInterface.reloadBroadcastingFragment();
                                         }
                                     }
            );

            locationbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chkLocationSharing.performClick();
                }
            });

            blurbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chkBlur.performClick();
                }
            });

            addtitlebutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chkAddTitle.performClick();
                }
            });


            startdelaybutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The delay panel cannot be opened or closed while infinity streaming is
                    // checked.
                    if (!chkInfinityStreaming.isChecked()) {
                        if (rsDelaySelectorHolder.getVisibility() == View.VISIBLE) {
                            // Fading out sets GONE only when the animation ends, so the panel
                            // stays visible while it fades.
                            ObjectAnimator anim = ObjectAnimator.ofFloat(rsDelaySelectorHolder, "alpha", 1f, 0f);
                            anim.setDuration(600);
                            anim.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    rsDelaySelectorHolder.setVisibility(View.GONE);
                                }
                            });
                            anim.start();
                        } else {
                            ObjectAnimator anim1 = ObjectAnimator.ofFloat(rsDelaySelectorHolder, "alpha", 0f, 1f);
                            anim1.setDuration(600);
                            anim1.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    super.onAnimationStart(animation);
                                    rsDelaySelectorHolder.setAlpha(0);
                                    rsDelaySelectorHolder.setVisibility(View.VISIBLE);
                                }
                            });
                            anim1.start();
                        }
                    }
                }
            });

            publicprivatebutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Switching back to public happens at once. Going private instead opens the
                    // group picker, and request code 2901 identifies its result in
                    // onActivityResult.
                    if (tvPublicPrivateHelper2.getText().equals("PRIVATE")) {
                        tvPublicPrivateHelper2.setText("PUBLIC");
                        // getDrawable(int) is the older Resources overload and is deprecated on
                        // newer API levels.
                        ivPublicPrivate.setImageDrawable(getResources().getDrawable(R.drawable.earth));
                        mStream.setIsPrivate(false);
                    } else {
                        Intent broadcastIntent = new Intent(context, GroupsActivity.class);
                        broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(broadcastIntent, 2901);
                    }
                }
            });

            // The two scale animations form one bounce, from 0.3 up to full size with overshoot,
            // played together through animatorSet. They are only set up here, not started.
            final ObjectAnimator bounceAnimX = ObjectAnimator.ofFloat(btnLike, "scaleX", 0.3f, 1f);
            bounceAnimX.setDuration(500);
            bounceAnimX.setInterpolator(OVERSHOOT_INTERPOLATOR);
            bounceAnimX.setRepeatCount(0);

            final ObjectAnimator bounceAnimY = ObjectAnimator.ofFloat(btnLike, "scaleY", 0.3f, 1f);
            bounceAnimY.setDuration(500);
            bounceAnimY.setInterpolator(OVERSHOOT_INTERPOLATOR);
            bounceAnimY.setRepeatCount(0);
            bounceAnimY.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                }

            });

            animatorSet.play(bounceAnimX).with(bounceAnimY);

            // The description field takes focus as soon as the controls are ready.
            streamDescription.requestFocus();

            btnCloseBlurPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeBlurPreview();
                }
            });

            deleteStream.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context menu is anchored to the delete button at position 0.
                    FeedDeleteContextMenuManager.getInstance().toggleContextMenuFromView(deleteStream, (int) 0,
                            new FeedDeleteContextMenu.OnFeedContextMenuItemClickListener() {
                                @Override
                                public void onDeleteContextMenuClick(int adapterPosition) {
                                    // This Snackbar stays up until the save callback replaces its
                                    // text and shortens its duration.
                                    final Snackbar deletesb = Snackbar.make(broadcastfragmentcontainer, "Deleting Stream", Snackbar.LENGTH_INDEFINITE);
                                    deletesb.show();

                                    // The analytics event is tagged before the save result is
                                    // known, so it is sent even if the delete later fails.
                                    Map<String, String> values = new HashMap<>();
                                    values.put("analytics_event_attributes_stream_duration", String.valueOf(timeInMilliseconds));
                                    values.put("analytics_event_attributes_stream_id", mStream.getObjectId());
                                    values.put("analytics_event_attributes_stream_isblurred", String.valueOf(mStream.getIsBlurred()));
                                    values.put("analytics_event_attributes_stream_isinfinity", String.valueOf((chkInfinityStreaming.isChecked() && allowedInfinityStreaming)));
                                    values.put("analytics_event_attributes_stream_isprivate", String.valueOf(mStream.getIsPrivate()));
                                    if(mStream.getIsPrivate()) {
                                        // For a private stream, the private count is the size of
                                        // the DataResult list. For a public stream it is always
                                        // "0".
                                        values.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
                                    } else {
                                        values.put("analytics_event_attributes_stream_private_count", "0");
                                    }
                                    values.put("analytics_event_attributes_stream_delete_source", BroadcastActivity.class.getSimpleName());
                                    Localytics.tagEvent("analytics_event_stream_deleted", values);
                                    Localytics.incrementProfileAttribute("analytics_profile_attributes_livestreamed", 1, Localytics.ProfileScope.APPLICATION);

                                    // createWithoutData gives a pointer holding only the id, so
                                    // this save sends just isDeleted and the ACL. The ACL without
                                    // public read or write access hides the object from anyone the
                                    // ACL does not grant.
                                    Stream str = Stream.createWithoutData(Stream.class, mStream.getObjectId());
                                    str.setIsDeleted(true);
                                    ParseACL acl = new ParseACL();
                                    acl.setPublicReadAccess(false);
                                    acl.setPublicWriteAccess(false);
                                    str.setACL(acl);

                                    str.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e == null) {
                                                deletesb.setText("Stream was deleted");
                                                deletesb.setDuration(Snackbar.LENGTH_SHORT);
                                                deletesb.show();
                                                // After a successful delete the button is hidden and
                                                // disabled, so the same stream cannot be deleted
                                                // again.
                                                deleteStream.setVisibility(View.GONE);
                                                deleteStream.setEnabled(false);

                                            } else {
                                                deletesb.setText("Stream could not be deleted. Please try later.");
                                                deletesb.setDuration(Snackbar.LENGTH_SHORT);
                                                deletesb.show();
                                            }
                                        }
                                    });
                                     // The menu closes right after the save starts, without
                                     // waiting for its result.
                                     FeedDeleteContextMenuManager.getInstance().hideContextMenu();
                                }

                                @Override
                                public void onDeleteCancelClick(int adapterPosition) {
                                    FeedDeleteContextMenuManager.getInstance().hideContextMenu();
                                }
                            }, false);
                }
            });

            // The stop button uses the shared mStopButtonClickListener, not an inline handler.
            stopButton.setOnClickListener(mStopButtonClickListener);

            chkAddTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        ObjectAnimator anim1 = ObjectAnimator.ofFloat(settingsholder, "alpha", 0f, 1f);
                        anim1.setDuration(600);
                        anim1.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                settingsholder.setAlpha(0);
                                settingsholder.setVisibility(View.VISIBLE);
                            }
                        });
                        anim1.start();
                    } else {
                        // Closing the title settings also fades and hides the delay selector, so
                        // the selector is never left showing without its settings panel.
                        rsDelaySelectorHolder.animate().alpha(0f);
                        ObjectAnimator anim = ObjectAnimator.ofFloat(settingsholder, "alpha", 1f, 0f);
                        anim.setDuration(600);
                        anim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                settingsholder.setVisibility(View.GONE);
                                rsDelaySelectorHolder.setVisibility(View.GONE);
                            }
                        });
                        anim.start();
                    }
                }
            });

            chkBlur.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Blur and location sharing are kept exclusive. Turning blur on clears
                        // location sharing, and turning blur off sets it again. Each change
                        // re-points the live profile to one of the four hubs: infinity with or
                        // without blur, or plain with or without blur.
                        blurbuttonhelper2.setText("ON");
                        //Blur allowed: switch off LocationSharing, and start blurring
                        if (allowedBlur) {
                            chkLocationSharing.setChecked(false);

                            if(allowedInfinityStreaming && chkInfinityStreaming.isChecked()) {
                                // The stream key doubles as the stream id, so a null or empty key
                                // leaves the current stream untouched in setupBroadcaster.
                                setupBroadcaster("infinity_blur_live_v1", mStream.getS3FileKey(), false, false, false);
                            } else {
                                setupBroadcaster("blur_live_v1", mStream.getS3FileKey(), false, false, false);
                            }

                            startBlurPreview();
                            //Blur not allowed: stay on the unblurred stream
                        } else {
                            // When blur is not allowed, the label set to ON above is reset to OFF,
                            // and the stream stays on an unblurred hub.
                            blurbuttonhelper2.setText("OFF");
                            hideBlurBanner();
                            if(allowedInfinityStreaming && chkInfinityStreaming.isChecked()) {
                                setupBroadcaster("infinity_live_v1", mStream.getS3FileKey(), false, false, false);
                            } else {
                                setupBroadcaster("live_v1", mStream.getS3FileKey(), false, false, false);
                            }
                        }
                    } else {
                        //Switch on LocationSharing if Blur is Off
                        chkLocationSharing.setChecked(true);
                        hideBlurBanner();
                        if(allowedInfinityStreaming && chkInfinityStreaming.isChecked()) {
                            setupBroadcaster("infinity_live_v1", mStream.getS3FileKey(), false, false, false);
                        } else {
                            setupBroadcaster("live_v1", mStream.getS3FileKey(), false, false, false);
                        }
                    }
                }
            });

            chkLocationSharing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        locationsharinghelper2.setText("ON");
                    } else {
                        locationsharinghelper2.setText("OFF");
                    }
                }
            });

            chkInfinityStreaming.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Infinity streaming always starts now. The delay choice is reset to rbNow and
                    // the selector is disabled and hidden, so no delay can be picked while it is
                    // on.
                    if (isChecked) {
                        rsDelaySelector.check(R.id.rbNow);
                        rsDelaySelector.setEnabled(false);
                        rsDelaySelectorHolder.setVisibility(View.INVISIBLE);

                        // Every tooltip here uses id 101, is anchored below its checkbox, and
                        // closes 3000 ms after showing.
                        Tooltip.make(getActivity(),
                                new Tooltip.Builder(101)
                                        .anchor(chkInfinityStreaming, Tooltip.Gravity.BOTTOM)
                                        .closePolicy(new Tooltip.ClosePolicy()
                                                .insidePolicy(true, false)
                                                .outsidePolicy(true, false), 3000)
                                        .activateDelay(2000)
                                        .showDelay(50)
                                        .text("Unlimited Streaming, No Replays")
                                        .maxWidth(500)
                                        .withArrow(true)
                                        .withOverlay(true)
                                        .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                                        .withStyleId(R.style.ToolTipLayoutCustomStyle)
                                        .build()
                        ).show();

                        // The progress bar is hidden and zeroed while infinity streaming is on,
                        // and shown at 100 again when it is turned off.
                        myProgressBar.setVisibility(View.INVISIBLE);
                        myProgressBar.setProgress(0);
                        if(allowedBlur && chkBlur.isChecked()) {
                            setupBroadcaster("infinity_blur_live_v1", mStream.getS3FileKey(), false, false, false);
                        } else {
                            setupBroadcaster("infinity_live_v1", mStream.getS3FileKey(), false, false, false);
                        }
                    } else {
                        Tooltip.make(getActivity(),
                                new Tooltip.Builder(101)
                                        .anchor(chkInfinityStreaming, Tooltip.Gravity.BOTTOM)
                                        .closePolicy(new Tooltip.ClosePolicy()
                                                .insidePolicy(true, false)
                                                .outsidePolicy(true, false), 3000)
                                        .activateDelay(2000)
                                        .showDelay(50)
                                        .text("Unlimited Streaming Off")
                                        .maxWidth(500)
                                        .withArrow(true)
                                        .withOverlay(true)
                                        .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                                        .withStyleId(R.style.ToolTipLayoutCustomStyle)
                                        .build()
                        ).show();

                        // Turning infinity off re-enables the delay selector but does not show it
                        // again. startdelaybutton does that.
                        rsDelaySelector.setEnabled(true);
                        myProgressBar.setVisibility(View.VISIBLE);
                        myProgressBar.setProgress(100);
                        if(allowedBlur && chkBlur.isChecked()) {
                            setupBroadcaster("blur_live_v1", mStream.getS3FileKey(), false, false, false);
                        } else {
                            setupBroadcaster("live_v1", mStream.getS3FileKey(), false, false, false);
                        }
                    }
                }
            });

            chkSaveMoments.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // This checkbox only shows a tooltip and changes no other state.
                    if (isChecked) {
                        Tooltip.make(getActivity(),
                                new Tooltip.Builder(101)
                                        .anchor(chkSaveMoments, Tooltip.Gravity.BOTTOM)
                                        .closePolicy(new Tooltip.ClosePolicy()
                                                .insidePolicy(true, false)
                                                .outsidePolicy(true, false), 3000)
                                        .activateDelay(2000)
                                        .showDelay(50)
                                        .text("Tap to save Favourite moments on phone. Coming soon")
                                        .maxWidth(500)
                                        .withArrow(true)
                                        .withOverlay(true)
                                        .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                                        .withStyleId(R.style.ToolTipLayoutCustomStyle)
                                        .build()
                        ).show();
                    } else {
                        Tooltip.make(getActivity(),
                                new Tooltip.Builder(101)
                                        .anchor(chkSaveMoments, Tooltip.Gravity.BOTTOM)
                                        .closePolicy(new Tooltip.ClosePolicy()
                                                .insidePolicy(true, false)
                                                .outsidePolicy(true, false), 3000)
                                        .activateDelay(2000)
                                        .showDelay(50)
                                        .text("Tap & Save off")
                                        .maxWidth(500)
                                        .withArrow(true)
                                        .withOverlay(true)
                                        .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                                        .withStyleId(R.style.ToolTipLayoutCustomStyle)
                                        .build()
                        ).show();
                    }
                }
            });

            chkTwitterShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set on every share tap, whether or not the share succeeds.
                    anyShareClicked = true;
                    // The short link is made once per stream. After the first success it is stored
                    // on mStream and saved, and every later share on any channel reuses it without
                    // asking Branch again.
                    if (mStream.getSocialUrl() == null || mStream.getSocialUrl().isEmpty()) {
                        final String rootUrl = getString(R.string.web_dormero_link);
                        BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(context)
                                .addTag(ParseUser.getCurrentUser().getObjectId())
                                .setChannel("twitter")
                                .setFeature("share")
                                .setStage("1")
                                .addParameters("streamId", mStream.getObjectId())
                                .addParameters("message", "[Watch Live] on #DormeroApp")
                                .addParameters("$og_title", "[Watch Live] on #DormeroApp")
                                .addParameters("$og_description", mStream.getDescription())
                                .addParameters("$twitter_title", "[Watch Live] on #DormeroApp")
                                .addParameters("$twitter_description", mStream.getDescription())
                                .addParameters("$og_image_url", mStream.getThumbnailUrl())
                                .addParameters("$desktop_url", rootUrl+"/Video/"+mStream.getS3FileKey())
                                .addParameters("$ios_url", rootUrl+"/Video/"+mStream.getS3FileKey())
                                .addParameters("$ipad_url", rootUrl+"/Video/"+mStream.getS3FileKey())
                                .addParameters("$fire_url", rootUrl+"/Video/"+mStream.getS3FileKey())
                                .addParameters("$windows_phone_url", rootUrl+"/Video/"+mStream.getS3FileKey())
                                .addParameters("$blackberry_url", rootUrl+"/Video/"+mStream.getS3FileKey());
                        shortUrlBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
                            @Override
                            public void onLinkCreate(String url, BranchError error) {
                                if (error == null) {
                                    mStream.setSocialUrl(url);
                                    mStream.saveInBackground();
                                    String tweetUrl = String.format(
                                            "https://twitter.com/intent/tweet?text=%s&url=%s",
                                            Util.urlEncode("[Watch Live] on #DormeroApp"),
                                            Util.urlEncode(url)
                                    );

                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
                                    List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(intent, 0);
                                    // The flag is a field read later in the UI runnable, so it is
                                    // reset before each search. The intent is pinned to the first
                                    // installed package whose name starts with "com.twitter".
                                    twitterinstalled = false;
                                    for (ResolveInfo info : matches) {
                                        if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                                            intent.setPackage(info.activityInfo.packageName);
                                            twitterinstalled = true;
                                            break;
                                        }
                                    }
                                    // The toast and startActivity are posted through
                                    // runOnUiThread. The error branch below shows its toast
                                    // directly.
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (twitterinstalled) {
                                                Map<String, String> values = new HashMap<>();
                                                values.put("analytics_event_attributes_stream_id", mStream.getObjectId());
                                                values.put("analytics_event_attributes_stream_isblurred", String.valueOf(mStream.getIsBlurred()));
                                                values.put("analytics_event_attributes_stream_isinfinity", String.valueOf((chkInfinityStreaming.isChecked() && allowedInfinityStreaming)));
                                                values.put("analytics_event_attributes_stream_isprivate", String.valueOf(mStream.getIsPrivate()));
                                                if(mStream.getIsPrivate()) {
                                                    values.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
                                                } else {
                                                    values.put("analytics_event_attributes_stream_private_count", "0");
                                                }
                                                values.put("analytics_event_attributes_stream_share_channel", "twitter");
                                                values.put("analytics_event_attributes_stream_share_channel", BroadcastActivity.class.getSimpleName());
                                                values.put("analytics_event_attributes_stream_islive", "true");
                                                Localytics.tagEvent("analytics_event_stream_shared", values);
                                                Localytics.incrementProfileAttribute("analytics_profile_attributes_livestream_shared", 1, Localytics.ProfileScope.APPLICATION);

                                                Toast.makeText(context, "Opening Twitter, please wait...", Toast.LENGTH_LONG).show();
                                                startActivity(intent);
                                            } else {
                                                Toast.makeText(context, "Twitter app is not installed", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                } else {
                                    Toast.makeText(context, "Could not share. Try later.", Toast.LENGTH_SHORT).show();
                                    Crashlytics.log(Log.DEBUG, "BroadcastFragment", error.getMessage());
                                    Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
                                }
                            }
                        });
                    } else {
                        // An existing social URL skips Branch and goes straight to the same app
                        // lookup and intent.
                        String tweetUrl = String.format(
                                "https://twitter.com/intent/tweet?text=%s&url=%s",
                                Util.urlEncode("[Watch Live] on #DormeroApp"),
                                Util.urlEncode(mStream.getSocialUrl())
                        );
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
                        List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(intent, 0);
                        twitterinstalled = false;
                        for (ResolveInfo info : matches) {
                            if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                                intent.setPackage(info.activityInfo.packageName);
                                twitterinstalled = true;
                                break;
                            }
                        }
                        if (twitterinstalled) {
                            Map<String, String> values = new HashMap<>();
                            values.put("analytics_event_attributes_stream_id", mStream.getObjectId());
                            values.put("analytics_event_attributes_stream_isblurred", String.valueOf(mStream.getIsBlurred()));
                            values.put("analytics_event_attributes_stream_isinfinity", String.valueOf((chkInfinityStreaming.isChecked() && allowedInfinityStreaming)));
                            values.put("analytics_event_attributes_stream_isprivate", String.valueOf(mStream.getIsPrivate()));
                            if(mStream.getIsPrivate()) {
                                values.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
                            } else {
                                values.put("analytics_event_attributes_stream_private_count", "0");
                            }
                            values.put("analytics_event_attributes_stream_share_channel", "twitter");
                            values.put("analytics_event_attributes_stream_share_channel", BroadcastActivity.class.getSimpleName());
                            values.put("analytics_event_attributes_stream_islive", "true");
                            Localytics.tagEvent("analytics_event_stream_shared", values);
                            Localytics.incrementProfileAttribute("analytics_profile_attributes_livestream_shared", 1, Localytics.ProfileScope.APPLICATION);

                            Toast.makeText(context, "Opening Twitter, please wait...", Toast.LENGTH_LONG).show();
                            startActivity(intent);
                        } else {
                            Toast.makeText(context, "Twitter app is not installed", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            chkFBShare.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View view) {
                                                  anyShareClicked = true;
                                                  if (mStream.getSocialUrl() == null || mStream.getSocialUrl().isEmpty()) {
                                                      final String rootUrl = getString(R.string.web_dormero_link);
                                                      BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(context)
                                                              .addTag(ParseUser.getCurrentUser().getObjectId())
                                                              .setChannel("facebook")
                                                              .setFeature("share")
                                                              .setStage("1")
                                                              .addParameters("streamId", mStream.getObjectId())
                                                              .addParameters("message", "[Watch Live] on #DormeroApp")
                                                              .addParameters("$og_title", "[Watch Live] on #DormeroApp")
                                                              .addParameters("$og_description", mStream.getDescription())
                                                              .addParameters("$og_image_url", mStream.getThumbnailUrl())
                                                              .addParameters("$desktop_url", rootUrl+"/Video/"+mStream.getS3FileKey())
                                                              .addParameters("$ios_url", rootUrl+"/Video/"+mStream.getS3FileKey())
                                                              .addParameters("$ipad_url", rootUrl+"/Video/"+mStream.getS3FileKey())
                                                              .addParameters("$fire_url", rootUrl+"/Video/"+mStream.getS3FileKey())
                                                              .addParameters("$windows_phone_url", rootUrl+"/Video/"+mStream.getS3FileKey())
                                                              .addParameters("$blackberry_url", rootUrl+"/Video/"+mStream.getS3FileKey());

                                                      shortUrlBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
                                                          @Override
                                                          public void onLinkCreate(String url, BranchError error) {
                                                              // Facebook receives only the bare URL as plain text,
                                                              // while WhatsApp gets the message followed by the
                                                              // URL.
                                                              if (error == null) {
                                                                  mStream.setSocialUrl(url);
                                                                  mStream.saveInBackground();
                                                                  String urlToShare = url;
                                                                  Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                                                  intent.setType("text/plain");
                                                                  intent.putExtra(android.content.Intent.EXTRA_TEXT, urlToShare);
                                                                  facebookAppFound = false;
                                                                  List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(intent, 0);
                                                                  for (ResolveInfo info : matches) {
                                                                      if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                                                                          intent.setPackage(info.activityInfo.packageName);
                                                                          facebookAppFound = true;
                                                                          break;
                                                                      }
                                                                  }

                                                                  context.runOnUiThread(new Runnable() {
                                                                      @Override
                                                                      public void run() {
                                                                          // Unlike Twitter and WhatsApp, the Facebook share is
                                                                          // tagged in analytics whether or not the app is
                                                                          // found.
                                                                          Map<String, String> values = new HashMap<>();
                                                                          values.put("analytics_event_attributes_stream_id", mStream.getObjectId());
                                                                          values.put("analytics_event_attributes_stream_isblurred", String.valueOf(mStream.getIsBlurred()));
                                                                          values.put("analytics_event_attributes_stream_isinfinity", String.valueOf((chkInfinityStreaming.isChecked() && allowedInfinityStreaming)));
                                                                          values.put("analytics_event_attributes_stream_isprivate", String.valueOf(mStream.getIsPrivate()));
                                                                          if(mStream.getIsPrivate()) {
                                                                              values.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
                                                                          } else {
                                                                              values.put("analytics_event_attributes_stream_private_count", "0");
                                                                          }
                                                                          values.put("analytics_event_attributes_stream_share_channel", "facebook");
                                                                          values.put("analytics_event_attributes_stream_share_channel", BroadcastActivity.class.getSimpleName());
                                                                          values.put("analytics_event_attributes_stream_islive", "true");
                                                                          Localytics.tagEvent("analytics_event_stream_shared", values);
                                                                          Localytics.incrementProfileAttribute("analytics_profile_attributes_livestream_shared", 1, Localytics.ProfileScope.APPLICATION);

                                                                          // Without the com.facebook.katana app, the web
                                                                          // sharer URL opens in whatever handles ACTION_VIEW.
                                                                          if (!facebookAppFound) {
                                                                              Toast.makeText(context, "Opening Facebook, please wait...", Toast.LENGTH_LONG).show();
                                                                              String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + urlToShare;
                                                                              Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
                                                                              startActivity(intent);
                                                                          } else {
                                                                              Toast.makeText(context, "Opening Facebook, please wait...", Toast.LENGTH_LONG).show();
                                                                              startActivity(intent);
                                                                          }
                                                                      }
                                                                  });
                                                              } else {
                                                                  Toast.makeText(context, "Could not share. Try later.", Toast.LENGTH_SHORT).show();
                                                                  Crashlytics.log(Log.DEBUG, "BroadcastFragment", error.getMessage());
                                                                  Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
                                                              }
                                                          }
                                                      });
                                                  } else {
                                                      // An existing social URL is shared at once, with the
                                                      // same app-or-web fallback as above.
                                                      String urlToShare = mStream.getSocialUrl();
                                                      Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                                      intent.setType("text/plain");
                                                      intent.putExtra(android.content.Intent.EXTRA_TEXT, urlToShare);
                                                      facebookAppFound = false;

                                                      List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(intent, 0);
                                                      for (ResolveInfo info : matches) {
                                                          if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                                                              intent.setPackage(info.activityInfo.packageName);
                                                              facebookAppFound = true;
                                                              break;
                                                          }

                                                      }
                                                      Map<String, String> values = new HashMap<>();
                                                      values.put("analytics_event_attributes_stream_id", mStream.getObjectId());
                                                      values.put("analytics_event_attributes_stream_isblurred", String.valueOf(mStream.getIsBlurred()));
                                                      values.put("analytics_event_attributes_stream_isinfinity", String.valueOf((chkInfinityStreaming.isChecked() && allowedInfinityStreaming)));
                                                      values.put("analytics_event_attributes_stream_isprivate", String.valueOf(mStream.getIsPrivate()));
                                                      if(mStream.getIsPrivate()) {
                                                          values.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
                                                      } else {
                                                          values.put("analytics_event_attributes_stream_private_count", "0");
                                                      }
                                                      values.put("analytics_event_attributes_stream_share_channel", "facebook");
                                                      values.put("analytics_event_attributes_stream_share_channel", BroadcastActivity.class.getSimpleName());
                                                      values.put("analytics_event_attributes_stream_islive", "true");
                                                      Localytics.tagEvent("analytics_event_stream_shared", values);
                                                      Localytics.incrementProfileAttribute("analytics_profile_attributes_livestream_shared", 1, Localytics.ProfileScope.APPLICATION);

                                                      if (!facebookAppFound) {
                                                          Toast.makeText(context, "Opening Facebook, please wait...", Toast.LENGTH_LONG).show();
                                                          String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + urlToShare;
                                                          Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
                                                          startActivity(intent1);
                                                      } else {
                                                          Toast.makeText(context, "Opening Facebook, please wait...", Toast.LENGTH_LONG).show();
                                                          startActivity(intent);
                                                      }
                                                  }
                                              }
                                          }
            );

            chkWhatsAppShare.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        anyShareClicked = true;
                                                        if (mStream.getSocialUrl() == null || mStream.getSocialUrl().isEmpty()) {
                                                            final String rootUrl = getString(R.string.web_dormero_link);
                                                            BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(context)
                                                                    .addTag(ParseUser.getCurrentUser().getObjectId())
                                                                    .setChannel("whatsapp")
                                                                    .setFeature("share")
                                                                    .setStage("1")
                                                                    .addParameters("streamId", mStream.getObjectId())
                                                                    .addParameters("message", "[Watch Live] on #DormeroApp")
                                                                    .addParameters("$og_title", "[Watch Live] on #DormeroApp")
                                                                    .addParameters("$og_description", mStream.getDescription())
                                                                    .addParameters("$og_image_url", mStream.getThumbnailUrl())
                                                                    .addParameters("$desktop_url", rootUrl+"/Video/"+mStream.getS3FileKey())
                                                                    .addParameters("$ios_url", rootUrl+"/Video/"+mStream.getS3FileKey())
                                                                    .addParameters("$ipad_url", rootUrl+"/Video/"+mStream.getS3FileKey())
                                                                    .addParameters("$fire_url", rootUrl+"/Video/"+mStream.getS3FileKey())
                                                                    .addParameters("$windows_phone_url", rootUrl+"/Video/"+mStream.getS3FileKey())
                                                                    .addParameters("$blackberry_url", rootUrl+"/Video/"+mStream.getS3FileKey());
                                                            shortUrlBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
                                                                @Override
                                                                public void onLinkCreate(String url, BranchError error) {
                                                                    if (error == null) {
                                                                        mStream.setSocialUrl(url);
                                                                        mStream.saveInBackground();
                                                                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                                                        intent.setType("text/plain");
                                                                        // The text is the message, then " - ", then the
                                                                        // short URL.
                                                                        intent.putExtra(android.content.Intent.EXTRA_TEXT, "[Watch Live] on #DormeroApp - " + url);
                                                                        whatsappfound = false;

                                                                        List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(intent, 0);
                                                                        for (ResolveInfo info : matches) {
                                                                            if (info.activityInfo.packageName.toLowerCase().startsWith("com.whatsapp")) {
                                                                                intent.setPackage(info.activityInfo.packageName);
                                                                                whatsappfound = true;
                                                                                break;
                                                                            }
                                                                        }
                                                                        context.runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                // WhatsApp has no web fallback. Without the app,
                                                                                // only a toast is shown and nothing is tagged.
                                                                                if (whatsappfound) {
                                                                                    Map<String, String> values = new HashMap<>();
                                                                                    values.put("analytics_event_attributes_stream_id", mStream.getObjectId());
                                                                                    values.put("analytics_event_attributes_stream_isblurred", String.valueOf(mStream.getIsBlurred()));
                                                                                    values.put("analytics_event_attributes_stream_isinfinity", String.valueOf((chkInfinityStreaming.isChecked() && allowedInfinityStreaming)));
                                                                                    values.put("analytics_event_attributes_stream_isprivate", String.valueOf(mStream.getIsPrivate()));
                                                                                    if(mStream.getIsPrivate()) {
                                                                                        values.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
                                                                                    } else {
                                                                                        values.put("analytics_event_attributes_stream_private_count", "0");
                                                                                    }
                                                                                    values.put("analytics_event_attributes_stream_share_channel", "whatsapp");
                                                                                    values.put("analytics_event_attributes_stream_share_channel", BroadcastActivity.class.getSimpleName());
                                                                                    values.put("analytics_event_attributes_stream_islive", "true");
                                                                                    Localytics.tagEvent("analytics_event_stream_shared", values);
                                                                                    Localytics.incrementProfileAttribute("analytics_profile_attributes_livestream_shared", 1, Localytics.ProfileScope.APPLICATION);

                                                                                    Toast.makeText(context, "Opening WhatsApp, please wait...", Toast.LENGTH_LONG).show();
                                                                                    startActivity(intent);
                                                                                } else {
                                                                                    Toast.makeText(context, "WhatsApp not installed", Toast.LENGTH_LONG).show();
                                                                                }
                                                                            }
                                                                        });
                                                                    } else {
                                                                        Crashlytics.log(Log.DEBUG, "BroadcastFragment", error.getMessage());
                                                                        Toast.makeText(context, "Could not share. Try later.", Toast.LENGTH_SHORT).show();
                                                                        Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
                                                                    }
                                                                }
                                                            });

                                                        } else {
                                                            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                                            intent.setType("text/plain");
                                                            intent.putExtra(android.content.Intent.EXTRA_TEXT, "[Watch Live] on #DormeroApp - " + mStream.getSocialUrl());
                                                            whatsappfound = false;

                                                            List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(intent, 0);
                                                            for (ResolveInfo info : matches) {
                                                                if (info.activityInfo.packageName.toLowerCase().startsWith("com.whatsapp")) {
                                                                    intent.setPackage(info.activityInfo.packageName);
                                                                    whatsappfound = true;
                                                                    break;
                                                                }
                                                            }
                                                            if (whatsappfound) {
                                                                Map<String, String> values = new HashMap<>();
                                                                values.put("analytics_event_attributes_stream_id", mStream.getObjectId());
                                                                values.put("analytics_event_attributes_stream_isblurred", String.valueOf(mStream.getIsBlurred()));
                                                                values.put("analytics_event_attributes_stream_isinfinity", String.valueOf((chkInfinityStreaming.isChecked() && allowedInfinityStreaming)));
                                                                values.put("analytics_event_attributes_stream_isprivate", String.valueOf(mStream.getIsPrivate()));
                                                                if(mStream.getIsPrivate()) {
                                                                    values.put("analytics_event_attributes_stream_private_count", String.valueOf(DataResult.getInstance().getData().size()));
                                                                } else {
                                                                    values.put("analytics_event_attributes_stream_private_count", "0");
                                                                }
                                                                values.put("analytics_event_attributes_stream_share_channel", "whatsapp");
                                                                values.put("analytics_event_attributes_stream_share_channel", BroadcastActivity.class.getSimpleName());
                                                                values.put("analytics_event_attributes_stream_islive", "true");
                                                                Localytics.tagEvent("analytics_event_stream_shared", values);
                                                                Localytics.incrementProfileAttribute("analytics_profile_attributes_livestream_shared", 1, Localytics.ProfileScope.APPLICATION);

                                                                Toast.makeText(context, "Opening WhatsApp, please wait...", Toast.LENGTH_LONG).show();
                                                                startActivity(intent);
                                                            } else {
                                                                Toast.makeText(context, "WhatsApp not installed", Toast.LENGTH_LONG).show();
                                                            }
                                                        }
                                                    }
                                                }
            );

            video.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View view) {
                                             // Open panels are closed first by replaying their own
                                             // button clicks, which run the fade-out animations
                                             // defined above.
                                             if (settingsholder.getVisibility() == View.VISIBLE) {
                                                 addtitlebutton.performClick();
                                             }
                                             if (rsDelaySelectorHolder.getVisibility() == View.VISIBLE) {
                                                 startdelaybutton.performClick();
                                             }

                                             mLiveBanner.setText("STARTING");

                                             if (mListener != null) {
                                                 mListener.hideKeyboard();
                                             }
                                             Animation slide_down = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.slidedown);
                                             slide_down.setDuration(500);
                                             drawerHolder.startAnimation(slide_down);
                                             // The drawer is set to GONE straight after its
                                             // slide-down starts, so it no longer takes input
                                             // while the animation plays.
                                             drawerHolder.setVisibility(View.GONE);

                                             progresscontentripple.setVisibility(View.VISIBLE);

                                             // Without a streaming manager nothing is saved or
                                             // started, and the user is asked to close and retry.
                                             if (mCameraStreamingManager != null) {
                                                 // An empty description falls back to the
                                                 // your_broadcast_title string.
                                                 if (streamDescription.getText().length() > 0) {
                                                     mStream.setDescription(streamDescription.getText().toString());
                                                 } else {
                                                     mStream.setDescription(getString(R.string.your_broadcast_title));
                                                 }

                                                 mStream.setShowLocation(chkLocationSharing.isChecked());

                                                 // A positive delay marks the stream as
                                                 // DELAYEDSTREAMING before it is saved. A delay of 0
                                                 // leaves the state and start time as they are.
                                                 if (recorddelayinMS > 0) {
                                                     mStream.setStreamState("DELAYEDSTREAMING");
                                                     mStream.setStartTime(-1L);
                                                 }

                                                 mStream.setUploadUrl("http://streaming.server.example/mp4/"+mStream.getS3FileKey());
                                                 mStream.setOriginalUrl("http://streaming.server.example/mp4/"+mStream.getS3FileKey());

                                                 // The hub is chosen from two flags, each counting
                                                 // only when both allowed and checked: infinity picks
                                                 // the infinity_ prefix, and blur picks blur_. These
                                                 // are the same four hubs that the toggle listeners
                                                 // pass to setupBroadcaster.
                                                 String outputpath="";
                                                 if(allowedInfinityStreaming && chkInfinityStreaming.isChecked()){
                                                     if(chkBlur.isChecked() && allowedBlur) {
                                                         // Only the blurred paths set isVideoShortened.
                                                         mStream.setIsBlurred(true);
                                                         mStream.setIsVideoShortened(true);
                                                         outputpath = "rtmp://streaming.server.example:1935/infinity_blur_live_v1/" + mStream.getS3FileKey();
                                                     } else {
                                                         mStream.setIsBlurred(false);
                                                         outputpath = "rtmp://streaming.server.example:1935/infinity_live_v1/" + mStream.getS3FileKey();
                                                     }
                                                 } else {
                                                     if(chkBlur.isChecked() && allowedBlur) {
                                                        mStream.setIsBlurred(true);
                                                        mStream.setIsVideoShortened(true);
                                                        outputpath = "rtmp://streaming.server.example:1935/blur_live_v1/" + mStream.getS3FileKey();
                                                    } else {
                                                        mStream.setIsBlurred(false);
                                                        outputpath = "rtmp://streaming.server.example:1935/live_v1/" + mStream.getS3FileKey();
                                                    }
                                                 }

                                                 mStream.setStreamUrl(outputpath.replace("blur_live", "live"));

                                                 // The save runs while streaming is being started
                                                 // below, so streaming can begin before this callback
                                                 // fires. On failure the broadcast is stopped, the
                                                 // flash is switched off and disabled, and the delete
                                                 // button is offered instead.
                                                 mStream.saveInBackground(new SaveCallback() {
                                                     @Override
                                                     public void done(ParseException e) {
                                                         if(e != null) {
                                                             Crashlytics.log(1, "StartStreaming", "Error: Ending broadcast "+mStream.getObjectId()+" now: " + ((e!=null && e.getMessage()!=null) ? e.getMessage() : ""));
                                                             mCameraStreamingManager.stopStreaming();
                                                             // Marks the broadcast as finished after a failed
                                                             // save.
                                                             isStreamingOver = true;
                                                             context.runOnUiThread(new Runnable() {
                                                                 @Override
                                                                 public void run() {
                                                                     Toast.makeText(context, "Error in broadcast. Ending now", Toast.LENGTH_LONG).show();

                                                                     chkFlash2.setChecked(false);
                                                                     flashIcon.setVisibility(View.INVISIBLE);
                                                                     chkFlash2.setEnabled(false);
                                                                     chkFlash2.setVisibility(View.GONE);

                                                                     deleteStream.setEnabled(true);
                                                                     deleteStream.setVisibility(View.VISIBLE);
                                                                 }
                                                             });
                                                         } else {
                                                             // Records that the stream object is saved, so a push
                                                             // may follow.
                                                             canPushNow = true;
                                                             // Users are notified here when the stream is
                                                             // delayed, or when streaming has already started and
                                                             // no push was sent yet. alreadyPushed keeps this
                                                             // path from calling notifyUsers twice for the same
                                                             // stream.
                                                             if(recorddelayinMS > 0 || (isStreamingStarted && !alreadyPushed)) {
                                                                 alreadyPushed = true;
                                                                 notifyUsers(recorddelayinMS, chkBlur.isChecked() && allowedBlur, false, false);
                                                             }
                                                         }
                                                     }
                                                 });

                                                 // With a delay, startStreaming runs after
                                                 // recorddelayinMS on delayStartHandler.
                                                 // delayStartTime is the uptime at which it will run.
                                                 // For example, uptime 50000 with a delay of 10000
                                                 // gives 60000. The delay timer runnable is posted at
                                                 // once to count down to that time.
                                                 if (recorddelayinMS > 0) {
                                                     delayStartTime = SystemClock.uptimeMillis() + recorddelayinMS;
                                                     delaycustomHandler.postDelayed(updateDelayTimerThread, 0);
                                                     delayStartHandler.postDelayed(new Runnable() {
                                                         @Override
                                                         public void run() {
                                                             mCameraStreamingManager.startStreaming();
                                                         }
                                                     }, recorddelayinMS);
                                                 } else {
                                                     // With no delay, pending timer and delayed-start
                                                     // callbacks from an earlier tap are dropped first.
                                                     // Otherwise an old delayed start could fire a second
                                                     // startStreaming.
                                                     delaycustomHandler.removeCallbacksAndMessages(null);
                                                     delayStartHandler.removeCallbacksAndMessages(null);
                                                     // startStreaming runs on its own thread so the click
                                                     // handler returns without waiting for it.
                                                     new Thread() {
                                                         @Override
                                                         public void run() {
                                                             mCameraStreamingManager.startStreaming();
                                                         }
                                                     }.start();
                                                 }
                                             } else {
                                                 Toast.makeText(context, "Please close and retry again", Toast.LENGTH_SHORT).show();
                                             }
                                         }
                                     }

            );

            choosegallerybutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The gallery row forwards to galleryBtn, so both go through the storage
                    // permission path.
                    galleryBtn.performClick();
                }
            });

            galleryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startGalleryActivityWithStoragePermission();
                }
            });

            // These setups run only once, along with the listeners above.
            setupDelaySelector();
            setupCameraFlipper();
            setupChat();
            flashIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The toggle itself runs on the UI thread through
                                    // runOnUiThread. The background thread only posts it.
                                    chkFlash2.setChecked(!chkFlash2.isChecked());
                                }
                            });
                        }
                    }).start();
                }
            });

            chkFlash2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The icon is switched right away on the UI thread, while the torch call runs
                    // on a separate thread.
                    switchFlash();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (isChecked) {
                                mCameraStreamingManager.turnLightOn();
                            } else {
                                mCameraStreamingManager.turnLightOff();
                            }
                        }
                    }).start();
                }
            });

            // Taps are accepted from here on, once the listeners are in place.
            screenshotholderclickable = true;
            screenshotholder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap clears the flag, so later taps do nothing until the flag is set back
                    // to true.
                    if(screenshotholderclickable) {
                        screenshotholderclickable = false;
                        screenshotHandler.postDelayed(screenshotThread, 0);
                    }
                }
            });
        }
    }
}
