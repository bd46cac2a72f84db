/*
 * Plays one stream, named by the "streamId" intent extra, either as a live broadcast or as a
 * recorded replay, and overlays realtime chat, likes and viewer counts on it. onCreate wires the
 * views, subscribes a HubListener to the broadcast hub and queries the Stream record. The query
 * callback picks the live or replay URL, may start a countdown before playback, and sets up the
 * follow button, chat history and sending. The player's prepare, completion, error and info
 * listeners move the status label between states and sometimes switch a failed or finished live
 * URL to the replay file. Own likes and chats go both to the hub and to stored records, analytics
 * counters are flushed on pause, and closingActivity marks the viewer disconnected and undoes the
 * live-count increment.
 */
package in.dormero.android.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.crashlytics.android.Crashlytics;
import com.localytics.android.Localytics;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SendCallback;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.widget.VideoView;
import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.AlphaModifier;
import com.plattysoft.leonids.modifiers.ScaleModifier;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.todddavies.components.progressbar.ProgressWheel;

import github.ankushsachdeva.emojicon.EmojiconEditText;
import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import in.dormero.android.R;
import in.dormero.android.extras.RoundedTransformation;
import in.dormero.android.extras.Util;
import in.dormero.android.handlers.HubConnectionFactory;
import in.dormero.android.models.Stream;
import in.dormero.android.models.StreamChat;
import in.dormero.android.models.StreamComment;
import in.dormero.android.models.StreamPublicInformation;
import in.dormero.android.models.StreamUserMeta;
import in.dormero.android.views.AspectFrameLayoutFixedWidth;
import in.dormero.android.views.DesquaredFrameLayout;
import in.dormero.android.views.SendChatButton;
import in.dormero.android.views.StreamChatView;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MediaPlayerActivity extends ImmersiveActivity implements SendChatButton.OnSendClickListener {
    private static final DecelerateInterpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private static final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    /**
     * Tension 4 gives the like button a strong overshoot; it drives both halves of the bounce
     * built in onCreate.
     */
    private static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4.f);
    private static final String TAG = "MediaPlayerActivity";
    /**
     * Starting delay for a scheduled reconnect. mReqDelayMills begins at this value, grows by 200
     * ms per reconnect and returns to it in onResume and on the first prepare.
     */
    private static final int REQ_DELAY_MILLS = 3000;
    private DesquaredFrameLayout movableSection;
    private ImageView emojiButton;
    private VideoView livePlayback;
    private FrameLayout mProgress;
    private ProgressBar replayProgress;
    private TextView mLiveLabel;
    private ProgressWheel timerValue;
    /**
     * URL handed to the player. It is the stream URL while live and the original URL, with a file
     * extension appended when needed, for replays.
     */
    private String mMediaUrl;
    /**
     * Runs the countdown ticks and the delayed start of live playback. onDestroy and the
     * immediate-start branch clear every message on it.
     */
    private Handler customHandler = new Handler();
    private String mStreamId;
    Stream stream;
    private long mDurationMs;
    private LinearLayout streamChatHolder;
    private SlidingUpPanelLayout slidingLayoutHolder;
    private RelativeLayout slidingLayout;
    private ImageView sliderSwitch;
    /**
     * Last settled status text. Buffering end (info 702) restores the label to it after the
     * temporary "RECONNECTING..." text.
     */
    private String lastStatus;
    /**
     * Epoch milliseconds at which live playback should begin, and 0 while unknown. It comes from
     * the intent extra or the stream's start time, each plus 2500 ms, or from now plus 15 s when
     * the stream has no start time yet.
     */
    private Long atStartTime = 0L;
    /**
     * Time left until atStartTime, recomputed on each countdown tick.
     */
    private long timeInMilliseconds = 0L;
    /**
     * Full countdown length, set once when the countdown starts. Each tick divides the remaining
     * time by it to fill the wheel.
     */
    private long diffTime = 0L;
    private TextView tvStreamDescription;
    private ImageView ivpublicprivatestream;
    private RelativeLayout streamerInfoHolder;
    private TextView streamername;
    private TextView streamerusername;
    private ParseUser streamer;
    private Button invitefollowers;
    private ImageView btnClose;
    private ProgressBar indefiniteprogress;
    /**
     * Each HubListener method posts its work through this handler, so that view changes run on the
     * thread that created the activity.
     */
    private Handler realtimeHandler = new Handler();
    private HubListener hl = new HubListener();
    private ImageView btnLike;
    private ImageButton btnUserProfileFollow;
    private ImageButton playReplay;
    /**
     * Scale bounce of the like button, built in onCreate and restarted by animateLoves only when
     * it is idle.
     */
    AnimatorSet animatorSet = new AnimatorSet();
    /**
     * Likes seen from anyone since the last full-screen burst. HeartsAnimation bursts and resets
     * it to 0 once it reaches 50.
     */
    private int localLikeCount = 0;
    /**
     * Own likes not yet written to storage. animateLoves moves this value into the user meta and
     * the public like count, then zeroes it.
     */
    private int myLikeCount = 0;
    /**
     * Per-visit like tally. onPause adds it to the analytics profile and zeroes it, while the
     * Permanent twin keeps counting for the whole session.
     */
    private int myTotalLikeCount = 0;
    private int myTotalChatCount = 0;
    /**
     * Session-long like and chat totals, reported with the watched event when playback completes.
     */
    private int myTotalLikeCountPermanent = 0;
    private int myTotalChatCountPermanent = 0;
    /**
     * Colour slot 0 to 6 taken from the digits of the user id. It is sent with likes and chats so
     * other viewers draw this user's hearts in a matching colour.
     */
    private int modvalue = 0;
    private ImageView streamerProfilePic;
    /**
     * Replaced by the current user's username in onCreate and used as the sender name for chats.
     */
    private String username = "someone";
    EmojiconEditText etChat;
    /**
     * Keyboard height last reported by the emoji popup. A non-zero value means aspectholder's top
     * margin was shifted and must be restored on close.
     */
    private int lastkeyboardheight = 0;
    private View root;
    /**
     * Makes the cleanup in closingActivity run once even when back and close are both pressed.
     */
    private boolean isWindowClosing = false;
    private RelativeLayout clickablePlayback;
    private AspectFrameLayoutFixedWidth aspectholder;
    /**
     * Set only after the live count was incremented in onPrepared, so that closing decrements it
     * at most once and only when it was raised.
     */
    private boolean livecountincremented = false;
    private int mReqDelayMills = REQ_DELAY_MILLS;
    private Runnable mVideoReconnect;
    private TextView tvLiveCount;
    private TextView tvLikeCount;
    private boolean mIsLive;
    /**
     * Set by onCompletion. onError reconnects on end-of-file only once this flag is true.
     */
    private boolean mIsCompleted = false;
    /**
     * Non-null while the replay progress loop runs. stopCounter sets it to null, and the updater
     * stops rescheduling itself when it sees null.
     */
    private Handler mPositionHandler;
    /**
     * Player position saved in onPause. onResume seeks back to it for replays when it is non-zero.
     */
    private long mLastPosition = 0L;
    private static final int BTN_LIKE_ANIMATION_DURATION = 500;
    private RelativeLayout successhint;
    private SendChatButton btnSendChat;
    /**
     * True until the first onPrepared. That call installs the like-sending tap listeners,
     * announces the join and counts the view as live or replay, and later prepares take the
     * replay-only branch.
     */
    private boolean firstLoad = true;

    /**
     * Callback fired when playback completes, when the hub reports the stream ended, and on
     * several player errors.
     */
    public static interface MediaFinishedListener {
        public void MediaFinished();
    }

    /**
     * Stays null unless setMediaFinishedListener is called, and every notification checks it
     * first.
     */
    private MediaFinishedListener listener;
    /**
     * This viewer's meta row for the stream. It is loaded or created only for live streams, so it
     * is null for replays and before the query returns.
     */
    StreamUserMeta sum;

    public void setMediaFinishedListener(MediaFinishedListener l) {
        listener = l;
    }

    /**
     * Receiver subscribed to the broadcast hub. Each method posts to realtimeHandler and changes
     * views only inside the posted runnable.
     */
    public class HubListener {
        public void hello() {
            realtimeHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "called hello");
                    Toast.makeText(MediaPlayerActivity.this, "called hello", Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * Shows a temporary "Just joined!" row under the joiner's name and sets the viewer count
         * to the value the hub sent, not to a local tally.
         */
        public void someoneJoinedStream(final String user_name, final long count) {
            realtimeHandler.post(new Runnable() {
                @Override
                public void run() {
                    StreamChat com = new StreamChat();
                    com.Comment = "Just joined!";
                    com.Username = user_name;
                    final StreamChatView scv = new StreamChatView(MediaPlayerActivity.this);
                    scv.setChat(com, false);
                    streamChatHolder.addView(scv);
                    // The row stays fully visible for 6000 ms, then fades. When the fade ends it
                    // is hidden and removed, so the holder keeps only recent rows.
                    ObjectAnimator anim = ObjectAnimator.ofFloat(scv, "alpha", 1f, 0f);
                    anim.setStartDelay(6000);
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            scv.setVisibility(View.GONE);
                            streamChatHolder.removeView(scv);
                        }
                    });
                    anim.start();
                    tvLiveCount.setText(count + "");

                }
            });
        }

        /**
         * Only the viewer count changes on a leave; no chat row is added.
         */
        public void someoneLeftStream(final String name, final long count) {
            realtimeHandler.post(new Runnable() {
                @Override
                public void run() {
                    tvLiveCount.setText(count + "");

                }
            });
        }

        /**
         * Marks the stream over and notifies the listener. The player itself is left running, and
         * its own completion or error listeners handle the end of the media.
         */
        public void streamEnded() {
            realtimeHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLiveLabel.setText("OVER");
                    lastStatus = "OVER";
                    mProgress.setVisibility(View.GONE);
                    if (listener != null) listener.MediaFinished();
                }
            });
        }

        /**
         * The hub echoes the current user's own likes back. They are skipped here because
         * HandleSelfHitLikes already counted and animated them, and other users' likes use the
         * sender's colour slot.
         */
        public void someoneLikedStream(final String userid, final int mod) {
            realtimeHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!userid.equals(ParseUser.getCurrentUser().getObjectId())) {
                        localLikeCount++;
                        animateLoves(false);
                        HeartsAnimation(false, mod);
                    }
                }
            });
        }

        /**
         * Own messages are skipped because onSendClickListener already added them locally. Other
         * users' messages get the same 6 s display and fade as join rows.
         */
        public void sentChat(final String userid, final String username, final int mod, final String msg) {
            realtimeHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!userid.equals(ParseUser.getCurrentUser().getObjectId())) {
                        StreamChat com1 = new StreamChat();
                        com1.Comment = msg;
                        com1.Username = username;
                        com1.UserId = userid;
                        final StreamChatView scv = new StreamChatView(MediaPlayerActivity.this);
                        scv.setChat(com1, false);
                        streamChatHolder.addView(scv);
                        ObjectAnimator anim = ObjectAnimator.ofFloat(scv, "alpha", 1f, 0f);
                        anim.setStartDelay(6000);
                        anim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                scv.setVisibility(View.GONE);
                                streamChatHolder.removeView(scv);
                            }
                        });
                        anim.start();
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setUseImmersiveMode(false);
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        setContentView(R.layout.activity_media_playback);
        Bundle params = getIntent().getExtras();
        if (params != null) {
            try {
                mStreamId = getIntent().getStringExtra("streamId");
                // A positive start time from the extra is pushed 2500 ms later, the same offset
                // the query callback adds to the stream's stored start time.
                atStartTime = getIntent().getLongExtra("startTime", 0L);
                if (atStartTime > 0) {
                    atStartTime += 2500;
                }
            } catch (Exception ex) {
                // A failure while reading the extras is only logged. mStreamId then stays null and
                // the check below closes the activity.
                Crashlytics.logException(ex);
            }
        }
        // Without an id nothing can be queried, so the activity finishes before any view lookup.
        // All later code may assume mStreamId is non-empty.
        if (mStreamId == null || mStreamId.length() == 0) {
            Toast.makeText(this, "Could not fetch the Stream info", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // All non-digits are stripped from the id. For example "a1b2c3" becomes "123", and 123 % 7
        // gives modvalue 4. An id with no digits leaves modvalue at 0.
        String reducedid = ParseUser.getCurrentUser().getObjectId().replaceAll("\\D+", "");
        if (reducedid.length() > 0) {
            int value = Integer.parseInt(reducedid);
            modvalue = value % 7;
        }
        username = ParseUser.getCurrentUser().getUsername();
        // The listener is subscribed only when a hub exists after the connection check. Without a
        // hub the page gets no realtime joins, likes or chats.
        Util.CheckSignalRConnection();
        if (HubConnectionFactory.getInstance().getBroadcastHub() != null)
            HubConnectionFactory.getInstance().getBroadcastHub().subscribe(hl);
        aspectholder = (AspectFrameLayoutFixedWidth) findViewById(R.id.aspectholder);
        // screenWidth and screenHeight are inherited from the base activity, so the video box
        // takes the screen's aspect ratio.
        aspectholder.setAspectRatio((double) screenWidth / (double) screenHeight);
        movableSection = (DesquaredFrameLayout) findViewById(R.id.movablesection);
        emojiButton = (ImageView) findViewById(R.id.emoji_btn);
        streamChatHolder = (LinearLayout) findViewById(R.id.streamChatHolder);
        mProgress = (FrameLayout) findViewById(R.id.progress);
        mLiveLabel = (TextView) findViewById(R.id.liveLabel);
        timerValue = (ProgressWheel) findViewById(R.id.tvCameraTimer);
        tvLiveCount = (TextView) findViewById(R.id.tvLiveCount);
        tvLikeCount = (TextView) findViewById(R.id.tvLikeCount);
        btnLike = (ImageView) findViewById(R.id.btnLike);
        btnClose = (ImageView) findViewById(R.id.btnClose);
        clickablePlayback = (RelativeLayout) findViewById(R.id.clickablePlayback);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closingActivity();
            }
        });
        btnSendChat = (SendChatButton) findViewById(R.id.btnSendChat);
        etChat = (EmojiconEditText) findViewById(R.id.etChat);
        etChat.setTextColor(getResources().getColor(R.color.md_grey_200));
        etChat.setHintTextColor(getResources().getColor(R.color.md_grey_600));
        //Chat stuff
        root = findViewById(R.id.container);
        sliderSwitch = (ImageView) findViewById(R.id.sliderSwitch);
        slidingLayout = (RelativeLayout) findViewById(R.id.slidinglayout);
        slidingLayoutHolder = (SlidingUpPanelLayout) findViewById(R.id.slidingLayoutHolder);
        // The panel starts expanded. Until the player is prepared, taps on the video surfaces only
        // collapse it.
        slidingLayoutHolder.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        tvStreamDescription = (TextView) findViewById(R.id.tvStreamDescription);
        //StreamerSection
        streamername = (TextView) findViewById(R.id.name);
        streamerusername = (TextView) findViewById(R.id.username);
        streamerInfoHolder = (RelativeLayout) findViewById(R.id.streamerinfoholder);
        invitefollowers = (Button) findViewById(R.id.invitefollowers);
        indefiniteprogress = (ProgressBar) findViewById(R.id.indefiniteprogress);
        successhint = (RelativeLayout) findViewById(R.id.successhint);
        btnUserProfileFollow = (ImageButton) findViewById(R.id.btnUserProfileFollow);
        btnUserProfileFollow.setVisibility(View.GONE);
        streamerProfilePic = (ImageView) findViewById(R.id.streamerProfilePic);
        ivpublicprivatestream = (ImageView) findViewById(R.id.ivpublicprivatestream);
        replayProgress = (ProgressBar) findViewById(R.id.replayProgress);
        playReplay = (ImageButton) findViewById(R.id.playReplay);
        // Opens the streamer's profile only after the stream has loaded and when it is not
        // blurred. The tap point passed on is the horizontal centre of the avatar, together with
        // whether the streamer is the current user.
        streamerProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (streamer != null && stream != null) {
                    if (!stream.getIsBlurred()) {
                        int[] startingLocation = new int[2];
                        view.getLocationOnScreen(startingLocation);
                        startingLocation[0] += view.getWidth() / 2;
                        UserProfileActivity.startUserProfileFromLocation(startingLocation, MediaPlayerActivity.this, streamer, (ParseUser.getCurrentUser().getObjectId().equals(streamer
                                .getObjectId())));
                    }
                }
            }
        });
        // Shows a tooltip naming the stream as private or public. Before the stream has loaded,
        // stream is null and neither branch runs.
        ivpublicprivatestream.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (stream != null && stream.getIsPrivate()) {
                    Tooltip.make(MediaPlayerActivity.this,
                            new Tooltip.Builder(101)
                                    .anchor(view, Tooltip.Gravity.RIGHT)
                                    .closePolicy(new Tooltip.ClosePolicy()
                                            .insidePolicy(true, false)
                                            .outsidePolicy(true, false), 3000)
                                    .activateDelay(2000)
                                    .showDelay(50)
                                    .text("Private Stream")
                                    .maxWidth(500)
                                    .withArrow(true)
                                    .withOverlay(true)
                                    .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                                    .withStyleId(R.style.ToolTipLayoutCustomStyle)
                                    .build()
                    ).show();
                } else if (stream != null && !stream.getIsPrivate()) {
                    Tooltip.make(MediaPlayerActivity.this,
                            new Tooltip.Builder(101)
                                    .anchor(view, Tooltip.Gravity.RIGHT)
                                    .closePolicy(new Tooltip.ClosePolicy()
                                            .insidePolicy(true, false)
                                            .outsidePolicy(true, false), 3000)
                                    .activateDelay(2000)
                                    .showDelay(50)
                                    .text("Public Stream")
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
        // Shown after completion, this button restarts playback and the progress loop that
        // onCompletion stopped.
        playReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playReplay.setVisibility(View.GONE);
                livePlayback.start();
                startCounter();
            }
        });

        // Toggles only between COLLAPSED and EXPANDED. Any other panel state, such as dragging, is
        // left as it is.
        sliderSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (slidingLayoutHolder.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED)
                    slidingLayoutHolder.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                else if (slidingLayoutHolder.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
                    slidingLayoutHolder.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slidingLayoutHolder.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
                    slidingLayoutHolder.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
        clickablePlayback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slidingLayoutHolder.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    slidingLayoutHolder.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        });
        movableSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slidingLayoutHolder.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    slidingLayoutHolder.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        });
        streamChatHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (slidingLayoutHolder.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    slidingLayoutHolder.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        });
        // The popup is anchored to the root view so it can size itself to the soft keyboard it
        // watches.
        final EmojiconsPopup popup = new EmojiconsPopup(root, this);
        popup.setSizeForSoftKeyboard();
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changeEmojiKeyboardIcon(emojiButton, R.drawable.smiley);
            }
        });
        popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {
            @Override
            public void onKeyboardOpen(int keyBoardHeight) {
                // Pushes the video box down by the keyboard height minus 26 px and records the
                // height, so the close handler knows a shift is in place.
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) aspectholder.getLayoutParams();
                lastkeyboardheight = keyBoardHeight;
                p.topMargin = keyBoardHeight - 26;
                aspectholder.setLayoutParams(p);
            }

            @Override
            public void onKeyboardClose() {
                // Closing the keyboard also dismisses the emoji grid. The margin is reset only if
                // an open was recorded, which prevents a redundant relayout.
                if (popup.isShowing())
                    popup.dismiss();
                if (lastkeyboardheight > 0) {
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) aspectholder.getLayoutParams();
                    p.topMargin = 0;
                    aspectholder.setLayoutParams(p);
                    lastkeyboardheight = 0;
                    clickablePlayback.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
            }
        });

        popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {
            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                if (etChat == null || emojicon == null) {
                    return;
                }

                // A negative selection start means there is no cursor, so the emoji is appended.
                // Otherwise it replaces the selected range, and min and max cope with a selection
                // made backwards.
                int start = etChat.getSelectionStart();
                int end = etChat.getSelectionEnd();
                if (start < 0) {
                    etChat.append(emojicon.getEmoji());
                } else {
                    etChat.getText().replace(Math.min(start, end),
                            Math.max(start, end), emojicon.getEmoji(), 0,
                            emojicon.getEmoji().length());
                }
            }
        });

        popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {
            @Override
            public void onEmojiconBackspaceClicked(View v) {
                // Action 0 is a key-down of the delete key, so dispatching it makes the edit text
                // erase one character as a hardware backspace would.
                KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
                etChat.dispatchKeyEvent(event);
            }
        });
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the keyboard is already open, the emoji grid is shown over it at once.
                // Otherwise the field takes focus, the grid is queued to show and the keyboard is
                // requested, and in both cases the icon switches to the keyboard glyph.
                if (!popup.isShowing()) {

                    if (popup.isKeyBoardOpen()) {
                        popup.showAtBottom();
                        changeEmojiKeyboardIcon(emojiButton, R.drawable.ic_action_keyboard);
                    } else {
                        etChat.setFocusableInTouchMode(true);
                        etChat.requestFocus();
                        popup.showAtBottomPending();
                        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(etChat, InputMethodManager.SHOW_IMPLICIT);
                        changeEmojiKeyboardIcon(emojiButton, R.drawable.ic_action_keyboard);
                    }
                } else {
                    // A tap while the grid is showing dismisses it, and the dismiss listener puts
                    // the smiley icon back.
                    popup.dismiss();
                }
            }
        });
        //End Chat stuff
        ObjectAnimator bounceAnimX = ObjectAnimator.ofFloat(btnLike, "scaleX", 0.3f, 1f);
        bounceAnimX.setDuration(BTN_LIKE_ANIMATION_DURATION);
        bounceAnimX.setInterpolator(OVERSHOOT_INTERPOLATOR);
        bounceAnimX.setRepeatCount(0);
        ObjectAnimator bounceAnimY = ObjectAnimator.ofFloat(btnLike, "scaleY", 0.3f, 1f);
        bounceAnimY.setDuration(BTN_LIKE_ANIMATION_DURATION);
        bounceAnimY.setInterpolator(OVERSHOOT_INTERPOLATOR);
        bounceAnimY.setRepeatCount(0);
        // The X and Y scale animations run together, from 0.3 to 1 over 500 ms with overshoot, so
        // the button pops in place.
        animatorSet.play(bounceAnimX).with(bounceAnimY);
        livePlayback = (VideoView) findViewById(R.id.livePlayback);
        AVOptions options = new AVOptions();
        // Player options are set before any path is given, so they apply to the first connection.
        options.setInteger("get-av-frame-timeout", 2000);
        options.setInteger("mediacodec", 1);
        options.setString("fflags", "nobuffer");
        options.setInteger("rtmp_buffer", 1000);
        livePlayback.setAVOptions(options);
        // A stream matches when it is public, or when it is private and lists the current user in
        // sharedUsers, and only if its id matches and it is not deleted. A private stream not
        // shared with the user returns nothing and ends in the unauthorized branch.
        ParseQuery<Stream> nonPrivateQuery = ParseQuery.getQuery(Stream.class);
        nonPrivateQuery.whereEqualTo("isPrivate", false);
        ParseQuery<Stream> privateQuery = ParseQuery.getQuery(Stream.class);
        privateQuery.whereEqualTo("isPrivate", true);
        privateQuery.whereEqualTo("sharedUsers", ParseUser.getCurrentUser());
        List<ParseQuery<Stream>> queries = new ArrayList<ParseQuery<Stream>>();
        queries.add(nonPrivateQuery);
        queries.add(privateQuery);
        ParseQuery<Stream> theQuery = ParseQuery.or(queries);
        theQuery.whereEqualTo("objectId", mStreamId);
        theQuery.whereNotEqualTo("isDeleted", true);
        // Including caster and streamPublicInformation lets the later code read them with
        // getCaster and getParseObject without another fetch.
        theQuery.include("caster");
        theQuery.include("sharedUsers");
        theQuery.include("streamPublicInformation");
        theQuery.getFirstInBackground(new GetCallback<Stream>() {
            @Override
            public void done(final Stream parseObject, ParseException e) {
                if (e == null && parseObject != null) {
                    stream = parseObject;
                    streamer = parseObject.getCaster();
                    // A blurred stream hides the streamer's name and username, and the avatar
                    // check below also skips the photo for it.
                    if (stream.getIsBlurred()) {
                        streamername.setText("Someone");
                        streamerusername.setText("@username hidden");
                        btnUserProfileFollow.setVisibility(View.GONE);
                    } else {
                        streamername.setText(streamer.getString("name"));
                        streamerusername.setText("@" + streamer.getUsername());
                    }
                    // The photo is loaded only when profilePic is non-empty and the stream is not
                    // blurred. It is resized to the avatar size, rounded and kept out of the
                    // memory cache, and otherwise a rounded "S" tile is used.
                    if (streamer.getString("profilePic") != null && !streamer.getString("profilePic").isEmpty() && !stream.getIsBlurred()) {
                        Picasso.with(MediaPlayerActivity.this).load(streamer.getString("profilePic"))
                                .resize(
                                        getResources().getDimensionPixelSize(R.dimen.user_profile_avatar_size),
                                        (int) getResources().getDimension(R.dimen.user_profile_avatar_size)
                                ).centerCrop().transform(new RoundedTransformation(10, 0)).memoryPolicy(MemoryPolicy.NO_CACHE).into(streamerProfilePic);
                    } else {
                        TextDrawable drawable = TextDrawable.builder().beginConfig()
                                .textColor(ContextCompat.getColor(MediaPlayerActivity.this, R.color.dormero_primary))
                                .endConfig()
                                .buildRoundRect("S", ContextCompat.getColor(MediaPlayerActivity.this, R.color.dormero_splashScreen), 10);
                        streamerProfilePic.setImageDrawable(drawable);
                    }
                    // A cancelled stream shows the error state and records analytics. No playback
                    // starts and chat is never set up for it.
                    if (parseObject.getStreamState().equals("ERROR") || parseObject.getStreamState().equals("DIDNOTSTREAM")) {
                        Toast.makeText(MediaPlayerActivity.this, "Streaming is cancelled", Toast.LENGTH_LONG).show();
                        mLiveLabel.setText("STREAMING_CANCELLED");
                        lastStatus = "STREAMING_CANCELLED";
                        mProgress.setVisibility(View.GONE);
                        tvStreamDescription.setText("STREAMING_CANCELLED");
                        indefiniteprogress.animate().alpha(0);
                        successhint.setBackgroundColor(ContextCompat.getColor(MediaPlayerActivity.this, R.color.md_red_400));
                        Map<String, String> values = new HashMap<String, String>();
                        values.put("analytics_event_attributes_stream_id", stream.getObjectId());
                        values.put("analytics_event_attributes_stream_error", "STREAMING_CANCELLED");
                        Localytics.tagEvent("analytics_event_stream_joined_error", values);
                        Localytics.incrementProfileAttribute("analytics_profile_attributes_stream_joined", 1, Localytics.ProfileScope.APPLICATION);
                    } else if (parseObject.getStreamUrl() == null
                            || parseObject.getStreamUrl().isEmpty()
                            || parseObject.getOriginalUrl() == null
                            || parseObject.getOriginalUrl().isEmpty()
                            || parseObject.getUploadUrl() == null
                            || parseObject.getUploadUrl().isEmpty()) {
                        // If any of the three URLs is missing, the stream is treated as not found.
                        // The player is never started and chat stays unset.
                        Toast.makeText(MediaPlayerActivity.this, "This stream is not active any more", Toast.LENGTH_LONG).show();
                        mLiveLabel.setText("STREAM NOT FOUND");
                        lastStatus = "STREAM NOT FOUND";
                        mProgress.setVisibility(View.GONE);
                        tvStreamDescription.setText("STREAM NOT FOUND");
                        indefiniteprogress.animate().alpha(0);
                        successhint.setBackgroundColor(ContextCompat.getColor(MediaPlayerActivity.this, R.color.md_red_400));
                        Map<String, String> values = new HashMap<String, String>();
                        values.put("analytics_event_attributes_stream_id", mStreamId);
                        values.put("analytics_event_attributes_stream_error", "STREAM_NOT_FOUND");
                        Localytics.tagEvent("analytics_event_stream_joined_error", values);
                    } else {
                        tvStreamDescription.setText(stream.getDescription());
                        indefiniteprogress.animate().alpha(0);
                        if (stream.getIsPrivate())
                            ivpublicprivatestream.setImageDrawable(ContextCompat.getDrawable(MediaPlayerActivity.this, R.drawable.security_icon_72));
                        else
                            ivpublicprivatestream.setImageDrawable(ContextCompat.getDrawable(MediaPlayerActivity.this, R.drawable.earth));

                        // Checks whether the current user already follows the streamer. Only
                        // OBJECT_NOT_FOUND shows the Follow button; a found row, or any other
                        // error, marks it Following and keeps it hidden.
                        ParseQuery<ParseObject> followquery = new ParseQuery<ParseObject>("ActivityTable");
                        followquery.whereEqualTo("From", ParseUser.getCurrentUser());
                        followquery.whereEqualTo("To", streamer);
                        followquery.whereEqualTo("Action", "Followed");
                        followquery.whereEqualTo("Type", "ParseUser");
                        followquery.getFirstInBackground(new GetCallback<ParseObject>() {
                            @Override
                            public void done(ParseObject parseObject, ParseException e) {
                                if (e != null && e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                                    btnUserProfileFollow.setTag("Follow");
                                    btnUserProfileFollow.setImageDrawable(ContextCompat.getDrawable(MediaPlayerActivity.this, R.drawable.follow));
                                    btnUserProfileFollow.setColorFilter(ContextCompat.getColor(MediaPlayerActivity.this, R.color.md_green_300));
                                    btnUserProfileFollow.setVisibility(View.VISIBLE);
                                } else {
                                    btnUserProfileFollow.setTag("Following");
                                    btnUserProfileFollow.setImageDrawable(ContextCompat.getDrawable(MediaPlayerActivity.this, R.drawable.unfollow));
                                    btnUserProfileFollow.setColorFilter(ContextCompat.getColor(MediaPlayerActivity.this, R.color.md_red_300));
                                    btnUserProfileFollow.setVisibility(View.GONE);
                                }
                            }
                        });
                        btnUserProfileFollow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The tag holds the current follow state. The button is disabled
                                // while a request is in flight and re-enabled in the callbacks, so
                                // rapid taps cannot stack requests.
                                Object tag = view.getTag();
                                if (tag != null) {
                                    if (tag.equals("Following")) {
                                        btnUserProfileFollow.setEnabled(false);
                                        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("ActivityTable");
                                        query.whereEqualTo("From", ParseUser.getCurrentUser());
                                        query.whereEqualTo("To", streamer);
                                        query.whereEqualTo("Action", "Followed");
                                        query.whereEqualTo("Type", "ParseUser");
                                        query.findInBackground(new FindCallback<ParseObject>() {
                                            @Override
                                            public void done(List<ParseObject> parseObjects, ParseException e) {
                                                // Every matching row is deleted, duplicates
                                                // included. The push channel named by the streamer's
                                                // id is dropped only after the delete succeeds, but
                                                // the unfollow analytics are recorded as soon as the
                                                // list comes back.
                                                if (e == null) {
                                                    if (parseObjects != null) {
                                                        ParseObject.deleteAllInBackground(parseObjects, new DeleteCallback() {
                                                            @Override
                                                            public void done(ParseException e) {
                                                                if (e == null) {
                                                                    ParsePush.unsubscribeInBackground(streamer.getObjectId());
                                                                    btnUserProfileFollow.setTag("Follow");
                                                                    btnUserProfileFollow.setImageDrawable(getResources().getDrawable(R.drawable.follow));
                                                                    btnUserProfileFollow.setColorFilter(getResources().getColor(R.color.md_green_300));
                                                                } else {
                                                                    Util.HandleParseException(e, MediaPlayerActivity.this);
                                                                    Crashlytics.logException(e);
                                                                }
                                                            }
                                                        });
                                                        Map<String, String> unfollowvalues = new HashMap<String, String>();
                                                        unfollowvalues.put("analytics_event_attributes_user_id", streamer.getObjectId());
                                                        unfollowvalues.put("analytics_event_attributes_user_username", streamer.getUsername());
                                                        unfollowvalues.put("analytics_event_attributes_followunfollow_user_source", MediaPlayerActivity.class.getSimpleName());
                                                        Localytics.tagEvent("analytics_event_unfollow_user", unfollowvalues);
                                                        Localytics.decrementProfileAttribute("analytics_profile_attributes_following", 1, Localytics.ProfileScope.APPLICATION);
                                                    }
                                                } else {
                                                    Util.HandleParseException(e, MediaPlayerActivity.this);
                                                    Crashlytics.logException(e);
                                                }
                                                btnUserProfileFollow.setEnabled(true);
                                            }
                                        });
                                    } else if (tag.equals("Follow")) {
                                        btnUserProfileFollow.setEnabled(false);
                                        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("ActivityTable");
                                        query.whereEqualTo("From", ParseUser.getCurrentUser());
                                        query.whereEqualTo("To", streamer);
                                        query.whereEqualTo("Action", "Followed");
                                        query.whereEqualTo("Type", "ParseUser");
                                        query.getFirstInBackground(new GetCallback<ParseObject>() {
                                            @Override
                                            public void done(ParseObject parseObject, ParseException e) {
                                                // The follow row is created only if none exists,
                                                // which avoids duplicates from a stale tag. The
                                                // channel subscription and analytics are sent before
                                                // the save completes, and if a row already exists
                                                // the button is simply re-enabled.
                                                if (e != null && e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                                                    ParseObject acl = new ParseObject("ActivityTable");
                                                    acl.put("From", ParseUser.getCurrentUser());
                                                    acl.put("To", streamer);
                                                    acl.put("Action", "Followed");
                                                    acl.put("Type", "ParseUser");
                                                    acl.put("ActedOn", streamer.getObjectId());
                                                    acl.saveInBackground(new SaveCallback() {
                                                        @Override
                                                        public void done(ParseException e) {
                                                            if (e == null) {
                                                                btnUserProfileFollow.setTag("Following");
                                                                btnUserProfileFollow.setImageDrawable(getResources().getDrawable(R.drawable.unfollow));
                                                                btnUserProfileFollow.setColorFilter(getResources().getColor(R.color.md_red_300));
                                                            } else {
                                                                Crashlytics.logException(e);
                                                            }
                                                            btnUserProfileFollow.setEnabled(true);
                                                        }
                                                    });
                                                    ParsePush.subscribeInBackground(streamer.getObjectId());
                                                    Map<String, String> unfollowvalues = new HashMap<String, String>();
                                                    unfollowvalues.put("analytics_event_attributes_user_id", streamer.getObjectId());
                                                    unfollowvalues.put("analytics_event_attributes_user_username", streamer.getUsername());
                                                    unfollowvalues.put("analytics_event_attributes_followunfollow_user_source", MediaPlayerActivity.class.getSimpleName());
                                                    Localytics.tagEvent("analytics_event_follow_user", unfollowvalues);
                                                    Localytics.incrementProfileAttribute("analytics_profile_attributes_following", 1, Localytics.ProfileScope.APPLICATION);
                                                } else {
                                                    btnUserProfileFollow.setEnabled(true);
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    // A button with no tag is disabled and hidden.
                                    btnUserProfileFollow.setEnabled(false);
                                    btnUserProfileFollow.setVisibility(View.GONE);
                                }
                            }
                        });
                        // Any of these four states counts as live, and every other state is played
                        // as a replay from the original URL.
                        mIsLive = parseObject.getStreamState().equals("INITIALIZING") || parseObject.getStreamState().equals("STREAMING")
                                || parseObject.getStreamState().equals("DELAYEDSTREAMING") || parseObject.getStreamState().equals("SCHEDULEDSTREAMING");
                        mDurationMs = parseObject.getDuration();
                        // Start time resolution example: stored start 1,000,000 with no extra
                        // gives 1,002,500. A stored value of -1 gives now plus 15 s. A value
                        // already set from the extra wins, and a stored 0 with no extra leaves 0,
                        // so playback starts at once.
                        if (parseObject.getStartTime() == -1 && atStartTime == 0L) {
                            atStartTime = System.currentTimeMillis() + 15000 + 0;
                        } else if (parseObject.getStartTime() > 0 && atStartTime == 0L)
                            atStartTime = parseObject.getStartTime() + 2500;
                        if (mIsLive) {
                            mMediaUrl = parseObject.getStreamUrl();
                            // For a start 10 s ahead, diffTime is 10000. The wheel ticks every 500
                            // ms and the player opens the live URL when that delay expires.
                            if (atStartTime > System.currentTimeMillis()) {
                                diffTime = atStartTime - System.currentTimeMillis();
                                customHandler.postDelayed(updateTimerThread, 500);
                                timerValue.setVisibility(View.VISIBLE);
                                customHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        livePlayback.setVideoPath(mMediaUrl);
                                        livePlayback.requestFocus();
                                        livePlayback.start();
                                    }
                                }, diffTime);
                            } else {
                                timerValue.setVisibility(View.GONE);
                                // Playback is starting now, so any pending countdown or delayed
                                // start is cleared first to avoid opening the URL twice.
                                customHandler.removeCallbacksAndMessages(null);
                                livePlayback.setVideoPath(mMediaUrl);
                                livePlayback.requestFocus();
                                livePlayback.start();
                            }
                            // Live viewers reuse their meta row for this stream, or create one
                            // with likes reset. Either way it is marked connected, and
                            // closingActivity later marks it disconnected.
                            ParseQuery<StreamUserMeta> starQuery = ParseQuery.getQuery(StreamUserMeta.class);
                            starQuery.whereEqualTo("parent", parseObject);
                            starQuery.whereEqualTo("user", ParseUser.getCurrentUser());
                            starQuery.getFirstInBackground(new GetCallback<StreamUserMeta>() {
                                @Override
                                public void done(StreamUserMeta userMeta, ParseException e) {
                                    if (e == null && userMeta != null) {
                                        sum = userMeta;
                                        sum.setIsConnected(true);
                                        sum.saveInBackground();
                                    } else {
                                        sum = new StreamUserMeta();
                                        sum.setIsConnected(true);
                                        sum.setUser(ParseUser.getCurrentUser());
                                        sum.resetLikes();
                                        sum.setParent(parseObject);
                                        sum.saveInBackground();
                                    }
                                }
                            });
                        } else {
                            // Replay example: ".../mp4/abc" becomes ".../mp4/abc.mp4". URLs that
                            // already end in .mp4 or .flv, or that start with rtmp, are left as
                            // they are, and the same rule is repeated in onCompletion and onError.
                            startCounter();
                            mMediaUrl = parseObject.getOriginalUrl();
                            if (!(mMediaUrl.endsWith(".mp4") || mMediaUrl.endsWith(".flv") || mMediaUrl.startsWith("rtmp"))) {
                                if (mMediaUrl.contains("/flv/"))
                                    mMediaUrl += ".flv";
                                else if (mMediaUrl.contains("/mp4/"))
                                    mMediaUrl += ".mp4";
                            }
                            livePlayback.setVideoPath(mMediaUrl);
                            livePlayback.requestFocus();
                            livePlayback.start();
                            Toast.makeText(MediaPlayerActivity.this, "Broadcast Over. Playing replay", Toast.LENGTH_LONG).show();
                        }
                        // Chat history and the send button are wired only here, so sending always
                        // has a loaded stream to attach the comment to.
                        setupChat();
                        setupSendChatButton();
                    }
                } else {
                    // A null result is handled first, whatever the error. The later branches run
                    // only when an object came back together with an error.
                    if (parseObject == null) {
                        Toast.makeText(MediaPlayerActivity.this, "You are not authorized to view this stream", Toast.LENGTH_LONG).show();
                        mLiveLabel.setText("UNAUTHORIZED");
                        lastStatus = "UNAUTHORIZED";
                        tvStreamDescription.setText("UNAUTHORIZED");
                        mProgress.setVisibility(View.GONE);
                        indefiniteprogress.animate().alpha(0);
                        successhint.setBackgroundColor(ContextCompat.getColor(MediaPlayerActivity.this, R.color.md_red_400));
                        Map<String, String> values = new HashMap<String, String>();
                        values.put("analytics_event_attributes_stream_id", mStreamId);
                        values.put("analytics_event_attributes_stream_error", "UNAUTHORIZED");
                        Localytics.tagEvent("analytics_event_stream_joined_error", values);
                    } else if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                        // Not-found and other errors fade the progress view rather than hiding it,
                        // and leave the description and hint colour unchanged.
                        Map<String, String> values = new HashMap<String, String>();
                        values.put("analytics_event_attributes_stream_id", mStreamId);
                        values.put("analytics_event_attributes_stream_error", "UNAUTHORIZED");
                        Localytics.tagEvent("analytics_event_stream_joined_error", values);
                        Toast.makeText(MediaPlayerActivity.this, "You are not authorized to view this stream", Toast.LENGTH_LONG).show();
                        mLiveLabel.setText("UNAUTHORIZED");
                        lastStatus = "UNAUTHORIZED";
                        mProgress.animate().alpha(0);
                    } else {
                        Map<String, String> values = new HashMap<String, String>();
                        values.put("analytics_event_attributes_stream_id", mStreamId);
                        values.put("analytics_event_attributes_stream_error", "STREAM_INACTIVE");
                        Localytics.tagEvent("analytics_event_stream_joined_error", values);
                        Toast.makeText(MediaPlayerActivity.this, "This stream is not active any more", Toast.LENGTH_LONG).show();
                        mLiveLabel.setText("STREAM ERROR");
                        lastStatus = "STREAM ERROR";
                        mProgress.animate().alpha(0);
                    }
                }
            }
        });
        // Fires on every prepare, including after a switch to the replay URL. The "CONNECTING..."
        // text is overwritten within this same call by LIVE or REPLAY.
        livePlayback.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                Log.d(TAG, "onPrepared");
                mLiveLabel.setText("CONNECTING...");
                lastStatus = "CONNECTING...";
                mProgress.setVisibility(View.VISIBLE);
                // Runs once. It resets the reconnect delay, swaps the tap listeners on four
                // surfaces to versions that send a like when the panel is collapsed, and announces
                // the join on the hub.
                if (firstLoad) {
                    firstLoad = false;
                    mReqDelayMills = REQ_DELAY_MILLS;
                    btnLike.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (slidingLayoutHolder.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
                                slidingLayoutHolder.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            else {
                                HandleSelfHitLikes();
                            }
                        }
                    });
                    clickablePlayback.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (slidingLayoutHolder.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
                                slidingLayoutHolder.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            else {
                                HandleSelfHitLikes();
                            }
                        }
                    });
                    movableSection.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (slidingLayoutHolder.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
                                slidingLayoutHolder.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            else {
                                HandleSelfHitLikes();
                            }
                        }
                    });
                    streamChatHolder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (slidingLayoutHolder.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
                                slidingLayoutHolder.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            else {
                                HandleSelfHitLikes();
                            }
                        }
                    });
                    // Called directly rather than posted, so the join message goes out within this
                    // callback.
                    JoinedStreamRunnable jsr = new JoinedStreamRunnable();
                    jsr.run();
                    // Live joins raise both the live and view counts on the public information row
                    // included by the query. Setting livecountincremented tells closingActivity to
                    // undo the live count.
                    if (mIsLive) {
                        Map<String, String> values = new HashMap<String, String>();
                        values.put("analytics_event_attributes_stream_id", stream.getObjectId());
                        values.put("analytics_event_attributes_stream_duration", String.valueOf(iMediaPlayer.getCurrentPosition()));
                        values.put("analytics_event_attributes_stream_islive", "true");
                        values.put("analytics_event_attributes_stream_isblurred", String.valueOf(stream.getIsBlurred()));
                        values.put("analytics_event_attributes_stream_isprivate", String.valueOf(stream.getIsPrivate()));
                        Localytics.tagEvent("analytics_event_stream_joined", values);
                        Localytics.incrementProfileAttribute("analytics_profile_attributes_stream_joined", 1, Localytics.ProfileScope.APPLICATION);
                        mLiveLabel.setText("LIVE");
                        lastStatus = "LIVE";
                        mProgress.setVisibility(View.GONE);
                        final StreamPublicInformation spi = (StreamPublicInformation) stream.getParseObject("streamPublicInformation");
                        spi.incrementLiveCount();
                        spi.incrementViewCount();
                        spi.saveInBackground();
                        livecountincremented = true;
                    } else {
                        // Replay joins start the progress loop, show a 0 to 100 bar and raise only
                        // the view count.
                        startCounter();
                        Map<String, String> values = new HashMap<String, String>();
                        values.put("analytics_event_attributes_stream_id", stream.getObjectId());
                        values.put("analytics_event_attributes_stream_duration", String.valueOf(iMediaPlayer.getCurrentPosition()));
                        values.put("analytics_event_attributes_stream_islive", "false");
                        values.put("analytics_event_attributes_stream_isblurred", String.valueOf(stream.getIsBlurred()));
                        values.put("analytics_event_attributes_stream_isprivate", String.valueOf(stream.getIsPrivate()));
                        Localytics.tagEvent("analytics_event_stream_joined", values);
                        Localytics.incrementProfileAttribute("analytics_profile_attributes_stream_joined", 1, Localytics.ProfileScope.APPLICATION);
                        replayProgress.setMax(100);
                        replayProgress.animate().alpha(1);
                        replayProgress.setProgress(0);
                        mLiveLabel.setText("REPLAY");
                        lastStatus = "REPLAY";
                        mProgress.setVisibility(View.GONE);
                        final StreamPublicInformation spi = (StreamPublicInformation) stream.getParseObject("streamPublicInformation");
                        spi.incrementViewCount();
                        spi.saveInBackground();
                    }
                } else {
                    // A later prepare, for example after a finished live stream switched to its
                    // replay URL, is treated as a replay and adds another view.
                    replayProgress.setMax(100);
                    replayProgress.animate().alpha(1);
                    replayProgress.setProgress(0);
                    mLiveLabel.setText("REPLAY");
                    lastStatus = "REPLAY";
                    mProgress.setVisibility(View.GONE);
                    final StreamPublicInformation spi = (StreamPublicInformation) stream.getParseObject("streamPublicInformation");
                    spi.incrementViewCount();
                    spi.saveInBackground();
                }
                // Inviting followers is offered only for public streams. The button is disabled
                // after one tap and is not re-enabled here.
                if (stream.getIsPrivate())
                    invitefollowers.setVisibility(View.GONE);
                else {
                    invitefollowers.setVisibility(View.VISIBLE);
                    invitefollowers.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            invitefollowers.setEnabled(false);
                            notifyMyFollowers(stream.getIsBlurred(), false);
                        }
                    });
                }
                // Collapses the info panel once the video is ready, so the picture is
                // unobstructed.
                if (slidingLayoutHolder.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
                    slidingLayoutHolder.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
        // Stops the progress loop and records the watch with the session totals. A finished live
        // stream is pointed at its replay file, which prepares again and reaches the replay branch
        // of onPrepared, while a finished replay records a complete watch.
        livePlayback.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                stopCounter();
                Map<String, String> values = new HashMap<String, String>();
                values.put("analytics_event_attributes_stream_id", stream.getObjectId());
                values.put("analytics_event_attributes_stream_duration", String.valueOf(iMediaPlayer.getCurrentPosition()));
                values.put("analytics_event_attributes_stream_isblurred", String.valueOf(stream.getIsBlurred()));
                values.put("analytics_event_attributes_stream_isprivate", String.valueOf(stream.getIsPrivate()));
                values.put("analytics_event_attributes_stream_likes", String.valueOf(myTotalLikeCountPermanent));
                values.put("analytics_event_attributes_stream_chats", String.valueOf(myTotalChatCountPermanent));
                Localytics.tagEvent("analytics_event_stream_watched", values);
                Log.d(TAG, "onCompletion");
                mIsCompleted = true;
                if (mIsLive) {
                    mIsLive = false;
                    mMediaUrl = stream.getOriginalUrl();
                    if (!(mMediaUrl.endsWith(".mp4") || mMediaUrl.endsWith(".flv") || mMediaUrl.startsWith("rtmp"))) {
                        if (mMediaUrl.contains("/flv/"))
                            mMediaUrl += ".flv";
                        else if (mMediaUrl.contains("/mp4/"))
                            mMediaUrl += ".mp4";
                    }
                    livePlayback.setVideoPath(mMediaUrl);
                } else {
                    trackPlay(true);
                }
                mProgress.setVisibility(View.GONE);
                playReplay.setVisibility(View.VISIBLE);
                mLiveLabel.setText("OVER");
                lastStatus = "OVER";
                mProgress.setVisibility(View.GONE);
                replayProgress.animate().alpha(1);
                if (listener != null) listener.MediaFinished();
            }
        });
        livePlayback.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                // Only errors with what equal to -10000 get a specific response. Every error stops
                // the progress loop, and returning true reports the error as handled.
                stopCounter();
                Log.d(TAG, "onError what=" + what + ", extra=" + extra);
                if (what == -10000) {
                    // Both conditions can match the same event. An end-of-file after completion
                    // first sets "INVALID STREAM" and then replaces it with the reconnect state
                    // below.
                    if (extra == -2
                            || extra == -541478725 /* AVERROR_EOF */) {
                        Map<String, String> values = new HashMap<String, String>();
                        values.put("analytics_event_attributes_stream_id", mStreamId);
                        values.put("analytics_event_attributes_stream_error", "INVALID_STREAM");
                        Localytics.tagEvent("analytics_event_stream_joined_error", values);
                        mProgress.setVisibility(View.GONE);
                        mLiveLabel.setText("INVALID STREAM");
                        lastStatus = "INVALID STREAM";
                        if (listener != null) listener.MediaFinished();
                    }
                    if (mIsCompleted && extra == -541478725) {
                        Log.d(TAG, "mVideoView reconnect!!!");
                        mLiveLabel.setVisibility(View.VISIBLE);
                        mLiveLabel.setText("RECONNECTING...");
                        lastStatus = "RECONNECTING...";
                        // Any queued reconnect is removed first so only one is pending. The delay
                        // grows by 200 ms per attempt, giving 3000, 3200 and then 3400 ms.
                        livePlayback.removeCallbacks(mVideoReconnect);
                        mVideoReconnect = new Runnable() {
                            public void run() {
                                livePlayback.setVideoPath(mMediaUrl);
                            }
                        };
                        livePlayback.postDelayed(mVideoReconnect, mReqDelayMills);
                        mReqDelayMills += 200;
                    } else if (extra == -110) {
                        // The code logs this case as a connection timeout. The label reads
                        // "INVALID STREAM" and the listener is told playback finished.
                        Map<String, String> values = new HashMap<String, String>();
                        values.put("analytics_event_attributes_stream_id", mStreamId);
                        values.put("analytics_event_attributes_stream_error", "CONNECTION_TIMEOUT");
                        Localytics.tagEvent("analytics_event_stream_joined_error", values);
                        Log.d(TAG, "connection timeout");
                        mProgress.setVisibility(View.GONE);
                        mLiveLabel.setText("INVALID STREAM");
                        lastStatus = "INVALID STREAM";
                        if (listener != null) listener.MediaFinished();
                    } else if (extra == -111) {
                        Map<String, String> values = new HashMap<String, String>();
                        values.put("analytics_event_attributes_stream_id", mStreamId);
                        values.put("analytics_event_attributes_stream_error", "CONNECTION_REFUSED");
                        Localytics.tagEvent("analytics_event_stream_joined_error", values);
                        Log.d(TAG, "connection refused");
                        mProgress.setVisibility(View.GONE);
                        mLiveLabel.setText("STREAM DISCONNECTED");
                        lastStatus = "STREAM DISCONNECTED";
                        if (listener != null) listener.MediaFinished();
                    } else if (extra == -875574520 /* HTTP 404 */
                            || extra == -1) {
                        // A live rtmp URL that is not found falls back to the replay file and
                        // restarts playback. A URL that was already a replay shows "REPLAY NOT
                        // FOUND", and the listener is notified in both cases.
                        Map<String, String> values = new HashMap<String, String>();
                        values.put("analytics_event_attributes_stream_id", mStreamId);
                        values.put("analytics_event_attributes_stream_error", "STREAM_NOT_FOUND");
                        Localytics.tagEvent("analytics_event_stream_joined_error", values);
                        mProgress.setVisibility(View.GONE);
                        mIsLive = false;
                        if (mMediaUrl.startsWith("rtmp://")) {
                            startCounter();
                            mLiveLabel.setText("TRYING REPLAY");
                            lastStatus = "TRYING REPLAY";
                            mMediaUrl = stream.getOriginalUrl();
                            if (!(mMediaUrl.endsWith(".mp4") || mMediaUrl.endsWith(".flv") || mMediaUrl.startsWith("rtmp"))) {
                                if (mMediaUrl.contains("/flv/"))
                                    mMediaUrl += ".flv";
                                else if (mMediaUrl.contains("/mp4/"))
                                    mMediaUrl += ".mp4";
                            }
                            livePlayback.setVideoPath(mMediaUrl);
                            livePlayback.start();
                        } else {
                            mLiveLabel.setText("REPLAY NOT FOUND");
                            lastStatus = "REPLAY NOT FOUND";
                        }

                        if (listener != null) listener.MediaFinished();
                    } else if (extra == -5) {
                        Map<String, String> values = new HashMap<String, String>();
                        values.put("analytics_event_attributes_stream_id", mStreamId);
                        values.put("analytics_event_attributes_stream_error", "IO_ERROR");
                        Localytics.tagEvent("analytics_event_stream_joined_error", values);
                        mProgress.setVisibility(View.GONE);
                        mLiveLabel.setText("STREAM DOES NOT EXIST");
                        lastStatus = "STREAM DOES NOT EXIST";
                        if (listener != null) listener.MediaFinished();
                    }
                    // Every -10000 error collapses the panel and turns the hint red, even for
                    // extra codes that no branch above handles.
                    if (slidingLayoutHolder.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
                        slidingLayoutHolder.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    successhint.setBackgroundColor(ContextCompat.getColor(MediaPlayerActivity.this, R.color.md_red_400));
                }
                return true;
            }
        });
        livePlayback.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                Log.d(TAG, "onInfo what=" + what + ", extra=" + extra);
                // 701 marks buffering start: the label shows "RECONNECTING..." without changing
                // lastStatus. 702 marks buffering end and puts lastStatus back on the label.
                switch (what) {
                    case 701:
                        Log.i(TAG, "onInfo: (MEDIA_INFO_BUFFERING_START)");
                        replayProgress.setSecondaryProgress(livePlayback.getBufferPercentage());
                        mLiveLabel.setText("RECONNECTING...");
                        mProgress.setVisibility(View.VISIBLE);
                        indefiniteprogress.animate().alpha(1);
                        break;
                    case 702:
                        Log.i(TAG, "onInfo: (MEDIA_INFO_BUFFERING_END)");
                        mLiveLabel.setText(lastStatus);
                        mProgress.setVisibility(View.GONE);
                        indefiniteprogress.animate().alpha(0);
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Localytics.tagScreen(MediaPlayerActivity.class.getSimpleName());
        // Each return to the screen resets the reconnect back-off. A live stream simply restarts,
        // and a replay seeks to the saved position first, but only if one was saved.
        mReqDelayMills = REQ_DELAY_MILLS;
        if (livePlayback != null && mIsLive) {
            livePlayback.start();
        } else if (livePlayback != null) {
            if (mLastPosition != 0) {
                livePlayback.seekTo(mLastPosition);
                livePlayback.start();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Reports a partial replay watch if the video is still playing, then clears the countdown
        // callbacks and stops the progress loop before the activity is torn down.
        if (livePlayback != null && livePlayback.isPlaying()) {
            trackPlay(false);
        }
        customHandler.removeCallbacksAndMessages(null);
        stopCounter();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Adds this visit's chat and like tallies to the analytics profile, then zeroes them so
        // the next pause reports only new activity.
        Localytics.incrementProfileAttribute("analytics_profile_attributes_stream_chats_sent", myTotalChatCount, Localytics.ProfileScope.APPLICATION);
        Localytics.incrementProfileAttribute("analytics_profile_attributes_stream_likes_sent", myTotalLikeCount, Localytics.ProfileScope.APPLICATION);
        myTotalChatCount = 0;
        myTotalLikeCount = 0;
        if (livePlayback != null) {
            // The position is saved before pausing so that onResume can seek back to it for a
            // replay.
            mLastPosition = livePlayback.getCurrentPosition();
            livePlayback.pause();
        }
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId) {
        iconToBeChanged.setImageResource(drawableResourceId);
    }

    private void setupChat() {
        // With no disappearing animator, a faded row vanishes the moment it is removed and does
        // not animate twice.
        LayoutTransition lyt = new LayoutTransition();
        lyt.setAnimator(LayoutTransition.DISAPPEARING, null);
        streamChatHolder.setLayoutTransition(lyt);
        ParseQuery<StreamComment> query = new ParseQuery<StreamComment>(StreamComment.class);
        // A pointer built from the id is enough for the parent filter, so the stream is not
        // fetched again here.
        Stream dummy = Stream.createWithoutData(Stream.class, mStreamId);
        query.whereEqualTo("parent", dummy);
        query.orderByDescending("createdAt");
        query.include("user");
        query.setLimit(8);
        query.findInBackground(new FindCallback<StreamComment>() {
            @Override
            public void done(List<StreamComment> list, ParseException e) {
                if (e == null) {
                    // The newest 8 comments come back newest first. Reversing them adds the oldest
                    // first, so the latest ends up last in the holder, and each gets the same 6 s
                    // fade as realtime rows.
                    Collections.reverse(list);
                    for (StreamComment streamComment : list) {
                        StreamChat chat = new StreamChat();
                        chat.UserId = streamComment.getUser().getObjectId();
                        chat.Username = streamComment.getUser().getUsername();
                        chat.Comment = streamComment.getComment();
                        final StreamChatView scv = new StreamChatView(MediaPlayerActivity.this);
                        scv.setChat(chat, false);
                        streamChatHolder.addView(scv);
                        ObjectAnimator anim = ObjectAnimator.ofFloat(scv, "alpha", 1f, 0f);
                        anim.setStartDelay(6000);
                        anim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                scv.setVisibility(View.GONE);
                                streamChatHolder.removeView(scv);
                            }
                        });
                        anim.start();
                    }
                } else {
                    Toast.makeText(MediaPlayerActivity.this, "Could not fetch comments", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onSendClickListener(View v) {
        // An invalid comment only shakes the button. A valid one is shown locally at once, the
        // field is cleared, and it is then broadcast on the hub and saved.
        if (validateComment()) {
            myTotalChatCount++;
            myTotalChatCountPermanent++;
            String comment = etChat.getText().toString();
            final StreamChat som = new StreamChat();
            som.UserId = ParseUser.getCurrentUser().getObjectId();
            som.Username = username;
            som.Comment = comment;
            final StreamChatView scv = new StreamChatView(this);
            scv.setChat(som, false);
            streamChatHolder.addView(scv);
            ObjectAnimator anim = ObjectAnimator.ofFloat(scv, "alpha", 1f, 0f);
            anim.setStartDelay(6000);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    scv.setVisibility(View.GONE);
                    streamChatHolder.removeView(scv);
                }
            });
            anim.start();
            btnSendChat.setCurrentState(1);
            etChat.setText("");
            try {
                // The hub message carries the sender's colour slot so receivers can style it. A
                // hub failure is logged and does not stop the save below.
                if (HubConnectionFactory.getInstance().getBroadcastHub() != null)
                    HubConnectionFactory.getInstance().getBroadcastHub().invoke("SendChat", ParseUser.getCurrentUser().getObjectId(), username, stream.getObjectId(), modvalue, comment).onError(HubConnectionFactory.LOG_ERROR);
            } catch (Exception ex) {
                Crashlytics.logException(ex);
                if (ex != null && ex.getMessage() != null)
                    Crashlytics.getInstance().core.log(Log.DEBUG, TAG, ex.getMessage());
            }
            final StreamComment lcm = new StreamComment();
            lcm.setUser(ParseUser.getCurrentUser());
            lcm.setComment(comment);
            lcm.setParent(stream);
            // Anyone may read the comment, but only its author may change it.
            ParseACL acl = new ParseACL();
            acl.setPublicReadAccess(true);
            acl.setPublicWriteAccess(false);
            acl.setWriteAccess(ParseUser.getCurrentUser(), true);
            lcm.setACL(acl);
            lcm.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        // After a successful save the comment counter on the public information
                        // row goes up by one.
                        stream.fetchIfNeededInBackground(new GetCallback<Stream>() {
                            @Override
                            public void done(Stream parseObject, ParseException e) {
                                if (e == null) {
                                    parseObject.getParseObject("streamPublicInformation").fetchIfNeededInBackground(new GetCallback<StreamPublicInformation>() {
                                        @Override
                                        public void done(StreamPublicInformation parseObject, ParseException e) {
                                            if (e == null) {
                                                parseObject.incrementCommentCount();
                                                parseObject.saveInBackground();
                                            }
                                        }
                                    });

                                    //Dont send push notifications for live streams
                                    if (!(ParseUser.getCurrentUser().getObjectId().equals(stream.getCaster().getObjectId()) || mIsLive)) {
                                        try {
                                            // The push goes to installations linked to the caster,
                                            // and it is skipped when the commenter is the caster.
                                            ParseQuery pushQuery = ParseInstallation.getQuery();
                                            pushQuery.whereEqualTo("user", parseObject.getCaster());

                                            ParsePush push = new ParsePush();
                                            push.setQuery(pushQuery);
                                            // The notification expires after 24 hours: 24 × 60 ×
                                            // 60 seconds.
                                            push.setExpirationTimeInterval(24 * 60 * 60);
                                            JSONObject json = new JSONObject();
                                            json.put("sendername", ParseUser.getCurrentUser().getString("name") + " commented");
                                            json.put("content", "\"" + lcm.getComment() + "\"");
                                            json.put("streamId", stream.getObjectId());
                                            json.put("notificationtype", "usercommented");
                                            push.setData(json);
                                            push.sendInBackground(new SendCallback() {
                                                @Override
                                                public void done(ParseException e) {
                                                    if (e != null) {
                                                        Crashlytics.getInstance().core.log(Log.DEBUG, TAG, e.getMessage());
                                                        Crashlytics.logException(e);
                                                    }
                                                }
                                            });
                                        } catch (JSONException jex) {
                                            Crashlytics.logException(jex);
                                        } catch (Exception ex) {
                                            Crashlytics.logException(ex);
                                        }
                                    }
                                }
                            }
                        });
                    } else if (e.getCode() == 142 || e.getCode() == 141) {
                        // For these two server codes the server's own message is shown; any other
                        // failure gets a generic text.
                        Toast.makeText(MediaPlayerActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(MediaPlayerActivity.this, "Could not post comment now!!", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Hides the soft keyboard using the window token of the given view.
     */
    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    private boolean validateComment() {
        boolean retValue = true;

        // A comment must be non-empty and at most 140 characters.
        if (TextUtils.isEmpty(etChat.getText()) || etChat.getText().length() > 140) {
            // Example: 141 characters, or an empty field, fails and shakes the send button, while
            // 140 characters passes.
            retValue = false;
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake_error);
            btnSendChat.startAnimation(shake);

        }

        return retValue;
    }

    private void setupSendChatButton() {
        // Makes this activity, through onSendClickListener, the handler for the send button.
        btnSendChat.setOnSendClickListener(this);
    }

    /**
     * The like goes to the hub first, and a failure there is only logged, so the local counters
     * and animation still run.
     */
    private void HandleSelfHitLikes() {
        try {
            if (HubConnectionFactory.getInstance().getBroadcastHub() != null)
                HubConnectionFactory.getInstance().getBroadcastHub().invoke("LikedStream", ParseUser.getCurrentUser().getObjectId(), stream.getObjectId(), modvalue).onError(HubConnectionFactory.LOG_ERROR);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            if (ex != null && ex.getMessage() != null)
                Crashlytics.getInstance().core.log(Log.DEBUG, TAG, ex.getMessage());
        }
        myLikeCount++;
        localLikeCount++;
        myTotalLikeCount++;
        myTotalLikeCountPermanent++;
        animateLoves(true);
        HeartsAnimation(true, 0);
    }

    /**
     * Below 50 accumulated likes, a small stream of hearts rises from the like count: red outline
     * for the user's own likes, or a colour and particle count chosen by the sender's slot. At 50
     * the counter resets to 0 and a 172-heart burst fires from the like button instead.
     */
    private void HeartsAnimation(boolean isMe, int modvalue) {
        if (localLikeCount < 50) {
            if (isMe) {
                new ParticleSystem(this, 3, getResources().getDrawable(R.drawable.ic_heart_red_outline_light), 5000)
                        .setSpeedModuleAndAngleRange(0.05f, 0.07f, 85, 100)
                        .setRotationSpeed(2f)
                        .addModifier(new AlphaModifier(200, 0, 500, 5000))
                        .addModifier(new ScaleModifier(0f, 1f, 0, 300))
                        .setAcceleration(0.00005f, 270)
                        .emit(findViewById(R.id.tvLikeCount), 1, 1000);
            } else {
                // Settings shared by every colour slot: 5000 ms particle life, speed 0.05 to 0.07,
                // angles 85 to 100 degrees, and a slight acceleration at 270 degrees.
                final long age = 5000;
                final float speedLow = 0.05f;
                final float speedHigh = 0.07f;
                final float accel = 0.000005f;
                final int emissionRate = 1000;
                final int fromAngle = 85;
                final int toAngle = 100;
                final float rotation = 2;
                // Particle count per colour slot. Slots 0 and 4 both use the green heart with 3
                // particles, and a slot outside 0 to 6 matches no case and emits nothing.
                int maxParticlesPerColor;
                switch (modvalue) {
                    case 0:
                        maxParticlesPerColor = 3;
                        Drawable greenHeart = getResources().getDrawable(R.drawable.ic_heart_green);
                        new ParticleSystem(this, maxParticlesPerColor, greenHeart, age)
                                .setSpeedModuleAndAngleRange(speedLow, speedHigh, fromAngle, toAngle)
                                .setRotationSpeed(rotation)
                                .addModifier(new AlphaModifier(200, 0, 500, age))
                                .addModifier(new ScaleModifier(0f, 1f, 0, 300))
                                .setAcceleration(accel, 270)
                                .emit(findViewById(R.id.tvLikeCount), 1, emissionRate);
                        break;
                    case 1:
                        maxParticlesPerColor = 4;
                        Drawable blueHeart = getResources().getDrawable(R.drawable.ic_heart_blue);
                        new ParticleSystem(this, maxParticlesPerColor, blueHeart, age)
                                .setSpeedModuleAndAngleRange(speedLow, speedHigh, fromAngle, toAngle)
                                .setRotationSpeed(rotation)
                                .addModifier(new AlphaModifier(200, 0, 500, age))
                                .addModifier(new ScaleModifier(0f, 1f, 0, 300))
                                .setAcceleration(accel, 270)
                                .emit(findViewById(R.id.tvLikeCount), 1, emissionRate);
                        break;
                    case 2:
                        maxParticlesPerColor = 2;
                        Drawable yellowHeart = getResources().getDrawable(R.drawable.ic_heart_yellow);
                        new ParticleSystem(this, maxParticlesPerColor, yellowHeart, age)
                                .setSpeedModuleAndAngleRange(speedLow, speedHigh, fromAngle, toAngle)
                                .setRotationSpeed(rotation)
                                .addModifier(new AlphaModifier(200, 0, 500, age))
                                .addModifier(new ScaleModifier(0f, 1f, 0, 300))
                                .setAcceleration(accel, 270)
                                .emit(findViewById(R.id.tvLikeCount), 1, emissionRate);
                        break;
                    case 3:
                        maxParticlesPerColor = 6;
                        Drawable pinkHeart = getResources().getDrawable(R.drawable.ic_heart_pink);
                        new ParticleSystem(this, maxParticlesPerColor, pinkHeart, age)
                                .setSpeedModuleAndAngleRange(speedLow, speedHigh, fromAngle, toAngle)
                                .setRotationSpeed(rotation)
                                .addModifier(new AlphaModifier(200, 0, 500, age))
                                .addModifier(new ScaleModifier(0f, 1f, 0, 300))
                                .setAcceleration(accel, 270)
                                .emit(findViewById(R.id.tvLikeCount), 1, emissionRate);
                        break;
                    case 4:
                        maxParticlesPerColor = 3;
                        Drawable otherGreenHeart = getResources().getDrawable(R.drawable.ic_heart_green);
                        new ParticleSystem(this, maxParticlesPerColor, otherGreenHeart, age)
                                .setSpeedModuleAndAngleRange(speedLow, speedHigh, fromAngle, toAngle)
                                .setRotationSpeed(rotation)
                                .addModifier(new AlphaModifier(200, 0, 500, age))
                                .addModifier(new ScaleModifier(0f, 1f, 0, 300))
                                .setAcceleration(accel, 270)
                                .emit(findViewById(R.id.tvLikeCount), 1, emissionRate);
                        break;
                    case 5:
                        maxParticlesPerColor = 2;
                        Drawable purpleHeart = getResources().getDrawable(R.drawable.ic_heart_purple);
                        new ParticleSystem(this, maxParticlesPerColor, purpleHeart, age)
                                .setSpeedModuleAndAngleRange(speedLow, speedHigh, fromAngle, toAngle)
                                .setRotationSpeed(rotation)
                                .addModifier(new AlphaModifier(200, 0, 500, age))
                                .addModifier(new ScaleModifier(0f, 1f, 0, 300))
                                .setAcceleration(accel, 270)
                                .emit(findViewById(R.id.tvLikeCount), 1, emissionRate);
                        break;
                    case 6:
                        maxParticlesPerColor = 2;
                        Drawable redHeart = getResources().getDrawable(R.drawable.ic_heart_red_outline_light);
                        new ParticleSystem(this, maxParticlesPerColor, redHeart, age)
                                .setSpeedModuleAndAngleRange(speedLow, speedHigh, fromAngle, toAngle)
                                .setRotationSpeed(rotation)
                                .addModifier(new AlphaModifier(200, 0, 500, age))
                                .addModifier(new ScaleModifier(0f, 1f, 0, 300))
                                .setAcceleration(accel, 270)
                                .emit(findViewById(R.id.tvLikeCount), 1, emissionRate);
                        break;
                }
            }
        } else {
            //Animate Full section
            localLikeCount = 0;
            // The burst lives 2500 ms and spreads over 90 to 270 degrees, with all 172 particles
            // emitted at once and slowed by a decelerating curve.
            int speed = 2500;
            new ParticleSystem(this, 172, getResources().getDrawable(R.drawable.ic_heart_red_outline_light), speed)
                    .setSpeedModuleAndAngleRange(0.01f, 0.25f, 90, 270)
                    .addModifier(new AlphaModifier(255, 0, 500, speed))
                    .addModifier(new ScaleModifier(0f, 1f, 0, 400))
                    .oneShot(btnLike, 172, new DecelerateInterpolator(2f));
            // During a burst, an own like also gets the small red stream; another user's like gets
            // only the burst.
            if (isMe) {
                new ParticleSystem(this, 3, getResources().getDrawable(R.drawable.ic_heart_red_outline_light), 5000)
                        .setSpeedModuleAndAngleRange(0.05f, 0.07f, 85, 100)
                        .setRotationSpeed(2f)
                        .addModifier(new AlphaModifier(200, 0, 500, 5000))
                        .addModifier(new ScaleModifier(0f, 1f, 0, 300))
                        .setAcceleration(0.00005f, 270)
                        .emit(findViewById(R.id.tvLikeCount), 1, 1000);
            }
        }
    }


    /**
     * Announces the join on the hub with the username and stream id. It is run directly from
     * onPrepared, and its errors are only logged.
     */
    private class JoinedStreamRunnable implements Runnable {
        @Override
        public void run() {
            try {
                if (HubConnectionFactory.getInstance().getBroadcastHub() != null)
                    HubConnectionFactory.getInstance().getBroadcastHub().invoke("JoinedStream", ParseUser.getCurrentUser().getUsername(), stream.getObjectId()).onError(HubConnectionFactory.LOG_ERROR);
            } catch (Exception ex) {
                Crashlytics.logException(ex);
                if (ex != null && ex.getMessage() != null)
                    Crashlytics.getInstance().core.log(Log.DEBUG, TAG, ex.getMessage());
            }
        }
    }

    /**
     * Announces the leave on the hub. closingActivity runs it only when a stream was loaded, so
     * stream is non-null here.
     */
    private class LeftStreamRunnable implements Runnable {
        @Override
        public void run() {
            try {
                if (HubConnectionFactory.getInstance().getBroadcastHub() != null)
                    HubConnectionFactory.getInstance().getBroadcastHub().invoke("LeftStream", ParseUser.getCurrentUser().getUsername(), stream.getObjectId()).onError(HubConnectionFactory.LOG_ERROR);
            } catch (Exception ex) {
                Crashlytics.logException(ex);
                if (ex != null && ex.getMessage() != null)
                    Crashlytics.getInstance().core.log(Log.DEBUG, TAG, ex.getMessage());
            }
        }
    }

    //Local Runnable
    private Runnable updateTimerThread = new Runnable() {

        // Shows the seconds left, modulo 60, and fills the wheel in proportion to the remaining
        // time, 0 to 360. Example: diffTime 10000 with 5000 ms left shows "05" and progress 180.
        // It reposts itself every 500 ms until time runs out, then hides the wheel and refetches
        // the stream to report its state.
        public void run() {

            timeInMilliseconds = atStartTime - System.currentTimeMillis();

            int secs = (int) (timeInMilliseconds / 1000);
            secs = secs % 60;

            if (timeInMilliseconds > 0) {
                timerValue.setText(String.format(String.format("%02d", secs)));
                long percentage = (timeInMilliseconds * 360 / diffTime);
                timerValue.setProgress((int) percentage);
                customHandler.postDelayed(this, 500);
            } else {
                timerValue.setVisibility(View.GONE);
                stream.fetchIfNeededInBackground(new GetCallback<Stream>() {
                    @Override
                    public void done(Stream parseObject, ParseException e) {
                        if (e == null) {
                            if (parseObject.getStreamState().equals("ERROR") || parseObject.getStreamState().equals("DIDNOTSTREAM")) {
                                Toast.makeText(MediaPlayerActivity.this, "Streaming is cancelled", Toast.LENGTH_LONG).show();
                            } else if (parseObject.getStreamState().equals("RECORDED") || parseObject.getStreamState().equals("INFINITYSTREAMOVER")) {
                                Toast.makeText(MediaPlayerActivity.this, "Streaming is over", Toast.LENGTH_LONG).show();
                            } else if (parseObject.getStreamState().equals("INITIALIZING")) {
                                Toast.makeText(MediaPlayerActivity.this, "Streaming Error", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }
        }

    };

    private void trackPlay(boolean completed) {
        // Applies only to replays of a loaded stream. A completed watch reports the full duration
        // and a partial one the current position.
        if (stream != null && !mIsLive) {
            Map<String, String> values = new HashMap<String, String>();
            values.put("analytics_event_attributes_stream_id", stream.getObjectId());
            values.put("analytics_event_attributes_stream_islive", "false");
            values.put("analytics_event_attributes_stream_total_duration", String.valueOf(livePlayback.getDuration()));
            if (completed)
                values.put("analytics_event_attributes_stream_duration", String.valueOf(livePlayback.getDuration()));
            else
                values.put("analytics_event_attributes_stream_duration", String.valueOf(livePlayback.getCurrentPosition()));
            values.put("analytics_event_attributes_video_completed", String.valueOf(completed));
            values.put("analytics_event_attributes_stream_isblurred", String.valueOf(stream.getIsBlurred()));
            values.put("analytics_event_attributes_stream_isprivate", String.valueOf(stream.getIsPrivate()));
            values.put("analytics_event_attributes_video_isfullvideo", String.valueOf(true));
            Localytics.tagEvent("analytics_event_video_watched", values);
            Localytics.incrementProfileAttribute("analytics_profile_attributes_fullvideo_viewed", 1, Localytics.ProfileScope.APPLICATION);
        }
    }

    /**
     * The handler is created lazily. Any queued updater is removed before a new post, so repeated
     * calls never run two loops at once.
     */
    private void startCounter() {
        if (mPositionHandler == null) {
            mPositionHandler = new Handler();
        } else {
            mPositionHandler.removeCallbacks(mPositionUpdater);
        }
        mPositionHandler.post(mPositionUpdater);
    }

    /**
     * Setting the handler to null also stops an updater already running, because it reschedules
     * only while the handler exists.
     */
    private void stopCounter() {
        if (mPositionHandler != null) {
            mPositionHandler.removeCallbacks(mPositionUpdater);
            mPositionHandler = null;
        }
    }

    /**
     * Converts position to a percentage. Example: 30000 of 120000 ms gives 25. A zero duration
     * makes the division throw, and the catch then animates the bar to 0.
     */
    private final Runnable mPositionUpdater = new Runnable() {

        @Override
        public void run() {
            if (livePlayback != null && mPositionHandler != null) {
                try {
                    int curprogress = (int) ((livePlayback.getCurrentPosition() * 100) / livePlayback.getDuration());
                    ObjectAnimator animation = ObjectAnimator.ofInt(replayProgress, "progress", curprogress);
                    animation.setDuration(50);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.start();
                } catch (Throwable ex) {
                    ObjectAnimator animation = ObjectAnimator.ofInt(replayProgress, "progress", 0);
                    animation.setDuration(50);
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.start();
                }
            } else if (replayProgress != null) {
                ObjectAnimator animation = ObjectAnimator.ofInt(replayProgress, "progress", 0);
                animation.setDuration(50);
                animation.setInterpolator(new DecelerateInterpolator());
                animation.start();
            }
            if (mPositionHandler != null) {
                // Repeats every 100 ms, and each step animates to the new value over 50 ms so the
                // bar moves smoothly.
                mPositionHandler.postDelayed(this, 100);
            }
        }
    };

    private void animateLoves(boolean self) {
        // The bounce restarts only when idle, so a quick run of likes gives one bounce rather than
        // a stuttering restart.
        if (!animatorSet.isRunning() && !animatorSet.isStarted()) animatorSet.start();
        // Only own likes are written to storage. The pending count is captured and zeroed before
        // the asynchronous work, so later taps start a fresh count and the same likes are not
        // saved twice.
        if (self && myLikeCount > 0) {
            final int llcnt = myLikeCount;
            myLikeCount = 0;
            if (sum != null) {
                sum.incrementLikes(llcnt);
                sum.saveInBackground();
            }
            stream.fetchIfNeededInBackground(new GetCallback<Stream>() {
                @Override
                public void done(Stream parseObject, ParseException e) {
                    if (e == null) {
                        parseObject.getParseObject("streamPublicInformation").fetchIfNeededInBackground(new GetCallback<StreamPublicInformation>() {
                            @Override
                            public void done(StreamPublicInformation parseObject, ParseException e) {
                                if (e == null) {
                                    parseObject.incrementLikeCount(llcnt);
                                    parseObject.saveInBackground();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * The snackbar appears on every call, but the cleanup runs once. It marks the meta row
     * disconnected, announces the leave, undoes the live count if it was raised, and finishes with
     * the reverse slide.
     */
    public void closingActivity() {
        Snackbar.make(root, "Closing Stream", Snackbar.LENGTH_INDEFINITE).show();
        if (!isWindowClosing) {
            isWindowClosing = true;
            if (sum != null) {
                sum.setIsConnected(false);
                sum.saveInBackground();
            }
            if (stream != null) {
                LeftStreamRunnable lsr = new LeftStreamRunnable();
                lsr.run();
            }
            if (mIsLive || livecountincremented) {
                if (livecountincremented) {
                    final StreamPublicInformation spi = (StreamPublicInformation) stream.getParseObject("streamPublicInformation");
                    spi.decrementLiveCount();
                    spi.saveInBackground();
                }
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            } else {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same cleanup as the close button instead of the default finish.
        closingActivity();
    }

    /**
     * Sends a push to installations whose user follows the current user, meaning users named as
     * From in Followed rows whose To is the current user. A blurred stream names the streamer as
     * "Someone", and the notification expires after 3 hours.
     */
    public void notifyMyFollowers(boolean sessionblurred, boolean isprivatesession) {
        try {
            if (!isprivatesession) {
                ParseQuery followerQuery = ParseInstallation.getQuery();
                ParseQuery<ParseObject> query = ParseQuery.getQuery("ActivityTable");
                query.whereEqualTo("To", ParseUser.getCurrentUser());
                query.whereEqualTo("Action", "Followed");
                followerQuery.whereMatchesKeyInQuery("user", "From", query);

                ParsePush push = new ParsePush();
                push.setQuery(followerQuery);
                push.setExpirationTimeInterval(3 * 60 * 60);
                JSONObject json = new JSONObject();
                json.put("toallpublic", false);
                if (sessionblurred) {
                    json.put("sendername", ParseUser.getCurrentUser().get("name"));
                    json.put("header", ParseUser.getCurrentUser().get("name") + " wants you to join a live moment by Someone who says - " + stream.getDescription());
                } else {
                    json.put("sendername", ParseUser.getCurrentUser().get("name"));
                    json.put("header", ParseUser.getCurrentUser().get("name") + " wants you to join a live moment by " + streamer.getString("name") + " who says - " + stream.getDescription());
                }
                json.put("streamId", stream.getObjectId());
                json.put("senderid", ParseUser.getCurrentUser().getObjectId());
                push.setData(json);
                push.sendInBackground(new SendCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e != null) {
                            Crashlytics.getInstance().core.log(Log.DEBUG, TAG, e.getMessage());
                            Crashlytics.logException(e);
                        }
                    }
                });
            }
        } catch (JSONException ex) {
            Crashlytics.logException(ex);
            Toast.makeText(this, "Could not start Invite followers", Toast.LENGTH_SHORT).show();
        }
    }
}
