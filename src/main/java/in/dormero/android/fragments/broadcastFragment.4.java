package in.dormero.android.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.canelmas.let.RuntimePermissionListener;
import com.crashlytics.android.Crashlytics;
import com.localytics.android.Localytics;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.pili.pldroid.streaming.CameraStreamingManager;
import com.pili.pldroid.streaming.widget.AspectFrameLayout;

import in.dormero.android.R;
import in.dormero.android.activity.BroadcastActivity;
import in.dormero.android.activity.VideoEditorActivity;
import in.dormero.android.extras.Util;
import in.dormero.android.handlers.HubConnectionFactory;
import in.dormero.android.models.DataResult;
import in.dormero.android.models.Stream;
import in.dormero.android.models.StreamChat;
import in.dormero.android.models.StreamComment;
import in.dormero.android.views.StreamChatView;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class broadcastFragment extends Fragment implements CameraStreamingManager.StreamingStateListener, CameraStreamingManager.StreamingSessionListener, RuntimePermissionListener {

    private OnFragmentInteractionListener mListener;
    static Activity context;
    AspectFrameLayout cameraholder;
    private boolean basicInitOver = false;
    private ImageButton video, deleteStream;
    private Stream mStream;
    private ImageView ivPublicPrivate;
    private CheckBox chkInfinityStreaming;
    private TextView tvPublicPrivateHelper2;
    private boolean allowedInfinityStreaming = false;
    private HubListener hl = new HubListener();
    private boolean allowedBlur = true;
    LinearLayout streamChatHolder;

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        cameraholder.setShowMode(AspectFrameLayout.SHOW_MODE.FULL);
        video.setEnabled(false);
        video.setAlpha(0.2f);
        // The broadcaster is set up first with the user's object id as its key. It is set up again
        // with the stream key once the stream has been saved.
        setupBroadcaster("live_v1", ParseUser.getCurrentUser().getObjectId(), true, false, false);
        deleteStream.setEnabled(false);
        deleteStream.setVisibility(View.GONE);
        chkInfinityStreaming.setVisibility(View.GONE);
        chkInfinityStreaming.setEnabled(false);
        allowedInfinityStreaming = false;
        // Until this fetch returns, infinity streaming stays hidden and off, and blur stays
        // allowed. A failed fetch keeps infinity off and allows blur.
        ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseUser>() {
            @Override
            public void done(ParseUser parseObject, ParseException e) {
                if (e == null) {
                    if (parseObject.getBoolean("allowInfinity")) {
                        allowedInfinityStreaming = true;
                        chkInfinityStreaming.setEnabled(true);
                        chkInfinityStreaming.setVisibility(View.VISIBLE);
                    } else {
                        allowedInfinityStreaming = false;
                        chkInfinityStreaming.setEnabled(false);
                        chkInfinityStreaming.setVisibility(View.GONE);
                    }
                    allowedBlur = parseObject.getBoolean("allowBlur");
                } else {
                    allowedInfinityStreaming = false;
                    chkInfinityStreaming.setEnabled(false);
                    chkInfinityStreaming.setVisibility(View.GONE);
                    allowedBlur = true;//in case of failure, assume blur is allowed by default
                }
            }
        });
        mStream = new Stream();
        // The stream starts private exactly when shared users were already chosen. The list is
        // passed in either case, so a public stream carries the empty list.
        if (DataResult.getInstance().getData().size() > 0) {
            tvPublicPrivateHelper2.setText("PRIVATE");
            ivPublicPrivate.setImageDrawable(getResources().getDrawable(R.drawable.security_icon_72));
            mStream.setIsPrivate(true);
            mStream.setSharedUsers(DataResult.getInstance().getData());
        } else {
            tvPublicPrivateHelper2.setText("PUBLIC");
            ivPublicPrivate.setImageDrawable(getResources().getDrawable(R.drawable.earth));
            mStream.setIsPrivate(false);
            mStream.setSharedUsers(DataResult.getInstance().getData());
        }
        mStream.setCaster(ParseUser.getCurrentUser());
        mStream.setIsDeleted(false);
        mStream.setIsVideoShortened(false);
        mStream.setS3Bucket("instalife-singapore");
        mStream.setS3Region("ap-southeast-!");
        mStream.setThumbnailUrl("https://images.example/placeholder.png");
        mStream.setDescription(getString(R.string.your_broadcast_title));
        // Anyone may read the stream. Only the caster and one fixed account may write to it.
        ParseACL acl = new ParseACL();
        acl.setPublicWriteAccess(false);
        acl.setPublicReadAccess(true);
        acl.setWriteAccess(ParseUser.getCurrentUser(), true);//give the user himself
        acl.setWriteAccess(ParseUser.createWithoutData(ParseUser.class, "e0uqZZ5qMH"), true);//give a fixed admin account write access
        mStream.setACL(acl);
        mStream.put("isDeleted", false);
        mStream.setShowLocation(true);
        mStream.setStreamState("INITIALIZING");
        mStream.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Util.CheckSignalRConnection();
                    // The listener is subscribed only when a broadcast hub exists after the
                    // connection check. Otherwise no hub events reach this fragment.
                    if (HubConnectionFactory.getInstance().getBroadcastHub() != null) {
                        HubConnectionFactory.getInstance().getBroadcastHub().subscribe(hl);
                    }
                    final String key = mStream.getObjectId() + "_" + Util.getKeyForFile(ParseUser.getCurrentUser().getObjectId());
                    mStream.setS3FileKey(key);
                    // This stays false whenever the save fails, so later steps can tell whether
                    // the stream exists on the server.
                    basicInitOver = true;
                    Util.addLocationToStream(context, mStream);
                    //setup encoded video broadcast stream
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setupBroadcaster("live_v1", key, false, true, false);
                        }
                    });
                } else {
                    // If the save fails, the activity closes. Codes 141 and 142 show the server's
                    // own message; every other code shows a generic retry text.
                    context.finish();
                    context.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                    if (e.getCode() == 142 || e.getCode() == 141 ) {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, "Please try again!!", Toast.LENGTH_LONG).show();
                    }
                    Crashlytics.logException(e);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the privacy chooser returns anything but OK, the stream falls back to public and
        // the shared users are cleared. On OK, the result is expected to carry extras.
        if (requestCode == 2901) {
            if (resultCode == context.RESULT_OK) {
                Boolean isPrivate = data.getExtras().getBoolean("EXAMPLE_RESULT");
                mStream.setIsPrivate(isPrivate);
                if (isPrivate) {
                    tvPublicPrivateHelper2.setText("PRIVATE");
                    ivPublicPrivate.setImageDrawable(getResources().getDrawable(R.drawable.security_icon_72));
                    mStream.setSharedUsers(DataResult.getInstance().getData());

                } else {
                    tvPublicPrivateHelper2.setText("PUBLIC");
                    ivPublicPrivate.setImageDrawable(getResources().getDrawable(R.drawable.earth));
                    // The list is cleared before it is read, so a public stream never keeps
                    // earlier shared users.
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
        } else if (requestCode == 2900) {
            if (resultCode == context.RESULT_OK) {
                Uri selectedImageUri = data.getData();
                String selectedVideoPath = Util.getRealPathFromURI(context, selectedImageUri);
// ANALYTICS - CALL
                Map<String, String> analyticsEvent = new HashMap<>();
                analyticsEvent.put("analytics_event_attributes_selected_video_source", BroadcastActivity.class.getSimpleName());
                analyticsEvent.put("analytics_event_attributes_selected_video", selectedVideoPath);
                Localytics.tagEvent("analytics_event_selected_video_from_picker", analyticsEvent);
                if (selectedVideoPath != null && !selectedVideoPath.isEmpty()) {
                    Intent editorIntent = new Intent(context, VideoEditorActivity.class);
                    editorIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    editorIntent.setData(Uri.parse(selectedVideoPath));
                    startActivity(editorIntent);
                }
            } else {
                Map<String, String> analyticsEvent = new HashMap<>();
                analyticsEvent.put("analytics_event_attributes_selected_video_source", BroadcastActivity.class.getSimpleName());
                analyticsEvent.put("analytics_event_attributes_selected_video", "");
                Localytics.tagEvent("analytics_event_selected_video_from_picker", analyticsEvent);
            }
        }
    }


    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, or attaching fails at once.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Views removed from the chat holder disappear without a layout animation, because each chat
     * row runs its own fade before it is removed.
     */
    private void setupChat() {
        LayoutTransition lyt = new LayoutTransition();
        lyt.setAnimator(LayoutTransition.DISAPPEARING, null);
        streamChatHolder.setLayoutTransition(lyt);
    }

    /**
     * The query takes the 8 newest comments, then reverses them so the oldest of those is added
     * first. Each row waits 6000 ms, fades out over the animator's default duration, and is then
     * removed. An empty result adds nothing.
     */
    private void FetchOldComments() {
        ParseQuery<StreamComment> parseQuery = new ParseQuery<>(StreamComment.class);
        parseQuery.whereEqualTo("parent", mStream);
        parseQuery.orderByDescending("createdAt");
        parseQuery.setLimit(8);
        parseQuery.findInBackground(new FindCallback<StreamComment>() {
            @Override
            public void done(List<StreamComment> results, ParseException e) {
                if (e == null) {
                    Collections.reverse(results);
                    for (StreamComment comment : results) {
                        StreamChat chat = new StreamChat();
                        chat.UserId = comment.getUser().getObjectId();
                        chat.Username = comment.getUser().getUsername();
                        chat.Comment = comment.getComment();
                        final StreamChatView scv = new StreamChatView(context);
                        scv.setChat(chat, false);
                        streamChatHolder.addView(scv);
                        // The row is removed only when the fade ends, so the holder never drops a
                        // row that is still visible.
                        final ObjectAnimator anim = ObjectAnimator.ofFloat(scv, "alpha", 1f, 0f);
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
                } else
                    Toast.makeText(context, "Could not fetch comments", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        public void hideKeyboard();
    }
}
