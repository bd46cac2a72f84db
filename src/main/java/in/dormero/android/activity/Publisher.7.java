package in.dormero.android.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.localytics.android.Localytics;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SendCallback;
import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.AlphaModifier;
import com.plattysoft.leonids.modifiers.ScaleModifier;

import in.dormero.android.R;
import in.dormero.android.models.DataResult;
import in.dormero.android.models.Stream;
import in.dormero.android.models.StreamChat;
import in.dormero.android.models.StreamComment;
import in.dormero.android.views.SendChatButton;
import in.dormero.android.views.StreamChatView;

import info.hoang8f.android.segmented.SegmentedGroup;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class Publisher extends ImmersiveActivity implements SendChatButton.OnSendClickListener {

    ImageButton stopButton;

    private TextView startdelaybuttonhelper2;

    String app = "recorded_live_v1";
    static String TAG = "Publisher";
    private boolean anyShareClicked = false;
    private long lastPress = 0;

    int recorddelayinMS = 0;
    boolean allowedInfinityStreaming = false;

    CheckBox chkInfinityStreaming;

    Stream mStream;

    private TextView tvBlurredIndicator;
    private ImageView btnLike;
    private TextView tvLikeCount;
    private int likecount = 0;
    private boolean gotFirstLoveTsunami = false;

    AnimatorSet animatorSet = new AnimatorSet();

    private SegmentedGroup rsDelaySelector;

    LinearLayout streamChatHolder;

    boolean isStreamingOver = false;
    boolean isStreamingStarted = false;

    /**
     * Sets the stream's start time, saves it, then sends push notifications. For a public stream,
     * one push goes to followers and a second, flagged toallpublic, goes to every other
     * installation. For a private stream, one push goes only to users listed in DataResult. Push
     * failures are only logged to Crashlytics. A JSONException shows a toast, but by then the
     * stream has already been saved.
     */
    public void notifyUsers(int delayinMS, boolean blurredsession, boolean twitterShare, boolean fbShare) {
        try {
            if (!mStream.getIsPrivate()) {
                long time = System.currentTimeMillis();
                // A positive delay gives an absolute start time, e.g. now + 15000 gives a start 15
                // s from now. Zero or a negative delay stores 0, not the current time, so
                // receivers get startTime 0 for an immediate start.
                if (delayinMS > 0) {
                    time = time + delayinMS;
                } else {
                    time = 0;
                }
                mStream.setStartTime(time);

                // The save is not awaited. The pushes below are built and sent without waiting for
                // it to finish.
                mStream.saveInBackground();
                String[] roles = {"Administrators", "Evangelists"};

                /// Handle non private streams as per friendships.

                // Send push to those users who follows the current user
                ParseQuery<ParseInstallation> pushQuery = ParseInstallation.getQuery();
                ParseQuery<Stream> query = ParseQuery.getQuery("ActivityTable");
                query.whereEqualTo("To", ParseUser.getCurrentUser());
                query.whereEqualTo("Action", "Followed");
                // Matches installations whose "user" equals the "From" of an ActivityTable row
                // where the current user was followed.
                pushQuery.whereMatchesKeyInQuery("user", "From", query);


                // Send Push to those public users who don't follow this user
                ParseQuery<ParseInstallation> pushqueryroles = ParseInstallation.getQuery();
                // This is the complement of the follower query, so each installation falls into at
                // most one of the two pushes.
                pushqueryroles.whereDoesNotMatchKeyInQuery("user", "From", query);

                ParsePush push = new ParsePush();
                push.setQuery(pushQuery); // Set our Installation query
                // The interval is in seconds: 3 * 60 * 60 = 10800.
                push.setExpirationTimeInterval(3 * 60 * 60);// Set expiration time for 3 hours
                ParsePush publicPush = new ParsePush();
                publicPush.setQuery(pushqueryroles);
                publicPush.setExpirationTimeInterval(3 * 60 * 60);

                JSONObject json = new JSONObject();
                JSONObject publicJson = new JSONObject();
                // Only the public payload carries this flag, which lets receivers tell the two
                // pushes apart.
                publicJson.put("toallpublic", true);
                // Both delay branches build identical texts. The delay reaches receivers only
                // through startTime.
                if (delayinMS == 0) {
                    // A blurred session hides the name in sendername and header only. senderid
                    // below still carries the user's objectId.
                    if (blurredsession) {
                        json.put("sendername", "Someone you know");
                        publicJson.put("sendername", "Someone");
                        json.put("header", "A friend, wants to relive a moment with you and says - " + mStream.getDescription());
                        publicJson.put("header", "Wants to relive a moment with you and says - " + mStream.getDescription());
                    } else {
                        json.put("sendername", ParseUser.getCurrentUser().get("name"));
                        publicJson.put("sendername", ParseUser.getCurrentUser().get("name"));
                        json.put("header", ParseUser.getCurrentUser().get("name") + " wants to relive a moment with you and says - " + mStream.getDescription());
                        publicJson.put("header", ParseUser.getCurrentUser().get("name") + " wants to relive a moment with you and says - " + mStream.getDescription());

                    }
                } else {
                    if (blurredsession) {
                        json.put("sendername", "Someone you know");
                        publicJson.put("sendername", "Someone");
                        json.put("header", "A friend, wants to relive a moment with you and says - " + mStream.getDescription());

                        publicJson.put("header", "Wants to relive a moment with you and says - " + mStream.getDescription());
                    } else {
                        json.put("sendername", ParseUser.getCurrentUser().get("name"));
                        publicJson.put("sendername", ParseUser.getCurrentUser().get("name"));
                        json.put("header", ParseUser.getCurrentUser().get("name") + " wants to relive a moment with you and says - " + mStream.getDescription());
                        publicJson.put("header", ParseUser.getCurrentUser().get("name") + " wants to relive a moment with you and says - " + mStream.getDescription());
                    }
                }
                json.put("streamId", mStream.getObjectId());
                publicJson.put("streamId", mStream.getObjectId());
                json.put("startTime", time);
                publicJson.put("startTime", time);
                json.put("senderid", ParseUser.getCurrentUser().getObjectId());
                publicJson.put("senderid", ParseUser.getCurrentUser().getObjectId());


                push.setData(json);
                publicPush.setData(publicJson);
                // The two sends are independent, so one failing does not stop the other.
                push.sendInBackground(new SendCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e != null) {
                            Crashlytics.getInstance().core.log(Log.DEBUG, TAG, e.getMessage());
                            Crashlytics.logException(e);
                        }
                    }
                });

                publicPush.sendInBackground(new SendCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e != null) {
                            Crashlytics.getInstance().core.log(Log.DEBUG, TAG, e.getMessage());
                            Crashlytics.logException(e);
                        }
                    }
                });

            } else {
                long time = System.currentTimeMillis();
                if (delayinMS > 0) {
                    time = time + delayinMS;
                } else {
                    time = 0;
                }
                mStream.setStartTime(time);

                // Alert Mentioned Users
                mStream.saveInBackground();

                // Nothing is sent when the DataResult list is empty. The start time is still
                // saved.
                if (DataResult.getInstance().getData().size() > 0) {
                    ParseQuery<ParseInstallation> pushQuery = ParseInstallation.getQuery();
                    pushQuery.whereContainedIn("user", DataResult.getInstance().getData());
                    ParsePush push = new ParsePush();
                    push.setQuery(pushQuery); // Set our Installation query
                    push.setExpirationTimeInterval(3 * 60 * 60);// Set expiration time for 3 hours

                    JSONObject json = new JSONObject();
                    if (delayinMS == 0) {
                        if (blurredsession) {
                            json.put("sendername", "Someone you know");
                            json.put("header", "A friend, wants to relive a moment with you and says - " + mStream.getDescription());
                        } else {
                            json.put("sendername", ParseUser.getCurrentUser().get("name"));
                            json.put("header", ParseUser.getCurrentUser().get("name") + " wants to relive a moment with you and says - " + mStream.getDescription());

                        }
                    } else {
                        if (blurredsession) {
                            json.put("sendername", "Someone you know");
                            json.put("header", "A friend, wants to relive a moment with you and says - " + mStream.getDescription());

                        } else {
                            json.put("sendername", ParseUser.getCurrentUser().get("name"));
                            json.put("header", ParseUser.getCurrentUser().get("name") + " wants to relive a moment with you and says - " + mStream.getDescription());
                        }
                    }
                    json.put("streamId", mStream.getObjectId());
                    json.put("startTime", time);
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

            }
        } catch (JSONException e) {
            // The stream has already been saved with its start time at this point. Only the
            // notifications are skipped.
            Crashlytics.logException(e);
            Toast.makeText(this, "Could not start broadcast", Toast.LENGTH_SHORT).show();
        }
    }

    private void setupDelaySelector() {
        rsDelaySelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // These are the only delays this selector produces: 0 or 15000 ms. Note that rb10s
                // maps to 15000 ms and the label "In 15s".
                if (checkedId == R.id.rbNow) {
                    startdelaybuttonhelper2.setText("Now");
                    recorddelayinMS = 0;
                } else if (checkedId == R.id.rb10s) {
                    startdelaybuttonhelper2.setText("In 15s");
                    recorddelayinMS = 15000;
                } else {
                    // Any other checked id is forced back to rbNow. RadioGroup.check fires this
                    // listener again, which resets the delay to 0.
                    group.check(R.id.rbNow);
                }

                // The app name is recomputed only on a delay selection change. The infinity
                // variant needs both the permission flag and the checkbox.
                if (allowedInfinityStreaming && chkInfinityStreaming.isChecked()) {
                    app = "recorded_infinity_live_v1";
                } else {
                    app = "recorded_live_v1";
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While a stream is started and not over, back is swallowed with a toast.
        if (!isStreamingOver && isStreamingStarted) {
            Toast.makeText(this, "Ongoing Stream...", Toast.LENGTH_LONG).show();
        } else {

            // This runs on every accepted back press, including the first press of a double press
            // that does not exit.
            closePublisherActivity();
            if (anyShareClicked) {
                Toast onBackPressedToast = Toast.makeText(this, R.string.press_once_again_to_exit, Toast.LENGTH_LONG);
                long currentTime = System.currentTimeMillis();
                // After a share, two presses within 4000 ms are needed to leave. A slower press
                // only shows the toast and restarts the window.
                if (currentTime - lastPress > 4000) {
                    onBackPressedToast.show();
                    lastPress = currentTime;
                } else {
                    onBackPressedToast.cancel();
                    super.onBackPressed();
                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                }
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        }
    }

    private void setupChat() {
        LayoutTransition lyt = new LayoutTransition();
        // With no DISAPPEARING animator, removed chat views vanish at once. They have already
        // faded out through their own alpha animation.
        lyt.setAnimator(LayoutTransition.DISAPPEARING, null);
        streamChatHolder.setLayoutTransition(lyt);
    }

    /**
     * Loads up to 8 newest comments and reverses them so the oldest is added first and the newest
     * ends up last. Each view fades after 6 s and is then removed. An empty result adds nothing.
     */
    private void FetchOldComments() {
        ParseQuery<StreamComment> query = new ParseQuery<>(StreamComment.class);
        query.whereEqualTo("parent", mStream);
        query.orderByDescending("createdAt");
        query.setLimit(8);
        query.findInBackground(new FindCallback<StreamComment>() {
            @Override
            public void done(List<StreamComment> streamComments, ParseException e) {
                if (e == null) {
                    Collections.reverse(streamComments);
                    for (final StreamComment sc : streamComments) {
                        StreamChat streamChat = new StreamChat();
                        streamChat.UserId = sc.getUser().getObjectId();
                        streamChat.Username = sc.getUser().getUsername();
                        streamChat.Comment = sc.getComment();

                        final StreamChatView scv = new StreamChatView(Publisher.this);
                        scv.setChat(streamChat, false);
                        streamChatHolder.addView(scv);

                        ObjectAnimator anim = ObjectAnimator.ofFloat(scv, "alpha", 1f, 0f);
                        anim.setStartDelay(6000);
                        anim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // The view is hidden before removal so it never flashes back at
                                // full alpha.
                                scv.setVisibility(View.GONE);
                                streamChatHolder.removeView(scv);
                            }
                        });
                        anim.start();

                    }

                } else {
                    Toast.makeText(Publisher.this, "Could not fetch comments", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void closePublisherActivity() {
        // An enabled stop button means the broadcast is live. The method returns early and skips
        // the delete below. With the button disabled, it falls through to the delete check.
        if (!isStreamingOver && isStreamingStarted) {
            if (stopButton.isEnabled()) {
                Toast.makeText(this, "Ongoing Broadcast...", Toast.LENGTH_LONG).show();
                return;
            }
        } else if (mStream != null) {
            // Outside a live broadcast, a stream still marked STREAMING is saved as ERROR.
            if (mStream.getState() != null) {
                if (mStream.getState().equals("STREAMING")) {
                    mStream.setState("ERROR");
                    mStream.saveInBackground();
                }
            }
        }

        if (mStream != null) {
            // This uses getStreamState, a separate getter from getState above. Streams that never
            // went live are deleted.
            if (mStream.getStreamState().equals("INITIALIZING") || mStream.getStreamState().equals("DIDNOTSTREAM")) {
                mStream.deleteInBackground();
            }
        }
    }

    private void animateBlurBanner() {
        // Brings the banner to the front so it draws above sibling views during the slide-in.
        tvBlurredIndicator.bringToFront();

        tvBlurredIndicator.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_right));
        tvBlurredIndicator.setVisibility(View.VISIBLE);
    }

    public void hideBlurBanner() {
        tvBlurredIndicator.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_right));
        tvBlurredIndicator.setVisibility(View.GONE);
    }

    private void animateLoves() {
        // This guard keeps repeated calls from restarting a set that is already playing.
        if (!animatorSet.isRunning() && !animatorSet.isStarted()) {
            animatorSet.start();
        }
    }

    private void heartsAnimation(int number) {
        // Below 50, number picks one small burst (0 to 6). Other values do nothing. The cases
        // differ only in colour and particle count (3, 4, 2, 6, 3, 2, 3). This method only resets
        // likecount and never increments it.
        if (likecount < 50) {
            switch (number) {
                case 0:

                    // Up to 3 particles, each living 5000 ms, are emitted at 1 per second for 1000
                    // ms. Alpha fades from 200 to 0 between 500 and 5000 ms. Scale grows from 0 to
                    // 1 over the first 300 ms.
                    ParticleSystem particleSystem = new ParticleSystem(this, 3, getResources().getDrawable(R.drawable.ic_heart_green), 5000);
                    particleSystem.setSpeedModuleAndAngleRange(0.05f, 0.07f, 85, 100)
                            .setRotationSpeed(2)
                            .addModifier(new AlphaModifier(200, 0, 500, 5000))
                            .addModifier(new ScaleModifier(0f, 1f, 0, 300))
                            .setAcceleration(0.000005f, 270)
                            .emit(findViewById(R.id.tvLikeCount), 1, 1000);

                    break;
                case 1:

                    ParticleSystem particleSystem1 = new ParticleSystem(this, 4, getResources().getDrawable(R.drawable.ic_heart_blue), 5000);
                    particleSystem1.setSpeedModuleAndAngleRange(0.05f, 0.07f, 85, 100)
                            .setRotationSpeed(2)
                            .addModifier(new AlphaModifier(200, 0, 500, 5000))
                            .addModifier(new ScaleModifier(0f, 1f, 0, 300))
                            .setAcceleration(0.000005f, 270)
                            .emit(findViewById(R.id.tvLikeCount), 1, 1000);
                    break;
                case 2:

                    ParticleSystem particleSystem2 = new ParticleSystem(this, 2, getResources().getDrawable(R.drawable.ic_heart_yellow), 5000);
                    particleSystem2.setSpeedModuleAndAngleRange(0.05f, 0.07f, 85, 100)
                            .setRotationSpeed(2)
                            .addModifier(new AlphaModifier(200, 0, 500, 5000))
                            .addModifier(new ScaleModifier(0f, 1f, 0, 300))
                            .setAcceleration(0.000005f, 270)
                            .emit(findViewById(R.id.tvLikeCount), 1, 1000);
                    break;
                case 3:

                    ParticleSystem particleSystem3 = new ParticleSystem(this, 6, getResources().getDrawable(R.drawable.ic_heart_pink), 5000);
                    particleSystem3.setSpeedModuleAndAngleRange(0.05f, 0.07f, 85, 100)
                            .setRotationSpeed(2)
                            .addModifier(new AlphaModifier(200, 0, 500, 5000))
                            .addModifier(new ScaleModifier(0f, 1f, 0, 300))
                            .setAcceleration(0.000005f, 270)
                            .emit(findViewById(R.id.tvLikeCount), 1, 1000);
                    break;
                case 4:

                    ParticleSystem particleSystem4 = new ParticleSystem(this, 3, getResources().getDrawable(R.drawable.ic_heart_green), 5000);
                    particleSystem4.setSpeedModuleAndAngleRange(0.05f, 0.07f, 85, 100)
                            .setRotationSpeed(2)
                            .addModifier(new AlphaModifier(200, 0, 500, 5000))
                            .addModifier(new ScaleModifier(0f, 1f, 0, 300))
                            .setAcceleration(0.000005f, 270)
                            .emit(findViewById(R.id.tvLikeCount), 1, 1000);

                    break;
                case 5:

                    ParticleSystem particleSystem5 = new ParticleSystem(this, 2, getResources().getDrawable(R.drawable.ic_heart_purple), 5000);
                    particleSystem5.setSpeedModuleAndAngleRange(0.05f, 0.07f, 85, 100)
                            .setRotationSpeed(2)
                            .addModifier(new AlphaModifier(200, 0, 500, 5000))
                            .addModifier(new ScaleModifier(0f, 1f, 0, 300))
                            .setAcceleration(0.000005f, 270)
                            .emit(findViewById(R.id.tvLikeCount), 1, 1000);
                    break;
                case 6:

                    ParticleSystem particleSystem6 = new ParticleSystem(this, 3, getResources().getDrawable(R.drawable.ic_heart_red_outline_light), 5000);
                    particleSystem6.setSpeedModuleAndAngleRange(0.05f, 0.07f, 85, 100)
                            .setRotationSpeed(2)
                            .addModifier(new AlphaModifier(200, 0, 500, 5000))
                            .addModifier(new ScaleModifier(0f, 1f, 0, 300))
                            .setAcceleration(0.000005f, 270)
                            .emit(findViewById(R.id.tvLikeCount), 1, 1000);
                    break;
            }
        } else {
            // Resetting here means the next tsunami needs likecount to climb back to 50.
            likecount = 0;
            // The banner message appears once per activity instance, because the flag is a plain
            // field. Unlike fetched comments, this view is never faded or removed.
            if (!gotFirstLoveTsunami) {
                gotFirstLoveTsunami = true;

                StreamChat comment = new StreamChat();
                comment.Comment = "Your first Love Tsunami &#x1f495;";
                comment.Username = "dormero";
                StreamChatView scv = new StreamChatView(this);
                scv.setChat(comment, true);
                streamChatHolder.addView(scv);
            }
            // Emits a one-shot burst of 86 * 2 = 172 particles from the like button across angles
            // 90 to 270, each living 2500 ms.
            new ParticleSystem(this, 86 * 2, getResources().getDrawable(R.drawable.ic_heart_red_outline_light), 2500)
                    .setSpeedModuleAndAngleRange(0.01f, 0.25f, 90, 270)
                    .addModifier(new AlphaModifier(255, 0, 500, 2500))
                    .addModifier(new ScaleModifier(0f, 1f, 0, 400))
                    .oneShot(btnLike, 86 * 2, new DecelerateInterpolator(2.0f));

            // Counts the received tsunami for analytics, tagged with this class's simple name as
            // the source.
            Map<String, String> event = new HashMap<String, String>();
            event.put("analytics_event_tsunami_receive_source", Publisher.class.getSimpleName());
            Localytics.tagEvent("analytics_event_tsunami_receive", event);
            Localytics.incrementProfileAttribute("analytics_profile_attributes_TSUNAMIS_received", 1, Localytics.ProfileScope.APPLICATION);
        }
    }

    private void hideKeyboard() {
        View view = getCurrentFocus();
        // With no focused view there is no window token, so nothing is hidden.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
