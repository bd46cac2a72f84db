package in.dormero.android.fragments;
import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.canelmas.let.RuntimePermissionListener;
import com.crashlytics.android.Crashlytics;
import com.localytics.android.Localytics;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SendCallback;
import com.pili.pldroid.streaming.CameraStreamingManager;
import com.pili.pldroid.streaming.StreamingProfile;
import com.pili.pldroid.streaming.widget.AspectFrameLayout;

import dagger.ObjectGraph;

import in.dormero.android.R;
import in.dormero.android.interfaces.BaseCaptureInterface;
import in.dormero.android.interfaces.BroadcastInterface;
import in.dormero.android.models.DataResult;
import in.dormero.android.models.Stream;
import in.dormero.android.views.DesquaredFrameLayout;
import in.dormero.android.views.DragLayout;

import info.hoang8f.android.segmented.SegmentedGroup;
import org.json.JSONException;
import org.json.JSONObject;

public class broadcastFragment extends Fragment implements CameraStreamingManager.StreamingStateListener, CameraStreamingManager.StreamingSessionListener, RuntimePermissionListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    protected String mStatusMsgContent;
    protected BroadcastInterface broadcastInterface;
    protected BaseCaptureInterface mInterface;
    private String mParam1;
    private String mParam2;
    private View view;
    private long upperTimeLimit = 240000;
    ImageButton flipper2;
    private ImageButton flashIcon;
    private TextView slidehelper;
    LinearLayout streamChatHolder;
    private TextView mLiveBanner;
    private DesquaredFrameLayout desquaredFrameLayout;
    ImageView screenshotholder;
    RelativeLayout screenshotholdercontainer;
    private TextView tvBlurredIndicator;
    private TextView locationsharinghelper2;
    private RelativeLayout startdelaybutton;
    private TextView startdelaybuttonhelper2;
    private RelativeLayout publicprivatebutton;
    private RelativeLayout choosegallerybutton;
    private TextView tvPublicPrivateHelper2;
    private ImageButton facing;
    private RelativeLayout drawerHolder;
    private RelativeLayout progresscontentripple;
    private ImageView ivPublicPrivate;
    private RelativeLayout rsDelaySelectorHolder;
    private SegmentedGroup rsDelaySelector;
    private DragLayout broadcastfragmentcontainer;

    private ImageButton retry;

    private CheckBox chkAddTitle;
    private CheckBox chkLocationSharing;
    private CheckBox chkInfinityStreaming;
    private CheckBox chkSaveMoments;

    static Activity context;

    private StreamingProfile mProfile;

    private RelativeLayout addtitlebutton;
    private RelativeLayout locationbutton;
    private TextView blurbuttonhelper2;
    private RelativeLayout blurbutton;
    private CheckBox chkBlur;
    protected CameraStreamingManager mCameraStreamingManager;
    private EditText streamDescription;
    private RelativeLayout settingsholder;
    private ImageButton stopButton;
    private ImageButton deleteStream;
    private int qualityChangeIndicator = 0;
    private ImageButton chkFBShare;
    private ImageButton chkTwitterShare;
    private ImageButton chkWhatsAppShare;
    private ImageButton video;
    private RelativeLayout closingtoolsholder;
    private RelativeLayout closedtoolsholder;

    private Stream mStream;

    GLSurfaceView cameraPreview;
    AspectFrameLayout cameraholder;
    private CheckBox chkFlash2;
    private Boolean firstLoad = true;
    private ImageView galleryBtn;
    private TextView tvLiveCount;
    private TextView tvLikeCount;
    private ImageView btnLike;
    private ImageButton btnCloseBlurPreview;
    private ProgressBar myProgressBar;

    public void notifyUsers(int delayinMS, boolean blurredsession, boolean twitterShare, boolean fbShare) {
        try {


            // Both branches store the start time before any push is sent, so the stream row
            // carries it even when no push goes out. A public stream goes to two audiences, and a
            // private one goes only to the users held in DataResult.
            if (mStream.getIsPrivate() == false) {

                long time = System.currentTimeMillis();
                // A positive delay gives a future start, e.g. a delay of 60000 ms stored at
                // 1000000 ms is 1060000. A delay of zero or below stores 0 instead of the current
                // time.
                if (delayinMS > 0) {
                    time += delayinMS;
                } else {
                    time = 0;
                }

                mStream.setStartTime(time);
                mStream.saveInBackground();

                ParseQuery<ParseInstallation> pushQuery = ParseInstallation.getQuery();

                // followers of the current user
                ParseQuery<ParseObject> query = ParseQuery.getQuery("ActivityTable");
                query.whereEqualTo("To", ParseUser.getCurrentUser());
                query.whereEqualTo("Action", "Followed");

                pushQuery.whereMatchesKeyInQuery("user", "From", query);

                // everyone who does not follow the current user
                ParseQuery<ParseInstallation> pushqueryroles = ParseInstallation.getQuery();
                // This reuses the followers query with the opposite match, so an installation
                // falls in at most one of the two audiences and no user gets both pushes.
                pushqueryroles.whereDoesNotMatchKeyInQuery("user", "From", query);


                ParsePush push = new ParsePush();
                push.setQuery(pushQuery);
                // Parse takes this interval in seconds: 60 * 60 * 3 = 10800, so an undelivered
                // push is dropped after three hours.
                push.setExpirationTimeInterval(60 * 60 * 3);

                ParsePush push2 = new ParsePush();
                push2.setQuery(pushqueryroles);
                push2.setExpirationTimeInterval(60 * 60 * 3);

                JSONObject data = new JSONObject();
                JSONObject data2 = new JSONObject();
                // Only the push to non-followers carries this flag; the follower push leaves it
                // out.
                data2.put("toallpublic", true);

                // The wording checks for exactly zero, so any other delay, including a negative
                // one, uses the "wants to share" text even though startTime is then 0.
                if (delayinMS == 0) {
                    // A blurred session hides the sender's name in both the sender field and the
                    // header.
                    if (blurredsession) {
                        data.put("sendername", "Someone you know");
                        data2.put("sendername", "Someone");

                        data.put("header", "A friend, is sharing a live moment with you and says - " + mStream.getDescription());
                        data2.put("header", "Is sharing a live moment and says - " + mStream.getDescription());
                    } else {
                        data.put("sendername", ParseUser.getCurrentUser().get("name"));
                        data2.put("sendername", ParseUser.getCurrentUser().get("name"));
                        data.put("header", ParseUser.getCurrentUser().get("name") + " is sharing a live moment with you and says - " + mStream.getDescription());
                        data2.put("header", ParseUser.getCurrentUser().get("name") + " is sharing a live moment and says - " + mStream.getDescription());

                    }


                } else {

                    if (blurredsession) {
                        data.put("sendername", "Someone you know");
                        data2.put("sendername", "Someone");

                        data.put("header", "A friend, wants to share a live moment with you and says - " + mStream.getDescription());
                        data2.put("header", "Wants to share a live moment and says - " + mStream.getDescription());
                    } else {
                        data.put("sendername", ParseUser.getCurrentUser().get("name"));
                        data2.put("sendername", ParseUser.getCurrentUser().get("name"));

                        data.put("header", ParseUser.getCurrentUser().get("name") + " wants to share a live moment with you and says - " + mStream.getDescription());
                        data2.put("header", ParseUser.getCurrentUser().get("name") + " wants to share a live moment and says - " + mStream.getDescription());

                    }

                }
                // The stream id, start time and sender id are added in every case, so every
                // receiver gets the same keys whatever the wording.
                data.put("streamId", mStream.getObjectId());
                data2.put("streamId", mStream.getObjectId());
                data.put("startTime", time);
                data2.put("startTime", time);
                data.put("senderid", ParseUser.getCurrentUser().getObjectId());
                data2.put("senderid", ParseUser.getCurrentUser().getObjectId());

                push.setData(data);push2.setData(data2);

                push.sendInBackground(new SendCallback() {
                    public void done(ParseException e) {
                        if (e != null) {
                            // Priority 3 is android.util.Log.DEBUG. A failed send is only logged
                            // and never retried.
                            Crashlytics.getInstance().core.log(3, "BroadcastFragment", e.getMessage());
                            Crashlytics.logException(e);
                        }
                    }
                });

                push2.sendInBackground(new SendCallback() {
                    public void done(ParseException e) {
                        if (e != null) {
                            Crashlytics.getInstance().core.log(3, "BroadcastFragment", e.getMessage());
                            Crashlytics.logException(e);
                        }
                    }
                });


            } else {

                long time = System.currentTimeMillis();
                if (delayinMS > 0) {
                    time += delayinMS;
                } else {
                    time = 0;
                }

                mStream.setStartTime(time);
                mStream.saveInBackground();

                // With an empty list no push is built at all, but the start time above has already
                // been saved.
                if (DataResult.getInstance().getData().size() > 0) {
                    ParseQuery<ParseInstallation> pushQuery = ParseInstallation.getQuery();
                    pushQuery.whereContainedIn("user", DataResult.getInstance().getData());

                    ParsePush push = new ParsePush();
                    push.setQuery(pushQuery);
                    push.setExpirationTimeInterval(60 * 60 * 3);

                    JSONObject data = null;

                    data = new JSONObject();

                    if (delayinMS == 0) {
                        if (blurredsession) {
                            data.put("sendername", "Someone you know");
                            data.put("header", "A friend, is sharing a live moment with you and says - " + mStream.getDescription());

                        } else {
                            data.put("sendername", ParseUser.getCurrentUser().get("name"));
                            data.put("header", ParseUser.getCurrentUser().get("name") + " is sharing a live moment with you and says - " + mStream.getDescription());

                        }


                    } else {

                        if (blurredsession) {
                            data.put("sendername", "Someone you know");
                            data.put("header", "A friend, wants to share a live moment with you and says - " + mStream.getDescription());

                        } else {
                            data.put("sendername", ParseUser.getCurrentUser().get("name"));
                            data.put("header", ParseUser.getCurrentUser().get("name") + " wants to share a live moment with you and says - " + mStream.getDescription());

                        }

                    }

                    data.put("streamId", mStream.getObjectId());
                    data.put("startTime", time);
                    data.put("senderid", ParseUser.getCurrentUser().getObjectId());

                    push.setData(data);
                    push.sendInBackground(new SendCallback() {
                        public void done(ParseException e) {
                            if (e != null) {
                                Crashlytics.getInstance().core.log(3, "BroadcastFragment", e.getMessage());
                                Crashlytics.logException(e);
                            }
                        }
                    });


                }
            }
        } catch (JSONException e1) {
            // Any JSON error skips every send that had not started yet; only the stream save may
            // already be under way.
            Crashlytics.logException(e1);
            Toast.makeText(context, "Could not start broadcast", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Localytics.tagScreen(context.getClass().getSimpleName());
        // firstLoad is true only up to the first resume after onCreate.
        if (firstLoad) {
            firstLoad = false;
        }
        if (mCameraStreamingManager != null) {
            try {
                mCameraStreamingManager.onResume();
            } catch (RuntimeException e) {
                Toast.makeText(context, "Failed to restart camera", Toast.LENGTH_SHORT).show();
                Crashlytics.logException(e);
                context.finish();
            }
        }


    }


    @Override
    public void onPause() {
        super.onPause();
        // The camera is paused first, then the speed check is cancelled, the ffmpeg work stopped
        // and the event stopped. mInterface must be set by onAttach, or this throws.
        if (mCameraStreamingManager != null)
            mCameraStreamingManager.onPause();
        mInterface.cancelCheckSpeed();
        stopFFmpegBinary();
        mInterface.stopEvent();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCameraStreamingManager != null)
            mCameraStreamingManager.onDestroy();
    }

    /**
     * The parameters travel in the arguments Bundle, so they come back in onCreate when the system
     * recreates the fragment.
     */
    public static broadcastFragment newInstance(String param1, String param2) {
        broadcastFragment fragment = new broadcastFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onAttach(Activity activity) {

        super.onAttach(activity);
        // context is static and keeps this Activity after the fragment detaches. notifyUsers,
        // onResume and onCreate all read it, so they rely on onAttach having run first.
        context = (Activity) activity;

        // The host Activity must implement both BaseCaptureInterface and BroadcastInterface, or
        // these casts throw ClassCastException on attach.
        mInterface = (BaseCaptureInterface) activity;
        broadcastInterface = (BroadcastInterface) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

        }
        firstLoad = true;
        // onAttach runs before onCreate, so context is already set when the module gets it.
        ObjectGraph objectGraph = ObjectGraph.create(new DaggerDependencyModule2(context));

        objectGraph.inject(this);

        context.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_broadcast, container, false);
        cameraholder = (AspectFrameLayout) view.findViewById(R.id.cameraholder);
        cameraPreview = (GLSurfaceView) view.findViewById(R.id.cameraPreview);
        retry = (ImageButton) view.findViewById(R.id.retry);
        flipper2 = (ImageButton) view.findViewById(R.id.cameraFlipper2);
        facing = (ImageButton) view.findViewById(R.id.facing);
        flashIcon = (ImageButton) view.findViewById(R.id.flashIcon);
        chkFlash2 = (CheckBox) view.findViewById(R.id.chkFlash2);

        galleryBtn = (ImageView) view.findViewById(R.id.galleryBtn);
        video = (ImageButton) view.findViewById(R.id.video);
        // The video button starts disabled and faded to 20% alpha until something else enables it.
        video.setEnabled(false);
        video.setAlpha(0.2f);
        mLiveBanner = (TextView) view.findViewById(R.id.liveLabel);
        drawerHolder = (RelativeLayout) view.findViewById(R.id.drawerholder);
        progresscontentripple = (RelativeLayout) view.findViewById(R.id.progresscontentripple);
        progresscontentripple.setVisibility(RelativeLayout.GONE);
        desquaredFrameLayout = (DesquaredFrameLayout) view.findViewById(R.id.desquaredframelayout);
        broadcastfragmentcontainer = (DragLayout) view.findViewById(R.id.broadcastfragmentcontainer);


        slidehelper = (TextView) view.findViewById(R.id.slidehelper);


        settingsholder = (RelativeLayout) view.findViewById(R.id.settingsHolder);
        // The default limit is 240000 ms, which is 4 minutes. Users with allow5m get 300000 ms,
        // which is 5 minutes. getCurrentUser must be non-null here, so a user has to be logged in
        // before this view is built.
        if (ParseUser.getCurrentUser().getBoolean("allow5m"))
            upperTimeLimit = 300000;

        streamChatHolder = (LinearLayout) view.findViewById(R.id.streamChatHolder);

        screenshotholder = (ImageView) view.findViewById(R.id.screenshotholder);

        screenshotholdercontainer = (RelativeLayout) view.findViewById(R.id.screenshotholdercontainer);

        tvBlurredIndicator = (TextView) view.findViewById(R.id.tvBlurredIndicator);
        blurbuttonhelper2 = (TextView) view.findViewById(R.id.blurbuttonhelper2);
        locationsharinghelper2 = (TextView) view.findViewById(R.id.locationsharinghelper2);

        locationbutton = (RelativeLayout) view.findViewById(R.id.locationbutton);
        blurbutton = (RelativeLayout) view.findViewById(R.id.blurbutton);
        addtitlebutton = (RelativeLayout) view.findViewById(R.id.addtitlebutton);
        startdelaybutton = (RelativeLayout) view.findViewById(R.id.startdelaybutton);
        startdelaybuttonhelper2 = (TextView) view.findViewById(R.id.startdelaybuttonhelper2);
        publicprivatebutton = (RelativeLayout) view.findViewById(R.id.publicprivatebutton);
        choosegallerybutton = (RelativeLayout) view.findViewById(R.id.choosebgallerybutton);
        tvPublicPrivateHelper2 = (TextView) view.findViewById(R.id.tvPublicPrivatehelper2);

        ivPublicPrivate= (ImageView) view.findViewById(R.id.ivPublicPrivate);


        rsDelaySelectorHolder = (RelativeLayout) view.findViewById(R.id.rsDelaySelectorHolder);
        rsDelaySelector = (SegmentedGroup) view.findViewById(R.id.rsDelaySelector);
        rsDelaySelector.setTintColor(getResources().getColor(R.color.md_grey_400));

        // The delay selector starts disabled and invisible, though it still takes up its layout
        // space.
        rsDelaySelector.setEnabled(false);
        rsDelaySelectorHolder.setVisibility(View.INVISIBLE);


        deleteStream = (ImageButton) view.findViewById(R.id.deleteStream);

        closingtoolsholder = (RelativeLayout) view.findViewById(R.id.closingtoolsholder);
        // The view opens with the closing tools shown and the closed tools removed from layout.
        closingtoolsholder.setVisibility(RelativeLayout.VISIBLE);
        closedtoolsholder = (RelativeLayout) view.findViewById(R.id.closedtoolsholder);
        closedtoolsholder.setVisibility(RelativeLayout.GONE);


        btnCloseBlurPreview = (ImageButton) view.findViewById(R.id.btnCloseBlurPreview);

        tvLiveCount = (TextView) view.findViewById(R.id.tvLiveCount);
        tvLikeCount = (TextView) view.findViewById(R.id.tvLikeCount);
        btnLike = (ImageView) view.findViewById(R.id.btnLike);

        streamDescription = (EditText) view.findViewById(R.id.streamDescription);
        myProgressBar = (ProgressBar) view.findViewById(R.id.myProgressBar);
        stopButton = (ImageButton) view.findViewById(R.id.stopButton);

        chkAddTitle = (CheckBox) view.findViewById(R.id.chkAddTitle);

        chkBlur = (CheckBox) view.findViewById(R.id.chkBlur);
        chkLocationSharing = (CheckBox) view.findViewById(R.id.chkLocationSharing);

        chkInfinityStreaming = (CheckBox) view.findViewById(R.id.chkInfinityStreaming);
        chkSaveMoments = (CheckBox) view.findViewById(R.id.chkSaveMoments);
        chkTwitterShare = (ImageButton) view.findViewById(R.id.chkTwitterShare);
        chkFBShare = (ImageButton) view.findViewById(R.id.chkFBShare);
        chkWhatsAppShare = (ImageButton) view.findViewById(R.id.chkWhatsAppShare);

        return view;
    }

    @Override
    public boolean onStateHandled(int state, Object extra) {
        Log.i("BroadcastFragment", "onStateHandled state:" + state);
        boolean handled = false;
        // onStateChanged runs for every state before the switch, not just the two handled here.
        onStateChanged(state, extra);

        switch (state) {
            case 12:
                // fromHtml turns the entity into its symbol and toString drops the styling,
                // leaving plain text for the banner.
                mStatusMsgContent = Html.fromHtml("LIVE | &and;").toString();
                handled = true;

                // qualityChangeIndicator is kept at or below 1, so repeated state 12 raises
                // quality by one step only once. Later ones call improveVideoQuality(0) and
                // re-notify with the same level.
                if (qualityChangeIndicator < 1) {
                    qualityChangeIndicator++;
                    mProfile.improveVideoQuality(1);
                    mCameraStreamingManager.notifyProfileChanged(mProfile);
                } else {
                    // quality is already raised; keep the profile as it is
                    mProfile.improveVideoQuality(0);
                    mCameraStreamingManager.notifyProfileChanged(mProfile);


                }

                // The banner is set through runOnUiThread, so the view is touched on the main
                // thread whichever thread delivers this callback.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        mLiveBanner.setText(mStatusMsgContent);

                    }
                });
                break;
            case 13:
                mStatusMsgContent = Html.fromHtml("LIVE | &or;").toString();
                handled = true;
                // There is no lower bound here: each state 13 lowers quality by one step and the
                // counter can go negative. For example 12, 12, 13, 13 gives 1, 1, 0, -1, and it
                // then takes two 12s to raise quality again.
                qualityChangeIndicator--;
                mProfile.reduceVideoQuality(1);
                mCameraStreamingManager.notifyProfileChanged(mProfile);

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        mLiveBanner.setText(mStatusMsgContent);

                    }
                });
                break;

        }


        // Only states 12 and 13 report true; every other state returns false.
        return handled;
    }
}
