/*
 * Shows the comments on one stream, lets the signed-in user post a comment or edit their own, and
 * opens a commenter's profile on tap. onCreate binds the views and reads the stream id and a
 * vertical start point from the intent. It then starts the comment query, wires the send button,
 * and on a fresh start plays an intro animation on the first draw. The adapter, the list and the
 * stream id are shared by the load callback, the item listeners and the send path, which all run
 * later from Parse callbacks. Posting first saves the comment. It then inserts the comment as item
 * 0, raises the stream's comment count and, when someone else cast the stream, pushes a
 * notification to them.
 */
package in.dormero.android.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.crashlytics.android.Crashlytics;
import com.localytics.android.Localytics;
import com.meetme.android.multistateview.MultiStateView;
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

import in.dormero.android.R;
import in.dormero.android.adapters.CommentsAdapter;
import in.dormero.android.extras.Util;
import in.dormero.android.models.Stream;
import in.dormero.android.models.StreamComment;
import in.dormero.android.models.StreamPublicInformation;
import in.dormero.android.views.SendCommentButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsActivity extends ImmersiveActivity implements SendCommentButton.OnSendClickListener {


    /**
     * Intent extra key for the y coordinate used as the pivot of the intro scale. When the extra
     * is absent the pivot is 0, the top edge of the content.
     */
    public static final String ARG_DRAWING_START_LOCATION = "arg_drawing_start_location";
    private String mStreamingPath;
    /**
     * Id of the stream whose comments are shown, read from the "ObjectId" extra. It serves as the
     * query filter, the parent of new comments, the push payload and an analytics attribute.
     */
    private String objectId;
    /**
     * Holds this activity so that the dialog and toasts built inside anonymous callbacks can reach
     * it.
     */
    private Context context;
    @InjectView(R.id.contentRoot)
    LinearLayout contentRoot;
    @InjectView(R.id.rvComments_container)
    MultiStateView rvComments_container;

    /**
     * Not injected. onCreate takes it from the content view of rvComments_container once injection
     * has run.
     */
    RecyclerView rvComments;
    LinearLayoutManager linearLayoutManager;
    @InjectView(R.id.llAddComment)
    LinearLayout llAddComment;
    @InjectView(R.id.etComment)
    EditText etComment;
    @InjectView(R.id.btnSendComment)
    SendCommentButton btnSendComment;

    private CommentsAdapter commentsAdapter;
    @InjectView(R.id.useractivitytoolbar)
    Toolbar toolbar;
    @InjectView(R.id.useractivitytoolbartitle)
    TextView useractivitytoolbartitle;
    private int drawingStartLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setUseImmersiveMode(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        // Must run after setContentView so the ids exist in the layout, and before
        // rvComments_container is read on the next line.
        ButterKnife.inject(this);
        rvComments = (RecyclerView) rvComments_container.getContentView();
        context = this;
        drawingStartLocation = getIntent().getIntExtra(ARG_DRAWING_START_LOCATION, 0);
        objectId = getIntent().getStringExtra("ObjectId");
        setupComments(objectId);
        setupSendCommentButton();

        // The toolbar's own title is blanked because the title text goes into the separate
        // TextView set below.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        useractivitytoolbartitle.setText("Comments");



        drawingStartLocation = getIntent().getIntExtra(ARG_DRAWING_START_LOCATION, 0);
        // The intro plays only on a fresh start. When the activity is recreated from saved state,
        // the screen appears without it.
        if (savedInstanceState == null) {
            contentRoot.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself first, so the intro starts once, on the
                            // first frame, when contentRoot already has its size. Returning true
                            // lets that frame draw.
                            contentRoot.getViewTreeObserver().removeOnPreDrawListener(this);
                            startIntroAnimation();
                            return true;
                        }
                    });
        }

        // The crash-report user id is set only when someone is signed in.
        if (ParseUser.getCurrentUser() != null) {
            Crashlytics.getInstance()
                    .core.setUserIdentifier(ParseUser.getCurrentUser().getObjectId());
        }

    }

    @Override
    protected void onResume() {
        Localytics.tagScreen(CommentsActivity.class.getSimpleName());
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up slides the content down by one full screen height over 200 ms, then finishes with no
        // window transition. The call to super still runs at once and its result is returned.
        if (item.getItemId() == android.R.id.home) {
            contentRoot.animate().translationY(Util.getScreenHeight(this))
                    .setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    finish();
                    overridePendingTransition(0, 0);
                }
            }).start();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupComments(String _objectId) {
        rvComments_container.setState(MultiStateView.ContentState.LOADING);
        // getExtraLayoutSpace returns 300, so the layout manager lays out 300 pixels beyond the
        // visible area and those rows are ready before they scroll in.
        linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
        // With a reversed layout, item 0 sits at the bottom. Since the query returns the newest
        // comment first, the newest comment is at the bottom and older ones stack above it.
        linearLayoutManager.setReverseLayout(true);
        rvComments.setLayoutManager(linearLayoutManager);
        rvComments.setHasFixedSize(true);

        commentsAdapter = new CommentsAdapter(this);
        rvComments.setAdapter(commentsAdapter);
        rvComments.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Once the user starts dragging, adapter animations are locked so rows that scroll into
        // view are not animated. The send path unlocks them again.
        rvComments.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    commentsAdapter.setAnimationsLocked(true);
                }
            }
        });


        commentsAdapter.setOnCommentItemClickListener(new CommentsAdapter.onCommentItemClickListener() {

            @Override
            public void onCommentItemClickListener(View v, int position, String userId) {

                // The start point is the horizontal center and the top edge of the tapped view.
                // For example, a view at (40, 300) that is 200 wide gives (140, 300).
                final int[] startingLocation = new int[2];
                v.getLocationOnScreen(startingLocation);
                startingLocation[0] += v.getWidth() / 2;

                // A tap on your own comment opens your profile at once with the flag true. A tap
                // on anyone else's first fetches that user, and on a ParseException the error is
                // only logged and no profile opens.
                boolean isMyId = userId.equals(ParseUser.getCurrentUser().getObjectId());
                if(!isMyId) {
                    // Fetches in the background when the user object has no data yet. On
                    // ParseException the error is only logged and no profile opens.
                    ParseObject.createWithoutData(ParseUser.class, userId).fetchIfNeededInBackground(new GetCallback<ParseUser>() {
                        @Override
                        public void done(ParseUser user, ParseException e) {
                            if (e == null) {
                                UserProfileActivity.startUserProfileFromLocation(startingLocation, CommentsActivity.this, user, false);
                            } else {
                                Crashlytics.logException(e);
                            }
                        }
                    });
                }
                else {
                    UserProfileActivity.startUserProfileFromLocation(startingLocation, CommentsActivity.this, ParseUser.getCurrentUser(), true);
                }

            }
        });
        commentsAdapter.setOnCommentItemLongClickListener(new CommentsAdapter.onCommentItemLongClickListener() {

            @Override
            public void onCommentItemLongClick(View v, final int position, String objectId, String commenter) {

                // Only the author of a comment gets the edit dialog; a long click on anyone else's
                // comment does nothing. The clicked view is cast to TextView to read the current
                // text.
                if (commenter.equals(ParseUser.getCurrentUser().getObjectId())) {
                    TextView txt = (TextView) v;
                    String text = txt.getText().toString();


                    LayoutInflater.from(context).inflate(R.layout.edit_comment, null);
                    // The dialog is built from a layout resource, so its edit field can only be
                    // found after show(). That is why the old text is filled in at the end, after
                    // the dialog is shown.
                    AlertDialog newDialog = new AlertDialog.Builder(context)
                            .setTitle("Edit Comment")
                            .setView(R.layout.edit_comment)
                            .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    AlertDialog dt = ((AlertDialog) dialog);
                                    TextView ttt = (TextView) dt.findViewById(R.id.etEditComment);
                                    // The comment is taken by the position captured at the long
                                    // click. The new text is set on that cached object before the
                                    // save starts.
                                    final StreamComment itm = commentsAdapter.getItemByPosition(position);
                                    itm.setComment(ttt.getText().toString());
                                    itm.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e == null) {

                                                commentsAdapter.UpdateItem(position);
                                                Toast.makeText(context, "Comment Updated", Toast.LENGTH_SHORT).show();
                                            } else {
                                                // SCRIPT_ERROR and VALIDATION_ERROR show the
                                                // server's own message. Every other error code shows
                                                // a fixed text.
                                                switch (e.getCode()) {
                                                    case ParseException.SCRIPT_ERROR:
                                                    case ParseException.VALIDATION_ERROR:
                                                        Toast.makeText(CommentsActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                                        break;
                                                    default:
                                                        Toast.makeText(CommentsActivity.this, "Comment could not be updated!!", Toast.LENGTH_LONG).show();
                                                        break;
                                                }
                                            }
                                        }
                                    });
                                    // The dialog closes as soon as the save starts, without
                                    // waiting for its result, which is reported later by a toast.
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setCancelable(true)
                            .create();
                    // Setting the window layout before show() makes the dialog span the full
                    // screen width.
                    newDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    newDialog.show();
                    TextView ttt = (TextView) newDialog.findViewById(R.id.etEditComment);
                    ttt.setText(text);
                }


            }
        });


        // Load all the comments
        final ParseQuery<StreamComment> query = ParseQuery.getQuery(StreamComment.class);
        // A pointer built from the id alone, without any fetch, is enough to filter comments by
        // their parent.
        Stream dummy = ParseObject.createWithoutData(Stream.class, _objectId);
        query.whereEqualTo("parent", dummy);
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<StreamComment>() {
            @Override
            public void done(List<StreamComment> list, ParseException e) {
                if (e == null) {
                    // An empty result also switches the view to the CONTENT state. Only a query
                    // error shows ERROR_GENERAL and a toast.
                    commentsAdapter.setItems((ArrayList) list);
                    rvComments_container.setState(MultiStateView.ContentState.CONTENT);
                } else {
                    rvComments_container.setState(MultiStateView.ContentState.ERROR_GENERAL);
                    Toast.makeText(context, "Could not fetch comments", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    private void setupSendCommentButton() {

        // The activity itself is the listener, so sending a comment goes to onSendClickListener.
        btnSendComment.setOnSendClickListener(this);
    }

    /**
     * The content starts at one tenth of its height, scaled around drawingStartLocation, and the
     * input bar starts 200 px below its place. The content then grows to full height in 200 ms.
     * The toolbar shadow stays off until that growth ends, after which it is set to 8 dp and the
     * input bar slides in.
     */
    private void startIntroAnimation() {
        ViewCompat.setElevation(toolbar, 0);
        contentRoot.setScaleY(0.1f);
        contentRoot.setPivotY(drawingStartLocation);
        llAddComment.setTranslationY(200);

        contentRoot.animate()
                .scaleY(1)
                .setDuration(200)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ViewCompat.setElevation(toolbar, Util.dpToPx(8));
                        animateContent();
                    }
                })
                .start();
    }

    private void animateContent() {

        llAddComment.animate().translationY(0).setInterpolator(new DecelerateInterpolator()).setDuration(200).start();
    }

    @Override
    public void onBackPressed() {
        // The activity is closed from onAnimationEnd, so it finishes only after the content has
        // slid off screen. overridePendingTransition(0, 0) then suppresses the window animation.
        contentRoot.animate().translationY(Util.getScreenHeight(this)).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                CommentsActivity.super.onBackPressed();
                overridePendingTransition(0, 0);
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onSendClickListener(View v) {
        // When the text is empty the button only shakes and nothing is saved.
        if (validateComment()) {

            // The sender's name is read before the save so that the nested push callback can use
            // it later.
            final String currentUserName = ParseUser.getCurrentUser().getString("name");


            final StreamComment lcm = new StreamComment();
            lcm.setUser(ParseUser.getCurrentUser());
            lcm.setComment(etComment.getText().toString());
            final Stream dummy = ParseObject.createWithoutData(Stream.class, objectId);
            lcm.setParent(dummy);

            // Anyone may read the comment, but only its author may change it.
            ParseACL acl = new ParseACL();
            // Public read access
            acl.setPublicReadAccess(true);
            acl.setPublicWriteAccess(false);
            acl.setWriteAccess(ParseUser.getCurrentUser(), true);


            lcm.setACL(acl);
            lcm.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        // The comment enters the list only after a successful save, as item 0, the
                        // newest. Unlocking animations and turning off the enter delay lets the
                        // new row animate at once.
                        commentsAdapter.addItemAtPosition(lcm, 0);
                        commentsAdapter.setAnimationsLocked(false);
                        commentsAdapter.setDelayEnterAnimation(false);


                        // The scroll distance is the first visible row's height times the item
                        // count, e.g. 120 px × 10 items = 1200 px. This reaches item 0 when rows
                        // are about equal in height. No scroll happens when no row is laid out.
                        if (rvComments.getChildAt(0) != null)
                            rvComments.smoothScrollBy(0, rvComments.getChildAt(0).getHeight() * commentsAdapter.getItemCount());
                        etComment.setText(null);
                        btnSendComment.setCurrentState(1);
                        // Fetching the stream loads its caster and its streamPublicInformation
                        // pointer, which the count update and the push both need.
                        dummy.fetchIfNeededInBackground(new GetCallback<Stream>() {
                            @Override
                            public void done(Stream parseObject, ParseException e) {
                                if (e == null) {
                                    parseObject.getParseObject("streamPublicInformation").fetchIfNeededInBackground(new GetCallback<StreamPublicInformation>() {
                                        @Override
                                        public void done(StreamPublicInformation parseObject, ParseException e) {
                                            if (e == null) {
                                                // The count is saved with no callback, so a failed
                                                // increment is not reported anywhere.
                                                parseObject.incrementCommentCount();
                                                parseObject.saveInBackground();
                                            }
                                        }
                                    });

                                    // No push is sent when the commenter is the caster of the
                                    // stream.
                                    if (!ParseUser.getCurrentUser().getObjectId().equals(dummy.getCaster().getObjectId())) {


                                        try {


                                            // The push targets every installation whose "user"
                                            // field points to the stream's caster.
                                            ParseQuery<ParseInstallation> pushQuery = ParseInstallation.getQuery();
                                            pushQuery.whereEqualTo("user", parseObject.getCaster());


                                            ParsePush push = new ParsePush();

                                            // Configure Push
                                            push.setQuery(pushQuery); // Set our Installation query

                                            // The push expires after 86400 seconds, which is 24
                                            // hours.
                                            push.setExpirationTimeInterval(86400L);
                                            JSONObject json = new JSONObject();
                                            json.put("sendername", currentUserName + " commented");
                                            // The payload shows the comment text wrapped in double
                                            // quotes.
                                            json.put("content", "\"" + lcm.getComment() + "\"");
                                            json.put("streamId", objectId);
                                            json.put("notificationtype", "usercommented");
                                            push.setData(json);


                                            push.sendInBackground(new SendCallback() {
                                                @Override
                                                public void done(ParseException e) {
                                                    // A failed push is only logged; the user is not
                                                    // told.
                                                    if (e != null) {
                                                        Crashlytics.getInstance().core.log(Log.DEBUG, "ImmersiveActivity", e.getMessage());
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

                        // Analytics run right after a successful save. They do not wait for the
                        // fetch or the push started above.
                        Map<String, String> values = new HashMap<>();
                        values.put("analytics_event_attributes_my_id", ParseUser.getCurrentUser().getObjectId());
                        values.put("analytics_event_attributes_stream_id", objectId);
                        Localytics.tagEvent("analytics_event_commented", values);
                        Localytics.incrementProfileAttribute("analytics_profile_attributes_stream_chats_sent", 1L, Localytics.ProfileScope.APPLICATION);
                    } else {
                        switch (e.getCode()) {
                            case ParseException.SCRIPT_ERROR:
                            case ParseException.VALIDATION_ERROR:
                                Toast.makeText(CommentsActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                break;
                            default:
                                Toast.makeText(CommentsActivity.this, "Could not post comment now!!", Toast.LENGTH_LONG).show();
                                break;
                        }
                    }
                }
            });
        }

    }

    /**
     * Fails only when the text is null or has zero length, so a comment of spaces alone still
     * passes.
     */
    private boolean validateComment() {

        boolean isValidate = true;

        if (TextUtils.isEmpty(etComment.getText())) {

            btnSendComment.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_error));
            isValidate = false;
        }

        return isValidate;
    }
}
