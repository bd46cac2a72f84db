package in.dormero.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.octo.android.robospice.request.simple.BitmapRequest;
import com.parse.ParseUser;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.widget.VideoView;

import dagger.ObjectGraph;

import github.ankushsachdeva.emojicon.EmojiconEditText;
import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import in.dormero.android.R;
import in.dormero.android.extras.Util;
import in.dormero.android.models.DataResult;
import in.dormero.android.models.Stream;
import in.dormero.android.views.AspectFrameLayoutFixedWidth;
import in.dormero.android.views.DesquaredFrameLayout;
import in.dormero.android.views.DragLayout;
import in.dormero.android.views.SendChatButton;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class Publisher extends ImmersiveActivity implements SendChatButton.OnSendClickListener {

    String lastStatus ;
    Stream mStream;
    boolean mIsCompleted;
    static String TAG = "Publisher";

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setUseImmersiveMode(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publisher);

        mycpb = (CircularProgressBar) findViewById(R.id.mycpb);
        dwProgressBar = (ProgressBar) findViewById(R.id.dwProgressBar);


        videoUrl = getIntent().getDataString();
        // A null or empty data string ends the activity. The return is needed because the code
        // below, including fImagename and prepareCacheFolders, reads videoUrl.
        if (videoUrl == null || videoUrl.isEmpty()) {
            Toast.makeText(Publisher.this, "Invalid File selected", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Spaces in the base name become underscores and a millisecond stamp is added. For
        // example, "My Clip.mp4" at time 1234 gives "My_Clip_1234.png".
        fImagename = FilenameUtils.getBaseName(videoUrl).replaceAll(" ", "_") + "_" + System.currentTimeMillis() + ".png";

        // The dialog cannot be dismissed by back or by touching outside it. CANCEL is the only way
        // out, and it stops the FFmpeg binary and closes the activity.
        creatingProgress = new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.saving))
                .setCancelable(false)
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        stopFFmpegBinary();
                        finish();
                    }
                }).create();

        //Register as injectable
        ObjectGraph.create(new FFMpegDependencyModule(this)).inject(this);
        loadFFMpegBinary();

        // Users flagged allow5m get 300 000 ms (5 min). Everyone else, including when no user is
        // logged in, gets 240 000 ms (4 min). The null check keeps getBoolean from being called on
        // a missing user.
        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getBoolean("allow5m")) {
            upperTimeLimit = 300 * 1000;
        } else {
            upperTimeLimit = 240 * 1000;
        }

        mDeviceBandwidthSampler = DeviceBandwidthSampler.getInstance();
        mConnectionClassManager = ConnectionClassManager.getInstance();

        aspectholderpublisher = (AspectFrameLayoutFixedWidth) findViewById(R.id.aspectholderpublisher);
        // The cast to double avoids integer division. For example, 1080 / 1920 gives 0.5625
        // instead of 0.
        aspectholderpublisher.setAspectRatio(((double) screenWidth) / screenHeight);

        previewPlaybackpublisher = (VideoView) findViewById(R.id.previewPlaybackpublisher);
        previewImage = (ImageView) findViewById(R.id.previewImage);
        previewImageHolder = (RelativeLayout) findViewById(R.id.previewImageHolder);
        progresscontentripple = (RelativeLayout) findViewById(R.id.progresscontentripple);
        progresscontentripple.setVisibility(View.GONE);
        btnstartstreaming = (ImageButton) findViewById(R.id.btnstartstreaming);
        // The start button stays dimmed and disabled until something else in the class enables it.
        btnstartstreaming.setAlpha(0.5f);
        btnstartstreaming.setEnabled(false);
        btnvideopreview = (ImageButton) findViewById(R.id.btnvideopreview);
        btnvideopreview.setVisibility(View.GONE);
        btnvideopreview2 = (ImageButton) findViewById(R.id.btnvideopreview2);
        btnvideopreview2.setVisibility(View.GONE);
        mLiveBanner = (TextView) findViewById(R.id.liveLabel);
        desquaredFrameLayout = (DesquaredFrameLayout) findViewById(R.id.desquaredframelayout);
        drawerHolder = (RelativeLayout) findViewById(R.id.drawerholder);
        publisheractivitycontainer = (DragLayout) findViewById(R.id.publisheractivitycontainer);


        slidehelper = (TextView) findViewById(R.id.slidehelper);
        settingsholder = (RelativeLayout) findViewById(R.id.settingsHolder);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        streamChatHolder = (LinearLayout) findViewById(R.id.streamChatHolder);
        tvBlurredIndicator = (TextView) findViewById(R.id.tvBlurredIndicator);

        blurbuttonhelper2 = (TextView) findViewById(R.id.blurbuttonhelper2);
        locationsharinghelper2 = (TextView) findViewById(R.id.locationsharinghelper2);
        locationbutton = (RelativeLayout) findViewById(R.id.locationbutton);
        blurbutton = (RelativeLayout) findViewById(R.id.blurbutton);
        addtitlebutton = (RelativeLayout) findViewById(R.id.addtitlebutton);
        startdelaybutton = (RelativeLayout) findViewById(R.id.startdelaybutton);
        startdelaybuttonhelper2 = (TextView) findViewById(R.id.startdelaybuttonhelper2);

        publicprivatebutton = (RelativeLayout) findViewById(R.id.publicprivatebutton);

        tvPublicPrivateHelper2 = (TextView) findViewById(R.id.tvPublicPrivatehelper2);
        ivPublicPrivate = (ImageView) findViewById(R.id.ivPublicPrivate);
        rsDelaySelectorHolder = (RelativeLayout) findViewById(R.id.rsDelaySelectorHolder);
        rsDelaySelector = (SegmentedGroup) findViewById(R.id.rsDelaySelector);
        rsDelaySelector.setTintColor(getResources().getColor(R.color.md_grey_400));
        rsDelaySelector.setEnabled(false);
        rsDelaySelectorHolder.setVisibility(View.INVISIBLE);

        shareButton = (ImageButton) findViewById(R.id.sharebutton);

        deleteStream = (ImageButton) findViewById(R.id.deleteStream);
        deleteStream.setEnabled(false);
        deleteStream.setVisibility(View.GONE);


        closingtoolsholder = (RelativeLayout) findViewById(R.id.closingtoolsholder);
        closingtoolsholder.setVisibility(View.VISIBLE);
        closedtoolsholder = (RelativeLayout) findViewById(R.id.closedtoolsholder);
        closedtoolsholder.setVisibility(View.GONE);
        tvLiveCount = (TextView) findViewById(R.id.tvLiveCount);
        tvLikeCount = (TextView) findViewById(R.id.tvLikeCount);
        btnLike = (ImageView) findViewById(R.id.btnLike);
        streamDescription = (EditText) findViewById(R.id.streamDescription);
        myProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        stopButton = (ImageButton) findViewById(R.id.stopButton);
        stopButton.setEnabled(false);

        chkAddTitle = (CheckBox) findViewById(R.id.chkAddTitle);
        chkBlur = (CheckBox) findViewById(R.id.chkBlur);
        chkLocationSharing = (CheckBox) findViewById(R.id.chkLocationSharing);
        chkInfinityStreaming = (CheckBox) findViewById(R.id.chkInfinityStreaming);
        chkInfinityStreaming.setVisibility(View.GONE);
        chkInfinityStreaming.setEnabled(false);
        allowedInfinityStreaming = false;
        chkSaveMoments = (CheckBox) findViewById(R.id.chkSaveMoments);

        chkTwitterShare = (ImageButton) findViewById(R.id.chkTwitterShare);
        chkFBShare = (ImageButton) findViewById(R.id.chkFBShare);
        chkWhatsAppShare = (ImageButton) findViewById(R.id.chkWhatsAppShare);

        AVOptions options = new AVOptions();
        // the unit of timeout is ms
        options.setInteger("get-av-frame-timeout", 2000);
        options.setInteger("mediacodec", 1);


        previewPlaybackpublisher.setAVOptions(options);

        lastStatus = "";
        previewPlaybackpublisher.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                Log.d(TAG, "onPrepared");
                // The preview is paused as soon as it is prepared, so it does not play until
                // started. A successful prepare also resets the reconnect back-off.
                previewPlaybackpublisher.pause();
                mReqDelayMills = 3000;
            }
        });

        previewPlaybackpublisher.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                Log.d(TAG, "onCompletion");
                // This flag is what later allows onError to reconnect. It is never cleared in this
                // class.
                mIsCompleted = true ;
                previewImageHolder.animate().alpha(1).setDuration(1000).start();
                btnvideopreview.setVisibility(View.VISIBLE);
            }
        });

        previewPlaybackpublisher.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                Log.d(TAG, "onError what=" + what + ", extra=" + extra);
                // The code's own note gives -10000 as a connection error. A reconnect is tried
                // only after playback has completed once and extra matches this exact value. Every
                // other extra is only logged.
                if (what == -10000) {
                    // 连接断开使用 videoView 重连
                    // -10000 connection error
                    if (mIsCompleted && extra == -541478725) {
                        Log.d(TAG, "mVideoView reconnect!!!");
                        mLiveBanner.setVisibility(View.VISIBLE);
                        // Any reconnect still pending is removed before a new one is posted, so at
                        // most one reconnect is ever queued on the view.
                        previewPlaybackpublisher.removeCallbacks(mVideoReconnect);
                        mVideoReconnect = new Runnable() {
                            @Override
                            public void run() {
                                previewPlaybackpublisher.setVideoPath(videoUrl);
                            }
                        };
                        previewPlaybackpublisher.postDelayed(mVideoReconnect, mReqDelayMills);
                        // Each failed reconnect waits 200 ms longer than the one before: 3000,
                        // 3200, 3400 ms and so on. The delay drops back to 3000 only when
                        // onPrepared fires again.
                        mReqDelayMills += 200;
                    } else if (extra == -110) {
                        Log.d(TAG, "connection timeout");
                    } else if (extra == -111) {
                        Log.d(TAG, "connection refused");
                    }
                }
                // Returning true reports the error as handled to the player, for every error code
                // and not only the reconnect case.
                return true;
            }
        });

        previewPlaybackpublisher.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                Log.d(TAG, "onInfo what=" + what + ", extra=" + extra);
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    Log.i(TAG, "onInfo: (MEDIA_INFO_BUFFERING_START)");
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    Log.i(TAG, "onInfo: (MEDIA_INFO_BUFFERING_END)");


                }
                return true;
            }
        });

        emojiButton = (ImageView) findViewById(R.id.emoji_btn);
        streamChatHolder = (LinearLayout) findViewById(R.id.streamChatHolder);
        btnSendChat = (SendChatButton) findViewById(R.id.btnSendChat);
        etChat = (EmojiconEditText) findViewById(R.id.etChat);
        etChat.setTextColor(getResources().getColor(R.color.md_grey_200));
        etChat.setHintTextColor(getResources().getColor(R.color.md_grey_600));
        root = findViewById(R.id.container);
        // specify the root view of the layout containing your edittext supplied into the root relativelayout.

        final EmojiconsPopup popup = new EmojiconsPopup(root, this);

        popup.setSizeForSoftKeyboard();
        //If the emoji popup is dismissed, change emojiButton to smiley icon
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changeEmojiKeyboardIcon(emojiButton, R.drawable.smiley);
            }


        });

        //If the text keyboard closes, also dismiss the emoji popup
        popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {
            //On keyboard open
            public void onKeyboardOpen(int keyBoardHeight) {
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) aspectholderpublisher.getLayoutParams();
                lastkeyboardheight = keyBoardHeight ;
                // The video holder is pushed down by the keyboard height minus 26, in the same
                // unit the popup reports. For example, a height of 800 gives a top margin of 774.
                p.topMargin = keyBoardHeight - 26;
                aspectholderpublisher.setLayoutParams(p);

            }

            //On keyboard close
            public void onKeyboardClose() {
                if (popup.isShowing())
                    popup.dismiss();

                // The margin is reset only if an open was recorded, so a close without a matching
                // open leaves the layout untouched.
                if (lastkeyboardheight > 0) {
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) aspectholderpublisher.getLayoutParams();
                    p.topMargin = 0;
                    aspectholderpublisher.setLayoutParams(p);
                    lastkeyboardheight = 0 ;
                }
            }
        });

        //Set listener for onemojiconclicked
        popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {
            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                if (etChat == null || emojicon == null) {
                    return;
                }

                int start = etChat.getSelectionStart();
                int end = etChat.getSelectionEnd();
                // A negative selection start means the field has no cursor, so the emoji is
                // appended. Otherwise it replaces the selection, and min/max handle a selection
                // made backwards.
                if (start < 0) {
                    etChat.append(emojicon.getEmoji());
                } else {
                    etChat.getText().replace(Math.min(start, end),
                            Math.max(start, end), emojicon.getEmoji(),
                            0, emojicon.getEmoji().length());
                }
            }
        });

        //Set listener for ondelete
        popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {
            @Override
            public void onEmojiconBackspaceClicked(View v) {
                // An ACTION_DOWN (action 0) DEL key event is dispatched so the field deletes one
                // character the same way the hardware backspace does.
                KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
                etChat.dispatchKeyEvent(event);
            }
        });

        // To toggle between text keyboard and emoji keyboard keyboard(Popup)
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //If popup is not showing => emoji keyboard is not visible, we need to show it
                if (!popup.isShowing()) {

                    //If keyboard is visible, simply show the emoji popup
                    if (popup.isKeyBoardOpen()) {
                        popup.showAtBottom();
                        changeEmojiKeyboardIcon(emojiButton, R.drawable.ic_action_keyboard);
                    }

                    //else, open the text keyboard first and immediately after that show the emoji popup
                    else {
                        etChat.setFocusableInTouchMode(true);
                        etChat.requestFocus();
                        // The popup is queued before the keyboard is requested, so it can appear
                        // as soon as the keyboard reports that it is open.
                        popup.showAtBottomPending();
                        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(etChat, InputMethodManager.SHOW_IMPLICIT);
                        changeEmojiKeyboardIcon(emojiButton, R.drawable.ic_action_keyboard);
                    }
                }

                //If popup is showing, simply dismiss it to show the undelying text keyboard
                else {
                    popup.dismiss();
                }
            }
        });

        // prepareCacheFolders sets cache, finalfile, finalfile2 and finalblur, and it runs before
        // convertFile is called.
        prepareCacheFolders();
        convertFile(false);
    }

    private void prepareCacheFolders()
    {
        /////////FOLDER PREP

        cache = Util.getCacheFoldersPath(this);

        // Each of the three names reads the clock separately, so their stamps can differ by a few
        // milliseconds. Do not derive one file name from another.
        finalfile = new File(cache, FilenameUtils.getBaseName(videoUrl).replaceAll(" ", "_") + "_" + System.currentTimeMillis() + ".mp4");
        finalfile2 = new File(cache, FilenameUtils.getBaseName(videoUrl).replaceAll(" ", "_") + "_" + System.currentTimeMillis() + ".flv");
        finalblur = new File(cache, FilenameUtils.getBaseName(videoUrl).replaceAll(" ", "_") + "_" + System.currentTimeMillis() + "_blur.flv");
    }

    private boolean isInternetCheckCompleted = false ;

    private ConnectionClassManager mConnectionClassManager;
    private DeviceBandwidthSampler mDeviceBandwidthSampler;
    private BitmapRequest imageRequest;



    /**
     * Starting reconnect delay in ms. onPrepared sets it back to this value and onError increases
     * it.
     */
    private int mReqDelayMills = 3000 ;



    /**
     * Default of 4 min in ms. onCreate overwrites it based on the user's allow5m flag.
     */
    private long upperTimeLimit = 240 * 1000;

    private long lastCheck = 0;

    /**
     * The timer is reset only while the speed check is still running. Any pending image request is
     * cancelled whether or not the check has finished.
     */
    private void cancelCheckSpeed() {
        if (!isInternetCheckCompleted) {
            lastCheck = 0;
            resetCheckTimer = true;
        }
        if (imageRequest != null) {
            getSpiceManager().cancel(imageRequest);
        }

    }

    private boolean resetCheckTimer = true;
    boolean allowedInfinityStreaming = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // privacy settings result
        if (requestCode == 2901) {
            if (resultCode == RESULT_OK) {
                boolean result = data.getExtras().getBoolean("EXAMPLE_RESULT");
                mStream.setIsPrivate(result);

                // When private is chosen, the shared users are taken from DataResult as it
                // currently is.
                if (result) {
                    tvPublicPrivateHelper2.setText("PRIVATE");
                    ivPublicPrivate.setImageDrawable(getResources().getDrawable(R.drawable.security_icon_72));
                    mStream.setSharedUsers(DataResult.getInstance().getData());

                } else {
                    tvPublicPrivateHelper2.setText("PUBLIC");
                    ivPublicPrivate.setImageDrawable(getResources().getDrawable(R.drawable.earth));
                    // Clear runs before getData, so a public stream always receives an emptied
                    // shared-user list.
                    DataResult.getInstance().Clear();
                    mStream.setSharedUsers(DataResult.getInstance().getData());

                }

            } else {
                mStream.setIsPrivate(false);
                tvPublicPrivateHelper2.setText("PUBLIC");
                ivPublicPrivate.setImageDrawable(getResources().getDrawable(R.drawable.earth));
                DataResult.getInstance().Clear();
                mStream.setSharedUsers(DataResult.getInstance().getData());
            }

        }


    }

    private RelativeLayout closedtoolsholder, closingtoolsholder;
    private View root;
    private RelativeLayout locationbutton;
    private RelativeLayout blurbutton;
    private RelativeLayout startdelaybutton;
    private RelativeLayout publicprivatebutton;
    private RelativeLayout addtitlebutton;
    RelativeLayout rsDelaySelectorHolder;
    private ImageView ivPublicPrivate;
    private SegmentedGroup rsDelaySelector;
    private TextView blurbuttonhelper2;
    private TextView locationsharinghelper2;



    private TextView startdelaybuttonhelper2;
    private TextView tvPublicPrivateHelper2;

    private String fImagename;
    private ImageView emojiButton;
    private ImageView btnLike;
    private ImageButton chkFBShare;
    private ImageButton chkTwitterShare;
    private ImageButton chkWhatsAppShare;
    private CheckBox chkAddTitle;
    private CheckBox chkLocationSharing;
    private CheckBox chkSaveMoments;
    private AlertDialog creatingProgress;
    private EditText streamDescription;

    String videoUrl;

    ImageButton btnstartstreaming;
    ImageButton btnvideopreview;
    ImageButton btnvideopreview2;
    ////////FOLDER PREP
    File cache;
    File finalfile;
    File finalfile2;
    File finalblur;
    ////////////////////////
    TextView mLiveBanner;
    VideoView previewPlaybackpublisher;
    private Runnable mVideoReconnect;
    ImageView previewImage;
    RelativeLayout previewImageHolder;
    RelativeLayout progresscontentripple;
    CheckBox chkBlur;
    CheckBox chkInfinityStreaming;

    AspectFrameLayoutFixedWidth aspectholderpublisher;
    DesquaredFrameLayout desquaredFrameLayout;
    RelativeLayout drawerHolder;
    DragLayout publisheractivitycontainer;
    TextView slidehelper;
    RelativeLayout settingsholder;
    LinearLayout streamChatHolder;
    private TextView tvBlurredIndicator;
    private ImageButton shareButton;
    ImageButton deleteStream;
    private TextView tvLiveCount;
    private TextView tvLikeCount;
    private SendChatButton btnSendChat;
    EmojiconEditText etChat;
    private CircularProgressBar mycpb;
    private ProgressBar dwProgressBar;
    private ProgressBar myProgressBar;
    ImageButton stopButton;
    /**
     * Zero means no keyboard-driven margin is applied to the video holder.
     */
    private int lastkeyboardheight = 0;
}
